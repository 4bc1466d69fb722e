/*
 * Draws and drives the title menu from the static menuState: any key leaves the title for the
 * menu, whose entries open help, about, a game or exit. Both menuState and menuIndex are static,
 * so they keep their values when switchScreen builds a new MenuScreen, and code outside this class
 * can read or set them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The title menu, screen 1 of GameCanvas.switchScreen.
 */
public final class MenuScreen implements Renderable {
    /** 1 = the title, 2 = the menu, 3 = help, 4 = about. */
    public static byte menuState = 1;
    /** The chosen entry: 1 = new game, 2 = continue (GameScreen.loadData then loads the save). */
    public static byte menuIndex = 1;
    private static final String[] ENTRIES = {"新游戏", "继续游戏", "帮助", "关于", "退出"};
    private static final int PAGE_LINES = 9;
    private int scroll;

    public void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        graphics.setColor(0xffffff);
        // Four pixels of gap are added to the default font's height to space the lines.
        int lineHeight = Font.getDefaultFont().getHeight() + 4;
        switch (menuState) {
            case 1:
                graphics.drawString("按任意键开始", 10, 100, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                for (int i = 0; i < ENTRIES.length; i++) {
                    // menuIndex counts from 1 while i counts from 0, hence the i + 1.
                    graphics.setColor(i + 1 == menuIndex ? 0xffff00 : 0xffffff);
                    graphics.drawString(ENTRIES[i], 60, 50 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                drawLines(graphics, GameText.helpTexts, scroll, lineHeight);
                break;
            case 4:
                drawLines(graphics, GameText.creditTexts, 0, lineHeight);
                break;
        }
        // The help and about pages share this return label.
        if (menuState >= 3) {
            graphics.setColor(0xffffff);
            graphics.drawString("返回", 140, 200, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawLines(Graphics graphics, String[] lines, int first, int lineHeight) {
        for (int i = first; i < lines.length && i < first + PAGE_LINES; i++) {
            graphics.drawString(lines[i], 20, 20 + (i - first) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void keyPressed(int key) {
        boolean up = key == -1 || key == '2';
        boolean down = key == -2 || key == '8';
        boolean fire = key == -5 || key == '5' || key == -6;
        switch (menuState) {
            case 1:
                menuState = 2;
                break;
            case 2:
                if (up) {
                    // Wraps around: up from entry 1 goes to entry 5, and down from entry 5 goes
                    // back to 1.
                    menuIndex = (byte) (menuIndex == 1 ? ENTRIES.length : menuIndex - 1);
                } else if (down) {
                    menuIndex = (byte) (menuIndex == ENTRIES.length ? 1 : menuIndex + 1);
                } else if (fire) {
                    choose();
                }
                break;
            case 3:
                if (up && scroll > 0) {
                    scroll--;
                } else if (down && scroll < GameText.helpTexts.length - PAGE_LINES) {
                    scroll++;
                } else if (key == -7) {
                    // Reset so help reopens at its first line.
                    scroll = 0;
                    menuState = 2;
                }
                break;
            case 4:
                if (key == -7 || fire) {
                    menuState = 2;
                }
                break;
        }
    }

    private void choose() {
        switch (menuIndex) {
            case 1:
            // Entries 1 and 2 open the same game screen; menuIndex, which stays at 1 or 2, is what
            // tells them apart.
            case 2:
                GameCanvas.getInstance().switchScreen((byte) 2);
                break;
            case 3:
                menuState = 3;
                break;
            case 4:
                menuState = 4;
                break;
            case 5:
                GameCanvas.getInstance().midlet.exit();
                break;
        }
    }

    public void update() {
    }

    public void releaseResources() {
    }
}
