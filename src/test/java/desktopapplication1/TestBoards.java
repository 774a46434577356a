/*
 * Builds chess test fixtures from a FEN string, counts perft nodes, and drives a DrawingPanel with
 * synthetic mouse events. FromFen fills the piece array, the twelve piece bitboards, castling and
 * en passant state, material, square-table score, hash values and the check flag. Perft recurses
 * through generated legal moves and the boards they produce. The panel helpers share the static
 * Global settings, so NewPanel sets them first, and ScreenCentre reads Global.flipped to mirror
 * square positions.
 */
package desktopapplication1;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Test helpers: a Board from a FEN position, perft move counts, and a board panel played by
 * drag and drop.
 */
class TestBoards {

    /**
     * A new game on an 800 x 640 panel, painted once so it knows its squares: offset 40, squares of
     * 70 pixels.
     */
    static DrawingPanel NewPanel(int opponent) {
        // Global fields are static and shared by every panel, so each new panel resets them.
        Global.opponent = opponent;
        Global.timeDepth = 1;
        Global.depth = 2;
        Global.flipped = false;
        Global.showLastMove = true;
        Global.blockGUI = false;
        DrawingPanel panel = new DrawingPanel(java.awt.Color.gray, new DrawRoutines());
        panel.setSize(800, 640);
        Paint(panel);
        return panel;
    }

    static BufferedImage Paint(DrawingPanel panel) {
        // The image matches the panel size, so the whole board is drawn and the image can be
        // returned for pixel checks.
        BufferedImage image = new BufferedImage(800, 640, BufferedImage.TYPE_INT_RGB);
        panel.paint(image.getGraphics());
        return image;
    }

    /** The centre of a square such as "e2" on the screen, as the board is shown. */
    static int[] ScreenCentre(String square) {
        int column = square.charAt(0) - 'a';
        // Rank 1 is the bottom screen row, so "e2" gives column 4 and row 6, which puts its centre
        // at (355, 495).
        int row = 7 - (square.charAt(1) - '1');
        if (Global.flipped) {
            column = 7 - column;
            row = 7 - row;
        }
        return new int[] {40 + 70 * column + 35, 40 + 70 * row + 35};
    }

    static int Square(String square) {
        // Board index with a1 = 0 and h8 = 63, so "e2" is 4 + 8 = 12; unlike ScreenCentre, it
        // ignores flipping.
        return (square.charAt(0) - 'a') + 8 * (square.charAt(1) - '1');
    }

    static void Drag(DrawingPanel panel, String from, String to) {
        int[] a = ScreenCentre(from);
        int[] b = ScreenCentre(to);
        panel.mousePressed(Mouse(panel, MouseEvent.MOUSE_PRESSED, a));
        // A drag event at the midpoint sits between the press and the release, so the panel gets a
        // full press, drag and release sequence.
        panel.mouseDragged(Mouse(panel, MouseEvent.MOUSE_DRAGGED, new int[] {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2}));
        panel.mouseReleased(Mouse(panel, MouseEvent.MOUSE_RELEASED, b));
    }

    static void Moves(DrawingPanel panel, String moves) {
        for (String move : moves.split(" ")) {
            // Only the first four characters of each space-separated move such as "e2e4" are read,
            // so any fifth character is ignored.
            Drag(panel, move.substring(0, 2), move.substring(2, 4));
        }
    }

    private static MouseEvent Mouse(DrawingPanel panel, int id, int[] xy) {
        return new MouseEvent(panel, id, System.currentTimeMillis(), 0, xy[0], xy[1], 1, false, MouseEvent.BUTTON1);
    }

