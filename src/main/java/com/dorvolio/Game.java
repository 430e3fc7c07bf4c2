/*
 * Runs one game between the player (red) and the computer (black) on a Board and its Ai. The
 * constructor sets up a start, handicap, endgame or saved position and picks the search depth.
 * update, called once per frame, handles keys, runs the computer's reply and switches phases, and
 * paint draws the board, cursor and overlays. play is where every move is made, and it ends the
 * game when the side to move has no legal move. The turn, handicap and progress flags are static,
 * so every Game and SaveStore share them.
 */
package com.dorvolio;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A game of Chinese chess against the computer: the player has red at the bottom. */
public final class Game {
    public static boolean inProgress;
    public static boolean redToMove = true;
    public static boolean handicapOn;
    /**
     * Marks of won games: row 0 by endgame stage, one for each of the 27 ENDGAMES entries, and row
     * 1 by level + 9 * map index.
     */
    public static boolean[][] cleared = new boolean[2][27];
    public static boolean[] challengeSlots = new boolean[3];
    public static boolean[] freshSlots = new boolean[3];
    /**
     * Black's pieces fill rows 0 to 3 and red's fill rows 6 to 9; the last row puts red rooks at
     * points 81 and 89.
     */
    public static final String START = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR";
    /** The story's endgames, one an arena, red to move; positions are rows top to bottom, as in START. */
    public static final String[] ENDGAMES = {
        "4k4/9/9/9/9/9/9/9/9/R2K4R", "4k4/9/9/9/9/9/9/9/9/RN1K5", "5k3/9/9/9/9/9/9/9/9/R2K1C3",
        "3k1a3/9/9/9/9/9/9/9/9/R3K4", "4k4/9/9/9/4P4/9/9/9/9/2NK1N3", "3aka3/9/9/9/9/9/4P4/9/9/R2K5",
        "3aka3/9/9/9/9/9/9/9/9/RN1K5", "3aka3/9/4b4/9/9/9/9/9/9/R2K1C3", "2baka3/9/4b4/9/9/9/9/9/9/R2K4R",
        "3aka3/9/4b4/9/2P3P2/9/9/9/9/R2K5", "3aka3/9/9/9/4P4/9/9/9/9/2NK1C3", "3k1a3/9/4b4/9/9/9/9/9/9/R3K4",
        "2bak4/4a4/4b4/9/9/9/9/9/9/RN1K5", "2baka3/9/4b4/9/9/6p2/9/9/9/R2K1C3", "3aka3/9/9/9/3P1P3/9/9/9/9/3K1N3",
        "3aka3/9/9/9/4P4/9/9/9/9/2CK1C3", "2bakab2/9/4n4/9/4P4/9/9/9/9/RN1K5", "2bakabr1/9/9/9/9/9/9/9/9/RN1K4R",
        "2bakab2/9/9/9/9/9/9/9/9/RN1K1C3", "2bakab2/9/9/9/4p4/9/9/9/9/RN1K3R", "2bak1b2/4a4/9/9/9/9/9/9/4A4/RC1AK4",
        "2bakab2/9/9/4p4/9/9/9/9/9/RN1K5", "2bakab2/9/2n6/9/4P4/9/9/9/9/R2K1C3", "2bakab2/9/1c7/9/9/9/9/9/9/R2K4R",
        "2bakab1r/9/9/9/9/9/9/9/9/RN1K1C3", "1nbakabr1/9/9/9/9/9/9/9/9/RN1K4R", "1nbakabr1/9/1c7/p3p3p/9/9/9/9/9/RN1K1C2R"
    };
    /** The points that 让九子 takes: rooks, horses, cannons and three soldiers, counted from red's side. */
    private static final int[] NINE_PIECES = {81, 89, 82, 88, 64, 70, 54, 58, 62};
    private static final String[] RED_NAMES = {"", "帅", "仕", "相", "马", "车", "炮", "兵"};
    private static final String[] BLACK_NAMES = {"", "将", "士", "象", "马", "车", "炮", "卒"};
    private static final String[] MENU = {"继续游戏", "保存游戏", "游戏帮助", "返回菜单"};
    private static final int CELL = 24;
    private static final int LEFT = 24;
    private static final int TOP = 44;
    private static final Font PIECE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public ChessCanvas canvas;
    public Board board = new Board();
    public int stage;
    public int level;
    /**
     * 0 while playing, 1 while the in-game menu is open, 2 once the result shows.
     */
    public int phase;
    /**
     * 1 when the player wins, 2 when the computer does.
     */
    public int winner;
    public int moveCount;
    /**
     * A point index row * 9 + col; 76 is row 8, column 4.
     */
    private int cursor = 76;
    /**
     * Point of the red piece chosen to move, or -1 when none is chosen.
     */
    private int picked = -1;
    private int lastFrom = -1;
    private int lastTo = -1;
    private int menuItem;
    private boolean thinking;
    private String message;
    private int messageFrames;
    private int resultFrames;

