/*
 * Turns a touch that slides across letter keys into a word in the service's mSwipeLetters buffer,
 * and otherwise leaves touches to KeyboardView. onTouchEvent decides on ACTION_DOWN whether a
 * glide may start, passes events to the superclass until the finger leaves the first key, then
 * cancels the superclass press and appends letters through addLetter. The view reads and writes
 * the service's mSwipeEngaged, mSwipeLetters and mSwipeTimeout, so setService must run before
 * glide mode can take effect; with no service every touch goes to the superclass.
 */
package com.nordetra.android.softkeyboard12;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodSubtype;

/**
 * The keyboard view of input.xml. With glide mode on, a touch that slides off its first letter
 * key types a word: that letter, each letter key the finger rests on for the service's
 * mSwipeTimeout ms, and the letter key where it lifts.
 */
public class LatinKeyboardView extends KeyboardView {
    private SoftKeyboard mService;
    /**
     * The letter key under ACTION_DOWN while glide mode was on; null means the current touch
     * cannot become a glide and goes to the superclass.
     */
    private Keyboard.Key mFirstKey;
    /**
     * The letter key now under the finger (null off letter keys), when the finger reached it, and
     * whether its letter was already appended; together they make each rest add a letter at most
     * once.
     */
    private Keyboard.Key mGlideKey;
    private long mGlideKeyTime;
    private boolean mGlideKeyAdded;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setService(SoftKeyboard service) {
        mService = service;
    }

    /**
     * Labels every key whose first code is a space with the subtype's display name, then redraws;
     * a null subtype leaves the labels as they are.
     */
    public void setSubtypeOnSpaceKey(InputMethodSubtype subtype) {
        if (subtype == null) {
            return;
        }
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] == ' ') {
                key.label = subtype.getDisplayName(getContext(), getContext().getPackageName(),
                        getContext().getApplicationInfo());
            }
        }
        invalidateAllKeys();
    }

    /**
     * Works in keyboard coordinates by removing the padding; the first key containing the point
     * decides, so a non-letter key there yields null rather than a later letter key.
     */
    private Keyboard.Key letterKeyAt(MotionEvent event) {
        int x = (int) event.getX() - getPaddingLeft();
        int y = (int) event.getY() - getPaddingTop();
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.isInside(x, y)) {
                return Character.isLetter(key.codes[0]) ? key : null;
            }
        }
        return null;
    }

    /**
     * Appends the key's first code as a char and marks the current key as added, so resting longer
     * on it adds nothing more.
     */
    private void addLetter(Keyboard.Key key) {
        mService.mSwipeLetters.append((char) key.codes[0]);
        mGlideKeyAdded = true;
        mService.updateCandidates();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only ACTION_DOWN resets mFirstKey, so a touch that began on a non-letter key or with
        // glide mode off stays with the superclass until it ends.
        if (action == MotionEvent.ACTION_DOWN) {
            boolean glideMode = mService != null && mService.mSettings.isGlideModeEnabled();
            mFirstKey = glideMode ? letterKeyAt(event) : null;
        }
        if (mFirstKey == null) {
            return super.onTouchEvent(event);
        }
        Keyboard.Key key = letterKeyAt(event);
        // Before the glide engages, every non-move event and any move still on the first key go to
        // the superclass, so a plain tap types its one letter.
        if (!mService.mSwipeEngaged) {
            if (action != MotionEvent.ACTION_MOVE || key == mFirstKey) {
                return super.onTouchEvent(event);
            }
            // The finger left the first key: the glide takes the touch, and the view's own key
            // press is called off.
            MotionEvent cancel = MotionEvent.obtain(event);
            // A copy is cancelled so the original event keeps its real action for the steps below.
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            mService.mSwipeEngaged = true;
            // Cleared before the first letter, so nothing from an earlier glide becomes part of
            // this word.
            mService.mSwipeLetters.setLength(0);
            addLetter(mFirstKey);
            // Reset so the key now under the finger starts its own rest timer below.
            mGlideKey = null;
        }
        // A new key, or leaving all letter keys, restarts the rest timer; e.g. reaching a at 50 ms
        // with the 300 ms default adds a at the first event on it at or after 350 ms.
        if (key != mGlideKey) {
            mGlideKey = key;
            mGlideKeyTime = event.getEventTime();
            mGlideKeyAdded = false;
        }
        boolean rested = event.getEventTime() - mGlideKeyTime >= mService.mSwipeTimeout;
        boolean lifted = action == MotionEvent.ACTION_UP;
        // A lift adds the key under the finger even if it rested there less than the timeout; a
        // key already added is never added twice.
        if (key != null && !mGlideKeyAdded && (rested || lifted)) {
            addLetter(key);
        }
        // Once mFirstKey is null, later events go to the superclass until the next ACTION_DOWN.
        if (lifted || action == MotionEvent.ACTION_CANCEL) {
            mFirstKey = null;
            mService.onSwipeEnd();
        }
        // Engaged events are consumed and never reach the superclass.
        return true;
    }
}
