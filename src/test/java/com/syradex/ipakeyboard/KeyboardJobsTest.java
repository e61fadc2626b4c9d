package com.syradex.ipakeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import keyboard.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The jobs of the keyboard, each driven as a user drives it: touches on IPAKeyboardView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardJobsTest.PickerShadow.class)
public class KeyboardJobsTest {
    /** Notes that the input-method picker was asked for. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final KeyboardHost host = new KeyboardHost();

    private String text() {
        return host.editor.getText().toString();
    }

    private void type(String... tokens) {
        for (String token : tokens) host.type(token);
    }

    /** A canvas that keeps the texts drawn on it, and the rectangles drawn with a translucent paint. */
    private static final class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<RectF> shaded = new ArrayList<>();

        Recorder() {
            super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            if (paint.getAlpha() < 255) shaded.add(rect);
        }
    }

    private Recorder draw() {
        Recorder canvas = new Recorder();
        host.view.draw(canvas);
        return canvas;
    }

    private int icon(String key) {
        return shadowOf(KeyboardHost.key(host.view, key).getIcon()).getCreatedFromResId();
    }

    @Test
    public void startSetsTheFontAndShowsTheBaseLayer() {
        assertEquals("fonts/Roboto-Custom.ttf", shadowOf(Typeface.DEFAULT).getFontDescription().getFamilyName());
        assertEquals(-500, host.view.getKeyboardType());
        assertNotNull(KeyboardHost.key(host.view, "q"));
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.hint_bar).getVisibility());
        assertEquals(app.getString(R.string.hint_bar_default_text) + " | ?", host.hint());
    }

    @Test
    public void typingCommitsAndTheHintBarNamesTheKey() {
        type("p");
        assertEquals("p", text());
        assertEquals("voiceless bilabial plosive | p", host.hint());
        type("-501", "-504", "770");
        assertEquals("p\u0302", text());
        assertEquals(new IpaSymbols(app).getLabel(770) + " | ◌\u0302", host.hint());
        type("space");
        assertEquals("space | space", host.hint());
        type("-501", "1");
        assertEquals("p\u0302 1", text());
        assertEquals("numbers | numbers", host.hint());
        type("-507", "t͡ʃ", "ː");
        assertEquals("p\u0302 1t͡ʃː", text());
    }

    @Test
    public void shiftCyclesOffShiftCapsLock() {
        assertEquals(R.drawable.ic_keyboard_shift, icon("-1"));
        type("-1");
        assertEquals(R.drawable.ic_keyboard_shift_on, icon("-1"));
        type("a", "b");
        assertEquals(R.drawable.ic_keyboard_shift, icon("-1"));
        type("-1", "-1");
        assertEquals(R.drawable.ic_keyboard_capslock, icon("-1"));
        type("c", "d", "-1");
        assertEquals(R.drawable.ic_keyboard_shift, icon("-1"));
        type("e");
        assertEquals("AbCDe", text());
    }

    @Test
    public void deleteAndEnter() {
        host.editor.setText("abc");
        host.editor.setSelection(1, 2);
        type("-5");
        assertEquals("ac", text());
        type("-5");
        assertEquals("c", text());

        List<String> actions = new ArrayList<>();
        host.editor.setSingleLine();
        host.editor.setOnEditorActionListener((v, id, event) -> actions.add(id + (event == null ? "" : " key " + event.getKeyCode() + " " + event.getAction())));
        host.bind(EditorInfo.IME_ACTION_SEND);
        type("-4");
        host.bind(EditorInfo.IME_NULL);
        type("-4");
        assertEquals(List.of("4", "0 key 66 0", "0 key 66 1"), actions);
        assertFalse(host.service.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    @Test
    public void toneContoursCommitTheirToneLetters() {
        type("-501", "-504");
        for (int code = -1000; code >= -1009; code--) type(String.valueOf(code));
        assertEquals("˩˥˥˩˦˥˩˨˧˦˧˥˧˧˩˩˧˧˩˦˨˦", text());
        // Typed inside the text, the contour leaves the cursor right after it.
        host.editor.setSelection(1);
        type("-1000");
        assertEquals(3, host.editor.getSelectionStart());
    }

    @Test
    public void layersSwitchAndShadeTheirKey() {
        type("-501");
        assertEquals(-501, host.view.getKeyboardType());
        type("-503");
        Keyboard.Key shown = KeyboardHost.key(host.view, "-503");
        RectF shaded = draw().shaded.get(0);
        assertEquals(shown.getX(), (int) shaded.left);
        assertEquals(shown.getY(), (int) shaded.top);
        type("-500", "-501");
        assertEquals(-503, host.view.getKeyboardType());
    }

    @Test
    public void longPressShowsThePopup() {
        type("a~ɑ");
        assertEquals("ɑ", text());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertFalse(popup.isShowing());
        Keyboard.Key b = KeyboardHost.key(host.view, "b");
        KeyboardHost.touch(host.view, b, 1000);
        assertTrue(popup.isShowing());
        // The popup is placed in the window from its top-left corner, its right edge by the key's.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(Gravity.START | Gravity.TOP, at.gravity);
        assertTrue(at.x <= b.getX() + b.getWidth() && at.x + at.width >= b.getX() + b.getWidth());
        assertTrue(KeyboardHost.popup().findViewById(R.id.closeBox).performClick());
        assertFalse(popup.isShowing());
        assertEquals("ɑ", text());
    }

    @Test
    public void systemKeysOpenSettingsAndThePicker() {
        type("-601");
        assertEquals(ImePreferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PickerShadow.shown);
        type("-600");
        assertTrue(PickerShadow.shown);
    }

    @Test
    public void settingsReachTheRunningKeyboard() {
        ImePreferences settings = Robolectric.buildActivity(ImePreferences.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings);
        assertNotNull(fragment.findPreference("select_keyboard_layout"));

        type("ɡ", "χ");
        assertEquals("ɡꭓ", text());
        prefs.edit().putBoolean("swap_g", false).putBoolean("swap_chi", false)
                .putBoolean("show_hint_bar", false).putBoolean("show_alternates", false)
                .putString("select_keyboard_layout", "2").commit();
        assertEquals(View.GONE, host.inputView.findViewById(R.id.hint_bar).getVisibility());
        assertFalse(draw().texts.contains("ɑ"));
        host.bind(EditorInfo.IME_NULL);
        type("g", "χ");
        assertEquals("ɡꭓgχ", text());
        assertEquals(0, KeyboardHost.key(host.view, "a").getPopupResId());

        prefs.edit().putBoolean("vibrate_on_press", false).commit();
        prefs.edit().putBoolean("vibrate_on_press", true).commit();
        assertEquals(Manifest.permission.VIBRATE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void keysVibrateWithTheSettingAndThePermission() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Vibrator.class);
        type("a");
        prefs.edit().putBoolean("vibrate_on_press", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        type("a");
        assertNull(shadowOf(vibrator).getPattern());
        prefs.edit().putBoolean("vibrate_on_press", true).commit();
        type("a");
        assertEquals(20, shadowOf(vibrator).getPattern()[1]);
    }

    @Test
    public void alternatesAreDrawnOnTheirKeys() {
        List<String> texts = draw().texts;
        assertTrue(texts.contains("ɑ") && texts.contains("ʌ") && texts.contains("ɱ"));
    }
}
