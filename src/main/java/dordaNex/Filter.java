/*
 * Holds one saved filter: its display flags and an ordered list of stages, each made of a Logic,
 * an Operation and a TagList. Readers build it with the setters and repeated addStageSaved calls.
 * FilterEditor reads the stages back by index to decide what is shown, and toJSON writes the whole
 * filter out again. Stage order matters, because the stages are folded left to right with no
 * precedence between them.
 */
package dordaNex;

import java.util.ArrayList;

import org.json.JSONWriter;

import dordaNex.FilterEditor.Logic;
import dordaNex.FilterEditor.Operation;

// --------------------------------------------------------------------
// Filter class: a saved display filter, a list of stages over tags
// --------------------------------------------------------------------
//   Attributes:
//     String name: the filter's name
//     String description: the filter's description
//     boolean showNoTags: whether items without tags are shown
//     boolean showTimelines: whether the timeline of a shown timeline event is shown
//     boolean hideConnections: whether connections are hidden
//     boolean hideCnNames: whether connection names are hidden
//     boolean hideEmptyRows: whether rows left without shown events are hidden
//     ArrayList<Stage> stages: the stages, applied in this order

class Filter
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private String name = "";
	private String description = "";
	private boolean showNoTags;
	private boolean showTimelines;
	private boolean hideConnections;
	private boolean hideCnNames;
	private boolean hideEmptyRows;
	/**
	 * The index i taken by the getStage methods is a position in this list, so getNumStages bounds
	 * every loop over them; an index out of range throws from ArrayList.get.
	 */
	private ArrayList<Stage> stages = new ArrayList<Stage>();

	// one stage: how its result joins the result so far, how its tags are tested, and its tags
	private static class Stage
	{
		private Logic logic;
		private Operation operation;
		private TagList tags;

		/**
		 * Stores the three parts as given, with no checks; the TagList object is the caller's own,
		 * not a copy.
		 */
		Stage(Logic l, Operation o, TagList t)
		{
			logic = l;
			operation = o;
			tags = t;
		}
	}

	// --------------------------------------------------------------------
	// Mutators and accessors
	// --------------------------------------------------------------------
	public String getName()
	{
		return name;
	}
	public void setName(String n)
	{
		name = n;
	}

	public String getDescription()
	{
		return description;
	}
	public void setDescription(String d)
	{
		description = d;
	}

	public boolean isShowNoTags()
	{
		return showNoTags;
	}
	public void setShowNoTags(boolean s)
	{
		showNoTags = s;
	}

	public boolean isShowTimelines()
	{
		return showTimelines;
	}
	public void setShowTimelines(boolean s)
	{
		showTimelines = s;
	}

	public boolean isHideConnections()
	{
		return hideConnections;
	}
	public void setHideConnections(boolean h)
	{
		hideConnections = h;
	}

	public boolean isHideCnNames()
	{
		return hideCnNames;
	}
	public void setHideCnNames(boolean h)
	{
		hideCnNames = h;
	}

	public boolean isHideEmptyRows()
	{
		return hideEmptyRows;
	}
	public void setHideEmptyRows(boolean h)
	{
		hideEmptyRows = h;
	}

	// methods for the stages
	public void addStageSaved(Logic l, Operation o, TagList t)
	{
		// Appends at the end, so the order of the calls is the order in which the stages are
		// applied.
		stages.add(new Stage(l, o, t));
	}
	public int getNumStages()
	{
		return stages.size();
	}
	public Logic getStageLogic(int i)
	{
		return stages.get(i).logic;
	}
	public Operation getStageOperation(int i)
	{
		return stages.get(i).operation;
	}
	public TagList getStageTags(int i)
	{
		return stages.get(i).tags;
	}

	// write the filter as one JSON object with the keys InputFileJSON reads
	public void toJSON(JSONWriter writer)
	{
		// The flags and the description are written first, then the stage array, all inside one
		// object that the endObject after the array closes.
		writer.object()
			.key("name").value(name)
			.key("showNoTags").value(showNoTags)
			.key("showTimelinsOfEvents").value(showTimelines)
			.key("hideConnections").value(hideConnections)
			.key("hideConnectionNames").value(hideCnNames)
			.key("hideEmptyRows").value(hideEmptyRows)
			.key("description").value(description);
		writer.key("stages").array();
		for (Stage s : stages) {
			// Logic and Operation are written by their enum constant names, e.g. "AND" and "ALL",
			// and the tags as the single string from getTagsAsString.
			writer.object()
				.key("logic").value(s.logic.name())
				.key("operation").value(s.operation.name())
				.key("tags").value(s.tags.getTagsAsString())
				.endObject();
		}
		writer.endArray();
		writer.endObject();
	}

} // end of Filter class
