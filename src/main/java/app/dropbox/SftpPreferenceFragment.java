/*
 * Builds the settings screen for an SFTP upload target and sets up key-based login to that server.
 * The screen edits host, port, user and upload directory, all stored in row 0 of the shared
 * settings dialog; settingRef and getSetting read and write that object, and the config source
 * swaps it out for saved profiles. The Authenticate entry prepares an unconnected JSch session
 * that may ask about unknown host keys, then hands it to SftpTestTask. On a background thread the
 * task creates a stored RSA key pair if none exists, connects, appends the public key to the
 * remote .ssh/authorized_keys unless it is already there, and then logs in again with only that
 * key and strict host checking. The task posts its authorize prompt through the handler, so
 * createRootScreen must have run first.
 */
package app.dropbox;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.s_2;

import options.Choice;
import options.ChoiceDialog;
import options.TableChoice;
import options.NativeArrays;
import options.ContextAsyncTask;
import app.prefs2.ConfigPreferenceFragment;
import app.prefs2.SecretPrefs;
import app.prefs2.SftpUserInfo;
import app.settings.SettingRef;
import app.util.AppHolder;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.garbelio.webcam.App;
import com.garbelio.webcam.pro.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

public class SftpPreferenceFragment extends ConfigPreferenceFragment {

    public static final Choice<Integer> PORT = s_2.c();
    public static final Choice<String> HOST = s_2.e();
    public static final Choice<String> USER = s_2.e();
    public static final Choice<String> WORKDIR = s_2.e();
    public static final Choice<String> TRANSPORT = s_2.e();
    /**
     * Entries come in triples of name, key and default, so a new connection starts on port 22,
     * with empty host, user and directory, and transport "sftp".
     */
    public static final ChoiceDialog DEFAULTS = ChoiceDialog.create(null, new Object[] { "port", PORT, 22, "host", HOST, "", "user", USER, "", "workdir", WORKDIR, "", "tt", TRANSPORT, "sftp" }, NativeArrays.DEFAULT_CHOICES);
    /**
     * A saved profile is a name plus a table whose rows have the shape of DEFAULTS.
     */
    public static final ChoiceDialog PROFILE = ChoiceDialog.create(null, new Object[] { "name", s_2.e(), "", "data", new TableChoice(DEFAULTS), null }, NativeArrays.DEFAULT_CHOICES);

    /** The file that holds the host keys accepted at Authenticate; every SFTP connection checks it. */
    public static String knownHosts(Context context) {
        return new File(context.getFilesDir(), "known_hosts").getAbsolutePath();
    }

    /**
     * Starts with no rows; createRootScreen fills it from the launching intent, and setConfig
     * replaces it with a loaded profile.
     */
    public ChoiceDialog settings = ChoiceDialog.create(null, new Object[] { }, NativeArrays.choicesOf(DEFAULTS));

