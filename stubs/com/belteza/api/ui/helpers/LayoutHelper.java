// Host API stand-in, written from this plug-in's calls.
package com.belteza.api.ui.helpers;

import javax.swing.JFrame;

public class LayoutHelper {
	public static final String MENU_OVERLAYS = "Overlays";
	private static JFrame mainFrame;

	public static synchronized JFrame getMainFrame() {
		if (mainFrame == null) {
			mainFrame = new JFrame();
		}
		return mainFrame;
	}

	public static void forceRedraw() {
		getMainFrame().repaint();
	}
}
