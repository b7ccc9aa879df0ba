/*
 * Builds a profile-and-settings screen. It wires its cards and rows to their actions: the purchase
 * page, an ad-availability check, the NFT screens, a feedback mail, the rate dialog and two web
 * links. It also shows the app version and the image cache size. Clearing the cache goes through a
 * confirm dialog, then a background clear on the IO dispatcher, then a main-thread refresh. The
 * fields tvCacheSize and tvClearCache are assigned in onViewCreated. refreshCacheSize reads them
 * and is called from onViewCreated, onResume, setUserVisibleHint and after each clear.
 */
package stable.diffusion.aivata.android.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.ads.AdLoadState
import app.ads.AdManager
import app.request.NetworkManager
import app.ui.AppHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.alnoren.kit.NFTMainActivity
import com.alnoren.kit.SecretPhraseWarningActivity
import app.ui2.LoadingDialog
import imagecache.ImageCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.iap4.IabActivity

class MineFragment : Fragment() {
    /**
     * Each lookup calls requireView(), so it must run after onCreateView has returned a view; it
     * finds the view in the fragment's current layout each time.
     */
    private val cardIap: CardView get() = requireView().findViewById(R.id.cardIap)
    private val cardFree: CardView get() = requireView().findViewById(R.id.cardFree)
    private val cardNft: View get() = requireView().findViewById(R.id.cardNft)
    private val nftPhrase: View get() = requireView().findViewById(R.id.tvNftBackupPhrase)
    private val viewHidden: View get() = requireView().findViewById(R.id.viewHidden)


    private val lyRateUs: LinearLayout get() = requireView().findViewById(R.id.lyRateUs)
    private val lyContactUs: LinearLayout get() = requireView().findViewById(R.id.lyContactUs)
    private val lyTermsOfUse: LinearLayout get() = requireView().findViewById(R.id.lyTermsOfUse)
    private val lyPrivacyPolicy: LinearLayout get() =
        requireView().findViewById(
            R.id.lyPrivacyPolicy
        )
    private val tvVersion: TextView get() = requireView().findViewById(R.id.tvVersion)

    private fun onCardIapClicked(view : View){
        // go IAP Page
        IabActivity.start(context)
    }

