/**
 * Keeps one seat's tiles and chooses its moves. The closed hand sits sorted in handTiles up to
 * handCount, and declared melds sit back to back in meldTiles with one code per meld in meldTypes:
 * 0 for a run, 1 for three of a kind and 2 for four of a kind. Per-kind counts and a bit mask are
 * rebuilt by recountTiles, and a tile id maps to its kind by id >> 2, with kinds 0-26 forming
 * three groups of nine and kinds 27 and up handled apart. Draw, discard and claim methods move ids
 * between the hand, the melds and the shared MahjongTable arrays, while collectTileCandidates and
 * collectMeldCandidates report possible claims through canWinWith, canFormSetsFrom and countWaits.
 * selectDiscard and selectDiscardByType write a choice into table.pendingStep and
 * table.actionIndex using flags from computeWaitFlags, and reset must run first because it
 * allocates every array.
 */
public final class HandAnalyzer {
    /**
     * Ids stay in ascending order through sortAndRemove and removeTiles, so equal kinds sit side
     * by side, which ponTile, kongTile, canFormSetsFrom and the pair scans all rely on. Slots
     * freed by removeTiles hold -1.
     */
    public short[] handTiles = null;
    /**
     * Melds laid end to end, three slots for types 0 and 1 and four for type 2, which is how
     * collectMeldCandidates, selectCallTile and computeWaitFlags step through it. The complete and
     * commit methods append the rest of the hand after them.
     */
    public short[] meldTiles = null;
    /**
     * Receives wall values of 136 and up from drawTile, kept sorted, with ponCount as its length.
     */
    public short[] ponTiles = null;
    /**
     * Count per kind 0-33 for whatever recountTiles counted last. canWinWith and countWaits
     * restore the hand counts after counting other arrays, while the complete and commit methods
     * leave them describing meldTiles.
     */
    public short[] tileCounts = null;
    /**
     * Index order for the hand: after a draw it lists every index with the drawn tile's index
     * moved to the end, and discardAt, kongTile and selectCallTile put it back to identity.
     */
    public short[] sortOrder = null;
    private short[] discardedTiles = null;
    /**
     * Integer meld codes in meld order, matching the layout of meldTiles.
     */
    public java.util.Vector meldTypes = null;
    /**
     * Bit k is set when kind k occurs among the tiles last counted by recountTiles; kinds reach
     * 33, so a long holds them all.
     */
    public long tileMask = 0L;
    public int ponCount = 0;
    public int handCount = 0;
    public int meldCount = 0;
    public int discardCount = 0;
    public short seatWind = 0;
    /**
     * Counts four of a kind declared from the hand alone in selectCallTile.
     */
    public short kongCount = 0;
    /**
     * Set by selectCallTile to the tile id added to an existing three of a kind, and back to -1
     * after every draw.
     */
    public short pendingTile = -1;
    public boolean complete = false;
    private MahjongTable table = null;
    /**
     * Static, so every instance shares these arrays and any instance's reset replaces them for
     * all. computeWaitFlags refills them: waitFlags[s] for s 0-2 is set when group s leads the
     * counts and no meld lies outside it, and waitFlags[3] when sets and pairs reach four with no
     * type-0 meld.
     */
    private static boolean[] waitFlags = null;
    private static boolean[] suitPresent = null;
    /**
     * Filled by computeWaitFlags. The three group counts cover kinds 0-8, 9-17 and 18-26, with 3
     * added per meld of that group. tripletCount counts type 1 and 2 melds plus threes in the
     * hand, partialCount counts pairs in the hand, honorCount counts type-0 melds and
     * terminalCount counts certain melds of kind 27 and up.
     */
    private int manzuCount = 0;
    private int pinzuCount = 0;
    private int souzuCount = 0;
    private int tripletCount = 0;
    private int honorCount = 0;
    private int partialCount = 0;
    private int terminalCount = 0;
    /**
     * Only TERMINALS_MASK is read here: canWinWith counts a 14-tile pool whose mask contains all
     * of its bits as a win without counting pairs.
     */
    public static final long TERMINALS_MASK = Long.parseLong("17113154305");
    public static final long WINDS_DRAGONS_MASK = Long.parseLong("17112366334");
    public static final long ONE_NINE_MASK = Long.parseLong("66714878");
    public static final long SIMPLES_MASK = Long.parseLong("17045651456");
    public static final long HONOR_SET_MASK = Long.parseLong("17179868672");
    public static final long WIND_MASK = Long.parseLong("17179607551");
    public static final long DRAGON_MASK = Long.parseLong("17045913599");
    public static final long SUIT_MASK_LOW = Long.parseLong("134217216");
    public static final long SUIT_MASK_HIGH = Long.parseLong("133956095");
    public static final long SEVEN_BIT_MASK = Long.parseLong("262143");

    /**
     * The arrays stay null until reset is called.
     */
    public HandAnalyzer(MahjongTable table, short seat) {
        this.table = table;
        this.seatWind = seat;
    }

    /**
     * Fresh arrays start at zero with an empty meld list. The static flag arrays are replaced too,
     * which affects every instance.
     */
    public final void reset() {
        this.handTiles = new short[14];
        this.meldTiles = new short[18];
        this.ponTiles = new short[8];
        this.tileCounts = new short[34];
        this.discardedTiles = new short[36];
        this.meldTypes = new java.util.Vector();
        this.tileMask = 0L;
        this.handCount = 0;
        this.meldCount = 0;
        this.discardCount = 0;
        this.ponCount = 0;
        this.kongCount = 0;
        this.complete = false;
        this.pendingTile = -1;
        for (int counter = 0; counter < this.tileCounts.length; counter++) this.tileCounts[counter] = 0;
        this.sortOrder = new short[14];
        waitFlags = new boolean[4];
        suitPresent = new boolean[4];
    }

