import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** Battles and bosses: mobs on the battle maps, the fight menu, winning, losing, a boss. */
public class BattleTest extends GameHarness {

    /** New game, story idle, then the map change as the code makes it, loaded to its end. */
    static void enterMap(int mapId, int stage, int offsetX, int offsetY, int playerX, int playerY) {
        startGame(1);
        set("inStoryScene", false);
        set("stage", stage);
        enterMap(mapId, playerX, playerY, offsetX, offsetY);
    }

    /** Map 5 as the exit from map 4 lands there (updateLogic). */
    static void enterMap5() {
        enterMap(5, 12, -256, -48, 144, 128);
    }

    /** Holds each key for one step (3 frames) until a fight starts. */
    static void walkIntoFight(int... keys) {
        for (int k = 0; k < keys.length && !(Boolean) get("inBattle"); k++) {
            canvas.keyPressed(keys[k]);
            frames(3);
            canvas.keyReleased(keys[k]);
        }
        assertTrue("a mob was touched", (Boolean) get("inBattle"));
    }

    /** On map 5 the mobs walk about; the player walks left into one. */
    static void meetMobOnMap5() {
        frames(60);
        walkIntoFight(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
        frames(22);
    }

    /** From where the exit into cave map 9 or 10 lands, the player walks right, then down into a mob. */
    static void meetMobFromCaveEntry(int mapId, int stage, int wait) {
        enterMap(mapId, stage, 0, 0, 80, 64);
        frames(wait);
        walkIntoFight(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        frames(22);
    }

    /** Fire on the choice menu until the fight leaves it (win 4 or lose 6). */
    static void attackUntilOver() {
        for (int round = 0; round < 20 && getInt("battleMenuState") <= 1; round++) {
            press(FIRE);
            for (int i = 0; i < 60 && getInt("battleMenuState") == 0; i++) {
                frames(1);
            }
        }
    }

    /** A key as the canvas hands it on, before the next frame (where the next mob may already touch). */
    static void key(int k) {
        canvas.keyPressed(k);
        canvas.keyReleased(k);
    }

    static Object mob(String array, int i) {
        return ((Object[]) get(array))[i];
    }

    static int hp(Object mob) {
        try {
            Field f = mob.getClass().getDeclaredField("hp");
            f.setAccessible(true);
            return f.getInt(mob);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object enemy() {
        return mob(getInt("enemyGroup") % 2 == 0 ? "mobsA" : "mobsB", getInt("enemyIndex"));
    }

    // Job 1
    @Test
    public void mobsWalkAndTouchingOneStartsTheFight() {
        enterMap5();
        Object first = mob("mobsA", 0);
        int x0 = ((Number) getField(first, "x")).intValue();
        frames(100);
        assertNotEquals(x0, ((Number) getField(first, "x")).intValue());
        walkIntoFight(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
        frames(10);
        assertTrue("stripes still running", getInt("battleTicks") < 22);
        frames(12);
        assertEquals(22, getInt("battleTicks"));
        assertEquals(1, getInt("battleMenuState"));
        assertEquals(45, getInt("hpBarWidth"));
        assertEquals(45, getInt("mpBarWidth"));
    }

    // Job 1: a dead mob comes back after the respawn delay, on map 10 too (drawMobGroup had no case 10)
    @Test
    public void fledMobOnMap10ComesBack() {
        // the exit from map 9 to map 10 (updateLogic)
        meetMobFromCaveEntry(10, 45, 30);
        Object met = enemy();
        int full = hp(met);
        press(DOWN);
        press(FIRE);
        assertEquals(0, hp(met));
        assertFalse((Boolean) get("inBattle"));
        // walk away so no mob is touched while waiting
        for (int k = 0; k < 5; k++) {
            canvas.keyPressed(UP);
            frames(3);
            canvas.keyReleased(UP);
        }
        for (int i = 0; i < 205 && hp(met) == 0 && !(Boolean) get("inBattle"); i++) {
            frames(1);
        }
        assertEquals(full, hp(met));
    }

    // Job 2
    @Test
    public void fightMenuAttackSkillItemAndEnemyStrikesBack() {
        enterMap5();
        meetMobOnMap5();
        int mobHp = hp(enemy());
        press(FIRE);
        for (int i = 0; i < 60 && getInt("battleMenuState") == 0; i++) {
            frames(1);
        }
        assertEquals(mobHp - 10, hp(enemy()));
        assertEquals(74, getInt("playerHp"));
        assertEquals(43, getInt("hpBarWidth"));
        // skills: left icon, first row; too little power shows 法力不足 and casts nothing
        set("playerMp", 5);
        press(LEFT);
        press(FIRE);
        assertEquals(2, getInt("battleMenuState"));
        press(FIRE);
        assertEquals(2, getInt("battleMenuState"));
        assertEquals(5, getInt("playerMp"));
        assertTrue(getInt("messageFrames") > 0);
        press(SOFT_LEFT);
        assertEquals(1, getInt("battleMenuState"));
        // items: right icon; a potion (as a drop gives it, rollItemDrop) heals and ends the turn
        ((short[]) get("itemCounts"))[0] = 1;
        press(RIGHT);
        press(FIRE);
        assertEquals(3, getInt("battleMenuState"));
        press(FIRE);
        assertEquals(0, ((short[]) get("itemCounts"))[0]);
        assertEquals(80, getInt("playerHp"));
        for (int i = 0; i < 60 && getInt("battleMenuState") == 0; i++) {
            frames(1);
        }
        assertEquals(74, getInt("playerHp"));
        // a skill with enough power costs 8 and strikes for attack + 10
        set("playerMp", 40);
        press(LEFT);
        press(FIRE);
        press(FIRE);
        assertEquals(32, getInt("playerMp"));
        assertEquals(1, getInt("attackType"));
    }

    // Job 2: flee ends a mob fight without pay, and does nothing in a boss fight
    @Test
    public void fleeOnlyOutsideBossFights() {
        enterMap5();
        meetMobOnMap5();
        press(DOWN);
        key(FIRE);
        assertFalse((Boolean) get("inBattle"));
        assertEquals(0, hp(enemy()));
        assertEquals(0, getInt("exp"));
        set("inBattle", true);                      // a boss fight, as checkBossCollision starts it
        set("bossFight", true);
        set("bossIndex", 0);
        set("bossImage", get("mobImage"));         // a boss map has loaded its boss image
        frames(22);
        press(DOWN);
        press(FIRE);
        assertTrue((Boolean) get("inBattle"));
    }

    // Job 3: exp and coins, level-up at level 4 -> 5 (bars grow, a second skill row), map returns
    @Test
    public void winPaysAndLevelsUp() {
        enterMap5();
        set("level", 4);
        set("exp", 790);
        meetMobOnMap5();
        attackUntilOver();
        assertEquals(4, getInt("battleMenuState"));
        assertTrue(getInt("exp") >= 805);
        assertTrue(getInt("coins") >= 5 && getInt("coins") <= 15);
        int maxHp = getInt("playerMaxHp");
        press(FIRE);
        assertEquals(5, getInt("battleMenuState"));
        assertEquals(5, getInt("level"));
        assertEquals(0, getInt("exp"));
        assertTrue(getInt("playerMaxHp") >= maxHp + 15);
        assertEquals(getInt("playerMaxHp"), getInt("playerHp"));
        assertEquals(2, getInt("skillCount"));
        key(FIRE);
        assertFalse((Boolean) get("inBattle"));
        assertEquals(80, getInt("playerX"));
    }

    // Job 3: a win below the threshold goes straight back to the map
    @Test
    public void winWithoutLevelUpReturnsToMap() {
        enterMap5();
        meetMobOnMap5();
        int x = getInt("savedX"), ox = getInt("savedOffsetX");
        attackUntilOver();
        assertEquals(4, getInt("battleMenuState"));
        key(FIRE);
        assertEquals(1, getInt("level"));
        assertFalse((Boolean) get("inBattle"));
        assertEquals(x, getInt("playerX"));
        assertEquals(ox, getInt("offsetX"));
    }

    // Job 4
    @Test
    public void losingShowsGameOverThenTitle() {
        // the exit from map 8 to map 9 (updateLogic); group 4 hits for 40
        meetMobFromCaveEntry(9, 38, 1);
        attackUntilOver();
        assertEquals(6, getInt("battleMenuState"));
        assertEquals(0, getInt("playerHp"));
        press(FIRE);
        assertTrue(canvas.screen instanceof MenuScreen);
        assertEquals(2, MenuScreen.menuState);
    }

    // Job 5: boss 0 on map 8, stage 27 (entered as handleStoryKey leaves stage 26)
    @Test
    public void bossCutSceneFightWinSaves() throws Exception {
        enterMap(8, 27, -304, -432, 80, 96);
        set("attackPower", 40);
        frames(5);
        assertFalse((Boolean) get("inStoryScene"));
        for (int k = 0; k < 4 && !(Boolean) get("inStoryScene"); k++) {
            canvas.keyPressed(LEFT);
            frames(3);
            canvas.keyReleased(LEFT);
        }
        assertTrue("the cut-scene started", (Boolean) get("inStoryScene"));
        for (int k = 0; k < 20 && !(Boolean) get("inBattle"); k++) {
            press(FIRE);
        }
        assertTrue((Boolean) get("bossFight"));
        assertEquals(28, getInt("stage"));
        frames(22);
        press(FIRE);
        for (int i = 0; i < 60 && getInt("battleMenuState") == 0; i++) {
            frames(1);
        }
        // the boss strikes back: 50 (normal) or 65 (special)
        assertTrue(getInt("playerHp") == 30 || getInt("playerHp") == 15);
        attackUntilOver();
        assertEquals(4, getInt("battleMenuState"));
        assertEquals(0, ((byte[]) get("bossAlive"))[0]);
        assertEquals(100, getInt("exp"));
        assertEquals(50, getInt("coins"));
        press(FIRE);
        assertFalse((Boolean) get("inBattle"));
        assertFalse((Boolean) get("bossFight"));
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(saved()));
        assertEquals(1, in.readInt());
        assertEquals(100, in.readInt());
        assertEquals(50, in.readInt());
    }

    static Object getField(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
