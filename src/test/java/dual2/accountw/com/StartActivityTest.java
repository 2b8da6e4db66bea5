package dual2.accountw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The start screen, against a catalog server on this machine. Every https request for the
 * catalog's host goes to that server; other https hosts keep the JVM's own handler.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Only requests naming this host are rerouted to the local server.
     */
    static final String CATALOG_HOST = "gps.catalog.example";

    HttpServer server;
    String catalog;
    /**
     * Counts catalog fetches but not icon fetches, so a test can show that a cached day makes no
     * second request.
     */
    final AtomicInteger catalogRequests = new AtomicInteger();
    /**
     * A count of zero lets requests through at once; a test that sets a count of one keeps each
     * catalog response waiting until it counts down.
     */
    CountDownLatch held = new CountDownLatch(0);

    @Before
    public void startServer() throws IOException {
        ShadowChoreographer.setPaused(true);
        // URL.setURLStreamHandlerFactory may be called only once per JVM, and the port property is
        // set only after the first setup, so later tests reuse the factory already installed.
        if (System.getProperty("catalog.port") == null) {
            // Created before the factory exists, this URL keeps the JVM's own https handler, and
            // resolving a full https URL against it reuses that handler for other hosts.
            final URL https = new URL("https://localhost/");
            // Returning null for any other protocol leaves it to its default handler.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!CATALOG_HOST.equals(url.getHost())) {
                        return new URL(https, url.toString()).openConnection();
                    }
                    // The port is read each time a connection opens, so every test's fresh server
                    // is reached; getFile keeps the path and the query.
                    return new URL("http", "127.0.0.1", Integer.getInteger("catalog.port"), url.getFile()).openConnection();
                }
            });
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which differs from test to test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean icon = exchange.getRequestURI().getPath().equals("/icon.png");
            if (!icon) {
                catalogRequests.incrementAndGet();
                try {
                    // Blocks this request's handler thread until the latch opens.
                    held.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            byte[] body = icon ? png.toByteArray() : catalog.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("catalog.port", String.valueOf(server.getAddress().getPort()));
        String icon = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        // Three entries: one ordinary app, one with this app's own package, which the grid leaves
        // out, and one with no package and no icon.
        catalog = "{\"status\":\"1\",\"data\":["
                + "{\"name\":\"First\",\"package\":\"com.first\",\"icon_link\":\"" + icon + "\"},"
                + "{\"name\":\"Self\",\"package\":\"dual2.accountw.com\",\"icon_link\":\"" + icon + "\"},"
                + "{\"name\":\"Second\",\"package\":\"\",\"icon_link\":\"\"}]}";
    }

    @After
    public void stopServer() {
        // Opens the latch first so that a held handler can finish and the server can stop.
        held.countDown();
        server.stop(0);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds in all: the real sleep lets the background
        // fetch run, and idling the main looper delivers what that fetch posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    static String started(StartActivity start) {
        Intent next = shadowOf(start).getNextStartedActivity();
        // Returns the intent's data, the store URI, rather than its component.
        return next == null ? null : next.getDataString();
    }

    @Test
    public void gridShowsOtherAppsWithIconsAndKeepsThemForTheDay() throws Exception {
        // Holding the catalog response keeps the spinner up long enough to observe it.
        held = new CountDownLatch(1);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View spinner = start.findViewById(R.id.progress_view);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        held.countDown();
        GridView grid = start.findViewById(R.id.gv_apps);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.GONE, spinner.getVisibility());

        ListAdapter apps = grid.getAdapter();
        // Two items remain because the app's own package is dropped.
        assertEquals(2, apps.getCount());
        View row = apps.getView(0, null, grid);
        assertEquals("First", ((TextView) row.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Second", ((TextView) apps.getView(1, null, grid).findViewById(R.id.tv_app_name)).getText().toString());
        ImageView logo = row.findViewById(R.id.iv_app_logo);
        // Icons load after the grid appears, so the test waits again.
        waitFor(() -> logo.getDrawable() != null);

        SharedPreferences prefs = start.getSharedPreferences("com.12", 0);
        // The fetch date is stored in dd-MMM-yyyy form, so a later start on the same day can use
        // the cached list.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), prefs.getString("todaydate", null));
        assertFalse(prefs.getString("applist", "").contains("dual2.accountw.com"));

        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.first", started(start));
        // An item with an empty package opens nothing.
        grid.performItemClick(null, 1, 1);
        assertNull(started(start));
        start.findViewById(R.id.rl_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // With the server gone, the second screen still fills the grid from the same day's cache,
        // and the catalog was fetched only once.
        server.stop(0);
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        GridView cached = again.findViewById(R.id.gv_apps);
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals(1, catalogRequests.get());

        String store = "https://play.google.com/store/apps/details?id=com.first";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.test";
        browser.activityInfo.name = "Browser";
        // Only a browser resolves the web store URL, and checkActivities makes Robolectric refuse
        // intents that nothing resolves, so the market link cannot open and the click ends in the
        // https store page.
        shadowOf(again.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        cached.performItemClick(null, 0, 0);
        assertEquals(store, started(again));
    }

    @Test
    public void notFoundShowsOnBadStatusAndOnNetworkError() throws Exception {
        // A status other than 1 shows the not-found view and builds no grid.
        catalog = "{\"status\":\"0\"}";
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View notFound = start.findViewById(R.id.not_found);
        waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        assertNull(((GridView) start.findViewById(R.id.gv_apps)).getAdapter());

        // A stopped server makes the fetch fail, which also shows the not-found view and hides the
        // spinner.
        server.stop(0);
        StartActivity offline = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> offline.findViewById(R.id.not_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.findViewById(R.id.progress_view).getVisibility());
    }
}
