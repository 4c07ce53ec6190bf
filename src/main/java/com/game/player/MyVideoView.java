/*
 * A VideoView whose measured size comes from the static WIDTH and HEIGHT, which callers set from
 * the display metrics before layout.
 */
package com.game.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    public static int WIDTH;
    public static int HEIGHT;
	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses WIDTH or HEIGHT only under an UNSPECIFIED spec; AT_MOST and EXACTLY
        // return the spec size.
        setMeasuredDimension(getDefaultSize(WIDTH, widthMeasureSpec), getDefaultSize(HEIGHT, heightMeasureSpec));
    }

}
