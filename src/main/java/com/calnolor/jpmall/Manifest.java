/*
 * Holds the package's C2D_MESSAGE permission name as a constant for GCM push messaging.
 */
package com.calnolor.jpmall;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calnolor.jpmall.permission.C2D_MESSAGE";
    }
}
