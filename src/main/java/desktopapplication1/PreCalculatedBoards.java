package desktopapplication1;

import javax.swing.JFrame;

/**
 * Lookup bitboards built once in the constructor. Bit i of a long is square i, where i = column +
 * 8 * row; column 0 is the a-file and row 0 is white's back rank. All fields are public, so a
 * write by any caller is seen by every user of this instance.
 */
public class PreCalculatedBoards {
  // All (only) pawn moves. The first array is pos, the second level is all moves
  // from a position
  public long[][] possibleWhitePawnMoves = new long[64][2];
  public long[][] possibleBlackPawnMoves = new long[64][2];
  /**
   * Where a square has only one target, it goes in slot 0 and slot 1 stays 0; unfilled squares
   * stay 0 in every slot.
   */
  public long[][] possibleWhitePawnCaptures = new long[64][2];
  public long[][] possibleBlackPawnCaptures = new long[64][2];
  public long[][] possibleBlackPawnEnPassantCaptures = new long[64][2];
  public long[][] possibleWhitePawnEnPassantCaptures = new long[64][2];
  // The position, not the value in bitmap
  public int[][] pWhitePawnM = new int[64][2];
  public int[][] pBlackPawnM = new int[64][2];
  public int[][] pWhitePawnCapt = new int[64][2];
  public int[][] pBlackPawnCapt = new int[64][2];
  public int[][] pWhitePawnEnPassCapt = new int[64][2];
  public int[][] pBlackPawnEnPassCapt = new int[64][2];
  // The bitmaps of all positions to the right of , left of, above, and
  // below position i where potential moves for a rook can take place
  public long[] rightRookMoves = new long[64];
  public long[] leftRookMoves = new long[64];
  public long[] upRookMoves = new long[64];
  public long[] downRookMoves = new long[64];
  // The bitmaps of all positions along each diagonal from position i
  // where potential moves for a bishop can take place
  public long[] bishopMoves45 = new long[64];
  public long[] bishopMoves135 = new long[64];
  public long[] bishopMoves225 = new long[64];
  public long[] bishopMoves315 = new long[64];
  // Bitmaps of all possible knight moves in all directions from a position.
  public long[][] possibleKnightMoves = new long[64][8];
  // the position not the value in bit map
  public int[][] pKnightM = new int[64][8];
  public long[] allPossibleKnightMoves = new long[64];
  // All possible one-square moves a King can make in all 8 directions.
  public long[][] possibleKingMoves = new long[64][8];
  // the position, not the value in bit map
  public int[][] pKingM = new int[64][8];
  public long allPossibleKingMoves[] = new long[64];
  
  // The squares attacked by a white (black) pawn standing on position i.
  public long wPUnderPawnAttack[] = new long[64];
  public long bPUnderPawnAttack[] = new long[64];

  // The column a particular square belongs to
  public long squareColumn[] = new long[64];
  // The columns the left or right neighbour belongs to.
  public long squareNeighbourColumns[] = new long[64];
  // The positions of black pawns in front of a white pawn.
  public long PosBlackPawnsInFrontOfAWhitePawn[] = new long[64];
  public long PosWhitePawnsInFrontOfABlackPawn[] = new long[64];
 
  // The first 4 rows (32) and last 4 rows (32)
  public long first4Rows = 0, last4Rows = 0;
  // 4 groups of 2 rows each.
  public long[] rows2 = new long[4];
  // The 8 single rows.
  public long[] rows = new long[8];

  // Squares that must be empty for castling
  public long whiteShortCastlingSquares;
  public long whiteLongCastlingSquares;
  public long blackShortCastlingSquares;
  public long blackLongCastlingSquares;

  public long whiteKnightStartPositions;
  public long whiteBishopStartPositions;
  public long blackKnightStartPositions;
  public long blackBishopStartPositions;
  public long whiteQueenStartPosition;
  public long blackQueenStartPosition;

  // The board divided into 2, 4, 8, 16, 32 and 64 equal consecutive groups of squares
  public long[] wholeBoard2 = new long[2];
  public long[] wholeBoard4 = new long[4];
  public long[] wholeBoard8 = new long[8];
  public long[] wholeBoard16 = new long[16];
  public long[] wholeBoard32 = new long[32];
  public long[] wholeBoard64 = new long[64];

