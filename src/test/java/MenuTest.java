/*
 * Drives the screens around play with key presses and checks MainCanvas.currentState, whose values
 * the assertions give as 0 splash, 1 new game, 2 main menu, 3 pause menu, 5 help, 6 about, 7 play
 * and 9 paused. Tests also cover the HUD's health bar and ammo line, and quitting, which ends the
 * MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The screens around play: splash, menus, help, about, pause and quit. */
@RunWith(InMidlet.class)
public class MenuTest {
	@Test
	public void splashGivesWayToTheMenuAfterElevenFrames() {
		MainCanvas.setState((byte) 0);
		// The splash holds for 10 frames and gives way to the menu on the 11th.
		Play.frames(10);
		assertEquals(0, MainCanvas.currentState);
		Play.frames(1);
		assertEquals(2, MainCanvas.currentState);
	}

	@Test
	public void mainMenuWrapsBothWaysAndSelects() {
		Play.menu();
		// From the first item, one left reaches quit, the last item, and a second reaches about.
		Play.press(Play.LEFT);
		Play.press(Play.LEFT);
		Play.press(Play.FIRE);
		assertEquals("left from the first item wraps to the last, then about", 6, MainCanvas.currentState);
		Play.press(Play.SOFT_RIGHT);
		assertEquals(2, MainCanvas.currentState);
		for (int i = 0; i < 4; i++) {
			Play.press(Play.RIGHT);
		}
		// The left soft key selects like fire.
		Play.press(Play.SOFT_LEFT);
		assertEquals("right past the last item wraps to new game", 1, MainCanvas.currentState);
	}

	@Test
	public void helpTurnsPagesAndGoesBackToTheMenu() {
		Play.menu();
		Play.press(Play.RIGHT);
		Play.press(Play.FIRE);
		assertEquals(5, MainCanvas.currentState);
		Play.frames(1);
		// The help page number is kept in frameCounter. Left on page 0 stays at 0, and ten rights
		// then one left go back exactly one page.
		Play.press(Play.LEFT);
		assertEquals("no page before the first", 0, MainCanvas.frameCounter);
		for (int i = 0; i < 10; i++) {
			Play.press(Play.RIGHT);
		}
		int last = MainCanvas.frameCounter;
		assertTrue(last > 0);
		Play.press(Play.LEFT);
		assertEquals(last - 1, MainCanvas.frameCounter);
		Play.press(Play.SOFT_RIGHT);
		assertEquals(2, MainCanvas.currentState);
	}

	@Test
	public void pauseMenuContinuesOpensHelpAndAboutAndLeavesForTheMenu() {
		Play.newGame();
		Play.press(Play.SOFT_LEFT);
		assertEquals(3, MainCanvas.currentState);
		Play.press(Play.FIRE);
		assertEquals("continue", 7, MainCanvas.currentState);

		Play.press(Play.SOFT_LEFT);
		// In the pause menu, down from continue is help, and two downs from help is about.
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		assertEquals(5, MainCanvas.currentState);
		Play.press(Play.SOFT_RIGHT);
		assertEquals("help goes back to the pause menu it came from", 3, MainCanvas.currentState);
		Play.press(Play.DOWN);
		Play.press(Play.DOWN);
		Play.press(Play.FIRE);
		assertEquals(6, MainCanvas.currentState);
		Play.press(Play.SOFT_RIGHT);
		assertEquals(3, MainCanvas.currentState);

		// Up from continue wraps to the main-menu item. Leaving play clears the map objects,
		// actors and pickups.
		Play.press(Play.UP);
		Play.press(Play.FIRE);
		assertEquals("up from the first item wraps to the main menu item", 2, MainCanvas.currentState);
		assertNull(MainCanvas.game.objects);
		assertTrue(LevelScreen.actors.isEmpty());
		assertTrue(LevelScreen.pickups.isEmpty());
	}

	@Test
	public void rightSoftKeyAndLostFocusPauseAndTheKeyResumes() {
		Play.newGame();
		Play.press(Play.SOFT_RIGHT);
		assertEquals(9, MainCanvas.currentState);
		short x = LevelScreen.player.posX;
		// While paused, movement keys do not move the player.
		Play.press(Play.RIGHT);
		Play.frames(5);
		assertEquals(9, MainCanvas.currentState);
		assertEquals(x, LevelScreen.player.posX);
		Play.press(Play.SOFT_RIGHT);
		assertEquals(7, MainCanvas.currentState);
		// Losing focus pauses just as the right soft key does.
		Play.canvas.hideNotify();
		assertEquals(9, MainCanvas.currentState);
	}

	@Test
	public void hudShowsHealthScaledToFiftyPixelsAndTheAmmo() {
		Play.newGame();
		LevelScreen.player.health = 50;
		Play.frames(1);
		int width = 0;
		// The red bar starts at (6, 6); health 50 of 100 gives 25 pixels, so a full bar is 50.
		while (Play.pixel(6 + width, 6) == 0xff0000) {
			width++;
		}
		assertEquals(25, width);
		assertTrue("the ammo line is drawn", Play.onScreen(-0x800000, 60, 3, 128, 16));
	}

	@Test
	public void quitEndsTheMidlet() {
		Play.menu();
		Play.press(Play.LEFT);
		assertTrue(InMidlet.running());
		Play.press(Play.FIRE);
		assertFalse(InMidlet.running());
	}
}
