/*
 * Stand-in for Firebase's app object (com.google.firebase.FirebaseApp; Google's Maven and its servers can't be reached
 * here). initializeApp keeps the options for the process; a later start replaces them.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;
    private final Context mContext;
    private final FirebaseOptions mOptions;

    private FirebaseApp(Context context, FirebaseOptions options) {
        mContext = context;
        mOptions = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        sDefault = new FirebaseApp(context.getApplicationContext(), options);
        return sDefault;
    }
}
