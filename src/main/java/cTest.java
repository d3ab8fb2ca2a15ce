/*
 * Runs the per-frame logic of nine small games, one run*Scene method per game, which the caller
 * invokes once each frame. Most phases add 1 to cGame.sceneStep on entry, so loading and setup
 * spread over steps 1, 2 and 3 happen on successive frames; setScene changes the phase and resets
 * sceneStep to 0. The games share the intro (tick with runPhase), the timer and HUD (countDown,
 * drawOverlay), the right/wrong banner (transition) and the end screens (runEndGame, runResults,
 * drawStatus, saveScore). Each game's loader fills shared cGame fields such as questionIds,
 * options, choices, objects, playArea and questionArea, and its play phase then reads and draws
 * them.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Drives the scene state machine of several mini-games. All state lives in static fields of cGame.
 * Each run*Scene method switches on the scene, cGame.phase: 0 loads, 1 shows the intro, 2 and 3
 * free the intro image, 4 prepares a question, 5 is play, 6 to 8 are the result banner, 9 is the
 * end of a round and 10 and 11 show results.
 */
class cTest{

	/**
	 * A per-game index whose meaning depends on the game. In the pick game it is the next word
	 * expected in reading order, in the hidden-word game the slot of the hidden word, in the catch
	 * game the item released last, and in the reading game the option index that is the right
	 * answer. Unlike the shared state, it is an instance field.
	 */
	byte
		selected;
	
	/**
	 * Intro scene, phase 1. Step 1 starts the group's music and clears keys. Step 2 loads image 26
	 * and, in a two-player game, holds on a turn screen that names the player. Later steps hand
	 * input to runPhase(g, 1) and leave for phase 2 when that returns false. The drawing at the
	 * end uses whatever flags the switch set.
	 */
	final void tick(Graphics g) throws Exception{

		// The cap stops the counter at 10 while the default branch repeats every frame.
		if (cGame.sceneStep < 10){
			cGame.sceneStep++;
		}
	
		switch(cGame.sceneStep){
			case 1:
				cGame.needsRedraw 			= true;
				cGame.needsBackgroundRedraw 		= true;
				cGame.clearKeys();
				// Games 29 to 37 fall into three groups of three, and each group has its own
				// music. For example, pendingCommand 33 gives (33 - 29) / 3 = 1 and music 4, while
				// 37 gives 2 and music 5.
				switch((cGame.pendingCommand - 29) / 3){
					case 0:
						cGame.playMusic(3);
						break;
					case 1:
						cGame.playMusic(4);
						break;
					case 2:
						cGame.playMusic(5);
						break;
				}
				break;
			case 2:
				cGame.loadImage(26);
				// Without a players array, or with a single player, step 2 only asks for a redraw,
				// and the next frame goes on to the default branch.
				if (cGame.players == null){
					cGame.needsRedraw 		= true;
					cGame.needsBackgroundRedraw 	= true;
				}else{
					if (cGame.players.length > 1){
						// Setting sceneStep back to 1 makes the next frame's increment land on 2
						// again. The turn screen therefore stays up until key -6, 8 or 53 is
						// pressed.
						cGame.sceneStep	= 1;
						switch(cGame.pollKey()){
							case -6:
							case 8:
							case 53:
								cGame.playMusic(2);
								// Only the first player sees the info screen of the default
								// branch. The second player goes straight to phase 2.
								if (cGame.currentPlayer == 0){
									cGame.sceneStep 	= 2;
									cGame.needsRedraw 		= true;
									cGame.needsBackgroundRedraw 	= true;
								}else{
									setScene((byte)2);
									return;
								}
								break;
						}
					}else{
						cGame.needsRedraw 				= true;
						cGame.needsBackgroundRedraw 			= true;
					}
				}
				break;
			default:
				if (runPhase(g, (byte)1) == false){
					setScene((byte)2);
					return;
				}
				break;
		}
	
		if (cGame.needsRedraw == true){
			cGame.needsRedraw = false;
	
			// The turn screen is drawn only while sceneStep is 1 in a two-player game, which is
			// the value step 2 leaves behind. Every other redraw shows the info screen from
			// runPhase(g, 2).
			if (cGame.players == null){
				runPhase(g, (byte)2);
			}else{
				if (cGame.players.length > 1){
					if (cGame.sceneStep == 1){
						cGame.drawBackground(g, 2, null, null, -1);
						cGame.drawCell(true, g, cGame.getText(1, 23, -1, -1), (byte)4, -1, 11, 0, -2, 352, 31, 0, 0, 15, (byte)-1, (byte)-1, null, null, -1);
						cGame.fontMode	= 0;
						// fontMode is 0 only for this call and is put back to -1 right after, as
						// around several other text calls in this class.
						short textBottom = cGame.wrapText(true, g, cGame.getText(1, 24, -1, -1), 2, 31 + cGame.fontSizeFor(cGame.normalizeFontSize((byte)7)), 348, (byte)7, (byte)0, null, null, (byte)1);
						cGame.fontMode	= -1;
						short nameY = 192;
						// The name box is at y 192, or lower when the text above it ends below
						// that.
						if (192 < textBottom) nameY = textBottom;
						cGame.drawCell(true, g, cGame.names[cGame.players[cGame.currentPlayer]], (byte)4, 1, 12, 1, 0xff00, 0xfe, 32, 0, nameY, 0, (byte)-1, (byte)-1, null, null, -1);
					}else{
						runPhase(g, (byte)2);
					}
				}else{
					runPhase(g, (byte)2);
				}
			}
		}
	}
	
