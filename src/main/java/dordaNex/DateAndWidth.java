/*
 * Pairs a date with a pixel width as a read-only value, with no methods beyond its two getters.
 */
package dordaNex;

import java.time.LocalDate;

// --------------------------------------------------------------------
// DateAndWidth class: a date at an end of the diagram's range together
// with the pixel width that the item drawn there needs beyond it
// --------------------------------------------------------------------
//   Attributes:
//     LocalDate date: the date
//     int width: width in pixels

class DateAndWidth 
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private LocalDate date;
	private int width;

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	DateAndWidth(LocalDate d, int w)
	{
		// Neither value is checked, so the date may be null and the width any int.
		date = d;
		width = w;
	}

	// -------------
	// Maintenance
	// -------------
	public LocalDate getDate() 
	{
		return date;
	}

	public int getWidth() 
	{
		return width;
	}

} // end class
