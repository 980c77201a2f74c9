/*
 * Holds two custom permission name strings as constants, nested in a permission class like the
 * platform's own Manifest.
 */
package com.mm.android.direct.gdmssphone;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mm.android.direct.securityalarms.arcam.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.mm.android.direct.gdmssphone.permission.JPUSH_MESSAGE";
    }
}
