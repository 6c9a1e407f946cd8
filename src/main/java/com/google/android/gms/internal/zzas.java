/*
 * Gathers touch statistics from MotionEvents and, on request, turns them into a string signal that
 * a subclass builds and zzao.a encodes. a(MotionEvent) updates counters by action type and keeps
 * copies of up events. The a(Context, ...) entry points all funnel into one private builder, which
 * returns a numeric error code as a string when building fails. After a signal is built from a
 * view, flag l makes the next touch event first reset every counter and recycle the stored events,
 * so each view-based signal covers the touches since the previous one. a(int, int, int) replaces
 * the last up event with a synthetic one.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class zzas implements zzar {
    protected long f = 0;
    protected DisplayMetrics k;
    protected long c = 0;
    protected boolean j = false;
    protected MotionEvent a;
    protected long g = 0;
    private boolean l = false;
    protected long d = 0;
    protected long h = 0;
    /**
     * Owned copies of up events, capped at six. Each copy is obtained here and recycled on
     * eviction or reset, and a may point at the newest one.
     */
    protected LinkedList<MotionEvent> b = new LinkedList<>();
    protected long i = 0;
    protected long e = 0;

    /**
     * Any failure leaves k null. A null k later makes a(int, int, int) set a to null and stops i
     * from accumulating.
     */
    protected zzas(Context context) {
        try {
            zzao.a();
            this.k = context.getResources().getDisplayMetrics();
        } catch (Throwable th) {
        }
    }

    // Error codes: 5 no signal, 7 encoding or digest failure, 3 any other failure.
    private String a(Context context, String str, boolean fromView, View view, byte[] bytes) {
        zzag.zza signal;
        zzae.zza parsed = null;
        // Null, empty or unparseable bytes all reach the subclass as a null proto.
        if (bytes != null && bytes.length > 0) {
            try {
                parsed = zzae.zza.a(bytes);
            } catch (zzbxs e) {
                parsed = null;
            }
        }
        try {
            if (fromView) {
                signal = a(context, view);
                this.l = true;
            } else {
                signal = a(context, parsed);
            }
            // A null signal, or one whose g() is 0, yields code 5. Otherwise zzao.a encodes the
            // signal, with the negation of a(fromView) as its third argument.
            return (signal == null || signal.g() == 0) ? Integer.toString(5) : zzao.a(signal, str, !a(fromView));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toString(7);
        } catch (UnsupportedEncodingException e) {
            return Integer.toString(7);
        } catch (Throwable th) {
            return Integer.toString(3);
        }
    }

    private static boolean a(zzbe touchData) {
        return touchData != null && touchData.d != null && touchData.g != null;
    }

    private static boolean a(boolean fromView) {
        // True when flag bJ is off, or when bP is on and the signal came from a view.
        return !zzgd.bJ.c().booleanValue() || (zzgd.bP.c().booleanValue() && fromView);
    }

    private boolean b(zzbe touchData) {
        return this.k != null && touchData != null && touchData.e != null && touchData.h != null;
    }

    @Override
    public String a(Context context) {
        // Throws only when zzbf.b() holds and flag bO is on. The byte[] overload applies the same
        // guard, but the view overload does not.
        if (zzbf.b() && zzgd.bO.c().booleanValue()) {
            throw new IllegalStateException("The caller must not be called from the UI thread.");
        }
        return a(context, null, false, null, null);
    }

    @Override
    public String a(Context context, String str, View view) {
        return a(context, str, true, view, null);
    }

    protected abstract long a(StackTraceElement[] stackTrace) throws zzba;

    protected abstract zzag.zza a(Context context, zzae.zza proto);

    protected abstract zzag.zza a(Context context, View view);

    protected abstract zzbe b(MotionEvent motionEvent) throws zzba;

    @Override
    public void a(MotionEvent motionEvent) {
        if (this.l) {
            this.f = 0;
            this.e = 0;
            this.d = 0;
            this.c = 0;
            this.g = 0;
            this.i = 0;
            this.h = 0;
            Iterator<MotionEvent> it = this.b.iterator();
            while (it.hasNext()) {
                it.next().recycle();
            }
            this.b.clear();
            this.a = null;
            this.l = false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.c++;
                break;
            case MotionEvent.ACTION_UP:
                this.a = MotionEvent.obtain(motionEvent);
                this.b.add(this.a);
                // Adding a seventh copy evicts and recycles the oldest, which keeps the list at
                // six.
                if (this.b.size() > 6) {
                    this.b.remove().recycle();
                }
                this.e++;
                try {
                    // g takes the subclass's value for the current stack trace; a zzba leaves the
                    // previous g in place.
                    this.g = a(new Throwable().getStackTrace());
                    break;
                } catch (zzba e) {
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                // Counts the batched samples plus the current one, so an event with 3 historical
                // points adds 4.
                this.d += motionEvent.getHistorySize() + 1;
                try {
                    zzbe touchData = b(motionEvent);
                    // h grows only when both d and g of the sample are non-null. i additionally
                    // needs display metrics, which b(zzbe) checks.
                    if (a(touchData)) {
                        this.h += touchData.d + touchData.g;
                    }
                    if (b(touchData)) {
                        this.i = touchData.h + touchData.e + this.i;
                    }
                    break;
                } catch (zzba e) {
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                this.f++;
                break;
            default:
                break;
        }
        this.j = true;
    }

    public String a(Context context, String str) {
        return a(context, str, null);
    }

    public String a(Context context, byte[] bytes) {
        if (zzbf.b() && zzgd.bO.c().booleanValue()) {
            throw new IllegalStateException("The caller must not be called from the UI thread.");
        }
        return a(context, null, false, null, bytes);
    }

    @Override
    public void a(int x, int y, int eventTime) {
        // An up copy still in b is owned by the list, which recycles it on eviction or reset.
        if (this.a != null && !this.b.contains(this.a)) {
            this.a.recycle();
        }
        if (this.k != null) {
            // Coordinates are scaled by screen density, so x of 10 at density 2.0 becomes 20.0.
            // Down time is 0, and the eventTime argument is used as it is.
            this.a = MotionEvent.obtain(0, eventTime, MotionEvent.ACTION_UP, x * this.k.density, y * this.k.density, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
        } else {
            this.a = null;
        }
        // j stays false, marking a as synthetic, until the next real event sets it true again.
        this.j = false;
    }
}
