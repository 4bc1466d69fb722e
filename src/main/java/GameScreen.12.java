import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主游戏屏幕类
 *
 * 本部分负责战斗流程：
 * 1. 战斗选择菜单（攻击、逃跑、技能、物品）
 * 2. 玩家与敌人的伤害结算
 * 3. 战斗胜利后的经验、金币与掉落
 * 4. 角色属性显示和游戏结束画面
 */
public final class GameScreen implements Renderable {
    // ========== 图集 ==========
    private Image spriteSheet = null, spriteSheet2 = null, iconImage = null, auxSheetM = null, effectImage = null, auxSheetO = null;
    private Image auxSheetP = null, auxSheetQ = null, cursorImage2 = null, bossImage = null;
    
    // ========== 游戏数据 ==========
    private int frameDelay2 = 30, level = 1, exp = 0, counter = 0, coins = 0;
    private byte stage2 = 1, charm = 0;
    private byte[] bonusFlags = new byte[2];
    public static byte state = 1;
    
    // ========== 动画 ==========
    private Random random = new Random();
    private boolean animating = true;
    private byte stage = 1;
    private int offsetX = -64, offsetY = -64, boxWidth = 80, bannerY = 80, enemyTimer = 0, bannerAlpha = 0, frameSpeed = 21, cursorBob = 0;
    private int actionCount, animStep;
    
    // ========== 物品系统 ==========
    private short[] itemCounts = new short[7];
    private short[] weaponCounts = new short[7];
    private short[] armorCounts = new short[7];
    
    // ========== 菜单状态 ==========
    private byte menuState = 0, menuSubState = 0, menuIndex = 0;
    
    // ========== 战斗系统 ==========
    private Mob[] heroSpritesA = new Mob[3];
    private Mob[] bossEnemies = new Mob[3];
    private Mob bossSlot = new Mob();
    private int activeSpriteSlot = -1, activeSpriteIndex = -1, savedX, savedY, hitWidth, hitHeight;
    private byte[] unlockFlags = {1, 1, 1, 1, 1, 1, 1};
    private boolean cameraLocked = false;
    private byte bossIndex = -1;
    private boolean enemyDone = false;
    private int cursorPos, arrowX, arrowY2, arrowSpeed, arrowTick;
    
    // ========== 战斗动画 ==========
    private int battleTicks, barValueA = 80, barValueB = 40, attackPower = 10, ac = 0;
    private byte meterMode = 1, mobFrameState = 0, menuState2 = 1, bonusType = 0;
    private int cursorX2 = 50, cursorY2 = 50;
    private byte busyFlag = 1, screenState = 1, fightMenuRow = 1;
    private int cursorY3 = 50, fightOffset = 0;
    private byte effectType = 0;
    private int effectIndex = 0;
    private byte attackType = 0;

    /**
     * 战斗单位数据（hp 为当前生命，reward 为击败后获得的经验）
     */
    static final class Mob {
        public int x;
        public int y;
        public int width;
        public int height;
        public int attack;
        public int defense;
        public int hp;
        public int maxHp;
        public int reward;
        public byte type;
        public byte frame;
        public byte direction;
        public byte state;
        public byte flag;
    }

    /**
     * 从表中载入当前敌人第四组动画坐标
     */
    private void loadStats() {
        // Regular fights read row 3 of codeTables for activeSpriteSlot. Boss fights read columns
        // 20 to 23 of weightTables for bossIndex.
        if (!cameraLocked) {
            this.arrowX = LookupTables.codeTables[this.activeSpriteSlot][3][0];
            this.arrowY2 = LookupTables.codeTables[this.activeSpriteSlot][3][1];
            this.arrowSpeed = LookupTables.codeTables[this.activeSpriteSlot][3][2];
            this.arrowTick = LookupTables.codeTables[this.activeSpriteSlot][3][3];
            return;
        }
        this.arrowX = LookupTables.weightTables[this.bossIndex][20];
        this.arrowY2 = LookupTables.weightTables[this.bossIndex][21];
        this.arrowSpeed = LookupTables.weightTables[this.bossIndex][22];
        this.arrowTick = LookupTables.weightTables[this.bossIndex][23];
    }

