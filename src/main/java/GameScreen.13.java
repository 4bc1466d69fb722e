import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Holds the player's stats, the skill and item menus, level-up, the fight menu with help, saving
 * to a record store, and MIDI playback.
 */
public final class GameScreen implements Renderable {

	private Image spriteSheet = null;
	private Image spriteSheet2 = null;
	private Image iconImage = null;
	private Image backgroundImage = null;
	private Image heroImage = null;
	private Image enemyImage = null;

	private int waitTicks = 30;
	private int level = 1;
	private byte stage2 = 1;
	private int exp = 0;

	private int counter = 0;
	private int coins = 0;
	private byte coinCount = 0;
	private byte[] collectedFlags = new byte[5];
	private byte charm = 0;
	private byte[] counters = new byte[3];
	private byte[] bonusFlags = new byte[2];

	private boolean paused = false;
	public static byte state = 1;
	/** Name of the record store holding the saved game. */
	private String weaponName = "sword";
	private RecordStore recordStore;
	private Random random = new Random();

	private boolean animating = true;
	private byte stage = 1;
	private int offsetX = -64;
	private int offsetY = -64;
	private int boxWidth = 80;
	private int bannerY = 80;

	private byte bossId = -1;
	private byte cursorIndex = -1;
	private int killCount = 0;
	private int deathCount = 0;
	private boolean[] collected = new boolean[4];
	private boolean busy = false;

	private int frameIndex;
	private int animStep;
	private short[] itemCounts = new short[7];
	private short[] weaponCounts = new short[7];
	private short[] armorCounts = new short[7];
	private byte menuState = 0;
	private int targetX;
	private int targetY;
	private byte[] unlockFlags = { 1, 1, 1, 1, 1, 1, 1 };
	private boolean cameraLocked = false;
	private byte bossIndex = -1;
	private boolean enemyDone = false;
	private int spriteIndex;
	private int barValueA = 80;
	private int barValueB = 40;
	private int barMaxA = 80;
	private int barMaxB = 40;
	private int attackPower = 10;
	private int ac = 0;
	private byte menuState2 = 1;
	private byte bonusType = 0;
	private byte busyFlag = 1;
	private byte screenState = 1;
	private byte fightMenuRow = 1;
	private int cursorY3 = 50;
	private byte effectType = 0;

	private byte attackType = 0;
	public static boolean inFight = false;

	private static void openMainMenu() {
		MainMenu.state = 2;
		GameCanvas.getInstance().switchScreen((byte) 1);
	}

