/*
 * Plays fights, hazards, pickups and both endings through Play's key presses and frame steps,
 * reading state numbers, health and the ammo count in LevelScreen.scores[0]. Each helper starts a
 * new game first: room keeps one enemy of a type, shoot fires one shot and follows it until it
 * leaves the actor list, boss enters room 7 after loading init section 2, and pickUp walks onto an
 * item and times its message. The tests rely on the game's state numbers as they stand: 8
 * standing, 9 melee, 17 hurt or stunned.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Fights, pickups and the two endings, as the rooms lay them out. */
@RunWith(InMidlet.class)
public class FightTest {
	/** A room with only its enemy of the given type left. */
	static Enemy2 room(int level, int x, int y, int type) {
		Play.newGame();
		Play.enterRoom(level, x, y);
		// If several objects share the type, the last one wins; if none does, the one-element
		// array holds null.
		Enemy2 enemy = null;
		for (int i = 0; i < MainCanvas.game.objects.length; i++) {
			if (MainCanvas.game.objects[i].type == type) {
				enemy = MainCanvas.game.objects[i];
			}
		}
		MainCanvas.game.objects = new Enemy2[] {enemy};
		return enemy;
	}

	@Test
	public void fireBesideAnEnemyIsAMeleeHitThatStunsIt() {
		// At x 120 the player stands beside the enemy. Fire becomes a melee, so the ammo count
		// stays at 0.
		Enemy2 enemy = room(0, 120, 128, 6);
		Play.press(Play.FIRE);
		assertEquals(9, LevelScreen.player.state);
		assertEquals(17, enemy.state);
		assertEquals(0, LevelScreen.scores[0]);
	}

	@Test
	public void fireAwayFromEnemiesWithAmmoShootsAndTheShotStunsTheFirstEnemy() {
		Enemy2 enemy = room(0, 60, 128, 6);
		Play.press(Play.FIRE);
		// A new game starts with no ammo, so fire only leaves the player standing.
		assertEquals("no ammo, no shot", 8, LevelScreen.player.state);
		Play.frames(3);
		// With 7 rounds, one shot costs one (7 to 6) and adds one actor besides those of type 2.
		// That actor is gone once the shot has stunned the enemy.
		LevelScreen.scores[0] = 7;
		Play.press(Play.FIRE);
		Play.frames(5);
		assertEquals(6, LevelScreen.scores[0]);
		assertEquals(1, LevelScreen.actors.size() - shots(2));
		Play.frames(5);
		assertEquals(-1, enemy.state);
		assertEquals(0, LevelScreen.actors.size() - shots(2));
	}

	/** The number of actors of a type. */
	static int shots(int type) {
		int n = 0;
		for (int i = 0; i < LevelScreen.actors.size(); i++) {
			n += ((Enemy) LevelScreen.actors.elementAt(i)).type == type ? 1 : 0;
		}
		return n;
	}

	@Test
	public void highShotHurtsAStandingPlayerLowShotACrouchingOne() {
		Enemy2 enemy = room(0, 100, 128, 6);
		Player p = LevelScreen.player;
		// Putting the enemy in state 9 makes it fire. A hit costs the standing player 5 of 100 and
		// puts them in state 17.
		enemy.setState(9, 4);
		Play.frames(5);
		assertEquals(95, p.health);
		assertEquals(17, p.state);

		// room starts a new game, so the player is back at 100.
		enemy = room(0, 100, 128, 6);
		p = LevelScreen.player;
		Play.press(Play.DOWN);
		Play.frames(3);
		assertEquals(43, p.state);
		enemy.setState(9, 4);
		Play.frames(5);
		assertEquals("the high shot passes over", 100, p.health);
		// The high shot has passed over the crouching player (state 43). The loop steps at most 40
		// single frames until a later shot lands for 5.
		for (int i = 0; i < 40 && p.health == 100; i++) {
			Play.frames(1);
		}
		assertEquals("the low shot hits", 95, p.health);
	}

	@Test
	public void shotsPassAPlayerAlreadyHurt() {
		Enemy2 enemy = room(0, 100, 128, 6);
		Player p = LevelScreen.player;
		enemy.setState(9, 4);
		for (int i = 0; i < 10; i++) {
			// Forcing state 17 every frame keeps the player hurt, and shots that meet a hurt
			// player do no damage.
			p.setState(17, 16);
			Play.frames(1);
		}
		assertEquals(100, p.health);
	}

