import static org.junit.Assert.*;

import org.junit.Test;

/** Bosses 1-6: walked to from the map entry the story leaves the player at, scene, fight, win, save. */
public class BossTest extends GameHarness {
    /**
     * boss, map, stage, entry (playerX, playerY, offsetX, offsetY), then key and target map position
     * pairs (playerX - offsetX or playerY - offsetY). Bosses 2 and 3 start their scene on contact
     * (checkBossCollision); 1, 4, 5 and 6 at a spot (updateLogic).
     */
    static final int[][] BOSSES = {
        {1, 9, 33, 80, 80, -448, -80, DOWN, 240, LEFT, 288},    // stage 31's scene ends here (drawBannerScene)
        {2, 9, 42, 80, 64, 0, 0, RIGHT, 528, DOWN, 128},        // exit 8 -> 9 (updateLogic)
        {3, 10, 43, 80, 64, 0, 0, RIGHT, 288, DOWN, 256},       // exit 9 -> 10 (updateLogic)
        {4, 11, 49, 80, 48, -48, 0, DOWN, 288, RIGHT, 192},     // exit 10 -> 11 (updateLogic)
        {5, 11, 50, 80, 80, -112, -160, DOWN, 272},             // stage 49's scene ends here (drawSlideMove)
        {6, 11, 51, 80, 80, -112, -192, DOWN, 512},             // where stage 50's spot left the player
    };

    /** Boss 6's scene ends in the "！顿悟！" box (drawNoticeBox case 9), which raises these by what it shows. */
    static final String[] STATS = {"playerMaxHp", "playerHp", "playerMaxMp", "playerMp", "attackPower", "ac"};
    static final int[] ENLIGHTENMENT = {200, 200, 100, 100, 30, 10};

    static boolean is(String name) {
        return (Boolean) get(name);
    }


    /** Holds a key until the map position reaches the target or a scene starts; a mob met on the way is fled from. */
    static void walk(int k, int target) {
        for (int i = 0; i < 300 && !is("inStoryScene"); i++) {
            if (is("inBattle")) {
                assertFalse(is("bossFight"));
                frames(22);
                press(DOWN);
                press(FIRE);
            }
            int at = k == LEFT || k == RIGHT ? getInt("playerX") - getInt("offsetX") : getInt("playerY") - getInt("offsetY");
            if (k == RIGHT || k == DOWN ? at >= target : at <= target) {
                return;
            }
            canvas.keyPressed(k);
            frames(1);
            canvas.keyReleased(k);
        }
    }

    @Test
    public void eachBossIsReachedStartsItsSceneAndFightAndWinningSaves() throws Exception {
        for (int[] b : BOSSES) {
            int boss = b[0];
            String at = "boss " + boss;
            startGame(1);
            set("inStoryScene", false);
            set("stage", b[2]);
            set("mapId", b[1]);
            set("loadState", 40);
            set("loadProgress", 50);
            set("playerX", b[3]);
            set("playerY", b[4]);
            set("offsetX", b[5]);
            set("offsetY", b[6]);
            for (int i = 0; i < 200 && getInt("loadState") < 100; i++) {
                frames(1);
            }
            frames(5);
            assertFalse(at, is("inStoryScene"));
            for (int i = 7; i < b.length && !is("inStoryScene"); i += 2) {
                walk(b[i], b[i + 1]);
            }
            assertTrue(at + ": the scene starts", is("inStoryScene"));
            assertEquals(at, boss, getInt("bossIndex"));
            int[] stats = new int[STATS.length];
            for (int i = 0; i < STATS.length; i++) {
                stats[i] = getInt(STATS[i]);
            }
            for (int i = 0; i < 3000 && !is("inBattle"); i++) {
                frames(1);
                if (i % 3 == 0) {
                    press(FIRE);
                }
            }
            assertTrue(at + ": the boss fight starts", is("inBattle") && is("bossFight"));
            assertEquals(at, boss, getInt("bossIndex"));
            for (int i = 0; i < STATS.length; i++) {
                assertEquals(at + " " + STATS[i], stats[i] + (boss == 6 ? ENLIGHTENMENT[i] : 0), getInt(STATS[i]));
            }
            set("attackPower", 1000);
            frames(22);
            press(FIRE);
            for (int i = 0; i < 80 && getInt("battleMenuState") == 0; i++) {
                frames(1);
            }
            assertEquals(at + ": won", 4, getInt("battleMenuState"));
            assertEquals(at, 0, ((byte[]) get("bossAlive"))[boss]);
            byte[] before = saved();
            for (int i = 0; i < 3 && is("inBattle"); i++) {
                press(FIRE);
            }
            assertFalse(at, is("inBattle") || is("bossFight"));
            byte[] after = saved();
            if (boss == 6) {
                // progressLevel/returnToMap: bossIndex 6 does not save
                assertArrayEquals(at, before, after);
            } else {
                // level, exp, then stage at byte 102 (saveGame: 15 ints, 21 shorts)
                assertEquals(at, getInt("exp"), new java.io.DataInputStream(new java.io.ByteArrayInputStream(after, 4, 4)).readInt());
                assertEquals(at, getInt("stage"), after[102]);
                assertEquals(at, getInt("mapId"), after[103]);
            }
        }
    }

    /**
     * Boss 1 from the save that stage 32's reward box writes (map 9, stage 33, offsetX -448,
     * offsetY -80), walked up 5, left 20 and then down: the map stops the player above the
     * stage-33 trigger at offsetX -128, where drawFinalBossScene could not scroll to the boss.
     * Right to offsetX -192 and down, the scene reaches boss 1's dialogue and fight.
     */
    @Test
    public void bossOneIsReachedOnlyWhereItsSceneCanScroll() throws Exception {
        startGame(1);
        set("inStoryScene", false);
        set("stage", 31);
        enterMap(9, 80, 80, -448, -80);
        for (int i = 0; i < 300 && !(getInt("stage") == 33 && !is("inStoryScene")); i++) {
            frames(1);
            press(FIRE);
        }
        assertEquals(33, saved()[102]);
        MenuScreen.menuState = 2;
        canvas.switchScreen((byte) 1);
        startGame(2);
        assertEquals(33, getInt("stage"));
        assertEquals(-448, getInt("offsetX"));
        walk(UP, 80);
        walk(LEFT, 208);
        assertEquals(-128, getInt("offsetX"));
        walk(DOWN, 432);
        assertFalse("the trigger is out of reach at offsetX -128", is("inStoryScene"));
        assertEquals(224, getInt("playerY") - getInt("offsetY"));
        walk(RIGHT, 272);
        walk(DOWN, 432);
        assertTrue(is("inStoryScene"));
        for (int i = 0; i < 3000 && !is("inBattle"); i++) {
            frames(1);
            if (getInt("playerY") == 96 && i % 3 == 0) {
                press(FIRE);
            }
        }
        assertTrue("the dialogue ends in the fight", is("inBattle") && is("bossFight"));
        assertEquals(1, getInt("bossIndex"));
    }
}
