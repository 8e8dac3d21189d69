/*
 * Tests the new-game path from the main menu through loading and the story to play in room 0, and
 * the right soft key that skips the story.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InMidlet.class)
public class StartTest {
	@Test
	public void newGameLoadsTellsTheStoryAndPlaysRoomZero() {
		Play.menu();
		Play.press(Play.FIRE);
		assertEquals("loading", 1, MainCanvas.currentState);
		Play.until(-1, 5);
		// After 20 frames the story is still showing.
		Play.frames(20);
		assertEquals("the story page scrolls", -1, MainCanvas.currentState);
		Play.until(7, 400);
		assertEquals(0, LevelScreen.level);
		assertEquals(100, LevelScreen.player.health);
		assertEquals(0, LevelScreen.scores[0]);
		Play.frames(3);
		assertEquals("on the floor", 128, LevelScreen.player.posY);
		assertEquals(8, LevelScreen.player.state);

		// The first press turns the player to face right; the hold then walks.
		Play.press(Play.RIGHT);
		Play.hold(Play.RIGHT, 6);
		assertTrue("the arrows walk", LevelScreen.player.posX > 40);
		assertEquals(128, LevelScreen.player.posY);
	}

	@Test
	public void rightSoftKeySkipsTheStory() {
		Play.menu();
		Play.press(Play.FIRE);
		Play.until(-1, 5);
		Play.press(Play.SOFT_RIGHT);
		assertEquals(7, MainCanvas.currentState);
	}
}
