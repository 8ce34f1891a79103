/*
 * Drives File > Convert Files… and cdGUI.convertFiles over files written into a JUnit temporary
 * folder. It then checks three things: the backup folder, the rewritten header and connect lines,
 * and the coloured lines of the log window. Each test starts the GUI through TestSupport, and
 * logAll switches logging to All first where green per-line output is checked. The log is read as
 * HTML text and matched by its class attribute and leading words. The @AfterEach hook closes every
 * window, so no test sees another's log or messages.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Convert Files… through FileConverter: backup, rewritten version lines and connect lines,
 * and the files it refuses.
 */
class ConvertFilesTest {

	/**
	 * A new folder for each test. The backup folder appears inside it, beside the converted files,
	 * so listing this folder finds it.
	 */
	@TempDir
	Path dir;

	/** A version 1 file, and an 18-field connect line. */
	private static final String OLD = "Separator;\n// Version  1\n"
			+ "event;GENERAL_EVENT;Great storm;Red;1703-11-26;;;;;;;0;\n"
			+ "connect;Storm damage;old;3;Red;Great storm;1703-11-26;;Shipping;1704-01-01;;WAVY;PLAIN;true;false;false;0.1;0.2\n";

	@AfterEach
	void close() {
		// Closes the windows after each test, so a log window or message left by one test is not
		// read by the next.
		TestSupport.closeAll();
	}

	/** Edit > Preferences…, Files: logging All, then OK, so the log window stays open. */
	private static void logAll(cdGUI gui) {
		// The radio button is selected before OK is pressed. Tests that skip this call run with
		// the logging called Errors only, under which a run of clean files leaves the log empty.
		TestSupport.onEdt(() -> radio(gui.getPreferences(), "All").setSelected(true));
		TestSupport.click(gui.getPreferences(), "OK");
	}

	private static JRadioButton radio(Component c, String text) {
		// The text is put first in equals, so a button without text gives false instead of
		// throwing.
		return TestSupport.find(c, JRadioButton.class, r -> text.equals(r.getText()));
	}

	/** Whether a line of the log windows, in this colour, starts with this text (the pane wraps lines). */
	private static boolean logged(String colour, String text) {
		// Collapsing every run of whitespace to one space lets a match cross the pane's wrapping.
		// The expected form is, for example, class="red"> First line of input file must be
		// Separator.
		return TestSupport.logText().replaceAll("\\s+", " ").contains("class=\"" + colour + "\"> " + text);
	}

	private File write(String name, String text) throws Exception {
		// The name may hold a subfolder, as in run0/clean.csv; that folder must already exist.
		File f = dir.resolve(name).toFile();
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	void oldFileIsBackedUpAndConverted() throws Exception {
		cdGUI gui = TestSupport.start();
		logAll(gui);
		File old = write("old.csv", OLD);

		TestSupport.chooseFile = old;
		// chooseFile is set before the click, so the conversion started from the menu is given old
		// as its file.
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(4).doClick());	// File > Convert Files…

		// Exactly one folder named preConvert_ followed by fourteen digits must appear, and it
		// must hold the file as it was before.
		File[] backups = dir.toFile().listFiles((d, name) -> name.matches("preConvert_\\d{14}"));
		assertEquals(1, backups.length);
		assertEquals(OLD, Files.readString(backups[0].toPath().resolve("old.csv")));
		List<String> lines = Files.readAllLines(old.toPath());
		assertEquals("// Version 09", lines.get(1));
		assertTrue(lines.get(2).startsWith("// File converted from version 1 at "), lines.get(2));
		String connect = "connect;Storm damage;false;false;true;false;false;false;Red;Great storm;1703-11-26;;Shipping;1704-01-01;;WAVY;PLAIN;true;false;false;0.1;0.2";
		assertEquals(connect, lines.get(4));
		// With logging at All, the converted line is logged in green after its line number, 4.
		assertTrue(logged("green", "4 " + connect), TestSupport.logText());
	}

