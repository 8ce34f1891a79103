package dordaNex;

// --------------------------------------------------------------------
// CommonData class: definitions shared by the data model
// --------------------------------------------------------------------
//   EventType: the kinds of item in the diagram; the readers match the
//   file's type field against these names

class CommonData 
{
	// --------------------------------------------------------------------
	// Event types
	// --------------------------------------------------------------------
	enum EventType { TIMELINE, TIMELINE_EVENT, GENERAL_EVENT, UNTIMED }

} // end class
