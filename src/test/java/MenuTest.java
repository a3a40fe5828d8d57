/*
 * Runs on one live game started by MidletRunner, which calls the public static methods in name
 * order. Each test therefore starts from the screen and stored data the previous one left, and z_
 * comes last because it ends the MIDlet. Each test reaches a menu entry through open, which first
 * returns to the main menu. It then presses keys through Drive and reads the game's public fields.
 */
import org.junit.runner.RunWith;

/** The main menu's other entries, in name order on one running game; exit ends it. */
@RunWith(MidletRunner.class)
public class MenuTest {
    /** Moves the menu to the entry with this id and fires it. */
    static void open(int id) throws Exception {
        // toMenu comes first, so open works from any screen; the loop then steps right until the
        // highlighted entry's id matches, so id must be one of selectedIndices.
        Drive.toMenu();
        while (Drive.game().selectedIndices[Drive.game().scrollX] != id) {
            Drive.key(Drive.RIGHT);
        }
        Drive.key(Drive.FIRE);
    }

    public static void a_helpAndAboutScrollWithinTheirText() throws Exception {
        open(1);
        Drive.waitScreen(10);
        Drive.check(Sound.current() == null, "leaving the menu stops the music");
        GameResource game = Drive.game();
        // A page holds eleven lines, so the top line can go no further than length minus 11. With
        // 30 lines, last is 19: DOWN gives 1, RIGHT gives 12, RIGHT again gives 23 clamped to 19,
        // LEFT gives 8 and LEFT again gives 0.
        int last = game.wrappedLines.length - 11;
        Drive.check(last > 0 && game.wrappedLines[0].length() > 0, "help text wraps to more than a page");
        Drive.key(Drive.UP);
        Drive.same(0, game.cursorX, "up stops at the top");
        Drive.key(Drive.DOWN);
        Drive.same(1, game.cursorX, "down by a line");
        Drive.key(Drive.RIGHT);
        Drive.same(Math.min(12, last), game.cursorX, "right by a page");
        Drive.key(Drive.RIGHT);
        Drive.key(Drive.DOWN);
        Drive.same(last, game.cursorX, "stops at the end");
        Drive.key(Drive.LEFT);
        Drive.key(Drive.LEFT);
        Drive.same(0, game.cursorX, "left stops at the top");
        Drive.key(Drive.RIGHT_SOFT);
        Drive.waitScreen(7);
        open(4);
        Drive.waitScreen(12);
        // The about screen's first wrapped line must be the start of texts[69].
        Drive.check(game.wrappedLines[0].length() > 0 && game.texts[69].startsWith(game.wrappedLines[0]), "about text");
        Drive.key(Drive.RIGHT_SOFT);
        Drive.waitScreen(7);
    }

    public static void b_statisticsOfAFreshStoreAreZero() throws Exception {
        open(2);
        Drive.waitScreen(20);
        // Labels sit at even indices with their value at the next one, as the pairs at 4-5 and
        // 20-21 show, so 84 cells make 42 rows.
        String[] rows = GameResource.cachedLabels;
        Drive.same(84, rows.length, "label and value cells");
        Drive.check(rows[4].equals(Drive.game().texts[71]) && rows[5].equals("0"), "games " + rows[5]);
        // With no games yet, the win rate must show as 0%.
        Drive.check(rows[15].equals("0%"), "win rate " + rows[15]);
        Drive.check(rows[20].equals(MahjongTable.actionNames[0]) && rows[21].equals("0"), "first pattern");
        Drive.key(Drive.RIGHT);
        // One page is 11 rows here, the same step as on the help screen.
        Drive.same(11, Drive.game().cursorX, "scrolls by a page");
        Drive.key(Drive.RIGHT_SOFT);
        Drive.waitScreen(7);
    }