  /**
   * Each step fills only its own fields, so these calls can run in any order.
   */
  PreCalculatedBoards() {
    PreCalcPawnMoves();
    RookMoves();
    BishopMoves();
    KnightMoves();
    KingMoves();
    PawnAttacks();
    CastlingSquares();
    QueenKnightsAndBishopsStartPositions();
    PawnStructure();
    KingTropism();
  }

  // Fills boards with all possible pawn moves.
  private void PreCalcPawnMoves() {
    // White pawns on rank 2 can move one or two squares.
    for (int i = 8; i < 16; i++) {
      // The first square
      possibleWhitePawnMoves[i][0] = 1L << (8 + i);
      // The p... tables hold the square index itself; the possible... tables hold 1L shifted by
      // it. Example: a pawn on 12 gets 20 and 28.
      pWhitePawnM[i][0] = (8 + i);

      // The next square
      possibleWhitePawnMoves[i][1] = 1L << (16 + i);
      pWhitePawnM[i][1] = (16 + i);
    }
    // Rows 3 to 7 get one step only; i stops at 55, so 8 + i is at most 63.
    for (int i = 16; i < 56; i++) {
      possibleWhitePawnMoves[i][0] = 1L << (8 + i);
      pWhitePawnM[i][0] = (8 + i);
    }
    // Captures are filled for rows 2 to 7 of both colours. Example: a white pawn on 8 takes on 17
    // only; one on 12 takes on 19 and 21, and a black pawn on 12 takes on 3 and 5.
    for (int i = 8; i < 56; i++) {
      if (i % 8 == 0) {
        // At the left hand side.
        possibleWhitePawnCaptures[i][0] = 1L << (i + 9);
        pWhitePawnCapt[i][0] = i + 9;

        possibleBlackPawnCaptures[i][0] = 1L << (i - 7);
        pBlackPawnCapt[i][0] = i - 7;

      } else if (i % 8 == 7) {
        // At the right hand side
        possibleWhitePawnCaptures[i][0] = 1L << (i + 7);
        pWhitePawnCapt[i][0] = i + 7;

        possibleBlackPawnCaptures[i][0] = 1L << (i - 9);
        pBlackPawnCapt[i][0] = i - 9;
      } else {
        // Slot order is fixed: white puts i + 7 in slot 0 and i + 9 in slot 1; black puts i - 9 in
        // slot 0 and i - 7 in slot 1.
        possibleWhitePawnCaptures[i][0] = 1L << (i + 7);
        possibleWhitePawnCaptures[i][1] = 1L << (i + 9);
        pWhitePawnCapt[i][0] = i + 7;
        pWhitePawnCapt[i][1] = i + 9;

        possibleBlackPawnCaptures[i][0] = 1L << (i - 9);
        possibleBlackPawnCaptures[i][1] = 1L << (i - 7);
        pBlackPawnCapt[i][0] = i - 9;
        pBlackPawnCapt[i][1] = i - 7;
      }
    }
    // En passant for white pawns on the fifth rank: the neighbouring
    // squares on the same rank.
    for (int i = 32; i < 40; i++) {
      // The targets are the side squares on the same row, where the enemy pawn stands, not the
      // square the capturing pawn lands on. Example: 35 lists 34 and 36.
      if (i % 8 == 0) {
        possibleWhitePawnEnPassantCaptures[i][0] = 1L << (i + 1);
        pWhitePawnEnPassCapt[i][0] = i + 1;
      } else if (i % 8 == 7) {
        possibleWhitePawnEnPassantCaptures[i][0] = 1L << (i - 1);
        pWhitePawnEnPassCapt[i][0] = i - 1;
      } else {
        possibleWhitePawnEnPassantCaptures[i][0] = 1L << (i - 1);
        pWhitePawnEnPassCapt[i][0] = i - 1;

        possibleWhitePawnEnPassantCaptures[i][1] = 1L << (i + 1);
        pWhitePawnEnPassCapt[i][1] = i + 1;
      }
    }
    // En passant for black pawns on the fourth rank.
    for (int i = 24; i < 32; i++) {
      if (i % 8 == 0) {
        possibleBlackPawnEnPassantCaptures[i][0] = 1L << (i + 1);
        pBlackPawnEnPassCapt[i][0] = i + 1;
      } else if (i % 8 == 7) {
        possibleBlackPawnEnPassantCaptures[i][0] = 1L << (i - 1);
        pBlackPawnEnPassCapt[i][0] = i - 1;
      } else {
        possibleBlackPawnEnPassantCaptures[i][0] = 1L << (i - 1);
        pBlackPawnEnPassCapt[i][0] = i - 1;
        possibleBlackPawnEnPassantCaptures[i][1] = 1L << (i + 1);
        pBlackPawnEnPassCapt[i][1] = i + 1;
      }
    }
    // 48 - 55 that is the black home side
    // Black pawns there can move one or two squares.
    for (int i = 48; i < 56; i++) {
      // From 52 the targets are 44 and 36.
      possibleBlackPawnMoves[i][0] = 1L << (i - 8);
      possibleBlackPawnMoves[i][1] = 1L << (i - 8 - 8);
      pBlackPawnM[i][0] = i - 8;
      pBlackPawnM[i][1] = i - 8 - 8;
    }

    // The loop starts at 8, so i - 8 is never below 0.
    for (int i = 8; i < 48; i++) {
      possibleBlackPawnMoves[i][0] = 1L << (i - 8);
      pBlackPawnM[i][0] = i - 8;
    }
  }

