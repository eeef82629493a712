package app.drag;

import android.view.View;

/** Drop target side: onDragEvent gets 0 entered, 1 still over, 2 left, 3 dropped. */
public abstract class DropCallback extends DragBase {
    public abstract void onDragEvent(int action, View dragged);

    /** The dragged control, which is always a view. */
    public final void onDragEvent(int action, Draggable dragged) {
        onDragEvent(action, (View) dragged);
    }
}
