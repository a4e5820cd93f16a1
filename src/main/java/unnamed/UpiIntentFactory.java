package unnamed;

import android.content.Intent;
import android.net.Uri;

/** Builds the intent that opens a UPI payment URI. */
public final class UpiIntentFactory {
    private UpiIntentFactory() {
    }

    public static Intent build(String upiUri, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upiUri));
        if (appPackage != null && !appPackage.trim().isEmpty()) {
            intent.setPackage(appPackage);
        }
        return intent;
    }
}
