/*
 * Opens the viewer library's preview for a single image, given either a Uri or any other object.
 * Each entry point hands PreviewBuilder a one-element PreviewSource, a loader and a target. When
 * the viewer binds a page, the loader draws the image with Glide. The target gives back the
 * ImageView passed in by the caller.
 */
package app.ui

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import stable.diffusion.aivata.android.model.PreviewData
import stable.diffusion.aivata.android.model.PreviewImageData
import viewer.PreviewBuilder
import viewerapi.PreviewItem
import viewerapi.PreviewLoader
import viewerapi.PreviewSource
import viewerapi.PreviewTarget

object ImagePreviewLauncher {

    fun showUriPreview(
        context: Context,
        uri: Uri,
        view: ImageView?
    ) {
        // The same item is both the current item and the whole list, so the preview holds exactly
        // one image.
        val data = PreviewData(uri)

        PreviewBuilder(
            context,
            UriPreviewLoader(context),
            PreviewSource(
                data,
                listOf(data)
            ),
            UriPreviewTarget(view)
        ).show()
    }

    fun showAnyPreview(
            context: Context,
            any: Any,
            view: ImageView?
    ) {
        // The object goes straight to Glide.load, so it can be any model Glide accepts, such as a
        // Uri, File, URL string or resource id.
        val data = PreviewImageData(any)

        PreviewBuilder(
            context,
            AnyPreviewLoader(context),
            PreviewSource(
                data,
                listOf(data)
            ),
            AnyPreviewTarget(view)
        ).show()
    }

    private class UriPreviewLoader(
        private val context: Context
    ) : PreviewLoader {

        override fun bindImage(
            view: ImageView,
            data: PreviewItem,
            viewHolder: RecyclerView.ViewHolder
        ) {
            super.bindImage(view, data, viewHolder)
            // This cast only holds for items built by showUriPreview; any other PreviewItem type
            // throws ClassCastException.
            val previewData = data as PreviewData
            val uri = previewData.uri

            Glide.with(context)
                .load(uri)
                .into(view)
        }
    }

    private class UriPreviewTarget(
        private val view: ImageView?
    ) : PreviewTarget {

        /**
         * Ignores the position and always returns the same view, which may be null.
         */
        override fun getImageView(position: Long): ImageView? {
            return view
        }
    }

    private class AnyPreviewLoader(
        private val context: Context
    ) : PreviewLoader {

        override fun bindImage(
            view: ImageView,
            data: PreviewItem,
            viewHolder: RecyclerView.ViewHolder
        ) {
            super.bindImage(view, data, viewHolder)
            // Matches the item type built by showAnyPreview; an item of any other type fails this
            // cast.
            val previewData = data as PreviewImageData
            val uri = previewData.any

            Glide.with(context)
                .load(uri)
                .into(view)
        }
    }

    private class AnyPreviewTarget(
        private val view: ImageView?
    ) : PreviewTarget {

        override fun getImageView(position: Long): ImageView? {
            return view
        }
    }
}
