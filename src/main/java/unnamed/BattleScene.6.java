package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle scene state machine. cardTable holds 115 rows of 7 shorts and cellData holds 136 rows of
 * 8 shorts; the array sizes match those counts exactly.
 */
public class BattleScene extends BaseCanvas implements Updatable, Drawable {

    /**
     * Picks one card row per slot and stores it in playerStats[43 + slot], or -1 if nothing
     * matches. Priority per slot: a -2 row (only in a battle roll), then a row whose key equals
     * playerStats[2] % 48, then a random row from the -1 pool.
     */
    public void assignCards() {
        playerStats[43] = -1;
        playerStats[44] = -1;
        playerStats[45] = -1;
        playerStats[46] = -1;
        playerStats[47] = -1;
        // Stays 0 unless some slot qualified for the battle branch below; a nonzero value later
        // makes stage 2 detour through stage 3.
        playerStats[48] = 0;
        boolean isBattle = false;
        // Roughly a 25% battle roll, shared by all five slots.
        if (painter.random(100) < 25)
            isBattle = true;
        // If nothing changes it, -3 makes stage 8 jump straight to stage 10 without running a
        // result script.
        menuIndex = -3;
        for (int slot = 0; slot < 5; slot++) {
            cardStats[slot][8] = cardStats[slot][7];
        }
        int totalCards = 0;
        int availableSlots = 0;
        for (int i = 0, cardUsage = 5; i < cardUsage; i++) {
            int slotIndex = i;
            int availableCards = 0;
            // A slot qualifies only if its cardStats[..][5] is 25 or less. Qualifying sets
            // playerStats[48] even when no -2 row exists for the slot.
            if (isBattle && cardStats[i][5] <= 25) {
                playerStats[48] = 1;
                for (int j = 0; j < allCards; j++) {
                    int k = j * 7;
                    // No break here, so the last matching row wins. The same holds for the key
                    // match below.
                    if (cardTable[k + 1] == -2 && slotIndex == cardTable[k]) {
                        playerStats[43 + slotIndex] = j;
                    }
                }
            }
            for (int j = 0; j < allCards; j++) {
                int k = j * 7;
                if (slotIndex == cardTable[k] && cardTable[k + 1] == -1) {
                    availableCards++;
                }
            }
            // Runs only when the -2 search found nothing, which keeps the -2 row ahead of the key
            // match.
            if (playerStats[43 + slotIndex] == -1) {
                int match = 0;
                for (; match < allCards; match++) {
                    int cardIndex = match * 7;
                    if (slotIndex == cardTable[cardIndex] && cardTable[cardIndex + 1] == playerStats[2] % 48) {
                        playerStats[43 + slotIndex] = match;
                    }
                }
            }
            if (playerStats[43 + slotIndex] == -1) {
                // Counts down through the -1 rows of this slot. With no such rows the loop finds
                // nothing and the slot stays -1.
                int pick = painter.random(availableCards);
                int match = 0;
                while (match < allCards) {
                    int cardIndex = match * 7;
                    if (slotIndex == cardTable[cardIndex] && cardTable[cardIndex + 1] == -1) {
                        pick--;
                        // The decrement comes before the test, so a pick of 0 or 1 both select the
                        // first pool row.
                        if (pick <= 0) {
                            playerStats[43 + slotIndex] = match;
                            break;
                        }
                    }
                    match++;
                }
            }
        }
        if (playerStats[48] != 0) {
            // Selects a three-label group for stage 3: value 1 uses labels 503..505, value 2 uses
            // 506..508.
            playerStats[48] = painter.random(3) + 1;
        }
        loadScene(2);
        nextState = STATE_BATTLE;
        stage = 0;
    }

