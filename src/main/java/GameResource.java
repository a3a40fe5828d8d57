/*
 * Holds shared state for one game session in public fields and keeps the latest constructed object
 * in a static field that the static helpers and run use. initAll reads bundled data files into
 * character names, dialogs, MahjongTable's offset, action-name and weight tables, and the text
 * lines. It then loads the volume, statistics and profile label from record store "1002" or writes
 * defaults there. The save methods each rewrite one record of that store, so initAll must run
 * before them. The remaining helpers draw a table seed, check nickname length and build room
 * labels.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Construct it before calling any static method here: saveProfile, wrapText and run read the
 * static instance set at the end of the constructor.
 */
public final class GameResource {
    public int state = 0;
    public int mode = 0;
    public static boolean paused = false;
    public String currentRoomId = "-1";
    public String[] roomKeys = new String[0];
    public Vector pendingMessages = new Vector();
    public boolean connected = false;
    public Hashtable rooms = new Hashtable();
    public Hashtable players = new Hashtable();
    public StringPair profile = new StringPair();
    public int selectedRow = 0;
    public static String[] cachedLabels = new String[0];
    public List roomList = new List("location", List.EXCLUSIVE);
    public TextBox nickNameBox;
    public Command okCommand;
    public Command backCommand;
    public MidiPlayer soundManager;
    public int frame;
    public int handScore;
    public static final Font defaultFont = BaseGameCanvas.defaultFont;
    public String[] texts;
    public GameDisplay screenManager;
    public GameLoopThread gameLayer;
    public GameMidlet midlet;
    public int screenFrames;
    public boolean clicked;
    public boolean newGame;
    public boolean loaded;
    public boolean painting;
    public int volume;
    public int lowestPoints;
    public MahjongTable table;
    public ScoreRecord statistics;
    public int frameCountdown;
    public int previousScreen;
    public int screen;
    public int returnScreen;
    public int highestPoints;
    public int[] seatCharacters;
    public int[] points;
    public int[] pointChanges;
    public short[] tileIndices;
    public TextHolder[] characters;
    public String[] wrappedLines;
    public String[] selectedTexts;
    public int[] selectedIndices;
    public int cursorX;
    public int cursorY;
    public int scrollX;
    public int scrollY;
    /**
     * Seeded once from the clock when the class loads, and shared by all randomizeSeed calls.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private static GameResource instance;
    public int difficulty;
    public int[] rectX;
    public int[] rectY;
    public String[][] dialogs;
    public String[] slots;
    public int pageIndex;
    public int pageCount;
    public long startTime;
    public int winnerSeat;
    public boolean stopped;

    public static final int[][][] animationTable = {
            {{16, 15}, {14}, {17}},
            {{20, 19}, {18}, {21}},
            {{24, 23}, {22}, {25}},
            {{28, 27}, {26}, {29}},
            {{74, 73}, {72}, {75}},
            {{78, 77}, {76}, {79}},
            {{82, 81}, {80}, {83}},
            {{86, 85}, {84}, {87}}
    };

    public static final int[][][] colorPresetsA = {
            {{183, 163, 184}, {81, 79, 85}, {-27, 16, -1}},
            {{185, 153, 184}, {78, 63, 85}, {-26, 27, -1}},
            {{173, 157, 184}, {71, 67, 85}, {-43, 22, -1}},
            {{172, 150, 184}, {76, 63, 85}, {-23, 15, -1}},
            {{171, 156, 184}, {80, 63, 85}, {-23, 34, -1}},
            {{183, 144, 184}, {88, 54, 85}, {-32, 36, -1}},
            {{190, 152, 184}, {80, 69, 85}, {0, -20, -1}},
            {{183, 157, 184}, {88, 69, 85}, {0, -25, -1}}
    };

    public static final int[][][] colorPresetsB = {
            {{97, 91, 60}, {64, 51, 21}, {90, 91, 46}},
            {{90, 87, 60}, {61, 53, 21}, {89, 87, 46}},
            {{51, 74, 60}, {32, 36, 21}, {56, 74, 46}},
            {{87, 89, 60}, {62, 50, 21}, {86, 89, 46}},
            {{86, 91, 60}, {63, 55, 21}, {95, 91, 46}},
            {{100, 103, 60}, {59, 55, 21}, {99, 103, 46}},
            {{62, 61, 60}, {14, 4, 21}, {62, 61, 46}},
            {{65, 56, 60}, {15, 0, 21}, {69, 51, 46}}
    };

    /**
     * Advances the table one step; only when seat 0 is current, GameMidlet reports no pending work
     * and its menu index is at least 6 does it dispatch the menu choice and open screen 7.
     */
    public final void run() {
        table.step();
        if (table.currentSeat == 0 && !GameMidlet.hasPendingWork() && GameMidlet.menuIndex >= 6) {
            GameMidlet.dispatchMenuSelection();
            instance.screenManager.openScreen(7);
            return;
        }
    }

