/*
 * Shows the bundled privacy policy page in a web view, with an accept button that opens
 * MainActivity. When started with the extra main set to true, as SettingAct does, the action bar
 * shows an up arrow that just finishes this screen.
 */
package dual2.accountw.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class Privacy extends AppCompatActivity {
    Button acceptButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);



        // Without the extra, the default is false and no up arrow is shown.
        if(getIntent().getBooleanExtra("main",false))
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        acceptButton=findViewById(R.id.accept);

        WebView  mWebView = findViewById(R.id.privacyweb);
        mWebView.loadUrl("file:///android_asset/privacy_policy.html");


        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This screen is not finished here, so leaving MainActivity with back returns to
                // it.
                Intent i = new Intent(Privacy.this, MainActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
