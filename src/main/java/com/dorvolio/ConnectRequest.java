package com.dorvolio;

/** Signs in to the community service with the account of the settings. */
public final class ConnectRequest implements Runnable {
    private final Community community;

    public ConnectRequest(final Community community) {
        this.community = community;
    }

    public void run() {
        unnamed.NetService.setAccount(this.community.userId, this.community.userKey);
        unnamed.NetService.signIn();
    }
}
