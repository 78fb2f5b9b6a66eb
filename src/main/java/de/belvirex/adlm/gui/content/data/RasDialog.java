/*
 * Modal Swing dialog for managing dial-up phonebook entries through one JDial instance: it lists
 * the entries, creates, edits, renames and deletes them, and dials or hangs up the selected ones.
 * Every constructor calls init, which builds the controls, creates the dialer with a
 * SampleNotification listener, fills the list, centres the dialog and shows it. Only after the
 * modal dialog is closed does init register a shutdown hook that hangs up dialing connections.
 * Status lines from the notification callback and from hang-ups are appended to one shared text
 * area, and handlers that change entries finish with updateList so the list matches the dialer.
 */
package de.belvirex.adlm.gui.content.data;

import com.syrira.jdialup.JDException;
import com.syrira.jdialup.JDNotification;
import com.syrira.jdialup.JDState;
import com.syrira.jdialup.JDial;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class RasDialog extends JDialog {

	public static final long serialVersionUID = 42L;

	// ----------------------------------------
	// Constants
	// ----------------------------------------

	int iBorderInsets = 4;

	// ----------------------------------------
	// Variables
	// ----------------------------------------

	// Dialer
	JDial jd = null;

	SampleNotification sampleNotification = new SampleNotification();

	// List model
	DefaultListModel entryListModel = new DefaultListModel();

	/**
	 * Callback handed to JDial that turns each event into one status line appended to taStatus. A
	 * nonzero error code replaces the state text entirely: for entry X with state s and error e,
	 * only "X: error[e] --> " plus JDial.getErrorMessage(e) is logged.
	 */
	public class SampleNotification implements JDNotification {
		public void notify(String entry, int state, int error) {
			String mes;

			// State 98 signals a dial timeout
			if (state == JDState.DIAL_TIMEOUT)
				mes = entry + ": " + "state[" + state + "] --> DIAL TIMEOUT";
			else
				mes = entry + ": " + "state[" + state + "] --> "
						+ JDState.getStateString(state);

			if (error != 0) {
				mes = entry + ": " + "error[" + error + "] --> "
						+ JDial.getErrorMessage(error);
			}
			taStatus.setText(taStatus.getText() + mes + "\r\n");
			// Moving the caret to the end makes the scroll pane follow the newest line.
			taStatus.setCaretPosition(taStatus.getText().length());
		}
	}

	// ----------------------------------------
	// Swing controls
	// ----------------------------------------

	private JButton connectButton;

	private JButton deleteButton;

	private JButton hangupButton;

	private JButton editButton;

	private JList lRas;

	private JScrollPane spRas;

	private JButton createButton;

	private JButton updateButton;

	private JButton renameButton;

	private JScrollPane spStatus;

	private JTextArea taStatus;

	private JButton createModemButton;

	// ----------------------------------------
	// Constructors
	// ----------------------------------------

	public RasDialog(Dialog owner, String title) {
		// Every constructor makes the dialog modal and runs init, so construction itself blocks
		// until the user closes the dialog.
		super(owner, title, true);
		init();
	}

	public RasDialog(Dialog owner) {
		super(owner, true);
		init();
	}

	public RasDialog(Frame owner, String title) {
		super(owner, title, true);
		init();
	}

	public RasDialog(Frame owner) {
		super(owner, true);
		init();
	}

	// ----------------------------------------
	// Init
	// ----------------------------------------
	public void init() {
		// initComponents must run first so that lRas exists before the model is attached and
		// updateList fills it.
		initComponents();
		lRas.setModel(entryListModel);

		// Create dialer
		try {
			// If creation fails, the error and its cause are printed and jd stays null.
			jd = new JDial(sampleNotification);
		} catch (JDException ex) {
			System.err.println(ex);
			System.err.println(ex.getCause());
		}

		updateList();

		// Center frame on screen
		int wFrame = 450;
		int hFrame = 374;
		this.setSize(new Dimension(wFrame, hFrame));
		int wScreen = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getWidth();
		int hScreen = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getHeight();
		this.setLocation((wScreen - wFrame) / 2, (hScreen - hFrame) / 2);

		// Make dialog visible
		lRas.setSelectedIndex(0);
		// This call blocks because the dialog is modal; the shutdown hook below is registered only
		// after the user closes it.
		setVisible(true);

		// Add a shutdown hook that hangs up all dialing connections.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				endApp();
			}
		});
	}

	// ----------------------------------------
	// Application termination
	// ----------------------------------------
	private void endApp() {
		// Without a dialer there is nothing to hang up.
		if (jd == null) return;
		// Close all connections
		String[] conns = jd.getDialingConns();
		// A null array from getDialingConns is treated as no connections.
		if (conns != null)
			for (int i = 0; i < conns.length; i++)
				jd.hangUp(conns[i]);
	}

	// ----------------------------------------
	// Initialize controls
	// ----------------------------------------
	private void initComponents() {
		// Create border
		Border emptyBorder = new EmptyBorder(iBorderInsets, iBorderInsets,
				iBorderInsets, iBorderInsets);

		// Create controls
		createModemButton = new JButton("Modemverbindung anlegen");
		createButton = new JButton("RAS-Verbindung anlegen");
		editButton = new JButton("Verbindung bearbeiten");
		deleteButton = new JButton("Verbindung l\u00f6schen");
		renameButton = new JButton("Verbindung umbenennen");
		updateButton = new JButton("Verbindungen aktualisieren");
		connectButton = new JButton("Verbinden");
		hangupButton = new JButton("Auflegen");

		// JList's default selection mode allows several entries at once. The connect, hang-up,
		// rename and delete handlers iterate over all selected entries, while edit uses only the
		// first one.
		lRas = new JList();
		spRas = new JScrollPane(lRas);

		taStatus = new JTextArea();
		taStatus.setEditable(false);
		taStatus.setFont(new Font("Monospaced", Font.PLAIN, 12));
		spStatus = new JScrollPane(taStatus);

		// Layout controls
		this.setTitle("RAS - Modemverbindungen");
		// Entry list with a column of management buttons on top, the status log filling the
		// centre, and the test-dial buttons below.
		JPanel jpNorth = new JPanel(new BorderLayout());
		JPanel jpNorthEast = new JPanel(new GridLayout(0, 1));
		JPanel jpSouth = new JPanel(new FlowLayout());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jpNorth, "North");
		getContentPane().add(spStatus, "Center");
		getContentPane().add(jpSouth, "South");
		jpNorth.add(spRas, "Center");
		jpNorth.add(jpNorthEast, "East");
		jpNorthEast.add(createModemButton);
		jpNorthEast.add(createButton);
		jpNorthEast.add(editButton);
		jpNorthEast.add(deleteButton);
		jpNorthEast.add(renameButton);
		jpNorthEast.add(updateButton);

		jpSouth.add(new JLabel("Testanwahl:"));
		jpSouth.add(connectButton);
		jpSouth.add(hangupButton);

		// Add borders to all controls
		spRas.setBorder(new CompoundBorder(emptyBorder, spRas.getBorder()));
		spStatus
				.setBorder(new CompoundBorder(emptyBorder, spStatus.getBorder()));
		createModemButton.setBorder(new CompoundBorder(emptyBorder,
				createModemButton.getBorder()));
		createButton.setBorder(new CompoundBorder(emptyBorder, createButton
				.getBorder()));
		editButton.setBorder(new CompoundBorder(emptyBorder, editButton
				.getBorder()));
		deleteButton.setBorder(new CompoundBorder(emptyBorder, deleteButton
				.getBorder()));
		renameButton.setBorder(new CompoundBorder(emptyBorder, renameButton
				.getBorder()));
		updateButton.setBorder(new CompoundBorder(emptyBorder, updateButton
				.getBorder()));
		connectButton.setBorder(new CompoundBorder(emptyBorder, connectButton
				.getBorder()));
		hangupButton.setBorder(new CompoundBorder(emptyBorder, hangupButton
				.getBorder()));

		// Add action listeners
		createModemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				createModemButtonAp(evt);
			}
		});

		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				createButtonAp(evt);
			}
		});

		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editButtonAp(evt);
			}
		});

		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteButtonAp(evt);
			}
		});

		renameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				renameButtonAp(evt);
			}
		});

		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateButtonAp(evt);
			}
		});

		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				connectButtonAp(evt);
			}
		});

		hangupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				hangupButtonAp(evt);
			}
		});
	}

	// Update RAS list
	public void updateList() {
		// Refills the model in the dialer's own order, without sorting. Any exception, such as one
		// from a null jd or a null array, is ignored after the clear, leaving the list empty.
		// Selecting index 0 comes after the try so it runs in either case; on an empty list it
		// selects nothing.
		entryListModel.clear();
		try {
			String[] names = jd.getEntries();
			for (int i = 0; i < names.length; i++) {
				entryListModel.addElement(names[i]);
			}
			lRas.repaint();
		} catch (Exception e) {
		}

		lRas.setSelectedIndex(0);
	}

	// ----------------------------------------
	// Actions performed
	// ----------------------------------------
	private void hangupButtonAp(ActionEvent evt) {
		Object[] entries;
		String entry;
		int savedIndex;

		// The first selected index is saved and restored afterwards, which collapses a multiple
		// selection down to that one entry.
		savedIndex = lRas.getSelectedIndex();
		entries = lRas.getSelectedValues();
		if (entries == null)
			return;

		for (int i = 0; i < entries.length; i++) {
			entry = (String) entries[i];
			jd.hangUp(entry);
			// The log line is written right after hangUp returns for that entry, whatever its
			// outcome.
			taStatus.setText(taStatus.getText() + entries[i] + ": hangup\r\n");
			taStatus.setCaretPosition(taStatus.getText().length());
		}

		lRas.setSelectedIndex(savedIndex);
	}

	private void connectButtonAp(ActionEvent evt) {
		Object[] entries;
		String entry;
		int savedIndex;

		// Passes each selected entry to dialAsyncProcess. This handler writes no status line
		// itself; dialing progress appears through SampleNotification.
		savedIndex = lRas.getSelectedIndex();
		entries = lRas.getSelectedValues();
		if (entries == null)
			return;

		for (int i = 0; i < entries.length; i++) {
			entry = (String) entries[i];
			jd.dialAsyncProcess(entry);
		}

		lRas.setSelectedIndex(savedIndex);
	}

	private void updateButtonAp(ActionEvent evt) {
		updateList();
	}

	// Rename the selected list entries
	private void renameButtonAp(ActionEvent evt) {
		Object[] entries;
		entries = lRas.getSelectedValues();
		if (entries == null)
			return;

		String newname;
		String message = "Neuer Verbindungsname";
		// Prompts once per selected entry with its current name prefilled. Cancel yields null and
		// an unchanged name is skipped, so renameEntry runs only for a real change. The list is
		// rebuilt once, after all prompts.
		for (int i = 0; i < entries.length; ++i) {
			newname = (String) JOptionPane.showInputDialog(this, message,
					"Verbindung umbenennen", JOptionPane.PLAIN_MESSAGE, null,
					null, entries[i]);
			if ((newname != null) && (!newname.equals(entries[i]))) {
				jd.renameEntry((String) entries[i], newname);
			}
		}
		updateList();
	}

	// Delete list entries
	private void deleteButtonAp(ActionEvent evt) {
		Object[] entries;
		entries = lRas.getSelectedValues();
		if (entries == null)
			return;

		int reply;
		// Asks separately for each selected entry; only Yes deletes it, and closing the prompt
		// returns a value other than YES_OPTION, so it counts as no.
		for (int i = 0; i < entries.length; ++i) {
			reply = JOptionPane.showConfirmDialog(this, entries[i]
					+ " l\u00f6schen ?", "Best\u00e4tigung",
					JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (reply == JOptionPane.YES_OPTION) {
				jd.deleteEntry((String) entries[i]);
			}
		}
		updateList();
	}

	private void editButtonAp(ActionEvent evt) {
		String entry;
		int savedIndex;

		// getSelectedValue returns the first selected entry, or null when nothing is selected. The
		// list is not reloaded after editing; only the saved selection is restored.
		savedIndex = lRas.getSelectedIndex();
		entry = (String) lRas.getSelectedValue();
		if (entry == null)
			return;

		jd.showEditEntryDialog(entry);
		lRas.setSelectedIndex(savedIndex);
	}

	private void createButtonAp(ActionEvent evt) {
		// The list is reloaded after showCreateEntryDialog returns so that a newly created entry
		// appears.
		jd.showCreateEntryDialog();
		updateList();
	}

	private void createModemButtonAp(ActionEvent evt) {

		// An empty or null device array stops here, so ModemEntryDialog is opened only when at
		// least one modem is reported.
		if (jd.getModemDeviceNames() == null || jd.getModemDeviceNames().length == 0) {
			JOptionPane.showMessageDialog(this, "Kein Modem gefunden.");
		} else {
			ModemEntryDialog modemDialog = new ModemEntryDialog(jd);
			modemDialog.setModal(true);
			modemDialog.setSize(new Dimension(300, 340));
			modemDialog.setLocationRelativeTo(this);
			// Must run before setVisible, because the modal dialog blocks there until OK or Cancel
			// hides it. The dialog is then disposed and the list reloaded so that an entry created
			// by OK shows up.
			modemDialog.updateModemList();
			modemDialog.setVisible(true);
			modemDialog.dispose();
			updateList();
		}

	}
}
