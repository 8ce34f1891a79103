/*
 * Checks that a model read from CSV and saved through the File menu reads back the same, and that
 * saving it again gives the same file apart from its timestamp. openFull adds EXTRAS to a copy of
 * the sample model, so every kind of item a saved file must hold is present. model flattens the
 * opened model into one string covering events, segments, connections, rows, saved filters, texts,
 * tags, palette and typefaces. The tests compare that string before the save and after reopening.
 * Other tests cover the default palette, plain Save, the discard prompt before Open, and a write
 * that fails.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Save As of a model read from CSV, and File > Open of what was saved.
 */
class SaveModelTest {

	/** What the sample model lacks of the items that a saved file must keep. */
	static final String EXTRAS = String.join("\n",
			"prefs;timeline;DejaVu Serif;14;true;false;2;true",
			"prefs;segments;DejaVu Sans;11;false;true",
			"prefs;event;DejaVu Sans;13;true;true;2",
			"prefs;connection;DejaVu Sans Mono;12;false;false;5;10;5;10;3;3;6;4;6;3;3;3;false;0.1;0.2",
			"prefs;untimed;DejaVu Serif;15;false;true",
			"prefs;age;DejaVu Sans;9;true;false",
			"prefs;timeaxis;DejaVu Sans;12;false;false",
			"prefs;palette;Teal;#008080",
			"introduction;First line\\nSecond line",
			"event;GENERAL_EVENT;Treaty;Teal;1763-02-10;;;;;;;5;",
			"eventtags;Treaty;trade war",
			"row;4;true",
			"connecttags;Shipping;1;Banking;trade",
			"connectlink;Shipping;1;Banking;Policy;https://example.org/policy",
			"filterstart;Trade only;false;true;true;true;1;Only the trade items",
			"filtercont;1;Trade only;AND;ANY;trade",
			"filterend;Trade only",
			"exporthtml;/tmp/html;true;800", "");

	/**
	 * JUnit gives each test a fresh directory, so models and saved files written by one test are
	 * never seen by another.
	 */
	@TempDir
	Path dir;

	/**
	 * Every window is disposed after each test, including report windows and any dialog left open,
	 * so the next test's start finds none.
	 */
	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	/**
	 * Opens with copyFirst false so that open uses this altered copy instead of copying the sample
	 * over it again and losing EXTRAS.
	 */
	static cdGUI openFull(Path dir) throws Exception {
		File model = TestSupport.copy("model.csv", dir);
		Files.writeString(model.toPath(), Files.readString(model.toPath()) + EXTRAS);
		return TestSupport.open("model.csv", dir, false);
	}

	/**
	 * The trailing "; " keeps the seven typefaces on one line apart, e.g. "DejaVu Sans 11 false
	 * true; ".
	 */
	private static String typeface(Typeface t) {
		return t.getFontAsString() + " " + t.getSize() + " " + t.isBold() + " " + t.isItalic() + "; ";
	}