  // All the below rows and columns are filled as if there were no
  // obstacles on the path.
  private void RookMoves() {
    // Squares to the right on the same row.
    for (int i = 0; i < 64; i++) {
      // Stops when j reaches column 0 of the next row; for i = 63 the first j is 64, and 64 % 8 ==
      // 0 ends the loop before any shift by 64.
      for (int j = i + 1; j % 8 != 0; j++) {
        rightRookMoves[i] |= 1L << j;
      }
    }
    // Squares to the left on the same row.
    for (int i = 0; i < 64; i++) {
      // j >= 0 must be tested: in Java -1 % 8 is -1, not 7, so the column test alone would let i =
      // 0 run below zero.
      for (int j = i - 1; j >= 0 && j % 8 != 7; j--) {
        leftRookMoves[i] |= 1L << j;
      }
    }
    // Upward (towards black) squares in the same column.
    for (int i = 0; i < 64; i++) {
      // Example: i = 4 gives bits 12, 20, ..., 60.
      for (int j = i + 8; j < 64; j += 8) {
        upRookMoves[i] |= 1L << j;
      }
    }
    // Downward (towards white) squares in the same column.
    for (int i = 0; i < 64; i++) {
      for (int j = i - 8; j >= 0; j -= 8) {
        downRookMoves[i] |= 1L << j;
      }
    }
  }

  // All the below bishop moves are filled as if there were no obstacles.
  private void BishopMoves() {
    // Up and to the right.
    for (int i = 0; i < 64; i++) {
      // j < 64 is needed because Java masks a long shift count to 6 bits: from 62 the first j is
      // 71, 71 % 8 is 7, and 1L << 71 would set bit 7.
      for (int j = i + 9; j % 8 != 0 && j < 64; j += 9) {
        bishopMoves45[i] |= 1L << j;
      }
    }
    // Up and to the left.
    for (int i = 0; i < 64; i++) {
      // A wrap into column 7 of the row above shows as j % 8 == 7. Example: i = 8 gives j = 15,
      // which is rejected, so bishopMoves135[8] is 0.
      for (int j = i + 7; j % 8 != 7 && j < 64; j += 7) {
        bishopMoves135[i] |= 1L << j;
      }
    }
    // Down and to the left.
    for (int i = 0; i < 64; i++) {
      // Example: i = 27 gives 18, 9 and 0.
      for (int j = i - 9; j >= 0 && j % 8 != 7; j -= 9) {
        bishopMoves225[i] |= 1L << j;
      }
    }
    // Down and to the right.
    for (int i = 0; i < 64; i++) {
      // Example: i = 10 gives only 3; i = 15 gives nothing, because j = 8 is already column 0.
      for (int j = i - 7; j >= 0 && j % 8 != 0; j -= 7) {
        bishopMoves315[i] |= 1L << j;
      }
    }
  }

