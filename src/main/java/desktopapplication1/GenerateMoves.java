/*
 * Generates legal chess moves on a bitboard Board and searches them with negamax alpha-beta, a
 * capture-only quiescence search and a shared transposition table. RootSearch is the entry point.
 * For each root move it calls TakeMove, scores the reply with AlphaBeta, then calls TakeMoveBack,
 * which must always pair with the TakeMove that filled the same Restorer. The pawn, slider, knight
 * and king generators precompute each move's material, square-table sum and hash values, and keep
 * a move only if CheckKingAttackAndPartlyEvaluate finds the mover's king safe;
 * GenerateAllLegalMoves then scores the survivors for ordering. A parallel list of
 * GameMovesHashMaterial records is pushed and popped around each move to detect repetitions, and
 * test mode checks incremental state against values recomputed from scratch.
 */
package desktopapplication1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import javax.swing.JFrame;

/**
 * All methods share the static hashTable and the remisDetected flag. A search mutates one Board in
 * place through TakeMove and restores it through TakeMoveBack, so each call returns the board as
 * it found it.
 */
public class GenerateMoves
{
    /**
     * Lookup tables indexed by square: per-direction move masks with matching target indices, ray
     * masks for sliders, pawn attack masks and castling path masks. Every generator and
     * isSquareUnderAttack reads them.
     */
    private PreCalculatedBoards preCalc = new PreCalculatedBoards();
    /**
     * A single comparator instance is reused for every sort; it holds no state.
     */
    private SortByVal sv = new SortByVal();
    /**
     * Source of the small random offset that RootSearch adds to root scores that are not exact
     * mate scores.
     */
    private Random rN = new Random();
    /**
     * Supplies piece values and piece-square values by piece type and square. Every incremental
     * material and square-table update goes through it, which is why the from-scratch
     * recomputations in test mode can match.
     */
    private RoutinesLib rL = new RoutinesLib();

    /**
     * Each construction hands the static hashTable, which all instances share, to
     * ReadAndWriteHashTable.initialize.
     */
    GenerateMoves()
    {
        ReadAndWriteHashTable.initialize(hashTable);
    }

