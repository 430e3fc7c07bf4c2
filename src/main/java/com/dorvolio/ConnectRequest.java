package com.dorvolio;

/** Signs in to the community service with the account of the settings. */
public final class ConnectRequest implements Runnable {
    private final Engine engine;

    public ConnectRequest(final Engine engine) {
        this.engine = engine;
    }

    public void run() {
        unnamed.NetService.setAccount(this.engine.userId, this.engine.userKey);
        unnamed.NetService.signIn();
    }
}