    /**
     * 推进敌人攻击动画，动画结束时结算对玩家的伤害
     * @param position 动画基准位置
     */
    private void tickPhase(int position) {
        // mobFrameState counts down from 21, which chooseAttack sets. Only the values 20, 15, 10
        // and 0 do anything, and 0 settles the enemy's hit.
        if (this.mobFrameState > 0) {
            --this.mobFrameState;
            switch (this.mobFrameState) {
                case 0:
                    if (!this.cameraLocked) {
                        switch (this.activeSpriteSlot) {
                            case 0:
                                this.applyDamage(8, 0);
                                break;
                            case 1:
                                this.applyDamage(6, 0);
                                break;
                            case 2:
                                this.applyDamage(20, 30);
                                break;
                            case 3:
                                this.applyDamage(25, 35);
                                break;
                            case 4:
                                this.applyDamage(40, 50);
                                break;
                            case 5:
                                this.applyDamage(40, 50);
                                break;
                            case 6:
                                this.applyDamage(45, 55);
                                break;
                            case 7:
                                this.applyDamage(45, 55);
                        }
                    } else {
                        switch (this.bossIndex) {
                            case 0:
                                this.applyDamage(50, 65);
                                break;
                            case 1:
                                this.applyDamage(60, 75);
                                break;
                            case 2:
                                this.applyDamage(80, 95);
                                break;
                            case 3:
                                this.applyDamage(90, 105);
                                break;
                            case 4:
                                this.applyDamage(100, 115);
                                break;
                            case 5:
                                this.applyDamage(110, 125);
                                break;
                            case 6:
                                this.applyDamage(150, 200);
                        }
                    }
                    // After every enemy hit, meterMode and menuState2 go back to 1 and the skill
                    // cursor returns to its first row.
                    this.meterMode = 1;
                    this.menuState2 = 1;
                    this.cursorY3 = 50;
                    // If barValueA is still above 0, play returns to the choice menu. At 0 or
                    // below it switches to screen 6, the game-over screen.
                    if (this.barValueA > 0) {
                        this.screenState = 1;
                        return;
                    }
                    this.screenState = 6;
                    break;
                // Each countdown step loads a different set of arrow values. Regular fights use
                // rows 0, 1, 2 and 3 of codeTables at 20, 15, 10 and loadStats. Boss fights use
                // weightTables columns from 7 up to 23.
                case 10:
                    // cursorPos sits 5 left of position at this step and exactly on position at
                    // step 15.
                    this.cursorPos = position - 5;
                    if (!this.cameraLocked) {
                        this.arrowX = LookupTables.codeTables[this.activeSpriteSlot][2][0];
                        this.arrowY2 = LookupTables.codeTables[this.activeSpriteSlot][2][1];
                        this.arrowSpeed = LookupTables.codeTables[this.activeSpriteSlot][2][2];
                        this.arrowTick = LookupTables.codeTables[this.activeSpriteSlot][2][3];
                        return;
                    }
                    this.arrowX = LookupTables.weightTables[this.bossIndex][16];
                    this.arrowY2 = LookupTables.weightTables[this.bossIndex][17];
                    this.arrowSpeed = LookupTables.weightTables[this.bossIndex][18];
                    this.arrowTick = LookupTables.weightTables[this.bossIndex][19];
                    return;
                case 15:
                    this.cursorPos = position;
                    this.menuState2 = 4;
                    if (!this.cameraLocked) {
                        this.arrowX = LookupTables.codeTables[this.activeSpriteSlot][1][0];
                        this.arrowY2 = LookupTables.codeTables[this.activeSpriteSlot][1][1];
                        this.arrowSpeed = LookupTables.codeTables[this.activeSpriteSlot][1][2];
                        this.arrowTick = LookupTables.codeTables[this.activeSpriteSlot][1][3];
                        return;
                    }
                    this.arrowX = LookupTables.weightTables[this.bossIndex][12];
                    this.arrowY2 = LookupTables.weightTables[this.bossIndex][13];
                    this.arrowSpeed = LookupTables.weightTables[this.bossIndex][14];
                    this.arrowTick = LookupTables.weightTables[this.bossIndex][15];
                    return;
                case 20:
                    if (!this.cameraLocked) {
                        this.arrowX = LookupTables.codeTables[this.activeSpriteSlot][0][0];
                        this.arrowY2 = LookupTables.codeTables[this.activeSpriteSlot][0][1];
                        this.arrowSpeed = LookupTables.codeTables[this.activeSpriteSlot][0][12];
                        this.arrowTick = LookupTables.codeTables[this.activeSpriteSlot][0][13];
                        return;
                    }
                    this.arrowX = LookupTables.weightTables[this.bossIndex][7];
                    this.arrowY2 = LookupTables.weightTables[this.bossIndex][9];
                    this.arrowSpeed = LookupTables.weightTables[this.bossIndex][10];
                    this.arrowTick = LookupTables.weightTables[this.bossIndex][11];
            }
        }
    }

    /**
     * 应用伤害
     * @param attack 普通攻击力（扣除防御后生效，至少 1 点）
     * @param specialDamage 特殊攻击伤害
     */
    private void applyDamage(int attack, int specialDamage) {
        // Mode 2 is a normal hit reduced by ac, but it never costs less than 1. Attack 8 against
        // ac 5 costs 3. Against ac 8 or more it costs 1.
        if (this.meterMode == 2) {
            if (this.ac >= attack) {
                --this.barValueA;
            } else {
                this.barValueA -= attack - this.ac;
            }
        }

        // Mode 3 ignores ac. Regular slots 0 and 1 pass 0 here, so a mode 3 turn from them costs
        // nothing. Any other meterMode deals no damage at all.
        if (this.meterMode == 3) {
            this.barValueA -= specialDamage;
        }

    }

