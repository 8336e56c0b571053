// Host API stand-in, written from this plug-in's calls.
package com.belteza.api.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;

import gov.nasa.worldwind.geom.Vec4;

public class GLUtil {
	/** Draws the texture alpha-blended as a screen-facing square centred at the position, size from centre to edge in view heights. */
	public static void renderUserFacingTexture(GL2 gl, Vec4 position, Texture texture, float size, float offset, int order, boolean blend) {
		int[] viewport = new int[4];
		gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
		double width = size * viewport[3] / (double) viewport[2];
		TextureCoords coords = texture.getImageTexCoords();
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		texture.enable(gl);
		texture.bind(gl);
		gl.glBegin(GL2.GL_QUADS);
		for (int corner = 0; corner < 4; corner++) {
			boolean right = corner == 1 || corner == 2, top = corner > 1;
			gl.glTexCoord2f(right ? coords.right() : coords.left(), top ? coords.top() : coords.bottom());
			gl.glVertex3d(position.x + (right ? width : -width), position.y + (top ? size : -size), position.z);
		}
		gl.glEnd();
		texture.disable(gl);
		gl.glDisable(GL.GL_BLEND);
	}
}
