/*
 * Draws every chess piece as an antialiased disc with its letter centred on it; the six public
 * methods differ only in the letter they hand to DrawPieceDisc. mind8 is the side of one square
 * and offset is the margin before the first square, both in pixels. With mind8 70 and offset 40,
 * the piece at x 4, y 0 gets the square whose top-left corner is at (320, 530).
 */
package desktopapplication1;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

/**
 * Draws the pieces, each as a disc in its colour with the piece's letter. x is the screen column
 * from the left and y the row counted from the bottom, both fractional while a piece is dragged.
 */
public class DrawRoutines {

    public void DrawPawn(Graphics2D gr, double mind8, double offset, double x, double y, boolean white) {
        DrawPieceDisc(gr, mind8, offset, x, y, white, "P");
    }

    public void DrawRook(Graphics2D gr, double mind8, double offset, double x, double y, boolean white) {
        DrawPieceDisc(gr, mind8, offset, x, y, white, "R");
    }

    public void DrawKnight(Graphics2D gr, double mind8, double offset, double x, double y, boolean white) {
        DrawPieceDisc(gr, mind8, offset, x, y, white, "N");
    }

    public void DrawBishop(Graphics2D gr, double mind8, double offset, double x, double y, boolean white) {
        DrawPieceDisc(gr, mind8, offset, x, y, white, "B");
    }

    public void DrawQueen(Graphics2D gr, double mind8, double offset, double x, double y, boolean white) {
        DrawPieceDisc(gr, mind8, offset, x, y, white, "Q");
    }

    public void DrawKing(Graphics2D gr, double mind8, double offset, double x, double y, boolean white) {
        DrawPieceDisc(gr, mind8, offset, x, y, white, "K");
    }

    private void DrawPieceDisc(Graphics2D gr, double mind8, double offset, double x, double y, boolean white, String letter) {
        // The hint stays set on gr after this method returns.
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // the square's top-left pixel
        double left = offset + mind8 * x;
        // 7 - y puts row 0 at the bottom of the screen.
        double top = offset + mind8 * (7 - y);
        // The margin is 12% of the square on each side, so the disc is 76% wide: 8.4 and 53.2
        // pixels when mind8 is 70.
        double margin = mind8 * 0.12;
        Ellipse2D disc = new Ellipse2D.Double(left + margin, top + margin, mind8 - 2 * margin, mind8 - 2 * margin);
        Color fill = white ? Color.white : Color.black;
        Color ink = white ? Color.black : Color.white;
        gr.setColor(fill);
        gr.fill(disc);
        gr.setColor(ink);
        // The outline width is 1/30 of a square, about 2.3 pixels at mind8 70.
        gr.setStroke(new BasicStroke((float) (mind8 / 30)));
        gr.draw(disc);
        // The font size is 45% of the square, truncated: 31 points at mind8 70.
        gr.setFont(new Font(Font.SANS_SERIF, Font.BOLD, (int) (mind8 * 0.45)));
        FontMetrics fm = gr.getFontMetrics();
        float textX = (float) (left + (mind8 - fm.stringWidth(letter)) / 2);
        // The font's line height is centred in the square, and the ascent is added because
        // drawString takes the baseline.
        float textY = (float) (top + (mind8 - fm.getHeight()) / 2 + fm.getAscent());
        gr.drawString(letter, textX, textY);
    }
}
