package desktopapplication1;

/**
 * The message lines shown right of the board.
 */
public class MoveMessages {
    String[] messages = new String[7];
}
