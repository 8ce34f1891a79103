/*
 * Opens CSV and JSON model files through cdGUI.openFile and checks what reaches the model and the
 * diagram: counts of events, timelines, untimed events and connections, drawn bounds, the time
 * range and the window title. TestSupport copies fixtures, starts the program, runs actions on the
 * event thread, and collects the log and the message boxes; every window is closed after each
 * test. The fault tests write small files into the temporary directory. They expect each faulty
 * line or object to be logged with where it was found and left out, while the rest still loads.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Open of CSV and JSON models through the main window.
 */
class OpenModelTest {

	/**
	 * A fresh directory for each test. Model files are copied or written here, so the paths
	 * asserted resolve against it.
	 */
	@TempDir
	Path dir;

	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	/** Each item with where the diagram drew it. */
	private static List<String> drawn(cdGUI gui) {
		// Builds one string per event in list order, followed by its segments, then the
		// connections and a closing summary. Two models therefore compare equal only when items,
		// positions, icons and segment bounds all match.
		List<String> result = new ArrayList<>();
		for (Event ev : gui.getInput().getEventData().getListOfAllEvents(true)) {
			result.add(ev.getEventType() + " " + ev.getName() + " at " + ev.getPosition()[0] + "," + ev.getPosition()[1]
					+ " icon " + (ev.getIcon() != null));
			// Events without a segment list add no segment lines.
			if (ev.getTlSegmentList() != null)
				for (int i = 0; i < ev.getTlSegmentList().getNumberOfSegments(); i++) {
					Segment seg = ev.getTlSegmentList().getASegment(i);
					result.add("segment " + seg.getText() + " " + seg.getNameBounds());
				}
		}
		for (Connection cn : gui.getInput().getConnections().getConnections())
			result.add("connection " + cn.getNiceID() + " " + cn.getLineType() + " " + cn.getDescription());
		// The row count and the intro text close the list, covering state that belongs to no
		// single event.
		result.add(gui.getRowData().getSize() + " rows, intro " + gui.getIntroText());
		return result;
	}

