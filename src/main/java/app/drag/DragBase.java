package app.drag;

/** Size of something placed on a drag-and-drop layout: width is the secondary size, height the primary. */
public abstract class DragBase {
    public abstract float getPrimarySize();

    public abstract float getSecondarySize();

    public float getWidth() {
        return getSecondarySize();
    }

    public float getHeight() {
        return getPrimarySize();
    }
}
