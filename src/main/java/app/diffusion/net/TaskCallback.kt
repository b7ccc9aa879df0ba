/*
 * Receives a text-to-image task's failure, its in-progress images with batch, or its final images.
 */
package app.diffusion.net

interface TaskCallback {
    fun onFailure(msg: String?)
    fun onProcessing(images: ArrayList<String>?, batch: Int)
    fun onComplete(images: ArrayList<String>?)
}
