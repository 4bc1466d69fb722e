import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Renderable {
	
	// 图形资源
	private Image spriteSheet = null;
	private Image spriteSheet2 = null;     // 提示框、光标等界面图
	private Image iconImage = null;
	private Image cursorImage = null;
	private Image actorSheet = null;
	
	private byte stage2 = 1;
	private int coins = 0;           // 金币
	private byte coinCount = 0;
	private byte[] collectedFlags = new byte[5];     // 已拾取标记
	private byte[] counters = new byte[3];
	
	public static byte state = 1;  // 状态
	private boolean animating = true;
	// 阶段控制
	private byte stage  = 1;            // 阶段
	private int offsetX = -64;        // 水平偏移
	private int offsetY = -64;            // 垂直偏移
	private int dialogCount = 0;
	private int animFrame = 51;
	private int tick = 0;
	private int acCount = 0;
	private byte direction = 1;     // 方向
	private int shakeX = 0;
	private int shakeY = 0;
	private int boxWidth = 80;
	private int bannerY = 80;
	private int bannerAlpha = 0;
	private int glowFrame = 0;
	private boolean busy = false;
	private int actionCount;            // 绘制x
	private int drawY;            // 绘制y
	private int fieldX2;            // 源图x
	private int fieldY2;            // 源图y
	private int fieldX3;            // 宽
	private int fieldY3;            // 高
	private int animStep;          // 动画计时
	private short[] itemCounts = new short[7];
	private short[] weaponCounts = new short[7];
	private short[] armorCounts = new short[7];
	private boolean actionPending = false;         // 有待确认的提示框
	private byte pendingAction = -1;             // 提示框类型
	private byte menuIndex = 0 ;                             // 0:无菜单 1:典当 2:武器 3:防具 4:药品
	private byte menuSubState = 0;           // 0:类别选择 1:武器 2:防具 3:药品
	private int savedX;
	private int savedY;
	private int hitWidth;
	private int hitHeight;
	private boolean cameraLocked = false;
	private boolean enemyDone = false;
	private int cursorY3 = 50;                     // 菜单光标y
	
	// 按动画计时选取三段帧之一并绘制
	private void drawItemFrame(Graphics g, Image img, int sub, int x1, int x2, int x3, int y1, int y2, int y3) {
		// animStep is shared by every frame helper and each call counts it down once, so calling
		// two helpers in the same frame runs the animation twice as fast.
		if (animStep > 0) {
			--animStep;
		}
		
		// The position and source rectangle are only set at steps 12, 10 and 6. At the steps in
		// between, the fields keep their last values and the previous frame is drawn again. A sub
		// other than 1, 2 or 12 leaves them unchanged.
		switch (animStep) {
			case 0:
				// At step 0 the region size is zeroed before falling through to the break, so the
				// last frame is not kept once the countdown ends.
				fieldX3 = 0;
				fieldY3 = 0;
			default:
				break;
			case 6:
				switch (sub) {
					case 1:
						actionCount = x3;
						drawY = y3;
						fieldX2 = 24;
						fieldY2 = 41;
						fieldX3 = 19;
						fieldY3 = 32;
						break;
					case 2:
						actionCount = x3;
						drawY = y3;
						fieldX2 = 119;
						fieldY2 = 0;
						fieldX3 = 34;
						fieldY3 = 37;
						break;
					case 12:
						actionCount = x3;
						drawY = y3;
						fieldX2 = 49;
						fieldY2 = 37;
						fieldX3 = 27;
						fieldY3 = 9;
				}
				break;
			case 10:
				switch (sub) {
					case 1:
						actionCount = x2;
						drawY = y2;
						fieldX2 = 6;
						fieldY2 = 25;
						fieldX3 = 18;
						fieldY3 = 48;
						break;
					case 2:
						actionCount = x2;
						drawY = y2;
						fieldX2 = 85;
						fieldY2 = 0;
						fieldX3 = 34;
						fieldY3 = 37;
						break;
					case 12:
						actionCount = x2;
						drawY = y2;
						fieldX2 = 129;
						fieldY2 = 37;
						fieldX3 = 31;
						fieldY3 = 27;
				}
				break;
			case 12:
				switch (sub) {
					case 1:
						actionCount = x1;
						drawY = y1;
						fieldX2 = 0;
						fieldY2 = 57;
						fieldX3 = 6;
						fieldY3 = 16;
						break;
					case 2:
						actionCount = x1;
						drawY = y1;
						fieldX2 = 69;
						fieldY2 = 0;
						fieldX3 = 16;
						fieldY3 = 37;
						break;
					case 12:
						actionCount = x1;
						drawY = y1;
						fieldX2 = 49;
						fieldY2 = 46;
						fieldX3 = 15;
						fieldY3 = 13;
				}
		}
		
		// Draws from fields shared with the other helpers, so a sub that matched nothing reuses
		// whatever another helper last set.
		DrawUtil.drawRegion(g, img, actionCount, drawY, fieldX2, fieldY2, fieldX3, fieldY3);
	}
	// 两段帧动画
	private void drawSlotFrame(Graphics g, int sub, Image img, int x1, int x2, int y1, int y2) {
		// Same countdown as drawItemFrame, with key frames at steps 8 then 5.
		if (animStep > 0) {
			--animStep;
		}
		
		switch (animStep) {
			case 0:
				fieldX3 = 0;
				fieldY3 = 0;
			default:
				break;
			case 5:
				switch (sub) {
					case 1:
						actionCount = x2;
						drawY = y2;
						fieldX2 = 16;
						fieldY2 = 0;
						fieldX3 = 16;
						fieldY3 = 25;
						break;
					case 2:
						actionCount = x2;
						drawY = y2;
						fieldX2 = 31;
						fieldY2 = 0;
						fieldX3 = 44;
						fieldY3 = 34;
						break;
					case 3:
						actionCount = x2;
						drawY = y2;
						fieldX2 = 91;
						fieldY2 = 0;
						fieldX3 = 30;
						fieldY3 = 34;
						break;
					case 11:
						actionCount = x2;
						drawY = y2;
						fieldX2 = 98;
						fieldY2 = 53;
						fieldX3 = 31;
						fieldY3 = 30;
				}
				break;
			case 8:
				switch (sub) {
					case 1:
						actionCount = x1;
						drawY = y1;
						fieldX2 = 0;
						fieldY2 = 0;
						fieldX3 = 16;
						fieldY3 = 25;
						break;
					case 2:
						actionCount = x1;
						drawY = y1;
						fieldX2 = 0;
						fieldY2 = 57;
						fieldX3 = 6;
						fieldY3 = 16;
						break;
					case 3:
						actionCount = x1;
						drawY = y1;
						fieldX2 = 75;
						fieldY2 = 0;
						fieldX3 = 16;
						fieldY3 = 34;
						break;
					case 11:
						actionCount = x1;
						drawY = y1;
						fieldX2 = 67;
						fieldY2 = 53;
						fieldX3 = 31;
						fieldY3 = 30;
				}
		}
		
		DrawUtil.drawRegion(g, img, actionCount, drawY, fieldX2, fieldY2, fieldX3, fieldY3);
	}
	
	// 四段帧动画
	private void drawChoiceFrame(Graphics g, int sub, Image img, int x3, int x2, int x1, int x, int y3, int y2, int y1, int y) {
		// Parameters run from latest to earliest: x3/y3 is used at step 8, x2/y2 at 6, x1/y1 at 4
		// and x/y at 2.
		if (animStep > 0) {
			--animStep;
		}
		
		switch (animStep) {
			case 0:
				fieldX3 = 0;
				fieldY3 = 0;
			default:
				break;
			case 2:
				switch (sub) {
					case 1:
						actionCount = x;
						drawY = y;
						fieldX2 = 43;
						fieldY2 = 59;
						fieldX3 = 19;
						fieldY3 = 14;
						break;
					case 13:
						actionCount = x;
						drawY = y;
						fieldX2 = 49;
						fieldY2 = 59;
						fieldX3 = 18;
						fieldY3 = 24;
				}
				break;
			case 4:
				switch (sub) {
					case 1:
						actionCount = x1;
						drawY = y1;
						fieldX2 = 70;
						fieldY2 = 36;
						fieldX3 = 50;
						fieldY3 = 37;
						break;
					case 13:
						actionCount = x1;
						drawY = y1;
						fieldX2 = 30;
						fieldY2 = 25;
						fieldX3 = 19;
						fieldY3 = 58;
				}
				break;
			case 6:
				switch (sub) {
					case 1:
						actionCount = x2;
						drawY = y2;
						fieldX2 = 70;
						fieldY2 = 36;
						fieldX3 = 50;
						fieldY3 = 37;
						break;
					case 13:
						actionCount = x2;
						drawY = y2;
						fieldX2 = 11;
						fieldY2 = 25;
						fieldX3 = 19;
						fieldY3 = 58;
				}
				break;
			case 8:
				switch (sub) {
					case 1:
						actionCount = x3;
						drawY = y3;
						fieldX2 = 43;
						fieldY2 = 36;
						fieldX3 = 27;
						fieldY3 = 23;
						break;
					case 13:
						actionCount = x3;
						drawY = y3;
						fieldX2 = 0;
						fieldY2 = 25;
						fieldX3 = 11;
						fieldY3 = 58;
				}
		}
		
		DrawUtil.drawRegion(g, img, actionCount, drawY, fieldX2, fieldY2, fieldX3, fieldY3);
	}
	
	// 四段帧动画(计时20/18/14/7时切换)
	private void drawCursorFrame(Graphics g, Image img, int x1, int x2, int x3, int x4, int y1, int y2, int y3, int y4) {
		if (animStep > 0) {
			--animStep;
		}
		
		switch (animStep) {
			case 0:
				fieldX3 = 0;
				fieldY3 = 0;
			default:
				break;
			case 7:
				actionCount = x4;
				drawY = y4;
				fieldX2 = 0;
				fieldY2 = 0;
				fieldX3 = 15;
				fieldY3 = 13;
				break;
			case 14:
				actionCount = x3;
				drawY = y3;
				fieldX2 = 15;
				fieldY2 = 0;
				fieldX3 = 14;
				fieldY3 = 13;
				break;
			case 18:
				actionCount = x2;
				drawY = y2;
				fieldX2 = 29;
				fieldY2 = 0;
				fieldX3 = 25;
				fieldY3 = 25;
				break;
			case 20:
				actionCount = x1;
				drawY = y1;
				fieldX2 = 54;
				fieldY2 = 0;
				fieldX3 = 15;
				fieldY3 = 13;
				break;
		}
		
		DrawUtil.drawRegion(g, img, actionCount, drawY, fieldX2, fieldY2, fieldX3, fieldY3);
	}
	
	// 按动画计时所在区间绘制三段帧之一
	private void drawAnimatedFrame(Graphics g, Image img, int x1, int x2, int x3, int y1, int y2, int y3) {
		// Unlike the other helpers, this one keeps its frame in locals and only reads animStep
		// without counting it down.
		int sub = 0;
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		// Steps 5 to 6 pick the first frame, 3 to 4 the second and 1 to 2 the third. Step 0 or
		// anything above 6 draws nothing.
		if (animStep > 4 && animStep <= 6) {
			x = x1;
			y = y1;
			// sub is used as the source x; all three frames share source y 0.
			sub = 69;
			width = 16;
			height = 37;
		}
		
		if (animStep > 2 && animStep <= 4) {
			x = x2;
			y = y2;
			sub = 85;
			width = 34;
			height = 37;
		}
		
		if (animStep > 0 && animStep <= 2) {
			x = x3;
			y = y3;
			sub = 119;
			width = 34;
			height = 37;
		}
		
		// An x of 0 doubles as "no frame", so a frame placed at x 0 is also skipped.
		if (x != 0) {
			DrawUtil.drawRegion(g, img, x, y, sub, 0, width, height);
		}
		
	}
	
	// 在指定位置按确认键时拾取物品并弹出提示
	private void checkCollectible(int keyCode) {
		// Only in stage2 5 up to stage 18, on key -5 or 53. Each spot's flag is set once and never
		// cleared here, so each coin is counted only once. The else-if chain picks up at most one
		// spot per press.
		if (stage2 == 5 && stage <= 18 && (keyCode == -5 || keyCode == 53)) {
			// Each group lists several position tuples that lead to the same spot, and all of them
			// share collectedFlags[0].
			if ((boxWidth == 80 && bannerY == 48 && offsetX == -256 && offsetY == 0 && bannerAlpha == 64 ||
					boxWidth == 80 && bannerY == 32 && offsetX == -240 && offsetY == 0 && bannerAlpha == 0 ||
					boxWidth == 80 && bannerY == 48 && offsetX == -224 && offsetY == 0 && bannerAlpha == 96 ||
					boxWidth == 80 && bannerY == 64 && offsetX == -240 && offsetY == 0 && bannerAlpha == 32) &&
					collectedFlags[0] == 0) {
				++coinCount;
				collectedFlags[0] = 1;
				actionPending = true;
				pendingAction = 1;
			} else if ((boxWidth == 80 && bannerY == 0 && offsetX == -128 && offsetY == 0 && bannerAlpha == 64 ||
					boxWidth == 80 && bannerY == 0 && offsetX == -96 && offsetY == 0 && bannerAlpha == 96 ||
					boxWidth == 80 && bannerY == 16 && offsetX == -112 && offsetY == 0 && bannerAlpha == 32) &&
					collectedFlags[1] == 0) {
				++coinCount;
				collectedFlags[1] = 1;
				actionPending = true;
				pendingAction = 1;
			} else if ((boxWidth == 64 && bannerY == 64 && offsetX == 0 && offsetY == 0 && bannerAlpha == 64 ||
					boxWidth == 48 && bannerY == 48 && offsetX == 0 && offsetY == 0 && bannerAlpha == 0 ||
					boxWidth == 32 && bannerY == 64 && offsetX == 0 && offsetY == 0 && bannerAlpha == 96 ||
					boxWidth == 48 && bannerY == 80 && offsetX == 0 && offsetY == 0 && bannerAlpha == 32) &&
					collectedFlags[2] == 0) {
				++coinCount;
				collectedFlags[2] = 1;
				actionPending = true;
				pendingAction = 1;
			} else if (boxWidth == 16 && bannerY == 80 && offsetX == 0 && offsetY == -48 && bannerAlpha == 64 &&
					collectedFlags[3] == 0) {
				++coinCount;
				collectedFlags[3] = 1;
				actionPending = true;
				pendingAction = 1;
			} else if ((boxWidth == 80 && bannerY == 160 && offsetX == -64 && offsetY == -48 && bannerAlpha == 64 ||
					boxWidth == 80 && bannerY == 144 && offsetX == -48 && offsetY == -48 && bannerAlpha == 0 ||
					boxWidth == 80 && bannerY == 160 && offsetX == -32 && offsetY == -48 && bannerAlpha == 96) &&
					collectedFlags[4] == 0) {
				++coinCount;
				collectedFlags[4] = 1;
				actionPending = true;
				pendingAction = 1;
			}
		}
		
	}
	
	// 绘制当前提示框
	private void drawBooty(Graphics g) {
		// An unmatched pendingAction, including -1, draws nothing.
		switch (pendingAction) {
			case 0:
				drawLabeledValue(g, GameText.armorNames[0], 1);
				break;
			case 1:
				drawDialogWithDetail(g, GameText.uiLabels[2], 1, GameText.uiLabels[12]);
				break;
			case 2:
				// Shows the running coinCount; handleActionKey resets it to 0 when this box is
				// closed.
				drawLabeledValue(g, GameText.consumableNames[0], coinCount);
				break;
			case 3:
				// The 1 and 200 shown here match what case 3 of handleActionKey adds to
				// itemCounts[4] and coins.
				drawTwoValues(g, GameText.consumableNames[4], 1, GameText.uiLabels[3], 200);
				break;
			case 4:
				drawDialogWithDetail(g, GameText.uiLabels[17], 1, GameText.uiLabels[18]);
				break;
			case 5:
				drawDialogWithDetail(g, GameText.uiLabels[16], 1, GameText.uiLabels[18]);
				break;
			case 6:
				drawDialogWithDetail(g, GameText.uiLabels[19], 1, GameText.uiLabels[20]);
				break;
			case 7:
				drawTwoValues(g, GameText.consumableNames[4], 3, GameText.consumableNames[5], 3);
				break;
			case 8:
				drawDialogWithDetail(g, GameText.uiLabels[24], 1, GameText.uiLabels[18]);
				break;
			case 9:
				drawFourValues(g, GameText.uiLabels[7], 200, GameText.uiLabels[8], 100,
						GameText.uiLabels[9], 30, GameText.uiLabels[10], 10);
		}
		
	}
	// 确认键关闭提示框并执行对应操作
	private void handleActionKey(int keyCode) {
		// Only -5 closes a box, although 53 can also open one in checkCollectible.
		if (keyCode == -5) {
			switch (pendingAction) {
				case 0:
					actionPending = false;
					pendingAction = -1;
					break;
				case 1:
					actionPending = false;
					pendingAction = -1;
					break;
				case 2:
					actionPending = false;
					coinCount = 0;
					pendingAction = -1;
					break;
				case 3:
					// The reward is applied before saveGame, so the save includes it.
					++itemCounts[4];
					coins += 200;
					actionPending = false;
					pendingAction = -1;
					stage = 18;
					dialogCount = 0;
					animFrame = 0;
					tick = 0;
					direction = 1;
					offsetX = -256;
					offsetY = -224;
					boxWidth = 80;
					bannerY = 80;
					animating = false;
					// Saved after the new stage and position are set, so a reload resumes at stage
					// 18.
					saveGame();
					break;
				case 4:
					actionPending = false;
					pendingAction = -1;
					// Setting counters[0] hides the stage2 3 item in drawAct28 and stops
					// checkTransition from offering it again.
					counters[0] = 1;
					break;
				case 5:
					actionPending = false;
					pendingAction = -1;
					counters[1] = 1;
					break;
				case 6:
					actionPending = false;
					pendingAction = -1;
					animating = false;
					dialogCount = 0;
					stage = 31;
					saveGame();
					break;
				case 7:
					actionPending = false;
					pendingAction = -1;
					dialogCount = 0;
					stage = 33;
					// Matches the 3 and 3 shown by drawBooty case 7.
					itemCounts[4] += 3;
					itemCounts[5] += 3;
					animating = false;
					saveGame();
					break;
				case 8:
					actionPending = false;
					pendingAction = -1;
					dialogCount = 0;
					stage = 40;
					animating = false;
					saveGame();
					break;
				case 9:
					actionPending = false;
					pendingAction = -1;
					dialogCount = 0;
					direction = 1;
					acCount = 0;
					animStep = 0;
					shakeY = 0;
					shakeX = 0;
					savedX = 80;
					savedY = 80;
					// The current offsets are copied here before stage 54 takes over.
					hitWidth = offsetX;
					hitHeight = offsetY;
					glowFrame = 0;
					stage = 54;
					animating = false;
					enemyDone = true;
					cameraLocked = true;
			}
		}
		
	}
	
	private void drawDialogWithDetail(Graphics g, String label, 
			int value, String detail) {
		drawPanelBackground(g);
		// White text, with the label drawn last in yellow (16776960).
		g.setColor(16777215);
		g.drawString(GameText.uiLabels[0], 40, 50, 0);
		g.drawString(" " + value, 100, 80, 0);
		g.drawString(GameText.uiLabels[11], 40, 130, 0);
		g.drawString(detail, 40, 150, 0);
		g.setColor(16776960);
		g.drawString(label, 40, 80, 0);
	}
	
	private void drawLabeledValue(Graphics g, String label, int value) {
		drawPanelBackground(g);
		g.setColor(16777215);
		g.drawString(GameText.uiLabels[0], 40, 50, 0);
		g.drawString(" " + value, 100, 80, 0);
		g.setColor(16776960);
		g.drawString(label, 40, 80, 0);
	}
	
	private void drawTwoValues(Graphics g, String label1, int value1,
			String label2, int value2) {
		drawPanelBackground(g);
		g.setColor(16777215);
		g.drawString(GameText.uiLabels[0], 40, 50, 0);
		g.drawString(" " + value1, 100, 80, 0);
		g.drawString(" " + value2, 100, 100, 0);
		g.setColor(16776960);
		g.drawString(label1, 40, 80, 0);
		g.drawString(label2, 40, 100, 0);
	}
	
	private void drawFourValues(Graphics g, String label1, int value1,
			String label2, int value2, String label3, int value3,
			String label4, int value4) {
		drawPanelBackground(g);
		// Red (16711680) heading above four rows 30 pixels apart.
		g.setColor(16711680);
		g.drawString(GameText.uiLabels[25], 50, 40, 0);
		g.setColor(16777215);
		g.drawString(GameText.uiLabels[26] + value1, 100, 70, 0);
		g.drawString(GameText.uiLabels[26] + value2, 100, 100, 0);
		g.drawString(GameText.uiLabels[26] + value3, 100, 130, 0);
		g.drawString(GameText.uiLabels[26] + value4, 100, 160, 0);
		g.setColor(16776960);
		g.drawString(label1, 40, 70, 0);
		g.drawString(label2, 40, 100, 0);
		g.drawString(label3, 40, 130, 0);
		g.drawString(label4, 40, 160, 0);
	}
	
	// 绘制提示框背景
	private void drawPanelBackground(Graphics g) {
		// Tiles the panel as two 68-pixel columns at x 20 and 88, so it spans x 20 to 156 and y 30
		// to 190. The top row takes source y 0; the lower rows start at source y 9 and stretch the
		// body.
		DrawUtil.drawRegion(g, spriteSheet2, 20, 30, 0, 0, 68, 50);
		DrawUtil.drawRegion(g, spriteSheet2, 88, 30, 108, 0, 68, 50);
		DrawUtil.drawRegion(g, spriteSheet2, 20, 80, 0, 9, 68, 40);
		DrawUtil.drawRegion(g, spriteSheet2, 88, 80, 108, 9, 68, 40);
		DrawUtil.drawRegion(g, spriteSheet2, 20, 120, 0, 9, 68, 20);
		DrawUtil.drawRegion(g, spriteSheet2, 88, 120, 108, 9, 68, 20);
		DrawUtil.drawRegion(g, spriteSheet2, 20, 140, 0, 9, 68, 50);
		DrawUtil.drawRegion(g, spriteSheet2, 88, 140, 108, 9, 68, 50);
	}
	
	// 在屏幕范围内绘制尚未拾取的物品
	private void drawAct28(Graphics g) {
		// An icon is drawn only while its counters flag is 0. Its x may be as low as -16, so an
		// icon partly off the left edge still shows.
		switch (stage2) {
			case 3:
				if (16 + offsetX >= -16 && 16 + offsetX <= DrawUtil.screenWidth && 
						16 + offsetY >= 0 && 16 + offsetY <= DrawUtil.screenHeight && counters[0] == 0) {
					DrawUtil.drawRegion(g, spriteSheet2, 16 + offsetX, 16 + offsetY, 104, 67, 16, 16);
				}
				break;
			case 4:
				if (32 + offsetX >= -16 && 32 + offsetX <= DrawUtil.screenWidth && 
						112 + offsetY >= 0 && 112 + offsetY <= DrawUtil.screenHeight && counters[1] == 0) {
					DrawUtil.drawRegion(g, spriteSheet2, 32 + offsetX, 112 + offsetY, 104, 67, 16, 16);
				}
		}
		
	}
	
	// 阶段28时检查是否到达物品位置
	private void checkTransition() {
		// counters[2] is only refreshed while stage is 28.
		if (stage == 28) {
			switch (stage2) {
				case 3:
					if ((boxWidth == 16 && bannerY == 16 && offsetX == 0 && offsetY == 0 ||
							boxWidth == 32 && bannerY == 0 && offsetX == 0 && offsetY == 0) &&
							counters[0] == 0) {
						actionPending = true;
						pendingAction = 4;
					}
					break;
				case 4:
					if ((boxWidth == 32 && bannerY == 80 && offsetX == 0 && offsetY == -32 ||
							boxWidth == 48 && bannerY == 80 && offsetX == 0 && offsetY == -16) &&
							counters[1] == 0) {
						actionPending = true;
						pendingAction = 5;
					}
			}
			
			// Mirrors whether any itemCounts[3] is held; it is recomputed on every call.
			if (itemCounts[3] > 0) {
				counters[2] = 1;
			} else {
				counters[2] = 0;
			}
		}
		
	}
	
	// 在指定位置按确认键时打开对应菜单
	private void checkMenuEntry(int keyCode) {
		if (stage2 == 6 && (keyCode == -5 || keyCode == 53)) {
			// Menus open only when none is open. The position checks are tried in turn, and a
			// later match would overwrite an earlier one.
			if (menuIndex == 0) {
				if (bannerY == 80 && offsetX == -80 && offsetY == -304 && bannerAlpha == 96 
						|| bannerY == 80 && offsetX == -96 && offsetY == -320 && bannerAlpha == 32) {
					menuIndex = 1;
					// The category menu's rows sit at 80, 100 and 120. The other menus start their
					// cursor at 50.
					cursorY3 = 80;
				}
				
				if (bannerY == 32 && offsetX == -384 && offsetY == 0 && bannerAlpha == 96) {
					menuIndex = 2;
					cursorY3 = 50;
				}
				
				if (bannerY == 80 && offsetX == -352 && offsetY == -192 && bannerAlpha == 96 
						|| bannerY == 80 && offsetX == -384 && offsetY == -192 && bannerAlpha == 64) {
					menuIndex = 3;
					cursorY3 = 50;
				}
				
				if (bannerY == 112 && offsetX == -288 && offsetY == -480 && bannerAlpha == 96 
						|| bannerY == 128 && offsetX == -304 && offsetY == -480 && bannerAlpha == 32 
						|| bannerY == 112 && offsetX == -320 && offsetY == -480 && bannerAlpha == 64) {
					menuIndex = 4;
					cursorY3 = 50;
				}
			}
		}
		
	}
	
	// 菜单按键处理
	private void handleMenuKey(int keyCode) {
		// menuIndex 1 is a two-level menu: category selection first, then a list for the chosen
		// kind. Indexes 2 to 4 go straight to their list.
		switch (menuIndex) {
			case 1:
				switch (menuSubState) {
					case 0:
						switch (keyCode) {
							case -6:
								menuIndex = 0;
								break;
							case -5:
							case 53:
								// A cursor off the 80/100/120 rows leaves menuSubState at 0, but
								// the cursor is still reset to 50.
								switch (cursorY3) {
									case 80:
										menuSubState = 1;
										break;
									case 100:
										menuSubState = 2;
										break;
									case 120:
										menuSubState = 3;
								}
								
								cursorY3 = 50;
								break;
							case -2:
							case 56:
								// Moves down one 20-pixel row, wrapping from 120 back to 80. For
								// example, 120 + 20 = 140 becomes 80.
								cursorY3 += 20;
								if (cursorY3 > 120) {
									cursorY3 = 80;
								}
								break;
							case -1:
							case 50:
								cursorY3 -= 20;
								if (cursorY3 < 80) {
									cursorY3 = 120;
								}
						}
					// Category keys fall through to here and stop, so they never reach the
					// purchase handlers.
					default:
						break;
					case 1:
						handlePurchaseKey(keyCode, weaponCounts, GameText.swordPrices);
						break;
					case 2:
						handlePurchaseKey(keyCode, armorCounts, GameText.armorPrices);
						break;
					case 3:
						handlePurchaseKey(keyCode, itemCounts, GameText.consumablePrices);
				}
				break;
			case 2:
				handleUpgradeKey(keyCode, weaponCounts, GameText.swordPrices);
				break;
			case 3:
				handleUpgradeKey(keyCode, armorCounts, GameText.armorPrices);
				break;
			case 4:
				handleUpgradeKey(keyCode, itemCounts, GameText.consumablePrices);
		} 
		
	}
	
	// 绘制当前菜单
	private void drawMenuPanel(Graphics g) {
		switch (menuIndex) {
			case 1:
				switch (menuSubState) {
					case 0:
						drawCategoryMenu(g);
						break;
					case 1:
						drawItemList(g, weaponCounts, GameText.swordNames);
						break;
					case 2:
						drawItemList(g, armorCounts, GameText.armorNames);
						break;
					case 3:
						drawItemList(g, itemCounts, GameText.consumableNames);
				}
				break;
			case 2:
				drawShopList(g, GameText.swordNames, GameText.swordPrices);
				break;
			case 3:
				drawShopList(g, GameText.armorNames, GameText.armorPrices);
				break;
			case 4:
				drawShopList(g, GameText.consumableNames, GameText.consumablePrices);
		}
		
	}
	
	// 典当类别选择菜单
	private void drawCategoryMenu(Graphics g) {
		drawPanelBackground(g);
		g.setColor(16777215);
		g.drawString("您要典当什么?", 40, 50, 0);
		g.setColor(16776960);
		g.drawString("武 器", 65, 80, 0);
		g.drawString("防 具", 65, 100, 0);
		g.drawString("药 品", 65, 120, 0);
		DrawUtil.drawRegion(g, spriteSheet2, 35, cursorY3, 52, 134, 25, 11);
	}
	
	// 列出数量大于0的物品及数量
	private void drawItemList(Graphics g, short[] items, String[] names) {
		// Only items with a positive count are listed. They are packed into consecutive rows, so a
		// screen row is not an array index.
		int row = 0;
		drawPanelBackground(g);
		for (int i = 0; i < items.length; ++i) {
			if (items[i] > 0) {
				g.setColor(16776960);
				// Rows are 18 pixels apart from y 46; for example, the third listed item is at 46
				// + 2*18 = 82. names must be at least as long as items.
				g.drawString(names[i], 65, row * 18 + 46, 0);
				g.setColor(16777215);
				g.drawString(" " + items[i], 120, row * 18 + 46, 0);
				++row;
			}
		}
		
		DrawUtil.drawRegion(g, spriteSheet2, 35, cursorY3, 52, 134, 25, 11);
	}
	
}
