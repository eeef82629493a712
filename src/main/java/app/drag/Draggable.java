package app.drag;

/** A view that DragDropLayout lets the user move and resize. */
public interface Draggable {
    DragState getDraggable();
}
