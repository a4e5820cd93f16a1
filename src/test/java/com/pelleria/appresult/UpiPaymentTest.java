/*
 * Robolectric tests of UPI payments. Bridge calls and upi: links must launch a payment app or a
 * chooser and record a transaction reference. The app's result must reach the page as a JavaScript
 * call with a status. Callback deep links must be delivered both at start and while running. When
 * no app can handle the payment, both the user and the page are told. The tests reuse the start
 * and network helpers from MainActivityTest.
 */
package com.pelleria.appresult;

import static com.pelleria.appresult.MainActivityTest.launchIntent;
import static com.pelleria.appresult.MainActivityTest.setOnline;
import static com.pelleria.appresult.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.activity.result.ActivityResult;

import com.pelleria.appresult.bridge.AndroidUpiBridge;
import com.pelleria.appresult.webview.AdvancedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityResultHandler;

/** UPI payments from the page and from links, the UPI app's result and the deep-link callback. */
@RunWith(RobolectricTestRunner.class)
public class UpiPaymentTest {
    /**
     * The tr parameter, T1, is the reference the activity records when the request gives none.
     */
    static final String PAY_URI = "upi://pay?pa=shop@upi&am=10.00&tr=T1";

    static AndroidUpiBridge bridge(MainActivity activity) {
        // Fetches the same bridge object the page reaches, so the tests call it exactly as the
        // page would.
        return (AndroidUpiBridge) shadowOf(activity.binding.webView).getJavascriptInterface("AndroidUPI");
    }

