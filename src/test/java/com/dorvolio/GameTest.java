/*
 * Drives the running MIDlet through Phone's key presses and reads Game and canvas fields, some by
 * reflection, to check practice setup, handicaps, settings, moves, the in-game menu, saving and
 * loading, and the hero duel. All tests share the one emulator that Phone starts, so each game
 * test ends with quitToMainMenu to leave the next one at the menu.
 */
package com.dorvolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Practice games, the hero duel, playing, the in-game menu, saving and 再入征程. */
public class GameTest {
    /**
     * Counts exact signed codes, so a negative code counts only pieces of that side.
     */
    private static int count(final Game game, final int piece) {
        int n = 0;
        for (int i = 0; i < Board.SIZE; ++i) {
            n += game.board.cells[i] == piece ? 1 : 0;
        }
        return n;
    }

    /**
     * Opens settings at state 8, presses the given keys there, then starts the game with the left
     * soft key and waits for state 99 before reading the game.
     */
    private static Game startPractice(final int... settingKeys) throws Exception {
        Phone.mainMenu();
        Phone.press(Phone.SELECT);
        Phone.await(8);
        Phone.press(settingKeys);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(99);
        return Phone.game();
    }

    @Test
    public void practiceFollowsFirstMoveLevelAndNinePieceHandicap() throws Exception {
        final Game game = startPractice(Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.RIGHT);
        assertEquals(3, game.board.ai.depth);
        // Adding every negative code from -1 to -7 counts all of that side's pieces: 16 - 9 = 7
        // remain after the nine-piece handicap.
        assertEquals(16 - 9, count(game, -1) + count(game, -2) + count(game, -3) + count(game, -4) + count(game, -5) + count(game, -6) + count(game, -7));
        assertEquals(0, count(game, -5) + count(game, -4) + count(game, -6));
        Phone.awaitPlayer();
        // The computer moves first here, so once it has answered, moveCount is 1.
        assertEquals(1, game.moveCount);
        Phone.quitToMainMenu();
    }

    @Test
    public void customHandicapTakesRooksKnightsAndCannonsFromThePlayer() throws Exception {
        final Game game = startPractice(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.RIGHT);
        // The handicap falls on the positive side, which keeps one rook, no horses and one cannon,
        // while the negative side keeps both rooks.
        assertEquals(1, count(game, Board.ROOK));
        assertEquals(0, count(game, Board.HORSE));
        assertEquals(1, count(game, Board.CANNON));
        assertEquals(2, count(game, -Board.ROOK));
        assertTrue(Game.redToMove);
        Phone.quitToMainMenu();
    }

    @Test
    public void backingOutOfSettingsRestoresThem() throws Exception {
        final ChessCanvas canvas = Phone.mainMenu();
        // Read before the change, so the test can see that SOFT_RIGHT from settings puts the
        // original value back.
        final boolean computerFirst = canvas.computerFirst;
        Phone.press(Phone.SELECT);
        Phone.await(8);
        Phone.press(Phone.RIGHT);
        assertEquals(!computerFirst, canvas.computerFirst);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(3);
        assertEquals(computerFirst, canvas.computerFirst);
    }

    @Test
    public void playerMovesByKeysAndTheComputerAnswers() throws Exception {
        final Game game = startPractice();
        Phone.play(81, 73);
        // 81 to 73 is a diagonal step the rook may not take, so the rook stays at 81 and moveCount
        // stays 0.
        assertEquals(Board.ROOK, game.board.cells[81]);
        assertEquals(0, game.moveCount);
        // 64 to 67 slides the cannon three columns along row 7, and after the computer answers,
        // moveCount is 2.
        Phone.play(64, 67);
        assertEquals(Board.CANNON, game.board.cells[67]);
        Phone.awaitPlayer();
        assertEquals(2, game.moveCount);
        // SOFT_RIGHT from state 23, and later from state 22, each return to state 99 with the game
        // still going.
        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
        Phone.await(23);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(99);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(22);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(99);
        Phone.quitToMainMenu();
        assertFalse(Game.inProgress);
    }

    @Test
    public void aSavedGameIsListedAndContinuesWhereItStopped() throws Exception {
        final Game game = startPractice();
        Phone.play(64, 67);
        Phone.awaitPlayer();
        // Cloned because the board changes; the copy is compared with the loaded board later.
        final byte[] cells = (byte[])game.board.cells.clone();
        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.SOFT_LEFT);
        Phone.quitToMainMenu();
        // RIGHT twice and SELECT from the main menu open the slot list at state 19, where slot 0
        // must be used by a non-hard, non-challenge save.
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        Phone.await(19);
        final SaveStore slots = (SaveStore)Phone.field(Phone.canvas, "saveSlots");
        assertTrue(slots.used[0]);
        assertFalse(slots.hardModes[0] || Game.challengeSlots[0]);
        Phone.press(Phone.SELECT);
        Phone.await(99);
        final Game loaded = Phone.game();
        assertArrayEquals(cells, loaded.board.cells);
        assertEquals(2, loaded.moveCount);
        assertTrue(Game.redToMove);
        // The board, a moveCount of 2, red to move and depth 1 (the level a practice game with no
        // settings keys gets) all come back from the save.
        assertEquals(1, loaded.board.ai.depth);
        Phone.quitToMainMenu();
    }

    @Test
    public void heroDuelSkipsTheLevelRowAndPlaysTheStrongestComputer() throws Exception {
        final ChessCanvas canvas = Phone.mainMenu();
        Phone.press(Phone.RIGHT, Phone.SELECT);
        Phone.await(8);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        // Three DOWN presses leave menuCursor at 4, which is how the skipped level row shows.
        assertEquals(Integer.valueOf(4), Phone.field(canvas, "menuCursor"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(10);
        Phone.press(Phone.DOWN, Phone.SELECT);
        Phone.await(99);
        // The duel's computer searches at depth 4, deeper than the 1 and 3 seen in the practice
        // tests.
        assertEquals(4, Phone.game().board.ai.depth);
        Phone.quitToMainMenu();
    }
}
