/*
 * Plays games on a DrawingPanel through TestBoards, which paints the panel into an image and drags
 * pieces between named squares. Each test then checks what Global holds: the shown board, the
 * playedMoves history and the message lines. Every test makes a fresh panel with
 * TestBoards.NewPanel first. The tests that expect a computer reply wait on the panel's cAT
 * thread, and the promotion test answers the modal dialog from a second thread.
 */
package desktopapplication1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the board panel, played through its own mouse handlers.
 */
class DrawingPanelTest {

    static Color Pixel(BufferedImage image, String square, int dx) {
        int[] c = TestBoards.ScreenCentre(square);
        // Color(int) drops the alpha of getRGB, so the result compares equal to opaque colours.
        return new Color(image.getRGB(c[0] + dx, c[1]));
    }

    @Test
    void startShowsBoardPiecesAndMessages() {
        DrawingPanel panel = TestBoards.NewPanel(0);
        BufferedImage image = TestBoards.Paint(panel);
        // beside the letter, inside the disc
        assertEquals(Color.white, Pixel(image, "e1", -22));
        assertEquals(Color.black, Pixel(image, "e8", -22));
        assertEquals(new Color(245, 152, 75), Pixel(image, "e4", -22)); // a light, empty square
        assertEquals("Move 0", Global.mMessages.messages[1]);
    }

    @Test
    void legalDropIsPlayedAndOthersArePutBack() {
        DrawingPanel panel = TestBoards.NewPanel(0);
        Board start = Global.shownBoard.getACopy();
        TestBoards.Drag(panel, "e2", "e5"); // illegal
        TestBoards.Drag(panel, "e2", "e2"); // its own square
        TestBoards.Drag(panel, "e7", "e5"); // black, with white to move
        assertTrue(start.IsEqualTo(Global.shownBoard));
        // The three refused drops leave only the start position in the history.
        assertEquals(1, Global.playedMoves.size());

        TestBoards.Drag(panel, "e2", "e4");
        assertEquals(1, Global.shownBoard.pieces[TestBoards.Square("e4")]);
        assertEquals(0, Global.shownBoard.pieces[TestBoards.Square("e2")]);
        assertEquals(1, Global.shownBoard.moveNr);
        assertEquals("Move 1", Global.mMessages.messages[1]);
        assertEquals(2, Global.playedMoves.size());
    }

    @Test
    void castlingAndEnPassantByDrag() {
        DrawingPanel panel = TestBoards.NewPanel(0);
        // f7f5 double-steps beside the pawn on e5, so e5f6 takes en passant and empties f5.
        TestBoards.Moves(panel, "e2e4 d7d5 e4e5 f7f5 e5f6");
        assertEquals(1, Global.shownBoard.pieces[TestBoards.Square("f6")]);
        assertEquals(0, Global.shownBoard.pieces[TestBoards.Square("f5")]);
        // e1g1 drags the king two squares, and castling also puts the rook (code 2) on f1. There
        // are eleven plies in all, so moveNr is 11.
        TestBoards.Moves(panel, "g8f6 g1f3 b8c6 f1c4 c8e6 e1g1");
        Board b = Global.shownBoard;
        assertEquals(6, b.pieces[TestBoards.Square("g1")]);
        assertEquals(2, b.pieces[TestBoards.Square("f1")]);
        assertEquals(11, b.moveNr);

        // plain pawn captures with a pawn behind the target while another pawn just double-stepped
        panel = TestBoards.NewPanel(0);
        TestBoards.Moves(panel, "e2e4 d7d5 e4e5 d8d6 g1f3 h7h5 e5d6");
        assertEquals(1, Global.shownBoard.pieces[TestBoards.Square("d6")]);
        // The black pawn on d5 stays, so the queen capture was not taken for en passant.
        assertEquals(7, Global.shownBoard.pieces[TestBoards.Square("d5")]);
        panel = TestBoards.NewPanel(0);
        // Here black's pawn on d4 takes the queen on e3 just after a2a4, and the white pawn on e4
        // must stay.
        TestBoards.Moves(panel, "e2e4 d7d5 d1e2 d5d4 e2e3 g8f6 a2a4 d4e3");
        assertEquals(7, Global.shownBoard.pieces[TestBoards.Square("e3")]);
        assertEquals(1, Global.shownBoard.pieces[TestBoards.Square("e4")]);
    }

