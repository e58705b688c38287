package com.melvolio.nameofallah;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