    /**
     * 绘制战斗阶段
     * @param graphics 图形对象
     */
    private void drawPhaseLayout(Graphics graphics) {
        // menuState2 chooses the pose. 1 is idle, 2 is the normal strike drawn from x 85, 3 is the
        // attackType strike drawn from x 30, and 4 is the pose during the enemy turn.
        this.bannerY = 118;
        switch (this.menuState2) {
            case 1:
                this.boxWidth = 30;
                this.enemyTimer = 0;
                this.bannerAlpha = 96;
                this.frameSpeed = 21;
                break;
            case 2:
                this.updatePhase(85);
                break;
            case 3:
                this.updatePhase(30);
                break;
            case 4:
                this.enemyTimer = 48;
                this.bannerAlpha = 128;
        }

        this.drawPlayerSprite(graphics);
    }

    /**
     * 推进玩家攻击动画，动画结束时结算对敌人的伤害
     * @param baseX 动画的横坐标
     */
    private void updatePhase(int baseX) {
        // bonusType counts down from 21, which handleMenuKey2 sets. Steps 20, 15 and 10 move the
        // player sprite, and 0 resolves the strike.
        if (this.bonusType > 0) {
            --this.bonusType;
            switch (this.bonusType) {
                case 0:
                    // The strike is resolved only while animating is false. With animating true,
                    // the countdown just puts the menu state back to 1.
                    if (!this.animating) {
                        if (!this.cameraLocked) {
                            // Even slots keep their units in heroSpritesA and odd slots in
                            // bossEnemies. activeSpriteIndex indexes a three-element array, so it
                            // must be 0 to 2.
                            if (this.activeSpriteSlot == 0 || this.activeSpriteSlot == 2 || this.activeSpriteSlot == 4 || this.activeSpriteSlot == 6) {
                                this.resetMobGroup(this.heroSpritesA);
                            }

                            if (this.activeSpriteSlot == 1 || this.activeSpriteSlot == 3 || this.activeSpriteSlot == 5 || this.activeSpriteSlot == 7) {
                                this.resetMobGroup(this.bossEnemies);
                            }
                        } else {
                            this.updateBossHit();
                        }
                    }

                    if (this.animating && this.stage == 16) {
                        // With animating set, stage 16 puts back the idle banner values and
                        // meterMode 1.
                        this.bannerAlpha = 96;
                        this.frameSpeed = 21;
                        this.meterMode = 1;
                    }

                    this.menuState2 = 1;
                    break;
                case 10:
                    this.boxWidth = baseX - 4;
                    this.enemyTimer = 0;
                    this.bannerAlpha = 128;
                    this.frameSpeed = 24;
                    break;
                case 15:
                    this.boxWidth = baseX;
                    this.enemyTimer = 24;
                    this.bannerAlpha = 128;
                    this.frameSpeed = 24;
                    // meterMode 4 matches no case in applyDamage, so no damage is dealt while it
                    // is set.
                    this.meterMode = 4;
                    break;
                case 20:
                    this.boxWidth = baseX;
            }

        }
    }

