/*
 * Holds permission name strings in a nested permission class. Main imports
 * android.Manifest.permission instead, so its CAMERA check uses the platform class.
 */
package com.jalvono.agilebio.lcstoragemanagerv2;

/**
* Permission names used by this application.
*/

public final class Manifest {
    public static final class permission {
        private final static String packageName = "com.agilebio.tubescan";
        public final static String C2D_MESSAGE = packageName+".permission.C2D_MESSAGE";
        public final static String FLASHLIGHT = "android.permission.FLASHLIGHT";

    }

}
