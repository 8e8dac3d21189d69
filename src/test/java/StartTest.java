import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InMidlet.class)
public class StartTest {
	@Test
	public void newGameReachesRoomZero() {
		Play.newGame();
		assertEquals(0, LevelScreen.level);
		assertEquals(128, LevelScreen.state.posY);
		Play.hold(Play.RIGHT, 1);
		Play.hold(Play.RIGHT, 6);
		assertTrue(LevelScreen.state.posX > 40);
	}
}
