/*
 * Working replacement of SlidingMenu (com.jeremyfeinstein.slidingmenu.lib; not served by Maven
 * Central), written from the app's calls: a FrameLayout holding the menu view under the content view;
 * showing the menu slides the content to the right, a touch on the content's visible part slides it
 * back, and a swipe from the content's left edge opens the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The side the menu is on: the left is the only one here. */
    public static final int LEFT = 0;

    /** Where a swipe on the content opens the menu: its edge, the only mode here. */
    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int margin;

    private int behindOffset;
    private float fadeDegree;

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

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** LEFT, the only side here. */
    public void setMode(int mode) {
    }

    /** TOUCHMODE_MARGIN, the only mode here. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** How much of the content stays in view beside the shown menu. */
    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    private void setBehindOffset(int offset) {
        behindOffset = offset;
        behind.setPadding(0, 0, offset, 0);
        setOpenness(openness);
    }

    /** How much the menu fades out as the content covers it, 0 to 1. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        setOpenness(openness);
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
        above.setTranslationX(openness * (getWidth() - behindOffset));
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
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            return showing && downX >= above.getTranslationX();
        case MotionEvent.ACTION_MOVE:
            return !showing && isOpeningSwipe(ev);
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The content does not follow the finger here: a swipe is judged only when it is released
        // and then animates, while the library's SlidingMenu drags the content along with the
        // touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (showing) {
                showContent();
            } else if (isOpeningSwipe(ev)) {
                showMenu();
            }
        }
        return true;
    }

    private boolean isOpeningSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return downX < margin && dx > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }
}
