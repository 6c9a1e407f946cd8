// Stands in for the ads SDK's signal encoder: Base64 of the signal, led by an MD5 of key and signal when hashed.
package com.google.android.gms.internal;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class zzao {
    private static MessageDigest digest;

    public static synchronized void a() throws NoSuchAlgorithmException {
        if (digest == null) {
            digest = MessageDigest.getInstance("MD5");
        }
    }

    public static synchronized String a(zzag.zza signal, String key, boolean hashed) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] bytes = signal.a;
        if (hashed) {
            a();
            if (key != null) {
                digest.update(key.getBytes("UTF-8"));
            }
            byte[] hash = digest.digest(bytes);
            byte[] joined = new byte[hash.length + bytes.length];
            System.arraycopy(hash, 0, joined, 0, hash.length);
            System.arraycopy(bytes, 0, joined, hash.length, bytes.length);
            bytes = joined;
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
