/*
 * Follows the first-run path by reading the intent each activity starts, without letting
 * Robolectric launch it. The splash screen must start SelectLanguage, and the language screen's
 * continue button must start ActivateWizardActivity. A freshly hosted keyboard must then show its
 * view on the Sinhala layout and type into a text field.
 */
package com.dream.inputmethod.sinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dream.inputmethod.sinhala.home.SplashScreen;
import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;
import com.dream.inputmethod.sinhala.keyboard.KeyboardHost;
import com.dream.inputmethod.sinhala.wizard.ActivateWizardActivity;
import com.dream.inputmethod.sinhala.wizard.SelectLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    @Test
    public void splashLeadsToLanguageThenWizardAndTheKeyboardShowsInAField() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash starts SelectLanguage during setup itself, so no looper idling is needed
        // before reading the intent.
        Intent language = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelectLanguage.class.getName(), language.getComponent().getClassName());

        // Built with the intent the splash sent, so the activity sees the same extras it would in
        // the app.
        SelectLanguage select = Robolectric.buildActivity(SelectLanguage.class, language).setup().get();
        select.findViewById(R.id.language_continue_button).performClick();
        assertEquals(ActivateWizardActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        KeyboardHost host = new KeyboardHost();
        DreamKeyboardService service = host.service;
        assertNotNull(host.inputView.findViewById(R.id.dream_keyboard_view));
        assertSame(service.sinhalaKeyboard, service.keyboardView.getKeyboard());
        // The first key of the starting layout must carry this code.
        assertEquals(113, service.keyboardView.getKeyboard().keys.get(0).codes[0]);
        host.type("hi");
        // The field is empty, so the first letter typed is capitalised and "hi" becomes "Hi".
        assertEquals("Hi", host.text());
    }
}
