/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.telrovel.loop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galreto.pool.permission.C2D_MESSAGE";
    }
}
