/*
 * A VerticalSeekBar that can be dragged, saved and restored. Its DragState keeps one side at the
 * height the bar measured at construction and scales the other side by a 50 dp unit. Which side is
 * which swaps when the flippable is vertical. read restores orientation and drag state, then
 * relayouts and redraws.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;

import app.dict.DictOwner;
import app.dict.DictSerializable;
import app.dict.Dictionary;
import app.drag.DragState;
import app.drag.Draggable;
import app.drag.EditableChild;

import com.garbelio.uied.VerticalSeekBar;
import com.garbelio.uied.dragdrop.CenteredAbsoluteLayout;

public final class SeekBarWidget extends VerticalSeekBar implements Draggable,
        DictSerializable, DictOwner, EditableChild {

    public float unitSize=30;

    {
        unitSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());
    }

    public SeekBarWidget(Context context) {
        super(context);
        // measure(0, 0) uses unspecified specs, so the bar reports its natural height. The field
        // initializer setting 30 runs before this constructor body, so the measured value wins.
        measure(0, 0);
        baseHeight = getMeasuredHeight();
    }

    public float baseHeight = 30;

    public DragState draggable = new DragState() {
        @Override
        public final float getSecondarySize() {
            // With a 100 px unit at scale 2, a horizontal bar reports secondary 200 and primary
            // baseHeight. A vertical bar reverses this.
            if (getFlippable().vertical)
                return baseHeight;
            return unitSize * scale;
        }

        @Override
        public final float getPrimarySize() {
            if (!getFlippable().vertical)
                return baseHeight;
            return unitSize * scale;
        }

        @Override
        public final void invalidateDrag() {
            postInvalidate();
        }
    };

    @Override
    public final void write(Dictionary dict) {
        getFlippable().write(dict);
        draggable.write(dict);
    }

    @Override
    public final void read(Dictionary dict) {
        getFlippable().read(dict);
        draggable.read(dict);
        CenteredAbsoluteLayout.relayout(this);
        postInvalidate();
    }

    @Override
    public Dictionary getDict() {
        return draggable.dict;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The highlight is painted first, under the bar.
        HighlightPainter.drawHighlight(draggable, canvas);
        super.onDraw(canvas);
    }

    @Override
    public DragState getDraggable() {
        return draggable;
    }

    @Override
    public String getLoadableName() {
        return "seekbar";
    }

}
