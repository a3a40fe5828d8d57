/*
 * Drives one running game through the table issue's jobs by keys, as the named methods run one
 * after another. Each job after the first begins with waitTurn, which advances the game until only
 * the player's own discard is pending. Most jobs then call rig, which overwrites all four hands
 * and the next four wall tiles, so the honors the computer seats throw and the player's next draw
 * are fixed. Results are read straight from MahjongTable and game fields. The first job sets paid
 * and opens the table, and the last quits the MIDlet, so neither can move; TrialLimitTest also
 * borrows waitTurn.
 */
import java.util.Arrays;

import org.junit.runner.RunWith;

/**
 * The table issue's jobs, in name order on one running game set to paid. The hands are rigged at
 * the player's turn, while the table waits for the player, so that the computer seats' discards
 * and the next draws are known.
 */
@RunWith(MidletRunner.class)
public class TableTest {
    /**
     * Honor tile codes used to rig hands; RED + 1, RED + 2 and RED + 3 serve below as the other
     * red dragons.
     */
    static final int RED = 124, EAST = 108, SOUTH = 112, NORTH = 120, WHITE = 132;
    /** Six pairs of bamboo and one lone honor each: the computer seats discard the honor. */
    static final int[] SEAT1 = {72, 73, 76, 77, 80, 81, 84, 85, 88, 89, 92, 93, EAST};
    /**
     * Seat 2's lone honor is SOUTH, so seat 2 discards it unless a rig swaps tiles in with
     * replace.
     */
    static final int[] SEAT2 = {74, 75, 78, 79, 82, 83, 86, 87, 90, 91, 94, 95, SOUTH};
    /**
     * Every rig gives seat 3 this hand, since rig takes no parameter for seat 3.
     */
    static final int[] SEAT3 = {96, 97, 100, 101, 104, 105, 36, 37, 40, 41, 44, 45, 116};
    /** Chows 123m 456m 123p 456p, a red dragon, and a white dragon to discard. */
    static final int[] CHOWS_AND_RED = {0, 4, 8, 12, 16, 20, 38, 42, 46, 49, 53, 57, RED, WHITE};

    /**
     * Looks the table up through Drive on each call, so helpers always see the table of the game
     * now running.
     */
    static MahjongTable table() {
        return Drive.game().table;
    }

    /**
     * Waits until the table waits for the player's own discard, with only that offered; claims
     * offered to the player on the way are passed, and a hand that ends goes on to the next.
     */
    static void waitTurn() throws Exception {
        MahjongTable t = table();
        // Polls at most 200 times, 100 ms apart, about 20 seconds, until seat 0 is in phase 2 with
        // no pending step or kind and options built.
        for (int i = 0; i < 200 && !(t.currentSeat == 0 && t.phase == 2 && t.pendingStep == -2 && t.pendingKind == -1 && t.currentOptions != null); i++) {
            // Any screen other than 1, such as the screens at a hand's end, is pushed on with
            // FIRE.
            if (Drive.game().screen != 1) {
                Drive.key(Drive.FIRE);
            } else if (t.phase > 2 && t.pendingStep == -2 && offered(t).seat == 0) {
                Drive.key(Drive.RIGHT_SOFT);
            }
            Drive.sleep(100);
        }
        Drive.check(t.currentSeat == 0 && t.phase == 2, "the player's turn");
        // When a kong or win is offered as well, the right soft key drops to the discard option,
        // as job c shows.
        if (t.currentOptions.size() > 1) {
            Drive.key(Drive.RIGHT_SOFT);
        }
    }

    /**
     * Sorts a copy, so the caller's array is untouched, and writes it with an identity sortOrder.
     * Melds and kong count are cleared but ponTiles and ponCount, which hold flowers, are left as
     * they are.
     */
    static void hand(int seat, int[] tiles) {
        HandAnalyzer h = table().hands[seat];
        int[] sorted = tiles.clone();
        Arrays.sort(sorted);
        for (int i = 0; i < sorted.length; i++) {
            h.handTiles[i] = (short) sorted[i];
            h.sortOrder[i] = (short) i;
        }
        h.handCount = sorted.length;
        h.meldTypes.removeAllElements();
        h.meldCount = 0;
        h.kongCount = 0;
    }

