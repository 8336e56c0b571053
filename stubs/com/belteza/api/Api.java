// Host API stand-in, written from this plug-in's calls.
package com.belteza.api;

import java.awt.Image;
import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class Api {
	/** The system property arena.home points it elsewhere. */
	public static final String ARENA_HOME_FOLDER = System.getProperty("arena.home", System.getProperty("user.home") + "/.belteza") + File.separator;

	static {
		new File(ARENA_HOME_FOLDER).mkdirs();
	}

	public static boolean isStandAlone() {
		return Boolean.getBoolean("arena.standalone");
	}

	public static Dictionary<String, Object> addMenuComponent(String menu, boolean flag) {
		Hashtable<String, Object> properties = new Hashtable<>();
		properties.put("menu", menu);
		return properties;
	}

	public static ImageIcon resizeIcon(ImageIcon icon, int size) {
		return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}
}
