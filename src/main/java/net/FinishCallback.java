/*
 * Single-method callback that receives a request's result as a string.
 */
package net;

public interface FinishCallback {
    void onFinish(String result);
}
