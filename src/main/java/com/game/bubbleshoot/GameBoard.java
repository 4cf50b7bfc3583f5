/*
 * Runs the play field of a hexagonal bubble shooter: aiming and firing, cluster and floater
 * searches, scoring with effects, danger warnings and the sliding pause and level-end menus. Cells
 * live in the static cellGrid[row][column] with search marks in cellStates, and the live rows form
 * a ring walked with nextRow from currentRow to lastRow. findCluster fills clusterCells and
 * dropCells through one ring queue and floodPop, and settleShot scores those lists, feeds an
 * EffectLayer and clears the cells. initGraphics must run before loadShotBitmap, because
 * setupButtons reads the bitmaps and start points that loadBitmaps computes.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.FloatMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Game scene. The board is a ring of rowCount row slots from currentRow, the lowest on screen, to
 * lastRow, the highest. Each row has its own pixel offset in rowOffsets, and most board state is
 * static.
 */
public class GameBoard extends BaseScene {

	/**
	 * Touch position copied at the start of update and by restoreSavedAim; nothing in this class
	 * writes it.
	 */
	static int touchX;
	static int touchY;
	static float boardStartDelay;
	/**
	 * Four bubble sizes, set in initAll; updateLaunchGuide uses it as its first reflection speed.
	 * It is a separate field from GameLayout.bubbleSpacing, which the row placement and touch code
	 * use.
	 */
	static int bubbleSpacing;
	/**
	 * rowSpacing, cellSpacing and dropSpacing are the speeds updateLaunchGuide passes to
	 * computeReflection for the side corners of the guide polygon.
	 */
	static int rowSpacing;
	static int cellSpacing;
	static int dropSpacing;
	/**
	 * Base particle speed; spawnBonusBubbles, spawnSparks and spawnSmoke add
	 * randomRange(scaleRange) to it.
	 */
	static int scaleFactor;
	static int scaleRange;
	/**
	 * Aim target in screen pixels: restoreSavedAim sets it from the touch, resetLevel puts it two
	 * rows above the launch point, and fireShot clamps aimY to stay above the launch point.
	 */
	static int aimX;
	static int aimY;
	static int returnState;
	static Paint strokePaint = new Paint();
	/**
	 * Shared result of lerpPoint; updateTransition copies it into a button right after each call,
	 * before the next call overwrites it.
	 */
	static Point tmpPoint = new Point();

	// resting positions of the power-up menu buttons
	public static Point blueButtonPos = new Point();
	public static Point redButtonPos = new Point();
	public static Point soundButtonPos = new Point();
	public static Point greenButtonPos = new Point();
	public static Point yellowButtonPos = new Point();
	public static Point menuButtonPos = new Point();
	// resting positions of the pause / level end buttons
	public static Point retryButtonPos = new Point();
	public static Point nextButtonPos = new Point();
	public static Point homeButtonPos = new Point();
	public static Point shareButtonPos = new Point();

	// off-screen start positions of the power-up menu buttons
	public static Point blueButtonStart = new Point();
	public static Point redButtonStart = new Point();
	public static Point soundButtonStart = new Point();
	public static Point greenButtonStart = new Point();
	public static Point yellowButtonStart = new Point();
	public static Point menuButtonStart = new Point();

	// off-screen start positions of the pause / level end buttons
	public static Point retryButtonStart = new Point();
	public static Point nextButtonStart = new Point();
	public static Point homeButtonStart = new Point();
	public static Point shareButtonStart = new Point();
	
	/**
	 * Its alpha follows fadeAlpha in updateTransition, and drawMenu draws the menu background
	 * through it.
	 */
	public static Paint fadePaint = new Paint();

	public static int fadeAlpha;
	
	/**
	 * fadeAlpha runs from scoreBaseY to scoreBaseY + scoreSteps, 0 to 60 with these values, as the
	 * power menu opens, and back as it closes.
	 */
	public static int scoreBaseY = 0;
	public static int scoreSteps = 60;

	/**
	 * Ring slots of the highest row (lastRow) and the lowest row (currentRow); loops start at
	 * currentRow and step with nextRow until they pass lastRow.
	 */
	public static int lastRow;
	public static int currentRow;
	/**
	 * Bound handed to BubbleHelper.randomBelow when addRowBelow colours a new row.
	 */
	public static int colorLimit;
	public static int score;
	public static int neighborCount = 6;           // neighbors of a single bubble
	public static int queueCapacity = 800;         // size of the search queue
	public static int rowCount = 36;               // total number of rows
	public static int columnLimit = 11;            // maximum number of columns
	public static int gemTypeCount = 16;
	public static int startDelay = 500;
	public static int aimArcSize = 10;             // number of points on the aiming arc
	/**
	 * resetAim puts leftRail at the left shooter and rightRail at the launch point. fireShot hands
	 * rightRail to the new shot and leftRail to aimRail, which updateAiming walks along aimPoints
	 * before handing it to rightRail.
	 */
	static Bubble leftRail = new Bubble();
	static Bubble aimRail = new Bubble();
	static Bubble rightRail = new Bubble();
	
	/**
	 * Filled by initAimArc; updateAiming indexes it with aimStep, which stays below aimPointCount.
	 */
	static Point[] aimPoints = new Point[aimArcSize];

	/**
	 * Columns 1..columnsInRow(row) hold gems. Column 0 and the column after the last are never
	 * filled, so the neighbor steps of -1 and +1 stay in bounds and read as
	 * unoccupied. levelColumns must not exceed columnLimit.
	 */
	static JitterSprite[][] cellGrid = new JitterSprite[rowCount][columnLimit + 2]; // playing area -- 1,1 is upper left

	/**
	 * Untyped lists, each cast to one class when read: Bubble for shots, EffectLayer for bursts,
	 * FlyingBubble for particles and Ball for floating texts.
	 */
	static ArrayList shotsInFlight = new ArrayList();
	static ArrayList burstEffects = new ArrayList(); // score and pop effects
	static ArrayList particles = new ArrayList();   // flying bubble particles
	static ArrayList floatingTexts = new ArrayList();

	/**
	 * lineSource hands out the Bubble shots of fireShot, particleSource the EffectLayer of
	 * settleShot, and sparkSource the FlyingBubble particles of the spawn methods; textSource is
	 * built in initShooters and not drawn from in this class.
	 */
	static ObjectPool lineSource;
	static ObjectPool particleSource;
	static ObjectPool sparkSource;
	static ObjectPool textSource;

	/**
	 * Number of filled aimPoints, set by initAimArc; a reload in updateAiming walks through this
	 * many points.
	 */
	static int aimPointCount;
	public static float flashInterval = 0.5f;
	static Point launchPoint = new Point(); // point where bubbles start being launched
	static Point aimPoint = new Point();
	static Point sparePoint = new Point();
	
	/**
	 * Corners of the guide polygon, recomputed whenever updateLaunchGuide runs; drawLaunchPath
	 * only reads them, so the guide shows the last computed aim.
	 */
	static Point pathStart = new Point();
	static Point pathStartEnd = new Point();
	static Point pathMidA = new Point();
	static Point pathMidB = new Point();
	static Point pathMidC = new Point();
	static Point pathMidD = new Point();
	static Point pathEnd = new Point();
	static Point pathPivot = new Point();
	static Paint pathPaint = new Paint();

	/**
	 * Direct buffers of 12 ints each, set to little-endian order in initGraphics; the IntBuffer
	 * views write into the same memory.
	 */
	public static ByteBuffer vertexBuffer;
	public static ByteBuffer colorBuffer;
	public static IntBuffer vertexInts;
	public static IntBuffer colorInts;

	/**
	 * Copies of the touch flags taken by restoreSavedAim; resetLevel and openPauseMenu clear them.
	 */
	static boolean savedTouchUp = false;
	static boolean savedTouchDown = false;
	/**
	 * update consumes these: touchDown is cleared on every update, and touchUp once its release
	 * has been handled.
	 */
	static boolean touchUp = false;
	static boolean touchDown = false;
	/**
	 * update moves the aim only while this is set and then clears it, so one pending touch moves
	 * the aim once.
	 */
	static boolean touchPending = false;
	/**
	 * Search marks in cellStates, reset to EMPTY by clearCellStates: CLUSTER for same-type gems,
	 * POPPING for other gems bordering them, FLOOD while floodPop visits a cell, then DROPPING or
	 * DEAD once its region is known to fall or stay. SHOT is not read in this class.
	 */
	public static int EMPTY = 0;
	public static int CLUSTER = 1;
	public static int POPPING = 2;
	public static int FLOOD = 3;
	public static int DROPPING = 4;
	public static int SHOT = 5;
	public static int DEAD = 6;

	public static Bitmap backgroundBitmap;

	// bitmaps of the power-up menu buttons
	public static Bitmap blueButtonBitmap;
	public static Bitmap redButtonBitmap;
	public static Bitmap soundOffBitmap;
	public static Bitmap soundOnBitmap;
	public static Bitmap greenButtonBitmap;
	public static Bitmap menuButtonBitmap;
	public static Bitmap yellowButtonBitmap;

	// bitmaps of the pause / level end buttons
	public static Bitmap retryBitmap;
	public static Bitmap nextBitmap;
	public static Bitmap homeBitmap;
	public static Bitmap shareBitmap;

	/**
	 * drawBottomBar draws the bar only while this is set; resetLevel turns it on.
	 */
	public static boolean showBottomBar;
	/**
	 * Seconds since the last warning sound while in danger during gameState 1; updateDanger sets
	 * it back to 0 once it passes 1.1, and startDangerFlash starts it at 1.1.
	 */
	static float dangerTimer; // how long we've been in danger
	public static float dangerDuration = 3.0f;
	public static float transitionTime = 0.3f;

	/**
	 * Seconds into the current menu animation; updateTransition divides it by transitionDuration
	 * to get the slide factor.
	 */
	float stateTimer;
	float transitionDuration = 0.3f;
	CountDisplay scoreBoard = new CountDisplay();
	/**
	 * Index into aimPoints of aimRail during a reload; fireShot sets it to 0.
	 */
	int aimStep;
	/**
	 * isAiming marks a reload in progress and canShoot a loaded shot. fireShot clears canShoot and
	 * sets isAiming, and updateAiming reverses both at the end of the arc.
	 */
	boolean isAiming = false;
	boolean canShoot = true;
	boolean showAimHint = true;
	boolean spareFlag = false;
	boolean levelDone;
	/**
	 * Changes the base score in settleShot from 2 on; resetCombo and resetLevel zero it.
	 */
	int comboCount;
	/**
	 * Head and tail of the ring queue in queueX; clearQueue resets both at the start of each
	 * search.
	 */
	int queueHead;
	int queueTail;
	/**
	 * The row that floodPop treats as holding regions up, chosen by findLowestCluster after the
	 * cluster walk.
	 */
	int anchorRow;
	/**
	 * poppingSize, floodSize, clusterSize and dropSize count ints in their arrays, two per cell.
	 */
	int poppingSize;
	int floodSize;
	int clusterSize;
	int dropSize;
	int spareRow;
	int spareColumn;
	int spareCount;
	float spareScale;
	/**
	 * Offsets handed to buttonPlay, computed from the pause bitmap in loadShotBitmap.
	 */
	int shotOffsetX;
	int shotOffsetY;
	boolean wasFlashing;
	float dangerDelay;
	float dangerLimit;
	/**
	 * Set while currentRow is past the danger line; updateDanger switches it through
	 * startDangerFlash and stopDangerFlash.
	 */
	boolean isDangerMode;
	boolean wasDangerFlag;
	float flashTimer;
	float fadeTimer;
	int overlayX;
	int overlayY;
	FlashEffect[] sprites;
	ProgressRing timer;
	int spareIndex;
	boolean loaded;
	/**
	 * Effects shown when a power gem pops; runPowerUp starts them by type.
	 */
	FlashEffect bombPower;
	FlashEffect laserPower;
	FlashEffect doublePower;
	FlashEffect slowPower;
	/**
	 * Set by runPowerUp and cleared by clearPowerFlag; shotMultiplier reads bomb, laser and
	 * double.
	 */
	boolean powerBomb;
	boolean powerLaser;
	boolean powerDouble;
	boolean powerSlow;
	/**
	 * True while a menu opens and false while it closes; updateTransition picks the slide
	 * direction from it, and transitionDone marks the end of either.
	 */
	boolean isTransitioning;
	boolean transitionDone;
	boolean isPaused;
	int comboLimit;
	int activeCount;
	int rowDropChance;
	int rapidChance;
	int specialChance;
	float rowDropTimer;
	float rowDropInterval = 1.0f; // seconds between two row-drop rolls (maybeDropRow); the program names no period, so 1 s is a stand-in

