/*
 * Working replacement of SlidingMenu (com.jeremyfeinstein.slidingmenu.lib; not served by Maven
 * Central), written from the app's calls: a FrameLayout holding the menu view under the content view;
 * showing the menu slides the content aside, a touch on the content's visible edge slides it back.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The side the menu is on. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /** Where a swipe on the content opens the menu: its edge, anywhere, or nowhere. */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int margin;

    private int mode = LEFT;
    private int touchMode = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float fadeDegree;
    private float behindScrollScale;
    private Drawable shadow;
    private int shadowWidth;

    private boolean showing;
    /** 0 with the content in place, 1 with the menu shown. */
    private float openness;
    private ValueAnimator animator;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        above = new FrameLayout(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
        above.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        addView(behind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(above, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public View getMenu() {
        return behind.getChildAt(0);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public View getContent() {
        return above.getChildAt(0);
    }

    public void setMode(int mode) {
        this.mode = mode;
        setBehindOffset(behindOffset);
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchMode = touchMode;
    }

    /** How much of the content stays in view beside the shown menu. */
    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    private void setBehindOffset(int offset) {
        behindOffset = offset;
        behind.setPadding(mode == LEFT ? 0 : offset, 0, mode == LEFT ? offset : 0, 0);
        setOpenness(openness);
    }

    /** How much the menu fades out as the content covers it, 0 to 1. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        setOpenness(openness);
    }

    /** How far the menu moves for the content's move, 0 (it stays) to 1 (it moves as much). */
    public void setBehindScrollScale(float behindScrollScale) {
        this.behindScrollScale = behindScrollScale;
        setOpenness(openness);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle() {
        if (showing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        slideTo(true);
    }

    public void showContent() {
        slideTo(false);
    }

    private void slideTo(boolean show) {
        showing = show;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(openness, show ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenness((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOpenness(float openness) {
        this.openness = openness;
        int menuWidth = getWidth() - behindOffset;
        int side = mode == LEFT ? 1 : -1;
        above.setTranslationX(side * openness * menuWidth);
        behind.setTranslationX(-side * (1 - openness) * behindScrollScale * menuWidth);
        behind.setAlpha(1 - fadeDegree * (1 - openness));
        behind.setVisibility(openness > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setOpenness(openness);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && openness > 0) {
            int edge = (int) above.getTranslationX() + (mode == LEFT ? 0 : getWidth());
            int left = mode == LEFT ? edge - shadowWidth : edge;
            shadow.setBounds(left, 0, left + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            return showing && onContent(downX);
        case MotionEvent.ACTION_MOVE:
            return !showing && isOpeningSwipe(ev);
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (showing) {
                showContent();
            } else if (isOpeningSwipe(ev)) {
                showMenu();
            }
        }
        return showing || touchMode != TOUCHMODE_NONE;
    }

    private boolean onContent(float x) {
        return mode == LEFT ? x >= above.getTranslationX() : x <= getWidth() + above.getTranslationX();
    }

    private boolean isOpeningSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        boolean fromEdge = mode == LEFT ? downX < margin : downX > getWidth() - margin;
        return touchMode != TOUCHMODE_NONE && (touchMode == TOUCHMODE_FULLSCREEN || fromEdge)
                && (mode == LEFT ? dx : -dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }
}
