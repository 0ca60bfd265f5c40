/*
 * Main-thread step that runs once the client key is set: it loads the SSO top page for loginUrl,
 * then starts the login timeout.
 */
package com.solvoria.android.sdk.common;

class LoadLoginUrlRunnable implements Runnable {
    final ClientKeyRunnable owner;

    LoadLoginUrlRunnable(ClientKeyRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.dialog.loadUrl(UrlBuilder.buildSsoTopUrl(owner.owner.loginUrl));
        owner.owner.startTimeout();
    }
}
