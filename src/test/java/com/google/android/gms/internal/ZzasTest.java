/*
 * Tests zzas through Signals, a subclass whose hooks return fixed bytes, a fixed zzbe and the
 * stack length. The first test checks how signal strings come out of those bytes and what an empty
 * or null signal gives. The second test feeds down, move, up and cancel events, then reads the
 * counters and kept events. It also shows that a position-only tap and a view signal change that
 * state.
 */
package com.google.android.gms.internal;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ZzasTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A caller's subclass: a fixed signal, fixed touch data, the stack depth. */
    static class Signals extends zzas {
        byte[] signal = {1, 2, 3};
        zzae.zza proto;

        Signals(Context context) { super(context); }

        /**
         * The string "3" the first test expects from the key-only call is this depth.
         */
        protected long a(StackTraceElement[] stackTrace) { return stackTrace.length; }

        protected zzag.zza a(Context context, zzae.zza proto) {
            // Kept so the test can see whether a byte array became a proto.
            this.proto = proto;
            // A null signal returns null, so the test can reach that branch.
            return signal == null ? null : new zzag.zza(signal);
        }

        protected zzag.zza a(Context context, View view) {
            // Throwing on null proves that the view overload was given a real view.
            if (view == null) throw new IllegalStateException("no view");
            return new zzag.zza(signal);
        }

        protected zzbe b(MotionEvent motionEvent) {
            zzbe data = new zzbe();
            // Four distinct values let the sums in the second test show how often this hook ran.
            data.d = 2L; data.g = 3L; data.e = 5L; data.h = 7L;
            return data;
        }
    }

    @Test
    public void signalStringsComeFromTheSubclassWithTheirErrorCodes() {
        Signals signals = new Signals(app);
        // The signal string is the subclass's bytes in URL-safe, unwrapped Base64.
        assertEquals(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP | Base64.URL_SAFE), signals.a(app));
        // The view overload gets the same bytes here, so it yields the same string.
        assertEquals(signals.a(app), signals.a(app, "key", new View(app)));
        // The test expects {8, 1} to reach the subclass as a non-null proto.
        signals.a(app, new byte[]{8, 1});
        assertNotNull(signals.proto);
        // The test expects {7} to reach it as null.
        signals.a(app, new byte[]{7});
        assertNull(signals.proto);
        assertEquals("3", signals.a(app, "key"));
        signals.signal = new byte[0];
        // An empty array gives "5".
        assertEquals("5", signals.a(app));
        signals.signal = null;
        // Null gives the same "5" as the empty array, so this test cannot tell those two cases
        // apart.
        assertEquals("5", signals.a(app));
    }

    @Test
    public void touchCountersCountEachKindOfEvent() {
        Signals signals = new Signals(app);
        signals.a(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, 2, 0);
        // Two batched samples give the move three points in all, which is the 3 counted below.
        move.addBatch(11, 3, 3, 1, 1, 0);
        move.addBatch(12, 4, 4, 1, 1, 0);
        signals.a(move);
        // Seven ups at x = 0 through 6; only six kept copies are counted.
        for (int i = 0; i < 7; i++) {
            signals.a(MotionEvent.obtain(0, 20 + i, MotionEvent.ACTION_UP, i, i, 0));
        }
        // One cancel, counted on its own.
        signals.a(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // downs, moves with history, their d+g and e+h sums, ups, cancels, kept up copies
        assertEquals("1 3 5 12 7 1 6", signals.c + " " + signals.d + " " + signals.h + " " + signals.i + " " + signals.e
                + " " + signals.f + " " + signals.b.size());
        // The field a holds the latest kept up event.
        assertSame(signals.b.getLast(), signals.a);
        assertTrue(signals.g > 0);
        // The flag starts true after real events; the position tap below turns it false.
        assertTrue(signals.j);

        // A tap given by position becomes an up event scaled by the density.
        signals.a(100, 50, 9);
        // The tap given by position clears the flag set by the real events.
        assertFalse(signals.j);
        // 6 is the x of the last of the seven ups, i = 6.
        assertEquals(6, signals.b.getLast().getX(), 0.01); // the kept up copies stay as they were
        // The tap's x is 100 scaled by the display density the test reads from the resources.
        assertEquals(100 * app.getResources().getDisplayMetrics().density, signals.a.getX(), 0.01);
        // The third argument becomes the event time.
        assertEquals(9, signals.a.getEventTime());

        // A signal for a view starts the counts afresh at the next event.
        signals.a(app, "key", new View(app));
        // The first event after the view signal is a down, so downs restart at 1 while ups and
        // kept copies are 0.
        signals.a(MotionEvent.obtain(0, 50, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("1 0 0", signals.c + " " + signals.e + " " + signals.b.size());
    }
}
