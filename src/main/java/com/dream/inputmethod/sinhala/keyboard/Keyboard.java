/*
 * Loads keys through the framework but builds each one as this class's Key and copies them into a
 * public list. It also records the list positions of shift keys. The height is cached in a field
 * that getHeight returns, so a subclass can rescale it, and setShifted mirrors the shift state
 * into shifted.
 */
package com.dream.inputmethod.sinhala.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard loaded from XML, with its keys, shift state, height and shift-key indices held in
 * fields the keyboard code reads directly.
 */
public class Keyboard extends android.inputmethodservice.Keyboard {

    public List<Key> keys;
    public boolean shifted;
    public int height;
    public int[] keyIndices;

    public Keyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
        keys = new ArrayList<>();
        ArrayList<Integer> shiftKeys = new ArrayList<>();
        for (android.inputmethodservice.Keyboard.Key key : getKeys()) {
            // keyIndices holds list positions, not codes: shift keys at the 20th and 29th places
            // give {19, 28}.
            if (key.codes[0] == KEYCODE_SHIFT) {
                shiftKeys.add(keys.size());
            }
            // The cast holds because createKeyFromXml below builds every key as this class's Key.
            keys.add((Key) key);
        }
        keyIndices = new int[shiftKeys.size()];
        for (int i = 0; i < keyIndices.length; i++) {
            keyIndices[i] = shiftKeys.get(i);
        }
        // Read once here; later writes to the field, such as KeyboardLayout's scaling, are what
        // getHeight reports.
        height = super.getHeight();
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean setShifted(boolean shiftState) {
        shifted = shiftState;
        return super.setShifted(shiftState);
    }

    @Override
    protected android.inputmethodservice.Keyboard.Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                                                       XmlResourceParser parser) {
        return new Key(res, parent, x, y, parser);
    }

    public static class Key extends android.inputmethodservice.Keyboard.Key {
        /**
         * The key's width in pixels; a cursor slide on the key moves one step per fraction of it.
         */
        public int threshold;

        public Key(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            threshold = width;
        }

        public boolean contains(int x, int y) {
            return isInside(x, y);
        }
    }
}