	/**
	 * Does one of three jobs, chosen by the phase argument. Job 0 loads images 29 to 31 and parses
	 * the hint and explanation lists for cGame.screenState. Job 1 handles the info screen's keys,
	 * and job 2 draws that screen. It returns false only in job 1, when the player leaves the info
	 * screen; every other path returns true.
	 */
	public final boolean runPhase(Graphics g, byte phase) throws Exception{
	
		switch(phase){
			case 0:
				cGame.loadImage(29);
				cGame.loadImage(30);
				cGame.loadImage(31);
				// Both lists use the same format: one leading digit gives the entry count, and
				// each entry after it ends in '&'. For example, "2AB&CD&" gives hints {"AB",
				// "CD"}. Only one digit is read, so a list holds at most 9 entries.
				String s 	= cGame.getText(2, cGame.screenState, 1, -1);
				cGame.hints 	= new String[Integer.parseInt(s.substring(0, 1))];
				s 			= s.substring(1, s.length());
				int count 	= 0;
				// A missing '&' makes indexOf return -1 and substring throw, and more entries than
				// the count overflow the array. In both cases the exception is swallowed and the
				// entries not yet parsed stay null.
				try{
					while(s.equals("") == false){
						cGame.hints[count] = new String(s.substring(0, s.indexOf("&")));
						s = s.substring(s.indexOf("&")+1, s.length());
						count++;
					}
				}catch(Exception e2){
				}
				s 			= cGame.getText(2, cGame.screenState, 2, -1);
				cGame.explanations 	= new String[Integer.parseInt(s.substring(0, 1))];
				s 			= s.substring(1, s.length());
				count		= 0;
				try{
					while(s.equals("") == false){
						cGame.explanations[count] = new String(s.substring(0, s.indexOf("&")));
						s = s.substring(s.indexOf("&")+1, s.length());
						count++;
					}
				}catch(Exception e2){
				}
				break;
			case 1:
				// Keys -6, 8 and 53 close the info screen. Keys 1 and 50 show the hints tab
				// (infoTab 0), and 6 and 56 show the explanations tab (infoTab 1). Other keys
				// change nothing.
				switch(cGame.pollKey()){
					case -6:
					case 8:
					case 53:
						cGame.playMusic(2);
						// The lists are dropped here. tick then moves to phase 2 and returns
						// before its redraw, so runPhase(g, 2) never reads them after this.
						cGame.hints = null;
						cGame.explanations = null;
						return false;
					case 1:
					case 50:
						cGame.playMusic(1);
						cGame.infoTab 		= 0;
						cGame.needsRedraw 		= true;
						cGame.needsBackgroundRedraw 	= true;
						break;
					case 6:
					case 56:
						cGame.playMusic(1);
						cGame.infoTab 		= 1;
						cGame.needsRedraw 		= true;
						cGame.needsBackgroundRedraw 	= true;
						break;
				}
				break;
			case 2:
				cGame.drawBackground(g, 2, null, null, -1);
				int	yPos 	= 0;
				// The frame 3 + (pendingCommand - 29) / 3 gives each group of three games its own
				// title look: frame 3, 4 or 5.
				cGame.drawCell(true, g, cGame.getText(2, cGame.screenState, 0, -1), (byte)8, 1, 11, 3 + ((cGame.pendingCommand - 29) / 3), -2, 352, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
				short labelRight  = -1;
	
				short gameLabelWidth = -1;
				// labelRight becomes the widest of the four label widths. The labels are
				// right-aligned at that x and their values start 3 px after it.
				if ((gameLabelWidth = (short)cGame.measureText(cGame.getText(1, 26, -1, -1) + ":", (byte)10)) > -1) labelRight = gameLabelWidth;
	
				short hintLabelWidth = -1;
				if ((hintLabelWidth = (short)cGame.measureText(cGame.getText(1, 27, -1, -1) + ":", (byte)10)) > labelRight) labelRight = hintLabelWidth;
	
				short timeLabelWidth = -1;
				if ((timeLabelWidth = (short)cGame.measureText(cGame.getText(1, 28, -1, -1) + ":", (byte)10)) > labelRight) labelRight = timeLabelWidth;
	
				short helpLabelWidth = -1;
				if ((helpLabelWidth = (short)cGame.measureText(cGame.getText(1, 29, -1, -1) + ":", (byte)10)) > labelRight) labelRight = helpLabelWidth;
	
				// A 15 px left margin is added to the widest label. For example, with a widest
				// label of 80 px the labels end at x 95 and the values start at 98.
				labelRight = (short)(labelRight + 15);
	
				if (labelRight != -1){
					cGame.drawTextScaled(g, cGame.getText(1, 26, -1, -1) + ":", labelRight, 62, (byte)10, 2, null, null, -1);
				}else{
					cGame.drawTextScaled(g, cGame.getText(1, 26, -1, -1) + ":", 1, 62, (byte)10, 0, null, null, -1);
				}
	
				if (labelRight != -1){
					cGame.drawTextScaled(g, cGame.getText(2, cGame.screenState, 0, -1), labelRight + 3, 62, (byte)10, 0, null, null, -1);
				}else{
					cGame.drawTextScaled(g, cGame.getText(2, cGame.screenState, 0, -1), 3 + gameLabelWidth, 62, (byte)10, 0, null, null, -1);
				}
	
				if (labelRight != -1){
					// In the aligned layout, rows are three font heights apart; the other layout
					// steps one font height plus 3 px.
					yPos = 62 + (3 * cGame.fontSizeFor(cGame.normalizeFontSize((byte)10)));
				}else{
					yPos = 62 + (cGame.fontSizeFor(cGame.normalizeFontSize((byte)10)) + 3);
				}
	
				if (labelRight != -1){
					cGame.drawTextScaled(g, cGame.getText(1, 27, -1, -1) + ":", labelRight, yPos, (byte)10, 2, null, null, -1);
				}else{
					cGame.drawTextScaled(g, cGame.getText(1, 27, -1, -1) + ":", 1, yPos, (byte)10, 0, null, null, -1);
				}
	
				if (labelRight != -1){
					// The value on the hint row is the last entry of the hints list, not a page of
					// it.
					cGame.drawTextScaled(g, cGame.hints[cGame.hints.length - 1], labelRight + 3, yPos, (byte)10, 0, null, null, -1);
				}else{
					cGame.drawTextScaled(g, cGame.hints[cGame.hints.length - 1], 2 + hintLabelWidth, yPos, (byte)10, 0, null, null, -1);
				}
	
				if (labelRight != -1){
					yPos += (3 * cGame.fontSizeFor(cGame.normalizeFontSize((byte)10)));
				}else{
					yPos += (cGame.fontSizeFor(cGame.normalizeFontSize((byte)10)) + 3);
				}
	
				if (labelRight != -1){
					cGame.drawTextScaled(g, cGame.getText(1, 28, -1, -1) + ":", labelRight, yPos, (byte)10, 2, null, null, -1);
					// Shows timeLeft as minutes and seconds. 65000 ms gives 65 s and "1:05".
					// 120000 gives "2:", then "0" and an appended "0", so "2:00". 70000 gives
					// "1:10", because only seconds 1 to 9 get a leading zero.
					int time 		= cGame.timeLeft / 1000;
					cGame.drawTextScaled(g, "" + (time / 60) + ":" + ((((time % 60) < 10) && ((time % 60) != 0)) ? "0" : "") + (time % 60) + ((time % 60) == 0 ? "0" : ""), labelRight + 3, yPos, (byte)10, 0, null, null, -1);
					yPos += (3 * cGame.fontSizeFor(cGame.normalizeFontSize((byte)10)));
				}else{
					int time 		= cGame.timeLeft / 1000;
					cGame.drawTextScaled(g, cGame.getText(1, 28, -1, -1) + ":", 1, yPos, (byte)10, 0, null, null, -1);
					cGame.drawTextScaled(g, "" + (time / 60) + ":" + ((((time % 60) < 10) && ((time % 60) != 0)) ? "0" : "") + (time % 60) + ((time % 60) == 0 ? "0" : ""), 3 + timeLabelWidth, yPos, (byte)10, 0, null, null, -1);
					yPos += (cGame.fontSizeFor(cGame.normalizeFontSize((byte)10)) + 3);
				}
	
				if (labelRight != -1){
					cGame.drawTextScaled(g, cGame.getText(1, 29, -1, -1) + ":", labelRight, yPos, (byte)10, 2, null, null, -1);
				}else{
					cGame.drawTextScaled(g, cGame.getText(1, 29, -1, -1) + ":", 1, yPos, (byte)10, 0, null, null, -1);
				}
	
				// The page text starts two font heights below the last label. infoTab 0 shows a
				// hint in font 10 over 348 px, and infoTab 1 shows an explanation in font 7 over
				// 342 px; both use index pageNo.
				if (cGame.infoTab == 0){
					cGame.fontMode = 0;
					yPos 	= yPos + (2 * cGame.fontSizeFor(cGame.normalizeFontSize((byte)10)));
					// cGame.pageNo selects the page to show. It is reset to 0 when each game
					// loads.
					cGame.wrapText(true, g, cGame.hints[cGame.pageNo], 3, yPos, 348, (byte)10, (byte)1, null, null, (byte)2);
					cGame.fontMode = -1;
				}else{
					cGame.fontMode = 0;
					yPos 	= yPos + (2 * cGame.fontSizeFor(cGame.normalizeFontSize((byte)10)));
					cGame.wrapText(true, g, cGame.explanations[cGame.pageNo], 3, yPos, 342, (byte)7, (byte)1, null, null, (byte)2);
					cGame.fontMode = -1;
				}
				// The tab image sits 403 px down minus the icon height. fontHeight stands in when
				// image 19 is not loaded.
				cGame.drawSprite(g, 26, 342, 403 - (cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight()), (cGame.infoTab == 0) ? 0 : 1, null, null, -1);
				break;
		}
		return true;
	}
	
	/**
	 * Draws the score on the left of the top bar: sprite 29, frame 0, at (0, 4), with the number
	 * at x 2, centred in a 23 px strip. With a font height of 15, y = 4 + (23 - 15) / 2 = 8.
	 */
	public final void drawScore(Graphics g) throws Exception{
		int offset = 0;
		cGame.drawSprite(g, 29, 0, 4, 0, null, null, -1);
		short yPos = (short)(4 + ((23 - cGame.fontSizeFor(cGame.normalizeFontSize((byte)8))) / 2));
		cGame.drawTextScaled(g, "" + cGame.score, 2, yPos, (byte)8, -1, null, null, -1);
	}
	
	/**
	 * Draws the remaining time on the right of the top bar: sprite 29, frame 1, at x 292, with the
	 * time in m:ss form aligned at x 351. It uses the same vertical centring as drawScore.
	 */
	public final void drawTimer(Graphics g) throws Exception{
		int offset = 0;
		cGame.drawSprite(g, 29, 292, 4, 1, null, null, -1);
		short yPos 			= (short)(4 + ((23 - cGame.fontSizeFor(cGame.normalizeFontSize((byte)8))) / 2));
		int time 			= cGame.timeLeft / 1000;
		int seconds 		= time % 60;
		cGame.drawTextScaled(g, "" + (time / 60) + ":" + (((seconds < 10) && (seconds != 0)) ? "0" : "") + seconds + (seconds == 0 ? "0" : ""), 351, yPos, (byte)8, 2, null, null, -1);
	}
	
	/**
	 * Redraws the header and the result strip. A title narrower than 232 px goes into the header
	 * cell itself; a wider one is wrapped into a 230 px box at x 61 in font 5. Below the header,
	 * an 18 px strip at y 31 holds the five result icons and sprite 30 at the left.
	 */
	public final void drawBoard(Graphics g) throws Exception{
		int offset = 0;
	
		cGame.measureText(cGame.getText(2, cGame.screenState, 0, -1), cGame.normalizeFontSize((byte)8));
		
		int titleWidth = cGame.measureText(cGame.getText(2, cGame.screenState, 0, -1), (byte)8);
	
		if (titleWidth < 232){
			cGame.drawCell(true, g, cGame.getText(2, cGame.screenState, 0, -1), (byte)8, 1, 11, 3 + ((cGame.pendingCommand - 29) / 3), -2, 352, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
		}else{
			cGame.drawCell(true, g, "", (byte)8, 1, 11, 3 + ((cGame.pendingCommand - 29) / 3), -2, 352, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
			int	yPos 		= 0;
			cGame.fontSizeFor((byte)5);
			// hintShown is true only during the two wrapText calls of the wide-title case.
			cGame.hintShown		= true;
			// The first wrapText call only measures (false, null graphics). Its height is used to
			// centre the real draw on the next line.
			short textHeight = cGame.wrapText(false, null, cGame.getText(2, cGame.screenState, 0, -1), 61, 2, 230, (byte)5, (byte)1, null, null, (byte)1);
			// For example, a measured height of 20 puts the drawn text at y 2 + (31 - 20) / 2 = 7.
			cGame.wrapText(true, g, cGame.getText(2, cGame.screenState, 0, -1), 61, 2 + ((31 - textHeight) / 2), 230, (byte)5, (byte)1, null, null, (byte)1);
			cGame.hintShown		= false;
		}
	
		int	xPos 		= 136;
		int yPos 		= 0;
		cGame.drawCell(false, g, "", (byte)4, 1, 11, 0, 0, 352, 18, 0, 31, 0, (byte)-1, (byte)-1, null, null, -1);
	
		// Five result icons 16 px apart from x = 136. The frame of each comes from
		// questionResults[i]: 0 for open, 1 for wrong, 2 for right.
		for(int i = 0; i < 5; i++){
			cGame.drawSprite(g, 20, xPos, 32, cGame.questionResults[i], null, null, -1);
			xPos = xPos + 16;
		}
	
		cGame.drawSprite(g, 30, 0, 32, -1, null, null, -1);
	
		// transition places its banner from bannerY, so the banner slides in just under the 18 px
		// strip that ends at y 49.
		cGame.bannerY = 50;
	}
	
	/**
	 * Charges one frame's time. When time runs out, each result slot still open becomes wrong (1)
	 * and costs 50 points, except slot 4, with the score floored at 0. The wrong banner, phase 7,
	 * then takes its own 50 off. Example: a score of 150 with slots 3 and 4 open drops to 100 here
	 * and to 50 after the banner.
	 */
	final void countDown(Graphics g){
		cGame.timeLeft	= cGame.timeLeft - cGame.frameTime;
		if (cGame.timeLeft <= 0){
			for(int i = 0; i < 5; i++){
				if (cGame.questionResults[i] == 0){
					cGame.questionResults[i] = 1;
					if (i != 4){
						cGame.score -= 50;
					}
					if (cGame.score < 0) cGame.score = 0;
				}
			}
			// timeLeft is pinned to 0, so the timer never shows a negative value.
			cGame.timeLeft	= 0;
			setScene((byte)7);
		}
	}
	
	/**
	 * Draws only what changed: the board and score when redrawHud is set, and the timer when
	 * redrawHud is set or more than 1000 ms have passed since it was last drawn. Loaders set
	 * lastTimerDraw to timeLeft + 1000, and play phases add another 1000 on their first frame. The
	 * gap therefore starts at 2000, and the timer is drawn on that frame.
	 */
	final void drawOverlay(Graphics g) throws Exception{
		if (cGame.redrawHud == true){
			drawBoard(g);
		}
		if (cGame.redrawHud == true){
			drawScore(g);
		}
		if (((cGame.lastTimerDraw - cGame.timeLeft) > 1000) || (cGame.redrawHud == true)){
			cGame.lastTimerDraw 	= cGame.timeLeft;
			drawTimer(g);
		}
		cGame.redrawHud	= false;
	}
	
	/**
	 * Right/wrong banner. soft applies the score change and score records the result slot. A
	 * questionIndex of 100 (not yet started) would index outside questionResults, so this assumes a
	 * question has run.
	 */
	final void transition(Graphics g, short time, boolean soft, boolean score) throws Exception{
		int offset = 0;
		// sceneStep stops at 6. Steps 1 to 5 slide the banner in, and from step 6 on the banner
		// waits.
		if (cGame.sceneStep < 6){
			cGame.sceneStep++;
		}
	
		switch(cGame.sceneStep){
			// Step 1 books the answer once. Phase 6 means right: +100 points and slot value 2. Any
			// other phase counts as wrong: -50 points with a floor of 0 and slot value 1. Example:
			// a score of 30 on a wrong answer ends at 0.
			case 1:
				cGame.needsRedraw 		= true;
				cGame.redrawHud 	= true;
				cGame.elapsed 		= 0;
				if (cGame.phase == 6) {
					if (soft == true) cGame.score += 100;
					if (score == true){
						cGame.questionResults[cGame.questionIndex] = 2;
					}
				}else{
					if (soft == true) cGame.score -= 50;
					if (cGame.score < 0) cGame.score = 0;
					if (score == true){
						cGame.questionResults[cGame.questionIndex] = 1;
					}
				}
	
				if (cGame.phase == 6) {
					cGame.playMusic(6);
				}else{
					cGame.playMusic(7);
				}
				break;
			default:
				// While waiting, a round with all five slots filled ends in phase 9 after 1500 ms.
				// Otherwise the next question starts in phase 4 once the time argument has passed,
				// which is 500 ms at every call in this class.
				if (cGame.sceneStep >= 6){
					boolean complete	= true;
					for(int i = 0; i < 5; i++){
						if (cGame.questionResults[i] == 0){
							complete = false;
							break;
						}
					}
					cGame.elapsed 		+= cGame.frameTime;
					if (complete){
						if (cGame.elapsed > 1500){
							setScene((byte)9);
						}
					}else{
						if (cGame.elapsed > time){
							setScene((byte)4);
						}
					}
					// Returning here skips drawOverlay and the banner draw, so the last frame of
					// the slide stays on screen during the wait.
					return;
				}else{
					cGame.elapsed 		+= cGame.frameTime;
					cGame.needsRedraw 		= true;
				}
				break;
		}
	
		drawOverlay(g);
	
		if (cGame.needsRedraw){
			cGame.needsRedraw = false;
			int	yPos 	= 0;
			int xPos 	= 0;
			// The banner is clipped to x 150..201 and y bannerY+1..bannerY+31, and it slides down
			// 31/5 px per step. With bannerY 50, step 1 gives percent 6 and a top of 25; step 5
			// gives 31 and a top of 50, moved up one to 49.
			short height1 	= (short)(cGame.bannerY + 1);
			short height2 	= (short)(cGame.bannerY + 31);
	
			short percent = 	(short)((cGame.sceneStep * 31) / 5);
			yPos 	= cGame.bannerY - (31 - percent);
			if (cGame.sceneStep == 5) yPos--;
	
			int bannerTop = yPos;
	
			// The text y is the banner top, plus half of the space left in a 31 px band, plus 2.
			yPos 	= bannerTop + ((31 - cGame.normalizeFontSize(cGame.fontSizeFor((byte)8))) / 2) + 2;
			if (cGame.phase == 6){
				cGame.drawSprite(g, 31, 150, bannerTop, 1, new Point2D(150, height1), new Point2D(201, height2), -1);
				cGame.drawTextScaled(g, cGame.getText(1, 8, -1, -1), 176, yPos, (byte)8, 1, new Point2D(150, height1), new Point2D(201, height2), -1);
			}else{
				cGame.drawSprite(g, 31, 150, bannerTop, 0, new Point2D(150, height1), new Point2D(201, height2), -1);
				cGame.drawTextScaled(g, cGame.getText(1, 9, -1, -1), 176, yPos, (byte)8, 1, new Point2D(150, height1), new Point2D(201, height2), -1);
			}
		}
	}
	
	/**
	 * End-of-round screen, phase 9. Step 1 asks for the status draw, step 2 picks the music and
	 * loads progress, and step 3 saves in mode 1; from step 4 on, a key moves on. drawStatus runs
	 * only on step 1, before saveScore resets the score on step 3, so it shows the round's score.
	 */
	final void runEndGame(Graphics g) throws Exception{
		if (cGame.sceneStep < 10){
			cGame.sceneStep++;
		}
	
		// needsRedraw is cleared every frame here, so only step 1's request reaches drawStatus.
		cGame.needsRedraw = false;
		switch(cGame.sceneStep){
			case 1:
				cGame.needsRedraw = true;
				break;
			case 2:
				// score / 5 > 30 holds from 155 points up: 150 gives 30 and music 9, while 155
				// gives 31 and music 8. saveScore uses the same threshold for the rank.
				if ((cGame.score / 5) > 30){
					cGame.playMusic(8);
				}else{
					cGame.playMusic(9);
				}
				// loadProgress runs once, because sceneStep passes 2 only once.
				cGame.loadProgress();
				break;
			case 3:
				if (cGame.chosenMode == 1){
					saveScore();
					cGame.clearKeys();
				}
				cGame.needsBackgroundRedraw = true;
				break;
			default:
				switch(cGame.pollKey()){
					case -6:
					case 8:
					case 53:
						cGame.playMusic(2);
						setScene((byte)0);
						// Mode 1 continues the run and mode 2 returns to state 0. Any other mode
						// keeps only the setScene(0) above.
						switch(cGame.chosenMode){
							case 1:
								// One player moves straight to the next game id. Past 37 the run
								// ends: pendingCommand becomes -1 and state 27 is shown.
								if (cGame.players.length == 1){
									cGame.pendingCommand++;
									if (cGame.pendingCommand > 37){
										cGame.pendingCommand = -1;
										cGame.pushState((byte)27);
									}else{
										cGame.pushState(cGame.pendingCommand);
									}
								}else{
									// With two players, after player 0 the same game is pushed
									// again for player 1. After player 1 the turn goes back to 0,
									// the game id moves on, and phase 10 shows the comparison
									// before the next game. setScene(10) comes after setScene(0),
									// so phase 10 wins and lastScene becomes 0.
									cGame.currentPlayer++;
									if (cGame.currentPlayer > 1){
										cGame.currentPlayer = 0;
										cGame.pendingCommand++;
										if (cGame.pendingCommand > 37){
											cGame.pendingCommand = -1;
											cGame.pushState((byte)27);
										}else{
											setScene((byte)10);
										}
									}else{
										cGame.pushState(cGame.pendingCommand);
									}
								}
								return;
							case 2:
								cGame.pushState((byte)0);
								return;
						}
						break;
				}
				break;
		}
		if (cGame.needsRedraw == true){
			cGame.needsRedraw = false;
			drawStatus(g);
		}
	}
	
	/**
	 * Two-player comparison screen. pendingCommand has already been advanced, so the finished game
	 * is pendingCommand - 1.
	 */
	final void runResults(Graphics g) throws Exception{
		if (cGame.sceneStep < 10){
			cGame.sceneStep++;
		}
	
		switch(cGame.sceneStep){
			case 1:
				cGame.needsRedraw 		= true;
				cGame.needsBackgroundRedraw 	= true;
				break;
			default:
				// From step 2 on, keys -6, 8 or 53 start the next game, whose id runEndGame has
				// already stored in pendingCommand.
				switch(cGame.pollKey()){
					case -6:
					case 8:
					case 53:
						cGame.playMusic(2);
						setScene((byte)0);
						cGame.pushState(cGame.pendingCommand);
						break;
				}
				break;
		}
		if (cGame.needsRedraw == true){
			cGame.needsRedraw = false;
			cGame.drawBackground(g, 2, null, null, -1);
			cGame.drawCell(true, g, cGame.getText(2, cGame.screenState, 0, -1), (byte)4, -1, 11, 3 + ((cGame.pendingCommand - 1 - 29) / 3), -2, 352, 31, 0, 0, 15, (byte)-1, (byte)-1, null, null, -1);
	
			int firstPlayer 			= cGame.players[0];
			int secondPlayer 			= cGame.players[1];
			int firstRound 		= cGame.attempts[firstPlayer];
			int secondRound 		= cGame.attempts[secondPlayer];
			// A latest round of 9 or more uses row 8.
			if (cGame.attempts[firstPlayer] >= 9) firstRound = 8;
			if (cGame.attempts[secondPlayer] >= 9) secondRound = 8;
	
			// answerCounts is indexed by player, round, then the finished game's offset from 30.
			short firstScore = cGame.answerCounts[firstPlayer][firstRound][cGame.pendingCommand - 1 - 29];
			short secondScore 	= cGame.answerCounts[secondPlayer][secondRound][cGame.pendingCommand - 1 - 29];
	
			int y = 0;
	
			cGame.fontMode 	= 0;
			short headingBottom = cGame.wrapText(true, g, cGame.getText(1, 25, 0, -1), 2, 31 + cGame.fontSizeFor(cGame.normalizeFontSize((byte)7)), 348, (byte)7, (byte)0, null, null, (byte)1);
			cGame.fontMode 	= -1;
			// The two rows start at y 174, or one font line below the heading when the heading
			// ends lower.
			int height = 174;
			if (height < headingBottom){
				height = headingBottom + cGame.fontSizeFor(cGame.normalizeFontSize((byte)7));
			}
			y 		= height;
	
			// 0xff00 is passed instead of -2 when this player's score is at least the other's, so
			// on a tie both rows get it.
			cGame.drawCell(true, g, cGame.names[firstPlayer], (byte)4, -1, 12, 0, (firstScore >= secondScore) ? 0xff00 : -2, 254, 32, 0, y, 20, (byte)-1, (byte)-1, null, null, -1);
			byte	firstHeight = cGame.fontSizeFor(cGame.normalizeFontSize((byte)7));
			int	firstWidth  = cGame.measureText("" + firstScore, cGame.normalizeFontSize((byte)7));
			// The score ends 4 px before x 303 and is vertically centred in the 32 px row. For
			// example, a score 20 px wide starts at x 279.
			cGame.drawTextScaled(g, "" + firstScore, 303 - firstWidth - 4, y + ((32 - firstHeight) / 2), (byte)7, -1, null, null, -1);
	
			// Rows are 32 px high with 4 px between them.
			y += 32 + 4;
	
			cGame.drawCell(true, g, cGame.names[secondPlayer], (byte)4, -1, 12, 0, (secondScore >= firstScore) ? 0xff00 : -2, 254, 32, 0, y, 20, (byte)-1, (byte)-1, null, null, -1);
			byte	secondHeight = cGame.fontSizeFor(cGame.normalizeFontSize((byte)7));
			int	secondWidth  = cGame.measureText("" + secondScore, cGame.normalizeFontSize((byte)7));
			cGame.drawTextScaled(g, "" + secondScore, 303 - secondWidth - 4, y + ((32 - secondHeight) / 2), (byte)7, -1, null, null, -1);
		}
	}
	
	/**
	 * Saves the current player's stats and resets the score. Any storage exception is swallowed,
	 * and in that case the store is closed and the score is not reset.
	 */
	final void saveScore(){
		try{
			byte b 	= 0;
			if ((cGame.score / 5) > 30){
				// Rank code = chapter * 9 + game offset + 1. For example, chapter 1 on game
				// 31 gives 9 + 2 + 1 = 12. Only a higher code replaces the stored best.
				b 	= (byte)((cGame.chapter * 9) + (cGame.pendingCommand - 29) + 1);
				if (b > cGame.bestRanks[cGame.pendingCommand - 29]){
					cGame.bestRanks[cGame.pendingCommand - 29] = b;
				}
			}

			// The five calls differ only in the first argument, 0 to 4, and all pass the same
			// player id and score. If one throws, the later ones do not run.
			cGame.saveRecord(0, cGame.players[cGame.currentPlayer], cGame.score);
			cGame.saveRecord(1, cGame.players[cGame.currentPlayer], cGame.score);
			cGame.saveRecord(2, cGame.players[cGame.currentPlayer], cGame.score);
			cGame.saveRecord(3, cGame.players[cGame.currentPlayer], cGame.score);
			cGame.saveRecord(4, cGame.players[cGame.currentPlayer], cGame.score);
			cGame.score = 0;
		}catch(Exception saveException){
			cGame.closeRecordStore();
		}
	}
	
	/**
	 * Draws the end-of-round summary from the top down: a header, a player name row in mode 1,
	 * then time taken, score and rank. Each sits in a 32 px row starting at y 112, or at 144 when
	 * the name row is shown.
	 */
	final void drawStatus(Graphics g){
		cGame.drawBackground(g, 2, null, null, -1);
		cGame.drawCell(true, g, cGame.getText(1, 10, -1, -1), (byte)4, 1, 11, 3 + ((cGame.pendingCommand - 29) / 3), -2, 352, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
		int	rowY 				= 112;
		if (cGame.chosenMode == 1){
			cGame.drawCell(true, g, cGame.names[cGame.players[cGame.currentPlayer]], (byte)4, 1, 12, 3, -2, 254, 32, 0, 112, 0, (byte)-1, (byte)-1, null, null, -1);
			rowY += 32;
		}
		int	second 				= 0;
		// Rebuilds each game's start time to derive the time taken. For example, game 29 at
		// chapter 0 starts at (2 * 15 + 30) * 1000 = 60000 ms. These values must match the
		// timeLeft set in each game's loader.
		switch(cGame.screenState){
			case 29:
				second 			= ((2 - cGame.chapter) * 15) + 30;
				second 			= second * 1000;
				break;
			case 30:
				second 			= ((2 - cGame.chapter) * 20) + 40;
				second 			= second * 1000;
				break;
			case 31:
				second 			= ((2 - cGame.chapter) * 15) + 30;
				second 			= second * 1000;
				break;
			case 32:
				second 			= ((2 - cGame.chapter) * 45) + 90;
				second 			= second * 1000;
				break;
			case 33:
				second 			= ((2 - cGame.chapter) * 20) + 40;
				second 			= second * 1000;
				break;
			case 34:
				second 			= ((2 - cGame.chapter) * 60) + 60;
				second 			= second * 1000;
				break;
			case 35:
				second 			= ((2 - cGame.chapter) * 50) + 100;
				second 			= second * 1000;
				break;
			case 36:
				second 			= ((2 - cGame.chapter) * 15) + 30;
				second 			= second * 1000;
				break;
			case 37:
				second 			= ((2 - cGame.chapter) * 50) + 100;
				second 			= second * 1000;
				break;
		}
	
		// Time taken is the start time minus timeLeft. Example: game 29 at chapter 0 starts at
		// 60000 ms, so with 22000 ms left this gives 38 s, shown as "0:38". A screenState outside
		// 29..37 leaves second at 0, so the row shows the time left instead.
		byte seconds			= (byte)(Math.abs((second - cGame.timeLeft) / 1000) % 60);
		int	time 				= Math.abs((second - cGame.timeLeft) / 1000);
		cGame.drawCell(true, g, cGame.getText(1, 11, -1, -1) + " " + (time / 60) + ":" + (((seconds < 10) && (seconds != 0)) ? "0" : "") + seconds + (seconds == 0 ? "0" : ""), (byte)7, 1, 12, 4, -2, 254, 32, 0, rowY, 0, (byte)-1, (byte)-1, null, null, -1);
		rowY += 32;
	
		cGame.drawCell(true, g, cGame.getText(1, 12, -1, -1) + " " + cGame.score, (byte)7, 1, 12, 4, -2, 254, 32, 0, rowY, 0, (byte)-1, (byte)-1, null, null, -1);
		rowY += 32;
	
		// The rank title gets the average score per result slot: 400 points over 5 slots gives 80.
		cGame.drawCell(true, g, cGame.getRankTitle(cGame.score / cGame.questionResults.length, (byte)30, (byte)20), (byte)7, 1, 12, 4, -2, 254, 32, 0, rowY, 0, (byte)-1, (byte)-1, null, null, -1);
	}
	
	/**
	 * Every phase change in this class goes through here. lastScene keeps the phase being left,
	 * which the pick, hidden-word, catch and spell games read in phase 4 to tell a right banner
	 * (6) from a wrong one (7). Setting sceneStep to 0 makes the new phase start at step 1 on its
	 * next frame.
	 */
	final void setScene(byte sceneID){
		cGame.needsRedraw 			= true;
		cGame.lastScene 		= cGame.phase;
		cGame.phase 			= sceneID;
		cGame.sceneStep 		= 0;
	}
	
	/**
	 * Picture game. Loading picks five different pictures out of 12. Each question shows one
	 * picture and four names in a 2 by 2 grid, one of them right, and the player moves the
	 * highlight and confirms. Phases 6 to 11 are the shared banner and end screens.
	 */
	public final void runPictureScene(Graphics g) throws Exception{
	
		switch (cGame.phase){
			case 0:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						// Image 42 is held only during loading: steps 1 to 3 draw the progress
						// bar, and the default step unloads it.
						cGame.loadImage(42);
						cGame.needsRedraw 		= true;
						break;
					case 2:
						cGame.pageNo 		= 0;
						if (cGame.chosenMode == 1){
							// In mode 1, startRound runs for the current player's id before the
							// game's images are loaded.
							cGame.startRound(cGame.players[cGame.currentPlayer]);
						}
						cGame.releaseImages(false);
						cGame.loadImage(32);
						cGame.loadImage(37);
						cGame.loadPictureIndex();
						cGame.needsRedraw 		= true;
						break;
					case 3:
						cGame.questionResults = new short[5];
						for(int i = 0; i < 5; i++){
							cGame.questionResults[i] = 0;
						}
	
						// Each pick is drawn from a pool and removed from it, which keeps the five
						// ids distinct. For example, after ids 7 and 2 are taken, the third draw
						// comes from the 10 left.
						Vector pool = new Vector();
						for(int i = 0; i < 12; i++){
							pool.addElement(new Integer(i));
						}
	
						cGame.questionIds = new short[5];
						for(int i = 0; i < 5; i++){
							int index = cGame.randomInt(pool.size());
							cGame.questionIds[i] = (byte)((Integer)pool.elementAt( index )).intValue();
							pool.removeElementAt( index );
						}
	
						cGame.options = new short[4];
	
						runPhase(g, (byte)0);
	
						// playArea and questionArea are not points: x holds the top y and y holds
						// the height. The defaults put the play area at y 51..255 and the question
						// panel at y 254..339. They are set only when still null, so a layout left
						// from an earlier game stays.
						if (cGame.playArea == null) cGame.playArea 			= new Point2D(51, 204);
						if (cGame.questionArea == null) cGame.questionArea 	= new Point2D(254, 85);

						cGame.needsRedraw 		= true;
						break;
					default:
						cGame.unloadImage(42);
						System.gc();
						cGame.loadImage(20);
						cGame.score 			= 0;
						// Time limit in seconds: 60 at chapter 0, 45 at 1 and 30 at 2.
						cGame.timeLeft 			= ((2 - cGame.chapter) * 15) + 30;
						cGame.timeLeft 			= cGame.timeLeft * 1000;
						cGame.lastTimerDraw 	= cGame.timeLeft + 1000;
						setScene((byte)1);
						// 100 marks "no question yet". Phase 4's first step turns it into 0 and
						// otherwise adds 1. selection uses the same marker.
						cGame.questionIndex 	= 100;
						cGame.selection 		= 100;
						break;
				}
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
					switch(cGame.sceneStep){
						case 1:
						case 2:
						case 3:
							cGame.drawProgressBar(g, 3, 0, true, cGame.getText(1, 0, -1, -1));
							break;
					}
				}
				break;
			case 1:
				tick(g);
				break;
			// Entered through setScene, this phase starts with sceneStep 0. Case 1 therefore runs
			// on the first frame, frees the intro image 26 and moves on to phase 4.
			case 2:
			case 3:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
					case 2:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
				}
				break;
			case 4:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						// questionIndex counts the questions of the round from 0 to 4, and it is
						// also the slot that transition writes.
						if (cGame.questionIndex == 100){
							cGame.questionIndex = 0;
						}else{
							cGame.questionIndex++;
						}
						break;
					case 2:
						// Loads the current picture. The phase 5 redraw later centres images[21]
						// in the play area.
						cGame.loadPicture(cGame.questionIds[cGame.questionIndex]);
						break;
					case 3:
						try{
							for(int i = 0; i < 4; i++){
								cGame.options[i] = -1;
							}
	
							// the right answer goes to a random slot, the rest are distinct wrong ones
							int pos = cGame.randomInt(4);
							cGame.options[pos] 		= (byte)cGame.questionIds[cGame.questionIndex];
							// The do-while walks slots 0 to 3. A filled slot is skipped, and an
							// empty one gets a random id from randomInt(12) that is neither the
							// right id nor one already in an earlier slot. At most three wrong ids
							// are needed out of eleven, so the loop ends.
							int count 				= 0;
							boolean found 			= false;
							do{
								if (cGame.options[count] == -1){
									int check 		= cGame.randomInt(12);
									if (check != (cGame.questionIds[cGame.questionIndex])){
										found = false;
										for(int i = 0; i < count; i++){
											if (cGame.options[i] == check){
												found = true;
												break;
											}
										}
										if (found == false){
											cGame.options[count] 	= (byte)check;
											count++;
										}
									}
								}else{
									count++;
								}
							}while(count < 4);
	
							cGame.clearKeys();
							setScene((byte)5);
						}catch(Exception loadException3){
						}
						break;
				}
				break;
			case 5:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
	
				switch(cGame.sceneStep){
					case 1:
						cGame.redrawPlay 		= true;
						cGame.redrawQuestion 	= true;
						cGame.redrawHud 		= true;
						cGame.loading 		= true;
						cGame.lastTimerDraw 	= cGame.lastTimerDraw + 1000;
						cGame.selection 		= 0;
						cGame.drawBackground(g, 2, null, null, -1);
						break;
				}
	
				// The options form a 2 by 2 grid, with slots 0 and 1 in the left column and 2 and
				// 3 in the right. Keys 1/50 and 6/56 step by 1 within a column, keys 2/52 and 5/54
				// step by 2 across columns, and selection is clamped to 0..3. From slot 1, key 5
				// gives 3 and key 2 gives 0.
				switch(cGame.pollKey()){
					case -6:
						cGame.playMusic(2);
						// Key -6 leaves the game through state 8 at once, skipping the timer and
						// the drawing.
						cGame.pushState((byte)8);
						return;
					case 1:
					case 50:
						cGame.selection--;
						if (cGame.selection < 0){
							cGame.selection = 0;
						}else{
							cGame.redrawQuestion = true;
							cGame.loading    = true;
						}
						cGame.needsRedraw = true;
						break;
					case 2:
					case 52:
						cGame.selection -= 2;
						if (cGame.selection < 0){
							cGame.selection = 0;
						}
						cGame.redrawQuestion	= true;
						cGame.needsRedraw 			= true;
						cGame.loading 		= true;
						break;
					case 5:
					case 54:
						cGame.selection += 2;
						if (cGame.selection >= cGame.options.length){
							cGame.selection = (byte)(cGame.options.length - 1);
						}
						cGame.redrawQuestion 	= true;
						cGame.needsRedraw 			= true;
						cGame.loading 		= true;
						break;
					case 6:
		    		case 56:
		    			cGame.selection++;
						if (cGame.selection >= cGame.options.length){
							cGame.selection = (byte)(cGame.options.length - 1);
						}else{
							cGame.redrawQuestion 	= true;
							cGame.loading 		= true;
						}
		    			break;
					case 8:
					case 53:
						// A confirm compares the picked option's id with the question's id. It
						// returns before countDown, so that frame's time is not charged.
						if (cGame.questionIds[cGame.questionIndex] == cGame.options[cGame.selection]){
							setScene((byte)6);
						}else{
							setScene((byte)7);
						}
						return;
				}
	
				countDown(g);
				drawOverlay(g);
	
				if (cGame.redrawQuestion){
					cGame.redrawQuestion = false;
	
					// The question panel is redrawn in order: the background sprite clipped to the
					// panel, then the bar and icon frame 5, then the question text from x 53. The
					// options start 29 px below the text's start, or at the text's end when it
					// runs lower.
					int	ypos = cGame.questionArea.x + 9;
					cGame.drawSprite(g, 32, 0, cGame.playArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);
					short	barY 	= cGame.questionArea.x;
					cGame.drawSprite(g, 37, 2, barY, 1, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2, 5, null, null, -1);
	
					short textBottom;
					if ((textBottom = cGame.wrapText(true, g, cGame.getText(2, cGame.screenState, 3, -1), 53, ypos, 294, (byte)10, (byte)0, null, null, (byte)1)) > ypos + 29){
						ypos = textBottom;
					}else{
						ypos += 29;
					}
	
					for(int i = 0; i < cGame.options.length; i++){
						int	padding = 0;
						int	xpos = (i < 2) ? 10 : 176;
						int	width = 0;
						// Cells are 140 by 17 px. Odd slots sit 17 px lower, and slots 2 and 3
						// start at x 176.
						int	cellY = ypos + ((i % 2 != 0) ? 17 : 0);
	
						// Option labels are text entries 4 + 12 * chapter + id, so each
						// chapter has its own set of 12 names.
						cGame.drawCell(false, g, cGame.getText(2, cGame.screenState, 4 + (12 * cGame.chapter) + cGame.options[i], -1), (byte)9, -1, 13, -1, -1, 140, 17, xpos, cellY, 21, (byte)((cGame.selection == i) ? 11 : -1), (byte)-1, null, null, -1);
					}
				}
				if (cGame.redrawPlay){
					cGame.redrawPlay = false;
					// Fallback when no play area is set yet: it starts at y 62 and fills the
					// screen down to the question panel. For example, an 85 px panel gives 416 -
					// (85 + 62) = 269 px.
					if (cGame.playArea == null){
						int	height = 416 - (cGame.questionArea.y + 62);
						cGame.playArea = new Point2D(62, height);
					}
					cGame.drawSprite(g, 32, 0, cGame.playArea.x, -1, new Point2D(0, cGame.playArea.x), new Point2D(352, cGame.playArea.x + cGame.playArea.y), -1);
					// The picture is centred horizontally on the 352 px screen and vertically in
					// the play area.
					int	xpos = (352 - cGame.images[21].getWidth()) / 2;
					int	ypos = (cGame.playArea.y - cGame.images[21].getHeight()) / 2;
					cGame.drawSprite(g, 21, xpos, cGame.playArea.x + ypos, -1, null, null, -1);
					int	barY 		= cGame.playArea.x + cGame.playArea.y - 27;
					cGame.drawSprite(g, 37, 2, barY, 0, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2 - 1, 8, null, null, -1);
					return;
				}
				break;
			case 6:
			case 7:
			case 8:
				transition(g, (short)500, true, true);
				break;
			case 9:
				runEndGame(g);
				break;
			case 10: 
			case 11: 
				runResults(g);
				break;
		}
	}
	
