package app.drag;

/** A view that takes drops on a DragDropLayout. */
public interface DropSource {
    DropCallback getDroppable();
}