    public static void c_soundSetsAndSavesTheVolume() throws Exception {
        open(3);
        Drive.waitScreen(11);
        // Three LEFT presses must bring the volume to 0 and stop the music.
        for (int i = 0; i < 3; i++) {
            Drive.key(Drive.LEFT);
        }
        Drive.same(0, Drive.game().volume, "volume");
        Drive.check(Sound.current() == null, "music stops at 0");
        // Six RIGHT presses from 0 go past the top, so the level must stop at 5.
        for (int i = 0; i < 6; i++) {
            Drive.key(Drive.RIGHT);
        }
        Drive.same(5, Drive.game().volume, "volume stops at 5");
        Drive.game().profile.label = "Kim";
        Drive.key(Drive.RIGHT_SOFT);
        Drive.waitScreen(7);
        // Changing the field in memory and then calling initAll shows whether leaving the screen
        // stored the volume and nickname: the stored 5 must replace this 1.
        Drive.game().volume = 1;
        Drive.game().initAll();
        Drive.same(5, Drive.game().volume, "volume read back as at a restart");
        Drive.check(Drive.game().profile.label.equals("Kim"), "nickname read back");
        // An empty nickname saved on its own must not cost the saved volume on the next read.
        Drive.game().profile.label = "";
        GameResource.saveProfile();
        Drive.game().initAll();
        Drive.same(5, Drive.game().volume, "volume kept with an empty nickname");
    }

    public static void d_buyTimesOutAndMoreGamesStaysOnMenu() throws Exception {
        // Entry 168 starts a purchase request whose timer is gone after three seconds with no
        // pending work; entry 169 must then leave the game on screen 7.
        open(168);
        Drive.check(Drive.billing().getTimer() != null, "purchase request started");
        Drive.sleep(3000);
        Drive.check(Drive.billing().getTimer() == null && !GameMidlet.hasPendingWork(), "timed out, still unpaid");
        open(169);
        Drive.same(7, Drive.game().screen, "menu");
    }

    public static void e_finishedHandCountsPersist() throws Exception {
        open(0);
        Drive.waitScreen(16);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(1);
        TableTest.waitTurn();
        // With wallDrawn at 144 the next FIRE ends the hand; the counts that initAll reads back
        // must show one game and one draw.
        Drive.game().table.wallDrawn = 144;
        Drive.key(Drive.FIRE);
        Drive.waitScreen(17);
        Drive.game().initAll();
        Drive.check(Drive.game().statistics.values[5] == 1 && Drive.game().statistics.values[7] == 1, "game and draw read back");
        open(2);
        Drive.waitScreen(20);
        Drive.check(GameResource.cachedLabels[5].equals("1"), "games shown " + GameResource.cachedLabels[5]);
    }

    public static void f_recordStoreRoundTrip() {
        // Record ids start at 1, so the two added strings, the Chinese text and the <ENG> form
        // alike, are read back as records 1 and 2.
        RmsTextUtil.createStore("t");
        RmsTextUtil.addRecords("t", new String[] {"\u4e2d\u6587 1", "<ENG>name"});
        String[] back = RmsTextUtil.readStrings("t", new int[] {1, 2});
        Drive.check(back[0].equals("\u4e2d\u6587 1") && back[1].equals("<ENG>name"), "records read back");
        RmsTextUtil.deleteStore("t");
        Drive.check(!RmsTextUtil.storeExists("t"), "store deleted");
        // Reading a store that no longer exists returns an empty array rather than failing.
        Drive.same(0, RmsTextUtil.readStrings("t", new int[] {1}).length, "a missing store reads nothing");
    }

    public static void z_exitSaysGoodbyeAndEnds() throws Exception {
        // The first visit backs out with the right soft key to show that the exit screen can be
        // left. The second visit confirms with FIRE, and after the 2.5-second wait the host must
        // hold no running MIDlet.
        open(6);
        Drive.waitScreen(13);
        Drive.key(Drive.RIGHT_SOFT);
        Drive.waitScreen(7);
        open(6);
        Drive.waitScreen(13);
        Drive.key(Drive.FIRE);
        Drive.waitScreen(19);
        Drive.sleep(2500);
        Drive.check(Drive.midletEnded(), "the MIDlet ended after the countdown");
    }
}
