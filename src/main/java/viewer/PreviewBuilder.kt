/*
 * Builds and shows a full-screen dialog holding a horizontal RecyclerView that pages through
 * images one at a time. Each page is an ImageView filled by the PreviewLoader, and the list and
 * the first page come from the PreviewSource. The PreviewTarget supplies the caller's matching
 * view, which stays hidden while the dialog is open and is shown again when it is dismissed.
 */
package viewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import viewerapi.PreviewLoader
import viewerapi.PreviewSource
import viewerapi.PreviewTarget

/**
 * Full-screen viewer: the source's items as horizontal pages, opened on the initial item; a tap
 * closes it.
 */
class PreviewBuilder(
    private val context: Context,
    private val loader: PreviewLoader,
    private val source: PreviewSource,
    private val target: PreviewTarget
) {

    fun show(): Dialog {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val pager = RecyclerView(context)
        pager.setBackgroundColor(Color.BLACK)
        pager.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Snaps every fling to a single whole page, which turns the scrolling list into a pager.
        PagerSnapHelper().attachToRecyclerView(pager)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = ImageView(parent.context)
                image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                // Any page closes the viewer on tap; the dismiss listener below then restores the
                // origin view.
                image.setOnClickListener { dialog.dismiss() }
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                loader.bindImage(holder.itemView as ImageView, source.items[position], holder)
            }

            // View types come from the items, so pages of different types are never recycled into
            // each other.
            override fun getItemViewType(position: Int) = source.items[position].itemType()

            override fun getItemCount() = source.items.size
        }
        // indexOf gives -1 when initial is not in items, and maxOf turns that into page 0.
        pager.scrollToPosition(maxOf(0, source.items.indexOf(source.initial)))
        // The calling screen's view stays hidden behind the viewer while it is open.
        val origin = target.getImageView(source.initial.id())
        origin?.visibility = android.view.View.INVISIBLE
        dialog.setOnDismissListener { origin?.visibility = android.view.View.VISIBLE }
        dialog.setContentView(pager)
        dialog.show()
        // Returned so that the caller can also dismiss it itself.
        return dialog
    }
}
