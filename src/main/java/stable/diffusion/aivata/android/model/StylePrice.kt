/*
 * Holds a price per image operation, each defaulting to 1 except super_resolution at 2.
 */
package stable.diffusion.aivata.android.model

data class StylePrice(
    val face_repair: Int =1 ,
    val super_resolution: Int =2 ,
    val image_generate: Int =1 ,
    val image_addition_prompts: Int =1 ,
    val image_double_steps: Int =1 ,
    val image_inpaint: Int =1
)
