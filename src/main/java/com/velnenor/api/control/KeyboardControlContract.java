/*
 * Groups the version and string constants shared by the control API; the private constructor
 * prevents instantiation.
 */
package com.velnenor.api.control;

public final class KeyboardControlContract {
    /**
     * An int constant is inlined into callers at compile time, so a change reaches them only when
     * they are recompiled.
     */
    public static final int API_VERSION = 1;

    public static final String KEYBOARD_PACKAGE = "com.menny.android.velnenor";
    public static final String CONTROL_SERVICE_CLASS = "com.velnenor.control.KeyboardControlService";
    public static final String CONTROL_PERMISSION = "com.menny.android.velnenor.permission.CONTROL_KEYBOARD";
    public static final String PRIVATE_IME_OPTION_LAYOUT = "com.menny.android.velnenor.layout";

    private KeyboardControlContract() {
    }
}
