/*
 * Opens the sample model extended with SaveModelTest.EXTRAS and checks which events, connections
 * and rows a filter leaves. There are three views: what painting gives bounds to (drawn), the
 * anchors in the summary report (reported), and the isShown flags after FilterEditor.applyFilter
 * (shown, shownRows). choose goes through the editor window and its combo box. filter builds a
 * Filter from stage strings, so orders of stages can be tried without the window.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit > Filter… applies one of the model's saved filters, or none.
 */
class FilterTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	/** The sample model with SaveModelTest.EXTRAS (tags trade and war, the saved filter "Trade only") and more lines. */
	private cdGUI open(String... more) throws Exception {
		File model = TestSupport.copy("model.csv", dir);
		// EXTRAS and the extra lines go after the file's own text, and a final newline completes
		// the last line.
		Files.writeString(model.toPath(), Files.readString(model.toPath()) + SaveModelTest.EXTRAS + String.join("\n", more) + "\n");
		return TestSupport.open("model.csv", dir, false);
	}

	/** What the diagram draws: events by their names, connections by their names, rows placed. */
	private static List<String> drawn(cdGUI gui) {
		// Every name box and row position is cleared before painting. Afterwards only items drawn
		// in this paint have bounds and only placed rows have y >= 0; values left from an earlier
		// paint would otherwise count.
		TestSupport.onEdt(() -> {
			for (Event ev : gui.getInput().getEventData().getListOfAllEvents(false))
				ev.setNameBounds(null);
			for (Connection cn : gui.getInput().getConnections().getConnections()) {
				cn.setBoundsNameSource(null);
				cn.setBoundsNameDestination(null);
			}
			for (int i = 0; i < gui.getRowData().getSize(); i++)
				gui.getRowData().getRowByIndex(i).setRowY(-1);
		});
		TestSupport.paint(gui);
		// The list holds events first, then connections, then rows, in that order.
		List<String> result = new ArrayList<>();
		for (Event ev : gui.getInput().getEventData().getListOfAllEvents(true))
			if (ev.getNameBounds() != null)
				result.add(ev.getName());
		for (Connection cn : gui.getInput().getConnections().getConnections())
			if (cn.getBoundsNameSource() != null || cn.getBoundsNameDestination() != null)
				result.add(cn.getName());
		for (int i = 0; i < gui.getRowData().getSize(); i++)
			if (gui.getRowData().getRowByIndex(i).getRowY() >= 0)
				result.add("row " + i);
		return result;
	}

	/** The events and connections that Reports > Summary Report lists, by their anchors. */
	private static List<String> reported(cdGUI gui) {
		// Item 0 of menu 2 opens the report. It is disposed after reading, so the next call finds
		// a new window.
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(2).getItem(0).doClick());
		ReportSummary report = TestSupport.window(ReportSummary.class);
		String html = TestSupport.onEdt(report::getSummaryHTML);
		TestSupport.onEdt(report::dispose);
		List<String> result = new ArrayList<>();
		// Collects anchor names such as ev_Shipping or cn_…, in the order they appear in the HTML.
		Matcher m = Pattern.compile("class=\"anchor\" name=\"((ev|cn)_[^\"]*)\"").matcher(html);
		while (m.find())
			result.add(m.group(1));
		return result;
	}

	/** Chooses a saved filter, or "None", in the window that Edit > Filter… shows, and presses Apply. */
	private static void choose(cdGUI gui, String name) {
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(1).getItem(2).doClick());
		FilterEditor editor = TestSupport.window(FilterEditor.class);
		// The saved filters and "None" are chosen by name in the window's combo box.
		TestSupport.onEdt(() -> TestSupport.find(editor, JComboBox.class).setSelectedItem(name));
		TestSupport.click(editor, "Apply");
	}

	/** A filter of stages written as "LOGIC OPERATION tag tag…". */
	private static Filter filter(boolean showNoTags, boolean showTimelines, String... stages) {
		Filter f = new Filter();
		f.setShowNoTags(showNoTags);
		f.setShowTimelines(showTimelines);
		for (String s : stages) {
			// A limit of 3 keeps the tags together: "AND ALL trade war" gives AND, ALL and "trade
			// war". valueOf throws for an unknown word.
			String[] w = s.split(" ", 3);
			TagList tags = new TagList();
			tags.setTagListFromString(w[2]);
			f.addStageSaved(FilterEditor.Logic.valueOf(w[0]), FilterEditor.Operation.valueOf(w[1]), tags);
		}
		return f;
	}

	/** Applies f as the window's Apply does and names the shown events and connections. */
	private static List<String> shown(cdGUI gui, Filter f) {
		// A null filter, as passed below, shows everything again.
		TestSupport.onEdt(() -> gui.getFilterEditor().applyFilter(f));
		List<String> result = new ArrayList<>();
		for (Event ev : gui.getInput().getEventData().getListOfAllEvents(true))
			if (ev.isShown())
				result.add(ev.getName());
		for (Connection cn : gui.getInput().getConnections().getConnections())
			if (cn.isShown())
				result.add(cn.getName());
		return result;
	}

	private static List<Integer> shownRows(cdGUI gui) {
		List<Integer> result = new ArrayList<>();
		for (int i = 0; i < gui.getRowData().getSize(); i++)
			if (gui.getRowData().getRowByIndex(i).isShown())
				result.add(i);
		return result;
	}

	@Test
	void savedFilterFromTheFileLeavesOnlyItsItemsOnScreenAndInTheReport() throws Exception {
		cdGUI gui = open();
		List<String> allReported = reported(gui);		// the report sorts the connections by id
		List<String> all = drawn(gui);
		TestSupport.onEdt(() -> gui.getPreferences().setSummaryFilter(true));	// Reports preference "Apply Filter"

		// "Trade only" keeps the items tagged trade and hides connections and empty rows
		choose(gui, "Trade only");
		// Only Shipping and Treaty are drawn, and only rows 0 and 5 are placed.
		assertEquals(Arrays.asList("Shipping", "Treaty", "row 0", "row 5"), drawn(gui));
		assertEquals(Arrays.asList("ev_Shipping", "ev_Treaty"), reported(gui));

		choose(gui, "None");
		assertEquals(all, drawn(gui));
		assertEquals(allReported, reported(gui));
		assertEquals(11, allReported.size(), allReported.toString());
	}

	@Test
	void stagesRunInOrderOverEachItemsTags() throws Exception {
		cdGUI gui = open();
		// tagged: Shipping "trade sea", Crash "war", Treaty "trade war", connection Insurance "trade"
		assertEquals(Arrays.asList("Treaty"), shown(gui, filter(false, false, "AND ALL trade war")));
		assertEquals(Arrays.asList("Crash", "Shipping", "Treaty", "Insurance"),
				shown(gui, filter(false, false, "AND ANY trade war")));
		// Stages act on the result of the stages before them. NOT ANY war then OR ANY trade adds
		// Treaty back, while the reverse order removes Treaty last, leaving Shipping and
		// Insurance.
		assertEquals(Arrays.asList("Shipping", "Treaty", "Insurance"),
				shown(gui, filter(false, false, "NOT ANY war", "OR ANY trade")));
		assertEquals(Arrays.asList("Shipping", "Insurance"),
				shown(gui, filter(false, false, "OR ANY trade", "NOT ANY war")));
		// AND ANY sea leaves Shipping; OR ALL war then adds Crash and Treaty, both tagged war.
		assertEquals(Arrays.asList("Crash", "Shipping", "Treaty"),
				shown(gui, filter(false, false, "AND ANY sea", "OR ALL war")));

		// untagged items pass no stage: they are shown only when showNoTags is set
		assertEquals(Arrays.asList("Bank opens", "Banking", "Fleet sails", "Great storm", "Guild charter", "Trade routes", "Panic"),
				shown(gui, filter(true, false, "AND ANY nothing")));
	}

	@Test
	void timelinesAndRowsFollowTheShownEvents() throws Exception {
		cdGUI gui = open("eventtags;Bank opens;loan");
		// Banking (row 1) is untagged: its timeline event alone brings it back, with showTimelines
		assertEquals(Arrays.asList("Bank opens"), shown(gui, filter(false, false, "AND ANY loan")));
		assertEquals(Arrays.asList(), shownRows(gui));
		assertEquals(Arrays.asList("Bank opens", "Banking"), shown(gui, filter(false, true, "AND ANY loan")));
		// Banking's row, 1, is shown only once Banking itself is shown.
		assertEquals(Arrays.asList(1), shownRows(gui));

		// rows of general events; the row kept empty (4) has no shown event
		shown(gui, filter(false, false, "AND ANY war"));
		// AND ANY war shows Crash and Treaty, and only the rows holding them, 3 and 5, stay shown.
		assertEquals(Arrays.asList(3, 5), shownRows(gui));
	}

	@Test
	void noneRestoresEverythingAndSoDoesOpeningAnotherFile() throws Exception {
		cdGUI gui = open();
		FilterEditor editor = gui.getFilterEditor();
		// The first saved filter, applied directly, sets all three flags checked below.
		Filter tradeOnly = gui.getSavedFilterData().getSavedFilterByIndex(0);
		shown(gui, tradeOnly);
		assertTrue(editor.isFilterOn() && editor.isHideConnections() && editor.isHideEmptyRows());
		assertFalse(editor.isHideCnNames());
		assertFalse(gui.getInput().getConnections().getConnection(0).isShown(), "hidden connections are not shown, though tagged trade");

		// Applying null shows all 11 items and 6 rows and turns the three flags off.
		assertEquals(11, shown(gui, null).size());
		assertEquals(6, shownRows(gui).size());
		assertFalse(editor.isFilterOn() || editor.isHideConnections() || editor.isHideEmptyRows());

		// a model opened while a filter is applied is shown whole, and the window lists its own filters
		choose(gui, "Trade only");
		File small = dir.resolve("small.csv").toFile();
		Files.writeString(small.toPath(), "Separator;\nevent;GENERAL_EVENT;Alone;Red;1800-01-01;;;;;;;0;\n");
		// small.csv holds no saved filter, so after it opens the combo box has a single entry and
		// the filter is off.
		TestSupport.onEdt(() -> gui.openFile(small));
		assertFalse(editor.isFilterOn());
		assertEquals(1, (int) TestSupport.onEdt(() -> TestSupport.find(editor, JComboBox.class).getItemCount()));
	}
}
