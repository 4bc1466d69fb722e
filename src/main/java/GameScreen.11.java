import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main gameplay screen: map exploration, sprite encounters, battle, and shop.
public final class GameScreen implements Renderable {

	// ─────────────────────────────────────────────
	// Graphics
	// ─────────────────────────────────────────────
	private Image backgroundImage = null;
	private Image tileSheet    = null;
	private Image spriteSheet  = null;
	private Image meterImage   = null;
	private Image iconImage    = null;
	private Image portraitImage = null;
	private Image itemImage    = null;
	private Image effectImage  = null;
	private Image menuImage    = null;
	private Image frameImage   = null;
	private Image titleImage   = null;
	private Image bossImage    = null;

	// ─────────────────────────────────────────────
	// State machine
	// ─────────────────────────────────────────────
	public static byte state = 1;
	public boolean equipRequested = false;
	private byte equipRequestType = 0;

	// ─────────────────────────────────────────────
	// Player state
	// ─────────────────────────────────────────────
	private byte stage2 = 1;	// current map index
	private int coins   = 0;

	// ─────────────────────────────────────────────
	// Map / scroll
	// ─────────────────────────────────────────────
	private int respawnDelay = 200;
	private boolean animating = true;
	private byte   stage  = 1;		// current room/stage
	private int offsetX   = -64;	// world → screen scroll X
	private int offsetY   = -64;	// world → screen scroll Y
	private int boxWidth  = 80;		// player hitbox X
	private int bannerY   = 80;		// player hitbox Y
	private int enemyTimer  = 0;
	private int bannerAlpha = 0;
	private int walkCounter;
	private int savedScrollX;
	private int savedScrollY;
	private int transitionTimer;

	// ─────────────────────────────────────────────
	// Shop
	// ─────────────────────────────────────────────
	private short[] itemCounts   = new short[7];
	private short[] weaponCounts = new short[7];
	private short[] armorCounts  = new short[7];
	private boolean shopOpen = false;
	private byte shopIndex = -1;
	private byte buyMode = 0;
	private byte sellMode = 0;
	private byte tradeMessageTimer = 0;	// > 0: not enough money, < 0: trade done

	// ─────────────────────────────────────────────
	// Sprite / battle
	// ─────────────────────────────────────────────
	
	private MobState[] heroSpritesA = new MobState[3];
	private MobState[] bossEnemies  = new MobState[3];
	private MobState   bossSlot     = new MobState();

	private int activeSpriteSlot  = -1;
	private int activeSpriteIndex = -1;
	private int savedX;
	private int savedY;
	private int hitWidth;
	private int hitHeight;

	private byte[] unlockFlags    = { 1, 1, 1, 1, 1, 1, 1 };
	private boolean cameraLocked  = false;
	private byte bossIndex = -1;
	private boolean enemyDone     = false;

	private int cursorPos;
	private int fMobY;
	private int arrowX;
	private int arrowY2;
	private int arrowSpeed;
	private int arrowTick;
	private int barTick;
	private int battleTicks;
	private int barValueA = 80;
	private int barValueB = 40;
	private int barMaxA   = 80;
	private int barMaxB   = 40;
	private int barWidthA = 45;
	private int barWidthB = 45;

	private byte meterMode     = 1;
	private byte screenState   = 1;
	private int cursorY3 = 50;


	// ══════════════════════════════════════════════════════════════
	// ITEM SELL MENU
	// ══════════════════════════════════════════════════════════════

	/**
	 * Key handling for the sell list: the cursor moves over owned items only.
	 */
	private void handlePurchaseKey(int keyCode, short[] counts, short[] prices) {
		// 50, 53 and 56 are the digit keys 2, 5 and 8. Each is paired with a negative device key
		// code for the same action, and -6 leaves the menu.
		switch (keyCode) {
		case -6:
			sellMode = 0;
			cursorY3 = 80;
			return;
		case -5:
		case 53:
			// Rows sit at 50 + 18 * k for k 0 to 6 (50, 68, ... 158). Sell positions are 1-based
			// among owned items.
			if (cursorY3 == 50) {
				sellItem(counts, prices, 1);
			}
			if (cursorY3 == 68) {
				sellItem(counts, prices, 2);
			}
			if (cursorY3 == 86) {
				sellItem(counts, prices, 3);
			}
			if (cursorY3 == 104) {
				sellItem(counts, prices, 4);
			}
			if (cursorY3 == 122) {
				sellItem(counts, prices, 5);
			}
			if (cursorY3 == 140) {
				sellItem(counts, prices, 6);
			}
			if (cursorY3 == 158) {
				sellItem(counts, prices, 7);
			}
			break;
		case -2:
		case 56:
			if (countItems(counts) > 0) {
				cursorY3 += 18;
				// The cursor wraps inside the owned items only: with 3 owned, the last row is (3 -
				// 1) * 18 + 50 = 86. With nothing owned the cursor stays put.
				if (cursorY3 > (countItems(counts) - 1) * 18 + 50) {
					cursorY3 = 50;
					return;
				}
			}
			break;
		case -1:
		case 50:
			if (countItems(counts) > 0) {
				cursorY3 -= 18;
				if (cursorY3 < 50) {
					cursorY3 = (countItems(counts) - 1) * 18 + 50;
					return;
				}
			}
			break;
		}
	}

