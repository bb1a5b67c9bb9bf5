package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene extends BaseCanvas implements Updatable, Drawable {
    public static final int[] cellKinds = { 1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0 };
    public int cellCount;
    public int cursorX;
    public int phase;
    public int lastKey;
    public int menuIndex;
    public int cursorIndex;
    public int lastKey2;
    public static final int[] indexSeq = { 0, 1, 2, 3 };
    public KeyState painter = new KeyState();
    public int nextState;
    private int dirtyMask;
    public int frameCounter;
    public int animTicks2;
    public int[] pixelBuffer = new int[1229];
    public Image backgroundImage;
    public int bufferState;
    public Graphics screenGraphics;
    private int[][] cardStats = new int[5][32];
    private int[][] rivalScores = new int[5][32];
    private int[] playerStats = new int[64];
    public int cash;
    public int choice;
    public int cursorX2;
    public int currentLevel;
    public String[] labels = TextTable.lines;
    public Image[] images = new Image[85];
    public short[] tileData = new short[4893];
    /**
     * Holds 136 records of 8 shorts, matching the 136-step scans in state 4.
     */
    public short[] cellData = new short[1088];
    public int effectCount;
    public int effectTimer;
    public int animTicks;
    public int animStep;
    /**
     * Slot indices taken from the script must be 0 to 15.
     */
    public int[] effectParams = new int[16];
    /**
     * One page of up to 10 lines, filled by state 0.
     */
    public String[] messages = new String[10];
    public int animStep2;
    public int animTarget;
    public int cameraX;
    public int cameraY;
    public int musicVolume;
    public boolean flagB;
    public int anchorX;
    public boolean flagC;
    public boolean flagE;
    public int clipLeft;
    public int clipRight;
    public int flashTimer;
    public int optionTotal;
    public int selectedOption;
    public int resultSlot;
    public int leftSpriteId;
    public int leftSpriteX;
    public int leftSpriteY;
    public int lastIndex;
    public int prevIndex;
    public int layoutMode;
    public int animTick;
    public int difficultyLevel;
    public boolean flagF;
    public static int[] gameState = new int[7];
    public static byte[] fogGrid = new byte[144];
    public boolean hardMode = false;
    public int visibleCount;
    public int[] slotChoices = new int[3];

    // Advances the script by one frame; returns true once the script has finished.
    public boolean runScript() {
        // effectCount is the state. -1 runs commands, 0 collects text lines, 1 and 2 wait for a
        // key, 3 runs an option menu, 4 to 7 run the pick, list and confirm steps, 8 runs a toggle
        // and 9 is finished.
        if (effectCount == -1)
            // Executes script commands until one of them waits for input or display.
            do {
                effectTimer = readShort();
                if (effectTimer == 0) {
                    // Operands are read left to right, so the first short is setBounds' first
                    // argument. State 0 then reads text lines.
                    setBounds(readShort(), readShort());
                    painter.setMode(2);
                    effectCount = 0;
                    break;
                }
                if (effectTimer == 1) {
                    cameraY = readShort();
                    musicVolume = readShort();
                    flagB = true;
                    // cameraY is the first label of a panel and musicVolume its line count. A
                    // value of -1 hides the panel.
                    if (cameraY == -1)
                        flagB = false;
                    flagC = false;
                    // Setting bufferState to -1 makes paintPhase rebuild the cached backdrop, as
                    // long as nextState is not -1.
                    bufferState = -1;
                    // flagF marks a window opened by command 23 with decoration 1. The next wait
                    // reissues it with decoration 0 and clears the flag, so this happens once.
                    if (flagF) {
                        setupWindow(2, 0, 10, nextState, 0xffffff);
                        flagF = false;
                    }
                    break;
                }
                if (effectTimer == 3) {
                    leftSpriteId = readShort();
                    leftSpriteX = readShort();
                    leftSpriteY = readShort();
                    bufferState = -1;
                }
                if (effectTimer == 12) {
                    lastIndex = readShort();
                    // Index 6 is replaced by the current level.
                    if (lastIndex == 6)
                        lastIndex = currentLevel;
                    bufferState = -1;
                }
                if (effectTimer == 13) {
                    prevIndex = readShort();
                    bufferState = -1;
                }
                if (effectTimer == 2) {
                    flashTimer = readShort();
                    optionTotal = readShort();
                    resultSlot = readShort();
                    selectedOption = 0;
                    effectCount = 3;
                    bufferState = -1;
                    flagE = false;
                    dirtyMask = 12543;
                    if (flagF) {
                        setupWindow(2, 0, 10, nextState, 0xffffff);
                        flagF = false;
                    }
                    break;
                }
                if (effectTimer == 5)
                    setScrollSpeed(readShort());
                if (effectTimer == 10) {
                    int i5 = readShort();
                    int i2 = readShort();
                    int speed = readShort();
                    if (effectParams[i5] == i2)
                        setScrollSpeed(speed);
                }
                if (effectTimer == 11) {
                    effectCount = 9;
                    break;
                }
                if (effectTimer == 6) {
                    // Both operands are read and discarded so the command stream stays aligned for
                    // the next code.
                    readShort();
                    readShort();
                }
                if (effectTimer == 7) {
                    int stat = readShort();
                    int delta = readShort();
                    if (stat == 9) {
                        // cardStats rows are indexed by currentLevel, so currentLevel must stay 0
                        // to 4. Only stat 9 is applied; for any other stat the delta is read and
                        // ignored. The value is clamped to 0..100, so 95 + 10 gives 100.
                        cardStats[currentLevel][5] += delta;
                        if (cardStats[currentLevel][5] >= 100)
                            cardStats[currentLevel][5] = 100;
                        if (cardStats[currentLevel][5] < 0)
                            cardStats[currentLevel][5] = 0;
                    }
                }
                if (effectTimer == 8) {
                    int cond = readShort();
                    int dest = readShort();
                    if (cond == 0) {
                        effectParams[dest] = 0;
                        if (isHarvestWeek())
                            effectParams[dest] = 1;
                    }
                    if (cond == 1)
                        effectParams[dest] = 0;
                    if (cond == 2)
                        effectParams[dest] = 0;
                    if (cond == 3) {
                        effectParams[dest] = 0;
                        if (cardStats[currentLevel][7] > cardStats[currentLevel][8])
                            effectParams[dest] = 1;
                    }
                    if (cond == 4) {
                        effectParams[dest] = 0;
                        if (cardStats[currentLevel][12] > cardStats[currentLevel][13])
                            effectParams[dest] = 1;
                    }
                    if (cond == 5)
                        effectParams[dest] = playerStats[24 + painter.randomInt(3)];
                    if (cond == 6)
                        effectParams[dest] = findTopIndex();
                    if (cond == 7)
                        effectParams[dest] = currentLevel;
                    if (cond == 8)
                        effectParams[dest] = difficultyLevel;
                }
                if (effectTimer == 9) {
                    flagC = !flagC;
                    flagB = false;
                    bufferState = -1;
                    break;
                }
                if (effectTimer == 14) {
                    int scoreIdx = readShort();
                    resetSlots();
                    // A value of -1 only clears the slots.
                    if (scoreIdx != -1) {
                        int slot = allocFromTable(currentLevel);
                        setSlotAngle(slot, scoreIdx);
                        setSlotPosition(slot, 120, 117);
                    }
                    bufferState = -1;
                    break;
                }
                if (effectTimer == 15)
                    currentLevel = readShort();
                if (effectTimer == 16) {
                    int mapIdx = readShort();
                    loadScene(Drawable.sceneIds[mapIdx]);
                }
                if (effectTimer == 17)
                    painter.redraw();
                if (effectTimer == 18)
                    layoutMode = readShort();
                if (effectTimer == 19)
                    cameraX = readShort();
                // selectedOption is reset here because states 4 and 5 do not reset it.
                if (effectTimer == 20) {
                    effectCount = 4;
                    selectedOption = 0;
                    break;
                }
                if (effectTimer == 21) {
                    effectCount = 8;
                    if (flagF) {
                        setupWindow(2, 0, 10, nextState, 0xffffff);
                        flagF = false;
                    }
                    break;
                }
                if (effectTimer == 24)
                    anchorX = readShort();
                if (effectTimer == 22) {
                    setupWindow(2, 0, 10, nextState, 0xffffff);
                    flagF = false;
                    break;
                }
                // A command that does not break falls through to read the next command in the same
                // frame. A code with no branch here is skipped, consuming only the code itself.
                if (effectTimer != 23)
                    continue;
                setupWindow(2, 1, 10, nextState, 0xffffff);
                flagF = true;
                break;
            } while (true);
        else
        if (effectCount == 0) {
            do {
                animTicks = -1;
                // Running out of labels ends the script (state 9) even if no end command was read.
                if (clipLeft >= labels.length) {
                    effectCount = 9;
                    break;
                }
                if (clipLeft >= clipRight) {
                    effectCount = 1;
                    animTarget = animStep2;
                    break;
                }
                String s = labels[clipLeft];
                // clipLeft also advances past marker lines, so a marker is consumed and never
                // shown. Codes 1 and 2 wait with the lines collected so far; code 0 returns to
                // command mode.
                animTicks = indexOfCommand(s);
                clipLeft++;
                if (animTicks == 1) {
                    effectCount = 1;
                    animTarget = animStep2;
                    break;
                }
                if (animTicks == 0) {
                    effectCount = -1;
                    break;
                }
                if (animTicks == 2) {
                    effectCount = 2;
                    animTarget = animStep2;
                    break;
                }
                // messages holds 10 lines, so a full page waits for a key before more are
                // collected.
                if (animStep2 >= 10) {
                    effectCount = 1;
                    animTarget = animStep2;
                    break;
                }
                messages[animStep2] = s;
                animStep2++;
            } while (true);
            if (flagF) {
                setupWindow(2, 0, 10, nextState, 0xffffff);
                flagF = false;
            }
        } else {
            if (effectCount == 1) {
                if (painter.keyCode == 16 || painter.keyCode == 15) {
                    // State 1 starts a fresh page. State 2 below keeps the collected lines, so the
                    // next text is appended under them.
                    animStep2 = 0;
                    effectCount = 0;
                    // Once the line range is used up, the script goes back to reading commands,
                    // not text.
                    if (clipLeft >= clipRight)
                        effectCount = -1;
                    return false;
                } else {
                    flagE = true;
                    dirtyMask = 12543;
                }
            }
            if (effectCount == 2) {
                if (painter.keyCode == 16 || painter.keyCode == 15) {
                    effectCount = 0;
                    if (clipLeft >= clipRight)
                        effectCount = -1;
                    return false;
                } else {
                    flagE = true;
                    dirtyMask = 12543;
                }
            } else {
                if (effectCount == 3) {
                    if (painter.keyCode == 12) {
                        // Adding optionTotal - 1 steps back with wraparound and never leaves a
                        // negative remainder: with 4 options, 0 becomes 3. optionTotal must be at
                        // least 1 or the remainder throws ArithmeticException.
                        selectedOption += optionTotal - 1;
                        selectedOption %= optionTotal;
                        dirtyMask = 12543;
                    }
                    if (painter.keyCode == 15) {
                        selectedOption++;
                        selectedOption %= optionTotal;
                        dirtyMask = 12543;
                    }
                    if (painter.keyCode == 16) {
                        // The chosen row is stored in effectParams[resultSlot], where command 10
                        // can test it. resultSlot must be 0 to 15.
                        effectParams[resultSlot] = selectedOption;
                        effectCount = -1;
                        bufferState = -1;
                        return false;
                    }
                    dirtyMask = 12543;
                } else {
                    if (effectCount == 4) {
                        int count = 0;
                        for (int i = 0; i < 136; i++) {
                            int base = i * 8;
                            // Both loops must apply this same test (field 7 at least 1, field 1
                            // equal to playerStats[3] + 1); otherwise count no longer matches the
                            // entries the picking loop walks.
                            if (cellData[base + 7] < 1 || cellData[base + 1] != playerStats[3] + 1)
                                continue;
                            count++;
                        }
                        for (int pick = 0; pick < 3; pick++)
                            slotChoices[pick] = -1;
                        // Picks up to three distinct random entries matching the current level.
                        for (int pick = 0; pick < 3; pick++) {
                            // target picks the target-th match not yet chosen, and count shrinks
                            // after each pick so the range covers only free matches. With 5
                            // matches and target 2, the third free match is taken. A pick that
                            // finds no free match keeps its slot at -1.
                            int target = painter.randomInt(count);
                            for (int i = 0; i < 136; i++) {
                                int base = i * 8;
                                if (cellData[base + 7] < 1 || cellData[base + 1] != playerStats[3] + 1)
                                    continue;
                                boolean collision = false;
                                for (int p = 0; p < pick; p++)
                                    if (slotChoices[p] == i)
                                        collision = true;
                                if (collision)
                                    continue;
                                target--;
                                if (target < 0) {
                                    slotChoices[pick] = i;
                                    count--;
                                    break;
                                }
                            }

                        }

                        visibleCount = 3;
                        cursorIndex = 0;
                        effectCount = 5;
                        dirtyMask = 12543;
                        // State 5's three options are drawn into the cached backdrop by layout 1,
                        // so the cache is marked stale here.
                        bufferState = -1;
                        flagE = false;
                        painter.setInputMode(0, 0);
                        return false;
                    }
                    if (effectCount == 5) {
                        // This overwrites any optionTotal left over from a state-3 menu.
                        optionTotal = 3;
                        if (painter.keyCode == 12) {
                            selectedOption += optionTotal - 1;
                            selectedOption %= optionTotal;
                            dirtyMask = 12543;
                        }
                        if (painter.keyCode == 15) {
                            selectedOption++;
                            selectedOption %= optionTotal;
                            dirtyMask = 12543;
                        }
                        if (painter.keyCode == 16) {
                            if (selectedOption == 0) {
                                // Options 0 and 1 set menuIndex to -2 or -1 and return to
                                // commands. Option 2 opens the drawShopPanel list.
                                menuIndex = -2;
                                effectCount = -1;
                                bufferState = -1;
                                return false;
                            }
                            if (selectedOption == 1) {
                                menuIndex = -1;
                                effectCount = -1;
                                bufferState = -1;
                                return false;
                            }
                            if (selectedOption == 2) {
                                effectCount = 6;
                                cursorIndex = 0;
                                dirtyMask = 12543;
                                painter.setInputMode(2, 0);
                                bufferState = -1;
                                return false;
                            }
                        }
                        flagE = false;
                    } else
                    if (effectCount == 6) {
                        int opts = 3;
                        if (painter.keyCode == 12) {
                            cursorIndex += opts - 1;
                            cursorIndex %= opts;
                            dirtyMask = 12543;
                        }
                        if (painter.keyCode == 15) {
                            cursorIndex++;
                            cursorIndex %= opts;
                            dirtyMask = 12543;
                        }
                        if (painter.keyCode == 16) {
                            menuIndex = slotChoices[cursorIndex];
                            final int cellBase = menuIndex * 8;
                            // An entry is accepted only when playerStats[0] is at least its field
                            // 0. Otherwise the key press is ignored and the list stays open.
                            if (playerStats[0] >= cellData[cellBase + 0]) {
                                effectCount = 7;
                                // The confirm toggle starts at 1, which returns to the list. Only
                                // 0 resumes the script.
                                lastKey2 = 1;
                                dirtyMask = 12543;
                                painter.setInputMode(0, 0);
                                bufferState = -1;
                                return false;
                            }
                        }
                        // Key 17 backs out to the three-option menu without choosing.
                        if (painter.keyCode == 17) {
                            effectCount = 5;
                            dirtyMask = 12543;
                            bufferState = -1;
                            painter.setInputMode(0, 0);
                            return false;
                        }
                    } else
                    if (effectCount == 7) {
                        if (painter.keyCode == 13) {
                            lastKey2++;
                            lastKey2 %= 2;
                            dirtyMask = 12543;
                        } else if (painter.keyCode == 14) {
                            lastKey2++;
                            lastKey2 %= 2;
                            dirtyMask = 12543;
                        }
                        if (painter.keyCode == 16) {
                            if (lastKey2 == 0) {
                                effectCount = -1;
                                bufferState = -1;
                                return false;
                            } else {
                                effectCount = 6;
                                bufferState = -1;
                                dirtyMask = 12543;
                                painter.setInputMode(2, 0);
                                return false;
                            }
                        }
                    } else {
                        if (effectCount == 8) {
                            // hardMode is true only while state 8 is active, because leaving it
                            // always clears the flag.
                            if (painter.keyCode == 16 || painter.keyCode == 14) {
                                effectCount = 0;
                                if (clipLeft >= clipRight)
                                    effectCount = -1;
                                hardMode = false;
                                return false;
                            }
                            if (painter.keyCode == 15)
                                hardMode = true;
                            else if (painter.keyCode == 12)
                                hardMode = false;
                            flagE = true;
                            dirtyMask = 12543;
                        }
                        if (effectCount == 9) {
                            resetSlots();
                            return true;
                        }
                    }
                }
            }
        }
        // Frames that returned early above skip this, so updateSlots and the animTick blink pause
        // on those frames.
        updateSlots();
        animTick++;
        return false;
    }

    public void setScrollSpeed(int targetV) {
        // Integer division truncates toward zero: 5 gives 2 and -5 gives -2.
        animStep = targetV / 2;
    }

    public void paintPhase(Graphics g) {
        // The list (state 6) passes 0 as the fifth argument to drawShopPanel and the confirmation
        // (state 7) passes 1.
        if (effectCount == 6)
            drawShopPanel(g, cursorIndex, false, true, 0, lastKey2);
        else
        if (effectCount == 7)
            drawShopPanel(g, cursorIndex, false, true, 1, lastKey2);
        else
        if (effectCount == 8) {
            paintQuestion(g, currentLevel, 1, false, false);
            drawOffsetFrame(g, 120, 230, 1, 3, 1);
            drawOffsetFrame(g, 120, 20, 0, 3, 1);
            drawOffsetFrame(g, 220, 120, 2, 3, 1);
        } else {

            // Rows are spaced by font height plus 2. With a 12-pixel font, row 2 of layout 1 sits
            // at 82 + 28 = 110.
            final int lineStep = painter.fontHeight + 2;

            if (layoutMode == 0) {
                // Static parts are drawn into screenGraphics only when bufferState differs from
                // nextState. State changes set bufferState to -1 to force this.
                if (bufferState != nextState) {
                    drawBackdrop(screenGraphics, anchorX, 0);
                    drawFilledBorder(screenGraphics, 0, 4, 240, 236, 0);
                    if (leftSpriteId != -1) {
                        painter.drawImageRelative(screenGraphics, images[leftSpriteId], leftSpriteX, leftSpriteY, 3, 0);
                    }
                    if (lastIndex != -1)
                        drawSlot(screenGraphics, lastIndex, prevIndex, 0);
                    bufferState = nextState;
                }
                painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
                if (animTarget > 0) {
                    KeyState.setColor(g, 0xffffff);
                    int px = 30;
                    int py = 50;
                    if (leftSpriteId != -1)
                        py = 140;
                    for (int row = 0; row < animTarget; row++) {
                        painter.drawStringRelative(g, messages[row], px, py, 6, 1);
                        py += lineStep;
                    }
                    drawSideIcon(g, lastIndex != -1, 1);
                }
            }
            if (layoutMode == 3) {
                KeyState.setColor(g, 0xffffff);
                painter.fillArcRelative(g, 0, 0, 240, 240, 20, 1);
                if (animTarget > 0) {
                    KeyState.setColor(g, 0);
                    int px = 120;
                    int py = 50;
                    if (leftSpriteId != -1)
                        py = 140;
                    for (int row = 0; row < animTarget; row++) {
                        painter.drawStringRelative(g, messages[row], px, py, 3, 1);
                        py += lineStep;
                    }
                    drawSideIcon(g, false, 1);
                }
            }
            if (layoutMode == 2) {
                if (bufferState != nextState) {
                    drawBackdrop(screenGraphics, anchorX, 0);
                    drawFrameTiles(screenGraphics, 8, 8, 224, 224, 0);
                    if (lastIndex != -1)
                        drawSlot(screenGraphics, lastIndex, prevIndex, 0);
                    bufferState = nextState;
                }
                painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
                if (animTarget > 0) {
                    KeyState.setColor(g, 0);
                    int px = 32;
                    int py = 38;
                    if (leftSpriteId != -1)
                        py = 140;
                    for (int row = 0; row < animTarget; row++) {
                        painter.drawStringRelative(g, messages[row], px, py, 6, 1);
                        py += lineStep;
                    }
                    drawSideIcon(g, lastIndex != -1, 1);
                }
            }
            if (layoutMode == 1) {
                if (bufferState != nextState) {
                    drawBackdrop(screenGraphics, anchorX, 0);
                    drawPanels(screenGraphics, false, false, true, false, 0);
                    if (leftSpriteId != -1)
                        painter.drawImageRelative(screenGraphics, images[leftSpriteId], 120, 100, 3, 0);
                    if (flagB) {
                        drawPanels(screenGraphics, false, false, false, true, 0);
                        KeyState.setColor(screenGraphics, 5188881);
                        int px = 120;
                        int py = 82;
                        for (int row = 0; row < musicVolume; row++) {
                            drawText(screenGraphics, labels[cameraY + row], px, py, 3, 0);
                            py += lineStep;
                        }
                    }
                    if (effectCount == 5) {
                        drawPanels(screenGraphics, false, false, false, true, 0);
                        KeyState.setColor(screenGraphics, 5188881);
                        int px = 120;
                        int py = 82;
                        for (int row = 0; row < 3; row++) {
                            drawText(screenGraphics, labels[131 + row], px, py, 3, 0);
                            py += lineStep;
                        }
                    }
                    if (effectCount == 3) {
                        drawPanels(screenGraphics, false, false, false, true, 0);
                        KeyState.setColor(screenGraphics, 5188881);
                        int px = 120;
                        int py = 82;
                        for (int row = 0; row < optionTotal; row++) {
                            drawText(screenGraphics, labels[flashTimer + row], px, py, 3, 0);
                            py += lineStep;
                        }
                    }
                    if (lastIndex != -1)
                        drawSlot(screenGraphics, lastIndex, prevIndex, 0);
                    bufferState = nextState;
                }
                painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
                if (effectCount == 5) {
                    KeyState.setColor(g, 5188881);
                    int px = 120;
                    int py = 82;
                    for (int row = 0; row < 3; row++) {
                        // The highlight frame uses the same start (82) and step as the cached
                        // labels, so both loops must keep them equal.
                        if (row == selectedOption)
                            drawFrame(g, 60, py, 2, 6, 1);
                        py += lineStep;
                    }
                }
                if (effectCount == 3) {
                    int px = 120;
                    int py = 82;
                    for (int row = 0; row < optionTotal; row++) {
                        if (row == selectedOption)
                            drawFrame(g, 60, py, 2, 6, 1);
                        py += lineStep;
                    }
                }
                if (cameraX != -1) {
                    // A cameraX of -1 means no caption. Otherwise it is an offset into labels from
                    // index 58.
                    drawCaptionAlt(g, labels[58 + cameraX]);
                }
                if (animTarget > 0) {
                    KeyState.setColor(g, 0xffffff);
                    for (int px = 0; px < animTarget; px++)
                        drawTitle(g, messages[px], px);
                    if (flagE) {
                        KeyState.setColor(g, 0xff0000);
                        int px = 0;
                        if (animTick % 16 < 8)
                            px = 2;
                        drawSideIcon(g, lastIndex != -1, 1);
                    }
                }
            }
        }
        drawUnits(g, 1);
    }

    public void setupDefaultWindow(int color, int decorationIds, int milestone, int milestone2) {
        // Only 1 and 0 are mapped, and any other color gets colour 0. color is also passed on as
        // the decoration type.
        int c = 0;
        if (color == 1)
            c = 16432602;
        if (color == 0)
            c = 0;
        setupWindow(color, decorationIds, milestone, milestone2, c);
    }

    public void setupWindow(int decorationType, int decorationIds, int milestone, int milestone2, int color) {
        // gameState is static, so every instance shares it. All slots are reset before the
        // type-specific values are set.
        gameState[2] = 0;
        gameState[0] = 0;
        gameState[1] = 0;
        gameState[3] = 0;
        gameState[6] = color;
        gameState[5] = milestone2;
        gameState[4] = nextState;
        if (decorationType == 1) {
            int size = 16;
            int length = 480;
            // Rounds length up to a multiple of size. 480 is already a multiple, so gameState[3] =
            // 16 + 30 = 46.
            int rem = length % size;
            if (rem != 0)
                length += size - rem;
            // gameState[0] packs decorationType in the low bits, decorationIds from bit 13, and
            // two fixed flag bits. Type 2 with ids 1 gives 0xE002. Ids of 2 or more overlap the
            // 0x4000 and 0x8000 bits.
            gameState[0] = decorationType | decorationIds << 13 | 0x8000 | 0x4000;
            gameState[1] = size;
            gameState[3] = size + length / size;
        }
        if (decorationType == 2) {
            int size = 16;
            int length = 240;
            // For 240 this gives gameState[3] = 16 + 15 = 31.
            int rem = length % size;
            if (rem != 0)
                length += size - rem;
            gameState[0] = decorationType | decorationIds << 13 | 0x8000 | 0x4000;
            gameState[1] = size;
            gameState[3] = size + length / size;
        }
        // Type 0 clears all 144 cells of fogGrid and leaves gameState[1] at 0.
        if (decorationType == 0) {
            for (int idx = 0; idx < 144; idx++)
                fogGrid[idx] = 0;
            gameState[0] = decorationType | decorationIds << 13 | 0x8000 | 0x4000;
            gameState[3] = 208;
        }
        dirtyMask = 12543;
    }
}
