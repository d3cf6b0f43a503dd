/*
 * A Swing window counts down to a target instant given in epoch milliseconds, taken from the first
 * program argument or else the next local midnight, and shows the remaining time as hours,
 * minutes, seconds and milliseconds. main stores the target in static fields before the frame is
 * built on the event dispatch thread. A SwingWorker polls the clock and publishes each changed
 * text. When time runs out, it flashes a greeting in random colors, alternating with the zeroed
 * time, and then exits the program. Resizing the window switches the label's font size, and a menu
 * lets the user choose a size.
 */
package tk.privano.countdown;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class Countdown extends JFrame implements ComponentListener {

    /**
     * Target instant in epoch milliseconds; if the argument fails to parse it keeps its default 0,
     * so the remaining time is negative at once and the greeting starts immediately.
     */
    private static long end;

    private static long MIDNIGHT;

    private JLabel countdown;
    private int oldFontSize = 99;

    /**
     * Formats a duration held as milliseconds, so 3723004 ms prints as "01:02:03 004"; hours wrap
     * after 24, since only the time of day of the instant is printed.
     */
    public final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");

    private JMenuItem mitem_setFontSize;

    public static void main(String[] args) {

        //Berechne wann als nächstes 24 Uhr ist
        Calendar c = new GregorianCalendar();
        // Truncating to the start of today and then adding one day gives the next local midnight,
        // even when started exactly at 00:00:00.000.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, 1);
        MIDNIGHT = c.getTimeInMillis();

        if (args.length != 0) {
            try {
                end = Long.parseLong(args[0]);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        } else {
            end = MIDNIGHT;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new Countdown();
            }
        });
    }

    public Countdown() {
        // The remaining time is a duration, so it is formatted in UTC, whatever the local zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The label must exist before the worker starts, because the worker writes to it.
        initComponents();
        startCountdown();
        setVisible(true);
    }

    public void startCountdown() {
        SwingWorker<Void, String> th = new SwingWorker<Void, String>() {

            // Only the newest value of each batch is shown, because publish may merge several
            // values into one call.
            protected void process(List<String> chunks) {
                countdown.setText(chunks.get(chunks.size() - 1));
            }

            @Override
            protected Void doInBackground() throws Exception {
                // Starting from end makes the first computed value differ, so the first pass
                // publishes.
                long lastTime = end;
                Random r = new Random();
                // The loop does not sleep; it re-reads the clock continuously and publishes only
                // when the millisecond value changes.
                while (true) {
                    long zeit = end - System.currentTimeMillis();
                    if (zeit <= 0) {
                        int delay = 650;

                        char[] text = "FROHES NEUES".toCharArray();
                        StringBuilder sb = new StringBuilder("");
                        String oldTime = sdf.format(0);
                        boolean already = false;

                        // Each of the 50 rounds shows the greeting and then the zeroed time for
                        // 650 ms each, about 65 seconds in total; the greeting grows by one
                        // character per round until all 12 are shown.
                        for (int i = 0; i < 50; i++) {
                            Color c = new Color(r.nextInt(256), r.nextInt(256), r.nextInt(256));
                            if (i < text.length) {
                                sb.append(text[i]);
                            }
                            String gruss = sb.toString();
                            // The label and the frame are changed on the event dispatch thread only.
                            SwingUtilities.invokeLater(() -> {
                                countdown.setForeground(c);
                                countdown.setText(gruss);
                            });
                            // oldTime "00:00:00 000" and the greeting both have 12 characters, so
                            // the second test fires at i = 0 and the first at i = 12, packing the
                            // frame twice to fit the text.
                            if (i == text.length || (text.length >= oldTime.length() && !already)) {
                                SwingUtilities.invokeLater(() -> {
                                    pack();
                                    setLocationRelativeTo(null);
                                    // Setting the minimum to the packed size keeps the user from
                                    // shrinking the window below the text.
                                    setMinimumSize(getSize());
                                });
                                if (text.length >= oldTime.length() && !already) {
                                    already = true;
                                }
                            }
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException ex) {
                            }
                            Color c2 = new Color(r.nextInt(256), r.nextInt(256), r.nextInt(256));
                            SwingUtilities.invokeLater(() -> {
                                countdown.setForeground(c2);
                                countdown.setText(oldTime);
                            });
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException ex) {
                            }
                        }
                        return null;
                    }
                    if (zeit != lastTime) {
                        String zeitFormat = sdf.format(zeit);
                        publish(zeitFormat);
                    }
                    lastTime = zeit;
                }
            }

            @Override
            protected void done() {
                // done runs on the event dispatch thread after doInBackground returns or throws,
                // and ends the program.
                System.exit(0);
            }
        };
        th.execute();
    }

    private void initComponents() {
        try {
            // On failure a message is shown and the default look and feel remains.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(null, "Das LookAndFeel des Betriebssystems kann nicht geladen werden!\n"
                    + "Das Programm wird daher jetzt im Java-LookAndFeel angezeigt.",
                    "Allgemeine Ausnahme", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
        addComponentListener(this);
        // The panel must be built before the menu bar, because the menu caption reads the label's
        // font.
        getContentPane().add(getPanel(), BorderLayout.CENTER);
        setJMenuBar(createJMenuBar());
        pack();
        // The minimum size is taken from the packed size, so the initial layout is the smallest
        // allowed.
        setMinimumSize(new Dimension(this.getSize()));
        setTitle(this.getClass().getSimpleName());
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setLocationRelativeTo(null);
    }

    private JMenuBar createJMenuBar() {
        JMenuBar menubar = new JMenuBar();
        JMenu settingsMenu = new JMenu("Settings");
        {
            // The caption shows the size at creation time, 99, and is not updated by later
            // changes.
            mitem_setFontSize = new JMenuItem("Set Font Size (" + countdown.getFont().getSize() + ")");
            mitem_setFontSize.addActionListener(e -> {
                while (true) {
                    String result = JOptionPane.showInputDialog(mitem_setFontSize, "Font Size:", "Set Font Size", JOptionPane.QUESTION_MESSAGE);
                    // Cancel or an empty entry falls back to 99.
                    if (result == null || result.isEmpty()) {
                        result = "99";
                    }
                    try {
                        int zahl = Integer.parseInt(result);
                        // Sizes outside 1 to 800 reuse the parse-error path, so the error dialog
                        // appears and the loop asks again.
                        if (zahl < 1 || zahl > 800) {
                            throw new NumberFormatException();
                        }
                        setFontSize(zahl);
                        break;
                    } catch (NumberFormatException ex) {
                        JOptionPane.showConfirmDialog(this, "The input is not valid", "ERROR", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            settingsMenu.add(mitem_setFontSize);
        }
        menubar.add(settingsMenu);
        return menubar;
    }

    private javax.swing.JComponent getPanel() {
        JPanel haupt;
        haupt = new javax.swing.JPanel();
        haupt.setLayout(new java.awt.BorderLayout());
        {
            JPanel anzeigePanel = new javax.swing.JPanel();
            {
                anzeigePanel.setLayout(new java.awt.BorderLayout());
            }
            haupt.add(anzeigePanel, java.awt.BorderLayout.CENTER);

            countdown = new javax.swing.JLabel();
            {
                countdown.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 99)); // NOI18N
                countdown.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
                // The zeroed time is the initial text, so the first pack sizes the window to a
                // full-width time string.
                countdown.setText(sdf.format(0));
            }
            anzeigePanel.add(countdown, BorderLayout.CENTER);
        }
        return countdown;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // A window at least 1936 by 702 gets size 323; otherwise a larger font drops to 99, and
        // any other size is replaced by oldFontSize. So a menu-chosen 200 becomes 99 on the next
        // resize of a smaller window.
        if (this.getSize().getHeight() >= 702 && this.getSize().getWidth() >= 1936) {
            setFontSize(323);
        } else if (countdown.getFont().getSize() > 99) {
            setFontSize(99);
        } else {
            setFontSize(oldFontSize);
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

    /**
     * Only the size changes; the current font name and style are kept.
     */
    public void setFontSize(int size) {
        countdown.setFont(new Font(countdown.getFont().getName(), countdown.getFont().getStyle(), size));
    }
}
