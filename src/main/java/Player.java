/*
 * Drives the player sprite as a state machine. recordKey stores up to two key codes in a static
 * history, and processInput reads it to pick a new state, treating a repeated key as a double tap.
 * update then runs the current state: it sets the animation and calls moveBy, which probes the
 * level's tiles to block, land, fall or snap onto ropes and ladders. The same states control melee
 * and shooting through tryLaunchAttack, checkEnemyCollision and checkStomp, which act on
 * level.objects. draw renders at lastX/lastY, which update records in nearly every state.
 */
import javax.microedition.lcdui.Canvas;

public final class Player extends Sprite
{
	/**
	 * Replaced by each new Player, unlike Enemy.level.
	 */
	public static LevelScreen level;
	/**
	 * Set by DOWN while idle and cleared in onStop; moveBy reads it to grab a rope or ladder
	 * below, or to enter state 43.
	 */
	public boolean downHeld = false;
	/**
	 * Position saved at the end of update; draw uses these, not posX/posY.
	 */
	public short lastX, lastY;
	/**
	 * Vertical step for the jump states and state 52; update sets it to 8 before each switch.
	 */
	public short stepOffset = 0;
	public short slopeOffset;
	public static boolean showHitboxes = false;
	/**
	 * Up to two key codes per input window; historyCount is the next free slot and historyTimer
	 * counts processInput calls since the last recorded key.
	 */
	public static int[] keyHistory = new int[2];
	public static byte historyCount;
	public static byte historyTimer;
	/**
	 * Captured in setState when entering state 15 or 3.
	 */
	public int restY;
	
	public Player(LevelScreen level) {
		Player.level = level;
		this.animGroup = 0;
		damage = 10;
	}
	
	public final void reset() {
		health = maxHealth = 100;
		state = 8;
		facingLeft = false;
	}
	
	/**
	 * Only the rope and ladder-down states return to idle on landing; other states keep their own
	 * handling.
	 */
	private void endClimb() {
		if (state == 33 || state == 34 || state == 75) {
			setState(8, 0);
		}
	}
	
