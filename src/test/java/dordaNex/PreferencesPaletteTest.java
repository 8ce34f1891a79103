/*
 * Drives the Preferences dialog of a running program: fonts through its combo boxes and Apply, and
 * the colour palette through New, Edit, Delete and the modal PaletteEditor. Because the editor is
 * modal, its opener is posted with invokeLater and the test thread polls until the editor shows,
 * then fills it in and presses OK. Results are checked in the palette, in the items that use a
 * colour, in drawn name bounds and in the saved JSON. That includes what Cancel, closing the
 * window and Defaults give back.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit > Preferences…: fonts and the colour palette, with the modal PaletteEditor answered here.
 */
class PreferencesPaletteTest {

	@TempDir
	Path dir;

	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	private static Preferences openPreferences(cdGUI gui) {
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(1).getItem(0).doClick());	// Edit > Preferences…
		Preferences prefs = gui.getPreferences();
		// gui.getPreferences() is itself the dialog, so the object returned holds the settings the
		// tests read and is also the window they click.
		assertTrue(TestSupport.onEdt(prefs::isShowing));
		return prefs;
	}

	/** Runs what opens the modal PaletteEditor later on the event thread, and waits for the editor. */
	private static PaletteEditor editor(Runnable opener) throws InterruptedException {
		// invokeLater is used rather than onEdt because showing a modal dialog blocks the call
		// that shows it, so waiting for the opener would never return.
		SwingUtilities.invokeLater(opener);
		// Polls every 50 ms for up to 10 seconds before failing.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// The window list is read on the event thread, like all other Swing state here.
			PaletteEditor ed = TestSupport.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof PaletteEditor && w.isShowing())
						return (PaletteEditor) w;
				return null;
			});
			if (ed != null)
				return ed;
			Thread.sleep(50);
		}
		throw new AssertionError("no PaletteEditor opened");
	}

	/** Fills in the editor and presses its OK; true when the editor closed. */
	private static boolean accept(PaletteEditor ed, String name, Color colour) {
		// The name and colour go in before OK. A null colour leaves the chooser's prefilled colour
		// as it is.
		TestSupport.onEdt(() -> {
			TestSupport.find(ed, JTextField.class).setText(name);
			if (colour != null)
				TestSupport.find(ed, JColorChooser.class).setColor(colour);
			TestSupport.button(ed, "OK").doClick();
		});
		TestSupport.onEdt(() -> {});	// the Preferences handler has finished after this
		// If the editor is still showing after OK, it refused the input.
		return !TestSupport.onEdt(ed::isShowing);
	}

	private static void select(JTable table, String name) {
		// Selects each row whose first column equals the name; if no row matches, the selection is
		// left unchanged.
		TestSupport.onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (table.getValueAt(r, 0).equals(name))
					table.setRowSelectionInterval(r, r);
		});
	}

	private static JComboBox<?> comboWith(Component c, String item) {
		// The dialog has several combo boxes, so the one needed is found by an item it holds.
		return TestSupport.find(c, JComboBox.class, box -> {
			for (int i = 0; i < box.getItemCount(); i++)
				if (item.equals(box.getItemAt(i)))
					return true;
			return false;
		});
	}

	@Test
	void colourAddedAndRenamedInPreferencesIsSavedWithTheModel() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		Preferences prefs = openPreferences(gui);
		JTable table = TestSupport.find(prefs, JTable.class);

		// After New, the new colour is the selected table row.
		assertTrue(accept(editor(() -> TestSupport.button(prefs, "New").doClick()), "Teal", new Color(0, 128, 128)));
		assertEquals("Teal", TestSupport.onEdt(() -> table.getValueAt(table.getSelectedRow(), 0)));

		// a double click on a row edits its colour, prefilled
		select(table, "Blue");
		PaletteEditor ed = editor(() -> {
			Rectangle cell = table.getCellRect(table.getSelectedRow(), 0, true);
			// A click count of 2 at a point inside the selected cell acts as the double click.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 5, cell.y + 5, 2, false));
		});
		assertEquals("Blue", TestSupport.onEdt(() -> TestSupport.find(ed, JTextField.class).getText()));
		assertTrue(accept(ed, "Sea", null));
		// The rename reaches the events that use the colour even before the dialog's OK.
		assertEquals("Sea", gui.getInput().getEventData().getEventByName("Crash").getColor());
		TestSupport.click(prefs, "OK");
		assertFalse(TestSupport.onEdt(prefs::isShowing));

		File saved = dir.resolve("saved.json").toFile();
		TestSupport.chooseFile = saved;
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(2).doClick());	// File > Save As…
		JSONObject model = new JSONObject(Files.readString(saved.toPath())).getJSONObject("CDdata");
		List<String> palette = new ArrayList<>();
		JSONArray colours = model.getJSONObject("settings").getJSONArray("settingPaletteColour");
		for (int i = 0; i < colours.length(); i++)
			palette.add(colours.getJSONObject(i).getString("name") + " " + colours.getJSONObject(i).getString("colourRGB"));
		// Sea keeps Blue's value #1144cc, so only the name changed. Teal is saved as #008080, from
		// (0, 128, 128).
		assertTrue(palette.contains("Teal #008080") && palette.contains("Sea #1144cc") && !palette.contains("Blue #1144cc"),
				palette.toString());
		JSONArray events = model.getJSONArray("events");
		for (int i = 0; i < events.length(); i++)
			if (events.getJSONObject(i).getString("name").equals("Crash"))
				assertEquals("Sea", events.getJSONObject(i).getString("colour"));
	}

	@Test
	void appliedFontsRedrawTheDiagramAndEachItemKeepsItsStyle() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		Preferences prefs = openPreferences(gui);
		Event crash = gui.getInput().getEventData().getEventByName("Crash");
		// The height of Crash's drawn name before the font change, the measure for the redraw.
		double before = TestSupport.onEdt(() -> crash.getNameBounds().getHeight());
		JComboBox<?> item = comboWith(prefs, "Time Axis");
		JComboBox<?> size = comboWith(prefs, "72");

		// looking at another item's font changes nothing of it (the time axis is bold italic)
		TestSupport.onEdt(() -> item.setSelectedItem("Time Axis"));
		TestSupport.click(prefs, "Apply");
		assertTrue(prefs.getTimeAxisTypeface().isBold() && prefs.getTimeAxisTypeface().isItalic());

		TestSupport.onEdt(() -> item.setSelectedItem("Event Names"));
		TestSupport.onEdt(() -> size.setSelectedItem("24"));
		TestSupport.click(prefs, "Apply");
		assertEquals(24, prefs.getEventNameTypeface().getSize());
		assertFalse(prefs.getEventNameTypeface().isItalic());
		// The redraw can come after Apply returns, so the height is polled for up to 5 seconds.
		long end = System.currentTimeMillis() + 5000;
		while (TestSupport.onEdt(() -> crash.getNameBounds().getHeight()) <= before && System.currentTimeMillis() < end)
			Thread.sleep(50);
		// Size 24 must make the name at least 1.5 times as tall as before.
		assertTrue(TestSupport.onEdt(() -> crash.getNameBounds().getHeight()) > before * 1.5);
	}

	@Test
	void okKeepsTheFontsReadFromTheFile() throws Exception {
		// openFull loads a model with its fonts set. Pressing OK without edits must leave the
		// saved model text unchanged.
		cdGUI gui = SaveModelTest.openFull(dir);
		String before = SaveModelTest.model(gui);
		TestSupport.click(openPreferences(gui), "OK");
		assertEquals(before, SaveModelTest.model(gui));
	}

	@Test
	void paletteEditsAreRefusedWhereTheRulesSaySo() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		Preferences prefs = openPreferences(gui);
		JTable table = TestSupport.find(prefs, JTable.class);

		// an empty name and a name that another colour holds are refused, and the editor stays open
		PaletteEditor ed = editor(() -> TestSupport.button(prefs, "New").doClick());
		// A name of only spaces counts as empty.
		assertFalse(accept(ed, "  ", Color.CYAN));
		assertFalse(accept(ed, "Red", Color.CYAN));
		assertEquals(List.of("The color name cannot be empty.", "The palette already has a color named Red."),
				TestSupport.messages);
		TestSupport.click(ed, "Cancel");
		// After Cancel nothing is added, and the palette still holds 8 colours.
		assertEquals(8, prefs.getPalette().getSize());
		// a colour keeps its own name
		select(table, "Red");
		// Editing Red under its own name is not a clash with itself, so only its colour changes.
		assertTrue(accept(editor(() -> TestSupport.button(prefs, "Edit").doClick()), "Red", Color.CYAN));
		assertEquals(Color.CYAN, prefs.getPalette().getColorByName("Red"));

		// a colour in use is not deleted, and its users are listed; one not in use is
		TestSupport.messages.clear();
		select(table, "Blue");
		TestSupport.click(prefs, "Delete");
		assertTrue(prefs.getPalette().paletteColorExists("Blue"));
		// The first message lists each user of Blue on its own line. Segments also name their part
		// and their timeline.
		String users = TestSupport.messages.get(0);
		for (String user : new String[] { "Event Trade routes", "Event Shipping", "Event Crash",
				"Segment foreground Loans of timeline Banking", "Connection Panic" })
			assertTrue(users.contains("\n" + user + "\n"), users);
		select(table, "A missing");
		TestSupport.click(prefs, "Delete");
		assertFalse(prefs.getPalette().paletteColorExists("A missing"));

		// the last colour is not deleted
		File one = dir.resolve("one.csv").toFile();
		// A model whose palette is the single colour Only. With it loaded, Delete on the last
		// colour is refused.
		Files.writeString(one.toPath(), "Separator;\nprefs;palette;Only;#000000\n");
		TestSupport.onEdt(() -> gui.openFile(one));
		TestSupport.messages.clear();
		TestSupport.click(prefs, "Delete");
		assertEquals(List.of("You cannot delete the last colour"), TestSupport.messages);
		assertEquals(1, prefs.getPalette().getSize());
	}

	/** Renames Blue, used by events, a segment and a connection, and then Sand again. */
	private static void renameBlueTwice(Preferences prefs) throws InterruptedException {
		// Blue becomes Sand and then Sand becomes Dune, so Cancel must undo two renames in a row.
		select(TestSupport.find(prefs, JTable.class), "Blue");
		assertTrue(accept(editor(() -> TestSupport.button(prefs, "Edit").doClick()), "Sand", null));
		assertTrue(accept(editor(() -> TestSupport.button(prefs, "Edit").doClick()), "Dune", null));
	}

	@Test
	void cancelAndClosingGiveTheItemsBackTheirColourNamesAndApplyKeepsTheRename() throws Exception {
		cdGUI gui = TestSupport.open("model.csv", dir);
		String before = SaveModelTest.model(gui);
		Preferences prefs = openPreferences(gui);
		renameBlueTwice(prefs);
		TestSupport.click(prefs, "Cancel");
		// Cancel gives every item its old colour name back, so the model text is unchanged.
		assertEquals(before, SaveModelTest.model(gui));

		openPreferences(gui);
		renameBlueTwice(prefs);
		TestSupport.onEdt(() -> prefs.dispatchEvent(new WindowEvent(prefs, WindowEvent.WINDOW_CLOSING)));
		assertEquals(before, SaveModelTest.model(gui));

		openPreferences(gui);
		renameBlueTwice(prefs);
		TestSupport.click(prefs, "Apply");
		TestSupport.click(prefs, "Cancel");
		// After Apply the rename survives Cancel, and the model text differs only by Dune in place
		// of Blue.
		assertEquals(before.replace(" Blue ", " Dune "), SaveModelTest.model(gui));
		assertTrue(prefs.getPalette().paletteColorExists("Dune"));
	}

	@Test
	void cancelAndClosingRestoreTheFieldsAndDefaultsResetsThem() throws Exception {
		cdGUI gui = TestSupport.start();
		Preferences prefs = openPreferences(gui);
		assertTrue(accept(editor(() -> TestSupport.button(prefs, "New").doClick()), "Teal", new Color(0, 128, 128)));
		TestSupport.click(prefs, "Cancel");
		assertFalse(prefs.getPalette().paletteColorExists("Teal"));

		// The first spinner found is the left margin, whose default is 50.
		JSpinner left = TestSupport.find(prefs, JSpinner.class);	// the left margin
		TestSupport.onEdt(() -> left.setValue(80));
		TestSupport.onEdt(() -> prefs.dispatchEvent(new WindowEvent(prefs, WindowEvent.WINDOW_CLOSING)));
		assertFalse(TestSupport.onEdt(prefs::isShowing));
		// Closing the window restores the field to the value it had when the dialog opened.
		assertEquals(50, TestSupport.onEdt(left::getValue));

		openPreferences(gui);
		JCheckBox curved = TestSupport.find(prefs, JCheckBox.class, b -> b.getText().equals("Curved Lines"));
		TestSupport.onEdt(() -> left.setValue(80));
		TestSupport.onEdt(() -> curved.setSelected(true));
		TestSupport.click(prefs, "Apply");
		assertEquals(80, prefs.getMarginLeft());
		// Defaults resets only the fields; the applied margin stays 80.
		TestSupport.click(prefs, "Defaults");
		assertEquals(50, TestSupport.onEdt(left::getValue));
		assertFalse(TestSupport.onEdt(curved::isSelected));
		assertEquals(80, prefs.getMarginLeft());
		TestSupport.click(prefs, "Cancel");
		// Cancel brings the fields back to the applied 80, not to the defaults shown.
		assertEquals(80, TestSupport.onEdt(left::getValue));
	}
}
