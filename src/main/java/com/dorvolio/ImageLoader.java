package com.dorvolio;

/** Uploads the player's points to the community service. */
public final class ImageLoader implements Runnable {
    private final Engine engine;
    private final int points;

    public ImageLoader(final Engine engine, final boolean unused, final int points) {
        this.engine = engine;
        this.points = points;
    }

    public void run() {
        unnamed.NetService.setAccount(this.engine.userId, this.engine.userKey);
        unnamed.NetService.upload(this.points);
    }
}
