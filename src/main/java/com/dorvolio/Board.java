/*
 * Keeps a Chinese chess position as 90 signed cells indexed row * 9 + col, and generates its moves
 * encoded as from * 90 + to. pseudoMoves builds moves by each piece's rules. legalMoves filters
 * them by making each move, asking inCheck and undoing it, and isLegal searches that list. move
 * and undo must pair in last-in, first-out order, because undo needs the taken piece that move
 * returned. evaluate and value give the scores the search uses.
 */
package com.dorvolio;

/**
 * A position of Chinese chess: 10 rows of 9 points, row 0 at the top (black's side), row 9 at
 * the bottom (red's side). A cell holds 0, a red piece (1 to 7) or a black one (-1 to -7).
 */
public final class Board {
    public static final int SIZE = 90;
    public static final int MAX_MOVES = 160;
    public static final int GENERAL = 1;
    public static final int ADVISOR = 2;
    public static final int ELEPHANT = 3;
    public static final int HORSE = 4;
    public static final int ROOK = 5;
    public static final int CANNON = 6;
    public static final int SOLDIER = 7;
    /** Piece letters of a position's text, red in upper case, in the order of the piece numbers. */
    private static final String LETTERS = " KABNRCP";
    /**
     * Indexed by piece kind 1 to 7. The general scores 0, so move ordering and evaluate give it no
     * material weight.
     */
    private static final int[] VALUES = {0, 0, 20, 20, 40, 90, 45, 10};
    private static final int[][] ORTHOGONAL = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
    private static final int[][] DIAGONAL = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
    /**
     * Each jump is two points along one axis and one along the other; halving a step in integer
     * division gives the horse's leg.
     */
    private static final int[][] HORSE_STEPS = {{-2, -1}, {-2, 1}, {2, -1}, {2, 1}, {-1, -2}, {1, -2}, {-1, 2}, {1, 2}};

    public byte[] cells = new byte[SIZE];
    public Ai ai = new Ai();

    /** Sets up a position from its text: rows top to bottom split by '/', digits for empty points. */
    public void setup(final String position) {
        int row = 0;
        int col = 0;
        // A fresh array clears any earlier position; a row with fewer than nine entries leaves the
        // rest of its points empty.
        this.cells = new byte[SIZE];
        for (int i = 0; i < position.length(); ++i) {
            final char c = position.charAt(i);
            if (c == '/') {
                ++row;
                col = 0;
            }
            else if (c >= '1' && c <= '9') {
                col += c - '0';
            }
            else {
                // The index in LETTERS is the piece number, so 'R' and 'r' both give 5, stored as
                // 5 for red and -5 for black. For example, "4k4" as row 0 puts -1 at cell 4.
                final int piece = LETTERS.indexOf(Character.toUpperCase(c));
                this.cells[row * 9 + col++] = (byte)(Character.isUpperCase(c) ? piece : -piece);
            }
        }
    }

    private static boolean inside(final int row, final int col) {
        return row >= 0 && row < 10 && col >= 0 && col < 9;
    }

    private static boolean inPalace(final boolean red, final int row, final int col) {
        return col >= 3 && col <= 5 && (red ? row >= 7 : row <= 2);
    }

    private static boolean ownHalf(final boolean red, final int row) {
        return red ? row >= 5 : row <= 4;
    }

    private boolean enemyOrEmpty(final boolean red, final int square) {
        // A positive cell is red, so a piece whose sign differs from the side's is an enemy.
        return this.cells[square] == 0 || (this.cells[square] > 0) != red;
    }

    private int add(final boolean red, final int from, final int row, final int col, final int[] moves, final int n) {
        // Drops targets that are off the board or hold one of the side's own pieces; otherwise
        // appends the move at n and returns the new count.
        if (inside(row, col) && this.enemyOrEmpty(red, row * 9 + col)) {
            moves[n] = from * SIZE + row * 9 + col;
            return n + 1;
        }
        return n;
    }

