/*
 * Checks that the left soft key on the title opens the authorize URL and then destroys the MIDlet.
 * Standard output is captured while the key is pressed to see the URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OpenUrlTest {
    @Test
    public void leftSoftKeyOnTheTitleOpensTheAuthorizeUrlAndExits() throws Exception {
        BattleScene scene = Emulator.start();
        Emulator.waitForState(scene, 2304);
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Output is captured only around the key press and restored in finally, so a failure still
        // puts System.out back.
        System.setOut(new PrintStream(seen, true));
        try {
            Emulator.pressKey(-6);
        } finally {
            System.setOut(out);
        }
        // The opened URL shows up in the captured output.
        assertTrue(seen.toString().contains("http://localhost:8080/4"));
        assertEquals(0, GameCore.state);
        assertNull(MIDletBridge.getMIDletContext(GameCore.midlet));
    }
}
