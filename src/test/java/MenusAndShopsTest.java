/*
 * Checks the status tabs, the item tabs and the town's four shop counters by pressing keys and
 * reading GameScreen's fields by reflection. enterTown plays a new game to stage 5, then sets the
 * fields that the stage-18 reward and map 4's top exit would set and runs the loading screen to
 * its end. walk holds a direction key frame by frame until a position field equals an exact
 * target, so the shop tests depend on the town's layout and the walking speed. shown repaints one
 * frame through Rec, which records each drawString followed by '|', so screens are checked by
 * searching that text.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The status tabs ('*'), the item tabs ('#'), the town's shops and the pawn shop. */
public class MenusAndShopsTest extends GameHarness {

    @Test
    public void starOpensTheStatusTabs() {
        // enterTown leaves the game on map 6 at stage 18 with 200 coins.
        enterTown();
        // the stage 18 quest talk sets it (drawDialog)
        set("stage18QuestStep", 1);
        // '*' opens the status tabs on tab 1.
        press('*');
        assertEquals(1, getInt("statusMenuTab"));
        assertTrue(shown().indexOf(GameText.uiLabels[6]) >= 0);
        press(RIGHT);
        String equipment = shown();
        // "200|" matches only a string drawn as exactly "200", because Rec ends each string with
        // '|'; enterTown set the coins to 200.
        assertTrue(equipment.indexOf(GameText.uiLabels[15]) >= 0 && equipment.indexOf("200|") >= 0);
        press(RIGHT);
        assertEquals(3, getInt("statusMenuTab"));
        // Tab 3 shows quest text row 1 because stage18QuestStep was set to 1 above.
        assertTrue(shown().indexOf(GameText.questTexts[1][0]) >= 0);
        // Tab 3 is the last: RIGHT there keeps it at 3, while LEFT steps back to 2.
        press(RIGHT);
        assertEquals(3, getInt("statusMenuTab"));
        press(LEFT);
        assertEquals(2, getInt("statusMenuTab"));
        // A second '*' closes the tabs (statusMenuTab 0), and after reopening, SOFT_LEFT closes
        // them as well.
        press('*');
        assertEquals(0, getInt("statusMenuTab"));
        press('*');
        press(SOFT_LEFT);
        assertEquals(0, getInt("statusMenuTab"));
    }

    @Test
    public void hashOpensTheItemTabs() {
        enterTown();
        // counts as a continued game loads them (loadGame)
        set("itemCounts", new short[] {2, 0, 0, 0, 0, 0, 0});
        set("weaponCounts", new short[] {0, 1, 0, 0, 0, 0, 0});
        set("armorCounts", new short[] {0, 0, 1, 0, 0, 0, 0});
        set("playerHp", 50);
        // '#' opens the item tabs on tab 1, the consumables.
        press('#');
        assertEquals(1, getInt("itemMenuTab"));
        assertTrue(shown().indexOf(GameText.consumableNames[0]) >= 0);
        // Using the first consumable raises playerHp from 50 to 80 and its count from 2 to 1.
        press(FIRE);
        assertEquals(80, getInt("playerHp"));
        assertEquals(1, ((short[]) get("itemCounts"))[0]);
        // A second FIRE on the same row must leave the count at 1.
        press(FIRE);
        assertEquals(1, ((short[]) get("itemCounts"))[0]);
        press(RIGHT);
        // Only owned entries are listed: weaponCounts holds sword 1 alone, so the first row equips
        // sword 1, and attackPower becomes 10 plus that sword's level.
        press(FIRE);
        assertEquals(1, getInt("equippedSword"));
        assertEquals(10 + GameText.swordLevels[1], getInt("attackPower"));
        press(RIGHT);
        // Likewise only armor 2 is owned, so the first row equips it, and ac equals that armor's
        // level with nothing added.
        press(FIRE);
        assertEquals(2, getInt("equippedArmor"));
        assertEquals(GameText.armorLevels[2], getInt("ac"));
        // A tab 4 exists after the armor tab; LEFT returns to 3.
        press(RIGHT);
        assertEquals(4, getInt("itemMenuTab"));
        press(LEFT);
        assertEquals(3, getInt("itemMenuTab"));
        // '#' closes the item tabs; the status equipment tab (tab 2) must then name the sword and
        // armor just equipped.
        press('#');
        assertEquals(0, getInt("itemMenuTab"));
        press('*');
        press(RIGHT);
        String equipment = shown();
        assertTrue(equipment, equipment.indexOf(GameText.swordNames[1]) >= 0 && equipment.indexOf(GameText.armorNames[2]) >= 0);
        // '*' closes the status tabs, then '#' reopens the items so that SOFT_LEFT can be shown to
        // close them.
        press('*');
        press('#');
        press(SOFT_LEFT);
        assertEquals(0, getInt("itemMenuTab"));
    }

