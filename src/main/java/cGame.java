/*
 * Runs the whole trainer on one full-screen canvas. When executed on a thread, run requests a
 * repaint about every 90 ms until screenState becomes -1, and each paint calls drawScreen to
 * advance the current screen by one frame. drawScreen raises frameCount and lets the active screen
 * do its setup on the first frames. After that the screen takes one key from the queue that
 * keyPressed fills, and it redraws when paint is set and needsRedraw was raised. pushState and
 * popState move between screens through a ten-entry history and reload that screen's labels from
 * tm.bin. Progress is kept in a record store as seven text records, images are decoded on demand
 * from packed resource files, and screens 29 to 37 hand each frame to cTest.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Canvas for every screen. As a Runnable it supplies the frame loop, and as a PlayerListener it
 * learns when the current tune stops, which lets playMusic start another.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {

    // ── Statics and fields ─────────────────────────────────────────────────
    static Englishtrainer        midlet;
    /**
     * The one canvas object, set by the constructor. loadMusic registers it as each new player's
     * listener, so it must be set before any music plays.
     */
    static cGame        instance;
    /**
     * -1 stops the run loop; the constructor sets 0.
     * -1 means no screen. previousScreens holds the previous screens, newest first.
     * -1 before any screen has been entered.
     */
    static byte         screenState    = -1;
    static byte eScreen = -1;

    /**
     * Screen history used by pushState and popState, with slot 0 being the screen to return to.
     * The constructor fills it with (byte)0xFF, which is -1, so previousScreens[0] == -1 on screen
     * 0 means the game has just started.
     */
    static byte[]  previousScreens;
    /**
     * Created once by the constructor and seeded from the hash of the current date. randomInt
     * fails with a NullPointerException if it is used before that.
     */
    static Random  random       = null;
/**
 * Shared handle for every load and save method. The loaders open it and close it around their
 * work; saveRecord opens it in step 0 and closes it in step 4, so no method may assume it stays
 * open between calls.
 */
static RecordStore  recordStore  = null;

    /**
     * Set on screen 0, where row 0 turns it on, and toggled on screens 1 and 8. While it is false,
     * playMusic returns without touching the player.
     */
    static boolean soundEnabled;
    /**
     * Code of the key most recently pressed, after mapping, or -10000 once keys are released or
     * cleared.
     */
    static int     lastKey;
    /**
     * First-in, first-out key buffer. keyPressed and hideNotify fill it, and pollKey drains one
     * key per screen frame.
     */
    static int[]   keyQueue;
    /**
     * Index of the newest entry in keyQueue. -1 means the buffer is empty and 3 means it is full.
     */
    static int     newestKeyIndex;

    /**
     * 49 slots indexed by resource id and filled lazily from im.bin. A null slot means not loaded;
     * drawSprite then draws nothing or, for a few ids, a plain fallback shape. Slot 21 is shared
     * by every picture from imd.bin.
     */
    static Image[] images;
    /**
     * Alternates between 0 and 1 on every pass of the run loop.
     */
    static byte    frameToggle = 0;
    /**
     * While true, the run loop requests repaints, and the same flag is passed to drawScreen as its
     * paint argument.
     */
    static boolean paintFlag  = true;

    /**
     * The one MIDI player. It is replaced whenever a different program is played, and stopMusic
     * sets it to null.
     */
    static Player player;
    /**
     * Program number loaded into player, or -1 after stopMusic. playMusic compares it to decide
     * between reusing the player and loading a new one.
     */
    static byte   currentMusic = -1;
    /**
     * Raised by a screen when its content changed. The screen's draw block runs only when this
     * flag and paint are both true, and the block clears it.
     */
    static boolean needsRedraw          = true;
    /**
     * When raised, the end of drawScreen repaints the bottom bar and the image-17 panel, then
     * clears the flag.
     */
    static boolean needsBackgroundRedraw = false;
    /**
     * When raised, the end of drawScreen repaints the bottom bar and the image-18 sprite at the
     * bottom right, then clears the flag.
     */
    static boolean busy                 = false;
    /**
     * Raised by the in-game menu when play resumes. The end of drawScreen then sizes the bottom
     * bar by image 19, draws the image-19 footer and clears the flag.
     */
    static boolean loading              = false;
    /**
     * When raised, the end of drawScreen draws the image-43 sprite at the bottom right and clears
     * the flag; the name-entry screen raises it on every letter change.
     */
    static boolean needsListRedraw      = false;

    /**
     * Frames since the current screen was entered. pushState and popState set it to 0 and
     * drawScreen increments it before dispatching, so a screen's first frame sees 1. It stops at
     * 10, so frame-numbered setup cases run once each and later frames fall to the default branch.
     */
    static byte frameCount   = 0;
    /**
     * On the category menu this is the focused group (0..2). On the player menu it is the focused
     * entry, where the row equal to entryCount is the "add" row.
     * Selected menu row. In state 22 it is the first visible column; in state 24 it is the chart
     * number, 0 to 4.
     */
    static byte cursorRow    = 0;
    /**
     * -2 means the list itself has focus. 0 and up is an option under the focused row. -3, -4 and
     * -5 mark player-menu operations that the frame 2 setup branch acts on.
     * First visible entry in state 22. After name entry it holds -4 or -6 as a result marker.
     */
    static byte cursorCol    = 0;

    /**
     * Canvas size, -1 until initScreenSize runs and at least 352 by 416 afterwards.
     */
    static short screenWidth  = -1;
    static short screenHeight = -1;
    /**
     * Left and top offsets that center the fixed 352 by 416 layout on a larger canvas. Every
     * drawing routine adds them to layout coordinates.
     */
    static short offsetX;
    static short offsetY;
    /**
     * Length in milliseconds of the previous run-loop pass, sleep included. The name-entry screen
     * adds it up to time multi-tap input.
     */
    static short frameTime;
    /**
     * Time accumulated since the last letter key on the name-entry screen. pushState and popState
     * reset it.
     */
    static short sinceLastDigit;

    /**
     * Number of text blocks in tm.bin, read from the file's first four bytes by loadResourceTable.
     */
    static short resourceCount;
    /**
     * Absolute byte position of each block in tm.bin. Block i ends at resourceOffsets[i + 1], so
     * readResourceString needs idx + 1 to be a valid index as well.
     */
    static short[] resourceOffsets;
    /**
     * The current screen's texts, split on '#' from that screen's tm.bin block. pushState and
     * popState reload it, and getText reads it for language index 2.
     */
    static String[] labels;

    /**
     * System font used for the -1 text size, created lazily by the measuring and drawing methods.
     */
    static Font font;
    /**
     * Line height of font, -1 until the font is first measured. It also serves as a table row
     * height and as a fallback bar height.
     */
    static byte fontHeight = -1;

    /**
     * Mode picked on screen 9. Mode 1 leads through screen 10 and the player menu, and mode 2
     * through the category menu on screen 12. It is -1 when none is picked, as screens 0, 1 and 9
     * set it. saveRecord writes nothing in mode 2.
     */
    static byte   chosenMode    = -1;
    /**
     * Selection shared by several screens. It holds a scene state 29 to 37 before a scene is
     * pushed, a group or category index for the ranking on screen 22, or -1 for the overall
     * ranking.
     */
    static byte   pendingCommand = -1;
    /**
     * Index into players of the slot being chosen or shown. It is -1 until screen 10 or 18
     * prepares players.
     */
    static byte   currentPlayer = -1;
    /**
     * Player index chosen for each slot. A length above 1 means two players are picked, one at a
     * time, with currentPlayer as the slot being filled.
     * Indices of the one or two players taking part; -1 until one is chosen. Its length decides
     * single or two-entry results in state 27.
     */
    static byte[] players;

    /**
     * Number of stored players, 0 to 4. Screen 26 refuses a new name once four exist.
     */
    static byte entryCount = 0;
    /**
     * Nine per-category values, loaded from record 1 and written back by saveRecord.
     * isLevelUnlocked and the category menu read them, and a value of 0 marks a locked category.
     */
    static byte[] bestRanks;
    /**
     * Player names in four slots, of which the first entryCount are in use.
     */
    static String[] names;
    /**
     * Per player, the index of the latest round. attempts + 1 is the number of rounds with data,
     * capped at 9.
     */
    static short[] attempts;
    static byte[] levelStates;
    /**
     * Per player, a System.currentTimeMillis timestamp, or -1 when never set. saveRecord step 3
     * stamps entries that still hold -1.
     */
    static long[] lastPlayed;
    static byte[] flags;
    /**
     * Per player, the saved position chapter * 9 + scene, where 0 means start from the beginning.
     * Screens 13 and 14 split it into chapter (value / 9) and scene state (value % 9 + 29).
     */
    static byte[] results;
    /**
     * Per-player flag set by startRound. It is not part of any saved record.
     */
    static boolean[] learned;
    /**
     * Per player, per round 0 to 8 and per category 0 to 8, a total. It is null until loadProgress
     * allocates it, and releaseImages and the closing ranking screen set it back to null.
     * saveRecord writes nothing while it is null.
     */
    static short[][][] answerCounts;

    /**
     * Chapter 0 to 2. It offsets picture ids in loadPicture and enters the saved position as
     * chapter * 9.
     */
    static byte chapter  = 0;
    /**
     * Scene runner that screens 29 to 37 delegate to. Screen 0 creates a new one each time it
     * passes frame 7.
     */
    static cTest currentTest = null;
    /**
     * On screen 7, true while the dialog text is shown instead of the address lines and while keys
     * are not read.
     */
    static boolean linkOpened;
    /**
     * Text color override. -1 draws white, with a black outline when Define.outlineText is set,
     * and any other value is used directly as the color. Screens set it to 0 around a call and
     * then back to -1.
     */
    static int fontMode  = -1;
    /**
     * When false, drawTextScaled and wrapText turn bitmap sizes 4 to 7 into -1, the system font.
     */
    static boolean hintShown  = false;
    /**
     * Number of images in im.bin, from its header.
     */
    static byte imageCount;
    /**
     * End offset of each image's bytes in im.bin, counted from the end of the header.
     */
    static int[] imageEnds;
    static byte difficulty;
    /**
     * End offsets of the pictures in imd.bin, counted from the end of its header. loadPictureIndex
     * sets them and resetState drops them.
     */
    static int[] pictureEnds;
    /**
     * Number of pictures in imd.bin.
     */
    static byte  pictureCount;
    /**
     * Set once the digit sequence on screen 6 is entered. From then on that screen pages through
     * its texts instead of showing image 41.
     */
    static boolean cheatUnlocked = false;
    /**
     * Digit keys entered so far toward the screen-6 sequence. It is null when no sequence is in
     * progress.
     */
    static Vector codeBuffer = null;

    /**
     * Layout position of the image-19 footer, computed from the image height on first use. -1
     * means not yet computed.
     */
    static short barY         = -1;
    static short barX         = -1;
    /**
     * Layout y (hoverItem) and x (panelX) of the image-17 panel, computed on first draw from the
     * image height.
     */
    static short hoverItem    = -1;
    static short panelX       = -1;
    /**
     * Layout position of the image-18 sprite, pinned to the bottom-right corner on first draw.
     */
    static short buttonY      = -1;
    static short buttonX      = -1;
    /**
     * Layout y (answerIndex) and x (hintIndex) of the image-43 sprite, pinned to the bottom-right
     * corner on first draw.
     */
    static short answerIndex  = -1;
    static short hintIndex    = -1;
    /**
     * 1 while a tune started by playMusic is active, and 0 once playerUpdate sees it stop or end.
     * Programs other than 2 start only while it is 0.
     */
    static byte counter       = 0;

    /**
     * Current filled width of the progress bar in pixels. It grows by barStep on every
     * drawProgressBar call.
     */
    static short barProgress = 0;
    /**
     * Pixels added per drawProgressBar call. It is -1 until the first call after resetTurn
     * computes it.
     */
    static short barStep     = -1;
    /**
     * Inner bar width, 332 once set and -1 after resetTurn.
     */
    static short barWidth    = -1;
    /**
     * Rows built by buildRanking for screen 22. Each row is a Vector of five Integer values.
     */
    static Vector ranking = null;
    /**
     * Scene phase, reset on screen 1 and when screen 0 is re-entered. In states 30 and 37, phase 5
     * makes mapGameAction drop direction and fire keys.
     */
    static short phase      = 0;
    /**
     * Set to -1 by resetState and when screen 0 is re-entered.
     */
    static short lastScene = -1;
    static short sceneStep  = 0;
    static short questionIndex = -1;
    /**
     * In state 26: the pending letter's char code, -1 when none is pending, or -2 for the
     * full-list message. In the games: the chosen item or option.
     */
    static short selection = -1;
    static short[] questionResults;
    static String currentWord;
    static String[] choices;
    static String[][] stringTable;
    static short[] entryEnds;
    static byte indexCount;
    /**
     * Scene objects. resetState disposes each one before dropping the array.
     */
    static cObject[] objects;

    static short scrollPos = 0;
    static boolean redrawPlay = true;
    static boolean redrawQuestion = true;
    static Point2D playArea = null;
    static Point2D questionArea = null;
    static boolean redrawHud = true;
    static short   swipeDistance = 0;
    /**
     * Set to -10000 when a name-entry letter is committed. The in-game menu reads it to set
     * lastTimerDraw on resume.
     */
    static int     timeLeft = 0;
    static int     lastTimerDraw;
    static short   elapsed;
    static short   bannerY;
    static byte    infoTab;
    static short   animTicks;
    /**
     * Shared scratch value. It holds the index of the player to delete on the player menu and the
     * round total on the results screen, and resetState sets it to 0.
     */
    static int     score       = 0;
    static String[] hints;
    static String[] explanations;
    static short[] questionIds;

    static Point2D cursorPos;
    static Point2D cursorOffset;
    static Point2D[] points;
    static short pageNo;
    static short[] options;

    // ── Constructor  ──────────────────────────────────────
    public cGame(Englishtrainer midlet) {
        // Any exception during setup is swallowed, leaving the statics as far as they got.
        try {
            // Seeded from the hash of the current date, so each start gives a different sequence.
            random = new Random(Calendar.getInstance().getTime().hashCode());
            cGame.midlet = midlet;
            // 0 keeps the run loop going and makes the first drawScreen calls run the loading
            // screen.
            screenState = 0;

            // Ten slots, matching the indexes that pushState and popState shift through.
            previousScreens = new byte[10];

            for (int idx = 0; idx < 10; idx++) {
                // (byte)0xFF is -1, the no-screen marker that screen 0 tests to detect a first
                // start.
                previousScreens[idx] = (byte)0xFF;
            }

            instance = this;
        } catch (Exception ex) {
        }
    }


    // ── Initialisation ────────────────────────────────────────────
final void initScreenSize() {
                // Only the first call does any work. Afterwards the size stays fixed even if the
                // canvas changes.
                if (screenWidth == -1 && screenHeight == -1) {
            // Holds up to four queued keys; newestKeyIndex is the index of the newest one, and -1
            // means empty.
            keyQueue = new int[4];
            newestKeyIndex = -1;

            screenWidth  = (short) getWidth();
            screenHeight = (short) getHeight();

            // A canvas smaller than the layout in either direction is treated as exactly 352 by
            // 416, so both offsets below become 0.
            if (screenWidth < 352 || screenHeight < 416) {
                screenWidth  = 352;
                screenHeight = 416;
            }

            // Centers the layout. A 480 by 640 canvas gives offsetX (480 - 352) / 2 = 64 and
            // offsetY (640 - 416) / 2 = 112.
            offsetX = (short)((screenWidth  - 352) / 2);
            offsetY = (short)((screenHeight - 416) / 2);

            if (offsetX < 0) {
                offsetX = 0;
            }

            if (offsetY < 0) {
                offsetY = 0;
            }
        }
    }

    // ── Game loop  ──────────────────────────────────────────────
public final void run() {
                // The layout size and the key buffer must exist before the first frame draws.
                initScreenSize();

        // Ends when a screen sets screenState to -1, as screens 3 and 7 do through
        // pushState((byte) -1); destroyApp(false) then follows.
        while (screenState != -1) {
            long startMs;
            long endMs;
            long elapsed;
            startMs = System.currentTimeMillis();

                        // repaint only requests a paint. The paint call runs drawScreen, which
                        // both advances and draws the current screen.
                        if (paintFlag) {
                repaint();
            }

            frameToggle++;

            if (frameToggle > 1) {
                frameToggle = 0;
            }

            endMs   = System.currentTimeMillis();
            elapsed = endMs - startMs;

            // Pads each pass to 90 ms. 30 ms of work sleeps 60 ms, while work of 90 ms or more
            // sleeps 0.
            if (elapsed < 90L) {
                elapsed = 90L - elapsed;
            } else {
                elapsed = 0L;
            }

            try {
                Thread.sleep(elapsed);
            } catch (Exception ex) {
            }

            // Sleep plus work, so a short pass gives 90 (60 + 30) and a slow one its actual work
            // time, truncated to a short.
            frameTime = (short)(elapsed + endMs - startMs);
        }

        try {
            // Runs once the loop has stopped; failures are ignored.
            midlet.destroyApp(false);
        } catch (Exception ex2) {
        }
    }

    // ── Random numbers   ──────────────────────────────
static final int randomInt(int range) {
        // Shifting left and then unsigned right clears the sign bit, so the result is never
        // negative, e.g. -5 becomes 2147483643. range must be above 0, or the % throws.
        return ((random.nextInt() << 1) >>> 1) % range;
    }

    // ── Saved progress   ────────────────────────────
static final void loadProgress() {
        // Failures anywhere in loading are swallowed, and closeRecordStore still runs at the end.
        try {
            openRecordStore();
            int idx = 0;

                        // Each array is allocated only while it is null, so values already in
                        // memory survive unless loadRecords replaces them.
                        if (bestRanks == null) {
                bestRanks = new byte[9];

                for (idx = 0; idx < 9; idx++) {
                    bestRanks[idx] = 0;
                }
            }

                        if (names == null) {
                names = new String[4];
            }

            // -1 means no round played; startRound raises it to 0 on the first round.
            if (attempts == null) {
                attempts = new short[4];
                for (idx = 0; idx < 4; idx++) {
                    attempts[idx] = -1;
                }
            }

            if (lastPlayed == null) {
                lastPlayed = new long[4];
                for (idx = 0; idx < 4; idx++) {
                    lastPlayed[idx] = -1L;
                }
            }

            if (results == null) {
                results = new byte[4];
                for (idx = 0; idx < 4; idx++) {
                    results[idx] = 0;
                }
            }

            if (learned == null) {
                learned = new boolean[4];
                for (idx = 0; idx < 4; idx++) {
                    learned[idx] = false;
                }
            }

            if (answerCounts == null) {
                // Four players by nine rounds by nine categories, all zero until loadRecords fills
                // them.
                answerCounts = new short[4][9][9];
            }

            try {
                // On a first run the records do not exist yet, getRecord throws, and the defaults
                // above stay in place.
                loadRecords();
            } catch (Exception ex) {
            }
        } catch (Exception ex2) {
        }

        closeRecordStore();
    }

    /**
     * Reads only record 1 (bestRanks) and record 2 (entryCount).
     */
    static final void loadScores() {
        int idx;
        int len;
        // Every record must fit into 10000 bytes, or getRecord throws and the rest of the method
        // is skipped.
        byte[] record = new byte[10000];

        try {
            openRecordStore();

                        // Only bestRanks is allocated here; the other arrays are left as they are.
                        if (bestRanks == null) {
                bestRanks = new byte[9];
                for (idx = 0; idx < 9; idx++) {
                    bestRanks[idx] = 0;
                }
            }

            // Record 1 holds nine values as text, each followed by ';'.
            len = recordStore.getRecord(1, record, 0);
            String data = new String(record, 0, len);

            try {
                idx = 0;
                // Each pass cuts the text before the first ';' and parses it, so "3;0;5;" yields
                // 3, 0 and 5 and then stops at the empty rest. A tail without ';' makes substring
                // throw, and the catch ends the loop.
                while (!data.equals("")) {
                    String tok = data.substring(0, data.indexOf(";"));
                    int colPos = data.indexOf(";");
                    len = data.length();
                    String rest = data.substring(colPos + 1, len);
                    int val = Integer.parseInt(tok);
                    bestRanks[idx] = (byte) val;
                    data = rest;
                    idx++;
                }
            } catch (Exception ex) {
            }

            // Record 2 is entryCount written as plain decimal text.
            len = recordStore.getRecord(2, record, 0);
            entryCount = (byte) Integer.parseInt(new String(record, 0, len));

        } catch (Exception ex2) {
        }

        closeRecordStore();
    }

    // ── Record store  ─────────────────────────────