	@Test
	public void laserFenceHurtsOnlyWhileOnAndOncePerFourTicks() {
		Player p = Play.room(4, 64, 144);
		Enemy fence = (Enemy) LevelScreen.actors.elementAt(0);
		assertEquals(4, fence.type);
		// last starts at -10 so the first hit always passes the four-tick gap check. Each hit
		// costs 10 and lands only while the fence is in state 8.
		int last = -10, hits = 0;
		for (int i = 0; i < 60; i++) {
			int health = p.health;
			Play.frames(1);
			if (p.health < health) {
				assertEquals(health - 10, p.health);
				assertEquals("on", 8, fence.state);
				assertTrue("four ticks apart", i - last >= 4);
				last = i;
				hits++;
			}
		}
		assertTrue(hits >= 3);
		// x 84 lies between two beams, where 30 frames cost nothing.
		p.posX = 84;
		int health = p.health;
		Play.frames(30);
		assertEquals("between beams", health, p.health);
	}

	/** Fires one shot and follows it until it is gone. */
	static Enemy shoot() {
		// shoot sets 7 rounds so a shot can fire. The returned shot keeps the position where it
		// left, for the caller's checks.
		LevelScreen.scores[0] = 7;
		Play.press(Play.FIRE);
		Play.frames(5);
		assertEquals(1, shots(0));
		Enemy shot = null;
		for (int i = 0; i < LevelScreen.actors.size(); i++) {
			if (((Enemy) LevelScreen.actors.elementAt(i)).type == 0) {
				shot = (Enemy) LevelScreen.actors.elementAt(i);
			}
		}
		for (int i = 0; i < 20 && LevelScreen.actors.contains(shot); i++) {
			Play.frames(1);
		}
		assertFalse(LevelScreen.actors.contains(shot));
		return shot;
	}

	@Test
	public void shotsLeaveAtWallsAndOutsideTheView() {
		// Moving the enemy to x 900 clears the line, so the shot leaves only after passing the
		// 128-pixel view.
		room(0, 200, 128, 6).posX = 900;
		Enemy shot = shoot();
		assertTrue("past the view", shot.posX > LevelScreen.cameraX + 128);

		// In room 3 the shot stops on a blocked tile while still in view.
		room(3, 290, 128, 5);
		shot = shoot();
		assertTrue("at the wall, in view", shot.posX <= LevelScreen.cameraX + 128);
		assertTrue(MainCanvas.game.isBlockedTile(shot.posX, shot.posY));

		// enterRoom is used without room here, so every object stays and the shot passes them.
		Play.newGame();
		Play.enterRoom(4, 30, 144);
		shot = shoot();
		assertTrue("a room whose only object shots pass", shot.posX > LevelScreen.cameraX + 128);
	}

	@Test
	public void enemiesTurnAtTheLedgesOfTheirFloor() {
		Enemy2 enemy = room(2, 26, 96, 5);
		enemy.posX = 60;
		enemy.posY = 176;
		// startX and range are set wide so only the floor's ledges at x 32 and 240 turn the enemy.
		enemy.startX = 200;
		enemy.range = 200;
		enemy.facingLeft = true;
		enemy.setState(21, 1);
		boolean turned = false;
		for (int i = 0; i < 120; i++) {
			Play.frames(1);
			turned |= !enemy.facingLeft;
			assertTrue("on the floor from x 32 to 240: " + enemy.posX, enemy.posX >= 32 && enemy.posX <= 240);
		}
		assertTrue(turned);
	}

	/** Room 7 with its boss, loaded as the password loads it. */
	static Enemy2 boss() {
		Play.newGame();
		// Section 2's animation groups go into MainCanvas.animData by their index bytes before the
		// room is entered.
		Graphics2.loadSection((byte) 2);
		Play.enterRoom(7, 26, 176);
		return MainCanvas.game.objects[0];
	}

	@Test
	public void bossDashesItsFullLengthAfterAStunAndFromTheAlert() {
		Enemy2 boss = boss();
		Player p = LevelScreen.player;
		boolean stun = true;
		for (int tries = 0; tries < 80; tries++) {
			p.posX = 200;
			p.health = 100;
			LevelScreen.centerCamera(200, 176, false);
			boss.posX = 256;
			// Each try resets the player at x 200 with full health and the boss at 256, then
			// starts the boss in stun (67) or alert (70). It waits up to 30 frames for the state
			// to change, and a dash (25) must carry the boss left more than 40 px. The first stun
			// must end in a dash; alert tries that do not dash are repeated, up to 80 tries in
			// all.
			boss.setState(stun ? 67 : 70, stun ? 6 : 3);
			int from = boss.state;
			for (int i = 0; i < 30 && boss.state == from; i++) {
				Play.frames(1);
			}
			if (boss.state == 25) {
				int start = boss.posX;
				for (int i = 0; i < 20 && boss.state == 25; i++) {
					Play.frames(1);
				}
				assertTrue("dash from " + from + ": " + (start - boss.posX), start - boss.posX > 40);
				if (!stun) {
					return;
				}
				stun = false;
			} else {
				assertFalse("the stun ends in a dash", stun);
			}
		}
		fail("no dash from the alert");
	}

