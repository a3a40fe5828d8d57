/*
 * Unit tests of the table rules on a MahjongTable built fresh before each test, outside the
 * emulator. give sets a hand tile by tile, and then the table's own methods are called directly.
 * collectTileCandidates shows what a discard allows, selectDiscardByType shows a seat's choice
 * among offered calls, computeActions gives scoring pattern codes, and step moves a hand on.
 * Fields such as currentOptions, pendingStep, phase and currentSeat are written before step so
 * that it takes a chosen path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The rules the table rests on, on a table of its own outside the emulator. */
public class RulesTest {
    private MahjongTable table;
    private HandAnalyzer hand;

    @Before
    public void setUp() {
        // A fresh all-zero weight table is set before each test, because the field is static and
        // would otherwise carry over between tests.
        MahjongTable.weightTable = new int[32];
        table = new MahjongTable();
        table.initHands(0, 0);
        // Every seat starts empty, and seat 0's hand is the one the helpers fill.
        for (int s = 0; s < 4; s++) {
            table.hands[s].reset();
        }
        hand = table.hands[0];
    }

    /**
     * Sorts the tiles first, writes them from slot 0 and sets handCount; slots past the count keep
     * what they held.
     */
    private void give(int... tiles) {
        Arrays.sort(tiles);
        for (int i = 0; i < tiles.length; i++) {
            hand.handTiles[i] = (short) tiles[i];
        }
        hand.handCount = tiles.length;
    }

    private boolean winsOn(int tile) {
        // Slot 5 of the candidates holds the winning tile, or -1 when the tile completes nothing.
        return hand.collectTileCandidates((short) tile)[5] != -1;
    }

    @Test
    public void winDetection() {
        give(0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 37, 38, 52);
        assertTrue("four sets and a pair", winsOn(53));
        assertFalse("no pair", winsOn(56));
        give(0, 1, 4, 5, 8, 9, 12, 13, 16, 17, 20, 21, 24);
        assertTrue("seven pairs", winsOn(25));
        give(0, 1, 2, 8, 9, 16, 17, 24, 25, 32, 33, 40, 41);
        assertFalse("four of a kind is not two pairs", winsOn(3));
        give(0, 32, 36, 68, 72, 104, 108, 112, 116, 120, 124, 128, 132);
        assertTrue("thirteen orphans", winsOn(1));
    }

    @Test
    public void claimsOnADiscard() {
        give(28, 32, 40, 41, 42, 60, 108, 112, 116, 120, 124, 128, 132);
        short[] c = hand.collectTileCandidates((short) 36);
        // Slots 0 to 2 are the chow candidates; their sum plus 2 is -1 when all three are -1,
        // since -3 + 2 = -1.
        assertEquals("no chow from 8m 9m into 1p", -1, c[0] + c[1] + c[2] + 2);
        assertEquals("chow 7m 8m 9m", 24, hand.collectTileCandidates((short) 24)[2]);
        c = hand.collectTileCandidates((short) 43);
        // Slot 3 offers the pon and slot 4 the kong, each given as the claimed tile.
        assertEquals("pon", 43, c[3]);
        assertEquals("kong", 43, c[4]);
        c = hand.collectTileCandidates((short) 61);
        assertEquals("no pon on a single", -1, c[3]);
    }

    /** With a called pon of the meld's first tile, whether a chow on the tile is taken. */
    private boolean takesChowAfterPon(int ponTile, int chowTile, int... tiles) {
        give(tiles);
        // Records a called pon (meld type 1) whose first tile is ponTile, then offers only a chow
        // on chowTile. pendingStep starts at -2, so a change to chowTile shows that the chow was
        // chosen.
        hand.meldTypes.addElement(Integer.valueOf(1));
        hand.meldTiles[0] = (short) ponTile;
        Vector offer = new Vector();
        offer.addElement(new RmsTextUtil((short) 0, (short) 1, (short) chowTile));
        table.currentOptions = offer;
        table.pendingStep = -2;
        hand.selectDiscardByType();
        return table.pendingStep == chowTile;
    }