    /**
     * One step per call. Stages 0, 5→6 and 6→7 fall through into the next stage in the same call.
     * Stages 2, 3, 5 and 8 also fall through when their key is not pressed, but no later block
     * matches.
     */
    public void updateBattle() {
        if (stage == 0) {
            playerStats[38] = 100;
            playerStats[39] = 100;
            playerStats[40] = 100;
            playerStats[41] = 100;
            playerStats[42] = 0;
            currentLevel = 0;
            currentStage = 0;
            // No return here, so stage 1 runs in this same call.
            stage = 1;
        }
        int i;
        int k;
        if (stage == 1) {
            activeCount = 0;
            for (i = 0; i < 5; i++) {
                if (playerStats[43 + i] != -1) {
                    // activeSlots packs the assigned slot numbers, so list position i can differ
                    // from slot number.
                    activeSlots[activeCount] = i;
                    activeCount++;
                }
            }
            lastKey = 0;
            resetSlots();
            for (i = 0; i < activeCount; i++) {
                slotCards[i] = allocFromTable(0 + activeSlots[i]);
                // Sprite positions are indexed by list position, matching coords[327 + lastKey] in
                // paintStage.
                k = coords[327 + i];
                int j = coords[332 + i];
                setSlotPosition(slotCards[i], k, j);
                setSlotAngle(slotCards[i], 2);
            }
            stage = 2;
            painter.resetKeys(2);
            return;
        }
        if (stage == 2) {
            if (painter.keyCode == 16 || painter.keyCode == 15) {
                stage = 4;
                // The extra stage 3 page appears only after a battle roll.
                if (playerStats[48] != 0)
                    stage = 3;
                return;
            }
            dirtyMask = 12543;
        }
        if (stage == 3) {
            if (painter.keyCode == 16) {
                stage = 4;
                return;
            }
            if (painter.keyCode == 15) {
                stage = 4;
                return;
            }
            dirtyMask = 12543;
        }
        if (stage == 4) {
            if (painter.keyCode == 13) {
                // Adding activeCount - 1 and taking the modulo steps back one without going
                // negative: with 3 entries, 0 becomes 2. This needs activeCount of at least 1.
                lastKey += activeCount - 1;
                lastKey %= activeCount;
            }
            if (painter.keyCode == 14) {
                lastKey++;
                lastKey %= activeCount;
            }
            if (painter.keyCode == 16) {
                // The cursor starts on option 1, so confirming without moving returns to stage 4.
                staffCount = 1;
                stage = 5;
            }
            dirtyMask = 12543;
            return;
        }
        if (stage == 5) {
            if (painter.keyCode == 13) {
                staffCount++;
                staffCount %= 2;
            } else if (painter.keyCode == 14) {
                staffCount++;
                staffCount %= 2;
            }
            if (painter.keyCode == 16) {
                // Every slot not chosen loses 2 from [5], floored at 0. After 8 rounds in a row of
                // not being chosen, it loses another 18 and its counter resets. The chosen slot's
                // counter resets to 0.
                if (staffCount == 0) {
                    for (k = 0; k < activeCount; k++) {
                        if (k != lastKey) {
                            cardStats[activeSlots[k]][5] -= 2;
                            if (cardStats[activeSlots[k]][5] < 0)
                                cardStats[activeSlots[k]][5] = 0;
                            cardStats[activeSlots[k]][28]++;
                            if (cardStats[activeSlots[k]][28] >= 8) {
                                cardStats[activeSlots[k]][5] -= 18;
                                if (cardStats[activeSlots[k]][5] < 0)
                                    cardStats[activeSlots[k]][5] = 0;
                                cardStats[activeSlots[k]][28] = 0;
                            }
                        } else {
                            cardStats[activeSlots[k]][28] = 0;
                        }
                    }
                    // From here on, currentLevel is the slot number, not the list position.
                    currentLevel = activeSlots[lastKey];
                    activeCardCode = playerStats[43 + currentLevel];
                    stage = 6;
                } else {
                    stage = 4;
                }
            }
            dirtyMask = 12543;
        }
        if (stage == 6) {
            resetSlots();
            int talkCardIdx = activeCardCode * 7;
            initState(cardTable[talkCardIdx + 2], 1, -1);
            stage = 7;
        }
        if (stage == 7 && runScript()) {
            stage = 8;
            return;
        }

        if (stage == 8) {
            stage = 9;
            if (menuIndex >= 0) {
                // Row layout used below: [0] is the price subtracted from playerStats[0], [2 +
                // slot] is a per-slot value, and [7] is the category.
                int offset = menuIndex * 8;
                playerStats[0] -= cellData[offset + 0];
                owned[menuIndex]++;
                initState(4595, 1, -1);
                short category = cellData[offset + 7];
                // Categories 1, 2 and 3 each count uses in [25], [27] and [26]. Every second use
                // raises [2], [4] or [3] by one, up to 10, and marks [14] as 0, 2 or 1. Each use
                // also adds 4 to [5], capped at 100.
                if (category == 1) {
                    cardStats[currentLevel][25]++;
                    if (cardStats[currentLevel][25] >= 2) {
                        cardStats[currentLevel][25] = 0;
                        if (cardStats[currentLevel][2] < 10) {
                            cardStats[currentLevel][2]++;
                            cardStats[currentLevel][8] = cardStats[currentLevel][7] - 1;
                            cardStats[currentLevel][14] = 0;
                        }
                    }
                    cardStats[currentLevel][5] += 4;
                    if (cardStats[currentLevel][5] >= 100)
                        cardStats[currentLevel][5] = 100;
                }
                if (category == 2) {
                    cardStats[currentLevel][27]++;
                    if (cardStats[currentLevel][27] >= 2) {
                        cardStats[currentLevel][27] = 0;
                        if (cardStats[currentLevel][4] < 10) {
                            cardStats[currentLevel][4]++;
                            cardStats[currentLevel][8] = cardStats[currentLevel][7] - 1;
                            cardStats[currentLevel][14] = 2;
                        }
                    }
                    cardStats[currentLevel][5] += 4;
                    if (cardStats[currentLevel][5] >= 100)
                        cardStats[currentLevel][5] = 100;
                }
                if (category == 3) {
                    cardStats[currentLevel][26]++;
                    if (cardStats[currentLevel][26] >= 2) {
                        cardStats[currentLevel][26] = 0;
                        if (cardStats[currentLevel][3] < 10) {
                            cardStats[currentLevel][3]++;
                            cardStats[currentLevel][8] = cardStats[currentLevel][7] - 1;
                            cardStats[currentLevel][14] = 1;
                        }
                    }
                    cardStats[currentLevel][5] += 4;
                    if (cardStats[currentLevel][5] >= 100)
                        cardStats[currentLevel][5] = 100;
                }
                // Read for every category. It feeds [5] only for category 4, but difficultyLevel
                // for all of them.
                short stock = cellData[offset + 2 + currentLevel];
                if (category == 4) {
                    cardStats[currentLevel][5] += stock;
                    if (cardStats[currentLevel][5] >= 100)
                        cardStats[currentLevel][5] = 100;
                }
                // A value below 7 gives 2, 7 to 11 gives 1, and 12 or more gives 0.
                difficultyLevel = 2;
                if (stock >= 7)
                    difficultyLevel = 1;
                if (stock >= 12)
                    difficultyLevel = 0;
            } else if (menuIndex == -2) {
                // The -2 and -1 outcomes take script and bonus from the card row: columns 4 and 3,
                // or columns 6 and 5.
                int refillCode = activeCardCode * 7;
                initState(cardTable[refillCode + 4], 1, -1);
                cardStats[currentLevel][5] += cardTable[refillCode + 3];
                if (cardStats[currentLevel][5] >= 100)
                    cardStats[currentLevel][5] = 100;
            } else if (menuIndex == -1) {
                int seeAllCode = activeCardCode * 7;
                initState(cardTable[seeAllCode + 6], 1, -1);
                cardStats[currentLevel][5] += cardTable[seeAllCode + 5];
                if (cardStats[currentLevel][5] >= 100)
                    cardStats[currentLevel][5] = 100;
            } else if (menuIndex == -3) {
                // Overrides the stage 9 set above, so no script runs.
                stage = 10;
            }
        }
        if (stage == 9 && runScript()) {
            stage = 10;
            return;
        }
        if (stage == 10) {
            nextState = cameraLimit;
            return;
        }
    }

