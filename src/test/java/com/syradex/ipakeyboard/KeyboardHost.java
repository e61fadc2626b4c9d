package com.syradex.ipakeyboard;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import keyboard.Keyboard;
import keyboard.KeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, as Android plays it for an input method: Robolectric creates App, then the
 * service is created, its interface and input view made, an editor bound, and keys touched.
 */
final class KeyboardHost {
    final IPAKeyboardService service = Robolectric.setupService(IPAKeyboardService.class);
    /** The editor, in an app's window. */
    final EditText editor;
    final View inputView;
    final IPAKeyboardView view;

    KeyboardHost() {
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        editor = new EditText(app.get());
        app.get().setContentView(editor);
        editor.requestFocus();
        app.windowFocusChanged(true);
        service.onInitializeInterface();
        inputView = service.onCreateInputView();
        view = inputView.findViewById(R.id.keyboard_input_view);
        // Laid out at a phone's width, as the input method's window lays it out.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        inputView.layout(0, 0, 480, inputView.getMeasuredHeight());
        bind(EditorInfo.IME_NULL);
    }

    /** Binds the editor with these IME options (an editor action, or EditorInfo.IME_NULL). */
    void bind(int imeOptions) {
        editor.setImeOptions(imeOptions);
        EditorInfo info = new EditorInfo();
        InputMethod inputMethod = (InputMethod) service.onCreateInputMethodInterface();
        inputMethod.startInput(editor.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
    }

    /** The shown key whose first code is the given number, or else whose label it is. */
    static Keyboard.Key key(KeyboardView on, String name) {
        for (Keyboard.Key key : on.getKeyboard().getKeys()) {
            if (name.equals(String.valueOf(key.getLabel())) || name.equals(String.valueOf(key.getCodes()[0]))) {
                return key;
            }
        }
        throw new IllegalArgumentException("no key " + name);
    }

    /** A finger put on the key's centre, held for holdMillis, then lifted. */
    static void touch(KeyboardView on, Keyboard.Key key, long holdMillis) {
        float x = key.getX() + key.getWidth() / 2f;
        float y = key.getY() + key.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        on.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        on.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Touches a key ("a", or a code such as "-1"), or with "a~ɑ" long-presses a, then ɑ in its popup. */
    void type(String token) {
        int tilde = token.indexOf('~', 1);
        if (tilde < 0) {
            touch(view, key(view, token), 0);
            return;
        }
        touch(view, key(view, token.substring(0, tilde)), ViewConfiguration.getLongPressTimeout() + 100);
        KeyboardView popup = popup().findViewById(R.id.keyboardView);
        touch(popup, key(popup, token.substring(tilde + 1)), 0);
    }

    /** The content of the last popup that a long press showed. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    String hint() {
        return ((TextView) inputView.findViewById(R.id.hint_text)).getText() + " | "
                + ((TextView) inputView.findViewById(R.id.alt_text)).getText();
    }
}
