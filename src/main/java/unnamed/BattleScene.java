package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene extends BaseCanvas
  implements Updatable, Drawable
{

    public static final int[][] seatTable = {
        {4, 4, 7, -1}, {4, 5, 8, -1}, {4, 6, 9, -1},
        {4, 7, 10, -1}, {4, 8, 11, -1}, {0, 0, 74, -1},
        {1, 1, 75, -1}, {2, 2, 76, -1}, {8, 11, 78, -1},
        {9, 12, 79, -1}, {7, 10, 77, -1}, {3, 3, 23, -1},
        {10, 13, 81, -1}, {11, 14, 71, -1}, {12, 15, 22, -1},
        {5, 9, 14, -1}, {6, 9, 15, -1}, {6, 9, 20, -1},
        {6, 9, 17, -1}, {6, 9, 19, -1}, {5, 9, 12, -1},
        {6, 9, 18, -1}, {6, 9, 16, -1}, {5, 9, 13, -1}
    };
    public static final int[] cellKinds = {
        1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0
    };
    public int idleCounter;
    public int tableCount;
    public int cellCount;
    public int cursorX;
    public int phase;
    public int dishCount;
    public int selectedIndex;
    public int[] activeSlots = new int[5];
    public int[] slotCards = new int[5];
    public int activeCount;
    public int lastKey;
    public int staffCount;
    public int menuIndex;
    public int cursorIndex;
    public int lastKey2;
    public static final String MENU_LABELS[] = {
        "end", ".", "wait"
    };
    public static final int OFFSETS[] = {
        0, -1, 0, 1
    };
    /**
     * dirDY pairs with OFFSETS by index to give unit steps (dx, dy): 0 is (0,-1), 1 is (-1,0), 2
     * is (0,1), 3 is (1,0).
     */
    public static final int dirDY[] = {
        -1, 0, 1, 0
    };
    public static final int indexSeq[] = {
        0, 1, 2, 3
    };
    /**
     * The colours are 0xRRGGBB with no alpha.
     */
    public static final int levelColors[] = {
        0xf884b6, 0xfcbec4, 0xfff7d2, 0xfcbec4
    };
    public static final String taskNames[] = {
        "SS_OBJ_WK_TSK_NONE", "SS_OBJ_WK_TSK_WAIT", "SS_OBJ_WK_TSK_IN", "SS_OBJ_WK_TSK_OUT",
        "SS_OBJ_WK_TSK_SDOWN_PRE", "SS_OBJ_WK_TSK_SDOWN", "SS_OBJ_WK_TSK_SEAT_WAIT", "SS_OBJ_WK_TSK_SEAT",
        "SS_OBJ_WK_TSK_EAT", "SS_OBJ_WK_TSK_SUP", "SS_OBJ_WK_TSK_ORDER", "SS_OBJ_WK_TSK_ACCOUNT",
        "SS_OBJ_WK_TSK_CARRY", "SS_OBJ_WK_TSK_EXIT", "SS_OBJ_WK_TSK_MOVE_PRE", "SS_OBJ_WK_TSK_MOVE",
        "SS_OBJ_WK_TSK_KCN", "SS_OBJ_WK_TSK_CREATE"
    };
    public GraphicsDrawer painter = new GraphicsDrawer();
    private int frameTick;
    public int nextState;
    private int dirtyMask;
    private boolean needsRedraw;
    public int selectedOption2;
    public int frameCounter;
    private RecordBackedBuffer board;
    private int blinkTick;
    public int blinkTickCount;
    public int[] counters = new int[2];
    /**
     * Persistent save image of 1229 ints. Indices 0..2 are the three slot headers, where -1 means
     * empty. Indices 3..1082 hold three 360-int slots. Indices 1083..1092 hold backupCounters and
     * 1093..1228 hold backupItems.
     */
    public int[] pixelBuffer = new int[1229];
    public Image backgroundImage;
    public int bufferState;
    public Graphics screenGraphics;
    private int[] itemData = new int[66];
    private int[][] cardStats = new int[5][32];
    private int[][] rivalScores = new int[5][32];
    private int[] playerStats = new int[64];
    private int[] owned = new int[136];
    private int[] backupItems = new int[136];
    private int[] backupCounters = new int[10];
    public AnimationPlayer actors[] = new AnimationPlayer[64];
    public int actorIds[] = new int[64];
    public int actorFlags[] = new int[16];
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
    public int endIndex;
    public int cleanLevel;
    public int rentDue;
    public int cameraLimit;
    public int currentLevel;
    public int currentStage;
    public int stage;
    public int activeCardCode;
    private int animTick2;
    public int dialogIndex;
    public int menuMode;
    public int lastInput;
    public int choiceValues[] = new int[10];
    public int cursorRow;
    public int firstOpenCell;
    public int spareR;
    public int count;
    public int payTimer;
    public int chosenCell;
    public int confirmChoice;
    public int cookTimer;
    public int cleanTimer;
    public int exitTimer;
    public int colorTop;
    public int bubbleTimer;
    public int subChoice;
    public int menuItems[] = new int[6];
    public int elapsedTicks;
    public int pathIndex;
    public int resultState;
    public String labels[] = CafeTextTable.texts;
    public Image images[] = new Image[85];
    public short coords[] = new short[541];
    public short tileData[] = new short[4893];
    public short cardTable[] = new short[805];
    public short cellData[] = new short[1088];
    private AnimationData buttons[] = new AnimationData[13];
    private FrameSet effects[] = new FrameSet[16];
    public int effectCount;
    public int effectTimer;
    public int animTicks;
    public int animStep;
    public int effectParams[] = new int[16];
    public String messages[] = new String[10];
    public int animStep2;
    public int animTarget;
    public int cameraX;
    public boolean flagA;
    public int cameraY;
    public int musicVolume;
    public boolean flagB;
    public int anchorX;
    public boolean flagC;
    public boolean finished;
    public boolean flagE;
    public int loadTimer;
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
    public int blinkCount;
    public int layoutMode;
    public int animTick;
    public int difficultyLevel;
    public boolean flagF;
    public static int paramValues[] = new int[7];
    public static byte byteTable[] = new byte[144];
    public int counters2[] = new int[32];
    public static int staticCounterA = 0;
    public static int staticCounterB = 0;
    public static byte midiBanks[][];
    public int levelWidth;
    public int levelHeight;
    public int grid[][];
    public int mapCols;
    public int mapHeight;
    public int offsetX;
    public int offsetY;
    public int tileWidth = 20;
    public int tileHeight = 20;
    public int enemyCount;
    public int actorX[];
    public int actorY[];
    public int attackValues[];
    public int defenseValues[];
    public int facings[];
    public int directions[];
    public int expValues[];
    public int costValues[];
    public int rowCount;
    public int colXs[];
    public int colYs[];
    public int colWidths[];
    public int colHeights[];
    public int colFrames[];
    public int colFlags[];
    public int colCount;
    public int queue[];
    public int queueCount;
    public int extraValues[];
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
    public int actorStates[][] = new int[32][32];
    public int effects2[][] = new int[20][8];
    public int gridWidth;
    public int fadeStep;
    public int fadeTotal;
    public int flashTile;
    public int gridCursor;
    public int gridFlag;
    public int gridStep;
    public int busy;
    public int gridSelected;
    public int gridMode;
    public int gridTimer;
    public int gridFrame;
    public Item2 midiSequences[];
    public boolean isMuted;
    public int fontSize = 19;
    public Image buttonFocused;
    public Image buttonNormal;
    public boolean hardMode = false;
    public int visibleCount;
    public int slotChoices[] = new int[3];
    public boolean allowScroll;
    public int inputLock = 0;
    public static boolean debugMode = false;
    public int hintIndex = 0;
    public final KTG_CAFE owner;
    private EventSource listener = new BasicEventSource();
    private BattleScene parent;
    private volatile boolean stopRequested;
    private volatile boolean pauseRequested;
    public static Graphics currentGraphics;
    public int offsetY2 = 0;
    public int frameDelay = 100;
    public static String lastMessage = "";
    public static String statusText = "";


    public BattleScene(KTG_CAFE owner)
    {
        this.owner = owner;
        setParent(this);
        // Image loading failures are only printed, which leaves the button images null.
        stopHandler(true);
        setDisplayHandler(new LatestKeyHolder());
        try
        {
            ResourceLoader.configure(200, "KTG_CAFE", null);
            this.buttonFocused = ResourceLoader.loadImage("menu_l");
            this.buttonNormal = ResourceLoader.loadImage("qin");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        ((BaseCanvas)this).setCommandCode(-1);
    }

    public void initGame()
    {
        setFrameRate(70);
        painter.attach(this);
        painter.initFont(1);
        board = new RecordBackedBuffer();
        board.open(owner, "KTGCAFE", 2);
        board.setRecordSize(0, 2);
        // Record 1 holds the whole pixelBuffer as ints: 1229 * 4 = 4916 bytes. Record 0 holds the
        // two counters.
        board.setRecordSize(1, 4916);
        // Defaults are set before any load, so they stay in place when no valid save exists.
        initTables();
        painter.reset();
        try
        {
            midiSequences = ResourceLoader.loadSequences("mid", null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        nextState = 0;
    }

    public void reloadAfterLoad()
    {
        initSlots();
        setVolume(counters[0]);
        loadCounters();
        loadQueue();
    }

    public void updateFrame()
    {
        painter.beginFrame();
        painter.setLayer(4);
        painter.prepareFrame();
        // Only bits 8..23 select the state, so the low byte can vary without changing which
        // handler runs.
        switch(nextState & 0xffff00)
        {
        case 0: // '\0'
            begin();
            break;

        case 256: // '\u0100'
            isReady();
            // States 256, 512, 768 and 1024 each advance one step per frame, on the way to loading
            // at 1280.
            nextState = 512;
            break;

        case 512: // '\u0200'
            enterNextStage();
            break;

        case 768: // '\u0300'
            enterEndStage();
            break;

        case 1024: // '\u0400'
            resetView();
            nextState = 1280;
            painter.setOffset(5, 3);
            painter.setOffset(0, 0);
            break;

        case 1280: // '\u0500'
            // The whole screen stays dirty while loading, so the progress display repaints every
            // frame.
            dirtyMask = 12543;
            if(loadStep())
            {
                // If no valid save is read, the freshly initialised defaults are written to both
                // records. The next run then finds a save.
                if(!loadState())
                {
                    board.save();
                    saveState(-1);
                }
                // This must run after the load, so the counters and queue come from the buffer
                // just read.
                reloadAfterLoad();
                nextState = 1536;
                dirtyMask = 0;
            }
            break;

        case 1536: // '\u0600'
            startBattle();
            break;

        case 1792: // '\u0700'
            updateAnimation();
            break;

        case 2048: // '\u0800'
            restartStage();
            break;

        case 2304: // '\u0900'
            updateMenu();
            break;

        case 2560: // '\n00'
            initMenu();
            break;

        case 2816: // '\013 '
            updateMenuInput();
            break;

        case 3072: // '\f\000'
            resetHelpPage();
            break;

        case 3328: // '\r\000'
            handleMenuInput();
            break;

        case 3584: // '\016\000'
            resetChoices();
            break;

        case 3840: // '\017\000'
            updateInput();
            break;

        case 6144: // '\030\000'
            initLevel();
            break;

        case 6400: // '\031\000'
            checkExit();
            break;

        case 6656: // '\032\000'
            initStageThree();
            break;

        case 6912: // '\033\000'
            updateSequence();
            break;

        case 7168: // '\034\000'
            startGame2();
            break;

        case 7424: // '\035\000'
            updateState();
            break;

        case 7680: // '\036\000'
            resetRound();
            break;

        case 7936: // '\037\000'
            onExit();
            break;

        case 8192: // ' \000'
            resetLevel();
            break;

        case 8448: // '!\000'
            updateGame();
            break;

        case 8704: // '"\000'
            resetPaintMode();
            break;

        case 8960: // '#\000'
            beginLevel();
            break;

        case 9216: // '$\000'
            updateScoreSequence();
            break;

        case 10240: // '(\000'
            computeRank();
            break;

        case 10496: // ')\000'
            updateResult();
            break;

        case 10752: // '*\000'
            assignCards();
            break;

        case 11008: // '+\000'
            updateBattle();
            break;

        case 12032: // '/\000'
            startRound();
            break;

        case 12288: // '0\000'
            updateRound();
            break;

        case 12544: // '1\000'
            initStageOne();
            break;

        case 12800: // '2\000'
            tickStageOne();
            break;

        case 13056: // '3\000'
            initStageTwo();
            break;

        case 13312: // '4\000'
            tickStageTwo();
            break;

        case 25344: // 'c\000'
            updateFog();
            break;

        case 28160: // 'n\000'
            refresh2();
            break;
        }
        tickFrame();
        painter.endFrame();
        blinkTick++;
        // A repaint is requested only when something is marked dirty; otherwise the previous frame
        // stays on screen.
        if(dirtyMask != 0 || needsRedraw)
        {
            requestRepaint();
        }
    }

    public void paintFrame(Graphics g)
    {
        painter.setFont(g);
        if(needsRedraw)
        {
            // A full redraw clears the screen to black and marks every area dirty, so each element
            // paints again over the cleared screen.
            needsRedraw = false;
            GraphicsDrawer tm = painter;
            GraphicsDrawer.setColor(g, 0);
            painter.fillArc(g, 0, 0, getScreenWidth(), getScreenHeight(), 20, 0);
            dirtyMask = 12543;
        }
        paintState(g);
    }

    public void paintState(Graphics g)
    {
        switch(nextState & 0xffff00)
        {
        case 1280: // '\u0500'
            paintProgress(g);
            break;

        case 1792: // '\u0700'
            paintLogo(g);
            break;

        case 3328: // '\r\000'
            paintMenu(g);
            break;

        case 3840: // '\017\000'
            paintState3(g);
            break;

        case 6400: // '\031\000'
            paintFrame2(g);
            break;

        case 6912: // '\033\000'
            paintSequence(g);
            break;

        case 7424: // '\035\000'
            paintState2(g);
            break;

        case 7936: // '\037\000'
            paintOverlay(g);
            break;

        case 8448: // '!\000'
            paintTitle(g);
            break;

        case 9216: // '$\000'
            paintResult2(g);
            break;

        case 10496: // ')\000'
            paintResult(g);
            break;

        case 11008: // '+\000'
            paintStage(g);
            break;

        case 12288: // '0\000'
            paintRound(g);
            break;

        case 12800: // '2\000'
            paintStageOne(g);
            break;

        case 13312: // '4\000'
            paintStageTwo(g);
            break;

        case 28160: // 'n\000'
            drawInitError(g);
            break;

        case 2304: // '\t\000'
            paintMenu3(g);
            break;

        case 2816: // '\013\000'
            paintMenu2(g);
            break;
        }
        // This compares the full nextState, not the masked state. The world is drawn for every
        // state after 256 except the error screen at 28160.
        if(nextState > 256 && nextState != 28160)
        {
            paintWorld(g);
        }
        painter.drawPending(g, null);
        // Dirty flags are cleared only after this paint, so anything marked during update is drawn
        // exactly once.
        dirtyMask = 0;
    }

    public void resetFrameCounter()
    {
        frameTick = 0;
    }

    public void tickFrame()
    {
        // The counter is reset when it reaches a multiple of 10, then incremented. After each call
        // it lies in 1..10.
        if(frameTick % 10 == 0)
        {
            resetFrameCounter();
        }
        frameTick++;
    }

    public int absValue(int value)
    {
        // Integer.MIN_VALUE comes back unchanged, because its negation overflows.
        if(value < 0)
        {
            value *= -1;
        }
        return value;
    }
    private void drawText(Graphics g, String label, int x, int y, int align, int fontSize)
    {
        if(label == null)
        {
            return;
        } else
        {
            String label2 = replaceTokens(label);
            painter.drawStringRelative(g, label2, x, y, align, fontSize);
            return;
        }
    }
    // Replaces each placeholder token (labels 8..18) in the text with its current value.
    private String replaceTokens(String label)
    {
        Object obj = null;
        StringBuffer sb = new StringBuffer();
        String text = label;
        // The tokens are labels[8..18]. Only the first occurrence of each is replaced, in label
        // order. Tokens 3 and 4 get no value appended, so they are simply removed from the text.
        for(int i = 0; i < 11; i++)
        {
            sb.delete(0, 99);
            int lix = text.indexOf(labels[8 + i]);
            if(lix == -1)
            {
                continue;
            }
            sb.append(text.substring(0, lix));
            if(i == 0)
            {
                sb.append(labels[58 + currentLevel]);
            }
            if(i == 1)
            {
                sb.append(labels[58 + currentLevel]);
            }
            if(i == 2)
            {
                sb.append(labels[512 + playerStats[49]]);
            }
            if(i == 5)
            {
                sb.append(labels[90 + 6 * currentLevel + cardStats[currentLevel][12]]);
            }
            if(i == 6)
            {
                sb.append(labels[139 + cardStats[currentLevel][14]]);
            }
            if(i == 7)
            {
                sb.append(cardStats[currentLevel][23]);
            }
            if(i == 8)
            {
                sb.append(cardStats[currentLevel][24]);
            }
            if(i == 9)
            {
                sb.append(cardStats[currentLevel][7]);
            }
            if(i == 10)
            {
                // For example, with playerStats[3] = 1 this shows coords[113] minus
                // playerStats[0].
                sb.append(coords[113 + (playerStats[3] - 1)] - playerStats[0]);
            }
            sb.append(text.substring(lix + labels[8 + i].length()));
            text = sb.toString();
        }

        obj = null;
        return text.toString();
    }
    public int blendColor(int from, int to, int progress, int total)
    {
        // Out-of-range progress returns an endpoint before any division, so total <= 0 never
        // reaches the division.
        if(progress <= 0)
        {
            return from;
        }
        if(progress >= total)
        {
            return to;
        }
        int r1 = from >> 16 & 0xff;
        int g1 = from >> 8 & 0xff;
        int b1 = from & 0xff;
        int r2 = (to >> 16 & 0xff) - r1;
        int g2 = (to >> 8 & 0xff) - g1;
        int b2 = (to & 0xff) - b1;
        // Each channel is interpolated with 8 fractional bits. Blending 0x000000 to 0xff0000 at
        // progress 1 of 2 gives (255<<8)/2 = 32640, and 32640 * 1 >> 8 = 127, so the result is
        // 0x7f0000.
        int r = (r2 << 8) / total * progress >> 8;
        int g = (g2 << 8) / total * progress >> 8;
        int b = (b2 << 8) / total * progress >> 8;
        // The result is clamped to 0..255 so rounding can't carry into a neighbouring channel.
        int r3 = MathUtil.max(MathUtil.min(r + r1, 255), 0);
        int g3 = MathUtil.max(MathUtil.min(g + g1, 255), 0);
        int b3 = MathUtil.max(MathUtil.min(b + b1, 255), 0);
        return (r3 << 16 | g3 << 8 | b3) & 0xffffff;
    }

    public Chunk loadPackedData(int fileIndex)
    {
        Object obj = null;
        Object obj2 = null;
        try
        {
            PackedDataReader packedDataReader = new PackedDataReader(ByteUtil.readValue(0, 0x3955d));
            // This skips fileIndex entries and returns the one after. The result is null if
            // opening or reading throws.
            packedDataReader.skipEntries(fileIndex);
            obj2 = packedDataReader.nextEntry();
            packedDataReader.close();
            obj = null;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return (Chunk) obj2;
    }

    public boolean loadShorts(short data[], int offset, int size, int fileIndex)
    {
        Object obj = null;
        // size is in bytes, so half is the number of shorts.
        int half = size / 2;
        try
        {

            Chunk package_ = loadPackedData(fileIndex);
            // The source bytes are indexed from the same offset as the destination. With offset 2
            // and size 6, data[2..4] come from bytes 4..9.
            for(int i = 0; i < offset + half; i++)
            {
                if(i >= offset)
                {
                    // Each short is stored little-endian: low byte first.
                    data[i] = (short) ((package_.data[i * 2] & 0xff) | ((package_.data[i * 2 + 1] & 0xff) << 8));
                }
            }

            obj = null;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        GraphicsDrawer tm = painter;
        GameScreen.requestGc();
        // The result is true in every case. A failed read only prints its stack trace and leaves
        // the affected entries of data as they were.
        return true;
    }

    public void initTables()
    {
        counters[0] = 3;
        counters[1] = 1;
        for(int i = 0; i < 1229; i++)
        {
            pixelBuffer[i] = 0;
        }
        for(int i = 0; i < 3; i++)
        {
            // All three slot headers start at -1, so hasAnySlot reports false until a slot is
            // saved.
            pixelBuffer[i] = -1;
        }
        for(int i = 0; i < 10; i++)
        {
            // All ten saved counters start at -1.
            pixelBuffer[1083 + i] = -1;
        }
    }
    public boolean loadState()
    {
        boolean flag = false;
        // The buffers are read only after the store verifies. The return value is whatever load
        // reports, and stays false when verification fails.
        if(board.verify())
        {
            flag = board.load();
            board.seek(0, 0, 0);
            board.readBytes(counters, 0, 2);
            board.seek(1, 0, 0);
            board.readInts(pixelBuffer, 0, 1229);
        }
        return flag;
    }
    public boolean saveState(int recordIndex)
    {

        // Index -1 writes both records. Index 0 or 1 writes only that record.
        if(recordIndex == 0 || recordIndex == -1)
        {
            board.seek(0, 0, 0);
            board.writeBytes(counters, 0, 2);
        }
        if(recordIndex == 1 || recordIndex == -1)
        {
            board.seek(1, 0, 0);
            board.writeInts(pixelBuffer, 0, 1229);
        }
        return board.flushDirty();
    }

    // Each of the three save slots takes 360 ints, after the three slot header values.
    public boolean loadSlot(int slot)
    {
        if(slot < 0 || slot >= 3)
        {
            return false;
        }
        int pos = 3 + slot * 360;
        // A slot is 64 player stats, then 5 * 32 card stats, then 136 owned entries: 64 + 160 +
        // 136 = 360.
        for(int i = 0; i < 64; i++)
        {
            playerStats[i] = pixelBuffer[pos];
            pos++;
        }

        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 32; j++)
            {
                cardStats[i][j] = pixelBuffer[pos];
                pos++;
            }

        }

        for(int i = 0; i < 136; i++)
        {
            owned[i] = pixelBuffer[pos];
            pos++;
        }

        return true;
    }

    public boolean saveSlot(int slot)
    {
        if(slot < 0 || slot >= 3)
        {
            return false;
        }
        int pos = 3 + slot * 360;
        for(int i = 0; i < 64; i++)
        {
            pixelBuffer[pos] = playerStats[i];
            pos++;
        }

        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 32; j++)
            {
                pixelBuffer[pos] = cardStats[i][j];
                pos++;
            }

        }

        for(int i = 0; i < 136; i++)
        {
            pixelBuffer[pos] = owned[i];
            pos++;
        }

        // The header is written after the slot data and takes playerStats[2]. getSlotValue then
        // reports the slot as used, unless that stat is -1.
        pixelBuffer[slot] = playerStats[2];
        return true;
    }

    public void saveCounters()
    {
        for(int i = 0; i < 10; i++)
        {
            pixelBuffer[1083 + i] = backupCounters[i];
        }

    }

    public void loadCounters()
    {
        for(int i = 0; i < 10; i++)
        {
            backupCounters[i] = pixelBuffer[1083 + i];
        }

    }

    public void saveQueue()
    {
        for(int i = 0; i < 136; i++)
        {
            pixelBuffer[1093 + i] = backupItems[i];
        }

    }

    public void loadQueue()
    {
        for(int i = 0; i < 136; i++)
        {
            backupItems[i] = pixelBuffer[1093 + i];
            // The loaded queue also replaces owned, so both arrays start equal after a load.
            owned[i] = pixelBuffer[1093 + i];
        }

    }

    public int getSlotValue(int slot)
    {
        if(slot < 0 || slot >= 3)
        {
            return -1;
        } else
        {
            // An out-of-range slot returns -1, the same value as an empty one.
            return pixelBuffer[slot];
        }
    }

    public boolean hasAnySlot()
    {
        for(int i = 0; i < 3; i++)
        {
            if(getSlotValue(i) != -1)
            {
                return true;
            }
        }

        return false;
    }

    public boolean isReady()
    {
        return true;
    }

    public void enterNextStage()
    {
        nextState = 768;
    }

    public void enterEndStage()
    {
        nextState = 1024;
    }

    public void resetView()
    {
        selectedOption2 = 0;
        frameCounter = 131;
        painter.showProgress(1);
    }

}
