/*
 * Builds the Dropbox settings screen, which holds a sign-up link, an authorize entry and a
 * directory field. The directory path is restored from the launching intent or defaults to empty.
 * The directory field is validated before it is accepted. Its summary comes from the path holder,
 * and its enabled state comes from whether saved Dropbox credentials exist. Authorization goes
 * through AuthClickListener, which checks which apps answer the Dropbox redirect scheme before
 * starting the SDK's AuthActivity. Enabled state is checked again on resume and on request code 0,
 * so it follows a finished link.
 */
package app.dropbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import androidx.navigation.s_2;

import app.dialog.DismissOnClickListener;
import app.holder.ValueHolder;
import app.prefs2.ConfigPreferenceFragment;
import options.Choice;
import options.ChoiceDialog;
import options.NativeArrays;
import options.TextUtil;
import app.util.Checks;

import com.dropbox.core.android.AuthActivity;
import com.garbelio.ipwebcamftp.services.DropboxService;
import com.garbelio.webcam.pro.R;

import java.util.Iterator;
import java.util.List;

public class DropboxFragment extends ConfigPreferenceFragment  {
   public static Choice<String> accountKey = s_2.e().copy();
   public static Choice<String> pathKey = s_2.e().copy();
   public static final Choice<String> typeKey = s_2.e();
   public static ChoiceDialog preferenceStore;
   public static Choice[] preferenceKeys;
   public PreferenceScreen screen;
   public String tag = "DropboxFragment";
   public ChoiceDialog prefs;
   public ValueHolder<String> pathHolder;

   static {
      // Built once when the class loads; preferenceKeys is derived from it, and every new
      // fragment's prefs uses that same key set.
      preferenceStore = ChoiceDialog.create(null, new Object[]{"account", accountKey, null, "path", pathKey, null, "tt", typeKey, "dbox"}, NativeArrays.defaultKeys);
      preferenceKeys = NativeArrays.keysOf(preferenceStore);
   }

   public DropboxFragment() {
      // Starts empty; createRootScreen fills it from the intent or with the default path.
      this.prefs = ChoiceDialog.create(null, new Object[0], preferenceKeys);
      this.pathHolder = new ValueHolder<>();
   }

   @Override
   public final PreferenceScreen createRootScreen(final Context context) {
      // When nothing can be restored, the path defaults to the empty string, which updateSummary
      // shows as the root directory label.
      if (!ConfigPreferenceFragment.restoreFromIntent(this.getActivity(), this.prefs, preferenceStore)) {
         this.prefs.put(0, pathKey, "");
      }

      // The holder is the value the directory editor works on, and updateSummary reads the same
      // holder.
      this.pathHolder.value = this.prefs.get(0, pathKey);
      final PreferenceScreen root = preferenceManager.createPreferenceScreen(context);
      PreferenceCategory category = new PreferenceCategory(context);
      category.setTitle(R.string.dropbox);
      root.addPreference(category);
      category.addPreference(createActivityScreen(R.string.db_sign_up, -1, new Intent("android.intent.action.VIEW", Uri.parse("https://signup.example/dropbox")), 0));
      category.addPreference(createScreen(R.string.authorize_dropbox, -1, new DropboxFragment.AuthClickListener(context)));
      // Must be assigned before updateSummary and updateEnabledState below, since both dereference
      // this.screen.
      this.screen = this.createValidatedScreen(context, R.string.dropbox_directory, R.string.dropbox_directory_desc, 1, this.pathHolder, new InputValidator() {
         @Override
         public final boolean validate(String path) {
            // An invalid path returns false without touching the summary; a valid one refreshes
            // the summary before being accepted.
            if (!TextUtil.isValidPath(path)) {
               return false;
            } else {
               DropboxFragment.this.updateSummary();
               return true;
            }
         }

         // The warning's OK button goes through DialogOkListener, which reopens the directory
         // editor so the user can enter another name.
         @Override
         public final void onRejected() {
            (new AlertDialog.Builder(context)).setMessage(R.string.invalid_characters_in_filename).setPositiveButton(R.string.ok, new DialogOkListener(DropboxFragment.this)).show();
         }
      });
      category.addPreference(this.screen);
      this.updateSummary();
      this.updateEnabledState();
      return root;
   }

