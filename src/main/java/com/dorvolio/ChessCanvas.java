/*
 * Runs a chess game's screen flow through one byte state machine, drawing every screen on a fixed
 * 240x320 off-screen buffer. The constructor loads settings and progress, then starts a thread on
 * run(). Each frame, run() handles input for the current state, latches keys with updateKeys,
 * advances animation counters, paints synchronously and sleeps to keep about 80 ms per frame.
 * paint() draws the state into backBuffer and copies it centred by offsetX and offsetY; the
 * network and prompt screens also read keys and switch state inside paint. SaveStore and record
 * stores hold settings, slots and the unlock level; NetService, helper threads and orderGame
 * handle network work.
 */
package com.dorvolio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class ChessCanvas extends Canvas implements Runnable {
    /**
     * Supplies the host, port, ids and account values passed to NetService in the constructor, and
     * is handed to the ConnectRequest and UploadRequest threads.
     */
    private Community community;
    /**
     * Small monospace font used by the plain-text screens: the network status, upload prompts and
     * aboutLines pages.
     */
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Loop flag for run(). Only the exit screen (state 100) clears it, after which run() clears
     * the image cache and quits the application.
     */
    private boolean running = true;
    public static boolean loaded = false;
    /**
     * Set true when the settings screen opened from the story panel is confirmed, and false when
     * the story panel starts its level directly.
     */
    public static boolean inGame = false;
    /**
     * Every screen is drawn into this 240x320 image and then copied to the display in one call at
     * the end of paint(). Displays of other sizes therefore see the fixed layout, either centred
     * or cropped.
     */
    private Image backBuffer;
    /**
     * Margins that centre the 240x320 buffer on larger displays. computeOffsets sets them; they
     * stay 0 on displays that are not larger.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Current screen. setState() also resets subState, may stop music and clears the image cache.
     * The network and prompt states are entered by assigning this field directly, which skips
     * those side effects.
     */
    protected byte state = 0;
    private Tmpmidlet midlet;
    /**
     * Step counter for the role panel sliding out in state 99, where panelX = -120 - 12 *
     * scrollStep while scrollStep < 11. Starting at -5, the first frame puts the panel at -60, and
     * step 10 gives -240. The counter then resets to 0, so later slides begin at -120.
     */
    private int scrollStep = -5;
    public SoundPlayer sound;
    /**
     * Text box holding the help text set when main-menu item 7 is chosen; it is painted on help
     * screen 5 while subState is 0.
     */
    private TextBox dialog;
    private Game game;
    /**
     * Three save slots with their dates, modes, boards and game parameters. They are reloaded
     * before the record list (state 19) is shown and read when a slot is loaded.
     */
    private SaveStore saveSlots;
    /**
     * Selects the second play mode. On settings screen 8 it hides row 3 and swaps the first row's
     * sprites. After a free game is confirmed it routes through side choice screen 10. Loading a
     * slot restores it from the slot.
     */
    public static boolean hardMode;
    /**
     * Scrollable text box on the story screen (state 12), filled from storyTexts[level] when a map
     * point is confirmed.
     */
    private TextBox storyPanel = new TextBox();
    /**
     * Snapshot of settings taken when a game is set up from the main menu, put back by
     * restoreSettings(). Index 0 is computerFirst (1 = true), 1 handicapMode, 2 vibrateOn (0 =
     * on), 3 aiLevel, 4 sound (0 = on), and 5 to 7 the rook, horse and cannon counts.
     */
    private int[] savedFlags = new int[8];
    /**
     * Toggled from the settings screens and mirrored in menuValues[2], where 0 means on. It is not
     * among the four values saveSettings() stores.
     */
    public boolean vibrateOn = true;
    private boolean pendingPress = false;
    /**
     * Set by hideNotify(). While it is true, run() ignores normal input and waits for any key in
     * mask 4194079; that key resumes play and restarts the music of states 12 to 15. Meanwhile
     * paint() blinks the press image over the frozen screen.
     */
    private boolean paused;
    /**
     * Counts paused frames. The press image is drawn when pressFrame % 7 is 0, 1 or 2, so it is
     * visible three frames out of every seven.
     */
    private int pressFrame;
    private boolean retryFlag = false;
    /**
     * State remembered by hideNotify() and restored by showNotify() when the canvas is shown
     * again.
     */
    private byte savedState = 0;
    /**
     * Screen that showNotify() leaves alone: when the current state equals it, the saved state is
     * not restored. It starts at 30 and becomes 16 or 3 once startup ends.
     */
    private byte returnState = 0;
    /**
     * 27 endgame names, matching three regions of nine levels each (gameLevel = level + 9 *
     * mapIndex reaches 26). The record list indexes this array with the stage saved in a challenge
     * slot.
     */
    public String[] endgameNames = {"\u9a6c\u8e40\u960f\u6c0f", "\u6dee\u9634\u9047\u6c49", "\u795e\u9f9f\u51fa\u6d1b", "\u8747\u5782\u9aa5\u5c3e", "\u6625\u96f7\u60ca\u86f0", "\u5c3d\u5584\u514b\u7ec8", "\u5782\u7f30\u6551\u4e3b", "\u7ed3\u8349\u8854\u73af", "\u70e7\u725b\u51ff\u57ce", "\u7fa4\u9f20\u4e89\u7a74", "\u63a8\u5f3a\u6276\u5f31", "\u56db\u9762\u695a\u6b4c", "\u56fd\u5eb6\u5175\u5f3a", "\u5175\u8d35\u62d9\u901f", "\u58eb\u9a6c\u5982\u4e91", "\u8ba1\u5b9a\u5343\u91cc", "\u9f99\u7ffb\u6f6d\u5e95", "\u51b3\u7b56\u4e5d\u91cd", "\u9547\u538b\u8fdc\u5ead", "\u7cbe\u5fe0\u62a5\u56fd", "\u5367\u85aa\u5c1d\u80c6", "\u72ec\u6b65\u51fa\u8425", "\u80cc\u6c34\u6218\u80dc", "\u7fa4\u864e\u4e89\u9910", "\u5012\u8f6c\u5e72\u6208", "\u89c1\u5371\u81f3\u547d", "\u4e03\u96c4\u4e89\u9738"};
    /**
     * Highlighted save slot on the record list, 0 to 2, wrapping in both directions.
     */
    private int menuRow;
    /**
     * Set true when a save slot is loaded, and false when a new game is set up from the main menu.
     */
    public boolean loadingGame;
    /**
     * Counters for the opening scene in state 17. changmaoFrame selects the keyframe (0 to 33),
     * changmaoWait counts 20-frame pauses, and changmaoPhase counts how many pauses have passed.
     * After the second pause the splash (state 1) follows.
     */
    private int changmaoFrame;
    private int changmaoPhase;
    private int changmaoWait;
    /**
     * Chosen region, 0 to 2. It picks the highlighted third of the region strip, the ltz label
     * sheet and the starting level (0, 2 or 5). Together with levelIndex it also gives the
     * Game.cleared column and gameLevel.
     */
    public byte mapIndex;
    /**
     * Horizontal slide of the portrait and its caption on region screen 15. It changes by
     * slideSpeed squared each frame; the tick logic in run() has a traced example.
     */
    private int optSlide;
    private byte slideSpeed = 3;
    private boolean slideActive;
    /**
     * Portrait currently shown on the region screen. It takes mapIndex's value only after the old
     * portrait has slid fully out, so the picture changes while off-screen.
     */
    private byte manIndex;
    /**
     * Character introduction in state 14. introStep selects the character, introX is the slide
     * distance, introCounter times the talking and caption phases, and introPhaseDone marks that
     * the slide has finished.
     */
    private byte introStep;
    private int introX;
    private byte introCounter;
    private boolean introPhaseDone;
    /**
     * Index of the current point in mapPositions, 0 to 8. It moves together with level on the map
     * and selects the name row and the Game.cleared entry.
     */
    public int levelIndex;
    /**
     * Pixel positions of the nine level points on the map image. The camera target centres the
     * view on the chosen point, clamped to the image edges.
     */
    private int[][] mapPositions = {{108, 316}, {224, 257}, {344, 263}, {334, 196}, {355, 92}, {450, 157}, {528, 252}, {474, 404}, {175, 374}};
    /**
     * Current map scroll. It moves 10 px per frame towards targetX and targetY, which are
     * recomputed on every map frame from the chosen point.
     */
    private int mapOffX;
    private int mapOffY;
    private int targetX;
    private int targetY;
    /**
     * Offset of the level marker from its base position (100, 120). It only changes in steps of 10
     * or is reset to 0, and every per-point goal is a multiple of 10, so the equality tests that
     * raise mapReady are met exactly.
     */
    private int qiOffX;
    private int qiOffY;
    /**
     * Frame counter for the three-frame marker sprite. paint() increments it and run() resets it
     * once it passes 120, so the byte never wraps past 127 to a negative value that would make the
     * % 3 sprite column negative.
     */
    private byte qiFrame;
    /**
     * Frames since the cleared stamp appeared. For the first 4 frames only the left half of the
     * ink image is drawn, later both halves. It stops counting at 80 and is reset whenever the
     * selected point changes.
     */
    private byte inkFrame;
    /**
     * Widths of the two clip bands, 19 px and 15 px tall, that reveal the level name. Both restart
     * at 0 on every move and grow by 10 px per frame; the second grows only after the first has
     * reached the image width.
     */
    private int nameClipW;
    private int nameClipH;
    /**
     * Tells the map tick to choose the scroll direction again on its next frame. It is set
     * whenever a new point is chosen.
     */
    public boolean recalcMap = true;
    /**
     * Scroll directions fixed when recalcMap is handled, so the map keeps stepping the same way
     * until it reaches or passes the target.
     */
    private boolean movingLeft;
    private boolean movingUp;
    /**
     * One-shot flag that makes the marker tick record which side of zero qiOffX and qiOffY lie on
     * before stepping them back. It is raised again each time the map takes input.
     */
    public boolean animating = true;
    /**
     * Raised by the map tick once the marker, the horizontal scroll and the vertical scroll have
     * settled. Only when all three are true does the map draw the name and stamps and accept keys.
     */
    public boolean mapReady;
    public boolean xReached;
    public boolean yReached;
    private boolean qiXPositive;
    private boolean qiYPositive;
    /**
     * Horizontal offset of the role panel drawn by drawRoleSelect. It is 0 while the story screen
     * shows the panel and slides to -240 after a game starts. Loaded and free games set -240 at
     * once, so no panel is drawn for them.
     */
    public int panelX = 0;
    /**
     * Current level within a region, 0 to 8, or -1 for a free game. It selects the portrait cell,
     * story text, record counters and arena label.
     */
    public static int level = 0;
    /**
     * Side choice in state 10, 0 or 1; the flag marker is drawn 24 px lower for 1. Choosing 1
     * starts the game at once, while 0 first goes to the character introduction.
     */
    private int sideChoice = 0;
    /**
     * Highlighted row on the settings screens. In state 8 it ranges over 5 rows, or 8 when
     * handicapMode is 2, and skips row 3 in hardMode. In state 16 it is 0 or 1.
     */
    private int menuCursor = 0;
    /**
     * Option index shown for each settings row: 0 computerFirst, 1 sound (0 = on), 2 vibrateOn (0
     * = on), 3 aiLevel, 4 handicapMode, and 5 to 7 the piece counts. Left and right wrap it over
     * menuLabels[row].length - 1 options.
     */
    private int[] menuValues = new int[8];
    /**
     * Each row holds a title followed by its options, so the option count is length - 1: rows 0 to
     * 2 have two options and rows 3 to 7 have three. Only these lengths are read here; the
     * pictures come from the choice sprite sheet.
     */
    private static final String[][] menuLabels = {{"\u5148\u624b\u9009\u62e9", "\u6211\u5148\u6765", "\u7535\u8111\u5148\u4e0b"}, {"\u58f0 \u97f3", "\u5f00", "\u5173"}, {"\u52a8 \u753b", "\u5f00", "\u5173"}, {"\u624b\u673a\u6c34\u5e73", "\u7b80\u5355", "\u666e\u901a", "\u56f0\u96be"}, {"\u5148\u624b\u8ba9\u5b50", "\u5426", "\u8ba9\u4e5d\u5b50", "\u662f"}, {"", "0", "1", "2"}, {"", "0", "1", "2"}, {"", "0", "1", "2"}};
    public boolean computerFirst = false;
    /**
     * Handicap option from settings row 4. Value 1 sets nineHandicap when the game is confirmed, 2
     * opens rows 5 to 7 for the rook, horse and cannon counts, and any other value zeroes those
     * counts.
     */
    private int handicapMode = 0;
    public int rooksGiven;
    public int horsesGiven;
    public int cannonsGiven;
    public boolean nineHandicap;
    public int aiLevel = 0;
    /**
     * blinkCount restarts at 0 whenever the cursor moves and grows to 10; blinkCount / 2 picks one
     * of three highlight frames. arrowFrame loops 0 to 7 and nudges the two arrows by arrowFrame /
     * 2 pixels.
     */
    private byte blinkCount;
    private byte arrowFrame;
    /**
     * Reset to 0 by every setState(). On help screen 5 it toggles between 0 and 1; when it is 1,
     * the screen shows the paged aboutLines text instead of the help picture.
     */
    private int subState;
    /**
     * 31 lines shown over five pages by drawMenuPage: 7 lines per page on wide displays and 4 per
     * page on displays 128 px wide or less. The last page takes all remaining lines.
     */
    private String[] aboutLines = {"\u5173\u4e8e", "示例游戏", "工作室", "\u4e3a\u68cb\u82d1\u5927\u6bd4\u62fc\uff01", "(\u8c61\u68cb\u6536\u85cf\u7248)\u6e38", "\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743", "人.示例游戏", "工作室", "授权样例", "数字娱乐", "社在中国大", "\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684", "商业运营.样例", "数字娱乐", "社授权示范", "通讯运营", "方在中", "\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38", "戏的商业运营.样", "例数字娱乐", "社同时", "\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f", "\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237", "\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301.", "样例数字", "娱乐社", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000", "\u5ba2\u670d\u90ae\u7bb1\uff1a", "service", "@mail.example"};
    /**
     * Page shown by drawMenuPage, 0 to 4, wrapping back to 0 after the last page.
     */
    private int aboutPage = 0;
    /**
     * Main menu item shown, 0 to 8, wrapping in both directions. Item 5 is drawn in red, and the
     * index returns to 0 after any item is chosen.
     */
    private int menuIndex = 0;
    /**
     * Cloud scroll shared by the splash (state 1) and the opening scene. It advances 8 px per
     * painted frame and wraps at 240, so it only takes multiples of 8 from 0 to 232.
     */
    private int scrollX = 0;
    /**
     * Nine main-menu captions, in the order of the menuIndex cases handled in run().
     */
    private String[] mainMenuItems = {"\u5207\u78cb\u7814\u4e60", "\u82f1\u96c4\u5bf9\u51b3", "\u518d\u5165\u5f81\u7a0b", "\u6e38\u620f\u5708\u5708", "\u7cbe\u54c1\u63a8\u8350", "\u66f4\u591a\u6e38\u620f", "\u7cfb\u7edf\u8bbe\u7f6e", "\u5e2e\u52a9\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
    private long lastFrameTime;
    /**
     * Frame counter shared by the splash and the two logo screens. State 1 caps it at 40 and
     * accepts a key only after 16; states 2 and 11 leave after 20 frames.
     */
    private int splashFrame;
    /**
     * 1 when the settings screen was opened from the main menu with a snapshot in savedFlags, and
     * 0 when it was opened from the story panel. It decides whether confirming persists the
     * settings or leaving restores the snapshot.
     */
    public byte sessionFlag;
    /**
     * Endgame index across all regions: level + 9 * mapIndex. For example, level 4 in region 2
     * gives 22. It is passed to Game when a level starts from the story panel.
     */
    public static int gameLevel;
    /**
     * Key bitmasks from Platform.mapKey. keysDown and keysUp collect events between frames,
     * updateKeys copies them into currentKeys and keysReleased, and keysHeld tracks keys still
     * down.
     */
    private int keysHeld = 0;
    public int currentKeys = 0;
    private int keysReleased = 0;
    private int keysDown = 0;
    private int keysUp = 0;
    /**
     * Nine story texts, one per level, shown in the story panel by index level.
     */
    private static final String[] storyTexts = {
        "   \u7531\u5176\u6bcd\u4eb2\u6276\u517b\u957f\u5927\uff0c\u72ec\u7acb\u81ea\u4e3b\u3002\u5bf9\u8c61\u68cb\u6709\u7740\u72ec\u7279\u7684\u89c1\u89e3\uff0c\u6c38\u8fdc\u4e0d\u670d\u8f93\u3002 \n\n\u64c2\u53f0\uff1a\u5f00\u6e20\u5f15\u6c34",
        "   \u535a\u5b66\u591a\u624d\uff0c\u4f46\u75db\u6068\u5f53\u4eca\u4e16\u4e8b\uff0c\u72ec\u81ea\u9690\u5c45\u4e8e\u5c71\u91ce\u3002\u68cb\u827a\u9ad8\u8d85\uff0c\u66fe\u4f20\u4e0e\u68cb\u4ed9\u5bf9\u5f08\u8fc7\u4e09\u5929\u4e09\u591c\uff0c\u4f46\u7ed3\u5c40\u5374\u4e0d\u4e3a\u4eba\u77e5\u3002\n\n\u64c2\u53f0\uff1a\u8fb9\u5352\u6210\u529f",
        "   \u5f90\u5929\u50b2\u624b\u4e0b\u4e00\u5927\u5c06\uff0c\u6b66\u529f\u9ad8\u8d85\uff0c\u6709\u4e07\u4eba\u4e0d\u6321\u4e4b\u52c7\uff0c\u5e38\u4e0e\u5f90\u5929\u50b2\u5bf9\u5f08\u68cb\u5c40\u3002 \n\n\u64c2\u53f0\uff1a\u8fd0\u7b79\u51b3\u80dc",
        "   \u5218\u738b\u5e9c\u7684\u738b\u7237\uff0c\u4e3a\u4eba\u548c\u7766\uff0c\u5bf9\u4eba\u53ef\u4eb2\uff0c\u5728\u8c61\u68cb\u754c\u6709\u7740\u4e00\u5b9a\u7684\u540d\u58f0\u3002 \n\n\u64c2\u53f0\uff1a\u58eb\u5352\u661f\u6563",
        "   \u7edd\u4e16\u7f8e\u5973\uff0c\u6e29\u67d4\u53ef\u7231\uff0c\u8d24\u6dd1\u5927\u65b9\u3002\u9999\u51cc\u4ece\u5c0f\u5c31\u68cb\u827a\u7cbe\u6e5b\uff0c\u79f0\u53ea\u8981\u6709\u4eba\u80fd\u591f\u6218\u80dc\u5979\uff0c\u76f8\u8c8c\u4e0d\u662f\u592a\u4e11\u4e4b\u4eba\uff0c\u5c31\u53ef\u4ee5\u767b\u95e8\u8fce\u5a36\u5979\u3002\u4e0d\u5c11\u7537\u5b50\u6155\u5176\u7f8e\u8272\u7eb7\u7eb7\u767b\u95e8\u5e94\u6218\uff0c\u4f46\u90fd\u88ab\u5979\u6253\u8d25\u3002 \n\n\u64c2\u53f0\uff1a\u56db\u4e03\u5e76\u5217",
        "   \u5f90\u5929\u50b2\u624b\u4e0b\u4e00\u5927\u5c06\uff0c\u6df1\u601d\u719f\u8651\uff0c\u9887\u5177\u8c0b\u7565\uff0c\u5e38\u4e8e\u5f90\u5929\u50b2\u5bf9\u5f08\u68cb\u5c40\u3002 \n\n\u64c2\u53f0\uff1a\u7ffb\u6c5f\u6405\u6d77",
        "   \u4efb\u804c\u9547\u8fdc\u5c06\u519b\uff0c\u4e3a\u4eba\u7c97\u4e2d\u6709\u7ec6\uff0c\u7a7a\u95f2\u65f6\u95f4\u5e38\u4e8e\u624b\u4e0b\u5bf9\u5f08\u68cb\u5c40\u3002 \n\n\u64c2\u53f0\uff1a \u53cc\u8776\u7ffb\u98ce",
        "   \u4e3a\u4eba\u7c97\u66b4\uff0c\u4f46\u6027\u683c\u5341\u5206\u8c6a\u723d\uff0c\u53ea\u8981\u670b\u53cb\u51fa\u4e8b\u4e00\u5b9a\u9f0e\u529b\u76f8\u52a9\u3002\u53f2\u4e0b\u7684\u4e00\u624b\u597d\u68cb\uff0c\u68cb\u8def\u6781\u5177\u529f\u51fb\u6027\u3002 \n\n\u64c2\u53f0\uff1a\u8c6a\u5e05\u5fc3\u670d",
        "   \u7ad9\u5728\u68cb\u754c\u9876\u5cf0\uff0c\u4f20\u8bf4\u4e2d\u8c1c\u4e00\u6837\u7684\u4eba\u7269\uff0c\u5f88\u5c11\u6709\u4eba\u80fd\u89c1\u5230\u4ed6\u4e00\u9762\u3002 \n\n\u64c2\u53f0\uff1a\u767b\u9ad8\u5c65\u9669"
    };
    /**
     * Billing screen phase read by paint and run in state 21: 0 shows the offer, 1 shows the
     * waiting text and sends the request, 3 reports success, and 7 offers a retry. Status 2 and
     * the other codes (99, 100, 101, 103) show orderMessages.
     */
    private static int orderStatus;
    private static int orderFrame;
    /**
     * Status value cut from the last billing reply. It keeps its previous value when a reply has
     * no body.
     */
    private static String orderCode = "";
    /**
     * Fixed request parameters appended to the billing query string by orderGame().
     */
    private static String orderSender = "202";
    private static String orderCpId = "YOUR_CP_ID";
    private static String orderServiceId = "YOUR_SERVICE_ID";
    private static String orderChannelId = "YOUR_CHANNEL_ID";
    /**
     * Replaces a 1500 status when it is non-empty.
     */
    private static String orderFallback = "";
    /**
     * Four message lines for the billing screen. paint shows indexes 1 to 3, which orderGame fills
     * for known status codes; index 0 receives the raw number of an unknown code.
     */
    private static String[] orderMessages = {"", "", "", ""};
    /**
     * Persisted in record store goldfufei by saveProgress. Value 1 makes the first two main-menu
     * items open billing screen 21 instead of a game, and 2 is written after a successful order.
     * The constructor sets it to 2 right after loadProgress.
     */
    private static int unlockLevel = 0;
    /**
     * orderPaid chooses between the two success texts. orderRecorded is the byte written to record
     * store buyGame on a paid success.
     */
    private static boolean orderPaid;
    private static boolean orderRecorded;
    /**
     * When true, the end of the intro also waits for SoundPlayer.player to reach PREFETCHED before
     * moving on.
     */
    private boolean waitForSound;
    /**
     * Intro phases on larger displays: logoPhase shows the game logo for 21 frames, introPlaying
     * then steps through introFrames, and the final pose holds until introTimer passes 20.
     */
    private boolean introPlaying = true;
    private boolean logoPhase = true;
    private boolean ready = false;
    /**
     * Frame counter reused by each intro phase and reset whenever a phase ends.
     */
    private int introTimer;
    private Image logoImage;
    private Image soundAskImage;
    private Image introBackground = null;
    /**
     * Six intro pictures loaded from /logo/logoN.png. On 128-px-wide displays only indexes 2 and 4
     * are loaded.
     */
    private Image[] introImages;
    /**
     * Real display size read by init(). The logo and intro screens and the main-menu caption are
     * positioned from these values rather than from the 240x320 buffer size.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * X centres of the three intro columns. init() recomputes them from the display width; a
     * 240-wide display gives the same 48, 120 and 190.
     */
    private int[] introXs = {48, 120, 190};
    /**
     * Vertical offsets used in introFrames. The introSeq values also act as tags: drawIntro
     * compares an image-5 entry's offset with introSeq[0], [1] and [2] to choose what to draw.
     */
    private int[] introOffsets = {16, 14, 5, 1, -3, -2, 2};
    private int[] introSeq = {18, 15, -2, 0};
    /**
     * Top of the intro pictures. init() sets it to screenHeight / 2 - 80, which is 80 on a
     * 320-high display.
     */
    private int introBaseY = 72;
    private static int introFrameDelay = 40;
    // each row: three (image, offset) pairs followed by the frame delay
    private int[][] introFrames = {
        {2, introOffsets[6], 0, introOffsets[6], 1, introOffsets[6], 500},
        {2, introOffsets[2], 0, introOffsets[2], 1, introOffsets[2], introFrameDelay},
        {2, introOffsets[1], 0, introOffsets[1], 1, introOffsets[1], introFrameDelay},
        {2, introOffsets[0], 0, introOffsets[0], 1, introOffsets[0], introFrameDelay, 2},
        {-1, introSeq[0], -1, introSeq[0], -1, introSeq[0], introFrameDelay},
        {-1, introSeq[0], 5, introSeq[0], -1, introSeq[0], introFrameDelay},
        {-1, introSeq[0], 5, introSeq[1], -1, introSeq[0], introFrameDelay},
        {-1, introSeq[0], 5, introSeq[2], -1, introSeq[0], introFrameDelay},
        {-1, introSeq[0], 5, introSeq[3], -1, introSeq[0], introFrameDelay},
        {-1, introSeq[0], 5, introSeq[0], -1, introSeq[0], introFrameDelay},
        {-1, introSeq[0], 5, introSeq[1], 5, introSeq[0], introFrameDelay, 1},
        {-1, introSeq[0], 5, introSeq[2], 5, introSeq[1], introFrameDelay},
        {5, introSeq[0], 5, introSeq[3], 5, introSeq[2], introFrameDelay},
        {5, introSeq[1], 5, introSeq[0], 5, introSeq[3], introFrameDelay},
        {5, introSeq[2], 5, introSeq[1], 5, introSeq[0], introFrameDelay},
        {5, introSeq[3], 5, introSeq[2], 5, introSeq[1], introFrameDelay},
        {5, introSeq[0], 5, introSeq[3], 5, introSeq[2], introFrameDelay},
        {5, introSeq[1], 5, introSeq[0], 5, introSeq[3], introFrameDelay},
        {5, introSeq[2], 2, introOffsets[0], 5, introSeq[0], introFrameDelay},
        {5, introSeq[3], 2, introOffsets[1], 5, introSeq[1], introFrameDelay},
        {5, introSeq[0], 2, introOffsets[2], 5, introSeq[2], introFrameDelay},
        {5, introSeq[1], 2, introOffsets[3], 5, introSeq[3], introFrameDelay},
        {5, introSeq[2], 2, introOffsets[4], 5, introSeq[0], introFrameDelay},
        {5, introSeq[3], 2, introOffsets[5], 5, introSeq[1], introFrameDelay},
        {3, introOffsets[0], 2, introOffsets[6], 5, introSeq[2], introFrameDelay},
        {3, introOffsets[1], 2, introOffsets[6], 5, introSeq[3], introFrameDelay},
        {3, introOffsets[2], 2, introOffsets[6], 5, introSeq[0], introFrameDelay},
        {3, introOffsets[3], 2, introOffsets[6], 5, introSeq[1], introFrameDelay},
        {3, introOffsets[4], 2, introOffsets[6], 5, introSeq[2], introFrameDelay},
        {3, introOffsets[5], 2, introOffsets[6], 5, introSeq[3], introFrameDelay},
        {4, introOffsets[0], 2, introOffsets[6], 3, introOffsets[6], introFrameDelay},
        {4, introOffsets[1], 2, introOffsets[6], 3, introOffsets[6], introFrameDelay},
        {4, introOffsets[2], 2, introOffsets[6], 3, introOffsets[6], introFrameDelay},
        {4, introOffsets[6], 2, introOffsets[6], 3, introOffsets[6], 1000}
    };
    /**
     * Row of introFrames being shown, advanced once per painted frame while introPlaying is true.
     */
    private static int introFrameIndex = 0;
    private Image introFigure1 = null;
    private Image introFigure2 = null;
    /**
     * True when the display is exactly 128 px wide. init() then loads only three images, and state
     * 31 plays the short static logo sequence.
     */
    private boolean smallScreen;
    private static String[] soundTypes = {"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
    private static String soundTag = "";
    /**
     * Chooses the cleanup after the upload screens. Value 1 records the game result and drops the
     * game; 2 stops music and raises unlockLevel from 0 to 1. State 22 sets it to 1 before ending
     * a game.
     */
    public static int menuResult = 0;
    /**
     * Animation counter for screens -77 and -82. tick % 12 / 3 cycles 0 to 3 every 12 frames,
     * giving one, two, three or no trailing dots. It is reset when the screen is left.
     */
    private static int networkTick = 0;
    /**
     * Ensures only one UploadRequest thread starts per visit to screen -82. It is cleared again
     * when NetService reports the upload done.
     */
    private static boolean uploadStarted = false;
    /**
     * Score shown on the upload prompt and sent by UploadRequest. Screen -82 polls
     * NetService.isUploadDone with the same value.
     */
    public static int points = 0;
    /**
     * What to do once connected: 1 uploads the score, 2 opens the community page, 3 opens
     * recommendations, 4 goes to the main menu after startup. It also decides where declining
     * network prompt 92 leads.
     */
    private static int pendingAction = 0;

    /**
     * Builds the shared services before the loop starts. The Community fields feed NetService.init
     * and setAccount, and SaveStore.init runs before loadSettings. The settings array is read in
     * the order saveSettings writes it: computerFirst, handicapMode, aiLevel, then sound with 0 =
     * on. The thread is started last so run() sees every field set; initial state 30 makes the
     * first paint call init().
     */
    public ChessCanvas(final Tmpmidlet midlet) {
        super();
        setFullScreenMode(true);
        this.community = new Community();
        unnamed.NetService.init(this.community.host, this.community.port, this.community.gameId, this.community.channelId, this.community.version);
        unnamed.NetService.setAccount(this.community.userId, this.community.userKey);
        this.saveSlots = new SaveStore();
        SaveStore.init();
        this.midlet = midlet;
        this.computeOffsets();
        loadProgress();
        unlockLevel = 2;
        // setState runs here before sound exists. This works because only state 99 makes setState
        // touch sound.
        this.setState((byte)30);
        this.returnState = 30;
        this.backBuffer = Image.createImage(240, 320);
        this.sound = new SoundPlayer();
        this.dialog = new TextBox();
        final Thread thread = new Thread(this);
        final int[] settings = SaveStore.loadSettings();
        this.computerFirst = (settings[0] == 1);
        this.handicapMode = settings[1];
        this.aiLevel = settings[2];
        SoundPlayer.enabled = (settings[3] == 0);
        this.menuValues[1] = (SoundPlayer.enabled ? 0 : 1);
        thread.start();
    }

    /**
     * Switches screen. It clears subState so the new screen starts at its first sub-page, stops
     * music when entering the game screen with no game in progress, and calls Platform.clearCache
     * on every change.
     */
    public final void setState(final byte newState) {
        this.subState = 0;
        this.state = newState;
        if (this.state == 99 && !Game.inProgress) {
            this.sound.stop();
        }
        Platform.clearCache();
    }

    /**
     * Centres the buffer by halving the extra space: a 320x400 display gives offsetX (320 - 240)
     * >> 1 = 40 and offsetY (400 - 320) >> 1 = 40. Dimensions no larger than the buffer leave
     * their offset unchanged.
     */
    private void computeOffsets() {
        final int width = this.getWidth();
        final int height = this.getHeight();
        if (width > 240) {
            this.offsetX = width - 240 >> 1;
        }
        if (height > 320) {
            this.offsetY = height - 320 >> 1;
        }
    }

    /**
     * Draws the current state into backBuffer, then copies the whole buffer to the display at
     * offsetX and offsetY. run() latches keys just before repainting, so the states handled here
     * (-82, -77, 53, 92, 103 and the aboutLines pages) react to presses in the same frame. They
     * may also change state or call updateKeys to consume a press.
     */
    protected final void paint(final Graphics graphics) {
        final Graphics graphics2 = this.backBuffer.getGraphics();
        switch (this.state) {
            // Uploading screen. It starts one UploadRequest thread, polls NetService until the
            // score is uploaded, then goes straight to success screen 53.
            case -82: {
                ++ChessCanvas.networkTick;
                graphics2.setClip(0, 0, 240, 320);
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.setFont(this.font);
                graphics2.setColor(-1);
                // Every variant starts at the same x, derived from the width of a fixed
                // five-character reference string. The dotted versions therefore overwrite the
                // base text, and only the dots appear to change.
                graphics2.drawString("上传中", (240 - this.font.stringWidth("加载中啊啊")) / 2 - 5, 160, 20);
                // For example, networkTick 7 gives 7 % 12 = 7, then / 3 = 2, so three dots are
                // drawn. Value 3 (ticks 9 to 11) matches no case and leaves the plain text.
                switch (ChessCanvas.networkTick % 12 / 3) {
                    case 0: {
                        graphics2.drawString("上传中.", (240 - this.font.stringWidth("加载中啊啊")) / 2 - 5, 160, 20);
                        break;
                    }
                    case 1: {
                        graphics2.drawString("上传中..", (240 - this.font.stringWidth("加载中啊啊")) / 2 - 5, 160, 20);
                        break;
                    }
                    case 2: {
                        graphics2.drawString("上传中...", (240 - this.font.stringWidth("加载中啊啊")) / 2 - 5, 160, 20);
                        break;
                    }
                }
                if (!ChessCanvas.uploadStarted) {
                    new Thread(new UploadRequest(this.community, false, ChessCanvas.points)).start();
                    ChessCanvas.uploadStarted = true;
                }
                // State is assigned directly here, so subState and the image cache are left as
                // they were.
                if (unnamed.NetService.isUploadDone(ChessCanvas.points)) {
                    ChessCanvas.uploadStarted = false;
                    this.state = 53;
                    ChessCanvas.networkTick = 0;
                    break;
                }
                break;
            }
            // Connecting screen. It waits for NetService.isConnected(), which turns true once the
            // ConnectRequest thread started from prompt 92 has connected, then dispatches on
            // pendingAction.
            case -77: {
                ++ChessCanvas.networkTick;
                graphics2.setClip(0, 0, 240, 320);
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.setFont(this.font);
                graphics2.setColor(-1);
                graphics2.drawString("联网中", (240 - this.font.stringWidth("加载中啊啊")) / 2 - 5, 160, 20);
                switch (ChessCanvas.networkTick % 12 / 3) {
                    case 0: {
                        graphics2.drawString("联网中.", (240 - this.font.stringWidth("加载中啊啊")) / 2 - 5, 160, 20);
                        break;
                    }
                    case 1: {
                        graphics2.drawString("联网中..", (240 - this.font.stringWidth("加载中啊啊")) / 2 - 5, 160, 20);
                        break;
                    }
                    case 2: {
                        graphics2.drawString("联网中...", (240 - this.font.stringWidth("加载中啊啊")) / 2 - 5, 160, 20);
                        break;
                    }
                }
                if (unnamed.NetService.isConnected()) {
                    ChessCanvas.networkTick = 0;
                    switch (ChessCanvas.pendingAction) {
                        // Action 1 goes on to the uploading screen. Actions 2 and 3 open the
                        // community or recommendation pages through Community. Action 4 finishes
                        // startup at the main menu and makes the menu the returnState.
                        case 1: {
                            this.state = -82;
                            break;
                        }
                        case 2: {
                            this.setState((byte)3);
                            Community.openCommunity(Tmpmidlet.instance);
                            break;
                        }
                        case 3: {
                            this.setState((byte)3);
                            Community.openRecommendations(Tmpmidlet.instance);
                            break;
                        }
                        case 4: {
                            this.setState((byte)3);
                            this.returnState = 3;
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            // Splash. The bar image moves from y 0 to y 16 and then y 72 over the first frames.
            // From frame 16 to 46 the ry image blinks, hidden whenever scrollX is a multiple of
            // 80. run() caps splashFrame at 40, so the last branch holds until a key is pressed.
            case 1: {
                Platform.drawRegion(graphics2, loadImage("logo0"), 0, 0, 240, 320, 0, 0, 0);
                if (this.splashFrame < 2) {
                    graphics2.drawImage(loadImage("tiao"), 0, 0, 0);
                }
                else if (this.splashFrame < 4) {
                    graphics2.drawImage(loadImage("tiao"), 0, 16, 0);
                }
                else if (this.splashFrame < 7) {
                    graphics2.drawImage(loadImage("tiao"), 0, 72, 0);
                }
                else if (this.splashFrame < 10) {
                    graphics2.drawImage(loadImage("tiao"), 0, 72, 0);
                }
                else if (this.splashFrame < 13) {
                    graphics2.drawImage(loadImage("tiao"), 0, 72, 0);
                }
                else if (this.splashFrame < 16) {
                    graphics2.drawImage(loadImage("tiao"), 0, 72, 0);
                }
                else if (this.splashFrame < 47) {
                    graphics2.drawImage(loadImage("tiao"), 0, 72, 0);
                    // With scrollX stepping by 8, this hides the image on 3 of every 30 frames
                    // (scrollX 0, 80 and 160).
                    if (this.scrollX % 80 != 0) {
                        graphics2.drawImage(loadImage("ry"), 240 - loadImage("ry").getWidth() >> 1, 190, 0);
                    }
                }
                // Two copies of each cloud strip sit 240 px apart; yun0 moves left and yun1 moves
                // right. For example, scrollX 80 puts yun0 at x -80 and 160, so the strip always
                // covers the width.
                this.scrollX += 8;
                if (this.scrollX >= 240) {
                    this.scrollX = 0;
                }
                graphics2.drawImage(loadImage("yun0"), 0 - this.scrollX, 320 - loadImage("yun0").getHeight(), 0);
                graphics2.drawImage(loadImage("yun1"), 0 + this.scrollX, 320 - loadImage("yun1").getHeight(), 0);
                graphics2.drawImage(loadImage("yun0"), 240 - this.scrollX, 320 - loadImage("yun0").getHeight(), 0);
                graphics2.drawImage(loadImage("yun1"), -240 + this.scrollX, 320 - loadImage("yun1").getHeight(), 0);
                break;
            }
            // Static centred logo. run() counts 20 frames and then goes to settings screen 16.
            case 2: {
                drawCentered(graphics2, loadImage("logo"));
                break;
            }
            // The main menu draws only the current item's caption, centred on the real display
            // width read by init().
            case 3: {
                graphics2.drawImage(loadImage("logo0"), 0, 0, 0);
                if (this.menuIndex == 5) {
                    graphics2.setColor(16711680);
                }
                else {
                    graphics2.setColor(-1);
                }
                graphics2.drawString(mainMenuItems[this.menuIndex], ChessCanvas.screenWidth / 2, ChessCanvas.screenHeight / 2 + 33, 17);
                break;
            }
            // Help screen. When subState is 1 it shows the paged aboutLines text instead of the
            // help picture and arrows.
            case 5: {
                if (this.subState != 0) {
                    this.drawMenuPage(graphics2);
                    break;
                }
                graphics2.setColor(208, 159, 110);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.drawImage(Platform.getImage("help"), (240 - Platform.getImage("help").getWidth()) / 2 + 3, 29, 0);
                this.dialog.paint(graphics2);
                graphics2.drawImage(Platform.getImage("kuang"), 240 - Platform.getImage("kuang").getWidth(), 320 - Platform.getImage("kuang").getHeight(), 0);
                Platform.drawRegion(graphics2, Platform.getImage("pause"), 0, 13, 25, 13, 0, 203, 303);
                if (this.subState != 0) {
                    graphics2.drawImage(Platform.getImage("option1"), 120 - Platform.getImage("option1").getWidth() - 10, 320 - Platform.getImage("option1").getHeight() - 3, 0);
                }
                if (this.subState != 1) {
                    graphics2.drawImage(Platform.getImage("option"), 130, 320 - Platform.getImage("option1").getHeight() - 3, 0);
                    break;
                }
                break;
            }
            case 6: {
                this.drawMenuPage(graphics2);
                break;
            }
            // Game settings. The header half depends on sessionFlag, and each row shows a label
            // sprite plus the option sprite for menuValues[row] from the choice sheet.
            case 8: {
                graphics2.setColor(208, 159, 110);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.drawImage(Platform.getImage("kuang2"), (240 - Platform.getImage("kuang2").getWidth()) / 2, 33, 0);
                if (this.sessionFlag == 1) {
                    Platform.drawRegion(graphics2, loadImage("new"), 0, 0, loadImage("new").getWidth(), loadImage("new").getHeight() / 2, 0, 120 - loadImage("new").getWidth() / 2, 38);
                }
                else {
                    Platform.drawRegion(graphics2, loadImage("new1"), 0, 0, loadImage("new1").getWidth(), loadImage("new1").getHeight(), 0, 120 - loadImage("new1").getWidth() / 2, 38);
                }
                graphics2.drawImage(Platform.getImage("kuang"), 240 - Platform.getImage("kuang").getWidth(), 320 - Platform.getImage("kuang").getHeight(), 0);
                Platform.drawRegion(graphics2, Platform.getImage("pause"), 0, 13, 25, 13, 0, 203, 303);
                graphics2.drawImage(Platform.getImage("kuang"), 0, 320 - Platform.getImage("kuang").getHeight(), 0);
                Platform.drawRegion(graphics2, Platform.getImage("pause"), 0, 0, 25, 13, 0, 12, 303);
                ++this.arrowFrame;
                if (this.arrowFrame >= 8) {
                    this.arrowFrame = 0;
                }
                if (this.blinkCount < 10) {
                    ++this.blinkCount;
                }
                // In hardMode row 3 is not shown, so cursor rows below it move up one: cursor 4 is
                // drawn as row 3 at y 60 + 3 * 30 = 150.
                int row = this.menuCursor;
                if (ChessCanvas.hardMode && this.menuCursor > 3) {
                    --row;
                }
                // blinkCount 0 to 1 shows the narrow highlight, 2 to 3 the middle one, and 4 or
                // more the full one. This gives an opening effect each time the cursor moves.
                if (this.blinkCount / 2 < 1) {
                    Platform.drawRegion(graphics2, Platform.getImage("option2"), 0, 0, 52, 30, 0, 34, 60 + row * 30);
                }
                else if (this.blinkCount / 2 < 2) {
                    Platform.drawRegion(graphics2, Platform.getImage("option2"), 52, 0, 101, 30, 0, 34, 60 + row * 30);
                }
                else {
                    Platform.drawRegion(graphics2, Platform.getImage("option2"), 153, 0, 173, 30, 0, 34, 60 + row * 30);
                }
                // arrowFrame / 2 swings the two arrows outward by 0 to 3 px.
                graphics2.drawImage(loadImage("option1"), 137 - this.arrowFrame / 2, 65 + row * 30, 0);
                graphics2.drawImage(loadImage("option"), 197 + this.arrowFrame / 2, 65 + row * 30, 0);
                if (ChessCanvas.hardMode) {
                    Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 231, 57, 15, 0, 43, 65);
                    // Option sprite rows: in hardMode at 246 + 14 * value; otherwise at 13 *
                    // (value + 1) + 2, which is 15 for value 0 and 28 for value 1.
                    Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 246 + 14 * this.menuValues[0], 57, 14, 0, 140, 65);
                }
                else {
                    Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 0, 57, 15, 0, 43, 65);
                    Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 13 * (this.menuValues[0] + 1) + 2, 57, 13, 0, 140, 65);
                }
                Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 216, 57, 15, 0, 43, 125);
                Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 156 + 13 * (this.menuValues[2] + 1) + 8, 57, 13, 0, 140, 125);
                // The handicap row is row 4 normally and row 3 in hardMode. The rook, horse and
                // cannon rows follow directly below it, with their counts drawn by
                // Platform.drawDigits.
                int handicapRow = 4;
                if (!ChessCanvas.hardMode) {
                    Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 108, 57, 15, 0, 43, 155);
                    Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 104 + 13 * (this.menuValues[3] + 1) + 6, 57, 13, 0, 140, 155);
                }
                else {
                    handicapRow = 3;
                }
                Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 41, 57, 15, 0, 43, 65 + handicapRow * 30);
                Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 45 + 13 * (this.menuValues[4] + 1) - 2, 57, 13, 0, 140, 65 + handicapRow * 30);
                graphics2.drawImage(Platform.getImage("rr"), 74, 65 + (handicapRow + 1) * 30 - 2 - 6, 0);
                graphics2.drawImage(Platform.getImage("rn"), 74, 65 + (handicapRow + 2) * 30 - 2 - 6, 0);
                graphics2.drawImage(Platform.getImage("rc"), 74, 65 + (handicapRow + 3) * 30 - 2 - 6, 0);
                graphics2.drawImage(Platform.getImage("ca"), 110, 65 + (handicapRow + 1) * 30 + 2, 0);
                graphics2.drawImage(Platform.getImage("ca"), 110, 65 + (handicapRow + 2) * 30 + 2, 0);
                graphics2.drawImage(Platform.getImage("ca"), 110, 65 + (handicapRow + 3) * 30 + 2, 0);
                Platform.drawDigits(graphics2, Platform.getImage("num"), 7, 10, 0, this.rooksGiven, 158, 65 + (handicapRow + 1) * 30 + 2);
                Platform.drawDigits(graphics2, Platform.getImage("num"), 7, 10, 0, this.horsesGiven, 158, 65 + (handicapRow + 2) * 30 + 2);
                Platform.drawDigits(graphics2, Platform.getImage("num"), 7, 10, 0, this.cannonsGiven, 158, 65 + (handicapRow + 3) * 30 + 2);
                break;
            }
            // Side choice. The flag sits at y 143 for sideChoice 0 and at y 167 for 1, beside the
            // two moshi label rows.
            case 10: {
                graphics2.setColor(7995394);
                graphics2.fillRect(0, 0, 240, 320);
                Platform.drawRegion(graphics2, Platform.getImage("qpbg"), 0, 0, 240, 320, 0, 0, 0);
                Platform.drawRegion(graphics2, Platform.getImage("qihun"), 0, 0, 192, 59, 0, 24, 30);
                Platform.drawRegion(graphics2, Platform.getImage("moshi"), 0, 0, 75, 12, 0, 80, 167);
                Platform.drawRegion(graphics2, Platform.getImage("moshi"), 0, 12, 75, 12, 0, 80, 143);
                Platform.drawRegion(graphics2, Platform.getImage("flag"), 0, 0, 14, 12, 0, 60, 143 + this.sideChoice * 24);
                Platform.drawRegion(graphics2, Platform.getImage("qq"), 0, 0, 240, 26, 0, 0, 294);
                break;
            }
            case 11: {
                drawCentered(graphics2, loadImage("logo1"));
                break;
            }
            // Story screen: the role panel with the story text box drawn over it.
            case 12: {
                this.drawRoleSelect(graphics2);
                this.storyPanel.paint(graphics2);
                break;
            }
            // Map screen. It draws the map at the scroll offset and the animated marker. Once
            // everything has settled it adds the cleared stamp and the level name, then the frame
            // and soft-key boxes.
            case 13: {
                graphics2.drawImage(loadImage("map"), this.mapOffX, this.mapOffY, 0);
                // ++qiFrame % 3 picks one of three equal-width marker frames, cycling on every
                // painted frame.
                Platform.drawRegion(graphics2, loadImage("qi"), loadImage("qi").getWidth() / 3 * (++this.qiFrame % 3), 0, loadImage("qi").getWidth() / 3, loadImage("qi").getHeight(), 0, 100 + this.qiOffX, 120 + this.qiOffY);
                if (this.mapReady && this.xReached && this.yReached) {
                    // Game.cleared has two rows indexed by levelIndex + 9 * mapIndex. Both true
                    // draws the ink stamp, both false the first blood strip, and exactly one true
                    // the strip that starts 7 px lower in the image.
                    if (Game.cleared[0][this.levelIndex + 9 * this.mapIndex] && Game.cleared[1][this.levelIndex + 9 * this.mapIndex]) {
                        // The stamp builds up: only the left half of the ink image for 4 frames,
                        // then both halves. inkFrame then stops at 80.
                        if (this.inkFrame < 4) {
                            Platform.drawRegion(graphics2, loadImage("ink"), 0, 0, loadImage("ink").getWidth() / 2, loadImage("ink").getHeight(), 0, 100 + this.qiOffX + 15, 120 + this.qiOffY + 90);
                            ++this.inkFrame;
                        }
                        else {
                            Platform.drawRegion(graphics2, loadImage("ink"), 0, 0, loadImage("ink").getWidth() / 2, loadImage("ink").getHeight(), 0, 100 + this.qiOffX + 15, 120 + this.qiOffY + 90);
                            Platform.drawRegion(graphics2, loadImage("ink"), loadImage("ink").getWidth() / 2, 0, loadImage("ink").getWidth() / 2, loadImage("ink").getHeight(), 0, 100 + this.qiOffX + 15, 120 + this.qiOffY + 94);
                            if (this.inkFrame < 80) {
                                ++this.inkFrame;
                            }
                        }
                    }
                    else if (!Game.cleared[0][this.levelIndex + 9 * this.mapIndex] && !Game.cleared[1][this.levelIndex + 9 * this.mapIndex]) {
                        if (!Game.cleared[0][this.levelIndex + 9 * this.mapIndex] && !Game.cleared[1][this.levelIndex + 9 * this.mapIndex]) {
                            Platform.drawRegion(graphics2, loadImage("blood"), 0, 0, loadImage("blood").getWidth(), loadImage("blood").getHeight() / 2, 0, 100 + this.qiOffX + 15 - 15, 120 + this.qiOffY + 50);
                        }
                    }
                    else {
                        Platform.drawRegion(graphics2, loadImage("blood"), 0, 7, loadImage("blood").getWidth(), loadImage("blood").getHeight() / 2, 0, 100 + this.qiOffX + 15 - 15, 120 + this.qiOffY + 50);
                    }
                }
                graphics2.drawImage(loadImage("mapKK"), 0, 0, 0);
                if (this.mapReady && this.xReached && this.yReached) {
                    // Reveals the name in two bands, 19 px and 15 px tall, whose widths grow each
                    // frame. The name image is shifted up 34 px per levelIndex so that, with nine
                    // 34-px rows, row levelIndex lands in the window. For example, levelIndex 2
                    // draws the image at y 320 - 102 - 22 = 196, which puts row 2 at y 264.
                    graphics2.setClip(120 - loadImage("mapName").getWidth() / 2, 320 - loadImage("mapName").getHeight() / 9 - 22, this.nameClipW, 19);
                    graphics2.drawImage(loadImage("mapName"), 120 - loadImage("mapName").getWidth() / 2, 320 - 34 * (this.levelIndex + 1) - 22, 0);
                    graphics2.setClip(120 - loadImage("mapName").getWidth() / 2, 320 - loadImage("mapName").getHeight() / 9 - 22 + 19, this.nameClipH, 15);
                    graphics2.drawImage(loadImage("mapName"), 120 - loadImage("mapName").getWidth() / 2, 320 - 34 * (this.levelIndex + 1) - 22, 0);
                }
                // Restores the full clip, narrowed by the name reveal, before the soft-key boxes
                // are drawn.
                graphics2.setClip(0, 0, 240, 320);
                graphics2.drawImage(Platform.getImage("kuang"), 0, 320 - Platform.getImage("kuang").getHeight(), 0);
                Platform.drawRegion(graphics2, Platform.getImage("pause"), 0, 0, 25, 13, 0, 12, 303);
                graphics2.drawImage(Platform.getImage("kuang"), 240 - Platform.getImage("kuang").getWidth(), 320 - Platform.getImage("kuang").getHeight(), 0);
                Platform.drawRegion(graphics2, Platform.getImage("pause"), 0, 13, 25, 13, 0, 203, 303);
                break;
            }
            // Character introduction. The current character slides in from the right for steps 0
            // and 2 and from the left for step 1. Once introPhaseDone, the second image shows on
            // two of every three frames for 9 frames. The caption box then shows until
            // introCounter reaches 50 and the next step begins. The last step moves to the map
            // with its music.
            case 14: {
                graphics2.drawImage(loadImage("introduce_di"), 0, 0, 0);
                switch (this.introStep) {
                    case 0: {
                        graphics2.drawImage(loadImage("man01"), 240 - this.introX, 10, 0);
                        if (this.introPhaseDone) {
                            if (this.introCounter < 9) {
                                if (++this.introCounter % 3 != 0) {
                                    graphics2.drawImage(loadImage("man02"), 240 - this.introX, 10, 0);
                                    break;
                                }
                                break;
                            }
                            else {
                                graphics2.drawImage(loadImage("man_kuang"), 117, 155, 0);
                                Platform.drawRegion(graphics2, loadImage("man_txt"), 0, 0, 84, 99, 0, 135, 175);
                                ++this.introCounter;
                                if (this.introCounter >= 50) {
                                    this.introStep = 1;
                                    this.introX = 0;
                                    this.introCounter = 0;
                                    this.introPhaseDone = false;
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        graphics2.drawImage(loadImage("man03"), -loadImage("man03").getWidth() + this.introX, 10, 0);
                        if (this.introPhaseDone) {
                            if (this.introCounter < 9) {
                                if (++this.introCounter % 3 != 0) {
                                    graphics2.drawImage(loadImage("man04"), -loadImage("man03").getWidth() + this.introX, 10, 0);
                                    break;
                                }
                                break;
                            }
                            else {
                                graphics2.drawImage(loadImage("man_kuang"), 6, 155, 0);
                                Platform.drawRegion(graphics2, loadImage("man_txt"), 86, 0, 81, 99, 0, 23, 175);
                                ++this.introCounter;
                                if (this.introCounter >= 50) {
                                    this.introStep = 2;
                                    this.introX = 0;
                                    this.introCounter = 0;
                                    this.introPhaseDone = false;
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        graphics2.drawImage(loadImage("man05"), 240 - this.introX, 10, 0);
                        if (this.introPhaseDone) {
                            if (this.introCounter < 9) {
                                if (++this.introCounter % 3 != 0) {
                                    graphics2.drawImage(loadImage("man06"), 240 - this.introX, 10, 0);
                                    break;
                                }
                                break;
                            }
                            else {
                                graphics2.drawImage(loadImage("man_kuang"), 117, 155, 0);
                                Platform.drawRegion(graphics2, loadImage("man_txt"), 168, 0, 82, 99, 0, 135, 175);
                                ++this.introCounter;
                                if (this.introCounter >= 50) {
                                    this.setState((byte)13);
                                    if (SoundPlayer.enabled) {
                                        this.sound.play("/mapmove.mid", -1);
                                    }
                                    this.introStep = 0;
                                    this.introX = 0;
                                    this.introCounter = 0;
                                    this.introPhaseDone = false;
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Region screen. The current third of the region strip is highlighted, with
            // optManIndex halves drawn above and below it. The portrait slides in from the left by
            // optSlide while its caption slides in from the right at 270 - optSlide.
            case 15: {
                graphics2.setColor(208, 159, 110);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.drawImage(loadImage("optManTop"), 120, 34, 17);
                graphics2.drawImage(loadImage("roles1"), 120, 77, 17);
                Platform.drawRegion(graphics2, loadImage("roles0"), loadImage("roles0").getWidth() / 3 * this.mapIndex, 0, loadImage("roles0").getWidth() / 3, loadImage("roles0").getHeight(), 0, 120 - loadImage("roles0").getWidth() / 2 + loadImage("roles0").getWidth() / 3 * this.mapIndex, 77);
                Platform.drawRegion(graphics2, loadImage("optManIndex"), 0, 0, loadImage("optManIndex").getWidth(), loadImage("optManIndex").getHeight() / 2, 0, 120 - loadImage("roles0").getWidth() / 2 + loadImage("roles0").getWidth() / 3 * this.mapIndex - 6, 77 - loadImage("optManIndex").getHeight() / 2);
                Platform.drawRegion(graphics2, loadImage("optManIndex"), 0, loadImage("optManIndex").getHeight() / 2, loadImage("optManIndex").getWidth(), loadImage("optManIndex").getHeight() / 2, 0, 120 - loadImage("roles0").getWidth() / 2 + loadImage("roles0").getWidth() / 3 * this.mapIndex - 6, 77 + loadImage("roles0").getHeight());
                graphics2.drawImage(loadImage("optMan" + String.valueOf(this.manIndex)), -loadImage("optMan" + String.valueOf(this.manIndex)).getWidth() + this.optSlide, 160, 0);
                switch (this.manIndex) {
                    case 0: {
                        Platform.drawRegion(graphics2, loadImage("man_txt"), 0, 0, 84, 99, 0, 270 - this.optSlide, 160);
                        break;
                    }
                    case 1: {
                        Platform.drawRegion(graphics2, loadImage("man_txt"), 86, 0, 81, 99, 0, 270 - this.optSlide, 160);
                        break;
                    }
                    case 2: {
                        Platform.drawRegion(graphics2, loadImage("man_txt"), 168, 0, 82, 99, 0, 270 - this.optSlide, 160);
                        break;
                    }
                }
                graphics2.drawImage(Platform.getImage("kuang"), 0, 320 - Platform.getImage("kuang").getHeight(), 0);
                Platform.drawRegion(graphics2, Platform.getImage("pause"), 0, 0, 25, 13, 0, 12, 303);
                graphics2.drawImage(Platform.getImage("kuang"), 240 - Platform.getImage("kuang").getWidth(), 320 - Platform.getImage("kuang").getHeight(), 0);
                Platform.drawRegion(graphics2, Platform.getImage("pause"), 0, 13, 25, 13, 0, 203, 303);
                break;
            }
            // System settings: two rows 60 px apart, with the second showing the option chosen by
            // menuValues[2].
            case 16: {
                graphics2.setColor(208, 159, 110);
                graphics2.fillRect(0, 0, 240, 320);
                ++this.arrowFrame;
                if (this.arrowFrame >= 8) {
                    this.arrowFrame = 0;
                }
                if (this.blinkCount < 10) {
                    ++this.blinkCount;
                }
                if (this.blinkCount / 2 < 1) {
                    Platform.drawRegion(graphics2, Platform.getImage("option2"), 0, 0, 52, 30, 0, 34, 105 + 60 * this.menuCursor);
                }
                else if (this.blinkCount / 2 < 2) {
                    Platform.drawRegion(graphics2, Platform.getImage("option2"), 52, 0, 101, 30, 0, 34, 105 + 60 * this.menuCursor);
                }
                else {
                    Platform.drawRegion(graphics2, Platform.getImage("option2"), 153, 0, 173, 30, 0, 34, 105 + 60 * this.menuCursor);
                }
                graphics2.drawImage(loadImage("option1"), 137 - this.arrowFrame / 2, 110 + 60 * this.menuCursor, 0);
                graphics2.drawImage(loadImage("option"), 197 + this.arrowFrame / 2, 110 + 60 * this.menuCursor, 0);
                Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 216, 57, 15, 0, 43, 170);
                Platform.drawRegion(graphics2, Platform.getImage("choice"), 0, 156 + 13 * (this.menuValues[2] + 1) + 8, 57, 13, 0, 140, 170);
                graphics2.drawImage(Platform.getImage("kuang"), 0, 320 - Platform.getImage("kuang").getHeight(), 0);
                Platform.drawRegion(graphics2, Platform.getImage("pause"), 0, 0, 25, 13, 0, 12, 303);
                break;
            }
            // Opening scene; the keyframes and cloud scroll live in drawChangmaoScene.
            case 17: {
                this.drawChangmaoScene(graphics2);
                break;
            }
            case 19: {
                this.drawRecordList(graphics2, 1);
                break;
            }
            // Confirmation screen shown before run() opens the fixed link through openPlatformUrl.
            case 20: {
                graphics2.drawImage(loadImage("last"), 0, 0, 0);
                graphics2.setFont(this.font);
                graphics2.setColor(-1);
                graphics2.drawString("\u786e\u5b9a", 5, 315, 36);
                graphics2.drawString("\u8fd4\u56de", 235, 315, 40);
                graphics2.drawString("\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee", 120, 150, 17);
                graphics2.drawString("\u6e38\u620f\u9891\u9053\u5417\uff1f", 120, 170, 17);
                break;
            }
            // Billing screen, with text chosen by orderStatus. Status 1 is painted before run()
            // sends the request on the next frame, so the waiting text stays visible during the
            // blocking call.
            case 21: {
                graphics2.setClip(0, 0, 240, 320);
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.setColor(16777215);
                if (orderStatus == 7) {
                    graphics2.drawString("\u8fde\u63a5\u5931\u8d25\uff01", 0, Platform.smallFont.getHeight(), 0);
                    graphics2.drawString("\u518d\u8bd5\uff1f", 0, Platform.smallFont.getHeight() << 1, 0);
                }
                else if (orderStatus == 0) {
                    graphics2.drawString("\u6c38\u4e45\u5f00\u542f\u672c\u6e38\u620f", 0, Platform.smallFont.getHeight(), 0);
                    graphics2.drawString("\u8d44\u8d398\u5143\uff0c\u591a\u79cd\u6e38\u620f", 0, Platform.smallFont.getHeight() << 1, 0);
                    graphics2.drawString("\u6a21\u5f0f\u4f9b\u6311\u6218\uff0c\u4e00\u6b21\u6fc0", 0, Platform.smallFont.getHeight() * 3, 0);
                    graphics2.drawString("\u6d3b\u5373\u53ef\u7ec8\u751f\u4f7f\u7528\uff0c\u9700", 0, Platform.smallFont.getHeight() << 2, 0);
                    graphics2.drawString("\u8981\u4f7f\u7528CMWAP\u8054\u7f51\uff0c", 0, Platform.smallFont.getHeight() * 5, 0);
                    graphics2.drawString("\u5982\u60a8\u66fe\u6fc0\u6d3b\u8fc7\u672c\u6a21\u5f0f\uff0c", 0, Platform.smallFont.getHeight() * 6, 0);
                    graphics2.drawString("\u5219\u6b64\u6b21\u6fc0\u6d3b\u4e0d\u6263\u8d39\u3002", 0, Platform.smallFont.getHeight() * 7, 0);
                    graphics2.drawString("", 0, 0, 0);
                }
                else if (orderStatus == 1) {
                    graphics2.drawString("\u6fc0\u6d3b\u4e2d\u8bf7\u7a0d\u540e..", 0, Platform.smallFont.getHeight(), 0);
                }
                else if (orderStatus == 3) {
                    if (orderPaid) {
                        graphics2.drawString("\u6e38\u620f\u6fc0\u6d3b\u6210\u529f\uff0c\u8bf7", 0, Platform.smallFont.getHeight(), 0);
                        graphics2.drawString("\u7ee7\u7eed\u6e38\u620f\uff0c\u672c\u6e38\u620f", 0, Platform.smallFont.getHeight() << 1, 0);
                        graphics2.drawString("\u6536\u8d3910\u5143!", 0, Platform.smallFont.getHeight() * 3, 0);
                        graphics2.drawString("\uff08\u72b6\u6001\u7801\uff1a1300\uff09", 0, Platform.smallFont.getHeight() << 2, 0);
                    }
                    else {
                        graphics2.drawString("\u6fc0\u6d3b\u6210\u529f\uff0c\u672c\u6b21\u6fc0\u6d3b\u4e0d", 0, Platform.smallFont.getHeight(), 0);
                        graphics2.drawString("\u6263\u8d39\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f\u3002", 0, Platform.smallFont.getHeight() << 1, 0);
                        graphics2.drawString("\uff08\u72b6\u6001\u7801\uff1a1301\uff09", 0, Platform.smallFont.getHeight() * 3, 0);
                    }
                }
                else {
                    graphics2.drawString(orderMessages[1], 0, 30, 0);
                    graphics2.drawString(orderMessages[2], 0, 60, 0);
                    graphics2.drawString(orderMessages[3], 0, 90, 0);
                }
                // Bottom-left action: retry for status 7, nothing for 2 or 1, and confirm
                // otherwise. The back label is hidden only while the request is pending (status
                // 1).
                if (orderStatus == 7 || orderStatus == 2 || orderStatus == 1) {
                    if (orderStatus == 7) {
                        graphics2.drawString("\u91cd\u8bd5", 0, 320 - Platform.smallFont.getHeight(), 0);
                    }
                }
                else {
                    graphics2.drawString("\u786e\u5b9a", 0, 320 - Platform.smallFont.getHeight(), 0);
                }
                if (orderStatus != 1) {
                    graphics2.drawString("\u8fd4\u56de", 240 - (Platform.smallFont.getHeight() << 1), 320 - Platform.smallFont.getHeight(), 0);
                }
                ++orderFrame;
                break;
            }
            // Asks whether to leave the game for the main menu; run() handles the answer.
            case 22: {
                graphics2.setClip(0, 0, 240, 320);
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.setColor(-1);
                graphics2.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 120, 160, 17);
                graphics2.drawString("\u662f", 0, 318, 36);
                graphics2.drawString("\u5426", 238, 318, 40);
                break;
            }
            case 23: {
                graphics2.setColor(208, 159, 110);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.drawImage(Platform.getImage("help"), (240 - Platform.getImage("help").getWidth()) / 2 + 3, 12, 0);
                graphics2.drawImage(Platform.getImage("kuang"), 240 - Platform.getImage("kuang").getWidth(), 320 - Platform.getImage("kuang").getHeight(), 0);
                Platform.drawRegion(graphics2, Platform.getImage("pause"), 0, 13, 25, 13, 0, 203, 303);
                break;
            }
            // First paint after construction: init() reads the display size and loads the intro
            // images, then the logo sequence starts. The direct assignment keeps subState and
            // skips the cache clear.
            case 30: {
                this.init();
                this.state = 31;
                break;
            }
            case 31: {
                // startup logo sequence; small screens only show the static logos
                if (this.smallScreen) {
                    // introTimer 1 to 20 shows the game logo on black, 21 to 40 logo2 on white,
                    // and 41 to 70 logo4. After 70 the images are released and settings screen 16
                    // follows.
                    ++this.introTimer;
                    graphics2.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                    System.out.println("sound_index= " + this.introTimer);
                    if (this.introTimer > 70) {
                        this.logoImage = null;
                        this.introImages[4] = null;
                        this.introImages[2] = null;
                        this.setState((byte)16);
                        this.returnState = 16;
                        ChessCanvas.introFrameIndex = 0;
                        break;
                    }
                    if (this.introTimer > 40) {
                        graphics2.setColor(16777215);
                        graphics2.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                        graphics2.drawImage(this.introImages[4], ChessCanvas.screenWidth / 2, ChessCanvas.screenHeight / 2 - 10, 3);
                        break;
                    }
                    if (this.introTimer > 20) {
                        graphics2.setColor(16777215);
                        graphics2.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                        graphics2.drawImage(this.introImages[2], ChessCanvas.screenWidth / 2, ChessCanvas.screenHeight / 2 - 10, 3);
                        break;
                    }
                    if (this.introTimer > 0) {
                        graphics2.setColor(0);
                        graphics2.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                        graphics2.drawImage(this.logoImage, ChessCanvas.screenWidth / 2, ChessCanvas.screenHeight / 2 - 20, 3);
                        break;
                    }
                    break;
                }
                else {
                    graphics2.setClip(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                    // Logo phase: 21 frames of the game logo before the frame table starts.
                    if (this.logoPhase) {
                        graphics2.setColor(0);
                        graphics2.fillRect(0, 0, ChessCanvas.screenWidth, ChessCanvas.screenHeight);
                        graphics2.drawImage(this.logoImage, ChessCanvas.screenWidth / 2, ChessCanvas.screenHeight / 2 - 20, 3);
                        if (this.logoPhase) {
                            ++this.introTimer;
                            if (this.introTimer > 20) {
                                this.logoPhase = false;
                                this.introTimer = 0;
                            }
                            break;
                        }
                        break;
                    }
                    else if (this.introPlaying) {
                        // Advances one introFrames row per painted frame. Playing stops when the
                        // index reaches the last row, which the next phase keeps drawing as the
                        // held pose.
                        ++ChessCanvas.introFrameIndex;
                        if (ChessCanvas.introFrameIndex >= this.introFrames.length - 1) {
                            this.introPlaying = false;
                            this.introTimer = 0;
                        }
                        this.drawIntro(graphics2);
                        break;
                    }
                    else {
                        graphics2.setColor(0);
                        graphics2.fillRect(0, 0, graphics2.getClipWidth(), graphics2.getClipHeight());
                        this.drawIntro(graphics2);
                        ++this.introTimer;
                        // Leaves after 20 held frames; when waitForSound is set, it also waits
                        // until the player is prefetched. It then releases all intro images and
                        // shows network prompt 92 with pendingAction 4, so declining leads to the
                        // main menu.
                        if (this.introTimer > 20 && (!this.waitForSound || SoundPlayer.player.getState() == Player.PREFETCHED)) {
                            ChessCanvas.pendingAction = 4;
                            this.state = 92;
                            this.logoImage = null;
                            this.soundAskImage = null;
                            this.introBackground = null;
                            this.introImages = null;
                            this.introFigure1 = null;
                            this.introFigure2 = null;
                            ChessCanvas.introFrameIndex = 0;
                            break;
                        }
                        break;
                    }
                }
            }
            // Upload success screen. On confirm, the result is recorded or unlockLevel raised
            // according to menuResult. The two updateKeys calls consume the press: main-menu mask
            // 1056784 contains the 1048576 bit, so the same press would otherwise also fire a menu
            // item on the next frame.
            case 53: {
                graphics2.setClip(0, 0, 240, 320);
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.setFont(this.font);
                graphics2.setColor(-1);
                graphics2.drawString("\u79ef\u5206\u4e0a\u4f20\u6210\u529f", 120, 145, 17);
                graphics2.drawString("\u786e\u5b9a", 5, 315, 36);
                if (this.isKeyPressed(1048576)) {
                    this.updateKeys();
                    switch (ChessCanvas.menuResult) {
                        case 1: {
                            this.setState((byte)3);
                            if (this.game.stage != -1) {
                                // Results are filed by level within a region (stage or level
                                // modulo 9) and counted as a win when winner is 1. A free game
                                // with both stage and level at -1 records nothing.
                                SaveStore.recordResult(this.game.stage % 9, this.game.winner == 1);
                            }
                            else if (this.game.stage == -1 && this.game.level != -1) {
                                SaveStore.recordResult(this.game.level % 9, this.game.winner == 1);
                            }
                            if (SoundPlayer.enabled) {
                                this.sound.stop();
                            }
                            if (this.sessionFlag == 1) {
                                this.restoreSettings();
                            }
                            this.game = null;
                            Game.inProgress = false;
                            break;
                        }
                        case 2: {
                            if (SoundPlayer.enabled) {
                                this.sound.stop();
                            }
                            if (this.sessionFlag == 1) {
                                this.restoreSettings();
                            }
                            // Raises the unlock level from 0 to 1 and persists it; higher values
                            // are left unchanged.
                            if (ChessCanvas.unlockLevel == 0) {
                                ChessCanvas.unlockLevel = 1;
                                saveProgress();
                            }
                            this.setState((byte)3);
                            break;
                        }
                    }
                    this.updateKeys();
                    break;
                }
                break;
            }
            // Network prompt. Confirming starts a ConnectRequest only when not already connected,
            // then goes to connecting screen -77. Declining goes to the main menu for startup (4),
            // back to the upload prompt for uploads (1), and to help screen 5 otherwise.
            case 92: {
                graphics2.setClip(0, 0, 240, 320);
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.setFont(this.font);
                graphics2.setColor(-1);
                graphics2.drawString("\u60a8\u5c06\u4f7f\u7528\u7684\u4e92\u52a8", 120, 120, 17);
                graphics2.drawString("\u529f\u80fd\u9700\u8981\u8054\u7f51\uff01", 120, 140, 17);
                graphics2.drawString("\u662f\u5426\u7ee7\u7eed\uff1f", 120, 160, 17);
                graphics2.drawString("\u662f", 5, 315, 36);
                graphics2.drawString("\u5426", 235, 315, 40);
                if (this.isKeyPressed(1048576)) {
                    if (!unnamed.NetService.isConnected()) {
                        new Thread(new ConnectRequest(this.community)).start();
                    }
                    this.state = -77;
                }
                if (this.isKeyPressed(2097152)) {
                    if (ChessCanvas.pendingAction == 4) {
                        this.setState((byte)3);
                        this.returnState = 3;
                        break;
                    }
                    if (ChessCanvas.pendingAction == 1) {
                        this.state = 103;
                        break;
                    }
                    this.state = 5;
                    break;
                }
                break;
            }
            // Game screen. While the role panel is still sliding out it is drawn underneath, then
            // Game paints on top.
            case 99: {
                if (this.panelX > -240) {
                    this.drawRoleSelect(graphics2);
                }
                this.game.paint(graphics2);
                break;
            }
            // Exit confirmation, drawn from sprites cut out of the more image.
            case 100: {
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 240, 320);
                Platform.drawRegion(graphics2, loadImage("more"), 54, 18, 80, 11, 0, 80, 154);
                Platform.drawRegion(graphics2, loadImage("more"), 73, 90, 11, 11, 0, 2, 305);
                Platform.drawRegion(graphics2, loadImage("more"), 85, 90, 11, 11, 0, 227, 305);
                break;
            }
            // Upload prompt. Confirming goes straight to -82 when connected, otherwise through
            // network prompt 92 with pendingAction 1. Going back performs the same cleanup as
            // success screen 53 for menuResult 1 or 2.
            case 103: {
                graphics2.setClip(0, 0, 240, 320);
                graphics2.setColor(0);
                graphics2.fillRect(0, 0, 240, 320);
                graphics2.setFont(this.font);
                graphics2.setColor(-1);
                graphics2.drawString("目前积分为:" + ChessCanvas.points, 120, 120, 17);
                graphics2.drawString("是否上传积分？", 120, 140, 17);
                graphics2.drawString("左软键上传积分,", 120, 160, 17);
                graphics2.drawString("右软件返回主菜单.", 120, 180, 17);
                graphics2.drawString("上传", 5, 315, 36);
                graphics2.drawString("返回", 235, 315, 40);
                if (this.isKeyPressed(1048576)) {
                    if (unnamed.NetService.isConnected()) {
                        this.state = -82;
                        break;
                    }
                    ChessCanvas.pendingAction = 1;
                    this.state = 92;
                    break;
                }
                else if (this.isKeyPressed(2097152)) {
                    switch (ChessCanvas.menuResult) {
                        case 1: {
                            this.setState((byte)3);
                            if (this.game.stage != -1) {
                                SaveStore.recordResult(this.game.stage % 9, this.game.winner == 1);
                            }
                            else if (this.game.stage == -1 && this.game.level != -1) {
                                SaveStore.recordResult(this.game.level % 9, this.game.winner == 1);
                            }
                            if (SoundPlayer.enabled) {
                                this.sound.stop();
                            }
                            if (this.sessionFlag == 1) {
                                this.restoreSettings();
                            }
                            this.game = null;
                            Game.inProgress = false;
                            break;
                        }
                        case 2: {
                            if (SoundPlayer.enabled) {
                                this.sound.stop();
                            }
                            if (this.sessionFlag == 1) {
                                this.restoreSettings();
                            }
                            if (ChessCanvas.unlockLevel == 0) {
                                ChessCanvas.unlockLevel = 1;
                                saveProgress();
                            }
                            this.setState((byte)3);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
        }
        // The blinking overlay is drawn into the buffer over the frozen screen, centred in the
        // 240x320 area.
        if (this.paused) {
            ++this.pressFrame;
            if (this.pressFrame % 7 == 0 || this.pressFrame % 7 == 1 || this.pressFrame % 7 == 2) {
                graphics2.drawImage(Platform.getImage("press"), 240 - Platform.getImage("press").getWidth() >> 1, 320 - Platform.getImage("press").getHeight() >> 1, 0);
            }
        }
        // Copies the finished buffer in one call, so the display never shows a half-drawn frame.
        Platform.drawRegion(graphics, this.backBuffer, 0, 0, 240, 320, 0, this.offsetX, this.offsetY);
    }

    /**
     * Centres an image in the 240x320 buffer; a 100x60 image lands at (70, 130).
     */
    private static void drawCentered(final Graphics graphics, final Image image) {
        graphics.drawImage(image, 120 - image.getWidth() / 2, 160 - image.getHeight() / 2, 0);
    }

    /**
     * Draws the three save slots; page picks the upper or lower half of the rms title image. Used
     * slots show their five saved date fields as a/b/c/d:e plus a mode line, and empty slots show
     * a placeholder.
     */
    private void drawRecordList(final Graphics graphics, final int page) {
        graphics.setColor(208, 159, 110);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(Platform.getImage("kuang2"), (240 - Platform.getImage("kuang2").getWidth()) / 2, 33, 0);
        Platform.drawRegion(graphics, Platform.getImage("rms"), 0, page * Platform.getImage("rms").getHeight() / 2, Platform.getImage("rms").getWidth(), Platform.getImage("rms").getHeight() / 2, 0, 107, 38);
        graphics.drawImage(Platform.getImage("rms_kuang"), 24, 66 + this.menuRow * Platform.getImage("rms_kuang").getHeight(), 0);
        graphics.setColor(16777215);
        graphics.setFont(Platform.smallFont);
        for (int i = 0; i < 3; ++i) {
            if (this.saveSlots.used[i]) {
                graphics.drawString(String.valueOf(this.saveSlots.dates[i][0]) + "/" + String.valueOf(this.saveSlots.dates[i][1]) + "/" + String.valueOf(this.saveSlots.dates[i][2]) + "/" + String.valueOf(this.saveSlots.dates[i][3]) + ":" + String.valueOf(this.saveSlots.dates[i][4]), 28, 68 + i * Platform.getImage("rms_kuang").getHeight(), 0);
                // Challenge slots show their mode label, followed by either the endgame name for
                // the saved stage or the new-game label when the slot is fresh. Other slots show
                // the label for hardModes or the default label.
                if (Game.challengeSlots[i]) {
                    graphics.drawString("独霸天下", 28, 68 + Platform.smallFont.getHeight() + i * Platform.getImage("rms_kuang").getHeight(), 0);
                    if (!Game.freshSlots[i]) {
                        graphics.drawString("残局-" + this.endgameNames[this.saveSlots.stages[i]], 28 + Platform.smallFont.stringWidth("独霸天下") + 4, 68 + Platform.smallFont.getHeight() + i * Platform.getImage("rms_kuang").getHeight(), 0);
                    }
                    else {
                        graphics.drawString("新局", 28 + Platform.smallFont.stringWidth("独霸天下") + 4, 68 + Platform.smallFont.getHeight() + i * Platform.getImage("rms_kuang").getHeight(), 0);
                    }
                }
                else if (this.saveSlots.hardModes[i]) {
                    graphics.drawString("英雄对决", 28, 68 + Platform.smallFont.getHeight() + i * Platform.getImage("rms_kuang").getHeight(), 0);
                }
                else {
                    graphics.drawString("切磋研习", 28, 68 + Platform.smallFont.getHeight() + i * Platform.getImage("rms_kuang").getHeight(), 0);
                }
            }
            else {
                graphics.drawString("<空>", 28, 68 + i * Platform.getImage("rms_kuang").getHeight(), 0);
            }
        }
        graphics.drawImage(Platform.getImage("kuang"), 0, 320 - Platform.getImage("kuang").getHeight(), 0);
        Platform.drawRegion(graphics, Platform.getImage("pause"), 0, 0, 25, 13, 0, 12, 303);
        graphics.drawImage(Platform.getImage("kuang"), 240 - Platform.getImage("kuang").getWidth(), 320 - Platform.getImage("kuang").getHeight(), 0);
        Platform.drawRegion(graphics, Platform.getImage("pause"), 0, 13, 25, 13, 0, 203, 303);
    }

    /**
     * Opening-scene keyframes, two frames each. changmao01 moves in from the top left over frames
     * 0 to 5, and changmao02 drops in three steps from frame 6. Sparks play on frames 10 to 13,
     * and changmao03 flashes on frames 16-17, 20-21 and 24-25. run() stops the counter at 33, so
     * the last branch holds during the two pauses.
     */
    private void drawChangmaoScene(final Graphics graphics) {
        graphics.drawImage(Platform.getImage("ss"), 0, 0, 0);
        if (this.changmaoFrame < 2) {
            graphics.drawImage(Platform.getImage("changmao01"), -(Platform.getImage("changmao01").getWidth() - 43), -(Platform.getImage("changmao01").getHeight() - 54), 0);
        }
        else if (this.changmaoFrame < 4) {
            graphics.drawImage(Platform.getImage("changmao01"), -(Platform.getImage("changmao01").getWidth() - 119), -(Platform.getImage("changmao01").getHeight() - 168), 0);
        }
        else if (this.changmaoFrame < 6) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
        }
        else if (this.changmaoFrame < 8) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 194, -Platform.getImage("changmao01").getHeight() + 39, 0);
        }
        else if (this.changmaoFrame < 10) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 130, -Platform.getImage("changmao01").getHeight() + 146, 0);
        }
        else if (this.changmaoFrame < 12) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
            Platform.drawRegion(graphics, Platform.getImage("huohua"), 0, 0, Platform.getImage("huohua").getWidth(), Platform.getImage("huohua").getHeight() / 2, 0, 59, 122);
        }
        else if (this.changmaoFrame < 14) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
            Platform.drawRegion(graphics, Platform.getImage("huohua"), 0, Platform.getImage("huohua").getHeight() / 2, Platform.getImage("huohua").getWidth(), Platform.getImage("huohua").getHeight() / 2, 0, 59, 122);
        }
        else if (this.changmaoFrame < 16) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
        }
        else if (this.changmaoFrame < 18) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
            graphics.drawImage(Platform.getImage("changmao03"), 0, 0, 0);
        }
        else if (this.changmaoFrame < 20) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
        }
        else if (this.changmaoFrame < 22) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
            graphics.drawImage(Platform.getImage("changmao03"), 0, 0, 0);
        }
        else if (this.changmaoFrame < 24) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
        }
        else if (this.changmaoFrame < 26) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
            graphics.drawImage(Platform.getImage("changmao03"), 0, 0, 0);
        }
        else if (this.changmaoFrame < 28) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
        }
        else if (this.changmaoFrame < 30) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
        }
        else if (this.changmaoFrame < 32) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
        }
        else if (this.changmaoFrame < 34) {
            graphics.drawImage(Platform.getImage("changmao01"), 0, 0, 0);
            graphics.drawImage(Platform.getImage("changmao02"), 56, -Platform.getImage("changmao01").getHeight() + 266, 0);
            graphics.setClip(0, 0, 240, 320);
        }
        // Same cloud scroll as the splash, advanced here once per painted frame.
        this.scrollX += 8;
        if (this.scrollX >= 240) {
            this.scrollX = 0;
        }
        graphics.drawImage(Platform.getImage("yun0"), 0 - this.scrollX, 320 - Platform.getImage("yun0").getHeight(), 0);
        graphics.drawImage(Platform.getImage("yun1"), 0 + this.scrollX, 320 - Platform.getImage("yun1").getHeight(), 0);
        graphics.drawImage(Platform.getImage("yun0"), 240 - this.scrollX, 320 - Platform.getImage("yun0").getHeight(), 0);
        graphics.drawImage(Platform.getImage("yun1"), -240 + this.scrollX, 320 - Platform.getImage("yun1").getHeight(), 0);
        graphics.drawImage(Platform.getImage("mapKK"), 0, 0, 0);
    }

    /**
     * Draws a non-negative number right-aligned, digit by digit leftward from x, using 7x10 cells
     * of the num strip. The do-while counts at least one digit, so 0 draws a single 0. For
     * example, 305 draws 5 at x, 0 at x - 7 and 3 at x - 14.
     */
    private static void drawNumber(final Graphics graphics, final int value, final int x, final int y) {
        int digits = 0;
        int rest = value;
        do {
            ++digits;
        } while ((rest /= 10) != 0);
        int i = value;
        for (int j = 0; j < digits; ++j) {
            Platform.drawRegion(graphics, Platform.getImage("num"), 7 * (i % 10), 0, 7, 10, 0, x - j * 7, y);
            i /= 10;
        }
    }

    /**
     * Draws the role panel for level, shifted by panelX for the slide-out. The portrait comes from
     * a three-column 57x56 grid (level 4 gives cell 57, 56), and the name strip from image
     * bjz(level / 6) at row level % 6. The arena label comes from ltz(mapIndex) in a three-column
     * 53x14 grid. The two counters come from SaveStore.getRecord(level).
     */
    private void drawRoleSelect(final Graphics graphics) {
        graphics.setColor(208, 159, 110);
        graphics.fillRect(0, 0, 240, 320);
        Platform.drawRegion(graphics, Platform.getImage("roles"), (ChessCanvas.level % 3) * 57, (ChessCanvas.level / 3) * 56, 57, 56, 0, 28 + this.panelX, 37);
        Platform.drawRegion(graphics, Platform.getImage("leitai"), 0, 0, Platform.getImage("leitai").getWidth(), 14, 0, 28 + this.panelX, 95);
        Platform.drawRegion(graphics, Platform.getImage(new StringBuffer().append("bjz").append(ChessCanvas.level / 6).toString()), 0, 48 * (ChessCanvas.level % 6), Platform.getImage(new StringBuffer().append("bjz").append(ChessCanvas.level / 6).toString()).getWidth(), 48, 0, (240 - Platform.getImage(new StringBuffer().append("bjz").append(ChessCanvas.level / 6).toString()).getWidth()) / 2 + this.panelX, 111);
        Platform.drawRegion(graphics, Platform.getImage("leitai"), 0, 14, Platform.getImage("leitai").getWidth(), 13, 0, 28 + this.panelX, 166);
        graphics.drawImage(Platform.getImage("tiaozl"), 83 + this.panelX, 168, 0);
        Platform.drawRegion(graphics, Platform.getImage("leitai"), 0, 27, Platform.getImage("leitai").getWidth(), 14, 0, 28 + this.panelX, 183);
        Platform.drawRegion(graphics, Platform.getImage(new StringBuffer().append("ltz").append(String.valueOf(this.mapIndex)).toString()), (ChessCanvas.level % 3) * 53, (ChessCanvas.level / 3) * 14, 53, 14, 0, 61 + this.panelX, 183);
        graphics.drawImage(Platform.getImage("xc"), (240 - Platform.getImage("xc").getWidth()) / 2 + this.panelX, 199, 0);
        graphics.drawImage(Platform.getImage("kuang"), 240 - Platform.getImage("kuang").getWidth() + this.panelX, 320 - Platform.getImage("kuang").getHeight(), 0);
        Platform.drawRegion(graphics, Platform.getImage("pause"), 0, 13, 25, 13, 0, 203 + this.panelX, 303);
        drawNumber(graphics, SaveStore.getRecord(ChessCanvas.level)[0], 83 + this.panelX + 46, 169);
        drawNumber(graphics, SaveStore.getRecord(ChessCanvas.level)[1], 83 + this.panelX + 112, 169);
    }

    /**
     * Draws the aboutLines text over five pages: 4 lines per page on displays up to 128 px wide, 7
     * otherwise, with page 4 taking all remaining lines. Page 0 starts at y 5 and later pages at y
     * 25.
     */
    private void drawMenuPage(final Graphics graphics) {
        graphics.setColor(208, 159, 110);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setFont(this.font);
        graphics.setColor(0);
        if (this.getWidth() <= 128) {
            switch (this.aboutPage) {
                case 0: {
                    for (int i = 0; i < 4; ++i) {
                        graphics.drawString(this.aboutLines[i], 120, 5 + i * 20, 17);
                    }
                    break;
                }
                case 1: {
                    for (int j = 4; j < 8; ++j) {
                        graphics.drawString(this.aboutLines[j], 120, 5 + (j - 3) * 20, 17);
                    }
                    break;
                }
                case 2: {
                    for (int k = 8; k < 12; ++k) {
                        graphics.drawString(this.aboutLines[k], 120, 5 + (k - 7) * 20, 17);
                    }
                    break;
                }
                case 3: {
                    for (int n = 12; n < 16; ++n) {
                        graphics.drawString(this.aboutLines[n], 120, 5 + (n - 11) * 20, 17);
                    }
                    break;
                }
                case 4: {
                    for (int n2 = 16; n2 < this.aboutLines.length; ++n2) {
                        graphics.drawString(this.aboutLines[n2], 120, 5 + (n2 - 15) * 20, 17);
                    }
                    break;
                }
            }
            if (this.aboutPage != 4) {
                graphics.drawString("\u4e0b\u4e00\u9875", 5, 315, 36);
            }
            else {
                graphics.drawString("\u4e0a\u4e00\u9875", 5, 315, 36);
            }
            // A press in mask 1048576 turns the page. updateKeys then re-latches, so the same
            // press is not seen again before the next latch.
            if (this.isKeyPressed(1048576)) {
                this.updateKeys();
                if (++this.aboutPage > 4) {
                    this.aboutPage = 0;
                }
            }
        }
        else {
            switch (this.aboutPage) {
                case 0: {
                    for (int n3 = 0; n3 < 7; ++n3) {
                        graphics.drawString(this.aboutLines[n3], 120, 5 + n3 * 20, 17);
                    }
                    break;
                }
                case 1: {
                    for (int n4 = 7; n4 < 14; ++n4) {
                        graphics.drawString(this.aboutLines[n4], 120, 5 + (n4 - 6) * 20, 17);
                    }
                    break;
                }
                case 2: {
                    for (int n5 = 14; n5 < 21; ++n5) {
                        graphics.drawString(this.aboutLines[n5], 120, 5 + (n5 - 13) * 20, 17);
                    }
                    break;
                }
                case 3: {
                    for (int n6 = 21; n6 < 28; ++n6) {
                        graphics.drawString(this.aboutLines[n6], 120, 5 + (n6 - 20) * 20, 17);
                    }
                    break;
                }
                case 4: {
                    for (int n7 = 28; n7 < this.aboutLines.length; ++n7) {
                        graphics.drawString(this.aboutLines[n7], 120, 5 + (n7 - 27) * 20, 17);
                    }
                    break;
                }
            }
            if (this.aboutPage != 4) {
                graphics.drawString("\u4e0b\u4e00\u9875", 5, 315, 36);
            }
            else {
                graphics.drawString("\u4e0a\u4e00\u9875", 5, 315, 36);
            }
            if (this.isKeyPressed(1048576)) {
                this.updateKeys();
                if (++this.aboutPage > 4) {
                    this.aboutPage = 0;
                }
            }
        }
        graphics.drawString("\u8fd4\u56de", 235, 315, 40);
    }

    /**
     * Frame loop on its own thread. When paused it only waits for a resume key. Otherwise it
     * handles input for the state using the keys latched last frame, latches new keys, advances
     * per-state counters, paints synchronously and sleeps out the rest of an 80 ms frame. Leaving
     * the loop clears the image cache and quits the application.
     */
    public final void run() {
        while (this.running) {
            try {
                final long currentTimeMillis = System.currentTimeMillis();
                if (this.paused) {
                    // Resuming restarts the looping music of the map, story, introduction and
                    // region screens, which hideNotify stopped.
                    if (this.isKeyPressed(4194079)) {
                        switch (this.state) {
                            case 12:
                            case 13: {
                                if (SoundPlayer.enabled) {
                                    this.sound.play("/mapmove.mid", -1);
                                    break;
                                }
                                break;
                            }
                            case 14: {
                                if (SoundPlayer.enabled) {
                                    this.sound.play("/optman.mid", -1);
                                    break;
                                }
                                break;
                            }
                            case 15: {
                                if (SoundPlayer.enabled) {
                                    this.sound.play("/optmap.mid", -1);
                                    break;
                                }
                                break;
                            }
                        }
                        this.paused = false;
                    }
                }
                else {
                    switch (this.state) {
                        case 1: {
                            if (this.isKeyPressed(4194079) && this.splashFrame > 16) {
                                this.splashFrame = 0;
                                this.setState((byte)3);
                                this.computeOffsets();
                                break;
                            }
                            break;
                        }
                        case 3: {
                            // Mask 1056784 is 1048576 | 8208. Items 0 and 1 set up a new game, 2
                            // opens the save list, 3 and 4 open online pages, 5 the link prompt, 6
                            // system settings, 7 help, and 8 exit.
                            if (this.isKeyPressed(1056784)) {
                                switch (this.menuIndex) {
                                    case 0: {
                                        if (ChessCanvas.unlockLevel == 1) {
                                            this.setState((byte)21);
                                            break;
                                        }
                                        // Takes the snapshot for restoreSettings. Each (field = 0)
                                        // expression zeroes the field and stores that 0, so
                                        // handicap, AI level and piece counts are saved, and later
                                        // restored, as 0. computerFirst, vibrateOn and sound keep
                                        // their previous values.
                                        ChessCanvas.loaded = false;
                                        this.menuCursor = 0;
                                        this.sessionFlag = 1;
                                        this.savedFlags[0] = (this.computerFirst ? 1 : 0);
                                        this.savedFlags[1] = (this.handicapMode = 0);
                                        this.savedFlags[2] = (this.vibrateOn ? 0 : 1);
                                        this.savedFlags[3] = (this.aiLevel = 0);
                                        this.savedFlags[4] = (SoundPlayer.enabled ? 0 : 1);
                                        this.savedFlags[5] = (this.rooksGiven = 0);
                                        this.savedFlags[6] = (this.horsesGiven = 0);
                                        this.savedFlags[7] = (this.cannonsGiven = 0);
                                        this.menuValues[0] = 0;
                                        this.computerFirst = false;
                                        this.menuValues[1] = (SoundPlayer.enabled ? 0 : 1);
                                        this.menuValues[2] = (this.vibrateOn ? 0 : 1);
                                        this.menuValues[3] = (this.aiLevel = 0);
                                        this.menuValues[4] = (this.handicapMode = 0);
                                        this.menuValues[5] = (this.rooksGiven = 0);
                                        this.menuValues[6] = (this.horsesGiven = 0);
                                        this.menuValues[7] = (this.cannonsGiven = 0);
                                        ChessCanvas.hardMode = false;
                                        this.loadingGame = false;
                                        this.setState((byte)8);
                                        break;
                                    }
                                    case 1: {
                                        if (ChessCanvas.unlockLevel == 1) {
                                            this.setState((byte)21);
                                            break;
                                        }
                                        // Same setup as item 0, differing only in setting
                                        // hardMode.
                                        ChessCanvas.loaded = false;
                                        this.menuCursor = 0;
                                        this.sessionFlag = 1;
                                        this.savedFlags[0] = (this.computerFirst ? 1 : 0);
                                        this.savedFlags[1] = (this.handicapMode = 0);
                                        this.savedFlags[2] = (this.vibrateOn ? 0 : 1);
                                        this.savedFlags[3] = (this.aiLevel = 0);
                                        this.savedFlags[4] = (SoundPlayer.enabled ? 0 : 1);
                                        this.savedFlags[5] = (this.rooksGiven = 0);
                                        this.savedFlags[6] = (this.horsesGiven = 0);
                                        this.savedFlags[7] = (this.cannonsGiven = 0);
                                        this.menuValues[0] = 0;
                                        this.computerFirst = false;
                                        this.menuValues[1] = (SoundPlayer.enabled ? 0 : 1);
                                        this.menuValues[2] = (this.vibrateOn ? 0 : 1);
                                        this.menuValues[3] = (this.aiLevel = 0);
                                        this.menuValues[4] = (this.handicapMode = 0);
                                        this.menuValues[5] = (this.rooksGiven = 0);
                                        this.menuValues[6] = (this.horsesGiven = 0);
                                        this.menuValues[7] = (this.cannonsGiven = 0);
                                        ChessCanvas.hardMode = true;
                                        this.loadingGame = false;
                                        this.setState((byte)8);
                                        break;
                                    }
                                    case 2: {
                                        // Reloads the slots from storage so the list reflects the
                                        // latest saves.
                                        this.saveSlots.reload();
                                        this.setState((byte)19);
                                        break;
                                    }
                                    case 3: {
                                        // Opens the page directly when already connected;
                                        // otherwise it asks first through network prompt 92 with
                                        // pendingAction 2 (3 for recommendations below).
                                        if (unnamed.NetService.isConnected()) {
                                            unnamed.NetService.showCommunity(Tmpmidlet.instance);
                                            break;
                                        }
                                        ChessCanvas.pendingAction = 2;
                                        this.state = 92;
                                        break;
                                    }
                                    case 4: {
                                        if (unnamed.NetService.isConnected()) {
                                            unnamed.NetService.showRecommendations(Tmpmidlet.instance);
                                            break;
                                        }
                                        ChessCanvas.pendingAction = 3;
                                        this.state = 92;
                                        break;
                                    }
                                    case 5: {
                                        this.setState((byte)20);
                                        break;
                                    }
                                    case 6: {
                                        // System settings start on row 1.
                                        this.menuCursor = 1;
                                        this.retryFlag = true;
                                        this.setState((byte)16);
                                        break;
                                    }
                                    case 7: {
                                        this.dialog.setText("2\u952e:\u2191   4\u952e:\u2190 \n6\u952e:\u2192    8\u952e:\u2193 \n5\u952e:\u786e\u5b9a \n\u5bfc\u822a\u952e:\u2191\u2193\u2190 \u2192\n\u4e2d\u952e:\u786e\u5b9a \n\u5de6\u8f6f\u952e:\u83dc\u5355/\u786e\u5b9a \n\u53f3\u8f6f\u952e:\u8fd4\u56de", 20, 60, 200, 222, 5);
                                        this.dialog.setFont(Platform.textFont);
                                        this.setState((byte)5);
                                        break;
                                    }
                                    case 8: {
                                        this.setState((byte)100);
                                        break;
                                    }
                                }
                                // Reset after any activation, so returning to the main menu always
                                // shows the first item.
                                this.menuIndex = 0;
                                break;
                            }
                            if (this.isKeyPressed(4100)) {
                                // Adding 9 keeps the modulo non-negative, so item 0 wraps to 8.
                                this.menuIndex = (--this.menuIndex + 9) % 9;
                                break;
                            }
                            if (this.isKeyPressed(16392)) {
                                this.menuIndex = ++this.menuIndex % 9;
                                break;
                            }
                            break;
                        }
                        case 5: {
                            if (this.isKeyPressed(2097152)) {
                                this.setState((byte)3);
                            }
                            else if (this.isKeyPressed(20492)) {
                                // Toggles between the help picture (0) and the aboutLines pages
                                // (1).
                                this.subState = ++subState % 2;
                            }
                            break;
                        }
                        case 6: {
                            if (this.isKeyPressed(2097152)) {
                                this.setState((byte)3);
                                break;
                            }
                            break;
                        }
                        // Down: the row count is 8 when handicapMode is 2, exposing the
                        // piece-count rows, and 5 otherwise. In hardMode row 3 is skipped, so row
                        // 2 goes to 4.
                        case 8: {
                            if (this.isKeyPressed(65538)) {
                                final int rows = (this.handicapMode == 2) ? 8 : 5;
                                this.blinkCount = 0;
                                this.menuCursor = ++this.menuCursor % rows;
                                if (ChessCanvas.hardMode && this.menuCursor == 3) {
                                    ++this.menuCursor;
                                }
                                // Reloads the new row's option from its field and then writes it
                                // back, so the displayed value matches the live setting.
                                if (this.menuCursor == 0) {
                                    this.menuValues[0] = (this.computerFirst ? 1 : 0);
                                }
                                else if (this.menuCursor == 1) {
                                    this.menuValues[1] = (SoundPlayer.enabled ? 0 : 1);
                                }
                                else if (this.menuCursor == 2) {
                                    this.menuValues[2] = (this.vibrateOn ? 0 : 1);
                                }
                                else if (this.menuCursor == 3) {
                                    this.menuValues[3] = this.aiLevel;
                                }
                                else if (this.menuCursor == 4) {
                                    this.menuValues[4] = this.handicapMode;
                                }
                                switch (this.menuCursor) {
                                    case 0: {
                                        this.computerFirst = (this.menuValues[0] != 0);
                                        break;
                                    }
                                    case 2: {
                                        this.vibrateOn = (this.menuValues[2] == 0);
                                        break;
                                    }
                                    case 3: {
                                        this.aiLevel = this.menuValues[3];
                                        break;
                                    }
                                    case 4: {
                                        this.handicapMode = this.menuValues[4];
                                        break;
                                    }
                                    case 5: {
                                        this.rooksGiven = this.menuValues[5];
                                        break;
                                    }
                                    case 6: {
                                        this.horsesGiven = this.menuValues[6];
                                        break;
                                    }
                                    case 7: {
                                        this.cannonsGiven = this.menuValues[7];
                                        break;
                                    }
                                }
                                break;
                            }
                            if (this.isKeyPressed(1025)) {
                                final int rows = (this.handicapMode == 2) ? 8 : 5;
                                this.blinkCount = 0;
                                // Up wraps through + rows: from row 0 with 5 rows, (-1 + 5) % 5 =
                                // 4. In hardMode, landing on row 3 from row 4 is pushed on to row
                                // 2.
                                this.menuCursor = (--this.menuCursor + rows) % rows;
                                if (ChessCanvas.hardMode && this.menuCursor == 3) {
                                    --this.menuCursor;
                                }
                                if (this.menuCursor == 0) {
                                    this.menuValues[0] = (this.computerFirst ? 1 : 0);
                                }
                                else if (this.menuCursor == 1) {
                                    this.menuValues[1] = (SoundPlayer.enabled ? 0 : 1);
                                }
                                else if (this.menuCursor == 2) {
                                    this.menuValues[2] = (this.vibrateOn ? 0 : 1);
                                }
                                else if (this.menuCursor == 3) {
                                    this.menuValues[3] = this.aiLevel;
                                }
                                else if (this.menuCursor == 4) {
                                    this.menuValues[4] = this.handicapMode;
                                }
                                switch (this.menuCursor) {
                                    case 0: {
                                        this.computerFirst = (this.menuValues[0] != 0);
                                        break;
                                    }
                                    case 2: {
                                        this.vibrateOn = (this.menuValues[2] == 0);
                                        break;
                                    }
                                    case 3: {
                                        this.aiLevel = this.menuValues[3];
                                        break;
                                    }
                                    case 4: {
                                        this.handicapMode = this.menuValues[4];
                                        break;
                                    }
                                    case 5: {
                                        this.rooksGiven = this.menuValues[5];
                                        break;
                                    }
                                    case 6: {
                                        this.horsesGiven = this.menuValues[6];
                                        break;
                                    }
                                    case 7: {
                                        this.cannonsGiven = this.menuValues[7];
                                        break;
                                    }
                                }
                                break;
                            }
                            if (this.isKeyPressed(4100)) {
                                // Left steps the option back, wrapping over length - 1 options.
                                // Row 3 has 3 options, so value 0 becomes (-1 + 4 - 1) % 3 = 2.
                                this.menuValues[this.menuCursor] = (--this.menuValues[this.menuCursor] + menuLabels[this.menuCursor].length - 1) % (menuLabels[this.menuCursor].length - 1);
                                switch (this.menuCursor) {
                                    case 0: {
                                        this.computerFirst = (this.menuValues[0] != 0);
                                        break;
                                    }
                                    case 1: {
                                        // The sound option takes effect at once, stopping current
                                        // music when switched off.
                                        if (this.menuValues[1] == 0) {
                                            SoundPlayer.enabled = true;
                                            break;
                                        }
                                        SoundPlayer.enabled = false;
                                        this.sound.stop();
                                        break;
                                    }
                                    case 2: {
                                        this.vibrateOn = (this.menuValues[2] == 0);
                                        break;
                                    }
                                    case 3: {
                                        this.aiLevel = this.menuValues[3];
                                        break;
                                    }
                                    case 4: {
                                        this.handicapMode = this.menuValues[4];
                                        // Picking mode 2 moves the cursor straight to the first
                                        // piece-count row; any other mode clears the three counts.
                                        if (this.handicapMode == 2) {
                                            ++this.menuCursor;
                                        }
                                        if (this.handicapMode != 2) {
                                            this.menuValues[5] = (this.rooksGiven = 0);
                                            this.menuValues[6] = (this.horsesGiven = 0);
                                            this.menuValues[7] = (this.cannonsGiven = 0);
                                            break;
                                        }
                                        break;
                                    }
                                    case 5: {
                                        this.rooksGiven = this.menuValues[5];
                                        break;
                                    }
                                    case 6: {
                                        this.horsesGiven = this.menuValues[6];
                                        break;
                                    }
                                    case 7: {
                                        this.cannonsGiven = this.menuValues[7];
                                        break;
                                    }
                                }
                                break;
                            }
                            if (this.isKeyPressed(16392)) {
                                // Right steps forward with the same wrap, so value 2 on row 3
                                // becomes 3 % 3 = 0.
                                this.menuValues[this.menuCursor] = ++this.menuValues[this.menuCursor] % (menuLabels[this.menuCursor].length - 1);
                                switch (this.menuCursor) {
                                    case 0: {
                                        this.computerFirst = (this.menuValues[0] != 0);
                                        break;
                                    }
                                    case 1: {
                                        if (this.menuValues[1] == 0) {
                                            SoundPlayer.enabled = true;
                                            break;
                                        }
                                        SoundPlayer.enabled = false;
                                        this.sound.stop();
                                        break;
                                    }
                                    case 2: {
                                        this.vibrateOn = (this.menuValues[2] == 0);
                                        break;
                                    }
                                    case 3: {
                                        this.aiLevel = this.menuValues[3];
                                        break;
                                    }
                                    case 4: {
                                        this.handicapMode = this.menuValues[4];
                                        if (this.handicapMode == 2) {
                                            ++this.menuCursor;
                                        }
                                        if (this.handicapMode != 2) {
                                            this.menuValues[5] = (this.rooksGiven = 0);
                                            this.menuValues[6] = (this.horsesGiven = 0);
                                            this.menuValues[7] = (this.cannonsGiven = 0);
                                            break;
                                        }
                                        break;
                                    }
                                    case 5: {
                                        this.rooksGiven = this.menuValues[5];
                                        break;
                                    }
                                    case 6: {
                                        this.horsesGiven = this.menuValues[6];
                                        break;
                                    }
                                    case 7: {
                                        this.cannonsGiven = this.menuValues[7];
                                        break;
                                    }
                                }
                                break;
                            }
                            // Confirm. From the story panel (sessionFlag 0), settings are saved
                            // and the level's game starts with stage -1 and the current level.
                            // From the main menu, a free game starts with level -1 and the panel
                            // already off-screen. In hardMode the game is constructed first, then
                            // side choice screen 10 is shown.
                            if (this.isKeyPressed(1048576)) {
                                if (this.handicapMode == 1) {
                                    this.nineHandicap = true;
                                }
                                else {
                                    this.nineHandicap = false;
                                }
                                if (this.sessionFlag == 0) {
                                    this.saveSettings();
                                    if (!SoundPlayer.enabled) {
                                        this.sound.stop();
                                    }
                                    ChessCanvas.inGame = true;
                                    this.game = new Game(this, -1, true, null);
                                    this.game.phase = 0;
                                    this.game.level = ChessCanvas.level;
                                    if (SoundPlayer.enabled) {
                                        this.sound.stop();
                                    }
                                    this.setState((byte)99);
                                    break;
                                }
                                this.sound.stop();
                                this.setState((byte)99);
                                ChessCanvas.level = -1;
                                this.game = new Game(this, -1, true, null);
                                this.panelX = -240;
                                if (ChessCanvas.hardMode) {
                                    this.setState((byte)10);
                                }
                                break;
                            }
                            else {
                                // Back. From the story panel, settings are saved and the panel
                                // returns; from the main menu, the snapshot is restored.
                                if (this.isKeyPressed(2097152)) {
                                    if (this.sessionFlag == 0) {
                                        this.saveSettings();
                                        if (!SoundPlayer.enabled) {
                                            this.sound.stop();
                                        }
                                        this.setState((byte)12);
                                        break;
                                    }
                                    if (!SoundPlayer.enabled) {
                                        this.sound.stop();
                                    }
                                    this.restoreSettings();
                                    this.setState((byte)3);
                                    break;
                                }
                                break;
                            }
                        }
                        // Mask 66563 toggles the side. Confirming side 1 starts the game, while
                        // side 0 first plays the character introduction.
                        case 10: {
                            if (this.isKeyPressed(66563)) {
                                this.sideChoice = ++this.sideChoice % 2;
                                break;
                            }
                            if (this.isKeyPressed(1056784)) {
                                if (this.sideChoice == 1) {
                                    this.sound.stop();
                                    this.setState((byte)99);
                                    this.game = new Game(this, -1, true, null);
                                    break;
                                }
                                this.setState((byte)14);
                                break;
                            }
                            else {
                                if (this.isKeyPressed(2097152)) {
                                    this.setState((byte)3);
                                    break;
                                }
                                break;
                            }
                        }
                        // Story panel. Mask 512 opens the settings screen for this level with AI
                        // level and handicap reset, and 2048 starts the level as endgame
                        // gameLevel. Back returns to the map, and 65538 or 1025 scroll the story.
                        case 12: {
                            if (this.isKeyPressed(512)) {
                                this.sessionFlag = 0;
                                this.menuCursor = 0;
                                this.menuValues[0] = (this.computerFirst ? 1 : 0);
                                this.menuValues[1] = (SoundPlayer.enabled ? 0 : 1);
                                this.menuValues[2] = (this.vibrateOn ? 0 : 1);
                                this.menuValues[3] = (this.aiLevel = 0);
                                this.menuValues[4] = (this.handicapMode = 0);
                                this.setState((byte)8);
                                break;
                            }
                            if (this.isKeyPressed(2048)) {
                                ChessCanvas.inGame = false;
                                ChessCanvas.gameLevel = ChessCanvas.level + this.mapIndex * 9;
                                this.game = new Game(this, ChessCanvas.gameLevel, false, null);
                                this.game.phase = 0;
                                if (SoundPlayer.enabled) {
                                    this.sound.stop();
                                }
                                this.setState((byte)99);
                                break;
                            }
                            if (this.isKeyPressed(2097152)) {
                                this.setState((byte)13);
                                if (SoundPlayer.enabled) {
                                    this.sound.play("/mapmove.mid", -1);
                                    break;
                                }
                                break;
                            }
                            else {
                                if (this.isKeyPressed(65538)) {
                                    this.storyPanel.scrollDown();
                                    break;
                                }
                                if (this.isKeyPressed(1025)) {
                                    this.storyPanel.scrollUp();
                                    break;
                                }
                                break;
                            }
                        }
                        case 13: {
                            // Input is taken only once everything has settled, and the flags are
                            // cleared first. If no key moves the selection, the map tick later in
                            // this iteration raises them again because nothing has moved, so the
                            // name and stamps stay visible.
                            if (this.mapReady && this.xReached && this.yReached) {
                                this.xReached = false;
                                this.yReached = false;
                                this.mapReady = false;
                                this.animating = true;
                                if (this.isKeyPressed(4100) || this.isKeyPressed(4096) || this.isKeyPressed(1025) || this.isKeyPressed(1024)) {
                                    // level and levelIndex move together, wrapping between 0 and
                                    // 8, and the name reveal and stamp restart.
                                    ChessCanvas.level = (--ChessCanvas.level + 9) % 9;
                                    this.nameClipW = 0;
                                    this.nameClipH = 0;
                                    if (this.levelIndex > 0) {
                                        --this.levelIndex;
                                    }
                                    else {
                                        this.levelIndex = this.mapPositions.length - 1;
                                    }
                                    this.recalcMap = true;
                                    this.inkFrame = 0;
                                    break;
                                }
                                if (this.isKeyPressed(16392) || this.isKeyPressed(16384) || this.isKeyPressed(65538) || this.isKeyPressed(65536)) {
                                    ChessCanvas.level = ++ChessCanvas.level % 9;
                                    this.nameClipW = 0;
                                    this.nameClipH = 0;
                                    if (this.levelIndex < this.mapPositions.length - 1) {
                                        ++this.levelIndex;
                                    }
                                    else {
                                        this.levelIndex = 0;
                                    }
                                    this.recalcMap = true;
                                    this.inkFrame = 0;
                                    break;
                                }
                                // Confirm opens the story panel for the current level with the
                                // panel fully visible.
                                if (this.isKeyPressed(8208) || this.isKeyPressed(8192) || this.isKeyPressed(1048576)) {
                                    this.nameClipW = 0;
                                    this.nameClipH = 0;
                                    this.storyPanel.clear();
                                    this.panelX = 0;
                                    this.setState((byte)12);
                                    this.storyPanel.setText(ChessCanvas.storyTexts[ChessCanvas.level], 20, 130, 200, 110, 0);
                                    this.storyPanel.setFont(Platform.textFont);
                                    this.inkFrame = 0;
                                    break;
                                }
                                // Back resets the map and introduction state and returns to the
                                // region screen.
                                if (this.isKeyPressed(2097152)) {
                                    this.introStep = 0;
                                    this.introX = 0;
                                    this.introCounter = 0;
                                    this.introPhaseDone = false;
                                    this.mapOffX = 0;
                                    this.mapOffY = 0;
                                    this.qiOffX = 0;
                                    this.qiOffY = 0;
                                    this.nameClipW = 0;
                                    this.nameClipH = 0;
                                    this.levelIndex = 0;
                                    if (SoundPlayer.enabled) {
                                        this.sound.play("/optman.mid", -1);
                                    }
                                    this.setState((byte)15);
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        case 14: {
                            // Any key in mask 4194079 skips to the next character. After the
                            // third, map state resets with region 0 and the region screen opens.
                            if (this.isKeyPressed(4194079)) {
                                ++this.introStep;
                                this.introX = 0;
                                this.introCounter = 0;
                                this.introPhaseDone = false;
                                if (this.introStep > 2) {
                                    this.introStep = 0;
                                    this.introX = 0;
                                    this.introCounter = 0;
                                    this.introPhaseDone = false;
                                    this.mapOffX = 0;
                                    this.mapOffY = 0;
                                    this.qiOffX = 0;
                                    this.qiOffY = 0;
                                    this.nameClipW = 0;
                                    this.nameClipH = 0;
                                    this.levelIndex = 0;
                                    this.mapIndex = 0;
                                    this.setState((byte)15);
                                    if (SoundPlayer.enabled) {
                                        this.sound.play("/optmap.mid", -1);
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        case 15: {
                            // Left or right marks the slide active and steps mapIndex, wrapping
                            // over 0 to 2; the portrait changes only after the slide-out.
                            if (!this.isKeyPressed(4100) && !this.isKeyPressed(4096)) {
                                if (this.isKeyPressed(16392) || this.isKeyPressed(16384)) {
                                    this.slideActive = true;
                                    if (this.mapIndex < 2) {
                                        ++this.mapIndex;
                                    }
                                    else {
                                        this.mapIndex = 0;
                                    }
                                    break;
                                }
                                // Confirm starts the map at the region's first level: 0, 2 or 5
                                // for regions 0, 1 and 2.
                                if (this.isKeyPressed(8208) || this.isKeyPressed(8192) || this.isKeyPressed(1048576)) {
                                    if (this.mapIndex == 0) {
                                        this.levelIndex = ChessCanvas.level = 0;
                                    }
                                    else if (this.mapIndex == 1) {
                                        this.levelIndex = ChessCanvas.level = 2;
                                    }
                                    else if (this.mapIndex == 2) {
                                        this.levelIndex = ChessCanvas.level = 5;
                                    }
                                    if (SoundPlayer.enabled) {
                                        this.sound.play("/mapmove.mid", -1);
                                    }
                                    this.recalcMap = true;
                                    this.panelX = 0;
                                    this.setState((byte)13);
                                    break;
                                }
                                if (this.isKeyPressed(2097152)) {
                                    this.introStep = 0;
                                    this.introX = 0;
                                    this.introCounter = 0;
                                    this.introPhaseDone = false;
                                    this.mapOffX = 0;
                                    this.mapOffY = 0;
                                    this.qiOffX = 0;
                                    this.qiOffY = 0;
                                    this.nameClipW = 0;
                                    this.nameClipH = 0;
                                    this.levelIndex = 0;
                                    this.setState((byte)3);
                                    break;
                                }
                                break;
                            }
                            else {
                                this.slideActive = true;
                                if (this.mapIndex > 0) {
                                    --this.mapIndex;
                                    break;
                                }
                                this.mapIndex = 2;
                                break;
                            }
                        }
                        case 16: {
                            // Left and right both toggle the selected row's setting; the new value
                            // is not written to storage here.
                            if (this.isKeyPressed(4100)) {
                                switch (this.menuCursor) {
                                    case 0: {
                                        SoundPlayer.enabled = !SoundPlayer.enabled;
                                        this.menuValues[1] = (SoundPlayer.enabled ? 0 : 1);
                                        break;
                                    }
                                    case 1: {
                                        this.vibrateOn = !this.vibrateOn;
                                        this.menuValues[2] = (this.vibrateOn ? 0 : 1);
                                        break;
                                    }
                                }
                            }
                            else if (this.isKeyPressed(16392)) {
                                switch (this.menuCursor) {
                                    case 0: {
                                        SoundPlayer.enabled = !SoundPlayer.enabled;
                                        this.menuValues[1] = (SoundPlayer.enabled ? 0 : 1);
                                        break;
                                    }
                                    case 1: {
                                        this.vibrateOn = !this.vibrateOn;
                                        this.menuValues[2] = (this.vibrateOn ? 0 : 1);
                                        break;
                                    }
                                }
                            }
                            if (this.isKeyPressed(1048576)) {
                                if (!SoundPlayer.enabled) {
                                    this.sound.stop();
                                }
                                this.setState((byte)3);
                                break;
                            }
                            break;
                        }
                        case 17: {
                            // The scene can be skipped only near the end of the keyframes, from
                            // frame 32 on.
                            if (this.isKeyPressed(4194079) && this.changmaoFrame >= 32) {
                                this.changmaoFrame = 0;
                                this.changmaoPhase = 0;
                                this.changmaoWait = 0;
                                this.setState((byte)1);
                                break;
                            }
                            break;
                        }
                        case 19: {
                            if (this.isKeyPressed(65538)) {
                                this.menuRow = ++this.menuRow % 3;
                                break;
                            }
                            if (this.isKeyPressed(1025)) {
                                this.menuRow = (--this.menuRow + 3) % 3;
                                break;
                            }
                            if (this.isKeyPressed(1056784)) {
                                // Loading a used slot rebuilds the game from its saved board and
                                // parameters. A stage is passed only for a challenge slot that is
                                // not fresh. The map position is set to the region's first level
                                // rather than the saved one, and the panel is placed off-screen.
                                if (this.saveSlots.used[this.menuRow]) {
                                    System.out.println("读取游戏");
                                    this.loadingGame = true;
                                    this.setState((byte)99);
                                    ChessCanvas.level = -1;
                                    int stage = -1;
                                    boolean fresh = true;
                                    if (Game.challengeSlots[this.menuRow] && !Game.freshSlots[this.menuRow]) {
                                        stage = this.saveSlots.stages[this.menuRow];
                                        fresh = false;
                                    }
                                    ChessCanvas.level = this.saveSlots.levels[this.menuRow];
                                    this.game = new Game(this, stage, fresh, this.saveSlots.boards[this.menuRow]);
                                    this.game.level = ChessCanvas.level;
                                    this.mapIndex = this.saveSlots.mapIndexes[this.menuRow];
                                    this.game.moveCount = this.saveSlots.moveCounts[this.menuRow];
                                    Game.redToMove = this.saveSlots.turnFlags[this.menuRow];
                                    Game.handicapOn = this.saveSlots.handicapFlags[this.menuRow];
                                    ChessCanvas.hardMode = this.saveSlots.hardModes[this.menuRow];
                                    this.game.board.ai.depth = this.saveSlots.aiDepths[this.menuRow];
                                    if (this.mapIndex == 0) {
                                        this.levelIndex = 0;
                                    }
                                    else if (this.mapIndex == 1) {
                                        this.levelIndex = 2;
                                    }
                                    else if (this.mapIndex == 2) {
                                        this.levelIndex = 5;
                                    }
                                    this.panelX = -240;
                                    break;
                                }
                                break;
                            }
                            else {
                                if (this.isKeyPressed(2097152)) {
                                    this.setState((byte)3);
                                    break;
                                }
                                break;
                            }
                        }
                        case 20: {
                            // Confirm opens the fixed link; the screen stays until back is
                            // pressed.
                            if (this.isKeyPressed(1056784)) {
                                this.openPlatformUrl();
                                break;
                            }
                            if (this.isKeyPressed(2097152)) {
                                this.setState((byte)3);
                                break;
                            }
                            break;
                        }
                        case 21: {
                            // Billing input by phase. In phase 0, confirm calls orderGame, which
                            // only switches to phase 1. The next frame's phase-1 call sends the
                            // request synchronously on this thread, so the loop blocks until it
                            // finishes. In phase 7, confirm retries by returning to 1.
                            switch (ChessCanvas.orderStatus) {
                                case 0: {
                                    if (this.isKeyPressed(1056784) && ChessCanvas.orderStatus == 0) {
                                        orderGame();
                                    }
                                    if (this.isKeyPressed(2097152)) {
                                        this.setState((byte)3);
                                        break;
                                    }
                                    break;
                                }
                                case 3: {
                                    if (this.isKeyPressed(2097152)) {
                                        ChessCanvas.orderStatus = 0;
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    if (this.isKeyPressed(2097152)) {
                                        this.setState((byte)3);
                                        ChessCanvas.orderStatus = 0;
                                        break;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (this.isKeyPressed(2097152)) {
                                        ChessCanvas.orderStatus = 0;
                                    }
                                    try {
                                        orderGame();
                                        break;
                                    }
                                    catch (Exception ex) {
                                        // Any exception escaping orderGame leaves status 103,
                                        // which the screen shows through the message lines.
                                        ChessCanvas.orderStatus = 103;
                                        break;
                                    }
                                }
                                case 7: {
                                    if (this.isKeyPressed(2097152)) {
                                        ChessCanvas.orderStatus = 0;
                                    }
                                    if (this.isKeyPressed(1056784)) {
                                        ChessCanvas.orderStatus = 1;
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 22: {
                            // Confirm ends the game and goes to upload prompt 103 with menuResult
                            // 1, so finishing there records the result.
                            if (this.isKeyPressed(1056784)) {
                                Game.endGame();
                                ChessCanvas.menuResult = 1;
                                this.state = 103;
                                break;
                            }
                            if (this.isKeyPressed(2097152)) {
                                this.setState((byte)99);
                                break;
                            }
                            break;
                        }
                        case 23: {
                            if (this.isKeyPressed(2097152)) {
                                this.setState((byte)99);
                                break;
                            }
                            break;
                        }
                        case 99: {
                            // All game input and logic is delegated to Game while the game screen
                            // is active.
                            this.game.update();
                            break;
                        }
                        case 100: {
                            // Confirm ends the loop. Back returns to the game if one is in
                            // progress, otherwise to the main menu.
                            if (this.isKeyPressed(1056784)) {
                                this.running = false;
                                break;
                            }
                            if (this.isKeyPressed(2097152)) {
                                if (Game.inProgress) {
                                    this.setState((byte)99);
                                    break;
                                }
                                this.setState((byte)3);
                                break;
                            }
                            break;
                        }
                    }
                }
                // Latches keys pressed since the last latch. The input handling above used the
                // previous latch, while paint() below sees this one.
                this.updateKeys();
                switch (this.state) {
                    case 1: {
                        // Capped at 40 so the counter stays within the splash's last branch.
                        if (this.splashFrame < 40) {
                            ++this.splashFrame;
                            break;
                        }
                        break;
                    }
                    case 11: {
                        ++this.splashFrame;
                        if (this.splashFrame >= 20) {
                            this.setState((byte)16);
                            this.splashFrame = 0;
                        }
                        break;
                    }
                    case 2: {
                        ++this.splashFrame;
                        if (this.splashFrame >= 20) {
                            this.setState((byte)16);
                            this.splashFrame = 0;
                            break;
                        }
                        break;
                    }
                    case 13: {
                        // The name-reveal widths grow by 10 px per frame; the second band starts
                        // only after the first reaches the image width.
                        if (this.nameClipW < loadImage("mapName").getWidth()) {
                            this.nameClipW += 10;
                        }
                        else if (this.nameClipH < loadImage("mapName").getWidth()) {
                            this.nameClipH += 10;
                        }
                        if (this.qiFrame > 120) {
                            this.qiFrame = 0;
                        }
                        // The camera target centres the chosen point: targetX = 120 - x and
                        // targetY = 160 - y, clamped to 0 and to the image size minus the view.
                        // Point 0 at (108, 316) gives targetX 12, clamped to 0, and targetY -156.
                        this.targetX = 240 - this.mapPositions[this.levelIndex][0] - 120;
                        this.targetY = 320 - this.mapPositions[this.levelIndex][1] - 160;
                        if (this.targetX > 0) {
                            this.targetX = 0;
                        }
                        if (this.targetY > 0) {
                            this.targetY = 0;
                        }
                        if (this.targetX - 240 <= -loadImage("map").getWidth()) {
                            this.targetX = -loadImage("map").getWidth() + 240;
                        }
                        if (this.targetY - 320 <= -loadImage("map").getHeight()) {
                            this.targetY = -loadImage("map").getHeight() + 320;
                        }
                        // The direction is decided only when a new point has been chosen. An equal
                        // offset keeps the old direction, which then reports the target reached at
                        // once.
                        if (this.recalcMap) {
                            if (this.mapOffX > this.targetX) {
                                this.movingLeft = true;
                            }
                            else if (this.mapOffX < this.targetX) {
                                this.movingLeft = false;
                            }
                            if (this.mapOffY > this.targetY) {
                                this.movingUp = true;
                            }
                            else if (this.mapOffY < this.targetY) {
                                this.movingUp = false;
                            }
                            this.recalcMap = false;
                        }
                        // Steps 10 px until reaching or passing the target. For example, from 0
                        // towards -156 it goes 0, -10, ..., -150, -160 and then reports reached,
                        // so the view can stop up to 9 px past the target.
                        if (this.movingLeft) {
                            if (this.mapOffX > this.targetX) {
                                this.mapOffX -= 10;
                            }
                            else {
                                this.xReached = true;
                            }
                        }
                        else if (this.mapOffX < this.targetX) {
                            this.mapOffX += 10;
                        }
                        else {
                            this.xReached = true;
                        }
                        if (this.movingUp) {
                            if (this.mapOffY > this.targetY) {
                                this.mapOffY -= 10;
                            }
                            else {
                                this.yReached = true;
                            }
                        }
                        else if (this.mapOffY < this.targetY) {
                            this.mapOffY += 10;
                        }
                        else {
                            this.yReached = true;
                        }
                        // Marker goals per point: points 0 to 3 and 5 bring both offsets back to
                        // 0, point 4 moves up to y -80, 6 to (20, -20), 7 down to y 80, and 8 to y
                        // 50. mapReady is raised on arrival.
                        switch (this.levelIndex) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 5: {
                                // Records once which side of 0 each offset lies on, so the steps
                                // below always head towards 0.
                                if (this.animating) {
                                    if (this.qiOffX < 0) {
                                        this.qiXPositive = false;
                                    }
                                    else if (this.qiOffX > 0) {
                                        this.qiXPositive = true;
                                    }
                                    if (this.qiOffY < 0) {
                                        this.qiYPositive = false;
                                    }
                                    else if (this.qiOffY > 0) {
                                        this.qiYPositive = true;
                                    }
                                    this.animating = false;
                                }
                                if (this.qiXPositive) {
                                    if (this.qiOffX > 0) {
                                        this.qiOffX -= 10;
                                    }
                                    else {
                                        this.qiOffX = 0;
                                    }
                                }
                                else if (this.qiOffX < 0) {
                                    this.qiOffX += 10;
                                }
                                else {
                                    this.qiOffX = 0;
                                }
                                if (this.qiYPositive) {
                                    if (this.qiOffY > 0) {
                                        this.qiOffY -= 10;
                                    }
                                    else {
                                        this.qiOffY = 0;
                                    }
                                }
                                else if (this.qiOffY < 0) {
                                    this.qiOffY += 10;
                                }
                                else {
                                    this.qiOffY = 0;
                                }
                                if (this.qiOffX == 0 && this.qiOffY == 0) {
                                    this.mapReady = true;
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (this.qiOffY > -80) {
                                    this.qiOffY -= 10;
                                    break;
                                }
                                if (this.qiOffY < -80) {
                                    this.qiOffY += 10;
                                    break;
                                }
                                this.mapReady = true;
                                break;
                            }
                            case 6: {
                                if (this.qiOffX < 20) {
                                    this.qiOffX += 10;
                                }
                                else if (this.qiOffX > 20) {
                                    this.qiOffX -= 10;
                                }
                                if (this.qiOffY > -20) {
                                    this.qiOffY -= 10;
                                }
                                else if (this.qiOffY < -20) {
                                    this.qiOffY += 10;
                                }
                                if (this.qiOffX == 20 && this.qiOffY == -20) {
                                    this.mapReady = true;
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                if (this.qiOffY < 80) {
                                    this.qiOffY += 10;
                                    break;
                                }
                                if (this.qiOffY > 80) {
                                    this.qiOffY -= 10;
                                    break;
                                }
                                this.mapReady = true;
                                break;
                            }
                            case 8: {
                                if (this.qiOffY < 50) {
                                    this.qiOffY += 10;
                                    break;
                                }
                                if (this.qiOffY > 50) {
                                    this.qiOffY -= 10;
                                    break;
                                }
                                this.mapReady = true;
                                break;
                            }
                        }
                        break;
                    }
                    case 99: {
                        // Slides the role panel off to the left (positions traced at scrollStep).
                        // Once panelX reaches -240 the counter resets to 0.
                        if (this.scrollStep < 11 && this.panelX > -240) {
                            this.panelX = -120 - 12 * this.scrollStep;
                            ++this.scrollStep;
                            break;
                        }
                        this.scrollStep = 0;
                        break;
                    }
                    case 14: {
                        // The character slides in 50 px per frame until the step's limit. Step 0
                        // goes 0, 50, ..., 300, since 250 < 280, then marks the phase done; step 2
                        // stops at 250.
                        switch (this.introStep) {
                            case 0: {
                                if (this.introX < 280) {
                                    this.introX += 50;
                                    break;
                                }
                                this.introPhaseDone = true;
                                break;
                            }
                            case 1: {
                                if (this.introX < 260) {
                                    this.introX += 50;
                                    break;
                                }
                                this.introPhaseDone = true;
                                break;
                            }
                            case 2: {
                                if (this.introX < 250) {
                                    this.introX += 50;
                                    break;
                                }
                                this.introPhaseDone = true;
                                break;
                            }
                        }
                        break;
                    }
                    case 15: {
                        // Slide with accelerating steps. Sliding in, slideSpeed becomes 4, 5, 6, 7
                        // and optSlide 16, 41, 77, 126, stopping once it reaches 120. Sliding out
                        // subtracts the square of the remaining speed: 126, 77, 28, -21. Then
                        // manIndex takes the new region, and the slide restarts from 0 at speed 3.
                        if (this.slideActive) {
                            if (this.optSlide > 0) {
                                this.optSlide -= this.slideSpeed * this.slideSpeed;
                                break;
                            }
                            this.manIndex = this.mapIndex;
                            this.slideSpeed = 3;
                            this.optSlide = 0;
                            this.slideActive = false;
                            break;
                        }
                        else {
                            if (this.optSlide < 120) {
                                ++this.slideSpeed;
                                this.optSlide += this.slideSpeed * this.slideSpeed;
                                break;
                            }
                            break;
                        }
                    }
                    case 17: {
                        // Keyframes advance to 33. Two pauses of 20 frames, each plus one frame to
                        // roll over, then pass before the splash, about 75 frames in all.
                        if (this.changmaoFrame < 33) {
                            ++this.changmaoFrame;
                            break;
                        }
                        if (this.changmaoWait < 20) {
                            ++this.changmaoWait;
                            break;
                        }
                        ++this.changmaoPhase;
                        this.changmaoWait = 0;
                        if (this.changmaoPhase > 1) {
                            this.setState((byte)1);
                            this.changmaoPhase = 0;
                            break;
                        }
                        break;
                    }
                }
                // serviceRepaints blocks until paint() has run, so state changes made while
                // painting are complete before the next input step and the frame time includes
                // drawing.
                this.repaint();
                this.serviceRepaints();
                // Collects garbage when free memory falls below 300 KB (307200 bytes).
                if (Runtime.getRuntime().freeMemory() < 307200L) {
                    System.gc();
                }
                this.lastFrameTime = System.currentTimeMillis();
                // Sleeps out the rest of the 80 ms frame: a frame that took 30 ms sleeps 50 ms,
                // and one that took longer than 80 ms does not sleep.
                if (currentTimeMillis + 80L > this.lastFrameTime) {
                    Thread.sleep(currentTimeMillis + 80L - this.lastFrameTime);
                }
            }
            catch (InterruptedException ex2) {
                Platform.handleException(ex2);
            }
        }
        // Reached after the exit screen clears running.
        Platform.clearCache();
        Tmpmidlet.quitApp();
    }

    /**
     * Reverses the main-menu snapshot using the same encodings as savedFlags. It sets
     * SoundPlayer.enabled but does not stop music itself.
     */
    public final void restoreSettings() {
        this.computerFirst = (this.savedFlags[0] == 1);
        this.handicapMode = this.savedFlags[1];
        this.vibrateOn = (this.savedFlags[2] == 0);
        this.aiLevel = this.savedFlags[3];
        SoundPlayer.enabled = (this.savedFlags[4] == 0);
        this.rooksGiven = this.savedFlags[5];
        this.horsesGiven = this.savedFlags[6];
        this.cannonsGiven = this.savedFlags[7];
    }

    /**
     * Persists four values in the order the constructor reads them back: computerFirst (1 = true),
     * handicapMode, aiLevel and sound (0 = on).
     */
    public final void saveSettings() {
        SaveStore.storeSettings(new int[] { (this.computerFirst ? 1 : 0), this.handicapMode, this.aiLevel, (SoundPlayer.enabled ? 0 : 1) });
    }

    /**
     * Key events only OR bits into keysDown or keysUp. Being synchronized with updateKeys, an
     * event arriving during a latch is either taken in that frame or kept for the next.
     */
    protected final synchronized void keyPressed(final int keyCode) {
        this.keysDown |= Platform.mapKey(keyCode);
    }

    protected final synchronized void keyReleased(final int keyCode) {
        this.keysUp |= Platform.mapKey(keyCode);
    }

    /**
     * currentKeys gets the presses since the last call, so each press is seen for one latch only.
     * keysHeld adds presses and removes releases, so a key pressed and released within one frame
     * is reported as pressed but not held.
     */
    private synchronized void updateKeys() {
        this.currentKeys = this.keysDown;
        this.keysReleased = this.keysUp;
        this.keysHeld |= this.currentKeys;
        this.keysHeld &= ~this.keysReleased;
        this.keysUp = (this.keysDown = 0);
    }

    /**
     * True when any bit of the mask was pressed in the current latch. Masks combine several keys,
     * for example 1056784 = 1048576 | 8208.
     */
    public final boolean isKeyPressed(final int keys) {
        return (this.currentKeys & keys) != 0x0;
    }

    private static Image loadImage(final String s) {
        return Platform.getImage(s);
    }

    /**
     * Called when the canvas is hidden: it remembers the state, stops music and pauses the loop
     * until a key is pressed.
     */
    protected final void hideNotify() {
        System.out.println("hidenotify" + this.state);
        this.savedState = this.state;
        if (SoundPlayer.enabled) {
            this.sound.stop();
        }
        this.paused = true;
    }

    /**
     * Restores the remembered state unless the current state is returnState. When the game screen
     * is restored, the game is marked in progress again.
     */
    protected final void showNotify() {
        if (this.state != this.returnState) {
            this.state = this.savedState;
            if (this.savedState == 99) {
                Game.inProgress = true;
            }
        }
    }

    /**
     * Asks the MIDlet to open a fixed page through platformRequest. If no handler exists, the
     * failure is only logged.
     */
    private void openPlatformUrl() {
        final String s = "http://wap.portal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID";
        try {
            this.midlet.platformRequest(s);
        }
        catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
            System.out.println("Open URL fail");
        }
    }

    /**
     * Two-phase order. The first call (status 0) only sets status 1 so the waiting text gets
     * painted; the next call sends a POST and maps the reply's status value to a screen state. It
     * runs on the frame-loop thread and blocks it for the whole request.
     */
    private static void orderGame() {
        if (ChessCanvas.orderStatus == 0) {
            ChessCanvas.orderStatus = 1;
            return;
        }
        Connection connection = null;
        InputStream inputStream = null;
        final String s = "http://billing.example/bizcontrol/OrderSingleGame?sender=" + ChessCanvas.orderSender + "&cpId=" + ChessCanvas.orderCpId + "&cpServiceId=" + ChessCanvas.orderServiceId + "&channelId=" + ChessCanvas.orderChannelId;
        String s2 = null;
        final int index = s.indexOf("//");
        String substring = s;
        // route the request through the CMWAP gateway, passing the real host in X-Online-Host
        if (index != -1) {
            final int index2 = index + 2;
            final int index3 = s.indexOf(47, index2);
            if (index3 != -1) {
                s2 = s.substring(index2, index3);
                substring = "http://10.0.0.172:80" + s.substring(index3);
            }
            else {
                s2 = s.substring(index2);
                substring = "http://10.0.0.172:80";
            }
        }
        try {
            // Mode 1 is Connector.READ; the third argument asks for timeout exceptions.
            final HttpConnection httpConnection = (HttpConnection)Connector.open(substring, 1, true);
            connection = httpConnection;
            if (s2 != null) {
                httpConnection.setRequestProperty("X-Online-Host", s2);
            }
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("accept", "application/vnd.oma.dd+xml, */*");
            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            httpConnection.setRequestProperty("Content-Length", "0");
            httpConnection.setRequestProperty("Content-Language", "en-US");
            // The body stream is opened only for a 200 reply. With any other code it stays null,
            // and a positive length then throws, which the outer catch turns into the
            // network-advice messages.
            if (httpConnection.getResponseCode() == 200) {
                inputStream = ((InputConnection)httpConnection).openInputStream();
            }
            final int n = (int)((ContentConnection)httpConnection).getLength();
            // With no positive length, orderCode keeps its previous value.
            if (n > 0) {
                int n2 = 0;
                final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                final byte[] chunk = new byte[256];
                // Reads exactly the declared length in 256-byte chunks, stopping early at end of
                // stream.
                for (int read = 0; n2 != n && read != -1; ) {
                    read = inputStream.read(chunk, 0, Math.min(chunk.length, n - n2));
                    if (read > 0) {
                        buffer.write(chunk, 0, read);
                        n2 += read;
                    }
                }
                final byte[] array = buffer.toByteArray();
                final String s3 = new String(array);
                final String substring2 = s3.substring(s3.indexOf("hRet=") + 5);
                substring2.substring(0, substring2.indexOf("\r"));
                // The status value runs from just after status= to the next carriage return.
                final String substring3 = s3.substring(s3.indexOf("status=") + 7);
                ChessCanvas.orderCode = substring3.substring(0, substring3.indexOf("\r"));
            }
            if (ChessCanvas.orderCode.equals("1500") && !ChessCanvas.orderFallback.equals("")) {
                ChessCanvas.orderCode = ChessCanvas.orderFallback;
            }
            // Default before the code is classified; each branch below replaces it.
            ChessCanvas.orderStatus = 7;
            // Code 1300 is a paid success. It is recorded in record store buyGame, which is opened
            // without being created and whose failures are only printed, then unlockLevel 2 is
            // persisted. Code 1301 is a success without a charge.
            if (ChessCanvas.orderCode.equals("1300")) {
                ChessCanvas.orderPaid = true;
                ChessCanvas.orderRecorded = true;
                final byte[] array2 = new byte[2];
                try {
                    final RecordStore openRecordStore = RecordStore.openRecordStore("buyGame", false);
                    array2[0] = (byte)(ChessCanvas.orderRecorded ? 1 : 0);
                    openRecordStore.setRecord(1, array2, 0, 1);
                    openRecordStore.closeRecordStore();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                ChessCanvas.orderStatus = 3;
                ChessCanvas.unlockLevel = 2;
                saveProgress();
            }
            else if (ChessCanvas.orderCode.equals("1301")) {
                ChessCanvas.orderPaid = false;
                ChessCanvas.orderRecorded = true;
                ChessCanvas.unlockLevel = 2;
                ChessCanvas.orderStatus = 3;
                saveProgress();
            }
            else if (ChessCanvas.orderCode.equals("1316")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "请确认您已经";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "定购了包月套餐";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：1316";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("115")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "您还没有订购本";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "业务，请先订购";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：115";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("118")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "您已经订购本";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "业务";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：118";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("139")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "您的手机号码无";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "法使用本业务";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：139";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("140")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "您没有点播本";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "业务";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：140";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("141")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "您的手机号码无";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "法使用本业务";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：141";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("1832")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "此业务未上线，";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "敬请期待";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：1832";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("1836")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "此业务待测试";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "状态码：1836";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("1874")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "您的手机号码无";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "法使用本业务";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：1874";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("1875")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "无法获取您的手";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "机号请稍候再试";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：1875";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("1877")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "请使用手机访问";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "状态码：1877";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "";
                ChessCanvas.orderStatus = 2;
            }
            else if (ChessCanvas.orderCode.equals("1500")) {
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "请从正规渠道";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "下载本业务";
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "状态码：1500";
                ChessCanvas.orderStatus = 2;
            }
            else {
                // An unknown code stores its number in orderMessages[0] and uses status 99.
                ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 4] = "错误号:" + ChessCanvas.orderCode;
                ChessCanvas.orderStatus = 99;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        catch (Exception ex2) {
            // Any failure during the request shows network-setup advice. Failures while closing
            // then override the status with 100 or 101.
            ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 3] = "请确认您已经";
            ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 2] = "正确地配置了";
            ChessCanvas.orderMessages[ChessCanvas.orderMessages.length - 1] = "手机的上网方式";
            ChessCanvas.orderStatus = 2;
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex3) {
                    ex3.printStackTrace();
                    ChessCanvas.orderStatus = 100;
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (IOException ex4) {
                    ex4.printStackTrace();
                    ChessCanvas.orderStatus = 101;
                }
            }
        }
    }

    /**
     * Stores unlockLevel as a 4-byte int in record 1 of goldfufei, overwriting it when a record
     * exists and adding the first one otherwise. Every error is ignored.
     */
    private static void saveProgress() {
        byte[] byteArray = null;
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final DataOutputStream out2 = new DataOutputStream(out);
            out2.writeInt(ChessCanvas.unlockLevel);
            byteArray = out.toByteArray();
            out.close();
            out2.close();
        }
        catch (Exception ex) {}
        try {
            final RecordStore openRecordStore = RecordStore.openRecordStore("goldfufei", true);
            if (openRecordStore.getNumRecords() > 0) {
                openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
                return;
            }
            openRecordStore.addRecord(byteArray, 0, byteArray.length);
        }
        catch (Exception ex2) {}
    }

    /**
     * Reads unlockLevel back from record 1, returning false for an empty store or any error. The
     * constructor ignores the result.
     */
    private static boolean loadProgress() {
        byte[] array = null;
        try {
            final RecordStore openRecordStore = RecordStore.openRecordStore("goldfufei", true);
            if (openRecordStore.getNumRecords() <= 0) {
                return false;
            }
            array = openRecordStore.getRecord(1);
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(array));
            ChessCanvas.unlockLevel = in.readInt();
            in.close();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Draws one introFrames row: the background centred, then up to three columns. Each entry is
     * an (image, y offset) pair, with -1 meaning empty. Images 3 and 4 are pinned to the left and
     * right columns, and image 5 picks a figure by matching its offset against introSeq. Other
     * images are centred at y = offset + introBaseY + 83, for example 16 + 80 + 83 = 179.
     */
    private void drawIntro(final Graphics graphics) {
        graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.drawImage(this.introBackground, ChessCanvas.screenWidth / 2, ChessCanvas.screenHeight / 2, 3);
        for (int i = 0; i < 3; ++i) {
            if (this.introFrames[ChessCanvas.introFrameIndex][i << 1] != -1) {
                int x = this.introXs[i];
                if (this.introFrames[ChessCanvas.introFrameIndex][i << 1] == 3) {
                    x = this.introXs[0];
                }
                else if (this.introFrames[ChessCanvas.introFrameIndex][i << 1] == 4) {
                    x = this.introXs[2];
                }
                if (this.introFrames[ChessCanvas.introFrameIndex][i << 1] == 5) {
                    // Nudges the figures in columns 1 and 2 one pixel left.
                    final int[] shifts = { 0, -1, -1 };
                    // introSeq[0] draws figure 1, [1] draws image 5 without offset, and [2] draws
                    // figure 2. introSeq[3] draws nothing, leaving that column blank for the
                    // frame.
                    if (this.introFrames[ChessCanvas.introFrameIndex][(i << 1) + 1] == this.introSeq[0]) {
                        graphics.drawImage(this.introFigure1, x + shifts[i], this.introBaseY + 55, 17);
                    }
                    else if (this.introFrames[ChessCanvas.introFrameIndex][(i << 1) + 1] == this.introSeq[1]) {
                        graphics.drawImage(this.introImages[this.introFrames[ChessCanvas.introFrameIndex][i << 1]], x, this.introBaseY + 28 + 55, 3);
                    }
                    else if (this.introFrames[ChessCanvas.introFrameIndex][(i << 1) + 1] == this.introSeq[2]) {
                        graphics.drawImage(this.introFigure2, x + shifts[i], this.introBaseY + 55, 17);
                    }
                }
                else {
                    graphics.drawImage(this.introImages[this.introFrames[ChessCanvas.introFrameIndex][i << 1]], x, this.introFrames[ChessCanvas.introFrameIndex][(i << 1) + 1] + this.introBaseY + 28 + 55, 3);
                }
            }
        }
    }

    /**
     * Reads the display size and loads the intro images. Displays exactly 128 px wide load only
     * three images and return before the column layout is computed. Other widths load six pictures
     * and two figures, using the unprefixed background for width 240 and the z_ variants
     * otherwise. A load failure is printed and stops loading, leaving later images null.
     */
    private void init() {
        ChessCanvas.screenWidth = this.getWidth();
        ChessCanvas.screenHeight = this.getHeight();
        if (ChessCanvas.screenWidth == 128) {
            this.smallScreen = true;
            try {
                this.introImages = new Image[6];
                this.logoImage = Image.createImage("/logo/gameLogo.png");
                this.introImages[2] = Image.createImage("/logo/logo2.png");
                this.introImages[4] = Image.createImage("/logo/logo4.png");
            }
            catch (Exception ex) {}
            return;
        }
        try {
            this.logoImage = Image.createImage("/logo/gameLogo.png");
            if (ChessCanvas.screenWidth == 240) {
                this.introBackground = Image.createImage("/logo/bg.png");
                this.soundAskImage = Image.createImage("/logo/soundAsk.png");
            }
            else {
                this.introBackground = Image.createImage("/logo/z_bg.png");
                this.soundAskImage = Image.createImage("/logo/z_soundAsk.png");
            }
            this.introImages = new Image[6];
            for (int i = 0; i < 6; ++i) {
                this.introImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            this.introFigure1 = Image.createImage("/logo/logo51.png");
            this.introFigure2 = Image.createImage("/logo/logo52.png");
        }
        catch (Exception ex2) {
            System.out.println("there is a error when init");
        }
        // Columns sit spacing apart around the centre: width 240 gives 120 - 72 = 48, 120 and 190,
        // while other widths use a spacing of 53.
        final int spacing = (ChessCanvas.screenWidth == 240) ? 70 : 53;
        this.introXs[0] = ChessCanvas.screenWidth / 2 - (spacing + 2);
        this.introXs[1] = ChessCanvas.screenWidth / 2;
        this.introXs[2] = ChessCanvas.screenWidth / 2 + spacing;
        this.introBaseY = ChessCanvas.screenHeight / 2 - 80;
    }
}
