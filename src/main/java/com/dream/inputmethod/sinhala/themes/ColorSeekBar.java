/*
 * A horizontal colour picker: COLORS is drawn as a gradient bar, and a ring-shaped thumb sits at
 * position, a fraction from 0 to 1. A touch sets position from the touch x, redraws, and reports
 * colorAt(position) to the listener. setColor goes the other way: it searches for the position
 * whose colour is nearest and only redraws. Drawing and touch both map position across the width
 * minus one radius at each end, so the thumb circle stays inside the view.
 */
package com.dream.inputmethod.sinhala.themes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours from white through the hues to black; dragging the thumb picks one.
 */
public class ColorSeekBar extends View {
    /**
     * The gradient in onDraw and the interpolation in colorAt both space these stops evenly, so
     * editing this array changes both in step. It needs at least two entries.
     */
    public static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.BLACK};

    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float position;
    public OnColorChangeListener onColorChangeListener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke converted to pixels for this screen.
        thumbPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
    }

    /**
     * The colour at a position from 0 (left) to 1 (right).
     */
    public static int colorAt(float position) {
        // Example: position 0.5 with 8 stops gives scaled 3.5, so index 3 (GREEN) and fraction 0.5
        // toward CYAN. Out-of-range positions are clamped to 0 or 1 first.
        float scaled = Math.max(0f, Math.min(1f, position)) * (COLORS.length - 1);
        // Capping index at length - 2 makes position 1 (scaled 7) use the last pair with fraction
        // 1, giving BLACK instead of indexing past the array.
        int index = Math.min((int) scaled, COLORS.length - 2);
        float fraction = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    /**
     * Moves the thumb to the closest colour on the bar, without telling the listener.
     */
    public void setColor(int color) {
        // Brute-force search over 256 evenly spaced positions, using the summed per-channel
        // difference as distance. Only a strictly smaller distance replaces the best, so ties keep
        // the leftmost position. A colour that is not on the bar still gets its nearest position.
        float best = 0f;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i <= 255; i++) {
            int candidate = colorAt(i / 255f);
            int distance = Math.abs(Color.red(candidate) - Color.red(color))
                    + Math.abs(Color.green(candidate) - Color.green(color))
                    + Math.abs(Color.blue(candidate) - Color.blue(color));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i / 255f;
            }
        }
        position = best;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // The gradient runs from radius to width - radius, the same span the thumb moves over.
        // With null stop positions the colours are spaced evenly, as in colorAt, so the thumb at p
        // sits over colorAt(p).
        barPaint.setShader(new LinearGradient(radius, 0, getWidth() - radius, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(radius, getHeight() / 3f, getWidth() - radius, getHeight() * 2 / 3f, radius, radius, barPaint);
        float x = radius + position * (getWidth() - 2 * radius);
        // The stroke is centred on the circle's path, so shrinking the radius by the full stroke
        // width keeps the ring inside the view's height.
        canvas.drawCircle(x, radius, radius - thumbPaint.getStrokeWidth(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float radius = getHeight() / 2f;
        // This is the inverse of onDraw's x mapping, clamped to 0..1. Every action, including down
        // and up, moves the thumb and notifies the listener. Returning true keeps the rest of the
        // gesture coming to this view.
        position = Math.max(0f, Math.min(1f, (event.getX() - radius) / (getWidth() - 2 * radius)));
        invalidate();
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChangeListener(colorAt(position));
        }
        return true;
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int color);
    }
}