	/** Skill menu: the cursor row picks a skill, each needing more power. */
	private void handleMenuKey3(int i) {
		switch (i) {
		case -1:
		// 50, 56 and 53 are Canvas.KEY_NUM2, KEY_NUM8 and KEY_NUM5, accepted alongside the
		// negative key codes.
		case 50:
			cursorY3 -= 18;
			if (cursorY3 < 50) {
				// fightMenuRow is the number of reachable rows, so moving up from the top wraps to
				// the last one. With three rows that is 50 + 2 * 18 = 86.
				cursorY3 = 50 + (fightMenuRow - 1) * 18;
			}
			break;
 
		case -2:
		case 56:
			cursorY3 += 18;
			if (cursorY3 > 50 + (fightMenuRow - 1) * 18) {
				cursorY3 = 50;
			}
			break;
			
		case -5:
		case 53:
				/*if enough power,  **/
			if (cursorY3 == 50) {
				if (barValueB >= 8) {
					screenState = 0;
					busyFlag = 1;
					menuState2 = 3;
					barValueB -= 8;
					if (bonusType == 0) {
						bonusType = 21;
					}
					attackType = 1;
					// animStep and bonusType are set only when they are zero, so an animation
					// already running is not restarted.
					if (animStep == 0) {
						animStep = 18;
					}
				} else {
					// Without enough power, the bar and the cursor stay unchanged and only
					// menuState switches.
					menuState = 5;
				}
			}
			/*if enough power,  **/
			if (cursorY3 == 68) {
				if (barValueB >= 18) {
					screenState = 0;
					busyFlag = 1;
					menuState2 = 3;
					barValueB -= 18;
					if (bonusType == 0) {
						bonusType = 21;
					}
					attackType = 2;
					if (animStep == 0) {
						animStep = 15;
					}
					cursorY3 = 50;
				} else {
					menuState = 5;
				}
			}
			/*if enough power,  **/
			if (cursorY3 == 86) {
				if (barValueB >= 28) {
					screenState = 0;
					busyFlag = 1;
					menuState2 = 3;
					barValueB -= 28;
					if (bonusType == 0) {
						bonusType = 21;
					}
					attackType = 3;
					if (animStep == 0) {
						animStep = 15;
					}
					cursorY3 = 50;
				} else {
					menuState = 5;
				}
			}
			/*if enough power,  **/
			if (cursorY3 == 104) {
				if (barValueB >= 38) {
					screenState = 0;
					busyFlag = 1;
					menuState2 = 3;
					barValueB -= 38;
					if (bonusType == 0) {
						bonusType = 21;
					}
					attackType = 4;
					if (animStep == 0) {
						animStep = 15;
					}
					cursorY3 = 50;
				} else {
					menuState = 5;
				}
			}
			/*if enough power,  **/
			if (cursorY3 == 122) {
				if (barValueB >= 48) {
					screenState = 0;
					busyFlag = 1;
					menuState2 = 3;
					barValueB -= 48;
					if (bonusType == 0) {
						bonusType = 21;
					}
					attackType = 5;  
					if (animStep == 0) {
						animStep = 16;
					}
					cursorY3 = 50;
				} else {
					menuState = 5;
				}
			}
			break;
		}
	}

	
	private void handleItemKey2(int i) {
		switch (i) {
		case -5:
		case 53:
			// A row selects the n-th item kind with a nonzero count, not a fixed item id. The list
			// therefore closes up as items run out.
			if (cursorY3 == 50) {
				useItem(1);
			}
			if (cursorY3 == 68) {
				useItem(2);
			}
			if (cursorY3 == 86) {
				useItem(3);
			}
			if (cursorY3 == 104) {
				useItem(4);
			}
			if (cursorY3 == 122) {
				useItem(5);
			}
			if (cursorY3 == 140) {
				useItem(6);
			}
			if (cursorY3 == 158) {
				useItem(7);
			}
			break;
		case -1:
		case 50:
			// With no items the cursor does not move. The wrap bound is recomputed from the
			// current counts on each press.
			if (countNonZero(itemCounts) > 0) {
				cursorY3 -= 18;
				if (cursorY3 < 50) {
					cursorY3 = 50 + (countNonZero(itemCounts) - 1) * 18;
				}
			}
			break;
		case -2:
		case 56:
			if (countNonZero(itemCounts) > 0) {
				cursorY3 += 18;
				if (cursorY3 > 50 + (countNonZero(itemCounts) - 1) * 18) {
					cursorY3 = 50;
				}
			}
			break;
		}
	}

	/** * 使用道具 */
	private void useItem(int i) {
		// i is 1-based among the kinds still held. c2 counts held kinds in id order until it
		// reaches i.
		int c2 = 0;
		for (int itemId = 0; itemId < itemCounts.length; itemId++) {
			if (itemCounts[itemId] > 0) {
				c2++;
				if (c2 == i) {
					switch (itemId) {
					case 0:
						// An item is spent only when its bar is below maximum, so using it on a
						// full bar costs nothing. The add can overshoot and is clamped: 70 of 80
						// plus 50 gives 120, cut back to 80.
						if (barValueA < barMaxA) {
							barValueA += 50;
							itemCounts[itemId]--;
							// Only when enemyDone is set does using an item end the turn through
							// afterUse.
							if (enemyDone) {
								afterUse();
							}
						}
						if (barValueA > barMaxA) {
							barValueA = barMaxA;
						}
						break;
					case 1:
						if (barValueB < barMaxB) {
							barValueB += 50;
							itemCounts[itemId]--;
							if (enemyDone) {
								afterUse();
							}
						}
						if (barValueB > barMaxB) {
							barValueB = barMaxB;
						}
						break;
					case 2:
						if (barValueA < barMaxA) {
							barValueA += 150;
							itemCounts[itemId]--;
							if (enemyDone) {
								afterUse();
							}
						}
						if (barValueA > barMaxA) {
							barValueA = barMaxA;
						}
						break;
					case 3:
						if (barValueB < barMaxB) {
							barValueB += 150;
							itemCounts[itemId]--;
							if (enemyDone) {
								afterUse();
							}
						}
						if (barValueB > barMaxB) {
							barValueB = barMaxB;
						}
						break;
					case 4:
						if (barValueA < barMaxA) {
							barValueA = barMaxA;
							itemCounts[itemId]--;
							if (enemyDone) {
								afterUse();
							}
						}
						break;
					case 5:
						if (barValueB < barMaxB) {
							barValueB = barMaxB;
							itemCounts[itemId]--;
							if (enemyDone) {
								afterUse();
							}
						}
						break;
					case 6:
						// Id 6 is spent if either bar is below its maximum, and it fills both
						// bars.
						if (barValueA < barMaxA || barValueB < barMaxB) {
							barValueA = barMaxA;
							barValueB = barMaxB;
							itemCounts[itemId]--;
							if (enemyDone) {
								afterUse();
							}
						}
						break;
					}
				}
			}
		}
	}

