/*
 * Opens the full sample model, opens the Summary Report window and checks its HTML. The checks
 * cover the order of sections and items in the text, balanced tags and resolvable internal links,
 * scrolling to a heading from the contents, and Export to a file or folder. They also check that
 * each Reports preference takes out its own part of the report. html rebuilds the report and
 * strips its build time, so two builds can be compared as strings. faults is the structural check
 * repeated after every preference change.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reports > Summary Report of an opened model: what it lists, its links, Export and the Reports
 * preferences.
 */
class SummaryReportTest {

	@TempDir
	Path dir;

	/**
	 * Set by openReport, so tests can reach the model's preferences, events and file name.
	 */
	private cdGUI gui;

	@AfterEach
	void close() {
		TestSupport.closeAll();
	}

	/** Opens the model with every kind of item, then Reports > Summary Report. */
	private ReportSummary openReport() throws Exception {
		gui = SaveModelTest.openFull(dir);
		// The report window is created during the click, so window can find it as soon as the
		// click returns.
		TestSupport.onEdt(() -> gui.getJMenuBar().getMenu(2).getItem(0).doClick());	// Reports > Summary Report
		return TestSupport.window(ReportSummary.class);
	}

	/** The report built now, without the time it was built at. */
	private static String html(ReportSummary report) {
		// Removes everything from "File written at" up to the next tag, so reports built at
		// different moments compare equal.
		return TestSupport.onEdt(report::getSummaryHTML).replaceFirst("File written at [^<]*", "");
	}

	/** A tag closed out of order or never closed, and each internal link whose anchor is missing. */
	static List<String> faults(String html) {
		// Keeps a stack of open tag names, and each closing tag must match the top of the stack.
		// For "<p><b></p>", </p> pops b and adds "</p> at 6", then p remains and "unclosed [p]" is
		// added.
		List<String> faults = new ArrayList<>();
		Deque<String> open = new ArrayDeque<>();
		Matcher tag = Pattern.compile("<(/?)(\\w+)[^>]*>").matcher(html);
		while (tag.find()) {
			String name = tag.group(2).toLowerCase();
			// These tags are written without a closing tag, so they never enter the stack.
			if (name.equals("br") || name.equals("meta"))
				continue;
			// An empty first group marks an opening tag. On an empty stack, poll returns null, so
			// a stray closing tag is always a fault.
			if (tag.group(1).isEmpty())
				open.push(name);
			else if (!name.equals(open.poll()))
				faults.add("</" + name + "> at " + tag.start());
		}
		if (!open.isEmpty())
			faults.add("unclosed " + open);
		Set<String> anchors = new HashSet<>();
		// Anchors are taken from name attributes preceded by a space, and every "#" link must name
		// one of them.
		Matcher m = Pattern.compile(" name=\"([^\"]*)\"").matcher(html);
		while (m.find())
			anchors.add(m.group(1));
		m = Pattern.compile("href=\"#([^\"]*)\"").matcher(html);
		while (m.find())
			if (!anchors.contains(m.group(1)))
				faults.add("no anchor for #" + m.group(1));
		return faults;
	}

	@Test
	void summaryReportListsEveryKindOfItem() throws Exception {
		ReportSummary report = openReport();
		assertEquals("Summary Report of " + gui.getOpenFile(), report.getTitle());

		// Strips all tags, so headings and their items meet on plain lines. For example, "First
		// line" and "Second line" join up where a line break tag was removed.
		String text = html(report).replaceAll("<[^>]*>", "");
		// Each part is searched for only after the end of the previous match, so the parts must
		// appear in exactly this order. A failure shows the text matched so far.
		int at = 0;
		for (String part : new String[] { "Contents", "Introduction", "Untimed Events", "Timelines", "Events",
				"Connections", "Statistics",
				"Introduction\nFirst lineSecond line",
				"Untimed Events\nUntimed: Guild charter", "Untimed: Trade routes",
				"Timelines\nTimeline: Banking", "Earliest Start: 1710-03-01 Latest Start: 1712-01-01",
				"Segments: \nLoans", "Timeline Events\nBank opens", "Shipping to Banking (1) From Timeline: Shipping",
				"Timeline: Shipping", "Ship repairs\nStart: 1720-01-01\nEnd:1725-12-31", "Timeline Events\nFleet sails",
				"Events\nTimeline Event: Bank opens", "General Event: Crash", "Timeline Event: Fleet sails",
				"General Event: Great storm", "General Event: Treaty",
				"Connections\nConnection: Crash to Banking (2)", "From: General Event: Crash",
				"To: Timeline: Banking\nDate: 1721-01-01", "Connection: Shipping to Banking (1)",
				"From: Timeline: Shipping\nDate: 1715-01-01\nTo: Timeline: Banking\nDate: 1716-01-01",
				"Statistics\n2 untimed events.\n2 timelines.\n5 events.\n2 connections." }) {
			int found = text.indexOf(part, at);
			assertTrue(found >= 0, part + " after " + text.substring(0, at));
			at = found + part.length();
		}
	}

