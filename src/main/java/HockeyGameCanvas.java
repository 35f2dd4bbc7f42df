import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * Defines the game activities
 */
public final class HockeyGameCanvas extends GameCanvas implements Runnable {

	/**
	 * Game MIDlet instance
	 */
	private AirHockeyMidlet midlet;

	/**
	 * Game thread
	 */
	private Thread gameThread;
	
	/**
	 * Graphics to render the game
	 */
	private Graphics graphics;
	
	/**
	 * The time in millisec when the current frame started rendering
	 */
	private long frameStartTime;

	/**
	 * The time in millisec taken to render the last frame
	 */
	private long frameTime;
	
	/**
	 * Shared generator for the power up spot and for shuffling the power up order when a game
	 * starts.
	 */
	private static Random random = new Random();
	
	
	//--------------------------- : Graphics for the game :----------------------------
	
	private static Image background;
	private static Image puckImage;
	private static Image playerMalletImage;
	private static Image aiMalletImage;		
	private static Image logoImage;
	/**
	 * One sheet per font number passed to drawWrappedText; each glyph is cut out of its sheet with
	 * a clip rectangle rather than drawn as a separate image.
	 */
	private static Image []fontImages;
	private static Image splashImage;
	/**
	 * One sprite serves both score boxes: drawGame paints it plain at the left, then mirrored at
	 * the right, and resets the transform so the next frame starts plain.
	 */
	private static Sprite boxSprite;
	private static Image aiPostImage;
	private static Image playerPostImage;
	private static Image lineImage;
	private static Image playerMalletTransImage;
	private static Image aiMalletTransImage;
	private static Image tailImage; 
	private static Image boxTextImage;
	private static Image numbersImage;
	/**
	 * Indexed by power up type minus one, since types run from 1 to 5 and 0 means none.
	 */
	private static Image []powerUpImages;
	private static Image arrowImage;
	private static Image infoTextImage;
	private static Image textStatusImage;
	private static Image textGoalImage;
	private static Image tailAiImage; 
	private static Image menuTextImage;
	private static Image freezeImage; 
	private static Image okImage;
	private static Image cancelImage;
	private static Image backImage;
	private static Image []tileImages;
	private static Image selectImage;
	private static Image logoAltImage;
	
	/**
	 * Single-slot latch: keyPressed stores an action code and run handles and clears it at the
	 * start of its next tick, so a second press before then replaces the first. Codes are -6 and
	 * -7 for the soft keys, 1 fire, 2 up, 3 left, 4 right and 5 down.
	 */
	private static int lastKeyAction = 0;
	
	/**
	 * Set when a key is released, for the game thread to end a charging strike.
	 */
	private static boolean keyReleasePending = false;
	
	private static int canvasWidth;
	private static int canvasHeight;
	private static int gameWidth;
	private static int gameHeight;
	/**
	 * Half of the spare canvas width and height; paint translates by these so every draw call uses
	 * game coordinates, and sizeChanged recomputes them. A 360 by 640 canvas gives 60 and 160.
	 */
	private static int offsetX;
	private static int offsetY;
	
	/**
	 * State of the game screen
	 */
	private static byte screenState = 0;
	
	/**
	 * State of the secondary game screen
	 */
	private static byte subScreenState = 0;	
	
	/**
	 * State of the overlay
	 */
	private static byte overlayState = 0;
	
	/**
	 * State of player
	 */
	private static byte playerStatus = 0;
	
	/**
	 * State of  AI
	 */
	private static byte aiStatus = 0;
	
	/**
	 * Current Power up type
	 */
	private static byte powerUpType = 0;
	
	/**
	 * Owner of the Power up
	 */
	private static byte powerUpOwner = 0;	
	

		/**
		 * Goal mouths as {min, max} x bounds, tested against the nearest wall point when the puck
		 * reaches the top or bottom wall: row 0 is the normal top goal, row 1 the top goal under
		 * OPEN, row 2 the normal bottom goal and row 3 the bottom goal under OPEN. Under CLOSE
		 * both bounds take the max of row 1 or 3, so only a puck whose nearest wall point has
		 * exactly that x scores.
		 */
		private static final int[][] goalRanges = {{90, 140}, {74, 166}, {80, 152}, {52, 186}};
		
		/**
		 * Goal current ranges 
		 */		
		private static int playerGoalMin;
		private static int playerGoalMax;
		/**
		 * Rewritten from goalRanges on game ticks according to the active power up; FREEZE and
		 * INVISIBLE leave all four bounds as they were.
		 */
		private static int aiGoalMin;
		private static int aiGoalMax;
		
	
		/**
		 * False while the pause menu, the exit question or a power up hint is up, and after
		 * hideNotify; updateGame then skips all physics and only counts hint frames.
		 */
		private boolean gameRunning =  true;
		

		/**
		 * Frames since the last reset by a screen, overlay, strike or goal change; it times the
		 * logo (over 40), the splash (over 60), the goal pause (over 50) and the end-of-match
		 * prompt (over 30), and its low bits drive blinking and the puck's speed decay.
		 */
		private static int tickCount;
		
		private static int menuItemCount;
		/**
		 * Selected row in the menus, but also reused as a frame counter: on the goal banner it
		 * flips between 0 and 1 to pick the banner half, and while a power up hint is up it counts
		 * frames until fire may close it.
		 */
		private static int menuSelection;
			
		private static final String[] settingsLabels = {"Sound", "Hints"};		
		private static final String[] onOffLabels = {"On", "Off"};			
		
		/**
		 * Indexed by power up type, so the empty entry 0 prints nothing; the same type plus 5
		 * picks its description in helpLines.
		 */
		private static final String[] powerUpNames = {"", "OPEN", "CLOSE", "FREEZE", "INVISIBLE", "WALL"};	
	
		/**
		 * Order matches the pause-menu fire handler in run: 0 resumes, 1, 3 and 4 ask for
		 * confirmation, and 2 toggles sound.
		 */
		private static final String[] pauseMenuLabels = {"Resume", "Restart", "Sound", "Menu", "Exit"};
		
		
		/**
		 * Contains the information  Data to be displayed in About screen
		 */
		private static final String[] aboutLines = {"Version 1.0", "Developed by", "Example Studio", "www.studio.example"};
		
		
		/**
		 * Contains the help strings
		 */
		private static final String[] helpLines = 
		{
			"Help", "Play Aero hockey against the mobile. Score 7 goals to win the match. You score a goal by hitting the puck in the opponent's " +
						"goal post. The player who scores a point will have  possession of the puck for the next serve.",	
			"In the Tournament Mode, you have to compete with 7 opponents " +
			"and defeat all of them to win the championship. If you lose, you have to start all over again.\n\n",	
			"Controls", "Press FIRE/5 Key to hit the puck, and hold it for more power.",
			"Power Ups", "Makes the size of the opponent's goal post larger. So you can easily hit a goal. ", "Keeps your goal post closed. So the opponent cannot hit a goal. ", 
			"Freezes the opponent.", "Makes the opponent invisible. So he will not be able to block or hit the puck.",
			"A wall will be formed on the centre line, blocking the opponent to hit the puck."};
	
		
		/**
		 * Pixel width of each main menu label in menuTextImage, indexed by menuSelection to place
		 * the two arrows just outside the label; its six entries match the six main menu items.
		 */
		private static final int[] menuItemWidths = {112, 124, 90, 48, 64, 42};
		
		
		/**
		 * Objects in Game
		 */
		private static int puckX;
		private static int puckY;
		
		/**
		 * Working copy of the puck for the tick in progress: updateGame copies the drawn position
		 * in, moves and collides it here, then copies it back at the end, so paint reads only
		 * finished positions. The player and AI pairs below follow the same pattern.
		 */
		private static int prevPuckX;
		private static int prevPuckY;
		
		/**
		 * Direction of travel in whole degrees with y pointing down the screen: 0 moves right, 90
		 * down towards the player's goal, 180 left and 270 up towards the AI's goal.
		 */
		private static int puckAngle;
		
		private static int puckVelX;
		private static int puckVelY;
		
		/**
		 * Each tick speed becomes the smaller of speed plus acceleration and maxSpeed, while
		 * maxSpeed falls by one every 4 ticks above speed 4 and every 32 ticks below; a strike
		 * resets maxSpeed from the striker's charge.
		 */
		private static int maxSpeed;
		private static int acceleration;
		private static int speed; 
		
		
		private static int playerX;
		private static int playerY;
		
		private static int prevPlayerX;
		private static int prevPlayerY;
		
		/**
		 * Centre of the player's polar placement: the mallet is put at the anchor plus
		 * playerDistance along playerAngle, the anchor being the puck while following or aiming
		 * and a fixed home point while returning.
		 */
		private static int anchorX;
		private static int anchorY;
		
		private  boolean playerHolding;
		/**
		 * Grows by 4 per held tick from 0 up to 32; a strike then sets maxSpeed to 4 plus this
		 * charge capped at 20, so a charge of 8 gives 12 and anything from 16 up gives 20.
		 */
		private  int playerCharge;
		/**
		 * On the main menu this and playerDistance are reused for the bobbing arrows: updateGame
		 * steps this phase from 0 to 15 and derives the arrow offset from it.
		 */
		private  int playerAngle;
		private  int playerDistance;
		/**
		 * Length of each strike step in pixels; setPlayerStatus(3) adds 12 while it is below 24,
		 * so the first strike after a serve starts at 12, and a strike that hits the puck or
		 * reaches the centre band leaves it at 4.
		 */
		private  int playerStrikePower;
		private  int playerStrikeDx;
		private  int playerStrikeDy;
			
		private static int aiX;
		private static int aiY;
		
		private static int prevAiX;
		private static int prevAiY;
		
		
		private static int aiAnchorX;
		private static int aiAnchorY;	
		
		/**
		 * Set by the left key to run the main menu slide and cleared by updateGame after four
		 * frames; setAiStatus also sets it when the AI starts a strike and clears it when the AI
		 * returns home.
		 */
		private  boolean menuScrollDown;
		
		private  int aiCharge;
		/**
		 * Latch for updateAiDecision: once set, no new decision is made until the puck leaves the
		 * upper half or 30 frames pass, when the AI charge is reset as well.
		 */
		private  boolean shotDecided = false;
		private  int shotFrames = 0;
		private  int aiAngle;
		private  int aiDistance;
		private  int aiStrikePower;
		private  int aiStrikeDx;
		private  int aiStrikeDy;
		/**
		 * Bounds of the aiming sweep in status 2, where the mallet rocks one degree per tick from
		 * one bound to the other and back; the AI pair below works the same way.
		 */
		private  int playerAngleMin;
		private  int playerAngleMax;
		private  int aiAngleMin;
		private  int aiAngleMax;
		private  boolean aiAngleReversing = false;
		private  boolean playerAngleReversing = false;

		/**
		 * Nearest point found by the last distanceToSegment call, overwritten by every wall or
		 * line test.
		 */
		private static int closestX;
		private static int closestY;
		
		/**
		 * Whether the puck was in the lower half (y 160 or more) at the end of the last tick. When
		 * a goal state starts, setPlayerStatus(5) gives the AI a point if this is true and
		 * setAiStatus(5) gives the player a point if it is false, so exactly one side scores.
		 */
		private boolean playerOnOwnSide = true;		
		
		private int playerScore = 0;
		private int aiScore = 0;
		
		/**
		 * Visible goal widths for post levels 0 to 4, level 2 being the normal size; the level
		 * also picks which 15-pixel strip of aiPostImage, or 20-pixel strip of playerPostImage, is
		 * drawn.
		 */
		private static final int []aiPostWidths;		
		private static final int []playerPostWidths;
		
		/**
		 * Spots where a power up can appear; during play powerUpCount picks the row, drawn from 0
		 * to 3 by Math.abs(random.nextInt() % 4).
		 */
		private static int[][] powerUpSpots;
		
		/**
		 * Permutation of types 1 to 5 shuffled when a game starts; powerUpIndex walks it in a
		 * cycle, so each type comes up once per five pickups.
		 */
		private int []powerUpOrder;
		/**
		 * Current post levels, moved one step per tick towards the target of the active power up:
		 * 2 normally, 4 under OPEN and 0 under CLOSE, which animates the goal resizing.
		 */
		private static int aiPostLevel;
		private static int playerPostLevel;
		
		private boolean menuScrollUp = false;
		/**
		 * Counts frames for three timers that each end after more than 128 frames: the wait before
		 * a spot appears, the life of an uncollected spot and the duration of a collected effect.
		 * At 40 ms per frame that is at least about 5.2 seconds.
		 */
		private int powerUpTimer;
		private boolean powerUpActive = false;
		/**
		 * Row of powerUpSpots during play, but the page count (8) on the help screen.
		 */
		private int powerUpCount = 0;
		/**
		 * Position in powerUpOrder during play, but the current help page on the help screen.
		 */
		private int powerUpIndex;
		
		private int tempPoint[] = new  int[2];
		
		/**
		 * Positions recorded each frame of a strike; drawGame draws point i with tail frame i for
		 * the first five and the last frame for the rest.
		 */
		private Vector playerTrail = new Vector();
		private Vector aiTrail = new Vector();
		
		
		/**
		 * straightShot records which side touched the puck last, true for the player and false for
		 * the AI; bangShot is set when the puck then hits a side wall. Both pick the goal caption,
		 * and straightShot decides who owns a collected power up.
		 */
		private boolean straightShot = false;
		private boolean bangShot = false;	
		
		private boolean tournamentMode = false;
		/**
		 * Zero-based tournament match; reaching 7 after a seventh win shows the championship
		 * overlay.
		 */
		private int matchIndex = 0;
		
		private SoundPlayer soundPlayer;
			
		
		/**
		 * Index matches the second argument passed to soundPlayer.play: 0 splash and menu, 1 hit,
		 * 2 power up, 3 goal, 4 win and 5 lose.
		 */
		private static final String[] soundFiles;
		
	
		/**
		 * Whether the hit sound should be played on the next update
		 */
		private boolean playHitSound = false;
		
		/**
		 * Set by pause menu rows 1, 3 and 4; while set, the left soft key carries out the selected
		 * row and the right soft key resumes play.
		 */
		private boolean confirmExit = false;
		
		
		/**
		 * Whether the game should show hints to the player
		 */
		private boolean hintsEnabled = false;
		
		/**
		 * Opened and closed around each read or write rather than kept open.
		 */
		private  RecordStore settingsStore;

		/**
		 * Whether the power up hint is being shown
		 */
		private boolean showingHelp = false;
		
		/**
		 * Two-byte copy of record 1 in the "Settings" store; byte 0 is the sound flag, 1 meaning
		 * on.
		 */
		public byte[] settingsBytes = {0, 0};
		
		/**
		 * drawNumberText uses a digit's index here as its 16-pixel column in numbersImage.
		 */
		private String charSet = "0123456789";
	
		/**
		 * Cell width and height for each font, read at font << 1 and (font << 1) + 1.
		 */
		private static byte []fontCellSizes;	

		/**
		 * One row per font of advance widths, indexed by character code minus 0x21 so that '!' is
		 * entry 0; drawWrappedText uses them both to measure and to step the pen.
		 */
		private static byte [][]glyphWidths;
			
		/**
		 * Read only through sinFixed, which mirrors the 0 to 90 degree entries into the other
		 * quadrants.
		 */
		private static short sineTable[];
		 	    
		/**
		 * Read only by angleBetween, which compares a 1024-scaled ratio of the shorter to the
		 * longer leg against these entries; the entry index is the angle in degrees.
		 */
		private static short atanTable[];
	
	static {
		closestX = 0;
		closestY = 0;
		
		aiPostWidths = new int[] {30, 58, 76, 96, 120};
		playerPostWidths = new int[] {34, 74, 96, 124, 154};
		
		powerUpSpots = new int[][] 
		{
			{ 60, 75 }, { 180, 75 }, { 50, 105 }, { 180, 105 },
			{ 50, 210 }, { 190, 210 }, { 40, 270 }, { 200, 270 }
		};
		
		soundFiles = new String[] 
		{
			"/res/splash.mid",  "/res/hit.mid",  "/res/power.mid",  "res/goal.mid", "/res/win.mid", "/res/lose.mid" 
		};
		
		// All three fonts use 12 by 12 cells, so the two values read per font are both 12 and each
		// text line advances 12 pixels.
		fontCellSizes = new byte[] {12, 12, 12, 12, 12, 12};
		
		glyphWidths = new byte[][] {  
												{3, 6, 7, 6, 9, 8, 3, 4, 4, 4, 6, 3, 4, 3, 5, 6, 5, 6, 6, 7, 6, 6, 6, 6, 6, 3, 3, 6, 6, 6, 6, 11, 
													8, 7, 8, 7, 6, 6, 8, 7, 3, 6, 7, 7, 10, 7, 8, 7, 8, 8, 7, 7, 7, 8, 12, 7, 7, 7, 4, 5, 4, 6, 7, 
													4, 6, 7, 6, 7, 7, 6, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 6, 10, 6, 7, 6, 5, 2, 5, 6, 0, 0},
												{3, 6, 7, 6, 9, 8, 3, 4, 4, 4, 6, 3, 4, 3, 5, 6, 5, 6, 6, 7, 6, 6, 6, 6, 6, 3, 3, 6, 6, 6, 6, 11, 
													8, 7, 8, 7, 6, 6, 8, 7, 3, 6, 7, 7, 10, 7, 8, 7, 8, 8, 7, 7, 7, 8, 12, 7, 7, 7, 4, 5, 4, 6, 7, 
													4, 6, 7, 6, 7, 7, 6, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 6, 10, 6, 7, 6, 5, 2, 5, 6, 0, 0},
												{3, 6, 7, 6, 9, 8, 3, 4, 4, 4, 6, 3, 4, 3, 5, 6, 5, 6, 6, 7, 6, 6, 6, 6, 6, 3, 3, 6, 6, 6, 6, 11, 
													8, 7, 8, 7, 6, 6, 8, 7, 3, 6, 7, 7, 10, 7, 8, 7, 8, 8, 7, 7, 7, 8, 12, 7, 7, 7, 4, 5, 4, 6, 7, 
													4, 6, 7, 6, 7, 7, 6, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 6, 10, 6, 7, 6, 5, 2, 5, 6, 0, 0}};
		
		// The last entry, 16384, is 1 << 14, the factor every caller removes with >> 14 after
		// multiplying, so a length times sinFixed(90) >> 14 gives the length back.
		sineTable = new short[] 
		{
		 	        0,    286,    572,    857,   1143,   1428,   1713,   1997,   2280,   2563,
		 	     2845,   3126,   3406,   3686,   3964,   4240,   4516,   4790,   5063,   5334,
		 	     5604,   5872,   6138,   6402,   6664,   6924,   7182,   7438,   7692,   7943,
		 	     8192,   8438,   8682,   8923,   9162,   9397,   9630,   9860,  10087,  10311,
		 	    10531,  10749,  10963,  11174,  11381,  11585,  11786,  11982,  12176,  12365,
		 	    12551,  12733,  12911,  13085,  13255,  13421,  13583,  13741,  13894,  14044,
		 	    14189,  14330,  14466,  14598,  14726,  14849,  14968,  15082,  15191,  15296,
		 	    15396,  15491,  15582,  15668,  15749,  15826,  15897,  15964,  16026,  16083,
		 	    16135,  16182,  16225,  16262,  16294,  16322,  16344,  16362,  16374,  16382,  16384
		};
		 	    
		// angleBetween returns the first index whose entry is not below its ratio, and the last
		// entry, 1024, matches the ratio it treats as exactly 45 degrees.
		atanTable = new short[] 
		{
		 	          0,     18,     36,     54,     72,     90,    108,    126,    144,    162, // 0 - 9
		 	        181,    199,    218,    236,    255,    274,    294,    313,    333,    353, // 10 - 19
		 	        373,    393,    414,    435,    456,    477,    499,    522,    544,    568, // 20 - 29
		 	        591,    615,    640,    665,    691,    717,    744,    772,    800,    829, // 30 - 39
		 	        859,    890,    922,    955,    989,   1024                                 // 40 - 45
		};
	}
	
	
	/**
	 * Creates a new HockeyGameCanvas 
	 */
	public  HockeyGameCanvas(AirHockeyMidlet midlet) {
		// Passing false keeps keyPressed and the other key callbacks active, which the latch-based
		// input needs.
		super(false);
		setFullScreenMode(true);
		
		this.midlet = midlet;
		soundPlayer = new SoundPlayer(this);
		
		// Fixed logical size: all layout, walls and goals assume 240 by 320 whatever the real
		// canvas size.
		gameWidth = 240;
		gameHeight = 320;	

		canvasWidth = getWidth();
		canvasHeight = getHeight();
				
		offsetX = (canvasWidth - gameWidth) >> 1;
		offsetY = (canvasHeight - gameHeight) >> 1;		
		
		try {		
			settingsStore = RecordStore.openRecordStore("Settings", true);
			// First run: a zero record is added, which becomes record 1 that saveSettings later
			// overwrites, and sound starts off.
			if (settingsStore.getNumRecords() == 0) {
				byte[] temp = {0, 0};
				settingsStore.addRecord(temp, 0, settingsBytes.length);
				
				settingsBytes[0] = 0; // sound off
				settingsBytes[1] = 0;
			} else {
				// Later runs take the stored bytes, replacing the default array.
				settingsBytes = settingsStore.getRecord(1);	
			}
			
			settingsStore.closeRecordStore();
		} catch (RecordStoreException e) {
			// A store failure leaves the defaults in settingsBytes and is only printed.
			e.printStackTrace();
		}
		
		// Images must exist before the thread starts, since the first update and paint use them.
		loadImages();
		
		// logo screen
		setScreenState((byte) 0);
		
		// create the game thread
		gameThread = new Thread(this);
		// run keeps looping while gameThread still refers to this thread; exitGame ends it by
		// clearing the field.
		gameThread.start();
	}
	
	
	
