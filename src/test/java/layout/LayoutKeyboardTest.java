package layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syradex.ipakeyboard.R;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import keyboard.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout that the service loads, with the keys that the service handles. */
@RunWith(RobolectricTestRunner.class)
public class LayoutKeyboardTest {
    private static final List<Integer> EDITING = List.of(-5, 32, -4);

    private static Set<Integer> codes(int xml) {
        return new LayoutKeyboard(RuntimeEnvironment.getApplication(), xml).getKeys().stream()
                .map(key -> key.getCodes()[0]).collect(Collectors.toSet());
    }

    @Test
    public void layersHoldTheLayerKeys() {
        for (int xml : new int[]{R.xml.ipa2019_poanjnon_kirshenbaum, R.xml.ipa2019_poanjnon_micr,
                R.xml.special_keys, R.xml.weird_keys, R.xml.multi_tap, R.xml.multi_tap_qwerty, R.xml.gesture_keys}) {
            Set<Integer> codes = codes(xml);
            assertTrue(codes.containsAll(EDITING));
            assertTrue(codes.containsAll(List.of(-500, -501, -502, -503, -504, -505, -506, -507)));
        }
    }

    @Test
    public void baseLayersHoldLettersAndSystemKeys() {
        for (int xml : new int[]{R.xml.ipa2019, R.xml.ipa2005, R.xml.ipa1993, R.xml.default_, R.xml.gesture_qwerty}) {
            Set<Integer> codes = codes(xml);
            assertTrue(codes.containsAll(EDITING));
            assertTrue(codes.containsAll(List.of(-1, -501, -600, -601, 967)));
            for (int letter = 'a'; letter <= 'z'; letter++) assertTrue(codes.contains(letter));
        }
        Keyboard.Key a = new LayoutKeyboard(RuntimeEnvironment.getApplication(), R.xml.ipa2019).getKeys().stream()
                .filter(key -> key.getCodes()[0] == 'a').findFirst().get();
        assertEquals(R.xml.popup_template, a.getPopupResId());
        assertTrue(a.getPopupCharacters().toString().contains("ɑʌ"));
    }
}
