/*
 * Holds two orientation flags, saves them to a Dictionary and restores them from it. A missing key
 * reads as false.
 */
package app.widget;

import app.dict.DictSerializable;
import app.dict.Dictionary;

public final class Flippable implements DictSerializable {
    public boolean flipped;
    public boolean vertical;

    @Override
    public final void write(Dictionary dict) {
        dict.putBoolean("flipped", flipped);
        dict.putBoolean("vertical", vertical);
    }

    @Override
    public final void read(Dictionary dict) {
        flipped = dict.getBoolean("flipped", false);
        vertical = dict.getBoolean("vertical", false);
    }
}
