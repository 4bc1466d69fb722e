import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one scene from fixed images and tile tables. stage2 picks the layout, tileset and
 * overlays, and offsetX/offsetY scroll every tile and overlay by the same amount.
 */
public final class GameScreen implements Renderable {
    private Image backgroundImage = null;
    private Image altBackgroundImage = null;
    private Image spriteSheet = null;
    private Image iconImage = null;
    private Image cursorImage = null;
    private Image actorSheet = null;
    private Image auxSheetM = null;
    private Image effectImage = null;
    private byte stage2 = 1;
    public static byte state = 1;
    /**
     * Scroll offsets in pixels. A cell's screen position is col * 16 + offsetX and row * 16 +
     * offsetY, so the start value of -64 shifts the grid four tiles left and up.
     */
    private int offsetX = -64;
    private int offsetY = -64;

   /**
    * Background pass. Stages 1-5, 7 and 8 blit backgroundImage at the origin, stage 6 layers
    * strips over altBackgroundImage, and stages 9-11 use a solid fill. Any other value leaves the
    * frame untouched.
    */
   private void drawSceneLayers(Graphics graphics) {
      switch(this.stage2) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
         graphics.drawImage(this.backgroundImage, 0, 0, 0);
         return;
      case 6:
         graphics.drawImage(this.altBackgroundImage, 0, 0, 0);
         // Each strip is drawn only inside a scroll window, and all four copy from the image
         // origin. For example, offsetX -16 puts the 48x208 left strip at x = -16.
         if(this.offsetX >= -32 && this.offsetX <= 0) {
            GameCanvas.drawRegion(graphics, this.backgroundImage, this.offsetX, 0, 0, 0, 48, 208);
         }

         if(this.offsetY == 0) {
            GameCanvas.drawRegion(graphics, this.backgroundImage, 0, this.offsetY, 0, 0, 176, 16);
         }

         // The right strip sits at 592 + offsetX. With offsetX -448 it lands at x 144.
         if(this.offsetX >= -464 && this.offsetX <= -432) {
            GameCanvas.drawRegion(graphics, this.backgroundImage, 592 + this.offsetX, 0, 0, 0, 48, 208);
         }

         // The bottom strip sits at 672 + offsetY, which is y 192 at offsetY -480. The top strip
         // above is drawn only at offsetY exactly 0.
         if(this.offsetY == -480) {
            GameCanvas.drawRegion(graphics, this.backgroundImage, 0, 672 + this.offsetY, 0, 0, 176, 16);
            return;
         }
         break;
      case 9:
      case 10:
      case 11:
         graphics.setColor(5399394);
         graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         break;
      default:
         break;
      }
   }

   /**
    * Paints the 16x16 tile grid of the current stage from spriteSheet. A cell value is split by
    * tileDim into a source column and row.
    */
   private void paintTiles(Graphics graphics) {
      // Number of tiles per row in the tileset of the current stage.
      int tileDim = 0;
      // Any stage2 of 5 or less, including 0 or negatives, gets width 11. A value above 11 leaves
      // tileDim at 0, but the switch below then takes the default branch, so the modulo by zero
      // never runs.
      if(this.stage2 <= 5 || this.stage2 == 9 || this.stage2 == 10 || this.stage2 == 11) {
         tileDim = 11;
      }

      if(this.stage2 == 6 || this.stage2 == 7) {
         tileDim = 13;
      }

      if(this.stage2 == 8) {
         tileDim = 9;
      }

      int drawY = 0;
      int drawX = 0;
      switch(this.stage2) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         // Stage n reads StateTransitionTable.table[n - 1]. The column count comes from row 0, so
         // every row of a grid must be at least that long.
         for(int row = 0; row < StateTransitionTable.table[this.stage2 - 1].length; ++row) {
            for(int col = 0; col < StateTransitionTable.table[this.stage2 - 1][0].length; ++col) {
               // Cells of 0 or below and cells equal to 300 are never painted, and their screen
               // position is left empty.
               if(StateTransitionTable.table[this.stage2 - 1][row][col] > 0 && StateTransitionTable.table[this.stage2 - 1][row][col] != 300) {
                  if(StateTransitionTable.table[this.stage2 - 1][row][col] % tileDim > 0) {
                     // Worked example with tileDim 11: cell 25 gives 25 % 11 = 3, so drawY = (3 -
                     // 1) * 16 = 32. It also gives 25 / 11 = 2, so drawX = 32. Both go to
                     // drawRegion in that order after the destination point.
                     drawY = (StateTransitionTable.table[this.stage2 - 1][row][col] % tileDim - 1) * 16;
                     drawX = StateTransitionTable.table[this.stage2 - 1][row][col] / tileDim * 16;
                  }

                  // A multiple of the row width is the last tile of the previous tileset row.
                  if(StateTransitionTable.table[this.stage2 - 1][row][col] % tileDim == 0) {
                     // The fixed value is (tileDim - 1) * 16, the last tile of a row: 160 for a
                     // width of 11, 192 for 13. Cell 22 gives drawY 160 and drawX (2 - 1) * 16 =
                     // 16.
                     if(this.stage2 <= 5) {
                        drawY = 160;
                     }

                     if(this.stage2 == 6) {
                        drawY = 192;
                     }

                     drawX = (StateTransitionTable.table[this.stage2 - 1][row][col] / tileDim - 1) * 16;
                  }

                  // A tile is drawn when its top-left corner lies in [-16, screenWidth) x [-16,
                  // screenHeight). This keeps tiles cut by the left or top edge, and skips tiles
                  // entirely past the right or bottom edge.
                  if(col * 16 + this.offsetX >= -16 && col * 16 + this.offsetX < GameCanvas.screenWidth && row * 16 + this.offsetY >= -16 && row * 16 + this.offsetY < GameCanvas.screenHeight) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, row * 16 + this.offsetY, drawY, drawX, 16, 16);
                  }
               }
            }
         }
         return;
      case 7:
      case 8:
      case 9:
         // Stages 7, 8 and 9 map to transitionTables[0], [1] and [2].
         for(int row = 0; row < LookupTables.transitionTables[this.stage2 - 7].length; ++row) {
            for(int col = 0; col < LookupTables.transitionTables[this.stage2 - 7][0].length; ++col) {
               if(LookupTables.transitionTables[this.stage2 - 7][row][col] > 0 && LookupTables.transitionTables[this.stage2 - 7][row][col] != 300) {
                  if(LookupTables.transitionTables[this.stage2 - 7][row][col] % tileDim > 0) {
                     drawY = (LookupTables.transitionTables[this.stage2 - 7][row][col] % tileDim - 1) * 16;
                     drawX = LookupTables.transitionTables[this.stage2 - 7][row][col] / tileDim * 16;
                  }

                  if(LookupTables.transitionTables[this.stage2 - 7][row][col] % tileDim == 0) {
                     // Same rule as above: 192 = (13 - 1) * 16 for stage 7, 128 = (9 - 1) * 16 for
                     // stage 8, and 160 = (11 - 1) * 16 for stage 9.
                     if(this.stage2 == 7) {
                        drawY = 192;
                     }

                     if(this.stage2 == 8) {
                        drawY = 128;
                     }

                     if(this.stage2 == 9) {
                        drawY = 160;
                     }

                     drawX = (LookupTables.transitionTables[this.stage2 - 7][row][col] / tileDim - 1) * 16;
                  }

                  if(col * 16 + this.offsetX >= -16 && col * 16 + this.offsetX < GameCanvas.screenWidth && row * 16 + this.offsetY >= -16 && row * 16 + this.offsetY < GameCanvas.screenHeight) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, row * 16 + this.offsetY, drawY, drawX, 16, 16);
                  }
               }
            }
         }
         return;
      case 10:
      case 11:
         // Stages 10 and 11 read transitionTables[2] and [3]. Stage 9 reads index 2 through stage2
         // - 7, so table 2 is shared by stages 9 and 10, and editing it changes both.
         for(int row = 0; row < LookupTables.transitionTables[this.stage2 - 8].length; ++row) {
            for(int col = 0; col < LookupTables.transitionTables[this.stage2 - 8][0].length; ++col) {
               if(LookupTables.transitionTables[this.stage2 - 8][row][col] > 0 && LookupTables.transitionTables[this.stage2 - 8][row][col] != 300) {
                  if(LookupTables.transitionTables[this.stage2 - 8][row][col] % tileDim > 0) {
                     drawY = (LookupTables.transitionTables[this.stage2 - 8][row][col] % tileDim - 1) * 16;
                     drawX = LookupTables.transitionTables[this.stage2 - 8][row][col] / tileDim * 16;
                  }

                  if(LookupTables.transitionTables[this.stage2 - 8][row][col] % tileDim == 0) {
                     if(this.stage2 == 10) {
                        drawY = 160;
                     }

                     drawX = (LookupTables.transitionTables[this.stage2 - 8][row][col] / tileDim - 1) * 16;
                  }

                  if(col * 16 + this.offsetX >= -16 && col * 16 + this.offsetX < GameCanvas.screenWidth && row * 16 + this.offsetY >= -16 && row * 16 + this.offsetY < GameCanvas.screenHeight) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, row * 16 + this.offsetY, drawY, drawX, 16, 16);
                  }
               }
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Overlay pass chosen by stage2. Stages 9-11 and any other value add no overlay.
    */
   private void drawRole(Graphics graphics) {
      switch(this.stage2) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
         this.drawMobs(graphics);
         return;
      case 6:
         this.drawHud(graphics);
         return;
      case 7:
         this.drawTreeTops(graphics);
         return;
      case 8:
         this.drawBushTops(graphics);
         break;
      default:
         break;
      }

   }

   /**
    * Stages 1-5 only. It scans the same grid as paintTiles and draws multi-tile pieces above or
    * beside marked cells. Cells are visited row by row, so a piece reaching upward can cover
    * pieces from earlier rows.
    */
   private void drawMobs(Graphics graphics) {
      for(int row = 0; row < StateTransitionTable.table[this.stage2 - 1].length; ++row) {
         for(int col = 0; col < StateTransitionTable.table[this.stage2 - 1][0].length; ++col) {
            // The outer test allows the corner to sit exactly on screenWidth/screenHeight. Each
            // piece below then needs its own top-left corner on screen, so a piece that crosses
            // the left or top edge is dropped rather than clipped.
            if(col * 16 + this.offsetX >= -16 && col * 16 + this.offsetX <= GameCanvas.screenWidth && row * 16 + this.offsetY >= -16 && row * 16 + this.offsetY <= GameCanvas.screenHeight) {
               // Code 53 stacks a decoration over the three rows above the cell. Those rows are
               // three tiles wide from col - 1, with a fourth tile at col + 2 on the lowest row,
               // taken from source x 0-48, y 160-192.
               if(StateTransitionTable.table[this.stage2 - 1][row][col] == 53) {
                  if(row * 16 + this.offsetY - 48 >= 0 && row * 16 + this.offsetY - 48 < GameCanvas.screenHeight) {
                     if((col - 1) * 16 + this.offsetX >= 0 && (col - 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col - 1) * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 0, 160, 16, 16);
                     }

                     if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 16, 160, 16, 16);
                     }

                     if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 32, 160, 16, 16);
                     }
                  }

                  if(row * 16 + this.offsetY - 32 >= 0 && row * 16 + this.offsetY - 32 < GameCanvas.screenHeight) {
                     if((col - 1) * 16 + this.offsetX >= 0 && (col - 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col - 1) * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 0, 176, 16, 16);
                     }

                     if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 16, 176, 16, 16);
                     }

                     if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 32, 176, 16, 16);
                     }
                  }

                  if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                     if((col - 1) * 16 + this.offsetX >= 0 && (col - 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col - 1) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 0, 192, 16, 16);
                     }

                     if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 16, 192, 16, 16);
                     }

                     if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 32, 192, 16, 16);
                     }

                     if((col + 2) * 16 + this.offsetX >= 0 && (col + 2) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 2) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 48, 192, 16, 16);
                     }
                  }
               }

               // Code 54 uses the same layout from source x 64-112, but both of its lower rows
               // reach col + 2.
               if(StateTransitionTable.table[this.stage2 - 1][row][col] == 54) {
                  if(row * 16 + this.offsetY - 48 >= 0 && row * 16 + this.offsetY - 48 < GameCanvas.screenHeight) {
                     if((col - 1) * 16 + this.offsetX >= 0 && (col - 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col - 1) * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 64, 160, 16, 16);
                     }

                     if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 80, 160, 16, 16);
                     }

                     if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 96, 160, 16, 16);
                     }
                  }

                  if(row * 16 + this.offsetY - 32 >= 0 && row * 16 + this.offsetY - 32 < GameCanvas.screenHeight) {
                     if((col - 1) * 16 + this.offsetX >= 0 && (col - 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col - 1) * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 64, 176, 16, 16);
                     }

                     if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 80, 176, 16, 16);
                     }

                     if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 96, 176, 16, 16);
                     }

                     if((col + 2) * 16 + this.offsetX >= 0 && (col + 2) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 2) * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 112, 176, 16, 16);
                     }
                  }

                  if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                     if((col - 1) * 16 + this.offsetX >= 0 && (col - 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col - 1) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 64, 192, 16, 16);
                     }

                     if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 80, 192, 16, 16);
                     }

                     if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 96, 192, 16, 16);
                     }

                     if((col + 2) * 16 + this.offsetX >= 0 && (col + 2) * 16 + this.offsetX < GameCanvas.screenWidth) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 2) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 112, 192, 16, 16);
                     }
                  }
               }

               // A 9 or an 11 reads the cell one row above, so these codes must not sit in row 0.
               // A 9 draws its two-wide cap only when that cell above is 0.
               if(StateTransitionTable.table[this.stage2 - 1][row][col] == 9 && StateTransitionTable.table[this.stage2 - 1][row - 1][col] == 0 && row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                  if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 128, 176, 16, 16);
                  }

                  if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 144, 176, 16, 16);
                  }
               }

               // Only the horizontal position is tested here. The cap one row up is drawn even
               // when that row lies above the screen.
               if(StateTransitionTable.table[this.stage2 - 1][row][col] == 11 && StateTransitionTable.table[this.stage2 - 1][row - 1][col] == 0 && col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                  GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 160, 176, 16, 16);
               }

               // Codes 17 and 6 each add a single tile one row up, from y 160 at x 128 and 144.
               if(StateTransitionTable.table[this.stage2 - 1][row][col] == 17 && row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight && col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                  GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 128, 160, 16, 16);
               }

               if(StateTransitionTable.table[this.stage2 - 1][row][col] == 6 && row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight && col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                  GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 144, 160, 16, 16);
               }

               // Codes 1-5 place one tile just above the cell, at source x (code - 1) * 16, y 144.
               // For example, code 4 reads x 48.
               if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight && col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                  if(StateTransitionTable.table[this.stage2 - 1][row][col] == 1) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 0, 144, 16, 16);
                  }

                  if(StateTransitionTable.table[this.stage2 - 1][row][col] == 2) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 16, 144, 16, 16);
                  }

                  if(StateTransitionTable.table[this.stage2 - 1][row][col] == 3) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 32, 144, 16, 16);
                  }

                  if(StateTransitionTable.table[this.stage2 - 1][row][col] == 4) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 48, 144, 16, 16);
                  }

                  if(StateTransitionTable.table[this.stage2 - 1][row][col] == 5) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 64, 144, 16, 16);
                  }
               }

               // Code 55 covers two columns (col, col + 1) and three rows above the cell.
               if(StateTransitionTable.table[this.stage2 - 1][row][col] == 55) {
                  if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                     if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 80, 144, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 32 >= 0 && row * 16 + this.offsetY - 32 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 80, 128, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 48 >= 0 && row * 16 + this.offsetY - 48 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 80, 112, 16, 16);
                     }
                  }

                  if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                     if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 96, 144, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 32 >= 0 && row * 16 + this.offsetY - 32 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 96, 128, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 48 >= 0 && row * 16 + this.offsetY - 48 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 96, 112, 16, 16);
                     }
                  }
               }

               // Code 81 covers two rows above the cell in column col. In column col + 1 it also
               // covers the cell's own row, so that column is three tiles tall.
               if(StateTransitionTable.table[this.stage2 - 1][row][col] == 81) {
                  if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                     if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 128, 144, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 32 >= 0 && row * 16 + this.offsetY - 32 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 128, 128, 16, 16);
                     }
                  }

                  if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                     if(row * 16 + this.offsetY >= 0 && row * 16 + this.offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, row * 16 + this.offsetY, 144, 144, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 32, 0, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 32 >= 0 && row * 16 + this.offsetY - 32 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 144, 128, 16, 16);
                     }
                  }
               }

               // Code 93 mirrors this to the left: three rows above in col and in col - 1.
               if(StateTransitionTable.table[this.stage2 - 1][row][col] == 93) {
                  if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                     if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 64, 112, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 32 >= 0 && row * 16 + this.offsetY - 32 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 160, 144, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 48 >= 0 && row * 16 + this.offsetY - 48 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 160, 128, 16, 16);
                     }
                  }

                  if((col - 1) * 16 + this.offsetX >= 0 && (col - 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                     if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col - 1) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 144, 144, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 32 >= 0 && row * 16 + this.offsetY - 32 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col - 1) * 16 + this.offsetX, (row - 2) * 16 + this.offsetY, 32, 0, 16, 16);
                     }

                     if(row * 16 + this.offsetY - 48 >= 0 && row * 16 + this.offsetY - 48 < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(graphics, this.spriteSheet, (col - 1) * 16 + this.offsetX, (row - 3) * 16 + this.offsetY, 144, 128, 16, 16);
                     }
                  }
               }
            }
         }
      }

   }

}
