/*
 * Shows a changelog page from the backend in a full-screen, see-through dialog over a blurred
 * background. onCreateView builds the view, picks the URL and starts the request with this
 * fragment as both success and error listener. A successful reply goes to showDynamicInfo, which
 * keeps only the page's style and body for the WebView. A failure goes through onFinished to
 * showErrorView, which turns the Volley error type into a message. Either way the progress bar
 * that onCreateView shows is hidden again, and closing the dialog tells the listener given at
 * construction.
 */
package com.norrovio.android.uniwuppertal.dialog

import almatox.basic.weak.Weak

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.RedirectError
import com.norrovio.android.uniwuppertal.UniApplication
import com.norrovio.android.uniwuppertal.backend.ServiceInterface
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil

import de.uniwuppertal.campusapp.R

class ChangelogDialog(onDismissListener: DialogInterface.OnDismissListener): DialogFragment(), Response.Listener<String>, Response.ErrorListener {

    /**
     * Read through the Weak delegate, whose value can be null, so every use goes through a safe
     * call.
     */
    private val onDismissListener by Weak(onDismissListener)

    /**
     * The system restores the dialog with this constructor after a rotation; closing that one
     * tells no listener.
     */
    constructor() : this(DialogInterface.OnDismissListener {})
    private var mWebView: WebView? = null
    private var mLoadingProgressBar: ProgressBar? = null


    /**
     * super runs first so the dialog is closed before the listener hears of it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.onDismissListener?.onDismiss(dialog)
    }

    /**
     * Runs on every resume, so the window stays undimmed, transparent and full-screen after the
     * dialog returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_changelog, container)
        val context = view.context
        // Safe cast; under any other Application class the layout's own background stays.
        val app = context.applicationContext as? UniApplication
        if (app != null) {
            val random = app.randomBlurredBackgroundResource
            view.findViewById<View>(R.id.dialog_background).setBackgroundResource(random)
        }

        mWebView = view.findViewById(R.id.changelog_webview)
        mLoadingProgressBar = view.findViewById(R.id.changelog_progressbar)

        view.findViewById<TextView>(R.id.changelog_close_button)?.setOnClickListener {
            dismiss()
        }
        // A tap on the root cancels the dialog, and cancelling also dismisses it, so onDismiss and
        // the listener still run.
        view.findViewById<ConstraintLayout>(R.id.changelog_root)?.setOnClickListener {
            dialog?.cancel()
        }
        // Consume clicks on the content so only taps outside of it cancel the dialog
        view.findViewById<ConstraintLayout>(R.id.changelog_content)?.setOnClickListener { }

        mLoadingProgressBar?.isVisible = true

        // The backend's page, on the host of the one backend setting
        val defaultUrl = java.net.URI.create(getString(R.string.backend_base_url)).resolve("/pages/changelog.html").toString()
        // The URL is looked up under "dsa_change_log", with defaultUrl passed as the fallback.
        val url = UrlConfigUtil.getInstance(this.context).getUrl("dsa_change_log", defaultUrl)

        // The reply arrives later in onResponse or onErrorResponse, so the progress bar shown
        // above stays until one of them runs.
        ServiceInterface.getInstance(activity).getDynamicInfo(url, this, this)

        return view
    }

    private fun showDynamicInfo(changelog: String) {
        // Expects both <style>…</style> and <body>…</body> in the response. If a tag is missing,
        // for example on an error page, the error view is shown instead.
        val start = changelog.indexOf("<style>", 0, false) + "<style>".length
        // Both searches start at index 0. A closing tag that comes before the opening one gives
        // end < start and leads to the error view.
        val end = changelog.indexOf("</style>", 0, false)
        // A missing "<style>" makes indexOf return -1, so start becomes 6, below the tag length 7.
        // For "<style>a</style>", start is 7, end is 8 and style is "a".
        if (start < "<style>".length || end < start) return showErrorView(null)
        val style = changelog.substring(start, end)
        val start2 = changelog.indexOf("<body>", 0, false) + "<body>".length
        val end2 = changelog.indexOf("</body>", 0, false)
        if (start2 < "<body>".length || end2 < start2) return showErrorView(null)
        val body = changelog.substring(start2, end2)
        // The page is rebuilt from only these two parts, so anything else in the original head is
        // dropped.
        val html = "<html><head><style>$style</style></head><body>$body</body></html>"
        mWebView?.loadDataWithBaseURL(
            "https://www.uni-wuppertal.de",
            html,
            "text/html",
            "UTF-8",
            null)
        mLoadingProgressBar?.isVisible = false
        // A transparent WebView lets the dialog's blurred background show through the page.
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.isVisible = true
    }

    override fun onErrorResponse(volleyError: VolleyError?) {
        // A null response sends onFinished to the error branch, which runs only while the fragment
        // still has a context.
        onFinished(null, volleyError)
    }

    override fun onResponse(response: String?, statusCode: Int) {
        if (response != null)
            showDynamicInfo(response)
    }

    fun onFinished(response: String?, volleyError: VolleyError?) {
        if (response != null) {
            showDynamicInfo(response)
        } else if (context != null) {
            showErrorView(volleyError)
        }
    }

    /**
     * Does nothing once the fragment has no view.
     */
    fun showErrorView(volleyError: VolleyError?) {
        val view = this.view
        if (view != null) {
            val errorMessage = view.findViewById<TextView>(R.id.changelog_error_msg)
            if (volleyError != null) {
                // This check comes first, so any error without a networkResponse, even a
                // TimeoutError or ServerError, shows the no-connection message.
                if (volleyError is NetworkError || volleyError is RedirectError || volleyError.networkResponse == null)
                    errorMessage.setText(R.string.error_no_connection)
                else if (volleyError is ServerError || volleyError is ParseError || volleyError is TimeoutError)
                    errorMessage.setText(R.string.error_server_error)
                else if (volleyError is AuthFailureError)
                    errorMessage.setText(R.string.error_unauthorized)
                else
                    errorMessage.setText(R.string.error_unknown)

            } else
                errorMessage.setText(R.string.error_unknown)

            mLoadingProgressBar?.isVisible = false
            errorMessage.visibility = View.VISIBLE
        }
    }
}
