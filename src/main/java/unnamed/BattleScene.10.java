package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file shows part of the class BattleScene. This part covers the fog update, the
// level setup and per-tick game update, and the drawing of the title and HUD screens.
public class BattleScene extends GameCore implements Updatable, Drawable {
    public static final int[] cellKinds = {1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0};
    public int cellCount;
    public int cursorX;
    public int lastKey;
    /**
     * Indexed by facing 0-3 as (OFFSETS[f], dirDY[f]): 0 up, 1 left, 2 down, 3 right.
     */
    public static final int[] OFFSETS = {0, -1, 0, 1};
    public static final int[] dirDY = {-1, 0, 1, 0};
    public int[][] actorStates = new int[32][32];
    public int[][] effects2 = new int[20][8];
    public GraphicsDrawer painter = new GraphicsDrawer();
    public int nextState;
    public int frameCounter;
    public int animTicks2;
    public int[] pixelBuffer = new int[1229];
    public Image backgroundImage;
    public int bufferState;
    public Graphics screenGraphics;
    private int dirtyMask;
    private int[][] cardStats = new int[5][32];
    private int[] playerStats = new int[64];
    public AnimationPlayer[] actors = new AnimationPlayer[64];
    public int messageBase;
    public int fadeStep;
    public int fadeTotal;
    public int phase2;
    public int events;
    public int cursorX2;
    public int currentLevel;
    public int colorTop;
    public int bubbleTimer;
    public int elapsedTicks;
    public int pathIndex;

    public String[] labels = CafeTextTable.texts;
    public Image[] images = new Image[85];
    public String[] messages = new String[10];
    /**
     * [0] holds the effect style in its low byte, 0x2000 for direction and 0x8000 while running;
     * [2] is progress up to [3], [1] the segment count, [4] and [5] the states that follow, [6]
     * the colour.
     */
    public static int[] gameState = new int[7];
    /**
     * 12x12 cells in row-major order, 1 once marked by the fog effect.
     */
    public static byte[] fogGrid = new byte[144];
    public int[] counters2 = new int[32];
    public static int dataWidth;
    public static int dataHeight;
    public static byte[][] levelData;
    /**
     * Phase of updateGame: 0 setup, 1 start countdown, 2 play, 3 time up, 4 message pages.
     */
    public int levelWidth;
    public int levelHeight;
    public int[][] grid;
    public int mapCols;
    public int mapHeight;
    public int offsetX;
    public int offsetY;
    public int tileWidth = 20;
    public int tileHeight = 20;
    public int enemyCount;
    public int[] actorX;
    public int[] actorY;
    public int[] attackValues;
    public int[] defenseValues;
    public int[] facings;
    public int[] directions;
    public int[] expValues;
    public int[] costValues;
    public int rowCount;
    public int[] colXs;
    public int[] colYs;
    public int[] colWidths;
    public int[] colHeights;
    public int[] colFrames;
    public int[] colFlags;
    public int colCount;
    public int[] queue;
    public int queueCount;
    public int[] extraValues;
    public int queueHead;
    public int spawnTimer;
    public int homeX;
    public int homeY;
    public int exitX;
    public int exitY;
    public int keyX;
    public int keyY;
    public int altX;
    public int altY;
    public int pauseTicks;
    public int infiniteSpawn;
    public int bombX;
    public int bombY;
    public int bombsLeft;
    public int tileIndex;
    public int tileTimer;
    public int comboCount2;

    public void updateFog() {
        // Bit 0x2000 chooses which state follows the transition.
        if ((gameState[0] & 0x2000) == 0) {
            nextState = gameState[5];
        } else {
            nextState = gameState[4];
        }
        if ((gameState[0] & 0x8000) != 0) {
            if ((gameState[0] & 0xFF) == 1) {
                gameState[2] += 4;
            }
            if ((gameState[0] & 0xFF) == 2) {
                gameState[2] += 4;
            }
            if ((gameState[0] & 0xFF) == 0) {
                // Up to 32 random unmarked cells per tick; progress grows by 1 per attempt even
                // when no cell is found.
                for (int step = 0; step < 32; step++) {
                    gameState[2]++;
                    int index = findByteIndex(fogGrid, 0, 144, (byte) 0, painter.nextInt(144));
                    if (index >= 0) {
                        fogGrid[index] = 1;
                    }
                }
            }
            // Progress stops at gameState[3], and clearing 0x8000 ends the transition.
            if (gameState[2] > gameState[3]) {
                gameState[2] = gameState[3];
                gameState[0] &= ~0x8000;
            }
        }
        dirtyMask = 0x30FF;
    }