	/** * 用道具后 */
	private void afterUse() {
		screenState = 0;
		busyFlag = 1;
		chooseAttack();
		cursorY3 = 50;
	}

	/** * 胜利后升级 */
	private void progressLevel() {
		// The threshold is level * 200, so level 1 needs 200 exp and level 4 needs 800. Exp resets
		// to 0, so any excess is dropped.
		if (exp >= (level - 1) * 200 + 200) {
			exp = 0;
			level++;
			// The unsigned shift makes the value nonnegative before the modulo, so this maximum
			// grows by 15 to 20. The next lines add 6 to 10 and 1 to 3.
			barMaxA += (random.nextInt() >>> 1) % 6 + 15;
			barValueA = barMaxA;
			barMaxB += (random.nextInt() >>> 1) % 5 + 6;
			barValueB = barMaxB;
			attackPower += (random.nextInt() >>> 1) % 3 + 1;
			if (level % 2 == 0) {
				ac++;
			}
			// A new skill row opens at levels 5, 10, 15 and 20, capped at the five rows
			// handleMenuKey3 handles.
			if (level % 5 == 0 && fightMenuRow < 5) {
				fightMenuRow++;

			}
			screenState = 5;
		} else {

			resetBattle();
			enemyDone = false;
			if (cameraLocked) {
				cameraLocked = false;
				// Boss index 6 ends its battle without saving; the index is cleared either way.
				if (bossIndex != 6) {
					saveGame();
				}
				bossIndex = -1;
			}
			playMidi((byte) 0);
		}
		effectType = 0;
	}

	/** * 成功回到地图界面 */
	private void returnToMenu() {
		resetBattle();
		effectType = 0;
		enemyDone = false;
		if (cameraLocked) {
			cameraLocked = false;
			if (bossIndex != 6) {
				saveGame();
			}
			bossIndex = -1;
		}
		playMidi((byte) 0);
	}

	private int bossX = 70;
	private int bossY = 135;
	private int animTick = 0;
	private int animOffset = 0;
	private int arrowY = -66;
	private int bossLoops = 1;
	private boolean bossDone = false;
	private int bossWait = 0;

	private void drawFightBoss(Graphics g) {
		if (!bossDone) {
			GameCanvas.drawRegion(g, spriteSheet2, bossX, bossY - 69, 123,
					121, 51, 19);
			GameCanvas.drawRegion(g, spriteSheet2, bossX, bossY - 46, 120,
					140 - 81, 51, 19);
			GameCanvas.drawRegion(g, spriteSheet2, bossX, bossY - 23, 0, 102,
					51, 19);
			GameCanvas.drawRegion(g, spriteSheet2, bossX, bossY, 0, 83, 51, 19);

			// The two arrows sit beside the row chosen by arrowY and move out by 2 pixels every
			// third frame.
			GameCanvas.drawRegion(g, spriteSheet2, bossX - 13 - animOffset, bossY
					+ arrowY, 100, 121, 9, 13);
			GameCanvas.drawRegion(g, spriteSheet2, bossX + 55 + animOffset, bossY
					+ arrowY, 91, 121, 9, 13);

			animTick++;
			if (animTick > 2) {
				animOffset = animOffset == 0 ? 2 : 0;
				animTick = 0;
			}
		} else {
			drawHelp(g);
		}
	}

	private static void handleKeyH(int keyCode) {
		// Key -6 only sets inFight; it is cleared in handleFightKey.
		if (keyCode == -6 && !inFight) {
			inFight = true;
		}
	}

