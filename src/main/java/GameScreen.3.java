import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a stage as 16-pixel tiles shifted by offsetX and offsetY. Map cells that need more than
 * one tile of art get extra pieces painted above or beside them.
 */
public final class GameScreen implements Renderable {

    private Image spriteSheet = null;
    private Image iconImage = null;
    private Image actorSheet = null;

    /**
     * Stage number counted from 1; drawHud reads table[stage2 - 1].
     */
    private byte stage2 = 1;
    public static byte state = 1;

    /**
     * Both offsets start at -64, which is four 16-pixel tiles (4 << 4 = 64). So map column 4 and
     * row 4 land at screen pixel 0, and everything left of or above them starts off screen.
     */
    private int offsetX = -64;
    private int offsetY = -64;

    // Walks the current stage's tile map and draws the extra sprite pieces of the
    // tiles that lie within the visible screen area.
    private void drawHud(Graphics g) {
        // stage2 counts from 1, so a value of 0 would index -1. Rows are walked top to bottom, so
        // pieces from a lower row, which reach upward, are drawn over those placed by rows above
        // it.
        for (int i = 0; i < StateTransitionTable.table[stage2 - 1].length; i++) {
            // The width comes from row 0, so every row needs at least that many cells.
            for (int j = 0; j < StateTransitionTable.table[stage2 - 1][0].length; j++) {
                // A tile passes when its top-left corner lies between -16 and the screen size,
                // both ends included. This admits a tile hanging up to one tile off the left or
                // top edge. For example, offsetX = -64 admits column 3 (48 - 64 = -16) but not
                // column 2 (-32). Pieces drawn above or beside a tile are only tried when the tile
                // itself passes, so a tile below the bottom edge adds nothing even if its upper
                // pieces would reach the screen.
                if ((j << 4) + offsetX >= -16 && (j << 4) + offsetX <= GameCanvas.screenWidth
                        && (i << 4) + offsetY >= -16 && (i << 4) + offsetY <= GameCanvas.screenHeight) {
                    // Each block below compares the cell with a different constant, so a cell
                    // matches at most one block and their order does not matter. Every piece is
                    // drawn only when its own top-left corner lies in [0, width) and [0, height),
                    // so a piece partly past the left or top edge is dropped whole rather than
                    // clipped. This first block fills the three rows above the tile in columns j -
                    // 1 to j + 1, with an extra column j + 2 on the lower two rows.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 'm') {
                        // Shift binds looser than minus, so (i - 3 << 4) is (i - 3) * 16, the top
                        // of a piece three tiles above this one. With i = 4 and offsetY = -64 it
                        // gives 16 - 64 = -48, which fails the >= 0 test, so the whole top row of
                        // this block is skipped.
                        if ((i - 3 << 4) + offsetY >= 0 && (i - 3 << 4) + offsetY < GameCanvas.screenHeight) {
                            if ((j - 1 << 4) + offsetX >= 0 && (j - 1 << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j - 1 << 4) + offsetX, (i - 3 << 4) + offsetY, 160, 208, 16, 16);
                            }
                            if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 3 << 4) + offsetY, 176, 208, 16, 16);
                            }
                            if ((j + 1 << 4) + offsetX >= 0 && (j + 1 << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i - 3 << 4) + offsetY, 192, 208, 16, 16);
                            }
                        }
                        // Second row above the tile. Unlike the top row, it reaches one more
                        // column to the right (j + 2).
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            if ((j - 1 << 4) + offsetX >= 0 && (j - 1 << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j - 1 << 4) + offsetX, (i - 2 << 4) + offsetY, 160, 224, 16, 16);
                            }
                            if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 176, 224, 16, 16);
                            }
                            if ((j + 1 << 4) + offsetX >= 0 && (j + 1 << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i - 2 << 4) + offsetY, 192, 224, 16, 16);
                            }
                            if ((j + 2 << 4) + offsetX >= 0 && (j + 2 << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 2 << 4) + offsetX, (i - 2 << 4) + offsetY, 176, 256, 16, 16);
                            }
                        }
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            if ((j - 1 << 4) + offsetX >= 0 && (j - 1 << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j - 1 << 4) + offsetX, (i - 1 << 4) + offsetY, 160, 240, 16, 16);
                            }
                            if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 176, 240, 16, 16);
                            }
                            if ((j + 1 << 4) + offsetX >= 0 && (j + 1 << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i - 1 << 4) + offsetY, 192, 240, 16, 16);
                            }
                            if ((j + 2 << 4) + offsetX >= 0 && (j + 2 << 4) + offsetX < GameCanvas.screenWidth) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 2 << 4) + offsetX, (i - 1 << 4) + offsetY, 192, 256, 16, 16);
                            }
                        }
                    }
                    // 218 draws one piece above the tile and may draw a second on its right
                    // neighbour.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 218) {
                        if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth && (i - 1 << 4) + offsetY >= 0
                                && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 112, 256, 16, 16);
                        }
                        // This reads the right-hand neighbour, so a 218 tile must not be in the
                        // last column of its row. When the neighbour is 87, the piece goes on that
                        // neighbour's own cell, not above it.
                        if (StateTransitionTable.table[stage2 - 1][i][j + 1] == 87 && (j + 1 << 4) + offsetX >= 0 && (j + 1 << 4)
                                + offsetX < GameCanvas.screenWidth && (i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i << 4) + offsetY, 80, 176, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 213 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 64, 240, 16, 16);
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 214 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 80, 240, 16, 16);
                    }
                    // Values 8, 9 and 10, like 213 and 214 above, each draw a single piece in the
                    // row above the tile and nothing on the tile itself.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 8 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 160, 256, 16, 16);
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 9 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 80, 224, 16, 16);
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 10 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 96, 224, 16, 16);
                    }
                    // The tile above is read before any screen test. An 'N' tile in row 0 would
                    // therefore index -1 and throw, so such tiles must sit below the top row. The
                    // piece is drawn only when that upper cell holds 0.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 'N' && StateTransitionTable.table[stage2 - 1][i - 1][j] == 0 && (j << 4) + offsetX >= 0
                            && (j << 4) + offsetX < GameCanvas.screenWidth && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 192, 16, 16);
                    }
                    // 'g' reaches into the column to the right. There it covers both the tile's
                    // own row and the row above, besides the piece above the tile itself.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 'g') {
                        if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth && (i - 1 << 4) + offsetY >= 0
                                && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 64, 224, 16, 16);
                        }
                        if ((j + 1 << 4) + offsetX >= 0 && (j + 1 << 4) + offsetX < GameCanvas.screenWidth) {
                            if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i << 4) + offsetY, 128, 256, 16, 16);
                            }
                            if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i - 1 << 4) + offsetY, 80, 224, 16, 16);
                            }
                        }
                    }
                    // 'u' stacks two pieces in the tile's own column, in the first and second rows
                    // above it.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 'u') {
                        if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                            if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 192, 112, 16, 16);
                            }
                            if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 96, 224, 16, 16);
                            }
                        }
                    }
                    // 'e' fills two rows above its own column and three rows in the column to the
                    // right, the lowest of those on the tile's own row.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 'e') {
                        if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                            if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 112, 224, 16, 16);
                            }
                            if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 112, 208, 16, 16);
                            }
                        }
                        if ((j + 1 << 4) + offsetX >= 0 && (j + 1 << 4) + offsetX < GameCanvas.screenWidth) {
                            if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i << 4) + offsetY, 128, 256, 16, 16);
                            }
                            if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i - 1 << 4) + offsetY, 128, 224, 16, 16);
                            }
                            if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i - 2 << 4) + offsetY, 128, 208, 16, 16);
                            }
                        }
                    }
                    // 's' covers three rows above the tile in both its own column and the column
                    // to its left. The left column reuses the same sheet x 128 pieces that 'e'
                    // draws on its right.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 's') {
                        if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                            if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 160, 112, 16, 16);
                            }
                            if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 144, 224, 16, 16);
                            }
                            if ((i - 3 << 4) + offsetY >= 0 && (i - 3 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 3 << 4) + offsetY, 144, 208, 16, 16);
                            }
                        }
                        if ((j - 1 << 4) + offsetX >= 0 && (j - 1 << 4) + offsetX < GameCanvas.screenWidth) {
                            if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j - 1 << 4) + offsetX, (i - 1 << 4) + offsetY, 128, 256, 16, 16);
                            }
                            if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j - 1 << 4) + offsetX, (i - 2 << 4) + offsetY, 128, 224, 16, 16);
                            }
                            if ((i - 3 << 4) + offsetY >= 0 && (i - 3 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j - 1 << 4) + offsetX, (i - 3 << 4) + offsetY, 128, 208, 16, 16);
                            }
                        }
                    }
                    // 'n' covers a block two columns wide (j and j + 1) and three rows tall above
                    // the tile. The columns are cut from sheet x 32 and 48, with rows 224 to 256
                    // stacked top to bottom.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 'n') {
                        if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                            if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 32, 256, 16, 16);
                            }
                            if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 32, 240, 16, 16);
                            }
                            if ((i - 3 << 4) + offsetY >= 0 && (i - 3 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 3 << 4) + offsetY, 32, 224, 16, 16);
                            }
                        }
                        if ((j + 1 << 4) + offsetX >= 0 && (j + 1 << 4) + offsetX < GameCanvas.screenWidth) {
                            if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i - 1 << 4) + offsetY, 48, 256, 16, 16);
                            }
                            if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i - 2 << 4) + offsetY, 48, 240, 16, 16);
                            }
                            if ((i - 3 << 4) + offsetY >= 0 && (i - 3 << 4) + offsetY < GameCanvas.screenHeight) {
                                GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i - 3 << 4) + offsetY, 48, 224, 16, 16);
                            }
                        }
                    }
                    // Values -1 to -4 each draw a cell on the tile's own position, plus the same
                    // piece from (0, 224) above it. Only the lower piece differs between them. The
                    // column test is folded into the value test, so a tile outside the column
                    // range skips both pieces.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == -1 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth) {
                        if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i << 4) + offsetY, 0, 240, 16, 16);
                        }
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 224, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == -2 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth) {
                        if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i << 4) + offsetY, 16, 240, 16, 16);
                        }
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 224, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == -3 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth) {
                        if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i << 4) + offsetY, 0, 256, 16, 16);
                        }
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 224, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == -4 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i << 4) + offsetY, 16, 256, 16, 16);
                        }
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 224, 16, 16);
                        }
                    }
                    // 137 stacks three pieces in the rows above the tile. The two upper ones are
                    // cut from the same sheet area that the negative values use.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 137 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 96, 144, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 16, 224, 16, 16);
                        }
                        if ((i - 3 << 4) + offsetY >= 0 && (i - 3 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 3 << 4) + offsetY, 0, 224, 16, 16);
                        }
                    }
                    // 138 and 139 follow 137 in sheet x, stepping by 16 (112 and 128 at y 144),
                    // but each draws only the one piece directly above.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 138 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 112, 144, 16, 16);
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 139 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 128, 144, 16, 16);
                    }
                    // Values 127 through 130 each draw one piece above the tile from sheet y 192,
                    // with x = (value - 126) * 16, so 127 gives 16 and 130 gives 64.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 127 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 16, 192, 16, 16);
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 128 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 32, 192, 16, 16);
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 129 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 48, 192, 16, 16);
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 130 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 64, 192, 16, 16);
                    }
                    // Values 14 through 18 each stack two pieces above the tile. The lower piece
                    // comes from sheet y 0 at x = (value - 14) * 16, and the upper from y 208 at x
                    // = (value - 12) * 16. So 14 gives 0 and 32, and 18 gives 64 and 96. Values 19
                    // and 20 draw only the lower piece, at 80 and 96.
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 14 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 32, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 15 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 16, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 48, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 16 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 32, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 64, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 17 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 48, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 80, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 18 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 64, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 96, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 19 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 80, 0, 16, 16);
                    }
                    if (StateTransitionTable.table[stage2 - 1][i][j] == 20 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 96, 0, 16, 16);
                    }
                }
            }
        }
    }
}
