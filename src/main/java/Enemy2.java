/*
 * Runs the per-tick behaviour of several enemy kinds built from level data. applyData sets
 * type-specific stats and a starting state. update first refreshes the hitbox, then advances a
 * state machine and picks the animation for the state it ends in: interact drives types 2 and 4–7,
 * think drives type 8, and type 3 bobs vertically inline. All enemies share one static
 * LevelScreen, which supplies the player, terrain checks and projectile spawning. checkPlayerHit
 * applies platform contact or damage to the player, and render draws the current frame.
 */
import java.util.Random;

// ==========================================
// Enemy Actor
// ==========================================
public final class Enemy2 extends Sprite {
    private Random random;
    public static boolean enabled = false;
    /**
     * Set by the first enemy constructed and shared by every later one; later constructor
     * arguments are ignored.
     */
    public static LevelScreen game;
    /**
     * Either -1 or 1; it multiplies speed each tick in the floating states, so flipping its sign
     * reverses vertical motion.
     */
    public int direction; // Vertical direction for floating enemies
    /**
     * Hitbox x where the current dash began; a dash stops once it is more than 56 px from it.
     * Every setState call resets it to 0.
     */
    public int dashStartX = 0;

    public Enemy2(LevelScreen gameInstance) {
        this.random = new Random();
        if (Enemy2.game == null) {
            Enemy2.game = gameInstance;
        }
        this.dead = false;
    }

    // Initializes the enemy from its level data
    public final void applyData(short[] s) {
        // Layout of s: [0] type, [1] x, [2] y, [3] facing flag (0 means left), [4] patrol or chase
        // range, [5] animation group. Types with no case below, such as 2, never read s[5].
        this.posX = s[1];
        this.posY = s[2];
        this.type = (byte) s[0];
        this.range = s[4];
        if(s[3] == 0){
			this.facingLeft = true;
		} else {
			this.facingLeft = false;
		}
		// startX is the home x that the return state 26 walks back to; there it is offset by
		// hitPoints[0], because the movement tests use the hitbox centre.
		startX = posX;
        
        switch(this.type) {
            case 4:
            case 6:
                this.animGroup = s[5];
                this.state = 8;
                this.health = 60;
                this.maxHealth = this.health;
                // A level-wide flag raises both values: speed 4 becomes 6 and damage 6 becomes 8.
                this.speed = (byte) (LevelScreen.triggered ? 6 : 4);
                this.damage = (short) (LevelScreen.triggered ? 8 : 6);
                break;
            case 5:
            case 7:
                this.animGroup = s[5];
                // Types 5 and 7 start in the patrol state 21 instead of standing idle in 8.
                this.state = 21;
                this.health = 60;
                this.maxHealth = this.health;
                this.speed = (byte) (LevelScreen.triggered ? 6 : 4);
                this.damage = (short) (LevelScreen.triggered ? 8 : 6);
                break;
            case 9:
                this.animGroup = s[5];
                break;
            case 3: // Floating
                this.animGroup = s[5];
                this.state = 8;
                this.direction = -1;
                this.speed = 2;
                break;
			case 8:
				// speed is not assigned for this type, so it keeps whatever value the field
				// already held.
				this.health = 100;
				this.animGroup = s[5];
				this.state = 8;
				this.damage = 10;
				break;
        }
    }
    
    // --- Static Logic Helpers ---

    private static void faceToward(Sprite self, int x, int target, int tolerance) {
        // Inside the dead band target ± tolerance, facing is left unchanged, which stops
        // flip-flopping when the two centres nearly match; e.g. x 100, target 95, tolerance 10
        // keeps the current facing.
        if (x > target + tolerance) {
            self.facingLeft = true;
        } else if (x < target - tolerance) {
            self.facingLeft = false;
        }
    }

