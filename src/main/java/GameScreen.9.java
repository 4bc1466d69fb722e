import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing helpers for the status, selection, dialog and cursor screens, plus the
// animation timers and key handling that go with them.
public final class GameScreen implements Renderable {
    private Image spriteSheet = null;
    private Image heroImage = null;
    private Image spriteSheet2 = null;
    private Image iconImage = null;
    private Image moraleImage = null;
    private Image auxSheetM = null;
    private Image effectImage = null;
    private Image auxSheetO = null;

    private int level = 1;
    private byte stage2 = 1;
    private byte coinCount = 0;
    private byte charm = 0;
    private byte[] counters = new byte[3];
    private byte[] bonusFlags = new byte[2];
    private boolean paused = false;

    public static byte state = 1;
    private boolean jumped = true;
    private byte stage = 1;

    private int offsetX = -64;
    private int offsetY = -64;
    private int boxWidth = 80;
    private int bannerY = 80;
    private int bannerAlpha = 0;

    private byte equippedWeaponId = -1;
    private byte cursorIndex = -1;

    private int animFrame4 = 0;
    private long startTime = 0L;
    private long lastTickTime = 0L;  // System.currentTimeMillis() when the current toggle interval started
    private boolean isPlaying = false;
    private boolean dialogOpen = false;
    private int cursorX = 50;
    private int cursorY = 32;
    private int cursorBob = 0;
    private int glowFrame = 0;
    private int cursorWidth = 26;
    private boolean dialogShown = false;
    private int eventId = 0;
    private int animFrame2 = 0;
    private int killCount = 0;
    private int deathCount = 0;
    private int eventTimer = 0;
    private boolean[] collected = new boolean[4];
    private boolean busy = false;
    private int actionCount;
    private short[] itemCounts = new short[7];
    private short[] weaponCounts = new short[7];
    private short[] armorCounts = new short[7];
    private boolean actionPending = false;
    private byte pendingAction = -1;
    private int attackPower = 10;
    private int armorClass = 0;

