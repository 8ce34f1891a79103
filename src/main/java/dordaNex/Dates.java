/*
 * Holds the four dates of an item as a read-only set of fields. getRealEndDate finds the latest
 * date that is present without assuming any order among the four fields.
 */
package dordaNex;

import java.time.LocalDate;

// --------------------------------------------------------------------
// Dates class: the four dates of an event, timeline or segment
// --------------------------------------------------------------------
//   Attributes:
//     LocalDate earlyStart: earliest start date
//     LocalDate lateStart: latest start date (null when not given)
//     LocalDate earlyEnd: earliest end date (null when not given)
//     LocalDate lateEnd: latest end date (null when not given)
//   Untimed events hold no dates, so all four may be null.

class Dates 
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private LocalDate earlyStart;
	private LocalDate lateStart;
	private LocalDate earlyEnd;
	private LocalDate lateEnd;

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	Dates(LocalDate es, LocalDate ls, LocalDate ee, LocalDate le)
	{
		earlyStart = es;
		lateStart = ls;
		earlyEnd = ee;
		lateEnd = le;
	}

	// -------------
	// Maintenance
	// -------------
	public LocalDate getEarlyStartDate() 
	{
		return earlyStart;
	}

	public LocalDate getLateStartDate() 
	{
		return lateStart;
	}

	public LocalDate getEarlyEndDate() 
	{
		return earlyEnd;
	}

	public LocalDate getLateEndDate() 
	{
		return lateEnd;
	}

	// method for the last date the item reaches: the latest of the dates present,
	// or null when there are none (untimed events)
	public LocalDate getRealEndDate()
	{
		LocalDate result = null;
		LocalDate[] all = {earlyStart, lateStart, earlyEnd, lateEnd};

		for (int i=0; i<all.length; i++)
		{
			// Example: earlyStart 1500-01-01, lateStart 1502-01-01, earlyEnd 1510-03-01 and a null
			// lateEnd give 1510-03-01; with all four null the loop never assigns and null is
			// returned.
			if (all[i] != null && (result == null || all[i].isAfter(result)))
				result = all[i];
		}
		return result;
	}

} // end class
