/*
 * Runs the screens of a four-seat tile game on a 240 by 320 canvas, keeping all game state in the
 * shared gameData object. openScreen enters a state: it clears loaded, swaps the loaded image set,
 * prepares that state's fields (scores and statistics, wrapped text, scroll limits, menu entries),
 * then stores the new screen and sets loaded again. switchState does a lighter version of this for
 * states 14 and 18. renderScene draws animated loading dots while loaded is false and otherwise
 * the current screen through the helpers below. It holds gameData.painting true during a paint,
 * and waitAndReset polls that flag before forcing state 1.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Screen controller keyed by gameData.screen. openScreen and switchState load each state's
 * images and set up its fields, and renderScene draws the current state.
 */
public final class GameDisplay extends BaseGameCanvas {
	/**
	 * Cycles through 1, 2, 3 and 0 on successive drawLoadingDots calls and sets how many copies of
	 * the dot character follow the loading text.
	 */
	private int animStep = 0;
	// Image ids used by the table screen
	private static int[] resourceIds = {
		11, 40, 41, 42, 43, 46, 0, 71, 55, 13,
		65, 6, 3, 4, 5, 66, 10, 44, 45, 7,
		57, 58, 59, 56, 37, 68, 69, 47, 2, 14,
		15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
		25, 26, 27, 28, 29, 72, 73, 74, 75, 76,
		77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
		87, 8, 9, 54, 53
	};
	/**
	 * Shared game state, read and written by every instance method that changes or draws a screen,
	 * so it has to be assigned before openScreen, switchState or renderScene runs.
	 */
	public GameResource gameData;
	/**
	 * Cleared by initScreen when GameMidlet.hasPendingWork() reports true, the same case that
	 * drops text id 168 from the main menu.
	 */
	public boolean fullVersion = true;
	/**
	 * Counts renderScene calls, including paints that only draw the loading dots or end in an
	 * exception.
	 */
	private int paintCount = 0;
	// Layout table for the statistics list
	private static int[] colorTable = {
		1, 1, 20, 0, 0, 217, 1, 24, 0, 0
	};

	public GameDisplay(MIDlet midlet) {
		super(midlet);
	}

	/**
	 * Draws texts[97] followed by zero to three copies of the first character of texts[125]. The x
	 * position is worked out for the text plus four copies and 4 px of slack, centred in 239 px
	 * and shifted right by 2, so the text does not move as dots appear. For example, a 60 px text
	 * and a 5 px dot give 2 + (239 - 84) / 2 = 79.
	 */
	private void drawLoadingDots(Graphics graphics) {
		graphics.setFont(GameResource.defaultFont);
		String s = this.gameData.texts[97];
		String s2 = this.gameData.texts[125].substring(0, 1);
		int x = 2 + ((239 - ((BaseGameCanvas.getStringWidth(s2, GameResource.defaultFont) << 2) + BaseGameCanvas.getStringWidth(s, GameResource.defaultFont) + 4)) >> 1);
		System.currentTimeMillis();
		// The increment comes before the modulo, so the first call shows one dot and every fourth
		// call shows none.
		this.animStep++;
		this.animStep %= 4;
		for (int i = 0; i < this.animStep; ++i) {
			s = String.valueOf(s) + s2;
		}
		BaseGameCanvas.drawOutlinedString(graphics, s, x, 149, 20, 16777215, 1275434);
	}

