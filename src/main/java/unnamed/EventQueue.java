/*
 * Buffers key codes pushed by one thread in an eight-slot ring so a reader pops them in arrival
 * order. A key code of -1 is dropped, and so is any key beyond six pending ones. Held keys are
 * always reported as zero, and releases are ignored.
 */
package unnamed;

/**
 * Input source that buffers up to six pending key events in a cyclic queue.
 */
public class EventQueue implements InputSource {
    private int[] buffer = new int[8];
    private int head;
    private int tail;

    public synchronized void push(int key) {
        if (key != -1) {
            int used = head & 7;
            // The pending count wraps modulo 8: head 6 and tail 2 give (2 - 6) & 7 = 4 pending
            // keys, so this push is accepted.
            if ((tail - used & 7) < 6) {
                buffer[tail] = key;
                tail = tail + 1 & 7;
            }
        }
    }

    public synchronized void release(int key) {
    }

    public synchronized int getHeldKeys() {
        return 0;
    }

    public synchronized void clear() {
        head = tail;
    }

    public synchronized int pop() {
        if (head == tail) {
            return -1;
        }
        int key = buffer[head];
        head = head + 1 & 7;
        return key;
    }
}
