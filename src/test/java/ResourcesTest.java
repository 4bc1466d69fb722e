import static org.junit.Assert.*;

import org.junit.Test;

/** The placeholder art and sound load to the end of the loading screen. */
public class ResourcesTest extends GameHarness {
    /** Enters a scene the way updateLogic does on a map exit: new mapId, loadState = 40. */
    private static void loadScene(int mapId, int stage) {
        set("stage", stage);
        enterMap(mapId, getInt("playerX"), getInt("playerY"), getInt("offsetX"), getInt("offsetY"));
    }

    @Test
    public void townBattleMapAndCaveLoadToTheEnd() {
        startGame(1);
        loadScene(6, 18);
        assertNotNull(get("altBackgroundImage"));
        assertNotNull(get("cursorImage2"));
        loadScene(8, 24);
        assertNotNull(get("mobImage"));
        assertNotNull(get("bossImage"));
        loadScene(10, 43);
        assertNotNull(get("mobImage"));
        assertNotNull(get("actorSheet"));
    }
}
