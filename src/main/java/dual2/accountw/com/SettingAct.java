/*
 * Runs the settings screen. It shows a banner, loads an interstitial that appears as soon as it
 * arrives, links to the privacy screen, and edits the passcode that PassCodeAct checks. The
 * checkbox and text field start from the stored passcode. The button saves a new passcode of at
 * least four characters, and unchecking the box erases it. Both writes go through apply to the
 * same private preferences file and key that PassCodeAct reads.
 */
package dual2.accountw.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingAct extends AppCompatActivity {

    EditText passcodeInput;
    CheckBox passcodeOnCheck;
    Button setPasscodeButton;
    SharedPreferences prefs;

    String passcode = "";
    InterstitialAd interstitialAd;

    /**
     * Called once, from onCreate. onAdClosed is empty, so after one ad is dismissed no new one
     * loads while this screen stays open.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    TextView privacyLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_setting);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow behaves like the back key.
                onBackPressed();
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.setting_enter));
        // The ad is shown from onAdLoaded, so it appears the moment loading finishes after
        // entering this screen. The isLoaded check guards the show call.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
            }
        });

        loadAdRequest();


        passcodeInput = findViewById(R.id.editpass);

        passcodeOnCheck = findViewById(R.id.checkpass);

        setPasscodeButton = findViewById(R.id.setpass);

        privacyLink = findViewById(R.id.privacy);

        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing main=true makes Privacy show an up arrow that returns here.
                Intent privacyIntent = new Intent(SettingAct.this, Privacy.class).putExtra("main", true);
                startActivity(privacyIntent);

            }
        });


        prefs = getSharedPreferences("com.whatsapp2ndac", MODE_PRIVATE);
        passcode = prefs.getString("passcode", "");

        // The box is checked exactly when a non-empty passcode is stored. This runs before the
        // change listener is attached below, so setting the starting state doesn't trigger the
        // clearing logic.
        if (passcode.equals("")) {
            passcodeOnCheck.setChecked(false);
        } else {
            passcodeOnCheck.setChecked(true);
        }

        // Prefills the field with the saved passcode, or leaves it empty when none is stored.
        passcodeInput.setText(passcode);

        setPasscodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is the only rule. 123 is rejected, while 1234 or abcd is saved. Saving
                // does not tick the checkbox.
                if (passcodeInput.getText().toString().length() >= 4) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("passcode", passcodeInput.getText().toString());
                    editor.apply();

                    Toast.makeText(getApplicationContext(), "Passcode Set", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Correct Passcode", Toast.LENGTH_SHORT).show();
                }
            }
        });


        passcodeOnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking stores an empty passcode, which both this screen and PassCodeAct
                // treat as none. Checking saves nothing; the user must still press the button.
                if (!isChecked) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("passcode", "");
                    editor.apply();
                    passcodeInput.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), "Please Set Password", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
