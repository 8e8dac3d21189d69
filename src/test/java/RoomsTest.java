/*
 * Each test starts from a fresh game in a chosen room through Play's helpers, so no test depends
 * on another's leftovers. The tests move the player with key presses and frames, then check the
 * canvas state, the level and the player's position once the room's script has run. Screen checks
 * read pixels of the last painted frame. solvePuzzle reads the lit cells from the canvas, searches
 * every set of presses, then drives the cursor to press the cells of the first set that works.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Doors, room changes, the hint, the lights puzzle and the password lock, by the rooms' scripts. */
@RunWith(InMidlet.class)
public class RoomsTest {
	static final int STAR = MainCanvas.KEY_STAR;

	/** Finds the cells whose presses light every lamp, then moves the cursor and presses them. */
	static void solvePuzzle() {
		String[][] cells = Play.canvas.gridCells;
		// Pressing a cell twice undoes it, so each cell is pressed at most once, and the 512 bit
		// sets of the nine cells cover every outcome; bit k stands for row k / 3, column k % 3.
		for (int set = 0; set < 512; set++) {
			boolean[][] lit = new boolean[3][3];
			for (int k = 0; k < 9; k++) {
				// The grid is rebuilt from the canvas for every set, so toggles from a failed set
				// never carry over.
				lit[k / 3][k % 3] = cells[k / 3][k % 3].equals("1");
			}
			for (int k = 0; k < 9; k++) {
				if ((set >> k & 1) == 1) {
					// For k = 5, r = 1 and c = 2, so the cell itself and its cells above, below
					// and to the left are toggled; c < 2 fails, so nothing is toggled to its
					// right.
					int r = k / 3, c = k % 3;
					lit[r][c] = !lit[r][c];
					if (r > 0) lit[r - 1][c] = !lit[r - 1][c];
					if (r < 2) lit[r + 1][c] = !lit[r + 1][c];
					if (c > 0) lit[r][c - 1] = !lit[r][c - 1];
					if (c < 2) lit[r][c + 1] = !lit[r][c + 1];
				}
			}
			boolean all = true;
			for (int k = 0; k < 9; k++) {
				all &= lit[k / 3][k % 3];
			}
			if (all) {
				for (int k = 0; k < 9; k++) {
					if ((set >> k & 1) == 1) {
						while (Play.canvas.cursorRow != k / 3) Play.press(Play.canvas.cursorRow < k / 3 ? Play.DOWN : Play.UP);
						while (Play.canvas.cursorCol != k % 3) Play.press(Play.canvas.cursorCol < k % 3 ? Play.RIGHT : Play.LEFT);
						Play.press(Play.FIRE);
					}
				}
				return;
			}
		}
		fail("no solution");
	}

	/** Walks right in a room until a script starts, and lets go of the key there. */
	static Player walkIntoScript(int level, int x, int y) {
		// Play.room also clears the room's objects, so no enemy stops the walk.
		Player p = Play.room(level, x, y);
		Play.canvas.keyPressed(Play.RIGHT);
		// until asserts, so the test fails here if the walk does not start a script within 10
		// frames.
		Play.until(15, 10);
		Play.canvas.keyReleased(Play.RIGHT);
		return p;
	}

	@Test
	public void walkInDoorChangesRoomWithTheNameThenFadesInAtTheEntry() {
		Player p = walkIntoScript(0, 760, 128);
		Play.frames(1);
		// The level is still 0 in state 17; it only becomes 1 once state 18 is reached.
		assertEquals(17, MainCanvas.currentState);
		Play.frames(1);
		// A negative colour accepts any pixel with every channel at least 0x80, because the name
		// is drawn smoothed.
		assertTrue("the room's name", Play.onScreen(-0x808080, 30, 40, 100, 70));
		assertEquals(0, LevelScreen.level);
		Play.until(18, 8);
		assertEquals(1, LevelScreen.level);
		Play.until(15, 8);
		Play.until(7, 2);
		assertEquals(26, p.posX);
		assertEquals(240, p.posY);
		assertEquals(1, LevelScreen.level);
	}

	@Test
	public void starDoorNeedsTheStarAndThePuzzleWhichLeadsOn() {
		Player p = Play.room(0, 30, 128);
		Play.walkTo(50, 5);
		Play.frames(3);
		// Walking onto the door without the star key leaves play in state 7.
		assertEquals("no star, no door", 7, MainCanvas.currentState);
		Play.press(STAR);
		Play.until(28, 2);
		Play.frames(3);
		solvePuzzle();
		Play.until(7, 30);
		assertEquals(3, LevelScreen.level);
		assertEquals(26, p.posX);
		assertEquals(128, p.posY);
	}

