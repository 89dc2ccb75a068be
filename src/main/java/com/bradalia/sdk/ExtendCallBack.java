/*
 * Result callback for actions started through Extend: success or failure.
 */
package com.bradalia.sdk;

public interface ExtendCallBack {
    void onSuccess();
    void onFailed();
}
