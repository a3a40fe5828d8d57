/*
 * A JUnit runner that boots the game headless and hands the MIDlet, its Display and the canvas to
 * the test-side Drive in the MIDlet's class loader. It then invokes the chosen methods one after
 * another on that single running game. The constructor does all the setup and collects the tests.
 * run reports each test through the notifier and carries on after a failure.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

/**
 * Starts GameMidlet in MicroEmulator in this JVM, then loads the test class again through the
 * running MIDlet's class loader, so that it shares the game's classes, and runs its public static
 * no-argument methods, by name, as the tests. Surefire gives each test class a JVM of its own.
 */
public final class MidletRunner extends Runner {
    private final Description suite;
    private final List<Method> jobs = new ArrayList<Method>();

    public MidletRunner(Class<?> testClass) throws Exception {
        suite = Description.createSuiteDescription(testClass);
        org.microemu.app.Headless.main(new String[] {"GameMidlet"});
        MIDlet midlet = null;
        Display display = null;
        // Polls up to 100 times at 100 ms, about ten seconds, until the MIDlet exists and shows a
        // Canvas; the canvas handed to Drive is whatever is current at that point.
        for (int i = 0; i < 100 && !(display != null && display.getCurrent() instanceof Canvas); i++) {
            Thread.sleep(100);
            midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
            display = midlet == null ? null : Display.getDisplay(midlet);
        }
        // Drive and the test class are loaded again through this loader, so their static fields
        // and the game classes they use are the ones the running MIDlet sees, not copies from the
        // test JVM's own loader.
        ClassLoader loader = midlet.getClass().getClassLoader();
        Class<?> drive = loader.loadClass("Drive");
        drive.getField("midlet").set(null, midlet);
        drive.getField("display").set(null, display);
        drive.getField("canvas").set(null, display.getCurrent());
        Method[] methods = loader.loadClass(testClass.getName()).getDeclaredMethods();
        // getDeclaredMethods has no set order, and the tests share one game's state, so they are
        // sorted by name to fix the run order.
        Arrays.sort(methods, new Comparator<Method>() {
            public int compare(Method a, Method b) {
                return a.getName().compareTo(b.getName());
            }
        });
        for (Method m : methods) {
            // Only public static no-argument methods become tests, so package-private helpers such
            // as MenuTest.open are skipped.
            if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 0) {
                jobs.add(m);
                suite.addChild(Description.createTestDescription(testClass, m.getName()));
            }
        }
    }

    public Description getDescription() {
        return suite;
    }

    public void run(RunNotifier notifier) {
        for (int i = 0; i < jobs.size(); i++) {
            // Children were added in the same order as jobs, so index i names the matching test.
            Description test = suite.getChildren().get(i);
            notifier.fireTestStarted(test);
            try {
                jobs.get(i).invoke(null);
            } catch (InvocationTargetException e) {
                notifier.fireTestFailure(new Failure(test, e.getCause()));
            } catch (Exception e) {
                notifier.fireTestFailure(new Failure(test, e));
            }
            notifier.fireTestFinished(test);
        }
    }
}
