/*
 * Clicks the window's menu items by their text, on a bar made with
 * DesktopApplication1.CreateMenuBar for a fresh panel. It then checks the Global settings, the
 * painted pixels, the state of the computer's thread and the game history. Click walks every item
 * of every menu and fails the test with IllegalArgumentException when no item has the text.
 */
package desktopapplication1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * The menu bar of the window, clicked as a user does.
 */
class MenuTest {

    static void Click(JMenuBar bar, String text) {
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                // getItem returns null for a separator, such as the one in the Computer menu.
                if ((item != null) && item.getText().equals(text)) {
                    item.doClick();
                    return;
                }
            }
        }
        throw new IllegalArgumentException(text);
    }

    @Test
    void flippedBoardShowsBlackBelowAndStillPlaysE2E4() {
        DrawingPanel panel = TestBoards.NewPanel(0);
        Click(DesktopApplication1.CreateMenuBar(panel), "Flip board");
        assertTrue(Global.flipped);
        BufferedImage image = TestBoards.Paint(panel);
        // This assumes a 40 pixel margin and 70 pixel squares. x 53 is on the disc, left of the
        // letter in the first column, and y 565 is the middle of the bottom row, where the flipped
        // board has h8's black rook.
        assertEquals(Color.black, new Color(image.getRGB(40 + 13, 40 + 7 * 70 + 35))); // bottom left: h8
        assertEquals(Color.white, new Color(image.getRGB(40 + 13, 40 + 35))); // top left: h1
        // Dragging by square names still plays the white pawn on the flipped board.
        TestBoards.Drag(panel, "e2", "e4");
        assertEquals(1, Global.shownBoard.pieces[TestBoards.Square("e4")]);
        assertEquals(1, Global.shownBoard.moveNr);
    }

    static int LightGrayPixels(BufferedImage image, String square) {
        int[] c = TestBoards.ScreenCentre(square);
        int count = 0;
        // This is the 70 by 70 box around the square's centre; the lightGray pixels in it are the
        // mark of a circled square.
        for (int x = c[0] - 35; x < c[0] + 35; x++) {
            for (int y = c[1] - 35; y < c[1] + 35; y++) {
                if (image.getRGB(x, y) == Color.lightGray.getRGB()) count++;
            }
        }
        return count;
    }

    @Test
    void showLastMoveTurnsTheCirclesOffAndOn() {
        DrawingPanel panel = TestBoards.NewPanel(0);
        JMenuBar bar = DesktopApplication1.CreateMenuBar(panel);
        TestBoards.Drag(panel, "e2", "e4");
        // e2 is the from square of the last move, circle 0.
        assertTrue(LightGrayPixels(TestBoards.Paint(panel), "e2") > 0);
        Click(bar, "Show last move");
        // Once unticked, the circle is no longer painted; ticking it again brings it back.
        assertEquals(0, LightGrayPixels(TestBoards.Paint(panel), "e2"));
        Click(bar, "Show last move");
        assertTrue(LightGrayPixels(TestBoards.Paint(panel), "e2") > 0);
    }

    @Test
    void twoPeopleMoveInTurnWithoutAReply() {
        DrawingPanel panel = TestBoards.NewPanel(1);
        // The box starts ticked because opponent is 1, so the click sets opponent to 0.
        Click(DesktopApplication1.CreateMenuBar(panel), "Play against the computer");
        assertEquals(0, Global.opponent);
        TestBoards.Moves(panel, "e2e4 e7e5");
        // NEW means the computer's thread was never started.
        assertEquals(Thread.State.NEW, panel.cAT.getState());
        assertEquals(7, Global.shownBoard.pieces[TestBoards.Square("e5")]);
        assertEquals(2, Global.shownBoard.moveNr);
    }

    @Test
    void timePerMoveStopsTheSearchAndFixedDepthStopsAtItsDepth() throws Exception {
        DrawingPanel panel = TestBoards.NewPanel(1);
        JMenuBar bar = DesktopApplication1.CreateMenuBar(panel);
        // Time mode with 1000 ms; timer1 then sets stopSearch when the second is up.
        Click(bar, "1 s per move");
        long start = System.currentTimeMillis();
        TestBoards.Drag(panel, "e2", "e4");
        panel.cAT.join(30000);
        long took = System.currentTimeMillis() - start;
        assertTrue(Global.stopSearch);
        // The move took at least the full second and well under 10 s.
        assertTrue((took >= 1000) && (took < 10000), "took " + took);
        assertEquals(2, Global.shownBoard.moveNr);

        // Back to depth mode: the search stops at depth 3, and the message says so.
        Click(bar, "Depth 3");
        TestBoards.Drag(panel, "d2", "d4");
        panel.cAT.join(60000);
        assertEquals(4, Global.shownBoard.moveNr);
        assertTrue(Global.mMessages.messages[3].startsWith("Depth: 3 /"), Global.mMessages.messages[3]);
    }

    @Test
    void backAndForwardAndANewMoveFromAnEarlierPosition() {
        DrawingPanel panel = TestBoards.NewPanel(0);
        JMenuBar bar = DesktopApplication1.CreateMenuBar(panel);
        TestBoards.Moves(panel, "e2e4 e7e5 g1f3 b8c6");
        Click(bar, "Back");
        Click(bar, "Back");
        assertTrue(Global.shownBoard.IsEqualTo(Global.playedMoves.get(2)));
        // The circle arrays are equal, and ShowPlayedPosition gives the shown circles their own
        // copy through GetACopy.
        assertTrue(Arrays.equals(Global.cMoves.get(2).circles, Global.mCircles.circles));
        // The messages are the list's own object, not a copy.
        assertSame(Global.messages2.get(2), Global.mMessages);
        // While blockGUI is set, Back is ignored, so moveNr stays 2.
        Global.blockGUI = true; // the computer thinks
        Click(bar, "Back");
        Global.blockGUI = false;
        assertEquals(2, Global.shownBoard.moveNr);
        Click(bar, "Forward");
        assertTrue(Global.shownBoard.IsEqualTo(Global.playedMoves.get(3)));

        // Back to position 2, then d2d4 replaces g1f3 and b8c6. Every history list, gMHMArL too,
        // is cut back to four entries.
        Click(bar, "Back");
        TestBoards.Drag(panel, "d2", "d4");
        assertEquals(4, Global.playedMoves.size());
        assertEquals(4, Global.cMoves.size());
        assertEquals(4, Global.messages2.size());
        assertEquals(4, Global.gMHMArL.size());
        assertEquals(1, Global.playedMoves.get(3).pieces[TestBoards.Square("d4")]);
        // 9 is a black knight, still on b8.
        assertEquals(9, Global.playedMoves.get(3).pieces[TestBoards.Square("b8")]); // the knight move is gone
        // Position 3 is now the last one, so Forward is ignored.
        Click(bar, "Forward"); // already at the end
        assertEquals(3, Global.shownBoard.moveNr);
    }
}
