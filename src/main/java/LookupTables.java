/**
 * Tile maps of mapId 7 to 11, and the mob and boss tables of the fights.
 */
public final class LookupTables {

    /**
     * Tile maps, read [mapId - 7] for mapId 7-9 and [mapId - 8] for mapId 10-11
     * (GameScreen paintTiles, updateCamera, drawTreeTops, drawBushTops), so
     * mapId 9 and 10 share map 2. Same rules as StateTransitionTable.table, but for
     * the wall of map 2.
     */
    public static final short[][][] tileMaps = {
        // [0] mapId 7: 11 cols x 32 rows. Map 8 lands at offsetY -304 with playerY 128
        // (updateLogic): bottom limit -304 (512 - 208). Nothing on this map needs a scroll in x,
        // so it is one screen (176) wide. Tree 109 (drawTreeTops).
        StateTransitionTable.grid(32, 11, new short[] {
            8, 6, 109 }),
        // [1] mapId 8: 33 x 40. Stages 24-26 at playerY 96 with offsetY -432 and offsetX
        // -352..-288 (updateLogic): bottom limit -432 (640 - 208), width at least 528
        // (-352 = -(528 - 176)). Bush 42 (drawBushTops); 38 and 39 are stepped on going up
        // (updateCamera), placed where that step equals a normal scroll step.
        StateTransitionTable.grid(40, 33, new short[] {
            6, 20, 42,   20, 16, 38,   20, 17, 39 }),
        // [2] mapId 9 and 10: 39 x 34. The stage-33 scene scrolls from offsetX -448 to
        // offsetY -336 (drawBannerScene): right limit -448 (624 - 176). Stages 46-48 leave the
        // player at playerY 112 with offsetY -336 on map 10 (handleStoryKey): bottom limit
        // -336 (544 - 208). 69 is stepped on going up (updateCamera). Row 16, cols 0-16 are wall
        // (1: updateCamera blocks a cell above 0). The player, at x = playerX - offsetX and
        // y = playerY - offsetY, gets from y 224 down to y 240 only at x 272 or more, so the
        // stage-33 trigger (offsetX >= -208, offsetY <= -160, updateLogic) is met at offsetX -192
        // or -208, from where drawFinalBossScene scrolls to the boss. On map 10 the mobs and the
        // stage-46/48 spot below the wall join the rest through the same opening.
        StateTransitionTable.grid(34, 39, new short[] {
            15, 20, 69,
            16, 0, 1,    16, 1, 1,    16, 2, 1,    16, 3, 1,    16, 4, 1,    16, 5, 1,
            16, 6, 1,    16, 7, 1,    16, 8, 1,    16, 9, 1,    16, 10, 1,   16, 11, 1,
            16, 12, 1,   16, 13, 1,   16, 14, 1,   16, 15, 1,   16, 16, 1 }),
        // [3] mapId 11: 19 x 40. Stage 51 at offsetX -112, offsetY -432 (updateLogic): bottom limit
        // -432 (640 - 208); offsetX down to -128 (updateLogic): right limit -128 (304 - 176).
        // 69 moves playerY up (updateCamera), so it sits where offsetY is 0; 95, 105, 116, 120 force a
        // scroll (updateCamera), so they sit where the map scrolls anyway.
        StateTransitionTable.grid(40, 19, new short[] {
            3, 12, 69,   10, 9, 95,   14, 9, 105,   16, 9, 116,   22, 9, 120 })
    };

    /**
     * Mob groups 0-7, read [group][row][col]: groups 0/1 on mapId 5, 2/3 on 8, 4/5 on 9,
     * 6/7 on 10 (updateMobMovement, checkSpriteHits). Even groups fill mobsA,
     * odd groups mobsB. Sprites are 24 x 32; one sheet holds both groups of a map, even
     * groups at y 0-63, odd groups at y 64-127.
     * Row 0 (14 columns): 0/2/4 source x of the left-walk frames A/B/C, 1 their source y,
     * 6/8/10 source x of the right-walk frames, 7 their source y, 12/13 width/height
     * (initSprites, animateMobTwoFrames). 0, 2, 4 and 1 are also the battle idle frames (animateEnemyIdle).
     * Columns 3, 5, 9, 11 (source y of frames B and C) are not read.
     * Rows 1, 2, 3: source x, y, width, height of the enemy-turn frames at countdown 15, 10
     * and enemyAction 4 (loadEnemyHurtFrame, updateEnemyAttack).
     * Row 4: hp (initSprites, respawn drawMobGroup). Row 5: exp reward (initSprites; resolveMobHit).
     * The enemy's damage is not in the table: updateEnemyAttack (8, 6, 20/30, 25/35, 40/50, 40/50
     * for groups 0-5). A level-1 hero (hp 80, attack 10) kills group 0 in two hits and loses
     * to group 4 after two of its hits.
     */
    public static final short[][][] mobTables = {
        { { 0, 0, 24, 0, 48, 0, 0, 32, 24, 32, 48, 32, 24, 32 },
          { 72, 0, 24, 32 }, { 72, 32, 24, 32 }, { 96, 0, 24, 32 }, { 20 }, { 20 } },
        { { 0, 64, 24, 64, 48, 64, 0, 96, 24, 96, 48, 96, 24, 32 },
          { 72, 64, 24, 32 }, { 72, 96, 24, 32 }, { 96, 64, 24, 32 }, { 15 }, { 15 } },
        { { 0, 0, 24, 0, 48, 0, 0, 32, 24, 32, 48, 32, 24, 32 },
          { 72, 0, 24, 32 }, { 72, 32, 24, 32 }, { 96, 0, 24, 32 }, { 60 }, { 30 } },
        { { 0, 64, 24, 64, 48, 64, 0, 96, 24, 96, 48, 96, 24, 32 },
          { 72, 64, 24, 32 }, { 72, 96, 24, 32 }, { 96, 64, 24, 32 }, { 70 }, { 35 } },
        { { 0, 0, 24, 0, 48, 0, 0, 32, 24, 32, 48, 32, 24, 32 },
          { 72, 0, 24, 32 }, { 72, 32, 24, 32 }, { 96, 0, 24, 32 }, { 120 }, { 50 } },
        { { 0, 64, 24, 64, 48, 64, 0, 96, 24, 96, 48, 96, 24, 32 },
          { 72, 64, 24, 32 }, { 72, 96, 24, 32 }, { 96, 64, 24, 32 }, { 130 }, { 55 } },
        { { 0, 0, 24, 0, 48, 0, 0, 32, 24, 32, 48, 32, 24, 32 },
          { 72, 0, 24, 32 }, { 72, 32, 24, 32 }, { 96, 0, 24, 32 }, { 160 }, { 70 } },
        { { 0, 64, 24, 64, 48, 64, 0, 96, 24, 96, 48, 96, 24, 32 },
          { 72, 64, 24, 32 }, { 72, 96, 24, 32 }, { 96, 64, 24, 32 }, { 170 }, { 80 } }
    };

