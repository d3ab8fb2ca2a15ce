import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Canvas for the menu screens. Shared state is static, and each update method both handles keys
 * and draws, drawing only when commit is set and a redraw was requested.
 */
public class cGame
    extends Canvas
    implements Runnable, PlayerListener
{
    static cGame instance;
    static byte screenState = -1;
    static byte[] buffer;
    static Random random = null;
    static int lastKey;
    static int[] eventStack;
    static int timer;
    static Image[] images;
    static Player player;
    static boolean needsRedraw = true;
    static boolean needsBackgroundRedraw = false;
    static boolean busy = false;
    static boolean loading = false;
    static byte frameCount = 0;
    /**
     * On the category menu this is the focused group (0..2). On the player menu it is the focused
     * entry, where the row equal to entryCount is the "add" row.
     */
    static byte cursorRow = 0;
    /**
     * -2 means the list itself has focus. 0 and up is an option under the focused row. -3, -4 and
     * -5 mark player-menu operations that the frame 2 setup branch acts on.
     */
    static byte cursorCol = 0;
    static short scrollOffset;
    static byte chosenMode = -1;
    /**
     * Depends on the screen. On screen 20 it holds a group index 0..2, on screen 12 a category id
     * 29..37, and on screen 21 a category index 0..8.
     */
    static byte pendingCommand = -1;
    static byte itemIndex = -1;
    /**
     * Player index chosen for each slot. A length above 1 means two players are picked, one at a
     * time, with itemIndex as the slot being filled.
     */
    static byte[] levelTable;
    static byte entryCount = 0;
    static byte[] counts;
    static String[] names;
    static short[] attempts;
    static long[] lastPlayed;
    static byte[] flags;
    static short[][][] answerCounts;
    static int fontMode = -1;

    // Whether the given level tier is unlocked for the current mode.
    public static final boolean isLevelUnlocked(int categoryIndex) {
        // In mode 2, tier n of the chosen category needs more than 9*n words in that category,
        // e.g. tier 1 needs at least 10. pendingCommand must already hold 29..37 here.
        if (chosenMode == 2) {
            if (counts[pendingCommand - 29] <= 9 * categoryIndex) {
                return false;
            }
        } else {
            // Every other mode sums all nine categories. Tier 1 needs 36 words in total and tier 2
            // needs 117. Any tier above 2 counts as unlocked.
            int totalWords = 0;
            for (int i = 0; i < 9; i++) {
                totalWords += counts[i];
            }


            switch (categoryIndex) {
            case 0:
                return true;
            case 1:
                if (totalWords < 4 * 9) {
                    return false;
                }
                break;
            case 2:
                if (totalWords < 13 * 9) {
                    return false;
                }
                break;
            }

        }
        return true;
    }
    static String currentWord;
    static int score = 0;
    static Englishtrainer midlet;

    // Category menu: three groups, each opening into three categories.
    static final void updateCategoryMenu(Graphics g, boolean commit)
    {
        switch (frameCount) {
        case 1:
            // Start on the group list with nothing expanded.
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
            switch (pollKey()) {
            // Back first collapses an open group and only leaves the screen when nothing is
            // expanded.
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
            case 1:
            case 2:
            case 50:
            case 52:
                playMusic(1);
                // Both levels wrap within 0..2, because there are always three groups and three
                // categories per group.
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
                if (cursorCol == -2) {
                    switch (screenState) {
                    case 12:
                        cursorCol = 0;
                        needsRedraw = true;
                        needsBackgroundRedraw = true;
                        busy = true;
                        break;
                    // Screen 20 picks a whole group, so the group row itself becomes the command.
                    case 20:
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
                    // Category id is 29 + 3*row + col, e.g. row 1, col 2 gives 34.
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
                        // Screen 12 only opens categories that hold at least one word. An empty
                        // category leaves the menu as it is.
                        if (counts[pendingCommand - 29] > 0) {
                            pushState((byte)14);
                            cursorCol = 0;
                            return;
                        }
                        break;
                    case 21:
                        // Screen 21 works with the 0..8 index rather than the id.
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
            drawSprite(g, 2, null, null, -1);
            drawCell(true, g, getText(2, screenState, 0, -1), (byte)4, 0, 11, (screenState == 12) ? 1 : 0, -2, 352, 31, 0, 0, 15, (byte)-1, (byte)-1, null, null, -1);
            int textY = 0;
            // Font mode 0 applies only to the calls up to the reset to -1.
            fontMode = 0;
            textY = wrapText(true, g, getText(2, screenState, 1, -1), 2, 31 + fontSizeFor(normalizeFontSize((byte)7)), 348, (byte)7, (byte)0, null, null, (byte)1);
            fontMode = -1;
            // Three groups at 32 px plus three category rows at 24 px. With the 72 added the menu
            // is 168 px high and starts at y 124, unless the wrapped text below the title ends
            // lower.
            int menuHeight = 96 + ((cursorCol != -1) ? 72 : 0);
            int menuY = 208 - menuHeight / 2;
            if (menuY < textY) {
                menuY = textY + fontSizeFor(normalizeFontSize((byte)7));
            }
            for (int i = 0; i < 3; i++) {
                if (cursorRow == i && cursorCol == -2) {
                    drawCell(true, g, "", (byte)4, 1, 15, 1, -2, 352, 30, 0, menuY + 1 + 1, 0, (byte)-1, (byte)-1, null, null, -1);
                }
                drawCell(true, g, getText(2, screenState, 2 + i, -1), (byte)4, 0, 12, (i == 0) ? 5 : ((i == 1) ? 6 : 7), -2, 254, 32, 0, menuY, 20, (byte)-1, (byte)-1, null, null, -1);
                menuY += 32;
                if (cursorCol != -2 && cursorRow == i) {
                    for (int j = 0; j < 3; j++) {
                        Object logo = null;
                        String label;
                        // A category with no words gets the generic locked label and a different
                        // style.
                        if (counts[3 * cursorRow + j] > 0) {
                            label = getText(2, screenState, 5 + 3 * i + j, -1);
                        } else {
                            label = getText(1, 30, -1, -1);
                        }
                        fontMode = 0;
                        drawCell(true, g, label, (byte)((counts[3 * cursorRow + j] > 0) ? 6 : 7), 1, 16, (cursorCol == j) ? 0 : -1, -2, 352, 24, 0, menuY, 0, (byte)-1, (byte)-1, null, null, -1);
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
        switch (frameCount) {
        case 1:
            // The add and delete operations do not request a redraw in this frame. Every other
            // entry into the screen does.
            switch (cursorCol) {
            case -6:
            case -4:
            case -3:
                break;
            default:
                needsRedraw = true;
            }
            break;
        case 2:
            switch (cursorCol) {
            case -4:
                // An empty or null name adds no entry. The five records are still saved for the
                // last index.
                if (currentWord != null && !currentWord.equals("")) {
                    entryCount++;
                    names[entryCount - 1] = new String(currentWord);
                    attempts[entryCount - 1] = -1;
                    lastPlayed[entryCount - 1] = -1L;
                }
                saveRecord(0, entryCount - 1, -1);
                saveRecord(1, entryCount - 1, -1);
                saveRecord(2, entryCount - 1, -1);
                saveRecord(3, entryCount - 1, -1);
                saveRecord(4, entryCount - 1, -1);
                if (levelTable.length > 1) {
                    itemIndex = 0;
                }
                break;
            case -3:
                // Removes entry number score by shifting later entries down one and clearing the
                // last slot.
                for (int i = score; i < entryCount; i++) {
                    if (i + 1 < entryCount) {
                        names[i] = names[i + 1];
                        attempts[i] = attempts[i + 1];
                        lastPlayed[i] = lastPlayed[i + 1];
                        flags[i] = flags[i + 1];
                    } else {
                        names[i] = null;
                        attempts[i] = -1;
                        lastPlayed[i] = -1L;
                        flags[i] = 0;
                    }
                }
                for (int j = score; j < entryCount; j++) {
                    if (j + 1 < entryCount) {
                        // Each player owns a 9x9 block of answer counts, which is shifted along
                        // with the other arrays.
                        for (int k = 0; k < 9; k++) {
                            for (int l = 0; l < 9; l++) {
                                answerCounts[j][k][l] = answerCounts[j + 1][k][l];
                            }

                        }

                    }
                }
                entryCount--;
                saveRecord(0, -1, -1);
                saveRecord(1, -1, -1);
                saveRecord(2, -1, -1);
                saveRecord(3, -1, -1);
                saveRecord(4, -1, -1);
                // score was only borrowed to hold the index being deleted.
                score = 0;
                if (levelTable.length > 1) {
                    itemIndex = 0;
                }
                break;
            }
            // -5 is set on the way to choosing the second player, so progress is not reloaded
            // between the two picks.
            if (cursorCol != -5) {
                loadProgress();
            }
            cursorCol = -2;
            cursorRow = 0;
            // When picking the second player, the row already taken by the first is skipped. The
            // cursor stays no further down than the add row.
            if (levelTable.length > 1 && itemIndex == 1 && levelTable[0] == cursorRow) {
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

                // Returns true as soon as a state is pushed or popped, and false after an ordinary
                // frame.
                popState();
                return true;
            case 1:
            case 2:
            case 50:
            case 52:
                playMusic(1);
                if (cursorCol == -2) {
                    cursorRow--;
                    if (cursorRow < 0) {
                        // The player list clamps at its ends instead of wrapping like the category
                        // menu.
                        cursorRow = 0;
                    }
                    if (levelTable.length > 1 && itemIndex == 1 && levelTable[0] == cursorRow) {
                        // If the skipped row is row 0, the cursor moves to the bottom row instead.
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
                    cursorRow++;
                    // entryCount is the add row. Screen 23 has no add row, so there the cursor
                    // stops at the last entry.
                    if (cursorRow > entryCount) {
                        cursorRow = entryCount;
                    }
                    if (screenState == 23 && cursorRow > entryCount - 1) {
                        cursorRow = (byte)(entryCount - 1);
                    }
                    if (levelTable.length > 1 && itemIndex == 1 && levelTable[0] == cursorRow) {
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
                    // Selecting an existing entry opens its two options. Selecting the add row
                    // opens screen 26.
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
                    // Records the chosen entry for the slot being filled. If another slot remains,
                    // the same screen is reopened for it.
                    levelTable[itemIndex] = cursorRow;
                    if (levelTable.length > 1 && itemIndex == 0) {
                        itemIndex++;
                        pushState((byte)11);
                        cursorCol = -5;
                        return true;
                    }
                    switch (screenState) {
                    case 11:
                        if (levelTable.length == 1) {
                            pushState((byte)13);
                        } else {
                            // Both chosen players start with flag 0.
                            flags[levelTable[0]] = 0;
                            flags[levelTable[1]] = 0;
                            itemIndex = 0;
                            pushState((byte)14);
                        }
                        cursorCol = 0;
                        return true;
                    case 23:
                        pushState((byte)24);
                        return true;
                    }
                    break;
                case 1:
                    // Delete: score carries the entry index and cursorCol -3 shows the
                    // confirmation. Resetting frameCount lets the frame 2 branch for -3 carry out
                    // the removal.
                    score = cursorRow;
                    frameCount = 0;
                    cursorRow = 0;
                    scrollOffset = 0;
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
                drawProgressBar(g, 2, 0, true, getText(1, 0, -1, -1));
                break;
            default:
                // The confirmation only draws its prompt line at the bottom and leaves the rest of
                // the screen as it was.
                if (cursorCol == -3) {
                    drawCell(true, g, getText(2, screenState, 4, -1), (byte)4, -1, 11, 0, -2, 352, 31, 0, 385, 15, (byte)-1, (byte)-1, null, null, -1);
                    needsBackgroundRedraw = false;
                    busy = false;
                } else {
                    drawSprite(g, 2, null, null, -1);
                    String texts = "";
                    int unused = 0;
                    // With two slots, the title adds the 1-based slot number.
                    if (levelTable.length > 1) {
                        texts = new StringBuffer().append(getText(2, screenState, 5, -1)).append(" ").append(itemIndex + 1).toString();
                    }
                    String initialLabel = "";
                    switch (screenState) {
                    case 11:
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
                    int menuY = 94;
                    if (menuY < textY) {
                        menuY = textY;
                    }
                    // Show five entries, scrolled so that the cursor stays visible.
                    int first = 0;
                    // Five rows are shown. Once cursorRow reaches 5, the first row shown is
                    // cursorRow - 4, e.g. cursorRow 7 shows rows 3..7.
                    if (5 - cursorRow <= 0) {
                        first = Math.abs(5 - cursorRow) + 1;
                    }
                    for (int i = first; i < 5 + first; i++) {
                        // The add row is drawn right after the last entry and ends the list.
                        // Screen 23 draws no add row.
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
                            // The list highlight is hidden while the options under an entry have
                            // focus.
                            if (cursorRow == i && cursorCol < 0) {
                                drawCell(true, g, "", (byte)4, 1, 15, 1, -2, 352, 30, 0, menuY + 1 + 1, 0, (byte)-1, (byte)-1, null, null, -1);
                            }
                            drawCell(true, g, names[i], (byte)4, 0, 12, 1, -2, 254, 32, 0, menuY, 20, (byte)-1, (byte)-1, null, null, -1);
                            menuY += 32;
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
        return false;
    }
}
