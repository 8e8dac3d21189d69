/*
 * Checks the Graphics2 rules the game rests on, inside the running MIDlet: wrapping against the
 * game font, overlap of boxes that hang up from their bottom-left point, flag bits, and the order
 * in which one frame paints the draw list and then empties it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Graphics2's rules that the game rests on. */
@RunWith(InMidlet.class)
public class EngineTest {
	@Test
	public void wrapBreaksAtNewlinesAndBeforeTheCharacterThatWouldPassTheWidth() {
		// The text has one '\n' near its end; wrapText breaks there and drops the character, so
		// the joined lines must equal the text without it.
		String text = "很久以前的法国，存在着一个叫“法国隐修会”的古老组织\n所有";
		String[] lines = Graphics2.wrapText(text, Sprite.font, 60);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], Sprite.font.stringWidth(lines[i]) <= 60);
			// A line must be full: adding the next line's first character would pass 60. The line
			// ending in the last character before the '\n' is exempt, since that break comes from
			// the newline, not from the width.
			if (i + 1 < lines.length && lines[i + 1].length() > 0 && !lines[i].endsWith("织")) {
				assertTrue("full lines", Sprite.font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > 60);
			}
			joined.append(lines[i]);
		}
		assertEquals("所有", lines[lines.length - 1]);
		assertEquals(text.replace("\n", ""), joined.toString());
	}

	@Test
	public void boxesHangUpFromTheFeetAndTouchingEdgesDoNotMeet() {
		// [0,10] x [0,10] against boxes beside it
		assertTrue(Graphics2.intersects(0, 10, 10, 10, 9, 10, 10, 10));
		// Touching edges: x2 < x + w is 10 < 10, false, so the boxes do not meet.
		assertFalse(Graphics2.intersects(0, 10, 10, 10, 10, 10, 10, 10));
		assertFalse(Graphics2.intersects(0, 10, 10, 10, -10, 10, 10, 10));
		// Box two spans y 9 to 19; y2 - h2 < y is 9 < 10, so one pixel of overlap.
		assertTrue(Graphics2.intersects(0, 10, 10, 10, 0, 19, 10, 10));
		assertFalse(Graphics2.intersects(0, 10, 10, 10, 0, 20, 10, 10));
		assertFalse(Graphics2.intersects(0, 10, 10, 10, 0, 0, 10, 10));
		assertTrue(Graphics2.collides(0, 10, 10, 10, 5, 5, 1, 1));
		// the region from corner (16, 112) to (32, 128)
		assertTrue(Graphics2.overlaps(20, 128, 10, 40, 16, 112, 32, 128));
		// Feet at 112 give a top of 72; the region's top is also 112, and 112 < 112 is false.
		assertFalse(Graphics2.overlaps(20, 112, 10, 40, 16, 112, 32, 128));
		assertFalse(Graphics2.overlaps(0, 128, 16, 40, 16, 112, 32, 128));
	}

	@Test
	public void flagsAreBitsOfTheTileValue() {
		// 135 is 128 + 7, so bit 7 is set; 133 is 128 + 4 + 1, so bit 2 is set and bit 1 is not.
		assertTrue(Graphics2.hasFlag((short) 135, (byte) 7));
		assertTrue(Graphics2.hasFlag((short) 133, (byte) 2));
		assertFalse(Graphics2.hasFlag((short) 133, (byte) 1));
		assertFalse(Graphics2.hasFlag((short) 0, (byte) 0));
	}

	@Test
	public void drawListPaintsByKeyThenInTheOrderAdded() {
		Play.menu();
		MainCanvas.setState((byte) 6);
		// Keys 5 and 1 share pixel (1, 1); red, with the higher key, ends on top. The two key-3
		// rects share (5, 1), and yellow, added later, wins.
		Graphics2.drawRect((byte) 1, 0, 0, 4, 4, true, Graphics.TOP | Graphics.LEFT, 0xff0000, 5);
		Graphics2.drawRect((byte) 1, 0, 0, 4, 4, true, Graphics.TOP | Graphics.LEFT, 0x00ff00, 1);
		Graphics2.drawRect((byte) 1, 4, 0, 4, 4, true, Graphics.TOP | Graphics.LEFT, 0x0000ff, 3);
		Graphics2.drawRect((byte) 1, 4, 0, 4, 4, true, Graphics.TOP | Graphics.LEFT, 0xffff00, 3);
		Play.frames(1);
		assertEquals(0xff0000, Play.pixel(1, 1));
		assertEquals(0xffff00, Play.pixel(5, 1));
		assertEquals(0, Graphics2.objectCount);
	}
}