    /**
     * State machine for types 2 and 4–7, called once per update. It compares hitbox centres, p for
     * self and l for the target. The target counts as vertically aligned when pY lies between lY -
     * target.hitHeight and lY + 10. distExtended is the sighting range from idle and patrol, and
     * distDefault splits close attack range from chase range. The method changes only position and
     * state; update chooses the animation afterwards.
     */
    private void interact(Sprite self, Sprite target, int distDefault, int distExtended) {
        int pX = self.posX + self.hitPoints[0];
        int pY = self.posY + self.hitY;
        int lX = target.posX + target.hitPoints[0];
        int lY = target.posY + target.hitY;

        switch (self.state) {
            case 8:
            	switch(type){
					case 4:
						// Type 4 looks left for 50 ticks, then right for 50; at 100 the counter
						// resets and the cycle repeats.
						counter++;
						if(counter < 50){
							facingLeft = true;
						} else if(counter >= 50 && counter < 100){
							facingLeft = false;
						} else {
							counter = 0;
						}
					break;
					case 5:
						counter++;
						// Type 5 waits 60 ticks, turns around and resumes patrolling; setState
						// also zeroes the counter.
						if(counter == 60){
							facingLeft = !facingLeft;
							setState(21, 2);
						}
					break;
				}
                // Seeing the target ahead within distExtended while aligned triggers the alert
                // state 70.
                if (((lX < pX + distExtended) && (lX > pX) && !self.facingLeft) ||
                    ((lX > pX - distExtended) && (lX < pX) && self.facingLeft)) {
                        if ((pY > lY - target.hitHeight) && (pY < lY + 10)) {
                            self.setState(70, 11);
                        }
                }
                break;

            case 9:
            case 69:
                if ((pY > lY - target.hitHeight) && (pY < lY + 20)) {
                    faceToward(self, pX, lX, 0);
                }
                
                // Fire projectile at frame 1
                if (self.frameIndex == 1) {
					// frameIndex is 1 only on the tick after the animation's first frame was
					// shown, so one projectile is queued per pass. The array is a spawn request
					// handed to game.addActor, and state 69 launches it 9 px lower than state 9.
					if(self.state == 9){
						message = new short[] { 1, 2, 0, 0, posX, (short)(posY - 32), (short)(facingLeft ? -15 : 15), 4 };
						game.addActor(message);
					} else {
						message = new short[] { 1, 2, 0, 0, posX, (short)(posY - 23), (short)(facingLeft ? -15 : 15), 4 };
						game.addActor(message);
					}
                }
                break;

            case 21:
            	switch(type){
					case 5:
					case 7:
						if(self.facingLeft){
							// Patrol bounds are startX ± range, measured at the hitbox centre.
							// Reaching either end drops back to idle (8); for type 5, idle later
							// turns around and restarts the patrol.
							if(pX < startX - range){
								setState(8, 0);
							} else {
								self.posX -= speed;
								// The step is applied first; turnOrStep then only flips facing for
								// the next tick if the ground ahead is missing or blocked.
								turnOrStep(speed);
							}
						} else {
							if(pX > startX + range){
								setState(8, 0);
							} else {
								self.posX += speed;
								turnOrStep(speed);
							}
						}
						if (((lX < pX + distExtended) && (lX > pX) && !self.facingLeft) ||
							((lX > pX - distExtended) && (lX < pX) && self.facingLeft)) {
								if ((pY > lY - target.hitHeight) && (pY < lY + 10)) {
									self.setState(70, 11);
								}
						}
						break;
				}
				if (((lX < pX + distExtended) && (lX > pX) && !self.facingLeft) ||
					((lX > pX - distExtended) && (lX < pX) && self.facingLeft)) {
						if ((pY > lY - target.hitHeight) && (pY < lY + 10)) {
							self.setState(70, 11);
						}
				}
				// Facing follows the target here only while pY is strictly below lY, a narrower
				// band than the alert check above.
				if ((pY > lY - target.hitHeight) && (pY < lY + 0)) {
					faceToward(self, pX, lX, 10);
				}
                break;

            case 26: // Return to the start position
                if ((pY > lY - target.hitHeight) && (pY < lY + 10)) {
                    faceToward(self, pX, lX, 10);
                }
				// Both chains test the pX captured before the move. On the tick pX equals the home
				// point, both equality branches fire and the last one wins, leaving state 21 with
				// animation 0.
				if(pX > startX + hitPoints[0]){
					self.facingLeft = true;
					self.posX -= speed;
					turnOrStep(speed);
				} else if(pX == startX + hitPoints[0]){
					setState(21, 2);
				}
				if(pX < startX + hitPoints[0]){
					self.facingLeft = false;
					self.posX += speed;
					turnOrStep(speed);
				} else if(pX == startX + hitPoints[0]){
					setState(21, 0);
				}
                break;
                
            case 28:
			case 68:
                if ((pY > lY - target.hitHeight) && (pY < lY + 20)) {
                    faceToward(self, pX, lX, 0);
                }
                
                // Target close in front
                if (((lX < pX + distDefault) && (lX > pX) && !self.facingLeft) ||
                    ((lX > pX - distDefault) && (lX < pX) && self.facingLeft)) {
                    
                    if ((pY > lY - target.hitHeight) && (pY < lY + 10)) {
                    	// Four qualifying ticks in this state (counter above 3) are needed before
                    	// an attack starts. The variant 69 is chosen when the target is in state
                    	// 43 or 44.
                    	counter++;
                    	if(counter > 3){
							if(target.state != 43 && target.state != 44){
								self.setState(9, 4);
							} else {
								self.setState(69, 5);
							}
						}
						// This break leaves the whole state switch, so the far and out-of-reach
						// checks are skipped while the target is close and aligned.
						break;
                    }
                }
                
                // Far distance
                if (((lX > pX + distDefault) && (lX >= pX) && !self.facingLeft) || 
                    ((lX < pX - distDefault) && (lX <= pX) && self.facingLeft)) {

                	// Types 2, 4, 5 and 7 resume chasing (53), while type 6 goes back to idle. The
                	// return skips the out-of-reach fallback below.
                	if((pY > lY - target.hitHeight) && (pY < lY + 10)){
						switch(type){
							case 2:
							case 4:
							case 5:
							case 7:
								self.setState(53, 2);
							break;
							case 6:
								self.setState(8, 0);
							break;
						}
						return;
					}
                }
                
                // Target out of reach
                switch(type){
					case 4:
					case 6:
						self.setState(8, 0);
						break;
					case 5:
					case 7:
						self.setState(26, 2);
					break;
				}
                break;
                
            case 53:
            	// A close, aligned target switches the enemy to the attack pose, but the chase
            	// step below still runs on this same tick.
            	if (((lX < pX + distDefault) && (lX > pX) && !self.facingLeft) ||
                    ((lX > pX - distDefault) && (lX < pX) && self.facingLeft)) {
                        if ((pY > lY - target.hitHeight) && (pY < lY + 10)) {
							if(target.state != 43 && target.state != 44){
								self.setState(28, 4);
							} else {
								self.setState(68, 5);
							}
                        }
                }
                if ((pY > lY - target.hitHeight) && (pY < lY + 10)) {
                    faceToward(self, pX, lX, 0);
                }
                
                // Chase Logic
                switch(type) {
                	case 2:
                		if(self.facingLeft){
							self.posX -= speed;
							// The look-ahead passed to turnOrStep is two pixels beyond the step;
							// at speed 4 the enemy moves 4 px and probes 6 px ahead.
							turnOrStep(speed + 2);
						} else {
							self.posX += speed;
							turnOrStep(speed + 2);
						}
						break;
                    case 4:
                        if (self.facingLeft) {
                            // Type 4 gives up and idles once the target is more than range ahead
                            // of it; types 5 and 7 instead walk home (26).
                            if (pX > lX + range) {
                                self.setState(8, 0);
                            } else {
                                self.posX -= speed;
                                turnOrStep(speed + 2);
                            }
                        } else {
                            if (pX < lX - range) {
                                self.setState(8, 0);
                            } else {
                                self.posX += speed;
                                turnOrStep(speed + 2);
                            }
                        }
                        break;
                    case 5:
                    case 7:
                        if (self.facingLeft) {
                            if (pX > lX + range) {
                                self.setState(26, 4);
                            } else {
                                self.posX -= speed;
                                turnOrStep(speed + 2);
                            }
                        } else {
                            if (pX < lX - range) {
                                self.setState(26, 4);
                            } else {
                                self.posX += speed;
                                turnOrStep(speed + 2);
                            }
                        }
                        break;
                }
                break;

            case 67:
                // After 80 ticks here the enemy moves to state 55, whose animation ends back in
                // idle.
                counter++;
                if(counter > 80){
                    self.setState(55, 10);
                }
                break;
            
            case 70: // Alert
                // Close and aligned: after more than 3 ticks the enemy attacks, using 28, or 68
                // when the target is in state 43 or 44.
                if ((((lX <= pX + distDefault) && (lX > pX) && !self.facingLeft) ||
                    ((lX >= pX - distDefault) && (lX < pX) && self.facingLeft)) &&
                    (pY > lY - target.hitHeight) && (pY < lY + 10)) {
                    counter++;
                    if(target.state != 43 && target.state != 44){
						if (counter > 3) {
							self.setState(28, 4);
						}
					} else {
						if (counter > 3) {
							self.setState(68, 5);
						}
					}
                } else if ((((lX > pX + distDefault) && (lX > pX) && !self.facingLeft) ||
                    ((lX < pX - distDefault) && (lX < pX) && self.facingLeft)) &&
                    (pY > lY - target.hitHeight) && (pY < lY + 10)) {
                    
					// Far but aligned: more than 8 ticks start a chase. The counter is shared with
					// the close branch, so ticks spent in either branch count toward both
					// thresholds.
					switch(type) {
						case 2:
						case 4:
						case 5:
						case 7:
							counter++;
							if(counter > 8){
								self.setState(53, 2);
							}
							break;
					}

				} else {
					// Target lost: idle types 4 and 6 stand still, and patrolling types 5 and 7
					// walk home.
					switch(type){
						case 4:
						case 6:
							self.setState(8, 0);
						break;
						case 5:
						case 7:
							self.setState(26, 1);
						break;
					}
				}
				
                if ((pY > lY - target.hitHeight) && (pY < lY + 10)) {
                    faceToward(self, pX, lX, 10);
                }
                break;
        }
    }
    // Counter is used as a frame counter most of the time
    private void think(Sprite self, Sprite target, int detectionDistance) {
        // State machine for type 8. It uses detectionDistance as its melee reach and moves only
        // through update: 4 px per tick in states 26 and 53, and 6 px in dash state 25. Attack
        // state 9 and dash state 25 both end in recovery state 90, which returns to idle after 10
        // ticks.
        int pX = self.posX + self.hitPoints[0];
        int pY = self.posY + self.hitY;
        int lX = target.posX + target.hitPoints[0];
        int lY = target.posY + target.hitY;

        switch (self.state) {
        	case 8:
        		counter++;
    			faceToward(self, pX, lX, 10);
    			
    			// Reacts only when the target is within range + 50 px horizontally and aligned. If
    			// the target is beyond detectionDistance ahead, the enemy chases; if within it,
    			// the enemy attacks after 5 idle ticks. E.g. range 40, pX 200, lX 130: 130 lies in
    			// 110..290 and 185 > 130, so it chases.
    			if(lX < pX + range + 50 && lX > pX - range - 50 && pY > lY - target.hitHeight && pY < lY + 10){
					if(pX - detectionDistance > lX && self.facingLeft || pX + detectionDistance < lX && !self.facingLeft){
						setState(53, 4);
					} else if((self.facingLeft && pX - lX <= detectionDistance || !self.facingLeft && lX - pX <= detectionDistance) && counter > 5){
						setState(9, 10);
					}
				}
        		break;
			case 9:
				// The attack ends when the cursor reaches index 7; the damage for these frames is
				// dealt in checkPlayerHit.
				if(frameIndex == 7){
					faceToward(self, pX, lX, 10);
					setState(90, 1);
				}
				break;
			case 17:
				counter++;
				// After 3 ticks facing flips. About half the time, if the target is within 90 px,
				// the enemy dashes; otherwise it attacks and puts the player into state 17 with
				// animation 16.
				if(counter > 3){
					facingLeft = !facingLeft;
					if(Math.abs(random.nextInt())%2 == 1 && Math.abs(pX - lX) < 90){
						setState(25, 11);
						// dashStartX must be set after setState, because this class's setState clears
						// it.
						dashStartX = pX;
					} else if(Math.abs(random.nextInt())%1 == 0){
						setState(9, 10);
						game.player.setState(17, 16);
					}
				}
        	break;
			case 25:
				// Stop once moved too far from the starting point
				if(Math.abs(pX - dashStartX) > 56){
					// At 6 px per tick the limit is passed after ten steps (60 > 56), unless
					// turnOrStep reverses the dash first.
					setState(90, 1);
				}
			break;
			case 26: // Return to the start position
				// Walks back until the hitbox centre equals startX + hitPoints[0], then idles. The
				// step is this type's speed field plus the 4 px that update adds in state 26.
				if(pX > startX + hitPoints[0]){
						self.facingLeft = true;
						self.posX -= speed;
						turnOrStep(speed);
					} else if(pX == startX + hitPoints[0]){
						setState(8, 1);
					}
					if(pX < startX + hitPoints[0]){
						self.facingLeft = false;
						self.posX += speed;
						turnOrStep(speed);
					} else if(pX == startX + hitPoints[0]){
						setState(8, 1);
					}
			break;
			case 53:
				if ((pY > lY - target.hitHeight) && (pY < lY + 10)) {
                    faceToward(self, pX, lX, 10);
                }
				// When the two face each other and are more than detectionDistance apart, the
				// enemy reacts only to a target in state 9 or 28, by switching to alert (70).
				if((self.facingLeft && !target.facingLeft && pX - lX > detectionDistance || !self.facingLeft && target.facingLeft && lX - pX > detectionDistance) && pY > lY - target.hitHeight && pY < lY + 10){
					if(target.state == 9 || target.state == 28){
						setState(70, 3);
					}
				} else if((self.facingLeft && pX - lX <= detectionDistance || !self.facingLeft && lX - pX <= detectionDistance) && pY > lY - target.hitHeight && pY < lY + 10){
					setState(9, 10);
				} else if(Math.abs(random.nextInt())%100 > 90 && Math.abs(pX - lX) < 90 && pY > lY - target.hitHeight && pY < lY + 10){
					setState(25, 11);
					dashStartX = pX;
				}
			break;
			case 67:
				counter++;
				// After 20 ticks the enemy dashes at a target within 90 px, or otherwise returns
				// to idle.
				if(counter > 20){
					faceToward(self, pX, lX, 10);
					if(Math.abs(pX - lX) < 90){
						setState(25, 11);
						dashStartX = pX;
					} else {
						faceToward(self, pX, lX, 10);
						setState(8, 1);
					}
				}
			break;
			case 70:
				counter++;
				if(counter > 15){
					// The choice is made once, on the 16th tick: a dash with about a 19 in 100
					// chance when within 90 px, otherwise a chase.
					if(Math.abs(random.nextInt())%100 > 80 && Math.abs(pX - lX) < 90){
						setState(25, 11);
						dashStartX = pX;
					} else {
						setState(53, 4);
					}
				}
			break;
			case 90:
				counter++;
				if(counter > 10){
					setState(8, 1);
				}
			break;
        }
    }

