// Stand-in for the support library's activity base under its obfuscated name: hands on to the
// framework's Activity and ActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class c extends Activity {

    /** Makes the toolbar this screen's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar of this screen. */
    public a f() {
        return new a(getActionBar());
    }

    public static class a {
        final ActionBar bar;

        a(ActionBar bar) {
            this.bar = bar;
        }

        public void a(boolean showHome) {
            bar.setDisplayShowHomeEnabled(showHome);
        }

        /** Shows the up arrow, which reports android.R.id.home. */
        public void b(boolean homeAsUp) {
            bar.setDisplayHomeAsUpEnabled(homeAsUp);
        }
    }
}
