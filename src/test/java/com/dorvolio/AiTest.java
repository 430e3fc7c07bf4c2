/*
 * Checks the computer's search on small positions built from strings, with the search depth set
 * directly. It must leave the other side without a legal move, get out of check, and return -1
 * when it has no legal move.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The computer's search. */
public class AiTest {
    private static Board board(final String position, final int depth) {
        final Board board = new Board();
        board.setup(position);
        board.ai.depth = depth;
        return board;
    }

    @Test
    public void itTakesAMateInOne() {
        final Board board = board("4k4/R8/9/9/9/9/9/9/9/3K4R", 3);
        // bestMove's result packs both squares: from is move / Board.SIZE and to is move %
        // Board.SIZE, which Board.move takes back as two arguments.
        final int move = board.ai.bestMove(board, true);
        board.move(move / Board.SIZE, move % Board.SIZE);
        assertEquals(0, board.legalMoves(false, new int[Board.MAX_MOVES]));
    }

    @Test
    public void inCheckItAnswersTheCheckBeforeTakingMaterial() {
        final Board board = board("4k4/9/9/r7N/9/4R4/9/9/9/3K5", 2);
        final int move = board.ai.bestMove(board, false);
        board.move(move / Board.SIZE, move % Board.SIZE);
        assertFalse(board.inCheck(false));
    }

    @Test
    public void withNoLegalMoveThereIsNoBestMove() {
        final Board board = board("3k5/8R/9/9/9/9/9/9/9/4K4", 2);
        assertEquals(-1, board.ai.bestMove(board, false));
    }
}
