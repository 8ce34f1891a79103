/*
 * Opens the RowEditor the way a user does: it paints the diagram and sends a click to the centre
 * of a row's drawn number. It then presses the editor's buttons and checks RowData, the editor's
 * title and the drawn order of events. The title gives the row counted from 1 and must follow the
 * row as rows are inserted or moved. Other tests check when buttons are enabled, that only a drawn
 * number opens the editor, and where the file readers place an event that has no room in its row.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The row editor, opened by a click on a row number in the diagram, and the row rules its buttons
 * rest on.
 */
class RowEditorTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	/** Paints the diagram, clicks where it drew the row's number and returns the editor shown. */
	private static RowEditor clickRowNumber(cdGUI gui, int row) {
		// Painting first gives the row its name bounds, which the click position is taken from.
		TestSupport.paint(gui);
		TestSupport.onEdt(() -> {
			TimePanel panel = gui.getTimePanel();
			Rectangle2D at = gui.getRowData().getRowByIndex(row).getNameBounds();
			// A single left click at the centre of the drawn number, sent straight to the panel.
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					(int) at.getCenterX(), (int) at.getCenterY(), 1, false, MouseEvent.BUTTON1));
		});
		return TestSupport.window(RowEditor.class);
	}

	/** Clicks a button, radio button or check box by its text. */
	private static void press(Component c, String text) {
		TestSupport.onEdt(() -> TestSupport.find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick());
	}

	private static boolean enabled(Component c, String text) {
		return TestSupport.onEdt(() -> TestSupport.button(c, text).isEnabled());
	}

	/** The drawn height of each named event, top to bottom. */
	private static List<String> drawnTopToBottom(cdGUI gui, String... names) {
		TestSupport.paint(gui);
		List<String> result = new ArrayList<>(List.of(names));
		EventData data = gui.getInput().getEventData();
		// Sorts by drawn y position, so the list reads from top to bottom.
		result.sort((a, b) -> data.getEventByName(a).getPositionY() - data.getEventByName(b).getPositionY());
		return result;
	}

	@Test
	void rowEditorButtonsRearrangeTheRowsOfALoadedModel() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		RowData rows = gui.getRowData();
		// model.csv gives 4 rows. These three are held so they can be followed through the moves.
		Row shipping = rows.getRowByIndex(0), banking = rows.getRowByIndex(1), storm = rows.getRowByIndex(2);

		RowEditor editor = clickRowNumber(gui, 1);
		// Index 1 is shown as row 2.
		assertEquals("Row Editor: row 2", editor.getTitle());
		assertTrue(editor.getWidth() > 0 && editor.getHeight() > 0);

		// Inserting below index 1 puts an empty row at 2 and pushes storm to 3.
		press(editor, "below");
		TestSupport.click(editor, "Insert");
		assertEquals(5, rows.getSize());
		assertTrue(rows.getRowByIndex(2).isRowEmpty());
		assertSame(storm, rows.getRowByIndex(3));

		// Moving banking up swaps it with shipping, and the title follows it to row 1.
		TestSupport.click(editor, "Move Up");
		assertSame(banking, rows.getRowByIndex(0));
		assertSame(shipping, rows.getRowByIndex(1));
		assertEquals("Row Editor: row 1", editor.getTitle());
		assertEquals(List.of("Banking", "Shipping"), drawnTopToBottom(gui, "Shipping", "Banking"));

		// Delete on a row with events is refused with a message, and the size stays 5.
		TestSupport.click(editor, "Delete");
		assertTrue(TestSupport.messages.contains("Row Editor: You must delete all timelines and events from the row "
				+ "or move them to another row before you can delete it."));
		assertEquals(5, rows.getSize());

		RowEditor emptyRow = clickRowNumber(gui, 2);
		assertEquals("Row Editor: row 3", emptyRow.getTitle());
		// Keep row empty is set on the empty row and must survive a save and reopen.
		press(emptyRow, "Keep row empty");
		File saved = dir.resolve("rows.json").toFile();
		TestSupport.chooseFile = saved;
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(1).doClick());	// File > Save
		TestSupport.onEdt(() -> gui.openFile(saved));
		assertTrue(rows.getRowByIndex(2).getKeepRowEmpty());
		assertTrue(rows.getRowByIndex(2).isRowEmpty());

		// Sorting orders the rows that have events by their earliest event and keeps the
		// kept-empty row, now last at index 4.
		TestSupport.click(clickRowNumber(gui, 0), "Sort All by Start Date");
		assertEquals(List.of("Shipping", "Great storm", "Banking", "Crash"),
				drawnTopToBottom(gui, "Crash", "Banking", "Great storm", "Shipping"));
		assertTrue(rows.getRowByIndex(4).getKeepRowEmpty());
	}

	@Test
	void editorFollowsItsRowWhenARowIsInsertedAbove() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		RowData rows = gui.getRowData();
		Row banking = rows.getRowByIndex(1);

		RowEditor editor = clickRowNumber(gui, 1);
		TestSupport.click(editor, "Insert");		// above, as the editor opens
		assertTrue(rows.getRowByIndex(1).isRowEmpty());
		// Inserting above puts the empty row at index 1, so the editor's row moves to index 2,
		// shown as row 3.
		assertEquals("Row Editor: row 3", editor.getTitle());
		TestSupport.click(editor, "Move Down");
		// Move Down then takes banking from index 2 to 3.
		assertSame(banking, rows.getRowByIndex(3));

		// a row that holds events cannot be kept empty
		press(editor, "Keep row empty");
		assertFalse(banking.getKeepRowEmpty());
		assertTrue(TestSupport.messages.get(TestSupport.messages.size() - 1).contains("before you can keep it empty"));
	}

	@Test
	void onlyADrawnRowNumberOpensTheEditor() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		Rectangle2D drawn = gui.getRowData().getRowByIndex(0).getNameBounds();
		Preferences p = gui.getPreferences();
		// The first row preference is set false and the other three are left as they are. After
		// painting, no row number is drawn, as the null bounds show.
		TestSupport.onEdt(() -> p.setRowPreferences(false, p.getOptimiseRowsChoice(), p.getRowMinXGap(), p.getRowMinYGap()));
		TestSupport.paint(gui);
		assertNull(gui.getRowData().getRowByIndex(0).getNameBounds());
		// A click where the number used to be must open no editor.
		TestSupport.onEdt(() -> gui.getTimePanel().dispatchEvent(new MouseEvent(gui.getTimePanel(), MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, (int) drawn.getCenterX(), (int) drawn.getCenterY(), 1, false, MouseEvent.BUTTON1)));
		assertNull(TestSupport.window(RowEditor.class));
	}

	@Test
	void moveAndSortNeedTwoRowsAndSortAnEvent() throws Exception {
		RowData empty = new RowData();
		// isRowDataPlusEmpty still holds with one row, while isRowDataEmpty no longer does.
		assertTrue(empty.isRowDataEmpty() && empty.isRowDataPlusEmpty());
		empty.appendRow(new Row());
		assertFalse(empty.isRowDataEmpty());
		assertTrue(empty.isRowDataPlusEmpty());

		cdGUI gui = TestSupport.start();
		File one = dir.resolve("one.csv").toFile();
		Files.writeString(one.toPath(), "Separator;\nevent;GENERAL_EVENT;Alone;Red;1800-01-01;;;;;;;0;\n");
		TestSupport.onEdt(() -> gui.openFile(one));
		RowEditor editor = clickRowNumber(gui, 0);
		// With one row, both moves and the sort are disabled, while Delete stays enabled.
		assertFalse(enabled(editor, "Move Up") || enabled(editor, "Move Down") || enabled(editor, "Sort All by Start Date"));
		assertTrue(enabled(editor, "Delete"));
		TestSupport.click(editor, "Insert");
		// A second row enables moves and sort.
		assertTrue(enabled(editor, "Move Up") && enabled(editor, "Move Down") && enabled(editor, "Sort All by Start Date"));

		File rowsOnly = dir.resolve("rows.json").toFile();
		// Two rows and no events: the moves are enabled, but sorting stays disabled without an
		// event.
		Files.writeString(rowsOnly.toPath(), "{\"CDdata\": {\"events\": [], \"connections\": [], \"rows\": "
				+ "[{\"rowIndex\": 0, \"keepEmpty\": false}, {\"rowIndex\": 1, \"keepEmpty\": false}]}}");
		TestSupport.onEdt(() -> gui.openFile(rowsOnly));
		editor = clickRowNumber(gui, 0);
		assertTrue(enabled(editor, "Move Up"));
		assertFalse(enabled(editor, "Sort All by Start Date"));
	}

	@Test
	void readersMoveAnEventThatCrowdsItsRowToTheNextRowWithRoom() throws Exception {
		cdGUI gui = TestSupport.start();
		File crowded = dir.resolve("crowded.csv").toFile();
		// A and B fit together in row 0. Far asks for row 2, and row 1 is kept empty. C clashes
		// with A and goes past the kept row into Far's row. D clashes with Far and gets a new row.
		Files.writeString(crowded.toPath(), String.join("\n", "Separator;",
				"event;GENERAL_EVENT;A;Red;1800-05-01;;1800-05-10;;;;;0;",
				"event;GENERAL_EVENT;B;Red;1800-05-11;;;;;;;0;",		// a day after A: room with a gap of 1
				"event;GENERAL_EVENT;Far;Red;1900-01-01;;;;;;;2;",
				"row;1;true",
				"event;GENERAL_EVENT;C;Red;1800-05-10;;;;;;;0;",		// on A's last day: past the kept row 1
				"event;GENERAL_EVENT;D;Red;1900-01-01;;;;;;;2;",		// on Far: no row has room
				""));
		TestSupport.onEdt(() -> gui.openFile(crowded));
		RowData rows = gui.getRowData();
		List<String> placed = new ArrayList<>();
		for (int i = 0; i < rows.getSize(); i++) {
			StringBuilder names = new StringBuilder();
			for (Event ev : rows.getRowByIndex(i).getEvents())
				names.append(ev.getName());
			placed.add(names.toString());
		}
		// Each string joins one row's event names in order, and the empty second string is the
		// kept row.
		assertEquals(List.of("AB", "", "FarC", "D"), placed);
	}
}
