/*
 * Fires ten seconds after startTimeout and falls back to the normal login page, unless
 * loginTimedOut was already set to true in the meantime.
 */
package com.solvoria.android.sdk.common;

class LoginTimeoutRunnable implements Runnable {
    final SsoLoginController owner;

    LoginTimeoutRunnable(SsoLoginController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.loginTimedOut) {
            owner.loginTimedOut = true;
            owner.loadLoginPage();
        }
    }
}