	@Test
	void csvModelIsDrawnWithEveryItem() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);

		EventData data = gui.getInput().getEventData();
		// model.csv holds 8 events, 2 of them timelines and 2 untimed, plus 2 connections.
		assertEquals(8, data.getTotalNumberOfEvents());
		assertEquals(2, data.getNumberOfTimelines());
		assertEquals(2, data.getNumberOfUntimed());
		assertEquals(2, gui.getInput().getConnections().getNumberOfConnections());
		assertNotNull(data.getEventByName("Great storm").getIcon());
		assertEquals(1, data.getEventByName("Shipping").getTlSegmentList().getNumberOfSegments());
		for (Event ev : data.getListOfAllEvents(false))
			assertNotNull(ev.getNameBounds(), ev.getName() + " is drawn");
		assertNotNull(data.getEventByName("Banking").getTlSegmentList().getASegment(0).getNameBounds());
		// The chosen range lies strictly outside the earliest start and the latest end.
		assertTrue(gui.getRangeStart().isBefore(data.getEventByName("Shipping").getDates().getEarlyStartDate()));
		assertTrue(gui.getRangeEnd().isAfter(data.getEventByName("Banking").getDates().getRealEndDate()));
		assertEquals(dir.resolve("model.csv").toString(), gui.getOpenFile());
		assertTrue(gui.getTitle().contains(gui.getProgramName()));
		// The regex strips everything up to the opening body tag and everything from the closing
		// one on. An open without faults must therefore leave the log body empty.
		assertEquals("", TestSupport.logText().replaceAll("(?s).*<body[^>]*>|</body>.*", "").trim());
	}

	@Test
	void jsonModelDrawsTheSameAsCsv() throws Exception {
		// Both files describe the same model, so equal lists show that the two readers build it
		// and lay it out identically.
		List<String> fromCsv = drawn(TestSupport.open("model.csv", dir));
		List<String> fromJson = drawn(TestSupport.open("model.json", dir));
		assertEquals(fromCsv, fromJson);
	}

	@Test
	void openingAnotherFileStartsFromEmptyRowsFiltersAndTags() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		File small = dir.resolve("small.csv").toFile();
		// A one-event file. Opening it over the loaded model must reset rows, master tags and
		// intro text rather than merge them.
		Files.writeString(small.toPath(), "Separator;\nevent;GENERAL_EVENT;Alone;Red;1800-01-01;;;;;;;0;\n");
		TestSupport.onEdt(() -> gui.openFile(small));

		assertEquals(1, gui.getInput().getEventData().getTotalNumberOfEvents());
		assertEquals(1, gui.getRowData().getSize());
		assertEquals(0, gui.getMasterTags().getSize());
		assertEquals("", gui.getIntroText());
	}

	@Test
	void badLineIsLoggedWithItsNumberAndTheRestIsRead() throws Exception {
		cdGUI gui = TestSupport.start();
		File bad = dir.resolve("bad.csv").toFile();
		// The separator and a comment come first, so the impossible month 13 sits on the file's
		// fourth line, the number the log must carry.
		Files.writeString(bad.toPath(), "Separator;\n// two good events around a bad one\n"
				+ "event;GENERAL_EVENT;First;Red;1800-01-01;;;;;;;0;\n"
				+ "event;GENERAL_EVENT;Broken;Red;1800-13-45;;;;;;;0;\n"
				+ "event;GENERAL_EVENT;Last;Red;1801-01-01;;;;;;;0;\n");
		TestSupport.onEdt(() -> gui.openFile(bad));

		String log = TestSupport.logText();
		assertTrue(log.contains("Invalid event early start date in line 4"), log);
		EventData data = gui.getInput().getEventData();
		// The event with the bad date is dropped, and reading carries on with the next line.
		assertNull(data.getEventByName("Broken"));
		assertNotNull(data.getEventByName("Last"));

		// the log window's Export writes the log to the file chosen
		File exported = dir.resolve("log.html").toFile();
		// The file chooser that Export opens is answered with this path.
		TestSupport.chooseFile = exported;
		TestSupport.click(TestSupport.window(LogScrollPane.class), "Export");
		assertTrue(Files.readString(exported.toPath()).contains("line 4"));
	}

	@Test
	void firstLineThatIsNotSeparatorIsRefused() throws Exception {
		cdGUI gui = TestSupport.start();
		File noSep = dir.resolve("nosep.csv").toFile();
		// Without a Separator first line the file is refused with a message, and no event is read.
		Files.writeString(noSep.toPath(), "event;GENERAL_EVENT;First;Red;1800-01-01;;;;;;;0;\n");
		TestSupport.onEdt(() -> gui.openFile(noSep));

		assertTrue(TestSupport.messages.stream().anyMatch(m -> m.startsWith("First line of input file must be Separator")));
		assertFalse(gui.getInput().getEventData().getTotalNumberOfEvents() > 0);
	}

	/** Pipe as separator; lines with a fault are logged and left out, the rest is read. */
	@Test
	void faultyCsvLinesAreLoggedAndTheRestIsRead() throws Exception {
		cdGUI gui = TestSupport.start();
		File csv = dir.resolve("faults.csv").toFile();
		// Pipe separator throughout. The prefs line has too few words, the first connection has a
		// blank source, and the second connection gives only a late start date. The filter
		// promises two stages but gives one, and the row line names row 1, which does not exist.
		Files.writeString(csv.toPath(), String.join("\n", "Separator|",
				"prefs|iconspath",
				"event|GENERAL_EVENT|A|Red|1800-01-01|||||||0|",
				"event|GENERAL_EVENT|B|Red|1801-01-01|||||||0|",
				"event|UNTIMED|Second|Red||||||||2|",
				"event|UNTIMED|First|Red||||||||1|",
				"connect|1|No source|Red||||B|1801-01-01||DIRECT|PLAIN|true|false|false|0.1|0.2|false|||false||",
				"connect|2|Late only|Red|A||1800-06-01|B|||DIRECT|PLAIN|true|false|false|0.1|0.2|false|||false||",
				"filterstart|F|false|false|false|false|2|two stages promised",
				"filtercont|1|F|AND|ANY|x",
				"filterend|F",
				"row|1|true", ""));	// A and B share the one row
		TestSupport.onEdt(() -> gui.openFile(csv));

		String log = TestSupport.logText();
		assertTrue(log.contains("Wrong number of words for prefs|iconspath in line 2"), log);
		assertTrue(log.contains("Source Event is blank in line 7"), log);
		assertTrue(log.contains("Filter end wrong number of filters in line 11"), log);
		assertTrue(log.contains("Row data for non-existent row 1 in line 12"), log);
		EventData data = gui.getInput().getEventData();
		// Untimed sequence numbers come from the file, not from the order of the lines.
		assertEquals(2, data.getEventByName("Second").getSequenceNo());
		assertEquals(1, data.getEventByName("First").getSequenceNo());
		// Only "Late only" survives, even though its source has just one date given.
		assertEquals(1, gui.getInput().getConnections().getNumberOfConnections(), log);
		assertEquals("Late only", gui.getInput().getConnections().getConnections().get(0).getName());
		// The filter whose stage count does not match is left out entirely.
		assertEquals(0, gui.getSavedFilterData().getNumFilters());
	}

	/** A JSON model with missing sections and faulty objects: each fault is logged and left out. */
	@Test
	void faultyJsonObjectsAreLoggedAndTheRestIsRead() throws Exception {
		cdGUI gui = TestSupport.start();
		// The JSON model is edited in memory to plant one fault per section, then written out and
		// opened.
		JSONObject model = new JSONObject(Files.readString(TestSupport.copy("model.json", dir).toPath()));
		JSONObject data = model.getJSONObject("CDdata");
		data.put("settings", new JSONObject().put("settingIconsPath", ""));	// no reports or rows section
		JSONArray events = data.getJSONArray("events");
		// A lower-case type is still read: two timelines and seven events remain only if this
		// first event stays.
		events.getJSONObject(0).put("type", "timeline");
		for (int i = 0; i < events.length(); i++)
			if (events.getJSONObject(i).getString("name").equals("Great storm"))
				events.getJSONObject(i).put("earliestStartDate", "1703-13-45");
		// An unknown type, expected to be logged as an invalid event type and dropped.
		events.put(new JSONObject().put("type", "COMET").put("name", "Odd").put("colour", "Red"));
		// A timeline event naming a timeline that does not exist, expected to be logged as a
		// timeline reference fault and dropped.
		events.put(new JSONObject().put("type", "TIMELINE_EVENT").put("name", "Lost").put("colour", "Red")
				.put("earliestStartDate", "1705-01-01").put("timelineOfTimelineEvent", "Nowhere"));
		// A blank source drops this connection, leaving 1 of 2.
		data.getJSONArray("connections").getJSONObject(0).put("sourceEvent", "");
		// Index 4 is out of range for 4 rows numbered 0 to 3.
		data.getJSONArray("rows").getJSONObject(3).put("rowIndex", 4);	// the model has 4 rows
		// The filter's only stage has an unknown logic. The filter itself is kept, but the stage
		// is dropped, hence 0 stages below.
		data.put("filters", new JSONArray().put(new JSONObject().put("name", "F").put("showNoTags", false)
				.put("showTimelinsOfEvents", false).put("hideConnections", false).put("hideConnectionNames", false)
				.put("hideEmptyRows", false).put("description", "").put("stages", new JSONArray()
						.put(new JSONObject().put("logic", "MAYBE").put("operation", "ANY").put("tags", "x")))));
		File json = dir.resolve("faults.json").toFile();
		Files.writeString(json.toPath(), model.toString());
		TestSupport.onEdt(() -> gui.openFile(json));

		String log = TestSupport.logText();
		for (String fault : new String[] { "Invalid event type", "Timeline reference", "Source Event is blank",
				"Invalid event early start date", "Invalid row index 4", "Invalid filter logic or operation" })
			assertTrue(log.contains(fault), fault + ": " + log);
		EventData events2 = gui.getInput().getEventData();
		assertEquals(2, events2.getNumberOfTimelines());
		// 8 events plus the 2 added make 10. Great storm, Odd and Lost are dropped, leaving 7.
		assertEquals(7, events2.getTotalNumberOfEvents());
		assertNull(events2.getEventByName("Lost"));
		assertNull(events2.getEventByName("Great storm"));
		assertEquals(1, gui.getInput().getConnections().getNumberOfConnections());
		assertEquals(0, gui.getSavedFilterData().getSavedFilterByIndex(0).getNumStages());
	}
}
