/*
 * Sends synthetic touch events straight to the service's LatinKeyboardView and checks the words a
 * glide produces. Each test saves glide mode, and sometimes the dwell time, before building the
 * harness, and the view reads glide mode on every ACTION_DOWN. touch puts each event at the centre
 * of a letter's key and then idles the main looper, so posted work finishes before any assertion.
 */
package com.nordetra.android.softkeyboard12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import settings.KeyboardSettings;

@RunWith(RobolectricTestRunner.class)
public class GlideTest {
    private KeyboardHarness keyboard;
    /**
     * Stays 0, so an event's time is just the milliseconds given to touch.
     */
    private long downTime;

    private KeyboardHarness keyboard(boolean glideMode) {
        new KeyboardSettings(App.getInstance(), 1).setGlideModeEnabled(glideMode);
        keyboard = new KeyboardHarness(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        return keyboard;
    }

    /** A touch event at the centre of the key for letter, at time ms of the touch. */
    private void touch(int action, char letter, long time) {
        LatinKeyboardView view = keyboard.service.mInputView;
        Keyboard.Key key = keyboard.key(letter);
        // Adds the padding that letterKeyAt subtracts, so the event lands on the key's centre.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + time, action,
                view.getPaddingLeft() + key.x + key.width / 2f, view.getPaddingTop() + key.y + key.height / 2f, 0);
        view.onTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aGlideTypesTheWordOfTheKeysItRestsOn() {
        keyboard(true);
        touch(MotionEvent.ACTION_DOWN, 'c', 0);
        touch(MotionEvent.ACTION_MOVE, 'a', 50);
        // a is rested on from 50 to 400 ms, past the default 300, so it is added; t likewise from
        // 450 to 800, giving cat.
        touch(MotionEvent.ACTION_MOVE, 'a', 400);
        touch(MotionEvent.ACTION_MOVE, 't', 450);
        touch(MotionEvent.ACTION_MOVE, 't', 800);
        assertEquals("cat", keyboard.strip().get(0));
        // Lifting ends the glide: the word is committed with a space and mSwipeEngaged is cleared.
        touch(MotionEvent.ACTION_UP, 't', 810);
        assertEquals("cat ", keyboard.text());
        assertFalse(keyboard.service.mSwipeEngaged);
    }

    @Test
    public void onlyKeysRestedOnForTheDwellTimeAddTheirLetter() {
        // With a 500 ms dwell, x is passed over, r stays 499 ms (100 to 599) and is skipped, a
        // stays exactly 500 ms (650 to 1150) and is added, and the lift adds b, giving cab.
        new KeyboardSettings(App.getInstance(), 1).setDwellTime(500);
        keyboard(true);
        touch(MotionEvent.ACTION_DOWN, 'c', 0);
        touch(MotionEvent.ACTION_MOVE, 'x', 20);
        touch(MotionEvent.ACTION_MOVE, 'r', 100);
        touch(MotionEvent.ACTION_MOVE, 'r', 599);
        touch(MotionEvent.ACTION_MOVE, 'a', 650);
        touch(MotionEvent.ACTION_MOVE, 'a', 1150);
        touch(MotionEvent.ACTION_UP, 'b', 1200);
        assertEquals("cab ", keyboard.text());
    }

    @Test
    public void withGlideModeOffASlideTypesNoWordAndATapOneLetter() {
        keyboard(false);
        touch(MotionEvent.ACTION_DOWN, 'c', 0);
        touch(MotionEvent.ACTION_MOVE, 'a', 50);
        touch(MotionEvent.ACTION_MOVE, 'a', 400);
        touch(MotionEvent.ACTION_UP, 't', 450);
        // With glide mode off the view's own key handling takes the whole slide, so no ca appears.
        assertFalse(keyboard.text().contains("ca"));
        // A new harness with glide mode on; the finger never leaves c, so every event goes to the
        // superclass and one c is typed.
        keyboard(true);
        touch(MotionEvent.ACTION_DOWN, 'c', 0);
        touch(MotionEvent.ACTION_UP, 'c', 60);
        assertEquals("c", keyboard.text());
    }
}
