/*
 * Hosts one web view that loads a fixed web page under a desktop browser user agent, with a banner
 * ad and an interstitial that can appear when the user flips the screen orientation. onCreate
 * wires everything in order: ads, the settings and rotate buttons, web view settings, the page
 * load, a download listener and a storage permission request. Ordinary download URLs go to the
 * system download manager. Blob URLs exist only inside the page, so the page is asked to read them
 * and pass the bytes back through the blobSaver JavaScript bridge to saveBlob. Back-key,
 * activity-result and lifecycle events are forwarded to the web view.
 */
package dual2.accountw.com;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import dual2.accountw.com.pin.AdvancedWeb;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements AdvancedWeb.PageListener {

    /**
     * Looked up in onCreate. configureWebView, configureWebSettings and loadHomePage all
     * dereference it, so they must run after that lookup.
     */
    AdvancedWeb webView;

    /**
     * One instance is reused for every load. The listener set in onCreate reloads it after each
     * close, and the rotate button shows it only when a load has finished.
     */
    InterstitialAd interstitialAd;

    /**
     * Tracks which orientation the rotate button last requested: false means portrait, or that no
     * request has been made yet. It lives only in this field, so a recreated activity starts again
     * at false.
     */
    boolean rotated = false;

    /****************** Ads ***********************/

    private void requestAd() {
        // A new request is built on every call. requestAd runs once from onCreate and again each
        // time the listener's onAdClosed() callback fires.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /******************** Web Settings *****************/

    private void configureWebSettings() {

        // The page is shown zoomed out to its full width on first load, and multiple-window
        // support is turned off for pages.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setSupportMultipleWindows(false);

        // DOM storage and the database API are on and the app cache is off. LOAD_DEFAULT lets
        // normal HTTP cache rules decide what comes from the cache.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    }

    private void loadHomePage() {

        // The user agent must be set before loadUrl so that the first request already carries it.
        // The string makes requests identify as a desktop browser rather than a mobile web view.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.3");

        webView.loadUrl("https://web.whatsapp.com/");

    }

    /**
     * These are PageListener callbacks, registered through webView.setListener in onCreate. Each
     * one is empty, so page events cause no action in this class.
     */
    @Override
    public void onFileDownload(String url, String userAgent, String contentDisposition,
                               long contentLength, String mimeType, String suggestedName) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onUrlLoading(String url) {
    }


    /**
     * Called from onCreate. JavaScript must be on both for the page and for the blob-reading
     * script run by the download listener. Pinch zoom works while the on-screen zoom buttons stay
     * hidden.
     */
    public void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also passed to the web view after the
        // activity's own handling.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The web view decides. The default back action, which leaves this screen, runs only when
        // its onBackPressed returns true; otherwise nothing more happens here.
        if (webView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        /********************** Ads **************************************************************************/

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        // The banner is loaded once here and never reloaded by this class.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.main_rotate));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                // The next ad loads as soon as one is dismissed, so a later rotate tap can find
                // one ready.
                requestAd();
            }
        });

        // This is the first load. Until it finishes, isLoaded is false and a rotate tap only
        // rotates.
        requestAd();


        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);


        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingAct.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the orientation. Starting from false, the first tap asks for
                // landscape and the second for portrait.
                if (rotated) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    rotated = false;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    rotated = true;
                }

                // The ad is shown after the orientation request and only if loaded. Its close
                // callback then loads the next one.
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }
        });


        webView = findViewById(R.id.webviewadv);

        // Registers this activity as the page listener, which receives the empty callbacks above.
        webView.setListener(this, this);
        configureWebView();
        // Wide viewport is turned on here and then off again after configureWebSettings. The later
        // call wins, so it ends disabled.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSaveFormData(true);
        configureWebSettings();
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setAllowFileAccess(true);

        // loadUrl returns at once, and the JavaScript bridge and download listener below are
        // attached within the same onCreate call.
        loadHomePage();
        Toast.makeText(getApplicationContext(), "Please wait ....", Toast.LENGTH_LONG).show();

        // Exposes saveBlob to page scripts under the name blobSaver, the same name the script
        // built in the download listener calls.
        webView.addJavascriptInterface(this, "blobSaver");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Any exception from parsing, building or enqueueing the request is printed, and
                // the user is told that the download failed.
                try {
                    // The name is guessed from the Content-Disposition header, the URL and the
                    // MIME type. Both branches below use it.
                    String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    if (url.startsWith("blob:")) {
                        // A blob lives only in the page: the page reads it and hands it to saveBlob.
                        webView.evaluateJavascript("fetch(" + JSONObject.quote(url) + ").then(function(r){return r.blob();})"
                                + ".then(function(b){var f=new FileReader();f.onload=function(){blobSaver.saveBlob(f.result,"
                                + JSONObject.quote(name) + ");};f.readAsDataURL(b);});", null);
                        // Nothing is enqueued for a blob. Its bytes arrive later through saveBlob,
                        // and any failure there is reported separately.
                        return;
                    }


                    // Uri.parse does no checking. A URL the download manager cannot accept makes
                    // the Request constructor throw, and the catch turns that into the failure
                    // toast.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!

                    // The download keeps its suggested name and type, in the public Downloads directory.
                    request.setMimeType(mimetype);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

                    // The id returned by enqueue is not kept, so this activity never tracks the
                    // download afterwards.
                    dm.enqueue(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadFailed();
                }
            }
        });

        // Only the storage permissions still missing are requested, together in one dialog with
        // request code 1. If both are already granted, no dialog appears.
        int writePermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }


        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
        }


    }

    /** Saves a blob that the page read as a data URL, beside the other downloads. */
    @JavascriptInterface
    public void saveBlob(String dataUrl, String name) {
        // Runs when the page script calls blobSaver.saveBlob, on the bridge's thread rather than
        // the UI thread. Failures are therefore reported through downloadFailed.
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is ignored. If the directory can't be made, opening the stream
            // throws and the catch reports it.
            dir.mkdirs();
            // new File(name).getName() keeps only the last path segment, so a suggested name
            // a/b.pdf is written as b.pdf. A file already there with that name is overwritten.
            try (FileOutputStream out = new FileOutputStream(new File(dir, new File(name).getName()))) {
                // A data URL has the form data:<type>;base64,<payload>, and everything after the
                // first comma is decoded. With no comma, indexOf gives -1, so the substring starts
                // at 0 and the whole string is decoded.
                out.write(Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloadFailed();
        }
    }

    /**
     * Safe to call from any thread, because the toast is always posted to the UI thread. saveBlob
     * calls this from the bridge thread.
     */
    void downloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the activity's own destroy runs.
        webView.onDestroy();
        super.onDestroy();
    }


    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // The page is paused before the activity pauses, and onResume restarts it after the
        // activity resumes, so the two mirror each other.
        webView.onPause();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
