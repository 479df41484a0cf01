package com.wt.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a banner, one per image, centred; the filled dot follows the pager as it
 * scrolls (setOffX).
 */
public class ViewPagerIndicator extends View {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSeparation;
    private int mNumber;
    private int mPosition;
    private float mOffset;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 3 dp dots with centres 12 dp apart.
        mRadius = 3 * density;
        mSeparation = 12 * density;
        mBackPaint.setColor(0x80FFFFFF);
        mForePaint.setColor(0xFFFFFFFF);
    }

    public void setIndicatorNumber(int number) {
        this.mNumber = number;
        invalidate();
    }

    /**
     * @param position index of the image shown
     * @param offset   fraction (0..1) of the way to the next image
     */
    public void setOffX(int position, float offset) {
        this.mPosition = position;
        // The last dot does not slide off the row when the banner wraps to the first image.
        this.mOffset = position == mNumber - 1 ? 0 : offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row: 5 dots 12 px apart in a 300 px view start at (300 - 48) / 2 = 126.
        float startX = (getWidth() - (mNumber - 1) * mSeparation) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mNumber; i++) {
            canvas.drawCircle(startX + i * mSeparation, y, mRadius, mBackPaint);
        }
        // Nothing moves until setIndicatorNumber gives a count above zero.
        if (mNumber > 0) {
            // The filled dot sits between dot centres by the offset, so position 2 with offset 0.5
            // is midway between dots 2 and 3.
            canvas.drawCircle(startX + (mPosition + mOffset) * mSeparation, y, mRadius, mForePaint);
        }
    }
}