    /**
     * Bosses 0-6, read [bossIndex][0..25] (loadBoss, advanceBossFrame, animateEnemyIdle;
     * updateEnemyAttack, loadEnemyHurtFrame): 0/1 map x/y, 2/3 the two map source x, 4 map source y,
     * 5/6 map width/height, 7/8 the two battle source x, 9 battle source y, 10/11 battle
     * width/height, 12-15, 16-19, 20-23 source x, y, width, height of the frames at countdown
     * 15, 10 and enemyAction 4, 24 hp, 25 exp reward. Coins are fixed in updateBossHit.
     * Maps: 0 on mapId 8 (drawBackground), 1 and 2 on 9 (loadData loadBoss(1)/(2)), 3 on 10,
     * 4-6 on 11 (updateLogic). The hp rises from 80 to 500, so a level-1 hero (attack 10)
     * needs 8 hits for boss 0 and 50 for boss 6. The enemy's hit is not in this table
     * (updateEnemyAttack).
     */
    public static final short[][] bossTables = {
        { 320, 528, 0, 32, 0, 32, 40, 0, 40, 48, 40, 48, 80, 48, 40, 48, 120, 48, 40, 48, 160, 48, 40, 48, 80, 100 },
        { 288, 416, 0, 32, 0, 32, 40, 0, 40, 48, 40, 48, 80, 48, 40, 48, 120, 48, 40, 48, 160, 48, 40, 48, 120, 150 },
        { 528, 128, 0, 32, 0, 32, 40, 0, 40, 48, 40, 48, 80, 48, 40, 48, 120, 48, 40, 48, 160, 48, 40, 48, 180, 200 },
        { 288, 256, 0, 32, 0, 32, 40, 0, 40, 48, 40, 48, 80, 48, 40, 48, 120, 48, 40, 48, 160, 48, 40, 48, 240, 250 },
        { 192, 224, 0, 32, 0, 32, 40, 0, 40, 48, 40, 48, 80, 48, 40, 48, 120, 48, 40, 48, 160, 48, 40, 48, 300, 300 },
        { 192, 224, 0, 32, 0, 32, 40, 0, 40, 48, 40, 48, 80, 48, 40, 48, 120, 48, 40, 48, 160, 48, 40, 48, 360, 350 },
        { 192, 448, 0, 32, 0, 32, 40, 0, 40, 48, 40, 48, 80, 48, 40, 48, 120, 48, 40, 48, 160, 48, 40, 48, 500, 500 }
    };

    /**
     * Mob start points, read [group][i][0..1] for i 0-2 (initSprites; mobsA and
     * mobsB hold 3 mobs each): map x, y in pixels. Each lies on open ground of its
     * group's map, at least 84 px from the left and right edges, as a mob walks up to about
     * 82 px each way (updateMobMovement).
     */
    public static final short[][][] mobStartPoints = {
        { { 160, 96 }, { 240, 160 }, { 320, 96 } },
        { { 128, 176 }, { 208, 128 }, { 272, 176 } },
        { { 160, 160 }, { 320, 256 }, { 224, 384 } },
        { { 128, 288 }, { 256, 576 }, { 400, 160 } },
        { { 160, 192 }, { 320, 288 }, { 448, 160 } },
        { { 240, 416 }, { 400, 448 }, { 160, 320 } },
        { { 160, 224 }, { 336, 160 }, { 464, 256 } },
        { { 240, 448 }, { 400, 320 }, { 128, 384 } }
    };
}
