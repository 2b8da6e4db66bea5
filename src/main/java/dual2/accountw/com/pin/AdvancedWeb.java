/*
 * Wraps a WebView so that one PageListener hears page starts, finishes, errors, URL loads and
 * downloads before the real WebViewClient or DownloadListener does, and so that a page's file
 * input opens a system content picker. setListener stores the activity and listener and installs
 * both wrappers. The hosting activity must then forward its onActivityResult here so the picked
 * Uri reaches the waiting chooser callback. setListener has to run before the page loads, because
 * the wrappers read listener on every event.
 */
package dual2.accountw.com.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that reports its page events to a PageListener and lets the page pick files through
 * the listening activity.
 */
public class AdvancedWeb extends WebView {

    /**
     * Request code that tags the picker launch; onActivityResult ignores any result that carries
     * another code.
     */
    static final int REQUEST_CODE_FILE_PICKER = 51426;

    Activity activity;
    PageListener listener;
    /**
     * The page's waiting chooser callback, held from onShowFileChooser until onActivityResult
     * answers it once and clears it; a new chooser call replaces it.
     */
    ValueCallback<Uri[]> fileCallback;

    public AdvancedWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Activity activity, PageListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Both calls go through the overridden setters, so a plain WebViewClient still gets the
        // listener in front of it, and passing null installs a download wrapper that only the
        // listener hears.
        setWebViewClient(new WebViewClient());
        setDownloadListener(null);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true below tells the WebView that this callback will be answered
                // later, so it is kept until the picker's result arrives.
                fileCallback = callback;
                // Asks for openable content of any type; the params' accepted types are not
                // consulted.
                Intent picker = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                AdvancedWeb.this.activity.startActivityForResult(picker, REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
    }

    /** The client keeps its work; the listener hears each page event first. */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        // The anonymous wrapper captures client, so each event goes first to the listener and then
        // to the given client, and the client keeps its own handling.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url, favicon);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onReceivedError(errorCode, description, failingUrl);
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.onUrlLoading(url);
                // Only the client's answer decides whether the WebView loads the URL itself; the
                // listener is just told of it.
                return client.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /** The listener hears each download before the given download listener. */
    @Override
    public void setDownloadListener(final DownloadListener downloads) {
        super.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // The listener's argument order differs: contentLength comes before mimeType,
                // followed by a name guessed from the URL, Content-Disposition and MIME type, e.g.
                // a.pdf for an attachment header that names a.pdf.
                listener.onFileDownload(url, userAgent, contentDisposition, contentLength, mimeType,
                        URLUtil.guessFileName(url, contentDisposition, mimeType));
                // A null listener, as setListener passes, means only the PageListener hears the
                // download.
                if (downloads != null) {
                    downloads.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            }
        });
    }

    /** Hands the picked file, or nothing when the pick was cancelled, to the page's chooser. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, or results that arrive with no chooser waiting, are dropped.
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null) {
            return;
        }
        // A cancelled pick, or an OK result without data or a Uri, becomes null, which the WebView
        // takes as no file chosen.
        Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        fileCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
        // Clearing the field means each callback is answered at most once.
        fileCallback = null;
    }

    /** Goes back in the page history; true when there is none and the screen may close. */
    public boolean onBackPressed() {
        // Returns false after stepping back so the caller keeps the screen open; it returns true
        // only when there is no history.
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void onDestroy() {
        destroy();
    }

    public interface PageListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onReceivedError(int errorCode, String description, String failingUrl);

        void onUrlLoading(String url);

        void onFileDownload(String url, String userAgent, String contentDisposition,
                            long contentLength, String mimeType, String suggestedName);
    }
}