    public void paintWorld(Graphics graphics) {
        painter.setColor(graphics, gameState[6]);
        // Java uses only the low five bits of an int shift count, and 16384 has them all clear, so
        // this test holds whenever gameState[0] is non-zero.
        if ((gameState[0] >>> 16384) != 0) {
            int progress = gameState[2];
            if ((gameState[0] & 0x2000) == 0) {
                // With 0x2000 clear the effect runs backwards, from gameState[3] down to 0.
                progress = gameState[3] - gameState[2];
            }
            if ((gameState[0] & 0xFF) == 1) {
                int segments = gameState[1];
                int width = 480;
                int span = width;
                // gameState[1] must be positive. The 480 cells, 240 along the top edge and 240
                // down the right edge, are split into equal segments after rounding up: 7 segments
                // turn 480 into 483, so perRow is 69.
                int rem = span % segments;
                if (rem != 0) {
                    span += segments - rem;
                }
                int perRow = span / segments;
                int start;
                int end;
                int unusedA;
                int unusedB;
                int visible;
                int y;
                int x0;
                int y0;
                int x1;
                int row = segments - 1;
                do {
                    // Segment row starts row ticks after segment 0, giving a staggered sweep;
                    // progress 10 with perRow 120 shows 7 cells of row 3.
                    visible = progress - row;
                    if (visible >= 0) {
                        if (visible > perRow) {
                            visible = perRow;
                        }
                        start = row * perRow;
                        end = row * perRow + visible;
                        unusedA = row * perRow;
                        unusedB = row * perRow + visible;
                        x0 = 0;
                        y0 = 0;
                        int cell = start;
                        // Cells past the top edge continue down the right edge
                        while (cell < end) {
                            if (cell < 240) {
                                y = 0;
                                x1 = cell;
                            } else {
                                y = cell - 240;
                                x1 = 239;
                            }
                            painter.drawLineRelative(graphics, x1, y, y, x1, 1);
                            cell++;
                        }
                    }
                } while (--row >= 0);
            }
            if ((gameState[0] & 0xFF) == 2) {
                int segments = gameState[1];
                int width = 240;
                int span = width;
                // The same rounding over the 240-pixel width: 7 segments give 245 and bars 35
                // pixels wide.
                int rem = span % segments;
                if (rem != 0) {
                    span += segments - rem;
                }
                int perRow = span / segments;
                int row = segments - 1;
                do {
                    int x = row * perRow;
                    int y = 0;
                    int height = 240;
                    int visible = progress - row;
                    if (visible >= 0) {
                        if (visible > perRow) {
                            visible = perRow;
                        }
                        painter.fillRectRelative(graphics, x, y, visible, height, 20, 1);
                    }
                } while (--row >= 0);
            }
            if ((gameState[0] & 0xFF) == 0) {
                int shade = 0;
                if ((gameState[0] & 0x2000) == 0) {
                    shade = 1;
                }
                int cellW = 20;
                int cellH = 20;
                int row;
                int col;
                for (col = 0; col < 12; col++) {
                    for (row = 0; row < 12; row++) {
                        // Cells are 20 pixels, 12 of them filling 240; with 0x2000 set the marked
                        // cells are painted, otherwise the unmarked ones.
                        if (fogGrid[row * 12 + col] != shade) {
                            painter.fillRectRelative(graphics, col * cellW, row * cellH, cellW, cellH, 20, 1);
                        }
                    }
                }
            }
            // Once updateFog has cleared 0x8000 the effect is reset and control passes to
            // gameState[5].
            if ((gameState[0] & 0x8000) == 0) {
                gameState[0] = 0;
                nextState = gameState[5];
            } else {
                nextState = 0x6300;
            }
        }
    }