	@Test
	void filesThatBreakARuleAreLeftUnchangedAndTheRestAreConverted() throws Exception {
		cdGUI gui = TestSupport.start();
		logAll(gui);
		// Each entry breaks a rule: no Separator first line, a Version line without a number, and
		// a number with letters. The fourth file breaks two rules, name position 7 and a
		// five-field connect line, and both are logged.
		String[] bad = {
				"event;GENERAL_EVENT;Alone;Red;1800-01-01;;;;;;;0;\n// Version  1\n",
				"Separator;\n// Version\n",
				"Separator;\n// Version 1x\n",
				OLD.replace(";old;3;", ";old;7;") + "connect;Short;old;3;Red\n" };
		// files[0] is never written, so copying it fails. The last file has a single space before
		// the 1, so "// Version 1" must convert as well.
		File[] files = new File[bad.length + 2];	// last, a version 1 file as written with one space
		files[0] = dir.resolve("missing.csv").toFile();
		for (int i = 0; i < bad.length; i++)
			files[i + 1] = write("bad" + i + ".csv", bad[i]);
		files[files.length - 1] = write("old.csv", OLD.replace("  1", " 1"));

		// Called directly instead of through the menu, so several files go through one run.
		TestSupport.onEdt(() -> gui.convertFiles(files));

		assertTrue(logged("red", "Error copying input file " + files[0]), TestSupport.logText());
		assertTrue(logged("red", "First line of input file must be Separator"));
		assertTrue(logged("red", "Second line must be Version."));
		assertTrue(logged("red", "Error in file version number"));
		assertTrue(logged("red", "Converter: Invalid Connection Name Position 7"));
		assertTrue(logged("red", "connection line not of length 18."));
		// Every refused file is left exactly as written, while the clean file after them is still
		// converted.
		for (int i = 0; i < bad.length; i++)
			assertEquals(bad[i], Files.readString(files[i + 1].toPath()));
		assertEquals("// Version 09", Files.readAllLines(files[files.length - 1].toPath()).get(1));
		assertTrue(logged("green", "4 connect;Storm damage;false;false;true"));
	}

	/** Logging "Errors only": a refusal keeps the one log window of the run on screen, in either order. */
	@Test
	void aRefusalBesideACleanFileStaysOnScreen() throws Exception {
		cdGUI gui = TestSupport.start();
		String refused = "Separator;\nVersion 1\n";
		// The third folder, run2, serves the all-clean run after this loop.
		for (int order = 0; order < 3; order++)	// each run in its own folder, for its own backup folder
			Files.createDirectory(dir.resolve("run" + order));
		for (int order = 0; order < 2; order++) {
			File clean = write("run" + order + "/clean.csv", OLD), bad = write("run" + order + "/bad.csv", refused);
			// Order 0 puts the clean file first and order 1 puts the refused file first; the log
			// must stay on screen either way.
			File[] files = order == 0 ? new File[] { clean, bad } : new File[] { bad, clean };
			TestSupport.onEdt(() -> gui.convertFiles(files));
			assertTrue(logged("red", "Second line must be Version."), "order " + order + ": " + TestSupport.logText());
			LogScrollPane log = TestSupport.window(LogScrollPane.class);
			assertTrue(TestSupport.onEdt(log::isShowing));
			assertEquals(refused, Files.readString(bad.toPath()));
			TestSupport.onEdt(log::dispose);
		}
		File[] clean = { write("run2/a.csv", OLD), write("run2/b.csv", OLD) };
		TestSupport.onEdt(() -> gui.convertFiles(clean));
		// Under Errors only, with no refusal, the log text is empty.
		assertEquals("", TestSupport.logText());	// every file clean: the log is closed
	}

	@Test
	void logExportOpensAChosenFolderAndTellsOfAFailedWrite() throws Exception {
		cdGUI gui = TestSupport.start();
		File bad = write("bad.csv", "Separator;\nVersion 1\n");
		TestSupport.onEdt(() -> gui.convertFiles(new File[] { bad }));
		// One refused file is enough to leave the log window open, so its export can be tried
		// against the temporary folder.
		TestSupport.exportOpensFolderAndTellsOfAFullDisk(TestSupport.window(LogScrollPane.class), dir.toFile());
	}

	@Test
	void newerFileAndMissingBackupFolderAreRefused() throws Exception {
		cdGUI gui = TestSupport.start();
		File newer = write("newer.csv", "Separator;\n// Version 10\n");	// above the program's 09
		TestSupport.onEdt(() -> gui.convertFiles(new File[] { newer }));
		assertTrue(logged("red", "File version 10"), TestSupport.logText());
		assertEquals("Separator;\n// Version 10\n", Files.readString(newer.toPath()));

		// The folder "gone" is never made, so no backup folder can be created beside the file.
		// That failure is shown as a message, not in the log.
		File elsewhere = dir.resolve("gone").resolve("old.csv").toFile();
		TestSupport.onEdt(() -> gui.convertFiles(new File[] { elsewhere }));
		assertTrue(TestSupport.messages.stream().anyMatch(m -> m.startsWith("Convert Files: Error creating backup directory")),
				TestSupport.messages.toString());
	}
}