	/**
	 * Probes tiles at the hit points before moving. A blocked sideways move snaps to a tile edge
	 * instead: moving right with tileWidth 16, leftEdgeX 40 and dx 8 gives 48 / 16 * 16 = 48, so
	 * posX becomes 48 + hitX.
	 */
	private void moveBy(int dx, int dy) {
		int leftEdgeX = posX + hitPoints[1];
		int rightEdgeX = posX + hitPoints[2];
		int feetX = posX + hitPoints[0];
		int topY = (posY + hitY) - 5;
		int bottomY = (posY + hitY) - hitHeight;
		
		if (dx != 0) {
			if (facingLeft) {
				if (!level.isWalkable(leftEdgeX - dx, topY)) {
					posX = (short) (((leftEdgeX - dx) / LevelScreen.tileWidth) * LevelScreen.tileWidth + LevelScreen.tileWidth - hitX);
				} else if (!level.isWalkable(leftEdgeX - dx, bottomY)) {
					posX = (short) (((leftEdgeX - dx) / LevelScreen.tileWidth) * LevelScreen.tileWidth + LevelScreen.tileWidth - hitX);
				} else {
					posX += dx;
				}
			} else if (!level.isWalkable(leftEdgeX + dx, topY)) {
				posX = (short) (((leftEdgeX + dx) / LevelScreen.tileWidth) * LevelScreen.tileWidth + hitX);
			} else if (!level.isWalkable(leftEdgeX + dx, bottomY)) {
				posX = (short) (((leftEdgeX + dx) / LevelScreen.tileWidth) * LevelScreen.tileWidth + hitX);
			} else {
				posX += dx;
			}
			
		}
		// Downward moves apply only while LevelScreen.onPlatform is false.
		if (dy > 0) {
			if (!LevelScreen.onPlatform) {
				// A player already climbing keeps descending. Otherwise, only a held down key or
				// freefall grabs the tile, centring on it (+8) and dropping 32.
				if (level.isRopeTile(feetX, posY + dy)) {
					if (state == 62 || state == 33 || state == 34) {
						posY += dy;
					} else if (downHeld || state == 15) {
						setState(62, 9);
						posX = (short) (feetX / LevelScreen.tileWidth * LevelScreen.tileWidth + 8);
						posY += 32;
					}
				} else if (level.isLadderTile(feetX, posY + dy)) {
					if (state == 77 || state == 75 || state == 74) {
						posY += dy;
					} else if (downHeld) {
						setState(77, 8);
						posX = (short) (feetX / LevelScreen.tileWidth * LevelScreen.tileWidth + 8);
						posY += 12;
					}
				} else if (downHeld) {
					setState(43, 6);
				}
				else if (level.isOpen(feetX, posY + dy) && level.isOpen(rightEdgeX, posY + dy)) {
					if (state != 52 && state != 3 && state != 2 && state != 15 && !dead) {
						setState(15, 11);
					}
					posY += dy;
				} else {
					// Landing snaps down to a tile row: with tileHeight 16, posY 30 and dy 5, posY
					// becomes 35 / 16 * 16 = 32.
					posY = (short) (((posY + dy) / LevelScreen.tileHeight) * LevelScreen.tileHeight);
					endClimb();
				}
			}
		} else if (dy < 0) {
			// Moving up into a spot neither probe can enter starts a fall (state 15) instead of
			// moving.
			if (!level.canEnter(feetX, bottomY - dy) && !level.canEnter(leftEdgeX, bottomY - dy)) {
				setState(15, 11);
			} else if (level.isLadderTile(feetX, bottomY - dy)) {
				if (state == 74 || state == 75) {
					posY += dy;
				} else {
					setState(76, 7);
					posX = (short) (feetX / LevelScreen.tileWidth * LevelScreen.tileWidth + 8);
				}
			} else if (level.isBlockedTile(feetX, topY + 16 - dy) && state == 74) {
				posY = (short) ((topY + 16 - dy) / LevelScreen.tileHeight * LevelScreen.tileHeight + 2);
				setState(8, 0);
			} else if (level.isRopeTile(feetX, bottomY - dy)) {
				if (state == 33 || state == 34 || state == 52) {
					posY += dy;
				} else {
					setState(62, 9);
					posX = (short) ((feetX / LevelScreen.tileWidth) * LevelScreen.tileWidth + 8);
				}
			} else if (level.isBlockedTile(feetX, topY + dy) && state == 33) {
				setState(63, 10);
			} else {
				posY += dy;
			}
		}
		// In canvas state 7, posX is clamped between |hitX| and cameraX + viewWidth - hitWidth, which
		// keeps the player inside the view.
		if (MainCanvas.currentState == 7) {
			posX = (short) Math.max(Math.abs(hitX), posX);
			if (posX >= LevelScreen.cameraX + LevelScreen.viewWidth - hitWidth) {
				posX = (short) (LevelScreen.cameraX + LevelScreen.viewWidth - hitWidth);
			}
		}
	}
	