    public GameResource() {
        new TextBox("GameRoom Password", "", 8, TextField.PASSWORD);
        nickNameBox = new TextBox("Nick Name", "", 8, TextField.ANY);
        new TextBox("GameRoom Name", "", 8, TextField.ANY);

        okCommand = new Command("OK", Command.OK, 1);
        backCommand = new Command("Back", Command.ITEM, 2);
        new Form("Cannot Create", new Item[]{new StringItem("Cannot Create Game Room", "")});
        difficulty = 0;
        rectX = new int[]{101, 140, 130, 60};
        rectY = new int[]{215, 170, 20, 63};
        slots = new String[8];
        pageIndex = 0;
        pageCount = 0;
        startTime = 0L;
        winnerSeat = 0;
        // Set last, so the static helpers refer to the most recently constructed object.
        instance = this;
    }

    /**
     * Steps run in a fixed order because later ones index earlier results: texts must be loaded
     * before selectedTexts and the default profile label are filled.
     */
    public final void initAll() {
        try {
            MidiPlayer.loadMidi("/sound.dat");
            seatCharacters = new int[4];
            points = new int[4];
            pointChanges = new int[4];

            // Each line of cs.dat is split on "|" and only its first field becomes the character's
            // name; the arrays are sized by the number of lines after splitting on "\n".
            String[] charLines = RmsTextUtil.split(RmsTextUtil.bytesToString(BaseGameCanvas.readResourceBytes("/cs.dat")), "\n");
            int count = charLines.length;
            String[][] charFields = new String[count][];
            characters = new TextHolder[count];
            for (int i = 0; i < count; i++) {
                charFields[i] = RmsTextUtil.split(charLines[i], "|");
                // Prints every raw character line to standard output.
                System.out.println(new StringBuffer("GameResource.initAll()").append(charLines[i]).toString());
                characters[i] = new TextHolder();
                characters[i].name = charFields[i][0];
            }

            String[] dialogLines = RmsTextUtil.split(RmsTextUtil.bytesToString(BaseGameCanvas.readResourceBytes("/dialog.dat")), "\n");
            int dialogCount = dialogLines.length;
            dialogs = new String[dialogCount][];
            for (int i = 0; i < dialogCount; i++) {
                dialogs[i] = RmsTextUtil.split(dialogLines[i], "|");
            }

            String[] scoreLines = RmsTextUtil.split(RmsTextUtil.bytesToString(BaseGameCanvas.readResourceBytes("/score.dat")), "\n");
            MahjongTable.offsetTable = new int[scoreLines.length];
            for (int i = 0; i < scoreLines.length; i++) {
                // A non-numeric line throws here, and the outer catch then skips everything after
                // it, including statistics, texts and the saved record.
                MahjongTable.offsetTable[i] = Integer.parseInt(scoreLines[i]);
            }

            statistics = new ScoreRecord();
            texts = RmsTextUtil.split(RmsTextUtil.bytesToString(BaseGameCanvas.readResourceBytes("/text.dat")), "\n");

            // Each line is "name:score"
            String[] patternLines = RmsTextUtil.split(RmsTextUtil.bytesToString(BaseGameCanvas.readResourceBytes("/mj.dat")), "\n");
            MahjongTable.actionNames = new String[patternLines.length];
            MahjongTable.weightTable = new int[patternLines.length];
            for (int i = 0; i < patternLines.length; i++) {
                String[] parts = RmsTextUtil.split(patternLines[i], ":");
                // A line without exactly one ":" leaves its name null and its weight 0; for
                // example "abc:5" stores "abc" and 5, while "abc" alone stores nothing.
                if (parts.length == 2) {
                    MahjongTable.actionNames[i] = parts[0];
                    MahjongTable.weightTable[i] = Integer.parseInt(parts[1]);
                }
            }

            // Reorders six text lines for selection: selectedTexts[1] is texts[2] and
            // selectedTexts[2] is texts[1], so text.dat needs at least seven lines.
            selectedIndices = new int[]{0, 2, 1, 3, 4, 6};
            selectedTexts = new String[selectedIndices.length];
            for (int i = 0; i < selectedIndices.length; i++) {
                selectedTexts[i] = texts[selectedIndices[i]];
            }

            soundManager = new MidiPlayer();
            // Default label, later replaced by a saved one; this index needs at least 105 text
            // lines.
            instance.profile.label = texts[104];

            // Store "1002" holds three records: 1 is the volume line, 2 is the statistics and 3 is
            // the profile label. The save methods below rely on this numbering.
            if (RmsTextUtil.storeExists("1002")) {
                try {
                    String[] record = RmsTextUtil.readStrings("1002", new int[]{1, 2, 3});
                    // Only the part before "|" is read, so a volume line of "2|0" gives volume 2.
                    volume = Integer.parseInt(RmsTextUtil.split(record[0], "|")[0]);
                    statistics.importValues(record[1]);
                    // A missing label keeps the default set from texts[104].
                    if (record[2] != null) {
                        instance.profile.label = record[2];
                    }
                    // Returning here skips the default-record creation below.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Deleting the unreadable store lets the code below recreate it from defaults
                    // instead of failing again on the next start.
                    RmsTextUtil.deleteStore("1002");
                }
            }

            // No usable saved record: create defaults
            volume = 2;
            // The store is created empty and the three records are appended in one call.
            RmsTextUtil.createStore("1002");
            String[] record = new String[3];
            // Write order must match record numbers 1, 2 and 3 used by saveVolume, saveStatistics and
            // saveProfile.
            record[0] = buildVolumeRecord();
            record[1] = statistics.exportValues();
            record[2] = instance.profile.label;
            RmsTextUtil.addRecords("1002", record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites only record 2; any failure, including a missing store, is caught and ignored, so
     * the caller gets no sign of a failed write.
     */
    final void saveStatistics() {
        try {
            RmsTextUtil.updateRecords("1002", new String[]{statistics.exportValues()}, new int[]{2});
        } catch (Exception ignored) {
        }
    }

    /**
     * Rewrites record 1 with the current volume in the same "volume|0" form initAll parses.
     */
    final void saveVolume() {
        try {
            RmsTextUtil.updateRecords("1002", new String[]{buildVolumeRecord()}, new int[]{1});
        } catch (Exception ignored) {
        }
    }

    /**
     * Static, so it reads the label through the shared instance; rewrites record 3 and ignores any
     * failure.
     */
    public static void saveProfile() {
        try {
            RmsTextUtil.updateRecords("1002", new String[]{instance.profile.label}, new int[]{3});
        } catch (Exception ignored) {
        }
    }

    private String buildVolumeRecord() {
        // Produces "volume|0". For example, volume 2 gives "2|0", which initAll reads back as 2.
        return new StringBuffer(String.valueOf(volume)).append("|").append(String.valueOf(0)).toString();
    }

    // Always sleeps a fixed 50 ms
    public static void pause(int ms) {
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
    }

    // Picks a seed in the range [11000000, 12000000)
    public static void randomizeSeed() {
        int max = 2000000;
        int min = 1000000;
        int baseOffset = 0;

        // Example: raw -2500123 becomes 2500123, the remainder by 1000000 is 500123, adding
        // 1000000 gives 1500123, and the seed is 11500123.
        int raw = random.nextInt();
        if (raw < 0) {
            raw = -raw;
        }
        int randomValue = raw % (max - min) + min;
        MahjongTable.seed = baseOffset + 10000000 + randomValue;
    }

    // Characters above 0xFF count as two
    public static boolean isValidNickLength(String nick) {
        // Example: "abc" counts 3 and passes; five characters above 0xFF count 10 and fail.
        char[] chars = nick.toCharArray();
        int length = 0;

        for (int i = 0; i < chars.length; ++i) {
            length += chars[i] > 255 ? 2 : 1;
        }

        // The limit of 8 matches the maximum size given to the nickname TextBox in the
        // constructor.
        if (length <= 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the current room, takes the player key stored at this slot position and maps it
     * through players; position must be a valid index into that room's slots.
     */
    public final String getRoomLabel(int position) {
        SlotState slotState = (SlotState) instance.rooms.get(instance.currentRoomId);
        if (slotState == null) {
            // Unknown or unset current room yields an empty label.
            return "";
        }
        StringPair user = (StringPair) instance.players.get(slotState.slots[position]);
        if (user != null) {
            if (user.label.length() == 0) {
                // A player with an empty label shows the default name text.
                return instance.texts[104];
            } else {
                return user.label;
            }
        } else {
            return instance.texts[97];
        }
    }

    public static String wrapText(String text, Font font, int lineHeight) {
        return TextLayout.truncateText(text, font, 120, instance.texts[138]);
    }
}
