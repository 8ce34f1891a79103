/*
 * Checks the model classes directly, without opening a file: event sorting by start and by
 * sequence number, the date extents EventData reports, the real end date of Dates, a row's height
 * above its line, and the move and sort rules of RowData. One program window is started once for
 * the whole class and closed after the last test, because Segment and Row need its Preferences.
 * The small builders make events with only type, name, dates and icon filled in, so each test
 * gives just the values its rule depends on.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dordaNex.CommonData.EventType;

/**
 * The rules that drawing and layout rest on: event order and date extents, row heights, row
 * moves and sorting, and an item's last date.
 */
class ModelRulesTest {

	/**
	 * Shared by every test in the class. It is set once in startProgram and only read for its
	 * Preferences.
	 */
	private static cdGUI gui;

	@BeforeAll
	static void startProgram() {
		gui = TestSupport.start();
	}

	@AfterAll
	static void close() {
		TestSupport.closeAll();
	}

	private static LocalDate d(String iso) {
		return LocalDate.parse(iso);
	}

	private static Event event(EventType type, String name, String start, String end, ImageIcon icon) {
		// A null start or end string stays a null date, which is how untimed and open-ended events
		// are made. The colour is always Red and the remaining fields are null or zero.
		return new Event(type, name, "Red", 0, start == null ? null : d(start), null, end == null ? null : d(end), null,
				icon, null, null);
	}

	private static ImageIcon icon(int size) {
		// A blank square of the given side, so only its size can affect the layout rules tested.
		return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
	}

	@Test
	void eventsSortByStartWithUntimedFirstAndBySequence() {
		EventData data = new EventData();
		Event late = event(EventType.GENERAL_EVENT, "late", "1900-01-01", null, null);
		Event early = event(EventType.TIMELINE, "early", "1800-01-01", "1850-01-01", null);
		Event untimed = event(EventType.UNTIMED, "untimed", null, null, null);
		data.addEvent(late);
		data.addEvent(early);
		data.addEvent(untimed);
		data.sortEventsByStart();
		// The untimed event has no start and comes first, then 1800 before 1900, whatever order
		// the events were added in.
		assertEquals(List.of(untimed, early, late), data.getListOfAllEvents(false));

		Event second = event(EventType.UNTIMED, "b", null, null, null);
		Event first = event(EventType.UNTIMED, "a", null, null, null);
		// The sequence numbers are set in the reverse of list order, so the sort has to swap the
		// two events.
		second.setSequenceNo(2);
		first.setSequenceNo(1);
		List<Event> seq = new java.util.ArrayList<>(List.of(second, first));
		EventData.sortEventsBySequence(seq);
		assertEquals(List.of(first, second), seq);
	}

	@Test
	void dateExtentsSkipHiddenAndUntimedAndIncludeSegments() {
		EventData data = new EventData();
		Event tl = event(EventType.TIMELINE, "tl", "1800-01-01", "1850-01-01", icon(20));
		SegmentList segs = new SegmentList(tl);
		// The segment runs from 1790 to 1860, wider than its timeline's 1800 to 1850, so both
		// extents must come from the segment.
		segs.addSegment(new Segment(gui.getPreferences(), tl, "s", "", "", "", "", d("1790-01-01"), null,
				d("1860-01-01"), null, 1));
		tl.setTlSegmentList(segs);
		Event hidden = event(EventType.GENERAL_EVENT, "hidden", "1700-01-01", "1900-01-01", null);
		// The hidden event spans 1700 to 1900, which would widen both extents if hidden events
		// counted.
		hidden.setShown(false);
		data.addEvent(tl);
		data.addEvent(hidden);
		data.addEvent(event(EventType.UNTIMED, "u", null, null, null));

		DateAndWidth start = data.getEarliestStartDate();
		assertEquals(d("1790-01-01"), start.getDate());
		// The width expected is half the 20-pixel icon plus 5, that is 15.
		assertEquals(20 / 2 + 5, start.getWidth());
		assertEquals(d("1860-01-01"), data.getLatestEndDateWidth().getDate());

		EventData empty = new EventData();
		// With no events at all, the extents fall back to Utils.minDate and Utils.maxDate.
		assertEquals(Utils.minDate, empty.getEarliestStartDate().getDate());
		assertEquals(Utils.maxDate, empty.getLatestEndDateWidth().getDate());
	}

	@Test
	void realEndDateIsTheLatestDateGiven() {
		// The latest non-null date wins: 1805 beats 1800 and 1802, and the null is skipped.
		assertEquals(d("1805-01-01"), new Dates(d("1800-01-01"), d("1805-01-01"), d("1802-01-01"), null).getRealEndDate());
		assertEquals(d("1800-01-01"), new Dates(d("1800-01-01"), null, null, null).getRealEndDate());
		// With every date null the result is null, not a fallback date.
		assertNull(new Dates(null, null, null, null).getRealEndDate());
	}

	@Test
	void rowHeightIsTheTallestOfGapNamesAgesAndIcons() {
		Preferences prefs = gui.getPreferences();
		Row row = new Row();
		// An empty row is exactly as tall as the minimum vertical gap.
		assertEquals(prefs.getRowMinYGap(), row.rowMaxHeightAbove(prefs));

		row.getEvents().add(event(EventType.GENERAL_EVENT, "big", "1800-01-01", null, icon(200)));
		// A 200-pixel icon gives 100 above the line, which is 200 / 2 and larger than the gap.
		assertEquals(100, row.rowMaxHeightAbove(prefs));

		Row hiddenRow = new Row();
		Event hidden = event(EventType.GENERAL_EVENT, "hidden", "1800-01-01", null, icon(200));
		hidden.setShown(false);
		hiddenRow.getEvents().add(hidden);
		// A hidden event's icon counts for nothing, so the row falls back to the gap.
		assertEquals(prefs.getRowMinYGap(), hiddenRow.rowMaxHeightAbove(prefs));
	}

	@Test
	void rowsMoveAtTheirEndsAndSortByEarliestEvent() {
		RowData rows = new RowData();
		Row late = new Row();
		late.getEvents().add(event(EventType.GENERAL_EVENT, "late", "1900-01-01", null, null));
		Row empty = new Row();
		Row early = new Row();
		early.getEvents().add(event(EventType.GENERAL_EVENT, "early", "1800-01-01", null, null));
		rows.appendRow(late);
		rows.appendRow(empty);
		rows.appendRow(early);

		// Moving the top row up leaves it at 0. Moving row 2 up returns its new index, 1, where
		// early now sits.
		assertEquals(0, rows.moveUp(0));
		assertEquals(1, rows.moveUp(2));
		assertSame(early, rows.getRowByIndex(1));
		// The last row (now the empty one) cannot move down, so 2 comes back. Row 1 then moves
		// down to 2, taking early with it.
		assertEquals(2, rows.moveDown(2));
		assertEquals(2, rows.moveDown(1));
		assertSame(early, rows.getRowByIndex(2));

		// Rows sort by their earliest event, 1800 before 1900, and the row with no event goes
		// last.
		rows.sortRows();
		assertSame(early, rows.getRowByIndex(0));
		assertSame(late, rows.getRowByIndex(1));
		assertSame(empty, rows.getRowByIndex(2));
	}
}
