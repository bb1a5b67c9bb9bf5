/*
 * Runs a week-by-week management game as one frame-stepped state machine. updateFrame switches on
 * bits 8 to 23 of nextState to call an init or update method, and paintState sends the same code
 * to the matching paint method. paintTransition draws fades over the screen and then hands control
 * to a target state. Before any of that, loadStep fills images, lookup tables and sprite data from
 * one packed resource file. Progress lives in playerStats, cardStats and owned, which are copied
 * to and from saveData; loadState and saveState move saveData through a record store. Screens
 * share the actors sprite pool, the scratch array screenVars and an off-screen backdrop tagged by
 * bufferState.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state is held in instance fields, and the methods read and write those fields directly
 * instead of passing values, so the order in which states run decides what each method sees.
 */
public class BattleScene extends GameCore
  implements Updatable, Drawable
{


    /**
     * Each row is passed by allocFromTable to allocSlot. By their callers, rows 0 to 4 give the
     * sprites for cardStats entries 0 to 4, 5 is used for chairSprites, 6 for the customer icons,
     * 7 for starEffects, 8 for tableSprites, 9 and 10 for floor props, 11 for the show counter, 12
     * for the time gauge, 13 for contest counters, 14 for an empty team slot and 15 to 23 for the
     * rivals. The overlay column is -1 in every row, so no overlay image is ever passed.
     */
    public static final int[][] spriteKinds = {
        {4, 4, 7, -1}, {4, 5, 8, -1}, {4, 6, 9, -1},
        {4, 7, 10, -1}, {4, 8, 11, -1}, {0, 0, 74, -1},
        {1, 1, 75, -1}, {2, 2, 76, -1}, {8, 11, 78, -1},
        {9, 12, 79, -1}, {7, 10, 77, -1}, {3, 3, 23, -1},
        {10, 13, 81, -1}, {11, 14, 71, -1}, {12, 15, 22, -1},
        {5, 9, 14, -1}, {6, 9, 15, -1}, {6, 9, 20, -1},
        {6, 9, 17, -1}, {6, 9, 19, -1}, {5, 9, 12, -1},
        {6, 9, 18, -1}, {6, 9, 16, -1}, {5, 9, 13, -1}
    };
    /**
     * Every value here is 0..6, the kinds drawBanner handles.
     */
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
    /**
     * activeSlots[0..activeCount-1] lists the staff indices that updateStaffVisit found with a
     * card row in playerStats[43 + i]; staffSprites holds their actor handles in the same order.
     */
    public int[] activeSlots = new int[5];
    public int[] staffSprites = new int[5];
    public int activeCount;
    /**
     * visitCursor is a position in activeSlots, not a staff index.
     */
    public int visitCursor;
    public int talkConfirmChoice;
    /**
     * visitOutcome stays -3 until the visit script makes a choice: -2 or -1 for the first two menu
     * options, or a cellData row index (0 or more) for a gift, which updateStaffVisit pays for
     * after the script ends.
     */
    public int visitOutcome;
    public int cursorIndex;
    public int giftConfirmChoice;
    /**
     * Markers that indexOfCommand recognises at the start of text lines. Their positions 0, 1 and
     * 2 are the lineCommand codes runScript acts on.
     */
    public static final String SCRIPT_COMMANDS[] = {
        "end", ".", "wait"
    };
    /**
     * Indexed by facing 0-3 as (DIR_DX[f], DIR_DY[f]): 0 up, 1 left, 2 down, 3 right.
     */
    public static final int DIR_DX[] = {
        0, -1, 0, 1
    };
    /**
     * DIR_DY pairs with DIR_DX by index to give unit steps (dx, dy): 0 is (0,-1), 1 is (-1,0), 2
     * is (0,1), 3 is (1,0).
     */
    public static final int DIR_DY[] = {
        -1, 0, 1, 0
    };
    /**
     * Maps facing 0 to 3 onto the animation offset added to a sequence base: walking staff use 4 +
     * facing, standing actors use facing, and the bow animation uses 8 + facing.
     */
    public static final int facingAnimOffsets[] = {
        0, 1, 2, 3
    };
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
    /**
     * Drawing and input helper. Its keyAction holds this frame's mapped key code, and every update
     * method reads it.
     */
    public GraphicsDrawer painter = new GraphicsDrawer();
    /**
     * Counts from 1 to 10 and repeats, advanced once per frame by tickFrame.
     */
    private int frameTick;
    /**
     * Current state code. updateFrame and paintState switch on nextState & 0xffff00, so the low
     * byte never changes which method runs; 0x6300 marks a running transition.
     */
    public int nextState;
    /**
     * When non-zero, updateFrame requests a repaint. 12543 (0x30FF) also tells paintHelpPages and
     * paintOptionsMenu to rebuild their backdrops, while 12288 repaints without a rebuild.
     * paintState clears the mask after each paint.
     */
    private int dirtyMask;
    /**
     * When true, the next paintFrame clears the screen to black before painting the state.
     */
    private boolean needsRedraw;
    /**
     * loadStepIndex counts from 0 to loadStepCount as loadStep advances; paintProgress shows the
     * ratio.
     */
    public int loadStepIndex;
    public int loadStepCount;
    private RecordBackedBuffer saveStore;
    /**
     * Incremented once per updateFrame. The blinking and bobbing marks take their offsets from it
     * modulo 6, 8 or 20.
     */
    private int blinkTick;
    public int blinkTickCount;
    /**
     * settings[0] is the volume step 0 to 5 and settings[1] a second value that resetSaveData sets
     * to 1. Both are kept in record 0 of saveStore as bytes.
     */
    public int[] settings = new int[2];
    /**
     * Persistent save image of 1229 ints. Indices 0..2 are the three slot headers, where -1 means
     * empty. Indices 3..1082 hold three 360-int slots. Indices 1083..1092 hold the records and
     * 1093..1228 the collection.
     */
    public int[] saveData = new int[1229];
    /**
     * 240 by 240 off-screen image. Screens draw their static backdrop into it once through
     * screenGraphics, then copy it to the screen every frame.
     */
    public Image backgroundImage;
    /**
     * Tag of what was last drawn into backgroundImage. Each screen compares it with its own code
     * and redraws the backdrop when they differ; -1 forces that redraw.
     */
    public int bufferState;
    public Graphics screenGraphics;
    /**
     * Scratch values shared by screens: [0] week-start step, [1] rivals filled, [3..5] the stat of
     * each contest round, [6..8] their taken flags, [11..30] contest counters, [32] and [33] panel
     * positions, [34..50] team screen data, [54..58] ending sprites, [60..63] save menu.
     */
    private int[] screenVars = new int[66];
    /**
     * One row of 32 per staff member. The fields used here include [0] sprite row, [1] id, [2..4]
     * three stats up to 10, [5] favour 0 to 100, [7] level, [8] previous level, [9] experience,
     * [10] grade 0 to 2, [11] shows available, [12] a pick 0 to 5, [14] the stat last raised and
     * [17] team position, where 3 means none.
     */
    private int[][] cardStats = new int[5][32];
    /**
     * Rival rows for the contest: [0] a random 0 to 4, [1] an id and [2..4] stats built by
     * generateRivalStats. updateContest compares only against row 0.
     */
    private int[][] rivalScores = new int[5][32];
    /**
     * Player values: [0] money, [1] number of staff rows spawned each day, [2] week number, [3]
     * rank, [4] rank before the last update, [7] weekly income, [8] total income, [24..26] team
     * members with 5 for empty, [31] base value from computeStats, [32] carried hire sum, [34]
     * shows this week, [43..47] card row per staff member, [48] extra visit text 0 to 3, [49]
     * weekly random pick, and [51] and [52] income modifiers.
     */
    private int[] playerStats = new int[64];
    /**
     * owned[i] is non-zero for each cellData item i bought in the current game. collection[i]
     * marks items kept across games, and it is copied into owned on load and on a new game.
     */
    private int[] owned = new int[136];
    private int[] collection = new int[136];
    /**
     * Ten finishing weeks kept in ascending order, -1 when unused. Entries 0 to 4 and 5 to 9 show
     * on the two record pages.
     */
    private int[] records = new int[10];
    /**
     * Sprite pool; index j is the handle that allocSlot returns. initSlots must fill the pool
     * before any other slot method runs.
     */
    public AnimationPlayer actors[] = new AnimationPlayer[64];
    /**
     * Sort scratch for drawActors and drawActorShadows; unused entries hold 0x7FFFFFFF.
     */
    public int drawOrder[] = new int[64];
    public int actorFlags[] = new int[16];
    public int contestStaff;
    public int contestConfirmChoice;
    public int contestPhase;
    public int contestScore;
    public int roundResult;
    public int contestRound;
    public int contestTick;
    public int litCount;
    public int contestReturnState;
    public int contestStaffSprite;
    public int rivalSprite;
    public int rivalIndex;
    public int rivalRank;
    public int cleanLevel;
    public int rentDue;
    public int visitReturnState;
    public int currentStaff;
    public int currentStage;
    public int stage;
    public int activeCardCode;
    private int logoTick;
    public int helpPage;
    public int menuMode;
    public int menuStep;
    public int choiceValues[] = new int[10];
    public int cursorRow;
    public int firstOpenCell;
    public int spareR;
    public int count;
    public int payTimer;
    public int chosenCell;
    public int confirmChoice;
    public int optionsCursor;
    public int cleanTimer;
    public int menuItemCount;
    public int optionsReturnState;
    public int optionsDialog;
    public int subChoice;
    public int menuItems[] = new int[6];
    public int rankUpStaff;
    public int rankUpTextOffset;
    public int resultState;
    /**
     * Text table that many methods index at fixed offsets, such as 58 + staff for names and 2200 +
     * item for item names.
     */
    public String labels[] = CafeTextTable.texts;
    /**
     * Images 0 to 72 come from the batched loading steps and 73 to 84 from loadFloorImages.
     */
    public Image images[] = new Image[85];
    /**
     * coords, scriptData, cardTable and cellData are filled from bundle entries 1 to 4 as 16-bit
     * little-endian values. coords is a general lookup table that callers read at fixed offsets.
     */
    public short coords[] = new short[541];
    public short scriptData[] = new short[4893];
    public short cardTable[] = new short[805];
    public short cellData[] = new short[1088];
    private AnimationData spriteFrames[] = new AnimationData[13];
    private FrameSet spriteAnimations[] = new FrameSet[16];
    /**
     * Script interpreter state for runScript: scriptPos indexes scriptData, scriptVars holds 16
     * results for conditional jumps, and messages holds up to 10 collected text lines.
     */
    public int scriptState;
    public int scriptOpcode;
    public int lineCommand;
    public int scriptPos;
    public int scriptVars[] = new int[16];
    public String messages[] = new String[10];
    /**
     * messageLineCount counts the lines collected so far. shownLineCount is how many of them
     * paintScript draws, copied in when the script pauses.
     */
    public int messageLineCount;
    public int shownLineCount;
    public int speakerIndex;
    public boolean flagA;
    public int panelFirstLabel;
    public int panelLineCount;
    public boolean labelPanelVisible;
    public int backdropId;
    public boolean flagC;
    public boolean finished;
    public boolean keyPromptVisible;
    public int loadTimer;
    public int nextTextLabel;
    public int textEndLabel;
    public int optionFirstLabel;
    public int optionTotal;
    public int selectedOption;
    public int resultSlot;
    public int pictureId;
    public int pictureX;
    public int pictureY;
    public int portraitIndex;
    public int portraitOverlay;
    public int blinkCount;
    public int layoutMode;
    public int animTick;
    public int giftReaction;
    public boolean wipeBackPending;
    /**
     * Shared transition state: [0] flags and type, [1] segment count, [2] progress, [3] progress
     * limit, [4] state shown while covering, [5] target state, [6] colour.
     */
    public static int transitionParams[] = new int[7];
    /**
     * 12 by 12 grid of 20 pixel cells for the type 0 transition; 1 marks a cell already switched.
     */
    public static byte transitionCells[] = new byte[144];
    /**
     * Business-day counters: [0] phase timer, [1] message page, [2] show cycles, [3] ticks to the
     * next show, [4] shows this day, [23] gauge sprite, [24] gauge frame, [25] gauge points, [26]
     * points per gauge frame.
     */
    public int dayCounters[] = new int[32];
    /**
     * floorMapCols, floorMapRows and floorMap come from bundle entry 141, and initBusinessDay
     * copies them into grid.
     */
    public static int floorMapCols = 0;
    public static int floorMapRows = 0;
    public static byte floorMap[][];
    /**
     * Phase of updateBusinessDay: 0 setup, 1 start countdown, 2 play, 3 time up, 4 message pages.
     */
    public int dayPhase;
    public int dayTicksLeft;
    /**
     * The low byte of grid[row][col] is the tile kind. For kind 8 the bits from 8 upward hold the
     * table index, which chair setup reads with >> 8.
     */
    public int grid[][];
    public int mapCols;
    public int mapHeight;
    public int offsetX;
    public int offsetY;
    /**
     * Tile step in pixels for tileToScreenX and tileToScreenY. The width is also the number of
     * movement units an actor covers per tile. initBusinessDay sets the height to 10.
     */
    public int tileWidth = 20;
    public int tileHeight = 20;
    /**
     * Chair arrays are indexed by chair number 0 to chairCount - 1. They hold the tile, the seated
     * customer slot (-1 when free), the sprite, the facing 0 to 3, the side a server stands on,
     * the number of servers heading there, and the table the chair faces.
     */
    public int chairCount;
    public int chairX[];
    public int chairY[];
    public int chairCustomers[];
    public int chairSprites[];
    public int chairFacings[];
    public int serveSides[];
    public int chairStaffCounts[];
    public int chairTables[];
    public int floorTableCount;
    /**
     * tableDiners counts the customers eating at each table, so the table frame resets when the
     * last one leaves.
     */
    public int tableDiners[];
    public int tableSprites[];
    /**
     * Idle spots: tile, reserved flag and facing, filled from tile kinds 19 to 22.
     */
    public int idleSpotCols[];
    public int idleSpotRows[];
    public int idleSpotTaken[];
    public int idleSpotFacings[];
    public int idleSpotCount;
    /**
     * cookingOrders and readyOrders are first-in first-out queues of chair numbers, with
     * cookingCount and readyCount entries at the front.
     */
    public int cookingOrders[];
    public int cookingCount;
    public int readyOrders[];
    public int readyCount;
    /**
     * Ticks until the oldest cooking order becomes ready.
     */
    public int dishTimer;
    public int kitchenX;
    public int kitchenY;
    public int exitX;
    public int exitY;
    public int doorX;
    public int doorY;
    public int registerX;
    public int registerY;
    /**
     * While above zero, actors update twice per tick and the gauge gains a point every tick. It is
     * set to 100 when a show ends.
     */
    public int showBoostTicks;
    public int showsDisabled;
    public int stageX;
    public int stageY;
    public int showsPending;
    /**
     * arrivalInterval is the number of ticks between new customers; arrivalTimer counts up to it.
     */
    public int arrivalInterval;
    public int arrivalTimer;
    /**
     * Running spawn number copied into actorStates[..][18], so a smaller value means an earlier
     * arrival.
     */
    public int spawnCount;
    //Actor columns: [0] type, [1] state, [2] state on arrival, [4] direction,
    //[8],[9] tile, [10],[11] destination tile, [15] step counter, [16] sprite slot
    public int actorStates[][] = new int[32][32];
    /**
     * Up to 20 floating effects: [0] is 1 when active or -1 when free, [1] sequence, [2] and [3]
     * position, [5] actor handle, [6] age in ticks.
     */
    public int starEffects[][] = new int[20][8];
    public int gridWidth;
    /**
     * These flags allow only one checkout icon and only one waiting icon at a time.
     */
    public int checkoutIconShown;
    public int waitingIconShown;
    /**
     * First label of the three show-result lines, computed when a show finishes.
     */
    public int showTextBase;
    public int gridCursor;
    public int titleCursor;
    public int titleEntryCount;
    /**
     * When non-zero, initTitleMenu switches straight to the title update without a transition.
     */
    public int skipTitleTransition;
    public int loadListOpen;
    public int resultStep;
    public int shownMoney;
    public int countStep;
    /**
     * One player per music index; playMusic and setVolume index it with currentMusic.
     */
    public SoundPlayer midiSequences[];
    public boolean statusBarShown;
    /**
     * Base unit of the status-bar button layout; source offsets in the button sheets are multiples
     * of it.
     */
    public int fontSize = 19;
    public Image buttonFocused;
    public Image buttonNormal;
    /**
     * Second-page flag shared by several screens: the records and ranking pages, the profile
     * description and the script's profile toggle.
     */
    public boolean hardMode = false;
    public int visibleCount;
    /**
     * Item indices shown by drawShopPanel, -1 for an empty row.
     */
    public int listedItems[] = new int[3];
    public boolean profileDrawn;
    public int currentMusic = 0;
    /**
     * Static, so it is shared by all instances. It is set when the volume goes to 0 and cleared by
     * the next non-zero setVolume.
     */
    public static boolean replayOnUnmute = false;
    public int soundVolume = 0;
    public final KTG_CAFE owner;
    /**
     * Receives the pushed and released key actions from handleCommand. The constructor replaces it
     * with a LatestKeyHolder.
     */
    private InputSource inputSource = new EventQueue();
    private BattleScene parent;
    /**
     * repaintRequested and repaintPending are written by requestRepaint and read in paint;
     * volatile makes a write by one thread visible to another.
     */
    private volatile boolean repaintRequested;
    private volatile boolean repaintPending;
    /**
     * Graphics of the paint call in progress, stored so that drawStatusBar can draw without a
     * parameter.
     */
    public static Graphics currentGraphics;
    public int statusBarHeight = 0;
    /**
     * Value passed to tick after each frame; initGame sets it to 70.
     */
    public int frameDelay = 100;
    /**
     * Status texts drawn by drawStatusBar; setStatus never stores null in them.
     */
    public static String leftStatus = "";
    public static String rightStatus = "";


    /**
     * Makes this object the parent that key events go to and clears pending input. It then
     * installs LatestKeyHolder as the input source and loads the two button sheets used by
     * drawButtonImage; if a load fails, the error is printed and the images stay null.
     */
    public BattleScene(KTG_CAFE owner)
    {
        this.owner = owner;
        setParent(this);
        clearKeyEvents(true);
        setInputSource(new LatestKeyHolder());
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
        setCommandCode(-1);
    }

    /**
     * One-time setup, run by nextScreen before its loop: frame delay, painter, a record store with
     * two records, default save values, soft keys and music. Setting nextState to 0 starts the
     * chain of boot states in updateFrame.
     */
    public void initGame()
    {
        setFrameDelay(70);
        painter.attach(this);
        painter.initFont(1);
        saveStore = new RecordBackedBuffer();
        saveStore.open(owner, "KTGCAFE", 2);
        saveStore.setRecordSize(0, 2);
        // Record 1 holds the whole saveData as ints: 1229 * 4 = 4916 bytes. Record 0 holds the
        // two counters.
        saveStore.setRecordSize(1, 4916);
        // Defaults are written first so saveData is valid even when no stored data exists. Case
        // 1280 of updateFrame later overwrites them from the store.
        resetSaveData();
        painter.resetSoftKeys();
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

    /**
     * Runs after loading. It creates the 64 sprite players, applies the stored volume, and copies
     * the records and the collection out of saveData; loadCollection also overwrites owned.
     */
    public void reloadAfterLoad()
    {
        initSlots();
        setVolume(settings[0]);
        loadRecords();
        loadCollection();
    }

    /**
     * Called once per game step. It reads input, runs the handler for the current state, advances
     * timers and sounds, and requests a repaint when dirtyMask is set or a full redraw is pending.
     * A handler may change nextState, and the new state's handler then runs on the next frame.
     */
    public void updateFrame()
    {
        painter.tickVibration();
        painter.readKeys(4);
        painter.showSoftKeys();
        // Only bits 8 to 23 select the case, so 7424 and 7424 + 5 both reach updateContest. States
        // not listed run no update that frame.
        switch(nextState & 0xffff00)
        {
        case 0:
            begin();
            break;

        // isReady always returns true, so this step only moves on to 512.
        case 256:
            isReady();
            nextState = 512;
            break;

        case 512:
            enterNextStage();
            break;

        case 768:
            enterLoadingSetup();
            break;

        // Entered once to set up step counting; state 1280 then repeats loadStep every frame.
        case 1024:
            initLoading();
            nextState = 1280;
            painter.setSoftKeys(5, 3);
            painter.setSoftKeys(0, 0);
            break;

        case 1280:
            // 12543 keeps the progress bar repainting every frame while loading.
            dirtyMask = 12543;
            if(loadStep())
            {
                // When no valid stored data is found, the defaults from resetSaveData are written
                // out as both records, so the next start finds them.
                if(!loadState())
                {
                    saveStore.save();
                    saveState(-1);
                }
                // This must run after the load, so the records and collection come from the buffer
                // just read.
                reloadAfterLoad();
                nextState = 1536;
                dirtyMask = 0;
            }
            break;

        case 1536:
            initLogo();
            break;

        case 1792:
            updateLogo();
            break;

        // The title runs as an init state followed by its update state 256 higher. Most screens
        // follow this pair pattern, with the init method setting nextState to the update code.
        case STATE_TITLE:
            initTitleMenu();
            break;

        case 2304:
            updateTitleMenu();
            break;

        case 2560:
            initOptionsMenu();
            break;

        case 2816:
            updateOptionsMenu();
            break;

        case 3072:
            initHelpPages();
            break;

        case 3328:
            updateHelpPages();
            break;

        case 3584:
            initCafeMenu();
            break;

        case 3840:
            updateCafeMenu();
            break;

        case 6144:
            initIntroScript();
            break;

        case 6400:
            updateIntroScript();
            break;

        case 6656:
            initEnding();
            break;

        case 6912:
            updateEnding();
            break;

        case 7168:
            initContest();
            break;

        case 7424:
            updateContest();
            break;

        case 7680:
            initEmptyScreen();
            break;

        case 7936:
            updateEmptyScreen();
            break;

        case 8192:
            initBusinessDay();
            break;

        case 8448:
            updateBusinessDay();
            break;

        case 8704:
            endBusinessDay();
            break;

        case 8960:
            initWeeklyResult();
            break;

        case 9216:
            updateWeeklyResult();
            break;

        case 10240:
            computeRank();
            break;

        case 10496:
            updateRankTable();
            break;

        case 10752:
            assignCards();
            break;

        case STATE_STAFF_VISIT:
            updateStaffVisit();
            break;

        case 12032:
            initWeekStart();
            break;

        case 12288:
            updateWeekStart();
            break;

        case 12544:
            initMorningScript();
            break;

        case 12800:
            updateMorningScript();
            break;

        case 13056:
            initEveningScript();
            break;

        case 13312:
            updateEveningScript();
            break;

        // 0x6300 is set by paintTransition while a transition runs. The screen's own update is
        // skipped, and updateTransition restores the displayed state so it can be painted.
        case 25344:
            updateTransition();
            break;

        // Error screen after a failed buffer allocation; it takes no input.
        case 28160:
            updateInitError();
            break;
        }
        // Timers advance after the state handler, so a handler sees blinkTick from the previous
        // frame.
        tickFrame();
        painter.updateSounds();
        blinkTick++;
        if(dirtyMask != 0 || needsRedraw)
        {
            requestRepaint();
        }
    }

    /**
     * Paint entry for the canvas. A pending full redraw first clears the whole screen to black and
     * marks everything dirty; then the current state paints.
     */
    public void paintFrame(Graphics g)
    {
        painter.setFont(g);
        if(needsRedraw)
        {
            needsRedraw = false;
            GraphicsDrawer.setColor(g, 0);
            painter.fillRectRelative(g, 0, 0, getScreenWidth(), getScreenHeight(), 20, 0);
            dirtyMask = 12543;
        }
        paintState(g);
    }

    /**
     * Draws the current state, then any transition on top, then the painter's background layer. A
     * state whose code is not listed here draws nothing; the one-frame init states are such
     * states.
     */
    public void paintState(Graphics g)
    {
        switch(nextState & 0xffff00)
        {
        case 1280:
            paintProgress(g);
            break;

        case 1792:
            paintLogo(g);
            break;

        case 3328:
            paintHelpPages(g);
            break;

        case 3840:
            paintCafeMenu(g);
            break;

        case 6400:
            paintIntroScript(g);
            break;

        case 6912:
            paintEnding(g);
            break;

        case 7424:
            paintContest(g);
            break;

        case 7936:
            paintEmptyScreen(g);
            break;

        case 8448:
            paintBusinessDay(g);
            break;

        case 9216:
            paintWeeklyResult(g);
            break;

        case 10496:
            paintRankTable(g);
            break;

        case STATE_STAFF_VISIT:
            paintStaffVisit(g);
            break;

        case 12288:
            paintWeekStart(g);
            break;

        case 12800:
            paintMorningScript(g);
            break;

        case 13312:
            paintEveningScript(g);
            break;

        case 28160:
            drawInitError(g);
            break;

        case 2304:
            paintTitleMenu(g);
            break;

        case 2816:
            paintOptionsMenu(g);
            break;
        }
        // The transition overlay is skipped during the boot chain and on the error screen.
        // paintTransition may also move nextState to the transition target.
        if(nextState > 256 && nextState != 28160)
        {
            paintTransition(g);
        }
        painter.paintBackground(g, null);
        // Cleared after every paint, so an update must set dirtyMask again to get the next frame
        // painted.
        dirtyMask = 0;
    }

    public void resetFrameCounter()
    {
        frameTick = 0;
    }

    /**
     * frameTick runs 1, 2, ..., 10; the check at 10 resets it and it becomes 1 again.
     */
    public void tickFrame()
    {
        if(frameTick % 10 == 0)
        {
            resetFrameCounter();
        }
        frameTick++;
    }

    /**
     * Used by updateActors to compare the horizontal and vertical distances to a target.
     */
    public int absValue(int value)
    {
        if(value < 0)
        {
            value *= -1;
        }
        return value;
    }
    /**
     * Replaces placeholder tokens before drawing; a null label draws nothing.
     */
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
        StringBuffer sb = new StringBuffer();
        String text = label;
        // Each of the 11 tokens labels[8..18] is searched once, so only its first occurrence is
        // replaced, and the result becomes the input for the next token. Tokens 3 and 4 have no
        // value branch, so they are simply removed from the text.
        for(int i = 0; i < 11; i++)
        {
            sb.delete(0, sb.length());
            int lix = text.indexOf(labels[8 + i]);
            if(lix == -1)
            {
                continue;
            }
            sb.append(text.substring(0, lix));
            // Tokens 0 and 1 both become the current staff member's name, labels[58 +
            // currentStaff]. Token 2 is the weekly text chosen by playerStats[49].
            if(i == 0)
            {
                sb.append(labels[58 + currentStaff]);
            }
            if(i == 1)
            {
                sb.append(labels[58 + currentStaff]);
            }
            if(i == 2)
            {
                sb.append(labels[512 + playerStats[49]]);
            }
            // Tokens 5 to 9 read the current staff member's row: a text chosen by field [12], the
            // name of the stat raised ([14]), and the numbers in [23], [24] and [7].
            if(i == 5)
            {
                sb.append(labels[90 + 6 * currentStaff + cardStats[currentStaff][12]]);
            }
            if(i == 6)
            {
                sb.append(labels[139 + cardStats[currentStaff][14]]);
            }
            if(i == 7)
            {
                sb.append(cardStats[currentStaff][23]);
            }
            if(i == 8)
            {
                sb.append(cardStats[currentStaff][24]);
            }
            if(i == 9)
            {
                sb.append(cardStats[currentStaff][7]);
            }
            // Token 10 is the money threshold that computeRank checks for the next lower rank
            // number, coords[113 + rank - 1], minus the current money. For example, a threshold of
            // 500 and money of 320 give 180.
            if(i == 10)
            {
                sb.append(coords[113 + (playerStats[3] - 1)] - playerStats[0]);
            }
            sb.append(text.substring(lix + labels[8 + i].length()));
            text = sb.toString();
        }

        return text;
    }
    public int blendColor(int from, int to, int progress, int total)
    {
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
        int r = (r2 << 8) / total * progress >> 8;
        int g = (g2 << 8) / total * progress >> 8;
        int b = (b2 << 8) / total * progress >> 8;
        int r3 = MathUtil.max(MathUtil.min(r + r1, 255), 0);
        int g3 = MathUtil.max(MathUtil.min(g + g1, 255), 0);
        int b3 = MathUtil.max(MathUtil.min(b + b1, 255), 0);
        return (r3 << 16 | g3 << 8 | b3) & 0xffffff;
    }

    public Chunk loadPackedData(int fileIndex)
    {
        Chunk obj2 = null;
        try
        {
            PackedDataReader packedDataReader = new PackedDataReader(ByteUtil.openDataFile(0, 0x3955d));
            packedDataReader.skipEntries(fileIndex);
            obj2 = packedDataReader.nextEntry();
            packedDataReader.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return obj2;
    }

    public boolean loadShorts(short data[], int offset, int size, int fileIndex)
    {
        int half = size / 2;
        try
        {

            Chunk package_ = loadPackedData(fileIndex);
            for(int i = 0; i < offset + half; i++)
            {
                if(i >= offset)
                {
                    data[i] = (short) ((package_.data[i * 2] & 0xff) | ((package_.data[i * 2 + 1] & 0xff) << 8));
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        GameScreen.requestGc();
        return true;
    }

    public void resetSaveData()
    {
        settings[0] = 3;
        settings[1] = 1;
        for(int i = 0; i < 1229; i++)
        {
            saveData[i] = 0;
        }
        for(int i = 0; i < 3; i++)
        {
            saveData[i] = -1;
        }
        for(int i = 0; i < 10; i++)
        {
            saveData[1083 + i] = -1;
        }
    }
    public boolean loadState()
    {
        boolean flag = false;
        if(saveStore.verify())
        {
            flag = saveStore.load();
            saveStore.seek(0, 0, 0);
            saveStore.readBytes(settings, 0, 2);
            saveStore.seek(1, 0, 0);
            saveStore.readInts(saveData, 0, 1229);
        }
        return flag;
    }
    public boolean saveState(int recordIndex)
    {

        if(recordIndex == 0 || recordIndex == -1)
        {
            saveStore.seek(0, 0, 0);
            saveStore.writeBytes(settings, 0, 2);
        }
        if(recordIndex == 1 || recordIndex == -1)
        {
            saveStore.seek(1, 0, 0);
            saveStore.writeInts(saveData, 0, 1229);
        }
        return saveStore.flushDirty();
    }

    // Each of the three save slots takes 360 ints, after the three slot header values.
    public boolean loadSlot(int slot)
    {
        if(slot < 0 || slot >= 3)
        {
            return false;
        }
        int pos = 3 + slot * 360;
        for(int i = 0; i < 64; i++)
        {
            playerStats[i] = saveData[pos];
            pos++;
        }

        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 32; j++)
            {
                cardStats[i][j] = saveData[pos];
                pos++;
            }

        }

        for(int i = 0; i < 136; i++)
        {
            owned[i] = saveData[pos];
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
            saveData[pos] = playerStats[i];
            pos++;
        }

        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 32; j++)
            {
                saveData[pos] = cardStats[i][j];
                pos++;
            }

        }

        for(int i = 0; i < 136; i++)
        {
            saveData[pos] = owned[i];
            pos++;
        }

        // The header is written after the slot data and takes playerStats[2]. getSlotWeek then
        // reports the slot as used, unless that stat is -1.
        saveData[slot] = playerStats[2];
        return true;
    }

    public void saveRecords()
    {
        for(int i = 0; i < 10; i++)
        {
            saveData[1083 + i] = records[i];
        }

    }

    public void loadRecords()
    {
        for(int i = 0; i < 10; i++)
        {
            records[i] = saveData[1083 + i];
        }

    }

    public void saveCollection()
    {
        for(int i = 0; i < 136; i++)
        {
            saveData[1093 + i] = collection[i];
        }

    }

    public void loadCollection()
    {
        for(int i = 0; i < 136; i++)
        {
            collection[i] = saveData[1093 + i];
            // The loaded collection also replaces owned, so both arrays start equal after a load.
            owned[i] = saveData[1093 + i];
        }

    }

    public int getSlotWeek(int slot)
    {
        if(slot < 0 || slot >= 3)
        {
            return -1;
        } else
        {
            return saveData[slot];
        }
    }

    public boolean hasAnySlot()
    {
        for(int i = 0; i < 3; i++)
        {
            if(getSlotWeek(i) != -1)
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

    public void enterLoadingSetup()
    {
        nextState = 1024;
    }

    public void initLoading()
    {
        loadStepIndex = 0;
        loadStepCount = 131;
        painter.showProgress(1);
    }



    public int animTicks2;

    

    // Runs one step of the incremental resource loading; returns true once every step is done.
    public boolean loadStep() {
        // The loader only reaches step 131, so loadStepCount must not exceed 131 or this never
        // returns true. The final step itself returns false; true comes on the next call.
        if (loadStepIndex >= loadStepCount) {
            return true;
        }
       
        int i;        
        if(loadStepIndex < 1) {
            loadStepIndex++;          
        } else if(loadStepIndex < 2) {
            loadShorts(coords, 0, 541*2, 1+(loadStepIndex-1));
            loadStepIndex++;
        } else if(loadStepIndex < 3) {
            loadShorts(scriptData, 0, 4893*2, 2+(loadStepIndex-2));
            loadStepIndex++;
        } else if(loadStepIndex < 4) {
            loadShorts(cardTable, 0, 805*2, 3+(loadStepIndex-3));
            loadStepIndex++;            
        } else if(loadStepIndex < 5) {
            loadShorts(cellData, 0, 1088*2, 4+(loadStepIndex-4));
            loadStepIndex++;            
        } else if(loadStepIndex < 27) {
            loadStepIndex+=22;            
        } else if(loadStepIndex < 100) {
            PackedDataReader re;
            try {	
                i = loadStepIndex-27;
                re = new PackedDataReader(ByteUtil.openDataFile(0, 0x3955d));
                // Image k sits at bundle entry 27 + k. For example, step 27 reads entry 27 into
                // images[0], and loadFloorImages reads entry 100 into images[73].
                re.skipEntries(i+27);
                for(int cikl=0; cikl<5; cikl++) {
                    i = loadStepIndex-27;
                    Chunk p = re.nextEntry();
                    images[i] = ByteUtil.createImage(p.data, 0, p.length);
                    p = null;
                    loadStepIndex++;
                    if(loadStepIndex==100) break;
                }
                re.close();
                re = null;
            } catch (Exception e) {
                e.printStackTrace();
            }            
        } else if(loadStepIndex < 113) {
            PackedDataReader re;
            try {	
                i = loadStepIndex-100;
                re = new PackedDataReader(ByteUtil.openDataFile(0, 0x3955d));
                // Sprite frames start at entry 112 and animations at entry 125, so 13 frame sets
                // fill entries 112..124. With a cap of 15, all of them load in one call. The 16
                // animations take two calls: 15, then 1.
                re.skipEntries(112+i);
                for(int cikl=0; cikl<15; cikl++) {
                    Chunk p = re.nextEntry();
                    spriteFrames[i] = new AnimationData(p.data);
                    p = null;
                    i++;
                    loadStepIndex++;
                    if(loadStepIndex==113) break;
                }
                re.close();
                re = null;
            } catch (Exception e) {
            }
        } else if(loadStepIndex < 129) {
            PackedDataReader re;
            try {	
                i = loadStepIndex-113;
                re = new PackedDataReader(ByteUtil.openDataFile(0, 0x3955d));
                re.skipEntries(125+i);
                for(int cikl=0; cikl<15; cikl++) {
                    Chunk p = re.nextEntry();
                    spriteAnimations[i] = new FrameSet(p.data);
                    p = null;
                    i++;
                    loadStepIndex++;
                    if(loadStepIndex==129) break;
                }
                re.close();
                re = null;
            } catch (Exception e) {
            }            
        } else if(loadStepIndex < 130) {
            try {	
                // The floor map is entry 141, right after the 16 animations (125 + 16).
                Chunk p = loadPackedData(141 + (loadStepIndex-129));
                int pos = 0;
                floorMapCols = p.data[pos]; pos++;	
                floorMapRows = p.data[pos]; pos++;
                floorMap = new byte[floorMapRows][floorMapCols];
                for (int y = 0; y < floorMapRows; y++) {	
                    for (int x = 0; x < floorMapCols; x++) {
                        floorMap[y][x] = p.data[pos];
                        pos++;
                    }
                }         
                p = null;
                loadStepIndex++;
            } catch (Exception e) {
            }
        } else if(loadStepIndex < 131) {
            loadFloorImages(0);

            grid = new int[16][16];
            tableDiners = new int[16];
            tableSprites = new int[16];
            idleSpotCols = new int[16];
            idleSpotRows = new int[16];
            idleSpotTaken = new int[16];
            chairFacings = new int[16];
            serveSides = new int[16];
            cookingOrders = new int[16];
            readyOrders = new int[16];
            chairX = new int[16];
            chairY = new int[16];
            chairCustomers = new int[16];
            chairStaffCounts = new int[16];
            chairSprites = new int[16];
            chairTables = new int[16];
            idleSpotFacings = new int[16];
            
            loadStepIndex++;            
        }
        GameScreen.requestGc();        
        return false;
    }

    public void paintProgress(Graphics g) {
        painter.paintProgress(g, loadStepIndex, loadStepCount);
    }
    
    public boolean loadFloorImages(int map) {
        releaseFloorImages();

	if (map == 0) {
            try {
		PackedDataReader re;
		int label = 73;
		re = new PackedDataReader(ByteUtil.openDataFile(0, 0x3955d));
		re.skipEntries(27+label);
		for (int cikl = 73; cikl < 85; cikl++) {
                    Chunk p = re.nextEntry();
                    images[label] = ByteUtil.createImage(p.data, 0, p.length);
                    p = null;
                    label++;
		}
		re.close();
		re = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
	}        
        return true;
    }

    public void releaseFloorImages() {
        // Only 73..84 are cleared, the range loadFloorImages reloads. The images from the batched steps
        // stay.
        for (int j = 84; j >= 73; j--) {
            if (images[j] != null) {
                images[j] = null;
            }
        }
    }

    public boolean createBuffer() {
        bufferState = -1;
        backgroundImage = Image.createImage(240, 240);
        if (backgroundImage == null) {
            return false;
        }
        screenGraphics = backgroundImage.getGraphics();
        painter.setFont(screenGraphics);        
        return true;
    }

    public void drawBobbingArrow(Graphics g, int x, int y, int direction, int anchor, int alpha) {
        int d = (blinkTick % 6) / 3;
        d = 2 * d;


        if ((direction) == 0) {
            y = y - d;
        }
        if ((direction) == 1) {
            y = y + d;
        }
        if ((direction) == 2) {
            x = x + d;
        }
        if ((direction) == 3) {
            x = x - d;
        }

        drawArrow(g, x, y, direction, anchor, alpha);
    }

    public void drawArrow(Graphics g, int x, int y, int direction, int anchor, int alpha) {

        int frameID = 0;

        if (direction == 0) {
            frameID += 6;
        }
        if (direction == 1) {
            frameID += 5;
        }
        if (direction == 3) {
            frameID += 2;
        }

        painter.drawImageRegionRelative(g, images[67], 0, 0, 8, 14,
                frameID, x, y, anchor, alpha);
    }

    public void drawNextPageMark(Graphics g, boolean direction, int alpha) {
        if (direction) {
            drawNextPageMarkAt(g, 136, 212, 20, alpha);
        } else {
            drawNextPageMarkAt(g, 220, 212, 20, alpha);
        }
    }

    public void drawNextPageMarkAt(Graphics g, int x, int y, int anchor, int alpha) {
        // Same 0/2-pixel bob as drawBobbingArrow, on top of a fixed 5-pixel drop.
        int da = (blinkTick % 6) / 3;
        da = 2 * da;
        painter.drawImageRelative(g, images[66], x, y + da + 5, anchor, alpha);
    }

    public void drawBorder(Graphics g, int x, int y, int width, int height, int alpha) {
        int rtX = 40;
        int rtY = 34;
        for (int j = y + rtY; j < y + height - rtY - 1; j += rtY) {
            for (int k = x + rtX; k < x + width - rtX - 1; k += rtX) {
                painter.drawImageRegionRelative(g, images[53], 200, 0, rtX, rtY, 0, k, j - 10,
                 20, alpha);
            }
        }

        for (int k = rtX; k < width - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[53], 120, 0, rtX, rtY, 0, x + k, y - 10,
             20, alpha);
            painter.drawImageRegionRelative(g, images[53], 120, 0, rtX, rtY, 3, x + k, y + height + 4,
             36, alpha);
        }

        for (int j = rtY; j < height - rtY; j += rtY) {
            painter.drawImageRegionRelative(g, images[53], 160, 0, rtX, rtY + 6, 0, x, y + j - 10,
             20, alpha);
            painter.drawImageRegionRelative(g, images[53], 160, 0, rtX, rtY + 6, 3, x + width, y + j - 10,
             24, alpha);
        }

        rtX = 40;
        rtY = 34;
        int frameX = x;
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 0, frameX, y - 10,
         20, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 2, frameX + width, y - 10,
         24, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 1, frameX, y + height + 4,
         36, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 3, frameX + width, y + height + 4,
         40, alpha);
    }

    public void drawLargeBorder(Graphics g, int x, int y, int width, int height, int alpha) {

        int rtX = 40;
        int rtY = 40;
        for (int j = y + rtY; j < y + height - rtY - 1; j += rtY) {
            for (int k = x + rtX; k < x + width - rtX - 1; k += rtX) {

                painter.drawImageRegionRelative(g, images[53], 200, 0, rtX, rtY, 0, k, j,
                 20, alpha);
            }
        }

        for (int k = rtX; k < width - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[53], 120, 0, rtX, rtY, 0, x + k, y,
             20, alpha);
            painter.drawImageRegionRelative(g, images[53], 120, 0, rtX, rtY, 3, x + k, y + height,
             36, alpha);
        }

        for (int j = rtY; j < height - rtY; j += rtY) {
            painter.drawImageRegionRelative(g, images[53], 160, 0, rtX, rtY, 0, x, y + j,
             20, alpha);
            painter.drawImageRegionRelative(g, images[53], 160, 0, rtX, rtY, 3, x + width, y + j,
             24, alpha);
        }

        rtX = 40;
        rtY = 68;
        int frameX = x;
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 0, frameX, y,
         20, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 2, frameX + width, y,
         24, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 1, frameX, y + height,
         36, alpha);
        painter.drawImageRegionRelative(g, images[53], 80, 0, rtX, rtY, 3, frameX + width, y + height,
         40, alpha);
    }

    public void drawAllFrames(Graphics g, int alpha) {
        drawPanels(g, true, true, true, true, alpha);
    }

    public void drawFramed(Graphics g, int alpha) {
        drawTiledBackground(g, alpha);
        drawTopBar(g, alpha);
        drawFrameTiles(g, 8, 40, 224, 192, alpha);
    }


    public void drawFrameTiles(Graphics g, int x, int y, int width, int height, int alpha) {
        int rtX = 24;
        int rtY = 24;
        painter.setColor(g, 0xFFFFF7);
        painter.fillRectRelative(g, x + 2, y + 4, width - 4, height - 8, 20, alpha);
        for (int k = rtX; k < width - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[54], 24, 0, rtX, rtY, 0, x + k, y,
             20, alpha);
            painter.drawImageRegionRelative(g, images[54], 24, 0, rtX, rtY, 3, x + k, y + height,
             36, alpha);
        }

        for (int j = rtY; j < height - rtY; j += rtY) {
            painter.drawImageRegionRelative(g, images[54], 48, 0, rtX, rtY, 0, x, y + j,
             20, alpha);
            painter.drawImageRegionRelative(g, images[54], 48, 0, rtX, rtY, 3, x + width, y + j,
             24, alpha);
        }
        painter.drawImageRegionRelative(g, images[54], 0, 0, rtX, rtY, 0, x, y,
         20, alpha);
        painter.drawImageRegionRelative(g, images[54], 0, 0, rtX, rtY, 2, x + width, y,
         24, alpha);
        painter.drawImageRegionRelative(g, images[54], 0, 0, rtX, rtY, 1, x, y + height,
         36, alpha);
        painter.drawImageRegionRelative(g, images[54], 0, 0, rtX, rtY, 3, x + width, y + height,
         40, alpha);
    }


    public void drawMessageWindow(Graphics g, int alpha) {
        drawBorder(g, 0, 160, 240, 80, alpha);
    }

    public void drawPortrait(Graphics g, int slot, int anim, int alpha) {
        int id;
        if (slot == -1) {
            return;
        }
        id = 24 + slot * 5;
        painter.drawImageRelative(g, images[id], 240, 240, 40, alpha);

        if (anim == -1 || anim == 0) {
            return;

        } else {
            int x = coords[0 + slot * 2];
            int y = coords[0 + slot * 2 + 1];

            painter.drawImageRelative(g, images[id + anim], x, y, 20, alpha);
        }
    }

    public void drawMessageLine(Graphics g, String s, int page) {
        drawTextRow(g, s, page, 1);
    }

    public void drawMessageLineLow(Graphics g, String s, int page) {
        drawTextRowAlt(g, s, page, 1);
    }

    public void drawTextRow(Graphics g, String s, int i, int flip) {
        int height = painter.fontHeight + 1;
        drawText(g, s, 27, 200 - height + height * i + 5, 6, flip);
    }

    public void drawTextRowAlt(Graphics g, String s, int i, int flip) {
        int height = painter.fontHeight + 1;
        drawText(g, s, 27, 200 - height + height * i + 14, 6, flip);
    }

    public void drawTextRowLow(Graphics g, String s, int i, int flip) {
        int height = painter.fontHeight + 1;
        drawText(g, s, 27, 200 - height + height * i + 3, 6, flip);
    }

    public void drawCaption(Graphics g, String s) {
        painter.drawImageRelative(g, images[57], 0, 148, 20, 1);
        painter.setColor(g, 0xFFFFFF);
        painter.drawStringRelative(g, s, 33, 163, 3, 1);
    }

    public void drawCaptionAlt(Graphics g, String s) {
        painter.drawImageRelative(g, images[57], 0, 150 - 10, 20, 1);
        painter.setColor(g, 0xFFFFFF);
        painter.drawStringRelative(g, s, 33, 156, 3, 1);
    }

    public void drawTopBar(Graphics g, int alpha) {
        int rtX = 40;
        int rtY = 34;
        painter.drawImageRegionRelative(g, images[53], 0, 0, rtX, rtY, 0, 0, 0, 20, alpha);
        int k;
        for (k = rtX; k < (240) - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[53], 40, 0, rtX, rtY, 0, k, 0, 20, alpha);
        }
        painter.drawImageRegionRelative(g, images[53], 0, 0, rtX, rtY, 3, k, 0, 20, alpha);
    }

    public void drawBar(Graphics g, int y, int anchor, int alpha) {
        int rtX = 40;
        int rtY = 34;
        painter.drawImageRegionRelative(g, images[53], 0, 0, rtX, rtY, 0, 0, y, anchor, alpha);
        int k;
        for (k = rtX; k < (240) - rtX; k += rtX) {
            painter.drawImageRegionRelative(g, images[53], 40, 0, rtX, rtY, 0, k, y, anchor, alpha);
        }
        painter.drawImageRegionRelative(g, images[53], 0, 0, rtX, rtY, 3, k, y, anchor, alpha);
    }

    public void drawHeading(Graphics g, String s, int align, int justify) {
        int x = 120;
        int anchor = 3;
        if ((align | 4) == 4) {
            x = 32;
            anchor = 6;
        }
        if ((align | 8) == 8) {
            x = 208;
            anchor = 10;
        }
        painter.setColor(g, 0xFFFFFF);
        painter.drawStringRelative(g, s, x, 19, anchor, justify);
    }

    public void drawTiledBackground(Graphics g, int alpha) {
        int w = images[58].getWidth();
        int h = images[58].getHeight();
        for (int x = 0; x < 240; x += w) {
            for (int y = 0; y < 240; y += h) {
                painter.drawImageRelative(g, images[58], x, y, 20, alpha);
            }
        }
    }

    public void drawTiled(Graphics g, int id, int alpha) {
        int w = images[58].getWidth();
        int h = images[58].getHeight();
        for (int x = 0; x < 240; x += w) {
            for (int y = 0; y < 240; y += h) {
                painter.drawImageRelative(g, images[id], x, y, 20, alpha);
            }
        }
    }

    public void drawSplitBackground(Graphics g, int id1, int id2, int alpha) {
        int w = images[id1].getWidth();
        int h = images[id1].getHeight();
        for (int x = 0; x < 240; x += w) {
            for (int y = 0; y < 120; y += h) {
                painter.drawImageRelative(g, images[id1], x, y, 20, alpha);
            }
        }
        w = images[id2].getWidth();
        h = images[id2].getHeight();
        for (int x = 0; x < 240; x += w) {
            for (int y = 120; y < 240; y += h) {
                painter.drawImageRelative(g, images[id2], x, y, 20, alpha);
            }
        }
    }

    public void drawPanels(Graphics g, boolean bg, boolean bar, boolean border, boolean frame, int alpha) {
        if (bg) {
            drawTiledBackground(g, alpha);
        }
        if (bar) {
            drawTopBar(g, alpha);
        }
        if (frame) {
            drawFrameTiles(g, 8, 36, 224, 120, alpha);
        }
        if (border) {
            drawMessageWindow(g, alpha);
        }
    }

    public void drawBanner(Graphics g, int kind, int alpha) {
        int x = 0, y = 0, ax = 0, ay = 0, sx = 0, sy = 0;
        switch (kind) {
            case 0:
                x = 96;
                y = 108;
                ax = 0;
                ay = 0;
                sx = 48;
                sy = 24;
                break;
            case 1:
                x = 94;
                y = 108;
                ax = 48;
                ay = 0;
                sx = 64;
                sy = 24;
                break;
            case 2:
                x = 84;
                y = 108;
                ax = 0;
                ay = 24;
                sx = 88;
                sy = 24;
                break;
            case 3:
                x = 90;
                y = 108;
                ax = 112;
                ay = 0;
                sx = 72;
                sy = 24;
                break;
            case 4:
                x = 90;
                y = 108;
                ax = 88;
                ay = 24;
                sx = 72;
                sy = 24;
                break;
            case 5:
                x = 36;
                y = 16;
                ax = 0;
                ay = 48;
                sx = 176;
                sy = 24;
                break;
            case 6:
                x = 64;
                y = 112;
                ax = 0;
                ay = 72;
                sx = 112;
                sy = 16;
                break;
        }
        painter.drawImageClippedRelative(g, images[0], ax, ay, sx, sy, x, y, 20, alpha);
    }

    public void drawYesNoPrompt(Graphics g, String s, int i, int flip) {
        int diag = painter.fontHeight + 2;
        int x = 80;
        int y = 200 - diag + diag * 1;
        painter.setColor(g, 0xFFFFFF);
        drawMessageLine(g, s, 0);
        for (int j = 0; j < 2; j++) {
            painter.setColor(g, 0xFFFFFF);
            if (j == i) {
                painter.setColor(g, 0xFF0000);
                drawArrow(g, x - 14, y + 5, 2, 6, 1);
            }
            painter.drawStringRelative(g, labels[20 + j], x, y + 5, 6, flip);
            x += 40;
        }
    }



    public void initSlots() {
        for (int j = 0; j < 64; j++) {
            actors[j] = new AnimationPlayer();
        }
    }

    public void resetSlots() {
        for (int j = 0; j < 64; j++) {
            actors[j].reset();
        }
    }

    public int allocFromTable(int row) {
        // Each spriteKinds row gives frame set, animation, image and overlay indices, in that order.
        return allocSlot(spriteKinds[row][0], spriteKinds[row][1], spriteKinds[row][2], spriteKinds[row][3]);
    }

    // Takes the first free slot; returns its index, or -30000 when all slots are in use.
    public int allocSlot(int framesIdx, int animationIdx, int imageIdx, int overlayIdx) {
        Image img2 = null;
        Image img3 = null;
        // A negative image or overlay index passes null instead of an image. framesIdx must be
        // 0..12 and animationIdx 0..15.
        if (imageIdx >= 0) {
            img2 = images[imageIdx];
        }
        if (overlayIdx >= 0) {
            img3 = images[overlayIdx];
        }
        for (int j = 0; j < 64; j++) {
            // inUse is the in-use flag: 0 means free, and allocSlot sets it to 1. freeSlot only
            // clears the flag, and the reset happens when the slot is taken again.
            if (actors[j].inUse == 0) {
                actors[j].reset();
                actors[j].inUse = 1;
                actors[j].init(spriteFrames[framesIdx], spriteAnimations[animationIdx], img2, img3);
                return j;
            }
        }
        return 0xffff8ad0;
    }

    public int freeSlot(int index) {
        if ((index >= 0) && (index < 64)) {
            actors[index].inUse = 0;
            return index;
        }
        return 0xffff8ad0;
    }

    public void setSlotDepth(int index, int value) {
        if ((index >= 0) && (index < 64)) {
            actors[index].setDepth(value);
        }
    }

    public int getSlotX(int index) {
        if ((index >= 0) && (index < 64)) {
            return actors[index].posX;
        }
        return 0xffff8ad0;
    }

    public int getSlotY(int index) {
        if ((index >= 0) && (index < 64)) {
            return actors[index].posY;
        }

        return 0xffff8ad0;
    }

    public void setSlotPosition(int index, int x, int y) {
        if ((index >= 0) && (index < 64)) {
            actors[index].setPosition(x, y);
        }
    }

    public void setSlotSequence(int index, int sequence) {
        if ((index >= 0) && (index < 64)) {
            actors[index].setSequence(sequence);
        }
    }

    public void setSlotMode(int index, int mode) {
        if ((index >= 0) && (index < 64)) {
            actors[index].setDrawMode(mode);
        }
    }

    public void updateSlots() {
        for (int j = 0; j < 64; j++) {
            if (actors[j].inUse != 0) {
                actors[j].advance();
            }
        }
    } 


    public int initErrorCode;
    
    public void drawActors(Graphics g, int key){
     int n=0;
    // sort key: depth fields in the high bits, actor index in the low byte
    for(int i=0;i<64;i++){
        drawOrder[i]=0x7FFFFFFF;
        if(actors[i].inUse!=0){
         // Sort key packs depth above bit 20, posY in bits 8 to 19 and the actor index in the
         // low byte. For example, depth 1, posY 100 and index 5 give 0x100000|0x6400|5 =
         // 1074181. posY must stay within 0..4095 or it spills into the depth bits.
         drawOrder[n]=actors[i].depth<<20|actors[i].posY<<8|i;
          n++;   
        }
    }
    for(int i=0;i<n-1;i++){
    for(int j=i+1;j<n;j++){
        if(drawOrder[i]>drawOrder[j]){
        int s=drawOrder[i];
        drawOrder[i]=drawOrder[j];
        drawOrder[j]=s;
        }    
    }    
    }
        
    for(int i=0;i<n;i++){
    if(drawOrder[i]==0x7FFFFFFF){break;}   
         int index=drawOrder[i]&0xFF;
        actors[index].paint(g, painter,key);
};
    }
    public void drawActorShadows(Graphics g, Image image,int key){
int n=0;
for(int i=0;i<64;i++){
    drawOrder[i]=0x7FFFFFFF;
    if(actors[i].inUse!=0){
     drawOrder[n]=actors[i].posY<<16|i;
    n++;
    }
}
for(int i=0;i<n-1;i++){
for(int j=i+1;j<n;j++){
    if(drawOrder[i]>drawOrder[j]){
        int s=drawOrder[i];
        drawOrder[i]=drawOrder[j];
        drawOrder[j]=s;
    }
}
}
for(int i=0;i<n;i++){
if(drawOrder[i]==0x7FFFFFFF){
break;
}
int index=drawOrder[i]&0xFF;
if(actors[index].drawMode==2){
painter.drawImageRelative(g, image, actors[index].posX, actors[index].posY,3,key);
}
}
    }
    
 public void initSaveMenu(int mode){
        
        // screenVars[60] is the mode, [61] the stage, [62] the selected slot and [63] the confirm
        // choice.
        screenVars[60]=mode;
        screenVars[61]=0;
        screenVars[62]=0;
        screenVars[63]=0;
    }
