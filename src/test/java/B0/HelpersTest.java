package B0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import J0.c_2;

/** The first commit's helpers: B0.d_2 (collection to array) and J0.c_2 (handlers). */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** A collection whose size() says one number while its iterator gives the list's elements. */
    private static AbstractCollection<String> lying(int size, List<String> elements) {
        return new AbstractCollection<String>() {
            @Override public Iterator<String> iterator() { return elements.iterator(); }
            @Override public int size() { return size; }
        };
    }

    @Test
    public void copiesCollectionsIntoArrays() {
        List<String> three = Arrays.asList("a", "b", "c");
        assertArrayEquals(three.toArray(), d_2.toArray(three));
        assertArrayEquals(three.toArray(), d_2.toArray(lying(1, three)));
        assertArrayEquals(new Object[]{"a"}, d_2.toArray(lying(3, three.subList(0, 1))));
        assertEquals(0, d_2.toArray(List.of()).length);

        String[] room = {"x", "x", "x", "x", "x"};
        assertSame(room, d_2.toArray(three, room));
        assertArrayEquals(new String[]{"a", "b", "c", null, "x"}, room);
        String[] small = new String[1];
        String[] grown = d_2.toArray(lying(1, three), small);
        assertNotSame(small, grown);
        assertArrayEquals(new String[]{"a", "b", "c"}, grown);
        assertArrayEquals(new String[]{"a"}, d_2.toArray(lying(3, three.subList(0, 1)), new String[0]));
        String[] none = {"x"};
        d_2.toArray(List.of(), none);
        assertNull(none[0]);
    }

    @Test
    public void makesHandlersAndTheMainDispatcher() {
        Handler async = c_2.asHandler(Looper.getMainLooper(), true);
        Message message = async.obtainMessage();
        async.sendMessage(message);
        assertTrue(message.isAsynchronous());
        HandlerThread thread = new HandlerThread("t");
        thread.start();
        assertSame(thread.getLooper(), c_2.asHandler(thread.getLooper(), false).getLooper());
        thread.quit();

        assertNotNull(c_2.mainDispatcher);
        boolean[] ran = {false};
        c_2.mainDispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran[0] = Looper.myLooper() == Looper.getMainLooper());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
