/*
 * Hosts editable controls and lets the user move, resize and drop them by touch. addView wires
 * each Draggable child to this layout's onTouch and records each DropSource in droppables, sizing
 * both from their drag model. onViewRemoved takes removed views out of that list again. onTouch
 * feeds every event to the gesture detector, whose onDoubleTap switches the touched control to
 * resizing, then handles down, move and up. A move past 20dp starts dragging, later moves shift or
 * rescale the view, and drag positions are tested against droppables to send enter, over, leave
 * and drop events. activeDraggable and hoveredDroppable carry state between calls and are cleared
 * on release.
 */
package com.garbelio.uied.dragdrop;

import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.drag.DragBase;
import app.drag.DragDropListener;
import app.drag.DragState;
import app.drag.DropSource;
import app.drag.Draggable;

public final class DragDropLayout extends CenteredAbsoluteLayout implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
/**
 * Views added that implement DropSource, in insertion order; each drag move searches them
 * first-match while nothing is hovered.
 */
public ArrayList<View> droppables = new ArrayList();
public GestureDetector gestureDetector;
public DisplayMetrics displayMetrics;

/**
 * Drop target the dragged view is currently over, or null; set when a move enters one, cleared on
 * leaving it or on release.
 */
public DropSource hoveredDroppable;

public DragDropListener dragDropListener;
/**
 * Drag model of the view last touched; onTouch sets it on every event and resets it to null on
 * ACTION_UP, and onDoubleTap reads it.
 */
public DragState activeDraggable;



public DragDropLayout (final Context context)
{
    super(context);
    // Kept for converting the dp thresholds used in onTouch into pixels.
    this.displayMetrics = context.getResources().getDisplayMetrics();
    // This layout is both gesture and double-tap listener, so onDoubleTap fires from the events
    // onTouch forwards.
    this.gestureDetector = new GestureDetector(context, this);
    this.gestureDetector.setOnDoubleTapListener(this);
    this.gestureDetector.setIsLongpressEnabled(true);
    Vibrator vibrator = (Vibrator)context.getSystemService("vibrator");
}


/** The listener UiEditor puts on the layout itself (children get this layout's onTouch). */
public interface OnTouchListener extends View.OnTouchListener {}

public void setOnDragDropListener (final DragDropListener dragDropListener)
{
    this.dragDropListener = dragDropListener;
}

@Override
public void addView (final View view, final ViewGroup.LayoutParams layoutParams)
{
    // Draggable and DropSource are checked separately; a view that is both takes its size from the
    // DropSource model, which is assigned second.
    DragBase dragBase = null;

    if (view instanceof Draggable)
    {
        dragBase = ((Draggable)view).getDraggable();
        view.setLongClickable(true);
        view.setOnTouchListener(this);
    }
    if (view instanceof DropSource)
    {
        dragBase = ((DropSource)view).getDroppable();
        this.droppables.add(view);
    }
    if (dragBase != null)
    {
        // The caller's layoutParams are overwritten with the model size, truncated to int.
        layoutParams.width = (int)dragBase.getWidth();
        layoutParams.height = (int)dragBase.getHeight();
    }
    super.addView(view, layoutParams);
}

/**
 * Keeps droppables in step with every removal, including the one onTouch makes when a control is
 * released off the layout.
 */
public void onViewRemoved (final View view) {
    super.onViewRemoved(view);
    if (view instanceof DropSource) {
        droppables.remove(view);
    }
}

/**
 * These gesture callbacks do nothing, and their return values have no effect because onTouch
 * ignores what gestureDetector.onTouchEvent returns.
 */
public boolean onDown (final MotionEvent me)
{
    return false;
}


public boolean onDoubleTapEvent (final MotionEvent me)
{
    return false;
}
/**
 * Flags the last touched control as resizing, so later moves in onTouch rescale it instead of
 * moving it until ACTION_UP clears the flag.
 */