    /** Sets every hand and the next four draws; the player's discard is its highest tile. */
    static void rig(int[] seat0, int[] seat1, int[] seat2, int[] draw0) {
        MahjongTable t = table();
        hand(0, seat0);
        hand(1, seat1);
        hand(2, seat2);
        hand(3, SEAT3);
        // Raises index 13, the highest tile of a sorted 14-tile hand; e.g. NORTH in job c's hand,
        // so FIRE discards it.
        t.turnValue = 13;
        // Seats 1, 2 and 3 draw 50, 54 and 58 in turn after the player's discard, then the player
        // draws draw0[0].
        int[] draws = {50, 54, 58, draw0[0]};
        for (int i = 0; i < 4; i++) {
            // Writes from wallDrawn, the next tile to be drawn, so only the four upcoming draws
            // change.
            t.wall[t.wallDrawn + i] = (short) draws[i];
        }
    }

    /** After the player's discard in a rigged round: waits until the player has drawn again. */
    static void waitOwnDraw() {
        // Polls up to 100 times, 100 ms apart; it does not wait for pending claims to clear.
        for (int i = 0; i < 100 && !(table().currentSeat == 0 && table().phase == 2); i++) {
            Drive.sleep(100);
        }
    }

    /**
     * Seat 2 plays character 0. With a flower held by seat 2 alone, paints screen 18 off screen and
     * tells whether the first flower cell of seat 2's tab differs from that of seat 0's.
     */
    static boolean tabShowsOwnFlowers() {
        HandAnalyzer[] hands = table().hands;
        int[] kept = new int[4];
        // Every seat's flower count is zeroed so only seat 2 has a flower, then restored after
        // painting.
        for (int s = 0; s < 4; s++) {
            kept[s] = hands[s].ponCount;
            hands[s].ponCount = 0;
        }
        short flower = hands[2].ponTiles[0];
        // Codes from 136 up are flowers, as job b's checks show.
        hands[2].ponTiles[0] = 136;
        hands[2].ponCount = 1;
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
        Drive.canvas.renderScene(screen.getGraphics());
        // Seat 2's first flower slot gets back its tile before any check, so the game is left as
        // found.
        hands[2].ponTiles[0] = flower;
        for (int s = 0; s < 4; s++) {
            hands[s].ponCount = kept[s];
        }
        // The sampled cells sit at x 60, 41 and 155 pixels below the top derived from image 10's
        // height. If the tab showed seat 0's empty flowers for seat 2, both pixels would match.
        int top = 65 - BaseGameCanvas.getImageHeight(BaseGameCanvas.images[10]);
        int[] seat0 = new int[1];
        int[] seat2 = new int[1];
        screen.getRGB(seat0, 0, 1, 60, 41 + top, 1, 1);
        screen.getRGB(seat2, 0, 1, 60, 155 + top, 1, 1);
        return seat0[0] != seat2[0];
    }

    /**
     * The option at actionIndex, the one now selected, whose seat and kind the jobs check.
     */
    static RmsTextUtil offered(MahjongTable t) {
        return (RmsTextUtil) t.currentOptions.elementAt(t.actionIndex);
    }

    /**
     * Base points for the game's handScore; payments in the win jobs are whole multiples of it.
     */
    static int tableScore() {
        return MahjongTable.offsetTable[Drive.game().handScore];
    }

    public static void a_newGameOpensCharacterSelectAndTable() throws Exception {
        // Paid first, so the trial limit that TrialLimitTest hits never cuts these jobs off.
        Drive.setPaid();
        Drive.toMenu();
        Drive.key(Drive.FIRE);
        Drive.waitScreen(16);
        Drive.key(Drive.RIGHT_SOFT);
        Drive.waitScreen(7);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(16);
        Drive.key(Drive.DOWN);
        // From entry 0, LEFT wraps to 2 and RIGHT wraps back to 0; the second RIGHT picks entry 1
        // before FIRE.
        Drive.key(Drive.LEFT);
        Drive.same(2, Drive.game().scrollX, "left wraps");
        Drive.key(Drive.RIGHT);
        Drive.same(0, Drive.game().scrollX, "right wraps");
        Drive.key(Drive.RIGHT);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(1);
        Drive.check(Arrays.equals(new int[] {4, 5, 0, 1}, Drive.game().seatCharacters), "characters " + Arrays.toString(Drive.game().seatCharacters));
        Drive.check(Arrays.equals(new int[] {1000, 1000, 1000, 1000}, Drive.game().points), "every seat at 1000");
        Drive.check(Drive.game().getRoomLabel(0).equals(Drive.game().characters[4].name), "seat 0 plays character 4");
    }

