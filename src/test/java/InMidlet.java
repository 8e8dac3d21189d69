import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the game once in MicroEmulator's headless host, as `GameMIDlet` from the built classes,
 * and runs each test class from the MIDlet's own class loader, so the game's resources load as
 * they do on a phone. That loader drops annotations, so the @Test methods are named from the
 * class as compiled. The MIDlet's frame loop is paused and waited out: the tests paint the frames
 * themselves.
 */
public class InMidlet extends BlockJUnit4ClassRunner {
	public static MIDlet midlet;
	public static Object canvas;
	private static final Map<Class<?>, Class<?>> compiled = new HashMap<Class<?>, Class<?>>();

	public InMidlet(Class<?> test) throws InitializationError {
		super(load(test));
	}

	private static synchronized Class<?> load(Class<?> test) throws InitializationError {
		try {
			if (midlet == null) {
				Headless.main(new String[] {"--quiet", "--appclasspath", new File("target/classes").getAbsolutePath(),
						"--appclasspath", new File("target/test-classes").getAbsolutePath(), "GameMIDlet"});
				midlet = MIDletBridge.getCurrentMIDlet();
				while (Display.getDisplay(midlet).getCurrent() == null) {
					Thread.sleep(10);
				}
				Thread.sleep(100);
				canvas = Display.getDisplay(midlet).getCurrent();
				MIDletBridge.getMIDletAccess(midlet).pauseApp();
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					for (StackTraceElement frame : thread.getStackTrace()) {
						if (frame.getClassName().equals("GameMIDlet") && frame.getMethodName().equals("run")) {
							thread.join();
						}
					}
				}
				((MIDletClassLoader) midlet.getClass().getClassLoader()).disableClassPreporcessing(InMidlet.class);
			}
			Class<?> loaded = midlet.getClass().getClassLoader().loadClass(test.getName());
			compiled.put(loaded, test);
			return loaded;
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	/** Whether the game is still the MIDlet the emulator runs. */
	public static boolean running() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	@Override
	protected List<FrameworkMethod> computeTestMethods() {
		List<FrameworkMethod> methods = new ArrayList<FrameworkMethod>();
		for (Method m : compiled.get(getTestClass().getJavaClass()).getMethods()) {
			if (m.isAnnotationPresent(Test.class)) {
				try {
					methods.add(new FrameworkMethod(getTestClass().getJavaClass().getMethod(m.getName())));
				} catch (NoSuchMethodException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return methods;
	}
}
