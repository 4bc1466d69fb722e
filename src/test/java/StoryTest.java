import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Story and exploration: cut-scenes 1-60, walking, map exits, talking, found items. */
public class StoryTest extends GameHarness {
    /** A won fight, as its end sets it (progressLevel): back on the map. */
    static void winFight() {
        call("resetBattle");
        set("inBattle", false);
        set("bossFight", false);
        set("bossIndex", -1);
    }

    /**
     * Where a stage that waits on the map is started, with the values the code tests there
     * (updateLogic, handleKey, checkBossCollision); after it, frames (or one press) start it.
     */
    static boolean startStage(int s) {
        switch (s) {
            case 5: enterMap(3, 80, 80, -80, -112); return false;                // updateLogic
            case 7: enterMap(4, 80, 128, -256, -432); return false;              // updateLogic
            case 12: boolean[] c = (boolean[]) get("stage12Talked");                  // stage12Talked[] by handleKey
                c[0] = c[1] = c[2] = c[3] = true; return false;                  // handleKey, updateLogic
            case 15: set("level", 5); return false;                              // updateLogic
            case 18: set("foxEventStarted", true); enterMap(6, 80, 80, -352, -432); return false; // handleKey, updateLogic
            case 23: enterMap(7, 64, 32, 0, 0); return false;                    // updateLogic
            case 24: enterMap(8, 80, 96, -304, -432); return false;              // updateLogic
            case 27: set("inStoryScene", true); return false;                      // boss 0 contact, checkBossCollision
            case 42: enterMap(9, 80, 80, -448, -48); set("inStoryScene", true); return false;   // checkBossCollision
            case 43: enterMap(10, 80, 80, -208, -176); set("inStoryScene", true); return false; // checkBossCollision
            case 44: ((byte[]) get("bossAlive"))[3] = 0; return false;         // boss 3 beaten, updateBossHit; updateLogic
            case 28: byte[] k = (byte[]) get("stage28QuestItems");
                k[0] = k[1] = k[2] = 1; enterMap(6, 80, 80, -160, -432); return false; // updateLogic
            case 31: enterMap(9, 80, 80, -448, -80); return false;               // updateLogic
            case 33: enterMap(9, 80, 80, -192, -336); return false;              // updateLogic
            case 36: enterMap(4, 80, 80, -256, -368); return false;              // updateLogic
            case 37: byte[] b = (byte[]) get("stage37QuestItems"); b[0] = b[1] = 1;    // resolveMobHit; handleKey
                return true;
            case 40: enterMap(6, 80, 80, -160, -416); set("playerFrameY", 96); return true; // handleKey
            case 49: enterMap(11, 80, 80, -112, -208); return false;             // updateLogic
            case 50: set("offsetX", -112); set("offsetY", -208); return false;   // updateLogic
            case 54: ((byte[]) get("bossAlive"))[6] = 0; return false;         // updateBossHit; updateLogic
            case 51: set("offsetX", -112); set("offsetY", -432); return false;   // updateLogic
            default: return false;
        }
    }

    /** Holds a direction key until the position reaches the wanted value, then lets it go. */
    static void walk(int k, String field, int value) {
        canvas.keyPressed(k);
        for (int i = 0; i < 300 && getInt(field) != value; i++) {
            frames(1);
        }
        canvas.keyReleased(k);
        assertEquals(field, value, getInt(field));
    }

    /** New game, the opening scenes 1-4 by fire: stage 5 on map 1 at (80, 80, -112, -48). */
    static void newGameOnMap1() {
        startGame(1);
        for (int i = 0; i < 100 && (Boolean) get("inStoryScene"); i++) {
            press(FIRE);
        }
        assertEquals(5, getInt("stage"));
    }

    static void assertAt(String what, int playerX, int playerY, int offsetX, int offsetY) {
        assertEquals(what, playerX + "," + playerY + "," + offsetX + "," + offsetY,
                getInt("playerX") + "," + getInt("playerY") + "," + getInt("offsetX") + "," + getInt("offsetY"));
    }

