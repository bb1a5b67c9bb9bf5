package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene extends BaseCanvas implements Updatable, Drawable {
    public static final String[] MENU_LABELS = { "end", ".", "wait" };
    public static final int[] cellKinds = { 1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0 };
    public int screenState;
    public int loadTimer;
    public int effectCount;
    public int effectTimer;
    public int animTicks;
    public int animStep;
    public int animStep2;
    public int animTarget;
    public int animTick;
    public int cameraX;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean finished;
    public boolean flagE;
    public boolean flagF;
    public int anchorX;
    public int clipLeft;
    public int clipRight;
    public Graphics screenGraphics;
    public Image backgroundImage;
    public int leftSpriteId;
    public int windowLeft;
    public int windowTop;
    public int windowWidth;
    public int windowHeight;
    public int leftSpriteX;
    public int leftSpriteY;
    public int lastIndex;
    public int prevIndex;
    public int bufferState;
    public int blinkCount;
    public int layoutMode;
    public int nextState;
    public int[] counters = new int[2];
    public int subChoice;
    public int cursorX;
    public int colorTop;
    public int exitTimer;
    public int cookTimer;
    public int resultState;
    private int dirtyMask;
    public int bubbleTimer;
    public int chosenCell;
    public int confirmChoice;
    public int windowRight;
    public int windowBottom;
    public int[] menuItems = new int[6];
    public static final int[] indexSeq = { 0, 1, 2, 3 };
    public GraphicsDrawer painter = new GraphicsDrawer();
    private int[][] cardStats = new int[5][32];
    private int[] playerStats = new int[64];
    private int[] owned = new int[136];
    private int[] backupItems = new int[136];
    private int[] backupCounters = new int[10];
    public int cash;
    public int cursorX2;
    public int menuMode;
    public int shopState;
    public int itemCount;
    public int firstItem;
    public int pageCount;
    public int selectedIndex;
    public int pageIndex;
    public String[] labels = CafeTextTable.texts;
    public short[] coords = new short[541];
    public short[] tileData = new short[4893];
    public short[] cellData = new short[1088];
    public int elapsedTicks;
    public int pathIndex;
    public int visibleCount;
    public int[] slotChoices = new int[3];
    public boolean hardMode = false;

    /**
     * Handles input on the purchase list and its confirmation dialog.
     */
    public void updateShop() {
        // The state is copied on entry, so a state set during this call is handled only on the
        // next call; for example, state 0 sets up the list and waits a frame before reading keys.
        int state = shopState;
        if (state == 0) {
            selectedIndex = 0;
            pageIndex = 0;
            itemCount = 0;
            firstItem = -1;
            bufferState = -1;
            for (int i = 0; i < 136; ++i) {
                int base = i * 8;
                // Each cell record is 8 shorts, and 136 records fill the 1088-entry cellData. A
                // record is counted when field 7 is below 1 and field 1 is above the value in
                // playerStats[3].
                if (cellData[base + 7] < 1 && cellData[base + 1] >= playerStats[3] + 1) {
                    ++itemCount;
                    if (firstItem == -1) {
                        firstItem = i;
                    }
                }
            }
            // This is a ceiling division into pages of three. For example, 7 items give 3 pages,
            // and the last page holds 1.
            pageCount = itemCount / 3;
            if (itemCount % 3 != 0) {
                ++pageCount;
            }
            visibleCount = 3;
            if (itemCount % 3 != 0 && pageIndex == pageCount - 1) {
                visibleCount = itemCount % 3;
            }
            for (int i = 0; i < visibleCount; ++i) {
                // Slots are numbered from the first counted record. With firstItem 4 and page 1,
                // slot 2 maps to record 4 + 3 + 2 = 9.
                slotChoices[i] = firstItem + pageIndex * 3 + i;
            }
            shopState = 1;
            bufferState = -1;
        }
        if (state == 1) {
            if (painter.key == 12) {
                // Adding count - 1 and then taking the remainder steps back with wraparound
                // without a negative result. For example, slot 0 of 3 becomes slot 2.
                selectedIndex += visibleCount - 1;
                selectedIndex %= visibleCount;
            }
            if (painter.key == 15) {
                ++selectedIndex;
                selectedIndex %= visibleCount;
            }
            boolean pageChanged = false;
            if (painter.key == 13) {
                // Same wraparound step as for the slots, here moving back one page.
                pageIndex += pageCount - 1;
                pageIndex %= pageCount;
                selectedIndex = 0;
                bufferState = 64;
                pageChanged = true;
            }
            if (painter.key == 14) {
                ++pageIndex;
                pageIndex %= pageCount;
                selectedIndex = 0;
                bufferState = 64;
                pageChanged = true;
            }
            if (pageChanged) {
                // the last page may hold fewer than three items
                visibleCount = 3;
                if (itemCount % 3 != 0 && pageIndex == pageCount - 1) {
                    visibleCount = itemCount % 3;
                }
                for (int i = 0; i < visibleCount; ++i) {
                    slotChoices[i] = firstItem + pageIndex * 3 + i;
                }
            }
            if (painter.key == 16) {
                chosenCell = firstItem + pageIndex * 3 + selectedIndex;
                if (owned[chosenCell] == 0) {
                    int base = chosenCell * 8;
                    // A purchase needs the record to be unowned and playerStats[0] to cover the
                    // price in field 0. Otherwise key 16 does nothing.
                    if (playerStats[0] >= cellData[base + 0]) {
                        shopState = 2;
                        // The dialog opens on choice 1, so only a deliberate move to 0 leads to
                        // the purchase at line 183.
                        confirmChoice = 1;
                        painter.setState(0, 0);
                        bufferState = -1;
                        return;
                    }
                }
            }
            if (painter.key == 17) {
                menuMode = 0;
                painter.setState(0, 3);
                bufferState = -1;
                return;
            }
        }
        if (state == 2) {
            if (painter.key == 13) {
                ++confirmChoice;
                confirmChoice %= 2;
            }
            if (painter.key == 14) {
                ++confirmChoice;
                confirmChoice %= 2;
            }
            if (painter.key == 16) {
                if (confirmChoice == 0) {
                    int base = chosenCell * 8;
                    // Confirming deducts the price and counts the record as owned. Either answer
                    // returns to the list at state 1.
                    playerStats[0] -= cellData[base + 0];
                    owned[chosenCell]++;
                }
                bufferState = -1;
                shopState = 1;
                painter.setState(2, 0);
            }
        }
    }

    /**
     * Paints the purchase list.
     */
    public void paintShop(Graphics g) {
        if (shopState == 1) {
            drawShopPage(g, selectedIndex, true, false, 0, confirmChoice);
        }
        if (shopState == 2) {
            drawShopPage(g, selectedIndex, true, false, 1, confirmChoice);
        }
    }

    /**
     * Resets the script state and sets up the first screen.
     */
    public void initLevel() {
        initState(0, 0, -1);
        painter.setMode(2);
        painter.setState(5, 0);
        drawBackdrop(0, 0, 10, 25 * 256);
        // 48 * 256 + 255 = 12543 is the value paintMenu2 tests to repaint the whole backdrop. The
        // plain 48 * 256 = 12288 used on input keeps the backdrop.
        dirtyMask = 48 * 256 + 255;
    }

    /**
     * Runs the script and leaves the screen when it is done or key 17 is pressed.
     */
    public void checkExit() {
        // Key 17 also redraws, even when the script has not finished.
        boolean needRedraw = runScript();
        if (painter.key == 17) {
            needRedraw = true;
        }
        if (needRedraw) {
            drawBackdrop(0, 1, 10, 47 * 256);
            return;
        }
    }

    /**
     * Paints the current phase.
     */
    public void paintFrame2(Graphics g) {
        paintPhase(g);
    }

    /**
     * Builds the option menu.
     */
    public void initMenu() {
        cookTimer = 0;
        exitTimer = 0;
        for (int i = 0; i < 6; ++i) {
            // When colorTop is 2048 (0x800), entry 5 is left out, giving 5 entries. In every other
            // case entries 2 and 3 are left out, giving 4. exitTimer ends up holding the entry
            // count.
            if (colorTop == 2048) {
                if (i == 5) {
                    continue;
                }
            } else if (i == 2 || i == 3) {
                continue;
            }
            menuItems[exitTimer] = i;
            ++exitTimer;
        }
        painter.setMode(2);
        painter.setState(2, 0);
        nextState = 0xB00;
        bubbleTimer = 0;
        dirtyMask = 48 * 256 + 255;
    }

    /**
     * Handles input on the option menu and its dialogs.
     */
    public void updateMenuInput() {
        if (bubbleTimer == 0) {
            if (painter.key == 12) {
                // Moves the cursor up with wraparound over the exitTimer visible entries.
                cookTimer += exitTimer - 1;
                cookTimer %= exitTimer;
                dirtyMask = 48 * 256;
            }
            if (painter.key == 15) {
                ++cookTimer;
                cookTimer %= exitTimer;
                dirtyMask = 48 * 256;
            }
            switch (menuItems[cookTimer]) {
                case 0:
                    if (painter.key == 13) {
                        if (counters[0] > 0) {
                            --counters[0];
                            setSlotCount(counters[0]);
                            dirtyMask = 48 * 256;
                        }
                    }
                    if (painter.key == 14) {
                        // The counter is kept within 0 to 5. Each change is passed on through
                        // setSlotCount.
                        if (counters[0] < 5) {
                            ++counters[0];
                            setSlotCount(counters[0]);
                            dirtyMask = 48 * 256;
                        }
                    }
                    break;
                case 1:
                    if (painter.key == 16) {
                        bubbleTimer = 6;
                        dirtyMask = 48 * 256;
                    }
                    break;
                case 2:
                    if (painter.key == 16) {
                        subChoice = 1;
                        bubbleTimer = 2;
                        dirtyMask = 48 * 256;
                    }
                    break;
                case 3:
                    if (painter.key == 16) {
                        subChoice = 1;
                        bubbleTimer = 4;
                        dirtyMask = 48 * 256;
                    }
                    break;
                case 4:
                    if (painter.key == 16) {
                        nextState = 0xC00;
                        dirtyMask = 48 * 256;
                    }
                    break;
                case 5:
                    if (painter.key == 16) {
                        subChoice = 1;
                        bubbleTimer = 1;
                        dirtyMask = 48 * 256;
                    }
                    break;
            }
            // Key 17 saves and returns to the screen named by colorTop. Only 0xF00 also resets the
            // painter state.
            if (painter.key == 17) {
                saveState(0);
                nextState = colorTop;
                if (colorTop == 0xF00) {
                    painter.setState(0, 3);
                }
            }
        } else if (bubbleTimer == 1) {
            if (painter.key == 13) {
                ++subChoice;
                subChoice %= 2;
            }
            if (painter.key == 14) {
                ++subChoice;
                subChoice %= 2;
            }
            // In the yes/no dialogs, choice 0 confirms and choice 1 cancels. Each dialog opens on
            // 1.
            if (painter.key == 16) {
                if (subChoice == 0) {
                    saveState(0);
                    nextState = 0x800;
                    return;
                } else {
                    bubbleTimer = 0;
                }
            }
            if (painter.key == 17) {
                bubbleTimer = 0;
            }
            dirtyMask = 48 * 256;
        } else if (bubbleTimer == 2) {
            if (painter.key == 13) {
                ++subChoice;
                subChoice %= 2;
            }
            if (painter.key == 14) {
                ++subChoice;
                subChoice %= 2;
            }
            if (painter.key == 16) {
                if (subChoice == 0) {
                    // All ten backup counters are set to -1 before being saved. The dialog then
                    // moves on to message state 3.
                    for (int i = 0; i < 10; ++i) {
                        backupCounters[i] = -1;
                    }
                    saveCounters();
                    saveState(-1);
                    bubbleTimer = 3;
                    return;
                } else {
                    bubbleTimer = 0;
                }
            }
            if (painter.key == 17) {
                bubbleTimer = 0;
            }
            dirtyMask = 48 * 256;
        } else {
            if (bubbleTimer == 3) {
                if (painter.key == 17) {
                    bubbleTimer = 0;
                } else if (painter.key == 16) {
                    bubbleTimer = 0;
                } else if (painter.key == 15) {
                    bubbleTimer = 0;
                }
                dirtyMask = 48 * 256;
                return;
            }
            if (bubbleTimer == 4) {
                if (painter.key == 13) {
                    ++subChoice;
                    subChoice %= 2;
                }
                if (painter.key == 14) {
                    ++subChoice;
                    subChoice %= 2;
                }
                if (painter.key == 16) {
                    if (subChoice == 0) {
                        // All 136 backup item entries are cleared before being saved. The dialog
                        // then moves on to message state 5.
                        for (int i = 0; i < 136; ++i) {
                            backupItems[i] = 0;
                        }
                        saveQueue();
                        saveState(-1);
                        bubbleTimer = 5;
                        return;
                    } else {
                        bubbleTimer = 0;
                    }
                }
                if (painter.key == 17) {
                    bubbleTimer = 0;
                }
                dirtyMask = 48 * 256;
            } else {
                if (bubbleTimer == 5) {
                    if (painter.key == 17) {
                        bubbleTimer = 0;
                    } else if (painter.key == 16) {
                        bubbleTimer = 0;
                    } else if (painter.key == 15) {
                        bubbleTimer = 0;
                    }
                    dirtyMask = 48 * 256;
                    return;
                }
                // Keys 14 and 13 switch hard mode on and off. Leaving with key 17 always turns it
                // off.
                if (bubbleTimer == 6) {
                    if (painter.key == 17) {
                        bubbleTimer = 0;
                        hardMode = false;
                    } else if (painter.key == 14) {
                        hardMode = true;
                    } else if (painter.key == 13) {
                        hardMode = false;
                    }
                    dirtyMask = 48 * 256;
                }
                return;
            }
        }
    }

    /**
     * Paints the option menu and its dialogs.
     */
    public void paintMenu2(Graphics g) {
        if (bubbleTimer == 6) {
            drawSaleList(g, -1);
            return;
        }
        final int lineHeight = painter.fontHeight + 2;
        final int rows = 6;
        // The first row is placed so that six rows centre on y = 136. For example, font height 14
        // gives lineHeight 16, so y = 136 - 16 * 5 / 2 = 96.
        int y = 136 - lineHeight * (rows - 1) / 2;
        if (dirtyMask == 48 * 256 + 255) {
            drawBackground(screenGraphics, 0);
            drawHeading(screenGraphics, labels[26], 1, 0);
            bufferState = 2816;
        }
        painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
        for (int i = 0; i < exitTimer; ++i) {
            final int item = menuItems[i];
            GraphicsDrawer.setColor(g, 0);
            if (i == cookTimer) {
                GraphicsDrawer.setColor(g, 16711680);
                drawFrame(g, 54, y, 2, 10, 1);
                GraphicsDrawer.setColor(g, 16711680);
            }
            String text = labels[0];
            if (item == 0) {
                text = labels[0];
                if (counters[0] > 0) {
                    text += labels[3];
                }
                text += counters[0];
                if (counters[0] < 5) {
                    text += labels[4];
                } else {
                    text += labels[5];
                }
            }
            // Only entry 0 builds a value text. That entry's label goes on the left and its value
            // on the right, while the other entries are centred at x = 120.
            if (!text.equals(labels[0])) {
                painter.drawStringRelative(g, labels[27 + item], 60, y, 6, 1);
                painter.drawStringRelative(g, text, 180, y, 10, 1);
            } else {
                painter.drawStringRelative(g, labels[27 + item], 120, y, 3, 1);
            }
            y += lineHeight;
            // Entry 0 takes two rows.
            if (item == 0) {
                y += lineHeight;
            }
        }
        if (bubbleTimer == 1) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawOptions(g, labels[36], subChoice, 1);
        }
        if (bubbleTimer == 2) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawOptions(g, labels[37], subChoice, 1);
        }
        if (bubbleTimer == 3) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawTitle(g, labels[38], 0);
            drawSideIcon(g, false, 1);
        }
        if (bubbleTimer == 4) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawOptions(g, labels[39], subChoice, 1);
        }
        if (bubbleTimer == 5) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawTitle(g, labels[40], 0);
            drawSideIcon(g, false, 1);
        }
    }

    /**
     * Works out the new rank and prepares the result screen.
     */
    public void resetPaintMode() {
        painter.setMode(2);
        painter.setState(0, 0);
        nextState = 41 * 256;
        dirtyMask = 48 * 256 + 255;
        // The old rank is kept in playerStats[4] for comparison.
        playerStats[4] = playerStats[3];
        // The rank becomes the first of nine thresholds that playerStats[0] meets. If none is met,
        // the rank stays unchanged.
        for (int i = 0; i < 9; ++i) {
            if (playerStats[0] >= coords[113 + i]) {
                playerStats[3] = i;
                break;
            }
        }
        // The rank number may only stay the same or fall.
        if (playerStats[3] > playerStats[4]) {
            playerStats[3] = playerStats[4];
        }
        if (playerStats[3] == 0 || playerStats[4] != playerStats[3]) {
        }
        elapsedTicks = -1;
        if (playerStats[4] != playerStats[3]) {
            // A -1 entry in the table means the new rank has no message, so the result screen
            // skips state 1.
            if (coords[103 + playerStats[3]] == -1) {
                elapsedTicks = -1;
            } else {
                elapsedTicks = chooseMessageGroup();
                // Each group spans 12 labels, and each table step spans 3. For example, a table
                // value of 2 in group 1 gives 6 + 12 = 18, so labels 242 to 244 are shown.
                pathIndex = coords[103 + playerStats[3]] * 3 + elapsedTicks * 3 * 4;
            }
        }
        resultState = 0;
    }

    /**
     * Handles input on the result screen.
     */
    public void updateResult() {
        if (resultState == 0) {
            if (painter.key == 16 || painter.key == 15) {
                // With no message chosen, the screen closes on the first key 16 or 15.
                if (elapsedTicks != -1) {
                    resultState = 1;
                } else {
                    setupWindow(2, 1, 10, 48 * 192, 16777215);
                }
            }
            dirtyMask = 48 * 256 + 255;
        } else if (resultState == 1) {
            if (painter.key == 16) {
                setupWindow(2, 1, 10, 48 * 192, 16777215);
            } else if (painter.key == 15) {
                setupWindow(2, 1, 10, 48 * 192, 16777215);
            }
            dirtyMask = 48 * 256 + 255;
        }
    }

    /**
     * Paints the rank list and the result dialog.
     */
    public void paintResult(Graphics g) {
        drawFramed(g, 1);
        drawHeading(g, labels[144], 1, 1);
        final int lineHeight = painter.fontHeight + 2;
        final int rows = 5;
        int y = 96 - lineHeight * (rows - 1) / 2;
        int printed = 0;
        int textX = 40;
        // Five rows are listed, ending at the current rank where possible. Rank 7 shows ranks 3 to
        // 7, and rank 9 shows 5 to 9. Ranks below 5 start at 0.
        int first = playerStats[3] - 4;
        if (playerStats[3] == 9) {
            first = 5;
        }
        if (playerStats[3] < 5) {
            first = 0;
        }
        int suffixIndex = first;
        for (int i = first; i < 10; ++i) {
            String text = labels[121 + i];
            if (playerStats[3] == i) {
                text += labels[42];
                GraphicsDrawer.setColor(g, 0xFF0000);
            } else {
                // The suffix index advances only on rows that are not the current rank.
                text += labels[212 + suffixIndex];
                ++suffixIndex;
                GraphicsDrawer.setColor(g, 0);
            }
            painter.drawStringRelative(g, text, textX, y + 8, 6, 1);
            y += lineHeight - 3;
            if (++printed >= rows) {
                break;
            }
        }
        if (resultState == 0) {
            if (playerStats[4] != playerStats[3]) {
                drawSlot(g, 5, 1, 1);
                GraphicsDrawer.setColor(g, 16777215);
                drawTitle(g, "\u6210\u529f\u4e86\uff01", 0);
                // Ranks are stored from 0 but displayed from 1.
                drawTitle(g, "\u6649\u7d1a\u5230\u7b2c" + (playerStats[3] + 1) + " \u4f4d\uff01", 1);
            } else {
                drawSlot(g, 5, -1, 1);
                GraphicsDrawer.setColor(g, 16777215);
                for (int i = 0; i < 2; ++i) {
                    drawTitle(g, labels[222 + i], i);
                }
            }
        }
        if (resultState == 1) {
            drawSlot(g, elapsedTicks, 1, 1);
            GraphicsDrawer.setColor(g, 16777215);
            for (int i = 0; i < 3; ++i) {
                drawTitle(g, labels[224 + pathIndex + i], i);
            }
        }
        drawSideIcon(g, true, 1);
    }

    /**
     * Returns the index of the command the string starts with, or -1.
     */
    public int indexOfCommand(final String str) {
        // The first matching prefix wins, so the order of MENU_LABELS matters.
        for (int j = 0; j < MENU_LABELS.length; ++j) {
            if (str.startsWith(MENU_LABELS[j])) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Resets the script state.
     */
    public void initState(final int start, final int mode, final int spriteId) {
        anchorX = 58;
        effectCount = -1;
        animStep = start;
        animTicks = -1;
        effectTimer = -1;
        animTick = 0;
        flagA = false;
        leftSpriteId = spriteId;
        lastIndex = -1;
        prevIndex = -1;
        layoutMode = mode;
        cameraX = -1;
        animStep2 = 0;
        animTarget = 0;
        blinkCount = 0;
        flagB = false;
        flagC = false;
        finished = false;
        flagE = true;
        resetScript();
        flagF = false;
        // Only layout 0 sets the left sprite position. Other layouts keep the previous values.
        if (layoutMode == 0) {
            leftSpriteX = 120;
            leftSpriteY = 60;
        }
    }

    /**
     * Sets the script text anchor.
     */
    public void setAnchor(final int align) {
        anchorX = align;
    }

    /**
     * Sets the script text bounds.
     */
    public void setBounds(final int x, final int w) {
        clipLeft = x;
        clipRight = x + w;
        // clipRight is exclusive: x = 10 and w = 100 give 10 to 110. loadTimer also starts at the
        // left edge.
        loadTimer = x;
    }

    /**
     * Reads the next value from the script data.
     */
    public int readShort() {
        // Each read advances the script position by one. Reading past index 4892 throws
        // ArrayIndexOutOfBoundsException.
        final short value = tileData[animStep];
        ++animStep;
        return value;
    }
}