    /**
     * Tests whether the given tile could be claimed and returns 21 slots, where -1 means no. Slot
     * 5 is a win worth at least table.ronThreshold, slot 3 means two or more of the kind are in
     * hand, and slot 4 means exactly three. Slots 0, 1 and 2 each mean a run with the tile at its
     * top, middle or bottom.
     */
    public final short[] collectTileCandidates(short tile) {
        // tileMask and tileCounts must describe the current hand before the checks below read
        // them.
        this.recountTiles(this.handTiles, this.handCount);
        short[] candidates = new short[21];
        for (int i = 0; i < candidates.length; i++) candidates[i] = -1;
        short kind = (short) (tile >> 2);
        if (this.countWaits(tile) >= this.table.ronThreshold) candidates[5] = tile;
        if (this.tileCounts[kind] >= 2) candidates[3] = tile;
        if (this.tileCounts[kind] == 3) candidates[4] = tile;
        // Runs only for kinds 0-26. The kind % 9 bounds keep each run inside one group of nine:
        // for kind 8, slot 2 needs position 6 or lower, so bits 9 and 10 of the next group never
        // count. For example, a tile of kind 13 with kinds 11 and 12 in hand fills slot 0, and
        // with kinds 12 and 14 it fills slot 1.
        if (kind >= 0 && kind <= 26) {
            int hasMinus2 = 0;
            int hasMinus1 = 0;
            if (kind >= 2) hasMinus2 = (this.tileMask & (1L << (kind - 2))) > 0L ? 1 : 0;
            if (kind >= 1) hasMinus1 = (this.tileMask & (1L << (kind - 1))) > 0L ? 1 : 0;
            int hasPlus1 = (this.tileMask & (1L << (kind + 1))) > 0L ? 1 : 0;
            int hasPlus2 = (this.tileMask & (1L << (kind + 2))) > 0L ? 1 : 0;
            if (kind % 9 >= 2 && hasMinus2 != 0 && hasMinus1 != 0) candidates[0] = tile;
            if (kind % 9 >= 1 && kind % 9 <= 7 && hasMinus1 != 0 && hasPlus1 != 0) candidates[1] = tile;
            if (kind % 9 <= 6 && hasPlus1 != 0 && hasPlus2 != 0) candidates[2] = tile;
        }
        return candidates;
    }

    /**
     * Fills 21 slots, with -1 for none. Slot 20 holds the last hand tile when the hand alone
     * scores at least table.ronThreshold, slots 7 onward hold the first id of each four of a kind
     * in the hand, and slot 11 + i holds a hand tile plus 144 that matches the kind of meld i of
     * type 1.
     */
    public final short[] collectMeldCandidates() {
        this.recountTiles(this.handTiles, this.handCount);
        short[] candidates = new short[21];
        for (int i = 0; i < candidates.length; i++) candidates[i] = -1;
        if (this.countWaits(-1) >= this.table.ronThreshold) {
            candidates[20] = this.handTiles[this.handCount - 1];
        }
        int sets = 0;
        // Because the hand is sorted, tiles i and i + 3 sharing a kind means four copies, and i +=
        // 3 plus the loop's own step skips past them. For example, kinds 2, 2, 2, 2, 5 put the
        // first id in slot 7 and resume at index 4.
        for (int i = 0; i < this.handCount - 3; i++) {
            if (this.handTiles[i] >> 2 == this.handTiles[i + 3] >> 2) {
                candidates[sets + 7] = this.handTiles[i];
                sets++;
                i += 3;
            }
        }
        // offset walks meldTiles by each meld's size, so meldTiles[offset] is the first tile of
        // meld i.
        int offset = 0;
        for (int i = 0; i < this.meldTypes.size(); i++) {
            int meldType = 0;
            meldType = ((Integer) this.meldTypes.elementAt(i)).intValue();
            if (meldType == 1) {
                for (int j = 0; j < this.handCount; j++) {
                    if (this.handTiles[j] >> 2 == this.meldTiles[offset] >> 2) {
                        // Adding 144 lifts the value above the hand ids, which drawTile keeps
                        // below 136, so selectCallTile can tell this upgrade from a four-of-a-kind
                        // choice and subtract 144 again.
                        candidates[i + 11] = (short) (this.handTiles[j] + 144);
                        break;
                    }
                }
                offset += 3;
            } else if (meldType == 2) {
                offset += 4;
            } else if (meldType == 0) {
                offset += 3;
            }
        }
        return candidates;
    }

    /**
     * Zeros every count and the mask, then counts the first handSize ids. Because this overwrites
     * shared fields, a caller that counts anything other than handTiles has to recount the hand
     * afterwards if later code reads the counts.
     */
    private void recountTiles(short[] tiles, int handSize) {
        for (short t = 0; t < this.tileCounts.length; t++) {
            this.tileCounts[t] = 0;
        }
        this.tileMask = 0L;
        for (short t = 0; t < handSize; t++) {
            this.tileCounts[tiles[t] >> 2]++;
            this.tileMask |= 1L << (tiles[t] >> 2);
        }
    }

