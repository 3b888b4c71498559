/*
 * Holds one constant: the full name of the app's JPUSH_MESSAGE permission.
 */
package com.ellaza.wzmd.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ellaza.wzmd.app.permission.JPUSH_MESSAGE";
    }
}
