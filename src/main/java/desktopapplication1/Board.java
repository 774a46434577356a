/*
 * Holds one chess position in two forms: twelve 64-bit bitboards, one per piece kind and color,
 * with bit i standing for square i, and the pieces array of codes 0 to 12 per square. It also
 * keeps side to move, castling flags, en passant square, counters, evaluation terms and Zobrist
 * hash keys. InitBoard fills both forms with the starting position and derives the union bitboards
 * and hash keys from them. getACopy and IsEqualTo copy or compare the listed fields one by one,
 * and CheckBoardIntegrity checks that the two forms and the castling flags agree. The hash methods
 * recompute keys from pieces, the en passant square, the castling flags and the side to move,
 * using tables in Global.zobristTable.
 */
package desktopapplication1;

import java.awt.Frame;

import javax.swing.JFrame;

public class Board {
    public boolean whosTurn; // true = white's turn
    /**
     * A set bit marks a lost right. CheckBoardIntegrity ties 0x1 and 0x2 to the white rooks on
     * squares 7 and 0, and 0x8 and 0x10 to the black rooks on 63 and 56. The hash methods read the
     * six low bits.
     */
    public int castlingRights; // flags for lost castling rights of both colors
    /**
     * One bitboard per piece kind, where bit i set means square i holds that piece, so square 0 is
     * the low bit and square 63 the sign bit.
     */
    public long whitePawns;
    public long whiteRooks;
    public long whiteKnights;
    public long whiteBishops;
    public long whiteQueen;
    public long whiteKing;
    public long blackPawns;
    public long blackRooks;
    public long blackKnights;
    public long blackBishops;
    public long blackQueen;
    public long blackKing;
    /**
     * Must equal the OR of the six white bitboards, or CheckBoardIntegrity fails; the same holds
     * for the black union and for allPieces as the OR of both unions.
     */
    public long allWhitePieces; // all white pieces together
    public long allBlackPieces; // all black pieces together
    public long allPieces; // all pieces of both colors together
    public int enPassantPawnPos; // -1 if no pawn may be taken en passant
    public boolean isKingInCheck; // is current player's king threatened? 
    public boolean pieceHasBeenTaken; // was a piece taken?
    /**
     * Must agree with the bitboards square by square. The hash methods use code minus 1 as the
     * Zobrist table column, so codes 1 to 12 select columns 0 to 11, and column 12 is taken by the
     * en passant square.
     */
    public int[] pieces;/* pieces on a chessboard
                     * 0: nothing, 1: pawn, 2: rook, 3: knight, 4: bishop, 5: queen, 6: king (white),
                     * 7 - 12: the same pieces in black */
    public int whiteKingPosition;
    public int blackKingPosition;
    /**
     * Even values must go with white to move and odd values with black, as CheckBoardIntegrity
     * enforces.
     */
    int moveNr; // non-negative integer
    int fiftyMovePawnRule; // 100: a draw is possible meaning 50 move for both colors without a pawn move
    public int OneSidedMobility;
    public int material;
    public int squareTableContribution;
    public int whiteKingTropism;
    public int blackKingTropism;
    public int val; // this board's current board value
    public int positionRepeatsUpTo2;
    /**
     * Zobrist key of the position without depth; hashTableEntry is its int counterpart built from
     * separate int tables, and InitBoard leaves the WithDepth pair at 0.
     */
    public long hashCheckSum;
    public int hashTableEntry;
    public long hashCheckSumWithDepth;
    public int hashTableEntryWithDepth;
    
    /**
     * Every new Board starts as the initial position, so getACopy overwrites a fresh starting
     * board rather than an empty one.
     */
    public Board() {
        InitBoard();
    }

