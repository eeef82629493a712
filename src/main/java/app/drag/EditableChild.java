package app.drag;

import app.dict.DictSerializable;

/** A control of the custom interface that the editor places, saves and configures. */
public interface EditableChild extends Loadable, Draggable, DictSerializable {
}
