package desktopapplication1;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Shows the 64 bits of a bitboard as an 8x8 grid: square 63 top right, square 0 bottom left. It
 * shows itself, since callers keep no reference.
 */
public class ShowBitBoard extends JDialog {
    private static final long serialVersionUID = 1L;

    public ShowBitBoard(Frame parent, long bits) {
        super(parent, "BitBoard", false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLayout(new GridLayout(8, 8));
        for (int row = 7; row >= 0; row--) {
            for (int column = 0; column < 8; column++) {
                boolean set = ((bits >>> (row * 8 + column)) & 1L) != 0;
                add(new JLabel(set ? "1" : ".", SwingConstants.CENTER));
            }
        }
        setSize(240, 240);
        setVisible(true);
    }
}
