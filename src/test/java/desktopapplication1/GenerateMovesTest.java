package desktopapplication1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GenerateMovesTest {

    @Test
    void moveCountsFromKnownPositions() {
        GenerateMoves gM = new GenerateMoves();
        assertEquals(8902, TestBoards.Perft(gM, new Board(), 3));
        // castling on both sides, pins, en passant after a double step
        assertEquals(97862, TestBoards.Perft(gM, TestBoards.FromFen("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq -"), 3));
        // en passant that would expose the king on the rank
        assertEquals(43238, TestBoards.Perft(gM, TestBoards.FromFen("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - -"), 4));
        // promotions with and without capture, castling rights of one side only
        assertEquals(9467, TestBoards.Perft(gM, TestBoards.FromFen("r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0"), 3));
        assertEquals(62379, TestBoards.Perft(gM, TestBoards.FromFen("rnbq1k1r/pp1Pbppp/2p5/8/2B5/8/PPP1NnPP/RNBQK2R w KQ - 1"), 3));
    }

    @Test
    void mateInOneIsPreferredToWinningAPiece() {
        Global.InitializeGMHMArL(Global.gMHMArL);
        Global.stopSearch = false;
        Global.startSearchDepth = 2;
        // Ra8 mates; Kxf1 only wins a knight. 60 plies without a pawn move or capture are no draw yet.
        for (String plies : new String[] {"0", "60"}) {
            TakeAndTakeMoveBack best = new GenerateMoves().RootSearch(TestBoards.FromFen("6k1/5ppp/8/8/8/8/8/R4nK1 w - - " + plies), 2);
            assertEquals(0, best.currentPieceNrToMove);
            assertEquals(56, best.currentPieceMoveTo);
            assertEquals(Global.winningScore, best.val);
        }
    }

    @Test
    void messagesForCheckMateStalemateAndTheFiftyMoveRule() {
        Global.InitializeGMHMArL(Global.gMHMArL);
        String[][] cases = {
            {"4k3/8/8/8/8/8/8/4R1K1 b - -", "Check"},
            {"R5k1/5ppp/8/8/8/8/8/6K1 b - -", "Game Over white wins"},
            {"6k1/8/8/8/8/8/5PPP/r5K1 w - -", "Game Over black wins"},
            {"7k/5Q2/6K1/8/8/8/8/8 b - -", "Remis stale mate"},
            {"4k3/8/8/8/8/8/8/4RK2 w - - 99", ""},
            {"4k3/8/8/8/8/8/8/4RK2 w - - 100", "Remis 50 move rule"},
        };
        for (String[] c : cases) {
            MoveMessages m = new GenerateMoves().FindAndSetMessage(TestBoards.FromFen(c[0]), false, false);
            assertEquals(c[1], m.messages[2], c[0]);
        }
    }
}
