import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that keeps all menu and game state in static fields. drawScreen runs the per-screen state
 * machine keyed by screenState.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {
    static Englishtrainer midlet;
    static cGame instance;
    /**
     * -1 before any screen has been entered.
     */
    static byte screenState = -1;
    static byte[] buffer;
    static Random random = null;
    static RecordStore recordStore = null;
    static boolean soundEnabled;
    static int lastKey;
    static int[] eventStack;
    static int timer;
    static Image[] images;
    static byte frameToggle = 0;
    static boolean paintFlag = true;
    static Player player;
    static byte currentMusic = -1;
    static boolean needsRedraw = true;
    static boolean needsBackgroundRedraw = false;
    static boolean busy = false;
    static boolean loading = false;
    static boolean needsListRedraw = false;
    /**
     * Frame number within the current screen, held at 10 once reached.
     */
    static byte frameCount = 0;
    /**
     * Selected menu row. In state 22 it is the first visible column; in state 24 it is the chart
     * number, 0 to 4.
     */
    static byte cursorRow = 0;
    /**
     * First visible entry in state 22. After name entry it holds -4 or -6 as a result marker.
     */
    static byte cursorCol = 0;
    static short screenWidth = -1;
    static short screenHeight = -1;
    static short offsetX;
    static short offsetY;
    static short frameTime;
    /**
     * In state 26, the time since the last digit key, counted in frameTime units.
     */
    static short scrollOffset;
    static byte fontHeight = -1;
    static byte chosenMode = -1;
    static byte pendingCommand = -1;
    static byte itemIndex = -1;
    /**
     * Indices of the one or two levels taking part; -1 until one is chosen. Its length decides
     * single or two-entry results in state 27.
     */
    static byte[] levelTable;
    static byte entryCount = 0;
    static String[] names;
    /**
     * Per level, the index of the latest round. attempts + 1 is the number of rounds with data,
     * capped at 9.
     */
    static short[] attempts;
    /**
     * Per level, chapter * 9 + scene offset; 0 means no stored progress.
     */
    static byte[] levelStates;
    /**
     * Indexed [level][round][answer], with rounds 0 to 8 and answers 0 to 8 in three groups of
     * three.
     */
    static short[][][] answerCounts;
    static byte chapter = 0;
    static cTest currentTest = null;
    static boolean linkOpened;
    /**
     * -1 is the default; 0 is set only around single wrapText calls.
     */
    static int fontMode = -1;
    static int[] animOffsets;
    static boolean cheatUnlocked = false;
    /**
     * null whenever no key sequence is in progress.
     */
    static Vector codeBuffer = null;
    static byte counter = 0;
    static Vector history = null;
    static short phase = 0;
    static short pendingState = -1;
    static short combo = 0;
    static short maxNameLength = -1;
    /**
     * In state 26: the pending letter's char code, -1 when none is pending, or -2 for the
     * full-list message.
     */
    static short penaltyIndex = -1;
    static short[] cache;
    static String currentWord;
    static String[] choices;
    static String[][] stringTable;
    static short[] indexCache;
    static cObject[] objects;
    static boolean fadeIn = true;
    static boolean fadeOut = true;
    static Point2D pointA = null;
    static Point2D pointB = null;
    static boolean dirtyFlag = true;
    static int elapsedTime = 0;
    static int score = 0;
    static String[] hints;
    static String[] explanations;
    static short[] orderIndex;
    static Point2D centerPoint;
    static Point2D lastPos;
    static Point2D[] points;
    static short[] coordinates;

    /**
     * Runs one frame of the current screen. Each case first updates from frameCount and input. It
     * then paints only when paint is true and needsRedraw is set. The overlay flags at the end are
     * served last. Returning early from a case skips both the paint and the overlays for that
     * call.
     */
    public static final void drawScreen(Graphics graphics, boolean paint) throws Exception {
        // frameCount stops at 10, so the byte never overflows. Every frame past a screen's last
        // numbered case falls into its default branch.
        if (frameCount < 10)
            frameCount++;

        // screenState selects the screen; states 29 to 37 hand the frame to currentTest.
        switch (screenState) {
            case 0:
                // Start-up work is split over frames 1 to 7, so a loading bar or splash image can
                // be painted between steps. From frame 8 on, the default branch only reads keys.
                switch (frameCount) {
                    case 1:
                        resetTurn();
                        needsRedraw = false;
                        break;
                    case 2:
                        needsRedraw = true;
                        chosenMode = -1;
                        // buffer[0] equal to -1 selects the first-start path, which loads saved
                        // scores and shows splash images 0 and 1. Any other value instead resets
                        // phase, pendingState and combo, frees scene data through resetState, and
                        // goes on to screen 1 at frame 7.
                        if (buffer[0] != -1) {
                            phase = 0;
                            pendingState = -1;
                            combo = 0;
                            resetState();
                            System.gc();
                        } else {
                            loadScores();
                        }
                        loadImages();
                        loadImageIfNeeded(4);
                        loadImageIfNeeded(5);
                        loadImageIfNeeded(6);
                        loadImageIfNeeded(42);
                        break;
                    case 3:
                        loadImageIfNeeded(8);
                        loadImageIfNeeded(9);
                        loadImageIfNeeded(10);
                        if (buffer[0] == -1) {
                            loadResourceTable();
                            // The resource table and the labels for screen 0 are loaded only on
                            // the first-start path.
                            splitLabels(readResourceString((int) screenState));
                        }
                        loadImageIfNeeded(7);
                        needsRedraw = true;
                        break;
                    case 4:
                        needsRedraw = true;
                        break;
                    case 5:
                        // Image 0 is painted on white in frame 5 and freed in frame 6.
                        if (buffer[0] == -1)
                            loadImageIfNeeded(0);
                        loadImageIfNeeded(3);
                        loadImageIfNeeded(17);
                        loadImageIfNeeded(18);
                        loadImageIfNeeded(19);
                        loadImageIfNeeded(43);
                        loadImageIfNeeded(11);
                        loadImageIfNeeded(12);
                        loadImageIfNeeded(13);
                        loadImageIfNeeded(14);
                        loadImageIfNeeded(15);
                        loadImageIfNeeded(16);
                        needsRedraw = true;
                        break;
                    case 6:
                        if (buffer[0] == -1) {
                            try {
                                // The thread sleeps so the splash painted in the previous frame
                                // stays visible for two seconds before the next picture replaces
                                // it. Input and repaint wait for that time.
                                Thread.sleep(2000L);
                            } catch (Exception exc) {
                            }
                            // Freed only after the pause, because it was on screen until then.
                            unloadImage(0);
                        }
                        loadImageIfNeeded(1);
                        needsRedraw = true;
                        break;
                    case 7:
                        // Same two-second hold for image 1, on the first-start path only.
                        if (buffer[0] == -1)
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception exc) {
                            }
                        // Image 1 is loaded in frame 6 on both paths and freed here on both.
                        unloadImage(1);
                        loadImageIfNeeded(2);
                        loadImageIfNeeded(27);
                        loadImageIfNeeded(28);
                        // Row 1 starts selected, so confirming without moving leaves sound off;
                        // only row 0 turns it on.
                        cursorRow = 1;
                        currentTest = new cTest();
                        // On later entries the sound question is skipped and the main menu follows
                        // at once.
                        if (buffer[0] != -1) {
                            pushState((byte) 1);
                            return;
                        }
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        // 1, 2, 5, 6 and 8 are the Canvas game actions UP, LEFT, RIGHT, DOWN and
                        // FIRE. 48 to 57 are KEY_NUM0 to KEY_NUM9. Each move therefore accepts
                        // both the action and the matching digit (2, 4, 6, 8), and 5 also
                        // confirms.
                        switch (pollKey()) {
                            case -6:
                            case 8:
                            case 53:
                                if (cursorRow == 0) {
                                    soundEnabled = true;
                                } else {
                                    soundEnabled = false;
                                }
                                pushState((byte) 1);
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                cursorRow = 1;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                // Paint follows the update in the same call, so frame N's picture shows what frame
                // N's step has just loaded.
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    switch (frameCount) {
                        case 1:
                            drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            break;
                        case 2:
                            drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            break;
                        case 3:
                            if (buffer[0] != -1) {
                                drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            } else {
                                drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            }
                            break;
                        case 4:
                            if (buffer[0] != -1) {
                                drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            } else {
                                drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            }
                            break;
                        case 5:
                            // Only the first-start path paints splash image 0 here; otherwise the
                            // loading bar stays.
                            if (buffer[0] == -1) {
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                drawSprite(graphics, 0, 0, 0, 0, null, null, -1);
                                break;
                            }
                            drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            break;
                        // Image 1 is drawn on black on both paths.
                        case 6:
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            drawSprite(graphics, 1, 0, 0, 0, null, null, -1);
                            break;
                        default:
                            // From frame 7 on, this paints the two-row sound question.
                            drawBackground(graphics, 2, null, null, -1);
                            // box is the 293×336 menu panel. Its left edge is 352 - 293 = 59;
                            // labels start at 59 + 293 / 6 = 107, and centred rows at 59 + 146 =
                            // 205.
                            Point2D box = new Point2D(293, 336);
                            byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                            // 352×416 is the layout size used throughout, placed on the real
                            // screen at offsetX, offsetY. bottom is the top of the bottom bar,
                            // whose height comes from image 17 or, without it, from the font.
                            int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                            // The panel is centred in the space above the bar. With a 30-pixel
                            // bar, bottom is 386 and y = 386 - (336 + 25) = 25. A bar taller than
                            // 80 pixels makes y negative, so y is clamped to 0.
                            int y = bottom - (box.y + (bottom - box.y) / 2);
                            if (y < 0)
                                y = 0;
                            drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                            y += 40;
                            drawTextScaled(graphics, getText(2, screenState, 0, -1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                            y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                            graphics.setClip(offsetX, offsetY, 352, 416);
                            graphics.setColor(16777215);
                            // White divider under the title, inset by box.x / 8 = 36 pixels at
                            // each end. It is drawn in absolute coordinates, so the clip is reset
                            // to the layout area first.
                            graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                            y += fontSizeFor((byte) 4);
                            // With an empty string, drawCell paints only the row background: 0 for
                            // the selected row, -1 otherwise. Its return value is added to y to
                            // place the label.
                            int textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                            drawTextScaled(graphics, getText(2, screenState, 1, -1), 352 - box.x + box.x / 2, y + textOffset, (byte) 4, 1, null, null, -1);
                            y += 40;
                            textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                            drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 2, y + textOffset, (byte) 4, 1, null, null, -1);
                            break;
                    }
                }
                break;

            // Main menu of five painted rows.
            case 1:
                if (frameCount == 1) {
                    loadImageIfNeeded(2);
                    loadImageIfNeeded(3);
                    loadImageIfNeeded(11);
                    loadImageIfNeeded(13);
                    phase = 0;
                    cursorRow = 0;
                    chosenMode = -1;
                    levelTable = null;
                    itemIndex = -1;
                    needsRedraw = true;
                    needsBackgroundRedraw = true;
                    busy = true;
                    playMusic(0);
                } else {
                    switch (pollKey()) {
                        case -7:
                            playMusic(2);
                            pushState((byte) 2);
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2);
                            // Row 0 opens state 9, row 1 state 18, row 3 state 4 and row 5 state
                            // 2. Row 2 toggles sound in place.
                            switch (cursorRow) {
                                case 0:
                                    pushState((byte) 9);
                                    return;
                                case 1:
                                    pushState((byte) 18);
                                    return;
                                case 2:
                                    soundEnabled = !soundEnabled;
                                    needsRedraw = true;
                                    needsBackgroundRedraw = true;
                                    busy = true;
                                    break;
                                case 3:
                                    pushState((byte) 4);
                                    return;
                                case 4:
                                    pushState((byte) 7);
                                    return;
                                case 5:
                                    pushState((byte) 2);
                                    return;
                            }
                            break;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1);
                            cursorRow--;
                            if (cursorRow < 0)
                                cursorRow = 5;
                            // entry 4 is skipped in this menu
                            if (cursorRow == 4)
                                cursorRow = 3;
                            needsRedraw = true;
                            needsBackgroundRedraw = true;
                            busy = true;
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1);
                            cursorRow++;
                            // Moving down from row 3 lands on 4 and jumps to 5; from 5 it wraps to
                            // 0.
                            if (cursorRow > 5)
                                cursorRow = 0;
                            if (cursorRow == 4)
                                cursorRow = 5;
                            needsRedraw = true;
                            needsBackgroundRedraw = true;
                            busy = true;
                            break;
                    }
                }
                // Rows 0 to 3 use texts 1 to 4, and row 5 uses text 5. No row 4 is painted,
                // matching the skip in the key handling.
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    Point2D box = new Point2D(293, 336);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                    int y = bottom - (box.y + (bottom - box.y) / 2);
                    if (y < 0)
                        y = 0;
                    drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                    y += 40;
                    int textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 1, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 2) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    String soundText = getText(2, screenState, 3, -1);
                    // Sprite 28 frame 0 is drawn while sound is enabled, frame 1 otherwise.
                    drawSprite(graphics, 28, 298, y + 8, soundEnabled ? 0 : 1, null, null, -1);
                    drawTextScaled(graphics, soundText, 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 3) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 4, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 5) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 5, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                }
                break;

            // Two-row confirmation. Row 0 opens state 3; any other confirm, or -7, returns to the
            // previous screen.
            case 2:
                if (frameCount == 1) {
                    needsRedraw = true;
                    needsBackgroundRedraw = true;
                    busy = true;
                    clearKeys();
                } else {
                    switch (pollKey()) {
                        case -7:
                            playMusic(2);
                            popState();
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2);
                            if (cursorRow == 0) {
                                pushState((byte) 3);
                                return;
                            }
                            popState();
                            return;
                        case 1:
                        case 2:
                        case 50:
                        case 52:
                            playMusic(1);
                            cursorRow = 0;
                            needsRedraw = true;
                            needsBackgroundRedraw = true;
                            busy = true;
                            break;
                        case 5:
                        case 6:
                        case 54:
                        case 56:
                            playMusic(1);
                            cursorRow = 1;
                            needsRedraw = true;
                            needsBackgroundRedraw = true;
                            busy = true;
                            break;
                    }
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    Point2D box = new Point2D(293, 336);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                    int y = bottom - (box.y + (bottom - box.y) / 2);
                    if (y < 0)
                        y = 0;
                    drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                    y += 40;
                    drawTextScaled(graphics, getText(2, screenState, 0, -1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                    y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                    graphics.setClip(offsetX, offsetY, 352, 416);
                    graphics.setColor(16777215);
                    graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                    y += fontSizeFor((byte) 4);
                    int textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 1, -1), 352 - box.x + box.x / 2, y + textOffset, (byte) 4, 1, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 2, y + textOffset, (byte) 4, 1, null, null, -1);
                }
                break;

            // Frame 1 paints the progress bar and frame 2 does the teardown, so the bar is visible
            // while resources are released. The screen ends by moving to state -1.
            case 3:
                switch (frameCount) {
                    case 1:
                        resetTurn();
                        needsRedraw = true;
                        if (paint && needsRedraw) {
                            needsRedraw = false;
                            drawProgressBar(graphics, 3, 0, true, getText(1, 2, -1, -1));
                        }
                        break;
                    default:
                        releaseAllResources();
                        resetState();
                        pushState((byte) -1);
                        return;
                }
                break;

            // Three-row menu leading to states 5, 6 and 7.
            case 4:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -7:
                                playMusic(2);
                                popState();
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                switch (cursorRow) {
                                    case 0:
                                        pushState((byte) 5);
                                        return;
                                    case 1:
                                        pushState((byte) 6);
                                        return;
                                    case 2:
                                        pushState((byte) 7);
                                        return;
                                }
                                break;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                if (cursorRow < 0)
                                    cursorRow = 2;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                cursorRow++;
                                if (cursorRow > 2)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    Point2D box = new Point2D(293, 336);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                    int y = bottom - (box.y + (bottom - box.y) / 2);
                    if (y < 0)
                        y = 0;
                    drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                    y += 40;
                    drawTextScaled(graphics, getText(2, screenState, 0, -1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                    y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                    graphics.setClip(offsetX, offsetY, 352, 416);
                    graphics.setColor(16777215);
                    graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                    y += fontSizeFor((byte) 4);
                    int textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 1, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, 0, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, 0, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 2) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 3, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                }
                break;

            // Paged text: cursorRow is the page, shown from text cursorRow + 1 under title text 0.
            case 5:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -7:
                                playMusic(2);
                                popState();
                                return;
                            case -6:
                            case 5:
                            case 6:
                            case 8:
                            case 53:
                            case 54:
                            case 56:
                                cursorRow++;
                                // Paging past the last text leaves the screen. With
                                // getLabelCount() at 4, cursorRow runs 0 to 2 (texts 1 to 3), and
                                // the forward step to 3 pops the state.
                                if (cursorRow >= getLabelCount() - 1) {
                                    playMusic(2);
                                    popState();
                                    return;
                                }
                                playMusic(1);
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                // Going back stops at the first page instead of wrapping.
                                if (cursorRow < 0)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    Point2D box = new Point2D(293, 336);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                    int y = bottom - (box.y + (bottom - box.y) / 2);
                    if (y < 0)
                        y = 0;
                    drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                    y += 40;
                    drawTextScaled(graphics, getText(2, screenState, 0, -1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                    y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                    graphics.setClip(offsetX, offsetY, 352, 416);
                    graphics.setColor(16777215);
                    graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                    // Fonts taller than 12 pixels start the page 2 pixels below the divider
                    // instead of a full size-4 line.
                    if (fontHeight > 12) {
                        y += 2;
                    } else {
                        y += fontSizeFor((byte) 4);
                    }
                    String page = getText(2, screenState, cursorRow + 1, -1);
                    // A page without '&' is wrapped as a single block.
                    if (page.indexOf("&") == -1) {
                        wrapText(true, graphics, page, 352 - box.x + box.x / 8, y, 293 - box.x / 7 - 2, (byte) 5, (byte) 0, null, null, (byte) 1);
                        break;
                    }
                    // segments are written as "<number>%<text>&"
                    int separator;
                    // Each pass draws the text between the first '%' and the first '&', then drops
                    // everything up to and including that '&'. Text after the last '&' is not
                    // drawn.
                    for (; (separator = page.indexOf("&")) != -1; page = page.substring(separator + 1, page.length())) {
                        // The parsed number is discarded, but every segment must still start with
                        // digits followed by '%'. Otherwise parseInt throws NumberFormatException,
                        // and a segment without '%' makes substring throw, so the frame ends with
                        // an exception.
                        Integer.parseInt(page.substring(0, page.indexOf("%")));
                        if (fontHeight > 12) {
                            // Tall fonts use a 290-pixel column starting one pixel inside the
                            // panel edge.
                            wrapText(true, graphics, page.substring(page.indexOf("%") + 1, separator), 352 - box.x + 1, y, 290, (byte) 5, (byte) 0, null, null, (byte) 1);
                        } else {
                            wrapText(true, graphics, page.substring(page.indexOf("%") + 1, separator), 352 - box.x + box.x / 8, y, 293 - box.x / 7 - 2, (byte) 5, (byte) 0, null, null, (byte) 1);
                        }
                    }
                }
                break;

            // Extra pages behind a key sequence; while locked, only image 41 is shown.
            case 6:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        if (!cheatUnlocked)
                            loadImageIfNeeded(41);
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    case 2:
                        // Image 41 is painted only once, by frame 1, while the code is still
                        // locked. Nothing sets needsRedraw again until the code is entered, and
                        // the unlocked view never draws image 41. The picture therefore stays on
                        // screen after the image is freed.
                        unloadImage(41);
                        break;
                    default: {
                        int key;
                        switch (key = pollKey()) {
                            case -7:
                                playMusic(2);
                                popState();
                                return;
                            case -6:
                            case 5:
                            case 6:
                            case 8:
                            case 53:
                            case 54:
                            case 56:
                                if (cheatUnlocked) {
                                    playMusic(1);
                                    cursorRow++;
                                    // Unlocked pages stop three labels earlier than in state 5.
                                    // With a label count of 7, rows 0 to 2 are pages and the step
                                    // to 3 leaves.
                                    if (cursorRow >= getLabelCount() - 1 - 3) {
                                        playMusic(2);
                                        popState();
                                        return;
                                    }
                                    playMusic(1);
                                    needsRedraw = true;
                                    needsBackgroundRedraw = true;
                                    busy = true;
                                    break;
                                }
                                // While locked, any of these keys cancels a partly typed sequence;
                                // only -6, FIRE and 5 also leave the screen.
                                if (codeBuffer != null) {
                                    codeBuffer.removeAllElements();
                                    codeBuffer = null;
                                }
                                switch (key) {
                                    case -6:
                                    case 8:
                                    case 53:
                                        popState();
                                        return;
                                }
                                break;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                if (cheatUnlocked) {
                                    playMusic(1);
                                    cursorRow--;
                                    if (cursorRow < 0)
                                        cursorRow = 0;
                                    needsRedraw = true;
                                    needsBackgroundRedraw = true;
                                    busy = true;
                                }
                                if (codeBuffer != null) {
                                    codeBuffer.removeAllElements();
                                    codeBuffer = null;
                                }
                                break;
                            case 48:
                            case 49:
                            case 51:
                            case 55:
                            case 57:
                                // key sequence 1, 3, 7, 9, 0 unlocks the extra pages
                                if (codeBuffer == null) {
                                    if (key == 49) {
                                        codeBuffer = new Vector();
                                        codeBuffer.addElement(new Integer(key));
                                    }
                                    break;
                                }
                                // size() is the number of correct digits so far. A wrong digit
                                // discards the buffer without counting itself, so a wrong 1 does
                                // not restart the sequence; the next 1 does.
                                switch (codeBuffer.size()) {
                                    case 1:
                                        if (key == 51) {
                                            codeBuffer.addElement(new Integer(key));
                                            break;
                                        }
                                        codeBuffer.removeAllElements();
                                        codeBuffer = null;
                                        break;
                                    case 2:
                                        if (key == 55) {
                                            codeBuffer.addElement(new Integer(key));
                                            break;
                                        }
                                        codeBuffer.removeAllElements();
                                        codeBuffer = null;
                                        break;
                                    case 3:
                                        if (key == 57) {
                                            codeBuffer.addElement(new Integer(key));
                                            break;
                                        }
                                        codeBuffer.removeAllElements();
                                        codeBuffer = null;
                                        break;
                                    case 4:
                                        // The fifth digit completes the code: the flag is set, the
                                        // buffer is dropped and the unlocked pages are requested.
                                        if (key == 48) {
                                            playMusic(11);
                                            cheatUnlocked = true;
                                            codeBuffer.removeAllElements();
                                            codeBuffer = null;
                                            needsRedraw = true;
                                            needsBackgroundRedraw = true;
                                            busy = true;
                                            break;
                                        }
                                        codeBuffer.removeAllElements();
                                        codeBuffer = null;
                                        break;
                                }
                                break;
                        }
                        break;
                    }
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    // Unlocked page: text cursorRow + 1 is split at its first ':'. The part up to
                    // and including ':' is the heading, and the rest is wrapped below. Without ':'
                    // the heading is empty and the whole text is wrapped.
                    if (cheatUnlocked) {
                        Point2D box = new Point2D(293, 336);
                        byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                        int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                        int y = bottom - (box.y + (bottom - box.y) / 2);
                        if (y < 0)
                            y = 0;
                        drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                        y += 40;
                        String page = getText(2, screenState, cursorRow + 1, -1);
                        drawTextScaled(graphics, page.substring(0, page.indexOf(":") + 1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                        y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                        graphics.setClip(offsetX, offsetY, 352, 416);
                        graphics.setColor(16777215);
                        graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                        y += fontSizeFor((byte) 4);
                        wrapText(true, graphics, page.substring(page.indexOf(":") + 1, page.length()), 352 - box.x + box.x / 8, y, 293 - box.x / 7 - 4, (byte) 4, (byte) 0, null, null, (byte) 1);
                        break;
                    }
                    Point2D box = new Point2D(293, 336);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                    int y = bottom - (box.y + (bottom - box.y) / 2);
                    if (y < 0)
                        y = 0;
                    drawSprite(graphics, 41, 352 - box.x, y, -1, null, null, -1);
                }
                break;

            // Opens an address through the platform, then shuts the MIDlet down.
            case 7:
                switch (frameCount) {
                    case 1:
                        // linkOpened is true in frame 1, so the paint shows notice texts 0 and 1
                        // before frame 2 blocks in platformRequest.
                        linkOpened = false;
                        linkOpened = true;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        break;
                    case 2:
                        linkOpened = false;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        try {
                            linkOpened = true;
                            needsRedraw = false;
                            needsBackgroundRedraw = false;
                            // The address is text 3 followed by texts 4 and 5; a part equal to
                            // "URL" adds nothing.
                            String address = new String(getText(2, screenState, 3, -1));
                            String part = new String(getText(2, screenState, 4, -1));
                            address = address + (part.equals("URL") ? "" : part);
                            part = new String(getText(2, screenState, 5, -1));
                            address = address + (part.equals("URL") ? "" : part);
                            // A false return from platformRequest clears linkOpened.
                            // ConnectionNotFoundException and other exceptions also clear it and
                            // request a repaint.
                            if (!((MIDlet) midlet).platformRequest(address))
                                linkOpened = false;
                        } catch (ConnectionNotFoundException connectionNotFoundException) {
                            linkOpened = false;
                            needsRedraw = true;
                        } catch (Exception exception) {
                            linkOpened = false;
                            needsRedraw = true;
                        }
                        // Whatever the outcome, resources are released, the MIDlet is destroyed
                        // and the state moves to -1.
                        releaseAllResources();
                        resetState();
                        midlet.destroyApp(true);
                        pushState((byte) -1);
                        return;
                    default:
                        if (!linkOpened) {
                            switch (pollKey()) {
                                case -7:
                                    screenState = -1;
                                    needsRedraw = true;
                                    popState();
                                    return;
                                case -6:
                                case 8:
                                    screenState = -1;
                                    needsRedraw = true;
                                    popState();
                                    return;
                            }
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    if (linkOpened) {
                        Point2D box = new Point2D(293, 336);
                        byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                        int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                        int y = bottom - (box.y + (bottom - box.y) / 2);
                        if (y < 0)
                            y = 0;
                        drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                        y += 40;
                        drawTextScaled(graphics, getText(2, screenState, 0, -1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                        y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                        graphics.setClip(offsetX, offsetY, 352, 416);
                        graphics.setColor(16777215);
                        graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                        y += fontSizeFor((byte) 4);
                        wrapText(true, graphics, getText(2, screenState, 1, -1), 352 - box.x + box.x / 8, y, 293 - box.x / 7 - 2, (byte) 4, (byte) 0, null, null, (byte) 1);
                        break;
                    }
                    // fontMode is 0 only around this wrapText call and goes back to -1, so later
                    // text uses the default.
                    fontMode = 0;
                    wrapText(true, graphics, getText(2, screenState, 2, -1), 4, 41, 344, (byte) 7, (byte) 1, null, null, (byte) 1);
                    fontMode = -1;
                    drawTextAligned(graphics, getText(2, screenState, 3, -1), 176, 164, (byte) -1, 1, null, null, -1);
                    // Texts 4 and 5 equal to "URL" stand for empty address parts and are not
                    // drawn.
                    String url = getText(2, screenState, 4, -1);
                    if (!url.equals("URL"))
                        drawTextAligned(graphics, url, 176, 246, (byte) -1, 1, null, null, -1);
                    url = getText(2, screenState, 5, -1);
                    if (!url.equals("URL"))
                        drawTextAligned(graphics, url, 176, 328, (byte) -1, 1, null, null, -1);
                }
                break;

            // Six-row menu; row 1 exists only when chosenMode is 1.
            case 8:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        clearKeys();
                        break;
                    case 2:
                        clearKeys();
                        break;
                    default:
                        switch (pollKey()) {
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                switch (cursorRow) {
                                    case 0:
                                        // popState runs first, so pendingCommand records the
                                        // screen being returned to. The return skips the paint
                                        // block below, which is why the background is drawn
                                        // directly here.
                                        popState();
                                        pendingCommand = screenState;
                                        drawBackground(graphics, 2, null, null, -1);
                                        fadeIn = true;
                                        fadeOut = true;
                                        dirtyFlag = true;
                                        loading = true;
                                        score = elapsedTime + 1000;
                                        clearKeys();
                                        return;
                                    case 1:
                                        pushState((byte) 18);
                                        return;
                                    case 2:
                                        soundEnabled = !soundEnabled;
                                        needsRedraw = true;
                                        needsBackgroundRedraw = true;
                                        break;
                                    case 3:
                                        pushState((byte) 5);
                                        return;
                                    case 4:
                                        pushState((byte) 0);
                                        return;
                                    case 5:
                                        pushState((byte) 2);
                                        return;
                                }
                                break;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                if (cursorRow < 0)
                                    cursorRow = 5;
                                // When chosenMode is not 1, row 1 is not painted. Moving up from 2
                                // then goes to 0, and moving down from 0 goes to 2.
                                if (chosenMode != 1 && cursorRow == 1)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                cursorRow++;
                                if (cursorRow > 5)
                                    cursorRow = 0;
                                if (chosenMode != 1 && cursorRow == 1)
                                    cursorRow = 2;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    Point2D box = new Point2D(293, 336);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                    int y = bottom - (box.y + (bottom - box.y) / 2);
                    if (y < 0)
                        y = 0;
                    drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                    y += 20;
                    if (y < 0)
                        y = 0;
                    int textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 1, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    // y advances only when row 1 is painted, so the later rows close up.
                    if (chosenMode == 1) {
                        textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                        drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                        y += 40;
                    }
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 2) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    String soundText = getText(2, screenState, 3, -1);
                    // Without image 28, text 3 or 4 is appended to the label instead of drawing
                    // the sprite.
                    if (images[28] != null) {
                        drawSprite(graphics, 28, 298, y + 8, soundEnabled ? 0 : 1, null, null, -1);
                    } else {
                        soundText = soundText + " " + getText(1, soundEnabled ? 3 : 4, -1, -1);
                    }
                    drawTextScaled(graphics, soundText, 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 3) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 4, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 4) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 5, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 5) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 6, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                }
                break;

            // Mode choice. Row 0 sets chosenMode 1 and opens state 10; row 1 sets chosenMode 2 and
            // opens state 12. Texts 2 and 3 label the rows.
            case 9:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        chosenMode = -1;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -7:
                                playMusic(2);
                                popState();
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                switch (cursorRow) {
                                    case 0:
                                        chosenMode = 1;
                                        pushState((byte) 10);
                                        return;
                                    case 1:
                                        chosenMode = 2;
                                        pushState((byte) 12);
                                        return;
                                }
                                break;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                if (cursorRow < 0)
                                    cursorRow = 1;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                cursorRow++;
                                if (cursorRow > 1)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    Point2D box = new Point2D(293, 336);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                    int y = bottom - (box.y + (bottom - box.y) / 2);
                    if (y < 0)
                        y = 0;
                    drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                    y += 40;
                    drawTextScaled(graphics, getText(2, screenState, 0, -1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                    y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                    graphics.setClip(offsetX, offsetY, 352, 416);
                    graphics.setColor(16777215);
                    graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                    y += fontSizeFor((byte) 4);
                    int textOffset = drawCell(true, graphics, "", (byte) 5, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 5, 0, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 5, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 3, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 5, 0, null, null, -1);
                }
                break;

            case 10:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -7:
                                playMusic(2);
                                popState();
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                switch (cursorRow) {
                                    case 0:
                                        // The length of levelTable is the number of entries taking
                                        // part: 1 for row 0 and 2 for row 1. Each entry starts at
                                        // -1.
                                        levelTable = new byte[1];
                                        levelTable[0] = -1;
                                        itemIndex = 0;
                                        break;
                                    case 1:
                                        levelTable = new byte[2];
                                        levelTable[0] = -1;
                                        levelTable[1] = -1;
                                        itemIndex = 0;
                                        break;
                                }
                                pushState((byte) 11);
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                if (cursorRow < 0)
                                    cursorRow = 1;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                cursorRow++;
                                if (cursorRow > 1)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    // Title is text 19 for chosenMode 1 and text 20 otherwise.
                    drawCell(true, graphics, getText(1, (chosenMode == 1) ? 19 : 20, -1, -1), (byte) 4, -1, 11, 2, -2, 352, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                    fontMode = 0;
                    short textBottom = wrapText(true, graphics, getText(2, screenState, 0, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte) 7)), 348, (byte) 7, (byte) 0, null, null, (byte) 1);
                    fontMode = -1;
                    // Rows start at y 177, or one size-7 line below the wrapped text when that
                    // text reaches further down.
                    int y = 177;
                    if (177 < textBottom)
                        y = textBottom + fontSizeFor(normalizeFontSize((byte) 7));
                    // Rows are 36 pixels apart; the highlight cell sits 2 pixels below the row's
                    // own cell.
                    for (int row = 0; row < 2; row++) {
                        if (cursorRow == row)
                            drawCell(true, graphics, "", (byte) 4, 1, 15, 1, -2, 352, 30, 0, y + 1 + 1, 0, (byte) -1, (byte) -1, null, null, -1);
                        drawCell(true, graphics, getText(2, screenState, row == 0 ? 1 : 2, -1), (byte) 4, 0, 12, row == 0 ? 1 : 2, -2, 254, 32, 0, y, 20, (byte) -1, (byte) -1, null, null, -1);
                        y += 36;
                    }
                }
                break;

            case 11:
                updateSaveScreen(graphics, paint);
                break;

            case 12:
                paintMenu(graphics, paint);
                break;

            // Continue-or-restart choice for levelTable[itemIndex].
            case 13:
                switch (frameCount) {
                    case 1:
                        // A stored value of 0 means no progress, and then only row 0 exists.
                        // Otherwise the cursor starts on row 1.
                        if (levelStates[levelTable[itemIndex]] == 0) {
                            cursorRow = 0;
                        } else {
                            cursorRow = 1;
                        }
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -7:
                                playMusic(2);
                                popState();
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                switch (cursorRow) {
                                    case 0:
                                        // Restarting clears the stored progress before the chapter
                                        // choice in state 14.
                                        levelStates[levelTable[itemIndex]] = 0;
                                        pushState((byte) 14);
                                        return;
                                    case 1:
                                        // The stored value packs chapter and scene as chapter * 9
                                        // + scene offset. 20 gives chapter 2 and state 20 % 9 + 29
                                        // = 31; 0 gives chapter 0 and state 29. Scene states
                                        // always fall in 29 to 37, the range handed to currentTest
                                        // at the end of this switch.
                                        chapter = (byte) (levelStates[levelTable[itemIndex]] / 9);
                                        pendingCommand = (byte) (levelStates[levelTable[itemIndex]] % 9 + 29);
                                        pushState(pendingCommand);
                                        // itemIndex is cleared only after chapter and
                                        // pendingCommand have been read through
                                        // levelStates[levelTable[itemIndex]].
                                        itemIndex = 0;
                                        return;
                                }
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                if (cursorRow < 0)
                                    cursorRow = 1;
                                // With no progress the cursor is pinned to row 0.
                                if (levelStates[levelTable[itemIndex]] == 0)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                cursorRow++;
                                if (cursorRow > 1)
                                    cursorRow = 0;
                                if (levelStates[levelTable[itemIndex]] == 0)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    drawCell(true, graphics, getText(1, (chosenMode == 1) ? 19 : 20, -1, -1), (byte) 4, -1, 11, 2, -2, 352, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                    fontMode = 0;
                    short textBottom = wrapText(true, graphics, getText(2, screenState, 0, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte) 7)), 348, (byte) 7, (byte) 0, null, null, (byte) 1);
                    fontMode = -1;
                    int y = 172;
                    if (172 < textBottom)
                        y = textBottom + fontSizeFor(normalizeFontSize((byte) 7));
                    for (int row = 0; row < 2; row++) {
                        if (cursorRow == row)
                            drawCell(true, graphics, "", (byte) 4, 1, 15, 1, -2, 352, 30, 0, y + 1 + 1, 0, (byte) -1, (byte) -1, null, null, -1);
                        // Row 1 is painted only when progress exists, and y advances only for
                        // painted rows.
                        if (row != 1 || levelStates[levelTable[itemIndex]] != 0) {
                            drawCell(true, graphics, getText(2, screenState, row == 0 ? 1 : 2, -1), (byte) 4, 0, 12, 3, -2, 254, 32, 0, y, 20, (byte) -1, (byte) -1, null, null, -1);
                            y += 36;
                        }
                    }
                }
                break;

            // Chapter choice: rows 0 to 2 are chapters, and canAfford decides which are open.
            case 14:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -7:
                                playMusic(2);
                                popState();
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                // With chosenMode 2, only chapter is set; pendingCommand must
                                // already hold the scene state to enter.
                                if (chosenMode == 2) {
                                    switch (cursorRow) {
                                        case 0:
                                            chapter = 0;
                                            break;
                                        case 1:
                                            chapter = 1;
                                            break;
                                        case 2:
                                            chapter = 2;
                                            break;
                                    }
                                    pushState(pendingCommand);
                                    return;
                                }
                                switch (cursorRow) {
                                    case 0:
                                        levelStates[levelTable[itemIndex]] = 0;
                                        break;
                                    case 1:
                                        // 0, 9 and 18 are chapter * 9 with scene offset 0, so play
                                        // starts at state 29 in the chosen chapter.
                                        levelStates[levelTable[itemIndex]] = 9;
                                        break;
                                    case 2:
                                        levelStates[levelTable[itemIndex]] = 18;
                                        break;
                                }
                                // Row 1 stores 9, giving chapter 1 and state 9 % 9 + 29 = 29.
                                chapter = (byte) (levelStates[levelTable[itemIndex]] / 9);
                                pendingCommand = (byte) (levelStates[levelTable[itemIndex]] % 9 + 29);
                                pushState(pendingCommand);
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                if (cursorRow < 0)
                                    cursorRow = 2;
                                // Moving up onto a closed row steps back down, so the cursor stays
                                // put. From row 0 with row 2 closed, the wrap to 2 turns into 3,
                                // which wraps to 0.
                                if (!canAfford(cursorRow)) {
                                    cursorRow++;
                                    if (cursorRow > 2)
                                        cursorRow = 0;
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                cursorRow++;
                                if (cursorRow > 2)
                                    cursorRow = 0;
                                // Moving down onto a closed row steps back up, so the cursor stays
                                // put.
                                if (!canAfford(cursorRow)) {
                                    cursorRow--;
                                    if (cursorRow < 0)
                                        cursorRow = 0;
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    drawCell(true, graphics, getText(1, (chosenMode == 1) ? 19 : 20, -1, -1), (byte) 4, -1, 11, (chosenMode == 1) ? 2 : 1, -2, 352, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                    fontMode = 0;
                    short textBottom = wrapText(true, graphics, getText(2, screenState, 0, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte) 7)), 348, (byte) 7, (byte) 0, null, null, (byte) 1);
                    fontMode = -1;
                    int y = 154;
                    if (154 < textBottom)
                        y = textBottom + fontSizeFor(normalizeFontSize((byte) 7));
                    // Closed rows are neither painted nor given space.
                    for (int row = 0; row < 3; row++) {
                        if (canAfford(row)) {
                            if (cursorRow == row)
                                drawCell(true, graphics, "", (byte) 4, 1, 15, 1, -2, 352, 30, 0, y + 1 + 1, 0, (byte) -1, (byte) -1, null, null, -1);
                            drawCell(true, graphics, getText(2, screenState, row == 0 ? 1 : (row == 1) ? 2 : 3, -1), (byte) 4, 0, 12, 3, -2, 254, 32, 0, y, 20, (byte) -1, (byte) -1, null, null, -1);
                            y += 36;
                        }
                    }
                }
                break;

            // Two-row menu; row 1 exists only when entryCount is above 0.
            case 18:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -7:
                                playMusic(2);
                                popState();
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                switch (cursorRow) {
                                    case 0:
                                        pushState((byte) 19);
                                        return;
                                    case 1:
                                        // chosenMode is -1 when this screen is reached from the
                                        // main menu. In that case a single-entry levelTable is
                                        // prepared for state 23; otherwise the current levelTable
                                        // is charted in state 24.
                                        if (chosenMode == -1) {
                                            pushState((byte) 23);
                                            levelTable = new byte[1];
                                            levelTable[0] = -1;
                                            itemIndex = 0;
                                            return;
                                        }
                                        pushState((byte) 24);
                                        return;
                                }
                                break;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                // With no entries the cursor stays on row 0.
                                if (entryCount > 0) {
                                    if (cursorRow < 0)
                                        cursorRow = 1;
                                } else {
                                    cursorRow = 0;
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                cursorRow++;
                                if (entryCount > 0) {
                                    if (cursorRow > 1)
                                        cursorRow = 0;
                                } else {
                                    cursorRow = 0;
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    Point2D box = new Point2D(293, 336);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                    int y = bottom - (box.y + (bottom - box.y) / 2);
                    if (y < 0)
                        y = 0;
                    drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                    y += 40;
                    drawTextScaled(graphics, getText(2, screenState, 0, -1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                    y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                    graphics.setClip(offsetX, offsetY, 352, 416);
                    graphics.setColor(16777215);
                    graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                    y += fontSizeFor((byte) 4);
                    int textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, 0, null, null, -1);
                    y += 40;
                    if (entryCount > 0) {
                        textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                        drawTextScaled(graphics, getText(2, screenState, 3, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, 0, null, null, -1);
                    }
                }
                break;

            // Rows open states 22, 20 and 21.
            case 19:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -7:
                                playMusic(2);
                                popState();
                                return;
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                switch (cursorRow) {
                                    case 0:
                                        pushState((byte) 22);
                                        pendingCommand = -1;
                                        return;
                                    case 1:
                                        pushState((byte) 20);
                                        return;
                                    case 2:
                                        pushState((byte) 21);
                                        return;
                                }
                                break;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                if (cursorRow < 0)
                                    cursorRow = 2;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                playMusic(1);
                                cursorRow++;
                                if (cursorRow > 2)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    Point2D box = new Point2D(293, 336);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                    int y = bottom - (box.y + (bottom - box.y) / 2);
                    if (y < 0)
                        y = 0;
                    drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                    y += 40;
                    drawTextScaled(graphics, getText(2, screenState, 0, -1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                    y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                    graphics.setClip(offsetX, offsetY, 352, 416);
                    graphics.setColor(16777215);
                    graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                    y += fontSizeFor((byte) 4);
                    int textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, 0, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 3, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, 0, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 2) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 4, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, 0, null, null, -1);
                }
                break;

            case 20:
                paintMenu(graphics, paint);
                break;

            case 21:
                paintMenu(graphics, paint);
                break;

            case 22: {
                // Each table row is the font height plus 4 pixels.
                byte rowHeight = fontHeight;
                int listX = -1;
                int listY = -1;
                int listHeight = -1;
                short rowsVisible = -1;
                switch (frameCount) {
                    case 1:
                        needsRedraw = true;
                        break;
                    case 2:
                        loadImageIfNeeded(26);
                        loadProgress();
                        needsRedraw = true;
                        break;
                    case 3:
                        // State 19 sets pendingCommand to -1 before opening this screen, and that
                        // value selects ranking kind 0.
                        if (pendingCommand == -1) {
                            buildRanking(0, -1, (byte) 2, (byte) 40);
                        } else {
                            // buffer[0] is compared with screen numbers 20 and 21 to choose the
                            // ranking kind. Any other value builds no ranking in this frame.
                            switch (buffer[0]) {
                                case 20:
                                    buildRanking(1, pendingCommand, (byte) 2, (byte) 40);
                                    break;
                                case 21:
                                    buildRanking(2, pendingCommand, (byte) 2, (byte) 40);
                                    break;
                            }
                        }
                        System.gc();
                        needsRedraw = true;
                        break;
                    case 4:
                        // List area: x 0, y 35, height 315.
                        listX = 0;
                        listY = 35;
                        listHeight = 315;
                        // With fontHeight 16, 315 / 20 gives 15 visible rows.
                        rowsVisible = (short) (315 / (rowHeight + 4) - 0);
                        cursorRow = 0;
                        cursorCol = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default: {
                        int key;
                        // The layout locals are filled only in frame 4 and in frames where pollKey
                        // returns something other than -10000. Every branch here that sets
                        // needsRedraw has received a key, so the paint below does not see the -1
                        // placeholders.
                        if ((key = pollKey()) != -10000) {
                            listX = 0;
                            listY = 35;
                            listHeight = 315;
                            rowsVisible = (short) (315 / (rowHeight + 4) - 0);
                        }
                        switch (key) {
                            case -7:
                            case -6:
                                playMusic(1);
                                // Leaving frees the ranking, the answer counts and image 26. State
                                // 24 reloads answerCounts when it finds them null.
                                history.removeAllElements();
                                history = null;
                                answerCounts = null;
                                unloadImage(26);
                                System.gc();
                                popState();
                                return;
                            // Here UP and 2 scroll the entries, while LEFT/4 and RIGHT/6 scroll
                            // the columns.
                            case 1:
                            case 50:
                                playMusic(1);
                                cursorCol--;
                                if (cursorCol < 0)
                                    cursorCol = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 2:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                if (cursorRow < 0)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 54:
                                playMusic(1);
                                cursorRow++;
                                // cursorRow stays at most 2, so at least columns 2 and 3 remain
                                // visible.
                                if (cursorRow + 2 > 4)
                                    cursorRow--;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 6:
                            case 56:
                                playMusic(1);
                                cursorCol++;
                                // The largest offset is history.size() - rowsVisible, so the last
                                // page is full. With 20 entries and 15 visible rows the offset
                                // runs 0 to 5. With fewer entries than rows the difference is
                                // negative, and the offset is pinned to 0.
                                if (cursorCol >= history.size() - rowsVisible)
                                    cursorCol = (byte) (history.size() - rowsVisible);
                                if (history.size() - rowsVisible < 0)
                                    cursorCol = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                    }
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    switch (frameCount) {
                        case 1:
                        case 2:
                        case 3:
                            drawProgressBar(graphics, 4, 0, true, getText(1, 0, -1, -1));
                            break;
                        default:
                            drawBackground(graphics, 2, null, null, -1);
                            drawCell(true, graphics, getText(2, screenState, 0, -1), (byte) 4, -1, 11, 0, -2, 352, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                            fontMode = 0;
                            graphics.setColor(16777215);
                            // With listX 0: rowWidth 352, colWidth 117 and colStart 352 - 234 =
                            // 118. Slot 0 is centred at 176 and slot 1 at 293; slots 2 and 3 lie
                            // past the right edge and are clipped.
                            int rowWidth = 352 - listX * 2;
                            int colWidth = rowWidth / 3;
                            int colStart = rowWidth - 2 * colWidth + listX;
                            if (cursorCol + rowsVisible > history.size() && cursorCol < history.size())
                                history.size();
                            short tableTop = (short) (listY + 0);
                            graphics.setClip(offsetX, offsetY, 352, 416);
                            graphics.setColor(16777215);
                            graphics.fillRect(offsetX + listX, offsetY + tableTop, 352 - listX * 2, listHeight);
                            short headerTop = tableTop;
                            short firstRowTop = (short) (tableTop + (short) (rowHeight + 6));
                            short rowY = (short) (firstRowTop + 4);
                            // Stripes alternate by absolute row number, and rowsVisible of them
                            // are drawn however many entries exist.
                            for (int row = cursorCol * rowsVisible; row < (cursorCol + 1) * rowsVisible; row++) {
                                if (row % 2 == 0) {
                                    graphics.setColor(16777215);
                                } else {
                                    graphics.setColor(16770534);
                                }
                                graphics.fillRect(offsetX + listX, offsetY + rowY - 1, 352 - listX * 2, rowHeight + 4 + 1);
                                rowY += rowHeight + 4;
                            }
                            graphics.setColor(16777215);
                            graphics.fillRect(offsetX + listX, offsetY + rowY - 1, 352 - listX * 2, 22);
                            short footerTop = (short) (rowY + (20 - (rowHeight + 2)));
                            short footerLine = (short) (footerTop + (rowHeight + 1));
                            graphics.setClip(offsetX, offsetY, 352, 416);
                            graphics.setColor(16711680);
                            graphics.drawLine(offsetX + listX, offsetY + footerLine, offsetX + 352 - listX, offsetY + footerLine);
                            // Image 26 frames: 1 when entries above are hidden, 0 when more follow
                            // below, 3 and 2 when columns lie to the left and right.
                            if (cursorCol > 0)
                                drawSprite(graphics, 26, 330, footerLine - 20, 1, null, null, -1);
                            if (rowsVisible < history.size() && cursorCol < (byte) (history.size() - rowsVisible))
                                drawSprite(graphics, 26, 330, footerLine - 10, 0, null, null, -1);
                            if (cursorRow > 0)
                                drawSprite(graphics, 26, 320, footerLine - 15, 3, null, null, -1);
                            if (cursorRow + 2 < 4)
                                drawSprite(graphics, 26, 340, footerLine - 15, 2, null, null, -1);
                            short headerY = (short) (headerTop + 6);
                            drawTextScaled(graphics, getText(2, screenState, 2, -1), listX + 2, headerY, (byte) 6, -1, null, null, -1);
                            // Headings are texts 3 to 6 for columns 0 to 3, drawn from the first
                            // visible column.
                            for (int column = cursorRow; column < 4; column++) {
                                int slot = column - cursorRow;
                                String heading;
                                // Headings longer than 9 characters are cut to 9 and marked with
                                // '.'.
                                if ((heading = getText(2, screenState, 3 + column, -1)).length() > 9)
                                    heading = heading.substring(0, 9) + ".";
                                drawTextScaled(graphics, heading, colStart + slot * colWidth + colWidth / 2, headerY, (byte) 6, 1, null, null, -1);
                            }
                            short headerLine = (short) (headerY + (rowHeight + 2));
                            graphics.setClip(offsetX, offsetY, 352, 416);
                            graphics.setColor(16711680);
                            graphics.drawLine(offsetX + listX, offsetY + headerLine, offsetX + 352 - listX, offsetY + headerLine);
                            short entryY = (short) (headerLine + 4);
                            // Each record is a Vector: element 0 indexes names, and elements 1 to
                            // 4 hold columns 0 to 3. Column 0 shows text 12 + value, column 1 text
                            // 9 + value, and columns 2 and 3 plain numbers.
                            for (int entry = cursorCol; entry - cursorCol < rowsVisible && entry < history.size(); entry++) {
                                if (entry < history.size()) {
                                    Vector record = (Vector) history.elementAt(entry);
                                    // The rank shown is entry + 1, counted over the whole list,
                                    // not the page.
                                    drawTextScaled(graphics, (entry + 1) + " " + names[((Integer) record.elementAt(0)).intValue()], listX + 2, entryY, (byte) 7, -1, null, null, -1);
                                    for (int column = cursorRow; column < 4; column++) {
                                        int slot = column - cursorRow;
                                        String label;
                                        switch (column) {
                                            case 0:
                                                if ((label = getText(2, screenState, 12 + ((Integer) record.elementAt(column + 1)).intValue(), -1)).length() > 9)
                                                    label = label.substring(0, 9) + ".";
                                                break;
                                            case 1:
                                                if ((label = getText(2, screenState, 9 + ((Integer) record.elementAt(column + 1)).intValue(), -1)).length() > 9)
                                                    label = label.substring(0, 9) + ".";
                                                break;
                                            default:
                                                label = "" + ((Integer) record.elementAt(column + 1)).intValue();
                                                break;
                                        }
                                        drawTextScaled(graphics, label, colStart + slot * colWidth + colWidth / 2, entryY, (byte) 7, 1, null, null, -1);
                                    }
                                    entryY += rowHeight + 4;
                                }
                            }
                            break;
                    }
                    fontMode = -1;
                }
                break;
            }

            case 23:
                updateSaveScreen(graphics, paint);
                break;

            // Charts for levelTable[itemIndex]: cursorRow 0 to 3 pick line charts, and 4 picks the
            // pie chart.
            case 24: {
                // legendSize stays 10 except on the pie chart, where it becomes the size-7 font
                // height; the arrow position below depends on it.
                byte legendSize = 10;
                switch (frameCount) {
                    case 1:
                        needsRedraw = true;
                        break;
                    case 2:
                        // answerCounts may still be loaded from state 27, or may have been dropped
                        // by state 22.
                        if (answerCounts == null)
                            loadProgress();
                        needsRedraw = true;
                        break;
                    case 3:
                        loadImageIfNeeded(10);
                        loadImageIfNeeded(26);
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -7:
                            case -6:
                                playMusic(2);
                                unloadImage(26);
                                System.gc();
                                if (buffer[0] == 27) {
                                    popState();
                                    // The next call raises frameCount to 2, so state 27 resumes at
                                    // its frame 2, which sums the score and picks the tune. Its
                                    // frame 1 pushes this chart screen again whenever levelTable
                                    // holds a single entry, so starting there would bounce
                                    // straight back here.
                                    frameCount = 1;
                                    needsBackgroundRedraw = true;
                                    return;
                                }
                                popState();
                                return;
                            // UP/DOWN and 2/8 only repaint. LEFT/4 and RIGHT/6 switch charts,
                            // wrapping between 0 and 4.
                            case 1:
                            case 6:
                            case 50:
                            case 56:
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 2:
                            case 52:
                                playMusic(1);
                                cursorRow--;
                                if (cursorRow < 0)
                                    cursorRow = 4;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            case 5:
                            case 54:
                                playMusic(1);
                                cursorRow++;
                                if (cursorRow > 4)
                                    cursorRow = 0;
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    switch (frameCount) {
                        case 1:
                            drawProgressBar(graphics, 2, 0, true, getText(1, 0, -1, -1));
                            break;
                        default:
                            drawBackground(graphics, 2, null, null, -1);
                            String title = getText(2, screenState, 0, -1);
                            // Title is text 0 plus ":" and the chart name, text 2 + cursorRow.
                            String suffix = ":" + getText(2, screenState, 2 + cursorRow, -1);
                            suffix.length();
                            drawCell(true, graphics, title + suffix, (byte) 4, -1, 11, 0, -2, 352, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                            fontMode = 0;
                            short chartBottom;
                            if (cursorRow == 4) {
                                // pie chart of the three answer groups
                                short areaBottom = (short) (385 - (((images[17] != null) ? images[17].getHeight() : (int) fontHeight) + 6));
                                // The chart area ends 6 pixels above the bar, measured up from
                                // 385. Legend squares are as tall as the size-7 font.
                                legendSize = fontSizeFor(normalizeFontSize((byte) 7));
                                short legendY = (short) (31 + legendSize);
                                // One legend square per answer group, in the same colours as the
                                // slices below.
                                for (int group = 0; group < 3; group++) {
                                    graphics.setClip(offsetX, offsetY, 352, 416);
                                    switch (group) {
                                        case 0:
                                            graphics.setColor(11965665);
                                            break;
                                        case 1:
                                            graphics.setColor(9903691);
                                            break;
                                        case 2:
                                            graphics.setColor(16117693);
                                            break;
                                    }
                                    graphics.fillRect(offsetX + 2, offsetY + legendY, legendSize, legendSize);
                                    graphics.setColor(0);
                                    graphics.drawRect(offsetX + 2, offsetY + legendY, legendSize, legendSize);
                                    drawTextScaled(graphics, getText(2, screenState, 3 + group, -1), legendSize + 4, legendY, (byte) 7, -1, null, null, -1);
                                    legendY += legendSize + 3;
                                }
                                short space = (short) (areaBottom - legendY);
                                // diameter is the free space under the legend plus 20.
                                short diameter = (short) (space + 20);
                                byte level = levelTable[itemIndex];
                                short total = 0;
                                short startAngle = 0;
                                short rounds;
                                // attempts[level] is the latest round index, so attempts + 1
                                // rounds have data, up to the 9 rounds answerCounts holds per
                                // level.
                                if ((rounds = (short) (attempts[level] + 1)) > 9)
                                    rounds = 9;
                                // Pass 0 only sums all answers into total. Passes 1 to 3 each sum
                                // one group of answers (0–2, 3–5, 6–8) and draw its slice.
                                for (int slice = 0; slice < 4; slice++) {
                                    short sliceSum = 0;
                                    int color = -1;
                                    switch (slice) {
                                        case 0:
                                            for (int round = 0; round < rounds; round++)
                                                for (int answer = 0; answer < 9; answer++)
                                                    total += answerCounts[level][round][answer];
                                            break;
                                        case 1:
                                            color = 11965665;
                                            for (int round = 0; round < rounds; round++)
                                                for (int answer = 0; answer < 9; answer++) {
                                                    if (answer >= 0 && answer < 3)
                                                        sliceSum += answerCounts[level][round][answer];
                                                }
                                            break;
                                        case 2:
                                            color = 9903691;
                                            for (int round = 0; round < rounds; round++)
                                                for (int answer = 0; answer < 9; answer++) {
                                                    if (answer >= 3 && answer < 6)
                                                        sliceSum += answerCounts[level][round][answer];
                                                }
                                            break;
                                        case 3:
                                            color = 16117693;
                                            for (int round = 0; round < rounds; round++)
                                                for (int answer = 0; answer < 9; answer++) {
                                                    if (answer >= 6 && answer < 9)
                                                        sliceSum += answerCounts[level][round][answer];
                                                }
                                            break;
                                    }
                                    if (slice > 0) {
                                        // Each slice gets its share of 360 degrees and starts
                                        // where the previous one ended: 150 of 600 sweeps 90
                                        // degrees.
                                        short sweep = (short) (sliceSum * 360 / total);
                                        graphics.setClip(offsetX, offsetY, 352, 416);
                                        graphics.setColor(color);
                                        graphics.fillArc(offsetX + 176 - diameter / 2, offsetY + legendY, diameter, diameter, startAngle, sweep);
                                        startAngle += sweep;
                                    }
                                }
                                graphics.setColor(0);
                                graphics.drawArc(offsetX + 176 - diameter / 2 - 4, offsetY + legendY - 4, diameter + 8, diameter + 8, 0, 360);
                                // chartBottom places the arrows under the pie.
                                chartBottom = (short) (legendY + (diameter - legendSize));
                            } else {
                                // line chart of the scores per round
                                short areaBottom = (short) (385 - (((images[17] != null) ? images[17].getHeight() : (int) fontHeight) + 6));
                                short chartHeight;
                                // Ten grid lines with nine gaps. With areaBottom 349, chartHeight
                                // is 299 and the step is 33 pixels.
                                short gridStep = (short) ((chartHeight = (short) (areaBottom - 40 - 10)) / 9);
                                short gridY = 51;
                                // The vertical axis sits just right of the widest label, "4500".
                                short axisX = (short) (measureText("4500", (byte) 10) + 3);
                                int axisWidth = 352 - axisX;
                                int gridValue;
                                int gridDecrement;
                                // Chart 0 (all answers) is labelled 4500 down to 0 in steps of
                                // 500. The group charts run 1800 down to 0 in steps of 200.
                                if (cursorRow == 0) {
                                    gridValue = 4500;
                                    gridDecrement = 500;
                                } else {
                                    gridValue = 1800;
                                    gridDecrement = 200;
                                }
                                // labelGap starts above 10 so the top line is labelled. Later
                                // labels are drawn only once at least 11 pixels have passed: with
                                // a 33-pixel step every line is labelled, with an 8-pixel step
                                // every other one.
                                short labelGap = 11;
                                for (int line = 0; line < 10; line++) {
                                    if (labelGap > 10) {
                                        drawTextScaled(graphics, "" + gridValue, 1, gridY, (byte) 10, -1, null, null, -1);
                                        labelGap = gridStep;
                                    } else {
                                        labelGap += gridStep;
                                    }
                                    graphics.setClip(offsetX, offsetY, 352, 416);
                                    // The last line is the black base axis, reaching 5 pixels left
                                    // of the vertical axis; the others are blue.
                                    if (line != 9) {
                                        graphics.setColor(255);
                                        graphics.drawLine(offsetX + axisX, offsetY + gridY + 5, offsetX + axisX + axisWidth, offsetY + gridY + 5);
                                    } else {
                                        graphics.setColor(0);
                                        graphics.drawLine(offsetX + axisX - 5, offsetY + gridY + 5, offsetX + axisX + axisWidth, offsetY + gridY + 5);
                                    }
                                    // gridY does not move after the last line, so chartBottom =
                                    // gridY + 5 lies on the base axis.
                                    if (line != 9) {
                                        gridY += gridStep;
                                        if ((gridValue -= gridDecrement) < 0)
                                            gridValue = 0;
                                    }
                                }
                                graphics.setColor(0);
                                graphics.setClip(offsetX, offsetY, 352, 416);
                                graphics.drawLine(offsetX + axisX, offsetY + 51, offsetX + axisX, offsetY + gridY + 10);
                                byte level = levelTable[itemIndex];
                                chartBottom = (short) (gridY + 5);
                                short rounds;
                                if ((rounds = (short) (attempts[level] + 1)) > 9)
                                    rounds = 9;
                                // Points are spread over rounds + 1 equal steps: axisWidth 320
                                // with 4 rounds gives 324 / 5 = 64.
                                short stepX = (short) ((axisWidth + 4) / (rounds + 1));
                                short pointOffset = axisX;
                                short prevX = -1;
                                short prevY = -1;
                                for (int round = 0; round < rounds; round++) {
                                    pointOffset += stepX;
                                    drawTextScaled(graphics, "" + (round + 1), pointOffset, chartBottom + 5, (byte) 10, 1, null, null, -1);
                                    short roundScore = 0;
                                    int maxScore = 0;
                                    switch (cursorRow) {
                                        case 0:
                                            // maxScore is the value that reaches the full chart
                                            // height: 4500 for all answers and 1500 per group.
                                            maxScore = 4500;
                                            for (int answer = 0; answer < 9; answer++)
                                                roundScore += answerCounts[level][round][answer];
                                            break;
                                        case 1:
                                            maxScore = 1500;
                                            for (int answer = 0; answer < 9; answer++)
                                                if (answer >= 0 && answer < 3)
                                                    roundScore += answerCounts[level][round][answer];
                                            break;
                                        case 2:
                                            maxScore = 1500;
                                            for (int answer = 0; answer < 9; answer++)
                                                if (answer >= 3 && answer < 6)
                                                    roundScore += answerCounts[level][round][answer];
                                            break;
                                        case 3:
                                            maxScore = 1500;
                                            for (int answer = 0; answer < 9; answer++)
                                                if (answer >= 6 && answer < 9)
                                                    roundScore += answerCounts[level][round][answer];
                                            break;
                                    }
                                    short pointX = (short) (offsetX + pointOffset);
                                    // A point lies chartHeight * score / maxScore above the base.
                                    // With chartHeight 299, a score of 2250 out of 4500 sits 149
                                    // pixels up.
                                    short pointY = (short) (offsetY + chartBottom - chartHeight * roundScore / maxScore);
                                    graphics.setClip(offsetX, offsetY, 352, 416);
                                    // prevX starts at -1, so the first round gets no connecting
                                    // line.
                                    if (prevX != -1 && prevY != -1) {
                                        graphics.setColor(255);
                                        graphics.drawLine(prevX, prevY, pointX, pointY);
                                    }
                                    graphics.setColor(16711680);
                                    graphics.drawLine(offsetX + pointOffset, offsetY + chartBottom, pointX, pointY);
                                    graphics.fillArc(pointX - 3, pointY - 3, 6, 6, 0, 360);
                                    prevX = pointX;
                                    prevY = pointY;
                                }
                            }
                            // The arrows sit 3 * legendSize / 2 + 1 below chartBottom, which is 16
                            // pixels on the line charts; on the pie chart they sit 10 pixels
                            // higher.
                            short arrowY = (short) (chartBottom + (3 * legendSize / 2 + 1 - ((cursorRow == 4) ? 10 : 0)));
                            drawSprite(graphics, 26, 332, arrowY, 3, null, null, -1);
                            drawSprite(graphics, 26, 342, arrowY, 2, null, null, -1);
                            break;
                    }
                    fontMode = -1;
                }
                break;
            }

            case 26:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        currentWord = "";
                        penaltyIndex = -1;
                        // At most four entries are kept. With four already stored, the form is not
                        // shown: penaltyIndex -2 marks the full-list message, on which only -6 is
                        // accepted.
                        if (entryCount + 1 > 4) {
                            penaltyIndex = -2;
                            needsRedraw = true;
                            needsBackgroundRedraw = true;
                            break;
                        }
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        if (penaltyIndex == -2) {
                            if (pollKey() == -6) {
                                playMusic(2);
                                popState();
                                cursorCol = -6;
                                currentWord = null;
                                needsRedraw = true;
                            }
                            break;
                        }
                        // multi-tap input: a pending letter is committed after a pause
                        scrollOffset += frameTime;
                        // The pending letter is committed once more than 600 units of frameTime
                        // have built up since the last digit key, because every digit press resets
                        // scrollOffset to 0.
                        if (scrollOffset > 600 && penaltyIndex != -1) {
                            scrollOffset = 0;
                            // penaltyIndex holds the pending letter as a lowercase char code from
                            // 97 ('a') to 122 ('z'). Pressing 2 three times and then pausing gives
                            // 99, committed as 'c' and stored uppercased as "C".
                            currentWord = currentWord + "" + (char) penaltyIndex;
                            currentWord = currentWord.toUpperCase();
                            penaltyIndex = -1;
                            elapsedTime = -10000;
                            needsRedraw = true;
                            needsBackgroundRedraw = true;
                            needsListRedraw = true;
                        }
                        switch (pollKey()) {
                            // -7 deletes the last committed letter and leaves a pending letter
                            // untouched. With nothing committed, -7 leaves the screen.
                            case -7:
                                if (currentWord.length() > 0) {
                                    currentWord = currentWord.substring(0, currentWord.length() - 1);
                                    needsRedraw = true;
                                    needsBackgroundRedraw = true;
                                    if (currentWord.length() > 0) {
                                        needsListRedraw = true;
                                        break;
                                    }
                                    busy = true;
                                    break;
                                }
                                popState();
                                return;
                            case -6:
                                playMusic(2);
                                if (currentWord.length() == 0) {
                                    popState();
                                    return;
                                }
                                popState();
                                // cursorCol and currentWord are left as result markers for the
                                // screen underneath. A typed name gives -4 with the word; a full
                                // list gives -6 with null. cursorCol is otherwise a list offset of
                                // 0 or more, so these values must stay negative.
                                cursorCol = -4;
                                needsRedraw = true;
                                break;
                            // Each digit key cycles through its own range of letter codes,
                            // starting at the first code when no letter is pending. Pressing 2
                            // repeatedly gives 97, 98, 99 and then 97 again.
                            case 50:
                                // The word holds at most 9 committed letters. Further digit
                                // presses still request a repaint but change nothing.
                                if (currentWord.length() < 9) {
                                    scrollOffset = 0;
                                    if (penaltyIndex == -1) {
                                        penaltyIndex = 97;
                                    } else {
                                        penaltyIndex++;
                                        if (penaltyIndex > 99)
                                            penaltyIndex = 97;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 51:
                                if (currentWord.length() < 9) {
                                    scrollOffset = 0;
                                    if (penaltyIndex == -1) {
                                        penaltyIndex = 100;
                                    } else {
                                        penaltyIndex++;
                                        if (penaltyIndex > 102)
                                            penaltyIndex = 100;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 52:
                                if (currentWord.length() < 9) {
                                    scrollOffset = 0;
                                    if (penaltyIndex == -1) {
                                        penaltyIndex = 103;
                                    } else {
                                        penaltyIndex++;
                                        if (penaltyIndex > 105)
                                            penaltyIndex = 103;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 53:
                                if (currentWord.length() < 9) {
                                    scrollOffset = 0;
                                    if (penaltyIndex == -1) {
                                        penaltyIndex = 106;
                                    } else {
                                        penaltyIndex++;
                                        if (penaltyIndex > 108)
                                            penaltyIndex = 106;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 54:
                                if (currentWord.length() < 9) {
                                    scrollOffset = 0;
                                    if (penaltyIndex == -1) {
                                        penaltyIndex = 109;
                                    } else {
                                        penaltyIndex++;
                                        if (penaltyIndex > 111)
                                            penaltyIndex = 109;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            // Keys 7 and 9 cycle through four codes each (112 to 115 and 119 to
                            // 122); the other digits cycle through three.
                            case 55:
                                if (currentWord.length() < 9) {
                                    scrollOffset = 0;
                                    if (penaltyIndex == -1) {
                                        penaltyIndex = 112;
                                    } else {
                                        penaltyIndex++;
                                        if (penaltyIndex > 115)
                                            penaltyIndex = 112;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 56:
                                if (currentWord.length() < 9) {
                                    scrollOffset = 0;
                                    if (penaltyIndex == -1) {
                                        penaltyIndex = 116;
                                    } else {
                                        penaltyIndex++;
                                        if (penaltyIndex > 118)
                                            penaltyIndex = 116;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 57:
                                if (currentWord.length() < 9) {
                                    scrollOffset = 0;
                                    if (penaltyIndex == -1) {
                                        penaltyIndex = 119;
                                    } else {
                                        penaltyIndex++;
                                        if (penaltyIndex > 122)
                                            penaltyIndex = 119;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    // After popState, screenState already names the previous screen. This same
                    // call then draws a one-line message in the strip at y 385 over that screen
                    // instead of redrawing the entry form. cursorCol -4 (a name was entered)
                    // selects text 21; any other value, such as -6, selects text 22.
                    if (screenState != 26) {
                        if (cursorCol == -4) {
                            drawCell(true, graphics, getText(1, 21, -1, -1), (byte) 4, -1, 11, 0, -2, 352, 31, 0, 385, 15, (byte) -1, (byte) -1, null, null, -1);
                            break;
                        }
                        drawCell(true, graphics, getText(1, 22, -1, -1), (byte) 4, -1, 11, 0, -2, 352, 31, 0, 385, 15, (byte) -1, (byte) -1, null, null, -1);
                        break;
                    }
                    drawBackground(graphics, 2, null, null, -1);
                    drawCell(true, graphics, getText(2, screenState, 0, -1), (byte) 4, -1, 11, 0, -2, 352, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                    if (penaltyIndex == -2) {
                        wrapText(true, graphics, getText(2, screenState, 2, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte) 7)), 348, (byte) 7, (byte) 0, null, null, (byte) 1);
                        break;
                    }
                    fontMode = 0;
                    short textBottom = wrapText(true, graphics, getText(2, screenState, 1, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte) 7)), 348, (byte) 7, (byte) 0, null, null, (byte) 1);
                    fontMode = -1;
                    short inputY = 192;
                    if (192 < textBottom)
                        inputY = textBottom;
                    String typed = currentWord;
                    if (penaltyIndex != -1)
                        typed = typed + "" + (char) penaltyIndex;
                    String shown;
                    // The entry cell fits 152 pixels of size-4 text. If the pending letter would
                    // push past that, it is dropped and only the committed word is shown.
                    if (measureText(shown = typed.toUpperCase(), (byte) 4) > 152) {
                        shown = currentWord;
                        penaltyIndex = -1;
                    }
                    drawCell(true, graphics, shown, (byte) 4, 0, 12, 1, -2, 254, 32, 0, inputY, 20, (byte) -1, (byte) -1, null, null, -1);
                }
                break;

            // Result screen.
            case 27:
                switch (frameCount) {
                    case 1:
                        // score stays -1 until frame 2 computes it.
                        score = -1;
                        cursorRow = 0;
                        // A single entry shows the chart screen first. Coming back from it sets
                        // frameCount so that frame 2 runs next.
                        if (levelTable.length == 1) {
                            pushState((byte) 24);
                            return;
                        }
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        if (answerCounts == null)
                            loadProgress();
                        break;
                    case 2:
                        if (levelTable.length == 1) {
                            short total = 0;
                            byte level = levelTable[0];
                            short round;
                            // The latest round index is capped at 8, the last round row in
                            // answerCounts.
                            if ((round = attempts[level]) >= 9)
                                round = 8;
                            for (int answer = 0; answer < 9; answer++)
                                total += answerCounts[level][round][answer];
                            score = total;
                            counter = 0;
                            // score / 45 of at least 30 means a total of 1350 or more; 1349 gives
                            // 29 and the other tune.
                            if (score / 45 >= 30) {
                                playMusic(8);
                                break;
                            }
                            playMusic(9);
                        }
                        break;
                    default:
                        switch (pollKey()) {
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                if (levelTable.length == 1) {
                                    // After chapter 2 there is no further chapter, and play
                                    // returns to state 0. chosenMode becomes 1 on this path in
                                    // every case.
                                    int nextChapter = chapter + 1;
                                    chosenMode = 1;
                                    if (nextChapter > 2) {
                                        pushState((byte) 0);
                                        return;
                                    }
                                    // If canAfford allows the next chapter, state 28 comes first.
                                    if (canAfford(nextChapter)) {
                                        pushState((byte) 28);
                                        counter = 0;
                                        return;
                                    }
                                    pushState((byte) 0);
                                    return;
                                }
                                pushState((byte) 0);
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    drawCell(true, graphics, getText(2, screenState, 0, -1), (byte) 4, 1, 11, 0, -2, 352, 31, 0, 0, 0, (byte) -1, (byte) -1, null, null, -1);
                    if (levelTable.length == 1) {
                        drawCell(true, graphics, names[levelTable[itemIndex]], (byte) 4, 1, 12, 3, -2, 254, 32, 0, 128, 0, (byte) -1, (byte) -1, null, null, -1);
                        drawCell(true, graphics, getText(1, 12, -1, -1) + " " + score, (byte) 7, 1, 12, 4, -2, 254, 32, 0, 160, 0, (byte) -1, (byte) -1, null, null, -1);
                        // Rank title from score / 45, with a first band of 30 and further bands of
                        // 20.
                        drawCell(true, graphics, "" + getRankTitle(score / 45, (byte) 30, (byte) 20), (byte) 7, 1, 12, 4, -2, 254, 32, 0, 192, 0, (byte) -1, (byte) -1, null, null, -1);
                        break;
                    }
                    byte firstLevel = levelTable[0];
                    byte secondLevel = levelTable[1];
                    // The two-entry comparison uses each entry's latest round, capped at 8 as in
                    // the single case.
                    short firstRound = attempts[firstLevel];
                    if (attempts[firstLevel] >= 9)
                        firstRound = 8;
                    short secondRound = attempts[secondLevel];
                    if (attempts[secondLevel] >= 9)
                        secondRound = 8;
                    int firstTotal = 0;
                    for (int answer = 0; answer < 9; answer++) {
                        firstTotal += answerCounts[firstLevel][firstRound][answer];
                    }
                    int secondTotal = 0;
                    for (int answer = 0; answer < 9; answer++) {
                        secondTotal += answerCounts[secondLevel][secondRound][answer];
                    }
                    fontMode = 0;
                    short textBottom = wrapText(true, graphics, getText(1, 25, 0, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte) 7)), 348, (byte) 7, (byte) 0, null, null, (byte) 1);
                    fontMode = -1;
                    int rowY = 174;
                    if (174 < textBottom)
                        rowY = textBottom + fontSizeFor(normalizeFontSize((byte) 7));
                    // The entry with the higher total is highlighted in green (65280); on a tie
                    // both are.
                    drawCell(true, graphics, names[firstLevel], (byte) 4, -1, 12, 0, firstTotal >= secondTotal ? 65280 : -2, 254, 32, 0, rowY, 20, (byte) -1, (byte) -1, null, null, -1);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int textWidth = measureText("" + firstTotal, normalizeFontSize((byte) 7));
                    // Totals are right-aligned 4 pixels inside x 303 and centred vertically in the
                    // 32-pixel row.
                    drawTextScaled(graphics, "" + firstTotal, 303 - textWidth - 4, rowY + (32 - fontSize) / 2, (byte) 7, -1, null, null, -1);
                    rowY += 36;
                    drawCell(true, graphics, names[secondLevel], (byte) 4, -1, 12, 0, secondTotal >= firstTotal ? 65280 : -2, 254, 32, 0, rowY, 20, (byte) -1, (byte) -1, null, null, -1);
                    fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    textWidth = measureText("" + secondTotal, normalizeFontSize((byte) 7));
                    drawTextScaled(graphics, "" + secondTotal, 303 - textWidth - 4, rowY + (32 - fontSize) / 2, (byte) 7, -1, null, null, -1);
                }
                break;

            case 28:
                switch (frameCount) {
                    case 1:
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        playMusic(11);
                        break;
                    default:
                        switch (pollKey()) {
                            case -6:
                            case 8:
                            case 53:
                                playMusic(2);
                                pushState((byte) 0);
                                return;
                            case 1:
                            case 2:
                            case 50:
                            case 52:
                            case 5:
                            case 6:
                            case 54:
                            case 56:
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                break;
                        }
                        break;
                }
                if (paint && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics, 2, null, null, -1);
                    drawCell(true, graphics, getText(2, screenState, 0, -1), (byte) 4, 1, 11, 0, -2, 352, 31, 0, 0, 0, (byte) -1, (byte) -1, null, null, -1);
                    short textBottom = wrapText(true, graphics, getText(2, screenState, 1, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte) 7)), 348, (byte) 7, (byte) 0, null, null, (byte) 1);
                    int rowY = 192;
                    if (192 < textBottom)
                        rowY = textBottom + fontSizeFor(normalizeFontSize((byte) 7));
                    // Shows text 2 + chapter, using chapter as it was left by state 27.
                    drawCell(true, graphics, getText(2, screenState, 2 + chapter, -1), (byte) 4, 0, 12, 3, -2, 254, 32, 0, rowY, 20, (byte) -1, (byte) -1, null, null, -1);
                }
                break;

            // Scene states 29 to 37 are run entirely by currentTest; they are the values produced
            // by levelStates % 9 + 29.
            case 29:
                currentTest.runScene(graphics);
                break;
            case 30:
                currentTest.runQuizScene(graphics);
                break;
            case 31:
                currentTest.runMatchScene(graphics);
                break;
            case 32:
                currentTest.runPickScene(graphics);
                break;
            case 33:
                currentTest.runSortScene(graphics);
                break;
            case 34:
                currentTest.runTrackScene(graphics);
                break;
            case 35:
                currentTest.runWordScene(graphics);
                break;
            case 36:
                currentTest.runSpellScene(graphics);
                break;
            case 37:
                currentTest.runTypeScene(graphics);
                break;
            default:
                break;
        }
        // The bottom bar is cleared whenever any overlay below will be drawn. Its height comes
        // from image 17, or image 19 while loading, falling back to fontHeight. It gets a white
        // fill with a red top line at 416 minus that height.
        if (needsBackgroundRedraw || busy || loading) {
            int barHeight;
            if (!loading) {
                barHeight = (images[17] != null) ? images[17].getHeight() : (int) fontHeight;
            } else {
                barHeight = (images[19] != null) ? images[19].getHeight() : (int) fontHeight;
            }
            int barTop = 416 - barHeight;
            graphics.setClip(offsetX, offsetY + barTop, 352, barHeight);
            graphics.setColor(16777215);
            graphics.fillRect(offsetX, offsetY + barTop, 352, barHeight);
            graphics.setColor(16711680);
            graphics.drawLine(offsetX, offsetY + barTop, offsetX + 352, offsetY + barTop);
        }
        // Each flag is cleared as its overlay is drawn. The bar fill comes first, so the overlays
        // end up on top.
        if (needsBackgroundRedraw) {
            needsBackgroundRedraw = false;
            drawTopPanel(graphics);
        }
        if (busy) {
            busy = false;
            drawButton(graphics);
        }
        if (needsListRedraw) {
            needsListRedraw = false;
            drawIcon(graphics);
        }
        if (loading) {
            loading = false;
            drawFooter(graphics);
        }
    }

    /**
     * Frees per-scene data and scene images 20 to 25 and 29 to 39, and resets scene flags. All of
     * this runs inside one try, so an exception skips the remaining steps; System.gc() after the
     * try still runs.
     */
    public static final void resetState() {
        try {
            // Both are reset to 100, not -1; state 26 sets penaltyIndex itself in frame 1.
            maxNameLength = 100;
            penaltyIndex = 100;
            if (cache != null)
                cache = null;
            currentWord = null;
            if (choices != null)
                choices = null;
            if (stringTable != null)
                stringTable = (String[][]) null;
            if (indexCache != null)
                indexCache = null;
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    // Each dispose has its own catch, so a failing element, including a null one,
                    // does not stop the others from being cleared.
                    try {
                        objects[i].dispose();
                        objects[i] = null;
                    } catch (Exception exception) {
                    }
                }
                objects = null;
            }
            fadeIn = true;
            fadeOut = true;
            pointA = null;
            pointB = null;
            dirtyFlag = true;
            score = 0;
            if (hints != null)
                hints = null;
            if (explanations != null)
                explanations = null;
            if (orderIndex != null)
                orderIndex = null;
            if (centerPoint != null)
                centerPoint = null;
            if (lastPos != null)
                lastPos = null;
            if (animOffsets != null)
                animOffsets = null;
            if (coordinates != null)
                coordinates = null;
            unloadImage(32);
            unloadImage(33);
            unloadImage(34);
            unloadImage(35);
            unloadImage(36);
            unloadImage(37);
            unloadImage(38);
            unloadImage(39);
            unloadImage(29);
            unloadImage(20);
            unloadImage(30);
            unloadImage(31);
            unloadImage(21);
            unloadImage(22);
            unloadImage(23);
            unloadImage(24);
            unloadImage(25);
            if (points != null) {
                for (int i = 0; i < points.length; i++) {
                    try {
                        points[i] = null;
                    } catch (Exception exception) {
                    }
                }
                points = null;
            }
            pendingState = -1;
        } catch (Exception exception) {
        }
        // Runs even when the body above threw.
        System.gc();
    }

    /**
     * Maps level to one of texts 14 to 18: first [0, firstBand), then bands of bandSize each. With
     * 30 and 20: 0–29 gives text 14, 30–49 text 15, 50–69 text 16, 70–89 text 17, and 90 and above
     * text 18. A negative level returns "".
     */
    static final String getRankTitle(int level, byte firstBand, byte bandSize) {
        if (level >= 0 && level < firstBand)
            return getText(1, 14, -1, -1);
        if (level >= firstBand && level < firstBand + bandSize)
            return getText(1, 15, -1, -1);
        // Band starts are held in bytes, so firstBand + 4 * bandSize must stay within 127; 30 + 80
        // = 110 does.
        byte thirdStart = (byte) (firstBand + bandSize);
        if (level >= thirdStart && level < thirdStart + bandSize)
            return getText(1, 16, -1, -1);
        byte fourthStart = (byte) (thirdStart + bandSize);
        if (level >= fourthStart && level < fourthStart + bandSize)
            return getText(1, 17, -1, -1);
        if (level >= (byte) (fourthStart + bandSize))
            return getText(1, 18, -1, -1);
        return "";
    }
}