    public void paintStage(Graphics graphics) {
        String unitName;
        int currentTime;
        if (stage == 4 || stage == 2 || stage == 3 || stage == 5) {
            drawTiledBackground(graphics, 1);
            int y = 0;
            // Draws six tiles at x = 0, 40, … 200. The loop counter i is not used.
            for (int i = 0; y < 240; i++) {
                painter.drawImageRelative(graphics, images[63], y, 66, 20, 1);
                y += 40;
            }
            drawTopBar(graphics, 1);
            drawHeading(graphics, labels[150], 1, 1);
            painter.drawImageClippedRelative(graphics, images[55], 0, 29, 72, 29, 6, 81, 20, 1);
            drawUnits(graphics, 1);
            currentTime = lastKey;
            if (stage == 4 || stage == 5) {
                drawOffsetFrame(graphics, coords[327 + lastKey], coords[332 + lastKey] - 48, 1, 3, 1);
            }
            painter.setColor(graphics, 16777215);
            unitName = labels[58 + activeSlots[lastKey]];
            // The label index 58 + slot number names the unit under the cursor.
            painter.drawStringRelative(graphics, unitName, 40, 97, 3, 1);
            drawBackdrop(graphics, 1);
            if (stage == 4) {
                drawStatBars(graphics, currentTime, 1);
            } else if (stage == 2) {
                drawCaptionAlt(graphics, labels[63]);
                drawSlot(graphics, 5, -1, 1);
                painter.setColor(graphics, 16777215);
                for (int round = 0; round < 2; round++) {
                    drawTitle(graphics, labels[501 + round], round);
                }
                drawSideIcon(graphics, true, 1);
            } else if (stage == 3) {
                drawSlot(graphics, 5, 3, 1);
                painter.setColor(graphics, 16777215);
                for (int round = 0; round < 3; round++) {
                    drawTitle(graphics, labels[503 + (playerStats[48] - 1) * 3 + round], round);
                }
                drawSideIcon(graphics, true, 1);
            } else {
                drawSlot(graphics, 5, -1, 1);
                // The prompt text is built around the current unit's name; staffCount marks the
                // highlighted option.
                String str = "和";
                str += labels[58 + activeSlots[lastKey]];
                str += "聊一聊嗎？";
                painter.setColor(graphics, 0xFFFFFF);
                drawOptions(graphics, str, staffCount, 1);
            }
        }
        if (stage == 7 || stage == 9) {
            paintPhase(graphics);
            drawTopBar(graphics, 1);
            if (eventKind != 6 && eventKind != 7) {
                drawHeading(graphics, currentDateText(), 1, 1);
            } else {
                drawHeading(graphics, labels[154], 1, 1);
            }
        }
    }

