/*
 * Posted by AutoLoginResponse 1 s after an accepted guest login, it reports success through the
 * panel's callback.
 */
package app.login;

class DismissAfterDelay implements Runnable {

    final AutoLoginResponse response;

    DismissAfterDelay(AutoLoginResponse response) {
        this.response = response;
    }

    @Override
    public void run() {
        response.panel.loginCallback.onLoginSuccess();
    }
}
