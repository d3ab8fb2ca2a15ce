import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that runs the frame loop, queues key presses, keeps learning progress in a record store
 * and measures bitmap-font glyphs. All state is static, and the constructor publishes the single
 * instance.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {

    // ── Statics and fields ─────────────────────────────────────────────────
    static Englishtrainer        midlet;
    static cGame        instance;
    /**
     * -1 stops the run loop; the constructor sets 0.
     */
    static byte         screenState    = -1;

    static byte[]  buffer;
    static Random  random       = null;
static RecordStore  recordStore  = null;

    static boolean soundEnabled;
    static int     lastKey;
    static int[]   eventStack;
    static int     timer;

    static Image[] images;
    static byte    frameToggle = 0;
    static boolean paintFlag  = true;

    static Player player;
    static byte   currentMusic = -1;
    static boolean needsRedraw          = true;
    static boolean needsBackgroundRedraw = false;
    static boolean busy                 = false;
    static boolean loading              = false;
    static boolean needsListRedraw      = false;

    static byte frameCount   = 0;
    static byte cursorRow    = 0;
    static byte cursorCol    = 0;

    static short screenWidth  = -1;
    static short screenHeight = -1;
    static short offsetX;
    static short offsetY;
    static short frameTime;
    static short scrollOffset;

    static short resourceCount;
    static short[] resourceOffsets;
    static String[] labels;

    static Font font;
    static byte fontHeight = -1;

    static byte   chosenMode    = -1;
    static byte   pendingCommand = -1;
    static byte   itemIndex     = -1;
    static byte[] levelTable;

    static byte entryCount = 0;
    static byte[] counts;
    static String[] names;
    static short[] attempts;
    static long[] lastPlayed;
    static byte[] results;
    static boolean[] learned;
    static short[][][] answerCounts;

    static byte chapter  = 0;
    static cTest currentTest = null;
    static boolean linkOpened;
    static int fontMode  = -1;
    static boolean hintShown  = false;
    static int[] delays;
    static byte difficulty;
    static int[] animOffsets;
    static byte  animCount;
    static boolean cheatUnlocked = false;
    static Vector codeBuffer = null;

    static short barY         = -1;
    static short barX         = -1;
    static short hoverItem    = -1;
    static short panelX       = -1;
    static short buttonY      = -1;
    static short buttonX      = -1;
    static short answerIndex  = -1;
    static short hintIndex    = -1;
    static byte counter       = 0;

    static short barProgress = 0;
    static short barStep     = -1;
    static short barWidth    = -1;
    static Vector history = null;
    static short phase      = 0;
    static short pendingState = -1;
    static short combo      = 0;
    static short maxNameLength = -1;
    static short penaltyIndex  = -1;
    static short[] cache;
    static String currentWord;
    static String[] choices;
    static String[][] stringTable;
    static short[] indexCache;
    static cObject[] objects;

    static short scrollPos = 0;
    static boolean fadeIn  = true;
    static boolean fadeOut = true;
    static Point2D pointA  = null;
    static Point2D pointB  = null;
    static boolean dirtyFlag   = true;
    static short   swipeDistance = 0;
    static int     elapsedTime = 0;
    static int     score       = 0;
    static String[] hints;
    static String[] explanations;
    static short[] orderIndex;

    static Point2D centerPoint;
    static Point2D lastPos;
    static Point2D[] points;
    static short pageNo;
    static short[] coordinates;

    // ── Constructor  ──────────────────────────────────────
    public cGame(Englishtrainer midlet) {
        try {
            Calendar cal = Calendar.getInstance();
            java.util.Date     date = cal.getTime();
            int hash = date.hashCode();

            // Seeded from the current date's hash, so each start gives a different sequence.
            random = new Random(hash);
            cGame.midlet = midlet;
            screenState = 0;

            // Ten bytes, each set to 0xFF (-1 as a byte).
            buffer = new byte[10];

            for (int idx = 0; idx < 10; idx++) {
                buffer[idx] = (byte)0xFF;
            }

            instance = this;
        } catch (Exception ex) {
        }
    }


    // ── Initialisation ────────────────────────────────────────────
final void initScreenSize() {
                // Runs only once, while both sizes still hold their -1 start values.
                if (screenWidth == -1 && screenHeight == -1) {
            // Holds up to four queued keys; timer is the index of the newest one, and -1 means
            // empty.
            eventStack = new int[4];
            timer = -1;

            screenWidth  = (short) getWidth();
            screenHeight = (short) getHeight();

            // If either side is smaller, both are replaced by 352x416, the size of the layout
            // area.
            if (screenWidth < 352 || screenHeight < 416) {
                screenWidth  = 352;
                screenHeight = 416;
            }

            // Centres the 352x416 area, e.g. a 360x640 screen gives offsetX 4 and offsetY 112.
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
                initScreenSize();

        // Loops until some screen sets screenState to -1.
        while (screenState != -1) {
            long startMs;
            long endMs;
            long elapsed;
            startMs = System.currentTimeMillis();

                        if (paintFlag) {
                repaint();
            }

            // Alternates between 1 and 0 from frame to frame.
            frameToggle++;
            int toggleVal = (int) frameToggle;

            if (toggleVal > 1) {
                frameToggle = 0;
            }

            endMs   = System.currentTimeMillis();
            elapsed = endMs - startMs;

            // Pads a short frame to about 90 ms, e.g. 30 ms of work is followed by a 60 ms sleep.
            if (elapsed < 90L) {
                elapsed = 90L - elapsed;
            }

            try {
                Thread.sleep(elapsed);
            } catch (Exception ex) {
            }

            // Work time plus sleep time, e.g. 30 + 60 = 90.
            long totalFrame = elapsed + endMs;
            frameTime = (short)(totalFrame - startMs);
        }

        // The MIDlet is torn down only after the loop has ended.
        try {
            midlet.destroyApp(false);
        } catch (Exception ex2) {
        }
    }

    // ── Random numbers   ──────────────────────────────
static final int randomInt(int range) {
        int raw;
        int shifted;
        int result;
        int localRange;
        // Shifting left and then unsigned right clears the sign bit, so the result is never
        // negative, e.g. raw -5 becomes 2147483643. range must be above 0, or the % throws.
        raw = random.nextInt();
        shifted = (int)(raw << 1);
        result  = (int)(shifted >>> 1);
        localRange = range;

        return result % localRange;
    }

    // ── Saved progress   ────────────────────────────
static final void loadProgress() {
        try {
            openRecordStore();
            int idx = 0;

                        // Defaults are made only for null arrays, so values already in memory
                        // survive a repeat call.
                        if (counts == null) {
                counts = new byte[9];

                for (idx = 0; idx < 9; idx++) {
                    counts[idx] = (byte) 0;
                }
            }

                        if (names == null) {
                names = new String[4];
            }

            if (attempts == null) {
                attempts = new short[4];
                for (idx = 0; idx < 4; idx++) {
                    attempts[idx] = (short)-1;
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
                    results[idx] = (byte) 0;
                }
            }

            if (learned == null) {
                learned = new boolean[4];
                for (idx = 0; idx < 4; idx++) {
                    learned[idx] = false;
                }
            }

            if (answerCounts == null) {
                // Four entries, each with 9 rows of 9 answer counts.
                answerCounts = new short[4][9][9];
            }

            // If a record is missing or unreadable, the rest keep their defaults or the values
            // read so far.
            try {
                loadRecords();
            } catch (Exception ex) {
            }
        } catch (Exception ex2) {
        }

        // Runs even after a failure.
        closeRecordStore();
    }

    /**
     * Reads only record 1 (counts) and record 2 (entryCount).
     */
    static final void loadScores() {
        int idx;
        int len;
        int defaultVal = 0;
        // A record longer than 10000 bytes makes getRecord throw; the catch leaves earlier values
        // in place.
        byte[] temp = new byte[10000];

        try {
            openRecordStore();

                        if (counts == null) {
                counts = new byte[9];
                for (idx = 0; idx < 9; idx++) {
                    counts[idx] = (byte) 0;
                }
            }

                        idx = defaultVal;
            len = recordStore.getRecord(1, temp, idx);
            String data = new String(temp, 0, len);

            try {
                idx = 0;
                // Every value must end with ';'. An unterminated tail or a tenth value throws and
                // ends the loop.
                while (!data.equals("")) {
                    String tok = data.substring(0, data.indexOf(";"));
                    int colPos = data.indexOf(";");
                    len = data.length();
                    String rest = data.substring(colPos + 1, len);
                    int val = Integer.parseInt(tok);
                    counts[idx] = (byte) val;
                    data = rest;
                    idx++;
                }
            } catch (Exception ex) {
            }

            len = recordStore.getRecord(2, temp, 0);
            String s2 = new String(temp, 0, len);
            int countVal = Integer.parseInt(s2);
            entryCount = (byte) countVal;

        } catch (Exception ex2) {
        }

        closeRecordStore();
    }

    // ── Record store  ─────────────────────────────
static final void openRecordStore() throws Exception {
                        try {
            // Creates the store if it does not exist. A failure is swallowed, and recordStore
            // keeps its previous value.
            recordStore = RecordStore.openRecordStore("EnglishtrainerXXL", true);
        } catch (Exception ex) {
        }
    }

    static final void closeRecordStore() {
                        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    static final void deleteRecordStore() throws Exception {
                        try {
            // listRecordStores returns null when this suite owns no stores.
            if (RecordStore.listRecordStores() != null) {
                RecordStore.deleteRecordStore("EnglishtrainerXXL");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * recordType 0 recreates the store, 1 to 3 append records and 4 closes the store. They must
     * run in order 0 to 4, because record IDs follow the addRecord order: 1 counts, 2 entryCount,
     * 3 names, 4 results, 5 attempts, 6 lastPlayed, 7 answerCounts.
     */
    static final void saveRecord(int recordType, int idx, int val) throws Exception {
                int localVal = val;
        int localIdx = idx;
        int localType = recordType;
        int zero = 0;

        // Mode 2 writes nothing.
        if (chosenMode == 2) {
            return;
        }

        // Nothing is written until loadProgress has allocated the arrays.
        if (answerCounts != null) {
            switch (localType) {
                case 0:
                    // A fresh store starts record IDs at 1 again.
                    deleteRecordStore();
                    openRecordStore();
                    break;

                case 1:
                    String str1 = "";
                    int i = zero;

                    // Record 1, e.g. "0;3;1;0;0;0;0;0;0;".
                    for (i = 0; i < 9; i++) {
                        str1 = str1 + counts[i] + ";";
                    }

                    byte[] bytes1 = str1.getBytes();
                    recordStore.addRecord(bytes1, 0, bytes1.length);
                    break;

                case 2:
                    // Records 2, 3 and 4 are written here: the entry count, the names and the
                    // results.
                    String str2 = "" + entryCount;
                    byte[] bytes2 = str2.getBytes();
                    recordStore.addRecord(bytes2, 0, bytes2.length);

                    String str3 = "";
                    for (i = 0; i < entryCount; i++) {
                        str3 = str3 + names[i] + ";";
                    }

                    byte[] bytes3 = str3.getBytes();
                    recordStore.addRecord(bytes3, 0, bytes3.length);

                    if (localIdx != -1 && localVal >= 0) {
                        // E.g. chapter 1 with pendingCommand 31 stores 9 + 2 + 1 = 12.
                        results[localIdx] = (byte)(chapter * 9
                            + (pendingCommand - 29) + 1);

                        // A pendingCommand of 37 or more stores 0 instead.
                        if (levelTable.length == 1) {
                            if (pendingCommand + 1 > 37) {
                                results[localIdx] = (byte)0;
                            }
                        } else if (itemIndex + 1 > 1) {
                            if (pendingCommand + 1 > 37) {
                                results[localIdx] = (byte)0;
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
                    short tempAttempts = -1;

                    // Clamps the row to 0..8; an unset -1 counts as row 0.
                    if (localIdx != -1) {
                        tempAttempts = attempts[localIdx];

                        if (tempAttempts == -1) {
                            tempAttempts = 0;
                        }

                        if (tempAttempts >= 9) {
                            tempAttempts = (short)(9 - 1);
                        }
                    }

                    // Record 5.
                    String str5 = "";
                    for (i = 0; i < entryCount; i++) {
                        str5 = str5 + attempts[i] + ";";
                    }

                    byte[] bytes5 = str5.getBytes();
                    recordStore.addRecord(bytes5, 0, bytes5.length);

                    if (localIdx != -1) {
                        // Only the first play sets the time.
                        if (lastPlayed[localIdx] == -1L) {
                            long ts = System.currentTimeMillis();
                            lastPlayed[localIdx] = ts;
                        }
                    }

                    // Record 6.
                    String str6 = "";
                    for (i = 0; i < entryCount; i++) {
                        str6 = str6 + lastPlayed[i] + ";";
                    }

                    byte[] bytes6 = str6.getBytes();
                    recordStore.addRecord(bytes6, 0, bytes6.length);

                    if (localVal >= 0) {
                        if (tempAttempts != -1 && localIdx != -1) {
                            // pendingCommand 29..37 selects column 0..8.
                            int recBuf = pendingCommand - 29;
                            answerCounts[localIdx][tempAttempts][recBuf] += localVal;
                        }
                    }

                    // Record 7 holds 81 values per entry: "v;" each, ':' after every row of 9 and
                    // '-' after every entry.
                    String str7 = "";
                    for (i = 0; i < entryCount; i++) {
                        for (int j = 0; j < 9; j++) {
                            for (int k = 0; k < 9; k++) {
                                short val2 = answerCounts[i][j][k];
                                str7 = str7 + "" + val2 + ";";
                            }
                            str7 = str7 + ":";
                        }
                        str7 = str7 + "-";
                    }

                    byte[] bytes7 = str7.getBytes();
                    recordStore.addRecord(bytes7, 0, bytes7.length);
                    break;

                case 4:
                    // Step 4 closes the store opened by step 0.
                    closeRecordStore();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Same effect as recordAnswer.
     */
    static final void recordCorrect(byte idx) {
        recordAnswer(idx);
    }

    /**
     * Marks the entry as learned, counts one more attempt, stamps the time and rewrites the whole
     * store.
     */
    static final void recordAnswer(byte idx) {
        learned[idx] = true;
        // An unset -1 becomes 0.
        int tmp = attempts[idx];
        tmp++;
        attempts[idx] = (short)tmp;
        long now = System.currentTimeMillis();
        lastPlayed[idx] = now;

        int maxLevel = 9;
        // From the 9th attempt on, rows move up by one: row 0 is dropped and row 8 is cleared.
        // Only the last nine rows are kept.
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
            // Passing -1, -1 rewrites all records from memory without changing any entry.
            saveRecord(0, -1, -1);
            saveRecord(1, -1, -1);
            saveRecord(2, -1, -1);
            saveRecord(3, -1, -1);
            saveRecord(4, -1, -1);
        } catch (Exception ex) {
        }
    }

    /**
     * Reads records 1 to 7 in the order saveRecord writes them. A missing record throws out of
     * this method and skips the later ones.
     */
    static final void loadRecords() throws Exception {
        byte[] temp = new byte[10000];
        int defaultVal = 0;
        int idx;
        int len;

        idx = defaultVal;
        len = recordStore.getRecord(1, temp, idx);
        String data = new String(temp, 0, len);

        try {
            int i = 0;
            // Stops at the first value without a trailing ';'.
            while (!data.equals("")) {
                String sub = data.substring(0, data.indexOf(";"));
                int semicPos = data.indexOf(";");

                String newDataStr1 = data.substring(semicPos + 1, data.length());
                data = newDataStr1;

                int val = Integer.parseInt(sub);
                counts[i] = (byte)val;
                i++;
            }
        } catch (Exception ex) {
        }

        len = recordStore.getRecord(2, temp, 0);
        String countStr = new String(temp, 0, len);

        int cnt = Integer.parseInt(countStr);
        entryCount = (byte)cnt;

        len = recordStore.getRecord(3, temp, 0);
        String nameStr = new String(temp, 0, len);

        try {
            int i = 0;
            // At most four names; a fifth throws and ends the loop.
            while (!nameStr.equals("")) {
                String sub = new String(nameStr.substring(0, nameStr.indexOf(";")));
                names[i] = sub;

                int semicPos = nameStr.indexOf(";");

                String newDataStr2 = nameStr.substring(semicPos + 1, nameStr.length());
                nameStr = newDataStr2;
                i++;
            }
        } catch (Exception ex1) {
        }

        len = recordStore.getRecord(4, temp, 0);
        String resultStr = new String(temp, 0, len);

        try {
            int i = 0;
            while (!resultStr.equals("")) {
                String sub = resultStr.substring(0, resultStr.indexOf(";"));
                int semicPos = resultStr.indexOf(";");

                String newDataStr3 = resultStr.substring(semicPos + 1, resultStr.length());
                resultStr = newDataStr3;

                int val = Integer.parseInt(sub);
                results[i] = (byte)val;
                i++;
            }
        } catch (Exception ex2) {
        }

        len = recordStore.getRecord(5, temp, 0);
        String attemptStr = new String(temp, 0, len);

        try {
            int i = 0;
            while (!attemptStr.equals("")) {
                String sub = attemptStr.substring(0, attemptStr.indexOf(";"));
                int semicPos = attemptStr.indexOf(";");

                String newDataStr4 = attemptStr.substring(semicPos + 1, attemptStr.length());
                attemptStr = newDataStr4;

                int val = Integer.parseInt(sub);
                attempts[i] = (short)val;
                i++;
            }
        } catch (Exception ex3) {
        }

        len = recordStore.getRecord(6, temp, 0);
        String lastPlayedStr = new String(temp, 0, len);

        try {
            int i = 0;
            while (!lastPlayedStr.equals("")) {
                String sub = lastPlayedStr.substring(0, lastPlayedStr.indexOf(";"));
                int semicPos = lastPlayedStr.indexOf(";");

                String newDataStr5 = lastPlayedStr.substring(semicPos + 1, lastPlayedStr.length());
                lastPlayedStr = newDataStr5;

                long val = Long.parseLong(sub);
                lastPlayed[i] = val;
                i++;
            }
        } catch (Exception ex4) {
        }

        if (answerCounts != null) {
            len = recordStore.getRecord(7, temp, 0);
            String answerCountStr = new String(temp, 0, len);

            try {
                int i = 0;
                // '-' closes an entry, ':' closes a row of 9 and ';' closes a value.
                while (!answerCountStr.equals("")) {
                    int j = 0;

                    String substr = answerCountStr.substring(0, answerCountStr.indexOf("-"));

                    while (!substr.equals("")) {
                        int k = 0;

                        String substr1 = substr.substring(0, substr.indexOf(":"));

                        while (!substr1.equals("")) {
                            String numStr = substr1.substring(0, substr1.indexOf(";"));

                            int semicPos = substr1.indexOf(";");
                            String newStr = substr1.substring(semicPos + 1, substr1.length());
                            substr1 = newStr;

                            int val = Integer.parseInt(numStr);
                            answerCounts[i][j][k] = (short)val;

                            k++;
                        }

                        int colonPos = substr.indexOf(":");
                        String newSubstr = substr.substring(colonPos + 1, substr.length());
                        substr = newSubstr;

                        j++;
                    }

                    int dashPos = answerCountStr.indexOf("-");
                    String newStr = answerCountStr.substring(dashPos + 1, answerCountStr.length());
                    answerCountStr = newStr;

                    i++;
                }
            } catch (Exception ex5) {
            }
        }
    }

    // Returns the first queued key, or -10000 when the queue is empty.
public static final int pollKey() {
        int result;

        // -10000 is the "no key" value.
        if (timer < 0) {
            return -10000;
        }

        // Always reads slot 0, whatever the queue depth.
        result = eventStack[0];

        timer--;
        return result;
    }

    public static final void clearKeys() {
        int idx;
        int target;

        // Fills every slot with the "no key" value.
        for (idx = 0; idx < 4; idx++) {
            target = -10000;
            eventStack[idx] = target;
        }

        lastKey = -10000;
        timer = -1;
    }

    // ── Key mapping   ──────────────────────
    // Maps a game action to the matching numeric key code ('2', '4', '6', '8', '5').
public static final int mapGameAction(int gameAction) {
        int alternativeCode;

        // MIDP game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8.
        switch (gameAction) {
            case 1:
                alternativeCode = 50;

                // Directions are swallowed on screens 30 and 37 in phase 5, and all of them on
                // screen 26.
                if (screenState == 30 || screenState == 37) {
                    if (phase == 5) {
                        return -10000;
                    }
                }

                if (screenState == 26) {
                    alternativeCode = -10000;
                }
                return alternativeCode;

            case 2:
                alternativeCode = 52;

                if (screenState == 30 || screenState == 37) {
                    if (phase == 5) {
                        return -10000;
                    }
                }

                if (screenState == 26) {
                    alternativeCode = -10000;
                }
                return alternativeCode;

            case 5:
                alternativeCode = 54;

                if (screenState == 30 || screenState == 37) {
                    if (phase == 5) {
                        return -10000;
                    }
                }

                if (screenState == 26) {
                    alternativeCode = -10000;
                }
                return alternativeCode;

            case 6:
                alternativeCode = 56;

                if (screenState == 30 || screenState == 37) {
                    if (phase == 5) {
                        return -10000;
                    }
                }

                if (screenState == 26) {
                    alternativeCode = -10000;
                }
                return alternativeCode;

            case 8:
                alternativeCode = 53;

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
        try {
            int key = keyCode;
            int minKey = 35;

            // Only codes below 35 ('#'), except -8, are translated. Other codes are queued as they
            // come.
            if (key != -8 && key < minKey) {
                switch (key) {
                    // -7 and -6 pass through unchanged.
                    case -7:
                    case -6:
                        break;

                    case 22:
                    case -22:
                        // 22/-22 and 21/-21 without a game action become -7 and -6.
                        if (getGameAction(key) == 0) {
                            key = -7;
                        } else {
                            key = mapGameAction(getGameAction(key));
                        }
                        break;

                    case 21:
                    case -21:
                        if (getGameAction(key) == 0) {
                            key = -6;
                        } else {
                            key = mapGameAction(getGameAction(key));
                        }
                        break;

                    case -4:
                        // -4 and -1 with FIRE become -7 and -6.
                        if (getGameAction(key) == 8) {
                            key = -7;
                        } else {
                            key = mapGameAction(getGameAction(key));
                        }
                        break;

                    case -1:
                        if (getGameAction(key) == 8) {
                            key = -6;
                        } else {
                            key = mapGameAction(getGameAction(key));
                        }
                        break;

                    default:
                        key = mapGameAction(getGameAction(key));
                        break;
                }
            }

            // Set even when the queue is full.
            lastKey = key;

            // A fifth key before polling is dropped.
            if (timer < 3) {
                timer++;
                eventStack[timer] = key;
            }

        } catch (Exception ex) {
        }
    }

    public final void keyReleased(int keyCode) {
        // Only the held key is cleared; queued keys stay.
        lastKey = -10000;
    }

    // ── Resource table and texts    ───────────────────────────
    static final void loadResourceTable() throws Exception {

        InputStream is;
        String resName;
        int i;
        int offset;

        // tm.bin holds a big-endian count, then count offsets, then the string data.
        resName = "/res/tm.bin";
        is = resName.getClass().getResourceAsStream(resName);

        i = readInt(is);
        resourceCount = (short)i;

        resourceOffsets = new short[resourceCount];

        for (i = 0; i < resourceCount; i++) {
            int readValue = readInt(is);

            // Stored offsets count from the end of the header (4 + 4 * count bytes), e.g. 10
            // entries give 44, so offset 0 becomes 44.
            offset = resourceCount * 4;
            offset += 4;
            readValue += offset;

            resourceOffsets[i] = (short)readValue;
        }

        is.close();
    }

    static final String readResourceString(int idx) throws Exception {

        InputStream is;
        int blockSize;
        byte[] buffer;
        String resName;
        String result;

        resName = "/res/tm.bin";
        is = resName.getClass().getResourceAsStream(resName);

        // Each string ends where the next begins, so idx must be below resourceCount - 1.
        is.skip(resourceOffsets[idx]);

        blockSize = resourceOffsets[idx + 1] - resourceOffsets[idx];
        buffer = new byte[blockSize];

        is.read(buffer);
        is.close();

        // The bytes are decoded as UTF-8.
        String localResult = new String(buffer, "UTF-8");
        result = localResult;

        return localResult;
    }

    static final void splitLabels(String source) {

        String sepStr;
        int sepLen;
        int lenStr;
        int vecSize;

        String src;
        src = source;
        sepStr = "#";
        sepLen = sepStr.length();

        Vector vec = new Vector();

        try {
            // Each label ends with '#'. Text after the last '#' is dropped, e.g. "a#b#c" gives "a"
            // and "b".
            while (!src.equals("")) {
                int posSep = src.indexOf(sepStr);
                String token = new String(src.substring(0, posSep));
                vec.addElement(token);

                lenStr = src.length();

                int restPos = src.indexOf(sepStr) + sepLen;
                String rest = src.substring(restPos, lenStr);

                src = rest;
            }
        } catch (Exception ex) {
        }

        try {
            // labels stays null when no label was found.
            labels = null;
            System.gc();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

        vecSize = vec.size();
        if (vecSize > 0) {
            vecSize = (short) vecSize;

            labels = new String[vecSize];

            for (int i = 0; i < vecSize; i++) {
                String elem = (String)vec.elementAt(i);
                labels[i] = new String(elem);
            }
        }
    }

    static final String getText(int langIdx, int resIdx, int localIdx, int param) {

        String res;
        String localStr;

        res = "";

        try {
            // 0 and 1 decode text tables as UTF-8, and 2 returns a label. An unknown index or any
            // failure gives "".
            switch (langIdx) {
                case 0:
                    localStr = new String(Texts.primaryTexts[resIdx], "UTF-8");
                    res = localStr;
                    break;

                case 1:
                    localStr = new String(Texts.secondaryTexts[resIdx], "UTF-8");
                    res = localStr;
                    break;

                case 2:
                    if (labels != null) {
                        String labelStr = labels[localIdx];
                        res = labelStr;
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
        }

        return res;
    }

    static final byte getLabelCount() {

        int lenArray;
        lenArray = labels.length;

        byte result = (byte)lenArray;

        return result;
    }

    // Reads a big-endian 32-bit integer.
    static final int readInt(InputStream is) throws IOException {

        int i1;
        int i2;
        int i3;
        int i4;

        int combined;

        i4 = is.read();
        i4 <<= 24;

        i3 = is.read();
        i3 <<= 16;

        i2 = is.read();
        i2 <<= 8;

        i1 = is.read();

        // E.g. bytes 00 00 01 2C give 300.
        combined = i4 | i3;
        combined = combined | i2;
        combined = combined | i1;

        return combined;
    }

    // ── Glyph metrics    ───────────
    static final int getGlyphIndexIgnoringFont(char ch, byte language) {

        // Every font mode uses the same glyph order; language is not consulted.
        int im;
        im = getGlyphIndex(ch);

        return im;
    }

    /**
     * Maps a character to its slot in the glyph strip. The listed punctuation and digits have
     * fixed slots; everything else goes through the letter formula.
     */
    static final int getGlyphIndex(char ch) {

        int base;
        int im;

        base = 0;

        switch (ch) {
            // 'Ñ' takes slot 14, between 'N' and 'O'.
            case 209:
                im = base + 14;
                break;

            case 33:
                im = base + 47;
                break;

            case 34:
                im = base + 49;
                break;

            case 39:
                im = base + 48;
                break;

            case 40:
                im = base + 50;
                break;

            case 41:
                im = base + 51;
                break;

            case 44:
                im = base + 29;
                break;

            case 45:
                im = base + 43;
                break;

            case 46:
                im = base + 31;
                break;

            case 48:
                im = base + 42;
                break;

            case 49:
                im = base + 33;
                break;

            case 50:
                im = base + 34;
                break;

            case 51:
                im = base + 35;
                break;

            case 52:
                im = base + 36;
                break;

            case 53:
                im = base + 37;
                break;

            case 54:
                im = base + 38;
                break;

            case 55:
                im = base + 39;
                break;

            case 56:
                im = base + 40;
                break;

            case 57:
                im = base + 41;
                break;

            case 58:
                im = base + 32;
                break;

            case 59:
                im = base + 30;
                break;

            case 60:
                im = base + 27;
                break;

            case 62:
                im = base + 28;
                break;

            case 63:
                im = base + 45;
                break;

            case 161:
                im = base + 46;
                break;

            case 191:
                im = base + 44;
                break;

            default:
                // 'A'..'N' give 0..13, and later letters move up by one, e.g. 'O' gives 15 and 'Z'
                // gives 26.
                im = base + (int)ch - 65;
                int threshold = 13;
                if (im > threshold) {
                    im++;
                }
                break;
        }

        return im;
    }

static final int getCharWidth(char c, byte fontMode) {

        try {
            // Modes 4 to 10 read the bitmap width tables, with a fixed width for a space. Other
            // modes ask the system font.
            switch (fontMode) {
                case 4:
                    if (c == 32) {
                        return 5;
                    }
                    return Define.widthsSecondary[getGlyphIndexIgnoringFont(c, fontMode)];

                case 5:
                    if (c == 32) {
                        return 5;
                    }
                    return Define.widthsPrimary[getGlyphIndexIgnoringFont(c, fontMode)];

                case 6:
                    if (c == 32) {
                        return 4;
                    }
                    return Define.lengthsSecondary[getGlyphIndexIgnoringFont(c, fontMode)];

                case 7:
                    if (c == 32) {
                        return 3;
                    }
                    return Define.lengthsPrimary[getGlyphIndexIgnoringFont(c, fontMode)];

                case 8:
                    if (c == 32) {
                        return 5;
                    }
                    return Define.widthsTertiary[getGlyphIndexIgnoringFont(c, fontMode)];

                case 9:
                    if (c == 32) {
                        return 4;
                    }
                    return Define.codeTable[getGlyphIndexIgnoringFont(c, fontMode)];

                case 10:
                    if (c == 32) {
                        return 3;
                    }
                    return Define.lengthsTertiary[getGlyphIndexIgnoringFont(c, fontMode)];

                default:
                    int charW = font.charWidth(c);
                    return charW;
            }

        } catch (Exception ex) {
            // An index outside a table (e.g. a character with no glyph) gives width 0.
            return 0;
        }
    }

    /**
     * Pixel offset of a glyph in its strip: the sum of the widths before it, e.g. index 2 gives
     * widths[0] + widths[1]. A negative index or an unknown mode gives 0.
     */
    static final int getGlyphOffset(char ch, int mode) {

        int im;
        int lenSum;

        lenSum = 0;
        im     = 0;

        im = getGlyphIndexIgnoringFont(ch, (byte)mode);

        switch (mode) {
            case 4:
                for (int i = 0; i < im; i++) {
                    lenSum += Define.widthsSecondary[i];
                }
                break;

            case 5:
                for (int i = 0; i < im; i++) {
                    lenSum += Define.widthsPrimary[i];
                }
                break;

            case 6:
                for (int i = 0; i < im; i++) {
                    lenSum += Define.lengthsSecondary[i];
                }
                break;

            case 7:
                for (int i = 0; i < im; i++) {
                    lenSum += Define.lengthsPrimary[i];
                }
                break;

            case 8:
                for (int i = 0; i < im; i++) {
                    lenSum += Define.widthsTertiary[i];
                }
                break;

            case 9:
                for (int i = 0; i < im; i++) {
                    lenSum += Define.codeTable[i];
                }
                break;

            case 10:
                for (int i = 0; i < im; i++) {
                    lenSum += Define.lengthsTertiary[i];
                }
                break;

            default:
                break;
        }

        return lenSum;
    }

}
