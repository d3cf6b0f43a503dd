package tk.privano.countdown;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** In a JVM of its own: the greeting sets the shared end time to 0 and ends the JVM after about 65 s. */
public class GreetingTest {

    @Test
    public void unparsableEndTimeGreetsLetterByLetter() throws Exception {
        List<String> offEdt = new Vector<>();
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    offEdt.add(Thread.currentThread().getName());
                }
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        JFrame f = CountdownTest.start("kein Datum");
        List<String> seen = new ArrayList<>();
        String last = "00:00:00 000";
        for (int i = 0; i < 500 && seen.size() < 6; i++) {
            String text = CountdownTest.onEdt(() -> CountdownTest.label(f).getText());
            if (!text.equals(last)) {
                seen.add(text);
                last = text;
            }
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("F", "00:00:00 000", "FR", "00:00:00 000", "FRO", "00:00:00 000"), seen);
        // The greeting changes the window on the event dispatch thread only.
        assertEquals(Collections.emptyList(), offEdt);
    }
}
