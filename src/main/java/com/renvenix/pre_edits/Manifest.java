/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.renvenix.pre_edits;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE =
                "com.renvenix.pre_edits.permission.C2D_MESSAGE";
    }
}