    @Test
    void promotionThroughTheDialog() throws Exception {
        DrawingPanel panel = TestBoards.NewPanel(0);
        TestBoards.Moves(panel, "h2h4 g7g5 h4g5 f8g7 g5g6 e7e6 g6h7 a7a6");
        // The promotion dialog is modal, so Drag does not return until a button is clicked;
        // another thread has to click it.
        Thread chooser = new Thread(() -> ClickWhenShown("Knight"));
        chooser.start();
        TestBoards.Drag(panel, "h7", "g8"); // takes the knight and promotes
        chooser.join(10000);
        // 3 is a white knight, as PromotionJDialog writes it.
        assertEquals(3, Global.shownBoard.pieces[TestBoards.Square("g8")]);
        assertEquals(9, Global.shownBoard.moveNr);
    }

    static void ClickWhenShown(String button) {
        // At most 200 looks, 50 ms apart, which is about the 10 s the test waits in join.
        for (int tries = 0; tries < 200; tries++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof PromotionJDialog && w.isShowing()) {
                    for (java.awt.Component c : ((PromotionJDialog) w).getContentPane().getComponents()) {
                        // The content pane holds only the dialog's buttons, so the cast holds.
                        if (((JButton) c).getText().equals(button)) {
                            // The click runs on the event thread; it disposes the dialog and lets
                            // the modal wait in Drag end.
                            SwingUtilities.invokeLater(((JButton) c)::doClick);
                            return;
                        }
                    }
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    void computerRepliesWithALegalMove() throws Exception {
        DrawingPanel panel = TestBoards.NewPanel(1);
        TestBoards.Drag(panel, "e2", "e4");
        // The computer's search runs on cAT, and the assertions wait until it has ended, for at
        // most 60 s.
        panel.cAT.join(60000);
        Board b = Global.shownBoard;
        // The human move and the reply give moveNr 2 and three positions in the history.
        assertEquals(2, b.moveNr);
        assertEquals(3, Global.playedMoves.size());
        assertFalse(Global.blockGUI);
        // the circles mark a black piece that moved
        assertTrue(Global.mCircles.showThis[0] && Global.mCircles.showThis[1]);
        int to = Global.mCircles.circles[1];
        assertTrue(b.pieces[to] >= 7, "black piece on " + to);
        // The from square of the reply is empty afterwards.
        assertEquals(0, b.pieces[Global.mCircles.circles[0]]);
        assertTrue(Global.mMessages.messages[3].startsWith("Depth: 2 /"), Global.mMessages.messages[3]);
        assertTrue(Global.mMessages.messages[5].startsWith("Nodes: "));
    }

    @Test
    void mateAndRepetitionMessagesByDrag() {
        DrawingPanel panel = TestBoards.NewPanel(0);
        // Both knights go out and back twice, so the start position is on the board for the third
        // time after eight plies.
        TestBoards.Moves(panel, "g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1 f6g8");
        assertEquals("Remis 3 fold repetition", Global.mMessages.messages[2]);

        panel = TestBoards.NewPanel(0);
        // This is the fool's mate: there is no message before the last move, and mate follows
        // d8h4.
        TestBoards.Moves(panel, "f2f3 e7e5 g2g4");
        assertEquals("", Global.mMessages.messages[2]);
        TestBoards.Moves(panel, "d8h4");
        assertEquals("Game Over black wins", Global.mMessages.messages[2]);
    }
}