	/** Everything a saved file must keep, as text. */
	static String model(cdGUI gui) {
		// Builds one line per event, with its segments indented beneath it, then connections,
		// rows, filters, texts, tags, palette colours and typefaces. Any field a save drops or
		// changes therefore makes the before and after strings differ.
		StringBuilder s = new StringBuilder();
		// Only the file name of each icon's description is kept, so the comparison does not depend
		// on the folder part of the description. A missing icon, end icon or timeline appends
		// "null".
		for (Event ev : gui.getInput().getEventData().getListOfAllEvents(true)) {
			Dates d = ev.getDates();
			s.append(ev.getEventType()).append(' ').append(ev.getName()).append(' ').append(ev.getColor()).append(' ')
					.append(d.getEarlyStartDate()).append(' ').append(d.getLateStartDate()).append(' ')
					.append(d.getEarlyEndDate()).append(' ').append(d.getLateEndDate()).append(' ')
					.append(ev.getIcon() == null ? null : new File(ev.getIcon().getDescription()).getName()).append(' ')
					.append(ev.getEndIcon() == null ? null : new File(ev.getEndIcon().getDescription()).getName()).append(' ')
					.append(ev.getEventTimeline() == null ? null : ev.getEventTimeline().getName()).append(' ')
					.append(ev.getSequenceNo()).append(" tags ").append(ev.getTags().getTagsAsString())
					.append(" desc ").append(ev.getDescription());
			// Links are appended in list order, so the order itself must also survive a save.
			for (Link l : ev.getLinks())
				s.append(" link ").append(l.getText()).append(' ').append(l.getURL());
			// A null segment list writes nothing, so it reads the same as an empty one.
			if (ev.getTlSegmentList() != null)
				for (int i = 0; i < ev.getTlSegmentList().getNumberOfSegments(); i++) {
					Segment g = ev.getTlSegmentList().getASegment(i);
					s.append("\n  segment ").append(g.getText()).append(' ').append(g.getColorFG()).append(' ')
							.append(g.getColorOuterStart()).append(' ').append(g.getColorOuterEnd()).append(' ')
							.append(g.getColorInner()).append(' ').append(g.getDates().getEarlyStartDate()).append(' ')
							.append(g.getDates().getLateStartDate()).append(' ').append(g.getDates().getEarlyEndDate())
							.append(' ').append(g.getDates().getLateEndDate()).append(' ').append(g.getLine());
				}
			s.append('\n');
		}
		for (Connection c : gui.getInput().getConnections().getConnections()) {
			s.append("connection ").append(c.getID()).append(' ').append(c.getName()).append(' ').append(c.getColor())
					.append(' ').append(c.getDates().getSrcEarlyDate()).append(' ').append(c.getDates().getSrcLateDate())
					.append(' ').append(c.getDates().getDstEarlyDate()).append(' ').append(c.getDates().getDstLateDate())
					.append(' ').append(c.getLineType()).append(' ').append(c.getDashType()).append(' ')
					.append(c.getArrowForward()).append(c.getArrowBack()).append(c.getCurve()).append(' ')
					.append(c.getBezCtrlX()).append(' ').append(c.getBezCtrlY()).append(' ').append(c.getShowAtSrc())
					.append(c.getPosNameSource()).append(c.getShowAtDst()).append(c.getPosNameDestination())
					.append(" tags ").append(c.getTags().getTagsAsString()).append(" desc ").append(c.getDescription());
			for (Link l : c.getLinks())
				s.append(" link ").append(l.getText()).append(' ').append(l.getURL());
			s.append('\n');
		}
		// Each row gives its index, keep-empty flag and event count. The "row;4;true" line of
		// EXTRAS appears as "row 4 true 0", which the first test checks.
		RowData rows = gui.getRowData();
		for (int i = 0; i < rows.getSize(); i++)
			s.append("row ").append(i).append(' ').append(rows.getRowByIndex(i).getKeepRowEmpty()).append(' ')
					.append(rows.getRowByIndex(i).getNumberOfEvents()).append('\n');
		// Each saved filter is followed by its stages in index order, each stage giving its logic,
		// operation and tags.
		SavedFilterData filters = gui.getSavedFilterData();
		for (int i = 0; i < filters.getNumFilters(); i++) {
			Filter f = filters.getSavedFilterByIndex(i);
			s.append("filter ").append(f.getName()).append(' ').append(f.getDescription()).append(' ')
					.append(f.isShowNoTags()).append(f.isShowTimelines()).append(f.isHideConnections())
					.append(f.isHideCnNames()).append(f.isHideEmptyRows());
			for (int j = 0; j < f.getNumStages(); j++)
				s.append(" stage ").append(f.getStageLogic(j)).append(' ').append(f.getStageOperation(j)).append(' ')
						.append(f.getStageTags(j).getTagsAsString());
			s.append('\n');
		}
		s.append("intro ").append(gui.getIntroText()).append(" tech ").append(gui.getTechText()).append('\n');
		s.append("tags ").append(gui.getMasterTags().getTagsAsString()).append('\n');
		// Each colour is looked up by its own name, so a name whose colour was not restored shows
		// up as a difference.
		Palette palette = gui.getPreferences().getPalette();
		for (int i = 0; i < palette.getSize(); i++)
			s.append("colour ").append(palette.getColorName(i)).append(' ')
					.append(palette.getColorByName(palette.getColorName(i))).append('\n');
		Preferences p = gui.getPreferences();
		s.append(typeface(p.getTlNameTypeface())).append(typeface(p.getTlSegmentTypeface()))
				.append(typeface(p.getTlAgeTypeface())).append(typeface(p.getEventNameTypeface()))
				.append(typeface(p.getUntimedNameTypeface())).append(typeface(p.getConnectionTypeface()))
				.append(typeface(p.getTimeAxisTypeface())).append('\n');
		return s.toString();
	}