    @Test
    public void theShopCountersSell() {
        enterTown();
        set("coins", 2000);
        // The view scrolls first (offsetY to 0) and the player sprite moves only after that
        // (playerY to 32); the targets put the player at the weapon counter, shopKind 2.
        walk(UP, "offsetY", 0);
        walk(UP, "playerY", 32);
        walk(RIGHT, "offsetX", -384);
        press(FIRE);
        assertEquals(2, getInt("shopKind"));
        assertTrue(shown().indexOf(GameText.swordNames[0]) >= 0);
        // The sword costs 200 here: 2000 - 200 = 1800, and one sword is added to weaponCounts.
        press(FIRE);
        assertEquals(1800, getInt("coins"));
        assertEquals(1, ((short[]) get("weaponCounts"))[0]);
        press(SOFT_LEFT);
        assertEquals(0, getInt("shopKind"));
        // These walks lead to the armor counter, shopKind 3; the last step is one move right from
        // -336 to -352.
        walk(DOWN, "playerY", 80);
        walk(DOWN, "offsetY", -192);
        walk(LEFT, "offsetX", -336);
        walk(RIGHT, "offsetX", -352);
        press(FIRE);
        assertEquals(3, getInt("shopKind"));
        // DOWN selects the second armor, which costs 400: 1800 - 400 = 1400.
        press(DOWN);
        press(FIRE);
        assertEquals(1400, getInt("coins"));
        assertEquals(1, ((short[]) get("armorCounts"))[1]);
        press(SOFT_LEFT);
        // These walks lead to the consumables counter, shopKind 4.
        walk(RIGHT, "offsetX", -416);
        walk(DOWN, "offsetY", -480);
        walk(DOWN, "playerY", 112);
        walk(LEFT, "offsetX", -320);
        press(FIRE);
        assertEquals(4, getInt("shopKind"));
        // UP from the first row wraps to the last consumable, index 6, which costs 1000: 1400 -
        // 1000 = 400.
        press(UP);
        press(FIRE);
        assertEquals(400, getInt("coins"));
        assertEquals(1, ((short[]) get("itemCounts"))[6]);
        press(SOFT_LEFT);
        assertEquals(0, getInt("shopKind"));
    }

    @Test
    public void thePawnShopBuysBack() {
        enterTown();
        set("weaponCounts", new short[] {0, 0, 1, 0, 0, 0, 0});
        set("itemCounts", new short[] {3, 0, 0, 0, 0, 0, 0});
        // These walks lead to the pawn shop, shopKind 1, which opens on the category list
        // (pawnCategory 0).
        walk(DOWN, "offsetY", -304);
        walk(RIGHT, "offsetX", -80);
        press(FIRE);
        assertEquals(1, getInt("shopKind"));
        assertEquals(0, getInt("pawnCategory"));
        // FIRE on the first category opens the weapons, category 1, listing only owned ones, so
        // sword 2 comes first.
        press(FIRE);
        assertEquals(1, getInt("pawnCategory"));
        assertTrue(shown().indexOf(GameText.swordNames[2]) >= 0);
        // Selling pays the sword's list price: 200 + swordPrices[2], and its count drops to 0.
        press(FIRE);
        assertEquals(0, ((short[]) get("weaponCounts"))[2]);
        assertEquals(200 + GameText.swordPrices[2], getInt("coins"));
        // SOFT_LEFT inside a category returns to the category list.
        press(SOFT_LEFT);
        assertEquals(0, getInt("pawnCategory"));
        // UP from the first category wraps to category 3, the consumables; selling one pays
        // consumablePrices[0] and leaves 2 of 3.
        press(UP);
        press(FIRE);
        assertEquals(3, getInt("pawnCategory"));
        press(FIRE);
        assertEquals(2, ((short[]) get("itemCounts"))[0]);
        assertEquals(200 + GameText.swordPrices[2] + GameText.consumablePrices[0], getInt("coins"));
        // The first SOFT_LEFT leaves the category list, the second leaves the shop.
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEquals(0, getInt("shopKind"));
    }

    @Test
    public void tooLittleMoneyBuysNothing() {
        enterTown();
        walk(UP, "offsetY", 0);
        walk(UP, "playerY", 32);
        walk(RIGHT, "offsetX", -384);
        // The first FIRE opens the weapon counter, the second tries to buy with only 200 coins:
        // nothing changes, and a message string is drawn.
        press(FIRE);
        press(FIRE);
        assertEquals(200, getInt("coins"));
        assertEquals(0, ((short[]) get("weaponCounts"))[0]);
        assertTrue(shown().indexOf("\u94b1\u4e0d\u591f") >= 0);
        // the price shown (twice the list price) must be exceeded, not just met
        set("coins", 201);
        press(FIRE);
        // With 201 coins the sword at 200 is bought, leaving 201 - 200 = 1.
        assertEquals(1, getInt("coins"));
        assertEquals(1, ((short[]) get("weaponCounts"))[0]);
        assertTrue(shown().indexOf("\u4ea4\u6613\u6210\u529f") >= 0);
    }

