/*
 * Drives the countdown window from a JUnit thread: each test starts the program with start, finds
 * windows by polling the window list, and reads or changes Swing components only through onEdt, so
 * every access runs on the event dispatch thread. eventually repeats such a call until it yields a
 * value, which lets assertions wait for asynchronous updates. The label is taken as the content
 * pane's first component, and its text is parsed as an HH:mm:ss SSS duration in UTC, so the shown
 * value can be compared with the milliseconds expected to be left.
 */
package tk.privano.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CountdownTest {

    /** Starts the program as main does and returns its new window. */
    static JFrame start(String... args) throws Exception {
        // Windows open before the call are recorded so that a frame left from an earlier test in
        // the same JVM is not taken for the new one.
        List<Window> before = Arrays.asList(Window.getWindows());
        Countdown.main(args);
        // A cast of null gives null, so a frame that never shows yields null here rather than an
        // exception.
        return (JFrame) showing(w -> w instanceof JFrame && !before.contains(w));
    }

    /** Waits up to 5 s for a showing window that matches. */
    static Window showing(Predicate<Window> match) throws Exception {
        // orElse(null) makes an empty search count as not yet, so the polling goes on.
        return eventually(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w.isShowing() && match.test(w)).findFirst().orElse(null));
    }

    /**
     * Blocks until call has run on the EDT; the FutureTask carries its result, or its exception
     * wrapped in ExecutionException, back through get.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Polls call on the EDT for up to 5 s until it gives a value other than null or false. */
    static <T> T eventually(Callable<T> call) throws Exception {
        T result = onEdt(call);
        // 100 waits of 50 ms make the 5 s limit; after that the last result, possibly null or
        // false, is returned without failing, so callers must assert on it themselves.
        for (int i = 0; i < 100 && (result == null || Boolean.FALSE.equals(result)); i++) {
            Thread.sleep(50);
            result = onEdt(call);
        }
        return result;
    }

    static JLabel label(JFrame f) {
        // The cast fails if the label is not the first component added to the content pane.
        return (JLabel) f.getContentPane().getComponent(0);
    }

    /**
     * Depth first: a component is tested before its children, the first match in component order
     * wins, and null means none was found.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return type.cast(k);
            }
            T t = k instanceof Container ? find((Container) k, type) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Checks that the label shows the time left to end, as read at the same moment. */
    private static void assertShowsTimeLeft(JFrame f, long end) throws Exception {
        // In UTC a duration of 90000 ms formats as 00:01:30 000 and parses back to 90000, whatever
        // the default zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        eventually(() -> !label(f).getText().equals(format.format(0)));
        // Text and clock are read in one EDT call so that no update can land between them; the 100
        // ms tolerance allows for the time since the label's last update.
        long[] shownAndLeft = onEdt(() -> new long[] {
            format.parse(label(f).getText()).getTime(), end - System.currentTimeMillis()});
        assertEquals(shownAndLeft[1], shownAndLeft[0], 100);
    }

    @Test
    public void countsDownToEndTimeInAnyZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A default zone with a nonzero offset checks that neither the epoch-millisecond end time
        // nor the parsed label depends on the local zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            long end = System.currentTimeMillis() + 90000;
            JFrame f = start(String.valueOf(end));
            assertShowsTimeLeft(f, end);
            // With the EDT busy for a second, the values published meanwhile come in one batch.
            onEdt(() -> {
                Thread.sleep(1000);
                return null;
            });
            assertShowsTimeLeft(f, end);
        } finally {
            // Restores the zone so later tests in the same JVM are unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void countsDownToNextMidnight() throws Exception {
        // Started in the second half of a second, so milliseconds kept in midnight would show.
        while (System.currentTimeMillis() % 1000 < 500) {
            Thread.sleep(1);
        }
        JFrame f = start();
        assertEquals("Countdown", f.getTitle());
        assertEquals("Settings", f.getJMenuBar().getMenu(0).getText());
        // The expected end is the start of tomorrow in the system zone, as epoch milliseconds.
        assertShowsTimeLeft(f, LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** Waits for the dialog with the given title, types text into it when not null, and presses its first button. */
    private static JOptionPane answer(String title, String text) throws Exception {
        // showing returns null after 5 s, which assertNotNull reports with the title as message.
        JDialog dialog = (JDialog) showing(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
        assertNotNull(title, dialog);
        return onEdt(() -> {
            if (text != null) {
                find(dialog, JTextField.class).setText(text);
            }
            // The first JButton in depth-first order is pressed.
            find(dialog, JButton.class).doClick();
            return find(dialog, JOptionPane.class);
        });
    }

    private static void assertFontSize(int size, JFrame f) throws Exception {
        eventually(() -> label(f).getFont().getSize() == size);
        assertEquals(size, (int) onEdt(() -> label(f).getFont().getSize()));
    }

    @Test
    public void fontSizeDialogAsksUntilValid() throws Exception {
        JFrame f = start();
        JMenuItem item = f.getJMenuBar().getMenu(0).getItem(0);
        assertEquals("Set Font Size (99)", item.getText());
        // invokeLater is used because the click opens a modal dialog, which would block an
        // invokeAndWait until answered.
        SwingUtilities.invokeLater(item::doClick);
        answer("Set Font Size", "801");
        // After the ERROR dialog is dismissed, the size dialog is expected to ask again.
        assertEquals("The input is not valid", answer("ERROR", null).getMessage());
        answer("Set Font Size", "150");
        assertFontSize(150, f);
        SwingUtilities.invokeLater(item::doClick);
        // An empty answer is expected to restore the starting size of 99.
        answer("Set Font Size", "");
        assertFontSize(99, f);
    }

    @Test
    public void resizingPicksFontSize() throws Exception {
        JFrame f = start();
        // One pixel of height separates the expected sizes 323 and 99, pinning the threshold.
        SwingUtilities.invokeAndWait(() -> f.setSize(1936, 702));
        assertFontSize(323, f);
        SwingUtilities.invokeAndWait(() -> f.setSize(1936, 701));
        assertFontSize(99, f);
    }
}
