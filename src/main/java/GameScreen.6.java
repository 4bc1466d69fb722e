import javax.microedition.lcdui.Image;

// Drives the game's scene flow: image and timing state, and the key handler that advances
// the scene stage by stage.
public final class GameScreen implements Renderable {

    private Image spriteSheet = null;
    private Image iconImage = null;
    private Image cursorImage = null;
    private int frameDelay2 = 30;
    private byte stage2 = 1;
    private byte coinCount = 0;
    private boolean animating = true;
    /**
     * One-based scene stage, 1 to 60. It also picks the dialogue array, as
     * DialogueScript.scriptLines[stage - 1], so scriptLines needs at least 60 entries.
     */
    private byte stage = 1;
    private int actionDelay = 0;
    private int offsetX = -64;
    private int offsetY = -64;
    /**
     * Index of the dialogue line shown in the current stage. Every case that moves on from a
     * dialogue stage resets it to 0, so the next stage starts at its first line.
     */
    private int dialogCount = 0;
    private int dialogIndex = 0;
    private int animFrame = 51;
    private int roleX;
    private int barHeight;
    private int tick = 0;
    private int acCount = 0;
    private byte direction = 1;
    private int boxWidth = 80;
    private int bannerY = 80;
    private int enemyTimer = 0;
    private int bannerAlpha = 0;
    private int animFrame3 = 0;
    private int cursorX = 50;
    private int cursorY = 32;
    private int cursorWidth = 26;
    private int animFrame2 = 0;
    private int animStep;
    private short[] armorCounts = new short[7];
    private boolean actionPending = false;
    private byte pendingAction = -1;
    private int savedX;
    private int savedY;
    private int hitWidth;
    private int hitHeight;
    private boolean cameraLocked = false;
    private boolean enemyDone = false;
    private byte bonusType = 0;
    private int cursorY3 = 50;
    private byte attackType = 0;