    /**
     * 结算玩家对普通怪物的攻击，击败时发放经验、金币和掉落
     * @param mobs 怪物数组
     */
    private void resetMobGroup(Mob[] mobs) {
        if (mobs[this.activeSpriteIndex].hp > 0) {
            switch (this.menuState2) {
                case 2:
                    mobs[this.activeSpriteIndex].hp -= this.attackPower;
                    break;
                case 3:
                    this.applyWeaponDamage(mobs);
            }
        }

        // A kill adds reward to both exp and fightOffset. fightOffset is the number drawStatus
        // prints on its second line.
        if (mobs[this.activeSpriteIndex].hp <= 0) {
            mobs[this.activeSpriteIndex].hp = 0;
            this.fightOffset = mobs[this.activeSpriteIndex].reward;
            this.exp += mobs[this.activeSpriteIndex].reward;
            switch (this.stage2) {
                case 5:
                    switch (this.stage) {
                        case 18:
                            // A charm of 1 becomes 2 on this roll, so the stage-18 bonus can
                            // happen only once. Every other case falls back to a normal drop roll.
                            if (this.charm == 1) {
                                // Shifting nextInt right by one without sign clears the sign bit,
                                // so the remainder is never negative. Testing "% 5 == 2" gives a
                                // 1-in-5 chance.
                                if ((this.random.nextInt() >>> 1) % 5 == 2) {
                                    this.effectType = 2;
                                    this.charm = 2;
                                } else {
                                    this.rollItemDrop(2, 0);
                                }
                            } else {
                                this.rollItemDrop(2, 0);
                            }
                            break;
                        case 37:
                            // bonusFlags entries make the stage-37 bonuses one-time. Once an entry
                            // is 1, kills fall back to a normal drop roll.
                            if (this.bonusFlags[0] == 0 && this.activeSpriteSlot == 1) {
                                if ((this.random.nextInt() >>> 1) % 5 == 2) {
                                    this.effectType = 5;
                                    this.bonusFlags[0] = 1;
                                } else {
                                    this.rollItemDrop(2, 0);
                                }
                            } else {
                                this.rollItemDrop(2, 0);
                            }
                    }

                    // Stages 18 and 37 decide their reward in the switch above, and every other
                    // stage rolls here. So each kill gets either the bonus or exactly one drop
                    // roll.
                    if (this.stage != 18 && this.stage != 37) {
                        this.rollItemDrop(2, 0);
                    }

                    // Coins for stage2 5 range from 5 to 15: a remainder of 0 to 10, plus 5.
                    this.counter = (this.random.nextInt() >>> 1) % 11 + 5;
                    this.coins += this.counter;
                    break;
                case 8:
                    if (this.stage == 37) {
                        if (this.bonusFlags[1] == 0 && this.activeSpriteSlot == 3) {
                            if ((this.random.nextInt() >>> 1) % 5 == 2) {
                                this.effectType = 6;
                                this.bonusFlags[1] = 1;
                            } else {
                                this.rollItemDrop(2, 0);
                            }
                        } else {
                            this.rollItemDrop(2, 0);
                        }
                    } else {
                        // Outside stage 37, stage2 8 drops item 2 or 3. Stage 37 drops item 0 or
                        // 1.
                        this.rollItemDrop(2, 2);
                    }

                    // Coins range from 20 to 50: a remainder of 0 to 30, plus 20.
                    this.counter = (this.random.nextInt() >>> 1) % 31 + 20;
                    this.coins += this.counter;
                    break;
                case 9:
                case 10:
                    // Drops item 4 or 5.
                    this.rollItemDrop(2, 4);
                    // Coins range from 50 to 100: a remainder of 0 to 50, plus 50.
                    this.counter = (this.random.nextInt() >>> 1) % 51 + 50;
                    this.coins += this.counter;
            }

            this.screenState = 4;
        }

        // The enemy strikes back only if its own countdown is idle and it survived. A unit killed
        // by this hit never counterattacks.
        if (this.mobFrameState == 0 && mobs[this.activeSpriteIndex].hp > 0) {
            this.chooseAttack();
        }

    }

    /**
     * 结算玩家对Boss的攻击，击败时发放经验、金币和装备
     */
    private void updateBossHit() {
        if (this.bossSlot.hp > 0) {
            switch (this.menuState2) {
                case 2:
                    this.bossSlot.hp -= this.attackPower;
                    break;
                case 3:
                    this.applyBossWeaponDamage();
            }
        }

        if (this.bossSlot.hp <= 0) {
            this.bossSlot.hp = 0;
            // unlockFlags has one entry for each boss index from 0 to 6, and 0 marks that boss as
            // beaten.
            this.unlockFlags[this.bossIndex] = 0;
            this.fightOffset = this.bossSlot.reward;
            this.exp += this.bossSlot.reward;
            // Boss rewards alternate between armor (effectType 4, armorCounts) and weapons
            // (effectType 3, weaponCounts). Coins rise by 50 for each index up to 5, and boss 6
            // gives 500. effectIndex picks the name drawStatus shows.
            switch (this.bossIndex) {
                case 0:
                    this.counter = 50;
                    this.coins += this.counter;
                    this.effectType = 4;
                    this.effectIndex = 2;
                    this.armorCounts[this.effectIndex]++;
                    break;
                case 1:
                    this.counter = 100;
                    this.coins += this.counter;
                    this.effectType = 3;
                    this.effectIndex = 2;
                    this.weaponCounts[this.effectIndex]++;
                    break;
                case 2:
                    this.counter = 150;
                    this.coins += this.counter;
                    this.effectType = 4;
                    this.effectIndex = 3;
                    this.armorCounts[this.effectIndex]++;
                    break;
                case 3:
                    this.counter = 200;
                    this.coins += this.counter;
                    this.effectType = 3;
                    this.effectIndex = 3;
                    this.weaponCounts[this.effectIndex]++;
                    break;
                case 4:
                    this.counter = 250;
                    this.coins += this.counter;
                    this.effectType = 4;
                    this.effectIndex = 4;
                    this.armorCounts[this.effectIndex]++;
                    break;
                case 5:
                    this.counter = 300;
                    this.coins += this.counter;
                    this.effectType = 3;
                    this.effectIndex = 5;
                    this.weaponCounts[this.effectIndex]++;
                    break;
                case 6:
                    this.counter = 500;
                    this.coins += this.counter;
                    this.effectType = 3;
                    this.effectIndex = 6;
                    this.weaponCounts[this.effectIndex]++;
            }

            this.screenState = 4;
        }

        if (this.mobFrameState == 0 && this.bossSlot.hp > 0) {
            this.chooseAttack();
        }

    }

