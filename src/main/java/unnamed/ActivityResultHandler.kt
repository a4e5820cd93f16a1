/*
 * Routes activity results back into the hosting MainActivity and adjusts its layout for the system
 * bars. Each instance is built for one mode. In mode 2 it hands picked file URIs to the pending
 * file-chooser callback. In any other mode it merges a UPI app's response string, extras and URI
 * query into one lower-cased map, resolves a status, and passes a JSON object to the page through
 * window.__onNativeUpiResult. Both result paths read and then clear shared state on the activity
 * (filePathCallback or pendingTxnRef), so each pending request is answered once.
 */
package unnamed

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.pelleria.appresult.MainActivity

/**
 * mode is fixed at construction and selects the result branch; the window-insets callback ignores
 * it.
 */
class ActivityResultHandler(val activity: MainActivity, val mode: Int) : ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener {

    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            // Files picked for the web view's file chooser
            2 -> {
                // Any non-OK result, including a cancelled chooser, answers the callback with
                // null.
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    val uris: Array<Uri>?
                    if (data != null && data.dataString != null) {
                        uris = arrayOf(Uri.parse(data.dataString))
                    } else if (data != null && data.clipData != null) {
                        val clipData = data.clipData!!
                        val itemCount = clipData.itemCount
                        uris = Array(itemCount) { index -> clipData.getItemAt(index).uri }
                    } else {
                        // An OK result carrying neither form still delivers null, not an empty
                        // array.
                        uris = null
                    }
                    activity.filePathCallback?.onReceiveValue(uris)
                } else {
                    activity.filePathCallback?.onReceiveValue(null)
                }
                // Clearing the callback after answering means a later result in this mode finds
                // nothing to call.
                activity.filePathCallback = null
            }
            // Result returned by the UPI payment app
            else -> {
                // Captured before parsing; it becomes txnRef only when the response carries no
                // reference of its own.
                val pendingTxnRef = activity.pendingTxnRef
                // Keys are lower-cased; the response string wins over extras, extras over the URI query
                val params = LinkedHashMap<String, String>()
                val data = result.data
                val response = data?.getStringExtra("response")
                if (response != null && !response.isBlank()) {
                    // Each &-separated pair splits on the first '=' only, so "a=b=c" gives key "a"
                    // and value "b=c". Pairs without '=', or with an empty trimmed key or value,
                    // are dropped, and a repeated key keeps its last value. For example,
                    // "Status=SUCCESS&txnId=T1" yields status=SUCCESS and txnid=T1.
                    for (pair in response.split("&")) {
                        val parts = pair.split("=", limit = 2)
                        if (parts.size == 2) {
                            val key = parts[0].trim().lowercase()
                            val value = parts[1].trim()
                            if (key.isNotEmpty() && value.isNotEmpty()) {
                                params[key] = value
                            }
                        }
                    }
                }
                if (data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        for (key in extras.keySet()) {
                            // Each extra is stored by its toString form, and blank results are
                            // skipped. A key already taken from the response string is left alone,
                            // so a response Status=FAILURE beats an extra Status=SUCCESS.
                            val value = extras.get(key)?.toString()
                            if (value != null && !value.isBlank()) {
                                val normalizedKey = key.lowercase()
                                if (!params.containsKey(normalizedKey)) {
                                    params[normalizedKey] = value
                                }
                            }
                        }
                    }
                }
                if (data != null) {
                    val uri = data.data
                    if (uri != null) {
                        // getQueryParameterNames throws for a non-hierarchical URI. Such failures
                        // are only logged, and the map keeps what the earlier sources gave.
                        try {
                            for (name in uri.queryParameterNames) {
                                val queryParameter = uri.getQueryParameter(name)
                                if (queryParameter != null && !queryParameter.isBlank()) {
                                    val normalizedName = name.lowercase()
                                    if (!params.containsKey(normalizedName)) {
                                        params[normalizedName] = queryParameter
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.w("UpiCallbackParser", "Failed parsing query parameters from URI: " + e.message)
                        }
                    }
                }
                // Each lookup hands several key spellings to ParamKeys.firstValue, while the map
                // itself only holds lower-cased keys.
                val status = ParamKeys.firstValue(params, "status", "Status")
                val txnId = ParamKeys.firstValue(params, "txnid", "txnId", "transactionid", "transaction_id")
                val approvalRefNo = ParamKeys.firstValue(params, "approvalrefno", "approvalRefNo", "approval_ref_no", "utr", "bank_ref_no")
                val txnRefParam = ParamKeys.firstValue(params, "txnref", "txnRef", "tr", "reference_id")
                val txnRef = txnRefParam ?: pendingTxnRef
                val responseCode = ParamKeys.firstValue(params, "responsecode", "responseCode")
                // An explicit status wins; otherwise success is inferred from the response code or returned references
                val resolvedStatus = if (status.equals("SUCCESS", ignoreCase = true)) {
                    "SUCCESS"
                } else if (status.equals("SUBMITTED", ignoreCase = true) || status.equals("PENDING", ignoreCase = true)) {
                    "PENDING"
                } else if (status.equals("FAILURE", ignoreCase = true) || status.equals("FAILED", ignoreCase = true)) {
                    "FAILURE"
                } else if (status.equals("CANCELLED", ignoreCase = true) || status.equals("CANCEL", ignoreCase = true)) {
                    "CANCELLED"
                } else if (responseCode != null && ParamKeys.successCodes.contains(responseCode.trim())) {
                    "SUCCESS"
                } else if (result.resultCode == Activity.RESULT_OK && (!approvalRefNo.isNullOrBlank() || !txnId.isNullOrBlank())) {
                    "SUCCESS"
                } else {
                    "CANCELLED"
                }
                // Worked cases: with no status and no response code, RESULT_OK plus txnid=T1 falls
                // through to SUCCESS. An unrecognised status such as "DONE", with no code or
                // references, ends as CANCELLED. rawResponse falls back to the map's toString when
                // no response string came back.
                val upiResult = UpiResult(resolvedStatus, txnId, approvalRefNo, txnRef, responseCode, response ?: params.toString())
                // toJsonString escapes backslashes and quotes in each field before it is spliced
                // into this script; the evaluation result is not awaited.
                val script = "window.__onNativeUpiResult(" + upiResult.toJsonString() + ");"
                activity.binding.webView.evaluateJavascript(script, null)
                // isSuccess also needs a txnId or approval reference, so a SUCCESS status with
                // neither shows no toast. PENDING and FAILURE show none either.
                if (upiResult.isSuccess) {
                    Toast.makeText(activity, "Payment successful! Updating balance...", Toast.LENGTH_SHORT).show()
                } else if (upiResult.status == "CANCELLED") {
                    Toast.makeText(activity, "Payment was cancelled.", Toast.LENGTH_SHORT).show()
                }
                // Cleared at the end of this branch so a later result cannot reuse the reference.
                activity.pendingTxnRef = null
            }
        }
    }

    /**
     * Applies the status-bar height both as contentLayout's top margin and as rootLayout's top
     * padding. It pads rootLayout's bottom with the keyboard height, or with the navigation-bar
     * height when the keyboard inset is zero or less. For example, keyboard 0 and navigation bar
     * 48 gives a bottom padding of 48. Left and right padding are set to 0, and the insets are
     * returned unchanged.
     */
    override fun onApplyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val statusBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars())
        val navigationBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars())
        val imeInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime())
        val contentLayoutParams = activity.binding.contentLayout.layoutParams as ConstraintLayout.LayoutParams
        val topInset = statusBarInsets.top
        contentLayoutParams.topMargin = topInset
        // Reassigning layoutParams makes the view request a new layout with the changed margin.
        activity.binding.contentLayout.layoutParams = contentLayoutParams
        // The keyboard inset takes precedence over the navigation bar
        var bottomInset = imeInsets.bottom
        if (bottomInset <= 0) {
            bottomInset = navigationBarInsets.bottom
        }
        activity.binding.rootLayout.setPadding(0, topInset, 0, bottomInset)
        return windowInsetsCompat
    }
}