    /**
     * Copies the listed fields into a new Board. The pieces array is copied element by element so
     * the copy gets its own array, while the long bitboards are plain values.
     */
    public Board getACopy() {
        Board newB = new Board();
        int i;
        newB.whosTurn = this.whosTurn;
        newB.whitePawns = this.whitePawns;
        newB.whiteRooks = this.whiteRooks;
        newB.whiteKnights = this.whiteKnights;
        newB.whiteBishops = this.whiteBishops;
        newB.whiteQueen = this.whiteQueen;
        newB.whiteKing = this.whiteKing;
        newB.blackPawns = this.blackPawns;
        newB.blackRooks = this.blackRooks;
        newB.blackKnights = this.blackKnights;
        newB.blackBishops = this.blackBishops;
        newB.blackQueen = this.blackQueen;
        newB.blackKing = this.blackKing;
        
        newB.allWhitePieces = this.allWhitePieces;
        newB.allBlackPieces = this.allBlackPieces;
        newB.allPieces = this.allPieces;
        
        newB.enPassantPawnPos = this.enPassantPawnPos;
        newB.isKingInCheck = this.isKingInCheck;
        newB.pieceHasBeenTaken = this.pieceHasBeenTaken;
        
        // Relies on both arrays being 64 long, which InitBoard guarantees for the new board.
        for (i = 0; i < this.pieces.length; i++) {
            newB.pieces[i] = this.pieces[i];
        }

        newB.whosTurn = this.whosTurn;
       
        newB.whiteKingPosition = this.whiteKingPosition;
        newB.blackKingPosition = this.blackKingPosition;

        newB.castlingRights = this.castlingRights;
        newB.moveNr = this.moveNr;
        newB.fiftyMovePawnRule = this.fiftyMovePawnRule;
                
        newB.material = this.material;
        newB.squareTableContribution = this.squareTableContribution;
        newB.OneSidedMobility = this.OneSidedMobility;
        newB.val = this.val;
                
        newB.positionRepeatsUpTo2 = this.positionRepeatsUpTo2;
        
        newB.hashCheckSum = this.hashCheckSum;
        newB.hashTableEntry = this.hashTableEntry;
        newB.hashCheckSumWithDepth = this.hashCheckSumWithDepth;
        newB.hashTableEntryWithDepth = this.hashTableEntryWithDepth;
        
        return newB;
    }

    /**
     * Returns false at the first differing field, so the order of the tests only affects speed.
     * The test-mode search in ChessAnalyzingThread uses it to check that a stopped search left its
     * board unchanged.
     */
    public boolean IsEqualTo(Board inB) {
        
        int i;
        if (inB.enPassantPawnPos != this.enPassantPawnPos) return(false);
        if (inB.isKingInCheck != this.isKingInCheck) return(false);
        if (inB.pieceHasBeenTaken != this.pieceHasBeenTaken) return (false);
        if (inB.whitePawns != this.whitePawns) return false;
        if (inB.whiteRooks != this.whiteRooks) return false;
        if (inB.whiteKnights != this.whiteKnights) return false;
        if (inB.whiteBishops != this.whiteBishops) return false;
        if (inB.whiteQueen != this.whiteQueen) return false;
        if (inB.whiteKing != this.whiteKing) return false;
        if (inB.blackPawns != this.blackPawns) return false;
        if (inB.blackRooks != this.blackRooks) return false;
        if (inB.blackKnights != this.blackKnights) return false;
        if (inB.blackBishops != this.blackBishops) return false;
        if (inB.blackQueen != this.blackQueen) return false;
        if (inB.blackKing != this.blackKing) return false;
        for (i = 0; i < this.pieces.length; i++) {
            if (inB.pieces[i] != this.pieces[i]) return(false);
        }
        if (inB.whosTurn != this.whosTurn) return(false);
        if (inB.castlingRights != this.castlingRights) return(false);
        if (inB.whiteKingPosition != this.whiteKingPosition) return(false);
        if (inB.blackKingPosition != this.blackKingPosition) return(false);
        if (inB.allWhitePieces != this.allWhitePieces) return(false);
        if (inB.allBlackPieces != this.allBlackPieces) return(false);
        if (inB.allPieces != this.allPieces) return(false);
        if (inB.moveNr != this.moveNr) return(false);
        if (inB.fiftyMovePawnRule != this.fiftyMovePawnRule) return(false);
        if (inB.material != this.material) return(false);
        if (inB.squareTableContribution != this.squareTableContribution) return(false);
        if (inB.OneSidedMobility != this.OneSidedMobility) return(false);
        if (inB.val != this.val) return(false);
        if (inB.positionRepeatsUpTo2 != this.positionRepeatsUpTo2) return(false);

        // hash
        if (inB.hashCheckSum != this.hashCheckSum) return (false);
        if (inB.hashTableEntry != this.hashTableEntry) return (false);
        if (inB.hashCheckSumWithDepth != this.hashCheckSumWithDepth) return (false);
        if (inB.hashTableEntryWithDepth != this.hashTableEntryWithDepth) return (false);
        
        return(true);
    }
    