    @Test
    public void equippingAnotherPutsTheFirstBack() {
        enterTown();
        set("weaponCounts", new short[] {1, 0, 0, 1, 0, 0, 0});
        press('#');
        press(RIGHT);
        press(DOWN);
        // Equipping sword 3 takes it out of weaponCounts.
        press(FIRE);
        assertEquals(3, getInt("equippedSword"));
        press(UP);
        // Equipping sword 0 moves it out of the counts and puts sword 3 back, giving
        // {0,0,0,1,...}, and attackPower is 10 plus sword 0's level alone, with nothing kept from
        // sword 3.
        press(FIRE);
        assertEquals(0, getInt("equippedSword"));
        assertArrayEquals(new short[] {0, 0, 0, 1, 0, 0, 0}, (short[]) get("weaponCounts"));
        assertEquals(10 + GameText.swordLevels[0], getInt("attackPower"));
    }

    /** New game past the first cut-scene (stage 5), then the town as map 4's exit enters it. */
    static void enterTown() {
        startGame(1);
        // Presses FIRE at most 50 times while a story scene is shown; the first cut-scene must
        // then have brought the game to stage 5.
        for (int i = 0; i < 50 && ((Boolean) get("inStoryScene")).booleanValue(); i++) {
            press(FIRE);
        }
        assertEquals(5, getInt("stage"));
        // the reward that starts stage 18 (handleActionKey)
        set("stage", 18);
        set("coins", 200);
        // map 4's top exit into the town (updateLogic)
        set("mapId", 6);
        set("loadState", 40);
        set("loadProgress", 50);
        set("offsetX", 0);
        set("offsetY", -224);
        set("playerY", 80);
        set("playerX", 64);
        set("dialogBranch", 0);
        // Runs the loading screen for at most 200 frames until loadState reaches 100.
        for (int i = 0; i < 200 && getInt("loadState") < 100; i++) {
            frames(1);
        }
        assertEquals(100, getInt("loadState"));
    }

    /** Holds a direction key until the field reaches the value. */
    static void walk(int key, String field, int value) {
        // The key is held without release, so each painted frame moves again until the field
        // equals the value; a target that is stepped over runs all 400 frames and fails the
        // assertion, with pos() as the message.
        canvas.keyPressed(key);
        for (int i = 0; i < 400 && getInt(field) != value; i++) {
            frames(1);
        }
        canvas.keyReleased(key);
        assertEquals(pos(), value, getInt(field));
    }

    static String pos() {
        return "x=" + getInt("playerX") + " y=" + getInt("playerY") + " ox=" + getInt("offsetX") + " oy="
                + getInt("offsetY") + " face=" + getInt("playerFrameY");
    }

    /** One frame painted through a Graphics that keeps the text drawn. */
    static String shown() {
        // The clip is set on Rec because Rec's getClip methods read it from the wrapped Graphics.
        Rec rec = new Rec(Image.createImage(GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT).getGraphics());
        rec.setClip(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        game().paint(rec);
        return rec.text.toString();
    }

    /**
     * Forwards the drawing calls it overrides to the wrapped Graphics; only text passed to
     * drawString is recorded, so any other text call falls to the base class and neither reaches
     * the image nor is recorded.
     */
    static class Rec extends Graphics {
        final Graphics g;
        final StringBuffer text = new StringBuffer();
        Rec(Graphics g) { this.g = g; }
        public void drawString(String s, int x, int y, int a) { text.append(s).append('|'); g.drawString(s, x, y, a); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public void setColor(int c) { g.setColor(c); }
        public int getColor() { return g.getColor(); }
        public void setFont(Font f) { g.setFont(f); }
        public Font getFont() { return g.getFont(); }
        public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
        public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) { g.drawRegion(i, sx, sy, w, h, t, x, y, a); }
        public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
        public void drawRect(int a, int b, int c, int d) { g.drawRect(a, b, c, d); }
        public void fillRect(int a, int b, int c, int d) { g.fillRect(a, b, c, d); }
        public void drawRoundRect(int a, int b, int c, int d, int e, int f) { g.drawRoundRect(a, b, c, d, e, f); }
        public void fillRoundRect(int a, int b, int c, int d, int e, int f) { g.fillRoundRect(a, b, c, d, e, f); }
        public void drawArc(int a, int b, int c, int d, int e, int f) { g.drawArc(a, b, c, d, e, f); }
        public void fillArc(int a, int b, int c, int d, int e, int f) { g.fillArc(a, b, c, d, e, f); }
        public void fillTriangle(int a, int b, int c, int d, int e, int f) { g.fillTriangle(a, b, c, d, e, f); }
        public void drawRGB(int[] r, int o, int s, int x, int y, int w, int h, boolean p) { g.drawRGB(r, o, s, x, y, w, h, p); }
    }
}
