package app.drag;

import app.dict.DictOwner;

/** A control written into a layout descriptor as getLoadableName()(its Dictionary). */
public interface Loadable extends DictOwner {
    String getLoadableName();
}
