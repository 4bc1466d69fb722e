import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The title menu's exit ends the MIDlet (a class of its own: nothing runs after it). */
public class ExitTest extends GameHarness {
    @Test
    public void exitEndsTheMidlet() {
        assertSame(canvas.midlet, MIDletBridge.getCurrentMIDlet());
        MenuScreen.menuIndex = 5;
        canvas.keyPressed(FIRE);
        assertNotSame(canvas.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