  /**
   * Legal targets are packed into slots 0 to count - 1 in direction order, and later slots stay 0.
   * In pKnightM an unused slot reads as square 0, so only a 0 in possibleKnightMoves marks the
   * end. Example: from 0 only directions 0 and 1 fit, giving 10 and 17.
   */
  private void KnightMoves() {
    for (int myPos = 0; myPos < 64; myPos++) {
      int movesCount = 0;
      for (int d = 0; d < 8; d++) {
        // The 8 knight jumps, counter-clockwise from (2,1).
        int sPosX = (myPos % 8);
        int sPosY = (myPos / 8);
        int kPosX, kPosY;
        switch (d) {
        case 0:
          kPosX = (sPosX + 2);
          kPosY = (sPosY + 1);
          break;
        case 1:
          kPosX = (sPosX + 1);
          kPosY = (sPosY + 2);
          break;
        case 2:
          kPosX = (sPosX - 1);
          kPosY = (sPosY + 2);
          break;
        case 3:
          kPosX = (sPosX - 2);
          kPosY = (sPosY + 1);
          break;
        case 4:
          kPosX = (sPosX - 2);
          kPosY = (sPosY - 1);
          break;
        case 5:
          kPosX = (sPosX - 1);
          kPosY = (sPosY - 2);
          break;
        case 6:
          kPosX = (sPosX + 1);
          kPosY = (sPosY - 2);
          break;
        case 7:
          kPosX = (sPosX + 2);
          kPosY = (sPosY - 1);
          break;
        default:
          kPosX = 0;
          kPosY = 0;
          if (Global.testMode) {
            new MsgBox(new JFrame(), "KnightMoves", "Error 1");
          }
        }

        // Off-board jumps use no slot, so a slot number does not identify a direction.
        if (kPosX >= 0 && kPosX <= 7 && kPosY >= 0 && kPosY <= 7) {
          pKnightM[myPos][movesCount] = kPosX + kPosY * 8;
          long triedHere = 1L << pKnightM[myPos][movesCount];
          possibleKnightMoves[myPos][movesCount] = triedHere;
          // The OR of all filled slots, e.g. bits 10 and 17 for square 0.
          allPossibleKnightMoves[myPos] |= triedHere;
          movesCount++;
        }
      }
    }
  }

  /**
   * Same scheme as KnightMoves with one-step offsets; square 0 gets 1, 9 and 8 in slots 0 to 2,
   * and the rest stay 0.
   */
  private void KingMoves() {
    for (int myPos = 0; myPos < 64; myPos++) {
      int movesCount = 0;
      for (int d = 0; d < 8; d++) {
        // The 8 neighbouring squares, counter-clockwise from (1,0).
        int sPosX = (myPos % 8);
        int sPosY = (myPos / 8);
        int kPosX, kPosY;
        switch (d) {
        case 0:
          kPosX = (sPosX + 1);
          kPosY = (sPosY + 0);
          break;
        case 1:
          kPosX = (sPosX + 1);
          kPosY = (sPosY + 1);
          break;
        case 2:
          kPosX = (sPosX + 0);
          kPosY = (sPosY + 1);
          break;
        case 3:
          kPosX = (sPosX - 1);
          kPosY = (sPosY + 1);
          break;
        case 4:
          kPosX = (sPosX - 1);
          kPosY = (sPosY + 0);
          break;
        case 5:
          kPosX = (sPosX - 1);
          kPosY = (sPosY - 1);
          break;
        case 6:
          kPosX = (sPosX + 0);
          kPosY = (sPosY - 1);
          break;
        case 7:
          kPosX = (sPosX + 1);
          kPosY = (sPosY - 1);
          break;
        default:
          kPosX = 0;
          kPosY = 0;
          if (Global.testMode) {
            new MsgBox(new JFrame(), "KnightMoves", "Error 1");
          }
        }

        if (kPosX >= 0 && kPosX <= 7 && kPosY >= 0 && kPosY <= 7) {
          pKingM[myPos][movesCount] = kPosX + kPosY * 8;
          long triedHere = 1L << pKingM[myPos][movesCount];
          possibleKingMoves[myPos][movesCount] = triedHere;
          allPossibleKingMoves[myPos] |= triedHere;
          movesCount++;
        }
      }
    }
  }