    public Game(final ChessCanvas canvas, final int stage, final boolean fresh, final byte[] saved) {
        this.canvas = canvas;
        this.stage = stage;
        this.level = ChessCanvas.level;
        if (saved != null) {
            System.arraycopy(saved, 0, this.board.cells, 0, Board.SIZE);
        }
        else if (fresh) {
            this.board.setup(START);
            // redToMove must be set before the takeAway calls, because they remove pieces from the
            // side that moves first.
            redToMove = !canvas.computerFirst;
            handicapOn = canvas.nineHandicap || canvas.rooksGiven + canvas.horsesGiven + canvas.cannonsGiven > 0;
            if (canvas.nineHandicap) {
                for (int i = 0; i < NINE_PIECES.length; ++i) {
                    this.takeAway(NINE_PIECES[i]);
                }
            }
            this.takeAway(Board.ROOK, canvas.rooksGiven);
            this.takeAway(Board.HORSE, canvas.horsesGiven);
            this.takeAway(Board.CANNON, canvas.cannonsGiven);
        }
        else {
            this.board.setup(ENDGAMES[stage]);
            redToMove = true;
            handicapOn = false;
        }
        if (stage != -1) {
            // Depth grows with the stage: stages 0 to 8 search 1 ply, 9 to 17 two and 18 to 26
            // three. Levels step the same way every three, so levels 0 to 2 give 1 ply.
            this.board.ai.depth = 1 + stage / 9;
        }
        else if (this.level != -1) {
            this.board.ai.depth = 1 + this.level / 3;
        }
        else if (ChessCanvas.hardMode) {
            this.board.ai.depth = 4;
        }
        else {
            this.board.ai.depth = 1 + canvas.aiLevel;
        }
    }

    /** Takes the piece at a point counted from red's side away from the side that moves first. */
    private void takeAway(final int redPoint) {
        // When black moves first, SIZE - 1 - redPoint turns the point half a turn, so red's rook
        // point 81 becomes black's 8.
        this.board.cells[redToMove ? redPoint : Board.SIZE - 1 - redPoint] = 0;
    }

    private void takeAway(final int kind, final int count) {
        final int piece = redToMove ? kind : -kind;
        // Scans from point 0 and clears the first count pieces of that kind it finds, stopping
        // early at the board's end if fewer exist.
        for (int i = 0, taken = 0; i < Board.SIZE && taken < count; ++i) {
            if (this.board.cells[i] == piece) {
                this.board.cells[i] = 0;
                ++taken;
            }
        }
    }

    /** Ends the game in progress. */
    public static void endGame() {
        inProgress = false;
    }

