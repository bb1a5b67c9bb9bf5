package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Match scene driven by phase2. Phase 0 sets up, 1..4 pick one of five choices and confirm it, and
 * 5..6 slide the two panels in. Three rounds follow, then 13..16 show the result and leave the
 * scene.
 */
public class BattleScene extends BaseCanvas implements Updatable, Drawable {
    public static final int[] cellKinds = {1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0};
    public int cellCount;
    public int cursorX;
    public int endIndex;
    public int selectedIndex;
    public int[] activeSlots = new int[5];
    public int[] slotCards = new int[5];
    public int activeCount;
    public int lastKey;
    public KeyState painter = new KeyState();
    public int nextState;
    private int dirtyMask;
    public int frameCounter;
    private int blinkTick;
    public int animTicks2;
    public Graphics screenGraphics;
    private int[] itemData = new int[66];
    private int[][] cardStats = new int[5][32];
    private int[][] rivalScores = new int[5][32];
    private int[] playerStats = new int[64];
    public int cash;
    public int choice;
    public int phase2;
    public int events;
    public int moveDir;
    public int cursorX2;
    public int eventFlag;
    public int hitY;
    public int resultCode;
    public int bonusPoints;
    public int comboCount;
    public int hungerLevel;
    public int phase;
    public String[] labels = CafeTextTable.texts;
    public Image[] images = new Image[85];
    public short[] coords = new short[541];
    public boolean finished;
    public boolean hardMode = false;

