package com.garbelio.uied;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

import app.widget.Flippable;

/**
 * Seek bar that can run vertically (bottom to top, or top to bottom when flipped) or horizontally
 * (right to left when flipped). It maps touches to progress itself and reports them to the
 * listener set by setOnVSeekBarChangeListener as changes from the user.
 */
public class VerticalSeekBar extends SeekBar {
    public Flippable flippable = new Flippable();
    public OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public Flippable getFlippable() {
        return flippable;
    }

    public void setOnVSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }

    @Override
    public synchronized void onMeasure(int widthSpec, int heightSpec) {
        if (flippable.vertical) {
            super.onMeasure(heightSpec, widthSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (flippable.vertical)
            super.onSizeChanged(h, w, oldh, oldw);
        else
            super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (flippable.vertical) {
            // The thumb position follows the progress along the unrotated length.
            super.onSizeChanged(getHeight(), getWidth(), 0, 0);
            if (flippable.flipped) {
                canvas.rotate(90);
                canvas.translate(0, -getWidth());
            } else {
                canvas.rotate(-90);
                canvas.translate(-getHeight(), 0);
            }
        } else if (flippable.flipped) {
            canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            if (listener != null)
                listener.onStartTrackingTouch(this);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float length = flippable.vertical ? getHeight() : getWidth();
            float along = flippable.vertical ? length - event.getY() : event.getX();
            if (flippable.flipped)
                along = length - along;
            int progress = Math.round(getMax() * Math.max(0, Math.min(1, along / length)));
            setProgress(progress);
            if (listener != null)
                listener.onProgressChanged(this, progress, true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
            if (listener != null)
                listener.onStopTrackingTouch(this);
        }
        return true;
    }
}
