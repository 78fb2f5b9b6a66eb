/*
 * Collects the data for a new modem dial-up entry: a connection name, a modem device picked from a
 * sorted list, a login, a password and a phone number. The owner must call updateModemList after
 * construction to fill the device list from the JDial instance and preselect the first device. OK
 * passes all five values to createModemEntry on that instance and then hides the dialog, while
 * Cancel only hides it. The dialog never disposes itself, so the caller decides when to release
 * it.
 */
package de.belvirex.adlm.gui.content.data;

import com.syrira.jdialup.JDial;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class ModemEntryDialog extends JDialog {
	public static final long serialVersionUID = 42L;

	/**
	 * Dialer supplied by the constructor; it both lists the modem devices and creates the entry,
	 * so updateModemList and the OK button both need it to be non-null.
	 */
	private JDial jd = null;

	public JLabel phoneLabel;

	public JTextField phoneField;

	public JLabel loginLabel;

	public JLabel modemPasswordLabel;

	public JTextField modemLoginField;

	public JLabel modemNameLabel;

	public JTextField modemPasswordField;

	public JLabel newModemEntryLabel;

	public JTextField newModemEntryName;

	private JScrollPane scrollPane;

	private DefaultListModel modemListModel;

	private JList modemList;

	private JButton okButton;

	private JButton cancelButton;

	public ModemEntryDialog(JDial jd) {
		this.jd = jd;
		initComponents();
		setTitle("Bitte Datenfelder ausf\u00fcllen");
		setResizable(false);
	}

	/**
	 * Fields are read at click time, so the prefilled placeholder texts are sent unless the user
	 * replaced them. With no device selected, getSelectedValue yields null and that null is what
	 * reaches createModemEntry.
	 */
	private void okButtonAp(ActionEvent evt) {
		jd.createModemEntry(newModemEntryName.getText(), (String) modemList
				.getSelectedValue(), modemLoginField.getText(),
				modemPasswordField.getText(), phoneField.getText());
		this.setVisible(false);
	}

	private void cancelButtonAp(ActionEvent evt) {
		this.setVisible(false);
	}

	private void initComponents() {
		this.modemList = new JList();
		this.modemList.setModel(modemListModel = new DefaultListModel());
		this.modemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.scrollPane = new JScrollPane(modemList);
		// Null layout: every component is placed by the absolute setBounds calls below. Rows are
		// spaced 50 pixels apart with each label 20 pixels above its field (for example, label at
		// 80 and field at 100), so moving one row means shifting the rows under it by hand.
		this.getContentPane().setLayout(null);

		this.getContentPane().add(modemNameLabel = new JLabel("Modemauswahl"));

		this.getContentPane().add(
				newModemEntryName = new JTextField());
		this.getContentPane().add(newModemEntryLabel = new JLabel("Name der Modemverbindung"));
		// Login and password start with placeholder text that is submitted verbatim if left
		// unchanged.
		this.getContentPane().add(modemLoginField = new JTextField("username"));
		this.getContentPane().add(loginLabel = new JLabel("Login"));
		this
				.getContentPane().add(
						modemPasswordField = new JTextField("password"));
		this.getContentPane().add(modemPasswordLabel = new JLabel("Password"));
		this.getContentPane().add(scrollPane);
		this.getContentPane().add(phoneLabel = new JLabel("Telefonnummer"));
		this.getContentPane().add(phoneField = new JTextField());
		this.getContentPane().add(okButton = new JButton("OK"));
		this.getContentPane().add(cancelButton = new JButton("Cancel"));

		modemNameLabel.setBounds(new Rectangle(new Point(20, 10),
				new Dimension(100, 14)));
		newModemEntryName.setBounds(new Rectangle(new Point(20,
				100), new Dimension(250, 20)));
		newModemEntryLabel.setBounds(new Rectangle(new Point (20, 80), new Dimension (150,14)));
		modemLoginField.setBounds(new Rectangle(new Point(20,
				150), new Dimension(250, 20)));
		loginLabel.setBounds(new Rectangle(new Point(20, 130),
				new Dimension(25, 14)));
		modemPasswordField.setBounds(new Rectangle(
				new Point(20, 200), new Dimension(250, 20)));
		modemPasswordLabel.setBounds(new Rectangle(new Point(20,
				180), new Dimension(60, 14)));
		// The device list is only 40 pixels high, so more than a couple of devices scroll inside
		// it.
		scrollPane.setBounds(new Rectangle(new Point(20,
				30), new Dimension(250, 40)));
		phoneLabel.setBounds(new Rectangle(new Point(20, 230),
				new Dimension(100, 14)));
		phoneField.setBounds(new Rectangle(new Point(20,
				250), new Dimension(250, 20)));
		okButton.setBounds(new Rectangle(new Point(20, 279),
				new Dimension(100, 23)));
		cancelButton.setBounds(new Rectangle(new Point(127,
				279), new Dimension(100, 23)));

		// Add action listeners
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonAp(evt);
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonAp(evt);
			}
		});
	}

	/**
	 * Rebuilds the device list by clearing the model and copying getModemDeviceNames into a
	 * TreeSet. The set sorts the names in natural String order and drops duplicates; they are then
	 * added in that order and index 0 is selected. For example, {COM2, COM1, COM2} becomes COM1,
	 * COM2 with COM1 selected. Any exception, including one from a null array, is caught and
	 * ignored after the model was cleared, so a failed lookup leaves no devices to choose from.
	 */
	public void updateModemList() {
		String[] arrNames;
		TreeSet<String> tsNames;
		String strName;

		// Reset list
		modemListModel.clear();

		try {
			// Get list of available modem devices
			arrNames = jd.getModemDeviceNames();

			// Create sorted set of names
			tsNames = new TreeSet<String>();
			for (int i = 0; i < arrNames.length; i++) {
				strName = arrNames[i];
				tsNames.add(strName);
			}

			// Place sorted names into list
			for (Iterator<String> i = tsNames.iterator(); i.hasNext();) {
				strName = i.next();
				modemListModel.addElement(strName);
			}
			modemList.repaint();
			// On an empty model index 0 is out of range, and JList then leaves nothing selected.
			modemList.setSelectedIndex(0);
		} catch (Exception e) {
		}
	}
}
