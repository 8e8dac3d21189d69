/*
 * Runs a full-screen game as a state machine keyed on currentState: paint sends each frame to a
 * screen routine for that state, and keyPressed and keyReleased read keys per state, often just by
 * changing currentState. Screens share the static frameCounter, which setState zeroes, as a
 * per-screen timer for splashes, fades, help pages and one-off loading steps. Gameplay states hand
 * ticking and painting to the static LevelScreen instance game. Screens that show sprites end with
 * drawSprites, which depth-sorts and then empties the object list kept in Graphics2. Images are
 * loaded per level into the static images array and cleared on return to the main menu.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas {

	/**
	 * Screen code read by paint and keyPressed; the cases in paint list the values that draw
	 * something.
	 */
	public static byte currentState;
	/**
	 * Set by setState and by the pause paths; help and about return to the main menu only when it
	 * is 2, and pause state 9 restores it on key -7.
	 */
	public static byte previousState;
	private Random random;
	
	//数据区
	public static int frameCounter = 0;
	/**
	 * Static, so it is created by the first constructor only and shared by every later instance.
	 */
	public static LevelScreen game; 
	/**
	 * Indexed by itemIndex while game.messageShown is set in state 7.
	 */
	public static String itemNames[] = { "得到弹夹", "生命值增加", "得到钥匙" };
	public static byte itemIndex = 0;
	/**
	 * Index 0 is shown by drawStory and index 1 above the puzzle grid.
	 */
	private static String[] storyTexts = { 
			"很久以前的法国，存在着一个叫“法国隐修会”的古老组织，所有的成员都为了维护一个惊天的大秘密而存在着。这个秘密是教皇不愿意让大众知道的。卢浮宫博物馆馆长索尼埃就是这个组织的重要人物之一，当他意识到秘密的知情人纷纷遭遇不测之后，他约了精通符号学的兰登教授在博物馆相见...",
			"数字都置为“1”才能打开此门"};
	/**
	 * Indexed by game.hintIndex in drawHint.
	 */
	private static String[] hintTexts = { "*键开门" };
	/**
	 * drawPasswordScreen compares inputBuffer with passwords[0] once the buffer holds four
	 * characters.
	 */
	private String[] passwords = { "蒙娜丽莎", "715" };
	/**
	 * Row k supplies the k-th password character: digit key n picks character n-1 of that row,
	 * clamped to its last character, so there must be at least four non-empty rows.
	 */
	public static String[] nameOptions = { "世人被蒙蔽双眼", "无视女神婀娜",
			"那美丽身姿啊", "被裹上死神莎衣" };

	/**
	 * Drives the cursor blink: the underscore is drawn on one frame in six.
	 */
	public int inputTick = 0;

	public int gridCols = 3;// 方格宽
	public int gridRows = 3;// 方格高
	public int cursorRow = 0;// 当前光标
	public int cursorCol = 0;
	/**
	 * Sized once from the field values above. toggleCell and isPuzzleSolved compare cells with ==
	 * against the literals "0" and "1", so only those literal strings should be stored.
	 */
	public String[][] gridCells = new String[gridCols][gridRows];
	private static final String[] creditLines = { "示例公司-中国发行商", "www.publisher.example",
			"000-00000000-000", "support@publisher.example" };
	/**
	 * Number of five-line help pages; recomputed by drawHelp and read by the help key handler.
	 */
	private int pageCount;
	/**
	 * Wrapped once, on the first drawHelp call, and kept afterwards.
	 */
	private String[] helpLines;
	private int pauseMenuIndex = 0;
	public String mainMenuItems[] = {"新游戏","帮    助","关    于","退出游戏"};
	public String pauseMenuItems[] = {"继续游戏","帮   助","关  于","回主菜单"};
	private byte mainMenuIndex = 0;
	/**
	 * Password characters typed in state 26; emptied after four characters whether or not they
	 * match.
	 */
	public static StringBuffer inputBuffer=new StringBuffer();
	/**
	 * Set on a wrong four-character entry; while set, digit keys are ignored and drawInputError
	 * shows a banner until frameCounter reaches 15, then clears it.
	 */
	public static boolean inputError ;
	
	/**
	 * One-shot key latch: states 10 and 21 store a key here, consumeKey clears it on a match, and
	 * keyReleased clears it too.
	 */
	public static int pendingKey;

	/**
	 * Image indices loaded for every section in addition to that section's row of imageIdsByLevel.
	 */
	public static short[] imageIdsAlways = { 2 };
	/*资源加载*/
	public static short[][] imageIdsByLevel = {
		{0,3},
		{0,3},
		{0,3},//2
		{1,5},
		{1,3},//4
		{1,3},//5
		{1,3},//6
		{1,4}//7
	};
	/**
	 * drawLoading draws its bar loadProgress/4 pixels wide, e.g. 200 gives 50 px.
	 */
	public static int loadProgress;
	/**
	 * Counts frames in state 17; the level switch runs on the frame where it reaches 8.
	 */
	public static int loadTimer = 0;
	public static short[][] spriteFrames = null;
	public static short[][][] mapObjects = null;
	public static short[][][] mapLayerB = null;
	public static short[][][][] animData = null;
	public static short[][]	mapPlacements=null;
	public static long[] frameTimes = { 0x5c, 0x298, 0x6e6, 0x738, 0x794,
			0x82c, 0x9f0, 0xa38, };
	public static short[][] levelTileFlags = {
			{ 0, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 0, 0, 7, 0, 0, 0, 7, 7, 7, 7, 7, 7, 7, 7, 0, 0, 0 },
			{ 0, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 0, 15, 13 },
			{ 7, 7, 0, 7, 7, 0, 0 },
			{ 7, 7, 7, 7, 0 }, 
			{ 7,0,7,0,0,0,0,0,0,7,7,0,7,135,135,0,135,133,133,133},
			{ 7,0,7,7,7,0,7,7,0,0,0,7,7,0,0,7,7,0,135,133},
			{ 0,7,0,0,0,7,0,7,7,0,0,7,7,0,0,0,0,0,0,0,0,0},
			};
	public static short[][] levelTileFrames = {
			{ 0,0,1,0,2,0,3,0,4,0,5,0,6,0,7,0,8,0,9,0,10,0,11,0,12,0 },
			{0,0,1,0,2,0,3,0,4,0,5,0,6,0,7,0,8,0,9,0,10,0,11,0,12,0,311,0,312,0,313,0,314,0},
			 {0,0,2,0,3,0,4,0,5,0,6,0,7,0,8,0,9,0,10,0,11,0,12,0,311,0,312,0,317,0,317,0},
			 {324,0,325,0,326,0,327,0,328,0,329,0,330,0 },
			 {324,0,326,0,334,0,335,0,336,0},
			 {324,0,325,0,326,0,327,0,328,0,338,0,329,0,330,0,339,0,334,0,335,0,340,0,341,0,342,0,343,0,336,0,344,0,344,0,343,0,342,0},
			 {324,0,325,0,326,0,327,0,328,0,338,0,329,0,330,0,339,0,334,0,335,0,340,0,341,0,349,0,350,0,342,0,343,0,336,0,344,0,351,0},
			 {324,0,325,0,326,0,327,0,328,0,338,0,329,0,330,0,339,0,334,0,335,0,340,0,341,0},
			 };

	
	/**
	 * Slots are filled from /images/<index>.png by loadImagesFor.
	 */
	public static Image images[]=new Image[7];

	public static byte[][][] animFrames = {
			{ { 0 }, { 0, 1, 2, 3, 4, 5, 6, 7 }, { 0, 1, 2, 2, 2, 2, 3 },
					{ 0, 1, 1, 1, 1, 2, 3 }, { 0, 1, 2, 3, 4, 5 },
					{ 0, 1, 2, 2, 3, 3, 4 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 },
					{ 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3, 4, 5, 6 },
					{ 0, 1, 2, 3, 4 }, { 0, 1 }, { 0, 1, 2 },
					{ 0, 1, 2, 3, 4, 5 }, { 0, 1 }, { 0, 1, 2 }, { 0, 1, 2 },
					{ 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4, 5 } },
			{ { 0 }, { 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 3, 4, 5 }, { 0, 1 },
					{ 0, 1, 2 }, { 0, 1 }, { 0, 1, 2 },
					{ 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 3 }, { 0, 1 },
					{ 0, 1, 2, 3, 4 }, { 0 } },
			{ { 0 }, { 0, 1, 2 }, { 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 3, 4 },
					{ 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1 },
					{ 0, 1, 2, 3, 4, 5 }, { 0, 1, 2, 3 }, { 0, 1 },
					{ 0, 1, 2, 3, 4, 5, 6, 7 }, { 0, 1, 2, 3 } },
				{{0}},
				{{0}},
				{{0},{0}},
				{{0}},{{0}},{{0}},};

	

	/**
	 * <B>构造函数.</B>
	 */
	public MainCanvas() {
		Graphics2.setMode((byte) 1);

		// 随机数发生器
		random = new Random();
		// Starting at 0 makes the first paint show the splash screen.
		currentState = 0;
		previousState = 0;
		// game is static, so a second canvas reuses the existing level instead of building a new
		// one.
		if (game == null) {
			game = new LevelScreen();
		}
		//小图加载
		Graphics2.loadData("/res/mapedit.init.bin");//大图加载完成在绘画中 
	}

	// ---------------------------------------------------------------------
	/**
	 * <B>标题/主菜单.</B>
	 */
	private void drawTitle(Graphics g) {
		Graphics2.setMode((byte) 3);
		
		g.setColor(0xff0000);
		g.drawString("侦破！", 10, 5, Graphics.LEFT | Graphics.TOP);
		g.drawString("惊天大案！", 30, 25, Graphics.LEFT | Graphics.TOP);
		
		g.drawImage(Graphics2.images[3], 64, 70, Graphics.HCENTER|Graphics.VCENTER);
	
		g.setFont(Sprite.font);
		// Only the selected main-menu entry is shown, between > and <, and the left and right keys
		// cycle it.
		Graphics2.drawText(g, mainMenuItems[mainMenuIndex],64, 108,Graphics.BOTTOM|Graphics.HCENTER,0xff0000,0xffffff);
		Graphics2.drawText(g, ">",34,108,Graphics.BOTTOM|Graphics.HCENTER,0xff0000,0xffffff);
		Graphics2.drawText(g, "<",94,108,Graphics.BOTTOM|Graphics.HCENTER,0xff0000,0xffffff);
	} // drawTitle(Graphics g)
	
	/**
	 * <B>暂停菜单.</B>
	 */
	private void drawPauseMenu(Graphics g) {
		// Translating by the negative camera offset and adding cameraX and cameraY back to each
		// coordinate cancel out, so the menu sits at fixed screen rows 20 px apart, while the
		// translation stays set for the drawSprites call that follows in paint.
		g.translate(-LevelScreen.cameraX, -LevelScreen.cameraY);
		for (int i = 0; i < pauseMenuItems.length; i++) {
			Graphics2.drawText(g, pauseMenuItems[i], 64+LevelScreen.cameraX, 10+LevelScreen.cameraY
					+ i * 20, Graphics.TOP|Graphics.HCENTER, 0xffffff);
		}
		g.drawString(">>",10+LevelScreen.cameraX, 10 + pauseMenuIndex * 20+LevelScreen.cameraY,Graphics.LEFT|Graphics.TOP);
		
	} // drawPauseMenu(Graphics g)
	
	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, LevelScreen.viewWidth, LevelScreen.viewHeight);
	}
	
	/** splash screen. */
	private static void drawSplash(Graphics g) {
		g.drawImage(Graphics2.images[1], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
		// The counter is raised before the test, so the main menu (state 2) follows on the 11th
		// frame.
		if (++frameCounter > 10) {
			setState((byte) 2);
		}
		
	}

	/** game heads-up-display. */
	private static void drawHud(Graphics g) {
		// life bar
		g.setColor(0, 255, 0);
		// The outline is 51 px wide and the fill starts 1 px inside, so a full bar of 50 px fits;
		// health*50/maxHealth maps e.g. 40 of 100 to 20 px, and maxHealth must not be zero.
		g.drawRect(LevelScreen.cameraX + 5, LevelScreen.cameraY + 3, 51, 6);

		g.setColor(255, 0, 0);
		g.fillRect(LevelScreen.cameraX + 6, LevelScreen.cameraY + 4, LevelScreen.player.health
						* 50 / LevelScreen.player.maxHealth, 5);

		// ammo
		g.setFont(Sprite.font);
		// The ammo count is hidden while scores[0] is negative.
		if(LevelScreen.scores[0]>=0)
		g.drawString("子弹:   "
				+ String.valueOf(LevelScreen.scores[0]), LevelScreen.cameraX+60, LevelScreen.cameraY+3,
				Graphics.LEFT | Graphics.TOP);

	}


	/**
	 * <B>Switch to new state.</B>
	 */
	public static final void setState(final byte state) {
		// Each switch made through here restarts frameCounter and hides the item message; paths
		// that assign currentState directly keep both.
		previousState = currentState;
		currentState = state;
		frameCounter = 0;
		//物品得到信息的显示标志
		game.messageShown=false;

	} // setState(state)

	// ---------------------------------------------------------------------

	public final void paint(final Graphics g) {
		// The screen is the view, viewWidth by viewHeight, throughout this class.
		g.setClip(0, 0, LevelScreen.viewWidth, LevelScreen.viewHeight);
		// Each case draws its own screen; most return, while 15, 23 and the default break out of
		// the switch, which also ends paint.
		switch (currentState) {

		case -1:
			drawStory(g);
			return;
		case 0:
			drawSplash(g);//启动界面的显示，初始设置代码
			return;
		case 1://游戏刚启动时需要执行的
			fillScreen(g, 0);
			drawInit(g);
			drawSprites(g);
			return;

		case 2://主菜单
			fillScreen(g, 0);
			drawTitle(g);
			return;
			
		case 3://暂停菜单
			// Forces previousState to 3 on every pause-menu frame, so help or about opened from
			// here go back to the pause menu rather than the main menu.
			previousState=3;
			fillScreen(g, 0);
			drawPauseMenu(g);
			drawSprites(g);
			return;
			
		case 5://帮助
			fillScreen(g, 0);
			drawHelp(g);
			return;
			
		case 6://关于
			fillScreen(g, 0);
			drawAbout(g);
			drawSprites(g);
			return;
			
		case 7://游戏中

			fillScreen(g, 0);
			// tick runs once per paint, so game logic advances at the paint rate.
			game.tick();
			game.paint(g);
			drawSprites(g);
			//物品信息显示
			if(game.messageShown){
				game.drawMessage(g, itemNames[itemIndex]);
			}
			// While the player's state is 36 or Enemy2.enabled, fifteen black bands 14 px apart
			// grow one pixel taller per frame and close the screen; once frameCounter passes 15
			// the end screen, state 12, follows.
			if (LevelScreen.player.state == 36
					|| Enemy2.enabled) {
				for (int i = 0; i <=14; i++) {
					g.setColor(0);
					g.fillRect(LevelScreen.cameraX, LevelScreen.cameraY + i * 14,
							LevelScreen.viewWidth,
							frameCounter);
				}
			
				if (++frameCounter > 15) {
					setState((byte) 12);
					frameCounter = 0;
				}
			}
			// The HUD is drawn last so it sits above the level and sprites.
			drawHud(g);
			return;
		// Draws nothing; any key in this state returns to the main menu.
		case 8:
			return;
			
		case 9://暂停
			g.setColor(0xffffff);
			// The game is painted but not ticked, so the scene stays frozen under the label.
			game.paint(g);
			drawSprites(g);
			drawHud(g);
			g.setColor(0xffffff);
			g.drawString("暂     停",LevelScreen.cameraX+LevelScreen.viewWidth/2,LevelScreen.cameraY+LevelScreen.viewHeight/2,Graphics.HCENTER|Graphics.TOP);
			return;
			
		case 11://切换场景
			fillScreen(g, 0);
			drawTransition(g);
			return;
		case 12:
			fillScreen(g, 0);
			drawEnd(g);
			return;
		case 13://进入场景执行剧情 
			fillScreen(g, 0);
			game.tick();
			game.paint(g);
			drawSprites(g);
			return;
		// update replaces tick in this state; once runMission returns true, normal play (state 7)
		// resumes.
		case 15://任务2的执行
			fillScreen(g, 0);
			game.update();
			game.paint(g);
			drawSprites(g);
			if (game.runMission()) {
				setState((byte) 7);
				return;
			}
			break;
		case 17:
			drawLoadingWrapper(g);
			return;
		case 18:
			g.setColor(0);
			g.fillRect(LevelScreen.cameraX, LevelScreen.cameraY, LevelScreen.viewWidth, LevelScreen.viewHeight);
			g.translate(-LevelScreen.cameraX, -LevelScreen.cameraY);
			// The camera is centred on the player before the map and objects are painted, so the
			// fade opens on the player.
			LevelScreen.centerCamera(LevelScreen.player.posX, LevelScreen.player.posY, LevelScreen.player.facingLeft);
			game.paintMap(g);
			game.paintObjects();
			drawSprites(g);
			drawFade(g);
			return;
		case 23:
			fillScreen(g, 0);
			drawHint(g);
			break;
		case 26://密码锁
			drawPasswordScreen(g);
			return;
		case 28:
			drawPuzzle(g);
			return;
		case 31://显示准备信息
			drawLoading(g);
			return;
		case 32:
			fillScreen(g, 0);
			game.paint(g);
			drawSprites(g);
			drawEnding(g);
			return;
		default:
			break;
		} // switch

	} // paint(Graphics g)
	/**
	 * Raises frameCounter, draws the hint overlay for hintType 0, then ticks and paints the game
	 * with sprites and HUD for any hint type.
	 */
	private void drawHint(Graphics g){
	
		frameCounter++;
		switch(game.hintType){
		case 0:
			// For the first five frames the highlight square grows 6 px per frame around the hint
			// point, e.g. frame 3 draws 18 px offset by 9. After that it stays at 36 px.
			if(frameCounter< 6)
			{
				for (int i = 0; i < 4; i++) {
					//画底色阴影
					Graphics2.drawShape((byte) 2, game.hintX
							- (frameCounter * 6/2), game.hintY
							- (frameCounter * 6/2) , frameCounter * 6, frameCounter * 6,
							22 + 90 * i, 45, false, Graphics.TOP | Graphics.LEFT,
							0xff0000, 0x22);
				}
			}
		else{
		for(int i=0;i<4;i++){
		//画底色阴影
		Graphics2.drawShape((byte) 2,game.hintX-18,game.hintY-18, 36, 36, 22+90*i, 45, false, Graphics.TOP | Graphics.LEFT,0xff0000, 0x22);
		//画线
		Graphics2.drawLine((byte) 3,game.hintX,game.hintY,game.hintX+3,game.hintY-23,0, 0xff0000, 0x22);
		// Together with the line above, this draws a leader from the hint point 23 px up, then 40
		// px right, with the label placed just above it.
		Graphics2.drawLine((byte) 3,game.hintX+3,game.hintY-23,game.hintX+3+40,game.hintY-23, Graphics.TOP | Graphics.LEFT, 0xff0000, 0x22);
		//写对话
		Graphics2.drawLabel((byte) 4, hintTexts[game.hintIndex], game.hintX-30, game.hintY-23-16, Graphics.TOP | Graphics.LEFT, 0,
				0x22);
		}
		// Reached only in the steady phase, so the hint lasts 15 frames; then the camera is
		// centred on the player again and state 15 takes over, and on level 7 Enemy.showBeam is
		// also cleared.
		if (frameCounter == 0xF) {
			LevelScreen.centerCamera(LevelScreen.player.posX, LevelScreen.player.posY,LevelScreen.player.facingLeft);
			setState((byte) 15);
			if(LevelScreen.level==7)
			{
				Enemy.showBeam=false;
			}
		}
		}
		game.tick();
		game.paint(g);
		drawSprites(g);
		drawHud(g);

			
				break;
		default:
				break;
		}

	}
	/**
	 * Draws text over the game until Graphics2.loaded is false, then returns to the main menu and
	 * drops the images, level data and shared level state.
	 */
	private static void drawEnding(Graphics g) {
	Graphics2.drawPlainText(g, LevelScreen.cameraX,LevelScreen.cameraY,storyTexts[3]);
	if (!Graphics2.loaded) {
		setState((byte) 2);
		clearImages();
		MainCanvas.game.clearLevel();
		LevelScreen.resetAll();
			}
	}
	private static void drawInputError(Graphics g){  
		if(inputError){
			frameCounter++;
		if(frameCounter<15){
		   g.setColor(0,0,0);
		   // A black 80x30 frame with a red fill 1 px inside it, with the message centred on the
		   // screen.
		   g.drawRect(20,49,80,30); 
		   
		   g.setColor(0xff,0x00,0x00);  
		   g.fillRect(21,50,79,29);    
		   
		   g.setColor(0x0fffffff);
		   g.drawString("输入错误",LevelScreen.viewWidth>>>1,(LevelScreen.viewHeight>>>1)+Sprite.font.getHeight()/2,Graphics.BOTTOM|Graphics.HCENTER);
		}else {
			inputError=false;
			frameCounter=0;
		}
	}
	
	}  
	private void drawPasswordScreen(Graphics g) {
		g.setColor(0xEF9F51);
		g.fillRect(0, 0, LevelScreen.viewWidth,LevelScreen.viewHeight);
		for (int i = 0; i< nameOptions.length; i++) {
			g.setColor(0xff, 0, 0);
			g.drawString(nameOptions[i], (LevelScreen.viewWidth / 2), 36+16*i, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0);
		g.drawString("输入数字对应汉字:",LevelScreen.viewWidth / 2,2, Graphics.TOP | Graphics.HCENTER);
		
		// The post-increment tests the old value, so the underscore shows on ticks 0, 6, 12 and so
		// on.
		if (inputTick++ % 6 == 0)
		g.drawString("_",(LevelScreen.viewWidth / 2),20, Graphics.TOP | Graphics.HCENTER);	

		g.drawString(inputBuffer.toString(),(LevelScreen.viewWidth / 2),18, Graphics.TOP | Graphics.HCENTER);
		drawInputError(g);
		// Checked each frame, not on the key press. A full buffer either matches, which clears
		// pendingKey, loads section 2 and enters state 15, or it raises inputError and empties the
		// buffer for another try.
		if(inputBuffer.length()==4&&inputBuffer.toString().equals(passwords[0])){
			pendingKey=0;
			Graphics2.loadSection((byte) 2);
			setState((byte) 15);
			inputBuffer.delete(0,inputBuffer.length());
			inputError=false;
			
		}else if(inputBuffer.length()==4&&!inputBuffer.toString().equals(passwords[0])){
			inputError=true;
			inputBuffer.delete(0,inputBuffer.length());
		
		}
	}
	
	/** 翻转指定格子及其上下左右相邻格子的状态. */
	private static void toggleCell(int i, int j, int cols, int rows,
			String[][] cells) {
	
		// Flips (i, j), then each orthogonal neighbour inside the grid. Any value other than the
		// literal "0" counts as on and becomes "0".
		if (cells[i][j] == "0")
			cells[i][j] = "1";
		else
			cells[i][j] = "0";
		// Row bounds are tested through the flat index row*cols+col; on row 0, e.g. i=0 and j=2
		// give -3+2=-1, so the upper neighbour is skipped.
		if (((i - 1) * cols + j) >= 0)
			if (cells[i-1][j] == "0")
				cells[i-1][j] = "1";
			else
				cells[i-1][j] = "0";
		// On the last row of a 3x3 grid, e.g. i=2, the flat index 9+j is never below 9, so the
		// lower neighbour is skipped.
		if (((i + 1) * cols + j) < cols * rows)
			if (cells[i+1][j] == "0")
				cells[i+1][j] = "1";
			else
				cells[i+1][j] = "0";
		if (((j - 1)) >= 0)
			if (cells[i][j-1] == "0")
				cells[i][j-1] = "1";
			else
				cells[i][j-1] = "0";
		if (((j + 1)) < cols)
			if (cells[i][j+1] == "0")
				cells[i][j+1] = "1";
			else
				cells[i][j+1] = "0";
	}

	
	
	
	/**
	 * Solved only when every cell is the literal "1". The break leaves only the inner loop, but
	 * the flag stays false.
	 */
	private boolean isPuzzleSolved() {
		
		boolean solved = true;
		
		for (int i = 0; i < gridRows; i++)
			for (int j = 0; j < gridCols; j++) {
				if (gridCells[j][i] != "1" || gridCells[j][i].equals("0")) {
					solved = false;
					break;
				}
			}
					
		return solved;
	}
	
	/**
	 * Frame 1 lights every cell and frame 2 makes three random moves, so the same moves made again
	 * restore the solved grid. From frame 3 on, the grid is drawn and checked each frame; if two
	 * picks hit the same cell they cancel, and the check can pass at once.
	 */
	private void drawPuzzle(Graphics g) {
		g.setColor(0x000);
		g.fillRect(0, 0, LevelScreen.viewWidth, LevelScreen.viewHeight);
		frameCounter++;
		if (frameCounter < 3){
			if(frameCounter==1){
			for (int i = 0; i < gridRows; i++) {
				for (int j = 0; j < gridCols; j++) {
					gridCells[j][i] = "1";
					}
				}
			}
			else if(frameCounter==2){
				
		for (int i = 0; i < 3; i++) {
			// nextInt()%3 lies in -2..2, so Math.abs gives a row or column in 0..2.
			toggleCell(Math.abs(random.nextInt() % 3),
					Math.abs(random.nextInt() % 3), gridCols, gridRows,
					gridCells);
						}
					}
				}
			else {
			g.setColor(0xff, 0xff, 0xff);
			g.setFont(Sprite.font);
			
						// The text is wrapped again on every frame at 120 px.
						String[] lines=Graphics2.wrapText(storyTexts[1], Sprite.font, 120);
						
							for (int i = 0; i <lines.length; i++) {
								g.drawString(lines[i], 4, 2+Sprite.font.getHeight()*i, Graphics.TOP | Graphics.LEFT);
							
							}
			for (int i = 0; i < gridRows; i++) {
				for (int j = 0; j < gridCols; j++) {
					g.setColor(0, 0, 0xff);
					// Cells are 20 px squares on a 30 px horizontal and 25 px vertical pitch from
					// (PUZZLE_X, PUZZLE_Y).
					g.fillRect(PUZZLE_X+30*j, PUZZLE_Y+25*i, 20, 20);
					
					g.setColor(0x0);
					g.drawString(gridCells[i][j], 8+30*j
							+ PUZZLE_X, PUZZLE_Y+4+25*i, Graphics.TOP | Graphics.LEFT);
				}
			}
			
			g.setColor(0xff, 0, 0);
			// Redraws the cell under the cursor in red over the black digit.
			g.drawString(gridCells[cursorRow][cursorCol], 8+30*cursorCol
					+ PUZZLE_X, PUZZLE_Y+4+25*cursorRow, Graphics.TOP | Graphics.LEFT);
			
			// Solving hands control back to the mission state 15.
			if (isPuzzleSolved()) {
				setState((byte) 15);
			}
		}
		
		
	}
	
  
	// 操作区
	// ---------------------------------------------------------------------
	private static final int PUZZLE_X = 20, PUZZLE_Y = 40;

	/**
	 * Insertion sort of the first objectCount entries of Graphics2.drawOrder by ascending
	 * sortKeys. Equal keys keep their order, e.g. keys 5, 2, 5 end as 2, 5, 5 with the two 5s in
	 * their first order.
	 */
	private static void sortDrawOrder() {
		for (int i = 1; i < Graphics2.objectCount; i++) {
			if (Graphics2.sortKeys[Graphics2.drawOrder[i]] < Graphics2.sortKeys[Graphics2.drawOrder[i - 1]]) {
				// j is the object being moved; larger-keyed entries shift one place right until
				// its slot is found.
				int j = Graphics2.drawOrder[i], k = i - 1;
				do {
					Graphics2.drawOrder[k + 1] = Graphics2.drawOrder[k];
				} while (--k >= 0
						&& Graphics2.sortKeys[j] < Graphics2.sortKeys[Graphics2.drawOrder[k]]);
				Graphics2.drawOrder[k + 1] = j;
			}
		}
	}

	/**
	 * <B>Draw all entities & player with depth/z-buffering.</B>
	 */
	private void drawSprites(Graphics g) {
		// Lower keys are drawn first, so higher keys paint over them. Resetting objectCount
		// empties the list, so objects must be queued again before each call.
		sortDrawOrder();
		for (int i = 0; i < Graphics2.objectCount; i++) {
			Graphics2.drawObject(g, Graphics2.drawOrder[i]);
		}
		Graphics2.objectCount = 0;
	} // drawSprites(Graphics g)

	// 数据区(引用)
	// ---------------------------------------------------------------------
	/**
	 * <B>关于</B>
	 */
	
	private static void drawAbout(Graphics g) {
		// 写标题x=64
		g.setFont(Sprite.font);	
		// Title and credit lines are centred at x=64, with credits 20 px apart starting at y=35.
		Graphics2.drawText(g, "关      于", 64, 10, Graphics.HCENTER|Graphics.TOP, 0xffffff);
		// 写发行商信息
		g.setFont(Sprite.font);	
		for (int i = 0; i < creditLines.length; i++) {
			Graphics2.drawText(g, creditLines[i], 64, 35 + i * 20, Graphics.HCENTER|Graphics.TOP, 0xffffff);
		}
	}
	
	/**
	 * <B>按键说明.</B>
	 */
	private void drawHelp(Graphics g) {

		// Wrapped once at 120 px; the newlines in the text also split it into lines.
		if (helpLines == null) {
			helpLines = Graphics2.wrapText("游戏按键:\n方向键左和数字键4:\n往左行走\n双击后不释放按键左奔跑."
					+ "\n方向键右和数字键6:\n往右行走\n双击后不释放按键右奔跑\n方向键上和数字键2:\n跳跃\n"
					+ "数字键1:\n左跨越跳\n数字键3:\n右跨越跳\n方向中间键:\n攻击/对话\n数字*键："+"\n切换场景\n" +  
							"左软键:呼出菜单\n右软键:暂停/取消",
					Sprite.font, 120);
		}
		// Five lines per page, rounded up, e.g. 23 lines give 22/5+1 = 5 pages.
		pageCount = (helpLines.length - 1) / 5 + 1;
		// frameCounter may still hold another screen's count, since the pause menu opens help
		// without setState. An out-of-range value is folded back, e.g. -1 with 5 pages becomes 4
		// and 12 becomes 2.
		if (frameCounter >= pageCount || frameCounter <0) {
			frameCounter = (frameCounter + pageCount) % pageCount;
		}
		int firstLine = frameCounter * 5;
		g.setFont(Sprite.font);
		g.setColor(0xf0f0ff);
		// The last page may hold fewer than five lines.
		for (int i = 0; i < 5 && firstLine + i < helpLines.length; i++) {

			Graphics2.drawText(g, helpLines[firstLine + i], 64, 18+17*i, Graphics.HCENTER|Graphics.TOP,0xffffff);
		}
		// 上一页
		if (frameCounter != 0) {
			g.drawString("<<", 59, 103, Graphics.TOP|Graphics.HCENTER);
		}// if
		// 下一页
		if (frameCounter != pageCount - 1) {
			g.drawString(">>", 69, 103, Graphics.TOP|Graphics.HCENTER);
		}// if
	}
	
	// ---------
	// ---功能区
	// ---------------------------------------------------------------------
	/** Keyboard input handler. */
	public final void keyPressed(final int keyCode) {
		switch (currentState) {
		case -1:
			switch (keyCode) {
			// Key -7 skips the story and starts play.
			case -7:// 右软键
				setState((byte) 7);
				break;
			default:
				break;
			}
			return;
			
		case 2://主菜单
			switch (keyCode) {

			case -6:
			case -5:
				// Keys -6 and -5 both confirm the shown entry.
				switch (mainMenuIndex) {

				case 0:
					setState((byte) 1);
					break;

				case 1:
					setState((byte) 5);
					break;

				case 2:
					setState((byte) 6);
					break;

				case 3:
					GameMIDlet.quitApp();
					break;

				default:
					break;
				}
				// The menu opens on its first entry next time.
				mainMenuIndex = 0;
				break;

			case -4:// 右

				// The choice wraps at both ends.
				mainMenuIndex = (byte) (mainMenuIndex == mainMenuItems.length - 1 ? 0: mainMenuIndex + 1);
				break;

			case -3:// 左

				mainMenuIndex = (byte) (mainMenuIndex == 0 ? mainMenuItems.length - 1: mainMenuIndex - 1);
				break;

			default:
				break;
			} // switch
			return;

		case 3://暂停菜单
			switch (keyCode) {

			case -6:
			case -5:
				// The direct assignments below leave frameCounter and previousState as they are.
				switch (pauseMenuIndex) {
				case 0:
					currentState = 7;
					break;

				case 1:
					currentState = 5;
					break;

				case 2:
					currentState = 6;
					break;

				// Going back to the main menu drops the level, the shared level state and all
				// loaded images.
				case 3:
					frameCounter = 0;
					setState((byte) 2);
					game.clearLevel();
					LevelScreen.resetAll();
					clearImages();
					break;

				default:
					break;
				}
				pauseMenuIndex = 0;
				break;

			case -2:// 下

				// Moving down past the last entry wraps to the first, and up from the first wraps
				// to the last.
				if (pauseMenuIndex < pauseMenuItems.length - 1) {
					pauseMenuIndex++;
				} else {
					pauseMenuIndex = 0;
				}
				break;

			case -1:// 上
				if (pauseMenuIndex > 0) {
					pauseMenuIndex--;
				} else {
					pauseMenuIndex = pauseMenuItems.length - 1;
				}
				break;

			default:
				break;
			} // switch
			return;

		case 5://帮助
			switch (keyCode) {
			case -7:// 退出

				// Returns to the main menu only when help was opened from it; otherwise the pause
				// menu is shown again.
				if (previousState == 2) {
					setState((byte) 2);

				} else {
					currentState = 3;

				}
				frameCounter = 0;
				break;

			case -4:

				// Paging stops at both ends rather than wrapping.
				if (frameCounter < pageCount - 1) {

					frameCounter++;
				} // fi

				break;

			case -3:

				if (frameCounter > 0) {

					frameCounter--;
				}

				break;

			default:
				break;
			} // switch

			return;

		case 6://关于
			// Same exit rule as help: main menu if opened from it, else the pause menu.
			if (keyCode == -7) {
				if (previousState == 2) {
					setState((byte) 2);
					return;
				}
				currentState = 3;
				return;
			}
			break;

		case 7:
		case 15:
			// Every key reaches the game first, so the soft keys below are also seen by it.
			game.setKey(keyCode);

			switch (keyCode) {
			case -7:
				// previousState keeps 7 or 15, so leaving pause state 9 with -7 goes back to
				// whichever play state was active.
				previousState = currentState;
				currentState = 9;
				break;

			case -6:
				// Opens the pause menu without setState, so frameCounter and previousState stay as
				// they were.
				currentState = 3;
				break;

			default:
				break;
			}
			return;

		case 8:
			// Any key leaves this empty screen for the main menu.
			setState((byte) 2);
			return;

		case 9:
			switch (keyCode) {
			case -7:
				currentState = previousState;
				break;
			default:
				break;
			}
			return;

		case 10:
			switch (keyCode) {
			case -5:
				// Only key -5 is latched here, for a later consumeKey(-5).
				pendingKey = -5;
				break;
			default:
				break;
			}
			return;

		case 12:
			return;

		case 21:
			switch (keyCode) {
			case -5:
				pendingKey = keyCode;
				break;
			default:
				break;
			} // switch
			return;

		case 23:
			game.setKey(keyCode);
			return;

		case 26://密码对话框	
			switch (keyCode) {
			
			case KEY_NUM1:
			case KEY_NUM2:
			case KEY_NUM3:
			case KEY_NUM4:
			case KEY_NUM5:
			case KEY_NUM6:
			case KEY_NUM7:
			case KEY_NUM8:
			case KEY_NUM9:
				// KEY_NUM1 to KEY_NUM9 are consecutive codes, so keyCode-KEY_NUM1 is 0..8. E.g.
				// with an empty buffer, key 3 appends character 2 of nameOptions[0], and a key
				// past the row's end picks its last character.
				if(!inputError && inputBuffer.length()<4 ) {//不能超过4个
				final int index=keyCode-KEY_NUM1>=nameOptions[inputBuffer.length()].length()?nameOptions[inputBuffer.length()].length()-1:keyCode-KEY_NUM1;
				inputBuffer.append(nameOptions[inputBuffer.length()].charAt(index));
				}
				break;
			default:
				break;
			}						
			
			return;
			
		case 28:
			switch (keyCode) {
			// Leaves the puzzle for gameplay and resets the player's key, event and state.
			case -7:// 退出
				setState((byte) 7);
				game.currentKey=0;
				game.missionBuffer=null;
				LevelScreen.player.setState(8, 0);
				return;
			case -5:
			// Keys -5 and 5 both toggle the cell under the cursor and its neighbours.
			case KEY_NUM5:
				toggleCell(cursorRow, cursorCol, gridCols, gridRows,
						gridCells);
				break;

			case -4:// 右
				// The cursor stops at the grid edges rather than wrapping.
				if (cursorCol < gridCols - 1) {
					cursorCol++;
					return;
				}
				break;

			case -3:// 左
				if (cursorCol > 0) {
					cursorCol--;
					return;
				}
				break;

			case -2:// 下
				if (cursorRow < gridRows - 1) {
					cursorRow++;
					return;
				}
				break;

			case -1:// 上
				if (cursorRow > 0) {
					cursorRow--;
					return;
				}
				break;

			default:
				break;
			} // switch
			break;

		default:
			break;
		}
	} // keyPressed(int)



	/**
	 * Returns true once for a latched key and clears the latch, so a caller polling each frame
	 * sees a single press; a key that doesn't match leaves the latch as it is.
	 */
	public final static boolean consumeKey(final int keyCode) {
		if (pendingKey == keyCode) {
			pendingKey = 0;
			return true;
		}
		return false;
	}

	public final void keyReleased(final int keyCode) {
		// Clearing on any release drops a latched key that was never consumed.
		pendingKey = 0;

		if (currentState == 7 || currentState == 15
				|| currentState == 23) {
			game.releaseKey();
		}
		// Only state 7 also clears the game's current key.
		if (currentState == 7) {
			game.currentKey = 0;
		}
	}

	/**
	 * Reveals the scene through a growing clip: at frame n it is 16n wide and 20n tall at (44-4n,
	 * 156-15n) from the camera, e.g. frame 5 gives 80x100 at (24, 81). After 12 frames gameplay
	 * resumes.
	 */
	private void drawTransition(Graphics g) {
		g.setColor(0);
		g.translate(-LevelScreen.cameraX, -LevelScreen.cameraY);
		LevelScreen.scrollCamera(LevelScreen.player.posX, LevelScreen.player.posY, LevelScreen.player.facingLeft,10);
		g.setClip(44+LevelScreen.cameraX-4 * frameCounter,
				156+LevelScreen.cameraY-15 * frameCounter, 16 * frameCounter,
				20 * frameCounter);
		
		game.paintMap(g);
		drawSprites(g);
		// Restores the full-view clip so later drawing in this paint is not cut.
		g.setClip(LevelScreen.cameraX,LevelScreen.cameraY,LevelScreen.viewWidth,LevelScreen.viewHeight);
		if (++frameCounter > 11) {
			setState((byte) 7);

		}

	}

	/**
	 * Fourteen 16 px black columns narrow by 4 px per frame: 16, 12, 8, 4, 0, then negative
	 * widths, which draw nothing. On the seventh call frameCounter passes 24 and state 15 begins.
	 */
	private static void drawFade(Graphics g) {
		g.setColor(0);
		for (int i = 0; i <=13; i++) {
			g.fillRect(LevelScreen.cameraX+i * 16, LevelScreen.cameraY, 16-frameCounter,
					LevelScreen.viewHeight);
		}

		if ((frameCounter +=4 ) > 24) {
			setState((byte) 15);
			
		}

	}

	private void drawLoadingWrapper(Graphics g) {
		drawLoadingProgress(g);
	}

	/**
	 * Loads once, on the second call, after one frame of the loading text has shown; this routine
	 * never leaves state 31 by itself.
	 */
	private void drawLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, LevelScreen.viewWidth,
				LevelScreen.viewHeight);
		g.setColor(0xffffff);
		frameCounter++;
		if (frameCounter == 2) {
			Graphics2.loadSection((byte) 3);
			Graphics2.loadSection((byte) 1);
			loadImages(LevelScreen.level);

			// Health capacity is reset to 100 on each such load.
			LevelScreen.player.maxHealth = 100;
			LevelScreen.centerCamera(LevelScreen.player.posX, LevelScreen.player.posY,
					false);
		}
		g.setColor(0xff, 0xff, 0xff);
		Graphics2.drawText(g, "载入", 64, 44,Graphics.BOTTOM|Graphics.HCENTER,0xff0000, 0xffffff);
		g.setColor(0, 255, 0);
		g.fillRect(40, 65, (loadProgress / 4), 3);
	}

	private void drawInit(Graphics g) {
		g.setColor(0xffffff);
		frameCounter++;
		// On the second frame a new game resets the player, selects level 0, puts the player at
		// (20, 128), builds the level and moves to the story screen.
		if (frameCounter == 2) {
			Graphics2.loadSection((byte) 3);
			Graphics2.loadSection((byte) 1);
			LevelScreen.player.reset();
			LevelScreen.level = 0;
			loadImages(LevelScreen.level);
			LevelScreen.player.posX = 20;
			LevelScreen.player.posY = 128;
			setState((byte) -1);
			MainCanvas.game.initLevel();
			frameCounter=0;
		}
		g.setColor(0xff, 0xff, 0xff);
		Graphics2.drawText(g, "载入", 64, 64,Graphics.BOTTOM|Graphics.HCENTER,0xff0000, 0xffffff);
	}
	private  void drawStory(Graphics g) {
		fillScreen(g, 0);
		g.setColor(0xffffff);
		Graphics2.drawPlainText(g,5,5,storyTexts[0]);
		// Stays on the story until Graphics2.loaded turns false, then starts play and sets the
		// flag back to true.
		if (!Graphics2.loaded) {
			setState((byte) 7);
			Graphics2.loaded = true;
			
		}
	}
	private void loadImages(final byte section) {
		loadImagesFor(section);
	}

	/**
	 * E.g. section 3 with imageIdsAlways {2} fills slots 1, 2 and 5 if they are still empty.
	 */
	private static void loadImagesFor(final byte section) {
		try {
			// Loads an image only if its index is listed in imageIdsAlways or in the row for the
			// given section, and only if the slot is empty, so images kept from earlier sections
			// are reused. Ids must lie in 0..6 to fit images, and section in 0..7 to fit
			// imageIdsByLevel. The first failed load ends the loop and leaves later slots null.
			for (int i = 0; i < images.length; i++) {
				for (int j = 0; j < imageIdsAlways.length; j++) {
					if (i == imageIdsAlways[j]) {
						if(images[i] == null) images[i] = Image.createImage("/images/" + i + ".png");
					}
				}
				for (int j = 0; j < imageIdsByLevel[section].length; j++) {
				if (i == imageIdsByLevel[section][j]){
						if(images[i] == null) images[i] = Image.createImage("/images/" + i + ".png");
				}
			}
			}
		} 
		
		catch (Exception e) {
			// Failures are only printed; the caller gets no sign that a slot stayed null.
			e.printStackTrace();
		}

	}

	/**
	 * Empties every slot, so the next loadImagesFor reads all needed images again.
	 */
	private static void clearImages(){
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}	
	}
	/**
	 * Nulls the slots listed for the section so loadImagesFor reads them again; the imageIdsAlways
	 * slots are kept. Each index is also printed.
	 */
	private static void unloadImages(final int section) {
		for (int j = 0; j < imageIdsByLevel[section].length; j++) {
			images[imageIdsByLevel[section][j]] = null;
			System.out.println(imageIdsByLevel[section][j]);
				}
			}		

	/**
	 * Shows the win message if Enemy2.enabled, else game over. The counter is raised before the
	 * test, so on the 17th frame everything is reset and the main menu returns.
	 */
	private  void drawEnd(Graphics g) {
		frameCounter++;

				fillScreen(g, 0);

				drawSprites(g);

				g.setFont(Sprite.font);
				g.setColor(0xff, 0, 0);
				if(Enemy2.enabled)
				g.drawString("恭喜通关", LevelScreen.viewWidth / 2,
						LevelScreen.viewHeight / 2, Graphics.TOP | Graphics.HCENTER);
				else
					g.drawString("游戏结束", LevelScreen.viewWidth / 2,
							LevelScreen.viewHeight / 2, Graphics.TOP | Graphics.HCENTER);

				if (frameCounter > 16) {
					MainCanvas.game.clearLevel();
					LevelScreen.resetAll();
					setState((byte) 2);
					clearImages();
					frameCounter = 0;
				}
			
	}

	/**
	 * <B>Pause toolkit.</B>
	 */
	public final void showNotify() {
	}

	/**
	 * Only during state 7 does hiding the app pause it: state 9 with previousState 7, so key -7
	 * resumes play.
	 */
	public final void hideNotify() {
		if (currentState == 7) {
			previousState = 7;
			currentState = 9;
		}
	}

	/** 切换关卡时显示关卡说明并载入资源. */
	private final void drawLoadingProgress(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, LevelScreen.viewWidth, LevelScreen.viewHeight);
		loadTimer++;
		// On the eighth frame nextLevel becomes the current level, its image slots are dropped and
		// reloaded, the level is cleared and built again, and fade-in state 18 starts. The text
		// for nextLevel is drawn on every frame, including that one.
		if (loadTimer == 8) {
			LevelScreen.level = LevelScreen.nextLevel;
			unloadImages(LevelScreen.level);
			game.clearLevel();
			loadImages(LevelScreen.level);
			LevelScreen.centerCamera(LevelScreen.player.posX, LevelScreen.player.posY, LevelScreen.player.facingLeft);
			game.initLevel();
			setState((byte) 18);
		}
		g.setColor(255, 255, 255);
		g.setFont(Sprite.font);
		String[] lines = Graphics2.wrapText(LevelScreen.levelTexts[LevelScreen.nextLevel], Sprite.font, 100);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 64, 66 + i * 18, Graphics.BOTTOM | Graphics.HCENTER);
		}
		g.drawString("载入中....", 64, 96, Graphics.BOTTOM | Graphics.HCENTER);
	}

} // class MainCanvas
