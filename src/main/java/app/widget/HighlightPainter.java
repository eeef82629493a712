/*
 * Shared paints plus a helper that fills the current clip bounds with one overlay chosen from the
 * drag state.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.drag.DragState;

public final class HighlightPainter {
    public static Paint hoverOverlay = new Paint();
    static {
        hoverOverlay.setColor(0x4faa4444);
    }

    public static Paint flipOverlay = new Paint();
    static {
        flipOverlay.setColor(0x4faaaaaa);
    }

    public static Paint dropOverlay = new Paint();
    static {
        dropOverlay.setColor(0x4faaaa44);
    }

    /**
     * Hovering takes precedence over dropping, and dropping over flipping. If none is set, nothing
     * is drawn.
     */
    public static void drawHighlight(DragState draggable, Canvas canvas) {
        if (draggable.hovering)
            canvas.drawRect(canvas.getClipBounds(), hoverOverlay);
        else if (draggable.dropping)
            canvas.drawRect(canvas.getClipBounds(), dropOverlay);
        else if (draggable.flipping)
            canvas.drawRect(canvas.getClipBounds(), flipOverlay);
    }
}
