package keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.syradex.ipakeyboard.R;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
    private final int keyHeight = Math.round(48 * context.getResources().getDisplayMetrics().density);
    private final StringBuilder log = new StringBuilder();

    @Test
    public void laysOutRowsWithPercentAndDpSizesAndCodes() {
        List<Keyboard.Key> keys = new Keyboard(context, R.xml.ipa2019).getKeys();
        int w = Math.round(displayWidth * 0.1f);
        Keyboard.Key q = keys.get(0), w1 = keys.get(1), chi = keys.get(19), shift = keys.get(20);
        assertEquals(List.of('q' + 0, 0, 0, w, keyHeight), List.of(q.getCodes()[0], q.getX(), q.getY(), q.getWidth(), q.getHeight()));
        assertEquals(List.of(w, 'w' + 0), List.of(w1.getX(), w1.getCodes()[0]));
        assertEquals(List.of(967, 9 * w, keyHeight), List.of(chi.getCodes()[0], chi.getX(), chi.getY()));
        assertEquals(List.of(-1, 0, 2 * keyHeight, Math.round(displayWidth * 0.15f)),
                List.of(shift.getCodes()[0], shift.getX(), shift.getY(), shift.getWidth()));
        assertEquals(R.xml.popup_template, q.getPopupResId());
    }

    @Test
    public void popupKeyboardWrapsAtColumnsOrDisplayWidth() {
        Keyboard popup = new Keyboard(context, R.xml.popup_template, "abcde", 2, 0);
        Keyboard.Key e = popup.getKeys().get(4);
        int w = Math.round(displayWidth * 0.1f);
        assertEquals(List.of('e' + 0, "e", 0, 2 * keyHeight, 2 * w, 3 * keyHeight),
                List.of(e.getCodes()[0], e.getLabel(), e.getX(), e.getY(), popup.getWidth(), popup.getHeight()));
        Keyboard fit = new Keyboard(context, R.xml.popup_template, "abcdefghijkl", -1, w);
        assertEquals(List.of(0, keyHeight), List.of(fit.getKeys().get(9).getX(), fit.getKeys().get(9).getY()));
    }

    @Test
    public void touchTypesKeyAndLongPressConsumesIt() {
        KeyboardView view = new KeyboardView(context, null) {
            @Override
            protected boolean onLongPress(Keyboard.Key key) {
                log.append("long ").append(key.getLabel()).append(';');
                return true;
            }
        };
        view.setKeyboard(new Keyboard(context, R.xml.ipa2019));
        view.setOnKeyboardActionListener(new Log());
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        assertEquals("press 113;key 113;release 113;", log.toString());
        log.setLength(0);
        touch(view, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        touch(view, MotionEvent.ACTION_UP);
        assertEquals("press 113;long q;release 113;", log.toString());
    }

    private static void touch(KeyboardView view, int action) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    private class Log implements KeyboardView.OnKeyboardActionListener {
        public void onPress(int code) { log.append("press ").append(code).append(';'); }
        public void onRelease(int code) { log.append("release ").append(code).append(';'); }
        public void onKey(int code, int[] codes) { log.append("key ").append(code).append(';'); }
        public void onText(CharSequence text) { log.append("text ").append(text).append(';'); }
        public void swipeLeft() {}
        public void swipeRight() {}
        public void swipeDown() {}
        public void swipeUp() {}
    }
}
