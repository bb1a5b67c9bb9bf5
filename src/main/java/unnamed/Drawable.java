package unnamed;

/**
 * Constants shared by the drawing classes.
 */
public interface Drawable {

    /**
     * Maps the music id that a script names (opcode 16, BattleScene.runScript) to an index of
     * BattleScene.midiSequences. The script ids are the sequence indices themselves, so a script
     * may use the ids 0 to 6; any other id is out of range.
     */
    int[] musicIndices = {
        0, 1, 2, 3, 4, 5, 6
    };
}
