/*
 * Pairs a name with a Color. Both are fixed by the constructor and there are no setters. A changed
 * colour is therefore a new PaletteColor put in the old one's place, as copyPalette and
 * replaceColorInPalette work.
 */
package dordaNex;

import java.awt.Color;

/**
 * One named colour of the palette. Items name their colours, and the palette gives the Color for
 * a name.
 */
class PaletteColor
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private String name;			// name the items use
	private Color colour;			// colour drawn for that name

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	PaletteColor(String name, Color colour)
	{
		this.name = name;
		this.colour = colour;
	}

	// --------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------
	// getters
	public String getName()
	{
		return name;
	}
	public Color getColor()
	{
		return colour;
	}

} // end of PaletteColor class
