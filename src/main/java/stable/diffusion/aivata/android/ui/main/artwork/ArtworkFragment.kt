/*
 * Shows the app's cached images in a three-column grid, split into date groups each behind a
 * full-width header, and lets the user preview, share or delete them. The fragment builds a
 * MediaAdapter with a listener that drives the toolbar buttons, count bar, back callback and
 * progress view as selection mode turns on and off. A SelectionHelper added as a touch listener
 * passes drag ranges back to that same adapter. Views are bound in onViewCreated, and helpers that
 * use them with !! must run only after that. Files are reloaded on resume or on becoming visible,
 * but only when ImageCache reports that its cache was written.
 */
package stable.diffusion.aivata.android.ui.main.artwork

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import appstate.AppRouter
import appstate.CoinManager
import com.google.android.material.button.MaterialButton
import com.alnoren.kit.CreateNftActivity
import com.alnoren.kit.view.NftTitleProgressView
import gallery.DateClassifier
import gallery.DateGroup
import gallery.MediaAdapter
import gallery.MediaItem
import imagecache.ImageCache
import app.ui.AccessChecker
import sharing.ShareHelper
import app.uri.UriUtils
import selection.SelectionHelper
import selection.SelectionTouchListener
import java.io.File
import java.io.Serializable
import java.util.Locale
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.ui.ImagePreviewActivity
import stable.diffusion.aivata.android.ui.MainActivity
import stable.diffusion.aivata.android.ui.PickArtworkActivity

/**
 * View and adapter fields stay null until onViewCreated, and several helpers dereference them with
 * !!, so those helpers must not run before the view exists.
 */
class ArtworkFragment : Fragment() {

    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var navButton: Button? = null
    private var galleryAdapter: MediaAdapter? = null
    private var selectButton: MaterialButton? = null
    private var doneButton: MaterialButton? = null
    private var countLayout: View? = null
    private var shareButton: View? = null
    private var deleteButton: View? = null
    private var countText: TextView? = null
    private var progressView: NftTitleProgressView? = null
    private var selectionHelper: SelectionHelper? = null
    /**
     * Read from the "_nft_photo_pick" argument. When true, tapping an image sends its Uri back to
     * PickArtworkActivity instead of opening the preview.
     */
    private var pickMode: Boolean = false

    /**
     * Any coin change only resets the progress view. The listener is registered in onViewCreated
     * and removed in onDestroyView, so each view registers it once.
     */
    private val coinsListener = CoinManager.OnCoinsChangeListener { _, _ ->
        resetProgress()
    }

    // Leaves selection mode on back press; enabled only while selecting
    private val backCallback: OnBackPressedCallback by lazy { BackPressCallback() }

    companion object { }

    /**
     * Does nothing unless the host is MainActivity. In other hosts updateEmptyState hides this
     * button.
     */
    private fun onNavClick(view: View) {
        val activity = activity
        if (activity is MainActivity) {
            activity.selectHomeTab()
        }
    }

