/*
 * Tests drive real Nuance windows: each writes a flat or gradient PNG into a temporary folder,
 * loads it, presses filter buttons found by walking the Swing component tree, moves sliders, and
 * checks the centre pixel of the preview or the saved full-size file. The helpers image and write
 * make the input files, open builds a window and loads one, add clicks a filter button and takes
 * the last stacked filter, and find lists components of a type in layout order. exitEndsProgram
 * runs this class's main in a child JVM, so the Exit menu item is checked by exit code.
 */
package com.talvetec.nuance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job through a real Nuance window and checks the pixels that come out.
 */
public class NuanceTest {

	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so file names can
	 * repeat across tests.
	 */
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@Test
	public void startOpensPhotoWithFilterButtons() throws Exception{
		File photo = image("photo.png", 40, 30, 0x336699);
		Nuance.main(new String[]{photo.getPath()});
		Nuance nuance = null;
		// main gives back no window, so the visible Nuance frame is found among all frames; if
		// several are visible, the last one wins.
		for(Frame frame : Frame.getFrames()){
			if((frame instanceof Nuance) && frame.isVisible()){
				nuance = (Nuance)frame;
			}
		}
		final Nuance shown = nuance;
		final BufferedImage[] preview = new BufferedImage[1];
		// The preview is read on the event dispatch thread, so it sees the state after main's
		// queued work has run.
		SwingUtilities.invokeAndWait(() -> preview[0] = shown.getTarget());
		assertEquals("photo.png", shown.getTitle());
		List<String> titles = new ArrayList<String>();
		for(JButton button : find(shown.getFilterSelectPanel(), JButton.class)){
			titles.add(button.getText());
		}
		assertEquals(List.of("Color", "Color Contrast", "Exposure", "Spectrum"), titles);
		// A 40-pixel-wide photo gives a wider preview, so the source is scaled up to fit the
		// panel.
		assertTrue(preview[0].getWidth() > 40);
		assertEquals(0x336699, pixel(preview[0]));
		SwingUtilities.invokeAndWait(() -> shown.dispose());
	}

	@Test
	public void startWithoutImageShowsEmptyPreview() throws Exception{
		Nuance nuance = new Nuance();
		add(nuance, "Exposure");
		BufferedImage screen = new BufferedImage(nuance.getWidth(), nuance.getHeight(), BufferedImage.TYPE_INT_RGB);
		// This only has to paint without throwing; ImagePanel skips drawing while getScaled is
		// null.
		nuance.getContentPane().paintAll(screen.getGraphics());
		assertNull(nuance.getScaled());
	}

	@Test
	public void loadReplacesImageAndEmptiesStack() throws Exception{
		Nuance nuance = open(image("red.png", 40, 30, 0xff0000));
		add(nuance, "Color");
		nuance.load(image("blue.png", 40, 30, 0x0000ff));
		assertEquals(0, nuance.getFilterStackPanel().getComponentCount());
		assertEquals(0x0000ff, pixel(nuance.getTarget()));
		assertEquals("blue.png", nuance.getTitle());
	}

	@Test
	public void filterButtonAddsNewCopyEachTime() throws Exception{
		Nuance nuance = open(image("grey.png", 40, 30, 0x808080));
		Filter first = add(nuance, "Color");
		Filter second = add(nuance, "Color");
		assertEquals(2, nuance.getFilterStackPanel().getComponentCount());
		// Each click stacks a new instance, never the prototype that getFilters returns.
		assertNotSame(first, second);
		assertEquals("Color", second.getTitle());
		for(Filter prototype : nuance.getFilters()){
			assertNotSame(prototype, second);
		}
		BufferedImage preview = nuance.getTarget();
		// The preview is the very image object held by the last filter in the stack.
		assertSame(second.getTarget(), preview);
	}