    public void InitBoard() {
        whosTurn = true;
        castlingRights = 0;
        isKingInCheck = false;
        pieceHasBeenTaken = false;

        int i;

        // says no pawns may be taken en passant
        enPassantPawnPos = -1;

        // 255 shifted by 8 sets bits 8 to 15, the white pawn row; shifting by 48 instead gives
        // bits 48 to 55.
        whitePawns = Long.parseLong("11111111",2) << 8;
        blackPawns = Long.parseLong("11111111",2) << 48;

        // Rooks sit on bits 0 and 7; shifting a white bitboard left by 56 moves the first row to
        // the last, giving the black rooks bits 56 and 63.
        whiteRooks = Long.parseLong("1",2);
        whiteRooks |= Long.parseLong("1",2) << 7;
        blackRooks = whiteRooks << 56;

        whiteKnights = Long.parseLong("1",2) << 1;
        whiteKnights |= Long.parseLong("1",2) << 6;
        blackKnights = whiteKnights << 56;

        whiteBishops = Long.parseLong("1",2) << 2;
        whiteBishops |= Long.parseLong("1",2) << 5;
        blackBishops = whiteBishops << 56;

        whiteQueen = Long.parseLong("1",2) << 3;
        blackQueen = whiteQueen << 56;

        whiteKing = Long.parseLong("1",2) << 4;
        blackKing = whiteKing << 56;

        pieces = new int[64];

        pieces[0] = 2;  // rook
        pieces[1] = 3;  // knight
        pieces[2] = 4;  // bishop
        pieces[3] = 5;  // queen
        pieces[4] = 6;  // king
        pieces[5] = 4; // bishop
        pieces[6] = 3; // knight
        pieces[7] = 2; // rook

        for (i = 8; i < 16; i++) { // pawn
            pieces[i] = 1; 
        }

        //mirroring all this to pieces 56 - 63
        for (i = 0; i < 8; i++) {
            // White codes plus 6 give the black codes, e.g. rook 2 on square 0 becomes 8 on square
            // 56, and king 6 on square 4 becomes 12 on square 60.
            pieces[i + 56] = pieces[i] + 6;
        }

        //mirroring the pawns to pieces 48 - 55
        for (i = 8; i < 16; i++) { // pawn
            // i + 40 maps squares 8 to 15 onto 48 to 55, and pawn code 1 becomes 7.
            pieces[i + 40] = pieces[i] + 6; 
        }

        this.whiteKingPosition = 4;
        this.blackKingPosition = 60;
        whosTurn = true;
        moveNr = 0;
        fiftyMovePawnRule = 0;
        material = 0;
        squareTableContribution = 0;
        OneSidedMobility = 0;
        val = 0;
        positionRepeatsUpTo2 = 0;

        // The unions and then the hash keys must come after the bitboards, pieces, en passant,
        // castling and turn fields are set, because the hash methods read those fields.
        allWhitePieces = whitePawns | whiteRooks | whiteKnights | whiteBishops | whiteQueen | whiteKing;
        allBlackPieces = blackPawns | blackRooks | blackKnights | blackBishops | blackQueen | blackKing;
        allPieces = allWhitePieces | allBlackPieces;
        
        // set our hash keys
        hashCheckSum = CalculateHashCheckSumFromScratch();
        hashTableEntry = CalculateHashTableEntryFromScratch();
        // set no values in the hashTable yet
        hashCheckSumWithDepth = 0;
        hashTableEntryWithDepth = 0;
    }

