/*
 * Base class for actors. Its public fields hold position, stats, the animation cursor and the
 * hitbox, and subclasses drive them each tick. The animation methods step frameIndex through
 * MainCanvas.animFrames[animGroup][animIndex] and store the entry in frame. setState resets that
 * cursor, and updateBounds turns the current frame's Graphics2.frameData into a hitbox and three
 * hitPoints.
 */
import javax.microedition.lcdui.Font;

public abstract class Sprite {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    // ---------------------------------------------------------
    // Shared Properties
    // ---------------------------------------------------------
    public int animGroup;
    /**
     * counter is a general tick counter that setState zeroes; frameIndex is the next entry to
     * show, and frame is the value being shown.
     */
    public byte state, frameIndex, frame, counter, speed, type;
    public int animIndex;
    public short posX, posY;
    public short health, maxHealth;
    public short damage;
    public boolean visible = true, facingLeft, dead;

    public short range, startX;
    public short speedX;
    public short hitX, hitY, hitWidth = 0, hitHeight = 0, hitOffset;
    /**
     * Offsets from posX: [0] the hitbox centre, [1] the front edge, [2] the back edge, mirrored by
     * facing.
     */
    public int[] hitPoints = new int[3];
	public short hitFacingX;

	public short[] message;

    // ---------------------------------------------------------
    // Shared Methods
    // ---------------------------------------------------------

    public void playAnim(int nextState, int defaultAnim) {
        // Frames come from MainCanvas.animFrames[group][anim]. Past the end the animation restarts
        // at entry 0, and nextState -1 loops without switching state.
        if (frameIndex >= MainCanvas.animFrames[animGroup][animIndex].length) {
			// E.g. with three entries, calls show 0, 1 and 2, and the fourth wraps. When a next
			// state is chained, setState zeroes frame and the cursor, so the new animation shows
			// entry 1 on its next call.
			frameIndex = 0;
			frame = MainCanvas.animFrames[animGroup][animIndex][frameIndex];
			if (nextState != -1) setState(nextState, defaultAnim);
		}
		else {
			frame = MainCanvas.animFrames[animGroup][animIndex][frameIndex];
		}
		frameIndex++;
    }

	public void advanceFrame () {
		// Instead of wrapping, holds the last entry; with six entries, frame stays at entry 5.
		if (frameIndex >= MainCanvas.animFrames[animGroup][animIndex].length) {
			frameIndex = (byte) (MainCanvas.animFrames[animGroup][animIndex].length - 1);
			frame = MainCanvas.animFrames[animGroup][animIndex][frameIndex];
		}
		else {
			frame = MainCanvas.animFrames[animGroup][animIndex][frameIndex];
		}
		frameIndex++;
	}

    public void seekFrame(byte targetIndex) {
		// Plays entries up to targetIndex - 1, then pins the cursor without updating frame, so the
		// animation holds that entry.
		if (frameIndex >= targetIndex) {
			frameIndex = targetIndex;
		}
		else {
			frame = MainCanvas.animFrames[animGroup][animIndex][frameIndex];
		}
		frameIndex++;
    }

	public void setState(int nextState, int defaultAnim) {
        // A negative defaultAnim keeps the current animation index.
        counter = 0;
		frameIndex = 0;
		frame = 0;
		if (defaultAnim >= 0) {
			animIndex = defaultAnim;
		}
		state = (byte) nextState;
	}

    public void updateBounds() {
        // Get the physics data for the current frame
        short[] fData = Graphics2.frameData(animGroup, animIndex, frame);
        
        // States 5, 9, 43, 44 and 64 take the whole box from frame data. Others keep only its y
        // and height, with a fixed 16 px width starting at -8.
        switch (state) {
            case 5:
            case 9:
            case 43:
            case 44:
            case 64:
                this.hitX = fData[0];
                this.hitY = fData[1];
                this.hitWidth = fData[2];
                this.hitHeight = fData[3];
                this.hitOffset = (short) -fData[4]; 
                break;

            default:
                // Default size
                this.hitX = -8;
                this.hitY = fData[1];
                this.hitWidth = 16;
                this.hitHeight = fData[3];
                this.hitOffset = -8;
                break;
        }

        // Apply Facing
        if (facingLeft) {
            this.hitFacingX = this.hitX;
            hitPoints[0] = this.hitX + this.hitWidth / 2;
            hitPoints[1] = this.hitX;
            hitPoints[2] = this.hitX + this.hitWidth;
        } else {
            this.hitFacingX = this.hitOffset;
            hitPoints[0] = this.hitOffset + this.hitWidth / 2;
            hitPoints[1] = this.hitOffset + this.hitWidth;
            hitPoints[2] = this.hitOffset;
        }

    }
}
