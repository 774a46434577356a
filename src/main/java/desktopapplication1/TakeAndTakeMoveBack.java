/*
 * Holds one move together with the data needed to take it back and the hash keys of the position
 * it leads to. UpdateHashCheckSumAndEntry starts from the board's 64-bit checksum and int table
 * entry and XORs in keys from Global.zobristTable for the moved piece, any capture, promotion,
 * castling, the en passant marker and castling-key changes. It then flips the side-to-move key and
 * stores the results, plus depth-tagged variants, in this object. It reads piece types, the en
 * passant square and castling rights from the board, so the board must still show the position
 * before the move. isEqualTo and getACopy compare and duplicate every field.
 */
package desktopapplication1;

import javax.swing.JFrame;

public class TakeAndTakeMoveBack {
    // for move
    int currentPieceNrToMove = 0;
    //for move
    int  currentPieceMoveTo = 0;
    //for take and takeMoveBack
    int takenPieceType = 0;
    //for transformation must be set if transformation. because otherwise must check all transformations in board.
    int pawnTransformedToType = 0;
    long moveOperator = 0;
    /**
     * 0 means no castling. The hash code handles 1 and 2 (king from square 4 to 6 or 2) and 4 and
     * 8 (king from 60 to 62 or 58). Any other non-zero value changes only the en passant and side
     * keys.
     */
    int doThisCastling = 0;
    /**
     * When true and takenPieceType is non-zero, the captured pawn is hashed off the square one
     * rank beside the target instead of the target itself.
     */
    boolean enPassantTaken = false;
    
    /**
     * Evaluation fields that this class reads only in isEqualTo and getACopy.
     */
    int material = 0;
    int squareTableContribution = 0;
    int OneSidedMobility = 0;
    int val = 0;
    int valFromHash = 0;
    boolean valFromHashUsed = false;
    
    /**
     * Written by UpdateHashCheckSumAndEntry: the position key after this move, and its int
     * counterpart built from the zI tables.
     */
    long hashCheckSum = 0;
    int hashTableEntry = 0;
    
    /**
     * The same keys with the key for the given search depth XORed in, so one position searched at
     * different depths gives different values.
     */
    long hashCheckSumWithDepth = 0;
    int hashTableEntryWithDepth = 0;
    
    /**
     * Set only when depth is at least 1; at depth 0 both keep what they held before, which is 0
     * for a fresh object.
     */
    long hashCheckSumWithDepthMinus1 = 0;
    int hashTableEntryWithDepthMinus1 = 0;
    
    public TakeAndTakeMoveBack() {
    }
    
    /**
     * Compares all nineteen fields one by one and returns false at the first difference.
     */
    public boolean isEqualTo(TakeAndTakeMoveBack inM) {
	if (inM.currentPieceNrToMove != this.currentPieceNrToMove) return false;
	if (inM.currentPieceMoveTo    != this.currentPieceMoveTo)    return false; 
	if (inM.takenPieceType         != this.takenPieceType)         return false;
	if (inM.pawnTransformedToType != this.pawnTransformedToType) return false;
	if (inM.moveOperator            != this.moveOperator)            return false;
	if (inM.doThisCastling != this.doThisCastling) return false;
	if (inM.enPassantTaken != this.enPassantTaken) return false;
	if (inM.material != this.material) return false;
	if (inM.squareTableContribution != this.squareTableContribution) return false;
	if (inM.OneSidedMobility != this.OneSidedMobility) return false;
	if (inM.val != this.val) return false;
	if (inM.valFromHash != this.valFromHash) return false;
	if (inM.valFromHashUsed != this.valFromHashUsed) return false;
	if (inM.hashCheckSum != this.hashCheckSum) return false;
	if (inM.hashTableEntry != this.hashTableEntry) return false;
	if (inM.hashCheckSumWithDepth != this.hashCheckSumWithDepth) return false;
	if (inM.hashTableEntryWithDepth != this.hashTableEntryWithDepth) return false;
	if (inM.hashCheckSumWithDepthMinus1 != this.hashCheckSumWithDepthMinus1) return false;
	if (inM.hashTableEntryWithDepthMinus1 != this.hashTableEntryWithDepthMinus1) return false;
	return true;
    }
    