    /**
     * Equips the index-th non-empty slot of counts, counting from 1, so index 0 or an index past
     * the last non-empty slot changes nothing. Only weaponCounts and armorCounts have an effect;
     * any other array is scanned and left untouched.
     */
    private void applyCounts(short[] counts, int index) {
        int found = 0;
        for (int i = 0; i < counts.length; i++) {
            // The counts[i] > 0 test comes first, so found only advances on non-empty slots. With
            // counts {0,2,0,1}, index 2 picks slot 3.
            if (counts[i] > 0 && ++found == index) {
                if (counts == weaponCounts) {
                    // The old weapon goes back into its slot and its level is removed before the
                    // new one is added. That way attackPower only ever includes one weapon.
                    // Re-picking the equipped slot adds one and removes one, so its count stays
                    // the same.
                    if (equippedWeaponId >= 0) {
                        counts[equippedWeaponId]++;
                        attackPower -= GameText.swordLevels[equippedWeaponId];
                        equippedWeaponId = -1;
                    }
                    // This always holds after the block above, so a selection always ends in an
                    // equip and a return.
                    if (equippedWeaponId < 0) {
                        equippedWeaponId = (byte) i;
                        attackPower += GameText.swordLevels[i];
                        counts[i]--;
                        return;
                    }
                }
                if (counts == armorCounts) {
                    // For armor, cursorIndex holds the equipped slot, with -1 meaning none. It
                    // follows the same return-then-equip order, so armorClass only ever includes
                    // one armor level.
                    if (cursorIndex >= 0) {
                        counts[cursorIndex]++;
                        armorClass -= GameText.armorLevels[cursorIndex];
                        cursorIndex = -1;
                    }
                    if (cursorIndex < 0) {
                        cursorIndex = (byte) i;
                        armorClass += GameText.armorLevels[i];
                        counts[i]--;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Draw quest log / status panel.
     */
    private void drawStatusPanel(Graphics g) {
        drawPanelBackground(g);
        g.setColor(0xFFFF00);
        g.drawString(GameText.uiLabels[27], 30, 46, 0);
        // Quest text blocks 0 to 4 belong to stages 15, 18, 28, 37 and 40. Any other stage shows
        // only the heading.
        switch (stage) {
            case 15:
                drawTextBlock(g, 0);
                break;
            case 18:
                // At stage 18 the text appears only once charm is 1 or 2, set by drawDialog and by
                // handleKey respectively.
                if (charm == 1 || charm == 2) {
                    drawTextBlock(g, 1);
                }
                break;
            case 28:
                if (paused) {
                    drawTextBlock(g, 2);
                }
                break;
            case 37:
                drawTextBlock(g, 3);
                break;
            case 40:
                drawTextBlock(g, 4);
                break;
            default:
                break;
        }
    }

    private static void drawTextBlock(Graphics g, int blockIndex) {
        for (int i = 0; i < GameText.questTexts[blockIndex].length; i++) {
            g.setColor(0xFFFFFF);
            g.drawString(GameText.questTexts[blockIndex][i], 30, i * 18 + 66, 0);
        }
    }

    /**
     * Draw the item hints that belong to the current stage.
     */
    private void drawSelectionHints(Graphics g) {
        drawPanelBackground(g);
        g.setColor(0xFFFF00);
        g.drawString(GameText.uiLabels[28], 30, 46, 0);
        switch (stage) {
            case 15:
                if (coinCount > 0) {
                    g.setColor(0xFF0000);
                    g.drawString(GameText.uiLabels[2], 30, 70, 0);
                    g.setColor(0xFFFFFF);
                    g.drawString(coinCount + "", 90, 70, 0);
                }
                break;
            case 18:
                if (charm == 2) {
                    g.setColor(0xFF0000);
                    g.drawString(GameText.uiLabels[13], 30, 70, 0);
                }
                break;
            case 28:
                if (paused) {
                    g.setColor(0xFF0000);
                    if (counters[0] == 1) g.drawString(GameText.uiLabels[17], 30, 70, 0);
                    if (counters[1] == 1) g.drawString(GameText.uiLabels[16], 30, 90, 0);
                    if (counters[2] == 1) g.drawString(GameText.consumableNames[3], 30, 110, 0);
                }
                break;
            case 37:
                g.setColor(0xFF0000);
                if (bonusFlags[0] == 1) g.drawString(GameText.uiLabels[21], 30, 70, 0);
                if (bonusFlags[1] == 1) g.drawString(GameText.uiLabels[22], 30, 90, 0);
                break;
            case 40:
                g.setColor(0xFF0000);
                g.drawString(GameText.uiLabels[24], 30, 90, 0);
                break;
            default:
                break;
        }
        // No case in the switch covers stages 31 to 34, so this label never shares y 70 with
        // another one.
        if (stage >= 31 && stage <= 34) {
            g.setColor(0xFF0000);
            g.drawString(GameText.uiLabels[19], 30, 70, 0);
        }
    }

    /** Draw a blinking indicator; the argument selects which region of the sheet is shown. */
    private void drawFrameSprite(Graphics g, byte direction) {
        // The counter is shared by all directions and advances once per call. Nothing is drawn on
        // calls 1 to 10, and the indicator shows on calls 11 to 21, when it resets. The blink rate
        // therefore follows the frame rate, not the clock.
        animFrame4++;
        if (animFrame4 > 10) {
            switch (direction) {
                case 1:
                    GameCanvas.drawRegion(g, spriteSheet2, 140, 170, 100, 121, 9, 13);
                    break;
                case 2:
                    GameCanvas.drawRegion(g, spriteSheet2, 27, 170, 91, 121, 9, 13);
                    // Direction 2 draws both of the regions that directions 3 and 1 draw.
                    GameCanvas.drawRegion(g, spriteSheet2, 140, 170, 100, 121, 9, 13);
                    break;
                case 3:
                    GameCanvas.drawRegion(g, spriteSheet2, 27, 170, 91, 121, 9, 13);
                    break;
                case 4:
                    // drawDialog uses direction 4 as its continue arrow.
                    GameCanvas.drawRegion(g, spriteSheet2, 153, 187, 109, 130, 13, 9);
                    break;
                case 5:
                    GameCanvas.drawRegion(g, spriteSheet2, 133, 170, 109, 130, 13, 9);
                    break;
                case 6:
                    GameCanvas.drawRegion(g, spriteSheet2, 133, 170, 109, 121, 13, 9);
                    break;
                case 7:
                    GameCanvas.drawRegion(g, spriteSheet2, 133, 167, 109, 121, 13, 18);
                    break;
                default:
                    break;
            }
        }
        if (animFrame4 > 20) {
            animFrame4 = 0;
        }
    }

    /** Toggle the sprite animation offset once the given interval has passed. */
    private void setFieldX(int interval, int toggleAlt) {
        // dialogOpen works as the armed flag of this timer: the first call records the start time,
        // and the call after each toggle restarts it. The real period is the interval plus up to
        // one call's delay.
        if (!dialogOpen) {
            lastTickTime = System.currentTimeMillis();
            dialogOpen = true;
        }
        if (System.currentTimeMillis() - lastTickTime > interval) {
            if (toggleAlt == 0) {
                // glowFrame is passed as the source-y scroll to drawSpriteOffset. Switching
                // between 0 and 32 swaps each animated sprite for the frame 32 px lower on its
                // sheet.
                glowFrame = glowFrame == 0 ? 32 : 0;
            } else {
                glowFrame = glowFrame == 0 ? toggleAlt : 0;
            }
            dialogOpen = false;
        }
    }

    /** Toggle the cursor frame offset between two values every 400 ms. */
    private void setFieldY(int altValue, int defaultValue) {
        // isPlaying is the armed flag of this separate 400 ms timer, so it does not interfere with
        // the glowFrame timer.
        if (!isPlaying) {
            startTime = System.currentTimeMillis();
            isPlaying = true;
        }
        if (System.currentTimeMillis() - startTime > 400L) {
            // If cursorBob holds neither value, the first toggle sets altValue. With (0, 26) it
            // goes 0, 26, 0, which matches the 26 px cursorWidth.
            cursorBob = cursorBob == altValue ? defaultValue : altValue;
            isPlaying = false;
        }
    }

    private void drawCursor(Graphics g) {
        // cursorX and cursorY are screen coordinates and are not shifted by offsetX or offsetY.
        // cursorBob selects the frame by its source x.
        GameCanvas.drawRegion(g, auxSheetO, cursorX, cursorY, 0 + cursorBob, 0, cursorWidth, 32);
    }

    /** Bounds-checked drawRegion with screen offset scrolling. */
    private void drawSpriteOffset(Graphics g, Image src, int dstX, int dstY,
                                  int srcX, int srcY, int w, int h, int scrollX, int scrollY) {
        // Culling looks only at the top-left corner after scrolling. A sprite whose corner is at
        // screen x -5 is skipped entirely, even though part of it would be visible. Example: dstX
        // 128 with offsetX -64 gives screen x 64.
        if ((dstX + this.offsetX) < 0 || (dstX + this.offsetX) >= GameCanvas.screenWidth) return;
        if ((dstY + this.offsetY) < 0 || (dstY + this.offsetY) >= GameCanvas.screenHeight) return;
        GameCanvas.drawRegion(g, src, dstX + this.offsetX, dstY + this.offsetY,
                srcX + scrollX, srcY + scrollY, w, h);
    }

    private void drawBackLayer(Graphics g) {
        // Each case draws the top 16 rows of a two-part sprite. drawFrontLayer draws the bottom 16
        // rows 16 px lower, for example at 128,400 here and at 128,416 there, so the two positions
        // must be changed together.
        switch (this.stage2) {
            case 2:
                drawSpriteOffset(g, this.moraleImage, 128, 400, 0, 0, 21, 16, 0, this.glowFrame);
                return;
            case 3:
                return;
            case 4:
                if (this.stage >= 12) {
                    drawSpriteOffset(g, this.moraleImage, 448, 384, 82, 0, 21, 16, 0, this.glowFrame);
                    drawSpriteOffset(g, this.moraleImage, 336, 192, 40, 0, 21, 16, 0, this.glowFrame);
                    // This sprite disappears once charm reaches 3 or the stage passes 18, in step
                    // with its lower half in drawFrontLayer.
                    if (this.charm < 3 && this.stage <= 18) {
                        drawSpriteOffset(g, this.auxSheetM, 96, 272, 0, 0, 21, 16, 0, this.glowFrame);
                    }
                    drawSpriteOffset(g, this.moraleImage, 240, 400, 61, 0, 21, 16, 0, this.glowFrame);
                    return;
                }
                break;
            case 6:
                drawSpriteOffset(g, this.moraleImage, 304, 336, 105, 0, 21, 16, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 352, 240, 63, 0, 21, 16, 0, this.glowFrame);
                drawSpriteOffset(g, this.effectImage, 256, 496, 0, 0, 21, 16, 0, this.glowFrame);
                return;
            case 8:
                if ((this.stage != 30) && (this.stage != 31)) {
                    break;
                }
                drawSpriteOffset(g, this.effectImage, 384, 432, 0, 0, 21, 16, 0, this.glowFrame);
                break;
            default:
                break;
        }
    }

    private void drawFrontLayer(Graphics g) {
        // Only this layer advances the glowFrame timer, and drawBackLayer reuses its value, so
        // both halves switch frames together.
        setFieldX(400, 0);
        switch (this.stage2) {
            case 2:
                drawSpriteOffset(g, this.moraleImage, 128, 416, 0, 16, 21, 16, 0, this.glowFrame);
                return;
            case 3:
                drawSpriteOffset(g, this.moraleImage, 176, 192, 132, 0, 24, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 144, 304, 156, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.moraleImage, 224, 304, 156, 0, 21, 32, 0, 0);
                return;
            case 4:
                if ((this.stage == 7) || (this.stage == 8)) {
                    drawSpriteOffset(g, this.moraleImage, 336, 560, 82, 0, 21, 32, 0, 0);
                }
                if ((this.stage != 13) && (this.stage >= 12)) {
                    drawSpriteOffset(g, this.moraleImage, 448, 400, 82, 16, 21, 16, 0, this.glowFrame);
                    if ((this.charm < 3) && (this.stage <= 18)) {
                        drawSpriteOffset(g, this.moraleImage, 448, 0, 82, 0, 21, 32, 0, this.glowFrame);
                    }
                    drawSpriteOffset(g, this.auxSheetM, 192, 112, 41, 0, 21, 32, 0, this.glowFrame);
                    if ((this.charm < 3) && (this.stage <= 18)) {
                        drawSpriteOffset(g, this.auxSheetM, 96, 288, 0, 16, 21, 16, 0, this.glowFrame);
                    }
                    drawSpriteOffset(g, this.moraleImage, 336, 208, 40, 16, 21, 16, 0, this.glowFrame);
                    drawSpriteOffset(g, this.moraleImage, 240, 416, 61, 16, 21, 16, 0, this.glowFrame);
                }
                if ((this.stage >= 36) && (this.stage <= 40)) {
                    // The cursor frame toggles only while the stage is 36 to 40 on this map. The
                    // bounds check includes screenWidth and screenHeight.
                    setFieldY(0, 26);
                    // Only draw the cursor while it is on screen
                    if (this.cursorX >= 0 && this.cursorX <= GameCanvas.screenWidth
                            && this.cursorY >= 0 && this.cursorY <= GameCanvas.screenHeight) {
                        drawCursor(g);
                    }
                }
                if (this.stage >= 54) {
                    drawSpriteOffset(g, this.moraleImage, 332, 432, 103, 0, 29, 32, 0, this.glowFrame);
                    return;
                }
                break;
            case 6:
                drawSpriteOffset(g, this.moraleImage, 52, 272, 145, 0, 25, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 564, 160, 145, 0, 25, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 240, 96, 126, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 176, 256, 0, 0, 21, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 128, 592, 42, 0, 21, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 480, 32, 170, 0, 21, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 448, 272, 21, 0, 21, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 352, 256, 63, 16, 21, 16, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 384, 592, 84, 0, 21, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 176, 384, 21, 0, 21, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.moraleImage, 304, 352, 105, 16, 21, 16, 0, this.glowFrame);
                drawSpriteOffset(g, this.effectImage, 256, 512, 0, 16, 21, 16, 0, this.glowFrame);
                // These sprites need busy, which is set at stage 18 by the trigger at offsetX
                // -288, and jumped to be false.
                if (this.busy && (this.stage == 18) && !this.jumped) {
                    drawSpriteOffset(g, this.moraleImage, 448, 480, 42, 0, 21, 32, 0, this.glowFrame);
                    drawSpriteOffset(g, this.effectImage, 464, 512, 40, 0, 19, 32, 0, 0);
                    return;
                }
                break;
            case 7:
                if (this.stage == 23) {
                    drawSpriteOffset(g, this.effectImage, 80, 32, 21, 0, 19, 32, 0, this.glowFrame);
                    return;
                }
                break;
            case 8:
                if ((this.stage != 30) && (this.stage != 31)) {
                    break;
                }
                drawSpriteOffset(g, this.effectImage, 384, 448, 0, 16, 21, 16, 0, this.glowFrame);
                return;
            case 9:
                if (this.stage == 31) {
                    drawSpriteOffset(g, this.auxSheetM, 528, 128, 0, 0, 21, 32, 0, this.glowFrame);
                }
                break;
            default:
                break;
        }
    }

    private void drawDialog(Graphics g) {
        switch (this.stage2) {
            case 4:
                int killLine = 0, deathLine = 0;
                // Drawing has side effects here. For stage2 4 this picks which branch (animFrame2)
                // of the open conversation is shown, and handleKey then scrolls that same branch.
                // These are the same three offset/bannerAlpha combinations that handleKey uses to
                // open eventId 2, and the branch comes from killCount.
                if ((((this.bannerY == 80) && (this.offsetX == -336))
                        && ((this.offsetY == -304) && (this.bannerAlpha == 96)))
                        || (((this.bannerY == 80) && (this.offsetX == -336))
                        && ((this.offsetY == -320) && (this.bannerAlpha == 32)))
                        || (((this.bannerY == 80) && (this.offsetX == -336))
                        && ((this.offsetY == -304) && (this.bannerAlpha == 64)))) {
                    this.animFrame2 = this.killCount;
                    killLine = 1;
                }
                // 0x12 is stage 18. These two combinations match the ones handleKey uses for the
                // charm dialogs, and the branch comes from deathCount.
                if (((this.stage == 0x12) && (this.charm <= 1)) && (((((this.bannerY == 80)
                        && (this.offsetX == -16)) && ((this.offsetY == -208) && (this.bannerAlpha == 32)))
                        || (((this.bannerY == 80)
                        && (this.offsetX == -32)) && ((this.offsetY == -192) && (this.bannerAlpha == 64)))))) {
                    this.animFrame2 = this.deathCount;
                    deathLine = 1;
                    // charm moves from 0 to 1 the first time this dialog is drawn, not when the
                    // key is pressed. After that, drawStatusPanel shows text block 1 at stage 18.
                    if (this.charm == 0) {
                        this.charm = 1;
                    }
                }
                // Every other conversation on this map always uses branch 0.
                if ((killLine == 0) && (deathLine == 0)) {
                    this.animFrame2 = 0;
                }

                break;
            default:
                break;
        } // end switch (this.stage2)
        // Dialog box background
        GameCanvas.drawRegion(g, this.spriteSheet2, 0, GameCanvas.screenHeight - 63,
                0x00, 0x00, 0xb0, 0x3b);
        g.setColor(0xffffff);
        // Render 3 dialog lines at current text scroll offset
        g.drawString(GameText.dialogueLines[this.eventId][this.animFrame2][this.eventTimer], 15, GameCanvas.screenHeight - 61, 0);
        g.drawString(GameText.dialogueLines[this.eventId][this.animFrame2][this.eventTimer + 1], 15, GameCanvas.screenHeight - 43, 0);
        g.drawString(GameText.dialogueLines[this.eventId][this.animFrame2][this.eventTimer + 2], 15, GameCanvas.screenHeight - 25, 0);

        // Show continue arrow until offset reaches end
        if (eventTimer + 3 < GameText.dialogueLines[this.eventId][this.animFrame2].length) {
            drawFrameSprite(g, (byte) 4);
        }
    }

    /** Handles the talk key (-5 fire or 53) while the player stands at an NPC or a dialog is open. */
    private void handleKey(int keyCode) {
        // Opening a dialog consumes the press. Each later press scrolls down by one line, and the
        // press made while eventTimer equals length - 3 closes it. A 5-line branch takes one press
        // to open, two to scroll and one to close.
        switch (this.stage2) {
            case 2:
                if (keyCode != -5 && keyCode != 53) {
                    break;
                }
                // Opening keeps the current animFrame2, so each conversation with this NPC
                // continues with the branch after the previous one.
                if (!dialogShown && (bannerY == 96 && offsetX == -32 && offsetY == -304 && bannerAlpha == 96
                        || bannerY == 112 && offsetX == -48 && offsetY == -304 && bannerAlpha == 32
                        || bannerY == 96 && offsetX == -64 && offsetY == -304 && bannerAlpha == 64)) {
                    this.dialogShown = true;
                    this.eventId = 0;
                    this.eventTimer = 0;
                    return;
                }
                if (this.dialogShown) {
                    if (this.eventTimer < GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                        this.eventTimer++;
                        return;
                    }
                    if (this.eventTimer == GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                        this.dialogShown = false;
                        // Advances to the next branch after a full read and wraps to 0 after the
                        // last. With 3 branches the order is 0, 1, 2, 0.
                        if (this.animFrame2 < GameText.dialogueLines[this.eventId].length) {
                            animFrame2++;
                        }
                        if (this.animFrame2 == GameText.dialogueLines[this.eventId].length) {
                            this.animFrame2 = 0;
                            return;
                        }
                    }
                }
                break;
            case 3:
                if (keyCode != -5 && keyCode != 53) {
                    break;
                }
                // Each NPC here always shows a fixed branch of eventId 1, chosen by position.
                if (!dialogShown) {
                    if (bannerY == 128 && offsetX == -48 && offsetY == -176 && bannerAlpha == 96
                            || bannerY == 144 && offsetX == -64 && offsetY == -176 && bannerAlpha == 32
                            || bannerY == 128 && offsetX == -80 && offsetY == -176 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventId = 1;
                        this.animFrame2 = 0;
                        this.eventTimer = 0;
                        return;
                    }
                    if (bannerY == 128 && offsetX == -128 && offsetY == -176 && bannerAlpha == 96
                            || bannerY == 144 && offsetX == -144 && offsetY == -176 && bannerAlpha == 32
                            || bannerY == 128 && offsetX == -160 && offsetY == -176 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventId = 1;
                        this.animFrame2 = 1;
                        this.eventTimer = 0;
                        return;
                    }
                    if (bannerY == 80 && offsetX == -80 && offsetY == -112 && bannerAlpha == 96
                            || bannerY == 80 && offsetX == -96 && offsetY == -128 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -112 && offsetY == -112 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventId = 1;
                        this.animFrame2 = 2;
                        this.eventTimer = 0;
                        return;
                    }
                }
                // Any talk press closes the dialog at once, with no scrolling. Only the first
                // three lines of these branches are ever shown.
                if (this.dialogShown) {
                    this.dialogShown = false;
                    return;
                }
                break;
            case 4:
                if (keyCode != -5 && keyCode != 53) {
                    break;
                }
                if (!dialogShown) {
                    // NPC interaction triggers (player position match)
                    if (bannerY == 80 && offsetX == -336 && offsetY == -304 && bannerAlpha == 96
                            || bannerY == 80 && offsetX == -336 && offsetY == -320 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -336 && offsetY == -304 && bannerAlpha == 64) {
                        // animFrame2 is not set here. drawDialog sets it from killCount before the
                        // first scroll press reads it.
                        this.dialogShown = true;
                        this.eventTimer = 0;
                        this.eventId = 2;
                        return;
                    }
                    if (bannerY == 80 && offsetX == -96 && offsetY == -32 && bannerAlpha == 96
                            || bannerY == 80 && offsetX == -112 && offsetY == -48 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -128 && offsetY == -32 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventTimer = 0;
                        if (this.stage == 12) {
                            this.collected[0] = true;
                            this.eventId = 3;
                        }
                        if (this.stage >= 15) {
                            this.eventId = 7;
                        }
                        return;
                    }
                    if ((this.stage <= 18) && (bannerY == 80 && offsetX == -16 && offsetY == -208 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -32 && offsetY == -192 && bannerAlpha == 64)) {
                        // While coinCount is above 0 the coins are added to itemCounts[0] and
                        // action 2 is queued, and no dialog opens. The charm dialogs below only
                        // open once coinCount is 0.
                        if (this.coinCount > 0) {
                            this.actionPending = true;
                            this.pendingAction = 2;
                            this.itemCounts[0] += this.coinCount;
                            return;
                        }
                        if (this.charm < 3) {
                            this.dialogShown = true;
                            this.eventTimer = 0;
                            if (this.stage == 12) {
                                this.collected[1] = true;
                                this.eventId = 4;
                            }
                            if (this.stage == 15) {
                                this.eventId = 8;
                            }
                            if (this.stage == 18) {
                                // charm 0 or 1 gives eventId 12 and charm 2 gives 13. At charm 3
                                // this spot opens nothing.
                                if (this.charm <= 1) {
                                    this.eventId = 12;
                                }
                                if (this.charm == 2) {
                                    this.eventId = 13;
                                }
                            }
                        }
                        return;
                    }
                    if (bannerY == 80 && offsetX == -240 && offsetY == -112 && bannerAlpha == 96
                            || bannerY == 80 && offsetX == -256 && offsetY == -128 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -272 && offsetY == -112 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventTimer = 0;
                        if (this.stage == 12) {
                            this.collected[2] = true;
                            this.eventId = 5;
                        }
                        if ((this.stage >= 15) && (this.stage < 35)) {
                            this.eventId = 9;
                        }
                        if (this.stage >= 36) {
                            this.eventId = 28;
                        }
                        return;
                    }
                    if (bannerY == 80 && offsetX == -144 && offsetY == -320 && bannerAlpha == 96
                            || bannerY == 80 && offsetX == -160 && offsetY == -336 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -176 && offsetY == -320 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventTimer = 0;
                        if (this.stage == 12) {
                            this.collected[3] = true;
                            this.eventId = 6;
                        }
                        if ((this.stage >= 15) && (this.stage < 35)) {
                            this.eventId = 10;
                        }
                        if (this.stage >= 36) {
                            this.eventId = 27;
                        }
                        return;
                    }
                    // This trigger does not test bannerY.
                    if ((this.offsetX == -256) && (this.offsetY == -368) && (this.bannerAlpha == 32)) {
                        if (this.stage == 37) {
                            // With both bonus flags set, the press sets jumped instead of opening
                            // the dialog.
                            if ((this.bonusFlags[0] != 0) && (this.bonusFlags[1] != 0)) {
                                this.jumped = true;
                                return;
                            }
                            this.dialogShown = true;
                            this.eventTimer = 0;
                            this.eventId = 26;
                            return;
                        }
                        if (this.stage == 40) {
                            this.dialogShown = true;
                            this.eventTimer = 0;
                            this.eventId = 32;
                            return;
                        }
                    }
                }
                if (this.dialogShown) {
                    if (this.eventTimer < GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                        this.eventTimer++;
                        return;
                    }
                    if (this.eventTimer >= GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                        this.dialogShown = false;
                        // When this reset applies, the close returns early, so killCount,
                        // deathCount and charm are not advanced for this close.
                        if ((this.level < 10) && (this.boxWidth == 96) && ((this.bannerY == 16) || (this.bannerY == 0))) {
                            this.boxWidth = 80;
                            return;
                        }
                        if (bannerY == 80 && offsetX == -336 && offsetY == -304 && bannerAlpha == 96
                                || bannerY == 80 && offsetX == -336 && offsetY == -320 && bannerAlpha == 32
                                || bannerY == 80 && offsetX == -336 && offsetY == -304 && bannerAlpha == 64) {
                            // Each finished talk with the NPC at offsetX -336 moves to its next
                            // branch, wrapping by the number of eventId 2 branches. drawDialog
                            // reads this value the next time.
                            if (this.killCount < GameText.dialogueLines[this.eventId].length) {
                                this.killCount++;
                            }
                            if (this.killCount == GameText.dialogueLines[this.eventId].length) {
                                this.killCount = 0;
                            }
                        }
                        if ((bannerY == 80 && offsetX == -16 && offsetY == -208 && bannerAlpha == 32
                                || bannerY == 80 && offsetX == -32 && offsetY == -192 && bannerAlpha == 64)
                                && (this.stage == 18)) {
                            if (this.charm <= 1) {
                                if (this.deathCount < GameText.dialogueLines[this.eventId].length) {
                                    this.deathCount++;
                                }
                                if (this.deathCount == GameText.dialogueLines[this.eventId].length) {
                                    this.deathCount = 0;
                                }
                            }
                            // Closing the charm 2 dialog sets charm to 3. That stops this trigger,
                            // and it hides the sprites that both layers draw only while charm < 3.
                            if (this.charm == 2) {
                                this.charm = 3;
                                return;
                            }
                        }
                    }
                }
                break;
            case 6:
                if (keyCode != -5 && keyCode != 53) {
                    break;
                }
                if (!dialogShown) {
                    if (bannerY == 80 && offsetX == -160 && offsetY == -416 && bannerAlpha == 96
                            || bannerY == 80 && offsetX == -176 && offsetY == -432 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -192 && offsetY == -416 && bannerAlpha == 64) {
                        // Stages 28 and 36 are listed alongside < 28 so that only these three
                        // stages open a dialog from this block.
                        if ((this.stage < 28) || (this.stage == 28) || (this.stage == 36)) {
                            if (this.stage < 28) {
                                this.eventId = 15;
                            }
                            if (this.stage == 28) {
                                // paused makes drawStatusPanel and drawSelectionHints show their
                                // stage 28 content.
                                this.paused = true;
                                this.eventId = 23;
                            }
                            if (this.stage == 36) {
                                this.eventId = 25;
                            }
                            this.dialogShown = true;
                            this.eventTimer = 0;
                        }
                        // At stage 40 the press only sets jumped and opens no dialog.
                        if (this.stage == 40) {
                            this.jumped = true;
                        }
                        if (this.stage == 42) {
                            this.dialogShown = true;
                            this.eventTimer = 0;
                            this.eventId = 33;
                        }
                        // Every stage returns here, so a press at this spot is consumed even when
                        // nothing opens.
                        return;
                    }
                    if (bannerY == 80 && offsetX == -80 && offsetY == -176 && bannerAlpha == 96
                            || bannerY == 80 && offsetX == -96 && offsetY == -192 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -112 && offsetY == -176 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventTimer = 0;
                        this.eventId = 16;
                        return;
                    }
                    if (bannerY == 80 && offsetX == -224 && offsetY == -272 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -240 && offsetY == -256 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventTimer = 0;
                        this.eventId = 17;
                        return;
                    }
                    if (bannerY == 80 && offsetX == -144 && offsetY == -16 && bannerAlpha == 96
                            || bannerY == 80 && offsetX == -160 && offsetY == -32 && bannerAlpha == 32
                            || bannerY == 80 && offsetX == -176 && offsetY == -16 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventTimer = 0;
                        this.eventId = 18;
                        return;
                    }
                    if (bannerY == 112 && offsetX == -32 && offsetY == -480 && bannerAlpha == 96
                            || bannerY == 128 && offsetX == -48 && offsetY == -480 && bannerAlpha == 32
                            || bannerY == 112 && offsetX == -64 && offsetY == -480 && bannerAlpha == 64) {
                        this.dialogShown = true;
                        this.eventTimer = 0;
                        this.eventId = 19;
                        return;
                    }
                    if ((bannerY == 80) && (offsetX == -288) && (offsetY == -160) && (bannerAlpha == 64)) {
                        this.dialogShown = true;
                        this.eventTimer = 0;
                        if (this.stage == 18) {
                            this.eventId = 20;
                            // busy lets drawFrontLayer add the two extra stage 18 sprites on this
                            // map while jumped is false.
                            if (!this.busy) {
                                this.busy = true;
                            }
                        }
                        if (this.stage >= 23) {
                            this.eventId = 35;
                        }
                        return;
                    }
                }
                if (this.dialogShown) {
                    if (this.eventTimer < GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                        this.eventTimer++;
                        return;
                    }
                    if (this.eventTimer >= GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                        this.dialogShown = false;
                        return;
                    }
                }
                break;
            case 8:
                // On these maps this code only scrolls and closes a dialog that is already open,
                // and it never opens one.
                if (keyCode != -5 && keyCode != 53 || !this.dialogShown) {
                    break;
                }
                if (this.eventTimer < GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                    ++this.eventTimer;
                    return;
                }
                if (this.eventTimer >= GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                    this.dialogShown = false;
                    return;
                }
                break;
            case 9:
                if (keyCode != -5 && keyCode != 53 || !this.dialogShown) {
                    break;
                }
                if (this.eventTimer < GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                    ++this.eventTimer;
                    return;
                }
                if (this.eventTimer >= GameText.dialogueLines[this.eventId][this.animFrame2].length - 3) {
                    this.dialogShown = false;
                }
                break;
            default:
                break;
        }
    }
}
