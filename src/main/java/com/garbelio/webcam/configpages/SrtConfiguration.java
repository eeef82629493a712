/*
 * Edits an SRT push URL and keeps it in step with separate fields for host and port, mode, key
 * length, passphrase, stream id and latency. Typing in the URL field saves it to preferences and
 * parses it into the fields through loadUrl. Changing a field builds a UriEditor and passes it to
 * applyEdit, which rewrites the URL text. The shared updatingFromUi flag is raised around these
 * programmatic writes, so listeners on the other side return early instead of echoing the change
 * back.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

public class SrtConfiguration extends Fragment {
    public EditText streamIdField;
    public Button latencyButton, keylenButton;
    /**
     * True only while code writes into a view. Every field listener checks it first; the URL
     * listener checks it only after saving the preference.
     */
    public boolean updatingFromUi = false;
    public EditText srtUrlEditor, hostPortEditor;
    public RadioGroup modeGroup;
    public EditText passphraseEditor;
    public TextInputLayout passphraseLayout;
    /**
     * Default URL text color, restored by loadUrl after a parse failure has painted the text red.
     */
    public int textColor;
    public static final int ZERO_VALUE = 0;

    public final void applyEdit(UriEditor editor) {
        String urlText = srtUrlEditor.getText().toString();
        if (!urlText.startsWith("srt://"))
            urlText = "srt://" + urlText;
        Uri uri = Uri.parse(urlText);
        if (uri == null)
            return;
        Uri.Builder newUriBuilder = uri.buildUpon();
        // force the srt scheme
        newUriBuilder.scheme("srt");
        // keep the authority in its encoded form
        newUriBuilder.encodedAuthority(uri.getEncodedAuthority());

        try {
            editor.edit(newUriBuilder);
            // Raised only after the editor succeeds. The URL watcher still saves the new text but
            // skips loadUrl, so the field being typed in is not overwritten mid-edit.
            updatingFromUi = true;
            srtUrlEditor.setText(newUriBuilder.build().toString());
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } finally {
            // Reset in finally so a failure cannot leave every listener silenced.
            updatingFromUi = false;
        }
    }

    // parses the URL and fills the editor fields from it
    public final void loadUrl(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null)
            return;
        String authority = uri.getEncodedAuthority();
        // The color is reset first, so a URL that now parses clears the red left by an earlier
        // failure.
        srtUrlEditor.setTextColor(textColor);
        try {
            // Held while the fields are filled, so their listeners, including the radio group
            // callback fired by clearCheck, do not call applyEdit back.
            updatingFromUi = true;
            hostPortEditor.setText(authority);
            String mode = uri.getQueryParameter("mode");
            if ("caller" == mode || "caller".equals(mode)) {
                modeGroup.check(R.id.srt_caller);
            } else if ("listener" == mode || "listener".equals(mode)) {
                modeGroup.check(R.id.srt_listener);
            } else if ("rendezvous" == mode || "rendezvous".equals(mode)) {
                modeGroup.check(R.id.srt_rendezvous);
            } else {
                // A missing or unknown mode leaves no radio checked.
                modeGroup.clearCheck();
            }

            String len = uri.getQueryParameter("pbkeylen");
            // Only 16, 24 and 32 are shown. Any other value, including a missing one, displays 16
            // without changing the URL.
            if ("16".equals(len) || "24".equals(len) || "32".equals(len))
                keylenButton.setText(getString(R.string.srt_keylen).replace("$LEN", len));
            else
                keylenButton.setText(getString(R.string.srt_keylen).replace("$LEN", "16"));  // default
            passphraseEditor.setText(uri.getQueryParameter("passphrase"));
            streamIdField.setText(uri.getQueryParameter("streamid"));
            try {
                // latency is in millionths of a second, so 500000 shows as 0.50 in the seconds
                // label. A missing or non-numeric value makes parseLong throw; the inner catch
                // keeps the old button text and leaves the URL its normal color.
                latencyButton.setText(getString(R.string.seconds).replace("$VAL",
                        String.format("%.2f", (Long.parseLong(uri.getQueryParameter("latency")) / 1e6))));
            } catch (RuntimeException e) {
                // do nothing if no latency number was specified
            }
        } catch (RuntimeException e) {
            // Any other runtime failure while filling fields marks the URL red. Fields set before
            // the failure keep their new values.
            srtUrlEditor.setTextColor(Color.RED);
        } finally {
            updatingFromUi = false;
        }
    }

    /**
     * Parallel arrays for the latency dialog: entry i of latencyLabels names the value at entry i
     * of latencyValues, for example 0.5 with 500000.
     */
    public CharSequence[] latencyLabels, latencyValues;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.srt_editor, container, false);
        srtUrlEditor = v.findViewById(R.id.srt_url);
        hostPortEditor = v.findViewById(R.id.host_port);
        modeGroup = v.findViewById(R.id.srt_mode);
        latencyButton = v.findViewById(R.id.srt_resync_latency);
        passphraseEditor = v.findViewById(R.id.srt_passphrase);
        streamIdField = v.findViewById(R.id.srt_stream_id);
        keylenButton = v.findViewById(R.id.srt_keylen);
        passphraseLayout = v.findViewById(R.id.passphrase_layout);
        Switch enableSwitch = v.findViewById(R.id.switch_enable);

        // Captured before any loadUrl call can turn the text red.
        textColor = srtUrlEditor.getTextColors().getDefaultColor();
        enableSwitch.setChecked(Prefs.getBoolean(Prefs.BoolKey.SrtPushEnabled));
        enableSwitch.setOnCheckedChangeListener(new SrtPushToggleListener());

        // The saved URL is set before any watcher is attached, so this setText triggers none.
        // loadUrl then fills fields whose listeners are only added below.
        String url = Prefs.getString(Prefs.PrefKey.SrtPushUrl);
        srtUrlEditor.setText(url);
        loadUrl(url);

        srtUrlEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saved on every change, including the writes applyEdit makes, so field edits also
                // reach preferences.
                Prefs.putString(Prefs.PrefKey.SrtPushUrl, s.toString());
                if (updatingFromUi)
                    return;
                loadUrl(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        hostPortEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updatingFromUi)
                    return;
                // Each keystroke replaces the whole authority with the field text.
                applyEdit(new AuthorityEditor(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (updatingFromUi)
                    return;
                // Stays null when the check is cleared (id -1), so clearing leaves the mode in the
                // URL untouched.
                String mode = null;
                if (checkedId == R.id.srt_caller)
                    mode = "caller";
                else if (checkedId == R.id.srt_listener)
                    mode = "listener";
                else if (checkedId == R.id.srt_rendezvous)
                    mode = "rendezvous";
                if (mode != null)
                    applyEdit(new QueryParamUriEditor("mode", mode));
            }
        });

        passphraseEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updatingFromUi)
                    return;
                // Empty text removes the parameter, and only 10 to 64 characters are written. For
                // example, typing abc removes any passphrase from the URL until the tenth
                // character, while the hint shows the minimum-length text.
                if (s.length() == ZERO_VALUE) {
                    applyEdit(new QueryParamUriEditor("passphrase", null));
                    passphraseLayout.setHint(getString(R.string.passphrase));
                } else if (s.length() >= 10 && s.length() <= 64) {
                    applyEdit(new QueryParamUriEditor("passphrase", s.toString()));
                    passphraseLayout.setHint(getString(R.string.passphrase_min10));
                } else {
                    applyEdit(new QueryParamUriEditor("passphrase", null));
                    passphraseLayout.setHint(getString(R.string.passphrase_min10));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        streamIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (updatingFromUi)
                    return;
                // An empty stream id removes the parameter, since QueryParamUriEditor treats empty
                // as absent.
                applyEdit(new QueryParamUriEditor("streamid", s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        keylenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] keylenOptions = {"16", "24", "32"};
                new AlertDialog.Builder(getContext()).setItems(keylenOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes keylenOptions; the URL and the button label are updated
                        // together.
                        applyEdit(new QueryParamUriEditor("pbkeylen", keylenOptions[which].toString()));
                        keylenButton.setText(getString(R.string.srt_keylen).replace("$LEN", keylenOptions[which].toString()));
                    }
                }).show();
            }
        });

        latencyLabels = new CharSequence[]{getString(R.string.seconds).replace("$VAL", "0.2"),
                getString(R.string.seconds).replace("$VAL", "0.5"),
                getString(R.string.seconds).replace("$VAL", "1"),
                getString(R.string.seconds).replace("$VAL", "2"),
                getString(R.string.seconds).replace("$VAL", "5")};
        latencyValues = new CharSequence[]{"200000", "500000", "1000000", "2000000", "5000000"};
        latencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setItems(latencyLabels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, choosing the second item writes latency=500000 and shows
                        // the 0.5 label.
                        applyEdit(new QueryParamUriEditor("latency", latencyValues[which].toString()));
                        latencyButton.setText(latencyLabels[which].toString());
                    }
                }).show();
            }
        });

        return v;
    }

    /**
     * A change that applyEdit applies to a builder already parsed from the URL text, with the srt
     * scheme forced.
     */
    public interface UriEditor {
        void edit(Uri.Builder builder);
    }
}
