/*
 * Builds the settings screen, whose rows open a feedback email, a rating dialog and two web pages,
 * and which shows the app version. onCreate sets the layout first, then initViews wires the
 * header, then each row gets a click handler that forwards to its matching method. The view fields
 * are lazy lookups, so they resolve correctly only after setContentView has run. The two policy
 * rows both go through openUrl, which quietly skips bad input and launch failures.
 */
package stable.diffusion.aivata.android.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.request.NetworkManager
import app.ui.AppHelper
import stable.diffusion.aivata.android.R

class SettingActivity : AdsActivity() {
    /**
     * Lazy, so findViewById runs on first access; touching any of these fields before
     * setContentView in onCreate would look up a view that isn't there yet.
     */
    val lyRateUs: LinearLayout by lazy {
        findViewById(R.id.ly_rate_us)
    }
    val lyContactUs: LinearLayout by lazy {
        findViewById(R.id.ly_contact_us)
    }
    val lyTermsOfUse: LinearLayout by lazy {
        findViewById(R.id.ly_terms_of_use)
    }
    val lyPrivacyPolicy: LinearLayout by lazy {
        findViewById(R.id.ly_privacy_policy)
    }
    val tvVersion: TextView by lazy {
        findViewById(R.id.tv_version)
    }
  
    fun onBackClick(view: View?) {
        onBackPressed()
    }
  
    fun onContactUsClick(view: View?) {
        val mail = getString(R.string.mail_address)
        // ACTION_SENDTO with a mailto Uri limits the handlers to email apps, unlike ACTION_SEND.
        val intent = Intent(Intent.ACTION_SENDTO)
        // The version name goes in the subject, and the user id from NetworkManager goes on the
        // second body line.
        val subject = "Feedback_From AiVata," + AppHelper.getVersionName(this)
        val content = "Feedback" + "\n" + "UserID:" + NetworkManager.getInstance().getUserId()
        intent.setData(Uri.parse("mailto:" + mail))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, content)
        // Wrapping in a chooser makes the user pick a mail app on every tap instead of using a
        // saved default.
        startActivity(Intent.createChooser(intent, "please chose mail"))
    }
  
    fun onRateUsClick(view: View?) {
        AppHelper.showRateDialog(this)
    }
  
    fun onTermsOfUseClick(view: View?) {
        openUrl(this, getString(R.string.terms_of_use_url))
    }
  
    fun onPrivacyPolicyClick(view: View?) {
        openUrl(this, getString(R.string.privact_policy_url))
    }
  
    fun openUrl(activity: Activity?, url: String?) {
        // A null activity or a null or empty url returns without doing anything.
        if (activity == null || TextUtils.isEmpty(url)) return
        try {
            val browser = Intent(Intent.ACTION_VIEW)
            browser.setData(Uri.parse(url))
            activity.startActivity(browser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
  
    fun initViews() {
        //headerViews
        val btnBack: ImageView = findViewById(R.id.btn_back)
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.setting)
        btnBack.setOnClickListener { onBackClick(it) }
    }
  
    /**
     * Left empty, so this screen sets up no ads of its own.
     */
    override fun initAds() {
    }
  
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Must follow setContentView because initViews looks up header views in the inflated
        // layout.
        initViews()
        // Gives the version_x string, a space, then the version name.
        tvVersion.text = getString(R.string.version_x) + " " + AppHelper.getVersionName(this)
        lyContactUs.setOnClickListener { onContactUsClick(it) }
        lyRateUs.setOnClickListener { onRateUsClick(it) }
        lyTermsOfUse.setOnClickListener { onTermsOfUseClick(it) }
        lyPrivacyPolicy.setOnClickListener { onPrivacyPolicyClick(it) }
    }
}
