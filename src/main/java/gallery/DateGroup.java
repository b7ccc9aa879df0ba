/*
 * Buckets returned by DateClassifier.classify and shown as gallery header labels.
 */
package gallery;

public enum DateGroup {
    TODAY,
    LAST_7_DAYS,
    EARLIER
}