	@Test
	public void slidersChangePreview() throws Exception{
		Nuance nuance = open(image("colour.png", 40, 30, 0xc83c64));
		List<JSlider> color = find(add(nuance, "Color"), JSlider.class);
		color.get(1).setValue(100);
		int rgb = pixel(nuance.getTarget());
		assertTrue(((rgb >> 8) & 0xff) > 0x3c);
		assertEquals(0xc8, rgb >> 16);
		assertEquals(0x64, rgb & 0xff);
		// Setting it back to 0 leaves the colour unchanged, which the exact value 0xc83c9b below
		// depends on.
		color.get(1).setValue(0);

		List<JSlider> colorContrast = find(add(nuance, "Color Contrast"), JSlider.class);
		colorContrast.get(2).setValue(-100);
		// Blue goes from 0x64 (100) to 0x9b (155), that is 255 - 100.
		assertEquals(0xc83c9b, pixel(nuance.getTarget()));
		colorContrast.get(2).setValue(100);

		List<JSlider> exposure = find(add(nuance, "Exposure"), JSlider.class);
		exposure.get(0).setValue(-200);
		rgb = pixel(nuance.getTarget());
		assertEquals(0xc8, rgb >> 16);
		assertTrue((rgb & 0xff) > 0x64);
		exposure.get(0).setValue(0);
		exposure.get(1).setValue(100);
		assertTrue((pixel(nuance.getTarget()) >> 16) > 0xc8);
		exposure.get(1).setValue(0);
		exposure.get(2).setValue(-100);
		assertTrue((pixel(nuance.getTarget()) >> 16) < 0x40);
		exposure.get(2).setValue(100);
		exposure.get(3).setValue(-100);
		assertEquals(0xc88c9d, pixel(nuance.getTarget()));
		exposure.get(3).setValue(100);

		// load empties the stack, so Spectrum is the only filter and works on pure red.
		nuance.load(image("red.png", 40, 30, 0xff0000));
		List<JSlider> spectrum = find(add(nuance, "Spectrum"), JSlider.class);
		spectrum.get(0).setValue(120);
		assertEquals(0x00ff00, pixel(nuance.getTarget()));
		spectrum.get(0).setValue(0);
		spectrum.get(1).setValue(0);
		assertEquals(0x00ffff, pixel(nuance.getTarget()));
		spectrum.get(2).setValue(60);
		assertEquals(0x0000ff, pixel(nuance.getTarget()));
	}

	@Test
	public void activeBoxSwitchesFilterOffAndOn() throws Exception{
		Nuance nuance = open(image("colour.png", 40, 30, 0xc83c64));
		Filter filter = add(nuance, "Color Contrast");
		find(filter, JSlider.class).get(0).setValue(-100);
		// Red 0xc8 (200) becomes 0x37 (55), that is 255 - 200; green and blue keep their values.
		assertEquals(0x373c64, pixel(nuance.getTarget()));
		JCheckBox active = find(filter, JCheckBox.class).get(0);
		active.setSelected(false);
		assertEquals(0xc83c64, pixel(nuance.getTarget()));
		active.setSelected(true);
		assertEquals(0x373c64, pixel(nuance.getTarget()));
	}

	@Test
	public void deleteRemovesFilterAndPreviewFollows() throws Exception{
		Nuance nuance = open(image("colour.png", 40, 30, 0xc83c64));
		Filter red = add(nuance, "Color Contrast");
		find(red, JSlider.class).get(0).setValue(-100);
		Filter blue = add(nuance, "Color Contrast");
		find(blue, JSlider.class).get(2).setValue(-100);
		// With both filters active, the first inverts red and the second inverts blue.
		assertEquals(0x373c9b, pixel(nuance.getTarget()));
		find(red, JButton.class).get(0).doClick();
		assertEquals(1, nuance.getFilterStackPanel().getComponentCount());
		// Only the second filter is left, so only blue stays inverted.
		assertEquals(0xc83c9b, pixel(nuance.getTarget()));
	}

	@Test
	public void saveWritesFullSizeImageThroughActiveStack() throws Exception{
		BufferedImage input = new BufferedImage(50, 40, BufferedImage.TYPE_3BYTE_BGR);
		for(int y = 0; y < 40; y++){
			for(int x = 0; x < 50; x++){
				// Red is x * 5 (0..245), green y * 6 (0..234) and blue a fixed 0x40, so every
				// pixel gives an expected value.
				input.setRGB(x, y, (x * 5 << 16) | (y * 6 << 8) | 0x40);
			}
		}
		Nuance nuance = open(write("gradient.png", input));
		find(add(nuance, "Color Contrast"), JSlider.class).get(0).setValue(-100);
		for(String name : new String[]{"out.png", "out.bmp", "out.jpg"}){
			File file = new File(folder.getRoot(), name);
			nuance.save(file);
			BufferedImage output = ImageIO.read(file);
			assertEquals(50, output.getWidth());
			assertEquals(40, output.getHeight());
			// JPEG is lossy, so its levels may drift by up to 12; PNG and BMP must match exactly.
			int tolerance = name.endsWith(".jpg") ? 12 : 0;
			for(int y = 0; y < 40; y++){
				for(int x = 0; x < 50; x++){
					int rgb = output.getRGB(x, y);
					// The save uses the full 50x40 source, not the preview; for example x = 10
					// gives red 50 in, 205 out.
					assertEquals(255 - x * 5, (rgb >> 16) & 0xff, tolerance);
					assertEquals(y * 6, (rgb >> 8) & 0xff, tolerance);
				}
			}
		}
		// Any of png, bmp and jpg saves, but a .txt name must raise IOException.
		assertThrows(IOException.class, () -> nuance.save(new File(folder.getRoot(), "out.txt")));
	}

