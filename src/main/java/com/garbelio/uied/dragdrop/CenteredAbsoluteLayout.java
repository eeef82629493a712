package com.garbelio.uied.dragdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import app.drag.DragState;
import app.drag.Draggable;

/**
 * Places each child centred on its LayoutParams x, y (pixels). Edges 0 top, 1 bottom, 2 left and
 * 3 right show an overscroll glow while pulled.
 */
public class CenteredAbsoluteLayout extends ViewGroup {
    public final EdgeEffect[] edges = new EdgeEffect[4];

    public CenteredAbsoluteLayout(Context context) {
        super(context);
        for (int i = 0; i < edges.length; i++)
            edges[i] = new EdgeEffect(context);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x, y;

        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }

    /** Sets a control's layout size from its drag sizes, after its scale or content changed. */
    public static void relayout(Draggable control) {
        View view = (View) control;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null)
            return;
        DragState state = control.getDraggable();
        p.width = (int) state.getWidth();
        p.height = (int) state.getHeight();
        view.setLayoutParams(p);
    }

    public static void updateLayout(Draggable control) {
        relayout(control);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams p = child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthSpec, 0, p.width), getChildMeasureSpec(heightSpec, 0, p.height));
        }
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams p = (LayoutParams) child.getLayoutParams();
            int left = p.x - child.getMeasuredWidth() / 2;
            int top = p.y - child.getMeasuredHeight() / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, 0, 0);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Pulls an edge by a fraction of the layout size. */
    public void pullEdge(int edge, float deltaDistance) {
        edges[edge].onPull(deltaDistance);
        postInvalidate();
    }

    public void releaseEdges() {
        for (EdgeEffect edge : edges)
            edge.onRelease();
        postInvalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = getWidth(), h = getHeight();
        boolean more = false;
        for (int i = 0; i < edges.length; i++) {
            if (edges[i].isFinished())
                continue;
            int save = canvas.save();
            if (i == 1) {
                canvas.rotate(180, w / 2f, h / 2f);
            } else if (i == 2) {
                canvas.rotate(270);
                canvas.translate(-h, 0);
            } else if (i == 3) {
                canvas.rotate(90);
                canvas.translate(0, -w);
            }
            edges[i].setSize(i < 2 ? w : h, i < 2 ? h : w);
            more |= edges[i].draw(canvas);
            canvas.restoreToCount(save);
        }
        if (more)
            postInvalidate();
    }
}
