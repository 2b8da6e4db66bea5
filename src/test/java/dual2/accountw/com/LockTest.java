/*
 * Drives the passcode lock, the passcode settings and the privacy page through Robolectric. The
 * lock reads the passcode that settings store in shared prefs, so tests seed that passcode through
 * prefs() before starting the lock. type() feeds digits one at a time, the way a keyboard would.
 * started() removes the next launched activity from the queue, so each call sees only the launches
 * made since the previous call.
 */
package dual2.accountw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The lock screen, the passcode settings and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /** The prefs that SettingAct writes and PassCodeAct reads. */
    static SharedPreferences prefs() {
        // Builds a whole settings screen only to reach the prefs field it exposes; each call
        // starts a fresh activity.
        return start(SettingAct.class).prefs;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Appending one digit per call raises a text change each time, so the PIN field's listener
     * reacts only when the last digit brings the text to full length.
     */
    static void type(Activity screen, int field, String digits) {
        EditText text = screen.findViewById(field);
        for (char digit : digits.toCharArray()) {
            text.append(String.valueOf(digit));
        }
    }

    /**
     * Robolectric removes the intent it returns, so a second call reports only later launches;
     * null means nothing was started.
     */
    static String started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void lockOpensMainAtOnceWithoutPasscode() {
        // With no passcode stored, the lock passes straight to the main screen and finishes.
        PassCodeAct lock = start(PassCodeAct.class);
        assertEquals(MainActivity.class.getName(), started(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockOpensMainOnRightPinAndClearsWrongPin() {
        prefs().edit().putString("passcode", "1234").commit();
        PassCodeAct lock = start(PassCodeAct.class);
        // A stored passcode keeps the lock waiting for input.
        assertNull(started(lock));

        type(lock, R.id.txt_pin_entry, "9999");
        assertEquals("Enter Valid Password", ShadowToast.getTextOfLatestToast());
        // The wrong PIN is wiped, so the next four digits start from an empty field instead of
        // making eight characters.
        assertEquals("", ((EditText) lock.findViewById(R.id.txt_pin_entry)).getText().toString());
        assertNull(started(lock));
        assertFalse(lock.isFinishing());

        type(lock, R.id.txt_pin_entry, "1234");
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void setButtonStoresPasscodeThatLockThenWants() {
        SettingAct settings = start(SettingAct.class);
        // The box is unchecked because no passcode has been stored in this test's prefs.
        assertFalse(((CheckBox) settings.findViewById(R.id.checkpass)).isChecked());
        ((EditText) settings.findViewById(R.id.editpass)).setText("4321");
        settings.findViewById(R.id.setpass).performClick();
        assertEquals("Passcode Set", ShadowToast.getTextOfLatestToast());
        assertEquals("4321", prefs().getString("passcode", null));

        PassCodeAct lock = start(PassCodeAct.class);
        type(lock, R.id.txt_pin_entry, "4321");
        assertEquals(MainActivity.class.getName(), started(lock));
    }

    @Test
    public void shortPasscodeIsRefusedAndUncheckingClearsIt() {
        prefs().edit().putString("passcode", "1234").commit();
        SettingAct settings = start(SettingAct.class);
        CheckBox check = settings.findViewById(R.id.checkpass);
        EditText input = settings.findViewById(R.id.editpass);
        // A stored passcode shows as a checked box with the code filled in.
        assertTrue(check.isChecked());
        assertEquals("1234", input.getText().toString());

        // Two digits are refused, and the stored code stays as it was.
        input.setText("12");
        settings.findViewById(R.id.setpass).performClick();
        assertEquals("Please Enter Correct Passcode", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs().getString("passcode", null));

        // Unchecking stores an empty passcode and clears the field; checking again with nothing
        // typed only asks for a password and stores nothing.
        check.performClick();
        assertEquals("", prefs().getString("passcode", null));
        assertEquals("", input.getText().toString());
        check.performClick();
        assertEquals("Please Set Password", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("passcode", null));
    }

    @Test
    public void settingsOpenPrivacyAndGoBack() {
        SettingAct settings = start(SettingAct.class);
        settings.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Privacy.class.getName(), privacy.getComponent().getClassName());
        // Settings pass main=true, which the last test shows turns on the privacy page's up arrow.
        assertTrue(privacy.getBooleanExtra("main", false));

        ViewGroup toolbar = settings.findViewById(R.id.my_toolbar);
        // The toolbar's navigation arrow is its ImageButton child; clicking it finishes settings.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyShowsPolicyWithUpArrowAndAcceptOpensMain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Privacy.class).putExtra("main", true);
        Privacy privacy = Robolectric.buildActivity(Privacy.class, intent).setup().get();
        // The policy is a local asset loaded into the web view, and the asset itself must mention
        // Privacy Policy.
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((android.webkit.WebView) privacy.findViewById(R.id.privacyweb)).getLastLoadedUrl());
        try (InputStream policy = privacy.getAssets().open("privacy_policy.html")) {
            assertTrue(new String(policy.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
        }
        assertTrue((privacy.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Accept opens the main screen but leaves the privacy page open; only the home arrow
        // closes it.
        privacy.findViewById(R.id.accept).performClick();
        assertEquals(MainActivity.class.getName(), started(privacy));
        assertFalse(privacy.isFinishing());
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());

        Privacy plain = start(Privacy.class);
        // Without the main extra, no up arrow is shown.
        assertEquals(0, plain.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
