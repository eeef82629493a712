package app.drag;

import android.view.View;

/** Told which view was dropped on a drop target. */
public interface DropHandler {
    void onDrop(View dropped);
}