    /**
     * The hitbox is refreshed first because the state machines read hitPoints[0] for centres. Each
     * type branch then runs its logic and picks animIndex for the state it ended in. playAnim with
     * a next state chains one animation into another, e.g. attack 9 into pose 28.
     */
    public final void update() {
        updateBounds();
        switch (this.type) {
            case 2:
            case 4:
            case 5:
        	case 6:
        	case 7:
				// distDefault 60 separates close and far; distExtended 80 is the sighting range.
				interact(this, game.player, 60, 80);
				
				switch (this.state) {
					case -1:
						this.animIndex = 8; playAnim(67, 9);
						break;
					case 7:
						// State 7 plays once and then moves to state 36, which checkPlayerHit
						// ignores; -1 keeps the animation index.
						this.animIndex = 8; playAnim(36, -1);
						break;
					case 8:
						this.animIndex = 0; playAnim(-1, -1);
						break;
					case 9:
						this.animIndex = 3; playAnim(28, 3);
						break;
					case 17:
						this.animIndex = 7; playAnim(54, 8);
						break;
					case 21:
						this.animIndex = 1;
						playAnim(-1, -1);
						break;
					case 26:
						this.animIndex = 1;
						playAnim(-1, -1);
						break;
					case 28:
						// States 28 and 68 only set the animation without advancing frames, so the
						// pose holds frame 0 until the next state change.
						this.animIndex = 3;
						break;
					case 53:
						this.animIndex = 2;
						playAnim(-1, -1);
						break;
					case 54:
						this.animIndex = 8; playAnim(67, 9);
						break;
					case 55:
						this.animIndex = 10; playAnim(8, 0);
						break;
					case 64:
						this.animIndex = 11;
						// advanceFrame holds the last entry. Once the shown frame value is 5,
						// counter counts 15 ticks before state 36.
						advanceFrame();
						if(frame == 5){
							counter++;
							if(counter == 15){
								counter = 0;
								setState(36, -1);
							}
						} break;
					case 67:
						this.animIndex = 9; playAnim(-1, -1);
						break;
					case 68:
						this.animIndex = 5;
						break;
					case 69:
						this.animIndex = 5; playAnim(68, 5);
						break;
					case 70:
						this.animIndex = 11; playAnim(-1, -1);
						break;
				} break;
				
			case 8:
				// detectionDistance 15 is this type's melee reach.
				think(this, game.player, 15);
				switch(state){
					case 8:
						this.animIndex = 1; playAnim(-1, -1);
						break;
					case 9:
						this.animIndex = 10; playAnim(-1, -1);
						break;
					case 17:
						this.animIndex = 9; playAnim(-1, -1);
						break;
					case 25:
						// The dash moves 6 px per tick; think measures its length against
						// dashStartX.
						if(facingLeft){
							posX -= 6;
							turnOrStep(6);
						} else {
							posX += 6;
							turnOrStep(6);
						}
						this.animIndex = 11; playAnim(-1, -1);
						break;
					case 26:
					case 53:
						this.animIndex = 4;
						if(facingLeft){
							posX -= 4;
							turnOrStep(4);
						} else {
							posX += 4;
							turnOrStep(4);
						}
						playAnim(-1, -1);
						break;
					case 54:
						this.animIndex = 6; playAnim(-1, -1);
						break;
					case 64:
						this.animIndex = 11;
						advanceFrame();
						if(frame == 5){
							counter++;
							if(counter == 15){
								counter = 0;
								setState(36, -1);
							}
						} break;
					case 67:
						this.animIndex = 8; playAnim(-1, -1);
						break;
					case 70:
						// seekFrame(4) holds the alert animation at entry 3.
						this.animIndex = 3; seekFrame((byte) 4);
						break;
					case 90:
						this.animIndex = 1; playAnim(-1, -1);
						break;
				}
			break;
			case 3: // Floating movement
				switch(this.state) {
					case 8:
						// Start floating after a short delay
						counter++;
						// direction starts at -1 from applyData, so the first leg uses state 45.
						if (counter == 10) {
							if (direction == -1) setState(45, 0);
							else if (direction == 1) setState(46, 0);
						}
						break;

					case 45:
						counter++;
						// Each leg lasts 50 ticks, and the velocity line still runs on the
						// reversal tick, now with the new sign. At speed 2 one leg covers about
						// 100 px.
						if (counter == 50) {
							setState(46, 0);
							direction *= -1; // Reverse Direction
						}
						// Apply Velocity
						posY += speed * direction;
						break;

					case 46:
						counter++;
						if (counter == 50) {
							setState(45, 0);
							direction *= -1; // Reverse Direction
						}
						// Apply Velocity
						posY += speed * direction;
						break;
				}
				break;
        }
    }

