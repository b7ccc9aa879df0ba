/*
 * Holds optional source, watermark, repaired and HD files, and each one is null until it is set.
 */
package stable.diffusion.aivata.android.model

import java.io.File

class SaveModel  {
    var srcWatermarkFile: File? = null
    var srcFile: File? = null
    var repair512File: File? = null
    var repair2048File: File? = null
    var hd2048File: File? = null

    /**
     * The file name comes from the current milliseconds, so two calls within the same millisecond
     * return the same path.
     */
    fun createSrcFile(cacheDir: File): File {
        //原始文件
        return File(
            cacheDir, "${System.currentTimeMillis()}_.png"
        )
    }
}