	private void handleFightKey(int keyCode) {
		if (!bossDone) {
			switch (keyCode) {
			case -1:
				// arrowY and bossLoops move together: arrowY steps 23 from -66 to 3 while
				// bossLoops goes from 1 to 4. Both wrap at either end.
				arrowY -= 23;
				bossLoops--;
				if (arrowY < -66) {
					arrowY = 3;
					bossLoops = 4;
				}
				break;
			case -2:
				arrowY += 23;
				bossLoops++;
				if (arrowY > 3) {
					arrowY = -66;
					bossLoops = 1;
				}
				break;
			case -5:
			case -6:
				switch (bossLoops) {
				case 1:
					inFight = false;
					break;
				case 2: 
					GameCanvas.musicEnabled = GameCanvas.musicEnabled == 0 ? (byte) 1 : (byte) 0;
					if (GameCanvas.musicEnabled == 0) {
						stopAllMusic();

					} else {
						playMidi((byte) 0);
					}
					break;
				case 3:
					bossDone = true;
					break;
				case 4:
					// The game is saved before the screen switch.
					MainMenu.state = 2;

					saveGame();

					GameCanvas.getInstance().switchScreen((byte) 1);
					break;
				}
				break;
			case -7:
				inFight = false;
				break;
			}
			return;
		}
		switch (keyCode) {
		case -1:
			if (bossWait > 0)
				bossWait--;

			break;
		case -2:
			// Help scrolls one line at a time. bossWait stays within 0 to helpTexts.length - 6 so
			// that six lines always fit.
			if (bossWait < GameText.helpTexts.length - 6)
				bossWait++;
			break;
		case -7:
			bossDone = false;
			bossWait = 0;
			break;
		}
	}

	/** * 帮助界面 */
	private void drawHelp(Graphics g) {
		drawPanelBackground(g);
		drawLabel(g, "\u5e2e", "\u52a9");
		drawHelpText(g, GameText.helpTexts);
	}

	private void drawHelpText(Graphics g, String[] texts) {
		g.setColor(16777215);
		for (int lineNum = 0; lineNum < 6; lineNum++) {
			// Six lines are drawn 20 pixels apart. Anchor 20 is Graphics.TOP | Graphics.LEFT, and
			// 16777215 is white.
			g.drawString(texts[lineNum + bossWait], 35, lineNum * 20 + 40, 20);
		}
		// Sprite 5 marks the top, 6 the bottom and 7 the middle. A text of exactly six lines is at
		// both ends and draws both 5 and 6.
		if (bossWait == 0) {
			drawFrameSprite(g, (byte) 5);
		}
		if (bossWait == GameText.helpTexts.length - 6) {
			drawFrameSprite(g, (byte) 6);
		}
		if (bossWait > 0 && bossWait < GameText.helpTexts.length - 6) {
			drawFrameSprite(g, (byte) 7);
		}
	}

	/** * 保存游戏 */
	private void saveGame() {
		ByteArrayOutputStream gos;
		byte[] gameData;
		gos = new ByteArrayOutputStream();
		DataOutputStream gosdos = new DataOutputStream(gos);
		try {
			// Opening with create first makes sure the store exists, and closing it before the
			// delete is needed because a store still open cannot be deleted. The reopen then gives
			// an empty store, so the save becomes record 1.
			recordStore = RecordStore.openRecordStore(weaponName, true);
			recordStore.closeRecordStore();
			RecordStore.deleteRecordStore(weaponName);
			recordStore = RecordStore.openRecordStore(weaponName, true);
			// The write order and the array lengths here are the save format and must match
			// loadGame field for field. With the current arrays a save is 133 bytes: 15 ints, 21
			// shorts, 24 bytes and 7 booleans.
			gosdos.writeInt(level);
			gosdos.writeInt(exp);
			gosdos.writeInt(coins);
			gosdos.writeInt(ac);
			gosdos.writeInt(offsetX);
			gosdos.writeInt(offsetY);
			gosdos.writeInt(boxWidth);
			gosdos.writeInt(bannerY);
			gosdos.writeInt(killCount);
			gosdos.writeInt(deathCount);
			gosdos.writeInt(barValueA);
			gosdos.writeInt(barValueB);
			gosdos.writeInt(barMaxA);
			gosdos.writeInt(barMaxB);
			gosdos.writeInt(attackPower);

			writeShorts(gosdos, itemCounts);
			writeShorts(gosdos, weaponCounts);
			writeShorts(gosdos, armorCounts);
			gosdos.writeByte(stage);
			gosdos.writeByte(stage2);
			gosdos.writeByte(charm);
			gosdos.writeByte(coinCount);
			gosdos.writeByte(bossId);
			gosdos.writeByte(cursorIndex);
			gosdos.writeByte(fightMenuRow);
			writeBytes(gosdos, collectedFlags);
			writeBytes(gosdos, counters);
			writeBytes(gosdos, bonusFlags);
			writeBytes(gosdos, unlockFlags);
			gosdos.writeBoolean(paused);
			gosdos.writeBoolean(animating);
			gosdos.writeBoolean(busy);
			writeBooleans(gosdos, collected);
			gameData = gos.toByteArray();

			System.out.println("RecordID =" + recordStore.getNextRecordID());

			// the store was just recreated, so the save always becomes record 1
			if (recordStore.getNextRecordID() == 1) {

				recordStore.addRecord(gameData, 0, gameData.length);
			}
			gosdos.close();
			recordStore.closeRecordStore();
			System.gc();
			Thread.yield();
		} catch (Exception ex) {
			System.out.println("save game error!");
		}
	}

