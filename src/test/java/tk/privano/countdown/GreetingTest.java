package tk.privano.countdown;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

/** In a JVM of its own: the greeting sets the shared end time to 0 and ends the JVM after about 65 s. */
public class GreetingTest {

    @Test
    public void unparsableEndTimeGreetsLetterByLetter() throws Exception {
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
    }
}
