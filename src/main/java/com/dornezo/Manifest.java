package com.dornezo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    public static final class permission {
        /**
         * Generated constant holding the app's custom JPush message permission name.
         */
        public static final String JPUSH_MESSAGE="com.dornezo.permission.JPUSH_MESSAGE";
    }
}
