package com.app.base.util.core;

import android.app.Application;

/**
 * Stand-in for the base library's application holder (not served by any registry): returns the
 * running Application, which the framework's ActivityThread keeps, or null before it exists.
 */
public final class AppHolder {
    private AppHolder() {
    }

    public static Application get() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
