/*
 * Opens the sample model, fills and runs the export dialog, and reads the written PNGs back with
 * ImageIO to check size, colour and pixel rows. openDialog keeps the GUI in the gui field, which
 * later helpers use for the x-axis height, the preferences and the drawn positions. fill sets
 * every dialog control in one call, and export then presses Export. Tiled exports go through
 * tiles, which counts the pages named name_1.png, name_2.png… and compares each page's rows with a
 * single-image export made first.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Export Image… of an opened model, as one image and as tiles.
 */
class ExportImageTest {

	@TempDir
	Path dir;

	/**
	 * Set by openDialog or by the test itself, and null until one of them runs; tiles reads the
	 * axis height through it.
	 */
	private cdGUI gui;

	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	/** Opens the test model and the export dialog from the File menu. */
	private ExportDialog openDialog() throws Exception {
		gui = TestSupport.open("model.csv", dir);
		// Item 3 of menu 0.
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(3).doClick());	// File > Export Image…
		ExportDialog dialog = gui.getExportDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Fills the dialog and presses Export. */
	private static void export(ExportDialog dialog, boolean tiles, boolean axisPerPage, boolean splitRows, int pageHeight,
			String file) {
		fill(dialog, tiles, axisPerPage, splitRows, pageHeight, file);
		TestSupport.click(dialog, "Export");
	}

	/** Fills the dialog. */
	private static void fill(ExportDialog dialog, boolean tiles, boolean axisPerPage, boolean splitRows, int pageHeight,
			String file) {
		TestSupport.onEdt(() -> {
			(tiles ? dialog.layoutTiles : dialog.layoutScreen).setSelected(true);
			dialog.xAxisPerPageBox.setSelected(axisPerPage);
			dialog.splitRowsBox.setSelected(splitRows);
			// The width is always 900, so every exported image is 900 pixels wide.
			dialog.widthSpinner.setValue(900);
			dialog.heightSpinner.setValue(pageHeight);
			dialog.fileField.setText(file);
		});
	}

	/** The bottom rows of an image as pixels. */
	private static int[] bottom(BufferedImage img, int rows) {
		// Reads the last rows of the image, from height minus rows down to the bottom, row by row
		// with the image width as stride. Passing the axis height gives the axis strip; rows must
		// not exceed the height.
		return img.getRGB(0, img.getHeight() - rows, img.getWidth(), rows, null, 0, img.getWidth());
	}

	@Test
	void oneImageOfTheModelIsWrittenWithTheAxis() throws Exception {
		ExportDialog dialog = openDialog();
		// The name has no extension and the file read back is diagram.png, so the export adds
		// .png.
		export(dialog, false, true, false, 842, dir.resolve("diagram").toString());

		BufferedImage img = ImageIO.read(dir.resolve("diagram.png").toFile());
		assertEquals(900, img.getWidth());
		int axis = gui.getTimePanel().getXaxisHeight();
		// More than 200 diagram rows must lie above the axis.
		assertTrue(img.getHeight() > 200 + axis, "height " + img.getHeight());
		int dark = 0, colour = 0;
		for (int y = 0; y < img.getHeight() - axis; y++)
			for (int x = 0; x < img.getWidth(); x++) {
				// A pixel whose brightest and darkest channels differ by more than 80 counts as
				// coloured. White, grey and black never do, so the diagram's colour is told apart
				// from text and axis.
				int p = img.getRGB(x, y) & 0xffffff, r = p >> 16, g = (p >> 8) & 0xff, b = p & 0xff;
				if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 80) colour++;
			}
		// Counts exact black pixels in the axis strip.
		for (int p : bottom(img, axis))
			if ((p & 0xffffff) == 0) dark++;
		assertTrue(colour > 1000, "diagram drawn in colour: " + colour);
		assertTrue(dark > 500, "axis drawn in black: " + dark);
		assertEquals("Export done 1 pages.", dialog.workingLabel.getText());

