/*
 * Declares the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.qualeren.gcmimplementation;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.qualeren.gcmimplementation.permission.C2D_MESSAGE";
    }
}
