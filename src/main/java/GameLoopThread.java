/*
 * Runs the game on one thread that, each frame, reads the last key action from the screen manager,
 * passes it to the branch for the current screen id held in the shared GameResource, advances
 * per-screen timers and the mahjong table, then repaints and sleeps so a frame lasts about 200 ms.
 * Key handling writes shared fields such as scrollX, cursorX, seatCharacters and
 * table.pendingStep, and the update phase reads them later in the same pass of run, so the two
 * phases never overlap inside the loop. Form commands from the nickname box, the room list and
 * screen 32 arrive separately through commandAction and mostly hand the display back to the screen
 * manager. The game field must be set before the thread starts, because run dereferences it on its
 * first line, and the loop runs until stopGame sets game.stopped.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Extending Thread lets start() run the frame loop in run(). If the object is registered as a
 * CommandListener, the platform calls commandAction on its own event thread rather than from run,
 * so those handlers can change profile fields while the loop is between frames.
 */
public final class GameLoopThread extends Thread implements CommandListener {
	private Command exitCommand = null;
	GameResource game = null;//the main game class, holds the shared game state
	private static Random random = new Random(System.currentTimeMillis());//source of random numbers for the table chatter
	private boolean paused = false;
	private int frameCount = 0;
	
    /**
    * Constructor.
    */
    public GameLoopThread() {
        System.currentTimeMillis();
    }
	
    /**
     * Command action listener
     * @param c Command
     * @param s Displayable
     */    
    public final void commandAction (final Command c, final Displayable s) {
        // Screen 32 offers two outcomes. The back command returns the display to the screen
        // manager and opens screen 21, while any other command deletes the record store named
        // "1002" and then stops the game through stopGame, which ends the loop and quits the
        // midlet.
        if (game.screen == 32) {
            if (c.equals(game.backCommand)) {
                GameMidlet.setScreen(game.screenManager);
                game.screenManager.openScreen(21);
                return;
            }
            // storeExists is checked first so that deleteStore only runs when the store is there.
            if (RmsTextUtil.storeExists("1002")) {
                RmsTextUtil.deleteStore("1002");
            }
            stopGame();
            return;
        }
        // On screen 11 the nickname box and the room list send their commands here. Every branch
        // gives the display back to the screen manager, except a rejected nickname, which keeps
        // the user in the box.
        if (game.screen == 11) {
            if (c.equals(game.okCommand)) {
                // handleMenuAction adds the same ok command to both forms, so the displayable s is
                // what tells the nickname box and the room list apart.
                if (s == game.nickNameBox) {
                    final String newNick = game.nickNameBox.getString();
                    // A nickname that passes isValidNickLength replaces profile.label in memory
                    // only. The profile is written out later, when key 22 on screen 11 calls
                    // saveProfile in handleMenuAction.
                    if (GameResource.isValidNickLength(newNick)) {
                        game.profile.label = newNick;
                        GameMidlet.setScreen(game.screenManager);
                        return;
                    }
                    // A rejected nickname shows text 131 in an alert that stays until it is
                    // dismissed. Passing nickNameBox as the next displayable returns the user to
                    // the box, whose typed text is left untouched so it can be corrected.
                    final Alert alert = new Alert(null, game.texts[131], null, AlertType.CONFIRMATION);
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(game.okCommand);
                    Display.getDisplay(game.midlet).setCurrent(alert, game.nickNameBox);
                    return;
                }
                if (s == game.roomList) {
                    // getSelectedIndex returns -1 when no entry is selected, and then
                    // profile.value keeps its old room key. Because the index goes straight into
                    // roomKeys, the list entries must be in the same order as roomKeys.
                    final int index = game.roomList.getSelectedIndex();
                    if (index >= 0) {
                        game.profile.value = game.roomKeys[index];
                    }
                    GameMidlet.setScreen(game.screenManager);
                    return;
                }
            } else if (c != List.SELECT_COMMAND) {
                GameMidlet.setScreen(game.screenManager);
            }
        }
    }
	
