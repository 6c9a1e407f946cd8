// Stands in for the ads SDK's config message: bytes checked as protobuf wire format.
package com.google.android.gms.internal;

import java.nio.ByteBuffer;

public final class zzae {
    public static class zza {
        public static zza a(byte[] bytes) throws zzbxs {
            ByteBuffer in = ByteBuffer.wrap(bytes);
            try {
                while (in.hasRemaining()) {
                    int type = (int) b(in) & 7;
                    if (type == 0) {
                        b(in);
                    } else if (type == 1 || type == 2 || type == 5) {
                        in.position(in.position() + (type == 1 ? 8 : type == 5 ? 4 : (int) b(in)));
                    } else {
                        throw new zzbxs();
                    }
                }
            } catch (RuntimeException e) {
                throw new zzbxs();
            }
            // Returns an empty message whatever the bytes hold; a protobuf parse would fill in the
            // message's fields.
            return new zza();
        }

        private static long b(ByteBuffer in) {
            long value = 0;
            for (int shift = 0; ; shift += 7) {
                byte b = in.get();
                value |= (long) (b & 0x7f) << shift;
                if (b >= 0) {
                    return value;
                }
            }
        }
    }
}
