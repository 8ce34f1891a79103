package dordaNex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

// --------------------------------------------------------------------
// Cultural Dynamics Platform (CDP): Row Editor
// --------------------------------------------------------------------

// --------------------------------------------------------------------
// Row Editor: user interface for inserting, moving, deleting and sorting rows
// --------------------------------------------------------------------
//   Attributes:
//     JFrame rowEditorFrame: the row editor user interface
//     JCheckBox keepEmptyField: tick box to keep this row empty when optimising the rows
//     ourGUI: reference to the main GUI
//     JRadioButton insertAbove: whether to insert the row above this one
//     JRadioButton insertBelow: whether to insert the row below this one
//     JButton insertButton: button to insert a row above or below this one
//     JButton moveUpButton: button to move this row up if possible
//     JButton moveDownButton: button to move this row down if possible
//     JButton deleteButton: button to delete this row if the row is empty
//     JButton sortByStartButton: button to sort the rows by start date
//     JButton closeButton: button to close the row editor
//     TimePanel ourTimepanel: the main timepanel
//     RowData ourRowData: the main data structure containing the row list
//     int ourRowIdx: the index of the current row in the row data structure
	
class RowEditor extends JFrame
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	private cdGUI ourGUI;                 	// reference to the main GUI
	private JFrame rowEditorFrame;        	// the row editor user interface
	
	private TimePanel ourTimepanel;       	// the main timepanel
	/**
	 * Index into ourRowData; it must follow the row through moves, inserts and deletes, or the
	 * fields show another row.
	 */
	private int ourRowIdx;                	// the index of the current row in the row data structure
	private RowData ourRowData;           	// the main data structure containing the row list
	
	private JCheckBox keepEmptyField = new JCheckBox("Keep row empty", false); 		// whether to keep this row empty when optimising
	
	private JRadioButton insertAbove = new JRadioButton("above", true);				// whether to insert a row above this one
	private JRadioButton insertBelow = new JRadioButton("below", false);			// whether to insert a row below this one
	private ButtonGroup insertGroup = new ButtonGroup();							// the group to contain these options
	private JButton insertButton	= new JButton("Insert");  					// button to insert a row above/below
	private JButton moveUpButton	= new JButton("Move Up"); 			// button to move a row up if possible
	private JButton moveDownButton	= new JButton("Move Down"); 		// button to move a row down if possible
	private JButton deleteButton	= new JButton("Delete");       			// button to delete a row which is empty
	private JButton sortByStartButton = new JButton("Sort All by Start Date");  // button to sort rows by start date
	private JButton closeButton	= new JButton("Close");  							// button to close the row editor
	
	
	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------	
	RowEditor(cdGUI mainGUI, int inRowIdx, RowData inRowData)
	{
		super();

		// initialisation of references
		ourGUI = mainGUI;             	// reference to main GUI
		// The anonymous listeners below use this field, because inside them "this" means the
		// listener, not the frame.
		rowEditorFrame = this;	// reference to self
		ourRowIdx = inRowIdx;        	// the row index
		ourRowData = inRowData;      	// reference to row data's rows data structure
		
		// window closing handling
		addWindowListener
		(
				new WindowAdapter()
				{
					// Closing is left to the frame's default close operation; this handler adds no
					// work.
					public void windowClosing(WindowEvent we)
					{
				
						// do nothing
					}
				}
		);
		
		// window shown/become visible handling
		addComponentListener
		(
				new ComponentAdapter()
				{
					public void componentShown(ComponentEvent e)
					{
						// Fields are refreshed from the row each time the window is shown, since
						// the row data may have changed while it was hidden.
						keepEmptyField.setSelected(ourRowData.getRowByIndex(ourRowIdx).getKeepRowEmpty());			// set keep row empty checkbox value
						// ourTimepanel is only set here, and every button handler repaints it, so
						// the window must have been shown before any button is used.
						ourTimepanel = ourGUI.getTimePanel();		// copy reference to TimePanel
						
						buttonLogic();			// calculate which buttons should be available
						
						// Titles are 1-based: index 0 shows as "row 1".
						rowEditorFrame.setTitle("Row Editor: row " + String.valueOf(ourRowIdx+1));
						
						// ensure window is correctly laid out and drawn
						rowEditorFrame.revalidate();
						rowEditorFrame.repaint();
						
					}
				}
		);
		 
		// access reference to this object
		rowEditorFrame = this;
		
		// main display
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		
		FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
		
		// checkbox for whether to keep this row empty
		JPanel emptyPanel = new JPanel(flowLayoutLeft);
		keepEmptyField.setToolTipText("Keep this row empty when optimising rows");
		keepEmptyField.setSelected(ourRowData.getRowByIndex(ourRowIdx).getKeepRowEmpty());
		keepEmptyField.addActionListener
        (
        		new ActionListener()
        		{
        			// The flag is set first and then checked, so a request on a row that still
        			// holds events, even hidden ones, is reverted and the checkbox cleared.
        			public void actionPerformed(ActionEvent ke)
        			{
        				// make the change, then check whether it can be allowed
        				ourRowData.getRowByIndex(ourRowIdx).setKeepRowEmpty(keepEmptyField.isSelected());
        				
        				// if it doesn't make sense to ask to keep this row empty, warn the user
        				if (ourRowData.getRowByIndex(ourRowIdx).getKeepRowEmpty() && !ourRowData.getRowByIndex(ourRowIdx).isRowEmpty())
        				{
        					JOptionPane.showMessageDialog(rowEditorFrame, "Row Editor: You must delete all timelines and events from the row or move them to another row before you can keep it empty.");
        					ourRowData.getRowByIndex(ourRowIdx).setKeepRowEmpty(false);
        					keepEmptyField.setSelected(false);
        				}
        				// The file is marked unsaved even when the change was reverted.
        				ourGUI.setFileSaved(false);
        				ourTimepanel.repaint();
        			}
        		}
        );
		emptyPanel.add(keepEmptyField);
		
		// panel for insert row button and radio buttons
		JPanel insertPanel = new JPanel(flowLayoutLeft);
		insertGroup.add(insertAbove);
		insertGroup.add(insertBelow);
		insertPanel.add(insertAbove);
		insertPanel.add(insertBelow);
		insertPanel.add(insertButton);
		insertAbove.setToolTipText("Insert button will insert a row above this one");
		insertBelow.setToolTipText("Insert button will insert a row below this one");
		insertButton.setToolTipText("Insert a new row above or below the current row");
		insertButton.setPreferredSize(new Dimension (100, 20));	// set button size
		insertButton.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent insert)
        			{
        				// make the insertion
        				Row insertedRow = new Row();
        				// Inserting at ourRowIdx puts the new row above the current one, which the
        				// editor follows down; ourRowIdx+1 puts it below.
        				if (insertAbove.isSelected())
        				{
        					ourRowData.insertRow(insertedRow, ourRowIdx);
        					setRow(ourRowIdx+1);
        				}
        				else
        					ourRowData.insertRow(insertedRow, ourRowIdx+1);
        				
        				// The row count has changed, so the button states are recomputed; for
        				// example one row becoming two enables the move buttons.
        				buttonLogic();
        				ourGUI.setFileSaved(false);
        				ourTimepanel.repaint();
        			}
        		}
        );
		
		// panel for move row up / down buttons
		JPanel movePanel = new JPanel(flowLayoutLeft);
		moveUpButton.setToolTipText("Move this row up");
		moveDownButton.setToolTipText("Move this row down");
		movePanel.add(moveUpButton);
		movePanel.add(moveDownButton);
		moveUpButton.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent up)
        			{
        				// make the move
        				int newRowIdx = ourRowData.moveUp(ourRowIdx);
        				// A move leaves the row count unchanged, so buttonLogic is not needed
        				// here.
        				setRow(newRowIdx);
        				ourGUI.setFileSaved(false);
        				ourTimepanel.repaint();
        			}
        		}
        );
		moveDownButton.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent down)
        			{
        				// make the move
        				int newRowIdx = ourRowData.moveDown(ourRowIdx);
        				setRow(newRowIdx);
        				ourGUI.setFileSaved(false);
        				ourTimepanel.repaint();
        			}
        		}
        );
		
		// panel for delete row button
		JPanel deletePanel = new JPanel(flowLayoutLeft);
		deleteButton.setToolTipText("Delete this row (must be empty)");
		deletePanel.add(deleteButton);
		deleteButton.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent del)
        			{
        				// Only rows with no events at all, including filtered-out ones, may be
        				// deleted.
        				if (ourRowData.getRowByIndex(ourRowIdx).isRowEmpty())
        				{
        					// make the deletion and move the new current row to the row above, if any 
        					ourRowData.removeRow(ourRowIdx);
        					// The editor moves to the row above; deleting index 2 selects index 1,
        					// and deleting index 0 stays on index 0, which is then the row that
        					// was below.
        					int newRowIdx = ourRowIdx-1;
        					if (newRowIdx < 0)
        						newRowIdx = 0;
        					setRow(newRowIdx);
        					buttonLogic();
        					ourGUI.setFileSaved(false);
        					ourTimepanel.repaint();
        				}
        				else
        					JOptionPane.showMessageDialog(rowEditorFrame, "Row Editor: You must delete all timelines and events from the row or move them to another row before you can delete it.");
        			}
        		}
        );
		
		// panel for sort rows button
		JPanel sortPanel = new JPanel(flowLayoutLeft);
		sortByStartButton.setToolTipText("Sort the rows by start date");
		sortPanel.add(sortByStartButton);
		sortByStartButton.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent sort)
        			{
        				ourRowData.sortRows();
        				ourGUI.setFileSaved(false);
        				ourTimepanel.repaint();
        			}
        		}
        );
				
		// panel for close button
		JPanel closePanel = new JPanel(flowLayoutLeft);
		closeButton.setToolTipText("Close the row editor window");
		closePanel.add(closeButton);
		closeButton.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent close)
        			{
        				// The frame is hidden, not disposed, so showing it again runs
        				// componentShown and reloads the fields.
        				rowEditorFrame.setVisible(false);
        			}
        		}
        );
	

		
		// The order of these calls sets the top-to-bottom order in the vertical BoxLayout.
		add(emptyPanel);
		add(insertPanel);
		add(movePanel);
		add(deletePanel);
		add(sortPanel);
		add(closePanel);

		setTitle("Row Editor: row " + String.valueOf(ourRowIdx+1));
		// Sizes the window to the panels' preferred sizes, including the fixed 100 by 20 insert
		// button.
		pack();
	}

	// Logic for buttons
	private void buttonLogic()
	{
		// Insert is always available; moving needs at least two rows; sorting also needs
		// isRowDataPlusEmpty to be false.
		if (ourRowData.isRowDataEmpty())
		{
			insertAbove.setEnabled(true);
			insertBelow.setEnabled(true);
			insertButton.setEnabled(true);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			deleteButton.setEnabled(false);		// nothing to delete
			sortByStartButton.setEnabled(false);
		}
		else
		{
			insertAbove.setEnabled(true);
			insertBelow.setEnabled(true);
			insertButton.setEnabled(true);
			// Deletion is enabled whenever rows exist; whether this row is empty is only checked
			// when the button is pressed.
			deleteButton.setEnabled(true);		// see the delete button's action listener for checks for deletability
			// With fewer than two rows there is nothing to move past or order.
			if (ourRowData.getSize() >= 2)
			{
				moveUpButton.setEnabled(true);
				moveDownButton.setEnabled(true);
				sortByStartButton.setEnabled(!ourRowData.isRowDataPlusEmpty());	// sort only rows that hold events
			}
			else
			{
				moveUpButton.setEnabled(false);
				moveDownButton.setEnabled(false);
				sortByStartButton.setEnabled(false);		// cannot sort one row
			}
		}
	}
	
	// Set the row we are working on and set all of the field values to values in this row
	public void setRow(int r)
	{
		// set this rows index
		ourRowIdx = r;
		
		// update the displayed window title
		setTitle("Row Editor: row " + String.valueOf(ourRowIdx+1));
		
		// update the checkbox
		keepEmptyField.setSelected(ourRowData.getRowByIndex(ourRowIdx).getKeepRowEmpty());
	}
	
}