    public void update() {
        inProgress = true;
        if (this.messageFrames > 0) {
            --this.messageFrames;
        }
        if (this.phase == 2) {
            // Keys are ignored for the first 10 updates of the result; a press is accepted from
            // the 11th update on.
            if (++this.resultFrames > 10 && this.canvas.isKeyPressed(4194079)) {
                ChessCanvas.menuResult = 1;
                this.canvas.setState((byte)103);
            }
            return;
        }
        if (this.phase == 1) {
            this.updateMenu();
            return;
        }
        if (!redToMove) {
            // The computer's turn takes two updates. The first only sets thinking and returns, and
            // the blocking search runs on the next, so one update passes with redToMove false
            // before the search.
            if (!this.thinking) {
                this.thinking = true;
                return;
            }
            this.thinking = false;
            this.play(this.board.ai.bestMove(this.board, false));
            // Vibrates only when the computer's move leaves red in check and vibration is on.
            if (this.board.inCheck(true) && this.canvas.vibrateOn) {
                Display.getDisplay(Tmpmidlet.instance).vibrate(300);
            }
            return;
        }
        if (this.canvas.isKeyPressed(1048576)) {
            this.phase = 1;
            this.menuItem = 0;
        }
        else if (this.canvas.isKeyPressed(2097152)) {
            this.canvas.setState((byte)22);
        }
        else if (this.canvas.isKeyPressed(1025) && this.cursor >= 9) {
            this.cursor -= 9;
        }
        else if (this.canvas.isKeyPressed(65538) && this.cursor < 81) {
            this.cursor += 9;
        }
        else if (this.canvas.isKeyPressed(4100) && this.cursor % 9 > 0) {
            --this.cursor;
        }
        else if (this.canvas.isKeyPressed(16392) && this.cursor % 9 < 8) {
            ++this.cursor;
        }
        else if (this.canvas.isKeyPressed(8208)) {
            // Selecting a red piece picks it and replaces any earlier pick. On any other point, a
            // picked piece moves there when legal, or else a message shows. With nothing picked,
            // the key does nothing.
            if (this.board.cells[this.cursor] > 0) {
                this.picked = this.cursor;
            }
            else if (this.picked != -1 && this.board.isLegal(this.picked, this.cursor, true)) {
                this.play(this.picked * Board.SIZE + this.cursor);
            }
            else if (this.picked != -1) {
                this.say("不能这样走");
            }
        }
    }

    private void updateMenu() {
        if (this.canvas.isKeyPressed(1025)) {
            // Adding MENU.length - 1 instead of subtracting 1 keeps the index non-negative: from 0
            // it wraps to 3.
            this.menuItem = (this.menuItem + MENU.length - 1) % MENU.length;
        }
        else if (this.canvas.isKeyPressed(65538)) {
            this.menuItem = (this.menuItem + 1) % MENU.length;
        }
        else if (this.canvas.isKeyPressed(2097152)) {
            this.phase = 0;
        }
        else if (this.canvas.isKeyPressed(1056784)) {
            this.phase = 0;
            // Item 0 only closes the menu; saving shows the slot number counted from 1.
            if (this.menuItem == 1) {
                this.say("已保存到存档" + (SaveStore.saveGame(this) + 1));
            }
            else if (this.menuItem == 2) {
                this.canvas.setState((byte)23);
            }
            else if (this.menuItem == 3) {
                this.canvas.setState((byte)22);
            }
        }
    }

    private void say(final String text) {
        this.message = text;
        // Shown for the next 15 updates, while update counts it down.
        this.messageFrames = 15;
    }

    /** Makes a move of the side to move, then ends the game when the other side has no legal move. */
    private void play(final int move) {
        this.lastFrom = move / Board.SIZE;
        this.lastTo = move % Board.SIZE;
        this.board.move(this.lastFrom, this.lastTo);
        this.picked = -1;
        ++this.moveCount;
        // The turn flips before the legal-move test, so the test asks whether the side now to move
        // has any move; if it has none, that side has lost.
        redToMove = !redToMove;
        if (this.board.legalMoves(redToMove, new int[Board.MAX_MOVES]) > 0) {
            return;
        }
        this.winner = redToMove ? 2 : 1;
        this.phase = 2;
        this.resultFrames = 0;
        if (this.winner == 1) {
            // A win adds 10 points per ply of search depth, for example 30 at depth 3.
            ChessCanvas.points += 10 * this.board.ai.depth;
            if (this.stage != -1) {
                cleared[0][this.stage] = true;
            }
            else if (this.level != -1) {
                cleared[1][this.level + 9 * this.canvas.mapIndex] = true;
            }
        }
    }

    private static int x(final int point) {
        // Pixel centre of a point: point 4 is at x = 24 + 4 * 24 = 120, y = 44.
        return LEFT + point % 9 * CELL;
    }

    private static int y(final int point) {
        return TOP + point / 9 * CELL;
    }

