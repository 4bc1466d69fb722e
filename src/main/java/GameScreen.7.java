import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Scene state lives in fields shared by every stage. Each stage handler reads and changes them, so
 * a stage inherits whatever the previous one left unless it sets a value itself.
 */
public final class GameScreen implements Renderable {
    private Image spriteSheet;
    private Image heroImage;
    private Image iconImage;
    private Image cursorImage;
    private Image actorSheet;
    private Image npcSheet;
    private Image effectImage;
    private Image risingActorSheet;
    private Image strikeEffectSheet;
    private Image spellEffectSheet;
    private Image cursorImage2;
    private Image bossImage;

    private int frameDelay2 = 30;
    private int level = 1;
    private byte stage2 = 1;
    private int exp;
    private int counter;
    private int coins;
    private byte coinCount;
    private byte[] collectedFlags = new byte[5];
    private byte charm;
    private byte[] counters = new byte[3];
    private byte[] bonusFlags = new byte[2];
    private boolean paused;
    public static byte act = 1;
    private byte equipKind;
    private SmsSender listener;
    private String playerName;
    private String weaponName = "sword";
    private byte difficulty;
    private int frameDelay = 200;
    private RecordStore recordStore;
    private Random random = new Random();
    private boolean animating = true;
    private byte stage = 1;
    private boolean dirty;
    private int actionDelay;
    private int offsetX = -64;
    private int offsetY = -64;
    private byte fade;
    private boolean booty;
    private int dialogCount;
    private int dialogIndex;
    private int animFrame = 51;
    private int roleX;
    private int roleHeight = 18;
    private int barHeight;
    private int tick;
    private int acCount;
    private byte direction = 1;
    private int shakeX;
    private int shakeY;
    private int boxWidth = 80;
    private int bannerY = 80;
    private int enemyTimer;
    private int bannerAlpha;
    private int frameSpeed = 21;
    private byte bossId = -1;
    private byte cursorIndex = -1;
    private byte menuIndex2;
    private byte animCounter;
    private int animFrame3;
    private byte fightTimer;
    private int animFrame4;
    private long startTime;
    private long lastTickTime;
    private boolean isPlaying;
    private boolean dialogOpen;
    private int cursorX = 50;
    private int cursorY = 32;
    private int cursorBob;
    private int fadeAlpha;
    private int glowFrame;
    private int cursorWidth = 26;
    private int killCount;
    private int animStep;
    private byte bonusType;

