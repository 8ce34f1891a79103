/*
 * Opens a model, runs Find through its buttons or its find and findNext methods, and checks the
 * result by painting the TimePanel into an image and counting pure red pixels. boxed requires
 * every red pixel to lie within a found item's name bounds grown by four, so the box is round that
 * item and nowhere else. Find keeps its text and its place between calls. findNext goes on from
 * the last match, but a changed field starts a new search.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit > Find… boxes the items whose names hold the text in red.
 */
class FindTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	/** Pure red pixels of the diagram as painted now: within the bounds grown by 4, or all when null. */
	private static int red(cdGUI gui, Rectangle2D bounds) {
		return TestSupport.onEdt(() -> {
			TimePanel panel = gui.getTimePanel();
			// The panel is painted into an RGB image of its own size, so the count reflects the
			// find state at this moment.
			BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			panel.paint(g);
			g.dispose();
			int count = 0;
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					if (img.getRGB(x, y) == Color.RED.getRGB() && (bounds == null
							|| new Rectangle2D.Double(bounds.getX() - 4, bounds.getY() - 4, bounds.getWidth() + 8,
									bounds.getHeight() + 8).contains(x, y)))
						count++;
			return count;
		});
	}

	/** True when the only red box on the diagram is round these bounds. */
	private static boolean boxed(cdGUI gui, Rectangle2D bounds) {
		int all = red(gui, null);
		// all > 0 rules out the case where nothing is boxed, in which both counts would be zero
		// and equal.
		return all > 0 && red(gui, bounds) == all;
	}

	@Test
	void findFromTheEditMenuBoxesEachMatchInTurn() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(1).getItem(1).doClick());	// Edit > Find…
		Find find = TestSupport.window(Find.class);
		assertTrue(TestSupport.onEdt(find::isVisible));
		EventData data = gui.getInput().getEventData();

		TestSupport.onEdt(() -> find.findField.setText("ship"));
		TestSupport.click(find, "Find");
		assertTrue(boxed(gui, data.getEventByName("Shipping").getNameBounds()));
		TestSupport.click(find, "Next");
		// Next moves from the event's own name to the name of Shipping's first timeline segment.
		assertTrue(boxed(gui, data.getEventByName("Shipping").getTlSegmentList().getASegment(0).getNameBounds()));

		// a connection's id finds it, boxing its source event
		TestSupport.onEdt(() -> find.findField.setText("Crash to Banking (2)"));
		TestSupport.click(find, "Find");
		assertTrue(boxed(gui, data.getEventByName("Crash").getNameBounds()));

		TestSupport.onEdt(() -> find.findField.setText("zzz"));
		TestSupport.click(find, "Find");
		// The list holds only this message, so the earlier finds raised none.
		assertEquals(List.of("Nothing found for \"zzz\"."), TestSupport.messages);
		assertEquals(0, red(gui, null));
	}

	@Test
	void matchesIgnoreCaseAndComeKindByKindThenStartAgain() throws Exception {
		cdGUI gui = TestSupport.start();
		File model = dir.resolve("sea.csv").toFile();
		// written in another order than the kinds are searched
		Files.writeString(model.toPath(), String.join("\n", "Separator;",
				"prefs;palette;Red;#cc2200",
				"introduction;Life at SEA.",
				"event;TIMELINE;Seafaring;Red;1700-01-01;;1760-01-01;;;;;0;",
				"segment;Seafaring;sea trials;Red;1720-01-01;;1725-12-31;;1",
				"event;TIMELINE_EVENT;Sea battle;Red;1705-05-01;;;;;;Seafaring;;",
				"event;GENERAL_EVENT;Great Sea storm;Red;1703-11-26;;;;;;;1;",
				"event;UNTIMED;Sea routes;Red;;;;;;;;;",
				"event;GENERAL_EVENT;Harbour;Red;1710-01-01;;;;;;;2;",
				"connect;1;Wreck;Red;Harbour;;;Seafaring;1711-01-01;;DIRECT;PLAIN;true;false;false;0.1;0.2;false;;;false;;",
				""));
		TestSupport.onEdt(() -> gui.openFile(model));
		TestSupport.paint(gui);
		Find find = TestSupport.window(Find.class);

		List<String> found = new ArrayList<>();
		found.add(TestSupport.onEdt(() -> find.find("sEa")).getType());
		// The mixed-case "sEa" matches seven items, one of each kind, and the seven further calls
		// walk through them kind by kind. The last call wraps round to the untimed event.
		for (int i = 0; i < 7; i++)
			found.add(TestSupport.onEdt(find::findNext).getType());
		assertEquals(List.of("untimed", "general_event", "timeline_event", "timeline", "segment", "connection",
				"introduction", "untimed"), found);

		// TimePanel knows a found connection by its id lower-cased
		Connection cn = gui.getInput().getConnections().getConnections().get(0);
		Find.Found f = TestSupport.onEdt(() -> find.find("HARBOUR TO"));
		assertEquals("connection", f.getType());
		// A found connection's name is its nice id lower-cased, so "HARBOUR TO" finds it
		// regardless of case.
		assertEquals(cn.getNiceID().toLowerCase(), f.getName());
	}

	@Test
	void connectionFoundAgainFlashesItsOtherEnd() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		Find find = TestSupport.window(Find.class);
		EventData data = gui.getInput().getEventData();

		TestSupport.onEdt(() -> find.find("crash to banking"));
		assertTrue(boxed(gui, data.getEventByName("Crash").getNameBounds()));	// the source end
		TestSupport.onEdt(find::findNext);
		assertTrue(red(gui, null) > 0);
		// The first findNext on a found connection shows its other end: red is painted, but none
		// of it round Crash.
		assertEquals(0, red(gui, data.getEventByName("Crash").getNameBounds()));	// the destination end
		TestSupport.onEdt(find::findNext);
		assertTrue(boxed(gui, data.getEventByName("Crash").getNameBounds()));	// the source end again
	}

	@Test
	void emptyTextOrNoMatchSaysSoAndClearsTheBox() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		Find find = TestSupport.window(Find.class);

		TestSupport.onEdt(() -> find.find("ship"));
		// Blank text returns null, clears the earlier box and asks for text to find.
		assertNull(TestSupport.onEdt(() -> find.find("  ")));
		assertEquals(0, red(gui, null));
		TestSupport.onEdt(() -> find.find("ship"));
		TestSupport.onEdt(() -> find.findField.setText("zzz"));
		assertNull(TestSupport.onEdt(find::findNext));			// a new text is searched, not the next match
		assertEquals(0, red(gui, null));
		// Both messages appear in the order of the calls.
		assertEquals(List.of("Please enter the text to find.", "Nothing found for \"zzz\"."), TestSupport.messages);
	}
}
