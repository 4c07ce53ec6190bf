/*
 * Draws light-gray separator lines in a RecyclerView. getItemOffsets reserves a gap after each
 * item, and onDraw paints into those gaps. Both use the thickness and orientation fixed at
 * construction.
 */
package com.miriria.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 行间分隔线
 */
public class RecyclerViewItem extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;
    private final int mOrientation;

    public RecyclerViewItem(Context context, int orientation) {
        mOrientation = orientation;
        // Thickness is one dp truncated to whole pixels, with a minimum of 1. Density 2.75 gives 2
        // px, and density 0.75 gives 1 px.
        mHeight = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is treated as horizontal. The gap goes below each
        // item or to its right, and the last item gets one too.
        if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, mHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Stops before the last visible child, so no line is drawn after it even though its gap is
        // still reserved. Each line spans the parent's width or height inside its padding.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == RecyclerView.VERTICAL) {
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + mHeight, mPaint);
            } else {
                canvas.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + mHeight, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