    /**
     * Returns true only when the pieces array, bitboards, unions, turn, king positions and
     * castling flags agree. Some failures first open ShowBitBoard windows showing the mismatching
     * bitboards.
     */
    public boolean CheckBoardIntegrity() {
        // compares every square of pieces[] with the bitboards
        long bitMask = 1;
        // bitMask is shifted once per square, so at square i it holds bit i only; a square code
        // outside 0 to 12 returns false at once.
        for (int i = 0; i < this.pieces.length; i++) {
            if (this.pieces[i] == 0) {
                if ((bitMask & this.allPieces) != 0) {
                    new ShowBitBoard(new Frame(), this.allPieces);
                    new ShowBitBoard(new Frame(), bitMask);
                    return false;
                }
            } else if ((this.pieces[i] > 0) && (this.pieces[i] < 7)) {
                // For an occupied square only the bitboard of its own code is tested, and a
                // missing bit there returns false.
                switch (this.pieces[i]) {
                    case 1:
                        if ((bitMask & this.whitePawns) == 0) {
                            return false;
                        }
                        break;
                    case 2:
                        if ((bitMask & this.whiteRooks) == 0) {
                            new ShowBitBoard(new Frame(), bitMask);
                            new ShowBitBoard(new Frame(), this.whiteRooks);
                            return false;
                        }
                        break;
                    case 3:
                        if ((bitMask & this.whiteKnights) == 0) {
                            return false;
                        }
                        break;
                    case 4:
                        if ((bitMask & this.whiteBishops) == 0) {
                            return false;
                        }
                        break;
                    case 5:
                        if ((bitMask & this.whiteQueen) == 0) {
                            return false;
                        }
                        break;
                    case 6:
                        if ((bitMask & this.whiteKing) == 0) {
                            return false;
                        }
                        break;
                    default:
                        return false;
                }
            } /* if (piece = white) */ 
            else if ((this.pieces[i] > 6) && (this.pieces[i] < 13)) {
                switch(this.pieces[i]) {
                    case 7:
                        if ((bitMask & this.blackPawns) == 0) {
                            return false;
                        }
                        break;
                    case 8:
                        if ((bitMask & this.blackRooks) == 0) {
                            return false;
                        }
                        break;
                    case 9:
                        if ((bitMask & this.blackKnights) == 0) {
                            return false;
                        }
                        break;
                    case 10:
                        if ((bitMask & this.blackBishops) == 0) {
                            return false;
                        }
                        break;
                    case 11:
                        if ((bitMask & this.blackQueen) == 0) {
                            return false;
                        }
                        break;
                    case 12:
                        if ((bitMask & this.blackKing) == 0) {
                            return false;
                        }
                        break;
                    default:
                        return false;
                }
            }
            else return false;
            bitMask = bitMask << 1;
        }
        
        // Unions must equal the OR of their parts exactly, which also catches a union bit with no
        // piece bitboard behind it.
        if (this.allWhitePieces != (this.whitePawns | this.whiteRooks | this.whiteKnights | this.whiteBishops | this.whiteQueen | this.whiteKing)) return false;
        
        if (this.allBlackPieces != (this.blackPawns | this.blackRooks | this.blackKnights | this.blackBishops | this.blackQueen | this.blackKing)) {
            new ShowBitBoard(new Frame(), this.allBlackPieces);
            new ShowBitBoard(new Frame(), (this.blackPawns | this.blackRooks | this.blackKnights | this.blackBishops | this.blackQueen | this.blackKing));
            return false;
        }
        
        if (this.allPieces != (this.allWhitePieces | this.allBlackPieces)) {
            new ShowBitBoard(new Frame(), this.allPieces);
            new ShowBitBoard(new Frame(), this.allWhitePieces);
            new ShowBitBoard(new Frame(), this.allBlackPieces);
            new ShowBitBoard(new Frame(), this.allWhitePieces | this.allBlackPieces);
            return false;
        }
        
        // moveNr starts at 0 with white to move, so e.g. moveNr 3 must have whosTurn false.
        if ((moveNr % 2 == 1) && (whosTurn == true)) {
            return false;
        }
        
        if ((moveNr % 2 == 0) && (whosTurn == false)) {
            return false;
        }
        
        if ((this.whiteKingPosition != -1) && (this.pieces[this.whiteKingPosition] != 6)) return false;
        if ((this.blackKingPosition != -1) && (this.pieces[this.blackKingPosition] != 12)) return false;
        
        // A king off its starting square needs both of its color's flags set: 0x3 is 0x1|0x2 for
        // white, and 0x18 is 0x8|0x10 for black.
        if (this.whiteKingPosition != 4) {
            // the king has moved, so no castling right may be left
            if ((this.castlingRights & 0x3) != 0x3) return false;
        }
       
        if (this.blackKingPosition != 60) {
            // the king has moved, so no castling right may be left
            if ((this.castlingRights & 0x18) != 0x18) return false;
        }
        
        // A corner without its own rook needs that rook's flag set: square 7 with 0x1, 0 with 0x2,
        // 63 with 0x8, and 56 with 0x10.
        if (this.pieces[7] != 2) {
            if ((this.castlingRights & 0x1) != 0x1) return false;
        }
       
        if (this.pieces[0] != 2) {
            if ((this.castlingRights & 0x2) != 0x2) return false;
        }
       
        if (this.pieces[63] != 8) {
            if ((this.castlingRights & 0x8) != 0x8) return false;
        }
        if (this.pieces[56] != 8) {
            if ((this.castlingRights & 0x10) != 0x10) return false;
        }
        
        return true;
    }

