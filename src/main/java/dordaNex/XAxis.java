/*
 * Paints the time axis strip below the diagram by handing the work to the TimePanel. It clears the
 * strip to the TimePanel's background, builds labels for the main window's view range and draws
 * them at the diagram's drawing width.
 */
package dordaNex;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.time.LocalDate;

import javax.swing.JPanel;

/**
 * The time axis under the diagram. It draws the TimePanel's axis for the dates in view, with the
 * TimePanel's width and axis height, so its ticks line up with the diagram above.
 */
class XAxis extends JPanel {

	private static final long serialVersionUID = 1L;

	private cdGUI ourGUI;

	XAxis(cdGUI mainGUI) {
		super();
		ourGUI = mainGUI;
	}

	@Override
	public Dimension getPreferredSize() {
		// The height is asked of the TimePanel on each layout; the width is left to the layout.
		return new Dimension(super.getPreferredSize().width, ourGUI.getTimePanel().getXaxisHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		TimePanel timePanel = ourGUI.getTimePanel();
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(timePanel.getGraphicBackground());
		g2d.fillRect(0, 0, getWidth(), getHeight());
		LocalDate start = ourGUI.getViewStartDate();
		// The end date is the view start plus the view's day count, which in the main window is
		// the range end.
		String[] axis = timePanel.createXAxis(start, start.plusDays(ourGUI.getViewRangeDays()));
		// the same width that the TimePanel draws its rows with: the window's width less the scroll bar
		int width = getWidth() - ourGUI.getTimeScrollPane().getVerticalScrollBar().getWidth();
		timePanel.drawXAxis(g2d, axis, width, getHeight(), false);
	}
}
