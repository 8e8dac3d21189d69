/*
 * Runs hazards and shots of several kinds. loadState copies type, animation, position and
 * horizontal speed from a short record, then sets each type's state and damage. tick moves a shot
 * by speedX or switches the type 4 beam between states 8 and 7. render draws the matching
 * rectangle, lines or sprite frame. checkCollisions applies hits against LevelScreen.player or
 * level.objects and removes used-up shots from LevelScreen.actors.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Sprite
{
	public static boolean showBeam = true;
	/**
	 * Set only by the first Enemy constructed, so every later instance keeps using that first
	 * level.
	 */
	public static LevelScreen level;
	/**
	 * Counts checkCollisions calls for a type 4 beam. It is zeroed in state 7 and after each hit,
	 * and a hit needs it above 3, so beam damage lands at most once every four calls.
	 */
	public short shotTimer;

	public Enemy(LevelScreen level) {
		if (Enemy.level == null)
			Enemy.level = level;
		this.dead = false;
	}
	
	/**
	 * Index 0 of the record is not read. Types without a case here, such as 0, keep their previous
	 * state and damage; type 8 also replaces the record's animation with group 47, index 0.
	 */
	public final void loadState(short data[]) {
		this.type = (byte)data[1];
		this.animGroup = data[2]; this.animIndex = data[3];
		this.posX = data[4]; this.posY = data[5];
		this.speedX = data[6];
		switch(type) {
		case 8:
			animGroup = 47; animIndex = 0;
			damage = 12;
			state = 21;
			break;
		
		case 1:
		case 2:
		case 3:
			state = 8;
			damage = 5;
			break;
		
		case 4: // laser beam array
			state = 8;
			damage = 10;
			break;
		
		case 5:
		case 6:
		case 7:
			state = 9;
			damage = 10;
			break;
		}
	}
	
	public final void tick() {
		updateBounds();
		switch(type) {
		default:
			this.posX += speedX;
			playAnim(-1, -1);
			return;
		
		// Types 0 and 2 move by speedX without animating, because render draws them as plain
		// rectangles.
		case 2:
		case 0:
			this.posX += speedX;
			return;
		
		// State 8 is the live beam, drawn by render and checked by checkCollisions. The counter
		// passing 10 turns it to 7, and passing 20 in state 7 turns it back.
		case 4: // laser beam array
			switch(state) {
			case 8:
				this.counter++;
				if (counter > 10) {
					setState(7, -1);
				}
				break;
			
			case 7:
				this.counter++;
				if (counter > 20) {
					setState(8, -1);
				}
				break;
			}
			return;
		}
	}
	
	public final void render() {
		
		switch(type) {
		case 4: // laser beam array
			// Four vertical beams 40 apart, each 190 tall: with posX 100 they stand at x 100, 140,
			// 180 and 220.
			if (state == 8) {
				for (int i = 0; i < 4; i++) {
					if (showBeam)
						Graphics2.drawLine((byte) 3, posX + i * 40, posY, posX + i * 40, posY + 190, 0, 0xff00, 100);
					if (Player.showHitboxes)
						Graphics2.drawLine((byte) 3, posX + i * 40, posY, posX + i * 40, posY + 190, 0, 0xf8f80f, 103);
				}
			}
			break;
		
		case 2:
			Graphics2.drawRect((byte) 1, posX, posY, 5, 2, true, Graphics.TOP | Graphics.LEFT, 0x34e51d, 100);
			break;
		
		case 0:
			Graphics2.drawRect((byte) 1, posX, posY, 5, 2, true, Graphics.TOP | Graphics.LEFT, 0x34e51d, 100);
			return;
		case 7:
			Graphics2.drawLine((byte) 3, posX, posY, posX + 20, posY, 0, 0xd52a2a, 100);
			return;
		default:
			Graphics2.drawFrame(animGroup, animIndex, posX, posY, this.frame, 20, facingLeft);
		}
	}
	
	public final void playAnim(int nextState, int defaultAnim) {
		super.playAnim(nextState, defaultAnim);
	}
	
	public final void updateBounds() {
		super.updateBounds();
	}
	
	/**
	 * Does nothing once the player is dead. Type 0 shots test level.objects, type 2 shots test the
	 * player and the type 4 beam tests the player; other types never collide here.
	 */
	public final void checkCollisions() {
		if (LevelScreen.player.dead) {
			return;
		}
		switch(type) {
		case 0:
			if (level.objects != null) {
				for (int i = 0; i < level.objects.length; i++) {
					// The shot ignores the listed types. A type 8 or 16 target in state 70 absorbs
					// the shot; otherwise the target goes to 67. A shot that is used up stops here.
					if (level.objects[i].type != 12 && level.objects[i].type != 13 && level.objects[i].type != 9 && level.objects[i].type != 10 && level.objects[i].type != 11 && level.objects[i].type != 1 && level.objects[i].type != 2 && level.objects[i].type != 3) {
						if (Graphics2.intersects(posX, posY, 5, 2, level.objects[i].posX + level.objects[i].hitFacingX, level.objects[i].posY + level.objects[i].hitY, level.objects[i].hitWidth, level.objects[i].hitHeight)) {
							if ((level.objects[i].type == 8 || level.objects[i].type == 16) && level.objects[i].health > 0 && level.objects[i].state != 67 && level.objects[i].state != 17 && level.objects[i].state != 25) {
								if (level.objects[i].state == 70) {
									LevelScreen.actors.removeElement(this);
									return;
								} else {
									level.objects[i].setState(67, 6);
								}
							}
							else if (level.objects[i].type != 8 && level.objects[i].type != 16 && level.objects[i].health > 0 && (level.objects[i].state != -1 && level.objects[i].state != 54 && level.objects[i].state != 67)) {
								level.objects[i].setState(-1, 8);
								LevelScreen.actors.removeElement(this);
								return;
							}
						}
					}
				}
			}
			// Shots that hit a wall or leave the view from cameraX to cameraX + viewWidth are removed,
			// in a room with targets or without.
			if (level.isBlockedTile(posX, posY)) {
				LevelScreen.actors.removeElement(this);
			} else if (Math.abs(posX) > LevelScreen.cameraX + LevelScreen.viewWidth || Math.abs(posX) < LevelScreen.cameraX) {
				LevelScreen.actors.removeElement(this);
			}
			break;
		
		case 2:
			if (Graphics2.intersects(posX, posY, 5, 2, LevelScreen.player.posX + LevelScreen.player.hitFacingX, LevelScreen.player.posY + LevelScreen.player.hitY, LevelScreen.player.hitWidth, LevelScreen.player.hitHeight)) {
				// A player in state 17 or 64 who still has health is not hurt and the shot stays.
				// The wall and view tests sit in the else branch, so they are also skipped on that
				// call.
				if (LevelScreen.player.health > 0 && LevelScreen.player.state != 17 && LevelScreen.player.state != 64) {
					LevelScreen.actors.removeElement(this);
					LevelScreen.player.health -= damage;
					LevelScreen.player.setState(17, 16);
				}
				else if (LevelScreen.player.health <= 0 && !LevelScreen.player.dead) {
					LevelScreen.player.setState(7, 18);
					LevelScreen.player.health = 0;
					LevelScreen.player.dead = true;
					LevelScreen.actors.removeElement(this);
				}
			}
			else if (level.isBlockedTile(posX, posY)) {
				LevelScreen.actors.removeElement(this);
			} else if (Math.abs(posX) > LevelScreen.cameraX + LevelScreen.viewWidth || Math.abs(posX) < LevelScreen.cameraX) {
				LevelScreen.actors.removeElement(this);
			}
			break;
		
		case 4: // laser fence
			shotTimer++;
			
			if (state == 7) {
				shotTimer = 0;
				return;
			}
			
			for (int i = 0; i < 4; i++) {
				// Only x is compared, so height does not matter. A beam line hurts if it lies
				// strictly inside the player's hit span: with a span from 50 to 70, a line at 60
				// hits and one at 50 misses.
				if (posX + i * 40 > LevelScreen.player.posX + LevelScreen.player.hitFacingX && posX + i * 40 < LevelScreen.player.posX + LevelScreen.player.hitFacingX + LevelScreen.player.hitWidth) {
					if (LevelScreen.player.health > 0 && LevelScreen.player.state != 17 && shotTimer > 3) {
						LevelScreen.player.setState(17, 16);
						LevelScreen.player.health -= damage;
						shotTimer = 0;
					}
					else if (LevelScreen.player.health <= 0 && !LevelScreen.player.dead) {
						LevelScreen.player.setState(7, 18);
						LevelScreen.player.dead = true;
						LevelScreen.player.health = 0;
					}
				}
			}
			break;
		}
	}

	public final void setState(int nextState, int defaultAnim) {
		super.setState(nextState, defaultAnim);
	}
}
