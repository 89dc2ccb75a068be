// Stand-in for AppsFlyer's AFInAppEventParameterName: names of predefined event values.
package com.appsflyer;

public final class AFInAppEventParameterName {
    public static final String CURRENCY = "af_currency";
    public static final String REVENUE = "af_revenue";

    private AFInAppEventParameterName() {
    }
}