	private static void writeShorts(DataOutputStream dos, short[] arr)
			throws Exception {
		for (int i = 0; i < arr.length; i++) {
			dos.writeShort(arr[i]);
		}
	}

	private static void writeBytes(DataOutputStream dos, byte[] arr)
			throws Exception {
		for (int i = 0; i < arr.length; i++) {
			dos.writeByte(arr[i]);
		}
	}

	private static void writeBooleans(DataOutputStream dos, boolean[] arr)
			throws Exception {
		for (int i = 0; i < arr.length; i++) {
			dos.writeBoolean(arr[i]);
		}
	}

	private void loadGame() {

		try {
			ByteArrayInputStream gis;
			DataInputStream gisdis;
			byte[] gameData;
			System.out.println("listRecordStores ="
					+ RecordStore.listRecordStores());
			recordStore = RecordStore.openRecordStore(weaponName, true);
			// A next record ID of 2 means the recreated store holds exactly record 1. Any other
			// state loads nothing, and every field keeps its current value.
			if (recordStore.getNextRecordID() == 2) {
				gameData = recordStore.getRecord(1);
				gis = new ByteArrayInputStream(gameData);
				gisdis = new DataInputStream(gis);
				// If the record is shorter than this read order expects, the read throws partway,
				// and the fields read so far stay overwritten.
				level = gisdis.readInt();
				exp = gisdis.readInt();
				coins = gisdis.readInt();
				ac = gisdis.readInt();
				offsetX = gisdis.readInt();
				offsetY = gisdis.readInt();
				boxWidth = gisdis.readInt();
				bannerY = gisdis.readInt();
				killCount = gisdis.readInt();
				deathCount = gisdis.readInt();
				barValueA = gisdis.readInt();
				barValueB = gisdis.readInt();
				barMaxA = gisdis.readInt();
				barMaxB = gisdis.readInt();
				attackPower = gisdis.readInt();

				readShorts(gisdis, itemCounts);
				readShorts(gisdis, weaponCounts);
				readShorts(gisdis, armorCounts);
				stage = gisdis.readByte();
				stage2 = gisdis.readByte();
				charm = gisdis.readByte();
				coinCount = gisdis.readByte();
				bossId = gisdis.readByte();
				cursorIndex = gisdis.readByte();
				fightMenuRow = gisdis.readByte();
				readBytes(gisdis, collectedFlags);
				readBytes(gisdis, counters);
				readBytes(gisdis, bonusFlags);
				readBytes(gisdis, unlockFlags);
				paused = gisdis.readBoolean();
				animating = gisdis.readBoolean();
				busy = gisdis.readBoolean();
				readBooleans(gisdis, collected);
				gisdis.close();
				recordStore.closeRecordStore();
			} else {
				recordStore.closeRecordStore();
				System.out.println("else");
			}
			System.gc();
			Thread.yield();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("load game error!");
		}
	}

