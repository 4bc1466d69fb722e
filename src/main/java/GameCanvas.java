import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one Canvas of the game. A frame loop repaints it and it paints the current screen; key
 * presses go to the screen's keyPressed, key releases to its update().
 */
public final class GameCanvas extends Canvas implements Runnable {
    /** The map view: 176 wide, 208 high. */
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    /** The whole canvas. */
    public static final int REGION_WIDTH = 176;
    public static final int REGION_HEIGHT = 220;
    /** 1 = music on. */
    public static byte musicEnabled = 1;
    private static final int FRAME_MILLIS = 100;

    private static GameCanvas instance;
    final GameMIDlet midlet;
    Renderable screen;
    private Thread loop;
    private volatile boolean running;

    GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
        switchScreen((byte) 1);
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    /** 1 = the title menu, 2 = a new game; the screen that is left is released. */
    public void switchScreen(byte id) {
        Renderable left = screen;
        screen = id == 1 ? (Renderable) new MenuScreen() : new GameScreen();
        if (left != null) {
            left.releaseResources();
        }
    }

    void start() {
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    void stop() {
        running = false;
        loop = null;
    }

    public void run() {
        while (running) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics graphics) {
        graphics.setClip(0, 0, REGION_WIDTH, REGION_HEIGHT);
        screen.paint(graphics);
    }

    protected void keyPressed(int key) {
        screen.keyPressed(key);
    }

    protected void keyReleased(int key) {
        screen.update();
    }

    /** Draws the w x h region of image at (srcX, srcY) to (x, y). */
    public static void drawRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.clipRect(x, y, w, h);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public static void logError(Exception exception) {
        exception.printStackTrace();
    }

    /**
     * Reads one image out of a packed resource: at offset stands the image's length as a
     * 4-byte big-endian int, then that many bytes of PNG.
     */
    public Image loadImage(String name, int offset) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name));
        try {
            in.readFully(new byte[offset]);
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return Image.createImage(data, 0, data.length);
        } finally {
            in.close();
        }
    }
}
