/*
 * On a preference click, opens a dialog where the user places the overlay text on a grid the size
 * of the video frame. It first sets up the camera settings, then reads the video size, rotation,
 * stored text offset and pixel size, and renders a sample date string. These values size the
 * CharGrid and its cursor. TextPositionOkListener reads the grid's state when OK is pressed, and
 * Cancel does nothing.
 */
package app.prefs.handlers;

import android.app.AlertDialog;
import android.content.Context;

import androidx.preference.Preference;

import com.garbelio.webcam.Interop;
import com.garbelio.webcam.configpages.NoOpClickListener;
import com.garbelio.webcam.configpages.OverlayConfiguration;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraFactory;
import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Prefs.FrameKind;
import com.garbelio.webcam.utils.Prefs.IntPref;
import com.garbelio.webcam.utils.Size2;
import ui.widget.CharGrid;

public final class OverlayPositionClick implements Preference.OnPreferenceClickListener {
    public final Context context;
    public final OverlayConfiguration configuration;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The field context is used for camera setup, while the local context declared below,
        // taken from the configuration, is used for the dialog and its view.
        CameraFactory.initCameraSettings(context);

        Context context = this.configuration.getPrefContext();
        CharGrid gridSelector = new CharGrid();
        Size2 videoSize = Prefs.getSize(FrameKind.Video);
        int rotation = Prefs.getInt(IntPref.Rotation);
        byte[] dateBytes = new byte[256];
        // A 256-byte buffer is filled with a sample date and read into s, which sets the cursor
        // width and the text drawn on the grid.
        Interop.sampleDate(dateBytes, dateBytes.length);
        String s = Interop.readStringToNull(dateBytes);

        // Swap dimensions when the video is rotated by 90 or 270 degrees
        if (rotation == 1 || rotation == 3)
            videoSize = new Size2(videoSize.height, videoSize.width);

        // The stored text offset becomes the starting cursor position, with width as x and height
        // as y.
        Size2 textOffset = Prefs.getSize(FrameKind.TextOffset);
        int pixelSize = Prefs.getInt(IntPref.MacroPixelSize);
        gridSelector.gridWidth = videoSize.width;
        gridSelector.gridHeight = videoSize.height;
        gridSelector.cursorX = textOffset.width;
        gridSelector.cursorY = textOffset.height;
        gridSelector.spacing = pixelSize;
        // Each character is 5 by 7 pixel units. With pixelSize 2, charWidth is 10 and rowHeight is
        // 14.
        gridSelector.charWidth = pixelSize * 5;
        gridSelector.rowHeight = pixelSize * 7;
        // Each character, plus one extra, takes charWidth plus one unit of spacing. With pixelSize
        // 2 and a 19-character s, this gives 20 * (2 + 10) = 240.
        gridSelector.cursorWidth = (s.length() + 1) * (pixelSize + gridSelector.charWidth);
        gridSelector.cursorHeight = gridSelector.rowHeight;
        gridSelector.text = s;

        CharGrid.GridView gridView = gridSelector.new GridView(context);

        new AlertDialog.Builder(context)
            .setTitle(R.string.text_position)
            .setView( gridView )
            .setPositiveButton(R.string.ok, new TextPositionOkListener(gridSelector) )
            .setNegativeButton(R.string.cancel, new NoOpClickListener() )
            .show();
        // Returning true marks the click as handled.
        return true;
    }

    public OverlayPositionClick(OverlayConfiguration configuration, Context context) {
        this.configuration = configuration;

        this.context = context;
    }
}
