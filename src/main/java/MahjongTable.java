/*
 * Runs one four-seat tile game as a state machine that a caller advances with one step() call at a
 * time. phase picks the work: 0 shuffles and deals, 1 draws for currentSeat, 2 applies that seat's
 * chosen own-turn action, 3 walks the claim queue built after a discard, and 4 walks kind-16
 * offers raised by offerClaims. Choices pass through shared fields: the machine lists RmsTextUtil
 * actions in options and currentOptions and sets pendingStep to -2 while it waits. It then reads
 * the choice from pendingStep and actionIndex once other code writes them. computeActions
 * separately turns one seat's hand into a list of pattern codes without changing any field.
 */
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class MahjongTable
{

    /**
     * Leaves hands and wall null; initHands must run before step, since each phase that does work
     * dereferences hands.
     */
    public MahjongTable()
    {
        roundWind = 0;
        dealer = 0;
        initialDealer = 0;
        hands = null;
        pendingStep = 0;
        actionIndex = 0;
        turnValue = 0;
        phase = 0;
        currentSeat = 0;
        wall = null;
        claimIndex = 0;
        turnCount = 0;
        wallDrawn = 0;
        resultType = 0;
        kanSeat = -1;
        lastDiscardSeat = -1;
        lastKanSeat = -1;
        kanCount = 0;
        repeatCount = 0;
        pendingMeld = 0;
        ronThreshold = 0;
        discards = null;
        options = new Vector();
        currentOptions = new Vector();
        log = new Vector();
        discardCount = 0;
        lastTile = -1;
        pendingKind = -1;
        resolved = false;
        waiting = false;
    }

    public final void initHands(int i, int j)
    {
        ronThreshold = initialDealer = 0;
        roundWind = 0;
        // A dealer of -1 makes the next phase-0 deal seat initialDealer instead of rotating.
        dealer = -1;
        // One analyzer per seat, each given this table and its seat number.
        hands = new HandAnalyzer[4];
        for(short seat = 0; seat < 4; seat++)
            hands[seat] = new HandAnalyzer(this, seat);

        phase = 0;
        repeatCount = 0;
        kanSeat = lastKanSeat = -1;
    }

    public final void step()
    {
        // A pending event (pendingKind) or a recorded result seat (kanSeat) freezes the machine;
        // other code must set both back to -1 before any phase advances, a new deal included.
        if(kanSeat != -1 || pendingKind != -1)
            return;
        switch(phase)
        {
        case 0:
            waiting = resolved = false;
            for(short seat = 0; seat < 4; seat++)
                hands[seat].reset();

            log = new Vector();
            turnValue = 0;
            kanCount = 0;
            pendingStep = -1;
            phase = 1;
            // wall receives the shuffled order of all 144 tile numbers; discards has 102 slots,
            // each marked -1 as empty.
            wall = new short[144];
            discards = new short[102];
            discardCount = 0;
            pendingMeld = 0;
            // logIndex is static, so this restarts the log numbering shared by every table.
            logIndex = 0;
            options = new Vector();
            for(short slot = 0; slot < discards.length; slot++)
                discards[slot] = -1;

            short order[] = new short[144];
            for(short tile = 0; tile < 144; tile++)
                order[tile] = tile;

            // shuffle the 144 tiles into the wall
            for(short drawn = 0; drawn < 144; drawn++)
            {
                // Takes the entry at seed modulo the count still unpicked, then fills its slot
                // with the last unpicked entry, so order[0..143-drawn-1] always holds the tiles
                // not yet placed. With seed 0 it picks index 0 each time: the wall becomes 0, 143,
                // 142, and so on down to 1. seed is not changed here, so deals repeat until other
                // code changes it.
                int pick = seed % (144 - drawn);
                wall[drawn] = order[pick];
                order[pick] = order[144 - drawn - 1];
            }

            // Later deals pass the dealer to the next seat unless the previous result seat was the
            // dealer or the wall ran out (resultType 3); then the dealer stays and repeatCount
            // counts the repeat. When rotation returns to initialDealer, roundWind advances modulo
            // 4.
            if(dealer < 0)
            {
                dealer = initialDealer;
            } else
            if(lastKanSeat != dealer && resultType != 3)
            {
                dealer++;
                repeatCount = 0;
                dealer %= 4;
                if(initialDealer == dealer)
                    roundWind = ++roundWind % 4;
            } else
            {
                repeatCount++;
            }
            // dealer is 0 to 3 here, so dealer / 4 is 0 and roundWind keeps the value set above.
            roundWind = (roundWind + dealer / 4) % 4;
            currentSeat = dealer;
            wallDrawn = 0;
            for(short seat = 0; seat < 4; seat++)
            {
                // Every dealt tile is counted in wallDrawn, so drawing starts with wallDrawn equal
                // to the tiles dealt.
                while(hands[seat].handCount < 13)
                {
                    hands[seat].drawTile();
                    wallDrawn++;
                }
                HandAnalyzer.initIdentity(hands[seat].sortOrder);
            }

            // options was emptied above, so this branch runs only if dealing queued entries in it;
            // stepping currentSeat back one lets the advanceSeat that ends phase 3 land on the
            // dealer again.
            if(options.size() > 0)
            {
                currentSeat--;
                phase = 3;
            } else
            {
                phase = 1;
            }
            resultType = 0;
            kanSeat = lastDiscardSeat = -1;
            pendingKind = lastTile = -1;
            break;

        case 1:
            drawTile();
            break;

        case 2:
            int selected;
            // pendingStep -2 means no choice yet; any other value is the choice, applied as
            // currentOptions[actionIndex], and for a discard it is the hand index passed to
            // discardAt.
            if((selected = pendingStep) != -2)
            {
                RmsTextUtil action;
                logEvent(pendingStep, actionIndex, (action = (RmsTextUtil)currentOptions.elementAt(actionIndex)).seat);
                switch(action.kind)
                {
                // Kind 20 ends the deal on the seat's own turn: the seat goes into kanSeat and
                // lastKanSeat (the next deal compares lastKanSeat with dealer), resultType becomes
                // 2 and pendingKind 3 freezes step.
                case 20:
                    lastTile = currentSeat;
                    kanSeat = currentSeat;
                    lastKanSeat = kanSeat;
                    hands[kanSeat].commitHand();
                    resultType = 2;
                    pendingKind = 3;
                    pendingStep = -1;
                    break;

                // Kinds 7 to 15 all hand control to offerClaims, which offers the other seats the
                // tile left in this seat's pendingTile.
                case 15:
                    lastTile = currentSeat;
                    offerClaims();
                    break;

                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    lastTile = currentSeat;
                    offerClaims();
                    break;

                // Discard: resolved is set, turnCount restarts at 0, and options is rebuilt as the
                // claim queue for phase 3.
                case 21:
                    resolved = true;
                    hands[currentSeat].discardAt(selected);
                    turnCount = 0;
                    options = new Vector();
                    short candidates[][] = new short[3][];
                    // Reads the newest entry of discards, so discardAt must already have stored
                    // the tile and raised discardCount; each candidates row is indexed by action
                    // kind, -1 meaning not available.
                    for(int offset = 0; offset < 3; offset++)
                        candidates[offset] = hands[(currentSeat + offset + 1) % 4].collectTileCandidates(discards[discardCount - 1]);

                    // Kinds 5, 4 and 3 are queued first, each kind for the three other seats in
                    // turn order, so higher kinds and nearer seats come first. Example: seat 0
                    // discards, seat 1 can take kinds 3 and 0, seat 2 kind 3; the queue is (1,3),
                    // (2,3), (1,0).
                    for(int kind = 5; kind > 2; kind--)
                    {
                        for(int offset = 0; offset < 3; offset++)
                            if(candidates[offset][kind] != -1)
                                options.addElement(newAction((currentSeat + offset + 1) % 4, kind, candidates[offset][kind]));

                    }

                    // only the next seat may take the lower-kind claims
                    for(int kind = 2; kind >= 0; kind--)
                        if(candidates[0][kind] != -1)
                            options.addElement(newAction((currentSeat + 1) % 4, kind, candidates[0][kind]));

                    claimIndex = 0;
                    pendingStep = -1;
                    phase = 3;
                    break;
                }
                // currentOptions is cleared after a handled choice unless offerClaims just opened
                // kind-16 offers in phase 4, which still need it.
                waiting = false;
                if(phase != 4)
                    currentOptions = null;
            }
            break;

        case 3:
            // pendingStep -1 opens the next queued group or ends the claim round; -2 waits; any
            // other value applies currentOptions[actionIndex].
            if(pendingStep == -1)
            {
                logEvent(pendingStep, 0, 5);
                if(claimIndex < options.size())
                {
                    pendingStep = -2;
                    currentOptions = new Vector();
                    // gather the consecutive claims of the same seat
                    do
                    {
                        RmsTextUtil action;
                        currentOptions.addElement(action = (RmsTextUtil)options.elementAt(claimIndex++));
                        // A group ends where the seat changes, so a seat's entries are offered
                        // together only when adjacent; in the example above seat 1 is asked twice,
                        // for (1,3) and later for (1,0).
                        if(claimIndex >= options.size() || action.seat != ((RmsTextUtil)options.elementAt(claimIndex)).seat)
                            break;
                    } while(true);
                    actionIndex = 0;
                } else
                {
                    // No claim was taken, so the seat after the discarder draws next.
                    advanceSeat();
                }
            } else
            if(pendingStep != -2)
            {
                RmsTextUtil action;
                logEvent(pendingStep, actionIndex, (action = (RmsTextUtil)currentOptions.elementAt(actionIndex)).seat);
                switch(action.kind)
                {
                // Kinds 0, 1 and 2 call chowLeft, chowMiddle or chowRight and, like kind 3, then
                // force a discard: the only option is kind 21 on the hand's last index, phase 2
                // waits on it, and pendingKind freezes step until cleared.
                case 0:
                    short chowLeftSeat;
                    hands[chowLeftSeat = action.seat].chowLeft(chowLeftSeat);
                    currentSeat = chowLeftSeat;
                    pendingKind = 0;
                    options = new Vector();
                    waiting = true;
                    options.addElement(newAction(currentSeat, 21, hands[currentSeat].handCount - 1));
                    currentOptions = options;
                    actionIndex = options.size() - 1;
                    turnValue = ((RmsTextUtil)options.elementAt(actionIndex)).value;
                    phase = 2;
                    pendingStep = -2;
                    break;

                case 1:
                    short chowMiddleSeat;
                    hands[chowMiddleSeat = action.seat].chowMiddle(chowMiddleSeat);
                    currentSeat = chowMiddleSeat;
                    pendingKind = 0;
                    options = new Vector();
                    waiting = true;
                    options.addElement(newAction(currentSeat, 21, hands[currentSeat].handCount - 1));
                    currentOptions = options;
                    actionIndex = options.size() - 1;
                    turnValue = ((RmsTextUtil)options.elementAt(actionIndex)).value;
                    phase = 2;
                    pendingStep = -2;
                    break;

                case 2:
                    short chowRightSeat;
                    hands[chowRightSeat = action.seat].chowRight(chowRightSeat);
                    currentSeat = chowRightSeat;
                    pendingKind = 0;
                    options = new Vector();
                    waiting = true;
                    options.addElement(newAction(currentSeat, 21, hands[currentSeat].handCount - 1));
                    currentOptions = options;
                    actionIndex = options.size() - 1;
                    turnValue = ((RmsTextUtil)options.elementAt(actionIndex)).value;
                    phase = 2;
                    pendingStep = -2;
                    break;

                // Kind 4 gives the turn to the claimer and returns to phase 1, so that seat draws
                // next.
                case 4:
                    short kongSeat;
                    hands[kongSeat = action.seat].kongTile(kongSeat);
                    turnCount++;
                    currentSeat = kongSeat;
                    pendingKind = 2;
                    options = new Vector();
                    phase = 1;
                    break;

                // Kind 5 ends the deal on the discard: the claimer becomes kanSeat and
                // lastKanSeat, lastDiscardSeat keeps the discarder, and resultType is 1.
                case 5:
                    short winSeat;
                    kanSeat = winSeat = action.seat;
                    lastKanSeat = kanSeat;
                    lastDiscardSeat = currentSeat;
                    hands[kanSeat].completeHandOnDraw();
                    resultType = 1;
                    pendingKind = 3;
                    break;

                // pendingKind 1 here, against 0 for kinds 0 to 2, lets other code tell the two
                // apart.
                case 3:
                    short ponSeat;
                    hands[ponSeat = action.seat].ponTile(ponSeat);
                    currentSeat = ponSeat;
                    pendingKind = 1;
                    options = new Vector();
                    waiting = true;
                    options.addElement(newAction(currentSeat, 21, hands[currentSeat].handCount - 1));
                    currentOptions = options;
                    actionIndex = options.size() - 1;
                    turnValue = ((RmsTextUtil)options.elementAt(actionIndex)).value;
                    phase = 2;
                    pendingStep = -2;
                    break;
                }
                // lastTile records the seat that acted, whatever the kind.
                lastTile = action.seat;
            }
            break;

        case 4:
            // With no kind-16 offer taken, currentSeat-- followed by advanceSeat leaves
            // currentSeat unchanged and sets phase 1, so the same seat draws again; from seat 0 it
            // goes to -1 and back to 0.
            if(pendingStep == -1)
            {
                logEvent(pendingStep, 0, 5);
                currentSeat--;
                advanceSeat();
            } else
            if(pendingStep != -2)
            {
                RmsTextUtil action;
                logEvent(pendingStep, actionIndex, (action = (RmsTextUtil)currentOptions.elementAt(actionIndex)).seat);
                switch(action.kind)
                {
                // Kind 16 appends the discarder's pendingTile after the claimer's last tile,
                // completes that hand, makes the claimer currentSeat and ends with resultType 1.
                case 16:
                    short ronSeat;
                    kanSeat = ronSeat = action.seat;
                    lastKanSeat = kanSeat;
                    lastDiscardSeat = currentSeat;
                    currentSeat = ronSeat;
                    hands[kanSeat].handTiles[hands[kanSeat].handCount] = hands[lastDiscardSeat].pendingTile;
                    hands[kanSeat].handCount++;
                    hands[kanSeat].completeHand();
                    resultType = 1;
                    pendingKind = 3;
                    pendingStep = -1;
                    lastTile = kanSeat;
                    break;
                }
                lastTile = action.seat;
                currentOptions = null;
            }
            break;
        }
    }

    /**
     * Once wallDrawn reaches 144 it only records resultType 3 and leaves phase at 1, so later
     * steps repeat that check.
     */
    private void drawTile()
    {
        logEvent(0L, 0, currentSeat);
        if(wallDrawn >= 144)
        {
            resultType = 3;
            return;
        }
        int tile = hands[currentSeat].drawTile();
        wallDrawn++;
        // Tiles numbered below 136 start a normal turn; from 136 up, pendingKind 5 freezes step
        // and the seat keeps the turn.
        if(tile < 136)
        {
            pendingStep = -2;
            short candidates[] = hands[currentSeat].collectMeldCandidates();
            options = new Vector();
            // Each available own-turn kind from 20 down to 7 is listed, then discard (kind 21) of
            // the hand's last index, so discard is always the final option.
            for(int kind = 20; kind >= 7; kind--)
                if(candidates[kind] != -1)
                    options.addElement(newAction(currentSeat, kind, candidates[kind]));

            options.addElement(newAction(currentSeat, 21, hands[currentSeat].handCount - 1));
            currentOptions = options;
            // With discard as the only option it is preselected and the seat marked waiting;
            // otherwise the preselection is the last non-discard option, the lowest kind found.
            // turnValue copies the preselected option's value.
            if(currentOptions.size() == 1)
            {
                waiting = true;
                actionIndex = 0;
            } else
            {
                actionIndex = currentOptions.size() - 2;
            }
            turnValue = ((RmsTextUtil)options.elementAt(actionIndex)).value;
            phase = 2;
        } else
        {
            pendingKind = 5;
            lastTile = currentSeat;
            turnCount++;
        }
    }

    /**
     * Moves to the next seat number, wrapping 3 to 0, and returns to the draw phase.
     */
    private void advanceSeat()
    {
        currentSeat = ++currentSeat % 4;
        phase = 1;
    }

    /**
     * Each other seat whose countWaits for pendingTile reaches ronThreshold gets a kind-16 offer;
     * with offers, phase 4 waits with the first preselected, otherwise phase stays 1. pendingKind
     * 2 is set in every case, so step stays frozen until cleared.
     */
    private void offerClaims()
    {
        hands[currentSeat].selectCallTile();
        turnCount++;
        pendingKind = 2;
        pendingStep = -1;
        phase = 1;
        short tile;
        if((tile = hands[currentSeat].pendingTile) < 0)
            return;
        options = new Vector();
        for(int offset = 1; offset < 4; offset++)
        {
            int seat;
            if(hands[seat = (currentSeat + offset) % 4].countWaits(tile) >= ronThreshold)
                options.addElement(newAction(seat, 16, tile));
        }

        if(options.size() > 0)
        {
            phase = 4;
            currentOptions = options;
            pendingStep = -2;
            actionIndex = 0;
        }
    }

    /**
     * Codes are written in a fixed order to a byte stream; 31 is written only when nothing else
     * was.
     */
    public final short[] computeActions(int seat)
    {
        HandAnalyzer h = hands[seat];
        int hasChow = 0;
        int hasPung = 0;
        int openingHand = 0;
        int patternFound = 0;
        int pairCount = 0;
        int tripletCount = 0;
        int kongMelds = 0;
        // tileCounts is indexed by tile type: types with three or more count as triplets, types
        // with exactly two as pairs.
        for(int t = 0; t < h.tileCounts.length; t++)
        {
            if(h.tileCounts[t] >= 3)
                tripletCount++;
            else
            if(h.tileCounts[t] == 2)
                pairCount++;
        }

        // Type 0 sets hasChow, type 1 hasPung, type 2 hasPung and kongMelds.
        for(int m = 0; m < h.meldTypes.size(); m++)
        {
            int type;
            if((type = ((Integer)h.meldTypes.elementAt(m)).intValue()) == 0)
                hasChow = 1;
            else
            if(type == 1)
                hasPung = 1;
            else
            if(type == 2)
            {
                hasPung = 1;
                kongMelds++;
            }
        }

        int sequenceCount = 0;
        // The run search needs fewer than four triplet types and every meld of type 0, which also
        // holds with no melds (0 == 0).
        if(tripletCount < 4)
        {
            for(int m = 0; m < h.meldTypes.size(); m++)
                if(((Integer)h.meldTypes.elementAt(m)).intValue() == 0)
                    sequenceCount++;

            if(sequenceCount == h.meldTypes.size())
            {
                Vector pairStarts = new Vector();
                // Equal types are seen only as neighbours in handTiles (tile / 4 gives the type);
                // a found pair skips its second tile so it is not reused.
                for(int t = 0; t < h.handCount - 1; t++)
                    if(h.handTiles[t] / 4 == h.handTiles[t + 1] / 4)
                    {
                        pairStarts.addElement(new Integer(t));
                        t++;
                    }

                for(int p = 0; p < pairStarts.size(); p++)
                {
                    short pairIndex = ((Integer)pairStarts.elementAt(p)).shortValue();
                    short tiles[] = new short[h.handTiles.length];
                    for(int t = 0; t < h.handTiles.length; t++)
                        tiles[t] = h.handTiles[t];

                    // take out the pair, then strip sequences starting at the lowest remaining tile
                    int remaining = HandAnalyzer.removeTiles(tiles, h.handCount, new short[] {
                        pairIndex, 2
                    });
                    int found = 0;
                    int base;
                    // Each pass takes the lowest remaining tile's type and needs it to start a run
                    // inside one nine-type block of the first 27 types: base < 25 and base % 9 <
                    // 7. Example: base 6 passes and needs types 7 and 8; base 7 ends the search. A
                    // pass finding no run leaves tiles as they were, so later passes fail the same
                    // way.
                    for(int attempt = 0; attempt < 4 - sequenceCount && ((base = tiles[0] / 4) < 25 && base % 9 < 7); attempt++)
                    {
                        short second = HandAnalyzer.indexOfTile(tiles, remaining, base + 1);
                        short third = HandAnalyzer.indexOfTile(tiles, remaining, base + 2);
                        if(second != -1 && third != -1)
                        {
                            // The lowest tile goes first; second and third drop by one and two to
                            // follow the tiles removed before them.
                            remaining = HandAnalyzer.removeTiles(tiles, HandAnalyzer.removeTiles(tiles, HandAnalyzer.removeTiles(tiles, remaining, new short[] {
                                0, 1
                            }), new short[] {
                                (short)(second - 1), 1
                            }), new short[] {
                                (short)(third - 2), 1
                            });
                            found++;
                        }
                    }

                    // Stored sequences plus runs found must make four; sequenceCount 4 then allows
                    // code 4.
                    if(sequenceCount + found == 4)
                    {
                        sequenceCount = 4;
                        break;
                    }
                }

            }
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // True when every meld is counted in kongCount, and also when there are no melds.
        boolean allConcealed = h.meldTypes.size() - h.kongCount == 0;
        if(h.ponCount != 0)
        {
            int firstGroup = 0;
            int secondGroup = 0;
            int ownSeatTiles = 0;
            // Tiles from 136 up split into two groups of four by (tile - 136) / 4, and (tile -
            // 136) % 4 is compared with the seat's position from the dealer. Example: seat 2 with
            // dealer 3 has position 3, so tile 139 (group 0, position 3) counts as its own.
            int relativeSeat = (seat + 4 - dealer) % 4;
            for(int p = 0; p < h.ponCount; p++)
            {
                int group = (h.ponTiles[p] - 136) / 4;
                if(((h.ponTiles[p] - 136) % 4) == relativeSeat)
                    ownSeatTiles++;
                switch(group)
                {
                case 0:
                    firstGroup++;
                    break;

                case 1:
                    secondGroup++;
                    break;
                }
            }

            // One full group gives 29, both 30; one or two tiles at the seat's position add 27 or
            // 28; with none of these tiles, 26.
            if(firstGroup == 4 && secondGroup == 4)
                stream.write(30);
            else
            if(firstGroup == 4 || secondGroup == 4)
                stream.write(29);
            switch(ownSeatTiles)
            {
            case 1:
                stream.write(27);
                break;

            case 2:
                stream.write(28);
                break;
            }
        } else
        {
            stream.write(26);
        }
        // Codes 15 (dealer, nothing discarded at the table) and 16 (other seat, nothing discarded
        // by this hand) both need allConcealed and set openingHand, which blocks code 4.
        if(discardCount == 0 && allConcealed && dealer == seat)
        {
            stream.write(15);
            openingHand = 1;
        }
        if(allConcealed && dealer != seat && h.discardCount == 0)
        {
            stream.write(16);
            openingHand = 1;
        }
        if(kongMelds >= 4)
            stream.write(23);
        int dragonSets = 0;
        // Counts types 31 to 33 held three or four times.
        for(int d = 0; d < 3; d++)
            if(h.tileCounts[d + 31] == 3 || h.tileCounts[d + 31] == 4)
                dragonSets++;

        // With at least a pair of each of 31 to 33, three sets give 18 and two give 12; otherwise
        // one set gives 0 and two give 1.
        if(h.tileCounts[31] >= 2 && h.tileCounts[32] >= 2 && h.tileCounts[33] >= 2)
        {
            if(dragonSets == 3)
                stream.write(18);
            else
            if(dragonSets == 2)
                stream.write(12);
        } else
        if(dragonSets == 1)
            stream.write(0);
        else
        if(dragonSets == 2)
            stream.write(1);
        // All four types 27 to 30 at least paired give 19, or 20 when all four are sets.
        if(h.tileCounts[27] >= 2 && h.tileCounts[28] >= 2 && h.tileCounts[29] >= 2 && h.tileCounts[30] >= 2)
        {
            if(h.tileCounts[27] >= 3 && h.tileCounts[28] >= 3 && h.tileCounts[29] >= 3 && h.tileCounts[30] >= 3)
                stream.write(20);
            else
                stream.write(19);
        } else
        {
            // If the round wind and the seat's position from the dealer name the same type, one
            // set counts twice and gives code 3. Example: dealer 0 in roundWind 0, seat 0, both
            // are type 27.
            int windSets = 0;
            if(h.tileCounts[27 + roundWind] >= 3)
                windSets++;
            int seatWind = (seat + 4 - dealer) % 4;
            if(h.tileCounts[27 + seatWind] >= 3)
                windSets++;
            if(windSets == 1)
                stream.write(2);
            else
            if(windSets == 2)
                stream.write(3);
        }
        // 7 needs a fully drawn wall and this seat current; 8 needs turnCount of at least one on
        // an incomplete hand; 6 a complete hand.
        if(wallDrawn == 144 && seat == currentSeat)
            stream.write(7);
        if(turnCount >= 1 && !h.complete)
            stream.write(8);
        if(h.complete)
            stream.write(6);
        if(sequenceCount == 4 && hasPung == 0 && openingHand == 0)
            stream.write(4);
        int allSimples = 0;
        // Four triplet types, one pair and no type-0 meld: 14 when all tiles fit SIMPLES_MASK, 24
        // when concealed, then 22 or 11 by the mask tests, and 9 when none of these hit.
        if(pairCount == 1 && tripletCount == 4 && hasChow == 0)
        {
            if((HandAnalyzer.SIMPLES_MASK & h.tileMask) == h.tileMask)
            {
                stream.write(14);
                allSimples = 1;
                patternFound = 1;
            }
            if(allConcealed)
            {
                stream.write(24);
                patternFound = 1;
            }
            if((HandAnalyzer.WINDS_DRAGONS_MASK & hands[seat].tileMask) == 0L)
            {
                stream.write(22);
                patternFound = 1;
            } else
            if((HandAnalyzer.ONE_NINE_MASK & hands[seat].tileMask) == 0L)
            {
                stream.write(11);
                patternFound = 1;
            }
            if(patternFound == 0)
                stream.write(9);
        }
        // Skipped after code 14. With honor, wind and dragon bits all present, 10 also needs one
        // of the three suit masks empty and a tile outside SIMPLES_MASK; if any of the three is
        // absent, 13.
        if(allSimples == 0)
            if((HandAnalyzer.HONOR_SET_MASK & h.tileMask) != 0L && (HandAnalyzer.WIND_MASK & h.tileMask) != 0L && (HandAnalyzer.DRAGON_MASK & h.tileMask) != 0L)
            {
                if(((HandAnalyzer.SUIT_MASK_LOW & h.tileMask) == 0L || (HandAnalyzer.SUIT_MASK_HIGH & h.tileMask) == 0L || (HandAnalyzer.SEVEN_BIT_MASK & h.tileMask) == 0L) && (HandAnalyzer.SIMPLES_MASK & h.tileMask) != h.tileMask)
                    stream.write(10);
            } else
            {
                stream.write(13);
            }
        if(seat == currentSeat && !h.complete)
            stream.write(5);
        // 17 needs no melds and exactly seven pair types.
        if(h.meldTypes.size() == 0 && pairCount == 7)
            stream.write(17);
        if((HandAnalyzer.TERMINALS_MASK & hands[seat].tileMask) == HandAnalyzer.TERMINALS_MASK)
            stream.write(21);
        if(allConcealed)
        {
            for(int suit = 0; suit < 3; suit++)
            {
                int shift = suit * 9;
                // Each suit's nine types are bits suit*9 to suit*9+8 of tileMask; all nine
                // present, with three or more of the first and last type, give 25 and return at
                // once. Example: suit 1 tests bits 9 to 17 with tileCounts[9] and [17].
                if((hands[seat].tileMask >> shift & 0x1ffL) == 0x1ffL && hands[seat].tileCounts[shift] >= 3 && hands[seat].tileCounts[shift + 8] >= 3)
                {
                    stream.write(25);
                    return toShortArray(stream);
                }
            }

        }
        if(stream.size() == 0)
            stream.write(31);
        return toShortArray(stream);
    }

    /**
     * Codes stay below 128, so each signed byte widens to the same positive short; the stream is
     * reset after copying.
     */
    private static short[] toShortArray(ByteArrayOutputStream stream)
    {
        byte bytes[] = stream.toByteArray();
        stream.reset();
        short result[] = new short[bytes.length];
        for(int i = 0; i < bytes.length; i++)
            result[i] = bytes[i];

        return result;
    }

    /**
     * Appends "index,phase,l,i,j" to this table's log; the index counter is static and shared by
     * all tables.
     */
    private void logEvent(long l, int i, int j)
    {
        log.addElement((new StringBuffer(String.valueOf(String.valueOf(logIndex)))).append(",").append(phase).append(",").append(l).append(",").append(i).append(",").append(j).toString());
        logIndex++;
    }

    /**
     * Packs seat, kind and value into one option, each cut to a short.
     */
    private static RmsTextUtil newAction(int i, int j, int k)
    {
        RmsTextUtil action = null;
        action = new RmsTextUtil((short)i, (short)j, (short)k);
        return action;
    }

    /**
     * Static base for the shuffle's picks, shared by all tables.
     */
    public static int seed = 0;
    public int roundWind;
    public int dealer;
    private int initialDealer;
    public HandAnalyzer hands[];
    /**
     * -1 means move on, -2 waiting for a choice, any other value the choice made.
     */
    public int pendingStep;
    public int actionIndex;
    public int turnValue;
    public int phase;
    public int currentSeat;
    public short wall[];
    /**
     * Next unoffered index in the phase-3 claim queue.
     */
    private int claimIndex;
    /**
     * Raised by offerClaims, kind-4 claims and tiles from 136 up, reset on discard; feeds code 8.
     */
    private int turnCount;
    public int wallDrawn;
    public int resultType;
    /**
     * Seat whose hand ended the deal, -1 during play; any other value freezes step.
     */
    public int kanSeat;
    public int lastDiscardSeat;
    /**
     * Result seat of the previous deal; decides whether the dealer keeps the seat.
     */
    private int lastKanSeat;
    public int kanCount;
    private int repeatCount;
    public int pendingMeld;
    private static int logIndex = 0;
    public int ronThreshold;
    public short discards[];
    /**
     * Option queue of the current phase; currentOptions is the part being offered now.
     */
    public Vector options;
    public Vector currentOptions;
    private Vector log;
    public int discardCount;
    public int lastTile;
    /**
     * -1 when nothing is pending; 0 to 3 and 5 mark events set in this class, and any of them
     * freezes step.
     */
    public int pendingKind;
    public boolean resolved;
    public boolean waiting;
    public static String actionNames[];
    public static int weightTable[];
    public static int offsetTable[];

}