    static Intent nextLaunch(MainActivity activity) {
        // Idles the main looper so a launch posted to the UI thread has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Launches go through an activity result launcher, so they appear as intents started for a
        // result.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static String lastScript(MainActivity activity) {
        return shadowOf(activity.binding.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageLaunchesTheNamedAppOrTheChooser() {
        MainActivity activity = start(true);
        PackageInfo upiApp = new PackageInfo();
        upiApp.packageName = "com.example.upiapp";
        // Installing the named app lets the direct launch target it; the second call names an app
        // that is not installed and falls back to a chooser titled for UPI.
        shadowOf(activity.getPackageManager()).installPackage(upiApp);

        bridge(activity).launchUpiApp("{\"upiUri\":\"" + PAY_URI + "\",\"appPackage\":\"com.example.upiapp\"}");
        Intent direct = nextLaunch(activity);
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
        assertEquals(PAY_URI, direct.getDataString());
        assertEquals("com.example.upiapp", direct.getPackage());
        // Without txnRef in the JSON, the reference comes from the URI's tr parameter. The second
        // call takes T2 from the URI's txnRef parameter, and the third call's explicit txnRef wins
        // over the tr of T1.
        assertEquals("T1", activity.pendingTxnRef);

        bridge(activity).launchUpiApp("{\"upiUri\":\"upi://pay?pa=shop@upi&txnRef=T2\",\"appPackage\":\"com.example.missing\"}");
        Intent chooser = nextLaunch(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Pay via UPI App", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("upi://pay?pa=shop@upi&txnRef=T2", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        assertEquals("T2", activity.pendingTxnRef);

        bridge(activity).launchUpiApp("{\"upiUri\":\"" + PAY_URI + "\",\"txnRef\":\"ORDER-9\"}");
        assertEquals(Intent.ACTION_CHOOSER, nextLaunch(activity).getAction());
        assertEquals("ORDER-9", activity.pendingTxnRef);
    }

    @Test
    public void upiLinkIsPaidAndNotLoaded() {
        MainActivity activity = start(true);
        String loaded = shadowOf(activity.binding.webView).getLastLoadedUrl();
        // shouldOverrideUrlLoading returns true for a upi: URL, so the web view never loads it;
        // the last loaded URL stays unchanged while a chooser is launched.
        assertTrue(shadowOf(activity.binding.webView).getWebViewClient().shouldOverrideUrlLoading(activity.binding.webView, PAY_URI));
        Intent chooser = nextLaunch(activity);
        assertEquals(PAY_URI, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        assertEquals("T1", activity.pendingTxnRef);
        assertEquals(loaded, shadowOf(activity.binding.webView).getLastLoadedUrl());
    }

    @Test
    public void upiAppResultReachesThePage() {
        MainActivity activity = start(true);
        bridge(activity).launchUpiApp("{\"upiUri\":\"" + PAY_URI + "\"}");
        Intent launched = nextLaunch(activity);
        // The response string is parsed with keys matched regardless of case, so Status and
        // ApprovalRefNo become status and approvalRefNo in the page's JSON, next to the pending
        // reference T1.
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=AX1&responseCode=00&Status=SUCCESS&ApprovalRefNo=AR7"));
        assertEquals("window.__onNativeUpiResult({\"status\":\"SUCCESS\",\"txnId\":\"AX1\",\"approvalRefNo\":\"AR7\","
                + "\"txnRef\":\"T1\",\"responseCode\":\"00\"});", lastScript(activity));
        assertEquals("Payment successful! Updating balance...", ShadowToast.getTextOfLatestToast());
        // The pending reference is cleared once a result has been delivered.
        assertNull(activity.pendingTxnRef);

        bridge(activity).launchUpiApp("{\"upiUri\":\"" + PAY_URI + "\"}");
        shadowOf(activity).receiveResult(nextLaunch(activity), Activity.RESULT_OK,
                new Intent().putExtra("response", "Status=FAILURE&responseCode=U30&txnRef=T1"));
        assertTrue(lastScript(activity).contains("\"status\":\"FAILURE\""));
        // A failure adds no toast: the count stays at 1, from the earlier success.
        assertEquals(1, ShadowToast.shownToastCount());

        bridge(activity).launchUpiApp("{\"upiUri\":\"" + PAY_URI + "\"}");
        // RESULT_CANCELED with no data still reports CANCELLED together with the pending reference
        // T1.
        shadowOf(activity).receiveResult(nextLaunch(activity), Activity.RESULT_CANCELED, null);
        assertTrue(lastScript(activity).contains("\"status\":\"CANCELLED\""));
        assertTrue(lastScript(activity).contains("\"txnRef\":\"T1\""));
        assertEquals("Payment was cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.pendingTxnRef);
    }

    static String status(MainActivity activity, int resultCode, Intent data) {
        // Feeds a result straight into the mode 3 handler, then cuts out the status value. indexOf
        // finds the key, adding 10 skips the ten characters of "status":", and the substring ends
        // at the next quote.
        new ActivityResultHandler(activity, 3).onActivityResult(new ActivityResult(resultCode, data));
        String script = lastScript(activity);
        int start = script.indexOf("\"status\":\"") + 10;
        return script.substring(start, script.indexOf('"', start));
    }

    @Test
    public void statusRules() {
        MainActivity activity = start(true);
        int ok = Activity.RESULT_OK;
        // SUBMITTED maps to PENDING, a lower-case failed maps to FAILURE, and a cancel in the URI
        // query maps to CANCELLED. A responseCode of 0, or a txnId alone with RESULT_OK, gives
        // SUCCESS; the same txnId with RESULT_CANCELED, or a blank txnId, gives CANCELLED.
        assertEquals("PENDING", status(activity, ok, new Intent().putExtra("response", "status=SUBMITTED")));
        assertEquals("FAILURE", status(activity, ok, new Intent().putExtra("Status", "failed")));
        assertEquals("CANCELLED", status(activity, ok, new Intent().setData(Uri.parse("upi://result?status=cancel"))));
        assertEquals("SUCCESS", status(activity, ok, new Intent().putExtra("response", "responseCode=0")));
        assertEquals("SUCCESS", status(activity, ok, new Intent().putExtra("txnId", "AX2")));
        assertEquals("CANCELLED", status(activity, Activity.RESULT_CANCELED, new Intent().putExtra("txnId", "AX2")));
        assertEquals("CANCELLED", status(activity, ok, new Intent().putExtra("response", "txnId= ")));
        // The response string wins over extras, extras over the URI's query
        assertEquals("SUCCESS", status(activity, ok, new Intent().putExtra("response", "Status=SUCCESS")
                .putExtra("status", "FAILURE").setData(Uri.parse("upi://result?status=FAILURE"))));
        assertEquals("FAILURE", status(activity, ok, new Intent().putExtra("Status", "FAILURE")
                .setData(Uri.parse("upi://result?status=SUCCESS"))));
    }

    @Test
    public void deepLinkResultReachesThePageAtStartAndWhileRunning() {
        setOnline(true);
        Intent atStart = new Intent(Intent.ACTION_VIEW, Uri.parse("pelleria://upi-callback?Status=SUCCESS&txnRef=O'1&txnId=X9"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving a browsable VIEW intent with the callback scheme shows that the manifest
        // routes it to MainActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(atStart, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, atStart).setup();
        AdvancedWebView webView = controller.get().binding.webView;
        // Nothing runs at start, because the result waits until the page has finished loading.
        assertNull(lastScript(controller.get()));
        // Sent once the app's page has loaded
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        String script = lastScript(controller.get());
        assertTrue(script.contains("status: 'SUCCESS'"));
        // The quote in O'1 arrives escaped as \', so the single-quoted JavaScript string stays
        // intact; the double quote in T"2 is escaped the same way below.
        assertTrue(script.contains("txnRef: 'O\\'1'"));
        assertTrue(script.contains("txnId: 'X9'"));

        // A second callback scheme with lower-case keys, delivered through newIntent, reaches the
        // page at once because the page has already loaded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("galibazaar://upi-callback?status=FAILURE&txnref=T\"2")));
        script = lastScript(controller.get());
        assertTrue(script.contains("status: 'FAILURE'"));
        assertTrue(script.contains("txnRef: 'T\\\"2'"));

        // No reported status is no success
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelleria://upi-callback?txnRef=T3")));
        script = lastScript(controller.get());
        // A callback without any status is reported as PENDING, never as SUCCESS.
        assertTrue(script.contains("status: 'PENDING'"));

        controller.newIntent(launchIntent().setData(Uri.parse("https://app.marketplace.example/upi-callback")));
        // An https URL with the same path is not treated as a callback, so no new script runs.
        assertEquals(script, lastScript(controller.get()));
    }

    @Test
    public void noUpiAppTellsTheUserAndThePage() {
        MainActivity activity = start(true);
        // checkActivities(true) makes the start fail when nothing resolves, which simulates a
        // phone with no UPI app. The user then sees the upi_error toast and the page receives a
        // FAILURE with NO_UPI_APP.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge(activity).launchUpiApp("{\"upiUri\":\"" + PAY_URI + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.upi_error), ShadowToast.getTextOfLatestToast());
        assertEquals("window.__onNativeUpiResult({status:'FAILURE',responseCode:'NO_UPI_APP'});", lastScript(activity));
    }
}