	/**
	 * Losing the screen pauses play and sound and, on the game screen, prepares the five-item
	 * pause menu.
	 */
	protected final void hideNotify() {
		soundPlayer.pause();
		// run keeps ticking while hidden, so clearing this makes updateGame skip physics; on the
		// game screen paint then shows the pause menu prepared here.
		gameRunning = false;
		
		if(screenState == 3)
			menuItemCount = 5;
		menuSelection = 0;
	}
	
	/**
	 * On screens other than the game, sound resumes on return; on the game screen it stays paused
	 * and play waits on the pause menu.
	 */
	protected final void showNotify() {
		if (screenState != 3) {
			soundPlayer.resume();
		}
	}	
	
	
	/**
	 * Loads images and fonts used by the game
	 */
	private static void loadImages() {
		// All loads share one try, so a missing resource leaves that image and every one loaded
		// after it null, with nothing reported.
		try {
			background = Image.createImage("/res/bg0.png");
			puckImage = Image.createImage("/res/puck.png");
			playerMalletImage = Image.createImage("/res/playerM.png");
			aiMalletImage = Image.createImage("/res/aiM.png");	
			logoImage = Image.createImage("/res/logoNext.png");
			
			fontImages = new Image[3];
			fontImages[0] = Image.createImage("/res/font0.png");
			fontImages[1] = Image.createImage("/res/font1.png");
			fontImages[2] = Image.createImage("/res/font2.png");
			
			splashImage = Image.createImage("/res/splash.png");
			boxSprite = new Sprite(Image.createImage("/res/box.png"));
			aiPostImage = Image.createImage("/res/aiPost.png");
			playerPostImage = Image.createImage("/res/playerPost.png");
			lineImage = Image.createImage("/res/line.png");
			playerMalletTransImage = Image.createImage("/res/playerMTrans.png");
			aiMalletTransImage = Image.createImage("/res/aiMTrans.png");
			tailImage = Image.createImage("/res/tail.png");
			tailAiImage = Image.createImage("/res/tailAi.png");
			boxTextImage = Image.createImage("/res/boxText.png");
			numbersImage = Image.createImage("/res/numbers.png");
			
			powerUpImages = new Image[5];
			// Files powerUps0 to powerUps4 hold types 1 to 5 in that order.
			for(int i = 0; i < 5; i++) {
				powerUpImages[i] = Image.createImage("/res/powerUps" + i + ".png");
			}
			
			arrowImage = Image.createImage("/res/arrow.png");
			infoTextImage = Image.createImage("/res/infoText.png");
			textStatusImage = Image.createImage("/res/textStatus.png");
			textGoalImage = Image.createImage("/res/textGoal.png");
			menuTextImage = Image.createImage("/res/menuText.png");
			freezeImage = Image.createImage("/res/freeze.png");
			
			okImage = Image.createImage("/res/ok.png");	
			cancelImage = Image.createImage("/res/cancel.png");	
		     
			backImage = Image.createImage("/res/back.png");	     

			tileImages = new Image[4];
			tileImages[0] = Image.createImage("/res/tile1.png");	
			tileImages[1] = Image.createImage("/res/tile2.png");	
			tileImages[2] = Image.createImage("/res/tile3.png");	
			tileImages[3] = Image.createImage("/res/tile4.png");	
			
			selectImage = Image.createImage("/res/select.png");	
			Image.createImage("/res/logo0.png");	
			logoAltImage = Image.createImage("/res/logo1.png");
			
		} 
		catch (Exception e) { }
	}
	
	
	/**
	 * Paints the game on the canvas
	 */
	public final void paint(Graphics g) {
		// Kept in a field so the draw helpers called during this paint reach it.
		graphics = g;
		
		graphics.setColor(0);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		// After this translate, x 0 to 239 and y 0 to 319 address the centred game area.
		graphics.translate(offsetX, offsetY);
		
		// Any canvas width other than 240 shows only a notice; the key callbacks return early and
		// run only sleeps in the same case, so game state stays frozen until the width is 240
		// again.
		if(getWidth() != gameWidth)
		{
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.setColor(0);
			graphics.setFont(Fonts.font);
			Fonts.draw("Landscape view is not supported. Please switch back to Portrait view", graphics, 300, 20, 260, 1);
			return;
		}
		
		switch (screenState) {
			
		case 0: // logo
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, gameWidth,gameHeight);
			
			graphics.drawImage(logoImage, gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			break;
			
		case 1: // splash
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, gameWidth,gameHeight);
			
			graphics.drawImage(splashImage, gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

			// progress bar
			graphics.setColor(0x085E8F);
			// A 64 by 7 frame with a 62 by 5 white inside; the bar below is tickCount pixels wide
			// and centred, and since the splash ends once tickCount passes 60 it grows to at most
			// 61 pixels and stays inside the frame.
			graphics.fillRect((gameWidth >> 1) - 32, gameHeight -40, 64, 7);
			graphics.setColor(0xffffff);
			graphics.fillRect((gameWidth >> 1) - 31, gameHeight -39, 62, 5);
			
			// bar  
			graphics.setColor(0xFF2EE4);
			graphics.fillRect((gameWidth >> 1) - (tickCount >> 1) , gameHeight - 38, tickCount, 3);
			graphics.fillRect((gameWidth >> 1) - (tickCount >> 1) , gameHeight - 37, tickCount, 1);
			
			drawWrappedText("Loading", graphics, 0, gameHeight-60, 2, gameWidth, 1);
			break;
			
		case 2: // menu
			
			graphics.drawImage(splashImage, gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);		
					
			switch(subScreenState) 
			{		
				case 0: // main menu
				
				// Top row of the main menu label, 240 with the 320-pixel height.
				int j, y = gameHeight - 80;	
				for(int k  = 0; k < 3; k++)
				{
					graphics.drawImage(tileImages[2], 0, (gameHeight >> 1) + 60 +  (k << 4), Graphics.LEFT | Graphics.TOP);
				}				
				graphics.drawImage(tileImages[3], 0, (gameHeight >> 1) + 60, Graphics.LEFT | Graphics.BOTTOM);				
				graphics.drawImage(tileImages[1], 0, (gameHeight >> 1) + 60 + 48, Graphics.LEFT | Graphics.TOP);
				
				// Left x of the label plus arrows, centred on the selected label's width; with
				// selection 0 (width 112) it is 34.
				j = (gameWidth - menuItemWidths[menuSelection] - 60) >> 1;				
			
				// menuTextImage stacks the labels 14 pixels apart, so drawing it at y minus
				// selection times 14 inside this 124 by 14 window shows one label.
				graphics.setClip(58, y, 124, 14);
							
				// Right key slide: the old label moves right 40 pixels per frame from x 58 while
				// the new one comes in from -102, reaching 58 after four frames (-102 + 4 * 40);
				// updateGame ends the slide on the fifth.
				if(menuScrollUp)
				{
					int leavingItem = menuSelection > 0 ? menuSelection -1 : menuItemCount - 1;
					
					graphics.drawImage(menuTextImage, 58 + tickCount * 40, y  - leavingItem * 14, Graphics.LEFT | Graphics.TOP);
					graphics.drawImage(menuTextImage, -102 + tickCount * 40, y  - menuSelection * 14, Graphics.LEFT | Graphics.TOP);					
					
					// The arrow sheet holds a left and a right arrow side by side; clipping to 16
					// pixels shows the first when drawn at the clip x and the second when drawn 16
					// pixels left of it.
					graphics.setClip(20, y - 5, 16, 24);
					graphics.drawImage(arrowImage, 20, y - 5, Graphics.LEFT | Graphics.TOP);
						
					graphics.setClip(204, y - 5, 16, 24);
					graphics.drawImage(arrowImage, 188, y - 5, Graphics.LEFT | Graphics.TOP);					
				}
				else if(menuScrollDown)
				{
					// Left key slide mirrors the one above: the old label leaves to the left and
					// the new one enters from 218, again arriving at 58 after four frames.
					int leavingItem = menuSelection < menuItemCount - 1 ? menuSelection +1 : 0 ; 
	
					graphics.drawImage(menuTextImage, 58 - tickCount * 40, y  - leavingItem * 14, Graphics.LEFT | Graphics.TOP);
					graphics.drawImage(menuTextImage, 218 - tickCount * 40, y  - menuSelection * 14, Graphics.LEFT | Graphics.TOP);			
					
					graphics.setClip(20, y - 5, 16, 24);
					graphics.drawImage(arrowImage, 20, y - 5, Graphics.LEFT | Graphics.TOP);
						
					graphics.setClip(204, y - 5, 16, 24);
					graphics.drawImage(arrowImage, 188, y - 5, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					graphics.drawImage(menuTextImage, 58, y  - menuSelection * 14, Graphics.LEFT | Graphics.TOP);
					
					// playerDistance, from -1 to 7, pushes each arrow outward by twice its value
					// to make them bob.
					graphics.setClip(j - (playerDistance << 1), y - 5, 16, 24);
					graphics.drawImage(arrowImage, j - (playerDistance << 1), y - 5, Graphics.LEFT | Graphics.TOP);
							
					graphics.setClip(j + menuItemWidths[menuSelection] + 44 + (playerDistance << 1), y - 5, 16, 24);
					graphics.drawImage(arrowImage, j + menuItemWidths[menuSelection] + (playerDistance << 1) + 44 - 16, y - 5, Graphics.LEFT | Graphics.TOP);
				}
				
				graphics.setClip(0, 0, gameWidth, gameHeight);
				break;
				 
			case 2: // about
				graphics.setClip(0, 0, gameWidth, gameHeight);
				// y is 180 here; the panel tiles then span from 180 to 276.
				y = gameHeight - 140 ;			
				
				for(int k  = 0; k < 6; k++)
				{
					graphics.drawImage(tileImages[2], 0, y + (k << 4), Graphics.LEFT | Graphics.TOP);
				}
				graphics.drawImage(tileImages[0], 0, y, Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawImage(tileImages[1], 0, y + 96, Graphics.LEFT | Graphics.TOP);
				
				drawWrappedText(aboutLines[0], graphics, 0, y - 8, 1, gameWidth, 1);
				drawWrappedText(aboutLines[1], graphics, 0, y - 6 + 16, 0, gameWidth, 1);
				
				graphics.drawImage(logoAltImage, (gameWidth >> 1) , y + 60, Graphics.VCENTER | Graphics.HCENTER);
				
				graphics.setClip(0, 0, gameWidth, gameHeight);
				
				graphics.drawImage(backImage, gameWidth - 2, gameHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
				break;
				
			case 3: // help
				graphics.setClip(0, 0, gameWidth, gameHeight);
				y =   gameHeight - 140 ;			
				
				for(int k  = 0; k < 6; k++)
				{
					graphics.drawImage(tileImages[2], 0, y + (k << 4), Graphics.LEFT | Graphics.TOP);
				}
				graphics.drawImage(tileImages[0], 0, y, Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawImage(tileImages[1], 0, y + 96, Graphics.LEFT | Graphics.TOP);
				
				// Pages 0 to 2 are text; pages 3 to 7 describe power up types 1 to 5, taking the
				// name from powerUpNames[page - 2], the icon from powerUpImages[page - 3] and the
				// text from helpLines[page + 3]. Page 5, for example, shows FREEZE, icon 2 and
				// helpLines[8].
				if(powerUpIndex == 0) // help info page
				{
					drawWrappedText(helpLines[0], graphics, 0, y - 8, 1, gameWidth, 1);
					drawWrappedText(helpLines[1], graphics, 6, y + 14, 0, gameWidth-12, 1);
				}
				else if(powerUpIndex == 1) {
					drawWrappedText(helpLines[2], graphics, 6, y + 24, 0, gameWidth-12, 1);				
				}
				else  if(powerUpIndex == 2) // control
				{
					drawWrappedText(helpLines[3], graphics, 0, y - 8, 1, gameWidth, 1);
					drawWrappedText(helpLines[4], graphics, 6, y + 4 + 32, 0, gameWidth-12, 1);
				}
				else { // power up info page
					drawWrappedText(helpLines[5], graphics, 0, y - 8, 1, gameWidth, 1);
					drawWrappedText(powerUpNames[1 + (powerUpIndex - 3)], graphics, 6, y + 16, 0, gameWidth-12, 1);				
					
					graphics.drawImage(powerUpImages[powerUpIndex - 3], gameWidth >> 1, y + 36, Graphics.TOP | Graphics.HCENTER);
					
					drawWrappedText(helpLines[6 + (powerUpIndex - 3)], graphics, 6, y + 60, 0, gameWidth-12, 1);				
				}			
				
				// Shows the one-based page and the count of 8 set by setSubScreen.
				drawWrappedText("<< " + (powerUpIndex + 1) + " / " + powerUpCount + " >>", graphics, 6, y - 4 + 96, 1, gameWidth-12, 1);				
				
				graphics.setClip(0, 0, gameWidth, gameHeight);
				
				graphics.drawImage(backImage, gameWidth - 2, gameHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
				break;
				
			case 4: // settings
				
				graphics.setClip(0, 0, gameWidth, gameHeight);
				y =   gameHeight-100 ;		
				
				for(int k  = 0; k < 3; k++)
				{
					graphics.drawImage(tileImages[2], 0, (gameHeight >> 1) + 60 +  (k << 4), Graphics.LEFT | Graphics.TOP);
				}
				graphics.drawImage(tileImages[0], 0, (gameHeight >> 1) + 60, Graphics.LEFT | Graphics.BOTTOM);				
				graphics.drawImage(tileImages[1], 0, (gameHeight >> 1) + 60 + 48, Graphics.LEFT | Graphics.TOP);
				
				drawWrappedText("Settings", graphics,0, y -6, 1, gameWidth, 1);
						
				// Only the sound row is drawn; the label reads On when settingsBytes[0] is 1.
				for (int i = 0; i <= 0; i++) 
				{
					if (menuSelection == i) 
					{
						graphics.drawImage(selectImage, gameWidth >> 1, y + 24, Graphics.VCENTER | Graphics.HCENTER);								
						drawWrappedText(settingsLabels[0]    +  "  < " + onOffLabels[settingsBytes[0] ==  1 ? 0 : 1] + " >", graphics, 0, y + 18, 2, gameWidth, 1);
					}
					else 
					{
						drawWrappedText(settingsLabels[0]    +  "  < " + onOffLabels[settingsBytes[0] ==  1 ? 0 : 1] + " >", graphics, 0, y + 18, 0, gameWidth, 1);
					}
				}
								
				graphics.setClip(0, 0, gameWidth, gameHeight);
				
				graphics.drawImage(backImage, gameWidth - 2, gameHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
				break;
				
			// The left soft key (OK) exits through exitGame and the right soft key returns to the
			// main menu with Exit selected.
			case 5: // exit confirm
				graphics.setClip(0, 0, gameWidth, gameHeight);
				
				y =   gameHeight-100 ;		
				
				for(int k  = 0; k < 3; k++)
				{
					graphics.drawImage(tileImages[2], 0, (gameHeight >> 1) + 60 +  (k << 4), Graphics.LEFT | Graphics.TOP);
				}
				graphics.drawImage(tileImages[0], 0, (gameHeight >> 1) + 60, Graphics.LEFT | Graphics.BOTTOM);				
				graphics.drawImage(tileImages[1], 0, (gameHeight >> 1) + 60 + 48, Graphics.LEFT | Graphics.TOP);
				
				drawWrappedText("Do you want to exit?", graphics, 0, y + 16, 1, gameWidth, 1);
				
				graphics.drawImage(okImage, 2, gameHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(cancelImage, gameWidth - 2, gameHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			
				default:
					break;
			}
			
			break;	
			
		// Both soft keys lead from here to the splash screen.
		case 4: // sound option
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, gameWidth,gameHeight);
			
			graphics.setColor(0x08306A);
			graphics.fillRect(0, 0, gameWidth,gameHeight);
			
			drawWrappedText("Do you want to enable sound?", graphics, 0, 140, 1, gameWidth, 1);
			
			graphics.drawImage(okImage, 2, gameHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(cancelImage, gameWidth - 2, gameHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
			break;
			
		case 3: // game
			drawGame();
			break;
			
		case 5: // mode info
			drawModeInfo();
			break;
			
		case 6: // match intro
			drawMatchIntro();
			break;
			
		default:
			break;
		}
		
	}

	
	
	/**
	 * Draws Mode info
	 */
	private void drawModeInfo()
	{
		graphics.setClip(0, 0, gameWidth, gameHeight);
		graphics.drawImage(splashImage, gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		
		// y is 220; the blinking prompt is hidden one frame in four.
		int y =   gameHeight-100 ;		
		
		for(int k  = 0; k < 3; k++)
		{
			graphics.drawImage(tileImages[2], 0, (gameHeight >> 1) + 60 +  (k << 4), Graphics.LEFT | Graphics.TOP);
		}
		graphics.drawImage(tileImages[0], 0, (gameHeight >> 1) + 60, Graphics.LEFT | Graphics.BOTTOM);				
		graphics.drawImage(tileImages[1], 0, (gameHeight >> 1) + 60 + 48, Graphics.LEFT | Graphics.TOP);
		
		if(tournamentMode)
		{
			drawWrappedText("Tournament", graphics, 0, y - 10, 1, gameWidth, 1);
			drawWrappedText("You have to play with seven opponents. Defeat all of them to win the Champianship!", graphics, 10, y + 8, 0, gameWidth - 20, 1);
			
			if((tickCount%4) != 0)
				drawWrappedText("Press 5 to continue", graphics, 10, y - 2 + 48, 1, gameWidth - 20, 1);
		}		
		else 
		{
			drawWrappedText("Quick Game", graphics, 0, y - 10, 1, gameWidth, 1);
			drawWrappedText("Score seven goals to win the match", graphics, 10, y + 20, 0, gameWidth - 20, 1);
			
			if((tickCount%4) != 0)
				drawWrappedText("Press 5 to continue", graphics, 10, y - 2 + 48, 1, gameWidth - 20, 1);
		}		
	}
	
	/**
	 * Draws the pre-match card for a tournament match; fire on this screen starts the game screen.
	 */
	private void drawMatchIntro()
	{
		graphics.setClip(0, 0, gameWidth, gameHeight);
		graphics.drawImage(splashImage, gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		
		graphics.setClip(0, 0, gameWidth, gameHeight);
		
		int y =   gameHeight-100 ;
		
		for(int k  = 0; k < 3; k++)
		{
			graphics.drawImage(tileImages[2], 0, (gameHeight >> 1) + 60 +  (k << 4), Graphics.LEFT | Graphics.TOP);
		}
		graphics.drawImage(tileImages[0], 0, (gameHeight >> 1) + 60, Graphics.LEFT | Graphics.BOTTOM);				
		graphics.drawImage(tileImages[1], 0, (gameHeight >> 1) + 60 + 48, Graphics.LEFT | Graphics.TOP);
		
		// matchIndex is zero-based, so the first match reads MATCH 1.
		drawWrappedText(("MATCH " + (matchIndex + 1)), graphics, 0, (y -8), 1, gameWidth, 1);
		drawWrappedText("You have to win to continue to the next level", graphics, 0, (y - 6 + 16) , 0, gameWidth, 1);
		
		if((tickCount & 0x03) != 0)
			drawWrappedText("Press 5 to continue", graphics, 0, (y - 6 + 48) , 1, gameWidth, 1);
	}
	
	/**
	 * Draws the table, scores, goals, mallets and puck, then whichever of the result, restart,
	 * championship or goal overlays applies, and finally the exit question, power up hint or pause
	 * menu while play is stopped.
	 */
	private void drawGame()
	{
		graphics.setClip(0, 0, gameWidth, gameHeight);
		graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		boxSprite.setPosition(0, 2);
		boxSprite.paint(graphics);
		
		boxSprite.setTransform(Sprite.TRANS_MIRROR);
		
		boxSprite.setPosition(178, 2);
		boxSprite.paint(graphics);
		
		boxSprite.setTransform(Sprite.TRANS_NONE);
		
		graphics.drawImage(lineImage, 59, 10, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(lineImage, 59, 28, Graphics.LEFT | Graphics.TOP);		
				
		// boxTextImage holds two 5-pixel rows; the left box shows the first row, and drawing it 5
		// pixels higher inside the right box's window shows the second.
		graphics.setClip(23, 9, 33, 5);
		graphics.drawImage(boxTextImage, 23, 9, Graphics.LEFT | Graphics.TOP);
		
		graphics.setClip(190, 9, 33, 5);
		graphics.drawImage(boxTextImage, 190, 4, Graphics.LEFT | Graphics.TOP);
		
		graphics.setClip(0, 0, gameWidth, gameHeight);
		
		drawNumberText(String.valueOf(playerScore), graphics, 32, 22);
		drawNumberText(String.valueOf(aiScore), graphics, 190, 22);
		
		// Level 2 gives width 76, so the window spans x 82 to 158 and the image is drawn 30 pixels
		// up to show its third 15-pixel strip.
		graphics.setClip(120 - (aiPostWidths[aiPostLevel] >> 1), 35, aiPostWidths[aiPostLevel], 15);
		graphics.drawImage(aiPostImage, 120 - (aiPostWidths[aiPostLevel] >> 1), 35 - (aiPostLevel * 15), Graphics.LEFT | Graphics.TOP);
		
		graphics.setClip(0, 0, gameWidth, gameHeight);
		
		int trailSize;
		int[] point;
		
		// The AI's tail shows only while it strikes (status 3) and not while INVISIBLE is active
		// for either side; each 23-pixel frame of tailAiImage is picked by shifting the image left
		// within the clip.
		if(aiStatus == 3 && powerUpType != 4)
		{
			trailSize = aiTrail.size();
				
			for(int i = 0; i < trailSize; i++)
			{					
				point = (int[])aiTrail.elementAt(i);
				
				graphics.setClip(point[0] - 15, point[1] - 13, 23, 22);	
				graphics.drawImage(tailAiImage, point[0] - 15  - ((i < 5)?  (i * 23) : 115), point[1] - 13, Graphics.LEFT | Graphics.TOP);	
			}
		}		
		
		graphics.setClip(0, 0, gameWidth, gameHeight);	
		
		if(playerStatus == 3 && powerUpType != 4)
		{
			trailSize = playerTrail.size();							
				
			for(int i = 0; i < trailSize; i++)
			{						
				point = (int[])playerTrail.elementAt(i);
				
				graphics.setClip(point[0] - 15, point[1] - 13, 25, 26);							
				graphics.drawImage(tailImage, point[0] - 15  - ((i < 5)?  (i * 25) : 125), point[1] - 13, Graphics.LEFT | Graphics.TOP);	
			}
		}		
		
		graphics.setClip(0, 0, gameWidth, gameHeight);	
		// Keeps the puck, mallets and icons inside rows 46 to 305, off the score bar.
		graphics.clipRect(0, 46, gameWidth, 260);
		
		if(powerUpActive)
		{
			// The icon is for the type that will be collected next, centred on its spot.
			graphics.drawImage(powerUpImages[powerUpOrder[powerUpIndex] - 1], powerUpSpots[powerUpCount][0] -12,  powerUpSpots[powerUpCount][1] -12, Graphics.LEFT | Graphics.TOP);
		}					
		
		// Draw order stands in for depth: a puck above the AI is drawn first, a puck below the
		// player last, otherwise between the two. An invisible owner gets the translucent mallet
		// image and a frozen owner gets the frost overlay.
		if(puckY < aiY)
		{
			graphics.drawImage(puckImage, puckX - 10, puckY - 10, Graphics.LEFT | Graphics.TOP);					
			
			if(powerUpOwner == 1 && powerUpType == 4)
			{
				graphics.drawImage(playerMalletTransImage, playerX - 15, playerY - 13, Graphics.LEFT | Graphics.TOP);	
			}
			else if(powerUpOwner == 1 && powerUpType == 3)
			{
				graphics.drawImage(playerMalletImage, playerX - 15, playerY - 13, Graphics.LEFT | Graphics.TOP);	
				graphics.drawImage(freezeImage, playerX - 12, playerY - 12, Graphics.LEFT | Graphics.TOP);	
			}
			else
			{
				graphics.drawImage(playerMalletImage, playerX - 15, playerY - 13, Graphics.LEFT | Graphics.TOP);								
			}
			
			if(powerUpOwner == 2 && powerUpType == 4)
			{
				graphics.drawImage(aiMalletTransImage, aiX - 15, aiY - 13, Graphics.LEFT | Graphics.TOP);	
			}
			else if(powerUpOwner == 2 && powerUpType == 3)
			{
				graphics.drawImage(aiMalletImage, aiX - 15, aiY - 13, Graphics.LEFT | Graphics.TOP);	
				graphics.drawImage(freezeImage, aiX - 12, aiY - 12, Graphics.LEFT | Graphics.TOP);	
			}
			else
			{							
				graphics.drawImage(aiMalletImage, aiX - 15, aiY - 13, Graphics.LEFT | Graphics.TOP);							
			}
		}
		else if(puckY > playerY)
		{
			if(powerUpOwner == 1 && powerUpType == 4)
			{
				graphics.drawImage(playerMalletTransImage, playerX - 15, playerY - 13, Graphics.LEFT | Graphics.TOP);	
			}
			else if(powerUpOwner == 1 && powerUpType == 3)
			{
				graphics.drawImage(playerMalletImage, playerX - 15, playerY - 13, Graphics.LEFT | Graphics.TOP);	
				graphics.drawImage(freezeImage, playerX - 12, playerY - 12, Graphics.LEFT | Graphics.TOP);	
			}
			else
			{
				graphics.drawImage(playerMalletImage, playerX - 15, playerY - 13, Graphics.LEFT | Graphics.TOP);								
			}
			
			if(powerUpOwner == 2 && powerUpType == 4)
			{
				graphics.drawImage(aiMalletTransImage, aiX - 15, aiY - 13, Graphics.LEFT | Graphics.TOP);	
			}
			else if(powerUpOwner == 2 && powerUpType == 3)
			{
				graphics.drawImage(aiMalletImage, aiX - 15, aiY - 13, Graphics.LEFT | Graphics.TOP);	
				graphics.drawImage(freezeImage, aiX - 12, aiY - 12, Graphics.LEFT | Graphics.TOP);	
			}
			else
			{							
				graphics.drawImage(aiMalletImage, aiX - 15, aiY - 13, Graphics.LEFT | Graphics.TOP);		
			}
				
			graphics.drawImage(puckImage, puckX - 10, puckY - 10, Graphics.LEFT | Graphics.TOP);				
		}
		else
		{
			if(powerUpOwner == 2 && powerUpType == 4)
			{
				graphics.drawImage(aiMalletTransImage, aiX - 15, aiY - 13, Graphics.LEFT | Graphics.TOP);	
			}
			else if(powerUpOwner == 2 && powerUpType == 3)
			{
				graphics.drawImage(aiMalletImage, aiX - 15, aiY - 13, Graphics.LEFT | Graphics.TOP);	
				graphics.drawImage(freezeImage, aiX - 12, aiY - 12, Graphics.LEFT | Graphics.TOP);	
			}
			else
			{							
				graphics.drawImage(aiMalletImage, aiX - 15, aiY - 13, Graphics.LEFT | Graphics.TOP);		
			}						
		
			graphics.drawImage(puckImage, puckX - 10, puckY - 10, Graphics.LEFT | Graphics.TOP);				
		
			if(powerUpOwner == 1 && powerUpType == 4)
			{
				graphics.drawImage(playerMalletTransImage, playerX - 15, playerY - 13, Graphics.LEFT | Graphics.TOP);	
			}
			else if(powerUpOwner == 1 && powerUpType == 3)
			{
				graphics.drawImage(playerMalletImage, playerX - 15, playerY - 13, Graphics.LEFT | Graphics.TOP);	
				graphics.drawImage(freezeImage, playerX - 12, playerY - 12, Graphics.LEFT | Graphics.TOP);	
			}
			else
			{
				graphics.drawImage(playerMalletImage, playerX - 15, playerY - 13, Graphics.LEFT | Graphics.TOP);								
			}
		}
	
		// Same strip scheme as the AI goal, with 20-pixel strips.
		graphics.setClip(120 - (playerPostWidths[playerPostLevel] >> 1), 300, playerPostWidths[playerPostLevel], 20);
		graphics.drawImage(playerPostImage, 120 - (playerPostWidths[playerPostLevel] >> 1), 300 - (playerPostLevel * 20), Graphics.LEFT | Graphics.TOP);
		
		graphics.setClip(0, 0, gameWidth, gameHeight);
		
		// End of match: textStatusImage has two halves, the top one shown when the player reached
		// 7 and the AI did not. The prompt appears after 30 frames, the same gate the fire handler
		// uses before it acts.
		if (overlayState == 1) 
		{
			int tempWidth = textStatusImage.getWidth();
			int tempHeight =  textStatusImage.getHeight() >> 1;
			
			graphics.setClip((gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20, tempWidth, tempHeight );									
				
			if(aiScore != 7 && playerScore == 7)
			{
				graphics.drawImage(textStatusImage, (gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20 - (tempHeight * 0), Graphics.LEFT | Graphics.TOP);									
			}
			else
			{
				graphics.drawImage(textStatusImage, (gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20 - (tempHeight * 1), Graphics.LEFT | Graphics.TOP);							
			}
			
			graphics.setClip(0, 0, gameWidth, gameHeight);	
			
			if(tickCount > 30)
			{
				graphics.drawImage(tileImages[0], 0, gameHeight - 8, Graphics.BOTTOM | Graphics.LEFT);				
				graphics.drawImage(tileImages[1], 0, gameHeight - 8, Graphics.TOP | Graphics.LEFT);
				
				if((tickCount & 3) != 0)
					drawWrappedText("Press 5 to continue", graphics, 0, gameHeight - 18, 1, gameWidth, 1);	
			}
		} 
		else if (overlayState == 2) 
		{
			// Restart question, showing the fourth quarter of infoTextImage: in run the left soft
			// key (OK) restarts at 0-0 and the right soft key (Cancel) goes to the main menu.
			int tempWidth = infoTextImage.getWidth();
			int tempHeight =  infoTextImage.getHeight() >> 2;
			
			graphics.setClip((gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20, tempWidth,tempHeight );
			graphics.drawImage(infoTextImage, (gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20 - (3 * tempHeight), Graphics.LEFT | Graphics.TOP);							
			
			graphics.setClip(0, 0, gameWidth, gameHeight);
			
			// Drawing the cap tile centred on x 240 and on x 0 shows half of it at each edge.
			graphics.drawImage(tileImages[0], gameWidth, gameHeight - 8, Graphics.BOTTOM | Graphics.HCENTER);	
			graphics.drawImage(tileImages[0], 0, gameHeight - 8, Graphics.BOTTOM | Graphics.HCENTER);				
			graphics.drawImage(tileImages[1], 0, gameHeight - 8, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(okImage, 2, gameHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(cancelImage, gameWidth - 2, gameHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
		} 			
		else if (overlayState == 3) 
		{
			// Championship: same result half as the end-of-match overlay, with a caption and the
			// continue prompt.
			int tempWidth = textStatusImage.getWidth();
			int tempHeight =  textStatusImage.getHeight() >> 1;
					
			graphics.setClip((gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20, tempWidth, tempHeight );									
				
			if(aiScore != 7 && playerScore == 7)
			{
				graphics.drawImage(textStatusImage, (gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20 - (tempHeight * 0), Graphics.LEFT | Graphics.TOP);									
			}
			else
			{
				graphics.drawImage(textStatusImage, (gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20 - (tempHeight * 1), Graphics.LEFT | Graphics.TOP);							
			}
			
			graphics.setClip(0, 0, gameWidth, gameHeight);									
			
			drawWrappedText("Champianship!!!", graphics, 0, (gameHeight >> 1) + 40, 1, gameWidth, 1);
		
			graphics.drawImage(tileImages[0], 0, gameHeight - 8, Graphics.BOTTOM | Graphics.LEFT);				
			graphics.drawImage(tileImages[1], 0, gameHeight - 8, Graphics.TOP | Graphics.LEFT);								
			
			if((tickCount & 3) != 0)
				drawWrappedText("Press 5 to continue", graphics, 0, gameHeight - 18, 1, gameWidth, 1);	
		}
		else if (playerStatus == 5 || aiStatus == 5) {
			
			// menuSelection, flipped every 4 frames in updateGame, picks the half of textGoalImage
			// so the banner flashes.
			int tempWidth = textGoalImage.getWidth();
			int tempHeight =  textGoalImage.getHeight() >> 1;
			
			graphics.setClip((gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20, tempWidth, tempHeight );					
			graphics.drawImage(textGoalImage, (gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) - 20 -  ( menuSelection * tempHeight ), Graphics.LEFT | Graphics.TOP);			
			
			tempWidth = infoTextImage.getWidth();
			tempHeight =  infoTextImage.getHeight() >> 2;
			
			graphics.setClip(0, 0, gameWidth, gameHeight);
		
			// With the puck in the upper half the player scored. The first quarter of
			// infoTextImage shows when the AI touched last, or when the player touched last and
			// the puck then hit a side wall, with a Bang Shot caption; the third quarter with a
			// Straight Shot caption shows otherwise.
			if (!playerOnOwnSide) 
			{
				if (!straightShot)
				{
					graphics.setClip((gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) + 20, tempWidth,tempHeight );
					graphics.drawImage(infoTextImage, (gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) + 20, Graphics.LEFT | Graphics.TOP);							
					
					graphics.setClip(0, 0, gameWidth, gameHeight);
				}
				else if (bangShot)
				{
					graphics.setClip((gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) + 20, tempWidth,tempHeight );
					graphics.drawImage(infoTextImage, (gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) + 20, Graphics.LEFT | Graphics.TOP);	
					graphics.setClip(0, 0, gameWidth, gameHeight);
					
					drawWrappedText("Bang Shot", graphics, 0, (gameHeight >> 1) + 40, 0, gameWidth, 1);
				}
				else
				{
					graphics.setClip((gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) + 20, tempWidth,tempHeight );
					graphics.drawImage(infoTextImage, (gameWidth >> 1) - (tempWidth >> 1), (gameHeight >> 1) + 20 - (2 * tempHeight), Graphics.LEFT | Graphics.TOP);							
					
					graphics.setClip(0, 0, gameWidth, gameHeight);
					
					drawWrappedText("Straight Shot", graphics, 0, (gameHeight >> 1) + 40, 0, gameWidth, 1);														
				}
			}
			else 
			{
				// When the AI scored, a caption shows only if the AI touched last.
				if (!straightShot)
				{
					if (bangShot)
						drawWrappedText("Bang Shot", graphics, 0, (gameHeight >> 1) + 40, 0, gameWidth, 1);							
					else
						drawWrappedText("Straight Shot", graphics, 0, (gameHeight >> 1) + 40, 0, gameWidth, 1);														
				}
			}					
		}
		
		graphics.setClip(0, 0, gameWidth, gameHeight);	
		
		if(powerUpType != 0)
		{
			// Blinks by showing the active power up's name on even frames.
			if((tickCount & 1) == 0)	
				drawWrappedText(powerUpNames[powerUpType], graphics, 0, 16, 1, gameWidth, 1);	
		}
		
		if(!gameRunning)
		{
			// The exit question takes precedence over the hint and the pause menu and returns
			// before either is drawn.
			if(confirmExit)
			{
				int y = (gameHeight >> 1)  ;		
				
				for(int k  = 0; k < 2; k++)
				{
					graphics.drawImage(tileImages[2], 0, y +  (k << 4), Graphics.LEFT | Graphics.TOP);
				}
				graphics.drawImage(tileImages[0], 0, y , Graphics.LEFT | Graphics.BOTTOM);				
				graphics.drawImage(tileImages[1], 0, y + 32, Graphics.LEFT | Graphics.TOP);
				
				graphics.drawImage(tileImages[0], gameWidth, gameHeight - 6, Graphics.BOTTOM | Graphics.HCENTER);	
				graphics.drawImage(tileImages[0], 0, gameHeight - 6, Graphics.BOTTOM | Graphics.HCENTER);				
				graphics.drawImage(tileImages[1], 0, gameHeight - 6, Graphics.TOP | Graphics.LEFT);
				
				drawWrappedText("Are you sure?", graphics, 0, (gameHeight >> 1) + 10, 1, gameWidth, 1);
				
				graphics.drawImage(okImage, 2, gameHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(cancelImage, gameWidth - 2, gameHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
				return;
			}
			
			if(showingHelp)
			{
				// Hint for the power up just placed: powerUpOrder[powerUpIndex] is its type, and
				// helpLines[5 + type] its description. menuSelection counts frames here, and both
				// the prompt and the fire key wait until it passes 20.
				int y = (gameHeight >> 1) - 10;		
				
				for(int k  = 0; k < 4; k++)
				{
					graphics.drawImage(tileImages[2], 0, y +  (k << 4), Graphics.LEFT | Graphics.TOP);
				}
				graphics.drawImage(tileImages[0], 0, y , Graphics.LEFT | Graphics.BOTTOM);				
				graphics.drawImage(tileImages[1], 0, y + 64, Graphics.LEFT | Graphics.TOP);
				
				drawWrappedText(powerUpNames[powerUpOrder[powerUpIndex]], graphics, 10, y - 10, 1, gameWidth - 20, 1);
				
				graphics.drawImage(powerUpImages[powerUpOrder[powerUpIndex] - 1], gameWidth >> 1, y + 8, Graphics.TOP | Graphics.HCENTER);
				
				drawWrappedText(helpLines[5 + powerUpOrder[powerUpIndex]], graphics, 4, y + 32, 0, gameWidth-8, 1);
				
				if(menuSelection > 20 && (tickCount & 3) != 0)
					drawWrappedText("Press 5 to continue", graphics, 0, y + 64 - 2, 1, gameWidth, 1);
				return;
			}
			
			// y is 130; rows are 16 pixels apart with the highlight centred 6 pixels below each
			// row's text top.
			int y = (gameHeight >> 1) - 30;		
			
			for(int k  = 0; k < 6; k++)
			{
				graphics.drawImage(tileImages[2], 0, y +  (k << 4), Graphics.LEFT | Graphics.TOP);
			}
			graphics.drawImage(tileImages[0], 0, y , Graphics.LEFT | Graphics.BOTTOM);				
			graphics.drawImage(tileImages[1], 0, y + 96, Graphics.LEFT | Graphics.TOP);
			
			drawWrappedText("Game Paused", graphics, 0, y - 10, 1, gameWidth, 1);
			
			for (int i = 0; i < menuItemCount; i++) 
			{
				if (menuSelection == i) 
				{
					graphics.drawImage(selectImage, gameWidth >> 1, y + (i << 4) + 22, Graphics.VCENTER | Graphics.HCENTER);
					
					// Row 2 shows the sound state the same way as the settings screen.
					if(i == 2)
					{
						drawWrappedText(pauseMenuLabels[i] + "  < " + onOffLabels[settingsBytes[0] ==  1 ? 0 : 1] + " >", graphics, 0, y + (i << 4) + 16, 2, gameWidth, 1);
					}
					else
					{	
						drawWrappedText(pauseMenuLabels[i], graphics , 0, y + (i << 4) + 16, 2, gameWidth, 1);
					}
				}
				else
				{
					if(i == 2)
					{
						drawWrappedText(pauseMenuLabels[i] + "  < " + onOffLabels[settingsBytes[0] ==  1 ? 0 : 1] + " >", graphics, 0, y + (i << 4) + 16, 0, gameWidth, 1);
					}
					else
					{	
						drawWrappedText(pauseMenuLabels[i], graphics , 0, y + (i << 4) + 16, 0, gameWidth, 1);
					}
				}
			}
		}
	}
	
	/**
	 * Updates the game
	 */
	private void updateGame() {
		// Counted before anything else so every timer below sees this frame.
		tickCount++;
		
		switch (screenState) {
		
		case 0: // logo
			// At 40 ms per frame the logo stays about 1.6 seconds and the splash about 2.4.
			if (tickCount > 40) {
				setScreenState((byte) 1);
			}
			break;
			
		case 1: // splash
			if (tickCount > 60) {
				setScreenState((byte) 2);
			}
			break;
			
		case 2: // menu
			if(subScreenState == 0)
			{
				// The key handler zeroed tickCount, so paints at ticks 1 to 4 carry the slide to
				// its end and the fifth tick clears the flag.
				if(menuScrollUp)
				{
					if(tickCount > 4)
					{
						menuScrollUp = false;						
					}
				}
				else if(menuScrollDown)
				{
					if(tickCount > 4)
					{
						menuScrollDown = false;							
					}
				}
				else if((tickCount & 1) == 0)
				{
					// arrow animation
					playerAngle++;
					// Phase runs 0 to 15, stepping every second frame; the arrow offset equals the
					// phase up to 7 and is 14 minus the phase after, so phase 10 gives 4 and phase
					// 15 gives -1.
					playerAngle = playerAngle % 16;
					
					playerDistance = (playerAngle < 8) ? playerAngle : 14 - playerAngle;
				}			
			}
			break;
		
		// gaming conditions
		case 3:
			
			// Paused: only the hint counter advances, which is how the 20-frame wait is measured.
			if(!gameRunning)
			{
				if(showingHelp)
				{
					menuSelection++;
				}
				break;
			}
			
			if(overlayState == 1)
			{
				menuSelection = 1 - menuSelection;
				break;
			}
			
			if(overlayState != 0)
				break;
			
			// Goal pause: after 50 frames either the puck is served again, or a side reached 7 and
			// the result overlay starts with the win or lose tune. Meanwhile the puck is held just
			// off the screen past the goal it entered.
			if(playerStatus == 5 || aiStatus == 5)
			{
				if((tickCount & 3) == 0) // flickering goal text
				{
					menuSelection  = 1 - menuSelection;
				}	
				
				if(tickCount > 50)
				{
					if(aiScore != 7 && playerScore != 7)
					{
						setOverlay((byte) 0);
						break;
					}
					
					if(aiScore == 7)
					{
						soundPlayer.play(soundFiles[5], 5);							
					}	
					else
					{
						soundPlayer.play(soundFiles[4], 4);							
					}
					
					soundPlayer.resume();
					setOverlay((byte) 1);
				}
				else 
				{					
					// y -20 hides it past the top goal if its y was under 50, otherwise 340 hides
					// it past the bottom goal.
					puckX = prevPuckX;
					puckY = prevPuckY < 50 ? - 20 : gameHeight + 20;
				}					
				
				break;
			}
			
			// Contact sets this flag during collision handling; the sound plays at the start of
			// the next frame.
			if(playHitSound)
			{				
				soundPlayer.play(soundFiles[1], 1);
				soundPlayer.resume();
				playHitSound = false;
			}
			
			// update power up objects
			
			if(powerUpType == 0) // can drop a power up
			{
				// No effect running: the timer measures the gap before a spot appears and the life
				// of a shown spot.
				powerUpTimer++;
				
				if(powerUpActive)
				{
					if(powerUpTimer > 128) // power up timeout
					{		
						powerUpTimer = 0;
						powerUpActive = false;
					}			
				}
				else if(powerUpOwner == 0 && powerUpTimer > 128 && overlayState == 0 && (playerStatus != 5 || aiStatus != 5)
						&& prevPuckY > 120 && prevPuckY < 180)
				{
					// A spot appears only with no owner, after more than 128 frames and while the
					// puck was in the band between y 120 and 180, away from both goals.
					powerUpTimer = 0;
					powerUpActive = true;
					
					// % 4 on a possibly negative value gives -3 to 3, and Math.abs folds it to a
					// row from 0 to 3.
					powerUpCount = Math.abs(random.nextInt() % 4);					
					
					// With hints on, the game stops here to show the hint panel; fire resumes it
					// once 20 frames have passed.
					if(hintsEnabled)
					{
						showingHelp = true;
						gameRunning = false;
						menuSelection = 0;
					}					
				}
				
				// Normal goals are restored every frame while no effect runs, and each post level
				// moves one step towards 2, so a level of 4 needs two frames to come back.
				aiGoalMin = goalRanges[0][0];
				aiGoalMax = goalRanges[0][1];
				
				playerGoalMin = goalRanges[2][0];
				playerGoalMax = goalRanges[2][1];
				
				if(playerPostLevel > 2) 
				{
					playerPostLevel--;
				}
				else if(playerPostLevel < 2) 
				{
					playerPostLevel++;
				}
				else 
				{
					playerPostLevel = 2;
				}	

				if(aiPostLevel > 2) 
				{
					aiPostLevel--;
				}
				else if(aiPostLevel < 2) 
				{
					aiPostLevel++;
				}
				else 
				{
					aiPostLevel = 2;
				}		
			}	
			else // update the power up that is active
			{
				// OPEN widens its owner's goal: owner 1 the bottom goal to row 3 of goalRanges,
				// owner 2 the top goal to row 1, with the post growing a level per frame up to 4.
				if(powerUpType == 1) // open
				{
					if(powerUpOwner == 1)
					{
						playerGoalMin = goalRanges[3][0];
						playerGoalMax = goalRanges[3][1];
						
						if(playerPostLevel < 4) 
						{
							playerPostLevel++;
						}
						else 
						{
							playerPostLevel = 4;
						}					
					}
					else if(powerUpOwner == 2)
					{
						aiGoalMin = goalRanges[1][0];
						aiGoalMax = goalRanges[1][1];
						
						if(aiPostLevel < 4) 
						{
							aiPostLevel++;
						}
						else 
						{
							aiPostLevel = 4;
						}	
					}				
				}
				else if(powerUpType != 3) // freeze changes no goal
				{
					// CLOSE shrinks the owner's goal to a single x, 186 for the bottom or 166 for
					// the top, and shrinks its post a level per frame to 0.
					if(powerUpType == 2) // close
					{
						if(powerUpOwner == 1)
						{
							playerGoalMin = goalRanges[3][1];
							playerGoalMax = goalRanges[3][1];
							
							if(playerPostLevel > 0) 
							{
								playerPostLevel--;
							}
							else 
							{
								playerPostLevel = 0;
							}					
						}
						else if(powerUpOwner == 2)
						{
							aiGoalMin = goalRanges[1][1];
							aiGoalMax = goalRanges[1][1];
							
							if(aiPostLevel > 0) 
							{
								aiPostLevel--;
							}
							else 
							{
								aiPostLevel = 0;
							}	
						}				
					}
					else if(powerUpType == 4) // transparent
					{
					}
					else
					{						
						// Only WALL reaches here; it uses the normal goals and posts.
						aiGoalMin = goalRanges[0][0];
						aiGoalMax = goalRanges[0][1];
						
						playerGoalMin = goalRanges[2][0];
						playerGoalMax = goalRanges[2][1];
						
						// goal posts
						if(playerPostLevel > 2) 
						{
							playerPostLevel--;
						}
						else if(playerPostLevel < 2) 
						{
							playerPostLevel++;
						}
						else 
						{
							playerPostLevel = 2;
						}	
		
						if(aiPostLevel > 2) 
						{
							aiPostLevel--;
						}
						else if(aiPostLevel < 2) 
						{
							aiPostLevel++;
						}
						else 
						{
							aiPostLevel = 2;
						}					
					}
				}
				
				// The collected effect ends after more than 128 frames, clearing type and owner.
				powerUpTimer++;
				
				if(powerUpTimer > 128) // power up timeout
				{		
					powerUpTimer = 0;
					
					powerUpType = 0;
					powerUpOwner = 0;
				}			
			}		
			
			// current position of objects
			prevPuckX = puckX;
			// Snapshot of the drawn positions; everything below works on these copies.
			prevPuckY = puckY;
			prevPlayerX = playerX;
			prevPlayerY = playerY;
			
			prevAiX = aiX;
			prevAiY = aiY;
			
			if(playerHolding)
			{
				// While fire is held the charge grows and the previous position is added to the
				// tail.
				playerCharge += (playerCharge < 32) ?  4 : 0;
				
				int[] trailPoint = new int[2];
				trailPoint[0] = prevPlayerX;
				trailPoint[1] = prevPlayerY;
				
				playerTrail.addElement(trailPoint);
			}
			else
			{
				playerCharge = 0;
				playerTrail.setSize(0);
			}
			
			// Decay of the speed cap: every 4 frames while fast, every 32 while speed is 1 to 4,
			// none once stopped.
			if(speed > 4)
			{
				if((tickCount & 3) == 0)
					maxSpeed--;
			}
			else if((tickCount & 0x1f) == 0 && speed > 0)
			{
				maxSpeed--;
			}
			
			// update puck speed
			if((speed += acceleration) > maxSpeed)
			{
				// acceleration stays 8 from the serve, so speed usually jumps straight to
				// maxSpeed: after a strike with maxSpeed 12, speed is 12 on the next frame.
				speed = maxSpeed;
			}
			
			// update puck angle and position
			puckVelX = (speed * sinFixed(90 - puckAngle)) >> 14;
			puckVelY = (speed * sinFixed(puckAngle)) >> 14;
			
			prevPuckX += puckVelX;
			prevPuckY += puckVelY;			
			
			// bouncing off walls
			if(hitsLeftWall(prevPuckX, prevPuckY))
			{
				// Touching the slanted left wall pushes the puck to 11 pixels right of the nearest
				// wall point and mirrors the angle across the vertical: above 180 it becomes 540
				// minus the angle, otherwise 180 minus it, so 200 turns to 340 and 150 to 30. Only
				// this branch marks a bang shot.
				bangShot = true;
				
				prevPuckX = closestX + 11;
				puckVelX = -puckVelX;
				
				if(puckAngle > 180)
					puckAngle = 540 - puckAngle;
				else
					puckAngle = 180 - puckAngle;
			}	
			else if(prevPuckX < closestX)
			{
				// The puck has passed the wall line since the last frame; it is put back inside
				// and bounced the same way. closestX here still comes from the hitsLeftWall call
				// just before.
				prevPuckX = closestX + 11;
				puckVelX = -puckVelX;
				
				if(puckAngle > 180)
					puckAngle = 540 - puckAngle;
				else
					puckAngle = 180 - puckAngle;
			}
			
			// Right wall: the angle is mirrored the other way, 30 becoming 150 and 330 becoming
			// 210.
			if(hitsRightWall(prevPuckX, prevPuckY))
			{
				bangShot = true;
				
				prevPuckX = closestX - 11;
				puckVelX = -puckVelX;
				
				if(puckAngle < 90)
					puckAngle = 180 - puckAngle;
				else
					puckAngle = 540 - puckAngle;
			}
			else if(prevPuckX > closestX)
			{
				prevPuckX = closestX - 11;
				puckVelX = -puckVelX;
				
				if(puckAngle < 90)
					puckAngle = 180 - puckAngle;
				else
					puckAngle = 540 -  puckAngle;
			}
			
			// At the bottom wall, a nearest point within the goal mouth starts the goal state for
			// both mallets; once in that state the puck is kept between the goal's edges instead
			// of bouncing; otherwise it bounces with the angle mirrored to 360 minus it, 60
			// becoming 300.
			if(hitsBottomWall(prevPuckX, prevPuckY))
			{
				if(closestX >= playerGoalMin && closestX <= playerGoalMax)
				{
					setPlayerStatus((byte) 5);
					setAiStatus((byte) 5);
				}
				else if(playerStatus == 5 && aiStatus == 5)
				{
					if(prevPuckX < playerGoalMin)
					{
						prevPuckX = playerGoalMin;
						puckVelX = -puckVelX;
						
						if(puckAngle > 180)
							puckAngle = 540 - puckAngle;
						else
							puckAngle = 180 - puckAngle;
					}					
					if(prevPuckX > playerGoalMax)
					{
						prevPuckX = playerGoalMax;
						puckVelX = -puckVelX;
						
						if(puckAngle < 90)
							puckAngle = 180 - puckAngle;
						else
							puckAngle = 540 - puckAngle;						
					}					
				}
				else
				{
					prevPuckY = closestY - 11;
					puckVelY = -puckVelY;
					
					puckAngle = 360 - puckAngle;
				}
			}
			else if(prevPuckY > closestY)
			{
				// Same decision when the puck has already crossed the bottom wall line.
				if(closestX >= playerGoalMin && closestX <= playerGoalMax)
				{					
					setPlayerStatus((byte) 5);
					setAiStatus((byte) 5);
				}
				else if(playerStatus == 5 && aiStatus == 5)
				{
					if(prevPuckX < playerGoalMin)
					{
						prevPuckX = playerGoalMin;
						puckVelX = -puckVelX;
						
						if(puckAngle > 180)
							puckAngle = 540 - puckAngle;
						else
							puckAngle = 180 - puckAngle;						
					}					
					if(prevPuckX > playerGoalMax)
					{
						prevPuckX = playerGoalMax;
						puckVelX = -puckVelX;
						
						if(puckAngle < 90)
							puckAngle = 180 - puckAngle;
						else
							puckAngle = 540 - puckAngle;						
					}					
				}
				else
				{
					prevPuckY = closestY - 11;
					puckVelY = -puckVelY;
					
					puckAngle = 360 - puckAngle;
				}
			}
			
			// The top wall mirrors the bottom wall, with the AI's goal bounds and the puck placed
			// 11 pixels below the wall.
			if(hitsTopWall(prevPuckX, prevPuckY))
			{
				if(closestX >= aiGoalMin && closestX <= aiGoalMax)
				{
					setPlayerStatus((byte) 5);
					setAiStatus((byte) 5);
				}
				else if(playerStatus == 5 && aiStatus == 5)
				{
					if(prevPuckX < aiGoalMin)
					{
						prevPuckX = aiGoalMin;
						puckVelX = -puckVelX;
						
						if(puckAngle > 180)
							puckAngle = 540 - puckAngle;
						else
							puckAngle = 180 - puckAngle;						
					}					
					if(prevPuckX > aiGoalMax)
					{
						prevPuckX = aiGoalMax;
						puckVelX = -puckVelX;
						
						if(puckAngle < 90)
							puckAngle = 180 - puckAngle;
						else
							puckAngle = 540 - puckAngle;						
					}					
				}
				else 
				{
					prevPuckY = closestY + 11;
					puckVelY = -puckVelY;
					
					puckAngle = 360 - puckAngle;
				}
			}
			else if(prevPuckY < closestY)
			{
				if(closestX >= aiGoalMin && closestX <= aiGoalMax)
				{
					setPlayerStatus((byte) 5);
					setAiStatus((byte) 5);
				}
				else if(playerStatus == 5 && aiStatus == 5)
				{
					if(prevPuckX < aiGoalMin)
					{
						prevPuckX = aiGoalMin;
						puckVelX = -puckVelX;
						
						if(puckAngle > 180)
							puckAngle = 540 - puckAngle;
						else
							puckAngle = 180 - puckAngle;						
					}					
					if(prevPuckX > aiGoalMax)
					{
						prevPuckX = aiGoalMax;
						puckVelX = -puckVelX;
						
						if(puckAngle < 90)
							puckAngle = 180 - puckAngle;
						else
							puckAngle = 540 - puckAngle;						
					}					
				}
				else
				{
					prevPuckY = closestY + 11;
					puckVelY = -puckVelY;
					
					puckAngle = 360 - puckAngle;
				}
			}
			
			// wall power up
			if(powerUpType == 5 && hitsCenterLine(prevPuckX, prevPuckY))
			{	
				// WALL makes the centre line at y 152 solid in one direction: owner 1 turns back a
				// puck moving down (angle below 180) to y 141, owner 2 turns back a puck moving up
				// to y 163.
				if(puckAngle < 180)
				{
					if(powerUpOwner == 1)
					{
						prevPuckY = closestY - 11;
						puckVelY = -puckVelY;
						
						puckAngle = 360 - puckAngle;					
					}
				}
				else if(powerUpOwner == 2)
				{
					prevPuckY = closestY + 11;
					puckVelY = -puckVelY;
					
					puckAngle = 360 - puckAngle;					
				}
			}
			
			// A frozen player does not move at all this frame.
			if(powerUpOwner != 1 || powerUpType != 3)
			{
				// update player position as per status
				switch(playerStatus)
				{
				// Status 0 is a restart point: the player follows the puck, or heads home first if
				// the puck's y is under 100.
				case 0:
					setPlayerStatus((byte) 1);
					if(prevPuckY < 100)
						setPlayerStatus((byte) 4);
					break;
				
				case 1:
					// A stopped puck sends the player home, and from there into aiming.
					if(speed <= 0)
					{
						setPlayerStatus((byte) 4);
						break;
					}
					
					followPuck();
					break;
					
				// Aiming: the mallet stays at a fixed distance from the stopped puck and rocks one
				// degree per frame between playerAngleMin and playerAngleMax, so the fire key
				// strikes from wherever the sweep is.
				case 2:
					anchorX = prevPuckX;
					anchorY = prevPuckY;
					
					// update player angle				
					if(playerAngleReversing)
					{
						if(playerAngle > playerAngleMin)
						{
							playerAngle--;
						}
						else
						{
							playerAngle = playerAngleMin;
							playerAngleReversing = false;
						}
					}
					else if(playerAngle < playerAngleMax)
					{
						playerAngle++;
					}
					else
					{
						playerAngle = playerAngleMax;
						playerAngleReversing = true;
					}
					
					// Polar placement around the anchor: x adds the distance times the cosine and
					// y the distance times the sine, each shifted right by 14.
					prevPlayerX = anchorX + ((playerDistance * sinFixed(90 - playerAngle)) >> 14);
					prevPlayerY = anchorY + ((playerDistance * sinFixed(playerAngle)) >> 14);
					break;
				
				// Strike: the mallet steps playerStrikePower pixels per frame towards the puck
				// until it touches it, reaches the centre band or the key is released.
				case 3:
					
					// An invisible player only homes in on the puck without striking it, and
					// collisions skip it below.
					if(powerUpType == 4 && powerUpOwner == 1)
					{
						// transparent
						if(!isNearPuck(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY))
						{
							// Aim is refreshed only while away from the puck, so once close the
							// invisible mallet keeps its last step and passes through.
							int angle = angleBetween(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY);
							
							playerStrikeDx = (playerStrikePower * sinFixed(90 - angle)) >> 14;
							playerStrikeDy = (playerStrikePower * sinFixed(angle)) >> 14;
						}		
						
						prevPlayerX += playerStrikeDx;
						prevPlayerY += playerStrikeDy;
						
						// The player's mallet stays in the lower half: reaching the centre line or
						// any y under 160 ends the charge at y 160.
						if(hitsCenterLine(prevPlayerX, prevPlayerY))
						{
							prevPlayerY = 160;
							playerHolding = false;
							
							playerStrikePower = 4;
						}	
						else if(prevPlayerY < 160)
						{
							prevPlayerY = 160;
							playerHolding = false;
							
							playerStrikePower = 4;
						}					
						
						// bouncing off walls
						if(hitsLeftWall(prevPlayerX, prevPlayerY))
						{						
							prevPlayerX = closestX + 11;
						}	
						else if(prevPlayerX < closestX)
						{
							prevPlayerX = closestX + 11;
						}
						
						if(hitsRightWall(prevPlayerX, prevPlayerY))
						{						
							prevPlayerX = closestX - 11;
						}
						else if(prevPlayerX > closestX)
						{
							prevPlayerX = closestX - 11;
						}
						
						if(hitsBottomWall(prevPlayerX, prevPlayerY))
						{						
							prevPlayerY = closestY - 11;
						}
						else if(prevPlayerY > closestY)
						{
							prevPlayerY = closestY - 11;
						}					
						break;
					}
					
					// update player angle
					int angle = angleBetween(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY);	
					
					// A step of full strike power straight at the puck.
					playerStrikeDx = (playerStrikePower * sinFixed(90 - angle)) >> 14;
					playerStrikeDy = (playerStrikePower * sinFixed(angle)) >> 14;
					
					// If the step would bring the mallet within contact range, it is shortened by
					// 24 minus the remaining gap, so with power 24 and a gap of 10 the mallet
					// moves 10 pixels and stops against the puck.
					if(isNearPuck(prevPlayerX + playerStrikeDx, prevPlayerY + playerStrikeDy, prevPuckX, prevPuckY))
					{
						int closeDist =  distanceBetween(prevPlayerX + playerStrikeDx, prevPlayerY + playerStrikeDy, prevPuckX, prevPuckY);
						playerStrikeDx = ((playerStrikePower - (24 - closeDist)) * sinFixed(90 - angle)) >> 14;
						playerStrikeDy = ((playerStrikePower - (24 - closeDist)) * sinFixed(angle)) >> 14;					
						
						playerStrikePower = 4;
						playerHolding = false;			
						
						// The puck leaves along the line from the mallet's centre to the puck's.
						puckAngle = angleBetween(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY);	
						playerAngle = (puckAngle + 180) % 360;
						
						// Strike strength: 4 plus the charge, capped at 20.
						maxSpeed = (4 + playerCharge) < 20 ? (4 + playerCharge) : 20;
						
						prevPlayerX += playerStrikeDx;
						prevPlayerY += playerStrikeDy;
						
						// The player heads home, the hit sound plays next frame and straightShot
						// marks the player as last to touch.
						setPlayerStatus((byte) 4);
						playHitSound = true;
						
						straightShot = true;
						bangShot = false;	
						
						break;
					}	
					
					prevPlayerX += playerStrikeDx;
					prevPlayerY += playerStrikeDy;
					
					// A strike that reaches the centre band without a hit also ends and sends the
					// player home.
					if(hitsCenterLine(prevPlayerX, prevPlayerY))
					{
						prevPlayerY = 160;
						playerHolding = false;
						
						playerStrikePower = 4;
						setPlayerStatus((byte) 4);
					}	
					else if(prevPlayerY < 160)
					{
						prevPlayerY = 160;
						playerHolding = false;
						
						playerStrikePower = 4;
						setPlayerStatus((byte) 4);
					}					
					
					// bouncing off walls
					if(hitsLeftWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX + 11;
					}	
					else if(prevPlayerX < closestX)
					{
						prevPlayerX = closestX + 11;
					}
					
					if(hitsRightWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX - 11;
					}
					else if(prevPlayerX > closestX)
					{
						prevPlayerX = closestX - 11;
					}
					
					if(hitsBottomWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerY = closestY - 11;
					}
					else if(prevPlayerY > closestY)
					{
						prevPlayerY = closestY - 11;
					}
					break;
				
				// Returning home: the mallet is placed at the current distance, then the distance
				// shrinks by 2 when the puck is stopped or 8 otherwise, so each reduction shows
				// one frame later.
				case 4:
					
					prevPlayerX = anchorX + ((playerDistance * sinFixed(90 - playerAngle)) >> 14);
					prevPlayerY = anchorY + ((playerDistance * sinFixed(playerAngle)) >> 14);
					
					if(speed <= 0)
						playerDistance -= 2;
					else
						playerDistance -= 8;
					
					// At home the player either starts aiming at a stopped puck or goes back
					// through status 0 to follow a moving one.
					if(playerDistance < 0)
					{
						playerDistance = 0;					
					
						if(playerStatus != 5)
						{
							if(speed <= 0)
							{	
								// Sweep bounds are bearings from the puck to points on the bottom
								// wall line at y 306, chosen by the puck's column.
								if(prevPuckX < 80)
								{
									playerAngleMin = angleBetween(prevPuckX, prevPuckY, 226, 306);
									playerAngleMax = angleBetween(prevPuckX, prevPuckY, 80, 306);
								}
								else if(prevPuckX > 160)
								{
									playerAngleMin = angleBetween(prevPuckX, prevPuckY, 152, 306);
									playerAngleMax = angleBetween(prevPuckX, prevPuckY, 14, 306);
								}
								else
								{
									playerAngleMin = angleBetween(prevPuckX, prevPuckY, 226, 306);
									playerAngleMax = angleBetween(prevPuckX, prevPuckY, 14, 306);								
								}
								
								setPlayerStatus((byte) 2);
								break;
							}
							
							setPlayerStatus((byte) 0);							
						}	
					}
					break;				
					
				// After a goal the mallet drifts home 8 pixels per frame and stays there until the
				// next serve.
				case 5:
					prevPlayerX = anchorX + ((playerDistance * sinFixed(90 - playerAngle)) >> 14);
					prevPlayerY = anchorY + ((playerDistance * sinFixed(playerAngle)) >> 14);
					
					playerDistance -= 8;
					
					if(playerDistance < 0)
					{
						playerDistance = 0;				
					}
					break;
					
				default:
					break;
				}
			}
			
			// update ai angle and strike
			updateAiDecision();		
			
			// The AI decides first, then moves, so a status chosen this frame acts at once; a
			// frozen AI skips only the move.
			if(powerUpOwner != 2 || powerUpType != 3)
			{
				updateAiPosition();		
			}
			
			// bouncing off walls
			if(hitsLeftWall(prevPuckX, prevPuckY))
			{				
				prevPuckX = closestX + 11;
			}	
			else if(prevPuckX < closestX)
			{
				prevPuckX = closestX + 11;
			}
						
			if(hitsRightWall(prevPuckX, prevPuckY))
			{						
				prevPuckX = closestX - 11;
				puckVelX = -puckVelX;
			}
			else if(prevPuckX > closestX)
			{
				prevPuckX = closestX - 11;
			}
			
			// Second pass after the mallets have moved: the puck is kept inside the side walls and
			// the goal tests repeat, this time without bouncing.
			if(hitsBottomWall(prevPuckX, prevPuckY))
			{
				if(closestX >= playerGoalMin && closestX <= playerGoalMax)
				{
					setPlayerStatus((byte) 5);
					setAiStatus((byte) 5);
				}
			}
			else if(prevPuckY > closestY && closestX >= playerGoalMin && closestX <= playerGoalMax)
			{
				setPlayerStatus((byte) 5);
				setAiStatus((byte) 5);
			}
			
			if(hitsTopWall(prevPuckX, prevPuckY))
			{						
				if(closestX >= aiGoalMin && closestX <= aiGoalMax)
				{
					setPlayerStatus((byte) 5);
					setAiStatus((byte) 5);
				}
			}
			else if(prevPuckY < closestY && closestX >= aiGoalMin && closestX <= aiGoalMax)
			{
				setPlayerStatus((byte) 5);
				setAiStatus((byte) 5);
			}
			
			// checking collisions between puck and player-ai
			boolean playerHit = false, aiHit = false;
			
			// Contact is within 23 pixels of the centres; an invisible mallet's own contact is
			// skipped. The puck stops here and gets its new direction below.
			if((powerUpType != 4 || powerUpOwner != 1) && isNearPuck(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY))
			{				
				playHitSound = true;
				
				playerHit = true;
				
				puckVelX = 0;
				puckVelY = 0;				
				
				straightShot = true;
				bangShot = false;				
			}	
			
			if((powerUpType != 4 || powerUpOwner != 2) && isNearPuck(prevAiX, prevAiY, prevPuckX, prevPuckY))
			{
				playHitSound = true;
				
				aiHit = true;
				
				puckVelX = 0;
				puckVelY = 0;				
				
				straightShot = false;
				bangShot = false;				
			}			
			
			// Both mallets touch the puck: the outcome depends on which of them is pinned against
			// a wall or line.
			if(playerHit && aiHit)
			{
				boolean playerInCorner = false, aiInCorner = false;
				
				if(!hitsLeftWall(prevPuckX, prevPuckY) && !hitsRightWall(prevPuckX, prevPuckY) && !hitsBottomWall(prevPuckX, prevPuckY))
				{
					hitsTopWall(prevPuckX, prevPuckY);
				}
				
				// The player counts as pinned when touching a side wall, the bottom wall or the
				// centre line.
				if(hitsLeftWall(prevPlayerX, prevPlayerY) || hitsRightWall(prevPlayerX, prevPlayerY) || hitsBottomWall(prevPlayerX, prevPlayerY) || hitsCenterLine(prevPlayerX, prevPlayerY))
				{						
					playerInCorner = true;
				}
				
				if(hitsLeftWall(prevAiX, prevAiY) || hitsRightWall(prevAiX, prevAiY) || hitsBottomWall(prevAiX, prevAiY) || hitsTopWall(prevAiX, prevAiY))
				{						
					aiInCorner = true;
				}
				
				// Both pinned: each mallet is pushed back inside its half first, then whichever
				// still touches the puck moves or is moved so the two are 25 pixels apart.
				if(playerInCorner  && aiInCorner)
				{
					if(hitsLeftWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX + 11;
					}	
					else if(prevPlayerX < closestX)
					{
						prevPlayerX = closestX + 11;
					}
					
					if(hitsRightWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX - 11;
					}
					else if(prevPlayerX > closestX)
					{
						prevPlayerX = closestX - 11;
					}
					
					if(hitsBottomWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerY = closestY - 11;
					}
					else if(prevPlayerY > closestY)
					{
						prevPlayerY = closestY - 11;
					}		
					
					if(hitsCenterLine(prevPlayerX, prevPlayerY))
					{						
						prevPlayerY = closestY + 11;
					}
					else if(prevPlayerY < closestY)
					{
						prevPlayerY = closestY + 11;
					}	
					
					if(hitsLeftWall(prevAiX, prevAiY))
					{							
						prevAiX = closestX + 11;						
					}	
					else if(prevAiX < closestX)
					{
						prevAiX = closestX + 11;
					}
									
					if(hitsRightWall(prevAiX, prevAiY))
					{						
						prevAiX = closestX - 11;
					}
					else if(prevAiX > closestX)
					{
						prevAiX = closestX - 11;
					}
										
					if(hitsTopWall(prevAiX, prevAiY))
					{						
						prevAiY = closestY + 11;
					}
					else if(prevAiY < closestY)
					{
						prevAiY = closestY + 11;
					}
					
					if(hitsCenterLine(prevAiX, prevAiY))
					{
						prevAiY = closestY - 11;
					}	
					else if(prevAiY > closestY)
					{
						prevAiY = closestY - 11;
					}
					
					boolean playerBall = false, aiBall = false;
					
					if(isNearPuck(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY))
					{
						playerBall = true;
					}	
					
					if(isNearPuck(prevAiX, prevAiY, prevPuckX, prevPuckY))
					{
						aiBall = true;
					}
					
					if(playerBall && aiBall)
					{
						int angle = angleBetween(prevPuckX, prevPuckY, prevPlayerX, prevPlayerY);
						
						prevPlayerX = prevPuckX + ((25 * sinFixed(90 - angle)) >> 14);
						prevPlayerY = prevPuckY + ((25 * sinFixed(angle)) >> 14);
					
						int angle2 = angleBetween(prevPuckX, prevPuckY, prevAiX, prevAiY);
						
						prevAiX = prevPuckX + ((25 * sinFixed(90 - angle2)) >> 14);
						prevAiY = prevPuckY + ((25 * sinFixed(angle2)) >> 14);
						
						// With both still touching, each mallet is set 25 pixels from the puck and
						// the puck takes the mean of the two bearings, so bearings of 80 and 100
						// send it at 90.
						puckAngle = (angle + angle2) / 2;
					}
					else if(playerBall)
					{ 
						int angle = angleBetween(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY);
						
						puckAngle = angle;
						
						prevPuckX = prevPlayerX + ((25 * sinFixed(90 - angle)) >> 14);
						prevPuckY = prevPlayerY + ((25 * sinFixed(angle)) >> 14);
					}
					else if(aiBall)
					{ 
						int angle = angleBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
						
						puckAngle = angle;
						
						prevPuckX = prevAiX + ((25 * sinFixed(90 - angle)) >> 14);
						prevPuckY = prevAiY + ((25 * sinFixed(angle)) >> 14);
					}	
				}
				else if(playerInCorner)
				{
					if(hitsLeftWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX + 11;
					}	
					else if(prevPlayerX < closestX)
					{
						prevPlayerX = closestX + 11;
					}
					
					if(hitsRightWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX - 11;
					}
					else if(prevPlayerX > closestX)
					{
						prevPlayerX = closestX - 11;
					}
					
					if(hitsBottomWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerY = closestY - 11;
					}
					else if(prevPlayerY > closestY)
					{
						prevPlayerY = closestY - 11;
					}		
					
					if(hitsCenterLine(prevPlayerX, prevPlayerY))
					{						
						prevPlayerY = closestY + 11;
					}
					else if(prevPlayerY < closestY)
					{
						prevPlayerY = closestY + 11;
					}						
					
					if(isNearPuck(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY))
					{
						int angle = angleBetween(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY);
						
						puckAngle = angle;
						
						prevPuckX = prevPlayerX + ((25 * sinFixed(90 - angle)) >> 14);
						prevPuckY = prevPlayerY + ((25 * sinFixed(angle)) >> 14);
					}
				}
				else if (aiInCorner)
				{
					if(hitsLeftWall(prevAiX, prevAiY))
					{						
						prevAiX = closestX + 11;									
					}					
					else if(prevAiX < closestX)
					{
						prevAiX = closestX + 11;
					}
									
					if(hitsRightWall(prevAiX, prevAiY))
					{						
						prevAiX = closestX - 11;
					}
					else if(prevAiX > closestX)
					{
						prevAiX = closestX - 11;
					}
										
					if(hitsTopWall(prevAiX, prevAiY))
					{						
						prevAiY = closestY + 11;
					}
					else if(prevAiY < closestY)
					{
						prevAiY = closestY + 11;
					}
					
					if(hitsCenterLine(prevAiX, prevAiY))
					{
						prevAiY = closestY - 11;
					}	
					else if(prevAiY > closestY)
					{
						prevAiY = closestY - 11;
					}
					
					if(isNearPuck(prevAiX, prevAiY, prevPuckX, prevPuckY))
					{
						int angle = angleBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
						
						puckAngle = angle;
						
						prevPuckX = prevAiX + ((25 * sinFixed(90 - angle)) >> 14);
						prevPuckY = prevAiY + ((25 * sinFixed(angle)) >> 14);
					}
				}
				else
				{
					// Neither pinned: both mallets are set 25 pixels from the puck and the puck
					// takes the mean bearing.
					int angle = angleBetween(prevPuckX, prevPuckY, prevPlayerX, prevPlayerY);
					
					prevPlayerX = prevPuckX + ((25 * sinFixed(90 - angle)) >> 14);
					prevPlayerY = prevPuckY + ((25 * sinFixed(angle)) >> 14);
				
					int angle2 = angleBetween(prevPuckX, prevPuckY, prevAiX, prevAiY);
					
					prevAiX = prevPuckX + ((25 * sinFixed(90 - angle2)) >> 14);
					prevAiY = prevPuckY + ((25 * sinFixed(angle2)) >> 14);
					
					puckAngle = (angle + angle2) / 2;
				}
			}
			else if(playerHit)
			{
				// Player only: a puck or mallet pinned against a wall is resolved by moving the
				// mallet away and blending the puck's angle; otherwise the puck is pushed 25
				// pixels from the mallet along the mallet-to-puck bearing.
				boolean puckInCorner = false, playerInCorner = false;
				
				if(hitsLeftWall(prevPuckX, prevPuckY) || hitsRightWall(prevPuckX, prevPuckY) || hitsBottomWall(prevPuckX, prevPuckY) || hitsTopWall(prevPuckX, prevPuckY))
				{
					puckInCorner = true;
				}
				
				if(hitsLeftWall(prevPlayerX, prevPlayerY) || hitsRightWall(prevPlayerX, prevPlayerY) || hitsBottomWall(prevPlayerX, prevPlayerY) || hitsTopWall(prevPlayerX, prevPlayerY))
				{
					playerInCorner = true;
				}
				
				if(puckInCorner && playerInCorner)
				{
					if(hitsLeftWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX + 11;
					}	
					else if(prevPlayerX < closestX)
					{
						prevPlayerX = closestX + 11;
					}
					
					if(hitsRightWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX - 11;
					}
					else if(prevPlayerX > closestX)
					{
						prevPlayerX = closestX - 11;
					}
					
					if(hitsBottomWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerY = closestY - 11;
					}
					else if(prevPlayerY > closestY)
					{
						prevPlayerY = closestY - 11;
					}		
					
					if(hitsCenterLine(prevPlayerX, prevPlayerY))
					{						
						prevPlayerY = closestY + 11;
					}
					else if(prevPlayerY < closestY)
					{
						prevPlayerY = closestY + 11;
					}
					
					// With both pinned the mallet, not the puck, is moved off, and the puck's
					// angle becomes the mean of its old angle and the puck-to-mallet bearing.
					if(isNearPuck(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY))
					{
						int angle = angleBetween(prevPuckX, prevPuckY, prevPlayerX, prevPlayerY);
						
						prevPlayerX = prevPuckX + ((25 * sinFixed(90 - angle)) >> 14);
						prevPlayerY = prevPuckY + ((25 * sinFixed(angle)) >> 14);
						
						puckAngle = (angle + puckAngle) / 2;
					}
				}
				else if(puckInCorner)
				{
					if(isNearPuck(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY))
					{
						int angle = angleBetween(prevPuckX, prevPuckY, prevPlayerX, prevPlayerY);
						
						prevPlayerX = prevPuckX + ((25 * sinFixed(90 - angle)) >> 14);
						prevPlayerY = prevPuckY + ((25 * sinFixed(angle)) >> 14);
						
						puckAngle = (angle + puckAngle) / 2;
					}
				}
				else if(playerInCorner)
				{
					if(hitsLeftWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX + 11;
					}	
					else if(prevPlayerX < closestX)
					{
						prevPlayerX = closestX + 11;
					}
					
					if(hitsRightWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerX = closestX - 11;
					}
					else if(prevPlayerX > closestX)
					{
						prevPlayerX = closestX - 11;
					}
					
					if(hitsBottomWall(prevPlayerX, prevPlayerY))
					{						
						prevPlayerY = closestY - 11;
					}
					else if(prevPlayerY > closestY)
					{
						prevPlayerY = closestY - 11;
					}		
					
					if(hitsCenterLine(prevPlayerX, prevPlayerY))
					{						
						prevPlayerY = closestY + 11;
					}
					else if(prevPlayerY < closestY)
					{
						prevPlayerY = closestY + 11;
					}
					
					if(isNearPuck(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY))
					{
						int angle = angleBetween(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY);
						
						prevPuckX = prevPlayerX + ((25 * sinFixed(90 - angle)) >> 14);
						prevPuckY = prevPlayerY + ((25 * sinFixed(angle)) >> 14);
						
						puckAngle = (angle + puckAngle) / 2;
					}
				}
				else
				{
					// Free contact: a mallet at (120, 200) and a puck at (120, 180) give bearing
					// 270, so the puck is placed at (120, 175) and sent straight up.
					int angle = angleBetween(prevPlayerX, prevPlayerY, prevPuckX, prevPuckY);
					
					puckAngle = angle;
					
					prevPuckX = prevPlayerX + ((25 * sinFixed(90 - angle)) >> 14);
					prevPuckY = prevPlayerY + ((25 * sinFixed(angle)) >> 14);
				}
			}
			else if(aiHit)
			{
				// AI only: the same four cases as for the player, applied to the AI's mallet.
				boolean puckInCorner = false, aiInCorner = false;
				
				if(hitsLeftWall(prevPuckX, prevPuckY) || hitsRightWall(prevPuckX, prevPuckY) || hitsBottomWall(prevPuckX, prevPuckY) || hitsTopWall(prevPuckX, prevPuckY))
				{
					puckInCorner = true;
				}
				
				if(hitsLeftWall(prevAiX, prevAiY) || hitsRightWall(prevAiX, prevAiY) || hitsBottomWall(prevAiX, prevAiY) || hitsTopWall(prevAiX, prevAiY))
				{
					aiInCorner = true;
				}
				
				if(puckInCorner && aiInCorner)
				{
					if(hitsLeftWall(prevAiX, prevAiY))
					{							
						prevAiX = closestX + 11;						
					}	
					else if(prevAiX < closestX)
					{
						prevAiX = closestX + 11;
					}
									
					if(hitsRightWall(prevAiX, prevAiY))
					{						
						prevAiX = closestX - 11;
					}
					else if(prevAiX > closestX)
					{
						prevAiX = closestX - 11;
					}
					
					if(hitsBottomWall(prevAiX, prevAiY))
					{
						prevAiY = closestY - 11;
					}
					else if(prevAiY > closestY)
					{
						prevAiY = closestY - 11;
					}
					
					if(hitsCenterLine(prevAiX, prevAiY))
					{
						prevAiY = closestY - 11;
					}	
					else if(prevAiY > closestY)
					{
						prevAiY = closestY - 11;
					}
					
					if(isNearPuck(prevAiX, prevAiY, prevPuckX, prevPuckY))
					{
						int angle = angleBetween(prevPuckX, prevPuckY, prevAiX, prevAiY);
						
						prevAiX = prevPuckX + ((25 * sinFixed(90 - angle)) >> 14);
						prevAiY = prevPuckY + ((25 * sinFixed(angle)) >> 14);
						
						puckAngle = (angle + puckAngle) / 2;
					}
				}
				else if(puckInCorner)
				{
					if(isNearPuck(prevAiX, prevAiY, prevPuckX, prevPuckY))
					{
						int angle = angleBetween(prevPuckX, prevPuckY, prevAiX, prevAiY);
						
						prevAiX = prevPuckX + ((25 * sinFixed(90 - angle)) >> 14);
						prevAiY = prevPuckY + ((25 * sinFixed(angle)) >> 14);
						
						puckAngle = (angle + puckAngle) / 2;
					}
				}
				else if(aiInCorner)
				{
					if(hitsLeftWall(prevAiX, prevAiY))
					{							
						prevAiX = closestX + 11;						
					}	
					else if(prevAiX < closestX)
					{
						prevAiX = closestX + 11;
					}
									
					if(hitsRightWall(prevAiX, prevAiY))
					{						
						prevAiX = closestX - 11;
					}
					else if(prevAiX > closestX)
					{
						prevAiX = closestX - 11;
					}
					
					if(hitsBottomWall(prevAiX, prevAiY))
					{
						prevAiY = closestY - 11;
					}
					else if(prevAiY > closestY)
					{
						prevAiY = closestY - 11;
					}
					
					if(hitsCenterLine(prevAiX, prevAiY))
					{
						prevAiY = closestY - 11;
					}	
					else if(prevAiY > closestY)
					{
						prevAiY = closestY - 11;
					}
					
					if(isNearPuck(prevAiX, prevAiY, prevPuckX, prevPuckY))
					{
						int angle = angleBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
						
						prevPuckX = prevAiX + ((25 * sinFixed(90 - angle)) >> 14);
						prevPuckY = prevAiY + ((25 * sinFixed(angle)) >> 14);
						
						puckAngle = (angle + puckAngle) / 2;
					}
				}
				else
				{
					int angle = angleBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
					
					puckAngle = angle;
					
					// Free AI contact places the puck 24 pixels from the AI mallet rather than 25.
					prevPuckX = prevAiX + ((24 * sinFixed(90 - angle)) >> 14);
					prevPuckY = prevAiY + ((24 * sinFixed(angle)) >> 14);
				}
			}
			
			// The AI charge grows 4 per frame up to 32 while a decision is pending and the puck is
			// in the upper half; the decision lapses, with the charge reset, after 30 frames or
			// once the puck crosses.
			if(shotDecided)
			{
				shotFrames++;
				
				if(prevPuckY <= 160 && shotFrames <= 30)
				{
					aiCharge += (aiCharge < 32) ?  4 : 0;
				}			
				else
				{
					shotDecided = false;	
					shotFrames = 0;
					aiCharge = 0;
				}
			}
			else
				aiCharge += (aiCharge < 32) ?  4 : 0;
			
			// Read when the next goal state starts, to decide who scores.
			if(prevPuckY < 160)
			{
				playerOnOwnSide = false;
			}
			else
			{
				playerOnOwnSide = true;
			}
			
			// check power up collected
			if(powerUpType == 0 && powerUpActive && isNearPuck(powerUpSpots[powerUpCount][0], powerUpSpots[powerUpCount][1], prevPuckX, prevPuckY))
			{					
				// The collected type comes from the shuffled order, and the index moves on,
				// wrapping after 5.
				powerUpType = (byte)powerUpOrder[powerUpIndex];
				powerUpIndex++;
				powerUpIndex = (powerUpIndex  % 5);
				
				powerUpTimer = 0;	
				powerUpActive = false;
				
				// The owner is the side the effect acts on: when the player touched last, CLOSE
				// goes to the player (owner 1) and every other type to the AI (owner 2); when the
				// AI touched last, the reverse.
				if(!straightShot)
				{
					if(powerUpType != 2)
						powerUpOwner = 1;
					else
						powerUpOwner = 2;
				}
				else
				{
					if(powerUpType == 2)
						powerUpOwner = 1;
					else
						powerUpOwner = 2;
				}	
				
				soundPlayer.play(soundFiles[2], 2);
				soundPlayer.resume();
			}			
			
			// Commit the finished positions for paint.
			playerX = prevPlayerX;
			playerY = prevPlayerY;
			
			puckX = prevPuckX;
			puckY = prevPuckY;
			
			aiX = prevAiX;
			aiY = prevAiY;
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Sets the current screen state 
	 * @param state
	 */
	private void setScreenState(byte state) {
		// Each case resets what the new screen needs before screenState changes, so the next
		// update and paint see a ready screen.
		switch (state) {
		
		// logo screen
		case 0:
			tickCount = 0;
			break;
			
		// splash screen
		case 1:
			soundPlayer.play(soundFiles[0], 0);			
			soundPlayer.resume();
			tickCount = 0;
			break;
			
		// menu screen
		case 2:					
			// Starting and then stopping the splash tune leaves the menu silent.
			soundPlayer.play(soundFiles[0], 0);
			soundPlayer.stop();
			menuSelection = 0;
			tickCount = 0;
			setSubScreen((byte) 0);
			break;
			
		// game play screen
		case 3:
			// A new game zeroes scores and the power up cycle, shuffles the power up order and
			// serves through setOverlay(0).
			soundPlayer.pause();
			
			powerUpIndex = 0;
			powerUpCount = 0;
			tickCount  = 0;
			aiScore = 0;
			playerScore = 0;
			
			try
			{			
				powerUpOrder = new int[5];
				byte[] types = {1, 2, 3, 4, 5};
				
				int size = 5;
			
				// random order of the power ups
				for(int i = 0; i < 5; i++)
				{
					// Shuffle by swap: a random pick among the first size entries is taken, then
					// swapped to the end and excluded. With pick 3 at size 5, type 4 comes first
					// and types becomes {1, 2, 3, 5, 4} with size 4.
					int pick = Math.abs(random.nextInt()) % size;
					
					powerUpOrder[i] = types[pick];
					
					size--;
					
					byte picked = types[pick];
					types[pick] = types[size];
					types[size] = picked;
				}				
			}
			catch(Exception ex){
				System.out.println(" ex " + ex);
			}
			
			setOverlay((byte) 0);
			break;
			
		default:
			break;
		}
		
		screenState = state;
	}

	private void setSubScreen(byte state) {
		switch(state)
		{
			// main menu
			case 0:
				// Restarts the arrow bob from zero for the main menu.
				playerAngle = 0;
				playerDistance = 0;
				// menu items
				menuItemCount = 6;		
				tournamentMode = false;
				break;
				
			// help
			case 3:
				// Help opens on page 0 of 8.
				powerUpCount = 8;
				powerUpIndex = 0;
				break;
				
			// settings
			case 4:
				menuSelection = 0;
				break;	
				
			default:
				break;
		}	
		
		subScreenState = state;
	}
	
	private void setOverlay(byte state)
	{
		switch(state)
		{
		// Serve: the puck is set at rest at (120, 180), in the player's half, with the mallets at
		// (120, 280) and (120, 80); strike, aim, tail and shot state are cleared and play resumes.
		case 0:
			tickCount = 0;
			
			// game variables
			puckX = gameWidth >> 1;
			puckY = (gameHeight >> 1) + 20;
			puckAngle = 180;
			acceleration = 8;
			speed = 0;
			maxSpeed = 8;		
			
			playerX = 120;
			playerY = 280;
			
			aiX = 120;
			aiY = 80;

			playerCharge = 0;
			playerAngle = 0;
			playerDistance = 0;
			playerStrikePower = 0;
			playerStrikeDx = 0;
			playerStrikeDy = 0;			
			
			shotDecided = false;
			shotFrames = 0;
			
			aiAngle = 0;
			aiDistance = 0;
			aiStrikePower = 0;
			aiStrikeDx = 0;
			aiStrikeDy = 0;	
			
			playerAngleMin = 0;
			playerAngleMax = 0;
			aiAngleMin = 0;
			aiAngleMax = 0;
			
			aiAngleReversing = false;
			playerAngleReversing = false;
			
			playerTrail.setSize(0);
			aiTrail.setSize(0);
			
			straightShot = false;
			bangShot = false;
			
			powerUpTimer = 0;	
				
			gameRunning = true;
			
			// Statuses are cleared directly first so the setter calls below start from 0 and not
			// from a goal state.
			playerStatus = 0;
			aiStatus = 0;
			setPlayerStatus((byte) 0);
			setAiStatus((byte) 0);						
			break;			
			
		// The end-of-match overlay restarts tickCount for its 30-frame prompt delay.
		case 1:
			tickCount = 0;
			break;
			
		default:
			break;
		}	
		
		overlayState = state;
	}
	
	/**
	 * Applies the side effects of entering a player status and then stores it; the move code in
	 * updateGame relies on the anchors, angles and distances set here.
	 */
	private void setPlayerStatus(byte status)
	{
		switch(status)
		{
		// Aim around the stopped puck at the player's current distance and bearing.
		case 2:
			anchorX = prevPuckX;
			anchorY = prevPuckY;
			
			playerAngle = angleBetween(prevPuckX, prevPuckY, prevPlayerX, prevPlayerY);				
			playerDistance = distanceBetween(puckX, puckY, playerX, playerY);
			break;
			
		// Strike start: the tail restarts at the current spot, fire counts as held, and strike
		// power grows by 12 per press while under 24, so 0 becomes 12 and 4 becomes 16.
		case 3:
			tempPoint[0] = prevPlayerX;
			tempPoint[1] = prevPlayerY;
			playerTrail.setSize(0);
			playerTrail.addElement(tempPoint);
			
			playerHolding = true;
			playerStrikePower += (playerStrikePower < 24) ? 12 : 0;
			break;
			
		case 4:
			playerTrail.setSize(0);
			
			playerHolding = false;
			
			// Home is (120, 260), or (130, 260) when the player sits straight below the puck at
			// bearing 90; the angle and distance from home then drive the return in status 4.
			if(angleBetween(prevPuckX, prevPuckY, prevPlayerX, prevPlayerY) == 90)
			{
				anchorX = 130;
				anchorY = 260;
			}
			else
			{
				anchorX = 120;
				anchorY = 260;
			}
			playerAngle = angleBetween(anchorX, anchorY, prevPlayerX, prevPlayerY);				
			playerDistance = distanceBetween(anchorX, anchorY, prevPlayerX, prevPlayerY);
			break;
			
		case 5:
			playerTrail.setSize(0);
			
			// Only the first entry to the goal state scores; the AI gets the point when the puck
			// was in the lower half. Any power up is cleared and the mallet retreats towards (120,
			// 260).
			if(playerStatus != 5)
			{
				if(playerOnOwnSide)
				{	
					aiScore++;
					soundPlayer.play(soundFiles[3], 3);					
					soundPlayer.resume();
					
					menuSelection = 0;
					tickCount  = 0;
				}	
				
				powerUpType = 0;
				powerUpOwner = 0;
				powerUpActive = false;
				
				anchorX = 120;
				anchorY = 260;
				playerAngle = angleBetween(anchorX, anchorY, prevPlayerX, prevPlayerY);	
				playerDistance = distanceBetween(anchorX, anchorY, prevPlayerX, prevPlayerY);
			}		
			break;
			
		default:
			break;
		}
		
		playerStatus = status;
	}
	
	private void setAiStatus(byte status)
	{
		switch(status)
		{
		// AI aim, set up like the player's status 2.
		case 2:
			aiAnchorX = prevPuckX;
			aiAnchorY = prevPuckY;
			
			aiAngle = angleBetween(prevPuckX, prevPuckY, prevAiX, prevAiY);				
			aiDistance = distanceBetween(prevPuckX, prevPuckY, prevAiX, prevAiY);
			break;
			
		// AI strike start: strike power grows like the player's.
		case 3:
			menuScrollDown = true;
			aiStrikePower += (aiStrikePower < 24) ?  12 : 0;
			break;
			
		case 4:
			aiTrail.setSize(0);
			
			menuScrollDown = false;
			
			// With the AI exactly above the puck, the anchor shifts to x 110 instead of 120.
			if(angleBetween(prevPuckX, prevPuckY, prevAiX, prevAiY) == 270)
			{
				aiAnchorX = 110;
				aiAnchorY = 80;
			}
			else
			{
				aiAnchorX = 120;
				aiAnchorY = 80;
			}
			aiAngle = angleBetween(aiAnchorX, aiAnchorY, prevAiX, prevAiY);				
			// distanceAlongAngle measures along the bearing using the larger axis difference.
			aiDistance = distanceAlongAngle(aiAnchorX, aiAnchorY, prevAiX, prevAiY, aiAngle);			
			break;
			
		case 5:
			aiTrail.setSize(0);
			
			if(aiStatus != 5)
			{
				// The player gets the point when the puck was in the upper half.
				if(!playerOnOwnSide)
				{
					playerScore++;
					soundPlayer.play(soundFiles[3], 3);					
					soundPlayer.resume();
					
					menuSelection = 0;
					tickCount  = 0;
				}	
				
				powerUpType = 0;
				powerUpOwner = 0;
				powerUpActive = false;
				
				aiAnchorX = 120;
				aiAnchorY = 80;
				aiAngle = angleBetween(aiAnchorX, aiAnchorY, prevAiX, prevAiY);				
				aiDistance = distanceAlongAngle(aiAnchorX, aiAnchorY, prevAiX, prevAiY, aiAngle);
			}			
			break;
			
		default:
			break;
		}
		
		aiStatus = status;
	}	
	
	/**
	 * Moves the player around the puck while following it
	 */
	private void followPuck() {
		anchorX = prevPuckX;
		anchorY = prevPuckY;
		
		playerAngle = angleBetween(prevPuckX, prevPuckY, prevPlayerX, prevPlayerY);				
		playerDistance = distanceBetween(prevPuckX, prevPuckY, prevPlayerX, prevPlayerY);
		
		// The player only moves while more than 50 pixels from the puck; each frame it orbits the
		// puck towards a preferred bearing chosen by the puck's column (x under 80, 80 to 160,
		// over 160) and row band (y under 220, 220 to 270, over 270).
		if(playerDistance > 50)
		{
			// Inside the 90-degree zone around the target the angle steps one degree towards it,
			// and on the target it sets the sweep range; outside the zone it swings 2 degrees per
			// frame, wrapping at 0 and 360. For a puck at (120, 200) the target is 90, straight
			// below the puck.
			if(prevPuckX < 80)
			{
				if(prevPuckY < 220)
				{  
					if(playerAngle >= 0 && playerAngle <= 90)
					{
						if(playerAngle > 45)
							stepAngleDown(45);
						else if(playerAngle < 45)
							stepAngleUp(45);
						else
							setAngleRange(playerAngle);
					}
					else if(playerAngle <= 270)
					{
						playerAngle  -= 2;
						playerAngle = playerAngle < 0 ? 360 + playerAngle : playerAngle;
					}
					else
					{
						playerAngle += 2;
						playerAngle = playerAngle % 360;
					}
				}
				else if(prevPuckY >= 220 && prevPuckY <= 270)
				{
					if(playerAngle >= 0 && playerAngle <= 90)
					{
						if(playerAngle > 45)
							stepAngleDown(45);
						else if(playerAngle < 45)
							stepAngleUp(45);
						else
							setAngleRange(playerAngle);
					}
					else if(playerAngle <= 270)
					{
						playerAngle  -= 2;
						playerAngle = playerAngle < 0 ? 360 + playerAngle : playerAngle;
					}
					else
					{
						playerAngle += 2;
						playerAngle = playerAngle % 360;
					}
				}
				else if(prevPuckY > 270)
				{
					if(playerAngle >= 270 && playerAngle <= 360)
					{
						if(playerAngle < 315)
							stepAngleUp(315);
						else if(playerAngle > 315)
							stepAngleDown(315);
						else if(playerAngle == 315)
							setAngleRange(playerAngle);
					}
					else if(playerAngle < 90)
					{
						playerAngle  -= 2;
						playerAngle = playerAngle < 0 ? 360 + playerAngle : playerAngle;
					}
					else
					{
						playerAngle += 2;
						playerAngle = playerAngle % 360;
					}
				}
			}
			else if(prevPuckX >= 80 && prevPuckX <= 160)
			{
				if(prevPuckY < 220)
				{  
					if(playerAngle >= 45 && playerAngle <= 135)
					{
						if(playerAngle < 90)
							stepAngleUp(90);
						else if(playerAngle > 90)
							stepAngleDown(90);
						else if(playerAngle == 90)
							setAngleRange(playerAngle);
					}
					else if(playerAngle <= 270)
					{
						playerAngle  -= 2;
						playerAngle = playerAngle < 0 ? 360 + playerAngle : playerAngle;
					}
					else
					{
						playerAngle += 2;
						playerAngle = playerAngle % 360;
					}
				}
				else if(prevPuckY >= 220 && prevPuckY <= 270)
				{
					if(playerAngle >= 45 && playerAngle <= 135)
					{
						if(playerAngle < 90)
							stepAngleUp(90);
						else if(playerAngle > 90)
							stepAngleDown(90);
						else if(playerAngle == 90)
							setAngleRange(playerAngle);
					}
					else if(playerAngle <= 270)
					{
						playerAngle  -= 2;
						playerAngle = playerAngle < 0 ? 360 + playerAngle : playerAngle;
					}
					else
					{
						playerAngle += 2;
						playerAngle = playerAngle % 360;
					}
				}
				else if(prevPuckY > 270)
				{
					if(playerAngle >= 225 && playerAngle <= 315)
					{
						if(playerAngle < 270)
							stepAngleUp(270);
						else if(playerAngle > 270)
							stepAngleDown(270);
						else if(playerAngle == 270)
							setAngleRange(playerAngle);
					}
					else if(playerAngle <= 90)
					{
						playerAngle  -= 2;
						playerAngle = playerAngle < 0 ? 360 + playerAngle : playerAngle;
					}
					else
					{
						playerAngle += 2;
						playerAngle = playerAngle % 360;
					}
				}
			}	
			else if(prevPuckX > 160)
			{
				if(prevPuckY < 220)
				{  
					if(playerAngle >= 90 && playerAngle <= 180)
					{
						if(playerAngle  < 135)
							stepAngleUp(135);
						else if(playerAngle > 135)
							stepAngleDown(135);
						else if(playerAngle == 135)
							setAngleRange(playerAngle);
					}
					else if(playerAngle >= 90)
					{
						playerAngle  -= 2;
						playerAngle = playerAngle < 0 ? 360 + playerAngle : playerAngle;
					}
					else
					{
						playerAngle += 2;
						playerAngle = playerAngle % 360;
					}
				}
				else if(prevPuckY >= 220 && prevPuckY <= 270)
				{
					if(playerAngle >= 90 && playerAngle <= 180)
					{
						if(playerAngle  < 135)
							stepAngleUp(135);
						else if(playerAngle > 135)
							stepAngleDown(135);
						else if(playerAngle == 135)
							setAngleRange(playerAngle);
					}
					else if(playerAngle >= 90)
					{
						playerAngle  -= 2;
						playerAngle = playerAngle < 0 ? 360 + playerAngle : playerAngle;
					}
					else
					{
						playerAngle += 2;
						playerAngle = playerAngle % 360;
					}
				}
				else if(prevPuckY > 270)
				{
					if(playerAngle >= 180 && playerAngle <= 270)
					{
						if(playerAngle < 225)
							stepAngleUp(225);
						else if(playerAngle > 225)
							stepAngleDown(225);
						else if(playerAngle == 225)
							setAngleRange(playerAngle);
					}
					else if(playerAngle > 270)
					{
						playerAngle  -= 2;
						playerAngle = playerAngle < 0 ? 360 + playerAngle : playerAngle;
					}
					else
					{
						playerAngle += 2;
						playerAngle = playerAngle % 360;
					}
				}
			}
			
			// Keeps the distance and applies the new angle.
			prevPlayerX = anchorX + ((playerDistance * sinFixed(90 - playerAngle)) >> 14);
			prevPlayerY = anchorY + ((playerDistance * sinFixed(playerAngle)) >> 14);
		}
		
		// The clamps below run even when the player did not orbit, keeping it inside the walls and
		// at least 11 pixels below the centre line.
		if(hitsLeftWall(prevPlayerX, prevPlayerY))
		{				
			prevPlayerX = closestX + 11;
		}	
		else if(prevPlayerX < closestX)
		{
			prevPlayerX = closestX + 11;
		}
					
		if(hitsRightWall(prevPlayerX, prevPlayerY))
		{						
			prevPlayerX = closestX - 11;
		}
		else if(prevPlayerX > closestX)
		{
			prevPlayerX = closestX - 11;
		}
		
		if(hitsBottomWall(prevPlayerX, prevPlayerY))
		{
			prevPlayerY = closestY - 11;
		}
		else if(prevPlayerY > closestY)
		{
			prevPlayerY = closestY - 11;
		}
		
		// Returning here skips the second centre-line test, which would clamp again.
		if(hitsCenterLine(prevPlayerX, prevPlayerY))
		{
			prevPlayerY = closestY + 11;
			return;
		}	
		
		if(prevPlayerY < closestY)
		{
			prevPlayerY = closestY + 11;
		}	
	}
	
	/**
	 * Chooses the AI status while the puck is in the upper half: follow (1), strike (3), go home
	 * (4) or aim (2), from the puck's heading, the AI's bearing to the puck and its distance;
	 * later checks in the method override earlier ones.
	 */
	private void updateAiDecision() {
		if(!shotDecided && prevPuckY < 160  && (aiStatus != 5 || playerStatus != 5))
		{
			// Bearings from the puck to (80, 40) and (160, 40); with the puck at (120, 100) they
			// are 236 and 304, so a heading between them points up towards the top goal area.
			int puckLeft = angleBetween(prevPuckX, prevPuckY, 80, 40);	
			int puckRight = angleBetween(prevPuckX, prevPuckY, 160, 40);	
			int aiToPuck = angleBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
			
			// With that span, an AI at (120, 140), below the puck, has bearing 270 and follows
			// without setting the latch, so the choice is made again next frame; an AI at (120,
			// 60) has bearing 90, is 40 away and goes home, while more than 40 away it would
			// strike.
			if(puckAngle >= puckLeft && puckAngle <= puckRight)
			{
				// check if the ai is between the puck and its goal
				// The AI's bearing to the puck falls inside the same span, so the AI is already
				// between the puck and its goal and just follows.
				if(aiToPuck >= puckLeft && aiToPuck <= puckRight)
				{
					setAiStatus((byte) 1);
				}
				else
				{
					// check distance between ai and puck
					int distToPuck = distanceBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
					
					if(distToPuck > 40)
					{
						shotDecided = true;
						setAiStatus((byte) 3);
					}
					else
					{
						shotDecided = true;
						setAiStatus((byte) 4);
					}
				}
			}
			else
			{
				if(aiToPuck >= puckLeft && aiToPuck <= puckRight)
				{
					shotDecided = true;
					setAiStatus((byte) 1);
				}
				else
				{
					// check distance between ai and puck
					int distToPuck = distanceBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
					
					if(distToPuck > 40)
					{
						shotDecided = true;
						setAiStatus((byte) 3);
					}
					else
					{
						shotDecided = true;
						setAiStatus((byte) 4);
					}
				}
			}		
			
			// Puck above the AI, left of it and right of x 180: strike if the bearing is from 90
			// up to 135, otherwise aim.
			if(prevPuckY < prevAiY && prevPuckX < prevAiX && prevPuckX > 180)
			{				
				if(aiToPuck >= 90 && aiToPuck < 135)
				{
					shotDecided = true;
					setAiStatus((byte) 3);					
				}
				else
				{
					shotDecided = true;
					setAiStatus((byte) 2);					
				}
			}
			
			// A slow puck ends in a strike, overriding the choices above.
			if(speed < 2)
			{
				shotDecided = true;
				setAiStatus((byte) 3);
			}
		}
	}

	/**
	 * Moves the AI for its current status, matching the player code in updateGame but kept in the
	 * upper half.
	 */
	private void updateAiPosition() {
		
		// update ai angle and distance		
		switch(aiStatus)
		{
		// Follows the puck unless its y is over 280, then goes home.
		case 0:
			setAiStatus((byte) 1);
			if(prevPuckY > 280)
			{
				setAiStatus((byte) 4);
				return;
			}
			break;
		
		case 1:
			
			if(speed <= 0)
			{
				setAiStatus((byte) 4);
				return;
			}
			
			aiAnchorX = prevPuckX;
			aiAnchorY = prevPuckY;
			
			aiAngle = angleBetween(prevPuckX, prevPuckY, prevAiX, prevAiY);				
			aiDistance = distanceBetween(prevPuckX, prevPuckY, prevAiX, prevAiY);
			
			// Orbit only when 50 pixels or more away; the targets mirror the player's, for example
			// 270, straight above the puck, for a puck in the middle column with y over 120.
			if(aiDistance >= 50)
			{
				if(prevPuckX < 80)
				{
					if(prevPuckY > 120)
					{
						if(aiAngle >= 270 && aiAngle <= 360)
						{
							if(aiAngle < 315)
								stepAiAngleUp(315);
							else if(aiAngle > 315)
								stepAiAngleDown(315);
							else if(aiAngle == 315)
								setAiAngleRange(315);
						}
						else if(aiAngle < 90)
						{
							aiAngle  -= 2;
							aiAngle = aiAngle < 0 ? 360 + aiAngle : aiAngle;
						}
						else
						{
							aiAngle += 2;
							aiAngle = aiAngle % 360;
						}
					}
					else if(prevPuckY >= 80 && prevPuckY <= 120)
					{
						if(aiAngle >= 270 && aiAngle <= 360)
						{
							if(aiAngle < 315)
								stepAiAngleUp(315);
							else if(aiAngle > 315)
								stepAiAngleDown(315);
							else if(aiAngle == 315)
								setAiAngleRange(315);
						}
						else if(aiAngle < 90)
						{
							aiAngle  -= 2;
							aiAngle = aiAngle < 0 ? 360 + aiAngle : aiAngle;
						}
						else
						{
							aiAngle += 2;
							aiAngle = aiAngle % 360;
						}
					}
					else if(prevPuckY < 80 && prevPuckY >= 0)
					{
						if(aiAngle >= 0 && aiAngle <= 90)
						{
							if(aiAngle < 45)
								stepAiAngleUp(45);
							else if(aiAngle > 45)
								stepAiAngleDown(45);
							else if(aiAngle == 45)
								setAiAngleRange(45);
						}
						else if(aiAngle <= 270)
						{
							aiAngle  -= 2;
							aiAngle = aiAngle < 0 ? 360 + aiAngle : aiAngle;
						}
						else
						{
							aiAngle += 2;
							aiAngle = aiAngle % 360;
						}
					}
				}
				else if(prevPuckX >= 80 && prevPuckX <= 160)
				{
					if(prevPuckY > 120)
					{
						if(aiAngle >= 225 && aiAngle <= 315)
						{
							if(aiAngle < 270)
								stepAiAngleUp(270);
							else if(aiAngle > 270)
								stepAiAngleDown(270);
							else if(aiAngle == 270)
								setAiAngleRange(270);
						}
						else if(aiAngle < 90)
						{
							aiAngle  -= 2;
							aiAngle = aiAngle < 0 ? 360 + aiAngle : aiAngle;
						}
						else
						{
							aiAngle += 2;
							aiAngle = aiAngle % 360;
						}
					}
					else if(prevPuckY > 80 && prevPuckY <= 120)
					{
						if(aiAngle >= 225 && aiAngle <= 315)
						{
							if(aiAngle < 270)
								stepAiAngleUp(270);
							else if(aiAngle > 270)
								stepAiAngleDown(270);
							else if(aiAngle == 270)
								setAiAngleRange(270);
						}
						else if(aiAngle < 90)
						{
							aiAngle  -= 2;
							aiAngle = aiAngle < 0 ? 360 + aiAngle : aiAngle;
						}
						else
						{
							aiAngle += 2;
							aiAngle = aiAngle % 360;
						}
					}
					else if(prevPuckY <= 80 && prevPuckY >= 0)
					{
						if(aiAngle >= 45 && aiAngle<= 135)
						{
							if(aiAngle < 90)
								stepAiAngleUp(90);
							else if(aiAngle > 90)
								stepAiAngleDown(90);
							else if(aiAngle == 90)
								setAiAngleRange(90);
						}
						else if(aiAngle <= 270)
						{
							aiAngle  -= 2;
							aiAngle = aiAngle < 0 ? 360 + aiAngle : aiAngle;
						}
						else
						{
							aiAngle += 2;
							aiAngle = aiAngle % 360;
						}
					}
				}
				else if(prevPuckX > 160)
				{
					if(prevPuckY > 120)
					{
						if(aiAngle >= 180 && aiAngle <= 270)
						{
							if(aiAngle < 225)
								stepAiAngleUp(225);
							else if(aiAngle > 225)
								stepAiAngleDown(225);
							else if(aiAngle == 225)
								setAiAngleRange(225);
						}
						else if(aiAngle <= 360)
						{
							aiAngle  -= 2;
							aiAngle = aiAngle < 0 ? 360 + aiAngle : aiAngle;
						}
						else
						{
							aiAngle += 2;
							aiAngle = aiAngle % 360;
						}
					}
					else if(prevPuckY > 80 && prevPuckY <= 120)
					{
						if(aiAngle >= 180 && aiAngle <= 270)
						{
							if(aiAngle < 225)
								stepAiAngleUp(225);
							else if(aiAngle > 225)
								stepAiAngleDown(225);
							else if(aiAngle == 225)
								setAiAngleRange(225);
						}
						else if(aiAngle <= 360)
						{
							aiAngle  -= 2;
							aiAngle = aiAngle < 0 ? 360 + aiAngle : aiAngle;
						}
						else
						{
							aiAngle += 2;
							aiAngle = aiAngle % 360;
						}
					}
					else if(prevPuckY <= 80 && prevPuckY >= 0)
					{
						if(aiAngle >= 90 && aiAngle <= 180)
						{
							if(aiAngle < 135)
								stepAiAngleUp(135);
							else if(aiAngle > 135)
								stepAiAngleDown(135);
							else if(aiAngle == 135)
								setAiAngleRange(135);
						}
						else 
						{
							if(aiAngle > 0)
							{
								aiAngle += 2;
								aiAngle = aiAngle  % 360;
							}
							else
							{
								aiAngle -= 2;
								aiAngle = aiAngle < 0 ? 360 + aiAngle : aiAngle;
							}
						}
					}				
				}
				
				// Polar placement around the puck.
				prevAiX = aiAnchorX + ((aiDistance * sinFixed(90 - aiAngle)) >> 14);
				prevAiY = aiAnchorY + ((aiDistance * sinFixed(aiAngle)) >> 14);
				
				// bouncing off walls
				if(hitsLeftWall(prevAiX, prevAiY))
				{				
					prevAiX = closestX + 11;
				}	
				else if(prevAiX < closestX)
				{
					prevAiX = closestX + 11;
				}
							
				if(hitsRightWall(prevAiX, prevAiY))
				{						
					prevAiX = closestX - 11;
				}
				else if(prevAiX > closestX)
				{
					prevAiX = closestX - 11;
				}
				
				if(hitsTopWall(prevAiX, prevAiY))
				{						
					prevAiY = closestY + 11;
				}
				else if(prevAiY < closestY)
				{
					prevAiY = closestY + 11;
				}
					
				// Touching the centre line or going lower puts the AI at y 141, 11 pixels above
				// the line at 152.
				if(hitsCenterLine(prevAiX, prevAiY))
				{
					prevAiY = closestY - 11;
					return;
				}	
				else if(prevAiY > closestY)
				{
					prevAiY = closestY - 11;
				}	
			}
			return;
			
		// Aim sweep around the stopped puck, as in player status 2.
		case 2:
			aiAnchorX = prevPuckX;
			aiAnchorY = prevPuckY;				
			
			// update ai angle
			if(aiAngleReversing)
			{
				if(aiAngle > aiAngleMin)
				{
					aiAngle--;			
				}
				else
				{
					aiAngle = aiAngleMin;
					aiAngleReversing = false;
				}
			}
			else if(aiAngle < aiAngleMax)
			{
				aiAngle++;
			}
			else
			{
				aiAngle = aiAngleMax;
				aiAngleReversing = true;
			}
			
			prevAiX = aiAnchorX + ((aiDistance * sinFixed(90 - aiAngle)) >> 14);
			prevAiY = aiAnchorY + ((aiDistance * sinFixed(aiAngle)) >> 14);
			return;
			
		// Strike: a tail point first, then a step of aiStrikePower towards the puck.
		case 3:
			int[] trailPoint = new int[2];
			trailPoint[0] = prevAiX;
			trailPoint[1] = prevAiY;
			aiTrail.addElement(trailPoint);
			
			// An invisible AI homes in on the puck without striking it.
			if(powerUpType == 4 && powerUpOwner == 2)
			{
				// transparent
				if(!isNearPuck(prevAiX, prevAiY, prevPuckX, prevPuckY))
				{
					int angle = angleBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
					
					aiStrikeDx = (aiStrikePower * sinFixed(90 - angle)) >> 14;
					aiStrikeDy = (aiStrikePower * sinFixed(angle)) >> 14;
				}
				
				prevAiX += aiStrikeDx;
				prevAiY += aiStrikeDy;
				
				// Reaching the centre band or a y over 142 ends the invisible homing at y 142 and
				// sends the AI home.
				if(hitsCenterLine(prevAiX, prevAiY))
				{
					prevAiY = 142;
					menuScrollDown = false;
					aiStrikePower = 4;
					setAiStatus((byte) 4);
				}
				else if(prevAiY > 142)
				{
					prevAiY = 142;
					menuScrollDown = false;
					aiStrikePower = 4;
					setAiStatus((byte) 4);
				}
				
				if(hitsLeftWall(prevAiX, prevAiY))
				{
					prevAiX = closestX + 11;
				}
				else if(prevAiX < closestX)
				{
					prevAiX = closestX + 11;
				}
				
				if(hitsRightWall(prevAiX, prevAiY))
				{
					prevAiX = closestX - 11;
				}
				else if(prevAiX > closestX)
				{
					prevAiX = closestX - 11;
				}
				
				if(hitsTopWall(prevAiX, prevAiY))
				{
					prevAiY = closestY + 11;
					return;
				}
				
				if(prevAiY < closestY)
				{
					prevAiY = closestY + 11;
					return;
				}
				break;
			}
			
			int angle = angleBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
			
			aiStrikeDx = (aiStrikePower * sinFixed(90 - angle)) >> 14;
			aiStrikeDy = (aiStrikePower * sinFixed(angle)) >> 14;
			
			// Contact shortening and launch work as in the player's strike, with the AI's charge
			// setting maxSpeed and straightShot cleared to mark the AI as last to touch.
			if(isNearPuck(prevAiX + aiStrikeDx, prevAiY + aiStrikeDy, prevPuckX, prevPuckY))
			{
				int closeDist = distanceBetween(prevAiX + aiStrikeDx, prevAiY + aiStrikeDy, prevPuckX, prevPuckY);
				aiStrikeDx = ((aiStrikePower - (24 - closeDist)) * sinFixed(90 - angle)) >> 14;
				aiStrikeDy = ((aiStrikePower - (24 - closeDist)) * sinFixed(angle)) >> 14;
				
				aiStrikePower = 4;
				menuScrollDown = false;
				
				puckAngle = angleBetween(prevAiX, prevAiY, prevPuckX, prevPuckY);
				aiAngle = (puckAngle + 180) % 360;
				
				maxSpeed = (4 + aiCharge) < 20 ? (4 + aiCharge) : 20;
				
				prevAiX += aiStrikeDx;
				prevAiY += aiStrikeDy;
				
				setAiStatus((byte) 4);
				playHitSound = true;
				
				straightShot = false;
				bangShot = false;
				break;
			}
			
			prevAiX += aiStrikeDx;
			prevAiY += aiStrikeDy;
			
			if(hitsCenterLine(prevAiX, prevAiY))
			{
				prevAiY = 142;
				menuScrollDown = false;
				aiStrikePower = 4;
				setAiStatus((byte) 4);
			}
			else if(prevAiY > 142)
			{
				prevAiY = 142;
				menuScrollDown = false;
				aiStrikePower = 4;
				setAiStatus((byte) 4);
			}
			
			if(hitsLeftWall(prevAiX, prevAiY))
			{
				prevAiX = closestX + 11;
			}
			else if(prevAiX < closestX)
			{
				prevAiX = closestX + 11;
			}
			
			if(hitsRightWall(prevAiX, prevAiY))
			{
				prevAiX = closestX - 11;
			}
			else if(prevAiX > closestX)
			{
				prevAiX = closestX - 11;
			}
			
			if(hitsTopWall(prevAiX, prevAiY))
			{
				prevAiY = closestY + 11;
				break;
			}
			
			if(prevAiY < closestY)
			{
				prevAiY = closestY + 11;
			}
			return;
			
		// Returning home: the distance is re-measured as a straight line after placement and then
		// reduced by 2 or 8.
		case 4:
			// update ai distance
			prevAiX = aiAnchorX + ((aiDistance * sinFixed(90 - aiAngle)) >> 14);
			prevAiY = aiAnchorY + ((aiDistance * sinFixed(aiAngle)) >> 14);
			
			aiDistance = distanceBetween(aiAnchorX, aiAnchorY, prevAiX, prevAiY);		
			
			if(speed <= 0)
				aiDistance -= 2;
			else
				aiDistance -= 8;
			
			if(aiDistance < 0)
			{
				aiDistance = 0;
				
				if(aiStatus != 5)
				{	
					// Sweep bounds are bearings from the puck to points on the top wall line at y
					// 50.
					if(speed <= 0)
					{
						if(prevPuckX < 80)
						{
							aiAngleMin = angleBetween(prevPuckX, prevPuckY, 90, 50);
							aiAngleMax = angleBetween(prevPuckX, prevPuckY, 204, 50);
						}
						else if(prevPuckX > 160)
						{
							aiAngleMin = angleBetween(prevPuckX, prevPuckY, 34, 50);
							aiAngleMax = angleBetween(prevPuckX, prevPuckY, 14, 50);
						}
						else 
						{
							aiAngleMin = angleBetween(prevPuckX, prevPuckY, 34, 50);
							aiAngleMax = angleBetween(prevPuckX, prevPuckY, 204, 50);
						}
						
						setAiStatus((byte) 2);
						return;
					}
					
					setAiStatus((byte) 0);
					return;
				}
			}
			break;
			
		// After a goal the AI drifts home 8 pixels per frame.
		case 5:	
			prevAiX = aiAnchorX + ((aiDistance * sinFixed(90 - aiAngle)) >> 14);
			prevAiY = aiAnchorY + ((aiDistance * sinFixed(aiAngle)) >> 14);
			
			aiDistance = distanceBetween(aiAnchorX, aiAnchorY, prevAiX, prevAiY);		
			
			aiDistance -= 8;
			
			if(aiDistance < 0)
			{
				aiDistance = 0;
			}	
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Moves playerAngle one degree up towards angle and never past it.
	 */
	private  void stepAngleUp(int angle)
	{
		if(playerAngle < angle)
		{
			playerAngle++;
		}					
	}
	
	private  void stepAngleDown(int angle)
	{
		if(playerAngle > angle)
		{
			playerAngle--;
		}					
	}
	
	/**
	 * AI versions of the two steps above.
	 */
	private  void stepAiAngleUp(int angle)
	{
		if(aiAngle < angle)
		{
			aiAngle++;
		}					
	}
	
	private  void stepAiAngleDown(int angle)
	{
		if(aiAngle > angle)
		{
			aiAngle--;
		}					
	}
	
	/**
	 * Gives each preferred bearing a 90-degree sweep centred on it; 0 or 360 gives min 315 and max
	 * 45.
	 */
	private  void setAngleRange(int angle)
	{
		if(angle == 45)
		{
			playerAngleMin = 0;
			playerAngleMax = 90;
		}
		else if(angle == 135)
		{
			playerAngleMin = 90;
			playerAngleMax = 180;
		}
		else if(angle == 225)
		{
			playerAngleMin = 180;
			playerAngleMax = 270;
		}
		else if(angle == 315)
		{
			playerAngleMin = 270;
			playerAngleMax = 360;
		}
		else if(angle == 90)
		{
			playerAngleMin = 45;
			playerAngleMax = 135;
		}
		else if(angle == 180)
		{
			playerAngleMin = 135;
			playerAngleMax = 225;
		}
		else if(angle == 270)
		{
			playerAngleMin = 225;
			playerAngleMax = 315;
		}
		else if(angle == 0 || angle == 360)
		{
			playerAngleMin = 315;
			playerAngleMax = 45;
		}			
	}
	
	/**
	 * Gives each AI bearing a 70-degree sweep centred on it, 35 either side.
	 */
	private  void setAiAngleRange(int angle)
	{
		if(angle == 45)
		{
			aiAngleMin = 10;
			aiAngleMax = 80;
		}
		else if(angle == 135)
		{
			aiAngleMin = 100;
			aiAngleMax = 170;
		}
		else if(angle == 225)
		{
			aiAngleMin = 190;
			aiAngleMax = 260;
		}
		else if(angle == 315)
		{
			aiAngleMin = 280;
			aiAngleMax = 350;
		}
		else if(angle == 90)
		{
			aiAngleMin = 55;
			aiAngleMax = 125;
		}
		else if(angle == 180)
		{
			aiAngleMin = 145;
			aiAngleMax = 215;
		}
		else if(angle == 270)
		{
			aiAngleMin = 235;
			aiAngleMax = 305;
		}
		else if(angle == 0 || angle == 360)
		{
			aiAngleMin = 325;
			aiAngleMax = 35;
		}			
	}
	
	/**
	 * exits the game
	 */
	private void exitGame() { 
		// run's loop checks this field each pass, so clearing it ends the loop after the current
		// frame.
		gameThread = null;
		
		midlet.exit();
	}

	/**
	 * Calculates distance between two points on screen
	 */
	private static int distanceBetween(int x1, int y1, int x2, int y2) {
		// Rounded to an int by integerSqrt; points 3 across and 4 down give 5.
		return integerSqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
	}
	
	/**
	 * Handles the key pressed in the game  
	 */
	protected final void keyPressed(int key) {
		
		// Ignored while the width is not 240, matching paint and run.
		if(getWidth() != gameWidth)
		{			
			return;
		}
		
		// -6 and -7 are stored as the left and right soft keys; star and pound below map onto them
		// as well.
		if(key == -6)
		{
			lastKeyAction = -6;
			return;
		}		
		else if(key == -7)
		{
			lastKeyAction = -7;
			return;
		}			
		else if(key == Canvas.KEY_NUM2)
		{
			lastKeyAction = 2;
			return;
		}
		else if(key == Canvas.KEY_NUM8)
		{
			lastKeyAction = 5;
			return;
		}		
		else if(key == Canvas.KEY_NUM4)
		{
			lastKeyAction = 3;
			return;
		}		
		else if(key == Canvas.KEY_NUM6)
		{
			lastKeyAction = 4;
			return;
		}	
		else if(key == Canvas.KEY_NUM5)
		{	
			lastKeyAction = 1;
			return;
		}	
		else if(key == Canvas.KEY_POUND)
		{					
			lastKeyAction = -7;
			return;
		}
		else if(key == Canvas.KEY_STAR)
		{
			lastKeyAction = -6;
			return;
		}
		else if(key == Canvas.KEY_NUM9)
		{
			return;
		}
		
		// Keys not matched above go through their game action and call back with the matching
		// number key, so a joystick UP ends as action 2.
		int gameAction = getGameAction(key); 
		
		switch (gameAction) {
			
		case Canvas.UP:			
			keyPressed(Canvas.KEY_NUM2);
			break;
			
		case Canvas.LEFT:
			keyPressed(Canvas.KEY_NUM4);
			break;
			
		case Canvas.RIGHT:
			keyPressed(Canvas.KEY_NUM6);
			break;
			
		case Canvas.DOWN:
			keyPressed(Canvas.KEY_NUM8);
			break;
			
		case Canvas.FIRE:
			keyPressed(Canvas.KEY_NUM5);
			break;			
			
		default:
			break;
		}
	}

	/**
	 * Handles the key released in the game  
	 */
	protected final void keyReleased(int key) {
		if(getWidth() != gameWidth)
		{			
			return;
		}
		
		// Releasing any key ends a charging strike, on the game thread at its next tick.
		keyReleasePending = true;
	}
	
	/**
	 * Handles the key repeated in the game  
	 */
	protected final void keyRepeated(int key) { 
		if(getWidth() != gameWidth)
		{			
			return;
		}
		
		// A repeated fire key during a strike keeps playerHolding set so the charge keeps growing.
		if(getGameAction(key) == Canvas.FIRE && playerStatus == 3)
		{
			playerHolding = true;
		}	
	}
	
	/**
	 * Toggles the sound setting and stores it
	 */
	private void toggleSound()
	{
		// Flips 0 and 1 and writes the store at once.
		settingsBytes[0] = (byte) (1 - settingsBytes[0]);
		saveSettings();
	}
	
	/**
	 * Game loop
	 */
	public final void run() {
		Thread currentThread = Thread.currentThread();
	
		// game loop
		while (gameThread == currentThread) {
			
			// Frame work runs only at width 240; otherwise the loop waits a frame at a time.
			if(getWidth() == gameWidth)
			{
			frameStartTime = System.currentTimeMillis();
			
			// A key released since the last tick ends a charging strike. It is taken before a
			// newer press, so a tap shorter than a tick still starts a strike.
			if(keyReleasePending)
			{
				keyReleasePending = false;
				if(playerStatus == 3)
					setPlayerStatus((byte) 4);
			}
				
			// dispatch keys
			if (lastKeyAction != 0) {
				
				// Dispatch runs on this thread before the update, so menu and state changes from
				// keys apply between frames.
				switch (lastKeyAction) 
				{
				// right soft key
				case -7:
					switch (screenState) {
					case 2:
						switch (subScreenState) {
						case 2:
							// Back from a submenu leaves the selection on that submenu's own main
							// menu row: About 4, Help 3, Settings 2, Exit 5.
							menuSelection = 4;
							setSubScreen((byte) 0);
							break;
						case 3:
							menuSelection = 3;
							setSubScreen((byte) 0);
							break;
						case 4:
							menuSelection = 2;
							setSubScreen((byte) 0);
							break;
						case 5:
							menuSelection = 5;
							setSubScreen((byte) 0);
							break;
						default:
							break;
						}
						break;
						
					case 3:
						// On the restart question the right soft key goes to the main menu.
						if(overlayState == 2)
						{
							setScreenState((byte) 2);
							break;
						}
						if(gameRunning)
						{
							// Pauses only during normal play, not during a goal or result overlay,
							// and opens the five-row pause menu.
							if(overlayState == 0 && (playerStatus != 5 || aiStatus != 5))
							{
								gameRunning = false;
								menuItemCount = 5;
								menuSelection = 0;
							}
							break;
						}
						// Cancelling the exit question resumes play directly.
						if(confirmExit)
						{
							confirmExit = false;
							gameRunning = true;
						}
						break;
						
					case 4:
						setScreenState((byte) 1);
						break;
						
					default:
						break;
					}
					break;
					
				// left soft key
				case -6:
					switch (screenState) {
					case 2:
						if(subScreenState == 5)
						{
							exitGame();
						}
						break;
						
					case 3:
						// The left soft key (OK) on the restart question replays from 0-0.
						if(overlayState == 2)
						{
							aiScore = 0;
							playerScore = 0;
							setOverlay((byte) 0);
							break;
						}
						if(!gameRunning)
						{
							if(confirmExit)
							{
								// Carries out the confirmed pause row: 1 restarts the match, 3
								// goes to the main menu and 4 exits. confirmExit is then cleared;
								// after a restart setOverlay(0) has already resumed play.
								switch(menuSelection)
								{
									case 1:
										aiScore = 0;
										playerScore = 0;
										setOverlay((byte) 0);	
										confirmExit = true;
										break;
										
									case 3:
										setScreenState((byte) 2);							
										break;
										
									case 4:
										exitGame();
										break;
										
									case 5:
										exitGame();
										break;
										
									default:
										break;
								}
							}
							confirmExit = false;
						}
						break;
						
					case 4:
						setScreenState((byte) 1);
						break;
						
					default:
						break;
					}
					break;
					
				// fire key
				case 1:
					switch (screenState) {
					case 2:
						if(subScreenState == 0)
						{
							// Main menu rows: 0 quick game and 1 tournament both show the mode
							// card; 2 settings, 3 help, 4 about and 5 the exit question.
							switch (menuSelection) 
							{
							case 0:
								setScreenState((byte) 5);
								break;
								
							case 1:
								tournamentMode = true;
								matchIndex = 0;
								setScreenState((byte) 5);
								break;
								
							case 2:
								setSubScreen((byte) 4);
								break;
								
							case 3:
								setSubScreen((byte) 3);
								break;					

							case 4:
								setSubScreen((byte) 2);
								break;	
								
							case 5:
								setSubScreen((byte) 5);
								break;
								
							default:
								break;
							}
							break;
						}
						if(subScreenState == 4)
						{
							switch (menuSelection)
							{
							case 0:
								toggleSound();
								
								if(settingsBytes[0] == 1)
								{
									soundPlayer.resume();
									break;
								} 
								soundPlayer.pause();
								break;
								
							case 1:
								hintsEnabled = !hintsEnabled;
								break;
								
							default:
								break;
							}
						}
						break;
						
					case 3:
						if(gameRunning)
						{
							switch (overlayState)
							{
							case 0:
								// Fire starts a strike except during a goal; tickCount is
								// restarted as well.
								if(playerStatus != 5 && aiStatus != 5)
								{
									setPlayerStatus((byte) 3);
									tickCount = 0;
								}
								break;
								
							case 1:
								// After the 30-frame delay: in a tournament a win moves to the
								// next match card, or to the championship after the seventh, and a
								// loss resets the tournament and shows the restart question; a
								// quick game shows the restart question.
								if(tickCount > 30)
								{
									if(tournamentMode)
									{
										if(aiScore == 7 || playerScore == 7)
										{
											if(playerScore == 7)
											{
												matchIndex++;
												
												if(matchIndex > 6)
												{
													setOverlay((byte) 3);
												}
												else
												{
													aiScore = 0;
													playerScore = 0;
													setScreenState((byte) 6);	
												}
											}
											else
											{
												aiScore = 0;
												playerScore = 0;
												matchIndex = 0;
												setOverlay((byte) 2);	
											}
										}												
									}			
									else
									{
										setOverlay((byte) 2);
									}
								}
								break;
								
							// Championship: fire resets the tournament and shows the restart
							// question.
							case 3:
								aiScore = 0;
								playerScore = 0;
								matchIndex = 0;
								setOverlay((byte) 2);	
								break;
								
							default:
								break;
							}
							break;
						}
						
						if(!confirmExit)
						{
							if(showingHelp)
							{
								// The hint closes only after more than 20 frames, so an early
								// press does not skip it.
								if(menuSelection > 20)
								{
									gameRunning = true;
									showingHelp = false;
									menuSelection = 0;
								}
							}			
							else
							{
								// Rows 1, 3 and 4 need confirmation with the left soft key; row 2
								// toggles sound at once.
								switch(menuSelection)
								{
									case 0:
										gameRunning = true;
										break;
										
									case 1:
										confirmExit = true;
										break;
										
									case 2:
										toggleSound();
										break;
										
									case 3:
										confirmExit = true;
										break;
										
									case 4:
										confirmExit = true;
										break;
										
									default:
										break;
								}
							}
						}
						break;
						
					case 5:
						if(tournamentMode)
						{
							setScreenState((byte) 6);
							break;
						}
						setScreenState((byte) 3);							
						break;
						
					case 6:
						setScreenState((byte) 3);
						break;
						
					default:
						break;
					}
					break;
					
				// up key
				case 2:
					if(screenState == 3 && !gameRunning)
					{
						// Up wraps from the top row to the last: at 0 it subtracts -(count - 1),
						// giving row 4 in the five-row pause menu.
						menuSelection -= (menuSelection > 0 ? 1 : -(menuItemCount - 1));
					}
					break;
					
				// left key		
				case 3:
					switch (screenState) {
					case 2:
						if(subScreenState == 0)
						{
							// A new slide starts only when none is running; the selection wraps,
							// tickCount restarts the slide timing and menuScrollDown picks its
							// direction.
							if(!menuScrollDown && !menuScrollUp)
							{								
								menuSelection -= (menuSelection > 0 ? 1 : -(menuItemCount - 1));
								tickCount = 0;
								menuScrollDown = true;
							}	
							break;
						}
						if(subScreenState == 4)
						{
							if(menuSelection == 0)
							{
								toggleSound();
								
								if(settingsBytes[0] == 1)
								{
									soundPlayer.resume();
									break;
								} 
								soundPlayer.pause();
								break;
							}
							if(menuSelection  == 1)
							{
								hintsEnabled = !hintsEnabled;						
							}
							break;
						}
						if(subScreenState == 3)
						{
							// Help pages stop at 0 rather than wrap.
							powerUpIndex -= (powerUpIndex > 0 ? 1 : 0);
						}
						break;
						
					case 3:
						if(!gameRunning)
						{
							// On the pause menu, left and right on the Sound row toggle sound.
							if(menuSelection == 2)
							{
								toggleSound();
							}
							else if(menuSelection  == 3)
							{
								hintsEnabled = !hintsEnabled;						
							}
						}
						break;
						
					default:
						break;
					}
					break;
					
				// right key
				case 4:
					switch (screenState) {
					case 2:
						if(subScreenState == 0)
						{
							if(!menuScrollUp && !menuScrollDown)
							{								
								menuSelection += (menuSelection < menuItemCount -1 ? 1 :  -(menuItemCount - 1));
								tickCount = 0;
								menuScrollUp = true;
							}	
							break;
						}
						if(subScreenState == 4)
						{
							if(menuSelection == 0)
							{
								toggleSound();
								
								if(settingsBytes[0] == 1)
								{
									soundPlayer.resume();
									break;
								} 
								soundPlayer.pause();
								break;
							}
							if(menuSelection  == 1)
							{
								hintsEnabled = !hintsEnabled;						
							}
							break;
						}
						if(subScreenState == 3)
						{
							// Help pages stop at powerUpCount - 1, page 7.
							powerUpIndex += (powerUpIndex < powerUpCount - 1 ? 1 : 0);
						}
						break;
						
					case 3:
						if(!gameRunning)
						{
							if(menuSelection == 2)
							{
								toggleSound();
							}
							else if(menuSelection  == 3)
							{
								hintsEnabled = !hintsEnabled;						
							}
						}
						break;
						
					default:
						break;
					}
					break;
					
				// down key
				case 5:
					if(screenState == 3 && !gameRunning)
					{
						menuSelection += (menuSelection < menuItemCount -1 ? 1 :  -(menuItemCount - 1));
					}
					break;
					
				default:
					break;
				}			
				
				// Cleared after handling so each press acts once.
				lastKeyAction = 0;
			}		
			
			// repaint only queues a paint; paint runs later, called by the system, with whatever
			// the fields hold then.
			updateGame();
			
			repaint();
			
			// Sleeps the rest of a 40 ms frame, so a 15 ms frame sleeps 25 ms; a slow frame starts
			// the next one at once, giving at most about 25 frames per second.
			frameTime = (System.currentTimeMillis() - frameStartTime);
			
			if (frameTime < 40L) {
				try {
					Thread.sleep(40L - frameTime);
				} catch (InterruptedException ex) { }
			}
			}
			else
			{
				// Waits a frame before the width is read again, instead of spinning on it.
				try {
					Thread.sleep(40L);
				} catch (InterruptedException ex) { }
			}
		}
	}
	
	/**
	 * The left side runs from (34, 50) down to (14, 306), so the table widens towards the player;
	 * contact is within 11 pixels, the same 11 used to push things back.
	 */
	private  boolean hitsLeftWall(int x, int y)
	{
		return distanceToSegment(34, 50, 14, 306, x, y) < 11;
	}
	
	/**
	 * Mirror of the left wall, from (204, 50) to (226, 306).
	 */
	private  boolean hitsRightWall(int x, int y)
	{
		return distanceToSegment(204, 50, 226, 306, x, y) < 11;
	}
	
	/**
	 * Top wall along y 50 between the upper ends of the side walls.
	 */
	private  boolean hitsTopWall(int x, int y)
	{
		return distanceToSegment(34, 50, 204, 50, x, y) < 11;
	}
	
	/**
	 * Bottom wall along y 306 between the lower ends of the side walls.
	 */
	private  boolean hitsBottomWall(int x, int y)
	{
		return distanceToSegment(14, 306, 226, 306, x, y) < 11;
	}
	
	/**
	 * The centre line is y 152 across the full width; the half-ownership test in updateGame uses y
	 * 160.
	 */
	private  boolean hitsCenterLine(int x, int y)
	{
		return distanceToSegment(0, 152, 240, 152, x, y) < 11;
	}
	
	/**
	 * 23 pixels between centres counts as contact, for mallet to puck and for the puck to a power
	 * up spot.
	 */
	private static boolean isNearPuck(int x1, int y1, int x2, int y2)
	{
		return distanceBetween(x1, y1, x2, y2) < 23;
	}
	
	/**
	 * Distance of a point to a segment; stores the closest point in closestX/closestY
	 */
	private static int distanceToSegment(int x1, int y1, int x2, int y2, int px, int py) {		
		
		// Projects the point onto the segment, with u its position along it in ten-thousandths,
		// clamps to the ends and returns the rounded distance to that nearest point.
		int difX = x2 - x1;
		int difY = y2 - y1;
		
		// A zero-length segment would divide by zero below.
		if(difX == 0 && difY == 0)
		{
			throw new IllegalArgumentException("p1 and p2 cannot be the same point");
		}
		
		// Worked example on the left wall with the point (30, 178): u is 328480000 / 65936, which
		// is 4981, giving a nearest point of (25, 177) and a distance of 5, so hitsLeftWall is
		// true.
		int u = ((px - x1) * difX + (py - y1) * difY) * 10000 / (difX * difX + difY * difY);
		
		if (u < 0) {			
			closestX = x1;
			closestY = y1;
		} else if (u > 10000) { 		
			closestX = x2;
			closestY = y2;
		} else {			
			closestX = x1 + u * difX / 10000;
			closestY = y1 + u * difY / 10000;
		}
		
		int dx = px - closestX;
		int dy = py - closestY;
		
		return integerSqrt((dx * dx) + (dy * dy));
	}
		
	/**
	 * Notifies MIDlet that screen size has changed
	 */
	protected final void sizeChanged(int width, int height) {
		// Game size stays 240 by 320; only the centring offsets change.
		canvasWidth = width;
		canvasHeight = height;
		offsetX = (canvasWidth - gameWidth) >> 1;
		offsetY = (canvasHeight - gameHeight) >> 1;
	} 

	/**
	 * Draws a bitmap font text wrapped to maxWidth, each line centered
	 */
	private static void drawWrappedText(final String message,
			final Graphics g, int x, int y, int font,
			final int maxWidth, int align) {
		
		// Lays out the text one line at a time: a measuring pass finds how many characters fit in
		// maxWidth, breaking after the last space or at a newline, then a drawing pass centres
		// that line and draws it glyph by glyph.
		char[] chars = message.toCharArray();
		int penX, lineWidth = 0, width = 0, textIndexStart = 0, textIndexEnd = 0;		
		
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipw = g.getClipWidth();
		int cliph = g.getClipHeight();
	
		for(; textIndexStart < chars.length; textIndexStart = textIndexEnd + 1)
		{
			width = 0; 
			lineWidth = 0;
			
			// width holds the accepted words up to the last space and lineWidth the word being
			// read, which starts at 3 for its leading space.
			for(int textIndex = textIndexStart; width + lineWidth <= maxWidth; textIndex++)
			{
				// End of text: the pending word is accepted and the line ends on the last
				// character.
				if(textIndex == chars.length)
				{
					width += lineWidth;
					textIndexEnd = textIndex-1;
					break;
				}
				if(chars[textIndex] == '\n' || chars[textIndex] == '\r')
				{
					width += lineWidth;
					textIndexEnd = textIndex;
					break;
				}
				
				if (chars[textIndex] == ' ') {
					width += lineWidth;
					textIndexEnd = textIndex;
					lineWidth = 3;
				} else if (chars[textIndex] > ' ' &&  chars[textIndex] <= '}') {
					lineWidth += glyphWidths[font][chars[textIndex] - 0x21];
					// A single word wider than maxWidth at the start of a line is cut at the
					// character that overflows.
					if((width == 0) && (lineWidth > maxWidth))
					{
						width += lineWidth;
						textIndexEnd = textIndex;
						break;
					}
				}
			}			
			
			penX = x + ((maxWidth - width) >> 1);
			
			for (int textIndex = textIndexStart; textIndex <= textIndexEnd; textIndex++) 
			{				
				int charidx = chars[textIndex] - 0x21;
				
				if(chars[textIndex] <= ' ')
				{
					penX += 3;	
				}
				else if  (chars[textIndex] <= '}') {
					
					// The clip is narrowed to one glyph cell, and the sheet is drawn so that glyph
					// lands at penX: characters run down columns of 16, so index >> 4 picks the
					// column and index & 15 the row. 'A' is index 32, drawn from column 2, row 0.
					g.clipRect(penX, y, glyphWidths[font][charidx] + 1, fontCellSizes[(font << 1) + 1]);
					
					g.drawImage(fontImages[font], penX -(((charidx >> 4) * fontCellSizes[font << 1])),  y - ((charidx & 0x0f) * fontCellSizes[(font << 1) + 1]), Graphics.LEFT | Graphics.TOP);
					
					penX += glyphWidths[font][charidx];					
				}						
				
				// Restores the caller's clip after each glyph, since clipRect only narrows.
				g.setClip(clipx, clipy, clipw, cliph);
			}
			
			g.setClip(clipx, clipy, clipw, cliph);
			
			// The next line starts one cell height lower, 12 pixels.
			y += (fontCellSizes[(font << 1) + 1]);
		}
	}
	
	/**
	 * Function to draw the score digits
	 * 
	 * @param text
	 * @param g
	 * @param x
	 * @param y
	 */
	private void drawNumberText(final String text, final Graphics g, int x,  int y) {
		
		// Draws digits from numbersImage, each 16 pixels wide; characters not in charSet are
		// skipped.
		int xEnd = x, clipx = g.getClipX(), clipy = g.getClipY(), clipw = g.getClipWidth(), cliph = g.getClipHeight();
		char[] chars = text.toCharArray();
		
		for (int textIndex = 0; textIndex < chars.length; textIndex++) {
			g.setClip(clipx, clipy, clipw, cliph);
			
			switch (chars[textIndex]) {
				// new line
				case '\n':
					y += 11;
					xEnd = x;
					break;
					
				case ' ':
					xEnd += 3;
					break;
					
				// ignore non printable characters
				default:
					if ((chars[textIndex] > ' ') && (chars[textIndex] < '{')) {
						int ch = charSet.indexOf(chars[textIndex]);
						
						if ((ch == -1) || (ch >= charSet.length())) {
							break;
						}
						
						g.clipRect(xEnd, y, 16, 18);
						
						// Digit 3 is drawn with the sheet shifted 48 pixels left under a 16 by 18
						// window.
						int xShift = (ch << 4);
						
						g.drawImage(numbersImage, xEnd - xShift, y, Graphics.LEFT  | Graphics.TOP);
						
						xEnd += 16;
					}	
					break;
			}
		}
	
		// Leaves the clip at the full game area rather than the caller's clip.
		g.setClip(0, 0, gameWidth, gameHeight);
	}
	
	
	/**
	 * Returns the bearing from (px, py) to (ax, ay) in whole degrees from 0 to 359, with y
	 * pointing down: 0 right, 90 down, 180 left, 270 up. Equal points give 0.
	 */
	private static int angleBetween(int px, int py, int ax, int ay) 
	{
		int difX = Math.abs(ax - px);
		int difY = Math.abs(ay - py);
		
		int angle = 0;
		int ratio = 0;
		
		if (difX != 0 && difY != 0) {
			// ratio is the shorter leg over the longer one, times 1024, so it runs from 0 to 1024
			// and the table lookup yields 0 to 45 degrees.
			ratio = (difX >= difY) ? ((difY << 10) / difX) : ((difX << 10) / difY);
		}
		
		switch(ratio)
		{
		// cases 0 and 45 degrees (1024 in our coord space) are special cases
		case 0:
			angle = ratio;
			break;
			
		case 1024:
			angle = 45;
			break;
	
		// determine start position in the atan table based on the ratio
		default:
			// The start index skips most of the table; the scan then stops at the first entry not
			// below ratio, so angles round up: ratio 500 passes entry 26 (499) and stops at 27
			// (522).
			if(ratio < 181) angle = 1;
			else if(ratio < 353) angle = 10;
			else if(ratio < 544) angle = 19;
			else if(ratio < 772) angle = 28;
			else angle = 37;
			while(ratio > atanTable[angle]) angle++;
		}
		
		// A line closer to vertical uses the complement, then the signs of the differences move
		// the angle into its quadrant. From (0, 0) to (10, -10) the ratio is 1024, so 45, and
		// up-and-right makes it 315.
		angle = (difX >= difY) ? angle : 90 - angle;
		
		if(ax < px)
		{
			angle = 180 - angle;
			
			if(ay < py)
			{
				angle = 360 - angle;
			}
		}
		else if(ay < py)
		{
			angle = 360 - angle;
		}
		
		return angle;
	}
	
	/**
	 * Calculates the distance of hypotenuse at an angle to the target point among  the horizontal/vertical line passing through the player 
	 */
	private int distanceAlongAngle(int px, int py, int ax, int ay, int angle)
	{		
		// Measures along the bearing with whichever axis difference is larger: within 45 degrees
		// of 0 or 180 it divides the x difference by the cosine, otherwise the y difference by the
		// sine. From (120, 80) to (120, 120) the bearing is 90, so 40 << 14 / 16384 gives 40.
		int quadrant = (angle + 45) % 360 / 90;
		
		if((quadrant != 0) && (quadrant != 2))
		{
			return Math.abs(((ay - py) << 14) / sinFixed(angle));
		}
		
		return Math.abs(((ax - px) << 14) / sinFixed(90 - angle));
	}
	
	/**
	 * Returns the table entry mirrored by quadrant and negated from 181 to 360, so sinFixed(210)
	 * is -sineTable[30]; callers get the cosine as sinFixed(90 - angle).
	 */
	private static int sinFixed(int angle) {
		
		// Negative angles wrap up by 360 (-30 becomes 330) and angles over 360 wrap down; 360
		// itself is kept and handled by the last branch.
		if(angle < 0)
		{
			angle = angle % 360;
			angle +=  360;
		}
		else if(angle > 360)
		{
			angle =   angle % 360;
		}
			
		if(angle < 91)
			return sineTable[angle];
		else if(angle < 181)
			return sineTable[180 - angle];
		else if(angle < 271)
			return -sineTable[angle - 180];
		else 
			return -sineTable[360 - angle];
	}	
	
	/**
	 * Integer square root by Newton's iteration on n - 1 with a rounding +1; negatives return 0
	 * and 0 to 2 return 1, so two equal points measure 1 apart. For 25 the estimates run 24, 13,
	 * 7, 5, 5 and stop at 5.
	 */
	private static int integerSqrt(final long n) {
		if (n < 0) {
			return 0;
		} else if (n < 3) {
			return 1;
		}
		
		long base = n - 1;
		long result = base;
		long last = 0;
		
		while (result != last) {
			last = result;
			result = (result + (base / last) + 1) >> 1;
		}
		
		return (int) result;
	}
	
	
	/**
	 * Reopens the store, overwrites record 1 with both setting bytes and closes it; a failure is
	 * only printed and the in-memory value stays changed.
	 */
	private void saveSettings() {
		try {
			settingsStore = RecordStore.openRecordStore("Settings", true);
			settingsStore.setRecord(1, settingsBytes, 0, settingsBytes.length);
			settingsStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