	public final void update() {
		updateBounds();
		// Cases that do not set stepOffset fall back to 8, so jump frames 4 and above keep moving
		// 8 per call.
		stepOffset = 8;

		switch(state) {
		case 8: // idle
			animIndex = 0;
			moveBy(0, 4);
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 0: // walking left
		case 1: // walking right
			if (facingLeft)
				moveBy(-8, 5);
			else
				moveBy(8, 5);
			animIndex = 1;
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 2: // jump upward
			animIndex = 2;
			// Jumping up: frame 2 moves 8 up, frames 0, 1 and 3 hold still, and the animation then
			// goes to state 3.
			switch(frame) {
			default:
				break;
			case 0:
			case 1:
				stepOffset = 0;
				break;
			case 2:
				stepOffset = -8;
				break;
			case 3:
				stepOffset = 0;
				break;
			}
			if (facingLeft)
				moveBy(0, stepOffset);
			else
				moveBy(0, stepOffset);
			playAnim(3, 3);
			lastX = posX;
			lastY = posY;
			break;
		case 3: // jump downward
			animIndex = 3;
			switch(frame)	{
			default:
				break;
			case 0:
				stepOffset = 0;
				break;
			case 1:
				stepOffset = 8;
				break;
			case 2:
			case 3:
				stepOffset = 0;
				break;
			}

			playAnim(-1, -1);
			// seekFrame adds a further 10 down and holds the frame while the player is in the air.
			seekFrame((byte)1);
			if (facingLeft)
				moveBy(0, stepOffset);
			else
				moveBy(0, stepOffset);
			lastX = posX;
			lastY = posY;
			break;
		case 9: // stomp
			animIndex = 14;
			moveBy(0, 5);
			lastX = posX;
			lastY = posY;
			playAnim(8, 0);
			break;
		case 7: // dead
			animIndex = 18;
			playAnim(36, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 73:
			animIndex = 19;
			playAnim(36, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 36: // invisible
			lastX = posX;
			lastY = posY;
			break;
		case 65: // running left
		case 66: // running right
			if (facingLeft)
				moveBy(-10, 5);
			else
				moveBy(10, 5);
			animIndex = 4;
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 43:
			animIndex = 6;
			frameIndex = 0;
			moveBy(0, 5);
			lastX = posX;
			lastY = posY;
			playAnim(-1, -1);
			break;
		case 44:
			if (facingLeft)
				moveBy(-4, 5);
			else
				moveBy(4, 5);
			animIndex = 6;
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 62:
			animIndex = 9;
			frame = 0;
			lastX = posX;
			lastY = posY;
			break;
		case 33: // climb up
			animIndex = 9;
			moveBy(0, -3);
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 34: // climb down
			animIndex = 9;
			moveBy(0, 3);
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 74: // ladder up
			animIndex = 7;
			moveBy(0, -8);
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 75: // ladder down
			animIndex = 8;
			moveBy(0, 8);
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 76:
			animIndex = 7;
			frameIndex = 0;
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 77:
			animIndex = 8;
			frameIndex = 0;
			playAnim(-1, -1);
			lastX = posX;
			lastY = posY;
			break;
		case 15: // freefall
			animIndex = 11;
			seekFrame((byte)2);
			lastX = posX;
			lastY = posY;
			break;
		case 17: // take damage
			animIndex = 16;
			playAnim(8, 0);
			moveBy(0, 5);
			lastX = posX;
			lastY = posY;
			break;
		case 28:
			animIndex = 12;
			moveBy(0, 5);
			frame = 0;
			lastX = posX;
			lastY = posY;
			// Switches to firing (14) when the counter reaches 2.
			counter++;
			if (counter == 2) {
				setState(14, 12);
			}
			break;
		case 14: // firing
			animIndex = 12;
			moveBy(0, 5);
			if(frameIndex == 2) {
				// Laid out like the records Enemy.loadState reads: type 0 at index 1, position at
				// 4 and 5 (30 above posY), speed ±15 at 6 by facing.
				message = new short[] { 0, 0, 0, 0, posX, (short) (posY - 30), (short) (facingLeft ? -15 : 15), 4 };
				level.addActor(message);
				LevelScreen.scores[0]--; if (LevelScreen.scores[0] == 0) LevelScreen.scores[0] = 0;
			}
			lastX = posX;
			lastY = posY;
			playAnim(8, 0);
			break;
		case 52:
			animIndex = 5;
			switch(frame)	{
			default:
				break;
			case 0:
			case 1:
				slopeOffset = 0;
				stepOffset = 0;
				break;
			case 2:
				slopeOffset = 11;
				stepOffset = -7;
				break;
			case 3:
				slopeOffset = 11;
				stepOffset = 7;
				break;
			case 4:
				slopeOffset = 0;
				stepOffset = 0;
				break;
			}

			playAnim(-1, -1);
			if (facingLeft)
				moveBy(-slopeOffset, stepOffset);
			else
				moveBy(slopeOffset, stepOffset);
			// After frame 2, landing with all three probes blocked at posY ends the move in idle;
			// reaching frame 4 with all three open starts a fall.
			if (frame > 2 && level.isBlockedTile(posX + hitPoints[0], posY) && level.isBlockedTile(posX + hitPoints[1], posY) && level.isBlockedTile(posX + hitPoints[2], posY)) {
				setState(8, 0);
			}
			else if (frame == 4 && !level.isBlockedTile(posX + hitPoints[0], posY) && !level.isBlockedTile(posX + hitPoints[1], posY) && !level.isBlockedTile(posX + hitPoints[2], posY)) {
				setState(15, 11);
			}
			lastX = posX;
			lastY = posY;
			break;
		case 63:
			animIndex = 10;
			if (frameIndex == 7) {
				// At frame index 7, moves up one tile row: with tileHeight 16, posY 50 becomes 48
				// - 16 = 32.
				posY = (short) (posY / LevelScreen.tileHeight * LevelScreen.tileHeight - LevelScreen.tileHeight);
			}
			playAnim(8, 0);
			lastX = posX; lastY = posY;
		}
	}
	
	private static void clearKeyHistory() {
		keyHistory[0] = 0;
	    keyHistory[1] = 0;
	    historyTimer = 0;
	    historyCount = 0;
	}
	
	/**
	 * historyTimer clears the history on the third call after a key is recorded. A second key runs
	 * its branch on each call until the history is cleared, except for the run starts, which clear
	 * it at once. A single key runs only on the call where the timer is 1, so it acts once and is
	 * also passed to MainCanvas.pendingKey.
	 */
	public final void processInput() {
		if(++historyTimer > 2) {
			clearKeyHistory();
		}
		// a second recorded key means a double tap
		if (keyHistory[1] != 0) {
			switch(keyHistory[1])
			{
			default:
				break;

			case Canvas.KEY_NUM2:
			case -1: // UP
				if (state == 8) {
					setState(2, 2);
				} else if (state == 43) {
					setState(8, 0);
				} else if (state == 62) {
					setState(33, 9);
				} else if (state == 77) {
					setState(76, 7);
				} else if (state == 76) {
					setState(74, 7);
				}
				return;
			case Canvas.KEY_NUM8:
			case -2: // DOWN
				if (state == 62) {
					setState(34, 9);
				} else if (state == 76) {
					setState(77, 8);
				} else if (state == 77) {
					setState(75, 8);
				} else if (state == 8) {
					this.downHeld = true;
				}
				return;
			case Canvas.KEY_NUM4:
			case -3: // LEFT
				// Run only when both entries are the same key; UP then LEFT, for example, can only
				// stop a rightward run.
				if (keyHistory[0] == keyHistory[1] && (state == 0 || state == 8)) {
					facingLeft = true;
					if (state != 65) {
						setState(65, 4);
					}
					clearKeyHistory();
					return;
				} else if (state == 66 && !facingLeft) {
					setState(8, 0);
				}
				return;
			case Canvas.KEY_NUM6:
			case -4: // RIGHT
				if (keyHistory[0] == keyHistory[1] && (state == 1 || state == 8)) {
					facingLeft = false;
					if (state != 66) {
						setState(66, 4);
					}
					clearKeyHistory();
					return;
				}
				else if (state == 65 && facingLeft) {
					setState(8, 0);
				}
				return;
			case Canvas.KEY_NUM1:
				if (state == 8 || state == 62) {
					facingLeft = true;
					setState(52, 2);
				}
				return;
			case Canvas.KEY_NUM3:
				if (state == 8 || state == 62) {
					facingLeft = false;
					setState(52, 2);
				}
				return;
			}
		}
		else if(keyHistory[0] != 0 && historyTimer == 1) {
			MainCanvas.pendingKey = keyHistory[0];
			switch(keyHistory[0]) {
			default:
				break;
			
			case Canvas.KEY_NUM2:
			case -1: // UP
				if (state == 8) {
					setState(2, 2);
				} else if (state == 43) {
					setState(8, 0);
				} else if (state == 62) {
					setState(33, 9);
				} else if (state == 77) {
					setState(76, 7);
				} else if (state == 76) {
					setState(74, 7);
				}
				return;
	
			case Canvas.KEY_NUM8:
			case -2: // DOWN
				if (state == 62) {
					setState(34, 9);
				} else if (state == 76) {
					setState(77, 8);
				} else if (state == 77) {
					setState(75, 8);
				} else if (state == 8) {
					this.downHeld = true;
				}
				return;
	
			case Canvas.KEY_NUM4:
			case -3: // LEFT
				// From idle, the first LEFT press only turns to face left; a LEFT press while
				// already facing left starts walking (state 0).
				if (state == 8) {
					if (facingLeft) {
						setState(0, 1);
					}
					facingLeft = true;
				} else if (state == 66 && !facingLeft) {
					setState(8, 0);
				} else if (state == 43) {
					if (facingLeft) {
						setState(44, 9);
					}
					facingLeft = true;
				}
				return;
	
			case Canvas.KEY_NUM6:
			case -4: // RIGHT
				if (state == 8) {
					if (!facingLeft) {
						setState(1, 1);
					}
					facingLeft = false;
				} else if (state == 65 && facingLeft) {
					setState(8, 0);
				} else if (state == 43) {
					if (!facingLeft) {
						setState(44, 6);
					}
					facingLeft = false;
				}
				return;
	
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM1:
				if (state == 8 || state == 62) {
					if (keyHistory[0] == Canvas.KEY_NUM1)
						facingLeft = true;
					else
						facingLeft = false;
					setState(52, 2);
				}
				return;
				
			}
		}
	}

	/**
	 * Once two keys are stored, more keys are ignored until clearKeyHistory runs; each stored key
	 * restarts the timer.
	 */
	public static void recordKey(int keyCode)
	{
	    if(historyCount < 2)
	    {
	        keyHistory[historyCount++] = keyCode;
	        historyTimer = 0;
	    }
	}
	
	public final void setState(int nextState, int defaultAnim) {
		super.setState(nextState, defaultAnim);
		if (nextState == 15 || nextState == 3) {
			restY = posY;
		}
	}
	
	/**
	 * Clears downHeld. Moving states settle into their matching hold or idle state, while a
	 * stomp is left to finish.
	 */
	public final void onStop() {
		downHeld = false;
		switch(state)
		{
		case 0: // walking left
		case 1: // walking right
		case 65: // running left
		case 66: // running right
			setState(8, 0);
			break;
		
		case 9: // stomp
			break;
		
		case 33: // climb up
		case 34: // climb down
			setState(62, 17);
			break;
			
		case 74: // ladder up
			setState(76, 15);
			break;
		case 75: // ladder down
			setState(77, 16);
			break;
			
		case 44:
			setState(43, 10);
			break;			
		}
	}
	
	public final void updateBounds() {
		super.updateBounds();
	}
	
	public final void draw() {
		// State 36 is never drawn; otherwise the visible flag decides.
		if (state == 36) {
			return;
		}
		if (visible) {
			Graphics2.drawFrame(animGroup, animIndex, lastX, lastY, frame, 21, facingLeft);
		}
	}
	
	public final void playAnim(int nextState, int defaultAnim) {
		super.playAnim(nextState, defaultAnim);
	}
	
	public final void advanceFrame() {
		super.advanceFrame();
	}
	
	/**
	 * While the three probes 8 below are all open, frameIndex is held at targetIndex, so
	 * targetIndex must be a valid frame index. On ground, the animation plays through and then goes idle.
	 * Either way, the player moves down 10.
	 */
	public final void seekFrame(byte targetIndex) {
		if (!level.isBlockedTile(posX + hitPoints[0], posY + 8) && !level.isBlockedTile(posX + hitPoints[1], posY + 8) && !level.isBlockedTile(posX + hitPoints[2], posY + 8)) {
			if (frameIndex >= targetIndex)
				frameIndex = targetIndex;
			frame = MainCanvas.animFrames[animGroup][animIndex][frameIndex];
			frameIndex++;
			moveBy(0, 10);
		} else {
			// On ground the frame index wraps to 0 at the end of the animation and the player goes
			// idle.
			if (frameIndex >= MainCanvas.animFrames[animGroup][animIndex].length) {
				frameIndex = 0;
				frame = MainCanvas.animFrames[animGroup][animIndex][frameIndex];
				setState(8, 0);
			} else {
				frame = MainCanvas.animFrames[animGroup][animIndex][frameIndex];
			}
			frameIndex++;
			moveBy(0, 10);
		}
	}

	/**
	 * Both boxes are padded by 5 on each side. The attack key (-5 or KEY_NUM5) is consumed only after
	 * the overlap and state tests pass, so an attack out of reach is left for tryLaunchAttack.
	 */
	private boolean checkEnemyCollision() {
		if (level.objects != null) {
			for (int i = 0; i < level.objects.length; i++) {
				// Objects of type 3 and dead objects are skipped.
				if (level.objects[i].type != 3 && !level.objects[i].dead) {
					if (Graphics2.intersects((posX + hitFacingX) - 5, posY + hitY, hitWidth + 10, hitHeight, level.objects[i].posX + level.objects[i].hitFacingX - 5, level.objects[i].posY + level.objects[i].hitY, level.objects[i].hitWidth + 10, level.objects[i].hitHeight)) {
						if (level.objects[i].type == 8 || level.objects[i].type == 16) {
							if (level.objects[i].state != 17 && level.objects[i].state != 54 && !dead && state != 9) {
								if (MainCanvas.consumeKey(-5) || MainCanvas.consumeKey(Canvas.KEY_NUM5)) {
									setState(9, 14);
									return true;
								}
							}
						} else if (state != 9 && level.objects[i].state != 17 && level.objects[i].state != 54 && level.objects[i].state != 67 && !dead && (MainCanvas.consumeKey(-5) || MainCanvas.consumeKey(Canvas.KEY_NUM5))) {
							setState(9, 14);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Melee comes first. Only if no melee attack was taken does an attack key start a shot (state
	 * 28), and only when scores[0] is above 0 and no shot is already in progress.
	 */
	public final void tryLaunchAttack() {
		if (!checkEnemyCollision() && state != 28 && state != 14 && LevelScreen.scores[0] > 0 && !dead) {
			if (MainCanvas.consumeKey(-5) || MainCanvas.consumeKey(Canvas.KEY_NUM5)) {
				setState(28, 12);
			}
		}
	}

	/**
	 * Only in stomp state 9 does an overlap hurt: type 8 loses damage health and goes to 17, while
	 * other types except 16 go to 17 without losing health. The player box is widened by 5 each
	 * side but the object box is not.
	 */
	public final void checkStomp() {
		updateBounds();
		if (level.objects != null) {
			for (int i = 0; i < level.objects.length; i++) {
				if (level.objects[i].type != 3 && !level.objects[i].dead) {
					if (Graphics2.intersects(posX + hitFacingX - 5, posY + hitY, hitWidth + 10, hitHeight, level.objects[i].posX + level.objects[i].hitFacingX, level.objects[i].posY + level.objects[i].hitY, level.objects[i].hitWidth, level.objects[i].hitHeight)) {
						if (state == 9 && level.objects[i].state != 17 && level.objects[i].state != 54) {
							if (level.objects[i].type == 8) {
								level.objects[i].setState(17, 9);
								level.objects[i].health -= damage;
							} else if (level.objects[i].type != 8 && level.objects[i].type != 16 && level.objects[i].state != 67) {
								level.objects[i].setState(17, 7);
							}
						}
						// This death check runs on any overlap, stomping or not: a type 8 object
						// at 0 health or below goes to 54, is marked dead and sets Enemy2.enabled.
						if (level.objects[i].type == 8 && level.objects[i].health <= 0 && !level.objects[i].dead) {
							level.objects[i].setState(54, 6);
							level.objects[i].dead = true;
							Enemy2.enabled = true;
						}
					}
				}
			}
		}
	}
}