    public void paint(final Graphics g) {
        final int left = this.canvas.panelX + 240;
        g.setClip(left, 0, 240 - left, 320);
        g.setColor(222, 184, 135);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x5a3a1a);
        for (int row = 0; row < 10; ++row) {
            g.drawLine(LEFT, TOP + row * CELL, LEFT + 8 * CELL, TOP + row * CELL);
        }
        for (int col = 0; col < 9; ++col) {
            final int x = LEFT + col * CELL;
            if (col == 0 || col == 8) {
                g.drawLine(x, TOP, x, TOP + 9 * CELL);
            }
            else {
                // Inner files stop at row 4 and resume at row 5, leaving the river open.
                g.drawLine(x, TOP, x, TOP + 4 * CELL);
                g.drawLine(x, TOP + 5 * CELL, x, TOP + 9 * CELL);
            }
        }
        // Palace diagonals: points 3 to 23 and 5 to 21 cross black's palace (rows 0 to 2, columns
        // 3 to 5), and 66 to 86 and 68 to 84 cross red's.
        g.drawLine(x(3), y(0), x(23), y(23));
        g.drawLine(x(5), y(5), x(21), y(21));
        g.drawLine(x(66), y(66), x(86), y(86));
        g.drawLine(x(68), y(68), x(84), y(84));
        g.setFont(Platform.textFont);
        g.drawString("楚 河", LEFT + 2 * CELL, TOP + 4 * CELL + 5, Graphics.TOP | Graphics.HCENTER);
        g.drawString("汉 界", LEFT + 6 * CELL, TOP + 4 * CELL + 5, Graphics.TOP | Graphics.HCENTER);
        if (this.lastFrom != -1) {
            g.setColor(0x2060ff);
            // A small square marks the point where the last move started, and a piece-sized one
            // the point where it ended.
            g.drawRect(x(this.lastFrom) - 4, y(this.lastFrom) - 4, 8, 8);
            g.drawRect(x(this.lastTo) - 13, y(this.lastTo) - 13, 26, 26);
        }
        g.setFont(PIECE_FONT);
        for (int i = 0; i < Board.SIZE; ++i) {
            final int piece = this.board.cells[i];
            if (piece == 0) {
                continue;
            }
            g.setColor(i == this.picked ? 0xfff080 : 0xf5deb3);
            g.fillArc(x(i) - 11, y(i) - 11, 22, 22, 0, 360);
            g.setColor(piece > 0 ? 0xc00000 : 0);
            g.drawArc(x(i) - 11, y(i) - 11, 22, 22, 0, 360);
            // Starting the text half the font height above the point centres it on the piece.
            g.drawString(piece > 0 ? RED_NAMES[piece] : BLACK_NAMES[-piece], x(i), y(i) - PIECE_FONT.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0x00a000);
        g.drawRect(x(this.cursor) - 12, y(this.cursor) - 12, 24, 24);
        g.drawRect(x(this.cursor) - 11, y(this.cursor) - 11, 22, 22);
        g.setFont(Platform.smallFont);
        g.setColor(0);
        g.drawString("第" + (this.moveCount + 1) + "步  " + (this.phase == 2 ? "" : redToMove ? "红方走棋" : "电脑思考中..."), 120, 6, Graphics.TOP | Graphics.HCENTER);
        // Check is tested for the side to move and is hidden once the result shows.
        if (this.board.inCheck(redToMove) && this.phase != 2) {
            g.setColor(0xc00000);
            g.drawString("将军!", 120, 22, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0);
        g.drawString("菜单", 3, 318, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", 237, 318, Graphics.BOTTOM | Graphics.RIGHT);
        if (this.phase == 1) {
            this.box(g, 70, 110, 100, 96);
            for (int i = 0; i < MENU.length; ++i) {
                g.setColor(i == this.menuItem ? 0xffff00 : 0xffffff);
                g.drawString(MENU[i], 120, 118 + i * 22, Graphics.TOP | Graphics.HCENTER);
            }
        }
        else if (this.phase == 2) {
            this.box(g, 50, 120, 140, 60);
            g.setColor(0xffffff);
            g.drawString(this.winner == 1 ? "你赢了!" : "你输了", 120, 128, Graphics.TOP | Graphics.HCENTER);
            g.drawString("按任意键继续", 120, 152, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.messageFrames > 0) {
            this.box(g, 50, 280, 140, 20);
            g.setColor(0xffffff);
            g.drawString(this.message, 120, 283, Graphics.TOP | Graphics.HCENTER);
        }
        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, 240, 320);
    }

    private void box(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setColor(0x402010);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRect(x, y, w, h);
    }
}