    /**
     * Reports whether the hand plus tile, or the hand alone when tile is -1, breaks into a
     * complete shape. A single remaining tile wins by matching the tile's kind. Otherwise the hand
     * is copied into pool so handTiles is left untouched, and the tile is inserted and sorted. A
     * 14-tile pool then passes as seven pairs or through the TERMINALS_MASK test, and any other
     * pool goes to canFormSetsFrom.
     */
    private boolean canWinWith(int tile) {
        try {
            if (this.handCount == 1) {
                if (this.handTiles[0] >> 2 == tile >> 2) return true;
            } else if (this.handCount == 2) {
                if (this.handTiles[0] >> 2 == this.handTiles[1] >> 2) return true;
            }
            short[] pool = new short[this.handTiles.length];
            for (int i = 0; i < this.handTiles.length; i++) pool[i] = this.handTiles[i];
            // mask starts from tileMask, so it reflects the hand only when the caller has just
            // recounted handTiles, as both collect methods do.
            long mask = this.tileMask;
            int poolSize = this.handCount;
            if (tile > -1) {
                // pool has 14 slots, so a tile can be added only while handCount is at most 13.
                pool[poolSize] = (short) tile;
                // Sorting puts equal kinds next to each other, which canFormSetsFrom needs.
                sortAndRemove(pool, poolSize + 1, null, -1);
                mask |= (1L << (tile >> 2));
                poolSize++;
            }
            this.recountTiles(pool, poolSize);
            boolean seven = false;
            if (poolSize == 14) {
                if ((TERMINALS_MASK & mask) != TERMINALS_MASK) {
                    int pairCount = 0;
                    // Needs exactly seven kinds held twice. A kind held four times adds no pair,
                    // so one four plus five pairs gives a count of 5 and fails.
                    for (int i = 0; i < this.tileCounts.length; i++) {
                        if (this.tileCounts[i] == 2) pairCount++;
                    }
                    if (pairCount == 7) seven = true;
                } else seven = true;
            }
            // The pool was counted above, so the hand's counts are restored before returning.
            this.recountTiles(this.handTiles, this.handCount);
            if (seven) return seven;
            return this.canFormSetsFrom(pool, poolSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns -1 when the tile (or the hand alone, for -1) does not win. Otherwise returns the sum
     * of weightTable over what table.computeActions gives for this seat.
     */
    public final int countWaits(int tile) {
        boolean ok = false;
        if (ok = this.canWinWith(tile)) {
            // pool lists the melds first, then the hand, then the tile, and its 18 slots must hold
            // them all.
            short[] pool = new short[this.meldTiles.length];
            int poolSize = this.meldCount + this.handCount;
            for (int i = 0; i < this.meldCount; i++) pool[i] = this.meldTiles[i];
            for (int i = 0; i < this.handCount; i++) pool[this.meldCount + i] = this.handTiles[i];
            if (tile >= 0) {
                poolSize = this.meldCount + this.handCount + 1;
                pool[poolSize - 1] = (short) tile;
            }
            // While table.computeActions runs, tileCounts and tileMask cover the melds, hand and
            // tile together, and the next recount puts the hand counts back.
            this.recountTiles(pool, poolSize);
            short[] cache = this.table.computeActions(this.seatWind);
            this.recountTiles(this.handTiles, this.handCount);
            int total = 0;
            // For example, if computeActions returns {2, 5}, the result is weightTable[2] +
            // weightTable[5]. An empty array gives 0, which still differs from the -1 returned for
            // no win.
            for (int i = 0; i < cache.length; i++) {
                total += MahjongTable.weightTable[cache[i]];
            }
            return total;
        } else {
            return -1;
        }
    }

    /**
     * Recursively tests whether the first tileCount sorted ids split into sets of three (one kind,
     * or three consecutive kinds in one group of nine), plus one pair when tileCount leaves
     * remainder 2. In the pair case each candidate pair is cut from a fresh copy and the rest is
     * tried. Otherwise the lowest tile must start a set, so it is cut with its partners directly
     * from tiles. For example, kinds 3, 4, 5, 7, 7 try the pair at index 3, leaving 3, 4, 5, which
     * forms a run and empties the array, so the result is true.
     */
    private boolean canFormSetsFrom(short[] tiles, int tileCount) {
        short[] handCopy = null;
        if (tileCount % 3 == 2) {
            java.util.Vector pairs = new java.util.Vector();
            for (int i = 0; i < tileCount - 1; i++) {
                if (tiles[i] >> 2 == tiles[i + 1] >> 2) {
                    pairs.addElement(new Integer(i));
                    // Skipping the partner after a match means kinds 7, 7, 7 give one pair try
                    // instead of two overlapping ones.
                    i++;
                }
            }
            for (int i = 0; i < pairs.size(); i++) {
                short pairIndex = ((Integer) pairs.elementAt(i)).shortValue();
                // Removal shifts the array, so each try needs its own copy of the original.
                handCopy = new short[tiles.length];
                for (int j = 0; j < tiles.length; j++) handCopy[j] = tiles[j];
                removeTiles(handCopy, tileCount, new short[]{pairIndex, 2});
                if (this.canFormSetsFrom(handCopy, tileCount - 2)) {
                    return true;
                }
            }
            return false;
        } else {
            int newTiles = 0;
            int matchIndex;
            // In sorted order, slots 0 and 2 sharing a kind means slots 0-2 all do, so the three
            // are cut as a set. handCopy is reused here as the {start, count} pair {0, 3}.
            if ((matchIndex = tiles[0] >> 2) == tiles[2] >> 2) {
                handCopy = new short[2];
                handCopy[1] = 3;
                tileCount = removeTiles(tiles, tileCount, handCopy);
                newTiles = 1;
            } else if (matchIndex < 25 && matchIndex % 9 < 7) {
                int secondTile = indexOfTile(tiles, tileCount, matchIndex + 1);
                int thirdTile = indexOfTile(tiles, tileCount, matchIndex + 2);
                if (secondTile != -1 && thirdTile != -1) {
                    // Cutting slot 0 shifts every later index down by one, and cutting the second
                    // tile shifts the third once more, hence the -1 and -2. For example, kinds 3,
                    // 4, 4, 5 find kind 4 at index 1 and kind 5 at index 3, and these become 0 and
                    // 1.
                    secondTile--;
                    thirdTile -= 2;
                    handCopy = new short[2];
                    handCopy[1] = 1;
                    tileCount = removeTiles(tiles, tileCount, handCopy);
                    tileCount = removeTiles(tiles, tileCount, new short[]{(short) secondTile, 1});
                    tileCount = removeTiles(tiles, tileCount, new short[]{(short) thirdTile, 1});
                    newTiles = 1;
                }
            }
            // When neither a three nor a run starts at the lowest tile, the split fails.
            if (newTiles != 0) {
                if (tileCount == 0) {
                    return true;
                }
                return this.canFormSetsFrom(tiles, tileCount);
            }
        }
        return false;
    }

    /**
     * Fills every slot with its own index, for example 0, 1, 2 for length 3.
     */
    public static void initIdentity(short[] tiles) {
        for (short t = 0; t < tiles.length; t++) {
            tiles[t] = t;
        }
    }

    /**
     * Sorts the first handSize ids in ascending order with a bubble sort that stops after a pass
     * with no swap. When extraTile is found and sortOrder is not null, sortOrder becomes the
     * identity order with the last index holding extraTile moved to position handSize - 1. For
     * example, handSize 5 with extraTile sorted to index 2 gives 0, 1, 3, 4, 2, and the slots
     * after that keep their own index.
     */
    private static void sortAndRemove(short[] tiles, int handSize, short[] sortOrder, int extraTile) {
        int swapped = 1;
        int midpoint = 0;
        int discardTile = -1;
        for (int i = 1; i < handSize && swapped != 0; i++) {
            swapped = 0;
            // Each pass carries the smallest remaining value down to position i - 1.
            for (int j = handSize - 1; j >= i; j--) {
                if (tiles[j] < tiles[j - 1]) {
                    short temp = tiles[j];
                    tiles[j] = tiles[j - 1];
                    tiles[j - 1] = temp;
                    swapped = 1;
                }
            }
        }
        if (extraTile >= 0) {
            for (int i = 0; i < handSize; i++) {
                if (tiles[i] == extraTile) {
                    discardTile = i;
                }
            }
        }
        if (sortOrder != null && discardTile != -1) {
            initIdentity(sortOrder);
            System.arraycopy(sortOrder, discardTile + 1, sortOrder, discardTile, handSize - discardTile - 1);
            sortOrder[handSize - 1] = (short) discardTile;
        }
    }

    /**
     * Returns the first index among the first handSize ids whose kind matches, which in a sorted
     * hand is the lowest id of that kind, or -1 when none matches.
     */
    public static short indexOfTile(short[] tiles, int handSize, int targetKind) {
        for (short t = 0; t < handSize; t++) {
            if (tiles[t] >> 2 == targetKind) {
                return t;
            }
        }
        return -1;
    }

    /**
     * The third argument is a {start, count} pair. The count ids from start are cut out, later ids
     * shift left, the last count slots are set to -1 and the new size is returned. For example,
     * size 5 with {1, 2} moves indices 3 and 4 to 1 and 2, writes -1 at 4 and 3, and returns 3;
     * start + count must not pass handSize.
     */
    public static int removeTiles(short[] tiles, int handSize, short[] sortOrder) {
        int range = sortOrder[0] + sortOrder[1];
        System.arraycopy(tiles, range, tiles, sortOrder[0], handSize - range);
        short t;
        for (t = 1; t <= sortOrder[1]; t++) {
            tiles[handSize - t] = -1;
        }
        return (short) (handSize - sortOrder[1]);
    }

    /**
     * Reads the wall at table.wallDrawn without advancing it. Values 136 and up go to ponTiles and
     * bump table.kanCount. Others join the hand, which needs handCount of 13 or less, and
     * sortOrder then puts the drawn tile last.
     */
    public final int drawTile() {
        if (this.table.wall[this.table.wallDrawn] >= 136) {
            this.ponTiles[this.ponCount] = this.table.wall[this.table.wallDrawn];
            this.ponCount++;
            this.table.kanCount++;
            sortAndRemove(this.ponTiles, this.ponCount, null, -1);
        } else {
            // Only draws that join the hand increase table.pendingMeld.
            this.table.pendingMeld++;
            this.handTiles[this.handCount] = this.table.wall[this.table.wallDrawn];
            this.handCount++;
            // Passing the drawn id as extraTile moves its index to the end of sortOrder.
            sortAndRemove(this.handTiles, this.handCount, this.sortOrder, this.table.wall[this.table.wallDrawn]);
        }
        this.pendingTile = -1;
        return this.table.wall[this.table.wallDrawn];
    }

    /**
     * Moves the tile at handIndex into this seat's discard list and onto the end of
     * table.discards, then cuts it from the hand. The removal shifts tiles rather than reordering
     * them, so the hand stays sorted, and sortOrder returns to identity.
     */
    public final void discardAt(int handIndex) {
        this.discardedTiles[this.discardCount] = this.handTiles[handIndex];
        this.discardCount++;
        this.table.discards[this.table.discardCount] = this.handTiles[handIndex];
        this.table.discardCount = this.table.discardCount + 1;
        this.handCount = this.removeTiles(this.handTiles, this.handCount, new short[]{(short) handIndex, 1});
        initIdentity(this.sortOrder);
    }

    /**
     * Claims the table's last discard as the top of a run, taking the first hand tiles of the two
     * kinds below it. The meld is stored lowest kind first, and bumpMeldScore marks the claimed
     * tile.
     */
    public final void chowLeft(int selected) {
        int chowBase = this.table.discards[this.table.discardCount - 1] >> 2;
        int firstIndex = indexOfTile(this.handTiles, this.handCount, chowBase - 2);
        int secondIndex = indexOfTile(this.handTiles, this.handCount, chowBase - 1);
        this.meldTiles[this.meldCount] = this.handTiles[firstIndex];
        this.meldTiles[this.meldCount + 1] = this.handTiles[secondIndex];
        this.meldTiles[this.meldCount + 2] = this.table.discards[this.table.discardCount - 1];
        this.meldCount += 3;
        this.meldTypes.addElement(new Integer(0));
        // In the sorted hand the second tile lies after the first, so once the first is cut it
        // sits one slot lower. For example, tiles at 4 and 6 are removed as index 4 and then index
        // 5.
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) firstIndex, 1});
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) (secondIndex - 1), 1});
        this.bumpMeldScore();
    }

    /**
     * Same as chowLeft with the claimed tile in the middle, using the kinds one below and one
     * above it.
     */
    public final void chowMiddle(int selected) {
        int chowBase = this.table.discards[this.table.discardCount - 1] >> 2;
        int firstIndex = indexOfTile(this.handTiles, this.handCount, chowBase - 1);
        int secondIndex = indexOfTile(this.handTiles, this.handCount, chowBase + 1);
        this.meldTiles[this.meldCount] = this.handTiles[firstIndex];
        this.meldTiles[this.meldCount + 1] = this.table.discards[this.table.discardCount - 1];
        this.meldTiles[this.meldCount + 2] = this.handTiles[secondIndex];
        this.meldCount += 3;
        this.meldTypes.addElement(new Integer(0));
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) firstIndex, 1});
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) (secondIndex - 1), 1});
        this.bumpMeldScore();
    }

    /**
     * Same as chowLeft with the claimed tile at the bottom, using the two kinds above it.
     */
    public final void chowRight(int selected) {
        int chowBase = this.table.discards[this.table.discardCount - 1] >> 2;
        int firstIndex = indexOfTile(this.handTiles, this.handCount, chowBase + 1);
        int secondIndex = indexOfTile(this.handTiles, this.handCount, chowBase + 2);
        this.meldTiles[this.meldCount] = this.table.discards[this.table.discardCount - 1];
        this.meldTiles[this.meldCount + 1] = this.handTiles[firstIndex];
        this.meldTiles[this.meldCount + 2] = this.handTiles[secondIndex];
        this.meldCount += 3;
        this.meldTypes.addElement(new Integer(0));
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) firstIndex, 1});
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) (secondIndex - 1), 1});
        this.bumpMeldScore();
    }

    /**
     * Takes the first two hand tiles of the discard's kind, which sit side by side in the sorted
     * hand, and adds the discard to form a type-1 meld. Each removal searches again because every
     * cut shifts the indexes.
     */
    public final void ponTile(int selected) {
        int ponBase = this.table.discards[this.table.discardCount - 1] >> 2;
        int firstIndex = indexOfTile(this.handTiles, this.handCount, ponBase);
        System.arraycopy(this.handTiles, firstIndex, this.meldTiles, this.meldCount, 2);
        this.meldTiles[this.meldCount + 2] = this.table.discards[this.table.discardCount - 1];
        this.meldCount += 3;
        this.meldTypes.addElement(new Integer(1));
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) indexOfTile(this.handTiles, this.handCount, ponBase), 1});
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) indexOfTile(this.handTiles, this.handCount, ponBase), 1});
        this.bumpMeldScore();
    }

    /**
     * Same pattern as ponTile with three hand tiles and a type-2 meld. sortOrder is reset
     * afterwards because the hand shrank.
     */
    public final void kongTile(int selected) {
        int kongBase = this.table.discards[this.table.discardCount - 1] >> 2;
        int firstIndex = indexOfTile(this.handTiles, this.handCount, kongBase);
        System.arraycopy(this.handTiles, firstIndex, this.meldTiles, this.meldCount, 3);
        this.meldTiles[this.meldCount + 3] = this.table.discards[this.table.discardCount - 1];
        this.meldCount += 4;
        this.meldTypes.addElement(new Integer(2));
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) indexOfTile(this.handTiles, this.handCount, kongBase), 1});
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) indexOfTile(this.handTiles, this.handCount, kongBase), 1});
        this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) indexOfTile(this.handTiles, this.handCount, kongBase), 1});
        this.bumpMeldScore();
        for (short t = 0; t < this.handCount; t++) this.sortOrder[t] = t;
    }

    /**
     * Adds 200 to the last discard of the seat at table.currentSeat and to the table's last
     * discard. Both must be the claimed tile for the two lists to stay equal.
     */
    private void bumpMeldScore() {
        this.table.hands[this.table.currentSeat].discardedTiles[this.table.hands[this.table.currentSeat].discardCount - 1] += 200;
        this.table.discards[this.table.discardCount - 1] += 200;
    }

    /**
     * Adds the table's last discard to the hand, sorts it, and appends the whole hand after the
     * melds so tileCounts and tileMask cover every tile of the seat. handCount keeps its value and
     * complete is not set here.
     */
    public final void completeHandOnDraw() {
        this.handTiles[this.handCount] = this.table.discards[this.table.discardCount - 1];
        this.handCount++;
        sortAndRemove(this.handTiles, this.handCount, null, -1);
        System.arraycopy(this.handTiles, 0, this.meldTiles, this.meldCount, this.handCount);
        this.meldCount += this.handCount;
        this.recountTiles(this.meldTiles, this.meldCount);
    }

    /**
     * Same as completeHandOnDraw without adding a discard, and it sets complete.
     */
    public final void completeHand() {
        sortAndRemove(this.handTiles, this.handCount, null, -1);
        System.arraycopy(this.handTiles, 0, this.meldTiles, this.meldCount, this.handCount);
        this.meldCount += this.handCount;
        this.recountTiles(this.meldTiles, this.meldCount);
        this.complete = true;
    }

    /**
     * Acts on the choice in table.pendingStep. A value of 144 or more is an upgrade from
     * collectMeldCandidates: the matching type-1 meld becomes type 2 and gains the hand tile at
     * its front. Any other value is the id heading four equal hand tiles, which become a new
     * type-2 meld.
     */
    public final void selectCallTile() {
        if (this.table.pendingStep >= 144) {
            this.pendingTile = (short) (this.table.pendingStep - 144);
            // Removing 144 gives the hand id, for example 144 + 53 gives id 53 and kind 13.
            int kind = (this.table.pendingStep - 144) >> 2;
            int matchIdx = indexOfTile(this.handTiles, this.handCount, kind);
            int scan = 0;
            for (int i = 0; i < this.meldTypes.size(); i++) {
                int meldType = 0;
                switch (meldType = ((Integer) this.meldTypes.elementAt(i)).intValue()) {
                    case 1: {
                        if (this.meldTiles[scan] >> 2 == kind) {
                            this.meldTypes.setElementAt(new Integer(2), i);
                            // Everything from the meld's first slot onward shifts right by one to
                            // make room, so meldCount must stay below 18.
                            System.arraycopy(this.meldTiles, scan, this.meldTiles, scan + 1, this.meldCount - scan);
                            this.meldTiles[scan] = this.handTiles[matchIdx];
                            this.meldCount++;
                            this.handCount = this.removeTiles(this.handTiles, this.handCount, new short[]{(short) matchIdx, 1});
                            // Setting i to the list size ends the scan after the first match.
                            i = this.meldTypes.size();
                        }
                        scan += 3;
                        break;
                    }
                    case 2: {
                        scan += 4;
                        break;
                    }
                    default: {
                        scan += 3;
                        break;
                    }
                }
            }
        } else {
            int kind = this.table.pendingStep >> 2;
            int matchIdx = indexOfTile(this.handTiles, this.handCount, kind);
            // The four copies are contiguous in the sorted hand, starting at their first index.
            System.arraycopy(this.handTiles, matchIdx, this.meldTiles, this.meldCount, 4);
            this.meldCount += 4;
            this.meldTypes.addElement(new Integer(2));
            this.handCount = removeTiles(this.handTiles, this.handCount, new short[]{(short) matchIdx, 4});
            this.kongCount++;
        }
        // sortOrder goes back to identity for the smaller hand.
        for (short t = 0; t < this.handCount; t++) this.sortOrder[t] = t;
    }

    /**
     * Appends the hand after the melds without sorting and counts the combined tiles, changing
     * neither the hand nor complete.
     */
    public final void commitHand() {
        System.arraycopy(this.handTiles, 0, this.meldTiles, this.meldCount, this.handCount);
        this.meldCount += this.handCount;
        this.recountTiles(this.meldTiles, this.meldCount);
    }

    /**
     * Runs only while table.pendingStep is -2 and scans table.options in order. A kind 20 option,
     * or a kind 7-15 option whose tile is kind 27 or above or that comes while waitFlags[3] is
     * set, is taken as it stands and ends the scan. A kind 21 option instead gets a hand index
     * from the cascade below.
     */
    public final void selectDiscard() {
        if (this.table.pendingStep == -2) {
            this.computeWaitFlags();
            Object chosen = null;
            for (int i = 0; i < this.table.options.size(); i++) {
                RmsTextUtil action = (RmsTextUtil) this.table.options.elementAt(i);
                if (action.kind == 20) {
                    this.table.pendingStep = action.value;
                    this.table.actionIndex = i;
                    break;
                }
                if (action.kind >= 7 && action.kind <= 15) {
                    if (waitFlags[3] || (action.value >> 2) >= 27) {
                        this.table.pendingStep = action.value;
                        this.table.actionIndex = i;
                        break;
                    }
                } else if (action.kind == 21) {
                    int selected = -1;
                    for (int j = 0; j < this.handCount; j++) {
                        // First choice is a tile of kind 27 or above with no same-kind neighbour
                        // in the sorted hand.
                        if (this.handTiles[j] >> 2 >= 27 && (j >= this.handCount - 1 || this.handTiles[j] >> 2 != this.handTiles[j + 1] >> 2) && (j <= 0 || this.handTiles[j] >> 2 != this.handTiles[j - 1] >> 2)) {
                            selected = j;
                            break;
                        }
                    }
                    if (selected == -1) {
                        // With waitFlags[0], the first tile without a same-kind neighbour from
                        // index manzuCount on is taken. If there is none and fewer than four sets
                        // and pairs are counted, one of two fixed indexes is used. The
                        // waitFlags[1] and waitFlags[2] branches do the same over other index
                        // ranges.
                        if (waitFlags[0]) {
                            for (int j = this.manzuCount; j < this.handCount; j++) {
                                if ((j >= this.handCount - 1 || this.handTiles[j] >> 2 != this.handTiles[j + 1] >> 2) && (j <= 0 || this.handTiles[j] >> 2 != this.handTiles[j - 1] >> 2)) {
                                    selected = j;
                                    break;
                                }
                            }
                            if (selected == -1 && this.partialCount + this.tripletCount < 4) {
                                if (this.pinzuCount >= this.souzuCount && this.souzuCount > 0) {
                                    selected = this.manzuCount + this.pinzuCount;
                                } else if (this.pinzuCount > 0) {
                                    selected = this.manzuCount;
                                }
                            }
                        } else if (waitFlags[1]) {
                            int limit = this.manzuCount;
                            for (int j = 0; j < limit; j++) {
                                if ((j >= this.handCount - 1 || this.handTiles[j] >> 2 != this.handTiles[j + 1] >> 2) && (j <= 0 || this.handTiles[j] >> 2 != this.handTiles[j - 1] >> 2)) {
                                    selected = j;
                                    break;
                                }
                            }
                            if (selected == -1) {
                                for (int j = this.manzuCount + this.pinzuCount; j < this.handCount; j++) {
                                    if ((j >= this.handCount - 1 || this.handTiles[j] >> 2 != this.handTiles[j + 1] >> 2) && (j <= 0 || this.handTiles[j] >> 2 != this.handTiles[j - 1] >> 2)) {
                                        selected = j;
                                        break;
                                    }
                                }
                            }
                            if (selected == -1 && this.partialCount + this.tripletCount < 4) {
                                if (this.manzuCount >= this.souzuCount && this.souzuCount > 0) {
                                    selected = this.manzuCount + this.pinzuCount;
                                } else if (this.manzuCount > 0) {
                                    selected = 0;
                                }
                            }
                        } else if (waitFlags[2]) {
                            int limit = this.manzuCount + this.pinzuCount;
                            for (int j = 0; j < limit; j++) {
                                if ((j >= this.handCount - 1 || this.handTiles[j] >> 2 != this.handTiles[j + 1] >> 2) && (j <= 0 || this.handTiles[j] >> 2 != this.handTiles[j - 1] >> 2)) {
                                    selected = j;
                                    break;
                                }
                            }
                            if (selected == -1 && this.partialCount + this.tripletCount < 4) {
                                if (this.manzuCount >= this.pinzuCount && this.pinzuCount > 0) {
                                    selected = this.manzuCount;
                                } else if (this.manzuCount > 0) {
                                    selected = 0;
                                }
                            }
                        }
                    }
                    // Without a choice yet, the next scans cover the first manzuPinzu slots. The
                    // first looks for a tile with no tile of the same or a neighbouring kind on
                    // either side, and the second for any tile with no same-kind neighbour. For
                    // example, kinds 2, 5, 6 pick index 0, since 5 is more than one above 2.
                    int manzuPinzu = this.manzuCount + this.pinzuCount + this.souzuCount;
                    if (selected == -1) {
                        for (int j = 0; j < manzuPinzu; j++) {
                            if ((j >= this.handCount - 1 || (this.handTiles[j] >> 2) + 1 < this.handTiles[j + 1] >> 2) && (j <= 0 || this.handTiles[j] >> 2 > (this.handTiles[j - 1] >> 2) + 1)) {
                                selected = j;
                                break;
                            }
                        }
                    }
                    if (selected == -1) {
                        for (int j = 0; j < manzuPinzu; j++) {
                            if ((j >= this.handCount - 1 || this.handTiles[j] >> 2 != this.handTiles[j + 1] >> 2) && (j <= 0 || this.handTiles[j] >> 2 != this.handTiles[j - 1] >> 2)) {
                                selected = j;
                                break;
                            }
                        }
                    }
                    if (selected == -1) {
                        for (int j = 0; j < 4 && selected == -1; j++) {
                            // Targets kinds 27 to 30 whose index differs from the seat's position
                            // relative to the dealer and from table.roundWind. The suit checks
                            // below can replace it, and 0 is the last resort.
                            if ((this.seatWind - this.table.dealer + 4) % 4 != j && this.table.roundWind != j) {
                                selected = indexOfTile(this.handTiles, this.handCount, j + 27);
                            }
                        }
                        if (waitFlags[0] && this.pinzuCount + this.souzuCount > 0) {
                            selected = this.manzuCount;
                        } else if (waitFlags[1]) {
                            if (this.manzuCount > 0) {
                                selected = 0;
                            } else if (this.souzuCount > 0) {
                                selected = this.manzuCount + this.pinzuCount;
                            }
                        } else if (waitFlags[2] && this.pinzuCount + this.manzuCount > 0) {
                            selected = 0;
                        }
                        if (selected == -1) {
                            selected = 0;
                        }
                    }
                    if (selected == -1) {
                        for (int j = 0; j < manzuPinzu; j += 2) {
                            if ((j >= this.handCount - 2 || (this.handTiles[j] >> 2) + 1 < this.handTiles[j + 2] >> 2) && (j <= 1 || this.handTiles[j] >> 2 > (this.handTiles[j - 2] >> 2) + 1)) {
                                selected = j;
                                break;
                            }
                        }
                    }
                    // An index still -1 or past the hand falls back to 0, as does a slot holding
                    // -1.
                    if (selected == -1 || selected >= this.handCount) {
                        selected = 0;
                    }
                    if (this.handTiles[selected] == -1) {
                        selected = 0;
                    }
                    // For kind 21 pendingStep receives a hand index, whereas the other branches
                    // store the option's value.
                    this.table.pendingStep = selected;
                    this.table.actionIndex = i;
                }
            }
        }
    }

    /**
     * Takes the first entry of table.currentOptions without any check, so an empty list throws.
     */
    public final void selectFirstTile() {
        RmsTextUtil action = (RmsTextUtil) this.table.currentOptions.elementAt(0);
        this.table.pendingStep = action.value;
        this.table.actionIndex = 0;
    }

    /**
     * Runs only while pendingStep is -2 and clears it to -1, so it stays -1 when no option passes.
     * It takes the first option in table.currentOptions that passes. Kind 5 and kinds outside 0-5
     * always pass. Kinds 3 and 4 pass when waitFlags[3] is set, the tile is kind 27 or above, or
     * its group is flagged, and kinds 0-2 pass only when their group is flagged.
     */
    public final void selectDiscardByType() {
        if (this.table.pendingStep == -2) {
            this.computeWaitFlags();
            Object chosen = null;
            boolean allowed = false;
            this.table.pendingStep = -1;
            for (int i = 0; i < this.table.currentOptions.size(); i++) {
                RmsTextUtil action = (RmsTextUtil) this.table.currentOptions.elementAt(i);
                // value / 36 gives the group of an id: 0-35 give 0, 36-71 give 1 and 72-107 give
                // 2, so an id of 50 is checked against waitFlags[1].
                int suitId = action.value / 36;
                if (action.kind == 5) {
                    allowed = true;
                } else if (action.kind == 4) {
                    if (waitFlags[3] || (action.value >> 2) >= 27) {
                        allowed = true;
                    } else if (waitFlags[0] && suitId == 0 || waitFlags[1] && 1 == suitId || waitFlags[2] && 2 == suitId) {
                        allowed = true;
                    }
                } else if (action.kind == 3) {
                    if (waitFlags[3] || (action.value >> 2) >= 27) {
                        allowed = true;
                    } else if (waitFlags[0] && suitId == 0 || waitFlags[1] && 1 == suitId || waitFlags[2] && 2 == suitId) {
                        allowed = true;
                    }
                } else if (action.kind >= 0 && action.kind <= 2) {
                    if (waitFlags[0] && suitId == 0 || waitFlags[1] && 1 == suitId || waitFlags[2] && 2 == suitId) {
                        allowed = true;
                    }
                } else {
                    allowed = true;
                }
                // allowed is never cleared, but the first option that sets it ends the loop, so it
                // never carries over to the next option.
                if (allowed) {
                    this.table.pendingStep = action.value;
                    this.table.actionIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the counts and flags read by the two selectors. Melds add 3 to their group's count
     * whatever their size, and a meld in one group marks suitPresent for the other two, so
     * suitPresent[s] means some meld lies outside group s; suitPresent[3] marks a type-0 meld.
     * Hand tiles then add one each by id range, and runs of equal kinds in the sorted hand add
     * threes and pairs.
     */
    private void computeWaitFlags() {
        this.manzuCount = 0;
        this.pinzuCount = 0;
        this.souzuCount = 0;
        this.tripletCount = 0;
        this.honorCount = 0;
        this.partialCount = 0;
        this.terminalCount = 0;
        int pointer = 0;
        int meldStep = 0;
        int meldSize = 0;
        for (int t = 0; t < waitFlags.length; t++) waitFlags[t] = false;
        for (int t = 0; t < waitFlags.length; t++) suitPresent[t] = false;
        for (int i = 0; i < this.meldTypes.size(); i++) {
            int meldType = 0;
            switch (meldType = ((Integer) this.meldTypes.elementAt(i)).intValue()) {
                case 1:
                    this.tripletCount++;
                    meldSize = 3;
                    break;
                case 2:
                    meldSize = 4;
                    this.tripletCount++;
                    break;
                case 0:
                    this.honorCount++;
                    meldSize = 3;
                    suitPresent[3] = true;
                    break;
                default:
                    break;
            }
            int tileKind = this.meldTiles[pointer] >> 2;
            if (tileKind < 9) {
                this.manzuCount += 3;
                suitPresent[1] = true;
                suitPresent[2] = true;
            } else if (tileKind < 18) {
                this.pinzuCount += 3;
                suitPresent[0] = true;
                suitPresent[2] = true;
            } else if (tileKind < 27) {
                this.souzuCount += 3;
                suitPresent[0] = true;
                suitPresent[1] = true;
            } else {
                // A meld of kind 31-33 or matching table.roundWind adds to terminalCount, and it
                // adds once more when it matches the seat's position from the dealer, so one meld
                // can add 2.
                if (tileKind == 31 || tileKind == 32 || tileKind == 33 || tileKind == 27 + this.table.roundWind) {
                    this.terminalCount++;
                }
                if (tileKind == 27 + (this.seatWind - this.table.dealer + 4) % 4) {
                    this.terminalCount++;
                }
            }
            pointer += meldSize;
        }
        for (int t = 0; t < this.handCount; t++) {
            // Ids of 108 and up belong to kinds 27 and above and are counted in no group.
            if (this.handTiles[t] < 36) this.manzuCount++;
            else if (this.handTiles[t] < 72) this.pinzuCount++;
            else if (this.handTiles[t] < 108) this.souzuCount++;
        }
        for (int t = 0; t < this.handCount - 1; t++) {
            if (this.handTiles[t] >> 2 == this.handTiles[t + 1] >> 2) {
                // A third equal kind makes a three and skips two slots, and otherwise a pair skips
                // one. A four of a kind therefore counts as a three, and its fourth tile is then
                // compared with the next one.
                if (t < this.handTiles.length - 2 && this.handTiles[t] >> 2 == this.handTiles[t + 2] >> 2) {
                    this.tripletCount++;
                    t += 2;
                } else {
                    this.partialCount++;
                    t += 1;
                }
            }
        }
        // waitFlags[s] for group s needs at least 8 tiles or a count no smaller than either other
        // group, with no meld outside it. Ties can set several flags: equal counts of 4, 4 and 4
        // with no melds set all three. waitFlags[3] needs four sets and pairs and no type-0 meld.
        if (this.tripletCount + this.partialCount >= 4 && !suitPresent[3]) {
            waitFlags[3] = true;
        }
        if ((this.manzuCount >= 8 || this.manzuCount >= this.pinzuCount && this.manzuCount >= this.souzuCount) && !suitPresent[0]) {
            waitFlags[0] = true;
        }
        if ((this.pinzuCount >= 8 || this.pinzuCount >= this.manzuCount && this.pinzuCount >= this.souzuCount) && !suitPresent[1]) {
            waitFlags[1] = true;
        }
        if ((this.souzuCount >= 8 || this.souzuCount >= this.pinzuCount && this.souzuCount >= this.manzuCount) && !suitPresent[2]) {
            waitFlags[2] = true;
        }
    }
}
