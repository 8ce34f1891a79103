/*
 * Shows a Palette in a two-column JTable backed by PaletteTableModel, which reads the palette
 * field on every call. The table therefore reflects whichever palette updatePaletteTable set last.
 * Callers change the palette elsewhere, then call updatePaletteTable to rebuild or repaint and
 * reselect a row. The selected row index is read straight back as a palette index. SwatchRenderer
 * draws the Color column as a filled block.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The palette as a table, a row per colour with its name and a swatch. The rows are in palette
 * order and cannot be sorted, so a row index is the palette index. One row is always selected
 * while the palette holds any colour.
 */
class PaletteColorPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private Palette palette;						// palette shown, replaced by updatePaletteTable
	/**
	 * Its getRowCount answers 0 while palette is null, and otherwise reads the palette's size on
	 * each call.
	 */
	private PaletteTableModel model = new PaletteTableModel();
	private JTable table;

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	PaletteColorPanel(Palette p, String selectName)
	{
		palette = p;

		table = new JTable(model) {
			private static final long serialVersionUID = 1L;
			// A ctrl-click would toggle the selected row off, so toggling is ignored to keep a row selected
			public void changeSelection(int row, int column, boolean toggle, boolean extend) {
				// toggle is forced to false, so a ctrl-click selects the clicked row instead of
				// clearing it.
				super.changeSelection(row, column, false, extend);
			}
		};
		// With single selection, getSelectedRow gives the only selected row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		// Column 1 reports Color.class, so its cells are drawn by this renderer.
		table.setDefaultRenderer(Color.class, new SwatchRenderer());
		table.setPreferredScrollableViewportSize(new Dimension(300, 300));

		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);

		updatePaletteTable(p, true, selectName);
	}

	// --------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------
	// method for handing the table's mouse events on, e.g. a double click to edit
	public void addTableListener(MouseListener ml)
	{
		table.addMouseListener(ml);
	}

	// getters for the selected row; -1 and null when nothing is selected
	public int getSelectedColorIndex()
	{
		// No row sorter is installed, so the view row is the model row, which is also the palette
		// index.
		return table.getSelectedRow();
	}
	public String getSelectedColorName()
	{
		int i = getSelectedColorIndex();
		return (i < 0) ? null : palette.getColorName(i);
	}
	public PaletteColor getSelectedPaletteColor()
	{
		int i = getSelectedColorIndex();
		return (i < 0) ? null : palette.getPaletteColor(i);
	}

	/**
	 * Shows palette p, which may be a new object. When changed, its entries have changed, so the
	 * rows are rebuilt. The row of selectName is then selected, or the first row when the name is
	 * not in the palette.
	 */
	public void updatePaletteTable(Palette p, boolean changed, String selectName)
	{
		palette = p;
		// fireTableDataChanged makes the table reread its row count and values and drops the
		// selection, which the lines below restore. repaint only redraws the cells over the same
		// rows.
		if (changed)
			model.fireTableDataChanged();
		else
			table.repaint();

		int row = -1;
		for (int i=0; i<palette.getSize(); i++)
			if (palette.getColorName(i).equals(selectName)) {
				row = i;
				break;
			}
		// Example: a null or deleted selectName selects the first row, while an empty palette
		// leaves row at -1 and nothing selected.
		if (row < 0 && palette.getSize() > 0)
			row = 0;
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
			// Scrolls the newly selected row into view, so a selection far down a long palette can
			// be seen.
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	// --------------------------------------------------------------------
	// Table model: name and colour of each palette entry
	// --------------------------------------------------------------------
	private class PaletteTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return (palette == null) ? 0 : palette.getSize();
		}
		public int getColumnCount() {
			return 2;
		}
		public String getColumnName(int column) {
			return (column == 0) ? "Name" : "Color";
		}
		public Class<?> getColumnClass(int column) {
			return (column == 0) ? String.class : Color.class;
		}
		public Object getValueAt(int row, int column) {
			if (column == 0)
				return palette.getColorName(row);
			// Returns the Color itself, which the table passes to SwatchRenderer because of
			// getColumnClass.
			return palette.getPaletteColor(row).getColor();
		}
	}

	// --------------------------------------------------------------------
	// Renderer painting the colour as a swatch inside the cell
	// --------------------------------------------------------------------
	private static class SwatchRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;
		private Color swatch;

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// An empty string is passed, so no text is drawn while the cell still takes the
			// selection and focus colours.
			super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			// One renderer component paints every cell, so the swatch is set again for each cell
			// before it paints.
			swatch = (Color) value;
			return this;
		}
		// The swatch leaves a border of the cell background, so the selection still shows
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (swatch != null) {
				g.setColor(swatch);
				// Insets the block 4 pixels left and right and 2 top and bottom, e.g. a 100x16
				// cell gets a 92x12 block at (4, 2).
				g.fillRect(4, 2, getWidth() - 8, getHeight() - 4);
			}
		}
	}

} // end of PaletteColorPanel class
