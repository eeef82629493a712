/*
 * Opens the Rolling activity only when the intent's "key" extra matches a random key kept in
 * preferences, creating that key on first use; any other launch shows a toast and closes.
 */
package com.garbelio.webcam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.PrefKey;

import java.security.SecureRandom;
import java.util.Random;

public class Launcher extends Activity {

    /**
     * Returns the stored key; when the stored value is empty, it generates 20 lowercase letters
     * with SecureRandom and saves them. nextFloat is below 1, so j runs from 0 to 25; for example
     * 0.5f gives 13, the letter n.
     */
    public static String getOrCreateLauncherKey() {
        PrefKey key = PrefKey.LauncherKey;
        String o = Prefs.getString(key);
        if ("".equals(o)) {
            Random r = new SecureRandom();
            StringBuilder sb = new StringBuilder(20);

            for (int i = 0; i < 20; i++) {
                int j = (int) (r.nextFloat() * 26);
                sb.append((char) ('a' + j));
            }

            o = sb.toString();
            Prefs.putString(key, o);
        }

        return o;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String o = null;

        Intent ii = getIntent();
        if (ii != null) {
            o = ii.getStringExtra("key");
            if (o != null)
                if (getOrCreateLauncherKey().equals(o)) {
                    Intent i = new Intent().setAction(Intent.ACTION_MAIN).setClass(this, Rolling.class);
                    // With a negative request code no result is delivered, so this acts like
                    // startActivity, and finish then closes this screen.
                    startActivityForResult(i, -1);
                    finish();
                    return;
                }
        }

        // Reached when the intent or its extra is missing, or the key differs.
        Toast.makeText(this, "Wrong key. Please create this shortcut again.", Toast.LENGTH_LONG).show();
        finish();

    }
}
