package dordaNex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ordered list of tag strings; addTag skips tags that are already present.
 */
class TagList 
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private ArrayList<String> tags;
	
	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	public TagList()
	{
		tags = new ArrayList<String>();
		tags.clear();
	}
	
	// --------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------
	// method that tests if list is empty
	public boolean isEmpty()
	{
		// "".split(" ") yields a single empty string, so a list built from an empty string also
		// counts as empty.
		if (tags.isEmpty() || (tags.size()==1 && tags.get(0).equals("")) )
			return true;
		else
			return false;
	}
	
	// getters
	public ArrayList<String> getList()
	{
		// Returns the live list, so changes made by the caller change this object.
		return tags;
	}
	public String getTagByIndex(int i)
	{
		return tags.get(i);
	}
	public int getTagIndex(String tag)
	{
		return tags.indexOf(tag);
	}
	
	// method for checking if a tag exists
	public boolean tagExists(String tag)
	{
		return tags.contains(tag);
	}
	
	// setters
	public void replaceTag(int i, String tag)
	{
		tags.set(i, tag);
	}
	/**
	 * The duplicate check uses tag as given, but the trimmed text is what gets stored.
	 */
	public void addTag(String tag)
	{
		// check if tag doesn't already exist, and add it if it doesn't
		if (!tagExists(tag))
			tags.add(tag.trim());
	}
	
	// method for removing a tag
	public void removeTagByName(String tag)
	{
		tags.remove(tag);
	}
	
	// method for removing multiple tags
	public void removeMultipleTags(List<String> targets)
	{
		tags.removeAll(targets); 
	}
	
	// method for getting the list's size
	public int getSize()
	{
		return tags.size();
	}
	
	// method for clearing the tags list
	public void initialiseList()
	{
		tags.clear();
	}
	
	// method for sorting the tags
	public void sortTags()
	{
		// A null comparator sorts by natural String order, which is case-sensitive: upper-case
		// letters come before lower-case.
		tags.sort(null);
	}
	
	// method for returning a string of all tags
	public String getTagsAsString()
	{
		String tmp = "";

		// Example: ["a", "b"] builds "a b ", and removing the trailing space gives "a b"; an empty
		// list gives "".
		for (int i=0; i<tags.size(); i++)
			tmp = tmp + tags.get(i) + " ";
		
        tmp = removeLastSpace(tmp);
		
		return tmp;
	}
	
	// method for removing last space in a string
	private String removeLastSpace(String str)
	{
		// Returns "" when there is no trailing space, so it relies on the caller always ending the
		// string with one.
		String result = "";
		if (str != null && str.length() > 0 && str.charAt(str.length()-1)==' ')
			result = str.substring(0, str.length()-1);
		return result;
	}
	
	// method for returning a copy of the tags in array
	public String[] getTagsAsArray()
	{
		String tmp[] = new String[tags.size()];
		
		for (int i=0; i<tags.size(); i++)
			tmp[i] = tags.get(i);
		
		return tmp;
	}
	
	// method for converting a spaced string of tag names into tag list
	public void setTagListFromString(String s)
	{
		// Replaces the whole list with no duplicate check or trimming; two spaces in a row give an
		// empty tag.
		tags = new ArrayList<String>(Arrays.asList(s.split(" ")));	
	}
	
	// method for returning a copy of the tag list
	public TagList getCopyOfTags()
	{
		// Copies go through addTag, so tags are trimmed and duplicates dropped; the copy can be
		// shorter than the source.
		TagList dest = new TagList();

        if (tags != null)
        {
            for (int i=0; i<tags.size(); i++)
                dest.addTag(tags.get(i));
            return dest;
        }
        else
            return dest;
	}

} // end of TagList class