    public void startBattle() {
        animTicks = 0;
        painter.resetKeys(2);
        painter.setSoftKeys(0, 0);
        resetSlots();
        int i = allocFromTable(0);
        setSlotPosition(i, 120, 120);
        setSlotAngle(i, 0);
        nextState = STATE_LOGO;
        dirtyMask = 12543;
    }

    public void updateAnimation() {
        // animTicks cycles through 0..31.
        animTicks++;
        if (animTicks >= 32)
            animTicks = 0;
        if (painter.keyCode == 16) {
            nextState = STATE_LOGO;
        }
        updateSlots();
        dirtyMask = 12543;
    }

    public void paintLogo(Graphics graphics) {
        painter.setColor(graphics, 0xFFFFFF);
        painter.fillArc(graphics, 0, 0, 240, 240, 20, 1);
        int i = blendColor(0x00FFFFFF, 0x00FF7F00, animTicks, 16);
        painter.setColor(graphics, i);
        painter.drawStringRelative(graphics, "logo ...", 120, 120, 3, 1);
        drawUnits(graphics, 1);
    }

    public void resetHelpPage() {
        dialogIndex = 0;
        painter.resetKeys(2);
        painter.setSoftKeys(2, 0);
        nextState = 3328;
        dirtyMask = 12543;
    }

