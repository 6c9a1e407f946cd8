// Stands in for the ads SDK's signal source: touch events in, signal strings out.
package com.google.android.gms.internal;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public interface zzar {
    String a(Context context);

    String a(Context context, String str, View view);

    void a(MotionEvent motionEvent);

    void a(int x, int y, int eventTime);
}