    /**
     * Every field is a primitive, so the returned copy can be changed without affecting this
     * object.
     */
    public TakeAndTakeMoveBack getACopy() {
	TakeAndTakeMoveBack newM = new TakeAndTakeMoveBack();
	newM.currentPieceNrToMove = this.currentPieceNrToMove;
	newM.currentPieceMoveTo = this.currentPieceMoveTo;
	newM.takenPieceType = this.takenPieceType;
	newM.pawnTransformedToType = this.pawnTransformedToType;
	newM.moveOperator = this.moveOperator;
	newM.doThisCastling = this.doThisCastling;
	newM.enPassantTaken = this.enPassantTaken;
	newM.material = this.material;
	newM.squareTableContribution = this.squareTableContribution;
	newM.OneSidedMobility = this.OneSidedMobility;
	newM.val = this.val;
	newM.valFromHash = this.valFromHash;
	newM.valFromHashUsed = this.valFromHashUsed;
	newM.hashCheckSum = this.hashCheckSum;
	newM.hashTableEntry = this.hashTableEntry;
	newM.hashCheckSumWithDepth = this.hashCheckSumWithDepth;
	newM.hashTableEntryWithDepth = this.hashTableEntryWithDepth;
	newM.hashCheckSumWithDepthMinus1 = this.hashCheckSumWithDepthMinus1;
	newM.hashTableEntryWithDepthMinus1 = this.hashTableEntryWithDepthMinus1;
	return newM;
    }
    