    /**
     * 掷掉落物品
     * @param range 物品编号的取值范围
     * @param base 基础编号
     */
    private void rollItemDrop(int range, int base) {
        // One drop in three. The item index runs from base to base + range − 1 and must stay below
        // 7, the length of itemCounts. For example, range 2 and base 4 give index 4 or 5.
        if ((this.random.nextInt() >>> 1) % 3 == 2) {
            this.effectType = 1;
            this.effectIndex = (this.random.nextInt() >>> 1) % range + base;
            this.itemCounts[this.effectIndex]++;
        }

    }

    /**
     * 选择攻击方式
     */
    private void chooseAttack() {
        byte roll;
        // stage2 5 always uses the normal attack. Otherwise a coin flip picks mode 2 or mode 3.
        if (this.stage2 == 5) {
            this.meterMode = 2;
        } else {
            this.meterMode = (byte)((this.random.nextInt() >>> 1) % 2 + 2);
            if (this.meterMode == 3) {
                if (!this.cameraLocked) {
                    // Slots 0 and 1 have no case here, so attackType keeps whatever value it
                    // already held.
                    switch (this.activeSpriteSlot) {
                        case 2:
                            this.attackType = 11;
                            // animStep is set only when it is 0, so an effect animation that is
                            // already running is not restarted.
                            if (this.animStep == 0) {
                                this.animStep = 18;
                            }
                            break;
                        case 3:
                            this.attackType = 12;
                            if (this.animStep == 0) {
                                this.animStep = 22;
                            }
                            break;
                        case 4:
                            this.attackType = 11;
                            if (this.animStep == 0) {
                                this.animStep = 18;
                            }
                            break;
                        case 5:
                            this.attackType = 11;
                            if (this.animStep == 0) {
                                this.animStep = 18;
                            }
                            break;
                        case 6:
                            this.attackType = 14;
                            if (this.animStep == 0) {
                                this.animStep = 22;
                            }
                            break;
                        case 7:
                            this.attackType = 14;
                            if (this.animStep == 0) {
                                this.animStep = 22;
                            }
                    }
                } else {
                    switch (this.bossIndex) {
                        case 0:
                            this.attackType = 14;
                            if (this.animStep == 0) {
                                this.animStep = 22;
                            }
                            break;
                        case 1:
                            this.attackType = 11;
                            if (this.animStep == 0) {
                                this.animStep = 18;
                            }
                            break;
                        case 2:
                            this.attackType = 11;
                            if (this.animStep == 0) {
                                this.animStep = 18;
                            }
                            break;
                        case 3:
                            this.attackType = 15;
                            if (this.animStep == 0) {
                                this.animStep = 28;
                            }
                            break;
                        case 4:
                            this.attackType = 12;
                            if (this.animStep == 0) {
                                this.animStep = 22;
                            }
                            break;
                        case 5:
                            this.attackType = 14;
                            if (this.animStep == 0) {
                                this.animStep = 22;
                            }
                            break;
                        case 6:
                            // Boss 6 picks one of three effects, each with a one-in-three chance.
                            switch (roll = (byte)((this.random.nextInt() >>> 1) % 3)) {
                                case 0:
                                    this.attackType = 11;
                                    if (this.animStep == 0) {
                                        this.animStep = 18;
                                    }
                                    break;
                                case 1:
                                    this.attackType = 14;
                                    if (this.animStep == 0) {
                                        this.animStep = 22;
                                    }
                                    break;
                                case 2:
                                    this.attackType = 16;
                                    if (this.animStep == 0) {
                                        this.animStep = 16;
                                    }
                            }
                    }
                }
            }
        }

        // Starts the enemy turn. tickPhase decrements before its switch, so it reaches 20, 15, 10
        // and finally 0, where the damage lands after 21 calls.
        this.mobFrameState = 21;
    }

    /**
     * 重置战斗
     */
    private void resetBattle() {
        this.enemyTimer = 0;
        this.bannerAlpha = 96;
        // Puts back the positions held in savedX, savedY, hitWidth and hitHeight.
        this.boxWidth = this.savedX;
        this.bannerY = this.savedY;
        this.offsetX = this.hitWidth;
        this.offsetY = this.hitHeight;
        this.frameSpeed = 21;
        this.screenState = 1;
        this.busyFlag = 1;
        this.meterMode = 1;
        // Clearing battleTicks makes handleKey2 ignore keys until the counter climbs back to 22.
        this.battleTicks = 0;
    }

