/*
 * level equals each constant's position, from 0 for MIN to 3 for HIGH.
 */
package stable.diffusion.aivata.android.model

/**
 * The four style strengths a style's levels (min, low, medium, high) are given for, weakest first.
 */
enum class StyleLevel(val level: Int) {
    MIN(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3)
}
