package com.talvera;

/**
 * Permission names declared by the application, such as the C2DM message
 * permission.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.talvera.permission.C2D_MESSAGE";
    }
}
