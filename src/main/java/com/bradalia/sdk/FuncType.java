/*
 * Integer codes for Extend's function requests; the share and store codes are not consecutive.
 */
package com.bradalia.sdk;

public class FuncType {

    public static final int SHARE_URL = 101;
    public static final int SHARE_IMG = 104;
    public static final int FANSHOME = 103;
    public static final int APPSTORE = 105;

    /**
     * Ad codes; Extend has no branch for them.
     */
    public static final int ADMOB_INSTER_AD = 200;
    public static final int ADMOB_REWARD_INTERST_AD = 201;
    public static final int ADMOB_REWARD_AD=  202;

}
