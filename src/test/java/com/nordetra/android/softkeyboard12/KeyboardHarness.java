/*
 * Starts a SoftKeyboard service against a real EditText and does by hand the steps the system
 * takes to attach, bind, start and show it. The constructor runs these steps in order: it focuses
 * the editor, gives the keyboard window a token and a proxy for privileged calls, binds the
 * connection, starts input and shows the keyboard. It then idles the main looper. After that, tap,
 * type and pick feed the service input as its views would, and text, strip and completion read
 * back the editor, the suggestions and the last completion the editor received. Each instance owns
 * its own activity, editor and service.
 */
package com.nordetra.android.softkeyboard12;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Binds SoftKeyboard to an EditText as Android does and taps keys and suggestions the way the
 * views deliver them.
 */
public class KeyboardHarness {
    public final EditText editor;
    /** The editor's last completion committed by the keyboard. */
    public CompletionInfo completion;
    public final SoftKeyboard service;

    public KeyboardHarness(int inputType, int imeOptions) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The anonymous subclass only records the completion the editor is handed, so tests can
        // read it from the completion field.
        editor = new EditText(activity) {
            @Override
            public void onCommitCompletion(CompletionInfo text) {
                completion = text;
            }
        };
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        activity.setContentView(editor);
        // Editor focus plus window focus is the state in which a real editor receives the
        // keyboard.
        editor.requestFocus();
        controller.windowFocusChanged(true);
        service = Robolectric.setupService(SoftKeyboard.class);
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info with the input type and IME options set above, and
        // startInput hands that info to the service.
        InputConnection connection = editor.onCreateInputConnection(info);
        InputMethod inputMethod = service.onCreateInputMethodInterface();
        // The system's part of attachToken: the keyboard window gets its token.
        Object window = ReflectionHelpers.getField(service, "mWindow");
        // A fresh Binder is enough to act as the window token.
        ReflectionHelpers.callInstanceMethod(window, "setToken", ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        // And its link to the system, which answers the keyboard's own hide request.
        Object system = Proxy.newProxyInstance(IInputMethodPrivilegedOperations.class.getClassLoader(),
                new Class<?>[]{IInputMethodPrivilegedOperations.class}, (proxy, method, args) -> {
                    // Only hideMySoftInput is answered; every other privileged call returns null.
                    if (method.getName().equals("hideMySoftInput")) {
                        // The hide is routed back into the service, as the system would do it, and
                        // the future passed as the fourth argument is completed as the reply.
                        inputMethod.hideSoftInputWithToken(0, null, new Binder(), null);
                        ((CompletableFuture<?>) args[3]).complete(null);
                    }
                    return null;
                });
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(service, "mPrivOps"), "set",
                ReflectionHelpers.ClassParameter.from(IInputMethodPrivilegedOperations.class, system));
        // bindInput must come before startInput, the same order the system uses.
        inputMethod.bindInput(new InputBinding(connection, null, Process.myUid(), Process.myPid()));
        inputMethod.startInput(connection, info);
        // The system's part of showing the keyboard for the focused editor.
        inputMethod.showSoftInputWithToken(0, null, new Binder(), null);
        // Idling the looper runs whatever the show queued, so the view and the strip exist before
        // the constructor returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches only the keyboard shown now, by each key's first code, so after a mode change the
     * symbol keys are searched. An absent code fails the test with AssertionError.
     */
    public Keyboard.Key key(int code) {
        for (Keyboard.Key key : service.mInputView.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code + " on the keyboard shown");
    }

    /** Taps the key with this code as the keyboard view reports it. */
    public void tap(int code) {
        Keyboard.Key key = key(code);
        // The first code is passed as the primary code along with the key's full code array.
        service.onKey(key.codes[0], key.codes);
        ShadowLooper.idleMainLooper();
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            // Each char is used directly as a key code, so 'a' taps the key whose first code is
            // 97.
            tap(c);
        }
    }

    public String text() {
        return editor.getText().toString();
    }

    public java.util.List<String> strip() {
        // Returns the candidate view's own list, not a copy.
        return service.mCandidateView.mSuggestions;
    }

    /** Taps suggestion N on the strip where the strip draws it. */
    public void pick(int index) {
        // Scans x from 0 at y=1, sending only ACTION_DOWN until the view selects the wanted index,
        // then lifts at that same x. For example, if suggestion 1 starts at x=120, downs at 0 to
        // 119 select 0, the down at 120 selects 1, and the up is sent at 120.
        for (int x = 0; x < 100000; x++) {
            touch(service.mCandidateView, MotionEvent.ACTION_DOWN, x, 1);
            if (service.mCandidateView.mSelectedIndex == index) {
                touch(service.mCandidateView, MotionEvent.ACTION_UP, x, 1);
                return;
            }
        }
        throw new AssertionError("no suggestion " + index);
    }

    private static void touch(android.view.View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        // Once recycled, the event goes back to MotionEvent's pool and must not be used again.
        event.recycle();
    }
}
