/*
 * A plain view that offers a DragState whose primary and secondary sizes both equal a 50 dp unit
 * times the drag scale. It paints the shared drag highlight over itself on each draw.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import app.drag.DragState;
import app.drag.Draggable;

public class BaseDraggableView extends View implements Draggable {
    public DisplayMetrics metrics;
    {
        metrics = getResources().getDisplayMetrics();
    }
    
    /**
     * The initializer below overwrites this value. Instance initializers run in source order, so
     * metrics is already set when it runs; 50 dp at density 2 gives 100 px.
     */
    public float unitSize=30; 
    {
        unitSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
    }
    
    public BaseDraggableView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        HighlightPainter.drawHighlight(draggable, canvas);
    }

    public DragState draggable = new DragState() {
        @Override
        public final float getSecondarySize() {
            return unitSize * scale;
        }

        @Override
        public final float getPrimarySize() {
            return unitSize * scale;
        }

        @Override
        public final void invalidateDrag() {
            postInvalidate();
        }
    };

    @Override
    public DragState getDraggable() {
        return draggable;
    }

}