    /**
     * Made on the thread that runs createRootScreen; the background task posts its authorize
     * prompt through it.
     */
    public Handler handler;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public final PreferenceScreen createRootScreen(Context context) {
        // Restores only while empty, so a profile set by setConfig survives the rebuild of the
        // screen that follows it.
        if (settings.size() == 0) {
            restoreFromIntent(getActivity(), settings, DEFAULTS);
        }

        handler = new Handler();

        PreferenceScreen screen = preferenceManager.createPreferenceScreen(context);

        PreferenceCategory dc = new PreferenceCategory(context);
        dc.setTitle(R.string.sftp_upload);
        screen.addPreference(dc);

        dc.addPreference(createPasswordScreen(context, R.string.sftp_host,
                R.string.enter_sftp_hostname, 1, settingRef(HOST)));
        dc.addPreference(createTextPreference(R.string.sftp_port, R.string.sftp_port_desc,
                settingRef(PORT), new PreferenceBinder<EditTextPreference, Integer>() {
            @Override
            public final void bind(EditTextPreference p, Integer integer, String s, boolean hasChanged) {
                // Writes the value to row 0 only when hasChanged is false; the summary always
                // shows the current number.
                if (!hasChanged) {
                    settings.set(0, PORT, integer);
                }
                p.setSummary(integer.toString());
            }
        }));

        dc.addPreference(createPasswordScreen(context, R.string.sftp_username, R.string.enter_ftp_username, 1, settingRef(USER)));
        dc.addPreference(createFieldScreen(context, R.string.sftp_upload_dir,
                R.string.enter_sftp_dir, 1,
                settingRef(WORKDIR), null, new HomeDirSummary(context)));

        dc.addPreference(createScreen(R.string.authenticate, R.string.authenticate_desc, new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                // Each click builds a new JSch with its own known-hosts list and session; nothing
                // is reused between clicks.
                JSch jSch = new JSch();
                try {
                    SftpUserInfo userInfo = new SftpUserInfo(context, new Handler());


                    // testConnection reads the same file with strict checking, so a host key that
                    // is not written here makes that later check fail.
                    jSch.setKnownHosts(knownHosts(context));
                    Session session = jSch.getSession(getSetting(USER), getSetting(HOST), getSetting(PORT));
                    Properties config = new Properties();
                    // "ask" passes an unknown host key to the user info object to decide on, where
                    // testConnection uses "yes" and rejects it.
                    config.put("StrictHostKeyChecking", "ask");
                    session.setConfig(config);

                    session.setConfig("PreferredAuthentications", "publickey,password");

                    session.setUserInfo(userInfo);




                    // The session is still unconnected here; the task connects it off the UI
                    // thread.
                    new SftpTestTask(context).execute(session);
                } catch (JSchException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the click to the preference's default handling.
                return false;
            }
        }));

        dc.addPreference(createScreen(R.string.destroy_id, -1, new DestroyIdClickListener(context)));



        addConfigPreferences(dc, new ConfigSource() {
            @Override
            public final String getName() {
                // For user "u", host "h", directory "/up" and port 22 this gives "u@h:/up -p 22".
                return getSetting(USER) + '@' + getSetting(HOST) + ':' + getSetting(WORKDIR) + " -p " + getSetting(PORT);
            }

            @Override
            public final void setConfig(ChoiceDialog newConfig) {
                // Preferences built earlier keep SettingRef objects tied to the old dialog, so the
                // whole screen is rebuilt against the new one.
                settings = newConfig;
                setPreferenceScreen(createRootScreen(getActivity()));
            }

            @Override
            public final ChoiceDialog getConfig() {
                return PROFILE;
            }

            @Override
            public final ChoiceDialog getWorkingConfig() {
                return settings;
            }

            @Override
            public final SecretPrefs.Store<String> getStore() {
                return SecretPrefs.STRING_STORE;
            }
        });


