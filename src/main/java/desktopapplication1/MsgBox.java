package desktopapplication1;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Shows a message; the test mode reports its errors through it. It shows itself, since callers
 * keep no reference.
 */
public class MsgBox extends JDialog {
    private static final long serialVersionUID = 1L;

    public MsgBox(JFrame parent, String title, String text) {
        super(parent, title, false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        add(new JLabel(text, SwingConstants.CENTER), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        add(ok, BorderLayout.SOUTH);
        setSize(300, 120);
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