    public static void b_ownTurnMovesRaisedTileAndDiscards() throws Exception {
        waitTurn();
        HandAnalyzer h = table().hands[0];
        // Flowers drawn into the hand must have gone to ponTiles.
        for (int i = 0; i < h.handCount; i++) {
            Drive.check(h.handTiles[i] < 136, "flower left in hand");
        }
        for (int i = 0; i < h.ponCount; i++) {
            Drive.check(h.ponTiles[i] >= 136, "flowers set aside");
        }
        // turnValue is the raised tile's index; after a draw it is the last one.
        Drive.same(h.handCount - 1, table().turnValue, "drawn tile raised");
        Drive.key(Drive.LEFT);
        Drive.same(h.handCount - 2, table().turnValue, "left moves the raised tile");
        Drive.key(Drive.RIGHT);
        // From handCount - 2, one RIGHT reaches the last index and the next wraps to 0.
        Drive.key(Drive.RIGHT);
        Drive.same(0, table().turnValue, "right wraps");
        // sortOrder maps the shown position to a handTiles slot, so this is the tile shown first.
        short tile = h.handTiles[h.sortOrder[0]];
        Drive.key(Drive.FIRE);
        Drive.same(1, h.discardCount, "discards");
        // The discards entry can exceed the tile code, so it is compared modulo 200.
        Drive.same(tile, table().discards[0] % 200, "the raised tile discarded");
    }

    public static void c_kongAndWinOfferedOnOwnDraw() throws Exception {
        waitTurn();
        // 111m 2-9m 99p and north; drawing the fourth 1m offers a concealed kong and a win.
        rig(new int[] {0, 1, 2, 4, 8, 12, 16, 20, 24, 28, 32, 68, 69, NORTH}, SEAT1, SEAT2, new int[] {3});
        // Discards NORTH; the computer seats throw their lone honors and the player then draws
        // code 3.
        Drive.key(Drive.FIRE);
        waitOwnDraw();
        String kinds = "";
        for (int i = 0; i < table().currentOptions.size(); i++) {
            RmsTextUtil o = (RmsTextUtil) table().currentOptions.elementAt(i);
            kinds += o.kind + ":" + o.value + " ";
        }
        Drive.same(3, table().currentOptions.size(), "win, kong and discard offered: " + kinds);
        Drive.same(1, table().actionIndex, "kong preselected");
        // DOWN and UP move between option groups: 0 is the win, 1 the kong, 2 the discard.
        Drive.key(Drive.DOWN);
        Drive.same(0, table().actionIndex, "down to the win group");
        Drive.key(Drive.UP);
        Drive.same(1, table().actionIndex, "up to the kong group");
        Drive.key(Drive.RIGHT_SOFT);
        Drive.check(table().waiting && table().actionIndex == 2, "right soft key falls back to discarding");
        // A second right soft key opens screen 18, which tabShowsOwnFlowers paints.
        Drive.key(Drive.RIGHT_SOFT);
        Drive.waitScreen(18);
        Drive.check(tabShowsOwnFlowers(), "seat 2's tab shows seat 2's flower");
        Drive.key(Drive.RIGHT);
        Drive.key(Drive.LEFT);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(1);
        // Back on the table, FIRE acts on the discard still selected at index 2.
        Drive.key(Drive.FIRE);
    }

    public static void d_claimWaitsForPlayerAndFireTakesWin() throws Exception {
        waitTurn();
        // A copy, so later counts compare with the values before this hand.
        int[] counts = Drive.game().statistics.values.clone();
        int points = Drive.game().points[0];
        int dealer = table().dealer;
        MahjongTable t = offerRedToPlayerAndSeat2();
        Drive.sleep(1000);
        Drive.check(offered(t).kind == 5 && t.pendingStep == -2 && t.resultType == 0, "the win waits for the player");
        Drive.key(Drive.FIRE);
        Drive.waitScreen(2);
        int[] change = Drive.game().pointChanges;
        // Seat 1 discarded the red dragon, so it alone pays twice the base; seats 2 and 3 pay
        // nothing.
        Drive.check(Arrays.equals(new int[] {2 * tableScore(), -2 * tableScore(), 0, 0}, change), "discarder pays twice " + Arrays.toString(change));
        Drive.same(points + 2 * tableScore(), Drive.game().points[0], "winner's points");
        Drive.check(Drive.game().statistics.values[5] == counts[5] + 1 && Drive.game().statistics.values[6] == counts[6] + 1, "game and win counted");
        continueToNextHand();
        // Dealer 0, the player, won and keeps the deal; any other dealer passes to the next seat.
        Drive.same(dealer == 0 ? 0 : (dealer + 1) % 4, table().dealer, "a winning dealer deals again, else the deal passes on");
    }

