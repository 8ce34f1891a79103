/*
 * Immutable pair of the text shown for a link and the address it points at. Both are set only by
 * the constructor and read through the getters, with no checks on either value.
 */
package dordaNex;

// --------------------------------------------------------------------
// Link class: a web link held by an event or a connection
// --------------------------------------------------------------------
//   Attributes:
//     String text: the text shown for the link
//     String url: the address it points at

class Link 
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private String text;
	private String url;

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	Link(String t, String u)
	{
		// Stored as given; a null argument is kept and returned as null.
		text = t;
		url = u;
	}

	// -------------
	// Maintenance
	// -------------
	public String getText() 
	{
		return text;
	}

	public String getURL() 
	{
		return url;
	}

} // end class