    /** Job 1: the whole story from a new game: every stage painted while inStoryScene, fire moves on, 60 ends on the title. */
    @Test
    public void storyRunsThroughAllStages() {
        startGame(1);
        boolean[] painted = new boolean[61];
        for (int i = 0; i < 5000 && canvas.screen instanceof GameScreen; i++) {
            int s = getInt("stage");
            if ((Boolean) get("actionPending")) {
                press(FIRE);
                continue;
            }
            if ((Boolean) get("inBattle")) {
                winFight();
                frames(1);
            }
            if (!(Boolean) get("inStoryScene")) {
                boolean press = startStage(s);
                frames(1);
                if (press) {
                    press(FIRE);
                }
                assertTrue("stage " + s + " starts", (Boolean) get("inStoryScene"));
            }
            frames(1);
            painted[s] |= (Boolean) get("inStoryScene") && getInt("loadState") == 100;
            press(FIRE);
        }
        assertTrue("back on the title menu", canvas.screen instanceof MenuScreen);
        for (int s = 1; s <= 60; s++) {
            assertTrue("stage " + s + " painted", painted[s]);
        }
    }

    /** Job 2: map 1, right held: the map scrolls to its edge, then the player walks to the screen edge; release stops. */
    @Test
    public void walkingScrollsThenWalksToTheEdge() {
        newGameOnMap1();
        walk(RIGHT, "offsetX", -208);
        assertEquals(80, getInt("playerX"));
        walk(RIGHT, "playerX", 144);
        assertEquals(-208, getInt("offsetX"));
        frames(9);
        assertAt("stopped", 144, 80, -208, -48);
        walk('2', "offsetY", -32);
        assertEquals(0, getInt("moveDir"));
    }

    /** Job 3: map 1 down to its bottom edge, then right into the exit: map 2 at its landing point. */
    @Test
    public void mapExitLeadsToTheNextMap() {
        newGameOnMap1();
        walk(DOWN, "offsetY", -176);
        walk(RIGHT, "mapId", 2);
        assertAt("map 2 landing", 48, 144, 0, -304);
        frames(3);
        assertEquals(2, getInt("mapId"));
    }

    /** Every exit updateLogic names: {from, playerX, playerY, offsetX, offsetY, to, landing playerX, playerY, offsetX, offsetY}. */
    static final int[][] EXITS = {
        {1, 144, 80, -208, -176, 2, 48, 144, 0, -304}, {2, 16, 112, 0, -304, 1, 128, 96, -208, -176},
        {2, 144, 96, -64, -304, 3, 48, 160, 0, -176}, {2, 80, 0, -32, 0, 4, 16, 144, 0, -432},
        {3, 16, 160, 0, -176, 2, 112, 112, -64, -304}, {4, 16, 160, 0, -432, 2, 80, 32, -48, 0},
        {4, 80, 0, -96, 0, 5, 144, 128, -256, -48}, {4, 144, 0, -336, 0, 6, 64, 80, 0, -224},
        {5, 144, 160, -256, -48, 4, 80, 48, -96, 0}, {6, 16, 80, 0, -224, 4, 80, 16, -336, 0},
        {6, 144, 80, -464, -112, 7, 48, 32, 0, 0}, {7, 16, 32, 0, 0, 6, 112, 80, -464, -112},
        {7, 16, 160, 0, -304, 8, 48, 32, 0, 0}, {8, 80, 80, -304, -416, 9, 80, 64, 0, 0},
        {8, 48, 0, 0, 0, 7, 48, 128, 0, -304}, {9, 64, 32, 0, 0, 8, 80, 80, -336, -432},
        {9, 80, 80, -416, -272, 10, 80, 64, 0, 0}, {10, 64, 32, 0, 0, 9, 80, 80, -432, -304},
        {10, 80, 80, -416, -272, 11, 80, 48, -48, 0}, {11, 80, 16, -32, 0, 10, 80, 80, -432, -304},
    };

    /** A position is on its map: offsets within the scroll limits, the player's cell inside the map and free (updateCamera). */
    static void assertInside(String what, int map, int playerX, int playerY, int offsetX, int offsetY) {
        short[][] m = MapData.maps[map - 1];
        int w = m[0].length << 4, h = m.length << 4;
        assertTrue(what + " x", offsetX <= 0 && offsetX >= -(w - 176) && playerX - offsetX >= 0 && playerX - offsetX + 16 <= w);
        assertTrue(what + " y", offsetY <= 0 && offsetY >= -(h - 208) && playerY - offsetY >= 0 && playerY - offsetY + 32 <= h);
        assertTrue(what + " free", m[((playerY - offsetY) >> 4) + 1][(playerX - offsetX) >> 4] <= 0);
    }

