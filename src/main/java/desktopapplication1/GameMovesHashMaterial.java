package desktopapplication1;

/**
 * What the repetition test keeps of one position of the game.
 */
public class GameMovesHashMaterial {
    long hashCheckSum;
    long pawnsXORed;
    int castlingRights;
    int material;
}
