/*
 * Posted by ThirdPartyResponse 1 s after an accepted channel login, it reports success through the
 * panel's login callback.
 */
package app.login;

class CompleteRunnable implements Runnable {
    final ThirdPartyResponse response;

            CompleteRunnable(ThirdPartyResponse response) {
        this.response = response;
    }

    @Override
    public void run() {
        response.panel.loginCallback.onLoginSuccess();
    }
}
