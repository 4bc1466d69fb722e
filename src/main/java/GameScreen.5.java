import javax.microedition.lcdui.Image;

/**
 * Screen that tracks scrolling, map changes and story triggers for play. offsetX and offsetY stay
 * at or below zero and are subtracted as scroll. mapIndex counts from 1, so map data is read at
 * mapIndex - 1.
 */
public final class GameScreen implements Screen {
    private Image spriteSheet = null;
    private Image iconImage = null;
    private Image cursorImage = null;
    private Image actorSheet = null;
    private int frameDelay2 = 30;
    private int level = 1;
    private byte mapIndex = 1;
    private byte charm = 0;
    private byte[] counters = new byte[3];
    private boolean paused = false;
    /**
     * Static, so one value is shared by every GameScreen instance.
     */
    public static byte state = 1;
    private byte difficulty = 0;
    private boolean animating = true;
    private byte stage = 1;
    private int actionDelay = 0;
    private int offsetX = -64;
    private int offsetY = -64;
    private int dialogIndex = 0;
    private int animFrame = 51;
    private int roleX;
    private int boxWidth = 80;
    private int bannerY = 80;
    private int enemyTimer = 0;
    private int bannerAlpha = 0;
    private int cursorX = 50;
    private int cursorY = 32;
    private int fadeAlpha = 0;
    private int glowFrame = 0;
    private int cursorWidth = 26;
    private boolean dialogShown = false;
    private int eventId = 0;
    private int animFrame2 = 0;
    private int eventTimer = 0;
    private boolean[] collected = new boolean[4];
    private boolean busy = false;
    /**
     * All seven entries start at 1. Only entries 3 to 6 are tested below, each compared against 0
     * or 1.
     */
    private byte[] unlockFlags = new byte[]{1, 1, 1, 1, 1, 1, 1};
    /**
     * -1 stands for "no boss index set"; stage 51 calls loadHero(6) only while it still holds -1.
     */
    private byte bossIndex = -1;
    private boolean enemyDone = false;

