/*
 * init fills mKey once per process. It decodes the Base64 text saved under aes256Key, or generates
 * a new 256-bit AES key and saves it. instance() and init are synchronized, so concurrent first
 * calls share one object and one key.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's AES-256 key: made once per install and kept in the "dss_config" preferences; init loads it at start.
 */
public class Aes256Utiles {
    private static final String KEY_PREF = "aes256Key";
    private static Aes256Utiles sInstance;
    private SecretKey mKey;

    public static synchronized Aes256Utiles instance() {
        if (sInstance == null) {
            sInstance = new Aes256Utiles();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mKey != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_PREF, null);
        if (stored != null) {
            // Decoded with NO_WRAP to match how the key is encoded when saved below.
            mKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            return;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            mKey = generator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers of init need no catch.
            throw new IllegalStateException("AES is not available", e);
        }
        // commit writes to storage before returning, so the key is saved before init ends.
        prefs.edit().putString(KEY_PREF, Base64.encodeToString(mKey.getEncoded(), Base64.NO_WRAP)).commit();
    }
}