    // Draws the cutscene step that belongs to the current stage.
    private void drawDialogBox(Graphics graphics) {
        // Only stages 1 to 60 have a scene; any other value draws nothing. Handlers step their
        // counters each time they are called, so scene speed follows how often this method runs.
        switch (stage) {
            case 1: {
                // These are set on every frame while stage 1 shows. From -128 and -64, the
                // 16-pixel steps of stage 15 need 5 moves in x and 15 in y, if nothing changes the
                // offsets in between.
                offsetX = -128;
                offsetY = -64;
                this.drawIntroScreen(graphics);
                break;
            }
            case 2: {
                this.drawMessageWhite(graphics);
                break;
            }
            case 3: {
                this.drawCreditsScreen(graphics);
                break;
            }
            case 4: {
                this.drawMessageRed(graphics);
                break;
            }
            case 5: {
                this.drawMessageWhiteB(graphics);
                break;
            }
            case 6: {
                this.drawIdleScreen(graphics);
                break;
            }
            case 7: {
                this.drawMessageWhiteC(graphics);
                break;
            }
            case 8: {
                this.drawIdleScreenB(graphics);
                break;
            }
            case 9: {
                this.drawMessageWhiteD(graphics);
                break;
            }
            case 10: {
                this.drawSwordScreen(graphics);
                break;
            }
            case 11: {
                this.drawEmptyScreen(graphics);
                break;
            }
            case 12: {
                this.drawMessageWhiteE(graphics);
                break;
            }
            case 13: {
                this.drawFlyingSwordScene(graphics);
                break;
            }
            case 14: {
                this.drawSwordHitScene(graphics);
                break;
            }
            case 15: {
                this.drawHeroApproachScene(graphics);
                break;
            }
            case 16: {
                this.drawHeroWalkScene(graphics);
                break;
            }
            case 17: {
                this.drawFadeInScene(graphics);
                break;
            }
            case 18: {
                this.drawBossEntryScene(graphics);
                break;
            }
            case 19: {
                this.drawBossWarningScene(graphics);
                break;
            }
            case 20: {
                this.drawBossRetreatScene(graphics);
                break;
            }
            case 21: {
                this.drawBossExitScene(graphics);
                break;
            }
            case 22: {
                this.drawBossFallScene(graphics);
                break;
            }
            case 23: {
                this.drawStage23Prompt(graphics);
                break;
            }
            case 24: {
                this.drawFadeOutScene(graphics);
                break;
            }
            case 25: {
                this.drawItemRiseScene(graphics);
                break;
            }
            case 26: {
                this.drawTitleSlideScene(graphics);
                break;
            }
            case 27: {
                this.drawStage27Prompt(graphics);
                break;
            }
            case 28: {
                this.drawStage28Prompt(graphics);
                break;
            }
            case 29: {
                this.drawStage29Text(graphics);
                break;
            }
            case 30: {
                this.drawStage30Prompt(graphics);
                break;
            }
            case 31: {
                this.drawBannerScene(graphics);
                break;
            }
            case 32: {
                this.drawStage32Prompt(graphics);
                break;
            }
            case 33: {
                this.drawFinalBossScene(graphics);
                break;
            }
            case 34: {
                this.drawFinalScene(graphics);
                break;
            }
            case 35: {
                this.drawStage35Prompt(graphics);
                break;
            }
            case 36: {
                this.drawStage36Prompt(graphics);
                break;
            }
            case 37: {
                this.drawStage37Prompt(graphics);
                break;
            }
            case 38: {
                this.drawPageText(graphics);
                break;
            }
            case 39: {
                this.drawScenePause(graphics);
                break;
            }
            case 40: {
                this.drawSceneWait(graphics);
                break;
            }
            case 41: {
                this.drawFadeDialog(graphics);
                break;
            }
            case 42: {
                this.drawSceneEnd(graphics);
                break;
            }
            case 43: {
                this.drawSceneIdle(graphics);
                break;
            }
            case 44: {
                this.drawIntroSequence(graphics);
                break;
            }
            case 45: {
                this.drawScrollingDialog(graphics);
                break;
            }
            case 46: {
                this.drawPromptBlink(graphics);
                break;
            }
            case 47: {
                this.drawFadeOutCharacter(graphics);
                break;
            }
            case 48: {
                this.drawStage48Scene(graphics);
                break;
            }
            case 49: {
                this.drawSlideMove(graphics);
                break;
            }
            case 50: {
                this.drawDropLetter(graphics);
                break;
            }
            case 51: {
                this.drawFadeToBlack(graphics);
                break;
            }
            case 52: {
                this.drawFlashCharacter(graphics);
                break;
            }
            case 53: {
                this.drawSlideDownAction(graphics);
                break;
            }
            case 54: {
                this.drawFinalFrame(graphics);
                break;
            }
            case 55: {
                this.drawFadeText(graphics);
                break;
            }
            case 56: {
                this.drawSceneLoop(graphics);
                break;
            }
            case 57: {
                this.drawStage57Scene(graphics);
                break;
            }
            case 58: {
                this.drawScrollEnd(graphics);
                break;
            }
            case 59: {
                this.drawEntry(graphics);
                break;
            }
            case 60: {
                this.drawCredits(graphics);
                break;
            }
        }
    }

    private void drawIntroScreen(Graphics g) {
        MainCanvas.drawRegion(g, this.cursorImage, 80, 80, 0, 0, 35, 48);
        MainCanvas.drawRegion(g, this.heroImage, 110, 80, 0, 64, 20, 32);
        this.drawTextBox(g);
    }

