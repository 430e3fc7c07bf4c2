/*
 * Chooses the computer's move by negamax alpha-beta search on a shared Board. bestMove scores each
 * root move with search, and both methods take their moves from ordered, which puts captures
 * first. Each step makes a move, recurses and undoes it, so the board is unchanged on return.
 */
package com.dorvolio;

/** The computer player: an alpha-beta search of depth plies over material and position. */
public final class Ai {
    private static final int MATE = 100000;
    public int depth = 2;

    /** The best move (from * 90 + to) for the side, or -1 when it has none. */
    public int bestMove(final Board board, final boolean red) {
        final int[] moves = new int[Board.MAX_MOVES];
        final int n = this.ordered(board, red, moves);
        int best = n > 0 ? moves[0] : -1;
        int alpha = -MATE - 1;
        for (int i = 0; i < n; ++i) {
            final int from = moves[i] / Board.SIZE;
            final int to = moves[i] % Board.SIZE;
            final int taken = board.move(from, to);
            final int score = -this.search(board, !red, this.depth - 1, -MATE - 1, -alpha, 1);
            board.undo(from, to, taken);
            if (score > alpha) {
                alpha = score;
                best = moves[i];
            }
        }
        return best;
    }

    private int search(final Board board, final boolean red, final int depth, int alpha, final int beta, final int ply) {
        final int[] moves = new int[Board.MAX_MOVES];
        final int n = this.ordered(board, red, moves);
        if (n == 0) {
            // This is tested before the depth, so a side without moves loses even at the horizon.
            // Adding ply rates a nearer mate as worse for the loser: mated at ply 1 scores -99999,
            // at ply 3 -99997.
            return -MATE + ply;
        }
        if (depth <= 0) {
            // evaluate is from red's view, so it is negated for black to keep every score relative
            // to the side to move.
            return red ? board.evaluate() : -board.evaluate();
        }
        for (int i = 0; i < n; ++i) {
            final int from = moves[i] / Board.SIZE;
            final int to = moves[i] % Board.SIZE;
            final int taken = board.move(from, to);
            final int score = -this.search(board, !red, depth - 1, -beta, -alpha, ply + 1);
            board.undo(from, to, taken);
            if (score > alpha) {
                alpha = score;
                if (alpha >= beta) {
                    break;
                }
            }
        }
        return alpha;
    }

    /** The legal moves, the most valuable captures first. */
    private int ordered(final Board board, final boolean red, final int[] moves) {
        final int n = board.legalMoves(red, moves);
        final int[] keys = new int[n];
        for (int i = 0; i < n; ++i) {
            // A soldier taking a rook keys 90*16-10=1430, and a rook taking a cannon 45*16-90=630.
            // A quiet move captures value 0 and so keys zero or less, which puts any capture of a
            // valued piece ahead of it.
            keys[i] = Board.value(board.cells[moves[i] % Board.SIZE]) * 16 - Board.value(board.cells[moves[i] / Board.SIZE]);
            // Insertion sort into descending order as each key is made; the strict comparison
            // keeps generation order among equal keys.
            for (int j = i; j > 0 && keys[j] > keys[j - 1]; --j) {
                final int key = keys[j];
                keys[j] = keys[j - 1];
                keys[j - 1] = key;
                final int move = moves[j];
                moves[j] = moves[j - 1];
                moves[j - 1] = move;
            }
        }
        return n;
    }
}