    public final void render() {
		// State 64 blinks by counter parity. Since counter only advances there while frame 5
		// shows, the sprite is drawn steadily before that.
		if(state == 64 && type != 16){
			// Blink every other frame
			if(counter%2 == 0){
				Graphics2.drawFrame(animGroup, animIndex, posX, posY, frame, 20, facingLeft);
			}
		} else {
    		Graphics2.drawFrame(animGroup, animIndex, posX, posY, frame, 20, facingLeft);
		}
    }

    /**
     * Called after posX has already moved by the step. Facing reverses if game.isOpen reports the
     * point amount ahead at posY + 15, or if game.isWalkable rejects the front edge (hitPoints[1])
     * amount ahead at posY - 10. The position is not undone.
     */
    private void turnOrStep(int amount) {
        // Check ground in direction
        if (game.isOpen(posX + (facingLeft ? -amount : amount), posY + 15) || 
            !game.isWalkable(posX + hitPoints[1] + (facingLeft ? -amount : amount), posY - 10)) {
            
            facingLeft = !facingLeft;
        }
    }
    
    // Wrappers
    public final void setState(int nextState, int defaultAnim) { super.setState(nextState, defaultAnim); dashStartX = 0; }
    /**
     * Plain delegates; of the three wrappers, only setState adds work, clearing dashStartX.
     */
    public final void playAnim(int nextState, int defaultAnim) { super.playAnim(nextState, defaultAnim); }
    public final void seekFrame(byte targetIndex) { super.seekFrame(targetIndex); }