	/**
	 * Enters the given state. gameData.screen still holds the outgoing state until the end of the
	 * try block, and the state-7 music test relies on this. States without a case only get their
	 * images cleared. If a step throws, the trace is printed and screen keeps the outgoing state,
	 * but loaded is still set back to true, so renderScene goes on drawing the old state.
	 */
	public final void openScreen(int state) {
		// returnScreen keeps the outgoing state. screenFrames and frameCountdown restart for each new
		// screen.
		this.gameData.returnScreen = this.gameData.screen;
		// While loaded is false, any paint that happens during the setup draws only the loading
		// dots, never a half-built state.
		this.gameData.loaded = false;
		this.gameData.screenFrames = 0;
		this.gameData.frameCountdown = 0;
		this.gameData.painting = false;
		try {
			// screen still holds the outgoing state here. Leaving state 7 stops the music.
			if (this.gameData.screen == 7) {
				MidiPlayer.stopPlayer();
			}
			// Each case below passes the image ids that its renderScene branch reads from
			// BaseGameCanvas.images. For example, state 7 passes 12, 38, 37 and 110, the slots its
			// menu screen draws.
			BaseGameCanvas.clearImages();
			switch (state) {
				case 1:
					// resourceIds is the same list that waitAndReset reloads before forcing state
					// 1, so both routes into the table view get the same images.
					BaseGameCanvas.releaseUnusedImages(resourceIds);
					// A new game starts every seat at 1000 with no pending change. Otherwise only
					// the next hand is set up on the existing table.
					if (this.gameData.newGame) {
						if (this.gameData.table != null) {
							this.gameData.table.initHands(0, 0);
						} else {
							this.gameData.table = new MahjongTable();
						}
						this.gameData.table.initHands(0, 0);
						GameResource.randomizeSeed();
						for (int i = 0; i < 4; ++i) {
							this.gameData.points[i] = 1000;
							this.gameData.pointChanges[i] = 0;
						}
						this.gameData.newGame = false;
						break;
					}
					// table must exist here, because state 7 sets it to null and only the newGame
					// branch above rebuilds it. renderScene reads a pendingKind of -1 as no call
					// to announce. It compares kanSeat with each hand's seatWind, so -1 keeps
					// every hand in its in-play look until table.step() runs.
					this.gameData.table.phase = 0;
					GameResource.randomizeSeed();
					this.gameData.selectedRow = 0;
					this.gameData.table.kanSeat = -1;
					this.gameData.table.pendingKind = -1;
					this.gameData.table.step();
					break;
				case 2:
					// values[5] counts finished hands here and on state 17. State 20 divides its
					// win, discard and other rates by it.
					this.gameData.statistics.values[5]++;
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 66, 40, 36, 68, 69, 48, 70, 67});
					// Only result types 1 and 2 score the hand. Any other type clears tileIndices
					// and pointChanges and leaves points as they were.
					if (this.gameData.table.resultType != 1 && this.gameData.table.resultType != 2) {
						this.gameData.tileIndices = null;
						for (int i = 0; i < 4; ++i) {
							this.gameData.pointChanges[i] = 0;
						}
					} else {
						// computeActions returns the awarded action ids for the kanSeat hand. Each
						// id indexes weightTable for its weight, actionNames for its label, and
						// statistics.values at 17 plus the id for its count.
						this.gameData.tileIndices = this.gameData.table.computeActions(this.gameData.table.kanSeat);
						this.gameData.handScore = 0;
						for (int i = 0; i < this.gameData.tileIndices.length; ++i) {
							this.gameData.handScore = this.gameData.handScore + MahjongTable.weightTable[this.gameData.tileIndices[i]];
						}
						// handScore is the summed weight of the awarded actions and is then used as an
						// index into offsetTable. It is capped at the last valid index. For
						// example, with a 14-entry table, weights adding up to 20 are stored as
						// 13.
						if (this.gameData.handScore > MahjongTable.offsetTable.length - 1) {
							this.gameData.handScore = MahjongTable.offsetTable.length - 1;
						}
						// kanSeat is the seat credited below with the positive point change. Seat
						// 0 is the hand drawn at the bottom of the table view.
						if (this.gameData.table.kanSeat == 0) {
							// volume, the 0 to 5 level shown as bars on screen 11, is scaled to
							// 0 to 100. For example, 3 gives 60.
							this.gameData.soundManager.playTrack(2, 1, this.gameData.volume * 100 / 5);
							// counts[9] counts wins that reached the handScore cap.
							if (this.gameData.handScore == MahjongTable.offsetTable.length - 1) {
								this.gameData.statistics.values[9]++;
							}
							for (int i = 0; i < this.gameData.tileIndices.length; ++i) {
								int statIndex = 17 + this.gameData.tileIndices[i];
								this.gameData.statistics.values[statIndex]++;
							}
							// values[6] counts seat-0 wins and values[10] sums their handScore.
							// values[11] counts those wins where no discarding seat is recorded
							// (lastDiscardSeat below 0).
							this.gameData.statistics.values[6]++;
							this.gameData.statistics.values[10] += this.gameData.handScore;
							if (this.gameData.table.lastDiscardSeat < 0) {
								this.gameData.statistics.values[11]++;
							}
						} else {
							this.gameData.soundManager.playTrack(2, 1, this.gameData.volume * 100 / 5);
							// Another seat won. values[8] counts the hands where lastDiscardSeat
							// is seat 0.
							if (this.gameData.table.lastDiscardSeat == 0) {
								this.gameData.statistics.values[8]++;
							}
						}
						// The counters are saved before the points change, so the saved record
						// holds this hand's counts even if the scoring below throws.
						this.gameData.saveStatistics();
						if (this.gameData.table.resultType == 1) {
							for (int i = 0; i < 4; ++i) {
								this.gameData.pointChanges[i] = 0;
							}
							// Type 1: the discarding seat pays twice the table value for handScore
							// and the winner gains the same amount, while the other seats stay at
							// 0. With offsetTable[handScore] at 8, the discarder gets -16 and the
							// winner +16.
							this.gameData.pointChanges[this.gameData.table.lastDiscardSeat] = -2 * MahjongTable.offsetTable[this.gameData.handScore];
							this.gameData.pointChanges[this.gameData.table.kanSeat] = 2 * MahjongTable.offsetTable[this.gameData.handScore];
						} else if (this.gameData.table.resultType == 2) {
							// Type 2: every seat first pays the table value, then the winner's
							// entry is overwritten with three times that value, so the four
							// changes sum to zero. With a value of 8, three seats get -8 and the
							// winner +24.
							for (int i = 0; i < 4; ++i) {
								this.gameData.pointChanges[i] = -1 * MahjongTable.offsetTable[this.gameData.handScore];
							}
							this.gameData.pointChanges[this.gameData.table.kanSeat] = MahjongTable.offsetTable[this.gameData.handScore] * 3;
						} else if (this.gameData.table.resultType == 3) {
							for (int i = 0; i < 4; ++i) {
								this.gameData.pointChanges[i] = 0;
							}
						}
						// The changes are added to the running totals here, and pointChanges is
						// kept so the result and party screens can show it.
						for (int i = 0; i < 4; ++i) {
							int change = this.gameData.pointChanges[i];
							int level = this.gameData.points[i];
							this.gameData.points[i] = level + change;
						}
						this.gameData.highestPoints = this.gameData.points[0];
						this.gameData.lowestPoints = this.gameData.points[0];
						// After the loop, highestPoints holds the highest of the four points and
						// lowestPoints the lowest. Skipping the low test after a new high is harmless,
						// because a new high can never be below the current low.
						for (int i = 1; i < 4; ++i) {
							if (this.gameData.points[i] > this.gameData.highestPoints) {
								this.gameData.highestPoints = this.gameData.points[i];
								continue;
							}
							if (this.gameData.points[i] >= this.gameData.lowestPoints) continue;
							this.gameData.lowestPoints = this.gameData.points[i];
						}
					}
					GameResource.randomizeSeed();
					this.gameData.cursorX = 0;
					// Each statistics counter is capped at 999999999, the largest nine-digit
					// value, every time this screen opens, whether or not the hand was scored.
					for (int i = 0; i < this.gameData.statistics.values.length; ++i) {
						if (this.gameData.statistics.values[i] <= 999999999) continue;
						this.gameData.statistics.values[i] = 999999999;
					}
					break;
				case 5:
					BaseGameCanvas.releaseUnusedImages(new int[]{39, 110});
					break;
				case 7:
					// The room id becomes "-1" and table is dropped. A later openScreen(1) builds
					// a new table only in its newGame branch, so that flag has to be set before
					// the table view is entered again.
					this.gameData.currentRoomId = "-1";
					this.gameData.table = null;
					this.gameData.soundManager.playTrack(1, -1, this.gameData.volume * 100 / 5);
					BaseGameCanvas.releaseUnusedImages(new int[]{12, 110, 37, 58, 56, 36, 35, 38});
					this.gameData.scrollX = 0;
					// scrollX 0 picks the first menu entry, and initScreen rebuilds
					// selectedIndices, which renderScene state 7 indexes with scrollX.
					GameMidlet.resetMenuIndex();
					this.initScreen();
					break;
				case 10:
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 34, 67});
					// The text is wrapped into lines at most 217 px wide, and drawItemList then
					// shows them starting at line cursorX.
					this.gameData.wrappedLines = RmsTextUtil.wrapText(GameResource.defaultFont, this.gameData.texts[151], 217);
					this.gameData.cursorX = 0;
					// cursorY becomes the line count minus ten, but never below 1: 25 lines give
					// 15 and 8 lines give 1. The same rule is repeated for states 12, 13, 14, 19
					// and 21, and for the label array of state 20.
					this.gameData.cursorY = this.gameData.wrappedLines.length - 11 + 1;
					if (this.gameData.cursorY < 1) {
						this.gameData.cursorY = 1;
					}
					break;
				case 11:
					// cursorX 0 is the value that renderScene state 11 tests to choose the label
					// colour.
					this.gameData.cursorX = 0;
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 67, 34});
					this.gameData.cursorX = 0;
					break;
				case 12:
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 67, 34});
					this.gameData.wrappedLines = RmsTextUtil.wrapText(GameResource.defaultFont, this.gameData.texts[69], 217);
					this.gameData.cursorX = 0;
					this.gameData.cursorY = this.gameData.wrappedLines.length - 11 + 1;
					if (this.gameData.cursorY < 1) {
						this.gameData.cursorY = 1;
					}
					break;
				case 13:
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 36, 35});
					this.gameData.wrappedLines = RmsTextUtil.wrapText(GameResource.defaultFont, this.gameData.texts[20], 217);
					this.gameData.cursorX = 0;
					this.gameData.cursorY = this.gameData.wrappedLines.length - 11 + 1;
					if (this.gameData.cursorY < 1) {
						this.gameData.cursorY = 1;
					}
					break;
				case 15:
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 36, 67, 70, 69});
					this.gameData.scrollX = 0;
					break;
				case 16:
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 60, 61, 62, 63, 92, 93, 94, 95, 36, 35, 30, 31, 32, 33, 88, 89, 90, 91,
							64, 15, 19, 23, 27, 73, 77, 81, 85, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106,
							107, 108, 109});
					// renderScene state 16 takes scrollX plus cursorX as the selected cell, so
					// setting both to 0 highlights the first of the six cells. Seat 0's character
					// id is also reset to 0.
					this.gameData.cursorX = 0;
					this.gameData.scrollX = 0;
					this.gameData.frame = 1;
					this.gameData.seatCharacters[0] = 0;
					break;
				case 17:
					this.gameData.soundManager.playTrack(2, 1, this.gameData.volume * 100 / 5);
					// A hand that ends this way awards nothing: every change is 0, values[7] and
					// the hand count values[5] grow, and the counters are saved.
					for (int i = 0; i < 4; ++i) {
						this.gameData.pointChanges[i] = 0;
					}
					this.gameData.statistics.values[7]++;
					this.gameData.statistics.values[5]++;
					this.gameData.saveStatistics();
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 36, 70, 40, 66, 67});
					break;
				case 18:
					this.resetSelection();
					break;
				case 19:
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 35});
					this.gameData.cursorX = 0;
					// wrappedLines is not rebuilt here. The scroll limit comes from whatever list
					// an earlier state left, so that list must not be null when state 19 opens.
					this.gameData.cursorY = this.gameData.wrappedLines.length - 11 + 1;
					if (this.gameData.cursorY < 1) {
						this.gameData.cursorY = 1;
					}
					this.gameData.frameCountdown = 10;
					break;
				case 20: {
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 34, 67});
					this.gameData.cursorX = 0;
					this.gameData.frameCountdown = 10;
					// The array has 84 slots: ten label-and-value pairs for the totals and rates,
					// then one pair for each of the 32 action ids, which makes 20 plus 64. Adding
					// a row means growing this size, or the index++ writes run past the end.
					String[] labels = GameResource.cachedLabels = new String[84];
					int games = this.gameData.statistics.values[5];
					// A zero or negative count is replaced by 1, so the rates below never divide
					// by zero.
					if (games <= 0) {
						games = 1;
					}
					// The rates are integer percentages rounded down: 6 wins over 40 hands gives
					// 600 / 40 = 15. values[16] is worked out the same way from values[12] but has
					// no row in the list.
					this.gameData.statistics.values[13] = this.gameData.statistics.values[6] * 100 / games;
					this.gameData.statistics.values[14] = this.gameData.statistics.values[8] * 100 / games;
					this.gameData.statistics.values[15] = this.gameData.statistics.values[11] * 100 / games;
					this.gameData.statistics.values[16] = this.gameData.statistics.values[12] * 100 / games;
					int index = 0;
					labels[index++] = this.gameData.texts[123];
					labels[index++] = Integer.toString(this.gameData.statistics.values[10]);
					labels[index++] = this.gameData.texts[111];
					labels[index++] = Integer.toString(this.gameData.statistics.values[11]);
					labels[index++] = this.gameData.texts[71];
					labels[index++] = Integer.toString(this.gameData.statistics.values[5]);
					labels[index++] = this.gameData.texts[72];
					labels[index++] = Integer.toString(this.gameData.statistics.values[6]);
					labels[index++] = this.gameData.texts[73];
					labels[index++] = Integer.toString(this.gameData.statistics.values[7]);
					labels[index++] = this.gameData.texts[74];
					labels[index++] = Integer.toString(this.gameData.statistics.values[8]);
					labels[index++] = this.gameData.texts[75];
					labels[index++] = Integer.toString(this.gameData.statistics.values[9]);
					labels[index++] = this.gameData.texts[115];
					labels[index++] = String.valueOf(Integer.toString(this.gameData.statistics.values[13])) + this.gameData.texts[141];
					labels[index++] = this.gameData.texts[116];
					labels[index++] = String.valueOf(Integer.toString(this.gameData.statistics.values[14])) + this.gameData.texts[141];
					labels[index++] = this.gameData.texts[117];
					labels[index++] = String.valueOf(Integer.toString(this.gameData.statistics.values[15])) + this.gameData.texts[141];
					// Rows for action ids 0 to 31, in id order, each followed by its count from
					// values[17 + id].
					for (int i = 0; i < 32; ++i) {
						labels[index++] = MahjongTable.actionNames[i];
						labels[index++] = Integer.toString(this.gameData.statistics.values[i + 17]);
					}
					// With 84 labels, cursorY is 74, and the scroll bar in renderScene is given 84
					// / 2 = 42 rows.
					this.gameData.cursorY = GameResource.cachedLabels.length - 11 + 1;
					if (this.gameData.cursorY < 1) {
						this.gameData.cursorY = 1;
					}
					this.gameData.frameCountdown = 10;
					break;
				}
				case 21:
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 36, 35});
					this.gameData.cursorX = 0;
					this.gameData.wrappedLines = RmsTextUtil.wrapText(GameResource.defaultFont, this.gameData.texts[76], 217);
					this.gameData.cursorY = this.gameData.wrappedLines.length - 11 + 1;
					if (this.gameData.cursorY < 1) {
						this.gameData.cursorY = 1;
					}
					this.gameData.frameCountdown = 15;
					break;
				case 31:
					BaseGameCanvas.releaseUnusedImages(new int[]{12, 37, 56});
					break;
				case 33:
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 36, 35});
					this.gameData.cursorX = 0;
					if (this.gameData.cursorY < 1) {
						this.gameData.cursorY = 1;
					}
					break;
				default:
					break;
			}
			// The new state becomes current only after its setup has finished without an
			// exception.
			this.gameData.screen = state;
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		super.wasKeyPressed();
		// loaded is set even after a failed setup, so renderScene does not stay stuck on the
		// loading dots.
		this.gameData.loaded = true;
	}

	/**
	 * Builds the main menu. selectedIndices holds text ids and selectedTexts their strings from
	 * texts, in the same order, and id 168 is left out when GameMidlet.hasPendingWork() is true.
	 * renderScene state 7 switches on these same ids to pick a frame of image 38, so a new entry
	 * needs a case there or it shows frame 0.
	 */
	public final void initScreen() {
		if (!GameMidlet.hasPendingWork()) {
			this.gameData.selectedIndices = new int[]{0, 2, 1, 3, 4, 168, 169, 6};
		} else {
			this.fullVersion = false;
			this.gameData.selectedIndices = new int[]{0, 2, 1, 3, 4, 169, 6};
		}
		this.gameData.selectedTexts = new String[this.gameData.selectedIndices.length];
		int n = 0;
		while (n < this.gameData.selectedIndices.length) {
			this.gameData.selectedTexts[n] = this.gameData.texts[this.gameData.selectedIndices[n]];
			++n;
		}
	}

	public final void renderScene(Graphics graphics) {
		try {
			// painting marks a paint in progress for waitAndReset. It is cleared after the try
			// block, even if drawing throws.
			this.gameData.painting = true;
			this.paintCount++;
			graphics.setFont(GameResource.defaultFont);
			// Until openScreen, switchState or waitAndReset sets loaded, only the loading dots are
			// drawn.
			if (this.gameData.loaded) {
				switch (this.gameData.screen) {
					case 1: {
						// The table view draws, in order, a header with the round marks and the
						// count of tiles left, the discard pond and the four hands. Any call
						// bubble or option panel follows, and the turn arrow is drawn last.
						BaseGameCanvas.resetClip(graphics);
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[11], 0, 0, 20);
						// Image 69 is a strip of nine equal cells. roundWind picks a 20 px cell at
						// 20 times roundWind, the dealer mark comes from cell 4 plus dealer, and
						// cell 8 follows it.
						int windCell = BaseGameCanvas.getImageWidth(BaseGameCanvas.images[69]) / 9;
						int headerHeight = BaseGameCanvas.getImageHeight(BaseGameCanvas.images[47]);
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[47], 9, 0, 20);
						BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[69], 12, 7, 20 * this.gameData.table.roundWind, 0, 20, 17);
						int headerX = 12 + windCell;
						int windHeight = BaseGameCanvas.getImageHeight(BaseGameCanvas.images[69]);
						// The shift binds after the subtraction, so the cells are centred
						// vertically in the height of image 47.
						int windY = headerHeight - windHeight >> 1;
						BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[69], headerX, windY + 0, (4 + this.gameData.table.dealer) * windCell, 0, windCell, windHeight);
						headerX += windCell + 1;
						BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[69], headerX, windY + 0, windCell * 8, 0, windCell, windHeight);
						headerX += windCell;
						BaseGameCanvas.resetClip(graphics);
						BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], headerX, 0 + (headerHeight - 17) / 2, 96, 9, 10, 17);
						headerX += 11;
						int digitY = (headerHeight - BaseGameCanvas.getImageHeight(BaseGameCanvas.images[46])) / 2;
						// Cell 10 of the digit strip (source x 100) is drawn first in the hundreds
						// slot. It stays visible when the count is under 100, because the hundreds
						// digit is then skipped.
						BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[46], headerX, digitY + 0, 100, 0, 10, 17);
						// Tiles left in the wall, up to three digits
						int wallLeft = 144 - this.gameData.table.wallDrawn;
						// Digits are 10 px cells at source x digit times 10. With 87 tiles left,
						// hundreds is 0, so only 8 and 7 are drawn. With 105, the 0 tens digit is
						// still drawn because hundreds is nonzero. The ones digit always sits 22
						// px right of headerX.
						int hundreds = wallLeft / 100;
						int tens = wallLeft % 100 / 10;
						int ones = wallLeft % 10;
						if (hundreds > 0) {
							BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[46], headerX, digitY, hundreds * 10, 0, 10, 17);
						}
						int digitX = headerX + 10 + 1;
						if (hundreds > 0 || tens > 0) {
							BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[46], digitX, digitY, tens * 10, 0, 10, 17);
						}
						BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[46], digitX + 10 + 1, digitY, ones * 10, 0, 10, 17);
						BaseGameCanvas.resetClip(graphics);
						BaseGameCanvas.resetClip(graphics);
						// The turn arrow points at currentSeat unless the option panel below
						// replaces it with the seat of the selected option.
						int arrowSeat = this.gameData.table.currentSeat;
						// Discard pond, at most the last 36 discards
						int discardIndex = 0;
						if (this.gameData.table.discardCount > 36) {
							discardIndex = this.gameData.table.discardCount - 36;
						}
						int pondRow = 0;
						int pondColumn = 0;
						// Pond rows hold 6, 8, 10 and 12 tiles spaced 12 px apart, and each row
						// starts 12 px further left, so every row is centred on x 120. The 36
						// slots fill all four rows, which is why only the last 36 discards are
						// shown. For example, the 16th tile shown (pondCount 15) lands in row 2,
						// column 1, at x 72 and y 248.
						int rowStartX = 84;
						int pondCount = 0;
						for (; discardIndex < this.gameData.table.discardCount; discardIndex++) {
							if (pondCount < 6) {
								pondRow = 0;
								pondColumn = pondCount % 6;
							} else if (pondCount < 14) {
								pondRow = 1;
								pondColumn = (pondCount - 6) % 8;
								rowStartX = 72;
							} else if (pondCount < 24) {
								pondRow = 2;
								pondColumn = (pondCount - 6 - 8) % 10;
								rowStartX = 60;
							} else if (pondCount < 36) {
								pondRow = 3;
								pondColumn = (pondCount - 6 - 8 - 10) % 12;
								rowStartX = 48;
							}
							int discard = this.gameData.table.discards[discardIndex];
							int discardY = 231 + (pondRow << 4) - 15;
							int discardX = rowStartX + pondColumn * 12;
							boolean marked = false;
							// A value of 200 or more carries a mark: the tile is the value modulo
							// 200, and image 7 is drawn over it.
							if (discard >= 200) {
								marked = true;
								discard %= 200;
							}
							// Tiles come four per kind. The value shifted right by 2 is the kind,
							// kind / 9 the row and kind % 9 the column of a 10 by 13 cell in image
							// 44. Tile 42 is kind 10, row 1, column 1, taken from (10, 13).
							int discardKind = discard >> 2;
							int discardSuit = discardKind / 9;
							int discardRank = discardKind % 9;
							BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[45], discardX, discardY, 20);
							BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[44], discardX + 1, discardY + 2, discardRank * 10, discardSuit * 13, 10, 13);
							BaseGameCanvas.resetClip(graphics);
							if (marked) {
								BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[7], discardX, discardY, 20);
							}
							pondCount++;
						}
						// Character sprites go under the hands when no call is pending. The
						// matching test further down draws them after the hands when a call is
						// pending, so the sprites then sit on top.
						if (this.gameData.table.pendingKind == -1) {
							this.drawCharacterSprites(graphics);
						}
						// Opposite player
						HandAnalyzer topHand = this.gameData.table.hands[2];
						int topTile = 0;
						// The opposite hand runs right to left from x 177. After a meld's three
						// tiles, topX has moved 30 px, so topX plus 20 places a type-2 meld's
						// fourth tile over the middle tile, 4 px higher.
						int topX = 177;
						for (int i = 0; i < topHand.meldTypes.size(); i++) {
							int meldType = (Integer) topHand.meldTypes.elementAt(i);
							for (int j = 0; j < 3; j++) {
								GameDisplay.drawCardBack(graphics, topX, 177, topHand.meldTiles[topTile]);
								topTile++;
								topX -= 10;
							}
							if (meldType == 2) {
								GameDisplay.drawCardBack(graphics, topX + 20, 173, topHand.meldTiles[topTile]);
								topTile++;
							}
						}
						topX -= 2;
						// A hand is drawn as backs while kanSeat differs from its seatWind. The
						// kanSeat hand is shown face up with drawCardBack, and the right, left and
						// own hands make the same test.
						if (this.gameData.table.kanSeat != topHand.seatWind) {
							for (int i = 0; i < topHand.handCount - 1; i++) {
								BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], topX, 177, 96, 9, 10, 17);
								topX -= 10;
							}
							// When the count is 2 modulo 3, as with 14, the last tile gets 2 px of
							// extra space.
							if (topHand.handCount % 3 == 2) {
								topX -= 2;
							}
							BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], topX, 177, 96, 9, 10, 17);
							BaseGameCanvas.resetClip(graphics);
						} else {
							for (int i = 0; i < topHand.handCount; i++) {
								GameDisplay.drawCardBack(graphics, topX, 177, topHand.handTiles[i]);
								topX -= 10;
							}
						}
						// Right player
						HandAnalyzer rightHand = this.gameData.table.hands[1];
						int rightY = 187;
						int rightX = 174;
						int rightFirst;
						// The right hand's backs run down and to the right, 6 px down and 3 px
						// across per tile, and together the branches draw handCount backs whenever
						// handCount is above 1. With 13 tiles and no melds, one back goes at (177,
						// 193), eleven in the loop, then the last one. With 14 the total passes
						// 13, so one more goes at (174, 187) and the loop starts at 2, still 14 in
						// all.
						if (rightHand.handCount + rightHand.meldTypes.size() * 3 > 13) {
							if (this.gameData.table.kanSeat != rightHand.seatWind) {
								BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], 174, 187, 64, 1, 12, 25);
								rightFirst = 2;
							} else {
								rightFirst = 1;
							}
						} else {
							rightFirst = 1;
						}
						rightY += 6;
						rightX += 3;
						if (this.gameData.table.kanSeat != rightHand.seatWind) {
							BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], 177, 193, 64, 1, 12, 25);
							rightY += 6;
							rightX += 3;
							for (; rightFirst < rightHand.handCount - 1; rightFirst++) {
								BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], rightX, rightY, 64, 1, 12, 25);
								rightY += 6;
								rightX += 3;
							}
							if (rightHand.handCount % 3 == 2) {
								BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], rightX, rightY, 64, 1, 12, 25);
							} else if (rightHand.handCount > 1) {
								BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], rightX, rightY, 64, 1, 12, 25);
							}
							// A 15 px gap separates the concealed tiles from the melds drawn after
							// them.
							rightY = rightY + 12 + 3;
							rightX += 3;
							BaseGameCanvas.resetClip(graphics);
						} else {
							// Face-up tiles on this side step 7 px down instead of 6.
							for (int i = 0; i < rightHand.handCount; i++) {
								GameDisplay.drawMiniCard(graphics, rightX, rightY, rightHand.handTiles[i]);
								rightY += 7;
								rightX += 3;
							}
						}
						// The melds are walked backwards from the last meld tile, so
						// rightMeldTiles first counts 4 tiles for each type-2 meld and 3 for each
						// other meld.
						int rightMeldTiles = 0;
						for (int i = 0; i < rightHand.meldTypes.size(); i++) {
							if (((Integer) rightHand.meldTypes.elementAt(i)).intValue() == 2) {
								rightMeldTiles += 4;
							} else {
								rightMeldTiles += 3;
							}
						}
						int rightTile = rightMeldTiles - 1;
						for (int i = rightHand.meldTypes.size() - 1; i >= 0; i--) {
							int meldType = (Integer) rightHand.meldTypes.elementAt(i);
							int j = 0;
							if (rightTile == rightMeldTiles - 1) {
								GameDisplay.drawMiniCard(graphics, rightX, rightY, rightHand.meldTiles[rightTile]);
								rightY += 7;
								rightX += 3;
								rightTile--;
								j = 1;
							}
							for (; j < 3; j++) {
								GameDisplay.drawMiniCard(graphics, rightX, rightY, rightHand.meldTiles[rightTile]);
								rightY += 7;
								rightX += 3;
								rightTile--;
							}
							// For a type-2 meld, the tile reached after its row of three is drawn
							// 5 px left and 22 px up, over that row.
							if (meldType == 2) {
								GameDisplay.drawMiniCard(graphics, rightX - 5, rightY - 22, rightHand.meldTiles[rightTile]);
								rightTile--;
							}
						}
						// Left player
						HandAnalyzer leftHand = this.gameData.table.hands[3];
						int leftTile = 0;
						int leftY = 190;
						int leftX = 50;
						// Left hand: the melds come first, stepping 7 px down and 3 px left per
						// tile, and the concealed tiles continue from where they end. A type-2
						// meld's fourth tile goes 5 px right and 22 px up from the point after its
						// three tiles.
						for (int i = 0; i < leftHand.meldTypes.size(); i++) {
							int meldType = (Integer) leftHand.meldTypes.elementAt(i);
							for (int j = 0; j < 3; j++) {
								if (i == leftHand.meldTypes.size() - 1) {
									int lastColumn = j;
								}
								GameDisplay.drawCardSide(graphics, leftX, leftY, leftHand.meldTiles[leftTile]);
								leftTile++;
								leftY += 7;
								leftX -= 3;
							}
							if (meldType == 2) {
								GameDisplay.drawCardSide(graphics, leftX + 5, leftY - 22, leftHand.meldTiles[leftTile]);
								leftTile++;
							}
						}
						if (this.gameData.table.kanSeat != leftHand.seatWind) {
							for (int i = 0; i < leftHand.handCount; i++) {
								BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], leftX, leftY, 32, 1, 12, 25);
								leftY += 6;
								leftX -= 3;
							}
						} else {
							for (int i = 0; i < leftHand.handCount; i++) {
								GameDisplay.drawCardSide(graphics, leftX, leftY, leftHand.handTiles[i]);
								leftY += 7;
								leftX -= 3;
							}
						}
						// Own hand
						HandAnalyzer ownHand = this.gameData.table.hands[0];
						int ownTile = 0;
						int ownX = 7;
						// Own melds use small tiles 16 px apart at y 289. After three tiles, ownX
						// minus 32 is the middle tile, where a type-2 meld's fourth tile goes 5 px
						// higher.
						for (int i = 0; i < ownHand.meldTypes.size(); i++) {
							int meldType = (Integer) ownHand.meldTypes.elementAt(i);
							for (int j = 0; j < 3; j++) {
								GameDisplay.drawSmallCard(graphics, ownX, 289, ownHand.meldTiles[ownTile]);
								ownTile++;
								ownX += 16;
							}
							if (meldType == 2) {
								GameDisplay.drawSmallCard(graphics, ownX - 32, 284, ownHand.meldTiles[ownTile]);
								ownTile++;
							}
						}
						ownX++;
						if (this.gameData.table.kanSeat != ownHand.seatWind) {
							// When the count is 2 modulo 3, the tile at slot turnValue in sort
							// order is drawn 4 px higher. Otherwise no slot matches -1 and all
							// tiles sit at y 289.
							int raised = -1;
							if (ownHand.handCount % 3 == 2) {
								raised = this.gameData.table.turnValue;
							}
							int slot;
							// Tiles are read through sortOrder. The loop stops before the last
							// slot, which is drawn after it, with a 1 px gap when the count is 2
							// modulo 3. slot then equals handCount minus 1, so the hand needs at
							// least one tile.
							for (slot = 0; slot < ownHand.handCount - 1; slot++) {
								int lift;
								if (raised == slot) {
									lift = -4;
								} else {
									lift = 0;
								}
								GameDisplay.drawBigCard(graphics, ownX, lift + 289, ownHand.handTiles[ownHand.sortOrder[slot]]);
								ownX += 16;
							}
							if (ownHand.handCount % 3 == 2) {
								ownX++;
							}
							int lift;
							if (raised == slot) {
								lift = -4;
							} else {
								lift = 0;
							}
							GameDisplay.drawBigCard(graphics, ownX, lift + 289, ownHand.handTiles[ownHand.sortOrder[slot]]);
						} else {
							for (int i = 0; i < ownHand.handCount; i++) {
								GameDisplay.drawSmallCard(graphics, ownX, 289, ownHand.handTiles[i]);
								ownX += 16;
							}
						}
						if (this.gameData.table.pendingKind != -1) {
							this.drawCharacterSprites(graphics);
						}
						if (this.gameData.table.pendingKind != -1) {
							// Call announcement bubble
							BaseGameCanvas.resetClip(graphics);
							int frameOffset = 0;
							int callImage = -1;
							// The call image holds two frames stacked vertically. Odd values of
							// screenFrames show the lower frame, so the 37 here only flags "second frame"
							// and is replaced by callHeight below.
							if (this.gameData.screenFrames % 2 == 1) {
								frameOffset = 37;
							}
							switch (this.gameData.table.pendingKind) {
								case 0:
									callImage = 65;
									break;
								case 1:
									callImage = 55;
									break;
								case 2:
									callImage = 13;
									break;
								case 3:
									callImage = 71;
									break;
								default:
									break;
							}
							if (callImage != -1) {
								// lastTile holds the calling seat here. Adding 4 before the modulo
								// keeps the result in 0 to 3 for values down to -4, so -1 gives 3.
								int caller = (4 + this.gameData.table.lastTile) % 4;
								int bubbleX = 0;
								int bubbleY = 0;
								int tailX = 0;
								int tailY = 0;
								boolean leftTail = true;
								int bubbleWidth = BaseGameCanvas.getImageWidth(BaseGameCanvas.images[57]);
								int bubbleHeight = BaseGameCanvas.getImageHeight(BaseGameCanvas.images[57]);
								int tailWidth = BaseGameCanvas.getImageWidth(BaseGameCanvas.images[58]);
								int tailHeight = BaseGameCanvas.getImageHeight(BaseGameCanvas.images[58]);
								int callWidth = BaseGameCanvas.getImageWidth(BaseGameCanvas.images[callImage]);
								// The image holds two frames, so each frame is half its height.
								int callHeight = BaseGameCanvas.getImageHeight(BaseGameCanvas.images[callImage]) / 2;
								// Seat 0's bubble sits near the bottom edge and seat 2's near the
								// top. Seats 1 and 3 share y 95 minus a fifth of the bubble
								// height, with seat 1 placed further right. Seats 0 and 3 use tail
								// image 58 at the bubble's left side, and seats 1 and 2 use image
								// 59 at its right.
								switch (caller) {
									case 0: {
										int bottom = 320 - bubbleHeight;
										leftTail = true;
										bubbleX = 165 - bubbleWidth / 3;
										bubbleY = bottom - bubbleHeight / 5;
										tailX = bubbleX + 5;
										tailY = bubbleY + bubbleHeight - tailHeight;
										break;
									}
									case 1:
										leftTail = false;
										bubbleX = 150 - (bubbleWidth << 1) / 3;
										bubbleY = 95 - bubbleHeight / 5;
										tailX = bubbleX + bubbleWidth - tailWidth - 5;
										tailY = bubbleY + bubbleHeight - tailHeight;
										break;
									case 2:
										leftTail = false;
										bubbleX = 75 - (bubbleWidth << 1) / 4 + 20;
										bubbleY = 0 + bubbleHeight / 5;
										tailX = bubbleX + bubbleWidth - tailWidth - 5;
										tailY = bubbleY + bubbleHeight - tailHeight;
										break;
									case 3:
										leftTail = true;
										bubbleX = 90 - bubbleWidth / 3 + 20;
										bubbleY = 95 - bubbleHeight / 5;
										tailX = bubbleX + 5;
										tailY = bubbleY + bubbleHeight - tailHeight;
										break;
									default:
										break;
								}
								BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[57], bubbleX, bubbleY, 20);
								BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[leftTail ? 58 : 59], tailX, tailY + 10, 20);
								// The call image is centred in the bubble and clipped to one 39 px
								// wide frame.
								int callX = bubbleX + (bubbleWidth - callWidth) / 2;
								int callY = bubbleY + (bubbleHeight - callHeight) / 2;
								if (frameOffset != 0) {
									frameOffset = callHeight;
								}
								BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[callImage], callX, callY, 0, frameOffset, 39, callHeight);
								BaseGameCanvas.resetClip(graphics);
							}
						} else if (this.gameData.table.pendingStep == -2 && this.gameData.table.currentOptions != null && this.gameData.table.currentOptions.size() > this.gameData.table.actionIndex && this.gameData.table.actionIndex >= 0) {
							// Option panel: group the offered actions and show the selected one
							Vector[] groups = new Vector[4];
							for (int i = 0; i < 4; i++) {
								groups[i] = new Vector();
							}
							RmsTextUtil selected = (RmsTextUtil) this.gameData.table.currentOptions.elementAt(this.gameData.table.actionIndex);
							int selectedGroup = -1;
							switch (selected.kind) {
								case 0:
								case 1:
								case 2:
									selectedGroup = 1;
									break;
								case 3:
									selectedGroup = 0;
									break;
								case 4:
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
									selectedGroup = 2;
									break;
								case 5:
								case 16:
								case 20:
									selectedGroup = 3;
									break;
								default:
									break;
							}
							for (int i = 0; i < this.gameData.table.currentOptions.size(); i++) {
								switch (((RmsTextUtil) this.gameData.table.currentOptions.elementAt(i)).kind) {
									case 0:
									case 1:
									case 2:
										groups[1].addElement(new Integer(i));
										break;
									case 3:
										groups[0].addElement(new Integer(i));
										break;
									case 4:
									case 7:
									case 8:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
										groups[2].addElement(new Integer(i));
										break;
									case 5:
									case 16:
									case 20:
										groups[3].addElement(new Integer(i));
										break;
									default:
										break;
								}
							}
							int panelOffset = 0;
							int[] tiles = new int[3];
							arrowSeat = selected.seat;
							// The panel is drawn only when the selected option belongs to seat 0,
							// but the arrow follows the option's seat either way.
							if (selected.seat == 0) {
								int highlight = -1;
								switch (selected.kind) {
									case 0:
										// panelOffset is set for each kind, but below only its
										// sign is read: -1 hides the panel.
										panelOffset = 0;
										highlight = 2;
										// Kinds 0 to 2 show three tiles one kind apart (4 tile
										// values) with the offered value at position 2, 1 or 0.
										// Kind 0 with value 20 gives 12, 16 and 20, and frames 20.
										tiles[0] = selected.value - 8;
										tiles[1] = tiles[0] + 4;
										tiles[2] = tiles[0] + 8;
										break;
									case 1:
										panelOffset = 0;
										highlight = 1;
										tiles[0] = selected.value - 4;
										tiles[1] = tiles[0] + 4;
										tiles[2] = tiles[0] + 8;
										break;
									case 2:
										panelOffset = 0;
										highlight = 0;
										tiles[0] = selected.value;
										tiles[1] = tiles[0] + 4;
										tiles[2] = tiles[0] + 8;
										break;
									// Kind 3 shows three copies and kind 4 four copies of the
									// offered value, framing the first copy.
									case 3:
										panelOffset = 40;
										highlight = 0;
										tiles[0] = selected.value;
										tiles[1] = tiles[0];
										tiles[2] = tiles[0];
										break;
									case 4:
										highlight = 0;
										panelOffset = 80;
										tiles = new int[4];
										tiles[0] = selected.value;
										tiles[1] = tiles[0];
										tiles[2] = tiles[0];
										tiles[3] = tiles[0];
										break;
									// Kinds 5 and 16 show only the offered tile in the middle
									// slot. The -1 slots are skipped when drawing but still take
									// up their 16 px.
									case 5:
									case 16:
										highlight = 1;
										tiles[0] = -1;
										tiles[1] = selected.value;
										tiles[2] = -1;
										panelOffset = 120;
										break;
									case 7:
									case 8:
									case 9:
									case 10:
									case 11:
									case 12:
									case 13:
									case 14:
									case 15:
										highlight = 0;
										panelOffset = 80;
										tiles = new int[4];
										// For kinds 7 to 15 the value is offset by 144, so 150
										// shows tile 6 four times.
										tiles[0] = selected.value - 144;
										tiles[1] = tiles[0];
										tiles[2] = tiles[0];
										tiles[3] = tiles[0];
										break;
									// Kind 20 shows the panel with no tiles.
									case 20:
										tiles = new int[0];
										panelOffset = 120;
										break;
									// Kind 21 hides the panel while the table is waiting.
									case 21:
										if (this.gameData.table.waiting) {
											panelOffset = -1;
											break;
										}
										panelOffset = 160;
										break;
									default:
										break;
								}
								BaseGameCanvas.resetClip(graphics);
								this.drawSpeechBubbles(graphics);
								// The rows sit 23 px apart from y 120, with icons 4, 5, 3 and 6
								// for rows 0 to 3. A row with no options gets image 0 drawn over
								// its icon, and the selected row gets texts[31] and texts[32] on
								// either side.
								if (panelOffset >= 0) {
									BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[2], 58, 70, 20);
									int rowY = 120;
									for (int i = 0; i < 4; i++) {
										int icon = 55;
										if (i == 0) {
											icon = 4;
										} else if (i == 1) {
											icon = 5;
										} else if (i == 2) {
											icon = 3;
										} else if (i == 3) {
											icon = 6;
										}
										BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[icon], 100, rowY, 0);
										if (groups[i].size() > 0) {
											if (i == selectedGroup) {
												BaseGameCanvas.drawOutlinedString(graphics, this.gameData.texts[31], 85, rowY + 1, 0, 16777215, 1275434);
												BaseGameCanvas.drawOutlinedString(graphics, this.gameData.texts[32], 158, rowY + 1, 0, 16777215, 1275434);
											}
										} else {
											BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[0], 100, rowY, 0);
										}
										rowY += 23;
									}
									// The tiles are centred in an 84 px band starting at x 85. The
									// shift binds after the subtraction, so four tiles start at 85
									// + (84 - 64) / 2 = 95 and three tiles at 103.
									int tileX = 85 + (84 - (tiles.length << 4) >> 1);
									for (int i = 0; i < tiles.length; i++) {
										if (tiles[i] >= 0) {
											GameDisplay.drawBigCard(graphics, tileX, 89, tiles[i]);
											if (i == highlight) {
												BaseGameCanvas.drawFrame(graphics, tileX, 89, 16, 26, 1, 1, 16711680);
											}
										}
										tileX += 16;
									}
									for (int i = 0; i < 4; i++) {
										groups[i].removeAllElements();
									}
								}
							}
						}
						// Turn arrow
						int arrowDir;
						// Seat 0 gets no arrow. The +4 keeps negative seat values in range, as for
						// the caller above.
						if ((arrowDir = (arrowSeat + 4) % 4) != 0) {
							int arrowImage = 53;
							int arrowX = 120;
							int arrowY = 308;
							int shiftX = 0;
							int shiftY = 0;
							// blink is 0 for frames 0 to 2 of every six, which pushes the arrow 4
							// px outward, and 1 for frames 3 to 5.
							int blink = this.gameData.screenFrames % 6 / 3;
							switch (arrowDir) {
								case 1:
									arrowImage = 56;
									arrowX = 228;
									arrowY = 220;
									if (blink == 0) {
										shiftX = 4;
									}
									break;
								case 2:
									arrowImage = 54;
									arrowX = 120;
									arrowY = 12;
									if (blink == 0) {
										shiftY = -4;
									}
									break;
								case 3:
									arrowImage = 37;
									arrowX = 12;
									arrowY = 220;
									if (blink == 0) {
										shiftX = -4;
									}
									break;
								default:
									break;
							}
							// The arrow image is centred on its point by subtracting half its
							// width and height.
							int arrowWidth = BaseGameCanvas.getImageWidth(BaseGameCanvas.images[arrowImage]);
							int arrowHeight = BaseGameCanvas.getImageHeight(BaseGameCanvas.images[arrowImage]);
							BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[arrowImage], arrowX + shiftX - (arrowWidth >> 1), arrowY + shiftY - (arrowHeight >> 1), 20);
						}
						break;
					}
					case 2:
						this.drawStageInfo(graphics);
						break;
					case 5:
						BaseGameCanvas.fillRectWithColor(graphics, 0, 0, 240, 320, 16777215);
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[39], 120, 160, 3);
						break;
					case 7: {
						// While the game is paused, every paint of this menu screen stops the
						// music again.
						if (GameMidlet.paused) {
							MidiPlayer.stopPlayer();
						}
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[12], 0, 0, 20);
						int frameY = 0;
						// Image 38 holds eight stacked frames, and the selected menu id picks one.
						// Ids 0, 2, 1, 3, 4, 168, 169 and 6 map to frames 0 to 7 in that order,
						// which matches initScreen's list.
						int frameHeight = BaseGameCanvas.images[38].getHeight() / 8;
						int frameWidth = BaseGameCanvas.images[38].getWidth();
						switch (this.gameData.selectedIndices[this.gameData.scrollX]) {
							case 0:
								frameY = 0;
								break;
							case 1:
								frameY = frameHeight << 1;
								break;
							case 2:
								frameY = frameHeight;
								break;
							case 3:
								frameY = frameHeight * 3;
								break;
							case 4:
								frameY = frameHeight << 2;
								break;
							case 6:
								frameY = frameHeight * 7;
								break;
							case 168:
								frameY = frameHeight * 5;
								break;
							case 169:
								frameY = frameHeight * 6;
								break;
							default:
								break;
						}
						BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[38], 75, 283, 0, frameY, frameWidth, frameHeight);
						BaseGameCanvas.resetClip(graphics);
						int arrowY = 256 + (BaseGameCanvas.getFontHeight(graphics.getFont()) - BaseGameCanvas.getImageHeight(BaseGameCanvas.images[37])) / 2;
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[110], (240 - BaseGameCanvas.images[110].getWidth()) / 2, arrowY + 26, 20);
						break;
					}
					case 10:
						this.drawItemList(graphics, 0);
						GameDisplay.drawSoftKey(graphics, 1);
						break;
					case 11: {
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
						int cursor = this.gameData.cursorX;
						// The label uses one colour when cursorX is 0 and another otherwise.
						int labelColor = cursor == 0 ? 1275434 : 16580556;
						BaseGameCanvas.drawOutlinedString(graphics, this.gameData.texts[30], 110, 90, 24, 0, labelColor);
						// Volume bars, filled up to the current level
						switch (this.gameData.volume) {
							// The missing breaks are what make this work: the cases fall through,
							// so volume n fills bars 1 to n. For example, volume 3 fills the
							// three shortest bars.
							case 5:
								BaseGameCanvas.fillRectWithColor(graphics, 181, 78, 12, 25, 13784064);
							case 4:
								BaseGameCanvas.fillRectWithColor(graphics, 168, 81, 12, 22, 16150016);
							case 3:
								BaseGameCanvas.fillRectWithColor(graphics, 155, 84, 12, 19, 16746762);
							case 2:
								BaseGameCanvas.fillRectWithColor(graphics, 142, 87, 12, 16, 16754504);
							case 1:
								BaseGameCanvas.fillRectWithColor(graphics, 129, 90, 12, 13, 16761472);
								break;
							default:
								break;
						}
						// The five outlines are drawn after the fills, so empty bars still show
						// their frames.
						BaseGameCanvas.drawFrame(graphics, 181, 78, 12, 25, 1, 1, 16580556);
						BaseGameCanvas.drawFrame(graphics, 168, 81, 12, 22, 1, 1, 16580556);
						BaseGameCanvas.drawFrame(graphics, 155, 84, 12, 19, 1, 1, 16580556);
						BaseGameCanvas.drawFrame(graphics, 142, 87, 12, 16, 1, 1, 16580556);
						BaseGameCanvas.drawFrame(graphics, 129, 90, 12, 13, 1, 1, 16580556);
						GameDisplay.drawHeaderBanner(graphics, 2);
						GameDisplay.drawSoftKey(graphics, 1);
						break;
					}
					case 12:
						this.drawItemList(graphics, 3);
						GameDisplay.drawSoftKey(graphics, 1);
						break;
					case 13:
						this.drawIntroScreen(graphics);
						break;
					case 14:
						this.drawIntroScreen(graphics);
						System.out.println("77");
						break;
					case 15:
						this.drawPartyScreen(graphics);
						break;
					case 16: {
						// choice, from 0 to 5, picks the image at 98 plus choice, the image at 104
						// plus choice, and a portrait: 60 to 63 for choices 0 to 3, and 92 and 93
						// for choices 4 and 5.
						int choice = this.gameData.scrollX + this.gameData.cursorX;
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[64], 120, 0, 17);
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[this.gameData.scrollX + this.gameData.cursorX + 98], 10, 176, 36);
						int portrait;
						if (this.gameData.scrollX + this.gameData.cursorX > 3) {
							portrait = 92 + (this.gameData.scrollX + this.gameData.cursorX) - 4;
						} else {
							portrait = 60 + this.gameData.scrollX + this.gameData.cursorX;
						}
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[portrait], 107, 65, 20);
						graphics.drawImage(BaseGameCanvas.images[104 + this.gameData.scrollX + this.gameData.cursorX], 138, 147, 0);
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[97], 25, 175, 0);
						// Six cells in two rows of three, 58 px apart from x 43. Faces 0 to 3 come
						// from images 30 to 33, and faces 4 and 5 from images 88 and 89, each
						// centred in a 55 px box. The cell matching choice gets the frame from
						// image 96.
						for (int i = 0; i < 6; i++) {
							int rowY;
							int column;
							if (i < 3) {
								rowY = 155;
								column = i;
							} else {
								column = i - 3;
								rowY = 160 + BaseGameCanvas.getImageHeight(BaseGameCanvas.images[96]);
							}
							int cellX = 43 + column * 58;
							boolean isSelected = choice == i;
							int cellY = rowY + 3 + 20;
							int face = i;
							int faceBase;
							if (face > 3) {
								face -= 4;
								faceBase = 88;
							} else {
								faceBase = 30;
							}
							int offsetX = (55 - BaseGameCanvas.getImageWidth(BaseGameCanvas.images[face + faceBase])) / 2;
							int offsetY = (55 - BaseGameCanvas.getImageHeight(BaseGameCanvas.images[face + faceBase])) / 2;
							BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[face + faceBase], cellX + offsetX - 6, cellY + offsetY + 1, 0);
							if (isSelected) {
								BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[96], cellX, cellY + 5, 0);
							}
						}
						GameDisplay.drawSoftKey(graphics, 0);
						GameDisplay.drawSoftKey(graphics, 2);
						break;
					}
					case 17:
						this.drawStatusRows(graphics);
						break;
					case 18:
						this.drawMenuTabs(graphics);
						break;
					case 19:
						this.drawMultilineText(graphics);
						System.out.println("222");
						break;
					case 20:
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
						// A missing or empty label list shows the loading dots over the
						// background.
						if (GameResource.cachedLabels == null || GameResource.cachedLabels.length == 0) {
							this.drawLoadingDots(graphics);
						}
						TextLayout.setClip(9, 41, 217, 247);
						TextLayout.drawTextRows(graphics, GameResource.cachedLabels, this.gameData.cursorX, 2, 21, colorTable, null);
						// Two labels make one row, so the 84 labels give the bar 42 rows.
						GameDisplay.drawScrollBar(graphics, this.gameData.cursorX, GameResource.cachedLabels.length / 2, 21, 247, 36);
						GameDisplay.drawHeaderBanner(graphics, 5);
						BaseGameCanvas.resetClip(graphics);
						GameDisplay.drawSoftKey(graphics, 1);
						break;
					case 21:
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
						BaseGameCanvas.drawStringWithColor(graphics, this.gameData.texts[76], 120, 150, 17, 0);
						GameDisplay.drawSoftKey(graphics, 2);
						GameDisplay.drawSoftKey(graphics, 0);
						break;
					case 31:
						System.out.println("GameDisplay.initState()" + this.gameData.volume);
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[12], 0, 0, 20);
						// screenFrames / 2 % 3 equals 1 only for frames 2 and 3 of every six, so the
						// prompt blinks off one third of the time.
						if (this.gameData.screenFrames / 2 % 3 != 1) {
							BaseGameCanvas.drawOutlinedString(graphics, this.gameData.texts[155], 120, 297, 17, 16777215, 1275434);
						}
						break;
					case 33:
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
						BaseGameCanvas.drawStringWithColor(graphics, this.gameData.texts[167], 120, 150, 17, 0);
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[36], 0, 320, 36);
						BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[35], 240, 320, 40);
						break;
					default:
						break;
				}
				// The clip is reset after every state, so the next paint starts unclipped.
				BaseGameCanvas.resetClip(graphics);
			} else {
				this.drawLoadingDots(graphics);
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		// This runs after the try block, so a paint that throws still clears painting and does not
		// hold up waitAndReset.
		this.gameData.painting = false;
	}

	/**
	 * Draws a bubble for each seat from 1 upward whose slots text is not null, anchored at rectX
	 * and rectY. Sizes come from the width of the first character only: nine characters fit per
	 * line, and each extra line adds 21 px.
	 */
	private void drawSpeechBubbles(Graphics graphics) {
		for (int n = 1; n < this.gameData.characters.length; ++n) {
			if (this.gameData.slots[n] != null) {
				int bubbleX = this.gameData.rectX[n];
				int bubbleY = this.gameData.rectY[n];
				String text = this.gameData.slots[n];
				int tailImage = n == 1 ? 8 : 9;
				int textColor = 0;
				Math.max(0, BaseGameCanvas.getStringWidth(text, graphics.getFont()));
				char[] chars = text.toCharArray();
				int extraHeight = 0;
				int bubbleWidth = 0;
				int centerX = bubbleX;
				// The last pass sets the size. Up to nine characters, the width is the length plus
				// one character. Longer texts are ten characters wide, with 21 px more height per
				// extra line. Java division truncates toward zero, so (i - 9) / 9 + 1 is 1 for i
				// from 1 to 17 and 2 from 18 to 26. Twenty characters give three lines and 42 px
				// more.
				for (int i = 0; i < chars.length; ++i) {
					int line = (i - 9) / 9 + 1;
					if (i >= 9) {
						extraHeight = line * 21;
						bubbleWidth = 10 * BaseGameCanvas.getCharWidth(chars[0], graphics.getFont());
					} else {
						bubbleWidth = (chars.length + 1) * BaseGameCanvas.getCharWidth(chars[0], graphics.getFont());
					}
				}
				// Keep the bubble on screen
				if (bubbleX - bubbleWidth / 2 < 0) {
					centerX = bubbleWidth / 2;
				} else if (bubbleX + bubbleWidth / 2 > 240) {
					centerX = 240 - bubbleWidth / 2;
				}
				// A black rounded rectangle with a white one 1 px inside it gives the bubble its
				// outline.
				BaseGameCanvas.fillRoundRectWithColor(graphics, centerX - bubbleWidth / 2 - 2, bubbleY - 2, bubbleWidth + 2, extraHeight + 25, 5, 5, 0);
				BaseGameCanvas.fillRoundRectWithColor(graphics, centerX - bubbleWidth / 2 - 1, bubbleY - 1, bubbleWidth, extraHeight + 23, 5, 5, 16777215);
				// Seat 1 uses tail image 8 placed 30 px further right, and the other seats use
				// image 9. Both hang from the lower edge and take their x from rectX, not from the
				// adjusted centre.
				if (tailImage == 8) {
					BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[8], bubbleX - bubbleWidth / 2 - 2 - 30 + 60 + (bubbleWidth + 4) / 2, bubbleY - 2 + 21 + 2 + extraHeight, 20);
				} else if (tailImage == 9) {
					BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[9], bubbleX - bubbleWidth / 2 - 2 + (bubbleWidth + 4) / 2, bubbleY - 2 + 21 + 2 + extraHeight, 20);
				}
				for (int i = 0; i < chars.length; ++i) {
					char c = chars[i];
					int lineY = 0;
					int lineShift = 0;
					int line = (i - 9) / 9 + 1;
					if (i >= line * 9) {
						lineY = line * 21;
						lineShift = -(line * 9) * BaseGameCanvas.getCharWidth(chars[0], graphics.getFont());
					}
					graphics.setColor(textColor);
					// Anchor 17 is Graphics.TOP | Graphics.HCENTER, so each character is centred
					// on its x.
					graphics.drawChar(c, lineShift + centerX - bubbleWidth / 2 + 10 + i * BaseGameCanvas.getCharWidth(chars[0], graphics.getFont()), lineY + bubbleY, 17);
				}
			}
		}
	}

	private void drawCharacterSprites(Graphics graphics) {
		if (this.gameData.table.pendingKind != -1) {
			// Same caller rule as in renderScene: adding 4 before the modulo keeps a negative
			// lastTile in 0 to 3.
			int caller = (4 + this.gameData.table.lastTile) % 4;
			// Only seats 1 to 3 have sprites. The seat making the call uses frame 1, the others
			// frame 0. seatCharacters gives each seat's character id, which indexes these tables.
			for (int n3 = 1; n3 < 4; ++n3) {
				// animationTable gives the image slot, and colorPresetsA and colorPresetsB give
				// the x and y passed to drawImageAt. All three are indexed by character id, then
				// seat minus 1, then frame.
				if (n3 == caller) {
					BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[GameResource.animationTable[this.gameData.seatCharacters[n3]][0][1]], GameResource.colorPresetsA[this.gameData.seatCharacters[n3]][n3 - 1][1], GameResource.colorPresetsB[this.gameData.seatCharacters[n3]][n3 - 1][1], 20);
				} else {
					BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[GameResource.animationTable[this.gameData.seatCharacters[n3]][n3 - 1][0]], GameResource.colorPresetsA[this.gameData.seatCharacters[n3]][n3 - 1][0], GameResource.colorPresetsB[this.gameData.seatCharacters[n3]][n3 - 1][0], 20);
				}
			}
		} else {
			// With no call pending, each of seats 1 to 3 uses frame 0 at its own position.
			for (int n2 = 1; n2 < 4; ++n2) {
				BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[GameResource.animationTable[this.gameData.seatCharacters[n2]][n2 - 1][0]], GameResource.colorPresetsA[this.gameData.seatCharacters[n2]][n2 - 1][0], GameResource.colorPresetsB[this.gameData.seatCharacters[n2]][n2 - 1][0], 20);
			}
		}
	}

	/**
	 * Result screen for state 2: banner 1, the kanSeat cell of image 69, that seat's label, change
	 * and total, then winnerSeat's hand and the awarded action names with handScore. It reads
	 * tileIndices, which openScreen(2) fills only for result types 1 and 2.
	 */
	private void drawStageInfo(Graphics graphics) {
		BaseGameCanvas.resetClip(graphics);
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
		GameDisplay.drawHeaderBanner(graphics, 1);
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[70], 0, 52, 20);
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[68], 3, 54, 20);
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[69], 8, 61, 20 * this.gameData.table.kanSeat, 0, 20, 20);
		BaseGameCanvas.resetClip(graphics);
		int n3 = this.gameData.table.kanSeat;
		graphics.setFont(BaseGameCanvas.defaultFont);
		int n4 = 1 + (BaseGameCanvas.getImageWidth(BaseGameCanvas.images[68]) + 4);
		// The label is wrapped to 120 px, then measured again so the change and total can be
		// placed after it.
		BaseGameCanvas.drawStringWithColor(graphics, GameResource.wrapText(this.gameData.getRoomLabel(this.gameData.table.kanSeat), GameResource.defaultFont, 120), n4, 58, 0, 16580556);
		n4 += BaseGameCanvas.getStringWidth(GameResource.wrapText(this.gameData.getRoomLabel(this.gameData.table.kanSeat), GameResource.defaultFont, 120), BaseGameCanvas.defaultFont) + 20;
		String string2 = String.valueOf(this.gameData.texts[150]) + this.gameData.pointChanges[n3];
		BaseGameCanvas.drawOutlinedString(graphics, string2, n4, 58, 20, 16777215, 255);
		n4 += BaseGameCanvas.getStringWidth(string2, BaseGameCanvas.defaultFont) + 10;
		BaseGameCanvas.drawOutlinedString(graphics, String.valueOf(this.gameData.points[this.gameData.table.kanSeat]), n4, 58, 20, 16777215, 1275434);
		int tileX = 1;
		int tileY = 52 + (BaseGameCanvas.getImageHeight(BaseGameCanvas.images[68]) + 4);
		HandAnalyzer handAnalyzer = this.gameData.table.hands[this.gameData.winnerSeat];
		int n5 = 0;
		for (int i = 0; i < handAnalyzer.meldTypes.size(); ++i) {
			int n6 = (Integer) handAnalyzer.meldTypes.elementAt(i);
			switch (n6) {
				case 0:
				case 1: {
					for (int j = 0; j < 3; ++j) {
						GameDisplay.drawSmallCard(graphics, tileX, tileY, handAnalyzer.meldTiles[n5]);
						tileX += 16;
						++n5;
					}
					break;
				}
				case 2: {
					for (int j = 0; j < 3; ++j) {
						GameDisplay.drawSmallCard(graphics, tileX, tileY, handAnalyzer.meldTiles[n5]);
						tileX += 16;
						++n5;
					}
					GameDisplay.drawSmallCard(graphics, tileX - 31, tileY - 5, handAnalyzer.meldTiles[n5]);
					++n5;
					break;
				}
				default:
					break;
			}
		}
		// After the melds, any further meldTiles entries up to meldCount are drawn in the same
		// row.
		for (; n5 < handAnalyzer.meldCount; ++n5) {
			GameDisplay.drawSmallCard(graphics, tileX, tileY, handAnalyzer.meldTiles[n5]);
			tileX += 16;
		}
		// Names fill two columns at x 60 and 180, 22 px per row from y 119. The loop stops after
		// drawing at y 163, so at most five names show.
		for (int i = 0; i < this.gameData.tileIndices.length; ++i) {
			int n6 = (i & 1) == 0 ? 60 : 180;
			int n7 = (i >> 1) * 22 + 89 + 30;
			BaseGameCanvas.drawOutlinedString(graphics, MahjongTable.actionNames[this.gameData.tileIndices[i]], n6, n7, 17, 16777215, 1275434);
			if (n7 >= 159) break;
		}
		int n8 = BaseGameCanvas.getImageHeight(BaseGameCanvas.images[48]);
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[48], 283, 181 - (n8 - BaseGameCanvas.defaultFont.getHeight()) / 2, 24);
		BaseGameCanvas.drawStringWithColor(graphics, String.valueOf(this.gameData.texts[35]) + this.gameData.handScore, 238, 181, 24, 16580556);
		GameDisplay.drawSoftKey(graphics, 0);
	}

	/**
	 * Large face-up tile: a 16 by 26 frame from (0, 0) of image 66, with the face taken from a 13
	 * by 17 cell of image 40 and set 7 px down. Tile 100 is kind 25, row 2, column 7, read from
	 * (91, 34).
	 */
	private static void drawBigCard(Graphics graphics, int x, int y, int tile) {
		int kind = tile >> 2;
		int suit = kind / 9;
		int rank = kind % 9;
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], x, y, 0, 0, 16, 26);
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[40], x + 1, y + 7, rank * 13, suit * 17, 13, 17);
		BaseGameCanvas.resetClip(graphics);
	}

	/**
	 * Uses the same face cells as drawBigCard, inside the frame at (16, 0) of image 66 and set 1
	 * px down. Values of 200 or more get the mark image, as in the pond.
	 */
	private static void drawSmallCard(Graphics graphics, int x, int y, int tile) {
		boolean marked = false;
		if (tile >= 200) {
			marked = true;
			tile %= 200;
		}
		int kind = tile >> 2;
		int suit = kind / 9;
		int rank = kind % 9;
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], x, y, 16, 0, 16, 26);
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[40], x + 1, y + 1, rank * 13, suit * 17, 13, 17);
		BaseGameCanvas.resetClip(graphics);
		if (marked) {
			BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[7], x, y, 20);
		}
		BaseGameCanvas.resetClip(graphics);
	}

	/**
	 * Sideways tile for the right seat: the frame at (44, 11) of image 66, and a 19 by 6 face cell
	 * of image 41 whose column comes from the suit and whose row is 8 minus the rank, so rank 0 is
	 * the bottom row. Kind 10 reads from (19, 42).
	 */
	private static void drawMiniCard(Graphics graphics, int x, int y, int tile) {
		int kind = tile >> 2;
		int suit = kind / 9;
		int rank = kind % 9;
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], x, y, 44, 11, 20, 15);
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[41], x + 1, y + 1, suit * 19, (8 - rank) * 6, 19, 6);
		BaseGameCanvas.resetClip(graphics);
	}

	/**
	 * Draws a face-up tile: the 10 by 17 frame at (106, 9) of image 66, and a 10 by 13 cell of
	 * image 42 with suit and rank both counted from the far end, 3 minus suit and 8 minus rank.
	 * Kind 0 reads from (80, 39).
	 */
	private static void drawCardBack(Graphics graphics, int x, int y, int tile) {
		int kind = tile >> 2;
		int mirroredSuit = 3 - kind / 9;
		int mirroredRank = 8 - kind % 9;
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], x, y, 106, 9, 10, 17);
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[42], x + 1, y, mirroredRank * 10, mirroredSuit * 13, 10, 13);
		BaseGameCanvas.resetClip(graphics);
	}

	/**
	 * Sideways tile for the left seat: the frame at (76, 12) of image 66, and a 19 by 6 cell of
	 * image 43 set 1 px down. Kind 10 reads from (38, 6).
	 */
	private static void drawCardSide(Graphics graphics, int x, int y, int tile) {
		int kind = tile >> 2;
		// The mirrored rank is mirrored back in the source row, (8 - mirroredRank) * 6, so the row
		// used equals rank * 6.
		int mirroredSuit = 3 - kind / 9;
		int mirroredRank = 8 - kind % 9;
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[66], x, y, 76, 12, 20, 15);
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[43], x, y + 1, mirroredSuit * 19, (8 - mirroredRank) * 6, 19, 6);
		BaseGameCanvas.resetClip(graphics);
	}

	/**
	 * Picks a 37 px tall band of image 67 and draws it at (54, 3): 6 gives band 0, 0 gives 37, 2
	 * gives 74, 3 gives 111, 5 gives 148 and 1 gives 185. Any other value, such as the 4 that
	 * drawStatusRows passes, falls to band 0 like 6.
	 */
	private static void drawHeaderBanner(Graphics graphics, int n) {
		int n2 = 0;
		switch (n) {
			case 0: {
				n2 = 37;
				break;
			}
			case 1: {
				n2 = 185;
				break;
			}
			case 2: {
				n2 = 74;
				break;
			}
			case 3: {
				n2 = 111;
				break;
			}
			case 5: {
				n2 = 148;
				break;
			}
			case 6: {
				n2 = 0;
				break;
			}
			default:
				break;
		}
		BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[67], 54, 3, 0, n2, 131, 37);
		BaseGameCanvas.resetClip(graphics);
	}

	/**
	 * Draws four seat rows 66 px apart from y 29 inside a try block, so a row that throws still
	 * lets the soft key be drawn.
	 */
	private void drawPartyScreen(Graphics graphics) {
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
		GameDisplay.drawHeaderBanner(graphics, 6);
		try {
			this.drawMemberRow(graphics, 0, 29);
			this.drawMemberRow(graphics, 1, 95);
			this.drawMemberRow(graphics, 2, 161);
			this.drawMemberRow(graphics, 3, 227);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		GameDisplay.drawSoftKey(graphics, 0);
	}

	private void drawMemberRow(Graphics graphics, int seat, int y) {
		String string = GameResource.wrapText(this.gameData.characters[this.gameData.seatCharacters[seat]].name, GameResource.defaultFont, 120);
		// Centres the 21 px text in the height of image 70.
		int n3 = (BaseGameCanvas.getImageHeight(BaseGameCanvas.images[70]) - 21) / 2;
		BaseGameCanvas.drawStringWithColor(graphics, string, 10, y + n3, 20, 0);
		int n4 = this.gameData.points[seat];
		int n5 = this.gameData.pointChanges[seat];
		BaseGameCanvas.drawOutlinedString(graphics, Integer.toString(n4), 235, y + n3, 24, 16777215, 16711680);
		// Non-negative changes take the prefix texts[152]. Negative ones take texts[153] and the
		// absolute value, so -16 shows texts[153] followed by 16.
		String string2 = n5 >= 0 ? String.valueOf(this.gameData.texts[152]) + n5 : String.valueOf(this.gameData.texts[153]) + n5 * -1;
		BaseGameCanvas.drawOutlinedString(graphics, string2, 160, y + n3, 24, 16777215, 255);
	}

	/**
	 * 0 draws image 36 at the bottom-left corner, and 1 and 2 draw images 34 and 35 at the
	 * bottom-right. The anchors 36 and 40 equal Graphics BOTTOM|LEFT and BOTTOM|RIGHT, and other
	 * values draw nothing.
	 */
	private static void drawSoftKey(Graphics graphics, int n) {
		switch (n) {
			case 0:
				BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[36], 0, 320, 36);
				return;
			case 1:
				BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[34], 240, 320, 40);
				return;
			case 2:
				BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[35], 240, 320, 40);
				break;
			default:
				break;
		}
	}

	/**
	 * Screen for states 13 and 14: texts[20] as one centred string at y 150, with both soft keys.
	 */
	private void drawIntroScreen(Graphics graphics) {
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
		BaseGameCanvas.drawStringWithColor(graphics, this.gameData.texts[20], 120, 150, 17, 0);
		GameDisplay.drawSoftKey(graphics, 0);
		GameDisplay.drawSoftKey(graphics, 2);
	}

	/**
	 * Final standings for state 17: each seat's name, total and change, then every hand face up.
	 */
	private void drawStatusRows(Graphics graphics) {
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
		GameDisplay.drawHeaderBanner(graphics, 4);
		for (int i = 0; i < 4; ++i) {
			// Rows are 269 / 4 apart with integer rounding, which puts them at y 26, 93, 160 and
			// 227.
			int rowY = 26 + i * 269 / 4;
			int tileX = 0;
			int character = this.gameData.seatCharacters[i];
			BaseGameCanvas.drawStringWithColor(graphics, GameResource.wrapText(this.gameData.characters[character].name, GameResource.defaultFont, 120), 10, rowY + 5, 20, 0);
			int n6 = this.gameData.points[i];
			int n7 = this.gameData.pointChanges[i];
			BaseGameCanvas.drawOutlinedString(graphics, Integer.toString(n6), 235, rowY + 5, 24, 16777215, 16711680);
			String string2 = n7 >= 0 ? String.valueOf(this.gameData.texts[152]) + n7 : String.valueOf(this.gameData.texts[153]) + n7 * -1;
			BaseGameCanvas.drawOutlinedString(graphics, string2, 160, rowY + 5, 24, 16777215, 255);
			HandAnalyzer handAnalyzer = this.gameData.table.hands[i];
			// Tiles sit 41 px below the top of the row, melds first, then the concealed tiles
			// after a 1 px gap.
			int tileY = rowY + 67 - 26;
			tileX += 5;
			int n8 = 0;
			for (int j = 0; j < handAnalyzer.meldTypes.size(); ++j) {
				int meldType = (Integer) handAnalyzer.meldTypes.elementAt(j);
				for (int k = 0; k < 3; ++k) {
					GameDisplay.drawSmallCard(graphics, tileX, tileY, handAnalyzer.meldTiles[n8]);
					++n8;
					tileX += 16;
				}
				if (meldType == 2) {
					GameDisplay.drawSmallCard(graphics, tileX - 31, tileY - 5, handAnalyzer.meldTiles[n8]);
					++n8;
				}
			}
			++tileX;
			for (int j = 0; j < handAnalyzer.handCount; ++j) {
				GameDisplay.drawSmallCard(graphics, tileX, tileY, handAnalyzer.handTiles[j]);
				tileX += 16;
			}
			BaseGameCanvas.resetClip(graphics);
		}
		BaseGameCanvas.resetClip(graphics);
		GameDisplay.drawSoftKey(graphics, 0);
	}

	/**
	 * Loads the images for state 18 and selects tab 0. Both openScreen and switchState call it.
	 */
	private void resetSelection() throws Exception {
		BaseGameCanvas.releaseUnusedImages(new int[]{1, 10, 30, 31, 32, 33, 88, 89, 90, 91, 49, 50, 51, 52});
		this.gameData.scrollX = 0;
	}

	/**
	 * Draws four seat panels 57 px apart from y 41, then three tabs from images 49 to 51 along the
	 * bottom edge, 80 px apart from x 0. The tab at scrollX is raised 5 px.
	 */
	private void drawMenuTabs(Graphics graphics) {
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
		this.drawFrameTab(graphics, 0, 0, 41);
		this.drawFrameTab(graphics, 1, 0, 98);
		this.drawFrameTab(graphics, 2, 0, 155);
		this.drawFrameTab(graphics, 3, 0, 212);
		for (int i = 0; i < 3; ++i) {
			int n = 3 + i * 80;
			int n2 = 0;
			switch (i) {
				case 0: {
					n2 = 49;
					break;
				}
				case 1: {
					n2 = 50;
					break;
				}
				case 2: {
					n2 = 51;
					break;
				}
				default:
					break;
			}
			int n3 = BaseGameCanvas.getImageWidth(BaseGameCanvas.images[n2]);
			int n4 = BaseGameCanvas.getImageHeight(BaseGameCanvas.images[n2]);
			BaseGameCanvas.resetClip(graphics);
			if (i == this.gameData.scrollX) {
				BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[n2], n - 3, 320 - BaseGameCanvas.images[n2].getHeight() - 5, 0, 0, n3, n4);
			} else {
				BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[n2], n - 3, 320 - BaseGameCanvas.images[n2].getHeight(), 0, 0, n3, n4);
			}
			BaseGameCanvas.resetClip(graphics);
		}
	}

	private void drawMultilineText(Graphics graphics) {
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
		// The separator passed is the two-character text backslash n, not a newline character.
		// Lines are centred at x 120, 21 px apart from y 139.
		String[] stringArray = RmsTextUtil.split(this.gameData.texts[33], "\\n");
		int n = 139;
		for (int i = 0; i < stringArray.length; ++i) {
			BaseGameCanvas.drawStringWithColor(graphics, stringArray[i], 120, n, 17, 0);
			n += 21;
		}
	}

	/**
	 * Scrolled text for states 10 and 12: wrappedLines starting at line cursorX inside the clip, a
	 * scroll bar over the full line count, and the given header banner.
	 */
	private void drawItemList(Graphics graphics, int banner) {
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[1], 0, 0, 20);
		TextLayout.setClip(9, 41, 227, 247);
		graphics.setColor(0);
		TextLayout.drawTextLines(graphics, this.gameData.wrappedLines, this.gameData.cursorX, 22, 20, null);
		GameDisplay.drawScrollBar(graphics, this.gameData.cursorX, this.gameData.wrappedLines.length, 22, 247, 36);
		GameDisplay.drawHeaderBanner(graphics, banner);
		BaseGameCanvas.resetClip(graphics);
	}

	/**
	 * Draws the bar in the 6 px strip at x 234, from y 36 and 247 px tall, using total, position
	 * and visible.
	 */
	private static void drawScrollBar(Graphics graphics, int position, int total, int visible, int height, int top) {
		TextLayout.setClip(234, 36, 6, 247);
		TextLayout.drawScrollBar(graphics, total, position, visible, 0, 9131033, 16777164, 16777164, false, 10);
	}

	/**
	 * Seat panel: face image, label wrapped to 120 px, total right-aligned at x 236, and a row of
	 * tiles from ponTiles along its lower part.
	 */
	private void drawFrameTab(Graphics graphics, int seat, int x, int y) {
		int n4 = this.gameData.seatCharacters[seat];
		// Character ids above 3 map to images 88 and up, matching faceBase 88 on the selection
		// grid. The pon tiles shown are the seat's own.
		if (n4 > 3) {
			n4 = 58 + this.gameData.seatCharacters[seat] - 4;
		}
		BaseGameCanvas.drawImageAt(graphics, BaseGameCanvas.images[n4 + 30], 0, y + 10, 20);
		int n5 = this.gameData.points[seat];
		BaseGameCanvas.drawStringWithColor(graphics, GameResource.wrapText(this.gameData.getRoomLabel(seat), GameResource.defaultFont, 120), 55, y + 12, 20, 0);
		BaseGameCanvas.drawStringWithColor(graphics, Integer.toString(n5), 236, y + 14, 24, 0);
		int n6 = y + 60 - BaseGameCanvas.getImageHeight(BaseGameCanvas.images[10]);
		int n7 = 55;
		HandAnalyzer handAnalyzer = this.gameData.table.hands[seat];
		if (handAnalyzer.ponCount > 0) {
			for (int i = 0; i < handAnalyzer.ponCount; ++i) {
				// ponTiles values start at 136, and the offset picks a 13 px column of image 10,
				// so 138 reads from x 26. The source row is always 0.
				int n8 = handAnalyzer.ponTiles[i] - 136;
				BaseGameCanvas.drawImageClipped(graphics, BaseGameCanvas.images[10], n7, n6, 0 + n8 * 13, 0 + n8 * 0, 13, 18);
				n7 += 13;
			}
			BaseGameCanvas.resetClip(graphics);
		}
	}

	/**
	 * Only states 14 and 18 get setup here. Any other state only has its images cleared before it
	 * becomes current. As in openScreen, loaded is cleared first and set again even if the setup
	 * throws.
	 */
	final void switchState(int state) {
		this.gameData.loaded = false;
		try {
			BaseGameCanvas.clearImages();
			switch (state) {
				case 14: {
					BaseGameCanvas.releaseUnusedImages(new int[]{1, 36, 35});
					this.gameData.wrappedLines = RmsTextUtil.wrapText(GameResource.defaultFont, this.gameData.texts[20], 217);
					this.gameData.cursorX = 0;
					this.gameData.cursorY = this.gameData.wrappedLines.length - 11 + 1;
					if (this.gameData.cursorY < 1) {
						this.gameData.cursorY = 1;
					}
					break;
				}
				case 18: {
					this.resetSelection();
					break;
				}
				default:
					break;
			}
			// Unlike openScreen, this records the outgoing state in previousScreen and leaves the other
			// per-screen fields untouched.
			this.gameData.previousScreen = this.gameData.screen;
			this.gameData.screen = state;
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		this.gameData.loaded = true;
	}

	/**
	 * renderScene sets painting for the length of a paint. This polls every 50 ms until the paint
	 * in progress returns, then reloads the table images and goes back to state 1.
	 */
	final void waitAndReset() {
		// loaded is cleared first, so any paint from here on draws only the loading dots.
		this.gameData.loaded = false;
		while (this.gameData.painting) {
			GameResource.pause(50);
		}
		int[] nArray = resourceIds;
		try {
			// A failed image load is ignored, and state 1 is still entered.
			BaseGameCanvas.releaseUnusedImages(nArray);
		}
		catch (Exception exception) {
		}
		// Sets state 1 directly, without the hand setup that openScreen(1) does, so the existing
		// table is shown as it stands.
		this.gameData.screen = 1;
		this.gameData.loaded = true;
	}

	/**
	 * renderScene state 7 reads GameMidlet.paused on each paint and stops the music while it is
	 * true.
	 */
	public final void pauseGame() {
		GameMidlet.paused = true;
	}

	/**
	 * Only clears the flag; no music is started here.
	 */
	public final void resumeGame() {
		GameMidlet.paused = false;
	}
}
