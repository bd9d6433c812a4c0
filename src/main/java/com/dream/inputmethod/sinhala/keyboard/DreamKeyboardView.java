/*
 * Draws a custom on-screen keyboard. For each key it paints a themed background chosen by key
 * code, then the main label or icon, then small alternate hints near the key's upper right corner,
 * reading shared flags from DreamKeyboardService static fields. onDraw drives the pass per key and
 * writes that key's geometry and code into instance fields (keyLeft, keyTop, keyWidth, keyHeight,
 * currentKeyCode); drawKeyText, drawKeyIcon, drawKeyLabel and drawHintLabel read those fields, so
 * they must run after the fields are set for the current key. One textPaint is reconfigured at
 * each step. Theme setters swap drawables, gradient and colours, then invalidate; touch handling
 * adds an optional horizontal swipe that sends cursor arrow events.
 */
package com.dream.inputmethod.sinhala.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import com.google.android.play.core.oblanex.AppHelpers;

public class DreamKeyboardView extends BaseKeyboardView {

    /**
     * Kept for loading drawables, colours and strings later in the theme methods and in
     * setEmojiCategoryName.
     */
    public Context context;

    /**
     * One Paint serves every label and hint; shader, typeface, colour and size are set again for
     * each key before drawing, so settings from the previous key do not leak into the next.
     */
    public Paint textPaint;

    /**
     * Backgrounds picked per key code in onDraw and replaced by applyKeyTheme; any of them may
     * still be null before a theme is applied.
     */
    public Drawable enterKeyBackground;
    public Drawable keysBackground;
    public Drawable darkKeysBackground;
    /**
     * When null, the space key falls back to keysBackground in onDraw.
     */
    public Drawable spaceKeyBackground = null;
    /**
     * Drawn as a small hint on key -2, and as the whole icon of key 44 when commaSwitchesKeyboard
     * is on.
     */
    public Drawable emojiIcon;
    /**
     * Static, so it is shared by every instance; drawKeyLabel resets it to false on each call and
     * sets it true only when it draws the emoji icon on the comma key.
     */
    public static boolean iconDrawn;

    public int primaryLabelColor;
    public int secondaryLabelColor;
    /**
     * The fields from here to currentKeyCode hold the state of the key being drawn; onDraw
     * overwrites them for each key before calling the draw helpers.
     */
    public int keyLeft;
    public int keyTop;
    public int keyWidth;
    public int keyHeight;
    public float labelX;
    public float labelY;
    public float hintX;
    public float hintY;
    public float labelSize;
    public int currentKeyCode;
    /**
     * Static and set again by each constructor; every text and icon size below is divided by it.
     */
    public static float density;
    public static float keyHeightScale = 1.0f;
    public int tertiaryLabelColor;
    public Typeface sinhalaTypeface;
    public Typeface mainTypeface;
    public Typeface mediumTypeface;
    /**
     * Read once in the constructor; landscape enlarges labels and icons and moves hints further
     * toward the key's right edge.
     */
    public int orientation;

    /**
     * When set, used as the text shader for every key except codes 32 and -2.
     */
    public LinearGradient keyGradient = null;
    /**
     * These keyboard fields are compared to getKeyboard() with ==, so only these exact instances
     * get the layout-specific drawing.
     */
    public Keyboard textEditingKeyboard;
    public Keyboard numberKeyboard;

    /**
     * Swiping runs only while swipeEnabled is true, inputService is non-null and swipeState is 1;
     * swipeStartX of 0 means no start point has been recorded yet, and swipeThreshold is the
     * horizontal travel in pixels needed for each arrow event.
     */
    public boolean swipeEnabled;
    public int swipeState = 0;
    public int swipeThreshold;
    public int swipeStartX = 0;
    public Keyboard.Key swipeKey;

    /**
     * Receives the synthetic arrow key events produced by swiping.
     */
    public InputMethodService inputService;

    public Keyboard wijesekaraKeyboard;
    public Keyboard wijesekaraShiftedKeyboard;
    public Keyboard sinhalaKeyboard;
    public Keyboard symbolsKeyboard;
    public Keyboard symbolsShiftedKeyboard;
    public Keyboard emojiKeyboard;