    // On the select key (-5) or '5' (53), steps through the current stage's dialogue lines
    // and, once the last one is shown and the stage's condition holds, moves to the next stage.
    private void handleKeyF(int keyCode) {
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
                    if (cursorImage != null) {
                        cursorImage = null;
                    }
                    animating = false;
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
                            animating = false;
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
                            bannerY = 80;
                            boxWidth = 80;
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
                    bannerAlpha = 32;
                    animating = false;
                    saveGame();
                    break;
                case 12:
                    bannerY = 80;
                    boxWidth = 80;
                    offsetX = -256;
                    offsetY = -160;
                    stage = 13;
                    break;
                case 13:
                    // Presses are ignored entirely until acCount reaches 100, both for stepping
                    // lines and for leaving the stage.
                    if (acCount >= 100) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                animFrame = 0;
                                stage = 14;
                                tick = 0;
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
                            tick = 0;
                            acCount = 0;
                            offsetX = -256;
                            offsetY = -224;
                            bannerAlpha = 0;
                            animating = false;
                            saveGame();
                        }
                    }
                    break;
                case 15:
                    // cursorY == 0 gates only line stepping. Once dialogCount is at the limit, the
                    // else branch advances the stage whatever cursorY is. Before that, a press
                    // with cursorY not 0 falls to the else branch, fails the equality, and does
                    // nothing.
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3 && cursorY == 0) {
                        dialogCount++;
                    } else {
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount = 0;
                            animFrame = 0;
                            stage = 16;
                            tick = 0;
                            // bonusType, attackType and animStep are seeded together (21, 1, 18).
                            // Leaving stage 47 sets the same trio.
                            bonusType = 21;
                            attackType = 1;
                            animStep = 18;
                        }
                    }
                    break;
                case 16:
                    // Both conditions must hold before any line steps; otherwise the press is
                    // dropped.
                    if (direction == 4 && dialogIndex == 192) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                animFrame = 0;
                                stage = 17;
                                tick = 0;
                                // Stages gated on direction reset it to 1 when they advance, so
                                // the next stage waits for direction to reach its own value again.
                                direction = 1;
                            }
                        }
                    }
                    break;
                case 17:
                    // Lines step only while direction is 2. Other values make the press a no-op.
                    if (direction == 2) {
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
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                tick = 0;
                                direction = 1;
                                stage = 19;
                            }
                        }
                    }
                    break;
                case 19:
                    if (direction == 3) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                tick = 0;
                                direction = 1;
                                // acCount is seeded here rather than zeroed. Stage 20's exit sets
                                // it to 64 and stage 52's exit sets it to 120.
                                acCount = 80;
                                stage = 20;
                            }
                        }
                    }
                    break;
                case 20:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                tick = 0;
                                direction = 1;
                                acCount = 64;
                                stage = 21;
                            }
                        }
                    }
                    break;
                case 21:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                tick = 0;
                                direction = 1;
                                stage = 22;
                            }
                        }
                    }
                    break;
                case 22:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                tick = 0;
                                direction = 1;
                                stage = 23;
                                animating = false;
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
                            animating = false;
                            saveGame();
                        }
                    }
                    break;
                case 24:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                direction = 1;
                                stage = 25;
                            }
                        }
                    }
                    break;
                case 25:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                direction = 1;
                                acCount = 0;
                                stage = 26;
                            }
                        }
                    }
                    break;
                case 26:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                direction = 1;
                                acCount = 0;
                                bannerAlpha = 32;
                                boxWidth = 80;
                                bannerY = 96;
                                // These offsets and the banner values take effect together on
                                // entering stage 27. The snapshot taken when stage 27 ends copies
                                // boxWidth, bannerY and the offsets.
                                offsetX = -304;
                                offsetY = -432;
                                stage = 27;
                                animating = false;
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
                            animating = false;
                            enemyDone = true;
                            cameraLocked = true;
                            enemyTimer = 0;
                            bannerAlpha = 96;
                            // This snapshots the current values rather than constants. Unless they
                            // changed since entering stage 27, savedX and savedY get 80 and 96,
                            // and hitWidth and hitHeight get -304 and -432.
                            savedX = boxWidth;
                            savedY = bannerY;
                            hitWidth = offsetX;
                            hitHeight = offsetY;
                            cursorY3 = 50;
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
                    frameDelay2 = 40;
                    actionDelay = 50;
                    offsetX = -336;
                    offsetY = -336;
                    bannerY = 80;
                    boxWidth = 80;
                    bannerAlpha = 0;
                    // The fields above are assigned before handleFight() runs. animFrame2 and
                    // stage2 are assigned only after it returns, so during the call they still
                    // hold their previous values. Stage 55 orders this the other way, setting
                    // stage2 before its handleFight() call.
                    handleFight();
                    animFrame2 = 0;
                    stage2 = 8;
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
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 32;
                                tick = 0;
                                direction = 1;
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
                    // This stage also waits for bannerY to be exactly 96, not just for direction
                    // 2.
                    if (direction == 2 && bannerY == 96) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 34;
                                tick = 0;
                                direction = 1;
                                animating = false;
                                enemyDone = true;
                                cameraLocked = true;
                                enemyTimer = 0;
                                bannerAlpha = 0;
                                // Unlike the snapshots when stages 27, 42 and 43 end, savedX and
                                // savedY are fixed at 80 here; only the offsets are copied from
                                // current values. Leaving stages 49 and 50 does the same.
                                savedX = 80;
                                savedY = 80;
                                hitWidth = offsetX;
                                hitHeight = offsetY;
                                cursorY3 = 50;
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
                            tick = 0;
                            direction = 1;
                            stage2 = 6;
                            frameDelay2 = 40;
                            actionDelay = 50;
                            offsetX = -144;
                            offsetY = -416;
                            bannerY = 80;
                            boxWidth = 80;
                            bannerAlpha = 96;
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
                            tick = 0;
                            direction = 1;
                            animating = false;
                            // With the offsets set when stage 34 ends (-144, -416) and unchanged
                            // since, this gives cursorX = -144 + 332 = 188 and cursorY = -416 +
                            // 432 = 16.
                            cursorX = offsetX + 256 + 76;
                            cursorY = offsetY + 352 + 80;
                            cursorWidth = 26;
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
                            animating = false;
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
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 42;
                                tick = 0;
                                direction = 1;
                                animating = false;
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
                            animating = false;
                            enemyDone = true;
                            cameraLocked = true;
                            enemyTimer = 0;
                            bannerAlpha = 96;
                            savedX = boxWidth;
                            savedY = bannerY;
                            hitWidth = offsetX;
                            hitHeight = offsetY;
                            cursorY3 = 50;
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
                            acCount = 0;
                            tick = 0;
                            direction = 1;
                            animating = false;
                            // This repeats the snapshot made when stage 42 ended, re-reading
                            // boxWidth, bannerY and the offsets at this later moment. Any change
                            // made during stage 43 is therefore captured.
                            enemyDone = true;
                            cameraLocked = true;
                            enemyTimer = 0;
                            bannerAlpha = 96;
                            savedX = boxWidth;
                            savedY = bannerY;
                            hitWidth = offsetX;
                            hitHeight = offsetY;
                            cursorY3 = 50;
                        }
                    }
                    break;
                case 44:
                    if (direction == 3) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 45;
                                bannerAlpha = 32;
                                acCount = 0;
                                direction = 1;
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
                    // The stage waits for animStep to reach 0 as well as for direction 2. animStep
                    // is last set to 18 here, on leaving stage 15, and next reset to 18 only on
                    // leaving stage 47.
                    if (direction == 2 && animStep == 0) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                boxWidth = 32;
                                bannerY = 112;
                                offsetX = 0;
                                offsetY = -336;
                                bannerAlpha = 96;
                                enemyTimer = 0;
                                direction = 1;
                                acCount = 0;
                                stage = 47;
                            }
                        }
                    }
                    break;
                case 47:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                acCount = 0;
                                bonusType = 21;
                                attackType = 1;
                                animStep = 18;
                                direction = 1;
                                stage = 48;
                            }
                        }
                    }
                    break;
                case 48:
                    if (direction == 4) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                boxWidth = 32;
                                bannerY = 112;
                                bannerAlpha = 96;
                                offsetX = 0;
                                offsetY = -336;
                                animFrame3 = 0;
                                acCount = 0;
                                direction = 1;
                                stage = 49;
                                animating = false;
                                saveGame();
                            }
                        }
                    }
                    break;
                case 49:
                    if (direction == 3) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                animFrame3 = 0;
                                acCount = 0;
                                direction = 1;
                                stage = 50;
                                animating = false;
                                enemyDone = true;
                                cameraLocked = true;
                                enemyTimer = 0;
                                bannerAlpha = 0;
                                savedX = 80;
                                savedY = 80;
                                hitWidth = offsetX;
                                hitHeight = offsetY;
                                cursorY3 = 50;
                            }
                        }
                    }
                    break;
                case 50:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                animFrame3 = 0;
                                direction = 1;
                                stage = 51;
                                animating = false;
                                enemyDone = true;
                                cameraLocked = true;
                                enemyTimer = 0;
                                bannerAlpha = 0;
                                savedX = 80;
                                savedY = 80;
                                hitWidth = offsetX;
                                hitHeight = offsetY;
                                cursorY3 = 50;
                            }
                        }
                    }
                    break;
                case 51:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                direction = 1;
                                stage = 52;
                            }
                        }
                    }
                    break;
                case 52:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                direction = 1;
                                // acCount is seeded to 120 on entering stage 53, whose own exit
                                // only raises pendingAction 9.
                                acCount = 120;
                                stage = 53;
                            }
                        }
                    }
                    break;
                case 53:
                    if (direction == 3) {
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
                            // roleX and barHeight are assigned only here in this handler.
                            roleX = 96;
                            barHeight = 37;
                        }
                    }
                    break;
                case 55:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                stage = 56;
                                direction = 1;
                                boxWidth = 80;
                                bannerY = 80;
                                bannerAlpha = 32;
                                offsetX = -256;
                                offsetY = -384;
                                stage2 = 4;
                                frameDelay2 = 40;
                                actionDelay = 50;
                                // stage2, frameDelay2 and actionDelay are all set before
                                // handleFight() runs. The return leaves the handler just as break
                                // would, since nothing follows the switch.
                                handleFight();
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
                    boxWidth = 48;
                    bannerY = 80;
                    offsetX = -48;
                    offsetY = -144;
                    bannerAlpha = 64;
                    acCount = 0;
                    stage = 58;
                    break;
                case 58:
                    if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                        dialogCount++;
                    } else {
                        // acCount must be exactly -64 for the stage to advance; line stepping does
                        // not check it. acCount is zeroed on entering stage 58, so it has to reach
                        // -64 from 0 before the last press counts.
                        if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3 && acCount == -64) {
                            dialogCount = 0;
                            stage = 59;
                            bannerAlpha = 96;
                        }
                    }
                    break;
                case 59:
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        } else {
                            if (dialogCount == DialogueScript.scriptLines[stage - 1].length - 3) {
                                dialogCount = 0;
                                direction = 1;
                                tick = 0;
                                stage = 60;
                            }
                        }
                    }
                    break;
                case 60:
                    // Stage 60 never changes stage. Presses only step lines while direction is 2,
                    // and they stop at the limit.
                    if (direction == 2) {
                        if (dialogCount < DialogueScript.scriptLines[stage - 1].length - 3) {
                            dialogCount++;
                        }
                    }
                    // The only way out is direction 4 with tick exactly 62. A press at any other
                    // tick leaves the game running.
                    if (direction == 4 && tick == 62) {
                        // menuState is assigned before setScreen(), so the value is already in
                        // place when the screen switch runs.
                        MenuScreen.menuState = 2;
                        GameCanvas.getInstance().setScreen((byte) 1);
                    }
            }
        }
    }

}
