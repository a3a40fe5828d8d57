import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Test-side driver, loaded through the running MIDlet's class loader by MidletRunner: it presses
 * the device's keys on the game canvas and reads the game's public state.
 */
public final class Drive {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;
    public static MIDlet midlet;
    public static Display display;
    public static GameDisplay canvas;

    public static GameResource game() {
        return canvas.gameData;
    }

    /** Presses a key, waits until the game loop has taken it, and gives it a frame to act. */
    public static void key(int code) throws Exception {
        Field pending = BaseGameCanvas.class.getDeclaredField("keyPending");
        pending.setAccessible(true);
        canvas.keyPressed(code);
        for (int i = 0; i < 250 && pending.getBoolean(canvas); i++) {
            sleep(20);
        }
        sleep(250);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }

    public static void same(long expected, long actual, String what) {
        check(expected == actual, what + ": expected " + expected + " but was " + actual);
    }

    public static void waitScreen(int screen) {
        for (int i = 0; i < 100 && !(game().screen == screen && game().loaded); i++) {
            sleep(100);
        }
        same(screen, game().screen, "screen");
    }

    /** Waits for the trial form and returns its text. */
    public static String waitForm() {
        for (int i = 0; i < 50 && !(display.getCurrent() instanceof Form); i++) {
            sleep(100);
        }
        Form form = (Form) display.getCurrent();
        return form.getTitle() + "|" + ((javax.microedition.lcdui.StringItem) form.get(0)).getText();
    }

    /** Chooses the command with this label on the screen shown now, as the phone would. */
    public static void command(String label) throws Exception {
        Displayable shown = display.getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector list = (Vector) commands.invoke(shown);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(label)) {
                ((javax.microedition.lcdui.CommandListener) listener.invoke(shown)).commandAction(c, shown);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }

    /** From wherever the game is, reaches the main menu with the game screen shown. */
    public static void toMenu() throws Exception {
        if (game().screen == 21) {
            key(FIRE);
        }
        if (game().screen == 5 || game().screen == 31) {
            waitScreen(31);
            key(FIRE);
            if (!GameMidlet.hasPendingWork()) {
                waitForm();
                command("Try");
            }
        } else if (game().screen != 7) {
            canvas.openScreen(7);
        }
        waitScreen(7);
    }

    public static SceneManager billing() throws Exception {
        Field f = GameMidlet.class.getDeclaredField("sceneManager");
        f.setAccessible(true);
        return (SceneManager) f.get(null);
    }

    /** Sets the billing stand-in to paid: only a test may do this. */
    public static void setPaid() throws Exception {
        Field f = SceneManager.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(billing(), true);
    }

    /** True once the host has no running MIDlet: the MIDlet ended itself. */
    public static boolean midletEnded() throws Exception {
        Class<?> bridge = Class.forName("org.microemu.MIDletBridge", true, ClassLoader.getSystemClassLoader());
        return bridge.getMethod("getMIDletContext", MIDlet.class).invoke(null, midlet) == null;
    }
}
