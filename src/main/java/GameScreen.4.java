import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen layer that scrolls a 16-pixel tile map and draws map-dependent overlays. Pixel positions
 * are tile index << 4, e.g. column 5 with offsetX -64 draws at 80 - 64 = 16.
 */
public final class GameScreen
  implements Renderable
{
  private Image tileImage = null;
  private Image spriteImage = null;
  private Image itemImage = null;
  private Image menuImage = null;
  private Image frameImage = null;

  private byte stage2 = 1;
  public static byte state = 1;
  private byte moveDirection = 0;
  /**
   * Map scroll offsets are zero or negative. 0 shows the map's top/left edge, and -(mapSize -
   * screenSize) shows its bottom/right edge.
   */
  private int offsetX = -64;
  private int offsetY = -64;
  private byte moveDelay = 0;
  private boolean moving = false;
  /**
   * On-screen position, moved in 16-pixel steps. Vertical moves change mapEndX and horizontal
   * moves change mapEndY. Both start at 80, where the map scrolls instead of this position.
   */
  private int mapEndY = 80;
  private int mapEndX = 80;
  private byte animFrame1 = 0;
  private int animFrame2 = 0;

  // Draws the 4x3 overlay around every visible tile with id 109.
  private final void drawLargeOverlays(Graphics aMIDPGraphics)
  {
    // Reads transitionTables[stage2 - 7], so stage2 must be at least 7 here. The column count is
    // taken from row 0, so rows are assumed equal in length.
    for (int r = 0; r < LookupTables.transitionTables[this.stage2 - 7].length; r++) {
      for (int c = 0; c < LookupTables.transitionTables[this.stage2 - 7][0].length; c++) {
        // Skips tiles whose top-left corner lies more than 16 pixels outside the screen.
        if (((c << 4) + this.offsetX < -16) || ((c << 4) + this.offsetX > GameCanvas.screenWidth) || ((r << 4) + this.offsetY < -16) || ((r << 4) + this.offsetY > GameCanvas.screenHeight))
          continue;
        if (LookupTables.transitionTables[this.stage2 - 7][r][c] != 109)
          continue;
        // Each 16x16 piece is drawn only when its top-left lies inside the screen, so pieces
        // partly past the left or top edge are not drawn. The overlay covers rows r-3..r-1 and
        // columns c-1..c+2, without the top-right cell: 11 pieces.
        if (((r - 3 << 4) + this.offsetY >= 0) && ((r - 3 << 4) + this.offsetY < GameCanvas.screenHeight)) { if (((c - 1 << 4) + this.offsetX >= 0) && ((c - 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c - 1 << 4) + this.offsetX, (r - 3 << 4) + this.offsetY, 160, 208, 16, 16);
          }
          if (((c << 4) + this.offsetX >= 0) && ((c << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c << 4) + this.offsetX, (r - 3 << 4) + this.offsetY, 176, 208, 16, 16);
          }
          if (((c + 1 << 4) + this.offsetX >= 0) && ((c + 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c + 1 << 4) + this.offsetX, (r - 3 << 4) + this.offsetY, 192, 208, 16, 16);
          }
        }
        if (((r - 2 << 4) + this.offsetY >= 0) && ((r - 2 << 4) + this.offsetY < GameCanvas.screenHeight)) { if (((c - 1 << 4) + this.offsetX >= 0) && ((c - 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c - 1 << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 160, 224, 16, 16);
          }
          if (((c << 4) + this.offsetX >= 0) && ((c << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 176, 224, 16, 16);
          }
          if (((c + 1 << 4) + this.offsetX >= 0) && ((c + 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c + 1 << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 192, 224, 16, 16);
          }
          if (((c + 2 << 4) + this.offsetX >= 0) && ((c + 2 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c + 2 << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 176, 256, 16, 16);
          }
        }
        if (((r - 1 << 4) + this.offsetY >= 0) && ((r - 1 << 4) + this.offsetY < GameCanvas.screenHeight)) {
          if (((c - 1 << 4) + this.offsetX >= 0) && ((c - 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c - 1 << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 160, 240, 16, 16);
          }
          if (((c << 4) + this.offsetX >= 0) && ((c << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 176, 240, 16, 16);
          }
          if (((c + 1 << 4) + this.offsetX >= 0) && ((c + 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c + 1 << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 192, 240, 16, 16);
          }
          if (((c + 2 << 4) + this.offsetX >= 0) && ((c + 2 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c + 2 << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 192, 256, 16, 16);
          }
        }
      }
    }
  }

  // Draws the overlay above and right of every visible tile with id 42.
  private final void drawSmallOverlays(Graphics aMIDPGraphics)
  {
    // Same indexing and culling as drawLargeOverlays, so stage2 must again be at least 7.
    for (int r = 0; r < LookupTables.transitionTables[this.stage2 - 7].length; r++) {
      for (int c = 0; c < LookupTables.transitionTables[this.stage2 - 7][0].length; c++) {
        if (((c << 4) + this.offsetX < -16) || ((c << 4) + this.offsetX > GameCanvas.screenWidth) || ((r << 4) + this.offsetY < -16) || ((r << 4) + this.offsetY > GameCanvas.screenHeight))
          continue;
        if (LookupTables.transitionTables[this.stage2 - 7][r][c] != 42)
          continue;
        // Column c gets pieces on rows r-1 and r-2. Column c+1 gets pieces on rows r, r-1 and r-2.
        if (((c << 4) + this.offsetX >= 0) && ((c << 4) + this.offsetX < GameCanvas.screenWidth)) {
          if (((r - 1 << 4) + this.offsetY >= 0) && ((r - 1 << 4) + this.offsetY < GameCanvas.screenHeight)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 32, 80, 16, 16);
          }
          if (((r - 2 << 4) + this.offsetY >= 0) && ((r - 2 << 4) + this.offsetY < GameCanvas.screenHeight)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 0, 80, 16, 16);
          }
        }
        if (((c + 1 << 4) + this.offsetX >= 0) && ((c + 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
          if (((r << 4) + this.offsetY >= 0) && ((r << 4) + this.offsetY < GameCanvas.screenHeight)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c + 1 << 4) + this.offsetX, (r << 4) + this.offsetY, 64, 80, 16, 16);
          }
          if (((r - 1 << 4) + this.offsetY >= 0) && ((r - 1 << 4) + this.offsetY < GameCanvas.screenHeight)) {
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c + 1 << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 48, 80, 16, 16);
          }
          if (((r - 2 << 4) + this.offsetY >= 0) && ((r - 2 << 4) + this.offsetY < GameCanvas.screenHeight))
            GameCanvas.drawRegion(aMIDPGraphics, this.tileImage, (c + 1 << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 16, 80, 16, 16);
        }
      }
    }
  }

  // Moves either the map or the on-screen position one tile in the current direction,
  // depending on the neighbouring tiles and the map edges.
  private final void updateScroll() {
    // Map size and tiles stay 0 when stage2 is outside 1..11, so every neighbour then counts as
    // passable.
    int mapHeight = 0;
    int mapWidth = 0;
    short midTile = 0;
    short belowTile = 0;
    short leftTile = 0;
    short rightTile = 0;
    if (this.stage2 <= 6) {
      mapHeight = StateTransitionTable.table[(this.stage2 - 1)].length << 4;
      mapWidth = StateTransitionTable.table[(this.stage2 - 1)][0].length << 4;
      // Tile index is pixel >> 4. The rows used are mid (row), below (row + 2), and left/right
      // (row + 1, column ∓ 1).
      midTile = StateTransitionTable.table[(this.stage2 - 1)][(mapPosition(this.offsetY, 2) >> 4)][(mapPosition(this.offsetX, 1) >> 4)];
      belowTile = StateTransitionTable.table[(this.stage2 - 1)][((mapPosition(this.offsetY, 2) >> 4) + 2)][(mapPosition(this.offsetX, 1) >> 4)];
      leftTile = StateTransitionTable.table[(this.stage2 - 1)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) - 1)];
      rightTile = StateTransitionTable.table[(this.stage2 - 1)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) + 1)];
    }
    // Stages 7..9 use table indices 0..2.
    if ((this.stage2 >= 7)  && (this.stage2 <= 9)) { mapHeight = LookupTables.transitionTables[(this.stage2 - 7)].length << 4;
      mapWidth = LookupTables.transitionTables[(this.stage2 - 7)][0].length << 4;
      midTile = LookupTables.transitionTables[(this.stage2 - 7)][(mapPosition(this.offsetY, 2) >> 4)][(mapPosition(this.offsetX, 1) >> 4)];
      belowTile = LookupTables.transitionTables[(this.stage2 - 7)][((mapPosition(this.offsetY, 2) >> 4) + 2)][(mapPosition(this.offsetX, 1) >> 4)];
      leftTile = LookupTables.transitionTables[(this.stage2 - 7)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) - 1)];
      rightTile = LookupTables.transitionTables[(this.stage2 - 7)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) + 1)];
    }
    // Stages 10 and 11 use indices 2 and 3, so stage 10 reads the same table as stage 9.
    if ((this.stage2 == 10) || (this.stage2 == 11)) { mapHeight = LookupTables.transitionTables[(this.stage2 - 8)].length << 4;
      mapWidth = LookupTables.transitionTables[(this.stage2 - 8)][0].length << 4;
      midTile = LookupTables.transitionTables[(this.stage2 - 8)][(mapPosition(this.offsetY, 2) >> 4)][(mapPosition(this.offsetX, 1) >> 4)];
      belowTile = LookupTables.transitionTables[(this.stage2 - 8)][((mapPosition(this.offsetY, 2) >> 4) + 2)][(mapPosition(this.offsetX, 1) >> 4)];
      leftTile = LookupTables.transitionTables[(this.stage2 - 8)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) - 1)];
      rightTile = LookupTables.transitionTables[(this.stage2 - 8)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) + 1)];
    }
    // After a step starts, the next two calls only count. The third clears moving, and a new step
    // can start in that same call, so one step happens every three calls.
    if (this.moving) {
      this.moveDelay = (byte)(this.moveDelay + 1);
    }
    if (this.moveDelay >= 3) {
      this.moveDelay = 0;
      this.moving = false;
    }
    // Each branch makes at most one 16-pixel step and returns. While moving is set, no step and no
    // clamping happen.
    if (!this.moving)
      switch (this.moveDirection) {
      default:
        break;
      case 1:
        // Stage-specific tiles force a step regardless of the edge rules below. Any overshoot is
        // clamped only on a later call that makes no step.
        if ((this.stage2 == 8) && ((midTile == 38) || (midTile == 39))) {
          this.offsetY += 16;
          this.moving = true;
          return;
        }

        if (((this.stage2 == 9) || (this.stage2 == 10)) && (midTile == 69))
             {
          if (this.offsetY == 0) {
            this.mapEndX -= 16;
          }
          else {
            this.offsetY += 16;
          }this.moving = true;
          return;
        }

        if ((this.stage2 == 11) && 
          (midTile == 69)) {
          this.mapEndX -= 16;
          this.moving = true;
          return;
        }

        if ((this.stage2 == 11) && (
          (midTile == 95) || (midTile == 105) || (midTile == 116) || (midTile == 120))) {
          this.offsetY += 16;
          this.moving = true;
          return;
        }
        // A tile value of 0 or less lets the move through. Up first walks the screen position back
        // to 80 at the bottom edge, then scrolls, and then walks the position toward 0 at the top
        // edge.
        if (midTile <= 0) {
          if ((this.offsetY == -(mapHeight - GameCanvas.screenHeight)) && (this.mapEndX > 80)) {
            this.mapEndX -= 16;
            this.moving = true;
            return;
          }
          if ((this.offsetY < 0) && (this.mapEndX == 80)) {
            this.offsetY += 16;
            this.moving = true;
            return;
          }
          if ((this.offsetY == 0) && (this.mapEndX > 0)) {
            this.mapEndX -= 16;
            this.moving = true;
            return;
          }
        }
        // Overshoot past the top edge is clamped to 0 and the direction is cleared.
        if (this.offsetY > 0) {
          this.moveDirection = 0;
          this.offsetY = 0;
          return;
        }
        break;
      // Right mirrors up on the other axis. The position reaches 80 at the left edge, then the map
      // scrolls, and then the position walks right while below screenWidth - 32.
      case 4:
        if ((this.stage2 == 11) && 
          ((rightTile == 95) || (rightTile == 120))) {
          this.offsetX -= 16;
          this.moving = true;
          return;
        }

        if (rightTile <= 0) {
          if ((this.offsetX == 0) && (this.mapEndY < 80)) {
            this.mapEndY += 16;
            this.moving = true;
            return;
          }
          if ((this.offsetX > -(mapWidth - GameCanvas.screenWidth)) && (this.mapEndY == 80)) {
            this.offsetX -= 16;
            this.moving = true;
            return;
          }
          if ((this.offsetX == -(mapWidth - GameCanvas.screenWidth)) && (this.mapEndY < GameCanvas.screenWidth - 32)) {
            this.mapEndY += 16;
            this.moving = true;
            return;
          }
        }
        // Clamps to the right edge and clears the direction, but keeps running to the end of the
        // switch.
        if (this.offsetX < -(mapWidth - GameCanvas.screenWidth)) {
          this.moveDirection = 0;
          this.offsetX = -(mapWidth - GameCanvas.screenWidth);
        }
        break;
      // Left walks the position back to 80 at the right edge, then scrolls, and then walks left
      // while the position stays above 16.
      case 3:
        if ((this.stage2 == 11) && 
          ((leftTile == 95) || (leftTile == 120))) {
          this.offsetX += 16;
          this.moving = true;
          return;
        }

        if (leftTile <= 0) {
          if ((this.offsetX == -(mapWidth - GameCanvas.screenWidth)) && (this.mapEndY > 80)) {
            this.mapEndY -= 16;
            this.moving = true;
            return;
          }
          if ((this.offsetX < 0) && (this.mapEndY == 80)) {
            this.offsetX += 16;
            this.moving = true;
            return;
          }
          if ((this.offsetX == 0) && (this.mapEndY > 16)) {
            this.mapEndY -= 16;
            this.moving = true;
            return;
          }
        }
        // Unlike the right branch, this clamp returns directly.
        if (this.offsetX > 0) {
          this.moveDirection = 0;
          this.offsetX = 0;
          return;
        } break;
      // Down walks the position to 80 at the top edge, then scrolls, and then walks the position
      // down while below screenHeight - 48.
      case 2:
        if ((this.stage2 == 11) && (
          (belowTile == 95) || (belowTile == 105) || (belowTile == 116) || (belowTile == 120))) {
          this.offsetY -= 16;
          this.moving = true;
          return;
        }
        if (belowTile <= 0) {
          if ((this.offsetY == 0) && (this.mapEndX < 80)) {
            this.mapEndX += 16;
            this.moving = true;
            return;
          }
          if ((this.offsetY > -(mapHeight - GameCanvas.screenHeight)) && (this.mapEndX == 80)) {
            this.offsetY -= 16;
            this.moving = true;
            return;
          }
          if ((this.offsetY == -(mapHeight - GameCanvas.screenHeight)) && (this.mapEndX < GameCanvas.screenHeight - 48)) {
            this.mapEndX += 16;
            this.moving = true;
            return;
          }
        }
        // Clamps to the bottom edge only after the map has scrolled past it.
        if (this.offsetY >= -(mapHeight - GameCanvas.screenHeight)) break;
        this.moveDirection = 0;
        this.offsetY = -(mapHeight - GameCanvas.screenHeight);
      }
  }

  /**
   * Stops movement and restarts the animation counters. Scroll offsets and screen position are
   * kept.
   */
  private final void resetMovement()
  {
    this.moveDirection = 0;
    this.animFrame2 = 0;
    this.animFrame1 = 0;
    this.moveDelay = 0;
    this.moving = false;
  }
}