public void updateSaveMenu(){
int stage=screenVars[61];
if(stage==0){
if(painter.keyAction==12){
    screenVars[62]=screenVars[62]+2;
    screenVars[62]=screenVars[62]%3;
}
if(painter.keyAction==15){
    screenVars[62]=screenVars[62]+1;
    screenVars[62]=screenVars[62]%3;
}
if(painter.keyAction==16){
if(screenVars[60]==1&&getSlotWeek(screenVars[62])!=-1||screenVars[60]==0){
screenVars[63]=1;
screenVars[61]=1;
}
}
}
if(stage==1){
if(painter.keyAction!=13){
if(painter.keyAction==14){
    screenVars[63]=screenVars[63]+1;
    screenVars[63]=screenVars[63]%2;
}
}else{
screenVars[63]=screenVars[63]+1;
screenVars[63]=screenVars[63]%2;
}
if(painter.keyAction==16){
 if(screenVars[63]==0){
if(screenVars[60]==0){
saveSlot(screenVars[62]);
saveState(1);
screenVars[61]=2;
}else{
loadSlot(screenVars[62]);
painter.setSoftKeys(0, 0);
startDefaultTransition(0, 1, 10, 0xE00);
}
}else{
screenVars[61]=0;
}
}
if(painter.keyAction==17){
    painter.keyAction=-1;
screenVars[61]=0;
}
}
if(stage==2){
if(painter.keyAction!=16){
    if(painter.keyAction==15){
    screenVars[61]=0;   
}
}else{
screenVars[61]=0;
}
if(painter.keyAction==17){
painter.keyAction=-1;
    screenVars[61]=0;
}
}
} 
public void drawSaveMenu(Graphics g){
if(bufferState!=0){
drawAllFrames(screenGraphics, 0);
drawHeading(screenGraphics, labels[145+screenVars[60]], 1, 0);
drawPortrait(screenGraphics, 5, -1, 0);
bufferState=0;
}
painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
int spacing=painter.fontHeight+2;
int count=3;
int lx=120;
int ly=96-spacing*(count-1)/2;
int px=60;
for(int i=0;i<3;i++){
    painter.setColor(g,0);
    if(i==screenVars[62]){
        painter.setColor(g,0xFF0000);
drawArrow(g, px-10, ly, 2, 6, 1);
painter.setColor(g, 0x0000FF);
    }
    int w=getSlotWeek(i);
    if(w!=-1){
    painter.drawStringRelative(g, formatDate(w), lx, ly, 3, 1);
    }else{
    painter.drawStringRelative(g, "-----------", lx, ly, 3, 1);
    }
    ly=ly+spacing;
}
if(screenVars[61]==0){
    painter.setColor(g,0xFFFFFF);
drawMessageLine(g, labels[155+screenVars[60]], 0);
}else if(screenVars[61]==1){
    painter.setColor(g,0xFFFFFF);
drawYesNoPrompt(g, labels[157], screenVars[63], 1);
}else if(screenVars[61]==2){
    painter.setColor(g,0xFFFFFF);
drawMessageLine(g, labels[160], 0);
drawNextPageMark(g, true, 1);
}

}
  public void begin(){
   if(!createBuffer()){
    showInitError(1);
   }else{
    nextState=256;
   } 
}
public void showInitError(int state){
this.initErrorCode=state;    
nextState=0x6E00;
painter.setSoftKeys(0, 6);
}
public void updateInitError(){
}
public void drawInitError(Graphics g){
painter.setColor(g,0);
painter.fillRectRelative(g,0, 0, 240, 240, 20, 1);
painter.setColor(g,0xFFFFFF);
if(initErrorCode==1){
painter.drawStringRelative(g,"初始化失败！",120,120,3,1);
}
}
public void initNewGame(){
for(int i=0;i<64;i++){
playerStats[i]=0;
}
playerStats[0]=30;
playerStats[1]=5;
playerStats[2]=0; //week counter
    playerStats[3]=9;
    playerStats[4]=playerStats[3];
    playerStats[7]=0; //weekly income
    playerStats[8]=0; //total income
    playerStats[10]=0;
    playerStats[9]=0;
    playerStats[11]=2;
    playerStats[12]=2;
    playerStats[13]=2;
    playerStats[14]=2;
    playerStats[15]=2;
    playerStats[16]=2;
    playerStats[17]=2;
    playerStats[18]=2;
    playerStats[20]=0;
    playerStats[21]=0;
    playerStats[22]=100;
    playerStats[23]=0;
    playerStats[24]=5;
    playerStats[25]=5;
    playerStats[26]=5;
    playerStats[27]=5;
    playerStats[28]=5;
    playerStats[29]=5;
    playerStats[30]=5;
    playerStats[31]=0;
    playerStats[32]=0;
    clearStaff();
    for(int i=0;i<5;i++){
        for (int j=0;j<32;j++){
            cardStats[i][j]=0;
        }  
    cardStats[i][0]=i;
    cardStats[i][1]=i;
    int k=5;
    int h=43+k*i;
    for(int j=0;j<k;j++){
    cardStats[i][2+j]=coords[h+j];    
    }
    cardStats[i][5]=50;
    cardStats[i][7]=0;//level
    cardStats[i][8]=0;//prev level
    cardStats[i][9]=0;
    cardStats[i][11]=0;
    cardStats[i][12]=1;
    cardStats[i][15]=0;
    cardStats[i][16]=0;
    cardStats[i][17]=i;
    cardStats[i][18]=0;
    }
    loadCollection();
}

