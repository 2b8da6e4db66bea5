/*
 * Acts as a gate in front of the main screen. It reads the saved passcode from private preferences
 * and goes straight to MainActivity when none is stored. Otherwise the PIN field's listener
 * compares each completed entry with the stored string, opening MainActivity on a match and
 * clearing the field on a miss.
 */
package dual2.accountw.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dual2.accountw.com.pin.PinEntryEditText;

public class PassCodeAct extends AppCompatActivity {

    SharedPreferences prefs;
    String passcode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_pass_code);

        // Uses the same preferences file and key that SettingAct writes. A missing key reads as
        // empty, which means no passcode.
        prefs = getSharedPreferences("com.whatsapp2ndac", MODE_PRIVATE);
        passcode = prefs.getString("passcode", "");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if(passcode.equals("")){

            Intent intent = new Intent(PassCodeAct.this, MainActivity.class);
            startActivity(intent);
            // finish() does not end onCreate, so the PIN field and its listener below are still
            // set up on this path.
            finish();
        }



        PinEntryEditText txtPinEntry = findViewById(R.id.txt_pin_entry);
        if (txtPinEntry != null) {
            txtPinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    // This is an exact string match against the stored value. With 1234 saved,
                    // entering 1234 opens the main screen, while 1243 shows the toast and clears
                    // the field for another try.
                    if (str.toString().equals(passcode)) {
                        Toast.makeText(PassCodeAct.this, "SUCCESS", Toast.LENGTH_SHORT)
                                .show();
                        Intent intent = new Intent(PassCodeAct.this,MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText(PassCodeAct.this, "Enter Valid Password", Toast.LENGTH_SHORT).show();
                        txtPinEntry.setText(null);
                    }
                }
            });
        }
    }

}
