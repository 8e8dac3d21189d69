import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine: reads the init and level data, answers frame data, box and flag tests, draws text,
 * and keeps the draw list that MainCanvas sorts by key and paints. The screen is 128 by 128.
 *
 * The init file is a run of sections, each an id byte and an int byte length, then its data:
 * 0 the small images (count byte, then per image an int length and the PNG bytes); 1 the frame
 * table (count short, then image, sx, sy, w, h shorts per frame); 2 and 3 animation groups
 * (count byte, then per group its index byte and animation count byte, per animation a frame
 * count byte, per frame a length byte and that many shorts).
 * The level file holds the map-object compositions (count short, then per object a length
 * short and that many shorts: triples frame, dx, dy), then per level (count byte) its
 * placements (count short, then row, col, object shorts).
 */
public final class Graphics2 {
	public static Image[] images;
	public static boolean loaded = true;

	public static int effectTimer, effectX, effectY;
	public static short[] effectData;
	public static boolean effectEnabled;

	public static int objectCount = 0;
	public static int[] sortKeys = new int[256];
	public static int[] drawOrder = new int[256];
	// Per object: kind (0 round rect, 1 rect, 2 arc, 3 line, 4 label, 5 frame piece), then its
	// values; labels keep their text beside.
	private static int[][] objects = new int[256][10];
	private static String[] labels = new String[256];

	private static byte mode;
	private static String initPath;

	private static String storyText;
	private static String[] storyLines;
	private static int storyScroll;

	public static void setMode(byte m) {
		mode = m;
	}

	public static void loadData(String path) {
		initPath = path;
		loadSection((byte) 0);
	}

