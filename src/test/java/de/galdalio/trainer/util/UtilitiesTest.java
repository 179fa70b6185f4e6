/*
 * Checks helpers: object and properties files in a temporary folder, the startup message queue,
 * gradient painting read back from an image, color mixing and comparison, and version parsing and
 * ordering.
 */
package de.galdalio.trainer.util;

import static org.junit.jupiter.api.Assertions.*;

import de.galdalio.trainer.StartupMessageQueue;
import de.jalmero.awt.ColorUtil;
import de.jalmero.awt.Gradient;
import de.jalmero.util.Version;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest
{
	@TempDir
	Path folder;

	@Test
	void objectAndPropertiesFiles() throws Exception
	{
		File objectFile = folder.resolve("object.ser").toFile();
		// A round trip through serialization must give back a list equal to the one written.
		TrainerUtil.writeObjectToFile(new ArrayList<>(List.of("a", "b")), objectFile);
		assertEquals(List.of("a", "b"), TrainerUtil.readObjectFromFile(objectFile));

		File settings = folder.resolve("settings.xml").toFile();
		String defaults = "de/galdalio/trainer/util/configuration/Default.xml";
		// No settings file exists yet, so the values come from the default resource, where
		// maxCardBoxLevel is 5.
		Properties properties = TrainerUtil.loadPropertiesFile(settings, defaults);
		assertEquals("5", properties.getProperty("maxCardBoxLevel"));
		properties.setProperty("maxCardBoxLevel", "3");
		TrainerUtil.storePropertiesFile(settings, properties);

		// Reloaded with the same defaults, the stored 3 wins, while keys absent from the file,
		// such as defaultCardBoxLevel, still come from the defaults.
		properties = TrainerUtil.loadPropertiesFile(settings, defaults);
		assertEquals("3", properties.getProperty("maxCardBoxLevel"));
		assertEquals("0", properties.getProperty("defaultCardBoxLevel"));
		// only the file's own entries are stored, not the defaults
		assertEquals(1, TrainerUtil.loadPropertiesFile(settings, (Properties) null).size());

		assertFalse(TrainerUtil.isShuttingDown());
		// A folder named classes is not a jar, and the call gives false.
		assertFalse(TrainerUtil.startJarWithCurrentJava(new File("classes")));
	}

	@Test
	void startupMessageQueueRunsTasksInOrder()
	{
		StartupMessageQueue queue = new StartupMessageQueue();
		List<Integer> run = new ArrayList<>();
		queue.addMessageTask(() -> run.add(1));
		queue.addMessageTask(() -> run.add(2));
		// Two tasks are queued; the third nextTask call, past the end of the queue, still returns
		// something runnable that adds nothing, and the tasks run in the order they were added.
		queue.nextTask().run();
		queue.nextTask().run();
		queue.nextTask().run();
		assertEquals(List.of(1, 2), run);
	}

	@Test
	void gradients()
	{
		BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		// This paint is checked after painting to show paintGradient puts back the caller's paint.
		g2.setPaint(Color.GREEN);

		Gradient.paintGradient(g2, Color.RED, Color.BLUE, 100, 50, Gradient.Direction.HORIZONTAL);
		assertEquals(Color.GREEN, g2.getPaint());
		// Sampled on the middle row: the start color at the first pixel, the end color at the
		// last.
		assertColor(Color.RED, image.getRGB(0, 25));
		assertColor(Color.BLUE, image.getRGB(99, 25));

		Gradient.paintGradient(g2, Color.RED, Color.BLUE, 100, 50, Gradient.Direction.VERTICAL);
		assertColor(Color.RED, image.getRGB(50, 0));
		assertColor(Color.BLUE, image.getRGB(50, 49));

		Gradient.paintGradient(g2, Color.RED, Color.BLUE, 100, 50, Gradient.Direction.DIAGONAL);
		assertColor(Color.RED, image.getRGB(0, 0));
		assertColor(Color.BLUE, image.getRGB(99, 49));

		// cyclic: blue after 20 pixels, red again after 40
		Gradient.paintGradient(g2, Color.RED, Color.BLUE, 100, 50, Gradient.Direction.HORIZONTAL, 20);
		assertColor(Color.BLUE, image.getRGB(20, 25));
		assertColor(Color.RED, image.getRGB(40, 25));
	}

	static void assertColor(Color expected, int rgb)
	{
		Color actual = new Color(rgb);
		// Sums the red and blue differences and allows up to 15; green is not compared. For
		// example, expected red (255,0,0) against (248,0,5) differs by 7+5=12 and passes.
		assertTrue(Math.abs(expected.getRed() - actual.getRed()) + Math.abs(expected.getBlue() - actual.getBlue()) < 16,
				"expected " + expected + ", was " + actual);
	}

	@Test
	void colors()
	{
		// Black and white mixed at 0.5 must give 128 in each channel.
		assertEquals(new Color(128, 128, 128), ColorUtil.mixColorsRGB(Color.BLACK, Color.WHITE, 0.5f));
		// Weight 0 keeps the first color unchanged.
		assertEquals(Color.RED, ColorUtil.mixColorsHSB(Color.RED, Color.BLUE, 0f));
		// Grayscale has one color component; converting back to RGB gives three.
		assertEquals(1, ColorUtil.convertToGrayscale(Color.RED).getColorComponents(null).length);
		assertEquals(3, ColorUtil.convertToRGB(ColorUtil.convertToGrayscale(Color.RED)).getColorComponents(null).length);
		assertTrue(ColorUtil.isDarkColor(Color.DARK_GRAY));
		assertFalse(ColorUtil.isDarkColor(Color.WHITE));
		assertTrue(ColorUtil.compareColors(Color.BLACK, Color.WHITE) > 0);
		// A color compared with itself gives 0, and different colors a positive value.
		assertEquals(0f, ColorUtil.compareColors(Color.GRAY, Color.GRAY));
	}

	@Test
	void versions()
	{
		Version version = new Version("1.10.2");
		// Parts compare as numbers, so 10 is above 9, and an extra trailing part makes a version
		// greater.
		assertTrue(version.compareTo(new Version("1.9.9")) > 0);
		assertTrue(version.compareTo(new Version("1.10.2.1")) < 0);
		// toNumericalString parses back to an equal Version.
		assertEquals(version, new Version(version.toNumericalString()));
		// null and a non-numeric part are both rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new Version(null));
		assertThrows(IllegalArgumentException.class, () -> new Version("1.x"));
	}
}
