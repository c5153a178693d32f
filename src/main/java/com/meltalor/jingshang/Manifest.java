/*
 * Declares one constant naming a custom app permission.
 */
package com.meltalor.jingshang;

public final class Manifest {

    public static final class permission {
        public static final String TT_PANGOLIN = "com.meltalor.jingshang.openadsdk.permission.TT_PANGOLIN";
    }
}
