/*
 * Checks that the program ends its own JVM with exit status 0: run launches ExitTest.main in a
 * child java process using the same class path, and main starts the program and, given no
 * argument, closes its window.
 */
package tk.privano.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.Test;

/** Runs the program in a JVM of its own, since it ends with System.exit. */
public class ExitTest {

    /** Starts the program; with no argument, closes its window as the user would. */
    public static void main(String[] args) throws Exception {
        // With an argument the window stays open, so the program has to end by itself.
        JFrame f = CountdownTest.start(args);
        if (args.length == 0) {
            f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
        }
    }

    private static int run(int seconds, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ExitTest.class.getName()));
        command.addAll(Arrays.asList(args));
        // inheritIO shows the child's output alongside the test's.
        Process p = new ProcessBuilder(command).inheritIO().start();
        try {
            // A timeout fails the test; the finally block kills the child either way, so no
            // process is left running.
            assertTrue("the program is still running", p.waitFor(seconds, TimeUnit.SECONDS));
            return p.exitValue();
        } finally {
            p.destroyForcibly();
        }
    }

    @Test
    public void closingTheWindowEndsTheProgram() throws Exception {
        assertEquals(0, run(20));
    }

    @Test
    public void greetingEndsTheProgramAfter50Rounds() throws Exception {
        assertEquals(0, run(90, "kein Datum"));
    }
}
