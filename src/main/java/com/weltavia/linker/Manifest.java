/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.weltavia.linker;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.weltavia.linker.permission.C2D_MESSAGE";
    }
}