    /**
     * Main loop: handles input, updates the current screen and repaints.
     */
    public final void run() {
        long startTime = 0;
        long duration = 0;
        // The loop ends only when stopped is set, which stop() does. Screen 19 reaches stop() from
        // inside the loop, and the call after the loop runs again on exit.
        while (!game.stopped) {
            // startTime marks the start of the frame so that the sleep at the end can pad the
            // frame out to 200 ms.
            startTime = System.currentTimeMillis();
            final GameLoopThread self = this;
            // handle the input
            if (game.screenManager.wasKeyPressed() && self.game.loaded) {
                // The catch below keeps an exception thrown while handling a key from ending the
                // loop. The stack trace is printed and the frame carries on to the update and the
                // repaint.
                try {
                    final int kc = self.game.screenManager.lastAction;

                    // Action values -2 and -1 are skipped entirely, both for the menu mapping and
                    // for the screen handlers.
                    if ((kc != -2) && (kc != -1)) {
                        // Before the per-screen handling, some actions also go to
                        // GameMidlet.selectMenuItem when no work is pending. Most pass through
                        // unchanged, but 5 and 6 are swapped, 14 to 17 become 10 to 13, 19 becomes
                        // 14 and 20 becomes 15, and all other actions are dropped here. This runs
                        // on every screen, in addition to the screen branch below.
                        if (!GameMidlet.hasPendingWork()) {
                            switch (kc) {
                                case 0:
                                    GameMidlet.selectMenuItem(0);
                                    break;
                                case 1:
                                    GameMidlet.selectMenuItem(1);
                                    break;
                                case 2:
                                    GameMidlet.selectMenuItem(2);
                                    break;
                                case 3:
                                    GameMidlet.selectMenuItem(3);
                                    break;
                                case 4:
                                    GameMidlet.selectMenuItem(4);
                                    break;
                                case 5:
                                    GameMidlet.selectMenuItem(6);
                                    break;
                                case 6:
                                    GameMidlet.selectMenuItem(5);
                                    break;
                                case 7:
                                    GameMidlet.selectMenuItem(7);
                                    break;
                                case 8:
                                    GameMidlet.selectMenuItem(8);
                                    break;
                                case 9:
                                    GameMidlet.selectMenuItem(9);
                                    break;
                                case 14:
                                    GameMidlet.selectMenuItem(10);
                                    break;
                                case 15:
                                    GameMidlet.selectMenuItem(11);
                                    break;
                                case 16:
                                    GameMidlet.selectMenuItem(12);
                                    break;
                                case 17:
                                    GameMidlet.selectMenuItem(13);
                                    break;
                                case 19:
                                    GameMidlet.selectMenuItem(14);
                                    break;
                                case 20:
                                    GameMidlet.selectMenuItem(15);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // game.screen holds the id of the current screen, and each case handles
                        // the keys for that screen.
                        switch (self.game.screen) {
                            case 1:
                                // Screen 1 shows the table while a hand is played, and handleKey
                                // moves among the local player's options and commits one.
                                self.handleKey(kc);
                                break;

                            case 2:
                                // Screen 2 is opened after a settled hand whose resultType is not
                                // 3, and keys 18, 21 and 23 go on to screen 15.
                                switch (kc) {
                                    case 18:
                                    case 21:
                                    case 23:
                                        self.game.screenManager.openScreen(15);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 7:
                                // On screen 7, scrollX indexes both selectedTexts and
                                // selectedIndices, so selectedIndices must be at least as long as
                                // selectedTexts. selectedIndices gives the action id of each
                                // entry.
                                switch (kc) {
                                    case 2:
                                    case 4:
                                    case 14:
                                    case 16:
                                        // Adding the length before taking the modulo keeps the
                                        // result non-negative. For example, with 5 entries scrollX
                                        // 0 becomes (0 - 1 + 5) % 5 = 4 instead of -1.
                                        self.game.scrollX = (self.game.scrollX - 1 + self.game.selectedTexts.length) % self.game.selectedTexts.length;
                                        // skip the music entry when no music is available
                                        if ((MidiPlayer.midiData == null) && (self.game.selectedIndices[self.game.scrollX] == 3)) {
                                            // One further step skips the id 3 entry. For example,
                                            // with 5 entries a step left from 0 lands on 4, and if
                                            // entry 4 has id 3 it moves on to 3.
                                            self.game.scrollX = (self.game.scrollX - 1 + self.game.selectedTexts.length) % self.game.selectedTexts.length;
                                        }
                                        break;

                                    case 5:
                                    case 8:
                                    case 15:
                                    case 17:
                                        // Stepping right wraps the same way, so with 5 entries
                                        // scrollX 4 becomes 0.
                                        self.game.scrollX = (self.game.scrollX + 1) % self.game.selectedTexts.length;
                                        if ((MidiPlayer.midiData == null) && (self.game.selectedIndices[self.game.scrollX] == 3)) {
                                            self.game.scrollX = (self.game.scrollX + 1) % self.game.selectedTexts.length;
                                        }
                                        break;

                                    case 18:
                                    case 21:
                                    case 23:
                                        // The target is chosen by the action id of the entry under
                                        // scrollX, not by its position, so entries can be
                                        // reordered or hidden without changing these cases.
                                        switch (self.game.selectedIndices[self.game.scrollX]) {
                                            case 0:
                                                // Starting a new game sets newGame, resets
                                                // selectedRow to 0, resets the seat order to 0, 1,
                                                // 2, 3 and opens screen 16, whose confirm branch
                                                // fills seatCharacters for real.
                                                self.game.newGame = true;
                                                self.game.selectedRow = 0;
                                                self.resetPlayerOrder();
                                                self.game.screenManager.openScreen(16);
                                                break;
                                            case 1:
                                                self.game.screenManager.openScreen(10);
                                                break;
                                            case 2:
                                                self.game.screenManager.openScreen(20);
                                                break;
                                            case 3:
                                                self.game.screenManager.openScreen(11);
                                                break;
                                            case 4:
                                                self.game.screenManager.openScreen(12);
                                                break;
                                            case 6:
                                                self.game.screenManager.openScreen(13);
                                                break;
                                            case 168:
                                                // Id 168 calls flushState only when GameMidlet has
                                                // no pending work, while id 169 calls updateState
                                                // without that check.
                                                if (!GameMidlet.hasPendingWork()) {
                                                    GameMidlet.flushState();
                                                }
                                                break;
                                            case 169:
                                                GameMidlet.updateState();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;

                                    case 22:
                                        // Key 22 on screen 7 opens screen 13, and from there keys
                                        // 18, 21 and 23 lead to screen 19, where the application
                                        // stops.
                                        self.game.screenManager.openScreen(13);
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            case 10:
                                // Screen 10 scrolls wrappedLines through moveCursor with a span of
                                // 11 rows, and key 22 returns to screen 7.
                                switch (kc) {
                                    case 22:
                                        self.game.screenManager.openScreen(7);
                                        break;
                                    default:
                                        self.moveCursor(kc, 11, self.game.wrappedLines.length);
                                        break;
                                }
                                break;

                            case 11:
                                // Screen 11 edits the volume, the nickname and the room through
                                // handleMenuAction, which branches on cursorX as the selected row.
                                self.handleMenuAction(kc);
                                break;

                            case 12:
                                // Screens 12, 13 and 14 scroll with handleGridKey, which uses the
                                // same 11-row span over wrappedLines as screen 10.
                                switch (kc) {
                                    case 22:
                                        self.game.screenManager.openScreen(7);
                                        break;
                                    default:
                                        self.handleGridKey(kc, 11);
                                        break;
                                }
                                break;

                            case 13:
                                // On screen 13, keys 18, 21 and 23 open screen 19, whose countdown
                                // stops the application, and key 22 goes back to
                                // game.returnScreen.
                                switch (kc) {
                                    case 18:
                                    case 21:
                                    case 23:
                                        self.game.screenManager.openScreen(19);
                                        break;
                                    case 22:
                                        self.game.screenManager.openScreen(self.game.returnScreen);
                                        break;
                                    default:
                                        self.handleGridKey(kc, 11);
                                        break;
                                }
                                break;

                            case 14:
                                // Screen 14 behaves like screen 13 except for key 22, which calls
                                // switchState(18) instead of opening returnScreen.
                                switch (kc) {
                                    case 18:
                                    case 21:
                                    case 23:
                                        self.game.screenManager.openScreen(19);
                                        break;
                                    case 22:
                                        self.game.screenManager.switchState(18);
                                        break;
                                    default:
                                        self.handleGridKey(kc, 11);
                                        break;
                                }
                                break;

                            case 15:
                                switch (kc) {
                                    case 18:
                                    case 21:
                                    case 23:
                                        // A lowestPoints of zero or more continues to screen 33, and a
                                        // negative one returns to screen 7.
                                        if (self.game.lowestPoints >= 0) {
                                            self.game.screenManager.openScreen(33);
                                        } else {
                                            self.game.screenManager.openScreen(7);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 16:
                                // On screen 16, scrollX is a column from 0 to 2 and cursorX is a
                                // row offset of 0 or 3. Their sum therefore runs from 0 to 5 and
                                // picks the starting character for seat 0.
                                switch (kc) {
                                    case 2:
                                    case 14:
                                        System.out.println(self.game.cursorX);
                                        if (self.game.cursorX == 0) {
                                            self.game.cursorX = 3;
                                        } else {
                                            self.game.cursorX = 0;
                                        }
                                        break;
                                    case 4:
                                    case 16:
                                        // Keys 4 and 16 wrap around the three columns, so scrollX
                                        // 0 goes to 2. Keys 5 and 17 wrap the other way, from 2
                                        // back to 0.
                                        if (self.game.scrollX > 0) {
                                            self.game.scrollX--;
                                        } else {
                                            self.game.scrollX = 2;
                                        }
                                        break;
                                    case 5:
                                    case 17:
                                        if (self.game.scrollX < 2) {
                                            self.game.scrollX++;
                                        } else {
                                            self.game.scrollX = 0;
                                        }
                                        break;
                                    case 8:
                                    case 15:
                                        // Keys 8 and 15 toggle the row exactly as keys 2 and 14
                                        // do, so either key switches between offsets 0 and 3.
                                        if (self.game.cursorX == 0) {
                                            self.game.cursorX = 3;
                                        } else {
                                            self.game.cursorX = 0;
                                        }
                                        break;
                                    case 18:
                                    case 21:
                                    case 23:
                                        // For example, scrollX 2 and cursorX 3 give index 5, so
                                        // seats 0 to 3 get characters 5, 0, 1 and 2.
                                        int index = self.game.scrollX + self.game.cursorX;

                                        // assign the four seats consecutive characters, wrapping at six
                                        for (int i = 0; i < 4; i++) {
                                            self.game.seatCharacters[i] = index;
                                            index++;
                                            if (index >= 6) {
                                                index = 0;
                                            }
                                        }
                                        for (int i = 0; i < 4; i++) {
                                            System.out.println("GameRuntime.inputSeletePlayer()" + self.game.seatCharacters[i]);
                                        }
                                        // initPlayers must run after seatCharacters is filled,
                                        // because it reads the character name for each seat.
                                        self.initPlayers();
                                        self.game.screenManager.openScreen(1);
                                        break;
                                    case 22:
                                        // Key 22 lowers game.frame while it is above 1, and only
                                        // opens screen 7 once game.frame is 1 or less.
                                        if (self.game.frame > 1) {
                                            self.game.frame--;
                                        } else {
                                            self.game.screenManager.openScreen(7);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 17:
                                switch (kc) {
                                    case 18:
                                    case 21:
                                    case 23:
                                        self.game.screenManager.openScreen(15);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 18:
                                // Screen 18 holds three entries on scrollX. Unlike screen 16, it
                                // stops at 0 and at 2 instead of wrapping.
                                switch (kc) {
                                    case 4:
                                    case 16:
                                        if (self.game.scrollX > 0) {
                                            self.game.scrollX--;
                                        }
                                        break;
                                    case 5:
                                    case 17:
                                        if (self.game.scrollX < 2) {
                                            self.game.scrollX++;
                                        }
                                        break;
                                    case 18:
                                    case 21:
                                    case 23:
                                        switch (self.game.scrollX) {
                                            case 0:
                                                // Entry 0 and key 22 both call waitAndReset. Entry 1
                                                // opens screen 7, and entry 2 calls switchState(14).
                                                self.game.screenManager.waitAndReset();
                                                break;
                                            case 1:
                                                self.game.screenManager.openScreen(7);
                                                break;
                                            case 2:
                                                self.game.screenManager.switchState(14);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 22:
                                        self.game.screenManager.waitAndReset();
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 19:
                                switch (kc) {
                                    case 18:
                                    case 21:
                                    case 23:
                                        // Confirming here zeroes frameCountdown, so the next update stops
                                        // the application without waiting for the countdown.
                                        self.game.frameCountdown = 0;
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 20:
                                // Keys 6, 21 and 23 are taken on screen 20 without any effect, and
                                // key 22 returns to screen 7. Other keys scroll with a row count
                                // of half of cachedLabels.length. For example, 40 labels give 20
                                // rows, which with the 11-row span leaves 10 cursor positions.
                                switch (kc) {
                                    case 6:
                                    case 21:
                                    case 23:
                                        break;
                                    case 22:
                                        self.game.screenManager.openScreen(7);
                                        break;
                                    default:
                                        self.moveCursor(kc, 11, GameResource.cachedLabels.length / 2);
                                        break;
                                }
                                break;

                            case 21:
                                // Both exits from screen 21 open screen 5, but key 22 first sets
                                // volume to 0, so the level volume * 100 / 5 later passed to
                                // playTrack is 0.
                                switch (kc) {
                                    case 18:
                                    case 21:
                                    case 23:
                                        self.game.screenManager.openScreen(5);
                                        break;
                                    case 22:
                                        self.game.volume = 0;
                                        self.game.screenManager.openScreen(5);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 31:
                                // Any key other than -2 and -1 moves screen 31 on to screen 7.
                                // dispatchMenuSelection is called only when GameMidlet has no
                                // pending work.
                                self.game.screenManager.openScreen(7);
                                if (!GameMidlet.hasPendingWork()) {
                                    GameMidlet.dispatchMenuSelection();
                                }
                                break;

                            case 33:
                                switch (kc) {
                                    case 18:
                                    case 21:
                                    case 23:
                                        // A lowestPoints of zero or more continues to screen 1, and a
                                        // negative one returns to screen 7.
                                        if (self.game.lowestPoints >= 0) {
                                            self.game.screenManager.openScreen(1);
                                        } else {
                                            self.game.screenManager.openScreen(7);
                                        }
                                        break;
                                    case 22:
                                        self.game.screenManager.openScreen(7);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // update the current screen
            if (!GameMidlet.paused) {
                try {
                    // screenFrames goes up once per unpaused frame. On screen 5 the game moves on
                    // to screen 31 once screenFrames passes 10.
                    self.game.screenFrames++;
                    switch (self.game.screen) {
                        case 1:
                            // On screen 1, each unpaused frame advances the hand through
                            // updateSelection.
                            self.updateSelection();
                            break;
                        case 5:
                            // If screenFrames starts at 0, it reaches 11 on the eleventh unpaused
                            // frame, about 2.2 seconds at the 200 ms frame length, and screen 31
                            // opens then.
                            if (self.game.screenFrames > 10) {
                                self.game.screenManager.openScreen(31);
                            }
                            break;
                        case 7:
                            // With fullVersion set, initScreen is called on every frame while
                            // screen 7 is showing.
                            if (self.game.screenManager.fullVersion) {
                                self.game.screenManager.initScreen();
                            }
                            break;
                        case 19:
                            // On screen 19, frameCountdown counts down one per frame and the
                            // application stops when it reaches zero. Entering the screen with
                            // it at 0 stops it on the next frame.
                            if (self.game.frameCountdown > 0) {
                                self.game.frameCountdown -= 1;
                            }
                            if (self.game.frameCountdown <= 0) {
                                self.stopGame();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //repaint
            game.screenManager.repaintScreen();
            // The sleep pads each frame out to 200 ms. A frame whose work took 35 ms sleeps 165
            // ms, and one that took 200 ms or more only yields, so the loop aims at about five
            // frames a second.
            duration = 200 - (System.currentTimeMillis() - startTime);
            if (duration > 0) {
                try {
                    // An interrupted sleep is ignored and the loop simply starts the next frame
                    // early.
                    Thread.sleep(duration);
                } catch (Exception ex) {
                }
            } else {
                Thread.yield();
            }
        }
        stopGame();
    }
	 
    /**
     * Random the number.
     * @param start int
     * @param end int
     * @return int
     */
    private static int randomInt(final int start, final int end) {
        // Returns a value from start to end - 1: the absolute value of a random int, taken modulo
        // end - start and added to start. For example, randomInt(1, 4) yields 1, 2 or 3. end must
        // be greater than start, because equal values make the modulo divide by zero and throw
        // ArithmeticException.
        int rndNum = 0;
        if ((rndNum = random.nextInt()) < 0) {
            rndNum = -rndNum;
            rndNum %= (end - start);
        } else {
            rndNum %= (end - start);
        }
        return start + rndNum;
    }
	
    /**
     * Update the table while a hand is played and settle the scores when it is over.
     */
    private void updateSelection() {
        // resolved is cleared at the start of each update, so this method sees a true value once
        // and then resets it.
        if (this.game.table.resolved) {
            this.game.table.resolved = false;
        }
        // resultType 0 means the hand is still being played. Any other value is a finished hand,
        // which the branch below settles only once pendingKind is -1, that is, after the last
        // action's animation has been cleared.
        if (this.game.table.resultType == 0) {
            final int mode = this.game.table.pendingStep;
            // pendingStep -2 means the option at actionIndex is waiting to be taken. The null and
            // bounds checks make sure actionIndex points into currentOptions before elementAt is
            // called.
            if ((mode == -2)
                    && (this.game.table.currentOptions != null)
                    && (this.game.table.currentOptions.size() > this.game.table.actionIndex)
                    && (this.game.table.actionIndex >= 0)) {
                // After every 2 seconds of waiting, the chatter slots are emptied and at most one
                // new line is placed. The timer then restarts from now.
                if (System.currentTimeMillis() - this.game.startTime > 2000L) {
                    for (int i = 0; i < this.game.slots.length; ++i) {
                        this.game.slots[i] = null;
                    }
                    // now and then let one of the other seats say a random line
                    if (randomInt(0, 3) > 0) {
                        final int slot = randomInt(1, 4);
                        this.game.pageIndex = this.game.seatCharacters[slot];
                        // pageCount holds the last character that spoke, so the same character is
                        // never given two lines in a row. The dialog index starts at 1, so entry 0
                        // of each dialog array is never picked, and each array needs at least two
                        // entries or randomInt divides by zero.
                        if (this.game.pageCount != this.game.pageIndex) {
                            this.game.pageCount = this.game.pageIndex;
                            final int dialogIndex = randomInt(1, this.game.dialogs[this.game.pageIndex].length);
                            this.game.slots[slot] = this.game.dialogs[this.game.pageIndex][dialogIndex];
                        }
                    }
                    this.game.startTime = System.currentTimeMillis();
                }
                final RmsTextUtil option = (RmsTextUtil) (this.game.table.currentOptions.elementAt(this.game.table.actionIndex));
                if (0 == option.seat) {
                    // the local player chooses by key input
                } else if ((option.kind != 16) && (option.kind != 6)) {
                    if (this.game.table.currentSeat == option.seat) {
                        this.game.table.hands[option.seat].selectDiscard();
                    } else {
                        this.game.table.hands[option.seat].selectDiscardByType();
                    }
                } else {
                    this.game.table.hands[option.seat].selectFirstTile();
                }
            } else if ((this.game.table.currentOptions != null)
                    && (this.game.table.currentOptions.size() > this.game.table.actionIndex)
                    && (this.game.table.actionIndex >= 0)) {
                this.game.table.currentOptions.elementAt(this.game.table.actionIndex);
            }
            // game.run advances the table only when pendingMessages is empty, so a frame with
            // queued messages leaves the hand where it is.
            if (this.game.pendingMessages.size() == 0) {
                this.game.run();
            }
        } else if (this.game.table.pendingKind == -1) {
            // the hand is over: work out the score changes
            if ((this.game.table.resultType == 1)
                    || (this.game.table.resultType == 2)) {
                this.game.winnerSeat = this.game.table.kanSeat;
                System.out.println("over ::: res.mjGame.event ==" + this.game.table.kanSeat);
                // Winner numbers from 4 to 7 are folded back onto seats 0 to 3, e.g. 5 becomes 1.
                // The folded value is written back to table.kanSeat before it is used as an
                // index.
                if (this.game.winnerSeat > 3) {
                    this.game.winnerSeat -= 4;
                }
                System.out.println("over ::: res.winPlayer ==" + this.game.winnerSeat);
                this.game.table.kanSeat = this.game.winnerSeat;
                // computeActions on the winner's seat returns tile indices whose weightTable
                // values add up to handScore. For example, weights 2 and 3 give 5, and if
                // offsetTable has 4 entries the score is capped at 3 so that it stays a valid
                // index.
                this.game.tileIndices = this.game.table.computeActions(this.game.table.kanSeat);
                this.game.handScore = 0;

                for (int i = 0; i < this.game.tileIndices.length; i++) {
                    this.game.handScore += MahjongTable.weightTable[this.game.tileIndices[i]];
                }

                if (this.game.handScore > MahjongTable.offsetTable.length - 1) {
                    this.game.handScore = MahjongTable.offsetTable.length - 1;
                }

                // resultType 1 moves points from the last discarding seat to the winner. For
                // example, with offsetTable[handScore] at 8, discarder 3 and winner 1, the changes
                // are 0, 16, 0 and -16.
                if (this.game.table.resultType == 1) {
                    for (int i = 0; i < 4; i++) {
                        this.game.pointChanges[i] = 0;
                    }

                    this.game.pointChanges[this.game.table.lastDiscardSeat] = -2 * MahjongTable.offsetTable[this.game.handScore];
                    this.game.pointChanges[this.game.table.kanSeat] = 2 * MahjongTable.offsetTable[this.game.handScore];
                } else if (this.game.table.resultType == 2) {
                    // resultType 2 first charges every seat the offset and then overwrites the
                    // winner's entry with three times the offset. For example, offset 8 and winner
                    // 2 give -8, -8, 24 and -8, which sum to 0.
                    for (int i = 0; i < 4; i++) {
                        this.game.pointChanges[i] = (-1) * MahjongTable.offsetTable[this.game.handScore];
                    }

                    this.game.pointChanges[this.game.table.kanSeat] = MahjongTable.offsetTable[this.game.handScore] * 3;
                } else if (this.game.table.resultType == 3) {
                    for (int i = 0; i < 4; i++) {
                        this.game.pointChanges[i] = 0;
                    }
                }
            } else {
                this.game.tileIndices = null;
                for (int i = 0; i < 4; i++) {
                    this.game.pointChanges[i] = 0;
                }
            }
            // Only seat 0's change is added to game.mode, and state goes up by one for each
            // settled hand. resultType 3 opens screen 17 and every other result opens screen 2,
            // and both of those screens lead on to screen 15.
            this.game.mode += this.game.pointChanges[0];
            this.game.state++;
            if (this.game.table.resultType == 3) {
                this.game.screenManager.openScreen(17);
            } else {
                this.game.screenManager.openScreen(2);
            }
        }
        // This animation step runs on every update of screen 1, both during play and in the frame
        // in which a hand is settled.
        if (this.game.table != null) {
            if (this.game.table.pendingKind != -1) {
                // Kind 5 is cleared at once, with no animation and no sound, because pendingKind
                // is already -1 again by the time the check below runs.
                if (this.game.table.pendingKind == 5) {
                    this.game.frameCountdown = 0;
                    this.game.table.pendingKind = -1;
                    this.game.table.lastTile = -1;
                }
                // The action animation runs on frameCountdown. A new action sets it to 10, later
                // frames count it down, and when it reaches 1 the action and its seat are cleared,
                // so an action shows for 10 frames. The same field is the countdown on screen 19.
                if ((this.game.frameCountdown == 0) && (this.game.table.pendingKind != -1)) {
                    // start a new action animation
                    this.game.frameCountdown = 10;
                    if (game.table.pendingKind == 0) {
                        // Kinds 0, 1, 2 and 7 play track 0 at volume * 100 / 5. For example,
                        // volume 3 gives 60 and volume 0 gives 0. Kind 3 and any other kind
                        // animate without sound.
                        this.game.soundManager.playTrack(0, 1, this.game.volume * 100 / 5);
                    } else if (game.table.pendingKind == 1) {
                        this.game.soundManager.playTrack(0, 1, this.game.volume * 100 / 5);
                    } else if (game.table.pendingKind == 2) {
                        this.game.soundManager.playTrack(0, 1, this.game.volume * 100 / 5);
                    } else if (game.table.pendingKind == 3) {
                    } else if (game.table.pendingKind == 7) {
                        this.game.soundManager.playTrack(0, 1, this.game.volume * 100 / 5);
                    }
                } else if (game.frameCountdown == 1) {
                    // the animation has finished
                    this.game.frameCountdown = 0;
                    game.table.pendingKind = -1;
                    game.table.lastTile = -1;
                } else if (game.frameCountdown > 0) {
                    game.frameCountdown--;
                }
            }
        }
	}  
	 
	/**
	 * Stop this thread.
	 */
    private void stopGame() {
        // Setting stopped ends the main loop after the current frame, and the midlet is then asked
        // to quit.
        game.stopped = true;
        GameMidlet.quit();
    }

	/**
	 * Handle the key event.
	 * 
	 * @param key
	 *            int
	 */
    private void handleKey(final int key) {
        // changed records that an option branch used key 22. When it stays false, key 22 falls
        // through to switchState(18) at the end of the method.
        boolean changed = false;

        // Options are handled only while pendingStep is -2 and actionIndex lies below the option
        // count. Otherwise only the key 22 fallback at the end applies.
        if ((game.table.pendingStep == -2) && (game.table.currentOptions.size() > game.table.actionIndex)) {
            final RmsTextUtil option = (RmsTextUtil) (game.table.currentOptions.elementAt(game.table.actionIndex));
            final Vector[] optLists = new Vector[4];
            
            for (int i = 0; i < 4; ++i) {
                optLists[i] = new Vector();              
            }
            int myOptsIndex = -1;
            int myOptIndex = -1;
            // the group of options the selected option belongs to
            switch (option.kind) {
                case 0:
                case 1:
                case 2:
                    myOptsIndex = 1;
                    break;

                case 3:
                    myOptsIndex = 0;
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
                    myOptsIndex = 2;
                    break;

                case 5:
                case 16:
                case 20:
                    myOptsIndex = 3;
                    break;

                default:
                    break;
            }

            // Each list receives the currentOptions indices of its group in their original order.
            // myOptIndex is updated for every option that shares the selected option's kind, so it
            // ends as the position of the last such option in its group.
            for (int i = 0; i < game.table.currentOptions.size(); ++i) {
                final short optKind = ((RmsTextUtil) (game.table.currentOptions.elementAt(i))).kind;
                
                switch (optKind) {
                    case 0:
                    case 1:
                    case 2:
                        if (option.kind == optKind) {
                            myOptIndex = optLists[1].size();
                        }
                        optLists[1].addElement(new Integer(i));
                        break;

                    case 3:
                        if (option.kind == optKind) {
                            myOptIndex = optLists[0].size();
                        }
                        optLists[0].addElement(new Integer(i));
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
                        if (option.kind == optKind) {
                            myOptIndex = optLists[2].size();
                        }
                        optLists[2].addElement(new Integer(i));
                        break;

                    case 5:
                    case 16:
                    case 20:
                        if (option.kind == optKind) {
                            myOptIndex = optLists[3].size();
                        }
                        optLists[3].addElement(new Integer(i));
                        break;

                    default:
                        break;
                }
            }
        	
            // Only seat 0 is steered by keys here. For any other seat, updateSelection makes the
            // choice, and key 22 still reaches the fallback at the end.
            if (0 == option.seat) {
                // On seat 0's own turn, handCount bounds turnValue, the index into
                // hands[0].sortOrder that kind 21 options use.
                if (game.table.currentSeat == option.seat) {
                    final int playerCount = game.table.hands[option.seat].handCount;

                    switch (key) {
                        case 2:
                        case 14:
                            // Keys 2 and 14 jump to the first option of the nearest lower group
                            // that has any options, unless waiting is set. For example, from group
                            // 2 with group 1 empty, they land on the first option of group 0.
                            if (!game.table.waiting) {
                                for (int i = myOptsIndex - 1; i >= 0; i--) {
                                    if (optLists[i].size() > 0) {
                                        game.table.actionIndex = ((Integer) (optLists[i].elementAt(0))).intValue();
                                        break;
                                    }
                                }
                            }
                            break;

                        case 4:
                        case 16:
                            if (option.kind == 21) {
                                // For kind 21, keys 4, 16, 5 and 17 step turnValue through the
                                // hand with wrap-around, so handCount 14 and turnValue 0 give 13
                                // on a step down. For other kinds, keys 4 and 16 move to the next
                                // entry in the group and keys 5 and 17 move to the previous one.
                                game.table.turnValue = (game.table.turnValue - 1 + playerCount) % playerCount;
                            } else if (optLists[myOptsIndex].size() > myOptIndex + 1) {
                                game.table.actionIndex = ((Integer) (optLists[myOptsIndex].elementAt(myOptIndex + 1)))
                                    .intValue();
                            }
                            break;

                        case 5:
                        case 17:
                            if (option.kind == 21) {
                                game.table.turnValue = (game.table.turnValue + 1) % playerCount;
                            } else if (myOptIndex > 0) {
                                game.table.actionIndex = ((Integer) (optLists[myOptsIndex].elementAt(myOptIndex - 1)))
                                    .intValue();
                            }
                            break;

                        case 8:
                        case 15:
                            if (!game.table.waiting) {
                                // Keys 8 and 15 jump to the first option of the nearest higher
                                // group that has any options, again only while waiting is not set.
                                for (int i = myOptsIndex + 1; i < 4; i++) {
                                    if (optLists[i].size() > 0) {
                                        game.table.actionIndex = ((Integer) (optLists[i].elementAt(0))).intValue();
                                        break;
                                    }
                                }
                            }
                            break;

                        case 18:
                        case 21:
                        case 23:
                            // Committing sets pendingStep, which ends the -2 waiting state, so on
                            // the next frame neither updateSelection nor this method treats the
                            // option as pending. Kinds 6 to 16 and 20 take option.value. Kind 21
                            // takes the entry at turnValue in hands[0].sortOrder and increments
                            // GameMidlet.menuIndex. Other kinds ignore the key.
                            switch (option.kind) {
                                case 6:
                                case 16:
                                    game.table.pendingStep = option.value;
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
                                    game.table.pendingStep = option.value;
                                    break;

                                case 20:
                                    game.table.pendingStep = option.value;
                                    break;

                                case 21:
                                    game.table.pendingStep = game.table.hands[0].sortOrder[game.table.turnValue];
                                    ++GameMidlet.menuIndex;
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 22:
                            final int result = game.table.currentOptions.size();

                            // Outside phases 3 and 4, the first key 22 sets waiting and moves
                            // actionIndex to the last option and turnValue to the last tile, and a
                            // second key 22 while waiting calls switchState(18). In phases 3 and
                            // 4, key 22 sets pendingStep to -1 instead.
                            if ((game.table.phase != 3) && (game.table.phase != 4)) {
                                if (!game.table.waiting) {
                                    game.table.waiting = true;
                                    game.table.actionIndex = result - 1;
                                    game.table.turnValue = playerCount - 1;
                                } else {
                                    game.screenManager.switchState(18);
                                }
                            } else {
                                game.table.pendingStep = -1;
                            }
                            changed = true;
                            break;

                        default:
                            break;
                    }

                    // The lists are built fresh on every call, so emptying them here only releases
                    // the entries.
                    for (int i = 0; i < 4; ++i) {
                        optLists[i].removeAllElements();
                    }
                } else {
                    // When seat 0 answers another seat's turn, navigation works the same way but
                    // ignores waiting and kind 21. Key 6 also commits here, and key 22 sets
                    // pendingStep to -1.
                    switch (key) {
                        case 2:
                        case 14:
                            for (int i = myOptsIndex - 1; i >= 0; --i) {
                                if (optLists[i].size() > 0) {
                                    game.table.actionIndex = ((Integer) (optLists[i].elementAt(0))).intValue();
                                    break;
                                }
                            }
                            break;

                        case 4:
                        case 16:
                            if (optLists[myOptsIndex].size() > myOptIndex + 1) {
                                game.table.actionIndex = ((Integer) (optLists[myOptsIndex].elementAt(myOptIndex + 1)))
                                    .intValue();
                            }
                            break;

                        case 5:
                        case 17:
                            if (myOptIndex > 0) {
                                game.table.actionIndex = ((Integer) (optLists[myOptsIndex].elementAt(myOptIndex - 1)))
                                    .intValue();
                            }
                            break;

                        case 6:
                        case 18:
                        case 21:
                        case 23:
                            game.table.pendingStep = option.value;
                            break;

                        case 8:
                        case 15:
                            for (int i = myOptsIndex + 1; i < 4; i++) {
                                if (optLists[i].size() > 0) {
                                    game.table.actionIndex = ((Integer) (optLists[i].elementAt(0))).intValue();
                                    break;
                                }
                            }
                            break;

                        case 22:
                            changed = true;
                            game.table.pendingStep = -1;
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        // Key 22 falls back to switchState(18) whenever no option branch used it, for example when
        // no option is pending or the pending option belongs to another seat.
        if (!changed) {
            switch (key) {
                case 22:
                    game.screenManager.switchState(18);
                    break;
                default:
                    break;
            }
        }
    }
	
    /**
     * Reset the player order.
     */
    private void resetPlayerOrder() {
        // Gives seat i character i, so seats 0 to 3 hold characters 0 to 3 until screen 16
        // overwrites them.
        for (int i = 0; i < 4; i++) {
            game.seatCharacters[i] = i;
        }
    }
	
    /**
     * Initialize the player.
     */
    private void initPlayers() {
        // Builds room "0" with the four slot keys "0" to "3" and stores it in game.rooms. It then
        // registers one StringPair per slot in game.players under that slot's key, labelled with
        // the name of the character seated there.
        game.currentRoomId = "0";

        SlotState initState;
        initState = new SlotState();
        initState.slots = new String[] { "0", "1", "2", "3" };

        final char[] playerIds = new char[4];
        playerIds[0] = '0';
        playerIds[1] = '9';
        playerIds[2] = '9';
        playerIds[3] = '9';
        game.rooms.put("0", initState);
        game.selectedRow = 0;

        for (int i = 0; i < 4; ++i) {        	
            StringPair player;
            player = new StringPair();
            game.players.put(initState.slots[i], player);
            player.label = game.characters[game.seatCharacters[i]].name;
        }
    }

	/**
	 * Handle the menu action.
	 * 
	 * @param kc
	 *            int
	 */
    private void handleMenuAction(final int kc) {
        // On screen 11, cursorX selects the row: row 0 is the volume, row 1 opens the nickname box
        // and row 2 opens the room list. Key 22 saves and leaves from any row.
        switch (kc) {
            case 4:
            case 16:
                switch (game.cursorX) {
                    case 0:
                        // Volume goes down by one and never below 0. When it reaches 0,
                        // MidiPlayer.stopPlayer is called, so volume 1 becomes 0 and playback
                        // stops.
                        if (game.volume > 0) {
                            --game.volume;
                        }
                        if (game.volume <= 0) {
                            MidiPlayer.stopPlayer();
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;

            case 5:
            case 17:
                switch (game.cursorX) {
                    case 0:
                        // Volume goes up by one to at most 5, so the level volume * 100 / 5 used
                        // for sounds stays between 0 and 100.
                        if (game.volume < 5) {
                            ++game.volume;
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;

            case 6:
            case 21:
            case 23:
                switch (game.cursorX) {
                    case 1:
                        game.nickNameBox.setTitle(game.texts[106]);
                        // Removing both commands before adding them again keeps each command on
                        // the box exactly once, in ok then back order, however often the box is
                        // opened.
                        game.nickNameBox.removeCommand(game.okCommand);
                        game.nickNameBox.removeCommand(game.backCommand);
                        game.nickNameBox.addCommand(game.okCommand);
                        game.nickNameBox.addCommand(game.backCommand);
                        game.nickNameBox.setCommandListener(game.gameLayer);
                        final String nick = game.profile.label;
                        // The current nickname is cut to the box's maximum size before setString
                        // is called, because TextBox.setString throws when the text is longer than
                        // that. For example, a 20-character name in a box of 12 shows its first 12
                        // characters.
                        game.nickNameBox.setString(nick.substring(0, Math.min(game.nickNameBox.getMaxSize(), nick.length())));
                        GameMidlet.setScreen(game.nickNameBox);
                        return;

                    case 2:
                        game.roomList.setTitle(game.texts[140]);
                        game.roomList.removeCommand(game.okCommand);
                        game.roomList.removeCommand(game.backCommand);
                        game.roomList.addCommand(game.okCommand);
                        game.roomList.addCommand(game.backCommand);
                        game.roomList.setCommandListener(game.gameLayer);
                        // preselect the current room
                        int selected = 0;
                        for (int i = 0; i < game.roomKeys.length; i++) {
                            if (game.roomKeys[i].equals(game.profile.value)) {
                                selected = i;
                                break;
                            }
                        }
                        if (game.roomList.size() > selected) {
                            game.roomList.setSelectedIndex(selected, true);
                        }
                        GameMidlet.setScreen(game.roomList);
                        return;

                    default:
                        return;
                }

            case 22:
                // Key 22 saves the volume and the profile, including any nickname or room set
                // through commandAction, before returning to returnScreen.
                game.saveVolume();
                GameResource.saveProfile();
                game.screenManager.openScreen(game.returnScreen);
                return;

            default:
                break;
        }
    }
	
    /**
     * Handle the grid key action.
     * 
     * @param key
     *            int
     * @param width
     *            int
     */
    private void handleGridKey(final int key, final int width) {
        // Scrolls wrappedLines with an 11-row span, the same call that screen 10 makes directly.
        moveCursor(key, 11, game.wrappedLines.length);
    }
	
    /**
     * Change the position of the cursor.
     * 
     * @param key
     *            int
     * @param span
     *            int
     * @param total
     *            int
     */
    private void moveCursor(final int key, final int span, final int total) {
        // cursorX is the first visible row of a window of span rows over total rows, so it runs
        // from 0 to total - span. For example, 30 rows with span 11 give 20 positions, 0 to 19.
        // When total is at or below span, no key moves the cursor.
        final int columns = total - span + 1;

        if (columns > 1) {
            switch (key) {
                case 2:
                case 14:
                    // Keys 2 and 14 move up one row and stop at 0.
                    if (game.cursorX > 0) {
                        --game.cursorX;
                        return;
                    }
                    break;

                case 4:
                case 16:
                    // Keys 4 and 16 page up by span, clamped at 0, so cursorX 5 goes to 0.
                    game.cursorX = Math.max(0, game.cursorX - span);
                    return;

                case 5:
                case 17:
                    // Keys 5 and 17 page down by span, clamped at the last position, so cursorX 15
                    // with 20 positions goes to 19, not 26.
                    game.cursorX = Math.min(game.cursorX + span, columns - 1);
                    return;

                case 8:
                case 15:
                    // Keys 8 and 15 move down one row and stop at the last position, columns - 1.
                    if (game.cursorX < (columns - 1)) {
                        ++game.cursorX;
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