	@Test
	void csvModelSavedAsJsonOpensTheSame() throws Exception {
		cdGUI gui = openFull(dir);
		String fromCsv = model(gui);
		// These make sure the EXTRAS items were read from the CSV at all; without them, a round
		// trip that lost filters, empty rows or palette entries would still compare equal.
		assertTrue(fromCsv.contains("filter Trade only"), fromCsv);
		assertTrue(fromCsv.contains("row 4 true 0"), fromCsv);
		assertTrue(fromCsv.contains("colour Teal"), fromCsv);

		File saved = dir.resolve("saved.json").toFile();
		// The dialog thread of TestSupport hands this file to the Save As chooser when it appears.
		TestSupport.chooseFile = saved;
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(2).doClick());	// File > Save As…
		// TestSupport records the message of each option pane it answers, so this proves the save
		// reported success.
		assertTrue(TestSupport.messages.contains("Output File: Data written to file"));

		// Reading the saved JSON replaces the model opened from CSV in the same window.
		TestSupport.onEdt(() -> gui.openFile(saved));
		assertEquals(fromCsv, model(gui));

		// saving again writes the same file, but for its timestamp
		File again = dir.resolve("again.json").toFile();
		// saveTo writes straight to the file with no chooser.
		TestSupport.onEdt(() -> gui.saveTo(again));
		// Matches the whole "timestamp":"…" pair, so each file's own save time is removed before
		// the two files are compared.
		String timestamp = "\"timestamp\":\"[^\"]*\"";
		assertEquals(Files.readString(saved.toPath()).replaceAll(timestamp, ""),
				Files.readString(again.toPath()).replaceAll(timestamp, ""));
	}

	@Test
	void defaultPaletteKeepsItsSeeThroughColours() throws Exception {
		// Starts with no model open and writes a minimal CSV that sets no palette, so the palette
		// stays the program's default.
		cdGUI gui = TestSupport.start();
		File small = dir.resolve("small.csv").toFile();
		Files.writeString(small.toPath(), "Separator;\nprefs;margins;10;10;10;10;2\n"
				+ "event;GENERAL_EVENT;Alone;Red;1800-01-01;;;;;;;0;\n");
		TestSupport.onEdt(() -> gui.openFile(small));
		String before = model(gui);
		File saved = dir.resolve("small.json").toFile();
		TestSupport.onEdt(() -> gui.saveTo(saved));
		TestSupport.onEdt(() -> gui.openFile(saved));
		assertEquals(before, model(gui));
		// The default colour's alpha of 200 must come back from JSON. The text comparison above
		// prints colours through their string form and would not show a lost alpha.
		assertEquals(200, gui.getPreferences().getPalette().getColorByName("SegmentBGOuterStart").getAlpha());
	}

	@Test
	void saveOfAJsonModelWritesToItsFile() throws Exception {
		cdGUI gui = TestSupport.open("model.json", dir);
		File file = dir.resolve("model.json").toFile();
		// The file on disk is overwritten first, so only a real Save to the model's own file makes
		// it start with the JSON root again.
		Files.writeString(file.toPath(), "changed");
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(1).doClick());	// File > Save
		assertTrue(Files.readString(file.toPath()).startsWith("{\"CDdata\""));
	}

	@Test
	void unsavedChangesAreAskedAboutBeforeOpen() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		// Marks the model as changed, so Open must ask before discarding it.
		TestSupport.onEdt(() -> gui.setFileSaved(false));
		// Answering No keeps the CSV model open even though a chooser file is ready.
		TestSupport.answer = javax.swing.JOptionPane.NO_OPTION;
		TestSupport.chooseFile = TestSupport.copy("model.json", dir);
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(0).doClick());	// File > Open…
		assertTrue(TestSupport.messages.contains("The model has unsaved changes. Discard them?"));
		assertEquals(dir.resolve("model.csv").toString(), gui.getOpenFile());

		// Answering Yes lets Open go on to the chooser, which then gets model.json.
		TestSupport.answer = javax.swing.JOptionPane.YES_OPTION;
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(0).doClick());
		assertEquals(dir.resolve("model.json").toString(), gui.getOpenFile());
	}

	/** Saving onto a full device is reported, and the file is released. */
	@Test
	void aSaveThatCannotBeWrittenIsReportedAndTheFileReleased() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		// Writes to /dev/full fail on Linux with "No space left on device". saveTo returns false,
		// and the failure surfaces when the JSON output is closed.
		assertFalse(TestSupport.onEdt(() -> gui.saveTo(new File("/dev/full"))));
		assertTrue(TestSupport.messages.contains("Output File: IO Exception closing JSON file"), TestSupport.messages.toString());
		// Checks the process's open descriptors, so the stream must have been closed even though
		// writing failed.
		assertFalse(TestSupport.isOpen(new File("/dev/full")));
	}
}