        return screen;
    }

    public final class SftpTestTask extends ContextAsyncTask<Session, String, Boolean> {

        public Context context;

        public SftpTestTask(Context context) {
            super(context, R.string.generating_identity);
            this.context = context;
        }

        @Override
        public final Boolean doInBackground(Session... session) {

            // A key pair is made only when the stored public key decodes to zero bytes, so later
            // runs reuse the same identity.
            if (Base64.decode(SecretPrefs.PUBLIC_KEY.get(), Base64.NO_WRAP).length == 0) {
                JSch c = new JSch();
                try {
                    KeyPair kp = KeyPair.genKeyPair(c, KeyPair.RSA, 2048);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    kp.writePrivateKey(out);
                    {
                        byte[] encode = Base64.encode(out.toByteArray(), Base64.NO_WRAP);
                        SecretPrefs.PRIVATE_KEY.set(new String(encode));
                    }

                    ByteArrayOutputStream pub = new ByteArrayOutputStream();
                    // Written with an empty comment; a comment is added to the line when it is
                    // sent to the server.
                    kp.writePublicKey(pub, "");
                    {
                        byte[] encode = Base64.encode(pub.toByteArray(), Base64.NO_WRAP);
                        SecretPrefs.PUBLIC_KEY.set(new String(encode));

                    }
                } catch (JSchException e) {
                    // If generation fails nothing is stored, and the run goes on with whatever key
                    // is already saved.
                    e.printStackTrace();
                }
            }

            publishProgress(SftpPreferenceFragment.this.getString(R.string.connecting_to_server));
            // Line breaks are stripped so the key can be matched as a substring of one
            // authorized_keys line.
            String pub = new String(Base64.decode(SecretPrefs.PUBLIC_KEY.get(), Base64.NO_WRAP)).replace("\r\n", "").replace("\n", "");



            Session s = session[0];
            try {
                s.connect();

                boolean addId = true;

                publishProgress(SftpPreferenceFragment.this.getString(R.string.copying_ids));

                ByteArrayOutputStream outKnownHosts = new ByteArrayOutputStream();
                // A successful read means the file exists; the scan clears addId at the first line
                // that holds this key.
                if (fetchAuthorizedKeys(s, outKnownHosts)) {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(outKnownHosts.toByteArray());
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

                    BufferedReader lnrKh = new BufferedReader(inputStreamReader);
                    for (String line; (line = lnrKh.readLine()) != null; ) {
                        if (line.contains(pub)) {
                            addId = false;

                            break;
                        }
                    }
                } else {
                    AppHolder result = new AppHolder();
                    // The background thread blocks on the latch until the prompt on the UI thread
                    // is answered.
                    handler.post(new AuthorizePromptRunnable(this, result));
                    ((CountDownLatch) result.latch).await();
                    // A "no" only saves the key locally; addId stays true in both branches, so the
                    // append below is tried either way.
                    if (!(Boolean) result.answer) {
                        saveLocalPubkey(pub);
                    } else {
                        // A null result means mkdir exited non-zero, so there is no .ssh directory
                        // to append to.
                        ArrayList remoteResult = runRemoteCommand(s);
                        if (remoteResult == null) {
                            publishError(SftpPreferenceFragment.this.getString(R.string.cannot_create_ssh_directory));
                            return false;
                        }
                    }
                }

                if (addId) {
                    String newId = pub + " ipwftp@android.device\n";


                    // uploadKey appends, so keys already in authorized_keys are kept.
                    if (!uploadKey(s, new ByteArrayInputStream(newId.getBytes()))) {
                        publishError(SftpPreferenceFragment.this.getString(R.string.unable_to_store_file));
                        return false;
                    }

                }

                publishProgress(SftpPreferenceFragment.this.getString(R.string.checking_connection));

                // testConnection publishes its own error when the working directory is bad; a
                // failed login throws and is caught below.
                if (!testConnection()) {
                    return false;
                }

                publishProgress(SftpPreferenceFragment.this.getString(R.string.test_connection_successful));
                return true;


            } catch (JSchException e) {
                publishError(context.getString(R.string.cannot_connect_to_sftp) + e.toString());
                e.printStackTrace();
                // Each caught failure writes the public key to local storage; interruption does so
                // without publishing an error.
                saveLocalPubkey(pub);
            } catch (IOException e) {
                publishError(context.getString(R.string.cannot_connect_to_sftp) + e.toString());
                e.printStackTrace();
                saveLocalPubkey(pub);
            } catch (InterruptedException e) {
                e.printStackTrace();
                saveLocalPubkey(pub);
            } finally {
                // Runs on every path, including the return of true above.
                s.disconnect();
            }
            return false;
        }

        /**
         * The path is relative to the remote login directory; a put failure returns false, while a
         * channel failure throws JSchException to the caller.
         */
        public final boolean uploadKey(Session s, InputStream some) throws JSchException {
            ChannelSftp sftp = (ChannelSftp) s.openChannel("sftp");
            sftp.connect(0);
            try {
                sftp.put(some, ".ssh/authorized_keys", ChannelSftp.APPEND);
            } catch (SftpException e) {
                e.printStackTrace();
                return false;
            } finally {
                sftp.disconnect();
            }
            return true;
        }

        /**
         * Uses a new JSch that holds only the stored key pair, so success shows the appended key
         * works on its own. No user info is set, so an unknown host key fails the strict check
         * instead of prompting. A non-empty working directory must accept cd, or the result is
         * false; connection errors throw.
         */
        public final boolean testConnection() throws JSchException {
            JSch jSch = new JSch();
            byte[] publicKey = Base64.decode(SecretPrefs.PUBLIC_KEY.get(), Base64.NO_WRAP);
            byte[] privateKey = Base64.decode(SecretPrefs.PRIVATE_KEY.get(), Base64.NO_WRAP);
            jSch.removeAllIdentity();
            // The identity is registered under the configured user name.
            jSch.addIdentity(getSetting(USER), privateKey, publicKey, null);
            jSch.setKnownHosts(knownHosts(context));
            Session s = jSch.getSession(getSetting(USER), getSetting(HOST), getSetting(PORT));

            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "yes");
            s.setConfig(config);
            s.setConfig("PreferredAuthentications", "publickey,password");
            s.connect();
            ChannelSftp sftp = (ChannelSftp) s.openChannel("sftp");
            sftp.connect(0);
            String workdir = (String) SftpPreferenceFragment.this.settings.get(0, WORKDIR);
            boolean authOK = true;
            if (!"".equals(workdir)) {
                try {
                    sftp.cd(workdir);
                } catch (SftpException e) {
                    publishError(context.getString(R.string.cannot_change_to_working_dir) + e.toString());
                    authOK = false;
                }
            }
            sftp.disconnect();
            s.disconnect();
            return authOK;

        }

        public final void publishError(String message) {
            // Sets closeDelayMs on the base task to 5000 and sends the message in both progress
            // slots.
            closeDelayMs = 5000;
            publishProgress(message, message);
        }

        /**
         * Overwrites sftp_pubkey.txt in the app's external "pubkey" folder with the key in
         * authorized_keys line form.
         */
        public final void saveLocalPubkey(String pub) {
            try {
                Context appContext = App.context;
                // App.get() stands in when the static App.context has not been set.
                if (appContext == null) {
                    appContext = App.get();
                }
                String path = appContext.getExternalFilesDir("pubkey").toString();
                FileWriter out = new FileWriter(path + "/sftp_pubkey.txt");
                out.write(pub + " ipwftp@android.device\n");
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Copies the remote .ssh/authorized_keys into out; any SftpException, such as a missing
         * file, gives false, and the caller treats that as having no .ssh setup.
         */
        public final boolean fetchAuthorizedKeys(Session s, OutputStream out) throws JSchException {
            ChannelSftp sftp = (ChannelSftp) s.openChannel("sftp");
            sftp.connect(0);
            try {
                sftp.get(".ssh/authorized_keys", out);
            } catch (SftpException e) {
                e.printStackTrace();
                return false;
            } finally {
                sftp.disconnect();
            }
            return true;
        }

        /**
         * Runs mkdir -p .ssh and collects its standard output lines; the reader is made before
         * connect and read until the stream ends.
         */
        public final ArrayList runRemoteCommand(Session s) throws JSchException, IOException {
            ChannelExec e = (ChannelExec) s.openChannel("exec");
            ArrayList results;
            try {
                InputStreamReader input = new InputStreamReader(e.getInputStream());
                final BufferedReader reader = new BufferedReader(input);

                e.setCommand("mkdir -p .ssh");
                e.connect(0);

                results = new ArrayList();
                String line;
                while ((line = reader.readLine()) != null) {
                    results.add(line);
                }
            } finally {
                e.disconnect();
            }
            // A closed channel with a non-zero exit status means the command failed
            return e.isClosed() && e.getExitStatus() != 0 ? null : results;
        }
    }

    /**
     * Ties a preference to row 0 of the dialog held right now; a later setConfig does not re-point
     * it.
     */
    public final <T> SecretPrefs.Ref<T> settingRef(Choice<T> key) {
        return new SettingRef<>(settings, key);
    }

    /**
     * The cast is unchecked and relies on each key being stored with its matching value type.
     */
    public final <T> T getSetting(Choice<T> key) {
        return (T) settings.get(0, key);
    }


}
