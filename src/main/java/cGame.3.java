import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class cGame extends Canvas implements Runnable, PlayerListener {

    public final void hideNotify() {
        try {
            // queue key -6 when hidden on screens 29..37
            if (screenState < 29 || screenState > 37) {
                return;
            }
            clearKeys();
            lastKey = -6;
            // timer is the top index of eventStack. The guard keeps the highest write at index 3,
            // so at most four events are held.
            if (timer < 3) {
                eventStack[++timer] = lastKey;
            }
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        try {
            drawScreen(g, paintFlag);
        } catch (Exception e) {
        }
    }
    static Englishtrainer midlet;
    static cGame instance;
    /**
     * -1 means no screen. buffer holds the previous screens, newest first.
     */
    static byte screenState = -1;
    static byte[] buffer;
    static Random random = null;
    static boolean soundEnabled;
    static int lastKey;
    static int[] eventStack;
    static int timer;
    static Image[] images;
    static boolean paintFlag = true;
    static Player player;
    static byte currentMusic = -1;
    static boolean needsRedraw = true;
    static byte frameCount = 0;
    static byte cursorRow = 0;
    /**
     * -1 until the real size is known.
     */
    static short screenWidth = -1;
    static short screenHeight = -1;
    /**
     * The top-left corner of the 352x416 design area on the real screen. Drawing code adds it to
     * design coordinates.
     */
    static short offsetX;
    static short offsetY;
    static short scrollOffset;
    static byte entryCount = 0;
    static short[][][] answerCounts;
    static short barY = -1;
    static short barX = -1;
    static short hoverItem = -1;
    static short panelX = -1;
    static short buttonY = -1;
    static short buttonX = -1;
    static short answerIndex = -1;
    static short hintIndex = -1;
    static byte counter = 0;
    static short barProgress = 0;
    static short barStep = -1;
    static short barWidth = -1;
    static Vector history = null;

    static final void drawImageClipped(Graphics g, int imageId, int x, int y, int reserved, int width, int frameOffset, Point2D bounds, Point2D clipSize, int flags) {
        int spare1 = 0;
        // Without a strip match the clip height is the full 416-pixel area.
        int spriteHeight = 416;
        int spare2 = 0;
        int spare3 = 0;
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
        if (flags != 3) {
            // Trims to the 352x416 area placed at offsetX/offsetY. Example: x five pixels left of
            // offsetX narrows the clip by 5.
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
                    clipX = clipOffset.x;
                    // This is recomputed from the full width minus the part left of the bound, not
                    // from the already trimmed clipW.
                    clipW = (short) (width - (clipOffset.x - x));
                }
                if (clipY < clipOffset.y) {
                    clipY = clipOffset.y;
                    clipH = (short) (spriteHeight - (clipOffset.y - y));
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
        // The frame is shifted left by frameOffset pixels so that only that slice of a horizontal
        // strip falls inside the clip.
        g.drawImage(images[imageId], x - frameOffset, y, 0);
    }

    static final void drawBackground(Graphics g, int imageIndex, Point2D pos, Point2D size, int arg) {
        // When the image is absent, a white fill stands in, over the whole screen or over pos/size
        // shifted by the offsets.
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
        drawSprite(g, imageIndex, 0, 0, 0, pos, size, arg);
    }

    static final void drawOutlinedRect(Graphics g, int y, int height, int x, int width, boolean outline, int color) {
        g.setClip(offsetX, offsetY, 352, 416);
        g.setColor(color);
        g.fillRect(x + offsetX, y + offsetY, width, height);
        if (outline) {
            // drawRect spans height + 1 rows, so one row is removed to keep the outline's bottom
            // edge on the filled area.
            --height;
            g.setColor(0xffffff);
            g.drawRect(x + offsetX, y + offsetY, width, height);
        }
    }

    static final void drawFooter(Graphics g) {
        try {
            // The position is computed lazily and bottom-aligned in the 416-pixel area. If
            // images[19] is missing, the exception leaves both fields at -1, so the next call
            // retries.
            if (barY == -1 && barX == -1) {
                barY = (short) (416 - images[19].getHeight());
                barX = 1;
            }
            drawSprite(g, 19, barX, barY, -1, null, null, -1);
            return;
        } catch (Exception e) {
        }
    }

    static final void drawTopPanel(Graphics g) {
        try {
            // hoverItem holds this sprite's y, bottom-aligned like the footer. Once set, the
            // position is never recomputed.
            if (hoverItem == -1 && panelX == -1) {
                hoverItem = (short) (416 - images[17].getHeight());
                panelX = 1;
            }
            drawSprite(g, 17, panelX, hoverItem, -1, null, null, -1);
            return;
        } catch (Exception e) {
        }
    }

    static final void drawButton(Graphics g) {
        try {
            // Placed at the bottom-right corner of the 352x416 area.
            if (buttonY == -1 && buttonX == -1) {
                buttonY = (short) (416 - images[18].getHeight());
                buttonX = (short) (352 - images[18].getWidth());
            }
            drawSprite(g, 18, buttonX, buttonY, -1, null, null, -1);
            return;
        } catch (Exception e) {
        }
    }

    static final void drawIcon(Graphics g) {
        try {
            // hintIndex is used as x and answerIndex as y, at the bottom-right corner.
            if (answerIndex == -1 && hintIndex == -1) {
                answerIndex = (short) (416 - images[43].getHeight());
                hintIndex = (short) (352 - images[43].getWidth());
            }
            drawSprite(g, 43, hintIndex, answerIndex, -1, null, null, -1);
            return;
        } catch (Exception e) {
        }
    }

    public final void playerUpdate(Player p, String event, Object data) {
        // Compared by reference against the interface constants. Clearing counter lets the next
        // playMusic call start a track.
        if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) {
            counter = 0;
        }
    }

    static final void loadMusic(int track) throws Exception {
        // The path is absolute, so the class used to reach getResourceAsStream does not matter.
        player = Manager.createPlayer(("m".getClass()).getResourceAsStream("/res/s" + track + ".mid"), "audio/midi");
        // A loop count of 1 plays the track once, so END_OF_MEDIA arrives and clears counter.
        player.setLoopCount(1);
        player.prefetch();
        player.addPlayerListener(instance);
    }

    static final void stopMusic(int program) throws Exception {
        if (player != null) {
            player.stop();
            player.close();
            // Cleared so playMusic loads a fresh player for the next track.
            player = null;
            System.gc();
        }
    }

    static final void playMusic(int program) {
        try {
            // A track plays only while nothing is marked playing (counter 0). Program 2 is the one
            // exception and may interrupt.
            if ((soundEnabled) && (counter == 0 || program == 2)) {
                if (currentMusic != program) {
                    stopMusic(-1);
                    loadMusic(program);
                } else {
                    player.stop();
                }
                player.start();
                currentMusic = (byte) program;
                counter = 1;
            }
            return;
        } catch (Exception e) {
        }
    }

    static final void pushState(byte state) {
        needsRedraw = true;
        // Shifts the 10-slot history down, dropping the oldest screen. Running from the top keeps
        // each slot from being overwritten before it is copied. buffer must hold at least 10
        // entries.
        for (byte i = 8; i >= 0; --i) {
            buffer[i + 1] = buffer[i];
        }
        buffer[0] = screenState;
        screenState = state;
        // Screens -1 and 0 load no label resource.
        if (screenState != -1 && screenState != 0) {
            try {
                String initData = readResourceString(screenState);
                splitLabels(initData);
            } catch (Exception e) {
            }
        }
        clearKeys();
        resetTurn();
        frameCount = 0;
        cursorRow = 0;
        scrollOffset = 0;
    }

    static final void popState() {
        needsRedraw = true;
        screenState = buffer[0];
        // The last slot refills with -1, so popping past the stored history yields screen -1.
        for (byte i = 0; i < 10; ++i) {
            if (i != 9) {
                buffer[i] = buffer[i + 1];
            } else {
                buffer[i] = -1;
            }
        }
        // Unlike pushState, keys and progress-bar state are left as they are here.
        if (screenState != -1 && screenState != 0) {
            try {
                String initData = readResourceString(screenState);
                splitLabels(initData);
            } catch (Exception e) {
            }
        }
        frameCount = 0;
        cursorRow = 0;
        scrollOffset = 0;
    }

    static final void resetTurn() {
        // The -1 sentinels make drawProgressBar recompute its step on the next call.
        barProgress = 0;
        barStep = -1;
        barWidth = -1;
    }

    static final void drawProgressBar(Graphics g, int totalSteps, int currentStep, boolean showText, String text) {
        try {
            // Nothing is drawn until the screen size is known.
            if (screenWidth == -1 || screenHeight == -1) {
                return;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            // Recomputed after resetTurn or a negative width. Example: 10 steps give a step of 33,
            // so ten calls fill 330 of the 332 pixels. Zero steps throw, and the exception is
            // swallowed, so nothing is drawn.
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

            byte textSize = fontSizeFor(normalizeFontSize((byte) 4));
            // This local barY shadows the static footer field, so the footer position is left
            // untouched. Example: a text size of 10 puts the label at y 376 and, after the step
            // below, the bar at y 396.
            int barY = 416 - textSize * 4;
            if (screenState == 0 && frameCount == 1) {
                g.setColor(0);
                // Anchor 20 is TOP | LEFT.
                g.drawString(text, offsetX + 176 - 20, offsetY + barY, 20);
            } else if (images[42] != null) {
                drawSprite(g, 42, 176 - (images[42].getWidth() >> 1), barY, -1, null, null, -1);
            } else {
                drawTextScaled(g, text, 176, barY, (byte) 4, 1, null, null, -1);
            }

            barY += 2 * textSize;
            g.setClip(offsetX, offsetY, 352, 416);
            g.setColor(0xff0000);
            g.drawRect(10 + offsetX, barY + offsetY, 332, textSize);
            // Progress advances on every call, so calls must match totalSteps for the bar to end
            // full.
            barProgress += barStep;

            // The fill is inset inside the outline. While barProgress is under 3 the width is not
            // positive and nothing is filled.
            g.fillRect(12 + offsetX, barY + 3 + offsetY, barProgress - 3, textSize - 5);
            return;
        } catch (Exception e) {
        }
    }

    static final int drawCell(boolean enabled, Graphics g, String text, byte fontSize, int align, int imageId, int arg, int color, int width, int height, int x, int y, int padding, byte iconLeft, byte iconRight, Point2D bounds, Point2D clipSize, int colorId) {
        int textOffset = x;
        g.setClip(offsetX, offsetY, 352, 416);
        // When color or arg is -1, no background is drawn and only the text and icons appear.
        if (color != -1 && arg != -1) {
            // textOffset takes drawSprite's return value instead of x.
            if (imageId >= 0 && images[imageId] != null && enabled) {
                textOffset = drawSprite(g, imageId, x, y, arg, bounds, clipSize, colorId);
            } else {
                // -2 picks the fill color from the image id and state
                if (color == -2) {
                    switch (imageId) {
                        case 11:
                            switch (arg) {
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
                            switch (arg) {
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
                            switch (arg) {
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
                            switch (arg) {
                                case 0:
                                    color = 7829367;
                                    // Images 14 and 15 also force the left icon to frame 11, which
                                    // draws ">" in the text fallback.
                                    iconLeft = 11;
                                    break;
                                default:
                                    color = -1;
                                    break;
                            }
                            break;
                        case 15:
                            switch (arg) {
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
                            switch (arg) {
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
                // An unmapped image/state pair leaves color at -1 and skips the fill.
                if (color != -1) {
                    switch (imageId) {
                        case 12:
                            // x 0 means centred on the 352-wide area. Example: width 200 gives x
                            // 76.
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
                        // clipSize must come with bounds. The difference gives the clip box's
                        // width and height.
                        clipAbs = new Point2D(clipSize.x - bounds.x, clipSize.y - bounds.y);
                    }
                    if (sizeAbs != null && clipAbs != null) {
                        g.setClip(sizeAbs.x, sizeAbs.y, clipAbs.x, clipAbs.y);
                    }
                    g.setColor(color);
                    g.fillRect(offsetX + x, offsetY + y, width, height);
                    g.setColor(0);
                    g.drawRect(offsetX + x, offsetY + y, width - 1, height);
                    // colorId outlines the bounds box in that colour.
                    if (colorId != -1 && sizeAbs != null && clipAbs != null) {
                        g.setClip(offsetX, offsetY, 352, 416);
                        g.setColor(colorId);
                        g.drawRect(sizeAbs.x, sizeAbs.y, clipAbs.x, clipAbs.y);
                    }
                }
            }
        }
        byte normalizedSize = normalizeFontSize(fontSize);
        byte fontHeight = fontSizeFor(normalizedSize);
        // This local offsetY shadows the static screen offset, so every later use in this method
        // means the vertical text offset, which is also the return value. Example: height 25 and
        // font height 12 give 13 / 2 = 6, rounded up to 7 because the difference is odd.
        int offsetY = (height - fontHeight) / 2;

        if ((height - fontHeight) % 2 == 1) {
            ++offsetY;
        }
        // text must not be null. Empty text is skipped.
        if (text.length() > 0) {
            // Align 1 centres, 2 right-aligns past the width, and anything else starts at
            // textOffset + padding.
            switch (align) {
                case 1:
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
            // Without images[3], arrow characters stand in for the icon sprites.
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
                // Icons are centred vertically, assuming a 32-pixel sprite. Example: height 41
                // gives 21 - 16 = 5.
                short iconHeight = (short) (height / 2);
                if (height % 2 == 1) {
                    ++iconHeight;
                }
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

    static final void releaseAllResources() {
        // The true argument also unloads the background image 2.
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

    static final void releaseImages(boolean releaseBackground) {
        unloadImage(0);
        unloadImage(1);
        unloadImage(28);
        if (releaseBackground) {
            unloadImage(2);
        }
        // The answer counts are dropped with the images, so buildRanking must not run again until
        // they are rebuilt.
        if (answerCounts != null) {
            answerCounts = null;
        }
        System.gc();
    }

    static final void buildRanking(int mode, int sortOrder, byte sortDir, byte limit) {
        int spare = 0;
        int sx = 0;
        // Replaced on every call, so earlier rankings are discarded.
        history = new Vector();
        Vector wrongList = new Vector();
        // Mode 0 takes every cell, mode 1 only the three-wide k band chosen by sortOrder (0 gives
        // 0..2, 1 gives 3..5, 2 gives 6..8), and mode 2 only k equal to sortOrder. answerCounts
        // must be at least [entryCount][9][9] and must not have been dropped by releaseImages.
        switch (mode) {
            case 0:
                for (byte i = 0; i < entryCount; ++i) {
                    for (byte j = 0; j < 9; ++j) {
                        for (byte k = 0; k < 9; ++k) {
                            Vector lm = new Vector();
                            lm.addElement(new Integer(i));
                            lm.addElement(new Integer(j));
                            lm.addElement(new Integer(k));
                            lm.addElement(new Integer(answerCounts[i][j][k]));
                            wrongList.addElement(lm);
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
                                    if (k >= 0 && k < 3) {
                                        Vector lm = new Vector();
                                        lm.addElement(new Integer(i));
                                        lm.addElement(new Integer(j));
                                        lm.addElement(new Integer(k));
                                        lm.addElement(new Integer(answerCounts[i][j][k]));
                                        wrongList.addElement(lm);
                                    }
                                    break;
                                case 1:
                                    if (k >= 3 && k < 6) {
                                        Vector lm = new Vector();
                                        lm.addElement(new Integer(i));
                                        lm.addElement(new Integer(j));
                                        lm.addElement(new Integer(k));
                                        lm.addElement(new Integer(answerCounts[i][j][k]));
                                        wrongList.addElement(lm);
                                    }
                                    break;
                                case 2:
                                    if (k >= 6 && k < 9) {
                                        Vector lm = new Vector();
                                        lm.addElement(new Integer(i));
                                        lm.addElement(new Integer(j));
                                        lm.addElement(new Integer(k));
                                        lm.addElement(new Integer(answerCounts[i][j][k]));
                                        wrongList.addElement(lm);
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
                                Vector lm = new Vector();
                                lm.addElement(new Integer(i));
                                lm.addElement(new Integer(j));
                                lm.addElement(new Integer(k));
                                lm.addElement(new Integer(answerCounts[i][j][k]));
                                wrongList.addElement(lm);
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
            int srcType = 0;
            int dx = 0;
            int dy = 0;
            int dz = 0;
            int mx = 0;
            Vector current = (Vector) wrongList.elementAt(0);
            srcType = ((Integer) current.elementAt(0)).intValue();
            dx = ((Integer) current.elementAt(1)).intValue();
            dy = ((Integer) current.elementAt(2)).intValue();
            dz = ((Integer) current.elementAt(3)).intValue();
            int my = 0;
            for (int head = 1; head < wrongList.size(); ++head) {
                Vector probe = (Vector) wrongList.elementAt(head);
                mx = ((Integer) probe.elementAt(3)).intValue();
                if (dz < mx) {
                    my = head;
                    srcType = ((Integer) probe.elementAt(0)).intValue();
                    dx = ((Integer) probe.elementAt(1)).intValue();
                    dy = ((Integer) probe.elementAt(2)).intValue();
                    dz = ((Integer) probe.elementAt(3)).intValue();
                    continue;
                }
                if (dz != mx) {
                    continue;
                }
                if (dx >= ((Integer) probe.elementAt(1)).intValue()) {
                    continue;
                }
                my = head;
                srcType = ((Integer) probe.elementAt(0)).intValue();
                dx = ((Integer) probe.elementAt(1)).intValue();
                dy = ((Integer) probe.elementAt(2)).intValue();
                dz = ((Integer) probe.elementAt(3)).intValue();
            }
            // Zero counts never reach history. Once the best remaining count is 0, the loop only
            // drains the rest.
            if (dz > 0) {
                // Each history entry holds the first index, third index, third index / 3, the
                // count and the second index, in that order. Example: k = 7 gives group 2.
                Vector entry = new Vector();
                entry.addElement(new Integer(srcType));
                entry.addElement(new Integer(dy));
                entry.addElement(new Integer(dy / 3));
                entry.addElement(new Integer(dz));
                entry.addElement(new Integer(dx));
                history.addElement(entry);
            }
            wrongList.removeElementAt(my);
            // Checked after each removal, so a limit of zero or less still lets one entry through
            // before stopping.
            if (history.size() >= limit) {
                break;
            }
        }
    }
}
