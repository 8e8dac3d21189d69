import javax.microedition.lcdui.Image;

/** Drives the game as the frame loop and the keypad do. Loaded in the MIDlet's class loader. */
public class Play {
	static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final Image screen = Image.createImage(128, 128);

	static final MainCanvas canvas = (MainCanvas) InMidlet.canvas;

	/** Paints n frames, as the loop's repaint does. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.paint(screen.getGraphics());
		}
	}

	/** One press and release with a frame between. */
	static void press(int key) {
		hold(key, 1);
	}

	/** Holds a key for n frames. */
	static void hold(int key, int n) {
		canvas.keyPressed(key);
		frames(n);
		canvas.keyReleased(key);
	}

	/** Paints frames until the canvas is in the state, at most max. */
	static void until(int state, int max) {
		for (int i = 0; i < max && MainCanvas.currentState != state; i++) {
			frames(1);
		}
		org.junit.Assert.assertEquals(state, MainCanvas.currentState);
	}

	/** The colour of a screen pixel as the last frame left it. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/**
	 * Whether the colour is on the screen within the rectangle; with a negative colour, one at
	 * least as bright as -colour in each channel (text is drawn smoothed).
	 */
	static boolean onScreen(int color, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				int c = Play.pixel(x, y);
				if (color >= 0 ? c == color : (c >> 16) >= (-color >> 16) && (c >> 8 & 0xff) >= (-color >> 8 & 0xff) && (c & 0xff) >= (-color & 0xff)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The main menu, as a new start or the pause menu's last item leaves it. */
	static void menu() {
		MainCanvas.setState((byte) 2);
		MainCanvas.game.clearLevel();
		LevelScreen.resetAll();
	}

	/**
	 * Walks (held arrow, pressed again after a fall) until the player passes x or play gives way
	 * to another screen, at most max frames.
	 */
	static void walkTo(int x, int max) {
		int key = x > LevelScreen.player.posX ? RIGHT : LEFT;
		if (LevelScreen.player.facingLeft != (key == LEFT)) {
			press(key);
			frames(3);
		}
		canvas.keyPressed(key);
		for (int i = 0; i < max && MainCanvas.currentState == 7 && (key == RIGHT ? LevelScreen.player.posX < x : LevelScreen.player.posX > x); i++) {
			frames(1);
			if (LevelScreen.player.state == 8) {
				canvas.keyReleased(key);
				frames(3);
				canvas.keyPressed(key);
			}
		}
		if (MainCanvas.currentState == 15) {
			frames(1);
		}
		canvas.keyReleased(key);
		frames(1);
	}

	/** Into a room as a script's "R...#" goes, then on to play there. */
	static void enterRoom(int level, int x, int y) {
		LevelScreen.nextLevel = (byte) level;
		LevelScreen.enterRoom((short) (x - 10), (short) y, (byte) 0);
		MainCanvas.game.missionBuffer = null;
		until(7, 40);
		frames(2);
	}

	/** A new game, then a room with its enemies gone, so that nothing interrupts the moves. */
	static Player room(int level, int x, int y) {
		newGame();
		enterRoom(level, x, y);
		MainCanvas.game.objects = null;
		return LevelScreen.player;
	}

	/** Back to the main menu as the pause menu's last item does, then a new game to play. */
	static void newGame() {
		menu();
		press(FIRE);
		until(-1, 5);
		press(SOFT_RIGHT);
		until(7, 1);
		frames(3);
	}
}
