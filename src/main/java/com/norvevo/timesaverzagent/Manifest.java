/*
 * Declares the app-specific C2D_MESSAGE permission name as a reusable string constant.
 */
package com.norvevo.timesaverzagent;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvevo.timesaverzagent.permission.C2D_MESSAGE";
    }
}
