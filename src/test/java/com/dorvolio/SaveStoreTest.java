/*
 * Checks that SaveStore keeps settings, results, cleared marks and save slots in the emulator's
 * record stores, which Phone.start launches once for the whole class.
 */
package com.dorvolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings, records and slots kept in the phone's record stores. */
public class SaveStoreTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void settingsAreDefaultsUntilStored() {
        // All four settings read 0 until something is stored.
        assertArrayEquals(new int[] {0, 0, 0, 0}, SaveStore.loadSettings());
        SaveStore.storeSettings(new int[] {1, 2, 1, 1});
        assertArrayEquals(new int[] {1, 2, 1, 1}, SaveStore.loadSettings());
    }

    @Test
    public void heroRecordsAndClearedMarksAreKept() {
        SaveStore.recordResult(4, true);
        Game.cleared[1][13] = true;
        SaveStore.recordResult(4, false);
        SaveStore.recordResult(4, true);
        Game.cleared[1][13] = false;
        // init reloads from storage, so the cleared mark reset in memory comes back true. Two true
        // results and one false give {2, 1}.
        SaveStore.init();
        assertArrayEquals(new int[] {2, 1}, SaveStore.getRecord(4));
        assertTrue(Game.cleared[1][13]);
    }

    @Test
    public void savesFillFreeSlotsThenReplaceTheOldest() throws Exception {
        final Game game = new Game(Phone.canvas, -1, true, null);
        for (int i = 0; i < 3; ++i) {
            game.moveCount = i;
            assertEquals(i, SaveStore.saveGame(game));
            // The sleeps keep save times apart, so one slot is always clearly the oldest.
            Thread.sleep(5);
        }
        game.moveCount = 7;
        // Once slots 0 to 2 are filled, a new save replaces slot 0, the oldest. The next save then
        // goes to slot 1, which has become the oldest.
        assertEquals(0, SaveStore.saveGame(game));
        final SaveStore slots = new SaveStore();
        slots.reload();
        assertEquals(7, slots.moveCounts[0]);
        assertEquals(1, slots.moveCounts[1]);
        Thread.sleep(5);
        assertEquals(1, SaveStore.saveGame(game));
    }
}