public void computeStats(){
try{
int sum=0;
int order=0;
int odds=100,n;
order=coords[154];
n=painter.randomNonNegative(odds); 
for(int i=0;i<order;i++){
    // Keeps the last entry whose threshold is at or below n, so the threshold tables must be
    // ascending. The other threshold scans follow the same rule.
    if(n>=coords[155+i]){
        sum=coords[166+i];
    }    
}  
int br=0,mo;
for(int i=0; i<3; i++){
 
    mo=playerStats[24+i];
    br=coords[149+getFavourLevel(mo)];
    sum=sum+coords[176+cardStats[mo][2]]*br/100;
}    
// Adds the hiresum stored in playerStats[32] by the previous call. The new hiresum is written only
// below, so each week pays the one computed the week before.
sum=sum+playerStats[32];
playerStats[31]=sum; 
int skill=0;
for(int i=0;i<3;i++){
    mo=playerStats[24+i];
    skill=skill+cardStats[mo][3];
}
skill=skill/3;
int bonus=coords[198+skill];
int mo2=0;
playerStats[52]=0;
for(int i=0; i<3; i++){
    mo=playerStats[24+i];
// The average of the three stats; multiplying by 3 selects a block of three thresholds starting
// at coords[210].
skill=(cardStats[mo][2]+cardStats[mo][3]+cardStats[mo][4])/3;
skill=skill*3;
n=painter.randomNonNegative(odds);
    for(int j=0; j<3; j++){
       if(n>=coords[210+skill+j]){
        cardStats[mo][10]=j;
       }  
    }  
cardStats[mo][11]=0;
if(cardStats[mo][10]==2){
   cardStats[mo][11]=1;
   n=painter.randomNonNegative(odds);
    for(int j=0; j<6; j++){
           if(n>=coords[243+j]){
            cardStats[mo][12]=j;
           }     
    }  
    playerStats[52]=playerStats[52]+coords[250+cardStats[mo][12]];
    mo2++;
}
}
playerStats[34]=mo2;
//count owned entries
int card=0;
for(int i=0;i<64;i++){
    if(owned[i]!=0){
        card++;
    }
}
playerStats[7]=((sum*bonus)+5000*card)/10000;
playerStats[8]=playerStats[8]+playerStats[7];
int hire=0, hiresum=0;
for(int i=0; i<3; i++){
    mo=playerStats[24+i];
    hire=coords[149+getFavourLevel(mo)];
    hiresum=hiresum+coords[187+cardStats[mo][4]]*hire/100;
}
playerStats[32]=hiresum;
    int nn,waiter=0;
nn=playerStats[49]*5; 
    playerStats[51]=0;
    for(int i=0; i<3; i++){
    mo=playerStats[24+i];
    waiter=coords[337+nn+mo];
    playerStats[51]=playerStats[51]+waiter;    
    }
    playerStats[51]=playerStats[51]+3;
    playerStats[50]=coords[512+playerStats[51]];
}catch(Exception e){
    
}

}
public void advanceWeek(){
    playerStats[7]=0;
    playerStats[2]=playerStats[2]+1;
}
public void updateStaffLevels(){
for (int i=0;i<5;i++){
    cardStats[i][23]=0;
    if(cardStats[i][10]==0){
        cardStats[i][23]=cardStats[i][23]+1;
    }
    if(cardStats[i][10]==1){
        cardStats[i][23]=cardStats[i][23]+2;
    }
    if(cardStats[i][10]==2){
        cardStats[i][23]=cardStats[i][23]+4;
    }
    if(cardStats[i][18]!=0||cardStats[i][17]>=3){
         cardStats[i][23]=0;
    }
  cardStats[i][9]=cardStats[i][9]+cardStats[i][23];
cardStats[i][8]=cardStats[i][7];
for(int j=0;j<30;j++){
    if(cardStats[i][9]>=coords[68+j]){
        cardStats[i][7]=j;
    }
}
int level=cardStats[i][7]+1;
cardStats[i][24]=coords[68+level]-cardStats[i][9];
if(cardStats[i][8]!=cardStats[i][7]){
 int limit=0;
for(int j=0;j<3;j++){
    if(cardStats[i][2+j]>=10){
    }else{
    limit=limit+1;
    }
}
cardStats[i][14]=0;
if(limit!=0){
int select=painter.randomNonNegative(limit);
for(int j=0;j<3;j++){
    if(cardStats[i][2+j]>=10){
    }else{
select=select-1;
if(select<0){
cardStats[i][14]=j;
break;
}
}
}
cardStats[i][2+cardStats[i][14]]=cardStats[i][2+cardStats[i][14]]+1;
}else{
 cardStats[i][8]=cardStats[i][7];
     }
}
}
}

