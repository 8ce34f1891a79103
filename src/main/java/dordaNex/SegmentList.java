/*
 * Keeps a timeline's segments in insertion order and derives the timeline's date span from them.
 * The earliest start and the latest end come from linear scans that skip segments lacking the date
 * in question.
 */
package dordaNex;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

// --------------------------------------------------------------------
// SegmentList class: the segments of one timeline, in the order added
// --------------------------------------------------------------------
//   Attributes:
//     Event timeline: the timeline the segments belong to
//     List<Segment> segments: the segments

class SegmentList 
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private Event timeline;				// timeline holding the segments
	private List<Segment> segments;		// the segments

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	SegmentList(Event tl)
	{
		timeline = tl;
		segments = new ArrayList<Segment>();
	}

	// -------------
	// Maintenance
	// -------------
	public void addSegment(Segment seg)
	{
		segments.add(seg);
	}

	public Segment getASegment(int idx)
	{
		return segments.get(idx);
	}

	public int getNumberOfSegments()
	{
		return segments.size();
	}

	// method for the earliest start date of all segments, null when there are none
	public LocalDate getEarliestStartDate()
	{
		// Stays null until a segment with a start date is seen; example: starts of day 10, none
		// and day 3 give day 3, and no dated segment at all gives null.
		LocalDate result = null;

		for (int i=0; i<segments.size(); i++)
		{
			LocalDate tmp = segments.get(i).getDates().getEarlyStartDate();
			if (tmp != null && (result == null || tmp.isBefore(result)))
				result = tmp;
		}
		return result;
	}

	// method for the latest date any segment reaches, null when there are none
	public LocalDate getLatestEndDate()
	{
		LocalDate result = null;

		for (int i=0; i<segments.size(); i++)
		{
			// Uses each segment's real end date rather than its start; segments without one are
			// skipped, so a list with no end dates gives null.
			LocalDate tmp = segments.get(i).getDates().getRealEndDate();
			if (tmp != null && (result == null || tmp.isAfter(result)))
				result = tmp;
		}
		return result;
	}

} // end class
