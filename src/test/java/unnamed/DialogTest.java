/*
 * Runs showMessage and askYesNo on a second thread, because each blocks until its form's command
 * fires. The test then answers both forms through MicroEmulator's DisplayAccess and checks that
 * the answer is true and that the canvas is shown again.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public class DialogTest {
    @Test
    public void showMessageAndAskYesNoWaitForTheCommandAndGoBackToTheGame() throws Exception {
        Emulator.waitForState(Emulator.start(), 2304);
        // answer[0] holds the yes/no result; answer[1] is set only after both calls have returned.
        final boolean[] answer = new boolean[2];
        Thread caller = new Thread() {
            public void run() {
                GameCore.showMessage("message");
                answer[0] = GameCore.askYesNo("question", true);
                answer[1] = true;
            }
        };
        caller.start();
        DisplayAccess access = MIDletBridge.getMIDletAccess(GameCore.midlet).getDisplayAccess();
        // The first form to appear is the message; its first command dismisses it.
        Form message = waitForForm(access, null);
        access.commandAction(command(access), message);

        // Waiting for a form other than the message picks up the question, not the stale message
        // form.
        Form question = waitForForm(access, message);
        // Down and fire key events are sent while the question shows; the answer asserted below is
        // still true.
        int down = GameCore.canvas.getKeyCode(Canvas.DOWN);
        int fire = GameCore.canvas.getKeyCode(Canvas.FIRE);
        access.keyPressed(down);
        access.keyReleased(down);
        access.keyPressed(fire);
        access.keyReleased(fire);
        Thread.sleep(300);
        access.commandAction(command(access), question);

        // The join is bounded, so a dialog that never returns fails on answer[1] rather than
        // hanging the test.
        caller.join(5000);
        assertTrue(answer[1]);
        assertTrue(answer[0]);
        assertSame(GameCore.canvas, access.getCurrent());
    }

    /**
     * Polls every 50 ms for up to 10 s for a current Form that differs from previous, then waits a
     * further 300 ms before returning it.
     */
    private static Form waitForForm(DisplayAccess access, Form previous) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!(access.getCurrent() instanceof Form) || access.getCurrent() == previous) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no dialog shown; current is " + access.getCurrent());
            }
            Thread.sleep(50);
        }
        Thread.sleep(300);
        return (Form) access.getCurrent();
    }

    private static Command command(DisplayAccess access) {
        // Fires the first command of the form now on screen.
        return ((CommandUI) access.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
    }
}
