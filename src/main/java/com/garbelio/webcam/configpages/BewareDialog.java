/*
 * Shows a warning screen with a pair of rate buttons that open the app's store page, and a
 * checkbox that controls whether the warning shows again. The store page is tried first through
 * the market scheme and then through the web address, and a toast appears only when neither can be
 * opened. The checkbox shows the inverse of the ShowBeware flag, and DontShowListener writes it
 * back inverted.
 */
package com.garbelio.webcam.configpages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.Prefs;

public class BewareDialog extends Activity {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheatUtils.setActionBarTitleRes(this, R.string.beware_of_fakes);
        setContentView(R.layout.fakes);

        View.OnClickListener rateListener = new View.OnClickListener() {

            public void onClick(View v) {
                // One intent is reused for both attempts; only its data changes between them.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.garbelio.webcam"));
                Context ctx = BewareDialog.this;
                boolean error = false;
                try {
                    ctx.startActivity(intent);

                } catch (ActivityNotFoundException ex) {
                    error = true;
                }

                if(error){
                    //  Open the google play in a browser
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garbelio.webcam"));
                    error = false;
                    try{
                        ctx.startActivity(intent);
                    }
                    catch(ActivityNotFoundException e){
                        error = true;
                    }
                    if(error){
                        Toast.makeText(BewareDialog.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // The text button and the image button share one listener, so both behave the same.
        findViewById(R.id.rate_button).setOnClickListener(rateListener);
        findViewById(R.id.rate_imgbtn).setOnClickListener(rateListener);
        CheckBox chb = (CheckBox) findViewById(R.id.dontShowAgain);
        // Checked means the warning is suppressed, which is why the stored flag is negated.
        chb.setChecked(!Prefs.getFlag(Prefs.BoolKey.ShowBeware));
        chb.setOnCheckedChangeListener(new DontShowListener());

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the action bar's up button, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