	/** Room 0's star door, opened up to its puzzle. */
	static void puzzle() {
		Play.room(0, 50, 128);
		Play.press(STAR);
		Play.until(28, 2);
		Play.frames(3);
	}

	@Test
	public void pauseAsThePuzzleIsSolvedResumesTheDoorsScript() {
		puzzle();
		solvePuzzle();
		// The script starts as soon as the last cell is pressed, before any further frame.
		assertEquals(15, MainCanvas.currentState);
		Play.press(Play.SOFT_RIGHT);
		assertEquals(9, MainCanvas.currentState);
		Play.press(Play.SOFT_RIGHT);
		Play.until(7, 30);
		assertEquals(3, LevelScreen.level);
	}

	@Test
	public void rightSoftKeyGivesUpThePuzzleAndTheDoorCanBeTriedAgain() {
		puzzle();
		Play.press(Play.SOFT_RIGHT);
		assertEquals(7, MainCanvas.currentState);
		assertNull(MainCanvas.game.missionBuffer);
		// Giving up leaves the player in state 8, the same state StartTest checks after landing.
		assertEquals(8, LevelScreen.player.state);
		Play.frames(3);
		assertEquals(0, LevelScreen.level);
		Play.press(STAR);
		Play.until(28, 2);
	}

	@Test
	public void hintHighlightsTheDoorOnceWithItsTextThenPlayGoesOn() {
		Play.room(2, 416, 96);
		// As in Play.walkTo, one press turns the player round before the held walk.
		Play.press(Play.LEFT);
		Play.frames(3);
		Play.canvas.keyPressed(Play.LEFT);
		Play.until(15, 5);
		Play.frames(1);
		Play.canvas.keyReleased(Play.LEFT);
		assertEquals(23, MainCanvas.currentState);
		Play.frames(6);
		assertTrue("highlight", Play.onScreen(0xff0000, 0, 12, 128, 128));
		assertTrue("the label's light box", Play.onScreen(0xffffe0, 0, 0, 128, 128));
		Play.until(15, 10);
		Play.until(7, 2);
		// Walking off and back onto the hint's spot shows that it does not fire a second time.
		Play.walkTo(430, 10);
		Play.walkTo(392, 10);
		Play.frames(2);
		assertEquals("only once", 7, MainCanvas.currentState);
		Play.press(STAR);
		Play.until(28, 2);
	}

	@Test
	public void aKeyReleasedAsAScriptStartsStopsTheWalk() {
		Player p = walkIntoScript(6, 140, 496);
		Play.until(7, 30);
		Play.frames(5);
		// The key was released while the script ran, so after it ends the player stands in state 8
		// instead of walking on.
		assertEquals(8, p.state);
	}

	@Test
	public void passwordFourSixThreeSixOpensTheWayToRoomFive() {
		Play.room(4, 210, 144);
		Play.walkTo(230, 5);
		Play.until(26, 3);
		Play.press(MainCanvas.KEY_NUM1);
		Play.press(MainCanvas.KEY_NUM1);
		Play.press(MainCanvas.KEY_NUM1);
		// The fourth digit is held without painting, so the buffer can be checked before the next
		// frames judge it.
		Play.canvas.keyPressed(MainCanvas.KEY_NUM1);
		assertEquals("世无那被", MainCanvas.inputBuffer.toString());
		Play.frames(2);
		assertTrue(MainCanvas.inputError);
		assertEquals("a wrong four empties the input", 0, MainCanvas.inputBuffer.length());
		assertTrue("输入错误 box", Play.onScreen(0xff0000, 22, 51, 99, 78));
		Play.press(MainCanvas.KEY_NUM4);
		assertEquals("no input under the error box", 0, MainCanvas.inputBuffer.length());
		// Fourteen frames are enough for the error box to clear.
		Play.frames(14);
		assertFalse(MainCanvas.inputError);

		Play.press(MainCanvas.KEY_NUM4);
		Play.press(MainCanvas.KEY_NUM6);
		Play.press(MainCanvas.KEY_NUM3);
		Play.canvas.keyPressed(MainCanvas.KEY_NUM6);
		assertEquals("蒙娜丽莎", MainCanvas.inputBuffer.toString());
		Play.frames(1);
		// One frame after the right fourth digit, the door's script is already running.
		assertEquals(15, MainCanvas.currentState);
		Play.until(7, 30);
		assertEquals(5, LevelScreen.level);
		assertEquals(26, LevelScreen.player.posX);
		assertEquals(144, LevelScreen.player.posY);
	}
}