    @Test
    public void everyExitLiesInItsMapAndLandsInTheNext() {
        startGame(1);
        set("inStoryScene", false);
        set("stage", 20);
        for (int[] e : EXITS) {
            String what = "exit " + e[0] + "->" + e[5];
            assertInside(what, e[0], e[1], e[2], e[3], e[4]);
            set("mapId", e[0]);
            set("playerX", e[1]);
            set("playerY", e[2]);
            set("offsetX", e[3]);
            set("offsetY", e[4]);
            call("updateLogic");
            assertEquals(what, e[5], getInt("mapId"));
            assertAt(what, e[6], e[7], e[8], e[9]);
            assertInside(what + " landing", e[5], e[6], e[7], e[8], e[9]);
        }
    }

    /** Job 4: map 2's talker: fire opens branch 0, presses scroll and close it, the next talk shows branch 1. */
    @Test
    public void talkingOpensScrollsAndClosesTheDialogue() {
        newGameOnMap1();
        walk(DOWN, "offsetY", -176);
        walk(RIGHT, "mapId", 2);
        walk(UP, "playerY", 96);
        walk(RIGHT, "offsetX", -32);
        press(FIRE);
        assertTrue((Boolean) get("dialogShown"));
        assertEquals(0, getInt("eventId"));
        assertEquals(0, getInt("dialogBranch"));
        int lines = GameText.dialogueLines[0][0].length;
        for (int i = 0; i < lines - 3; i++) {
            press(FIRE);
        }
        assertEquals(lines - 3, getInt("npcDialogLine"));
        press(FIRE);
        assertFalse((Boolean) get("dialogShown"));
        press(FIRE);
        assertTrue((Boolean) get("dialogShown"));
        assertEquals(1, getInt("dialogBranch"));
        assertEquals(0, getInt("npcDialogLine"));
    }

    /** Job 5: stage 15 on map 5 (entered by its exit from map 4): fire at a found item raises the box; fire closes it; the coin is counted. */
    @Test
    public void foundItemShowsABoxAndIsCounted() {
        newGameOnMap1();
        set("stage", 15);
        enterMap(4, 80, 0, -96, 0);
        frames(3);
        assertEquals(5, getInt("mapId"));
        walk(UP, "offsetY", 0);
        walk(UP, "playerY", 48);
        walk(LEFT, "playerX", 80);
        assertEquals(64, getInt("playerFrameY"));
        press(FIRE);
        assertTrue((Boolean) get("actionPending"));
        assertEquals(1, getInt("pendingAction"));
        assertEquals(1, getInt("woodCount"));
        press(FIRE);
        assertFalse((Boolean) get("actionPending"));
        press(FIRE);
        assertFalse("taken once", (Boolean) get("actionPending"));
        assertEquals(1, getInt("woodCount"));
    }

    /** Map 11's tiles: a cell that is a multiple of the tileset width 11 is drawn from the sheet's last column (srcX 160). */
    @Test
    public void map11RowEndTileTakesTheLastColumn() throws Exception {
        startGame(1);
        enterMap(11, 80, 80, 0, 0);
        Image sheet = Image.createImage(176, 176);
        Graphics g = sheet.getGraphics();
        for (int c = 0; c < 11; c++) {
            g.setColor(c * 20, 0, 0);
            g.fillRect(c * 16, 0, 16, 176);
        }
        set("spriteSheet", sheet);
        set("offsetX", 0);
        set("offsetY", 0);
        short[] row = LookupTables.tileMaps[3][0];
        short old = row[0];
        row[0] = 110;
        try {
            Image out = Image.createImage(176, 208);
            Method m = GameScreen.class.getDeclaredMethod("paintTiles", Graphics.class);
            m.setAccessible(true);
            m.invoke(game(), out.getGraphics());
            int[] rgb = new int[1];
            out.getRGB(rgb, 0, 1, 8, 8, 1, 1);
            assertEquals(200, (rgb[0] >> 16) & 0xff);
        } finally {
            row[0] = old;
        }
    }
}
