package app.prefs.handlers;

import android.content.DialogInterface;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.FrameKind;

import ui.widget.CharGrid;

/**
 * Stores where the user placed the overlay text (width holds X, height holds Y).
 */
public final class TextPositionOkListener implements DialogInterface.OnClickListener {
    public final CharGrid grid;

    public TextPositionOkListener(CharGrid grid) {
        this.grid = grid;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Prefs.setSize(FrameKind.TextOffset, grid.cursorX, grid.cursorY);
    }
}
