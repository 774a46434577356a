package desktopapplication1;

/**
 * The circled squares: 0 and 1 are the from and to square of the last move, 2 the square a piece
 * was just picked up from.
 */
public class MoveCircles {
    int[] circles = new int[3];
    boolean[] showThis = new boolean[3];

    public void show2First() {
        showThis[0] = true;
        showThis[1] = true;
        showThis[2] = false;
    }

    public void showAll3() {
        showThis[0] = true;
        showThis[1] = true;
        showThis[2] = true;
    }

    public void showOnlyTheLast() {
        showThis[0] = false;
        showThis[1] = false;
        showThis[2] = true;
    }

    public void showNon() {
        showThis[0] = false;
        showThis[1] = false;
        showThis[2] = false;
    }

    /**
     * The picked-up square becomes the from square and to the new to square.
     */
    public void Move2To0EnterNew1(int to) {
        circles[0] = circles[2];
        circles[1] = to;
    }

    public MoveCircles GetACopy() {
        MoveCircles newC = new MoveCircles();
        newC.circles = circles.clone();
        newC.showThis = showThis.clone();
        return newC;
    }
}
