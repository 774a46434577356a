package desktopapplication1;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * The static state every class reads: settings, the game being played and the search counters.
 */
public class Global {
    // Settings
    static boolean testMode = false; // true turns on the self-checks that report through MsgBox
    static boolean useHashTables = true;
    static boolean useQuiescenceSearch = true;
    static int useNoHashTableBelowThisDepth = 2;
    static int winningScore = 1000000; // mate score; winningScore*10 still fits in an int
    static int maxRandomEvaluationError = 20; // 20 gives -10..+10
    static int mobilityMulFactor = 2;
    static int defaultMovesArraylistSize = 60;
    static int hashTableEntries = 1 << 18; // a power of two, see ZobristMPExtras
    // Made after hashTableEntries, and before any Board, whose hash keys come from it.
    static ZobristMPExtras zobristTable = new ZobristMPExtras(hashTableEntries);
    static int opponent = 1; // 0: two people play; else the computer answers each move
    static int timeDepth = 2; // 1: search to depth; else search until timePerMove runs out
    static int depth = 4;
    static int timePerMove = 3000; // milliseconds that timer1 waits

    // The game
    static Board shownBoard;
    static ArrayList<Board> playedMoves;
    static ArrayList<MoveCircles> cMoves;
    static ArrayList<MoveMessages> messages2;
    static ArrayList<GameMovesHashMaterial> gMHMArL = new ArrayList<GameMovesHashMaterial>();
    static MoveCircles mCircles;
    static MoveMessages mMessages;
    static DrawingPanel refreshP;
    static boolean flipped = false;
    static boolean showLastMove = true;
    static int hideThisPieceDrawing = -1;
    static double animX, animY;
    static volatile boolean blockGUI = false;
    static volatile boolean stopSearch = false; // set by the Swing thread or a timer, read by the search

    // Search counters
    static int nodesInTree;
    static int hashedNodes;
    static int rootNodesSearched;
    static int maxQuiescenceSearchDepth;
    static int fullSearchedDepth;
    static int startSearchDepth;
    static boolean dontTestInTest = false;

    /**
     * Empties the list and adds the entry of the start position.
     */
    static void InitializeGMHMArL(ArrayList<GameMovesHashMaterial> list) {
        list.clear();
        new GenerateMoves().UpdateHashMaterialAList(new Board(), list);
    }

    /**
     * timer watches the search thread; in time mode timer1 fires once, when the time per move is
     * up.
     */
    static void WaitForAndContinueOnThreadExit(Timer timer, Timer timer1) {
        timer.start();
        if (timeDepth != 1) {
            timer1.setInitialDelay(timePerMove);
            timer1.setRepeats(false);
            timer1.restart();
        }
    }

    /**
     * timer1 stops the search, which then plays the best move found so far. Once cAT has ended,
     * timer's event stops both timers and returns true, so the panel repaints.
     */
    static boolean performTimerAndThreadAction(Timer timer, Timer timer1, ChessAnalyzingThread cAT, ActionEvent e) {
        if (e.getSource() == timer1) {
            stopSearch = true;
            return false;
        }
        if ((e.getSource() == timer) && !cAT.isAlive()) {
            timer.stop();
            timer1.stop();
            return true;
        }
        return false;
    }
}
