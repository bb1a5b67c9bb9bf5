/*
 * Checks EventQueue's six-key FIFO capacity and clear, and that LatestKeyHolder keeps only the
 * last key pushed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InputSourceTest {
    @Test
    public void eventQueueKeepsSixKeysInOrderAndClearDropsThem() {
        EventQueue queue = new EventQueue();
        // Eight keys are pushed; only the first six are kept, and they come out in order.
        for (int key = 1; key <= 8; key++) {
            queue.push(key);
        }
        for (int key = 1; key <= 6; key++) {
            assertEquals(key, queue.pop());
        }
        // pop returns -1 when nothing is pending.
        assertEquals(-1, queue.pop());
        queue.push(9);
        queue.push(10);
        queue.clear();
        assertEquals(-1, queue.pop());
    }

    @Test
    public void latestKeyHolderKeepsOnlyTheLatestKey() {
        LatestKeyHolder holder = new LatestKeyHolder();
        // The second push replaces the first, so 12 is lost.
        holder.push(12);
        holder.push(15);
        assertEquals(15, holder.pop());
        assertEquals(-1, holder.pop());
    }
}
