/*
 * A button that can be dragged, saved to and restored from a Dictionary, and drawn turned by a
 * quarter or half turn. Its DragState sizes it from a 50 dp unit, the drag scale and the two
 * digits of aspect. The Flippable flags drive onMeasure, onSizeChanged and onDraw, which swap
 * width and height and rotate the canvas when vertical. read restores the caption, drag state and
 * flip flags, and then asks the enclosing layout to reposition the view.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import app.dict.DictOwner;
import app.dict.DictSerializable;
import app.dict.Dictionary;
import app.drag.DragState;
import app.drag.Draggable;
import app.drag.EditableChild;
import options.ChoiceDialog;
import options.TextUtil;

import com.garbelio.uied.dragdrop.CenteredAbsoluteLayout;
import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CheatUtils;
import com.garbelio.webcam.utils.ConnectionInfoHandler;

public final class FlipButton extends Button implements Draggable,
        DictSerializable, DictOwner, EditableChild {

    public float unitSize=30;

    {
        unitSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());
    }

    public Flippable flippable = new Flippable();

    public FlipButton(Context context) {
        super(context);
    }

    @Override
    public final void write(Dictionary dict) {
        dict.putInt("aspect", aspect);
        draggable.write(dict);
        flippable.write(dict);
    }

    @Override
    public final void read(Dictionary dict) {
        aspect = dict.getInt("aspect", aspect);
        // A missing caption falls back to a string resource. The text passes through
        // TextUtil.process before it is shown.
        String s = dict.getString("caption",
                getContext().getString(R.string.no_caption));
        ChoiceDialog config = CheatUtils.configStore;
        s.equals("");
        setText(TextUtil.process(s, new ConnectionInfoHandler()));
        draggable.read(dict);
        flippable.read(dict);
        CenteredAbsoluteLayout.relayout(this);
    }

    @Override
    public Dictionary getDict() {
        return draggable.dict;
    }

    // tens digit is the height in units, ones digit the width
    public int aspect = 11;
    /**
     * getSecondarySize uses the tens digit and getPrimarySize the ones digit. For example, aspect
     * 21 with a 100 px unit at scale 1 gives 200 and 100. A zero digit gives size 0.
     */
    public DragState draggable = new DragState() {
        @Override
        public final float getSecondarySize() {
            return scale * unitSize * (aspect / 10);
        }

        @Override
        public final float getPrimarySize() {
            return scale * unitSize * (aspect % 10);
        }

        @Override
        public final void invalidateDrag() {
            postInvalidate();
        }
    };

    /**
     * Computes the offset for centre or bottom gravity. When vertical, the measured width serves
     * as the box height, because the text runs along the rotated axis. A box of 100 with text of
     * 40 gives 30 when centred and 60 at the bottom. Top gravity, or text that fills the box,
     * gives 0. onDraw calls this after checking that the layout exists.
     */
    public int getVerticalOffset() {
        final int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        float textHeight;
        Layout layout = getLayout();
        if (gravity != Gravity.TOP) {
            int paddings = getExtendedPaddingTop() + getExtendedPaddingBottom();
            int boxHeight = (flippable.vertical ? (getMeasuredWidth())
                    : getMeasuredHeight()) - paddings;
            textHeight = layout.getHeight();

            if (textHeight < boxHeight) {
                if (gravity == Gravity.BOTTOM)
                    return (boxHeight - (int) textHeight);
                else
                    return (boxHeight - (int) textHeight) >> 1;
            }
        }
        return 0;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        Layout layout = getLayout();
        // Before the first layout pass there is no text layout, so nothing is drawn, not even the
        // drag highlight.
        if (layout == null)
            return;
        canvas.save();
        // Vertical text reads bottom to top, or top to bottom when flipped is also set. The
        // translations move the rotated frame back inside the view. Flipped alone turns the text
        // 180 degrees about the centre.
        if (flippable.vertical) {
            if (flippable.flipped) {
                canvas.translate(getWidth(), 0);
                canvas.rotate(90);
            } else {
                canvas.translate(0, getHeight());
                canvas.rotate(-90);
            }
        } else if (flippable.flipped) {
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
        }
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop()
                + getVerticalOffset());
        layout.draw(canvas);
        HighlightPainter.drawHighlight(draggable, canvas);
        canvas.restore();
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // Constraints are swapped going in and the result is swapped coming out, so text measured
        // 200 by 40 occupies 40 by 200.
        if (flippable.vertical) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the swapped sizes when vertical, so TextView sees the unrotated text box.
        if (flippable.vertical)
            super.onSizeChanged(h, w, oldh, oldw);
        else
            super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public DragState getDraggable() {
        return draggable;
    }

    public Flippable getFlippable() {
        return flippable;
    }

    @Override
    public String getLoadableName() {
        return "button";
    }

}
