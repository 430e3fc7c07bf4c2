/*
 * Checks move rules and the story's fixed positions through Board. Positions are ten rows joined
 * by '/', top row first, nine columns each, with digits counting empty points. Tests ask isLegal
 * and inCheck about single moves, then check whole positions through legalMoves, which returns the
 * count of moves it writes into the given array.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of Chinese chess, and the story's endgames. */
public class BoardTest {
    private static Board board(final String position) {
        final Board board = new Board();
        board.setup(position);
        return board;
    }

    /**
     * Matches the string layout: row 8, column 4 is 8 * 9 + 4 = 76.
     */
    private static int at(final int row, final int col) {
        return row * 9 + col;
    }

    private static boolean legal(final String position, final int from, final int to) {
        final Board board = board(position);
        // The side passed to isLegal is the owner of the moving piece, read from the sign of its
        // cell, so from must hold a piece.
        return board.isLegal(from, to, board.cells[from] > 0);
    }

    @Test
    public void theOpeningHas44MovesASide() {
        final Board board = board(Game.START);
        assertEquals(44, board.legalMoves(true, new int[Board.MAX_MOVES]));
        assertEquals(44, board.legalMoves(false, new int[Board.MAX_MOVES]));
    }

    @Test
    public void eachPieceMovesByItsRulesAndIsBlocked() {
        final String horse = "3k5/9/9/9/9/9/9/4P4/4N4/5K3";
        // The horse at (8,4) going to (6,3) has its leg point at (7,4), which the P occupies;
        // going to (7,2) its leg is (8,3), which is empty.
        assertFalse(legal(horse, at(8, 4), at(6, 3)));
        assertTrue(legal(horse, at(8, 4), at(7, 2)));
        final String elephant = "3k5/9/9/9/9/9/3P5/4B4/9/5K3";
        // The elephant's eye for (5,2) is (6,3), where the P stands; for (5,6) the eye is (6,5),
        // which is empty.
        assertFalse(legal(elephant, at(7, 4), at(5, 2)));
        assertTrue(legal(elephant, at(7, 4), at(5, 6)));
        // The eye at (4,3) is empty, so this refusal comes from row 3 lying past the middle of the
        // board.
        assertFalse(legal("3k5/9/9/9/9/2B6/9/9/9/5K3", at(5, 2), at(3, 4)));
        final String cannon = "3k5/9/p8/9/P8/C8/9/9/9/5K3";
        // The cannon captures at (2,0) over exactly one screen, the P at (4,0). It may not land on
        // the empty (3,0) after jumping, and with no screen it may not capture.
        assertTrue(legal(cannon, at(5, 0), at(2, 0)));
        assertFalse(legal(cannon, at(5, 0), at(3, 0)));
        assertFalse(legal("3k5/9/p8/9/9/C8/9/9/9/5K3", at(5, 0), at(2, 0)));
        final String soldiers = "3k5/9/9/9/2P6/9/6P2/9/9/5K3";
        // A soldier on its own half, row 6, may only step forward. At row 4, past the middle, it
        // may also step sideways, but never back.
        assertTrue(legal(soldiers, at(6, 6), at(5, 6)));
        assertFalse(legal(soldiers, at(6, 6), at(6, 5)));
        assertTrue(legal(soldiers, at(4, 2), at(4, 1)));
        assertFalse(legal(soldiers, at(4, 2), at(5, 2)));
        final String palace = "3k5/9/9/9/9/9/9/4K4/9/3A5";
        // The general may not leave the palace rows 7 to 9. The advisor stays on palace points, so
        // (8,4) is allowed and (8,2) is outside columns 3 to 5.
        assertFalse(legal(palace, at(7, 4), at(6, 4)));
        assertTrue(legal(palace, at(7, 4), at(7, 5)));
        assertTrue(legal(palace, at(9, 3), at(8, 4)));
        assertFalse(legal(palace, at(9, 3), at(8, 2)));
        final String rook = "3k5/9/9/9/9/9/9/P8/9/R4K3";
        assertTrue(legal(rook, at(9, 0), at(8, 0)));
        assertFalse(legal(rook, at(9, 0), at(6, 0)));
        assertTrue(legal("3k5/9/9/9/9/9/9/p8/9/R4K3", at(9, 0), at(7, 0)));
    }

