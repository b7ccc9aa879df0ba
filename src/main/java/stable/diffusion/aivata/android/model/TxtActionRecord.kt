/*
 * Holds one mutable sampler string, empty until set.
 */
package stable.diffusion.aivata.android.model

class TxtActionRecord {
    var sampler = ""
}