  // The squares a pawn standing on each square attacks.
  private void PawnAttacks() {
    // Only squares 0 to 47 are filled; 48 to 63 stay 0. Edge columns get one diagonal. Example: 12
    // attacks 19 and 21.
    for (int i = 0; i < 48; i++) {
      if (i % 8 == 0) {
        wPUnderPawnAttack[i] = 1L << (i + 9);
      } else if (i % 8 == 7) {
        wPUnderPawnAttack[i] = 1L << (i + 7);
      } else {
        wPUnderPawnAttack[i] = 1L << (i + 7) | 1L << (i + 9);
      }
    }
    // Only squares 16 to 63 are filled; 0 to 15 stay 0.
    for (int i = 16; i < 64; i++) {
      if (i % 8 == 0) {
        bPUnderPawnAttack[i] = 1L << (i - 7);
      } else if (i % 8 == 7) {
        bPUnderPawnAttack[i] = 1L << (i - 9);
      } else {
        bPUnderPawnAttack[i] = 1L << (i - 7) | 1L << (i - 9);
      }
    }
  }

  // Filling the castling square bitmaps: the squares between king and
  // rook that must be empty for castling.
  private void CastlingSquares() {
    // f1, g1
    whiteShortCastlingSquares = 32L + 64L;
    // b1, c1, d1
    whiteLongCastlingSquares = 2L + 4L + 8L;
    // f8, g8
    blackShortCastlingSquares = 2305843009213693952L + 4611686018427387904L;
    // b8, c8, d8
    blackLongCastlingSquares = 144115188075855872L + 288230376151711744L + 576460752303423488L;
  }

  /**
   * 2 + 64 is bits 1 and 6 (b1, g1), 4 + 32 is bits 2 and 5 (c1, f1), and bit 3 is d1. Shifting by
   * 56 moves row 0 onto row 7.
   */
  private void QueenKnightsAndBishopsStartPositions() {
    whiteKnightStartPositions = 2L + 64L;
    whiteBishopStartPositions = 4L + 32L;
    // Black pieces start on the same columns on the last row.
    blackKnightStartPositions = whiteKnightStartPositions << (56);
    blackBishopStartPositions = whiteBishopStartPositions << (56);
    whiteQueenStartPosition = 1L << 3;
    blackQueenStartPosition = whiteQueenStartPosition << (56);
  }

  /**
   * Every column mask is a column-0 mask shifted left by the column number. This stays inside each
   * row only because the mask has no bits outside column 0 and no shift exceeds 7.
   */
  private void PawnStructure() {
    // One bit set in every square of column 'a'.
    long firstColumn = 0;
    // Bits 0, 8, ..., 56.
    for (int i = 0; i < 64; i += 8) {
      firstColumn |= 1L << i;
    }
    // Any pawn on a specific square can find out what column is being
    // occupied by the pawn.
    for (int sq = 0; sq < 64; sq++) {
      squareColumn[sq] = firstColumn << (sq % 8);
    }
    for (int sq = 0; sq < 64; sq++) {

      // Edge columns have one neighbour. Example: sq = 10 (column 2) gives columns 1 and 3.
      if (sq % 8 == 0) {
        // At the left hand side.
        squareNeighbourColumns[sq] = firstColumn << (1);
      } else if (sq % 8 == 7) {
        // At the right hand side
        squareNeighbourColumns[sq] = firstColumn << (6);
      } else {
        // somewhere in between
        squareNeighbourColumns[sq] = firstColumn << ((sq % 8) - 1) | firstColumn << ((sq % 8 + 1));
      }
    }
    // The positions of black pawns in front of a white pawn.
    long pawnsInFrontOfInFirstColumn = 0; // in first column, not in square i;
    // The own column and both neighbours on every row above i. Example: i = 12 covers columns 3, 4
    // and 5 on rows 2 to 7. For i on the last row the inner loop does not run, and the mask is 0.
    for (int i = 0; i < 64; i++) {
      pawnsInFrontOfInFirstColumn = 0;
      // Start in row one above the square, up until 63.
      for (int j = (i / 8 + 1) * 8; j < 64; j += 8) {
        // Set the j-th bit on.
        pawnsInFrontOfInFirstColumn |= 1L << j;
      }
      if (i % 8 == 0) {
        // At the left hand side.
        PosBlackPawnsInFrontOfAWhitePawn[i] = pawnsInFrontOfInFirstColumn
            | pawnsInFrontOfInFirstColumn << (1);
      } else if (i % 8 == 7) {
        // At the right hand side
        PosBlackPawnsInFrontOfAWhitePawn[i] = pawnsInFrontOfInFirstColumn << (6)
            | pawnsInFrontOfInFirstColumn << (7);
      } else {
        // somewhere in between
        PosBlackPawnsInFrontOfAWhitePawn[i] = pawnsInFrontOfInFirstColumn << ((i % 8) - 1)
            | pawnsInFrontOfInFirstColumn << (i % 8) | pawnsInFrontOfInFirstColumn << (i % 8 + 1);
      }
    }
    // The positions of white pawns in front of a black pawn.
    for (int i = 0; i < 64; i++) {
      // All rows below i, so squares on row 0 get 0.
      pawnsInFrontOfInFirstColumn = 0;
      // All rows below the square's row.
      for (int j = 0; j < i / 8 * 8; j += 8) {
        // Set the j-th bit on.
        pawnsInFrontOfInFirstColumn |= 1L << j;
      }
      if (i % 8 == 0) {
        // At the left hand side.
        PosWhitePawnsInFrontOfABlackPawn[i] = pawnsInFrontOfInFirstColumn
            | pawnsInFrontOfInFirstColumn << (1);
      } else if (i % 8 == 7) {
        // At the right hand side
        PosWhitePawnsInFrontOfABlackPawn[i] = pawnsInFrontOfInFirstColumn << (6)
            | pawnsInFrontOfInFirstColumn << (7);
      } else {
        // somewhere in between
        PosWhitePawnsInFrontOfABlackPawn[i] = pawnsInFrontOfInFirstColumn << ((i % 8) - 1)
            | pawnsInFrontOfInFirstColumn << (i % 8) | pawnsInFrontOfInFirstColumn << (i % 8 + 1);
      }
    }
    // The first 32 bits, so the first four rows.
    for (int i = 0; i < 32; i++) {
      // first4Rows ends up as 0xFFFFFFFFL, and last4Rows as its complement.
      first4Rows |= 1L << i;
    }
    // The last 32 bits of a long, so the last four rows.
    for (int i = 32; i < 64; i++) {
      last4Rows |= 1L << i;
    }
    //
    // 4 groups of 2 rows
    //
    for (int j = 0; j < 4; j++) {
      for (int i = 0; i < 16; i++) {
        // Shift binds looser than * and +, so this is 1L << (j * 16 + i), covering bits 16j to 16j
        // + 15.
        rows2[j] |= 1L << j * 16 + i;
      }
    }
    //
    // 8 single rows
    //
    for (int j = 0; j < 8; j++) {
      for (int i = 0; i < 8; i++) {
        rows[j] |= 1L << j * 8 + i;
      }
    }
  }