    /**
     * Recomputes the key without depth, and in test mode shows an error box if it differs from the
     * stored hashCheckSum. It then XORs in the key for depth, so the same position searched to
     * different depths gets different keys. depth must be a valid index of zobristTable.depth.
     */
    public long CalculateHashCheckSumFromScratch(int depth) {
        long checkSum = CalculateHashCheckSumFromScratch();
        if ((Global.testMode) && (this.hashCheckSum != checkSum)) new MsgBox(new JFrame(), "CalculateHashCheckSumFromScratch", "Error 1");
        checkSum ^= Global.zobristTable.depth[depth];
        return checkSum;
    }

    /**
     * XORs one key per occupied square and piece code, the en passant key, one key per set
     * castling bit among the six lowest, and the side key when black is to move. Because XOR is
     * order-free and its own inverse, a key can later be removed by XORing it again.
     */
    public long CalculateHashCheckSumFromScratch() {
        long checkSum = 0;

        int pieceType;
        for (int i = 0; i < 64; i++) {
            pieceType = this.pieces[i];
            if (pieceType != 0) {
                // Code c uses column c - 1, so the 12 piece codes take columns 0 to 11.
                checkSum ^= Global.zobristTable.z[i][pieceType - 1];
            }
            if ((Global.testMode) && ((this.pieces[i] < 0) || (this.pieces[i] > 12))) new MsgBox(new JFrame(), "CalculateHashNodeFromScratch", "Error 1"); 
        }

        // Column 12 of the same table serves as the en passant key for that square.
        if (this.enPassantPawnPos != -1) checkSum ^= Global.zobristTable.z[this.enPassantPawnPos][12];

        int testInt = 1;
        // testInt walks 1, 2, 4 up to 32, pairing castling bit i with castlingAbilities[i].
        for (int i = 0; i < 6; i++) {
            if ((this.castlingRights & testInt) != 0) {
                checkSum ^= Global.zobristTable.castlingAbilities[i];
            }
            testInt = testInt << 1;
        }

        if (this.whosTurn == false) checkSum ^= Global.zobristTable.blacksTurn;

        return checkSum;
    }
    
    /**
     * Int counterpart of the long depth variant, checking against hashTableEntry and XORing
     * depthInt[depth].
     */
    public int CalculateHashTableEntryFromScratch(int depth) { // with depth
        int hEntry = CalculateHashTableEntryFromScratch();
        if ((Global.testMode) && (this.hashTableEntry != hEntry)) new MsgBox(new JFrame(), "CalculateHashTableEntryFromScratch", "Error 1");
        hEntry ^= Global.zobristTable.depthInt[depth];
        return hEntry;
    }

    /**
     * Mirrors the long checksum step for step with the int tables zI, castlingAInt and
     * blacksTurnInt, so both keys are built from the same position features.
     */
    public int CalculateHashTableEntryFromScratch() { // without depth
        int hEntry = 0;

        int pieceType;
        for (int i = 0; i < 64; i++) {
            pieceType = this.pieces[i];
            if (pieceType != 0) {
                hEntry ^= Global.zobristTable.zI[i][pieceType - 1];
            }
            if ((Global.testMode) && ((this.pieces[i] < 0) || (this.pieces[i] > 12))) new MsgBox(new JFrame(), "CalculateHashNodeFromScratch", "Error 1");
        }

        if (this.enPassantPawnPos != -1) hEntry ^= Global.zobristTable.zI[this.enPassantPawnPos][12];

        int testInt = 1;
        for (int i = 0; i < 6; i++) {
            if ((this.castlingRights & testInt) != 0) {
                hEntry ^= Global.zobristTable.castlingAInt[i];
            }
            testInt = testInt << 1;
        }
        if (this.whosTurn == false) hEntry ^= Global.zobristTable.blacksTurnInt;

        return hEntry;
    }
}