    /**
     * 按攻击类型对怪物造成额外伤害
     * @param mobs 怪物数组
     */
    private void applyWeaponDamage(Mob[] mobs) {
        // The bonus is 10 per attack type. With attackPower 10, attackType 3 removes 40 hp. Values
        // outside 1 to 5 deal nothing here, including the enemy codes 11 to 16 that chooseAttack
        // writes into the same field.
        switch (this.attackType) {
            case 1:
                mobs[this.activeSpriteIndex].hp -= this.attackPower + 10;
                break;
            case 2:
                mobs[this.activeSpriteIndex].hp -= this.attackPower + 20;
                break;
            case 3:
                mobs[this.activeSpriteIndex].hp -= this.attackPower + 30;
                break;
            case 4:
                mobs[this.activeSpriteIndex].hp -= this.attackPower + 40;
                break;
            case 5:
                mobs[this.activeSpriteIndex].hp -= this.attackPower + 50;
        }

    }

    /**
     * 按攻击类型对Boss造成额外伤害
     */
    private void applyBossWeaponDamage() {
        // This uses the same bonus table as applyWeaponDamage, applied to bossSlot.
        switch (this.attackType) {
            case 1:
                this.bossSlot.hp -= this.attackPower + 10;
                break;
            case 2:
                this.bossSlot.hp -= this.attackPower + 20;
                break;
            case 3:
                this.bossSlot.hp -= this.attackPower + 30;
                break;
            case 4:
                this.bossSlot.hp -= this.attackPower + 40;
                break;
            case 5:
                this.bossSlot.hp -= this.attackPower + 50;
        }

    }

    /**
     * 按当前战斗界面状态绘制：
     * 1 选择菜单，2 技能，3 物品，4 战斗结果，5 属性，6 游戏结束
     * @param graphics 图形对象
     */
    private void drawState(Graphics graphics) {
        // Any screenState without a case here, such as 0, draws nothing.
        switch (this.screenState) {
            case 1:
                this.drawSelectMenu(graphics);
                break;
            case 2:
                this.drawItemMenu2(graphics);
                break;
            case 3:
                this.drawInventory(graphics);
                break;
            case 4:
                this.drawStatus(graphics);
                break;
            case 5:
                this.drawStats(graphics);
                break;
            case 6:
                drawGameOver(graphics);
        }

    }

    /**
     * 绘制战斗选择菜单（攻击、逃跑、技能、物品四个图标）
     * @param graphics 图形上下文，用于绘制操作
     */
    private void drawSelectMenu(Graphics graphics) {
        GameCanvas.drawRegion(graphics, this.spriteSheet2, 50, 50, 0, 59, 26, 24);
        GameCanvas.drawRegion(graphics, this.spriteSheet2, 24, 75, 26, 59, 26, 24);
        GameCanvas.drawRegion(graphics, this.spriteSheet2, 76, 75, 52, 59, 26, 24);
        GameCanvas.drawRegion(graphics, this.spriteSheet2, 50, 100, 78, 59, 26, 24);
        // busyFlag values 1 to 4 select the top, bottom, left and right icons drawn above.
        switch (this.busyFlag) {
            case 1:
                this.cursorX2 = 50;
                this.cursorY2 = 50;
                break;
            case 2:
                this.cursorX2 = 50;
                this.cursorY2 = 100;
                break;
            case 3:
                this.cursorX2 = 24;
                this.cursorY2 = 75;
                break;
            case 4:
                this.cursorX2 = 76;
                this.cursorY2 = 75;
        }

        // drawRect covers width + 1 pixels, so a 25 × 23 outline exactly frames the 26 × 24 icon.
        graphics.setColor(255, 255, 0);
        graphics.drawRect(this.cursorX2, this.cursorY2, 25, 23);
    }

    /**
     * 绘制技能选择界面
     * 显示可用技能列表，法力不足时显示提示
     * 
     * @param graphics 图形对象
     */
    private void drawItemMenu2(Graphics graphics) {
        this.drawPanelBackground(graphics);
        graphics.setColor(16777215);

        for(byte row = 0; row < this.fightMenuRow; ++row) {
            graphics.drawString(GameText.skillNames[0][row], 65, row * 18 + 46, 0);
        }

        GameCanvas.drawRegion(graphics, this.spriteSheet2, 35, this.cursorY3, 52, 134, 25, 11);
        // menuIndex counts down once per redraw, so the mana warning stays on screen for as many
        // frames as it was set to.
        if (this.menuIndex > 0) {
            --this.menuIndex;
            graphics.setColor(16711680);
            graphics.drawString("法力不足", 60, 80, 0);
        }

    }