	/**
	 * Sell the n-th owned item (1-based among items with a count above zero).
	 */
	private void sellItem(short[] counts, short[] prices, int position) {
		int found = 0;
		for (int i = 0; i < counts.length; i++) {
			// position counts only entries above zero, matching the compacted sell list. A
			// position past the last owned item sells nothing.
			if (counts[i] > 0 && ++found == position) {
				// Selling pays the base price, half of what buying costs.
				coins += prices[i];
				counts[i]--;
				// The list may shrink after a sale, so the cursor goes back to the first row.
				cursorY3 = 50;
				return;
			}
		}
	}

	/**
	 * Render shop list — item names with their price doubled.
	 */
	private void drawItemCounts(Graphics g, String[] names, short[] counts) {
		drawPanelBackground(g);

		// Draw item names + prices
		for (int i = 0; i < 7; i++) {
			g.setColor(0xFFFF00);
			// Anchor 0 draws from the top left, so each name sits 4 px above its cursor row (46 +
			// 18 * i against 50 + 18 * i).
			g.drawString(names[i], 65, i * 18 + 46, 0);
			g.setColor(0xFFFFFF);
			// Shows the array value shifted left by one, i.e. doubled: 15 appears as 30. The loop
			// assumes names and counts hold at least 7 entries.
			g.drawString(new StringBuffer(" ").append(counts[i] << 1).toString(), 120, i * 18 + 46, 0);
		}

		// Cursor
		GameCanvas.drawRegion(g, spriteSheet, 35, cursorY3, 52, 134, 25, 11);

		// Trade result message
		if (tradeMessageTimer > 0) {
			// Both counters step toward zero once per draw, so a value of 8 or -8 keeps its
			// message up for 8 frames.
			tradeMessageTimer--;
			g.setColor(0xFF0000);
			g.drawString("\u94b1\u4e0d\u591f\u3002\u3002\u3002", 60, 80, 0);
		}
		if (tradeMessageTimer < 0) {
			tradeMessageTimer++;
			g.setColor(0x285100);
			g.drawString("\u4ea4\u6613\u6210\u529f\uff01", 60, 80, 0);
		}
	}

	// ══════════════════════════════════════════════════════════════
	// ITEM BUY MENU
	// ══════════════════════════════════════════════════════════════

	/**
	 * Key handling for the buy list: buy items or request equipment.
	 */
	private void handleUpgradeKey(int keyCode, short[] counts, short[] prices) {
		switch (keyCode) {
		case -6:
			buyMode = 0;
			return;
		case -5:
		case 53:
			if (cursorY3 == 50) {
				buyItem(counts, prices, 0);
			}
			if (cursorY3 == 68) {
				buyItem(counts, prices, 1);
			}
			if (cursorY3 == 86) {
				buyItem(counts, prices, 2);
			}
			if (cursorY3 == 104) {
				buyItem(counts, prices, 3);
			}
			if (cursorY3 == 122) {
				buyItem(counts, prices, 4);
			}
			if (cursorY3 == 140) {
				buyItem(counts, prices, 5);
			}
			if (cursorY3 == 158) {
				buyItem(counts, prices, 6);
			}
			break;
		case -2:
		case 56:
			cursorY3 += 18;
			if (cursorY3 > 158) {
				cursorY3 = 50;
				return;
			}
			break;
		case -1:
		case 50:
			cursorY3 -= 18;
			if (cursorY3 < 50) {
				cursorY3 = 158;
				return;
			}
			break;
		}
	}