public boolean onDoubleTap (final MotionEvent me)
{
    Log.i("Drag", "Double tap");

    // A double tap switches the touched control into resize mode
    if (this.activeDraggable != null)
    {
        this.activeDraggable.setDragging(false);
        this.activeDraggable.resizing = true;
        this.activeDraggable.update();
    }
    return true;
}

public boolean onSingleTapConfirmed (final MotionEvent me)
{
    return false;
}

public boolean onSingleTapUp (final MotionEvent me) {
    return false;
}

public void onShowPress (final MotionEvent me) {}

public void onLongPress (final MotionEvent me) {}

public boolean onFling (final MotionEvent me1, final MotionEvent me2, final float velocityX, final float velocityY)
{
    return false;
}

public boolean onScroll (final MotionEvent me1, final MotionEvent me2, final float distanceX, final float distanceY) {
    return false;
}



/**
 * Returning false means touches on the layout's own area are not handled; only children routed
 * through onTouch react.
 */
public boolean onTouchEvent (final MotionEvent event) {
    return false;
}

/**
 * Treats layoutParams x and y as the centre of a width by height box, edges inclusive; x 100 with
 * width 50 gives hw 25, so 75 to 125 is inside, and width 51 also gives hw 25.
 */
public static boolean isInside (final float x, final float y, final LayoutParams layoutParams)
{
    final int hw = layoutParams.width / 2, hh = layoutParams.height / 2;
    if ((x >= (layoutParams.x - hw)) && (x <= (layoutParams.x + hw)))
    {
        if ((y >= (layoutParams.y - hh)) && (y <= (layoutParams.y + hh)))
        {
            return true;
        }
    }
    return false;
}


/**
 * Returns true for down and move, false otherwise, including up.
 */
