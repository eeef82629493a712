/*
 * Applies each cheat listed in the intent's data URI and shows one line per cheat, marked with a
 * check on success or a cross on failure, until OK closes the screen.
 */
package com.garbelio.webcam;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;

public class QRCheatActivity extends Activity {

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.qr_cheat);

        // A launch without data makes qr null and throws on toString.
        Uri qr=getIntent().getData();
        String q=qr.toString();
        // replaceFirst takes a regex, but this prefix has no special characters; split drops
        // trailing empty entries, so "a;b;" yields only a and b.
        q=q.replaceFirst("ipwcheat:", "");
        String[]cheats=q.split(";");
        String res="";
        for(String cheat:cheats){
            boolean r;
            r = CheatUtils.applyCheat(this, cheat, 1, null);

            res+=res=(r?"\u2714":"\u2718")+" "+cheat+"\n";
        }

        TextView ct=findViewById(R.id.cheatResult);
        ct.setText(res);

        Button ok=findViewById(R.id.cheatOk);
        ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