	/**
	 * Buy one item for twice its price; the last two entries of the
	 * weapon and armor lists request equipment instead.
	 */
	private void buyItem(short[] counts, short[] prices, int index) {
		// This is an identity comparison: only the weaponCounts and armorCounts fields themselves
		// take these branches. Any other array is bought as a plain item.
		if (counts == weaponCounts) {
			// Entries 5 and 6 of these lists cost nothing here. They only raise equipRequested
			// with types 1 and 2 (armor: 3 and 4) for the caller to act on.
			if (index != 5 && index != 6) {
				// The cost is twice the base price and the test is strictly greater, so holding
				// exactly that amount is refused: base 15 needs at least 31 coins.
				if (coins > prices[index] * 2) {
					coins -= prices[index] * 2;
					counts[index]++;
					tradeMessageTimer = -8;
					return;
				}
				tradeMessageTimer = 8;
				return;
			}
			if (index == 5) {
				equipRequested = true;
				equipRequestType = 1;
				return;
			}
			if (index == 6) {
				equipRequested = true;
				equipRequestType = 2;
				return;
			}
		} else if (counts == armorCounts) {
			if (index != 5 && index != 6) {
				if (coins > prices[index] * 2) {
					coins -= prices[index] * 2;
					counts[index]++;
					tradeMessageTimer = -8;
					return;
				}
				tradeMessageTimer = 8;
				return;
			}
			if (index == 5) {
				equipRequested = true;
				equipRequestType = 3;
				return;
			}
			if (index == 6) {
				equipRequested = true;
				equipRequestType = 4;
				return;
			}
		} else {
			if (coins > prices[index] * 2) {
				coins -= prices[index] * 2;
				counts[index]++;
				tradeMessageTimer = -8;
				return;
			}
			tradeMessageTimer = 8;
		}
	}

	
	// ══════════════════════════════════════════════════════════════
	// SPRITE MANAGEMENT
	// ══════════════════════════════════════════════════════════════