	@Test
	public void exitEndsProgram() throws Exception{
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), NuanceTest.class.getName()).inheritIO().start();
		// The child exits with 0 only if the Exit item ends the JVM before main reaches its own
		// exit with 3.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
	}

	// Clicks File > Exit; exits with 3 if the program is still running after it.
	public static void main(String[] args) throws Exception{
		new Nuance().getJMenuBar().getMenu(0).getItem(3).doClick();
		System.exit(3);
	}

	@Test
	public void neutralFiltersLeaveEveryLevelUnchanged() throws Exception{
		BufferedImage strip = new BufferedImage(256, 1, BufferedImage.TYPE_3BYTE_BGR);
		for(int x = 0; x < 256; x++){
			// Since 7 is odd, x * 7 % 256 hits each of 0..255 once, so blue, like red and green,
			// covers every level.
			strip.setRGB(x, 0, (x << 16) | ((255 - x) << 8) | (x * 7 % 256));
		}
		Nuance nuance = open(write("strip.png", strip));
		for(Filter filter : nuance.getFilters()){
			// Each prototype goes in twice with its default settings, so the defaults must be
			// neutral even when chained.
			nuance.getFilterStackPanel().addFilter(filter);
			nuance.getFilterStackPanel().addFilter(filter);
		}
		BufferedImage output = nuance.getFilterStackPanel().filter(nuance.getSource(), true);
		// Every one of the 256 pixels must come out exactly as it went in.
		assertArrayEquals(strip.getRGB(0, 0, 256, 1, null, 0, 256), output.getRGB(0, 0, 256, 1, null, 0, 256));
	}

	@Test
	public void factorZeroGivesTheLevelOfAFiniteInput() throws Exception{
		for(int colour : new int[]{0xffffff, 0x000000}){
			Nuance nuance = open(image("flat.png", 40, 30, colour));
			// Both white and black inputs must come out as the same mid grey 0x808080.
			find(add(nuance, "Exposure"), JSlider.class).get(2).setValue(0);
			assertEquals(0x808080, pixel(nuance.getTarget()));
		}
		Nuance nuance = open(image("white.png", 40, 30, 0xffffff));
		find(add(nuance, "Exposure"), JSlider.class).get(3).setValue(0);
		assertEquals(0xff8080, pixel(nuance.getTarget()));
		// Clearing removes the Exposure filter, so Color Contrast works on the plain white image.
		nuance.getFilterStackPanel().clearStack();
		for(JSlider slider : find(add(nuance, "Color Contrast"), JSlider.class)){
			slider.setValue(0);
		}
		assertEquals(0x808080, pixel(nuance.getTarget()));
	}

	private File image(String name, int width, int height, int rgb) throws Exception{
		// The type has no alpha, so a pixel is just 0xRRGGBB.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		for(int y = 0; y < height; y++){
			for(int x = 0; x < width; x++){
				image.setRGB(x, y, rgb);
			}
		}
		return write(name, image);
	}

	private File write(String name, BufferedImage image) throws Exception{
		File file = new File(folder.getRoot(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	private static Nuance open(File file) throws Exception{
		Nuance nuance = new Nuance();
		nuance.load(file);
		return nuance;
	}

	// Clicks the filter's button and returns the filter it adds to the stack.
	private static Filter add(Nuance nuance, String title){
		// Every button whose text matches is clicked; with titles unique, that is one click.
		for(JButton button : find(nuance.getFilterSelectPanel(), JButton.class)){
			if(button.getText().equals(title)){
				button.doClick();
			}
		}
		Container stack = nuance.getFilterStackPanel();
		// The click appends its filter at the end of the stack, so the last component is the new
		// one.
		return (Filter)stack.getComponent(stack.getComponentCount() - 1);
	}

	private static int pixel(BufferedImage image){
		// The mask drops the alpha byte so results compare with plain 0xRRGGBB values.
		return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xffffff;
	}

	private static <T> List<T> find(Container container, Class<T> type){
		List<T> found = new ArrayList<T>();
		for(Component component : container.getComponents()){
			if(type.isInstance(component)){
				found.add(type.cast(component));
			}
			if(component instanceof Container){
				// The search goes depth first in component order and also descends into matches,
				// so the slider indices used in the tests follow the layout order.
				found.addAll(find((Container)component, type));
			}
		}
		return found;
	}
}
