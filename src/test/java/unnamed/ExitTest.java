/*
 * Checks that the right soft key on the title shows the exit form, and that firing its command
 * destroys the MIDlet (no context left in MIDletBridge).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void rightSoftKeyOnTheTitleShowsTheRefusedExitCheckThenDestroysTheMidlet() throws Exception {
        BattleScene scene = Emulator.start();
        Emulator.waitForState(scene, 2304);
        Emulator.pressKey(-7);
        Thread.sleep(1000);
        Form message = (Form) GameCore.display.getCurrent();
        // State 0 is already set while the form is still showing.
        assertEquals(0, GameCore.state);
        GameCore.mainScreen.commandAction(null, message);
        Thread.sleep(1000);
        assertNull(MIDletBridge.getMIDletContext(GameCore.midlet));
    }
}
