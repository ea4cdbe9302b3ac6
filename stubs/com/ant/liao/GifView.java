/*
 * Working replacement of GifView (com.ant.liao; not served by Maven Central), written from the app's
 * calls: a View for layouts that decodes a GIF with android.graphics.Movie and plays it, drawing the
 * frame for the time since it started and invalidating for the next one. Where Movie decodes nothing
 * (on the Robolectric host, or an image that is no GIF) it shows the first frame as a still.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    /** How frames show while the GIF decodes; Movie decodes it whole, so each type shows the same. */
    public enum GifImageType {
        COVER
    }

    private volatile Movie movie;
    private volatile Bitmap still;
    private volatile int showWidth = -1;
    private volatile int showHeight = -1;
    private long start;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        setGifImage(getResources().openRawResource(resId));
    }

    /** May be called off the UI thread. */
    public void setGifImage(InputStream is) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        try {
            for (int len; (len = is.read(buff)) > -1;) {
                bytes.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = bytes.toByteArray();
        Movie m = Movie.decodeByteArray(data, 0, data.length);
        still = m == null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        movie = m;
        start = 0;
        refresh();
    }

    public void setGifImageType(GifImageType type) {
    }

    /** The size the GIF is drawn at, scaled to it. */
    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
        refresh();
    }

    private void refresh() {
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Movie m = movie;
        Bitmap s = still;
        int w = showWidth > 0 ? showWidth : m != null ? m.width() : s != null ? s.getWidth() : 0;
        int h = showHeight > 0 ? showHeight : m != null ? m.height() : s != null ? s.getHeight() : 0;
        w += getPaddingLeft() + getPaddingRight();
        h += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Movie m = movie;
        Bitmap s = still;
        if (m == null && s == null) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (showWidth > 0 && showHeight > 0) {
            canvas.scale((float) showWidth / (m != null ? m.width() : s.getWidth()),
                    (float) showHeight / (m != null ? m.height() : s.getHeight()));
        }
        int duration = 0;
        if (m != null) {
            long now = SystemClock.uptimeMillis();
            if (start == 0) {
                start = now;
            }
            duration = m.duration();
            m.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
            m.draw(canvas, 0, 0);
        } else {
            canvas.drawBitmap(s, 0, 0, null);
        }
        canvas.restore();
        if (duration > 0) {
            invalidate();
        }
    }
}
