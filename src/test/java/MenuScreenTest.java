/*
 * Checks the title menu by driving the real MIDlet through GameHarness: key presses move
 * MenuScreen's static menuState and menuIndex, and entries 1 and 2 hand over to a GameScreen whose
 * fields are read by reflection. Each test starts from backToTitle (menuState 2, menuIndex 1,
 * every record store deleted), so "continue" never finds a save here.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The start and the title menu. */
public class MenuScreenTest extends GameHarness {
    @Test
    public void theMidletStartsOnTheTitleMenu() {
        // firstScreen and firstMenuState were captured once in startPhone, before backToTitle
        // forced state 2, so they still show what the phone put up first.
        assertTrue(firstScreen instanceof MenuScreen);
        assertEquals(1, firstMenuState);
        // State 1 is forced back here because backToTitle left state 2; the '5' key must then move
        // it to 2.
        MenuScreen.menuState = 1;
        press('5');
        assertEquals(2, MenuScreen.menuState);
    }

    @Test
    public void newGamePassesTheLoadingScreenToTheFirstCutScene() {
        GameScreen game = startGame(1);
        assertEquals(100, getInt("loadState"));
        // The loading screen ends with loadState at 100 but loadProgress one short, at 99.
        assertEquals(99, getInt("loadProgress"));
        assertTrue(((Boolean) get("inStoryScene")).booleanValue());
        assertEquals(1, getInt("stage"));
        assertSame(game, canvas.screen);
    }

    @Test
    public void continueWithNoSaveStartsANewGame() {
        startGame(2);
        assertEquals(100, getInt("loadState"));
        // With no record in the store, continue must leave menuIndex at 1, as a new game does.
        assertEquals(1, MenuScreen.menuIndex);
        assertEquals(1, getInt("stage"));
        assertEquals(1, getInt("mapId"));
        assertEquals(1, getInt("level"));
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception {
        MenuScreen.menuIndex = 3;
        press(FIRE);
        assertEquals(3, MenuScreen.menuState);
        java.lang.reflect.Field scroll = MenuScreen.class.getDeclaredField("scroll");
        scroll.setAccessible(true);
        press(DOWN);
        // The '8' key scrolls like DOWN: from 0, DOWN and '8' give 2, and one UP gives 1.
        press('8');
        assertEquals(2, scroll.getInt(canvas.screen));
        press(UP);
        assertEquals(1, scroll.getInt(canvas.screen));
        press(SOFT_RIGHT);
        assertEquals(2, MenuScreen.menuState);
    }

    @Test
    public void aboutShowsTheCreditsAndGoesBack() {
        MenuScreen.menuIndex = 4;
        press(FIRE);
        assertEquals(4, MenuScreen.menuState);
        press(SOFT_RIGHT);
        assertEquals(2, MenuScreen.menuState);
    }

    @Test
    public void upAndDownWrapAroundTheEntries() {
        // Entries run 1 to 5 and wrap both ways: UP from 1 gives 5, DOWN from 5 gives 1.
        press(UP);
        assertEquals(5, MenuScreen.menuIndex);
        press(DOWN);
        assertEquals(1, MenuScreen.menuIndex);
    }
}
