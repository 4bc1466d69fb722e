import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen implements Renderable{
    private Image backgroundImage;
    private Image altBackgroundImage;
    private Image spriteSheet;
    private Image heroImage;
    private Image spriteSheet2;
    private Image meterImage;
    private Image iconImage;
    private Image cursorImage;
    private Image actorSheet;
    private Image auxSheetM;
    private Image effectImage;
    private Image auxSheetO;
    private Image auxSheetP;
    private Image auxSheetQ;
    private Image cursorImage2;
    private Image bossImage;
    private int frameDelay2;
    private int level;
    private byte stage2;
    private int exp;
    private int counter;
    private int coins;
    private byte coinCount;
    private byte[] collectedFlags;
    private byte charm;
    private byte[] counters;
    private byte[] bonusFlags;
    private boolean paused;
    private SmsSender listener;
    private String playerName;
    private String weaponName;
    private byte difficulty;
    private int frameDelay;
    private RecordStore recordStore;
    private Random random;
    private boolean animating;
    private byte stage;
    private boolean dirty;
    private int actionDelay;
    private int offsetX;
    private int offsetY;
    private byte fade;
    private boolean booty;
    private int dialogCount;
    private int dialogIndex;
    private int animFrame;
    private int roleX;
    private int roleHeight;
    private int barHeight;
    private int tick;
    private int acCount;
    private byte direction;
    private int shakeX;
    private int shakeY;
    private int boxWidth;
    private int bannerY;
    private int enemyTimer;
    private int bannerAlpha;
    private int frameSpeed;
    private byte bossId;
    private byte cursorIndex;
    private byte menuIndex2;
    private byte animCounter;
    private int animFrame3;
    private byte fightTimer;
    private int animFrame4;
    private long startTime;
    private long lastTickTime;
    private boolean isPlaying;
    private boolean dialogOpen;
    private int cursorX;
    private int cursorY;
    private int cursorBob;
    private int fadeAlpha;
    private int glowFrame;
    private int cursorWidth;
    private boolean dialogShown;
    private int eventId;
    private int animFrame2;
    private int killCount;
    private int deathCount;
    private int eventTimer;
    private boolean[] collected;
    private boolean busy;
    private int actionCount;
    private int drawY;
    private int fieldX2;
    private int fieldY2;
    private int fieldX3;
    private int fieldY3;
    private int animStep;
    private short[] itemCounts;
    private short[] weaponCounts;
    private short[] armorCounts;
    private boolean actionPending;
    private byte pendingAction;
    private byte menuIndex;
    private byte menuSubState;
    private byte menuState;
    private Mob heroSpritesA[];
    private Mob bossEnemies[];
    private Mob bossSlot;
    private int activeSpriteSlot;
    private int activeSpriteIndex;
    private int savedX;
    private int savedY;
    private int hitWidth;
    private int hitHeight;
    private byte unlockFlags[];
    private boolean cameraLocked;
    private byte bossIndex;
    private boolean enemyDone;
    private int cursorPos;
    private int fMobY;
    private int arrowX;
    private int arrowY2;
    private int arrowSpeed;
    private int arrowTick;
    private int barTick;
    private int battleTicks;
    private int barValueA;
    private int barValueB;
    private int barMaxA;
    private int barMaxB;
    private int barWidthA;
    private int barWidthB;
    private int attackPower;
    private int ac;
    private byte meterMode;
    private byte mobFrameState;
    private byte menuState2;
    private byte bonusType;
    private int cursorX2;
    private int cursorY2;
    private byte busyFlag;
    private byte screenState;
    private byte fightMenuRow;
    private int cursorY3;
    private int fightOffset;
    private byte effectType;
    private int effectIndex;
    private byte attackType;
    public static boolean inFight = false;
    private int bossX;
    private int bossY;
    private int animTick;
    private int animOffset;
    private int arrowY;
    private int bossLoops;
    private boolean bossDone;
    private int bossWait;
    public boolean equipRequested;
    private byte equipKind;
    private static final byte STATE_BUY = 1;
    private static final byte STATE_DETAIL = 2;
    private static final byte STATE_NETWORK = 3;
    private static final byte STATE_CONFIRM = 4;
    private static final byte STATE_FINISH = 5;
    public static byte state = 1;
    private Player bgmPlayer;
    private Player sfxPlayerA;
    private Player sfxPlayerB;
    private Player sfxPlayerC;
    private Player sfxPlayerD;


    private static class Mob{
        public int x;
        public int y;
        public int dx;
        public int dy;
        public int frame;
        public int state;
        public int hp;
        public int maxHp;
        public int attack;
        public byte alive;
        public byte dir;
        public byte kind;
        public byte flag;
        public byte tag;

    }

    public GameScreen(){
        backgroundImage = null;
        altBackgroundImage = null;
        spriteSheet = null;
        heroImage = null;
        spriteSheet2 = null;
        meterImage = null;
        iconImage = null;
        cursorImage = null;
        actorSheet = null;
        auxSheetM = null;
        effectImage = null;
        auxSheetO = null;
        auxSheetP = null;
        auxSheetQ = null;
        cursorImage2 = null;
        bossImage = null;
        frameDelay2 = 30;
        level = 1;
        stage2 = 1;
        exp = 0;
        counter = 0;
        coins = 0;
        coinCount = 0;
        collectedFlags = new byte[5];
        charm = 0;
        counters = new byte[3];
        bonusFlags = new byte[2];
        paused = false;
        equipRequested = false;
        equipKind = 0;
        weaponName = "sword";
        difficulty = 0;
        frameDelay = 200;
        random = new Random();
        animating = true;
        stage = 1;
        dirty = false;
        actionDelay = 0;
        offsetX = -64;
        offsetY = -64;
        fade = 0;
        booty = false;
        dialogCount = 0;
        dialogIndex = 0;
        animFrame = 51;
        roleHeight = 18;
        tick = 0;
        acCount = 0;
        direction = 1;
        shakeX = 0;
        shakeY = 0;
        boxWidth = 80;
        bannerY = 80;
        enemyTimer = 0;
        bannerAlpha = 0;
        frameSpeed = 21;
        bossId = -1;
        cursorIndex = -1;
        menuIndex2 = 0;
        animCounter = 0;
        animFrame3 = 0;
        fightTimer = 0;
        animFrame4 = 0;
        startTime = 0L;
        lastTickTime = 0L;
        isPlaying = false;
        dialogOpen = false;
        cursorX = 50;
        cursorY = 32;
        cursorBob = 0;
        fadeAlpha = 0;
        glowFrame = 0;
        cursorWidth = 26;
        dialogShown = false;
        eventId = 0;
        animFrame2 = 0;
        killCount = 0;
        deathCount = 0;
        eventTimer = 0;
        collected = new boolean[4];
        busy = false;
        itemCounts = new short[7];
        weaponCounts = new short[7];
        armorCounts = new short[7];
        actionPending = false;
        pendingAction = -1;
        menuIndex = 0;
        menuSubState = 0;
        menuState = 0;
        heroSpritesA = new Mob[3];
        bossEnemies = new Mob[3];
        bossSlot = new Mob();
        activeSpriteSlot = -1;
        activeSpriteIndex = -1;
        unlockFlags = (new byte[] {
            1, 1, 1, 1, 1, 1, 1}
        );
        cameraLocked = false;
        bossIndex = -1;
        enemyDone = false;
        barValueA = 80;
        barValueB = 40;
        barMaxA = 80;
        barMaxB = 40;
        barWidthA = 45;
        barWidthB = 45;
        attackPower = 10;
        ac = 0;
        meterMode = 1;
        mobFrameState = 0;
        menuState2 = 1;
        bonusType = 0;
        cursorX2 = 50;
        cursorY2 = 50;
        busyFlag = 1;
        screenState = 1;
        fightMenuRow = 1;
        cursorY3 = 50;
        fightOffset = 0;
        effectType = 0;
        effectIndex = 0;
        attackType = 0;
        bossX = 70;
        bossY = 135;
        animTick = 0;
        animOffset = 0;
        arrowY = -66;
        bossLoops = 1;
        bossDone = false;
        bossWait = 0;
        try{
            createMobs(heroSpritesA);
            createMobs(bossEnemies);
        }
        catch(Exception exception){
            GameCanvas.logError(exception);
        }
    }
    public final void paint(Graphics graphics) {
        if (equipRequested){

            if (state==STATE_BUY){
                drawBuyPrompt(graphics);
                return;
            }

            if (state==STATE_DETAIL){
                drawBuyDetail(graphics);

                return;
            }

            if (state==STATE_NETWORK){
                drawNetworkSelect(graphics);
                return;
            }

            if (state==STATE_CONFIRM){
                drawSmsConfirm(graphics);
                return;
            }

            if (state==STATE_FINISH){

                drawPressAny(graphics);
                return;
            }

        }
        else {
            if (frameDelay2 < 100) {
                dirty = false;
                drawLoading(graphics);
                loadData();
            }
            if (frameDelay2 == 100) {

                if (!enemyDone) {

                    drawSceneLayers(graphics);
                    paintTiles(graphics);
                    if (stage == 28) {
                        drawAct28(graphics);
                    }
                    if ((stage2 == 5 || stage2 == 8 || stage2 == 9 || stage2 == 10) && !animating) {
                        drawSprites(graphics, meterImage, heroSpritesA);
                        drawSprites(graphics, meterImage, bossEnemies);
                    }
                    drawRole(graphics);
                    if (!animating || animating && stage2 == 3 || animating && stage2 == 4 && stage == 8 || animating && stage2 == 7 && stage == 23 || animating && stage2 == 8 && stage == 27 || animating && stage2 == 6 && stage == 28 || animating && stage2 == 8 && stage == 30 || animating && stage2 == 6 && stage == 35 || animating && stage2 == 4 && stage == 36 || animating && stage2 == 4 && stage == 37 || animating && stage2 == 4 && stage == 39 || animating && stage2 == 6 && stage == 40 || animating && stage2 == 6 && stage == 41 || animating && stage2 == 9 && stage == 42 || animating && stage2 == 10 && stage == 43 || animating && stage2 == 4 && stage == 56) {
                        drawFrontLayer(graphics);
                        drawPlayerSprite(graphics);
                        drawBackLayer(graphics);
                    }
                    drawHud(graphics);
                    if (animating) {
                        drawMobs(graphics);
                    }
                    if (dialogShown && !animating) {

                        drawDialog(graphics);
                    }

                    if (actionPending) {

                        drawBooty(graphics);
                    }

                    if (menuIndex > 0) {

                        drawMenuPanel(graphics);
                    }

                    if (menuIndex2 > 0) {

                        drawMenuByTab(graphics);
                    }

                    if (fightTimer > 0) {
                        drawItemMenu(graphics);
                    }
                    if (!isBusy()) {
                        initScene();
                    }
                    if (inFight) {

                        drawFightBoss(graphics);
                    }
                } else {

                    drawPause(graphics);
                }
                if (!dirty) {
                    dirty = true;
                }
            }
        }
    }

    private static void drawBuyPrompt(Graphics graphics){
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(0xffffff);
        graphics.drawString("你要得装备需要" ,10 ,40 ,20);
        graphics.drawString("通过网络购买", 10, 70, 20);
        graphics.drawString("需要购买吗？", 10, 100, 20);

        graphics.drawString("是", 5, 168, 20);
        graphics.drawString("否", 156, 168, 20);
    }

    private  void drawBuyDetail(Graphics graphics){
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(0xffffff);

        switch (equipKind) {
            case 1:
                graphics.drawString("这件装备需" ,10 ,40 ,20);
                graphics.drawString("要交费4元", 10, 70, 20);
                break;
            case 2:
                graphics.drawString("这件装备需" ,10 ,40 ,20);
                graphics.drawString("要交费8元", 10, 70, 20);
                break;
            case 3:
                graphics.drawString("这件装备需" ,10 ,40 ,20);
                graphics.drawString("要交费4元", 10, 70, 20);
                break;
            case 4:
                graphics.drawString("这件装备需" ,10 ,40 ,20);
                graphics.drawString("要交费8元", 10, 70, 20);
        }
        graphics.drawString("是否决定购买！", 10, 100, 20);
        graphics.drawString("是", 5, 168, 20);
        graphics.drawString("否", 156, 168, 20);
    }

    private static void drawNetworkSelect(Graphics graphics){
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(0xffffff);
        graphics.drawString("网络选择", 10, 80, 20);
        graphics.drawString("移动", 5, 168, 20);
        graphics.drawString("联通", 136, 168, 20);
    }

    private static void drawSmsConfirm(Graphics graphics){
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(0xffffff);
        graphics.drawString("是否允许发送短信？", 10, 80, 20);
        graphics.drawString("是", 5, 168, 20);
        graphics.drawString("否", 156, 168, 20);
    }

    private static void drawPressAny(Graphics graphics){
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(0xffffff);
        graphics.drawString("按任意键继续游戏", 10, 80, 20);
    }
    public final void keyPressed(int key) {
        if (equipRequested) {

            switch (state) {
                case STATE_BUY:
                    if (key == -6) {
                        state = STATE_DETAIL;
                    }
                    if (key == -7) {
                        state = STATE_BUY;
                        equipRequested = false;
                    }
                    break;
                case STATE_DETAIL:
                    if (key == -6) {
                        state = STATE_NETWORK;
                    }
                    if (key == -7) {
                        state = STATE_BUY;
                        equipRequested = false;
                    }
                    break;
                case STATE_NETWORK:
                    if (key == -6) {
                        state = STATE_CONFIRM;
                        playerName = "00000";
                    }
                    if (key == -7) {
                        state = STATE_CONFIRM;
                        playerName = "00000";
                    }
                    break;
                case STATE_CONFIRM:
                    if (key == -6) {
                        if (listener == null) {
                            if (equipKind == 1 || equipKind == 3) {
                                listener = new SmsSender(playerName, "PRODUCT_CODE_4");
                            }
                            if (equipKind == 2 || equipKind == 4) {
                                listener = new SmsSender(playerName, "PRODUCT_CODE_8");
                            }
                        }
                        try {
                            listener.send();
                            if (listener != null)
                                listener = null;
                        } catch (Exception ex) {
                            System.out.println("smss error");
                        }
                    }

                    if (key == -7) {

                        state = STATE_BUY;
                        equipRequested = false;
                    }
                    break;
                case STATE_FINISH:
                    switch (equipKind) {
                        case 1:
                            weaponCounts[5]++;
                            break;
                        case 2:
                            weaponCounts[6]++;
                            break;
                        case 3:
                            armorCounts[5]++;
                            break;
                        case 4:
                            armorCounts[6]++;
                    }
                    saveGame();
                    state = STATE_BUY;
                    equipRequested = false;
                    break;
            }
        } else {
            // debug: dump game state to the console
            if (key == '1') {

                System.out.println((new StringBuffer("rolex =")).append(boxWidth).append(" roley =").append(bannerY).append(" mapstepx =").append(offsetX).append(" mapstepy =").append(offsetY).append(" currentScene =").append(stage2).toString());
                System.out.println((new StringBuffer(" roleState =")).append(animFrame3).append(" roleCx =").append(enemyTimer).append(" roleCy =").append(bannerAlpha).append(" act =").append(stage).append(" booty =").append(actionPending).append(" money =").append(coins).toString());
                System.out.println((new StringBuffer("push =")).append(dirty).append(" gut =").append(animating).append(" dialog =").append(dialogShown).append(" q_wood =").append(coinCount).append(" sentence =").append(animFrame2).append(" senc =").append(deathCount).append(" rolew =").append(frameSpeed).toString());
                System.out.println((new StringBuffer("roleFstep =")).append(bonusType).append(" mobFstate =").append(meterMode).append(" fightMenuState =").append(screenState).append(" f_moby =").append(fMobY).toString());
                System.out.println((new StringBuffer("shop =")).append(menuIndex).append(" pawn =").append(menuSubState).append(" ac =").append(ac).append(" dps =").append(attackPower).append(" foxgut =").append(busy).append(" bossID =").append(bossIndex).append(" fight =").append(enemyDone).toString());
                System.out.println((new StringBuffer(" gut_state =")).append(direction).append(" gut_temp =").append(tick).append(" q_restore[0] =").append(bonusFlags[0]).append(" q_restore[1] =").append(bonusFlags[1]).toString());
            }
            if (key == '7') {

                System.out.println((new StringBuffer("exp =")).append(exp).toString());
                System.out.println((new StringBuffer("level =")).append(level).append(" hp =").append(barValueA).append(" mp =").append(barValueB).append(" dps =").append(attackPower).append(" ac =").append(ac).append(" q_wood =").append(coinCount).append(" maxhp =").append(barMaxA).append(" maxmp =").append(barMaxB).append(" fArrowy =").append(cursorY3).toString());
                System.out.println("  ");
                for (int counter = 0; counter < itemCounts.length; counter++) {
                    System.out.print((new StringBuffer(" item ")).append(counter).append(" =").append(itemCounts[counter]).toString());
                }
                System.out.println("  --------------------------------------  ");
                for (int counter = 0; counter < heroSpritesA.length; ++counter) {

                    System.out.print((new StringBuffer(" moba ")).append(counter).append(" =").append(heroSpritesA[counter].hp).toString());
                }

                System.out.println(" ");
                for (int counter = 0; counter < bossEnemies.length; counter++) {

                    System.out.print((new StringBuffer(" mobb ")).append(counter).append(" =").append(bossEnemies[counter].hp).toString());


                }
                System.out.println("  =======================================  ");
            }
            if (!enemyDone && !inFight) {

                if (fightTimer == 0 && menuIndex2 == 0) {

                    if (actionPending) {

                        handleActionKey(key);
                        return;
                    }
                    if (menuIndex > 0) {
                        handleMenuKey(key);

                        return;
                    }
                    if (!animating) {
                        handleKey(key);
                    }
                }
                if (dirty && !dialogShown) {
                    if (!animating && !actionPending && menuIndex == 0) {
                        if (fightTimer == 0) {

                            handleTabMenuKey(key);
                        }
                        if (menuIndex2 == 0) {
                            handleItemKey(key);
                        }
                        if (menuIndex2 == 0 && fightTimer == 0) {

                            handleMoveKey(key);
                            handleAnimKey(key);
                            handleInteractKey(key);
                        }
                    }
                    if (animating) {

                        handleStoryKey(key);
                    }
                }

                if (menuIndex == 0 && fightTimer == 0 && menuIndex2 == 0) {

                    checkMenuEntry(key);

                    return;
                }
            } else {
                if (inFight) {

                    handleFightKey(key);
                    return;
                }

                handleBattleKey(key);
            }
        }
    }

    public final void update() {
        handleFight();
    }

    public final void releaseResources() {
        if (heroImage != null) {
            heroImage = null;
        }
        if (spriteSheet2 != null) {
            spriteSheet2 = null;
        }
        if (auxSheetM != null) {
            auxSheetM = null;
        }
        if (auxSheetP != null) {
            auxSheetP = null;
        }
        if (auxSheetQ != null) {
            auxSheetQ = null;
        }
        clearImages();
        if (random != null) {
            random = null;
        }
    }

    private void clearImages() {
        backgroundImage = null;
        altBackgroundImage = null;
        spriteSheet = null;
        actorSheet = null;
        auxSheetO = null;
        meterImage = null;
        iconImage = null;
        cursorImage = null;
        effectImage = null;
        cursorImage2 = null;
        heroImage = null;
        auxSheetM = null;
        auxSheetP = null;
        auxSheetQ = null;
        bossImage = null;
        if (bgmPlayer != null) {
            bgmPlayer.close();
            bgmPlayer = null;
        }
    }

    private boolean isBusy() {
        return animating || actionPending || dialogShown || menuIndex != 0 || fightTimer != 0 || menuIndex2 != 0 || inFight;
    }

    // loads at most one resource per call; actionDelay holds the progress shown on the loading screen
    private void loadData(){
        if (frameDelay2 == 40) {
            clearImages();
            System.gc();
            Thread.yield();
            frameDelay2 = 50;
        }
        try {
            if(MenuScreen.menuIndex==2){
                MenuScreen.menuIndex=1;
                loadGame();
            }
            if (heroImage == null) {
                heroImage = GameCanvas.getInstance().loadImage("res.bin",30392);
                actionDelay = 10;
                return;
            }
            if ((stage2 <= 4 || stage2 == 6 || stage2 == 9) && auxSheetM == null) {
                auxSheetM = GameCanvas.getInstance().loadImage("res.bin",36499);
                actionDelay = 21;
                return;
            }
            if (stage2 < 8 && backgroundImage == null) {
                backgroundImage = GameCanvas.getInstance().loadImage("res.bin",56276);

                actionDelay = 31;
                return;
            }
            if (stage2 <= 4) {
                System.gc();
                Thread.yield();
                if (spriteSheet == null) {
                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",23343);

                    actionDelay = 32;
                    return;
                }
                if (actorSheet == null) {
                    actorSheet = GameCanvas.getInstance().loadImage("res.bin",37604);
                    actionDelay = 33;
                    return;
                }
                if ((stage <= 17 || stage >= 36 && stage <= 40) && auxSheetO == null) {
                    auxSheetO = GameCanvas.getInstance().loadImage("res.bin",45853);
                    actionDelay = 34;
                    return;
                }

                if (stage <= 15) {
                    if (iconImage == null) {

                        iconImage = GameCanvas.getInstance().loadImage("res.bin",39807);
                        actionDelay = 35;
                        return;
                    }

                    if (auxSheetP == null) {

                        auxSheetP = GameCanvas.getInstance().loadImage("res.bin",56722);
                        actionDelay = 36;
                        return;
                    }

                    if (auxSheetQ == null) {

                        auxSheetQ = GameCanvas.getInstance().loadImage("res.bin",58106);

                        actionDelay = 37;
                        return;
                    }
                }

                if (cursorImage == null && stage == 1) {

                    cursorImage = GameCanvas.getInstance().loadImage("res.bin",29488);

                    actionDelay = 38;
                    return;
                }
                if (stage >= 55) {
                    if (cursorImage == null) {

                        cursorImage = GameCanvas.getInstance().loadImage("res.bin",33412);

                        actionDelay = 39;
                        return;
                    }

                    if (effectImage == null) {

                        effectImage = GameCanvas.getInstance().loadImage("res.bin",32380);

                        actionDelay = 40;
                        return;
                    }
                }
            }

            if (stage2 == 5) {

                if (spriteSheet == null) {

                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",23343);

                    actionDelay = 32;
                    return;
                }

                if (meterImage == null) {

                    meterImage = GameCanvas.getInstance().loadImage("res.bin",44557);
                    actionDelay = 35;
                    return;
                }

                initSprites(heroSpritesA, 0);
                initSprites(bossEnemies, 1);
            }

            if (stage2 == 6 || stage2 == 7) {
                if (actorSheet == null) {
                    actorSheet = GameCanvas.getInstance().loadImage("res.bin",34415);

                    actionDelay = 41;
                    return;
                }

                if (spriteSheet == null) {
                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",14516);

                    actionDelay = 42;
                    return;
                }

                if (effectImage == null) {

                    effectImage = GameCanvas.getInstance().loadImage("res.bin",33412);
                    actionDelay = 43;
                    return;
                }

                if (altBackgroundImage == null) {
                    altBackgroundImage = GameCanvas.getInstance().loadImage("res.bin",55874);
                    actionDelay = 45;
                    return;
                }

                if (cursorImage2 == null && stage <= 18) {
                    cursorImage2 = GameCanvas.getInstance().loadImage("res.bin",47106);
                    actionDelay = 46;
                    return;
                }

                startMusic("/town.mid", false);
                playMidi((byte) 0);
            }

            if ((stage2 == 5 || stage2 >= 8) && stage <= 51) {
                if (auxSheetP == null) {

                    auxSheetP = GameCanvas.getInstance().loadImage("res.bin",56722);
                    actionDelay = 22;
                    return;
                }

                if (auxSheetQ == null) {

                    auxSheetQ = GameCanvas.getInstance().loadImage("res.bin",58106);
                    actionDelay = 23;
                    return;
                }
            }





            if (stage2 == 8) {
                if (spriteSheet == null) {


                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",12035);

                    actionDelay = 51;
                    return;
                }

                if (backgroundImage == null) {

                    backgroundImage = GameCanvas.getInstance().loadImage("res.bin",55014);

                    actionDelay = 52;
                    return;
                }

                if (meterImage == null) {

                    meterImage = GameCanvas.getInstance().loadImage("res.bin",42182);

                    actionDelay = 53;
                    return;
                }

                if (effectImage == null && stage <= 31) {

                    effectImage = GameCanvas.getInstance().loadImage("res.bin",33412);

                    actionDelay = 54;
                    return;
                }

                initSprites(heroSpritesA, 2);
                initSprites(bossEnemies, 3);

                if (stage <= 27) {
                    if (bossImage == null) {

                        bossImage = GameCanvas.getInstance().loadImage("res.bin",39807);

                        actionDelay = 55;
                        return;
                    }

                    loadHero(0);
                }

                startMusic("/desert.mid", true);
                playMidi((byte) 0);
            }

            if (stage2 >= 9) {
                if (spriteSheet == null) {

                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",8276);

                    actionDelay = 61;
                    return;
                }

                startMusic("/cavern.mid", true);
                playMidi((byte) 0);
            }

            if (stage2 == 9) {
                if (meterImage == null) {
                    meterImage = GameCanvas.getInstance().loadImage("res.bin",40941);

                    actionDelay = 62;
                    return;
                }

                if (stage <= 33) {
                    if (effectImage == null) {

                        effectImage = GameCanvas.getInstance().loadImage("res.bin",33412);

                        actionDelay = 63;
                        return;
                    }

                    if (bossImage == null) {

                        bossImage = GameCanvas.getInstance().loadImage("res.bin",47106);

                        actionDelay = 64;
                        loadHero(1);
                        return;
                    }
                }

                if (stage == 42 && bossImage == null) {

                    bossImage = GameCanvas.getInstance().loadImage("res.bin",48144);

                    actionDelay = 65;
                    loadHero(2);
                    return;
                }

                initSprites(heroSpritesA, 4);
                initSprites(bossEnemies, 5);
            }

            if (stage2 == 10) {
                if (meterImage == null) {

                    meterImage = Image.createImage("/mob3b.png");

                    actionDelay = 71;
                    return;
                }

                if (stage <= 43) {
                    if (bossImage == null) {
                        bossImage = GameCanvas.getInstance().loadImage("res.bin",48144);

                        actionDelay = 72;
                        loadHero(3);
                        return;
                    }

                    if (effectImage == null) {
                        effectImage = GameCanvas.getInstance().loadImage("res.bin",32380);

                        actionDelay = 73;
                        return;
                    }

                    if (actorSheet == null) {
                        actorSheet = GameCanvas.getInstance().loadImage("res.bin",51483);

                        actionDelay = 74;
                        return;
                    }
                }

                initSprites(heroSpritesA, 6);
                initSprites(bossEnemies, 7);
            }

            if (stage2 == 11) {

                if (bossImage == null) {

                    bossImage = GameCanvas.getInstance().loadImage("res.bin",51483);

                    actionDelay = 81;
                    return;
                }

                if (actorSheet == null) {

                    actorSheet = GameCanvas.getInstance().loadImage("res.bin",32380);

                    actionDelay = 82;
                    return;
                }

                if (effectImage == null) {
                    effectImage = GameCanvas.getInstance().loadImage("res.bin",33412);

                    actionDelay = 83;
                    return;
                }

                if (cursorImage == null) {
                    cursorImage = GameCanvas.getInstance().loadImage("res.bin",22721);

                    actionDelay = 84;
                    return;
                }

                if (stage == 49) {

                    loadHero(4);
                }

                if (stage == 50) {
                    loadHero(5);
                }

                if (stage == 51) {
                    loadHero(6);
                }
            }

            if (stage2 <= 5) {

                System.gc();
                Thread.yield();
                startMusic("/road.mid", true);
                playMidi((byte) 0);
                actionDelay = 99;
            }

            if (frameDelay2 >= 100) {
                return;
            }
            frameDelay2 = 100;

        } catch (Exception error) {
            System.out.println("LoadData error!");

        }
    }
    private void drawLoading(Graphics graphics) {
        try {
            if (spriteSheet2 == null) {
                spriteSheet2 = GameCanvas.getInstance().loadImage("res.bin",0);
            }

        } catch (Exception ex) {

            System.out.println("LoadUI error!");
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawRegion(graphics, spriteSheet2, 65, 80, 0, 134, 52, 13);
        GameCanvas.drawRegion(graphics, spriteSheet2, 45, 110, 0, 121, 91, 13);
        graphics.setColor(255, 255, 0);
        graphics.drawString((new StringBuffer(" ")).append(actionDelay).toString(), 80, 150, 0);
    }



    private void initScene() {
        updateCamera();
        updateAnimFrame();
        updateLogic();
        checkTransition();
        checkSpriteHits(heroSpritesA);
        checkSpriteHits(bossEnemies);
    }
}
