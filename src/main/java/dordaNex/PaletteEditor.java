/*
 * Collects a name and a colour in a modal dialog and reports them. The palette is only read, to
 * refuse a name that another entry already holds. The constructor builds the panels, then
 * setVisible(true) blocks until actionPerformed or the window's close button disposes the dialog.
 * The results are therefore settled by the time the constructor returns. Closing the window leaves
 * result at "Cancel" and the name and colour null.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog for a new or edited palette colour: a name field and a colour chooser. The
 * constructor shows the dialog and returns when it is closed, so the caller reads getResult(),
 * getResultName() and getResultColor() straight after. The palette itself is not changed here.
 */
class PaletteEditor extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private Palette palette;					// palette the name is checked against
	/**
	 * Lets the entry being edited keep its own name without the duplicate check refusing it.
	 */
	private String oldName;						// name being edited, null for a new colour
	private JTextField nameField = new JTextField(20);
	private JColorChooser chooser;
	private String result = "Cancel";			// "OK" only when accepted
	private String resultName;
	private Color resultColor;

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	PaletteEditor(JFrame parent, Palette p, String oldName, PaletteColor pc, boolean isNew)
	{
		// The final true makes the dialog modal.
		super(parent, isNew ? "New Color" : "Edit Color: " + oldName, true);
		palette = p;
		this.oldName = oldName;

		// prefill from the colour being edited
		if (pc != null) {
			nameField.setText(pc.getName());
			// The chooser starts at the edited colour; with pc null it starts at the chooser's
			// default.
			chooser = new JColorChooser(pc.getColor());
		} else
			chooser = new JColorChooser();

		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(new JLabel("Name:"));
		namePanel.add(nameField);

		JButton buttonOK = new JButton("OK");
		buttonOK.setActionCommand("OKButton");
		buttonOK.addActionListener(this);
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.setActionCommand("CancelButton");
		buttonCancel.addActionListener(this);
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(buttonOK);
		buttonsPanel.add(buttonCancel);

		add(namePanel, BorderLayout.NORTH);
		add(chooser, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
		// Pressing Enter in the name field presses OK, and so runs the same checks.
		getRootPane().setDefaultButton(buttonOK);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);

		// modal: this blocks until the dialog is closed
		setVisible(true);
	}

	// --------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OKButton")) {
			// Trimmed, so "  blue " is stored as "blue" and a name of only spaces counts as empty.
			String name = nameField.getText().trim();
			// An empty name, or one that another entry already holds, is refused and the dialog
			// stays open; keeping the entry's own old name is allowed.
			if (name.equals("")) {
				JOptionPane.showMessageDialog(this, "The color name cannot be empty.");
				return;
			}
			// Example: editing "red" and keeping "red" passes, while renaming it to "blue" when
			// "blue" exists is refused. Names are compared with exact case, as in
			// paletteColorExists.
			if (!name.equals(oldName) && palette.paletteColorExists(name)) {
				JOptionPane.showMessageDialog(this, "The palette already has a color named " + name + ".");
				return;
			}
			result = "OK";
			resultName = name;
			resultColor = chooser.getColor();
		}
		// Cancel reaches this line straight away and leaves result at "Cancel" with no name or
		// colour.
		dispose();
	}

	// getters
	public String getResult()
	{
		return result;
	}
	public String getResultName()
	{
		return resultName;
	}
	public Color getResultColor()
	{
		return resultColor;
	}

} // end of PaletteEditor class