	/**
	 * Pixel x of each column for odd and even rows: centres in the RowX arrays and left edges in
	 * the RowLeftX arrays, filled by layoutColumns. Index 0 is never written.
	 */
	int[] oddRowX = new int[columnLimit + 2];
	int[] evenRowX = new int[columnLimit + 2];
	int[] oddRowLeftX = new int[columnLimit + 2];
	int[] evenRowLeftX = new int[columnLimit + 2];
	/**
	 * Centres grow downward: addRowAbove adds GameLayout.bubbleSpacing, addRowBelow subtracts it,
	 * and shiftRows moves every live row at once.
	 */
	int[] rowOffsets = new int[rowCount]; // vertical pixel offsets for each row

	Path pathShape = new Path();
	/**
	 * Input and output records reused by every computeReflection call in updateLaunchGuide; each
	 * call overwrites reflected, so its values are copied out before the next call.
	 */
	BallMotion motion = new BallMotion();
	ReflectedPoints reflected = new ReflectedPoints();

	int[] evenRowDX;
	int[] evenRowDY;
	int[] oddRowDY;
	/**
	 * Backing store of the ring queue; searches push a row and then a column for each cell.
	 */
	int[] queueX;
	int[] poppingCells;
	int[] floodCells;
	int[] clusterCells;
	int[] dropCells;
	/**
	 * Result of findTouchedCell in isAimOnCell: row in x and column in y.
	 */
	Point hitCell;
	/**
	 * One search mark per cell, the same shape as cellGrid, using the values EMPTY to DEAD.
	 */
	int[][] cellStates;
	boolean flashActive;
	Paint cellPaint;
	FadingBubble buttonPlay;
	FadingBubble buttonBlue;
	FadingBubble buttonRed;
	FadingBubble buttonSound;
	FadingBubble buttonGreen;
	FadingBubble buttonYellow;
	FadingBubble buttonMenu;
	FadingBubble buttonRetry;
	FadingBubble buttonNext;
	FadingBubble buttonHome;
	FadingBubble buttonShare;
	Bitmap[] shotBitmaps;
	Bitmap[] spareBitmaps;
	Bitmap[] backupBitmaps;
	Bitmap[] cachedBitmaps;
	Bitmap[] scratchBitmaps;

	public GameBoard() {
		// neighbor offsets: row deltas, then column deltas for even and odd rows
		evenRowDX = new int[] { 1, 1, 0, 0, -1, -1 };
		evenRowDY = new int[] { 0, 1, -1, 1, 0, 1 };
		// Odd rows start half a bubble further left, so their column shifts by -1 or 0 on the rows
		// above and below: from odd row 5, column 3 the neighbours are (6,2), (6,3), (5,2), (5,4),
		// (4,2) and (4,3).
		oddRowDY = new int[] { -1, 0, -1, 1, -1, 0 };
		queueX = new int[queueCapacity];
		// Each of these lists holds a row and a column per cell, so 800 ints hold 400 cells.
		poppingCells = new int[queueCapacity];
		floodCells = new int[queueCapacity];
		clusterCells = new int[queueCapacity];
		dropCells = new int[queueCapacity];
		hitCell = new Point();
		cellStates = new int[rowCount][columnLimit + 2];
		flashActive = false;
		cellPaint = new Paint();
		buttonPlay = new FadingBubble();
		buttonBlue = new FadingBubble();
		buttonRed = new FadingBubble();
		buttonSound = new FadingBubble();
		buttonGreen = new FadingBubble();
		buttonYellow = new FadingBubble();
		buttonMenu = new FadingBubble();
		buttonRetry = new FadingBubble();
		buttonNext = new FadingBubble();
		buttonHome = new FadingBubble();
		buttonShare = new FadingBubble();
		shotBitmaps = new Bitmap[1];
		spareBitmaps = new Bitmap[1];
		backupBitmaps = new Bitmap[1];
		cachedBitmaps = new Bitmap[1];
		scratchBitmaps = new Bitmap[1];
	}
	
    /**
     * This returns the shared tmpPoint, so read it before the next call. f above 1 is clamped, but
     * f below 0 is not and extrapolates past a. With a (0,0), b (100,50) and f 0.5 the result is
     * (50,25).
     */
    public static Point lerpPoint(Point a, Point b, float f)
    {

       if (f > 1.0f)
    	   f = 1.0f;
       tmpPoint.x = a.x + (int)((b.x - a.x) * f);
       tmpPoint.y = a.y + (int)((b.y - a.y) * f);
       
       return tmpPoint;
      
    }

    // Stand-in for the missing native library; nothing reads the two buffers back.
    public static void n18(ByteBuffer vertNTIOBB, ByteBuffer colorNTIOBB) { }
    

	/**
	 * Loads the menu bitmaps and computes every button's rest point and start point from the
	 * current screen size; setupButtons and updateTransition read these points, so this runs
	 * before them.
	 */
	public static void loadBitmaps() {

		blueButtonBitmap = GameLayout.loadScaledResource(R.drawable.btn_blue);
		redButtonBitmap = GameLayout.loadScaledResource(R.drawable.btn_red);
		soundOffBitmap = GameLayout.loadScaledResource(R.drawable.btn_sound_off);
		soundOnBitmap = GameLayout.loadScaledResource(R.drawable.btn_sound_on);
		greenButtonBitmap = GameLayout.loadScaledResource(R.drawable.btn_green);
		menuButtonBitmap = GameLayout.loadScaledResource(R.drawable.btn_menu);
		yellowButtonBitmap = GameLayout.loadScaledResource(R.drawable.btn_yellow);
	
		backgroundBitmap = GameLayout.loadResourceBitmap(R.drawable.bg_shade);
		// Scaled to the whole screen; drawMenu draws it through fadePaint, shifted down by the top
		// bar.
		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,  GameLayout.screenWidth,  GameLayout.screenHeight, true);
		
		int w = GameLayout.screenWidth;
		// h leaves out the top bar, so each fraction places a button within the area below it.
		int h = GameLayout.screenHeight - GameLayout.statusBarHeight;
		// Power menu positions are fractions of the area below the top bar, then shifted down by
		// the bar height. The level end positions below use the same h without that shift.
		blueButtonPos.set((int)(.3 * w), (int)(.25 * h) + GameLayout.statusBarHeight);
		redButtonPos.set((int)(.7 * w), (int)(.3 * h) + GameLayout.statusBarHeight);
		greenButtonPos.set((int)(.2 * w), (int)(.6 * h) + GameLayout.statusBarHeight);
		soundButtonPos.set((int)(.5 * w), (int)(.48 * h) + GameLayout.statusBarHeight);
		yellowButtonPos.set((int)(.6 * w), (int)(.7 * h) + GameLayout.statusBarHeight);
		menuButtonPos.set((int)(.82 * w), (int)(.55 * h) + GameLayout.statusBarHeight);
		
		// move each button's start point off the visible screen
		int lenX = (int)( GameLayout.screenDiagonal * (0.3 + 0.2F));
		int lenY = (int)( GameLayout.screenDiagonal * (0.2 + 0.2F));
		int lenZ = (int)( GameLayout.screenDiagonal * (0.3 + 0.2F));
		int lenAA = (int)( GameLayout.screenDiagonal * (0.31 + 0.2F));
		int lenAB = (int)( GameLayout.screenDiagonal * (0.27 + 0.2F));
		int lenAC = (int)( GameLayout.screenDiagonal * (0.15 + 0.2F));
		// Slide angles are turned from degrees into radians, the unit FloatMath.cos and sin take.
		float ang_x = (float)(50 / 180.0 * Math.PI);
		float ang_y = (float)(160 / 180.0 * Math.PI);
		float ang_z = (float)(10 / 180.0 * Math.PI);
		float ang_aa = (float)(-60 / 180.0 * Math.PI);
		float ang_ab = (float)(-150 / 180.0 * Math.PI);
		float ang_ac = (float)(210 / 180.0 * Math.PI);
		
		// Each start point sits len pixels back along its angle, so the button slides in along
		// that direction. With buttonDistance 400, lenX is 200. At 50 degrees cos is 0.643 and sin
		// 0.766, so the blue start is about 128 px left of and 153 px above its rest.
		blueButtonStart.set(blueButtonPos.x - (int)(lenX * FloatMath.cos(ang_x)), blueButtonPos.y - (int)(lenX * FloatMath.sin(ang_x)));
		// Red slides in at 160 degrees, where cos is about -0.94 and sin about 0.34; with lenY 160
		// its start is about 150 px right of its rest and 54 px above it.
		redButtonStart.set(redButtonPos.x - (int)(lenY * FloatMath.cos(ang_y)), redButtonPos.y - (int)(lenY * FloatMath.sin(ang_y)));
		soundButtonStart.set(soundButtonPos.x - (int)(lenZ * FloatMath.cos(ang_z)), soundButtonPos.y - (int)(lenZ * FloatMath.sin(ang_z)));
		// Green at -60 degrees has cos 0.5 and sin about -0.866; with lenAA 204 for a 400 px
		// diagonal its start is 102 px left of its rest and about 176 px below it.
		greenButtonStart.set(greenButtonPos.x - (int)(lenAA * FloatMath.cos(ang_aa)), greenButtonPos.y - (int)(lenAA * FloatMath.sin(ang_aa)));
		yellowButtonStart.set(yellowButtonPos.x - (int)(lenAB * FloatMath.cos(ang_ab)), yellowButtonPos.y - (int)(lenAB * FloatMath.sin(ang_ab)));
		menuButtonStart.set(menuButtonPos.x - (int)(lenAC * FloatMath.cos(ang_ac)), menuButtonPos.y - (int)(lenAC * FloatMath.sin(ang_ac)));
	
		retryBitmap = GameLayout.loadScaledResource(R.drawable.btn_retry);
		nextBitmap = GameLayout.loadScaledResource(R.drawable.btn_next);
		homeBitmap = GameLayout.loadScaledResource(R.drawable.btn_home);
		shareBitmap = GameLayout.loadScaledResource(R.drawable.btn_share);
		
		retryButtonPos.set((int)(.3 * w), (int)(.65 * h));
		nextButtonPos.set((int)(.5 * w), (int)(.85 * h));
		homeButtonPos.set((int)(.7 * w), (int)(.7 * h));
		// Share takes the home position and path. drawMenu and openResultMenu show only one of the two.
		shareButtonPos.set(homeButtonPos.x, homeButtonPos.y);
		
		// move each button's start point off the visible screen
		lenX = (int)( GameLayout.screenDiagonal * (0.3 + 0.2F));
		lenY = (int)( GameLayout.screenDiagonal * (0.2 + 0.2F));
		lenZ = (int)( GameLayout.screenDiagonal * (0.3 + 0.2F));
		
