import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless runner, as the phone would, then drives
 * GameCanvas: frames() does what the frame loop does (GameCanvas.paint), press()
 * sends a key press and release. The frame loop itself is stopped once the title menu shows, so
 * that every test steps the game frame by frame.
 */
public abstract class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;
    static Image screen;
    /** What the phone showed first: the screen and the title menu's state. */
    static Renderable firstScreen;
    static byte firstMenuState;

    @BeforeClass
    public static void startPhone() throws Exception {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        long end = System.currentTimeMillis() + 20000;
        while ((GameCanvas.getInstance() == null || !GameCanvas.getInstance().isShown())
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        canvas = GameCanvas.getInstance();
        canvas.stop();
        firstScreen = canvas.screen;
        firstMenuState = MenuScreen.menuState;
        Thread.sleep(300);
    }

    /** Each test starts on the title menu with no save and no SMS purchase under way. */
    @Before
    public void backToTitle() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        GameScreen.state = 1;
        GameScreen.gameMenuOpen = false;
        GameCanvas.musicEnabled = 1;
        MenuScreen.menuState = 2;
        MenuScreen.menuIndex = 1;
        canvas.switchScreen((byte) 1);
        frames(1);
    }

    /** What the frame loop paints, here in the test's thread, so that an exception fails the test. */
    static void frames(int count) {
        if (screen == null) {
            screen = Image.createImage(GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        }
        for (int i = 0; i < count; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    /** A map change as the exits of updateLogic make it: mapId, then the loading screen. */
    static void enterMap(int map, int playerX, int playerY, int offsetX, int offsetY) {
        set("mapId", map);
        set("loadState", 40);
        set("loadProgress", 50);
        set("playerX", playerX);
        set("playerY", playerY);
        set("offsetX", offsetX);
        set("offsetY", offsetY);
        for (int i = 0; i < 100 && getInt("loadState") < 100; i++) {
            frames(1);
        }
        assertEquals("map " + map + " loaded", 100, getInt("loadState"));
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        frames(1);
    }

    /**
     * Title menu: new game (menuIndex 1) or continue (2), then the loading screen to its end.
     * The game's Random is seeded, so that the mobs walk the same way in every run.
     */
    static GameScreen startGame(int menuIndex) {
        MenuScreen.menuIndex = (byte) menuIndex;
        press(FIRE);
        set("random", new Random(1));
        for (int i = 0; i < 200 && getInt("loadState") < 100; i++) {
            frames(1);
        }
        return game();
    }

    /** The saved game: the one record of the store "sword", or null. */
    static byte[] saved() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("sword", true);
        try {
            assertTrue(rs.getNumRecords() <= 1);
            return rs.getNumRecords() == 1 ? rs.getRecord(1) : null;
        } finally {
            rs.closeRecordStore();
        }
    }

    static GameScreen game() {
        return (GameScreen) canvas.screen;
    }

    static Object get(String name) {
        try {
            return field(name).get(canvas.screen);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) {
        try {
            Field f = field(name);
            if (f.getType() == byte.class) {
                value = Byte.valueOf(((Number) value).byteValue());
            }
            f.set(canvas.screen, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(String name) {
        try {
            Method m = GameScreen.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(canvas.screen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