    /** Adds the moves of the side by piece rules alone (from * 90 + to) and returns their count. */
    private int pseudoMoves(final boolean red, final int[] moves) {
        int n = 0;
        for (int from = 0; from < SIZE; ++from) {
            final int piece = this.cells[from];
            if (piece == 0 || (piece > 0) != red) {
                continue;
            }
            final int row = from / 9;
            final int col = from % 9;
            switch (Math.abs(piece)) {
                case GENERAL:
                    for (int d = 0; d < 4; ++d) {
                        if (inPalace(red, row + ORTHOGONAL[d][0], col + ORTHOGONAL[d][1])) {
                            n = this.add(red, from, row + ORTHOGONAL[d][0], col + ORTHOGONAL[d][1], moves, n);
                        }
                    }
                    break;
                case ADVISOR:
                    for (int d = 0; d < 4; ++d) {
                        if (inPalace(red, row + DIAGONAL[d][0], col + DIAGONAL[d][1])) {
                            n = this.add(red, from, row + DIAGONAL[d][0], col + DIAGONAL[d][1], moves, n);
                        }
                    }
                    break;
                case ELEPHANT:
                    for (int d = 0; d < 4; ++d) {
                        final int r = row + 2 * DIAGONAL[d][0];
                        final int c = col + 2 * DIAGONAL[d][1];
                        // The elephant moves two points diagonally, stays on its own side of the
                        // river, and is blocked when the point between is occupied.
                        if (inside(r, c) && ownHalf(red, r) && this.cells[(row + DIAGONAL[d][0]) * 9 + col + DIAGONAL[d][1]] == 0) {
                            n = this.add(red, from, r, c, moves, n);
                        }
                    }
                    break;
                case HORSE:
                    for (int d = 0; d < 8; ++d) {
                        final int r = row + HORSE_STEPS[d][0];
                        final int c = col + HORSE_STEPS[d][1];
                        // Integer division truncates toward zero, so for step (-2, -1) the leg is
                        // (row - 1, col), one point along the long axis. The leg is read only
                        // after inside accepts the target.
                        final int leg = (row + HORSE_STEPS[d][0] / 2) * 9 + col + HORSE_STEPS[d][1] / 2;
                        if (inside(r, c) && this.cells[leg] == 0) {
                            n = this.add(red, from, r, c, moves, n);
                        }
                    }
                    break;
                case ROOK:
                case CANNON:
                    for (int d = 0; d < 4; ++d) {
                        boolean screen = false;
                        // Each ray is scanned outward. Before the first piece, both kinds add the
                        // empty points; a rook also adds that piece if it is an enemy and stops,
                        // while a cannon takes it as a screen. Past the screen, a cannon skips
                        // empty points, adds only the next piece and stops.
                        for (int r = row + ORTHOGONAL[d][0], c = col + ORTHOGONAL[d][1]; inside(r, c); r += ORTHOGONAL[d][0], c += ORTHOGONAL[d][1]) {
                            final int target = this.cells[r * 9 + c];
                            if (!screen) {
                                if (target == 0 || Math.abs(piece) == ROOK) {
                                    n = this.add(red, from, r, c, moves, n);
                                }
                                if (target != 0) {
                                    if (Math.abs(piece) == ROOK) {
                                        break;
                                    }
                                    screen = true;
                                }
                            }
                            else if (target != 0) {
                                n = this.add(red, from, r, c, moves, n);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    // Soldiers step one row toward the other side (row - 1 for red). Once across
                    // the river they may also step sideways, and add discards steps off the board.
                    n = this.add(red, from, row + (red ? -1 : 1), col, moves, n);
                    if (!ownHalf(red, row)) {
                        n = this.add(red, from, row, col - 1, moves, n);
                        n = this.add(red, from, row, col + 1, moves, n);
                    }
                    break;
            }
        }
        return n;
    }

    /** Makes a move and returns the piece it took. */
    public int move(final int from, final int to) {
        final int taken = this.cells[to];
        this.cells[to] = this.cells[from];
        this.cells[from] = 0;
        return taken;
    }

    public void undo(final int from, final int to, final int taken) {
        // Puts the mover back at from and whatever move returned back at to, so taken must be that
        // move's own result.
        this.cells[from] = this.cells[to];
        this.cells[to] = (byte)taken;
    }

    /** The legal moves of the side (from * 90 + to): none leaves its general in check or facing the other. */
    public int legalMoves(final boolean red, final int[] moves) {
        final int count = this.pseudoMoves(red, moves);
        int n = 0;
        // Compacts the legal moves to the front of the same array; n never exceeds i, so no unread
        // entry is overwritten.
        for (int i = 0; i < count; ++i) {
            final int from = moves[i] / SIZE;
            final int to = moves[i] % SIZE;
            final int taken = this.move(from, to);
            if (!this.inCheck(red)) {
                moves[n++] = moves[i];
            }
            this.undo(from, to, taken);
        }
        return n;
    }

    public boolean isLegal(final int from, final int to, final boolean red) {
        final int[] moves = new int[Board.MAX_MOVES];
        final int n = this.legalMoves(red, moves);
        for (int i = 0; i < n; ++i) {
            if (moves[i] == from * SIZE + to) {
                return true;
            }
        }
        return false;
    }

    public int findGeneral(final boolean red) {
        for (int i = 0; i < SIZE; ++i) {
            if (this.cells[i] == (red ? GENERAL : -GENERAL)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isEnemy(final boolean red, final int row, final int col, final int kind) {
        return inside(row, col) && this.cells[row * 9 + col] == (red ? -kind : kind);
    }

    /** Whether the side's general is attacked, or faces the other general on an open file. */
    public boolean inCheck(final boolean red) {
        final int general = this.findGeneral(red);
        if (general < 0) {
            // A side whose general is gone counts as in check, so legalMoves finds no move for it
            // and the search scores it as lost.
            return true;
        }
        final int row = general / 9;
        final int col = general % 9;
        for (int d = 0; d < 4; ++d) {
            int found = 0;
            // Each ray stops after two pieces. The first attacks if it is an enemy rook, or an
            // enemy general on the same file (d < 2 are the vertical rays), which catches generals
            // facing each other. The second attacks if it is an enemy cannon using the first as
            // its screen.
            for (int r = row + ORTHOGONAL[d][0], c = col + ORTHOGONAL[d][1]; inside(r, c) && found < 2; r += ORTHOGONAL[d][0], c += ORTHOGONAL[d][1]) {
                if (this.cells[r * 9 + c] == 0) {
                    continue;
                }
                ++found;
                if (found == 1 && (this.isEnemy(red, r, c, ROOK) || (d < 2 && this.isEnemy(red, r, c, GENERAL)))) {
                    return true;
                }
                if (found == 2 && this.isEnemy(red, r, c, CANNON)) {
                    return true;
                }
            }
        }
        for (int d = 0; d < 8; ++d) {
            final int r = row - HORSE_STEPS[d][0];
            final int c = col - HORSE_STEPS[d][1];
            // Looks backward from the general: a horse at general minus step reaches it by step if
            // the horse's own leg, its square plus half the step, is empty.
            if (this.isEnemy(red, r, c, HORSE) && this.cells[(r + HORSE_STEPS[d][0] / 2) * 9 + c + HORSE_STEPS[d][1] / 2] == 0) {
                return true;
            }
        }
        // An enemy soldier attacks from the point one row toward its own side, from which it steps
        // forward onto the general, or from either point beside the general.
        return this.isEnemy(red, row + (red ? -1 : 1), col, SOLDIER) || this.isEnemy(red, row, col - 1, SOLDIER) || this.isEnemy(red, row, col + 1, SOLDIER);
    }

    /** Material and position, seen from red. */
    public int evaluate() {
        final int redGeneral = this.findGeneral(true);
        final int blackGeneral = this.findGeneral(false);
        int score = 0;
        for (int i = 0; i < SIZE; ++i) {
            final int piece = this.cells[i];
            if (piece == 0) {
                continue;
            }
            final int kind = Math.abs(piece);
            int value = VALUES[kind];
            // A soldier past the river gains 10.
            if (kind == SOLDIER && !ownHalf(piece > 0, i / 9)) {
                value += 10;
            }
            if (kind >= HORSE) {
                final int target = piece > 0 ? blackGeneral : redGeneral;
                // Horses, rooks, cannons and soldiers gain 8 minus half their row-plus-column
                // distance to the enemy general. A rook at 81 against a black general at 4 is 9 +
                // 4 = 13 apart and gains 8 - 6 = 2.
                value += 8 - (Math.abs(target / 9 - i / 9) + Math.abs(target % 9 - i % 9)) / 2;
            }
            score += piece > 0 ? value : -value;
        }
        return score;
    }

    public static int value(final int piece) {
        return VALUES[Math.abs(piece)];
    }
}
