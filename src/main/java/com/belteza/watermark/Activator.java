/*
 * Adds a watermark overlay to the host application when the bundle starts, unless the host is in
 * standalone mode. A render layer draws a user-facing textured quad, and it reads its image path
 * and scale from SystemSettings and writes changes back there. A toggle tool shows the layer's
 * enabled flag in the overlays menu. Two settings listeners let the user pick a new image, which
 * is copied into the home folder first, and pick one of four fixed scales. The texture loads
 * lazily inside render and loads again whenever the path changes.
 */
package com.belteza.watermark;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;
import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.gl.GLUtil;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaRenderLayer;
import com.belteza.api.ui.BeltezaFileChooser;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LogHelper;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	public static final String LANGUAGE_FILE_NAME = "Watermark";
	/**
	 * Shared by the image listener registered in start; only directories and the extensions listed
	 * in ImageFileFilter are offered.
	 */
	private final BeltezaFileChooser fileChooser = new BeltezaFileChooser("", getClass());
	private final WatermarkLayer layer = new WatermarkLayer();
	
	private class WatermarkLayer extends BeltezaRenderLayer {
		private static final String ICON_PATH = "/icons/watertitle.png";
		private String iconFilePath = ICON_PATH;
		private double scale = .25;
		private boolean textureLoaded = false;
		private Texture texture;
		
		public WatermarkLayer() {
			super(4, true, false);
			setName("watermark");
			// A stored path is used only if that file still exists; otherwise the bundled
			// classpath icon stays selected.
			if(SystemSettings.getAttribute(WatermarkLayer.class, "watermark")!=null){
				if(new File(SystemSettings.getAttribute(WatermarkLayer.class, "watermark")).exists()) {
					iconFilePath = SystemSettings.getAttribute(WatermarkLayer.class, "watermark");
				}
			} else {
				iconFilePath = ICON_PATH;
			}
			if (SystemSettings.getAttribute(WatermarkLayer.class, "watermark_scale")!=null) {
				// The value was stored as a decimal string by setScale. If it is not a number, the
				// exception escapes this constructor and therefore the Activator's field
				// initialiser.
				scale = new Double(SystemSettings.getAttribute(WatermarkLayer.class, "watermark_scale"));
			}	
		}
		
		public void render(GL2 gl, Vec4 eyePoint, boolean picking) {
			if (isEnabled()) {
				// A cleared flag means the path changed or no load has succeeded yet, so the old
				// texture is destroyed before its replacement is created.
				if (!textureLoaded) {
					if (texture != null) {
						texture.destroy(gl);
					}
					try {
						// The default path is read as a classpath resource without mipmaps; any
						// other path is read from disk with mipmaps.
						if (iconFilePath.equals(ICON_PATH)) {
							texture = TextureIO.newTexture(Activator.class.getResourceAsStream(ICON_PATH), false, "");
						} else {
							try (FileInputStream fis = new FileInputStream(new File(iconFilePath))) {
								texture = TextureIO.newTexture(fis, true, "");
							}
						}
						// Set only after a successful load. If loading fails, the flag stays
						// false, nothing is drawn, and the load is tried again on the next render
						// call.
						textureLoaded = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (textureLoaded) {
					// The size passed is half the scale, so the default 0.25 gives 0.125.
					GLUtil.renderUserFacingTexture(gl, Vec4.ZERO, texture, (float) (.5*scale), .01f, -1, true);
				}
			}
		}

		/**
		 * @return the iconFilePath
		 */
		public String getIconFilePath() {
			return iconFilePath;
		}

		/**
		 * @param iconFilePath the iconFilePath to set
		 */
		public void setIconFilePath(String iconFilePath) {
			// A null path is ignored. Otherwise the path is persisted and the flag cleared, so the
			// next render reloads the texture.
			if (iconFilePath != null) {
				this.iconFilePath = iconFilePath;
				SystemSettings.setAttribute(WatermarkLayer.class, "watermark", iconFilePath);
				textureLoaded = false;
			}
		}

		/**
		 * @return the scale
		 */
		public double getScale() {
			return scale;
		}

		/**
		 * @param scale the scale to set
		 */
		public void setScale(double scale) {
			this.scale = scale;
			// Stored as text, for example 0.25 becomes "0.25", which the constructor parses back.
			SystemSettings.setAttribute(WatermarkLayer.class, "watermark_scale", scale+"");
		}
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		// In standalone mode nothing is registered, so the layer is never added or shown.
		if (!Api.isStandAlone()) {
			layer.setName(Language.getTranslatedText(LANGUAGE_FILE_NAME, "watermark"));
			RenderSettings.addRenderLayer(layer);
			context.registerService(
				ToolInterface.class,                         // the interface to provide
				new WatermarkTool(),                    // the actual implementation
				Api.addMenuComponent(LayoutHelper.MENU_OVERLAYS, false) // properties
			);
			
			//Add file chooser listener
			fileChooser.setFileFilter(new ImageFileFilter());
			SystemSettings.addAttributeActionListener(Language.getTranslatedText("Watermark", "watermark_image"), new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					if (fileChooser.showOpenDialog(LayoutHelper.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
						try {
							// The previous image is deleted only when its path contains the home
							// folder (compared case-insensitively) and it is not the file just
							// selected. Images outside that folder are never removed.
							if(layer.getIconFilePath().toLowerCase().contains(Api.ARENA_HOME_FOLDER.toLowerCase()) && !Files.isSameFile(new File(layer.getIconFilePath()).toPath(), fileChooser.getSelectedFile().toPath())) {
								Files.delete(new File(layer.getIconFilePath()).toPath());
							}
							// The copy keeps the selected file's name and sits directly under the
							// home folder path.
							File toFile = new File(Api.ARENA_HOME_FOLDER + fileChooser.getSelectedFile().getName());
							// A different file with the same name is replaced. If the user picked
							// the copy itself, it is kept and no copy is made.
							if (toFile.exists() && !Files.isSameFile(toFile.toPath(), fileChooser.getSelectedFile().toPath())) {
								toFile.delete();
							}
							if (!toFile.exists()) {
								Files.copy(fileChooser.getSelectedFile().toPath(), toFile.toPath());
							}
							layer.setIconFilePath(toFile.getAbsolutePath());
							LayoutHelper.forceRedraw();
						} catch (Exception ex) {
							// Any failure here is logged, and the layer keeps its previous image.
							LogHelper.logError(Activator.class, ex.getStackTrace());
						}
					}
				}
			});
			
			//Add icon scale listener
			SystemSettings.addAttributeActionListener(Language.getTranslatedText("Watermark", "watermark_scale"), new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					String[] choices = {"0.1", "0.25", "0.5", "1.0"};
					double scale = layer.getScale();
					// Any scale other than the first three choices preselects "1.0". For example,
					// a stored 0.3 opens with "1.0" highlighted. Exact comparison works for values
					// set here, because they are parsed from these same strings.
					int selectedScale = 3;
					if (scale == .1) {
						selectedScale = 0;
					} else if (scale == .25) {
						selectedScale = 1;
					} else if (scale == .5) {
						selectedScale = 2;
					}
					Object result = JOptionPane.showInputDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText("Watermark", "select_watermark_scale"), Language.getTranslatedText("Watermark", "watermark_scale"), JOptionPane.INFORMATION_MESSAGE, Api.resizeIcon(new ImageIcon(Activator.class.getResource("/icons/watermark.png")), 32), choices, choices[selectedScale]);
					if (result != null) {
						// The result is one of the choice strings, or null on cancel, which leaves
						// the scale unchanged.
						layer.setScale(new Double((String)result));
					}
					LayoutHelper.forceRedraw();
				}
				
			});
			
			fileChooser.setMultiSelectionEnabled(false);
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
	
	/**
	 * The WatermarkTool is the class that sets up the layer's toggle buttons 
	 */
	private class WatermarkTool implements ToolInterface {


		@Override
		public String getToolName() {
			return layer.getName();
		}
		
		@Override
		public String getEnglishToolName() {
			return getToolName();
		}
		
		@Override
		public boolean isToggle() {
			return true;
		}

		@Override
		public boolean isExclusive() {
			return false;
		}

		@Override
		public boolean getActive() {
			return layer.isEnabled();
		}

		@Override
		public void setActive(boolean newValue) {
			// The toggle state is the layer's enabled flag, which render checks before drawing.
			layer.setEnabled(newValue);
		}

		@Override
		public void addPropertyChangeListener(PropertyChangeListener listener) {}

		@Override
		public Icon getIcon() {
			return new ImageIcon(Activator.class.getResource("/icons/watermark.png"));
		}

		@Override
		public String getLicense() {
			return "";
		}

		@Override
		public List<ToolInterface> getSubTools() {
			return new ArrayList<>();
		}
	}
	
	public class ImageFileFilter extends FileFilter {
		private final String[] okFileExtensions = { "jpg", "jpeg", "gif", "giff", "tif", "tiff", "png", "bmp" }; // files lowercase extensions to support 

		@Override
		public boolean accept(File file) {
			for (String extension : okFileExtensions) {
				// Directories are always accepted so the user can browse. Extensions are matched
				// as a lowercase name suffix without a dot.
				if (file.getName().toLowerCase().endsWith(extension) || file.isDirectory()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String getDescription() {
			return "Image File (*.jpg, *.jpeg, *.gif, *.giff, *.tif, *.tiff, *.png, *.bmp)";
		}
	}
}
