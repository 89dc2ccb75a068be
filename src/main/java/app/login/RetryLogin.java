/*
 * Posted by SilentLoginResponse 1 s after an accepted password login, it reports success through
 * the panel's callback.
 */
package app.login;

class RetryLogin implements Runnable {

    final SilentLoginResponse response;

            RetryLogin(SilentLoginResponse response) {
        this.response = response;
    }

    @Override
    public void run() {
        response.panel.loginCallback.onLoginSuccess();


    }
}