	/**
	 * Maps 0 to 19 to text entries 4 to 23 of the current screen. formatValue uses it for single
	 * digits, for 10 to 19, and for the digit before the hundreds and thousands words. Any other
	 * value gives "".
	 */
	public final String getLowLabel(short piece){
		switch(piece){
			case 0:
				return cGame.getText(2, cGame.screenState, 4, -1);
			case 1:
				return cGame.getText(2, cGame.screenState, 5, -1);
			case 2:
				return cGame.getText(2, cGame.screenState, 6, -1);
			case 3:
				return cGame.getText(2, cGame.screenState, 7, -1);
			case 4:
				return cGame.getText(2, cGame.screenState, 8, -1);
			case 5:
				return cGame.getText(2, cGame.screenState, 9, -1);
			case 6:
				return cGame.getText(2, cGame.screenState, 10, -1);
			case 7:
				return cGame.getText(2, cGame.screenState, 11, -1);
			case 8:
				return cGame.getText(2, cGame.screenState, 12, -1);
			case 9:
				return cGame.getText(2, cGame.screenState, 13, -1);
			case 10:
				return cGame.getText(2, cGame.screenState, 14, -1);
			case 11:
				return cGame.getText(2, cGame.screenState, 15, -1);
			case 12:
				return cGame.getText(2, cGame.screenState, 16, -1);
			case 13:
				return cGame.getText(2, cGame.screenState, 17, -1);
			case 14:
				return cGame.getText(2, cGame.screenState, 18, -1);
			case 15:
				return cGame.getText(2, cGame.screenState, 19, -1);
			case 16:
				return cGame.getText(2, cGame.screenState, 20, -1);
			case 17:
				return cGame.getText(2, cGame.screenState, 21, -1);
			case 18:
				return cGame.getText(2, cGame.screenState, 22, -1);
			case 19:
				return cGame.getText(2, cGame.screenState, 23, -1);
			default:
				return "";
		}
	}
	
	/**
	 * Maps a tens digit from 2 to 9 to text entries 24 to 31. Other values give "".
	 */
	public final String getHighLabel(short piece){
		switch(piece){
			case 2:
				return cGame.getText(2, cGame.screenState, 24, -1);
			case 3:
				return cGame.getText(2, cGame.screenState, 25, -1);
			case 4:
				return cGame.getText(2, cGame.screenState, 26, -1);
			case 5:
				return cGame.getText(2, cGame.screenState, 27, -1);
			case 6:
				return cGame.getText(2, cGame.screenState, 28, -1);
			case 7:
				return cGame.getText(2, cGame.screenState, 29, -1);
			case 8:
				return cGame.getText(2, cGame.screenState, 30, -1);
			case 9:
				return cGame.getText(2, cGame.screenState, 31, -1);
			default:
				return "";
		}
	}
	
	// spells a number out in words
	public final String formatValue(short value){
		String result 	= "";
		int	place 		= 0;
	
		// Each digit place appends its words. Example 342: the hundreds digit 3 gives low 3 and
		// entry 32, then entry 34 with spaces because 42 > 0. The tens digit 4 gives high 4 and a
		// "-" because 2 > 0, and the units digit gives low 2. A thousands digit puts its low label
		// and entry 33 in front.
		place 			= value / 1000;
		if (place > 0){
			result += getLowLabel((short)place) + " " + cGame.getText(2, cGame.screenState, 33, -1) + " ";
		}
	
		place 			= (value % 1000) / 100;
		if (place > 0){
			result += (getLowLabel((short)place) + " " + cGame.getText(2, cGame.screenState, 32, -1));
			if ((value % 100) > 0){
				 result += " " + cGame.getText(2, cGame.screenState, 34, -1) + " ";
			}
		}
	
		place 			= (value % 100) / 10;
		if (place > 0){
			// A tens digit of 1 covers 10 to 19 with one label and returns at once, so 15 gives
			// low 15 and no units word.
			if (place <= 1){
				result += getLowLabel((short)(value % 100));
				return result;
			}else{
				result += getHighLabel((short)place);
				if ((value % 10) > 0){
					result += "-";
				}
			}
		}
	
		place 			= value % 10;
		if (place > 0){
			result += getLowLabel((short)place);
		}else{
			// Only zero reaches this point with an empty result, and it gets the label for 0. A
			// value like 300 ends with the hundreds words alone.
			if (result.equals("")){
				result = getLowLabel((short)place);
			}
		}
	
		return result;
	}
	
