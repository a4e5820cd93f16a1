package com.pelleria.appresult.bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pelleria.appresult.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MainActivityCallback;

/** The object that the page reaches as {@code window.AndroidUPI} and {@code window.Android}. */
public final class AndroidUpiBridge {
    public final MainActivity activity;
    public final MainActivityCallback callback;

    public AndroidUpiBridge(MainActivity activity, MainActivityCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Called by the injected bridge script with the payment options as JSON. */
    @JavascriptInterface
    public void launchUpiApp(String optionsJson) {
        try {
            JSONObject options = new JSONObject(optionsJson);
            callback.onLaunchRequest(optional(options, "upiUri"), optional(options, "txnRef"), optional(options, "appPackage"));
        } catch (JSONException e) {
            Log.e("AndroidUpiBridge", "Invalid UPI options", e);
        }
    }

    private static String optional(JSONObject options, String name) {
        return options.isNull(name) ? null : options.optString(name);
    }
}
