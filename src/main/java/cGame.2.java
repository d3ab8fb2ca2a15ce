import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable, PlayerListener{
    static Englishtrainer midlet;
    static cGame instance;

    static byte eScreen = -1;

    static byte[] buffer;
    static Random random = null;
    static RecordStore recordStore = null;
    static boolean soundEnabled;
    static int[] eventStack;

    static Image[] images;
    static byte frameToggle = 0;
    static boolean paintFlag = true;
    static short offsetX;
    static short offsetY;
    static Font font;
    static byte fontHeight = -1;

    static byte chapter = 0;

    static int fontMode = -1;
    static boolean hintShown = false;
    static byte chapterCount;
    static int[] delays;
    static int[] animOffsets;
    static byte animCount;

    /**
     * fontSize -1 measures with the system font, creating it on first use. Any other size sums
     * that size's glyph widths.
     */
    static final int measureText(String ch, byte fontSize) {
        int width = 0;

        int length = ch.length();
        if (fontSize != -1) {
            for (int i = 0; i < length; i++) {
                width += getCharWidth(ch.charAt(i), fontSize);
            }

            return width;
        }

        if (font == null) {
            font = Font.getFont(0, 0, 8);
            fontHeight = (byte) font.getHeight();
        }

        for (int i = 0; i < length; i++) {
            width += font.charWidth(ch.charAt(i));
        }

        return width;
    }
    /**
     * The parameter hides the static offsetX field and acts as extra spacing per character.
     * Example: "abc" with spacing 2 measures 6 pixels wider.
     */
    static final int measureTextSpaced(String ch, int offsetX) {
        int width = 0;

        int length = ch.length();

        if (font == null) {
            font = Font.getFont(0, 0, 8);
            fontHeight = (byte) font.getHeight();
        }

        for (int i = 0; i < length; i++) {
            width += font.charWidth(ch.charAt(i)) + offsetX;
        }

        return width;
    }
    
    /**
     * Maps sizes 4 to 7 to -1, the system font. Other sizes pass through unchanged.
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
     * Gives the line height for a font size. -1 is the system font's height, read lazily. Unlisted
     * sizes give 0.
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
     * Always draws with the small plain system font. alignX 1 centers on x and 2 right-aligns.
     * Returns the left edge relative to offsetX.
     */
    static final int drawTextAligned(Graphics g, String ch, int x, int y, byte fontSize, int alignX, Point2D minPoint, Point2D maxPoint, int fillColor) {
       int resultX = 0;
       int resultY = 0;
       int textWidth = cGame.measureTextSpaced(ch, 0);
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
    	   // Without both bounds, the clip is the full 352x416 area at the current offset.
    	   g.setClip(cGame.offsetX, cGame.offsetY, 352, 416);
       }

       if (fillColor != -1) {
           g.setColor(fillColor);
           if (Define.enabled) {
        	   g.fillRect(resultX - 1, resultY - 1, textWidth + 2, cGame.fontHeight + 2);
           } else {
        	   g.fillRect(resultX, resultY, textWidth, cGame.fontHeight);
           }
       }
      // With Define.enabled and the default color, the text gets a 1-pixel black outline by
      // drawing it four times, offset left, right, up and down.
      if (Define.enabled) {
    	  if (fontMode == -1) {
	            g.setColor(0x000000);
	            g.drawString(ch, resultX - 1, resultY, Graphics.LEFT | Graphics.TOP);
	            g.drawString(ch, resultX + 1, resultY, Graphics.LEFT | Graphics.TOP);
	            g.drawString(ch, resultX, resultY - 1, Graphics.LEFT | Graphics.TOP);
	            g.drawString(ch, resultX, resultY + 1, Graphics.LEFT | Graphics.TOP);
         }
      }

       // A fontMode other than -1 is used directly as the text color. Otherwise the text is white.
       if (fontMode != -1) {
    	   g.setColor(fontMode);
       } else {
    	   g.setColor(0xffffff);
       }
       g.drawString(ch, resultX, resultY, Graphics.LEFT | Graphics.TOP);
       return resultX - cGame.offsetX;
   }
   static final int drawTextScaled(Graphics g, String ch, int x, int y, byte fontSize, int alignX, Point2D minPoint, Point2D maxPoint, int fillColor) {
       int resultX = 0;
       int resultY = 0;

       // Sizes 4 to 7 fall back to the system font unless hintShown is set. Sizes 8 to 10 always
       // use bitmap glyphs.
       if (!hintShown) {
           fontSize = normalizeFontSize(fontSize);
       }
       if (fontSize == -1) {
           int result;
           int textWidth = cGame.measureTextSpaced(ch, 0);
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
               // Modes 4 and 5 center or right-align like 1 and 2, then switch to mode 3. Mode 3
               // uses x and y as given, without offsetX/offsetY and without setting a clip.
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
           
           if (alignX != 3) {
               result = x + cGame.offsetX;
               resultY = y + cGame.offsetY;
               if (minPoint == null || maxPoint == null) {
                   resultX = result;
                   g.setClip(cGame.offsetX, cGame.offsetY, 352, 416);
               } else {
                   resultX = result;
                   g.setClip(cGame.offsetX + minPoint.x, cGame.offsetY + minPoint.y, maxPoint.x - minPoint.x, maxPoint.y - minPoint.y);
               }
           } else {
               resultX = x;
               resultY = y;
           }
           if (fillColor != -1) {
               g.setColor(fillColor);
               if (Define.enabled) {
            	   g.fillRect(resultX - 1, resultY - 1, textWidth + 2, cGame.fontHeight + 2);
               } else {
            	   g.fillRect(resultX, resultY, textWidth, cGame.fontHeight);
               }
           }

           if (Define.enabled) {
        	   if (fontMode == -1) {
	                g.setColor(0x000000);
	                g.drawString(ch, resultX - 1, resultY, Graphics.LEFT | Graphics.TOP);
	                g.drawString(ch, resultX + 1, resultY, Graphics.LEFT | Graphics.TOP);
	                g.drawString(ch, resultX, resultY - 1, Graphics.LEFT | Graphics.TOP);
	                g.drawString(ch, resultX, resultY + 1, Graphics.LEFT | Graphics.TOP);
            }
         }
           if (fontMode != -1) {
        	   g.setColor(fontMode);
           } else {
        	   g.setColor(0xffffff);
           }
           g.drawString(ch, resultX, resultY, Graphics.LEFT | Graphics.TOP);
           return resultX - cGame.offsetX;
       }

       int textWidth = cGame.measureText(ch, fontSize);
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
       if (fillColor != -1) {
    	   g.setClip(cGame.offsetX, cGame.offsetY, 352, 416);
           g.setColor(fillColor);
           g.fillRect(x + cGame.offsetX, y + cGame.offsetY, textWidth, fontSizeFor(fontSize));
       }
       int letterWidth = 0;
       int length = ch.length();
       int cursor = 0;

       for (int i = 0; i < length; i++) {
           int w;
           char letter;
           letterWidth = w = cGame.getCharWidth(letter = ch.charAt(i), fontSize);
           // Spaces draw nothing but still advance the cursor by their glyph width.
           if (letter != ' ') {
        	   drawImageClipped(g, fontSize,
                       x + cursor, y,
                       cGame.getGlyphIndexIgnoringFont(letter, fontSize),
                       w, cGame.getGlyphOffset(letter, (int) fontSize),
                       minPoint, maxPoint, alignX);
           }
           cursor += w;
       }
       // The bitmap path returns x without offsetX, matching the system-font path's return value.
       return x;
   }
   
   
    /**
     * This is a greedy word wrap. It returns the y just below the last line. With isPrint false it
     * only measures. The line must be non-empty, since charAt(0) runs before any check. Example: y
     * = 10, line height 15, spacing 2 and one line give 27.
     */
    static final short wrapText(boolean isPrint, Graphics g, String line, int x, int y, int width, byte fontSize, byte align, Point2D minPoint, Point2D maxPoint, byte lineSpacing) {
        int pos = 0;
        int firstWidth = 0;
        String thisWidth = "";
        String secondSpace = "";

        if (!hintShown) {
            fontSize = normalizeFontSize(fontSize);
        }
        byte lineHeight = fontSizeFor(fontSize);
        // A 4-pixel margin is kept off the usable width.
        width -= 4;
        switch (align) {
            case 1:
            case 4: {
                x += width >> 1;
                break;
            }
        }
        int cursor = 0;
        // thisWidth is the current line's text and cursor its pixel width. secondSpace holds that
        // text as it was before the most recent space. A line is broken only at a space, or at the
        // last character, once cursor exceeds width.
        while (true) {
            char letter = line.charAt(pos++);
            // The last character is handled here, before the space test, so a trailing space is
            // kept as text.
            if (pos >= line.length()) {
                if (cursor > width) {
                    if (secondSpace.length() > 0) {
                        if (isPrint) {
                            drawTextScaled(g, secondSpace, x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        secondSpace = new StringBuffer().append(thisWidth.substring(secondSpace.length() + 1)).append(letter).append(" ").toString();
                        y += lineHeight + lineSpacing;
                        if (isPrint) {
                            drawTextScaled(g, secondSpace, x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                    } else if ((thisWidth = new StringBuffer().append(thisWidth).append(letter).toString()).lastIndexOf(' ') != -1) {
                        if (isPrint) {
                            drawTextScaled(g, thisWidth.substring(0, thisWidth.lastIndexOf(' ')), x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        y += lineHeight + lineSpacing;
                        if (isPrint) {
                            drawTextScaled(g, thisWidth.substring(thisWidth.lastIndexOf(' ') + 1, thisWidth.length()), x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                    } else if (isPrint) {
                        drawTextScaled(g, thisWidth, x, y, fontSize, align, minPoint, maxPoint, -1);
                    }
                } else {
                    thisWidth = new StringBuffer().append(thisWidth).append(letter).toString();
                    if (isPrint) {
                        drawTextScaled(g, thisWidth, x, y, fontSize, align, minPoint, maxPoint, -1);
                    }
                }
                return (short) (y + lineHeight + lineSpacing);
            }

            if (letter == ' ') {
                if (cursor > width) {
                    if (secondSpace.length() > 0) {
                        if (isPrint) {
                            drawTextScaled(g, secondSpace, x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        y += lineHeight + lineSpacing;
                        thisWidth = new StringBuffer().append(thisWidth.substring(secondSpace.length() + 1)).append(" ").toString();
                        cursor = measureText(thisWidth, fontSize);
                        secondSpace = "";
                    } else if (thisWidth.lastIndexOf(' ') != -1) {
                        if (isPrint) {
                            drawTextScaled(g, thisWidth.substring(0, thisWidth.lastIndexOf(' ')), x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        y += lineHeight + lineSpacing;
                        thisWidth = new StringBuffer().append(thisWidth.substring(thisWidth.lastIndexOf(' ') + 1, thisWidth.length())).append(" ").toString();
                        cursor = measureText(thisWidth, fontSize);
                        secondSpace = "";
                    } else {
                        if (isPrint) {
                            drawTextScaled(g, thisWidth, x, y, fontSize, align, minPoint, maxPoint, -1);
                        }
                        y += lineHeight + lineSpacing;
                        thisWidth = "";
                        cursor = 0;
                        secondSpace = "";
                    }
                } else {
                    // Remember the line before this space as the break point to use if the next
                    // word overflows.
                    secondSpace = thisWidth;
                    thisWidth = new StringBuffer().append(thisWidth).append(" ").toString();
                    firstWidth = getCharWidth(' ', fontSize);
                    cursor += firstWidth;
                }

            } else {
                thisWidth = new StringBuffer().append(thisWidth).append(letter).toString();
                firstWidth = cGame.getCharWidth(letter, fontSize);
                cursor += firstWidth;
            }
        }
    }
    
    /**
     * Turns signed bytes back into 0..255 and packs them big-endian. Example: bytes 0, 0, 1,
     * (byte)0x90 give 0x190 = 400. An alpha of 128 or more makes the result negative.
     */
    static final int packArgb(int alpha, int red, int green, int blue) {
        int value = 0;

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
     * im.bin starts with an entry count, then one 4-byte big-endian end offset per entry, then the
     * image data. Slots are filled later by loadImage, which relies on this table.
     */
    static final void loadImages() throws Exception {
		if(images == null){
			images = new Image[49];
			for(int i = 0; i < 49; i++){
				images[i] = null;
			}

			InputStream in = "/res".getClass().getResourceAsStream("/res/im.bin");
			// The count is kept in a byte, so the file must list at most 127 entries.
			chapterCount = (byte) readInt(in);
			delays = new int[chapterCount];
			byte[] buf = new byte[chapterCount * 4];
			in.read(buf);
			int j = 0;
			for(int i = 0; i < chapterCount; i++){
				delays[i] = packArgb(buf[j], buf[j + 1], buf[j + 2], buf[j + 3]);
				images[i] = null;
				j += 4;
			}
			in.close();
		}
	}

	/**
	 * Image i occupies bytes delays[i-1] to delays[i] after the header. The header is 4 +
	 * chapterCount * 4 bytes, where the extra 4 covers the leading count. Example: count 3 and
	 * delays {100, 250, 400} give a 16-byte header, so image 1 is 150 bytes read after skipping
	 * 116.
	 */
	static final void loadImage(int id) throws Exception {
		InputStream in = "/res".getClass().getResourceAsStream("/res/im.bin");
		byte[] buf;
		if(id == 0){
			buf = new byte[delays[id]];
			in.skip(chapterCount * 4 + 4);	
		}
		else{
			buf = new byte[delays[id] - delays[id - 1]];
			in.skip(chapterCount * 4 + 4 + delays[id - 1]);
		}
		in.read(buf);
		images[id] = Image.createImage(buf, 0, buf.length);
		in.close();
	}

	static final void loadAnimInfo() throws Exception {
		InputStream in = "/res".getClass().getResourceAsStream("/res/imd.bin");
		animCount = (byte) readInt(in);
		animOffsets = new int[animCount];
		byte[] b = new byte[animCount * 4];
		in.read(b);
		int j = 0;
		for(int i = 0; i < animCount; i++){
			animOffsets[i] = packArgb(b[j], b[j + 1], b[j + 2], b[j + 3]);
			j += 4;	
		}
		in.close();	
	}
	
	/**
	 * Every animation frame shares slot 21. The old one is released first so that only one is held
	 * in memory at a time.
	 */
	static final void loadAnimImage(int id) throws Exception {
		try{
			if(images[21] != null){
				images[21] = null;
				System.gc();
			}
		} catch(Exception ex){
			
		}
		InputStream in = "/res".getClass().getResourceAsStream("/res/imd.bin");
		int imgId = id;
		// Each chapter owns 12 consecutive entries in imd.bin. For example, id 3 in chapter 2
		// reads entry 27.
		switch(chapter)
		{
		case 1: imgId += 12; break;
		case 2: imgId += 24; break;
		}
		byte[] buf;
		if(imgId == 0){
			buf = new byte[animOffsets[imgId]];
			in.skip(animCount * 4 + 4);	
		}
		else{
			buf = new byte[animOffsets[imgId] - animOffsets[imgId - 1]];
			in.skip(animCount * 4 + 4 + animOffsets[imgId - 1]);
		}
		in.read(buf);
		images[21] = Image.createImage(buf, 0, buf.length);
		in.close();
		// A negative id returns without loading anything.
		loadImageIfNeeded(-1);
	}
	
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
			
			// A failed load leaves the slot null. drawSprite then returns -1, or draws a
			// placeholder shape for ids 22, 25, 27, 29 and 31.
			try{
				loadImage(id);
			} catch(Exception ex){
				
			}
		}	
	}
	
	static final void unloadImage(int id){
		if(images[id] != null){
			images[id] = null;
			System.gc();
		}	
	}
	static final short drawSprite(Graphics g, int id, int x, int y, int frame, Point2D minPoint, Point2D maxPoint, int fillColor){
		short clipX;
		short clipY;
		short clipW;
		short clipH;
		short w = 352;
		short h = 416;
		Point2D t1 = null;
		Point2D t2 = null;
		short horizFrame = -1;
		short vertFrame = -1;
		x += offsetX;
		y += offsetY;
		
		// Only these ids have a fallback drawing, so they go on without an image. Any other
		// missing image is skipped.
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
		
		if(minPoint != null){
			t1 = new Point2D(minPoint.x + offsetX, minPoint.y + offsetY);
		}
		if(maxPoint != null){
			t2 = new Point2D(maxPoint.x + offsetX, maxPoint.y + offsetY);	
		}

			switch(id){

			case 0: case 1: case 2: case 44: case 46: case 47: case 48:
				// 176 and 208 are half of the 352x416 area, so these images are centered on it.
				x += 176 - (images[id].getWidth() >> 1);
				y += 208 - (images[id].getHeight() >> 1);
				break;
			case 3:
				w = 32;
				h = 32;
				// The sheet has 4 rows per column, so the frame runs down each column before
				// moving to the next.
				horizFrame = (short) (frame >> 2);
				vertFrame = (short) (frame % 4);
				break;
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
				// Centering happens only when the caller passed x = 0.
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
			case 20:
				w = 16;
				h = 16;
				horizFrame = (short)frame;
				break;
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
				// The fallback covers only the first column, frames 0 to 2. Its color comes from
				// the row.
				if(frameCol > 0) {
					return -1;
				}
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
					if(ovalX < t1.x) {
						ovalX = t1.x;
						ovalW = (short)(352 - (t1.x - x));
					}
					if(ovalY < t1.y) {
						ovalY = t1.y;
						ovalH = (short)(416 - (t1.y - y));
					}
				}
				if(maxPoint != null) {
					if(ovalX + ovalW > t2.x) {
						ovalW = (short)(t2.x - ovalX);
					}
					if(ovalY + ovalH > t2.y) {
						ovalH = (short)(t2.y - ovalY);
					}
				}
				g.setClip(ovalX, ovalY, ovalW, ovalH);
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

			if(clipX + clipW > 352 + offsetX) {
				clipW = (short)(352 + offsetX - clipX);
			}

			if(clipY + clipH > 416 + offsetY) {
				clipH = (short)(416 + offsetY - clipY);	
			}

			// The caller's bounds are applied after the screen clamp and narrow it further. t1 and
			// t2 exist only when their points were given.
			if(minPoint != null) {
				if(clipX < t1.x) {
					clipX = t1.x;
					clipW = (short)(w - (t1.x - x));
				}

				if(clipY < t1.y) {
					clipY = t1.y;
					clipH = (short)(h - (t1.y - y));
				}
			}

			if(maxPoint != null) {
				if(clipX + clipW > t2.x) {
					clipW = (short)(t2.x - (clipX));
				}

				if(clipY + clipH > t2.y) {
					clipH = (short)(t2.y - (clipY));	
				}	
			}

			g.setClip(clipX, clipY, clipW, clipH);
			// The whole sheet is shifted left by horizFrame * w and up by vertFrame * h, so the
			// clip shows only the chosen cell. Example: id 3, frame 6 gives column 1, row 2, drawn
			// at x - 32, y - 64.
			g.drawImage(images[id],
					x - ((horizFrame >= 0) ? horizFrame * w : 0), y - ((vertFrame >= 0) ? vertFrame * h : 0),
				0);

		// Put the clipping back to the default
		if(fillColor != -1) {
			g.setClip(offsetX, offsetY, 352, 416);
			g.setColor(fillColor);
			g.drawRect(clipX, clipY, clipW, clipH);
		}
		// Returns the final left edge relative to offsetX, including any centering done above.
		return (short) (x - offsetX);
	}
}