    private fun onCardFreeClicked(view : View){
        // tell the user when ads are not available
        if (AdManager.getInstance().initCurrentProvider() != AdLoadState.AD_OK) {
            Toast.makeText(
                context,
                R.string.ad_off,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * These two views are kept as nullable fields because refreshCacheSize can run before
     * onViewCreated assigns them. While they are null, each ?. call skips its argument, so no
     * resource or cache text is read for them.
     */
    var tvCacheSize: TextView? = null
    var tvClearCache: TextView? = null

    @SuppressLint("UseRequireInsteadOfGet")
    private fun onClearCacheClicked(view : View){

        // Nothing is cleared until the positive button is pressed. Cancel only dismisses the
        // dialog, and OK dismisses it and then starts clearCacheFiles.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.important))
            .setMessage(getString(R.string.str_clean))
            .setNegativeButton(
                resources.getString(R.string.cancel)
            ) { dialog, which ->
                onClearCacheCancelled(
                    dialog,
                    which
                )
            }
            .setPositiveButton(
                getString(R.string.ok)
            ) { dialog, which ->
                onClearCacheConfirmed(
                    dialog,
                    which
                )
            }.show()
    }
    private fun onClearCacheCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
    private fun onClearCacheConfirmed(dialog: DialogInterface, which: Int) {
        // The confirm dialog is dismissed first, and clearCacheFiles then shows its own loading
        // dialog for the length of the clear.
        dialog.dismiss()
        clearCacheFiles()
    }


    private fun onNftCardClicked(view : View){
        startActivity(Intent(context, NFTMainActivity::class.java))
    }


    //Show NFT Phrase
    private fun onNftPhraseClicked(view : View){
        val intent = Intent(activity, SecretPhraseWarningActivity::class.java)
        startActivity(intent)
    }


    private fun onContactUsClicked(view : View){
        val recipient: String = getString(R.string.mail_address)
        // ACTION_SENDTO with a mailto: URI offers the message to apps that handle that scheme.
        // With a version name of "1.2", the subject becomes "Feedback_From AiVata,1.2".
        val intent = Intent(Intent.ACTION_SENDTO)
        val subject = "Feedback_From AiVata," + AppHelper.getVersionName(requireContext())
        // The user id is placed in the body so a feedback mail can be matched to this install.
        val body = "Feedback" + "\n" + "UserID:" + NetworkManager.getInstance().userId
        intent.data = Uri.parse("mailto:$recipient")
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        // The chooser asks the user for a mail app on each tap instead of using a saved default.
        startActivity(Intent.createChooser(intent, "please chose mail"))
    }


    private fun onRateUsClicked(view : View){
        AppHelper.showRateDialog(requireContext())
    }


    private fun onTermsOfUseClicked(view: View) {
        // Both legal links pass a URL from string resources to openUrl, which opens it with
        // ACTION_VIEW.
        openUrl(requireActivity(), getString(R.string.str_settings_3_2_option_2_url_terms_users))
    }


    private fun onPrivacyPolicyClicked(view: View) {
        openUrl(
            requireActivity(),
            getString(R.string.str_settings_3_2_option_2_url_terms_google)
        )
    }


     fun clearCacheFiles() {
         // The loading dialog is shown on the calling thread before the coroutine starts, and the
         // clear itself runs on the IO dispatcher.
         val loadingDialog = LoadingDialog(requireContext())
         loadingDialog.show()
        // GlobalScope is not tied to this fragment's lifecycle, so the clear keeps running after
        // the screen is left. That is why the refresh below checks isAdded.
        GlobalScope.launch(Dispatchers.IO) {
            ImageCache.getInstance().clearCache()
            withContext(Dispatchers.Main) {
                loadingDialog.dismiss()
                // Runs after the clear, so the size shown is read from the emptied cache; skipped
                // once the fragment has left its screen.
                if (isAdded) refreshCacheSize()
                // markCacheWritten runs after every clear, whether or not the fragment is still
                // added.
                ImageCache.getInstance().markCacheWritten()

            }
        }


    }

    fun openUrl(activity: Activity?, url: String?) {
        // A null activity or a null or empty URL makes this do nothing. Any exception from parsing
        // or starting the viewer is caught and printed, so the tap has no visible effect.
        if (activity != null && !TextUtils.isEmpty(url)) {
            try {
                val dataUri = Uri.parse(url)

                val viewWebPageIntent = Intent(Intent.ACTION_VIEW)
                viewWebPageIntent.data = dataUri
                activity.startActivity(viewWebPageIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    fun refreshCacheSize() {
        // A size above 0 enables the clear button and colours it blue; a size of 0 disables it and
        // colours it grey. With a size of 0 a tap cannot open the confirm dialog. The formatted
        // size is shown in both cases.
        if (ImageCache.getInstance().cacheSize > 0) {
            tvCacheSize?.text = ImageCache.getInstance().getFormattedCacheSize(context)
            tvClearCache?.isEnabled=true
            tvClearCache?.setTextColor(resources.getColor(R.color.blue, null))
            tvCacheSize?.text =ImageCache.getInstance().getFormattedCacheSize(context)
        } else {
            tvClearCache?.isEnabled=false
            tvClearCache?.setTextColor(resources.getColor(R.color.gray_898989, null))
            tvCacheSize?.text = ImageCache.getInstance().getFormattedCacheSize(activity)
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing the container with attachToRoot false gives the layout its parameters, and the
        // fragment manager adds the view itself.
        return inflater.inflate(R.layout.frag_mine, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume picks up cache growth from other screens while this one was in the
        // background.
        refreshCacheSize()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvCacheSize = view.findViewById(R.id.tvCacheSize)
        tvClearCache = view.findViewById(R.id.tvClearCache)
        // Listeners are attached here, not in onCreateView, because the view lookups need
        // requireView() to return the inflated layout.
        cardIap.setOnClickListener(this::onCardIapClicked)
        cardFree.setOnClickListener(this::onCardFreeClicked)
        tvClearCache?.setOnClickListener(this::onClearCacheClicked)
        cardNft.setOnClickListener(this::onNftCardClicked)
        nftPhrase.setOnClickListener(this::onNftPhraseClicked)
        // The version label is the resource text followed directly by the version name, for
        // example the label then "1.2".
        val versionText = StringBuilder(getString(R.string.str_settings_3_2_label_version))
            .append(AppHelper.getVersionName(requireContext()))
        tvVersion.text = versionText.toString()
        lyContactUs.setOnClickListener(this::onContactUsClicked)
        lyRateUs.setOnClickListener(this::onRateUsClicked)
        lyTermsOfUse.setOnClickListener(this::onTermsOfUseClicked)
        lyPrivacyPolicy.setOnClickListener(this::onPrivacyPolicyClicked)
        // Fills the cache size and button state once the fields above are assigned.
        refreshCacheSize()
    }



    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Called on both visibility changes, shown and hidden. If this runs before onViewCreated,
        // only the cache is queried and no view is touched.
        refreshCacheSize()
    }
}
