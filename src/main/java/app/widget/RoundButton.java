/*
 * A round, draggable view drawn in one of three styles chosen by type, which read and write store
 * as a label from options. Type 0 draws an optional ring plus focus brackets whose angle is driven
 * by two animations. spin turns the brackets while focusing, and fadeOut turns them back to zero
 * after focus ends. Types 1 and 2 draw a dark disc with a coloured centre circle. They add a
 * larger accent circle while pressed and a square while recording.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import androidx.navigation.s_2;

import app.dict.DictOwner;
import app.dict.DictSerializable;
import app.dict.Dictionary;
import app.drag.EditableChild;
import options.Choice;
import options.ChoiceDialog;

import com.garbelio.uied.dragdrop.CenteredAbsoluteLayout;

public final class RoundButton extends BaseDraggableView implements DictSerializable, DictOwner, EditableChild {
    public static final Choice<String> typeKey = s_2.e();
    public Paint borderPaint;
    public boolean showCircle = true;
    public boolean focused;
    public ChoiceDialog options = ChoiceDialog.create(null, new Object[]{"focus", "photo", "rec"}, new Choice[]{typeKey});
    public RectF rect = new RectF();
    /**
     * Holds the angle at the moment focus ended; fadeOut eases angle from this value back to 0.
     */
    public float savedAngle = 0;
    public float angle = 0;

    /**
     * Moves angle from 0 to 540 degrees, one and a half turns, over the duration setFocusing gives
     * it. Each frame invalidates the view to redraw.
     */
    public Animation spin = new Animation() {
        {
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        public final void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            angle = interpolatedTime * 540;
            invalidate();
        }
    };
    /**
     * True from focus loss until fadeOut ends, so the brackets stay visible while they turn back.
     */
    public boolean fadingOut;
    public Animation fadeOut = new Animation() {
        {
            setInterpolator(new DecelerateInterpolator());
            setDuration(400);
            setAnimationListener(new AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    fadingOut = false;
                    invalidate();
                }
            });
        }

        @Override
        public final void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With savedAngle 300, an interpolated time of 0.5 gives 150.
            angle = (1 - interpolatedTime) * savedAngle;
            invalidate();
        }
    };
    public Paint unfocusPaint;
    public Paint focusPaint;
    public Paint fillPaint;
    public Paint recordingPaint;
    public Paint outlinePaint;
    public Paint accentFillPaint;
    public Paint accentRingPaint;
    public Paint accentPaint;
    public Paint altPaint;
    public int type;
    public boolean recording = false;

    {
        // Runs after the base class initializers, so metrics is already set for the dp
        // conversions. Each derived paint copies its source with new Paint(p) before changing
        // colour, so it keeps the source's style, flags and stroke width.
        borderPaint = new Paint();
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, metrics));
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        focusPaint = new Paint(borderPaint);
        focusPaint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, metrics));
        unfocusPaint = new Paint(focusPaint);
        unfocusPaint.setColor(0xff22ff22);
        fillPaint = new Paint();
        fillPaint.setColor(0xcc222222);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        recordingPaint = new Paint(fillPaint);
        recordingPaint.setColor(Color.LTGRAY);
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        accentPaint = new Paint();
        accentPaint.setColor(0x33ff0000);
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        accentFillPaint = new Paint(accentPaint);
        accentFillPaint.setColor(0xffff0000);
        accentRingPaint = new Paint(accentFillPaint);
        accentRingPaint.setColor(0xff33b5e5);
        altPaint = new Paint(accentPaint);
        altPaint.setColor(0x3333b5e5);
    }

    public RoundButton(Context context) {
        super(context);
        setClickable(true);
    }

    /**
     * Draws a radial line from radius r0 to r1 around (x0, y0), converting angle from degrees to
     * radians first. With r0 25, r1 30 and angle 0, the line runs from (x0+25, y0) to (x0+30, y0).
     */
    public final void drawSpoke(Canvas c, float x0, float y0, float r0,
            float r1, float angle, Paint paint) {
        angle = (float) (angle * Math.PI / 180);
        c.drawLine(x0 + r0 * (float) Math.cos(angle), y0 + r0
                * (float) Math.sin(angle), x0 + r1
                * (float) Math.cos(angle), y0 + r1
                * (float) Math.sin(angle), paint);
    }

    @Override
    public final void write(Dictionary dict) {
        dict.putBoolean("show_circle", showCircle);
        // Stores the label for the current type rather than its index. read turns the label back
        // into an index with indexFor.
        Object obj = options.labelFor(type, typeKey);
        dict.put("btn_type", (String) obj);
        draggable.write(dict);
    }

    @Override
    public final void read(Dictionary dict) {
        showCircle = dict.getBoolean("show_circle", showCircle);
        draggable.read(dict);
        type = options.indexFor(dict.getString("btn_type", ""), typeKey);
        // If indexFor returns -1, the type falls back to 0.
        if (type == -1)
            type = 0;
        CenteredAbsoluteLayout.relayout(this);
    }

    @Override
    public Dictionary getDict() {
        return draggable.dict;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float ccx;
        float ccy;
        Paint fill = null, accent = null;
        switch (type) {
        case 0:
            ccx = w / 2.0f;
            ccy = h / 2.0f;
            // The ring shows while showCircle is set, and also during focus or its fade-out. Its
            // radius is inset by the stroke width, so the centred stroke stays inside the view.
            if (showCircle || focused || fadingOut)
                canvas.drawCircle(ccx, ccy, ccx - borderPaint.getStrokeWidth(), borderPaint);
            if (!focused && !fadingOut)
                break;
            Paint p = focused ? focusPaint : unfocusPaint;
            // Draws two opposite 60 degree arcs on the inner half of the view, plus four spokes at
            // their ends. For example, with w 120 the arcs have radius 30 and the spokes run from
            // 30 out to 40.
            rect.set(w / 4.0f, h / 4.0f, 3.0f * w / 4, 3.0f * h / 4);
            canvas.drawArc(rect, angle - 30, 60, false, p);
            canvas.drawArc(rect, angle + 180 - 30, 60, false, p);
            drawSpoke(canvas, ccx, ccy, w / 4.0f, 3.0f * w / 9, angle - 30, p);
            drawSpoke(canvas, ccx, ccy, w / 4.0f, 3.0f * w / 9, angle + 30, p);
            drawSpoke(canvas, ccx, ccy, w / 4.0f, 3.0f * w / 9, angle + 180 - 30, p);
            drawSpoke(canvas, ccx, ccy, w / 4.0f, 3.0f * w / 9, angle + 180 + 30, p);
            break;
        // Type 1 sets its own pair of paints and falls into case 2, where the null check keeps
        // them. Type 2 arrives with accent null and takes the default paints.
        case 1:
            fill = accentRingPaint;
            accent = altPaint;
            // $FALL-THROUGH$
        case 2:
            if (accent == null) {
                fill = accentFillPaint;
                accent = accentPaint;
            }
            // Centre and radius come from the width alone, using integer division, so the disc
            // assumes a square view. For example, w 101 gives r 50, and the centre outline stroke
            // is then 6.25.
            ccx = w / 2;
            ccy = w / 2;
            float r = w / 2;
            outlinePaint.setStrokeWidth(r / 8);
            canvas.drawCircle(ccx, ccy, r, fillPaint);
            if (isPressed())
                canvas.drawCircle(ccx, ccy, 3.0f * r / 4, accent);
            canvas.drawCircle(ccx, ccy, r / 2.0f, fill);
            canvas.drawCircle(ccx, ccy, r / 2.0f, outlinePaint);
            if (recording)
                canvas.drawRect(ccx - r / 4.0f, ccy - r / 4.0f, ccx + r
                        / 4.0f, ccy + r / 4.0f, recordingPaint);
            break;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Calls super first so normal click handling runs. Then it forces the pressed state on at
        // down and off at up. Returning true for down and move keeps the gesture's events
        // arriving. The pressed state selects the accent circle in onDraw.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean isUp = action == MotionEvent.ACTION_UP;
        boolean ret = super.onTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            postInvalidate();
            ret = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            ret = true;
        } else if (isUp) {
            setPressed(false);
            if (isUp)
                postInvalidate();
        }
        return ret;
    }

    /**
     * The branch is chosen by the current focused value, which is updated only at the end. Turning
     * on from off restarts the spin from 0 over six seconds. Turning off from on saves the angle
     * and starts fadeOut. Turning off while already off does nothing.
     */
    public void setFocusing(boolean f) {
        if (!f && focused == f)
            return;
        if (!focused) {
            angle = 0;
            spin.setDuration(6000);
            fadingOut = false;
            clearAnimation();
            startAnimation(spin);
        } else {
            savedAngle = angle;
            fadingOut = true;
            startAnimation(fadeOut);
        }
        focused = f;
    }

    public void setVideoRecording(boolean b) {
        recording = b;
        postInvalidate();
    }

    @Override
    public String getLoadableName() {
        return "round";
    }
}
