/*
 * Keeps the diagram's rows as an ordered list and provides the operations that change them:
 * insert, append, remove, swap with a neighbour and a stable sort by earliest date. Events are
 * placed by addEventToRow, which walks down from a chosen row, tests each row with fitsInRow
 * against the required day gap, and appends a new row when none fits. Indexes are list positions,
 * so every insert, remove, move or sort changes the index that other code holds for a row. toJSON
 * writes only each row's position and keep-empty flag.
 */
package dordaNex;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONWriter;

// --------------------------------------------------------------------
// RowData class: the rows of the diagram, top to bottom
// --------------------------------------------------------------------
//   Attributes:
//     List<Row> rows: the rows, index 0 at the top
//   The one RowData lives as long as the main window; it is emptied with removeRow, never replaced.

class RowData 
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private List<Row> rows;				// the rows, top to bottom

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	public RowData()
	{
		rows = new ArrayList<Row>();
	}

	// ---------------------------------------------------------------
	// Mutators and accessors
	// ---------------------------------------------------------------
	public int getSize()
	{
		return rows.size();
	}

	public Row getRowByIndex(int idx)
	{
		// Throws IndexOutOfBoundsException, as List.get does, when idx is negative or not below
		// getSize.
		return rows.get(idx);
	}

	// method for inserting a row at an index; the rows from that index on move down one
	public void insertRow(Row r, int idx)
	{
		// idx may equal getSize, which appends; a larger index throws.
		rows.add(idx, r);
	}

	// method for adding a row at the bottom
	public void appendRow(Row r)
	{
		rows.add(r);
	}

	// method for removing a row; the rows below it move up one
	public void removeRow(int idx)
	{
		rows.remove(idx);
	}

	// method for swapping a row with the one above; returns the row's new index
	public int moveUp(int idx)
	{
		// The top row cannot move up, so it stays where it is.
		if (idx <= 0 || idx >= rows.size())
			return idx;
		// Example with three rows: moveUp(2) swaps rows 1 and 2 and returns 1, while moveUp(0)
		// returns 0 and changes nothing.
		Row tmp = rows.get(idx - 1);
		rows.set(idx - 1, rows.get(idx));
		rows.set(idx, tmp);
		return idx - 1;
	}

	// method for swapping a row with the one below; returns the row's new index
	public int moveDown(int idx)
	{
		// The bottom row cannot move down, so it stays where it is.
		if (idx < 0 || idx >= rows.size() - 1)
			return idx;
		// Example with three rows: moveDown(0) returns 1, and moveDown(2) returns 2 unchanged
		// because 2 is not below the size minus one.
		Row tmp = rows.get(idx + 1);
		rows.set(idx + 1, rows.get(idx));
		rows.set(idx, tmp);
		return idx + 1;
	}

	// method for sorting the rows by their earliest dates
	public void sortRows()
	{
		// Row.getEarliestDate gives LocalDate.MAX for a row without events, so empty rows go to
		// the bottom. The sort is stable: rows with equal dates keep their order.
		rows.sort(Comparator.comparing(Row::getEarliestDate));
	}

	// method for checking whether there are no rows at all
	public boolean isRowDataEmpty()
	{
		return rows.isEmpty();
	}

	// method for checking whether there are no rows, or only rows without events
	public boolean isRowDataPlusEmpty()
	{
		// Zero rows also give true, since the loop then never runs.
		for (int i=0; i<rows.size(); i++)
		{
			if (!rows.get(i).isRowEmpty())
				return false;
		}
		return true;
	}

	/**
	 * Adds a timeline or general event to the given row if it keeps at least minXGap days from
	 * every event already there; otherwise to the first row below where it does, or to a new row
	 * at the bottom. Rows kept empty are passed over. The row must exist. Returns the index of
	 * the row used.
	 */
	public int addEventToRow(Event ev, int minXGap, int row)
	{
		// Example: with rows 0 to 2, row 1 kept empty and the event clashing in row 2, a call with
		// row 1 skips both rows, appends row 3 and returns 3. A row equal to getSize goes straight
		// to the append.
		int idx = row;
		while (idx < rows.size())
		{
			Row r = rows.get(idx);
			if (!r.getKeepRowEmpty() && fitsInRow(ev, minXGap, r))
				break;
			idx++;
		}
		// Reaching the end means no row fits, so the new empty row at index idx takes the event.
		if (idx == rows.size())
			appendRow(new Row());
		rows.get(idx).getEvents().add(ev);
		return idx;
	}

	// method for checking whether an event keeps at least minXGap days from all events in a row
	private boolean fitsInRow(Event ev, int minXGap, Row r)
	{
		LocalDate evStart = ev.getDates().getEarlyStartDate();
		LocalDate evEnd = ev.getDates().getRealEndDate();
		// An event without a start date cannot be placed against others, so it fits anywhere.
		if (evStart == null)
			return true;

		for (int i=0; i<r.getNumberOfEvents(); i++)
		{
			LocalDate otherStart = r.getEventByIndex(i).getDates().getEarlyStartDate();
			LocalDate otherEnd = r.getEventByIndex(i).getDates().getRealEndDate();
			// Events in the row without a start date are ignored, as they have no position to
			// clash with.
			if (otherStart == null)
				continue;
			// Example: with a gap of 1, an event ending on 10 May leaves room for one starting on
			// 11 May, but not for one starting on 10 May.
			boolean before = ChronoUnit.DAYS.between(evEnd, otherStart) >= minXGap;
			boolean after = ChronoUnit.DAYS.between(otherEnd, evStart) >= minXGap;
			// DAYS.between(a, b) counts from a to b and is negative when b is earlier, so
			// overlapping events fail both tests and the row is refused; with a gap of 0, events
			// sharing a day still fit.
			if (!before && !after)
				return false;
		}
		return true;
	}

	// method for writing the rows to JSON: every row, top to bottom, with its index and keep empty flag
	public void toJSON(JSONWriter writer)
	{
		// The reader appends rows until it has as many as written, so empty rows at the bottom
		// come back too.
		writer.key("rows").array();
		// The writer must already be inside an open JSON object, as JSONWriter allows key only
		// there.
		for (int i=0; i<rows.size(); i++)
		{
			writer.object()
				.key("rowIndex").value(i)
				.key("keepEmpty").value(rows.get(i).getKeepRowEmpty())
				.endObject();
		}
		writer.endArray();
	}

} // end of RowData class
