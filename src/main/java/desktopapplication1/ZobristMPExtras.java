/*
 * Builds the random key tables for Zobrist hashing: 64-bit keys in the long arrays, and matching
 * int keys below the hash table size in the int arrays. The constructor fills every table from a
 * Random seeded with 3, so each instance and each run gets identical keys.
 */
package desktopapplication1;

import java.util.Random;

public class ZobristMPExtras {
    private Random rnd;

    
    long z [][] = new long [64][13]; 
    long castlingAbilities []= new long [6]; //0-2 white, 3-5 black
    long blacksTurn;
    long repeats [] = new long [3];
    long fiftyMoveRule [] = new long [50];
    //xored into the hash check sums to tell search depths apart
    long depth [] = new long[100];   
    
    int zI [][] = new int [64][13]; 
    int castlingAInt []= new int [6]; //0-2 white, 3-5 black
    int blacksTurnInt;
    int repeatsInt [] = new int [3];
    int fiftyMoveRuleInt [] = new int [50];
    int depthInt [] = new int[100];
    
    public ZobristMPExtras(int hashTableSize) {
	Initialize(hashTableSize);
	
    }
    
    private void Initialize(int hTBS) {
	
	// A fixed seed makes the keys the same on every run, so stored hash values stay comparable.
	rnd = new java.util.Random(3);
	// advance the generator before filling the tables
	for (int i = 0; i< 100; i++) {
	    z[0][0] = rnd.nextLong();
	}
	for (int i=0; i<64; i++) {
	    for (int j=0; j<13; j++) {
		z[i][j] = rnd.nextLong();
	    }
	}
	for (int i=0; i<6; i++) {
	    castlingAbilities[i] = rnd.nextLong();
	}
	blacksTurn = rnd.nextLong();
	for (int i=0; i<3; i++) {
	    repeats[i] = rnd.nextLong();
	}
	for (int i=0; i<50; i++) {
	    fiftyMoveRule[i] = rnd.nextLong();
	}
	for (int i=0; i<100; i++) {
	    depth[i] = rnd.nextLong();
	}
	
	
	//special int-version
	for (int i = 0; i< 100; i++) {
	    // Throwaway draws that are overwritten by the fill below; they shift which values the int
	    // tables receive.
	    zI[0][0] = rnd.nextInt(hTBS);
	}
	for (int i=0; i<64; i++) {
	    for (int j=0; j<13; j++) {
		// nextInt(hTBS) gives 0 to hTBS-1, and hTBS must be positive or nextInt throws
		// IllegalArgumentException.
		zI[i][j] = rnd.nextInt(hTBS);
	    }
	}
	for (int i=0; i<6; i++) {
	    castlingAInt[i] = rnd.nextInt(hTBS);
	}
	blacksTurnInt = rnd.nextInt(hTBS);
	for (int i=0; i<3; i++) {
	    repeatsInt[i] = rnd.nextInt(hTBS);
	}
	for (int i=0; i<50; i++) {
	    fiftyMoveRuleInt[i] = rnd.nextInt(hTBS);
	}
	for (int i=0; i<100; i++) {
	    depthInt[i] = rnd.nextInt(hTBS);
	}
	
	
	
    }
}