  // Splits the board into 2, 4, 8, 16, 32 and 64 consecutive groups of squares.
  private void KingTropism() {
    // 2 groups of 32 squares.
    long bits = 0;
    for (int i = 0; i < 32; i++) {
      bits |= 1L << i;
    }
    // wholeBoard2 equals first4Rows and last4Rows, wholeBoard4 equals rows2, and wholeBoard8 equals
    // rows.
    wholeBoard2[0] = bits;
    bits <<= 32;
    wholeBoard2[1] = bits;
    // 4 groups of 16 squares.
    bits = 0;
    for (int i = 0; i < 16; i++) {
      bits |= 1L << i;
    }
    for (int j = 0; j < 4; j++) {
      wholeBoard4[j] = bits;
      bits <<= 16;
    }
    // 8 groups of 8 squares (rows).
    bits = 0;
    for (int i = 0; i < 8; i++) {
      bits |= 1L << i;
    }
    for (int j = 0; j < 8; j++) {
      wholeBoard8[j] = bits;
      bits <<= 8;
    }
    // 16 groups of 4 squares.
    bits = 0;
    for (int i = 0; i < 4; i++) {
      bits |= 1L << i;
    }
    for (int j = 0; j < 16; j++) {
      wholeBoard16[j] = bits;
      bits <<= 4;
    }
    // 32 groups of 2 squares.
    for (int i = 0; i < 2; i++) {
      // bits is not cleared first: it is already 0 because the 16 shifts by 4 above pushed the
      // four-bit group off the top. A change to that loop leaves stray bits here.
      bits |= 1L << i;
    }
    for (int j = 0; j < 32; j++) {
      wholeBoard32[j] = bits;
      bits <<= 2;
    }
    // 64 single squares.
    bits = 1;
    // wholeBoard64[j] is 1L << j.
    for (int j = 0; j < 64; j++) {
      wholeBoard64[j] = bits;
      bits <<= 1;
    }
  }
}
