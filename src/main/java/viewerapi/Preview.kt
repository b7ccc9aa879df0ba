/*
 * Declares what the full-screen viewer needs from a caller: items with a type and an id, a loader
 * that fills each page, the list with its start item, and a way to find the caller's own view for
 * an id.
 */
package viewerapi

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** One page of the full-screen viewer. */
interface PreviewItem {
    fun itemType(): Int
    fun id(): Long
}

/** Puts an item's image into the page's view; the caller loads it (Glide) after this. */
interface PreviewLoader {
    fun bindImage(view: ImageView, data: PreviewItem, viewHolder: RecyclerView.ViewHolder) {
        // The default only clears any image left on a recycled page.
        view.setImageDrawable(null)
    }
}

/** The item shown first and the whole list paged through. */
class PreviewSource(val initial: PreviewItem, val items: List<PreviewItem>)

/** The view on the calling screen that shows the item with the given id. */
interface PreviewTarget {
    fun getImageView(position: Long): ImageView?
}