	/**
	 * Number game. Each question shows a random number spelled out in words, and the player types
	 * its digits. The answer is judged as soon as the typed digits reach the number's length.
	 */
	public final void runQuizScene(Graphics g) throws Exception{
	
		switch (cGame.phase){
			case 0:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.loadImage(42);
						cGame.needsRedraw 		= true;
						break;
					case 2:
						cGame.pageNo 		= 0;
						cGame.releaseImages(false);
						cGame.loadImage(32);
						cGame.loadImage(37);
						cGame.needsRedraw 		= true;
						break;
					case 3:
						cGame.needsRedraw 		= true;
						cGame.questionResults = new short[5];
						for(int i = 0; i < 5; i++){
							cGame.questionResults[i] = 0;
						}
	
						cGame.questionIds = new short[5];
						for(int i = 0; i < 5; i++){
							// Chapter 0 draws from randomInt(999) and later chapters from
							// randomInt(9999), so later numbers can have four digits.
							if (cGame.chapter == 0){
								cGame.questionIds[i] = (short)cGame.randomInt(999);
							}else{
								cGame.questionIds[i] = (short)cGame.randomInt(9999);
							}
						}
						// currentWord will hold the typed digits, choices[0] the right digits, and
						// objects[0] the spelled-out words.
						cGame.currentWord 			= new String("");
						cGame.choices 		= new String[1];
						cGame.choices[0] 	= new String("");
						cGame.objects 			= new cObject[1];
						cGame.objects[0] 			= new cObject();
						cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
	
						if (cGame.playArea == null) cGame.playArea 			= new Point2D(51, 204);
						if (cGame.questionArea == null) cGame.questionArea 	= new Point2D(254, 85);
						
						runPhase(g, (byte)0);
						break;
					default:
						cGame.unloadImage(42);
						System.gc();
						cGame.loadImage(20);
						cGame.score 			= 0;
						// Time limit in seconds: 80 at chapter 0, 60 at 1 and 40 at 2.
						cGame.timeLeft 			= ((2 - cGame.chapter) * 20) + 40;
						cGame.timeLeft 			= cGame.timeLeft * 1000;
						cGame.lastTimerDraw 	= cGame.timeLeft + 1000;
						setScene((byte)1);
						cGame.questionIndex 	= 100;
						cGame.selection 		= 100;
						break;
				}
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
					switch(cGame.sceneStep){
						case 1:
						case 2:
						case 3:
							cGame.drawProgressBar(g, 3, 0, true, cGame.getText(1, 0, -1, -1));
							break;
					}
				}
				break;
			case 1:
				tick(g);
				break;
			case 2:
			case 3:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
					case 2:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
				}
				break;
			case 4:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						if (cGame.questionIndex == 100){
							cGame.questionIndex = 0;
						}else{
							cGame.questionIndex++;
						}
						break;
					case 2:
						if (cGame.questionArea == null){
							// Fallbacks when no layout is set yet. The question panel is 43 px
							// plus the icon height (fontHeight when image 19 is missing) plus 5,
							// placed at the bottom of the 416 px screen. With a 20 px icon it is
							// 68 px high, at y 348.
							int	panelHeight 	= 43 + ((cGame.images[19] == null) ? cGame.fontHeight : cGame.images[19].getHeight()) + 5;
							cGame.questionArea 	= new Point2D(416 - panelHeight, panelHeight);
						}
	
						if (cGame.playArea == null){
							int	playHeight 	= 416 - (cGame.questionArea.y + 62);
							cGame.playArea = new Point2D(62, playHeight);
						}
						
						short 	top 		= cGame.playArea.x;
						short 	height 		= cGame.playArea.y;
	
						// The number in words is laid out as text across the full 352 px width,
						// from the play area's top to its bottom.
						String			valueText 	= formatValue(cGame.questionIds[cGame.questionIndex]);
	
						cGame.fontMode 		= 0;
						cGame.objects[0].setText(valueText, cGame.normalizeFontSize((byte)9), (byte)-1, -1, 0, top, 352, top + height);
						cGame.fontMode 		= -1;
						break;
					case 3:
						// choices[0] becomes the decimal digits, for example "342", and typed
						// input is compared with it as a string.
						cGame.choices[0] 	= "" + cGame.questionIds[ cGame.questionIndex ];
						cGame.currentWord 			= "";
						cGame.selection 		= 0;
						cGame.clearKeys();
						setScene((byte)5);
						break;
				}
				break;
			case 5:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
	
				switch(cGame.sceneStep){
					case 1:
						cGame.redrawPlay 		= true;
						cGame.redrawQuestion 	= true;
						cGame.redrawHud 		= true;
						cGame.loading 		= true;
						cGame.lastTimerDraw 	= cGame.lastTimerDraw + 1000;
						cGame.drawBackground(g, 2, null, null, -1);
						break;
					default:
						// redrawPlay is set on every play frame, so objects[0] updates and redraws
						// each frame.
						cGame.redrawPlay		= true;
						int key 				= cGame.pollKey();
						switch(key){
							// Key -7 deletes the last typed digit, if there is one.
							case -7:
								if ((cGame.currentWord.length() > 0)){
									cGame.currentWord = cGame.currentWord.substring(0, cGame.currentWord.length() - 1);
									cGame.redrawQuestion = true;
									cGame.loading    = true;
									if ((cGame.currentWord.length() > 0)) cGame.needsListRedraw = true;
								}
								break;
							case -6:
								cGame.playMusic(2);
								cGame.pushState((byte)8);
								return;
							case 48:
							case 49:
							case 50:
							case 51:
							case 52:
							case 53:
							case 54:
							case 55:
							case 56:
							case 57:
								// key - 48 turns the key code into its digit, so key 53 appends
								// "5". Once the typed length reaches the answer's, the whole
								// string decides: "342" against "342" is right, and "343" is
								// wrong.
								cGame.currentWord += key - 48;
								if (cGame.currentWord.length() == cGame.choices[0].length()){
									if (cGame.currentWord.equals(cGame.choices[0])){
										setScene((byte)6);
									}else{
										setScene((byte)7);
									}
								}
								cGame.redrawQuestion 	= true;
								cGame.loading 		= true;
								cGame.needsListRedraw 		= true;
								break;
						}
						break;
				}
	
				countDown(g);
				drawOverlay(g);
	
				if (cGame.redrawPlay){
					cGame.redrawPlay = false;
					int	x 	= 0;
					int	y 	= 0;
					int	width = 0;
					int	height = 0;
					cGame.drawSprite(g, 32, 0, cGame.playArea.x, -1, new Point2D(0, cGame.playArea.x), new Point2D(352, cGame.playArea.x + cGame.playArea.y), -1);
	
					cGame.objects[0].update();
					cGame.objects[0].draw(g);
	
					int	barY 	= cGame.playArea.x + cGame.playArea.y - 27;
					cGame.drawSprite(g, 37, 2, barY, 0, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2 - 1, 9, null, null, -1);
				}
				if (cGame.redrawQuestion){
					cGame.redrawQuestion = false;
	
					int	ypos = cGame.questionArea.x + 9;
					cGame.drawSprite(g, 32, 0, cGame.playArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);
					short	barY 	= cGame.questionArea.x;
					cGame.drawSprite(g, 37, 2, barY, 1, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2, 5, null, null, -1);
	
					short textBottom;
					// The answer is centred in the space between the end of the question text and
					// the bottom of the panel. With the panel at 254 and 85 px high, text ending
					// at 280 and a 15 px font, this gives 280 + (85 - 26 - 15) / 2 = 302.
					int answerY = (textBottom = cGame.wrapText(true, g, cGame.getText(2, cGame.screenState, 3, -1), 53, ypos, 294, (byte)10, (byte)0, null, null, (byte)1)) + (cGame.questionArea.y - (textBottom - cGame.questionArea.x) - cGame.fontSizeFor(cGame.normalizeFontSize((byte)9))) / 2;
	
					// "----" is shown until a digit is typed.
					String	answer		= cGame.currentWord.equals("") ? "----" : cGame.currentWord;
	
					cGame.drawTextScaled(g, answer, 176, answerY, (byte)9, 1, null, null, -1);
					return;
				}
				break;
			case 6:
			case 7:
			case 8:
				transition(g, (short)500, true, true);
				break;
			case 9:
				runEndGame(g);
				break;
			case 10: 
			case 11: 
				runResults(g);
				break;
		}
	}
	
	// reads the table of entry end offsets at the head of a resource file
	final void loadResourceIndex(String path) throws Exception{
		DataInputStream is = new DataInputStream(path.getClass().getResourceAsStream(path));
		// The file layout is a 4-byte count, then that many 4-byte end offsets, then the entry
		// data. Each packArgb call takes the next four bytes, and Java evaluates the byteIndex++
		// arguments left to right, so they arrive in file order. The count is cast to a byte and
		// each offset to a short.
		cGame.indexCount = (byte) cGame.readInt(is);

		cGame.entryEnds = new short[cGame.indexCount];
		byte[]	data 		= new byte[(cGame.indexCount * 4)];
		is.readFully(data);
		int byteIndex = 0;
		for (int i = 0; i < cGame.indexCount; i++){
			cGame.entryEnds[i] = (short) cGame.packArgb(data[byteIndex++], data[byteIndex++], data[byteIndex++], data[byteIndex++]);
		}
		is.close();
	}
	
	/**
	 * Reads one entry as upper-case text. Entries lie back to back after a header of 4 + 4 * count
	 * bytes: entry 0 runs from 0 to entryEnds[0], and entry n from entryEnds[n - 1] to
	 * entryEnds[n]. Example: with 2 entries and ends {10, 25}, entry 1 is 15 bytes read after
	 * skipping 12 + 10. entryEnds must come from loadResourceIndex on the same file.
	 */
	final String readEntry(String path, int indexID) throws Exception{
		DataInputStream is = new DataInputStream(path.getClass().getResourceAsStream(path));
		byte[]	data 		= null;
		if (indexID == 0){
			data 	= new byte[cGame.entryEnds[indexID]];
			is.skipBytes((cGame.indexCount * 4) + 4);
		}else{
			data 	= new byte[cGame.entryEnds[indexID] - cGame.entryEnds[indexID - 1]];
			is.skipBytes((cGame.indexCount * 4) + 4 + cGame.entryEnds[indexID - 1]);
		}
		is.readFully(data);
		is.close();
		return new String(data).toUpperCase();
	}
	
	/**
	 * Colour game. One chapter entry holds the items, and five of ids 0 to 11 are asked. Each
	 * question shows an item's text on a coloured band, with four colour options and their
	 * swatches below. The player must pick the option whose index equals the digit stored with the
	 * item, and the band's colour is never that one.
	 */
	public final void runMatchScene(Graphics g) throws Exception{
	
		switch (cGame.phase){
			case 0:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.loadImage(42);
						cGame.needsRedraw 		= true;
						break;
					case 2:
						cGame.pageNo 		= 0;
						cGame.releaseImages(false);
						cGame.loadImage(32);
						cGame.loadImage(37);
						
						loadResourceIndex("/res/c.bin");
						
						cGame.needsRedraw 		= true;
						break;
					case 3:
						cGame.needsRedraw 		= true;
						
						cGame.questionResults = new short[5];
						for(int i = 0; i < 5; i++){
							cGame.questionResults[i] = 0;
						}
	
						// The whole chapter entry stays in currentWord, and phase 4 cuts each
						// question from it.
						cGame.currentWord = readEntry("/res/c.bin", cGame.chapter);
						
						Vector pool = new Vector();
						for(int i = 0; i < 12; i++){
							pool.addElement(new Integer(i));
						}

						cGame.questionIds = new short[5];
						for(int i = 0; i < 5; i++){
							int index = cGame.randomInt(pool.size());
							cGame.questionIds[i]	= (byte)((Integer)pool.elementAt( index )).intValue();
							pool.removeElementAt( index );
						}

						cGame.options = new short[4];
						cGame.choices 		= new String[3];
						cGame.choices[0] 	= new String("");
						cGame.choices[1] 	= new String("");
						cGame.choices[2] 	= new String("");
						cGame.questionIndex 	= 100;
						cGame.selection 		= 0;
						if (cGame.playArea == null) cGame.playArea 			= new Point2D(51, 204);
						if (cGame.questionArea == null) cGame.questionArea 	= new Point2D(254, 85);

						runPhase(g, (byte)0);
						break;
					default:
						cGame.unloadImage(42);
						System.gc();
						cGame.loadImage(20);
						cGame.score 			= 0;
						cGame.timeLeft 			= ((2 - cGame.chapter) * 15) + 30;
						cGame.timeLeft 			= cGame.timeLeft * 1000;
						cGame.lastTimerDraw 	= cGame.timeLeft + 1000;
						setScene((byte)1);
						cGame.questionIndex 	= 100;
						cGame.selection 		= 100;
						break;
				}
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
					switch(cGame.sceneStep){
						case 1:
						case 2:
						case 3:
							cGame.drawProgressBar(g, 3, 0, true, cGame.getText(1, 0, -1, -1));
							break;
					}
				}
				break;
			case 1:
				tick(g);
				break;
			case 2:
			case 3:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
					case 2:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
				}
				break;
			case 4:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						if (cGame.questionIndex == 100){
							cGame.questionIndex = 0;
						}else{
							cGame.questionIndex++;
						}
						break;
					case 2:
						// Each item is stored as "id{", a digit and the text, ended by "}" and the
						// next id. Example: "3{2SOME TEXT}4" for id 3 gives choices[0] "2" and
						// choices[1] "SOME TEXT". The next item's marker must follow, so id 11
						// needs "}12".
						String entry 	= cGame.currentWord.substring(cGame.currentWord.indexOf("" + cGame.questionIds[cGame.questionIndex] + "{"), cGame.currentWord.indexOf("}" + (cGame.questionIds[cGame.questionIndex] + 1)));
						entry 			= entry.substring(entry.indexOf("{") + 1, entry.length());
	
						cGame.choices[0] 	= entry.substring(0, 1);
						cGame.choices[1] 	= entry.substring(1, entry.length());
						break;
					case 3:
						for(int i = 0; i < 4; i++){
							cGame.options[i] = -1;
						}
	
						// The right index, which is the item's digit, goes to a random slot. The
						// do-while fills the other slots from randomInt(7) with indexes that are
						// neither the right one nor already in an earlier slot.
						cGame.options[cGame.randomInt(4)] 	= (byte)Integer.parseInt(cGame.choices[0]);
						int count 				= 0;
						boolean found 			= false;
						do{
							if (cGame.options[count] == -1){
								int check 		= cGame.randomInt(7);
								if (check != (byte)Integer.parseInt(cGame.choices[0])){
									found = false;
									for(int i = 0; i < count; i++){
										if (cGame.options[i] == check){
											found = true;
											break;
										}
									}
									if (found == false){
										cGame.options[count] 	= (byte)check;
										count++;
									}
								}
							}else{
								count++;
							}
						}while(count < 4);
	
						// the colour shown must not be the one that is named
						int shownSlot;
						do{
							shownSlot 				= cGame.randomInt(4);
							// choices[2] keeps the slot whose colour fills the band.
							cGame.choices[2] 	= "" + shownSlot;
						}while(cGame.options[shownSlot] == (byte)Integer.parseInt(cGame.choices[0]));
	
						cGame.clearKeys();
						setScene((byte)5);
						break;
				}
				break;
			case 5:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}

				switch(cGame.sceneStep){
					case 1:
						cGame.redrawPlay 		= true;
						cGame.redrawQuestion 	= true;
						cGame.redrawHud 		= true;
						cGame.loading 		= true;
						cGame.selection 		= 0;
						cGame.lastTimerDraw 	= cGame.lastTimerDraw + 1000;
						cGame.drawBackground(g, 2, null, null, -1);
						break;
				}
				// Uses the same 2 by 2 grid and key rules as the picture game.
				switch(cGame.pollKey()){
					case -6:
						cGame.playMusic(2);
						cGame.pushState((byte)8);
						return;
					case 1:
					case 50:
						cGame.selection--;
						if (cGame.selection < 0){
							cGame.selection = 0;
						}else{
							cGame.redrawQuestion = true;
						}
						cGame.loading 	= true;
						cGame.needsRedraw 		= true;
						break;
					case 2:
					case 52:
						cGame.selection -= 2;
						if (cGame.selection < 0){
							cGame.selection = 0;
						}
						cGame.redrawQuestion	= true;
						cGame.loading 		= true;
						cGame.needsRedraw 			= true;
						break;
					case 5:
					case 54:
						cGame.selection += 2;
						if (cGame.selection >= cGame.options.length){
							cGame.selection = (byte)(cGame.options.length - 1);
						}
						cGame.redrawQuestion 	= true;
						cGame.loading 		= true;
						cGame.needsRedraw 			= true;
						break;
					case 6:
		    		case 56:
		    			cGame.selection++;
						if (cGame.selection >= cGame.options.length){
							cGame.selection = (byte)(cGame.options.length - 1);
						}else{
							cGame.redrawQuestion 	= true;
						}
						cGame.loading 	= true;
		    			break;
					case 8:
					case 53:
						// The answer is right when the picked slot holds the item's digit, which
						// is parsed again from choices[0].
						if (cGame.options[cGame.selection] == (byte)Integer.parseInt(cGame.choices[0])){
							setScene((byte)6);
						}else{
							setScene((byte)7);
						}
						return;
				}

				countDown(g);
				drawOverlay(g);
	
				if (cGame.redrawQuestion){
					cGame.redrawQuestion = false;
	
					int	ypos = cGame.questionArea.x + 9;
					cGame.drawSprite(g, 32, 0, cGame.playArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);
					short	barY 	= cGame.questionArea.x;
					cGame.drawSprite(g, 37, 2, barY, 1, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2, 5, null, null, -1);
	
					short textBottom;
					if ((textBottom = cGame.wrapText(true, g, cGame.getText(2, cGame.screenState, 3, -1), 53, ypos, 294, (byte)10, (byte)0, null, null, (byte)1)) > ypos + 29){
						ypos = textBottom;
					}else{
						ypos += 29;
					}
	
					for(int i = 0; i < cGame.options.length; i++){
						int	padding = 0;
						int	xpos = (i < 2) ? 10 : 176;
						int	width = 0;
						int	cellY = ypos + ((i % 2 != 0) ? 17 : 0);
						// Each option gets a 15 px swatch, 22 px right of its cell's x, in the
						// colour of its index. Its label is text entry 4 plus the index, prefixed
						// with "-".
						switch(cGame.options[i]){
							case 0:
								g.setColor(0x0000ff);
								break;
							case 1:
								g.setColor(0xff0000);
								break;
							case 2:
								g.setColor(0x00ff00);
								break;
							case 3:
								g.setColor(0xffff00);
								break;
							case 4:
								g.setColor(0xffffff);
								break;
							case 5:
								g.setColor(0x000000);
								break;
							case 6:
								g.setColor(0x940001);
								break;
						}
	
						// offsetX and offsetY are added to each coordinate by hand because g is
						// drawn on directly here, and the clip is first reset to the full 352 by
						// 416 screen.
						g.setClip(cGame.offsetX, cGame.offsetY, 352, 416);
						g.fillRect(cGame.offsetX + xpos - padding + 16 + 5 + 1, cGame.offsetY + cellY + padding, 15, 15);
						cGame.drawCell(false, g, "-" + cGame.getText(2, cGame.screenState, 4 + cGame.options[i], -1), (byte)9, -1, 13, -1, -1, 140, 17, xpos - padding, cellY, 38, (byte)((cGame.selection == i) ? 11 : -1), (byte)-1, null, null, -1);
					}
				}
				if (cGame.redrawPlay){
					cGame.redrawPlay = false;
					if (cGame.playArea == null){
						int	height = 416 - (cGame.questionArea.y + 62);
						cGame.playArea = new Point2D(62, height);
					}
					int	fillColor = 0;
					// The band's fill comes from the option in slot choices[2], which the loader
					// chose so that it differs from the right answer.
					switch(cGame.options[Integer.parseInt(cGame.choices[2])]){
						case 0:
							fillColor = 0x0000ff;
							break;
						case 1:
							fillColor = 0xff0000;
							break;
						case 2:
							fillColor = 0x00ff00;
							break;
						case 3:
							fillColor = 0xffff00;
							break;
						case 4:
							fillColor = 0xbbbbbb;
							break;
						case 5:
							fillColor = 0x000000;
							break;
						case 6:
							fillColor = 0x940001;
							break;
					}

					cGame.drawSprite(g, 32, 0, cGame.playArea.x, -1, new Point2D(0, cGame.playArea.x), new Point2D(352, cGame.playArea.x + cGame.playArea.y), -1);

					cGame.drawOutlinedRect(g, cGame.playArea.x, cGame.playArea.y - 2, 0, 352, false, fillColor);
					// The item's text is centred on x 176 in the middle of the band.
					cGame.drawTextScaled(g, cGame.choices[1], 176, cGame.playArea.x + ((cGame.playArea.y / 2) - cGame.fontSizeFor(cGame.normalizeFontSize((byte)8)) / 2 * 1), (byte)8, 1, null, null, -1);
									
					int ypos = cGame.playArea.x + cGame.playArea.y - 27;

					cGame.drawSprite(g, 37, 2, ypos, 0, null, null, -1);
					cGame.drawSprite(g, 3, 19, ypos - 2 - 1, 3, null, null, -1);
					return;
				}
				break;
			case 6:
			case 7:
			case 8:
				transition(g, (short)500, true, true);
				break;
			case 9:
				runEndGame(g);
				break;
			case 10: 
			case 11: 
				runResults(g);
				break;
		}
	}
	
	/**
	 * Word pick: loads sentence `pos` for the current chapter and scatters its words as
	 * floating items in shuffled columns.
	 */
	public final void loadRound(int pos) throws Exception{
		try{
			// The previous round's words and objects are released first.
			if (cGame.choices != null) cGame.choices = null;
	
			cGame.currentWord = null;
	
			if (cGame.objects != null){
				for(int i = 0; i < cGame.objects.length; i++) cGame.objects[i].release();
				cGame.objects = null;
			}
			System.gc();
		}catch(Exception e2){
		}
	
		int total 			= 0;
		// Entry = chapter * 10 + pos.
		cGame.currentWord 		= readEntry("/res/gr1.bin", (cGame.chapter * 10) + pos);
		// The word count is the number of spaces plus one: "THE CAT SAT" has 2 spaces and 3 words.
		char[] fill = cGame.currentWord.toCharArray();
		for(int i = 0; i < fill.length; i++){
			if (fill[i] == ' ') total++;
		}
		total++;
	
	    //Populate answer values
		String rest 				= new String(cGame.currentWord);
		cGame.choices 			= new String[total];
		try{
			int currentAnswer 			= 0;
		    while(rest.equals("") == false){
		    	if (rest.indexOf(" ") != -1){
					cGame.choices[currentAnswer] = new String(rest.substring(0, rest.indexOf(" ")));
					rest 			= rest.substring(rest.indexOf(" ") + 1, rest.length());
					currentAnswer++;
				}else{
					cGame.choices[currentAnswer] = new String(rest);
		    		rest = "";
				}
		    }
		}catch(Exception e){
		}
	
		// The sentence's wrapped height over 342 px, plus 6, sizes the question panel. The
		// computed panel is used only when questionArea is still null; otherwise both areas get
		// the fixed 254/85 and 51/204 layout.
		int height		= cGame.wrapText(false, null, cGame.currentWord, 0, 0, 342, (byte)10, (byte)1, null, null, (byte)1);
		height 		+= 6;
	
		int	panelHeight 	= 31 + height + (cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight()) + 3;
		int	panelTop 	= 416 - panelHeight;
	
		if (cGame.questionArea == null){
			cGame.questionArea = new Point2D(panelTop, panelHeight);
		}else{
			cGame.questionArea.set(254, 85);
		}
	
		int	playHeight 	= 416 - (cGame.questionArea.y + 62);
	
		if (cGame.playArea == null){
			cGame.playArea = new Point2D(62, playHeight);
		}else{
			cGame.playArea.set(51, 204);
		}
	
		short	top 		= cGame.playArea.x;
		short	areaHeight 	= cGame.playArea.y;
	
		// spread the words over evenly spaced, shuffled columns
		int	step 		= 331 / total;
		Vector columns 	= new Vector();
		for(int i = 0; i < total; i++){
			columns.addElement(new Integer(i * step));
		}
	
		cGame.objects = new cObject[total];
		cGame.fontMode		= 0;
		for(int i = 0; i < total; i++){
			cGame.objects[i] = new cObject();
			cGame.objects[i].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
			int index = cGame.randomInt(columns.size());
			int xpos = 10 + ((Integer)columns.elementAt(index)).intValue();
			columns.removeElementAt(index);
			cGame.objects[i].setFloatingText(cGame.choices[i], cGame.normalizeFontSize((byte)9), (byte)-1, -1, 1, top, 351, top + areaHeight - 2, xpos);
		}
		cGame.fontMode 	= -1;
		// Once the objects have the words, each entry of choices becomes dashes of the same
		// length, so "CAT" becomes "---". Phase 5 fills each word back in when it is picked.
		for(int i = 0; i < total; i++){
			int length 		= cGame.choices[i].length();
			cGame.choices[i] 	= "";
			for(int k = 0; k < length; k++){
				cGame.choices[i] += "-";
			}
		}
	
		System.gc();
	}
	
	/**
	 * Tests the cursor against a 38 by 57 px box centred on each active item, and takes the first
	 * item in array order that holds the cursor strictly inside. Example: an item at (100, 200) of
	 * size 40 by 20 has its centre at (120, 210) and its box from x 101 to 139 and y 182 to 239.
	 */
	public final void checkHit(){
		for(int i = 0; i < cGame.objects.length; i++){
			if (cGame.objects[i].active == 1){
				int	x 	= cGame.objects[i].position.x + (cGame.objects[i].size.x >> 1) - 19;
				int	y 	= cGame.objects[i].position.y + (cGame.objects[i].size.y >> 1) - 28;
				if ((x < cGame.cursorPos.x) && (y < cGame.cursorPos.y)){
					if ((x + 38) > cGame.cursorPos.x) {
						if ((y + 57) > cGame.cursorPos.y){
							cGame.playMusic(10);
							cGame.selection 	= (byte)i;
							// The hit item goes to state 2, and selection holds its index, which
							// stops cursor moves until phase 5 clears it.
							cGame.objects[i].setState((byte)2);
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Word-pick game. Each question loads a sentence whose words drift through the play area, and
	 * the player steers a cursor and presses 53 on the words in reading order. A pick out of order
	 * brings the wrong banner, and the same sentence goes on after it.
	 */
	public final void runPickScene(Graphics g) throws Exception{
	
		switch (cGame.phase){
			case 0:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.loadImage(42);
						cGame.needsRedraw 		= true;
						break;
					case 2:
						cGame.pageNo 		= 0;
						cGame.releaseImages(false);
						cGame.loadImage(33);
						cGame.loadImage(38);
						
						loadResourceIndex("/res/gr1.bin");
						
						cGame.needsRedraw 		= true;
						break;
					case 3:
						cGame.needsRedraw 		= true;
						
						cGame.questionResults = new short[5];
						for(int i = 0; i < 5; i++){
							cGame.questionResults[i] = 0;
						}
	
						Vector pool = new Vector();
						// Each chapter has ten sentences, and five different ones are chosen.
						for(int i = 0; i < 10; i++){
							pool.addElement(new Integer(i));
						}
	
						cGame.questionIds = new short[5];
						for(int i = 0; i < 5; i++){
							int index = cGame.randomInt(pool.size());
							cGame.questionIds[i] 	= (byte)((Integer)pool.elementAt( index )).intValue();
							pool.removeElementAt( index );
						}
	
						if (cGame.playArea == null) cGame.playArea 			= new Point2D(51, 204);
						if (cGame.questionArea == null) cGame.questionArea 	= new Point2D(254, 85);
						runPhase(g, (byte)0);
						break;
					case 4:
						// Step 4 loads this game's images. cursorOffset in phase 4 reads the size
						// of image 23.
						cGame.loadImage(22);
						cGame.loadImage(23);
						break;
					default:
						cGame.unloadImage(42);
						System.gc();
						cGame.loadImage(20);
						cGame.score 			= 0;
						cGame.timeLeft 			= ((2 - cGame.chapter) * 45) + 90;
						cGame.timeLeft 			= cGame.timeLeft * 1000;
						cGame.lastTimerDraw 	= cGame.timeLeft + 1000;
						setScene((byte)1);
						cGame.questionIndex 	= 100;
						cGame.selection 		= 100;
						break;
				}
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
					switch(cGame.sceneStep){
						case 1:
						case 2:
						case 3:
						case 4:
							cGame.drawProgressBar(g, 4, 0, true, cGame.getText(1, 0, -1, -1));
							break;
					}
				}
				break;
			case 1:
				tick(g);
				break;
			case 2:
			case 3:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
					case 2:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
				}
				break;
			case 4:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						if (cGame.questionIndex == 100){
							cGame.questionIndex = 0;
						}else{
							cGame.questionIndex++;
						}
						break;
					case 2:
						// After a wrong banner the sentence stays. The wrongly picked item is made
						// active again with a new leftward speed of -(randomInt(50) + 10), and its
						// state and timer are reset. questionIndex still moved on in step 1, so
						// each wrong pick also uses up a result slot.
						if (cGame.lastScene == 7){
							cGame.objects[cGame.selection].velocity.set(-(cGame.randomInt(50) + 10), -1);
							cGame.objects[cGame.selection].active 	= 1;
							cGame.objects[cGame.selection].setState((byte)0);
							cGame.objects[cGame.selection].timer 		= 0;
							cGame.selection 						= 100;
						}else{
							// A new sentence is loaded at the start or after a right banner.
							// selected restarts at the first word, and the cursor restarts at the
							// middle of the play area. cursorOffset is half the cursor image's
							// size, so the image centres on cursorPos.
							loadRound(cGame.questionIds[cGame.questionIndex]);
							cGame.selection 						= 100;
							selected 								= 0;
	
							if (cGame.cursorPos == null){
								cGame.cursorPos = new Point2D(176, cGame.playArea.x + (cGame.playArea.y / 2));
							}else{
								cGame.cursorPos.set(176, cGame.playArea.x + (cGame.playArea.y / 2));
							}
	
							if (cGame.cursorOffset == null){
								cGame.cursorOffset = new Point2D(cGame.images[23].getWidth() / 2, cGame.images[23].getHeight() / 2);
							}else{
								cGame.cursorOffset.set(cGame.images[23].getWidth() / 2, cGame.images[23].getHeight() / 2);
							}
						}
						break;
					case 3:
						setScene((byte)5);
						cGame.needsRedraw = true;
						break;
				}
				break;
			case 5:
				// This phase does not count sceneStep. Instead, the needsRedraw left set by phase
				// 4 and setScene triggers the one-time setup on the first frame.
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
	
					cGame.redrawPlay 		= true;
					cGame.redrawQuestion 	= true;
					cGame.redrawHud 		= true;
					cGame.loading 		= true;
					cGame.lastTimerDraw 	= cGame.lastTimerDraw + 1000;
					cGame.drawBackground(g, 2, null, null, -1);
				}
	
				// Uses lastKey rather than pollKey, so a held key keeps moving the cursor every
				// frame. Moves are ignored while an item is selected (selection != 100).
				short MAX_SPEED 	= 7;
	
				cGame.redrawPlay 			= true;
				switch(cGame.lastKey){
					case -6:
						cGame.playMusic(2);
						cGame.pushState((byte)8);
						return;
					case 1:
					case 50:
						if (cGame.selection == 100) {
							// The cursor moves 7 px per frame, and its centre is clamped so the
							// image stays inside the play area vertically and the 352 px screen
							// horizontally. With the default area top at 51 and a 20 px offset,
							// the top limit is 71.
							cGame.cursorPos.y -= MAX_SPEED;
							if ((cGame.playArea.x + cGame.cursorOffset.y) > cGame.cursorPos.y) {
								cGame.cursorPos.y = (short)(cGame.playArea.x + cGame.cursorOffset.y);
							}
						}
						break;
					case 2:
					case 52:
						if (cGame.selection == 100) {
							cGame.cursorPos.x -= MAX_SPEED;
							if (cGame.cursorOffset.x > cGame.cursorPos.x) {
								cGame.cursorPos.x = cGame.cursorOffset.x;
							}
						}
						break;
					case 5:
					case 54:
						if (cGame.selection == 100) {
							cGame.cursorPos.x += MAX_SPEED;
							if ((352 - cGame.cursorOffset.x) < cGame.cursorPos.x) {
								cGame.cursorPos.x = (short)(352 - cGame.cursorOffset.x);
							}
						}
						break;
					case 6:
		    		case 56:
		    			if (cGame.selection == 100) {
							cGame.cursorPos.y += MAX_SPEED;
							if (((cGame.playArea.x + cGame.playArea.y) - cGame.cursorOffset.y) < cGame.cursorPos.y) {
								cGame.cursorPos.y = (short)((cGame.playArea.x + cGame.playArea.y) - cGame.cursorOffset.y);
							}
		    			}
		    			break;
					case 53:
						if (cGame.selection == 100){
							checkHit();
						}
						break;
				}
	
				countDown(g);
				drawOverlay(g);
	
				if (cGame.redrawPlay){
					cGame.redrawPlay = false;
					int	xpos 	= 0;
					int	ypos 	= 0;
					int	width = 0;
					int	height = 0;
					cGame.drawSprite(g, 33, 0, cGame.playArea.x, -1, new Point2D(0, cGame.playArea.x), new Point2D(352, cGame.playArea.x + cGame.playArea.y), -1);
	
					// Items are updated and drawn from last to first, so item 0 ends up on top.
					for(int i = cGame.objects.length - 1; i >= 0; i--){
						cGame.objects[i].update();
						cGame.objects[i].draw(g);
					}
	
					cGame.drawSprite(g, 23, cGame.cursorPos.x - cGame.cursorOffset.x, cGame.cursorPos.y - cGame.cursorOffset.y, -1, null, null, -1);
	
					if (cGame.selection != 100){
						// The picked item is judged once its own state reaches 5; until then the
						// frame only animates it.
						switch(cGame.objects[cGame.selection].state){
							case 5:
								// words have to be picked in reading order
								if (cGame.selection != selected){
									cGame.animTicks = 0;
									setScene((byte)7);
								}else{
									cGame.choices[cGame.selection] 	= cGame.objects[cGame.selection].text;
									cGame.redrawQuestion 				= true;
									cGame.loading 					= true;
									selected++;
									cGame.selection 					= 100;
									// selected counts the words found in order. With 3 words,
									// picks of items 0, 1 and 2 bring it to 3 and start the right
									// banner.
									if (selected == cGame.objects.length){
										cGame.animTicks = 0;
										setScene((byte)6);
									}
								}
								break;
							default:
								break;
						}
					}
	
					int	barY 	= cGame.playArea.x + cGame.playArea.y - 27;
					cGame.drawSprite(g, 38, 2, barY, 0, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2 - 1, 4, null, null, -1);
				}
				if (cGame.redrawQuestion){
					cGame.redrawQuestion = false;
					int	y = cGame.questionArea.x + 9;
					cGame.drawSprite(g, 33, 0, cGame.playArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);
					short	barY 	= cGame.questionArea.x;
					cGame.drawSprite(g, 38, 2, barY, 1, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2, 5, null, null, -1);

					short textBottom;
					if ((textBottom = cGame.wrapText(true, g, cGame.getText(2, cGame.screenState, 3, -1), 53, y, 294, (byte)10, (byte)0, null, null, (byte)1)) > y + 29){
						y = textBottom;
					}else{
						y += 29;
					}
	
					// The question panel shows the sentence as far as it has been found, for
					// example "THE --- ---" after the first word.
					String words = "";
					for(int i = 0; i < cGame.choices.length; i++){
						words += cGame.choices[i];
						if (i < (cGame.choices.length - 1)){
							words += " ";
						}
					}
					cGame.wrapText(true, g, words, 3, y, 347, (byte)9, (byte)1, null, null, (byte)1);
					return;
				}
				break;
			case 6:
			case 7:
			case 8:
				transition(g, (short)500, true, true);
				break;
			case 9:
				runEndGame(g);
				break;
			case 10: 
			case 11: 
				runResults(g);
				break;
		}
	}
	
	/**
	 * Loads the word lists of the five chosen sentences from gr2.bin at chapter * 10 + id.
	 */
	public final void loadOptions(short positions) throws Exception{
		// stringTable[i] holds the words of the sentence for questionIds[i]. Rows are therefore
		// indexed by question position 0 to 4, not by sentence id.
		cGame.stringTable = new String[positions][];
		for(int i = 0; i < positions; i++){
			int total = 0;
			cGame.currentWord = readEntry("/res/gr2.bin", (cGame.chapter * 10) + cGame.questionIds[i]);
			char[] fill = cGame.currentWord.toCharArray();
			for(int k = 0; k < fill.length; k++){
				if (fill[k] == ' ') total++;
			}
			total++;
			cGame.stringTable[i] 			= new String[total];
			String rest 				= new String(cGame.currentWord);
			int currentAnswer 			= 0;
		    try{
			    while(rest.equals("") == false){
			    	if (rest.indexOf(" ") != -1){
						cGame.stringTable[i][currentAnswer] = new String(rest.substring(0, rest.indexOf(" ")));
						rest = rest.substring(rest.indexOf(" ") + 1, rest.length());
						currentAnswer++;
					}else{
						cGame.stringTable[i][currentAnswer] = new String(rest);
						rest = "";
						// currentWord is released after the last word, and the next pass of the
						// outer loop reads a new entry into it.
						cGame.currentWord 				= null;
					}
			    }
		    }catch(Exception e){
		    }
			System.gc();
		}
	}
	
	/**
	 * Selects the first active item whose centre lies within half its width (at least 7 px) of the
	 * cursor horizontally and within 12 px vertically. For example, an item 30 px wide allows 14
	 * px each way. The selected item goes to state 3.
	 */
	public final void checkTarget(){
		for(int i = 0; i < cGame.objects.length; i++){
			if (cGame.objects[i].active == 1){
				int	x 	= cGame.objects[i].position.x + (cGame.objects[i].size.x >> 1);
				int	y 	= cGame.objects[i].position.y + (cGame.objects[i].size.y >> 1);
				short	w 	= 7;
				if ((cGame.objects[i].size.x >> 1) >= w) w = (short)(cGame.objects[i].size.x >> 1);
				if ((Math.abs(x - cGame.cursorPos.x) < w)){
					if ((Math.abs(y - cGame.cursorPos.y) < (12))){
						cGame.selection 	= (byte)i;
						cGame.objects[i].setState((byte)3);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Builds one puzzle from row pos of stringTable. It copies the row's words into choices, hides
	 * one random word, sizes the panels the way loadRound does, and creates the floating items.
	 */
	public final void loadPuzzle(int pos){
	
		try{
			if (cGame.choices != null) cGame.choices = null;
		}catch(Exception e2){
		}
	
		cGame.choices 		= new String[cGame.stringTable[pos].length];
		for(int i = 0; i < cGame.stringTable[pos].length; i++){
			cGame.choices[i] 		= new String(cGame.stringTable[pos][i]);
		}
	
		// one word of the sentence is hidden and has to be found
		selected 			= (byte)cGame.randomInt(cGame.choices.length);
		cGame.currentWord 		= new String(cGame.choices[selected]);
		cGame.choices[selected] = "";
		// The hidden word appears as one dash per letter in the sentence, and selected keeps its
		// slot for when it is found.
		for(int i = 0; i < cGame.currentWord.length(); i++){
			cGame.choices[selected] 	+= "-";
		}
	
		String	sentence 		= "";
		for(int i = 0; i < cGame.choices.length; i++){
			sentence 				+= cGame.choices[i];
			if (i < (cGame.choices.length - 1)) sentence += " ";
		}
	
		int height		= cGame.wrapText(false, null, sentence, 0, 0, 342, (byte)10, (byte)1, null, null, (byte)1);
		height 		+= 6;
	
		int	panelHeight 	= 31 + height + (cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight()) + 3;
		int	panelTop 	= 416 - panelHeight;
	
		if (cGame.questionArea == null){
			cGame.questionArea = new Point2D(panelTop, panelHeight);
		}else{
			cGame.questionArea.set(254, 85);
		}
	
		int	playHeight 	= 416 - (cGame.questionArea.y + 62);
	
		if (cGame.playArea == null){
			cGame.playArea = new Point2D(62, playHeight);
		}else{
			cGame.playArea.set(51, 204);
		}
	
		short	top 		= cGame.playArea.x;
		short	areaHeight 	= cGame.playArea.y;
	
		int total 			= 0;
		for(int i = 0; i < cGame.stringTable.length; i++){
			if (i != pos){
				total 					+= cGame.stringTable[i].length;
			}
		}
	
		cGame.fontMode = 0;
		int count;
		// Decoys are drawn from the other sentences: their word count / (4 - chapter),
		// including the target. For example, 40 other words at chapter 1 give 13 items. Item 0
		// always holds the hidden word.
		cGame.objects = new cObject[count = total / (4 - cGame.chapter)];
		cGame.objects[0] 			= new cObject();
		cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
		cGame.objects[0].setTargetText(cGame.currentWord, cGame.normalizeFontSize((byte)9), (byte)-1, -1, 1, top, 351, top + areaHeight - 2);
		for(int i = 1; i < count; i++){
			int list;
			// Each decoy comes from a row other than pos and must differ from the hidden word. The
			// loops retry until both conditions hold.
			while((list = cGame.randomInt(cGame.stringTable.length)) == pos){
			}
			String decoy;
			while((decoy = cGame.stringTable[list][cGame.randomInt(cGame.stringTable[list].length)]).equals(cGame.currentWord)){
			}
			cGame.objects[i] 	= new cObject();
			cGame.objects[i].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
			cGame.objects[i].setTargetText(decoy, cGame.normalizeFontSize((byte)9), (byte)-1, -1, 1, top, 351, top + areaHeight - 2);
		}
		cGame.fontMode	= -1;
	}
	
	/**
	 * Hidden-word game. Each question shows a sentence with one word dashed out. That word and
	 * decoys from the other sentences float in the play area, and the player aims a crosshair and
	 * presses 53 on the right one.
	 */
	public final void runWordScene(Graphics g) throws Exception{
	
		switch (cGame.phase){
			case 0:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.loadImage(42);
						cGame.needsRedraw 		= true;
						break;
					case 2:
						cGame.pageNo 		= 0;
						cGame.releaseImages(false);
						cGame.loadImage(33);
						cGame.loadImage(38);
						
						loadResourceIndex("/res/gr2.bin");
						
						if (cGame.playArea == null) cGame.playArea 			= new Point2D(51, 204);
						if (cGame.questionArea == null) cGame.questionArea 	= new Point2D(254, 85);

						cGame.needsRedraw 		= true;
						break;
					case 3:
						cGame.needsRedraw 			= true;

						cGame.questionResults = new short[5];
						for(int i = 0; i < 5; i++){
							cGame.questionResults[i] = 0;
						}
	
						Vector pool = new Vector();
						for(int i = 0; i < 10; i++){
							pool.addElement(new Integer(i));
						}
	
						cGame.questionIds 	= new short[5];
						for(int i = 0; i < 5; i++){
							int index = cGame.randomInt(pool.size());
							cGame.questionIds[i] 	= (byte)((Integer)pool.elementAt( index )).intValue();
							pool.removeElementAt( index );
						}
	
						// All five sentences are read during loading, so phase 4 only picks a row
						// of stringTable.
						loadOptions((short)5);
						cGame.clearKeys();
						break;
					case 4:
						break;
					case 5:
						runPhase(g, (byte)0);
						cGame.loadImage(24);
						break;
					default:
						cGame.unloadImage(42);
						System.gc();
						cGame.loadImage(20);
						cGame.questionIndex 	= 100;
						cGame.score 			= 0;
						cGame.timeLeft 			= ((2 - cGame.chapter) * 20) + 40;
						cGame.timeLeft 			= cGame.timeLeft * 1000;
						cGame.lastTimerDraw 	= cGame.timeLeft + 1000;
						setScene((byte)1);
						cGame.questionIndex 	= 100;
						cGame.selection 		= 100;
						break;
				}
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
					switch(cGame.sceneStep){
						case 1:
						case 2:
						case 3:
						case 4:
							cGame.drawProgressBar(g, 4, 0, true, cGame.getText(1, 0, -1, -1));
							break;
					}
				}
				break;
			case 1:
				tick(g);
				break;
			case 2:
			case 3:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
					case 2:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
				}
				break;
			case 4:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						if (cGame.questionIndex == 100){
							cGame.questionIndex = 0;
						}else{
							cGame.questionIndex++;
						}
						break;
					case 2:
						// After a wrong banner the same puzzle continues with the cursor back in
						// the middle, while the questionIndex step already taken still uses up a
						// slot.
						if (cGame.lastScene == 7){
							cGame.cursorPos.set(176, cGame.playArea.x + (cGame.playArea.y / 2));
							cGame.selection 						= 100;
						}else{
							loadPuzzle(cGame.questionIndex);
							if (cGame.cursorPos == null){
								cGame.cursorPos = new Point2D(176, cGame.playArea.x + (cGame.playArea.y / 2));
							}else{
								cGame.cursorPos.set(176, cGame.playArea.x + (cGame.playArea.y / 2));
							}
						}
						break;
					case 3:
						setScene((byte)5);
						cGame.needsRedraw = true;
						break;
				}
				break;
			case 5:
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;

					cGame.redrawPlay 		= true;
					cGame.redrawQuestion 	= true;
					cGame.redrawHud 		= true;
					cGame.loading 		= true;
					cGame.lastTimerDraw 	= cGame.lastTimerDraw + 1000;
					cGame.drawBackground(g, 2, null, null, -1);
				}

				// The crosshair is 14 by 24 px, and its centre is clamped by half of each size, so
				// it goes no higher than the play area's top plus 12.
				short crosshairWidth 	= 14;
				short crosshairHeight = 24;
				short MAX_SPEED 	= 7;
	
				cGame.redrawPlay 			= true;
				switch(cGame.lastKey){
					case -6:
						cGame.playMusic(2);
						cGame.pushState((byte)8);
						return;
					case 1:
					case 50:
						if (cGame.selection == 100) {
							cGame.cursorPos.y -= MAX_SPEED;
							if ((cGame.playArea.x + (crosshairHeight >> 1)) > cGame.cursorPos.y) {
								cGame.cursorPos.y = (short)(cGame.playArea.x + (crosshairHeight >> 1));
							}
						}
						break;
					case 2:
					case 52:
						if (cGame.selection == 100) {
							cGame.cursorPos.x -= MAX_SPEED;
							if ((crosshairWidth >> 1) > cGame.cursorPos.x) {
								cGame.cursorPos.x = (short)(crosshairWidth >> 1);
							}
						}
						break;
					case 5:
					case 54:
						if (cGame.selection == 100) {
							cGame.cursorPos.x += MAX_SPEED;
							if ((352 - (crosshairWidth >> 1)) < cGame.cursorPos.x) {
								cGame.cursorPos.x = (short)(352 - (crosshairWidth >> 1));
							}
						}
						break;
					case 6:
		    		case 56:
		    			if (cGame.selection == 100) {
							cGame.cursorPos.y += MAX_SPEED;
							if (((cGame.playArea.x + cGame.playArea.y) - (crosshairHeight >> 1)) < cGame.cursorPos.y) {
								cGame.cursorPos.y = (short)((cGame.playArea.x + cGame.playArea.y) - (crosshairHeight >> 1));
							}
		    			}
		    			break;
					case 53:
						if (cGame.selection == 100){
							checkTarget();
						}
						break;
				}

				countDown(g);
				drawOverlay(g);
	
				if (cGame.redrawPlay){
					cGame.redrawPlay = false;
					int	x 	= 0;
					int	y 	= 0;
					int	width = 0;
					int	height = 0;
					cGame.drawSprite(g, 33, 0, cGame.playArea.x, -1, new Point2D(0, cGame.playArea.x), new Point2D(352, cGame.playArea.x + cGame.playArea.y), -1);
	
					for(int i = cGame.objects.length - 1; i >= 0; i--){
						cGame.objects[i].update();
						cGame.objects[i].draw(g);
					}
	
					// Once an item is selected, the cursor follows the item's centre.
					if (cGame.selection != 100){
						cGame.cursorPos.x = (short)(cGame.objects[cGame.selection].position.x + (cGame.objects[cGame.selection].size.x >> 1));
						cGame.cursorPos.y = (short)(cGame.objects[cGame.selection].position.y + (cGame.objects[cGame.selection].size.y >> 1));
					}
	
					// Frame 0 is the free crosshair and frame 1 the locked one. The offsets of 7
					// and 12 centre the 14 by 24 px image.
					cGame.drawSprite(g, 24, cGame.cursorPos.x - 7, cGame.cursorPos.y - 12, (cGame.selection == 100) ? 0 : 1, null, null, -1);
	
					if (cGame.selection != 100){
						switch(cGame.objects[cGame.selection].state){
							case 5:
								// Decoys never equal the hidden word, so only the item that holds
								// it passes. The word is then written into its dashed slot.
								if (cGame.currentWord.equals(cGame.objects[cGame.selection].text) == false){
									setScene((byte)7);
								}else{
									cGame.choices[selected] 	= cGame.objects[cGame.selection].text;
									cGame.redrawQuestion 			= true;
									cGame.loading 				= true;
									cGame.selection 				= 100;
									setScene((byte)6);
								}
								break;
							default:
								break;
						}
					}

					int	barY 	= cGame.playArea.x + cGame.playArea.y - 27;
					cGame.drawSprite(g, 38, 2, barY, 0, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2 - 1, 10, null, null, -1);
				}
				if (cGame.redrawQuestion){
					cGame.redrawQuestion = false;
					int	y = cGame.questionArea.x + 9;
					cGame.drawSprite(g, 33, 0, cGame.playArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);
					short	barY 	= cGame.questionArea.x;
					cGame.drawSprite(g, 38, 2, barY, 1, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2, 5, null, null, -1);

					short textBottom;
					if ((textBottom = cGame.wrapText(true, g, cGame.getText(2, cGame.screenState, 3, -1), 53, y, 294, (byte)10, (byte)0, null, null, (byte)1)) > y + 29){
						y = textBottom;
					}else{
						y += 29;
					}
	
					String words = "";
					for(int i = 0; i < cGame.choices.length; i++){
						words += cGame.choices[i];
						if (i < (cGame.choices.length - 1)){
							words += " ";
						}
					}
					cGame.wrapText(true, g, words, 3, y, 347, (byte)9, (byte)1, null, null, (byte)1);
					return;
				}
				break;
			case 6:
			case 7:
			case 8:
				transition(g, (short)500, true, true);
				break;
			case 9:
				runEndGame(g);
				break;
			case 10: 
			case 11: 
				runResults(g);
				break;
		}
	}
	
	/**
	 * Packs a group and an item into one code as board * 5 + slot; for example, group 2 and item 3
	 * give 13. Codes run from 0 to 24.
	 */
	public final byte combine(byte board, byte slot){
		return (byte)((board * 5) + slot);
	}
	
	/**
	 * Builds the falling items of the catch game. One group, picked at random into selection,
	 * gives all five of its items, and each other group gives three random ones, for 5 + 4 * 3 =
	 * 17 in all. Each item's text is cut from the chapter's gr3.bin entry, and the items of the
	 * chosen group are flagged.
	 */
	public final void setupBoard(){
		Vector pool 	= new Vector();
		Vector pool2 	= new Vector();
	
		try{
			cGame.currentWord = readEntry("/res/gr3.bin", cGame.chapter);
		}catch(Exception e2){
		}
	
		// every entry of the chosen group falls, the other groups add three decoys each
		cGame.selection 	= (byte)cGame.randomInt(5);
		cGame.questionIds	= new short[5];
		for(int i = 0; i < 5; i++){
			pool.removeAllElements();
			for(int k = 0; k < 5; k++){
				pool.addElement(new Integer(k));
			}
			// Each pick comes from a pool of item numbers and is removed after use, so a group's
			// codes are distinct. For the chosen group, all five codes also go into questionIds;
			// for the other groups, only the first three picks are kept.
			for(int k = 0; k < 5; k++){
				byte check 		= (byte)cGame.randomInt(pool.size());
				byte code 		= combine((byte)i, (byte)((Integer)pool.elementAt(check)).intValue());

				if (i == cGame.selection){
					cGame.questionIds[k] = code;
				}
				if (i != cGame.selection){
					if (k < 3){
						pool2.addElement(new Integer(code));
						pool.removeElementAt(check);
					}
				}else{
					pool2.addElement(new Integer(code));
					pool.removeElementAt(check);
				}
			}
		}
	
		// The areas again hold a top and a height. The fallback puts the play area between the
		// question panel and the icon row at the bottom.
		if (cGame.questionArea == null){
			cGame.questionArea = new Point2D(62, 31);
		}else{
			cGame.questionArea.set(51, 42);
		}
	
		int	top 		= cGame.questionArea.x + cGame.questionArea.y;
		int	playHeight 		= 416 - (top + ((cGame.images[19] == null) ? cGame.fontHeight : cGame.images[19].getHeight())) - 3;
	
		if (cGame.playArea == null){
			cGame.playArea = new Point2D(top, playHeight);
		}else{
			cGame.playArea.set(92, 247);
		}
	
		short	areaTop 	= cGame.playArea.x;
		short	areaHeight 	= cGame.playArea.y;
	
		// Items get evenly spaced start values, handed out in random order. 17 items give a
		// spacing of 349 / 17 = 20, so the values are 1, 21, 41 and so on up to 321.
		int	height 		= 349 / pool2.size();
		Vector pool3 	= new Vector();
		for(int i = 0; i < pool2.size(); i++){
			pool3.addElement(new Integer(i * height));
		}
	
		int size;
		cGame.objects 	= new cObject[size = pool2.size()];
		int i 			= 0;
		cGame.fontMode	= 0;
	
		do{
			byte index = (byte)cGame.randomInt(pool2.size());
			byte value = (byte)((Integer)pool2.elementAt(index)).intValue();
			pool2.removeElementAt(index);
	
			boolean found 		= false;
			for(int k = 0; k < cGame.questionIds.length; k++){
				if (cGame.questionIds[k] == value){
					found = true;
					break;
				}
			}
			int index2 = cGame.randomInt(pool3.size());
			int y 	= 1 + ((Integer)pool3.elementAt(index2)).intValue();
			pool3.removeElementAt(index2);
	
			// Uses the same "code{text}next" format as the colour game: code 13 is cut from "13{"
			// up to "}14".
			String	word 		= cGame.currentWord.substring(cGame.currentWord.indexOf(value + "{"), cGame.currentWord.indexOf("}" + (value + 1)));
			word 		= word.substring(word.indexOf("{") + 1, word.length());
	
			cGame.objects[i] 	= new cObject();
			cGame.objects[i].init((byte)i, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
			// The first argument is the index of the previous item, with item 0 getting the last
			// one. found flags the chosen group's items.
			cGame.objects[i].setFallingText((byte)((i == 0) ? (size - 1) : (i - 1)), word, (byte)9, (byte)-1, -1, 1, areaTop + 1, 351, areaTop + areaHeight - 1, found, y);
			i++;
		}while(pool2.size() > 0);
		cGame.fontMode 	= -1;
		cGame.currentWord 		= null;
		System.gc();
	}
	
	/**
	 * Catch game. Items fall one after another, and the player slides a catcher left and right.
	 * Catching an item of the group named in the question panel is right; catching any other item
	 * is wrong and costs 5 s.
	 */
	public final void runTrackScene(Graphics g) throws Exception{
	
		switch (cGame.phase){
			case 0:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.loadImage(42);
						cGame.needsRedraw 		= true;
						break;
					case 2:
						cGame.pageNo 		= 0;
						cGame.releaseImages(false);
						cGame.loadImage(34);
						cGame.loadImage(38);
						
						loadResourceIndex("/res/gr3.bin");
						
						if (cGame.playArea == null) cGame.playArea 			= new Point2D(92, 247);
						if (cGame.questionArea == null) cGame.questionArea 	= new Point2D(51, 42);

						cGame.needsRedraw 		= true;
						break;
					case 3:
						cGame.needsRedraw 			= true;
						cGame.questionIndex 	= 100;

						cGame.questionResults = new short[5];
						for(int i = 0; i < 5; i++){
							cGame.questionResults[i] = 0;
						}
						setupBoard();
						selected 				= 0;
	
						cGame.pageNo 			= 0;
	
						// Here cursorOffset is not an image offset: x is the catcher's step per
						// frame (7) and y is the number of frames between releases (20). The
						// catcher sits 22 px above the bottom of the play area.
						cGame.cursorPos = new Point2D(176, (cGame.playArea.x + cGame.playArea.y) - 20 - 2);
						cGame.cursorOffset = new Point2D(7, 20);
						runPhase(g, (byte)0);
						break;
					case 4:
						cGame.loadImage(25);
						break;
					default:
						cGame.unloadImage(42);
						System.gc();
						cGame.loadImage(20);
						cGame.score 			= 0;
						// Time limit in seconds: 180 at chapter 0, 120 at 1 and 60 at 2.
						cGame.timeLeft 			= ((2 - cGame.chapter) * 60) + 60;
						cGame.timeLeft 			= cGame.timeLeft * 1000;
						cGame.lastTimerDraw 	= cGame.timeLeft + 1000;
						setScene((byte)1);
						// questionIndex starts at 0, not 100, because phase 4 moves it on only
						// after a right catch.
						cGame.questionIndex		= 0;
						break;
				}
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
					switch(cGame.sceneStep){
						case 1:
						case 2:
						case 3:
						case 4:
							cGame.drawProgressBar(g, 4, 0, true, cGame.getText(1, 0, -1, -1));
							break;
					}
				}
				break;
			case 1:
				tick(g);
				break;
			case 2:
			case 3:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
					case 2:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
				}
				break;
			case 4:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						// a right answer speeds the game up, a wrong one costs time
						if (cGame.lastScene == 6){
							// A right catch adds FloatInt(7, -1) to each active item's velocity,
							// widens the catcher's step by 1 and shortens the release gap by 2.
							// After three right catches the step is 10 and the gap 14.
							FloatInt lfi = new FloatInt(7, -1);
							if (cGame.questionIndex == 100){
								cGame.questionIndex = 0;
							}else{
								cGame.questionIndex++;
							}
							for(int i = 0; i < cGame.objects.length; i++){
								if (cGame.objects[i].active == 1) cGame.objects[i].velocity.add(lfi);
							}
							cGame.cursorOffset.x++;
							cGame.cursorOffset.y -= 2;
						}else{
							// A wrong catch costs 5 s here. Its banner passes false as the last
							// argument, so the slot stays open, and the round still needs five
							// right catches or the end of time.
							cGame.timeLeft -= 5000;
						}
						break;
					case 2:
						setScene((byte)5);
						cGame.needsRedraw = true;
						break;
				}
				break;
			case 5:
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
	
					cGame.redrawQuestion 	= true;
					cGame.redrawHud 		= true;
					cGame.loading 		= true;
					cGame.lastTimerDraw 	= cGame.lastTimerDraw + 1000;
					cGame.drawBackground(g, 2, null, null, -1);
				}

				cGame.redrawPlay 			= true;
				switch(cGame.lastKey){
					case -6:
						cGame.playMusic(2);
						cGame.pushState((byte)8);
						return;
					case 2:
					case 52:
						// The catcher moves by cursorOffset.x per frame and is held between x 37
						// and 315, 37 px from either side of the screen. Its image is drawn from
						// cursorPos.x - 37.
						cGame.cursorPos.x -= cGame.cursorOffset.x;
						if (37 >= cGame.cursorPos.x) {
							cGame.cursorPos.x = 37;
						}
						break;
					case 5:
					case 54:
		    			cGame.cursorPos.x += cGame.cursorOffset.x;
						if (315 <= cGame.cursorPos.x) {
							cGame.cursorPos.x = 315;
						}
		    			break;
				}

				countDown(g);
				drawOverlay(g);
	
				if (cGame.redrawPlay){
					cGame.redrawPlay = false;

					cGame.redrawPlay = false;
					int	x 	= 0;
					int	y 	= 0;
					int	width = 0;
					int	height = 0;

					cGame.drawSprite(g, 34, 0, cGame.questionArea.x, -1, new Point2D(0, cGame.playArea.x), new Point2D(352, cGame.playArea.x + cGame.playArea.y), -1);

					// releases the next active item once enough frames have passed
					if (cGame.pageNo > cGame.cursorOffset.y){
						cGame.pageNo 		= 0;
						selected++;
						if (selected > cGame.objects.length - 1){
							selected = 0;
						}
						// The search skips inactive items, wrapping to 0 past the end, and it
						// needs at least one active item to stop.
						while(cGame.objects[selected].active != 1){
							selected++;
							if (selected > cGame.objects.length - 1){
								selected = 0;
							}
						}
						cGame.objects[selected].setState((byte)1);
					}
					// In this game pageNo serves as the frame counter for releases.
					cGame.pageNo++;
					for(int i = 0; i < cGame.objects.length; i++){
						cObject	item 	= cGame.objects[i];
						if (item.active == 1){
							item.update();
							item.draw(g);
		
							// A catch needs the item to be above the catcher and within 20 px of
							// it vertically, with its left edge, centre or right edge within 37 px
							// of the catcher's x. Example: with the catcher at 176 and an item at
							// x 120 that is 40 px wide, the centre is 36 px away, so it counts.
							if ((item.position.y < cGame.cursorPos.y) && (Math.abs(item.position.y - cGame.cursorPos.y) <= 20)){
								x 		= Math.abs(item.position.x - cGame.cursorPos.x);
								y 		= Math.abs((item.position.x + (item.size.x >> 1)) - cGame.cursorPos.x);
								width 	= Math.abs((item.position.x + item.size.x) - cGame.cursorPos.x);
								
								if ((x < 37) || (y < 37) || (width < 37)){
									// The caught item is switched off, so the release search never
									// picks it again. Its correct flag decides the banner.
									item.setState((byte)5);
									item.active 		= 0;
									if (item.correct == 1){
										setScene((byte)6);
									}else{
										setScene((byte)7);
									}
								}
							}
						}
					}
	
					cGame.drawSprite(g, 25, cGame.cursorPos.x - 37, cGame.cursorPos.y - 10, 0, null, null, -1);
	
					short	barY 	= cGame.playArea.x;
					cGame.drawSprite(g, 38, 2, barY, 1, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2, 2, null, null, -1);
				}
				if (cGame.redrawQuestion){
					cGame.redrawQuestion = false;
	
					cGame.drawSprite(g, 34, 0, cGame.questionArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);

					int	barY 	= cGame.questionArea.x + cGame.questionArea.y - 27;
					cGame.drawSprite(g, 38, 2, barY, 0, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2 - 1, 5, null, null, -1);

					// The panel names the chosen group with text entry 3 + selection. It uses font
					// 9 when the text fits in 296 px and font 10 otherwise, centred over the 305
					// px to the right of x 47.
					String	result 		= cGame.getText(2, cGame.screenState, 3 + cGame.selection, -1);
	
					if (0 <= (296 - cGame.measureText(result, cGame.normalizeFontSize((byte)9)))){
						cGame.drawTextScaled(g, result, 47 + (305 - cGame.measureText(result, cGame.normalizeFontSize((byte)9))) / 2, cGame.questionArea.x + (cGame.questionArea.y / 2 - cGame.fontSizeFor(cGame.normalizeFontSize((byte)9)) / 2), (byte)9, -1, null, null, -1);
						return;
					}
					cGame.drawTextScaled(g, result, 47 + (305 - cGame.measureText(result, cGame.normalizeFontSize((byte)10))) / 2, cGame.questionArea.x + (cGame.questionArea.y / 2 - cGame.fontSizeFor(cGame.normalizeFontSize((byte)10)) / 2), (byte)10, -1, null, null, -1);
					return;
				}
				break;
			case 6:
				transition(g, (short)500, true, true);
				break;
			case 7:
			case 8:
				transition(g, (short)500, true, false);
				break;
			case 9:
				runEndGame(g);
				break;
			case 10: 
			case 11: 
				runResults(g);
				break;
		}
	}
	
	/**
	 * Prepares one reading question. It splits the rd1 entry at '&' into blocks and shows block 0
	 * as scrolling text. It then picks one of the other blocks, each of the form
	 * "question;answer", as the question, and the answer index goes into selected.
	 */
	public final void loadText(String file, int value) throws Exception{
		try{
			if (cGame.choices != null) cGame.choices = null;
		}catch(Exception e2){
		}
	
		Vector readBuffer 	= new Vector();
		cGame.currentWord 		= new String("");
	
		// Entry = chapter * 5 + value. The file argument is not used.
		String content = readEntry("/res/rd1.bin", (cGame.chapter * 5) + value);
	
		char[] fill = content.toCharArray();
		for(int i = 0; i < fill.length; i++){
			// A block is stored only when its '&' is read, so text after the last '&' is not kept.
			if (fill[i] == '&'){
				readBuffer.addElement(new String(cGame.currentWord));
				cGame.currentWord 			= "";
			}else{
				cGame.currentWord += fill[i];
			}
		}
	
		// the first block is the text, each further one is "question;answer"
		String entry 			= (String)readBuffer.elementAt(1 + cGame.randomInt(readBuffer.size() - 1));
		cGame.currentWord 				= new String(entry.substring(0, entry.indexOf(";")));
		// selected gets the number after ';', which is later compared with the index of the chosen
		// option, 0 or 1.
		selected 					= (byte)Integer.parseInt(entry.substring(entry.indexOf(";") + 1, entry.length()));
	
		byte	charHeight 			= cGame.normalizeFontSize((byte)9);
	
		// cursorPos serves only as storage here: its x gets the question's wrapped height plus 12.
		cGame.cursorPos.x = cGame.wrapText(false, null, cGame.currentWord, 0, 0, 352, (byte)10, (byte)1, null, null, (byte)3);
		cGame.cursorPos.x += 12;
		byte         position;
		byte                  yPos;
	    // When the question wraps taller than 27 px at a width of 297 px, the excess plus 4 moves
	    // the play area down and grows the panel by that amount. A 35 px question gives -8, so
	    // yPos is 12, the panel becomes 51/72 and the play area 122/219.
	    if ((position = (byte)(27 - (byte)cGame.wrapText(false, null, cGame.currentWord, 0, 0, 297, (byte)10, (byte)0, null, null, (byte)3))) < 0){
			yPos = (byte)(Math.abs(position) + 4);
		}else{
			yPos = 0;
		}
	
		int	xPos 		= 0;
		int	panelHeight 	= 12 + cGame.cursorPos.x + ((cGame.images[19] == null) ? cGame.fontHeight : cGame.images[19].getHeight()) + 6;
		int	ypos 			= 416 - panelHeight;
		if (cGame.questionArea == null){
			cGame.questionArea = new Point2D(ypos, panelHeight);
		}else{
			cGame.questionArea.set(51, 60 + yPos);
		}
	
		int	height 			= 416 - (cGame.questionArea.y + 62);
		if (cGame.playArea == null){
			cGame.playArea = new Point2D(62, height);
		}else{
			cGame.playArea.set(110 + yPos, 231 - yPos);
		}
	
		short	top 			= cGame.playArea.x;
		short	areaHeight 		= cGame.playArea.y;
	
		if (cGame.objects != null){
			// The single text object is reused across questions: it is released and initialised
			// again rather than created anew.
			cGame.objects[0].release();
		}else{
			cGame.objects = new cObject[1];
			cGame.objects[0] 			= new cObject();
		}
		cGame.fontMode 		= 0;
		cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
		// The text scrolls faster in later chapters: 10 + 4 * chapter.
		cGame.objects[0].setScrollText((String)readBuffer.elementAt(0), charHeight, (byte)3, 346, 1, top + 2, 351, top + areaHeight - 2, 3, 10 + (4 * cGame.chapter));
		cGame.fontMode 	= -1;
		readBuffer.removeAllElements();
		System.gc();
	}
	
	/**
	 * Reading game. Each question scrolls a text through the play area and asks a question with
	 * two fixed answer options, text entries 3 and 4. Confirming with key 8 or 53 compares the
	 * picked option with the answer stored with the question.
	 */
	public final void runTextScene(Graphics g) throws Exception{
	
		switch (cGame.phase){
			case 0:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.loadImage(42);
						cGame.needsRedraw 		= true;
						break;
					case 2:
						cGame.pageNo 		= 0;
						cGame.releaseImages(false);
						cGame.loadImage(35);
						cGame.loadImage(39);
						
						loadResourceIndex("/res/rd1.bin");
						
						if (cGame.playArea == null) cGame.playArea 			= new Point2D(110, 231);
						if (cGame.questionArea == null) cGame.questionArea 	= new Point2D(51, 60);

						cGame.needsRedraw 		= true;
						break;
					case 3:
						cGame.needsRedraw 			= true;
						
						cGame.questionResults = new short[5];
						for(int i = 0; i < 5; i++){
							cGame.questionResults[i] = 0;
						}

						Vector pool = new Vector();
						for(int i = 0; i < 5; i++){
							pool.addElement(new Integer(i));
						}
	
						cGame.questionIds 	= new short[5];
						for(int i = 0; i < 5; i++){
							int index = cGame.randomInt(pool.size());
							cGame.questionIds[i] 	= (byte)((Integer)pool.elementAt( index )).intValue();
							pool.removeElementAt( index );
						}

						cGame.cursorPos = new Point2D(-1, -1);
						cGame.options = new short[2];
						cGame.options[0] 		= 0;
						cGame.options[1] 		= 1;
						cGame.questionIndex 	= 100;
						cGame.selection 		= 0;
						cGame.clearKeys();
						break;
					case 4:
						cGame.needsRedraw 		= true;
						break;
					case 5:
						cGame.needsRedraw 		= true;
						runPhase(g, (byte)0);
						break;
					default:
						cGame.unloadImage(42);
						System.gc();
						cGame.loadImage(20);
						cGame.score 			= 0;
						cGame.timeLeft 			= ((2 - cGame.chapter) * 50) + 100;
						cGame.timeLeft 			= cGame.timeLeft * 1000;
						cGame.lastTimerDraw 	= cGame.timeLeft + 1000;
						setScene((byte)1);
						cGame.questionIndex 	= 100;
						cGame.selection 		= 0;
						break;
				}
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
					switch(cGame.sceneStep){
						case 1:
						case 2:
						case 3:
							cGame.drawProgressBar(g, 5, 0, true, cGame.getText(1, 0, -1, -1));
							break;
					}
				}
				break;
			case 1:
				tick(g);
				break;
			case 2:
			case 3:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
					case 2:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
				}
				break;
			case 4:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						if (cGame.questionIndex == 100){
							cGame.questionIndex = 0;
						}else{
							cGame.questionIndex++;
						}
						break;
					case 2:
						String	filename 				= "/res/rd1/" + "" + cGame.chapter + "/" + cGame.questionIds[cGame.questionIndex] + ".txt";
						loadText(filename, cGame.questionIds[cGame.questionIndex]);
						break;
					case 3:
						cGame.clearKeys();
						setScene((byte)5);
						break;
				}
				break;
			case 5:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.redrawQuestion 	= true;
						cGame.redrawHud 		= true;
						cGame.loading 		= true;
						cGame.lastTimerDraw 	= cGame.lastTimerDraw + 1000;
						cGame.drawBackground(g, 2, null, null, -1);
						break;
				}
	
				cGame.redrawPlay			= true;
				// Uses the same key rules as the grid games, but over two options side by side, so
				// the ±2 keys just clamp to 0 or 1.
				switch(cGame.pollKey()){
					case -6:
						cGame.playMusic(2);
						cGame.pushState((byte)8);
						return;
					case 1:
					case 50:
						cGame.selection--;
						if (cGame.selection < 0){
							cGame.selection = 0;
						}else{
							cGame.redrawQuestion = true;
						}
						cGame.needsRedraw = true;
						break;
					case 2:
		    		case 52:
		    			cGame.selection -= 2;
						if (cGame.selection < 0){
							cGame.selection = 0;
						}
						cGame.redrawQuestion	= true;
						cGame.needsRedraw 			= true;
		    			break;
					case 5:
					case 54:
						cGame.selection += 2;
						if (cGame.selection >= cGame.options.length){
							cGame.selection = (byte)(cGame.options.length - 1);
						}
						cGame.redrawQuestion 	= true;
						cGame.needsRedraw 			= true;
						break;
					case 6:
					case 56:
						cGame.selection++;
						if (cGame.selection >= cGame.options.length){
							cGame.selection = (byte)(cGame.options.length - 1);
						}else{
							cGame.redrawQuestion 	= true;
						}
						break;
					case 8:
					case 53:
						// options holds 0 and 1, so this compares the picked index with the stored
						// answer.
						if (cGame.options[cGame.selection] == selected){
							setScene((byte)6);
						}else{
							setScene((byte)7);
						}
						return;
				}
				countDown(g);
				drawOverlay(g);
	
				if (cGame.redrawPlay){
					cGame.redrawPlay = false;
					cGame.drawSprite(g, 35, 0, cGame.questionArea.x, -1, new Point2D(0, cGame.playArea.x), new Point2D(352, cGame.playArea.x + cGame.playArea.y), -1);
					cGame.objects[0].update();
					cGame.objects[0].draw(g);
					short	barY 	= cGame.playArea.x;
					cGame.drawSprite(g, 39, 2, barY, 1, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2, 6, null, null, -1);
				}
				if (cGame.redrawQuestion){
					cGame.redrawQuestion = false;
	
					cGame.loading 			= true;
	
					// modify is the extra panel height that loadText added above the standard 60.
					// When it is not 0, the panel background is drawn in two parts, and the
					// question text moves up by modify instead of being centred in the 27 px bar.
					int	modify 			= cGame.questionArea.y - 60;
					if ((cGame.questionArea.y - 60) == 0){
						cGame.drawSprite(g, 35, 0, cGame.questionArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);
					}else{
						cGame.drawSprite(g, 35, 0, modify + cGame.questionArea.x - 1, -1, new Point2D(0, modify + cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);
						cGame.drawSprite(g, 35, 0, cGame.questionArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + modify), -1);
					}
	
					int	ypos 	= cGame.questionArea.x;
					int	barY 	= cGame.questionArea.x + cGame.questionArea.y - 27 - 2;
					cGame.drawSprite(g, 39, 2, barY, 0, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2 - 1, 5, null, null, -1);

					cGame.fontMode = 0;

					short height 			= cGame.wrapText(false, null, cGame.currentWord, 53, 0, 297, (byte)10, (byte)0, null, null, (byte)3);
					cGame.wrapText(true, g, cGame.currentWord, 53, cGame.questionArea.x + cGame.questionArea.y - 27 + ((modify > 0) ? -modify : ((27 - height) / 2)), 297, (byte)10, (byte)0, null, null, (byte)3);
					
					cGame.fontMode = -1;

					// The two options sit 15 px below the top of the panel, at x 10 and x 176.
					ypos 					+= 15;

					for(int i = 0; i < cGame.options.length; i++){
						int	padding = 0;
						int	xpos = (i == 0) ? 10 : 176;
						int	width = 0;
						cGame.drawCell(true, g, cGame.getText(2, cGame.screenState, 3 + cGame.options[i], -1), (byte)9, -1, 13, -1, -1, 140, 12, xpos, ypos, 21, (byte)((cGame.selection == i) ? 11 : -1), (byte)-1, null, null, -1);
					}
				}
				break;
			case 6:
			case 7:
			case 8:
				transition(g, (short)500, true, true);
				break;
			case 9:
				runEndGame(g);
				break;
			case 10: 
			case 11: 
				runResults(g);
				break;
		}
	}
	
	/**
	 * Builds the spell game's board from one rd2 entry. The text before '}' is the task, and each
	 * later word carries a one-character tag and becomes a word object. The words are laid out in
	 * lines that start below the play area.
	 */
	public final void layoutText(String file, int value) throws Exception{
		try{
			if (cGame.objects != null){
				for(int i = 0; i < cGame.objects.length; i++){
					cGame.objects[i].release();
					cGame.objects[i] = null;
				}
				cGame.objects = null;
			}
			System.gc();
		}catch(Exception e2){
		}
	
		String 	tempLine 	= "";
		cGame.currentWord 		= new String("");
		Vector strings 		= new Vector();
		String	answer 		= null;
		int	doAnswers 		= 0;
	
		// The entry index is chapter * 10 + value; the file argument is not read.
		String content 			= readEntry("/res/rd2.bin", (cGame.chapter * 10) + value);
	
		// text up to '}' is the task, the words after it are the clickable ones
		char[] fill = content.toCharArray();
		for(int i = 0; i < fill.length; i++){
			char letter = fill[i];
			// Before '}', spaces are kept and '&' is dropped. After it, a space or '&' ends a
			// word: the word goes to strings with its tag and to tempLine without it. Example:
			// "FIND}#THE 0CAT&" gives the task "FIND", the words "#THE" and "0CAT", and the
			// tempLine "THE CAT".
			switch(letter){
				case ' ':
				case '&':
					if (doAnswers != 0){
						tempLine = tempLine + cGame.currentWord.substring(1, cGame.currentWord.length());
						if (letter == ' ') tempLine += " ";
						strings.addElement(new String(cGame.currentWord));
						cGame.currentWord 			= "";
						break;
					}
					if (letter == ' '){
						cGame.currentWord += letter;
					}
					break;
				case '}':
					answer 		= new String(cGame.currentWord);
					cGame.currentWord 			= "";
					doAnswers 	= 1;
					break;
				default:
					cGame.currentWord += letter;
					break;
			}
		}
	
		int	panelHeight 		= 31 + ((cGame.images[19] == null) ? cGame.fontHeight : cGame.images[19].getHeight()) + 3;
		int	ypos 				= 416 - panelHeight;
		if (cGame.questionArea == null){
			cGame.questionArea = new Point2D(ypos, panelHeight);
		}else{
			cGame.questionArea.set(51, 42);
		}
	
		int	yPos 				= 416 - (cGame.questionArea.y + 62);
		if (cGame.playArea == null){
			cGame.playArea = new Point2D(62, yPos);
		}else{
			cGame.playArea.set(92, 247);
		}
	
		short	top 			= cGame.playArea.x;
		short	height 			= cGame.playArea.y;
		
		byte charHeight;
		byte stringHeight 			= cGame.fontSizeFor(charHeight = cGame.normalizeFontSize((byte)9));
	
		// tempLine is measured only for its total wrapped height, which every word object
		// receives.
		short	total 				= cGame.wrapText(false, null, tempLine, 0, 0, 350, charHeight, (byte)-1, null, null, (byte)3);
		System.gc();
	
		int	lineOffset 		= 0;
		int	count 			= 0;
		cGame.fontMode 	= 0;
		cGame.objects 		= new cObject[strings.size()];
		// Words fill lines of up to 350 px in order. A word that does not fit ends the line and
		// starts the next one, placed a font height plus 6 px lower. For example, widths 120, 150
		// and 100 put the first two words on one line and the third on the next.
		while(strings.size() > 0){
			int amountX 	= 0;
			while(amountX < 350 && strings.size() > 0){
				String line 	= (String)strings.elementAt(0);
				int type 			= -1;
				// A digit tag puts the word in that group; '#' leaves it at -1, with no group.
				if (line.substring(0, 1).equals("#") == false){
					type 			= Integer.parseInt(line.substring(0, 1));
				}
	
				String	test 			= new String(line.substring(1, line.length()));
	
				int width 			= cGame.measureText(test + " ", charHeight);
				if ((amountX += width) < 350){
					cGame.objects[count] 	= new cObject();
					cGame.objects[count].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
					// Each word moves at 8 + 3 * chapter and starts from its line position below
					// the area.
					cGame.objects[count].setWordText(test, charHeight, (byte)-1, -1, 1, top + 2, 351, top + height - 2, 1 + (amountX - width), top + height + lineOffset, 8 + (3 * cGame.chapter), total, type);

					count++;
	
					strings.removeElementAt(0);
				}
			}
			lineOffset += stringHeight + 6;
		}
	
		cGame.fontMode = -1;

		// currentWord ends up holding the task text shown in the question panel.
		cGame.currentWord = new String(answer);
		System.gc();
	}
	
	/**
	 * Spell game. Tagged words scroll through the play area, and the player moves a cursor and
	 * presses 53 on words that belong to a group. Finding one recolours its whole group and counts
	 * as right; a word with no group counts as wrong. As in the catch game, wrong answers leave
	 * the result slot open and cost 5 s.
	 */
	public final void runSpellScene(Graphics g) throws Exception{
	
		switch (cGame.phase){
			case 0:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.loadImage(42);
						cGame.needsRedraw 		= true;
						break;
					case 2:
						cGame.pageNo 		= 0;
						cGame.releaseImages(false);
						cGame.loadImage(36);
						cGame.loadImage(39);
						
						loadResourceIndex("/res/rd2.bin");
						
						if (cGame.playArea == null) cGame.playArea 			= new Point2D(92, 247);
						if (cGame.questionArea == null) cGame.questionArea 	= new Point2D(51, 42);

						cGame.needsRedraw 		= true;
						break;
					case 3:
						cGame.needsRedraw 		= true;
						cGame.questionResults = new short[5];
						for(int i = 0; i < 5; i++){
							cGame.questionResults[i] = 0;
						}
	
						cGame.questionIndex 	= 100;
						// One text out of 10 per chapter is chosen for the whole round.
						cGame.selection 		= (byte)cGame.randomInt(10);
	
						layoutText("/res/rd2/" + "" + cGame.chapter + "/" + cGame.selection + ".txt", cGame.selection);
	
						runPhase(g, (byte)0);
						break;
					case 4:
						cGame.loadImage(23);
						// Step 4 loads the cursor image before cursorOffset reads its size, and
						// the +1 moves the hot spot one pixel lower.
						cGame.cursorPos = new Point2D(176, cGame.playArea.x + (cGame.playArea.y / 2));
						cGame.cursorOffset = new Point2D(cGame.images[23].getWidth() / 2, (cGame.images[23].getHeight() / 2) + 1);
						break;
					default:
						cGame.unloadImage(42);
						System.gc();
						cGame.loadImage(20);
						cGame.score 			= 0;
						cGame.timeLeft 			= ((2 - cGame.chapter) * 15) + 30;
						cGame.timeLeft 			= cGame.timeLeft * 1000;
						cGame.lastTimerDraw 	= cGame.timeLeft + 1000;
						setScene((byte)1);
						// As in the catch game, questionIndex starts at 0 and moves on only after
						// a right answer.
						cGame.questionIndex 	= 0;
						break;
				}
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
					switch(cGame.sceneStep){
						case 1:
						case 2:
						case 3:
						case 4:
							cGame.drawProgressBar(g, 4, 0, true, cGame.getText(1, 0, -1, -1));
							break;
					}
				}
				break;
			case 1:
				tick(g);
				break;
			case 2:
			case 3:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
					case 2:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
				}
				break;
			case 4:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						if (cGame.lastScene == 6){
							if (cGame.questionIndex == 100){
								cGame.questionIndex = 0;
							}else{
								cGame.questionIndex++;
							}
							// A right answer adjusts every word's velocity by FloatInt(3, -1); a
							// wrong one takes 5 s off the clock.
							FloatInt lfi = new FloatInt(3, -1);
							for(int i = 0; i < cGame.objects.length; i++){
								cGame.objects[i].velocity.adjust(lfi);
							}
						}
						if (cGame.lastScene == 7) cGame.timeLeft -= 5000;
						break;
					case 2:
						setScene((byte)5);
						break;
				}
				break;
			case 5:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.redrawQuestion 	= true;
						cGame.redrawHud 		= true;
						cGame.lastTimerDraw 	= cGame.lastTimerDraw + 1000;
						cGame.drawBackground(g, 2, null, null, -1);
						break;
				}

				short MAX_SPEED 	= 7;
	
				cGame.redrawPlay 				= true;
				switch(cGame.lastKey){
					case -6:
						cGame.playMusic(2);
						cGame.pushState((byte)8);
						return;
					case 1:
					case 50:
						cGame.cursorPos.y -= MAX_SPEED;
						if ((cGame.playArea.x + cGame.cursorOffset.y) > cGame.cursorPos.y) {
							cGame.cursorPos.y = (short)(cGame.playArea.x + cGame.cursorOffset.y);
						}
						break;
					case 2:
					case 52:
						cGame.cursorPos.x -= MAX_SPEED;
						if (cGame.cursorOffset.x > cGame.cursorPos.x) {
							cGame.cursorPos.x = cGame.cursorOffset.x;
						}
						break;
					case 5:
					case 54:
						cGame.cursorPos.x += MAX_SPEED;
						if ((352 - cGame.cursorOffset.x) < cGame.cursorPos.x) {
							cGame.cursorPos.x = (short)(352 - cGame.cursorOffset.x);
						}
						break;
					case 6:
		    		case 56:
						cGame.cursorPos.y += MAX_SPEED;
						if (((cGame.playArea.x + cGame.playArea.y) - cGame.cursorOffset.y) < cGame.cursorPos.y) {
							cGame.cursorPos.y = (short)((cGame.playArea.x + cGame.playArea.y) - cGame.cursorOffset.y);
						}
		    			break;
					case 53:
						// Every item under the cursor is checked. Only items whose color is still
						// 16777215 react, and both outcomes recolour the item, so each word can be
						// clicked only once.
						for(int i = 0; i < cGame.objects.length; i++){
							if (cGame.objects[i].contains(cGame.cursorPos) == true){
								if (cGame.objects[i].color == 16777215){
									if (cGame.objects[i].group >= 0){
										// marks every word of the same group as found
										cGame.objects[i].setColor(8847202);
										// The group is cleared on the clicked word before the scan
										// and on every word of that group during it, so a group
										// counts only once.
										byte b = cGame.objects[i].group;
										cGame.objects[i].group = -1;
										int	correct 				= 0;
										for(int k = 0; k < cGame.objects.length; k++){
											if (b == cGame.objects[k].group){
												cGame.objects[k].group 	= -1;
												cGame.objects[k].setColor(8847202);
											}
										}
										setScene((byte)6);
									}else{
										cGame.objects[i].setColor(13325076);
										setScene((byte)7);
									}
								}
							}
						}
						break;
				}

				countDown(g);
				drawOverlay(g);
	
				if (cGame.redrawPlay){
					cGame.redrawPlay = false;
					cGame.drawSprite(g, 36, 0, cGame.questionArea.x, -1, new Point2D(0, cGame.playArea.x), new Point2D(352, cGame.playArea.x + cGame.playArea.y), -1);

					for(int i = 0; i < cGame.objects.length; i++){
						cGame.objects[i].update();
						cGame.objects[i].draw(g);
					}

					cGame.drawSprite(g, 23, cGame.cursorPos.x - cGame.cursorOffset.x, cGame.cursorPos.y - cGame.cursorOffset.y, -1, null, null, -1);

					short	barY 	= cGame.playArea.x;
					cGame.drawSprite(g, 39, 2, barY, 1, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2, 6, null, null, -1);
				}
				if (cGame.redrawQuestion){
					cGame.redrawQuestion = false;
					cGame.loading 			= true;
					cGame.drawSprite(g, 36, 0, cGame.questionArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);

					int	barY 	= cGame.questionArea.x + cGame.questionArea.y - 27 - 2;
					cGame.drawSprite(g, 39, 2, barY, 0, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2 - 1, 5, null, null, -1);

					// The task is centred on one line when it is narrower than 295 px in font 9;
					// otherwise it is wrapped from x 55.
					if (0 < (295 - cGame.measureText(cGame.currentWord, cGame.normalizeFontSize((byte)9)))){
						cGame.drawTextScaled(g, cGame.currentWord, 47 + (303 - cGame.measureText(cGame.currentWord, cGame.normalizeFontSize((byte)9))) / 2, cGame.questionArea.x + (cGame.questionArea.y / 2 - cGame.fontSizeFor(cGame.normalizeFontSize((byte)9)) / 2), (byte)9, -1, null, null, -1);
						return;
					}
					cGame.wrapText(true, g, cGame.currentWord, 55, cGame.questionArea.x + cGame.questionArea.y - 27, 295, (byte)9, (byte)0, null, null, (byte)1);
					return;
				}
				break;
			case 6:
				transition(g, (short)500, true, true);
				break;
			case 7:
			case 8:
				transition(g, (short)500, true, false);
				break;
			case 9:
				runEndGame(g);
				break;
			case 10: 
			case 11: 
				runResults(g);
				break;
		}
	}
	
	/**
	 * Prepares one counting question. Block 0 of the rd3 entry is a text, and block 1 is a list of
	 * replaceable phrases. A random number of them are swapped into the text, which then scrolls
	 * in the play area, and choices[0] gets total minus that number as the digit to type.
	 */
	public final void loadSentence(String file, int value) throws Exception{
		cGame.currentWord = new String("");
		Vector strings = new Vector();
	
		// Entry = chapter * 5 + value. The file argument is not used.
		String content 		= readEntry("/res/rd3.bin", (cGame.chapter * 5) + value);
	
		char[] fill = content.toCharArray();
		for(int i = 0; i < fill.length; i++){
			if (fill[i] == '&'){
				strings.addElement(new String(cGame.currentWord));
				cGame.currentWord 			= "";
			}else{
				cGame.currentWord += fill[i];
			}
		}
	
		int	panelHeight 						= 43 + ((cGame.images[19] == null) ? cGame.fontHeight : cGame.images[19].getHeight()) + 5;
		int	ypos 								= 416 - panelHeight;
	
		if (cGame.questionArea == null){
			cGame.questionArea = new Point2D(ypos, panelHeight);
		}else{
			cGame.questionArea.set(51, 42);
		}
	
		int	height 								= 416 - (cGame.questionArea.y + 62);
		if (cGame.playArea == null){
			cGame.playArea = new Point2D(62, height);
		}else{
			cGame.playArea.set(92, 247);
		}
	
		short	top 							= cGame.playArea.x;
		short	areaHeight 						= cGame.playArea.y;
	
		if (cGame.objects != null){
			cGame.objects[0].release();
		}else{
			cGame.objects = new cObject[1];
			cGame.objects[0] 				= new cObject();
		}
	
		// second block: pair count, then "original,replacement;" pairs
		String text 		= (String)strings.elementAt(0);
		// Block 1 starts with the pair count as one digit, followed by pairs of the form
		// "original,replacement;". For example, "2RED,BLUE;BIG,SMALL;" gives two pairs.
		String answer 			= (String)strings.elementAt(1);
		if (cGame.choices == null) cGame.choices = new String[1];
		cGame.choices[0] 		= new String(answer.substring(0, 1));
		byte total;
		String[][] pairs 		= new String[total = (byte)Integer.parseInt(cGame.choices[0])][2];
		answer 					= answer.substring(1, answer.length());
	
		for(int i = 0; i < total; i++){
			pairs[i][0] 	= new String(answer.substring(0, answer.indexOf(",")));
			pairs[i][1] 	= new String(answer.substring(answer.indexOf(",") + 1, answer.indexOf(";")));
			if (i < (total - 1)){
				answer = answer.substring(answer.indexOf(";") + 1, answer.length());
			}
		}
	
		// replaced comes from randomInt(total). Each replacement uses a different pair and swaps
		// the first occurrence of its original in the text. With total 4 and one replacement,
		// choices[0] becomes "3".
		byte replaced 		= (byte)cGame.randomInt(total);
		cGame.choices[0] = new String("" + (total - replaced));
	
		Vector pool3 	= new Vector();
	
		for(int i = 0; i < total; i++){
			pool3.addElement(new Integer(i));
		}
	
		for(int i = 0; i < replaced; i++){
			int index3 = cGame.randomInt(pool3.size());
			byte removeIndex = (byte)((Integer)pool3.elementAt(index3)).intValue();
			pool3.removeElementAt(index3);
			String	string3 	= text.substring(0, text.indexOf(pairs[removeIndex][0]));
			String	string4 	= text.substring(text.indexOf(pairs[removeIndex][0]) + pairs[removeIndex][0].length(), text.length());
			text 					= string3 + pairs[removeIndex][1] + string4;
		}
	
		cGame.fontMode 	= 0;
		cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
		cGame.objects[0].setScrollText(text, cGame.normalizeFontSize((byte)9), (byte)3, 346, 1, top + 2, 351, top + areaHeight - 2, 3, 8 + (3 * cGame.chapter));
		cGame.fontMode 	= -1;
	
		strings.removeAllElements();
		System.gc();
	}
	
	/**
	 * Counting game. A text scrolls through the play area, and the player types one digit. The
	 * first digit typed is judged against choices[0].
	 */
	public final void runTypeScene(Graphics g) throws Exception{
	
		switch (cGame.phase){
			case 0:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.loadImage(42);
						cGame.needsRedraw 		= true;
						break;
					case 2:
						cGame.pageNo 		= 0;
						cGame.releaseImages(false);
						cGame.loadImage(36);
						cGame.loadImage(39);
						
						loadResourceIndex("/res/rd3.bin");
						
						if (cGame.playArea == null) cGame.playArea 			= new Point2D(92, 247);
						if (cGame.questionArea == null) cGame.questionArea 	= new Point2D(51, 42);

						cGame.needsRedraw 		= true;
						break;
					case 3:
						cGame.needsRedraw 			= true;
						
						cGame.questionResults = new short[5];
						for(int i = 0; i < 5; i++){
							cGame.questionResults[i] = 0;
						}
	
						Vector pool = new Vector();
						for(int i = 0; i < 5; i++){
							pool.addElement(new Integer(i));
						}

						cGame.questionIds 	= new short[5];
						for(int i = 0; i < 5; i++){
							int index = cGame.randomInt(pool.size());
							cGame.questionIds[i] 	= (byte)((Integer)pool.elementAt( index )).intValue();
							pool.removeElementAt( index );
						}
						cGame.questionIndex 	= 100;
						cGame.selection 		= 0;
						cGame.clearKeys();
						System.gc();
						break;
					case 4:
						cGame.needsRedraw 		= true;
						break;
					case 5:
						cGame.needsRedraw 		= true;
						runPhase(g, (byte)0);
						break;
					default:
						cGame.unloadImage(42);
						System.gc();
						cGame.loadImage(20);
						cGame.score 			= 0;
						cGame.timeLeft 			= ((2 - cGame.chapter) * 50) + 100;
						cGame.timeLeft 			= cGame.timeLeft * 1000;
						cGame.lastTimerDraw 	= cGame.timeLeft + 1000;
						setScene((byte)1);
						cGame.questionIndex 	= 100;
						break;
				}
				if (cGame.needsRedraw){
					cGame.needsRedraw = false;
					switch(cGame.sceneStep){
						case 1:
						case 2:
						case 3:
							cGame.drawProgressBar(g, 5, 0, true, cGame.getText(1, 0, -1, -1));
							break;
					}
				}
				break;
			case 1:
				tick(g);
				break;
			case 2:
			case 3:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
					case 2:
						cGame.unloadImage(26);
						System.gc();
						setScene((byte)4);
						break;
				}
				break;
			case 4:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}
				switch(cGame.sceneStep){
					case 1:
						if (cGame.questionIndex == 100){
							cGame.questionIndex = 0;
						}else{
							cGame.questionIndex++;
						}
						break;
					case 2:
						String	filename	= "/res/rd3/" + "" + cGame.chapter + "/" + cGame.questionIds[cGame.questionIndex] + ".txt";
	
						loadSentence(filename, cGame.questionIds[cGame.questionIndex]);
						// currentWord is cleared after loadSentence, so the answer box starts
						// empty.
						cGame.currentWord = "";
						break;
					case 3:
						cGame.clearKeys();
						setScene((byte)5);
						break;
				}
				break;
			case 5:
				if (cGame.sceneStep < 10){
					cGame.sceneStep++;
				}

				switch(cGame.sceneStep){
					case 1:
						cGame.redrawPlay 		= true;
						cGame.redrawQuestion 	= true;
						cGame.redrawHud 		= true;
						cGame.lastTimerDraw 	= cGame.lastTimerDraw + 1000;
						cGame.drawBackground(g, 2, null, null, -1);
						break;
					default:
						cGame.redrawPlay = true;
						int key 		= cGame.pollKey();
						switch(key){
							case -6:
								cGame.playMusic(2);
								cGame.pushState((byte)8);
								return;
							case 48:
							case 49:
							case 50:
							case 51:
							case 52:
							case 53:
							case 54:
							case 55:
							case 56:
							case 57:
								// One key replaces the typed digit and is judged at once.
								cGame.currentWord = "" + (key - 48);
								if (cGame.currentWord.equals(cGame.choices[0])){
									setScene((byte)6);
								}else{
									setScene((byte)7);
								}
								cGame.redrawQuestion = true;
								break;
						}
						break;
				}
				countDown(g);
				drawOverlay(g);
	
				if (cGame.redrawPlay){
					cGame.redrawPlay = false;
					cGame.drawSprite(g, 36, 0, cGame.questionArea.x, -1, new Point2D(0, cGame.playArea.x), new Point2D(352, cGame.playArea.x + cGame.playArea.y), -1);

					cGame.objects[0].update();
					cGame.objects[0].draw(g);

					short	barY 	= cGame.playArea.x;
					cGame.drawSprite(g, 39, 2, barY, 1, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2, 6, null, null, -1);
				}
				if (cGame.redrawQuestion){
					cGame.redrawQuestion = false;
					cGame.loading 			= true;
					cGame.drawSprite(g, 36, 0, cGame.questionArea.x, -1, new Point2D(0, cGame.questionArea.x), new Point2D(352, cGame.questionArea.x + cGame.questionArea.y), -1);
	
					int	barY 	= cGame.questionArea.x + cGame.questionArea.y - 27 - 2;
					cGame.drawSprite(g, 39, 2, barY, 0, null, null, -1);
					cGame.drawSprite(g, 3, 19, barY - 2 - 1, 9, null, null, -1);

					short textHeight 			= cGame.wrapText(false, null, cGame.getText(2, cGame.screenState, 3, -1), 53, 0, 281, (byte)10, (byte)0, null, null, (byte)1);
					cGame.wrapText(true, g, cGame.getText(2, cGame.screenState, 3, -1), 53, cGame.questionArea.x + cGame.questionArea.y - 27 + (27 - textHeight) / 2, 281, (byte)10, (byte)0, null, null, (byte)1);
	
					// answer box with the typed digit
					g.setClip(cGame.offsetX, cGame.offsetY, 352, 416);
					g.setColor(0x000000);
					g.fillRect(cGame.offsetX + 334, cGame.offsetY + cGame.questionArea.x + cGame.questionArea.y - 27, 15, 21);
					g.setColor(0xffffff);
					int	lineY = cGame.questionArea.x + cGame.questionArea.y - 27 + 18;
	
					g.drawRect(cGame.offsetX + 335, cGame.offsetY + lineY, 12, 1);
					cGame.drawTextScaled(g, cGame.currentWord, 337, lineY - 1 - cGame.fontSizeFor(cGame.normalizeFontSize((byte)8)), (byte)8, -1, null, null, -1);
					return;
				}
				break;
			case 6:
			case 7:
			case 8:
				transition(g, (short)500, true, true);
				break;
			case 9:
				runEndGame(g);
				break;
			case 10: 
			case 11: 
				runResults(g);
				break;
		}
	}

}
