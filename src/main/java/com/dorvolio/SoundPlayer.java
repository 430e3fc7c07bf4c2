/*
 * Plays one MIDI resource at a time through a Player held in a static field, so every SoundPlayer
 * instance shares it; play first stops and frees whatever is playing, then creates, loops and
 * starts the new player, and any failure goes to Platform.handleException.
 */
package com.dorvolio;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the game's MIDI tunes. */
public final class SoundPlayer {
    public static boolean enabled = true;
    public static Player player;

    public void play(final String resource, final int loopCount) {
        this.stop();
        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
            player.setLoopCount(loopCount);
            player.start();
        }
        catch (Exception ex) {
            Platform.handleException(ex);
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            }
            catch (Exception ex) {
                Platform.handleException(ex);
            }
            // Close and the reset to null run even when stop threw, because the catch only
            // reports, so a failed stop still frees the player and the next play can start.
            player.close();
            player = null;
        }
    }
}
