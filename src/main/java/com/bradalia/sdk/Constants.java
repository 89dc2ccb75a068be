/*
 * Shared SDK strings; SDK_Version is a mutable static, unlike LOCAL_SWITCH_CIPHER.
 */
package com.bradalia.sdk;

public class Constants {

    public static final String LOCAL_SWITCH_CIPHER = "/debug";
    public static String SDK_Version = "1.3.0";
}