	private static void readShorts(DataInputStream dis, short[] arr)
			throws Exception {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = dis.readShort();
		}
	}

	private static void readBytes(DataInputStream dis, byte[] arr)
			throws Exception {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = dis.readByte();
		}
	}

	private static void readBooleans(DataInputStream dis, boolean[] arr)
			throws Exception {
		for (int i = 0; i < arr.length; i++) {
			arr[i] = dis.readBoolean();
		}
	}

	private Player bgmPlayer;
	private Player sfxPlayerA;
	private Player lostPlayer;
	private Player meetPlayer;
	private Player attackPlayer;

	private void startMusic(String midiPath, boolean bossMode) {
		try {
			// Closing first keeps a single set of players. Without bossMode, only bgmPlayer exists
			// afterwards.
			closeAllPlayers();

			bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(
					midiPath), "audio/midi");
			bgmPlayer.realize();
			// A loop count of -1 repeats until stopped; meet, win and lost play once.
			bgmPlayer.setLoopCount(-1);
			VolumeControl volumeControl = (VolumeControl) ((Controllable) bgmPlayer)
					.getControl("VolumeControl");
			volumeControl.setLevel(100);

			if (!bossMode) {
				return;
			}
			meetPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/meet.mid"), "audio/midi");
			meetPlayer.setLoopCount(1);
			attackPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/attack.mid"), "audio/midi");
			attackPlayer.setLoopCount(-1);
			sfxPlayerA = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/win.mid"), "audio/midi");
			sfxPlayerA.setLoopCount(1);
			lostPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/lost.mid"), "audio/midi");
			lostPlayer.setLoopCount(1);
		} catch (Exception ex) {
			System.out.println("no frond Gamesound");
		}
	}

	/** * 播放音乐 */
	private void playMidi(byte index) {
		// Each index stops the other four players before starting its own, so only one tune
		// sounds: 0 background, 1 meet, 2 attack, 3 win, 4 lost. Indices 1 to 4 need the players
		// that startMusic creates in bossMode; a missing one throws, and the exception is caught
		// below.
		if (GameCanvas.musicEnabled == 1) {
			try {
				switch (index) {
				case 0:
					if (meetPlayer != null) {
						meetPlayer.stop();
					}
					if (attackPlayer != null) {
						attackPlayer.stop();
					}
					if (sfxPlayerA != null) {
						sfxPlayerA.stop();
					}
					if (lostPlayer != null) {
						lostPlayer.stop();
					}
					bgmPlayer.start();
					break;
				case 1:
					if (bgmPlayer != null) {
						bgmPlayer.stop();
					}
					if (attackPlayer != null) {
						attackPlayer.stop();
					}
					if (sfxPlayerA != null) {
						sfxPlayerA.stop();
					}
					if (lostPlayer != null) {
						lostPlayer.stop();
					}
					meetPlayer.start();
					break;
				case 2:
					if (bgmPlayer != null) {
						bgmPlayer.stop();
					}
					if (meetPlayer != null) {
						meetPlayer.stop();
					}
					if (sfxPlayerA != null) {
						sfxPlayerA.stop();
					}
					if (lostPlayer != null) {
						lostPlayer.stop();
					}
					attackPlayer.start();
					break;
				case 3:
					if (bgmPlayer != null) {
						bgmPlayer.stop();
					}
					if (meetPlayer != null) {
						meetPlayer.stop();
					}
					if (attackPlayer != null) {
						attackPlayer.stop();
					}
					if (lostPlayer != null) {
						lostPlayer.stop();
					}
					sfxPlayerA.start();
					break;
				case 4:
					if (bgmPlayer != null) {
						bgmPlayer.stop();
					}
					if (meetPlayer != null) {
						meetPlayer.stop();
					}
					if (attackPlayer != null) {
						attackPlayer.stop();
					}
					if (sfxPlayerA != null) {
						sfxPlayerA.stop();
					}
					lostPlayer.start();
					break;
				}
			} 
			catch (Exception ex1) {
				System.out.println("player midi error!");
			}
		}
	}

	/** * 结束所有音乐 */
	private void stopAllMusic() {
		try {
			if (bgmPlayer != null) {
				bgmPlayer.stop();
			}
			if (meetPlayer != null) {
				meetPlayer.stop();
			}
			if (attackPlayer != null) {
				attackPlayer.stop();
			}
			if (sfxPlayerA != null) {
				sfxPlayerA.stop();
			}
			if (lostPlayer != null) {
				lostPlayer.stop();
			}
		} 
		catch (Exception ex) {
			System.out.println("player midi error!");
		}
	}

	/** * 销毁管理器 */
	private void closeAllPlayers() {
		if (bgmPlayer != null) {
			bgmPlayer.close();
			// Nulling each player lets the null checks in playMidi and stopAllMusic skip it.
			bgmPlayer = null;
		}
		if (meetPlayer != null) {
			meetPlayer.close();
			meetPlayer = null;
		}
		if (attackPlayer != null) {
			attackPlayer.close();
			attackPlayer = null;
		}
		if (sfxPlayerA != null) {
			sfxPlayerA.close();
			sfxPlayerA = null;
		}
		if (lostPlayer != null) {
			lostPlayer.close();
			lostPlayer = null;
		}
		System.gc();
		Thread.yield();
	}
}
