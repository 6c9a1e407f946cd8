// Stands in for the Wemob ad SDK's adapter init interface.
package com.wemob.ads.adapter;

import android.content.Context;

public interface InitAdapter {
    void init(Context context);
}
