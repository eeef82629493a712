/*
 * A button that acts as a drop target. Its DropCallback reports the layout params as its size and
 * toggles a highlight flag on drag events. When action 3 arrives, it hands the dragged view to the
 * registered DropHandler. When highlighted, onDraw paints the hover overlay before the button's
 * own content.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import app.drag.DropCallback;
import app.drag.DropHandler;
import app.drag.DropSource;

public final class DropButton extends Button implements DropSource {
    public boolean highlighted = false;

    public DropButton(Context context) {
        super(context);
        context.getResources().getDisplayMetrics();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The overlay is painted before super.onDraw, so the button's text is drawn on top of it.
        if (highlighted)
            canvas.drawRect(canvas.getClipBounds(), HighlightPainter.hoverOverlay);
        super.onDraw(canvas);
    }

    public DropCallback dropTarget = new DropCallback() {
        @Override
        public final float getSecondarySize() {
            // These are raw layout-param values, so they can be the negative MATCH_PARENT or
            // WRAP_CONTENT constants rather than pixels.
            return getLayoutParams().width;
        }

        @Override
        public final float getPrimarySize() {
            return getLayoutParams().height;
        }

        // 0 highlights the button, 2 clears it, 3 clears it and delivers the drop
        @Override
        public final void onDragEvent(int action, View d) {
            if (action == 0) {
                highlighted = true;
                invalidate();
            } else if (action == 2) {
                highlighted = false;
                invalidate();
            } else if (action == 3) {
                highlighted = false;
                invalidate();
                if (action == 3 && dropListener != null)
                    dropListener.onDrop(d);
            }
        }
    };
    /**
     * This is optional. When it is null, a drop still clears the highlight but nothing else
     * happens.
     */
    public DropHandler dropListener;

    @Override
    public DropCallback getDroppable() {
        return dropTarget;
    }

    public void setDropListener(DropHandler react) {
        dropListener = react;
    }

}
