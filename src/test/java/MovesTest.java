/*
 * Moves the player across the rooms with Play's key presses and checks positions and state
 * numbers: 8 standing, 1 walking, 66 running, 52 cross jump, 43 crouching, 15 falling, 62 on the
 * rope, and 76 and 77 on the ladder.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The player's moves on the rooms' floors, ropes, ladders and the platform. */
@RunWith(InMidlet.class)
public class MovesTest {
	@Test
	public void walkAndDoubleTapRun() {
		Player p = Play.room(0, 100, 128);
		Play.canvas.keyPressed(Play.RIGHT);
		Play.frames(4);
		assertEquals(1, p.state);
		// Four frames of walking take x from 100 to 132, 8 px a frame.
		assertEquals(132, p.posX);
		Play.canvas.keyReleased(Play.RIGHT);
		assertEquals("release stops", 8, p.state);
		Play.frames(3);
		Play.press(Play.RIGHT);
		Play.canvas.keyPressed(Play.RIGHT);
		Play.frames(3);
		assertEquals(66, p.state);
		// The expected x adds one 8 px walking step and then three running frames of 10 px each.
		assertEquals(132 + 8 + 3 * 10, p.posX);
		Play.canvas.keyReleased(Play.RIGHT);
		assertEquals(8, p.state);
	}

	@Test
	public void walkStopsAtAWallThatMeetsOnlyTheHead() {
		Player p = Play.room(0, 100, 128);
		// The index is column * mapHeight + row, here column 10 (x 160) and row 5. The player
		// stops at 152, against it.
		LevelScreen.tileMap[10 * LevelScreen.mapHeight + 5] = 0;
		Play.walkTo(200, 20);
		assertEquals("before the tile at x 160", 152, p.posX);
	}

	@Test
	public void jumpRisesThirtyTwoAndLands() {
		Player p = Play.room(0, 100, 128);
		Play.press(Play.UP);
		int top = 128;
		for (int i = 0; i < 12; i++) {
			Play.frames(1);
			top = Math.min(top, p.posY);
		}
		// The peak is 128 - 32 = 96. The player lands back on the same x.
		assertEquals(96, top);
		assertEquals(128, p.posY);
		assertEquals(8, p.state);
		assertEquals(100, p.posX);
	}

	@Test
	public void crossJumpGoesSidewaysAndLands() {
		Player p = Play.room(0, 100, 128);
		// Key 3 jumps to the right; key 1 at 969 jumps to the left and turns the player around.
		Play.press(MainCanvas.KEY_NUM3);
		assertEquals(52, p.state);
		Play.frames(10);
		assertEquals(8, p.state);
		assertEquals(128, p.posY);
		assertTrue(p.posX >= 140);
		Play.press(MainCanvas.KEY_NUM1);
		Play.frames(10);
		assertTrue(p.facingLeft);
		assertTrue(p.posX <= 110);
	}

	@Test
	public void crouchIsLowerAndUpStands() {
		Player p = Play.room(0, 100, 128);
		Play.press(Play.DOWN);
		Play.frames(3);
		assertEquals(43, p.state);
		// Crouching shrinks the hit box to between 23 and 32 high; standing makes it taller than
		// 32.
		assertTrue(p.hitHeight > 23 && p.hitHeight < 32);
		Play.press(Play.UP);
		Play.frames(1);
		assertEquals(8, p.state);
		assertTrue(p.hitHeight > 32);
	}

	@Test
	public void walkingOffALedgeFallsAndLands() {
		Player p = Play.room(2, 26, 96);
		Play.walkTo(140, 30);
		// Walking off the ledge at x 140 leaves the player falling; within 10 frames they land on
		// the floor at y 176.
		assertEquals(15, p.state);
		Play.frames(10);
		assertEquals(8, p.state);
		assertEquals(176, p.posY);
	}

	@Test
	public void ropeIsGrabbedByAJumpAndClimbedToTheFloorAbove() {
		Player p = Play.room(2, 438, 256);
		Play.press(Play.UP);
		Play.frames(4);
		assertEquals(62, p.state);
		// Grabbing the rope snaps x from 438 to 440.
		assertEquals(440, p.posX);
		Play.hold(Play.UP, 60);
		Play.frames(3);
		assertEquals(8, p.state);
		assertEquals(96, p.posY);
	}

	@Test
	public void ladderTakesThePlayerDownAndUp() {
		Player p = Play.room(5, 26, 144);
		// The ladder stands at x 248. Going down ends standing at y 304, and climbing up returns
		// to the floor at 144.
		Play.walkTo(248, 40);
		Play.press(Play.DOWN);
		Play.frames(2);
		assertEquals(77, p.state);
		Play.hold(Play.DOWN, 30);
		assertEquals(304, p.posY);
		assertEquals(8, p.state);
		Play.press(Play.UP);
		Play.frames(4);
		assertEquals(76, p.state);
		Play.hold(Play.UP, 30);
		Play.walkTo(200, 10);
		assertEquals(144, p.posY);
	}

	@Test
	public void platformCarriesThePlayerUpToTheLedge() {
		Play.newGame();
		Play.enterRoom(1, 26, 240);
		Enemy2 platform = MainCanvas.game.objects[0];
		MainCanvas.game.objects = new Enemy2[] {platform};
		Player p = LevelScreen.player;
		Play.walkTo(150, 30);
		// The jump is timed for when the platform is in state 46 and at y 206 or lower. Riding it
		// puts the player's y 8 above the platform's.
		while (platform.state != 46 || platform.posY < 206) {
			Play.frames(1);
		}
		Play.press(Play.UP);
		Play.frames(8);
		assertTrue(LevelScreen.onPlatform);
		assertEquals(platform.posY - 8, p.posY);
		// Once the platform reaches y 120, the player walks off onto the ledge at y 112.
		while (platform.posY > 120) {
			Play.frames(1);
		}
		Play.walkTo(220, 20);
		Play.frames(2);
		assertEquals(112, p.posY);
		assertEquals(8, p.state);
	}
}
