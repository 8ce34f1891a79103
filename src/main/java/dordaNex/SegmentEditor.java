package dordaNex;

// --------------------------------------------------------------------
// SegmentEditor class: the editor a segment may hold (Segment's editor
// field); no editing window exists yet, so the type has no members
// --------------------------------------------------------------------

class SegmentEditor 
{
} // end class
