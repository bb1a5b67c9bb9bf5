/*
 * Holds one pending key code. Each push other than -1 replaces it, and pop hands it out once, then
 * returns -1 until the next push. Held keys are always zero.
 */
package unnamed;

/**
 * Input source that keeps only the latest non-empty key event.
 */
public class LatestKeyHolder implements InputSource {
    private int pendingKey = -1;

    public synchronized void push(int key) {
        if (key != -1)
            pendingKey = key;
    }

    public synchronized void release(int key) {
    }

    public synchronized int getHeldKeys() {
        return 0;
    }

    public synchronized void clear() {
        pendingKey = -1;
    }

    public synchronized int pop() {
        int key = pendingKey;
        pendingKey = -1;
        return key;
    }
}
