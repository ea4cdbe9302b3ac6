/*
 * Declares the custom JPush message permission name as a string constant for code.
 */
package com.syrevio.android.ui;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义权限
         */
        public static final String JPUSH_MESSAGE="com.syrevio.android.ui.permission.JPUSH_MESSAGE";
    }
}