	public static void loadSection(byte n) {
		DataInputStream in = new DataInputStream(Graphics2.class.getResourceAsStream(initPath));
		try {
			while (true) {
				byte id = in.readByte();
				int length = in.readInt();
				if (id != n) {
					in.skipBytes(length);
					continue;
				}
				if (n == 0) {
					images = new Image[in.readByte()];
					for (int i = 0; i < images.length; i++) {
						byte[] png = new byte[in.readInt()];
						in.readFully(png);
						images[i] = Image.createImage(png, 0, png.length);
					}
				} else if (n == 1) {
					MainCanvas.spriteFrames = new short[in.readShort()][];
					for (int i = 0; i < MainCanvas.spriteFrames.length; i++) {
						MainCanvas.spriteFrames[i] = readShorts(in, 5);
					}
				} else {
					if (MainCanvas.animData == null) {
						MainCanvas.animData = new short[MainCanvas.animFrames.length][][][];
					}
					for (int groups = in.readByte(); groups > 0; groups--) {
						int index = in.readByte();
						short[][][] group = new short[in.readByte()][][];
						MainCanvas.animData[index] = group;
						for (int a = 0; a < group.length; a++) {
							group[a] = new short[in.readByte()][];
							for (int f = 0; f < group[a].length; f++) {
								group[a][f] = readShorts(in, in.readByte());
							}
						}
					}
				}
				break;
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void loadLevelBin(String path, int level) {
		DataInputStream in = new DataInputStream(Graphics2.class.getResourceAsStream(path));
		try {
			MainCanvas.mapObjects = new short[in.readShort()][1][];
			for (int i = 0; i < MainCanvas.mapObjects.length; i++) {
				MainCanvas.mapObjects[i][0] = readShorts(in, in.readShort());
			}
			in.readByte();
			for (int l = 0; l <= level; l++) {
				MainCanvas.mapPlacements = new short[in.readShort()][];
				for (int i = 0; i < MainCanvas.mapPlacements.length; i++) {
					MainCanvas.mapPlacements[i] = readShorts(in, 3);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static short[] readShorts(DataInputStream in, int count) throws IOException {
		short[] values = new short[count];
		for (int i = 0; i < count; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	/** {hitX, hitY, hitWidth, hitHeight, offset}, then pieces (frameId, dx, dy). */
	public static short[] frameData(int group, int anim, int frame) {
		return MainCanvas.animData[group][anim][frame];
	}

	/** Boxes are given by left x, bottom y, width and height: [x, x+w] by [y-h, y]. */
	public static boolean intersects(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
		return x < x2 + w2 && x2 < x + w && y - h < y2 && y2 - h2 < y;
	}

	public static boolean collides(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
		return intersects(x, y, w, h, x2, y2, w2, h2);
	}

	/** The box against the region from corner (x1, y1) to corner (x2, y2). */
	public static boolean overlaps(int x, int y, int w, int h, int x1, int y1, int x2, int y2) {
		return intersects(x, y, w, h, x1, y2, x2 - x1, y2 - y1);
	}

	public static boolean hasFlag(short flags, byte bit) {
		return (flags >> bit & 1) != 0;
	}

	/** Breaks at '\n' and before any character that would pass width. */
	public static String[] wrapText(String s, Font f, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\n') {
				lines.addElement(s.substring(start, i));
				start = i + 1;
			} else if (i > start && f.substringWidth(s, start, i - start + 1) > width) {
				lines.addElement(s.substring(start, i));
				start = i;
			}
		}
		lines.addElement(s.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Draws s over color2: a one-pixel shadow in mode 1, an outline in mode 3. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int color2) {
		g.setColor(color2);
		if (mode == 3) {
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x, y - 1, anchor);
			g.drawString(s, x, y + 1, anchor);
		} else {
			g.drawString(s, x + 1, y + 1, anchor);
		}
		drawText(g, s, x, y, anchor, color);
	}

	/**
	 * The story page: the text wrapped to the screen, moved up 2 px a call from (x, y). Once all
	 * of it has passed, loaded turns false and the page starts over.
	 */
	public static void drawPlainText(Graphics g, int x, int y, String text) {
		Font f = g.getFont();
		if (text != storyText) {
			storyText = text;
			storyLines = wrapText(text, f, 118);
			storyScroll = 0;
		}
		for (int i = 0; i < storyLines.length; i++) {
			g.drawString(storyLines[i], x, y + i * f.getHeight() - storyScroll, Graphics.LEFT | Graphics.TOP);
		}
		storyScroll += 2;
		if (storyScroll > storyLines.length * f.getHeight()) {
			storyScroll = 0;
			loaded = false;
		}
	}

	private static int[] add(int kind, int z) {
		sortKeys[objectCount] = z;
		drawOrder[objectCount] = objectCount;
		int[] o = objects[objectCount++];
		o[0] = kind;
		return o;
	}

	private static void addShape(byte kind, int x, int y, int a, int b, int c, int d, boolean fill, int color, int z) {
		int[] o = add(kind, z);
		o[1] = x; o[2] = y; o[3] = a; o[4] = b; o[5] = c; o[6] = d; o[7] = fill ? 1 : 0; o[8] = color;
	}

	/** Kind 0, a round rect (w, h, arc w, arc h), or kind 2, an arc (w, h, start, angle). */
	public static void drawShape(byte kind, int x, int y, int w, int h, int a, int b, boolean fill, int anchor, int color, int z) {
		addShape(kind, x, y, w, h, a, b, fill, color, z);
	}

	public static void drawRect(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int z) {
		addShape(kind, x, y, w, h, 0, 0, fill, color, z);
	}

	public static void drawLine(byte kind, int x1, int y1, int x2, int y2, int anchor, int color, int z) {
		addShape(kind, x1, y1, x2, y2, 0, 0, false, color, z);
	}

	public static void drawLabel(byte kind, String text, int x, int y, int anchor, int color, int z) {
		labels[objectCount] = text;
		addShape(kind, x, y, anchor, 0, 0, 0, false, color, z);
	}

	/** Region (sx+dx, sy+dy, w, h) of frame frameId, drawn at (x, y). */
	public static void drawFrame(int frameId, int x, int y, int dx, int dy, int w, int h, int anchor, byte transform, int z) {
		int[] o = add(5, z);
		o[1] = x; o[2] = y; o[3] = frameId; o[4] = dx; o[5] = dy; o[6] = w; o[7] = h; o[8] = anchor; o[9] = transform;
	}

	/** Each piece of the frame at (x+dx, y+dy), mirrored about x when facing left. */
	public static void drawFrame(int group, int anim, int x, int y, int frame, int z, boolean facingLeft) {
		short[] data = frameData(group, anim, frame);
		for (int i = 5; i + 2 < data.length; i += 3) {
			short[] f = MainCanvas.spriteFrames[data[i]];
			if (facingLeft) {
				drawFrame(data[i], x - data[i + 1] - f[3], y + data[i + 2], 0, 0, f[3], f[4], Graphics.LEFT | Graphics.TOP, (byte) 2, z);
			} else {
				drawFrame(data[i], x + data[i + 1], y + data[i + 2], 0, 0, f[3], f[4], Graphics.LEFT | Graphics.TOP, (byte) 0, z);
			}
		}
	}

	public static void drawObject(Graphics g, int i) {
		int[] o = objects[i];
		g.setColor(o[8]);
		switch (o[0]) {
		case 0:
			if (o[7] == 1) g.fillRoundRect(o[1], o[2], o[3], o[4], o[5], o[6]);
			else g.drawRoundRect(o[1], o[2], o[3], o[4], o[5], o[6]);
			break;
		case 1:
			if (o[7] == 1) g.fillRect(o[1], o[2], o[3], o[4]);
			else g.drawRect(o[1], o[2], o[3], o[4]);
			break;
		case 2:
			if (o[7] == 1) g.fillArc(o[1], o[2], o[3], o[4], o[5], o[6]);
			else g.drawArc(o[1], o[2], o[3], o[4], o[5], o[6]);
			break;
		case 3:
			g.drawLine(o[1], o[2], o[3], o[4]);
			break;
		case 4:
			Font f = g.getFont();
			g.setColor(0xffffe0);
			g.fillRect(o[1] - 1, o[2], f.stringWidth(labels[i]) + 2, f.getHeight());
			g.setColor(o[8]);
			g.drawString(labels[i], o[1], o[2], o[3]);
			break;
		default:
			short[] f2 = MainCanvas.spriteFrames[o[3]];
			g.drawRegion(MainCanvas.images[f2[0]], f2[1] + o[4], f2[2] + o[5], o[6], o[7], o[9], o[1], o[2], o[8]);
			break;
		}
	}
}
