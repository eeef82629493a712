/*
 * Edits one RTMP push URL two ways: as a single text field, and as separate protocol, host:port,
 * username, password and path fields. loadUrl splits the URL text into the part fields. updateUrl
 * rebuilds the URL from its current text plus one change supplied by a UriEditor, and writes it
 * back. The shared updatingUrl flag stops each direction from triggering the other, and the URL
 * text and the enable switch are saved to Prefs as they change.
 */
package com.garbelio.webcam.configpages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.Prefs;

import java.net.URLEncoder;

public class RtmpConfiguration extends Fragment {
	
	public EditText urlField;
	public EditText hostPortField;
	public EditText usernameField;
	public EditText passwordField;
	public EditText pathField;
	public Button protocolButton;

	// Set while the fields are being filled, so their listeners don't write back
	public boolean updatingUrl;
	
	/**
	 * Offered in the protocol dialog; the first entry is the fallback when a loaded URL's scheme
	 * matches none.
	 */
	public CharSequence[] protocols = {
		"rtmp",
		"rtmps",
		"rtmpe",
		"rtmpt",
		"rtmpte",
		"rtmpts",
	};
	/**
	 * Colour of the URL field when the view is built, restored by loadUrl after a parse failure
	 * has turned the text red.
	 */
	public int defaultTextColor;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View frag = inflater.inflate(R.layout.rtmp_editor, container, false);
		urlField = (EditText) frag.findViewById(R.id.rtmp_url);
		hostPortField = (EditText) frag.findViewById(R.id.host_port);
		protocolButton = (Button) frag.findViewById(R.id.rtmp_protocol);
		usernameField = (EditText) frag.findViewById(R.id.username_edit);
		passwordField = (EditText) frag.findViewById(R.id.password_edit);
		pathField = (EditText) frag.findViewById(R.id.rtmp_path);
		Switch enableSwitch = (Switch) frag.findViewById(R.id.switch_enable);
		
		defaultTextColor = urlField.getTextColors().getDefaultColor();
		enableSwitch.setChecked(Prefs.getBoolean(Prefs.BoolKey.RtmpPushEnabled));
		enableSwitch.setOnCheckedChangeListener(new RtmpEnabledListener());
		
		String prefUrl = Prefs.getString(Prefs.PrefKey.RtmpPushUrl);
		// The text is set before its watcher is added, so this first fill is not saved again;
		// loadUrl then fills the part fields before their watchers exist.
		urlField.setText(prefUrl);
		loadUrl(prefUrl);
		urlField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The preference is saved even while updatingUrl is set, so URLs rebuilt by
				// updateUrl are stored too; only the split back into fields is skipped.
				Prefs.putString(Prefs.PrefKey.RtmpPushUrl, s.toString());
				if(updatingUrl)
					return;
				loadUrl(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		protocolButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(getContext())
					.setItems(protocols, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, final int which) {
							// updateUrl first applies the button's current scheme, so this editor
							// overrides it with the picked one; the button text changes
							// afterwards.
							updateUrl(new SrtConfiguration.UriEditor() {
								@Override
								public void edit(Uri.Builder ub) {
									ub.scheme(protocols[which].toString());
								}
							});
							protocolButton.setText(protocols[which]);
						}
					})
					.show();
			}
		});
		
		usernameField.addTextChangedListener(credentialsWatcher);
		passwordField.addTextChangedListener(credentialsWatcher);
		
		pathField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(updatingUrl)
					return;
				updateUrl(new PathSetter(s));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Host and port share the credentials watcher because both they and the user info live in
		// the authority, which the watcher rebuilds as a whole.
		hostPortField.addTextChangedListener(credentialsWatcher);
		
		return frag;
	}
	
	public CredentialsWatcher credentialsWatcher = new CredentialsWatcher();
	public final class CredentialsWatcher implements TextWatcher {

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
			if(updatingUrl)
				return;
			
			updateUrl(new SrtConfiguration.UriEditor() {
				@Override
				public final void edit(Uri.Builder ub) {
					// Example: username "a b", password "p:q" and host "h:1935" give the authority
					// "a+b:p%3Aq@h:1935"; an empty username drops the user info and ignores the
					// password.
					String userInfo = "";
					String u1 = usernameField.getText().toString();
					if(!u1.equals(""))
						userInfo = URLEncoder.encode(usernameField.getText().toString()) + ":"
							+ URLEncoder.encode(passwordField.getText().toString()) + "@";
					ub.encodedAuthority(userInfo + hostPortField.getText().toString());
				}
			});
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void afterTextChanged(Editable s) {
		}
		
	}

	/**
	 * Works from the URL text, not from the part fields: the text is re-parsed, the protocol
	 * button sets the scheme, the old authority is kept, and uriEditor then changes one part.
	 */
	public final void updateUrl(SrtConfiguration.UriEditor uriEditor) {
		String string = urlField.getText().toString();
		if(!string.contains("://"))
			string = "rtmp://" + string;
		Uri uri = Uri.parse(string);
		if(uri == null)
			return;
		Uri.Builder ub = uri.buildUpon();
		ub.scheme(protocolButton.getText().toString());
		ub.encodedAuthority(uri.getEncodedAuthority());
		try {
			uriEditor.edit(ub);
			// The flag is raised only around setText, so the URL watcher saves the new text but
			// does not load it back into the fields being edited.
			updatingUrl = true;
			urlField.setText(ub.build().toString());
		}
		catch(UnsupportedOperationException ex) {
			// If the editor fails, the URL text stays as it was, and finally still clears the
			// flag.
			ex.printStackTrace();
		}
		finally {
			updatingUrl = false;
		}
	}

	public final void loadUrl(String string) {
		Uri uri = Uri.parse(string);
		if(uri == null)
			return;
		urlField.setTextColor(defaultTextColor);
		try {
			// Raised for the whole fill, so no part watcher calls updateUrl while the fields are
			// written one by one.
			updatingUrl = true;
			String userInfo = uri.getUserInfo();
			// user info is split into username and password at the first ':'
			if(userInfo != null && userInfo.contains(":")) {
				String[] split = userInfo.split(":", 2);
				if(split.length == 2) {
					usernameField.setText(split[0]);
					passwordField.setText(split[1]);
				}
			}
			else {
				usernameField.setText(userInfo);
				passwordField.setText("");
			}
			String host = uri.getHost();
			// A port of -1 means none was given; otherwise host "h" with port 1935 gives "h:1935".
			if(uri.getPort() != -1)
				host += ":" + uri.getPort();
			hostPortField.setText(host);
			pathField.setText(uri.getPath());
			
			boolean matched = false;
			for(CharSequence proto : protocols) {
				if(proto.equals(uri.getScheme())) {
					protocolButton.setText(proto);
					matched = true;
				}
			}
			if(!matched)
				protocolButton.setText(protocols[0]);
		}
		catch(RuntimeException ex) {
			// Any failure while splitting the URL marks it red; the fields already written keep
			// their new values.
			urlField.setTextColor(0xffff0000);
		}
		finally {
			updatingUrl = false;
		}
	}

}
