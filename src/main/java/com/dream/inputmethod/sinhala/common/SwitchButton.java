/*
 * A switch whose thumb can be tinted with one colour: toColorStateList wraps an int colour, and
 * setThumbColor applies it as the thumb tint.
 */
package com.dream.inputmethod.sinhala.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch whose thumb takes the theme's icon colour.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbColor(ColorStateList colors) {
        setThumbTintList(colors);
    }

    /**
     * The resulting list gives the same colour for every state.
     */
    public static ColorStateList toColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
