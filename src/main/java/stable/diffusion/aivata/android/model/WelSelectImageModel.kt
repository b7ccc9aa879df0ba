/*
 * Mutable tile state: isSelect starts false and name is empty until set.
 */
package stable.diffusion.aivata.android.model

/**
 * One tile of the first-start welcome grid: a style name from the raw welcome data.
 */
class WelSelectImageModel {
    var isSelect = false
    var name: String = ""
}
