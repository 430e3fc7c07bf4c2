/*
 * Keeps game data in MIDP record stores that each hold one record: the settings as ints, wins and
 * losses per hero with the cleared marks, and up to three saved games in stores slot0 to slot2.
 * read and write do all store access, reading or replacing record 1. init loads the static records
 * and recordResult rewrites them in full. reload fills an instance's slot arrays, and saveGame
 * uses a fresh instance to pick a slot. Each writer must keep its reader's field order.
 */
package com.dorvolio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

/** Settings, the heroes' records and the three save slots, kept in RMS record stores. */
public final class SaveStore {
    private static final String SETTINGS = "settings";
    private static final String RECORDS = "records";
    private static final String SLOT = "slot";
    /**
     * Wins at index 0 and losses at index 1, for each of 9 heroes.
     */
    private static int[][] records = new int[9][2];

    public boolean[] used = new boolean[3];
    public int[][] dates = new int[3][5];
    public int[] stages = new int[3];
    public int[] levels = new int[3];
    public byte[][] boards = new byte[3][];
    public byte[] mapIndexes = new byte[3];
    public int[] moveCounts = new int[3];
    public boolean[] turnFlags = new boolean[3];
    public boolean[] handicapFlags = new boolean[3];
    public boolean[] hardModes = new boolean[3];
    public int[] aiDepths = new int[3];
    /**
     * Save times in milliseconds, used to find the oldest slot when all three are used.
     */
    private final long[] savedAt = new long[3];

    /** Reads the heroes' wins and losses and the cleared marks. */
    public static void init() {
        // Reset first, so a missing store leaves every count at zero; a short or broken record
        // keeps the values read before the error.
        records = new int[9][2];
        final DataInputStream in = read(RECORDS);
        if (in == null) {
            return;
        }
        try {
            for (int i = 0; i < 9; ++i) {
                records[i][0] = in.readInt();
                records[i][1] = in.readInt();
            }
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < 27; ++j) {
                    Game.cleared[i][j] = in.readBoolean();
                }
            }
        }
        catch (IOException ex) {
            Platform.handleException(ex);
        }
    }

    /** {computer first 0/1, handicap mode, AI level, sound off 0/1}. */
    public static int[] loadSettings() {
        final int[] settings = new int[4];
        final DataInputStream in = read(SETTINGS);
        try {
            // Without a stored record all four values stay 0; a record with fewer than four ints
            // ends in an IOException after the ones it holds.
            for (int i = 0; in != null && i < settings.length; ++i) {
                settings[i] = in.readInt();
            }
        }
        catch (IOException ex) {
            Platform.handleException(ex);
        }
        return settings;
    }

    public static void storeSettings(final int[] settings) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < settings.length; ++i) {
                out.writeInt(settings[i]);
            }
        }
        catch (IOException ex) {
            Platform.handleException(ex);
        }
        write(SETTINGS, bytes.toByteArray());
    }

    /** Counts a win or a loss against a hero and keeps it with the cleared marks. */
    public static void recordResult(final int hero, final boolean won) {
        // The whole store is rewritten on each result, counts and marks in the order init reads
        // them.
        ++records[hero][won ? 0 : 1];
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < 9; ++i) {
                out.writeInt(records[i][0]);
                out.writeInt(records[i][1]);
            }
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < 27; ++j) {
                    out.writeBoolean(Game.cleared[i][j]);
                }
            }
        }
        catch (IOException ex) {
            Platform.handleException(ex);
        }
        write(RECORDS, bytes.toByteArray());
    }

    /** {wins, losses} against a hero. */
    public static int[] getRecord(final int hero) {
        // Returns the live array rather than a copy.
        return records[hero];
    }

    /** Fills the lists of the three save slots from RMS. */
    public void reload() {
        for (int i = 0; i < 3; ++i) {
            final DataInputStream in = read(SLOT + i);
            this.used[i] = in != null;
            if (in == null) {
                continue;
            }
            try {
                // The field order matches saveGame: time, five date ints, stage, level, 90 cells,
                // map index, move count, three flags, depth and the two Game slot flags.
                this.savedAt[i] = in.readLong();
                for (int j = 0; j < 5; ++j) {
                    this.dates[i][j] = in.readInt();
                }
                this.stages[i] = in.readInt();
                this.levels[i] = in.readInt();
                this.boards[i] = new byte[Board.SIZE];
                in.readFully(this.boards[i]);
                this.mapIndexes[i] = in.readByte();
                this.moveCounts[i] = in.readInt();
                this.turnFlags[i] = in.readBoolean();
                this.handicapFlags[i] = in.readBoolean();
                this.hardModes[i] = in.readBoolean();
                this.aiDepths[i] = in.readInt();
                Game.challengeSlots[i] = in.readBoolean();
                Game.freshSlots[i] = in.readBoolean();
            }
            catch (IOException ex) {
                // A slot that fails to read is treated as empty.
                this.used[i] = false;
                Platform.handleException(ex);
            }
        }
    }

    /** Saves a game into the first free slot, else the oldest; returns the slot. */
    public static int saveGame(final Game game) {
        final SaveStore current = new SaveStore();
        current.reload();
        int slot = 0;
        // Scanning down from 2 ends at the lowest free slot. With only slot 0 used, slot becomes 2
        // and then 1, ending at 1.
        for (int i = 2; i >= 0; --i) {
            if (!current.used[i]) {
                slot = i;
            }
        }
        // When all three slots are used, slot starts at 0 and moves to any slot with an earlier
        // save time, ending at the oldest.
        if (current.used[slot]) {
            for (int i = 1; i < 3; ++i) {
                if (current.savedAt[i] < current.savedAt[slot]) {
                    slot = i;
                }
            }
        }
        final Calendar now = Calendar.getInstance();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeLong(System.currentTimeMillis());
            out.writeInt(now.get(Calendar.YEAR));
            // Calendar.MONTH counts from 0, so 1 is added.
            out.writeInt(now.get(Calendar.MONTH) + 1);
            out.writeInt(now.get(Calendar.DAY_OF_MONTH));
            out.writeInt(now.get(Calendar.HOUR_OF_DAY));
            out.writeInt(now.get(Calendar.MINUTE));
            out.writeInt(game.stage);
            out.writeInt(game.level);
            out.write(game.board.cells);
            out.writeByte(game.canvas.mapIndex);
            out.writeInt(game.moveCount);
            out.writeBoolean(Game.redToMove);
            out.writeBoolean(Game.handicapOn);
            out.writeBoolean(ChessCanvas.hardMode);
            out.writeInt(game.board.ai.depth);
            // True when the game came from an endgame stage or a level; the next flag is true when
            // it did not come from a stage.
            out.writeBoolean(game.stage != -1 || game.level != -1);
            out.writeBoolean(game.stage == -1);
        }
        catch (IOException ex) {
            Platform.handleException(ex);
        }
        write(SLOT + slot, bytes.toByteArray());
        return slot;
    }

    private static DataInputStream read(final String name) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() == 0) {
                    return null;
                }
                // getRecord returns a copy of the bytes, so the stream stays readable after the
                // finally block closes the store.
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {
            Platform.handleException(ex);
            return null;
        }
    }

    private static void write(final String name, final byte[] data) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            // The first write adds record 1 and later writes replace it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {
            Platform.handleException(ex);
        }
    }
}
