package com.cyvira.horiv2;

public class Strings {
    /** Debug logging and toasts; off in release builds. */
    public static final boolean D = false;
}
