// Host API stand-in, written from this plug-in's calls.
package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

public abstract class BeltezaRenderLayer {
	private String name;
	private boolean enabled;

	public BeltezaRenderLayer(int order, boolean enabled, boolean pickable) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public abstract void render(GL2 gl, Vec4 eyePoint, boolean picking);
}
