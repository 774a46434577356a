/*
 * Plays one computer move on a background thread. It copies the shown board, checks whether the
 * side to move has a legal move, runs an iterative deepening search, applies the best move, and
 * publishes the new board, move markers and message through Global before repainting.
 * Global.blockGUI is held true while this runs. When Global.stopSearch turns true during a depth,
 * the search ends, and the last fully searched result is kept if it scored at least as well.
 */
package desktopapplication1;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ChessAnalyzingThread extends Thread {
    
    /**
     * One move generator serves the legal move check, the search, applying the move and the
     * messages.
     */
    GenerateMoves gM = new GenerateMoves();
    
    @Override
    public void run() {
        
        Global.blockGUI = true;
        // Works on a copy, so the shown board stays unchanged until the finished move is
        // published.
        Board lB = Global.shownBoard.getACopy();
        
        // check whether the side to move has any legal move
        ArrayList<TakeAndTakeMoveBack> dummy = new ArrayList<TakeAndTakeMoveBack>();
        int depthDummy = 0;
        // Only the boolean result is used; the list and flags are throwaway arguments, and the
        // search runs only when the call returns false.
        boolean zeroMobility = gM.GenerateAllLegalMoves(lB, depthDummy, dummy, false, false);
        
        if (!zeroMobility) {
            
            // Cleared before searching so that a stop request left over from an earlier search
            // does not end this one at once.
            Global.stopSearch  = false;
            
            gM.TrimPlayedMoves(lB.moveNr+1);
            if (Global.testMode) gM.CheckMoveCircles();

            TakeAndTakeMoveBack bestMoveFound = this.FindBestMove(lB);
            
            Restorer dummy1 = new Restorer();
            // A normal move marks its own from and to squares. Castling codes 1, 2, 4 and 8 mark
            // the king's move instead, e.g. code 1 marks squares 4 to 6 and code 8 marks 60 to 58.
            if (bestMoveFound.doThisCastling == 0) {
                Global.mCircles.circles[0] = bestMoveFound.currentPieceNrToMove;
                Global.mCircles.circles[1] = bestMoveFound.currentPieceMoveTo;
            } else {
                switch (bestMoveFound.doThisCastling) {
                    case 1: // 0001
                        Global.mCircles.circles[0] = 4;
                        Global.mCircles.circles[1] = 6;
                        break;
                    case 2: // 0010
                        Global.mCircles.circles[0] = 4;
                        Global.mCircles.circles[1] = 2;
                        break;
                    case 4: // 0100
                        Global.mCircles.circles[0] = 60;
                        Global.mCircles.circles[1] = 62;
                        break;
                    case 8: // 1000
                        Global.mCircles.circles[0] = 60;
                        Global.mCircles.circles[1] = 58;
                        break;
                    default:
                        if (Global.testMode) new MsgBox(new JFrame(), "run", "Error 1");
                        break;
                }
            }
            
            // Applies the move to lB itself. lB then goes into playedMoves, and the shown board
            // becomes a separate copy, so later changes to it do not reach the history.
            gM.TakeMove(lB, bestMoveFound, dummy1, true);

            Global.playedMoves.add(lB);
            gM.UpdateHashMaterialAList(lB, Global.gMHMArL);

            Global.shownBoard = lB.getACopy();
            Global.mCircles.show2First();
            // The marker object stored in cMoves is replaced by a copy, so later edits to mCircles
            // leave the stored one alone.
            Global.cMoves.add(Global.mCircles);
            Global.mCircles = Global.mCircles.GetACopy();

            // determine & set & add (2) messages (check, checkmate, draw...)
            Global.messages2.add(gM.FindAndSetMessage(Global.shownBoard, true, false));
            if (Global.testMode) gM.CheckMoveCircles();

           // refresh chess board panel once
            Global.refreshP.repaint();
            
        }
        
        Global.blockGUI = false;

    }
    
    /**
     * Searches depth 1, 2, 3 and upward to 99 with RootSearch on the same board, keeping a copy of
     * the result of each fully finished depth.
     */
    private TakeAndTakeMoveBack FindBestMove(Board aBF) {
        
        TakeAndTakeMoveBack bM = null;
        TakeAndTakeMoveBack lastFullDepthSearch = null;
        
        int depth = Global.depth;
        Board test = null;
        if (Global.testMode) test = aBF.getACopy();
        
        // reset all counting & searched depth vars.
        Global.maxQuiescenceSearchDepth = 0;
        Global.rootNodesSearched = 0;
        Global.fullSearchedDepth = 0;
        
        gM.FindAndSetMessage(aBF, true, true);

        // state new "thinking" msg.
        Global.refreshP.repaint();
        
        int i;
        int nodesFromLastFullDepthSearched;
        int hashedNodesFromLastFullDepthSearched;
        for (i=1; i < 100; i++) {
                        
            // The previous depth's node counts are saved before the reset so that a stopped depth
            // can add them back.
            nodesFromLastFullDepthSearched = Global.nodesInTree;
            hashedNodesFromLastFullDepthSearched = Global.hashedNodes;
            Global.nodesInTree = 0;
            Global.hashedNodes = 0;
            
            //state search depth start
            Global.startSearchDepth = i;
            
            if (Global.testMode) test = aBF.getACopy();
            
            // Start search
            bM = gM.RootSearch(aBF, i);
            
            if ((Global.testMode) && (Global.stopSearch == true)) {
                if (!test.IsEqualTo(aBF)) new MsgBox(new JFrame(), "FindBestMove", "Error 1");
            }
            aBF.val = bM.val;
            
            // search was stopped: keep the last fully searched move
            // unless the new one has a better value
            if (Global.stopSearch == true) {
                               
                Global.nodesInTree += nodesFromLastFullDepthSearched;
                Global.hashedNodes += hashedNodesFromLastFullDepthSearched;
                Global.fullSearchedDepth = i-1;
                
                gM.FindAndSetMessage(Global.shownBoard, true, true);
                if(lastFullDepthSearch != null) {
                    // Example: the last full depth scored 30; a stopped deeper result scoring 25
                    // or 30 is replaced by it, while one scoring 40 is kept.
                    if (bM.val <= lastFullDepthSearch.val) {
                        bM = lastFullDepthSearch.getACopy();
                    }
                }
                break;
                
            } else {
                
                Global.fullSearchedDepth = i;
                
                // state new "thinking" msg. (again)
                gM.FindAndSetMessage(aBF, true, true);
                Global.refreshP.repaint();
                
                // save this fully searched move
                lastFullDepthSearch = bM.getACopy();
            }
            
            // stop searching once a mate is found
            if (Math.abs(bM.val) >= Global.winningScore/2) return bM;
            
            // in fixed depth mode stop at the set depth
            if (Global.timeDepth == 1) {
                // With Global.timeDepth 1 the loop ends once depth i reaches the value read from
                // Global.depth at the start.
                if (i >= depth) return bM;
            }
         
        }
        
        // Reached after a stop breaks the loop, or after depth 99.
        return bM;
    }
    
}
