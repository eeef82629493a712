/*
 * Dialog button handler that, when pressed, fires the owning fragment's directory screen click
 * listener again, so the directory editor opens once more.
 */
package app.dropbox;

import android.content.DialogInterface;

public final class DialogOkListener implements DialogInterface.OnClickListener {
   public final DropboxFragment owner;

   // Reopens the directory editor after the invalid-name warning.
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      DropboxFragment fragment = this.owner;
      fragment.screen.getOnPreferenceClickListener().onPreferenceClick(fragment.screen);
   }

   public DialogOkListener(DropboxFragment owner) {
      this.owner = owner;
   }
}
