/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.renvitro.android.fuelcosts;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renvitro.android.fuelcosts.permission.C2D_MESSAGE";
    }
}