    public void updateState() {
        int i2;
        switch (this.phase2) {
            case 0:
                // choose three entries into itemData[3..5], flagging each one taken in itemData[6..8]
                for (i2 = 0; i2 < 3; i2++) {
                    // Flags are cleared first so picks from an earlier match do not stay marked.
                    this.itemData[6 + i2] = 0;
                }
                // Each pick is flagged before the next findIndex call, so that call sees the entry
                // as taken.
                this.itemData[3] = findIndex(this.itemData, 6, 3, 0, this.painter.random(3));
                this.itemData[6 + this.itemData[3]] = 1;
                this.itemData[4] = findIndex(this.itemData, 6, 3, 0, this.painter.random(3));
                this.itemData[6 + this.itemData[4]] = 1;
                this.itemData[5] = findIndex(this.itemData, 6, 3, 0, this.painter.random(3));
                this.itemData[6 + this.itemData[5]] = 1;
                planSlots(this.phase);
                this.cash = 0;
                this.phase2 = 1;
                resetSlots();
                for (i2 = 0; i2 < 5; i2++) {
                    this.slotCards[i2] = allocFromTable(0 + i2);
                    // coords[327..331] hold x and coords[332..336] hold y for the five choices.
                    // paintState2 reuses them to frame the current choice.
                    setSlotPosition(this.slotCards[i2], this.coords[327 + i2], this.coords[332 + i2]);
                    setSlotAngle(this.slotCards[i2], 2);
                }
                this.painter.resetInput(2);
                break;
            case 1:
                // Either code 16 or 15 advances here. In phase 2 only 16 confirms a choice.
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    this.phase2 = 2;
                    return;
                } else {
                    this.dirtyMask = 12543;
                }
                break;
            case 2:
                if (this.painter.keyCode == 13) {
                    // Adding 4 modulo 5 steps back with wrap, so 0 goes to 4. The next branch
                    // steps forward, so 4 goes to 0.
                    this.cash = (this.cash + 4) % 5;
                }
                if (this.painter.keyCode == 14) {
                    this.cash = (this.cash + 1) % 5;
                }
                if (this.painter.keyCode == 16) {
                    this.phase2 = 3;
                    // The confirm dialog opens on option 1, which returns to phase 2. Only option
                    // 0 goes on.
                    this.choice = 1;
                    break;
                }
                break;
            case 3:
                if (this.painter.keyCode == 13 || this.painter.keyCode == 14) {
                    this.choice = (this.choice + 1) % 2;
                }
                if (this.painter.keyCode == 16) {
                    if (this.choice == 0) {
                        this.phase2 = 4;
                        break;
                    }
                    this.phase2 = 2;
                    break;
                }
                break;
            case 4:
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    resetSlots();
                    // bonusPoints and comboCount hold slot handles from allocFromTable, not
                    // counts. Later phases change the slots' angles through them.
                    this.bonusPoints = allocFromTable(0 + this.cash);
                    setSlotPosition(this.bonusPoints, 68, 59);
                    setSlotAngle(this.bonusPoints, 3);
                    setSlotMode(this.bonusPoints, 2);
                    this.comboCount = allocFromTable(15 + this.hungerLevel);
                    setSlotPosition(this.comboCount, 173, 197);
                    setSlotAngle(this.comboCount, 0);
                    setSlotMode(this.comboCount, 2);
                    this.phase2 = 5;
                    // Both panels start at y 96. Phase 6 moves itemData[32] up 4 and itemData[33]
                    // down 2 per tick, so they settle at 7 and 143 after 23 and 24 ticks.
                    this.itemData[32] = 96;
                    this.itemData[33] = 96;
                    break;
                }
                break;
            case 5:
                updateSlots();
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    this.phase2 = 6;
                    break;
                }
                break;
            case 6:
                updateSlots();
                // slide both panels toward their resting places; a key press snaps them there
                int[] iArr = this.itemData;
                iArr[32] = iArr[32] - 4;
                iArr = this.itemData;
                iArr[33] = iArr[33] + 2;
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    this.itemData[32] = 7;
                    this.itemData[33] = 143;
                }
                if (this.itemData[32] <= 7) {
                    this.itemData[32] = 7;
                }
                if (this.itemData[33] >= 143) {
                    this.itemData[33] = 143;
                }
                // Counters are built and the first round starts only once both panels have
                // settled. This phase goes on to 9, not 7; each round then runs 9, 10, 7, 8, 11,
                // 12.
                if (this.itemData[32] <= 7 && this.itemData[33] >= 143) {
                    this.phase2 = 9;
                    int x2 = 135;
                    int y2 = 63;
                    // Ten player counters in two rows of five at a 16 px pitch: x 135..199, y 63
                    // and 79.
                    for (int i = 0; i < 10; i++) {
                        this.itemData[11 + i] = allocFromTable(13);
                        setSlotPosition(this.itemData[11 + i], x2, y2);
                        setSlotAngle(this.itemData[11 + i], 3);
                        x2 += 16;
                        // After the fifth counter the position wraps to the start of the second
                        // row.
                        if (i == 4) {
                            x2 = 135;
                            y2 += 16;
                        }
                    }
                    x2 = 15;
                    y2 = 198;
                    // Rival counters use the same layout lower left: x 15..79, y 198 and 214.
                    for (int i = 0; i < 10; i++) {
                        this.itemData[21 + i] = allocFromTable(13);
                        setSlotPosition(this.itemData[21 + i], x2, y2);
                        setSlotAngle(this.itemData[21 + i], 3);
                        x2 += 16;
                        if (i == 4) {
                            x2 = 15;
                            y2 += 16;
                        }
                    }
                    break;
                }
                break;
            case 7:
                updateSlots();
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    this.phase2 = 8;
                    setSlotAngle(this.bonusPoints, 12);
                    setSlotAngle(this.comboCount, 1);
                    this.eventFlag = 0;
                    break;
                }
                break;
            case 8:
                updateSlots();
                this.eventFlag++;
                if (this.eventFlag >= 14) {
                    this.eventFlag = 0;
                    setSlotAngle(this.bonusPoints, 12);
                    setSlotAngle(this.comboCount, 1);
                    this.phase2 = 11;
                    break;
                }
                break;
            case 9:
                updateSlots();
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    this.phase2 = 10;
                    break;
                }
                break;
            case 10:
                updateSlots();
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    this.phase2 = 7;
                    this.hitY = 0;
                    this.eventFlag = 0;
                    break;
                }
                break;
            case 11:
                updateSlots();
                this.eventFlag++;
                // Counters light one every three ticks. hitY runs 1..10 for the ten counters, and
                // on reaching 11 (after 33 ticks) the round is decided. A score of 7 lights
                // counters 0..6, so any score above 10 looks the same as 10.
                if (this.eventFlag >= 3) {
                    this.eventFlag = 0;
                    this.hitY++;
                    if (this.hitY <= 10) {
                        // light one more counter on each side while its score reaches it
                        int iIndex = 2 + this.itemData[3 + this.cursorX2];
                        // Counter hitY-1 lights when the score exceeds it. itemData[11..20] are
                        // the player's counters and itemData[21..30] the rival's. The rival score
                        // is always read from row 0.
                        if (this.cardStats[this.cash][iIndex] > this.hitY - 1) {
                            setSlotAngle(this.itemData[11 + this.hitY - 1], 4);
                        }
                        if (this.rivalScores[0][iIndex] > this.hitY - 1) {
                            setSlotAngle(this.itemData[21 + this.hitY - 1], 4);
                            break;
                        }
                        break;
                    } else {
                        this.phase2 = 12;
                        this.moveDir = 0;
                        int iIndex2 = 2 + this.itemData[3 + this.cursorX2];
                        // events keeps the net result over the rounds, +1 per win and -1 per loss.
                        // moveDir holds only this round's outcome, which paintState2 shows in
                        // phase 12.
                        if (this.cardStats[this.cash][iIndex2] > this.rivalScores[0][iIndex2]) {
                            this.events++;
                            this.moveDir = 1;
                        }
                        if (this.cardStats[this.cash][iIndex2] < this.rivalScores[0][iIndex2]) {
                            this.events--;
                            this.moveDir = -1;
                        }
                        if (this.cardStats[this.cash][iIndex2] == this.rivalScores[0][iIndex2]) {
                            // a tie goes against the player when the player's level is above the rival's
                            if (this.playerStats[3] > this.phase) {
                                this.events--;
                                this.moveDir = -1;
                                break;
                            }
                            this.events++;
                            this.moveDir = 1;
                            break;
                        }
                    }
                }
                break;
            case 12:
                updateSlots();
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    this.phase2 = 9;
                    // cursorX2 counts finished rounds, and after the third the match moves to the
                    // result.
                    this.cursorX2++;
                    if (this.cursorX2 >= 3) {
                        if (this.events > 0) {
                        }
                        this.phase2 = 13;
                    }
                    // itemData[11..30] hold both sides' counters. All go back to angle 3 so the
                    // next round starts unlit.
                    for (i2 = 0; i2 < 20; i2++) {
                        setSlotAngle(this.itemData[11 + i2], 3);
                    }
                    setSlotAngle(this.bonusPoints, 3);
                    setSlotAngle(this.comboCount, 0);
                    break;
                }
                break;
            case 13:
                updateSlots();
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    resetSlots();
                    this.phase2 = 14;
                    short doCheck = (short) 0;
                    if (this.events == 0) {
                    }
                    if (this.events > 0) {
                        // The prize is added only when events ends above zero. Phase 15 shows the
                        // same coords entry as the amount.
                        doCheck = this.coords[122 + this.playerStats[3]];
                    }
                    int[] iArr2 = this.playerStats;
                    iArr2[0] = iArr2[0] + doCheck;
                    break;
                }
                break;
            case 14:
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    this.phase2 = 16;
                    if (this.events > 0) {
                        this.phase2 = 15;
                        break;
                    }
                }
                break;
            case 15:
                if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                    this.phase2 = 16;
                    break;
                }
                break;
            case 16:
                switchScene(0, 1, 10, this.resultCode);
                this.painter.resetInput(2);
                break;
        }
        // This runs after every phase, so each update ends with this mask.
        this.dirtyMask = 12543;
    }

    public void paintState2(Graphics g) {
        int savedCash;
        switch (this.phase2) {
            case 1:
            case 2:
            case 3:
            case 4:
                paintBoard(g, 1);
                // Six 40 px tiles at x 0..200 span the 240 px width.
                for (int i = 0; i < 240; i += 40) {
                    this.painter.drawImage(g, this.images[63], i, 66, 20, 1);
                }
                drawTopBar(g, 1);
                drawHeading(g, this.labels[152], 1, 1);
                this.painter.drawRegion(g, this.images[55], 0, 29, 72, 29, 6, 81, 20, 1);
                drawUnits(g, 1);
                savedCash = this.cash;
                if (this.phase2 != 1) {
                    // The frame sits 48 px above the slot position that updateState gave the
                    // chosen entry.
                    drawOffsetFrame(g, this.coords[327 + this.cash], this.coords[332 + this.cash] - 48, 1, 3, 1);
                }
                this.painter.setColor(g, 16777215);
                this.painter.drawString(g, this.labels[58 + this.cash], 40, 97, 3, 1);
                drawBackdrop(g, 1);
                if (this.phase2 == 1) {
                    drawCaptionAlt(g, this.labels[63]);
                    drawSlot(g, 5, -1, 1);
                    this.painter.setColor(g, 16777215);
                    drawTitle(g, this.labels[383], 0);
                    drawTitle(g, this.labels[384], 1);
                    drawSideIcon(g, true, 1);
                }
                if (this.phase2 == 2) {
                    drawStatBars(g, savedCash, 1);
                }
                if (this.phase2 == 3) {
                    drawSlot(g, 5, -1, 1);
                    drawOptions(g, this.labels[385], this.choice, 1);
                }
                if (this.phase2 == 4) {
                    int mode = -1;
                    if (this.cash == 0) {
                        mode = 3;
                    }
                    if (this.cash == 1) {
                        mode = 2;
                    }
                    if (this.cash == 2) {
                        mode = 3;
                    }
                    drawSlot(g, this.cash, mode, 1);
                    drawCaptionAlt(g, this.labels[58 + this.cash]);
                    // There are three caption lines per choice in labels 386..400, so choice 2
                    // uses 392..394.
                    int row = 386 + (this.cash * 3);
                    this.painter.setColor(g, 16777215);
                    for (int i2 = 0; i2 < 3; i2++) {
                        this.painter.setColor(g, 16777215);
                        drawTitle(g, this.labels[row + i2], i2);
                    }
                    drawSideIcon(g, true, 1);
                    return;
                }
                return;
            case 5:
                paintStatusPanel(g);
                drawKindIcon(g, 0, 1);
                return;
            case 6:
                paintStatusPanel(g);
                return;
            case 7:
                paintStatusPanel(g);
                drawKindIcon(g, 1, 1);
                return;
            case 8:
                paintStatusPanel(g);
                drawKindIcon(g, 2, 1);
                return;
            case 9:
                paintStatusPanel(g);
                drawBar(g, 120, 6, 1);
                this.painter.setColor(g, 16777215);
                this.painter.drawString(g, new StringBuffer().append("\u7b2c").append(this.cursorX2 + 1).append("\u6b21\u6bd4\u8cfd").toString(), 120, 120, 3, 1);
                return;
            case 10:
                paintStatusPanel(g);
                drawBar(g, 120, 6, 1);
                this.painter.setColor(g, 16777215);
                // savedCash holds the round's picked entry here, not the choice.
                savedCash = this.itemData[3 + this.cursorX2];
                this.painter.drawString(g, new StringBuffer().append("\u554f\u984c\u300c").append(this.labels[139 + savedCash]).append("\u300d").toString(), 120, 120, 3, 1);
                return;
            case 11:
                paintStatusPanel(g);
                drawKindIcon(g, 2, 1);
                return;
            case 12:
                paintStatusPanel(g);
                if (this.moveDir == -1) {
                    drawKindIcon(g, 4, 1);
                    return;
                } else {
                    drawKindIcon(g, 3, 1);
                    return;
                }
            case 13:
                paintStatusPanel(g);
                if (this.events > 0) {
                    drawKindIcon(g, 3, 1);
                    return;
                } else {
                    drawKindIcon(g, 4, 1);
                    return;
                }
            case 14:
                drawPanels(g, true, false, true, false, 1);
                int mode2 = 1;
                // Result text comes in blocks of fifteen lines, three per choice: win from 401,
                // loss from 416, draw from 431. Choice 4 after a win uses 413..415. mode2 is 1, 2
                // and 0 for win, loss and draw.
                int row2 = 401 + (this.cash * 3);
                if (this.events == 0) {
                    row2 = 431 + (this.cash * 3);
                    mode2 = 0;
                }
                if (this.events < 0) {
                    row2 = 416 + (this.cash * 3);
                    mode2 = 2;
                }
                drawSlot(g, this.cash, mode2, 1);
                drawCaptionAlt(g, this.labels[58 + this.cash]);
                this.painter.setColor(g, 16777215);
                for (int i = 0; i < 3; i++) {
                    this.painter.setColor(g, 16777215);
                    drawTitle(g, this.labels[row2 + i], i);
                }
                drawSideIcon(g, true, 1);
                return;
            case 15:
                drawPanels(g, true, false, true, false, 1);
                drawSlot(g, 5, 1, 1);
                drawCaptionAlt(g, this.labels[63]);
                this.painter.setColor(g, 16777215);
                drawTitle(g, new StringBuffer().append(new StringBuffer().append("\u734e\u91d1").append(this.coords[122 + this.playerStats[3]]).toString()).append("\u842c\u5143\uff01").toString(), 0);
                drawTitle(g, "\u5f97\u5230\u4e86\uff01", 1);
                drawSideIcon(g, true, 1);
                return;
            default:
                return;
        }
    }

    public void paintStatusPanel(Graphics g) {
        paintBoard(g, 1);
        this.painter.drawImage(g, this.images[72], 8, 31, 20, 1);
        this.painter.drawImage(g, this.images[72], 112, 169, 20, 1);
        this.painter.setColor(g, 16777215);
        this.painter.fillRect(g, 120, 120, 240, 40, 3, 1);
        int x1 = 128;
        // The panel y values come from the slide in phase 6.
        int y1 = this.itemData[32];
        this.painter.drawImage(g, this.images[56], x1, y1, 20, 1);
        this.painter.setColor(g, 16777215);
        // Levels are stored from 0 and shown from 1.
        this.painter.drawString(g, new StringBuffer().append(this.labels[221]).append(this.playerStats[3] + 1).toString(), x1 + 52 + 1, y1 + 15 + 2, 3, 1);
        this.painter.drawString(g, this.labels[42], x1 + 52, y1 + 34 + 7, 3, 1);
        int x2 = 8;
        int y2 = this.itemData[33];
        this.painter.drawImage(g, this.images[56], x2, y2, 20, 1);
        this.painter.setColor(g, 16777215);
        this.painter.drawString(g, new StringBuffer().append(this.labels[221]).append(this.phase + 1).toString(), x2 + 52 + 1, y2 + 15 + 2, 3, 1);
        this.painter.drawString(g, this.labels[212 + this.hungerLevel], x2 + 52, y2 + 34 + 8, 3, 1);
        drawSprites(g, this.images[21], 1);
        drawUnits(g, 1);
    }

    public void paintBoard(Graphics g, int flip) {
        // The 3×3 grid of 80 px tiles covers 240×240. Tiles with the same x + y share an image: 61
        // above the anti-diagonal, 64 on it, 60 below.
        this.painter.drawImage(g, this.images[61], 0, 0, 20, flip);
        this.painter.drawImage(g, this.images[61], 80, 0, 20, flip);
        this.painter.drawImage(g, this.images[61], 0, 80, 20, flip);
        this.painter.drawImage(g, this.images[64], 160, 0, 20, flip);
        this.painter.drawImage(g, this.images[64], 80, 80, 20, flip);
        this.painter.drawImage(g, this.images[64], 0, 160, 20, flip);
        this.painter.drawImage(g, this.images[60], 160, 80, 20, flip);
        this.painter.drawImage(g, this.images[60], 80, 160, 20, flip);
        this.painter.drawImage(g, this.images[60], 160, 160, 20, flip);
    }

    public void resetRound() {
        this.painter.resetInput(2);
        this.painter.setSoftKeys(5, 0);
        this.nextState = 7936;
        this.dirtyMask = 12543;
    }

    public void onExit() {
    }

    public void paintOverlay(Graphics g) {
    }

    public void prepareRound(int kind) {
        int slot = kind;
        resetSlots();
        int idx = allocFromTable(0 + slot);
        setSlotPosition(idx, 28, 224);
        setSlotAngle(idx, 7);
        setSlotMode(idx, 2);
    }

    public void paintQuestion(Graphics g, int kind, int level, boolean withSticks, boolean withArrows) {
        // Row pitch is the font height plus 4 px.
        int step = this.painter.fontHeight + 4;
        if (level == 0) {
            drawFramed(g, 1);
            drawHeading(g, this.labels[143], 1, 1);
            int labelX = 40;
            int rowY = 64 + step;
            this.painter.setColor(g, 0);
            this.painter.drawString(g, this.labels[74 + kind], labelX, rowY, 6, 1);
            int rowY3 = rowY + step + step;
            String hdr = this.labels[135];
            this.painter.drawString(g, hdr, labelX, rowY3 - 22, 6, 1);
            int iconX = labelX + this.painter.font.stringWidth(hdr);
            // The highlighted icon counts from the right: findLevel 0 marks the fifth icon and 4
            // the first. A value outside 0..4 highlights none.
            int denom = 4 - findLevel(kind);
            // five level icons, the current one drawn highlighted on top
            for (int i = 0; i < 5; i++) {
                // Image 68 holds 12 px icons side by side, unlit in the row at y 12 and lit at y
                // 0. They are drawn 13 px apart.
                this.painter.drawRegion(g, this.images[68], 0 + (i * 12), 12, 12, 12, iconX, rowY3 - step, 6, 1);
                if (i == denom) {
                    this.painter.drawRegion(g, this.images[68], 0 + (i * 12), 0, 12, 12, iconX, rowY3 - step, 6, 1);
                }
                iconX += 13;
            }
            this.painter.setColor(g, 0);
            rowY = rowY3;
            // each stat row: full icons for every two points, a half icon for an odd point, then empty ones up to five
            for (int i = 0; i < 3; i++) {
                labelX = 40;
                this.painter.drawString(g, this.labels[136 + i], labelX, rowY, 6, 1);
                int startX = labelX + this.painter.font.stringWidth(this.labels[136 + i]);
                // A value of 7 gives three full icons, one half and one empty. Values above 10
                // draw more than five icons and no empty ones. In image 69 the full icon is at x
                // 0, the half at 12 and the empty at 24.
                int fullCount = this.cardStats[kind][2 + i] / 2;
                int icon;
                for (icon = 0; icon < fullCount; icon++) {
                    this.painter.drawRegion(g, this.images[69], 0, 0, 12, 12, startX, rowY, 6, 1);
                    startX += 13;
                }
                if (this.cardStats[kind][2 + i] % 2 == 1) {
                    this.painter.drawRegion(g, this.images[69], 12, 0, 12, 12, startX, rowY, 6, 1);
                    startX += 13;
                    icon++;
                }
                this.painter.setColor(g, 0);
                while (icon < 5) {
                    this.painter.drawRegion(g, this.images[69], 24, 0, 12, 12, startX, rowY, 6, 1);
                    startX += 13;
                    icon++;
                }
                rowY += step;
            }
            drawSlot(g, kind, 0 + this.coords[37 + findLevel(kind)], 1);
            drawSprites(g, this.images[21], 1);
            drawUnits(g, 1);
        } else {
            drawTiledBackground(g, 1);
            drawFrameTiles(g, 8, 8, 224, 224, 1);
            drawSlot(g, kind, 0 + this.coords[37 + findLevel(kind)], 1);
            this.painter.setColor(g, 0);
            int textX = 32;
            int textY = 38;
            int lineCount = 11;
            // Kind 2 starts at label 468, using lines 468..473 normally and 474..478 in hard mode.
            int firstLine = 446 + (lineCount * kind);
            // each entry has eleven text lines: 0..5 normally, 6..10 in hard mode
            if (!this.hardMode) {
                for (int line = 0; line < lineCount - 5; line++) {
                    this.painter.drawString(g, this.labels[firstLine + line], textX, textY, 6, 1);
                    textY += step;
                }
            } else if (this.hardMode) {
                for (int line = 6; line < lineCount; line++) {
                    this.painter.drawString(g, this.labels[firstLine + line], textX, textY, 6, 1);
                    textY += step;
                }
            }
        }
        if (withSticks) {
            int i = 0;
            // The side markers shift 2 px toward the centre while blinkTick % 8 is 0..3.
            if (this.blinkTick % 8 < 4) {
                i = 0 + 2;
            }
            drawFrame(g, i, 120, 3, 6, 1);
            i = 240;
            if (this.blinkTick % 8 < 4) {
                i = 240 - 2;
            }
            drawFrame(g, i, 120, 2, 10, 1);
        }
        if (withArrows) {
            if (level == 0) {
                int i = 120;
                int i2 = 230;
                // The arrow shifts 2 px toward the screen edge over the same ticks.
                if (this.blinkTick % 8 < 4) {
                    i2 = 230 + 2;
                }
                drawFrame(g, i, i2, 1, 33, 1);
            } else {
                int i = 120;
                int i2 = 10;
                if (this.blinkTick % 8 < 4) {
                    i2 = 10 - 2;
                }
                drawFrame(g, i, i2, 0, 17, 1);
            }
        }
    }
}