    /**
     * Negamax alpha-beta: returns the score of iB for the side to move after searching depth
     * plies, optionally followed by quiescence. It returns 0 for a draw, -Global.winningScore when
     * the side to move is mated, and the sentinel 123456 once Global.stopSearch is set and
     * Global.rootNodesSearched is at least 1. iB and hashGameMoves are modified during the search
     * and restored before every return that follows a move.
     */
    private int AlphaBeta(Board iB, int depth, int alpha, int beta,ArrayList<GameMovesHashMaterial> hashGameMoves)
    {

        int depthFromStart = Global.startSearchDepth - depth;

        // A draw by the 50-move rule (100 plies counted) is found before any move generation.
        if (iB.fiftyMovePawnRule >= 100)
        {
            // A draw is recorded in remisDetected, which prevents hash stores along this search
            // path until RootSearch clears the flag for the next root move.
            remisDetected = true;
            return 0;
        }

        // The last history record is this position, pushed by the caller after TakeMove. A count
        // of 3 means the position has now occurred three times since the last pawn, material or
        // castling-right change.
        if (FindNrOfRepetitionsUpTo3(hashGameMoves) == 3)
        {
            remisDetected = true;
            return 0;
        }

        ArrayList<TakeAndTakeMoveBack> lMovesOnly = new ArrayList<TakeAndTakeMoveBack>(Global.defaultMovesArraylistSize);
        ArrayList<GameMovesHashMaterial> test = null;
        Board testB = null;

        // Quick probe: with the last flag set, generation stops after the first square that yields
        // a legal move, so this call only answers whether any legal move exists. It runs before
        // the depth test so that mate and stalemate are scored correctly at leaf nodes too.
        boolean noMovesGenerated = GenerateAllLegalMoves(iB, depth, lMovesOnly, false,true);

        if (noMovesGenerated)
        {
            // No legal move: Evaluate(Board) gives -winningScore when the side to move is in check
            // (mate) and 0 otherwise (stalemate).
            return Evaluate(iB);
        }

        // The probe's partial list is discarded, because its moves carry no scores; the full list
        // is generated after the hash probe.
        lMovesOnly.clear();

        // At a leaf, iB.val is the score that TakeMove copied from the last move. It is already
        // expressed for the side now to move, so it can be returned as it is or used as the
        // quiescence stand-pat.
        if (depth == 0)
        {
            int rS;
            if (Global.useQuiescenceSearch)
            {
                // Passes the ply distance from the root (startSearchDepth minus a depth of 0) so
                // that QuiescenceSearch can record the deepest ply it reaches.
                rS = QuiescenceSearch(iB, alpha, beta, Global.startSearchDepth - depth);
            } else
            {
                rS = iB.val;
            }
            return rS;

        }

        // Each position has two slots. x and y come from a hash that includes the remaining depth;
        // xND and yND come from one that does not. Probing reads only the depth-keyed slot, stores
        // write both, and GenerateAllLegalMoves reads the depth-free slot of each child position
        // to order moves.
        int x = iB.hashTableEntryWithDepth;
        long y = iB.hashCheckSumWithDepth;
        int xND = iB.hashTableEntry;
        long yND = iB.hashCheckSum;

        if (Global.useHashTables)
        {
            // dontTestInTest is raised only while test mode re-searches a node, so probing is
            // skipped during that re-search and the value is computed without the table.
            if (!Global.dontTestInTest)
            {
                // Nodes with less remaining depth than this threshold neither read nor write the
                // table.
                if (depth >= Global.useNoHashTableBelowThisDepth)
                {
                    // A slot matches only if its checksum equals this position's and its stored
                    // depth equals the remaining depth exactly. A result stored for a deeper
                    // search is not reused.
                    if (hashTable[x].checkSum == y)
                    {
                        if (hashTable[x].depth == depth)
                        {
                            switch (hashTable[x].hVType)
                            {
                                // An exact value is returned whatever the current window is. In
                                // test mode it is first compared with a full-window re-search, and
                                // a mismatch is reported unless the re-search hit the stop
                                // sentinel or a draw.
                                case exact:
                                    if (Global.testMode)
                                    {
                                        if (!Global.dontTestInTest)
                                        {
                                            // The flag is raised around the re-search so that the
                                            // nested call skips probing, and it is lowered again
                                            // before the comparison.
                                            Global.dontTestInTest = true;
                                            int tVal = AlphaBeta(iB, depth, -1000000000, 1000000000, hashGameMoves);
                                            Global.dontTestInTest = false;
                                            int tVal2 = hashTable[x].val;
                                            if (tVal != 123456 && tVal != tVal2 && !remisDetected)
                                            {
                                                new MsgBox(new JFrame(),"AlphaBeta","Error 2");
                                            }
                                        }
                                    }
                                    Global.hashedNodes++;
                                    return hashTable[x].val;

                                // A stored lower bound proves a cutoff only if it already reaches
                                // beta; otherwise the node is searched normally.
                                case lowerBound:
                                    if (hashTable[x].val >= beta)
                                    {
                                        Global.hashedNodes++;
                                        return hashTable[x].val;
                                    }
                                    break;

                                // A stored upper bound is returned only if it is at or below
                                // alpha, meaning the node is already known to fail low.
                                case upperBound:
                                    if (hashTable[x].val <= alpha)
                                    {
                                        Global.hashedNodes++;
                                        return hashTable[x].val;
                                    }
                                    break;

                                // A slot whose checksum matches but that was never written
                                // indicates inconsistent table state; only test mode reports it.
                                case notUsed:
                                    if (Global.testMode)
                                    {
                                        new MsgBox(new JFrame(),"AlphaBeta","Error 3");
                                    }
                                    break;

                                default:
                                    if (Global.testMode)
                                    {
                                        new MsgBox(new JFrame(),"AlphaBeta","Error 4");
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Becomes true once any move raises alpha. It decides whether the value stored after the
        // loop is exact or only an upper bound.
        boolean valIsExact = false;

        // Full generation: every legal move gets its mobility, its static score and, where
        // available, a hash-based ordering value.
        noMovesGenerated = GenerateAllLegalMoves(iB, depth, lMovesOnly, false, false);
        // The probe above found a legal move, so an empty full list here would mean the two
        // generations disagree; test mode reports that case.
        if (noMovesGenerated)
        {
            int tI = Evaluate(iB);
            if (Global.testMode)
            {
                new MsgBox(new JFrame(),"AlphaBeta","Error 5");
            }
            return tI;
        }

        // Ascending order puts first the moves that leave the opponent (the side to move after the
        // move) with the lowest score. Searching these first makes beta cutoffs come earlier.
        SortMovesAfterVal(lMovesOnly);
        // One Restorer serves the whole loop. Each TakeMove overwrites it and the matching
        // TakeMoveBack consumes it before the next move, while recursive calls create their own
        // instances.
        Restorer rst = new Restorer();
        int b = beta;
        for (TakeAndTakeMoveBack m : lMovesOnly)
        {
            if (Global.testMode)
            {
                // Snapshot of the history for the test-mode check that the push and pop below
                // leave it unchanged.
                test = new ArrayList<GameMovesHashMaterial>(hashGameMoves);
            }

            // Check detection is on, so the child knows whether its side is in check if it has no
            // moves.
            TakeMove(iB, m, rst, true);
            // Pushes the child position's record so that repetition checks further down see it; it
            // is popped right after TakeMoveBack.
            UpdateHashMaterialAList(iB, hashGameMoves);

            Global.nodesInTree++;

            if (Global.testMode)
            {
                testB = iB.getACopy();
            }
            // Negamax step: the child searches the window (-beta, -alpha) and its score is negated
            // back to this side. Example: with alpha 10 and beta 50 the child searches (-50, -10),
            // and a child result of -30 becomes 30 here, which raises alpha.
            int val = -AlphaBeta(iB, depth - 1, -beta, -alpha, hashGameMoves);
            if (Global.testMode)
            {
                // Test mode checks that the recursion left the child board, including its
                // depth-keyed hash checksum and table entry, exactly as it was before the call.
                if (!testB.IsEqualTo(iB))
                {
                    new MsgBox(new JFrame(),"AlphaBeta","Error 7");
                }
                if (iB.CalculateHashCheckSumFromScratch(depth) != iB.hashCheckSumWithDepth)
                {
                    new MsgBox(new JFrame(),"AlphaBeta","Error 7");
                }
                if (iB.CalculateHashTableEntryFromScratch(depth) != iB.hashTableEntryWithDepth)
                {
                    new MsgBox(new JFrame(),"AlphaBeta","Error 8");
                }
            }
            // Undoes in the reverse order of the push: the board first, then the history record is
            // popped.
            TakeMoveBack(iB, m, rst);
            UpdateHashMaterialAList(hashGameMoves);

            if (Global.testMode)
            {
                // After the push and pop, the history must equal the snapshot taken before the
                // move.
                if (!TestEqual(test,hashGameMoves))
                {
                    new MsgBox(new JFrame(),"AlphaBeta","Error 9");
                }
            }

            // Stop requested: the node is abandoned after its own undo, so the board is already
            // restored. Every ancestor performs the same check after its undo and returns 123456
            // itself, so partial values never reach a cutoff test or a hash store.
            if (Global.stopSearch && Global.rootNodesSearched >= 1)
            {
                return 123456;
            }

            // Fail high: the true score is at least val. It is stored as a lower bound in both
            // slots and returned without trying further moves.
            if (val >= beta)
            {
                //Hashing
                if (Global.useHashTables)
                {
                    if (depth >= Global.useNoHashTableBelowThisDepth)
                    {
                        // Draw scores depend on the move path held in hashGameMoves, not only on
                        // the position, so nothing is stored once a draw has been scored during
                        // the current root move.
                        if (!remisDetected)
                        {
                            hashTable[x].checkSum = y;
                            hashTable[x].depth = depth;
                            hashTable[x].hVType = HashTableElement.entryType.lowerBound;
                            hashTable[x].val = val;

                            hashTable[xND].checkSum = yND;
                            hashTable[xND].depth = depth;
                            hashTable[xND].hVType = HashTableElement.entryType.lowerBound;
                            hashTable[xND].val = val;
                        }
                    }
                }
                return val;
            }

            // New best move within the window; the node's value is exact unless a later move fails
            // high.
            if (val > alpha)
            {
                alpha = val;
                valIsExact = true;
            }
        }

        // After all moves, the value is exact if alpha was raised; otherwise every move scored at
        // most alpha, and alpha is stored as an upper bound. Example: with window (10, 50) and
        // move scores 3 and 7, the value 10 is stored as an upperBound.
        if (Global.useHashTables)
        {
            if (depth >= Global.useNoHashTableBelowThisDepth)
            {
                // Uses the same draw guard as the fail-high store: nothing is written once
                // remisDetected is set.
                if (!remisDetected)
                {
                    hashTable[x].checkSum = y;
                    hashTable[x].depth = depth;
                    hashTable[xND].checkSum = yND;
                    hashTable[xND].depth = depth;

                    if (valIsExact)
                    {
                        hashTable[x].hVType = HashTableElement.entryType.exact;
                        hashTable[xND].hVType = HashTableElement.entryType.exact;
                    }
                    else
                    {
                        hashTable[x].hVType = HashTableElement.entryType.upperBound;
                        hashTable[xND].hVType = HashTableElement.entryType.upperBound;
                    }
                    hashTable[x].val = alpha;
                    hashTable[xND].val = alpha;
                }
            }
        }

        return alpha;

    }

    /**
     * Counts how often the newest record's position occurs, scanning backwards and stopping at 3.
     * The scan also stops at the first older record whose pawns, material or castling rights
     * differ, because pawn moves, captures and lost castling rights cannot be undone. The list
     * must not be empty. Example: records A B A B A, with A newest, give 3.
     */
    public int FindNrOfRepetitionsUpTo3(ArrayList<GameMovesHashMaterial> checkInThis)
    {
        int aLIndex = checkInThis.size() - 1;
        long compareH = checkInThis.get(aLIndex).hashCheckSum;
        long comparePawnsXORed = checkInThis.get(aLIndex).pawnsXORed;
        int compareCastlingRights = checkInThis.get(aLIndex).castlingRights;
        int compareM = checkInThis.get(aLIndex).material;
        int repeats = 1;

        // The newest record is the one being matched, so the scan starts one entry older with
        // repeats already at 1.
        aLIndex--;
        while (aLIndex >= 0)
        {
            if (comparePawnsXORed == checkInThis.get(aLIndex).pawnsXORed)
            {
                if (compareM == checkInThis.get(aLIndex).material)
                {
                    if (compareCastlingRights == checkInThis.get(aLIndex).castlingRights)
                    {
                        // A record counts only if all four fields agree. A differing checksum
                        // alone does not end the scan, because the position may still repeat
                        // further back.
                        if (compareH == checkInThis.get(aLIndex).hashCheckSum)
                        {
                            repeats++;
                            if (repeats == 3)
                                break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                else
                {
                    break;
                }
            }
            else
            {
                break;
            }
            aLIndex--;

        }
        return repeats;
    }

    /**
     * Compares two history lists field by field. Test mode uses it to show that a move's push and
     * pop left the list exactly as it was.
     */
    private boolean TestEqual(ArrayList<GameMovesHashMaterial> AL1, ArrayList<GameMovesHashMaterial> AL2)
    {
        if (AL1.size() != AL2.size())
        {
            return false;
        }

        for (int i=0; i < AL2.size(); i++)
        {
            if (AL1.get(i).hashCheckSum != AL2.get(i).hashCheckSum) return false;
            if (AL1.get(i).pawnsXORed != AL2.get(i).pawnsXORed) return false;
            if (AL1.get(i).material != AL2.get(i).material) return false;
            if (AL1.get(i).castlingRights != AL2.get(i).castlingRights) return false;
        }

        return true;
    }

    /**
     * Pushes a record of the board's current position: the hash checksum, both pawn sets combined
     * by XOR (they never share a square, so this equals OR), castling rights and material. It must
     * run after TakeMove so that the record describes the new position.
     */
    public void UpdateHashMaterialAList(Board jTakenBoard, ArrayList<GameMovesHashMaterial> LGMHMArL)
    {
        GameMovesHashMaterial gMHM;

        gMHM = new GameMovesHashMaterial();
        gMHM.hashCheckSum = jTakenBoard.hashCheckSum;
        gMHM.pawnsXORed = jTakenBoard.whitePawns ^ jTakenBoard.blackPawns;
        gMHM.castlingRights = jTakenBoard.castlingRights;
        gMHM.material = jTakenBoard.material;
        LGMHMArL.add(gMHM);
    }

    /**
     * Pops the newest record. It pairs with the push overload and must follow the TakeMoveBack of
     * the same move.
     */
    public void UpdateHashMaterialAList(ArrayList<GameMovesHashMaterial> LGMHMArL)
    {
        LGMHMArL.remove(LGMHMArL.size()-1);
    }

    /**
     * Capture-only negamax with a stand-pat score and fail-hard bounds, so every result lies in
     * [alpha, beta]. depth counts plies from the root and is used only to track the deepest
     * capture line in Global.maxQuiescenceSearchDepth. It neither probes the hash table nor checks
     * for repetitions.
     */
    private int QuiescenceSearch(Board iB, int alpha, int beta, int depth)
    {
        ArrayList<TakeAndTakeMoveBack> lMovesOnly = new ArrayList<TakeAndTakeMoveBack>();
        int depthDummy = 0;
        // Capture-only generation passes each move's own mobility as the baseline, so the mobility
        // term is zero and val reflects only material and square tables.
        boolean noMovesGenerated = GenerateAllLegalMoves(iB, depthDummy, lMovesOnly, true, false);

        // The deepest ply is recorded only when captures exist at this ply.
        if (!noMovesGenerated)
        {
            if (depth > Global.maxQuiescenceSearchDepth)
            {
                Global.maxQuiescenceSearchDepth = depth;
            }
        }

        // Stand-pat: the side to move may decline every capture, so the position's static score,
        // stored by the last TakeMove, serves as a floor.
        int score = iB.val;

        if (Global.testMode)
        {
            // Test mode: the capture-only generator must produce exactly the capture subset of the
            // full generator, and this is checked in both directions.
            ArrayList<TakeAndTakeMoveBack> testArrayList = new ArrayList<TakeAndTakeMoveBack>();
            GenerateAllLegalMoves(iB, depthDummy, testArrayList, false, false);
            testArrayList = RemoveAllNonCaptureMoves(testArrayList);

            boolean testOk;
            for (TakeAndTakeMoveBack tm0 : lMovesOnly)
            {
                testOk = false;
                for (TakeAndTakeMoveBack tm1 : testArrayList)
                {
                    // Mobility and val legitimately differ between the two generations because of
                    // the different list sizes and evaluation baselines, so they are copied across
                    // before the remaining fields are compared.
                    tm1.OneSidedMobility = tm0.OneSidedMobility;
                    tm1.val = tm0.val;
                    if (tm0.isEqualTo(tm1))
                    {
                        testOk = true;
                        break;
                    }
                }
                if (!testOk)
                {
                    new MsgBox(new JFrame(), "QuiescenceSearch", "Error 1");
                }
            }

            for (TakeAndTakeMoveBack tm1 : lMovesOnly)
            {
                testOk = false;
                for (TakeAndTakeMoveBack tm0 : testArrayList)
                {
                    tm0.OneSidedMobility = tm1.OneSidedMobility;
                    tm0.val = tm1.val;
                    if (tm1.isEqualTo(tm0))
                    {
                        testOk = true;
                        break;
                    }
                }
                if (!testOk)
                {
                    new MsgBox(new JFrame(), "QuiescenceSearch", "Error 2");
                }
            }

            // Test mode: each capture is applied to a copied board, and its incremental material
            // and square-table sums are checked against a recomputation.
            ArrayList<Board> tBL = new ArrayList<Board>();
            Board tB = iB.getACopy();
            GenerateAllBoards(tB, lMovesOnly, tBL);
            if (!tB.IsEqualTo(iB))
            {
                new MsgBox(new JFrame(), "QuiescenceSearch", "Error 3");
            }
            for (Board tB1 : tBL)
            {
                int tI = CalculateMaterialFromScratch(tB1);
                if (tB1.material != tI)
                {
                    new MsgBox(new JFrame(), "QuiescenceSearch", "Error 4");
                }
                tI = CalculateSquareTableContributionFromScratch(tB1);
                if (tB1.squareTableContribution != tI)
                {
                    new MsgBox(new JFrame(), "QuiescenceSearch", "Error 5");
                }
            }
        }

        // Fail hard: if the stand-pat already reaches beta, the cutoff returns beta itself rather
        // than the score.
        if (score >= beta)
        {
            return beta; //Fail hard beta-cutoff
        }
        if (score > alpha)
        {
            alpha = score;
        }

        if (Global.testMode)
        {
            // Every move in a capture-only list must have taken a piece, where a type of 0 means
            // no capture.
            for (TakeAndTakeMoveBack m : lMovesOnly)
            {
                if (m.takenPieceType == 0)
                {
                    new MsgBox(new JFrame(), "QuiescenceSearch", "Error 6");
                }
            }
        }

        SortMovesAfterVal(lMovesOnly);
        Restorer rst = new Restorer();
        for (TakeAndTakeMoveBack m : lMovesOnly)
        {
            TakeMove(iB, m, rst, true);

            Global.nodesInTree++;

            // The ply distance grows by one per capture, so the longest capture line reached is
            // recorded.
            score = -QuiescenceSearch(iB, -beta, -alpha, depth+1);

            TakeMoveBack(iB, m, rst);

            if( score >= beta )
            {
                return beta;   //fail hard beta-cutoff
            }
            if( score >= alpha )
            {
                alpha = score; // alpha acts like max in MiniMax
            }
        }

        return alpha;

    }

    /**
     * Keeps the moves whose takenPieceType is non-zero, in their original order. Only the
     * quiescence test uses it, to build its reference list.
     */
    private ArrayList<TakeAndTakeMoveBack> RemoveAllNonCaptureMoves(ArrayList<TakeAndTakeMoveBack> movesAL)
    {
        ArrayList<TakeAndTakeMoveBack> rAL = new ArrayList<TakeAndTakeMoveBack>();
        for (TakeAndTakeMoveBack m : movesAL)
        {
            if (m.takenPieceType != 0)
            {
                rAL.add(m);
            }
        }
        return rAL;
    }

    /**
     * Searches every legal move of aB to depth and returns the best one, with its score in val.
     * Each root score gets a random offset unless it is an exact mate score, which can reorder
     * moves whose scores differ by less than the offset range. The game history Global.gMHMArL is
     * copied, so the search's pushes and pops never change it.
     */
    public TakeAndTakeMoveBack RootSearch(Board aB, int depth)
    {
        // Resets the move-ordering statistics for each root search.
        sortD = 0; sortDM1 = 0; sortNoD = 0;

        // The full window is never narrowed between root moves, so every root move receives an
        // exact score rather than a bound.
        int alpha, beta;
        alpha = -1000000000;
        beta = 1000000000;

        // Starting score of ten times the negated mate score. If there are no legal moves, the
        // loop is skipped and the empty placeholder mm is returned with this value.
        int e = -Global.winningScore*10;
        TakeAndTakeMoveBack mm = new TakeAndTakeMoveBack();
        ArrayList<GameMovesHashMaterial> test = null;
        Board testB = null;

        ArrayList<TakeAndTakeMoveBack> moves = new ArrayList<TakeAndTakeMoveBack>(Global.defaultMovesArraylistSize);
        // Copy of the game history; searches push and pop on the copy only.
        ArrayList<GameMovesHashMaterial> hashGameMoves = new ArrayList<GameMovesHashMaterial>(Global.gMHMArL);

        // The emptiness result is not needed here, because an empty list skips the loop and
        // returns the placeholder.
        GenerateAllLegalMoves(aB, depth, moves, false, false);

        // Test mode checks every root move's incremental material and square-table sums on a copy
        // of the board.
        if (Global.testMode)
        {
            ArrayList<Board> tBL = new ArrayList<Board>();
            Board tB = aB.getACopy();
            GenerateAllBoards(tB, moves, tBL);
            if (!tB.IsEqualTo(aB))
            {
                new MsgBox(new JFrame(), "RootSearch", "Error 1");
            }
            for (Board tB1 : tBL)
            {
                int tI = CalculateMaterialFromScratch(tB1);
                if (tB1.material != tI)
                {
                    new MsgBox(new JFrame(), "RootSearch", "Error 2");
                }
                tI = CalculateSquareTableContributionFromScratch(tB1);
                if (tB1.squareTableContribution != tI)
                {
                    new MsgBox(new JFrame(), "RootSearch", "Error 3");
                }
            }
        }

        Restorer rst = new Restorer();
        for (TakeAndTakeMoveBack m : moves)
        {
            if (Global.testMode)
            {
                test = new ArrayList<GameMovesHashMaterial>(hashGameMoves);
            }

            // Check detection is on, so the reply search knows whether it is in check.
            TakeMove(aB, m, rst, true);

            UpdateHashMaterialAList(aB, hashGameMoves);
            Global.nodesInTree++;

            if (Global.testMode)
            {
                testB = aB.getACopy();
            }

            // Cleared for each root move, so a draw found under one root move blocks hash stores
            // only until the next root move starts.
            remisDetected = false;
            // Negamax from the root: the reply's score for the opponent is negated into a score
            // for this side.
            int em = (-AlphaBeta(aB, depth - 1, -beta,-alpha, hashGameMoves));

            // Exact mate scores get no noise. nextInt(max+1) yields 0..max, and subtracting max/2
            // centres the range: with a max of 10 the offset runs from -5 to 5, and with a max of
            // 7 it runs from -3 to 4 because of integer division.
            if (Math.abs(em) != Global.winningScore)
            {
                int randInt = rN.nextInt(Global.maxRandomEvaluationError+1);
                randInt = randInt - Global.maxRandomEvaluationError/2;
                em = em + randInt;
            }

            if (Global.testMode)
            {
                if (!testB.IsEqualTo(aB))
                {
                    new MsgBox(new JFrame(),"RootSearch","Error 4");
                }
            }

            TakeMoveBack(aB, m, rst);

            UpdateHashMaterialAList(hashGameMoves);

            // Counts finished root moves. AlphaBeta honours a stop request only when this counter
            // is at least 1.
            Global.rootNodesSearched++;

            // On stop, if this was the first completed root move, its score is returned as the
            // answer. Otherwise the loop ends before the current move is compared, and the best of
            // the earlier moves is returned.
            if (Global.stopSearch)
                if (Global.rootNodesSearched == 1)
                {
                    m.val = em;
                    return m;
                }
                else
                    break;

            // The strict comparison keeps the earliest of equally scored moves.
            if (e < em)
            {
                e = em;
                mm = m;
            }

            if (Global.testMode)
            {
                if (!TestEqual(test,hashGameMoves))
                {
                    new MsgBox(new JFrame(),"RootSearch","Error 5");
                }
            }

        }

        // The chosen move carries its score, including any random offset, back to the caller.
        mm.val = e;
        return mm;

    }

    /**
     * Orders moves ascending by their ordering value: valFromHash when valFromHashUsed is set,
     * otherwise the static val. Ascending order puts first the moves that leave the side to move
     * next with the lowest score.
     */
    public class SortByVal implements Comparator<TakeAndTakeMoveBack>
    {
        public int compare(TakeAndTakeMoveBack m1, TakeAndTakeMoveBack m2)
        {

            int val1;
            if (m1.valFromHashUsed)
            {
                val1 = m1.valFromHash;
            }
            else
            {
                val1 = m1.val;
            }

            int val2;
            if (m2.valFromHashUsed)
            {
                val2 = m2.valFromHash;
            }
            else
            {
                val2 = m2.val;
            }

            if (val1 > val2)
            {
                return 1;
            }
            else if (val1 < val2)
            {
                return -1;
            }
            else if (val1 == val2)
            {
                return 0;
            }

            return 0;

        }
    }

    /**
     * Collections.sort is stable, so moves with equal values keep the square scan order in which
     * they were generated.
     */
    private void SortMovesAfterVal(ArrayList<TakeAndTakeMoveBack> lAL)
    {

        Collections.sort(lAL, sv);

    }

    /**
     * Fills lMovesOnly with the legal moves of the side to move and returns true if there are
     * none. On a full run each move then receives OneSidedMobility (the list size), its static
     * score val and, where hashing is active at this depth, an ordering value taken from the
     * child's depth-free slot. With returnOnlyFalseIf1MoveGenerated it returns false as soon as a
     * square has produced a move, leaving those moves unscored.
     */
    public boolean GenerateAllLegalMoves(Board iB, int depth, ArrayList<TakeAndTakeMoveBack> lMovesOnly, boolean generateOnlyCaptureMoves, boolean returnOnlyFalseIf1MoveGenerated)
    {

        int square;
        int pieceType;

        // whosTurn true means white to move, since the white types 1-6 are generated then. White
        // scans squares 63 down to 0 and black scans 0 up to 63; after the stable sort this order
        // only decides among equal values.
        for (int index = 0; index < 64; index++)
        {
            if (!iB.whosTurn)
            {
                square = index;
            }
            else
            {
                square = 63 - index;
            }

            pieceType = iB.pieces[square];

            //Piece types: 1-6 white pawn, rook, knight, bishop, queen, king; 7-12 the same for black
            switch (pieceType)
            {

                case 1:
                    if (iB.whosTurn)
                    {
                        GeneratePawnMoves(iB, depth, square, lMovesOnly, generateOnlyCaptureMoves);
                    }
                    break;

                case 7:
                    if (!iB.whosTurn)
                    {
                        GeneratePawnMoves(iB, depth, square, lMovesOnly, generateOnlyCaptureMoves);
                    }
                    break;

                case 2:
                    if (iB.whosTurn)
                    {
                        GenerateRookMoves(iB, depth, square, lMovesOnly, false, generateOnlyCaptureMoves, false);
                    }
                    break;

                case 8:
                    if (!iB.whosTurn)
                    {
                        GenerateRookMoves(iB, depth, square, lMovesOnly,false,generateOnlyCaptureMoves, false);
                    }
                    break;

                case 3:
                    if (iB.whosTurn)
                    {
                        GenerateKnightMoves(iB, depth, square, lMovesOnly, generateOnlyCaptureMoves);
                    }
                    break;

                case 9:
                    if (!iB.whosTurn)
                    {
                        GenerateKnightMoves(iB, depth, square, lMovesOnly, generateOnlyCaptureMoves);
                    }
                    break;

                case 4:
                    if (iB.whosTurn)
                    {
                        GenerateBishopMoves(iB, depth, square, lMovesOnly, false, generateOnlyCaptureMoves, false);
                    }
                    break;

                case 10:
                    if (!iB.whosTurn)
                    {
                        GenerateBishopMoves(iB, depth, square, lMovesOnly,false,generateOnlyCaptureMoves, false);
                    }
                    break;

                // A queen is generated as a rook plus a bishop from the same square. The last flag
                // makes both use the queen's piece type for square-table values.
                case 5:
                    if (iB.whosTurn)
                    {
                        GenerateRookMoves(iB, depth, square, lMovesOnly, false,generateOnlyCaptureMoves, true);

                        GenerateBishopMoves(iB, depth, square, lMovesOnly,false,generateOnlyCaptureMoves, true);
                    }
                    break;

                case 11:
                    if (!iB.whosTurn)
                    {
                        GenerateRookMoves(iB, depth, square, lMovesOnly,false,generateOnlyCaptureMoves, true);

                        GenerateBishopMoves(iB, depth, square, lMovesOnly,false,generateOnlyCaptureMoves, true);
                    }
                    break;

                // Castling is generated after the ordinary king steps; GenerateCastlingMoves
                // itself returns immediately in capture-only mode.
                case 6:
                    if (iB.whosTurn)
                    {
                        GenerateKingMoves(iB, depth, square, lMovesOnly,generateOnlyCaptureMoves);
                        GenerateCastlingMoves(iB, depth, square, lMovesOnly,generateOnlyCaptureMoves);
                    }
                    break;

                case 12:
                    if (!iB.whosTurn)
                    {
                        GenerateKingMoves(iB, depth, square, lMovesOnly,generateOnlyCaptureMoves);
                        GenerateCastlingMoves(iB, depth, square, lMovesOnly,generateOnlyCaptureMoves);
                    }
                    break;

            }

            // The check runs after each square, so every move from the square that first produced
            // moves is already in the list when the method exits early.
            if (returnOnlyFalseIf1MoveGenerated)
            {
                if (lMovesOnly.size() > 0)
                {
                    return false;
                }
            }
        }

        boolean zeroMobility;

        // Mobility is the number of legal moves of the side to move; in capture-only mode it
        // counts captures only.
        int mobility = lMovesOnly.size();
        if (mobility == 0)
        {
            zeroMobility = true;
        }
        else
        {
            zeroMobility = false;
        }

        int tI;
        boolean hTEU;

        for (TakeAndTakeMoveBack tM : lMovesOnly)
        {
            tM.OneSidedMobility = mobility;

            // In capture-only mode the move's own mobility is the baseline, so the mobility term
            // is zero. Otherwise the baseline is iB.OneSidedMobility, which the move leading here
            // stored on the board, i.e. the opponent's move count one ply earlier. Example: 30
            // moves now against 25 stored gives a mobility difference of 5.
            if (generateOnlyCaptureMoves)
            {
                tI = Evaluate(tM, iB, tM.OneSidedMobility);
            }
            else
            {
                tI = Evaluate(tM, iB, iB.OneSidedMobility);
            }

            tM.val = tI;
            hTEU = false;
            // Ordering only: the child position's depth-free slot is used if it has been written
            // and its checksum matches.
            if (depth >= Global.useNoHashTableBelowThisDepth)
            {
                hTEU = (hashTable[tM.hashTableEntry].hVType != HashTableElement.entryType.notUsed) && (tM.hashCheckSum == hashTable[tM.hashTableEntry].checkSum);

                if (hTEU)
                {
                    switch (hashTable[tM.hashTableEntry].hVType)
                    {
                        // An exact child value replaces val for sorting.
                        case exact:
                            tM.valFromHashUsed = true;
                            tM.valFromHash = hashTable[tM.hashTableEntry].val;
                            break;

                        // A stored lower bound on the child's score is used only if it exceeds the
                        // static val, and then 400 is added, which moves the move later in the
                        // ascending order. Example: val 50 with a stored bound of 120 sorts as
                        // 520; with a bound of 30 the move keeps sorting by 50.
                        case lowerBound:
                            tM.valFromHash = hashTable[tM.hashTableEntry].val;
                            if (tM.val < tM.valFromHash)
                            {
                                tM.valFromHash = tM.valFromHash + 400;
                                tM.valFromHashUsed = true;
                            }
                            break;

                        default:
                            break;
                    }
                    // Counts moves that found a usable slot against those that did not, for the
                    // sorting statistics.
                    sortD++;
                }
                else
                {
                    sortNoD++;
                }
            }

        }

        return zeroMobility;

    }

    /**
     * Score of a position with no legal moves, for the side to move: mated (-winningScore) if in
     * check, stalemate (0) otherwise. It depends on isKingInCheck having been set by a TakeMove
     * with check detection on.
     */
    private int Evaluate(Board iB)
    {
        int val;
        if (!iB.isKingInCheck)
        {
            val = 0;
        }
        else
        {
            val = -Global.winningScore;
        }

        return val;
    }

    /**
     * Static score of the position after tm, expressed so that AlphaBeta can use it at a leaf as
     * the score of the side then to move. If white moves, material + mobility*factor + squareTable
     * is negated; if black moves, material - mobility*factor + squareTable is kept. Example: white
     * moves with material 100, mobility difference 2, factor 5 and square sum 10, giving
     * -(100+10+10) = -120.
     */
    private int Evaluate(TakeAndTakeMoveBack tm, Board iB, int previousOneSidedMobility)
    {
        int mobility = tm.OneSidedMobility - previousOneSidedMobility;

        int rV;

        if (iB.whosTurn)
        {
            rV = tm.material + mobility*Global.mobilityMulFactor;
            rV = rV + tm.squareTableContribution;

            rV = -rV;
        }
        else
        {
            rV = tm.material - mobility*Global.mobilityMulFactor;
            rV = rV + tm.squareTableContribution;
        }

        return rV;
    }

    /**
     * Adds pushes, double pushes, captures, promotions and en passant captures for the pawn on
     * fromPos, each with its material and square-table sums precomputed for TakeMove. In
     * capture-only mode (gOCM) pushes are skipped, but captures, capture promotions and en passant
     * are still generated.
     */
    private void GeneratePawnMoves(Board iB, int depth, int fromPos, ArrayList<TakeAndTakeMoveBack> movesOnly, boolean gOCM)
    {
        long[] possiblePawnMoves;
        int[] pPawnM;
        long[] possiblePawnCaptures;
        int[] pPawnC;
        int[] pEnPassantCapt;
        long possiblePiecesToCapture;
        int pawnType;

        if (iB.whosTurn)
        {
            possiblePawnMoves = preCalc.possibleWhitePawnMoves[fromPos];
            pPawnM = preCalc.pWhitePawnM[fromPos];
            possiblePawnCaptures = preCalc.possibleWhitePawnCaptures[fromPos];
            pPawnC = preCalc.pWhitePawnCapt[fromPos];
            pEnPassantCapt = preCalc.pWhitePawnEnPassCapt[fromPos];
            possiblePiecesToCapture = iB.allBlackPieces;
            pawnType = 1;
        } else
        {
            possiblePawnMoves = preCalc.possibleBlackPawnMoves[fromPos];
            pPawnM = preCalc.pBlackPawnM[fromPos];
            possiblePawnCaptures = preCalc.possibleBlackPawnCaptures[fromPos];
            pPawnC = preCalc.pBlackPawnCapt[fromPos];
            pEnPassantCapt = preCalc.pBlackPawnEnPassCapt[fromPos];
            possiblePiecesToCapture = iB.allWhitePieces;
            pawnType = 7;
        }

        // Bit of the origin square. ORed with a destination bit it forms moveOperator, which
        // TakeMove XORs into the bitboards to clear the origin and set the destination in one
        // step.
        long fromPosOperator = (long) 1 << fromPos;
        TakeAndTakeMoveBack takeAndTMBack;
        int dir;
        int promo;

        if (!gOCM)
        {
            // A single push needs an empty target. The non-zero test below is also needed, because
            // a pawn with no forward square has an all-zero mask, which would pass the emptiness
            // test as well.
            if ((possiblePawnMoves[0] & iB.allPieces) == 0)
            {
                if (possiblePawnMoves[0] != 0)                                           //Pawn can go a step forward
                {
                    //Transformation to other piece type
                    if (pPawnM[0] / 8 == 7)
                    {
                        for (promo = 0; promo < 4; promo++)
                        {
                            takeAndTMBack = new TakeAndTakeMoveBack();
                            takeAndTMBack.moveOperator = fromPosOperator | possiblePawnMoves[0];
                            takeAndTMBack.currentPieceNrToMove = fromPos;
                            takeAndTMBack.currentPieceMoveTo = pPawnM[0];
                            takeAndTMBack.pawnTransformedToType = promo + 2;

                            // Material changes by the new piece's value minus the pawn's; nothing
                            // is captured.
                            takeAndTMBack.material = iB.material
                                    - rL.returnPieceValue(pawnType)
                                    + rL.returnPieceValue(promo+2);

                            takeAndTMBack.squareTableContribution = iB.squareTableContribution
                                    - rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceNrToMove)
                                    + rL.returnPieceSquareValue(promo+2, takeAndTMBack.currentPieceMoveTo);

                            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, takeAndTMBack))
                            {
                                movesOnly.add(takeAndTMBack);
                            }

                        }
                    }
                    else if (pPawnM[0] / 8 == 0)
                    {
                        // Row 0 promotes a black pawn to types 8-11, mirroring the white case.
                        for (promo = 0; promo < 4; promo++)
                        {
                            takeAndTMBack = new TakeAndTakeMoveBack();
                            takeAndTMBack.moveOperator = fromPosOperator | possiblePawnMoves[0];
                            takeAndTMBack.currentPieceNrToMove = fromPos;
                            takeAndTMBack.currentPieceMoveTo = pPawnM[0];
                            takeAndTMBack.pawnTransformedToType = promo + 8;

                            takeAndTMBack.material = iB.material
                                    - rL.returnPieceValue(pawnType)
                                    + rL.returnPieceValue(promo+8);

                            takeAndTMBack.squareTableContribution = iB.squareTableContribution
                                    - rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceNrToMove)
                                    + rL.returnPieceSquareValue(promo+8, takeAndTMBack.currentPieceMoveTo);

                            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, takeAndTMBack))
                            {
                                movesOnly.add(takeAndTMBack);
                            }
                        }
                    }
                    else
                    {
                        takeAndTMBack = new TakeAndTakeMoveBack();
                        takeAndTMBack.moveOperator = fromPosOperator | possiblePawnMoves[0];
                        takeAndTMBack.currentPieceNrToMove = fromPos;
                        takeAndTMBack.currentPieceMoveTo = pPawnM[0];

                        takeAndTMBack.material = iB.material;

                        takeAndTMBack.squareTableContribution = iB.squareTableContribution
                                - rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceNrToMove)
                                + rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceMoveTo);

                        if (!CheckKingAttackAndPartlyEvaluate(iB, depth, takeAndTMBack))
                        {
                            movesOnly.add(takeAndTMBack);
                        }
                    }

                    // The double push is tested only inside the single-push branch, so both
                    // squares must be empty and a pawn whose first square is blocked cannot jump.
                    if ((possiblePawnMoves[1] != 0) && ((possiblePawnMoves[1] & iB.allPieces) == 0))    //Pawn can go two steps forward
                    {
                        takeAndTMBack = new TakeAndTakeMoveBack();
                        takeAndTMBack.moveOperator = fromPosOperator | possiblePawnMoves[1];
                        takeAndTMBack.currentPieceNrToMove = fromPos;
                        takeAndTMBack.currentPieceMoveTo = pPawnM[1];

                        takeAndTMBack.material = iB.material;

                        takeAndTMBack.squareTableContribution = iB.squareTableContribution
                                - rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceNrToMove)
                                + rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceMoveTo);

                        if (!CheckKingAttackAndPartlyEvaluate(iB, depth, takeAndTMBack))
                        {
                            movesOnly.add(takeAndTMBack);
                        }
                    }
                }
            }
        }

        // Captures are generated in both modes; a capture mask bit must coincide with an enemy
        // piece.
        for (dir = 0; dir < 2; dir++)
        {
            if ((possiblePawnCaptures[dir] & possiblePiecesToCapture) != 0) //Capture is possible
            {
                //Transformation to other piece type and capture
                if (pPawnC[dir] / 8  == 7)
                {
                    for (promo = 0; promo < 4; promo++)
                    {
                        takeAndTMBack = new TakeAndTakeMoveBack();
                        takeAndTMBack.moveOperator = fromPosOperator | possiblePawnCaptures[dir];
                        takeAndTMBack.currentPieceNrToMove = fromPos;
                        takeAndTMBack.currentPieceMoveTo = pPawnC[dir];
                        // The captured type is read before the board changes; TakeMoveBack later
                        // writes it back to this square.
                        takeAndTMBack.takenPieceType = iB.pieces[takeAndTMBack.currentPieceMoveTo];
                        takeAndTMBack.pawnTransformedToType = promo + 2;

                        // A promoting capture changes material in three ways: the pawn leaves, the
                        // new piece arrives and the captured piece leaves.
                        takeAndTMBack.material = iB.material
                                - rL.returnPieceValue(pawnType)
                                + rL.returnPieceValue(promo+2)
                                - rL.returnPieceValue(takeAndTMBack.takenPieceType);

                        takeAndTMBack.squareTableContribution = iB.squareTableContribution
                                - rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceNrToMove)
                                + rL.returnPieceSquareValue(promo+2, takeAndTMBack.currentPieceMoveTo)
                                - rL.returnPieceSquareValue(takeAndTMBack.takenPieceType, takeAndTMBack.currentPieceMoveTo);

                        if (!CheckKingAttackAndPartlyEvaluate(iB, depth, takeAndTMBack))
                        {
                            movesOnly.add(takeAndTMBack);
                        }
                    }
                } else if (pPawnC[dir] / 8  == 0)
                {
                    for (promo = 0; promo < 4; promo++)
                    {
                        takeAndTMBack = new TakeAndTakeMoveBack();
                        takeAndTMBack.moveOperator = fromPosOperator | possiblePawnCaptures[dir];
                        takeAndTMBack.currentPieceNrToMove = fromPos;
                        takeAndTMBack.currentPieceMoveTo = pPawnC[dir];
                        takeAndTMBack.takenPieceType = iB.pieces[takeAndTMBack.currentPieceMoveTo];
                        takeAndTMBack.pawnTransformedToType = promo + 8;

                        takeAndTMBack.material = iB.material
                                - rL.returnPieceValue(pawnType)
                                + rL.returnPieceValue(promo+8)
                                - rL.returnPieceValue(takeAndTMBack.takenPieceType);

                        takeAndTMBack.squareTableContribution = iB.squareTableContribution
                                - rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceNrToMove)
                                + rL.returnPieceSquareValue(promo+8, takeAndTMBack.currentPieceMoveTo)
                                - rL.returnPieceSquareValue(takeAndTMBack.takenPieceType, takeAndTMBack.currentPieceMoveTo);

                        if (!CheckKingAttackAndPartlyEvaluate(iB, depth, takeAndTMBack))
                        {
                            movesOnly.add(takeAndTMBack);
                        }
                    }
                }
                else
                {
                    takeAndTMBack = new TakeAndTakeMoveBack();
                    takeAndTMBack.moveOperator = fromPosOperator | possiblePawnCaptures[dir];
                    takeAndTMBack.currentPieceNrToMove = fromPos;
                    takeAndTMBack.currentPieceMoveTo = pPawnC[dir];
                    takeAndTMBack.takenPieceType = iB.pieces[takeAndTMBack.currentPieceMoveTo];

                    // A capture without promotion removes only the captured piece's value from
                    // material.
                    takeAndTMBack.material = iB.material
                            - rL.returnPieceValue(takeAndTMBack.takenPieceType);

                    takeAndTMBack.squareTableContribution = iB.squareTableContribution
                            - rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceNrToMove)
                            + rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceMoveTo)
                            - rL.returnPieceSquareValue(takeAndTMBack.takenPieceType, takeAndTMBack.currentPieceMoveTo);

