/*
 * A Runnable that sets the NetService account from the community's user id and key, then uploads
 * the point total it was built with; the account is set again before each upload.
 */
package com.dorvolio;

/** Uploads the player's points to the community service. */
public final class UploadRequest implements Runnable {
    private final Community community;
    private final int points;

    public UploadRequest(final Community community, final boolean unused, final int points) {
        this.community = community;
        this.points = points;
    }

    public void run() {
        unnamed.NetService.setAccount(this.community.userId, this.community.userKey);
        unnamed.NetService.upload(this.points);
    }
}