    //Updating hashCheckSum and HashEntry, must call before take, if preserving elements in 
    //board for move back is better to add castlingRights etc. Updates CheckSum, 
    //Entry, and 'CheckSum With Depth', 'HashEntry With Depth"
    public void UpdateHashCheckSumAndEntry(Board moveOnThisBoard, int depth) {
	// Works on local copies and writes the fields only at the end; the board itself is never
	// modified.
	long checkSum = moveOnThisBoard.hashCheckSum;
	int hashTabEntr = moveOnThisBoard.hashTableEntry;
	int pieceType = moveOnThisBoard.pieces[currentPieceNrToMove];
	// Index 12 of the square tables serves as the en passant key; the old marker is XORed out, and
	// -1 means there is none.
	if (moveOnThisBoard.enPassantPawnPos != -1) {
	    checkSum ^= Global.zobristTable.z[moveOnThisBoard.enPassantPawnPos][12];
	    hashTabEntr ^= Global.zobristTable.zI[moveOnThisBoard.enPassantPawnPos][12];
	}
	if (doThisCastling != 0) {
	    if (doThisCastling == 1 ) {
		// Castling keys 0 and 1 are toggled only when bit 1 or bit 2 of castlingRights is clear,
		// and key 2 is always toggled. The black branches follow the same pattern with bits 8 and
		// 0x10 and keys 3 to 5.
		if ((moveOnThisBoard.castlingRights & 1) == 0) {
		    checkSum ^= Global.zobristTable.castlingAbilities[0];
		    hashTabEntr ^= Global.zobristTable.castlingAInt[0];
		}
		if ((moveOnThisBoard.castlingRights & 2) == 0) {
		    checkSum ^= Global.zobristTable.castlingAbilities[1];
		    hashTabEntr ^= Global.zobristTable.castlingAInt[1];
		}
		checkSum ^= Global.zobristTable.castlingAbilities[2];
		hashTabEntr ^= Global.zobristTable.castlingAInt[2];
		
		// Type 6 (index 5) moves from square 4 to 6 and type 2 (index 1) from 7 to 5. Each move
		// takes two XORs, one off the old square and one onto the new.
		checkSum ^= Global.zobristTable.z[4][5];
		checkSum ^= Global.zobristTable.z[6][5];
		hashTabEntr ^= Global.zobristTable.zI[4][5];
		hashTabEntr ^= Global.zobristTable.zI[6][5];
		checkSum ^= Global.zobristTable.z[7][1];
		checkSum ^= Global.zobristTable.z[5][1];
		hashTabEntr ^= Global.zobristTable.zI[7][1];
		hashTabEntr ^= Global.zobristTable.zI[5][1];
	    }else if (doThisCastling == 2 ) {
		if ((moveOnThisBoard.castlingRights & 1) == 0) {
		    checkSum ^= Global.zobristTable.castlingAbilities[0];
		    hashTabEntr ^= Global.zobristTable.castlingAInt[0];
		}
		if ((moveOnThisBoard.castlingRights & 2) == 0) {
		    checkSum ^= Global.zobristTable.castlingAbilities[1];
		    hashTabEntr ^= Global.zobristTable.castlingAInt[1];
		}
		checkSum ^= Global.zobristTable.castlingAbilities[2];
		hashTabEntr ^= Global.zobristTable.castlingAInt[2];
		
		// Same as above with the king going from 4 to 2 and the rook from 0 to 3.
		checkSum ^= Global.zobristTable.z[4][5];
		checkSum ^= Global.zobristTable.z[2][5];
		hashTabEntr ^= Global.zobristTable.zI[4][5];
		hashTabEntr ^= Global.zobristTable.zI[2][5];
		checkSum ^= Global.zobristTable.z[0][1];
		checkSum ^= Global.zobristTable.z[3][1];
		hashTabEntr ^= Global.zobristTable.zI[0][1];
		hashTabEntr ^= Global.zobristTable.zI[3][1];
	    }else if (doThisCastling == 4 ) {
		if ((moveOnThisBoard.castlingRights & 8) == 0) {
		    checkSum ^= Global.zobristTable.castlingAbilities[3];
		    hashTabEntr ^= Global.zobristTable.castlingAInt[3];
		}
		if ((moveOnThisBoard.castlingRights & 0x10) == 0) {
		    checkSum ^= Global.zobristTable.castlingAbilities[4];
		    hashTabEntr ^= Global.zobristTable.castlingAInt[4];
		}
		checkSum ^= Global.zobristTable.castlingAbilities[5];
		hashTabEntr ^= Global.zobristTable.castlingAInt[5];
		
		// Type 12 moves from 60 to 62 and type 8 from 63 to 61.
		checkSum ^= Global.zobristTable.z[60][11];
		checkSum ^= Global.zobristTable.z[62][11];
		hashTabEntr ^= Global.zobristTable.zI[60][11];
		hashTabEntr ^= Global.zobristTable.zI[62][11];
		checkSum ^= Global.zobristTable.z[63][7];
		checkSum ^= Global.zobristTable.z[61][7];
		hashTabEntr ^= Global.zobristTable.zI[63][7];
		hashTabEntr ^= Global.zobristTable.zI[61][7];
	    }else if (doThisCastling == 8 ) {
		if ((moveOnThisBoard.castlingRights & 8) == 0) {
		    checkSum ^= Global.zobristTable.castlingAbilities[3];
		    hashTabEntr ^= Global.zobristTable.castlingAInt[3];
		}
		if ((moveOnThisBoard.castlingRights & 0x10) == 0) {
		    checkSum ^= Global.zobristTable.castlingAbilities[4];
		    hashTabEntr ^= Global.zobristTable.castlingAInt[4];
		}
		checkSum ^= Global.zobristTable.castlingAbilities[5];
		hashTabEntr ^= Global.zobristTable.castlingAInt[5];
		
		// Type 12 moves from 60 to 58 and type 8 from 56 to 59.
		checkSum ^= Global.zobristTable.z[60][11];
		checkSum ^= Global.zobristTable.z[58][11];
		hashTabEntr ^= Global.zobristTable.zI[60][11];
		hashTabEntr ^= Global.zobristTable.zI[58][11];
		checkSum ^= Global.zobristTable.z[56][7];
		checkSum ^= Global.zobristTable.z[59][7];
		hashTabEntr ^= Global.zobristTable.zI[56][7];
		hashTabEntr ^= Global.zobristTable.zI[59][7];
	    }
	}else { // Not castling
	    // Test mode only: an error box appears for a negative source square or an empty one
	    // (pieceType 0). The XORs below still run, and index -1 then throws
	    // ArrayIndexOutOfBoundsException.
	    if (Global.testMode) {
		if (currentPieceNrToMove<0 || pieceType-1<0) {
		    new MsgBox(new JFrame(), "UpdateHashChechSumAndEntry", "Error 1");
		}
	    }
	    // take the piece away from its square and put it on the target square
	    checkSum ^= Global.zobristTable.z[currentPieceNrToMove][pieceType-1];
	    checkSum ^= Global.zobristTable.z[currentPieceMoveTo][pieceType-1];
	    hashTabEntr ^= Global.zobristTable.zI[currentPieceNrToMove][pieceType-1];
	    hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo][pieceType-1];
	    switch(pieceType) {
		case 1: { // white pawn
		    // if double move forward.
		    if (currentPieceNrToMove/8==1 && currentPieceMoveTo/8==3) {
			checkSum ^= Global.zobristTable.z[currentPieceMoveTo][12];
			hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo][12];
		    // else if transformation
		    }else if (pawnTransformedToType!=0){
			// The pawn's key is already on the target, so XORing index pieceType-1 again removes
			// it while pawnTransformedToType-1 adds the new piece. For example, type 5 toggles
			// z[to][4] in and z[to][0] out.
			checkSum ^= Global.zobristTable.z[currentPieceMoveTo][pawnTransformedToType-1];
			checkSum ^= Global.zobristTable.z[currentPieceMoveTo][pieceType-1];
			hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo][pawnTransformedToType-1];
			hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo][pieceType-1];
		    }
		    break;
		}
		case 7: { // black pawn
		    // if double move forward.
		    if (currentPieceNrToMove/8==6 && currentPieceMoveTo/8==4) {
			checkSum ^= Global.zobristTable.z[currentPieceMoveTo][12];
			hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo][12];
		    }
		    // if transformation
		    if (pawnTransformedToType!=0){
			checkSum ^= Global.zobristTable.z[currentPieceMoveTo][pawnTransformedToType-1];
			checkSum ^= Global.zobristTable.z[currentPieceMoveTo][pieceType-1];
			hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo][pawnTransformedToType-1];
			hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo][pieceType-1];
		    }
		    break;
		}
		case 6: { // white king
		    // Any king move toggles keys 0 and 1 for whichever of bits 1 and 2 is clear, as
		    // castling does, but without key 2.
		    if ((moveOnThisBoard.castlingRights & 1)==0) {
			checkSum ^= Global.zobristTable.castlingAbilities[0];
			hashTabEntr ^= Global.zobristTable.castlingAInt[0];
		    }
		    if ((moveOnThisBoard.castlingRights & 2)==0) {
			checkSum ^= Global.zobristTable.castlingAbilities[1];
			hashTabEntr ^= Global.zobristTable.castlingAInt[1];
		    }
		    break;
		}
		case 12: { // black king
		    if ((moveOnThisBoard.castlingRights & 8)==0) {
			checkSum ^= Global.zobristTable.castlingAbilities[3];
			hashTabEntr ^= Global.zobristTable.castlingAInt[3];
		    }
		    if ((moveOnThisBoard.castlingRights & 0x10)==0) {
			checkSum ^= Global.zobristTable.castlingAbilities[4];
			hashTabEntr ^= Global.zobristTable.castlingAInt[4];
		    }
		    break;
		}
		case 2: { // white rook
		    // Only a rook leaving a corner matters: from 0 toggles key 1 (bit 2), from 7 toggles
		    // key 0 (bit 1). Black uses 56 and 63 with keys 4 and 3.
		    if (currentPieceNrToMove==0) {
			if ((moveOnThisBoard.castlingRights & 2)==0) {
			    checkSum ^= Global.zobristTable.castlingAbilities[1];
			    hashTabEntr ^= Global.zobristTable.castlingAInt[1];
			}
		    }else if (currentPieceNrToMove==7) {
			if ((moveOnThisBoard.castlingRights & 1)==0) {
			    checkSum ^= Global.zobristTable.castlingAbilities[0];
			    hashTabEntr ^= Global.zobristTable.castlingAInt[0];
			}
		    }
		    break;
		}
		case 8: { // black rook
		    if (currentPieceNrToMove==56) {
			if ((moveOnThisBoard.castlingRights & 0x10)==0) {
			    checkSum ^= Global.zobristTable.castlingAbilities[4];
			    hashTabEntr ^= Global.zobristTable.castlingAInt[4];
			}
		    }else if (currentPieceNrToMove==63) {
			if ((moveOnThisBoard.castlingRights & 8)==0) {
			    checkSum ^= Global.zobristTable.castlingAbilities[3];
			    hashTabEntr ^= Global.zobristTable.castlingAInt[3];
			}
		    }
		    break;
		}
		default: {
		}
	    }
	    if (takenPieceType != 0) {
		if (enPassantTaken) {
		    // A target on rank 5 puts the captured pawn at target-8 (target 43: 43/8=5, pawn
		    // removed from 35). Otherwise it is at target+8 (target 19 removes 27).
		    if (currentPieceMoveTo/8==5) {
			checkSum ^= Global.zobristTable.z[currentPieceMoveTo-8][takenPieceType-1];
			hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo-8][takenPieceType-1];
		    }else {
			checkSum ^= Global.zobristTable.z[currentPieceMoveTo+8][takenPieceType-1];
			hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo+8][takenPieceType-1];
		    }
		    if (Global.testMode) {
			// The target rank must be 5 or 2, with taken type 7 on rank 5 and type 1 on rank 2;
			// otherwise a numbered error box is shown.
			if (currentPieceMoveTo/8!=5 && currentPieceMoveTo/8!=2) {
			    new MsgBox(new JFrame(), "UpdateHashChechsumAndEntry","Error 1");
			}
			if (currentPieceMoveTo/8!=5 && takenPieceType!=1) {
			    new MsgBox(new JFrame(), "UpdateHashChechsumAndEntry","Error 2");
			}
			if (currentPieceMoveTo/8!=2 && takenPieceType!=7) {
			    new MsgBox(new JFrame(), "UpdateHashChechsumAndEntry","Error 3");
			}
		    }
		} else {
		    // An ordinary capture removes the taken piece from the target square. A rook taken on
		    // a corner toggles the same castling key that moving that rook from there would.
		    checkSum ^= Global.zobristTable.z[currentPieceMoveTo][takenPieceType-1];
		    hashTabEntr ^= Global.zobristTable.zI[currentPieceMoveTo][takenPieceType-1];
		    if (takenPieceType == 2) {
			if (currentPieceMoveTo == 0) {
			    if ((moveOnThisBoard.castlingRights & 2)==0) {
				checkSum ^= Global.zobristTable.castlingAbilities[1];
				hashTabEntr ^= Global.zobristTable.castlingAInt[1];
			    }
			}else if (currentPieceMoveTo==7) {
			    if ((moveOnThisBoard.castlingRights & 1)==0) {
				checkSum ^= Global.zobristTable.castlingAbilities[0];
				hashTabEntr ^= Global.zobristTable.castlingAInt[0];
			    }
			}
		    }else if (takenPieceType == 8) {
			if (currentPieceMoveTo==56) {
			    if ((moveOnThisBoard.castlingRights & 0x10)==0) {
				checkSum ^= Global.zobristTable.castlingAbilities[4];
				hashTabEntr ^= Global.zobristTable.castlingAInt[4];
			    }
			}else if (currentPieceMoveTo==63) {
			    if ((moveOnThisBoard.castlingRights & 8)==0) {
				checkSum ^= Global.zobristTable.castlingAbilities[3];
				hashTabEntr ^= Global.zobristTable.castlingAInt[3];
			    }
			}
		    }
		}
	    }
	}
	// Every call flips the side-to-move key, so two successive moves cancel each other here.
	checkSum ^= Global.zobristTable.blacksTurn;
	hashTabEntr ^= Global.zobristTable.blacksTurnInt;
	hashCheckSum = checkSum;
	hashTableEntry = hashTabEntr;
	// depth indexes arrays of 100 entries, so it must lie between 0 and 99.
	hashCheckSumWithDepth = hashCheckSum ^ Global.zobristTable.depth[depth];
	hashTableEntryWithDepth = hashTableEntry ^ Global.zobristTable.depthInt[depth];
	if (depth>=1) {
	    hashCheckSumWithDepthMinus1 = hashCheckSum ^ Global.zobristTable.depth[depth-1];
	    hashTableEntryWithDepthMinus1 = hashTableEntry ^ Global.zobristTable.depthInt[depth-1];
	}
    }
    
}
