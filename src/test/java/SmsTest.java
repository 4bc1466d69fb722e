import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Premium equipment (entries 5 and 6 of the weapon and armour shops) bought by SMS through the stand-in. */
public class SmsTest extends GameHarness {
    /**
     * New game past the story, into town as updateLogic enters map 6 (updateLogic), to a
     * shop's counter as checkMenuEntry tests it (weapons, then armour), fire to open, buy an entry.
     */
    static void buyPremium(boolean weapons, int entry) {
        press(FIRE);
        startGame(1);
        for (int i = 0; i < 60 && (Boolean) get("inStoryScene"); i++) {
            press(FIRE);
        }
        set("stage", 7);
        set("mapId", 6);
        set("loadState", 40);
        set("offsetX", 0);
        set("offsetY", -224);
        set("playerY", 80);
        set("playerX", 64);
        for (int i = 0; i < 200 && getInt("loadState") < 100; i++) {
            frames(1);
        }
        set("playerY", weapons ? 32 : 80);
        set("offsetX", weapons ? -384 : -352);
        set("offsetY", weapons ? 0 : -192);
        set("playerFrameY", 96);
        press(FIRE);
        assertEquals(weapons ? 2 : 3, getInt("shopKind"));
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertTrue((Boolean) get("equipRequested"));
        assertEquals(1, GameScreen.state);
    }

    /** What the phone shows now. */
    static int[] screen() {
        Image image = Image.createImage(GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        game().paint(image.getGraphics());
        int[] rgb = new int[GameCanvas.REGION_WIDTH * GameCanvas.REGION_HEIGHT];
        image.getRGB(rgb, 0, GameCanvas.REGION_WIDTH, 0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        return rgb;
    }

    static int granted() {
        short[] w = (short[]) get("weaponCounts"), a = (short[]) get("armorCounts");
        return w[5] + w[6] + a[5] + a[6];
    }

    @Test
    public void eachScreenShowsAndNoLeavesWithNothingGranted() {
        int[][] shown = new int[4][];
        for (int step = 0; step < 3; step++) {
            buyPremium(true, 5);
            int coins = getInt("coins");
            for (int i = 0; i < step; i++) {
                shown[i] = screen();
                press(SOFT_LEFT);                      // yes; at the network screen: the first network
            }
            if (step == 2) {
                shown[2] = screen();
                press(SOFT_RIGHT);                     // the second network
                assertEquals(4, GameScreen.state);
                assertEquals("00000", get("playerName"));
                shown[3] = screen();
            }
            press(SOFT_RIGHT);                         // no
            assertFalse((Boolean) get("equipRequested"));
            assertEquals(1, GameScreen.state);
            assertEquals(0, granted());
            assertEquals(coins, getInt("coins"));
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(0xff000000, shown[i][0] | 0xff000000);   // a black page ...
            for (int j = 0; j < i; j++) {
                assertFalse(Arrays.equals(shown[i], shown[j]));   // ... each with its own text
            }
        }
    }

    @Test
    public void yesAtSmsGoesThroughTheStandInAndGrantsNothing() {
        buyPremium(true, 6);
        assertEquals(2, getInt("equipKind"));
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEquals(4, GameScreen.state);
        press(SOFT_LEFT);                              // send: SmsSender answers unpaid
        frames(20);
        assertEquals(4, GameScreen.state);
        assertTrue((Boolean) get("equipRequested"));
        assertNull(get("smsSender"));
        assertEquals(0, granted());
        press(SOFT_RIGHT);
        assertFalse((Boolean) get("equipRequested"));
        assertEquals(0, granted());
    }

    @Test
    public void aPaidAnswerGrantsTheItemAndSavesIt() {
        buyPremium(false, 5);
        assertEquals(3, getInt("equipKind"));
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        press(SOFT_LEFT);
        int[] confirm = screen();
        GameScreen.state = 5;                          // what a paid answer would set (test only)
        frames(1);
        assertFalse(Arrays.equals(confirm, screen())); // press any key
        press('5');
        assertEquals(1, ((short[]) get("armorCounts"))[5]);
        assertEquals(1, granted());
        assertFalse((Boolean) get("equipRequested"));
        assertEquals(1, GameScreen.state);

        canvas.switchScreen((byte) 1);                 // leave without another save, then continue
        startGame(2);
        assertEquals(1, ((short[]) get("armorCounts"))[5]);
    }
}
