/*
 * Candidate-suggestion text view that picks its uniform auto-size ceiling from the first character
 * of the text before showing it. Pixel sizes are read from dimension resources once, at
 * construction. setText_ classifies the first character and passes the matching size to
 * updateAutoSizeMaxTextSize, which reconfigures auto-sizing only when the ceiling actually
 * differs.
 */
package com.dream.inputmethod.sinhala.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.dream.inputmethod.sinhala.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * Step between tried text sizes, in pixels; all four sizes come from getDimensionPixelSize.
     */
    public int autoSizeStep;
    public int minTextSize;
    public int textSizeEn;
    public int textSizeSi;

    public CustomTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        Resources resources = context.getResources();
        minTextSize = resources.getDimensionPixelSize(R.dimen.candidate_suggestions_min_text_size);
        textSizeEn = resources.getDimensionPixelSize(R.dimen.candidate_suggestions_text_size_en);
        textSizeSi = resources.getDimensionPixelSize(R.dimen.candidate_suggestions_text_size_si);
        autoSizeStep = resources.getDimensionPixelSize(R.dimen._1sdp);
    }

    public final void updateAutoSizeMaxTextSize(int autoSizeMaxTextSize) {

        int currentMaxSize;

        // Get current max size
        if (Build.VERSION.SDK_INT >= 27) {
            currentMaxSize = getAutoSizeMaxTextSize();
        } else {
            currentMaxSize = getAutoSizeMaxTextSize();
        }

        // Equal ceilings leave the existing auto-size configuration untouched.
        if (currentMaxSize != autoSizeMaxTextSize) {
            if (Build.VERSION.SDK_INT >= 27) {
                // Sizes are already pixels, so the unit is COMPLEX_UNIT_PX; the minimum and step
                // stay fixed.
                setAutoSizeTextTypeUniformWithConfiguration(minTextSize, autoSizeMaxTextSize, autoSizeStep, TypedValue.COMPLEX_UNIT_PX);
            } else {
                setAutoSizeTextTypeUniformWithConfiguration(minTextSize, autoSizeMaxTextSize, autoSizeStep, TypedValue.COMPLEX_UNIT_PX);
            }
        }
    }

    public void setText_(CharSequence text) {

        // Empty text skips classification and keeps the previous ceiling.
        if (text.length() > 0) {
            char firstChar = text.charAt(0);

            boolean isG = (firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A' && firstChar <= 'Z');
            if(isG) {
                updateAutoSizeMaxTextSize(textSizeEn);
            } else if (Character.isLetter(firstChar)) {
                updateAutoSizeMaxTextSize(textSizeSi);
            }
        }

        setText(text, TextView.BufferType.NORMAL);
    }
}
