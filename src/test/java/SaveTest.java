/*
 * Checks the in-game menu opened by the left soft key, the game save kept as a single record in
 * the store "sword", continue from that save, and which of the game's Player fields are running.
 * Helpers bring a new game past its opening story, pick a menu row, walk for a fixed number of
 * frames, and load map 5 and wander until a battle starts. The save tests read the record with
 * DataInputStream: level is the int at byte 0, offsetX and offsetY are the ints at bytes 16 and
 * 20, playerX and playerY follow at 24 and 28.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Player;

import org.junit.Test;

/** The game menu (left soft key), saving, continue and music. */
public class SaveTest extends GameHarness {
    /** Title, new game, then fire through the opening story until the map is free (stage 4 -> 5 saves). */
    static void newGamePastIntro() {
        press(FIRE);
        startGame(1);
        // At most 60 FIRE presses; the story must have ended by then.
        for (int i = 0; i < 60 && (Boolean) get("inStoryScene"); i++) {
            press(FIRE);
        }
        assertFalse((Boolean) get("inStoryScene"));
    }

    /** Left soft key opens the game menu (it keeps its row); rows 1 continue, 2 music, 3 help, 4 save and quit. */
    static void menuRow(int row) {
        press(SOFT_LEFT);
        // The menu reopens on the row it was left at, so DOWN is pressed until gameMenuRow
        // matches; with four wrapping rows three presses reach any row.
        for (int i = 0; i < 4 && getInt("gameMenuRow") != row; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * Holds the key for count frames, then paints one more frame after the release.
     */
    static void walk(int key, int count) {
        canvas.keyPressed(key);
        frames(count);
        canvas.keyReleased(key);
        frames(1);
    }

    static boolean playing(String player) {
        Player p = (Player) get(player);
        // A Player not yet created counts as not playing, as does one that is created but not in
        // the STARTED state.
        return p != null && p.getState() == Player.STARTED;
    }


    /** Map 5 as updateLogic enters it from map 4 and sets the stage, then walk into a mob. */
    static void battleOnMap5() {
        set("stage", 7);
        set("mapId", 5);
        set("loadState", 40);
        set("offsetX", -((MapData.maps[4][0].length << 4) - GameCanvas.screenWidth));
        set("offsetY", -((MapData.maps[4].length << 4) - GameCanvas.screenHeight));
        set("playerX", 144);
        set("playerY", 128);
        // Runs the loading screen for at most 200 frames until it reaches 100.
        for (int i = 0; i < 200 && getInt("loadState") < 100; i++) {
            frames(1);
        }
        assertEquals(100, getInt("loadState"));
        // Cycles LEFT, UP, RIGHT, DOWN, each held for up to 15 frames, at most 400 turns, and
        // stops as soon as inBattle is set; startGame seeded the game's Random, so the mobs move
        // the same way in every run.
        int[] keys = {LEFT, UP, RIGHT, DOWN};
        for (int k = 0; k < 400 && !(Boolean) get("inBattle"); k++) {
            canvas.keyPressed(keys[k % 4]);
            for (int i = 0; i < 15 && !(Boolean) get("inBattle"); i++) {
                frames(1);
            }
            canvas.keyReleased(keys[k % 4]);
        }
        assertTrue("met a mob on map " + getInt("mapId") + " at " + getInt("offsetX") + "," + getInt("offsetY") + " " + getInt("playerX") + "," + getInt("playerY"), (Boolean) get("inBattle"));
    }

    @Test
    public void gameMenuContinueMusicHelpAndSaveQuit() throws Exception {
        newGamePastIntro();
        press(SOFT_LEFT);
        assertTrue(GameScreen.gameMenuOpen);
        // The menu's first row, continue, closes it.
        press(FIRE);                                   // continue
        assertFalse(GameScreen.gameMenuOpen);

        menuRow(2);                                    // music off
        assertEquals(0, GameCanvas.musicEnabled);
        assertFalse(playing("bgmPlayer"));
        // The menu stays open after the music row, so FIRE on the same row turns the music back
        // on.
        press(FIRE);                                   // music on again
        assertEquals(1, GameCanvas.musicEnabled);
        assertTrue(playing("bgmPlayer"));

        // DOWN moves from row 2 to row 3, help.
        press(DOWN);
        press(FIRE);                                   // help
        assertTrue((Boolean) get("helpShown"));
        press(UP);
        assertEquals(0, getInt("helpTopLine"));           // top: stays
        for (int i = 0; i < GameText.helpTexts.length; i++) {
            press(DOWN);
        }
        // Six help lines show at once, so the top line stops at length - 6 however often DOWN is
        // pressed.
        assertEquals(GameText.helpTexts.length - 6, getInt("helpTopLine"));   // bottom: stays
        press(UP);
        assertEquals(GameText.helpTexts.length - 7, getInt("helpTopLine"));
        press(SOFT_RIGHT);                             // back to the game menu
        assertFalse((Boolean) get("helpShown"));
        assertTrue(GameScreen.gameMenuOpen);
        press(SOFT_RIGHT);                             // close it
        assertFalse(GameScreen.gameMenuOpen);

        press(SOFT_LEFT);                              // opens on the row it was left at: help
        press(DOWN);
        // From help (row 3), DOWN gives row 4, and a second DOWN wraps to row 1.
        press(DOWN);                                   // row 4 wraps to row 1
        assertEquals(1, getInt("gameMenuRow"));
        press(UP);                                     // row 1 wraps to row 4: save and quit
        press(FIRE);
        assertTrue(canvas.screen instanceof MenuScreen);
        assertEquals(2, MenuScreen.menuState);
        // saved() itself asserts that the store holds at most one record.
        saved();
        // the next game starts with the game menu closed: fire goes to the story
        assertFalse(GameScreen.gameMenuOpen);
        startGame(1);
        int dialog = getInt("dialogCount"), stage = getInt("stage");
        // FIRE must reach the story, moving its dialog or its stage, not a menu left open.
        press(FIRE);
        assertTrue(getInt("dialogCount") != dialog || getInt("stage") != stage);
    }

    @Test
    public void storySavesAndSaveQuitWriteOneRecord() throws Exception {
        newGamePastIntro();
        byte[] story = saved();                        // handleStoryKey, stage 4 -> 5
        // The story save at stage 4 -> 5 is a 133-byte record.
        assertEquals(133, story.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(story));
        assertEquals(1, in.readInt());                 // level
        // Skips the three ints at bytes 4 to 15 to reach offsetX at byte 16.
        in.skipBytes(12);
        assertEquals(-112, in.readInt());              // offsetX set before that save
        assertEquals(-48, in.readInt());               // offsetY

        walk(DOWN, 4);
        int x = getInt("offsetX"), y = getInt("offsetY"), bx = getInt("playerX"), by = getInt("playerY");
        menuRow(4);
        in = new DataInputStream(new ByteArrayInputStream(saved()));
        // Save and quit must rewrite the one record with the position after the walk: offsetX,
        // offsetY, playerX and playerY at bytes 16 to 31.
        in.skipBytes(16);
        assertEquals(x, in.readInt());
        assertEquals(y, in.readInt());
        assertEquals(bx, in.readInt());
        assertEquals(by, in.readInt());
    }

    @Test
    public void continueRestoresTheSavedGame() {
        newGamePastIntro();
        walk(DOWN, 4);
        set("level", 3);
        set("exp", 77);
        set("coins", 321);
        set("playerHp", 55);
        set("playerMaxHp", 99);
        set("playerMp", 22);
        set("playerMaxMp", 44);
        set("attackPower", 14);
        ((short[]) get("itemCounts"))[0] = 4;
        ((short[]) get("weaponCounts"))[2] = 1;
        ((short[]) get("armorCounts"))[1] = 1;
        set("equippedSword", 2);
        set("equippedArmor", 1);
        // Each of these fields is read before save and quit and compared after continue; the count
        // arrays were changed in place above and are checked one entry each.
        String[] names = {"stage", "mapId", "offsetX", "offsetY", "playerX", "playerY", "level", "exp", "coins",
                "playerHp", "playerMaxHp", "playerMp", "playerMaxMp", "attackPower", "equippedSword", "equippedArmor"};
        int[] before = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            before[i] = getInt(names[i]);
        }
        menuRow(4);

        startGame(2);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], before[i], getInt(names[i]));
        }
        assertEquals(4, ((short[]) get("itemCounts"))[0]);
        assertEquals(1, ((short[]) get("weaponCounts"))[2]);
        assertEquals(1, ((short[]) get("armorCounts"))[1]);
        assertFalse((Boolean) get("inStoryScene"));
        assertFalse(GameScreen.gameMenuOpen);
        assertEquals(1, MenuScreen.menuIndex);         // loaded once
        // playerY + offsetY changes on a move whether the view scrolls or the sprite moves.
        int y = getInt("playerY") + getInt("offsetY");
        walk(UP, 4);                                   // and it plays on
        assertTrue(getInt("playerY") + getInt("offsetY") != y);
    }

    @Test
    public void scenesAndBattlesPlayTheirTunes() {
        newGamePastIntro();
        assertTrue(playing("bgmPlayer"));              // road.mid, loadData
        battleOnMap5();
        // Meeting a mob must start sfxPlayerC and stop bgmPlayer; 30 frames later sfxPlayerD plays
        // and sfxPlayerC has stopped.
        assertTrue(playing("sfxPlayerC"));             // meet.mid, checkSpriteHits
        assertFalse(playing("bgmPlayer"));
        frames(30);
        assertTrue(playing("sfxPlayerD"));             // attack.mid, drawBattleScreen
        assertFalse(playing("sfxPlayerC"));
    }

    @Test
    public void nothingPlaysWhenMusicIsOff() {
        newGamePastIntro();
        // Row 2 turns the music off, and SOFT_RIGHT closes the menu before the walk.
        menuRow(2);
        assertEquals(0, GameCanvas.musicEnabled);
        press(SOFT_RIGHT);                             // the menu stays open until closed
        battleOnMap5();
        frames(30);
        assertNotNull(get("bgmPlayer"));               // the scene made its players ...
        assertFalse(playing("bgmPlayer"));             // ... and started none
        assertFalse(playing("sfxPlayerC"));
        assertFalse(playing("sfxPlayerD"));
    }
}