static final void openRecordStore() throws Exception {
                        // The second argument creates the store when it does not exist. Errors are
                        // swallowed, so callers see a failure only when they use recordStore.
                        try {
            recordStore = RecordStore.openRecordStore("EnglishtrainerXXL", true);
        } catch (Exception ex) {
        }
    }

    /**
     * Errors, including recordStore being null, are swallowed.
     */
    static final void closeRecordStore() {
                        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    static final void deleteRecordStore() throws Exception {
                        try {
            // listRecordStores returns null when the suite has no store at all. Any failure while
            // deleting is swallowed.
            if (RecordStore.listRecordStores() != null) {
                RecordStore.deleteRecordStore("EnglishtrainerXXL");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * recordType 0 recreates the store, 1 to 3 append records and 4 closes the store. They must
     * run in order 0 to 4, because record IDs follow the addRecord order: 1 bestRanks,
     * 2 entryCount, 3 names, 4 results, 5 attempts, 6 lastPlayed, 7 answerCounts.
     */
    static final void saveRecord(int recordType, int idx, int val) throws Exception {
        // In mode 2 every step, the close included, does nothing.
        if (chosenMode == 2) {
            return;
        }

        // Nothing is written while answerCounts is null, because record 7 is built from it; the
        // other arrays must be loaded as well.
        if (answerCounts != null) {
            switch (recordType) {
                // Deleting and recreating the store starts record IDs over, so the next addRecord
                // gets ID 1.
                case 0:
                    deleteRecordStore();
                    openRecordStore();
                    break;

                case 1:
                    String str1 = "";
                    int i;

                    // Writes all nine bestRanks values, such as "0;12;0;...;".
                    for (i = 0; i < 9; i++) {
                        str1 = str1 + bestRanks[i] + ";";
                    }

                    byte[] bytes1 = str1.getBytes();
                    recordStore.addRecord(bytes1, 0, bytes1.length);
                    break;

                // Records 2, 3 and 4 are added here in that order: the count, the names and the
                // results.
                case 2:
                    String str2 = "" + entryCount;
                    byte[] bytes2 = str2.getBytes();
                    recordStore.addRecord(bytes2, 0, bytes2.length);

                    // Only the first entryCount names are saved, each followed by ';'.
                    String str3 = "";
                    for (i = 0; i < entryCount; i++) {
                        str3 = str3 + names[i] + ";";
                    }

                    byte[] bytes3 = str3.getBytes();
                    recordStore.addRecord(bytes3, 0, bytes3.length);

                    // With a player index and a non-negative val, the player's position moves to
                    // the scene after pendingCommand. Chapter 1 and pendingCommand 31 give 9 + 2 +
                    // 1 = 12, which screen 13 later reads as chapter 1, state 32.
                    if (idx != -1 && val >= 0) {
                        results[idx] = (byte)(chapter * 9
                            + (pendingCommand - 29) + 1);

                        // Finishing the last scene (pendingCommand 37) stores 0, so the next start
                        // begins anew. With two players this applies only once currentPlayer is
                        // past the first slot.
                        if (players.length == 1) {
                            if (pendingCommand + 1 > 37) {
                                results[idx] = 0;
                            }
                        } else if (currentPlayer + 1 > 1) {
                            if (pendingCommand + 1 > 37) {
                                results[idx] = 0;
                            }
                        }
                    }

                    String str4 = "";
                    for (i = 0; i < entryCount; i++) {
                        str4 = str4 + results[i] + ";";
                    }

                    byte[] bytes4 = str4.getBytes();
                    recordStore.addRecord(bytes4, 0, bytes4.length);
                    break;

                case 3:
                    // Row of answerCounts that val goes into: the player's latest round. -1 is
                    // treated as 0 and anything from 9 up is clamped to 8, matching the shift in
                    // startRound.
                    short row = -1;

                    if (idx != -1) {
                        row = attempts[idx];

                        if (row == -1) {
                            row = 0;
                        }

                        if (row >= 9) {
                            row = 8;
                        }
                    }

                    // Record 5 holds attempts for each stored player.
                    String str5 = "";
                    for (i = 0; i < entryCount; i++) {
                        str5 = str5 + attempts[i] + ";";
                    }

                    byte[] bytes5 = str5.getBytes();
                    recordStore.addRecord(bytes5, 0, bytes5.length);

                    // Stamps a time only for a player that has none yet, so the first stamp is
                    // kept.
                    if (idx != -1) {
                        if (lastPlayed[idx] == -1L) {
                            lastPlayed[idx] = System.currentTimeMillis();
                        }
                    }

                    String str6 = "";
                    for (i = 0; i < entryCount; i++) {
                        str6 = str6 + lastPlayed[i] + ";";
                    }

                    byte[] bytes6 = str6.getBytes();
                    recordStore.addRecord(bytes6, 0, bytes6.length);

                    // Adds val to category pendingCommand - 29 in the chosen row, so
                    // pendingCommand must hold 29 to 37 here.
                    if (val >= 0) {
                        if (row != -1 && idx != -1) {
                            answerCounts[idx][row][pendingCommand - 29] += val;
                        }
                    }

                    // Record 7 holds, for each player, nine rows of nine values. Each value is
                    // followed by ';', each row is closed by ':' and each player by '-'. One
                    // player with all zeros gives nine copies of "0;0;0;0;0;0;0;0;0;:" and then
                    // "-".
                    String str7 = "";
                    for (i = 0; i < entryCount; i++) {
                        for (int j = 0; j < 9; j++) {
                            for (int k = 0; k < 9; k++) {
                                str7 = str7 + answerCounts[i][j][k] + ";";
                            }
                            str7 = str7 + ":";
                        }
                        str7 = str7 + "-";
                    }

                    byte[] bytes7 = str7.getBytes();
                    recordStore.addRecord(bytes7, 0, bytes7.length);
                    break;

                // The close is needed here because every earlier step leaves the store open for
                // the next one.
                case 4:
                    closeRecordStore();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Same effect as startRound.
     */
    static final void recordCorrect(byte idx) {
        startRound(idx);
    }

    /**
     * Starts a new course round for the player: marks the entry as learned, counts one more
     * attempt, stamps the time and rewrites the whole store.
     */
    static final void startRound(byte idx) {
        learned[idx] = true;
        // attempts starts at -1, so a player's first round becomes round 0.
        attempts[idx]++;
        lastPlayed[idx] = System.currentTimeMillis();

        // From the ninth round on the history is full. Rows shift up by one, dropping row 0 and
        // clearing row 8, so the rows hold the latest nine rounds with the newest in row 8.
        // saveRecord clamps its row to 8 for the same reason.
        int maxLevel = 9;
        if (attempts[idx] >= maxLevel) {
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    int nextLvl = i + 1;
                    if (nextLvl < 9) {
                        answerCounts[idx][i][j] = answerCounts[idx][nextLvl][j];
                    } else {
                        answerCounts[idx][i][j] = 0;
                    }
                }
            }
        }

        try {
            // idx -1 rewrites every record without changing a result, a time or a count.
            saveRecord(0, -1, -1);
            saveRecord(1, -1, -1);
            saveRecord(2, -1, -1);
            saveRecord(3, -1, -1);
            saveRecord(4, -1, -1);
        } catch (Exception ex) {
            // A failed step skips step 4, so the store is closed here.
            closeRecordStore();
        }
    }

    /**
     * Parses records 1 to 7 in the order saveRecord wrote them. A parse error stops only the list
     * it occurs in, but a missing record makes getRecord throw out of the method and leaves the
     * later arrays unchanged. The arrays must already be allocated, as loadProgress does.
     */
    static final void loadRecords() throws Exception {
        // Same 10000-byte limit per record as loadScores.
        byte[] record = new byte[10000];
        int len;

        len = recordStore.getRecord(1, record, 0);
        String data = new String(record, 0, len);

        try {
            int i = 0;
            while (!data.equals("")) {
                String sub = data.substring(0, data.indexOf(";"));
                int semicPos = data.indexOf(";");

                data = data.substring(semicPos + 1, data.length());

                int val = Integer.parseInt(sub);
                bestRanks[i] = (byte)val;
                i++;
            }
        } catch (Exception ex) {
        }

        len = recordStore.getRecord(2, record, 0);
        entryCount = (byte) Integer.parseInt(new String(record, 0, len));

        // Record 3: each name is the text up to the next ';'.
        len = recordStore.getRecord(3, record, 0);
        String nameStr = new String(record, 0, len);

        try {
            int i = 0;
            while (!nameStr.equals("")) {
                String sub = new String(nameStr.substring(0, nameStr.indexOf(";")));
                names[i] = sub;

                int semicPos = nameStr.indexOf(";");

                nameStr = nameStr.substring(semicPos + 1, nameStr.length());
                i++;
            }
        } catch (Exception ex1) {
        }

        // Record 4 holds one results value per player.
        len = recordStore.getRecord(4, record, 0);
        String resultStr = new String(record, 0, len);

        try {
            int i = 0;
            while (!resultStr.equals("")) {
                String sub = resultStr.substring(0, resultStr.indexOf(";"));
                int semicPos = resultStr.indexOf(";");

                resultStr = resultStr.substring(semicPos + 1, resultStr.length());

                int val = Integer.parseInt(sub);
                results[i] = (byte)val;
                i++;
            }
        } catch (Exception ex2) {
        }

        // Record 5 holds attempts per player, -1 for players who never played.
        len = recordStore.getRecord(5, record, 0);
        String attemptStr = new String(record, 0, len);

        try {
            int i = 0;
            while (!attemptStr.equals("")) {
                String sub = attemptStr.substring(0, attemptStr.indexOf(";"));
                int semicPos = attemptStr.indexOf(";");

                attemptStr = attemptStr.substring(semicPos + 1, attemptStr.length());

                int val = Integer.parseInt(sub);
                attempts[i] = (short)val;
                i++;
            }
        } catch (Exception ex3) {
        }

        len = recordStore.getRecord(6, record, 0);
        String lastPlayedStr = new String(record, 0, len);

        try {
            int i = 0;
            while (!lastPlayedStr.equals("")) {
                String sub = lastPlayedStr.substring(0, lastPlayedStr.indexOf(";"));
                int semicPos = lastPlayedStr.indexOf(";");

                lastPlayedStr = lastPlayedStr.substring(semicPos + 1, lastPlayedStr.length());

                // Timestamps need Long.parseLong because they exceed the int range.
                long val = Long.parseLong(sub);
                lastPlayed[i] = val;
                i++;
            }
        } catch (Exception ex4) {
        }

        // Record 7 is only read into an allocated answerCounts.
        if (answerCounts != null) {
            len = recordStore.getRecord(7, record, 0);
            String answerCountStr = new String(record, 0, len);

            try {
                int i = 0;
                // Three nested loops undo the record-7 format. '-' ends a player (index i), ':'
                // ends a round row (j) and ';' ends one value (k).
                while (!answerCountStr.equals("")) {
                    int j = 0;

                    String entryText = answerCountStr.substring(0, answerCountStr.indexOf("-"));

                    while (!entryText.equals("")) {
                        int k = 0;

                        String rowText = entryText.substring(0, entryText.indexOf(":"));

                        while (!rowText.equals("")) {
                            String numStr = rowText.substring(0, rowText.indexOf(";"));

                            int semicPos = rowText.indexOf(";");
                            rowText = rowText.substring(semicPos + 1, rowText.length());

                            int val = Integer.parseInt(numStr);
                            answerCounts[i][j][k] = (short)val;

                            k++;
                        }

                        int colonPos = entryText.indexOf(":");
                        entryText = entryText.substring(colonPos + 1, entryText.length());

                        j++;
                    }

                    int dashPos = answerCountStr.indexOf("-");
                    answerCountStr = answerCountStr.substring(dashPos + 1, answerCountStr.length());

                    i++;
                }
            } catch (Exception ex5) {
            }
        }
    }

    // Returns the first queued key, or -10000 when the queue is empty.
public static final int pollKey() {
        int result;

        // A negative newestKeyIndex means nothing is queued.
        if (newestKeyIndex < 0) {
            return -10000;
        }

        // Takes slot 0 and moves the later keys up one slot.
        result = keyQueue[0];
        // After the shift slot 3 still holds an old copy, but newestKeyIndex no longer reaches it.
        System.arraycopy(keyQueue, 1, keyQueue, 0, 3);

        newestKeyIndex--;
        return result;
    }

    /**
     * Empties the buffer and forgets the held key. pushState calls it so that no key carries over
     * into a new screen.
     */
    public static final void clearKeys() {
        int idx;

        for (idx = 0; idx < 4; idx++) {
            keyQueue[idx] = -10000;
        }

        lastKey = -10000;
        newestKeyIndex = -1;
    }

    // ── Key mapping   ──────────────────────
    // Maps a game action to the matching numeric key code ('2', '4', '6', '8', '5').
public static final int mapGameAction(int gameAction) {
        int alternativeCode;

        // Direction and fire actions become the KEY_NUM codes the screens test, so keypad and
        // arrow keys act alike. Any other action yields -10000.
        switch (gameAction) {
            case UP:
                alternativeCode = KEY_NUM2;

                // Phase 5 of states 30 and 37 ignores these keys.
                if (screenState == 30 || screenState == 37) {
                    if (phase == 5) {
                        return -10000;
                    }
                }

                // On the name-entry screen number keys type letters, so arrow and fire actions
                // must not imitate them.
                if (screenState == 26) {
                    alternativeCode = -10000;
                }
                return alternativeCode;

            case LEFT:
                alternativeCode = KEY_NUM4;

                if (screenState == 30 || screenState == 37) {
                    if (phase == 5) {
                        return -10000;
                    }
                }

                if (screenState == 26) {
                    alternativeCode = -10000;
                }
                return alternativeCode;

            case RIGHT:
                alternativeCode = KEY_NUM6;

                if (screenState == 30 || screenState == 37) {
                    if (phase == 5) {
                        return -10000;
                    }
                }

                if (screenState == 26) {
                    alternativeCode = -10000;
                }
                return alternativeCode;

            case DOWN:
                alternativeCode = KEY_NUM8;

                if (screenState == 30 || screenState == 37) {
                    if (phase == 5) {
                        return -10000;
                    }
                }

                if (screenState == 26) {
                    alternativeCode = -10000;
                }
                return alternativeCode;

            case FIRE:
                alternativeCode = KEY_NUM5;

                if (screenState == 30 || screenState == 37) {
                    if (phase == 5) {
                        return -10000;
                    }
                }

                if (screenState == 26) {
                    alternativeCode = -10000;
                }
                return alternativeCode;

            default:
                return -10000;
        }
    }

    // ── Event handler   ──────────────────────────
    public final void keyPressed(int keyCode) {
        // Errors, such as getGameAction rejecting a code, are swallowed and drop that key.
        try {
            int key = keyCode;

            // -8 and codes from KEY_POUND up, which include the digit keys 48 to 57, are queued
            // unchanged. Everything else is translated.
            if (key != -8 && key < KEY_POUND) {
                switch (key) {
                    // -7 and -6 are the two soft keys the screens test directly: -7 backs out and
                    // -6 confirms.
                    case -7:
                    case -6:
                        break;

                    case 22:
                    case -22:
                        // getGameAction returns 0 for a key with no game action, and such a 22 or
                        // -22 is treated as the -7 soft key.
                        if (getGameAction(key) == 0) {
                            key = -7;
                        } else {
                            key = mapGameAction(getGameAction(key));
                        }
                        break;

                    // Likewise, 21 or -21 without a game action becomes the -6 soft key.
                    case 21:
                    case -21:
                        if (getGameAction(key) == 0) {
                            key = -6;
                        } else {
                            key = mapGameAction(getGameAction(key));
                        }
                        break;

                    // -4 reporting FIRE is queued as -7, and -1 reporting FIRE (below) as -6.
                    case -4:
                        if (getGameAction(key) == FIRE) {
                            key = -7;
                        } else {
                            key = mapGameAction(getGameAction(key));
                        }
                        break;

                    case -1:
                        if (getGameAction(key) == FIRE) {
                            key = -6;
                        } else {
                            key = mapGameAction(getGameAction(key));
                        }
                        break;

                    // Any other key goes through mapGameAction and gives a KEY_NUM code or -10000.
                    default:
                        key = mapGameAction(getGameAction(key));
                        break;
                }
            }

            // -10000 is still queued; the screens' switches have no case for it.
            lastKey = key;

            // A full buffer drops the new key and keeps the older ones.
            if (newestKeyIndex < 3) {
                newestKeyIndex++;
                keyQueue[newestKeyIndex] = key;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Only lastKey is cleared; queued presses stay for pollKey.
     */
    public final void keyReleased(int keyCode) {
        lastKey = -10000;
    }

    // ── Resource table and texts    ───────────────────────────
    static final void loadResourceTable() throws Exception {

        InputStream is;
        String resName;
        int i;
        int offset;

        // getResourceAsStream on a String's class with an absolute path reads from the
        // application's own resources.
        resName = "/res/tm.bin";
        is = resName.getClass().getResourceAsStream(resName);

        // The header is a big-endian count followed by that many big-endian offsets.
        i = readInt(is);
        resourceCount = (short)i;

        resourceOffsets = new short[resourceCount];

        for (i = 0; i < resourceCount; i++) {
            int readValue = readInt(is);

            // Stored offsets are relative to the end of the header (4 + count * 4 bytes), so that
            // size is added: with 40 blocks an offset of 0 becomes 164. The sum must stay below
            // 32768 to fit a short.
            offset = resourceCount * 4;
            offset += 4;
            readValue += offset;

            resourceOffsets[i] = (short)readValue;
        }

        is.close();
    }

    /**
     * Returns block idx of tm.bin as UTF-8 text, by skipping to its start and reading up to the
     * next block's start. loadResourceTable must have run first.
     */
    static final String readResourceString(int idx) throws Exception {

        DataInputStream is;
        int blockSize;
        byte[] buffer;
        String resName;

        resName = "/res/tm.bin";
        is = new DataInputStream(resName.getClass().getResourceAsStream(resName));

        is.skipBytes(resourceOffsets[idx]);

        // Block length: offsets 164 and 230 give 66 bytes.
        blockSize = resourceOffsets[idx + 1] - resourceOffsets[idx];
        buffer = new byte[blockSize];

        is.readFully(buffer);
        is.close();

        return new String(buffer, "UTF-8");
    }

    /**
     * Splits on '#' into labels, so "Play#Help#" gives two labels. Text after the last '#' is
     * dropped, because indexOf returns -1 and substring throws.
     */
    static final void splitLabels(String source) {

        String sepStr;
        int sepLen;
        int vecSize;

        sepStr = "#";
        sepLen = sepStr.length();

        Vector vec = new Vector();

        try {
            while (!source.equals("")) {
                int posSep = source.indexOf(sepStr);
                vec.addElement(new String(source.substring(0, posSep)));

                int restPos = source.indexOf(sepStr) + sepLen;
                source = source.substring(restPos, source.length());
            }
        } catch (Exception ex) {
        }

        try {
            // The old labels are released before the new array is built.
            labels = null;
            System.gc();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

        vecSize = vec.size();
        // With no '#' at all labels stays null, and getText then returns an empty string for
        // language index 2.
        if (vecSize > 0) {
            labels = new String[vecSize];

            for (int i = 0; i < vecSize; i++) {
                labels[i] = new String((String)vec.elementAt(i));
            }
        }
    }

    /**
     * Language index 0 or 1 decodes entry resIdx of the Texts tables. Index 2 returns
     * labels[localIdx] and ignores resIdx, so the screen number that callers pass there does not
     * pick the text. Any failure, such as an index past the end, returns an empty string.
     */
    static final String getText(int langIdx, int resIdx, int localIdx, int param) {

        String res;

        res = "";

        try {
            switch (langIdx) {
                case 0:
                    res = new String(Texts.primaryTexts[resIdx], "UTF-8");
                    break;

                case 1:
                    res = new String(Texts.secondaryTexts[resIdx], "UTF-8");
                    break;

                case 2:
                    if (labels != null) {
                        res = labels[localIdx];
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
        }

        return res;
    }

    /**
     * labels must be set. Screens 5 and 6 use the count to find their last page.
     */
    static final byte getLabelCount() {
        return (byte) labels.length;
    }

    // Reads a big-endian 32-bit integer.
    static final int readInt(InputStream is) throws IOException {
        return (is.read() << 24) | (is.read() << 16) | (is.read() << 8) | is.read();
    }

    // ── Glyph metrics    ───────────
    static final int getGlyphIndexIgnoringFont(char ch, byte language) {

        // Every font size shares one slot layout, so this is getGlyphIndex.
        return getGlyphIndex(ch);
    }

    /**
     * Slot of a character in the bitmap font strips and in their width tables.
     */
    static final int getGlyphIndex(char ch) {

        int base;
        int slot;

        base = 0;

        // Punctuation and digits use fixed slots: '1' to '9' take 33 to 41 and '0' takes 42.
        switch (ch) {
            case 209:
                slot = base + 14;
                break;

            case 33:
                slot = base + 47;
                break;

            case 34:
                slot = base + 49;
                break;

            case 39:
                slot = base + 48;
                break;

            case 40:
                slot = base + 50;
                break;

            case 41:
                slot = base + 51;
                break;

            case 44:
                slot = base + 29;
                break;

            case 45:
                slot = base + 43;
                break;

            case 46:
                slot = base + 31;
                break;

            case 48:
                slot = base + 42;
                break;

            case 49:
                slot = base + 33;
                break;

            case 50:
                slot = base + 34;
                break;

            case 51:
                slot = base + 35;
                break;

            case 52:
                slot = base + 36;
                break;

            case 53:
                slot = base + 37;
                break;

            case 54:
                slot = base + 38;
                break;

            case 55:
                slot = base + 39;
                break;

            case 56:
                slot = base + 40;
                break;

            case 57:
                slot = base + 41;
                break;

            case 58:
                slot = base + 32;
                break;

            case 59:
                slot = base + 30;
                break;

            case 60:
                slot = base + 27;
                break;

            case 62:
                slot = base + 28;
                break;

            case 63:
                slot = base + 45;
                break;

            case 161:
                slot = base + 46;
                break;

            case 191:
                slot = base + 44;
                break;

            default:
                // Letters count from 'A' as slot 0, and slots from 14 on move up by one because
                // slot 14 holds char 209. So 'N' (78) stays at 13 and 'O' (79) becomes 15.
                slot = base + ch - 65;
                int threshold = 13;
                if (slot > threshold) {
                    slot++;
                }
                break;
        }

        return slot;
    }

/**
 * Sizes 4 to 10 read the width from Define's table for that size, while a space has a fixed width
 * because it has no glyph. Any other size uses the system font. Errors, such as a character
 * outside the tables, give 0.
 */
static final int getCharWidth(char c, byte fontMode) {

        try {
            switch (fontMode) {
                case 4:
                    if (c == 32) {
                        return 5;
                    }
                    return Define.size4Widths[getGlyphIndexIgnoringFont(c, fontMode)];

                case 5:
                    if (c == 32) {
                        return 5;
                    }
                    return Define.size5Widths[getGlyphIndexIgnoringFont(c, fontMode)];

                case 6:
                    if (c == 32) {
                        return 4;
                    }
                    return Define.size6Widths[getGlyphIndexIgnoringFont(c, fontMode)];

                case 7:
                    if (c == 32) {
                        return 3;
                    }
                    return Define.size7Widths[getGlyphIndexIgnoringFont(c, fontMode)];

                case 8:
                    if (c == 32) {
                        return 5;
                    }
                    return Define.size8Widths[getGlyphIndexIgnoringFont(c, fontMode)];

                case 9:
                    if (c == 32) {
                        return 4;
                    }
                    return Define.size9Widths[getGlyphIndexIgnoringFont(c, fontMode)];

                case 10:
                    if (c == 32) {
                        return 3;
                    }
                    return Define.size10Widths[getGlyphIndexIgnoringFont(c, fontMode)];

                default:
                    int charW = font.charWidth(c);
                    return charW;
            }

        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * x position of a glyph inside its strip, as the sum of the widths of all earlier slots: slot
     * 2 with widths 8 and 9 before it gives 17. Sizes outside 4 to 10 give 0.
     */
    static final int getGlyphOffset(char ch, int mode) {

        int lenSum = 0;
        int slot = getGlyphIndexIgnoringFont(ch, (byte)mode);

        switch (mode) {
            case 4:
                for (int i = 0; i < slot; i++) {
                    lenSum += Define.size4Widths[i];
                }
                break;

            case 5:
                for (int i = 0; i < slot; i++) {
                    lenSum += Define.size5Widths[i];
                }
                break;

            case 6:
                for (int i = 0; i < slot; i++) {
                    lenSum += Define.size6Widths[i];
                }
                break;

            case 7:
                for (int i = 0; i < slot; i++) {
                    lenSum += Define.size7Widths[i];
                }
                break;

            case 8:
                for (int i = 0; i < slot; i++) {
                    lenSum += Define.size8Widths[i];
                }
                break;

            case 9:
                for (int i = 0; i < slot; i++) {
                    lenSum += Define.size9Widths[i];
                }
                break;

            case 10:
                for (int i = 0; i < slot; i++) {
                    lenSum += Define.size10Widths[i];
                }
                break;

            default:
                break;
        }

        return lenSum;
    }



    /**
     * Width in pixels: the sum of per-character widths for a bitmap size, or system-font widths
     * for -1.
     */
    static final int measureText(String text, byte fontSize) {
        int width = 0;

        int length = text.length();
        if (fontSize != -1) {
            for (int i = 0; i < length; i++) {
                width += getCharWidth(text.charAt(i), fontSize);
            }

            return width;
        }

        // Font.getFont(0, 0, 8) is the small plain system face.
        if (font == null) {
            font = Font.getFont(0, 0, 8);
            fontHeight = (byte) font.getHeight();
        }

        for (int i = 0; i < length; i++) {
            width += font.charWidth(text.charAt(i));
        }

        return width;
    }
    /**
     * System-font width plus offsetX extra pixels per character; callers pass 0.
     */
    static final int measureTextSpaced(String text, int offsetX) {
        int width = 0;

        int length = text.length();

        if (font == null) {
            font = Font.getFont(0, 0, 8);
            fontHeight = (byte) font.getHeight();
        }

        for (int i = 0; i < length; i++) {
            width += font.charWidth(text.charAt(i)) + offsetX;
        }

        return width;
    }
    
    /**
     * Maps bitmap sizes 4 to 7 to -1, the system font, and returns other sizes unchanged.
     */
    static final byte normalizeFontSize(byte size) {
        switch (size) {
        		case 4:
                size = -1;
                break;
            case 5:
                size = -1;
                break;
            case 7:
                size = -1;
                break;
            case 6:
                size = -1;
                break;
        }
        return size;
    }
    
    /**
     * Line height for a size. Bitmap sizes 4 to 10 have fixed heights matching the strip heights
     * in drawImageClipped, -1 gives the system font height, and any other size gives 0.
     */
    static final byte fontSizeFor(byte size) {
        byte result = 0;
        switch (size) {
            case 4:
                result = 20;
                break;
           case 5:
               result = 15;
               break;
           case 6:
               result = 10;
               break;
           case 7:
               result = 11;
               break;
            case 8:
                result = 20;
                break;
            case 9:
                result = 15;
                break;
            case 10:
                result = 10;
                break;
            case -1:
                if (font == null) {
                    font = Font.getFont(0, 0, 8);
                }
                if (fontHeight == -1) {
                    fontHeight = (byte) font.getHeight();
                }
                result = fontHeight;
                break;
        }
        return result;
    }
    
    /**
     * Draws one line in the small system font whatever fontSize says. alignX 1 centers on x and 2
     * ends at x. The clip is the box from minPoint to maxPoint when both are given, and the layout
     * otherwise. Returns the left edge in layout coordinates.
     */
    static final int drawTextAligned(Graphics g, String text, int x, int y, byte fontSize, int alignX, Point2D minPoint, Point2D maxPoint, int fillColor) {
       int resultX = 0;
       int resultY = 0;
       int textWidth = cGame.measureTextSpaced(text, 0);
       g.setFont(Font.getFont(0, 0, 8));

       switch (alignX) {
           case 1: {
               x -= textWidth >> 1;
               break;
           }
           case 2: {
               x -= textWidth;
               break;
           }
       }
       
       resultX = x + cGame.offsetX;
       resultY = y + cGame.offsetY;

       if (minPoint != null && maxPoint != null) {
           g.setClip(cGame.offsetX + minPoint.x, cGame.offsetY + minPoint.y, maxPoint.x - minPoint.x, maxPoint.y - minPoint.y);
       } else {
    	   g.setClip(cGame.offsetX, cGame.offsetY, 352, 416);
       }

       // fillColor -1 means no background box. Otherwise the box grows one pixel on each side when
       // text is outlined.
       if (fillColor != -1) {
           g.setColor(fillColor);
           if (Define.outlineText) {
        	   g.fillRect(resultX - 1, resultY - 1, textWidth + 2, cGame.fontHeight + 2);
           } else {
        	   g.fillRect(resultX, resultY, textWidth, cGame.fontHeight);
           }
       }
      // With Define.outlineText and the default color, the text gets a 1-pixel black outline by
      // drawing it four times, offset left, right, up and down.
      if (Define.outlineText) {
    	  if (fontMode == -1) {
	            g.setColor(0x000000);
	            g.drawString(text, resultX - 1, resultY, Graphics.LEFT | Graphics.TOP);
	            g.drawString(text, resultX + 1, resultY, Graphics.LEFT | Graphics.TOP);
	            g.drawString(text, resultX, resultY - 1, Graphics.LEFT | Graphics.TOP);
	            g.drawString(text, resultX, resultY + 1, Graphics.LEFT | Graphics.TOP);
         }
      }

       if (fontMode != -1) {
    	   g.setColor(fontMode);
       } else {
    	   g.setColor(0xffffff);
       }
       g.drawString(text, resultX, resultY, Graphics.LEFT | Graphics.TOP);
       return resultX - cGame.offsetX;
   }
   /**
    * Draws one line, either in the system font (size -1) or glyph by glyph from the bitmap strip
    * whose image id equals the size. alignX 1 centers and 2 right-aligns. 4 and 5 do the same and
    * then switch to mode 3, which uses x and y without adding the layout offsets. Returns the left
    * edge.
    */
   static final int drawTextScaled(Graphics g, String text, int x, int y, byte fontSize, int alignX, Point2D minPoint, Point2D maxPoint, int fillColor) {
       int resultX = 0;
       int resultY = 0;

       if (!hintShown) {
           fontSize = normalizeFontSize(fontSize);
       }
       // System-font path.
       if (fontSize == -1) {
           int textWidth = cGame.measureTextSpaced(text, 0);
           g.setFont(cGame.font);
           
           if (cGame.fontHeight == -1) {
               if (cGame.font == null) {
                   cGame.font = Font.getFont(0, 0, 8);
               }
               cGame.fontHeight = (byte) font.getHeight();
           }
           switch (alignX) {
               case 1: {
                   x -= textWidth >> 1;
                   break;
               }
               case 2: {
                   x -= textWidth;
                   break;
               }
               case 4: {
                   x -= textWidth >> 1;
                   alignX = 3;
                   break;
               }
               case 5: {
                   x -= textWidth;
                   alignX = 3;
                   break;
               }
           }
           
           // Modes other than 3 add the layout offsets and clip to the given box or to the layout.
           if (alignX != 3) {
               resultX = x + cGame.offsetX;
               resultY = y + cGame.offsetY;
               if (minPoint == null || maxPoint == null) {
                   g.setClip(cGame.offsetX, cGame.offsetY, 352, 416);
               } else {
                   g.setClip(cGame.offsetX + minPoint.x, cGame.offsetY + minPoint.y, maxPoint.x - minPoint.x, maxPoint.y - minPoint.y);
               }
           } else {
               resultX = x;
               resultY = y;
           }
           if (fillColor != -1) {
               g.setColor(fillColor);
               if (Define.outlineText) {
            	   g.fillRect(resultX - 1, resultY - 1, textWidth + 2, cGame.fontHeight + 2);
               } else {
            	   g.fillRect(resultX, resultY, textWidth, cGame.fontHeight);
               }
           }

           if (Define.outlineText) {
        	   if (fontMode == -1) {
	                g.setColor(0x000000);
	                g.drawString(text, resultX - 1, resultY, Graphics.LEFT | Graphics.TOP);
	                g.drawString(text, resultX + 1, resultY, Graphics.LEFT | Graphics.TOP);
	                g.drawString(text, resultX, resultY - 1, Graphics.LEFT | Graphics.TOP);
	                g.drawString(text, resultX, resultY + 1, Graphics.LEFT | Graphics.TOP);
            }
         }
           if (fontMode != -1) {
        	   g.setColor(fontMode);
           } else {
        	   g.setColor(0xffffff);
           }
           g.drawString(text, resultX, resultY, Graphics.LEFT | Graphics.TOP);
           return resultX - cGame.offsetX;
       }

       // Bitmap path: alignment uses the summed glyph widths.
       int textWidth = cGame.measureText(text, fontSize);
       switch (alignX) {
           case 1: {
               x -= textWidth >> 1;
               break;
           }
           case 2: {
               x -= textWidth;
               break;
           }
           case 4: {
               x -= textWidth >> 1;
               alignX = 3;
               break;
           }
           case 5: {
               x -= textWidth;
               alignX = 3;
               break;
           }
       }
       // The background box is as tall as the size's line height.
       if (fillColor != -1) {
    	   g.setClip(cGame.offsetX, cGame.offsetY, 352, 416);
           g.setColor(fillColor);
           g.fillRect(x + cGame.offsetX, y + cGame.offsetY, textWidth, fontSizeFor(fontSize));
       }
       int letterWidth = 0;
       int length = text.length();
       int cursor = 0;

       // Each glyph is cut out of the strip by clipping to its width and shifting the strip left
       // by the glyph's offset. cursor advances by each width, so widths 8 and then 9 place the
       // third glyph at x + 17.
       for (int i = 0; i < length; i++) {
           int w;
           char letter;
           letterWidth = w = cGame.getCharWidth(letter = text.charAt(i), fontSize);
           // A space only advances the cursor.
           if (letter != ' ') {
        	   drawImageClipped(g, fontSize,
                       x + cursor, y,
                       cGame.getGlyphIndexIgnoringFont(letter, fontSize),
                       w, cGame.getGlyphOffset(letter, fontSize),
                       minPoint, maxPoint, alignX);
           }
           cursor += w;
       }
       // Unlike the system-font path, this returns x itself, already in layout coordinates.
       return x;
   }
   
    /**
     * Word-wraps line into width - 4 pixels and draws each line through drawTextScaled when
     * isPrint is true; false only measures. Returns the y just below the last line: with line
     * height 11 and spacing 1, text that fits one line at y 40 returns 52. line must not be empty.
     */
    static final short wrapText(boolean isPrint, Graphics g, String line, int x, int y, int width, byte fontSize, byte align, Point2D minPoint, Point2D maxPoint, byte lineSpacing) {
        int pos = 0;
        int charWidth = 0;
        String lineText = "";
        String beforeSpace = "";

        if (!hintShown) {
            fontSize = normalizeFontSize(fontSize);
        }
        byte lineHeight = fontSizeFor(fontSize);
        // Leaves two pixels of margin on each side.
        width -= 4;
        switch (align) {
            // Centered modes anchor at the middle of the width.
            case 1:
            case 4: {
                x += width >> 1;
                break;
            }
        }
        int lineWidth = 0;
        // lineText is the current line's text and lineWidth its pixel width. beforeSpace holds that
        // text as it was before the most recent space. A line is broken only at a space, or at the
        // last character, once lineWidth exceeds width.
        while (true) {
            char letter = line.charAt(pos++);
            // The last character is handled here, and the method returns from this branch.
            if (pos >= line.length()) {
                // A finished line that is too wide is broken at a space: the part before it is
                // drawn, then the rest on the next line.
                if (lineWidth > width) {
                    if (beforeSpace.length() > 0) {
                        if (isPrint) {
                            drawTextScaled(g, beforeSpace, x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        beforeSpace = new StringBuffer().append(lineText.substring(beforeSpace.length() + 1)).append(letter).append(" ").toString();
                        y += lineHeight + lineSpacing;
                        if (isPrint) {
                            drawTextScaled(g, beforeSpace, x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                    } else if ((lineText = new StringBuffer().append(lineText).append(letter).toString()).lastIndexOf(' ') != -1) {
                        if (isPrint) {
                            drawTextScaled(g, lineText.substring(0, lineText.lastIndexOf(' ')), x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        y += lineHeight + lineSpacing;
                        if (isPrint) {
                            drawTextScaled(g, lineText.substring(lineText.lastIndexOf(' ') + 1, lineText.length()), x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                    } else if (isPrint) {
                        drawTextScaled(g, lineText, x, y, fontSize, align, minPoint, maxPoint, -1);
                    }
                } else {
                    // If the line fits, the last character is appended and the line is drawn.
                    lineText = new StringBuffer().append(lineText).append(letter).toString();
                    if (isPrint) {
                        drawTextScaled(g, lineText, x, y, fontSize, align, minPoint, maxPoint, -1);
                    }
                }
                return (short) (y + lineHeight + lineSpacing);
            }

            if (letter == ' ') {
                // An overlong line is broken only at a space. The text before the earlier space is
                // drawn, and the words after it carry over to the next line with a trailing space.
                if (lineWidth > width) {
                    if (beforeSpace.length() > 0) {
                        if (isPrint) {
                            drawTextScaled(g, beforeSpace, x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        y += lineHeight + lineSpacing;
                        lineText = new StringBuffer().append(lineText.substring(beforeSpace.length() + 1)).append(" ").toString();
                        lineWidth = measureText(lineText, fontSize);
                        beforeSpace = "";
                    } else if (lineText.lastIndexOf(' ') != -1) {
                        if (isPrint) {
                            drawTextScaled(g, lineText.substring(0, lineText.lastIndexOf(' ')), x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        y += lineHeight + lineSpacing;
                        lineText = new StringBuffer().append(lineText.substring(lineText.lastIndexOf(' ') + 1, lineText.length())).append(" ").toString();
                        lineWidth = measureText(lineText, fontSize);
                        beforeSpace = "";
                    } else {
                        if (isPrint) {
                            drawTextScaled(g, lineText, x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        // A single word wider than the line is drawn whole, without a break.
                        y += lineHeight + lineSpacing;
                        lineText = "";
                        lineWidth = 0;
                        beforeSpace = "";
                    }
                } else {
                    // Remembers the text before this space as the next possible break.
                    beforeSpace = lineText;
                    lineText = new StringBuffer().append(lineText).append(" ").toString();
                    charWidth = getCharWidth(' ', fontSize);
                    lineWidth += charWidth;
                }

            } else {
                // Widths are added per character, so lineWidth matches measureText of lineText.
                lineText = new StringBuffer().append(lineText).append(letter).toString();
                charWidth = cGame.getCharWidth(letter, fontSize);
                lineWidth += charWidth;
            }
        }
    }
    
    /**
     * Joins four bytes into a big-endian int, first making negative Java bytes 0 to 255: bytes 0,
     * 0, 1, -112 become 0, 0, 1, 144 and give 400. The image loaders use it to read offsets from a
     * byte buffer.
     */
    static final int packArgb(int alpha, int red, int green, int blue) {
        if (alpha < 0) {
            alpha = 256 + alpha;
        }
        if (red < 0) {
            red = 256 + red;
        }
        if (green < 0) {
            green = 256 + green;
        }
        if (blue < 0) {
            blue = 256 + blue;
        }

        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Reads the header of im.bin: the image count and each image's end offset. The images
     * themselves load later, one at a time, through loadImage.
     */
    static final void loadImages() throws Exception {
		// Runs only while images is null, so later calls keep the table and the loaded images.
		if(images == null){
			images = new Image[49];
			for(int i = 0; i < 49; i++){
				images[i] = null;
			}

			DataInputStream in = new DataInputStream("/res".getClass().getResourceAsStream("/res/im.bin"));
			imageCount = (byte) readInt(in);
			imageEnds = new int[imageCount];
			// The offsets are read in one block and decoded four bytes at a time.
			byte[] buf = new byte[imageCount * 4];
			in.readFully(buf);
			int j = 0;
			for(int i = 0; i < imageCount; i++){
				imageEnds[i] = packArgb(buf[j], buf[j + 1], buf[j + 2], buf[j + 3]);
				images[i] = null;
				j += 4;
			}
			in.close();
		}
	}

	/**
	 * Image i occupies bytes imageEnds[i-1] to imageEnds[i] after the header. The header is 4 +
	 * imageCount * 4 bytes, where the extra 4 covers the leading count. Example: count 3 and
	 * imageEnds {100, 250, 400} give a 16-byte header, so image 1 is 150 bytes read after skipping
	 * 116.
	 */
	static final void loadImage(int id) throws Exception {
		DataInputStream in = new DataInputStream("/res".getClass().getResourceAsStream("/res/im.bin"));
		byte[] buf;
		// Image 0 starts right after the header.
		if(id == 0){
			buf = new byte[imageEnds[id]];
			in.skipBytes(imageCount * 4 + 4);	
		}
		else{
			buf = new byte[imageEnds[id] - imageEnds[id - 1]];
			in.skipBytes(imageCount * 4 + 4 + imageEnds[id - 1]);
		}
		in.readFully(buf);
		// The bytes must be in a format that Image.createImage can decode.
		images[id] = Image.createImage(buf, 0, buf.length);
		in.close();
	}

	/**
	 * Reads the header of imd.bin the same way loadImages reads im.bin. loadPicture needs it
	 * first, and resetState drops it again.
	 */
	static final void loadPictureIndex() throws Exception {
		DataInputStream in = new DataInputStream("/res".getClass().getResourceAsStream("/res/imd.bin"));
		pictureCount = (byte) readInt(in);
		pictureEnds = new int[pictureCount];
		byte[] b = new byte[pictureCount * 4];
		in.readFully(b);
		int j = 0;
		for(int i = 0; i < pictureCount; i++){
			pictureEnds[i] = packArgb(b[j], b[j + 1], b[j + 2], b[j + 3]);
			j += 4;	
		}
		in.close();	
	}
	
	/**
	 * Every picture shares slot 21. The old one is released first so that only one is held
	 * in memory at a time.
	 */
	static final void loadPicture(int id) throws Exception {
		// Errors while dropping the old picture are ignored.
		try{
			if(images[21] != null){
				images[21] = null;
				System.gc();
			}
		} catch(Exception ex){
			
		}
		DataInputStream in = new DataInputStream("/res".getClass().getResourceAsStream("/res/imd.bin"));
		int imgId = id;
		// Twelve pictures per chapter, so chapter 2 with id 3 reads picture 27.
		switch(chapter)
		{
		case 1: imgId += 12; break;
		case 2: imgId += 24; break;
		}
		byte[] buf;
		if(imgId == 0){
			buf = new byte[pictureEnds[imgId]];
			in.skipBytes(pictureCount * 4 + 4);	
		}
		else{
			buf = new byte[pictureEnds[imgId] - pictureEnds[imgId - 1]];
			in.skipBytes(pictureCount * 4 + 4 + pictureEnds[imgId - 1]);
		}
		in.readFully(buf);
		images[21] = Image.createImage(buf, 0, buf.length);
		in.close();
		loadImageIfNeeded(-1);
	}
	
	/**
	 * Screens request images freely each time they start; only the first request for an id reads
	 * the file.
	 */
	static final void loadImageIfNeeded(int id) throws Exception{
		// Only a valid id whose image isn't loaded yet
		if((id >= 0) && (images[id] == null)){
			// These ids are never loaded here
			if(id == 4) {
				return;
			}
			if(id == 6) {
				return;
			}
			if(id == 7) {
				return;
			}
			if(id == 40) {
				return;
			}
			
			// A failed load leaves the slot null, which drawSprite treats as not loaded.
			try{
				loadImage(id);
			} catch(Exception ex){
				
			}
		}	
	}
	
	/**
	 * Drops the image and asks for a garbage collection. id must lie inside the array.
	 */
	static final void unloadImage(int id){
		if(images[id] != null){
			images[id] = null;
			System.gc();
		}	
	}
	/**
	 * Draws one frame of image id at layout position x, y, clipped to the layout and to the
	 * optional minPoint to maxPoint box. Returns the x finally used, in layout coordinates, or -1
	 * when nothing from the image was drawn. Some ids are centered or sized here, and a fillColor
	 * other than -1 outlines the clip rectangle.
	 */
	static final short drawSprite(Graphics g, int id, int x, int y, int frame, Point2D minPoint, Point2D maxPoint, int fillColor){
		short clipX;
		short clipY;
		short clipW;
		short clipH;
		// Ids that are not sheets use the whole layout as their frame size.
		short w = 352;
		short h = 416;
		Point2D clipMin = null;
		Point2D clipMax = null;
		short horizFrame = -1;
		short vertFrame = -1;
		// From here on x and y are canvas coordinates.
		x += offsetX;
		y += offsetY;
		
		// A missing image draws nothing, except ids 22, 25, 27, 29 and 31, which fall back to
		// plain shapes below.
		if(images[id] == null) {
			switch(id) {
			case 22:
			case 25:
			case 27:
			case 29:
			case 31:
				break;
			default:
				return -1;
			}
		}
		
		// The clip box is converted to canvas coordinates the same way.
		if(minPoint != null){
			clipMin = new Point2D(minPoint.x + offsetX, minPoint.y + offsetY);
		}
		if(maxPoint != null){
			clipMax = new Point2D(maxPoint.x + offsetX, maxPoint.y + offsetY);	
		}

			switch(id){

			// Full-screen pictures are centered on the layout middle (176, 208), relative to the
			// given x and y, which callers pass as 0.
			case 0: case 1: case 2: case 44: case 46: case 47: case 48:
				x += 176 - (images[id].getWidth() >> 1);
				y += 208 - (images[id].getHeight() >> 1);
				break;
			case 3:
				w = 32;
				h = 32;
				// Id 3 is a grid of 32 by 32 frames, four per column. Frame 6 is column 1, row 2,
				// so the image is drawn at x - 32, y - 64 with the clip at x, y.
				horizFrame = (short) (frame >> 2);
				vertFrame = (short) (frame % 4);
				break;
			// Ids 11 and 14 to 16 are vertical strips of full-width frames, centered horizontally,
			// and the frame number picks the row.
			case 11:
				w = 352;
				h = 31;
				vertFrame = (short)frame;
				x += 176 - (images[id].getWidth() >> 1);
				break;
			case 12:
				w = 254;
				h = 32;
			vertFrame = (short)frame;
				// Ids 12 and 13 are centered only when the caller passes layout x 0.
				if(x == offsetX) {
					x += 176 - (images[id].getWidth() >> 1);
				}
				break;
			case 13:
				w = 140;
				h = 12;
			vertFrame = (short)frame;
				if(x == offsetX) {
					x += 176 - (images[id].getWidth() >> 1);
				}
				break;
			case 14:
				w = 352;
				h = 40;
				vertFrame = (short)frame;
				x += 176 - (images[id].getWidth() >> 1);
				break;
			case 15:
				w = 352;
				h = 30;
				vertFrame = (short)frame;
				x += 176 - (images[id].getWidth() >> 1);
				break;
			case 16:
				w = 352;
				h = 24;
				vertFrame = (short)frame;
				x += 176 - (images[id].getWidth() >> 1);
				break;
			// Ids 20, 24 and 28 are horizontal strips, and the frame number picks the column.
			case 20:
				w = 16;
				h = 16;
				horizFrame = (short)frame;
				break;
			// Id 22 has three frames per column, so frame 4 is column 1, row 1.
			case 22: {
				if(images[id] != null) { // Normal case
					w = 38;
					h = 57;
					horizFrame = (short)(frame / 3);
					vertFrame = (short)(frame % 3);
					break;
				}
				// Fallback drawing: a colored oval
				short frameCol = (short)(frame / 3);
				short frameRow = (short)(frame % 3);
				// The oval fallback exists only for the first column of frames; other frames draw
				// nothing.
				if(frameCol > 0) {
					return -1;
				}
				// Rows 0, 1 and 2 fill red, blue and green.
				switch(frameRow) {
				case 0:
					g.setColor(0xff0000);
					break;
				case 1:
					g.setColor(0x0000ff);
					break;
				case 2:
					g.setColor(0x00ff00);
					break;
				}
				short ovalX = (short)x;
				short ovalW = 352;
				short ovalY = (short)y;
				short ovalH = 416;
				// The oval's clip is trimmed to the layout and to the box like a sprite's clip,
				// starting from a full layout-sized area.
				if(x < offsetX) {
					ovalX = offsetX;
					ovalW = (short)(352 - (offsetX - x));
				}
				if(y < offsetY) {
					ovalY = offsetY;
					ovalH = (short)(416 - (offsetY - y));
				}
				if(ovalX + ovalW > 352 + offsetX) {
					ovalW = (short)(352 + offsetX - ovalX);
				}
				if(ovalY + ovalH > 416 + offsetY) {
					ovalH = (short)(416 + offsetY - ovalY);
				}
				if(minPoint != null) {
					if(ovalX < clipMin.x) {
						ovalX = clipMin.x;
						ovalW = (short)(352 - (clipMin.x - x));
					}
					if(ovalY < clipMin.y) {
						ovalY = clipMin.y;
						ovalH = (short)(416 - (clipMin.y - y));
					}
				}
				if(maxPoint != null) {
					if(ovalX + ovalW > clipMax.x) {
						ovalW = (short)(clipMax.x - ovalX);
					}
					if(ovalY + ovalH > clipMax.y) {
						ovalH = (short)(clipMax.y - ovalY);
					}
				}
				g.setClip(ovalX, ovalY, ovalW, ovalH);
				// Filled and then outlined in black, 38 by 57 like one frame.
				g.fillArc(x, y, 38, 57, 0, 360);
				g.setColor(0x000000);
				g.drawArc(x, y, 38, 57, 0, 360);
				return -1;
			}
			case 24:
				w = 15;
				h = 25;
				horizFrame = (short)frame;
				break;
			case 25:
				if(images[id] != null) { // Normal case
					w = 74;
					h = 20;
				} else { // Fallback drawing
					g.setClip(offsetX, offsetY, 352, 416);
					g.setColor(0xff0000);
					g.fillRect(x, y, 74, 20);
					g.setColor(0x000000);
					g.drawRect(x, y, 74, 20);
					return -1;
				}
				break;
			case 26:
				w = 10;
				h = 10;
			vertFrame = (short)frame;
				break;
			case 27:
				if(images[id] == null) { // Fallback drawing
					g.setClip(offsetX, offsetY, 352, 416);
					g.setColor(0xff0000);
					g.fillRect(x, y, 293, 336);
					g.setColor(0x000000);
					g.drawRect(x, y, 293, 336);
					return -1;
				}
				break;
			case 28:
				w = 53;
				h = 24;
				horizFrame = (short)frame;
				break;
			case 29:
				if(images[id] != null) { // Normal case
					w = 60;
					h = 23;
			vertFrame = (short)frame;
				} else { // Fallback drawing
					g.setClip(offsetX, offsetY, 352, 416);
					if(frame == 0) {
						g.setColor(0x595959);
					} else {
						g.setColor(0xa32950);
					}
					g.fillRect(x, y, 60, 23);
					g.setColor(0x000000);
					g.drawRect(x, y, 60, 23);
					return -1;
				}
				break;
			// Id 30 is drawn whole and centered horizontally, replacing the x passed in.
			case 30:
				w = (short)images[id].getWidth();
				h = (short)images[id].getHeight();
				x = (352 - images[id].getWidth()) / 2 + offsetX;
				break;
			case 31:
				if(images[id] != null) { // Normal case
					w = 51;
					h = 31;
					vertFrame = (short)frame;
				} else { // Fallback drawing
					g.setClip(offsetX, offsetY, 352, 416);
					if(frame == 0) {
						g.setColor(0xce1306);
					} else {
						g.setColor(0x06ce06);
					}
					g.fillRect(x, y, 51, 31);
					g.setColor(0x000000);
					g.drawRect(x, y, 51, 31);
					return -1;
				}
				break;
			// Ids 37 to 39 share one frame size.
			case 37:
			case 38:
			case 39:
				w = 47;
				h = 27;
				vertFrame = (short)frame;
				break;

			case 40:
				w = 199;
				h = 199;
				vertFrame = (short)frame;
				break;
			}

			// The clip starts as the frame rectangle at x, y and is trimmed to the layout first.
			clipX = (short)x;
			clipY = (short)y;
			clipW = w;
			clipH = h;

			// Clip to the screen and to the given bounds
			if(x < offsetX){
				clipX = offsetX;
				clipW = (short)(w - (offsetX - x));
			}

			if(y < offsetY){
				clipY = offsetY;
				clipH = (short)(h - (offsetY - y));
			}

			// Right and bottom edges are cut at the layout border.
			if(clipX + clipW > 352 + offsetX) {
				clipW = (short)(352 + offsetX - clipX);
			}

			if(clipY + clipH > 416 + offsetY) {
				clipH = (short)(416 + offsetY - clipY);	
			}

			// The caller's bounds are applied after the screen clamp and narrow it further.
			// clipMin and clipMax exist only when their points were given.
			if(minPoint != null) {
				if(clipX < clipMin.x) {
					clipX = clipMin.x;
					clipW = (short)(w - (clipMin.x - x));
				}

				if(clipY < clipMin.y) {
					clipY = clipMin.y;
					clipH = (short)(h - (clipMin.y - y));
				}
			}

			if(maxPoint != null) {
				if(clipX + clipW > clipMax.x) {
					clipW = (short)(clipMax.x - (clipX));
				}

				if(clipY + clipH > clipMax.y) {
					clipH = (short)(clipMax.y - (clipY));	
				}	
			}

			// Shifting the image left and up by whole frames puts the wanted frame inside the
			// clip.
			g.setClip(clipX, clipY, clipW, clipH);
			g.drawImage(images[id],
					x - ((horizFrame >= 0) ? horizFrame * w : 0), y - ((vertFrame >= 0) ? vertFrame * h : 0),
				0);

		// Put the clipping back to the default
		if(fillColor != -1) {
			g.setClip(offsetX, offsetY, 352, 416);
			g.setColor(fillColor);
			// Outlines the final clip rectangle.
			g.drawRect(clipX, clipY, clipW, clipH);
		}
		// Any centering done above shows in the returned value.
		return (short) (x - offsetX);
	}

    public final void hideNotify() {
        try {
            // queue key -6 when hidden on screens 29..37
            if (screenState < 29 || screenState > 37) {
                return;
            }
            clearKeys();
            lastKey = -6;
            // newestKeyIndex is the top index of keyQueue. The guard keeps the highest write at
            // index 3, so at most four events are held.
            if (newestKeyIndex < 3) {
                keyQueue[++newestKeyIndex] = lastKey;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every frame's logic and drawing happen inside this paint call, so an exception ends only
     * that frame.
     */
    public final void paint(Graphics g) {
        try {
            drawScreen(g, paintFlag);
        } catch (Exception e) {
        }
    }

    /**
     * Draws one glyph. The strip image imageId is clipped to width pixels by one strip height at
     * x, y and shifted left by frameOffset so the glyph lands in the clip. flags 3 means canvas
     * coordinates, without the trimming to layout and box.
     */
    static final void drawImageClipped(Graphics g, int imageId, int x, int y, int reserved, int width, int frameOffset, Point2D bounds, Point2D clipSize, int flags) {
        int spriteHeight = 416;
        int clipWidth = 0;
        Point2D clipOffset = null;
        Point2D clipBounds = null;

        // mode 3 skips the screen offset and the clipping
        if (flags != 3) {
            x += offsetX;
            y += offsetY;
        }
        if (bounds != null) {
            clipOffset = new Point2D(bounds.x + offsetX, bounds.y + offsetY);
        }
        if (clipSize != null) {
            clipBounds = new Point2D(clipSize.x + offsetX, clipSize.y + offsetY);
        }

        short fullWidth = (short) width;
        // frame heights of the strip images
        switch (imageId) {
            // These heights match fontSizeFor for the same ids: 20, 15, 10, 11, 20, 15 and 10.
            case 4:
                spriteHeight = 20;
                break;
            case 5:
                spriteHeight = 15;
                break;
            case 6:
                spriteHeight = 10;
                break;
            case 7:
                spriteHeight = 11;
                break;
            case 8:
                spriteHeight = 20;
                break;
            case 9:
                spriteHeight = 15;
                break;
            case 10:
                spriteHeight = 10;
                break;
            default:
                break;
        }
        short clipX = (short) x;
        short clipW = fullWidth;
        short clipY = (short) y;
        short clipH = (short) spriteHeight;
        // Same layout-then-box trimming as drawSprite.
        if (flags != 3) {
            if (x < offsetX) {
                clipX = offsetX;
                clipW -= offsetX - x;
            }
            if (y < offsetY) {
                clipY = offsetY;
                clipH -= offsetY - y;
            }
            if (clipX + clipW > 352 + offsetX) {
                clipW = (short) (352 + offsetX - clipX);
            }
            if (clipY + clipH > 416 + offsetY) {
                clipH = (short) (416 + offsetY - clipY);
            }
            if (bounds != null) {
                if (clipX < clipOffset.x) {
                    // The part left of the bound comes off the already trimmed clipW.
                    clipW = (short) (clipW - (clipOffset.x - clipX));
                    clipX = clipOffset.x;
                }
                if (clipY < clipOffset.y) {
                    clipH = (short) (clipH - (clipOffset.y - clipY));
                    clipY = clipOffset.y;
                }
            }
            if (clipSize != null) {
                if (clipX + clipW > clipBounds.x) {
                    clipW = (short) (clipBounds.x - clipX);
                }
                if (clipY + clipH > clipBounds.y) {
                    clipH = (short) (clipBounds.y - clipY);
                }
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        // imageId must be loaded, since drawImage throws on a null image.
        g.drawImage(images[imageId], x - frameOffset, y, 0);
    }

    /**
     * Draws image imageIndex through drawSprite. When images or that slot is missing it fills
     * white instead: the whole canvas without a box, or else the area at pos with size as width
     * and height.
     */
    static final void drawBackground(Graphics g, int imageIndex, Point2D pos, Point2D size, int fillColor) {
        if (images == null || images[imageIndex] == null) {
            if (pos == null || size == null) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                return;
            }
            g.setClip(pos.x + offsetX, pos.y + offsetY, size.x, size.y);
            g.setColor(0xffffff);
            g.fillRect(pos.x + offsetX, pos.y + offsetY, size.x, size.y);
            return;
        }
        drawSprite(g, imageIndex, 0, 0, 0, pos, size, fillColor);
    }

    /**
     * Fills a layout rectangle in color and, when outline is set, draws a white border one pixel
     * shorter so it fits the fill's height. The y and height come before x and width.
     */
    static final void drawOutlinedRect(Graphics g, int y, int height, int x, int width, boolean outline, int color) {
        g.setClip(offsetX, offsetY, 352, 416);
        g.setColor(color);
        g.fillRect(x + offsetX, y + offsetY, width, height);
        if (outline) {
            --height;
            g.setColor(0xffffff);
            g.drawRect(x + offsetX, y + offsetY, width, height);
        }
    }

    /**
     * Draws image 19 at the bottom-left of the layout. Its position is computed on the first
     * successful call; while the image is missing, getHeight throws, nothing is drawn and the
     * position stays -1.
     */
    static final void drawFooter(Graphics g) {
        try {
            if (barY == -1 && barX == -1) {
                barY = (short) (416 - images[19].getHeight());
                barX = 1;
            }
            drawSprite(g, 19, barX, barY, -1, null, null, -1);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Same as drawFooter for image 17, also at the bottom-left.
     */
    static final void drawTopPanel(Graphics g) {
        try {
            if (hoverItem == -1 && panelX == -1) {
                hoverItem = (short) (416 - images[17].getHeight());
                panelX = 1;
            }
            drawSprite(g, 17, panelX, hoverItem, -1, null, null, -1);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Same for image 18, pinned to the bottom-right corner.
     */
    static final void drawButton(Graphics g) {
        try {
            if (buttonY == -1 && buttonX == -1) {
                buttonY = (short) (416 - images[18].getHeight());
                buttonX = (short) (352 - images[18].getWidth());
            }
            drawSprite(g, 18, buttonX, buttonY, -1, null, null, -1);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Same for image 43, pinned to the bottom-right corner.
     */
    static final void drawIcon(Graphics g) {
        try {
            if (answerIndex == -1 && hintIndex == -1) {
                answerIndex = (short) (416 - images[43].getHeight());
                hintIndex = (short) (352 - images[43].getWidth());
            }
            drawSprite(g, 43, hintIndex, answerIndex, -1, null, null, -1);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * When the tune stops or ends, counter returns to 0 so that playMusic may start the next one.
     */
    public final void playerUpdate(Player p, String event, Object data) {
        if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) {
            counter = 0;
        }
    }

    /**
     * Opens /res/s<track>.mid as a MIDI player that plays once, prefetched so that start is quick,
     * with this canvas as listener. instance must be set.
     */
    static final void loadMusic(int track) throws Exception {
        player = Manager.createPlayer(("m".getClass()).getResourceAsStream("/res/s" + track + ".mid"), "audio/midi");
        player.setLoopCount(1);
        player.prefetch();
        player.addPlayerListener(instance);
    }

    /**
     * Stops and closes the current player if there is one.
     */
    static final void stopMusic(int program) throws Exception {
        if (player != null) {
            player.stop();
            player.close();
            // Cleared so playMusic loads a fresh player for the next track, even the same one.
            player = null;
            currentMusic = -1;
            System.gc();
        }
    }

    /**
     * Plays program through the single player, only when sound is on and either no earlier tune is
     * active (counter 0) or the program is 2. So program 1 during a running tune is skipped, while
     * program 2 starts at once.
     */
    static final void playMusic(int program) {
        try {
            if ((soundEnabled) && (counter == 0 || program == 2)) {
                // A different program needs a new player; the same program reuses its player.
                if (currentMusic != program) {
                    stopMusic(-1);
                    loadMusic(program);
                } else {
                    player.stop();
                }
                player.start();
                currentMusic = (byte) program;
                // Marks a tune as active until playerUpdate reports its end.
                counter = 1;
            }
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Enters screen state and remembers the current one for popState.
     */
    static final void pushState(byte state) {
        needsRedraw = true;
        // Shifts the 10-slot history down, dropping the oldest screen. Running from the top keeps
        // each slot from being overwritten before it is copied. previousScreens must hold at
        // least 10 entries.
        for (byte i = 8; i >= 0; --i) {
            previousScreens[i + 1] = previousScreens[i];
        }
        previousScreens[0] = screenState;
        screenState = state;
        // Each screen's texts are block screenState of tm.bin. States -1 and 0 load none here, and
        // a failed read keeps the old labels.
        if (screenState != -1 && screenState != 0) {
            try {
                String initData = readResourceString(screenState);
                splitLabels(initData);
            } catch (Exception e) {
            }
        }
        // Queued keys are dropped, and the progress bar, frame counter and cursor start over, so
        // the new screen's frame 1 sees a clean state. cursorCol is left alone, which lets callers
        // pass a marker in it.
        clearKeys();
        resetTurn();
        frameCount = 0;
        cursorRow = 0;
        sinceLastDigit = 0;
    }

    /**
     * Returns to the screen in previousScreens[0] and shifts the history up, filling the last slot
     * with -1. Unlike pushState it keeps queued keys and the progress bar state.
     */
    static final void popState() {
        needsRedraw = true;
        screenState = previousScreens[0];
        for (byte i = 0; i < 10; ++i) {
            if (i != 9) {
                previousScreens[i] = previousScreens[i + 1];
            } else {
                previousScreens[i] = -1;
            }
        }
        // The returned-to screen's labels are reloaded, because the screen being left had replaced
        // them.
        if (screenState != -1 && screenState != 0) {
            try {
                String initData = readResourceString(screenState);
                splitLabels(initData);
            } catch (Exception e) {
            }
        }
        frameCount = 0;
        cursorRow = 0;
        sinceLastDigit = 0;
    }

    /**
     * Makes the next drawProgressBar call start an empty bar.
     */
    static final void resetTurn() {
        barProgress = 0;
        barStep = -1;
        barWidth = -1;
    }

    /**
     * Draws the loading screen and grows the bar by one step per call. The step is 332 /
     * totalSteps, computed on the first call after resetTurn: with 8 steps each call adds 41
     * pixels, so three calls fill 123. showText also clears the background first.
     */
    static final void drawProgressBar(Graphics g, int totalSteps, int currentStep, boolean showText, String text) {
        try {
            // Nothing is drawn before initScreenSize has set the size.
            if (screenWidth == -1 || screenHeight == -1) {
                return;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            if (barWidth == -1 && barStep == -1 || barWidth < 0) {
                barProgress = 0;
                barWidth = 332;
                barStep = (short) (barWidth / totalSteps);
            }
            if (showText) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (images != null && images[2] != null) {
                    drawBackground(g, 2, null, null, -1);
                }
            }

            // Height of the label and of the bar, from size 4 or from the system font.
            byte textSize = fontSizeFor(normalizeFontSize((byte) 4));
            int barY = 416 - textSize * 4;
            // On the first frame of screen 0 no image or label exists yet, so the caller's text is
            // drawn with the default font.
            if (screenState == 0 && frameCount == 1) {
                g.setColor(0);
                g.drawString(text, offsetX + 176 - 20, offsetY + barY, 20);
            } else if (images[42] != null) {
                drawSprite(g, 42, 176 - (images[42].getWidth() >> 1), barY, -1, null, null, -1);
            } else {
                // Without image 42 the caller's text is drawn centered instead.
                drawTextScaled(g, text, 176, barY, (byte) 4, 1, null, null, -1);
            }

            barY += 2 * textSize;
            g.setClip(offsetX, offsetY, 352, 416);
            g.setColor(0xff0000);
            g.drawRect(10 + offsetX, barY + offsetY, 332, textSize);
            barProgress += barStep;

            // The fill sits inside the frame, and its width trails barProgress by 3.
            g.fillRect(12 + offsetX, barY + 3 + offsetY, barProgress - 3, textSize - 5);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Draws a menu cell: a background (the sprite imageId when loaded, otherwise a rectangle),
     * then vertically centered text, then optional arrow icons. color -2 picks the rectangle color
     * from imageId and state. Returns the text's vertical offset in the cell, which callers add to
     * y to place their own text.
     */
    static final int drawCell(boolean enabled, Graphics g, String text, byte fontSize, int align, int imageId, int state, int color, int width, int height, int x, int y, int padding, byte iconLeft, byte iconRight, Point2D bounds, Point2D clipSize, int colorId) {
        // Left edge for text. A centered sprite or a centered rectangle moves it.
        int textOffset = x;
        g.setClip(offsetX, offsetY, 352, 416);
        // When color or state is -1, no background is drawn and only the text and icons appear.
        if (color != -1 && state != -1) {
            // drawSprite's return value becomes the text origin, so the text follows a centered
            // sprite.
            if (imageId >= 0 && images[imageId] != null && enabled) {
                textOffset = drawSprite(g, imageId, x, y, state, bounds, clipSize, colorId);
            } else {
                // -2 picks the fill color from the image id and state
                if (color == -2) {
                    switch (imageId) {
                        case 11:
                            switch (state) {
                                case 0:
                                    color = 14876672;
                                    break;
                                case 1:
                                    color = 45583;
                                    break;
                                case 2:
                                    color = 16743667;
                                    break;
                                case 3:
                                    color = 5554943;
                                    break;
                                case 4:
                                    color = 13592263;
                                    break;
                                case 5:
                                    color = 16752989;
                                    break;
                                default:
                                    color = -1;
                                    break;
                            }
                            break;
                        case 12:
                            switch (state) {
                                case 0:
                                    color = 16724787;
                                    break;
                                case 1:
                                    color = 16724787;
                                    break;
                                case 2:
                                    color = 16724787;
                                    break;
                                case 3:
                                    color = 11531007;
                                    break;
                                case 4:
                                    color = 15924735;
                                    break;
                                case 5:
                                    color = 6080767;
                                    break;
                                case 6:
                                    color = 14059007;
                                    break;
                                case 7:
                                    color = 16757087;
                                    break;
                                default:
                                    color = -1;
                                    break;
                            }
                            break;
                        case 13:
                            switch (state) {
                                case 0:
                                    color = 14611967;
                                    break;
                                case 1:
                                    color = 16047871;
                                    break;
                                default:
                                    color = -1;
                                    break;
                            }
                            break;
                        case 14:
                            switch (state) {
                                case 0:
                                    color = 7829367;
                                    iconLeft = 11;
                                    break;
                                default:
                                    color = -1;
                                    break;
                            }
                            break;
                        case 15:
                            switch (state) {
                                case 0:
                                    color = 7829367;
                                    iconLeft = 11;
                                    break;
                                case 1:
                                    color = 7829367;
                                    iconLeft = 11;
                                    break;
                                default:
                                    color = -1;
                                    break;
                            }
                            break;
                        case 16:
                            switch (state) {
                                case 0:
                                    color = 7829367;
                                    break;
                                default:
                                    color = -1;
                                    break;
                            }
                            break;
                        default:
                            color = -1;
                            break;
                    }
                }
                // -1 from the table above means no rectangle for that state.
                if (color != -1) {
                    switch (imageId) {
                        case 12:
                            if (x == 0) {
                                textOffset = x += 176 - (width >> 1);
                            }
                            break;
                        case 13:
                            if (x == 0) {
                                textOffset = x += 176 - (width >> 1);
                            }
                            break;
                        default:
                            break;
                    }
                    Point2D sizeAbs = null;
                    Point2D clipAbs = null;
                    if (bounds != null) {
                        sizeAbs = new Point2D(bounds.x + offsetX, bounds.y + offsetY);
                    }
                    if (clipSize != null) {
                        // Width and height of the box from bounds to clipSize.
                        clipAbs = new Point2D(clipSize.x - bounds.x, clipSize.y - bounds.y);
                    }
                    if (sizeAbs != null && clipAbs != null) {
                        g.setClip(sizeAbs.x, sizeAbs.y, clipAbs.x, clipAbs.y);
                    }
                    g.setColor(color);
                    g.fillRect(offsetX + x, offsetY + y, width, height);
                    g.setColor(0);
                    // Black border, one pixel narrower than the fill.
                    g.drawRect(offsetX + x, offsetY + y, width - 1, height);
                    if (colorId != -1 && sizeAbs != null && clipAbs != null) {
                        g.setClip(offsetX, offsetY, 352, 416);
                        g.setColor(colorId);
                        g.drawRect(sizeAbs.x, sizeAbs.y, clipAbs.x, clipAbs.y);
                    }
                }
            }
        }
        // Text here always goes through normalizeFontSize, so sizes 4 to 7 become the system font
        // whatever hintShown says.
        byte normalizedSize = normalizeFontSize(fontSize);
        byte fontHeight = fontSizeFor(normalizedSize);
        // Centers vertically and rounds up odd leftovers: a 40-pixel cell with 11-pixel text gives
        // 29 / 2 = 14, plus 1, so 15.
        int offsetY = (height - fontHeight) / 2;

        if ((height - fontHeight) % 2 == 1) {
            ++offsetY;
        }
        if (text.length() > 0) {
            switch (align) {
                case 1:
                    // Align 1 centers in the cell, align 2 right-aligns at its right edge plus
                    // padding, and anything else starts padding pixels in.
                    drawTextScaled(g, text, textOffset + (padding + width) / 2, y + offsetY, normalizedSize, align, bounds, clipSize, -1);
                    break;
                case 2:
                    drawTextScaled(g, text, textOffset + padding + width, y + offsetY, normalizedSize, align, bounds, clipSize, -1);
                    break;
                default:
                    drawTextScaled(g, text, textOffset + padding, y + offsetY, normalizedSize, align, bounds, clipSize, -1);
                    break;
            }
        }
        if (iconLeft != -1 || iconRight != -1) {
            // Without the image-3 arrows, text arrows stand in, and iconLeft 11 is drawn as '>'.
            if (images[3] == null) {
                if (iconLeft != -1) {
                    if (iconLeft == 11) {
                        drawTextScaled(g, ">", textOffset + 4, y + offsetY, normalizedSize, -1, bounds, clipSize, -1);
                    } else {
                        drawTextScaled(g, "<", textOffset + 4, y + offsetY, normalizedSize, -1, bounds, clipSize, -1);
                    }
                }
                if (iconRight != -1) {
                    drawTextScaled(g, ">", textOffset + width - 10, y + offsetY, normalizedSize, -1, bounds, clipSize, -1);
                }
            } else {
                short iconHeight = (short) (height / 2);
                if (height % 2 == 1) {
                    ++iconHeight;
                }
                // Icons are 32 pixels high and centered in the cell: a 40-pixel cell gives 20 - 16
                // = 4.
                short iconY = (short) (iconHeight - 16);
                if (iconLeft != -1) {
                    drawSprite(g, 3, textOffset, y + iconY, iconLeft, bounds, clipSize, -1);
                }
                if (iconRight != -1) {
                    drawSprite(g, 3, textOffset + width - 32, y + iconY, iconRight, bounds, clipSize, -1);
                }
            }
        }
        return offsetY;
    }

    /**
     * Frees every image the menus use, on top of releaseImages(true). Screens 3 and 7 call it
     * before ending the program.
     */
    static final void releaseAllResources() {
        releaseImages(true);
        unloadImage(3);
        unloadImage(11);
        unloadImage(12);
        unloadImage(13);
        unloadImage(14);
        unloadImage(15);
        unloadImage(16);
        unloadImage(4);
        unloadImage(5);
        unloadImage(6);
        unloadImage(7);
        unloadImage(8);
        unloadImage(9);
        unloadImage(10);
    }

    /**
     * Frees the splash pictures, image 28 and optionally the background. It also drops
     * answerCounts, so the next loadProgress reloads it from the store.
     */
    static final void releaseImages(boolean releaseBackground) {
        unloadImage(0);
        unloadImage(1);
        unloadImage(28);
        if (releaseBackground) {
            unloadImage(2);
        }
        if (answerCounts != null) {
            answerCounts = null;
        }
        System.gc();
    }

    /**
     * Fills ranking with up to limit rows taken from answerCounts of the stored players, highest
     * count first. Mode 0 uses every category, mode 1 only the three categories of group sortOrder
     * (0 to 2), and mode 2 only category sortOrder.
     */
    static final void buildRanking(int mode, int sortOrder, byte sortDir, byte limit) {
        // ranking is replaced on each call, and wrongList holds the candidates as [player, round,
        // category, count].
        ranking = new Vector();
        Vector wrongList = new Vector();
        switch (mode) {
            case 0:
                for (byte i = 0; i < entryCount; ++i) {
                    for (byte j = 0; j < 9; ++j) {
                        for (byte k = 0; k < 9; ++k) {
                            Vector candidate = new Vector();
                            candidate.addElement(new Integer(i));
                            candidate.addElement(new Integer(j));
                            candidate.addElement(new Integer(k));
                            candidate.addElement(new Integer(answerCounts[i][j][k]));
                            wrongList.addElement(candidate);
                        }
                    }
                }
                break;
            case 1:
                for (byte i = 0; i < entryCount; ++i) {
                    for (byte j = 0; j < 9; ++j) {
                        for (byte k = 0; k < 9; ++k) {
                            switch (sortOrder) {
                                case 0:
                                    // Group 0 is categories 0 to 2, group 1 is 3 to 5 and group 2
                                    // is 6 to 8.
                                    if (k >= 0 && k < 3) {
                                        Vector candidate = new Vector();
                                        candidate.addElement(new Integer(i));
                                        candidate.addElement(new Integer(j));
                                        candidate.addElement(new Integer(k));
                                        candidate.addElement(new Integer(answerCounts[i][j][k]));
                                        wrongList.addElement(candidate);
                                    }
                                    break;
                                case 1:
                                    if (k >= 3 && k < 6) {
                                        Vector candidate = new Vector();
                                        candidate.addElement(new Integer(i));
                                        candidate.addElement(new Integer(j));
                                        candidate.addElement(new Integer(k));
                                        candidate.addElement(new Integer(answerCounts[i][j][k]));
                                        wrongList.addElement(candidate);
                                    }
                                    break;
                                case 2:
                                    if (k >= 6 && k < 9) {
                                        Vector candidate = new Vector();
                                        candidate.addElement(new Integer(i));
                                        candidate.addElement(new Integer(j));
                                        candidate.addElement(new Integer(k));
                                        candidate.addElement(new Integer(answerCounts[i][j][k]));
                                        wrongList.addElement(candidate);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            case 2:
                for (byte i = 0; i < entryCount; ++i) {
                    for (byte j = 0; j < 9; ++j) {
                        for (byte k = 0; k < 9; ++k) {
                            if (k == sortOrder) {
                                Vector candidate = new Vector();
                                candidate.addElement(new Integer(i));
                                candidate.addElement(new Integer(j));
                                candidate.addElement(new Integer(k));
                                candidate.addElement(new Integer(answerCounts[i][j][k]));
                                wrongList.addElement(candidate);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        // repeatedly pick the entry with the highest count (ties: higher second index)
        while (wrongList.size() > 0) {
            // Selection by repeated maximum: each pass finds the best remaining candidate and
            // removes it, so building n rows takes n passes over the list.
            int playerIndex = 0;
            int round = 0;
            int game = 0;
            int count = 0;
            int probeCount = 0;
            Vector current = (Vector) wrongList.elementAt(0);
            playerIndex = ((Integer) current.elementAt(0)).intValue();
            round = ((Integer) current.elementAt(1)).intValue();
            game = ((Integer) current.elementAt(2)).intValue();
            count = ((Integer) current.elementAt(3)).intValue();
            int best = 0;
            for (int head = 1; head < wrongList.size(); ++head) {
                Vector probe = (Vector) wrongList.elementAt(head);
                probeCount = ((Integer) probe.elementAt(3)).intValue();
                // A strictly higher count always wins.
                if (count < probeCount) {
                    best = head;
                    playerIndex = ((Integer) probe.elementAt(0)).intValue();
                    round = ((Integer) probe.elementAt(1)).intValue();
                    game = ((Integer) probe.elementAt(2)).intValue();
                    count = ((Integer) probe.elementAt(3)).intValue();
                    continue;
                }
                if (count != probeCount) {
                    continue;
                }
                // On equal counts the candidate with the higher round wins; when the rounds are
                // equal too, the earlier one stays.
                if (round >= ((Integer) probe.elementAt(1)).intValue()) {
                    continue;
                }
                best = head;
                playerIndex = ((Integer) probe.elementAt(0)).intValue();
                round = ((Integer) probe.elementAt(1)).intValue();
                game = ((Integer) probe.elementAt(2)).intValue();
                count = ((Integer) probe.elementAt(3)).intValue();
            }
            // Zero counts never reach the ranking. Once the best remaining count is 0, the loop
            // only drains the rest.
            if (count > 0) {
                // Each ranking entry holds the first index, third index, third index / 3, the
                // count and the second index, in that order. Example: k = 7 gives group 2.
                Vector entry = new Vector();
                entry.addElement(new Integer(playerIndex));
                entry.addElement(new Integer(game));
                entry.addElement(new Integer(game / 3));
                entry.addElement(new Integer(count));
                entry.addElement(new Integer(round));
                ranking.addElement(entry);
            }
            // The candidate is removed even when it is not ranked, so the list shrinks on every
            // pass.
            wrongList.removeElementAt(best);
            // Stops once limit rows exist, 40 for screen 22.
            if (ranking.size() >= limit) {
                break;
            }
        }
    }

    // Whether the given level tier is unlocked for the current mode.
    public static final boolean isLevelUnlocked(int tier) {
        // In mode 2, tier n of the chosen category needs a best rank above 9*n in that category,
        // e.g. tier 1 needs at least 10. pendingCommand must already hold 29..37 here.
        if (chosenMode == 2) {
            if (bestRanks[pendingCommand - 29] <= 9 * tier) {
                return false;
            }
        } else {
            // Every other mode sums all nine categories. Tier 1 needs a total of 36 and tier 2
            // needs 117. Any tier above 2 counts as unlocked.
            int rankTotal = 0;
            for (int i = 0; i < 9; i++) {
                rankTotal += bestRanks[i];
            }

            // Tier 0 is always open.
            switch (tier) {
            case 0:
                return true;
            case 1:
                if (rankTotal < 4 * 9) {
                    return false;
                }
                break;
            case 2:
                if (rankTotal < 13 * 9) {
                    return false;
                }
                break;
            }

        }
        return true;
    }

    // Category menu: three groups, each opening into three categories.
    static final void updateCategoryMenu(Graphics g, boolean commit)
    {
        // Frame 1 puts the focus on the group list, and frame 2 reloads bestRanks so that locked
        // categories show correctly.
        switch (frameCount) {
        case 1:
            cursorCol = -2;
            cursorRow = 0;
            needsRedraw = true;
            needsBackgroundRedraw = true;
            busy = true;
            break;
        case 2:
            loadScores();
            break;
        default:
            // -7 closes an open group first and leaves the screen only from the list.
            switch (pollKey()) {
            case -7:
                playMusic(2);
                if (cursorCol != -2) {
                    cursorCol = -2;
                    needsRedraw = true;
                    needsBackgroundRedraw = true;
                    busy = true;
                    break;
                }

                popState();
                return;
            // Up keys (codes 1, 2, 50 and 52) move the group focus or, inside a group, the
            // category, wrapping from 0 to 2.
            case 1:
            case 2:
            case 50:
            case 52:
                playMusic(1);
                if (cursorCol == -2) {
                    cursorRow--;
                    if (cursorRow < 0) {
                        cursorRow = 2;
                    }

                } else {
                    cursorCol--;
                    if (cursorCol < 0) {
                        cursorCol = 2;
                    }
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
                if (cursorCol == -2) {
                    cursorRow++;
                    if (cursorRow > 2) {
                        cursorRow = 0;
                    }
                } else {
                    cursorCol++;
                    if (cursorCol > 2) {
                        cursorCol = 0;
                    }
                }
                needsRedraw = true;
                needsBackgroundRedraw = true;
                busy = true;
                break;
            case -6:
            case 8:
            case 53:
                playMusic(2);
                // Confirm on the list: screens 12 and 21 open the group, and screen 20 shows the
                // ranking for the group at once.
                if (cursorCol == -2) {
                    switch (screenState) {
                    case 12:
                        cursorCol = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    case 20:
                        // Screen 20 passes the group index 0 to 2, which screen 22 uses as
                        // buildRanking's sortOrder for mode 1.
                        pendingCommand = cursorRow;
                        pushState((byte)22);
                        return;
                    case 21:
                        cursorCol = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    }
                } else {
                    // The category becomes the scene state 29 + 3 * group + position, so group 1,
                    // position 2 gives 34.
                    switch (cursorRow) {
                    case 0:
                        switch (cursorCol) {
                        case 0:
                            pendingCommand = 29;
                            break;
                        case 1:
                            pendingCommand = 30;
                            break;
                        case 2:
                            pendingCommand = 31;
                            break;
                        }
                        break;
                    case 1:
                        switch (cursorCol) {
                        case 0:
                            pendingCommand = 32;
                            break;
                        case 1:
                            pendingCommand = 33;
                            break;
                        case 2:
                            pendingCommand = 34;
                            break;
                        }
                        break;
                    case 2:
                        switch (cursorCol) {
                        case 0:
                            pendingCommand = 35;
                            break;
                        case 1:
                            pendingCommand = 36;
                            break;
                        case 2:
                            pendingCommand = 37;
                            break;
                        }
                        break;
                    }
                    switch (screenState) {
                    case 12:
                        // Screen 12 continues to the chapter choice only for a category whose
                        // bestRanks value is above 0; for a locked one nothing happens.
                        if (bestRanks[pendingCommand - 29] > 0) {
                            pushState((byte)14);
                            cursorCol = 0;
                            return;
                        }
                        break;
                    case 21:
                        // Screen 21 turns the scene number back into the category index 0 to 8 for
                        // buildRanking mode 2.
                        pendingCommand -= 29;
                        pushState((byte)22);
                        return;
                    }
                }
                break;
            }
            break;
        }
        if (commit && needsRedraw) {
            needsRedraw = false;
            drawBackground(g, 2, null, null, -1);
            // Title bar: screen 12 uses sprite frame 1 and the others frame 0.
            drawCell(true, g, getText(2, screenState, 0, -1), (byte)4, 0, 11, (screenState == 12) ? 1 : 0, -2, 352, 31, 0, 0, 15, (byte)-1, (byte)-1, null, null, -1);
            int textY = 0;
            fontMode = 0;
            // Intro text in black below the title; textY is the y below it.
            textY = wrapText(true, g, getText(2, screenState, 1, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte)7)), 348, (byte)7, (byte)0, null, null, (byte)1);
            fontMode = -1;
            // Three group rows of 32 pixels plus, with a group open, three category rows of 24. A
            // closed menu is 96 high and starts at 208 - 48 = 160.
            int menuHeight = 96 + ((cursorCol != -2) ? 72 : 0);
            int menuY = 208 - menuHeight / 2;
            // A long intro pushes the menu below its last line.
            if (menuY < textY) {
                menuY = textY + fontSizeFor(normalizeFontSize((byte)7));
            }
            for (int i = 0; i < 3; i++) {
                if (cursorRow == i && cursorCol == -2) {
                    drawCell(true, g, "", (byte)4, 1, 15, 1, -2, 352, 30, 0, menuY + 1 + 1, 0, (byte)-1, (byte)-1, null, null, -1);
                }
                // Each group row gets its own sprite frame: 5, 6 or 7.
                drawCell(true, g, getText(2, screenState, 2 + i, -1), (byte)4, 0, 12, (i == 0) ? 5 : ((i == 1) ? 6 : 7), -2, 254, 32, 0, menuY, 20, (byte)-1, (byte)-1, null, null, -1);
                menuY += 32;
                if (cursorCol != -2 && cursorRow == i) {
                    for (int j = 0; j < 3; j++) {
                        Object logo = null;
                        String label;
                        // A category with a value of 0 shows a shared text from the secondary
                        // table, in a smaller size, instead of its own name.
                        if (bestRanks[3 * cursorRow + j] > 0) {
                            label = getText(2, screenState, 5 + 3 * i + j, -1);
                        } else {
                            label = getText(1, 30, -1, -1);
                        }
                        fontMode = 0;
                        drawCell(true, g, label, (byte)((bestRanks[3 * cursorRow + j] > 0) ? 6 : 7), 1, 16, (cursorCol == j) ? 0 : -1, -2, 352, 24, 0, menuY, 0, (byte)-1, (byte)-1, null, null, -1);
                        fontMode = -1;
                        menuY += 24;
                    }
                }
                menuY += 4;
            }
        }
    }

    // Player menu: choose, add or delete a player.
    static final boolean updatePlayerMenu(Graphics g, boolean commit)
        throws Exception
    {
        // Frame 1 redraws unless a marker from another screen is pending, so the message bar drawn
        // before stays visible.
        switch (frameCount) {
        case 1:
            switch (cursorCol) {
            case -6:
            case -4:
            case -3:
                break;
            default:
                needsRedraw = true;
            }
            break;
        // Frame 2 applies the pending operation: -4 adds the name typed on screen 26 and -3
        // deletes entry score, while -5 and -6 change no data.
        case 2:
            switch (cursorCol) {
            case -4:
                // An empty or null word adds nothing, but the records are still rewritten.
                if (currentWord != null && !currentWord.equals("")) {
                    entryCount++;
                    names[entryCount - 1] = new String(currentWord);
                    attempts[entryCount - 1] = -1;
                    lastPlayed[entryCount - 1] = -1L;
                }
                // Saving the new entry also stamps its lastPlayed, because saveRecord step 3 fills
                // in the time for an entry still at -1.
                try {
                    saveRecord(0, entryCount - 1, -1);
                    saveRecord(1, entryCount - 1, -1);
                    saveRecord(2, entryCount - 1, -1);
                    saveRecord(3, entryCount - 1, -1);
                    saveRecord(4, entryCount - 1, -1);
                } catch (Exception e) {
                    closeRecordStore();
                    throw e;
                }
                // A change made during a two-player selection restarts it at the first slot.
                if (players.length > 1) {
                    currentPlayer = 0;
                }
                break;
            case -3:
                // Deletion moves every later entry down one place and clears the last slot:
                // deleting entry 1 of 3 moves entry 2 to 1 and empties slot 2.
                for (int i = score; i < entryCount; i++) {
                    if (i + 1 < entryCount) {
                        names[i] = names[i + 1];
                        attempts[i] = attempts[i + 1];
                        lastPlayed[i] = lastPlayed[i + 1];
                        results[i] = results[i + 1];
                    } else {
                        names[i] = null;
                        attempts[i] = -1;
                        lastPlayed[i] = -1L;
                        results[i] = 0;
                    }
                }
                // answerCounts rows move down the same way. The last row keeps its values but
                // falls outside entryCount.
                for (int j = score; j < entryCount; j++) {
                    if (j + 1 < entryCount) {
                        for (int k = 0; k < 9; k++) {
                            for (int l = 0; l < 9; l++) {
                                answerCounts[j][k][l] = answerCounts[j + 1][k][l];
                            }

                        }

                    }
                }
                entryCount--;
                try {
                    saveRecord(0, -1, -1);
                    saveRecord(1, -1, -1);
                    saveRecord(2, -1, -1);
                    saveRecord(3, -1, -1);
                    saveRecord(4, -1, -1);
                } catch (Exception e) {
                    closeRecordStore();
                    throw e;
                }
                score = 0;
                if (players.length > 1) {
                    currentPlayer = 0;
                }
                break;
            }
            // Returning from the first of two picks (-5) keeps the progress in memory; every other
            // case reloads it.
            if (cursorCol != -5) {
                loadProgress();
            }
            cursorCol = -2;
            cursorRow = 0;
            // While the second player is being chosen, the cursor may not rest on the first
            // player's row.
            if (players.length > 1 && currentPlayer == 1 && players[0] == cursorRow) {
                cursorRow++;
                if (cursorRow > entryCount) {
                    cursorRow = entryCount;
                }
            }
            needsRedraw = true;
            needsBackgroundRedraw = true;
            busy = true;
            break;
        default:
            switch (pollKey()) {
            case -7:
                playMusic(2);
                if (cursorCol != -2) {
                    cursorCol = -2;
                    needsRedraw = true;
                    needsBackgroundRedraw = true;
                    busy = true;
                    break;
                }

                popState();
                return true;
            case 1:
            case 2:
            case 50:
            case 52:
                playMusic(1);
                // Up stops at row 0 instead of wrapping. The first player's row is skipped,
                // jumping to the add row (entryCount) when that row is row 0.
                if (cursorCol == -2) {
                    cursorRow--;
                    if (cursorRow < 0) {
                        cursorRow = 0;
                    }
                    if (players.length > 1 && currentPlayer == 1 && players[0] == cursorRow) {
                        if (cursorRow == 0) {
                            cursorRow = entryCount;
                        } else {
                            cursorRow--;
                            if (cursorRow < 0) {
                                cursorRow = 0;
                            }
                        }
                    }
                } else {
                    cursorCol--;
                    if (cursorCol < 0) {
                        cursorCol = 0;
                    }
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
                if (cursorCol == -2) {
                    // Down stops at the add row (entryCount). Screen 23 has no add row and stops
                    // at the last entry.
                    cursorRow++;
                    if (cursorRow > entryCount) {
                        cursorRow = entryCount;
                    }
                    if (screenState == 23 && cursorRow > entryCount - 1) {
                        cursorRow = (byte)(entryCount - 1);
                    }
                    if (players.length > 1 && currentPlayer == 1 && players[0] == cursorRow) {
                        cursorRow++;
                        if (cursorRow > entryCount) {
                            cursorRow = entryCount;
                        }
                        if (screenState == 23 && cursorRow > entryCount - 1) {
                            cursorRow = (byte)(entryCount - 1);
                        }
                    }
                } else {
                    cursorCol++;
                    // Inside an entry there are two options, 0 and 1.
                    if (cursorCol > 1) {
                        cursorCol = 1;
                    }
                }
                needsRedraw = true;
                needsBackgroundRedraw = true;
                busy = true;
                break;
            case -6:
            case 8:
            case 53:
                playMusic(2);
                if (cursorCol == -2) {
                    // Confirm on an entry opens its options; on the add row it opens name entry,
                    // screen 26.
                    if (cursorRow < entryCount) {
                        cursorCol = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    }

                    pushState((byte)26);
                    return true;
                }
                switch (cursorCol) {
                case 0:
                    // Option 0 chooses the entry for the current slot.
                    players[currentPlayer] = cursorRow;
                    // After the first of two players, the same menu is pushed again for the
                    // second, with marker -5 so that its frame 2 does not reload progress.
                    if (players.length > 1 && currentPlayer == 0) {
                        currentPlayer++;
                        pushState((byte)11);
                        cursorCol = -5;
                        return true;
                    }
                    switch (screenState) {
                    case 11:
                        // On screen 11, one player goes on to the continue-or-restart choice,
                        // while two players both start from scratch at the chapter choice.
                        if (players.length == 1) {
                            pushState((byte)13);
                        } else {
                            results[players[0]] = 0;
                            results[players[1]] = 0;
                            currentPlayer = 0;
                            pushState((byte)14);
                        }
                        cursorCol = 0;
                        return true;
                    // Screen 23 shows the chosen player's charts.
                    case 23:
                        pushState((byte)24);
                        return true;
                    }
                    break;
                case 1:
                    // Option 1 keeps the row in score and restarts this screen's frames with -3.
                    // The message bar is drawn now, and frame 2 performs the delete.
                    score = cursorRow;
                    frameCount = 0;
                    cursorRow = 0;
                    sinceLastDigit = 0;
                    cursorCol = -3;
                    needsRedraw = true;
                    needsBackgroundRedraw = true;
                    busy = true;
                    break;
                }
                break;
            }
            break;
        }
        if (commit && needsRedraw) {
            needsRedraw = false;
            switch (frameCount) {
            case 1:
                // Frame 1 draws a loading bar, which frame 2 replaces.
                drawProgressBar(g, 2, 0, true, getText(1, 0, -1, -1));
                break;
            default:
                // While deleting, only the bottom message bar is drawn over the old menu.
                if (cursorCol == -3) {
                    drawCell(true, g, getText(2, screenState, 4, -1), (byte)4, -1, 11, 0, -2, 352, 31, 0, 385, 15, (byte)-1, (byte)-1, null, null, -1);
                    needsBackgroundRedraw = false;
                    busy = false;
                } else {
                    drawBackground(g, 2, null, null, -1);
                    String texts = "";
                    // With two players the title also names the slot number, counting from 1.
                    if (players.length > 1) {
                        texts = new StringBuffer().append(getText(2, screenState, 5, -1)).append(" ").append(currentPlayer + 1).toString();
                    }
                    String initialLabel = "";
                    switch (screenState) {
                    case 11:
                        // Screen 11's title text depends on the mode, while screen 23 uses its own
                        // label.
                        initialLabel = getText(1, (chosenMode == 1) ? 19 : 20, -1, -1);
                        break;
                    case 23:
                        initialLabel = getText(2, screenState, 5, -1);
                        break;
                    }
                    drawCell(true, g, new StringBuffer().append(initialLabel).append(texts).toString(), (byte)4, -1, 11, (screenState == 11) ? 2 : 0, -2, 352, 31, 0, 0, 15, (byte)-1, (byte)-1, null, null, -1);
                    int textY = 0;
                    fontMode = 0;
                    textY = wrapText(true, g, getText(2, screenState, 0, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte)7)), 348, (byte)7, (byte)0, null, null, (byte)1);
                    fontMode = -1;
                    // The list starts at y 94, or lower when the intro text reaches further.
                    int menuY = 94;
                    if (menuY < textY) {
                        menuY = textY;
                    }
                    // Show five entries, scrolled so that the cursor stays visible.
                    int first = 0;
                    if (5 - cursorRow <= 0) {
                        first = Math.abs(5 - cursorRow) + 1;
                    }
                    // Five rows are drawn, and the list's end stops the loop early.
                    for (int i = first; i < 5 + first; i++) {
                        // The add row comes right after the last entry, except on screen 23.
                        if (i >= entryCount && screenState != 23) {
                            if (i == entryCount) {
                                if (cursorRow == i) {
                                    drawCell(true, g, "", (byte)4, 1, 15, 1, -2, 352, 30, 0, menuY + 1 + 1, 0, (byte)-1, (byte)-1, null, null, -1);
                                }
                                drawCell(true, g, getText(2, screenState, 1, -1), (byte)4, 1, 12, 3, -2, 254, 32, 0, menuY, 0, (byte)-1, (byte)-1, null, null, -1);
                            }
                            break;
                        }
                        if (i < entryCount) {
                            if (cursorRow == i && cursorCol < 0) {
                                drawCell(true, g, "", (byte)4, 1, 15, 1, -2, 352, 30, 0, menuY + 1 + 1, 0, (byte)-1, (byte)-1, null, null, -1);
                            }
                            drawCell(true, g, names[i], (byte)4, 0, 12, 1, -2, 254, 32, 0, menuY, 20, (byte)-1, (byte)-1, null, null, -1);
                            menuY += 32;
                            // The focused entry's two options are drawn below it, with the chosen
                            // one highlighted.
                            if (cursorCol >= 0 && cursorRow == i) {
                                fontMode = 0;
                                for (int l = 0; l < 2; l++) {
                                    drawCell(true, g, getText(2, screenState, 2 + l, -1), (byte)6, 1, 16, (cursorCol == l) ? 0 : -1, -2, 352, 24, 0, menuY, 0, (byte)-1, (byte)-1, null, null, -1);
                                    menuY += 24;
                                }
                                fontMode = -1;
                            }
                            menuY += 4;
                        }
                    }
                }
                break;
            }
        }
        // false means the screen stayed the same; the true returns follow a change of screen.
        return false;
    }

    /**
     * Runs one frame of the current screen. Each case does its frame-specific setup or reads one
     * key, then draws when paint and needsRedraw are both set; cases that change screens return
     * early. The tail draws the bottom bar and the requested sprites over the result.
     */
    public static final void drawScreen(Graphics graphics, boolean paint) throws Exception {
        // Capped at 10. Frames 1 to 7 are setup frames on various screens, and later frames run a
        // screen's default branch.
        if (frameCount < 10)
            frameCount++;

        switch (screenState) {
            // Screen 0 loads over several frames. On a first start it then shows splash pictures
            // and the sound question; when re-entered it goes straight to screen 1.
            case 0:
                switch (frameCount) {
                    // Frame 1 only resets the bar and draws nothing.
                    case 1:
                        resetTurn();
                        needsRedraw = false;
                        break;
                    case 2:
                        needsRedraw = true;
                        chosenMode = -1;
                        // previousScreens[0] equal to -1 selects the first-start path, which loads
                        // saved scores and shows splash images 0 and 1. Any other value instead
                        // resets phase, lastScene and sceneStep, frees scene data through
                        // resetState, and goes on to screen 1 at frame 7.
                        if (previousScreens[0] != -1) {
                            phase = 0;
                            lastScene = -1;
                            sceneStep = 0;
                            resetState();
                            System.gc();
                        } else {
                            loadScores();
                        }
                        // The font strips and the bar image 42 are requested early so that later
                        // frames can draw with them.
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
                        // Only the first start reads the tm.bin table and screen 0's labels,
                        // because pushState loads no labels for state 0.
                        if (previousScreens[0] == -1) {
                            loadResourceTable();
                            splitLabels(readResourceString(screenState));
                        }
                        loadImageIfNeeded(7);
                        needsRedraw = true;
                        break;
                    case 4:
                        needsRedraw = true;
                        break;
                    // Frame 5 loads the shared menu images; on a first start splash picture 0 is
                    // shown.
                    case 5:
                        if (previousScreens[0] == -1)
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
                    // On a first start the splash stays up for two seconds inside this paint call
                    // before picture 1 replaces it.
                    case 6:
                        if (previousScreens[0] == -1) {
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception exc) {
                            }
                            unloadImage(0);
                        }
                        loadImageIfNeeded(1);
                        needsRedraw = true;
                        break;
                    // Second splash wait, then the menu images load.
                    case 7:
                        if (previousScreens[0] == -1)
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception exc) {
                            }
                        unloadImage(1);
                        loadImageIfNeeded(2);
                        loadImageIfNeeded(27);
                        loadImageIfNeeded(28);
                        // Row 1 is preselected on the sound question.
                        cursorRow = 1;
                        currentTest = new cTest();
                        // A re-entry skips the sound question.
                        if (previousScreens[0] != -1) {
                            pushState((byte) 1);
                            return;
                        }
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        switch (pollKey()) {
                            case -6:
                            case 8:
                            case 53:
                                // Row 0 turns sound on, row 1 turns it off, and the main menu
                                // follows.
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
                            if (previousScreens[0] != -1) {
                                drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            } else {
                                drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            }
                            break;
                        case 4:
                            if (previousScreens[0] != -1) {
                                drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            } else {
                                drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            }
                            break;
                        case 5:
                            if (previousScreens[0] == -1) {
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                drawSprite(graphics, 0, 0, 0, 0, null, null, -1);
                                break;
                            }
                            drawProgressBar(graphics, 8, 0, true, getText(1, 0, -1, -1));
                            break;
                        case 6:
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            drawSprite(graphics, 1, 0, 0, 0, null, null, -1);
                            break;
                        default:
                            drawBackground(graphics, 2, null, null, -1);
                            // The dialog is 293 by 336 and right-aligned, so its left edge is 352
                            // - 293 = 59.
                            Point2D box = new Point2D(293, 336);
                            byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                            int bottom = 416 - ((images[17] != null) ? images[17].getHeight() : (fontSize + 1));
                            // Centers the dialog vertically above the bottom bar. With a 30-pixel
                            // bar, bottom is 386 and y = 386 - (336 + 25) = 25.
                            int y = bottom - (box.y + (bottom - box.y) / 2);
                            if (y < 0)
                                y = 0;
                            drawSprite(graphics, 27, 352 - box.x, y, -1, null, null, -1);
                            y += 40;
                            // Heading at a sixth of the dialog width, then a white rule across the
                            // middle three quarters.
                            drawTextScaled(graphics, getText(2, screenState, 0, -1), 352 - box.x + box.x / 6, y, (byte) 4, -1, null, null, -1);
                            y += fontSizeFor(normalizeFontSize((byte) 4)) + 2;
                            graphics.setClip(offsetX, offsetY, 352, 416);
                            graphics.setColor(16777215);
                            graphics.drawLine(offsetX + (352 - box.x) + box.x / 8, offsetY + y, offsetX + (352 - box.x) + box.x - box.x / 8, offsetY + y);
                            y += fontSizeFor((byte) 4);
                            // The focused row gets sprite 14's frame 0, and -1 draws no
                            // background.
                            int textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                            drawTextScaled(graphics, getText(2, screenState, 1, -1), 352 - box.x + box.x / 2, y + textOffset, (byte) 4, 1, null, null, -1);
                            y += 40;
                            textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                            drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 2, y + textOffset, (byte) 4, 1, null, null, -1);
                            break;
                    }
                }
                break;

            // Screen 1 is the main menu with rows 0 to 5, of which row 4 is neither drawn nor
            // reachable.
            case 1:
                // Frame 1 resets the game selection: no mode, no players, scene phase 0.
                if (frameCount == 1) {
                    loadImageIfNeeded(2);
                    loadImageIfNeeded(3);
                    loadImageIfNeeded(11);
                    loadImageIfNeeded(13);
                    phase = 0;
                    cursorRow = 0;
                    chosenMode = -1;
                    players = null;
                    currentPlayer = -1;
                    needsRedraw = true;
                    needsBackgroundRedraw = true;
                    busy = true;
                    // Program 0 plays on entry, but only when no other tune is active.
                    playMusic(0);
                } else {
                    switch (pollKey()) {
                        // -7 on the main menu asks to quit, like row 5.
                        case -7:
                            playMusic(2);
                            pushState((byte) 2);
                            return;
                        case -6:
                        case 8:
                        case 53:
                            playMusic(2);
                            // Rows: 0 mode choice (9), 1 statistics (18), 2 sound toggle, 3
                            // submenu (4), 5 quit confirmation (2).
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
                            // Moving up from row 5 lands on row 3, skipping 4.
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
                    // Sprite 28 shows the sound state: frame 0 on, frame 1 off.
                    drawSprite(graphics, 28, 298, y + 8, soundEnabled ? 0 : 1, null, null, -1);
                    drawTextScaled(graphics, soundText, 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 3) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 4, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    // The sixth row is highlighted for cursorRow 5.
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 5) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 5, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                }
                break;

            // Screen 2 is the quit confirmation. Row 0 goes to screen 3, which ends the program,
            // while row 1 or -7 returns.
            case 2:
                if (frameCount == 1) {
                    needsRedraw = true;
                    needsBackgroundRedraw = true;
                    busy = true;
                    // Keys pressed before entering are dropped once more.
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

            // Screen 3 draws one progress bar frame, then frees everything and pushes -1, which
            // stops the run loop.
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
                        // The loop sees -1 on its next check.
                        pushState((byte) -1);
                        return;
                }
                break;

            // Screen 4 has three rows leading to screens 5, 6 and 7.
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

            // Screen 5 pages through its labels, one page per label after label 0.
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
                                // Leaves after the last page: with six labels, pages show labels 1
                                // to 5, and the press on page 5 makes cursorRow 5, which returns.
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
                    // A tall system font starts the text closer to the rule.
                    if (fontHeight > 12) {
                        y += 2;
                    } else {
                        y += fontSizeFor((byte) 4);
                    }
                    String page = getText(2, screenState, cursorRow + 1, -1);
                    // A page without '&' is plain wrapped text.
                    if (page.indexOf("&") == -1) {
                        wrapText(true, graphics, page, 352 - box.x + box.x / 8, y, 293 - box.x / 7 - 2, (byte) 5, (byte) 0, null, null, (byte) 1);
                        break;
                    }
                    // segments are written as "<number>%<text>&"
                    int separator;
                    for (; (separator = page.indexOf("&")) != -1; page = page.substring(separator + 1, page.length())) {
                        // Each segment's text, from after its '%' up to the '&', is wrapped below
                        // the previous one.
                        Integer.parseInt(page.substring(0, page.indexOf("%")));
                        if (fontHeight > 12) {
                            y = wrapText(true, graphics, page.substring(page.indexOf("%") + 1, separator), 352 - box.x + 1, y, 290, (byte) 5, (byte) 0, null, null, (byte) 1);
                        } else {
                            y = wrapText(true, graphics, page.substring(page.indexOf("%") + 1, separator), 352 - box.x + box.x / 8, y, 293 - box.x / 7 - 2, (byte) 5, (byte) 0, null, null, (byte) 1);
                        }
                    }
                }
                break;

            // Screen 6 shows image 41 until unlocked, and afterwards pages through labels from 1
            // on, excluding the last three labels.
            case 6:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        // Image 41 is loaded for frame 1's drawing and released again in frame 2.
                        if (!cheatUnlocked)
                            loadImageIfNeeded(41);
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    case 2:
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
                                // Once unlocked, forward keys page on and leave after the last
                                // page.
                                if (cheatUnlocked) {
                                    playMusic(1);
                                    cursorRow++;
                                    // With ten labels the pages are labels 1 to 6.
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
                                // While locked, a forward key cancels a partly entered sequence,
                                // and the confirm keys leave.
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
                        // The page text up to and including its first ':' is the heading, and the
                        // rest is wrapped below the rule.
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

            // Screen 7 shows a dialog, then in frame 2 asks the platform to open an address and
            // ends the program.
            case 7:
                switch (frameCount) {
                    case 1:
                        linkOpened = false;
                        linkOpened = true;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        break;
                    // Frame 2 runs right after frame 1's drawing, so the dialog is visible while
                    // the request is made.
                    case 2:
                        linkOpened = false;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        try {
                            linkOpened = true;
                            needsRedraw = false;
                            needsBackgroundRedraw = false;
                            // The address is label 3 followed by labels 4 and 5, each added only
                            // when it is not the literal "URL".
                            String address = new String(getText(2, screenState, 3, -1));
                            String part = new String(getText(2, screenState, 4, -1));
                            address = address + (part.equals("URL") ? "" : part);
                            part = new String(getText(2, screenState, 5, -1));
                            address = address + (part.equals("URL") ? "" : part);
                            // platformRequest returning false counts as not opened.
                            if (!((MIDlet) midlet).platformRequest(address))
                                linkOpened = false;
                        } catch (ConnectionNotFoundException connectionNotFoundException) {
                            linkOpened = false;
                            needsRedraw = true;
                        } catch (Exception exception) {
                            linkOpened = false;
                            needsRedraw = true;
                        }
                        // Whatever the request's outcome, resources are freed, the MIDlet is
                        // destroyed and -1 stops the run loop.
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
                    // Without an open link: the intro text in black, then up to three address
                    // lines centered at y 164, 246 and 328.
                    fontMode = 0;
                    wrapText(true, graphics, getText(2, screenState, 2, -1), 4, 41, 344, (byte) 7, (byte) 1, null, null, (byte) 1);
                    fontMode = -1;
                    drawTextAligned(graphics, getText(2, screenState, 3, -1), 176, 164, (byte) -1, 1, null, null, -1);
                    String url = getText(2, screenState, 4, -1);
                    if (!url.equals("URL"))
                        drawTextAligned(graphics, url, 176, 246, (byte) -1, 1, null, null, -1);
                    url = getText(2, screenState, 5, -1);
                    if (!url.equals("URL"))
                        drawTextAligned(graphics, url, 176, 328, (byte) -1, 1, null, null, -1);
                }
                break;

            // Screen 8 is the in-game menu. Row 0 resumes the scene, 1 opens statistics (mode 1
            // only), 2 toggles sound, 3 opens help, 4 goes to screen 0 and 5 asks to quit.
            case 8:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        clearKeys();
                        break;
                    // Frame 2 drops keys again, so the key that opened the menu is not read here.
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
                                        // Resuming pops back to the scene and records its state in
                                        // pendingCommand. The scene redraws fully, because its
                                        // redraw flags and loading are raised and the background
                                        // is painted here.
                                        popState();
                                        pendingCommand = screenState;
                                        drawBackground(graphics, 2, null, null, -1);
                                        redrawPlay = true;
                                        redrawQuestion = true;
                                        redrawHud = true;
                                        loading = true;
                                        lastTimerDraw = timeLeft + 1000;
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
                                    // Screen 0 entered from here frees the scene data and goes on
                                    // to the main menu.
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
                                // Row 1 exists only in mode 1; otherwise the cursor jumps over it.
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
                    // This dialog starts only 20 pixels below its top so that six rows fit.
                    y += 20;
                    if (y < 0)
                        y = 0;
                    int textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 0) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawTextScaled(graphics, getText(2, screenState, 1, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                    y += 40;
                    if (chosenMode == 1) {
                        textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 1) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                        drawTextScaled(graphics, getText(2, screenState, 2, -1), 352 - box.x + box.x / 6, y + textOffset, (byte) 4, -1, null, null, -1);
                        y += 40;
                    }
                    textOffset = drawCell(true, graphics, "", (byte) 4, -1, 14, (cursorRow == 2) ? 0 : -1, -2, 352, 40, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                    String soundText = getText(2, screenState, 3, -1);
                    // Without image 28 the sound state is spelled out after the label.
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

            // Screen 9 is the mode choice: row 0 sets mode 1 and continues to screen 10, row 1
            // sets mode 2 and continues to screen 12.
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

            // Screen 10 chooses one or two players, prepares players and starts the player menu.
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
                                        // The length of players is the number of entries taking
                                        // part: 1 for row 0 and 2 for row 1. Each entry starts at
                                        // -1.
                                        players = new byte[1];
                                        players[0] = -1;
                                        currentPlayer = 0;
                                        break;
                                    case 1:
                                        players = new byte[2];
                                        players[0] = -1;
                                        players[1] = -1;
                                        currentPlayer = 0;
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
                    drawCell(true, graphics, getText(1, (chosenMode == 1) ? 19 : 20, -1, -1), (byte) 4, -1, 11, 2, -2, 352, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                    fontMode = 0;
                    short textBottom = wrapText(true, graphics, getText(2, screenState, 0, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte) 7)), 348, (byte) 7, (byte) 0, null, null, (byte) 1);
                    fontMode = -1;
                    // Rows start at y 177, or below the intro text, and are 36 pixels apart.
                    int y = 177;
                    if (177 < textBottom)
                        y = textBottom + fontSizeFor(normalizeFontSize((byte) 7));
                    for (int row = 0; row < 2; row++) {
                        if (cursorRow == row)
                            drawCell(true, graphics, "", (byte) 4, 1, 15, 1, -2, 352, 30, 0, y + 1 + 1, 0, (byte) -1, (byte) -1, null, null, -1);
                        drawCell(true, graphics, getText(2, screenState, row == 0 ? 1 : 2, -1), (byte) 4, 0, 12, row == 0 ? 1 : 2, -2, 254, 32, 0, y, 20, (byte) -1, (byte) -1, null, null, -1);
                        y += 36;
                    }
                }
                break;

            // Screen 11 is the player menu used for starting a game.
            case 11:
                updatePlayerMenu(graphics, paint);
                break;

            // Screen 12 is the category menu for mode 2.
            case 12:
                updateCategoryMenu(graphics, paint);
                break;

            // Continue-or-restart choice for players[currentPlayer].
            case 13:
                switch (frameCount) {
                    case 1:
                        // Restart (row 0) is preselected when the player has no saved position,
                        // and continue (row 1) otherwise.
                        if (results[players[currentPlayer]] == 0) {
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
                                        results[players[currentPlayer]] = 0;
                                        pushState((byte) 14);
                                        return;
                                    case 1:
                                        // A saved position of 12 resumes chapter 12 / 9 = 1 at
                                        // state 12 % 9 + 29 = 32.
                                        chapter = (byte) (results[players[currentPlayer]] / 9);
                                        pendingCommand = (byte) (results[players[currentPlayer]] % 9 + 29);
                                        pushState(pendingCommand);
                                        // currentPlayer is cleared only after chapter and
                                        // pendingCommand have been read through
                                        // results[players[currentPlayer]].
                                        currentPlayer = 0;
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
                                // Without a saved position the cursor cannot leave row 0.
                                if (results[players[currentPlayer]] == 0)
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
                                if (results[players[currentPlayer]] == 0)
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
                        // The continue row is drawn only when a saved position exists.
                        if (row != 1 || results[players[currentPlayer]] != 0) {
                            drawCell(true, graphics, getText(2, screenState, row == 0 ? 1 : 2, -1), (byte) 4, 0, 12, 3, -2, 254, 32, 0, y, 20, (byte) -1, (byte) -1, null, null, -1);
                            y += 36;
                        }
                    }
                }
                break;

            // Chapter choice: rows 0 to 2 are chapters, and isLevelUnlocked decides which are open.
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
                                // Mode 2 plays the category chosen on screen 12 in the picked
                                // chapter.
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
                                // Other modes start the chapter's first scene: row 1 sets position
                                // 9, which gives chapter 1 and state 29.
                                switch (cursorRow) {
                                    case 0:
                                        results[players[currentPlayer]] = 0;
                                        break;
                                    case 1:
                                        results[players[currentPlayer]] = 9;
                                        break;
                                    case 2:
                                        results[players[currentPlayer]] = 18;
                                        break;
                                }
                                chapter = (byte) (results[players[currentPlayer]] / 9);
                                pendingCommand = (byte) (results[players[currentPlayer]] % 9 + 29);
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
                                // A locked row is skipped by stepping back the other way; row 0 is
                                // always open.
                                if (!isLevelUnlocked(cursorRow)) {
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
                                if (!isLevelUnlocked(cursorRow)) {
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
                    // Title sprite frame 2 in mode 1, frame 1 otherwise.
                    drawCell(true, graphics, getText(1, (chosenMode == 1) ? 19 : 20, -1, -1), (byte) 4, -1, 11, (chosenMode == 1) ? 2 : 1, -2, 352, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                    fontMode = 0;
                    short textBottom = wrapText(true, graphics, getText(2, screenState, 0, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte) 7)), 348, (byte) 7, (byte) 0, null, null, (byte) 1);
                    fontMode = -1;
                    int y = 154;
                    if (154 < textBottom)
                        y = textBottom + fontSizeFor(normalizeFontSize((byte) 7));
                    for (int row = 0; row < 3; row++) {
                        // Locked chapters are not drawn, so the open rows close up.
                        if (isLevelUnlocked(row)) {
                            if (cursorRow == row)
                                drawCell(true, graphics, "", (byte) 4, 1, 15, 1, -2, 352, 30, 0, y + 1 + 1, 0, (byte) -1, (byte) -1, null, null, -1);
                            drawCell(true, graphics, getText(2, screenState, row == 0 ? 1 : (row == 1) ? 2 : 3, -1), (byte) 4, 0, 12, 3, -2, 254, 32, 0, y, 20, (byte) -1, (byte) -1, null, null, -1);
                            y += 36;
                        }
                    }
                }
                break;

            // Screen 18 is the statistics menu: row 0 opens the ranking choice and row 1 the
            // charts, which are shown only when players exist.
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
                                        // main menu. In that case a single-entry players is
                                        // prepared for state 23; otherwise the current players
                                        // is charted in state 24.
                                        if (chosenMode == -1) {
                                            pushState((byte) 23);
                                            players = new byte[1];
                                            players[0] = -1;
                                            currentPlayer = 0;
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
                                // Without stored players the cursor stays on row 0.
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

            // Screen 19 is the ranking choice: row 0 ranks everything, row 1 by group through
            // screen 20, row 2 by category through screen 21.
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
                                        // Set after pushState; screen 22 reads -1 in its frame 3
                                        // as the overall ranking.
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

            // Screens 20 and 21 reuse the category menu to pick a group or a category for the
            // ranking.
            case 20:
                updateCategoryMenu(graphics, paint);
                break;

            case 21:
                updateCategoryMenu(graphics, paint);
                break;

            case 22: {
                // Screen 22 is the ranking table. cursorCol is the first visible entry and
                // cursorRow the first visible column of four: category, group, count and round.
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
                        // Frame 2 loads the arrow sprites and the saved counts, and frame 3 builds
                        // up to 40 rows.
                        loadImageIfNeeded(26);
                        loadProgress();
                        needsRedraw = true;
                        break;
                    case 3:
                        if (pendingCommand == -1) {
                            buildRanking(0, -1, (byte) 2, (byte) 40);
                        } else {
                            // previousScreens[0] is compared with screen numbers 20 and 21 to
                            // choose the ranking kind. Any other value builds no ranking in this
                            // frame.
                            switch (previousScreens[0]) {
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
                        listX = 0;
                        listY = 35;
                        listHeight = 315;
                        // Rows of font height plus 4 fit into 315 pixels, so a 14-pixel font gives
                        // 315 / 18 = 17 rows.
                        rowsVisible = (short) (315 / (rowHeight + 4) - 0);
                        cursorRow = 0;
                        cursorCol = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default: {
                        int key;
                        // These layout values are set only in frame 4 and when a key arrives,
                        // which are the frames that redraw the table.
                        if ((key = pollKey()) != -10000) {
                            listX = 0;
                            listY = 35;
                            listHeight = 315;
                            rowsVisible = (short) (315 / (rowHeight + 4) - 0);
                        }
                        switch (key) {
                            // Either soft key leaves, dropping the ranking and the counts to free
                            // memory.
                            case -7:
                            case -6:
                                playMusic(1);
                                ranking.removeAllElements();
                                ranking = null;
                                answerCounts = null;
                                unloadImage(26);
                                System.gc();
                                popState();
                                return;
                            // Up scrolls the list back by one entry and stops at 0.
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
                            // Left shows earlier columns.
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
                                // cursorRow may reach 2 at most.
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
                                // The largest offset is ranking.size() - rowsVisible, so the last
                                // page is full. With 20 entries and 15 visible rows the offset
                                // runs 0 to 5. With fewer entries than rows the difference is
                                // negative, and the offset is pinned to 0.
                                if (cursorCol >= ranking.size() - rowsVisible)
                                    cursorCol = (byte) (ranking.size() - rowsVisible);
                                if (ranking.size() - rowsVisible < 0)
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
                            // colWidth is a third of the row width and the column slots start at
                            // colStart: 352 gives 117 and 118.
                            int rowWidth = 352 - listX * 2;
                            int colWidth = rowWidth / 3;
                            int colStart = rowWidth - 2 * colWidth + listX;
                            if (cursorCol + rowsVisible > ranking.size() && cursorCol < ranking.size())
                                ranking.size();
                            short tableTop = (short) (listY + 0);
                            graphics.setClip(offsetX, offsetY, 352, 416);
                            graphics.setColor(16777215);
                            // White table background below the title bar.
                            graphics.fillRect(offsetX + listX, offsetY + tableTop, 352 - listX * 2, listHeight);
                            short headerTop = tableTop;
                            short firstRowTop = (short) (tableTop + (short) (rowHeight + 6));
                            short rowY = (short) (firstRowTop + 4);
                            // Alternating row shading, in which the row index only decides the
                            // parity.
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
                            // Frames of arrow sprite 26 mark where more can be seen: 1 earlier
                            // entries, 0 later entries, 3 earlier columns, 2 later columns.
                            if (cursorCol > 0)
                                drawSprite(graphics, 26, 330, footerLine - 20, 1, null, null, -1);
                            if (rowsVisible < ranking.size() && cursorCol < (byte) (ranking.size() - rowsVisible))
                                drawSprite(graphics, 26, 330, footerLine - 10, 0, null, null, -1);
                            if (cursorRow > 0)
                                drawSprite(graphics, 26, 320, footerLine - 15, 3, null, null, -1);
                            if (cursorRow + 2 < 4)
                                drawSprite(graphics, 26, 340, footerLine - 15, 2, null, null, -1);
                            short headerY = (short) (headerTop + 6);
                            drawTextScaled(graphics, getText(2, screenState, 2, -1), listX + 2, headerY, (byte) 6, -1, null, null, -1);
                            for (int column = cursorRow; column < 4; column++) {
                                int slot = column - cursorRow;
                                String heading;
                                // Headings and labels are cut to nine characters plus '.'.
                                if ((heading = getText(2, screenState, 3 + column, -1)).length() > 9)
                                    heading = heading.substring(0, 9) + ".";
                                drawTextScaled(graphics, heading, colStart + slot * colWidth + colWidth / 2, headerY, (byte) 6, 1, null, null, -1);
                            }
                            short headerLine = (short) (headerY + (rowHeight + 2));
                            graphics.setClip(offsetX, offsetY, 352, 416);
                            graphics.setColor(16711680);
                            graphics.drawLine(offsetX + listX, offsetY + headerLine, offsetX + 352 - listX, offsetY + headerLine);
                            short entryY = (short) (headerLine + 4);
                            // Draws at most rowsVisible entries from cursorCol on.
                            for (int entry = cursorCol; entry - cursorCol < rowsVisible && entry < ranking.size(); entry++) {
                                if (entry < ranking.size()) {
                                    Vector record = (Vector) ranking.elementAt(entry);
                                    // Each entry starts with its rank number and the player's
                                    // name.
                                    drawTextScaled(graphics, (entry + 1) + " " + names[((Integer) record.elementAt(0)).intValue()], listX + 2, entryY, (byte) 7, -1, null, null, -1);
                                    for (int column = cursorRow; column < 4; column++) {
                                        int slot = column - cursorRow;
                                        String label;
                                        switch (column) {
                                            // Column 0 shows the category's label (12 plus the
                                            // index) and column 1 the group's label (9 plus the
                                            // index). Later columns show the count and the round
                                            // as numbers.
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
                updatePlayerMenu(graphics, paint);
                break;

            // Charts for players[currentPlayer]: cursorRow 0 to 3 pick line charts, and 4 picks the
            // pie chart.
            case 24: {
                // Screen 24 charts the saved rounds of players[currentPlayer]. legendSize is the
                // default used for the arrow placement below.
                byte legendSize = 10;
                switch (frameCount) {
                    case 1:
                        needsRedraw = true;
                        break;
                    // Counts are loaded only when they are not already in memory.
                    case 2:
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
                                if (previousScreens[0] == 27) {
                                    popState();
                                    // The next call raises frameCount to 2, so state 27 resumes at
                                    // its frame 2, which sums the score and picks the tune. Its
                                    // frame 1 pushes this chart screen again whenever players
                                    // holds a single entry, so starting there would bounce
                                    // straight back here.
                                    frameCount = 1;
                                    needsBackgroundRedraw = true;
                                    return;
                                }
                                popState();
                                return;
                            // Keys 1, 6, 50 and 56 only redraw.
                            case 1:
                            case 6:
                            case 50:
                            case 56:
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                busy = true;
                                break;
                            // Keys 2 and 52 step back, and 5 and 54 forward, through the five
                            // charts.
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
                            // The title is label 0, a ':' and the chart's own label 2 to 6.
                            String title = getText(2, screenState, 0, -1);
                            String suffix = ":" + getText(2, screenState, 2 + cursorRow, -1);
                            suffix.length();
                            drawCell(true, graphics, title + suffix, (byte) 4, -1, 11, 0, -2, 352, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                            fontMode = 0;
                            short chartBottom;
                            if (cursorRow == 4) {
                                // pie chart of the three answer groups
                                short areaBottom = (short) (385 - (((images[17] != null) ? images[17].getHeight() : fontHeight) + 6));
                                legendSize = fontSizeFor(normalizeFontSize((byte) 7));
                                short legendY = (short) (31 + legendSize);
                                // Legend: one colored square and the group label per group.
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
                                // The pie diameter is the space left below the legend plus 20.
                                short space = (short) (areaBottom - legendY);
                                short diameter = (short) (space + 20);
                                byte level = players[currentPlayer];
                                int total = 0;
                                short startAngle = 0;
                                short rounds;
                                // Only rounds that hold data are counted: attempts + 1, up to 9.
                                if ((rounds = (short) (attempts[level] + 1)) > 9)
                                    rounds = 9;
                                // Slice 0 only computes the total, and slices 1 to 3 draw the
                                // groups.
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
                                        // degrees. With no answers counted yet, no slice is drawn.
                                        short sweep = (short) (total == 0 ? 0 : sliceSum * 360 / total);
                                        graphics.setClip(offsetX, offsetY, 352, 416);
                                        graphics.setColor(color);
                                        graphics.fillArc(offsetX + 176 - diameter / 2, offsetY + legendY, diameter, diameter, startAngle, sweep);
                                        startAngle += sweep;
                                    }
                                }
                                // A black ring 4 pixels outside the pie.
                                graphics.setColor(0);
                                graphics.drawArc(offsetX + 176 - diameter / 2 - 4, offsetY + legendY - 4, diameter + 8, diameter + 8, 0, 360);
                                // Reference y for the arrow sprites drawn below the chart.
                                chartBottom = (short) (legendY + (diameter - legendSize));
                            } else {
                                // line chart of the scores per round
                                short areaBottom = (short) (385 - (((images[17] != null) ? images[17].getHeight() : fontHeight) + 6));
                                short chartHeight;
                                // Nine grid steps over the chart height, so an areaBottom of 330
                                // gives 280 / 9 = 31 pixels each.
                                short gridStep = (short) ((chartHeight = (short) (areaBottom - 40 - 10)) / 9);
                                short gridY = 51;
                                // The axis starts right of the widest label, measured in size 10.
                                short axisX = (short) (measureText("4500", (byte) 10) + 3);
                                int axisWidth = 352 - axisX;
                                int gridValue;
                                int gridDecrement;
                                // All answers scale down from 4500 in steps of 500, and a single
                                // group from 1800 in steps of 200. The last of the ten lines is
                                // the zero line.
                                if (cursorRow == 0) {
                                    gridValue = 4500;
                                    gridDecrement = 500;
                                } else {
                                    gridValue = 1800;
                                    gridDecrement = 200;
                                }
                                short labelGap = 11;
                                for (int line = 0; line < 10; line++) {
                                    // A value label is drawn on the first line and then only once
                                    // more than 10 pixels have built up since the last label, so
                                    // with 6-pixel steps every other line is labeled.
                                    if (labelGap > 10) {
                                        drawTextScaled(graphics, "" + gridValue, 1, gridY, (byte) 10, -1, null, null, -1);
                                        labelGap = gridStep;
                                    } else {
                                        labelGap += gridStep;
                                    }
                                    graphics.setClip(offsetX, offsetY, 352, 416);
                                    // The nine upper lines are blue, and the tenth is the black
                                    // base line, extended 5 pixels to the left.
                                    if (line != 9) {
                                        graphics.setColor(255);
                                        graphics.drawLine(offsetX + axisX, offsetY + gridY + 5, offsetX + axisX + axisWidth, offsetY + gridY + 5);
                                    } else {
                                        graphics.setColor(0);
                                        graphics.drawLine(offsetX + axisX - 5, offsetY + gridY + 5, offsetX + axisX + axisWidth, offsetY + gridY + 5);
                                    }
                                    if (line != 9) {
                                        gridY += gridStep;
                                        if ((gridValue -= gridDecrement) < 0)
                                            gridValue = 0;
                                    }
                                }
                                graphics.setColor(0);
                                graphics.setClip(offsetX, offsetY, 352, 416);
                                // Vertical axis from the first line to below the base.
                                graphics.drawLine(offsetX + axisX, offsetY + 51, offsetX + axisX, offsetY + gridY + 10);
                                byte level = players[currentPlayer];
                                chartBottom = (short) (gridY + 5);
                                short rounds;
                                if ((rounds = (short) (attempts[level] + 1)) > 9)
                                    rounds = 9;
                                // Rounds are spaced evenly: an axis width of 320 and 3 rounds give
                                // (320 + 4) / 4 = 81 pixels between points.
                                short stepX = (short) ((axisWidth + 4) / (rounds + 1));
                                short pointOffset = axisX;
                                short prevX = -1;
                                short prevY = -1;
                                // Each round gets its number under the axis, a red stem and dot,
                                // and a blue line from the previous point.
                                for (int round = 0; round < rounds; round++) {
                                    pointOffset += stepX;
                                    drawTextScaled(graphics, "" + (round + 1), pointOffset, chartBottom + 5, (byte) 10, 1, null, null, -1);
                                    short roundScore = 0;
                                    int maxScore = 0;
                                    switch (cursorRow) {
                                        case 0:
                                            // maxScore is the value that reaches the full chart
                                            // height, the top label: 4500 for all answers and
                                            // 1800 per group.
                                            maxScore = 4500;
                                            for (int answer = 0; answer < 9; answer++)
                                                roundScore += answerCounts[level][round][answer];
                                            break;
                                        case 1:
                                            maxScore = 1800;
                                            for (int answer = 0; answer < 9; answer++)
                                                if (answer >= 0 && answer < 3)
                                                    roundScore += answerCounts[level][round][answer];
                                            break;
                                        case 2:
                                            maxScore = 1800;
                                            for (int answer = 0; answer < 9; answer++)
                                                if (answer >= 3 && answer < 6)
                                                    roundScore += answerCounts[level][round][answer];
                                            break;
                                        case 3:
                                            maxScore = 1800;
                                            for (int answer = 0; answer < 9; answer++)
                                                if (answer >= 6 && answer < 9)
                                                    roundScore += answerCounts[level][round][answer];
                                            break;
                                    }
                                    short pointX = (short) (offsetX + pointOffset);
                                    // Height is proportional to the score: a chart height of 280,
                                    // a score of 900 and a maximum of 4500 put the point 56 pixels
                                    // above the base.
                                    short pointY = (short) (offsetY + chartBottom - chartHeight * roundScore / maxScore);
                                    graphics.setClip(offsetX, offsetY, 352, 416);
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
                            // The arrows sit below the chart, 10 pixels higher for the pie.
                            short arrowY = (short) (chartBottom + (3 * legendSize / 2 + 1 - ((cursorRow == 4) ? 10 : 0)));
                            drawSprite(graphics, 26, 332, arrowY, 3, null, null, -1);
                            drawSprite(graphics, 26, 342, arrowY, 2, null, null, -1);
                            break;
                    }
                    fontMode = -1;
                }
                break;
            }

            // Screen 26 is name entry, with multi-tap letters on keys 2 to 9.
            case 26:
                switch (frameCount) {
                    case 1:
                        cursorRow = 0;
                        currentWord = "";
                        selection = -1;
                        // At most four entries are kept. With four already stored, the form is not
                        // shown: selection -2 marks the full-list message, on which only -6 is
                        // accepted.
                        if (entryCount + 1 > 4) {
                            selection = -2;
                            needsRedraw = true;
                            needsBackgroundRedraw = true;
                            break;
                        }
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    default:
                        // While the list is full only -6 does anything: it returns with marker -6,
                        // so the player menu redraws without adding.
                        if (selection == -2) {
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
                        sinceLastDigit += frameTime;
                        // The pending letter is committed once more than 600 units of frameTime
                        // have built up since the last digit key, because every digit press resets
                        // sinceLastDigit to 0.
                        if (sinceLastDigit > 600 && selection != -1) {
                            sinceLastDigit = 0;
                            // selection holds the pending letter as a lowercase char code from
                            // 97 ('a') to 122 ('z'). Pressing 2 three times and then pausing gives
                            // 99, committed as 'c' and stored uppercased as "C".
                            currentWord = currentWord + "" + (char) selection;
                            currentWord = currentWord.toUpperCase();
                            selection = -1;
                            timeLeft = -10000;
                            needsRedraw = true;
                            needsBackgroundRedraw = true;
                            needsListRedraw = true;
                        }
                        switch (pollKey()) {
                            // -7 deletes the last committed letter, or leaves when nothing is
                            // typed; a pending letter is not affected.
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
                            // Confirm returns to the player menu with marker -4 so that its frame
                            // 2 adds currentWord; an empty word just returns.
                            case -6:
                                playMusic(2);
                                if (currentWord.length() == 0) {
                                    popState();
                                    return;
                                }
                                popState();
                                cursorCol = -4;
                                needsRedraw = true;
                                break;
                            // Each key cycles through its letters while the name is shorter than
                            // nine letters: '2' (code 50) gives 97, 98, 99 and then 97 again.
                            case 50:
                                // At nine letters the key is ignored, though the screen still
                                // redraws.
                                if (currentWord.length() < 9) {
                                    sinceLastDigit = 0;
                                    if (selection == -1) {
                                        selection = 97;
                                    } else {
                                        selection++;
                                        if (selection > 99)
                                            selection = 97;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 51:
                                if (currentWord.length() < 9) {
                                    sinceLastDigit = 0;
                                    if (selection == -1) {
                                        selection = 100;
                                    } else {
                                        selection++;
                                        if (selection > 102)
                                            selection = 100;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 52:
                                if (currentWord.length() < 9) {
                                    sinceLastDigit = 0;
                                    if (selection == -1) {
                                        selection = 103;
                                    } else {
                                        selection++;
                                        if (selection > 105)
                                            selection = 103;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 53:
                                if (currentWord.length() < 9) {
                                    sinceLastDigit = 0;
                                    if (selection == -1) {
                                        selection = 106;
                                    } else {
                                        selection++;
                                        if (selection > 108)
                                            selection = 106;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 54:
                                if (currentWord.length() < 9) {
                                    sinceLastDigit = 0;
                                    if (selection == -1) {
                                        selection = 109;
                                    } else {
                                        selection++;
                                        if (selection > 111)
                                            selection = 109;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            // Keys 7 and 9 cycle through four letters, the others through three.
                            case 55:
                                if (currentWord.length() < 9) {
                                    sinceLastDigit = 0;
                                    if (selection == -1) {
                                        selection = 112;
                                    } else {
                                        selection++;
                                        if (selection > 115)
                                            selection = 112;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 56:
                                if (currentWord.length() < 9) {
                                    sinceLastDigit = 0;
                                    if (selection == -1) {
                                        selection = 116;
                                    } else {
                                        selection++;
                                        if (selection > 118)
                                            selection = 116;
                                    }
                                }
                                needsRedraw = true;
                                needsBackgroundRedraw = true;
                                needsListRedraw = true;
                                break;
                            case 57:
                                if (currentWord.length() < 9) {
                                    sinceLastDigit = 0;
                                    if (selection == -1) {
                                        selection = 119;
                                    } else {
                                        selection++;
                                        if (selection > 122)
                                            selection = 119;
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
                    // After -6 has popped back in this same call, the screen is already the player
                    // menu, so only a message bar at y 385 is drawn. Text 21 follows a confirmed
                    // name, and text 22 the full-list message.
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
                    // With a full list only the explanation is shown.
                    if (selection == -2) {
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
                    if (selection != -1)
                        typed = typed + "" + (char) selection;
                    String shown;
                    // If the name with its pending letter would exceed 152 pixels, the pending
                    // letter is dropped and only the committed letters show.
                    if (measureText(shown = typed.toUpperCase(), (byte) 4) > 152) {
                        shown = currentWord;
                        selection = -1;
                    }
                    drawCell(true, graphics, shown, (byte) 4, 0, 12, 1, -2, 254, 32, 0, inputY, 20, (byte) -1, (byte) -1, null, null, -1);
                }
                break;

            // Screen 27 shows results. With one player it shows the charts first and then the
            // round total and its rank title; with two it compares both players' latest rounds.
            case 27:
                switch (frameCount) {
                    case 1:
                        score = -1;
                        cursorRow = 0;
                        // One player goes straight to the charts, and coming back resumes here at
                        // frame 2.
                        if (players.length == 1) {
                            pushState((byte) 24);
                            return;
                        }
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        if (answerCounts == null)
                            loadProgress();
                        break;
                    // Total of the latest round, clamped to row 8, which also selects the tune: a
                    // total of 1400 gives 1400 / 45 = 31, so program 8.
                    case 2:
                        if (players.length == 1) {
                            short total = 0;
                            byte level = players[0];
                            short round;
                            if ((round = attempts[level]) >= 9)
                                round = 8;
                            for (int answer = 0; answer < 9; answer++)
                                total += answerCounts[level][round][answer];
                            score = total;
                            counter = 0;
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
                                if (players.length == 1) {
                                    // After a single-player game the mode becomes 1. Past chapter
                                    // 2, or with the next chapter locked, screen 0 follows;
                                    // otherwise screen 28 announces the next chapter.
                                    int nextChapter = chapter + 1;
                                    chosenMode = 1;
                                    if (nextChapter > 2) {
                                        pushState((byte) 0);
                                        return;
                                    }
                                    // If isLevelUnlocked allows the next chapter, state 28 comes first.
                                    if (isLevelUnlocked(nextChapter)) {
                                        pushState((byte) 28);
                                        counter = 0;
                                        return;
                                    }
                                    pushState((byte) 0);
                                    return;
                                }
                                // Two players always return to screen 0.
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
                    if (players.length == 1) {
                        drawCell(true, graphics, names[players[currentPlayer]], (byte) 4, 1, 12, 3, -2, 254, 32, 0, 128, 0, (byte) -1, (byte) -1, null, null, -1);
                        drawCell(true, graphics, getText(1, 12, -1, -1) + " " + score, (byte) 7, 1, 12, 4, -2, 254, 32, 0, 160, 0, (byte) -1, (byte) -1, null, null, -1);
                        // Rank title bands on total / 45, with the first band 30 wide and the
                        // others 20.
                        drawCell(true, graphics, "" + getRankTitle(score / 45, (byte) 30, (byte) 20), (byte) 7, 1, 12, 4, -2, 254, 32, 0, 192, 0, (byte) -1, (byte) -1, null, null, -1);
                        break;
                    }
                    byte firstLevel = players[0];
                    byte secondLevel = players[1];
                    // Each player's latest round, clamped to row 8 as in saveRecord.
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
                    // The higher total gets fill 65280 instead of the table color, and a tie
                    // highlights both.
                    drawCell(true, graphics, names[firstLevel], (byte) 4, -1, 12, 0, firstTotal >= secondTotal ? 65280 : -2, 254, 32, 0, rowY, 20, (byte) -1, (byte) -1, null, null, -1);
                    byte fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    int textWidth = measureText("" + firstTotal, normalizeFontSize((byte) 7));
                    drawTextScaled(graphics, "" + firstTotal, 303 - textWidth - 4, rowY + (32 - fontSize) / 2, (byte) 7, -1, null, null, -1);
                    rowY += 36;
                    drawCell(true, graphics, names[secondLevel], (byte) 4, -1, 12, 0, secondTotal >= firstTotal ? 65280 : -2, 254, 32, 0, rowY, 20, (byte) -1, (byte) -1, null, null, -1);
                    fontSize = fontSizeFor(normalizeFontSize((byte) 7));
                    textWidth = measureText("" + secondTotal, normalizeFontSize((byte) 7));
                    drawTextScaled(graphics, "" + secondTotal, 303 - textWidth - 4, rowY + (32 - fontSize) / 2, (byte) 7, -1, null, null, -1);
                }
                break;

            // Screen 28 announces the chapter; confirm goes to screen 0.
            case 28:
                switch (frameCount) {
                    case 1:
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        // Program 11 starts even if the results tune is still playing, because
                        // screen 27 sets counter to 0 right after pushing this screen.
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
                    // Label 2 + chapter names the chapter.
                    drawCell(true, graphics, getText(2, screenState, 2 + chapter, -1), (byte) 4, 0, 12, 3, -2, 254, 32, 0, rowY, 20, (byte) -1, (byte) -1, null, null, -1);
                }
                break;

            // Scene states 29 to 37 are run entirely by currentTest; they are the values produced
            // by results % 9 + 29.
            case 29:
                currentTest.runPictureScene(graphics);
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
                currentTest.runWordScene(graphics);
                break;
            case 34:
                currentTest.runTrackScene(graphics);
                break;
            case 35:
                currentTest.runTextScene(graphics);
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
        // Bottom bar: white with a red top line, as high as image 17 (image 19 while loading) or
        // the font height when that image is missing.
        if (needsBackgroundRedraw || busy || loading) {
            int barHeight;
            if (!loading) {
                barHeight = (images[17] != null) ? images[17].getHeight() : fontHeight;
            } else {
                barHeight = (images[19] != null) ? images[19].getHeight() : fontHeight;
            }
            int barTop = 416 - barHeight;
            graphics.setClip(offsetX, offsetY + barTop, 352, barHeight);
            graphics.setColor(16777215);
            graphics.fillRect(offsetX, offsetY + barTop, 352, barHeight);
            graphics.setColor(16711680);
            graphics.drawLine(offsetX, offsetY + barTop, offsetX + 352, offsetY + barTop);
        }
        // Each flag draws its sprite once and is cleared, so the sprites appear only on frames
        // that asked for them.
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
     * Frees the scene data: the last scene's arrays and objects, the score and the scene images.
     * Screen 0 calls it when re-entered, and screens 3 and 7 before ending the program.
     */
    public static final void resetState() {
        try {
            // Both are reset to 100, not -1; state 26 sets selection itself in frame 1.
            questionIndex = 100;
            selection = 100;
            if (questionResults != null)
                questionResults = null;
            currentWord = null;
            if (choices != null)
                choices = null;
            if (stringTable != null)
                stringTable = (String[][]) null;
            if (entryEnds != null)
                entryEnds = null;
            // Each object is disposed on its own, so one failure does not stop the rest.
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    try {
                        objects[i].dispose();
                        objects[i] = null;
                    } catch (Exception exception) {
                    }
                }
                objects = null;
            }
            redrawPlay = true;
            redrawQuestion = true;
            playArea = null;
            questionArea = null;
            redrawHud = true;
            score = 0;
            if (hints != null)
                hints = null;
            if (explanations != null)
                explanations = null;
            if (questionIds != null)
                questionIds = null;
            if (cursorPos != null)
                cursorPos = null;
            if (cursorOffset != null)
                cursorOffset = null;
            if (pictureEnds != null)
                pictureEnds = null;
            if (options != null)
                options = null;
            // Scene images 20 to 25 and 29 to 39 are freed, while 26 to 28 stay for the menus.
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
            lastScene = -1;
        } catch (Exception exception) {
        }
        // Runs even when clearing failed part way.
        System.gc();
    }

    /**
     * Picks one of five secondary texts by band: text 14 below firstBand, then bands of bandSize
     * for texts 15, 16 and 17, and text 18 above them. With 30 and 20, a level of 55 falls in 50
     * to 69 and gives text 16. Negative levels give an empty string.
     */
    static final String getRankTitle(int level, byte firstBand, byte bandSize) {
        if (level >= 0 && level < firstBand)
            return getText(1, 14, -1, -1);
        if (level >= firstBand && level < firstBand + bandSize)
            return getText(1, 15, -1, -1);
        // Band starts are kept in bytes; with the values used, 30 and 20, they stay well inside
        // the byte range.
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