    /**
     * At the player's turn: seat 1 discards a red dragon that the player can win on and seat 2 can
     * pon; returns once the player's win is offered.
     */
    static MahjongTable offerRedToPlayerAndSeat2() throws Exception {
        // The player throws WHITE and holds one red for a pair. Seat 1's lone honor becomes a red,
        // which it throws, and seat 2 gets a red pair in place of 94 and 95, so it can pon.
        rig(CHOWS_AND_RED, replace(SEAT1, EAST, RED + 2), replace(replace(SEAT2, 94, RED + 1), 95, RED + 3), new int[] {60});
        Drive.key(Drive.FIRE);
        MahjongTable t = table();
        // Waits for phase 3 with the claim pending and the selected option belonging to seat 0,
        // not seat 2.
        for (int i = 0; i < 100 && !(t.phase == 3 && t.pendingStep == -2 && offered(t).seat == 0); i++) {
            Drive.sleep(100);
        }
        return t;
    }

    /** From the end of a hand through the scores and "continue?" to the next hand. */
    static void continueToNextHand() throws Exception {
        Drive.key(Drive.FIRE);
        Drive.waitScreen(15);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(33);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(1);
    }

    static int[] replace(int[] tiles, int from, int to) {
        // Works on a copy, so shared constants like SEAT1 stay as they are; every match is
        // replaced.
        int[] copy = tiles.clone();
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] == from) {
                copy[i] = to;
            }
        }
        return copy;
    }

    public static void e_passLetsComputerSeatTakeItsClaim() throws Exception {
        waitTurn();
        MahjongTable t = offerRedToPlayerAndSeat2();
        // Passing lets the pending pon go to seat 2, whose meld count rises from 0 to 1.
        Drive.key(Drive.RIGHT_SOFT);
        for (int i = 0; i < 30 && t.hands[2].meldTypes.size() == 0; i++) {
            Drive.sleep(100);
        }
        Drive.same(1, t.hands[2].meldTypes.size(), "seat 2 took its pon");
        Drive.same(0, t.resultType, "no win taken");
    }

    public static void f_selfDrawnWinCostsEveryOtherSeatOnce() throws Exception {
        waitTurn();
        int selfDrawn = Drive.game().statistics.values[11];
        // Drawing RED + 1 pairs the player's red with the four chows, a complete self-drawn hand.
        rig(CHOWS_AND_RED, SEAT1, SEAT2, new int[] {RED + 1});
        Drive.key(Drive.FIRE);
        waitOwnDraw();
        Drive.same(20, offered(table()).kind, "win preselected");
        Drive.key(Drive.FIRE);
        Drive.waitScreen(2);
        int base = tableScore();
        // Self-drawn: each of the three other seats pays the base once, so the winner gains three
        // times it.
        Drive.check(Arrays.equals(new int[] {3 * base, -base, -base, -base}, Drive.game().pointChanges), "self-drawn " + Arrays.toString(Drive.game().pointChanges));
        Drive.same(selfDrawn + 1, Drive.game().statistics.values[11], "self-drawn wins");
        continueToNextHand();
    }

    public static void g_exhaustedWallShowsEveryHand() throws Exception {
        waitTurn();
        // Marks the wall used up, so after the player's discard no draw is left and the hand ends
        // drawn.
        table().wallDrawn = 144;
        int dealer = table().dealer;
        int draws = Drive.game().statistics.values[7];
        Drive.key(Drive.FIRE);
        Drive.waitScreen(17);
        Drive.same(draws + 1, Drive.game().statistics.values[7], "draws");
        continueToNextHand();
        // Unlike a win by another seat, a drawn hand keeps the same dealer.
        Drive.same(dealer, table().dealer, "the dealer deals again after a draw");
    }

    public static void h_inGameMenuQuitsAfterGoodbye() throws Exception {
        waitTurn();
        // The right soft key opens in-game menu 18; quit sits at entry 2.
        Drive.key(Drive.RIGHT_SOFT);
        Drive.waitScreen(18);
        Drive.key(Drive.RIGHT);
        Drive.key(Drive.RIGHT);
        Drive.key(Drive.RIGHT);
        Drive.same(2, Drive.game().scrollX, "quit chosen");
        Drive.key(Drive.FIRE);
        Drive.waitScreen(14);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(19);
        Drive.key(Drive.FIRE);
        // Needs both the game's stopped flag and the MIDlet's end; no job can run after this one.
        Drive.check(Drive.game().stopped && Drive.midletEnded(), "the MIDlet ended");
    }
}