		// Banking, the last to end, has no end icon: its line ends 5 screen px, fewer in this narrower image, inside the right margin
		int line = 0, most = 0, end = 0;
		// The row with the most green pixels is taken as Banking's line. Only a strictly greater
		// count replaces the current best, so on a tie the upper row wins.
		for (int y = 0; y < img.getHeight() - axis; y++) {
			int n = 0;
			for (int x = 0; x < img.getWidth(); x++)
				if (green(img.getRGB(x, y))) n++;
			if (n > most) {
				most = n;
				line = y;
			}
		}
		for (int x = 0; x < img.getWidth(); x++)
			if (green(img.getRGB(x, line))) end = x;
		// For example, a right margin of 30 and a last green column of 865 give 900 − 30 − 865 =
		// 5, which is under 8 and passes.
		int gap = 900 - gui.getPreferences().getMarginRight() - end;
		assertTrue(gap < 8, "Banking ends " + gap + " px before the right margin");
	}

	/** A pixel of the model's green, as drawn over white. */
	private static boolean green(int p) {
		int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
		// Over white, which has equal channels, green must beat red by more than 40 and blue by
		// more than 20.
		return g - r > 40 && g - b > 20;
	}

	@Test
	void tilesAreNumberedPagesEndingAsTheWholeImage() throws Exception {
		ExportDialog dialog = openDialog();
		// The reference image is one page with the axis under it.
		export(dialog, false, true, false, 842, dir.resolve("whole.png").toString());
		BufferedImage whole = ImageIO.read(dir.resolve("whole.png").toFile());
		int axis = gui.getTimePanel().getXaxisHeight();

		// cut at row tops, the axis under each page
		int pages = tiles(dialog, whole, true, false, 200, "rows");
		assertTrue(pages >= 2, pages + " pages");
		for (int i = 1; i <= pages; i++)
			assertArrayEquals(bottom(whole, axis), bottom(page("rows", i), axis), "axis under page " + i);

		// cut every page height, the axis only under the last page
		pages = tiles(dialog, whole, false, true, 180, "split");
		assertTrue(pages >= 2, pages + " pages");
		for (int i = 1; i < pages; i++) {
			assertEquals(180, page("split", i).getHeight());
			assertFalse(Arrays.equals(bottom(whole, axis), bottom(page("split", i), axis)), "no axis under page " + i);
		}

		// a page height that the diagram fills exactly still gets the axis under its page
		assertEquals(1, tiles(dialog, whole, false, true, whole.getHeight() - axis - 1, "exact"));

		// a dot in the folder's name
		dir.resolve("my.dir").toFile().mkdir();
		assertTrue(tiles(dialog, whole, true, false, 200, "my.dir/rows") >= 2);
	}

	/** Exports tiles, checks that the last page is the bottom of the whole image, and returns the page count. */
	private int tiles(ExportDialog dialog, BufferedImage whole, boolean axisPerPage, boolean splitRows, int pageHeight, String name)
			throws Exception {
		export(dialog, true, axisPerPage, splitRows, pageHeight, dir.resolve(name + ".png").toString());
		int pages = 0;
		// Counts consecutive pages from _1 up to the first missing number.
		while (dir.resolve(name + "_" + (pages + 1) + ".png").toFile().exists())
			pages++;
		// Any text from " The following" onward is cut before comparing, so a note after the page
		// count does not fail the check.
		assertEquals("Export done " + pages + " pages.", dialog.workingLabel.getText().replaceAll(" The following.*", ""));
		BufferedImage last = page(name, pages);
		assertArrayEquals(bottom(whole, last.getHeight()), bottom(last, last.getHeight()), "last page of " + name);
		// the pages without their axis copies stack up to the diagram, no row lost between them
		int axis = gui.getTimePanel().getXaxisHeight(), w = whole.getWidth(), y = 0;
		for (int i = 1; i <= pages; i++) {
			BufferedImage p = page(name, i);
			// A page that carries the axis loses the axis height plus one row. That is every page
			// when axisPerPage is set, and otherwise only the last. For example, a 200-row page
			// with a 30-row axis gives 169 rows, compared with the whole image from y, and y then
			// moves down by 169.
			int h = p.getHeight() - (axisPerPage || i == pages ? axis + 1 : 0);
			assertArrayEquals(whole.getRGB(0, y, w, h, null, 0, w), p.getRGB(0, 0, w, h, null, 0, w), "page " + i + " of " + name);
			y += h;
		}
		// The summed rows must equal the whole image less the axis and one row, so no diagram row
		// is lost or repeated between pages.
		assertEquals(whole.getHeight() - axis - 1, y, "rows of " + name);
		return pages;
	}

	private BufferedImage page(String name, int i) throws Exception {
		return ImageIO.read(dir.resolve(name + "_" + i + ".png").toFile());
	}

	@Test
	void connectionLinesMeetTheSideFacingTheirOtherEnd() throws Exception {
		gui = TestSupport.start();
		File icons = TestSupport.makeIcons(dir);
		File model = dir.resolve("lines.csv").toFile();
		// Alpha is a timeline, and Beta is a general event drawn with the icon coin.png. Both
		// connections run from Alpha to Beta; X differs from Joins in its later date and in the
		// fields after its two numbers.
		Files.writeString(model.toPath(), String.join("\n", "Separator;",
				"prefs;palette;Red;#cc2200",
				"prefs;palette;Blue;#1144cc",
				"event;TIMELINE;Alpha;Blue;1700-01-01;;1800-01-01;;;;;0;",
				"event;GENERAL_EVENT;Beta;Blue;1760-01-01;;;;coin.png;;;3;",
				"connect;1;Joins;Red;Alpha;1755-01-01;;Beta;;;DIRECT;PLAIN;false;false;false;0;0;false;;;false;;",
				"connect;2;X;Red;Alpha;1785-01-01;;Beta;;;DIRECT;PLAIN;false;false;false;0;0;true;15;0;false;;",
				""));
		TestSupport.onEdt(() -> {
			// The icons path is set before openFile, so Beta's icon is found when the model opens.
			gui.getPreferences().setIconsPath(icons.getPath());
			gui.getPreferences().setTimelineShowAgesChoice(false);
			gui.openFile(model);
		});
		// One paint, so that positions exist before the dialog opens.
		TestSupport.paint(gui);
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(3).doClick());	// File > Export Image…
		ExportDialog dialog = gui.getExportDialog();
		fill(dialog, false, true, false, 842, dir.resolve("lines").toString());
		// the positions that the export drew at, read before the screen is painted again
		Object[] drawn = TestSupport.onEdt(() -> {
			TestSupport.button(dialog, "Export").doClick();
			// Beta's position array is cloned and the name box copied through getBounds, so later
			// painting cannot change the values checked below.
			return new Object[] { gui.getInput().getEventData().getEventByName("Beta").getPosition().clone(),
					gui.getInput().getConnections().getConnections().get(1).getBoundsNameSource().getBounds() };
		});
		BufferedImage img = ImageIO.read(dir.resolve("lines.png").toFile());

		// Joins comes down from the upper left to the top left corner of Beta's icon, not its left middle
		int[] beta = (int[]) drawn[0];
		// An 8×12 window ending just above Beta's top, 20 pixels to its left, must hold red. The
		// window from 4 rows below that top must hold none.
		assertTrue(red(img, beta[0] - 20, beta[1] - 12, 8, 12) > 0);
		assertEquals(0, red(img, beta[0] - 20, beta[1] + 4, 8, 16));
		// X's name box lies level with its end to the right: the line leaves its left middle, not its top corner
		Rectangle box = (Rectangle) drawn[1];
		// A 4×5 window five pixels left of the box, at its middle, holds red; the same window
		// level with the box's top holds none.
		assertTrue(red(img, box.x - 5, box.y + box.height / 2 - 2, 4, 5) > 0);
		assertEquals(0, red(img, box.x - 5, box.y, 4, 5));
	}

	/** The pixels of the connections' red in a part of an image. */
	private static int red(BufferedImage img, int x, int y, int w, int h) {
		int count = 0;
		// A pixel counts as red when its red channel beats both green and blue by more than 40.
		for (int p : img.getRGB(x, y, w, h, null, 0, w))
			if (((p >> 16) & 0xff) - ((p >> 8) & 0xff) > 40 && ((p >> 16) & 0xff) - (p & 0xff) > 40)
				count++;
		return count;
	}

	@Test
	void exportThatCannotBeWrittenSaysItFailed() throws Exception {
		ExportDialog dialog = openDialog();
		// The parent folder "missing" is never made, so the write fails; the dialog shows a
		// message and its label says so.
		export(dialog, false, true, false, 842, dir.resolve("missing").resolve("diagram").toString());

		assertTrue(TestSupport.messages.get(0).startsWith("Error writing export image file"), TestSupport.messages.toString());
		assertEquals("Export failed", dialog.workingLabel.getText());
	}

	@Test
	void exportWithoutFileNameIsRefused() throws Exception {
		ExportDialog dialog = openDialog();
		// A name of spaces only is refused, and the label keeps a single space.
		export(dialog, false, true, false, 842, "  ");

		assertTrue(TestSupport.messages.contains("Please give a file name for the export."), TestSupport.messages.toString());
		assertEquals(" ", dialog.workingLabel.getText());
	}
}
