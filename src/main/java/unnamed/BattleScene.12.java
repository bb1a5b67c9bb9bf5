package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene extends BaseCanvas implements Updatable, Drawable {
    public static final int[] cellKinds = new int[]{1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0};
    public int mode;
    public int subMode;
    public int counter;
    public int delay;
    public int frame;
    public int index;
    public static final int[] indexSeq = new int[]{0, 1, 2, 3};
    public KeyState painter = new KeyState();
    public int nextState;
    private int dirtyMask;
    public int[] selection = new int[2];
    public int[] counters = new int[1229];
    public Image backgroundImage;
    public int bufferState;
    public Graphics screenGraphics;
    private int[] itemData = new int[66];
    private int[][] cardStats = new int[5][32];
    private int[][] rivalScores = new int[5][32];
    private int[] playerStats = new int[64];
    public Entity[] entities = new Entity[64];
    public int cash;
    public int phase;
    public int timer;
    public int waitTicks;
    public int cursorX;
    public int cursorY;
    public int resultCode;
    public int eventReturnState;
    public int cameraLimit;
    public String[] labels = TextTable.labels;
    public Image[] images = new Image[85];
    public short[] coords = new short[541];
    public int scoreTotal;
    public int scoreBonus;
    public int scoreRank;
    public String[] messages = new String[10];
    public int textLine;
    public int textPage;
    public int textPageCount;
    public int textScroll;
    public int textLength;
    public boolean active;
    public int anchor;
    public int[][] grid;
    public int mapCols;
    public int mapHeight;
    public int offsetX;
    public int offsetY;
    public int tileWidth = 20;
    public int tileHeight = 20;
    public int spawnCount;
    public int[][] actorStates = new int[32][32];
    public int gridFlag;
    public int gridStep;
    public int busy;
    public int gridSelected;
    public int gridMode;
    public int gridTimer;
    public int gridFrame;
    public SoundPlayer[] midiSequences;
    public int fontSize = 19;
    public Image buttonFocused;
    public Image buttonNormal;
    public int inputLock = 0;
    public static boolean debugMode = false;
    public int hintIndex = 0;
    private BattleScene parent;
    private volatile boolean repaintRequested;
    private volatile boolean pauseRequested;
    public int statusBarHeight = 0;
    public static Graphics currentGraphics;
    public static String lastMessage = "";
    public static String lastWarning = "";

    /**
     * Takes the first slot whose field 0 is 0. When all 32 slots are taken, the sprite is dropped
     * and spawnCount is unchanged. A kind of 0 leaves the slot counted as free.
     */
    public void spawnSprite(int kind, int posX, int posY, int arg1, int arg2, int arg3, int arg4, int arg5) {
        int slot = -1;

        for (int idx = 0; idx < 32; ++idx) {
            if (this.actorStates[idx][0] == 0) {
                slot = idx;
                break;
            }
        }

        if (slot != -1) {
            this.actorStates[slot][0] = kind;
            this.actorStates[slot][1] = posX;
            this.actorStates[slot][2] = 0;
            this.actorStates[slot][3] = -1;
            this.actorStates[slot][4] = arg3;
            this.actorStates[slot][5] = -1;
            this.actorStates[slot][6] = -1;
            this.actorStates[slot][7] = -1;
            this.actorStates[slot][15] = 0;
            this.actorStates[slot][16] = -1;
            this.actorStates[slot][22] = -1;
            // Fields 8/9 and 10/11 both start from arg1/arg2, and field 18 records spawn order.
            this.actorStates[slot][8] = arg1;
            this.actorStates[slot][9] = arg2;
            this.actorStates[slot][10] = arg1;
            this.actorStates[slot][11] = arg2;
            this.actorStates[slot][23] = arg5;
            this.actorStates[slot][18] = this.spawnCount;
            this.actorStates[slot][21] = arg4;
            ++this.spawnCount;
            // Only kind 1 gets a handle from allocFromTable, and that handle in field 16 is what
            // removeSprite frees. arg3 indexes indexSeq, so it must be 0 to 3 here.
            if (this.actorStates[slot][0] == 1) {
                this.actorStates[slot][16] = this.allocFromTable(posY);
                int tileX = this.tileToScreenX(this.actorStates[slot][8], 0, this.actorStates[slot][9], 0);
                int tileY = this.tileToScreenY(this.actorStates[slot][8], 0, this.actorStates[slot][9], 0);
                this.setPosition(this.actorStates[slot][16], tileX, tileY);
                this.setRotation(this.actorStates[slot][16], 0 + indexSeq[this.actorStates[slot][4]]);
                this.setOpacity(this.actorStates[slot][16], 2);
            }
        }

    }

    public void removeSprite(int index) {
        this.actorStates[index][0] = 0;
        if (this.actorStates[index][16] != -1) {
            this.freeSlot(this.actorStates[index][16]);
        }

    }

    /**
     * Each column step moves right and each row step moves left by tileWidth. With tileWidth 20,
     * col 2, row 1 and no offsets, this gives 40 - 20 = 20, so the result is offsetX + 30.
     */
    public int tileToScreenX(int col, int colOff, int row, int rowOff) {
        int offset = col * this.tileWidth + colOff - row * this.tileWidth - rowOff;
        return this.offsetX + offset + 10;
    }

    /**
     * Columns and rows both move down by tileHeight, while sub-tile offsets count half. With col
     * 2, row 1 and tileHeight 20, this gives 60, so the result is offsetY + 78.
     */
    public int tileToScreenY(int col, int colOff, int row, int rowOff) {
        int offset = row * this.tileHeight + rowOff / 2 + col * this.tileHeight + colOff / 2;
        return this.offsetY + offset + 18;
    }

    /**
     * Only the low 8 bits of a cell hold the tile id, and off-map reads give 0.
     */
    public int getTile(int col, int row) {
        if (col >= 0 && col < this.mapCols && row >= 0 && row < this.mapHeight) {
            return this.grid[row][col] & 255;
        } else {
            return 0;
        }
    }

    /**
     * Returns 1 when the cell blocks. Off-map cells and tiles 0, 8, 10, 11, 12 and 13 never block,
     * and tiles 4 to 7 do not block when mode is 1.
     */
    public int isSolid(int col, int row, int mode) {
        if (col >= 0 && col < this.mapCols && row >= 0 && row < this.mapHeight) {
            int tile = this.grid[row][col] & 255;
            if (tile != 0 && tile != 8 && tile != 12 && tile != 13 && tile != 10 && tile != 11) {
                return mode == 1 && (tile == 4 || tile == 5 || tile == 6 || tile == 7) ? 0 : 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public void restartStage() {
        // When busy is 0 the state change goes through a transition; otherwise nextState is set at
        // once.
        if (this.busy == 0) {
            this.gridFlag = 0;
            // Preselects the second entry when hasAnySlot is true.
            if (this.hasAnySlot()) {
                this.gridFlag = 1;
            }

            this.startTransition(2, 0, 10, 2304);
        } else {
            this.nextState = 2304;
        }

        this.busy = 0;
        // Three entries, matching the three rows drawn by paintPauseMenu.
        this.gridStep = 3;
        this.painter.setLock(2);
        this.painter.setSoftKeys(4, 6);

        // A failing sound start is logged and does not stop the rest of the setup.
        try {
            this.loadScene(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.gridSelected = 0;
        this.dirtyMask = 12543;
    }

    public void loadScene(int index) {
        // Records the playing sequence so that setVolume can restart it after unmuting.
        this.inputLock = index;
        this.midiSequences[index].play(0);
    }

    public void setVolume(int volume) {
        if (volume != 0) {
            SoundPlayer.setMuted(false);
            // Maps volume 1 to 5 onto 20 to 100 in steps of 20, multiplying before the integer
            // division. For example, volume 3 gives 20 + 160 / 4 = 60.
            this.hintIndex = 20 + 80 * (volume - 1) / 4;
            SoundPlayer.setVolume(this.hintIndex);
            // After a mute (volume 0), the first nonzero volume replays the sequence recorded by
            // loadScene.
            if (debugMode) {
                this.midiSequences[this.inputLock].play(0);
                debugMode = false;
            }
        } else {
            SoundPlayer.setMuted(true);
            debugMode = true;
        }

    }

    // Key codes as produced by keyToAction: 12 up, 15 down, 16 fire, 17 left soft key, 18 right soft key.
    public void updateMenu() {
        if (this.gridSelected == 0) {
            if (this.painter.keyCode == 12) {
                // Adding gridStep - 1 instead of subtracting 1 keeps the value non-negative before
                // the %, so with three entries 0 wraps to 2.
                this.gridFlag += this.gridStep - 1;
                this.gridFlag %= this.gridStep;
            }

            if (this.painter.keyCode == 15) {
                ++this.gridFlag;
                this.gridFlag %= this.gridStep;
            }

            if (this.painter.keyCode == 16) {
                switch (this.gridFlag) {
                    case 0:
                        this.resetGame();
                        this.busy = 0;
                        this.startTransition(0, 1, 10, 6144);
                        break;
                    case 1:
                        this.setMode(1);
                        this.gridSelected = 1;
                        this.painter.setSoftKeys(2, 0);
                        break;
                    case 2:
                        this.nextState = 2560;
                        this.cameraLimit = 2048;
                        this.busy = 1;
                }
            }

            if (this.painter.keyCode == 17) {
                showDialog(0, null);
                this.painter.resetInput();
                this.nextState = 2048;
                this.painter.setSoftKeys(0, 0);
                this.busy = 1;
            }

            if (this.painter.keyCode == 18) {
                exitApp();
            }
        } else {
            this.updateSettings();
            if (this.painter.keyCode == 17) {
                this.painter.setSoftKeys(4, 6);
                this.gridSelected = 0;
                this.busy = 1;
            }
        }

        this.dirtyMask = 12543;
    }

    public void paintPauseMenu(Graphics graphics) {
        if (this.gridSelected == 0) {
            this.painter.drawImage(graphics, this.images[4], 0, 0, 20, 1);
            this.painter.drawImage(graphics, this.images[5], 32, 32, 20, 1);
            int y = 130;

            for(int row = 0; row < 3; ++row) {
                KeyState.setColor(graphics, 0);
                if (row == this.gridFlag) {
                    drawFrame(graphics, 120 - 2 * this.fontSize - 5, y - 5, 2, 17, 1);
                }

                int yOff = 33;
                // The button image is chosen by exact label text. A label matching none of the
                // three gets only the highlight frame.
                if (this.labels[22 + row].equals("重新開始")) {
                    this.drawButtonImage(graphics, 0, 0, 90, y + yOff, 76, 19, true);
                } else if (this.labels[22 + row].equals("繼續")) {
                    this.drawButtonImage(graphics, 0, 19, 108, y + yOff, 76, 19, true);
                } else if (this.labels[22 + row].equals("設定")) {
                    this.drawButtonImage(graphics, 0, 152, 108, y + yOff, 38, 19, true);
                }

                y += 20;
            }
        } else {
            this.drawMenu(graphics);
        }

    }

    public void beginLevel() {
        this.painter.setLock(2);
        this.painter.setSoftKeys(0, 0);
        this.nextState = 9216;
        this.gridMode = 1;
        this.dirtyMask = 12543;
    }

    public void updateScoreSequence() {
        if (this.gridMode == 1) {
            if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                // gridTimer starts at the old total so that mode 3 can count it up to the new
                // total added below.
                this.gridTimer = this.playerStats[0];
                this.gridFrame = 1;
                // Scales playerStats[7] by a percentage taken from coords[512 + playerStats[51]]
                // and rounds the hundredths, rounding up when the remainder is above 40. For
                // example, 7 * 110 = 770 has remainder 70, so (770 + 100) / 100 = 8, while 123 *
                // 105 = 12915 has remainder 15, giving 129. playerStats[51] must keep 512 + it
                // below 541.
                this.playerStats[7] *= this.coords[512 + this.playerStats[51]];
                if (this.playerStats[7] % 100 > 40) {
                    this.playerStats[7] += 100;
                }

                this.playerStats[7] /= 100;
                this.playerStats[7] += this.playerStats[52];
                this.playerStats[0] += this.playerStats[7];
                // Forces paintResult to rebuild its cached screen buffer, which it skips while
                // bufferState is 9216.
                this.bufferState = -1;
                this.gridMode = 2;
                this.dirtyMask = 12543;
                return;
            }
        }

        if (this.gridMode == 2) {
            if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                this.gridMode = 3;
                this.dirtyMask = 12543;
                return;
            }
        }

        if (this.gridMode == 3) {
            this.gridTimer += this.gridFrame;
            if (this.painter.keyCode == 16 || this.painter.keyCode == 15) {
                this.gridTimer = this.playerStats[0];
            }

            // Stops once gridTimer reaches or passes the total from either side, so a negative
            // gridFrame counts down as well.
            if (this.gridFrame > 0 && this.gridTimer >= this.playerStats[0] || this.gridFrame < 0 && this.gridTimer <= this.playerStats[0]) {
                this.gridTimer = this.playerStats[0];
                this.gridMode = 4;
                return;
            }
        }

        if (this.gridMode == 4 && (this.painter.keyCode == 16 || this.painter.keyCode == 15)) {
            this.playerStats[7] = 0;
            this.gridMode = 5;
            return;
        }

        // There is no return here, so mode 5 runs through mode 6 and ends in mode 7 with nextState
        // 10240 in a single call.
        if (this.gridMode == 5) {
            this.gridMode = 6;
        }

        if (this.gridMode == 6) {
            this.gridMode = 7;
            this.nextState = 10240;
            return;
        }

        if (this.gridMode == 7) {
            // The mode stays 7 while playerStats[3] is 0, so this check repeats on later calls.
            if (this.playerStats[3] == 0) {
                this.nextState = 6656;
                return;
            }

            // When isHarvestWeek is false, execution falls into the mode 8 block in the same call.
            this.gridMode = 8;
            if (this.isHarvestWeek()) {
                this.resultCode = 9216;
                this.nextState = 7168;
                return;
            }
        }

        if (this.gridMode == 8) {
            this.gridMode = 9;
            this.eventReturnState = 9216;
            this.nextState = 10752;
            return;
        }

        if (this.gridMode == 9) {
            this.startColorTransition(2, 0, 10, 9216, 16777215);
            this.advanceWeek();
            this.gridMode = 10;
            return;
        }

        // Mode 10 returns without changing gridMode, so the transition is restarted on every call
        // until gridMode changes elsewhere.
        if (this.gridMode == 10) {
            this.startColorTransition(2, 1, 10, 12032, 0);
            return;
        }

        if (this.gridMode == 12 && this.painter.keyCode == 16) {
            this.nextState = 2048;
            return;
        }

        // Only paths that did not return reach this line, for example mode 3 while it is still
        // counting.
        this.dirtyMask = 12543;
    }

    public void paintResult(Graphics graphics) {
        int k;
        if (this.gridMode == 1) {
            // The offscreen frames are drawn once and reused until bufferState changes.
            if (this.bufferState != 9216) {
                this.drawAllFrames(this.screenGraphics, 0);
                this.drawSlot(this.screenGraphics, 5, -1, 0);
                this.drawFramesAt(this.screenGraphics, this.currentDateText(), 1, 0);
                this.bufferState = 9216;
            }

            this.painter.drawImage(graphics, this.backgroundImage, 0, 0, 20, 1);
            k = this.painter.fontHeight + 4;
            // Rows start one and a half line pitches above y 96, where k is the line pitch.
            int rowY = 96 - k * 3 / 2;
            KeyState.setColor(graphics, 0);
            String text = this.labels[43];
            this.painter.drawString(graphics, text, 40, rowY, 6, 1);
            String numText = "" + this.playerStats[7];
            String valText = numText + this.labels[49];
            this.painter.drawString(graphics, valText, 200, rowY, 10, 1);
            rowY += k;
            text = this.labels[48];
            this.painter.drawString(graphics, text, 40, rowY, 6, 1);
            text = this.labels[547 + this.playerStats[51]];
            this.painter.drawString(graphics, text, 200, rowY, 10, 1);
            rowY += k;
            text = this.labels[47];
            this.painter.drawString(graphics, text, 40, rowY, 6, 1);
            String bonusText = "+" + this.playerStats[52];
            String bonusText2 = bonusText + this.labels[49];
            this.painter.drawString(graphics, bonusText2, 200, rowY, 10, 1);
            rowY += k;
            text = this.labels[44];
            this.painter.drawString(graphics, text, 40, rowY, 6, 1);
            String lvlText = "" + this.playerStats[31];
            String lvlText2 = lvlText + this.labels[50];
            this.painter.drawString(graphics, lvlText2, 200, rowY, 10, 1);
            rowY += k;
            KeyState.setColor(graphics, 16777215);

            for(k = 0; k < 2; ++k) {
                this.drawTitle(graphics, this.labels[54 + k], k);
            }

            this.drawSideIcon(graphics, true, 1);
        }

        if (this.gridMode == 2 || this.gridMode == 3 || this.gridMode == 4) {
            if (this.bufferState != 9216) {
                this.drawAllFrames(this.screenGraphics, 0);
                this.drawSlot(this.screenGraphics, 5, -1, 0);
                this.drawFramesAt(this.screenGraphics, this.currentDateText(), 1, 0);
                this.bufferState = 9216;
            }

            this.painter.drawImage(graphics, this.backgroundImage, 0, 0, 20, 1);
            k = this.painter.fontHeight + 4;
            int lines = 4;
            int colX = 120;
            int rowY = 96 - k * (lines - 1) / 2;
            KeyState.setColor(graphics, 0);
            String text = this.labels[45];
            this.painter.drawString(graphics, text, 32, rowY + 8, 6, 1);
            String numText = "" + this.playerStats[7];
            String valText = numText + this.labels[49];
            this.painter.drawString(graphics, valText, 205, rowY + 8, 10, 1);
            rowY += k + k;
            text = this.labels[46];
            this.painter.drawString(graphics, text, 32, rowY + 8, 6, 1);
            numText = "" + this.gridTimer;
            valText = numText + this.labels[49];
            this.painter.drawString(graphics, valText, 205, rowY + 8, 10, 1);
            KeyState.setColor(graphics, 16777215);

            for(k = 0; k < 2; ++k) {
                this.drawTitle(graphics, this.labels[56 + k], k);
            }

            this.drawSideIcon(graphics, true, 1);
        }

        if (this.gridMode == 10) {
            KeyState.setColor(graphics, 16777215);
            this.painter.fillRect(graphics, 0, 0, 240, 240, 20, 1);
            KeyState.setColor(graphics, 0);
            this.painter.drawString(graphics, "下週‥", 120, 120, 3, 1);
        }

        if (this.gridMode == 12) {
            KeyState.setColor(graphics, 255);
            this.painter.fillRect(graphics, 0, 0, 240, 240, 20, 1);
            this.drawKindIcon(graphics, 6, 1);
        }

    }

    public void startRound() {
        this.painter.setSoftKeys(0, 0);
        this.nextState = 12288;
        this.itemData[0] = 0;
        this.playerStats[49] = this.painter.readValue(35);
        this.loadScene(1);
    }

    public void updateRound() {
        // step is read once, so a step set during this call only runs on the next call, and step 0
        // never falls into step 1 here.
        int step = this.itemData[0];
        if (step == 0) {
            this.itemData[0] = 1;
            // A value of 240 or more takes the step 3/4 branch, which ends in a transition to 2048
            // instead of setting nextState to 3584.
            if (this.playerStats[2] >= 240) {
                this.itemData[0] = 3;
                this.loadScene(5);
            }
        }

        if (step == 1) {
            this.drawText(576, 1, -1);
            this.painter.setLock(2);
            this.startTransition(0, 0, 10, 12288);
            this.itemData[0] = 2;
            this.dirtyMask = 12543;
        }

        if (step == 2 && this.runScript()) {
            this.itemData[0] = 5;
            return;
        }

        if (step == 5) {
            this.nextState = 3584;
            return;
        }

        if (step == 3) {
            this.drawText(538, 1, -1);
            this.setAnchor(62);
            this.painter.setLock(2);
            this.startTransition(0, 0, 10, 12288);
            this.itemData[0] = 4;
            this.dirtyMask = 12543;
        }

        if (step == 4 && this.runScript()) {
            this.startTransition(0, 1, 10, 2048);
            return;
        }

    }

    public void paintRound(Graphics graphics) {
        // Only the script-running steps 2 and 4 draw anything.
        if (this.itemData[0] == 2 || this.itemData[0] == 4) {
            this.paintPhase(graphics);
        }

    }

    public void setDisplayHandler(InputSource handler) {
        // null is ignored, so this setter never leaves listener null.
        if (handler != null) {
            this.listener = handler;
        }

    }

    public InputSource getDisplayHandler() {
        return this.listener;
    }

    public void paintContent(Graphics graphics) {
        this.paintFrame(graphics);
    }

    public void handleCommand(int command, int arg, String text) {
        switch(command) {
            case 1:
                // Press and release are serialized on the listener, and the break inside the block
                // leaves the switch.
                synchronized(this.listener) {
                    this.listener.press(arg);
                    break;
                }
            case 2:
                synchronized(this.listener) {
                    this.listener.release(arg);
                    break;
                }
            case 512:
                this.stopHandler(true);
                break;
            case 513:
                this.stopHandler(false);
                break;
            default:
        }

    }

    private InputSource listener = new DefaultInputSource();
    public final void stopHandler(boolean stop) {
        try {
            this.listener.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setParent(BattleScene parent) {
        try {
            this.parent = parent;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void paintScreen(Graphics g) {
        currentGraphics = g;
        // The mask keeps bits 8 to 23, so any nextState from 1280 to 1535 (ignoring bits above 23)
        // matches. A match clears isMuted and skips the status bar.
        if ((this.nextState & 0xFFFF00) == 1280) {
            this.isMuted = false;
        } else {
            this.isMuted = true;
        }

        // With isMuted set, content is drawn 10 pixels higher, the translate is undone, and then
        // the bottom 10-pixel strip is painted white for the status bar.
        if (this.isMuted) {
            this.statusBarHeight = 10;
            g.translate(0, -this.statusBarHeight);
        }

        // The flag is consumed here, so each requestRepaint yields at most one paintContent call.
        // Painting exceptions are dropped so the status bar still draws.
        if (this.repaintRequested) {
            this.repaintRequested = false;
            try {
                this.paintContent(g);
            } catch (Throwable ignored) {
            }

            this.pauseRequested = false;
        }

        if (this.isMuted) {
            g.translate(0, this.statusBarHeight);
        }

        if (this.isMuted) {
            g.setColor(16777215);
            g.setClip(0, getScreenHeight() - this.statusBarHeight, getScreenWidth(), this.statusBarHeight);
            g.fillRect(0, getScreenHeight() - this.statusBarHeight, getScreenWidth(), this.statusBarHeight);
        }

        if (this.isMuted) {
            this.drawStatusBar(lastMessage, lastWarning);
        }

    }

    public final void requestRepaint() {
        // The request is dropped when there is no parent or the canvas is not shown.
        if (this.parent != null && ((Displayable)canvas).isShown()) {
            this.pauseRequested = true;
            this.repaintRequested = true;
            return;
        }
    }

    /**
     * Sends command 1 (press) to the parent. Unmapped input and a missing parent are ignored.
     */
    public final void setPointer(int x, int y) {
        int action = keyToAction(x, y);
        if (action != -1 && this.parent != null) {
            this.parent.handleCommand(1, action, (String)null);
        }

    }

    /**
     * Uses the same mapping as setPointer but sends command 2 (release).
     */
    public final void onPointerDrag(int x, int y) {
        int action = keyToAction(x, y);
        if (action != -1 && this.parent != null) {
            this.parent.handleCommand(2, action, (String)null);
        }

    }

    /**
     * type is a MIDP game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8). Keys -6 and -7 take
     * priority over it. Codes 48 to 57 are the characters '0' to '9', 42 is '*' and 35 is '#'.
     * Anything else yields -1.
     */
    public static int keyToAction(int key, int type) {
        switch(key) {
            case -7:
                return 18;
            case -6:
                return 17;
            default:
                switch(type) {
                    case 1:
                        return 12;
                    case 2:
                        return 13;
                    case 5:
                        return 14;
                    case 6:
                        return 15;
                    case 8:
                        return 16;
                    default:
                        switch(key) {
                            case 35:
                                return 11;
                            case 42:
                                return 10;
                            case 48:
                                return 0;
                            case 49:
                                return 1;
                            case 50:
                                return 2;
                            case 51:
                                return 3;
                            case 52:
                                return 4;
                            case 53:
                                return 5;
                            case 54:
                                return 6;
                            case 55:
                                return 7;
                            case 56:
                                return 8;
                            case 57:
                                return 9;
                            default:
                                return -1;
                        }
                }
        }
    }

    public final void sendHideEvent() {
        this.handleCommand(513, 0, (String)null);
    }

    /**
     * Requires parent to be set, unlike sendHideEvent, which handles the command on this object.
     */
    public final void sendShowEvent() {
        this.parent.handleCommand(512, 0, (String)null);
    }

    public boolean isMuted;

    public BaseCanvas nextScreen() throws Exception {
        this.initGame();

        // This loop never returns. A Throwable from one step is dropped so the loop keeps running.
        while(true) {
            try {
                this.gameStep();
            } catch (Throwable ignored) {
            }
        }
    }

    public void gameStep() {
        this.updateFrame();
        tick(100L);
    }

    public int frameDelay = 100;

    public final void setFrameRate(int frameRate) {
        // Negative rates are stored as 0.
        if (frameRate <= 0) {
            frameRate = 0;
        }

        this.frameDelay = frameRate;
    }

    public void setStatus(String status, String warning) {
        lastMessage = status;
        lastWarning = warning;
        // A missing side is replaced by " " so setLabels never receives null. When both are null,
        // setLabels is not called, but the stored texts still change.
        if (status != null && warning != null) {
            this.setLabels(status, warning);
        } else if (status == null && warning != null) {
            this.setLabels(" ", warning);
        } else if (status != null && warning == null) {
            this.setLabels(status, " ");
        }

    }

    public void drawStatusBar(String s, String s1) {
        currentGraphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
        currentGraphics.setColor(16777215);
        currentGraphics.fillRect(0, getScreenHeight() - this.fontSize - 2, getScreenWidth(), this.fontSize);
        if (s1.equals(TEXT_KEYS[6])) {
            this.drawButtonImage(currentGraphics, 2 * this.fontSize, 9 * this.fontSize, getScreenWidth() - 2 * this.fontSize - 1, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        }

        if (s.equals(TEXT_KEY)) {
            this.drawButtonImage(currentGraphics, 2 * this.fontSize, 3 * this.fontSize, 2, getScreenHeight() - this.fontSize - 1, 3 * this.fontSize, this.fontSize, true);
        } else if (s.equals(TEXT_KEYS[2])) {
            this.drawButtonImage(currentGraphics, 0, 7 * this.fontSize, 2, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        } else if (s.equals(TEXT_KEYS[5])) {
            this.drawButtonImage(currentGraphics, 0, 11 * this.fontSize, 2, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        } else if (s.equals(TEXT_KEYS[8])) {
            this.drawButtonImage(currentGraphics, 2 * this.fontSize, 11 * this.fontSize, 2, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        } else if (s1.equals(TEXT_KEYS[3])) {
            this.drawButtonImage(currentGraphics, 0, 8 * this.fontSize, getScreenWidth() - 2 * this.fontSize - 1, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        }

        if (s1.equals(TEXT_KEYS[9])) {
            this.drawButtonImage(currentGraphics, 0, 12 * this.fontSize, getScreenWidth() - 4 * this.fontSize - 1, getScreenHeight() - this.fontSize - 1, 4 * this.fontSize, this.fontSize, true);
        }

    }

    /**
     * Clips to the w × h target and shifts the sheet by the source offset, so only the cell at
     * (srcX, srcY) shows at (x, y). Anchor 20 is TOP | LEFT, and the clip is reset to full screen
     * afterwards.
     */
    public void drawButtonImage(Graphics graphics, int srcX, int srcY, int x, int y, int w, int h, boolean focused) {
        graphics.setClip(x, y, w, h);
        if (focused) {
            graphics.drawImage(this.buttonFocused, x - srcX, y - srcY, 20);
        } else {
            graphics.drawImage(this.buttonNormal, x - srcX, y - srcY, 20);
        }

        graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
    }

    public void onStateChanged() {
        // State 2 sends the hide command; state 1 sends the show command followed by an immediate
        // repaint.
        if (state == 2) {
            this.sendHideEvent();
        } else if (state == 1) {
            this.sendShowEvent();
            repaintNow();
        }

    }
}