    @Test
    public void callsFollowTheSuitOfACalledMeld() {
        assertTrue("pinzu", takesChowAfterPon(40, 68, 0, 4, 44, 48, 52, 56, 60, 64, 108, 112));
        // The hand is reset so that the first case's meld and tiles do not reach the second.
        hand.reset();
        assertTrue("souzu", takesChowAfterPon(72, 100, 0, 4, 76, 80, 84, 88, 92, 96, 108, 112));
    }

    /**
     * Builds a fourteen-tile hand for seat 0 with one discard already made and seat 1 as dealer,
     * commits it and returns the table's pattern codes, sorted because has relies on binarySearch.
     */
    private short[] codes(int... tiles) {
        hand.reset();
        give(tiles);
        hand.discardCount = 1;
        table.discardCount = 1;
        table.dealer = 1;
        table.currentSeat = 0;
        hand.commitHand();
        short[] found = table.computeActions(0);
        Arrays.sort(found);
        return found;
    }

    private static void has(short[] codes, int code) {
        assertTrue(Arrays.toString(codes) + " has " + code, Arrays.binarySearch(codes, (short) code) >= 0);
    }

    @Test
    public void patternCodes() {
        has(codes(0, 1, 4, 5, 8, 9, 12, 13, 16, 17, 20, 21, 24, 25), 17);
        has(codes(0, 1, 32, 36, 68, 72, 104, 108, 112, 116, 120, 124, 128, 132), 21);
        // The hand of chows with a pair must carry codes 4, 5 and 26, while the hand of pungs and
        // a pair below must carry 24 and not 4.
        short[] chows = codes(0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 52, 53);
        has(chows, 4);
        has(chows, 5);
        has(chows, 26);
        short[] pungs = codes(0, 1, 2, 16, 17, 18, 68, 69, 70, 96, 97, 98, 40, 41);
        has(pungs, 24);
        assertFalse("no chows in " + Arrays.toString(pungs), Arrays.binarySearch(pungs, (short) 4) >= 0);
    }

    private void nextHand() {
        // Clearing kanSeat, pendingKind and phase sends step to the start of the next hand.
        table.kanSeat = -1;
        table.pendingKind = -1;
        table.phase = 0;
        table.step();
    }

    /** Seat 2 takes a win of this kind, offered in this phase, on seat 1's tile. */
    private void seat2WinsOnSeat1(int kind, int phase) {
        // Sets up one option for seat 2 of this kind, chosen at index 0, while seat 1 holds the
        // turn. After step, kanSeat names the winner and lastDiscardSeat names the seat whose tile
        // was taken.
        Vector win = new Vector();
        win.addElement(new RmsTextUtil((short) 2, (short) kind, (short) 0));
        table.currentOptions = win;
        table.actionIndex = 0;
        table.pendingStep = 0;
        table.currentSeat = 1;
        table.phase = phase;
        table.step();
        assertEquals(2, table.kanSeat);
        assertEquals(1, table.lastDiscardSeat);
    }

    @Test
    public void dealerPassesOnOnlyAfterAnotherSeatWins() {
        // A fixed seed makes the deal repeatable, and the first step deals with seat 0 as dealer.
        MahjongTable.seed = 11234567;
        table.step();
        assertEquals(0, table.dealer);
        // A tile in the discard list gives seat 2 a discard to win on.
        table.discards[0] = 0;
        table.discardCount = 1;
        seat2WinsOnSeat1(5, 3);
        assertEquals("win on a discard", 1, table.resultType);
        nextHand();
        assertEquals("passes on after seat 2 won", 1, table.dealer);
        // resultType 3, the case the message calls the wall running out, must keep seat 1 as
        // dealer.
        table.resultType = 3;
        nextHand();
        assertEquals("stays after the wall ran out", 1, table.dealer);
    }

    @Test
    public void aWinOnAnAddedKongIsPaidByTheKongSeat() {
        MahjongTable.seed = 11234567;
        table.step();
        // Seat 1 holds tile 40 pending for the added kong; a win taken in phase 4 must still count
        // as a win on another seat's tile.
        table.hands[1].pendingTile = 40;
        seat2WinsOnSeat1(16, 4);
        assertEquals("a win on another seat's tile", 1, table.resultType);
    }
}