    public DreamKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Captured once; landscape checks in the draw methods compare against this value.
        orientation = getResources().getConfiguration().orientation;
        textPaint = new Paint();
        // Centre alignment makes each drawText x the horizontal centre of the text, which is why
        // drawKeyText passes the key's midpoint.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // Display density in the static field; text sizes are divided by it before being applied.
        density = getResources().getDisplayMetrics().density;
        mainTypeface = ResourcesCompat.getFont(context, R.font.sf_pro);
        mediumTypeface = ResourcesCompat.getFont(context, R.font.roboto_medium);
        sinhalaTypeface = ResourcesCompat.getFont(context, R.font.sinhala_sans);

        emojiIcon = context.getDrawable(R.drawable.ic_emoji);
    }


    private void setEnterKeyBackground(Drawable background) {
        enterKeyBackground = background;
    }

    private void setKeysBackground(Drawable background) {
        keysBackground = background;
    }

    private void setDarkKeysBackground(Drawable background) {
        darkKeysBackground = background;
    }

    private void setSpaceKeyBackground(Drawable background) {
        spaceKeyBackground = background;
    }

    /**
     * Returns -100 when languageKeyPosition is "2", otherwise 44. onDraw compares against it so
     * the key at the chosen position gets the dark background: with "2" the -100 key is darkened,
     * with any other value the 44 key is.
     */
    private int getLanguageKeyCode() {
        if (DreamKeyboardService.languageKeyPosition.equals("2")) {
            return -100;
        } else {
            return 44;
        }
    }

    /**
     * Ignores the index and repaints the whole view, so every key is redrawn with its current
     * pressed state.
     */
    @Override
    public void onKeyPressChanged(int index) {
        invalidate();
    }

    @Override
    public void getLocationInWindow(int[] locations) {
        super.getLocationInWindow(locations);
    }

    /**
     * Walks keys in list order; for each one it draws the background, then the main label through
     * drawKeyText, then any hint or emoji icon from the switch below.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Keyboard keyboard = getKeyboard();

        // No keyboard is attached yet, so there is nothing to draw.
        if (keyboard == null) return;

        List<Keyboard.Key> keys = keyboard.keys;

        for (Keyboard.Key key : keys) {

            keyLeft = key.x;
            keyTop = key.y;
            keyWidth = key.width;
            keyHeight = key.height;
            currentKeyCode = key.codes[0];

            // Apply gradient text color theme
            if (keyGradient != null) {
                // Codes 32 and -2 stay plain even when the gradient theme is active.
                if (currentKeyCode == 32 || currentKeyCode == -2) {
                    // Clear gradient color for space bar
                    textPaint.setShader(null);
                } else {
                    textPaint.setShader(keyGradient);
                }
            } else if (textPaint.getShader() != null) {
                // Clear gradient color
                textPaint.setShader(null);
            }

            // background
            Drawable keyGraphic = keysBackground;

            // The else-if chain gives priority: code 10 first, then the function-key group, then
            // space, then -1006 while the static shiftRightDown flag is set. Example: code 46 gets
            // darkKeysBackground; a letter code falls through and keeps keysBackground.
            if (currentKeyCode == 10) {
                keyGraphic = enterKeyBackground;
            } else if (currentKeyCode == -1
                    || currentKeyCode == -5
                    || currentKeyCode == -2
                    || currentKeyCode == 46
                    || currentKeyCode == getLanguageKeyCode()
            ) {
                keyGraphic = darkKeysBackground;
            } else if (currentKeyCode == 32) {

                if (spaceKeyBackground != null) {
                    keyGraphic = spaceKeyBackground;
                }
            } else if (currentKeyCode == -1006 && DreamKeyboardService.shiftRightDown) {
                // A fresh drawable is loaded on every frame while shiftRightDown is set.
                keyGraphic = context.getDrawable(R.drawable.enter_key_background_blue);
            }
            // Before any theme is applied the background may be null; the key then has no
            // background but still gets its labels.
            if (keyGraphic != null) {
                // Passing the key's drawable state lets state-list backgrounds show the pressed
                // look.
                keyGraphic.setState(key.getCurrentDrawableState());
                keyGraphic.setBounds(keyLeft, keyTop, keyLeft + keyWidth, keyTop + keyHeight);
                keyGraphic.draw(canvas);
            }

            // The keyboard's shifted flag selects the uppercase path in drawKeyText.
            if (keyboard.shifted) {
                drawKeyText(canvas, keyboard, key, true); // shift
            } else {
                drawKeyText(canvas, keyboard, key, false); // main
            }

            // Alt key hint
            textPaint.setTypeface(mediumTypeface);
            textPaint.setColor(secondaryLabelColor);

            // Hint and label positions are fractions of the key box. Example: a 100 by 160 key at
            // (0,0) gives hintX 76, hintY 51.2, labelX 72, labelY 48.8 and labelSize about 30.3.
            hintX = keyLeft + (float) (keyWidth * 0.76);
            hintY = keyTop + (float) (keyHeight * 0.320);
            labelX = keyLeft + (float) (keyWidth * 0.72);
            labelY = keyTop + (float) (keyHeight * 0.305);
            labelSize = (float) (keyHeight / 5.28);

            // Landscape enlarges the hint to about 40.9 for the same key and moves both anchors
            // right and down.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                labelSize *= 1.35;
                hintX = keyLeft + (float) (keyWidth * 0.82);
                hintY = keyTop + (float) (keyHeight * 0.390);
                labelX = keyLeft + (float) (keyWidth * 0.81);
                labelY = keyTop + (float) (keyHeight * 0.380);
            }

            // Outside directInputMode the hint grows by a further tenth.
            if (!DreamKeyboardService.directInputMode) {
                labelSize *= 1.1f;
            }
            // The pixel size is divided by density and scaled by keyFontScale; the 30.3 example at
            // density 2 and scale 1.0 gives about 15.2.
            textPaint.setTextSize(labelSize / density * DreamKeyboardService.keyFontScale); // drawTextSize

            // Draw alt keys
            switch (currentKeyCode) {
                // The fixed codes up to 3497 always draw one fixed string at the label anchor;
                // unlike the letter cases they skip the autocorrect and shift checks in
                // drawHintLabel.
                case 3458:
                    canvas.drawText("\u0d83", labelX, labelY, textPaint);
                    break;
                case 3490:
                    canvas.drawText("\u0da6", labelX, labelY, textPaint);
                    break;
                case 3525:
                    canvas.drawText("\u0d8f", labelX, labelY, textPaint);
                    break;
                case 3524:
                    canvas.drawText("\u0da5", labelX, labelY, textPaint);
                    break;
                case 3540:
                    canvas.drawText("\u0dca\u200d\u0dbb", labelX, labelY, textPaint);
                    break;
                case 3542:
                    canvas.drawText("\u0dbb\u0dca\u200d", labelX, labelY, textPaint);
                    break;
                case 3503:
                    canvas.drawText("\u0db3", labelX, labelY, textPaint);
                    break;
                case 3484:
                    canvas.drawText("\u0d9f", labelX, labelY, textPaint);
                    break;
                case 3482:
                    canvas.drawText("\u0da4", labelX, labelY, textPaint);
                    break;
                case 3497:
                    canvas.drawText("\u0dac", labelX, labelY, textPaint);
                    break;

                // QWERTY layout alt keys
                case 113: // q
                    // Arguments are the alternative symbol, the plain variant and the shifted
                    // variant; an empty shifted variant draws nothing, and z passes empty strings
                    // for both variants.
                    drawHintLabel(canvas, "1", "\u0daf", "\u0db0");
                    break;
                case 119: // w
                    drawHintLabel(canvas, "2", "\u0dc0", "");
                    break;
                case 101: // e
                    drawHintLabel(canvas, "3", "\u0d91", "\u0d93");
                    break;
                case 114: // r
                    drawHintLabel(canvas, "4", "\u0dbb", "\u0d8d");
                    break;
                case 116: // t
                    drawHintLabel(canvas, "5", "\u0da7", "\u0da8");
                    break;
                case 121: // y
                    drawHintLabel(canvas, "6", "\u0dba", "");
                    break;
                case 117: // u
                    drawHintLabel(canvas, "7", "\u0d8b", "");
                    break;
                case 105: // i
                    drawHintLabel(canvas, "8", "\u0d89", "\u0d8a");
                    break;
                case 111: // o
                    drawHintLabel(canvas, "9", "\u0d94", "");
                    break;
                case 112: // p
                    drawHintLabel(canvas, "0", "\u0db4", "\u0db5");
                    break;
                case 97: // a
                    drawHintLabel(canvas, "@", "\u0d85", "\u0d87");
                    break;
                case 115: // s
                    drawHintLabel(canvas, "#", "\u0dc3", "\u0dc2");
                    break;
                case 100: // d
                    drawHintLabel(canvas, "_", "\u0da9", "\u0daa");
                    break;
                case 102: // f
                    drawHintLabel(canvas, "&", "\u0dc6", "");
                    break;
                case 103: // g
                    drawHintLabel(canvas, "-", "\u0d9c", "\u0d9d");
                    break;
                case 104: // h
                    drawHintLabel(canvas, "+", "\u0dc4", "\u0d83");
                    break;
                case 106: // j
                    drawHintLabel(canvas, "=", "\u0da2", "\u0da3");
                    break;
                case 107: // k
                    drawHintLabel(canvas, "(", "\u0d9a", "\u0d9b");
                    break;
                case 108: // l
                    drawHintLabel(canvas, ")", "\u0dbd", "\u0dc5");
                    break;
                case 122: // z
                    drawHintLabel(canvas, "*", "", "");
                    break;
                case 120: // x
                    drawHintLabel(canvas, "\"", "\u0d82", "\u0d9e");
                    break;
                case 99: // c
                    drawHintLabel(canvas, "'", "\u0d9a", "");
                    break;
                case 118: // v
                    drawHintLabel(canvas, ":", "\u0dc0", "");
                    break;
                case 98: // b
                    drawHintLabel(canvas, ";", "\u0db6", "\u0db9");
                    break;
                case 110: // n
                    drawHintLabel(canvas, "!", "\u0db1", "\u0dab");
                    break;
                case 109: // m
                    drawHintLabel(canvas, "?", "\u0db8", "");
                    break;

                case 46:
                    // Code 46 gets a full hint on the Sinhala and symbol keyboards, a single
                    // unconditional label on the Wijesekara pair, and nothing on other keyboards.
                    if (keyboard == sinhalaKeyboard || keyboard == symbolsKeyboard ||
                            keyboard == symbolsShiftedKeyboard) {
                        drawHintLabel(canvas, "\u2026", "\u0df4", "\u0df4");
                    } else if (keyboard == wijesekaraKeyboard || keyboard == wijesekaraShiftedKeyboard) {
                        canvas.drawText("\u0df4", labelX, labelY, textPaint);
                    }
                    break;
                case -2:
                    // The emoji hint is left off on the emoji keyboard and when
                    // commaSwitchesKeyboard is on, since drawKeyLabel then places the emoji icon
                    // on the comma key instead.
                    if (keyboard != emojiKeyboard && !DreamKeyboardService.commaSwitchesKeyboard) {

                        // Tertiary colour wins when non-zero, otherwise primary is used; if both
                        // are 0 the tint is cleared so the icon keeps its own colours.
                        int emojiIconColor = tertiaryLabelColor != 0 ? tertiaryLabelColor : primaryLabelColor;
                        if (emojiIconColor == 0) {
                            // Clear emoji icon color
                            if (emojiIcon.getColorFilter() != null) {
                                emojiIcon.clearColorFilter();
                            }
                        } else {
                            emojiIcon.setColorFilter(emojiIconColor, PorterDuff.Mode.SRC_IN);
                        }
                        // The icon is a square of side keyHeight/4.27 starting at two thirds of
                        // the key width and a seventh of its height. Example: a 100 by 160 key at
                        // (0,0) gives bounds 66, 22, 103, 59.
                        int emojiIcon3DrawableLeft = (int) (keyLeft + keyWidth / 1.5d);
                        int emojiIcon3DrawableTop = (int) (keyTop + (keyHeight / 7));
                        int emojiIcon3DrawableRight = (int) (emojiIcon3DrawableLeft + (keyHeight / 4.27));
                        int emojiIcon3DrawableBottom = (int) (emojiIcon3DrawableTop + (keyHeight / 4.27));
                        emojiIcon.setBounds(emojiIcon3DrawableLeft, emojiIcon3DrawableTop,
                                emojiIcon3DrawableRight, emojiIcon3DrawableBottom);
                        emojiIcon.draw(canvas);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws nothing unless autoCorrectEnabled. In directInputMode it draws a variant at the label
     * anchor: the special one when shifted, skipped if empty, otherwise the multi-key one. In
     * other modes it draws the alternative symbol at the hint anchor. It uses the anchors and
     * paint that onDraw prepared for the current key.
     */
    public final void drawHintLabel(Canvas canvas, String alternativeLabel, String multiKeyLabel, String SpecialLabel) {

        if (DreamKeyboardService.autoCorrectEnabled) {
            if (DreamKeyboardService.directInputMode) {
                if (getKeyboard().shifted) {
                    if (!SpecialLabel.equals("")) {
                        canvas.drawText(SpecialLabel, labelX, labelY, textPaint);
                    }
                } else {
                    canvas.drawText(multiKeyLabel, labelX, labelY, textPaint);
                }
            } else {
                canvas.drawText(alternativeLabel, hintX, hintY, textPaint);
            }
        }
    }

    /**
     * Swipe handling runs before the base view sees the event, so a swipe on swipeKey both moves
     * the cursor and reaches normal key handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        if (swipeEnabled && (inputService != null)) {
            int action = event.getAction();

            // Only touches inside swipeKey take part in cursor swiping.
            if (swipeState == 1) {
                if (swipeKey.contains(x, y)) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // A new press clears the start point so the first move records a fresh
                        // one.
                        swipeStartX = 0;
                    } else if (action == MotionEvent.ACTION_MOVE) {

                        // Zero is the marker for "no start point yet", so the first move sets it.
                        if (swipeStartX == 0) {
                            swipeStartX = x;
                        }

                        // Example: threshold 40, start 100, move to 150 gives distance 50, so one
                        // right-arrow event is sent and the start moves to 150; the next arrow
                        // needs another 40 pixels of travel.
                        float distance = (x - swipeStartX);
                        if (Math.abs(distance) > swipeThreshold) {
                            if (distance > 0) {
                                inputService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                            } else if (distance < 0) {
                                inputService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                            }
                            swipeStartX = x;
                            // Sets the service's static gestureResetFlag whenever an arrow event
                            // is sent.
                            DreamKeyboardService.gestureResetFlag = true;
                        }
                    }
                }
            }
        }

        // The base view always handles the event, and true is returned whatever it decides, so
        // this view keeps receiving the rest of the gesture.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Handles the key with code 44. With isAutoCorrectOn it draws "@" in email fields and "/"
     * elsewhere instead of the label. Otherwise, when commaSwitchesKeyboard is on and the keyboard
     * is Sinhala or Wijesekara, it sets emojiIcon as the key's icon, draws it, and adds a small
     * comma. In all other cases it draws the plain label.
     */
    public final void drawKeyLabel(Canvas canvas, float labelX, float labelY, Paint textPaint, Keyboard.Key key, String label, Keyboard keyboard) {
        iconDrawn = false;
        if (DreamKeyboardService.isAutoCorrectOn) {
            if (DreamKeyboardService.isEmailField) {
                canvas.drawText("@", labelX, labelY, textPaint);
            } else {
                canvas.drawText("/", labelX, labelY, textPaint);
            }
        } else {
            if (DreamKeyboardService.commaSwitchesKeyboard) {
                if (keyboard == sinhalaKeyboard || keyboard == wijesekaraKeyboard || keyboard == wijesekaraShiftedKeyboard) {
                    // Emoji icon with a comma hint
                    iconDrawn = true;
                    // Assigning key.icon changes the key object itself, so the emoji icon stays on
                    // this key after this draw.
                    key.icon = emojiIcon;
                    drawKeyIcon(canvas, key);
                    // The comma sits at four fifths of the width and a quarter of the height; for
                    // a 100 by 160 key at (0,0) that is (80, 40), drawn at the main label's text
                    // size.
                    canvas.drawText(",", keyLeft + (keyWidth / 1.25F), keyTop + (keyHeight / 4.00F), textPaint);
                } else {
                    canvas.drawText(label, labelX, labelY, textPaint);
                }
            } else {
                canvas.drawText(label, labelX, labelY, textPaint);
            }
        }
    }

    /**
     * The base keyboard is installed first; key previews are then on only when popupOnKeyPress is
     * set and the keyboard is not the number, emoji or text-editing one.
     */
    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);

        if (DreamKeyboardService.popupOnKeyPress) {
            if ((keyboard == numberKeyboard)
                    || (keyboard == emojiKeyboard)
                    || (keyboard == textEditingKeyboard)) {
                setPreviewEnabled(false);
            } else {
                setPreviewEnabled(true);
            }
        } else {
            setPreviewEnabled(false);
        }
    }

    /**
     * SRC_IN keeps the background's shape and alpha but replaces its colours; nothing is tinted
     * while no enter background is set.
     */
    public void setEnterKeyColor(int colorKey) {
        if (enterKeyBackground != null) {
            enterKeyBackground.setColorFilter(colorKey, PorterDuff.Mode.SRC_IN);
            invalidate();
        }
    }

    /**
     * A value of 0 makes drawKeyIcon clear icon tints instead of applying one.
     */
    public void setPrimaryKeysLabelColor(int color) {
        primaryLabelColor = color;
        invalidate();
    }

    /**
     * Used as the hint and alternate-label colour in onDraw.
     */
    public void setSecondaryKeysLabelColor(int color) {
        secondaryLabelColor = color;
        invalidate();
    }

    /**
     * The colour of the candidate icons; on the keys it tints the emoji icon.
     */
    public void setTertiaryKeysLabelColor(int color) {
        // Zero means unset; onDraw then tints the emoji hint with primaryLabelColor.
        tertiaryLabelColor = color;
        invalidate();
    }

    /**
     * Sets the label colour and typeface, picks the baseline and size from the key code and
     * layout, then draws the label, or the icon when the key has no label.
     */
    public final void drawKeyText(Canvas canvas, Keyboard keyboard, Keyboard.Key key, boolean uppercase) {

        // Horizontal centre of the key; centre alignment on textPaint centres the text on it.
        float xPos = (keyLeft + keyWidth / 2.0f);
        // Y-axis position of key-label
        float yPos;

        // Draw key labels
        textPaint.setColor(primaryLabelColor); // main label

        // Codes from 3458 through 3693 use the Sinhala typeface; all others use the main one.
        if (currentKeyCode >= 3458 && currentKeyCode < 3694) {
            textPaint.setTypeface(sinhalaTypeface); // Sinhala letters
        } else {
            textPaint.setTypeface(mainTypeface); // SF Pro
        }

        // Y-axis key-label alignment
        if (currentKeyCode != -2
                && currentKeyCode != 32
                && currentKeyCode != -100
                && currentKeyCode != -101
                && currentKeyCode != -102
                && currentKeyCode >= -1005) {

            // This branch covers codes other than -2, 32, -100, -101 and -102 that are not below
            // -1005. With keyHeight 160, codes 44 and 46 sit at keyTop+99.4 and other keys at
            // keyTop+108.1.
            if (currentKeyCode == 44 || currentKeyCode == 46) {
                yPos = keyTop + keyHeight / 1.61f;
            } else {
                yPos = keyTop + keyHeight / 1.48f;
            }

            // The number keyboard uses its own baseline and larger text: with keyHeight 160,
            // baseline keyTop+111.1 and size about 84.2.
            if (keyboard == numberKeyboard) {
                yPos = keyTop + (keyHeight / 1.44f);
                labelSize = keyHeight / 1.9f;
            } else if (keyboard == wijesekaraKeyboard || keyboard == wijesekaraShiftedKeyboard) {
                // Codes 48 to 57 on the Wijesekara pair get the larger size; other keys there use
                // keyHeight/2.60.
                if (currentKeyCode >= 48 && currentKeyCode <= 57) {
                    labelSize = keyHeight / 2.18f;
                } else {
                    labelSize = keyHeight / 2.60f;
                }
            } else {
                labelSize = keyHeight / 2.18f;
            }
        } else {
            // The excluded codes get a higher baseline and smaller text: with keyHeight 160,
            // baseline keyTop+97 and size about 48.2.
            yPos = keyTop + keyHeight / 1.65f;
            labelSize = keyHeight / 3.32f;
        }

        // Landscape makes text 26 percent larger and moves the baseline down by a thirtieth of the
        // key height.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            labelSize *= 1.26f;
            yPos += (keyHeight / 30f);
        }

        // drawTextSize
        textPaint.setTextSize(labelSize / density * DreamKeyboardService.keyFontScale);

        // Keys without a label show their icon instead, if they have one.
        CharSequence keyCode = key.label;

        if (keyCode != null) {
            String adjustedKeyLabel = keyCode.toString();

            if (uppercase) {
                // Caps letters
                if (keyboard == sinhalaKeyboard) {
                    // On the shifted Sinhala keyboard, codes 32 and -100 keep their label case,
                    // code 44 goes through drawKeyLabel, and all other labels are uppercased;
                    // other shifted keyboards draw labels unchanged.
                    if (currentKeyCode == 32 || currentKeyCode == -100) {
                        // shift + space bar
                        canvas.drawText(adjustedKeyLabel, xPos, yPos, textPaint);
                    } else if (currentKeyCode == 44) {
                        drawKeyLabel(canvas, xPos, yPos, textPaint, key, adjustedKeyLabel, keyboard);
                    } else {
                        canvas.drawText(adjustedKeyLabel.toUpperCase(), xPos, yPos, textPaint);
                    }
                } else {
                    canvas.drawText(adjustedKeyLabel, xPos, yPos, textPaint);
                }
            } else {
                if (currentKeyCode == 44) {
                    drawKeyLabel(canvas, xPos, yPos, textPaint, key, adjustedKeyLabel, keyboard);
                } else {
                    canvas.drawText(adjustedKeyLabel, xPos, yPos, textPaint);
                }
            }
        } else {
            if (key.icon != null) {
                drawKeyIcon(canvas, key);
            }
        }
    }

    /**
     * Draws the key's icon as a square centred on the key, with keyIconSize as half its side.
     * Example: keyHeight 160, density 2 gives 17, so a 34-pixel square; landscape makes it 20,
     * since the int multiply truncates 20.4.
     */
    public final void drawKeyIcon(Canvas canvas, Keyboard.Key key) {

        Drawable iconDrawable = key.icon;
        int keyIconSize;

        if (currentKeyCode == 44 || currentKeyCode == -100) {
            keyIconSize = (int) (keyHeight / (density * 4.9));
        } else {
            keyIconSize = (int) (keyHeight / (density * 4.5));
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            keyIconSize *= 1.2;
        }

        if (iconDrawable != null) {
            int iconDrawableX = keyLeft + keyWidth / 2;
            int iconDrawableY = keyTop + keyHeight / 2;
            int iconDrawableRight = iconDrawableX + keyIconSize;
            iconDrawableX = iconDrawableX - keyIconSize;
            int iconDrawableBottom = iconDrawableY + keyIconSize;
            iconDrawableY = iconDrawableY - keyIconSize;

            // A primaryLabelColor of 0 clears any tint. Code 10 keeps its own colours, and every
            // other icon is tinted to the primary label colour.
            if (primaryLabelColor == 0) {
                // Clear filter
                if (iconDrawable.getColorFilter() != null) {
                    iconDrawable.clearColorFilter();
                }
            } else if (currentKeyCode != 10) {
                iconDrawable.setColorFilter(primaryLabelColor, PorterDuff.Mode.SRC_IN);
            }
            iconDrawable.setBounds(iconDrawableX, iconDrawableY, iconDrawableRight, iconDrawableBottom);
            iconDrawable.draw(canvas);
        }
    }

    /**
     * With the plugin installed, the theme name picks drawables for ordinary keys, function keys
     * and the enter key, taking the first match in each chain; the space background is cleared, so
     * space uses the ordinary key background. Otherwise fixed defaults are set, including a
     * separate space background.
     */
    public void applyKeyTheme(String name, boolean isPluginInstalled) {

        if (isPluginInstalled) {
            Context wrapper = context;

            // Keyboard keys
            Drawable keyDrawable = wrapper.getDrawable(R.drawable.key_background);

            // Order matters: a name matching several predicates gets the first branch, and
            // customThemes[0] only changes the ordinary key background.
            if (AppHelpers.isLightColorTheme(name)) {
                keyDrawable = wrapper.getDrawable(R.drawable.key_background_light_theme);
            } else if (AppHelpers.isDarkColorTheme(name)) {
                keyDrawable = wrapper.getDrawable(R.drawable.key_background_dark_theme);
            } else if (AppHelpers.isLightGradientTheme(name)) {
                keyDrawable = wrapper.getDrawable(R.drawable.key_background_light_gradient);
            } else if (name.equals(ThemesStoreActivity.customThemes[0])) {
                keyDrawable = wrapper.getDrawable(R.drawable.key_background_custom_theme);
            } else if (AppHelpers.isRgbTheme(name)) {
                keyDrawable = wrapper.getDrawable(R.drawable.key_background_without_border);
            }
            setKeysBackground(keyDrawable);

            // Function keys
            Context wrapper3 = context;
            Drawable semiDarkKeyDrawable = wrapper3.getDrawable(R.drawable.key_background_semi_dark);

            if (AppHelpers.isLightColorTheme(name)) {
                semiDarkKeyDrawable = wrapper3.getDrawable(R.drawable.key_background_semi_light);
            } else if (AppHelpers.isDarkColorTheme(name)) {
                semiDarkKeyDrawable = wrapper3.getDrawable(R.drawable.key_background_semi_light_2);
            } else if (AppHelpers.isLightGradientTheme(name)) {
                semiDarkKeyDrawable = wrapper3.getDrawable(R.drawable.key_background_dark_theme);
            } else if (AppHelpers.isRgbTheme(name)) {
                semiDarkKeyDrawable = wrapper3.getDrawable(R.drawable.key_background_without_border);
            }
            setDarkKeysBackground(semiDarkKeyDrawable);

            // Enter key
            Context wrapper4 = context;
            Drawable enterKeyDrawable = wrapper4.getDrawable(R.drawable.enter_key_background_blue);
            if (AppHelpers.isLightColorTheme(name)) {
                enterKeyDrawable = wrapper4.getDrawable(R.drawable.enter_key_background_blue_shadow);
            } else if (AppHelpers.isRgbTheme(name)) {
                enterKeyDrawable = wrapper4.getDrawable(R.drawable.key_background_without_border);
            }
            setEnterKeyBackground(enterKeyDrawable);

            // Space key
            setSpaceKeyBackground(null);

        } else {
            // set defaults
            Drawable drawable1 = context.getDrawable(R.drawable.key_background_without_border);
            // One drawable instance serves both key groups; onDraw sets its state and bounds right
            // before each draw, so sharing it does not mix up positions.
            setKeysBackground(drawable1);
            setDarkKeysBackground(drawable1);
            setEnterKeyBackground(context.getDrawable(R.drawable.enter_key_no_border_background));
            setSpaceKeyBackground(context.getDrawable(R.drawable.key_background_prevent_crash));
        }

        // Repaints so the new backgrounds show at once.
        invalidate();
    }

    /**
     * When accepted, the space key gets its own background and text gets a horizontal six-colour
     * gradient; when declined, the gradient is dropped and onDraw removes the shader from the
     * paint.
     */
    public void applyGradientTheme(boolean requestAccepted) {

        if (requestAccepted) {

            setSpaceKeyBackground(context.getDrawable(R.drawable.key_background_prevent_crash));

            int[] gradientColorsPlay = new int[]{
                    ContextCompat.getColor(context, R.color.rgb_theme_color_1),
                    ContextCompat.getColor(context, R.color.rgb_theme_color_2),
                    ContextCompat.getColor(context, R.color.rgb_theme_color_3),
                    ContextCompat.getColor(context, R.color.rgb_theme_color_4),
                    ContextCompat.getColor(context, R.color.rgb_theme_color_5),
                    ContextCompat.getColor(context, R.color.rgb_theme_color_6)
            };

            // The gradient runs across the screen width, inset by a twentieth on each side; with
            // 1080 pixels it spans x 54 to 1026, with colours spaced evenly and mirrored beyond
            // both ends.
            int screenWidthRes = context.getResources().getDisplayMetrics().widthPixels;
            int spaceRatio = screenWidthRes / 20;
            keyGradient = new LinearGradient(spaceRatio, 0, screenWidthRes - spaceRatio, 0, gradientColorsPlay, null, Shader.TileMode.MIRROR);
        } else {
            // Clear
            keyGradient = null;
        }
        invalidate();
    }


    /**
     * Replaces the label of the emoji keyboard's third key with the given string resource;
     * emojiKeyboard must be set and hold at least three keys, and drawKeyText shows the new label
     * on the next draw.
     */
    public void setEmojiCategoryName(int codeRes) {

        emojiKeyboard.keys.get(2).label = context.getString(codeRes);
        invalidate();
    }
}