    public void handleMenuInput() {
        // 12288 is the default for this frame. Only 12543 makes paintMenu rebuild the off-screen
        // page.
        dirtyMask = 12288;
        if (painter.keyCode == 13) {
            // There are 27 pages in total. Adding 26 mod 27 steps back one page, so page 0 wraps
            // to 26.
            dialogIndex += 26;
            dialogIndex %= 27;
            dirtyMask = 12543;
        }
        if (painter.keyCode == 14) {
            dialogIndex += 1;
            dialogIndex %= 27;
            dirtyMask = 12543;
        }
        if (painter.keyCode == 17) {
            nextState = 2816;
            dirtyMask = 12543;
            return;
        }
    }

    public void paintMenu(Graphics graphics) {
        int rowSpacing = painter.fontHeight + 2;
        if (dirtyMask == 12543) {
            drawTiledBackground(screenGraphics, 0);
            drawFilledBorder(screenGraphics, 0, 4, 240, 236, 0);
            painter.setColor(screenGraphics, 0xFFFFFF);
            int x = 120;
            int y = 32;
            x -= 100;
            for (int i = 0; i < 8; i++) {
                // Eight label lines per page starting at 582; the last page (26) ends at label
                // 797.
                painter.drawStringRelative(screenGraphics, labels[582 + dialogIndex * 8 + i], x, y, 6, 0);
                y += rowSpacing;
            }
            painter.drawStringRelative(screenGraphics, "" + (dialogIndex + 1) + "/" + 27, 120, y - 2, 3, 0);
        }
        painter.drawImageRelative(graphics, backgroundImage, 0, 0, 20, 1);
        painter.setColor(graphics, 0xFF0000);
        // While blinkTick % 8 is below 4, the arrows shift 2 pixels inward.
        int leftOffset = blinkTick % 8 < 4 ? 2 : 0;
        drawFrame(graphics, leftOffset, 120, 3, 6, 1);
        int rightOffset = blinkTick % 8 < 4 ? 240 - 2 : 240;
        drawFrame(graphics, rightOffset, 120, 2, 10, 1);
    }

    public void resetChoices() {
        for (int qi = 0; qi < 10; qi++) {
            // All ten entries of choiceValues are cleared before the transition starts.
            choiceValues[qi] = 0;
        }
        painter.resetKeys(2);
        painter.setSoftKeys(0, 3);
        menuMode = 0;
        bufferState = -1;
        startTransition(0, 0, 10, 3840);
    }

    public static final int STATE_LOGO = 2048;
    public static final int STATE_BATTLE = 11008;

    public static final int allCards = 115;

    public static final int cellKinds[] = {
            1, 1, 2, 4, 3,
            5, 0, 6, 5, 0,
            6, 0, 0, 0
    };
    public int frameCounter;
    public int cursorX;
    public int cursorY;
    public int[] activeSlots = new int[5];
    public int[] slotCards = new int[5];
    public int activeCount;
    public int lastKey;
    public int staffCount;
    public int menuIndex;
    public int cursorRow;
    public static final int[] indexSeq = {0, 1, 2, 3};
    public GraphicsDrawer painter = new GraphicsDrawer();
    public int nextState;
    private int dirtyMask;
    public int effectCount;
    private int blinkTick;
    public int choice;
    public int[] gameVars = new int[1229];
    public Image backgroundImage;
    public int bufferState;
    public Graphics screenGraphics;
    private int[][] cardStats = new int[5][32];
    private int[] playerStats = new int[64];
    private int[] owned = new int[136];
    private int[] backupItems = new int[136];
    private int[] backupCounters = new int[10];
    public int cash;
    public int lastInput;
    public int menuCursor;
    public int cameraLimit;
    public int currentLevel;
    public int currentStage;
    public int stage;
    public int activeCardCode;
    private int animTicks;
    public int dialogIndex;
    public int menuMode;
    public int menuOffset;
    public int[] choiceValues = new int[10];
    public int pageCount;
    public String[] labels = TextTable.texts;
    public Image[] images = new Image[85];
    public short[] coords = new short[541];
    public short[] cardTable = new short[805];
    public short[] cellData = new short[1088];
    public int eventKind;
    public int difficultyLevel;
}
