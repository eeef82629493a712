package app.drag;

/** Told when a drag on a DragDropLayout begins and ends. */
public interface DragDropListener {
    default void didBeginDragging() {
    }

    default void didEndDragging() {
    }
}
