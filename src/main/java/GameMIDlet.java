import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: one MainCanvas, shown and repainted by a loop thread at about 11 frames a second
 * while the MIDlet is active.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
	private static GameMIDlet instance;
	private MainCanvas canvas;
	private volatile boolean running;

	public GameMIDlet() {
		instance = this;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new MainCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
		running = true;
		new Thread(this).start();
	}

	protected void pauseApp() {
		running = false;
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		while (running) {
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(90);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