                    if (!CheckKingAttackAndPartlyEvaluate(iB, depth, takeAndTMBack))
                    {
                        movesOnly.add(takeAndTMBack);
                    }
                }
            }
        }
        // enPassantPawnPos is the square of a pawn that has just made a double step, or -1. A
        // capture applies when this pawn's en passant table names that square for a direction; the
        // destination and moveOperator use the ordinary diagonal capture square of the same
        // direction.
        if (iB.enPassantPawnPos != -1)
        {
            for (dir = 0; dir < 2; dir++)
            {
                if (pEnPassantCapt[dir] == iB.enPassantPawnPos)
                {
                    //Transformation to other piece type is not possible in enPassantCapture
                    takeAndTMBack = new TakeAndTakeMoveBack();
                    takeAndTMBack.moveOperator = fromPosOperator | possiblePawnCaptures[dir];
                    takeAndTMBack.currentPieceNrToMove = fromPos;
                    takeAndTMBack.currentPieceMoveTo = pPawnC[dir];

                    int enPassantTakenPawnType;
                    if (iB.whosTurn)
                    {
                        enPassantTakenPawnType = 7;
                    } else
                    {
                        enPassantTakenPawnType = 1;
                    }
                    takeAndTMBack.takenPieceType = enPassantTakenPawnType;
                    takeAndTMBack.enPassantTaken = true;

                    takeAndTMBack.material = iB.material
                            - rL.returnPieceValue(enPassantTakenPawnType);

                    // The captured pawn's square-table value is taken at its own square, since it
                    // does not stand on the destination.
                    takeAndTMBack.squareTableContribution = iB.squareTableContribution
                            - rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceNrToMove)
                            + rL.returnPieceSquareValue(pawnType, takeAndTMBack.currentPieceMoveTo)
                            - rL.returnPieceSquareValue(takeAndTMBack.takenPieceType, iB.enPassantPawnPos);

                    if (!CheckKingAttackAndPartlyEvaluate(iB, depth, takeAndTMBack))
                    {
                        movesOnly.add(takeAndTMBack);
                    }
                }
            }
        }
    }

    /**
     * Returns the square of the capture on one ray, or -1 when the ray holds none. It starts one
     * step from startFromPos and walks stepSize at a time until it meets a capture bit. Example: a
     * rook on 0 with step 1 and an enemy on 3: bits 1 and 2 miss, 3 matches, and 3 is returned.
     * The ray mask ends at its first blocker, so at most one capture lies on it.
     */
    private int ShiftsToCapture(long bitBoardCaptures, long bitBoardAllInStepDirectionMoves, int startFromPos, int stepSize)
    {
        int capturePos = -1;
        long bitBoardCapturePos = 0;

        // Only a ray that contains a capture is walked, so the loop always ends on that capture.
        if ((bitBoardCaptures & bitBoardAllInStepDirectionMoves) != 0)
        {
            bitBoardCapturePos = (long) 1 << (startFromPos + stepSize);
            capturePos = startFromPos + stepSize;

            while ((bitBoardCapturePos & bitBoardCaptures) == 0)
            {
                if (stepSize > 0)
                {
                    // Java masks shift counts to six bits, so a negative count would not shift
                    // backwards; negative steps therefore shift right by -stepSize.
                    bitBoardCapturePos = bitBoardCapturePos << stepSize;
                }
                else
                {
                    bitBoardCapturePos = bitBoardCapturePos >> (-stepSize);
                }

                capturePos = capturePos + stepSize;

                if (Global.testMode)
                {
                    if (capturePos < 0)
                    {
                        new ShowBitBoard(new JFrame(),bitBoardCaptures);
                        new MsgBox(new JFrame(), "ShiftsToCapture", "Error 1");
                    }
                    if (capturePos > 63)
                    {
                        new MsgBox(new JFrame(), "ShiftsToCapture", "Error 2");
                    }
                }
            }
        }

        return capturePos;
    }

    /**
     * Computes the four rook rays from fromPos, each stopped at its first blocker, and keeps the
     * enemy or empty squares. With returnRookMovesOnly it only returns the bitboard of enemy
     * pieces it reaches, which is what isSquareUnderAttack uses with a null list; otherwise it
     * adds every move and returns the same bitboard. rookIsQueen selects the queen type for
     * square-table values.
     */
    private long GenerateRookMoves(Board iB, int depth, int fromPos, ArrayList<TakeAndTakeMoveBack> movesOnly, boolean returnRookMovesOnly, boolean gOCM, boolean rookIsQueen)
    {
        long okMoveOperator;
        long enemyAndEmptySquares;
        long enemyBoard;
        int rookType;

        if (iB.whosTurn)
        {
            enemyAndEmptySquares = ~iB.allWhitePieces;
            enemyBoard = iB.allBlackPieces;
            if (rookIsQueen)
            {
                rookType = 5;
            }
            else
            {
                rookType = 2;
            }

        }
        else
        {
            enemyAndEmptySquares = ~iB.allBlackPieces;
            enemyBoard = iB.allWhitePieces;
            if (rookIsQueen)
            {
                rookType = 11;
            }
            else
            {
                rookType = 8;
            }
        }

        // Blockers on the ray are smeared outward by 1-6 squares; masking with the ray and XORing
        // with it leaves the squares up to and including the first blocker. enemyAndEmptySquares
        // then drops a blocker of the mover's own colour. Example: a rook on 0 with ray 1-7 and
        // pieces on 3 and 5: the smear covers 4-7, so 1, 2 and 3 remain, and 3 stays only if it
        // holds an enemy.
        long rightMoves = preCalc.rightRookMoves[fromPos] & iB.allPieces;
        rightMoves = rightMoves << 1 | rightMoves << 2 | rightMoves << 3 | rightMoves << 4 | rightMoves << 5 | rightMoves << 6;
        rightMoves = ((rightMoves & preCalc.rightRookMoves[fromPos]) ^ preCalc.rightRookMoves[fromPos]) & enemyAndEmptySquares;

        long leftMoves = preCalc.leftRookMoves[fromPos] & iB.allPieces;
        leftMoves = leftMoves >> 1 | leftMoves >> 2 | leftMoves >> 3 | leftMoves >> 4 | leftMoves >> 5 | leftMoves >> 6;
        leftMoves = ((leftMoves & preCalc.leftRookMoves[fromPos]) ^ preCalc.leftRookMoves[fromPos]) & enemyAndEmptySquares;

        long upMoves = preCalc.upRookMoves[fromPos] & iB.allPieces;
        // Up and down rays smear by whole rows of 8 squares.
        upMoves = upMoves << 8 | upMoves << 16 | upMoves << 24 | upMoves << 32 | upMoves << 40 | upMoves << 48;
        upMoves = ((upMoves & preCalc.upRookMoves[fromPos]) ^ preCalc.upRookMoves[fromPos]) & enemyAndEmptySquares;

        long downMoves = preCalc.downRookMoves[fromPos] & iB.allPieces;
        downMoves = downMoves >> 8 | downMoves >> 16 | downMoves >> 24 | downMoves >> 32 | downMoves >> 40 | downMoves >> 48;
        downMoves = ((downMoves & preCalc.downRookMoves[fromPos]) ^ preCalc.downRookMoves[fromPos]) & enemyAndEmptySquares;

        long rookMoves = rightMoves | leftMoves | upMoves | downMoves;
        // Captures are the first enemy blocker on each ray, so there is at most one capture per
        // ray.
        long rookCaptures = rookMoves & enemyBoard;

        if (returnRookMovesOnly)
        {
            return rookCaptures;
        }

        long fromPosOperator = (long) 1 << fromPos;
        int moveToPos;
        TakeAndTakeMoveBack tATMB;

        int stepSize = 1;
        // Capture-only mode starts each ray at its capture square. The next step leaves the
        // stopped ray, so exactly that capture is added; without a capture okMoveOperator is 0 and
        // the loop is skipped.
        if (gOCM)
        {
            int capturePos = ShiftsToCapture(rookCaptures, rightMoves, fromPos, stepSize);
            moveToPos = capturePos;
            if (capturePos == -1)
            {
                okMoveOperator = 0;
            }
            else
            {
                okMoveOperator = (long) 1 << capturePos;
            }
        }
        else
        {
            // Normal mode starts one step from the origin and walks while the square lies in the
            // stopped ray.
            okMoveOperator = (long) 1 << (fromPos + stepSize);
            moveToPos = fromPos + stepSize;
        }

        while ((rightMoves & okMoveOperator) != 0)
        {
            tATMB = new TakeAndTakeMoveBack();
            tATMB.moveOperator = fromPosOperator | okMoveOperator;
            tATMB.currentPieceNrToMove = fromPos;
            tATMB.currentPieceMoveTo = moveToPos;
            // Only the last square of a ray can be a capture; other squares keep the initial
            // takenPieceType, which is then used in the material and square-table terms below.
            if ((okMoveOperator & rookCaptures) != 0)
            {
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];
            }

            tATMB.material = iB.material
                    - rL.returnPieceValue(tATMB.takenPieceType);

            tATMB.squareTableContribution = iB.squareTableContribution
                    - rL.returnPieceSquareValue(rookType, fromPos)
                    + rL.returnPieceSquareValue(rookType, moveToPos)
                    - rL.returnPieceSquareValue(tATMB.takenPieceType, moveToPos);

            // The move is kept only if the mover's king is not attacked afterwards; the call also
            // stores the move's hash values.
            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
            {
                movesOnly.add(tATMB);
            }

            // Advances one square along the ray, keeping moveToPos in step with the bit.
            okMoveOperator = okMoveOperator << 1;
            moveToPos++;
        }

        stepSize = -1;
        if (gOCM)
        {
            int capturePos = ShiftsToCapture(rookCaptures, leftMoves, fromPos, stepSize);
            moveToPos = capturePos;
            if (capturePos == -1)
            {
                okMoveOperator = 0;
            } else
            {
                okMoveOperator = (long) 1 << capturePos;
            }
        } else
        {
            okMoveOperator = (long) 1 << (fromPos + stepSize);
            moveToPos = fromPos + stepSize;
        }

        while ((leftMoves & okMoveOperator) != 0)
        {
            tATMB = new TakeAndTakeMoveBack();
            tATMB.moveOperator = fromPosOperator | okMoveOperator;
            tATMB.currentPieceNrToMove = fromPos;
            tATMB.currentPieceMoveTo = moveToPos;
            if ((okMoveOperator & rookCaptures) != 0)
            {
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];
            }

            tATMB.material = iB.material
                    - rL.returnPieceValue(tATMB.takenPieceType);

            tATMB.squareTableContribution = iB.squareTableContribution
                    - rL.returnPieceSquareValue(rookType, fromPos)
                    + rL.returnPieceSquareValue(rookType, moveToPos)
                    - rL.returnPieceSquareValue(tATMB.takenPieceType, moveToPos);

            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
            {
                movesOnly.add(tATMB);
            }

            okMoveOperator = okMoveOperator >> 1;
            moveToPos--;
        }

        stepSize = 8;
        if (gOCM)
        {
            int capturePos = ShiftsToCapture(rookCaptures, upMoves, fromPos, stepSize);
            moveToPos = capturePos;
            if (capturePos == -1)
            {
                okMoveOperator = 0;
            } else
            {
                okMoveOperator = (long) 1 << capturePos;
            }
        } else
        {
            okMoveOperator = (long) 1 << (fromPos + stepSize);
            moveToPos = fromPos + stepSize;
        }

        while ((upMoves & okMoveOperator) != 0)
        {
            tATMB = new TakeAndTakeMoveBack();
            tATMB.moveOperator = fromPosOperator | okMoveOperator;
            tATMB.currentPieceNrToMove = fromPos;
            tATMB.currentPieceMoveTo = moveToPos;
            if ((okMoveOperator & rookCaptures) != 0)
            {
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];
            }

            tATMB.material = iB.material
                    - rL.returnPieceValue(tATMB.takenPieceType);

            tATMB.squareTableContribution = iB.squareTableContribution
                    - rL.returnPieceSquareValue(rookType, fromPos)
                    + rL.returnPieceSquareValue(rookType, moveToPos)
                    - rL.returnPieceSquareValue(tATMB.takenPieceType, moveToPos);

            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
            {
                movesOnly.add(tATMB);
            }

            okMoveOperator = okMoveOperator << 8;
            moveToPos = moveToPos + 8;
        }

        stepSize = -8;
        if (gOCM)
        {
            int capturePos = ShiftsToCapture(rookCaptures, downMoves, fromPos, stepSize);
            moveToPos = capturePos;
            if (capturePos == -1)
            {
                okMoveOperator = 0;
            } else
            {
                okMoveOperator = (long) 1 << capturePos;
            }
        } else
        {
            okMoveOperator = (long) 1 << (fromPos + stepSize);
            moveToPos = fromPos + stepSize;
        }

        while ((downMoves & okMoveOperator) != 0)
        {
            tATMB = new TakeAndTakeMoveBack();
            tATMB.moveOperator = fromPosOperator | okMoveOperator;
            tATMB.currentPieceNrToMove = fromPos;
            tATMB.currentPieceMoveTo = moveToPos;
            if ((okMoveOperator & rookCaptures) != 0)
            {
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];
            }

            tATMB.material = iB.material
                    - rL.returnPieceValue(tATMB.takenPieceType);

            tATMB.squareTableContribution = iB.squareTableContribution
                    - rL.returnPieceSquareValue(rookType, fromPos)
                    + rL.returnPieceSquareValue(rookType, moveToPos)
                    - rL.returnPieceSquareValue(tATMB.takenPieceType, moveToPos);

            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
            {
                movesOnly.add(tATMB);
            }

            okMoveOperator = okMoveOperator >> 8;
            moveToPos = moveToPos - 8;
        }

        return rookCaptures;

    }

    /**
     * Tries each precalculated knight target. The per-square list ends with a zero mask, so the
     * loop breaks at the first zero. An empty target is a quiet move and a target holding an enemy
     * is a capture; a target holding a piece of the mover's own colour matches neither branch.
     */
    private void GenerateKnightMoves(Board iB, int depth, int fromPos, ArrayList<TakeAndTakeMoveBack> movesOnly, boolean gOCM)
    {
        long[] possibleKnightMoves = preCalc.possibleKnightMoves[fromPos];
        int[] pKnightM = preCalc.pKnightM[fromPos];

        long enemyBoard;
        int knightType;

        if (iB.whosTurn)
        {
            enemyBoard = iB.allBlackPieces;
            knightType = 3;
        }
        else
        {
            enemyBoard = iB.allWhitePieces;
            knightType = 9;
        }

        long fromPosOperator = (long) 1 << fromPos;
        TakeAndTakeMoveBack tATMB;
        int dir;

        for (dir = 0; dir < 8; dir++)
        {
            if (possibleKnightMoves[dir] == 0)
            {
                break;
            }

            // In capture-only mode an empty target falls through to the capture test, which fails,
            // so nothing is added.
            if (!gOCM && ((possibleKnightMoves[dir] & iB.allPieces) == 0))
            {
                tATMB = new TakeAndTakeMoveBack();
                tATMB.moveOperator = fromPosOperator | possibleKnightMoves[dir];
                tATMB.currentPieceNrToMove = fromPos;
                tATMB.currentPieceMoveTo = pKnightM[dir];

                tATMB.material = iB.material;

                tATMB.squareTableContribution = iB.squareTableContribution
                        - rL.returnPieceSquareValue(knightType, tATMB.currentPieceNrToMove)
                        + rL.returnPieceSquareValue(knightType, tATMB.currentPieceMoveTo);

                if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
                {
                    movesOnly.add(tATMB);
                }
            }
            else if ((possibleKnightMoves[dir] & enemyBoard) != 0)
            {
                tATMB = new TakeAndTakeMoveBack();
                tATMB.moveOperator = fromPosOperator | possibleKnightMoves[dir];
                tATMB.currentPieceNrToMove = fromPos;
                tATMB.currentPieceMoveTo = pKnightM[dir];
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];

                tATMB.material = iB.material
                        - rL.returnPieceValue(tATMB.takenPieceType);

                tATMB.squareTableContribution = iB.squareTableContribution
                        - rL.returnPieceSquareValue(knightType, tATMB.currentPieceNrToMove)
                        + rL.returnPieceSquareValue(knightType, tATMB.currentPieceMoveTo)
                        - rL.returnPieceSquareValue(tATMB.takenPieceType, tATMB.currentPieceMoveTo);

                if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
                {
                    movesOnly.add(tATMB);
                }
            }
        }
    }

    /**
     * Uses the same scheme as the knight, with single-step king targets from the table and a stop
     * at the first zero entry.
     */
    private void GenerateKingMoves(Board iB, int depth, int fromPos, ArrayList<TakeAndTakeMoveBack> movesOnly, boolean gOCM)
    {
        long[] possibleKingMoves = preCalc.possibleKingMoves[fromPos];
        int[] pKingM = preCalc.pKingM[fromPos];
        long enemyBoard;
        int kingType;

        if (iB.whosTurn)
        {
            enemyBoard = iB.allBlackPieces;
            kingType = 6;
        }
        else
        {
            enemyBoard = iB.allWhitePieces;
            kingType = 12;
        }

        long fromPosOperator = (long) 1 << fromPos;
        TakeAndTakeMoveBack tATMB;
        int dir;

        for (dir = 0; dir < 8; dir++)
        {
            if (possibleKingMoves[dir] == 0)
            {
                break;
            }

            if (!gOCM && ((possibleKingMoves[dir] & iB.allPieces) == 0))
            {
                tATMB = new TakeAndTakeMoveBack();
                tATMB.moveOperator = fromPosOperator | possibleKingMoves[dir];
                tATMB.currentPieceNrToMove = fromPos;
                tATMB.currentPieceMoveTo = pKingM[dir];

                tATMB.material = iB.material;

                tATMB.squareTableContribution = iB.squareTableContribution
                        - rL.returnPieceSquareValue(kingType, tATMB.currentPieceNrToMove)
                        + rL.returnPieceSquareValue(kingType, tATMB.currentPieceMoveTo);

                if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
                {
                    movesOnly.add(tATMB);
                }
            }
            else if ((possibleKingMoves[dir] & enemyBoard) != 0)
            {
                tATMB = new TakeAndTakeMoveBack();
                tATMB.moveOperator = fromPosOperator | possibleKingMoves[dir];
                tATMB.currentPieceNrToMove = fromPos;
                tATMB.currentPieceMoveTo = pKingM[dir];
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];

                tATMB.material = iB.material
                        - rL.returnPieceValue(tATMB.takenPieceType);

                tATMB.squareTableContribution = iB.squareTableContribution
                        - rL.returnPieceSquareValue(kingType, tATMB.currentPieceNrToMove)
                        + rL.returnPieceSquareValue(kingType, tATMB.currentPieceMoveTo)
                        - rL.returnPieceSquareValue(tATMB.takenPieceType, tATMB.currentPieceMoveTo);

                if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
                {
                    movesOnly.add(tATMB);
                }
            }
        }
    }

    /**
     * Adds castling moves for the side to move, and none in capture-only mode. castlingRights bits
     * 1 and 2 (white short and long) and 8 and 16 (black short and long) are set once a right is
     * lost, while doThisCastling uses the codes 1, 2, 4 and 8, so the two encodings differ for
     * black. A castling move sets no squares and no moveOperator; TakeMove and TakeMoveBack move
     * king and rook from the code alone.
     */
    private void GenerateCastlingMoves(Board iB, int depth, int fromPos, ArrayList<TakeAndTakeMoveBack> movesOnly, boolean gOCM)
    {
        if (gOCM)
        {
            return;
        }

        TakeAndTakeMoveBack tATMB;
        int sq;
        boolean canCastle = true;

        if (iB.whosTurn)
        {
            if ((iB.castlingRights & 1) == 0)            //White short castling still ok
            {
                // The path between king and rook must be empty, as defined by the precalculated
                // mask.
                if ((iB.allPieces & preCalc.whiteShortCastlingSquares) == 0) //White short squares are empty
                {
                    canCastle = true;
                    // The king's start, transit and target squares 4, 5 and 6 must not be
                    // attacked. All three are tested even after one has failed.
                    for (sq = 4; sq <= 6; sq++)
                    {
                        if (isSquareUnderAttack(iB, sq))
                        {
                            canCastle = false;
                        }
                    }

                    if (canCastle) //No check and safe route
                    {
                        tATMB = new TakeAndTakeMoveBack();
                        tATMB.doThisCastling = 1;

                        tATMB.material = iB.material;

                        // Square-table update for the rook moving from 7 to 5 and the king from 4
                        // to 6, using the white rook type 2 and king type 6.
                        tATMB.squareTableContribution = iB.squareTableContribution
                                - rL.returnPieceSquareValue(2, 7)
                                + rL.returnPieceSquareValue(2, 5)
                                - rL.returnPieceSquareValue(6, 4)
                                + rL.returnPieceSquareValue(6, 6);

                        // The attack test above already keeps the king safe, so a positive result
                        // here is only reported in test mode, and the move is added either way.
                        // The call still fills the move's hash values.
                        if (CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
                        {
                            new MsgBox(new JFrame(), "GenerateCastlingMoves", "Error 1");
                        }
                        movesOnly.add(tATMB);
                    }
                }
            }

            if ((iB.castlingRights & 2) == 0)            //White long castling still ok
            {
                if ((iB.allPieces & preCalc.whiteLongCastlingSquares) == 0) //White long squares are empty
                {
                    canCastle = true;
                    // Long castling tests the king's path over squares 2, 3 and 4.
                    for (sq = 2; sq <= 4; sq++)
                    {
                        if (isSquareUnderAttack(iB, sq))
                        {
                            canCastle = false;
                        }
                    }

                    if (canCastle) //No check and safe route
                    {
                        tATMB = new TakeAndTakeMoveBack();
                        tATMB.doThisCastling = 2;

                        tATMB.material = iB.material;

                        // The rook moves from 0 to 3 and the king from 4 to 2.
                        tATMB.squareTableContribution = iB.squareTableContribution
                                - rL.returnPieceSquareValue(2, 0)
                                + rL.returnPieceSquareValue(2, 3)
                                - rL.returnPieceSquareValue(6, 4)
                                + rL.returnPieceSquareValue(6, 2);

                        if (CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
                        {
                            new MsgBox(new JFrame(), "GenerateCastlingMoves", "Error 2");
                        }
                        movesOnly.add(tATMB);
                    }
                }
            }
        }
        else
        {
            if ((iB.castlingRights & 8) == 0)            //Black short castling still ok
            {
                if ((iB.allPieces & preCalc.blackShortCastlingSquares) == 0) //Black short squares are empty
                {
                    canCastle = true;
                    // Black mirrors white on row 7, testing squares 60-62 for short castling.
                    for (sq = 60; sq <= 62; sq++)
                    {
                        if (isSquareUnderAttack(iB, sq))
                        {
                            canCastle = false;
                        }
                    }

                    if (canCastle) //No check and safe route
                    {
                        tATMB = new TakeAndTakeMoveBack();
                        tATMB.doThisCastling = 4;

                        tATMB.material = iB.material;

                        // Black short castling moves the rook from 63 to 61 and the king from 60
                        // to 62, using the black types 8 and 12.
                        tATMB.squareTableContribution = iB.squareTableContribution
                                - rL.returnPieceSquareValue(8, 63)
                                + rL.returnPieceSquareValue(8, 61)
                                - rL.returnPieceSquareValue(12, 60)
                                + rL.returnPieceSquareValue(12, 62);

                        if (CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
                        {
                            new MsgBox(new JFrame(), "GenerateCastlingMoves", "Error 3");
                        }
                        movesOnly.add(tATMB);
                    }
                }
            }

            if ((iB.castlingRights & 16) == 0)            //Black long castling still ok
            {
                if ((iB.allPieces & preCalc.blackLongCastlingSquares) == 0) //Black long squares are empty
                {
                    canCastle = true;
                    // Black long castling tests squares 58-60 and moves the rook from 56 to 59.
                    for (sq = 58; sq <= 60; sq++)
                    {
                        if (isSquareUnderAttack(iB, sq))
                        {
                            canCastle = false;
                        }
                    }

                    if (canCastle) //No check and safe route
                    {
                        tATMB = new TakeAndTakeMoveBack();
                        tATMB.doThisCastling = 8;

                        tATMB.material = iB.material;

                        tATMB.squareTableContribution = iB.squareTableContribution
                                - rL.returnPieceSquareValue(8, 56)
                                + rL.returnPieceSquareValue(8, 59)
                                - rL.returnPieceSquareValue(12, 60)
                                + rL.returnPieceSquareValue(12, 58);

                        if (CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
                        {
                            new MsgBox(new JFrame(), "GenerateCastlingMoves", "Error 4");
                        }
                        movesOnly.add(tATMB);
                    }
                }
            }
        }
    }

    /**
     * Diagonal counterpart of GenerateRookMoves with steps 9, 7, -9 and -7, sharing its blocker
     * smear, capture-only start and capture-only return mode; bishopAQueen selects the queen type.
     */
    private long GenerateBishopMoves(Board iB, int depth, int fromPos, ArrayList<TakeAndTakeMoveBack> movesOnly, boolean returnBishopMovesOnly, boolean gOCM, boolean bishopAQueen)
    {
        long okMoveOperator;
        long enemyAndEmptySquares;
        long enemyBoard;
        int bishopType;

        if (iB.whosTurn)
        {
            enemyAndEmptySquares = ~iB.allWhitePieces;
            enemyBoard = iB.allBlackPieces;
            if (bishopAQueen)
            {
                bishopType = 5;
            }
            else
            {
                bishopType = 4;
            }
        }
        else
        {
            enemyAndEmptySquares = ~iB.allBlackPieces;
            enemyBoard = iB.allWhitePieces;
            if (bishopAQueen)
            {
                bishopType = 11;
            }
            else
            {
                bishopType = 10;
            }
        }

        long moves45Deg = preCalc.bishopMoves45[fromPos] & iB.allPieces;
        // Diagonals smear by multiples of 9, or 7, up to six steps. Example: a bishop on 0 with
        // ray 9, 18, 27, ..., 63 and a blocker on 27: the smear covers 36 onward, leaving 9, 18
        // and 27.
        moves45Deg = moves45Deg << 9 | moves45Deg << 18 | moves45Deg << 27 | moves45Deg << 36 | moves45Deg << 45 | moves45Deg << 54;
        moves45Deg = ((moves45Deg & preCalc.bishopMoves45[fromPos]) ^ preCalc.bishopMoves45[fromPos]) & enemyAndEmptySquares;

        long moves135Deg = preCalc.bishopMoves135[fromPos] & iB.allPieces;
        moves135Deg = moves135Deg << 7 | moves135Deg << 14 | moves135Deg << 21 | moves135Deg << 28 | moves135Deg << 35 | moves135Deg << 42;
        moves135Deg = ((moves135Deg & preCalc.bishopMoves135[fromPos]) ^ preCalc.bishopMoves135[fromPos]) & enemyAndEmptySquares;

        long moves225Deg = preCalc.bishopMoves225[fromPos] & iB.allPieces;
        moves225Deg = moves225Deg >> 9 | moves225Deg >> 18 | moves225Deg >> 27 | moves225Deg >> 36 | moves225Deg >> 45 | moves225Deg >> 54;
        moves225Deg = ((moves225Deg & preCalc.bishopMoves225[fromPos]) ^ preCalc.bishopMoves225[fromPos]) & enemyAndEmptySquares;

        long moves315Deg = preCalc.bishopMoves315[fromPos] & iB.allPieces;
        moves315Deg = moves315Deg >> 7 | moves315Deg >> 14 | moves315Deg >> 21 | moves315Deg >> 28 | moves315Deg >> 35 | moves315Deg >> 42;
        moves315Deg = ((moves315Deg & preCalc.bishopMoves315[fromPos]) ^ preCalc.bishopMoves315[fromPos]) & enemyAndEmptySquares;

        long bishopMoves = moves45Deg | moves135Deg | moves225Deg | moves315Deg;
        long bishopCaptures = bishopMoves & enemyBoard;

        if (returnBishopMovesOnly)
        {
            return bishopCaptures;
        }

        long fromPosOperator = (long) 1 << fromPos;
        int moveToPos;
        TakeAndTakeMoveBack tATMB;

        int stepSize = 9;
        if (gOCM)
        {
            int capturePos = ShiftsToCapture(bishopCaptures, moves45Deg, fromPos, stepSize);
            moveToPos = capturePos;
            if (capturePos == -1)
            {
                okMoveOperator = 0;
            }
            else
            {
                okMoveOperator = (long) 1 << capturePos;
            }
        }
        else
        {
            okMoveOperator = (long) 1 << (fromPos + stepSize);
            moveToPos = fromPos + stepSize;
        }

        while ((moves45Deg & okMoveOperator) != 0)
        {
            tATMB = new TakeAndTakeMoveBack();
            tATMB.moveOperator = fromPosOperator | okMoveOperator;
            tATMB.currentPieceNrToMove = fromPos;
            tATMB.currentPieceMoveTo = moveToPos;
            if ((okMoveOperator & bishopCaptures) != 0)
            {
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];
            }

            tATMB.material = iB.material
                    - rL.returnPieceValue(tATMB.takenPieceType);

            tATMB.squareTableContribution = iB.squareTableContribution
                    - rL.returnPieceSquareValue(bishopType, fromPos)
                    + rL.returnPieceSquareValue(bishopType, moveToPos)
                    - rL.returnPieceSquareValue(tATMB.takenPieceType, moveToPos);

            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
            {
                movesOnly.add(tATMB);
            }

            okMoveOperator = okMoveOperator << 9;
            moveToPos = moveToPos + 9;
        }

        stepSize = 7;
        if (gOCM)
        {
            int capturePos = ShiftsToCapture(bishopCaptures, moves135Deg, fromPos, stepSize);
            moveToPos = capturePos;
            if (capturePos == -1)
            {
                okMoveOperator = 0;
            } else
            {
                okMoveOperator = (long) 1 << capturePos;
            }
        } else
        {
            okMoveOperator = (long) 1 << (fromPos + stepSize);
            moveToPos = fromPos + stepSize;
        }

        while ((moves135Deg & okMoveOperator) != 0)
        {
            tATMB = new TakeAndTakeMoveBack();
            tATMB.moveOperator = fromPosOperator | okMoveOperator;
            tATMB.currentPieceNrToMove = fromPos;
            tATMB.currentPieceMoveTo = moveToPos;
            if ((okMoveOperator & bishopCaptures) != 0)
            {
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];
            }

            tATMB.material = iB.material
                    - rL.returnPieceValue(tATMB.takenPieceType);

            tATMB.squareTableContribution = iB.squareTableContribution
                    - rL.returnPieceSquareValue(bishopType, fromPos)
                    + rL.returnPieceSquareValue(bishopType, moveToPos)
                    - rL.returnPieceSquareValue(tATMB.takenPieceType, moveToPos);

            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
            {
                movesOnly.add(tATMB);
            }

            okMoveOperator = okMoveOperator << 7;
            moveToPos = moveToPos + 7;
        }

        stepSize = -9;
        if (gOCM)
        {
            int capturePos = ShiftsToCapture(bishopCaptures, moves225Deg, fromPos, stepSize);
            moveToPos = capturePos;
            if (capturePos == -1)
            {
                okMoveOperator = 0;
            } else
            {
                okMoveOperator = (long) 1 << capturePos;
            }
        } else
        {
            okMoveOperator = (long) 1 << (fromPos + stepSize);
            moveToPos = fromPos + stepSize;
        }

        while ((moves225Deg & okMoveOperator) != 0)
        {
            tATMB = new TakeAndTakeMoveBack();
            tATMB.moveOperator = fromPosOperator | okMoveOperator;
            tATMB.currentPieceNrToMove = fromPos;
            tATMB.currentPieceMoveTo = moveToPos;
            if ((okMoveOperator & bishopCaptures) != 0)
            {
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];
            }

            tATMB.material = iB.material
                    - rL.returnPieceValue(tATMB.takenPieceType);

            tATMB.squareTableContribution = iB.squareTableContribution
                    - rL.returnPieceSquareValue(bishopType, fromPos)
                    + rL.returnPieceSquareValue(bishopType, moveToPos)
                    - rL.returnPieceSquareValue(tATMB.takenPieceType, moveToPos);

            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
            {
                movesOnly.add(tATMB);
            }

            okMoveOperator = okMoveOperator >> 9;
            moveToPos = moveToPos - 9;
        }

        stepSize = -7;
        if (gOCM)
        {
            int capturePos = ShiftsToCapture(bishopCaptures, moves315Deg, fromPos, stepSize);
            moveToPos = capturePos;
            if (capturePos == -1)
            {
                okMoveOperator = 0;
            } else
            {
                okMoveOperator = (long) 1 << capturePos;
            }
        } else
        {
            okMoveOperator = (long) 1 << (fromPos + stepSize);
            moveToPos = fromPos + stepSize;
        }

        while ((moves315Deg & okMoveOperator) != 0)
        {
            tATMB = new TakeAndTakeMoveBack();
            tATMB.moveOperator = fromPosOperator | okMoveOperator;
            tATMB.currentPieceNrToMove = fromPos;
            tATMB.currentPieceMoveTo = moveToPos;
            if ((okMoveOperator & bishopCaptures) != 0)
            {
                tATMB.takenPieceType = iB.pieces[tATMB.currentPieceMoveTo];
            }

            tATMB.material = iB.material
                    - rL.returnPieceValue(tATMB.takenPieceType);

            tATMB.squareTableContribution = iB.squareTableContribution
                    - rL.returnPieceSquareValue(bishopType, fromPos)
                    + rL.returnPieceSquareValue(bishopType, moveToPos)
                    - rL.returnPieceSquareValue(tATMB.takenPieceType, moveToPos);

            if (!CheckKingAttackAndPartlyEvaluate(iB, depth, tATMB))
            {
                movesOnly.add(tATMB);
            }

            okMoveOperator = okMoveOperator >> 7;
            moveToPos = moveToPos - 7;
        }

        return bishopCaptures;

    }

    /**
     * Test helper: for each move it builds a copy of iB with the move applied and appends it to
     * boards, then undoes the move on a second copy and checks that the result equals iB. iB
     * itself is never moved. The single Restorer is filled by TakeMove on localB and consumed by
     * TakeMoveBack on testWith, so these two calls must keep this order for each move.
     */
    public void GenerateAllBoards(Board iB, ArrayList<TakeAndTakeMoveBack> takeAndTMBacks, ArrayList<Board> boards)
    {
        Restorer rst = new Restorer();

        for (TakeAndTakeMoveBack tATMB : takeAndTMBacks)
        {
            Board localB = iB.getACopy();

            if (Global.testMode)
            {
                if (!localB.CheckBoardIntegrity())
                {
                    new MsgBox(new JFrame(), "GenerateAllBoards", "Error 1");
                }
            }

            TakeMove(localB, tATMB, rst, true);

            if (Global.testMode)
            {
                if (!localB.CheckBoardIntegrity())
                {
                    new MsgBox(new JFrame(), "GenerateAllBoards", "Error 1.5");
                }
            }

            boards.add(localB);

            Board testWith = localB.getACopy();

            if (Global.testMode)
            {
                if (!testWith.CheckBoardIntegrity())
                {
                    new MsgBox(new JFrame(), "GenerateAllBoards", "Error 2");
                }
            }

            TakeMoveBack(testWith, tATMB, rst);

            if (Global.testMode)
            {
                if (!testWith.CheckBoardIntegrity())
                {
                    new MsgBox(new JFrame(), "GenerateAllBoards", "Error 3");
                }
                if (!testWith.IsEqualTo(iB))
                {
                    new MsgBox(new JFrame(), "GenerateAllBoards", "Error 4");
                }
            }
        }
    }

    /**
     * Tells whether the opponent of the side to move attacks square, by looking outward from the
     * square. Pawn attack masks, knight and king masks, and the first piece on each rook or bishop
     * ray are matched against the opponent's pieces. A square that holds an opponent piece returns
     * false at once.
     */
    public boolean isSquareUnderAttack(Board iBo, int square)
    {
        // Placeholders for the slider generators' unused parameters. The null list is never
        // touched, because the capture-bitboard flag makes those generators return before adding
        // moves.
        ArrayList<TakeAndTakeMoveBack> dummy = null;
        int depthDummy = 0;
        boolean dummyB = false;
        boolean bRQDummy = false;
        Board testBoard = null;

        if (Global.testMode)
        {
            testBoard = iBo.getACopy();
        }

        long squareToTest = (long) 1 << square;

        // White to move, so the attackers are black. The rook and bishop scans use iBo.whosTurn to
        // pick their enemy board, so they report the first black piece on each ray from the
        // square.
        if (iBo.whosTurn)
        {
            if ((squareToTest & iBo.allBlackPieces) == 0)
            {
                // The pawn table for this square is matched against black pawns; any hit means a
                // black pawn attacks the square.
                if ((preCalc.wPUnderPawnAttack[square] & iBo.blackPawns) != 0)
                {
                    return true;
                }

                // Knight moves are symmetric: if a knight move from the square lands on a black
                // knight, that knight attacks the square. The same holds for the king.
                if ((preCalc.allPossibleKnightMoves[square] & iBo.blackKnights) != 0)
                {
                    return true;
                }

                if ((preCalc.allPossibleKingMoves[square] & iBo.blackKing) != 0)
                {
                    return true;
                }

                long rookCaptures = GenerateRookMoves(iBo, depthDummy, square, dummy, true, dummyB, bRQDummy);

                if (Global.testMode)
                {
                    if (!iBo.IsEqualTo(testBoard))
                    {
                        new MsgBox(new JFrame(), "isSquareUnderAttack", "Error 1");
                    }
                }

                // The first piece on a straight ray attacks the square if it is a rook or a queen;
                // on a diagonal, it must be a bishop or a queen.
                if ((rookCaptures & (iBo.blackRooks | iBo.blackQueen)) != 0)
                {
                    return true;
                }

                long bishopCaptures = GenerateBishopMoves(iBo, depthDummy, square, dummy, true, dummyB, bRQDummy);

                if (Global.testMode)
                {
                    if (!iBo.IsEqualTo(testBoard))
                    {
                        new MsgBox(new JFrame(), "isSquareUnderAttack", "Error 2");
                    }
                }

                if ((bishopCaptures & (iBo.blackBishops | iBo.blackQueen)) != 0)
                {
                    return true;
                }
            }
        } else
        {
            // Black to move: the same tests run against white attackers, using the black-side pawn
            // table.
            if ((squareToTest & iBo.allWhitePieces) == 0)
            {
                if ((preCalc.bPUnderPawnAttack[square] & iBo.whitePawns) != 0)
                {
                    return true;
                }

                if ((preCalc.allPossibleKnightMoves[square] & iBo.whiteKnights) != 0)
                {
                    return true;
                }

                if ((preCalc.allPossibleKingMoves[square] & iBo.whiteKing) != 0)
                {
                    return true;
                }

                long rookCaptures = GenerateRookMoves(iBo, depthDummy, square, dummy, true, dummyB, bRQDummy);

                if (Global.testMode)
                {
                    if (!iBo.IsEqualTo(testBoard))
                    {
                        new MsgBox(new JFrame(), "isSquareUnderAttack", "Error 1");
                    }
                }

                if ((rookCaptures & (iBo.whiteRooks | iBo.whiteQueen)) != 0)
                {
                    return true;
                }

                long bishopCaptures = GenerateBishopMoves(iBo, depthDummy, square, dummy, true, dummyB, bRQDummy);

                if (Global.testMode)
                {
                    if (!iBo.IsEqualTo(testBoard))
                    {
                        new MsgBox(new JFrame(), "isSquareUnderAttack", "Error 2");
                    }
                }

                if ((bishopCaptures & (iBo.whiteBishops | iBo.whiteQueen)) != 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if tATMB would leave the mover's own king attacked, which makes the move
     * illegal. First it fills the move's hash checksum and table entries from the board before the
     * move; this is the evaluation part. The board is restored before returning.
     */
    private boolean CheckKingAttackAndPartlyEvaluate(Board iB, int depth, TakeAndTakeMoveBack tATMB)
    {

        Board testBoard = null;
        if (Global.testMode)
        {
            testBoard = iB.getACopy();
        }

        Restorer rst = new Restorer();

        tATMB.UpdateHashCheckSumAndEntry(iB, depth);

        // Check detection is off because only the mover's king matters here. TakeMove flips
        // whosTurn, so it is flipped back to make isSquareUnderAttack look for attacks on the
        // mover's king.
        TakeMove(iB, tATMB, rst, false);
        iB.whosTurn = !iB.whosTurn;

        boolean returnVal;
        int kingPosition;

        // whosTurn is the mover again, and its king position already reflects the move, including
        // a king move or castling.
        if (iB.whosTurn)
        {
            kingPosition = iB.whiteKingPosition;
        }
        else
        {
            kingPosition = iB.blackKingPosition;
        }

        if (isSquareUnderAttack(iB, kingPosition))
        {
            returnVal = true;
        }
        else
        {
            returnVal = false;
        }

        // The extra flip is undone before TakeMoveBack, which flips whosTurn itself.
        iB.whosTurn = !iB.whosTurn;
        TakeMoveBack(iB, tATMB, rst);

        if (Global.testMode)
        {
            if (!iB.IsEqualTo(testBoard))
            {
                new ShowBitBoard(new JFrame(), iB.allPieces);
                new MsgBox(new JFrame(), "CheckKingAttack", "Error 2");
            }
        }

        return returnVal;

    }


    /**
     * Applies tMB to iBo in place. It saves the scalar state into lRst, updates the bitboards, the
     * pieces array, castling rights and en passant, flips the side to move, and copies the move's
     * precomputed material, square table, mobility, score and hash values onto the board. With
     * checkWhetherKingIsInCheck set it also computes isKingInCheck for the new side to move. lRst
     * must reach the matching TakeMoveBack unchanged.
     */
    public void TakeMove(Board iBo, TakeAndTakeMoveBack tMB, Restorer lRst, boolean checkWhetherKingIsInCheck)
    {
        int pieceTypeMoved = iBo.pieces[tMB.currentPieceNrToMove];
        // Saves the fields that TakeMoveBack cannot rebuild from the move itself.
        lRst.restoreCastlings = iBo.castlingRights;
        lRst.restoreCheck = iBo.isKingInCheck;
        lRst.restoreEnPassantPawnPos = iBo.enPassantPawnPos;
        lRst.restoreHasPieceBeenTaken = iBo.pieceHasBeenTaken;

        lRst.restoreMaterial = iBo.material;
        lRst.restoreSquareTableContribution = iBo.squareTableContribution;
        lRst.restoreOneSidedMobility = iBo.OneSidedMobility;
        lRst.restoreVal = iBo.val;

        lRst.restoreCheckSum = iBo.hashCheckSum;
        lRst.restoreHashTableEntry = iBo.hashTableEntry;
        lRst.restoreCheckSumWithDepth = iBo.hashCheckSumWithDepth;
        lRst.restoreHashTableEntryWithDepth = iBo.hashTableEntryWithDepth;

        lRst.restoreFiftyMovePawnRule = iBo.fiftyMovePawnRule;

        //En passant is only possible directly after a double pawn step, so it is cleared here and set again below if needed
        iBo.enPassantPawnPos = -1;

        long moveOperator;

        if (tMB.doThisCastling != 0)
        {
            //Castle so move King and Rook
            switch (tMB.doThisCastling)
            {
                case 1: //White short castling
                    // Bits 4 and 6 (16 + 64 = 80): the XOR clears the king on 4 and sets it on 6.
                    moveOperator = 80;
                    iBo.whiteKing = iBo.whiteKing ^ moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ moveOperator;
                    iBo.allPieces = iBo.allPieces ^ moveOperator;
                    iBo.pieces[6] = iBo.pieces[4];
                    iBo.pieces[4] = 0;
                    iBo.whiteKingPosition = 6;

                    // Bits 5 and 7 (32 + 128 = 160) move the rook from 7 to 5.
                    moveOperator = 160;
                    iBo.whiteRooks = iBo.whiteRooks ^ moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ moveOperator;
                    iBo.allPieces = iBo.allPieces ^ moveOperator;
                    iBo.pieces[5] = iBo.pieces[7];
                    iBo.pieces[7] = 0;

                    // Castling withdraws both white rights and also sets bit 4.
                    iBo.castlingRights = iBo.castlingRights | 1 | 2 | 4;
                    break;

                case 2: //White long castling
                    // Bits 2 and 4 (4 + 16 = 20) move the king from 4 to 2; the 9 below (bits 0
                    // and 3) moves the rook from 0 to 3.
                    moveOperator = 20;
                    iBo.whiteKing = iBo.whiteKing ^ moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ moveOperator;
                    iBo.allPieces = iBo.allPieces ^ moveOperator;
                    iBo.pieces[2] = iBo.pieces[4];
                    iBo.pieces[4] = 0;
                    iBo.whiteKingPosition = 2;

                    moveOperator = 9;
                    iBo.whiteRooks = iBo.whiteRooks ^ moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ moveOperator;
                    iBo.allPieces = iBo.allPieces ^ moveOperator;
                    iBo.pieces[3] = iBo.pieces[0];
                    iBo.pieces[0] = 0;

                    iBo.castlingRights = iBo.castlingRights | 1 | 2 | 4;
                    break;

                case 4: //Black short castling
                    // The white masks shifted by 56 address row 7: the king moves from 60 to 62
                    // and the rook from 63 to 61.
                    moveOperator = (long) 80 << 56;
                    iBo.blackKing = iBo.blackKing ^ moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ moveOperator;
                    iBo.allPieces = iBo.allPieces ^ moveOperator;
                    iBo.pieces[62] = iBo.pieces[60];
                    iBo.pieces[60] = 0;
                    iBo.blackKingPosition = 62;

                    moveOperator = (long) 160 << 56;
                    iBo.blackRooks = iBo.blackRooks ^ moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ moveOperator;
                    iBo.allPieces = iBo.allPieces ^ moveOperator;
                    iBo.pieces[61] = iBo.pieces[63];
                    iBo.pieces[63] = 0;

                    // Black castling withdraws both black rights and also sets bit 32.
                    iBo.castlingRights = iBo.castlingRights | 8 | 16 | 32;
                    break;

                case 8: //Black long castling
                    moveOperator = (long) 20 << 56;
                    iBo.blackKing = iBo.blackKing ^ moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ moveOperator;
                    iBo.allPieces = iBo.allPieces ^ moveOperator;
                    iBo.pieces[58] = iBo.pieces[60];
                    iBo.pieces[60] = 0;
                    iBo.blackKingPosition = 58;

                    moveOperator = (long) 9 << 56;
                    iBo.blackRooks = iBo.blackRooks ^ moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ moveOperator;
                    iBo.allPieces = iBo.allPieces ^ moveOperator;
                    iBo.pieces[59] = iBo.pieces[56];
                    iBo.pieces[56] = 0;

                    iBo.castlingRights = iBo.castlingRights | 8 | 16 | 32;
                    break;

                default:

                    if (Global.testMode)
                    {
                        new MsgBox(new JFrame(),"TakeMove","Error 1");
                    }
                    break;
            }

        }
        else
        {
            //Normal take move
            //Check whether castling is withdrawn
            switch (pieceTypeMoved)
            {
                // A king move withdraws both castling rights of its colour. A rook leaving 0 or 7
                // (56 or 63 for black) withdraws only that side's right.
                case 6:
                    iBo.whiteKing = iBo.whiteKing ^ tMB.moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ tMB.moveOperator;
                    iBo.castlingRights = iBo.castlingRights | 1 | 2;
                    iBo.whiteKingPosition = tMB.currentPieceMoveTo;
                    break;

                case 2:
                    iBo.whiteRooks = iBo.whiteRooks ^ tMB.moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ tMB.moveOperator;
                    if (tMB.currentPieceNrToMove == 0)
                    {
                        iBo.castlingRights = iBo.castlingRights | 2;
                    }
                    else if (tMB.currentPieceNrToMove == 7)
                    {
                        iBo.castlingRights = iBo.castlingRights | 1;
                    }
                    break;

                case 12:
                    iBo.blackKing = iBo.blackKing ^ tMB.moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ tMB.moveOperator;
                    iBo.castlingRights = iBo.castlingRights | 8 | 16;
                    iBo.blackKingPosition = tMB.currentPieceMoveTo;
                    break;

                case 8:
                    iBo.blackRooks = iBo.blackRooks ^ tMB.moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ tMB.moveOperator;
                    if (tMB.currentPieceNrToMove == 56)
                    {
                        iBo.castlingRights = iBo.castlingRights | 16;
                    }
                    else if (tMB.currentPieceNrToMove == 63)
                    {
                        iBo.castlingRights = iBo.castlingRights | 8;
                    }
                    break;

                case 1:
                    iBo.whitePawns = iBo.whitePawns ^ tMB.moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ tMB.moveOperator;
                    // A white pawn moving from row 1 to row 3 has made a double step, so its
                    // destination becomes the en passant square for one ply.
                    if ((tMB.currentPieceMoveTo / 8) == 3)
                    {
                        if ((tMB.currentPieceNrToMove / 8) == 1)
                        {
                            iBo.enPassantPawnPos = tMB.currentPieceMoveTo;
                        }
                    }
                    break;

                case 7:
                    iBo.blackPawns = iBo.blackPawns ^ tMB.moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ tMB.moveOperator;
                    if ((tMB.currentPieceMoveTo / 8) == 4)
                    {
                        if ((tMB.currentPieceNrToMove / 8) == 6)
                        {
                            iBo.enPassantPawnPos = tMB.currentPieceMoveTo;
                        }
                    }
                    break;

                case 5:
                    iBo.whiteQueen = iBo.whiteQueen ^ tMB.moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ tMB.moveOperator;
                    break;

                case 11:
                    iBo.blackQueen = iBo.blackQueen ^ tMB.moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ tMB.moveOperator;
                    break;

                case 3:
                    iBo.whiteKnights = iBo.whiteKnights ^ tMB.moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ tMB.moveOperator;
                    break;

                case 9:
                    iBo.blackKnights = iBo.blackKnights ^ tMB.moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ tMB.moveOperator;
                    break;

                case 4:
                    iBo.whiteBishops = iBo.whiteBishops ^ tMB.moveOperator;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ tMB.moveOperator;
                    break;

                case 10:
                    iBo.blackBishops = iBo.blackBishops ^ tMB.moveOperator;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ tMB.moveOperator;
                    break;

                default:

                    if (Global.testMode)
                    {
                        new MsgBox(new JFrame(),"TakeMoveBack","Error 2");
                    }
                    break;

            }

            // En passant: the captured pawn stands one row behind the destination, seen from the
            // mover. Destination row 5 means white captured, so a black pawn is removed at
            // destination - 8; row 2 means black captured, so a white pawn is removed at
            // destination + 8.
            if (tMB.enPassantTaken)
            {
                if ((tMB.currentPieceMoveTo / 8) == 5)
                {
                    long removeEnpassantpawnOper = (long) 1 << (tMB.currentPieceMoveTo - 8);
                    iBo.blackPawns = iBo.blackPawns ^ removeEnpassantpawnOper;
                    iBo.allBlackPieces = iBo.allBlackPieces ^ removeEnpassantpawnOper;
                    iBo.allPieces = iBo.allPieces ^ removeEnpassantpawnOper;
                    iBo.pieces[tMB.currentPieceMoveTo - 8] = 0;
                } else if ((tMB.currentPieceMoveTo / 8) == 2)
                {
                    long removeEnpassantpawnOper = (long) 1 << (tMB.currentPieceMoveTo + 8);
                    iBo.whitePawns = iBo.whitePawns ^ removeEnpassantpawnOper;
                    iBo.allWhitePieces = iBo.allWhitePieces ^ removeEnpassantpawnOper;
                    iBo.allPieces = iBo.allPieces ^ removeEnpassantpawnOper;
                    iBo.pieces[tMB.currentPieceMoveTo + 8] = 0;
                }
            } else
            {
                // Ordinary capture: the captured piece's bit is cleared from its own bitboard and
                // its colour bitboard before the mover arrives.
                if (tMB.takenPieceType != 0)
                {
                    long takenPBitWiseOperator = (long) 1 << tMB.currentPieceMoveTo;

                    switch (tMB.takenPieceType)
                    {

                        case 1:
                            iBo.whitePawns = iBo.whitePawns ^ takenPBitWiseOperator;
                            iBo.allWhitePieces = iBo.allWhitePieces ^ takenPBitWiseOperator;
                            break;

                        case 7:
                            iBo.blackPawns = iBo.blackPawns ^ takenPBitWiseOperator;
                            iBo.allBlackPieces = iBo.allBlackPieces ^ takenPBitWiseOperator;
                            break;

                        case 2:
                            iBo.whiteRooks = iBo.whiteRooks ^ takenPBitWiseOperator;
                            iBo.allWhitePieces = iBo.allWhitePieces ^ takenPBitWiseOperator;
                            // Capturing a rook on its corner withdraws the owner's castling right
                            // on that side.
                            if (tMB.currentPieceMoveTo == 7)
                            {
                                iBo.castlingRights = iBo.castlingRights | 1;
                            } else if (tMB.currentPieceMoveTo == 0)
                            {
                                iBo.castlingRights = iBo.castlingRights | 2;
                            }
                            break;

                        case 8:
                            iBo.blackRooks = iBo.blackRooks ^ takenPBitWiseOperator;
                            iBo.allBlackPieces = iBo.allBlackPieces ^ takenPBitWiseOperator;
                            if (tMB.currentPieceMoveTo == 63)
                            {
                                iBo.castlingRights = iBo.castlingRights | 8;
                            } else if (tMB.currentPieceMoveTo == 56)
                            {
                                iBo.castlingRights = iBo.castlingRights | 16;
                            }
                            break;

                        case 3:
                            iBo.whiteKnights = iBo.whiteKnights ^ takenPBitWiseOperator;
                            iBo.allWhitePieces = iBo.allWhitePieces ^ takenPBitWiseOperator;
                            break;

                        case 9:
                            iBo.blackKnights = iBo.blackKnights ^ takenPBitWiseOperator;
                            iBo.allBlackPieces = iBo.allBlackPieces ^ takenPBitWiseOperator;
                            break;

                        case 4:
                            iBo.whiteBishops = iBo.whiteBishops ^ takenPBitWiseOperator;
                            iBo.allWhitePieces = iBo.allWhitePieces ^ takenPBitWiseOperator;
                            break;

                        case 10:
                            iBo.blackBishops = iBo.blackBishops ^ takenPBitWiseOperator;
                            iBo.allBlackPieces = iBo.allBlackPieces ^ takenPBitWiseOperator;
                            break;

                        case 5:
                            iBo.whiteQueen = iBo.whiteQueen ^ takenPBitWiseOperator;
                            iBo.allWhitePieces = iBo.allWhitePieces ^ takenPBitWiseOperator;
                            break;

                        case 11:
                            iBo.blackQueen = iBo.blackQueen ^ takenPBitWiseOperator;
                            iBo.allBlackPieces = iBo.allBlackPieces ^ takenPBitWiseOperator;
                            break;

                        case 6:
                            iBo.whiteKing = iBo.whiteKing ^ takenPBitWiseOperator;
                            iBo.allWhitePieces = iBo.allWhitePieces ^ takenPBitWiseOperator;
                            iBo.castlingRights = iBo.castlingRights | 1 | 2;
                            iBo.whiteKingPosition = -1;
                            if (Global.testMode)
                            {
                                new MsgBox(new JFrame(), "TakeMove", "Does this ever happen 1?");
                            }
                            break;

                        case 12:
                            iBo.blackKing = iBo.blackKing ^ takenPBitWiseOperator;
                            iBo.allBlackPieces = iBo.allBlackPieces ^ takenPBitWiseOperator;
                            iBo.castlingRights = iBo.castlingRights | 8 | 16;
                            iBo.blackKingPosition = -1;
                            if (Global.testMode)
                            {
                                new MsgBox(new JFrame(), "TakeMove", "Does this ever happen 2?");
                            }
                            break;

                        default:

                            if (Global.testMode)
                            {
                                new MsgBox(new JFrame(), "TakeMove", "Error 3");
                            }
                            break;

                    }

                    // Clears the destination in allPieces; the XOR with moveOperator below sets it
                    // again for the mover. Example: a capture on 20 from 12 turns bit 20 from 1 to
                    // 0 here, then moveOperator clears 12 and sets 20 again.
                    iBo.allPieces = iBo.allPieces ^ takenPBitWiseOperator;

                }

            }

            iBo.allPieces = iBo.allPieces ^ tMB.moveOperator;
            // The pieces array is updated after the bitboards, and a promotion below overwrites
            // the destination's type.
            iBo.pieces[tMB.currentPieceMoveTo] = iBo.pieces[tMB.currentPieceNrToMove];
            iBo.pieces[tMB.currentPieceNrToMove] = 0;

            if (tMB.pawnTransformedToType != 0)
            {
                if (Global.testMode)
                {
                    if ((pieceTypeMoved != 1) && (pieceTypeMoved != 7))
                    {
                        new MsgBox(new JFrame(), "TakeMove", "Error 4");
                    }
                }

                // Promotion: the pawn bit at the destination is swapped for the chosen type's bit.
                // The colour bitboard and allPieces already hold the square. Row 7 is a white
                // promotion and row 0 a black one.
                long transformPos = (long) 1 << tMB.currentPieceMoveTo;

                if ((tMB.currentPieceMoveTo / 8) == 7)
                {
                    iBo.whitePawns = iBo.whitePawns ^ transformPos;

                    switch (tMB.pawnTransformedToType)
                    {

                        case 2:
                            iBo.whiteRooks = iBo.whiteRooks ^ transformPos;
                            iBo.pieces[tMB.currentPieceMoveTo] = 2;
                            break;

                        case 3:
                            iBo.whiteKnights = iBo.whiteKnights ^ transformPos;
                            iBo.pieces[tMB.currentPieceMoveTo] = 3;
                            break;

                        case 4:
                            iBo.whiteBishops = iBo.whiteBishops ^ transformPos;
                            iBo.pieces[tMB.currentPieceMoveTo] = 4;
                            break;

                        case 5:
                            iBo.whiteQueen = iBo.whiteQueen ^ transformPos;
                            iBo.pieces[tMB.currentPieceMoveTo] = 5;
                            break;

                        default:

                            if (Global.testMode)
                            {
                                new MsgBox(new JFrame(), "TakeMove", "Error 5");
                            }
                            break;
                    }
                } else if ((tMB.currentPieceMoveTo / 8) == 0)
                {
                    iBo.blackPawns = iBo.blackPawns ^ transformPos;

                    switch (tMB.pawnTransformedToType)
                    {

                        case 8:
                            iBo.blackRooks = iBo.blackRooks ^ transformPos;
                            iBo.pieces[tMB.currentPieceMoveTo] = 8;
                            break;

                        case 9:
                            iBo.blackKnights = iBo.blackKnights ^ transformPos;
                            iBo.pieces[tMB.currentPieceMoveTo] = 9;
                            break;

                        case 10:
                            iBo.blackBishops = iBo.blackBishops ^ transformPos;
                            iBo.pieces[tMB.currentPieceMoveTo] = 10;
                            break;

                        case 11:
                            iBo.blackQueen = iBo.blackQueen ^ transformPos;
                            iBo.pieces[tMB.currentPieceMoveTo] = 11;
                            break;

                        default:

                            if (Global.testMode)
                            {
                                new MsgBox(new JFrame(), "TakeMove", "Error 6");
                            }
                            break;

                    }
                } else
                {
                    if (Global.testMode)
                    {
                        new MsgBox(new JFrame(), "TakeMove", "Error 7");
                    }
                }
            }
        }

        // pieceHasBeenTaken describes only the last move.
        if (tMB.takenPieceType != 0)
        {
            iBo.pieceHasBeenTaken = true;
        } else
        {
            iBo.pieceHasBeenTaken = false;
        }

        // The side flips before the check test, so isKingInCheck concerns the side now to move,
        // whose king is tested against the mover's pieces.
        iBo.whosTurn = !iBo.whosTurn;

        if (checkWhetherKingIsInCheck)
        {
            if (iBo.whosTurn)
            {
                iBo.isKingInCheck = isSquareUnderAttack(iBo, iBo.whiteKingPosition);
            } else
            {
                iBo.isKingInCheck = isSquareUnderAttack(iBo, iBo.blackKingPosition);
            }
        }

        // The incremental values come from the move, where generation computed them; the board
        // does not recompute them.
        iBo.material = tMB.material;
        iBo.squareTableContribution = tMB.squareTableContribution;
        iBo.OneSidedMobility = tMB.OneSidedMobility;
        iBo.val = tMB.val;

        iBo.hashCheckSum = tMB.hashCheckSum;
        iBo.hashTableEntry = tMB.hashTableEntry;
        iBo.hashCheckSumWithDepth = tMB.hashCheckSumWithDepth;
        iBo.hashTableEntryWithDepth = tMB.hashTableEntryWithDepth;

        // fiftyMovePawnRule counts plies since the last pawn move or capture; AlphaBeta and
        // FindAndSetMessage treat 100 as a draw.
        iBo.moveNr = iBo.moveNr + 1;
        if ((pieceTypeMoved != 1) && (pieceTypeMoved != 7) && (tMB.takenPieceType == 0))
        {
            iBo.fiftyMovePawnRule++;
            if (Global.testMode)
            {
                if (tMB.takenPieceType < 0)
                {
                    new MsgBox(new JFrame(), "TakeMove", "Error 8");
                }
            }
        }
        else
        {
            iBo.fiftyMovePawnRule = 0;
        }

        // Test mode recomputes material and the square-table sum from the pieces array to catch a
        // wrong incremental value.
        if (Global.testMode)
        {
            int tI = CalculateMaterialFromScratch(iBo);
            if (iBo.material != tI)
            {
                new MsgBox(new JFrame(), "TakeMove", "Error 9");
            }
            tI = CalculateSquareTableContributionFromScratch(iBo);
            if (iBo.squareTableContribution != tI)
            {
                new MsgBox(new JFrame(), "TakeMove", "Error 10");
            }
        }

    }

    /**
     * Reverses TakeMove for the same move, using the lRst that TakeMove filled. Pieces move back
     * through the same XOR operators, since XOR is its own inverse. Captured pieces and en passant
     * pawns are restored, the side flips back, and every saved scalar returns from lRst, castling
     * rights included.
     */
    private void TakeMoveBack(Board iB, TakeAndTakeMoveBack tMB, Restorer lRst)
    {
        long moveOperator;
        long restoreOperator;

        if (tMB.doThisCastling != 0)
        {
            //Castle so move King and Rook
            switch (tMB.doThisCastling)
            {
                case 1: //White short castling now back
                    moveOperator = 80;
                    iB.whiteKing = iB.whiteKing ^ moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ moveOperator;
                    iB.allPieces = iB.allPieces ^ moveOperator;
                    iB.pieces[4] = iB.pieces[6];
                    iB.pieces[6] = 0;
                    iB.whiteKingPosition = 4;

                    moveOperator = 160;
                    iB.whiteRooks = iB.whiteRooks ^ moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ moveOperator;
                    iB.allPieces = iB.allPieces ^ moveOperator;
                    iB.pieces[7] = iB.pieces[5];
                    iB.pieces[5] = 0;
                    break;

                case 2: //White long castling now back
                    moveOperator = 20;
                    iB.whiteKing = iB.whiteKing ^ moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ moveOperator;
                    iB.allPieces = iB.allPieces ^ moveOperator;
                    iB.pieces[4] = iB.pieces[2];
                    iB.pieces[2] = 0;
                    iB.whiteKingPosition = 4;

                    moveOperator = 9;
                    iB.whiteRooks = iB.whiteRooks ^ moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ moveOperator;
                    iB.allPieces = iB.allPieces ^ moveOperator;
                    iB.pieces[0] = iB.pieces[3];
                    iB.pieces[3] = 0;
                    break;

                case 4: //Black short castling now back
                    moveOperator = (long) 80 << 56;
                    iB.blackKing = iB.blackKing ^ moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ moveOperator;
                    iB.allPieces = iB.allPieces ^ moveOperator;
                    iB.pieces[60] = iB.pieces[62];
                    iB.pieces[62] = 0;
                    iB.blackKingPosition = 60;

                    moveOperator = (long) 160 << 56;
                    iB.blackRooks = iB.blackRooks ^ moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ moveOperator;
                    iB.allPieces = iB.allPieces ^ moveOperator;
                    iB.pieces[63] = iB.pieces[61];
                    iB.pieces[61] = 0;
                    break;

                case 8: //Black long castling now back
                    moveOperator = (long) 20 << 56;
                    iB.blackKing = iB.blackKing ^ moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ moveOperator;
                    iB.allPieces = iB.allPieces ^ moveOperator;
                    iB.pieces[60] = iB.pieces[58];
                    iB.pieces[58] = 0;
                    iB.blackKingPosition = 60;

                    moveOperator = (long) 9 << 56;
                    iB.blackRooks = iB.blackRooks ^ moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ moveOperator;
                    iB.allPieces = iB.allPieces ^ moveOperator;
                    iB.pieces[56] = iB.pieces[59];
                    iB.pieces[59] = 0;
                    break;

                default:

                    if (Global.testMode)
                    {
                        new MsgBox(new JFrame(),"TakeMoveBack","Error 1");
                    }
                    break;
            }

        }
        else
        {
            //Normal take move back
            //Undoing a promotion has to be done before the piece is moved back
            if (tMB.pawnTransformedToType != 0)
            {
                // Once the promotion is undone the destination holds a pawn again, so the code
                // below moves a pawn back.
                long transformPos = (long) 1 << tMB.currentPieceMoveTo;

                //Promoted piece turns back into a pawn
                switch (tMB.pawnTransformedToType)
                {
                    case 2:
                        iB.whiteRooks = iB.whiteRooks ^ transformPos;
                        iB.whitePawns = iB.whitePawns ^ transformPos;
                        iB.pieces[tMB.currentPieceMoveTo] = 1;
                        break;

                    case 3:
                        iB.whiteKnights = iB.whiteKnights ^ transformPos;
                        iB.whitePawns = iB.whitePawns ^ transformPos;
                        iB.pieces[tMB.currentPieceMoveTo] = 1;
                        break;

                    case 4:
                        iB.whiteBishops = iB.whiteBishops ^ transformPos;
                        iB.whitePawns = iB.whitePawns ^ transformPos;
                        iB.pieces[tMB.currentPieceMoveTo] = 1;
                        break;

                    case 5:
                        iB.whiteQueen = iB.whiteQueen ^ transformPos;
                        iB.whitePawns = iB.whitePawns ^ transformPos;
                        iB.pieces[tMB.currentPieceMoveTo] = 1;
                        break;

                    case 8:

                        iB.blackRooks = iB.blackRooks ^ transformPos;
                        iB.blackPawns = iB.blackPawns ^ transformPos;
                        iB.pieces[tMB.currentPieceMoveTo] = 7;
                        break;

                    case 9:
                        iB.blackKnights = iB.blackKnights ^ transformPos;
                        iB.blackPawns = iB.blackPawns ^ transformPos;
                        iB.pieces[tMB.currentPieceMoveTo] = 7;
                        break;

                    case 10:
                        iB.blackBishops = iB.blackBishops ^ transformPos;
                        iB.blackPawns = iB.blackPawns ^ transformPos;
                        iB.pieces[tMB.currentPieceMoveTo] = 7;
                        break;

                    case 11:
                        iB.blackQueen = iB.blackQueen ^ transformPos;
                        iB.blackPawns = iB.blackPawns ^ transformPos;
                        iB.pieces[tMB.currentPieceMoveTo] = 7;
                        break;

                    default:

                        if (Global.testMode)
                        {
                            new MsgBox(new JFrame(),"TakeMoveBack","Error 2");
                        }
                        break;
                }

            }

            // The type is read from the destination after any promotion undo, so the correct
            // bitboard is toggled.
            int pieceType = iB.pieces[tMB.currentPieceMoveTo];
            iB.pieces[tMB.currentPieceNrToMove] = iB.pieces[tMB.currentPieceMoveTo];

            switch (pieceType)
            {
                case 6:
                    iB.whiteKing = iB.whiteKing ^ tMB.moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ tMB.moveOperator;
                    iB.whiteKingPosition = tMB.currentPieceNrToMove;
                    break;

                case 2:
                    iB.whiteRooks = iB.whiteRooks ^ tMB.moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ tMB.moveOperator;
                    break;

                case 12:
                    iB.blackKing = iB.blackKing ^ tMB.moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ tMB.moveOperator;
                    iB.blackKingPosition = tMB.currentPieceNrToMove;
                    break;

                case 8:
                    iB.blackRooks = iB.blackRooks ^ tMB.moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ tMB.moveOperator;
                    break;

                case 1:
                    iB.whitePawns = iB.whitePawns ^ tMB.moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ tMB.moveOperator;
                    break;

                case 7:
                    iB.blackPawns = iB.blackPawns ^ tMB.moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ tMB.moveOperator;
                    break;

                case 5:
                    iB.whiteQueen = iB.whiteQueen ^ tMB.moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ tMB.moveOperator;
                    break;

                case 11:
                    iB.blackQueen = iB.blackQueen ^ tMB.moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ tMB.moveOperator;
                    break;

                case 3:
                    iB.whiteKnights = iB.whiteKnights ^ tMB.moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ tMB.moveOperator;
                    break;

                case 9:
                    iB.blackKnights = iB.blackKnights ^ tMB.moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ tMB.moveOperator;
                    break;

                case 4:
                    iB.whiteBishops = iB.whiteBishops ^ tMB.moveOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ tMB.moveOperator;
                    break;

                case 10:
                    iB.blackBishops = iB.blackBishops ^ tMB.moveOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ tMB.moveOperator;
                    break;

                default:

                    if (Global.testMode)
                    {
                        new MsgBox(new JFrame(),"TakeMoveBack","Error 3");
                    }
                    break;

            }

            iB.allPieces = iB.allPieces ^ tMB.moveOperator;

            // For an ordinary move, pieces at the destination becomes the captured type, or 0 when
            // nothing was taken; en passant leaves the square for the restore below.
            if (!tMB.enPassantTaken)
            {
                iB.pieces[tMB.currentPieceMoveTo] = tMB.takenPieceType;
            }

            if (tMB.takenPieceType != 0)
            {
                if (!tMB.enPassantTaken)
                {
                    // The captured piece returns: its bit is set again on its own, colour and
                    // all-pieces bitboards.
                    long takenPBitWiseOperator = (long) 1 << tMB.currentPieceMoveTo;

                    switch (tMB.takenPieceType)
                    {

                        case 1:
                            iB.whitePawns = iB.whitePawns ^ takenPBitWiseOperator;
                            iB.allWhitePieces = iB.allWhitePieces ^ takenPBitWiseOperator;
                            break;

                        case 7:
                            iB.blackPawns = iB.blackPawns ^ takenPBitWiseOperator;
                            iB.allBlackPieces = iB.allBlackPieces ^ takenPBitWiseOperator;
                            break;

                        case 2:
                            iB.whiteRooks = iB.whiteRooks ^ takenPBitWiseOperator;
                            iB.allWhitePieces = iB.allWhitePieces ^ takenPBitWiseOperator;
                            break;

                        case 8:
                            iB.blackRooks = iB.blackRooks ^ takenPBitWiseOperator;
                            iB.allBlackPieces = iB.allBlackPieces ^ takenPBitWiseOperator;
                            break;

                        case 3:
                            iB.whiteKnights = iB.whiteKnights ^ takenPBitWiseOperator;
                            iB.allWhitePieces = iB.allWhitePieces ^ takenPBitWiseOperator;
                            break;

                        case 9:
                            iB.blackKnights = iB.blackKnights ^ takenPBitWiseOperator;
                            iB.allBlackPieces = iB.allBlackPieces ^ takenPBitWiseOperator;
                            break;

                        case 4:
                            iB.whiteBishops = iB.whiteBishops ^ takenPBitWiseOperator;
                            iB.allWhitePieces = iB.allWhitePieces ^ takenPBitWiseOperator;
                            break;

                        case 10:
                            iB.blackBishops = iB.blackBishops ^ takenPBitWiseOperator;
                            iB.allBlackPieces = iB.allBlackPieces ^ takenPBitWiseOperator;
                            break;

                        case 5:
                            iB.whiteQueen = iB.whiteQueen ^ takenPBitWiseOperator;
                            iB.allWhitePieces = iB.allWhitePieces ^ takenPBitWiseOperator;
                            break;

                        case 11:
                            iB.blackQueen = iB.blackQueen ^ takenPBitWiseOperator;
                            iB.allBlackPieces = iB.allBlackPieces ^ takenPBitWiseOperator;
                            break;

                        case 6:
                            iB.whiteKing = iB.whiteKing ^ takenPBitWiseOperator;
                            iB.allWhitePieces = iB.allWhitePieces ^ takenPBitWiseOperator;
                            iB.whiteKingPosition = tMB.currentPieceMoveTo;
                            break;

                        case 12:
                            iB.blackKing = iB.blackKing ^ takenPBitWiseOperator;
                            iB.allBlackPieces = iB.allBlackPieces ^ takenPBitWiseOperator;
                            iB.blackKingPosition = tMB.currentPieceMoveTo;
                            break;

                        default:

                            if (Global.testMode)
                            {
                                new MsgBox(new JFrame(), "TakeMoveBack", "Error 4");
                            }
                            break;

                    }

                    iB.allPieces = iB.allPieces ^ takenPBitWiseOperator;
                }
            }

            // The row tests on both squares fix the direction: white captured from row 4 to row 5,
            // black from row 3 to row 2. The pieces array still holds the capturing pawn's type at
            // the destination until it is cleared here.
            if (tMB.enPassantTaken)
            {
                if (((tMB.currentPieceMoveTo / 8) == 5) && ((tMB.currentPieceNrToMove / 8) == 4))
                {
                    restoreOperator = (long) 1 << (tMB.currentPieceMoveTo - 8);
                    iB.blackPawns = iB.blackPawns ^ restoreOperator;
                    iB.allBlackPieces = iB.allBlackPieces ^ restoreOperator;
                    iB.allPieces = iB.allPieces ^ restoreOperator;
                    iB.pieces[tMB.currentPieceMoveTo - 8] = 7;
                    iB.pieces[tMB.currentPieceMoveTo] = 0;                        //iB.pieces has to be maintained
                }
                else if (((tMB.currentPieceMoveTo / 8) == 2) && ((tMB.currentPieceNrToMove / 8) == 3))
                {
                    restoreOperator = (long) 1 << (tMB.currentPieceMoveTo + 8);
                    iB.whitePawns = iB.whitePawns ^ restoreOperator;
                    iB.allWhitePieces = iB.allWhitePieces ^ restoreOperator;
                    iB.allPieces = iB.allPieces ^ restoreOperator;
                    iB.pieces[tMB.currentPieceMoveTo + 8] = 1;
                    iB.pieces[tMB.currentPieceMoveTo] = 0;                        //iB.pieces has to be maintained
                }
            }
        }

        // Rather than reversing each change, the remaining scalars are copied back from lRst, so
        // castling rights, en passant, the fifty-move counter and the hash values return exactly.
        iB.whosTurn = !iB.whosTurn;
        iB.moveNr--;

        iB.castlingRights = lRst.restoreCastlings;
        iB.isKingInCheck = lRst.restoreCheck;
        iB.enPassantPawnPos = lRst.restoreEnPassantPawnPos;
        iB.pieceHasBeenTaken = lRst.restoreHasPieceBeenTaken;

        iB.material = lRst.restoreMaterial;
        iB.squareTableContribution = lRst.restoreSquareTableContribution;
        iB.OneSidedMobility = lRst.restoreOneSidedMobility;
        iB.val = lRst.restoreVal;

        iB.hashCheckSum = lRst.restoreCheckSum;
        iB.hashTableEntry = lRst.restoreHashTableEntry;
        iB.hashCheckSumWithDepth = lRst.restoreCheckSumWithDepth;
        iB.hashTableEntryWithDepth = lRst.restoreHashTableEntryWithDepth;

        iB.fiftyMovePawnRule = lRst.restoreFiftyMovePawnRule;

        if (Global.testMode)
        {
            int tI = CalculateMaterialFromScratch(iB);
            if (iB.material != tI)
            {
                new MsgBox(new JFrame(), "TakeMoveBack", "Error 5");
                new ShowBitBoard(new JFrame(), iB.allPieces);
                new ShowBitBoard(new JFrame(), iB.allWhitePieces);
                new ShowBitBoard(new JFrame(), iB.allBlackPieces);
            }

            tI = CalculateSquareTableContributionFromScratch(iB);
            if (iB.squareTableContribution != tI)
            {
                new MsgBox(new JFrame(), "TakeMoveBack", "Error 6");
            }

        }

    }

    /**
     * Sums returnPieceValue over the pieces array; test mode uses it to check incremental material
     * values.
     */
    public int CalculateMaterialFromScratch(Board iB)
    {
        int rV = 0;
        for (int index = 0; index < 64; index++)
        {
            int pieceType = iB.pieces[index];
            rV = rV + rL.returnPieceValue(pieceType);
        }
        return rV;
    }

    /**
     * Sums the piece-square value at each square; test mode uses it to check incremental
     * square-table sums.
     */
    private int CalculateSquareTableContributionFromScratch(Board iB)
    {
        int rV = 0;
        for (int index = 0; index < 64; index++)
        {
            int pieceType = iB.pieces[index];
            rV = rV + rL.returnPieceSquareValue(pieceType,index);
        }
        return rV;
    }

    /**
     * Builds the status messages for lB, stores them in Global.mMessages and returns them.
     * messages[2] is overwritten in priority order: check, then the fifty-move draw, then
     * threefold repetition, then mate or stalemate, so the last matching condition wins. Depth,
     * evaluation and node counts fill messages[3] to messages[6] only when showDepthVal is set.
     */
    public MoveMessages FindAndSetMessage(Board lB, boolean showDepthVal, boolean printThinking)
    {
        ArrayList<TakeAndTakeMoveBack> lMovesOnly = new ArrayList<TakeAndTakeMoveBack>();
        MoveMessages tSA = new MoveMessages();
        Global.mMessages = tSA;

        if (printThinking)
        {
            tSA.messages[0] = "THINKING";
        }
        else
        {
            tSA.messages[0] = "";
        }

        tSA.messages[1] = "Move " + Integer.toString(lB.moveNr);
        tSA.messages[2] = "";

        int depthDummy = 0;

        // Only the emptiness result is used; the generated list is discarded.
        boolean noMovesGenerated = GenerateAllLegalMoves(lB, depthDummy, lMovesOnly, false, false);

        if (lB.isKingInCheck)
        {
            tSA.messages[2] = "Check";
        }

        if (lB.fiftyMovePawnRule >= 100)
        {
            tSA.messages[2] = "Remis 50 move rule";
        }

        // The game history must hold at least the current position, because
        // FindNrOfRepetitionsUpTo3 reads its last record.
        if (FindNrOfRepetitionsUpTo3(Global.gMHMArL) == 3)
        {
            tSA.messages[2] = "Remis 3 fold repetition";
        }

        if (noMovesGenerated)
        {
            if (lB.isKingInCheck)
            {
                tSA.messages[2] = "Game Over";
                // whosTurn true means white to move, so a mated white side means black wins.
                if (lB.whosTurn)
                {
                    tSA.messages[2] = tSA.messages[2] + " black wins";
                } else
                {
                    tSA.messages[2] = tSA.messages[2] + " white wins";
                }
            }
            else
            {
                tSA.messages[2] = "Remis stale mate";
            }
        }

        if (showDepthVal)
        {
            // Shows the full-width depth and the deepest quiescence ply side by side, for example
            // "Depth: 4 / 9".
            tSA.messages[3] = "Depth: " + Integer.toString(Global.fullSearchedDepth) + " / " +
                    Integer.toString(Global.maxQuiescenceSearchDepth);
            tSA.messages[4] = "Evaluation: " + Integer.toString(lB.val);
            tSA.messages[5] = "Nodes: " + Integer.toString(Global.nodesInTree);
            tSA.messages[6] = "Hashed nodes: " + Integer.toString(Global.hashedNodes);
        }

        return tSA;
    }

    /**
     * Cuts the four parallel game lists back to fromNr entries; for example, size 10 with fromNr 6
     * removes entries 6-9. subList(...).clear() removes in place and throws if any of the other
     * three lists is shorter than playedMoves.
     */
    public void TrimPlayedMoves(int fromNr)
    {
        if (Global.playedMoves.size() > fromNr) //Trim the played Moves, messages etc. lists
        {
            int tI = Global.playedMoves.size();
            Global.playedMoves.subList(fromNr, tI).clear();
            Global.cMoves.subList(fromNr, tI).clear();
            Global.messages2.subList(fromNr, tI).clear();
            Global.gMHMArL.subList(fromNr, tI).clear();
        }
    }

    /**
     * For every played position, checks that the square named by circles[1] in the matching cMoves
     * entry holds a piece. An empty square makes the method return false only in test mode, after
     * a message; otherwise it returns true.
     */
    public boolean CheckMoveCircles()
    {
        int size = Global.playedMoves.size();

        for (int index = 0; index < size; index++)
        {
            // circles[1] is used as a square index into that position's pieces array.
            int c1 = Global.cMoves.get(index).circles[1];
            int pV = Global.playedMoves.get(index).pieces[c1];
            if (pV == 0)
            {
                if (Global.testMode)
                {
                    new MsgBox(new JFrame(), "CheckMoveCircles", "Error 1");
                    return false;
                }
            }
        }

        return true;
    }

    //For hashing
    public static HashTableElement[] hashTable = new HashTableElement[Global.hashTableEntries];

    /**
     * Set by AlphaBeta when it scores a fifty-move or repetition draw, and cleared by RootSearch
     * before each root move; while it is set, AlphaBeta stores nothing in hashTable.
     */
    private boolean remisDetected;

    //Sorting Test
    private int sortD;
    private int sortDM1;
    /**
     * Counts moves whose child slot was unused or did not match during ordering; sortD counts the
     * matches. Both are reset by RootSearch.
     */
    private int sortNoD;
}
