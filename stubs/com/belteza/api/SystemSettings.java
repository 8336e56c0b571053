// Host API stand-in, written from this plug-in's calls.
package com.belteza.api;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class SystemSettings {
	private static final File FILE = new File(Api.ARENA_HOME_FOLDER + "settings.properties");
	private static final Properties attributes = new Properties();
	private static final Map<String, ActionListener> actions = new LinkedHashMap<>();

	static {
		try (FileInputStream in = new FileInputStream(FILE)) {
			attributes.load(in);
		} catch (IOException e) {
			// nothing stored yet
		}
	}

	public static String getAttribute(Class<?> owner, String key) {
		return attributes.getProperty(owner.getName() + "." + key);
	}

	public static void setAttribute(Class<?> owner, String key, String value) {
		attributes.setProperty(owner.getName() + "." + key, value);
		try (FileOutputStream out = new FileOutputStream(FILE)) {
			attributes.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void addAttributeActionListener(String label, ActionListener listener) {
		actions.put(label, listener);
	}

	public static Map<String, ActionListener> getAttributeActionListeners() {
		return actions;
	}
}