    // Checks map exits and story triggers for the current map.
    private void updateLogic() {
        // Nearly every exit assigns the destination mapIndex before reading MapData. It then
        // resets the coordinates and animFrame2, calls handleFight and returns at once, so no
        // later check in the same call sees the new map's coordinates.
        switch (mapIndex) {
            case 1:
                if (boxWidth == 144 && offsetX == -208 && offsetY >= -176 && offsetY <= -160 && bannerY >= 80 && bannerY <= 112) {
                    mapIndex = 2;
                    offsetX = 0;
                    // Tiles are 16 pixels (<< 4), so this scrolls the new map's bottom edge onto
                    // the screen's bottom edge. For example, 30 rows give 480 pixels; with a
                    // 208-pixel screen, offsetY becomes -272.
                    offsetY = -((MapData.maps[mapIndex - 1].length << 4) - GameCanvas.screenHeight);
                    boxWidth = 48;
                    bannerY = GameCanvas.screenHeight - 64;
                    animFrame2 = 0;
                    // Only the map 1 to map 2 exit drops cursorImage. The null check skips the
                    // collection request once the image has already been released.
                    if (cursorImage != null) {
                        cursorImage = null;
                        System.gc();
                        Thread.yield();
                    }
                    handleFight();
                    return;
                }
                break;
            case 2:
                if (boxWidth == 16 && bannerY >= 112 && bannerY <= 160) {
                    mapIndex = 1;
                    // Same 16-pixel arithmetic on a row's length aligns the right edge. Map 1 is
                    // re-entered at its bottom-right corner.
                    offsetX = -((MapData.maps[mapIndex - 1][0].length << 4) - GameCanvas.screenWidth);
                    offsetY = -((MapData.maps[mapIndex - 1].length << 4) - GameCanvas.screenHeight);
                    boxWidth = 128;
                    bannerY = 96;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else if (boxWidth == 144 && bannerY >= 80 && bannerY <= 128) {
                    mapIndex = 3;
                    offsetX = 0;
                    offsetY = -((MapData.maps[mapIndex - 1].length << 4) - GameCanvas.screenHeight);
                    boxWidth = 48;
                    bannerY = 160;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else if (bannerY == 0) {
                    mapIndex = 4;
                    offsetX = 0;
                    offsetY = -((MapData.maps[mapIndex - 1].length << 4) - GameCanvas.screenHeight);
                    boxWidth = 16;
                    bannerY = 144;
                    animFrame2 = 0;
                    // Entering map 4 lifts stage to at least 7 and never lowers a later stage.
                    if (stage <= 7) {
                        stage = 7;
                    }
                    handleFight();
                    return;
                }
                break;
            case 3:
                if (boxWidth == 16 && bannerY == 160) {
                    mapIndex = 2;
                    offsetX = -((MapData.maps[mapIndex - 1][0].length << 4) - GameCanvas.screenWidth);
                    offsetY = -((MapData.maps[mapIndex - 1].length << 4) - GameCanvas.screenHeight);
                    boxWidth = 112;
                    bannerY = 112;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else if (stage == 5 && boxWidth == 80 && bannerY == 80) {
                    // Only these five scroll positions start the stage 5 animation. Either way the
                    // branch returns, so stage 5 at boxWidth 80 and bannerY 80 skips the map 3
                    // break.
                    if ((offsetX == -80 && offsetY == -112) || ((offsetX == -80 && offsetY == -128) || (offsetX == -96 && offsetY == -128) || (offsetX == -112 && offsetY == -128) || (offsetX == -112 && offsetY == -112))) {
                        this.animating = true;
                        return;
                    }
                    return;
                }
                break;
            case 4:
                // Every path in case 4 ends in a return, so it never falls through into case 5.
                if (bannerY == 160 && boxWidth >= 16 && boxWidth <= 32) {
                    mapIndex = 2;
                    offsetX = -48;
                    offsetY = 0;
                    bannerY = 32;
                    boxWidth = 80;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else if (bannerY == 0 && offsetX >= -112 && offsetX <= -80) {
                    mapIndex = 5;
                    frameDelay2 = 40;
                    actionDelay = 20;
                    offsetX = -((MapData.maps[mapIndex - 1][0].length << 4) - GameCanvas.screenWidth);
                    offsetY = -((MapData.maps[mapIndex - 1].length << 4) - GameCanvas.screenHeight);
                    boxWidth = 144;
                    bannerY = 128;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else {
                    // At the top edge during stage 12, or stage 18 with charm 0, bannerY is pushed
                    // back to 32. The dialog is raised only the first time, while dialogShown is
                    // false.
                    if (bannerY <= 16 && offsetX >= -112 && offsetX <= -80) {
                        if (stage == 12) {
                            bannerY = 32;
                            if (!dialogShown) {
                                eventId = 29;
                                eventTimer = 0;
                                dialogShown = true;
                            }
                        }
                        if (stage == 18 && charm == 0) {
                            bannerY = 32;
                            if (!dialogShown) {
                                eventId = 36;
                                eventTimer = 0;
                                dialogShown = true;
                            }
                        }
                    }
                    // Holds boxWidth at 64 in this band and picks the dialog by stage. Stages 36,
                    // 37 and 40 share event 24.
                    if (boxWidth <= 48 && bannerY >= 128 && bannerY <= 144 && ((stage >= 12 && stage <= 18) || (stage >= 36 && stage <= 40))) {
                        boxWidth = 64;
                        if (!dialogShown) {
                            if (stage == 12) {
                                eventId = 29;
                            }
                            if (stage == 15) {
                                eventId = 30;
                            }
                            if (stage == 18) {
                                if (charm == 0) {
                                    eventId = 36;
                                } else {
                                    eventId = 31;
                                }
                            }
                            if (stage == 36 || stage == 37 || stage == 40) {
                                eventId = 24;
                            }
                            eventTimer = 0;
                            dialogShown = true;
                        }
                    }
                    if (boxWidth == 144 && bannerY >= 0 && bannerY <= 16) {
                        mapIndex = 6;
                        frameDelay2 = 40;
                        actionDelay = 50;
                        offsetX = 0;
                        offsetY = -224;
                        bannerY = 80;
                        boxWidth = 64;
                        animFrame2 = 0;
                        handleFight();
                        return;
                    } else if (stage == 7 && (bannerY == 128 || bannerY == 144) && ((offsetX == -240 && offsetY == -432) || ((offsetX == -256 && offsetY == -432) || (offsetX == -272 && offsetY == -432)))) {
                        this.animating = true;
                    }
                    // All four collected flags must be set, and no dialog may be showing.
                    if (stage == 12 && collected[0] && collected[1] && collected[2] && collected[3] && !dialogShown) {
                        this.animating = true;
                    }
                    // The !animating guard stops this block from resetting the scene fields on
                    // every call while the animation it starts is running.
                    if (stage == 15 && level >= 5 && !this.animating) {
                        animFrame = 0;
                        roleX = 32;
                        dialogIndex = 192;
                        cursorX = 96;
                        cursorY = -64;
                        fadeAlpha = 208;
                        boxWidth = -48;
                        bannerY = 64;
                        bannerAlpha = 96;
                        this.animating = true;
                    }
                    // While charm is below 3 and stage is at most 18, boxWidth is capped at 96 on
                    // the top rows, so the map 6 exit at boxWidth 144 cannot be reached.
                    if (charm < 3 && stage <= 18 && boxWidth >= 96 && (bannerY == 16 || bannerY == 0)) {
                        if (boxWidth > 96) {
                            boxWidth = 96;
                        }
                        if (!dialogShown) {
                            eventId = 11;
                            eventTimer = 0;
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
                        bannerAlpha = 32;
                        this.animating = true;
                    }
                    // Keeps the cursor on a fixed map point as the view scrolls. At offsetX -256
                    // and offsetY -368, the cursor sits at 76, 64.
                    cursorX = offsetX + 256 + 76;
                    cursorY = offsetY + 352 + 80;
                    cursorWidth = 26;
                    return;
                }
            case 5:
                if (boxWidth == 144 && bannerY == 160) {
                    mapIndex = 4;
                    frameDelay2 = 40;
                    actionDelay = 20;
                    offsetX = -96;
                    offsetY = 0;
                    bannerY = 48;
                    boxWidth = 80;
                    animFrame2 = 0;
                    handleFight();
                    return;
                }
                break;
            case 6:
                // Unlike the other exits, this one neither calls handleFight nor returns. The
                // checks below still run with the map 4 values just set.
                if (boxWidth == 16 && offsetY >= -240 && offsetY <= -192) {
                    mapIndex = 4;
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = -336;
                    offsetY = 0;
                    bannerY = 16;
                    boxWidth = 80;
                }
                if (boxWidth == 144 && offsetY >= -128 && offsetY <= -80) {
                    mapIndex = 7;
                    offsetX = 0;
                    offsetY = 0;
                    bannerY = 32;
                    boxWidth = 48;
                    animFrame2 = 0;
                    handleFight();
                    return;
                }
                // Runs before stage 23, or in stage 28 when bannerAlpha is 96. It caps boxWidth at
                // 96 at this spot and raises event 21 once.
                if ((stage < 23 || (bannerAlpha == 96 && stage == 28)) && bannerY == 80 && boxWidth > 96 && offsetX == -464 && offsetY >= -128 && offsetY <= -96) {
                    if (boxWidth > 96) {
                        boxWidth = 96;
                    }
                    if (!dialogShown) {
                        eventId = 21;
                        eventTimer = 0;
                        dialogShown = true;
                    }
                }
                // Left-edge events. Each matching stage range forces boxWidth back to 48 and sets
                // dialogShown even if it was already set.
                if (boxWidth < 48 && offsetY >= -240 && offsetY <= -192) {
                    if (stage >= 42 && stage <= 53) {
                        boxWidth = 48;
                        eventId = 34;
                        eventTimer = 0;
                        dialogShown = true;
                    }
                    if (stage >= 18 && stage <= 25) {
                        boxWidth = 48;
                        eventId = 37;
                        eventTimer = 0;
                        dialogShown = true;
                    }
                    // The stage 28 event is skipped while paused is true.
                    if (stage == 28 && !paused) {
                        boxWidth = 48;
                        eventId = 22;
                        eventTimer = 0;
                        dialogShown = true;
                    }
                }
                if (busy && stage == 18 && offsetX >= -416 && offsetX <= -320) {
                    if (offsetY >= -448 && offsetY <= -400) {
                        offsetX = -352;
                        offsetY = -432;
                        this.animating = true;
                    }
                }
                // All three counters must equal exactly 1. Any other value, including 2, blocks
                // this trigger.
                if (counters[0] == 1 && counters[1] == 1 && counters[2] == 1 && stage == 28 && boxWidth == 80 && bannerY == 80 && offsetX == -160) {
                    if (offsetY >= -448 && offsetY <= -400) {
                        this.animating = true;
                        return;
                    }
                    return;
                }
                break;
            case 7:
                if (boxWidth == 16 && bannerY >= 16 && bannerY <= 48) {
                    mapIndex = 6;
                    offsetX = -464;
                    offsetY = -112;
                    bannerY = 80;
                    boxWidth = 112;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else if ((boxWidth == 16 || boxWidth == 32) && bannerY == 160) {
                    mapIndex = 8;
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = 0;
                    offsetY = 0;
                    bannerY = 32;
                    boxWidth = 48;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else if (stage == 23 && boxWidth >= 64 && offsetX == 0 && offsetY == 0 && bannerY >= 16 && bannerY <= 48) {
                    this.animating = true;
                    return;
                } else {
                    return;
                }
            case 8:
                if (offsetY == -416 && (offsetX == -304 || offsetX == -320)) {
                    mapIndex = 9;
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = 0;
                    offsetY = 0;
                    bannerY = 64;
                    boxWidth = 80;
                    bannerAlpha = 0;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else if (bannerY == 0 && boxWidth >= 32 && boxWidth <= 64) {
                    mapIndex = 7;
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = 0;
                    offsetY = -304;
                    bannerY = 128;
                    boxWidth = 48;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else {
                    // Stages 24 to 26 snap the view to -304, -432 before animating, so the scene
                    // always starts from the same place.
                    if (stage >= 24 && stage < 27 && offsetY == -432) {
                        if (offsetX >= -352 && offsetX <= -288 && bannerY >= 80 && bannerY <= 96) {
                            offsetX = -304;
                            offsetY = -432;
                            bannerY = 96;
                            this.animating = true;
                        }
                    }
                    if (offsetY == -432 && offsetX >= -352 && offsetX <= -288 && ((stage == 27 || stage == 28 || (stage >= 36 && stage <= 41)) && bannerY == 80)) {
                        bannerY = 96;
                        if (!dialogShown) {
                            if (stage == 27 || stage == 28) {
                                eventId = 22;
                            }
                            if (stage >= 36 && stage <= 41) {
                                eventId = 24;
                            }
                            eventTimer = 0;
                            dialogShown = true;
                        }
                    }
                    // Both outcomes return, so the stage 31 dialog at the map entry is raised at
                    // most once per dialogShown cycle.
                    if (stage == 31 && bannerY <= 16 && boxWidth >= 32 && boxWidth <= 64 && offsetX == 0 && offsetY == 0) {
                        bannerY = 32;
                        if (!dialogShown) {
                            eventId = 24;
                            eventTimer = 0;
                            dialogShown = true;
                            return;
                        }
                        return;
                    }
                    return;
                }
            case 9:
                if (boxWidth == 64 && bannerY == 32 && offsetY == 0) {
                    mapIndex = 8;
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = -336;
                    offsetY = -432;
                    bannerY = 80;
                    boxWidth = 80;
                    bannerAlpha = 0;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else if (boxWidth == 80 && bannerY == 80 && offsetX == -416 && offsetY == -272) {
                    mapIndex = 10;
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = 0;
                    offsetY = 0;
                    bannerY = 64;
                    boxWidth = 80;
                    bannerAlpha = 0;
                    animFrame2 = 0;
                    handleFight();
                    return;
                } else {
                    if (offsetX <= -400 && stage == 31) {
                        this.animating = true;
                    }
                    if (offsetX >= -208 && offsetY <= -160 && stage == 33) {
                        this.animating = true;
                    }
                    if (stage == 34) {
                        this.animating = true;
                    }
                    // Pushes bannerY back to 64 at the map entry while stage is 33 or less.
                    if (stage <= 33 && bannerY <= 48 && boxWidth >= 64 && boxWidth <= 80 && offsetX == 0 && offsetY == 0) {
                        bannerY = 64;
                        if (!dialogShown) {
                            eventId = 24;
                            eventTimer = 0;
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
                if (boxWidth == 64 && bannerY == 32 && offsetY == 0) {
                    mapIndex = 9;
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = -432;
                    offsetY = -304;
                    bannerY = 80;
                    boxWidth = 80;
                    bannerAlpha = 0;
                    animFrame2 = 0;
                    handleFight();
                }
                if (boxWidth == 80 && bannerY == 80 && offsetX == -416 && offsetY == -272) {
                    mapIndex = 11;
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = -48;
                    offsetY = 0;
                    bannerY = 48;
                    boxWidth = 80;
                    bannerAlpha = 0;
                    animFrame2 = 0;
                    handleFight();
                }
                // An unlockFlags entry of 0 with enemyDone false starts the stage 44 animation.
                if (unlockFlags[3] == 0 && !enemyDone && stage == 44) {
                    this.animating = true;
                    return;
                }
                return;
            case 11:
                if (boxWidth == 80 && bannerY == 16 && offsetX == -32 && offsetY == 0) {
                    mapIndex = 10;
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = -432;
                    offsetY = -304;
                    bannerY = 80;
                    boxWidth = 80;
                    bannerAlpha = 0;
                    animFrame2 = 0;
                    handleFight();
                }
                // Snaps position and offsets to one fixed spot before the stage 49 animation.
                // enemyTimer restarts from 0.
                if (offsetX >= -128 && offsetX <= -112 && offsetY >= -224 && offsetY <= -208 && stage == 49 && unlockFlags[4] == 1) {
                    boxWidth = 80;
                    bannerY = 80;
                    offsetX = -112;
                    offsetY = -208;
                    bannerAlpha = 32;
                    enemyTimer = 0;
                    this.animating = true;
                }
                // Runs only while unlockFlags[5] is 1 and enemyDone is false.
                if (offsetX >= -128 && offsetX <= -112 && offsetY >= -224 && offsetY <= -192 && stage == 50 && unlockFlags[5] == 1 && !enemyDone) {
                    loadHero(5);
                    bannerAlpha = 0;
                    enemyTimer = 0;
                    this.animating = true;
                }
                if (stage == 51) {
                    if (unlockFlags[6] == 1 && offsetY <= -240 && !enemyDone && bossIndex == -1) {
                        loadHero(6);
                    }
                    if (offsetX == -112 && offsetY == -432) {
                        this.animating = true;
                    }
                }
                // glowFrame restarts at 0 each call while this holds.
                if (stage == 54 && unlockFlags[6] == 0 && !enemyDone) {
                    glowFrame = 0;
                    this.animating = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Signed distance from the given value to boxWidth (axis 1) or bannerY (axis 2). For example,
     * with boxWidth 80 and value 48, axis 1 gives 32. Any other axis returns value unchanged.
     */
    private int computeDelta(int value, int axis) {
        switch (axis) {
            case 1:
                return (value - boxWidth) * -1;
            case 2:
                return (value - bannerY) * -1;
            default:
                return value;
        }
    }

    /**
     * Each negative key code and one keypad digit ('6' = 54, '4' = 52, '8' = 56, '2' = 50) map to
     * the same value from 1 to 4. Unlisted keys leave difficulty as it was.
     */
    private void handleKeyG(int key) {
        switch (key) {
            case -4:
            case 54:
                difficulty = 4;
                return;
            case -3:
            case 52:
                difficulty = 3;
                return;
            case -2:
            case 56:
                difficulty = 2;
                return;
            case -1:
            case 50:
                difficulty = 1;
                return;
            default:
                return;
        }
    }
}
