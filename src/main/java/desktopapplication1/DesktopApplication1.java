package desktopapplication1;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the program: a window with the board and the message lines right of it.
 */
public class DesktopApplication1 {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Chess");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            DrawingPanel panel = new DrawingPanel(new Color(210, 210, 200), new DrawRoutines());
            // wider than tall: the board takes the left square, the messages the rest
            panel.setPreferredSize(new Dimension(1000, 600));
            frame.add(panel);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
