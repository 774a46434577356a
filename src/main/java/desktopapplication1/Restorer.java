/*
 * Holds saved values of game state under restore names: en passant pawn position, castlings, check
 * flag, material, evaluation terms, checksums, hash entries and fifty-move counter.
 */
package desktopapplication1;

public class Restorer {
  int restoreEnPassantPawnPos = -1; // used to restore

  int restoreCastlings = 0;
  boolean restoreCheck = false;

  int restoreMaterial = 0;
  int restoreSquareTableContribution = 0;
  int restoreOneSidedMobility = 0;
  int restoreVal = 0;
  boolean restoreHasPieceBeenTaken = false;
  long restoreCheckSum = 0;
  int restoreHashTableEntry = 0;
  long restoreCheckSumWithDepth = 0;
  int restoreHashTableEntryWithDepth = 0;
  int restoreFiftyMovePawnRule = 0;
}
