/*
 * Checks the main web screen under Robolectric. It covers how the AdvancedWeb page is set up and
 * loaded, back handling and lifecycle forwarding, the rotate and settings buttons, three download
 * paths, file upload through the system picker and the start-up storage permission request.
 * Robolectric shadows record the WebView, DownloadManager and activity calls, so each test can
 * fire the callbacks the screen registered and read back what it did.
 */
package dual2.accountw.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import dual2.accountw.com.pin.AdvancedWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The web screen: its page, rotate and ads, downloads, file upload and permissions. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every test reaches the page through this view id.
     */
    static AdvancedWeb web(Activity main) {
        return main.findViewById(R.id.webviewadv);
    }

    @Test
    public void homePageLoadsAsDesktopAndBackWalksHistoryBeforeClosing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowWebView page = shadowOf(web(main));
        // Only the scheme and the start of the host are pinned, and the user agent begins the way
        // a desktop Windows browser's does.
        assertTrue(page.getLastLoadedUrl().startsWith("https://web."));
        WebSettings settings = web(main).getSettings();
        assertTrue(settings.getUserAgentString().startsWith("Mozilla/5.0 (Windows NT 6.1)"));
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.getUseWideViewPort());
        assertTrue(settings.getAllowFileAccess());

        // Two history entries make canGoBack true once. The first back steps to the first entry
        // and keeps the screen; the second finds no history left and finishes.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.pushEntryToHistory("https://pages.test/next");
        main.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The activity forwards pause, resume and destroy to the web view.
        controller.pause();
        assertTrue(page.wasOnPauseCalled());
        controller.resume();
        assertTrue(page.wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertTrue(page.wasDestroyCalled());
    }

    @Test
    public void rotateFlipsOrientationAndSettingsOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each click toggles the orientation, starting from portrait: landscape first, then
        // portrait again.
        main.findViewById(R.id.rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        main.findViewById(R.id.rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        main.findViewById(R.id.setting).performClick();
        assertEquals(SettingAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadKeepsItsNameBlobIsReadByThePageAndBadUrlIsToldOfFailure() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView page = shadowOf(web(main));
        DownloadListener downloads = page.getDownloadListener();
        // An ordinary URL is queued with the DownloadManager, named from its Content-Disposition
        // header and saved under Downloads.
        downloads.onDownloadStart("https://files.test/get?id=7", "agent", "attachment; filename=\"a.pdf\"", "application/pdf", 10);
        // A blob URL is not queued; its name is built from the last path segment plus the
        // extension for the MIME type, here 0f3c.pdf.
        downloads.onDownloadStart("blob:https://files.test/0f3c", "agent", "", "application/pdf", 2);

        ShadowDownloadManager manager = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(Uri.parse("https://files.test/get?id=7"), request.getUri());
        assertTrue(request.getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/a.pdf"));
        assertEquals("application/pdf", request.getMimeType());

        // The evaluated script fetches the blob and hands the result to saveBlob through the
        // blobSaver interface; the test calls saveBlob itself because Robolectric runs no page
        // script.
        String read = page.getLastEvaluatedJavascript();
        assertTrue(read.startsWith("fetch(\"blob:https:") && read.contains("saveBlob(f.result,\"0f3c.pdf\")"));
        ((MainActivity) page.getJavascriptInterface("blobSaver")).saveBlob("data:application/pdf;base64,aGk=", "0f3c.pdf");
        // saveBlob decodes the data URL's base64 body and writes it under Downloads with the given
        // name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "0f3c.pdf");
        assertEquals("hi", new String(Files.readAllBytes(saved.toPath())));

        // A data URL is neither queued nor read by script; the screen only shows a failure toast.
        downloads.onDownloadStart("data:text/plain,hi", "agent", "", "text/plain", 2);
        assertEquals(1, manager.getRequestCount());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedFileReachesPageAndCancelledPickHandsBackNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Uri[]> received = new ArrayList<>();
        ShadowActivity screen = shadowOf(main);

        // The chooser ignores its params, so null is enough; the method reference collects
        // whatever the page would receive.
        shadowOf(web(main)).getWebChromeClient().onShowFileChooser(web(main), received::add, null);
        Intent picker = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri file = Uri.parse("content://files.test/a.txt");
        // The result travels through the activity's onActivityResult to the web view, which hands
        // the page a one-element array.
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received.get(0));

        shadowOf(web(main)).getWebChromeClient().onShowFileChooser(web(main), received::add, null);
        // A cancelled pick answers the second callback with null rather than an empty array.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void storagePermissionsAreRequestedOnlyWhenMissing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Both storage permissions are asked for together, under request code 1, when neither is
        // granted.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Once the permissions are granted to the application, a new screen asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