   // The directory setting and the OK button need a linked Dropbox account.
   public final void updateEnabledState() {
      boolean enabled;
      // The account counts as linked whenever loadCredentials returns anything non-null.
      if (DropboxService.loadCredentials(this.context, false) != null) {
         enabled = true;
      } else {
         enabled = false;
      }

      this.screen.setEnabled(enabled);
      // Assumes the hosting activity's layout contains button_ok, because the result of
      // findViewById is used without a null check.
      this.getActivity().findViewById(R.id.button_ok).setEnabled(enabled);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only request code 0 refreshes the enabled state; every other code is passed to the
      // superclass.
      if (requestCode == 0) {
         this.updateEnabledState();
      } else {
         super.onActivityResult(requestCode, resultCode, data);
      }

   }

   @Override
   public final void onResume() {
      // AuthActivity is started with startActivity rather than for a result, so returning from it
      // lands here, and this is where a newly linked account enables the controls.
      super.onResume();
      this.updateEnabledState();
   }

   public final void updateSummary() {
      // Comparing from the literal keeps a null value from throwing; a null value falls to the
      // else branch.
      if ("".equals(this.pathHolder.value)) {
         this.screen.setSummary(R.string.root_directory);
      } else {
         this.screen.setSummary(this.pathHolder.value);
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   /**
    * Keeps the context used both to query the package manager and to launch the authorization
    * activity.
    */
   public static final class AuthClickListener implements Preference.OnPreferenceClickListener {
      public final Context context;

      @Override
      public final boolean onPreferenceClick(Preference preference) {
         Context context = this.context;
         Checks.checkParameterNotNull(context, "context");
         AuthActivity.Companion companion = AuthActivity.Companion;
         Intent intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse("db-your_app_key://1/connect"));
         // Finds every activity that answers the app's Dropbox redirect URI, which is how
         // authorization returns to the app.
         List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, 0);
         boolean canAuthenticate = true;
         // With no handler the redirect could never come back, so the click fails with an
         // exception instead of starting the flow.
         if (handlers.size() == 0) {
            String message = android.support.v4.media.c_2.b("URI scheme in your app's manifest is not set up correctly. You should have a ").append(AuthActivity.class.getName()).append(" with the scheme: ").append("db-your_app_key").toString();
            throw new IllegalStateException(message.toString());
         }

         // Handlers outside the free and pro app packages count as foreign.
         boolean foreignHandler = false;
         // For example, handlers from the pro package and from one other package set
         // foreignHandler, and because there are two handlers the alert below is shown. If every
         // handler is a free or pro package, the flag stays false and linking proceeds whatever
         // the count.
         Iterator<ResolveInfo> iterator = handlers.iterator();
         while (iterator.hasNext()) {
            ResolveInfo info = iterator.next();
            ActivityInfo activityInfo = info.activityInfo;
            if (!Checks.areEqual(activityInfo != null ? activityInfo.packageName : null, "com.garbelio.webcam")) {
               ActivityInfo proActivityInfo = info.activityInfo;
               if (Checks.areEqual(proActivityInfo != null ? proActivityInfo.packageName : null, "com.garbelio.webcam.pro")) {
                  continue;
               }

               ActivityInfo otherActivityInfo = info.activityInfo;
               String packageName = null;
               if (otherActivityInfo != null) {
                  packageName = otherActivityInfo.packageName;
               }

               Log.d("DBX", String.valueOf(packageName));
               foreignHandler = true;
            }
         }

         if (foreignHandler) {
            // More than one handler with a foreign one among them blocks linking, shows a warning
            // and leaves canAuthenticate false.
            if (handlers.size() > 1) {
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
               builder.setTitle("Security alert");
               builder.setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.");
               builder.setPositiveButton("OK", DismissOnClickListener.INSTANCE);
               builder.show();
               canAuthenticate = false;
            } else {
               // A single foreign handler is accepted only when it belongs to this app's own
               // package; otherwise the click throws.
               ResolveInfo info = handlers.get(0);
               if (!((info != null ? info.activityInfo : null) != null && Checks.areEqual(context.getPackageName(), info.activityInfo.packageName))) {
                  String message = android.support.v4.media.c_2.b("There must be a ").append(AuthActivity.class.getName()).append(" within your app's package registered for your URI scheme (").append("db-your_app_key").append("). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same accesstoken pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it.").toString();
                  throw new IllegalStateException(message.toString());
               }
            }
         }

         if (canAuthenticate) {
            AuthActivity.Companion authCompanion = AuthActivity.Companion;
            authCompanion.setAuthParams("your_app_key", null, null);
            Intent authIntent = new Intent(context, AuthActivity.class);
            if (!(context instanceof Activity)) {
               // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
               // activity from a context that is not an Activity.
               authIntent.addFlags(268435456);
            }

            context.startActivity(authIntent);
         }

         // Returning false leaves the click unconsumed in every path that does not throw.
         return false;
      }

      public AuthClickListener(Context context) {
         this.context = context;
      }
   }
}