    public void resetLevel() {
        int slotY = 4;
        painter.loadMusic(2);
        painter.playMusic(0, 0);
        drawBackdrop(0, 0, 10, 0x2100);
        resetSlots();
        int delay = playerStats[31];
        // Delay is at least 150, so the spawn interval is at most 240 ticks; a delay of 200 gives
        // 190. A delay of 390 or more gives an interval of zero or less, and updateGame then
        // spawns every tick.
        if (delay < 150) {
            delay = 150;
        }
        tileIndex = 350 - delay + 40;
        // Starting the timer at the interval makes the first spawn fall on the first play tick.
        tileTimer = tileIndex;
        infiniteSpawn = 0;
        pauseTicks = 0;
        counters2[4] = playerStats[34];
        if (counters2[4] == 0) {
            infiniteSpawn = 1;
        } else {
            // With counters2[4] at 2 the countdown is 857 / 3 = 285 ticks plus
            // painter.randomInt(10).
            counters2[3] = 857 / (counters2[4] + 1) + painter.randomInt(10);
        }
        bombsLeft = 0;
        // Remaining level ticks; 857 is full time, the same figure the HUD dial divides by.
        levelHeight = 857;
        comboCount2 = 0;
        for (int k = 0; k < 32 * 32; k++) {
            actorStates[k / 32][k % 32] = 0;
        }
        for (int k = 0; k < 32; k++) {
            actorStates[k][0] = 0;
            actorStates[k][1] = 0;
        }
        mapCols = dataWidth;
        mapHeight = dataHeight;
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapCols; col++) {
                // levelData bytes are sign-extended into int, so a stored value above 127 becomes
                // negative here; readers take the kind with & 0xFF.
                grid[row][col] = levelData[row][col];
            }
        }
        tileWidth = 20;
        tileHeight = 10;
        offsetX = 30;
        offsetY = -28;
        enemyCount = 0;
        rowCount = 0;
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapCols; col++) {
                int kind = grid[row][col] & 0xFF;
                if (kind == 4 || kind == 5 || kind == 6 || kind == 7) {
                    enemyCount++;
                }
                // Only one position is kept for kinds 3, 9, 16, 15 and 17, the last in row order;
                // kinds 15 and 17 are then rewritten to 1.
                if (kind == 3) {
                    homeX = col;
                    homeY = row;
                }
                if (kind == 9) {
                    exitX = col;
                    exitY = row;
                }
                if (kind == 16) {
                    keyX = col;
                    keyY = row;
                }
                if (kind == 15) {
                    altX = col;
                    altY = row;
                    grid[row][col] = 1;
                }
                if (kind == 17) {
                    bombX = col;
                    bombY = row;
                    grid[row][col] = 1;
                }
                if (kind == 8) {
                    rowCount++;
                }
                if (kind == 19 || kind == 20 || kind == 21 || kind == 22) {
                    colCount++;
                }
                if (kind == 12) {
                    setSlotPosition(allocFromTable(9), tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                }
                if (kind == 13) {
                    int slot = allocFromTable(9);
                    setSlotPosition(slot, tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                    setSlotAngle(slot, 1);
                }
                if (kind == 10) {
                    int slot = allocFromTable(10);
                    setSlotPosition(slot, tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                    setSlotAngle(slot, 1);
                }
                if (kind == 11) {
                    int slot = allocFromTable(10);
                    setSlotPosition(slot, tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                    setSlotAngle(slot, 0);
                }
            }
        }
        // The passes below index these arrays by count with no bound check, so a level must not
        // hold more enemies, kind-8 or kind 19-22 cells than the arrays have room for.
        for (int k = 0; k < 16; k++) {
            colXs[k] = 0;
            colYs[k] = 0;
        }
        rowCount = 0;
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapHeight; row++) {
                int kind = grid[row][col] & 0xFF;
                if (kind == 8) {
                    colYs[rowCount] = allocFromTable(8);
                    setSlotPosition(colYs[rowCount], tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                    // Numbering goes column by column; the number sits above the low byte, so the
                    // kind read with & 0xFF stays 8.
                    grid[row][col] = kind | (rowCount << 8);
                    rowCount++;
                }
            }
        }
        for (int k = 0; k < 16; k++) {
            colWidths[k] = 0;
            colHeights[k] = 0;
            colFrames[k] = 0;
            colFlags[k] = 0;
        }
        colCount = 0;
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapHeight; row++) {
                int kind = grid[row][col] & 0xFF;
                if (kind == 19 || kind == 20 || kind == 21 || kind == 22) {
                    // colFlags gets 0-3 for kinds 19-22, and the cell becomes kind 1.
                    colFlags[colCount] = kind - 19;
                    colWidths[colCount] = col;
                    colHeights[colCount] = row;
                    colFrames[colCount] = 0;
                    grid[row][col] = 1;
                    colCount++;
                }
            }
        }
        for (int k = 0; k < 16; k++) {
            queue[k] = 0;
            extraValues[k] = 0;
        }
        queueCount = 0;
        queueHead = 0;
        spawnTimer = 0;
        spawnTimer = 30 + painter.nextInt(30);
        for (int k = 0; k < 16; k++) {
            actorX[k] = 0;
            actorY[k] = 0;
            attackValues[k] = 0;
            expValues[k] = 0;
            defenseValues[k] = 0;
            facings[k] = 0;
            directions[k] = 0;
            costValues[k] = 0;
        }
        enemyCount = 0;
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapHeight; row++) {
                int x = col;
                int y = row;
                int kind = grid[y][x] & 0xFF;
                if (kind == 4 || kind == 5 || kind == 6 || kind == 7) {
                    actorX[enemyCount] = x;
                    actorY[enemyCount] = y;
                    attackValues[enemyCount] = -1;
                    expValues[enemyCount] = 0;
                    facings[enemyCount] = kind - 4;
                    int facing = facings[enemyCount];
                    // Facing 1 or 3 starts with direction 0, or 2 when the tile above is not 1;
                    // facing 0 or 2 starts with 1, or 3 when the tile to the left is not 1.
                    if (facing == 1 || facing == 3) {
                        directions[enemyCount] = 0;
                        if (getTile(x, y - 1) != 1) {
                            directions[enemyCount] = 2;
                        }
                    } else {
                        directions[enemyCount] = 1;
                        if (getTile(x - 1, y) != 1) {
                            directions[enemyCount] = 3;
                        }
                    }
                    defenseValues[enemyCount] = allocFromTable(5);
                    setSlotPosition(defenseValues[enemyCount], tileToScreenX(x, 0, y, 0), tileToScreenY(x, 0, y, 0));
                    setSlotAngle(defenseValues[enemyCount], 0 + facings[enemyCount]);
                    // The neighbour cell in the facing direction carries a kind-8 number in bits 8
                    // and up, written by the column pass above, so that pass must run first; the
                    // neighbour must lie inside the grid.
                    costValues[enemyCount] = grid[y + dirDY[facing]][x + OFFSETS[facing]] >> 8;
                    enemyCount++;
                }
            }
        }
        for (int k = 0; k < playerStats[1]; k++) {
            if (cardStats[k][17] == 0 || cardStats[k][17] == 2 || cardStats[k][17] == 1) {
                // Eligible cards go at homeX + 4, then one column further left each; cards with
                // any other [17] value take no column.
                spawnSprite(1, 1, cardStats[k][0], homeX + slotY, homeY, 2, cardStats[k][17], k);
                slotY--;
            }
        }
        counters2[23] = allocFromTable(12);
        setSlotPosition(counters2[23], 226, 238);
        counters2[24] = 0;
        counters2[25] = 0;
        counters2[26] = tileIndex / 5;
        if (counters2[26] == 0) {
            counters2[26] = 1;
        }
        counters2[26] = 2;
        counters2[28] = 0;
        counters2[29] = 0;
        counters2[30] = 0;
        counters2[31] = 0;
        for (int k = 0; k < 20; k++) {
            // -1 marks an effect entry free.
            effects2[k][0] = -1;
        }
        fadeStep = 0;
        fadeTotal = 0;
        // Phase 0 makes the next updateGame call run its one-time setup.
        levelWidth = 0;
        counters2[0] = 0;
        dirtyMask = 0x30FF;
    }

    /**
     * Every path marks dirtyMask except the tick the timer runs out.
     */
    public void updateGame() {
        if (levelWidth == 0) {
            loadScene(3);
            levelWidth = 1;
        }
        // Start countdown
        if (levelWidth == 1) {
            counters2[0]++;
            if (counters2[0] >= 20) {
                counters2[0] = 0;
                levelWidth = 2;
                painter.playMusic(5, 0);
            }
            dirtyMask = 0x30FF;
            return;
        }
        // Time-up delay before leaving the level
        if (levelWidth == 3) {
            counters2[0]++;
            if (counters2[0] >= 20) {
                counters2[0] = 0;
                drawBackdrop(0, 1, 10, 0x2200);
            }
            dirtyMask = 0x30FF;
            return;
        }
        // Message pages, advanced by key press
        if (levelWidth == 4) {
            // Only keys 15 and 16 turn a page; after pages 0-2, as drawn by paintTitle, play
            // resumes.
            if (painter.pressedKey != 16 && painter.pressedKey != 15) {
                dirtyMask = 0x30FF;
                return;
            }
            counters2[1]++;
            if (counters2[1] >= 3) {
                levelWidth = 2;
                // -1 makes paintTitle render the HUD into the off-screen buffer again on its next
                // page.
                bufferState = -1;
                painter.playMusic(5, 0);
            }
            dirtyMask = 0x30FF;
            return;
        } else {
            // Key 17 ends the level at once: the decrement below takes the timer to -1.
            if (painter.pressedKey == 17) {
                levelHeight = 0;
            }
            levelHeight--;
            if (levelHeight <= 0) {
                counters2[0] = 0;
                levelWidth = 3;
                painter.playMusic(0, 0);
                return;
            }
            tileTimer++;
            if (tileTimer >= tileIndex) {
                spawnSprite(2, 17, painter.nextInt(4), 0, 0, 0, -1, 0);
                tileTimer = 0;
            }
            updateActors();
            // While pauseTicks runs, actors update twice per tick.
            if (pauseTicks > 0) {
                updateActors();
            }
            if (queueCount > 0) {
                spawnTimer--;
                if (spawnTimer <= 0) {
                    // The queue head moves into extraValues at queueHead; the next release waits
                    // 30 + painter.nextInt(30) ticks.
                    extraValues[queueHead] = queue[0];
                    queueHead++;
                    for (int k = 0; k < enemyCount - 1; k++) {
                        queue[k] = queue[1 + k];
                    }
                    queueCount--;
                    spawnTimer = 30 + painter.nextInt(30);
                }
            }
            if (pauseTicks > 0) {
                pauseTicks--;
                if (pauseTicks == 0) {
                    loadScene(3);
                    counters2[30] = 0;
                }
                counters2[25]++;
                counters2[29] = 10;
            }
            // counters2[24] is the gauge frame 0-7; at 8 the gauge slides right 2 pixels a tick,
            // from 228 to 280, and after 28 ticks returns to x 226 with frame 0.
            if (counters2[24] >= 8) {
                counters2[25]++;
                setSlotPosition(counters2[23], 226 + counters2[25] * 2, 238);
                if (counters2[25] >= 28) {
                    counters2[25] = 0;
                    counters2[24] = 0;
                    setSlotAngle(counters2[23], counters2[24]);
                    setSlotPosition(counters2[23], 226, 238);
                }
            } else if (counters2[25] >= counters2[26]) {
                counters2[25] = 0;
                counters2[24]++;
                if (counters2[24] < 8) {
                    setSlotAngle(counters2[23], counters2[24]);
                }
            }
            counters2[3]--;
            // With infiniteSpawn set this countdown still restarts but adds no bombs.
            if (counters2[3] <= 0) {
                counters2[3] = 857 / (counters2[4] + 1) + painter.randomInt(10);
                if (infiniteSpawn == 0) {
                    bombsLeft++;
                    counters2[30] = 1;
                    counters2[29] = 4000;
                }
            }
            for (int k = 0; k < 20; k++) {
                // State-1 effects last 15 ticks, then their slot is freed.
                if (effects2[k][0] == 1) {
                    effects2[k][6]++;
                    if (effects2[k][6] >= 15) {
                        freeSlot(effects2[k][5]);
                        effects2[k][0] = -1;
                    }
                }
            }
            updateSlots();
            dirtyMask = 0x30FF;
            return;
        }
    }

    /**
     * In phase 4 the buffered HUD is shown under the message page; otherwise the HUD is drawn
     * directly on layer 1.
     */
    public void paintTitle(Graphics graphics) {
        if (levelWidth == 4) {
            // Render the HUD into the off-screen buffer once
            if (bufferState != 0x2100) {
                bufferState = 0x2100;
                paintHud(screenGraphics, 0);
            }
            painter.drawImageRelative(graphics, backgroundImage, 0, 0, 20, 1);
            drawPanels(graphics, false, false, true, false, 1);
            painter.setColor(graphics, 16777215);
            // counters2[1] picks the page and is advanced by updateGame.
            if (counters2[1] == 0) {
                drawTitle(graphics, labels[285], 0);
                drawTitle(graphics, labels[286], 1);
            } else if (counters2[1] == 1) {
                drawTitle(graphics, labels[messageBase + 0], 0);
                drawTitle(graphics, labels[messageBase + 1], 1);
                drawTitle(graphics, labels[messageBase + 2], 2);
            } else if (counters2[1] == 2) {
                drawTitle(graphics, labels[287 + cardStats[currentLevel][12]], 0);
            }
            drawSideIcon(graphics, false, 1);
        } else {
            paintHud(graphics, 1);
        }
    }

    public void paintHud(Graphics graphics, int layer) {
        painter.setColor(graphics, 15260049);
        painter.fillRectRelative(graphics, 0, 0, 240, 240, 20, layer);
        painter.drawImageRelative(graphics, images[73], 120, 120, 3, layer);
        drawSprites(graphics, images[21], layer);
        drawUnits(graphics, layer);
        int sweep = 360;
        painter.setColor(graphics, 4801090);
        painter.fillArcRelative(graphics, 183, 215, 18, 18, 90, sweep, 20, layer);
        // Remaining time shown as the filled part of the dial
        int remaining = levelHeight * 100 / 857 * 360 / 100;
        painter.setColor(graphics, 6619135);
        painter.fillArcRelative(graphics, 183, 215, 18, 18, 90, remaining, 20, layer);
        painter.drawImageRelative(graphics, images[80], 170, 209, 20, layer);
        if (levelWidth == 1 || levelWidth == 3) {
            int baseX0 = 56;
            int baseY0 = 88;
            int width = images[84].getWidth();
            int height = images[84].getHeight();
            // One quarter image mirrored into the four corners of the frame
            painter.drawImageRegionRelative(graphics, images[84], 0, 0, width, height, 0, baseX0, baseY0, 20, layer);
            painter.drawImageRegionRelative(graphics, images[84], 0, 0, width, height, 2, baseX0 + width, baseY0, 20, layer);
            painter.drawImageRegionRelative(graphics, images[84], 0, 0, width, height, 1, baseX0, baseY0 + height, 20, layer);
            painter.drawImageRegionRelative(graphics, images[84], 0, 0, width, height, 3, baseX0 + width, baseY0 + height, 20, layer);
            if (levelWidth == 1) {
                // The 24-pixel strip at row 0 is shown during the start countdown, the one at row
                // 24 at time up.
                painter.drawImageClippedRelative(graphics, images[83], 0, 0, 80, 24, 80, 108, 20, layer);
            }
            if (levelWidth == 3) {
                painter.drawImageClippedRelative(graphics, images[83], 0, 24, 80, 24, 80, 108, 20, layer);
            }
        }
    }

    public void resetPaintMode() {
        nextState = 0x3300;
    }
}
