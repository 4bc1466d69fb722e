import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas shows: the title menu or the game.
 */
public interface Renderable {
    void paint(Graphics graphics);

    void keyPressed(int key);

    void update();

    void releaseResources();
}
