// Example host: the host application's part, which starts Felix and the activator and shows the window.
package com.belteza.watermark.example;

import com.belteza.api.SystemSettings;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.watermark.Activator;
import com.jogamp.opengl.*;
import com.jogamp.opengl.awt.GLJPanel;

import gov.nasa.worldwind.geom.Vec4;

import java.util.*;

import javax.swing.*;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Turns every registered ToolInterface service into a checkbox item in a menu bar, adds the
 * Settings actions, and puts a GL panel drawing Host.VIEW into the shared main frame.
 */
public class Host {
	/** The GL view: clears it and renders each layer that RenderSettings holds. */
	public static final GLEventAdapter VIEW = new GLEventAdapter() {
		@Override
		public void display(GLAutoDrawable drawable) {
			GL2 gl = drawable.getGL().getGL2();
			gl.glClear(GL.GL_COLOR_BUFFER_BIT);
			// Each layer is drawn with eye point (0, 0, 1) and picking off, and disabled layers
			// are not skipped here, so a layer must check its own enabled flag; ActivatorTest
			// reuses this same listener on its offscreen drawable.
			RenderSettings.getRenderLayers().forEach(layer -> layer.render(gl, new Vec4(0, 0, 1), false));
		}
	};

	/**
	 * Felix keeps its bundle cache under target/felix-cache; the returned context is the system
	 * bundle's, which ActivatorTest casts back to Framework to stop it.
	 */
	public static BundleContext startFramework() throws Exception {
		Framework framework = new Felix(Collections.singletonMap(Constants.FRAMEWORK_STORAGE, "target/felix-cache"));
		framework.start();
		return framework.getBundleContext();
	}

	public static void main(String[] args) throws Exception {
		BundleContext context = startFramework();
		// The Activator is started directly with the system bundle's context instead of being
		// installed as a bundle, so its services appear under the framework itself.
		new Activator().start(context);
		Map<String, JMenu> menus = new LinkedHashMap<>();
		// A null filter matches every ToolInterface service.
		for (ServiceReference<ToolInterface> reference : context.getServiceReferences(ToolInterface.class, null)) {
			ToolInterface tool = context.getService(reference);
			// The initial tick mirrors tool.getActive(), and the listener below pushes each later
			// tick back into the tool before repainting.
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(tool.getToolName(), tool.getIcon(), tool.getActive());
			item.addActionListener(e -> {
				tool.setActive(item.isSelected());
				LayoutHelper.forceRedraw();
			});
			// Items are grouped by the service's menu property; the LinkedHashMap keeps menus in
			// first-seen order.
			menus.computeIfAbsent((String) reference.getProperty("menu"), JMenu::new).add(item);
		}
		// Reuses a Settings menu that a tool already created, otherwise appends one after the tool
		// menus.
		JMenu settings = menus.computeIfAbsent("Settings", JMenu::new);
		SystemSettings.getAttributeActionListeners().forEach((label, listener) -> settings.add(new JMenuItem(label)).addActionListener(listener));
		JMenuBar bar = new JMenuBar();
		menus.values().forEach(bar::add);
		GLJPanel view = new GLJPanel(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
		view.addGLEventListener(VIEW);
		// The frame comes from LayoutHelper, so LayoutHelper.forceRedraw repaints this window.
		JFrame frame = LayoutHelper.getMainFrame();
		frame.setJMenuBar(bar);
		frame.add(view);
		frame.setSize(800, 600);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