    /**
     * 绘制战斗中的物品栏
     * 显示玩家当前拥有的所有物品
     * @param graphics 图形上下文，用于绘制操作
     */
    private void drawInventory(Graphics graphics) {
        int row = 0;
        this.drawPanelBackground(graphics);

        // Only items with a count above 0 get a row. Rows are packed, so a row number is not an
        // item index.
        for(int index = 0; index < this.itemCounts.length; ++index) {
            if (this.itemCounts[index] > 0) {
                graphics.setColor(16776960);
                graphics.drawString(GameText.consumableNames[index], 65, row * 18 + 46, 0);
                graphics.setColor(16777215);
                graphics.drawString((new StringBuffer()).append(" ").append(this.itemCounts[index]).toString(), 120, row * 18 + 46, 0);
                ++row;
            }
        }

        GameCanvas.drawRegion(graphics, this.spriteSheet2, 35, this.cursorY3, 52, 134, 25, 11);
    }

    /**
     * Counts the entries above 0. That is the number of rows drawInventory draws for the same
     * array.
     */
    private static int countNonZero(short[] counts) {
        int total = 0;

        for(int index = 0; index < counts.length; ++index) {
            if (counts[index] > 0) {
                ++total;
            }
        }

        return total;
    }

    /**
     * 战斗结果显示
     * 显示获得的经验、金币以及掉落物品
     * @param graphics 图形上下文，用于绘制操作
     */
    private void drawStatus(Graphics graphics) {
        this.drawPanelBackground(graphics);
        // Results are shown only while barValueA is above 0.
        if (this.barValueA > 0) {
            graphics.setColor(16777215);
            graphics.drawString(GameText.uiLabels[0], 30, 60, 0);
            graphics.drawString((new StringBuffer()).append(" ").append(this.fightOffset).toString(), 100, 85, 0);
            graphics.drawString((new StringBuffer()).append(" ").append(this.counter).toString(), 100, 105, 0);
            graphics.setColor(16776960);
            graphics.drawString(GameText.uiLabels[4], 30, 85, 0);
            graphics.drawString(GameText.uiLabels[3], 30, 105, 0);
            // effectType chooses the result line: 1 is a consumable, 3 a sword and 4 armor, each
            // shown with a count of 1. Types 2, 5 and 6 show a message in red.
            switch (this.effectType) {
                case 1:
                    graphics.setColor(16777215);
                    graphics.drawString(" 1", 100, 125, 0);
                    graphics.setColor(16776960);
                    graphics.drawString(GameText.consumableNames[this.effectIndex], 30, 125, 0);
                    break;
                case 2:
                    graphics.setColor(16711680);
                    graphics.drawString(GameText.uiLabels[13], 30, 125, 0);
                    break;
                case 3:
                    graphics.setColor(16777215);
                    graphics.drawString(" 1", 100, 125, 0);
                    graphics.setColor(16776960);
                    graphics.drawString(GameText.swordNames[this.effectIndex], 30, 125, 0);
                    break;
                case 4:
                    graphics.setColor(16777215);
                    graphics.drawString(" 1", 100, 125, 0);
                    graphics.setColor(16776960);
                    graphics.drawString(GameText.armorNames[this.effectIndex], 30, 125, 0);
                    break;
                case 5:
                    graphics.setColor(16711680);
                    graphics.drawString(GameText.uiLabels[21], 30, 125, 0);
                    break;
                case 6:
                    graphics.setColor(16711680);
                    graphics.drawString(GameText.uiLabels[22], 30, 125, 0);
            }
        }

    }

    /**
     * 显示角色属性（等级、生命、法力、攻击、防御）
     * @param graphics 图形上下文，用于绘制操作
     */
    private void drawStats(Graphics graphics) {
        this.drawPanelBackground(graphics);
        graphics.setColor(16776960);
        graphics.drawString(GameText.uiLabels[5], 65, 50, 0);

        for(int row = 0; row < 5; ++row) {
            graphics.drawString(GameText.uiLabels[6 + row], 40, row * 18 + 70, 0);
        }

        graphics.setColor(16777215);
        graphics.drawString((new StringBuffer()).append(" ").append(this.level).toString(), 100, 70, 0);
        graphics.drawString((new StringBuffer()).append(" ").append(this.barValueA).toString(), 100, 88, 0);
        graphics.drawString((new StringBuffer()).append(" ").append(this.barValueB).toString(), 100, 106, 0);
        graphics.drawString((new StringBuffer()).append(" ").append(this.attackPower).toString(), 100, 124, 0);
        graphics.drawString((new StringBuffer()).append(" ").append(this.ac).toString(), 100, 142, 0);
    }

