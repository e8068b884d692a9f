package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Small working replacement for the SlidingMenu library: a frame holding the menu ("behind") under the
 * content ("above"). Showing the menu shifts the content aside so that behindOffset pixels of it stay
 * visible, and a tap on that part closes the menu again. Canvas transformers are applied with the
 * open fraction (0 or 1); there is no drag gesture.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int behindOffset;
    private boolean showing;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private boolean fadeEnabled = true;
    private float fadeDegree;
    private float behindScrollScale;
    private CanvasTransformer behindTransformer;
    private CanvasTransformer aboveTransformer;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(View.INVISIBLE);
    }

    public void setMode(int mode) {
        this.mode = mode;
        placeBehind();
    }

    /** The width of the content that stays visible while the menu shows. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        placeBehind();
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /**
     * Stored but never read in this stub; in the SlidingMenu library the touch mode decides where
     * a drag on the content may open the menu.
     */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /**
     * Shadow width, fade and behind scroll scale are only stored here and never drawn; the library
     * draws a shadow beside the content, fades the menu and scrolls it by that scale as the
     * content slides.
     */
    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setBackgroundImage(int resId) {
        setBackgroundResource(resId);
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        behindTransformer = transformer;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        aboveTransformer = transformer;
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

    /**
     * Jumps straight to open with no animation, unlike the library, which scrolls the content
     * aside smoothly.
     */
    public void showMenu() {
        showing = true;
        behind.setVisibility(View.VISIBLE);
        shiftAbove();
        invalidate();
    }

    public void showContent() {
        showing = false;
        behind.setVisibility(View.INVISIBLE);
        shiftAbove();
        invalidate();
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    /** The menu takes the side given by the mode, all but behindOffset pixels of the width. */
    private void placeBehind() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (mode == RIGHT) {
            lp.leftMargin = behindOffset;
        } else {
            lp.rightMargin = behindOffset;
        }
        behind.setLayoutParams(lp);
        shiftAbove();
    }

    private void shiftAbove() {
        int menuWidth = getWidth() - behindOffset;
        above.setTranslationX(!showing ? 0 : mode == RIGHT ? -menuWidth : menuWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        shiftAbove();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer transformer = child == behind ? behindTransformer : aboveTransformer;
        if (transformer == null) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int save = canvas.save();
        transformer.transformCanvas(canvas, showing ? 1f : 0f);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return more;
    }

    /** While the menu shows, a touch on the visible part of the content is taken and closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (showing && slidingEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX() - above.getTranslationX();
            return x >= 0 && x <= above.getWidth();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!showing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }
}