    static Board FromFen(String fen) {
        GenerateMoves gM = new GenerateMoves();
        RoutinesLib rL = new RoutinesLib();
        String[] parts = fen.split(" ");
        Board b = new Board();
        b.pieces = new int[64];
        long[] bits = new long[13];
        // FEN lists rank 8 first, starting at a8 = 56; finishing a rank leaves square 8 past that
        // rank's start, so '/' steps back 16.
        int square = 56;
        for (char c : parts[0].toCharArray()) {
            if (c == '/') {
                square -= 16;
            } else if (Character.isDigit(c)) {
                square += c - '0';
            } else {
                // White pieces get codes 1 to 6 in PRNBQK order and black pieces 7 to 12; bits[0]
                // stays unused.
                int type = "PRNBQK".indexOf(Character.toUpperCase(c)) + 1;
                b.pieces[square] = Character.isUpperCase(c) ? type : type + 6;
                bits[b.pieces[square]] |= 1L << square;
                if (b.pieces[square] == 6) b.whiteKingPosition = square;
                if (b.pieces[square] == 12) b.blackKingPosition = square;
                square++;
            }
        }
        b.whitePawns = bits[1]; b.whiteRooks = bits[2]; b.whiteKnights = bits[3];
        b.whiteBishops = bits[4]; b.whiteQueen = bits[5]; b.whiteKing = bits[6];
        b.blackPawns = bits[7]; b.blackRooks = bits[8]; b.blackKnights = bits[9];
        b.blackBishops = bits[10]; b.blackQueen = bits[11]; b.blackKing = bits[12];
        b.allWhitePieces = bits[1] | bits[2] | bits[3] | bits[4] | bits[5] | bits[6];
        b.allBlackPieces = bits[7] | bits[8] | bits[9] | bits[10] | bits[11] | bits[12];
        b.allPieces = b.allWhitePieces | b.allBlackPieces;
        b.whosTurn = parts[1].equals("w");
        // Only the parity of moveNr follows from the side to move.
        b.moveNr = b.whosTurn ? 0 : 1;
        // a set bit is a lost right: 1 and 2 white king and queen side, 8 and 16 black
        String castling = parts[2];
        // For "KQ", both black rights are lost, giving 8 | 16 = 24.
        b.castlingRights = (castling.contains("K") ? 0 : 1) | (castling.contains("Q") ? 0 : 2)
                | (castling.contains("k") ? 0 : 8) | (castling.contains("q") ? 0 : 16);
        if (!parts[3].equals("-")) {
            int target = (parts[3].charAt(0) - 'a') + 8 * (parts[3].charAt(1) - '1');
            // With white to move and target d6 (43), the black pawn stands on d5 (35).
            b.enPassantPawnPos = b.whosTurn ? target - 8 : target + 8; // the pawn that double-stepped
        }
        // A FEN with only four fields gets a halfmove clock of zero.
        b.fiftyMovePawnRule = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
        b.material = gM.CalculateMaterialFromScratch(b);
        b.squareTableContribution = 0;
        for (int sq = 0; sq < 64; sq++) {
            b.squareTableContribution += rL.returnPieceSquareValue(b.pieces[sq], sq);
        }
        b.hashCheckSum = b.CalculateHashCheckSumFromScratch();
        b.hashTableEntry = b.CalculateHashTableEntryFromScratch();
        // Only the king of the side to move is tested for attack.
        b.isKingInCheck = gM.isSquareUnderAttack(b, b.whosTurn ? b.whiteKingPosition : b.blackKingPosition);
        return b;
    }

    static long Perft(GenerateMoves gM, Board b, int depth) {
        ArrayList<TakeAndTakeMoveBack> moves = new ArrayList<TakeAndTakeMoveBack>();
        gM.GenerateAllLegalMoves(b, 0, moves, false, false);
        // At depth 1 the move count is returned without building the child boards.
        if (depth == 1) {
            return moves.size();
        }
        ArrayList<Board> boards = new ArrayList<Board>();
        // Each child board is one ply deeper, and their leaf counts are summed.
        gM.GenerateAllBoards(b, moves, boards);
        long count = 0;
        for (Board next : boards) {
            count += Perft(gM, next, depth - 1);
        }
        return count;
    }
}