	@Test
	void contentsLinkScrollsToItsSectionAndExportWritesTheReport() throws Exception {
		ReportSummary report = openReport();
		// The full report must have balanced tags and an anchor for every contents link before
		// anything else is checked.
		assertEquals(List.of(), faults(html(report)));

		// a click on "Timelines" in the contents puts that heading at the top of the pane
		JEditorPane pane = TestSupport.find(report, JEditorPane.class);
		TestSupport.onEdt(() -> {
			// Lays out the pane first, otherwise it has no size yet and scrolling to the heading
			// has no effect.
			report.validate();
			// The event carries only the description "#toc_Timelines" and a null URL, as an
			// in-page link does, and the report's listener must handle it.
			pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "#toc_Timelines"));
		});
		// The caret must sit on the heading text; 9 is the length of "Timelines".
		assertEquals("Timelines", TestSupport.onEdt(() -> pane.getDocument().getText(pane.getCaretPosition(), 9)));
		Rectangle heading = TestSupport.onEdt(() -> pane.modelToView2D(pane.getCaretPosition()).getBounds());
		Rectangle seen = TestSupport.onEdt(pane::getVisibleRect);
		// A y above zero shows the pane really scrolled; the equality then shows the heading is at
		// the very top of the view.
		assertTrue(seen.y > 0);
		assertEquals(heading.y, seen.y);

		// Export writes the report to the file chosen
		File file = dir.resolve("report.html").toFile();
		TestSupport.chooseFile = file;
		TestSupport.click(report, "Export");
		String written = Files.readString(file.toPath());
		// The exported file must hold the same HTML the window shows, apart from its build time.
		assertEquals(html(report), written.replaceFirst("File written at [^<]*", ""));

		// and keeps a file that exists when the user answers No
		Files.writeString(file.toPath(), "kept");
		// The existing file gets the overwrite prompt, and No must leave its content untouched.
		TestSupport.answer = JOptionPane.NO_OPTION;
		TestSupport.click(report, "Export");
		assertTrue(TestSupport.messages.contains("New output file already exists. Do you want to overwrite it?"));
		assertEquals("kept", Files.readString(file.toPath()));
	}

	@Test
	void exportOpensAChosenFolderAndTellsOfAFailedWrite() throws Exception {
		ReportSummary report = openReport();
		File folder = dir.resolve("reports").toFile();
		folder.mkdir();
		TestSupport.exportOpensFolderAndTellsOfAFullDisk(report, folder);
	}

	@Test
	void eachReportsPreferenceChangesItsPart() throws Exception {
		ReportSummary report = openReport();
		Preferences p = gui.getPreferences();

		// each switched off drops its part, and leaves no link without its anchor
		Map<String, Consumer<Boolean>> parts = new LinkedHashMap<>();
		// Keeps insertion order. Each key is a marker that must be present with its setting on and
		// absent with it off.
		parts.put("name=\"toc_Introduction\"", p::setSummaryIntro);
		parts.put("<h4>Description</h4>", p::setSummaryDescription);
		parts.put("<h4>Links</h4>", p::setSummaryLinks);
		parts.put("<h4>Tags</h4>", p::setSummaryTags);
		parts.put("<h4>Icon", p::setSummaryIcons);
		parts.put("<h4>Timeline Events</h4>", p::setSummaryTlEventList);
		parts.put("Connection", p::setSummaryConnections);
		parts.put("Statistics", p::setSummaryStats);
		String all = html(report);
		parts.forEach((part, setting) -> {
			assertTrue(all.contains(part), part);
			// Each setting is turned back on straight away, so every later part is checked with
			// all other settings on.
			TestSupport.onEdt(() -> setting.accept(false));
			String without = html(report);
			TestSupport.onEdt(() -> setting.accept(true));
			assertFalse(without.contains(part), part);
			// With a section removed, its contents entry must go too, or the check reports a link
			// with no anchor.
			assertEquals(List.of(), faults(without), part);
		});

		// omit empty off gives every item every heading: 2 untimed, 2 timelines, 5 events, 2 connections
		assertEquals(2, all.split("<h4>Description</h4>", -1).length - 1);
		TestSupport.onEdt(() -> p.setSummaryOmitEmpty(false));
		// 11 is 2 untimed, 2 timelines, 5 events and 2 connections, each now given the heading.
		assertEquals(11, html(report).split("<h4>Description</h4>", -1).length - 1);

		// apply filter leaves out what the filter hides, and says the numbers are not filtered
		TestSupport.onEdt(() -> gui.getInput().getEventData().getEventByName("Treaty").setShown(false));
		// A hidden event still appears while the filter setting is off.
		assertTrue(html(report).contains("name=\"ev_Treaty\""));
		TestSupport.onEdt(() -> p.setSummaryFilter(true));
		String filtered = html(report);
		assertFalse(filtered.contains("name=\"ev_Treaty\""));
		// The statistics still count 5 events although Treaty is hidden, and the note says so.
		assertTrue(filtered.contains("Note: numbers are unfiltered.<br>\n2 untimed events.<br>\n2 timelines.<br>\n5 events."));
	}
}
