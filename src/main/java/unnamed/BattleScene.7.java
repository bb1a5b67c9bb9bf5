package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene extends BaseCanvas implements Updatable, Drawable {

    public static final int[] MODE_TABLE = {1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0};

    public int idleCounter;
    public int cellCount;
    public int nextState;
    public int selectedOption2;
    public int frameCounter;
    public int cash;
    public GraphicsDrawer painter = new GraphicsDrawer();
    public int activeCount;
    private int updateMarker;
    public int events;
    public int cursorX2;
    public int firstOpenCell;
    public Image backgroundImage;
    public int screenMode; // which backdrop screenGraphics currently holds; -1 forces a redraw
    public Graphics screenGraphics;
    private int[] itemData = new int[66];
    private int[][] cardStats = new int[5][32];
    private int[] playerStats = new int[64];
    public int selectedIndex;
    public int polarizeCount;
    public int stageIndex;
    public int count; // current menu screen
    public int animTicks2; // sub-state of the current menu screen
    public int[] choiceValues = new int[10]; // cursor of each menu screen
    public int turnCount;
    public int scoreTotal;
    public int bonusTotal;
    public int cookTimer;
    public int colorTop;
    public String[] labels = TextTable.lines;
    public Image[] imageSlot = new Image[85];
    public short[] slotPositions = new short[541];
    public String[] messageLines = new String[10];
    public boolean statsOutdated;
    public boolean useIcedTreatLine = false;
    public boolean allowScroll;

    public void updateInput() {
        switch (count) {
            case 0: {
                final int size = 5; // number of entries
                if (painter.keyCode == 12) {
                    // Adding size minus one moves the cursor back one place without a negative
                    // remainder; with five entries, 0 becomes 4.
                    choiceValues[count] += size - 1;
                    choiceValues[count] %= size;
                }
                if (painter.keyCode == 15) {
                    choiceValues[count]++;
                    choiceValues[count] %= size;
                }
                boolean dispatchRun = false;
                if (painter.keyCode == 16) {
                    switch (choiceValues[count]) {
                        case 0: {
                            count = 2;
                            // With animTicks2 at 0, updateStageTwo rebuilds the card sprites on
                            // the next update.
                            animTicks2 = 0;
                            itemData[34] = 0;
                            choiceValues[count] = 0;
                            screenMode = -1;
                            painter.setRange(0,0);

                            break;
                        }
                        case 1: {
                            count = 3;
                            animTicks2 = 0;
                            choiceValues[count] = 0;
                            screenMode = -1;
                            painter.setRange(2,0);

                            break;
                        }
                        case 2: {
                            count = 1;
                            animTicks2 = 0;
                            cookTimer = 0;
                            choiceValues[count] = 0;
                            screenMode = -1;
                            painter.setRange(0,0);

                            break;
                        }
                        case 3: {
                            resetItemPage(0);
                            count = 4;
                            choiceValues[count] = 0;
                            screenMode = -1;
                            painter.setRange(2, 0);

                            break;
                        }
                        case 4: {
                            dispatchRun = true;
                            break;
                        }
                    }
                }
                if (dispatchRun) {
                    // an empty team slot (id 5) blocks leaving the menu
                    boolean hasExpert = false;
                    for (int i = 0; i < 3; i++) {
                        if (playerStats[24 + i] == 5) {
                            hasExpert = true;
                            break;
                        }
                    }
                    if (hasExpert) {
                        // The main menu cursor is reset before switching, so screen 8, which
                        // highlights choiceValues[0], shows the first entry.
                        choiceValues[count] = 0;
                        count = 8;
                        choiceValues[count] = 0;
                        painter.setFrame(2);
                        painter.setRange(0, 0);
                    } else {
                        count = 9;
                        // Screen 9 starts on option 1, which returns to the main menu, so an
                        // immediate confirm does not call applyMainItemEffect.
                        choiceValues[count] = 1;
                        painter.setRange(0, 0);
                    }
                    return;
                }
                if (painter.keyCode == 18) {
                    colorTop = 240*16;
                    activeCount = 160*16;;
                }
                break;
            }
            case 1: {
                if (animTicks2 == 0) {
                    if (painter.keyCode == 16 || painter.keyCode == 15) {
                        cookTimer++;

                        // Three presses of key 16 or 15 step through the intro pages. cookTimer
                        // stays between 0 and 2 while the intro is drawn, which keeps labels[203 +
                        // cookTimer * 3 + i] within 203 to 211.
                        if (cookTimer >= 3) {
                            animTicks2 = 1;
                            painter.setRange(2,0);

                        }

                    }
                    // During the intro this break leaves the whole case, so the cursor keys do
                    // nothing until the menu appears.
                    break;
                }
                final int size = 3; // number of entries
                if (painter.keyCode == 12) {
                    choiceValues[count] += size - 1;
                    choiceValues[count] %= size;
                }
                if (painter.keyCode == 15) {
                    choiceValues[count]++;
                    choiceValues[count] %= size;
                }


                if (painter.keyCode == 16) {
                    switch (choiceValues[count]) {
                        case 0: {
                            count = 6;
                            screenMode = -1;
                            loadUIDecorArtForTeam(0);
                            break;
                        }
                        case 1: {
                            count = 5;
                            screenMode = -1;
                            break;
                        }
                        case 2: {
                            count = 7;
                            screenMode = -1;
                            break;
                        }

                    }
                    // This uses the new value of count, so it clears the cursor of the screen just
                    // entered. The cursor is always 0 to 2, so one of the cases above has always
                    // run.
                    choiceValues[count] = 0;
                }
               if (painter.keyCode == 17) {
                    count = 0;
                    screenMode = -1;
                    painter.setRange(0,3);

                }
                break;
            }
            case 2: {

                updateStageTwo();
                break;
            }
            case 3: {
                updateSelection();
                break;
            }
            case 4: {
                updateMenu2();
                if (painter.keyCode == 17) {
                    count = 0;
                    screenMode = -1;
                    painter.setRange(0,3);

                }
                break;
            }

            case 5: {
                if (painter.keyCode == 17) {

                    count = 1;
                    screenMode = -1;
                    // Leaving the list always clears the line choice, so it starts false on the
                    // next visit.
                    useIcedTreatLine = false;

                }
                else if (painter.keyCode == 14) {
                    useIcedTreatLine = true;
                }
                else if (painter.keyCode == 13) {
                    useIcedTreatLine = false;

                }


                break;
            }
            case 6: {
                final int size = 5; // number of items
                // cursor packs the item index in the low byte and the selected member above it
                int itemID = choiceValues[count] & 0xFF;
                int currentPerson = choiceValues[count] >> 8;

                if (painter.keyCode == 13) {
                    itemID = (itemID + (size-1)) % size;
                    loadUIDecorArtForTeam(itemID);
                    useIcedTreatLine = false;
                }
                if (painter.keyCode == 14) {
                    itemID++;
                    itemID = itemID % size;
                    loadUIDecorArtForTeam(itemID);
                    useIcedTreatLine = false;
                }

                if (painter.keyCode == 12) {
                    if (currentPerson > 0) {
                        currentPerson--;
                    }
                    useIcedTreatLine = false;
                }

                if (painter.keyCode == 15) {
                    if (currentPerson == 0) {
                        currentPerson++;

                    }
                    useIcedTreatLine = false;
                }

                // Key 16 takes effect only after paintState3 has drawn screen 6 at least once and
                // set allowScroll.
                if (allowScroll && painter.keyCode == 16) {
                    useIcedTreatLine = true;
                }

                // Packs the cursor again, so item 3 for member 1 is stored as 3 + 256 = 259. The
                // member index is only ever 0 or 1, because it rises only from 0 and falls only
                // when above 0.
                choiceValues[count] = itemID + (currentPerson << 8);
                updateSlots();
                if (painter.keyCode == 17) {
                    // Sprites are released before returning to screen 1.
                    resetSlots();
                    count = 1;
                    screenMode = -1;
                }

                break;
            }

            case 7: {
                final int size = 22; // number of entries
                if (painter.keyCode == 13) {
                    choiceValues[count] += size - 1;
                    choiceValues[count] %= size;
                }
                if (painter.keyCode == 14) {
                    choiceValues[count]++;
                    choiceValues[count] %= size;
                }

                if (painter.keyCode == 17) {
                    count = 1;
                    screenMode = -1;

                }
                break;
            }

            case 8: {
                if (painter.keyCode == 16 || painter.keyCode == 15) {
                    count = 0;
                    screenMode = -1;
                    painter.setRange(0,3);
                }
                break;
            }
            case 9: {
                if (painter.keyCode == 13) {
                    // Both keys flip between the two options, because each adds one modulo 2.
                    choiceValues[count] += 1;
                    choiceValues[count] %= 2;
                }
                if (painter.keyCode == 14) {
                    choiceValues[count] += 1;
                    choiceValues[count] %= 2;
                }

                if (painter.keyCode == 16) {
                    if (choiceValues[count] == 0) {
                        applyMainItemEffect();
                        switchScreen(0, 1, 10, 12544);
                        return;
                    } else {
                        count = 0;
                        screenMode = -1;
                        painter.setRange(0,3);
                        return;
                    }
                }
                break;

            }

        }


        // This is reached only when no branch returned early. Choosing the last main menu entry,
        // or confirming on screen 9, skips this assignment.
        updateMarker = 12543;
    }

    public void paintState3(Graphics g) {
        final int fh = painter.fontHeight + 2;

        int yA = -1;
        int yB = -1;
        int hA = -1;
        int hB = -1;

        if (count == 4) {
            drawMenu(g);
        } else if (count == 6) {
            int itemID = choiceValues[count] & 0xFF;
            int currentPerson = choiceValues[count] >> 8;
            allowScroll = true;
            paintQuestion(g,itemID,currentPerson,true,true);
        } else if (count == 5) {

            drawItemListPage(g, choiceValues[count]);



        } else if (count == 7) {
            drawBuyMenu(g, choiceValues[count]);

        } else if (count == 2) {
            paintHelp(g, choiceValues[count]);

        } else if (count == 3) {
            paintSelection(g);

        } else if (count == 1) {

            // The backdrop is rebuilt into screenGraphics only when another mode was drawn there
            // last. Screens 1, 0, 8 and 9 all use mode 0, so moving between screen 1 and the main
            // menu must set screenMode to -1 to replace the heading.
            if (screenMode != 0) {

                drawAllFrames(screenGraphics, 0);

                drawSlot(screenGraphics, 5, -1, 0);
                drawHeading(screenGraphics, labels[185], 1, 0);
                screenMode = 0;
            }


            painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);

            int offset2 = 186;
            int offset3 = 189;
            int size = 6;
            int mainOption = choiceValues[count];

            // Centres the list on y 96. With fh at 14 and six rows, the list starts at 96 - 35 =
            // 61.
            int startY = 96 - ((size - 1) * fh) / 2;

            int x_center = 240 / 2;
            x_center = 120;
            painter.setColor(g, 0x000000);
            painter.drawStringRelative(g, currentDateText(), x_center, startY + 19, 3, 1);
            startY += fh - 2;

            painter.setColor(g, 0x000000);
            String leftText = labels[46];
            leftText = leftText + " ";
            leftText = leftText + playerStats[0];

            leftText = leftText + labels[53];
            painter.drawStringRelative(g, leftText,x_center-3, startY + 19, 3, 1);








            startY += fh;
            startY = startY + fh;
            int maxwid = 0;
            for (int offset = 0; offset < size; offset++) {
                int stringWidth;
                stringWidth = painter.font.stringWidth(labels[offset2 + offset]);
                if (maxwid < stringWidth) {
                    maxwid = stringWidth;
                }
            }



            // Puts the highlight frame 14 pixels left of the widest label, centred on x_center.
            int frame_x = x_center - maxwid / 2 - 14 ;

            for (int i = 0; i < 3; i++) {
                painter.setColor(g, 0x000000);


                if (i == mainOption && animTicks2 == 1) {
                    painter.setColor(g, 0xFF0000);

                    drawFrame(g, frame_x, startY - 15, 2, 6, 1);
                    painter.setColor(g, 0x0000FF);

                }

                painter.drawStringRelative(g, labels[offset2 + i], x_center, startY - 5, 3, 1);

                startY += fh;
            }
            painter.setColor(g, 0xFFFFFF);
            if (animTicks2 == 0) {
                for (int i = 0; i < 3; i++) {
                    drawTitle(g, labels[203  +  cookTimer * 3 + i], i);
                }
                drawSideIcon(g, true, 1);

            } else {
                for (int i = 0; i < 3; i++) {
                    // Shows the description of the highlighted entry, three labels per entry
                    // starting at 189.
                    drawTitle(g, labels[189 +  mainOption * 3 + i], i);
                }

            }

        } else if (count == 0 || count == 8 || count == 9) {

            if (screenMode != 0) {

                drawAllFrames(screenGraphics, 0);

                drawSlot(screenGraphics, 5, -1, 0);
                drawHeading(screenGraphics, currentDateText(), 1, 0);
                screenMode = 0;
            }


            painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);

            int offset2 = 165;
            int offset3 = 170;
            int size = 5;
            // Screens 8 and 9 reuse the main menu list, so the highlight always comes from the
            // main menu cursor.
            int mainOption = choiceValues[0];

            int startY = 96 - ((size - 1) * fh) / 2;

            int maxwid = 0;
            for (int offset = 0; offset < size; offset++) {
                int stringWidth;
                stringWidth = painter.font.stringWidth(labels[offset2 + offset]);
                if (maxwid < stringWidth) {
                    maxwid = stringWidth;
                }
            }


            int frame_x = 240 / 2 - maxwid / 2 - 14;
            int x_center = 240 / 2;

            for (int i = 0; i < 5; i++) {
                painter.setColor(g, 0x000000);

                // The frame is drawn before startY advances. Its +7 offset and the label's -9
                // offset, applied after the step, are measured from different positions.
                if (i == mainOption) {
                    painter.setColor(g, 0xFF0000);
                    drawFrame(g, frame_x, startY + 7, 2, 6, 1);
                    painter.setColor(g, 0x0000FF);

                }
                startY += fh - 4;
                painter.drawStringRelative(g, labels[offset2 + i], x_center, startY -9, 3, 1);
            }
            if (count == 0) {
                painter.setColor(g, 0xFFFFFF);
                for (int i = 0; i < 3; i++) {
                    // Shows three description lines per entry, so entries 0 to 4 use labels 170 to
                    // 184.
                    drawTitle(g, labels[offset3 + mainOption * 3 + i], i);
                }
            } else if (count == 8) {
                painter.setColor(g, 0xFFFFFF);
                for (int i = 0; i < 3; i++) {
                    drawTitle(g, labels[161 + i], i);
                }
                drawSideIcon(g, true, 1);
            } else if (count == 9) {
                drawOptions(g, labels[164], choiceValues[9],1);
            }
        }

    }

    public void updateStageTwo() {

        // State 0 builds the sprites and switches to state 1 in the same call. State 1 handles
        // input, and state 4 shows the empty-slot warning.
        if (animTicks2 == 0) {
            resetSlots();
            itemData[34] = 0;
            itemData[35] = 0;
            itemData[36] = 0;

            int cardCount = 0;
            // Card i gets its id in itemData[37 + i] and a sprite handle in itemData[42 + i]. Its
            // x and y come from slotPositions 266 to 270 and 271 to 275.
            for (int i = 0; i < 5; i++) {

                itemData[37 + cardCount] = i;
                itemData[42 + cardCount] = allocFromTable(0+i);
                short slot_x = slotPositions[266+cardCount];
                short slot_y = slotPositions[271+cardCount];


                setSlotPosition( itemData[42 + cardCount], slot_x, slot_y);
                setSlotAngle(itemData[42 + cardCount], 3);

                cardCount = cardCount + 1;
            }
            itemData[36] = cardCount;

            // team slots; id 5 marks an empty slot
            for (int i = 0; i < 3; i++) {
                int p_id = playerStats[24+i];
                // Team slot i sits at slotPositions[276 + i] and [282 + i]. An empty slot shows
                // table entry 14.
                short slot_x = slotPositions[268+8+i];
                short slot_y = slotPositions[268+14+i];


                if (p_id != 5) {
                    itemData[48+i] = allocFromTable(0+p_id);
                    setSlotPosition(itemData[48+i], slot_x, slot_y);
                    setSlotAngle(itemData[48+i], 2);
                } else {
                    itemData[48+i] = allocFromTable(14);
                    setSlotPosition(itemData[48+i], slot_x, slot_y);

                }




            }

            // The current card is drawn 8 pixels higher, with angle 3 if it is already on the team
            // and 7 otherwise.
            int card_id = itemData[34];
            short slot_x = slotPositions[266+card_id];
            short slot_y = slotPositions[271+card_id];
            setSlotPosition(itemData[42 + card_id], slot_x, slot_y-8);
            int heightM = 7;
            for (int i = 0; i < 3; i++) {
                if (playerStats[24+i] == card_id) {
                    heightM = 3;
                }
            }
            setSlotAngle(itemData[42 + card_id], heightM);

            painter.setRange(8,9);
            painter.setFrame(2);
            animTicks2 = 1;
            screenMode = -1;

        }

        // Runs after setup so that sprites allocated in this call are updated in the same frame.
        updateSlots();

        if (animTicks2 == 1) {
            int card_id_old = -1;

            if (painter.keyCode == 13) {
                card_id_old  = itemData[34];
                // Adding count minus one and taking the remainder steps back one place with
                // wraparound and never goes negative; with 5 cards, 0 becomes 4. Setup always
                // leaves itemData[36] at 5, so the remainder never divides by zero.
                itemData[34] += itemData[36] - 1;
                itemData[34] %= itemData[36];
            }
            if (painter.keyCode == 14) {
                card_id_old  = itemData[34];
                itemData[34]++;
                itemData[34] %= itemData[36];
            }

            if (card_id_old != -1) { // raise the newly selected card, lower the previous one
                int card_id = itemData[34];
                short slot_x = slotPositions[266+card_id];
                short slot_y = slotPositions[271+card_id];
                setSlotPosition(itemData[42 + card_id], slot_x, slot_y-8);
                int heightM = 7;
                for (int i = 0; i < 3; i++) {
                    if (playerStats[24+i] == card_id) {
                        heightM = 3;
                    }
                }
                setSlotAngle(itemData[42 + card_id], heightM);


                // The previously selected card goes back to its base position and angle 3.
                card_id = card_id_old;

                 slot_x = slotPositions[266+card_id];
                 slot_y = slotPositions[271+card_id];
                setSlotPosition(itemData[42 + card_id], slot_x, slot_y);

                setSlotAngle(itemData[42 + card_id], 3);

            }

            int card_id = itemData[34];

            if (painter.keyCode == 12 || painter.keyCode == 16) {

                boolean isPut = false;

                for (int i = 0; i < 3; i++) {
                    if (playerStats[24 + i] == card_id) {
                        isPut = true;

                    }
                }

                // A card already on the team is not added twice. If there is no empty slot,
                // nothing changes.
                if (!isPut) {
                    for (int i = 0; i < 3; i++) {
                        if (playerStats[24 + i] == 5) {
                            playerStats[24 + i] = card_id;
                            freeSlot(itemData[48 + i]);

                            short slot_x = slotPositions[268 + 8 + i];
                            short slot_y = slotPositions[268 + 14 + i];
                            itemData[48 + i] = allocFromTable(0 + card_id);
                            setSlotPosition(itemData[48 + i], slot_x, slot_y);
                            setSlotAngle(itemData[48 + i], 2);
                            setSlotAngle(itemData[42 + card_id], 3);

                            // Consuming the key stops key 16 from also reaching the removal check
                            // below in the same frame. So key 16 places a card that is not on the
                            // team and removes one that is, instead of doing both.
                            painter.keyCode = -1;

                            break;
                        }
                    }
                }
            }

            // Frees the team slot holding this card and puts the empty placeholder sprite back in
            // it.
            if (painter.keyCode == 15 || painter.keyCode == 16) {
                for (int i = 0; i < 3; i++) {
                    if (playerStats[24 + i] == card_id) {
                        playerStats[24 + i] = 5;

                        freeSlot(itemData[48+i]);
                        short slot_x = slotPositions[268+8+i];
                        short slot_y = slotPositions[268+14+i];


                        itemData[48+i] = allocFromTable(14);
                        setSlotPosition(itemData[48+i], slot_x, slot_y);
                        setSlotAngle(itemData[42 + card_id], 7);
                        break;
                    }
                }
            }

            if (painter.keyCode == 17) {
                boolean isEmpty = false;
                for (int i = 0; i < 3; i++) {
                    if (playerStats[24 + i] == 5) {
                        isEmpty = true;
                        break;
                    }
                }

                // Leaving with an empty slot shows the warning instead, and the team is kept as it
                // is.
                if (isEmpty) {
                    animTicks2 = 4;
                    painter.setFrame(2);
                    painter.setRange(0,0);
                    return;
                } else {
                    // Every card's field 17 is set to 3 first. Cards found in the team slots then
                    // get the loop index.
                    for (int i = 0; i < 5; i++) {
                        cardStats[i][17] = 3;
                    }
                    for (int i = 0; i < 5; i++) {
                        int identity = playerStats[24 + i];
                        if (identity != 5) {
                            cardStats[identity][17] = i;
                        }
                    }

                    resetSlots();
                    count = 0;
                    painter.setRange(0, 3);
                    return;
                }
            }

            if (painter.keyCode == 18) {

                // Clears the team. Returning with animTicks2 at 0 makes the next update rebuild
                // all sprites through the setup branch.
                for (int i = 0; i < 3; i++) {
                    playerStats[24 + i] = 5;
                }
                animTicks2 = 0;
                return;
            }

        }

        if (animTicks2 == 4) {
            // Keys 16 and 15 dismiss the warning and return to card selection.
            if (painter.keyCode == 16 || painter.keyCode == 15) {
                animTicks2 = 1;
                painter.setRange(8,9);
            }
        }

        if (animTicks2 == 3) {

        }

    }

    public void paintHelp(Graphics g, int size) {

        if (screenMode != 6) {
            drawSplitBackground(screenGraphics, 58,59, 0);
            // Tiles imageSlot[63] across the 240-pixel width at x 0, 80 and 160.
            for (int ofx = 0; ofx < 240; ofx=ofx+80) {
                painter.drawImageRelative(screenGraphics, imageSlot[63], ofx, 92, 20, 0);
            }

            drawTopBar(screenGraphics, 0);
            drawHeading(screenGraphics, labels[153], 1, 0);
            screenMode = 6;


            painter.drawImageClippedRelative(screenGraphics, imageSlot[55], 0, 0, 80, 29, 20, 48, 20, 0);
            painter.setColor(screenGraphics, 0xFFFFFF);
            painter.drawStringRelative(screenGraphics, labels[198], 38, 55, 20, 0);


            drawPanel(screenGraphics,0);
            painter.drawImageRelative(screenGraphics, imageSlot[57], 0, 148, 20, 0);
        }

        painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
        drawUnits(g, 1);

        int card_id;
        card_id = itemData[34];

        boolean isPut = false;
        for (int i = 0; i < 3; i++) {
            if (playerStats[24 + i] == card_id) {
                isPut = true;
            }
        }

        // The cursor frame sits above a card that is not on the team. On a card already on the
        // team it sits lower and uses the second style.
        if (!isPut) {
            drawOffsetFrame(g, slotPositions[266+itemData[34]], slotPositions[271+itemData[34]] - 48-8, 0, 3, 1);
        }

        if (isPut) {
            drawOffsetFrame(g, slotPositions[266+itemData[34]], slotPositions[271+itemData[34]] + 9-8, 1, 3, 1);
        }

        if (animTicks2 == 4) {
            drawSlot(g,5, -1, 1);
            drawCaption(g, labels[63]);

            painter.setColor(g, 0xFFFFFF);

            for (int i = 0; i < 3; i++) {
                drawCaptionAlt(g, labels[161+i], i);
            }
            drawSideIcon(g,true,1);

        } else {

            painter.setColor(g, 0xFFFFFF);
            // Card names start at labels[58] and are indexed by card id.
            painter.drawStringRelative(g, labels[58+card_id], 33, 164, 3, 1);
            drawStatBars(g, card_id, 1);
        }
    }
}