	/** Ensure a sprite array has non-null entries. */
	private void ensureSprites(MobState[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] == null) {
				sprites[i] = new MobState();
			}
		}
	}

	/**
	 * Initialize sprite array from LookupTables.
	 *
	 * @param sprites  target sprite array
	 * @param group    offset into codeTables/dimensionPairs
	 */
	private void initSprites(MobState[] sprites, int group) {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].x = LookupTables.dimensionPairs[group][i][0];
			sprites[i].y = LookupTables.dimensionPairs[group][i][1];
			sprites[i].srcX  = LookupTables.codeTables[group][0][0];
			sprites[i].srcY  = LookupTables.codeTables[group][0][1];
			sprites[i].width  = LookupTables.codeTables[group][0][12];
			sprites[i].height = LookupTables.codeTables[group][0][13];
			sprites[i].alive  = LookupTables.codeTables[group][4][0];
			sprites[i].timer  = respawnDelay;
			sprites[i].slotX  = LookupTables.codeTables[group][5][0];
			sprites[i].tick    = 0;
			// Seeding frameTick with the slot index staggers turn timing within a group. Even
			// slots start with dir 2 (right-walking frames) and odd slots with dir 1
			// (left-walking), so neighbours face apart.
			sprites[i].frameTick = (byte) i;
			if (i % 2 == 0) {
				sprites[i].dir = 2;
			} else {
				sprites[i].dir = 1;
			}
			sprites[i].phase = 0;
			sprites[i].frame = 0;
		}
	}

	/**
	 * Draw all sprites in an array and advance them.
	 */
	private void drawSprites(Graphics g, Image sheet, MobState[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i].alive > 0) {
				// Draw if on-screen
				if (sprites[i].x + offsetX >= -16
						&& sprites[i].x + offsetX <= GameCanvas.screenWidth
						&& sprites[i].y + offsetY >= 0
						&& sprites[i].y + offsetY <= GameCanvas.screenHeight) {
					GameCanvas.drawRegion(g, sheet,
							sprites[i].x + offsetX, sprites[i].y + offsetY,
							sprites[i].srcX, sprites[i].srcY,
							sprites[i].width, sprites[i].height);
				}
				// Movement and respawn countdowns run only while not paused.
				if (!isPaused()) {
					updateMobMovement(sprites, i);
				}
			} else if (!isPaused()) {
				// Dead sprite: respawn timer
				drawMobGroup(sprites, i);
			}
		}
	}

	/**
	 * Walk a sprite left and right, pausing and turning around periodically.
	 */
	private void updateMobMovement(MobState[] sprites, int slot) {
		int group = 0;
		int turnDelay = 0;
		// Stages other than 5, 8, 9 and 10 leave group 0 and turnDelay 0, so the phase then
		// changes on every tick.
		switch (stage2) {
		case 5:
			group = 0;
			if (sprites == heroSpritesA) turnDelay = 32;
			if (sprites == bossEnemies)  turnDelay = 40;
			break;
		case 8:
			group = 2;
			if (sprites == heroSpritesA) turnDelay = 32;
			if (sprites == bossEnemies)  turnDelay = 40;
			break;
		case 9:
			group = 4;
			if (sprites == heroSpritesA) turnDelay = 32;
			if (sprites == bossEnemies)  turnDelay = 40;
			break;
		case 10:
			group = 6;
			if (sprites == heroSpritesA) turnDelay = 32;
			if (sprites == bossEnemies)  turnDelay = 40;
			break;
		}
		// A phase lasts until frameTick passes turnDelay. The cycle is idle (0), turn (3 or 4,
		// frames only), walk (1 left or 2 right), back to idle, then the same the other way. With
		// turnDelay 32 a walk is 32 steps of 2 px = 64 px (80 px at 40). Both directions are
		// equal, so the sprite swings around its start.
		sprites[slot].frameTick++;
		if (sprites[slot].frameTick > turnDelay) {
			sprites[slot].frameTick = 0;
			if (sprites[slot].phase == 1 || sprites[slot].phase == 2) {
				sprites[slot].phase = 0;
				return;
			}
			if (sprites[slot].phase == 0) {
				switch (sprites[slot].dir) {
				case 1:
					sprites[slot].dir = 2;
					sprites[slot].phase = 4;
					break;
				case 2:
					sprites[slot].dir = 1;
					sprites[slot].phase = 3;
					break;
				}
				return;
			}
			if (sprites[slot].phase == 3) {
				sprites[slot].phase = 1;
				return;
			}
			if (sprites[slot].phase == 4) {
				sprites[slot].phase = 2;
				return;
			}
		}
		switch (sprites[slot].phase) {
		case 0:
			switch (sprites[slot].dir) {
			case 1:
				if (sprites == heroSpritesA) {
					animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
				}
				if (sprites == bossEnemies) {
					if (stage2 >= 9) {
						animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
					} else {
						animateMobTwoFrames(sprites, group + 1, slot, 2, 4, 1);
					}
				}
				return;
			case 2:
				if (sprites == heroSpritesA) {
					animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
				}
				if (sprites == bossEnemies) {
					if (stage2 >= 9) {
						animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
					} else {
						animateMobTwoFrames(sprites, group + 1, slot, 8, 10, 7);
					}
				}
				return;
			}
			return;
		case 1:
			if (sprites == heroSpritesA) {
				animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
			}
			if (sprites == bossEnemies) {
				if (stage2 >= 9) {
					animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
				} else {
					animateMobTwoFrames(sprites, group + 1, slot, 2, 4, 1);
				}
			}
			sprites[slot].x -= 2;
			return;
		case 2:
			if (sprites == heroSpritesA) {
				animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
			}
			if (sprites == bossEnemies) {
				if (stage2 >= 9) {
					animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
				} else {
					animateMobTwoFrames(sprites, group + 1, slot, 8, 10, 7);
				}
			}
			sprites[slot].x += 2;
			return;
		case 3:
			if (sprites == heroSpritesA) {
				animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
			}
			if (sprites == bossEnemies) {
				if (stage2 >= 9) {
					animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
				} else {
					animateMobTwoFrames(sprites, group + 1, slot, 2, 4, 1);
				}
			}
			break;
		case 4:
			if (sprites == heroSpritesA) {
				animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
			}
			if (sprites == bossEnemies) {
				if (stage2 >= 9) {
					animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
				} else {
					animateMobTwoFrames(sprites, group + 1, slot, 8, 10, 7);
				}
			}
			break;
		}
	}

	/**
	 * Two-frame alternation between source columns frameA and frameB.
	 */
	private static void animateMobTwoFrames(MobState[] sprites, int group, int slot, int frameA, int frameB, int rowIndex) {
		// A width that differs from the table marks a switch to another frame set, so size and
		// source are reloaded. Two sets with equal width would not trigger this.
		if (sprites[slot].width != LookupTables.codeTables[group][0][12]) {
			sprites[slot].width  = LookupTables.codeTables[group][0][12];
			sprites[slot].height = LookupTables.codeTables[group][0][13];
			sprites[slot].srcX   = LookupTables.codeTables[group][0][frameA];
			sprites[slot].srcY   = LookupTables.codeTables[group][0][rowIndex];
		}
		sprites[slot].tick++;
		// The frame toggles once every 5 ticks.
		if (sprites[slot].tick > 4) {
			sprites[slot].srcX = sprites[slot].srcX == LookupTables.codeTables[group][0][frameA]
					? LookupTables.codeTables[group][0][frameB]
					: LookupTables.codeTables[group][0][frameA];
			sprites[slot].srcY = LookupTables.codeTables[group][0][rowIndex];
			sprites[slot].tick = 0;
		}
	}

	/**
	 * Four-step walk cycle: frameA, frameB, frameA, frameC.
	 */
	private static void animateMobWalk(MobState[] sprites, int group, int slot, int frameA, int frameB, int frameC, int rowIndex) {
		if (sprites[slot].width != LookupTables.codeTables[group][0][12]) {
			sprites[slot].width  = LookupTables.codeTables[group][0][12];
			sprites[slot].height = LookupTables.codeTables[group][0][13];
			sprites[slot].srcX   = LookupTables.codeTables[group][0][frameA];
			sprites[slot].srcY   = LookupTables.codeTables[group][0][rowIndex];
		}
		sprites[slot].tick++;
		if (sprites[slot].tick > 4) {
			sprites[slot].frame++;
			// frame cycles 1 to 4, giving A, B, A, C. It starts at 0, so the first advance shows
			// frameA.
			if (sprites[slot].frame > 4) {
				sprites[slot].frame = 1;
			}
			sprites[slot].srcY = LookupTables.codeTables[group][0][rowIndex];
			sprites[slot].tick = 0;
			switch (sprites[slot].frame) {
			case 1:
				sprites[slot].srcX = LookupTables.codeTables[group][0][frameA];
				return;
			case 2:
				sprites[slot].srcX = LookupTables.codeTables[group][0][frameB];
				return;
			case 3:
				sprites[slot].srcX = LookupTables.codeTables[group][0][frameA];
				return;
			case 4:
				sprites[slot].srcX = LookupTables.codeTables[group][0][frameC];
				break;
			}
		}
	}

	/**
	 * Reset dead sprites to initial state after timer expires.
	 */
	private void drawMobGroup(MobState[] sprites, int slot) {
		if (sprites[slot].timer > 0) {
			sprites[slot].timer--;
		}
		// After respawnDelay ticks (200 at start) the sprite returns with the life value from its
		// group's table. Stage 10 has no case, so there only the timer restarts.
		if (sprites[slot].timer <= 0) {
			// Respawn from initial data
			switch (stage2) {
			case 5:
				if (sprites == heroSpritesA) sprites[slot].alive = LookupTables.codeTables[0][4][0];
				if (sprites == bossEnemies)   sprites[slot].alive = LookupTables.codeTables[1][4][0];
				break;
			case 8:
				if (sprites == heroSpritesA) sprites[slot].alive = LookupTables.codeTables[2][4][0];
				if (sprites == bossEnemies)   sprites[slot].alive = LookupTables.codeTables[3][4][0];
				break;
			case 9:
				if (sprites == heroSpritesA) sprites[slot].alive = LookupTables.codeTables[4][4][0];
				if (sprites == bossEnemies)   sprites[slot].alive = LookupTables.codeTables[5][4][0];
				break;
			}
			sprites[slot].timer = respawnDelay;
		}
	}

	/**
	 * Check living sprites against the player hitbox and start an encounter.
	 */
	private void checkMobCollision(MobState[] sprites) {
		if (stage2 == 5 || stage2 == 8 || stage2 == 9 || stage2 == 10) {
			// The loop doesn't stop at the first hit, so when several sprites overlap, the last
			// one sets activeSpriteIndex.
			for (int i = 0; i < sprites.length; ++i) {
				// The player hitbox is 21 x 32 at (boxWidth, bannerY) in screen space. The
				// comparisons are strict, so edges that only touch don't count.
				if (sprites[i].alive > 0
						&& sprites[i].x + offsetX + sprites[i].width > boxWidth
						&& sprites[i].x + offsetX < boxWidth + 21
						&& sprites[i].y + offsetY + sprites[i].height > bannerY
						&& sprites[i].y + offsetY < bannerY + 32) {
					// COLLISION!
					enemyDone = true;
					enemyTimer = 0;
					bannerAlpha  = 0x00000060;
					// Player position and scroll are kept so the map can be restored after the
					// encounter.
					savedX = boxWidth;
					savedY = bannerY;
					hitWidth = offsetX;
					hitHeight = offsetY;
					cursorY3 = 50;
					activeSpriteIndex = i;
					// activeSpriteSlot is the table group. heroSpritesA take the even group of
					// their stage (0, 2, 4, 6) and bossEnemies the next odd one, matching
					// updateMobMovement.
					switch (stage2) {
					case 5:
						if (sprites == heroSpritesA) activeSpriteSlot = 0;
						if (sprites == bossEnemies) activeSpriteSlot = 1;
						break;
					case 8:
						if (sprites == heroSpritesA) activeSpriteSlot = 2;
						if (sprites == bossEnemies) activeSpriteSlot = 3;
						break;
					case 9:
						if (sprites == heroSpritesA) activeSpriteSlot = 4;
						if (sprites == bossEnemies) activeSpriteSlot = 5;
						break;
					case 10:
						if (sprites == heroSpritesA) activeSpriteSlot = 6;
						if (sprites == bossEnemies) activeSpriteSlot = 7;
						break;
					}
					playMidi((byte) 1);
				}
			}
		}
	}

	
	// ══════════════════════════════════════════════════════════════
	// BOSS / HERO
	// ══════════════════════════════════════════════════════════════

	/**
	 * Load a hero/boss from weightTables.
	 */
	private void loadHero(int slot) {
		// weightTables row layout used here and in battle: 0-1 position, 2 and 3 the alternating
		// source X values, 4 source Y, 5-6 size, 7-11 battle frames, 24 life, 25 slotX.
		bossSlot.x     = LookupTables.weightTables[slot][0];
		bossSlot.y     = LookupTables.weightTables[slot][1];
		bossSlot.srcX    = LookupTables.weightTables[slot][2];
		bossSlot.srcY  = LookupTables.weightTables[slot][4];
		bossSlot.width  = LookupTables.weightTables[slot][5];
		bossSlot.height = LookupTables.weightTables[slot][6];
		bossSlot.alive   = LookupTables.weightTables[slot][24];
		bossSlot.slotX     = LookupTables.weightTables[slot][25];
		// advanceHeroFrame and updateMeterSource read this row later, so it must be set before
		// either runs.
		bossIndex = (byte) slot;
		bossSlot.tick  = 0;
	}

	/**
	 * Draw the hero for the current stage and room if it is still unlocked.
	 */
	private void drawBackground(Graphics g) {
		switch (stage2) {
		case 8:
			// Each stage shows its hero in one room only while its unlockFlags entry is still 1.
			// Stage 11 draws without a collision check.
			if (stage == 27 && unlockFlags[0] == 1) {
				drawHero(g);
				checkHeroCollision();
			}
			break;
		case 9:
			if (stage == 42 && unlockFlags[2] == 1) {
				drawHero(g);
				checkHeroCollision();
			}
			break;
		case 10:
			if (stage == 43 && unlockFlags[3] == 1) {
				drawHero(g);
				checkHeroCollision();
			}
			break;
		case 11:
			if (stage == 49 && unlockFlags[4] == 1) {
				drawHero(g);
			}
			if (stage == 51 && unlockFlags[6] == 1 && offsetY < -256 && !animating) {
				drawHero(g);
			}
			break;
		}
	}

	/**
	 * Check hero collision with player hitbox.
	 */
	private void checkHeroCollision() {
		if (bossSlot.x + offsetX + bossSlot.width > boxWidth
				&& bossSlot.x + offsetX < boxWidth + 21
				&& bossSlot.y + offsetY + bossSlot.height > bannerY
				&& bossSlot.y + offsetY < bannerY + 32) {
			// bossIndex 1 never sets animating; 0, 2 and 3 do on contact.
			switch (bossIndex) {
			case 0: animating = true; break;
			case 1: return;
			case 2: animating = true; break;
			case 3: animating = true; break;
			}
		}
	}

	/**
	 * Draw hero sprite with animation.
	 */
	private void drawHero(Graphics g) {
		if (bossSlot.x + offsetX >= -16
				&& bossSlot.x + offsetX <= GameCanvas.screenWidth
				&& bossSlot.y + offsetY >= 0
				&& bossSlot.y + offsetY <= GameCanvas.screenHeight) {
			GameCanvas.drawRegion(g, bossImage,
					bossSlot.x + offsetX, bossSlot.y + offsetY,
					bossSlot.srcX, bossSlot.srcY,
					bossSlot.width, bossSlot.height);
		}
		advanceHeroFrame();
	}

	/**
	 * Hero 2-frame alternation animation.
	 */
	private void advanceHeroFrame() {
		bossSlot.tick++;
		if (bossSlot.tick > 10) {
			// Toggles between columns 2 and 3 every 11 ticks.
			bossSlot.srcX = (bossSlot.srcX == LookupTables.weightTables[bossIndex][2]
					? LookupTables.weightTables[bossIndex][3]
					: LookupTables.weightTables[bossIndex][2]);
			bossSlot.tick = 0;
		}
	}

	// ══════════════════════════════════════════════════════════════
	// BATTLE SCREEN
	// ══════════════════════════════════════════════════════════════

	/**
	 * Draw battle screen.
	 */
	private void drawPause(Graphics g) {
		// Transition effect
		if (battleTicks < 22) {
			// The first 22 frames of a battle draw only the stripe transition. The battle itself
			// starts on frame 23.
			battleTicks++;
			drawTransition(g);
			return;
		}

		// Draw battle background
		drawBackground2(g);

		// Draw battler and phase layout
		drawMeter(g);
		drawPhaseLayout(g);

		// Draw header and battle state
		if (enemyDone) {
			drawHeader(g);
			drawState(g);
			drawAttackEffect(g);
		}

		// Start battle music based on state
		if (screenState >= 0 && screenState <= 3) playMidi((byte) 2);
		if (screenState == 4 || screenState == 5) playMidi((byte) 3);
		if (screenState == 6) playMidi((byte) 4);
	}

	/**
	 * Draw battle background decorations.
	 */
	private void drawBackground2(Graphics g) {
		// Stage-specific background elements
		switch (stage2) {
		case 5:
			g.drawImage(backgroundImage, 0, 0, 0);
			break;
		case 8:
			g.drawImage(backgroundImage, 0, 0, 0);
			break;
		case 9:
		case 10:
		case 11:
			g.setColor(0x677271);
			// The ground band runs from y 84 to 180. The black bars drawn next cover everything
			// above and below it.
			g.fillRect(0, 84, GameCanvas.screenWidth, 96);
			// Decorative sprite pattern
			for (int i = 0; i < 11; i++) {
				GameCanvas.drawRegion(g, tileSheet, i * 16, 84, 32, 128, 16, 16);
				GameCanvas.drawRegion(g, tileSheet, i * 16, 164, 16, 112, 16, 16);
			}
			break;
		}

		// Black top and bottom bars
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, 84);
		g.fillRect(0, 180, GameCanvas.screenWidth, GameCanvas.screenHeight - 180);

		// Sprite frames
		switch (stage2) {
		case 5:
			drawPanel(g, 14, 43);
			drawPanel(g, 70, 33);
			drawPanel(g, 130, 43);
			break;
		case 8:
			drawFrame(g, 10, 60);
			drawFrame(g, 60, 50);
			drawFrame(g, 130, 60);
			// Extra tile on stage 8
			GameCanvas.drawRegion(g, tileSheet, 152, 98, 32, 0, 16, 16);
			break;
		}
	}

	/**
	 * Draw a two-band decorative panel.
	 */
	private void drawPanel(Graphics g, int x, int groundRow) {
		GameCanvas.drawRegion(g, tileSheet, x, groundRow, 0, 160, 53, 48);
		GameCanvas.drawRegion(g, tileSheet, x + 16, groundRow + 48, 128, 64, 16, 16);
	}

	/**
	 * Draw a multi-band decorative frame.
	 */
	private void drawFrame(Graphics g, int x, int y) {
		GameCanvas.drawRegion(g, tileSheet, x, y, 0, 80, 32, 16);
		GameCanvas.drawRegion(g, tileSheet, x, y + 16, 32, 80, 32, 16);
		GameCanvas.drawRegion(g, tileSheet, x, y + 32, 80, 64, 16, 16);
		GameCanvas.drawRegion(g, tileSheet, x + 16, y + 32, 64, 80, 16, 16);
	}

	/**
	 * Draw battle header with progress bars.
	 */
	private void drawHeader(Graphics g) {
		// Background
		GameCanvas.drawRegion(g, spriteSheet, 0, 0, 0, 147, 78, 34);
		// Progress bars
		drawProgressBars(g);
	}

	/**
	 * Draw battle transition animation (vertical black stripes growing wider).
	 */
	private void drawTransition(Graphics g) {
		g.setColor(0, 0, 0);
		for (int i = 0; i < 8; i++) {
			// Stripes start every 22 px and widen by 1 px per frame, so at battleTicks 22 the
			// eight stripes cover x 0 to 176.
			g.fillRect(i * 22, 0, battleTicks, 208);
		}
	}

	/**
	 * Draw progress bars with dynamic width.
	 */
	private void drawProgressBars(Graphics g) {
		resetState();

		// Upper bar
		GameCanvas.drawRegion(g, spriteSheet, 29, 7, 78, 147, barWidthA, 7);
		// Lower bar
		GameCanvas.drawRegion(g, spriteSheet, 29, 20, 78, 154, barWidthB, 7);
	}

	/**
	 * Scale progress bar widths from value and maximum.
	 */
	private void resetState() {
		// Bar A
		if (barValueA > 0) {
			// Values 1 to 9 use the value itself as width, so a low bar still shows a sliver.
			if (barValueA <= 9) barWidthA = barValueA;
			if (barValueA > 9) {
				// Values in the last tenth below the maximum show 43 px, so the first point of
				// damage is visible. With max 80 that covers 73 to 79.
				if (barValueA > barMaxA - barMaxA / 10 && barValueA < barMaxA) {
					barWidthA = 43;
				} else {
					// Each missing tenth of the maximum takes 4 px off the 45 px bar: max 80,
					// value 60 gives 45 - (20 / 8) * 4 = 37. barMaxA must be at least 10, or
					// barMaxA / 10 is zero and the division throws.
					barWidthA = 45 - ((barMaxA - barValueA) / (barMaxA / 10)) * 4;
				}
			}
		} else {
			// Clamping to zero keeps the bar from being drawn with a negative width.
			barValueA  = 0;
			barWidthA  = 0;
		}
		// Bar B
		if (barValueB > 0) {
			if (barValueB <= 5) barWidthB = barValueB;
			if (barValueB > 5) {
				if (barValueB > barMaxB - barMaxB / 10 && barValueB < barMaxB) {
					barWidthB = 43;
				} else {
					// Same scaling with a cut-off of 5: max 40, value 20 gives 45 - (20 / 4) * 4 =
					// 25. barMaxB must be at least 10.
					barWidthB = 45 - ((barMaxB - barValueB) / (barMaxB / 10)) * 4;
				}
			}
		} else {
			barValueB  = 0;
			barWidthB  = 0;
		}
	}

	/**
	 * Update and draw the battle sprite for the current meter mode.
	 */
	private void drawMeter(Graphics g) {
		byte mode = meterMode;
		switch (mode) {
		// Mode 1 pins the battler at x 110.
		case 1: updateMeterSource(); cursorPos = 110; break;
		case 2: tickPhase(55); break;
		case 3: tickPhase(110); break;
		case 4: loadStats(); break;
		}

		// cameraLocked picks the hero image and weightTables; otherwise the encountered sprite is
		// drawn from meterImage.
		if (!cameraLocked) {
			GameCanvas.drawRegion(g, meterImage, cursorPos, fMobY, arrowX, arrowY2, arrowSpeed, arrowTick);
		} else {
			GameCanvas.drawRegion(g, bossImage, cursorPos, fMobY, arrowX, arrowY2, arrowSpeed, arrowTick);
		}
	}

	/**
	 * Pick the source frames from the encountered sprite or the hero.
	 */
	private void updateMeterSource() {
		// codeTables row 0 layout used here: 12-13 size, 2 and 4 the two source X values, 1 source
		// Y.
		if (!cameraLocked) {
			// Encountered sprite
			updateMeter(
					LookupTables.codeTables[activeSpriteSlot][0][12],
					LookupTables.codeTables[activeSpriteSlot][0][13],
					LookupTables.codeTables[activeSpriteSlot][0][2],
					LookupTables.codeTables[activeSpriteSlot][0][4],
					LookupTables.codeTables[activeSpriteSlot][0][1]);
		} else {
			// Hero
			updateMeter(LookupTables.weightTables[bossIndex][10],
					LookupTables.weightTables[bossIndex][11],
					LookupTables.weightTables[bossIndex][7],
					LookupTables.weightTables[bossIndex][8],
					LookupTables.weightTables[bossIndex][9]);
		}
	}

	/**
	 * Alternate between two source frames every few ticks; a new frame width
	 * resets size, source and the Y position.
	 */
	private void updateMeter(int newH, int currY, int alt1X, int alt2X, int alt2Y) {
		// newH carries the frame width and currY its height. A width change means a different
		// source, so everything is reloaded before toggling.
		if (arrowSpeed != newH) {
			arrowSpeed = newH;
			arrowTick = currY;
			arrowX   = alt1X;
			arrowY2   = alt2Y;
			// Placing the top at 150 minus the height keeps the sprite's bottom on y 150: a 40 px
			// tall frame starts at y 110.
			fMobY = 150 - arrowTick;
		}
		barTick++;
		// Alternates the two source X values every 5 ticks.
		if (barTick > 4) {
			arrowX = (arrowX == alt1X ? alt2X : alt1X);
			arrowY2 = alt2Y;
			barTick = 0;
		}
	}

	/**
	 * Sprite data: position, source frame, size, life and respawn timer,
	 * plus animation counters.
	 */
	private static final class MobState {
		/**
		 * alive above zero means alive. Zero or less lets the respawn timer run.
		 */
		public int x, y, srcX, srcY, width, height, alive, timer, slotX;
		/**
		 * These byte counters stay small: frameTick reaches at most turnDelay + 1 = 41.
		 */
		public byte tick, frameTick, dir;
		public byte phase;
		public byte frame;
	}
}
