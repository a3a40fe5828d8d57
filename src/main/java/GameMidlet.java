/*
 * MIDlet entry point that builds the game once and afterwards only handles resume. On the first
 * startApp it loads the message file, creates the record store with a starting record if absent,
 * creates the game resource, display and loop thread, cross-links them, starts the thread and the
 * scene manager, and opens an initial screen. Later startApp calls after pauseApp only reshow the
 * display and stop MIDI playback. The static helpers reach the running instance, scene manager and
 * trial screen through static fields, so they only work after the constructor and the first
 * startApp have run.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameMidlet extends MIDlet {
    private static GameMidlet instance;
    private GameDisplay gameView;
    private GameLoopThread gameThread;
    private GameResource gameWorld;
    /**
     * Guards the one-time setup, since the platform calls startApp again on every resume.
     */
    private static boolean firstRun;
    public static boolean paused;
    private static SceneManager sceneManager;
    private static TrialScreen menuController;
    private String recordStoreName;
    public static int menuIndex;
    /**
     * Menu index i maps to scene id menuIds[i], here 10 + i, so selectMenuItem(3) selects id 13.
     */
    private static int[] menuIds;

    static {
        firstRun = true;
        paused = false;
        menuIndex = 0;
        menuIds = new int[]{10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
    }

    public GameMidlet() {
        this.recordStoreName = "pkmm";
        instance = this;
        sceneManager = new SceneManager();
    }

    public void startApp() {
        if (firstRun) {
            try {
                // Any failure reading or splitting the message file is ignored and startup
                // continues.
                String msgText = RmsTextUtil.bytesToString(BaseGameCanvas.readResourceBytes("/pkmmMsg.dat"));
                RmsTextUtil.split(msgText, "\n");
            } catch (Exception ex) {
            }
            if (!recordStoreExists(this.recordStoreName)) {
                try {
                    // Opening with create set to true makes the store; it is reopened below with
                    // create set to false to add the record.
                    RecordStore rs = RecordStore.openRecordStore(this.recordStoreName, true);
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
                // A single initial record "0;0;0", written whole with offset 0 and length 5.
                byte[][] records = new byte[][]{"0;0;0".getBytes()};
                int[] offsets = new int[records.length];
                int[] lengths = new int[records.length];
                for (int i = 0; i < records.length; i++) {
                    offsets[i] = 0;
                    lengths[i] = records[i].length;
                }
                RecordStore store = null;
                try {
                    store = RecordStore.openRecordStore(this.recordStoreName, false);
                    for (int i = 0; i < records.length; i++) {
                        store.addRecord(records[i], offsets[i], lengths[i]);
                    }
                    store.closeRecordStore();
                } catch (Exception ex) {
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception innerEx) {
                        }
                    }
                }
            }
            this.gameWorld = new GameResource();
            this.gameWorld.initAll();
            BaseGameCanvas.loadImages("data://res.dat");
            this.gameView = new GameDisplay(this);
            this.gameThread = new GameLoopThread();
            // These links are set before the loop thread starts, so it runs against a fully linked
            // game resource.
            this.gameWorld.screenManager = this.gameView;
            this.gameWorld.gameLayer = this.gameThread;
            this.gameWorld.midlet = this;
            this.gameThread.game = this.gameWorld;
            this.gameView.gameData = this.gameWorld;
            firstRun = false;
            this.gameThread.start();
            try {
                sceneManager.start(this, this.gameView, null);
                menuController = new TrialScreen(this, sceneManager, Display.getDisplay(this), this.gameView);
                for (int i = 0; i < menuIds.length; i++) {
                    sceneManager.register(menuIds[i], i);
                }
            } catch (Exception ex) {
                // If scene setup fails the error is printed and startup goes on, which can leave
                // menuController unset.
                ex.printStackTrace();
            }
            setScreen(this.gameWorld.screenManager);
            // Screen 21 is opened when MIDI data is loaded, otherwise screen 5.
            if (MidiPlayer.midiData != null) {
                this.gameView.openScreen(21);
            } else {
                this.gameView.openScreen(5);
            }
        }
        // paused is set by pauseApp, so only a resume, not the first start, takes this branch.
        if (paused) {
            setScreen(this.gameView);
            paused = false;
            MidiPlayer.stopPlayer();
        }
    }

    public void pauseApp() {
        paused = true;
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        instance.notifyDestroyed();
    }

    public static void setScreen(Displayable displayable) {
        Display.getDisplay(instance).setCurrent(displayable);
    }

    /**
     * Tests existence by opening without create; any exception, including a missing store, yields
     * false.
     */
    private static boolean recordStoreExists(String storeName) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception innerEx) {
                }
            }
            return false;
        }
    }

    public static void resetMenuIndex() {
        menuIndex = 0;
    }

    public static void flushState() {
        try {
            sceneManager.flush();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static boolean hasPendingWork() {
        return sceneManager.isPending();
    }

    public static void updateState() {
        sceneManager.update();
    }

    public static void dispatchMenuSelection() {
        try {
            // The trial form for menuIndex is shown only when the scene manager has nothing
            // pending; exceptions are swallowed.
            if (!sceneManager.isPending()) {
                menuController.showTrialForm(menuIndex);
                return;
            }
        } catch (Exception ex) {
            return;
        }
    }

    public static void selectMenuItem(int index) {
        // index must be 0 to 15; anything else throws ArrayIndexOutOfBoundsException.
        sceneManager.select(menuIds[index]);
    }
}
