/*
 * A text view that can be dragged, scaled, saved and restored, and drawn turned by a quarter or
 * half turn. Its DragState reports the text's unconstrained measured size. It scales the text size
 * from the size captured at construction, never below it. The Flippable sets orientation:
 * onMeasure and onSizeChanged swap width and height when vertical, and onDraw draws the text
 * layout and highlight on a rotated canvas.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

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

public final class TextWidget extends TextView implements Draggable,
        DictSerializable, DictOwner, EditableChild {

    public Flippable flippable = new Flippable();

    public TextWidget(Context context) {
        super(context);
    }

    @Override
    public final void write(Dictionary dict) {
        draggable.write(dict);
        flippable.write(dict);
    }

    @Override
    public final void read(Dictionary dict) {
        // A missing caption falls back to a string resource, and the text passes through
        // TextUtil.process. Relayout runs last, once the drag state and flip flags are restored.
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

    /**
     * Captured during construction, after the TextView constructor has set the text size. setScale
     * uses it as the unscaled size.
     */
    public float baseTextSize = getTextSize();

    public DragState draggable = new DragState() {
        {
            // Starts at 1, so the text begins at its base size.
            scale = 1;
        }

        @Override
        public final float getSecondarySize() {
            // Measures with unspecified specs on each call, so the size follows the current text
            // and text size. onMeasure swaps the two sizes when vertical.
            measure(0, 0);
            return getMeasuredWidth();
        }

        @Override
        public final float getPrimarySize() {
            measure(0, 0);
            return getMeasuredHeight();
        }

        @Override
        public final void setScale(float s) {
            super.setScale(s);
            // The base class receives the raw value, then scale is clamped to at least 1, so the
            // text never shrinks. With a 20 px base, a scale of 0.5 keeps 20 px and a scale of 2
            // gives 40 px.
            scale = Math.max(s, 1);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale);
            invalidateDrag();
        }

        @Override
        public final void invalidateDrag() {
            postInvalidate();
        }
    };

    /**
     * A box of 100 with text of 40 gives 30 for centre gravity and 60 for bottom. Top gravity, or
     * text that fills the box, gives 0. When vertical, the measured width serves as the box
     * height.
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
        if (layout == null)
            return;
        canvas.save();
        // Vertical text reads bottom to top, or top to bottom when also flipped. The translations
        // move the rotated frame back inside the view.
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
        // The swapped sizes when vertical match the unrotated text box that TextView sees.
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
        return "text";
    }

}
