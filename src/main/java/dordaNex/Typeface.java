/*
 * Holds one font choice, made up of family, point size, bold and italic flags, and builds the
 * matching AWT Font from it on each request. Metrics are not computed here: the field stays null
 * until a caller supplies them through setMetrics.
 */
package dordaNex;

import java.awt.Font;
import java.awt.FontMetrics;

// --------------------------------------------------------------------
// Typeface class: a font choice for one kind of text in the diagram
// --------------------------------------------------------------------
//   Attributes:
//     String font: font family name, e.g. "Serif"
//     int size: point size
//     boolean bold: bold style
//     boolean italic: italic style
//     FontMetrics metrics: metrics of the font, set by the caller from a component

class Typeface 
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private String font;				// font family name
	private int size;					// point size
	private boolean bold;				// bold style
	private boolean italic;				// italic style
	/**
	 * Null until setMetrics is called; callers set it from a component's getFontMetrics.
	 */
	private FontMetrics metrics = null;	// metrics of this font

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	Typeface(String font, int size, boolean bold, boolean italic)
	{
		this.font = font;
		this.size = size;
		this.bold = bold;
		this.italic = italic;
	}

	// ---------------------------------------------------------------
	// Mutators and accessors
	// ---------------------------------------------------------------
	public String getFontAsString()
	{
		return font;
	}

	public int getSize()
	{
		return size;
	}

	public boolean isBold()
	{
		return bold;
	}

	public boolean isItalic()
	{
		return italic;
	}

	// method for the AWT font of this typeface
	public Font getTypefaceAsFont()
	{
		// Style flags are OR-ed onto PLAIN, so bold and italic together give Font.BOLD |
		// Font.ITALIC; a new Font is made on every call.
		int style = Font.PLAIN;
		if (bold)
			style = style | Font.BOLD;
		if (italic)
			style = style | Font.ITALIC;
		return new Font(font, style, size);
	}

	public FontMetrics getMetrics()
	{
		return metrics;
	}
	/**
	 * Metrics are stored as given and may be null; getMetrics returns whatever was last set.
	 */
	public void setMetrics(FontMetrics metrics)
	{
		this.metrics = metrics;
	}

} // end of Typeface class
