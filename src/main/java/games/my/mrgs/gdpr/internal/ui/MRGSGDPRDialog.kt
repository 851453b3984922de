/*
 * Shows an HTML agreement page from app assets in a full-screen WebView dialog and reports the
 * user's choice through a ResultReceiver. show() puts the receiver and ShowOptions into the
 * fragment arguments, and onCreate reads them back. onCreateView builds the views, and
 * onViewCreated loads the HTML that HtmlPageBuilder produces. The page ends the flow by navigating
 * to an about:blank URL, whose text decides agreement and advertising consent. Unreadable assets
 * and load errors send RESULT_CANCELED. onAgreementAccepted lets only the first result through,
 * then posts the send and the dismissal to the main thread.
 */
package games.my.mrgs.gdpr.internal.ui

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import games.my.mrgs.gdpr.R
import games.my.mrgs.gdpr.internal.HtmlPageBuilder
import games.my.mrgs.gdpr.internal.ShowOptions
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity
import java.util.concurrent.atomic.AtomicBoolean

class MRGSGDPRDialog : DialogFragment() {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    /**
     * Delayed and posted UI work all runs on the main thread through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var showOptions: ShowOptions
    private lateinit var resultReceiver: ResultReceiver

    /**
     * Set by the first call to onAgreementAccepted, so the receiver gets at most one result.
     */
    private val isDialogDismissed = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MRGSGDPR", "MRGSGDPRDialog#onCreate")
        // requireNotNull throws IllegalArgumentException when show() did not supply these
        // arguments.
        resultReceiver = requireNotNull(arguments.getParcelable<ResultReceiver>("receiver"))
        showOptions = requireNotNull(arguments.getParcelable<ShowOptions>("show_options"))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity, R.style.GDPRTheme) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val rootView = FrameLayout(context).apply {
            setBackgroundColor(showOptions.backgroundColor)
            // Immersive fullscreen flags are applied again on every window focus change.
            viewTreeObserver.addOnWindowFocusChangeListener {
                onWindowFocusChanged()
            }
        }

        webView = WebView(rootView.context).apply {
            // The WebView stays hidden behind the progress bar until onPageFinished triggers
            // hideProgressBar.
            visibility = View.INVISIBLE
            layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)

            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = false
            webViewClient = SupportWebViewClient()
            webChromeClient = SupportWebChromeClient()
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                minimumFontSize = 1
                minimumLogicalFontSize = 1
            }
            // setSafeBrowsingEnabled exists only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                settings.safeBrowsingEnabled = false
            }
        }
        rootView.addView(webView)

        progressBar = ProgressBar(rootView.context).apply {
            visibility = View.VISIBLE
            layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER
            }
        }

        rootView.addView(progressBar)
        return rootView
    }

    private fun onWindowFocusChanged() {
        dialog.window?.decorView?.apply {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fileName = showOptions.fileName
        try {
            // Reads the whole asset as text; use closes the reader even when reading fails.
            val rawHtml = activity.assets.open(fileName).bufferedReader().use {
                it.readText()
            }
            if (rawHtml.isNotEmpty()) {
                val html = HtmlPageBuilder(
                        showOptions.projectId,
                        showOptions.publisher,
                        rawHtml,
                        showOptions.localization
                ).buildHtml()
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
            } else {
                // Routed into the catch below, so an empty file is handled the same as a missing
                // one: the result is cancelled.
                throw IllegalStateException("html is empty")
            }

        } catch (e: Exception) {
            Log.e("MRGSGDPR", "Couldn't read html file from assets: $fileName", e)
            onAgreementAccepted(false)
        }
    }

    /**
     * super is not called, so nothing is written to outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // nothing is saved
    }

    private inner class SupportWebViewClient : WebViewClient() {

        /**
         * Becomes true at the first about:blank navigation. After that, every navigation is
         * swallowed.
         */
        private var isFinishing = false

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            if (isFinishing) {
                return true
            }

            // Example: a URL containing both checkboxAgree and checkboxContact leads, 128 ms
            // later, to RESULT_OK with advertising true.
            if (url.startsWith("about:blank")) {
                isFinishing = true
                handler.postDelayed({
                    dismissIfNeeded(url)
                }, 128)
                return true
            }

            // open external url like in browser
            Log.d("MRGSGDPR", "MRGSGDPRDialog - Opening external URL - $url")
            // When ShowOptions allows it, links open in the in-app web activity instead of a
            // browser.
            if (showOptions.isExternalLinksInWebViewAllowed && activity != null) {
                MRGSWebViewActivity.start(activity, "GDPR", url)
                return true
            }
            val openInBrowserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // If no installed app resolves ACTION_VIEW, the embedded web activity is used.
            // Otherwise, including when activity is null, the intent is started directly.
            if (activity != null &&
                    openInBrowserIntent.resolveActivity(activity!!.packageManager) == null) {
                // open embedded web browser
                activity?.also {
                    MRGSWebViewActivity.start(it, "GDPR", url)
                }
            } else {
                startActivity(openInBrowserIntent)
            }
            return true
        }

        private fun dismissIfNeeded(url: String) {
            // Without checkboxAgree no result is sent, and the dialog stays open with later
            // navigation ignored.
            val isAgreementAccepted = url.contains("checkboxAgree")
            val isAdvertisingAccepted = url.contains("checkboxContact")
            if (isAgreementAccepted) {
                onAgreementAccepted(true, isAdvertisingAccepted)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            hideProgressBar()
        }

        /**
         * Any load error ends the flow as a cancelled agreement.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, desc: String, failingUrl: String) {
            val error = "$desc ($errorCode)"
            Log.d("MRGSGDPR", "MRGSGDPRDialog#onReceivedError: $error")
            onAgreementAccepted(false)
        }
    }

    private fun onAgreementAccepted(isAgreementAccepted: Boolean, isAdvertisingAccepted: Boolean = false) {
        // compareAndSet lets only one of the error, asset and about:blank paths deliver a result.
        if (isDialogDismissed.compareAndSet(false, true)) {
            handler.post {
                webView.stopLoading()

                // With no Dialog object, showsDialog is turned off so the dismissal does not act
                // on a missing dialog.
                if (dialog == null) {
                    showsDialog = false
                }

                resultReceiver.send(
                        if (isAgreementAccepted) Activity.RESULT_OK else Activity.RESULT_CANCELED,
                        Bundle().also {
                            it.putBoolean("ADVERTISING_ACCEPT_RESULT", isAdvertisingAccepted)
                        }
                )

                // The state-loss variant still dismisses when the activity has already saved its
                // state.
                dismissAllowingStateLoss()
            }
        }
    }

    private class SupportWebChromeClient : WebChromeClient() {

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            val message = "${consoleMessage.messageLevel()} - ${consoleMessage.message()}"

            Log.d("MRGSGDPR", "MRGSGDPRDialog#onConsoleMessage: $message")
            return super.onConsoleMessage(consoleMessage)
        }
    }

    private fun hideProgressBar() {
        handler.postDelayed({
            // Runs 50 ms after each finished page. The check makes repeated finishes harmless once
            // the page is visible.
            if (progressBar.visibility == View.VISIBLE || webView.visibility == View.INVISIBLE) {
                progressBar.visibility = View.INVISIBLE
                webView.visibility = View.VISIBLE
            }
        }, 50)
    }

    companion object {

        fun show(activity: Activity, showOptions: ShowOptions, resultReceiver: ResultReceiver) {

            val dialog = MRGSGDPRDialog()
            dialog.arguments = Bundle().also {
                it.putParcelable("receiver", resultReceiver)
                it.putParcelable("show_options", showOptions)
            }
            // Uses the platform FragmentManager, matching the android.app.DialogFragment base
            // class.
            dialog.show(activity.fragmentManager, "MRGSGDPR")
        }
    }
}
