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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Open of CSV and JSON models through the main window.
 */
class OpenModelTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	/** Each item with where the diagram drew it. */
	private static List<String> drawn(cdGUI gui) {
		List<String> result = new ArrayList<>();
		for (Event ev : gui.getInput().getEventData().getListOfAllEvents(true)) {
			result.add(ev.getEventType() + " " + ev.getName() + " at " + ev.getPosition()[0] + "," + ev.getPosition()[1]
					+ " icon " + (ev.getIcon() != null));
			if (ev.getTlSegmentList() != null)
				for (int i = 0; i < ev.getTlSegmentList().getNumberOfSegments(); i++) {
					Segment seg = ev.getTlSegmentList().getASegment(i);
					result.add("segment " + seg.getText() + " " + seg.getNameBounds());
				}
		}
		for (Connection cn : gui.getInput().getConnections().getConnections())
			result.add("connection " + cn.getNiceID() + " " + cn.getLineType() + " " + cn.getDescription());
		result.add(gui.getRowData().getSize() + " rows, intro " + gui.getIntroText());
		return result;
	}

	@Test
	void csvModelIsDrawnWithEveryItem() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);

		EventData data = gui.getInput().getEventData();
		assertEquals(8, data.getTotalNumberOfEvents());
		assertEquals(2, data.getNumberOfTimelines());
		assertEquals(2, data.getNumberOfUntimed());
		assertEquals(2, gui.getInput().getConnections().getNumberOfConnections());
		assertNotNull(data.getEventByName("Great storm").getIcon());
		assertEquals(1, data.getEventByName("Shipping").getTlSegmentList().getNumberOfSegments());
		for (Event ev : data.getListOfAllEvents(false))
			assertNotNull(ev.getNameBounds(), ev.getName() + " is drawn");
		assertNotNull(data.getEventByName("Banking").getTlSegmentList().getASegment(0).getNameBounds());
		assertTrue(gui.getRangeStart().isBefore(data.getEventByName("Shipping").getDates().getEarlyStartDate()));
		assertTrue(gui.getRangeEnd().isAfter(data.getEventByName("Banking").getDates().getRealEndDate()));
		assertEquals(dir.resolve("model.csv").toString(), gui.getOpenFile());
		assertTrue(gui.getTitle().contains(gui.getProgramName()));
		assertEquals("", TestSupport.logText().replaceAll("(?s).*<body[^>]*>|</body>.*", "").trim());
	}

	@Test
	void jsonModelDrawsTheSameAsCsv() throws Exception {
		List<String> fromCsv = drawn(TestSupport.open("model.csv", dir));
		List<String> fromJson = drawn(TestSupport.open("model.json", dir));
		assertEquals(fromCsv, fromJson);
	}

	@Test
	void openingAnotherFileStartsFromEmptyRowsFiltersAndTags() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		File small = dir.resolve("small.csv").toFile();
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
		Files.writeString(bad.toPath(), "Separator;\n// two good events around a bad one\n"
				+ "event;GENERAL_EVENT;First;Red;1800-01-01;;;;;;;0;\n"
				+ "event;GENERAL_EVENT;Broken;Red;1800-13-45;;;;;;;0;\n"
				+ "event;GENERAL_EVENT;Last;Red;1801-01-01;;;;;;;0;\n");
		TestSupport.onEdt(() -> gui.openFile(bad));

		String log = TestSupport.logText();
		assertTrue(log.contains("Invalid event early start date in line 4"), log);
		EventData data = gui.getInput().getEventData();
		assertNull(data.getEventByName("Broken"));
		assertNotNull(data.getEventByName("Last"));

		// the log window's Export writes the log to the file chosen
		File exported = dir.resolve("log.html").toFile();
		TestSupport.chooseFile = exported;
		TestSupport.click(TestSupport.window(LogScrollPane.class), "Export");
		assertTrue(Files.readString(exported.toPath()).contains("line 4"));
	}

	@Test
	void firstLineThatIsNotSeparatorIsRefused() throws Exception {
		cdGUI gui = TestSupport.start();
		File noSep = dir.resolve("nosep.csv").toFile();
		Files.writeString(noSep.toPath(), "event;GENERAL_EVENT;First;Red;1800-01-01;;;;;;;0;\n");
		TestSupport.onEdt(() -> gui.openFile(noSep));

		assertTrue(TestSupport.messages.stream().anyMatch(m -> m.startsWith("First line of input file must be Separator")));
		assertFalse(gui.getInput().getEventData().getTotalNumberOfEvents() > 0);
	}
}
