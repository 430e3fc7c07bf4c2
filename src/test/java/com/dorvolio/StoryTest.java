/*
 * Walks story mode by key presses. toFirstArena goes from the main menu to the first arena. One
 * test then lets the engine pick the player's moves until an endgame is won, and the other starts
 * a hero match and quits. Name order runs aHeroMatch first, since 'H' sorts before 'n'. Each test
 * reloads SaveStore to check what was stored.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 独霸天下: from 英雄对决 to the arenas, an endgame won and a hero match lost, both kept. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    private static ChessCanvas toFirstArena() throws Exception {
        final ChessCanvas canvas = Phone.mainMenu();
        Phone.press(Phone.RIGHT, Phone.SELECT);
        Phone.await(8);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(10);
        Phone.press(Phone.SELECT);
        Phone.await(14);
        // 48 is the MIDP key code for 0, and three presses are needed to move from state 14 to 15.
        Phone.press(48, 48, 48);
        Phone.await(15);
        Phone.press(Phone.SELECT);
        Phone.await(13);
        // Arrow presses are two seconds apart. RIGHT must raise the static level to 1 and LEFT
        // bring it back to 0 before SELECT opens state 12.
        Thread.sleep(2000);
        Phone.press(Phone.RIGHT);
        assertEquals(1, ChessCanvas.level);
        Thread.sleep(2000);
        Phone.press(Phone.LEFT);
        assertEquals(0, ChessCanvas.level);
        Thread.sleep(2000);
        Phone.press(Phone.SELECT);
        Phone.await(12);
        return canvas;
    }

    @Test
    public void anEndgameWonIsSavedAsStoryClearedAndCounted() throws Exception {
        final ChessCanvas canvas = toFirstArena();
        final TextBox story = (TextBox)Phone.field(canvas, "storyPanel");
        assertTrue(story.visibleText()[0].indexOf("由其母亲") > 0);
        // Key code 51 is the 3 key.
        Phone.press(51);
        Phone.await(99);
        final Game game = Phone.game();
        assertEquals(0, game.stage);
        Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.SOFT_LEFT);
        Thread.sleep(1000);
        // A fresh SaveStore reading slot 0 back shows the challenge was stored, not only held in
        // memory.
        final SaveStore slots = new SaveStore();
        slots.reload();
        assertTrue(Game.challengeSlots[0] && !Game.freshSlots[0] && slots.stages[0] == 0);
        for (int moves = 0; moves < 30 && game.phase != 2; ++moves) {
            final Board copy = new Board();
            // The search works on its own array at depth 3. The move it returns encodes row * SIZE
            // + col.
            copy.cells = (byte[])game.board.cells.clone();
            copy.ai.depth = 3;
            final int move = copy.ai.bestMove(copy, true);
            Phone.play(move / Board.SIZE, move % Board.SIZE);
            Phone.awaitPlayer();
        }
        assertEquals(1, game.winner);
        assertTrue(ChessCanvas.points > 0);
        Thread.sleep(1500);
        Phone.press(48);
        Phone.await(103);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(3);
        // The flag is cleared before SaveStore.init, so reading true afterwards proves it came
        // back from storage.
        Game.cleared[0][0] = false;
        SaveStore.init();
        assertTrue(Game.cleared[0][0]);
        assertEquals(1, SaveStore.getRecord(0)[0]);
    }

    @Test
    public void aHeroMatchPlaysTheHeroAndCountsTheLoss() throws Exception {
        toFirstArena();
        Phone.press(49);
        Phone.await(8);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await(99);
        assertEquals(0, Phone.game().level);
        assertEquals(1, Phone.game().board.ai.depth);
        Phone.quitToMainMenu();
        SaveStore.init();
        assertEquals(1, SaveStore.getRecord(0)[1]);
    }
}
