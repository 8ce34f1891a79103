package dordaNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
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

	private cdGUI gui;

	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	/** Opens the test model and the export dialog from the File menu. */
	private ExportDialog openDialog() throws Exception {
		gui = TestSupport.open("model.csv", dir);
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(3).doClick());	// File > Export Image…
		ExportDialog dialog = gui.getExportDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Fills the dialog and presses Export. */
	private static void export(ExportDialog dialog, boolean tiles, boolean axisPerPage, boolean splitRows, int pageHeight,
			String file) {
		TestSupport.onEdt(() -> {
			(tiles ? dialog.layoutTiles : dialog.layoutScreen).setSelected(true);
			dialog.xAxisPerPageBox.setSelected(axisPerPage);
			dialog.splitRowsBox.setSelected(splitRows);
			dialog.widthSpinner.setValue(900);
			dialog.heightSpinner.setValue(pageHeight);
			dialog.fileField.setText(file);
		});
		TestSupport.click(dialog, "Export");
	}

	/** The bottom rows of an image as pixels. */
	private static int[] bottom(BufferedImage img, int rows) {
		return img.getRGB(0, img.getHeight() - rows, img.getWidth(), rows, null, 0, img.getWidth());
	}

	@Test
	void oneImageOfTheModelIsWrittenWithTheAxis() throws Exception {
		ExportDialog dialog = openDialog();
		export(dialog, false, true, false, 842, dir.resolve("diagram").toString());

		BufferedImage img = ImageIO.read(dir.resolve("diagram.png").toFile());
		assertEquals(900, img.getWidth());
		int axis = gui.getTimePanel().getXaxisHeight();
		assertTrue(img.getHeight() > 200 + axis, "height " + img.getHeight());
		int dark = 0, colour = 0;
		for (int y = 0; y < img.getHeight() - axis; y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int p = img.getRGB(x, y) & 0xffffff, r = p >> 16, g = (p >> 8) & 0xff, b = p & 0xff;
				if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 80) colour++;
			}
		for (int p : bottom(img, axis))
			if ((p & 0xffffff) == 0) dark++;
		assertTrue(colour > 1000, "diagram drawn in colour: " + colour);
		assertTrue(dark > 500, "axis drawn in black: " + dark);
		assertEquals("Export done 1 pages.", dialog.workingLabel.getText());
	}

	@Test
	void tilesAreNumberedPagesEndingAsTheWholeImage() throws Exception {
		ExportDialog dialog = openDialog();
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
	}

	/** Exports tiles, checks that the last page is the bottom of the whole image, and returns the page count. */
	private int tiles(ExportDialog dialog, BufferedImage whole, boolean axisPerPage, boolean splitRows, int pageHeight, String name)
			throws Exception {
		export(dialog, true, axisPerPage, splitRows, pageHeight, dir.resolve(name + ".png").toString());
		int pages = 0;
		while (dir.resolve(name + "_" + (pages + 1) + ".png").toFile().exists())
			pages++;
		assertEquals("Export done " + pages + " pages.", dialog.workingLabel.getText().replaceAll(" The following.*", ""));
		BufferedImage last = page(name, pages);
		assertArrayEquals(bottom(whole, last.getHeight()), bottom(last, last.getHeight()), "last page of " + name);
		return pages;
	}

	private BufferedImage page(String name, int i) throws Exception {
		return ImageIO.read(dir.resolve(name + "_" + i + ".png").toFile());
	}

	@Test
	void exportWithoutFileNameIsRefused() throws Exception {
		ExportDialog dialog = openDialog();
		export(dialog, false, true, false, 842, "  ");

		assertTrue(TestSupport.messages.contains("Please give a file name for the export."), TestSupport.messages.toString());
		assertEquals(" ", dialog.workingLabel.getText());
	}
}
