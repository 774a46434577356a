/*
 * Builds and shows the chess window: a DrawingPanel of 1000 by 600 pixels, a menu bar, and a close
 * handler that saves GenerateMoves.hashTable to disk. The menu items hold no state of their own;
 * each writes a setting into Global and, where the board looks different, repaints the panel. Back
 * and Forward step through Global.playedMoves via ShowPlayedPosition, which puts the stored
 * position, circles and messages into Global's shown fields.
 */
package desktopapplication1;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the program: a window with the board, the message lines right of it and a menu bar.
 */
public class DesktopApplication1 {

    public static void main(String[] args) {
        // The frame is built and shown on the Swing event thread, as Swing components must be.
        SwingUtilities.invokeLater(() -> CreateFrame().setVisible(true));
    }

    static JFrame CreateFrame() {
        JFrame frame = new JFrame("Chess");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        DrawingPanel panel = new DrawingPanel(new Color(210, 210, 200), new DrawRoutines());
        // wider than tall: the board takes the left square, the messages the rest
        panel.setPreferredSize(new Dimension(1000, 600));
        frame.add(panel);
        frame.setJMenuBar(CreateMenuBar(panel));
        // the hash table is kept for the next start; the window closes after this
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    ReadAndWriteHashTable.writeHashTable(GenerateMoves.hashTable);
                } catch (IOException ex) {
                    // Outside test mode a failed write is dropped without a word, and the table is
                    // simply not saved.
                    if (Global.testMode) {
                        new MsgBox(new JFrame(), "DesktopApplication1", "Can't write hashtable");
                    }
                }
            }
        });
        // pack sizes the frame around the panel's preferred size and the menu bar. Centring with a
        // null component comes after it because centring uses that size.
        frame.pack();
        frame.setLocationRelativeTo(null);
        return frame;
    }

    static JMenuBar CreateMenuBar(DrawingPanel panel) {
        JMenu board = new JMenu("Board");
        // Each check box starts from the current Global value, so a menu bar made later shows the
        // same state.
        JCheckBoxMenuItem flip = new JCheckBoxMenuItem("Flip board", Global.flipped);
        flip.addActionListener(e -> {
            Global.flipped = flip.isSelected();
            panel.repaint();
        });
        board.add(flip);
        JCheckBoxMenuItem lastMove = new JCheckBoxMenuItem("Show last move", Global.showLastMove);
        lastMove.addActionListener(e -> {
            Global.showLastMove = lastMove.isSelected();
            panel.repaint();
        });
        board.add(lastMove);

        JMenu game = new JMenu("Game");
        JMenuItem back = new JMenuItem("Back");
        // Back and Forward use the shown board's moveNr as the index into playedMoves, where entry
        // k is the position after k plies. At either end ShowPlayedPosition ignores the index; for
        // example, Back at moveNr 0 asks for -1 and nothing happens.
        back.addActionListener(e -> ShowPlayedPosition(Global.shownBoard.moveNr - 1, panel));
        game.add(back);
        JMenuItem forward = new JMenuItem("Forward");
        forward.addActionListener(e -> ShowPlayedPosition(Global.shownBoard.moveNr + 1, panel));
        game.add(forward);

        JMenu computer = new JMenu("Computer");
        JCheckBoxMenuItem play = new JCheckBoxMenuItem("Play against the computer", Global.opponent != 0);
        // No repaint here, since the board itself does not change.
        play.addActionListener(e -> Global.opponent = play.isSelected() ? 1 : 0);
        computer.add(play);
        computer.addSeparator();
        ButtonGroup search = new ButtonGroup();
        for (int d = 2; d <= 6; d++) {
            // A copy of d is needed, since a lambda can capture only effectively final locals.
            int depth = d;
            // All nine radio items share one ButtonGroup, so at most one is selected. This one
            // starts selected only if depth mode is set with this depth.
            JRadioButtonMenuItem item = new JRadioButtonMenuItem("Depth " + depth, Global.timeDepth == 1 && Global.depth == depth);
            item.addActionListener(e -> {
                Global.timeDepth = 1;
                Global.depth = depth;
            });
            search.add(item);
            computer.add(item);
        }
        for (int seconds : new int[] {1, 3, 10, 30}) {
            // With the defaults (timeDepth 2, timePerMove 3000), the 3 s item starts selected,
            // since 3 * 1000 == 3000.
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(seconds + " s per move", Global.timeDepth != 1 && Global.timePerMove == seconds * 1000);
            item.addActionListener(e -> {
                // Any value other than 1 means time mode; 2 is what this menu writes.
                Global.timeDepth = 2;
                Global.timePerMove = seconds * 1000;
            });
            search.add(item);
            computer.add(item);
        }

        JMenuBar bar = new JMenuBar();
        bar.add(board);
        bar.add(game);
        bar.add(computer);
        return bar;
    }

    /**
     * Shows position k of the game, its circles and its messages; ignored while the computer
     * thinks and beyond either end of the game. A move made here replaces the moves that followed.
     */
    static void ShowPlayedPosition(int k, DrawingPanel panel) {
        if (Global.blockGUI || (k < 0) || (k >= Global.playedMoves.size())) {
            return;
        }
        // The board and circles are taken through getACopy and GetACopy. The messages object is
        // the list's own, as MenuTest checks with assertSame.
        Global.shownBoard = Global.playedMoves.get(k).getACopy();
        Global.mCircles = Global.cMoves.get(k).GetACopy();
        Global.mMessages = Global.messages2.get(k);
        panel.repaint();
    }
}
