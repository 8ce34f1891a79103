/*
 * Holds the saved filters in the order they were added, with no removal or replacement, so an
 * index stays valid for as long as this object lives.
 */
package dordaNex;

import java.util.ArrayList;

// --------------------------------------------------------------------
// SavedFilterData class: the saved filters of the open model, in file order
// --------------------------------------------------------------------
//   Attributes:
//     ArrayList<Filter> filters: the saved filters

class SavedFilterData
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private ArrayList<Filter> filters = new ArrayList<Filter>();

	// --------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------
	public void addSavedFilter(Filter f)
	{
		// Duplicates are kept; each call adds one more entry at the end.
		filters.add(f);
	}

	public int getNumFilters()
	{
		return filters.size();
	}

	public Filter getSavedFilterByIndex(int i)
	{
		return filters.get(i);
	}

} // end of SavedFilterData class