		// The angles are reassigned here: home takes ang_y (150 degrees) with lenZ, and next takes
		// ang_z (270 degrees) with lenY.
		ang_x = (float)(50 / 180.0 * Math.PI);
		ang_y = (float)(150 / 180.0 * Math.PI);
		ang_z = (float)(270 / 180.0 * Math.PI);
		
		retryButtonStart.set(retryButtonPos.x - (int)(lenX * FloatMath.cos(ang_x)), retryButtonPos.y - (int)(lenX * FloatMath.sin(ang_x)));
		// Next uses the 270 degree angle, where sin is -1, so its start is lenY below its rest:
		// 160 px for buttonDistance 400.
		nextButtonStart.set(nextButtonPos.x - (int)(lenY * FloatMath.cos(ang_z)), nextButtonPos.y - (int)(lenY * FloatMath.sin(ang_z)));
		// Home at 150 degrees with lenZ 200 starts about 173 px right of its rest and about 100 px
		// above it.
		homeButtonStart.set(homeButtonPos.x - (int)(lenZ * FloatMath.cos(ang_y)), homeButtonPos.y - (int)(lenZ * FloatMath.sin(ang_y)));
		shareButtonStart.set(homeButtonStart.x,  homeButtonStart.y);
	
	}

	/**
	 * Comparing squared distance with bubbleRadiusSquared avoids a square root; a point exactly on
	 * the radius counts as inside.
	 */
	public static boolean isInsideCircle(float x1, float y1, float x2, float y2){
		//(x-a)2+(y-b)2 <= r2
		return ((x1-x2)*(x1-x2))+((y1-y2)*(y1-y2)) <= GameLayout.bubbleRadiusSquared;
	}

	
	public static void restoreSavedAim() {
		// Touches within two top bar heights of the top, or while a menu is open, leave the aim
		// unchanged.
		if (GameLayout.isPaused || (touchY < GameLayout.statusBarHeight * 2)) 
			return;
		// The touch moves the aim only here; fireShot and updateLaunchGuide read aimX and aimY
		// later.
		aimX = touchX;
		aimY = touchY;
		savedTouchUp = touchUp;
		savedTouchDown = touchDown;
	}
	
	/**
	 * Rows form a ring of rowCount slots. prevRow(0) is 35, and nextRow(35) is 0.
	 */
	protected static int prevRow(int currentRow) {
		if (currentRow > 0)
			return currentRow - 1;
		return rowCount - 1;
	}

	protected static int nextRow(int currentRow) {
		if (currentRow + 1 < rowCount)
			return currentRow + 1;
		return 0;

	}

	protected static boolean isOddRow(int currentRow) {
		return (currentRow % 2) != 0;
	}

	/**
	 * Wraps a row index into 0..rowCount-1 through the ring: -1 gives 35 and 37 gives 1. Java's %
	 * keeps the sign, so inputs must be at least -rowCount.
	 */
	protected static int wrapColumn(int column){
		// account for circular rows wrapping around 

		return (rowCount  + column)%rowCount;
	}

	protected static void initPaints() {
		// a paint for drawing shooter paths
		pathPaint.setARGB(180, 255, 255, 0); // makes semi-transparent yellow
		pathPaint.setAntiAlias(true);

		// a paint for drawing shooter rails
		strokePaint.setARGB(255, 255, 255, 0);
		strokePaint.setAntiAlias(true);
		// round stroke 1/25th of the screen width
		strokePaint.setStrokeWidth(GameLayout.screenWidth / 25);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

	}

	/**
	 * One-time static setup in a fixed order: cell sprites, object pools, the two direct buffers,
	 * paints, CountDisplay resources and the menu bitmaps. Running it again replaces every cell
	 * sprite and pool, so whatever was on the board is lost.
	 */
	public static void initGraphics() {

		initCells();

		initShooters();

		vertexBuffer = ByteBuffer.allocateDirect(12 * 4);
		// The byte order has to be set before asIntBuffer, since the int view takes the order at
		// creation. Each buffer holds 12 little-endian ints of 4 bytes.
		vertexBuffer = vertexBuffer.order(ByteOrder.LITTLE_ENDIAN);

		colorBuffer = ByteBuffer.allocateDirect(12 * 4);
		colorBuffer = colorBuffer.order(ByteOrder.LITTLE_ENDIAN);

		vertexInts = vertexBuffer.asIntBuffer();
		colorInts = colorBuffer.asIntBuffer();

		// Int slot 2 of each buffer is filled before n18 receives them.
		vertexInts.put(2, GameLayout.bubbleSize);
		colorInts.put(2, GameLayout.bubbleHeight);

		n18(vertexBuffer, colorBuffer);
		initPaints();

		CountDisplay.loadResources();
		
		loadBitmaps();
	}
	
	protected static void initCells() {
		
		for (int i = 0; i < rowCount; ++i) {
			// Border columns get sprites too, so neighbour reads at column 0 and columnLimit + 1
			// find an object rather than null.
			for (int j = 0; j < columnLimit + 2; ++j) {
				cellGrid[i][j] = new JitterSprite();
			}
		}

	}

	/**
	 * Deactivates every sprite, border columns included, and keeps the same objects in place.
	 */
	protected static void resetCells() {
		 
		for (int i = 0; i < rowCount; ++i) {
			for (int j = 0; j < columnLimit+2; ++j) {
				cellGrid[i][j].deactivate();
				
			}
			
		}

	}

	protected static void initShooters() {
		ShotFactory shooterFactory = new ShotFactory();
		lineSource = new ObjectPool(shooterFactory, 50);

		ArrowFactory arrowFactory = new ArrowFactory();
		particleSource = new ObjectPool(arrowFactory, 10);

		ObstacleFactory obstacleFactory = new ObstacleFactory();
		sparkSource = new ObjectPool(obstacleFactory, 100);

		EffectFactory effectFactory = new EffectFactory();
		textSource = new ObjectPool(effectFactory, 100);
    	
	}

	protected static void initAimArc() {
		launchPoint.set(GameLayout.shooterCenterX, GameLayout.shooterY);
		int size = GameLayout.screenWidth;
		int w = size / 8;
		int h = GameLayout.bubbleSpacing;
		h = launchPoint.y + h;

		// The arc is a half circle between x = layoutWidth / 8 and launchX, centered half a row
		// below the launch point. Angles run from 198 to 360 degrees, so the points lie above the
		// center and the last one is (launchX, centerY). With layoutWidth 480 and launchX 240: w
		// is 60, centerX 150 and radius 90.
		float centerX = ((launchPoint.x + w) / 2);
		float centerY = (h + launchPoint.y) / 2;
		float radius = (launchPoint.x - w) / 2;

		aimPointCount = aimArcSize;

		for (int i = 0; i < aimPointCount; i++) {
			// With the example radius 90 and centre x 150, i = 4 gives 270 degrees, the top of the
			// arc at (150, centerY - 90), and i = 9 gives 360 degrees at (240, centerY).
			float angle = (float) ((i + 1) * Math.PI / aimPointCount + Math.PI);
			
			aimPoints[i] = new Point();
			aimPoints[i].set((int) (FloatMath.cos(angle) * radius + centerX),  (int) (FloatMath.sin(angle) * radius + centerY));
			
		}

	}
	
	/**
	 * Sets GameLayout.frameRatio to the seconds since the previous call; updateDanger,
	 * updateTransition and EffectLayer.update multiply their timers by it.
	 */
	public static void updateDeltaTime() {
        // nanoseconds since the last frame
       long newTime = System.nanoTime();
       long elapsedNanos = newTime - GameLayout.lastFrameNanos;
        // Convert to seconds
        GameLayout.frameRatio = elapsedNanos / 1000000000.0f;
        // Frames longer than 50 ms count as 50 ms, so a 200 ms stall advances the game by only
        // 0.05 s.
        if (GameLayout.frameRatio > 0.05)
        	GameLayout.frameRatio = 0.05f;
        // The stamp moves only here, so a second call in the same frame gets a ratio near zero.
        GameLayout.lastFrameNanos = newTime;
		
	}

	/**
	 * aimRail moves one arc point per call, so a reload takes aimPointCount - 1 calls. At the end
	 * the rail hands over to rightRail and shooting is allowed again. The hint reappears when
	 * aimStep reaches 5.
	 */
	public void updateAiming() {
		if (isAiming) {
			if (aimStep < aimPointCount - 1) {
				aimStep++;
				aimRail.setPosition(aimPoints[aimStep].x, aimPoints[aimStep].y);
			} else {
				Bubble.attachTo(aimRail, rightRail);
				isAiming = false;
				canShoot = true;
			}
			if (aimStep == aimPointCount / 2) {
				showAimHint = true;
			}
		}
	}

		
	/**
	 * Only currentRow, the lowest row, is tested. Entering danger calls startDangerFlash, leaving
	 * it only clears isDangerMode, and staying in danger during gameState 1 replays the warning
	 * sound whenever dangerTimer passes 1.1 s.
	 */
	public void updateDanger() {
		if (isDangerMode == false) {
			if (isRowDanger(currentRow)) {
				startDangerFlash();
			}
		}
		else {
			if (isRowDanger(currentRow) == false) {
				stopDangerFlash();
			} 
			else {
				if (GameLayout.gameState == 1) {
					dangerTimer += GameLayout.frameRatio;
					
					// At 60 frames per second dangerTimer gains about 0.0167 per update, so the
					// sound repeats about every 67 updates; at the 0.05 clamp it takes about 23.
					if (dangerTimer > 1.1f){
						dangerTimer=0;
					
						SoundManager.playSound(SoundManager.gameoverWarningSound);
					}
				}
			}
		}
	}

	/**
	 * Builds the guide polygon for the current aim. The direction is aim minus launch point;
	 * computeReflection from the aim with speed bubbleSpacing gives the pivot, a second call from
	 * the pivot with speed bubbleSize gives the end, and three more with the direction turned a
	 * quarter turn give side pairs around the pivot and the launch point. motion is reused, so any
	 * field not set again keeps its earlier value.
	 */
	public void updateLaunchGuide() {
		aimPoint.set(aimX,  aimY);
		int dx = aimPoint.x - launchPoint.x;
		int dy = aimPoint.y - launchPoint.y;

		motion.dx = dx;
		motion.dy = dy;
		motion.x = aimPoint.x;
		motion.y = aimPoint.y;
		
		motion.speed = bubbleSpacing; 
		motion.direction = ScaleMode.ySmall;

		BubbleHelper.computeReflection(motion, reflected);
		
		pathPivot.set(reflected.x, reflected.y);
		
		// reflect again from the pivot to find the end of the guide
		motion.x = pathPivot.x;
		motion.y = pathPivot.y;
		motion.speed = GameLayout.bubbleSize; // with a length of 1 bubble
		motion.direction = ScaleMode.ySmall;
		
		BubbleHelper.computeReflection(motion, reflected);
		
		pathEnd.set(reflected.x, reflected.y);

		// perpendicular offsets around the pivot
        motion.dx = -dy;
        motion.dy = dx;
        motion.x = pathPivot.x;
        motion.y = pathPivot.y; // start right at previous point
        motion.speed = rowSpacing;
        motion.direction = ScaleMode.both; /* scale both coordinates */
        
        // Aim (-40, -400) turns into (400, -40) here; this call and the two below keep that
        // direction, and each result's x, y and x2, y2 become the two side points.
        BubbleHelper.computeReflection(motion, reflected);
	
        pathMidA.set(reflected.x, reflected.y);
        
        pathMidB.set(reflected.x2, reflected.y2);
        motion.x = pathPivot.x;
        motion.y = pathPivot.y; // start right at previous point
        motion.speed = cellSpacing;
        motion.direction = ScaleMode.both; /* scale both coordinates */
        
        BubbleHelper.computeReflection(motion, reflected);
        
        pathMidC.set(reflected.x, reflected.y);
        pathMidD.set(reflected.x2, reflected.y2);
        
		// perpendicular offsets around the launch point
		motion.x = launchPoint.x;
		motion.y = launchPoint.y;
		motion.speed = dropSpacing;
		motion.direction = ScaleMode.both; /* scale both coordinates */
		BubbleHelper.computeReflection(motion, reflected);
       
        pathStart.set(reflected.x, reflected.y);
        pathStartEnd.set(reflected.x2, reflected.y2);
	      
	}

	
	/**
	 * Scores and clears the cells found by the last findCluster that returned true, so it must
	 * come after one: a clusterSize of at least 6 is what makes clusterCells[0] and [1] a real
	 * cell. Popped gems burst, start their powers and pay the active2 bonus; cut-off gems fall
	 * with their power icons. One EffectLayer from particleSource carries every effect of this
	 * shot.
	 */
	public void settleShot() {
		SoundManager.playSound(SoundManager.gemBreakSound);
		
        EffectLayer effectLayer = (EffectLayer) particleSource.acquire();
		burstEffects.add(effectLayer);

		// The multiplier is read before the loop, so powers that gems popping in this shot start
		// raise only later shots.
		int adjustment = shotMultiplier();
		
		// matched gems and floaters
		int base = computeScore();
		// From a combo of 2 on, the base is doubled plus 10 for each step beyond 2. Combo 3 turns
		// 120 into 250.
		if (comboCount >= 2)
			base = (base * 2) + (comboCount - 2) * 10;

		// Three popped and two dropped gems at combo 3 give a base of 250, and with laser active
		// the score gains 750.
		score += base * adjustment;

		// ball stuff with info for floaters to use
		int gemTypePlusOne = cellGrid[clusterCells[0]][clusterCells[1]].imageIndex;
		int adjustX = 0;
		int adjustY = 0;

		int x;
		for (int i = 0; i < clusterSize; i += 2) {
			int r = clusterCells[i];
			int c = clusterCells[i + 1];
			JitterSprite gemAtSlot = cellGrid[r][c];

			if (isOddRow(r))
				x = oddRowX[c];
			else
				x = evenRowX[c];
			// rowOffsets holds row centres, so (x, y) is the gem centre that the burst and popups
			// start from.
			int y = rowOffsets[r];
			adjustX += x;
			adjustY += y;

			effectLayer.addPoppedGem(gemAtSlot.imageIndex, x, y);
			// powerType 7 marks a plain gem, as in drawCells, so only real power types reach
			// runPowerUp.
			if (gemAtSlot.overlayIndex != 7) {
				runPowerUp(gemAtSlot.overlayIndex);
			}

			// Each active2 gem adds 500 times the multiplier, 1000 with bomb active, and gets its
			// own popup.
			if (gemAtSlot.active2) { // if gem has floater
				SoundManager.playSound(SoundManager.bubbleSound);
		
				score += adjustment * 500;
				effectLayer.addScorePopup(500, adjustment, gemAtSlot.imageIndex, x,  y);

				// Bonus bubbles spawn only while GameLayout.isMarketAvailable is set; the score
				// bonus above is paid either way.
				if (GameLayout.isMarketAvailable) {
					spawnBonusBubbles(gemAtSlot.imageIndex, x, y);
				}
			}

			// The cell is emptied only after its effects are queued, so they read the gem's values
			// first.
			gemAtSlot.deactivate();
		}

		// clusterSize counts two ints per gem, so doubling the sums before dividing gives the mean
		// position. Gems at x 40, 80 and 120 give 240 * 2 / 6 = 80.
		effectLayer.addScorePopup(base, adjustment, gemTypePlusOne, (adjustX * 2) / clusterSize, (adjustY * 2) / clusterSize);

		boolean bombed = false; // need to remember this so we only play the
								// bombing sound once!
		if (dropSize > 0) {

			for (int i = 0; i < dropSize; i += 2) {
				int r = dropCells[i];
				int c = dropCells[i + 1];
				
				// visual effects for floating bubbles
				JitterSprite gemAtSlot = cellGrid[r][c];
				if (isOddRow(r))
					x = oddRowX[c];
				else
					x = evenRowX[c];
				int y = rowOffsets[r];
				// Any dropped gem with imageIndex 7 sets the flag, and the stone sound plays once
				// after the loop, however many there were.
				if (gemAtSlot.imageIndex == 7) // free floater special ball
					bombed = true;
				effectLayer.addDroppedGem(gemAtSlot.imageIndex, x, y);
				// A dropped power gem shows its icon falling but, unlike a popped one, does not
				// call runPowerUp.
				if (gemAtSlot.overlayIndex != 7) {
					effectLayer.addDroppedPower(gemAtSlot.overlayIndex, x, y);
				}
				gemAtSlot.deactivate();
			}
		}

		// play bombing sound, if necessary for free gems
		if (bombed) {
			SoundManager.playSound(SoundManager.stoneDropSound);
			
		}

		// Both sizes are zeroed, so each found cluster is settled once.
		clusterSize = 0;
		dropSize = 0;

	}

	public void layoutColumns() {
		
        // calculate all the column positions for a level of this width
		
		int columns = GameLayout.buttonCount;
		int left = GameLayout.buttonStartX;
		int size = GameLayout.bubbleSize;
		
		int i;
		// Index 0 is unused. With boardLeft 20, bubbleSize 40 and halfBubble 20, oddRowX is 40,
		// 80, 120 and evenRowX is 60, 100. The LeftX arrays are the centers minus halfBubble, for
		// drawing bitmaps.
		for (i=1;i<=columns;i++)
			oddRowX[i] = left+size*(i-1)+GameLayout.bubbleHalfWidth;
		// Even rows fill one column fewer, matching columnsInRow.
		for (i=1;i<=columns-1;i++)
			evenRowX[i]=oddRowX[i]+GameLayout.bubbleHalfWidth;
		for (i=1;i<=columns;i++)
			oddRowLeftX[i]=oddRowX[i]-GameLayout.bubbleHalfWidth;
		for (i=1;i<=columns-1;i++)
			evenRowLeftX[i]=oddRowLeftX[i]+GameLayout.bubbleHalfWidth;
	}

	public void layoutRowOffsets() {
		assert false;
	}

	// launches a new shot from the launch point towards the current aim
	public void fireShot() {
		
		if (GameLayout.gameState == 3) {
			return;
		}
		// Shots are refused while the previous reload runs and when the aim is within two rows of
		// the top.
		if (canShoot == false || aimY < 2 * GameLayout.bubbleSpacing) {
			return;
		}

		// keep the aim above the launch point
		if (aimY > launchPoint.y - GameLayout.bubbleHalfWidth)
			aimY = launchPoint.y - GameLayout.bubbleHalfWidth;
		Bubble newLine = (Bubble)lineSource.acquire(); 
		newLine.setPosition( launchPoint.x,  launchPoint.y);

		int endX = aimX;
		int endY = aimY;

		if (endY > launchPoint.y) { // if pointing below the launch point
			// mirror the direction
			endX = 2 * launchPoint.x - endX;
			endY = 2 * launchPoint.y - endY;
		}

		// The direction is the aim minus the launch point. Aim (200, 300) from launch (240, 700)
		// gives (-40, -400).
		int newX = endX - launchPoint.x;
		int newY = endY - launchPoint.y;

		newLine.setVelocity(newX, newY);
		Bubble.attachTo(rightRail, newLine);
		shotsInFlight.add(newLine);

		// canShoot stays false until updateAiming finishes the reload or resetAim runs, so the
		// next shot waits for this reload.
		canShoot = false;

		// This starts the reload, with aimRail walking the arc in updateAiming.
		Bubble.attachTo(leftRail, aimRail);
		isAiming = true;
		aimStep = 0;
		showAimHint = false;
					
		onRailDone(leftRail);

		SoundManager.playSound(SoundManager.shootSound);
		
	}

	public int currentRowValue() {
		return rowOffsets[currentRow];

	}

	public int lastRowValue() {
		return rowOffsets[lastRow];

	}

	/**
	 * With currentRow 0 at offset 600 and GameLayout.bubbleSpacing 40, the new current row is slot
	 * 35 at 640.
	 */
	public void addRowAbove() {
		// make the row before the current one the new current row, one row
		// height further down the screen

		int newRow = prevRow(currentRow);
		// Offsets grow downward, so the new current row sits one rowHeight below the old one.
		int newPos = currentRowValue() + GameLayout.bubbleSpacing;
		rowOffsets[newRow] = newPos;
		currentRow = newRow;
		// The ring is full, because the new current row took the slot of the farthest row. That
		// slot is emptied, and lastRow steps back two slots, which leaves rowCount - 1 rows from
		// currentRow to lastRow.
		if (newRow == lastRow) {
			// shift last row up too
			lastRow = prevRow(lastRow);
			lastRow = prevRow(lastRow);
			// With currentRow 35 and lastRow 34, newRow is 34 and lastRow becomes 32, and slot
			// 34's old gems are cleared before it serves as the lowest row.
			int cols = columnsInRow(newRow);
			for (int i = 1; i <= cols; i++) {
				cellGrid[newRow][i].deactivate();
			}

		}

	}

	public void addRowBelow() {
		// add a new row after the last row, one row height further up the
		// screen, and fill it with random colors
		int newRow = nextRow(lastRow);
		// With lastRow 10 at offset 200 and GameLayout.bubbleSpacing 40, slot 11 goes to 160 and
		// gets columnsInRow(11) random gems.
		int newPos = lastRowValue() - GameLayout.bubbleSpacing;
		rowOffsets[newRow] = newPos;

		int cols = columnsInRow(newRow);
		for (int i = 1; i <= cols; i++) {
			cellGrid[newRow][i].deactivate();
			cellGrid[newRow][i].setImageIndex(BubbleHelper.randomBelow(colorLimit));

			cellGrid[newRow][i].setActive(true);
		}
		lastRow = newRow;
	}

	public void moveCursorUp() {
		// skip over rows that are completely empty
		boolean scanning = true;
		// This follows the ring and stops only at an occupied row, so at least one occupied cell
		// must exist.
		while (scanning) {
			int cols = columnsInRow(currentRow);
			boolean hasGem = false;
			for (int i = 1; i <= cols; i++) {
				if (cellGrid[currentRow][i].active) {
					hasGem = true;
					break;
				}
			}
			// current row is empty, move on one more
			if (!hasGem) {
				currentRow = nextRow(currentRow);
			}
			else
				scanning = false;
		}
	}

	public void moveCursorDown() {

		// skip over empty rows without going past the last row index
		boolean scanning = true;
		// This steps by plain increment and stops at row rowCount - 1 even if that row is empty.
		while (scanning && (currentRow < rowCount - 1)) {
			int cols = columnsInRow(currentRow);
			boolean hasGem = false;
			for (int i = 1; i <= cols; i++) {
				if (cellGrid[currentRow][i].active) {
					hasGem = true;
					break;
				}
			}
			// current row is empty, move on one more
			if (!hasGem) {
				currentRow++;
			}
			else
				scanning = false;
		}
	}

	/**
	 * Builds buttonPlay from the pause image and then calls setupButtons, so loadBitmaps must
	 * already have filled the menu bitmaps and start points.
	 */
	void loadShotBitmap() {

		// The scaled copy is square at the source width.
		int scale = GameLayout.loadResourceBitmap(R.drawable.button_pause).getWidth();
		
		Bitmap loadedImage = GameLayout.loadResourceBitmap(R.drawable.button_pause);
		shotBitmaps[0] = Bitmap.createScaledBitmap(loadedImage, scale, scale, true);
		GameLayout.loadResourceBitmap(R.drawable.button_pause);

        // A 100 by 100 pause bitmap gives offsets 5 and 7, with the top bar height added to y.
        shotOffsetX = (int)(shotBitmaps[0].getWidth() * 0.05);
        shotOffsetY = (int)(shotBitmaps[0].getHeight() * 0.072) + GameLayout.statusBarHeight;

		buttonPlay.setImages(shotBitmaps[0], shotBitmaps[0], shotOffsetX, shotOffsetY);

		buttonPlay.attach(this, 0);
		setupButtons();
		
	}

	// Here screen position is translated to row and column
     public void findTouchedCell(float x, float y, Point out) {
         // This is the top edge of the current row, the lowest one on screen. Rows further along
         // the ring sit higher.
         int topY = rowOffsets[currentRow] - GameLayout.bubbleHalfHeight;

         // figure row
         int y0;
         // The int cast truncates toward zero, so a point less than one rowHeight above or below
         // topY gives 0. The +1 branch sends points above the top edge into the next row. With
         // topY 500 and rowHeight 40, y 470 gives currentRow+1, y 430 gives currentRow+2, and y
         // 520 stays on currentRow.
         int rowOffset = (int) (topY - y) / GameLayout.bubbleSpacing;
         if (y < topY){
             y0 = currentRow + rowOffset + 1;
         }
         else{
             y0 = currentRow + rowOffset;
         }
         
         // A point more than a row below topY gives a negative offset: with topY 500, y 560 gives
         // currentRow - 1, which becomes 35 when currentRow is 0.
         y0 = wrapColumn(y0);

         // figure column
         int startX = GameLayout.buttonStartX;

         // columns start at 1; clamp into the row
         int x0 = (int) (x - (isOddRow(y0) ? startX : (startX + GameLayout.bubbleHalfWidth))) / GameLayout.bubbleSize + 1;
         // With buttonStartX 20, bubbleSize 40 and bubbleHalfWidth 20, x 95 gives column 2 on both
         // parities: (95 - 20) / 40 + 1 on odd rows and (95 - 40) / 40 + 1 on even rows. The two
         // checks then clamp the column into 1..columnsInRow.
         if (x0 > columnsInRow(y0)){
             x0 = columnsInRow(y0);
         }
         
         if (x0 <= 0){
             x0 = 1;
         }

       // The Point carries the row in x and the column in y, matching cellGrid[row][column].
       out.x = y0;
       out.y= x0;
     }

	/**
	 * The column count lives in GameLayout.buttonCount, which columnsInRow, layoutColumns and
	 * findTouchedCell all read, so the column tables are rebuilt right after it changes.
	 */
	public void setLevel(int columns) {
		GameLayout.buttonCount = columns;
		GameLayout.computeButtonPositions();
		layoutColumns();
	}

	/*
	 * bonus bubbles thrown upwards from the gem position, angle 210 to 330 degrees
	 */
	public void spawnBonusBubbles(int gemType, int gx, int gy) {	
		// randomRange(4) + 4 bubbles; the sound call below picks variant 2 when the count is above
		// six.
		int count = BubbleHelper.randomRange(4) + 4;
		
		for (int i = 0; i < count; i++) {
			
			// 0.017453292519943295 is pi / 180, converting the degree value to radians.
			float ang = (float) ((BubbleHelper.randomRange(120) + 210) * 0.017453292519943295);
			int r= BubbleHelper.randomRange(6) + 4;
			
			// The start lies r pixels from the gem along the angle; sin is negative over these
			// angles, so on screen it sits above the gem, and toY takes the opposite sign of sin.
			int px = (int) (gx + (r * FloatMath.cos(ang)));
			int py = (int) ((r * FloatMath.sin(ang)) + gy);
			int s = scaleFactor + BubbleHelper.randomRange(scaleRange);

			float toX = FloatMath.cos(ang) * s;
			float toY = -s * FloatMath.sin(ang);
			// r is reused as the fourth launch argument: a quarter of bubbleSize plus randomRange
			// of 0.4 of it.
			r = (int) (GameLayout.bubbleSize * .25) + BubbleHelper.randomRange((int) (GameLayout.bubbleSize * .4));

			FlyingBubble b = (FlyingBubble) sparkSource.acquire();
			b.launch(gemType, px, py, r, toX, toY);
			particles.add(b);
		}

		SoundManager.playBubbleLoop(count > 6 ? 2 : 0);

	}

	public void spawnSparks(int gemType, int gx, int gy, int playerIndex) {
		// extra is 0, 40 and 100 for playerIndex 0, 1 and 2.
		int extra = (playerIndex * 10 + 30) * playerIndex;
		// With playerIndex 2 this is randomRange(5) + 130 sparks.
		int num = BubbleHelper.randomRange(5) + 30 + extra;
		int i = 0;
		while (i < num) {
			float rad = (float) ((BubbleHelper.randomRange(120) + 210) * 0.017453292519943295);

			int r = (int) (GameLayout.bubbleSize * .2) + BubbleHelper.randomRange((int) (GameLayout.bubbleSize * .2));

			int px = (int) (gx + (r * FloatMath.cos(rad)));
			int py = (int) ((r * FloatMath.sin(rad)) + gy);
			
			int speed = scaleFactor + BubbleHelper.randomRange(scaleRange);
			float toX = FloatMath.cos(rad) * speed;
			float toY = -speed * FloatMath.sin(rad);

			int c = (int) (GameLayout.bubbleSize * 0.1) + BubbleHelper
					.randomRange((int) (GameLayout.bubbleSize * .6));
			FlyingBubble b = (FlyingBubble) sparkSource.acquire();
			b.launch(gemType, px, py, c, toX, toY);
			particles.add(b);
			i++;
		}
		// Sound variants 3, 4 and 5 follow playerIndex 0, 1 and 2, above the variants
		// spawnBonusBubbles uses.
		SoundManager.playBubbleLoop(playerIndex + 3);

	}

	/**
	 * Draws every live row from the bottom up with the odd or even column tables by row parity;
	 * each row is drawn from its top edge, its rowOffsets centre minus bubbleHalfHeight.
	 */
	public void drawCells(Canvas canvas) {
		
		int y = currentRow;
				
		// Walks the live rows from currentRow to lastRow inclusive, following the ring.
		while (y != nextRow(lastRow)) {
			
			// While flashActive is set, rows past the bottom bar are left out of the frame.
			if (isRowDanger(y) &&  flashActive ) {
				y = nextRow(y);
				continue;
			}

			int[] rowX, rowLeftX; // bubble centers and left edges for this row
			
			if (isOddRow(y)) {
				rowX = oddRowX;
				rowLeftX = oddRowLeftX;
			} else {
				rowX = evenRowX;
				rowLeftX = evenRowLeftX;
			}

			// top of the row
            int rowY = rowOffsets[y]-GameLayout.bubbleHalfHeight;

            // stop once rows reach the top bar
            if (rowY < GameLayout.statusBarHeight){
            	// Rows further along the ring only sit higher, so no later row can be below the
            	// top bar.
            	break;
            }

            int cols = columnsInRow(y);
            for (int x = 1; x <= cols; x++) {
            	JitterSprite gem = cellGrid[y][x];
                
                if (!gem.active) {
                	continue; /* empty, skip to next position */
                }

			   	 // Gems with active2, the ones settleShot pays the 500 bonus for, call advance
			   	 // each frame and are drawn offset by drawX and drawY from their slot.
			   	 if (!gem.active2) {
                	 // overlayIndex 7 draws the colour bitmap from the left and top edges; any
                	 // other value goes through gem.draw at the cell centre.
                	 if (gem.overlayIndex == 7) // no power, plain gem bitmap
                		 canvas.drawBitmap(GameLayout.colorBubbleBitmaps[gem.imageIndex],  rowLeftX[x], rowY, null);
                	 else
                		 gem.draw(canvas, rowX[x],  GameLayout.bubbleHalfHeight + rowY);
			   	 }else {
                    gem.advance(); // create new adjustX/Y as necessary
                   
                     int adjustX = gem.drawX;
                     int adjustY = gem.drawY;
                     
         			 if (gem.overlayIndex == 7) // no power, plain gem bitmap
         				 canvas.drawBitmap(GameLayout.colorBubbleBitmaps[gem.imageIndex], adjustX +  rowLeftX[x], adjustY + rowY, null);
         			 else
                     	gem.draw(canvas, adjustX + rowX[x], adjustY + (GameLayout.bubbleHalfHeight + rowY));
                     }
                    
			}
            
            y = nextRow(y);
		}
	}

	// like findCluster, but rows do not wrap around
	public boolean findClusterNoType(int x, int y){
		
		// x is the row and y the column, as in findCluster.
		int bubbleType = cellGrid[x][y].imageIndex; // get new type

		clearCellStates();
		clearQueue();

		// add base x,y to the queue
		enqueue(x);
		enqueue(y);
		cellStates[x][y] = CLUSTER;

		clusterSize = 0;

		clusterCells[clusterSize] = x;
		clusterCells[clusterSize+1] = y;
		clusterSize+=2;
		
		poppingSize = 0;

		// walk neighbors -- loop until queue is empty
		while (queueEmpty() == false) {
			int r = nextQueued();
			int c = nextQueued();

			int[] neighborDY;
			if ((r % 2) == 0) {
				neighborDY = evenRowDY;
			} else {
				neighborDY = oddRowDY;
			}
			
			for (int i = 0; i < neighborCount; i++) {
				int nr = r + evenRowDX[i];
				
				// Rows outside 0..rowCount-1 are skipped here instead of wrapped. The flood in
				// floodPop still wraps.
				if (nr < 0 || nr >= rowCount)
					continue;  // nonexistent neighbor

				int nc = c + neighborDY[i];

				// if neighbor same type & unchecked, add it
				JitterSprite gem = cellGrid[nr][nc];
				if (gem.active && cellStates[nr][nc] == EMPTY) {
					if (gem.imageIndex == bubbleType) {
						enqueue(nr);
						enqueue(nc);
						clusterCells[clusterSize] = nr;
						clusterCells[clusterSize+1] = nc;
						clusterSize+=2;
						cellStates[nr][nc] = CLUSTER; // needed for later
														// checks!
						
					} else {
						cellStates[nr][nc] = POPPING;
						poppingCells[poppingSize] = nr;
						poppingSize++;
						poppingCells[poppingSize] = nc;
						poppingSize++;
						
					}

				}
			}
		}

		// Below 6 ints means fewer than three gems.
		if (clusterSize < 6) {
			return false;
		}
		
		anchorRow = findLowestCluster();
		
		dropSize = 0;

		// check for floaters next to the cluster
		for (int i=0;i<poppingSize;i+=2) {
			if (floodPop(poppingCells[i], poppingCells[i+1])) {
				for (int j=0;j<floodSize;j+=2) {
					dropCells[dropSize] = floodCells[j];
					dropCells[dropSize+1] = floodCells[j+1];
					
					dropSize+=2;
					cellStates[floodCells[j]][floodCells[j+1]] = DROPPING;
				}
			} else {
				// region is still attached
				for (int j=0;j<floodSize;j+=2) {
					cellStates[floodCells[j]][floodCells[j+1]] = DEAD;
				}
			}
		}

		return true;

	}

	public void moveShots() {
	}

	int computeScore() {
		// Sizes count ints, so each popped gem gives 20 and each dropped gem 30. For example, 3
		// popped and 2 dropped give 6 * 10 + 4 * 15 = 120.
		return clusterSize * 10 + dropSize * 15;
	}

	public void onFrame() {
	
	}
	
	/**
	 * Every button starts disabled at its off-screen start point until startTransitionIn or
	 * openResultMenu enables it and updateTransition slides it in. The attach numbers are 1 to 4
	 * for the level-end set and 5 to 10 for the power menu.
	 */
	public void setupButtons() {

		buttonBlue.centerOn(blueButtonBitmap, blueButtonStart);
		buttonBlue.attach(this, 5);
		buttonBlue.setDisabled(true);

		buttonRed.centerOn(redButtonBitmap, redButtonStart);
		buttonRed.attach(this, 6);
		buttonRed.setDisabled(true);

		buttonSound.centerOn(soundOnBitmap, soundButtonStart);
		buttonSound.attach(this, 7);
		buttonSound.setDisabled(true);

		buttonGreen.centerOn(greenButtonBitmap, greenButtonStart);
		buttonGreen.attach(this, 8);
		buttonGreen.setDisabled(true);

		buttonYellow.centerOn(yellowButtonBitmap, yellowButtonStart);
		buttonYellow.attach(this, 9);
		buttonYellow.setDisabled(true);

		buttonMenu.centerOn(menuButtonBitmap, menuButtonStart);
		buttonMenu.attach(this, 10);
		buttonMenu.setDisabled(true);

		buttonRetry.centerOn(retryBitmap, retryButtonStart);
		buttonRetry.attach(this, 1);
		buttonRetry.setDisabled(true);

		buttonNext.centerOn(nextBitmap, nextButtonStart);
		buttonNext.attach(this, 2);
		buttonNext.setDisabled(true);

		buttonHome.centerOn(homeBitmap, homeButtonStart);
		buttonHome.attach(this, 3);
		buttonHome.setDisabled(true);

		buttonShare.centerOn(shareBitmap, shareButtonStart);
		buttonShare.attach(this, 4);
		buttonShare.setDisabled(true);
		
	}

	/**
	 * setType values match the cases of runPowerUp and clearPowerFlag; type 3 has no effect
	 * object, because runPowerUp sends it to startDanger. The ProgressRing starts at progress 0
	 * and position 0.
	 */
	public void initPowerEffects() {
		bombPower = new FlashEffect();
		bombPower.setType(0);
		bombPower.placeAt(3);
		
		laserPower = new FlashEffect();
		laserPower.setType(1);
		laserPower.placeAt(2);
		
		doublePower = new FlashEffect();
		doublePower.setType(2);
		doublePower.placeAt(1);
		
		slowPower = new FlashEffect();
		slowPower.setType(4);
		slowPower.placeAt(1);
		
		timer = new ProgressRing();
		timer.loadTrack(true);
		timer.setProgress(0);
		
		timer.setPosition(0);
	}

	public void updateStages() {
		for (int i=0;i<sprites.length;i++)
			sprites[i].update();
		timer.update();
	}

	@Override
	public void onStateChanged(int arg0) {
		
	}

	public void dropRandomBubble() {

		// Picks a row up to nine slots past currentRow, wrapped, and a column in
		// 1..columnsInRow(row). This holds while nextPositiveRandom is non-negative.
		int row = wrapColumn(currentRow
				+ (BubbleHelper.nextPositiveRandom() % 10));
		int position = BubbleHelper.nextPositiveRandom()
				% columnsInRow(row) + 1;
		JitterSprite gem = cellGrid[row][position];
		
		// Empty slots and gems already marked active2 are left alone, so such a roll changes
		// nothing.
		if (gem.active && !gem.active2)
			gem.activate();

	}

	public void checkAiming() {

	}

	public void moveBoard() {
		
	}

	public void resetCombo() {
		comboCount = 0;
	}

	public int shotMultiplier() {
		// Laser gives 3, bomb doubles and double multiplies by 4, so all three together give 24.
		int multiplier = 1;
		if (powerLaser)
			multiplier = 3;
		if (powerBomb)
			multiplier *= 2;
		return powerDouble ? multiplier * 4 : multiplier;
	}

	public void startDanger() {
		
		SoundManager.stopCurrentSound();
		
		wasFlashing = true;
		dangerLimit = 600;
		dangerDelay = GameLayout.bubbleSpacing * 6;
		
	}

	/**
	 * Advances each EffectLayer and removes it once finished; by then EffectLayer.update has
	 * already sent its parts back to the pools.
	 */
	public void updateScorePopups() {
		int i = 0;
		// After a removal i stays put, since the next element moves into slot i.
		while (i < burstEffects.size()) {
			EffectLayer f = (EffectLayer) burstEffects.get(i);
			if (f.finished == false) {
				f.update();
				i++;
			} else
				burstEffects.remove(f);
		}
	}

	/**
	 * The same in-place sweep for FlyingBubble particles, removing each one once offscreen is set.
	 */
	public void updateParticles() {
		int i = 0;
		while (i < particles.size()) {
			FlyingBubble a = (FlyingBubble) particles.get(i);
			if (a.offscreen == false) {
				a.update();
				i++;
			} else {
				particles.remove(a);
			}
		}
	}

	public void updateFloatingTexts() {
		int i = 0;
		while (i < floatingTexts.size()) {
			Ball a = (Ball) floatingTexts.get(i);
			if (a.finished == false) {
				a.update();
				i++;
			} else {
				floatingTexts.remove(a);
			}
		}
	}

	public void onRailDone(Bubble rail) {

	}

	public void onEnd() {
		
	}

	/**
	 * Returns to an empty start: score, combo, cells, lists, aim, danger state and the bomb, laser
	 * and double flags are cleared, gameState becomes 0 and the bottom bar is shown.
	 */
	public void resetLevel() {
		score = 0;
		resetCells();
		levelDone = true;
		comboCount = 0;
		
		// Shots, particles and floating texts only leave their lists, while each entry of
		// burstEffects below first returns its pooled parts.
		while (shotsInFlight.size() > 0) {
			shotsInFlight.remove(0);
		}

		while (burstEffects.size() > 0) {
			// Each effect releases its pooled parts before it leaves the list.
			EffectLayer f = (EffectLayer)burstEffects.get(0);
			f.recycleAll();
			burstEffects.remove(0);
		}
		
		while (particles.size() > 0) {
			particles.remove(0);
		}
		while (floatingTexts.size() > 0) {
			floatingTexts.remove(0);
		}

		aimX = launchPoint.x;
		// The aim restarts two rows straight above the launch point.
		aimY = launchPoint.y - GameLayout.bubbleSpacing * 2;
		savedTouchUp = false;
		savedTouchDown = false;
		
		wasFlashing = false;
		dangerDelay = 0;
		isDangerMode = false;
		wasDangerFlag = false;
	
		GameLayout.gameState = 0;

		showBottomBar = true;
	
		// reset power-up usage
		powerBomb = false;
		powerLaser = false;
		powerDouble = false;

		loaded = false;

	}

	/**
	 * Ends any reload at once: canShoot is true, isAiming false, aimStep 0 and the hint shown,
	 * with both rails back at their starting positions.
	 */
	public void resetAim() {
		onRailDone(rightRail);
		canShoot = true;
		onRailDone(leftRail);
		showAimHint = true;
		isAiming = false;
		aimStep = 0;
		leftRail.setPosition(GameLayout.leftShooterX, GameLayout.buttonRowY);
		rightRail.setPosition(GameLayout.shooterCenterX, GameLayout.shooterY);
	}

	public void onHide() {
	}

	public void initAll() {
       GameLayout.initLevelLayout();
       initPowerEffects();
       
       // For bubbleSize 38 these give 60 and 120. Particle speeds are scaleFactor plus
       // randomRange(scaleRange).
       scaleFactor = (int)(1.5789474f * GameLayout.bubbleSize);

       scaleRange = (int)(3.1578948f * GameLayout.bubbleSize);

       // bubbleSize 38 gives 152 for GameBoard.bubbleSpacing, the first reflection speed in
       // updateLaunchGuide.
       bubbleSpacing = GameLayout.bubbleSize * 4;
       // Integer division, so bubbleSize 38 gives 12, 19 and 12.
       rowSpacing = GameLayout.bubbleSize/3;
       cellSpacing = GameLayout.bubbleSize/2;
       dropSpacing = GameLayout.bubbleSize/3;
       comboLimit = 9;
       activeCount = 7;

	}

	public void onResume() { }

	public void increaseCombo() { }

	public void onPause() {
		
	}

	public void startLevelEnd() {
		// startTransitionOut restores this state when the menu closes.
		GameLayout.previousGameState = GameLayout.gameState;
        GameLayout.gameState = 2;
        startTransitionIn();
        // startTransitionIn reset stateTimer to 0; setting it to transitionDuration makes the next
        // updateTransition compute a factor of at least 1, so the power menu appears at rest at
        // once, with no slide.
        stateTimer = transitionDuration;

	}

	/**
	 * Opens the same power menu as startLevelEnd but lets it slide in from stateTimer 0, and
	 * clears the saved touch flags first.
	 */
	public void openPauseMenu() {
		savedTouchDown = false;
        savedTouchUp = false;
        GameLayout.previousGameState = GameLayout.gameState;
        GameLayout.gameState = 2;
        startTransitionIn();

	}

	/**
	 * Draws only while GameLayout.isPaused: powerMenuActive picks the power menu over the faded
	 * background or the level-end set, where isPaused picks home or share for their shared
	 * position.
	 */
	public void drawMenu(Canvas canvas){
		if (GameLayout.isPaused) {
			if (GameLayout.powerMenuActive) {
				canvas.drawBitmap(backgroundBitmap, 0.0f, GameLayout.statusBarHeight, fadePaint);
				buttonBlue.draw(canvas);
				buttonRed.draw(canvas);
				buttonSound.draw(canvas);
				buttonGreen.draw(canvas);
				buttonYellow.draw(canvas);
				buttonMenu.draw(canvas);
			} else {
				buttonRetry.draw(canvas);
				buttonNext.draw(canvas);
				if (isPaused)
					buttonHome.draw(canvas);
				else
					buttonShare.draw(canvas);
			}
		}
	}

	public void clearCellStates() {
				
		for (int r = 0; r < rowCount; r++) {
			int cols = columnsInRow(r);
			// Only playable columns are reset, since border columns never receive a state.
			for (int c = 1; c <= cols; c++) {
				cellStates[r][c] = EMPTY;
			}
		}

	}

	/**
	 * An offset of 700 with half height 20 puts the bottom edge at 720, which is in danger when
	 * bubbleRowTopYAlt is 710.
	 */
	public boolean isRowDanger(int r) {
		// Offsets are row centers, so a row is in danger once its bottom edge passes bottomBarTop.
		return rowOffsets[r] + GameLayout.bubbleHalfHeight > GameLayout.bubbleRowTopYAlt;
	
	}

	public void shiftRows(int delta) {
		// Moves every live row by delta pixels and keeps their spacing.
		for (int row = currentRow; row != nextRow(lastRow); row = nextRow(row)) {
			rowOffsets[row] = rowOffsets[row] + delta;
		}
	}

	/**
	 * The head advances and wraps at queueCapacity; callers test queueEmpty first, since reading
	 * an empty queue returns a stale value and moves the head past the tail.
	 */
	public int nextQueued() {
		int r = queueX[queueHead];
		queueHead++;
		if (queueHead >= queueCapacity)
			queueHead = 0;
		return r;
	}

	public boolean queueEmpty() {
		return (queueHead == queueTail);
	}

	/**
	 * Values go in as row, column pairs and come out in the same order. Head equal to tail means
	 * empty, so a ring holding queueCapacity values reads as empty; the pending count has to stay
	 * below 800.
	 */
	public void enqueue(int val) {
		queueX[queueTail] = val;
		queueTail++;
		if (queueTail >= queueCapacity)
			queueTail = 0;
	}

	/**
	 * Setting head and tail equal empties the queue; old values stay in queueX until later writes
	 * replace them.
	 */
	public void clearQueue() {
		queueHead = 0;
		queueTail = 0;
	}
	
	public void outoutrand(){
		
	}

	/**
	 * Flood-fills from a cell next to a popped cluster. Returns true if the
	 * region never reaches the anchor row or a dead cell, i.e. it should drop.
	 * The visited cells are left in floodCells.
	 */
	public boolean floodPop(int row, int col)
	{
		
		floodSize = 0;
		// Cells settled by an earlier flood from the same cluster return false with floodSize 0,
		// so the caller's loops do nothing.
		if (cellStates[row][col] == DEAD || cellStates[row][col] == DROPPING) {
			return false;
		}
		
		clearQueue();

		// add base row/col to the queue
		enqueue(row);
		enqueue(col);
		floodCells[floodSize] = row;
		floodSize++;
		floodCells[floodSize] = col;
		floodSize++;
		
		cellStates[row][col] = FLOOD;

		// The start cell is recorded before this check. A start on the anchor row therefore comes
		// back with floodSize 2 and is marked DEAD by the caller.
		if (row == anchorRow) {
			return false;
		}

		// walk neighbors -- loop until queue is empty
		while (queueEmpty() == false) {
			int r = nextQueued();
			int c = nextQueued();

			int[] neighborDY;
			if ((r % 2) == 0) {
				neighborDY = evenRowDY;
			} else {
				neighborDY = oddRowDY;
			}
			
			for (int i = 0; i < neighborCount; i++) {
				// Rows wrap through the ring as in findCluster; columns need no wrap, because the
				// border columns hold no active gem.
				int nr = wrapColumn(evenRowDX[i] + r);
				int nc = neighborDY[i] + c;

				// CLUSTER neighbors are about to pop, so they count as empty and cannot hold a
				// region up.
				if (cellGrid[nr][nc].active && cellStates[nr][nc] != CLUSTER) {
					// reaching the anchor row or an attached region means no drop
					if (nr == anchorRow || cellStates[nr][nc] == DEAD)
						return false;
					// FLOOD cells are already queued, so skipping them keeps each cell in
					// floodCells once.
					if (cellStates[nr][nc] == EMPTY || cellStates[nr][nc] == POPPING) {
						floodCells[floodSize] = nr;
						floodSize++;
						floodCells[floodSize] = nc;
						floodSize++;
						
						enqueue(nr);
						enqueue(nc);
						
						cellStates[nr][nc] = FLOOD;
					}
				}
			}
		}

		return true;

	}

	/**
	 * Collects the cluster of the gem type at x (row), y (column), rows
	 * wrapping around. With at least three gems the cluster is kept in
	 * clusterCells and the regions that lose their hold are put in dropCells.
	 * 
	 * @return true if found a viable cluster
	 */
	public boolean findCluster(int x, int y, boolean isShot) {
				
		// x is the row and y the column. For a shot landing at even row 4, column 3 with
		// same-coloured gems at (5,3) and (5,4), the walk lists three cells, clusterSize reaches 6
		// and the floater checks run.
		int bubbleType = cellGrid[x][y].imageIndex; // get new type
		
		clearCellStates();
		clearQueue();

		// add base x,y to the queue
		enqueue(x);
		enqueue(y);
		cellStates[x][y] = CLUSTER;

		clusterSize = 0;

		clusterCells[clusterSize] = x;
		clusterCells[clusterSize+1] = y;
		clusterSize+=2;
		
		poppingSize = 0;

		// walk neighbors -- loop until queue is empty
		while (queueEmpty() == false) {
			int r = nextQueued();
			int c = nextQueued();
			int[] neighborDY;
			if ((r % 2) == 0) {
				neighborDY = evenRowDY;
			} else {
				neighborDY = oddRowDY;
			}
			for (int i = 0; i < neighborCount; i++) {
				// Rows wrap, so the walk can step from slot 35 to slot 0 and back across the ring.
				int nr = wrapColumn(r + evenRowDX[i]);

				int nc = c + neighborDY[i];
				
				// if neighbor same type & unchecked, add it to the cluster
				JitterSprite gem = cellGrid[nr][nc];

				// The first visit marks a cell CLUSTER or POPPING, so each cell is examined once,
				// and a gem of another type touching several cluster cells is listed once in
				// poppingCells.
				if (gem.active && cellStates[nr][nc] == EMPTY) {
					
					if (gem.imageIndex == bubbleType) {
						enqueue(nr);
						enqueue(nc);

						clusterCells[clusterSize] = nr;
						clusterCells[clusterSize+1] = nc;
						clusterSize+=2;
						
						cellStates[nr][nc] = CLUSTER; // needed for later checks

					} else {
						
						cellStates[nr][nc] = POPPING;
						poppingCells[poppingSize] = nr;
						poppingSize++;
						poppingCells[poppingSize] = nc;
						poppingSize++;
					}

				}
			}
		}
		
		// Sizes count ints, two per cell, so a value below 6 means fewer than three gems.
		if (clusterSize < 6) {
			return false;
		}

		// This must run after the cluster walk. findLowestCluster skips rows that hold any
		// non-EMPTY state, so cluster and border cells can never make their row the anchor.
		anchorRow = findLowestCluster();

		dropSize = 0;
		
		// check for floaters next to the cluster
		for (int i=0;i<poppingSize;i+=2) {
			
			// Every flooded cell is rewritten below to DROPPING or DEAD. A region that touches
			// several border cells is therefore flooded once, and later floodPop calls on it
			// return false at once with floodSize 0.
			if (floodPop(poppingCells[i], poppingCells[i+1])) {
				for (int j=0;j<floodSize;j+=2) {
					dropCells[dropSize] = floodCells[j];
					dropCells[dropSize+1] = floodCells[j+1];
					dropSize+=2;
					cellStates[floodCells[j]][floodCells[j+1]] = DROPPING;
				}
			} else {
				// region is still attached
				for (int j=0;j<floodSize;j+=2) {
					// An early return leaves only part of the region in floodCells. Marking that
					// part DEAD still holds, since it is joined to a region that stays attached,
					// and later floods stop when they reach it.
					cellStates[floodCells[j]][floodCells[j+1]] = DEAD;
				}
			}
		}

		return true;
		
	}

    /**
     * flashTimer and fadeTimer restart at 0 and flashActive is cleared, so drawCells shows every
     * row when a warning begins.
     */
    public void startDangerFlash() {
        
        isDangerMode = true;
        flashTimer = 0;
        flashActive = false;
        fadeTimer = 0;
        // Starting at 1.1 makes the warning play on the first update in danger during gameState 1.
        // After that it repeats each time another 1.1 s has passed.
        dangerTimer = 1.1f;
    }
    
    public void stopDangerFlash() {
        isDangerMode = false;
       
    }

	/**
	 * Opens the level-end set from stateTimer 0 with powerMenuActive false, so updateTransition
	 * moves retry, next, home and share instead of the power menu.
	 */
	public void openResultMenu(boolean paused) {
		isPaused = paused;
		GameLayout.isPaused = true;
		GameLayout.powerMenuActive = false;
		isTransitioning = true;
		stateTimer = 0;
		transitionDone = false;
		buttonRetry.setDisabled(false);
		buttonNext.setDisabled(false);
		// Home and share use the same position, so exactly one of them is shown.
		buttonHome.setDisabled(!isPaused);
		buttonShare.setDisabled(isPaused);
		
	}

	public boolean isAimOnCell(float x,float y) {
	    
		// Points more than bubbleReach below the current row's center never touch a cell.
		if ((y - rowOffsets[currentRow]) > GameLayout.bubbleHeight)
	        return false;
	    
		findTouchedCell(x,y,hitCell);
		int row = hitCell.x;
		int col = hitCell.y;
				
		int[] neighborDY;
		if ((row % 2) == 0) {
			neighborDY = evenRowDY;
		} else {
			neighborDY = oddRowDY;
		}
		
		float theorigX;
		
		// Only the first four offsets are checked, covering the next row and the same row. The
		// previous row is skipped.
		for (int i = 0; i < neighborCount-2; i++) {

			// If the touch maps to even row 4, column 3, the cells tested are (5,3), (5,4), (4,2)
			// and (4,4).
			int r = wrapColumn(evenRowDX[i] + row);
			int c = neighborDY[i] + col;
			//test if cell has gem
			if (cellGrid[r][c].active==true) {
				theorigX = (isOddRow(r) ? oddRowX[c] : evenRowX[c]);
				if(isInsideCircle(theorigX, rowOffsets[r], x, y))
					return true;
			}
		}

	return false;
	}

	/**
	 * Types 0, 1, 2 and 4 start their FlashEffect and set their flag until clearPowerFlag clears
	 * it; 3 goes to startDanger, and any other value does nothing.
	 */
	public void runPowerUp(int which){
		switch(which){
		case 0:
			bombPower.start();
			powerBomb = true;
			break;
		case 1:
			laserPower.start();
			powerLaser = true;
			break;
		case 2:
			doublePower.start();
			powerDouble = true;
			break;
		case 3:
			startDanger();
			break;
		case 4:
			slowPower.start();
			powerSlow = true;
			break;
		}
		
	}

	/**
	 * buttonCount 8 gives 8 cells on odd rows and 7 on even rows.
	 */
	public int columnsInRow(int row) {
		// even rows hold one bubble less
		return ((row % 2) != 0) ? GameLayout.buttonCount : (GameLayout.buttonCount - 1);

	}

	/**
	 * Returns the first row from the current row on that is completely filled
	 * with unvisited gems, or the last row if there is none.
	 */
	public int findLowestCluster() {
		boolean findingAnchor = true;
		int row = currentRow; 
		// lastRow itself is never tested. It is the fallback when no earlier row is full of
		// unvisited gems.
		while (findingAnchor && (row != lastRow)) {
			int cols = columnsInRow(row);
			boolean found = true;
			for (int i = 1; i <= cols; i++) {
				// A row qualifies only if every playable cell is active and still EMPTY; one empty
				// or marked cell moves the scan on to the next row of the ring.
				if (cellGrid[row][i].active == false || cellStates[row][i] != EMPTY) {
					found = false;
					break;
				}
			}
			if (found) {
				findingAnchor = false;
			}
			else {
				row = nextRow(row);
			}
		}
		return row;
	}

	/**
	 * Like spawnBonusBubbles, but with randomRange(4) + 2 particles, sizes up to 0.65 of a bubble
	 * above a tenth of one, started through launchAt and with no sound.
	 */
	public void spawnSmoke(int gemType, int gx, int gy) {
		
		int num = BubbleHelper.randomRange(4) + 2;
		int i = 0;
		while (i < num) {
			float rad = (float) ((BubbleHelper.randomRange(120) + 210) * 0.017453292519943295);

			int r = BubbleHelper.randomRange(6) + 4;

			int px = (int) (gx + (r * FloatMath.cos(rad)));
			int py = (int) ((r * FloatMath.sin(rad)) + gy);
			
			int speed = scaleFactor + BubbleHelper.randomRange(scaleRange);
			float toX = FloatMath.cos(rad) * speed;
			float toY = -speed * FloatMath.sin(rad);

			int c = (int) (GameLayout.bubbleSize * 0.1) + BubbleHelper
					.randomRange((int) (GameLayout.bubbleSize * 0.65));
			FlyingBubble obj = (FlyingBubble) sparkSource.acquire();
			obj.launchAt(gemType, px, py, c, toX, toY);
			particles.add(obj);
			i++;
		}

	}

	/**
	 * Handles one frame of input: a press picks the first target under it, a drag keeps that
	 * target selected only while the finger stays over it, and a release over it activates it.
	 * Without a target, a pending touch more than two GameLayout.bubbleSpacing rows down moves the
	 * aim.
	 */
	@Override
	public void update() {
		// Local copies fix the touch position for this whole update.
		int touchX = GameBoard.touchX;
		int touchY = GameBoard.touchY;

		if (touchDown) {
			// The first target under the press is picked. touchDown is cleared below, so each
			// press is examined once.
			for (int i = 0; i < targets.length; ++i) {
				if (targets[i].hitTest(touchX, touchY)) {
					target = targets[i];
					hasTarget = true;
					break;
				}
			}
		}

		if (hasTarget) {
			target.setSelected(target.hitTest(touchX, touchY));
		} else if (touchY > 2 * GameLayout.bubbleSpacing && touchPending) {
			restoreSavedAim();
			touchPending = false;
		}
		
		touchDown = false;

		if (touchUp) {
			if (hasTarget) {
				// A target fires only when released while still over it.
				if (target.hitTest(touchX, touchY)){
					target.onActivate();
					target.setSelected(false);
					target = null;
				}
				
				hasTarget = false;
				touchPending = false;
				
			}
			touchUp = false;
		}
		
		if (GameLayout.isPaused)
			updateTransition();

	}

	public void clearPowerFlag(int newState) {
		// Case numbers follow the types set in initPowerEffects. Type 3 goes to startDanger and has no
		// flag to clear.
		switch(newState) {
		case 0:
			powerBomb = false;
			break;
		case 1:
			powerLaser = false;
			break;
		case 2:
			powerDouble = false;
			break;
		
		case 4:
			powerSlow = false;
			break;
		}

	}

	/**
	 * Flips the global sound flag and swaps the button image; the button is re-centred on its rest
	 * point soundButtonPos and attached again with number 7.
	 */
	public void toggleSound() {
		SoundManager.soundOn = !SoundManager.soundOn;
		buttonSound.centerOn(SoundManager.soundOn ? soundOnBitmap : soundOffBitmap, soundButtonPos);
		buttonSound.attach(this, 7);
	}

	public void drawShots(Canvas canvas){
		for (int i = 0; i < shotsInFlight.size(); i++) {
			((Bubble) shotsInFlight.get(i)).draw(canvas);
		}
		
	}
	
	/**
	 * The bar bitmap is centred vertically on bubbleRowTopYAlt, the same line isRowDanger tests.
	 */
	public void drawBottomBar(Canvas canvas) {
		if (showBottomBar)
			canvas.drawBitmap(GameLayout.aimBitmap, 0.0f, GameLayout.bubbleRowTopYAlt-GameLayout.aimBitmapHalfHeight, null);
	}
	
	/**
	 * Opens the power menu from stateTimer 0 and disables buttonPlay until startTransitionOut
	 * enables it again.
	 */
	public void startTransitionIn() {
		buttonPlay.setDisabled(true);
		GameLayout.isPaused = true;
		GameLayout.powerMenuActive = true;
		isTransitioning = true;
		stateTimer = 0;
		transitionDone = false;
		buttonBlue.setDisabled(false);
		buttonRed.setDisabled(false);
		buttonSound.setDisabled(false);
		buttonGreen.setDisabled(false);
		buttonYellow.setDisabled(false);
		buttonMenu.setDisabled(false);
		
	}

	/**
	 * transitionDone is left as it is, so a finished animation stays finished.
	 */
	public void resetTransitionFlags() {
		isTransitioning = false;
		stateTimer = 0;
	}

	public void drawOverlay(Canvas canvas) {
		
	}

	/**
	 * With isTransitioning false and transitionDone false, the following updateTransition calls
	 * play the closing animation from the start.
	 */
	public void resetTransition() {
		isTransitioning = false;
        stateTimer = 0;
        transitionDone = false;
		
	}
	
	/**
	 * Moves the open menu's buttons each frame while paused, with powerMenuActive picking the set.
	 * The power menu branch also fades the background and stops once transitionDone is set, while
	 * the level-end branch keeps running and, once open, stays clamped at the rest points. With
	 * transitionDuration 0.3 and 0.05 s frames a slide takes about six frames.
	 */
	public void updateTransition() {
		if (!GameLayout.isPaused)
			return;
		if (GameLayout.powerMenuActive) {

			if (!transitionDone) {
				stateTimer += GameLayout.frameRatio;

				// The factor runs from 0 to a little past 1 on the final frame. stateTimer 0.15
				// gives factor 0.5 and fadeAlpha 0 + 60 * 0.5 = 30.
				float factor = (stateTimer / transitionDuration);
				if (isTransitioning) {
					fadeAlpha = (scoreBaseY + (int)(scoreSteps * factor));
					// Each lerpPoint result is copied into its button before the next call
					// overwrites tmpPoint.
					lerpPoint(blueButtonStart, blueButtonPos, factor);
					buttonBlue.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(redButtonStart, redButtonPos, factor);
					buttonRed.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(soundButtonStart, soundButtonPos, factor);
					buttonSound.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(greenButtonStart, greenButtonPos, factor);
					buttonGreen.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(yellowButtonStart, yellowButtonPos, factor);
					buttonYellow.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(menuButtonStart, menuButtonPos, factor);
					buttonMenu.setPosition(tmpPoint.x, tmpPoint.y);

					if (stateTimer >= transitionDuration){
						transitionDone = true;
					}
				}else {
					// Closing runs the same paths backwards. On the last frame the factor reaches
					// 0 or slightly below.
					factor = 1.0f - factor;

					fadeAlpha = (scoreBaseY + (int)(scoreSteps * factor));
					lerpPoint(blueButtonStart, blueButtonPos, factor);
					buttonBlue.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(redButtonStart, redButtonPos, factor);
					buttonRed.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(soundButtonStart, soundButtonPos, factor);
					buttonSound.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(greenButtonStart, greenButtonPos, factor);
					buttonGreen.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(yellowButtonStart, yellowButtonPos, factor);
					buttonYellow.setPosition(tmpPoint.x, tmpPoint.y);
					
					lerpPoint(menuButtonStart, menuButtonPos, factor);
					buttonMenu.setPosition(tmpPoint.x, tmpPoint.y);
					
					if (stateTimer >= transitionDuration){
						transitionDone = true;
						// Closing the power menu hands back through startTransitionOut, which
						// restores previousGameState.
						startTransitionOut();
					}
				}
				fadePaint.setAlpha(fadeAlpha);
				
			}
		}else {
			stateTimer += GameLayout.frameRatio;

			float factor = stateTimer / transitionDuration;

			if (isTransitioning) {
				lerpPoint(retryButtonStart, retryButtonPos, factor);
				buttonRetry.setPosition(tmpPoint.x, tmpPoint.y);
				
				lerpPoint(nextButtonStart, nextButtonPos, factor);
				buttonNext.setPosition(tmpPoint.x, tmpPoint.y);
				
				lerpPoint(homeButtonStart, homeButtonPos, factor);
				buttonHome.setPosition(tmpPoint.x, tmpPoint.y);
				
				lerpPoint(shareButtonStart, shareButtonPos, factor);
				buttonShare.setPosition(tmpPoint.x, tmpPoint.y);
				
				if (stateTimer >= transitionDuration){
					transitionDone = true;
				}
			}else {
				// Closing: the factor falls below 0 on the last frame and lerpPoint does not clamp
				// below 0, so the buttons end slightly past their start points.
				factor = 1.0f - factor;

				lerpPoint(retryButtonStart, retryButtonPos, factor);
				buttonRetry.setPosition(tmpPoint.x, tmpPoint.y);
				
				lerpPoint(nextButtonStart, nextButtonPos, factor);
				buttonNext.setPosition(tmpPoint.x, tmpPoint.y);
				
				lerpPoint(homeButtonStart, homeButtonPos, factor);
				buttonHome.setPosition(tmpPoint.x, tmpPoint.y);
				
				lerpPoint(shareButtonStart, shareButtonPos, factor);
				buttonShare.setPosition(tmpPoint.x, tmpPoint.y);
				
				if (stateTimer >= transitionDuration){
					transitionDone = true;
					endLevelTransition();
				}
			}
	
			// This branch never changes fadeAlpha, so the paint keeps the value the power menu
			// last set.
			fadePaint.setAlpha(fadeAlpha);
			
		}
		
	}
	
		/**
		 * Runs when the level-end set finishes closing: the game unpauses and the four buttons are
		 * disabled, while gameState is left as it is.
		 */
		public void endLevelTransition() {
			onPause();
			GameLayout.isPaused = false;
			buttonRetry.setDisabled(true);
			buttonNext.setDisabled(true);
			buttonHome.setDisabled(true);
			buttonShare.setDisabled(true);
						
		}

		/**
		 * Runs when the power menu finishes closing: buttonPlay is enabled again, the gameState
		 * saved by startLevelEnd or openPauseMenu comes back and the six menu buttons are
		 * disabled; returnState 6 or 9 also calls onPause.
		 */
		public void startTransitionOut() {
			buttonPlay.setDisabled(false);
			GameLayout.isPaused = false;
			GameLayout.gameState = GameLayout.previousGameState;
			buttonBlue.setDisabled(true);
			buttonRed.setDisabled(true);
			buttonSound.setDisabled(true);
			buttonGreen.setDisabled(true);
			buttonYellow.setDisabled(true);
			buttonMenu.setDisabled(true);
			switch (returnState) {
			case 6:
				onPause();
				break;
			case 9:
				onPause();
				break;
			}
			
		}
	
	public void drawPowerEffects(Canvas canvas) {
		for (int i = 0; i < sprites.length; i++)
			sprites[i].draw(canvas);
		timer.draw(canvas);

	}

	/**
	 * Back to front: background, board, power effects, bursts, shots, the guide polygon and the
	 * rails, then the score on top.
	 */
	public void drawScene(Canvas canvas) {
		drawBackground(canvas);
		drawCells(canvas);
		drawPowerEffects(canvas);
		drawBurstEffects(canvas);
		drawShots(canvas);
		drawLaunchPath(canvas);
		drawAim(canvas);
		scoreBoard.drawValue(canvas, score);
	}

	public void drawBurstEffects(Canvas canvas) {
		for (int i = 0; i < burstEffects.size(); i++) {
			 ((EffectLayer) burstEffects.get(i)).draw(canvas);
		}

	}
	
	public void drawParticles(Canvas canvas) {
		for (int i = 0; i < particles.size(); i++) {
			((FlyingBubble) particles.get(i)).draw(canvas);
		}

	}

	public void drawFloatingTexts(Canvas canvas) {
		for (int i = 0; i < floatingTexts.size(); i++) {
			((Ball) floatingTexts.get(i)).draw(canvas);
		}

	}

	public void drawAim(Canvas canvas) {
	
	    if (showAimHint)
			leftRail.draw(canvas);
	   
	    // In gameState 3 or 4 only the hint rail can show; fireShot also refuses shots in
	    // gameState 3.
	    if (GameLayout.gameState == 4
				|| GameLayout.gameState == 3)
			return;
	    if (isAiming)
			aimRail.draw(canvas);
	   
	    if (canShoot)
			rightRail.draw(canvas);
	
	}
    
	// draw the launch guide polygon
	public void drawLaunchPath(Canvas canvas){
			
		pathShape.reset();
		// One side goes out through midA and midC to the end point, and the other comes back
		// through midD and midB. The start pair spans the launch point.
		pathShape.moveTo(pathStart.x, pathStart.y);
		pathShape.lineTo(pathMidA.x, pathMidA.y);
		pathShape.lineTo(pathMidC.x, pathMidC.y);
		pathShape.lineTo(pathEnd.x, pathEnd.y);
		pathShape.lineTo(pathMidD.x, pathMidD.y);
		pathShape.lineTo(pathMidB.x, pathMidB.y);
		pathShape.lineTo(pathStartEnd.x, pathStartEnd.y);
		pathShape.close();
		canvas.drawPath(pathShape, pathPaint);

	}

	/**
	 * Draws GameLayout.backgroundBitmap at the origin, a different field from
	 * GameBoard.backgroundBitmap, which drawMenu uses.
	 */
	@Override
	public void drawBackground(Canvas canvas) {
		 canvas.drawBitmap(GameLayout.backgroundBitmap, 0.0f, 0.0f, null);
	}
	
}
