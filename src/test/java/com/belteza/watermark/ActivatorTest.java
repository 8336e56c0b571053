/*
 * Runs the watermark Activator end to end in a fresh Felix framework for each test; the static
 * layer list and Settings actions outlive frameworks, so they are emptied first. Tests drive the
 * plug-in through the same tool service and Settings actions the Host menu uses, and check what
 * Host.VIEW draws on a 200 by 200 offscreen GL2 drawable, whose middle row a second listener
 * copies into a shared buffer. Dialogs that the actions open are answered by a Swing timer while
 * invokeAndWait is blocked on them.
 */
package com.belteza.watermark;

import static org.junit.Assert.*;

import com.belteza.api.Api;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.rendering.*;
import com.belteza.watermark.example.Host;
import com.jogamp.opengl.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.Timer;

import org.junit.*;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

public class ActivatorTest {
	/**
	 * 800 bytes hold one row: 200 pixels of 4 RGBA bytes.
	 */
	private static final ByteBuffer row = ByteBuffer.allocate(800);
	private static GLOffscreenAutoDrawable view;
	private BundleContext context;

	@BeforeClass
	public static void createView() {
		GLProfile profile = GLProfile.get(GLProfile.GL2);
		view = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 200, 200);
		view.addGLEventListener(Host.VIEW);
		// Listeners run in the order added, so the row is read after Host.VIEW has drawn.
		view.addGLEventListener(new GLEventAdapter() {
			@Override
			public void display(GLAutoDrawable drawable) {
				// Row 100 is the middle, counted from the bottom; clear() rewinds the buffer so
				// each display overwrites it from the start.
				drawable.getGL().glReadPixels(0, 100, 200, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, row.clear());
			}
		});
	}

	@Before
	public void startFramework() throws Exception {
		RenderSettings.getRenderLayers().clear();
		SystemSettings.getAttributeActionListeners().clear();
		context = Host.startFramework();
	}

	@After
	public void stopFramework() throws Exception {
		// The system bundle's context belongs to the Framework itself; waitForStop(0) waits with
		// no time limit until it has fully stopped.
		Framework framework = (Framework) context.getBundle();
		framework.stop();
		framework.waitForStop(0);
	}

	private BeltezaRenderLayer start() throws Exception {
		// Clearing again keeps index 0 the newest layer when a test restarts the Activator in one
		// framework to check what it stored.
		RenderSettings.getRenderLayers().clear();
		new Activator().start(context);
		return RenderSettings.getRenderLayers().get(0);
	}

	/** @return the first and last lit pixel of the view's middle row, and its centre's RGBA */
	private static int[] draw() {
		view.display();
		int first = -1, last = -1;
		for (int x = 0; x < 200; x++) {
			// getInt reads the RGBA bytes big-endian, and >>> 8 drops alpha, so opaque black
			// 0x000000ff counts as unlit and any colour as lit.
			if (row.getInt(x * 4) >>> 8 != 0) {
				last = x;
				first = first < 0 ? x : first;
			}
		}
		// Byte 400 is pixel 100, the centre; -1 there is opaque white.
		return new int[] {first, last, row.getInt(400)};
	}

	/** Runs the action and answers its dialog through the dialog's content. */
	private static void answer(String label, Consumer<Component> user) throws Exception {
		// The timer starts before invokeAndWait because the action's modal dialog blocks that call
		// until answered; the timer's events still run on the event thread while the dialog is
		// open.
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().ifPresent(w -> {
			timer.stop();
			user.accept(((JDialog) w).getContentPane().getComponent(0));
		}));
		timer.start();
		SwingUtilities.invokeAndWait(() -> SystemSettings.getAttributeActionListeners().get(label).actionPerformed(null));
	}

	/** Picks the choice, or cancels for null; @return the choice selected before */
	private static Object chooseScale(String choice) throws Exception {
		Object[] selected = new Object[1];
		answer("Watermark scale", pane -> {
			JOptionPane options = (JOptionPane) pane;
			selected[0] = options.getInitialSelectionValue();
			options.setInputValue(choice);
			// Setting the value closes the dialog; the input value has to be set first to be read
			// as the choice.
			options.setValue(choice == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
		});
		return selected[0];
	}

	/** Chooses a one-pixel image of that colour; @return where its copy belongs */
	private static File chooseImage(String name, int colour) throws Exception {
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, colour);
		File file = new File("target", name).getAbsoluteFile();
		ImageIO.write(image, "png", file);
		answer("Watermark image", chooser -> {
			((JFileChooser) chooser).setSelectedFile(file);
			((JFileChooser) chooser).approveSelection();
		});
		return new File(Api.ARENA_HOME_FOLDER + name);
	}

	@Test
	public void startRegistersToolLayerAndActions() throws Exception {
		BeltezaRenderLayer layer = start();
		assertEquals("Watermark", layer.getName());
		// Labels come back in registration order, image before scale.
		assertEquals(Arrays.asList("Watermark image", "Watermark scale"), new ArrayList<>(SystemSettings.getAttributeActionListeners().keySet()));
		ToolInterface tool = context.getService(context.getServiceReferences(ToolInterface.class, "(menu=Overlays)").iterator().next());
		tool.setActive(false);
		assertFalse(layer.isEnabled());
		tool.setActive(true);
		assertTrue(tool.getActive());
	}

	@Test
	public void standAloneStartRegistersNothing() throws Exception {
		System.setProperty("arena.standalone", "true");
		new Activator().start(context);
		// Cleared at once because the system property is JVM-wide and would carry into later
		// tests.
		System.clearProperty("arena.standalone");
		assertTrue(RenderSettings.getRenderLayers().isEmpty());
		assertTrue(SystemSettings.getAttributeActionListeners().isEmpty());
		assertTrue(context.getServiceReferences(ToolInterface.class, null).isEmpty());
	}

	@Test
	public void layerDrawsWatermarkAroundCentreOnlyWhileOn() throws Exception {
		BeltezaRenderLayer layer = start();
		// The default scale lights columns 87 to 111; choosing 0.5 later widens this to 75 to 124.
		assertArrayEquals(new int[] {87, 111, -1}, draw());
		layer.setEnabled(false);
		assertArrayEquals(new int[] {-1, -1, 0xff}, draw());
	}

	@Test
	public void choosingAnImageCopiesItHomeAndKeepsIt() throws Exception {
		start();
		File red = chooseImage("red.png", 0xff0000);
		assertTrue(red.exists());
		// 0xff0000ff is opaque red at the centre.
		assertEquals(0xff0000ff, draw()[2]);
		File blue = chooseImage("blue.png", 0xff);
		assertFalse(red.exists());
		chooseImage("home/blue.png", 0xff); // the home copy
		start();
		// Opaque blue after a restart shows the chosen image was stored and reloaded.
		assertEquals(0xffff, draw()[2]);
		// Truncates the copy to an empty file; the descriptor count under /proc/self/fd must not
		// grow while it fails to load.
		new FileOutputStream(blue).close();
		start();
		int open = new File("/proc/self/fd").list().length;
		draw();
		assertEquals(open, new File("/proc/self/fd").list().length);
		assertTrue(blue.delete());
		start();
		// With the copy deleted the centre is white again.
		assertEquals(-1, draw()[2]);
	}

	@Test
	public void choosingScaleDrawsAtThatSizeAndCancelKeepsIt() throws Exception {
		start();
		assertEquals("0.25", chooseScale("0.5"));
		assertArrayEquals(new int[] {75, 124, -1}, draw());
		start();
		assertEquals("0.5", chooseScale(null));
		assertEquals(75, draw()[0]);
		// Restores the default, since the scale is kept in the settings file that later tests
		// read.
		chooseScale("0.25");
	}

	@Test
	public void imageFilterAcceptsImagesAndFoldersOnly() {
		Activator.ImageFileFilter filter = new Activator().new ImageFileFilter();
		// The extension check ignores case, and folders pass so the chooser can browse into them.
		assertTrue(filter.accept(new File("photo.JPEG")));
		assertTrue(filter.accept(new File("target")));
		assertFalse(filter.accept(new File("notes.txt")));
	}
}
