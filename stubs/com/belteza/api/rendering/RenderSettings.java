// Host API stand-in, written from this plug-in's calls.
package com.belteza.api.rendering;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RenderSettings {
	private static final List<BeltezaRenderLayer> layers = new CopyOnWriteArrayList<>();

	public static void addRenderLayer(BeltezaRenderLayer layer) {
		layers.add(layer);
	}

	public static List<BeltezaRenderLayer> getRenderLayers() {
		return layers;
	}
}
