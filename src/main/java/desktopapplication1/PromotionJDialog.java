package desktopapplication1;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Modal choice of the piece a pawn becomes; the chosen piece type is written into prom[0].
 */
public class PromotionJDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    public PromotionJDialog(JFrame parent, boolean white, int[] prom) {
        super(parent, "Promotion", true);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // a piece must be chosen
        setLayout(new GridLayout(1, 4));
        String[] names = {"Queen", "Rook", "Bishop", "Knight"};
        int[] whiteTypes = {5, 2, 4, 3};
        for (int i = 0; i < names.length; i++) {
            // black types are the white ones plus 6
            int type = white ? whiteTypes[i] : whiteTypes[i] + 6;
            JButton button = new JButton(names[i]);
            button.addActionListener(e -> {
                prom[0] = type;
                dispose();
            });
            add(button);
        }
        pack();
        setLocationRelativeTo(null);
    }
}