    /**
     * Asks for confirmation before deleting the selected items. The positive button is fetched
     * only after show(), because AlertDialog creates its buttons when it is shown, and it is then
     * tinted red.
     */
    private fun onDeleteClick(view: View) {
        val btn = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.delete))
            .setMessage(getString(R.string.delete_images_confirm))
            .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
                galleryAdapter?.deleteSelected()
                // A null adapter counts as zero items. When nothing is left, selection mode is
                // left and the empty view replaces the grid.
                if ((galleryAdapter?.itemCount ?: 0) <= 0) {
                    galleryAdapter?.exitSelectionMode()
                    updateEmptyState(true)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
            .getButton(DialogInterface.BUTTON_POSITIVE)
        btn?.let { it.setTextColor(ContextCompat.getColor(requireContext(), R.color.red300)) }
    }

    /**
     * Does nothing when no item is selected. One item goes through ShareHelper with a single Uri.
     * Several items are packed into an ACTION_SEND_MULTIPLE intent whose EXTRA_STREAM holds one
     * Uri per file, shown in a chooser with an empty title.
     */
    private fun onShareClick(view: View) {
        val selected = galleryAdapter?.getSelectedItems()
        if (selected != null && selected.isNotEmpty()) {
            if (selected.size == 1) {
                val item = selected[0]
                val file = item.getFile()
                val context = requireActivity()
                ShareHelper.share(context, UriUtils.getFileUri(context, file), "image/*", "", "", "")
            } else {
                val uris = ArrayList<Uri>()
                for (item in selected) {
                    val file = item.getFile()
                    uris.add(UriUtils.getFileUri(activity, file))
                }
                val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                intent.type = "image/*"
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                startActivity(Intent.createChooser(intent, ""))
            }
        }
    }

    /**
     * The click only reaches the router when a delegate is present; otherwise it is ignored.
     */
    private fun onProgressClick(view: View) {
        val delegate = AppRouter.getInstance().getDelegate()
        delegate?.bindFragment(this)
    }

    /**
     * Creates the adapter and its listener, sets a grid layout where headers span the row, and
     * installs drag selection. onViewCreated calls this before anything that reads galleryAdapter
     * with !!.
     */
    private fun setupGallery() {
        galleryAdapter = MediaAdapter()
        galleryAdapter!!.setListener(object : MediaAdapter.SelectionListener {
            // Entering selection shows the select-all button, switches the done button to cancel,
            // enables the back callback and starts the progress view. Leaving reverses each step
            // and also hides the count bar.
            override fun onSelectionModeChanged(active: Boolean) {
                if (active) {
                    selectButton!!.visibility = View.VISIBLE
                    updateDoneButton()
                    updateSelectButton()
                    backCallback.isEnabled = true
                    progressView?.start()
                } else {
                    countLayout?.visibility = View.GONE
                    selectButton!!.visibility = View.INVISIBLE
                    updateDoneButton()
                    backCallback.isEnabled = false
                    progressView?.stop()
                }
            }

            override fun onSelectionCountChanged(count: Int) {
                val str: String
                // For example, a count of 3 shows "3 " followed by the selected string. Zero hides
                // the bar and clears the text.
                if (count > 0) {
                    countLayout?.visibility = View.VISIBLE
                    str = String.format(Locale.getDefault(), "%d %s", count, getString(R.string.selected))
                } else {
                    countLayout?.visibility = View.GONE
                    str = ""
                }
                countText?.text = str
                updateSelectButton()
            }

            // Ignored entirely while AccessChecker.isBlocked() is true.
            override fun onItemClicked(outView: View?, position: Int, file: File?) {
                if (!AccessChecker.isBlocked()) {
                    if (pickMode) {
                        val activity = activity
                        if (activity is PickArtworkActivity) {
                            activity.returnPickedUri(Uri.fromFile(file))
                        }
                    } else {
                        val intent = Intent(context, ImagePreviewActivity::class.java)
                        // The cast picks the Serializable overload of putExtra for the File.
                        // Request code 3300 is matched in onActivityResult, which uses the
                        // returned position to remove the item.
                        intent.putExtra("_file", file as Serializable?)
                        intent.putExtra("_position", position)
                        @Suppress("DEPRECATION")
                        startActivityForResult(intent, 3300)
                    }
                }
            }

            // A long press starts a drag range only when selection mode is already on. Otherwise
            // it has no effect here.
            override fun onItemLongClicked(outView: View?, position: Int) {
                if (galleryAdapter!!.isSelectionMode()) {
                    selectionHelper?.startSelection(position)
                }
            }
        })

        val layoutManager = GridLayoutManager(context, 3)
        // Group headers span the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View type 1 marks a header, which takes all 3 spans. For example, a header
                // followed by 4 images lays out as a header row, a row of 3 images and a row of 1
                // image.
                return if (galleryAdapter!!.getItemViewType(position) == 1) 3 else 1
            }
        }
        // With no item animator, selection changes and removals redraw at once without change
        // animations.
        recyclerView!!.itemAnimator = null
        recyclerView!!.layoutManager = layoutManager

        // Range selections reported by the helper are applied straight to the adapter, so the
        // adapter stays the single owner of selection state.
        selectionHelper = SelectionHelper()
        selectionHelper!!.setSelectionCallback(object : SelectionHelper.Callback {
            override fun onRangeSelected(start: Int, end: Int, selected: Boolean) {
                galleryAdapter!!.selectRange(start, end, selected)
            }
        })
        // The listener reads selection from the adapter's selected positions and applies every
        // range change with the state of its starting cell. The reversed flag is not used.
        val touchListener = SelectionTouchListener(object : SelectionTouchListener.Callback {
            override fun isSelected(position: Int): Boolean {
                return galleryAdapter!!.getSelectedPositions().contains(position)
            }

            override fun onRangeChanged(start: Int, end: Int, selectedStart: Boolean, reversed: Boolean) {
                galleryAdapter!!.selectRange(start, end, selectedStart)
            }

            override fun getSelection(): Set<Int> {
                return galleryAdapter!!.getSelectedPositions()
            }
        })
        selectionHelper?.setEnabled(true)
        selectionHelper?.setTouchListener(touchListener)

        // As an item touch listener, the helper sees touches before the grid items do, which lets
        // a drag extend a selection.
        recyclerView!!.addOnItemTouchListener(selectionHelper!!)
        recyclerView!!.adapter = galleryAdapter
    }

    /**
     * When the cache has no files, only the empty view is shown; the adapter keeps whatever items
     * it had. Otherwise the files are sorted into three date lists and merged into one list with
     * headers.
     */
    private fun loadFiles() {
        val files = ImageCache.getInstance().getCachedFiles()
        val empty = files.isEmpty()
        updateEmptyState(empty)
        if (!empty) {
            val todayItems = ArrayList<MediaItem>()
            val weekItems = ArrayList<MediaItem>()
            val earlierItems = ArrayList<MediaItem>()
            // Read once, so every file is classified against the same instant.
            val now = System.currentTimeMillis()
            for (file in files) {
                // Files whose group is none of the three listed are not shown. Within each group,
                // files keep the order of getCachedFiles (newest first).
                val group = DateClassifier.classify(now, file.lastModified())
                if (group == DateGroup.LAST_7_DAYS) {
                    weekItems.add(MediaItem(file))
                } else if (group == DateGroup.TODAY) {
                    todayItems.add(MediaItem(file))
                } else if (group == DateGroup.EARLIER) {
                    earlierItems.add(MediaItem(file))
                }
            }

            // The today list collects every group, each behind its header
            if (todayItems.isNotEmpty()) {
                // With 2 files today, 1 in the last 7 days and none earlier, the list becomes
                // [TODAY header, t1, t2, LAST_7_DAYS header, w1], five entries. A group with no
                // files gets no header.
                todayItems.add(0, MediaItem(DateGroup.TODAY))
            }
            if (weekItems.isNotEmpty()) {
                todayItems.add(MediaItem(DateGroup.LAST_7_DAYS))
                todayItems.addAll(weekItems)
            }
            if (earlierItems.isNotEmpty()) {
                todayItems.add(MediaItem(DateGroup.EARLIER))
                todayItems.addAll(earlierItems)
            }

            galleryAdapter?.setItems(todayItems)
            // The whole list is replaced, so a full refresh is used instead of per-item
            // notifications.
            galleryAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The done button also toggles selection mode, so its label reads cancel while selecting and
     * save otherwise.
     */
    private fun updateDoneButton() {
        if (galleryAdapter!!.isSelectionMode()) {
            doneButton!!.text = getString(R.string.cancel)
        } else {
            doneButton!!.text = getString(R.string.save)
        }
    }

    /**
     * Outside selection mode the button is hidden. Inside it, the label offers the opposite of the
     * current state: deselect all when everything is selected, select all otherwise.
     */
    private fun updateSelectButton() {
        val adapter = galleryAdapter!!
        if (adapter.isSelectionMode()) {
            if (adapter.isAllSelected()) {
                selectButton!!.text = getString(R.string.deselect_all)
            } else {
                selectButton!!.text = getString(R.string.select_all)
            }
        } else {
            selectButton!!.visibility = View.INVISIBLE
        }
    }

    private fun resetProgress() {
        progressView?.reset()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 3300 comes from the preview. It removes the item at the returned "_position", which
        // falls back to -1 when the extra is absent, then refreshes the empty state. Code 200
        // passes the returned data Uri to CreateNftActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 3300) {
            if (data != null) {
                val position = data.getIntExtra("_position", -1)
                galleryAdapter?.removeItem(position)
                updateEmptyState((galleryAdapter?.itemCount ?: 0) <= 0)
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            if (data != null) {
                CreateNftActivity.startCreateNft(requireActivity(), data.data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_artwork, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        // The written flag is cleared before reloading, so later resumes skip the reload until the
        // cache is written again. The progress view is reset on every resume.
        if (ImageCache.getInstance().isCacheWritten()) {
            ImageCache.getInstance().resetCacheWritten()
            loadFiles()
        }

        resetProgress()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments mean normal gallery mode.
        pickMode = arguments?.getBoolean("_nft_photo_pick", false) ?: false
        recyclerView = view.findViewById(R.id.recyclerView)
        emptyView = view.findViewById(R.id.empty_view)
        navButton = view.findViewById(R.id.nav_button)
        selectButton = view.findViewById(R.id.select)
        doneButton = view.findViewById(R.id.done_button)
        countLayout = view.findViewById(R.id.layout_count)
        countText = view.findViewById(R.id.count)
        deleteButton = view.findViewById(R.id.layout_delete)
        shareButton = view.findViewById(R.id.layout_share)
        val pickerToolbar = view.findViewById<View>(R.id.picker_toolbar)
        val defaultToolbar = view.findViewById<View>(R.id.toolbar)
        progressView = view.findViewById<NftTitleProgressView>(R.id.progress_view)

        // Pick mode swaps the default toolbar for the picker toolbar, whose close button finishes
        // the host activity.
        if (pickMode) {
            defaultToolbar.visibility = View.GONE
            pickerToolbar.visibility = View.VISIBLE
            val closeButton = view.findViewById<ImageView>(R.id.close_button)
            val titleText = view.findViewById<TextView>(R.id.title_text)
            titleText.text = getString(R.string.nft_pick_artwork_title)
            closeButton.setOnClickListener { onCloseClick(it) }
        } else {
            defaultToolbar.visibility = View.VISIBLE
            pickerToolbar.visibility = View.GONE
        }

        setupGallery()

        doneButton?.setOnClickListener { onDoneClick(it) }
        selectButton?.setOnClickListener { onSelectClick(it) }
        navButton?.setOnClickListener { onNavClick(it) }
        deleteButton?.setOnClickListener { onDeleteClick(it) }
        shareButton?.setOnClickListener { onShareClick(it) }

        // The callback starts disabled and is enabled only while selection mode is on. It goes
        // with this view, so a view made again does not add it twice.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backCallback)

        // These come after setupGallery because both dereference galleryAdapter with !!.
        updateSelectButton()
        updateDoneButton()
        loadFiles()
        // The progress view starts stopped and reset. Entering and leaving selection mode later
        // start and stop it.
        progressView?.stop()
        progressView?.reset()
        progressView?.setOnClickListener { onProgressClick(it) }
        CoinManager.getInstance().addOnCoinsChangeListener(coinsListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        CoinManager.getInstance().removeOnCoinsChangeListener(coinsListener)
    }

    /**
     * Uses the same written-flag check as onResume, reloading only when the fragment becomes
     * visible. The progress view is reset on every call, including when it becomes hidden.
     */
    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && ImageCache.getInstance().isCacheWritten()) {
            ImageCache.getInstance().resetCacheWritten()
            loadFiles()
        }
        resetProgress()
    }

    /**
     * When empty, the grid, select and done buttons are hidden and the empty view is shown. When
     * not empty, the grid and done button are shown, and the select button only while selecting.
     * Outside MainActivity the nav button is hidden in both cases.
     */
    private fun updateEmptyState(empty: Boolean) {
        if (empty) {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.INVISIBLE
            selectButton?.visibility = View.INVISIBLE
            doneButton?.visibility = View.INVISIBLE
        } else {
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            doneButton?.visibility = View.VISIBLE
            if (galleryAdapter?.isSelectionMode() ?: false) {
                selectButton?.visibility = View.VISIBLE
            } else {
                selectButton?.visibility = View.INVISIBLE
            }
        }

        if (activity !is MainActivity) {
            navButton?.visibility = View.INVISIBLE
        }
    }

    private fun onCloseClick(view: View) {
        activity?.finish()
    }

    /**
     * The adapter's mode-change callback handles the other views. The label is refreshed here too,
     * so it updates right after the click.
     */
    private fun onDoneClick(view: View) {
        galleryAdapter?.toggleSelectionMode()
        updateDoneButton()
    }

    /**
     * Acts only in selection mode. If every item is selected it clears them all; otherwise it
     * selects them all.
     */
    private fun onSelectClick(view: View) {
        val adapter = galleryAdapter!!
        if (adapter.isSelectionMode()) {
            if (adapter.isAllSelected()) {
                adapter.clearSelection()
            } else {
                adapter.selectAll()
            }
        }
    }

    /**
     * Built disabled and enabled only by the selection-mode callback. While enabled it takes the
     * back press and leaves selection mode instead of navigating back.
     */
    private inner class BackPressCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            val adapter = galleryAdapter
            if (adapter != null && adapter.isSelectionMode()) {
                adapter.toggleSelectionMode()
                updateDoneButton()
            }
        }
    }
}