public void clearStaff(){
for(int i=0;i<5;i++){
    cardStats[i][0]=-1;
}
}
public void generateRivalStats(int state){
int[] array=new int[3]; 
try{
screenVars[1]=0;   
for(int i=0;i<5;i++){
    rivalScores[i][0]=painter.randomNonNegative(5);     
    rivalScores[i][1]=0; 
    pickUnusedId();

    int count=coords[133+state]; 
    for(int j=0;j<3;j++){
        rivalScores[i][2+j]=0;
        array[j]=j;
    }
    int range=3;
    for(int j=0;j<count;j++){ 
        int n=painter.randomNonNegative(range);        
        rivalScores[i][2+array[n]]=rivalScores[i][2+array[n]]+1;
        if(rivalScores[i][2+array[n]]>10){
            range=range-1;
            for(int k=n;k<range;k++){
                array[k]=array[k+1];
            }
        }        
    }
    rivalScores[i][15]=0;
    rivalScores[i][16]=0;
    // Counts the rivals filled so far, and pickUnusedId checks only those.
    screenVars[1]=screenVars[1]+1;
} 
}catch(Exception e){
    
}
}
public int pickUnusedId(){
int range=9;
int[] array=new int[range];
int select=painter.randomNonNegative(range);
for(int i=0;i<range;i++){
    array[i]=0;
    for(int j=0;j<5;j++){ 
        if(cardStats[j][0]!=-1){
            if(cardStats[j][1]==i){
                array[i]=1;
                break;
            }
        }
    }
    for(int k=0;k<screenVars[1];k++){
        if(rivalScores[k][1]==i){
            array[i]=1;
            break;
        }
    }
}
int result=range;
int count=0;
while(count<select){
  result=result+1;
 if(result>=range){result=0;}
 if(array[result]==0){
    count=count+1;
 }
}
return result;

}
public int findIndex(int[] array,int beg,int len,int value,int n){
int result=-1;
    for(int i=beg;i<beg+len;i++){
    if(array[i]==value){
        result=i;
        break;
    }
}
if(result==-1){return result;}
int count=0;
while(count<n){
for(int i=beg;i<beg+len;i++){
    if(array[i]==value){
        count=count+1;
        result=i;
        if(count>=n){break;}
    }
}
} 
return result-beg;
}
public int findByteIndex(byte[] array,int beg,int len,byte value,int n){
int result=-1;
    for(int i=beg;i<beg+len;i++){
    if(array[i]==value){
        result=i;
        break;
    }
}
if(result==-1){return result;}
int count=0;
while(count<n){
for(int i=beg;i<beg+len;i++){
    if(array[i]==value){
        count=count+1;
        result=i;
        if(count>=n){break;}
    }
}
} 
return result-beg;
}
public int getYear(int week){return week/48;}
public int getMonth(int week){return (week%48)/4;}
public int getWeekInMonth(int week){return week%4;}
public boolean isHarvestWeek(){
int ri=playerStats[2]%48;
if(ri==4){return true;}
if(ri==12){return true;}
if(ri==20){return true;}
if(ri==28){return true;}
if(ri==36){return true;}
if(ri==44){return true;}
return false;
}
public String currentDateText(){
return(formatDate(playerStats[2]));
}
public String formatDate(int week){
if(week==-1){return "第—-年—-月—-週";}
int year=getYear(week);
int month=getMonth(week);
int weeks=getWeekInMonth(week);
String w=labels[0];
w=w+"第";
if(year+1<10){
w=w+" ";    
}
w=w+(year+1);
w=w+" 年";
if(month+1<10){
w=w+" ";    
}
w=w+(month+1);
w=w+"月";
if(weeks+1<10){
w=w+" ";    
}
w=w+(weeks+1);
w=w+"週";
return w;
}
public int getFavourLevel(int mo){
int k=0;
for (int j=0;j<5;j++){
if(cardStats[mo][5]>=coords[143+j]){
k=j;    
}
}
return k;    
}
public int findFavouriteStaff(){
int topIndex=0;
int topCount=-1,count=0;
for(int i=0;i<5;i++){
    if(cardStats[i][5]>=topCount){
        if(cardStats[i][5]==topCount){
        count=count+1;
        }else{
        topCount=cardStats[i][5];
        count=0;
        topIndex=i;
        }
    }    
}
if(count!=0){
int pick=painter.randomNonNegative(count+1);
for(int i=0;i<5;i++){
    if(cardStats[i][5]==topCount){
        pick=pick-1;
        if(pick<0){
        return i;    }
    }    
}
  return topIndex;
}else{
  return topIndex;    
}
}
public void initContest(){
painter.setLock(2);
    painter.setSoftKeys(0, 0);
    nextState=0x1D00;
    contestStaff=0;
    contestPhase=0;
    contestScore=0;
    contestRound=0;
    rivalRank=playerStats[3]-1;
    rivalIndex=rivalRank;
    if(rivalRank<0){
        rivalRank=playerStats[3]+1;
        rivalIndex=0;
    }
    if(playerStats[3]<9){
     if(painter.randomNonNegative(100)>60){
        rivalRank=playerStats[3]+1;
        rivalIndex=rivalRank-1;
    } 
    }    
    contestTick=0;
    playMusic(6);    
}


    /**
     * Match scene driven by contestPhase. Phase 0 sets up, 1..4 pick one of five choices and confirm it, and
     * 5..6 slide the two panels in. Three rounds follow, then 13..16 show the result and leave the
     * scene.
     */

    public void updateContest() {
        int i2;
        switch (this.contestPhase) {
            case 0:
                // choose three entries into screenVars[3..5], flagging each one taken in screenVars[6..8]
                for (i2 = 0; i2 < 3; i2++) {
                    this.screenVars[6 + i2] = 0;
                }
                this.screenVars[3] = findIndex(this.screenVars, 6, 3, 0, this.painter.randomNonNegative(3));
                this.screenVars[6 + this.screenVars[3]] = 1;
                this.screenVars[4] = findIndex(this.screenVars, 6, 3, 0, this.painter.randomNonNegative(3));
                this.screenVars[6 + this.screenVars[4]] = 1;
                this.screenVars[5] = findIndex(this.screenVars, 6, 3, 0, this.painter.randomNonNegative(3));
                this.screenVars[6 + this.screenVars[5]] = 1;
                generateRivalStats(this.rivalRank);
                this.contestStaff = 0;
                this.contestPhase = 1;
                resetSlots();
                for (i2 = 0; i2 < 5; i2++) {
                    this.staffSprites[i2] = allocFromTable(0 + i2);
                    // coords[327..331] hold x and coords[332..336] hold y for the five choices.
                    // paintContest reuses them to frame the current choice.
                    setSlotPosition(this.staffSprites[i2], this.coords[327 + i2], this.coords[332 + i2]);
                    setSlotSequence(this.staffSprites[i2], 2);
                }
                this.painter.setLock(2);
                break;
            case 1:
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    this.contestPhase = 2;
                    return;
                } else {
                    this.dirtyMask = 12543;
                }
                break;
            case 2:
                if (this.painter.keyAction == 13) {
                    this.contestStaff = (this.contestStaff + 4) % 5;
                }
                if (this.painter.keyAction == 14) {
                    this.contestStaff = (this.contestStaff + 1) % 5;
                }
                if (this.painter.keyAction == 16) {
                    this.contestPhase = 3;
                    this.contestConfirmChoice = 1;
                    break;
                }
                break;
            case 3:
                if (this.painter.keyAction == 13 || this.painter.keyAction == 14) {
                    this.contestConfirmChoice = (this.contestConfirmChoice + 1) % 2;
                }
                if (this.painter.keyAction == 16) {
                    if (this.contestConfirmChoice == 0) {
                        this.contestPhase = 4;
                        break;
                    }
                    this.contestPhase = 2;
                    break;
                }
                break;
            case 4:
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    resetSlots();
                    // contestStaffSprite and rivalSprite hold slot handles from allocFromTable, not
                    // counts. Later phases change the slots' angles through them.
                    this.contestStaffSprite = allocFromTable(0 + this.contestStaff);
                    setSlotPosition(this.contestStaffSprite, 68, 59);
                    setSlotSequence(this.contestStaffSprite, 3);
                    setSlotMode(this.contestStaffSprite, 2);
                    this.rivalSprite = allocFromTable(15 + this.rivalIndex);
                    setSlotPosition(this.rivalSprite, 173, 197);
                    setSlotSequence(this.rivalSprite, 0);
                    setSlotMode(this.rivalSprite, 2);
                    this.contestPhase = 5;
                    // Both panels start at y 96. Phase 6 moves screenVars[32] up 4 and screenVars[33]
                    // down 2 per tick, so they settle at 7 and 143 after 23 and 24 ticks.
                    this.screenVars[32] = 96;
                    this.screenVars[33] = 96;
                    break;
                }
                break;
            case 5:
                updateSlots();
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    this.contestPhase = 6;
                    break;
                }
                break;
            case 6:
                updateSlots();
                // slide both panels toward their resting places; a key press snaps them there
                int[] iArr = this.screenVars;
                iArr[32] = iArr[32] - 4;
                iArr = this.screenVars;
                iArr[33] = iArr[33] + 2;
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    this.screenVars[32] = 7;
                    this.screenVars[33] = 143;
                }
                if (this.screenVars[32] <= 7) {
                    this.screenVars[32] = 7;
                }
                if (this.screenVars[33] >= 143) {
                    this.screenVars[33] = 143;
                }
                if (this.screenVars[32] <= 7 && this.screenVars[33] >= 143) {
                    this.contestPhase = 9;
                    int x2 = 135;
                    int y2 = 63;
                    for (int i = 0; i < 10; i++) {
                        this.screenVars[11 + i] = allocFromTable(13);
                        setSlotPosition(this.screenVars[11 + i], x2, y2);
                        setSlotSequence(this.screenVars[11 + i], 3);
                        x2 += 16;
                        if (i == 4) {
                            x2 = 135;
                            y2 += 16;
                        }
                    }
                    x2 = 15;
                    y2 = 198;
                    for (int i = 0; i < 10; i++) {
                        this.screenVars[21 + i] = allocFromTable(13);
                        setSlotPosition(this.screenVars[21 + i], x2, y2);
                        setSlotSequence(this.screenVars[21 + i], 3);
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
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    this.contestPhase = 8;
                    setSlotSequence(this.contestStaffSprite, 12);
                    setSlotSequence(this.rivalSprite, 1);
                    this.contestTick = 0;
                    break;
                }
                break;
            case 8:
                updateSlots();
                this.contestTick++;
                if (this.contestTick >= 14) {
                    this.contestTick = 0;
                    setSlotSequence(this.contestStaffSprite, 12);
                    setSlotSequence(this.rivalSprite, 1);
                    this.contestPhase = 11;
                    break;
                }
                break;
            case 9:
                updateSlots();
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    this.contestPhase = 10;
                    break;
                }
                break;
            case 10:
                updateSlots();
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    this.contestPhase = 7;
                    this.litCount = 0;
                    this.contestTick = 0;
                    break;
                }
                break;
            case 11:
                updateSlots();
                this.contestTick++;
                // Counters light one every three ticks. litCount runs 1..10 for the ten counters, and
                // on reaching 11 (after 33 ticks) the round is decided. A score of 7 lights
                // counters 0..6, so any score above 10 looks the same as 10.
                if (this.contestTick >= 3) {
                    this.contestTick = 0;
                    this.litCount++;
                    if (this.litCount <= 10) {
                        // light one more counter on each side while its score reaches it
                        int iIndex = 2 + this.screenVars[3 + this.contestRound];
                        // Counter litCount-1 lights when the score exceeds it. screenVars[11..20] are
                        // the player's counters and screenVars[21..30] the rival's. The rival score
                        // is always read from row 0.
                        if (this.cardStats[this.contestStaff][iIndex] > this.litCount - 1) {
                            setSlotSequence(this.screenVars[11 + this.litCount - 1], 4);
                        }
                        if (this.rivalScores[0][iIndex] > this.litCount - 1) {
                            setSlotSequence(this.screenVars[21 + this.litCount - 1], 4);
                            break;
                        }
                        break;
                    } else {
                        this.contestPhase = 12;
                        this.roundResult = 0;
                        int iIndex2 = 2 + this.screenVars[3 + this.contestRound];
                        // contestScore keeps the net result over the rounds, +1 per win and -1 per loss.
                        // roundResult holds only this round's outcome, which paintContest shows in
                        // phase 12.
                        if (this.cardStats[this.contestStaff][iIndex2] > this.rivalScores[0][iIndex2]) {
                            this.contestScore++;
                            this.roundResult = 1;
                        }
                        if (this.cardStats[this.contestStaff][iIndex2] < this.rivalScores[0][iIndex2]) {
                            this.contestScore--;
                            this.roundResult = -1;
                        }
                        if (this.cardStats[this.contestStaff][iIndex2] == this.rivalScores[0][iIndex2]) {
                            // a tie goes against the player when the player's level is above the rival's
                            if (this.playerStats[3] > this.rivalRank) {
                                this.contestScore--;
                                this.roundResult = -1;
                                break;
                            }
                            this.contestScore++;
                            this.roundResult = 1;
                            break;
                        }
                    }
                }
                break;
            case 12:
                updateSlots();
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    this.contestPhase = 9;
                    // contestRound counts finished rounds, and after the third the match moves to the
                    // result.
                    this.contestRound++;
                    if (this.contestRound >= 3) {
                        if (this.contestScore > 0) {
                        }
                        this.contestPhase = 13;
                    }
                    // screenVars[11..30] hold both sides' counters. All go back to angle 3 so the
                    // next round starts unlit.
                    for (i2 = 0; i2 < 20; i2++) {
                        setSlotSequence(this.screenVars[11 + i2], 3);
                    }
                    setSlotSequence(this.contestStaffSprite, 3);
                    setSlotSequence(this.rivalSprite, 0);
                    break;
                }
                break;
            case 13:
                updateSlots();
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    resetSlots();
                    this.contestPhase = 14;
                    short doCheck = 0;
                    if (this.contestScore == 0) {
                    }
                    if (this.contestScore > 0) {
                        // The prize is added only when contestScore ends above zero. Phase 15 shows the
                        // same coords entry as the amount.
                        doCheck = this.coords[122 + this.playerStats[3]];
                    }
                    this.playerStats[0] += doCheck;
                    break;
                }
                break;
            case 14:
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    this.contestPhase = 16;
                    if (this.contestScore > 0) {
                        this.contestPhase = 15;
                        break;
                    }
                }
                break;
            case 15:
                if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                    this.contestPhase = 16;
                    break;
                }
                break;
            case 16:
                startDefaultTransition(0, 1, 10, this.contestReturnState);
                this.painter.setLock(2);
                break;
        }
        this.dirtyMask = 12543;
    }

    public void paintContest(Graphics g) {
        switch (this.contestPhase) {
            case 1:
            case 2:
            case 3:
            case 4:
                paintBoard(g, 1);
                for (int i = 0; i < 240; i += 40) {
                    this.painter.drawImageRelative(g, this.images[63], i, 66, 20, 1);
                }
                drawTopBar(g, 1);
                drawHeading(g, this.labels[152], 1, 1);
                this.painter.drawImageClippedRelative(g, this.images[55], 0, 29, 72, 29, 6, 81, 20, 1);
                drawActors(g, 1);
                if (this.contestPhase != 1) {
                    // The frame sits 48 px above the slot position that updateContest gave the
                    // chosen entry.
                    drawBobbingArrow(g, this.coords[327 + this.contestStaff], this.coords[332 + this.contestStaff] - 48, 1, 3, 1);
                }
                this.painter.setColor(g, 16777215);
                this.painter.drawStringRelative(g, this.labels[58 + this.contestStaff], 40, 97, 3, 1);
                drawMessageWindow(g, 1);
                if (this.contestPhase == 1) {
                    drawCaptionAlt(g, this.labels[63]);
                    drawPortrait(g, 5, -1, 1);
                    this.painter.setColor(g, 16777215);
                    drawMessageLine(g, this.labels[383], 0);
                    drawMessageLine(g, this.labels[384], 1);
                    drawNextPageMark(g, true, 1);
                }
                if (this.contestPhase == 2) {
                    drawStatBars(g, this.contestStaff, 1);
                }
                if (this.contestPhase == 3) {
                    drawPortrait(g, 5, -1, 1);
                    drawYesNoPrompt(g, this.labels[385], this.contestConfirmChoice, 1);
                }
                if (this.contestPhase == 4) {
                    int mode = -1;
                    if (this.contestStaff == 0) {
                        mode = 3;
                    }
                    if (this.contestStaff == 1) {
                        mode = 2;
                    }
                    if (this.contestStaff == 2) {
                        mode = 3;
                    }
                    drawPortrait(g, this.contestStaff, mode, 1);
                    drawCaptionAlt(g, this.labels[58 + this.contestStaff]);
                    int row = 386 + (this.contestStaff * 3);
                    this.painter.setColor(g, 16777215);
                    for (int i2 = 0; i2 < 3; i2++) {
                        this.painter.setColor(g, 16777215);
                        drawMessageLine(g, this.labels[row + i2], i2);
                    }
                    drawNextPageMark(g, true, 1);
                    return;
                }
                return;
            case 5:
                paintStatusPanel(g);
                drawBanner(g, 0, 1);
                return;
            case 6:
                paintStatusPanel(g);
                return;
            case 7:
                paintStatusPanel(g);
                drawBanner(g, 1, 1);
                return;
            case 8:
                paintStatusPanel(g);
                drawBanner(g, 2, 1);
                return;
            case 9:
                paintStatusPanel(g);
                drawBar(g, 120, 6, 1);
                this.painter.setColor(g, 16777215);
                this.painter.drawStringRelative(g, new StringBuffer().append("\u7b2c").append(this.contestRound + 1).append("\u6b21\u6bd4\u8cfd").toString(), 120, 120, 3, 1);
                return;
            case 10:
                paintStatusPanel(g);
                drawBar(g, 120, 6, 1);
                this.painter.setColor(g, 16777215);
                this.painter.drawStringRelative(g, new StringBuffer().append("\u554f\u984c\u300c").append(this.labels[139 + this.screenVars[3 + this.contestRound]]).append("\u300d").toString(), 120, 120, 3, 1);
                return;
            case 11:
                paintStatusPanel(g);
                drawBanner(g, 2, 1);
                return;
            case 12:
                paintStatusPanel(g);
                if (this.roundResult == -1) {
                    drawBanner(g, 4, 1);
                    return;
                } else {
                    drawBanner(g, 3, 1);
                    return;
                }
            case 13:
                paintStatusPanel(g);
                if (this.contestScore > 0) {
                    drawBanner(g, 3, 1);
                    return;
                } else {
                    drawBanner(g, 4, 1);
                    return;
                }
            case 14:
                drawPanels(g, true, false, true, false, 1);
                int mode2 = 1;
                int row2 = 401 + (this.contestStaff * 3);
                if (this.contestScore == 0) {
                    row2 = 431 + (this.contestStaff * 3);
                    mode2 = 0;
                }
                if (this.contestScore < 0) {
                    row2 = 416 + (this.contestStaff * 3);
                    mode2 = 2;
                }
                drawPortrait(g, this.contestStaff, mode2, 1);
                drawCaptionAlt(g, this.labels[58 + this.contestStaff]);
                this.painter.setColor(g, 16777215);
                for (int i = 0; i < 3; i++) {
                    this.painter.setColor(g, 16777215);
                    drawMessageLine(g, this.labels[row2 + i], i);
                }
                drawNextPageMark(g, true, 1);
                return;
            case 15:
                drawPanels(g, true, false, true, false, 1);
                drawPortrait(g, 5, 1, 1);
                drawCaptionAlt(g, this.labels[63]);
                this.painter.setColor(g, 16777215);
                drawMessageLine(g, new StringBuffer().append(new StringBuffer().append("\u734e\u91d1").append(this.coords[122 + this.playerStats[3]]).toString()).append("\u842c\u5143\uff01").toString(), 0);
                drawMessageLine(g, "\u5f97\u5230\u4e86\uff01", 1);
                drawNextPageMark(g, true, 1);
                return;
            default:
                return;
        }
    }

    public void paintStatusPanel(Graphics g) {
        paintBoard(g, 1);
        this.painter.drawImageRelative(g, this.images[72], 8, 31, 20, 1);
        this.painter.drawImageRelative(g, this.images[72], 112, 169, 20, 1);
        this.painter.setColor(g, 16777215);
        this.painter.fillRectRelative(g, 120, 120, 240, 40, 3, 1);
        int x1 = 128;
        int y1 = this.screenVars[32];
        this.painter.drawImageRelative(g, this.images[56], x1, y1, 20, 1);
        this.painter.setColor(g, 16777215);
        this.painter.drawStringRelative(g, new StringBuffer().append(this.labels[221]).append(this.playerStats[3] + 1).toString(), x1 + 52 + 1, y1 + 15 + 2, 3, 1);
        this.painter.drawStringRelative(g, this.labels[42], x1 + 52, y1 + 34 + 7, 3, 1);
        int x2 = 8;
        int y2 = this.screenVars[33];
        this.painter.drawImageRelative(g, this.images[56], x2, y2, 20, 1);
        this.painter.setColor(g, 16777215);
        this.painter.drawStringRelative(g, new StringBuffer().append(this.labels[221]).append(this.rivalRank + 1).toString(), x2 + 52 + 1, y2 + 15 + 2, 3, 1);
        this.painter.drawStringRelative(g, this.labels[212 + this.rivalIndex], x2 + 52, y2 + 34 + 8, 3, 1);
        drawActorShadows(g, this.images[21], 1);
        drawActors(g, 1);
    }

    public void paintBoard(Graphics g, int flip) {
        this.painter.drawImageRelative(g, this.images[61], 0, 0, 20, flip);
        this.painter.drawImageRelative(g, this.images[61], 80, 0, 20, flip);
        this.painter.drawImageRelative(g, this.images[61], 0, 80, 20, flip);
        this.painter.drawImageRelative(g, this.images[64], 160, 0, 20, flip);
        this.painter.drawImageRelative(g, this.images[64], 80, 80, 20, flip);
        this.painter.drawImageRelative(g, this.images[64], 0, 160, 20, flip);
        this.painter.drawImageRelative(g, this.images[60], 160, 80, 20, flip);
        this.painter.drawImageRelative(g, this.images[60], 80, 160, 20, flip);
        this.painter.drawImageRelative(g, this.images[60], 160, 160, 20, flip);
    }

    public void initEmptyScreen() {
        this.painter.setLock(2);
        this.painter.setSoftKeys(5, 0);
        this.nextState = 7936;
        this.dirtyMask = 12543;
    }

    public void updateEmptyScreen() {
    }

    public void paintEmptyScreen(Graphics g) {
    }

    public void showProfileSprite(int kind) {
        resetSlots();
        int idx = allocFromTable(0 + kind);
        setSlotPosition(idx, 28, 224);
        setSlotSequence(idx, 7);
        setSlotMode(idx, 2);
    }

    public void drawStaffProfile(Graphics g, int kind, int level, boolean withSticks, boolean withArrows) {
        int step = this.painter.fontHeight + 4;
        if (level == 0) {
            drawFramed(g, 1);
            drawHeading(g, this.labels[143], 1, 1);
            int labelX = 40;
            int rowY = 64 + step;
            this.painter.setColor(g, 0);
            this.painter.drawStringRelative(g, this.labels[74 + kind], labelX, rowY, 6, 1);
            int rowY3 = rowY + step + step;
            String hdr = this.labels[135];
            this.painter.drawStringRelative(g, hdr, labelX, rowY3 - 22, 6, 1);
            int iconX = labelX + this.painter.font.stringWidth(hdr);
            // The highlighted icon counts from the right: getFavourLevel 0 marks the fifth icon and 4
            // the first. A value outside 0..4 highlights none.
            int denom = 4 - getFavourLevel(kind);
            // five level icons, the current one drawn highlighted on top
            for (int i = 0; i < 5; i++) {
                this.painter.drawImageClippedRelative(g, this.images[68], 0 + (i * 12), 12, 12, 12, iconX, rowY3 - step, 6, 1);
                if (i == denom) {
                    this.painter.drawImageClippedRelative(g, this.images[68], 0 + (i * 12), 0, 12, 12, iconX, rowY3 - step, 6, 1);
                }
                iconX += 13;
            }
            this.painter.setColor(g, 0);
            rowY = rowY3;
            // each stat row: full icons for every two points, a half icon for an odd point, then empty ones up to five
            for (int i = 0; i < 3; i++) {
                labelX = 40;
                this.painter.drawStringRelative(g, this.labels[136 + i], labelX, rowY, 6, 1);
                int startX = labelX + this.painter.font.stringWidth(this.labels[136 + i]);
                int fullCount = this.cardStats[kind][2 + i] / 2;
                int icon;
                for (icon = 0; icon < fullCount; icon++) {
                    this.painter.drawImageClippedRelative(g, this.images[69], 0, 0, 12, 12, startX, rowY, 6, 1);
                    startX += 13;
                }
                if (this.cardStats[kind][2 + i] % 2 == 1) {
                    this.painter.drawImageClippedRelative(g, this.images[69], 12, 0, 12, 12, startX, rowY, 6, 1);
                    startX += 13;
                    icon++;
                }
                this.painter.setColor(g, 0);
                while (icon < 5) {
                    this.painter.drawImageClippedRelative(g, this.images[69], 24, 0, 12, 12, startX, rowY, 6, 1);
                    startX += 13;
                    icon++;
                }
                rowY += step;
            }
            drawPortrait(g, kind, 0 + this.coords[37 + getFavourLevel(kind)], 1);
            drawActorShadows(g, this.images[21], 1);
            drawActors(g, 1);
        } else {
            drawTiledBackground(g, 1);
            drawFrameTiles(g, 8, 8, 224, 224, 1);
            drawPortrait(g, kind, 0 + this.coords[37 + getFavourLevel(kind)], 1);
            this.painter.setColor(g, 0);
            int textX = 32;
            int textY = 38;
            int lineCount = 11;
            int firstLine = 446 + (lineCount * kind);
            // each entry has eleven text lines: 0..5 normally, 6..10 in hard mode
            if (!this.hardMode) {
                for (int line = 0; line < lineCount - 5; line++) {
                    this.painter.drawStringRelative(g, this.labels[firstLine + line], textX, textY, 6, 1);
                    textY += step;
                }
            } else if (this.hardMode) {
                for (int line = 6; line < lineCount; line++) {
                    this.painter.drawStringRelative(g, this.labels[firstLine + line], textX, textY, 6, 1);
                    textY += step;
                }
            }
        }
        if (withSticks) {
            int i = 0;
            if (this.blinkTick % 8 < 4) {
                i = 0 + 2;
            }
            drawArrow(g, i, 120, 3, 6, 1);
            i = 240;
            if (this.blinkTick % 8 < 4) {
                i = 240 - 2;
            }
            drawArrow(g, i, 120, 2, 10, 1);
        }
        if (withArrows) {
            if (level == 0) {
                int i = 120;
                int i2 = 230;
                if (this.blinkTick % 8 < 4) {
                    i2 = 230 + 2;
                }
                drawArrow(g, i, i2, 1, 33, 1);
            } else {
                int i = 120;
                int i2 = 10;
                if (this.blinkTick % 8 < 4) {
                    i2 = 10 - 2;
                }
                drawArrow(g, i, i2, 0, 17, 1);
            }
        }
    }


	public static final int BUFFER_STATE_INFO_PAGE = 6;

	public int scrollX;
	public int txtWidth;
	public int creditLabel;
	public int creditPage;
	public int creditSprite;
	public int scrollPhase;
	public int pauseTimer;
	public int param;
	public int scrollPos;
	public int wavPlaying;
	public int currentState;
	public int difficulty;
	public int subState;
	public int newRecordIndex;
	public int day;

	public void drawRankingPage(Graphics graphics, int param) {
		if (bufferState != BUFFER_STATE_INFO_PAGE) {
			drawFramed(screenGraphics, 0);
			drawHeading(screenGraphics, labels[144], 1, 0);
			bufferState = BUFFER_STATE_INFO_PAGE;
		}
		painter.drawImageRelative(graphics, backgroundImage, 0, 0, 20, 1);
		int lineHeight = painter.fontHeight + 2;
		if (!hardMode) {
			int itemCount = 5;
			int row = 0;
			int x = 40;
			int y = 136 - (lineHeight * (itemCount-1))/2;
			String text;
			for(int i=0, suffix=0; i<5; i++) {
				text = labels[121 + i];

				if (playerStats[3] == i) {
					text += labels[42];
					GraphicsDrawer.setColor(graphics, 16711680);
				} else {
					text += labels[212 + suffix];
					suffix++;
					GraphicsDrawer.setColor(graphics, 0);
				}
				if (i >= param) {
					painter.drawStringRelative(graphics, text, x, y, 6, 1);
					graphics.drawString("1 / 2", 120, 233, 17);
					y += lineHeight;
					row++;
				}
				if(row >= itemCount) {
					break;
				}
			}
		} else if (hardMode) {
			int itemCount = 5;
			int row = 0;
			int x = 40;
			int y = 136 - (lineHeight * (itemCount-1))/2;
			String text;
			// Page 2 goes on with the rivals after the four or five on page 1.
			for(int i=5, suffix=playerStats[3] < 5 ? 4 : 5; i<10; i++) {
				text = labels[121 + i];
				if (playerStats[3] == i) {
					text += labels[42];
					GraphicsDrawer.setColor(graphics, 16711680);
				} else {
					text += labels[212 + suffix];
					suffix++;
					GraphicsDrawer.setColor(graphics, 0);
				}
				if (i >= param) {
					painter.drawStringRelative(graphics, text, x, y, 6, 1);
					GraphicsDrawer.setColor(graphics, 0);
					graphics.drawString("2 / 2", 120, 233, 17);
					y += lineHeight;
					row++;
				}
				if(row >= itemCount) {
					break;
				}
			}
		}
	}
	
	public void drawCollectionPage(Graphics graphics, int param) {
		if (bufferState != BUFFER_STATE_INFO_PAGE) {
			drawFramed(screenGraphics, 0);
			drawHeading(screenGraphics, labels[148],1,0);
			bufferState = BUFFER_STATE_INFO_PAGE;
		}
		painter.drawImageRelative(graphics, backgroundImage, 0, 0, 20, 1);

		int lineHeight = painter.fontHeight + 2;
		int itemCount = 10;
		int x = 0;
		int y = 136 - (lineHeight * (itemCount-1))/2;
		int row = 0;
		int idx = 0;
		String text;

		// paint only one page of six items
		idx = param * 6;
		for (; row < 6; row++, idx++) {
			GraphicsDrawer.setColor(graphics, 0);

			// The last page has two rows past the 136 items; they stay empty.
			if (idx < 136 && owned[idx] != 0) {
				x = 40;
				// cellData holds eight shorts per item: field 0 is the cost and field 7 is the icon
				// index.
				int offset = idx * 8;
				int index = cellData[offset + 7];
				if(index<0) { index = 0; }
				// icon
				painter.drawImageClippedRelative(graphics, images[70], 12*index, 0, 12, 12, x-5, y+42, 6, 1);
				x += 13;
				// name
				text = labels[2200 + idx];
				painter.drawStringRelative(graphics, text, x-5, y+42, 6, 1);

				// cost
				x = 208;
				text = new StringBuffer().append("")
						.append((int)cellData[offset + 0]).toString();
				text = new StringBuffer().append(text).append("\u842c\u5143").toString();
				painter.drawStringRelative(graphics, text, x, y+42, 10, 1);
			} else if (idx < 136) {
				int t = 120;
				text = labels[7];
				painter.drawStringRelative(graphics, text, t, y+42, 3, 1);
			}

			y += lineHeight;
		}

		// draw paging, on the row under the six items
		text = new StringBuffer().append("").append(param+1).toString();
		text = new StringBuffer().append(text).append("/").toString();
		text = new StringBuffer().append(text).append(23).toString();
		painter.drawStringRelative(graphics, text, 120, y+42, 3, 1);

		// draw arrows
		x = 0;
		if (blinkTick%8 < 4) {
			x = x + 2;
		}
		y = 136;
		drawArrow(graphics, x, y, 3, 6, 1);
		x = 240;
		if (blinkTick%8 < 4) {
			x = x - 2;
		}
		drawArrow(graphics, x, y, 2, 10, 1);
	}
	
	public void drawRecordsPage(Graphics graphics, int param) {
		int lineHeight;

		drawFramed(graphics, 1 /* frame */);
		drawHeading(graphics, labels[149],1,1);
		
		// lineHeight = font height + line spacing
		lineHeight = painter.fontHeight + 2;

		if (!hardMode) {
			int itemCount = 5;
			int x = 120;
			int y = 136 - (lineHeight * (itemCount-1))/2;
			for(int i=0; i<5; i++) {
				String text = labels[121 + i];
				// blink the selected row
				GraphicsDrawer.setColor(graphics, 0);
				if (i == param && (blinkTick % 20) < 10) {
					GraphicsDrawer.setColor(graphics, 16711680);
				}
				text = text + formatDate(records[i]);
				painter.drawStringRelative(graphics, text, x, y, 3, 1);
				graphics.drawString("1 / 2", 120, 233, 17);
				y += lineHeight;
			}
		} else if (hardMode) {
			int itemCount = 5;
			int x = 120;
			int y = 136 - (lineHeight * (itemCount-1))/2;
			for(int i=5; i<10; i++) {
				String text = labels[121 + i];
				// blink the selected row
				GraphicsDrawer.setColor(graphics, 0);
				if (i == param && (blinkTick % 20) < 10) {
					GraphicsDrawer.setColor(graphics, 16711680);
				}
				text = text + formatDate(records[i]);
				painter.drawStringRelative(graphics, text, x, y, 3, 1);
				graphics.drawString("2 / 2", 120, 233, 17);
				y += lineHeight;
			}
		}
	}
	
	public void drawShopPanel(Graphics graphics, int param, boolean disabled, boolean disabled2, int param3, int param4) {
		boolean flash = false;
		// initial screen
		if(bufferState < 63) {
			drawAllFrames(screenGraphics, 0);
			this.drawHeading(screenGraphics, labels[151], 1, 0);
			drawPortrait(screenGraphics, (int)6-1, -1, 0);
			flash = true;
			bufferState = 63;
		}
		if(bufferState == 64) {
			drawPanels(screenGraphics, false, false, false, true, 0);
			drawPortrait(screenGraphics, (int)6-1, -1, 0);
			flash = true;
			bufferState = 63;
		}
		if(flash) {
			// [item list]
			if(param3 == 0) {
				int lineHeight = painter.fontHeight + 2;
				int iy = 96 - (lineHeight*(3-1))/2;
				int i = 0;
				// Rows left at -1 stay empty.
				while(i < visibleCount && listedItems[i] != -1) {
					int x = 40;
					int idx = listedItems[i];
					int offset = idx * 8;
					GraphicsDrawer.setColor(screenGraphics, 0);
					if(playerStats[0] < cellData[offset + 0]) {
						GraphicsDrawer.setColor(screenGraphics, 10066329);
					}
					if(!disabled2 && owned[idx] != 0) {
						GraphicsDrawer.setColor(screenGraphics, 10066329);
					}
					if(disabled2 && owned[idx] != 0) {
						GraphicsDrawer.setColor(screenGraphics, 255);
					}
					// icon
					int index = cellData[offset + 7];
					if(index<0) { index = 0; }
					painter.drawImageClippedRelative(screenGraphics, images[70], 12*index, 0, 12, 12, x-5, iy, 6, 0);
					x += 13;
					// item's name
					String text = labels[2200 + idx];
					painter.drawStringRelative(screenGraphics, text, x-5, iy, 6, 0);
					// item's cost
					x = 213;
					text = new StringBuffer().append("")
							.append((int)cellData[offset + 0]).toString();
					text = new StringBuffer().append(text).append("\u842c\u5143").toString();
					if(owned[idx] != 0) {
						if(!disabled2) {
							text = "\u5df2\u8cfc\u5165";
							GraphicsDrawer.setColor(screenGraphics, 16711680);
						} else {
							GraphicsDrawer.setColor(screenGraphics, 255);
						}
					}
					painter.drawStringRelative(screenGraphics, text, x, iy, 10, 0);
					i++;
					iy += lineHeight;
				}
				GraphicsDrawer.setColor(screenGraphics, 16777215);
				drawTextRowLow(screenGraphics, "\u8cb7\u54ea\u4e00\u500b\u5462?", 0, 0);
				drawTextRowLow(screenGraphics, "\u6240\u64c1\u6709\u7684\u91d1\u984d\uff1a", 1, 0);
				String text = new StringBuffer().append("    ")
						.append(playerStats[0]).toString();
				text = new StringBuffer().append(text).append("\u842c\u5143").toString();
				drawTextRowLow(screenGraphics, text, 2, 0);
			} else {
				int lineHeight = painter.fontHeight + 2;
				int itemCount = 5;
				int x = 40;
				int iy = 96 - (lineHeight*(itemCount-1))/2 + lineHeight;
				// In confirm mode param indexes listedItems rather than the cell table.
				int idx = listedItems[param];
				int offset = idx * 8;
				// icon
				int index = cellData[offset + 7];
				if(index<0){index=0;}
				painter.drawImageClippedRelative(screenGraphics, images[70], 12*index, 0, 12, 12, x-10, iy, 6, 0);
				x += 13;
				GraphicsDrawer.setColor(screenGraphics, 0);
				// item's name
				String text = labels[2200 + idx];
				painter.drawStringRelative(screenGraphics, text, x-10, iy, 6, 0);
				// item's cost
				text = new StringBuffer().append("")
						.append((int)cellData[offset + 0]).toString();
				text = new StringBuffer().append(text).append("\u842c\u5143").toString();
				painter.drawStringRelative(screenGraphics, text, 210, iy, 10, 0);
				// money owned
				iy += lineHeight*2;
				text = new StringBuffer().append("\u6240\u64c1\u6709\u7684\u91d1\u984d\uff1a").append(playerStats[0]).toString();
				text = new StringBuffer().append(text).append("\u842c\u5143").toString();
				painter.drawStringRelative(screenGraphics, text, x-20, iy, 6, 0);
			}
		}
		
		// buffer ==> screen
		painter.drawImageRelative(graphics, backgroundImage, 0, 0, 20, 1);
		if(param3 == 0) {
			int lineHeight = painter.fontHeight + 2;
			int iy = 96 - (lineHeight*(3-1))/2;
			int i = 0;
			while(i < visibleCount) {
				int x = 40;
				if(i == param) {
					drawArrow(graphics, x-5, iy, 2, 10, 1);
				}
				i++;
				iy += lineHeight;
			}
			if(disabled) {
				int x = 0;
				// arrows
				drawBobbingArrow(graphics, x, 96, 3, 6, 1);
				drawBobbingArrow(graphics, 240, 96, 2, 10, 1);
			}
		} else {
			GraphicsDrawer.setColor(graphics, 16777215);
			// Purchase this?
			drawYesNoPrompt(graphics, "\u8cb7\u9019\u500b\u55ce\uff1f", param4, 1);
		}
	}
	
	public void drawStatBars(Graphics graphics, int statIdx, int finalState) {
		drawPortrait(graphics, 0 + statIdx, 0 + coords[37 + getFavourLevel(statIdx)], 1);
		
		int x2 = 42;
		// first line of the stat bars
		int y2 = 180;
		// line spacing
		int lw = 17;
		String text = labels[135];

		drawButtonImage(graphics, 0, 0, 40, y2+35, 24, 12, false);

		int x3 = x2 + (painter.font.stringWidth(text)+5);
		int div = 4 - getFavourLevel(statIdx);
		for (int wk = 0; wk < 5; wk++) {
			painter.drawImageClippedRelative(graphics, images[68], 0+(wk*12), 12, 12, 12, x3, y2, 6, 1);
			if (wk == div) {
				painter.drawImageClippedRelative(graphics, images[68], 0+(wk*12), 0, 12, 12, x3, y2, 6, 1);
			}
			x3 += 13;
		}
		y2 = y2+lw;
		drawButtonImage(graphics, 24, 0, 40, y2+27+10, 24, 12, false);
		drawButtonImage(graphics, 48, 0, 40, y2+27+27, 24, 12, false);
		drawButtonImage(graphics, 72, 0, 40, y2+27+40, 24, 12, false);
		
		for(int i2 = 0; i2 < 3; i2++) {
			int x4 = 42 + painter.font.stringWidth(labels[136+i2]);
			int wk = cardStats[statIdx][2+i2]/2;
			int count = 0;
			// full icons
			while(count < wk) {
				painter.drawImageClippedRelative(graphics, images[69], 0, 0, 12, 12, x4, y2, 6, 1);
				x4 += 13;
				++count;
			}
			// half icon
			if(cardStats[statIdx][2+i2]%2 == 1) {
				painter.drawImageClippedRelative(graphics, images[69], 12, 0, 12, 12, x4, y2, 6, 1);
				x4 += 13;
				count++;
			}
			// empty icons
			while(count < 5) {
				painter.drawImageClippedRelative(graphics, images[69], 24, 0, 12, 12, x4, y2, 6, 1);
				x4 += 13;
				count++;
			}
			y2 = y2+lw;
		}
		
	}
		
	public void initMorningScript() {
		painter.setLock(2);
		painter.setSoftKeys(5,  0);
		nextState = 12800;

		startScript(611, 1 /* timer */, -1);

		dirtyMask = 12543;
	}
	
	public void updateMorningScript() {
		boolean proceed = this.runScript();

		if(painter.keyAction==17) proceed = true;
		if(proceed) {
			painter.setSoftKeys(0,  0);
			this.startDefaultTransition(0,  1, 10,  8192);
		}
	}
	
	public void paintMorningScript(Graphics g) {
		paintScript(g);
	}

	public void initEveningScript() {
		painter.setLock(2);
		painter.setSoftKeys(5,  0);
		nextState = 13312;

		startScript(681, 1 /* timer */, -1);
		
		updateStaffLevels();

		this.playMusic(2);

		dirtyMask = 12543;
	}

	public void updateEveningScript() {
		boolean proceed = this.runScript();

		if(painter.keyAction==17) proceed = true;
		if(proceed) {
			this.nextState = 8960;
		}
	}
	
	public void paintEveningScript(Graphics g) {
		paintScript(g);
	}
	
	public void initEnding() {
		this.startScript(97, 1 /* timer */, -1);

		painter.setLock(2);
		painter.setSoftKeys(5,  0);
		nextState = 6912;

		dirtyMask = 12543;

		this.subState = 0;

		this.playMusic(6);
	}
	
	public void updateEnding() {
		if(subState == 0) {
			boolean proceed = this.runScript();
			if(painter.keyAction==17) {
				proceed = true;
			}
			if(proceed) {
				// find the place of this result among the saved records
				this.newRecordIndex = -1;
				// Rankings are kept in ascending order with -1 marking an unused slot, so a score
				// takes the first empty slot or the first slot whose score is not smaller.
				// Example: {50, 80, -1, ...} with a score of 60 gives slot 1. If all ten are
				// filled and smaller, newRecordIndex stays -1 and nothing is inserted.
				for(int i = 0; i < 10; i++) {
					if(records[i] == -1) {
						this.newRecordIndex = i;
						break;
					}
					if(records[i] >= playerStats[2]) {
						this.newRecordIndex = i;
						break;
					}
				}
				if(this.newRecordIndex != -1) {
					// Shifting from the bottom up drops the old records[9] and frees newRecordIndex
					// for the new score.
					for(int i = 9; i > this.newRecordIndex; i--) {
						records[i] = records[i-1];
					}
					records[this.newRecordIndex] = playerStats[2];
				}
				saveRecords();
				// Anything bought this run is marked in collection, which is only ever set here,
				// never cleared.
				for(int i = 0; i < 136; i++) {
					if(owned[i] != 0) {
						collection[i] = 1;
					}
				}
				saveCollection();
				saveState(-1);
				subState = 1;
				return;
			}
		}
		if(subState == 1) {
			playMusic(0);
			subState = 2;
			creditPage = 0;
			creditLabel = 554;
			scrollX = 480;
			txtWidth = 0;
			for(int i = 0; i < 4; i++) {
				int width = painter.font.stringWidth(labels[creditLabel+i]);
				if(txtWidth < width) {
					txtWidth = width;
				}
			}
			this.resetSlots();
			if(coords[519+creditPage] != -1) {
				creditSprite = this.allocFromTable(0 + coords[519+creditPage]);
				this.setSlotPosition(creditSprite, scrollX-txtWidth-24, 100);
				this.setSlotSequence(creditSprite, 6);
			}

			scrollPhase = 0;

			painter.setSoftKeys(5, 0);
			this.startTransition(0,  0, 10, nextState, 16777215);
			return;
		}
		if(subState == 2) {
			this.updateSlots();

			// scroll each text page in from the right, faster while a key is held
			if(scrollPhase == 0 || scrollPhase == 2) {
				int speed = 1;
				if((painter.heldKeys & 0x10000) != 0x10000) {
					if((painter.heldKeys & 0x20) == 0x20) {
						speed = 2;
					}
				} else {
					speed = 2;
				}
				scrollX -= 6*speed;
				this.setSlotPosition(creditSprite, scrollX-txtWidth-24, 100);
				if(scrollPhase == 0 && scrollX <= 228) {
					if(coords[519+creditPage] != -1) {
						this.setSlotSequence(creditSprite, 12);
					}
					pauseTimer = 0;
					scrollPhase = 1;
				}
			}
			// pause in the middle of the screen
			if(scrollPhase == 1) {
				pauseTimer++;
				if(pauseTimer >= 20) {
					if(coords[519+creditPage] != -1) {
						setSlotSequence(creditSprite, 6);
					}
					scrollPhase = 2;
				}
			}
			// page has left the screen
			if(scrollX < 0) {
				scrollPhase = 0;
				creditPage++;
				if(creditPage >= 6) {
					this.subState = 3;
					return;
				}
				creditLabel = 554+creditPage*4;
				scrollX = 480;
				txtWidth = 0;
				for(int i = 0; i < 4; i++) {
					int width = painter.font.stringWidth(labels[creditLabel+i]);
					if(txtWidth < width) {
						txtWidth = width;
					}
				}
				this.resetSlots();
				if(coords[519+creditPage] != -1) {
					creditSprite = this.allocFromTable(0 + coords[519+creditPage]);
					this.setSlotPosition(creditSprite, scrollX-txtWidth-24, 100);
					this.setSlotSequence(creditSprite, 6);
				}
			}
			if(painter.keyAction==17) {
				this.subState = 6;
			}
			dirtyMask = 12543;
			return;
		}
		if(subState == 3) {
			scrollX = 240;
			this.resetSlots();
			for(int i = 0; i < 5; i++) {
				// The five sprites use screenVars[54] to [58]. Their table entries are at coords 526
				// to 530, x offsets at 531 to 535 and y at 536 to 540.
				screenVars[54+i] = this.allocFromTable(0 + coords[526+i]);
				this.setSlotPosition(screenVars[54+i], coords[531+i]+scrollX, coords[536+i]);
				this.setSlotSequence(screenVars[54+i], 6);
			}
			this.subState = 4;
			dirtyMask = 12543;
			return;
		}
		if(subState == 4) {
			this.updateSlots();
			int speed = 1;
			if((painter.heldKeys & 0x10000) == 0x10000) {
				speed = 2;
			}
			scrollX -= 6*speed;
			if(scrollX <= 0) {
				scrollX = 0;
				for(int i = 0; i < 5; i++) {
					this.setSlotPosition(screenVars[54+i], coords[531+i]+scrollX, coords[536+i]);
					this.setSlotSequence(screenVars[54+i], 12);
				}
				painter.setSoftKeys(0, 0);

				this.subState = 5;
				return;
			}
			for(int i = 0; i < 5; i++) {
				this.setSlotPosition(screenVars[54+i], coords[531+i]+scrollX, coords[536+i]);
			}
			if(painter.keyAction==17) {
				this.subState = 6;
			}
			dirtyMask = 12543;
			return;
		}
		if(subState == 5) {
			this.updateSlots();
			if(painter.keyAction==16) {
				this.subState = 6;
			}
			dirtyMask = 12543;
			return;
		}
		if(subState == 6) {
			this.resetSlots();
			subState = 8;
			if(this.newRecordIndex != -1) {
				subState = 7;
			}
			this.painter.resetInput();
			dirtyMask = 12543;
			this.painter.setSoftKeys(0,  0);
			return;
		}
		if(subState == 7) {
			if(painter.keyAction==16) {
				this.subState = 8;
			}
			dirtyMask = 12543;
			return;
		}
		if(subState == 8) {
			startDefaultTransition(0,  1,  10,  2048);
			return;
		}
	}
	
	public void paintEnding(Graphics g) {
		if(this.subState == 0) {
			paintScript(g);
		}
		if(this.subState == 2) {
			painter.drawImageRelative(g, this.images[6], 0, 0, 20, 1);
			int x = this.scrollX;
			int y = 100;
			for(int i = 0; i < 4; i++) {
				painter.drawStringRelative(g, this.labels[this.creditLabel+i], x, y, 10, 1);
				y += 20;
			}
			drawActors(g, 1);
		}
		if(this.subState == 4 || this.subState == 5) {
			painter.drawImageRelative(g, this.images[6], 0, 0, 20, 1);
			int x = this.scrollX;
			int y = 100;
			for(int i = 0; i < 4; i++) {
				painter.drawStringRelative(g, this.labels[578+i], x+120, y, 3, 1);
				y += 20;
			}
			drawActors(g, 1);
		}
		// The ranking page highlights newRecordIndex, which blinks only when it falls on the page the
		// difficulty shows.
		if(subState == 7) {
			drawRecordsPage(g, newRecordIndex);
		}
		if(subState == 8) {
		}
	}


    /*
     * cardTable holds 115 rows of 7 shorts and cellData holds 136 rows of 8 shorts; the array sizes
     * match those counts exactly.
     */

    public void assignCards() {
        playerStats[43] = -1;
        playerStats[44] = -1;
        playerStats[45] = -1;
        playerStats[46] = -1;
        playerStats[47] = -1;
        playerStats[48] = 0;
        boolean isBattle = false;
        if (painter.randomNonNegative(100) < 25)
            isBattle = true;
        visitOutcome = -3;
        for (int slot = 0; slot < 5; slot++) {
            cardStats[slot][8] = cardStats[slot][7];
        }
        for (int i = 0, cardUsage = 5; i < cardUsage; i++) {
            int availableCards = 0;
            if (isBattle && cardStats[i][5] <= 25) {
                playerStats[48] = 1;
                for (int j = 0; j < CARD_TABLE_ROWS; j++) {
                    int k = j * 7;
                    if (cardTable[k + 1] == -2 && i == cardTable[k]) {
                        playerStats[43 + i] = j;
                    }
                }
            }
            for (int j = 0; j < CARD_TABLE_ROWS; j++) {
                int k = j * 7;
                if (i == cardTable[k] && cardTable[k + 1] == -1) {
                    availableCards++;
                }
            }
            if (playerStats[43 + i] == -1) {
                int match = 0;
                for (; match < CARD_TABLE_ROWS; match++) {
                    int cardIndex = match * 7;
                    if (i == cardTable[cardIndex] && cardTable[cardIndex + 1] == playerStats[2] % 48) {
                        playerStats[43 + i] = match;
                    }
                }
            }
            if (playerStats[43 + i] == -1) {
                int pick = painter.randomNonNegative(availableCards);
                int match = 0;
                while (match < CARD_TABLE_ROWS) {
                    int cardIndex = match * 7;
                    if (i == cardTable[cardIndex] && cardTable[cardIndex + 1] == -1) {
                        pick--;
                        // A pick of 0 selects the first pool row and availableCards - 1 the last.
                        if (pick < 0) {
                            playerStats[43 + i] = match;
                            break;
                        }
                    }
                    match++;
                }
            }
        }
        if (playerStats[48] != 0) {
            playerStats[48] = painter.randomNonNegative(3) + 1;
        }
        playMusic(2);
        nextState = STATE_STAFF_VISIT;
        stage = 0;
    }

    public void updateStaffVisit() {
        if (stage == 0) {
            playerStats[38] = 100;
            playerStats[39] = 100;
            playerStats[40] = 100;
            playerStats[41] = 100;
            playerStats[42] = 0;
            currentStaff = 0;
            currentStage = 0;
            stage = 1;
        }
        int i;
        int k;
        if (stage == 1) {
            activeCount = 0;
            for (i = 0; i < 5; i++) {
                if (playerStats[43 + i] != -1) {
                    activeSlots[activeCount] = i;
                    activeCount++;
                }
            }
            visitCursor = 0;
            resetSlots();
            for (i = 0; i < activeCount; i++) {
                staffSprites[i] = allocFromTable(0 + activeSlots[i]);
                // Sprite positions are indexed by list position, matching coords[327 + visitCursor] in
                // paintStaffVisit.
                k = coords[327 + i];
                int j = coords[332 + i];
                setSlotPosition(staffSprites[i], k, j);
                setSlotSequence(staffSprites[i], 2);
            }
            stage = 2;
            painter.setLock(2);
            return;
        }
        if (stage == 2) {
            if (painter.keyAction == 16 || painter.keyAction == 15) {
                stage = 4;
                if (playerStats[48] != 0)
                    stage = 3;
                return;
            }
            dirtyMask = 12543;
        }
        if (stage == 3) {
            if (painter.keyAction == 16) {
                stage = 4;
                return;
            }
            if (painter.keyAction == 15) {
                stage = 4;
                return;
            }
            dirtyMask = 12543;
        }
        if (stage == 4) {
            if (painter.keyAction == 13) {
                visitCursor += activeCount - 1;
                visitCursor %= activeCount;
            }
            if (painter.keyAction == 14) {
                visitCursor++;
                visitCursor %= activeCount;
            }
            if (painter.keyAction == 16) {
                talkConfirmChoice = 1;
                stage = 5;
            }
            dirtyMask = 12543;
            return;
        }
        if (stage == 5) {
            if (painter.keyAction == 13) {
                talkConfirmChoice++;
                talkConfirmChoice %= 2;
            } else if (painter.keyAction == 14) {
                talkConfirmChoice++;
                talkConfirmChoice %= 2;
            }
            if (painter.keyAction == 16) {
                if (talkConfirmChoice == 0) {
                    for (k = 0; k < activeCount; k++) {
                        if (k != visitCursor) {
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
                    // From here on, currentStaff is the slot number, not the list position.
                    currentStaff = activeSlots[visitCursor];
                    activeCardCode = playerStats[43 + currentStaff];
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
            startScript(cardTable[talkCardIdx + 2], 1, -1);
            stage = 7;
        }
        if (stage == 7 && runScript()) {
            stage = 8;
            return;
        }

        if (stage == 8) {
            stage = 9;
            if (visitOutcome >= 0) {
                int offset = visitOutcome * 8;
                playerStats[0] -= cellData[offset + 0];
                owned[visitOutcome]++;
                startScript(4595, 1, -1);
                short category = cellData[offset + 7];
                if (category == 1) {
                    cardStats[currentStaff][25]++;
                    if (cardStats[currentStaff][25] >= 2) {
                        cardStats[currentStaff][25] = 0;
                        if (cardStats[currentStaff][2] < 10) {
                            cardStats[currentStaff][2]++;
                            cardStats[currentStaff][8] = cardStats[currentStaff][7] - 1;
                            cardStats[currentStaff][14] = 0;
                        }
                    }
                    cardStats[currentStaff][5] += 4;
                    if (cardStats[currentStaff][5] >= 100)
                        cardStats[currentStaff][5] = 100;
                }
                if (category == 2) {
                    cardStats[currentStaff][27]++;
                    if (cardStats[currentStaff][27] >= 2) {
                        cardStats[currentStaff][27] = 0;
                        if (cardStats[currentStaff][4] < 10) {
                            cardStats[currentStaff][4]++;
                            cardStats[currentStaff][8] = cardStats[currentStaff][7] - 1;
                            cardStats[currentStaff][14] = 2;
                        }
                    }
                    cardStats[currentStaff][5] += 4;
                    if (cardStats[currentStaff][5] >= 100)
                        cardStats[currentStaff][5] = 100;
                }
                if (category == 3) {
                    cardStats[currentStaff][26]++;
                    if (cardStats[currentStaff][26] >= 2) {
                        cardStats[currentStaff][26] = 0;
                        if (cardStats[currentStaff][3] < 10) {
                            cardStats[currentStaff][3]++;
                            cardStats[currentStaff][8] = cardStats[currentStaff][7] - 1;
                            cardStats[currentStaff][14] = 1;
                        }
                    }
                    cardStats[currentStaff][5] += 4;
                    if (cardStats[currentStaff][5] >= 100)
                        cardStats[currentStaff][5] = 100;
                }
                // Read for every category. It feeds [5] only for category 4, but giftReaction
                // for all of them.
                short stock = cellData[offset + 2 + currentStaff];
                if (category == 4) {
                    cardStats[currentStaff][5] += stock;
                    if (cardStats[currentStaff][5] >= 100)
                        cardStats[currentStaff][5] = 100;
                }
                giftReaction = 2;
                if (stock >= 7)
                    giftReaction = 1;
                if (stock >= 12)
                    giftReaction = 0;
            } else if (visitOutcome == -2) {
                int refillCode = activeCardCode * 7;
                startScript(cardTable[refillCode + 4], 1, -1);
                cardStats[currentStaff][5] += cardTable[refillCode + 3];
                if (cardStats[currentStaff][5] >= 100)
                    cardStats[currentStaff][5] = 100;
            } else if (visitOutcome == -1) {
                int seeAllCode = activeCardCode * 7;
                startScript(cardTable[seeAllCode + 6], 1, -1);
                cardStats[currentStaff][5] += cardTable[seeAllCode + 5];
                if (cardStats[currentStaff][5] >= 100)
                    cardStats[currentStaff][5] = 100;
            } else if (visitOutcome == -3) {
                stage = 10;
            }
        }
        if (stage == 9 && runScript()) {
            stage = 10;
            return;
        }
        if (stage == 10) {
            nextState = visitReturnState;
            return;
        }
    }

    public void paintStaffVisit(Graphics graphics) {
        if (stage == 4 || stage == 2 || stage == 3 || stage == 5) {
            drawTiledBackground(graphics, 1);
            int y = 0;
            for (int i = 0; y < 240; i++) {
                painter.drawImageRelative(graphics, images[63], y, 66, 20, 1);
                y += 40;
            }
            drawTopBar(graphics, 1);
            drawHeading(graphics, labels[150], 1, 1);
            painter.drawImageClippedRelative(graphics, images[55], 0, 29, 72, 29, 6, 81, 20, 1);
            drawActors(graphics, 1);
            if (stage == 4 || stage == 5) {
                drawBobbingArrow(graphics, coords[327 + visitCursor], coords[332 + visitCursor] - 48, 1, 3, 1);
            }
            painter.setColor(graphics, 16777215);
            // The label index 58 + slot number names the staff member under the cursor.
            painter.drawStringRelative(graphics, labels[58 + activeSlots[visitCursor]], 40, 97, 3, 1);
            drawMessageWindow(graphics, 1);
            if (stage == 4) {
                drawStatBars(graphics, visitCursor, 1);
            } else if (stage == 2) {
                drawCaptionAlt(graphics, labels[63]);
                drawPortrait(graphics, 5, -1, 1);
                painter.setColor(graphics, 16777215);
                for (int round = 0; round < 2; round++) {
                    drawMessageLine(graphics, labels[501 + round], round);
                }
                drawNextPageMark(graphics, true, 1);
            } else if (stage == 3) {
                drawPortrait(graphics, 5, 3, 1);
                painter.setColor(graphics, 16777215);
                for (int round = 0; round < 3; round++) {
                    drawMessageLine(graphics, labels[503 + (playerStats[48] - 1) * 3 + round], round);
                }
                drawNextPageMark(graphics, true, 1);
            } else {
                drawPortrait(graphics, 5, -1, 1);
                // The prompt text is built around the current unit's name; talkConfirmChoice marks the
                // highlighted option.
                String str = "和";
                str += labels[58 + activeSlots[visitCursor]];
                str += "聊一聊嗎？";
                painter.setColor(graphics, 0xFFFFFF);
                drawYesNoPrompt(graphics, str, talkConfirmChoice, 1);
            }
        }
        if (stage == 7 || stage == 9) {
            paintScript(graphics);
            drawTopBar(graphics, 1);
            if (scriptState != 6 && scriptState != 7) {
                drawHeading(graphics, currentDateText(), 1, 1);
            } else {
                drawHeading(graphics, labels[154], 1, 1);
            }
        }
    }

    public void initLogo() {
        logoTick = 0;
        painter.setLock(2);
        painter.setSoftKeys(0, 0);
        resetSlots();
        int i = allocFromTable(0);
        setSlotPosition(i, 120, 120);
        setSlotSequence(i, 0);
        nextState = STATE_TITLE;
        dirtyMask = 12543;
    }

    public void updateLogo() {
        // logoTick cycles through 0..31.
        logoTick++;
        if (logoTick >= 32)
            logoTick = 0;
        if (painter.keyAction == 16) {
            nextState = STATE_TITLE;
        }
        updateSlots();
        dirtyMask = 12543;
    }

    public void paintLogo(Graphics graphics) {
        painter.setColor(graphics, 0xFFFFFF);
        painter.fillRectRelative(graphics, 0, 0, 240, 240, 20, 1);
        int i = blendColor(0x00FFFFFF, 0x00FF7F00, logoTick, 16);
        painter.setColor(graphics, i);
        painter.drawStringRelative(graphics, "logo ...", 120, 120, 3, 1);
        drawActors(graphics, 1);
    }

    public void initHelpPages() {
        helpPage = 0;
        painter.setLock(2);
        painter.setSoftKeys(2, 0);
        nextState = 3328;
        dirtyMask = 12543;
    }

    public void updateHelpPages() {
        // 12288 is the default for this frame. Only 12543 makes paintHelpPages rebuild the off-screen
        // page.
        dirtyMask = 12288;
        if (painter.keyAction == 13) {
            helpPage += 26;
            helpPage %= 27;
            dirtyMask = 12543;
        }
        if (painter.keyAction == 14) {
            helpPage += 1;
            helpPage %= 27;
            dirtyMask = 12543;
        }
        if (painter.keyAction == 17) {
            nextState = 2816;
            dirtyMask = 12543;
            return;
        }
    }

    public void paintHelpPages(Graphics graphics) {
        int rowSpacing = painter.fontHeight + 2;
        if (dirtyMask == 12543) {
            drawTiledBackground(screenGraphics, 0);
            drawLargeBorder(screenGraphics, 0, 4, 240, 236, 0);
            painter.setColor(screenGraphics, 0xFFFFFF);
            int x = 120;
            int y = 32;
            x -= 100;
            for (int i = 0; i < 8; i++) {
                painter.drawStringRelative(screenGraphics, labels[582 + helpPage * 8 + i], x, y, 6, 0);
                y += rowSpacing;
            }
            painter.drawStringRelative(screenGraphics, "" + (helpPage + 1) + "/" + 27, 120, y - 2, 3, 0);
        }
        painter.drawImageRelative(graphics, backgroundImage, 0, 0, 20, 1);
        painter.setColor(graphics, 0xFF0000);
        int leftOffset = blinkTick % 8 < 4 ? 2 : 0;
        drawArrow(graphics, leftOffset, 120, 3, 6, 1);
        int rightOffset = blinkTick % 8 < 4 ? 240 - 2 : 240;
        drawArrow(graphics, rightOffset, 120, 2, 10, 1);
    }

    public void initCafeMenu() {
        for (int qi = 0; qi < 10; qi++) {
            choiceValues[qi] = 0;
        }
        painter.setLock(2);
        painter.setSoftKeys(0, 3);
        menuMode = 0;
        bufferState = -1;
        startDefaultTransition(0, 0, 10, 3840);
    }

    public static final int STATE_TITLE = 2048;
    public static final int STATE_STAFF_VISIT = 11008;

    public static final int CARD_TABLE_ROWS = 115;
    public int cursorY;
    public int menuCursor;
    public int pageCount;


    public int polarizeCount;
    public int stageIndex; // cursor of each menu screen
    public int turnCount;
    public int scoreTotal;
    public int bonusTotal;
    public boolean statsOutdated;

    public void updateCafeMenu() {
        switch (menuMode) {
            case 0: {
                final int size = 5; // number of entries
                if (painter.keyAction == 12) {
                    choiceValues[menuMode] += size - 1;
                    choiceValues[menuMode] %= size;
                }
                if (painter.keyAction == 15) {
                    choiceValues[menuMode]++;
                    choiceValues[menuMode] %= size;
                }
                boolean dispatchRun = false;
                if (painter.keyAction == 16) {
                    switch (choiceValues[menuMode]) {
                        case 0: {
                            menuMode = 2;
                            // With menuStep at 0, updateTeam rebuilds the card sprites on
                            // the next update.
                            menuStep = 0;
                            screenVars[34] = 0;
                            choiceValues[menuMode] = 0;
                            bufferState = -1;
                            painter.setSoftKeys(0,0);

                            break;
                        }
                        case 1: {
                            menuMode = 3;
                            menuStep = 0;
                            choiceValues[menuMode] = 0;
                            bufferState = -1;
                            painter.setSoftKeys(2,0);

                            break;
                        }
                        case 2: {
                            menuMode = 1;
                            menuStep = 0;
                            optionsCursor = 0;
                            choiceValues[menuMode] = 0;
                            bufferState = -1;
                            painter.setSoftKeys(0,0);

                            break;
                        }
                        case 3: {
                            initSaveMenu(0);
                            menuMode = 4;
                            choiceValues[menuMode] = 0;
                            bufferState = -1;
                            painter.setSoftKeys(2, 0);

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
                        choiceValues[menuMode] = 0;
                        menuMode = 8;
                        choiceValues[menuMode] = 0;
                        painter.setLock(2);
                        painter.setSoftKeys(0, 0);
                    } else {
                        menuMode = 9;
                        // Screen 9 starts on option 1, which returns to the main menu, so an
                        // immediate confirm does not call computeStats.
                        choiceValues[menuMode] = 1;
                        painter.setSoftKeys(0, 0);
                    }
                    return;
                }
                if (painter.keyAction == 18) {
                    optionsReturnState = 240*16;
                    nextState = 160*16;
                }
                break;
            }
            case 1: {
                if (menuStep == 0) {
                    if (painter.keyAction == 16 || painter.keyAction == 15) {
                        optionsCursor++;

                        // Three presses of key 16 or 15 step through the intro pages. optionsCursor
                        // stays between 0 and 2 while the intro is drawn, which keeps labels[203 +
                        // optionsCursor * 3 + i] within 203 to 211.
                        if (optionsCursor >= 3) {
                            menuStep = 1;
                            painter.setSoftKeys(2,0);

                        }

                    }
                    break;
                }
                final int size = 3; // number of entries
                if (painter.keyAction == 12) {
                    choiceValues[menuMode] += size - 1;
                    choiceValues[menuMode] %= size;
                }
                if (painter.keyAction == 15) {
                    choiceValues[menuMode]++;
                    choiceValues[menuMode] %= size;
                }


                if (painter.keyAction == 16) {
                    switch (choiceValues[menuMode]) {
                        case 0: {
                            menuMode = 6;
                            bufferState = -1;
                            showProfileSprite(0);
                            break;
                        }
                        case 1: {
                            menuMode = 5;
                            bufferState = -1;
                            break;
                        }
                        case 2: {
                            menuMode = 7;
                            bufferState = -1;
                            break;
                        }

                    }
                    // This uses the new value of menuMode, so it clears the cursor of the screen just
                    // entered. The cursor is always 0 to 2, so one of the cases above has always
                    // run.
                    choiceValues[menuMode] = 0;
                }
               if (painter.keyAction == 17) {
                    menuMode = 0;
                    bufferState = -1;
                    painter.setSoftKeys(0,3);

                }
                break;
            }
            case 2: {

                updateTeam();
                break;
            }
            case 3: {
                updateShop();
                break;
            }
            case 4: {
                updateSaveMenu();
                if (painter.keyAction == 17) {
                    menuMode = 0;
                    bufferState = -1;
                    painter.setSoftKeys(0,3);

                }
                break;
            }

            case 5: {
                if (painter.keyAction == 17) {

                    menuMode = 1;
                    bufferState = -1;
                    hardMode = false;

                }
                else if (painter.keyAction == 14) {
                    hardMode = true;
                }
                else if (painter.keyAction == 13) {
                    hardMode = false;

                }


                break;
            }
            case 6: {
                final int size = 5; // number of items
                // cursor packs the item index in the low byte and the selected member above it
                int itemID = choiceValues[menuMode] & 0xFF;
                int currentPerson = choiceValues[menuMode] >> 8;

                if (painter.keyAction == 13) {
                    itemID = (itemID + (size-1)) % size;
                    showProfileSprite(itemID);
                    hardMode = false;
                }
                if (painter.keyAction == 14) {
                    itemID++;
                    itemID = itemID % size;
                    showProfileSprite(itemID);
                    hardMode = false;
                }

                if (painter.keyAction == 12) {
                    if (currentPerson > 0) {
                        currentPerson--;
                    }
                    hardMode = false;
                }

                if (painter.keyAction == 15) {
                    if (currentPerson == 0) {
                        currentPerson++;

                    }
                    hardMode = false;
                }

                // Key 16 takes effect only after paintCafeMenu has drawn screen 6 at least once and
                // set profileDrawn.
                if (profileDrawn && painter.keyAction == 16) {
                    hardMode = true;
                }

                choiceValues[menuMode] = itemID + (currentPerson << 8);
                updateSlots();
                if (painter.keyAction == 17) {
                    resetSlots();
                    menuMode = 1;
                    bufferState = -1;
                }

                break;
            }

            case 7: {
                final int size = 23; // number of pages of six for the 136 items
                if (painter.keyAction == 13) {
                    choiceValues[menuMode] += size - 1;
                    choiceValues[menuMode] %= size;
                }
                if (painter.keyAction == 14) {
                    choiceValues[menuMode]++;
                    choiceValues[menuMode] %= size;
                }

                if (painter.keyAction == 17) {
                    menuMode = 1;
                    bufferState = -1;

                }
                break;
            }

            case 8: {
                if (painter.keyAction == 16 || painter.keyAction == 15) {
                    menuMode = 0;
                    bufferState = -1;
                    painter.setSoftKeys(0,3);
                }
                break;
            }
            case 9: {
                if (painter.keyAction == 13) {
                    choiceValues[menuMode] += 1;
                    choiceValues[menuMode] %= 2;
                }
                if (painter.keyAction == 14) {
                    choiceValues[menuMode] += 1;
                    choiceValues[menuMode] %= 2;
                }

                if (painter.keyAction == 16) {
                    if (choiceValues[menuMode] == 0) {
                        computeStats();
                        startDefaultTransition(0, 1, 10, 12544);
                        return;
                    } else {
                        menuMode = 0;
                        bufferState = -1;
                        painter.setSoftKeys(0,3);
                        return;
                    }
                }
                break;

            }

        }


        dirtyMask = 12543;
    }

    public void paintCafeMenu(Graphics g) {
        final int fh = painter.fontHeight + 2;

        if (menuMode == 4) {
            drawSaveMenu(g);
        } else if (menuMode == 6) {
            int itemID = choiceValues[menuMode] & 0xFF;
            int currentPerson = choiceValues[menuMode] >> 8;
            profileDrawn = true;
            drawStaffProfile(g,itemID,currentPerson,true,true);
        } else if (menuMode == 5) {

            drawRankingPage(g, choiceValues[menuMode]);



        } else if (menuMode == 7) {
            drawCollectionPage(g, choiceValues[menuMode]);

        } else if (menuMode == 2) {
            paintTeam(g, choiceValues[menuMode]);

        } else if (menuMode == 3) {
            paintShop(g);

        } else if (menuMode == 1) {

            // The backdrop is rebuilt into screenGraphics only when another mode was drawn there
            // last. Screens 1, 0, 8 and 9 all use mode 0, so moving between screen 1 and the main
            // menu must set bufferState to -1 to replace the heading.
            if (bufferState != 0) {

                drawAllFrames(screenGraphics, 0);

                drawPortrait(screenGraphics, 5, -1, 0);
                drawHeading(screenGraphics, labels[185], 1, 0);
                bufferState = 0;
            }


            painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);

            int offset2 = 186;
            int size = 6;
            int mainOption = choiceValues[menuMode];

            int startY = 96 - ((size - 1) * fh) / 2;

            int x_center = 240 / 2;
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



            int frame_x = x_center - maxwid / 2 - 14 ;

            for (int i = 0; i < 3; i++) {
                painter.setColor(g, 0x000000);


                if (i == mainOption && menuStep == 1) {
                    painter.setColor(g, 0xFF0000);

                    drawArrow(g, frame_x, startY - 15, 2, 6, 1);
                    painter.setColor(g, 0x0000FF);

                }

                painter.drawStringRelative(g, labels[offset2 + i], x_center, startY - 5, 3, 1);

                startY += fh;
            }
            painter.setColor(g, 0xFFFFFF);
            if (menuStep == 0) {
                for (int i = 0; i < 3; i++) {
                    drawMessageLine(g, labels[203  +  optionsCursor * 3 + i], i);
                }
                drawNextPageMark(g, true, 1);

            } else {
                for (int i = 0; i < 3; i++) {
                    drawMessageLine(g, labels[189 +  mainOption * 3 + i], i);
                }

            }

        } else if (menuMode == 0 || menuMode == 8 || menuMode == 9) {

            if (bufferState != 0) {

                drawAllFrames(screenGraphics, 0);

                drawPortrait(screenGraphics, 5, -1, 0);
                drawHeading(screenGraphics, currentDateText(), 1, 0);
                bufferState = 0;
            }


            painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);

            int offset2 = 165;
            int offset3 = 170;
            int size = 5;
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

                if (i == mainOption) {
                    painter.setColor(g, 0xFF0000);
                    drawArrow(g, frame_x, startY + 7, 2, 6, 1);
                    painter.setColor(g, 0x0000FF);

                }
                startY += fh - 4;
                painter.drawStringRelative(g, labels[offset2 + i], x_center, startY -9, 3, 1);
            }
            if (menuMode == 0) {
                painter.setColor(g, 0xFFFFFF);
                for (int i = 0; i < 3; i++) {
                    drawMessageLine(g, labels[offset3 + mainOption * 3 + i], i);
                }
            } else if (menuMode == 8) {
                painter.setColor(g, 0xFFFFFF);
                for (int i = 0; i < 3; i++) {
                    drawMessageLine(g, labels[161 + i], i);
                }
                drawNextPageMark(g, true, 1);
            } else if (menuMode == 9) {
                drawYesNoPrompt(g, labels[164], choiceValues[9],1);
            }
        }

    }

    public void updateTeam() {

        if (menuStep == 0) {
            resetSlots();
            screenVars[34] = 0;
            screenVars[35] = 0;
            screenVars[36] = 0;

            int cardCount = 0;
            // Card i gets its id in screenVars[37 + i] and a sprite handle in screenVars[42 + i]. Its
            // x and y come from coords 266 to 270 and 271 to 275.
            for (int i = 0; i < 5; i++) {

                screenVars[37 + cardCount] = i;
                screenVars[42 + cardCount] = allocFromTable(0+i);
                short slot_x = coords[266+cardCount];
                short slot_y = coords[271+cardCount];


                setSlotPosition( screenVars[42 + cardCount], slot_x, slot_y);
                setSlotSequence(screenVars[42 + cardCount], 3);

                cardCount = cardCount + 1;
            }
            screenVars[36] = cardCount;

            // team slots; id 5 marks an empty slot
            for (int i = 0; i < 3; i++) {
                int p_id = playerStats[24+i];
                // Team slot i sits at coords[276 + i] and [282 + i]. An empty slot shows
                // table entry 14.
                short slot_x = coords[268+8+i];
                short slot_y = coords[268+14+i];


                if (p_id != 5) {
                    screenVars[48+i] = allocFromTable(0+p_id);
                    setSlotPosition(screenVars[48+i], slot_x, slot_y);
                    setSlotSequence(screenVars[48+i], 2);
                } else {
                    screenVars[48+i] = allocFromTable(14);
                    setSlotPosition(screenVars[48+i], slot_x, slot_y);

                }




            }

            int card_id = screenVars[34];
            short slot_x = coords[266+card_id];
            short slot_y = coords[271+card_id];
            setSlotPosition(screenVars[42 + card_id], slot_x, slot_y-8);
            int heightM = 7;
            for (int i = 0; i < 3; i++) {
                if (playerStats[24+i] == card_id) {
                    heightM = 3;
                }
            }
            setSlotSequence(screenVars[42 + card_id], heightM);

            painter.setSoftKeys(8,9);
            painter.setLock(2);
            menuStep = 1;
            bufferState = -1;

        }

        updateSlots();

        if (menuStep == 1) {
            int card_id_old = -1;

            if (painter.keyAction == 13) {
                card_id_old  = screenVars[34];
                // Adding count minus one and taking the remainder steps back one place with
                // wraparound and never goes negative; with 5 cards, 0 becomes 4. Setup always
                // leaves screenVars[36] at 5, so the remainder never divides by zero.
                screenVars[34] += screenVars[36] - 1;
                screenVars[34] %= screenVars[36];
            }
            if (painter.keyAction == 14) {
                card_id_old  = screenVars[34];
                screenVars[34]++;
                screenVars[34] %= screenVars[36];
            }

            if (card_id_old != -1) { // raise the newly selected card, lower the previous one
                int card_id = screenVars[34];
                short slot_x = coords[266+card_id];
                short slot_y = coords[271+card_id];
                setSlotPosition(screenVars[42 + card_id], slot_x, slot_y-8);
                int heightM = 7;
                for (int i = 0; i < 3; i++) {
                    if (playerStats[24+i] == card_id) {
                        heightM = 3;
                    }
                }
                setSlotSequence(screenVars[42 + card_id], heightM);


                card_id = card_id_old;

                 slot_x = coords[266+card_id];
                 slot_y = coords[271+card_id];
                setSlotPosition(screenVars[42 + card_id], slot_x, slot_y);

                setSlotSequence(screenVars[42 + card_id], 3);

            }

            int card_id = screenVars[34];

            if (painter.keyAction == 12 || painter.keyAction == 16) {

                boolean isPut = false;

                for (int i = 0; i < 3; i++) {
                    if (playerStats[24 + i] == card_id) {
                        isPut = true;

                    }
                }

                if (!isPut) {
                    for (int i = 0; i < 3; i++) {
                        if (playerStats[24 + i] == 5) {
                            playerStats[24 + i] = card_id;
                            freeSlot(screenVars[48 + i]);

                            short slot_x = coords[268 + 8 + i];
                            short slot_y = coords[268 + 14 + i];
                            screenVars[48 + i] = allocFromTable(0 + card_id);
                            setSlotPosition(screenVars[48 + i], slot_x, slot_y);
                            setSlotSequence(screenVars[48 + i], 2);
                            setSlotSequence(screenVars[42 + card_id], 3);

                            painter.keyAction = -1;

                            break;
                        }
                    }
                }
            }

            if (painter.keyAction == 15 || painter.keyAction == 16) {
                for (int i = 0; i < 3; i++) {
                    if (playerStats[24 + i] == card_id) {
                        playerStats[24 + i] = 5;

                        freeSlot(screenVars[48+i]);
                        short slot_x = coords[268+8+i];
                        short slot_y = coords[268+14+i];


                        screenVars[48+i] = allocFromTable(14);
                        setSlotPosition(screenVars[48+i], slot_x, slot_y);
                        setSlotSequence(screenVars[42 + card_id], 7);
                        break;
                    }
                }
            }

            if (painter.keyAction == 17) {
                boolean isEmpty = false;
                for (int i = 0; i < 3; i++) {
                    if (playerStats[24 + i] == 5) {
                        isEmpty = true;
                        break;
                    }
                }

                if (isEmpty) {
                    menuStep = 4;
                    painter.setLock(2);
                    painter.setSoftKeys(0,0);
                    return;
                } else {
                    for (int i = 0; i < 5; i++) {
                        cardStats[i][17] = 3;
                    }
                    for (int i = 0; i < 3; i++) {
                        int identity = playerStats[24 + i];
                        if (identity != 5) {
                            cardStats[identity][17] = i;
                        }
                    }

                    resetSlots();
                    menuMode = 0;
                    painter.setSoftKeys(0, 3);
                    return;
                }
            }

            if (painter.keyAction == 18) {

                // Clears the team. Returning with menuStep at 0 makes the next update rebuild
                // all sprites through the setup branch.
                for (int i = 0; i < 3; i++) {
                    playerStats[24 + i] = 5;
                }
                menuStep = 0;
                return;
            }

        }

        if (menuStep == 4) {
            if (painter.keyAction == 16 || painter.keyAction == 15) {
                menuStep = 1;
                painter.setSoftKeys(8,9);
            }
        }

        if (menuStep == 3) {

        }

    }

    public void paintTeam(Graphics g, int size) {

        if (bufferState != 6) {
            drawSplitBackground(screenGraphics, 58,59, 0);
            // Tiles images[63] across the 240-pixel width at x 0, 80 and 160.
            for (int ofx = 0; ofx < 240; ofx=ofx+80) {
                painter.drawImageRelative(screenGraphics, images[63], ofx, 92, 20, 0);
            }

            drawTopBar(screenGraphics, 0);
            drawHeading(screenGraphics, labels[153], 1, 0);
            bufferState = 6;


            painter.drawImageClippedRelative(screenGraphics, images[55], 0, 0, 80, 29, 20, 48, 20, 0);
            painter.setColor(screenGraphics, 0xFFFFFF);
            painter.drawStringRelative(screenGraphics, labels[198], 38, 55, 20, 0);


            drawMessageWindow(screenGraphics,0);
            painter.drawImageRelative(screenGraphics, images[57], 0, 148, 20, 0);
        }

        painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
        drawActors(g, 1);

        int card_id;
        card_id = screenVars[34];

        boolean isPut = false;
        for (int i = 0; i < 3; i++) {
            if (playerStats[24 + i] == card_id) {
                isPut = true;
            }
        }

        if (!isPut) {
            drawBobbingArrow(g, coords[266+screenVars[34]], coords[271+screenVars[34]] - 48-8, 0, 3, 1);
        }

        if (isPut) {
            drawBobbingArrow(g, coords[266+screenVars[34]], coords[271+screenVars[34]] + 9-8, 1, 3, 1);
        }

        if (menuStep == 4) {
            drawPortrait(g,5, -1, 1);
            drawCaption(g, labels[63]);

            painter.setColor(g, 0xFFFFFF);

            for (int i = 0; i < 3; i++) {
                drawMessageLine(g, labels[161+i], i);
            }
            drawNextPageMark(g,true,1);

        } else {

            painter.setColor(g, 0xFFFFFF);
            painter.drawStringRelative(g, labels[58+card_id], 33, 164, 3, 1);
            drawStatBars(g, card_id, 1);
        }
    }


    public int screenState;
    public int windowLeft;
    public int windowTop;
    public int windowWidth;
    public int windowHeight;
    public int windowRight;
    public int windowBottom;
    public int itemCount;
    public int firstItem;
    public int pageIndex;

    /**
     * Handles input on the purchase list and its confirmation dialog.
     */
    public void updateShop() {
        int state = menuStep;
        if (state == 0) {
            selectedIndex = 0;
            pageIndex = 0;
            itemCount = 0;
            firstItem = -1;
            bufferState = -1;
            for (int i = 0; i < 136; ++i) {
                int base = i * 8;
                if (cellData[base + 7] < 1 && cellData[base + 1] >= playerStats[3] + 1) {
                    ++itemCount;
                    if (firstItem == -1) {
                        firstItem = i;
                    }
                }
            }
            pageCount = itemCount / 3;
            if (itemCount % 3 != 0) {
                ++pageCount;
            }
            visibleCount = 3;
            if (itemCount % 3 != 0 && pageIndex == pageCount - 1) {
                visibleCount = itemCount % 3;
            }
            for (int i = 0; i < visibleCount; ++i) {
                listedItems[i] = firstItem + pageIndex * 3 + i;
            }
            menuStep = 1;
            bufferState = -1;
        }
        if (state == 1) {
            if (painter.keyAction == 12) {
                selectedIndex += visibleCount - 1;
                selectedIndex %= visibleCount;
            }
            if (painter.keyAction == 15) {
                ++selectedIndex;
                selectedIndex %= visibleCount;
            }
            boolean pageChanged = false;
            if (painter.keyAction == 13) {
                pageIndex += pageCount - 1;
                pageIndex %= pageCount;
                selectedIndex = 0;
                bufferState = 64;
                pageChanged = true;
            }
            if (painter.keyAction == 14) {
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
                    listedItems[i] = firstItem + pageIndex * 3 + i;
                }
            }
            if (painter.keyAction == 16) {
                chosenCell = firstItem + pageIndex * 3 + selectedIndex;
                if (owned[chosenCell] == 0) {
                    int base = chosenCell * 8;
                    if (playerStats[0] >= cellData[base + 0]) {
                        menuStep = 2;
                        // The dialog opens on choice 1, so only a deliberate move to 0 leads to
                        // the purchase.
                        confirmChoice = 1;
                        painter.setSoftKeys(0, 0);
                        bufferState = -1;
                        return;
                    }
                }
            }
            if (painter.keyAction == 17) {
                menuMode = 0;
                painter.setSoftKeys(0, 3);
                bufferState = -1;
                return;
            }
        }
        if (state == 2) {
            if (painter.keyAction == 13) {
                ++confirmChoice;
                confirmChoice %= 2;
            }
            if (painter.keyAction == 14) {
                ++confirmChoice;
                confirmChoice %= 2;
            }
            if (painter.keyAction == 16) {
                if (confirmChoice == 0) {
                    int base = chosenCell * 8;
                    playerStats[0] -= cellData[base + 0];
                    owned[chosenCell]++;
                }
                bufferState = -1;
                menuStep = 1;
                painter.setSoftKeys(2, 0);
            }
        }
    }

    /**
     * Paints the purchase list.
     */
    public void paintShop(Graphics g) {
        if (menuStep == 1) {
            drawShopPanel(g, selectedIndex, true, false, 0, confirmChoice);
        }
        if (menuStep == 2) {
            drawShopPanel(g, selectedIndex, true, false, 1, confirmChoice);
        }
    }

    /**
     * Resets the script state and sets up the first screen.
     */
    public void initIntroScript() {
        startScript(0, 0, -1);
        painter.setLock(2);
        painter.setSoftKeys(5, 0);
        startDefaultTransition(0, 0, 10, 25 * 256);
        // 48 * 256 + 255 = 12543 is the value paintOptionsMenu tests to repaint the whole backdrop. The
        // plain 48 * 256 = 12288 used on input keeps the backdrop.
        dirtyMask = 48 * 256 + 255;
    }

    /**
     * Runs the script and leaves the screen when it is done or key 17 is pressed.
     */
    public void updateIntroScript() {
        boolean needRedraw = runScript();
        if (painter.keyAction == 17) {
            needRedraw = true;
        }
        if (needRedraw) {
            startDefaultTransition(0, 1, 10, 47 * 256);
            return;
        }
    }

    /**
     * Paints the current phase.
     */
    public void paintIntroScript(Graphics g) {
        paintScript(g);
    }

    /**
     * Builds the option menu.
     */
    public void initOptionsMenu() {
        optionsCursor = 0;
        menuItemCount = 0;
        for (int i = 0; i < 6; ++i) {
            // When optionsReturnState is 2048 (0x800), entry 5 is left out, giving 5 entries. In every other
            // case entries 2 and 3 are left out, giving 4. menuItemCount ends up holding the entry
            // count.
            if (optionsReturnState == STATE_TITLE) {
                if (i == 5) {
                    continue;
                }
            } else if (i == 2 || i == 3) {
                continue;
            }
            menuItems[menuItemCount] = i;
            ++menuItemCount;
        }
        painter.setLock(2);
        painter.setSoftKeys(2, 0);
        nextState = 0xB00;
        optionsDialog = 0;
        dirtyMask = 48 * 256 + 255;
    }

    /**
     * Handles input on the option menu and its dialogs.
     */
    public void updateOptionsMenu() {
        if (optionsDialog == 0) {
            if (painter.keyAction == 12) {
                // Moves the cursor up with wraparound over the menuItemCount visible entries.
                optionsCursor += menuItemCount - 1;
                optionsCursor %= menuItemCount;
                dirtyMask = 48 * 256;
            }
            if (painter.keyAction == 15) {
                ++optionsCursor;
                optionsCursor %= menuItemCount;
                dirtyMask = 48 * 256;
            }
            switch (menuItems[optionsCursor]) {
                case 0:
                    if (painter.keyAction == 13) {
                        if (settings[0] > 0) {
                            --settings[0];
                            setVolume(settings[0]);
                            dirtyMask = 48 * 256;
                        }
                    }
                    if (painter.keyAction == 14) {
                        // The counter is kept within 0 to 5. Each change is passed on through
                        // setVolume.
                        if (settings[0] < 5) {
                            ++settings[0];
                            setVolume(settings[0]);
                            dirtyMask = 48 * 256;
                        }
                    }
                    break;
                case 1:
                    if (painter.keyAction == 16) {
                        optionsDialog = 6;
                        dirtyMask = 48 * 256;
                    }
                    break;
                case 2:
                    if (painter.keyAction == 16) {
                        subChoice = 1;
                        optionsDialog = 2;
                        dirtyMask = 48 * 256;
                    }
                    break;
                case 3:
                    if (painter.keyAction == 16) {
                        subChoice = 1;
                        optionsDialog = 4;
                        dirtyMask = 48 * 256;
                    }
                    break;
                case 4:
                    if (painter.keyAction == 16) {
                        nextState = 0xC00;
                        dirtyMask = 48 * 256;
                    }
                    break;
                case 5:
                    if (painter.keyAction == 16) {
                        subChoice = 1;
                        optionsDialog = 1;
                        dirtyMask = 48 * 256;
                    }
                    break;
            }
            // Key 17 saves and returns to the screen named by optionsReturnState. Only 0xF00 also resets the
            // painter state.
            if (painter.keyAction == 17) {
                saveState(0);
                nextState = optionsReturnState;
                if (optionsReturnState == 0xF00) {
                    painter.setSoftKeys(0, 3);
                }
            }
        } else if (optionsDialog == 1) {
            if (painter.keyAction == 13) {
                ++subChoice;
                subChoice %= 2;
            }
            if (painter.keyAction == 14) {
                ++subChoice;
                subChoice %= 2;
            }
            if (painter.keyAction == 16) {
                if (subChoice == 0) {
                    saveState(0);
                    nextState = STATE_TITLE;
                    return;
                } else {
                    optionsDialog = 0;
                }
            }
            if (painter.keyAction == 17) {
                optionsDialog = 0;
            }
            dirtyMask = 48 * 256;
        } else if (optionsDialog == 2) {
            if (painter.keyAction == 13) {
                ++subChoice;
                subChoice %= 2;
            }
            if (painter.keyAction == 14) {
                ++subChoice;
                subChoice %= 2;
            }
            if (painter.keyAction == 16) {
                if (subChoice == 0) {
                    for (int i = 0; i < 10; ++i) {
                        records[i] = -1;
                    }
                    saveRecords();
                    saveState(-1);
                    optionsDialog = 3;
                    return;
                } else {
                    optionsDialog = 0;
                }
            }
            if (painter.keyAction == 17) {
                optionsDialog = 0;
            }
            dirtyMask = 48 * 256;
        } else {
            if (optionsDialog == 3) {
                if (painter.keyAction == 17) {
                    optionsDialog = 0;
                } else if (painter.keyAction == 16) {
                    optionsDialog = 0;
                } else if (painter.keyAction == 15) {
                    optionsDialog = 0;
                }
                dirtyMask = 48 * 256;
                return;
            }
            if (optionsDialog == 4) {
                if (painter.keyAction == 13) {
                    ++subChoice;
                    subChoice %= 2;
                }
                if (painter.keyAction == 14) {
                    ++subChoice;
                    subChoice %= 2;
                }
                if (painter.keyAction == 16) {
                    if (subChoice == 0) {
                        for (int i = 0; i < 136; ++i) {
                            collection[i] = 0;
                        }
                        saveCollection();
                        saveState(-1);
                        optionsDialog = 5;
                        return;
                    } else {
                        optionsDialog = 0;
                    }
                }
                if (painter.keyAction == 17) {
                    optionsDialog = 0;
                }
                dirtyMask = 48 * 256;
            } else {
                if (optionsDialog == 5) {
                    if (painter.keyAction == 17) {
                        optionsDialog = 0;
                    } else if (painter.keyAction == 16) {
                        optionsDialog = 0;
                    } else if (painter.keyAction == 15) {
                        optionsDialog = 0;
                    }
                    dirtyMask = 48 * 256;
                    return;
                }
                if (optionsDialog == 6) {
                    if (painter.keyAction == 17) {
                        optionsDialog = 0;
                        hardMode = false;
                    } else if (painter.keyAction == 14) {
                        hardMode = true;
                    } else if (painter.keyAction == 13) {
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
    public void paintOptionsMenu(Graphics g) {
        if (optionsDialog == 6) {
            drawRecordsPage(g, -1);
            return;
        }
        final int lineHeight = painter.fontHeight + 2;
        final int rows = 6;
        int y = 136 - lineHeight * (rows - 1) / 2;
        if (dirtyMask == 48 * 256 + 255) {
            drawFramed(screenGraphics, 0);
            drawHeading(screenGraphics, labels[26], 1, 0);
            bufferState = 2816;
        }
        painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
        for (int i = 0; i < menuItemCount; ++i) {
            final int item = menuItems[i];
            GraphicsDrawer.setColor(g, 0);
            if (i == optionsCursor) {
                GraphicsDrawer.setColor(g, 16711680);
                drawArrow(g, 54, y, 2, 10, 1);
                GraphicsDrawer.setColor(g, 16711680);
            }
            String text = labels[0];
            if (item == 0) {
                text = labels[0];
                if (settings[0] > 0) {
                    text += labels[3];
                }
                text += settings[0];
                if (settings[0] < 5) {
                    text += labels[4];
                } else {
                    text += labels[5];
                }
            }
            if (!text.equals(labels[0])) {
                painter.drawStringRelative(g, labels[27 + item], 60, y, 6, 1);
                painter.drawStringRelative(g, text, 180, y, 10, 1);
            } else {
                painter.drawStringRelative(g, labels[27 + item], 120, y, 3, 1);
            }
            y += lineHeight;
            if (item == 0) {
                y += lineHeight;
            }
        }
        if (optionsDialog == 1) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawYesNoPrompt(g, labels[36], subChoice, 1);
        }
        if (optionsDialog == 2) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawYesNoPrompt(g, labels[37], subChoice, 1);
        }
        if (optionsDialog == 3) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawMessageLine(g, labels[38], 0);
            drawNextPageMark(g, false, 1);
        }
        if (optionsDialog == 4) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawYesNoPrompt(g, labels[39], subChoice, 1);
        }
        if (optionsDialog == 5) {
            drawPanels(g, false, false, true, false, 1);
            GraphicsDrawer.setColor(g, 16777215);
            drawMessageLine(g, labels[40], 0);
            drawNextPageMark(g, false, 1);
        }
    }

    /**
     * Works out the new rank and prepares the result screen.
     */
    public void computeRank() {
        painter.setLock(2);
        painter.setSoftKeys(0, 0);
        nextState = 41 * 256;
        dirtyMask = 48 * 256 + 255;
        playerStats[4] = playerStats[3];
        for (int i = 0; i < 9; ++i) {
            if (playerStats[0] >= coords[113 + i]) {
                playerStats[3] = i;
                break;
            }
        }
        if (playerStats[3] > playerStats[4]) {
            playerStats[3] = playerStats[4];
        }
        if (playerStats[3] == 0 || playerStats[4] != playerStats[3]) {
        }
        rankUpStaff = -1;
        if (playerStats[4] != playerStats[3]) {
            if (coords[103 + playerStats[3]] == -1) {
                rankUpStaff = -1;
            } else {
                rankUpStaff = findFavouriteStaff();
                rankUpTextOffset = coords[103 + playerStats[3]] * 3 + rankUpStaff * 3 * 4;
            }
        }
        resultState = 0;
    }

    /**
     * Handles input on the result screen.
     */
    public void updateRankTable() {
        if (resultState == 0) {
            if (painter.keyAction == 16 || painter.keyAction == 15) {
                if (rankUpStaff != -1) {
                    resultState = 1;
                } else {
                    startTransition(2, 1, 10, 48 * 192, 16777215);
                }
            }
            dirtyMask = 48 * 256 + 255;
        } else if (resultState == 1) {
            if (painter.keyAction == 16) {
                startTransition(2, 1, 10, 48 * 192, 16777215);
            } else if (painter.keyAction == 15) {
                startTransition(2, 1, 10, 48 * 192, 16777215);
            }
            dirtyMask = 48 * 256 + 255;
        }
    }

    /**
     * Paints the rank list and the result dialog.
     */
    public void paintRankTable(Graphics g) {
        drawFramed(g, 1);
        drawHeading(g, labels[144], 1, 1);
        final int lineHeight = painter.fontHeight + 2;
        final int rows = 5;
        int y = 96 - lineHeight * (rows - 1) / 2;
        int printed = 0;
        int textX = 40;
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
        drawPanels(g, false, false, true, false, 1);
        if (resultState == 0) {
            if (playerStats[4] != playerStats[3]) {
                drawPortrait(g, 5, 1, 1);
                GraphicsDrawer.setColor(g, 16777215);
                drawMessageLine(g, "\u6210\u529f\u4e86\uff01", 0);
                drawMessageLine(g, "\u6649\u7d1a\u5230\u7b2c" + (playerStats[3] + 1) + " \u4f4d\uff01", 1);
            } else {
                drawPortrait(g, 5, -1, 1);
                GraphicsDrawer.setColor(g, 16777215);
                for (int i = 0; i < 2; ++i) {
                    drawMessageLine(g, labels[222 + i], i);
                }
            }
        }
        if (resultState == 1) {
            drawPortrait(g, rankUpStaff, 1, 1);
            GraphicsDrawer.setColor(g, 16777215);
            for (int i = 0; i < 3; ++i) {
                drawMessageLine(g, labels[224 + rankUpTextOffset + i], i);
            }
        }
        drawNextPageMark(g, true, 1);
    }

    /**
     * Returns the index of the command the string starts with, or -1.
     */
    public int indexOfCommand(final String str) {
        // The first matching prefix wins, so the order of SCRIPT_COMMANDS matters.
        for (int j = 0; j < SCRIPT_COMMANDS.length; ++j) {
            if (str.startsWith(SCRIPT_COMMANDS[j])) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Resets the script state.
     */
    public void startScript(final int start, final int mode, final int spriteId) {
        backdropId = 58;
        scriptState = -1;
        scriptPos = start;
        lineCommand = -1;
        scriptOpcode = -1;
        animTick = 0;
        flagA = false;
        pictureId = spriteId;
        portraitIndex = -1;
        portraitOverlay = -1;
        layoutMode = mode;
        speakerIndex = -1;
        messageLineCount = 0;
        shownLineCount = 0;
        blinkCount = 0;
        labelPanelVisible = false;
        flagC = false;
        finished = false;
        keyPromptVisible = true;
        resetScript();
        wipeBackPending = false;
        if (layoutMode == 0) {
            pictureX = 120;
            pictureY = 60;
        }
    }

    /**
     * Clears the sprites a previous script left and forces the backdrop to be drawn again.
     */
    public void resetScript() {
        resetSlots();
        bufferState = -1;
    }

    /**
     * Sets the script text anchor.
     */
    public void setBackdrop(final int align) {
        backdropId = align;
    }

    /**
     * Sets the script text bounds.
     */
    public void setTextRange(final int x, final int w) {
        nextTextLabel = x;
        textEndLabel = x + w;
        // textEndLabel is exclusive: x = 10 and w = 100 give 10 to 110. loadTimer also starts at the
        // left edge.
        loadTimer = x;
    }

    /**
     * Reads the next value from the script data.
     */
    public int readShort() {
        final short value = scriptData[scriptPos];
        ++scriptPos;
        return value;
    }



    // Advances the script by one frame; returns true once the script has finished.
    public boolean runScript() {
        // scriptState is the state. -1 runs commands, 0 collects text lines, 1 and 2 wait for a
        // key, 3 runs an option menu, 4 to 7 run the pick, list and confirm steps, 8 runs a toggle
        // and 9 is finished.
        if (scriptState == -1)
            // Executes script commands until one of them waits for input or display.
            do {
                scriptOpcode = readShort();
                if (scriptOpcode == 0) {
                    // Operands are read left to right, so the first short is setTextRange's first
                    // argument. State 0 then reads text lines.
                    setTextRange(readShort(), readShort());
                    painter.setLock(2);
                    scriptState = 0;
                    break;
                }
                if (scriptOpcode == 1) {
                    panelFirstLabel = readShort();
                    panelLineCount = readShort();
                    labelPanelVisible = true;
                    // panelFirstLabel is the first label of a panel and panelLineCount its line count. A
                    // value of -1 hides the panel.
                    if (panelFirstLabel == -1)
                        labelPanelVisible = false;
                    flagC = false;
                    // Setting bufferState to -1 makes paintScript rebuild the cached backdrop, as
                    // long as nextState is not -1.
                    bufferState = -1;
                    // wipeBackPending marks a window opened by command 23 with decoration 1. The next wait
                    // reissues it with decoration 0 and clears the flag, so this happens once.
                    if (wipeBackPending) {
                        startTransition(2, 0, 10, nextState, 0xffffff);
                        wipeBackPending = false;
                    }
                    break;
                }
                if (scriptOpcode == 3) {
                    pictureId = readShort();
                    pictureX = readShort();
                    pictureY = readShort();
                    bufferState = -1;
                }
                if (scriptOpcode == 12) {
                    portraitIndex = readShort();
                    if (portraitIndex == 6)
                        portraitIndex = currentStaff;
                    bufferState = -1;
                }
                if (scriptOpcode == 13) {
                    portraitOverlay = readShort();
                    bufferState = -1;
                }
                if (scriptOpcode == 2) {
                    optionFirstLabel = readShort();
                    optionTotal = readShort();
                    resultSlot = readShort();
                    selectedOption = 0;
                    scriptState = 3;
                    bufferState = -1;
                    keyPromptVisible = false;
                    dirtyMask = 12543;
                    if (wipeBackPending) {
                        startTransition(2, 0, 10, nextState, 0xffffff);
                        wipeBackPending = false;
                    }
                    break;
                }
                if (scriptOpcode == 5)
                    jumpScript(readShort());
                if (scriptOpcode == 10) {
                    int i5 = readShort();
                    int i2 = readShort();
                    int speed = readShort();
                    if (scriptVars[i5] == i2)
                        jumpScript(speed);
                }
                if (scriptOpcode == 11) {
                    scriptState = 9;
                    break;
                }
                if (scriptOpcode == 6) {
                    readShort();
                    readShort();
                }
                if (scriptOpcode == 7) {
                    int stat = readShort();
                    int delta = readShort();
                    if (stat == 9) {
                        // cardStats rows are indexed by currentStaff, so currentStaff must stay 0
                        // to 4. Only stat 9 is applied; for any other stat the delta is read and
                        // ignored. The value is clamped to 0..100, so 95 + 10 gives 100.
                        cardStats[currentStaff][5] += delta;
                        if (cardStats[currentStaff][5] >= 100)
                            cardStats[currentStaff][5] = 100;
                        if (cardStats[currentStaff][5] < 0)
                            cardStats[currentStaff][5] = 0;
                    }
                }
                if (scriptOpcode == 8) {
                    int cond = readShort();
                    int dest = readShort();
                    if (cond == 0) {
                        scriptVars[dest] = 0;
                        if (isHarvestWeek())
                            scriptVars[dest] = 1;
                    }
                    if (cond == 1)
                        scriptVars[dest] = 0;
                    if (cond == 2)
                        scriptVars[dest] = 0;
                    if (cond == 3) {
                        scriptVars[dest] = 0;
                        if (cardStats[currentStaff][7] > cardStats[currentStaff][8])
                            scriptVars[dest] = 1;
                    }
                    if (cond == 4) {
                        scriptVars[dest] = 0;
                        if (cardStats[currentStaff][12] > cardStats[currentStaff][13])
                            scriptVars[dest] = 1;
                    }
                    if (cond == 5)
                        scriptVars[dest] = playerStats[24 + painter.randomNonNegative(3)];
                    if (cond == 6)
                        scriptVars[dest] = findFavouriteStaff();
                    if (cond == 7)
                        scriptVars[dest] = currentStaff;
                    if (cond == 8)
                        scriptVars[dest] = giftReaction;
                }
                if (scriptOpcode == 9) {
                    flagC = !flagC;
                    labelPanelVisible = false;
                    bufferState = -1;
                    break;
                }
                if (scriptOpcode == 14) {
                    int scoreIdx = readShort();
                    resetSlots();
                    if (scoreIdx != -1) {
                        int slot = allocFromTable(currentStaff);
                        setSlotSequence(slot, scoreIdx);
                        setSlotPosition(slot, 120, 117);
                    }
                    bufferState = -1;
                    break;
                }
                if (scriptOpcode == 15)
                    currentStaff = readShort();
                if (scriptOpcode == 16) {
                    int mapIdx = readShort();
                    playMusic(Drawable.musicIndices[mapIdx]);
                }
                if (scriptOpcode == 17)
                    painter.updateSounds();
                if (scriptOpcode == 18)
                    layoutMode = readShort();
                if (scriptOpcode == 19)
                    speakerIndex = readShort();
                if (scriptOpcode == 20) {
                    scriptState = 4;
                    selectedOption = 0;
                    break;
                }
                if (scriptOpcode == 21) {
                    scriptState = 8;
                    if (wipeBackPending) {
                        startTransition(2, 0, 10, nextState, 0xffffff);
                        wipeBackPending = false;
                    }
                    break;
                }
                if (scriptOpcode == 24)
                    backdropId = readShort();
                if (scriptOpcode == 22) {
                    startTransition(2, 0, 10, nextState, 0xffffff);
                    wipeBackPending = false;
                    break;
                }
                if (scriptOpcode != 23)
                    continue;
                startTransition(2, 1, 10, nextState, 0xffffff);
                wipeBackPending = true;
                break;
            } while (true);
        else
        if (scriptState == 0) {
            do {
                lineCommand = -1;
                if (nextTextLabel >= labels.length) {
                    scriptState = 9;
                    break;
                }
                if (nextTextLabel >= textEndLabel) {
                    scriptState = 1;
                    shownLineCount = messageLineCount;
                    break;
                }
                String s = labels[nextTextLabel];
                // nextTextLabel also advances past marker lines, so a marker is consumed and never
                // shown. Codes 1 and 2 wait with the lines collected so far; code 0 returns to
                // command mode.
                lineCommand = indexOfCommand(s);
                nextTextLabel++;
                if (lineCommand == 1) {
                    scriptState = 1;
                    shownLineCount = messageLineCount;
                    break;
                }
                if (lineCommand == 0) {
                    scriptState = -1;
                    break;
                }
                if (lineCommand == 2) {
                    scriptState = 2;
                    shownLineCount = messageLineCount;
                    break;
                }
                // messages holds 10 lines, so a full page waits for a key before more are
                // collected. The line just read is given back and starts the next page.
                if (messageLineCount >= 10) {
                    nextTextLabel--;
                    scriptState = 1;
                    shownLineCount = messageLineCount;
                    break;
                }
                messages[messageLineCount] = s;
                messageLineCount++;
            } while (true);
            if (wipeBackPending) {
                startTransition(2, 0, 10, nextState, 0xffffff);
                wipeBackPending = false;
            }
        } else {
            if (scriptState == 1) {
                if (painter.keyAction == 16 || painter.keyAction == 15) {
                    messageLineCount = 0;
                    scriptState = 0;
                    if (nextTextLabel >= textEndLabel)
                        scriptState = -1;
                    return false;
                } else {
                    keyPromptVisible = true;
                    dirtyMask = 12543;
                }
            }
            if (scriptState == 2) {
                if (painter.keyAction == 16 || painter.keyAction == 15) {
                    scriptState = 0;
                    if (nextTextLabel >= textEndLabel)
                        scriptState = -1;
                    return false;
                } else {
                    keyPromptVisible = true;
                    dirtyMask = 12543;
                }
            } else {
                if (scriptState == 3) {
                    if (painter.keyAction == 12) {
                        selectedOption += optionTotal - 1;
                        selectedOption %= optionTotal;
                        dirtyMask = 12543;
                    }
                    if (painter.keyAction == 15) {
                        selectedOption++;
                        selectedOption %= optionTotal;
                        dirtyMask = 12543;
                    }
                    if (painter.keyAction == 16) {
                        // The chosen row is stored in scriptVars[resultSlot], where command 10
                        // can test it. resultSlot must be 0 to 15.
                        scriptVars[resultSlot] = selectedOption;
                        scriptState = -1;
                        bufferState = -1;
                        return false;
                    }
                    dirtyMask = 12543;
                } else {
                    if (scriptState == 4) {
                        int count = 0;
                        for (int i = 0; i < 136; i++) {
                            int base = i * 8;
                            if (cellData[base + 7] < 1 || cellData[base + 1] != playerStats[3] + 1)
                                continue;
                            count++;
                        }
                        for (int pick = 0; pick < 3; pick++)
                            listedItems[pick] = -1;
                        // Picks up to three distinct random entries matching the current level.
                        for (int pick = 0; pick < 3; pick++) {
                            int target = painter.randomNonNegative(count);
                            for (int i = 0; i < 136; i++) {
                                int base = i * 8;
                                if (cellData[base + 7] < 1 || cellData[base + 1] != playerStats[3] + 1)
                                    continue;
                                boolean collision = false;
                                for (int p = 0; p < pick; p++)
                                    if (listedItems[p] == i)
                                        collision = true;
                                if (collision)
                                    continue;
                                target--;
                                if (target < 0) {
                                    listedItems[pick] = i;
                                    count--;
                                    break;
                                }
                            }

                        }

                        visibleCount = 3;
                        cursorIndex = 0;
                        scriptState = 5;
                        dirtyMask = 12543;
                        bufferState = -1;
                        keyPromptVisible = false;
                        painter.setSoftKeys(0, 0);
                        return false;
                    }
                    if (scriptState == 5) {
                        optionTotal = 3;
                        if (painter.keyAction == 12) {
                            selectedOption += optionTotal - 1;
                            selectedOption %= optionTotal;
                            dirtyMask = 12543;
                        }
                        if (painter.keyAction == 15) {
                            selectedOption++;
                            selectedOption %= optionTotal;
                            dirtyMask = 12543;
                        }
                        if (painter.keyAction == 16) {
                            if (selectedOption == 0) {
                                // Options 0 and 1 set visitOutcome to -2 or -1 and return to
                                // commands. Option 2 opens the drawShopPanel list.
                                visitOutcome = -2;
                                scriptState = -1;
                                bufferState = -1;
                                return false;
                            }
                            if (selectedOption == 1) {
                                visitOutcome = -1;
                                scriptState = -1;
                                bufferState = -1;
                                return false;
                            }
                            if (selectedOption == 2) {
                                scriptState = 6;
                                cursorIndex = 0;
                                dirtyMask = 12543;
                                painter.setSoftKeys(2, 0);
                                bufferState = -1;
                                return false;
                            }
                        }
                        keyPromptVisible = false;
                    } else
                    if (scriptState == 6) {
                        int opts = 3;
                        if (painter.keyAction == 12) {
                            cursorIndex += opts - 1;
                            cursorIndex %= opts;
                            dirtyMask = 12543;
                        }
                        if (painter.keyAction == 15) {
                            cursorIndex++;
                            cursorIndex %= opts;
                            dirtyMask = 12543;
                        }
                        // A row left at -1 (fewer than three matches) ignores the key press.
                        if (painter.keyAction == 16 && listedItems[cursorIndex] != -1) {
                            visitOutcome = listedItems[cursorIndex];
                            final int cellBase = visitOutcome * 8;
                            if (playerStats[0] >= cellData[cellBase + 0]) {
                                scriptState = 7;
                                giftConfirmChoice = 1;
                                dirtyMask = 12543;
                                painter.setSoftKeys(0, 0);
                                bufferState = -1;
                                return false;
                            }
                        }
                        if (painter.keyAction == 17) {
                            scriptState = 5;
                            dirtyMask = 12543;
                            bufferState = -1;
                            painter.setSoftKeys(0, 0);
                            return false;
                        }
                    } else
                    if (scriptState == 7) {
                        if (painter.keyAction == 13) {
                            giftConfirmChoice++;
                            giftConfirmChoice %= 2;
                            dirtyMask = 12543;
                        } else if (painter.keyAction == 14) {
                            giftConfirmChoice++;
                            giftConfirmChoice %= 2;
                            dirtyMask = 12543;
                        }
                        if (painter.keyAction == 16) {
                            if (giftConfirmChoice == 0) {
                                scriptState = -1;
                                bufferState = -1;
                                return false;
                            } else {
                                scriptState = 6;
                                bufferState = -1;
                                dirtyMask = 12543;
                                painter.setSoftKeys(2, 0);
                                return false;
                            }
                        }
                    } else {
                        if (scriptState == 8) {
                            if (painter.keyAction == 16 || painter.keyAction == 14) {
                                scriptState = 0;
                                if (nextTextLabel >= textEndLabel)
                                    scriptState = -1;
                                hardMode = false;
                                return false;
                            }
                            if (painter.keyAction == 15)
                                hardMode = true;
                            else if (painter.keyAction == 12)
                                hardMode = false;
                            keyPromptVisible = true;
                            dirtyMask = 12543;
                        }
                        if (scriptState == 9) {
                            resetSlots();
                            return true;
                        }
                    }
                }
            }
        }
        updateSlots();
        animTick++;
        return false;
    }

    public void jumpScript(int targetV) {
        scriptPos = targetV / 2;
    }

    public void paintScript(Graphics g) {
        if (scriptState == 6)
            drawShopPanel(g, cursorIndex, false, true, 0, giftConfirmChoice);
        else
        if (scriptState == 7)
            drawShopPanel(g, cursorIndex, false, true, 1, giftConfirmChoice);
        else
        if (scriptState == 8) {
            drawStaffProfile(g, currentStaff, 1, false, false);
            drawBobbingArrow(g, 120, 230, 1, 3, 1);
            drawBobbingArrow(g, 120, 20, 0, 3, 1);
            drawBobbingArrow(g, 220, 120, 2, 3, 1);
        } else {

            final int lineStep = painter.fontHeight + 2;

            if (layoutMode == 0) {
                if (bufferState != nextState) {
                    drawTiled(screenGraphics, backdropId, 0);
                    drawLargeBorder(screenGraphics, 0, 4, 240, 236, 0);
                    if (pictureId != -1) {
                        painter.drawImageRelative(screenGraphics, images[pictureId], pictureX, pictureY, 3, 0);
                    }
                    if (portraitIndex != -1)
                        drawPortrait(screenGraphics, portraitIndex, portraitOverlay, 0);
                    bufferState = nextState;
                }
                painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
                if (shownLineCount > 0) {
                    GraphicsDrawer.setColor(g, 0xffffff);
                    int px = 30;
                    int py = 50;
                    if (pictureId != -1)
                        py = 140;
                    for (int row = 0; row < shownLineCount; row++) {
                        painter.drawStringRelative(g, messages[row], px, py, 6, 1);
                        py += lineStep;
                    }
                    drawNextPageMark(g, portraitIndex != -1, 1);
                }
            }
            if (layoutMode == 3) {
                GraphicsDrawer.setColor(g, 0xffffff);
                painter.fillRectRelative(g, 0, 0, 240, 240, 20, 1);
                if (shownLineCount > 0) {
                    GraphicsDrawer.setColor(g, 0);
                    int px = 120;
                    int py = 50;
                    if (pictureId != -1)
                        py = 140;
                    for (int row = 0; row < shownLineCount; row++) {
                        painter.drawStringRelative(g, messages[row], px, py, 3, 1);
                        py += lineStep;
                    }
                    drawNextPageMark(g, false, 1);
                }
            }
            if (layoutMode == 2) {
                if (bufferState != nextState) {
                    drawTiled(screenGraphics, backdropId, 0);
                    drawFrameTiles(screenGraphics, 8, 8, 224, 224, 0);
                    if (portraitIndex != -1)
                        drawPortrait(screenGraphics, portraitIndex, portraitOverlay, 0);
                    bufferState = nextState;
                }
                painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
                if (shownLineCount > 0) {
                    GraphicsDrawer.setColor(g, 0);
                    int px = 32;
                    int py = 38;
                    if (pictureId != -1)
                        py = 140;
                    for (int row = 0; row < shownLineCount; row++) {
                        painter.drawStringRelative(g, messages[row], px, py, 6, 1);
                        py += lineStep;
                    }
                    drawNextPageMark(g, portraitIndex != -1, 1);
                }
            }
            if (layoutMode == 1) {
                if (bufferState != nextState) {
                    drawTiled(screenGraphics, backdropId, 0);
                    drawPanels(screenGraphics, false, false, true, false, 0);
                    if (pictureId != -1)
                        painter.drawImageRelative(screenGraphics, images[pictureId], 120, 100, 3, 0);
                    if (labelPanelVisible) {
                        drawPanels(screenGraphics, false, false, false, true, 0);
                        GraphicsDrawer.setColor(screenGraphics, 5188881);
                        int px = 120;
                        int py = 82;
                        for (int row = 0; row < panelLineCount; row++) {
                            drawText(screenGraphics, labels[panelFirstLabel + row], px, py, 3, 0);
                            py += lineStep;
                        }
                    }
                    if (scriptState == 5) {
                        drawPanels(screenGraphics, false, false, false, true, 0);
                        GraphicsDrawer.setColor(screenGraphics, 5188881);
                        int px = 120;
                        int py = 82;
                        for (int row = 0; row < 3; row++) {
                            drawText(screenGraphics, labels[131 + row], px, py, 3, 0);
                            py += lineStep;
                        }
                    }
                    if (scriptState == 3) {
                        drawPanels(screenGraphics, false, false, false, true, 0);
                        GraphicsDrawer.setColor(screenGraphics, 5188881);
                        int px = 120;
                        int py = 82;
                        for (int row = 0; row < optionTotal; row++) {
                            drawText(screenGraphics, labels[optionFirstLabel + row], px, py, 3, 0);
                            py += lineStep;
                        }
                    }
                    if (portraitIndex != -1)
                        drawPortrait(screenGraphics, portraitIndex, portraitOverlay, 0);
                    bufferState = nextState;
                }
                painter.drawImageRelative(g, backgroundImage, 0, 0, 20, 1);
                if (scriptState == 5) {
                    GraphicsDrawer.setColor(g, 5188881);
                    int px = 120;
                    int py = 82;
                    for (int row = 0; row < 3; row++) {
                        if (row == selectedOption)
                            drawArrow(g, 60, py, 2, 6, 1);
                        py += lineStep;
                    }
                }
                if (scriptState == 3) {
                    int px = 120;
                    int py = 82;
                    for (int row = 0; row < optionTotal; row++) {
                        if (row == selectedOption)
                            drawArrow(g, 60, py, 2, 6, 1);
                        py += lineStep;
                    }
                }
                if (speakerIndex != -1) {
                    // A speakerIndex of -1 means no caption. Otherwise it is an offset into labels from
                    // index 58.
                    drawCaptionAlt(g, labels[58 + speakerIndex]);
                }
                if (shownLineCount > 0) {
                    GraphicsDrawer.setColor(g, 0xffffff);
                    for (int px = 0; px < shownLineCount; px++)
                        drawMessageLine(g, messages[px], px);
                    if (keyPromptVisible) {
                        GraphicsDrawer.setColor(g, 0xff0000);
                        int px = 0;
                        if (animTick % 16 < 8)
                            px = 2;
                        drawNextPageMark(g, portraitIndex != -1, 1);
                    }
                }
            }
        }
        drawActors(g, 1);
    }

    public void startDefaultTransition(int color, int decorationIds, int milestone, int milestone2) {
        int c = 0;
        if (color == 1)
            c = 16432602;
        if (color == 0)
            c = 0;
        startTransition(color, decorationIds, milestone, milestone2, c);
    }

    public void startTransition(int decorationType, int decorationIds, int milestone, int milestone2, int color) {
        // transitionParams is static, so every instance shares it. All slots are reset before the
        // type-specific values are set.
        transitionParams[2] = 0;
        transitionParams[0] = 0;
        transitionParams[1] = 0;
        transitionParams[3] = 0;
        transitionParams[6] = color;
        transitionParams[5] = milestone2;
        transitionParams[4] = nextState;
        if (decorationType == 1) {
            int size = 16;
            int length = 480;
            // Rounds length up to a multiple of size. 480 is already a multiple, so transitionParams[3] =
            // 16 + 30 = 46.
            int rem = length % size;
            if (rem != 0)
                length += size - rem;
            // transitionParams[0] packs decorationType in the low bits, decorationIds from bit 13, and
            // two fixed flag bits. Type 2 with ids 1 gives 0xE002. Ids of 2 or more overlap the
            // 0x4000 and 0x8000 bits.
            transitionParams[0] = decorationType | decorationIds << 13 | 0x8000 | 0x4000;
            transitionParams[1] = size;
            transitionParams[3] = size + length / size;
        }
        if (decorationType == 2) {
            int size = 16;
            int length = 240;
            // For 240 this gives transitionParams[3] = 16 + 15 = 31.
            int rem = length % size;
            if (rem != 0)
                length += size - rem;
            transitionParams[0] = decorationType | decorationIds << 13 | 0x8000 | 0x4000;
            transitionParams[1] = size;
            transitionParams[3] = size + length / size;
        }
        // Type 0 clears all 144 cells of transitionCells and leaves transitionParams[1] at 0.
        if (decorationType == 0) {
            for (int idx = 0; idx < 144; idx++)
                transitionCells[idx] = 0;
            transitionParams[0] = decorationType | decorationIds << 13 | 0x8000 | 0x4000;
            transitionParams[3] = 208;
        }
        dirtyMask = 12543;
    }



    public void updateTransition() {
        if ((transitionParams[0] & 0x2000) == 0) {
            nextState = transitionParams[5];
        } else {
            nextState = transitionParams[4];
        }
        if ((transitionParams[0] & 0x8000) != 0) {
            if ((transitionParams[0] & 0xFF) == 1) {
                transitionParams[2] += 4;
            }
            if ((transitionParams[0] & 0xFF) == 2) {
                transitionParams[2] += 4;
            }
            if ((transitionParams[0] & 0xFF) == 0) {
                for (int step = 0; step < 32; step++) {
                    transitionParams[2]++;
                    int index = findByteIndex(transitionCells, 0, 144, (byte) 0, painter.randomNonNegative(144));
                    if (index >= 0) {
                        transitionCells[index] = 1;
                    }
                }
            }
            // Progress stops at transitionParams[3], and clearing 0x8000 ends the transition.
            if (transitionParams[2] > transitionParams[3]) {
                transitionParams[2] = transitionParams[3];
                transitionParams[0] &= ~0x8000;
            }
        }
        dirtyMask = 0x30FF;
    }

    public void paintTransition(Graphics graphics) {
        painter.setColor(graphics, transitionParams[6]);
        // Java uses only the low five bits of an int shift count, and 16384 has them all clear, so
        // this test holds whenever transitionParams[0] is non-zero.
        if ((transitionParams[0] >>> 16384) != 0) {
            int progress = transitionParams[2];
            if ((transitionParams[0] & 0x2000) == 0) {
                // With 0x2000 clear the effect runs backwards, from transitionParams[3] down to 0.
                progress = transitionParams[3] - transitionParams[2];
            }
            if ((transitionParams[0] & 0xFF) == 1) {
                int segments = transitionParams[1];
                int span = 480;
                // transitionParams[1] must be positive. The 480 cells, 240 along the top edge and 240
                // down the right edge, are split into equal segments after rounding up: 7 segments
                // turn 480 into 483, so perRow is 69.
                int rem = span % segments;
                if (rem != 0) {
                    span += segments - rem;
                }
                int perRow = span / segments;
                int start;
                int end;
                int visible;
                int y;
                int x0;
                int y0;
                int x1;
                int row = segments - 1;
                do {
                    visible = progress - row;
                    if (visible >= 0) {
                        if (visible > perRow) {
                            visible = perRow;
                        }
                        start = row * perRow;
                        end = row * perRow + visible;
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
            if ((transitionParams[0] & 0xFF) == 2) {
                int segments = transitionParams[1];
                int span = 240;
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
            if ((transitionParams[0] & 0xFF) == 0) {
                int shade = 0;
                if ((transitionParams[0] & 0x2000) == 0) {
                    shade = 1;
                }
                int cellW = 20;
                int cellH = 20;
                int row;
                int col;
                for (col = 0; col < 12; col++) {
                    for (row = 0; row < 12; row++) {
                        if (transitionCells[row * 12 + col] != shade) {
                            painter.fillRectRelative(graphics, col * cellW, row * cellH, cellW, cellH, 20, 1);
                        }
                    }
                }
            }
            // Once updateTransition has cleared 0x8000 the effect is reset and control passes to
            // transitionParams[5].
            if ((transitionParams[0] & 0x8000) == 0) {
                transitionParams[0] = 0;
                nextState = transitionParams[5];
            } else {
                nextState = 0x6300;
            }
        }
    }

    public void initBusinessDay() {
        int slotY = 4;
        painter.setLock(2);
        painter.setSoftKeys(0, 0);
        startDefaultTransition(0, 0, 10, 0x2100);
        resetSlots();
        int delay = playerStats[31];
        // Delay is at least 150, so the spawn interval is at most 240 ticks; a delay of 200 gives
        // 190. A delay of 390 or more gives an interval of zero or less, and updateBusinessDay then
        // spawns every tick.
        if (delay < 150) {
            delay = 150;
        }
        arrivalInterval = 350 - delay + 40;
        arrivalTimer = arrivalInterval;
        showsDisabled = 0;
        showBoostTicks = 0;
        dayCounters[4] = playerStats[34];
        if (dayCounters[4] == 0) {
            showsDisabled = 1;
        } else {
            // With dayCounters[4] at 2 the countdown is 857 / 3 = 285 ticks plus
            // painter.randomNonNegative(10).
            dayCounters[3] = 857 / (dayCounters[4] + 1) + painter.randomNonNegative(10);
        }
        showsPending = 0;
        dayTicksLeft = 857;
        spawnCount = 0;
        for (int k = 0; k < 32 * 32; k++) {
            actorStates[k / 32][k % 32] = 0;
        }
        for (int k = 0; k < 32; k++) {
            actorStates[k][0] = 0;
            actorStates[k][1] = 0;
        }
        mapCols = floorMapCols;
        mapHeight = floorMapRows;
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapCols; col++) {
                // floorMap bytes are sign-extended into int, so a stored value above 127 becomes
                // negative here; readers take the kind with & 0xFF.
                grid[row][col] = floorMap[row][col];
            }
        }
        tileWidth = 20;
        tileHeight = 10;
        offsetX = 30;
        offsetY = -28;
        chairCount = 0;
        floorTableCount = 0;
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapCols; col++) {
                int kind = grid[row][col] & 0xFF;
                if (kind == 4 || kind == 5 || kind == 6 || kind == 7) {
                    chairCount++;
                }
                if (kind == 3) {
                    kitchenX = col;
                    kitchenY = row;
                }
                if (kind == 9) {
                    exitX = col;
                    exitY = row;
                }
                if (kind == 16) {
                    doorX = col;
                    doorY = row;
                }
                if (kind == 15) {
                    registerX = col;
                    registerY = row;
                    grid[row][col] = 1;
                }
                if (kind == 17) {
                    stageX = col;
                    stageY = row;
                    grid[row][col] = 1;
                }
                if (kind == 8) {
                    floorTableCount++;
                }
                if (kind == 19 || kind == 20 || kind == 21 || kind == 22) {
                    idleSpotCount++;
                }
                if (kind == 12) {
                    setSlotPosition(allocFromTable(9), tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                }
                if (kind == 13) {
                    int slot = allocFromTable(9);
                    setSlotPosition(slot, tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                    setSlotSequence(slot, 1);
                }
                if (kind == 10) {
                    int slot = allocFromTable(10);
                    setSlotPosition(slot, tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                    setSlotSequence(slot, 1);
                }
                if (kind == 11) {
                    int slot = allocFromTable(10);
                    setSlotPosition(slot, tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                    setSlotSequence(slot, 0);
                }
            }
        }
        // The passes below index these arrays by count with no bound check, so a level must not
        // hold more chairs (kinds 4-7), kind-8 or kind 19-22 cells than the arrays have room for.
        for (int k = 0; k < 16; k++) {
            tableDiners[k] = 0;
            tableSprites[k] = 0;
        }
        floorTableCount = 0;
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapHeight; row++) {
                int kind = grid[row][col] & 0xFF;
                if (kind == 8) {
                    tableSprites[floorTableCount] = allocFromTable(8);
                    setSlotPosition(tableSprites[floorTableCount], tileToScreenX(col, 0, row, 0), tileToScreenY(col, 0, row, 0));
                    grid[row][col] = kind | (floorTableCount << 8);
                    floorTableCount++;
                }
            }
        }
        for (int k = 0; k < 16; k++) {
            idleSpotCols[k] = 0;
            idleSpotRows[k] = 0;
            idleSpotTaken[k] = 0;
            idleSpotFacings[k] = 0;
        }
        idleSpotCount = 0;
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapHeight; row++) {
                int kind = grid[row][col] & 0xFF;
                if (kind == 19 || kind == 20 || kind == 21 || kind == 22) {
                    // idleSpotFacings gets 0-3 for kinds 19-22, and the cell becomes kind 1.
                    idleSpotFacings[idleSpotCount] = kind - 19;
                    idleSpotCols[idleSpotCount] = col;
                    idleSpotRows[idleSpotCount] = row;
                    idleSpotTaken[idleSpotCount] = 0;
                    grid[row][col] = 1;
                    idleSpotCount++;
                }
            }
        }
        for (int k = 0; k < 16; k++) {
            cookingOrders[k] = 0;
            readyOrders[k] = 0;
        }
        cookingCount = 0;
        readyCount = 0;
        dishTimer = 0;
        dishTimer = 30 + painter.randomNonNegative(30);
        for (int k = 0; k < 16; k++) {
            chairX[k] = 0;
            chairY[k] = 0;
            chairCustomers[k] = 0;
            chairStaffCounts[k] = 0;
            chairSprites[k] = 0;
            chairFacings[k] = 0;
            serveSides[k] = 0;
            chairTables[k] = 0;
        }
        chairCount = 0;
        for (int col = 0; col < mapCols; col++) {
            for (int row = 0; row < mapHeight; row++) {
                int x = col;
                int y = row;
                int kind = grid[y][x] & 0xFF;
                if (kind == 4 || kind == 5 || kind == 6 || kind == 7) {
                    chairX[chairCount] = x;
                    chairY[chairCount] = y;
                    chairCustomers[chairCount] = -1;
                    chairStaffCounts[chairCount] = 0;
                    chairFacings[chairCount] = kind - 4;
                    int facing = chairFacings[chairCount];
                    if (facing == 1 || facing == 3) {
                        serveSides[chairCount] = 0;
                        if (getTile(x, y - 1) != 1) {
                            serveSides[chairCount] = 2;
                        }
                    } else {
                        serveSides[chairCount] = 1;
                        if (getTile(x - 1, y) != 1) {
                            serveSides[chairCount] = 3;
                        }
                    }
                    chairSprites[chairCount] = allocFromTable(5);
                    setSlotPosition(chairSprites[chairCount], tileToScreenX(x, 0, y, 0), tileToScreenY(x, 0, y, 0));
                    setSlotSequence(chairSprites[chairCount], 0 + chairFacings[chairCount]);
                    chairTables[chairCount] = grid[y + DIR_DY[facing]][x + DIR_DX[facing]] >> 8;
                    chairCount++;
                }
            }
        }
        for (int k = 0; k < playerStats[1]; k++) {
            if (cardStats[k][17] == 0 || cardStats[k][17] == 2 || cardStats[k][17] == 1) {
                // Eligible cards go at kitchenX + 4, then one column further left each; cards with
                // any other [17] value take no column.
                spawnActor(1, 1, cardStats[k][0], kitchenX + slotY, kitchenY, 2, cardStats[k][17], k);
                slotY--;
            }
        }
        dayCounters[23] = allocFromTable(12);
        setSlotPosition(dayCounters[23], 226, 238);
        dayCounters[24] = 0;
        dayCounters[25] = 0;
        dayCounters[26] = arrivalInterval / 5;
        if (dayCounters[26] == 0) {
            dayCounters[26] = 1;
        }
        dayCounters[26] = 2;
        dayCounters[28] = 0;
        dayCounters[29] = 0;
        dayCounters[30] = 0;
        dayCounters[31] = 0;
        for (int k = 0; k < 20; k++) {
            starEffects[k][0] = -1;
        }
        checkoutIconShown = 0;
        waitingIconShown = 0;
        // Phase 0 makes the next updateBusinessDay call run its one-time setup.
        dayPhase = 0;
        dayCounters[0] = 0;
        dirtyMask = 0x30FF;
    }

    public void updateBusinessDay() {
        if (dayPhase == 0) {
            playMusic(3);
            dayPhase = 1;
        }
        // Start countdown
        if (dayPhase == 1) {
            dayCounters[0]++;
            if (dayCounters[0] >= 20) {
                dayCounters[0] = 0;
                dayPhase = 2;
                painter.setSoftKeys(5, 0);
            }
            dirtyMask = 0x30FF;
            return;
        }
        // Time-up delay before leaving the level
        if (dayPhase == 3) {
            dayCounters[0]++;
            if (dayCounters[0] >= 20) {
                dayCounters[0] = 0;
                startDefaultTransition(0, 1, 10, 0x2200);
            }
            dirtyMask = 0x30FF;
            return;
        }
        // Message pages, advanced by key press
        if (dayPhase == 4) {
            // Only keys 15 and 16 turn a page; after pages 0-2, as drawn by paintBusinessDay, play
            // resumes.
            if (painter.keyAction != 16 && painter.keyAction != 15) {
                dirtyMask = 0x30FF;
                return;
            }
            dayCounters[1]++;
            if (dayCounters[1] >= 3) {
                dayPhase = 2;
                // -1 makes paintBusinessDay render the HUD into the off-screen buffer again on its next
                // page.
                bufferState = -1;
                painter.setSoftKeys(5, 0);
            }
            dirtyMask = 0x30FF;
            return;
        } else {
            if (painter.keyAction == 17) {
                dayTicksLeft = 0;
            }
            dayTicksLeft--;
            if (dayTicksLeft <= 0) {
                dayCounters[0] = 0;
                dayPhase = 3;
                painter.setSoftKeys(0, 0);
                return;
            }
            arrivalTimer++;
            if (arrivalTimer >= arrivalInterval) {
                spawnActor(2, 17, painter.randomNonNegative(4), 0, 0, 0, -1, 0);
                arrivalTimer = 0;
            }
            updateActors();
            // While showBoostTicks runs, actors update twice per tick.
            if (showBoostTicks > 0) {
                updateActors();
            }
            if (cookingCount > 0) {
                dishTimer--;
                if (dishTimer <= 0) {
                    // The oldest order moves into readyOrders at readyCount; the next release waits
                    // 30 + painter.randomNonNegative(30) ticks.
                    readyOrders[readyCount] = cookingOrders[0];
                    readyCount++;
                    for (int k = 0; k < chairCount - 1; k++) {
                        cookingOrders[k] = cookingOrders[1 + k];
                    }
                    cookingCount--;
                    dishTimer = 30 + painter.randomNonNegative(30);
                }
            }
            if (showBoostTicks > 0) {
                showBoostTicks--;
                if (showBoostTicks == 0) {
                    playMusic(3);
                    dayCounters[30] = 0;
                }
                dayCounters[25]++;
                dayCounters[29] = 10;
            }
            // dayCounters[24] is the gauge frame 0-7; at 8 the gauge slides right 2 pixels a tick,
            // from 228 to 280, and after 28 ticks returns to x 226 with frame 0.
            if (dayCounters[24] >= 8) {
                dayCounters[25]++;
                setSlotPosition(dayCounters[23], 226 + dayCounters[25] * 2, 238);
                if (dayCounters[25] >= 28) {
                    dayCounters[25] = 0;
                    dayCounters[24] = 0;
                    setSlotSequence(dayCounters[23], dayCounters[24]);
                    setSlotPosition(dayCounters[23], 226, 238);
                }
            } else if (dayCounters[25] >= dayCounters[26]) {
                dayCounters[25] = 0;
                dayCounters[24]++;
                if (dayCounters[24] < 8) {
                    setSlotSequence(dayCounters[23], dayCounters[24]);
                }
            }
            dayCounters[3]--;
            // With showsDisabled set this countdown still restarts but adds no shows.
            if (dayCounters[3] <= 0) {
                dayCounters[3] = 857 / (dayCounters[4] + 1) + painter.randomNonNegative(10);
                if (showsDisabled == 0) {
                    showsPending++;
                    dayCounters[30] = 1;
                    dayCounters[29] = 4000;
                }
            }
            for (int k = 0; k < 20; k++) {
                if (starEffects[k][0] == 1) {
                    starEffects[k][6]++;
                    if (starEffects[k][6] >= 15) {
                        freeSlot(starEffects[k][5]);
                        starEffects[k][0] = -1;
                    }
                }
            }
            updateSlots();
            dirtyMask = 0x30FF;
            return;
        }
    }

    public void paintBusinessDay(Graphics graphics) {
        if (dayPhase == 4) {
            // Render the HUD into the off-screen buffer once
            if (bufferState != 0x2100) {
                bufferState = 0x2100;
                drawCafeFloor(screenGraphics, 0);
            }
            painter.drawImageRelative(graphics, backgroundImage, 0, 0, 20, 1);
            drawPanels(graphics, false, false, true, false, 1);
            painter.setColor(graphics, 16777215);
            // dayCounters[1] picks the page and is advanced by updateBusinessDay.
            if (dayCounters[1] == 0) {
                drawMessageLine(graphics, labels[285], 0);
                drawMessageLine(graphics, labels[286], 1);
            } else if (dayCounters[1] == 1) {
                drawMessageLine(graphics, labels[showTextBase + 0], 0);
                drawMessageLine(graphics, labels[showTextBase + 1], 1);
                drawMessageLine(graphics, labels[showTextBase + 2], 2);
            } else if (dayCounters[1] == 2) {
                drawMessageLine(graphics, labels[287 + cardStats[currentStaff][12]], 0);
            }
            drawNextPageMark(graphics, false, 1);
        } else {
            drawCafeFloor(graphics, 1);
        }
    }

    public void drawCafeFloor(Graphics graphics, int layer) {
        painter.setColor(graphics, 15260049);
        painter.fillRectRelative(graphics, 0, 0, 240, 240, 20, layer);
        painter.drawImageRelative(graphics, images[73], 120, 120, 3, layer);
        drawActorShadows(graphics, images[21], layer);
        drawActors(graphics, layer);
        int sweep = 360;
        painter.setColor(graphics, 4801090);
        painter.fillArcRelative(graphics, 183, 215, 18, 18, 90, sweep, 20, layer);
        // Remaining time shown as the filled part of the dial
        int remaining = dayTicksLeft * 100 / 857 * 360 / 100;
        painter.setColor(graphics, 6619135);
        painter.fillArcRelative(graphics, 183, 215, 18, 18, 90, remaining, 20, layer);
        painter.drawImageRelative(graphics, images[80], 170, 209, 20, layer);
        if (dayPhase == 1 || dayPhase == 3) {
            int baseX0 = 56;
            int baseY0 = 88;
            int width = images[84].getWidth();
            int height = images[84].getHeight();
            // One quarter image mirrored into the four corners of the frame
            painter.drawImageRegionRelative(graphics, images[84], 0, 0, width, height, 0, baseX0, baseY0, 20, layer);
            painter.drawImageRegionRelative(graphics, images[84], 0, 0, width, height, 2, baseX0 + width, baseY0, 20, layer);
            painter.drawImageRegionRelative(graphics, images[84], 0, 0, width, height, 1, baseX0, baseY0 + height, 20, layer);
            painter.drawImageRegionRelative(graphics, images[84], 0, 0, width, height, 3, baseX0 + width, baseY0 + height, 20, layer);
            if (dayPhase == 1) {
                painter.drawImageClippedRelative(graphics, images[83], 0, 0, 80, 24, 80, 108, 20, layer);
            }
            if (dayPhase == 3) {
                painter.drawImageClippedRelative(graphics, images[83], 0, 24, 80, 24, 80, 108, 20, layer);
            }
        }
    }

    public void endBusinessDay() {
        nextState = 0x3300;
    }


	public int viewX;
	public int checkoutIcon;
	public int waitingIcon;
	public boolean stateFlag;
	
	//Static Arrays
	public static final int[] modeTable =
	{
		1, 1, 2, 4, 3, 5, 0, 6, 5, 0, 6, 0, 0, 0
	};
	
	public void updateActors()
	{
		for(int slot=0; slot<32; slot++)
		{
			//Type: Character
			if(actorStates[slot][0]==1)
				updateStaffActor(slot);
	
			//Type: Bomb
			if(actorStates[slot][0]==2)
				updateCustomer(slot);

			//Check if Slot is at a Tile
			if(actorStates[slot][1]==14)
			{
				//Check if destination reached
				if(actorStates[slot][8]==actorStates[slot][10] && actorStates[slot][9]==actorStates[slot][11])
				{
					actorStates[slot][1]=actorStates[slot][2];
					
					if(actorStates[slot][6]!=-1)
						actorStates[slot][4]=actorStates[slot][6];

					actorStates[slot][6]=-1;	//Reset Dir
					actorStates[slot][15]=0;		//Reset Offset
				}
				
				//Reset if cancelled
				else if(actorStates[slot][25]==1)
				{
					actorStates[slot][25]=0;
					
					actorStates[slot][1]=actorStates[slot][2];
					
					if(actorStates[slot][6]!=-1)
						actorStates[slot][4]=actorStates[slot][6];

					actorStates[slot][6]=-1;	//Reset Dir
					actorStates[slot][15]=0;		//Reset Offset
				}			
			
				else
				{
					//Check possible paths
					int dir=0, open=0, dx=0, dy=0, choice=-1;
					int[] paths=new int[4], pathIsOpen=new int[4], canGo=new int[4];
					
					paths[0]=actorStates[slot][4]; paths[1]=(actorStates[slot][4]+1)%4;
					paths[2]=(actorStates[slot][4]+3)%4; paths[3]=(actorStates[slot][4]+2)%4;
					
					//Test forward left right, not backwards, since we won't go that way
					for(int p=0; p<3; p++)
					{
						pathIsOpen[p]=0;			//Reset
						dir=paths[p];

						if(isWalkable(actorStates[slot][8]+DIR_DX[dir], actorStates[slot][9]+DIR_DY[dir], actorStates[slot][0])==1)
						{
							pathIsOpen[p]=1;		//Store Result
							open++;					//Update Counter
						}
					}
					
					for(int p=0;p<4;p++)	//Check which to exclude
						canGo[p]=0;
					for(int p=0;p<3;p++)
					{
						//If a viable direction, flag it
						if(pathIsOpen[p]!=0)
							canGo[paths[p]]=1;
					}

					if(pathIsOpen[0]==1)
					{
						dx=actorStates[slot][10]-actorStates[slot][8];	//Difference
						dy=actorStates[slot][11]-actorStates[slot][9];

						if(dy<0)			//If destination is above us
							if(paths[0]==0)	//If we can move up
								open=-1;

						if(dy>0)			//If destination is below us				
							if(paths[0]==2)	//If we can move down
								open=-1;	
						
						if(dx<0)	//If to the left
							if(paths[0]==1)		//Left
								open=-1;
						
						if(dx>0)	//If to the right
							if(paths[0]==3)		//Right
								open=-1;
					}

					if(open==0)	//No options
						actorStates[slot][4]=paths[3];
					
					else if(open==1)
					{
						for(int p=0; p<3; p++)
						{
							if(pathIsOpen[p]!=0)
							{
								actorStates[slot][4]=paths[p];
								break;
							}
						}	
					}
					else if(open==2 || open==3)
					{
						int dirSec=1;
						dx=actorStates[slot][10]-actorStates[slot][8];	//Difference
						dy=actorStates[slot][11]-actorStates[slot][9];

						if(absValue(dx)<absValue(dy))	//Go up or down
							dirSec=1;

						else						//Go left or right
							dirSec=0;
						
						
							for(int p=0; p<2; p++)
							{
								if(dirSec==1)	//Up or Down
								{
									if(dy<0 && canGo[0]!=0)			//If destination is above us and we can move up
										choice=0;
									else if(dy>0 && canGo[2]!=0)		//If destination is below us and we can move down
										choice=2;
									else if(p!=0)
									{
										if(canGo[0]!=0 && canGo[2]!=0)							//If both sides open
										{
											int turnDir=1, surfaceType=0, idl=1;
											
											if(dx<0)
												turnDir=-1;

											if(isWalkable(actorStates[slot][8]+turnDir, actorStates[slot][9]-idl, actorStates[slot][0])==1)
												surfaceType|=1;		//Upper Side Open
											if(isWalkable(actorStates[slot][8]+turnDir, actorStates[slot][9]+idl, actorStates[slot][0])==1)
												surfaceType|=4;		//Lower Side Open
											
											if(surfaceType==5)				//Both Open, Pick Either
											{
												choice=0;
												
												if(painter.randomNonNegative(2)==0)
													choice=2;
											}
											else if(surfaceType==1)
												choice=0;
											else if(surfaceType==4)
												choice=2;
										}
										else if(canGo[0]!=0)
											choice=0;
										else if(canGo[2]!=0)
											choice=2;
									}
								}
								else			//Left or Right
								{
									if(dx<0 && canGo[1]!=0)			//If destination is left of us and we can move left
										choice=1;
									else if(dx>0 && canGo[3]!=0)		//If destination is right of us and we can move right
										choice=3;
									else if(p!=0)
									{
										if(canGo[1]!=0 && canGo[3]!=0)							//If both sides open
										{
											int turnDir=1, surfaceType=0, idl=1;
											
											if(dy<0)
												turnDir=-1;

											if(isWalkable(actorStates[slot][8]-idl, actorStates[slot][9]+turnDir, actorStates[slot][0])==1)
												surfaceType|=2;		//Left Side Open
											if(isWalkable(actorStates[slot][8]+idl, actorStates[slot][9]+turnDir, actorStates[slot][0])==1)
												surfaceType|=8;		//Right Side Open
											
											if(surfaceType==10)				//Both Open, Pick Either
											{
												choice=1;
												
												if(painter.randomNonNegative(2)==0)
													choice=3;
											}
											else if(surfaceType==2)
												choice=1;
											else if(surfaceType==8)
												choice=3;
										}
										else if(canGo[1]!=0)
											choice=1;
										else if(canGo[3]!=0)
											choice=3;
									}
								}
								//Increment for next run
								dirSec++;
								
								//If we've found a path, end
								if(choice!=-1)
									break;
							}

						//If No Singular Best Direction Found, Just Pick At Random
						if(choice==-1)
						{
							choice=painter.randomNonNegative(open);
							for(int p=0; p<4; p++)
							{
								if(canGo[p]!=0)
								{
									choice--;
									if(choice<0)
									{
										choice=p;
										break;
									}
								}
							}
						}
						
						//Assign Choice
						actorStates[slot][4]=choice;
					}
					
					//Step
					actorStates[slot][12]=DIR_DX [actorStates[slot][4]];
					actorStates[slot][13]=DIR_DY [actorStates[slot][4]];

					//Reset Movement Counter
					actorStates[slot][15]=0;

					//Moving
					actorStates[slot][1]=15;
				}
				
				//Turning Animations Doubling
				int animStart=0;
				if(actorStates[slot][0]==1 && actorStates[slot][1]==15)
					animStart=4;
				
				//Set Animation Frame
				setSlotSequence (actorStates[slot][16], animStart + facingAnimOffsets [actorStates[slot][4]]);
				
				//Save Old Dir
				actorStates[slot][5]=actorStates[slot][4];
				
				//Set render position to correspond to start keyframe
				int x=tileToScreenX(actorStates[slot][8], actorStates[slot][12]*actorStates[slot][15], actorStates[slot][9], actorStates[slot][13]*actorStates[slot][15]);
				int y=tileToScreenY(actorStates[slot][8], actorStates[slot][12]*actorStates[slot][15], actorStates[slot][9], actorStates[slot][13]*actorStates[slot][15]);
				setSlotPosition(actorStates[slot][16], x, y);
			}

			//Check if Slot is Traveling
			if(actorStates[slot][1]==15)
			{
				//Move Based on Key Val
				actorStates[slot][15]+=5;

				//Reached Next Tile
				if(actorStates[slot][15]>=tileWidth)
				{
					//Reset
					actorStates[slot][15]=0;
					
					//Update Sprite Data to New Tile
					actorStates[slot][8]+=actorStates[slot][12];
					actorStates[slot][9]+=actorStates[slot][13];
					
					//Stop Moving
					actorStates[slot][1]=14;
				}
				
				//Set render position to correspond to current keyframe
				int x=tileToScreenX(actorStates[slot][8], actorStates[slot][12]*actorStates[slot][15], actorStates[slot][9], actorStates[slot][13]*actorStates[slot][15]);
				int y=tileToScreenY(actorStates[slot][8], actorStates[slot][12]*actorStates[slot][15], actorStates[slot][9], actorStates[slot][13]*actorStates[slot][15]);
				setSlotPosition(actorStates[slot][16], x, y);
			}
		}
	}
	
	public void updateStaffActor(int slot)
	{
		boolean busy=false;
		int type=actorStates[slot][1];
		
		//Idle
		if(type==1)
		{
			int index=findIndex(chairCustomers, 0, chairCount, -1, painter.randomNonNegative(chairCount));			
			if(index!=-1)
			{
				//Steal Player
				int temp=-1;
				for(int j=0;j<32;j++)
					if(actorStates[j][0]==2 && actorStates[j][1]==1 && actorStates[j][2]!=2)
					{
						if(temp!=-1)
						{
							if(actorStates[temp][18]>actorStates[j][18])
								temp=j;
						}
						else
							temp=j;
					}
				if(temp!=-1)
				{
					actorStates[slot][17]=temp;
					
					actorStates[slot][10]=doorX;
					actorStates[slot][11]=doorY;
					actorStates[slot][6]=2;
					actorStates[slot][1]=14;
					actorStates[slot][2]=25;
					
					chairCustomers[index]=temp;
					actorStates[temp][7]=index;
					actorStates[temp][2]=2;
					busy=true;
				}
			}
			
			//Steal Archer
			if(busy==false)
			{
				int temp=-1;
				for(int j=0;j<32;j++)
					if(actorStates[j][0]==2 && actorStates[j][1]==11 && actorStates[j][2]!=13)
					{
						if(temp!=-1)
						{
							if(actorStates[temp][18]>actorStates[j][18])
								temp=j;
						}
						else
							temp=j;
					}
				if(temp!=-1)
				{

					actorStates[slot][17]=temp;
					
					actorStates[slot][10]=registerX;
					actorStates[slot][11]=registerY;
					actorStates[slot][6]=2;
					actorStates[slot][1]=14;
					actorStates[slot][2]=24;
					
					actorStates[temp][2]=13;
					
					busy=true;
				}
			}
			
			//Escort Archer
			if(busy==false && readyCount>0)
			{
				actorStates[slot][7]=readyOrders[0];
				actorStates[slot][17]=chairCustomers[actorStates[slot][7]];
				
				actorStates[slot][10]=kitchenX;
				actorStates[slot][11]=kitchenY;
				actorStates[slot][6]=0;
				actorStates[slot][1]=14;
				actorStates[slot][2]=16;

				// Drops the head of readyOrders by shifting every later entry down one place.
				// readyCount counts the entries still waiting.
				for(int j=0;j<chairCount-1;j++)
					readyOrders[j]=readyOrders[j+1];

				readyCount--;
				busy=true;
			}
			
			//Dispatch Bomb
			if(busy==false && showsPending>0 && cardStats[actorStates[slot][23]][11]>0)
			{
				cardStats[actorStates[slot][23]][11]--;
				showsPending--;

				actorStates[slot][7]=0;
				
				actorStates[slot][10]=stageX;
				actorStates[slot][11]=stageY;
				actorStates[slot][2]=21;
				
				dayCounters[2]=0;
				actorStates[slot][1]=14;
				actorStates[slot][15]=0;
				
				busy=true;
			}
			
			//Steal Bomb
			if(busy==false)
			{
				int temp=-1;
				for(int j=0;j<32;j++)
					if(actorStates[j][0]==2 && actorStates[j][1]==10 && actorStates[j][2]!=7)
					{
						if(temp!=-1)
						{
							if(actorStates[temp][18]>actorStates[j][18])
								temp=j;
						}
						else
							temp=j;
					}
				if(temp!=-1)
				{
					actorStates[slot][17]=temp;

					int bomb=actorStates[temp][7];
					chairStaffCounts[bomb]++;
					
					actorStates[slot][7]=bomb;
					
					actorStates[slot][10]=chairX[bomb]+ DIR_DX [serveSides[bomb]];
					actorStates[slot][11]=chairY[bomb]+ DIR_DY [serveSides[bomb]];
					actorStates[slot][6]=(serveSides[bomb]+2)%4;
					actorStates[slot][1]=14;
					actorStates[slot][2]=10;
					
					actorStates[temp][2]=7;
					
					busy=true;
				}
			}	
			
			//Roam
			if(busy==false)
			{
				actorStates[slot][15]++;

				if(actorStates[slot][15]>20)
				{
					int target=painter.randomNonNegative(idleSpotCount);
					
					// idleSpotTaken acts as a reservation flag, so two staff members never roam to the same
					// spot. Roaming releases it.
					if(idleSpotTaken[target]==0)
					{
						idleSpotTaken[target]=1;
						
						actorStates[slot][26]=target;
					
						actorStates[slot][10]=idleSpotCols[target];
						actorStates[slot][11]=idleSpotRows[target];
						actorStates[slot][6]=idleSpotFacings[target];
						actorStates[slot][2]=20;
						actorStates[slot][1]=14;
						
						actorStates[slot][15]=0;
					}
				}
			}
			else
				actorStates[slot][15]=0;
		}

		//Roaming
		if(type==20)
		{
			actorStates[slot][15]++;
			
			if(actorStates[slot][15]>20)
			{
				int target=actorStates[slot][26];
				
				idleSpotTaken[target]=0;
				
				actorStates[slot][1]=1;
				actorStates[slot][26]=-1;
			}
		}

		//Stealing Player
		else if(type==24)
		{
			actorStates[slot][1]=14;
			
			actorStates[slot][10]=exitX;
			actorStates[slot][11]=exitY;
			actorStates[slot][2]=25;
			
			actorStates[slot][6]=1;
		}
		else if(type==25)
		{
			setSlotSequence(actorStates[slot][16], 8+ facingAnimOffsets [actorStates[slot][4]]);
			
			actorStates[slot][15]=20;
			actorStates[slot][1]=26;
		}
		else if(type==26)
		{
			(actorStates[slot][15])--;
				
			if(actorStates[slot][15]<=0)
			{
				actorStates[slot][15]=0;
				actorStates[slot][1]=14;
				actorStates[slot][2]=11;
			}
		}
		else if(type==11)
		{
			int target=actorStates[slot][17];
			
			if(actorStates[target][2]==2)
			{
				actorStates[slot][1]=2;	

				actorStates[slot][7]=actorStates[target][7];
									
				actorStates[target][1]=2;
			}
			else
			{

				actorStates[slot][1]=1;	

				actorStates[target][1]=3;	
				actorStates[target][2]=13;
			}
			
			actorStates[slot][4]=0;
		}
		
		//Travelling
		else if(type==2)
		{
			int enemyBeingStolen=actorStates[slot][7];
			
			actorStates[slot][10]=chairX[enemyBeingStolen]+ DIR_DX [serveSides[enemyBeingStolen]];
			actorStates[slot][11]=chairY[enemyBeingStolen]+ DIR_DY [serveSides[enemyBeingStolen]];
			actorStates[slot][6]=(serveSides[enemyBeingStolen]+2)%4;
			actorStates[slot][2]=1;
			actorStates[slot][1]=14;

		}
		
		else if(type==12)
		{
			int target=actorStates[slot][17];
			int index=actorStates[target][7];
			actorStates[target][1]=8;
			actorStates[target][15]=0;
			
			int column=chairTables[index];
			int side=0;
			if(chairFacings[index]==0 || chairFacings[index]==2)
				side=1;
			
			// tableDiners counts diners at the table. Only the first one sets the table frame, and
			// state 9 clears it when the count drops to zero.
			if(tableDiners[column]==0)
			{
				if(painter.randomNonNegative(2)==0)
					setSlotSequence(tableSprites[column], 1+side);
				else
					setSlotSequence(tableSprites[column], 3+side);
			}
			tableDiners[column]++;
			
			actorStates[slot][1]=18;
		}
		
		else if(type==10)
		{
			int target=actorStates[slot][17];
			
			actorStates[target][1]=7;
			actorStates[slot][1]=18;
			
			cookingOrders[cookingCount]=actorStates[target][7];
			cookingCount++;
		}
		else if(type==16)
		{
			int target=actorStates[slot][17];
			int index=actorStates[target][7];

			actorStates[slot][7]=index;
		
			chairStaffCounts[index]++;
					
			actorStates[slot][10]=chairX[index]+ DIR_DX [serveSides[index]];
			actorStates[slot][11]=chairY[index]+ DIR_DY [serveSides[index]];
			actorStates[slot][6]=(serveSides[index]+2)%4;
			actorStates[slot][1]=14;
			actorStates[slot][2]=12;
		}
		
		else if(type==18)
		{
			setSlotSequence(actorStates[slot][16], 8+ facingAnimOffsets [actorStates[slot][4]]);
			actorStates[slot][1]=19;
			actorStates[slot][15]=20;
		}
		else if(type==19)
		{
			(actorStates[slot][15])--;
				
			if(actorStates[slot][15]<=0)
			{
				setSlotSequence(actorStates[slot][16], 8+ facingAnimOffsets [actorStates[slot][4]]);
				
				actorStates[slot][1]=1;
				
				int index=actorStates[slot][7];
				actorStates[slot][7]=-1;
					
				chairStaffCounts[index]--;

				//Create A Star
				for(int j=0;j<20;j++)
					if(starEffects[j][0]==-1)
					{
						starEffects[j][0]=1;
						starEffects[j][6]=0;
						starEffects[j][2]=getSlotX(chairSprites[index])-20;
						starEffects[j][3]=getSlotY(chairSprites[index])-40;
						starEffects[j][1]=0;
						
						int select=painter.randomNonNegative(100);
						for(int k=0;k<3;k++)
							if(coords[257+cardStats[actorStates[slot][23]][10]*3+k]<=select)
								starEffects[j][1]=k;
						
						starEffects[j][5]=allocFromTable(7);
						setSlotPosition(starEffects[j][5], starEffects[j][2], starEffects[j][3]); 
						setSlotSequence(starEffects[j][5], starEffects[j][1]); 
						setSlotDepth(starEffects[j][5], 2);			
						
						break;
					}
			}
		}
		else if(type==21)
		{
			actorStates[slot][1]=22;
			actorStates[slot][15]=19;
			actorStates[slot][22]=allocFromTable(11);
			setSlotPosition(actorStates[slot][22], tileToScreenX(actorStates[slot][8], 0, actorStates[slot][9], 0), tileToScreenY(actorStates[slot][8], 0, actorStates[slot][9], 0)-2);
		
			setSlotSequence(actorStates[slot][16], 0);
			setSlotSequence(actorStates[slot][16], 12);
		}
		else if(type==22)
		{
			actorStates[slot][15]--;
			
			if(actorStates[slot][15]<=0)
			{
				dayCounters[2]++;
				
				// Repeats the 21/22 cycle until dayCounters[2] reaches half of cardStats[..][12],
				// with integer division. A value of 7 allows 3 cycles.
				if(dayCounters[2]<cardStats[actorStates[slot][23]][12]/2)
				{
					actorStates[slot][1]=21;
					
					//Dispose of Bomb
					freeSlot(actorStates[slot][22]);
					actorStates[slot][22]=-1;	//Dispose of bomb counter index
				}
				else
				{
					actorStates[slot][15]=5;
					actorStates[slot][1]=23;
					
					dayPhase=4;
					dayCounters[1]=0;
					currentStaff=actorStates[slot][23];
					showTextBase=293+currentStaff*3*6+cardStats[currentStaff][12]*3;
					painter.setSoftKeys(0,0);
				}
			}
		}
		else if(type==23)
		{
				actorStates[slot][15]--;
			
				if(actorStates[slot][15]<=0)
				{
					actorStates[slot][15]=0;
					actorStates[slot][1]=1;
					
					//Dispose of bomb counter index
					freeSlot(actorStates[slot][22]);
					actorStates[slot][22]=-1;	
					
					actorStates[slot][4]=2;
					setSlotSequence(actorStates[slot][16], facingAnimOffsets [actorStates[slot][4]]);
				}
					
					
				playMusic(4);
				showBoostTicks=100;
		}		
			
	}
	
	public void updateCustomer(int slot)
	{
		int type=actorStates[slot][1];

		if(type==17)
		{
			// waitingIconShown lets only one customer show the waiting icon at a time. State 2 clears it.
			if(waitingIconShown==0)
			{
				waitingIconShown=1;
				
				//Random Bomb Select
				actorStates[slot][24]=painter.randomNonNegative(5);
				actorStates[slot][1]=1;
				
				waitingIcon=allocFromTable(6);
				 
				setSlotSequence(waitingIcon, 1+actorStates[slot][24]); 
				setSlotPosition(waitingIcon, 60, 78+131);
				setSlotMode(waitingIcon, 2);
			}
		}
		
		else if(type==2)
		{
			int chr=actorStates[slot][7];
			
			actorStates[slot][15]=0;
			actorStates[slot][1]=4;
			
			setSlotSequence(chairSprites[chr], 4+actorStates[slot][24]*4+ chairFacings [chr]);
			
			//Dispose of bomb icon
			freeSlot(waitingIcon);
			
			waitingIconShown=0;
		}
		
		else if(type==4)
			actorStates[slot][1]=5;
		//Wait for animation
		else if(type==5)
		{
			actorStates[slot][15]++;
		
			if(actorStates[slot][15]>=10)
			{
				actorStates[slot][1]=6;
				// [19] is read in state 8 and [20] in state 6. Both are 60 plus painter.randomNonNegative(30).
				actorStates[slot][19]=60+painter.randomNonNegative(30);
				actorStates[slot][20]=60+painter.randomNonNegative(30);
			}
		}
		
		//Wait for timer
		else if(type==6)
		{
			actorStates[slot][15]++;
			if(actorStates[slot][15]>= actorStates[slot][20])
			{
				actorStates[slot][1]=10;
				actorStates[slot][2]=10;
			}
		}
		else if(type==8)
		{
			actorStates[slot][15]++;
			
			if(actorStates[slot][15]>= actorStates[slot][19])
			{
				actorStates[slot][1]=9;
				actorStates[slot][15]=0;
			}
		}
		
		//Activate
		else if(type==9)
		{
			actorStates[slot][15]++;
			
			// checkoutIconShown lets only one customer show the checkout icon at a time. State 13 sets it back to 0.
			if(actorStates[slot][15]>=10 && checkoutIconShown==0)
			{
				actorStates[slot][1]=11;
				checkoutIconShown=1;

				checkoutIcon=allocFromTable(6);	//Checkout icon
				
				setSlotSequence(checkoutIcon, 6+actorStates[slot][24]); 
				setSlotPosition(checkoutIcon, 114, 66+131);		
				setSlotMode(checkoutIcon, 2); 
				
				int enemy=actorStates[slot][7];
				setSlotSequence(chairSprites[enemy], 0+ chairFacings [enemy]);
				
				int pylon=chairTables[enemy];
				
				tableDiners[pylon]--;
				if(tableDiners[pylon]<=0)
				{
					tableDiners[pylon]=0;
					setSlotSequence(tableSprites[pylon], 0);
				}
			}
		}

		else if(type==3)
		{
			int enemy=actorStates[slot][7];
			
			chairCustomers[enemy]=-1;

			//Dispose of Bomb Icon
			freeSlot(checkoutIcon);
			
			actorStates[slot][1]=13;
		}
		else if(type==13)
		{
			// Adds the award in dayCounters[26] to the total before the slot is removed.
			dayCounters[25]+= dayCounters[26];
			
			removeActor(slot);
			checkoutIconShown=0;
		}
	}


    public int mode;
    public int subMode;
    public int counter;
    public int delay;
    public int frame;
    public int index;
    public int timer;
    public int waitTicks;
    public int scoreBonus;
    public int scoreRank;
    public int textLine;
    public int textPage;
    public int textPageCount;
    public int textScroll;
    public int textLength;
    public boolean active;
    public int anchor;

    public void spawnActor(int kind, int posX, int posY, int arg1, int arg2, int arg3, int arg4, int arg5) {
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
            this.actorStates[slot][8] = arg1;
            this.actorStates[slot][9] = arg2;
            this.actorStates[slot][10] = arg1;
            this.actorStates[slot][11] = arg2;
            this.actorStates[slot][23] = arg5;
            this.actorStates[slot][18] = this.spawnCount;
            this.actorStates[slot][21] = arg4;
            ++this.spawnCount;
            // Only kind 1 gets a handle from allocFromTable, and that handle in field 16 is what
            // removeActor frees. arg3 indexes facingAnimOffsets, so it must be 0 to 3 here.
            if (this.actorStates[slot][0] == 1) {
                this.actorStates[slot][16] = this.allocFromTable(posY);
                int tileX = this.tileToScreenX(this.actorStates[slot][8], 0, this.actorStates[slot][9], 0);
                int tileY = this.tileToScreenY(this.actorStates[slot][8], 0, this.actorStates[slot][9], 0);
                this.setSlotPosition(this.actorStates[slot][16], tileX, tileY);
                this.setSlotSequence(this.actorStates[slot][16], 0 + facingAnimOffsets[this.actorStates[slot][4]]);
                this.setSlotMode(this.actorStates[slot][16], 2);
            }
        }

    }

    public void removeActor(int index) {
        this.actorStates[index][0] = 0;
        if (this.actorStates[index][16] != -1) {
            this.freeSlot(this.actorStates[index][16]);
        }

    }

    public int tileToScreenX(int col, int colOff, int row, int rowOff) {
        int offset = col * this.tileWidth + colOff - row * this.tileWidth - rowOff;
        return this.offsetX + offset + 10;
    }

    public int tileToScreenY(int col, int colOff, int row, int rowOff) {
        int offset = row * this.tileHeight + rowOff / 2 + col * this.tileHeight + colOff / 2;
        return this.offsetY + offset + 18;
    }

    public int getTile(int col, int row) {
        if (col >= 0 && col < this.mapCols && row >= 0 && row < this.mapHeight) {
            return this.grid[row][col] & 255;
        } else {
            return 0;
        }
    }

    /**
     * Returns 1 when the cell can be entered: a map cell of any tile but 0, 8, 10, 11, 12 and 13,
     * and not tiles 4 to 7 when mode is 1. Off-map cells return 0.
     */
    public int isWalkable(int col, int row, int mode) {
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

    public void initTitleMenu() {
        // When skipTitleTransition is 0 the state change goes through a transition; otherwise nextState is set at
        // once.
        if (this.skipTitleTransition == 0) {
            this.titleCursor = 0;
            if (this.hasAnySlot()) {
                this.titleCursor = 1;
            }

            this.startDefaultTransition(2, 0, 10, 2304);
        } else {
            this.nextState = 2304;
        }

        this.skipTitleTransition = 0;
        // Three entries, matching the three rows drawn by paintTitleMenu.
        this.titleEntryCount = 3;
        this.painter.setLock(2);
        this.painter.setSoftKeys(4, 6);

        try {
            this.playMusic(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.loadListOpen = 0;
        this.dirtyMask = 12543;
    }

    public void playMusic(int index) {
        this.currentMusic = index;
        this.midiSequences[index].play(0);
    }

    public void setVolume(int volume) {
        if (volume != 0) {
            SoundPlayer.setMuted(false);
            this.soundVolume = 20 + 80 * (volume - 1) / 4;
            SoundPlayer.setVolume(this.soundVolume);
            // After a mute (volume 0), the first nonzero volume replays the sequence recorded by
            // playMusic.
            if (replayOnUnmute) {
                this.midiSequences[this.currentMusic].play(0);
                replayOnUnmute = false;
            }
        } else {
            SoundPlayer.setMuted(true);
            replayOnUnmute = true;
        }

    }

    // Key codes as produced by keyToAction: 12 up, 15 down, 16 fire, 17 left soft key, 18 right soft key.
    public void updateTitleMenu() {
        if (this.loadListOpen == 0) {
            if (this.painter.keyAction == 12) {
                // Adding titleEntryCount - 1 instead of subtracting 1 keeps the value non-negative before
                // the %, so with three entries 0 wraps to 2.
                this.titleCursor += this.titleEntryCount - 1;
                this.titleCursor %= this.titleEntryCount;
            }

            if (this.painter.keyAction == 15) {
                ++this.titleCursor;
                this.titleCursor %= this.titleEntryCount;
            }

            if (this.painter.keyAction == 16) {
                switch (this.titleCursor) {
                    case 0:
                        this.initNewGame();
                        this.skipTitleTransition = 0;
                        this.startDefaultTransition(0, 1, 10, 6144);
                        break;
                    case 1:
                        this.initSaveMenu(1);
                        this.loadListOpen = 1;
                        this.painter.setSoftKeys(2, 0);
                        break;
                    case 2:
                        this.nextState = 2560;
                        this.optionsReturnState = STATE_TITLE;
                        this.skipTitleTransition = 1;
                }
            }

            if (this.painter.keyAction == 17) {
                showDialog(0, null);
                this.painter.resetInput();
                this.nextState = STATE_TITLE;
                this.painter.setSoftKeys(0, 0);
                this.skipTitleTransition = 1;
            }

            if (this.painter.keyAction == 18) {
                exitApp();
            }
        } else {
            this.updateSaveMenu();
            if (this.painter.keyAction == 17) {
                this.painter.setSoftKeys(4, 6);
                this.loadListOpen = 0;
                this.skipTitleTransition = 1;
            }
        }

        this.dirtyMask = 12543;
    }

    public void paintTitleMenu(Graphics graphics) {
        if (this.loadListOpen == 0) {
            this.painter.drawImageRelative(graphics, this.images[4], 0, 0, 20, 1);
            this.painter.drawImageRelative(graphics, this.images[5], 32, 32, 20, 1);
            int y = 130;

            for(int row = 0; row < 3; ++row) {
                GraphicsDrawer.setColor(graphics, 0);
                if (row == this.titleCursor) {
                    drawArrow(graphics, 120 - 2 * this.fontSize - 5, y - 5, 2, 17, 1);
                }

                int yOff = 33;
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
            this.drawSaveMenu(graphics);
        }

    }

    public void initWeeklyResult() {
        this.painter.setLock(2);
        this.painter.setSoftKeys(0, 0);
        this.nextState = 9216;
        this.resultStep = 1;
        this.dirtyMask = 12543;
    }

    public void updateWeeklyResult() {
        if (this.resultStep == 1) {
            if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                // shownMoney starts at the old total so that mode 3 can count it up to the new
                // total added below.
                this.shownMoney = this.playerStats[0];
                this.countStep = 1;
                this.playerStats[7] *= this.coords[512 + this.playerStats[51]];
                if (this.playerStats[7] % 100 > 40) {
                    this.playerStats[7] += 100;
                }

                this.playerStats[7] /= 100;
                this.playerStats[7] += this.playerStats[52];
                this.playerStats[0] += this.playerStats[7];
                // Forces paintWeeklyResult to rebuild its cached screen buffer, which it skips while
                // bufferState is 9216.
                this.bufferState = -1;
                this.resultStep = 2;
                this.dirtyMask = 12543;
                return;
            }
        }

        if (this.resultStep == 2) {
            if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                this.resultStep = 3;
                this.dirtyMask = 12543;
                return;
            }
        }

        if (this.resultStep == 3) {
            this.shownMoney += this.countStep;
            if (this.painter.keyAction == 16 || this.painter.keyAction == 15) {
                this.shownMoney = this.playerStats[0];
            }

            // Stops once shownMoney reaches or passes the total from either side, so a negative
            // countStep counts down as well.
            if (this.countStep > 0 && this.shownMoney >= this.playerStats[0] || this.countStep < 0 && this.shownMoney <= this.playerStats[0]) {
                this.shownMoney = this.playerStats[0];
                this.resultStep = 4;
                return;
            }
        }

        if (this.resultStep == 4 && (this.painter.keyAction == 16 || this.painter.keyAction == 15)) {
            this.playerStats[7] = 0;
            this.resultStep = 5;
            return;
        }

        if (this.resultStep == 5) {
            this.resultStep = 6;
        }

        if (this.resultStep == 6) {
            this.resultStep = 7;
            this.nextState = 10240;
            return;
        }

        if (this.resultStep == 7) {
            if (this.playerStats[3] == 0) {
                this.nextState = 6656;
                return;
            }

            this.resultStep = 8;
            if (this.isHarvestWeek()) {
                this.contestReturnState = 9216;
                this.nextState = 7168;
                return;
            }
        }

        if (this.resultStep == 8) {
            this.resultStep = 9;
            this.visitReturnState = 9216;
            this.nextState = 10752;
            return;
        }

        if (this.resultStep == 9) {
            this.startTransition(2, 0, 10, 9216, 16777215);
            this.advanceWeek();
            this.resultStep = 10;
            return;
        }

        // Mode 10 returns without changing resultStep, so the transition is restarted on every call
        // until resultStep changes elsewhere.
        if (this.resultStep == 10) {
            this.startTransition(2, 1, 10, 12032, 0);
            return;
        }

        if (this.resultStep == 12 && this.painter.keyAction == 16) {
            this.nextState = STATE_TITLE;
            return;
        }

        this.dirtyMask = 12543;
    }

    public void paintWeeklyResult(Graphics graphics) {
        int k;
        if (this.resultStep == 1) {
            if (this.bufferState != 9216) {
                this.drawAllFrames(this.screenGraphics, 0);
                this.drawPortrait(this.screenGraphics, 5, -1, 0);
                this.drawHeading(this.screenGraphics, this.currentDateText(), 1, 0);
                this.bufferState = 9216;
            }

            this.painter.drawImageRelative(graphics, this.backgroundImage, 0, 0, 20, 1);
            k = this.painter.fontHeight + 4;
            int rowY = 96 - k * 3 / 2;
            GraphicsDrawer.setColor(graphics, 0);
            String text = this.labels[43];
            this.painter.drawStringRelative(graphics, text, 40, rowY, 6, 1);
            String numText = "" + this.playerStats[7];
            String valText = numText + this.labels[49];
            this.painter.drawStringRelative(graphics, valText, 200, rowY, 10, 1);
            rowY += k;
            text = this.labels[48];
            this.painter.drawStringRelative(graphics, text, 40, rowY, 6, 1);
            text = this.labels[547 + this.playerStats[51]];
            this.painter.drawStringRelative(graphics, text, 200, rowY, 10, 1);
            rowY += k;
            text = this.labels[47];
            this.painter.drawStringRelative(graphics, text, 40, rowY, 6, 1);
            String bonusText = "+" + this.playerStats[52];
            String bonusText2 = bonusText + this.labels[49];
            this.painter.drawStringRelative(graphics, bonusText2, 200, rowY, 10, 1);
            rowY += k;
            text = this.labels[44];
            this.painter.drawStringRelative(graphics, text, 40, rowY, 6, 1);
            String lvlText = "" + this.playerStats[31];
            String lvlText2 = lvlText + this.labels[50];
            this.painter.drawStringRelative(graphics, lvlText2, 200, rowY, 10, 1);
            rowY += k;
            GraphicsDrawer.setColor(graphics, 16777215);

            for(k = 0; k < 2; ++k) {
                this.drawMessageLine(graphics, this.labels[54 + k], k);
            }

            this.drawNextPageMark(graphics, true, 1);
        }

        if (this.resultStep == 2 || this.resultStep == 3 || this.resultStep == 4) {
            if (this.bufferState != 9216) {
                this.drawAllFrames(this.screenGraphics, 0);
                this.drawPortrait(this.screenGraphics, 5, -1, 0);
                this.drawHeading(this.screenGraphics, this.currentDateText(), 1, 0);
                this.bufferState = 9216;
            }

            this.painter.drawImageRelative(graphics, this.backgroundImage, 0, 0, 20, 1);
            k = this.painter.fontHeight + 4;
            int lines = 4;
            int rowY = 96 - k * (lines - 1) / 2;
            GraphicsDrawer.setColor(graphics, 0);
            String text = this.labels[45];
            this.painter.drawStringRelative(graphics, text, 32, rowY + 8, 6, 1);
            String numText = "" + this.playerStats[7];
            String valText = numText + this.labels[49];
            this.painter.drawStringRelative(graphics, valText, 205, rowY + 8, 10, 1);
            rowY += k + k;
            text = this.labels[46];
            this.painter.drawStringRelative(graphics, text, 32, rowY + 8, 6, 1);
            numText = "" + this.shownMoney;
            valText = numText + this.labels[49];
            this.painter.drawStringRelative(graphics, valText, 205, rowY + 8, 10, 1);
            GraphicsDrawer.setColor(graphics, 16777215);

            for(k = 0; k < 2; ++k) {
                this.drawMessageLine(graphics, this.labels[56 + k], k);
            }

            this.drawNextPageMark(graphics, true, 1);
        }

        if (this.resultStep == 10) {
            GraphicsDrawer.setColor(graphics, 16777215);
            this.painter.fillRectRelative(graphics, 0, 0, 240, 240, 20, 1);
            GraphicsDrawer.setColor(graphics, 0);
            this.painter.drawStringRelative(graphics, "下週‥", 120, 120, 3, 1);
        }

        if (this.resultStep == 12) {
            GraphicsDrawer.setColor(graphics, 255);
            this.painter.fillRectRelative(graphics, 0, 0, 240, 240, 20, 1);
            this.drawBanner(graphics, 6, 1);
        }

    }

    public void initWeekStart() {
        this.painter.setSoftKeys(0, 0);
        this.nextState = 12288;
        this.screenVars[0] = 0;
        this.playerStats[49] = this.painter.randomNonNegative(35);
        this.playMusic(1);
    }

    public void updateWeekStart() {
        int step = this.screenVars[0];
        if (step == 0) {
            this.screenVars[0] = 1;
            if (this.playerStats[2] >= 240) {
                this.screenVars[0] = 3;
                this.playMusic(5);
            }
        }

        if (step == 1) {
            this.startScript(576, 1, -1);
            this.painter.setLock(2);
            this.startDefaultTransition(0, 0, 10, 12288);
            this.screenVars[0] = 2;
            this.dirtyMask = 12543;
        }

        if (step == 2 && this.runScript()) {
            this.screenVars[0] = 5;
            return;
        }

        if (step == 5) {
            this.nextState = 3584;
            return;
        }

        if (step == 3) {
            this.startScript(538, 1, -1);
            this.setBackdrop(62);
            this.painter.setLock(2);
            this.startDefaultTransition(0, 0, 10, 12288);
            this.screenVars[0] = 4;
            this.dirtyMask = 12543;
        }

        if (step == 4 && this.runScript()) {
            this.startDefaultTransition(0, 1, 10, 2048);
            return;
        }

    }

    public void paintWeekStart(Graphics graphics) {
        if (this.screenVars[0] == 2 || this.screenVars[0] == 4) {
            this.paintScript(graphics);
        }

    }

    public void setInputSource(InputSource handler) {
        // null is ignored, so this setter never leaves inputSource null.
        if (handler != null) {
            this.inputSource = handler;
        }

    }

    public InputSource getInputSource() {
        return this.inputSource;
    }

    public void paintContent(Graphics graphics) {
        this.paintFrame(graphics);
    }

    public void handleCommand(int command, int arg, String text) {
        switch(command) {
            case 1:
                // Press and release are serialized on the inputSource, and the break inside the block
                // leaves the switch.
                synchronized(this.inputSource) {
                    this.inputSource.push(arg);
                    break;
                }
            case 2:
                synchronized(this.inputSource) {
                    this.inputSource.release(arg);
                    break;
                }
            case 512:
                this.clearKeyEvents(true);
                break;
            case 513:
                this.clearKeyEvents(false);
                break;
            default:
        }

    }
    public final void clearKeyEvents(boolean stop) {
        try {
            this.inputSource.clear();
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

    public final void paint(Graphics g) {
        currentGraphics = g;
        // The mask keeps bits 8 to 23, so any nextState from 1280 to 1535 (ignoring bits above 23)
        // matches. A match clears statusBarShown and skips the status bar.
        if ((this.nextState & 0xFFFF00) == 1280) {
            this.statusBarShown = false;
        } else {
            this.statusBarShown = true;
        }

        // With statusBarShown set, content is drawn 10 pixels higher, the translate is undone, and then
        // the bottom 10-pixel strip is painted white for the status bar.
        if (this.statusBarShown) {
            this.statusBarHeight = 10;
            g.translate(0, -this.statusBarHeight);
        }

        if (this.repaintRequested) {
            this.repaintRequested = false;
            try {
                this.paintContent(g);
            } catch (Throwable ignored) {
            }

            this.repaintPending = false;
        }

        if (this.statusBarShown) {
            g.translate(0, this.statusBarHeight);
        }

        if (this.statusBarShown) {
            g.setColor(16777215);
            g.setClip(0, getScreenHeight() - this.statusBarHeight, getScreenWidth(), this.statusBarHeight);
            g.fillRect(0, getScreenHeight() - this.statusBarHeight, getScreenWidth(), this.statusBarHeight);
        }

        if (this.statusBarShown) {
            this.drawStatusBar(leftStatus, rightStatus);
        }

    }

    public final void requestRepaint() {
        if (this.parent != null && canvas.isShown()) {
            this.repaintPending = true;
            this.repaintRequested = true;
            return;
        }
    }

    public final void onKeyPressed(int keyCode, int gameAction) {
        int action = keyToAction(keyCode, gameAction);
        if (action != -1 && this.parent != null) {
            this.parent.handleCommand(1, action, null);
        }

    }

    /**
     * Uses the same mapping as onKeyPressed but sends command 2 (release).
     */
    public final void onKeyReleased(int keyCode, int gameAction) {
        int action = keyToAction(keyCode, gameAction);
        if (action != -1 && this.parent != null) {
            this.parent.handleCommand(2, action, null);
        }

    }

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
        this.handleCommand(513, 0, null);
    }

    public final void sendShowEvent() {
        this.parent.handleCommand(512, 0, null);
    }

    public GameCore nextScreen() throws Exception {
        this.initGame();

        while(true) {
            try {
                this.gameStep();
            } catch (Throwable ignored) {
            }
        }
    }

    public void gameStep() {
        this.updateFrame();
        tick(this.frameDelay);
    }

    public final void setFrameDelay(int frameRate) {
        if (frameRate <= 0) {
            frameRate = 0;
        }

        this.frameDelay = frameRate;
    }

    public void setStatus(String left, String right) {
        // A missing side is replaced by " " so setLabels and drawStatusBar never receive null.
        // When both are null, setLabels is not called, but the stored texts still change.
        leftStatus = left != null ? left : " ";
        rightStatus = right != null ? right : " ";
        if (left != null && right != null) {
            this.setLabels(left, right);
        } else if (left == null && right != null) {
            this.setLabels(" ", right);
        } else if (left != null && right == null) {
            this.setLabels(left, " ");
        }

    }

    public void drawStatusBar(String left, String right) {
        currentGraphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
        currentGraphics.setColor(16777215);
        currentGraphics.fillRect(0, getScreenHeight() - this.fontSize - 2, getScreenWidth(), this.fontSize);
        if (right.equals(softKeyLabels[6])) {
            this.drawButtonImage(currentGraphics, 2 * this.fontSize, 9 * this.fontSize, getScreenWidth() - 2 * this.fontSize - 1, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        }

        if (left.equals(softKeyLabels[4])) {
            this.drawButtonImage(currentGraphics, 2 * this.fontSize, 3 * this.fontSize, 2, getScreenHeight() - this.fontSize - 1, 3 * this.fontSize, this.fontSize, true);
        } else if (left.equals(softKeyLabels[2])) {
            this.drawButtonImage(currentGraphics, 0, 7 * this.fontSize, 2, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        } else if (left.equals(softKeyLabels[5])) {
            this.drawButtonImage(currentGraphics, 0, 11 * this.fontSize, 2, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        } else if (left.equals(softKeyLabels[8])) {
            this.drawButtonImage(currentGraphics, 2 * this.fontSize, 11 * this.fontSize, 2, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        } else if (right.equals(softKeyLabels[3])) {
            this.drawButtonImage(currentGraphics, 0, 8 * this.fontSize, getScreenWidth() - 2 * this.fontSize - 1, getScreenHeight() - this.fontSize - 1, 2 * this.fontSize, this.fontSize, true);
        }

        if (right.equals(softKeyLabels[9])) {
            this.drawButtonImage(currentGraphics, 0, 12 * this.fontSize, getScreenWidth() - 4 * this.fontSize - 1, getScreenHeight() - this.fontSize - 1, 4 * this.fontSize, this.fontSize, true);
        }

    }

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
        if (state == 2) {
            this.sendHideEvent();
        } else if (state == 1) {
            this.sendShowEvent();
            repaintNow();
        }

    }
}
