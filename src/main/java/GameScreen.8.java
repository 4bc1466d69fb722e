import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Renderable {
	private Image spriteSheet = null;
	private Image heroImage = null;
	private Image spriteSheet2 = null;
	private Image iconImage = null;
	private Image cursorImage = null;
	private Image actorSheet = null;
	private Image auxSheetM = null;
	private Image effectImage = null;
	private Image auxSheetP = null;
	private Image auxSheetQ = null;
	private Image cursorImage2 = null;
	private Image bossImage = null;
	private int level = 1;
	private int exp = 0;
	private int coins = 0;
	/**
	 * Static, so the value is shared by every instance.
	 */
	public static byte mode = 1;
	/** 当前场景编号 */
	private byte stage = 1;
	private int imgOffsetX = -64;
	private int imgOffsetY = -64;
	private int currentState = 0;
	private int txWidth = 51;
	private int offsetY;
	private int visibleHeight;
	private int frameCounter = 0;
	private int duration = 0;
	private byte phase = 1;
	private int shapeOffsetX = 0;
	private int shapeOffsetY = 0;
	private int textWidth = 80;
	private int textOffsetY = 80;
	private int animFrameCycle = 0;
	private int colWidth = 0;
	private int animFrameWidth = 21;
	private byte bossId = -1;
	private byte cursorIndex = -1;
	private byte menuIndex = 0;
	private byte animStep = 0;
	private int animTargetState = 0;
	private byte fightTimer = 0;
	private int counter = 0;
	private long startTime = 0L;
	private long elapsedTime = 0L;
	private boolean active = false;
	private boolean done = false;
	private int cursorX = 50;
	private int cursorY = 32;
	private int scrollX = 0;
	private int scrollY = 0;
	private int animSpeed = 0;
	private int panelWidth = 26;
	private boolean showPanel = false;
	private int panelOffsetX = 0;
	private int panelOffsetY = 0;
	private int selectedIndex;
	private int effectTimer;
	private short[] weaponCounts = new short[7];
	private short[] armorCounts = new short[7];
	private Slot[] slots = new Slot[3];
	private int barMaxA = 80;
	private int barMaxB = 40;
	private int barValueA = 80;
	private int barValueB = 40;
	private int attackPower = 10;
	private int defense = 0;
	private byte drawPhase = 0;
	private int cursorY3 = 50;

	/** 绘制文本对话场景的文字页面 */
	private void drawPageText(Graphics graphics) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
		graphics.setColor(0xFFFFFF);
		// stage is 1-based, so stage 0 would index -1. Lines are spaced 20 pixels apart from y 10.
		for (int i = 0; i < DialogueScript.scriptLines[stage - 1].length; i++) {
			graphics.drawString(DialogueScript.scriptLines[stage - 1][i], 10, (i * 20) + 10, 0);
		}
	}

	private void drawScenePause(Graphics graphics) {
		drawTextBox(graphics);
	}

	private void drawSceneWait(Graphics graphics) {
		drawTextBox(graphics);
	}

	private void drawFadeDialog(Graphics graphics) {
		switch (phase) {
		case 1:
			graphics.setColor(0x00000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
			frameCounter++;
			// Counting from 0, the screen stays black for 7 frames before the text box shows.
			// frameCounter is not reset here.
			if (frameCounter > 6) {
				phase = 2;
			}
			break;
		case 2:
			drawTextBox(graphics);
			break;
		}
	}

	private void drawSceneEnd(Graphics graphics) {
		drawTextBox(graphics);
	}

	private void drawSceneIdle(Graphics graphics) {
		drawTextBox(graphics);
	}

	private void drawIntroSequence(Graphics graphics) {
		switch (phase) {
		case 1:
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);

			frameCounter++;
			if (frameCounter > 6) {
				textWidth = 80;
				textOffsetY = 112;
				imgOffsetX = -416;
				imgOffsetY = -336;
				colWidth = 32;
				frameCounter = 0;
				phase = 2;
			}
			break;
		case 2:
			drawPlayerSprite(graphics);
			// duration goes from 0 to 64 in steps of 2, moving the sprite from x 400 to 464, the
			// spot where phase 3 draws it still.
			if (duration < 64) {
				setFieldX(100, 0);
				drawSpriteOffset(graphics, effectImage, 400 + duration, 448, 18, 0, 18, 32, 0, animSpeed);
				duration += 2;

			}
			if (duration >= 64) {
				drawSpriteOffset(graphics, effectImage, 464, 448, 0, 0, 18, 32, 0, 0);
				colWidth = 64;
				phase = 3;
			}
			break;
		case 3:
			drawSpriteOffset(graphics, effectImage, 464, 448, 0, 0, 18, 32, 0, 0);
			drawPlayerSprite(graphics);
			drawTextBox(graphics);
			break;
		}
	}

	private void drawScrollingDialog(Graphics graphics) {

		setFieldX(400, 21);
		drawSpriteOffset(graphics, actorSheet, 496, 368, 0, 230, 21, 36, animSpeed, 0);

		drawSpriteOffset(graphics, effectImage, 464, 448, 0, 0, 18, 32, 0, 0);

		drawPlayerSprite(graphics);

		if (currentState == DialogueScript.scriptLines[stage - 1].length - 9) {

			// Starts only when the box reaches the line nine from the end. textOffsetY drops by 4
			// to exactly 96, so from 112 that takes 4 frames.
			if (textOffsetY > 96) {
				animTargetState = 1;
				updateAnimFrame();
				textOffsetY -= 4;
			}

			if (textOffsetY == 96) {
				animFrameCycle = 0;
			}
		}

		drawTextBox(graphics);
	}

	private void drawPromptBlink(Graphics graphics) {
		switch (phase) {
		case 1:

			setFieldX(400, 21);
			drawSpriteOffset(graphics, actorSheet, 496, 368, 0, 230, 21, 36, animSpeed, 0);
			drawPlayerSprite(graphics);

			frameCounter++;

			// Frame 1 draws column 0, and frames 2 to 4 draw column 54. The counter then resets
			// and effectTimer is set to 18.
			if (frameCounter < 2) {
				drawSpriteOffset(graphics, effectImage, 464, 448, 0, 0, 18, 32, 0, 0);
			}
			if (frameCounter >= 2) {
				drawSpriteOffset(graphics, effectImage, 464, 448, 54, 0, 18, 32, 0, 0);
			}

			if (frameCounter == 4) {
				frameCounter = 0;
				effectTimer = 18;
				phase = 2;
			}
			break;
		case 2:

			setFieldX(400, 21);
			drawSpriteOffset(graphics, actorSheet, 496, 368, 0, 230, 21, 36, animSpeed, 0);

			drawSpriteOffset(graphics, effectImage, 464, 448, 54, 32, 18, 32, 0, 0);

			drawPlayerSprite(graphics);

			drawItemFrame(graphics, auxSheetQ, 2, 80, 75, 75, 96, 96, 96);

			// effectTimer is not decremented in this method, so the text box waits until it
			// reaches 0 elsewhere.
			if (effectTimer == 0) {
				colWidth = 0;
				drawTextBox(graphics);
			}

			break;
		}

	}

	private void drawFadeOutCharacter(Graphics graphics) {
		switch (phase) {
		case 1:
			graphics.setColor(0x00000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);

			frameCounter++;
			if (frameCounter > 6) {
				frameCounter = 0;
				phase = 2;
			}
			break;
		case 2:
			drawSpriteOffset(graphics, effectImage, 64, 448, 0, 32, 18, 32, 0, 0);
			drawPlayerSprite(graphics);
			drawTextBox(graphics);
			break;
		}
	}

	private void drawWalkAway(Graphics graphics) {
		switch (phase) {
		case 1:

			drawSpriteOffset(graphics, effectImage, 64, 448, 36, 0, 18, 32, 0, 0);

			drawPlayerSprite(graphics);

			if (drawPhase > 0) {
				updatePhase(32);
			}

			if (effectTimer > 0) {
				drawItemFrame(graphics, auxSheetP, 1, 68, 62, 61, 130, 98, 114);
			}

			if (drawPhase == 0 && effectTimer == 0) {
				phase = 2;
			}
			break;
		case 2:
			if (duration < 32) {
				duration++;
				setFieldX(400, 0);
				drawSpriteOffset(graphics, effectImage, 64 + duration, 448, 36, 0, 18, 32, 0, animSpeed);
			}

			drawPlayerSprite(graphics);

			if (duration == 32) {
				drawSpriteOffset(graphics, effectImage, 64 + duration, 448, 18, 0, 18, 32, 0, 0);
				if (animSpeed != 0) {
					animSpeed = 0;
				}
				phase = 3;
			}
			break;
		case 3:

			// From 32, steps of 4 reach 112 exactly after 20 frames.
			if (duration < 112) {
				duration += 4;
			}
			setFieldX(100, 0);
			drawSpriteOffset(graphics, effectImage, 64 + duration, 448, 18, 0, 18, 32, 0, animSpeed);

			drawPlayerSprite(graphics);

			if (duration >= 112) {
				colWidth = 96;
				animFrameWidth = 21;
				phase = 4;
			}
			break;
		case 4:
			drawPlayerSprite(graphics);
			drawTextBox(graphics);
			break;
		}
	}

	private void drawSlideMove(Graphics graphics) {
		switch (phase) {
		case 1:

			// Phase 2 needs imgOffsetX to land exactly on -112 and imgOffsetY exactly on -160.
			// Both move in steps of 2, and imgOffsetY only ever rises, so it must start at or
			// below -160 with an even gap.
			if (imgOffsetX > -112) {
				textWidth -= 2;
				imgOffsetX -= 2;			}
			if (imgOffsetX < -112) {
				textWidth -= 2;
				imgOffsetX += 2;			}
			if (imgOffsetY < -160) {
				textOffsetY += 2;
				imgOffsetY += 2;			}
			if (imgOffsetX == -112 && imgOffsetY == -160) {
				phase = 2;
			}
			break;
		case 2:
			if (textOffsetY > 80) {
				textOffsetY -= 2;
				animTargetState = 1;
				updateAnimFrame();
			}
			if (textOffsetY == 80) {
				phase = 3;
			}

			break;
		case 3:
			drawTextBox(graphics);
			break;
		}
		drawPlayerSprite(graphics);
	}

	/**
	 * duration rises by 2 until it equals 96 exactly, so it must start even and at most 96.
	 * Otherwise phase 2 is never reached.
	 */
	private void drawDropLetter(Graphics graphics) {
		drawPlayerSprite(graphics);
		setFieldX(400, 23);
		drawSpriteOffset(graphics, bossImage, 192, 400 - duration, 0, 134, 23, 32, animSpeed, 0);

		switch (phase) {
		case 1:
			if (duration < 96) {
				duration += 2;
			}
			if (duration == 96) {
				phase = 2;
			}
			break;
		case 2:
			drawTextBox(graphics);
			break;
		}
	}

	private void drawFadeToBlack(Graphics graphics) {
		switch (phase) {
		case 1:

			graphics.setColor(0x00000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);

			frameCounter++;
			if (frameCounter > 6) {
				textWidth = 55;
				textOffsetY = 88;
				imgOffsetX = -112;
				imgOffsetY = -384;
				colWidth = 96;
				frameCounter = 0;
				animSpeed = 22;
				phase = 2;
			}
			break;
		case 2:
			drawPlayerSprite(graphics);
			setFieldX(600, 22);
			drawSpriteOffset(graphics, bossImage, 225, 467, 0, 303, 22, 37, animSpeed, 0);
			drawTextBox(graphics);
			break;
		}
	}

	private void drawFlashCharacter(Graphics graphics) {
		switch (phase) {
		case 1:
			// shapeOffsetY falls by 1 per frame from 0 to -50, taking 50 frames before the text
			// box appears.
			if (shapeOffsetY > -50) {
				shapeOffsetY -= 1;
			}
			if (shapeOffsetY == -50) {
				phase = 2;
			}
			break;
		case 2:
			drawTextBox(graphics);
			break;
		}

		drawSpriteOffset(graphics, heroImage, 170, 472, 24, 128, 24, 32, 0, 0);
		drawAnimatedFrame(graphics, auxSheetQ, 118, 110, 110, 60 + shapeOffsetY, 60 + shapeOffsetY, 60 + shapeOffsetY);
		drawSpriteOffset(graphics, bossImage, 225, 467, 25, 340, 24, 37, 0, 0);
		drawAnimatedFrame(graphics, auxSheetQ, 98, 90, 90, 90 + shapeOffsetY, 90 + shapeOffsetY, 90 + shapeOffsetY);
		drawAnimatedFrame(graphics, auxSheetQ, 138, 130, 130, 90 + shapeOffsetY, 90 + shapeOffsetY, 90 + shapeOffsetY);

		// Reloading to 7 and then decrementing makes effectTimer cycle 6 down to 0, a 7-frame
		// period.
		if (effectTimer == 0) {
			effectTimer = 7;
		}

		if (effectTimer > 0) {
			effectTimer = effectTimer - 1;
		}
	}

	/**
	 * Each phase ends only on exact equality: duration must be a multiple of 8 to reach 0,
	 * shapeOffsetX must start at 0 or -15, and shapeOffsetY must be 20 minus a multiple of 10
	 * (from -50 that takes 7 frames).
	 */
	private void drawSlideDownAction(Graphics graphics) {
		switch (phase) {
		case 1:
			drawSpriteOffset(graphics, heroImage, 170, 472, 24, 128, 24, 32, 0, 0);

			if (duration > 0) {
				duration = duration - 8;
				drawSpriteOffset(graphics, effectImage, 192, 472 + duration, 40, 0, 19, 32, 0, 0);
			}

			drawAnimatedFrame(graphics, auxSheetQ, 118, 110, 110, 60 + shapeOffsetY, 60 + shapeOffsetY, 60 + shapeOffsetY);
			drawSpriteOffset(graphics, bossImage, 225, 467, 25, 340, 24, 37, 0, 0);
			drawAnimatedFrame(graphics, auxSheetQ, 98, 90, 90, 90 + shapeOffsetY, 90 + shapeOffsetY, 90 + shapeOffsetY);
			drawAnimatedFrame(graphics, auxSheetQ, 138, 130, 130, 90 + shapeOffsetY, 90 + shapeOffsetY, 90 + shapeOffsetY);

			if (effectTimer == 0) {
				effectTimer = 7;
			}
			if (effectTimer > 0) {
				effectTimer = effectTimer - 1;
			}

			if (duration == 0) {
				phase = 2;
			}
			break;
		case 2:

			drawSpriteOffset(graphics, heroImage, 170, 472, 0, 96, 21, 32, 0, 0);

			drawSpriteOffset(graphics, actorSheet, 192, 472 + duration, 18, 0, 18, 32, 0, 0);

			drawAnimatedFrame(graphics, auxSheetQ, 118 + shapeOffsetX, 110 + shapeOffsetX, 110 + shapeOffsetX,
					70 + shapeOffsetY, 70 + shapeOffsetY, 70 + shapeOffsetY);
			drawSpriteOffset(graphics, bossImage, 225, 467, 25, 340, 24, 37, 0, 0);

			if (effectTimer == 0) {
				effectTimer = 7;
			}
			if (effectTimer > 0) {
				effectTimer = effectTimer - 1;
			}

			if (shapeOffsetX > -30) {
				shapeOffsetX = shapeOffsetX - 15;
			}
			if (shapeOffsetY < 20) {
				shapeOffsetY = shapeOffsetY + 10;
			}

			if (shapeOffsetX == -30 && shapeOffsetY == 20) {
				phase = 3;
			}
			break;
		case 3:
			GameCanvas.drawRegion(graphics, cursorImage, 70, 93, 32, 0, 24, 27);
			drawSpriteOffset(graphics, heroImage, 170, 472, 0, 96, 21, 32, 0, 0);
			setFieldX(600, 22);
			drawSpriteOffset(graphics, bossImage, 225, 467, 0, 303, 22, 37, animSpeed, 0);
			drawTextBox(graphics);
			break;
		}
	}

	private void drawFinalFrame(Graphics graphics) {

		GameCanvas.drawRegion(graphics, cursorImage, 60, 125, 32, 0, 24, 27);

		drawSpriteOffset(graphics, heroImage, 170, 472, 0, 96, 21, 32, 0, 0);
		drawSpriteOffset(graphics, bossImage, 225, 467, 0, 303, 22, 37, animSpeed, 0);
		setFieldX(600, 22);
		drawTextBox(graphics);
	}

	private void drawFadeText(Graphics graphics) {

		GameCanvas.drawRegion(graphics, cursorImage, 60, 125, 32, 0, 24, 27);

		drawSpriteOffset(graphics, bossImage, 225, 467, 0, 303, 22, visibleHeight, 0, 0);

		// The drawn height shrinks by 2 per frame and is clamped to 20 when phase 1 ends.
		if (visibleHeight > 0) {
			visibleHeight -= 2;
		}

		switch (phase) {
		case 1:

			drawSpriteOffset(graphics, heroImage, 170, 472, 0, 96, 21, 32, 0, 0);

			if (visibleHeight <= 20) {
				visibleHeight = 20;
				phase = 2;
			}
			break;
		case 2:
			drawSpriteOffset(graphics, heroImage, 170, 472, 0, offsetY, 21, 32, 0, 0);
			drawTextBox(graphics);

			if (currentState == DialogueScript.scriptLines[stage - 1].length - 5) {
				offsetY = 0;
			}
			break;
		}
	}

	private void drawSceneLoop(Graphics graphics) {
		drawTextBox(graphics);
	}

	private void drawTitleLine(Graphics graphics) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
		graphics.setColor(0xFFFFFF);
		graphics.drawString(DialogueScript.scriptLines[stage - 1][0], 10, 10, 0);
	}

	/**
	 * Starts fourteen lines from the end. duration falls by 2 to exactly -64, so it must be even
	 * for the resting sprite to be drawn.
	 */
	private void drawScrollEnd(Graphics graphics) {
		drawPlayerSprite(graphics);
		if (currentState >= DialogueScript.scriptLines[stage - 1].length - 14) {
			if (duration > -64) {
				drawSpriteOffset(graphics, effectImage, 224 + duration, 224, 36, 0, 18, 32, 0, animSpeed);
				setFieldX(400, 0);
				duration -= 2;
			}
			if (duration == -64) {
				drawSpriteOffset(graphics, effectImage, 224 + duration, 224, 0, 32, 18, 32, 0, 0);
			}
		}
		drawTextBox(graphics);
	}

	private void drawEntry(Graphics graphics) {
		switch (phase) {
		case 1:
			frameCounter++;
			if (frameCounter >= 3 && frameCounter <= 6) {
				textOffsetY = 76;
			}
			if (frameCounter > 6 && frameCounter <= 9) {
				textOffsetY = 80;
			}
			if (frameCounter > 9) {
				// textWidth grows by 4 until it equals 92, so it needs a gap from 92 that is a
				// multiple of 4. From 80 that takes 3 frames.
				if (textWidth < 92) {
					textWidth += 4;
					animTargetState = 4;
					updateAnimFrame();
				}
				if (textWidth == 92) {
					animFrameCycle = 0;
					phase = 2;
				}

			}
			break;
		case 2:
			drawTextBox(graphics);
			break;
		}
		drawPlayerSprite(graphics);
		drawSpriteOffset(graphics, effectImage, 160, 224, 0, 32, 18, 32, 0, 0);
	}

	/**
	 * Actors appear one by one on frames 3, 6, 9 and 12. Phase 3 starts once the text box reaches
	 * the last three lines.
	 */
	private void drawCredits(Graphics graphics) {

		if (phase < 4) {

			setFieldX(400, 0);

			if (frameCounter < 12) {
				frameCounter++;
			}

			if (frameCounter >= 3) {
				drawSpriteOffset(graphics, actorSheet, 178, 160, 40, 0, 21, 32, 0, animSpeed);
			}
			if (frameCounter >= 6) {
				drawSpriteOffset(graphics, actorSheet, 153, 192, 61, 0, 21, 32, 0, animSpeed);
			}
			if (frameCounter >= 9) {
				drawSpriteOffset(graphics, auxSheetM, 128, 160, 0, 0, 21, 32, 0, animSpeed);
			}
			if (frameCounter >= 12) {
				drawSpriteOffset(graphics, auxSheetM, 103, 192, 41, 0, 21, 32, 0, animSpeed);

				colWidth = 32;
				if (phase == 1) {
					phase = 2;
				}
				txWidth = 40;
			}

			if (currentState == DialogueScript.scriptLines[stage - 1].length - 3) {
				colWidth = 0;
				txWidth = 21;
				if (phase == 2) {
					phase = 3;
				}
			}
			drawPlayerSprite(graphics);
		}

		switch (phase) {
		case 1:

			drawSpriteOffset(graphics, effectImage, 160, 224, 0, 32, 18, 32, 0, 0);
			break;
		case 2:

			drawSpriteOffset(graphics, cursorImage, 160, 224, txWidth, 0, 19, 32, 0, 0);

			drawTextBox(graphics);
			break;
		case 3:
			drawSpriteOffset(graphics, cursorImage, 160, 224, txWidth, 0, 19, 32, 0, 0);

			// frameCounter carries on from 12, so the final scene holds 40 frames before the end
			// screen, which then counts to 62 and stops.
			frameCounter++;
			if (frameCounter >= 52) {
				phase = 4;
			}
			break;
		case 4:

			graphics.setColor(0x00000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);

			graphics.setColor(0xFFFFFF);
			graphics.drawString("\u5168 \u5267 \u7ec8", 40, 80, 0);

			if (frameCounter < 62) {
				frameCounter++;
			}

			break;
		}
	}

	/**
	 * Shows three consecutive lines starting at currentState, so currentState + 2 must be a valid
	 * index into the current stage's script. Frame 4 is drawn only when at least one more line
	 * follows these three.
	 */
	private void drawTextBox(Graphics graphics) {

		GameCanvas.drawRegion(graphics, spriteSheet2, 0, GameCanvas.REGION_HEIGHT - 63, 0, 0, 176, 59);

		graphics.setColor(0xFFFFFF);

		graphics.drawString(DialogueScript.scriptLines[stage - 1][currentState], 15, GameCanvas.REGION_HEIGHT - 61, 0);
		graphics.drawString(DialogueScript.scriptLines[stage - 1][currentState + 1], 15, GameCanvas.REGION_HEIGHT - 43,
				0);
		graphics.drawString(DialogueScript.scriptLines[stage - 1][currentState + 2], 15, GameCanvas.REGION_HEIGHT - 25,
				0);

		if (currentState + 3 < DialogueScript.scriptLines[stage - 1].length) {
			drawFrameSprite(graphics, (byte) 4);
		}
	}

	private void drawPlayerSprite(Graphics graphics) {
		GameCanvas.drawRegion(graphics, heroImage, textWidth, textOffsetY, animFrameCycle, colWidth, animFrameWidth,
				32);
	}

	/**
	 * States 1 to 4 select row offsets 32, 0, 64 and 96 before advancing the frame. State 0 only
	 * resets the column.
	 */
	private void updateAnimFrame() {
		switch (animTargetState) {
		case 0:
			animFrameCycle = 0;
			break;
		case 1:
			colWidth = 32;
			animAnimFrameSet();
			break;
		case 2:
			colWidth = 0;
			animAnimFrameSet();
			break;
		case 3:
			colWidth = 64;
			animAnimFrameSet();
			break;
		case 4:
			colWidth = 96;
			animAnimFrameSet();
			break;
		}
	}

	// Cycles the sprite column through 0, 21, 0, 42 over seven steps.
	private void animAnimFrameSet() {

		animStep++;

		if (animStep < 1) {
			animFrameCycle = 0;
		}

		if (animStep == 1) {
			animFrameCycle = 21;
		}

		if (animStep == 3) {
			animFrameCycle = 0;
		}

		if (animStep == 5) {
			animFrameCycle = 42;
		}

		if (animStep == 7) {
			animFrameCycle = 0;
			animStep = 0;
		}
	}

	/**
	 * Each negative key code shares a case with a digit key. Only stage 15 passes the key on to
	 * checkCollectible.
	 */
	private void handleAnimKey(int key) {
		switch (key) {
		case -1:
		case '2':
			animTargetState = 1;
			break;
		case -2:
		case '8':
			animTargetState = 2;
			break;
		case -3:
		case '4':
			animTargetState = 3;
			break;
		case -4:
		case '6':
			animTargetState = 4;
			break;
		}

		if (stage == 15) {
			checkCollectible(key);
		}
	}

	/**
	 * menuIndex 0 means closed, and nothing is drawn.
	 */
	private void drawMenuByTab(Graphics graphics) {
		switch (menuIndex) {
		case 1:
			drawStatusPage(graphics);
			drawLabel(graphics, "属", "性");
			drawFrameSprite(graphics, (byte) 1);
			break;
		case 2:
			drawEquipPage(graphics);
			drawLabel(graphics, "属", "性");
			drawFrameSprite(graphics, (byte) 2);
			break;
		case 3:
			drawStatusPanel(graphics);
			drawLabel(graphics, "任", "务");
			drawFrameSprite(graphics, (byte) 3);
			break;
		}
	}

	private void drawStatusPage(Graphics graphics) {
		drawPanelBackground(graphics);
		graphics.setColor(0xFFFF00);
		for (int i = 0; i < 5; i++) {
			graphics.drawString(GameText.uiLabels[6 + i], 30, 50 + i * 18, 0);
		}
		graphics.drawString(GameText.uiLabels[4], 30, 140, 0);
		graphics.setColor(0xFFFFFF);
		graphics.drawString(" " + level, 100, 50, 0);
		graphics.drawString(" " + barValueA + "/" + barMaxA, 100, 68, 0);
		graphics.drawString(" " + barValueB + "/" + barMaxB, 100, 86, 0);
		graphics.drawString(" " + attackPower, 100, 104, 0);
		graphics.drawString(" " + defense, 100, 122, 0);
		// (level - 1) * 200 + 200 is level * 200, for example 600 at level 3.
		graphics.drawString(" " + ((level - 1) * 200 + 200) + "/" + exp, 90, 140, 0);
	}

	private void drawEquipPage(Graphics graphics) {
		drawPanelBackground(graphics);
		graphics.setColor(0xFFFF00);
		graphics.drawString(GameText.uiLabels[15], 30, 60, 0);
		graphics.drawString(GameText.uiLabels[14], 30, 80, 0);
		graphics.drawString(GameText.uiLabels[3], 30, 100, 0);
		graphics.setColor(0xFFFFFF);
		// A negative index means nothing is equipped, and the name is skipped.
		if (bossId >= 0) {
			graphics.drawString(GameText.swordNames[bossId], 100, 60, 0);
		}
		if (cursorIndex >= 0) {
			graphics.drawString(GameText.armorNames[cursorIndex], 100, 80, 0);
		}
		graphics.drawString(coins + "", 100, 100, 0);
	}

	/**
	 * Left and right switch tabs only while the menu is open, held between 1 and 3. A value of 0
	 * means closed, and '*' opens the menu on tab 1.
	 */
	private void handleMenuKey(int key) {
		switch (key) {
		case -4:
			if (menuIndex != 0) {
				if (menuIndex < 3) {
					menuIndex++;
				}
			}
			break;
		case -3:
			if (menuIndex != 0) {
				if (menuIndex > 1) {
					menuIndex--;
				}
			}
			break;
		case -6:
			menuIndex = 0;
			break;
		case '*':
			menuIndex = (menuIndex == 0) ? (byte) 1 : (byte) 0;
			break;
		}
	}

	private void drawLabel(Graphics graphics, String str1, String str2) {

		GameCanvas.drawRegion(graphics, spriteSheet2, 53, 10, 0, 0, 35, 20);
		GameCanvas.drawRegion(graphics, spriteSheet2, 88, 10, 141, 0, 35, 20);
		GameCanvas.drawRegion(graphics, spriteSheet2, 53, 30, 0, 49, 35, 10);
		GameCanvas.drawRegion(graphics, spriteSheet2, 88, 30, 141, 49, 35, 10);

		graphics.setColor(0xFFFFFF);
		graphics.drawString(str1, 65, 16, 0);
		graphics.drawString(str2, 95, 16, 0);
	}

	private void drawItemMenu(Graphics graphics) {
		// fightTimer holds the item tab, 1 to 4, with 0 meaning closed.
		switch (fightTimer) {
		case 1:
			drawInventory(graphics);
			drawLabel(graphics, "药", "品");
			drawFrameSprite(graphics, (byte) 1);
			break;
		case 2:
			drawItemList(graphics, weaponCounts, GameText.swordNames);
			drawLabel(graphics, "武", "器");
			drawFrameSprite(graphics, (byte) 2);
			break;
		case 3:
			drawItemList(graphics, armorCounts, GameText.armorNames);
			drawLabel(graphics, "防", "具");
			drawFrameSprite(graphics, (byte) 2);
			break;
		case 4:
			drawSelectionHints(graphics);
			drawLabel(graphics, "任", "务");
			drawFrameSprite(graphics, (byte) 3);
			break;
		}
	}

	private void handleItemKey(int key) {
		switch (key) {
		case -6:
			fightTimer = 0;
			break;
		// Tabs are held between 1 and 4 while the menu is open, and a tab change resets the cursor
		// to the first row.
		case -4:
			if (fightTimer != 0) {
				fightTimer++;
				cursorY3 = 50;

				if (fightTimer > 4) {
					fightTimer = 4;
				}
			}
			break;
		case -3:
			if (fightTimer != 0) {
				fightTimer--;
				cursorY3 = 50;
				if (fightTimer < 1) {
					fightTimer = 1;
				}

			}
			break;
		// 35 is the '#' key code. It toggles the item menu, and opening always starts on tab 1 at
		// the first row.
		case 35:
			fightTimer = (fightTimer == 0) ? (byte) 1 : (byte) 0;
			if (fightTimer > 0) {
				cursorY3 = 50;
			}
			break;
		}

		// The same key is also passed to the open tab's handler, so the arrows that switch tabs
		// reach applyItems too. Tab 4 has no key handler.
		switch (fightTimer) {
		case 1:
			handleItemKey2(key);
			break;
		case 2:
			applyItems(key, weaponCounts);
			break;
		case 3:
			applyItems(key, armorCounts);
			break;
		}
	}

	/**
	 * Rows sit 18 pixels apart starting at y 50, so cursorY3 = 50 + 18 * (n - 1) picks row n, and
	 * applyCounts gets n from 1 to 7, matching the seven slots in weaponCounts and armorCounts. A
	 * cursorY3 value off that grid applies nothing.
	 */
	private void applyItems(int key, short[] Items) {
		switch (key) {
		case -5:
		case '5':
			if (this.cursorY3 == 50) {

				applyCounts(Items, 1);
			}
			if (this.cursorY3 == 68) {

				applyCounts(Items, 2);
			}
			if (this.cursorY3 == 86) {

				applyCounts(Items, 3);
			}
			if (this.cursorY3 == 104) {

				applyCounts(Items, 4);
			}
			if (this.cursorY3 == 122) {

				applyCounts(Items, 5);
			}
			if (this.cursorY3 == 140) {

				applyCounts(Items, 6);
			}
			if (this.cursorY3 == 158) {

				applyCounts(Items, 7);
			}
			break;
		// Moving down past the last filled row wraps to the first. With 3 non-zero counts the last
		// row is 50 + 2 * 18 = 86. With no items the cursor stays put.
		case -2:
		case '8':
			if (countNonZero(Items) > 0) {
				this.cursorY3 = this.cursorY3 + 18;
				if (this.cursorY3 > 50 + (countNonZero(Items) - 1) * 18) {
					this.cursorY3 = 50;
				}
			}
			break;
		case -1:
		case '2':
			if (countNonZero(Items) > 0) {
				this.cursorY3 = this.cursorY3 - 18;
				// Moving up past the first row wraps to the last filled row.
				if (this.cursorY3 < 50) {
					this.cursorY3 = 50 + (countNonZero(Items) - 1) * 18;
				}
			}
			break;
		}
	}
}
