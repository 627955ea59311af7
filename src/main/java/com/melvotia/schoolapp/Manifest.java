/*
 * Holds a single permission name string scoped to this package.
 */
package com.melvotia.schoolapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melvotia.schoolapp.permission.C2D_MESSAGE";
    }
}