    @Test
    public void noMoveMayLeaveTheGeneralInCheckOrFacingTheOther() {
        final String pinned = "3k5/9/4r4/9/9/4R4/9/9/9/4K4";
        // The R on column 4 shields the K from the r. Stepping aside exposes it, while capturing
        // the r removes the threat.
        assertFalse(legal(pinned, at(5, 4), at(5, 3)));
        assertTrue(legal(pinned, at(5, 4), at(2, 4)));
        // Moving to (9,3) would leave both generals on the open column 3.
        assertFalse(legal("3k5/9/9/9/9/9/9/9/9/4K4", at(9, 4), at(9, 3)));
        // At (8,4) the general would stand on the rook's open row 8.
        assertFalse(legal("5k3/9/9/9/9/9/9/9/r8/4K4", at(9, 4), at(8, 4)));
        assertTrue(legal("5k3/9/9/9/9/9/9/9/r8/4K4", at(9, 4), at(9, 3)));
        // The n at (7,5) reaches (9,4) through the leg point (8,5); a P there blocks it. The c
        // checks along column 4 only with the P at (7,4) as its screen.
        assertTrue(board("3k5/9/9/9/9/9/9/5n3/9/4K4").inCheck(true));
        assertFalse(board("3k5/9/9/9/9/9/9/5n3/5P3/4K4").inCheck(true));
        assertTrue(board("3k5/9/9/9/4c4/9/9/4P4/9/4K4").inCheck(true));
        assertFalse(board("3k5/9/9/9/4c4/9/9/9/9/4K4").inCheck(true));
    }

    @Test
    public void matedOrWithoutALegalMoveASideHasNone() {
        // The k at (0,4) is checked along row 0 by the R at (0,8), while the R on row 1 covers
        // every escape. In the second position the k at (0,3) is not in check but has no move:
        // (1,3) is covered by the rook, and (0,4) would face the K across an open column.
        final Board mate = board("4k3R/R8/9/9/9/9/9/9/9/3K5");
        assertTrue(mate.inCheck(false));
        assertEquals(0, mate.legalMoves(false, new int[Board.MAX_MOVES]));
        final Board stuck = board("3k5/8R/9/9/9/9/9/9/9/4K4");
        assertFalse(stuck.inCheck(false));
        assertEquals(0, stuck.legalMoves(false, new int[Board.MAX_MOVES]));
    }

    private static boolean contains(final int[] points, final int point) {
        for (int i = 0; i < points.length; ++i) {
            if (points[i] == point) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachEndgameIsLegalAndNotOver() {
        // Allowed points for GENERAL up to ELEPHANT, indexed by kind, in the bottom side's
        // numbering: the nine palace points, the palace corners and centre, and the seven elephant
        // points.
        final int[][] points = {{}, {66, 67, 68, 75, 76, 77, 84, 85, 86}, {66, 68, 76, 84, 86}, {47, 51, 63, 67, 71, 83, 87}};
        assertEquals(27, Game.ENDGAMES.length);
        for (int i = 0; i < Game.ENDGAMES.length; ++i) {
            final Board board = board(Game.ENDGAMES[i]);
            int generals = 0;
            for (int p = 0; p < Board.SIZE; ++p) {
                final int kind = Math.abs(board.cells[p]);
                // Negative pieces are mirrored with SIZE - 1 - p so both sides are checked against
                // the same bottom-side tables.
                final int own = board.cells[p] > 0 ? p : Board.SIZE - 1 - p;
                if (kind >= Board.GENERAL && kind <= Board.ELEPHANT) {
                    assertTrue("endgame " + i, contains(points[kind], own));
                }
                if (kind == Board.SOLDIER) {
                    // Rows 0 to 4 are always allowed. Rows 5 and 6 are allowed only on even
                    // columns, so 58 (row 6, column 4) passes and 57 fails. Rows 7 to 9 never
                    // pass.
                    assertTrue("endgame " + i, own / 9 < 5 || own / 9 < 7 && own % 9 % 2 == 0);
                }
                generals += kind == Board.GENERAL ? 1 : 0;
            }
            assertEquals(2, generals);
            // Neither side may start in check, and the true side must have at least one move.
            assertFalse("endgame " + i, board.inCheck(false) || board.inCheck(true));
            assertTrue("endgame " + i, board.legalMoves(true, new int[Board.MAX_MOVES]) > 0);
        }
    }
}
