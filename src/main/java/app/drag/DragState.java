package app.drag;

import android.graphics.PointF;

import app.dict.Dictionary;

/**
 * Drag state of one control: its touch and gesture flags, its scale (stored as "zoom") and the
 * Dictionary it was last read from. update() derives the highlight flags from the gesture flags.
 */
public abstract class DragState extends DragBase {
    public Dictionary dict = new Dictionary();
    public final PointF lastTouch = new PointF();
    public float scale = 1;
    public boolean touched, dragging, resizing;
    public boolean hovering, dropping, flipping;

    public abstract void invalidateDrag();

    public void setScale(float s) {
        scale = s;
    }

    public void setDragging(boolean d) {
        dragging = d;
        update();
    }

    public void update() {
        hovering = dragging;
        flipping = resizing;
        dropping = touched && !dragging && !resizing;
        invalidateDrag();
    }

    public void read(Dictionary d) {
        dict = d;
        setScale(Float.parseFloat(d.getString("zoom", Float.toString(scale))));
    }

    public void write(Dictionary d) {
        d.put("zoom", Float.toString(scale));
    }
}
