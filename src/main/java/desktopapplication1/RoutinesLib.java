package desktopapplication1;

/**
 * Piece values and square tables for the incremental evaluation, from white's side: white pieces
 * (1..6) count positive, black pieces (7..12) negative, empty squares (0) nothing. Black reads
 * white's table on the square mirrored across the middle rank, so the start position sums to 0.
 */
public class RoutinesLib {
    // 0 empty, 1 pawn, 2 rook, 3 knight, 4 bishop, 5 queen, 6 king
    private static final int[] pieceValue = {0, 100, 500, 300, 310, 900, 0};

    public int returnPieceValue(int type) {
        if (type > 6) {
            return -pieceValue[type - 6];
        }
        return pieceValue[type];
    }

    public int returnPieceSquareValue(int type, int square) {
        if (type > 6) {
            // square ^ 56 keeps the column and mirrors the row
            return -WhiteSquareValue(type - 6, square ^ 56);
        }
        return WhiteSquareValue(type, square);
    }

    /**
     * A bonus for being near the centre, and for pawns for having advanced.
     */
    private int WhiteSquareValue(int type, int square) {
        int column = square % 8;
        int row = square / 8;
        int centre = Math.min(column, 7 - column) + Math.min(row, 7 - row); // 0 in a corner, 6 in the middle
        switch (type) {
            case 1:
                return 5 * Math.max(row - 1, 0) + 2 * Math.min(column, 7 - column);
            case 2:
                return 2 * Math.min(column, 7 - column);
            case 3:
                return 5 * centre;
            case 4:
                return 3 * centre;
            case 5:
                return 2 * centre;
            case 6:
                return -3 * centre; // the king stays back, away from the centre
            default:
                return 0;
        }
    }
}