	/** Walks over a pickup and checks its message shows for 15 frames, then goes. */
	static void pickUp(int level, int x, int y, int toX, int item) {
		Play.room(level, x, y);
		int left = LevelScreen.pickups.size();
		Play.walkTo(toX, 20);
		// The walk takes one pickup from the room and sets itemIndex to the item's number.
		assertEquals(left - 1, LevelScreen.pickups.size());
		assertEquals(item, MainCanvas.itemIndex);
		assertTrue(MainCanvas.game.messageShown);
		Play.frames(1);
		assertTrue("its message", Play.onScreen(-0xc0c0c0, 20, 50, 108, 72));
		// The message stays 15 frames after the first one, then clears.
		Play.frames(15);
		assertFalse(MainCanvas.game.messageShown);
	}

	@Test
	public void pickupsGiveAmmoHealthAndTheKeyEachWithItsMessage() {
		pickUp(0, 340, 128, 380, 0);
		// Item 0, ammo, gives 7 rounds.
		assertEquals(7, LevelScreen.scores[0]);
		pickUp(2, 380, 384, 410, 1);
		pickUp(5, 26, 144, 50, 2);
	}

	@Test
	public void healthPickupAddsThirtyUpToAHundred() {
		Play.room(2, 380, 384);
		// 90 + 30 is capped at 100; the room keeps one other pickup.
		LevelScreen.player.health = 90;
		Play.walkTo(410, 10);
		assertEquals(100, LevelScreen.player.health);
		assertEquals(1, LevelScreen.pickups.size());
	}

	@Test
	public void losingAllHealthEndsTheGameThenANewOneStartsFresh() {
		Enemy2 enemy = room(0, 100, 128, 6);
		Player p = LevelScreen.player;
		p.health = 5;
		LevelScreen.scores[0] = 3;
		// The enemy fires again every 3 frames, at most 60 times, until the player is dead.
		for (int i = 0; i < 60 && !p.dead; i++) {
			enemy.setState(9, 4);
			Play.frames(3);
		}
		assertTrue(p.dead);
		assertEquals(0, p.health);
		Play.until(12, 30);
		Play.frames(2);
		assertFalse(Enemy2.enabled);
		assertTrue("游戏结束", Play.onScreen(-0x800000, 30, 60, 100, 90));
		Play.until(2, 20);
		Play.press(Play.FIRE);
		Play.until(-1, 5);
		Play.press(Play.SOFT_RIGHT);
		Play.frames(3);
		// A new game resets the level to 0, health to 100 and ammo to 0, and revives the player,
		// standing.
		assertEquals(0, LevelScreen.level);
		assertEquals(100, p.health);
		assertEquals(0, LevelScreen.scores[0]);
		assertFalse(p.dead);
		assertEquals(8, p.state);
	}

	@Test
	public void beatingTheBossWinsThenANewGamePlaysOn() {
		Enemy2 boss = boss();
		Player p = LevelScreen.player;
		for (int i = 0; i < 400 && !boss.dead; i++) {
			int before = boss.health;
			// Refilling the player's health each round means only the boss can lose the fight.
			// Each round the boss loses nothing or exactly 10.
			p.health = 100;
			if (Math.abs(boss.posX - p.posX) > 20) {
				Play.walkTo(boss.posX + (boss.posX > p.posX ? -16 : 16), 3);
			}
			Play.press(Play.FIRE);
			Play.frames(2);
			assertTrue("10 a hit", boss.health == before || boss.health == before - 10);
		}
		assertTrue(boss.dead);
		assertTrue(Enemy2.enabled);
		Play.until(12, 20);
		Play.frames(2);
		assertTrue("恭喜通关", Play.onScreen(-0x800000, 30, 60, 100, 90));
		Play.until(2, 20);
		Play.newGame();
		Play.frames(30);
		// After the win, a new game reaches play (7) within 30 frames, with Enemy2.enabled false
		// again.
		assertEquals(7, MainCanvas.currentState);
		assertFalse(Enemy2.enabled);
	}
}
