/*
 * Wraps a StringListModel as a preview item, and its type and id are always 1.
 */
package stable.diffusion.aivata.android.model

import viewerapi.PreviewItem
import loader.StringListModel

data class PreviewUrlsData(val urls: StringListModel) : PreviewItem {
    override fun itemType() = 1
    override fun id() = 1L
}
