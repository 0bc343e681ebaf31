/*
 * Holds one permission name string, built by joining two literals, inside a nested permission
 * class.
 */
package com.brineto.gift;

/**
 * 权限获取
 * 
 *
 */
public final class Manifest {
    public final static class permission {
        public static final String gift = "getui.permission.GetuiService."
                + "comn.brineto.gift";
    }
}
