/*
 * Turns a web view download into a system DownloadManager request saved in the public Downloads
 * directory, then tells the user with a toast. The request carries the page's cookies and user
 * agent, so the server sees the same session as the web view.
 */
package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

/** Hands the web view's downloads to the system download manager. */
public final class DownloadHandler implements DownloadListener {
    public final Activity activity;

    public DownloadHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The name is guessed from the URL, the Content-Disposition header and the MIME type; it
        // serves as both the notification title and the saved file's name.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        // Without the web view's cookies for this URL, a download behind a login would be fetched
        // without the session.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        // The notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        activity.getSystemService(DownloadManager.class).enqueue(request);
        Toast.makeText(activity, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
    }
}