    public final void checkPlayerHit() {
        // An enemy in state 36 takes no part in collisions.
        if (this.state == 36) return;

        switch (this.type) {
            case 3:
                // The floating enemy acts as a platform. Touching its top snaps the player 8 px
                // above it, and game.onPlatform stays true only while in contact.
                if (Graphics2.collides(posX - 48, posY, 64, 10, game.player.posX + game.player.hitFacingX, game.player.posY + game.player.hitY, game.player.hitWidth, 10)) {
                    game.player.posY = (short)(this.posY - 8);
					game.player.lastY = (short)(this.posY - 8);
                    game.onPlatform = true;
					// Landing from state 3 or 15 picks a landing state by drop height, |posY -
					// restY|, measured after the snap: under 72 px gives state 8, 72 to 119 px
					// gives 17, and 120 px or more gives 73. A 100 px drop gives state 17.
					if(game.player.state == 3 || game.player.state == 15){
						game.player.setState(8, 0);
						if(Math.abs(game.player.posY - game.player.restY) < 72){
							game.player.setState(8, 0);
						} else if(Math.abs(game.player.posY - game.player.restY) >= 72 && Math.abs(game.player.posY - game.player.restY) < 120){
							game.player.setState(17, 16);
						} else if(Math.abs(game.player.posY - game.player.restY) >= 120){
							game.player.setState(73, 19);
						}
						
					}
                } else {
                    // Each type-3 enemy writes this flag on every call, so contact is re-evaluated
                    // each tick.
                    game.onPlatform = false;
                }
                break;

            case 8:
				// A hit needs overlapping boxes, a live enemy, and a player with health left who
				// is not already in state 17. State 17 is therefore a window in which no further
				// damage lands.
				if (Graphics2.collides(posX + hitFacingX, posY + hitY, hitWidth, hitHeight, game.player.posX + game.player.hitFacingX, game.player.posY, game.player.hitWidth, game.player.hitHeight) && !this.dead) {
					if(game.player.health > 0 && game.player.state != 17){
						if(this.state == 9){
							// Attack state 9 hurts on every frame value except 0, 3 and 5; e.g.
							// damage 10 takes health 30 to 20.
							if(frame != 0 && frame != 3 && frame != 5){
								game.player.health -= damage;
								game.player.setState(17, 16);
							}
						} else if(this.state == 25){
							game.player.health -= damage;
							// The dash turns the player opposite to the enemy's facing if both
							// faced the same way, then pushes the player 5 px backward, away from
							// the way they face.
							if(facingLeft == game.player.facingLeft){
								game.player.facingLeft = !(game.player.facingLeft);
							}
							if(game.player.facingLeft){
								game.player.posX += 5;
							} else {
								game.player.posX -= 5;
							}
							game.player.setState(17, 16);
						}
					} else {
						// With health at or below zero the player is switched to state 7 only
						// once, guarded by the dead flag.
						if(game.player.health <= 0 && !game.player.dead){
								game.player.setState(7, -1);
								game.player.dead = true;
							}
					}
				}
            break;
        }
    }

    public final void updateBounds() {
        // For attack states 9 and 28 the frame-based box from Sprite is replaced by a fixed 16 px
        // box from -8 to 8. hitPoints[0] is then 0, so the centre used by interact equals posX.
        super.updateBounds();
        switch (this.state) {
            case 9:
            case 28:
                this.hitX = -8; this.hitWidth = 16; this.hitOffset = -8;
                
                if(this.facingLeft){
                    this.hitPoints[0] = this.hitX + this.hitWidth / 2;
                    this.hitPoints[1] = this.hitX;
                    this.hitPoints[2] = this.hitX + this.hitWidth;
                } else {
                    this.hitPoints[0] = this.hitOffset + this.hitWidth / 2;
                    this.hitPoints[1] = this.hitOffset + this.hitWidth;
                    this.hitPoints[2] = this.hitOffset;
                }
                break;
        }
    }
}
