// Stands in for protobuf nano's InvalidProtocolBufferNanoException.
package com.google.android.gms.internal;

import java.io.IOException;

public class zzbxs extends IOException {
}
