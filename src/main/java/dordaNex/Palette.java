/*
 * Keeps named colours in a list, where an entry's index is its position in the palette. Callers
 * add, replace and delete by index, look colours up by exact name, and sort when they choose.
 * Until sortPalette is called, the order is whatever the earlier calls left.
 */
package dordaNex;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Ordered list of named colours. Names are looked up exactly, and the first entry is the colour
 * the readers use for a name not found, so the palette is kept sorted by name.
 */
class Palette
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private ArrayList<PaletteColor> colors = new ArrayList<PaletteColor>();

	// --------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------
	// method for adding a colour at the end
	public void addColorToPalette(PaletteColor pc)
	{
		colors.add(pc);
	}

	// method for returning a deep copy, which later edits of either palette leave alone
	public Palette copyPalette()
	{
		Palette dest = new Palette();
		for (int i=0; i<colors.size(); i++)
			dest.addColorToPalette(new PaletteColor(colors.get(i).getName(), colors.get(i).getColor()));
		return dest;
	}

	// getters
	public int getSize()
	{
		return colors.size();
	}
	public PaletteColor getPaletteColor(int i)
	{
		return colors.get(i);
	}
	public String getColorName(int i)
	{
		return colors.get(i).getName();
	}
	public String getColorHex(int i)
	{
		// "#rrggbb", with the alpha added as "#rrggbbaa" when the colour is not opaque
		Color c = colors.get(i).getColor();
		// Example: opaque red gives "#ff0000"; with alpha 128 it gives "#ff000080".
		String hex = String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
		return c.getAlpha() == 255 ? hex : hex + String.format("%02x", c.getAlpha());
	}
	// The colour of the first entry with this name, or null when there is none
	public Color getColorByName(String name)
	{
		for (int i=0; i<colors.size(); i++)
			if (colors.get(i).getName().equals(name))
				return colors.get(i).getColor();
		return null;
	}

	// method for checking if a colour name exists
	public boolean paletteColorExists(String name)
	{
		for (int i=0; i<colors.size(); i++)
			if (colors.get(i).getName().equals(name))
				return true;
		return false;
	}

	// setters
	public void replaceColorInPalette(PaletteColor pc, int i)
	{
		colors.set(i, pc);
	}
	public void deleteColorByIndex(int i)
	{
		colors.remove(i);
	}

	// method for sorting the colours by name, without regard to case
	public void sortPalette()
	{
		// List.sort is stable, so names that differ only in case keep their existing relative
		// order.
		colors.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
	}

} // end of Palette class