public boolean onTouch (final View view, final MotionEvent event)
{
    final DragState draggable = this.activeDraggable = ((Draggable)view).getDraggable();

    // Feeding the detector first lets a double tap set resizing before this event's down handling
    // below.
    gestureDetector.onTouchEvent(event);

    boolean didSomething = false;

    // Coordinates are local to the touched child and truncated to whole pixels.
    final float newTouchX = (int)event.getX(), newTouchY = (int)event.getY();

    final float deltaFromLastTouchX, deltaFromLastTouchY;
    LayoutParams viewLayout;

    final int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;
    switch (pointerAction)
    {
        case MotionEvent.ACTION_DOWN :
        {
            // lastTouch is the base for move deltas; it is not updated while dragging, because the
            // view shifts by the same delta and the finger stays at about the same local point.
            draggable.lastTouch.set(newTouchX, newTouchY);

            draggable.touched = true;
            draggable.update();
            didSomething = true;
            break;
        }
        case MotionEvent.ACTION_MOVE :
        {
            deltaFromLastTouchX = newTouchX - draggable.lastTouch.x;
            deltaFromLastTouchY = newTouchY - draggable.lastTouch.y;

            // Dragging starts once the finger has moved more than 20dp
            if (draggable.touched && !draggable.resizing && !draggable.dragging && (Math.sqrt((deltaFromLastTouchY * deltaFromLastTouchY) + (deltaFromLastTouchX * deltaFromLastTouchX)) > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.displayMetrics)))
            {
                // Only a touched, non-resizing, not yet dragging control starts a drag; at density
                // 2 the threshold is 40px, so a move of 30 by 30 pixels, about 42.4, starts it.
                draggable.setDragging(true);
                this.performHapticFeedback(0);

                if (this.dragDropListener != null)
                {
                    this.dragDropListener.didBeginDragging();
                }
            }

            viewLayout = (LayoutParams)view.getLayoutParams();

            if (draggable.dragging)
            {
                viewLayout.x += deltaFromLastTouchX;
                viewLayout.y += deltaFromLastTouchY;
                view.setLayoutParams(viewLayout);
            } else if (draggable.resizing)
            {
                // Scale changes by one per 20dp of vertical travel, down growing and up shrinking;
                // at density 2 a 40px downward move adds 1.
                final float newSize = draggable.scale + (deltaFromLastTouchY / (20 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.displayMetrics)));

                // Because the view resizes about its centre, local coordinates shift by half the
                // size change; lastTouch becomes the touch plus that half, e.g. width 100 to 120
                // with touch x 50 gives 60, so the next delta reflects only finger movement.
                float cx = newTouchX - (((float)viewLayout.width) / 2);
                float cy = newTouchY - (((float)viewLayout.height) / 2);

                draggable.setScale(newSize);
                viewLayout.width = (int)draggable.getWidth();
                viewLayout.height = (int)draggable.getHeight();

                final float mdx = ((float)viewLayout.width) / 2;
                final float mdy = ((float)viewLayout.height) / 2;

                view.setLayoutParams(viewLayout);

                draggable.lastTouch.set(cx + mdx, cy + mdy);
            }
            didSomething = true;
            break;
        }
    }

    // After a drag move or release, the finger's layout position is the view's left or top edge,
    // centre minus half size, plus the local touch point; centre x 200, width 100 and touch 30
    // give 180.
    if (((pointerAction == MotionEvent.ACTION_MOVE) || (pointerAction == MotionEvent.ACTION_UP)) && draggable.dragging)
    {
        viewLayout = (LayoutParams)view.getLayoutParams();

        final float newPositionX = viewLayout.x - (viewLayout.width / 2) + newTouchX;
        final float newPositionY = viewLayout.y - (viewLayout.height / 2) + newTouchY;

        // Drop events: 0 = entered, 1 = still over, 2 = left, 3 = dropped
        if (pointerAction == MotionEvent.ACTION_MOVE)
        {
            // With nothing hovered, the first droppable containing the point gets event 0 and
            // becomes hovered; afterwards only that one is checked, getting 1 while inside and 2
            // on leaving.
            if (this.hoveredDroppable == null)
            {
                for (View drop : droppables)
                {
                    if (isInside(newPositionX, newPositionY, (LayoutParams)drop.getLayoutParams()))
                    {
                        ((DropSource)drop).getDroppable().onDragEvent(0, (Draggable)view);
                        this.hoveredDroppable = (DropSource)drop;
                        break;
                    }
                }
            }
            else
            {
                if (isInside(newPositionX, newPositionY, (LayoutParams)((View)this.hoveredDroppable).getLayoutParams()))
                {
                    this.hoveredDroppable.getDroppable().onDragEvent(1, (Draggable)view);
                }
                else
                {
                    this.hoveredDroppable.getDroppable().onDragEvent(2, (Draggable)view);
                    this.hoveredDroppable = null;
                }
            }
        }
        // The up position is not hit-tested again, so the drop goes to the target hovered at the
        // last move.
        if ((pointerAction == MotionEvent.ACTION_UP) && (this.hoveredDroppable != null))
        {
            this.hoveredDroppable.getDroppable().onDragEvent(3, (Draggable)view);
            this.hoveredDroppable = null;
        }
    }
    if (pointerAction == MotionEvent.ACTION_UP)
    {
        // Clears resizing, dragging and touched in turn, calling update between.
        draggable.resizing = false;
        draggable.update();
        draggable.setDragging(false);

        draggable.touched = false;
        draggable.update();

        // activeDraggable was set at the top of this call, so didEndDragging is sent on release
        // even when no drag began.
        if (this.activeDraggable != null)
        {
            if (this.dragDropListener != null)
            {
                this.dragDropListener.didEndDragging();
            }
        }
        this.activeDraggable = null;

        // Controls released wholly outside the layout are removed
        if (view instanceof Draggable)
        {
            viewLayout = (LayoutParams)(view.getLayoutParams());
            // The view is removed only if its right edge is left of 0, its left edge is past the
            // layout width, or the same holds vertically; centre x -60 with width 100 gives a
            // right edge of -10, so it goes.
            if (((viewLayout.x + viewLayout.width / 2 < 0) || (viewLayout.x - viewLayout.width / 2 > this.getWidth())) || ((viewLayout.y + viewLayout.height / 2 < 0) || (viewLayout.y - viewLayout.height / 2 > this.getHeight())))
            {
                removeView(view);
            }
        }
    }
    return didSomething;
}

}
