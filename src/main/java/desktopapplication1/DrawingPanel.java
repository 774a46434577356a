package desktopapplication1;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class DrawingPanel extends JPanel implements MouseListener, MouseMotionListener, ActionListener
{
	//-----------------------
	// Instance Data
    //-----------------------
    private static final long serialVersionUID = 1L;
    Color bGC;
    DrawRoutines dr;
    private double offset;
    private double mind8;    // the size of one square: an eighth of the playing area
    public double min;  // will be the length or the width of the panel, whichever is smaller
    boolean piecePickedUp = false;

    ArrayList<Board> boards;
    ArrayList<TakeAndTakeMoveBack> moves;
    public GenerateMoves gM;
    
    
    //----------------------------
    // Constructor, set up the GUI
    //----------------------------
    public DrawingPanel (Color inputC, DrawRoutines dri) 
    {
    	// Start global info
        bGC = inputC;
        dr = dri;
        Global.refreshP = this;
        addMouseListener (this);
        addMouseMotionListener (this);

        min = 0;

   	 	Global.hideThisPieceDrawing = -1;
        Global.shownBoard = new Board();
        Global.mCircles = new MoveCircles();
        
		Global.messages2 = new ArrayList<>();
		Global.cMoves = new ArrayList<MoveCircles>();
        boards = new ArrayList<Board>();
        moves = new ArrayList<TakeAndTakeMoveBack>();
        gM = new GenerateMoves();
        try
        {
			// If the stored hash table cannot be read, it is reset and play continues; the message
			// box appears only in test mode.
			ReadAndWriteHashTable.readHashTable(gM.hashTable);
		} catch (IOException ex)
        {
        	if(Global.testMode)
        	{
				new MsgBox(new JFrame(),"GenerateMoves","Can't read hashtable");
        	}
			ReadAndWriteHashTable.reset(gM.hashTable);
		}
        Global.playedMoves = new ArrayList<Board>();
        // playedMoves, cMoves and messages2 get one entry here and one per accepted move, so their
        // entries stay in step.
        Global.playedMoves.add(Global.shownBoard.getACopy());
        Global.InitializeGMHMArL(Global.gMHMArL);
        Global.cMoves.add(Global.mCircles);
        Global.mCircles = Global.mCircles.GetACopy();
        Global.messages2.add(gM.FindAndSetMessage(Global.shownBoard.getACopy(),false,false));
        gM.GenerateAllBoards(Global.shownBoard.getACopy(),moves,boards);
        timer = new Timer(10,this);
        // Created but not started, so the isAlive() test in mouseReleased works before any
        // analysis has run.
        cAT = new ChessAnalyzingThread();
    }
    
    //-----------------------
    // Draw the whole program
    //-----------------------
    protected void paintComponent(Graphics g)
    {
		super.paintComponent(g);
        Graphics2D g2D = (Graphics2D)g;
        setBackground(bGC);
        // writeMessage runs before DrawBoard, so it uses min and offset from the previous paint;
        // on the first paint both are 0.
        writeMessage(g2D);
        DrawBoard(g2D);
    }

    //-----------------------
    // Draw the board, and all pieces on top
    //-----------------------
    private void DrawBoard(Graphics2D gr)
    {
        double width = 0, height = 0;
        double frameP = 16.0;   // How large will the frame be, compared to the whole area
                                // Divide by this variable to know the size in pixels

        width = this.getWidth();
        height = this.getHeight();

        min = width;
        if(min > height)
        {
            min = height;   // so now we have the smaller of the two variables
        }
        // Example: an 800 x 640 panel gives min 640, offset 40 and mind8 (640-80)/8 = 70, so the
        // squares span 40 to 600 on both axes.
        offset = min / frameP;
        mind8 = (min-2*offset)/8; // Each square will be one eighth of the playing area in size (not drawing anything in the frame)

        Color Black = new Color(112,67,29);
        Color White = new Color(245,152,75);
        for(int col = 0; col < 8; col ++)
        {
            for (int row = 0; row < 8; row++)
            {
                // Squares with an odd column plus row are dark, so the top-left screen square is
                // light.
                if((col+row)%2 == 1)
                {
                    gr.setColor(Black);
                } else
                {
                    gr.setColor(White);
                }
                gr.fillRect((int)(offset+mind8*col), (int)(offset+mind8*row),  (int)(mind8+1), (int)(mind8+1)); // the +1 is to compensate for rounding (it causes spaces between
                                                                                                                // the squares), so the boxes are filled one pixel larger.
            }
        }
        gr.setColor(White);
        int fontSize = (int)(offset*0.8);
        Font f = new Font("Lucida Console", Font.PLAIN, fontSize);
        gr.setColor(Color.black);
        gr.setFont(f);
        for(int k = 0; k < 8; k++)
        {
        	int number;
        	int letterIndex;
        	// Unflipped, screen row k shows rank 8-k and column k shows letter A+k; flipped
        	// reverses both, as the square mirroring below does.
        	if(Global.flipped == false)
        	{
        		number = 8 - k;
        		letterIndex = k;
        	} else
        	{
        		number = 1+k;
        		letterIndex = 7-k;
        	}
        	gr.drawString(""+(char)(65+letterIndex),(float)((k+0.5)*mind8+offset*0.7),(float)(offset*0.8));
        	gr.drawString(""+(char)(65+letterIndex),(float)((k+0.5)*mind8+offset*0.7),(float)(offset*0.8+offset+mind8*8));
        	
        	gr.drawString(""+number,(float)(offset*0.3),(float)((k+0.5)*mind8+offset+offset*0.3));
        	gr.drawString(""+number,(float)(offset+mind8*8+offset*0.3),(float)((k+0.5)*mind8+offset+offset*0.3));
        }
        
        int hiddenSquare = -1;
        DrawShowLastMove(gr);
        // The stroke scales with the board: min 700 gives 2.4 px.
        BasicStroke stroke = new BasicStroke((float)(min/350*1.2));
        gr.setStroke(stroke);
        for(int sq = 0; sq < 64; sq++)
        {
        	if(Global.hideThisPieceDrawing != sq)
        	{
	        	int x = sq % 8;
	        	int y = sq / 8;

	        	// DrawPiece gets screen columns, and rows counted from the bottom; flipping
	        	// mirrors both.
	        	if(Global.flipped)
	        	{
	        		x = 7 - x;
	        		y = 7 - y;
	        	}

	            DrawPiece(gr,sq,x,y);
        	} else
        	{
        		hiddenSquare = sq;
        	}
        }
        // the dragged piece is drawn last, at its animation position
        if(hiddenSquare >= 0)
        {
            DrawPiece(gr,hiddenSquare,Global.animX,Global.animY);
        }
    }

    private void DrawPiece(Graphics2D gr, int square,double x,double y)
    {
        // Code 0, and any value outside 1..12, draws nothing.
        switch(Global.shownBoard.pieces[square])
        {
        case 1:
            dr.DrawPawn(gr,mind8,offset,x,y,true);
            break;
        case 2:
            dr.DrawRook(gr,mind8,offset,x,y,true);
            break;
        case 3:
            dr.DrawKnight(gr,mind8,offset,x,y,true);
            break;
        case 4:
            dr.DrawBishop(gr,mind8,offset,x,y,true);
            break;
        case 5:
            dr.DrawQueen(gr,mind8,offset,x,y,true);
            break;
        case 6:
            dr.DrawKing(gr,mind8,offset,x,y,true);
            break;
        case 7:
            dr.DrawPawn(gr,mind8,offset,x,y,false);
            break;
        case 8:
            dr.DrawRook(gr,mind8,offset,x,y,false);
            break;
        case 9:
            dr.DrawKnight(gr,mind8,offset,x,y,false);
            break;
        case 10:
            dr.DrawBishop(gr,mind8,offset,x,y,false);
            break;
        case 11:
            dr.DrawQueen(gr,mind8,offset,x,y,false);
            break;
        case 12:
            dr.DrawKing(gr,mind8,offset,x,y,false);
            break;
        }
    }


	private void DrawShowLastMove(Graphics2D gr)
	{
		float pLess = 0.2f; // 0.0f -> the circle is the size of the square; higher percentage, smaller circle
		gr.setColor(Color.lightGray);
		gr.setStroke(new BasicStroke((float)(min/350*1.5)));
		if(Global.showLastMove)
		{
			for(int c = 0; c < 3; c++)
			{
				if(Global.mCircles.showThis[c])
				{
		        	int cx = Global.mCircles.circles[c] % 8;
		        	int cy = Global.mCircles.circles[c] / 8;

		        	// Circles use screen rows counted from the top. The unflipped view inverts the
		        	// row and the flipped view inverts the column, which matches the pieces'
		        	// mirroring.
		        	if(Global.flipped == false)
		        	{
		        		cy = 7-cy;
		        	} else
		        	{
		        		cx = 7-cx;
		        	}

		        	// pLess 0.2 insets the circle by a tenth of a square on each side. With mind8
		        	// 70 it is 56 px wide and starts 7 px in.
		        	gr.drawOval((int)(offset+mind8*(cx+pLess/2.0)),(int)(offset+mind8*(cy+pLess/2.0)),(int)(mind8*(1f-pLess)),(int)(mind8*(1f-pLess)));
				}
			}
		}
	}

    private void writeMessage(Graphics2D gr)
    {
        int fontSize = (int)(offset*0.7);
        Font f = new Font("Lucida Console", Font.PLAIN, fontSize);
        Font fT = new Font("Lucida Console", Font.BOLD, fontSize);
        gr.setColor(Color.black);
        gr.setFont(f);
        if(Global.mMessages != null)
        {
            for(int line = 0; line < 7; line++)
            {
                String text = Global.mMessages.messages[line];
                if(text != null)
                {
                	// A line reading exactly THINKING is drawn bold red. Colour and font are set
                	// for every line, so the highlight does not carry over.
                	if(Global.mMessages.messages[line].equals("THINKING"))
                	{
                		gr.setColor(Color.red);
                		gr.setFont(fT);
                	} else
                	{
                		gr.setColor(Color.black);
                		gr.setFont(f);
                	}
                    // Text starts at 1.15 times min, right of the square board, with lines
                    // offset*1.1 apart. At most seven lines are drawn, and null lines are skipped.
                    gr.drawString(text,(float)(min + min*0.15),(float)(min/10+line*offset*1.1));
                }
            }
        }
    }

	public void mouseClicked(MouseEvent e)
	{
	}

    int xSquare = -1, ySquare = -1;
    double xDif, yDif;
    ChessAnalyzingThread cAT;
    
    //Event handler for clicking the mouse button
    public void mousePressed(MouseEvent e)
    {
    	// Reset on every press; it is set only when the pressed square holds a piece of the side
    	// to move.
    	piecePickedUp = false;
    	if(Global.blockGUI)
    	{
    		return;
    	}
        double xP = e.getX();
        double yP = e.getY();

        // Presses in the frame or beyond the board are ignored.
        if((xP < offset) || (xP > offset+8*mind8))
        {
            return;
        }

        if((yP < offset) || (yP > offset+8*mind8))
        {
        	return;
        }
        
        for(int x = 0; x < 8; x++)
        {
        	if(xP < offset+mind8*(x+1))
        	{
        		xSquare = x;
        		// xDif is the press distance from the square's left edge. yDif below is measured
        		// from the square's bottom edge, so it is zero or negative. Both keep the piece at
        		// the same offset under the pointer while dragging and dropping.
        		xDif = xP - (offset+mind8*x);
            	if(Global.flipped)
            	{
            		xSquare = 7 - xSquare;
            	}
                break;
        	}
        }

        for(int y = 0; y < 8; y++)
        {
        	if(yP < offset+mind8*(y+1))
        	{
                // Screen rows count from the top while board rows count from the bottom, hence
                // 7-y. The square index is column plus eight times row.
                ySquare = 7-y;
                yDif = yP - (offset+mind8*(y+1));
            	if(Global.flipped)
            	{
            		ySquare = 7 - ySquare;
            	}
                break;
        	}
        }
        
        Global.hideThisPieceDrawing = xSquare+ySquare*8;

        // Now I can check what piece is here; only white pieces should be moved on the white move, and only black pieces on the black move.
        boolean onACPiece = false;
        int onThisPiece = Global.shownBoard.pieces[Global.hideThisPieceDrawing];
        if(Global.shownBoard.whosTurn == true)
        { 	// white move
        	if((onThisPiece >= 1) && (onThisPiece <= 6))
        	{	// pawn to king
        		onACPiece = true;
        	}
        } else
        {	// black move
        	if((onThisPiece >= 7) && (onThisPiece <= 12))
        	{
        		onACPiece = true;
        	}
        }
        
        if(onACPiece)
        {
        	piecePickedUp = true;
        	
            // Slot 2 of the move circles holds the square the piece was picked from.
            Global.mCircles.circles[2] = Global.hideThisPieceDrawing;
            Global.animX = xSquare;
            Global.animY = ySquare;
        	if(Global.flipped)
        	{
        		Global.animX = 7.0 - Global.animX;
        		Global.animY = 7.0 - Global.animY;
        	}
            if(Global.shownBoard.moveNr != 0)
            {
            	Global.mCircles.showAll3();
            } else
            {
            	Global.mCircles.showOnlyTheLast();
            }
            this.repaint();
        } else
        {
        	piecePickedUp = false; // a click on a piece that may not move must not keep an earlier pick-up active
        }
    }

    //Event handler for releasing the mouse button.
    public void mouseReleased(MouseEvent e)
    {
    	// While Global.blockGUI is set, presses, drags and releases are all ignored.
    	if(Global.blockGUI)
    	{
    		return;
    	}
        Board localB = Global.shownBoard.getACopy(); // This will be a copy of the board, we'll work with this
        Board stoB = localB.getACopy(); // unchanged copy, used to generate the legal boards and to restore an illegal move
        boolean startAnalyzingThread = false;
        double xP = e.getX();
        double yP = e.getY();

        int depthDummy = 0; // We don't use this variable

    	// only allow release events when we are over the playing area
        if((xP < offset - mind8*0.5 + xDif) || (xP > offset+7.5*mind8 + xDif))
        {
        	Global.hideThisPieceDrawing = -1;
        } else if((yP < offset + mind8*0.5 + yDif) || (yP > offset+8.5*mind8 + yDif))
        {
        	Global.hideThisPieceDrawing = -1;
        } else
        {
	        for(int x = 0; x < 8; x++)
	        {
	        	// The drop square is chosen by the centre of the dragged piece, not by the
	        	// pointer. xP - xDif is the piece's left edge, so comparing it with half a square
	        	// past each boundary tests where the centre lies. With offset 40, mind8 70 and
	        	// xDif 20, a release at x 150 puts the left edge at 130, which is below 145, so
	        	// column 1 is chosen.
	        	if(xP < offset+mind8*(x+0.5) + xDif)
	        	{
	                xSquare = x;
	            	if(Global.flipped)
	            	{
	            		xSquare = 7 - xSquare;
	            	}
	                break;
	        	}
	        }

	        for(int y = 0; y < 8; y++)
	        {
	        	// yP - yDif is the bottom edge of the dragged piece, because yDif was measured
	        	// from the square's bottom edge. The row is again the one holding the piece's
	        	// centre, and 7-y turns screen rows counted from the top into board rows counted
	        	// from the bottom.
	        	if(yP < offset+mind8*(y+1.5) + yDif)
	        	{
	                ySquare = 7-y;
	            	if(Global.flipped)
	            	{
	            		ySquare = 7 - ySquare;
	            	}
	                break;
	        	}
	        }

	        int movePieceTo = xSquare+ySquare*8;
	        // Both lists are rebuilt from the untouched stoB before localB is moved on, so they
	        // hold the boards reachable by one move from GenerateAllLegalMoves.
	        moves.clear();
	        boards.clear();
	        gM.GenerateAllLegalMoves(stoB,depthDummy,moves,false,false);
	        gM.GenerateAllBoards(stoB,moves,boards);

	        MovePieceOnBoard(localB,Global.hideThisPieceDrawing,movePieceTo);
	        if(Global.testMode)
	        {
	        	if(localB.CheckBoardIntegrity() == false)
	        	{
	        		new MsgBox(new JFrame(),"MouseReleased","Error 1");
	        	}
	        }
	        Global.hideThisPieceDrawing = -1;
	        // The move is accepted only if the resulting board equals one of the boards generated
	        // from the unchanged copy. Anything else restores stoB, including a drop on the start
	        // square, where MovePieceOnBoard changes nothing.
	        if(BoardIsInArrayList(localB,boards) == true)
	        {
	            gM.TrimPlayedMoves(localB.moveNr);
	            moves.clear();
	            
	            ArrayList<TakeAndTakeMoveBack> dummy = new ArrayList<TakeAndTakeMoveBack>();

	            // Check whether the side to move has any legal move left
	            boolean zeroMobility = gM.GenerateAllLegalMoves(localB,depthDummy,dummy,false,false);
	            Global.mCircles.Move2To0EnterNew1(movePieceTo);

	            Global.mCircles.show2First();
	            Global.playedMoves.add(localB);
	            Global.cMoves.add(Global.mCircles);
	            Global.mCircles = Global.mCircles.GetACopy(); // We copy the move circles, so we can change a move, without changing the past
	            // Update the hash/material list before gM.FindAndSetMessage
	            gM.UpdateHashMaterialAList(localB, Global.gMHMArL);
	            Global.messages2.add(gM.FindAndSetMessage(localB,false,false));
	            // No analysis starts when the side now to move has no legal move.
	            if(zeroMobility == false)
	            {
	            	startAnalyzingThread = true;
	            }
	        } else
	        {
	            if(Global.shownBoard.moveNr != 0)
	            {
	            	Global.mCircles.show2First();
	            } else
	            {
	                Global.mCircles.showNon();
	            }
	            localB = stoB; // Board not legal; UNDO everything!!!
	        }
	        Global.hideThisPieceDrawing = -1;
        }

        // The shown board is always replaced: by the new board on an accepted move, otherwise by
        // an unchanged copy.
        Global.shownBoard = localB.getACopy(); // If the new board is OK, go on with it. If not, this remains the same board.

		if(Global.testMode == true)
		{
			gM.CheckMoveCircles();
		}

        this.repaint();
        
        // When Global.opponent is 0, no analyzing thread is started after a move.
        if(Global.opponent == (0))
        {
        	startAnalyzingThread = false;
        }
        if((startAnalyzingThread == true) && (cAT.isAlive() == false)) // prevents starting a second analyzing thread
        {
    		cAT = new ChessAnalyzingThread();
    		cAT.start();
    		Global.WaitForAndContinueOnThreadExit(timer,timer1);
        }
    }
    Timer timer  = new Timer(10,this);
    Timer timer1 = new Timer(10,this);
        
    public void actionPerformed(ActionEvent e)
    {
    	// Timers and the analyzing thread are handled by Global.performTimerAndThreadAction; the
    	// panel repaints only when it returns true.
    	if(Global.performTimerAndThreadAction(timer,timer1,cAT,e) == true)
    	{
    		this.repaint();
    	}
    }


    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    //Event handler for dragging the mouse
    public void mouseDragged(MouseEvent e)
    {
    	if(Global.blockGUI)
    	{
    		return;
    	}
    	// Once a press on the board sets them they stay set, because a release does not reset
    	// them.
    	if((xSquare != -1) && (ySquare != -1)) // we can only drag from squares on the board; the piece may be dragged off the board and back
    	{
            int mousePosX = e.getX();
            int mousePosY = e.getY();
            // Both values are in square units in the unflipped screen frame, x counted from the
            // left and y from the bottom, as DrawPiece expects. At the press point they equal the
            // pressed column and row. With offset 40, mind8 70 and min 640, a press at x 200 (xDif
            // 20) and y 380 (yDif -10, screen row 4) gives animX (160-20)/70 = 2 and animY
            // (220-10)/70 = 3.
            Global.animX = -xDif/mind8   + (mousePosX - offset)/mind8; // NB original position as starting point was xSquare and ySquare, so we shift from that by dragging the mouse
            Global.animY = yDif/mind8 + (-mousePosY - offset + min)/mind8;
            // Only a real pick-up switches the circles to the last-move display while dragging.
            if(piecePickedUp)
            {
        		Global.mCircles.showOnlyTheLast();
            }
            this.repaint();
    	}
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    /**
     * Compares only the position. Before each comparison the evaluation, hash and fifty-move
     * fields of inB are overwritten with the candidate's, so IsEqualTo cannot differ on them. inB
     * is changed by the call: on a match it keeps the matching board's values, otherwise those of
     * the last board in the list. An empty list returns false and leaves inB unchanged.
     */
    private boolean BoardIsInArrayList(Board inB, ArrayList<Board> allB)
    {
        boolean isEqual = false;
        for(Board temp : allB)
        {
            // copy the evaluation and hash fields, so only the position itself is compared
            inB.material = temp.material;
            inB.squareTableContribution = temp.squareTableContribution;
            inB.val = temp.val;
            inB.OneSidedMobility = temp.OneSidedMobility;
            inB.hashCheckSum = temp.hashCheckSum;
            inB.hashTableEntry = temp.hashTableEntry;
            inB.hashCheckSumWithDepth = temp.hashCheckSumWithDepth;
            inB.hashTableEntryWithDepth = temp.hashTableEntryWithDepth;
            inB.fiftyMovePawnRule = temp.fiftyMovePawnRule;
            isEqual = inB.IsEqualTo(temp);
            if(isEqual)
            {
                break;
            }
        }
        return isEqual;
    }

    /**
     * Applies a move to inB in place, without checking how the piece may move, and flips the side
     * to move. It returns false and leaves inB untouched when a square is outside 0..63, the from
     * square is empty, or both squares are the same. Codes 1 to 6 are white and 7 to 12 black, in
     * the order pawn, rook, knight, bishop, queen, king; 0 is empty.
     */
    public boolean MovePieceOnBoard(Board inB,int movePieceFrom, int movePieceTo)
    {
    	if(movePieceFrom < 0)
    	{
    		return false;
    	}
    	if(movePieceFrom > 63)
    	{
    		return false;
    	}
    	if(movePieceTo < 0)
    	{
    		return false;
    	}
    	if(movePieceTo > 63)
    	{
    		return false;
    	}
    	if(inB.pieces[movePieceFrom] == 0)
    	{
            return false; // there is no piece on this square
    	}
    	if(movePieceTo == movePieceFrom)
    	{
    		return false;
    	}
    	inB.pieceHasBeenTaken = false;
    	if(inB.enPassantPawnPos != -1)
    	{
    		// White en passant goes from row 4 to row 5 one file sideways, and the taken black
    		// pawn sits directly behind the target; it must be the pawn that just made the double
    		// step, else this is a plain capture. From 36 to 43: 43-36-8 = -1, so the pawn on 35
    		// is removed. The shift binds looser than the subtraction, so this shifts by
    		// movePieceTo - 8.
    		if(((movePieceTo / 8) == 5) && ((movePieceFrom / 8) == 4))
    		{
    			if(Math.abs(movePieceTo - movePieceFrom - 8) == 1 && movePieceTo - 8 == inB.enPassantPawnPos)
    			{ // black pawn taken en passant
					long removeEnpassantOp = 1L << movePieceTo - 8;
					if((removeEnpassantOp & inB.blackPawns) != 0)
					{
						if(inB.pieces[movePieceFrom] == 1)
						{
							inB.blackPawns = inB.blackPawns ^removeEnpassantOp;
							inB.allBlackPieces = inB.allBlackPieces ^removeEnpassantOp;
							inB.allPieces = inB.allPieces ^removeEnpassantOp;
							inB.pieces[movePieceTo - 8] = 0;
			    			inB.pieceHasBeenTaken = true;
						}
					}
    			}
    		} else if(((movePieceTo / 8) == 2) && ((movePieceFrom / 8) == 3))
    		{
    			if(Math.abs(movePieceFrom - movePieceTo - 8) == 1 && movePieceTo + 8 == inB.enPassantPawnPos)
    			{ // white pawn taken en passant
					long removeEnpassantOp = 1L << movePieceTo + 8;
					if((removeEnpassantOp & inB.whitePawns) != 0)
					{
						if(inB.pieces[movePieceFrom] == 7)
						{
							inB.whitePawns = inB.whitePawns ^removeEnpassantOp;
							inB.allWhitePieces = inB.allWhitePieces ^removeEnpassantOp;
							inB.allPieces = inB.allPieces ^removeEnpassantOp;
							inB.pieces[movePieceTo + 8] = 0;
			    			inB.pieceHasBeenTaken = true;
						}
					}
    			}
    		}
    	}
    	// Cleared before the move is applied, so an en passant chance lasts one move; only a
    	// double pawn step below sets it again.
    	inB.enPassantPawnPos = -1;
    	
    	// Read before the target square is overwritten further down.
    	int pieceTakenTypeNotEnPassant = 0;
        if(inB.pieces[movePieceTo] != 0)
        {
			long negPiece = ~(1L << movePieceTo);
			pieceTakenTypeNotEnPassant = inB.pieces[movePieceTo];
			if(pieceTakenTypeNotEnPassant != 0)
			{
				if((pieceTakenTypeNotEnPassant > 0) && (pieceTakenTypeNotEnPassant < 7))
				{ // if we take a white piece
					switch(pieceTakenTypeNotEnPassant)
					{
					case 1:
			   			inB.whitePawns = inB.whitePawns & negPiece;
						break;
					case 2:
		    			inB.whiteRooks = inB.whiteRooks & negPiece;
						// castlingRights bits are only ever OR'ed in, so a set bit records a lost
						// castling option, and this method never clears one. Bits 1 and 2 belong
						// to the white rooks on 7 and 0; bits 8 and 16 belong to the black rooks
						// on 63 and 56.
						if(movePieceTo == 7) // a captured rook on its home square: castling on that side is no longer possible
						{
							inB.castlingRights = inB.castlingRights | (1);
						} else if(movePieceTo == 0)
						{
							inB.castlingRights = inB.castlingRights | (2);
						}
						break;
					case 3:
		    			inB.whiteKnights = inB.whiteKnights & negPiece;
						break;
					case 4:
		    			inB.whiteBishops = inB.whiteBishops & negPiece;
						break;
					case 5:
		    			inB.whiteQueen = inB.whiteQueen & negPiece;
		    			break;
					case 6:
		    			inB.whiteKing = inB.whiteKing & negPiece;
		    			// -1 marks a captured king; the check test at the end only uses a king
		    			// position of 0 or more.
		    			inB.whiteKingPosition = -1;
		    			break;
		    		default:
		    			if(Global.testMode)
		    			{
				    		new MsgBox(new JFrame(),"MovePieceOnBoard","Error 1");
		    			}
		    	    	break;
					} //END SWITCH
				} else if((pieceTakenTypeNotEnPassant > 6) && (pieceTakenTypeNotEnPassant < 13))
				{ // if we take a black piece
					switch(pieceTakenTypeNotEnPassant)
					{
					case 7:
						inB.blackPawns = inB.blackPawns & negPiece;
						break;
		    		case 8:
		    			inB.blackRooks = inB.blackRooks & negPiece;
						if(movePieceTo == 63) // a captured rook on its home square: castling on that side is no longer possible
						{
							inB.castlingRights = inB.castlingRights | (8); // 0000 1000
						} else if(movePieceTo == 56)
						{
							inB.castlingRights = inB.castlingRights | (16); // 0001 0000
						}
		    			break;
		    		case 9:
		    			inB.blackKnights = inB.blackKnights & negPiece;
		    			break;
		    		case 10:
		    			inB.blackBishops = inB.blackBishops & negPiece;
		    			break;
		    		case 11:
		    			inB.blackQueen = inB.blackQueen & negPiece;
		    			break;
		    		case 12:
		    			inB.blackKing = inB.blackKing & negPiece;
		    			inB.blackKingPosition = -1;
		    			break;
		    		default:
		    			if(Global.testMode)
		    			{
				    		new MsgBox(new JFrame(),"MovePieceOnBoard","Error 2");
		    			}
		    	    	break;
		    		} // END SWITCH
				} else
				{
		    		if(Global.testMode)
		    		{
		    			new MsgBox(new JFrame(),"MovePieceOnBoard","Error 3");
		    		}
				}
			}
			inB.pieceHasBeenTaken = true;
        }
		long fromBit = 1L << movePieceFrom;
		long toBit = 1L << movePieceTo;
		long moveOperator = fromBit | toBit;
		// Read before pieces[movePieceFrom] is cleared.
		int pieceType = inB.pieces[movePieceFrom];
		
		// pieces[] is updated first. The bitboards are moved in the switch below, and the combined
		// sets are rebuilt at the end.
		inB.pieces[movePieceTo] = pieceType;
		inB.pieces[movePieceFrom] = 0;
		
	    if((pieceType > 0)  && (pieceType < 7))
    	{
    		switch(pieceType)
    		{
    	    case 1:
    	    {
	    		// moveOperator holds both the from and to bits, so one XOR clears the origin and
	    		// sets the target.
	    		inB.whitePawns = inB.whitePawns ^ moveOperator;
	    		// Row 1 to row 3 is the white double step; enPassantPawnPos then holds the square
	    		// the pawn landed on.
	    		if(((movePieceFrom / 8) == 1) && ((movePieceTo / 8) == 3))
	    		{
	    			inB.enPassantPawnPos = movePieceTo; // double step: this pawn can be taken en passant
	    		} else
	    		{
	    			int pawnShift = Math.abs((movePieceTo % 8) - (movePieceFrom % 8));
					boolean pTaken = pieceTakenTypeNotEnPassant != 0;
					boolean takenIsBlack = (pieceTakenTypeNotEnPassant >= 7) && (pieceTakenTypeNotEnPassant <= 12);
					boolean mTLastRow = movePieceTo / 8 == 7;
					// Promotion happens on the last row for a straight move onto an empty square,
					// or for a one-file diagonal move that took a black piece.
					boolean showPromotion = mTLastRow && ((pawnShift == 0) && (!pTaken) || ((pawnShift == 1) && takenIsBlack));
					
	    			if(showPromotion)
	    			{
	    				// The pawn bit just set by moveOperator is XORed off again, and the chosen
	    				// piece's bit replaces it.
	    				long transformOperator = 1L << movePieceTo;
			    		inB.whitePawns = inB.whitePawns ^ transformOperator;

	    				int[] prom = new int[1]; // the dialog writes the chosen piece into prom
	    				PromotionJDialog pJD = new PromotionJDialog(new JFrame(),true,prom);
	    				pJD.setVisible(true); // this will only stop when the user made a selection
	    				
	    				switch(prom[0])
			    		{
			    	    case 2:
				    		inB.whiteRooks = inB.whiteRooks ^ transformOperator;
				    		inB.pieces[movePieceTo] = 2;
			    	    	break;
			    	    case 3:
				    		inB.whiteKnights = inB.whiteKnights ^ transformOperator;
				    		inB.pieces[movePieceTo] = 3;
			    	    	break;
			    	    case 4:
				    		inB.whiteBishops = inB.whiteBishops ^ transformOperator;
				    		inB.pieces[movePieceTo] = 4;
			    	    	break;
			    	    case 5:
				    		inB.whiteQueen = inB.whiteQueen ^ transformOperator;
				    		inB.pieces[movePieceTo] = 5;
			    	    	break;
			    		default:
			    			if(Global.testMode)
			    			{
						    	new MsgBox(new JFrame(), "MovePieceOnBoard", "Error 4");
			    			}
			    	    	break;
			    		}
	    			}
	    		}
    	    	break;
    	    }
    	    case 2:
	    		inB.whiteRooks = inB.whiteRooks ^ moveOperator;
	    		if(movePieceFrom == 7) // the rook leaves its home square: castling on that side is lost
				{
					inB.castlingRights = inB.castlingRights | (1);
				} else if(movePieceFrom == 0)
				{
					inB.castlingRights = inB.castlingRights | (2);
				}
    	    	break;
    	    case 3:
	    		inB.whiteKnights = inB.whiteKnights ^ moveOperator;
    	    	break;
    	    case 4:
	    		inB.whiteBishops = inB.whiteBishops ^ moveOperator;
    	    	break;
    	    case 5:
	    		inB.whiteQueen = inB.whiteQueen ^ moveOperator;
    	    	break;
    	    case 6:
	    		inB.whiteKing = inB.whiteKing ^ moveOperator;
	    		inB.whiteKingPosition = movePieceTo;
	    		
	    		// Any white king move sets bits 1 and 2 together; bit 4 is set only when castling
	    		// actually moves the rook.
	    		inB.castlingRights = inB.castlingRights | (3);
	    		
	    		// A two-square king step from 4 to 6 or 2 is castling. The rook moves from 7 to 5
	    		// or from 0 to 3, but only if pieces[] still shows a white rook in that corner.
	    		if(Math.abs(movePieceTo - movePieceFrom) == 2) 
	    		{
	    			// moves the rook if we do castling
	    			if((movePieceFrom == 4) && (movePieceTo == 6))
	    			{
	    				if(inB.pieces[7] == 2)
	    				{
	    					moveOperator = (1L << 5) | (1L << 7);
	    					
	    					inB.whiteRooks  = inB.whiteRooks  ^ moveOperator;
	    					
	    					inB.pieces[5] = inB.pieces[7];
	    					inB.pieces[7] = 0;

	    					inB.castlingRights = inB.castlingRights | (4);
	    					
	    				}
	    			} else if((movePieceFrom == 4) && (movePieceTo == 2))
	    			{
	    				if(inB.pieces[0] == 2)
	    				{
	    					moveOperator = (1L << 0) | (1L << 3);
	    					inB.whiteRooks  = inB.whiteRooks  ^ moveOperator;
	    					
	    					inB.pieces[3] = inB.pieces[0];
	    					inB.pieces[0] = 0;

	    					inB.castlingRights = inB.castlingRights | (4);
	    					
	    				}
	    			}
	    		}
    	    	break;
    		default:
    			if(Global.testMode)
    			{
		    		new MsgBox(new JFrame(),"MovePieceOnBoard","Error 5");
    			}
    	    	break;
    	    } // END SWITCH
    	} else if((pieceType > 6) && (pieceType < 13))
    	{
    		switch(pieceType)
    		{
    	    case 7:
    	    {
	    		inB.blackPawns = inB.blackPawns ^ moveOperator;
	    		if(((movePieceFrom / 8) == 6) && ((movePieceTo / 8) == 4))
	    		{
	    			inB.enPassantPawnPos = movePieceTo; // double step: this pawn can be taken en passant
	    		} else
	    		{
	    			int pawnShift = Math.abs((movePieceTo % 8) - (movePieceFrom % 8));
					boolean pTaken = pieceTakenTypeNotEnPassant != 0;
					boolean takenIsWhite = (pieceTakenTypeNotEnPassant >= 1) && (pieceTakenTypeNotEnPassant <= 6);
					boolean mTFirstRow = movePieceTo / 8 == 0;
					boolean showPromotion = mTFirstRow && ((pawnShift == 0) && (!pTaken) || ((pawnShift == 1) && takenIsWhite));
					
	    			if(showPromotion)
	    			{
	    				long transformOperator = 1L << movePieceTo;
			    		inB.blackPawns = inB.blackPawns ^ transformOperator;

	    				int[] prom = new int[1];
	    				PromotionJDialog pJD = new PromotionJDialog(new JFrame(),false,prom);
	    				pJD.setVisible(true);
	    				
	    				switch(prom[0])
			    		{
			    		case 8:
				    		inB.blackRooks = inB.blackRooks ^ transformOperator;
				    		inB.pieces[movePieceTo] = 8;
			    	    	break;
			    		case 9:
				    		inB.blackKnights = inB.blackKnights ^ transformOperator;
				    		inB.pieces[movePieceTo] = 9;
			    	    	break;
			    		case 10:
				    		inB.blackBishops = inB.blackBishops ^ transformOperator;
				    		inB.pieces[movePieceTo] = 10;
			    	    	break;
			    		case 11:
				    		inB.blackQueen = inB.blackQueen ^ transformOperator;
				    		inB.pieces[movePieceTo] = 11;
			    	    	break;
			    		default:
			    			if(Global.testMode)
			    			{
						    	new MsgBox(new JFrame(), "MovePieceOnBoard", "Error 6");
			    			}
			    	    	break;
			    		}
	    			}
	    		}
    	    	break;
    	    }
    	    case 8:
	    		inB.blackRooks = inB.blackRooks ^ moveOperator;
	    		if(movePieceFrom == 63) // the rook leaves its home square: castling on that side is lost
				{
					inB.castlingRights = inB.castlingRights | (8); // 0000 1000
				} else if(movePieceFrom == 56)
				{
					inB.castlingRights = inB.castlingRights | (16); // 0001 0000
				}
    	    	break;
    	    case 9:
	    		inB.blackKnights = inB.blackKnights ^ moveOperator;
    	    	break;
    	    case 10:
	    		inB.blackBishops = inB.blackBishops ^ moveOperator;
    	    	break;
    	    case 11:
	    		inB.blackQueen = inB.blackQueen ^ moveOperator;
    	    	break;
    	    case 12:
	    		inB.blackKing = inB.blackKing ^ moveOperator;
	    		inB.blackKingPosition = movePieceTo;
	    		
	    		// The black mirror: 0x18 sets bits 8 and 16 together, and 32 marks a completed
	    		// castle. The rooks go from 63 to 61 or from 56 to 59.
	    		inB.castlingRights = inB.castlingRights | (0x18); // 0001 1000
	    		
	    		if(Math.abs(movePieceTo - movePieceFrom) == 2)
	    		{
	    			// moves the rook if we do castling
	    			if((movePieceFrom == 60) && (movePieceTo == 62))
	    			{
	    				if(inB.pieces[63] == 8)
	    				{
	    					moveOperator = (1L << 61) | (1L << 63);
	    					inB.blackRooks  = inB.blackRooks  ^ moveOperator;
	    					
	    					inB.pieces[61] = inB.pieces[63];
	    					inB.pieces[63] = 0;

	    					inB.castlingRights = inB.castlingRights | (32); // 0010 0000
	    					
	    				}
	    			} else if((movePieceFrom == 60) && (movePieceTo == 58))
	    			{
	    				if(inB.pieces[56] == 8)
	    				{
	    					moveOperator = (1L << 56) | (1L << 59);
	    					inB.blackRooks  = inB.blackRooks  ^ moveOperator;
	    					
	    					inB.pieces[59] = inB.pieces[56];
	    					inB.pieces[56] = 0;

	    					inB.castlingRights = inB.castlingRights | (32); // 0010 0000
	    					
	    				}
	    			}
	    		}
    	    	break;
    		default:
    			if(Global.testMode)
    			{
		    		new MsgBox(new JFrame(),"MovePieceOnBoard","Error 7");
    			}
    	    	break;
    	    }
    	} else
    	{
    		if(Global.testMode)
    		{
    			new MsgBox(new JFrame(),"MovePieceOnBoard","Error 8");
    		}
    	}
	    // Rebuilt from the single piece sets, which are all the switches above update. This also
	    // replaces the partial en passant updates made earlier.
	    inB.allWhitePieces = inB.whitePawns | inB.whiteRooks | inB.whiteKnights | inB.whiteBishops | inB.whiteQueen | inB.whiteKing;
	    inB.allBlackPieces = inB.blackPawns | inB.blackRooks | inB.blackKnights | inB.blackBishops | inB.blackQueen | inB.blackKing;
	    inB.allPieces = inB.allWhitePieces | inB.allBlackPieces;
	    
	    // whosTurn true means white to move. It is flipped before the check test, so the test
	    // looks at the king of the side now to move.
	    inB.whosTurn = !inB.whosTurn;

        // This is a fast way of finding 'isInCheck' for the side that is now to move
        if((inB.whosTurn == true) && (inB.whiteKingPosition >= 0))
        {
           	inB.isKingInCheck = gM.isSquareUnderAttack(inB,inB.whiteKingPosition);
        } else if(inB.blackKingPosition >= 0)
        {
           	inB.isKingInCheck = gM.isSquareUnderAttack(inB,inB.blackKingPosition);
        }

	    // Grows by one for every applied move, white or black.
	    inB.moveNr++;
	    return true;
    }
}
