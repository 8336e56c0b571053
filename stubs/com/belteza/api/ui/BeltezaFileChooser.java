// Host API stand-in, written from this plug-in's calls.
package com.belteza.api.ui;

import javax.swing.JFileChooser;

public class BeltezaFileChooser extends JFileChooser {
	public BeltezaFileChooser(String path, Class<?> owner) {
		super(path);
	}
}
