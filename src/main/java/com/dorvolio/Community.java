/*
 * Reads the community service's host, port, game, channel, version and account from application
 * properties when constructed, and passes a MIDlet on to NetService to open its screens.
 */
package com.dorvolio;

import javax.microedition.midlet.MIDlet;

/** The community service's settings, read from the MIDlet's application properties. */
public final class Community {
    public String host;
    public int port;
    public String gameId;
    public String channelId;
    public String version;
    public String userId;
    public String userKey;

    public Community() {
        this.host = property("Community-Host");
        // getAppProperty returns null for an absent property, and Integer.parseInt then throws
        // NumberFormatException, so a missing or non-numeric port stops construction.
        this.port = Integer.parseInt(property("Community-Port"));
        this.gameId = property("Community-Game");
        this.channelId = property("Community-Channel");
        this.version = property("MIDlet-Version");
        this.userId = property("Community-User");
        this.userKey = property("Community-Key");
    }

    private static String property(final String name) {
        // Needs Tmpmidlet.instance to be set before any Community is built.
        return Tmpmidlet.instance.getAppProperty(name);
    }

    public static void openCommunity(final MIDlet midlet) {
        unnamed.NetService.showCommunity(midlet);
    }

    public static void openRecommendations(final MIDlet midlet) {
        unnamed.NetService.showRecommendations(midlet);
    }
}
