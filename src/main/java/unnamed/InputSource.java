package unnamed;

/**
 * A source of key events for the game thread. The canvas side pushes key presses and releases;
 * the game side pops one key per frame and reads the held-key bits.
 */
public interface InputSource {

    /**
     * Records a key press.
     * 
     * @param key the key action code (see BattleScene.keyToAction), -1 for none
     */
    void push(int key);

    /**
     * Records a key release.
     * 
     * @param key the key action code
     */
    void release(int key);

    /**
     * Returns the bits of the keys held down now.
     * 
     * @return the held-key bits, 0 when none is held
     */
    int getHeldKeys();

    /**
     * Drops every pending key event.
     */
    void clear();

    /**
     * Takes the oldest pending key event.
     * 
     * @return the key action code, or -1 when nothing is pending
     */
    int pop();
}
