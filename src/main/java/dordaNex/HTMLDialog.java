/*
 * Stores three export settings through setters and writes them out with toJSON. There are no
 * getters, so toJSON is the only way the values leave the object.
 */
package dordaNex;

import org.json.JSONWriter;

/**
 * Holds the settings for exporting the model as HTML: the folder, whether subfolders are used,
 * and the page width. Model files set them and saved files keep them.
 */
class HTMLDialog {

	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private String htmlPrimaryPath = "";	// folder the HTML is exported to
	private boolean htmlSubdirs = false;	// whether the export uses subfolders
	private int htmlWidth = 1000;			// page width in pixels

	// --------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------
	public void setHTMLPrimaryPath(String path) {
		htmlPrimaryPath = path;
	}

	public void setHTMLSubdirs(boolean subdirs) {
		htmlSubdirs = subdirs;
	}

	public void setHTMLWidth(int width) {
		htmlWidth = width;
	}

	// method for writing the export settings as the "exportHTML" object that InputFileJSON reads
	public void toJSON(JSONWriter writer) {
		// Writes a key and then an object, so the caller must already have an object open on the
		// writer. Unset values go out as an empty folder, false and 1000.
		writer.key("exportHTML").object()
			.key("folder").value(htmlPrimaryPath)
			.key("subdirs").value(htmlSubdirs)
			.key("width").value(htmlWidth)
			.endObject();
	}
}
