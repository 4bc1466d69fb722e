import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen implements Renderable{
    private Image backgroundImage = null;
    private Image altBackgroundImage;
    // 图形资源
    private Image spriteSheet = null;
    private Image heroImage = null;
    private Image uiSheet = null;
    private Image mobImage;
    private Image iconImage = null;
    private Image cursorImage = null;
    private Image actorSheet = null;
    private Image auxSheetM = null;
    private Image effectImage = null;
    private Image auxSheetO;
    private Image auxSheetP;
    private Image auxSheetQ;
    private Image cursorImage2;
    private Image bossImage;
    private int loadState = 30;
    private int level = 1;
    /**
     * Stage number counted from 1; drawMap6Overlays reads table[mapId - 1].
     */
    private byte mapId = 1;
    private int exp;
    private int coinsGained;
    private int coins = 0;
    private byte woodCount = 0;
    private byte[] collectedFlags = new byte[5];
    private byte stage18QuestStep = 0;
    private byte[] stage28QuestItems = new byte[3];
    private byte[] stage37QuestItems = new byte[2];
    private boolean stage28QuestTaken = false;
    private SmsSender smsSender;
    private String playerName;
    /** Name of the record store holding the saved game. */
    private String recordStoreName;
    private byte moveDir;
    private int mobRespawnDelay;
    private RecordStore recordStore;
    private Random random = new Random();
    private boolean inStoryScene = true;
    // 阶段控制
    /**
     * 当前场景编号
     * One-based scene stage, 1 to 60. It also picks the dialogue array, as
     * DialogueScript.scriptLines[stage - 1], so scriptLines needs at least 60 entries.
     */
    private byte stage = 1;
    private boolean sceneReady;
    private int loadProgress;
    /**
     * Scroll offsets in pixels. A cell's screen position is col * 16 + offsetX and row * 16 +
     * offsetY, so the start value of -64 shifts the grid four tiles left and up.
     * Both offsets start at -64, which is four 16-pixel tiles (4 << 4 = 64). So map column 4 and
     * row 4 land at screen pixel 0, and everything left of or above them starts off screen.
     * Map scroll offsets are zero or negative. 0 shows the map's top/left edge, and -(mapSize -
     * screenSize) shows its bottom/right edge.
     */
    private int offsetX = -64;
    private int offsetY = -64;
    private byte stepTicks;
    private boolean stepActive;
    /**
     * Index of the dialogue line shown in the current stage. Every case that moves on from a
     * dialogue stage resets it to 0, so the next stage starts at its first line.
     */
    private int dialogCount;
    private int iconSpriteX;
    private int animFrame = 51;
    private int iconSpriteSrcY;
    private int iconSpriteWidth;
    private int bossSpriteHeight;
    private int cutsceneTick;
    private int sceneMoveOffset;
    private byte cutscenePhase = 1;
    private int shakeX;
    private int shakeY;
    /**
     * On-screen position, moved in 16-pixel steps. Vertical moves change playerY and horizontal
     * moves change playerX. Both start at 80, where the map scrolls instead of this position.
     */
    private int playerX = 80;
    private int playerY = 80;
    private int playerFrameX = 0;
    private int playerFrameY = 0;
    private int playerFrameWidth;
    private byte equippedSword = -1;
    private byte equippedArmor = -1;
    private byte statusMenuTab;
    private byte walkFrameCounter;
    private int walkAnimDir;
    private byte itemMenuTab;
    private int blinkTick;
    private long actorTimerStart;
    private long spriteTimerStart;
    private boolean actorTimerArmed;
    private boolean spriteTimerArmed;
    private int actorX = 50;
    private int actorY = 32;
    private int actorFrameX;
    private int npcOffsetY;
    private int spriteFrameOffset = 0;
    private int actorWidth = 26;
    private boolean dialogShown = false;
    private int eventId = 0;
    private int dialogBranch = 0;
    private int event2Branch;
    private int event12Branch = 0;
    private int npcDialogLine = 0;
    private boolean[] stage12Talked = new boolean[4];
    private boolean foxEventStarted = false;
    private int frameX;
    private int frameY;
    private int frameSrcX;
    private int frameSrcY;
    private int frameWidth;
    private int frameHeight;
    private int animStep;
    private short[] itemCounts = new short[7];
    private short[] weaponCounts = new short[7];
    private short[] armorCounts = new short[7];
    private boolean actionPending = false;
    private byte pendingAction = -1;
    private byte shopKind;
    private byte pawnCategory;
    private byte messageFrames;
    private Mob mobsA[];
    private Mob mobsB[];
    private Mob bossMob;
    private int enemyGroup;
    private int enemyIndex;
    private int savedX;
    private int savedY;
    private int savedOffsetX;
    private int savedOffsetY;
    /**
     * All seven entries start at 1. Only entries 3 to 6 are tested below, each compared against 0
     * or 1.
     */
    private byte[] bossAlive = { 1, 1, 1, 1, 1, 1, 1 };
    private boolean bossFight = false;
    /**
     * -1 stands for "no boss index set"; stage 51 calls loadBoss(6) only while it still holds -1.
     */
    private byte bossIndex = -1;
    private boolean inBattle = false;
    private int enemySpriteX;
    private int enemySpriteY;
    private int enemySrcX;
    private int enemySrcY;
    private int enemyFrameWidth;
    private int enemyFrameHeight;
    private int enemyFrameTick;
    private int battleTicks;
    private int playerHp = 80;
    private int playerMp = 40;
    private int playerMaxHp = 80;
    private int playerMaxMp = 40;
    private int hpBarWidth;
    private int mpBarWidth;
    private int attackPower = 10;
    private int ac;
    private byte enemyAction;
    private byte enemyAttackCountdown;
    private byte playerPose;
    private byte playerAttackCountdown;
    private int cursorX2;
    private int cursorY2;
    private byte commandCursor;
    private byte battleMenuState = 1;
    private byte skillCount;
    private int listCursorY = 50;
    private int expGained;
    private byte lootType = 0;
    private int lootIndex;
    private byte attackType = 0;
    public static boolean gameMenuOpen = false;
    private int gameMenuX;
    private int gameMenuBaseY;
    private int gameMenuArrowTick;
    private int gameMenuArrowShift;
    private int gameMenuArrowY;
    private int gameMenuRow;
    private boolean helpShown;
    private int helpTopLine;
    public boolean equipRequested;
    private byte equipKind;
    private static final byte STATE_BUY = 1;
    private static final byte STATE_DETAIL = 2;
    private static final byte STATE_NETWORK = 3;
    private static final byte STATE_CONFIRM = 4;
    private static final byte STATE_FINISH = 5;
    /**
     * Static, so one value is shared by every GameScreen instance.
     */
    public static byte state = STATE_BUY;
    private Player bgmPlayer;
    private Player sfxPlayerA;
    private Player sfxPlayerB;
    private Player sfxPlayerC;
    private Player sfxPlayerD;

    /**
     * 战斗单位数据（hp 为当前生命，reward 为击败后获得的经验）
     * hp above zero means alive. Zero or less lets the respawn timer run.
     */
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
        public int width;
        public int height;
        public int reward;
        public int srcX, srcY, timer;
        /**
         * These byte stage28QuestItems stay small: frameTick reaches at most turnDelay + 1 = 41.
         */
        public byte tick, frameTick;
        public byte phase;
    }

    public GameScreen(){
        backgroundImage = null;
        altBackgroundImage = null;
        spriteSheet = null;
        heroImage = null;
        uiSheet = null;
        mobImage = null;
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
        loadState = 30;
        level = 1;
        mapId = 1;
        exp = 0;
        coinsGained = 0;
        coins = 0;
        woodCount = 0;
        collectedFlags = new byte[5];
        stage18QuestStep = 0;
        stage28QuestItems = new byte[3];
        stage37QuestItems = new byte[2];
        stage28QuestTaken = false;
        equipRequested = false;
        equipKind = 0;
        recordStoreName = "sword";
        moveDir = 0;
        mobRespawnDelay = 200;
        random = new Random();
        inStoryScene = true;
        stage = 1;
        sceneReady = false;
        loadProgress = 0;
        offsetX = -64;
        offsetY = -64;
        stepTicks = 0;
        stepActive = false;
        dialogCount = 0;
        iconSpriteX = 0;
        animFrame = 51;
        iconSpriteWidth = 18;
        cutsceneTick = 0;
        sceneMoveOffset = 0;
        cutscenePhase = 1;
        shakeX = 0;
        shakeY = 0;
        playerX = 80;
        playerY = 80;
        playerFrameX = 0;
        playerFrameY = 0;
        playerFrameWidth = 21;
        equippedSword = -1;
        equippedArmor = -1;
        statusMenuTab = 0;
        walkFrameCounter = 0;
        walkAnimDir = 0;
        itemMenuTab = 0;
        blinkTick = 0;
        actorTimerStart = 0L;
        spriteTimerStart = 0L;
        actorTimerArmed = false;
        spriteTimerArmed = false;
        actorX = 50;
        actorY = 32;
        actorFrameX = 0;
        npcOffsetY = 0;
        spriteFrameOffset = 0;
        actorWidth = 26;
        dialogShown = false;
        eventId = 0;
        dialogBranch = 0;
        event2Branch = 0;
        event12Branch = 0;
        npcDialogLine = 0;
        stage12Talked = new boolean[4];
        foxEventStarted = false;
        itemCounts = new short[7];
        weaponCounts = new short[7];
        armorCounts = new short[7];
        actionPending = false;
        pendingAction = -1;
        shopKind = 0;
        pawnCategory = 0;
        messageFrames = 0;
        mobsA = new Mob[3];
        mobsB = new Mob[3];
        bossMob = new Mob();
        enemyGroup = -1;
        enemyIndex = -1;
        bossAlive = (new byte[] {
            1, 1, 1, 1, 1, 1, 1}
        );
        bossFight = false;
        bossIndex = -1;
        inBattle = false;
        playerHp = 80;
        playerMp = 40;
        playerMaxHp = 80;
        playerMaxMp = 40;
        hpBarWidth = 45;
        mpBarWidth = 45;
        attackPower = 10;
        ac = 0;
        enemyAction = 1;
        enemyAttackCountdown = 0;
        playerPose = 1;
        playerAttackCountdown = 0;
        cursorX2 = 50;
        cursorY2 = 50;
        commandCursor = 1;
        battleMenuState = 1;
        skillCount = 1;
        listCursorY = 50;
        expGained = 0;
        lootType = 0;
        lootIndex = 0;
        attackType = 0;
        gameMenuX = 70;
        gameMenuBaseY = 135;
        gameMenuArrowTick = 0;
        gameMenuArrowShift = 0;
        gameMenuArrowY = -66;
        gameMenuRow = 1;
        helpShown = false;
        helpTopLine = 0;
        try{
            createMobs(mobsA);
            createMobs(mobsB);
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
            if (loadState < 100) {
                sceneReady = false;
                drawLoading(graphics);
                loadData();
            }
            if (loadState == 100) {

                if (!inBattle) {

                    drawSceneLayers(graphics);
                    paintTiles(graphics);
                    if (stage == 28) {
                        drawAct28(graphics);
                    }
                    if ((mapId == 5 || mapId == 8 || mapId == 9 || mapId == 10) && !inStoryScene) {
                        drawSprites(graphics, mobImage, mobsA);
                        drawSprites(graphics, mobImage, mobsB);
                    }
                    drawMapOverlays(graphics);
                    if (!inStoryScene || inStoryScene && mapId == 3 || inStoryScene && mapId == 4 && stage == 8 || inStoryScene && mapId == 7 && stage == 23 || inStoryScene && mapId == 8 && stage == 27 || inStoryScene && mapId == 6 && stage == 28 || inStoryScene && mapId == 8 && stage == 30 || inStoryScene && mapId == 6 && stage == 35 || inStoryScene && mapId == 4 && stage == 36 || inStoryScene && mapId == 4 && stage == 37 || inStoryScene && mapId == 4 && stage == 39 || inStoryScene && mapId == 6 && stage == 40 || inStoryScene && mapId == 6 && stage == 41 || inStoryScene && mapId == 9 && stage == 42 || inStoryScene && mapId == 10 && stage == 43 || inStoryScene && mapId == 4 && stage == 56) {
                        drawFrontLayer(graphics);
                        drawPlayerSprite(graphics);
                        drawBackLayer(graphics);
                    }
                    drawBackground(graphics);
                    if (inStoryScene) {
                        drawDialogBox(graphics);
                    }
                    if (dialogShown && !inStoryScene) {

                        drawDialog(graphics);
                    }

                    if (actionPending) {

                        drawNoticeBox(graphics);
                    }

                    if (shopKind > 0) {

                        drawMenuPanel(graphics);
                    }

                    if (statusMenuTab > 0) {

                        drawMenuByTab(graphics);
                    }

                    if (itemMenuTab > 0) {
                        drawItemMenu(graphics);
                    }
                    if (!isBusy()) {
                        initScene();
                    }
                    if (gameMenuOpen) {

                        drawGameMenu(graphics);
                    }
                } else {

                    drawBattleScreen(graphics);
                }
                if (!sceneReady) {
                    sceneReady = true;
                }
            }
        }
    }

    private static void drawBuyPrompt(Graphics graphics){
        graphics.setClip(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        graphics.setColor(0xffffff);
        graphics.drawString("你要得装备需要" ,10 ,40 ,20);
        graphics.drawString("通过网络购买", 10, 70, 20);
        graphics.drawString("需要购买吗？", 10, 100, 20);

        graphics.drawString("是", 5, 168, 20);
        graphics.drawString("否", 156, 168, 20);
    }

    private  void drawBuyDetail(Graphics graphics){
        graphics.setClip(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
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
        graphics.setClip(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        graphics.setColor(0xffffff);
        graphics.drawString("网络选择", 10, 80, 20);
        graphics.drawString("移动", 5, 168, 20);
        graphics.drawString("联通", 136, 168, 20);
    }

    private static void drawSmsConfirm(Graphics graphics){
        graphics.setClip(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        graphics.setColor(0xffffff);
        graphics.drawString("是否允许发送短信？", 10, 80, 20);
        graphics.drawString("是", 5, 168, 20);
        graphics.drawString("否", 156, 168, 20);
    }

    private static void drawPressAny(Graphics graphics){
        graphics.setClip(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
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
                        if (smsSender == null) {
                            if (equipKind == 1 || equipKind == 3) {
                                smsSender = new SmsSender(playerName, "PRODUCT_CODE_4");
                            }
                            if (equipKind == 2 || equipKind == 4) {
                                smsSender = new SmsSender(playerName, "PRODUCT_CODE_8");
                            }
                        }
                        try {
                            smsSender.send();
                            smsSender = null;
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

                System.out.println("rolex =" + playerX + " roley =" + playerY + " mapstepx =" + offsetX + " mapstepy =" + offsetY + " currentScene =" + mapId);
                System.out.println(" roleState =" + walkAnimDir + " roleCx =" + playerFrameX + " roleCy =" + playerFrameY + " act =" + stage + " booty =" + actionPending + " money =" + coins);
                System.out.println("push =" + sceneReady + " gut =" + inStoryScene + " dialog =" + dialogShown + " q_wood =" + woodCount + " sentence =" + dialogBranch + " senc =" + event12Branch + " rolew =" + playerFrameWidth);
                System.out.println("roleFstep =" + playerAttackCountdown + " mobFstate =" + enemyAction + " fightMenuState =" + battleMenuState + " f_moby =" + enemySpriteY);
                System.out.println("shop =" + shopKind + " pawn =" + pawnCategory + " ac =" + ac + " dps =" + attackPower + " foxgut =" + foxEventStarted + " bossID =" + bossIndex + " fight =" + inBattle);
                System.out.println(" gut_state =" + cutscenePhase + " gut_temp =" + cutsceneTick + " q_restore[0] =" + stage37QuestItems[0] + " q_restore[1] =" + stage37QuestItems[1]);
            }
            if (key == '7') {

                System.out.println("exp =" + exp);
                System.out.println("level =" + level + " hp =" + playerHp + " mp =" + playerMp + " dps =" + attackPower + " ac =" + ac + " q_wood =" + woodCount + " maxhp =" + playerMaxHp + " maxmp =" + playerMaxMp + " fArrowy =" + listCursorY);
                System.out.println("  ");
                for (int counter = 0; counter < itemCounts.length; counter++) {
                    System.out.print(" item " + counter + " =" + itemCounts[counter]);
                }
                System.out.println("  --------------------------------------  ");
                for (int counter = 0; counter < mobsA.length; ++counter) {

                    System.out.print(" moba " + counter + " =" + mobsA[counter].hp);
                }

                System.out.println(" ");
                for (int counter = 0; counter < mobsB.length; counter++) {

                    System.out.print(" mobb " + counter + " =" + mobsB[counter].hp);


                }
                System.out.println("  =======================================  ");
            }
            if (!inBattle && !gameMenuOpen) {

                if (itemMenuTab == 0 && statusMenuTab == 0) {

                    if (actionPending) {

                        handleActionKey(key);
                        return;
                    }
                    if (shopKind > 0) {
                        handleMenuKey(key);

                        return;
                    }
                    if (!inStoryScene) {
                        handleKey(key);
                    }
                }
                if (sceneReady && !dialogShown) {
                    if (!inStoryScene && !actionPending && shopKind == 0) {
                        if (itemMenuTab == 0) {

                            handleTabMenuKey(key);
                        }
                        if (statusMenuTab == 0) {
                            handleItemKey(key);
                        }
                        if (statusMenuTab == 0 && itemMenuTab == 0) {

                            handleMoveKey(key);
                            handleAnimKey(key);
                            handleGameMenuOpenKey(key);
                        }
                    }
                    if (inStoryScene) {

                        handleStoryKey(key);
                    }
                }

                if (shopKind == 0 && itemMenuTab == 0 && statusMenuTab == 0) {

                    checkMenuEntry(key);

                    return;
                }
            } else {
                if (gameMenuOpen) {

                    handleGameMenuKey(key);
                    return;
                }

                handleBattleKey(key);
            }
        }
    }

    public final void update() {
        stopWalking();
    }

    public final void releaseResources() {
        heroImage = null;
        uiSheet = null;
        auxSheetM = null;
        auxSheetP = null;
        auxSheetQ = null;
        clearImages();
        random = null;
    }

    private void clearImages() {
        backgroundImage = null;
        altBackgroundImage = null;
        spriteSheet = null;
        actorSheet = null;
        auxSheetO = null;
        mobImage = null;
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
        return inStoryScene || actionPending || dialogShown || shopKind != 0 || itemMenuTab != 0 || statusMenuTab != 0 || gameMenuOpen;
    }

    // loads at most one resource per call; loadProgress holds the progress shown on the loading screen
    private void loadData(){
        if (loadState == 40) {
            clearImages();
            System.gc();
            Thread.yield();
            loadState = 50;
        }
        try {
            if(MenuScreen.menuIndex==2){
                MenuScreen.menuIndex=1;
                loadGame();
            }
            if (heroImage == null) {
                heroImage = GameCanvas.getInstance().loadImage("res.bin",30392);
                loadProgress = 10;
                return;
            }
            if ((mapId <= 4 || mapId == 6 || mapId == 9) && auxSheetM == null) {
                auxSheetM = GameCanvas.getInstance().loadImage("res.bin",36499);
                loadProgress = 21;
                return;
            }
            if (mapId < 8 && backgroundImage == null) {
                backgroundImage = GameCanvas.getInstance().loadImage("res.bin",56276);

                loadProgress = 31;
                return;
            }
            if (mapId <= 4) {
                System.gc();
                Thread.yield();
                if (spriteSheet == null) {
                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",23343);

                    loadProgress = 32;
                    return;
                }
                if (actorSheet == null) {
                    actorSheet = GameCanvas.getInstance().loadImage("res.bin",37604);
                    loadProgress = 33;
                    return;
                }
                if ((stage <= 17 || stage >= 36 && stage <= 40) && auxSheetO == null) {
                    auxSheetO = GameCanvas.getInstance().loadImage("res.bin",45853);
                    loadProgress = 34;
                    return;
                }

                if (stage <= 15) {
                    if (iconImage == null) {

                        iconImage = GameCanvas.getInstance().loadImage("res.bin",39807);
                        loadProgress = 35;
                        return;
                    }

                    if (auxSheetP == null) {

                        auxSheetP = GameCanvas.getInstance().loadImage("res.bin",56722);
                        loadProgress = 36;
                        return;
                    }

                    if (auxSheetQ == null) {

                        auxSheetQ = GameCanvas.getInstance().loadImage("res.bin",58106);

                        loadProgress = 37;
                        return;
                    }
                }

                if (cursorImage == null && stage == 1) {

                    cursorImage = GameCanvas.getInstance().loadImage("res.bin",29488);

                    loadProgress = 38;
                    return;
                }
                if (stage >= 55) {
                    if (cursorImage == null) {

                        cursorImage = GameCanvas.getInstance().loadImage("res.bin",33412);

                        loadProgress = 39;
                        return;
                    }

                    if (effectImage == null) {

                        effectImage = GameCanvas.getInstance().loadImage("res.bin",32380);

                        loadProgress = 40;
                        return;
                    }
                }
            }

            if (mapId == 5) {

                if (spriteSheet == null) {

                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",23343);

                    loadProgress = 32;
                    return;
                }

                if (mobImage == null) {

                    mobImage = GameCanvas.getInstance().loadImage("res.bin",44557);
                    loadProgress = 35;
                    return;
                }

                initSprites(mobsA, 0);
                initSprites(mobsB, 1);
            }

            if (mapId == 6 || mapId == 7) {
                if (actorSheet == null) {
                    actorSheet = GameCanvas.getInstance().loadImage("res.bin",34415);

                    loadProgress = 41;
                    return;
                }

                if (spriteSheet == null) {
                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",14516);

                    loadProgress = 42;
                    return;
                }

                if (effectImage == null) {

                    effectImage = GameCanvas.getInstance().loadImage("res.bin",33412);
                    loadProgress = 43;
                    return;
                }

                if (altBackgroundImage == null) {
                    altBackgroundImage = GameCanvas.getInstance().loadImage("res.bin",55874);
                    loadProgress = 45;
                    return;
                }

                if (cursorImage2 == null && stage <= 18) {
                    cursorImage2 = GameCanvas.getInstance().loadImage("res.bin",47106);
                    loadProgress = 46;
                    return;
                }

                startMusic("/town.mid", false);
                playMidi((byte) 0);
            }

            if ((mapId == 5 || mapId >= 8) && stage <= 51) {
                if (auxSheetP == null) {

                    auxSheetP = GameCanvas.getInstance().loadImage("res.bin",56722);
                    loadProgress = 22;
                    return;
                }

                if (auxSheetQ == null) {

                    auxSheetQ = GameCanvas.getInstance().loadImage("res.bin",58106);
                    loadProgress = 23;
                    return;
                }
            }





            if (mapId == 8) {
                if (spriteSheet == null) {


                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",12035);

                    loadProgress = 51;
                    return;
                }

                if (backgroundImage == null) {

                    backgroundImage = GameCanvas.getInstance().loadImage("res.bin",55014);

                    loadProgress = 52;
                    return;
                }

                if (mobImage == null) {

                    mobImage = GameCanvas.getInstance().loadImage("res.bin",42182);

                    loadProgress = 53;
                    return;
                }

                if (effectImage == null && stage <= 31) {

                    effectImage = GameCanvas.getInstance().loadImage("res.bin",33412);

                    loadProgress = 54;
                    return;
                }

                initSprites(mobsA, 2);
                initSprites(mobsB, 3);

                if (stage <= 27) {
                    if (bossImage == null) {

                        bossImage = GameCanvas.getInstance().loadImage("res.bin",39807);

                        loadProgress = 55;
                        return;
                    }

                    loadBoss(0);
                }

                startMusic("/desert.mid", true);
                playMidi((byte) 0);
            }

            if (mapId >= 9) {
                if (spriteSheet == null) {

                    spriteSheet = GameCanvas.getInstance().loadImage("res.bin",8276);

                    loadProgress = 61;
                    return;
                }

                startMusic("/cavern.mid", true);
                playMidi((byte) 0);
            }

            if (mapId == 9) {
                if (mobImage == null) {
                    mobImage = GameCanvas.getInstance().loadImage("res.bin",40941);

                    loadProgress = 62;
                    return;
                }

                if (stage <= 33) {
                    if (effectImage == null) {

                        effectImage = GameCanvas.getInstance().loadImage("res.bin",33412);

                        loadProgress = 63;
                        return;
                    }

                    if (bossImage == null) {

                        bossImage = GameCanvas.getInstance().loadImage("res.bin",47106);

                        loadProgress = 64;
                        loadBoss(1);
                        return;
                    }
                }

                if (stage == 42 && bossImage == null) {

                    bossImage = GameCanvas.getInstance().loadImage("res.bin",48144);

                    loadProgress = 65;
                    loadBoss(2);
                    return;
                }

                initSprites(mobsA, 4);
                initSprites(mobsB, 5);
            }

            if (mapId == 10) {
                if (mobImage == null) {

                    mobImage = Image.createImage("/mob3b.png");

                    loadProgress = 71;
                    return;
                }

                if (stage <= 43) {
                    if (bossImage == null) {
                        bossImage = GameCanvas.getInstance().loadImage("res.bin",48144);

                        loadProgress = 72;
                        loadBoss(3);
                        return;
                    }

                    if (effectImage == null) {
                        effectImage = GameCanvas.getInstance().loadImage("res.bin",32380);

                        loadProgress = 73;
                        return;
                    }

                    if (actorSheet == null) {
                        actorSheet = GameCanvas.getInstance().loadImage("res.bin",51483);

                        loadProgress = 74;
                        return;
                    }
                }

                initSprites(mobsA, 6);
                initSprites(mobsB, 7);
            }

            if (mapId == 11) {

                if (bossImage == null) {

                    bossImage = GameCanvas.getInstance().loadImage("res.bin",51483);

                    loadProgress = 81;
                    return;
                }

                if (actorSheet == null) {

                    actorSheet = GameCanvas.getInstance().loadImage("res.bin",32380);

                    loadProgress = 82;
                    return;
                }

                if (effectImage == null) {
                    effectImage = GameCanvas.getInstance().loadImage("res.bin",33412);

                    loadProgress = 83;
                    return;
                }

                if (cursorImage == null) {
                    cursorImage = GameCanvas.getInstance().loadImage("res.bin",22721);

                    loadProgress = 84;
                    return;
                }

                if (stage == 49) {

                    loadBoss(4);
                }

                if (stage == 50) {
                    loadBoss(5);
                }

                if (stage == 51) {
                    loadBoss(6);
                }
            }

            if (mapId <= 5) {

                System.gc();
                Thread.yield();
                startMusic("/road.mid", true);
                playMidi((byte) 0);
                loadProgress = 99;
            }

            if (loadState >= 100) {
                return;
            }
            loadState = 100;

        } catch (Exception error) {
            System.out.println("LoadData error!");

        }
    }
    private void drawLoading(Graphics graphics) {
        try {
            if (uiSheet == null) {
                uiSheet = GameCanvas.getInstance().loadImage("res.bin",0);
            }

        } catch (Exception ex) {

            System.out.println("LoadUI error!");
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawRegion(graphics, uiSheet, 65, 80, 0, 134, 52, 13);
        GameCanvas.drawRegion(graphics, uiSheet, 45, 110, 0, 121, 91, 13);
        graphics.setColor(255, 255, 0);
        graphics.drawString(" " + loadProgress, 80, 150, 0);
    }



    private void initScene() {
        updateCamera();
        updateAnimFrame();
        updateLogic();
        checkTransition();
        checkSpriteHits(mobsA);
        checkSpriteHits(mobsB);
    }

    /**
     * Draws one scene from fixed images and tile tables. mapId picks the layout, tileset and
     * overlays, and offsetX/offsetY scroll every tile and overlay by the same amount.
     */

   /**
    * Background pass. Stages 1-5, 7 and 8 blit backgroundImage at the origin, stage 6 layers
    * strips over altBackgroundImage, and stages 9-11 use a solid fill. Any other value leaves the
    * frame untouched.
    */
   private void drawSceneLayers(Graphics graphics) {
      switch(this.mapId) {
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
      // Any mapId of 5 or less, including 0 or negatives, gets width 11. A value above 11 leaves
      // tileDim at 0, but the switch below then takes the default branch, so the modulo by zero
      // never runs.
      if(this.mapId <= 5 || this.mapId == 9 || this.mapId == 10 || this.mapId == 11) {
         tileDim = 11;
      }

      if(this.mapId == 6 || this.mapId == 7) {
         tileDim = 13;
      }

      if(this.mapId == 8) {
         tileDim = 9;
      }

      int tileSrcX = 0;
      int tileSrcY = 0;
      switch(this.mapId) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         // Stage n reads StateTransitionTable.table[n - 1]. The column count comes from row 0, so
         // every row of a grid must be at least that long.
         for(int row = 0; row < StateTransitionTable.table[this.mapId - 1].length; ++row) {
            for(int col = 0; col < StateTransitionTable.table[this.mapId - 1][0].length; ++col) {
               // Cells of 0 or below and cells equal to 300 are never painted, and their screen
               // position is left empty.
               if(StateTransitionTable.table[this.mapId - 1][row][col] > 0 && StateTransitionTable.table[this.mapId - 1][row][col] != 300) {
                  if(StateTransitionTable.table[this.mapId - 1][row][col] % tileDim > 0) {
                     // Worked example with tileDim 11: cell 25 gives 25 % 11 = 3, so tileSrcX = (3 -
                     // 1) * 16 = 32. It also gives 25 / 11 = 2, so tileSrcY = 32. Both go to
                     // drawRegion in that order after the destination point.
                     tileSrcX = (StateTransitionTable.table[this.mapId - 1][row][col] % tileDim - 1) * 16;
                     tileSrcY = StateTransitionTable.table[this.mapId - 1][row][col] / tileDim * 16;
                  }

                  // A multiple of the row width is the last tile of the previous tileset row.
                  if(StateTransitionTable.table[this.mapId - 1][row][col] % tileDim == 0) {
                     // The fixed value is (tileDim - 1) * 16, the last tile of a row: 160 for a
                     // width of 11, 192 for 13. Cell 22 gives tileSrcX 160 and tileSrcY (2 - 1) * 16 =
                     // 16.
                     if(this.mapId <= 5) {
                        tileSrcX = 160;
                     }

                     if(this.mapId == 6) {
                        tileSrcX = 192;
                     }

                     tileSrcY = (StateTransitionTable.table[this.mapId - 1][row][col] / tileDim - 1) * 16;
                  }

                  // A tile is drawn when its top-left corner lies in [-16, screenWidth) x [-16,
                  // screenHeight). This keeps tiles cut by the left or top edge, and skips tiles
                  // entirely past the right or bottom edge.
                  if(col * 16 + this.offsetX >= -16 && col * 16 + this.offsetX < GameCanvas.screenWidth && row * 16 + this.offsetY >= -16 && row * 16 + this.offsetY < GameCanvas.screenHeight) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, row * 16 + this.offsetY, tileSrcX, tileSrcY, 16, 16);
                  }
               }
            }
         }
         return;
      case 7:
      case 8:
      case 9:
         // Stages 7, 8 and 9 map to tileMaps[0], [1] and [2].
         for(int row = 0; row < LookupTables.tileMaps[this.mapId - 7].length; ++row) {
            for(int col = 0; col < LookupTables.tileMaps[this.mapId - 7][0].length; ++col) {
               if(LookupTables.tileMaps[this.mapId - 7][row][col] > 0 && LookupTables.tileMaps[this.mapId - 7][row][col] != 300) {
                  if(LookupTables.tileMaps[this.mapId - 7][row][col] % tileDim > 0) {
                     tileSrcX = (LookupTables.tileMaps[this.mapId - 7][row][col] % tileDim - 1) * 16;
                     tileSrcY = LookupTables.tileMaps[this.mapId - 7][row][col] / tileDim * 16;
                  }

                  if(LookupTables.tileMaps[this.mapId - 7][row][col] % tileDim == 0) {
                     // Same rule as above: 192 = (13 - 1) * 16 for stage 7, 128 = (9 - 1) * 16 for
                     // stage 8, and 160 = (11 - 1) * 16 for stage 9.
                     if(this.mapId == 7) {
                        tileSrcX = 192;
                     }

                     if(this.mapId == 8) {
                        tileSrcX = 128;
                     }

                     if(this.mapId == 9) {
                        tileSrcX = 160;
                     }

                     tileSrcY = (LookupTables.tileMaps[this.mapId - 7][row][col] / tileDim - 1) * 16;
                  }

                  if(col * 16 + this.offsetX >= -16 && col * 16 + this.offsetX < GameCanvas.screenWidth && row * 16 + this.offsetY >= -16 && row * 16 + this.offsetY < GameCanvas.screenHeight) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, row * 16 + this.offsetY, tileSrcX, tileSrcY, 16, 16);
                  }
               }
            }
         }
         return;
      case 10:
      case 11:
         // Stages 10 and 11 read tileMaps[2] and [3]. Stage 9 reads index 2 through mapId
         // - 7, so table 2 is shared by stages 9 and 10, and editing it changes both.
         for(int row = 0; row < LookupTables.tileMaps[this.mapId - 8].length; ++row) {
            for(int col = 0; col < LookupTables.tileMaps[this.mapId - 8][0].length; ++col) {
               if(LookupTables.tileMaps[this.mapId - 8][row][col] > 0 && LookupTables.tileMaps[this.mapId - 8][row][col] != 300) {
                  if(LookupTables.tileMaps[this.mapId - 8][row][col] % tileDim > 0) {
                     tileSrcX = (LookupTables.tileMaps[this.mapId - 8][row][col] % tileDim - 1) * 16;
                     tileSrcY = LookupTables.tileMaps[this.mapId - 8][row][col] / tileDim * 16;
                  }

                  if(LookupTables.tileMaps[this.mapId - 8][row][col] % tileDim == 0) {
                     if(this.mapId == 10 || this.mapId == 11) {
                        tileSrcX = 160;
                     }

                     tileSrcY = (LookupTables.tileMaps[this.mapId - 8][row][col] / tileDim - 1) * 16;
                  }

                  if(col * 16 + this.offsetX >= -16 && col * 16 + this.offsetX < GameCanvas.screenWidth && row * 16 + this.offsetY >= -16 && row * 16 + this.offsetY < GameCanvas.screenHeight) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, row * 16 + this.offsetY, tileSrcX, tileSrcY, 16, 16);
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
    * Overlay pass chosen by mapId. Stages 9-11 and any other value add no overlay.
    */
   private void drawMapOverlays(Graphics graphics) {
      switch(this.mapId) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
         this.drawMultiTileOverlays(graphics);
         return;
      case 6:
         this.drawMap6Overlays(graphics);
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
   private void drawMultiTileOverlays(Graphics graphics) {
      for(int row = 0; row < StateTransitionTable.table[this.mapId - 1].length; ++row) {
         for(int col = 0; col < StateTransitionTable.table[this.mapId - 1][0].length; ++col) {
            // The outer test allows the corner to sit exactly on screenWidth/screenHeight. Each
            // piece below then needs its own top-left corner on screen, so a piece that crosses
            // the left or top edge is dropped rather than clipped.
            if(col * 16 + this.offsetX >= -16 && col * 16 + this.offsetX <= GameCanvas.screenWidth && row * 16 + this.offsetY >= -16 && row * 16 + this.offsetY <= GameCanvas.screenHeight) {
               // Code 53 stacks a decoration over the three rows above the cell. Those rows are
               // three tiles wide from col - 1, with a fourth tile at col + 2 on the lowest row,
               // taken from source x 0-48, y 160-192.
               if(StateTransitionTable.table[this.mapId - 1][row][col] == 53) {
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
               if(StateTransitionTable.table[this.mapId - 1][row][col] == 54) {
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
               if(StateTransitionTable.table[this.mapId - 1][row][col] == 9 && StateTransitionTable.table[this.mapId - 1][row - 1][col] == 0 && row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight) {
                  if(col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 128, 176, 16, 16);
                  }

                  if((col + 1) * 16 + this.offsetX >= 0 && (col + 1) * 16 + this.offsetX < GameCanvas.screenWidth) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, (col + 1) * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 144, 176, 16, 16);
                  }
               }

               // Only the horizontal position is tested here. The cap one row up is drawn even
               // when that row lies above the screen.
               if(StateTransitionTable.table[this.mapId - 1][row][col] == 11 && StateTransitionTable.table[this.mapId - 1][row - 1][col] == 0 && col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                  GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 160, 176, 16, 16);
               }

               // Codes 17 and 6 each add a single tile one row up, from y 160 at x 128 and 144.
               if(StateTransitionTable.table[this.mapId - 1][row][col] == 17 && row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight && col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                  GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 128, 160, 16, 16);
               }

               if(StateTransitionTable.table[this.mapId - 1][row][col] == 6 && row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight && col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                  GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 144, 160, 16, 16);
               }

               // Codes 1-5 place one tile just above the cell, at source x (code - 1) * 16, y 144.
               // For example, code 4 reads x 48.
               if(row * 16 + this.offsetY - 16 >= 0 && row * 16 + this.offsetY - 16 < GameCanvas.screenHeight && col * 16 + this.offsetX >= 0 && col * 16 + this.offsetX < GameCanvas.screenWidth) {
                  if(StateTransitionTable.table[this.mapId - 1][row][col] == 1) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 0, 144, 16, 16);
                  }

                  if(StateTransitionTable.table[this.mapId - 1][row][col] == 2) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 16, 144, 16, 16);
                  }

                  if(StateTransitionTable.table[this.mapId - 1][row][col] == 3) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 32, 144, 16, 16);
                  }

                  if(StateTransitionTable.table[this.mapId - 1][row][col] == 4) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 48, 144, 16, 16);
                  }

                  if(StateTransitionTable.table[this.mapId - 1][row][col] == 5) {
                     GameCanvas.drawRegion(graphics, this.spriteSheet, col * 16 + this.offsetX, (row - 1) * 16 + this.offsetY, 64, 144, 16, 16);
                  }
               }

               // Code 55 covers two columns (col, col + 1) and three rows above the cell.
               if(StateTransitionTable.table[this.mapId - 1][row][col] == 55) {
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
               if(StateTransitionTable.table[this.mapId - 1][row][col] == 81) {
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
               if(StateTransitionTable.table[this.mapId - 1][row][col] == 93) {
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

    /**
     * Draws a stage as 16-pixel tiles shifted by offsetX and offsetY. Map cells that need more than
     * one tile of art get extra pieces painted above or beside them.
     */

    // Walks the current stage's tile map and draws the extra sprite pieces of the
    // tiles that lie within the visible screen area.
    private void drawMap6Overlays(Graphics g) {
        // mapId counts from 1, so a value of 0 would index -1. Rows are walked top to bottom, so
        // pieces from a lower row, which reach upward, are drawn over those placed by rows above
        // it.
        for (int i = 0; i < StateTransitionTable.table[mapId - 1].length; i++) {
            // The width comes from row 0, so every row needs at least that many cells.
            for (int j = 0; j < StateTransitionTable.table[mapId - 1][0].length; j++) {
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
                    if (StateTransitionTable.table[mapId - 1][i][j] == 'm') {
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
                    if (StateTransitionTable.table[mapId - 1][i][j] == 218) {
                        if ((j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth && (i - 1 << 4) + offsetY >= 0
                                && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 112, 256, 16, 16);
                        }
                        // This reads the right-hand neighbour, so a 218 tile must not be in the
                        // last column of its row. When the neighbour is 87, the piece goes on that
                        // neighbour's own cell, not above it.
                        if (StateTransitionTable.table[mapId - 1][i][j + 1] == 87 && (j + 1 << 4) + offsetX >= 0 && (j + 1 << 4)
                                + offsetX < GameCanvas.screenWidth && (i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j + 1 << 4) + offsetX, (i << 4) + offsetY, 80, 176, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 213 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 64, 240, 16, 16);
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 214 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 80, 240, 16, 16);
                    }
                    // Values 8, 9 and 10, like 213 and 214 above, each draw a single piece in the
                    // row above the tile and nothing on the tile itself.
                    if (StateTransitionTable.table[mapId - 1][i][j] == 8 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 160, 256, 16, 16);
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 9 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 80, 224, 16, 16);
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 10 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 96, 224, 16, 16);
                    }
                    // The tile above is read before any screen test. An 'N' tile in row 0 would
                    // therefore index -1 and throw, so such tiles must sit below the top row. The
                    // piece is drawn only when that upper cell holds 0.
                    if (StateTransitionTable.table[mapId - 1][i][j] == 'N' && StateTransitionTable.table[mapId - 1][i - 1][j] == 0 && (j << 4) + offsetX >= 0
                            && (j << 4) + offsetX < GameCanvas.screenWidth && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 192, 16, 16);
                    }
                    // 'g' reaches into the column to the right. There it covers both the tile's
                    // own row and the row above, besides the piece above the tile itself.
                    if (StateTransitionTable.table[mapId - 1][i][j] == 'g') {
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
                    if (StateTransitionTable.table[mapId - 1][i][j] == 'u') {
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
                    if (StateTransitionTable.table[mapId - 1][i][j] == 'e') {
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
                    if (StateTransitionTable.table[mapId - 1][i][j] == 's') {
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
                    if (StateTransitionTable.table[mapId - 1][i][j] == 'n') {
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
                    if (StateTransitionTable.table[mapId - 1][i][j] == -1 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth) {
                        if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i << 4) + offsetY, 0, 240, 16, 16);
                        }
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 224, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == -2 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth) {
                        if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i << 4) + offsetY, 16, 240, 16, 16);
                        }
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 224, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == -3 && (j << 4) + offsetX >= 0 && (j << 4)
                            + offsetX < GameCanvas.screenWidth) {
                        if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i << 4) + offsetY, 0, 256, 16, 16);
                        }
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 224, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == -4 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i << 4) + offsetY >= 0 && (i << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i << 4) + offsetY, 16, 256, 16, 16);
                        }
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 224, 16, 16);
                        }
                    }
                    // 137 stacks three pieces in the rows above the tile. The two upper ones are
                    // cut from the same sheet area that the negative values use.
                    if (StateTransitionTable.table[mapId - 1][i][j] == 137 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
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
                    if (StateTransitionTable.table[mapId - 1][i][j] == 138 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 112, 144, 16, 16);
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 139 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 128, 144, 16, 16);
                    }
                    // Values 127 through 130 each draw one piece above the tile from sheet y 192,
                    // with x = (value - 126) * 16, so 127 gives 16 and 130 gives 64.
                    if (StateTransitionTable.table[mapId - 1][i][j] == 127 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 16, 192, 16, 16);
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 128 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 32, 192, 16, 16);
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 129 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 48, 192, 16, 16);
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 130 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 64, 192, 16, 16);
                    }
                    // Values 14 through 18 each stack two pieces above the tile. The lower piece
                    // comes from sheet y 0 at x = (value - 14) * 16, and the upper from y 208 at x
                    // = (value - 12) * 16. So 14 gives 0 and 32, and 18 gives 64 and 96. Values 19
                    // and 20 draw only the lower piece, at 80 and 96.
                    if (StateTransitionTable.table[mapId - 1][i][j] == 14 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 0, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 32, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 15 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 16, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 48, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 16 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 32, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 64, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 17 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 48, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 80, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 18 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth) {
                        if ((i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 64, 0, 16, 16);
                        }
                        if ((i - 2 << 4) + offsetY >= 0 && (i - 2 << 4) + offsetY < GameCanvas.screenHeight) {
                            GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 2 << 4) + offsetY, 96, 208, 16, 16);
                        }
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 19 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 80, 0, 16, 16);
                    }
                    if (StateTransitionTable.table[mapId - 1][i][j] == 20 && (j << 4) + offsetX >= 0 && (j << 4) + offsetX < GameCanvas.screenWidth
                            && (i - 1 << 4) + offsetY >= 0 && (i - 1 << 4) + offsetY < GameCanvas.screenHeight) {
                        GameCanvas.drawRegion(g, spriteSheet, (j << 4) + offsetX, (i - 1 << 4) + offsetY, 96, 0, 16, 16);
                    }
                }
            }
        }
    }

    /**
     * Screen layer that scrolls a 16-pixel tile map and draws map-dependent overlays. Pixel positions
     * are tile index << 4, e.g. column 5 with offsetX -64 draws at 80 - 64 = 16.
     */

  // Draws the 4x3 overlay around every visible tile with id 109.
  private final void drawTreeTops(Graphics graphics)
  {
    // Reads tileMaps[mapId - 7], so mapId must be at least 7 here. The column count is
    // taken from row 0, so rows are assumed equal in length.
    for (int r = 0; r < LookupTables.tileMaps[this.mapId - 7].length; r++) {
      for (int c = 0; c < LookupTables.tileMaps[this.mapId - 7][0].length; c++) {
        // Skips tiles whose top-left corner lies more than 16 pixels outside the screen.
        if (((c << 4) + this.offsetX < -16) || ((c << 4) + this.offsetX > GameCanvas.screenWidth) || ((r << 4) + this.offsetY < -16) || ((r << 4) + this.offsetY > GameCanvas.screenHeight))
          continue;
        if (LookupTables.tileMaps[this.mapId - 7][r][c] != 109)
          continue;
        // Each 16x16 piece is drawn only when its top-left lies inside the screen, so pieces
        // partly past the left or top edge are not drawn. The overlay covers rows r-3..r-1 and
        // columns c-1..c+2, without the top-right cell: 11 pieces.
        if (((r - 3 << 4) + this.offsetY >= 0) && ((r - 3 << 4) + this.offsetY < GameCanvas.screenHeight)) { if (((c - 1 << 4) + this.offsetX >= 0) && ((c - 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c - 1 << 4) + this.offsetX, (r - 3 << 4) + this.offsetY, 160, 208, 16, 16);
          }
          if (((c << 4) + this.offsetX >= 0) && ((c << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c << 4) + this.offsetX, (r - 3 << 4) + this.offsetY, 176, 208, 16, 16);
          }
          if (((c + 1 << 4) + this.offsetX >= 0) && ((c + 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c + 1 << 4) + this.offsetX, (r - 3 << 4) + this.offsetY, 192, 208, 16, 16);
          }
        }
        if (((r - 2 << 4) + this.offsetY >= 0) && ((r - 2 << 4) + this.offsetY < GameCanvas.screenHeight)) { if (((c - 1 << 4) + this.offsetX >= 0) && ((c - 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c - 1 << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 160, 224, 16, 16);
          }
          if (((c << 4) + this.offsetX >= 0) && ((c << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 176, 224, 16, 16);
          }
          if (((c + 1 << 4) + this.offsetX >= 0) && ((c + 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c + 1 << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 192, 224, 16, 16);
          }
          if (((c + 2 << 4) + this.offsetX >= 0) && ((c + 2 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c + 2 << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 176, 256, 16, 16);
          }
        }
        if (((r - 1 << 4) + this.offsetY >= 0) && ((r - 1 << 4) + this.offsetY < GameCanvas.screenHeight)) {
          if (((c - 1 << 4) + this.offsetX >= 0) && ((c - 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c - 1 << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 160, 240, 16, 16);
          }
          if (((c << 4) + this.offsetX >= 0) && ((c << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 176, 240, 16, 16);
          }
          if (((c + 1 << 4) + this.offsetX >= 0) && ((c + 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c + 1 << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 192, 240, 16, 16);
          }
          if (((c + 2 << 4) + this.offsetX >= 0) && ((c + 2 << 4) + this.offsetX < GameCanvas.screenWidth)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c + 2 << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 192, 256, 16, 16);
          }
        }
      }
    }
  }

  // Draws the overlay above and right of every visible tile with id 42.
  private final void drawBushTops(Graphics graphics)
  {
    // Same indexing and culling as drawTreeTops, so mapId must again be at least 7.
    for (int r = 0; r < LookupTables.tileMaps[this.mapId - 7].length; r++) {
      for (int c = 0; c < LookupTables.tileMaps[this.mapId - 7][0].length; c++) {
        if (((c << 4) + this.offsetX < -16) || ((c << 4) + this.offsetX > GameCanvas.screenWidth) || ((r << 4) + this.offsetY < -16) || ((r << 4) + this.offsetY > GameCanvas.screenHeight))
          continue;
        if (LookupTables.tileMaps[this.mapId - 7][r][c] != 42)
          continue;
        // Column c gets pieces on rows r-1 and r-2. Column c+1 gets pieces on rows r, r-1 and r-2.
        if (((c << 4) + this.offsetX >= 0) && ((c << 4) + this.offsetX < GameCanvas.screenWidth)) {
          if (((r - 1 << 4) + this.offsetY >= 0) && ((r - 1 << 4) + this.offsetY < GameCanvas.screenHeight)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 32, 80, 16, 16);
          }
          if (((r - 2 << 4) + this.offsetY >= 0) && ((r - 2 << 4) + this.offsetY < GameCanvas.screenHeight)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 0, 80, 16, 16);
          }
        }
        if (((c + 1 << 4) + this.offsetX >= 0) && ((c + 1 << 4) + this.offsetX < GameCanvas.screenWidth)) {
          if (((r << 4) + this.offsetY >= 0) && ((r << 4) + this.offsetY < GameCanvas.screenHeight)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c + 1 << 4) + this.offsetX, (r << 4) + this.offsetY, 64, 80, 16, 16);
          }
          if (((r - 1 << 4) + this.offsetY >= 0) && ((r - 1 << 4) + this.offsetY < GameCanvas.screenHeight)) {
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c + 1 << 4) + this.offsetX, (r - 1 << 4) + this.offsetY, 48, 80, 16, 16);
          }
          if (((r - 2 << 4) + this.offsetY >= 0) && ((r - 2 << 4) + this.offsetY < GameCanvas.screenHeight))
            GameCanvas.drawRegion(graphics, this.spriteSheet, (c + 1 << 4) + this.offsetX, (r - 2 << 4) + this.offsetY, 16, 80, 16, 16);
        }
      }
    }
  }

  // Moves either the map or the on-screen position one tile in the current direction,
  // depending on the neighbouring tiles and the map edges.
  private final void updateCamera() {
    // Map size and tiles stay 0 when mapId is outside 1..11, so every neighbour then counts as
    // passable.
    int mapHeight = 0;
    int mapWidth = 0;
    short midTile = 0;
    short belowTile = 0;
    short leftTile = 0;
    short rightTile = 0;
    if (this.mapId <= 6) {
      mapHeight = StateTransitionTable.table[(this.mapId - 1)].length << 4;
      mapWidth = StateTransitionTable.table[(this.mapId - 1)][0].length << 4;
      // Tile index is pixel >> 4. The rows used are mid (row), below (row + 2), and left/right
      // (row + 1, column ∓ 1).
      midTile = StateTransitionTable.table[(this.mapId - 1)][(mapPosition(this.offsetY, 2) >> 4)][(mapPosition(this.offsetX, 1) >> 4)];
      belowTile = StateTransitionTable.table[(this.mapId - 1)][((mapPosition(this.offsetY, 2) >> 4) + 2)][(mapPosition(this.offsetX, 1) >> 4)];
      leftTile = StateTransitionTable.table[(this.mapId - 1)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) - 1)];
      rightTile = StateTransitionTable.table[(this.mapId - 1)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) + 1)];
    }
    // Stages 7..9 use table indices 0..2.
    if ((this.mapId >= 7)  && (this.mapId <= 9)) { mapHeight = LookupTables.tileMaps[(this.mapId - 7)].length << 4;
      mapWidth = LookupTables.tileMaps[(this.mapId - 7)][0].length << 4;
      midTile = LookupTables.tileMaps[(this.mapId - 7)][(mapPosition(this.offsetY, 2) >> 4)][(mapPosition(this.offsetX, 1) >> 4)];
      belowTile = LookupTables.tileMaps[(this.mapId - 7)][((mapPosition(this.offsetY, 2) >> 4) + 2)][(mapPosition(this.offsetX, 1) >> 4)];
      leftTile = LookupTables.tileMaps[(this.mapId - 7)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) - 1)];
      rightTile = LookupTables.tileMaps[(this.mapId - 7)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) + 1)];
    }
    // Stages 10 and 11 use indices 2 and 3, so stage 10 reads the same table as stage 9.
    if ((this.mapId == 10) || (this.mapId == 11)) { mapHeight = LookupTables.tileMaps[(this.mapId - 8)].length << 4;
      mapWidth = LookupTables.tileMaps[(this.mapId - 8)][0].length << 4;
      midTile = LookupTables.tileMaps[(this.mapId - 8)][(mapPosition(this.offsetY, 2) >> 4)][(mapPosition(this.offsetX, 1) >> 4)];
      belowTile = LookupTables.tileMaps[(this.mapId - 8)][((mapPosition(this.offsetY, 2) >> 4) + 2)][(mapPosition(this.offsetX, 1) >> 4)];
      leftTile = LookupTables.tileMaps[(this.mapId - 8)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) - 1)];
      rightTile = LookupTables.tileMaps[(this.mapId - 8)][((mapPosition(this.offsetY, 2) >> 4) + 1)][((mapPosition(this.offsetX, 1) >> 4) + 1)];
    }
    // After a step starts, the next two calls only count. The third clears stepActive, and a new step
    // can start in that same call, so one step happens every three calls.
    if (this.stepActive) {
      this.stepTicks++;
    }
    if (this.stepTicks >= 3) {
      this.stepTicks = 0;
      this.stepActive = false;
    }
    // Each branch makes at most one 16-pixel step and returns. While stepActive is set, no step and no
    // clamping happen.
    if (!this.stepActive)
      switch (this.moveDir) {
      default:
        break;
      case 1:
        // Stage-specific tiles force a step regardless of the edge rules below. Any overshoot is
        // clamped only on a later call that makes no step.
        if ((this.mapId == 8) && ((midTile == 38) || (midTile == 39))) {
          this.offsetY += 16;
          this.stepActive = true;
          return;
        }

        if (((this.mapId == 9) || (this.mapId == 10)) && (midTile == 69))
             {
          if (this.offsetY == 0) {
            this.playerY -= 16;
          }
          else {
            this.offsetY += 16;
          }this.stepActive = true;
          return;
        }

        if ((this.mapId == 11) && 
          (midTile == 69)) {
          this.playerY -= 16;
          this.stepActive = true;
          return;
        }

        if ((this.mapId == 11) && (
          (midTile == 95) || (midTile == 105) || (midTile == 116) || (midTile == 120))) {
          this.offsetY += 16;
          this.stepActive = true;
          return;
        }
        // A tile value of 0 or less lets the move through. Up first walks the screen position back
        // to 80 at the bottom edge, then scrolls, and then walks the position toward 0 at the top
        // edge.
        if (midTile <= 0) {
          if ((this.offsetY == -(mapHeight - GameCanvas.screenHeight)) && (this.playerY > 80)) {
            this.playerY -= 16;
            this.stepActive = true;
            return;
          }
          if ((this.offsetY < 0) && (this.playerY == 80)) {
            this.offsetY += 16;
            this.stepActive = true;
            return;
          }
          if ((this.offsetY == 0) && (this.playerY > 0)) {
            this.playerY -= 16;
            this.stepActive = true;
            return;
          }
        }
        // Overshoot past the top edge is clamped to 0 and the direction is cleared.
        if (this.offsetY > 0) {
          this.moveDir = 0;
          this.offsetY = 0;
          return;
        }
        break;
      // Right mirrors up on the other axis. The position reaches 80 at the left edge, then the map
      // scrolls, and then the position walks right while below screenWidth - 32.
      case 4:
        if ((this.mapId == 11) && 
          ((rightTile == 95) || (rightTile == 120))) {
          this.offsetX -= 16;
          this.stepActive = true;
          return;
        }

        if (rightTile <= 0) {
          if ((this.offsetX == 0) && (this.playerX < 80)) {
            this.playerX += 16;
            this.stepActive = true;
            return;
          }
          if ((this.offsetX > -(mapWidth - GameCanvas.screenWidth)) && (this.playerX == 80)) {
            this.offsetX -= 16;
            this.stepActive = true;
            return;
          }
          if ((this.offsetX == -(mapWidth - GameCanvas.screenWidth)) && (this.playerX < GameCanvas.screenWidth - 32)) {
            this.playerX += 16;
            this.stepActive = true;
            return;
          }
        }
        // Clamps to the right edge and clears the direction, but keeps running to the end of the
        // switch.
        if (this.offsetX < -(mapWidth - GameCanvas.screenWidth)) {
          this.moveDir = 0;
          this.offsetX = -(mapWidth - GameCanvas.screenWidth);
        }
        break;
      // Left walks the position back to 80 at the right edge, then scrolls, and then walks left
      // while the position stays above 16.
      case 3:
        if ((this.mapId == 11) && 
          ((leftTile == 95) || (leftTile == 120))) {
          this.offsetX += 16;
          this.stepActive = true;
          return;
        }

        if (leftTile <= 0) {
          if ((this.offsetX == -(mapWidth - GameCanvas.screenWidth)) && (this.playerX > 80)) {
            this.playerX -= 16;
            this.stepActive = true;
            return;
          }
          if ((this.offsetX < 0) && (this.playerX == 80)) {
            this.offsetX += 16;
            this.stepActive = true;
            return;
          }
          if ((this.offsetX == 0) && (this.playerX > 16)) {
            this.playerX -= 16;
            this.stepActive = true;
            return;
          }
        }
        // Unlike the right branch, this clamp returns directly.
        if (this.offsetX > 0) {
          this.moveDir = 0;
          this.offsetX = 0;
          return;
        } break;
      // Down walks the position to 80 at the top edge, then scrolls, and then walks the position
      // down while below screenHeight - 48.
      case 2:
        if ((this.mapId == 11) && (
          (belowTile == 95) || (belowTile == 105) || (belowTile == 116) || (belowTile == 120))) {
          this.offsetY -= 16;
          this.stepActive = true;
          return;
        }
        if (belowTile <= 0) {
          if ((this.offsetY == 0) && (this.playerY < 80)) {
            this.playerY += 16;
            this.stepActive = true;
            return;
          }
          if ((this.offsetY > -(mapHeight - GameCanvas.screenHeight)) && (this.playerY == 80)) {
            this.offsetY -= 16;
            this.stepActive = true;
            return;
          }
          if ((this.offsetY == -(mapHeight - GameCanvas.screenHeight)) && (this.playerY < GameCanvas.screenHeight - 48)) {
            this.playerY += 16;
            this.stepActive = true;
            return;
          }
        }
        // Clamps to the bottom edge only after the map has scrolled past it.
        if (this.offsetY >= -(mapHeight - GameCanvas.screenHeight)) break;
        this.moveDir = 0;
        this.offsetY = -(mapHeight - GameCanvas.screenHeight);
      }
  }

  /**
   * Stops movement and restarts the animation stage28QuestItems. Scroll offsets and screen position are
   * kept.
   */
  private final void stopWalking()
  {
    this.moveDir = 0;
    this.walkAnimDir = 0;
    this.walkFrameCounter = 0;
    this.stepTicks = 0;
    this.stepActive = false;
  }

    /**
     * Screen that tracks scrolling, map changes and story triggers for play. offsetX and offsetY stay
     * at or below zero and are subtracted as scroll. mapId counts from 1, so map data is read at
     * mapId - 1.
     */

    // Checks map exits and story triggers for the current map.
    private void updateLogic() {
        // Nearly every exit assigns the destination mapId before reading MapData. It then
        // resets the coordinates and dialogBranch, calls stopWalking and returns at once, so no
        // later check in the same call sees the new map's coordinates.
        switch (mapId) {
            case 1:
                if (playerX == 144 && offsetX == -208 && offsetY >= -176 && offsetY <= -160 && playerY >= 80 && playerY <= 112) {
                    mapId = 2;
                    offsetX = 0;
                    // Tiles are 16 pixels (<< 4), so this scrolls the new map's bottom edge onto
                    // the screen's bottom edge. For example, 30 rows give 480 pixels; with a
                    // 208-pixel screen, offsetY becomes -272.
                    offsetY = -((MapData.maps[mapId - 1].length << 4) - GameCanvas.screenHeight);
                    playerX = 48;
                    playerY = GameCanvas.screenHeight - 64;
                    dialogBranch = 0;
                    // Only the map 1 to map 2 exit drops cursorImage. The null check skips the
                    // collection request once the image has already been released.
                    if (cursorImage != null) {
                        cursorImage = null;
                        System.gc();
                        Thread.yield();
                    }
                    stopWalking();
                    return;
                }
                break;
            case 2:
                if (playerX == 16 && playerY >= 112 && playerY <= 160) {
                    mapId = 1;
                    // Same 16-pixel arithmetic on a row's length aligns the right edge. Map 1 is
                    // re-entered at its bottom-right corner.
                    offsetX = -((MapData.maps[mapId - 1][0].length << 4) - GameCanvas.screenWidth);
                    offsetY = -((MapData.maps[mapId - 1].length << 4) - GameCanvas.screenHeight);
                    playerX = 128;
                    playerY = 96;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else if (playerX == 144 && playerY >= 80 && playerY <= 128) {
                    mapId = 3;
                    offsetX = 0;
                    offsetY = -((MapData.maps[mapId - 1].length << 4) - GameCanvas.screenHeight);
                    playerX = 48;
                    playerY = 160;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else if (playerY == 0) {
                    mapId = 4;
                    offsetX = 0;
                    offsetY = -((MapData.maps[mapId - 1].length << 4) - GameCanvas.screenHeight);
                    playerX = 16;
                    playerY = 144;
                    dialogBranch = 0;
                    // Entering map 4 lifts stage to at least 7 and never lowers a later stage.
                    if (stage <= 7) {
                        stage = 7;
                    }
                    stopWalking();
                    return;
                }
                break;
            case 3:
                if (playerX == 16 && playerY == 160) {
                    mapId = 2;
                    offsetX = -((MapData.maps[mapId - 1][0].length << 4) - GameCanvas.screenWidth);
                    offsetY = -((MapData.maps[mapId - 1].length << 4) - GameCanvas.screenHeight);
                    playerX = 112;
                    playerY = 112;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else if (stage == 5 && playerX == 80 && playerY == 80) {
                    // Only these five scroll positions start the stage 5 animation. Either way the
                    // branch returns, so stage 5 at playerX 80 and playerY 80 skips the map 3
                    // break.
                    if ((offsetX == -80 && offsetY == -112) || ((offsetX == -80 && offsetY == -128) || (offsetX == -96 && offsetY == -128) || (offsetX == -112 && offsetY == -128) || (offsetX == -112 && offsetY == -112))) {
                        this.inStoryScene = true;
                        return;
                    }
                    return;
                }
                break;
            case 4:
                // Every path in case 4 ends in a return, so it never falls through into case 5.
                if (playerY == 160 && playerX >= 16 && playerX <= 32) {
                    mapId = 2;
                    offsetX = -48;
                    offsetY = 0;
                    playerY = 32;
                    playerX = 80;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else if (playerY == 0 && offsetX >= -112 && offsetX <= -80) {
                    mapId = 5;
                    loadState = 40;
                    loadProgress = 20;
                    offsetX = -((MapData.maps[mapId - 1][0].length << 4) - GameCanvas.screenWidth);
                    offsetY = -((MapData.maps[mapId - 1].length << 4) - GameCanvas.screenHeight);
                    playerX = 144;
                    playerY = 128;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else {
                    // At the top edge during stage 12, or stage 18 with stage18QuestStep 0, playerY is pushed
                    // back to 32. The dialog is raised only the first time, while dialogShown is
                    // false.
                    if (playerY <= 16 && offsetX >= -112 && offsetX <= -80) {
                        if (stage == 12) {
                            playerY = 32;
                            if (!dialogShown) {
                                eventId = 29;
                                npcDialogLine = 0;
                                dialogShown = true;
                            }
                        }
                        if (stage == 18 && stage18QuestStep == 0) {
                            playerY = 32;
                            if (!dialogShown) {
                                eventId = 36;
                                npcDialogLine = 0;
                                dialogShown = true;
                            }
                        }
                    }
                    // Holds playerX at 64 in this band and picks the dialog by stage. Stages 36,
                    // 37 and 40 share event 24.
                    if (playerX <= 48 && playerY >= 128 && playerY <= 144 && ((stage >= 12 && stage <= 18) || (stage >= 36 && stage <= 40))) {
                        playerX = 64;
                        if (!dialogShown) {
                            if (stage == 12) {
                                eventId = 29;
                            }
                            if (stage == 15) {
                                eventId = 30;
                            }
                            if (stage == 18) {
                                if (stage18QuestStep == 0) {
                                    eventId = 36;
                                } else {
                                    eventId = 31;
                                }
                            }
                            if (stage == 36 || stage == 37 || stage == 40) {
                                eventId = 24;
                            }
                            npcDialogLine = 0;
                            dialogShown = true;
                        }
                    }
                    if (playerX == 144 && playerY >= 0 && playerY <= 16) {
                        mapId = 6;
                        loadState = 40;
                        loadProgress = 50;
                        offsetX = 0;
                        offsetY = -224;
                        playerY = 80;
                        playerX = 64;
                        dialogBranch = 0;
                        stopWalking();
                        return;
                    } else if (stage == 7 && (playerY == 128 || playerY == 144) && ((offsetX == -240 && offsetY == -432) || ((offsetX == -256 && offsetY == -432) || (offsetX == -272 && offsetY == -432)))) {
                        this.inStoryScene = true;
                    }
                    // All four stage12Talked flags must be set, and no dialog may be showing.
                    if (stage == 12 && stage12Talked[0] && stage12Talked[1] && stage12Talked[2] && stage12Talked[3] && !dialogShown) {
                        this.inStoryScene = true;
                    }
                    // The !inStoryScene guard stops this block from resetting the scene fields on
                    // every call while the animation it starts is running.
                    if (stage == 15 && level >= 5 && !this.inStoryScene) {
                        animFrame = 0;
                        iconSpriteSrcY = 32;
                        iconSpriteX = 192;
                        actorX = 96;
                        actorY = -64;
                        npcOffsetY = 208;
                        playerX = -48;
                        playerY = 64;
                        playerFrameY = 96;
                        this.inStoryScene = true;
                    }
                    // While stage18QuestStep is below 3 and stage is at most 18, playerX is capped at 96 on
                    // the top rows, so the map 6 exit at playerX 144 cannot be reached.
                    if (stage18QuestStep < 3 && stage <= 18 && playerX >= 96 && (playerY == 16 || playerY == 0)) {
                        if (playerX > 96) {
                            playerX = 96;
                        }
                        if (!dialogShown) {
                            eventId = 11;
                            npcDialogLine = 0;
                            dialogShown = true;
                        }
                    }
                    // Everything below runs only for stages 36 to 51.
                    if (stage < 36 || stage > 51) {
                        return;
                    }
                    // Snaps offsetX to -256 anywhere in -272..-240 so the stage 36 animation
                    // starts from one fixed position.
                    if (offsetY == -368 && stage == 36 && offsetX >= -272 && offsetX <= -240) {
                        offsetX = -256;
                        offsetY = -368;
                        playerFrameY = 32;
                        this.inStoryScene = true;
                    }
                    // Keeps the actor on a fixed map point as the view scrolls. At offsetX -256
                    // and offsetY -368, the actor sits at 76, 64.
                    actorX = offsetX + 256 + 76;
                    actorY = offsetY + 352 + 80;
                    actorWidth = 26;
                    return;
                }
            case 5:
                if (playerX == 144 && playerY == 160) {
                    mapId = 4;
                    loadState = 40;
                    loadProgress = 20;
                    offsetX = -96;
                    offsetY = 0;
                    playerY = 48;
                    playerX = 80;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                }
                break;
            case 6:
                // Unlike the other exits, this one neither calls stopWalking nor returns. The
                // checks below still run with the map 4 values just set.
                if (playerX == 16 && offsetY >= -240 && offsetY <= -192) {
                    mapId = 4;
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = -336;
                    offsetY = 0;
                    playerY = 16;
                    playerX = 80;
                }
                if (playerX == 144 && offsetY >= -128 && offsetY <= -80) {
                    mapId = 7;
                    offsetX = 0;
                    offsetY = 0;
                    playerY = 32;
                    playerX = 48;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                }
                // Runs before stage 23, or in stage 28 when playerFrameY is 96. It caps playerX at
                // 96 at this spot and raises event 21 once.
                if ((stage < 23 || (playerFrameY == 96 && stage == 28)) && playerY == 80 && playerX > 96 && offsetX == -464 && offsetY >= -128 && offsetY <= -96) {
                    if (playerX > 96) {
                        playerX = 96;
                    }
                    if (!dialogShown) {
                        eventId = 21;
                        npcDialogLine = 0;
                        dialogShown = true;
                    }
                }
                // Left-edge events. Each matching stage range forces playerX back to 48 and sets
                // dialogShown even if it was already set.
                if (playerX < 48 && offsetY >= -240 && offsetY <= -192) {
                    if (stage >= 42 && stage <= 53) {
                        playerX = 48;
                        eventId = 34;
                        npcDialogLine = 0;
                        dialogShown = true;
                    }
                    if (stage >= 18 && stage <= 25) {
                        playerX = 48;
                        eventId = 37;
                        npcDialogLine = 0;
                        dialogShown = true;
                    }
                    // The stage 28 event is skipped while stage28QuestTaken is true.
                    if (stage == 28 && !stage28QuestTaken) {
                        playerX = 48;
                        eventId = 22;
                        npcDialogLine = 0;
                        dialogShown = true;
                    }
                }
                if (foxEventStarted && stage == 18 && offsetX >= -416 && offsetX <= -320) {
                    if (offsetY >= -448 && offsetY <= -400) {
                        offsetX = -352;
                        offsetY = -432;
                        this.inStoryScene = true;
                    }
                }
                // All three stage28QuestItems must equal exactly 1. Any other value, including 2, blocks
                // this trigger.
                if (stage28QuestItems[0] == 1 && stage28QuestItems[1] == 1 && stage28QuestItems[2] == 1 && stage == 28 && playerX == 80 && playerY == 80 && offsetX == -160) {
                    if (offsetY >= -448 && offsetY <= -400) {
                        this.inStoryScene = true;
                        return;
                    }
                    return;
                }
                break;
            case 7:
                if (playerX == 16 && playerY >= 16 && playerY <= 48) {
                    mapId = 6;
                    offsetX = -464;
                    offsetY = -112;
                    playerY = 80;
                    playerX = 112;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else if ((playerX == 16 || playerX == 32) && playerY == 160) {
                    mapId = 8;
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = 0;
                    offsetY = 0;
                    playerY = 32;
                    playerX = 48;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else if (stage == 23 && playerX >= 64 && offsetX == 0 && offsetY == 0 && playerY >= 16 && playerY <= 48) {
                    this.inStoryScene = true;
                    return;
                } else {
                    return;
                }
            case 8:
                if (offsetY == -416 && (offsetX == -304 || offsetX == -320)) {
                    mapId = 9;
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = 0;
                    offsetY = 0;
                    playerY = 64;
                    playerX = 80;
                    playerFrameY = 0;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else if (playerY == 0 && playerX >= 32 && playerX <= 64) {
                    mapId = 7;
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = 0;
                    offsetY = -304;
                    playerY = 128;
                    playerX = 48;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else {
                    // Stages 24 to 26 snap the view to -304, -432 before inStoryScene is set, so the scene
                    // always starts from the same place.
                    if (stage >= 24 && stage < 27 && offsetY == -432) {
                        if (offsetX >= -352 && offsetX <= -288 && playerY >= 80 && playerY <= 96) {
                            offsetX = -304;
                            offsetY = -432;
                            playerY = 96;
                            this.inStoryScene = true;
                        }
                    }
                    if (offsetY == -432 && offsetX >= -352 && offsetX <= -288 && ((stage == 27 || stage == 28 || (stage >= 36 && stage <= 41)) && playerY == 80)) {
                        playerY = 96;
                        if (!dialogShown) {
                            if (stage == 27 || stage == 28) {
                                eventId = 22;
                            }
                            if (stage >= 36 && stage <= 41) {
                                eventId = 24;
                            }
                            npcDialogLine = 0;
                            dialogShown = true;
                        }
                    }
                    // Both outcomes return, so the stage 31 dialog at the map entry is raised at
                    // most once per dialogShown cycle.
                    if (stage == 31 && playerY <= 16 && playerX >= 32 && playerX <= 64 && offsetX == 0 && offsetY == 0) {
                        playerY = 32;
                        if (!dialogShown) {
                            eventId = 24;
                            npcDialogLine = 0;
                            dialogShown = true;
                            return;
                        }
                        return;
                    }
                    return;
                }
            case 9:
                if (playerX == 64 && playerY == 32 && offsetY == 0) {
                    mapId = 8;
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = -336;
                    offsetY = -432;
                    playerY = 80;
                    playerX = 80;
                    playerFrameY = 0;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else if (playerX == 80 && playerY == 80 && offsetX == -416 && offsetY == -272) {
                    mapId = 10;
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = 0;
                    offsetY = 0;
                    playerY = 64;
                    playerX = 80;
                    playerFrameY = 0;
                    dialogBranch = 0;
                    stopWalking();
                    return;
                } else {
                    if (offsetX <= -400 && stage == 31) {
                        this.inStoryScene = true;
                    }
                    if (offsetX >= -208 && offsetY <= -160 && stage == 33) {
                        this.inStoryScene = true;
                    }
                    if (stage == 34) {
                        this.inStoryScene = true;
                    }
                    // Pushes playerY back to 64 at the map entry while stage is 33 or less.
                    if (stage <= 33 && playerY <= 48 && playerX >= 64 && playerX <= 80 && offsetX == 0 && offsetY == 0) {
                        playerY = 64;
                        if (!dialogShown) {
                            eventId = 24;
                            npcDialogLine = 0;
                            dialogShown = true;
                            return;
                        }
                        return;
                    }
                    return;
                }
            case 10:
                // The exits in cases 10 and 11 do not return. The stage checks further down still
                // run in the same call with the new offsets.
                if (playerX == 64 && playerY == 32 && offsetY == 0) {
                    mapId = 9;
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = -432;
                    offsetY = -304;
                    playerY = 80;
                    playerX = 80;
                    playerFrameY = 0;
                    dialogBranch = 0;
                    stopWalking();
                }
                if (playerX == 80 && playerY == 80 && offsetX == -416 && offsetY == -272) {
                    mapId = 11;
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = -48;
                    offsetY = 0;
                    playerY = 48;
                    playerX = 80;
                    playerFrameY = 0;
                    dialogBranch = 0;
                    stopWalking();
                }
                // A bossAlive entry of 0 with inBattle false starts the stage 44 animation.
                if (bossAlive[3] == 0 && !inBattle && stage == 44) {
                    this.inStoryScene = true;
                    return;
                }
                return;
            case 11:
                if (playerX == 80 && playerY == 16 && offsetX == -32 && offsetY == 0) {
                    mapId = 10;
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = -432;
                    offsetY = -304;
                    playerY = 80;
                    playerX = 80;
                    playerFrameY = 0;
                    dialogBranch = 0;
                    stopWalking();
                }
                // Snaps position and offsets to one fixed spot before the stage 49 animation.
                // playerFrameX restarts from 0.
                if (offsetX >= -128 && offsetX <= -112 && offsetY >= -224 && offsetY <= -208 && stage == 49 && bossAlive[4] == 1) {
                    playerX = 80;
                    playerY = 80;
                    offsetX = -112;
                    offsetY = -208;
                    playerFrameY = 32;
                    playerFrameX = 0;
                    this.inStoryScene = true;
                }
                // Runs only while bossAlive[5] is 1 and inBattle is false.
                if (offsetX >= -128 && offsetX <= -112 && offsetY >= -224 && offsetY <= -192 && stage == 50 && bossAlive[5] == 1 && !inBattle) {
                    loadBoss(5);
                    playerFrameY = 0;
                    playerFrameX = 0;
                    this.inStoryScene = true;
                }
                if (stage == 51) {
                    if (bossAlive[6] == 1 && offsetY <= -240 && !inBattle && bossIndex == -1) {
                        loadBoss(6);
                    }
                    if (offsetX == -112 && offsetY == -432) {
                        this.inStoryScene = true;
                    }
                }
                // spriteFrameOffset restarts at 0 each call while this holds.
                if (stage == 54 && bossAlive[6] == 0 && !inBattle) {
                    spriteFrameOffset = 0;
                    this.inStoryScene = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Signed distance from the given value to playerX (axis 1) or playerY (axis 2). For example,
     * with playerX 80 and value 48, axis 1 gives 32. Any other axis returns value unchanged.
     */
    private int mapPosition(int value, int axis) {
        switch (axis) {
            case 1:
                return (value - playerX) * -1;
            case 2:
                return (value - playerY) * -1;
            default:
                return value;
        }
    }

    /**
     * Each negative key code and one keypad digit ('6' = 54, '4' = 52, '8' = 56, '2' = 50) map to
     * the same value from 1 to 4. Unlisted keys leave moveDir as it was.
     */
    private void handleMoveKey(int key) {
        switch (key) {
            case -4:
            case 54:
                moveDir = 4;
                return;
            case -3:
            case 52:
                moveDir = 3;
                return;
            case -2:
            case 56:
                moveDir = 2;
                return;
            case -1:
            case 50:
                moveDir = 1;
                return;
            default:
                return;
        }
    }

    // Drives the game's scene flow: image and timing state, and the key handler that advances
    // the scene stage by stage.

    // On the select key (-5) or '5' (53), steps through the current stage's dialogue lines
    // and, once the last one is shown and the stage's condition holds, moves to the next stage.
    private void handleStoryKey(int keyCode) {
        // The switch has no default, so a stage outside 1 to 60 ignores the key. Stages 1, 2, 5,
        // 7, 9, 12 and 38 advance on a single press with no dialogue check.
        if (keyCode == -5 || keyCode == 53) {
            switch (stage) {
                case 1:
                    stage = 2;
                    break;
                case 2:
                    stage = 3;
                    break;
                case 3:
                    // The last line index a stage steps to is length - 3. For example, an 8-entry
                    // array lets dialogCount run 0 to 5, and the press after that changes stage.
                    // Each stage's array needs at least three entries. With fewer, the limit is
                    // negative, neither branch matches, and the stage never advances.
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        // This is an exact equality check, so a count above the limit matches
                        // neither branch and the press does nothing.
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 4;
                        }
                    }
                    break;
                case 4:
                    // These are the offsets for stage 5. They are assigned before saveGame() runs
                    // at the end of this case.
                    offsetX = -112;
                    offsetY = -48;
                    stage = 5;
                    cursorImage = null;
                    inStoryScene = false;
                    // saveGame() runs last in each case that calls it, after the new stage and its
                    // fields are set. Anything it stores therefore reflects the stage being
                    // entered, not the one being left.
                    saveGame();
                    break;
                case 5:
                    stage = 6;
                    break;
                case 6:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 7;
                            inStoryScene = false;
                            actionPending = true;
                            pendingAction = 0;
                            // This adds one to a short counter each time stage 6 is completed. The
                            // increment comes before saveGame(), so the save call already sees the
                            // new count.
                            armorCounts[0] += 1;
                            saveGame();
                        }
                    }
                    break;
                case 7:
                    stage = 8;
                    break;
                case 8:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            playerY = 80;
                            playerX = 80;
                            offsetX = -256;
                            offsetY = -240;
                            stage = 9;
                        }
                    }
                    break;
                case 9:
                    stage = 10;
                    break;
                case 10:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 11;
                        }
                    }
                    break;
                case 11:
                    dialogCount = 0;
                    stage = 12;
                    offsetY = -160;
                    playerFrameY = 32;
                    inStoryScene = false;
                    saveGame();
                    break;
                case 12:
                    playerY = 80;
                    playerX = 80;
                    offsetX = -256;
                    offsetY = -160;
                    stage = 13;
                    break;
                case 13:
                    // Presses are ignored entirely until sceneMoveOffset reaches 100, both for stepping
                    // lines and for leaving the stage.
                    if (sceneMoveOffset >= 100) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                animFrame = 0;
                                stage = 14;
                                cutsceneTick = 0;
                            }
                        }
                    }
                    break;
                case 14:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            animFrame = 0;
                            stage = 15;
                            cutsceneTick = 0;
                            sceneMoveOffset = 0;
                            offsetX = -256;
                            offsetY = -224;
                            playerFrameY = 0;
                            inStoryScene = false;
                            saveGame();
                        }
                    }
                    break;
                case 15:
                    // actorY == 0 gates only line stepping. Once dialogCount is at the limit, the
                    // else branch advances the stage whatever actorY is. Before that, a press
                    // with actorY not 0 falls to the else branch, fails the equality, and does
                    // nothing.
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3 && actorY == 0) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            animFrame = 0;
                            stage = 16;
                            cutsceneTick = 0;
                            // playerAttackCountdown, attackType and animStep are seeded together (21, 1, 18).
                            // Leaving stage 47 sets the same trio.
                            playerAttackCountdown = 21;
                            attackType = 1;
                            animStep = 18;
                        }
                    }
                    break;
                case 16:
                    // Both conditions must hold before any line steps; otherwise the press is
                    // dropped.
                    if (cutscenePhase == 4 && iconSpriteX == 192) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                animFrame = 0;
                                stage = 17;
                                cutsceneTick = 0;
                                // Stages gated on cutscenePhase reset it to 1 when they advance, so
                                // the next stage waits for cutscenePhase to reach its own value again.
                                cutscenePhase = 1;
                            }
                        }
                    }
                    break;
                case 17:
                    // Lines step only while cutscenePhase is 2. Other values make the press a no-op.
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                // This case never changes stage or resets dialogCount. It only
                                // raises the pending action, so further presses keep setting the
                                // same pendingAction while the stage stays at 17. Stages 30, 32,
                                // 39 and 53 end the same way.
                                actionPending = true;
                                pendingAction = 3;
                            }
                        }
                    }
                    break;
                case 18:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutsceneTick = 0;
                                cutscenePhase = 1;
                                stage = 19;
                            }
                        }
                    }
                    break;
                case 19:
                    if (cutscenePhase == 3) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutsceneTick = 0;
                                cutscenePhase = 1;
                                // sceneMoveOffset is seeded here rather than zeroed. Stage 20's exit sets
                                // it to 64 and stage 52's exit sets it to 120.
                                sceneMoveOffset = 80;
                                stage = 20;
                            }
                        }
                    }
                    break;
                case 20:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutsceneTick = 0;
                                cutscenePhase = 1;
                                sceneMoveOffset = 64;
                                stage = 21;
                            }
                        }
                    }
                    break;
                case 21:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutsceneTick = 0;
                                cutscenePhase = 1;
                                stage = 22;
                            }
                        }
                    }
                    break;
                case 22:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutsceneTick = 0;
                                cutscenePhase = 1;
                                stage = 23;
                                inStoryScene = false;
                                saveGame();
                            }
                        }
                    }
                    break;
                case 23:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 24;
                            inStoryScene = false;
                            saveGame();
                        }
                    }
                    break;
                case 24:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutscenePhase = 1;
                                stage = 25;
                            }
                        }
                    }
                    break;
                case 25:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutscenePhase = 1;
                                sceneMoveOffset = 0;
                                stage = 26;
                            }
                        }
                    }
                    break;
                case 26:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutscenePhase = 1;
                                sceneMoveOffset = 0;
                                playerFrameY = 32;
                                playerX = 80;
                                playerY = 96;
                                // These offsets and the banner values take effect together on
                                // entering stage 27. The snapshot taken when stage 27 ends copies
                                // playerX, playerY and the offsets.
                                offsetX = -304;
                                offsetY = -432;
                                stage = 27;
                                inStoryScene = false;
                                saveGame();
                            }
                        }
                    }
                    break;
                case 27:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 28;
                            inStoryScene = false;
                            inBattle = true;
                            bossFight = true;
                            playerFrameX = 0;
                            playerFrameY = 96;
                            // This snapshots the current values rather than constants. Unless they
                            // changed since entering stage 27, savedX and savedY get 80 and 96,
                            // and savedOffsetX and savedOffsetY get -304 and -432.
                            savedX = playerX;
                            savedY = playerY;
                            savedOffsetX = offsetX;
                            savedOffsetY = offsetY;
                            listCursorY = 50;
                        }
                    }
                    break;
                case 28:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 29;
                        }
                    }
                    break;
                case 29:
                    loadState = 40;
                    loadProgress = 50;
                    offsetX = -336;
                    offsetY = -336;
                    playerY = 80;
                    playerX = 80;
                    playerFrameY = 0;
                    // The fields above are assigned before stopWalking() runs. dialogBranch and
                    // mapId are assigned only after it returns, so during the call they still
                    // hold their previous values. Stage 55 orders this the other way, setting
                    // mapId before its stopWalking() call.
                    stopWalking();
                    dialogBranch = 0;
                    mapId = 8;
                    stage = 30;
                    break;
                case 30:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            actionPending = true;
                            pendingAction = 6;
                        }
                    }
                    break;
                case 31:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 32;
                                cutsceneTick = 0;
                                cutscenePhase = 1;
                            }
                        }
                    }
                    break;
                case 32:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            actionPending = true;
                            pendingAction = 7;
                        }
                    }
                    break;
                case 33:
                    // This stage also waits for playerY to be exactly 96, not just for cutscenePhase
                    // 2.
                    if (cutscenePhase == 2 && playerY == 96) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 34;
                                cutsceneTick = 0;
                                cutscenePhase = 1;
                                inStoryScene = false;
                                inBattle = true;
                                bossFight = true;
                                playerFrameX = 0;
                                playerFrameY = 0;
                                // Unlike the snapshots when stages 27, 42 and 43 end, savedX and
                                // savedY are fixed at 80 here; only the offsets are copied from
                                // current values. Leaving stages 49 and 50 does the same.
                                savedX = 80;
                                savedY = 80;
                                savedOffsetX = offsetX;
                                savedOffsetY = offsetY;
                                listCursorY = 50;
                                saveGame();
                            }
                        }
                    }
                    break;
                case 34:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 35;
                            cutsceneTick = 0;
                            cutscenePhase = 1;
                            mapId = 6;
                            loadState = 40;
                            loadProgress = 50;
                            offsetX = -144;
                            offsetY = -416;
                            playerY = 80;
                            playerX = 80;
                            playerFrameY = 96;
                        }
                    }
                    break;
                case 35:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 36;
                            cutsceneTick = 0;
                            cutscenePhase = 1;
                            inStoryScene = false;
                            // With the offsets set when stage 34 ends (-144, -416) and unchanged
                            // since, this gives actorX = -144 + 332 = 188 and actorY = -416 +
                            // 432 = 16.
                            actorX = offsetX + 256 + 76;
                            actorY = offsetY + 352 + 80;
                            actorWidth = 26;
                            saveGame();
                        }
                    }
                    break;
                case 36:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 37;
                            inStoryScene = false;
                            saveGame();
                        }
                    }
                    break;
                case 37:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 38;
                        }
                    }
                    break;
                case 38:
                    stage = 39;
                    break;
                case 39:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            actionPending = true;
                            pendingAction = 8;
                        }
                    }
                    break;
                case 40:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 41;
                        }
                    }
                    break;
                case 41:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 42;
                                cutsceneTick = 0;
                                cutscenePhase = 1;
                                inStoryScene = false;
                                saveGame();
                            }
                        }
                    }
                    break;
                case 42:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 43;
                            inStoryScene = false;
                            inBattle = true;
                            bossFight = true;
                            playerFrameX = 0;
                            playerFrameY = 96;
                            savedX = playerX;
                            savedY = playerY;
                            savedOffsetX = offsetX;
                            savedOffsetY = offsetY;
                            listCursorY = 50;
                        }
                    }
                    break;
                case 43:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 44;
                            sceneMoveOffset = 0;
                            cutsceneTick = 0;
                            cutscenePhase = 1;
                            inStoryScene = false;
                            // This repeats the snapshot made when stage 42 ended, re-reading
                            // playerX, playerY and the offsets at this later moment. Any change
                            // made during stage 43 is therefore captured.
                            inBattle = true;
                            bossFight = true;
                            playerFrameX = 0;
                            playerFrameY = 96;
                            savedX = playerX;
                            savedY = playerY;
                            savedOffsetX = offsetX;
                            savedOffsetY = offsetY;
                            listCursorY = 50;
                        }
                    }
                    break;
                case 44:
                    if (cutscenePhase == 3) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 45;
                                playerFrameY = 32;
                                sceneMoveOffset = 0;
                                cutscenePhase = 1;
                            }
                        }
                    }
                    break;
                case 45:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 46;
                        }
                    }
                    break;
                case 46:
                    // The stage waits for animStep to reach 0 as well as for cutscenePhase 2. animStep
                    // is last set to 18 here, on leaving stage 15, and next reset to 18 only on
                    // leaving stage 47.
                    if (cutscenePhase == 2 && animStep == 0) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                playerX = 32;
                                playerY = 112;
                                offsetX = 0;
                                offsetY = -336;
                                playerFrameY = 96;
                                playerFrameX = 0;
                                cutscenePhase = 1;
                                sceneMoveOffset = 0;
                                stage = 47;
                            }
                        }
                    }
                    break;
                case 47:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                sceneMoveOffset = 0;
                                playerAttackCountdown = 21;
                                attackType = 1;
                                animStep = 18;
                                cutscenePhase = 1;
                                stage = 48;
                            }
                        }
                    }
                    break;
                case 48:
                    if (cutscenePhase == 4) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                playerX = 32;
                                playerY = 112;
                                playerFrameY = 96;
                                offsetX = 0;
                                offsetY = -336;
                                walkAnimDir = 0;
                                sceneMoveOffset = 0;
                                cutscenePhase = 1;
                                stage = 49;
                                inStoryScene = false;
                                saveGame();
                            }
                        }
                    }
                    break;
                case 49:
                    if (cutscenePhase == 3) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                walkAnimDir = 0;
                                sceneMoveOffset = 0;
                                cutscenePhase = 1;
                                stage = 50;
                                inStoryScene = false;
                                inBattle = true;
                                bossFight = true;
                                playerFrameX = 0;
                                playerFrameY = 0;
                                savedX = 80;
                                savedY = 80;
                                savedOffsetX = offsetX;
                                savedOffsetY = offsetY;
                                listCursorY = 50;
                            }
                        }
                    }
                    break;
                case 50:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                walkAnimDir = 0;
                                cutscenePhase = 1;
                                stage = 51;
                                inStoryScene = false;
                                inBattle = true;
                                bossFight = true;
                                playerFrameX = 0;
                                playerFrameY = 0;
                                savedX = 80;
                                savedY = 80;
                                savedOffsetX = offsetX;
                                savedOffsetY = offsetY;
                                listCursorY = 50;
                            }
                        }
                    }
                    break;
                case 51:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutscenePhase = 1;
                                stage = 52;
                            }
                        }
                    }
                    break;
                case 52:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutscenePhase = 1;
                                // sceneMoveOffset is seeded to 120 on entering stage 53, whose own exit
                                // only raises pendingAction 9.
                                sceneMoveOffset = 120;
                                stage = 53;
                            }
                        }
                    }
                    break;
                case 53:
                    if (cutscenePhase == 3) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                actionPending = true;
                                pendingAction = 9;
                            }
                        }
                    }
                    break;
                case 54:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 55;
                            // iconSpriteSrcY and bossSpriteHeight are assigned only here in this handler.
                            iconSpriteSrcY = 96;
                            bossSpriteHeight = 37;
                        }
                    }
                    break;
                case 55:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 56;
                                cutscenePhase = 1;
                                playerX = 80;
                                playerY = 80;
                                playerFrameY = 32;
                                offsetX = -256;
                                offsetY = -384;
                                mapId = 4;
                                loadState = 40;
                                loadProgress = 50;
                                // mapId, loadState and loadProgress are all set before
                                // stopWalking() runs. The return leaves the handler just as break
                                // would, since nothing follows the switch.
                                stopWalking();
                                return;
                            }
                        }
                    }
                    break;
                case 56:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            stage = 57;
                        }
                    }
                    break;
                case 57:
                    playerX = 48;
                    playerY = 80;
                    offsetX = -48;
                    offsetY = -144;
                    playerFrameY = 64;
                    sceneMoveOffset = 0;
                    stage = 58;
                    break;
                case 58:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        // sceneMoveOffset must be exactly -64 for the stage to advance; line stepping does
                        // not check it. sceneMoveOffset is zeroed on entering stage 58, so it has to reach
                        // -64 from 0 before the last press counts.
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3 && sceneMoveOffset == -64) {
                            dialogCount = 0;
                            stage = 59;
                            playerFrameY = 96;
                        }
                    }
                    break;
                case 59:
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                cutscenePhase = 1;
                                cutsceneTick = 0;
                                stage = 60;
                            }
                        }
                    }
                    break;
                case 60:
                    // Stage 60 never changes stage. Presses only step lines while cutscenePhase is 2,
                    // and they stop at the limit.
                    if (cutscenePhase == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        }
                    }
                    // The only way out is cutscenePhase 4 with cutsceneTick exactly 62. A press at any other
                    // cutsceneTick leaves the game running.
                    if (cutscenePhase == 4 && cutsceneTick == 62) {
                        // menuState is assigned before switchScreen(), so the value is already in
                        // place when the screen switch runs.
                        MenuScreen.menuState = 2;
                        GameCanvas.getInstance().switchScreen((byte) 1);
                    }
            }
        }
    }

    /**
     * Scene state lives in fields shared by every stage. Each stage handler reads and changes them, so
     * a stage inherits whatever the previous one left unless it sets a value itself.
     */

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
        GameCanvas.drawRegion(g, this.cursorImage, 80, 80, 0, 0, 35, 48);
        GameCanvas.drawRegion(g, this.heroImage, 110, 80, 0, 64, 20, 32);
        this.drawTextBox(g);
    }

    private void drawMessageWhite(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        // DialogueScript.scriptLines is indexed by stage - 1, so stage numbers start at 1 and each text
        // stage needs a row. Lines sit 20 pixels apart from y = 10, and anchor 0 is treated as
        // top-left.
        for(int i1 = 0; i1 < DialogueScript.scriptLines[stage - 1].length; ++i1) {
            g.drawString(DialogueScript.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawCreditsScreen(Graphics g) {
        GameCanvas.drawRegion(g, this.cursorImage, 80, 80, 0, 0, 67, 48);
        this.drawTextBox(g);
    }

    private void drawMessageRed(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFF0000);
        for(int i1 = 0; i1 < DialogueScript.scriptLines[stage - 1].length; ++i1) {
            // Same layout as the white pages, but indented to x = 20.
            g.drawString(DialogueScript.scriptLines[stage - 1][i1], 20, 10 + i1 * 20, 0);
        }
    }

    private void drawMessageWhiteB(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < DialogueScript.scriptLines[stage - 1].length; ++i1) {
            g.drawString(DialogueScript.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawIdleScreen(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawMessageWhiteC(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < DialogueScript.scriptLines[stage - 1].length; ++i1) {
            g.drawString(DialogueScript.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawIdleScreenB(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawMessageWhiteD(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < DialogueScript.scriptLines[stage - 1].length; ++i1) {
            g.drawString(DialogueScript.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawSwordScreen(Graphics g) {
        GameCanvas.drawRegion(g, this.actorSheet, 80, 32, 103, 0 + spriteFrameOffset, 29, 32);
        this.toggleActorFrame(0, 26);
        this.drawActor(g);
        GameCanvas.drawRegion(g, this.heroImage, 80, 80, 0, 32, 21, 32);
        this.drawTextBox(g);
    }

    private void drawEmptyScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < DialogueScript.scriptLines[stage - 1].length; ++i1) {
            g.drawString(DialogueScript.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawMessageWhiteE(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < DialogueScript.scriptLines[stage - 1].length; ++i1) {
            g.drawString(DialogueScript.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawFlyingSwordScene(Graphics g) {
        drawSpriteOffset(g, this.auxSheetM, 286, 192, 41, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.auxSheetM, 311, 192, 0, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.heroImage, 336, 192, 0, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.actorSheet, 361, 192, 61, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.actorSheet, 386, 192, 40, 0, 21, 32, 0, 0);
        // The rising sprite is drawn at 328 - sceneMoveOffset, so it climbs from 328 to 228 as sceneMoveOffset
        // goes from 0 to 100.
        drawSpriteOffset(g, this.auxSheetO, 336, 328 - this.sceneMoveOffset, this.animFrame, 0, 23, 32, 0, 0);
        // sceneMoveOffset grows by 2 per frame, so the rise takes 50 frames from 0. The walk frame flips
        // between 51 and 74 every fourth frame, because cutsceneTick resets once it passes 3.
        if(this.sceneMoveOffset < 100) {
            ++this.cutsceneTick;
            this.sceneMoveOffset += 2;
            if(this.cutsceneTick > 3) {
                this.animFrame = this.animFrame == 51 ? 74 : 51;
                this.cutsceneTick = 0;
            }
        }
        // This tests >= rather than ==, so an odd sceneMoveOffset that steps past 100 still ends the rise.
        if(this.sceneMoveOffset >= 100) {
            this.drawTextBox(g);
        }
    }

    private void drawSwordHitScene(Graphics g) {
        drawSpriteOffset(g, this.auxSheetM, 286, 192, 41, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.auxSheetM, 311, 192, 0, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.heroImage, 336, 192, 0, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.actorSheet, 361, 192, 61, 0, 21, 32, 0, 0);
        drawSpriteOffset(g, this.actorSheet, 386, 192, 40, 0, 21, 32, 0, 0);
        // The hit timeline is keyed to exact cutsceneTick values: frame 26 at ticks 2 and 18, frame 0 at 4
        // and 20, animStep 13 at 6 and 22, and the strike effect on ticks 6 to 41. cutsceneTick must enter
        // below 2 for every step to fire.
        if(this.cutsceneTick < 42) {
            drawSpriteOffset(g, this.auxSheetO, 336, 328 - this.sceneMoveOffset, this.animFrame, 0, 26, 32, 0, 0);
        }
        ++this.cutsceneTick;
        if(this.cutsceneTick == 2 || this.cutsceneTick == 18) {
            this.animFrame = 26;
        }
        if(this.cutsceneTick == 4 || this.cutsceneTick == 20) {
            this.animFrame = 0;
        }
        // At cutsceneTick 6, animStep is set only if it is already 0; at cutsceneTick 22 it is set regardless.
        if(this.cutsceneTick == 6 && this.animStep == 0) {
            this.animStep = 13;
        }
        if(this.cutsceneTick >= 6 && this.cutsceneTick < 42) {
            drawItemFrame(g, this.auxSheetP, 1, 78, 72, 71, 112, 80, 96);
        }
        if(this.cutsceneTick == 22) {
            this.animStep = 13;
        }
        // cutsceneTick is clamped at 42, so the scene holds its final 23-wide frame 51 and shows the text
        // box on every later frame.
        if(this.cutsceneTick >= 42) {
            this.cutsceneTick = 42;
            this.animFrame = 51;
            drawSpriteOffset(g, this.auxSheetO, 336, 328 - this.sceneMoveOffset, this.animFrame, 0, 23, 32, 0, 0);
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
            // iconSpriteX walks left 4 per frame down to 104, and the walk frame toggles between
            // 18 and 36 every five frames. It must start a multiple of 4 above 104 to stop exactly
            // there and switch to standing frame 0.
            if(this.iconSpriteX > 104) {
                ++this.cutsceneTick;
                this.iconSpriteX -= 4;
                if(this.cutsceneTick > 4) {
                    this.animFrame = this.animFrame == 18 ? 36 : 18;
                    this.cutsceneTick = 0;
                }
            }
            if(this.iconSpriteX == 104) {
                this.animFrame = 0;
            }
            GameCanvas.drawRegion(g, this.iconImage, this.iconSpriteX, 64, this.animFrame, this.iconSpriteSrcY, 18, 32);
            // actorY rises 4 per frame while negative. The text box below appears only when
            // actorY is exactly 0, so a positive value, or a negative one off the 4-step grid,
            // never shows it.
            if(this.actorY < 0) {
                this.actorY += 4;
            }
            this.toggleActorFrame(0, 26);
            this.drawActor(g);
            // npcOffsetY drops 4 per frame to 128. The NPC below is drawn at 304 + npcOffsetY, so it
            // moves by the same amount.
            if(this.npcOffsetY > 128) {
                this.toggleSpriteFrame(400, 0);
                this.npcOffsetY -= 4;
            }
            drawSpriteOffset(g, this.auxSheetM, 160, 304 + this.npcOffsetY, 21, 0, 21, 32, 0, this.spriteFrameOffset);
            // playerX steps by 4 up to 16 and calls stepWalkFrame on each step. Once it is 16,
            // playerFrameX is zeroed on every frame.
            if(this.playerX < 16) {
                this.playerX += 4;
                this.stepWalkFrame();
            }
            if(this.playerX == 16) {
                this.playerFrameX = 0;
            }
            if(this.actorY == 0) {
                this.drawTextBox(g);
            }
            this.drawPlayerSprite(g);
        }
    }

    private void drawHeroWalkScene(Graphics g) {
        GameCanvas.drawRegion(g, this.iconImage, this.iconSpriteX, 64, this.animFrame, this.iconSpriteSrcY, this.iconSpriteWidth, 32);
        this.drawActor(g);
        drawSpriteOffset(g, this.auxSheetM, 160, 304 + this.npcOffsetY, 21, 0, 21, 32, 0, this.spriteFrameOffset);
        this.drawPlayerSprite(g);
        // cutscenePhase holds the phase number, 1 to 4. Each phase moves to the next one itself, and
        // phase 4 is the last.
        switch(this.cutscenePhase) {
            case 1: {
                // While playerAttackCountdown is positive, updatePlayerAttack(16) runs every frame and the timeline
                // below is held.
                if(this.playerAttackCountdown > 0) {
                    this.updatePlayerAttack(16);
                }
                if(this.animStep > 0) {
                    drawItemFrame(g, this.auxSheetP, 1, 108, 102, 101, 80, 48, 64);
                }
                if(this.playerAttackCountdown == 0 && this.animStep == 0) {
                    // Counted from cutsceneTick 0: from cutsceneTick 4 the standing frame shows, and ticks 8 to 11
                    // show the 20/24 pose, which overrides the assignment above in the same frame.
                    // At cutsceneTick 12, cutsceneTick resets, animStep becomes 18 and phase 2 starts.
                    ++this.cutsceneTick;
                    if(this.cutsceneTick >= 4) {
                        this.animFrame = 0;
                        this.iconSpriteSrcY = 64;
                        this.iconSpriteWidth = 18;
                    }
                    if(this.cutsceneTick >= 8 && this.cutsceneTick < 12) {
                        this.animFrame = 20;
                        this.iconSpriteWidth = 24;
                    }
                    if(this.cutsceneTick >= 12) {
                        this.animFrame = 0;
                        this.iconSpriteSrcY = 32;
                        this.iconSpriteWidth = 18;
                        this.cutsceneTick = 0;
                        this.animStep = 18;
                        this.cutscenePhase = 2;
                    }
                }
                break;
            }
            case 2: {
                if(this.animStep > 0) {
                    drawItemFrame(g, this.auxSheetQ, 2, 13, 8, 8, 60, 60, 60);
                }
                // These three are rewritten on every frame of phase 2. On the frame animStep is 0,
                // playerFrameX and playerFrameY are overwritten with 0 and 96 before moving on.
                // animStep is not lowered in this method.
                this.playerFrameX = 48;
                this.playerFrameY = 128;
                this.playerFrameWidth = 20;
                if(this.animStep == 0) {
                    this.playerFrameX = 0;
                    this.playerFrameY = 96;
                    this.animStep = 18;
                    this.cutscenePhase = 3;
                }
                break;
            }
            case 3: {
                if(this.cutsceneTick < 16) {
                    ++this.cutsceneTick;
                    this.toggleActorFrame(0, 26);
                }
                // Raising cutsceneTick to 17 makes the setup above run once. The choice frame then draws
                // on every frame until animStep is 0.
                if(this.cutsceneTick == 16) {
                    this.animStep = 9;
                    this.cutsceneTick = 17;
                }
                if(this.cutsceneTick == 17) {
                    drawChoiceFrame(g, 1, this.auxSheetP, 60, 80, 100, 100, 20, 50, 60, 75);
                    this.animFrame = 44;
                    this.iconSpriteSrcY = 64;
                    this.iconSpriteWidth = 19;
                    if(this.animStep == 0) {
                        this.animFrame = 0;
                        this.iconSpriteSrcY = 0;
                        this.iconSpriteWidth = 18;
                        this.cutscenePhase = 4;
                    }
                }
                break;
            }
            case 4: {
                // iconSpriteX walks right 4 per frame to 192, which takes 22 frames from 104. Past
                // 160, actorY climbs back to 32 and npcOffsetY drops to 96, both in 4-unit steps.
                if(this.iconSpriteX < 192) {
                    ++this.cutsceneTick;
                    this.iconSpriteX += 4;
                    if(this.cutsceneTick > 4) {
                        this.animFrame = this.animFrame == 18 ? 36 : 18;
                        this.cutsceneTick = 0;
                    }
                }
                if(this.iconSpriteX >= 160) {
                    if(this.actorY < 32) {
                        this.toggleActorFrame(0, 26);
                        this.actorY += 4;
                    }
                    if(this.npcOffsetY > 96) {
                        this.toggleSpriteFrame(400, 0);
                        this.npcOffsetY -= 4;
                    }
                }
                // The text box shows only at exactly 192, so iconSpriteX must stay a multiple of 4
                // away from it.
                if(this.iconSpriteX == 192) {
                    this.animFrame = 0;
                    this.drawTextBox(g);
                }
                break;
            }
        }
    }

    private void drawFadeInScene(Graphics g) {
        switch(this.cutscenePhase) {
            // Phase 1 blanks the screen for 7 frames, counted from cutsceneTick 0, while setting the
            // offsets and actor geometry that phase 2 uses. cutsceneTick is not reset on the way out.
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.offsetX = -256;
                this.offsetY = -160;
                this.actorX = 80;
                this.actorY = 72;
                this.actorFrameX = 52;
                this.actorWidth = 23;
                ++this.cutsceneTick;
                if(this.cutsceneTick > 6) {
                    this.cutscenePhase = 2;
                }
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.auxSheetM, 286, 192, 41, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.auxSheetM, 311, 192, 0, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.heroImage, 336, 192, 0, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.actorSheet, 361, 192, 61, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.actorSheet, 386, 192, 40, 0, 21, 32, 0, 0);
                this.drawActor(g);
                this.toggleActorFrame(51, 74);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossEntryScene(Graphics g) {
        switch(this.cutscenePhase) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ++this.cutsceneTick;
                // This gives 7 black frames when cutsceneTick starts at 0. cutsceneTick is left above 6
                // afterwards.
                if(this.cutsceneTick > 6) {
                    this.cutscenePhase = 2;
                }
                break;
            }
            case 2: {
                this.toggleSpriteFrame(400, 0);
                drawSpriteOffset(g, this.actorSheet, 448, 480, 42, 0, 21, 27, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.effectImage, 464, 512, 40, 0, 19, 32, 0, 0);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.auxSheetM, 416, 512, 21, 0, 19, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossWarningScene(Graphics g) {
        this.toggleSpriteFrame(400, 0);
        switch(this.cutscenePhase) {
            case 1: {
                drawSpriteOffset(g, this.actorSheet, 448, 480, 42, 0, 21, 27, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.effectImage, 464, 508, 40, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.auxSheetM, 416, 512, 21, 0, 19, 32, 0, 0);
                ++this.cutsceneTick;
                // Phase 1 lasts 7 frames and phase 2 lasts 25, each counted from cutsceneTick 0. cutsceneTick is
                // reset at both hand-offs.
                if(this.cutsceneTick > 6) {
                    this.cutsceneTick = 0;
                    this.cutscenePhase = 2;
                }
                break;
            }
            case 2: {
                // cursorImage2 is drawn at the same spot the actorSheet sprite used in phase 1.
                drawSpriteOffset(g, this.cursorImage2, 448, 480, 0, 0, 20, 27, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.auxSheetM, 416, 512, 21, 0, 19, 32, 0, 0);
                ++this.cutsceneTick;
                if(this.cutsceneTick > 24) {
                    this.cutsceneTick = 0;
                    this.cutscenePhase = 3;
                }
                break;
            }
            case 3: {
                drawSpriteOffset(g, this.cursorImage2, 400, 480, 0, 0, 20, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.auxSheetM, 400, 512, 21, 0, 19, 32, 0, this.spriteFrameOffset);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossRetreatScene(Graphics g) {
        this.toggleSpriteFrame(400, 0);
        switch(this.cutscenePhase) {
            case 1: {
                drawSpriteOffset(g, this.cursorImage2, 400, 400 + this.sceneMoveOffset, 0, 0, 20, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                drawSpriteOffset(g, this.auxSheetM, 400, 512, 21, 0, 19, 32, 0, this.spriteFrameOffset);
                // sceneMoveOffset drops 8 per frame, so from 0 the sprite moves 32 pixels in 4 frames. The
                // <= test ends the phase even when sceneMoveOffset is off the 8-step grid.
                if(this.sceneMoveOffset > -32) {
                    this.sceneMoveOffset -= 8;
                }
                if(this.sceneMoveOffset <= -32) {
                    this.cutscenePhase = 2;
                }
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.auxSheetM, 400, 496, 0, 0, 21, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossExitScene(Graphics g) {
        this.toggleSpriteFrame(400, 0);
        switch(this.cutscenePhase) {
            case 1: {
                // Here sceneMoveOffset is stepped before drawing, so the first frame already shows the
                // moved sprite. If sceneMoveOffset is already at or below -32, this phase ends after one
                // frame.
                if(this.sceneMoveOffset > -32) {
                    this.sceneMoveOffset -= 8;
                }
                if(this.sceneMoveOffset <= -32) {
                    this.cutscenePhase = 2;
                }
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.auxSheetM, 400, 432 + this.sceneMoveOffset, 21, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 432, 512, 0, 32, 21, 32, 0, 0);
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.effectImage, 464, 506, 40, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 400, 512, 0, 32, 21, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawBossFallScene(Graphics g) {
        this.toggleSpriteFrame(400, 0);
        switch(this.cutscenePhase) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ++this.cutsceneTick;
                if(this.cutsceneTick > 6) {
                    this.cutsceneTick = 0;
                    this.cutscenePhase = 2;
                }
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.effectImage, 400, 480, 21, 0, 19, 32, 0, this.spriteFrameOffset);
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
        switch(this.cutscenePhase) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ++this.cutsceneTick;
                if(this.cutsceneTick > 6) {
                    this.cutsceneTick = 0;
                    this.cutscenePhase = 2;
                }
                break;
            }
            case 2: {
                drawSpriteOffset(g, this.effectImage, 410, 528, 40, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 384, 528, 0, 32, 21, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawItemRiseScene(Graphics g) {
        this.toggleSpriteFrame(400, 0);
        switch(this.cutscenePhase) {
            case 1: {
                drawSpriteOffset(g, this.effectImage, 410, 512, 40, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 384, 528, 0, 32, 21, 32, 0, 0);
                ++this.cutsceneTick;
                // After 7 frames sceneMoveOffset is reset, so the rise in phase 2 starts from 0.
                if(this.cutsceneTick > 6) {
                    this.cutsceneTick = 0;
                    this.sceneMoveOffset = 0;
                    this.cutscenePhase = 2;
                }
                break;
            }
            case 2: {
                // sceneMoveOffset climbs 2 per frame to 24, lifting the item from 512 to 488 over 12
                // frames.
                if(this.sceneMoveOffset < 24) {
                    this.sceneMoveOffset += 2;
                }
                drawSpriteOffset(g, this.effectImage, 410, 512 - this.sceneMoveOffset, 21, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.heroImage, 384, 528, 0, 32, 21, 32, 0, 0);
                this.drawTextBox(g);
                break;
            }
        }
    }

    private void drawTitleSlideScene(Graphics g) {
        switch(this.cutscenePhase) {
            case 1: {
                // playerY falls 2 per frame and must hit exactly 72. An odd distance stops it at
                // 71, and phase 2 never starts. From 80 the fall takes 4 frames.
                if(this.playerY > 72) {
                    this.playerY -= 2;
                }
                if(this.playerY == 72) {
                    this.playerY = 96;
                    this.playerFrameX = 0;
                    this.cutscenePhase = 2;
                }
                this.walkAnimDir = 1;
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
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for(int i1 = 0; i1 < DialogueScript.scriptLines[stage - 1].length; ++i1) {
            g.drawString(DialogueScript.scriptLines[stage - 1][i1], 10, 10 + i1 * 20, 0);
        }
    }

    private void drawStage30Prompt(Graphics g) {
        this.drawTextBox(g);
    }

    private void drawBannerScene(Graphics g) {
        switch(this.cutscenePhase) {
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ++this.cutsceneTick;
                // After 7 black frames, the banner, box and scroll values are set for phase 2.
                // Stage 33 later scrolls from these offsets.
                if(this.cutsceneTick > 6) {
                    this.playerY = 80;
                    this.playerX = 80;
                    this.offsetX = -448;
                    this.offsetY = -80;
                    this.playerFrameY = 32;
                    this.cutscenePhase = 2;
                }
                break;
            }
            case 2: {
                this.toggleSpriteFrame(400, 0);
                drawSpriteOffset(g, this.auxSheetM, 528, 128, 0, 0, 21, 32, 0, this.spriteFrameOffset);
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
        this.toggleSpriteFrame(400, 0);
        drawSpriteOffset(g, this.bossImage, 288, 416, 0, 0, 20, 32, 0, this.spriteFrameOffset);
        drawSpriteOffset(g, this.effectImage, 288, 448, 40, 0, 19, 32, 0, 0);
        switch(this.cutscenePhase) {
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
                    this.playerFrameY = 0;
                    this.playerY = -32;
                    this.playerX = 60;
                    this.cutscenePhase = 2;
                }
                break;
            }
            case 2: {
                // playerY climbs 2 per frame from -32 to 96, which takes 64 frames. The text box
                // shows only at exactly 96.
                if(this.playerY < 96) {
                    this.playerY += 2;
                    this.walkAnimDir = 2;
                    this.updateAnimFrame();
                }
                this.drawPlayerSprite(g);
                if(this.playerY == 96) {
                    this.playerFrameY = 96;
                    this.drawTextBox(g);
                }
                break;
            }
        }
    }

    private void drawFinalScene(Graphics g) {
        // These are written on every frame, so whatever earlier stages left in playerFrameY and
        // playerX does not carry into this scene.
        this.playerFrameY = 0;
        this.playerX = 96;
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
		switch (cutscenePhase) {
		case 1:
			graphics.setColor(0x00000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
			cutsceneTick++;
			// Counting from 0, the screen stays black for 7 frames before the text box shows.
			// cutsceneTick is not reset here.
			if (cutsceneTick > 6) {
				cutscenePhase = 2;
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
		switch (cutscenePhase) {
		case 1:
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);

			cutsceneTick++;
			if (cutsceneTick > 6) {
				playerX = 80;
				playerY = 112;
				offsetX = -416;
				offsetY = -336;
				playerFrameY = 32;
				cutsceneTick = 0;
				cutscenePhase = 2;
			}
			break;
		case 2:
			drawPlayerSprite(graphics);
			// sceneMoveOffset goes from 0 to 64 in steps of 2, moving the sprite from x 400 to 464, the
			// spot where phase 3 draws it still.
			if (sceneMoveOffset < 64) {
				toggleSpriteFrame(100, 0);
				drawSpriteOffset(graphics, effectImage, 400 + sceneMoveOffset, 448, 18, 0, 18, 32, 0, spriteFrameOffset);
				sceneMoveOffset += 2;

			}
			if (sceneMoveOffset >= 64) {
				drawSpriteOffset(graphics, effectImage, 464, 448, 0, 0, 18, 32, 0, 0);
				playerFrameY = 64;
				cutscenePhase = 3;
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

		toggleSpriteFrame(400, 21);
		drawSpriteOffset(graphics, actorSheet, 496, 368, 0, 230, 21, 36, spriteFrameOffset, 0);

		drawSpriteOffset(graphics, effectImage, 464, 448, 0, 0, 18, 32, 0, 0);

		drawPlayerSprite(graphics);

		if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 9) {

			// Starts only when the box reaches the line nine from the end. playerY drops by 4
			// to exactly 96, so from 112 that takes 4 frames.
			if (playerY > 96) {
				walkAnimDir = 1;
				updateAnimFrame();
				playerY -= 4;
			}

			if (playerY == 96) {
				playerFrameX = 0;
			}
		}

		drawTextBox(graphics);
	}

	private void drawPromptBlink(Graphics graphics) {
		switch (cutscenePhase) {
		case 1:

			toggleSpriteFrame(400, 21);
			drawSpriteOffset(graphics, actorSheet, 496, 368, 0, 230, 21, 36, spriteFrameOffset, 0);
			drawPlayerSprite(graphics);

			cutsceneTick++;

			// Frame 1 draws column 0, and frames 2 to 4 draw column 54. The counter then resets
			// and animStep is set to 18.
			if (cutsceneTick < 2) {
				drawSpriteOffset(graphics, effectImage, 464, 448, 0, 0, 18, 32, 0, 0);
			}
			if (cutsceneTick >= 2) {
				drawSpriteOffset(graphics, effectImage, 464, 448, 54, 0, 18, 32, 0, 0);
			}

			if (cutsceneTick == 4) {
				cutsceneTick = 0;
				animStep = 18;
				cutscenePhase = 2;
			}
			break;
		case 2:

			toggleSpriteFrame(400, 21);
			drawSpriteOffset(graphics, actorSheet, 496, 368, 0, 230, 21, 36, spriteFrameOffset, 0);

			drawSpriteOffset(graphics, effectImage, 464, 448, 54, 32, 18, 32, 0, 0);

			drawPlayerSprite(graphics);

			drawItemFrame(graphics, auxSheetQ, 2, 80, 75, 75, 96, 96, 96);

			// animStep is not decremented in this method, so the text box waits until it
			// reaches 0 elsewhere.
			if (animStep == 0) {
				playerFrameY = 0;
				drawTextBox(graphics);
			}

			break;
		}

	}

	private void drawFadeOutCharacter(Graphics graphics) {
		switch (cutscenePhase) {
		case 1:
			graphics.setColor(0x00000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);

			cutsceneTick++;
			if (cutsceneTick > 6) {
				cutsceneTick = 0;
				cutscenePhase = 2;
			}
			break;
		case 2:
			drawSpriteOffset(graphics, effectImage, 64, 448, 0, 32, 18, 32, 0, 0);
			drawPlayerSprite(graphics);
			drawTextBox(graphics);
			break;
		}
	}

	private void drawStage48Scene(Graphics graphics) {
		switch (cutscenePhase) {
		case 1:

			drawSpriteOffset(graphics, effectImage, 64, 448, 36, 0, 18, 32, 0, 0);

			drawPlayerSprite(graphics);

			if (playerAttackCountdown > 0) {
				updatePlayerAttack(32);
			}

			if (animStep > 0) {
				drawItemFrame(graphics, auxSheetP, 1, 68, 62, 61, 130, 98, 114);
			}

			if (playerAttackCountdown == 0 && animStep == 0) {
				cutscenePhase = 2;
			}
			break;
		case 2:
			if (sceneMoveOffset < 32) {
				sceneMoveOffset++;
				toggleSpriteFrame(400, 0);
				drawSpriteOffset(graphics, effectImage, 64 + sceneMoveOffset, 448, 36, 0, 18, 32, 0, spriteFrameOffset);
			}

			drawPlayerSprite(graphics);

			if (sceneMoveOffset == 32) {
				drawSpriteOffset(graphics, effectImage, 64 + sceneMoveOffset, 448, 18, 0, 18, 32, 0, 0);
				if (spriteFrameOffset != 0) {
					spriteFrameOffset = 0;
				}
				cutscenePhase = 3;
			}
			break;
		case 3:

			// From 32, steps of 4 reach 112 exactly after 20 frames.
			if (sceneMoveOffset < 112) {
				sceneMoveOffset += 4;
			}
			toggleSpriteFrame(100, 0);
			drawSpriteOffset(graphics, effectImage, 64 + sceneMoveOffset, 448, 18, 0, 18, 32, 0, spriteFrameOffset);

			drawPlayerSprite(graphics);

			if (sceneMoveOffset >= 112) {
				playerFrameY = 96;
				playerFrameWidth = 21;
				cutscenePhase = 4;
			}
			break;
		case 4:
			drawPlayerSprite(graphics);
			drawTextBox(graphics);
			break;
		}
	}

	private void drawSlideMove(Graphics graphics) {
		switch (cutscenePhase) {
		case 1:

			// Phase 2 needs offsetX to land exactly on -112 and offsetY exactly on -160.
			// Both move in steps of 2, and offsetY only ever rises, so it must start at or
			// below -160 with an even gap.
			if (offsetX > -112) {
				playerX -= 2;
				offsetX -= 2;			}
			if (offsetX < -112) {
				playerX -= 2;
				offsetX += 2;			}
			if (offsetY < -160) {
				playerY += 2;
				offsetY += 2;			}
			if (offsetX == -112 && offsetY == -160) {
				cutscenePhase = 2;
			}
			break;
		case 2:
			if (playerY > 80) {
				playerY -= 2;
				walkAnimDir = 1;
				updateAnimFrame();
			}
			if (playerY == 80) {
				cutscenePhase = 3;
			}

			break;
		case 3:
			drawTextBox(graphics);
			break;
		}
		drawPlayerSprite(graphics);
	}

	/**
	 * sceneMoveOffset rises by 2 until it equals 96 exactly, so it must start even and at most 96.
	 * Otherwise phase 2 is never reached.
	 */
	private void drawDropLetter(Graphics graphics) {
		drawPlayerSprite(graphics);
		toggleSpriteFrame(400, 23);
		drawSpriteOffset(graphics, bossImage, 192, 400 - sceneMoveOffset, 0, 134, 23, 32, spriteFrameOffset, 0);

		switch (cutscenePhase) {
		case 1:
			if (sceneMoveOffset < 96) {
				sceneMoveOffset += 2;
			}
			if (sceneMoveOffset == 96) {
				cutscenePhase = 2;
			}
			break;
		case 2:
			drawTextBox(graphics);
			break;
		}
	}

	private void drawFadeToBlack(Graphics graphics) {
		switch (cutscenePhase) {
		case 1:

			graphics.setColor(0x00000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);

			cutsceneTick++;
			if (cutsceneTick > 6) {
				playerX = 55;
				playerY = 88;
				offsetX = -112;
				offsetY = -384;
				playerFrameY = 96;
				cutsceneTick = 0;
				spriteFrameOffset = 22;
				cutscenePhase = 2;
			}
			break;
		case 2:
			drawPlayerSprite(graphics);
			toggleSpriteFrame(600, 22);
			drawSpriteOffset(graphics, bossImage, 225, 467, 0, 303, 22, 37, spriteFrameOffset, 0);
			drawTextBox(graphics);
			break;
		}
	}

	private void drawFlashCharacter(Graphics graphics) {
		switch (cutscenePhase) {
		case 1:
			// shakeY falls by 1 per frame from 0 to -50, taking 50 frames before the text
			// box appears.
			if (shakeY > -50) {
				shakeY -= 1;
			}
			if (shakeY == -50) {
				cutscenePhase = 2;
			}
			break;
		case 2:
			drawTextBox(graphics);
			break;
		}

		drawSpriteOffset(graphics, heroImage, 170, 472, 24, 128, 24, 32, 0, 0);
		drawAnimatedFrame(graphics, auxSheetQ, 118, 110, 110, 60 + shakeY, 60 + shakeY, 60 + shakeY);
		drawSpriteOffset(graphics, bossImage, 225, 467, 25, 340, 24, 37, 0, 0);
		drawAnimatedFrame(graphics, auxSheetQ, 98, 90, 90, 90 + shakeY, 90 + shakeY, 90 + shakeY);
		drawAnimatedFrame(graphics, auxSheetQ, 138, 130, 130, 90 + shakeY, 90 + shakeY, 90 + shakeY);

		// Reloading to 7 and then decrementing makes animStep cycle 6 down to 0, a 7-frame
		// period.
		if (animStep == 0) {
			animStep = 7;
		}

		if (animStep > 0) {
			animStep = animStep - 1;
		}
	}

	/**
	 * Each phase ends only on exact equality: sceneMoveOffset must be a multiple of 8 to reach 0,
	 * shakeX must start at 0 or -15, and shakeY must be 20 minus a multiple of 10
	 * (from -50 that takes 7 frames).
	 */
	private void drawSlideDownAction(Graphics graphics) {
		switch (cutscenePhase) {
		case 1:
			drawSpriteOffset(graphics, heroImage, 170, 472, 24, 128, 24, 32, 0, 0);

			if (sceneMoveOffset > 0) {
				sceneMoveOffset = sceneMoveOffset - 8;
				drawSpriteOffset(graphics, effectImage, 192, 472 + sceneMoveOffset, 40, 0, 19, 32, 0, 0);
			}

			drawAnimatedFrame(graphics, auxSheetQ, 118, 110, 110, 60 + shakeY, 60 + shakeY, 60 + shakeY);
			drawSpriteOffset(graphics, bossImage, 225, 467, 25, 340, 24, 37, 0, 0);
			drawAnimatedFrame(graphics, auxSheetQ, 98, 90, 90, 90 + shakeY, 90 + shakeY, 90 + shakeY);
			drawAnimatedFrame(graphics, auxSheetQ, 138, 130, 130, 90 + shakeY, 90 + shakeY, 90 + shakeY);

			if (animStep == 0) {
				animStep = 7;
			}
			if (animStep > 0) {
				animStep = animStep - 1;
			}

			if (sceneMoveOffset == 0) {
				cutscenePhase = 2;
			}
			break;
		case 2:

			drawSpriteOffset(graphics, heroImage, 170, 472, 0, 96, 21, 32, 0, 0);

			drawSpriteOffset(graphics, actorSheet, 192, 472 + sceneMoveOffset, 18, 0, 18, 32, 0, 0);

			drawAnimatedFrame(graphics, auxSheetQ, 118 + shakeX, 110 + shakeX, 110 + shakeX,
					70 + shakeY, 70 + shakeY, 70 + shakeY);
			drawSpriteOffset(graphics, bossImage, 225, 467, 25, 340, 24, 37, 0, 0);

			if (animStep == 0) {
				animStep = 7;
			}
			if (animStep > 0) {
				animStep = animStep - 1;
			}

			if (shakeX > -30) {
				shakeX = shakeX - 15;
			}
			if (shakeY < 20) {
				shakeY = shakeY + 10;
			}

			if (shakeX == -30 && shakeY == 20) {
				cutscenePhase = 3;
			}
			break;
		case 3:
			GameCanvas.drawRegion(graphics, cursorImage, 70, 93, 32, 0, 24, 27);
			drawSpriteOffset(graphics, heroImage, 170, 472, 0, 96, 21, 32, 0, 0);
			toggleSpriteFrame(600, 22);
			drawSpriteOffset(graphics, bossImage, 225, 467, 0, 303, 22, 37, spriteFrameOffset, 0);
			drawTextBox(graphics);
			break;
		}
	}

	private void drawFinalFrame(Graphics graphics) {

		GameCanvas.drawRegion(graphics, cursorImage, 60, 125, 32, 0, 24, 27);

		drawSpriteOffset(graphics, heroImage, 170, 472, 0, 96, 21, 32, 0, 0);
		drawSpriteOffset(graphics, bossImage, 225, 467, 0, 303, 22, 37, spriteFrameOffset, 0);
		toggleSpriteFrame(600, 22);
		drawTextBox(graphics);
	}

	private void drawFadeText(Graphics graphics) {

		GameCanvas.drawRegion(graphics, cursorImage, 60, 125, 32, 0, 24, 27);

		drawSpriteOffset(graphics, bossImage, 225, 467, 0, 303, 22, bossSpriteHeight, 0, 0);

		// The drawn height shrinks by 2 per frame and is clamped to 20 when phase 1 ends.
		if (bossSpriteHeight > 0) {
			bossSpriteHeight -= 2;
		}

		switch (cutscenePhase) {
		case 1:

			drawSpriteOffset(graphics, heroImage, 170, 472, 0, 96, 21, 32, 0, 0);

			if (bossSpriteHeight <= 20) {
				bossSpriteHeight = 20;
				cutscenePhase = 2;
			}
			break;
		case 2:
			drawSpriteOffset(graphics, heroImage, 170, 472, 0, iconSpriteSrcY, 21, 32, 0, 0);
			drawTextBox(graphics);

			if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 5) {
				iconSpriteSrcY = 0;
			}
			break;
		}
	}

	private void drawSceneLoop(Graphics graphics) {
		drawTextBox(graphics);
	}

	private void drawStage57Scene(Graphics graphics) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);
		graphics.setColor(0xFFFFFF);
		graphics.drawString(DialogueScript.scriptLines[stage - 1][0], 10, 10, 0);
	}

	/**
	 * Starts fourteen lines from the end. sceneMoveOffset falls by 2 to exactly -64, so it must be even
	 * for the resting sprite to be drawn.
	 */
	private void drawScrollEnd(Graphics graphics) {
		drawPlayerSprite(graphics);
		if (dialogCount >= DialogueScript.scriptLines[stage - 1].length - 14) {
			if (sceneMoveOffset > -64) {
				drawSpriteOffset(graphics, effectImage, 224 + sceneMoveOffset, 224, 36, 0, 18, 32, 0, spriteFrameOffset);
				toggleSpriteFrame(400, 0);
				sceneMoveOffset -= 2;
			}
			if (sceneMoveOffset == -64) {
				drawSpriteOffset(graphics, effectImage, 224 + sceneMoveOffset, 224, 0, 32, 18, 32, 0, 0);
			}
		}
		drawTextBox(graphics);
	}

	private void drawEntry(Graphics graphics) {
		switch (cutscenePhase) {
		case 1:
			cutsceneTick++;
			if (cutsceneTick >= 3 && cutsceneTick <= 6) {
				playerY = 76;
			}
			if (cutsceneTick > 6 && cutsceneTick <= 9) {
				playerY = 80;
			}
			if (cutsceneTick > 9) {
				// playerX grows by 4 until it equals 92, so it needs a gap from 92 that is a
				// multiple of 4. From 80 that takes 3 frames.
				if (playerX < 92) {
					playerX += 4;
					walkAnimDir = 4;
					updateAnimFrame();
				}
				if (playerX == 92) {
					playerFrameX = 0;
					cutscenePhase = 2;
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

		if (cutscenePhase < 4) {

			toggleSpriteFrame(400, 0);

			if (cutsceneTick < 12) {
				cutsceneTick++;
			}

			if (cutsceneTick >= 3) {
				drawSpriteOffset(graphics, actorSheet, 178, 160, 40, 0, 21, 32, 0, spriteFrameOffset);
			}
			if (cutsceneTick >= 6) {
				drawSpriteOffset(graphics, actorSheet, 153, 192, 61, 0, 21, 32, 0, spriteFrameOffset);
			}
			if (cutsceneTick >= 9) {
				drawSpriteOffset(graphics, auxSheetM, 128, 160, 0, 0, 21, 32, 0, spriteFrameOffset);
			}
			if (cutsceneTick >= 12) {
				drawSpriteOffset(graphics, auxSheetM, 103, 192, 41, 0, 21, 32, 0, spriteFrameOffset);

				playerFrameY = 32;
				if (cutscenePhase == 1) {
					cutscenePhase = 2;
				}
				animFrame = 40;
			}

			if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
				playerFrameY = 0;
				animFrame = 21;
				if (cutscenePhase == 2) {
					cutscenePhase = 3;
				}
			}
			drawPlayerSprite(graphics);
		}

		switch (cutscenePhase) {
		case 1:

			drawSpriteOffset(graphics, effectImage, 160, 224, 0, 32, 18, 32, 0, 0);
			break;
		case 2:

			drawSpriteOffset(graphics, cursorImage, 160, 224, animFrame, 0, 19, 32, 0, 0);

			drawTextBox(graphics);
			break;
		case 3:
			drawSpriteOffset(graphics, cursorImage, 160, 224, animFrame, 0, 19, 32, 0, 0);

			// cutsceneTick carries on from 12, so the final scene holds 40 frames before the end
			// screen, which then counts to 62 and stops.
			cutsceneTick++;
			if (cutsceneTick >= 52) {
				cutscenePhase = 4;
			}
			break;
		case 4:

			graphics.setColor(0x00000);
			graphics.fillRect(0, 0, GameCanvas.REGION_WIDTH, GameCanvas.REGION_HEIGHT);

			graphics.setColor(0xFFFFFF);
			graphics.drawString("\u5168 \u5267 \u7ec8", 40, 80, 0);

			if (cutsceneTick < 62) {
				cutsceneTick++;
			}

			break;
		}
	}

	/**
	 * Shows three consecutive lines starting at dialogCount, so dialogCount + 2 must be a valid
	 * index into the current stage's script. Frame 4 is drawn only when at least one more line
	 * follows these three.
	 */
	private void drawTextBox(Graphics graphics) {

		GameCanvas.drawRegion(graphics, uiSheet, 0, GameCanvas.REGION_HEIGHT - 63, 0, 0, 176, 59);

		graphics.setColor(0xFFFFFF);

		graphics.drawString(DialogueScript.scriptLines[stage - 1][dialogCount], 15, GameCanvas.REGION_HEIGHT - 61, 0);
		graphics.drawString(DialogueScript.scriptLines[stage - 1][dialogCount + 1], 15, GameCanvas.REGION_HEIGHT - 43,
				0);
		graphics.drawString(DialogueScript.scriptLines[stage - 1][dialogCount + 2], 15, GameCanvas.REGION_HEIGHT - 25,
				0);

		if (dialogCount + 3 < DialogueScript.scriptLines[stage - 1].length) {
			drawFrameSprite(graphics, (byte) 4);
		}
	}

	private void drawPlayerSprite(Graphics graphics) {
		GameCanvas.drawRegion(graphics, heroImage, playerX, playerY, playerFrameX, playerFrameY, playerFrameWidth,
				32);
	}

	/**
	 * States 1 to 4 select row offsets 32, 0, 64 and 96 before advancing the frame. State 0 only
	 * resets the column.
	 */
	private void updateAnimFrame() {
		switch (walkAnimDir) {
		case 0:
			playerFrameX = 0;
			break;
		case 1:
			playerFrameY = 32;
			stepWalkFrame();
			break;
		case 2:
			playerFrameY = 0;
			stepWalkFrame();
			break;
		case 3:
			playerFrameY = 64;
			stepWalkFrame();
			break;
		case 4:
			playerFrameY = 96;
			stepWalkFrame();
			break;
		}
	}

	// Cycles the sprite column through 0, 21, 0, 42 over seven steps.
	private void stepWalkFrame() {

		walkFrameCounter++;

		if (walkFrameCounter < 1) {
			playerFrameX = 0;
		}

		if (walkFrameCounter == 1) {
			playerFrameX = 21;
		}

		if (walkFrameCounter == 3) {
			playerFrameX = 0;
		}

		if (walkFrameCounter == 5) {
			playerFrameX = 42;
		}

		if (walkFrameCounter == 7) {
			playerFrameX = 0;
			walkFrameCounter = 0;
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
			walkAnimDir = 1;
			break;
		case -2:
		case '8':
			walkAnimDir = 2;
			break;
		case -3:
		case '4':
			walkAnimDir = 3;
			break;
		case -4:
		case '6':
			walkAnimDir = 4;
			break;
		}

		if (stage == 15) {
			checkCollectible(key);
		}
	}

	/**
	 * statusMenuTab 0 means closed, and nothing is drawn.
	 */
	private void drawMenuByTab(Graphics graphics) {
		switch (statusMenuTab) {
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
		graphics.drawString(" " + playerHp + "/" + playerMaxHp, 100, 68, 0);
		graphics.drawString(" " + playerMp + "/" + playerMaxMp, 100, 86, 0);
		graphics.drawString(" " + attackPower, 100, 104, 0);
		graphics.drawString(" " + ac, 100, 122, 0);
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
		if (equippedSword >= 0) {
			graphics.drawString(GameText.swordNames[equippedSword], 100, 60, 0);
		}
		if (equippedArmor >= 0) {
			graphics.drawString(GameText.armorNames[equippedArmor], 100, 80, 0);
		}
		graphics.drawString(coins + "", 100, 100, 0);
	}

	/**
	 * Left and right switch tabs only while the menu is open, held between 1 and 3. A value of 0
	 * means closed, and '*' opens the menu on tab 1.
	 */
	private void handleTabMenuKey(int key) {
		switch (key) {
		case -4:
			if (statusMenuTab != 0) {
				if (statusMenuTab < 3) {
					statusMenuTab++;
				}
			}
			break;
		case -3:
			if (statusMenuTab != 0) {
				if (statusMenuTab > 1) {
					statusMenuTab--;
				}
			}
			break;
		case -6:
			statusMenuTab = 0;
			break;
		case '*':
			statusMenuTab = (statusMenuTab == 0) ? (byte) 1 : (byte) 0;
			break;
		}
	}

	private void drawLabel(Graphics graphics, String str1, String str2) {

		GameCanvas.drawRegion(graphics, uiSheet, 53, 10, 0, 0, 35, 20);
		GameCanvas.drawRegion(graphics, uiSheet, 88, 10, 141, 0, 35, 20);
		GameCanvas.drawRegion(graphics, uiSheet, 53, 30, 0, 49, 35, 10);
		GameCanvas.drawRegion(graphics, uiSheet, 88, 30, 141, 49, 35, 10);

		graphics.setColor(0xFFFFFF);
		graphics.drawString(str1, 65, 16, 0);
		graphics.drawString(str2, 95, 16, 0);
	}

	private void drawItemMenu(Graphics graphics) {
		// itemMenuTab holds the item tab, 1 to 4, with 0 meaning closed.
		switch (itemMenuTab) {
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
			itemMenuTab = 0;
			break;
		// Tabs are held between 1 and 4 while the menu is open, and a tab change resets the cursor
		// to the first row.
		case -4:
			if (itemMenuTab != 0) {
				itemMenuTab++;
				listCursorY = 50;

				if (itemMenuTab > 4) {
					itemMenuTab = 4;
				}
			}
			break;
		case -3:
			if (itemMenuTab != 0) {
				itemMenuTab--;
				listCursorY = 50;
				if (itemMenuTab < 1) {
					itemMenuTab = 1;
				}

			}
			break;
		// 35 is the '#' key code. It toggles the item menu, and opening always starts on tab 1 at
		// the first row.
		case 35:
			itemMenuTab = (itemMenuTab == 0) ? (byte) 1 : (byte) 0;
			if (itemMenuTab > 0) {
				listCursorY = 50;
			}
			break;
		}

		// The same key is also passed to the open tab's handler, so the arrows that switch tabs
		// reach applyItems too. Tab 4 has no key handler.
		switch (itemMenuTab) {
		case 1:
			handleConsumableKey(key);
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
	 * Rows sit 18 pixels apart starting at y 50, so listCursorY = 50 + 18 * (n - 1) picks row n, and
	 * equipNthOwned gets n from 1 to 7, matching the seven slots in weaponCounts and armorCounts. A
	 * listCursorY value off that grid applies nothing.
	 */
	private void applyItems(int key, short[] counts) {
		switch (key) {
		case -5:
		case '5':
			if (this.listCursorY == 50) {

				equipNthOwned(counts, 1);
			}
			if (this.listCursorY == 68) {

				equipNthOwned(counts, 2);
			}
			if (this.listCursorY == 86) {

				equipNthOwned(counts, 3);
			}
			if (this.listCursorY == 104) {

				equipNthOwned(counts, 4);
			}
			if (this.listCursorY == 122) {

				equipNthOwned(counts, 5);
			}
			if (this.listCursorY == 140) {

				equipNthOwned(counts, 6);
			}
			if (this.listCursorY == 158) {

				equipNthOwned(counts, 7);
			}
			break;
		// Moving down past the last filled row wraps to the first. With 3 non-zero counts the last
		// row is 50 + 2 * 18 = 86. With no items the cursor stays put.
		case -2:
		case '8':
			if (countNonZero(counts) > 0) {
				this.listCursorY = this.listCursorY + 18;
				if (this.listCursorY > 50 + (countNonZero(counts) - 1) * 18) {
					this.listCursorY = 50;
				}
			}
			break;
		case -1:
		case '2':
			if (countNonZero(counts) > 0) {
				this.listCursorY = this.listCursorY - 18;
				// Moving up past the first row wraps to the last filled row.
				if (this.listCursorY < 50) {
					this.listCursorY = 50 + (countNonZero(counts) - 1) * 18;
				}
			}
			break;
		}
	}

    // Drawing helpers for the status, selection, dialog and cursor screens, plus the
    // animation timers and key handling that go with them.

    /**
     * Equips the index-th non-empty slot of counts, counting from 1, so index 0 or an index past
     * the last non-empty slot changes nothing. Only weaponCounts and armorCounts have an effect;
     * any other array is scanned and left untouched.
     */
    private void equipNthOwned(short[] counts, int index) {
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
                    if (equippedSword >= 0) {
                        counts[equippedSword]++;
                        attackPower -= GameText.swordLevels[equippedSword];
                        equippedSword = -1;
                    }
                    // This always holds after the block above, so a selection always ends in an
                    // equip and a return.
                    if (equippedSword < 0) {
                        equippedSword = (byte) i;
                        attackPower += GameText.swordLevels[i];
                        counts[i]--;
                        return;
                    }
                }
                if (counts == armorCounts) {
                    // For armor, equippedArmor holds the equipped slot, with -1 meaning none. It
                    // follows the same return-then-equip order, so ac only ever includes
                    // one armor level.
                    if (equippedArmor >= 0) {
                        counts[equippedArmor]++;
                        ac -= GameText.armorLevels[equippedArmor];
                        equippedArmor = -1;
                    }
                    if (equippedArmor < 0) {
                        equippedArmor = (byte) i;
                        ac += GameText.armorLevels[i];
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
                // At stage 18 the text appears only once stage18QuestStep is 1 or 2, set by drawDialog and by
                // handleKey respectively.
                if (stage18QuestStep == 1 || stage18QuestStep == 2) {
                    drawTextBlock(g, 1);
                }
                break;
            case 28:
                if (stage28QuestTaken) {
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
                if (woodCount > 0) {
                    g.setColor(0xFF0000);
                    g.drawString(GameText.uiLabels[2], 30, 70, 0);
                    g.setColor(0xFFFFFF);
                    g.drawString(woodCount + "", 90, 70, 0);
                }
                break;
            case 18:
                if (stage18QuestStep == 2) {
                    g.setColor(0xFF0000);
                    g.drawString(GameText.uiLabels[13], 30, 70, 0);
                }
                break;
            case 28:
                if (stage28QuestTaken) {
                    g.setColor(0xFF0000);
                    if (stage28QuestItems[0] == 1) g.drawString(GameText.uiLabels[17], 30, 70, 0);
                    if (stage28QuestItems[1] == 1) g.drawString(GameText.uiLabels[16], 30, 90, 0);
                    if (stage28QuestItems[2] == 1) g.drawString(GameText.consumableNames[3], 30, 110, 0);
                }
                break;
            case 37:
                g.setColor(0xFF0000);
                if (stage37QuestItems[0] == 1) g.drawString(GameText.uiLabels[21], 30, 70, 0);
                if (stage37QuestItems[1] == 1) g.drawString(GameText.uiLabels[22], 30, 90, 0);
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
        blinkTick++;
        if (blinkTick > 10) {
            switch (direction) {
                case 1:
                    GameCanvas.drawRegion(g, uiSheet, 140, 170, 100, 121, 9, 13);
                    break;
                case 2:
                    GameCanvas.drawRegion(g, uiSheet, 27, 170, 91, 121, 9, 13);
                    // Direction 2 draws both of the regions that directions 3 and 1 draw.
                    GameCanvas.drawRegion(g, uiSheet, 140, 170, 100, 121, 9, 13);
                    break;
                case 3:
                    GameCanvas.drawRegion(g, uiSheet, 27, 170, 91, 121, 9, 13);
                    break;
                case 4:
                    // drawDialog uses direction 4 as its continue arrow.
                    GameCanvas.drawRegion(g, uiSheet, 153, 187, 109, 130, 13, 9);
                    break;
                case 5:
                    GameCanvas.drawRegion(g, uiSheet, 133, 170, 109, 130, 13, 9);
                    break;
                case 6:
                    GameCanvas.drawRegion(g, uiSheet, 133, 170, 109, 121, 13, 9);
                    break;
                case 7:
                    GameCanvas.drawRegion(g, uiSheet, 133, 167, 109, 121, 13, 18);
                    break;
                default:
                    break;
            }
        }
        if (blinkTick > 20) {
            blinkTick = 0;
        }
    }

    /** Toggle the sprite animation offset once the given interval has passed. */
    private void toggleSpriteFrame(int interval, int toggleAlt) {
        // spriteTimerArmed works as the armed flag of this timer: the first call records the start time,
        // and the call after each toggle restarts it. The real period is the interval plus up to
        // one call's delay.
        if (!spriteTimerArmed) {
            spriteTimerStart = System.currentTimeMillis();
            spriteTimerArmed = true;
        }
        if (System.currentTimeMillis() - spriteTimerStart > interval) {
            if (toggleAlt == 0) {
                // spriteFrameOffset is passed as the source-y scroll to drawSpriteOffset. Switching
                // between 0 and 32 swaps each animated sprite for the frame 32 px lower on its
                // sheet.
                spriteFrameOffset = spriteFrameOffset == 0 ? 32 : 0;
            } else {
                spriteFrameOffset = spriteFrameOffset == 0 ? toggleAlt : 0;
            }
            spriteTimerArmed = false;
        }
    }

    /** Toggle the cursor frame offset between two values every 400 ms. */
    private void toggleActorFrame(int altValue, int defaultValue) {
        // actorTimerArmed is the armed flag of this separate 400 ms timer, so it does not interfere with
        // the spriteFrameOffset timer.
        if (!actorTimerArmed) {
            actorTimerStart = System.currentTimeMillis();
            actorTimerArmed = true;
        }
        if (System.currentTimeMillis() - actorTimerStart > 400L) {
            // If actorFrameX holds neither value, the first toggle sets altValue. With (0, 26) it
            // goes 0, 26, 0, which matches the 26 px actorWidth.
            actorFrameX = actorFrameX == altValue ? defaultValue : altValue;
            actorTimerArmed = false;
        }
    }

    private void drawActor(Graphics g) {
        // actorX and actorY are screen coordinates and are not shifted by offsetX or offsetY.
        // actorFrameX selects the frame by its source x.
        GameCanvas.drawRegion(g, auxSheetO, actorX, actorY, 0 + actorFrameX, 0, actorWidth, 32);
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
        switch (this.mapId) {
            case 2:
                drawSpriteOffset(g, this.actorSheet, 128, 400, 0, 0, 21, 16, 0, this.spriteFrameOffset);
                return;
            case 3:
                return;
            case 4:
                if ((this.stage != 13) && (this.stage >= 12)) {
                    drawSpriteOffset(g, this.actorSheet, 448, 384, 82, 0, 21, 16, 0, this.spriteFrameOffset);
                    drawSpriteOffset(g, this.actorSheet, 336, 192, 40, 0, 21, 16, 0, this.spriteFrameOffset);
                    // This sprite disappears once stage18QuestStep reaches 3 or the stage passes 18, in step
                    // with its lower half in drawFrontLayer.
                    if (this.stage18QuestStep < 3 && this.stage <= 18) {
                        drawSpriteOffset(g, this.auxSheetM, 96, 272, 0, 0, 21, 16, 0, this.spriteFrameOffset);
                    }
                    drawSpriteOffset(g, this.actorSheet, 240, 400, 61, 0, 21, 16, 0, this.spriteFrameOffset);
                    return;
                }
                break;
            case 6:
                drawSpriteOffset(g, this.actorSheet, 304, 336, 105, 0, 21, 16, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 352, 240, 63, 0, 21, 16, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.effectImage, 256, 496, 0, 0, 21, 16, 0, this.spriteFrameOffset);
                return;
            case 8:
                if ((this.stage != 30) && (this.stage != 31)) {
                    break;
                }
                drawSpriteOffset(g, this.effectImage, 384, 432, 0, 0, 21, 16, 0, this.spriteFrameOffset);
                break;
            default:
                break;
        }
    }

    private void drawFrontLayer(Graphics g) {
        // Only this layer advances the spriteFrameOffset timer, and drawBackLayer reuses its value, so
        // both halves switch frames together.
        toggleSpriteFrame(400, 0);
        switch (this.mapId) {
            case 2:
                drawSpriteOffset(g, this.actorSheet, 128, 416, 0, 16, 21, 16, 0, this.spriteFrameOffset);
                return;
            case 3:
                drawSpriteOffset(g, this.actorSheet, 176, 192, 132, 0, 24, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 144, 304, 156, 0, 21, 32, 0, 0);
                drawSpriteOffset(g, this.actorSheet, 224, 304, 156, 0, 21, 32, 0, 0);
                return;
            case 4:
                if ((this.stage == 7) || (this.stage == 8)) {
                    drawSpriteOffset(g, this.actorSheet, 336, 560, 82, 0, 21, 32, 0, 0);
                }
                if ((this.stage != 13) && (this.stage >= 12)) {
                    drawSpriteOffset(g, this.actorSheet, 448, 400, 82, 16, 21, 16, 0, this.spriteFrameOffset);
                    if ((this.stage18QuestStep < 3) && (this.stage <= 18)) {
                        drawSpriteOffset(g, this.actorSheet, 448, 0, 82, 0, 21, 32, 0, this.spriteFrameOffset);
                    }
                    drawSpriteOffset(g, this.auxSheetM, 192, 112, 41, 0, 21, 32, 0, this.spriteFrameOffset);
                    if ((this.stage18QuestStep < 3) && (this.stage <= 18)) {
                        drawSpriteOffset(g, this.auxSheetM, 96, 288, 0, 16, 21, 16, 0, this.spriteFrameOffset);
                    }
                    drawSpriteOffset(g, this.actorSheet, 336, 208, 40, 16, 21, 16, 0, this.spriteFrameOffset);
                    drawSpriteOffset(g, this.actorSheet, 240, 416, 61, 16, 21, 16, 0, this.spriteFrameOffset);
                }
                if ((this.stage >= 36) && (this.stage <= 40)) {
                    // The actor frame toggles only while the stage is 36 to 40 on this map. The
                    // bounds check includes screenWidth and screenHeight.
                    toggleActorFrame(0, 26);
                    // Only draw the actor while it is on screen
                    if (this.actorX >= 0 && this.actorX <= GameCanvas.screenWidth
                            && this.actorY >= 0 && this.actorY <= GameCanvas.screenHeight) {
                        drawActor(g);
                    }
                }
                if (this.stage >= 54) {
                    drawSpriteOffset(g, this.actorSheet, 332, 432, 103, 0, 29, 32, 0, this.spriteFrameOffset);
                    return;
                }
                break;
            case 6:
                drawSpriteOffset(g, this.actorSheet, 52, 272, 145, 0, 25, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 564, 160, 145, 0, 25, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 240, 96, 126, 0, 19, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 176, 256, 0, 0, 21, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 128, 592, 42, 0, 21, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 480, 32, 170, 0, 21, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 448, 272, 21, 0, 21, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 352, 256, 63, 16, 21, 16, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 384, 592, 84, 0, 21, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 176, 384, 21, 0, 21, 32, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.actorSheet, 304, 352, 105, 16, 21, 16, 0, this.spriteFrameOffset);
                drawSpriteOffset(g, this.effectImage, 256, 512, 0, 16, 21, 16, 0, this.spriteFrameOffset);
                // These sprites need foxEventStarted, which is set at stage 18 by the trigger at offsetX
                // -288, and inStoryScene to be false.
                if (this.foxEventStarted && (this.stage == 18) && !this.inStoryScene) {
                    drawSpriteOffset(g, this.actorSheet, 448, 480, 42, 0, 21, 32, 0, this.spriteFrameOffset);
                    drawSpriteOffset(g, this.effectImage, 464, 512, 40, 0, 19, 32, 0, 0);
                    return;
                }
                break;
            case 7:
                if (this.stage == 23) {
                    drawSpriteOffset(g, this.effectImage, 80, 32, 21, 0, 19, 32, 0, this.spriteFrameOffset);
                    return;
                }
                break;
            case 8:
                if ((this.stage != 30) && (this.stage != 31)) {
                    break;
                }
                drawSpriteOffset(g, this.effectImage, 384, 448, 0, 16, 21, 16, 0, this.spriteFrameOffset);
                return;
            case 9:
                if (this.stage == 31) {
                    drawSpriteOffset(g, this.auxSheetM, 528, 128, 0, 0, 21, 32, 0, this.spriteFrameOffset);
                }
                break;
            default:
                break;
        }
    }

    private void drawDialog(Graphics g) {
        switch (this.mapId) {
            case 4:
                int killLine = 0, deathLine = 0;
                // Drawing has side effects here. For mapId 4 this picks which branch (dialogBranch)
                // of the open conversation is shown, and handleKey then scrolls that same branch.
                // These are the same three offset/playerFrameY combinations that handleKey uses to
                // open eventId 2, and the branch comes from event2Branch.
                if ((((this.playerY == 80) && (this.offsetX == -336))
                        && ((this.offsetY == -304) && (this.playerFrameY == 96)))
                        || (((this.playerY == 80) && (this.offsetX == -336))
                        && ((this.offsetY == -320) && (this.playerFrameY == 32)))
                        || (((this.playerY == 80) && (this.offsetX == -336))
                        && ((this.offsetY == -304) && (this.playerFrameY == 64)))) {
                    this.dialogBranch = this.event2Branch;
                    killLine = 1;
                }
                // 0x12 is stage 18. These two combinations match the ones handleKey uses for the
                // stage18QuestStep dialogs, and the branch comes from event12Branch.
                if (((this.stage == 0x12) && (this.stage18QuestStep <= 1)) && (((((this.playerY == 80)
                        && (this.offsetX == -16)) && ((this.offsetY == -208) && (this.playerFrameY == 32)))
                        || (((this.playerY == 80)
                        && (this.offsetX == -32)) && ((this.offsetY == -192) && (this.playerFrameY == 64)))))) {
                    this.dialogBranch = this.event12Branch;
                    deathLine = 1;
                    // stage18QuestStep moves from 0 to 1 the first time this dialog is drawn, not when the
                    // key is pressed. After that, drawStatusPanel shows text block 1 at stage 18.
                    if (this.stage18QuestStep == 0) {
                        this.stage18QuestStep = 1;
                    }
                }
                // Every other conversation on this map always uses branch 0.
                if ((killLine == 0) && (deathLine == 0)) {
                    this.dialogBranch = 0;
                }

                break;
            default:
                break;
        } // end switch (this.mapId)
        // Dialog box background
        GameCanvas.drawRegion(g, this.uiSheet, 0, GameCanvas.screenHeight - 63,
                0x00, 0x00, 0xb0, 0x3b);
        g.setColor(0xffffff);
        // Render 3 dialog lines at current text scroll offset
        g.drawString(GameText.dialogueLines[this.eventId][this.dialogBranch][this.npcDialogLine], 15, GameCanvas.screenHeight - 61, 0);
        g.drawString(GameText.dialogueLines[this.eventId][this.dialogBranch][this.npcDialogLine + 1], 15, GameCanvas.screenHeight - 43, 0);
        g.drawString(GameText.dialogueLines[this.eventId][this.dialogBranch][this.npcDialogLine + 2], 15, GameCanvas.screenHeight - 25, 0);

        // Show continue arrow until offset reaches end
        if (npcDialogLine + 3 < GameText.dialogueLines[this.eventId][this.dialogBranch].length) {
            drawFrameSprite(g, (byte) 4);
        }
    }

    /** Handles the talk key (-5 fire or 53) while the player stands at an NPC or a dialog is open. */
    private void handleKey(int keyCode) {
        // Opening a dialog consumes the press. Each later press scrolls down by one line, and the
        // press made while npcDialogLine equals length - 3 closes it. A 5-line branch takes one press
        // to open, two to scroll and one to close.
        switch (this.mapId) {
            case 2:
                if (keyCode != -5 && keyCode != 53) {
                    break;
                }
                // Opening keeps the current dialogBranch, so each conversation with this NPC
                // continues with the branch after the previous one.
                if (!dialogShown && (playerY == 96 && offsetX == -32 && offsetY == -304 && playerFrameY == 96
                        || playerY == 112 && offsetX == -48 && offsetY == -304 && playerFrameY == 32
                        || playerY == 96 && offsetX == -64 && offsetY == -304 && playerFrameY == 64)) {
                    this.dialogShown = true;
                    this.eventId = 0;
                    this.npcDialogLine = 0;
                    return;
                }
                if (this.dialogShown) {
                    if (this.npcDialogLine < GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
                        this.npcDialogLine++;
                        return;
                    }
                    if (this.npcDialogLine == GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
                        this.dialogShown = false;
                        // Advances to the next branch after a full read and wraps to 0 after the
                        // last. With 3 branches the order is 0, 1, 2, 0.
                        if (this.dialogBranch < GameText.dialogueLines[this.eventId].length) {
                            dialogBranch++;
                        }
                        if (this.dialogBranch == GameText.dialogueLines[this.eventId].length) {
                            this.dialogBranch = 0;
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
                    if (playerY == 128 && offsetX == -48 && offsetY == -176 && playerFrameY == 96
                            || playerY == 144 && offsetX == -64 && offsetY == -176 && playerFrameY == 32
                            || playerY == 128 && offsetX == -80 && offsetY == -176 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.eventId = 1;
                        this.dialogBranch = 0;
                        this.npcDialogLine = 0;
                        return;
                    }
                    if (playerY == 128 && offsetX == -128 && offsetY == -176 && playerFrameY == 96
                            || playerY == 144 && offsetX == -144 && offsetY == -176 && playerFrameY == 32
                            || playerY == 128 && offsetX == -160 && offsetY == -176 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.eventId = 1;
                        this.dialogBranch = 1;
                        this.npcDialogLine = 0;
                        return;
                    }
                    if (playerY == 80 && offsetX == -80 && offsetY == -112 && playerFrameY == 96
                            || playerY == 80 && offsetX == -96 && offsetY == -128 && playerFrameY == 32
                            || playerY == 80 && offsetX == -112 && offsetY == -112 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.eventId = 1;
                        this.dialogBranch = 2;
                        this.npcDialogLine = 0;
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
                    if (playerY == 80 && offsetX == -336 && offsetY == -304 && playerFrameY == 96
                            || playerY == 80 && offsetX == -336 && offsetY == -320 && playerFrameY == 32
                            || playerY == 80 && offsetX == -336 && offsetY == -304 && playerFrameY == 64) {
                        // dialogBranch is not set here. drawDialog sets it from event2Branch before the
                        // first scroll press reads it.
                        this.dialogShown = true;
                        this.npcDialogLine = 0;
                        this.eventId = 2;
                        return;
                    }
                    if (playerY == 80 && offsetX == -96 && offsetY == -32 && playerFrameY == 96
                            || playerY == 80 && offsetX == -112 && offsetY == -48 && playerFrameY == 32
                            || playerY == 80 && offsetX == -128 && offsetY == -32 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.npcDialogLine = 0;
                        if (this.stage == 12) {
                            this.stage12Talked[0] = true;
                            this.eventId = 3;
                        }
                        if (this.stage >= 15) {
                            this.eventId = 7;
                        }
                        return;
                    }
                    if ((this.stage <= 18) && (playerY == 80 && offsetX == -16 && offsetY == -208 && playerFrameY == 32
                            || playerY == 80 && offsetX == -32 && offsetY == -192 && playerFrameY == 64)) {
                        // While woodCount is above 0 the wood is added to itemCounts[0] and
                        // action 2 is queued, and no dialog opens. The stage18QuestStep dialogs below only
                        // open once woodCount is 0.
                        if (this.woodCount > 0) {
                            this.actionPending = true;
                            this.pendingAction = 2;
                            this.itemCounts[0] += this.woodCount;
                            return;
                        }
                        if (this.stage18QuestStep < 3) {
                            this.dialogShown = true;
                            this.npcDialogLine = 0;
                            if (this.stage == 12) {
                                this.stage12Talked[1] = true;
                                this.eventId = 4;
                            }
                            if (this.stage == 15) {
                                this.eventId = 8;
                            }
                            if (this.stage == 18) {
                                // stage18QuestStep 0 or 1 gives eventId 12 and stage18QuestStep 2 gives 13. At stage18QuestStep 3
                                // this spot opens nothing.
                                if (this.stage18QuestStep <= 1) {
                                    this.eventId = 12;
                                }
                                if (this.stage18QuestStep == 2) {
                                    this.eventId = 13;
                                }
                            }
                        }
                        return;
                    }
                    if (playerY == 80 && offsetX == -240 && offsetY == -112 && playerFrameY == 96
                            || playerY == 80 && offsetX == -256 && offsetY == -128 && playerFrameY == 32
                            || playerY == 80 && offsetX == -272 && offsetY == -112 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.npcDialogLine = 0;
                        if (this.stage == 12) {
                            this.stage12Talked[2] = true;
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
                    if (playerY == 80 && offsetX == -144 && offsetY == -320 && playerFrameY == 96
                            || playerY == 80 && offsetX == -160 && offsetY == -336 && playerFrameY == 32
                            || playerY == 80 && offsetX == -176 && offsetY == -320 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.npcDialogLine = 0;
                        if (this.stage == 12) {
                            this.stage12Talked[3] = true;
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
                    // This trigger does not test playerY.
                    if ((this.offsetX == -256) && (this.offsetY == -368) && (this.playerFrameY == 32)) {
                        if (this.stage == 37) {
                            // With both bonus flags set, the press sets inStoryScene instead of opening
                            // the dialog.
                            if ((this.stage37QuestItems[0] != 0) && (this.stage37QuestItems[1] != 0)) {
                                this.inStoryScene = true;
                                return;
                            }
                            this.dialogShown = true;
                            this.npcDialogLine = 0;
                            this.eventId = 26;
                            return;
                        }
                        if (this.stage == 40) {
                            this.dialogShown = true;
                            this.npcDialogLine = 0;
                            this.eventId = 32;
                            return;
                        }
                    }
                }
                if (this.dialogShown) {
                    if (this.npcDialogLine < GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
                        this.npcDialogLine++;
                        return;
                    }
                    if (this.npcDialogLine >= GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
                        this.dialogShown = false;
                        // When this reset applies, the close returns early, so event2Branch,
                        // event12Branch and stage18QuestStep are not advanced for this close.
                        if ((this.level < 10) && (this.playerX == 96) && ((this.playerY == 16) || (this.playerY == 0))) {
                            this.playerX = 80;
                            return;
                        }
                        if (playerY == 80 && offsetX == -336 && offsetY == -304 && playerFrameY == 96
                                || playerY == 80 && offsetX == -336 && offsetY == -320 && playerFrameY == 32
                                || playerY == 80 && offsetX == -336 && offsetY == -304 && playerFrameY == 64) {
                            // Each finished talk with the NPC at offsetX -336 moves to its next
                            // branch, wrapping by the number of eventId 2 branches. drawDialog
                            // reads this value the next time.
                            if (this.event2Branch < GameText.dialogueLines[this.eventId].length) {
                                this.event2Branch++;
                            }
                            if (this.event2Branch == GameText.dialogueLines[this.eventId].length) {
                                this.event2Branch = 0;
                            }
                        }
                        if ((playerY == 80 && offsetX == -16 && offsetY == -208 && playerFrameY == 32
                                || playerY == 80 && offsetX == -32 && offsetY == -192 && playerFrameY == 64)
                                && (this.stage == 18)) {
                            if (this.stage18QuestStep <= 1) {
                                if (this.event12Branch < GameText.dialogueLines[this.eventId].length) {
                                    this.event12Branch++;
                                }
                                if (this.event12Branch == GameText.dialogueLines[this.eventId].length) {
                                    this.event12Branch = 0;
                                }
                            }
                            // Closing the stage18QuestStep 2 dialog sets stage18QuestStep to 3. That stops this trigger,
                            // and it hides the sprites that both layers draw only while stage18QuestStep < 3.
                            if (this.stage18QuestStep == 2) {
                                this.stage18QuestStep = 3;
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
                    if (playerY == 80 && offsetX == -160 && offsetY == -416 && playerFrameY == 96
                            || playerY == 80 && offsetX == -176 && offsetY == -432 && playerFrameY == 32
                            || playerY == 80 && offsetX == -192 && offsetY == -416 && playerFrameY == 64) {
                        // Stages 28 and 36 are listed alongside < 28 so that only these three
                        // stages open a dialog from this block.
                        if ((this.stage < 28) || (this.stage == 28) || (this.stage == 36)) {
                            if (this.stage < 28) {
                                this.eventId = 15;
                            }
                            if (this.stage == 28) {
                                // stage28QuestTaken makes drawStatusPanel and drawSelectionHints show their
                                // stage 28 content.
                                this.stage28QuestTaken = true;
                                this.eventId = 23;
                            }
                            if (this.stage == 36) {
                                this.eventId = 25;
                            }
                            this.dialogShown = true;
                            this.npcDialogLine = 0;
                        }
                        // At stage 40 the press only sets inStoryScene and opens no dialog.
                        if (this.stage == 40) {
                            this.inStoryScene = true;
                        }
                        if (this.stage == 42) {
                            this.dialogShown = true;
                            this.npcDialogLine = 0;
                            this.eventId = 33;
                        }
                        // Every stage returns here, so a press at this spot is consumed even when
                        // nothing opens.
                        return;
                    }
                    if (playerY == 80 && offsetX == -80 && offsetY == -176 && playerFrameY == 96
                            || playerY == 80 && offsetX == -96 && offsetY == -192 && playerFrameY == 32
                            || playerY == 80 && offsetX == -112 && offsetY == -176 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.npcDialogLine = 0;
                        this.eventId = 16;
                        return;
                    }
                    if (playerY == 80 && offsetX == -224 && offsetY == -272 && playerFrameY == 32
                            || playerY == 80 && offsetX == -240 && offsetY == -256 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.npcDialogLine = 0;
                        this.eventId = 17;
                        return;
                    }
                    if (playerY == 80 && offsetX == -144 && offsetY == -16 && playerFrameY == 96
                            || playerY == 80 && offsetX == -160 && offsetY == -32 && playerFrameY == 32
                            || playerY == 80 && offsetX == -176 && offsetY == -16 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.npcDialogLine = 0;
                        this.eventId = 18;
                        return;
                    }
                    if (playerY == 112 && offsetX == -32 && offsetY == -480 && playerFrameY == 96
                            || playerY == 128 && offsetX == -48 && offsetY == -480 && playerFrameY == 32
                            || playerY == 112 && offsetX == -64 && offsetY == -480 && playerFrameY == 64) {
                        this.dialogShown = true;
                        this.npcDialogLine = 0;
                        this.eventId = 19;
                        return;
                    }
                    if ((playerY == 80) && (offsetX == -288) && (offsetY == -160) && (playerFrameY == 64)) {
                        this.dialogShown = true;
                        this.npcDialogLine = 0;
                        if (this.stage == 18) {
                            this.eventId = 20;
                            // foxEventStarted lets drawFrontLayer add the two extra stage 18 sprites on this
                            // map while inStoryScene is false.
                            if (!this.foxEventStarted) {
                                this.foxEventStarted = true;
                            }
                        }
                        if (this.stage >= 23) {
                            this.eventId = 35;
                        }
                        return;
                    }
                }
                if (this.dialogShown) {
                    if (this.npcDialogLine < GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
                        this.npcDialogLine++;
                        return;
                    }
                    if (this.npcDialogLine >= GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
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
                if (this.npcDialogLine < GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
                    ++this.npcDialogLine;
                    return;
                }
                if (this.npcDialogLine >= GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
                    this.dialogShown = false;
                    return;
                }
                break;
            case 9:
                if (keyCode != -5 && keyCode != 53 || !this.dialogShown) {
                    break;
                }
                if (this.npcDialogLine < GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
                    ++this.npcDialogLine;
                    return;
                }
                if (this.npcDialogLine >= GameText.dialogueLines[this.eventId][this.dialogBranch].length - 3) {
                    this.dialogShown = false;
                }
                break;
            default:
                break;
        }
    }
	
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
				frameWidth = 0;
				frameHeight = 0;
			default:
				break;
			case 6:
				switch (sub) {
					case 1:
						frameX = x3;
						frameY = y3;
						frameSrcX = 24;
						frameSrcY = 41;
						frameWidth = 19;
						frameHeight = 32;
						break;
					case 2:
						frameX = x3;
						frameY = y3;
						frameSrcX = 119;
						frameSrcY = 0;
						frameWidth = 34;
						frameHeight = 37;
						break;
					case 12:
						frameX = x3;
						frameY = y3;
						frameSrcX = 49;
						frameSrcY = 37;
						frameWidth = 27;
						frameHeight = 9;
				}
				break;
			case 10:
				switch (sub) {
					case 1:
						frameX = x2;
						frameY = y2;
						frameSrcX = 6;
						frameSrcY = 25;
						frameWidth = 18;
						frameHeight = 48;
						break;
					case 2:
						frameX = x2;
						frameY = y2;
						frameSrcX = 85;
						frameSrcY = 0;
						frameWidth = 34;
						frameHeight = 37;
						break;
					case 12:
						frameX = x2;
						frameY = y2;
						frameSrcX = 129;
						frameSrcY = 37;
						frameWidth = 31;
						frameHeight = 27;
				}
				break;
			case 12:
				switch (sub) {
					case 1:
						frameX = x1;
						frameY = y1;
						frameSrcX = 0;
						frameSrcY = 57;
						frameWidth = 6;
						frameHeight = 16;
						break;
					case 2:
						frameX = x1;
						frameY = y1;
						frameSrcX = 69;
						frameSrcY = 0;
						frameWidth = 16;
						frameHeight = 37;
						break;
					case 12:
						frameX = x1;
						frameY = y1;
						frameSrcX = 49;
						frameSrcY = 46;
						frameWidth = 15;
						frameHeight = 13;
				}
		}
		
		// Draws from fields shared with the other helpers, so a sub that matched nothing reuses
		// whatever another helper last set.
		GameCanvas.drawRegion(g, img, frameX, frameY, frameSrcX, frameSrcY, frameWidth, frameHeight);
	}
	// 两段帧动画
	private void drawSlotFrame(Graphics g, int sub, Image img, int x1, int x2, int y1, int y2) {
		// Same countdown as drawItemFrame, with key frames at steps 8 then 5.
		if (animStep > 0) {
			--animStep;
		}
		
		switch (animStep) {
			case 0:
				frameWidth = 0;
				frameHeight = 0;
			default:
				break;
			case 5:
				switch (sub) {
					case 1:
						frameX = x2;
						frameY = y2;
						frameSrcX = 16;
						frameSrcY = 0;
						frameWidth = 16;
						frameHeight = 25;
						break;
					case 2:
						frameX = x2;
						frameY = y2;
						frameSrcX = 31;
						frameSrcY = 0;
						frameWidth = 44;
						frameHeight = 34;
						break;
					case 3:
						frameX = x2;
						frameY = y2;
						frameSrcX = 91;
						frameSrcY = 0;
						frameWidth = 30;
						frameHeight = 34;
						break;
					case 11:
						frameX = x2;
						frameY = y2;
						frameSrcX = 98;
						frameSrcY = 53;
						frameWidth = 31;
						frameHeight = 30;
				}
				break;
			case 8:
				switch (sub) {
					case 1:
						frameX = x1;
						frameY = y1;
						frameSrcX = 0;
						frameSrcY = 0;
						frameWidth = 16;
						frameHeight = 25;
						break;
					case 2:
						frameX = x1;
						frameY = y1;
						frameSrcX = 0;
						frameSrcY = 57;
						frameWidth = 6;
						frameHeight = 16;
						break;
					case 3:
						frameX = x1;
						frameY = y1;
						frameSrcX = 75;
						frameSrcY = 0;
						frameWidth = 16;
						frameHeight = 34;
						break;
					case 11:
						frameX = x1;
						frameY = y1;
						frameSrcX = 67;
						frameSrcY = 53;
						frameWidth = 31;
						frameHeight = 30;
				}
		}
		
		GameCanvas.drawRegion(g, img, frameX, frameY, frameSrcX, frameSrcY, frameWidth, frameHeight);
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
				frameWidth = 0;
				frameHeight = 0;
			default:
				break;
			case 2:
				switch (sub) {
					case 1:
						frameX = x;
						frameY = y;
						frameSrcX = 43;
						frameSrcY = 59;
						frameWidth = 19;
						frameHeight = 14;
						break;
					case 13:
						frameX = x;
						frameY = y;
						frameSrcX = 49;
						frameSrcY = 59;
						frameWidth = 18;
						frameHeight = 24;
				}
				break;
			case 4:
				switch (sub) {
					case 1:
						frameX = x1;
						frameY = y1;
						frameSrcX = 70;
						frameSrcY = 36;
						frameWidth = 50;
						frameHeight = 37;
						break;
					case 13:
						frameX = x1;
						frameY = y1;
						frameSrcX = 30;
						frameSrcY = 25;
						frameWidth = 19;
						frameHeight = 58;
				}
				break;
			case 6:
				switch (sub) {
					case 1:
						frameX = x2;
						frameY = y2;
						frameSrcX = 70;
						frameSrcY = 36;
						frameWidth = 50;
						frameHeight = 37;
						break;
					case 13:
						frameX = x2;
						frameY = y2;
						frameSrcX = 11;
						frameSrcY = 25;
						frameWidth = 19;
						frameHeight = 58;
				}
				break;
			case 8:
				switch (sub) {
					case 1:
						frameX = x3;
						frameY = y3;
						frameSrcX = 43;
						frameSrcY = 36;
						frameWidth = 27;
						frameHeight = 23;
						break;
					case 13:
						frameX = x3;
						frameY = y3;
						frameSrcX = 0;
						frameSrcY = 25;
						frameWidth = 11;
						frameHeight = 58;
				}
		}
		
		GameCanvas.drawRegion(g, img, frameX, frameY, frameSrcX, frameSrcY, frameWidth, frameHeight);
	}
	
	// 四段帧动画(计时20/18/14/7时切换)
	private void drawCursorFrame(Graphics g, Image img, int x1, int x2, int x3, int x4, int y1, int y2, int y3, int y4) {
		if (animStep > 0) {
			--animStep;
		}
		
		switch (animStep) {
			case 0:
				frameWidth = 0;
				frameHeight = 0;
			default:
				break;
			case 7:
				frameX = x4;
				frameY = y4;
				frameSrcX = 0;
				frameSrcY = 0;
				frameWidth = 15;
				frameHeight = 13;
				break;
			case 14:
				frameX = x3;
				frameY = y3;
				frameSrcX = 15;
				frameSrcY = 0;
				frameWidth = 14;
				frameHeight = 13;
				break;
			case 18:
				frameX = x2;
				frameY = y2;
				frameSrcX = 29;
				frameSrcY = 0;
				frameWidth = 25;
				frameHeight = 25;
				break;
			case 20:
				frameX = x1;
				frameY = y1;
				frameSrcX = 54;
				frameSrcY = 0;
				frameWidth = 15;
				frameHeight = 13;
				break;
		}
		
		GameCanvas.drawRegion(g, img, frameX, frameY, frameSrcX, frameSrcY, frameWidth, frameHeight);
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
			GameCanvas.drawRegion(g, img, x, y, sub, 0, width, height);
		}
		
	}
	
	// 在指定位置按确认键时拾取物品并弹出提示
	private void checkCollectible(int keyCode) {
		// Only in mapId 5 up to stage 18, on key -5 or 53. Each spot's flag is set once and never
		// cleared here, so each piece of wood is counted only once. The else-if chain picks up at most one
		// spot per press.
		if (mapId == 5 && stage <= 18 && (keyCode == -5 || keyCode == 53)) {
			// Each group lists several position tuples that lead to the same spot, and all of them
			// share collectedFlags[0].
			if ((playerX == 80 && playerY == 48 && offsetX == -256 && offsetY == 0 && playerFrameY == 64 ||
					playerX == 80 && playerY == 32 && offsetX == -240 && offsetY == 0 && playerFrameY == 0 ||
					playerX == 80 && playerY == 48 && offsetX == -224 && offsetY == 0 && playerFrameY == 96 ||
					playerX == 80 && playerY == 64 && offsetX == -240 && offsetY == 0 && playerFrameY == 32) &&
					collectedFlags[0] == 0) {
				++woodCount;
				collectedFlags[0] = 1;
				actionPending = true;
				pendingAction = 1;
			} else if ((playerX == 80 && playerY == 0 && offsetX == -128 && offsetY == 0 && playerFrameY == 64 ||
					playerX == 80 && playerY == 0 && offsetX == -96 && offsetY == 0 && playerFrameY == 96 ||
					playerX == 80 && playerY == 16 && offsetX == -112 && offsetY == 0 && playerFrameY == 32) &&
					collectedFlags[1] == 0) {
				++woodCount;
				collectedFlags[1] = 1;
				actionPending = true;
				pendingAction = 1;
			} else if ((playerX == 64 && playerY == 64 && offsetX == 0 && offsetY == 0 && playerFrameY == 64 ||
					playerX == 48 && playerY == 48 && offsetX == 0 && offsetY == 0 && playerFrameY == 0 ||
					playerX == 32 && playerY == 64 && offsetX == 0 && offsetY == 0 && playerFrameY == 96 ||
					playerX == 48 && playerY == 80 && offsetX == 0 && offsetY == 0 && playerFrameY == 32) &&
					collectedFlags[2] == 0) {
				++woodCount;
				collectedFlags[2] = 1;
				actionPending = true;
				pendingAction = 1;
			} else if (playerX == 16 && playerY == 80 && offsetX == 0 && offsetY == -48 && playerFrameY == 64 &&
					collectedFlags[3] == 0) {
				++woodCount;
				collectedFlags[3] = 1;
				actionPending = true;
				pendingAction = 1;
			} else if ((playerX == 80 && playerY == 160 && offsetX == -64 && offsetY == -48 && playerFrameY == 64 ||
					playerX == 80 && playerY == 144 && offsetX == -48 && offsetY == -48 && playerFrameY == 0 ||
					playerX == 80 && playerY == 160 && offsetX == -32 && offsetY == -48 && playerFrameY == 96) &&
					collectedFlags[4] == 0) {
				++woodCount;
				collectedFlags[4] = 1;
				actionPending = true;
				pendingAction = 1;
			}
		}
		
	}
	
	// 绘制当前提示框
	private void drawNoticeBox(Graphics g) {
		// An unmatched pendingAction, including -1, draws nothing.
		switch (pendingAction) {
			case 0:
				drawLabeledValue(g, GameText.armorNames[0], 1);
				break;
			case 1:
				drawDialogWithDetail(g, GameText.uiLabels[2], 1, GameText.uiLabels[12]);
				break;
			case 2:
				// Shows the running woodCount; handleActionKey resets it to 0 when this box is
				// closed.
				drawLabeledValue(g, GameText.consumableNames[0], woodCount);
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
					woodCount = 0;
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
					cutsceneTick = 0;
					cutscenePhase = 1;
					offsetX = -256;
					offsetY = -224;
					playerX = 80;
					playerY = 80;
					inStoryScene = false;
					// Saved after the new stage and position are set, so a reload resumes at stage
					// 18.
					saveGame();
					break;
				case 4:
					actionPending = false;
					pendingAction = -1;
					// Setting stage28QuestItems[0] hides the mapId 3 item in drawAct28 and stops
					// checkTransition from offering it again.
					stage28QuestItems[0] = 1;
					break;
				case 5:
					actionPending = false;
					pendingAction = -1;
					stage28QuestItems[1] = 1;
					break;
				case 6:
					actionPending = false;
					pendingAction = -1;
					inStoryScene = false;
					dialogCount = 0;
					stage = 31;
					saveGame();
					break;
				case 7:
					actionPending = false;
					pendingAction = -1;
					dialogCount = 0;
					stage = 33;
					// Matches the 3 and 3 shown by drawNoticeBox case 7.
					itemCounts[4] += 3;
					itemCounts[5] += 3;
					inStoryScene = false;
					saveGame();
					break;
				case 8:
					actionPending = false;
					pendingAction = -1;
					dialogCount = 0;
					stage = 40;
					inStoryScene = false;
					saveGame();
					break;
				case 9:
					actionPending = false;
					pendingAction = -1;
					dialogCount = 0;
					cutscenePhase = 1;
					sceneMoveOffset = 0;
					animStep = 0;
					shakeY = 0;
					shakeX = 0;
					savedX = 80;
					savedY = 80;
					// The current offsets are copied here before stage 54 takes over.
					savedOffsetX = offsetX;
					savedOffsetY = offsetY;
					spriteFrameOffset = 0;
					stage = 54;
					inStoryScene = false;
					inBattle = true;
					bossFight = true;
					// Matches the 200, 100, 30 and 10 shown by drawNoticeBox case 9.
					playerMaxHp += 200;
					playerHp = playerMaxHp;
					playerMaxMp += 100;
					playerMp = playerMaxMp;
					attackPower += 30;
					ac += 10;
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
		GameCanvas.drawRegion(g, uiSheet, 20, 30, 0, 0, 68, 50);
		GameCanvas.drawRegion(g, uiSheet, 88, 30, 108, 0, 68, 50);
		GameCanvas.drawRegion(g, uiSheet, 20, 80, 0, 9, 68, 40);
		GameCanvas.drawRegion(g, uiSheet, 88, 80, 108, 9, 68, 40);
		GameCanvas.drawRegion(g, uiSheet, 20, 120, 0, 9, 68, 20);
		GameCanvas.drawRegion(g, uiSheet, 88, 120, 108, 9, 68, 20);
		GameCanvas.drawRegion(g, uiSheet, 20, 140, 0, 9, 68, 50);
		GameCanvas.drawRegion(g, uiSheet, 88, 140, 108, 9, 68, 50);
	}
	
	// 在屏幕范围内绘制尚未拾取的物品
	private void drawAct28(Graphics g) {
		// An icon is drawn only while its stage28QuestItems flag is 0. Its x may be as low as -16, so an
		// icon partly off the left edge still shows.
		switch (mapId) {
			case 3:
				if (16 + offsetX >= -16 && 16 + offsetX <= GameCanvas.screenWidth && 
						16 + offsetY >= 0 && 16 + offsetY <= GameCanvas.screenHeight && stage28QuestItems[0] == 0) {
					GameCanvas.drawRegion(g, uiSheet, 16 + offsetX, 16 + offsetY, 104, 67, 16, 16);
				}
				break;
			case 4:
				if (32 + offsetX >= -16 && 32 + offsetX <= GameCanvas.screenWidth && 
						112 + offsetY >= 0 && 112 + offsetY <= GameCanvas.screenHeight && stage28QuestItems[1] == 0) {
					GameCanvas.drawRegion(g, uiSheet, 32 + offsetX, 112 + offsetY, 104, 67, 16, 16);
				}
		}
		
	}
	
	// 阶段28时检查是否到达物品位置
	private void checkTransition() {
		// stage28QuestItems[2] is only refreshed while stage is 28.
		if (stage == 28) {
			switch (mapId) {
				case 3:
					if ((playerX == 16 && playerY == 16 && offsetX == 0 && offsetY == 0 ||
							playerX == 32 && playerY == 0 && offsetX == 0 && offsetY == 0) &&
							stage28QuestItems[0] == 0) {
						actionPending = true;
						pendingAction = 4;
					}
					break;
				case 4:
					if ((playerX == 32 && playerY == 80 && offsetX == 0 && offsetY == -32 ||
							playerX == 48 && playerY == 80 && offsetX == 0 && offsetY == -16) &&
							stage28QuestItems[1] == 0) {
						actionPending = true;
						pendingAction = 5;
					}
			}
			
			// Mirrors whether any itemCounts[3] is held; it is recomputed on every call.
			if (itemCounts[3] > 0) {
				stage28QuestItems[2] = 1;
			} else {
				stage28QuestItems[2] = 0;
			}
		}
		
	}
	
	// 在指定位置按确认键时打开对应菜单
	private void checkMenuEntry(int keyCode) {
		if (mapId == 6 && (keyCode == -5 || keyCode == 53)) {
			// Menus open only when none is open. The position checks are tried in turn, and a
			// later match would overwrite an earlier one.
			if (shopKind == 0) {
				if (playerY == 80 && offsetX == -80 && offsetY == -304 && playerFrameY == 96 
						|| playerY == 80 && offsetX == -96 && offsetY == -320 && playerFrameY == 32) {
					shopKind = 1;
					// The category menu's rows sit at 80, 100 and 120. The other menus start their
					// cursor at 50.
					listCursorY = 80;
				}
				
				if (playerY == 32 && offsetX == -384 && offsetY == 0 && playerFrameY == 96) {
					shopKind = 2;
					listCursorY = 50;
				}
				
				if (playerY == 80 && offsetX == -352 && offsetY == -192 && playerFrameY == 96 
						|| playerY == 80 && offsetX == -384 && offsetY == -192 && playerFrameY == 64) {
					shopKind = 3;
					listCursorY = 50;
				}
				
				if (playerY == 112 && offsetX == -288 && offsetY == -480 && playerFrameY == 96 
						|| playerY == 128 && offsetX == -304 && offsetY == -480 && playerFrameY == 32 
						|| playerY == 112 && offsetX == -320 && offsetY == -480 && playerFrameY == 64) {
					shopKind = 4;
					listCursorY = 50;
				}
			}
		}
		
	}
	
	// 菜单按键处理
	private void handleMenuKey(int keyCode) {
		// shopKind 1 is a two-level menu: category selection first, then a list for the chosen
		// kind. Indexes 2 to 4 go straight to their list.
		switch (shopKind) {
			case 1:
				switch (pawnCategory) {
					case 0:
						switch (keyCode) {
							case -6:
								shopKind = 0;
								break;
							case -5:
							case 53:
								// A cursor off the 80/100/120 rows leaves pawnCategory at 0, but
								// the cursor is still reset to 50.
								switch (listCursorY) {
									case 80:
										pawnCategory = 1;
										break;
									case 100:
										pawnCategory = 2;
										break;
									case 120:
										pawnCategory = 3;
								}
								
								listCursorY = 50;
								break;
							case -2:
							case 56:
								// Moves down one 20-pixel row, wrapping from 120 back to 80. For
								// example, 120 + 20 = 140 becomes 80.
								listCursorY += 20;
								if (listCursorY > 120) {
									listCursorY = 80;
								}
								break;
							case -1:
							case 50:
								listCursorY -= 20;
								if (listCursorY < 80) {
									listCursorY = 120;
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
		switch (shopKind) {
			case 1:
				switch (pawnCategory) {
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
		GameCanvas.drawRegion(g, uiSheet, 35, listCursorY, 52, 134, 25, 11);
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
		
		GameCanvas.drawRegion(g, uiSheet, 35, listCursorY, 52, 134, 25, 11);
	}

    // Main gameplay screen: map exploration, sprite encounters, battle, and shop.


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
			pawnCategory = 0;
			listCursorY = 80;
			return;
		case -5:
		case 53:
			// Rows sit at 50 + 18 * k for k 0 to 6 (50, 68, ... 158). Sell positions are 1-based
			// among owned items.
			if (listCursorY == 50) {
				sellItem(counts, prices, 1);
			}
			if (listCursorY == 68) {
				sellItem(counts, prices, 2);
			}
			if (listCursorY == 86) {
				sellItem(counts, prices, 3);
			}
			if (listCursorY == 104) {
				sellItem(counts, prices, 4);
			}
			if (listCursorY == 122) {
				sellItem(counts, prices, 5);
			}
			if (listCursorY == 140) {
				sellItem(counts, prices, 6);
			}
			if (listCursorY == 158) {
				sellItem(counts, prices, 7);
			}
			break;
		case -2:
		case 56:
			if (countNonZero(counts) > 0) {
				listCursorY += 18;
				// The cursor wraps inside the owned items only: with 3 owned, the last row is (3 -
				// 1) * 18 + 50 = 86. With nothing owned the cursor stays put.
				if (listCursorY > (countNonZero(counts) - 1) * 18 + 50) {
					listCursorY = 50;
					return;
				}
			}
			break;
		case -1:
		case 50:
			if (countNonZero(counts) > 0) {
				listCursorY -= 18;
				if (listCursorY < 50) {
					listCursorY = (countNonZero(counts) - 1) * 18 + 50;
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
				listCursorY = 50;
				return;
			}
		}
	}

	/**
	 * Render shop list — item names with their price doubled.
	 */
	private void drawShopList(Graphics g, String[] names, short[] counts) {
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
			g.drawString(" " + (counts[i] << 1), 120, i * 18 + 46, 0);
		}

		// Cursor
		GameCanvas.drawRegion(g, uiSheet, 35, listCursorY, 52, 134, 25, 11);

		// Trade result message
		if (messageFrames > 0) {
			// Both counters step toward zero once per draw, so a value of 8 or -8 keeps its
			// message up for 8 frames.
			messageFrames--;
			g.setColor(0xFF0000);
			g.drawString("\u94b1\u4e0d\u591f\u3002\u3002\u3002", 60, 80, 0);
		}
		if (messageFrames < 0) {
			messageFrames++;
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
			shopKind = 0;
			return;
		case -5:
		case 53:
			if (listCursorY == 50) {
				buyItem(counts, prices, 0);
			}
			if (listCursorY == 68) {
				buyItem(counts, prices, 1);
			}
			if (listCursorY == 86) {
				buyItem(counts, prices, 2);
			}
			if (listCursorY == 104) {
				buyItem(counts, prices, 3);
			}
			if (listCursorY == 122) {
				buyItem(counts, prices, 4);
			}
			if (listCursorY == 140) {
				buyItem(counts, prices, 5);
			}
			if (listCursorY == 158) {
				buyItem(counts, prices, 6);
			}
			break;
		case -2:
		case 56:
			listCursorY += 18;
			if (listCursorY > 158) {
				listCursorY = 50;
				return;
			}
			break;
		case -1:
		case 50:
			listCursorY -= 18;
			if (listCursorY < 50) {
				listCursorY = 158;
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
					messageFrames = -8;
					return;
				}
				messageFrames = 8;
				return;
			}
			if (index == 5) {
				equipRequested = true;
				equipKind = 1;
				return;
			}
			if (index == 6) {
				equipRequested = true;
				equipKind = 2;
				return;
			}
		} else if (counts == armorCounts) {
			if (index != 5 && index != 6) {
				if (coins > prices[index] * 2) {
					coins -= prices[index] * 2;
					counts[index]++;
					messageFrames = -8;
					return;
				}
				messageFrames = 8;
				return;
			}
			if (index == 5) {
				equipRequested = true;
				equipKind = 3;
				return;
			}
			if (index == 6) {
				equipRequested = true;
				equipKind = 4;
				return;
			}
		} else {
			if (coins > prices[index] * 2) {
				coins -= prices[index] * 2;
				counts[index]++;
				messageFrames = -8;
				return;
			}
			messageFrames = 8;
		}
	}

	
	// ══════════════════════════════════════════════════════════════
	// SPRITE MANAGEMENT
	// ══════════════════════════════════════════════════════════════

	/** Ensure a sprite array has non-null entries. */
	private void createMobs(Mob[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] == null) {
				sprites[i] = new Mob();
			}
		}
	}

	/**
	 * Initialize sprite array from LookupTables.
	 *
	 * @param sprites  target sprite array
	 * @param group    offset into mobTables/mobStartPoints
	 */
	private void initSprites(Mob[] sprites, int group) {
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].x = LookupTables.mobStartPoints[group][i][0];
			sprites[i].y = LookupTables.mobStartPoints[group][i][1];
			sprites[i].srcX  = LookupTables.mobTables[group][0][0];
			sprites[i].srcY  = LookupTables.mobTables[group][0][1];
			sprites[i].width  = LookupTables.mobTables[group][0][12];
			sprites[i].height = LookupTables.mobTables[group][0][13];
			sprites[i].hp  = LookupTables.mobTables[group][4][0];
			sprites[i].timer  = mobRespawnDelay;
			sprites[i].reward  = LookupTables.mobTables[group][5][0];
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
	private void drawSprites(Graphics g, Image sheet, Mob[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i].hp > 0) {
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
				if (!isBusy()) {
					updateMobMovement(sprites, i);
				}
			} else if (!isBusy()) {
				// Dead sprite: respawn timer
				drawMobGroup(sprites, i);
			}
		}
	}

	/**
	 * Walk a sprite left and right, pausing and turning around periodically.
	 */
	private void updateMobMovement(Mob[] sprites, int slot) {
		int group = 0;
		int turnDelay = 0;
		// Stages other than 5, 8, 9 and 10 leave group 0 and turnDelay 0, so the phase then
		// changes on every tick.
		switch (mapId) {
		case 5:
			group = 0;
			if (sprites == mobsA) turnDelay = 32;
			if (sprites == mobsB)  turnDelay = 40;
			break;
		case 8:
			group = 2;
			if (sprites == mobsA) turnDelay = 32;
			if (sprites == mobsB)  turnDelay = 40;
			break;
		case 9:
			group = 4;
			if (sprites == mobsA) turnDelay = 32;
			if (sprites == mobsB)  turnDelay = 40;
			break;
		case 10:
			group = 6;
			if (sprites == mobsA) turnDelay = 32;
			if (sprites == mobsB)  turnDelay = 40;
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
				if (sprites == mobsA) {
					animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
				}
				if (sprites == mobsB) {
					if (mapId >= 9) {
						animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
					} else {
						animateMobTwoFrames(sprites, group + 1, slot, 2, 4, 1);
					}
				}
				return;
			case 2:
				if (sprites == mobsA) {
					animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
				}
				if (sprites == mobsB) {
					if (mapId >= 9) {
						animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
					} else {
						animateMobTwoFrames(sprites, group + 1, slot, 8, 10, 7);
					}
				}
				return;
			}
			return;
		case 1:
			if (sprites == mobsA) {
				animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
			}
			if (sprites == mobsB) {
				if (mapId >= 9) {
					animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
				} else {
					animateMobTwoFrames(sprites, group + 1, slot, 2, 4, 1);
				}
			}
			sprites[slot].x -= 2;
			return;
		case 2:
			if (sprites == mobsA) {
				animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
			}
			if (sprites == mobsB) {
				if (mapId >= 9) {
					animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
				} else {
					animateMobTwoFrames(sprites, group + 1, slot, 8, 10, 7);
				}
			}
			sprites[slot].x += 2;
			return;
		case 3:
			if (sprites == mobsA) {
				animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
			}
			if (sprites == mobsB) {
				if (mapId >= 9) {
					animateMobWalk(sprites, group, slot, 0, 2, 4, 1);
				} else {
					animateMobTwoFrames(sprites, group + 1, slot, 2, 4, 1);
				}
			}
			break;
		case 4:
			if (sprites == mobsA) {
				animateMobWalk(sprites, group, slot, 6, 8, 10, 7);
			}
			if (sprites == mobsB) {
				if (mapId >= 9) {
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
	private static void animateMobTwoFrames(Mob[] sprites, int group, int slot, int frameA, int frameB, int rowIndex) {
		// A width that differs from the table marks a switch to another frame set, so size and
		// source are reloaded. Two sets with equal width would not trigger this.
		if (sprites[slot].width != LookupTables.mobTables[group][0][12]) {
			sprites[slot].width  = LookupTables.mobTables[group][0][12];
			sprites[slot].height = LookupTables.mobTables[group][0][13];
			sprites[slot].srcX   = LookupTables.mobTables[group][0][frameA];
			sprites[slot].srcY   = LookupTables.mobTables[group][0][rowIndex];
		}
		sprites[slot].tick++;
		// The frame toggles once every 5 ticks.
		if (sprites[slot].tick > 4) {
			sprites[slot].srcX = sprites[slot].srcX == LookupTables.mobTables[group][0][frameA]
					? LookupTables.mobTables[group][0][frameB]
					: LookupTables.mobTables[group][0][frameA];
			sprites[slot].srcY = LookupTables.mobTables[group][0][rowIndex];
			sprites[slot].tick = 0;
		}
	}

	/**
	 * Four-step walk cycle: frameA, frameB, frameA, frameC.
	 */
	private static void animateMobWalk(Mob[] sprites, int group, int slot, int frameA, int frameB, int frameC, int rowIndex) {
		if (sprites[slot].width != LookupTables.mobTables[group][0][12]) {
			sprites[slot].width  = LookupTables.mobTables[group][0][12];
			sprites[slot].height = LookupTables.mobTables[group][0][13];
			sprites[slot].srcX   = LookupTables.mobTables[group][0][frameA];
			sprites[slot].srcY   = LookupTables.mobTables[group][0][rowIndex];
		}
		sprites[slot].tick++;
		if (sprites[slot].tick > 4) {
			sprites[slot].frame++;
			// frame cycles 1 to 4, giving A, B, A, C. It starts at 0, so the first advance shows
			// frameA.
			if (sprites[slot].frame > 4) {
				sprites[slot].frame = 1;
			}
			sprites[slot].srcY = LookupTables.mobTables[group][0][rowIndex];
			sprites[slot].tick = 0;
			switch (sprites[slot].frame) {
			case 1:
				sprites[slot].srcX = LookupTables.mobTables[group][0][frameA];
				return;
			case 2:
				sprites[slot].srcX = LookupTables.mobTables[group][0][frameB];
				return;
			case 3:
				sprites[slot].srcX = LookupTables.mobTables[group][0][frameA];
				return;
			case 4:
				sprites[slot].srcX = LookupTables.mobTables[group][0][frameC];
				break;
			}
		}
	}

	/**
	 * Reset dead sprites to initial state after timer expires.
	 */
	private void drawMobGroup(Mob[] sprites, int slot) {
		if (sprites[slot].timer > 0) {
			sprites[slot].timer--;
		}
		// After mobRespawnDelay ticks (200 at start) the sprite returns with the life value from its
		// group's table.
		if (sprites[slot].timer <= 0) {
			// Respawn from initial data
			switch (mapId) {
			case 5:
				if (sprites == mobsA) sprites[slot].hp = LookupTables.mobTables[0][4][0];
				if (sprites == mobsB)   sprites[slot].hp = LookupTables.mobTables[1][4][0];
				break;
			case 8:
				if (sprites == mobsA) sprites[slot].hp = LookupTables.mobTables[2][4][0];
				if (sprites == mobsB)   sprites[slot].hp = LookupTables.mobTables[3][4][0];
				break;
			case 9:
				if (sprites == mobsA) sprites[slot].hp = LookupTables.mobTables[4][4][0];
				if (sprites == mobsB)   sprites[slot].hp = LookupTables.mobTables[5][4][0];
				break;
			case 10:
				if (sprites == mobsA) sprites[slot].hp = LookupTables.mobTables[6][4][0];
				if (sprites == mobsB)   sprites[slot].hp = LookupTables.mobTables[7][4][0];
				break;
			}
			sprites[slot].timer = mobRespawnDelay;
		}
	}

	/**
	 * Check living sprites against the player hitbox and start an encounter.
	 */
	private void checkSpriteHits(Mob[] sprites) {
		if (mapId == 5 || mapId == 8 || mapId == 9 || mapId == 10) {
			// The loop doesn't stop at the first hit, so when several sprites overlap, the last
			// one sets enemyIndex.
			for (int i = 0; i < sprites.length; ++i) {
				// The player hitbox is 21 x 32 at (playerX, playerY) in screen space. The
				// comparisons are strict, so edges that only touch don't count.
				if (sprites[i].hp > 0
						&& sprites[i].x + offsetX + sprites[i].width > playerX
						&& sprites[i].x + offsetX < playerX + 21
						&& sprites[i].y + offsetY + sprites[i].height > playerY
						&& sprites[i].y + offsetY < playerY + 32) {
					// COLLISION!
					inBattle = true;
					playerFrameX = 0;
					playerFrameY  = 0x00000060;
					// Player position and scroll are kept so the map can be restored after the
					// encounter.
					savedX = playerX;
					savedY = playerY;
					savedOffsetX = offsetX;
					savedOffsetY = offsetY;
					listCursorY = 50;
					enemyIndex = i;
					// enemyGroup is the table group. mobsA take the even group of
					// their stage (0, 2, 4, 6) and mobsB the next odd one, matching
					// updateMobMovement.
					switch (mapId) {
					case 5:
						if (sprites == mobsA) enemyGroup = 0;
						if (sprites == mobsB) enemyGroup = 1;
						break;
					case 8:
						if (sprites == mobsA) enemyGroup = 2;
						if (sprites == mobsB) enemyGroup = 3;
						break;
					case 9:
						if (sprites == mobsA) enemyGroup = 4;
						if (sprites == mobsB) enemyGroup = 5;
						break;
					case 10:
						if (sprites == mobsA) enemyGroup = 6;
						if (sprites == mobsB) enemyGroup = 7;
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
	 * Load a boss from bossTables.
	 */
	private void loadBoss(int slot) {
		// bossTables row layout used here and in battle: 0-1 position, 2 and 3 the alternating
		// source X values, 4 source Y, 5-6 size, 7-11 battle frames, 24 life, 25 reward.
		bossMob.x     = LookupTables.bossTables[slot][0];
		bossMob.y     = LookupTables.bossTables[slot][1];
		bossMob.srcX    = LookupTables.bossTables[slot][2];
		bossMob.srcY  = LookupTables.bossTables[slot][4];
		bossMob.width  = LookupTables.bossTables[slot][5];
		bossMob.height = LookupTables.bossTables[slot][6];
		bossMob.hp   = LookupTables.bossTables[slot][24];
		bossMob.reward     = LookupTables.bossTables[slot][25];
		// advanceBossFrame and animateEnemyIdle read this row later, so it must be set before
		// either runs.
		bossIndex = (byte) slot;
		bossMob.tick  = 0;
	}

	/**
	 * Draw the boss for the current stage and room if it is still unlocked.
	 */
	private void drawBackground(Graphics g) {
		switch (mapId) {
		case 8:
			// Each stage shows its boss in one room only while its bossAlive entry is still 1.
			// Stage 11 draws without a collision check.
			if (stage == 27 && bossAlive[0] == 1) {
				drawBoss(g);
				checkBossCollision();
			}
			break;
		case 9:
			if (stage == 42 && bossAlive[2] == 1) {
				drawBoss(g);
				checkBossCollision();
			}
			break;
		case 10:
			if (stage == 43 && bossAlive[3] == 1) {
				drawBoss(g);
				checkBossCollision();
			}
			break;
		case 11:
			if (stage == 49 && bossAlive[4] == 1) {
				drawBoss(g);
			}
			if (stage == 51 && bossAlive[6] == 1 && offsetY < -256 && !inStoryScene) {
				drawBoss(g);
			}
			break;
		}
	}

	/**
	 * Check boss collision with player hitbox.
	 */
	private void checkBossCollision() {
		if (bossMob.x + offsetX + bossMob.width > playerX
				&& bossMob.x + offsetX < playerX + 21
				&& bossMob.y + offsetY + bossMob.height > playerY
				&& bossMob.y + offsetY < playerY + 32) {
			// bossIndex 1 never sets inStoryScene; 0, 2 and 3 do on contact.
			switch (bossIndex) {
			case 0: inStoryScene = true; break;
			case 1: return;
			case 2: inStoryScene = true; break;
			case 3: inStoryScene = true; break;
			}
		}
	}

	/**
	 * Draw boss sprite with animation.
	 */
	private void drawBoss(Graphics g) {
		if (bossMob.x + offsetX >= -16
				&& bossMob.x + offsetX <= GameCanvas.screenWidth
				&& bossMob.y + offsetY >= 0
				&& bossMob.y + offsetY <= GameCanvas.screenHeight) {
			GameCanvas.drawRegion(g, bossImage,
					bossMob.x + offsetX, bossMob.y + offsetY,
					bossMob.srcX, bossMob.srcY,
					bossMob.width, bossMob.height);
		}
		advanceBossFrame();
	}

	/**
	 * Boss 2-frame alternation animation.
	 */
	private void advanceBossFrame() {
		bossMob.tick++;
		if (bossMob.tick > 10) {
			// Toggles between columns 2 and 3 every 11 ticks.
			bossMob.srcX = (bossMob.srcX == LookupTables.bossTables[bossIndex][2]
					? LookupTables.bossTables[bossIndex][3]
					: LookupTables.bossTables[bossIndex][2]);
			bossMob.tick = 0;
		}
	}

	// ══════════════════════════════════════════════════════════════
	// BATTLE SCREEN
	// ══════════════════════════════════════════════════════════════

	/**
	 * Draw battle screen.
	 */
	private void drawBattleScreen(Graphics g) {
		// Transition effect
		if (battleTicks < 22) {
			// The first 22 frames of a battle draw only the stripe transition. The battle itself
			// starts on frame 23.
			battleTicks++;
			drawTransition(g);
			return;
		}

		// Draw battle background
		drawBattleBackdrop(g);

		// Draw battler and phase layout
		drawBattleEnemy(g);
		drawBattlePlayer(g);

		// Draw header and battle state
		if (inBattle) {
			drawHeader(g);
			drawBattlePanel(g);
			drawAttackEffect(g);
		}

		// Start battle music based on state
		if (battleMenuState >= 0 && battleMenuState <= 3) playMidi((byte) 2);
		if (battleMenuState == 4 || battleMenuState == 5) playMidi((byte) 3);
		if (battleMenuState == 6) playMidi((byte) 4);
	}

	/**
	 * Draw battle background decorations.
	 */
	private void drawBattleBackdrop(Graphics g) {
		// Stage-specific background elements
		switch (mapId) {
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
				GameCanvas.drawRegion(g, spriteSheet, i * 16, 84, 32, 128, 16, 16);
				GameCanvas.drawRegion(g, spriteSheet, i * 16, 164, 16, 112, 16, 16);
			}
			break;
		}

		// Black top and bottom bars
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, 84);
		g.fillRect(0, 180, GameCanvas.screenWidth, GameCanvas.screenHeight - 180);

		// Sprite frames
		switch (mapId) {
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
			GameCanvas.drawRegion(g, spriteSheet, 152, 98, 32, 0, 16, 16);
			break;
		}
	}

	/**
	 * Draw a two-band decorative panel.
	 */
	private void drawPanel(Graphics g, int x, int groundRow) {
		GameCanvas.drawRegion(g, spriteSheet, x, groundRow, 0, 160, 53, 48);
		GameCanvas.drawRegion(g, spriteSheet, x + 16, groundRow + 48, 128, 64, 16, 16);
	}

	/**
	 * Draw a multi-band decorative frame.
	 */
	private void drawFrame(Graphics g, int x, int y) {
		GameCanvas.drawRegion(g, spriteSheet, x, y, 0, 80, 32, 16);
		GameCanvas.drawRegion(g, spriteSheet, x, y + 16, 32, 80, 32, 16);
		GameCanvas.drawRegion(g, spriteSheet, x, y + 32, 80, 64, 16, 16);
		GameCanvas.drawRegion(g, spriteSheet, x + 16, y + 32, 64, 80, 16, 16);
	}

	/**
	 * Draw battle header with progress bars.
	 */
	private void drawHeader(Graphics g) {
		// Background
		GameCanvas.drawRegion(g, uiSheet, 0, 0, 0, 147, 78, 34);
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
		updateBarWidths();

		// Upper bar
		GameCanvas.drawRegion(g, uiSheet, 29, 7, 78, 147, hpBarWidth, 7);
		// Lower bar
		GameCanvas.drawRegion(g, uiSheet, 29, 20, 78, 154, mpBarWidth, 7);
	}

	/**
	 * Scale progress bar widths from value and maximum.
	 */
	private void updateBarWidths() {
		// Bar A
		if (playerHp > 0) {
			// Values 1 to 9 use the value itself as width, so a low bar still shows a sliver.
			if (playerHp <= 9) hpBarWidth = playerHp;
			if (playerHp > 9) {
				// Values in the last tenth below the maximum show 43 px, so the first point of
				// damage is visible. With max 80 that covers 73 to 79.
				if (playerHp > playerMaxHp - playerMaxHp / 10 && playerHp < playerMaxHp) {
					hpBarWidth = 43;
				} else {
					// Each missing tenth of the maximum takes 4 px off the 45 px bar: max 80,
					// value 60 gives 45 - (20 / 8) * 4 = 37. playerMaxHp must be at least 10, or
					// playerMaxHp / 10 is zero and the division throws.
					hpBarWidth = 45 - ((playerMaxHp - playerHp) / (playerMaxHp / 10)) * 4;
				}
			}
		} else {
			// Clamping to zero keeps the bar from being drawn with a negative width.
			playerHp  = 0;
			hpBarWidth  = 0;
		}
		// Bar B
		if (playerMp > 0) {
			if (playerMp <= 5) mpBarWidth = playerMp;
			if (playerMp > 5) {
				if (playerMp > playerMaxMp - playerMaxMp / 10 && playerMp < playerMaxMp) {
					mpBarWidth = 43;
				} else {
					// Same scaling with a cut-off of 5: max 40, value 20 gives 45 - (20 / 4) * 4 =
					// 25. playerMaxMp must be at least 10.
					mpBarWidth = 45 - ((playerMaxMp - playerMp) / (playerMaxMp / 10)) * 4;
				}
			}
		} else {
			playerMp  = 0;
			mpBarWidth  = 0;
		}
	}

	/**
	 * Update and draw the battle sprite for the current enemy action.
	 */
	private void drawBattleEnemy(Graphics g) {
		switch (enemyAction) {
		// Mode 1 pins the battler at x 110.
		case 1: animateEnemyIdle(); enemySpriteX = 110; break;
		case 2: updateEnemyAttack(55); break;
		case 3: updateEnemyAttack(110); break;
		case 4: loadEnemyHurtFrame(); break;
		}

		// bossFight picks bossImage and bossTables; otherwise the encountered sprite is
		// drawn from mobImage.
		if (!bossFight) {
			GameCanvas.drawRegion(g, mobImage, enemySpriteX, enemySpriteY, enemySrcX, enemySrcY, enemyFrameWidth, enemyFrameHeight);
		} else {
			GameCanvas.drawRegion(g, bossImage, enemySpriteX, enemySpriteY, enemySrcX, enemySrcY, enemyFrameWidth, enemyFrameHeight);
		}
	}

	/**
	 * Pick the source frames from the encountered sprite or the boss.
	 */
	private void animateEnemyIdle() {
		// mobTables row 0 layout used here: 12-13 size, 2 and 4 the two source X values, 1 source
		// Y.
		if (!bossFight) {
			// Encountered sprite
			updateEnemyIdleFrame(
					LookupTables.mobTables[enemyGroup][0][12],
					LookupTables.mobTables[enemyGroup][0][13],
					LookupTables.mobTables[enemyGroup][0][2],
					LookupTables.mobTables[enemyGroup][0][4],
					LookupTables.mobTables[enemyGroup][0][1]);
		} else {
			// Hero
			updateEnemyIdleFrame(LookupTables.bossTables[bossIndex][10],
					LookupTables.bossTables[bossIndex][11],
					LookupTables.bossTables[bossIndex][7],
					LookupTables.bossTables[bossIndex][8],
					LookupTables.bossTables[bossIndex][9]);
		}
	}

	/**
	 * Alternate between two source frames every few ticks; a new frame width
	 * resets size, source and the Y position.
	 */
	private void updateEnemyIdleFrame(int width, int height, int alt1X, int alt2X, int alt2Y) {
		// A width change means a different source, so everything is reloaded before toggling.
		if (enemyFrameWidth != width) {
			enemyFrameWidth = width;
			enemyFrameHeight = height;
			enemySrcX   = alt1X;
			enemySrcY   = alt2Y;
			// Placing the top at 150 minus the height keeps the sprite's bottom on y 150: a 40 px
			// tall frame starts at y 110.
			enemySpriteY = 150 - enemyFrameHeight;
		}
		enemyFrameTick++;
		// Alternates the two source X values every 5 ticks.
		if (enemyFrameTick > 4) {
			enemySrcX = (enemySrcX == alt1X ? alt2X : alt1X);
			enemySrcY = alt2Y;
			enemyFrameTick = 0;
		}
	}

    /**
     * 主游戏屏幕类
     *
     * 本部分负责战斗流程：
     * 1. 战斗选择菜单（攻击、逃跑、技能、物品）
     * 2. 玩家与敌人的伤害结算
     * 3. 战斗胜利后的经验、金币与掉落
     * 4. 角色属性显示和游戏结束画面
     */

    /**
     * 从表中载入当前敌人第四组动画坐标
     */
    private void loadEnemyHurtFrame() {
        // Regular fights read row 3 of mobTables for enemyGroup. Boss fights read columns
        // 20 to 23 of bossTables for bossIndex.
        if (!bossFight) {
            this.enemySrcX = LookupTables.mobTables[this.enemyGroup][3][0];
            this.enemySrcY = LookupTables.mobTables[this.enemyGroup][3][1];
            this.enemyFrameWidth = LookupTables.mobTables[this.enemyGroup][3][2];
            this.enemyFrameHeight = LookupTables.mobTables[this.enemyGroup][3][3];
            return;
        }
        this.enemySrcX = LookupTables.bossTables[this.bossIndex][20];
        this.enemySrcY = LookupTables.bossTables[this.bossIndex][21];
        this.enemyFrameWidth = LookupTables.bossTables[this.bossIndex][22];
        this.enemyFrameHeight = LookupTables.bossTables[this.bossIndex][23];
    }

    /**
     * 推进敌人攻击动画，动画结束时结算对玩家的伤害
     * @param position 动画基准位置
     */
    private void updateEnemyAttack(int position) {
        // enemyAttackCountdown counts down from 21, which chooseAttack sets. Only the values 20, 15, 10
        // and 0 do anything, and 0 settles the enemy's hit.
        if (this.enemyAttackCountdown > 0) {
            --this.enemyAttackCountdown;
            switch (this.enemyAttackCountdown) {
                case 0:
                    if (!this.bossFight) {
                        switch (this.enemyGroup) {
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
                    // After every enemy hit, enemyAction and playerPose go back to 1 and the skill
                    // cursor returns to its first row.
                    this.enemyAction = 1;
                    this.playerPose = 1;
                    this.listCursorY = 50;
                    // If playerHp is still above 0, play returns to the choice menu. At 0 or
                    // below it switches to screen 6, the game-over screen.
                    if (this.playerHp > 0) {
                        this.battleMenuState = 1;
                        return;
                    }
                    this.battleMenuState = 6;
                    break;
                // Each countdown step loads a different set of arrow values. Regular fights use
                // rows 0, 1, 2 and 3 of mobTables at 20, 15, 10 and loadEnemyHurtFrame. Boss fights use
                // bossTables columns from 7 up to 23.
                case 10:
                    // enemySpriteX sits 5 left of position at this step and exactly on position at
                    // step 15.
                    this.enemySpriteX = position - 5;
                    if (!this.bossFight) {
                        this.enemySrcX = LookupTables.mobTables[this.enemyGroup][2][0];
                        this.enemySrcY = LookupTables.mobTables[this.enemyGroup][2][1];
                        this.enemyFrameWidth = LookupTables.mobTables[this.enemyGroup][2][2];
                        this.enemyFrameHeight = LookupTables.mobTables[this.enemyGroup][2][3];
                        return;
                    }
                    this.enemySrcX = LookupTables.bossTables[this.bossIndex][16];
                    this.enemySrcY = LookupTables.bossTables[this.bossIndex][17];
                    this.enemyFrameWidth = LookupTables.bossTables[this.bossIndex][18];
                    this.enemyFrameHeight = LookupTables.bossTables[this.bossIndex][19];
                    return;
                case 15:
                    this.enemySpriteX = position;
                    this.playerPose = 4;
                    if (!this.bossFight) {
                        this.enemySrcX = LookupTables.mobTables[this.enemyGroup][1][0];
                        this.enemySrcY = LookupTables.mobTables[this.enemyGroup][1][1];
                        this.enemyFrameWidth = LookupTables.mobTables[this.enemyGroup][1][2];
                        this.enemyFrameHeight = LookupTables.mobTables[this.enemyGroup][1][3];
                        return;
                    }
                    this.enemySrcX = LookupTables.bossTables[this.bossIndex][12];
                    this.enemySrcY = LookupTables.bossTables[this.bossIndex][13];
                    this.enemyFrameWidth = LookupTables.bossTables[this.bossIndex][14];
                    this.enemyFrameHeight = LookupTables.bossTables[this.bossIndex][15];
                    return;
                case 20:
                    if (!this.bossFight) {
                        this.enemySrcX = LookupTables.mobTables[this.enemyGroup][0][0];
                        this.enemySrcY = LookupTables.mobTables[this.enemyGroup][0][1];
                        this.enemyFrameWidth = LookupTables.mobTables[this.enemyGroup][0][12];
                        this.enemyFrameHeight = LookupTables.mobTables[this.enemyGroup][0][13];
                        return;
                    }
                    this.enemySrcX = LookupTables.bossTables[this.bossIndex][7];
                    this.enemySrcY = LookupTables.bossTables[this.bossIndex][9];
                    this.enemyFrameWidth = LookupTables.bossTables[this.bossIndex][10];
                    this.enemyFrameHeight = LookupTables.bossTables[this.bossIndex][11];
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
        if (this.enemyAction == 2) {
            if (this.ac >= attack) {
                --this.playerHp;
            } else {
                this.playerHp -= attack - this.ac;
            }
        }

        // Mode 3 ignores ac. Regular slots 0 and 1 pass 0 here, so a mode 3 turn from them costs
        // nothing. Any other enemyAction deals no damage at all.
        if (this.enemyAction == 3) {
            this.playerHp -= specialDamage;
        }

    }

    /**
     * 绘制战斗阶段
     * @param graphics 图形对象
     */
    private void drawBattlePlayer(Graphics graphics) {
        // playerPose chooses the pose. 1 is idle, 2 is the normal strike drawn from x 85, 3 is the
        // attackType strike drawn from x 30, and 4 is the pose during the enemy turn.
        this.playerY = 118;
        switch (this.playerPose) {
            case 1:
                this.playerX = 30;
                this.playerFrameX = 0;
                this.playerFrameY = 96;
                this.playerFrameWidth = 21;
                break;
            case 2:
                this.updatePlayerAttack(85);
                break;
            case 3:
                this.updatePlayerAttack(30);
                break;
            case 4:
                this.playerFrameX = 48;
                this.playerFrameY = 128;
        }

        this.drawPlayerSprite(graphics);
    }

    /**
     * 推进玩家攻击动画，动画结束时结算对敌人的伤害
     * @param baseX 动画的横坐标
     */
    private void updatePlayerAttack(int baseX) {
        // playerAttackCountdown counts down from 21, which handleCommandKey sets. Steps 20, 15 and 10 move the
        // player sprite, and 0 resolves the strike.
        if (this.playerAttackCountdown > 0) {
            --this.playerAttackCountdown;
            switch (this.playerAttackCountdown) {
                case 0:
                    // The strike is resolved only while inStoryScene is false. With inStoryScene true,
                    // the countdown just puts the menu state back to 1.
                    if (!this.inStoryScene) {
                        if (!this.bossFight) {
                            // Even slots keep their units in mobsA and odd slots in
                            // mobsB. enemyIndex indexes a three-element array, so it
                            // must be 0 to 2.
                            if (this.enemyGroup == 0 || this.enemyGroup == 2 || this.enemyGroup == 4 || this.enemyGroup == 6) {
                                this.resolveMobHit(this.mobsA);
                            }

                            if (this.enemyGroup == 1 || this.enemyGroup == 3 || this.enemyGroup == 5 || this.enemyGroup == 7) {
                                this.resolveMobHit(this.mobsB);
                            }
                        } else {
                            this.updateBossHit();
                        }
                    }

                    if (this.inStoryScene && this.stage == 16) {
                        // With inStoryScene set, stage 16 puts back the idle banner values and
                        // enemyAction 1.
                        this.playerFrameY = 96;
                        this.playerFrameWidth = 21;
                        this.enemyAction = 1;
                    }

                    this.playerPose = 1;
                    break;
                case 10:
                    this.playerX = baseX - 4;
                    this.playerFrameX = 0;
                    this.playerFrameY = 128;
                    this.playerFrameWidth = 24;
                    break;
                case 15:
                    this.playerX = baseX;
                    this.playerFrameX = 24;
                    this.playerFrameY = 128;
                    this.playerFrameWidth = 24;
                    // enemyAction 4 matches no case in applyDamage, so no damage is dealt while it
                    // is set.
                    this.enemyAction = 4;
                    break;
                case 20:
                    this.playerX = baseX;
            }

        }
    }

    /**
     * 结算玩家对普通怪物的攻击，击败时发放经验、金币和掉落
     * @param mobs 怪物数组
     */
    private void resolveMobHit(Mob[] mobs) {
        if (mobs[this.enemyIndex].hp > 0) {
            switch (this.playerPose) {
                case 2:
                    mobs[this.enemyIndex].hp -= this.attackPower;
                    break;
                case 3:
                    this.applySkillDamage(mobs);
            }
        }

        // A kill adds reward to both exp and expGained. expGained is the number drawBattleResult
        // prints on its second line.
        if (mobs[this.enemyIndex].hp <= 0) {
            mobs[this.enemyIndex].hp = 0;
            this.expGained = mobs[this.enemyIndex].reward;
            this.exp += mobs[this.enemyIndex].reward;
            switch (this.mapId) {
                case 5:
                    switch (this.stage) {
                        case 18:
                            // A stage18QuestStep of 1 becomes 2 on this roll, so the stage-18 bonus can
                            // happen only once. Every other case falls back to a normal drop roll.
                            if (this.stage18QuestStep == 1) {
                                // Shifting nextInt right by one without sign clears the sign bit,
                                // so the remainder is never negative. Testing "% 5 == 2" gives a
                                // 1-in-5 chance.
                                if ((this.random.nextInt() >>> 1) % 5 == 2) {
                                    this.lootType = 2;
                                    this.stage18QuestStep = 2;
                                } else {
                                    this.rollItemDrop(2, 0);
                                }
                            } else {
                                this.rollItemDrop(2, 0);
                            }
                            break;
                        case 37:
                            // stage37QuestItems entries make the stage-37 bonuses one-time. Once an entry
                            // is 1, kills fall back to a normal drop roll.
                            if (this.stage37QuestItems[0] == 0 && this.enemyGroup == 1) {
                                if ((this.random.nextInt() >>> 1) % 5 == 2) {
                                    this.lootType = 5;
                                    this.stage37QuestItems[0] = 1;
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

                    // Coins for mapId 5 range from 5 to 15: a remainder of 0 to 10, plus 5.
                    this.coinsGained = (this.random.nextInt() >>> 1) % 11 + 5;
                    this.coins += this.coinsGained;
                    break;
                case 8:
                    if (this.stage == 37) {
                        if (this.stage37QuestItems[1] == 0 && this.enemyGroup == 3) {
                            if ((this.random.nextInt() >>> 1) % 5 == 2) {
                                this.lootType = 6;
                                this.stage37QuestItems[1] = 1;
                            } else {
                                this.rollItemDrop(2, 0);
                            }
                        } else {
                            this.rollItemDrop(2, 0);
                        }
                    } else {
                        // Outside stage 37, mapId 8 drops item 2 or 3. Stage 37 drops item 0 or
                        // 1.
                        this.rollItemDrop(2, 2);
                    }

                    // Coins range from 20 to 50: a remainder of 0 to 30, plus 20.
                    this.coinsGained = (this.random.nextInt() >>> 1) % 31 + 20;
                    this.coins += this.coinsGained;
                    break;
                case 9:
                case 10:
                    // Drops item 4 or 5.
                    this.rollItemDrop(2, 4);
                    // Coins range from 50 to 100: a remainder of 0 to 50, plus 50.
                    this.coinsGained = (this.random.nextInt() >>> 1) % 51 + 50;
                    this.coins += this.coinsGained;
            }

            this.battleMenuState = 4;
        }

        // The enemy strikes back only if its own countdown is idle and it survived. A unit killed
        // by this hit never counterattacks.
        if (this.enemyAttackCountdown == 0 && mobs[this.enemyIndex].hp > 0) {
            this.chooseAttack();
        }

    }

    /**
     * 结算玩家对Boss的攻击，击败时发放经验、金币和装备
     */
    private void updateBossHit() {
        if (this.bossMob.hp > 0) {
            switch (this.playerPose) {
                case 2:
                    this.bossMob.hp -= this.attackPower;
                    break;
                case 3:
                    this.applyBossSkillDamage();
            }
        }

        if (this.bossMob.hp <= 0) {
            this.bossMob.hp = 0;
            // bossAlive has one entry for each boss index from 0 to 6, and 0 marks that boss as
            // beaten.
            this.bossAlive[this.bossIndex] = 0;
            this.expGained = this.bossMob.reward;
            this.exp += this.bossMob.reward;
            // Boss rewards alternate between armor (lootType 4, armorCounts) and weapons
            // (lootType 3, weaponCounts). Coins rise by 50 for each index up to 5, and boss 6
            // gives 500. lootIndex picks the name drawBattleResult shows.
            switch (this.bossIndex) {
                case 0:
                    this.coinsGained = 50;
                    this.coins += this.coinsGained;
                    this.lootType = 4;
                    this.lootIndex = 2;
                    this.armorCounts[this.lootIndex]++;
                    break;
                case 1:
                    this.coinsGained = 100;
                    this.coins += this.coinsGained;
                    this.lootType = 3;
                    this.lootIndex = 2;
                    this.weaponCounts[this.lootIndex]++;
                    break;
                case 2:
                    this.coinsGained = 150;
                    this.coins += this.coinsGained;
                    this.lootType = 4;
                    this.lootIndex = 3;
                    this.armorCounts[this.lootIndex]++;
                    break;
                case 3:
                    this.coinsGained = 200;
                    this.coins += this.coinsGained;
                    this.lootType = 3;
                    this.lootIndex = 3;
                    this.weaponCounts[this.lootIndex]++;
                    break;
                case 4:
                    this.coinsGained = 250;
                    this.coins += this.coinsGained;
                    this.lootType = 4;
                    this.lootIndex = 4;
                    this.armorCounts[this.lootIndex]++;
                    break;
                case 5:
                    this.coinsGained = 300;
                    this.coins += this.coinsGained;
                    this.lootType = 3;
                    this.lootIndex = 5;
                    this.weaponCounts[this.lootIndex]++;
                    break;
                case 6:
                    this.coinsGained = 500;
                    this.coins += this.coinsGained;
                    this.lootType = 3;
                    this.lootIndex = 6;
                    this.weaponCounts[this.lootIndex]++;
            }

            this.battleMenuState = 4;
        }

        if (this.enemyAttackCountdown == 0 && this.bossMob.hp > 0) {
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
            this.lootType = 1;
            this.lootIndex = (this.random.nextInt() >>> 1) % range + base;
            this.itemCounts[this.lootIndex]++;
        }

    }

    /**
     * 选择攻击方式
     */
    private void chooseAttack() {
        // mapId 5 always uses the normal attack. Otherwise a coin flip picks mode 2 or mode 3.
        if (this.mapId == 5) {
            this.enemyAction = 2;
        } else {
            this.enemyAction = (byte)((this.random.nextInt() >>> 1) % 2 + 2);
            if (this.enemyAction == 3) {
                if (!this.bossFight) {
                    // Slots 0 and 1 have no case here, so attackType keeps whatever value it
                    // already held.
                    switch (this.enemyGroup) {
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
                            switch ((this.random.nextInt() >>> 1) % 3) {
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

        // Starts the enemy turn. updateEnemyAttack decrements before its switch, so it reaches 20, 15, 10
        // and finally 0, where the damage lands after 21 calls.
        this.enemyAttackCountdown = 21;
    }

    /**
     * 重置战斗
     */
    private void resetBattle() {
        this.playerFrameX = 0;
        this.playerFrameY = 96;
        // Puts back the positions held in savedX, savedY, savedOffsetX and savedOffsetY.
        this.playerX = this.savedX;
        this.playerY = this.savedY;
        this.offsetX = this.savedOffsetX;
        this.offsetY = this.savedOffsetY;
        this.playerFrameWidth = 21;
        this.battleMenuState = 1;
        this.commandCursor = 1;
        this.enemyAction = 1;
        // Clearing battleTicks makes handleBattleKey ignore keys until the counter climbs back to 22.
        this.battleTicks = 0;
    }

    /**
     * 按攻击类型对怪物造成额外伤害
     * @param mobs 怪物数组
     */
    private void applySkillDamage(Mob[] mobs) {
        // The bonus is 10 per attack type. With attackPower 10, attackType 3 removes 40 hp. Values
        // outside 1 to 5 deal nothing here, including the enemy codes 11 to 16 that chooseAttack
        // writes into the same field.
        switch (this.attackType) {
            case 1:
                mobs[this.enemyIndex].hp -= this.attackPower + 10;
                break;
            case 2:
                mobs[this.enemyIndex].hp -= this.attackPower + 20;
                break;
            case 3:
                mobs[this.enemyIndex].hp -= this.attackPower + 30;
                break;
            case 4:
                mobs[this.enemyIndex].hp -= this.attackPower + 40;
                break;
            case 5:
                mobs[this.enemyIndex].hp -= this.attackPower + 50;
        }

    }

    /**
     * 按攻击类型对Boss造成额外伤害
     */
    private void applyBossSkillDamage() {
        // This uses the same bonus table as applySkillDamage, applied to bossMob.
        switch (this.attackType) {
            case 1:
                this.bossMob.hp -= this.attackPower + 10;
                break;
            case 2:
                this.bossMob.hp -= this.attackPower + 20;
                break;
            case 3:
                this.bossMob.hp -= this.attackPower + 30;
                break;
            case 4:
                this.bossMob.hp -= this.attackPower + 40;
                break;
            case 5:
                this.bossMob.hp -= this.attackPower + 50;
        }

    }

    /**
     * 按当前战斗界面状态绘制：
     * 1 选择菜单，2 技能，3 物品，4 战斗结果，5 属性，6 游戏结束
     * @param graphics 图形对象
     */
    private void drawBattlePanel(Graphics graphics) {
        // Any battleMenuState without a case here, such as 0, draws nothing.
        switch (this.battleMenuState) {
            case 1:
                this.drawSelectMenu(graphics);
                break;
            case 2:
                this.drawSkillMenu(graphics);
                break;
            case 3:
                this.drawInventory(graphics);
                break;
            case 4:
                this.drawBattleResult(graphics);
                break;
            case 5:
                this.drawLevelUpStats(graphics);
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
        GameCanvas.drawRegion(graphics, this.uiSheet, 50, 50, 0, 59, 26, 24);
        GameCanvas.drawRegion(graphics, this.uiSheet, 24, 75, 26, 59, 26, 24);
        GameCanvas.drawRegion(graphics, this.uiSheet, 76, 75, 52, 59, 26, 24);
        GameCanvas.drawRegion(graphics, this.uiSheet, 50, 100, 78, 59, 26, 24);
        // commandCursor values 1 to 4 select the top, bottom, left and right icons drawn above.
        switch (this.commandCursor) {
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
    private void drawSkillMenu(Graphics graphics) {
        this.drawPanelBackground(graphics);
        graphics.setColor(16777215);

        for(byte row = 0; row < this.skillCount; ++row) {
            graphics.drawString(GameText.skillNames[0][row], 65, row * 18 + 46, 0);
        }

        GameCanvas.drawRegion(graphics, this.uiSheet, 35, this.listCursorY, 52, 134, 25, 11);
        // messageFrames counts down once per redraw, so the mana warning stays on screen for as many
        // frames as it was set to.
        if (this.messageFrames > 0) {
            --this.messageFrames;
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
                graphics.drawString(" " + this.itemCounts[index], 120, row * 18 + 46, 0);
                ++row;
            }
        }

        GameCanvas.drawRegion(graphics, this.uiSheet, 35, this.listCursorY, 52, 134, 25, 11);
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
    private void drawBattleResult(Graphics graphics) {
        this.drawPanelBackground(graphics);
        // Results are shown only while playerHp is above 0.
        if (this.playerHp > 0) {
            graphics.setColor(16777215);
            graphics.drawString(GameText.uiLabels[0], 30, 60, 0);
            graphics.drawString(" " + this.expGained, 100, 85, 0);
            graphics.drawString(" " + this.coinsGained, 100, 105, 0);
            graphics.setColor(16776960);
            graphics.drawString(GameText.uiLabels[4], 30, 85, 0);
            graphics.drawString(GameText.uiLabels[3], 30, 105, 0);
            // lootType chooses the result line: 1 is a consumable, 3 a sword and 4 armor, each
            // shown with a count of 1. Types 2, 5 and 6 show a message in red.
            switch (this.lootType) {
                case 1:
                    graphics.setColor(16777215);
                    graphics.drawString(" 1", 100, 125, 0);
                    graphics.setColor(16776960);
                    graphics.drawString(GameText.consumableNames[this.lootIndex], 30, 125, 0);
                    break;
                case 2:
                    graphics.setColor(16711680);
                    graphics.drawString(GameText.uiLabels[13], 30, 125, 0);
                    break;
                case 3:
                    graphics.setColor(16777215);
                    graphics.drawString(" 1", 100, 125, 0);
                    graphics.setColor(16776960);
                    graphics.drawString(GameText.swordNames[this.lootIndex], 30, 125, 0);
                    break;
                case 4:
                    graphics.setColor(16777215);
                    graphics.drawString(" 1", 100, 125, 0);
                    graphics.setColor(16776960);
                    graphics.drawString(GameText.armorNames[this.lootIndex], 30, 125, 0);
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
    private void drawLevelUpStats(Graphics graphics) {
        this.drawPanelBackground(graphics);
        graphics.setColor(16776960);
        graphics.drawString(GameText.uiLabels[5], 65, 50, 0);

        for(int row = 0; row < 5; ++row) {
            graphics.drawString(GameText.uiLabels[6 + row], 40, row * 18 + 70, 0);
        }

        graphics.setColor(16777215);
        graphics.drawString(" " + this.level, 100, 70, 0);
        graphics.drawString(" " + this.playerHp, 100, 88, 0);
        graphics.drawString(" " + this.playerMp, 100, 106, 0);
        graphics.drawString(" " + this.attackPower, 100, 124, 0);
        graphics.drawString(" " + this.ac, 100, 142, 0);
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
    private void handleBattleKey(int keyCode) {
        // No key does anything until battleTicks reaches 22.
        if (this.battleTicks >= 22) {
            // -6 returns from the skill or item list before dispatch. The screen-1 handler has no
            // case for -6, so the same press has no further effect.
            if (keyCode == -6 && (this.battleMenuState == 2 || this.battleMenuState == 3)) {
                this.battleMenuState = 1;
                this.listCursorY = 50;
            }

            switch (this.battleMenuState) {
                case 1:
                    this.handleCommandKey(keyCode);
                    break;
                case 2:
                    this.handleSkillKey(keyCode);
                    break;
                case 3:
                    this.handleConsumableKey(keyCode);
                    break;
                case 4:
                    this.progressLevel();
                    break;
                case 5:
                    this.returnToMap();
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
    private void handleCommandKey(int keyCode) {
        switch (keyCode) {
            case -5:
            // 53, 50, 56, 52 and 54 are the MIDP codes for the digit keys 5, 2, 8, 4 and 6. Each
            // is handled the same as the negative code paired with it.
            case 53:
                switch (this.commandCursor) {
                    case 1:
                        this.playerPose = 2;
                        // playerAttackCountdown is armed only when it is 0, so repeated presses do not restart
                        // the strike.
                        if (this.playerAttackCountdown == 0) {
                            this.playerAttackCountdown = 21;
                        }

                        // Screen 0 has no case in drawBattlePanel, so the menu stays hidden while the
                        // strike plays. Setting commandCursor to 1 puts the cursor back on the top icon
                        // for the next turn.
                        this.battleMenuState = 0;
                        this.commandCursor = 1;
                        return;
                    case 2:
                        // Fleeing works only in regular fights; when bossFight is set this
                        // press does nothing. This path zeroes the unit's hp but pays no exp,
                        // coins or drop.
                        if (!this.bossFight) {
                            if (this.enemyGroup == 0 || this.enemyGroup == 2 || this.enemyGroup == 4 || this.enemyGroup == 6) {
                                this.mobsA[this.enemyIndex].hp = 0;
                                this.inBattle = false;
                            }

                            if (this.enemyGroup == 1 || this.enemyGroup == 3 || this.enemyGroup == 5 || this.enemyGroup == 7) {
                                this.mobsB[this.enemyIndex].hp = 0;
                                this.inBattle = false;
                            }

                            this.resetBattle();
                            this.playMidi((byte)0);
                        }
                        break;
                    case 3:
                        this.battleMenuState = 2;
                        return;
                    case 4:
                        this.battleMenuState = 3;
                        return;
                }
                break;
            case -4:
            case 54:
                this.commandCursor = 4;
                break;
            case -3:
            case 52:
                this.commandCursor = 3;
                break;
            case -2:
            case 56:
                this.commandCursor = 2;
                break;
            case -1:
            case 50:
                this.commandCursor = 1;
        }

    }

    /**
     * Holds the player's stats, the skill and item menus, level-up, the fight menu with help, saving
     * to a record store, and MIDI playback.
     */

	private static void openMainMenu() {
		MenuScreen.menuState = 2;
		GameCanvas.getInstance().switchScreen((byte) 1);
	}

	/** Skill menu: the cursor row picks a skill, each needing more power. */
	private void handleSkillKey(int i) {
		switch (i) {
		case -1:
		// 50, 56 and 53 are Canvas.KEY_NUM2, KEY_NUM8 and KEY_NUM5, accepted alongside the
		// negative key codes.
		case 50:
			listCursorY -= 18;
			if (listCursorY < 50) {
				// skillCount is the number of reachable rows, so moving up from the top wraps to
				// the last one. With three rows that is 50 + 2 * 18 = 86.
				listCursorY = 50 + (skillCount - 1) * 18;
			}
			break;
 
		case -2:
		case 56:
			listCursorY += 18;
			if (listCursorY > 50 + (skillCount - 1) * 18) {
				listCursorY = 50;
			}
			break;
			
		case -5:
		case 53:
				/*if enough power,  **/
			if (listCursorY == 50) {
				if (playerMp >= 8) {
					battleMenuState = 0;
					commandCursor = 1;
					playerPose = 3;
					playerMp -= 8;
					if (playerAttackCountdown == 0) {
						playerAttackCountdown = 21;
					}
					attackType = 1;
					// animStep and playerAttackCountdown are set only when they are zero, so an animation
					// already running is not restarted.
					if (animStep == 0) {
						animStep = 18;
					}
				} else {
					// Without enough power, the bar and the cursor stay unchanged and only
					// messageFrames is set.
					messageFrames = 5;
				}
			}
			/*if enough power,  **/
			if (listCursorY == 68) {
				if (playerMp >= 18) {
					battleMenuState = 0;
					commandCursor = 1;
					playerPose = 3;
					playerMp -= 18;
					if (playerAttackCountdown == 0) {
						playerAttackCountdown = 21;
					}
					attackType = 2;
					if (animStep == 0) {
						animStep = 15;
					}
					listCursorY = 50;
				} else {
					messageFrames = 5;
				}
			}
			/*if enough power,  **/
			if (listCursorY == 86) {
				if (playerMp >= 28) {
					battleMenuState = 0;
					commandCursor = 1;
					playerPose = 3;
					playerMp -= 28;
					if (playerAttackCountdown == 0) {
						playerAttackCountdown = 21;
					}
					attackType = 3;
					if (animStep == 0) {
						animStep = 15;
					}
					listCursorY = 50;
				} else {
					messageFrames = 5;
				}
			}
			/*if enough power,  **/
			if (listCursorY == 104) {
				if (playerMp >= 38) {
					battleMenuState = 0;
					commandCursor = 1;
					playerPose = 3;
					playerMp -= 38;
					if (playerAttackCountdown == 0) {
						playerAttackCountdown = 21;
					}
					attackType = 4;
					if (animStep == 0) {
						animStep = 15;
					}
					listCursorY = 50;
				} else {
					messageFrames = 5;
				}
			}
			/*if enough power,  **/
			if (listCursorY == 122) {
				if (playerMp >= 48) {
					battleMenuState = 0;
					commandCursor = 1;
					playerPose = 3;
					playerMp -= 48;
					if (playerAttackCountdown == 0) {
						playerAttackCountdown = 21;
					}
					attackType = 5;  
					if (animStep == 0) {
						animStep = 16;
					}
					listCursorY = 50;
				} else {
					messageFrames = 5;
				}
			}
			break;
		}
	}

	
	private void handleConsumableKey(int i) {
		switch (i) {
		case -5:
		case 53:
			// A row selects the n-th item kind with a nonzero count, not a fixed item id. The list
			// therefore closes up as items run out.
			if (listCursorY == 50) {
				useItem(1);
			}
			if (listCursorY == 68) {
				useItem(2);
			}
			if (listCursorY == 86) {
				useItem(3);
			}
			if (listCursorY == 104) {
				useItem(4);
			}
			if (listCursorY == 122) {
				useItem(5);
			}
			if (listCursorY == 140) {
				useItem(6);
			}
			if (listCursorY == 158) {
				useItem(7);
			}
			break;
		case -1:
		case 50:
			// With no items the cursor does not move. The wrap bound is recomputed from the
			// current counts on each press.
			if (countNonZero(itemCounts) > 0) {
				listCursorY -= 18;
				if (listCursorY < 50) {
					listCursorY = 50 + (countNonZero(itemCounts) - 1) * 18;
				}
			}
			break;
		case -2:
		case 56:
			if (countNonZero(itemCounts) > 0) {
				listCursorY += 18;
				if (listCursorY > 50 + (countNonZero(itemCounts) - 1) * 18) {
					listCursorY = 50;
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
						if (playerHp < playerMaxHp) {
							playerHp += 50;
							itemCounts[itemId]--;
							// Only when inBattle is set does using an item end the turn through
							// afterUse.
							if (inBattle) {
								afterUse();
							}
						}
						if (playerHp > playerMaxHp) {
							playerHp = playerMaxHp;
						}
						break;
					case 1:
						if (playerMp < playerMaxMp) {
							playerMp += 50;
							itemCounts[itemId]--;
							if (inBattle) {
								afterUse();
							}
						}
						if (playerMp > playerMaxMp) {
							playerMp = playerMaxMp;
						}
						break;
					case 2:
						if (playerHp < playerMaxHp) {
							playerHp += 150;
							itemCounts[itemId]--;
							if (inBattle) {
								afterUse();
							}
						}
						if (playerHp > playerMaxHp) {
							playerHp = playerMaxHp;
						}
						break;
					case 3:
						if (playerMp < playerMaxMp) {
							playerMp += 150;
							itemCounts[itemId]--;
							if (inBattle) {
								afterUse();
							}
						}
						if (playerMp > playerMaxMp) {
							playerMp = playerMaxMp;
						}
						break;
					case 4:
						if (playerHp < playerMaxHp) {
							playerHp = playerMaxHp;
							itemCounts[itemId]--;
							if (inBattle) {
								afterUse();
							}
						}
						break;
					case 5:
						if (playerMp < playerMaxMp) {
							playerMp = playerMaxMp;
							itemCounts[itemId]--;
							if (inBattle) {
								afterUse();
							}
						}
						break;
					case 6:
						// Id 6 is spent if either bar is below its maximum, and it fills both
						// bars.
						if (playerHp < playerMaxHp || playerMp < playerMaxMp) {
							playerHp = playerMaxHp;
							playerMp = playerMaxMp;
							itemCounts[itemId]--;
							if (inBattle) {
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
		battleMenuState = 0;
		commandCursor = 1;
		chooseAttack();
		listCursorY = 50;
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
			playerMaxHp += (random.nextInt() >>> 1) % 6 + 15;
			playerHp = playerMaxHp;
			playerMaxMp += (random.nextInt() >>> 1) % 5 + 6;
			playerMp = playerMaxMp;
			attackPower += (random.nextInt() >>> 1) % 3 + 1;
			if (level % 2 == 0) {
				ac++;
			}
			// A new skill row opens at levels 5, 10, 15 and 20, capped at the five rows
			// handleSkillKey handles.
			if (level % 5 == 0 && skillCount < 5) {
				skillCount++;

			}
			battleMenuState = 5;
		} else {

			resetBattle();
			inBattle = false;
			if (bossFight) {
				bossFight = false;
				// Boss index 6 ends its battle without saving; the index is cleared either way.
				if (bossIndex != 6) {
					saveGame();
				}
				bossIndex = -1;
			}
			playMidi((byte) 0);
		}
		lootType = 0;
	}

	/** * 成功回到地图界面 */
	private void returnToMap() {
		resetBattle();
		lootType = 0;
		inBattle = false;
		if (bossFight) {
			bossFight = false;
			if (bossIndex != 6) {
				saveGame();
			}
			bossIndex = -1;
		}
		playMidi((byte) 0);
	}

	private void drawGameMenu(Graphics g) {
		if (!helpShown) {
			GameCanvas.drawRegion(g, uiSheet, gameMenuX, gameMenuBaseY - 69, 123,
					121, 51, 19);
			GameCanvas.drawRegion(g, uiSheet, gameMenuX, gameMenuBaseY - 46, 120,
					140 - 81, 51, 19);
			GameCanvas.drawRegion(g, uiSheet, gameMenuX, gameMenuBaseY - 23, 0, 102,
					51, 19);
			GameCanvas.drawRegion(g, uiSheet, gameMenuX, gameMenuBaseY, 0, 83, 51, 19);

			// The two arrows sit beside the row chosen by gameMenuArrowY and move out by 2 pixels every
			// third frame.
			GameCanvas.drawRegion(g, uiSheet, gameMenuX - 13 - gameMenuArrowShift, gameMenuBaseY
					+ gameMenuArrowY, 100, 121, 9, 13);
			GameCanvas.drawRegion(g, uiSheet, gameMenuX + 55 + gameMenuArrowShift, gameMenuBaseY
					+ gameMenuArrowY, 91, 121, 9, 13);

			gameMenuArrowTick++;
			if (gameMenuArrowTick > 2) {
				gameMenuArrowShift = gameMenuArrowShift == 0 ? 2 : 0;
				gameMenuArrowTick = 0;
			}
		} else {
			drawHelp(g);
		}
	}

	private static void handleGameMenuOpenKey(int keyCode) {
		// Key -6 only sets gameMenuOpen; it is cleared in handleGameMenuKey.
		if (keyCode == -6 && !gameMenuOpen) {
			gameMenuOpen = true;
		}
	}

	private void handleGameMenuKey(int keyCode) {
		if (!helpShown) {
			switch (keyCode) {
			case -1:
				// gameMenuArrowY and gameMenuRow move together: gameMenuArrowY steps 23 from -66 to 3 while
				// gameMenuRow goes from 1 to 4. Both wrap at either end.
				gameMenuArrowY -= 23;
				gameMenuRow--;
				if (gameMenuArrowY < -66) {
					gameMenuArrowY = 3;
					gameMenuRow = 4;
				}
				break;
			case -2:
				gameMenuArrowY += 23;
				gameMenuRow++;
				if (gameMenuArrowY > 3) {
					gameMenuArrowY = -66;
					gameMenuRow = 1;
				}
				break;
			case -5:
			case -6:
				switch (gameMenuRow) {
				case 1:
					gameMenuOpen = false;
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
					helpShown = true;
					break;
				case 4:
					// The game is saved before the screen switch.
					MenuScreen.menuState = 2;
					gameMenuOpen = false;

					saveGame();

					GameCanvas.getInstance().switchScreen((byte) 1);
					break;
				}
				break;
			case -7:
				gameMenuOpen = false;
				break;
			}
			return;
		}
		switch (keyCode) {
		case -1:
			if (helpTopLine > 0)
				helpTopLine--;

			break;
		case -2:
			// Help scrolls one line at a time. helpTopLine stays within 0 to helpTexts.length - 6 so
			// that six lines always fit.
			if (helpTopLine < GameText.helpTexts.length - 6)
				helpTopLine++;
			break;
		case -7:
			helpShown = false;
			helpTopLine = 0;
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
			g.drawString(texts[lineNum + helpTopLine], 35, lineNum * 20 + 40, 20);
		}
		// Sprite 5 marks the top, 6 the bottom and 7 the middle. A text of exactly six lines is at
		// both ends and draws both 5 and 6.
		if (helpTopLine == 0) {
			drawFrameSprite(g, (byte) 5);
		}
		if (helpTopLine == GameText.helpTexts.length - 6) {
			drawFrameSprite(g, (byte) 6);
		}
		if (helpTopLine > 0 && helpTopLine < GameText.helpTexts.length - 6) {
			drawFrameSprite(g, (byte) 7);
		}
	}

	/** * 保存游戏 */
	private void saveGame() {
		ByteArrayOutputStream byteOut;
		byte[] gameData;
		byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		try {
			// Opening with create first makes sure the store exists, and closing it before the
			// delete is needed because a store still open cannot be deleted. The reopen then gives
			// an empty store, so the save becomes record 1.
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			recordStore.closeRecordStore();
			RecordStore.deleteRecordStore(recordStoreName);
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			// The write order and the array lengths here are the save format and must match
			// loadGame field for field. With the current arrays a save is 133 bytes: 15 ints, 21
			// shorts, 24 bytes and 7 booleans.
			dataOut.writeInt(level);
			dataOut.writeInt(exp);
			dataOut.writeInt(coins);
			dataOut.writeInt(ac);
			dataOut.writeInt(offsetX);
			dataOut.writeInt(offsetY);
			dataOut.writeInt(playerX);
			dataOut.writeInt(playerY);
			dataOut.writeInt(event2Branch);
			dataOut.writeInt(event12Branch);
			dataOut.writeInt(playerHp);
			dataOut.writeInt(playerMp);
			dataOut.writeInt(playerMaxHp);
			dataOut.writeInt(playerMaxMp);
			dataOut.writeInt(attackPower);

			writeShorts(dataOut, itemCounts);
			writeShorts(dataOut, weaponCounts);
			writeShorts(dataOut, armorCounts);
			dataOut.writeByte(stage);
			dataOut.writeByte(mapId);
			dataOut.writeByte(stage18QuestStep);
			dataOut.writeByte(woodCount);
			dataOut.writeByte(equippedSword);
			dataOut.writeByte(equippedArmor);
			dataOut.writeByte(skillCount);
			writeBytes(dataOut, collectedFlags);
			writeBytes(dataOut, stage28QuestItems);
			writeBytes(dataOut, stage37QuestItems);
			writeBytes(dataOut, bossAlive);
			dataOut.writeBoolean(stage28QuestTaken);
			dataOut.writeBoolean(inStoryScene);
			dataOut.writeBoolean(foxEventStarted);
			writeBooleans(dataOut, stage12Talked);
			gameData = byteOut.toByteArray();

			System.out.println("RecordID =" + recordStore.getNextRecordID());

			// the store was just recreated, so the save always becomes record 1
			if (recordStore.getNextRecordID() == 1) {

				recordStore.addRecord(gameData, 0, gameData.length);
			}
			dataOut.close();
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
			ByteArrayInputStream byteIn;
			DataInputStream dataIn;
			byte[] gameData;
			System.out.println("listRecordStores ="
					+ RecordStore.listRecordStores());
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			// A next record ID of 2 means the recreated store holds exactly record 1. Any other
			// state loads nothing, and every field keeps its current value.
			if (recordStore.getNextRecordID() == 2) {
				gameData = recordStore.getRecord(1);
				byteIn = new ByteArrayInputStream(gameData);
				dataIn = new DataInputStream(byteIn);
				// If the record is shorter than this read order expects, the read throws partway,
				// and the fields read so far stay overwritten.
				level = dataIn.readInt();
				exp = dataIn.readInt();
				coins = dataIn.readInt();
				ac = dataIn.readInt();
				offsetX = dataIn.readInt();
				offsetY = dataIn.readInt();
				playerX = dataIn.readInt();
				playerY = dataIn.readInt();
				event2Branch = dataIn.readInt();
				event12Branch = dataIn.readInt();
				playerHp = dataIn.readInt();
				playerMp = dataIn.readInt();
				playerMaxHp = dataIn.readInt();
				playerMaxMp = dataIn.readInt();
				attackPower = dataIn.readInt();

				readShorts(dataIn, itemCounts);
				readShorts(dataIn, weaponCounts);
				readShorts(dataIn, armorCounts);
				stage = dataIn.readByte();
				mapId = dataIn.readByte();
				stage18QuestStep = dataIn.readByte();
				woodCount = dataIn.readByte();
				equippedSword = dataIn.readByte();
				equippedArmor = dataIn.readByte();
				skillCount = dataIn.readByte();
				readBytes(dataIn, collectedFlags);
				readBytes(dataIn, stage28QuestItems);
				readBytes(dataIn, stage37QuestItems);
				readBytes(dataIn, bossAlive);
				stage28QuestTaken = dataIn.readBoolean();
				inStoryScene = dataIn.readBoolean();
				foxEventStarted = dataIn.readBoolean();
				readBooleans(dataIn, stage12Talked);
				dataIn.close();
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
			sfxPlayerC = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/meet.mid"), "audio/midi");
			sfxPlayerC.setLoopCount(1);
			sfxPlayerD = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/attack.mid"), "audio/midi");
			sfxPlayerD.setLoopCount(-1);
			sfxPlayerA = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/win.mid"), "audio/midi");
			sfxPlayerA.setLoopCount(1);
			sfxPlayerB = Manager.createPlayer(this.getClass().getResourceAsStream(
					"/lost.mid"), "audio/midi");
			sfxPlayerB.setLoopCount(1);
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
					if (sfxPlayerC != null) {
						sfxPlayerC.stop();
					}
					if (sfxPlayerD != null) {
						sfxPlayerD.stop();
					}
					if (sfxPlayerA != null) {
						sfxPlayerA.stop();
					}
					if (sfxPlayerB != null) {
						sfxPlayerB.stop();
					}
					bgmPlayer.start();
					break;
				case 1:
					if (bgmPlayer != null) {
						bgmPlayer.stop();
					}
					if (sfxPlayerD != null) {
						sfxPlayerD.stop();
					}
					if (sfxPlayerA != null) {
						sfxPlayerA.stop();
					}
					if (sfxPlayerB != null) {
						sfxPlayerB.stop();
					}
					sfxPlayerC.start();
					break;
				case 2:
					if (bgmPlayer != null) {
						bgmPlayer.stop();
					}
					if (sfxPlayerC != null) {
						sfxPlayerC.stop();
					}
					if (sfxPlayerA != null) {
						sfxPlayerA.stop();
					}
					if (sfxPlayerB != null) {
						sfxPlayerB.stop();
					}
					sfxPlayerD.start();
					break;
				case 3:
					if (bgmPlayer != null) {
						bgmPlayer.stop();
					}
					if (sfxPlayerC != null) {
						sfxPlayerC.stop();
					}
					if (sfxPlayerD != null) {
						sfxPlayerD.stop();
					}
					if (sfxPlayerB != null) {
						sfxPlayerB.stop();
					}
					sfxPlayerA.start();
					break;
				case 4:
					if (bgmPlayer != null) {
						bgmPlayer.stop();
					}
					if (sfxPlayerC != null) {
						sfxPlayerC.stop();
					}
					if (sfxPlayerD != null) {
						sfxPlayerD.stop();
					}
					if (sfxPlayerA != null) {
						sfxPlayerA.stop();
					}
					sfxPlayerB.start();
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
			if (sfxPlayerC != null) {
				sfxPlayerC.stop();
			}
			if (sfxPlayerD != null) {
				sfxPlayerD.stop();
			}
			if (sfxPlayerA != null) {
				sfxPlayerA.stop();
			}
			if (sfxPlayerB != null) {
				sfxPlayerB.stop();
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
		if (sfxPlayerC != null) {
			sfxPlayerC.close();
			sfxPlayerC = null;
		}
		if (sfxPlayerD != null) {
			sfxPlayerD.close();
			sfxPlayerD = null;
		}
		if (sfxPlayerA != null) {
			sfxPlayerA.close();
			sfxPlayerA = null;
		}
		if (sfxPlayerB != null) {
			sfxPlayerB.close();
			sfxPlayerB = null;
		}
		System.gc();
		Thread.yield();
	}
}