    /**
     * 显示游戏结束界面 - 显示"你挂了！"文字
     * @param graphics 图形上下文，用于绘制操作
     */
    private static void drawGameOver(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16711680);
        graphics.drawString("你挂了！", 60, 60, 0);
    }

    /**
     * 战斗界面按键处理
     * 按当前界面状态分发按键，-6 从技能或物品菜单返回选择菜单
     * @param keyCode 按键码
     */
    private void handleKey2(int keyCode) {
        // No key does anything until battleTicks reaches 22.
        if (this.battleTicks >= 22) {
            // -6 returns from the skill or item list before dispatch. The screen-1 handler has no
            // case for -6, so the same press has no further effect.
            if (keyCode == -6 && (this.screenState == 2 || this.screenState == 3)) {
                this.screenState = 1;
                this.cursorY3 = 50;
            }

            switch (this.screenState) {
                case 1:
                    this.handleMenuKey2(keyCode);
                    break;
                case 2:
                    this.handleMenuKey3(keyCode);
                    break;
                case 3:
                    this.handleItemKey2(keyCode);
                    break;
                case 4:
                    this.progressLevel();
                    break;
                case 5:
                    this.returnToMenu();
                    break;
                case 6:
                    openMainMenu();
            }

        }
    }

    /**
     * 绘制攻击效果
     * 根据当前攻击类型绘制对应的效果图
     * @param graphics 图形上下文，用于绘制操作
     */
    private void drawAttackEffect(Graphics graphics) {
        switch (this.attackType) {
            case 1:
                this.drawItemFrame(graphics, this.auxSheetP, 1, 118, 112, 111, 140, 108, 124);
                break;
            case 2:
                this.drawSlotFrame(graphics, 1, this.auxSheetP, 55, 110, 120, 125);
                break;
            case 3:
                this.drawSlotFrame(graphics, 2, this.auxSheetP, 80, 110, 135, 120);
                break;
            case 4:
                this.drawSlotFrame(graphics, 3, this.auxSheetP, 55, 100, 120, 120);
                break;
            case 5:
                this.drawChoiceFrame(graphics, 1, this.auxSheetP, 60, 80, 100, 110, 70, 100, 110, 125);
                break;
            case 11:
                this.drawSlotFrame(graphics, 11, this.auxSheetQ, 30, 30, 120, 120);
                break;
            case 12:
                this.drawItemFrame(graphics, this.auxSheetQ, 12, 60, 35, 30, 140, 125, 145);
                break;
            case 14:
                this.drawItemFrame(graphics, this.auxSheetQ, 2, 30, 25, 25, 110, 110, 110);
                break;
            case 15:
                this.drawCursorFrame(graphics, this.auxSheetQ, 110, 68, 32, 32, 110, 122, 138, 138);
                break;
            case 16:
                this.drawChoiceFrame(graphics, 13, this.auxSheetQ, 30, 30, 30, 30, 90, 90, 90, 120);
        }

    }

    /**
     * 战斗选择菜单按键处理
     * @param keyCode 按键码
     */
    private void handleMenuKey2(int keyCode) {
        switch (keyCode) {
            case -5:
            // 53, 50, 56, 52 and 54 are the MIDP codes for the digit keys 5, 2, 8, 4 and 6. Each
            // is handled the same as the negative code paired with it.
            case 53:
                switch (this.busyFlag) {
                    case 1:
                        this.menuState2 = 2;
                        // bonusType is armed only when it is 0, so repeated presses do not restart
                        // the strike.
                        if (this.bonusType == 0) {
                            this.bonusType = 21;
                        }

                        // Screen 0 has no case in drawState, so the menu stays hidden while the
                        // strike plays. Setting busyFlag to 1 puts the cursor back on the top icon
                        // for the next turn.
                        this.screenState = 0;
                        this.busyFlag = 1;
                        return;
                    case 2:
                        // Fleeing works only in regular fights; when cameraLocked is set this
                        // press does nothing. This path zeroes the unit's hp but pays no exp,
                        // coins or drop.
                        if (!this.cameraLocked) {
                            if (this.activeSpriteSlot == 0 || this.activeSpriteSlot == 2 || this.activeSpriteSlot == 4 || this.activeSpriteSlot == 6) {
                                this.heroSpritesA[this.activeSpriteIndex].hp = 0;
                                this.enemyDone = false;
                            }

                            if (this.activeSpriteSlot == 1 || this.activeSpriteSlot == 3 || this.activeSpriteSlot == 5 || this.activeSpriteSlot == 7) {
                                this.bossEnemies[this.activeSpriteIndex].hp = 0;
                                this.enemyDone = false;
                            }

                            this.resetBattle();
                            this.playMidi((byte)0);
                        }
                        break;
                    case 3:
                        this.screenState = 2;
                        return;
                    case 4:
                        this.screenState = 3;
                        return;
                }
                break;
            case -4:
            case 54:
                this.busyFlag = 4;
                break;
            case -3:
            case 52:
                this.busyFlag = 3;
                break;
            case -2:
            case 56:
                this.busyFlag = 2;
                break;
            case -1:
            case 50:
                this.busyFlag = 1;
        }

    }
}