    private void drawMessageWhite(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        // Script.scriptLines is indexed by stage - 1, so stage numbers start at 1 and each text
        // stage needs a row. Lines sit 20 pixels apart from y = 10, and anchor 0 is treated as
        // top-left.
        for(int i1 = 0; i1 < Script.scriptLines[stage - 1].length; ++i1) {
            g.drawString(Script.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawCreditsScreen(Graphics g) {
        MainCanvas.drawRegion(g, this.cursorImage, 80, 80, 0, 0, 67, 48);
        this.drawTextBox(g);
    }

    private void drawMessageRed(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFF0000);
        for(int i1 = 0; i1 < Script.scriptLines[stage - 1].length; ++i1) {
            // Same layout as the white pages, but indented to x = 20.
            g.drawString(Script.scriptLines[stage - 1][i1], 20, 10 + i1 * 20, 0);
        }
    }

    private void drawMessageWhiteB(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < Script.scriptLines[stage - 1].length; ++i1) {
            g.drawString(Script.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawIdleScreen(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawMessageWhiteC(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < Script.scriptLines[stage - 1].length; ++i1) {
            g.drawString(Script.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawIdleScreenB(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawMessageWhiteD(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < Script.scriptLines[stage - 1].length; ++i1) {
            g.drawString(Script.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawSwordScreen(Graphics g) {
        MainCanvas.drawRegion(g, this.actorSheet, 80, 32, 103, 0 + glowFrame, 29, 32);
        this.setFieldY(0, 26);
        this.drawCursor(g);
        MainCanvas.drawRegion(g, this.heroImage, 80, 80, 0, 32, 21, 32);
        this.drawTextBox(g);
    }

    private void drawEmptyScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < Script.scriptLines[stage - 1].length; ++i1) {
            g.drawString(Script.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawMessageWhiteE(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < Script.scriptLines[stage - 1].length; ++i1) {
            g.drawString(Script.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawFlyingSwordScene(Graphics g) {
        drawSpriteOffset(g, this.npcSheet, 286, 192, 41, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.npcSheet, 311, 192, 0, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.heroImage, 336, 192, 0, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.actorSheet, 361, 192, 61, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.actorSheet, 386, 192, 40, 0, 21, 32, 0, 0);
        // The rising sprite is drawn at 328 - acCount, so it climbs from 328 to 228 as acCount
        // goes from 0 to 100.
        drawSpriteOffset(g, this.risingActorSheet, 336, 328 - this.acCount, this.animFrame, 0, 23, 32, 0, 0);
        // acCount grows by 2 per frame, so the rise takes 50 frames from 0. The walk frame flips
        // between 51 and 74 every fourth frame, because tick resets once it passes 3.
        if(this.acCount < 100) {
            ++this.tick;
            this.acCount += 2;
            if(this.tick > 3) {
                this.animFrame = this.animFrame == 51 ? 74 : 51;
                this.tick = 0;
            }
        }
        // This tests >= rather than ==, so an odd acCount that steps past 100 still ends the rise.
        if(this.acCount >= 100) {
            this.drawTextBox(g);
        }
    }

    private void drawSwordHitScene(Graphics g) {
        drawSpriteOffset(g, this.npcSheet, 286, 192, 41, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.npcSheet, 311, 192, 0, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.heroImage, 336, 192, 0, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.actorSheet, 361, 192, 61, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.actorSheet, 386, 192, 40, 0, 21, 32, 0, 0);
        // The hit timeline is keyed to exact tick values: frame 26 at ticks 2 and 18, frame 0 at 4
        // and 20, animStep 13 at 6 and 22, and the strike effect on ticks 6 to 41. tick must enter
        // below 2 for every step to fire.
        if(this.tick < 42) {
            drawSpriteOffset(g, this.risingActorSheet, 336, 328 - this.acCount, this.animFrame, 0, 26, 32, 0, 0);
        }
        ++this.tick;
        if(this.tick == 2 || this.tick == 18) {
            this.animFrame = 26;
        }
        if(this.tick == 4 || this.tick == 20) {
            this.animFrame = 0;
        }
        // At tick 6, animStep is set only if it is already 0; at tick 22 it is set regardless.
        if(this.tick == 6 && this.animStep == 0) {
            this.animStep = 13;
        }
        if(this.tick >= 6 && this.tick < 42) {
            drawItemFrame(g, this.strikeEffectSheet, 1, 78, 72, 71, 112, 80, 96);
        }
        if(this.tick == 22) {
            this.animStep = 13;
        }
        // tick is clamped at 42, so the scene holds its final 23-wide frame 51 and shows the text
        // box on every later frame.
        if(this.tick >= 42) {
            this.tick = 42;
            this.animFrame = 51;
            drawSpriteOffset(g, this.risingActorSheet, 336, 328 - this.acCount, this.animFrame, 0, 23, 32, 0, 0);
            this.drawTextBox(g);
        }
    }

    private void drawHeroApproachScene(Graphics g) {
        // The offsets move 16 pixels per frame toward -48 and -304. Both must start a multiple of
        // 16 away; otherwise they overshoot back and forth and the block below never runs.
        if(this.offsetX > -48) {
            this.offsetX -= 16;
        }
        if(this.offsetX < -48) {
            this.offsetX += 16;
        }
        if(this.offsetY > -304) {
            this.offsetY -= 16;
        }
        if(this.offsetY < -304) {
            this.offsetY += 16;
        }
        if(this.offsetX == -48 && this.offsetY == -304) {
            // dialogIndex walks left 4 per frame down to 104, and the walk frame toggles between
            // 18 and 36 every five frames. It must start a multiple of 4 above 104 to stop exactly
            // there and switch to standing frame 0.
            if(this.dialogIndex > 104) {
                ++this.tick;
                this.dialogIndex -= 4;
                if(this.tick > 4) {
                    this.animFrame = this.animFrame == 18 ? 36 : 18;
                    this.tick = 0;
                }
            }
            if(this.dialogIndex == 104) {
                this.animFrame = 0;
            }
            MainCanvas.drawRegion(g, this.iconImage, this.dialogIndex, 64, this.animFrame, this.roleX, 18, 32);
            // cursorY rises 4 per frame while negative. The text box below appears only when
            // cursorY is exactly 0, so a positive value, or a negative one off the 4-step grid,
            // never shows it.
            if(this.cursorY < 0) {
                this.cursorY += 4;
            }
            this.setFieldY(0, 26);
            this.drawCursor(g);
            // fadeAlpha drops 4 per frame to 128. The NPC below is drawn at 304 + fadeAlpha, so it
            // moves by the same amount.
            if(this.fadeAlpha > 128) {
                this.setFieldX(400, 0);
                this.fadeAlpha -= 4;
            }
            drawSpriteOffset(g, this.npcSheet, 160, 304 + this.fadeAlpha, 21, 0, 21, 32, 0, this.glowFrame);
            // boxWidth steps by 4 up to 16 and calls stepAnimCycle on each step. Once it is 16,
            // enemyTimer is zeroed on every frame.
            if(this.boxWidth < 16) {
                this.boxWidth += 4;
                this.stepAnimCycle();
            }
            if(this.boxWidth == 16) {
                this.enemyTimer = 0;
            }
            if(this.cursorY == 0) {
                this.drawTextBox(g);
            }
            this.drawPlayerSprite(g);
        }
    }

    private void drawHeroWalkScene(Graphics g) {
        MainCanvas.drawRegion(g, this.iconImage, this.dialogIndex, 64, this.animFrame, this.roleX, this.roleHeight, 32);
        this.drawCursor(g);
        drawSpriteOffset(g, this.npcSheet, 160, 304 + this.fadeAlpha, 21, 0, 21, 32, 0, this.glowFrame);
        this.drawPlayerSprite(g);
        // direction holds the phase number, 1 to 4. Each phase moves to the next one itself, and
        // phase 4 is the last.
        switch(this.direction) {
            case 1: {
                // While bonusType is positive, updatePhase(16) runs every frame and the timeline
                // below is held.
                if(this.bonusType > 0) {
                    this.updatePhase(16);
                }
                if(this.animStep > 0) {
                    drawItemFrame(g, this.strikeEffectSheet, 1, 108, 102, 101, 80, 48, 64);
                }
                if(this.bonusType == 0 && this.animStep == 0) {
                    // Counted from tick 0: from tick 4 the standing frame shows, and ticks 8 to 11
                    // show the 20/24 pose, which overrides the assignment above in the same frame.
                    // At tick 12, tick resets, animStep becomes 18 and phase 2 starts.
                    ++this.tick;
                    if(this.tick >= 4) {
                        this.animFrame = 0;
                        this.roleX = 64;
                        this.roleHeight = 18;
                    }
                    if(this.tick >= 8 && this.tick < 12) {
                        this.animFrame = 20;
                        this.roleHeight = 24;
                    }
                    if(this.tick >= 12) {
                        this.animFrame = 0;
                        this.roleX = 32;
                        this.roleHeight = 18;
                        this.tick = 0;
                        this.animStep = 18;
                        this.direction = 2;
                    }
                }
                break;
            }
            case 2: {
                if(this.animStep > 0) {
                    drawItemFrame(g, this.spellEffectSheet, 2, 13, 8, 8, 60, 60, 60);
                }
                // These three are rewritten on every frame of phase 2. On the frame animStep is 0,
                // enemyTimer and bannerAlpha are overwritten with 0 and 96 before moving on.
                // animStep is not lowered in this method.
                this.enemyTimer = 48;
                this.bannerAlpha = 128;
                this.frameSpeed = 20;
                if(this.animStep == 0) {
                    this.enemyTimer = 0;
                    this.bannerAlpha = 96;
                    this.animStep = 18;
                    this.direction = 3;
                }
                break;
            }
            case 3: {
                if(this.tick < 16) {
                    ++this.tick;
                    this.setFieldY(0, 26);
                }
                // Raising tick to 17 makes the setup above run once. The choice frame then draws
                // on every frame until animStep is 0.
                if(this.tick == 16) {
                    this.animStep = 9;
                    this.tick = 17;
                }
                if(this.tick == 17) {
                    drawChoiceFrame(g, 1, this.strikeEffectSheet, 60, 80, 100, 100, 20, 50, 60, 75);
                    this.animFrame = 44;
                    this.roleX = 64;
                    this.roleHeight = 19;
                    if(this.animStep == 0) {
                        this.animFrame = 0;
                        this.roleX = 0;
                        this.roleHeight = 18;
                        this.direction = 4;
                    }
                }
                break;
            }
            case 4: {
                // dialogIndex walks right 4 per frame to 192, which takes 22 frames from 104. Past
                // 160, cursorY climbs back to 32 and fadeAlpha drops to 96, both in 4-unit steps.
                if(this.dialogIndex < 192) {
                    ++this.tick;
                    this.dialogIndex += 4;
                    if(this.tick > 4) {
                        this.animFrame = this.animFrame == 18 ? 36 : 18;
                        this.tick = 0;
                    }
                }
                if(this.dialogIndex >= 160) {
                    if(this.cursorY < 32) {
                        this.setFieldY(0, 26);
                        this.cursorY += 4;
                    }
                    if(this.fadeAlpha > 96) {
                        this.setFieldX(400, 0);
                        this.fadeAlpha -= 4;
                    }
                }
                // The text box shows only at exactly 192, so dialogIndex must stay a multiple of 4
                // away from it.
                if(this.dialogIndex == 192) {
                    this.animFrame = 0;
                    this.drawTextBox(g);
                }
                break;
            }
        }
    }

    private void drawFadeInScene(Graphics g) {
        switch(this.direction) {
            // Phase 1 blanks the screen for 7 frames, counted from tick 0, while setting the
            // offsets and cursor geometry that phase 2 uses. tick is not reset on the way out.
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                this.offsetX = -256;
                this.offsetY = -160;
                this.cursorX = 80;
                this.cursorY = 72;
                this.cursorBob = 52;
                this.cursorWidth = 23;
                ++this.tick;
                if(this.tick > 6) {
                    this.direction = 2;
                }
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.npcSheet, 286, 192, 41, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.npcSheet, 311, 192, 0, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.heroImage, 336, 192, 0, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.actorSheet, 361, 192, 61, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.actorSheet, 386, 192, 40, 0, 21, 32, 0, 0);
                this.drawCursor(g);
                this.setFieldY(51, 74);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossEntryScene(Graphics g) {
        switch(this.direction) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                ++this.tick;
                // This gives 7 black frames when tick starts at 0. tick is left above 6
                // afterwards.
                if(this.tick > 6) {
                    this.direction = 2;
                }
                break;
            }
            case 2: {
                this.setFieldX(400, 0);
                drawSpriteOffset(g, this.actorSheet, 448, 480, 42, 0, 21, 27, 0, this.glowFrame);
                drawSpriteOffset(g, this.effectImage, 464, 512, 40, 0, 19, 32, 0, 0);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.npcSheet, 416, 512, 21, 0, 19, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossWarningScene(Graphics g) {
        this.setFieldX(400, 0);
        switch(this.direction) {
            case 1: {
                drawSpriteOffset(g, this.actorSheet, 448, 480, 42, 0, 21, 27, 0, this.glowFrame);
                drawSpriteOffset(g, this.effectImage, 464, 508, 40, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.npcSheet, 416, 512, 21, 0, 19, 32, 0, 0);
                ++this.tick;
                // Phase 1 lasts 7 frames and phase 2 lasts 25, each counted from tick 0. tick is
                // reset at both hand-offs.
                if(this.tick > 6) {
                    this.tick = 0;
                    this.direction = 2;
                }
                break;
            }
            case 2: {
                // cursorImage2 is drawn at the same spot the actorSheet sprite used in phase 1.
                drawSpriteOffset(g, this.cursorImage2, 448, 480, 0, 0, 20, 27, 0, this.glowFrame);
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.npcSheet, 416, 512, 21, 0, 19, 32, 0, 0);
                ++this.tick;
                if(this.tick > 24) {
                    this.tick = 0;
                    this.direction = 3;
                }
                break;
            }
            case 3: {
                drawSpriteOffset(g, this.cursorImage2, 400, 480, 0, 0, 20, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.npcSheet, 400, 512, 21, 0, 19, 32, 0, this.glowFrame);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossRetreatScene(Graphics g) {
        this.setFieldX(400, 0);
        switch(this.direction) {
            case 1: {
                drawSpriteOffset(g, this.cursorImage2, 400, 400 + this.acCount, 0, 0, 20, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.npcSheet, 400, 512, 21, 0, 19, 32, 0, this.glowFrame);
                // acCount drops 8 per frame, so from 0 the sprite moves 32 pixels in 4 frames. The
                // <= test ends the phase even when acCount is off the 8-step grid.
                if(this.acCount > -32) {
                    this.acCount -= 8;
                }
                if(this.acCount <= -32) {
                    this.direction = 2;
                }
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.npcSheet, 400, 496, 0, 0, 21, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossExitScene(Graphics g) {
        this.setFieldX(400, 0);
        switch(this.direction) {
            case 1: {
                // Here acCount is stepped before drawing, so the first frame already shows the
                // moved sprite. If acCount is already at or below -32, this phase ends after one
                // frame.
                if(this.acCount > -32) {
                    this.acCount -= 8;
                }
                if(this.acCount <= -32) {
                    this.direction = 2;
                }
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.npcSheet, 400, 432 + this.acCount, 21, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 400, 512, 0, 32, 21, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossFallScene(Graphics g) {
        this.setFieldX(400, 0);
        switch(this.direction) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                ++this.tick;
                if(this.tick > 6) {
                    this.tick = 0;
                    this.direction = 2;
                }
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.effectImage, 400, 480, 21, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 400, 512, 0, 32, 21, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawStage23Prompt(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawFadeOutScene(Graphics g) {
        switch(this.direction) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                ++this.tick;
                if(this.tick > 6) {
                    this.tick = 0;
                    this.direction = 2;
                }
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.effectImage, 410, 528, 40, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 384, 528, 0, 32, 21, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawItemRiseScene(Graphics g) {
        this.setFieldX(400, 0);
        switch(this.direction) {
            case 1: {
                drawSpriteOffset(g, this.effectImage, 410, 512, 40, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 384, 528, 0, 32, 21, 32, 0, 0);
                ++this.tick;
                // After 7 frames acCount is reset, so the rise in phase 2 starts from 0.
                if(this.tick > 6) {
                    this.tick = 0;
                    this.acCount = 0;
                    this.direction = 2;
                }
                break;
            }
            case 2: {
                // acCount climbs 2 per frame to 24, lifting the item from 512 to 488 over 12
                // frames.
                if(this.acCount < 24) {
                    this.acCount += 2;
                }
                drawSpriteOffset(g, this.effectImage, 410, 512 - this.acCount, 21, 0, 19, 32, 0, this.glowFrame);
                drawSpriteOffset(g, this.heroImage, 384, 528, 0, 32, 21, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawTitleSlideScene(Graphics g) {
        switch(this.direction) {
            case 1: {
                // bannerY falls 2 per frame and must hit exactly 72. An odd distance stops it at
                // 71, and phase 2 never starts. From 80 the fall takes 4 frames.
                if(this.bannerY > 72) {
                    this.bannerY -= 2;
                }
                if(this.bannerY == 72) {
                    this.bannerY = 96;
                    this.enemyTimer = 0;
                    this.direction = 2;
                }
                this.animFrame3 = 1;
                this.updateAnimFrame();
                this.drawPlayerSprite(g);
                break;
            }
            case 2: {
                this.drawPlayerSprite(g);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawStage27Prompt(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawStage28Prompt(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawStage29Text(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < Script.scriptLines[stage - 1].length; ++i1) {
            g.drawString(Script.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawStage30Prompt(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawBannerScene(Graphics g) {
        switch(this.direction) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                ++this.tick;
                // After 7 black frames, the banner, box and scroll values are set for phase 2.
                // Stage 33 later scrolls from these offsets.
                if(this.tick > 6) {
                    this.bannerY = 80;
                    this.boxWidth = 80;
                    this.offsetX = -448;
                    this.offsetY = -80;
                    this.bannerAlpha = 32;
                    this.direction = 2;
                }
                break;
            }
            case 2: {
                this.setFieldX(400, 0);
                drawSpriteOffset(g, this.npcSheet, 528, 128, 0, 0, 21, 32, 0, this.glowFrame);
                this.drawPlayerSprite(g);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawStage32Prompt(Graphics g) {
        this.drawPlayerSprite(g);
        this.drawTextBox(g);
    }

    private void drawFinalBossScene(Graphics g) {
        this.setFieldX(400, 0);
        drawSpriteOffset(g, this.bossImage, 288, 416, 0, 0, 20, 32, 0, this.glowFrame);
        drawSpriteOffset(g, this.effectImage, 288, 448, 40, 0, 19, 32, 0, 0);
        switch(this.direction) {
            case 1: {
                // offsetX moves only right and offsetY only up, 8 per frame. From -448 and -80,
                // both need 32 steps and arrive together. An offsetX above -192, an offsetY below
                // -336, or a start off the 8-pixel grid never meets both targets, and phase 2
                // never begins.
                if(this.offsetX < -192) {
                    this.offsetX += 8;
                }
                if(this.offsetY > -336) {
                    this.offsetY -= 8;
                }
                if(this.offsetX == -192 && this.offsetY == -336) {
                    this.bannerAlpha = 0;
                    this.bannerY = -32;
                    this.boxWidth = 60;
                    this.direction = 2;
                }
                break;
            }
            case 2: {
                // bannerY climbs 2 per frame from -32 to 96, which takes 64 frames. The text box
                // shows only at exactly 96.
                if(this.bannerY < 96) {
                    this.bannerY += 2;
                    this.animFrame3 = 2;
                    this.updateAnimFrame();
                }
                this.drawPlayerSprite(g);
                if(this.bannerY == 96) {
                    this.bannerAlpha = 96;
                    this.drawTextBox(g);
                }
                break;
            }
        }
    }

    private void drawFinalScene(Graphics g) {
        // These are written on every frame, so whatever earlier stages left in bannerAlpha and
        // boxWidth does not carry into this scene.
        this.bannerAlpha = 0;
        this.boxWidth = 96;
        this.drawPlayerSprite(g);
        drawSpriteOffset(g, this.effectImage, 288, 448, 40, 0, 19, 32, 0, 0);
        this.drawTextBox(g);
    }

    private void drawStage35Prompt(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawStage36Prompt(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawStage37Prompt(Graphics g) {
        this.drawTextBox(g);
    }
}
