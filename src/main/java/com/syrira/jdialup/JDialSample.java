/*
 * A desktop window for managing dial-up phonebook entries through a JDial object. It lists the
 * entries, then creates, edits, renames, deletes, dials or hangs up the selected ones. Progress
 * callbacks arrive through the inner notification class, which prints each message and appends it
 * to the text area on the event thread. Every entry-changing action ends by calling updateList,
 * which rebuilds the list on the event thread. A shutdown hook hangs up any connections still
 * dialing when the JVM exits.
 */
package com.syrira.jdialup;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class JDialSample extends javax.swing.JFrame {
	private JDial jd = null;
	/**
	 * Receives JDial's state and error callbacks, so it must exist before jd is constructed.
	 */
	private SampleNotification sampleNotification = new SampleNotification();
	private DefaultListModel entryListModel = new DefaultListModel();

	public JDialSample() {
		super();
		// Components must exist before the model is attached and before updateList fills it.
		initComponents();
		entryList.setModel(entryListModel);

		// create JDial API object
		try {
			jd = new JDial(sampleNotification);
		} catch (JDException ex) {
			System.err.println(ex);
			System.err.println(ex.getCause());
			System.exit(0);
		}

		updateList();

		int wFrame = 450;
		int hFrame = 374;
		// The fixed 450x374 size matches the absolute bounds laid out in initComponents. On a
		// 1920x1080 screen the window is placed at ((1920-450)/2, (1080-374)/2) = (735, 353).
		this.setSize(new Dimension(wFrame, hFrame));
		int wScreen = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth());
		int hScreen = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight());
		this.setLocation((wScreen - wFrame) / 2, (hScreen - hFrame) / 2);
		this.setResizable(false);
		entryList.setSelectedIndex(0);

		// The hook also runs when the window closes, because closing exits the JVM, so open dials
		// are dropped on every normal exit.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				endApp();
			}
		});
	}

	private void endApp() {
		// Only connections that jd reports as dialing are hung up; a null array means there is
		// nothing to do.
		String[] conns = jd.getDialingConns();
		if (conns == null)
			return;
		for (int i = 0; i < conns.length; i++)
			jd.hangUp(conns[i]);
	}

	private void initComponents() {
		createButton = new JButton();
		editButton = new JButton();
		deleteButton = new JButton();
		renameButton = new JButton();
		updateButton = new JButton();
		connectButton = new JButton();
		hangupButton = new JButton();
		jScrollPane1 = new JScrollPane();
		jScrollPane2 = new JScrollPane();
		entryList = new JList();
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		createModemButton = new JButton();
		// With a null layout, each component's position and size come only from its setBounds
		// call.
		getContentPane().setLayout(null);
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle("JDialUp API Sample");

		createModemButton.setText("Create Modem Entry");
		createModemButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				createModemButtonAp(evt);
			}
		});
		getContentPane().add(createModemButton);
		createModemButton.setMargin(new Insets(0, 0, 0, 0));
		createModemButton.setBounds(315, 10, 110, 23);

		createButton.setText("Create Entry");
		createButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				createButtonAp(evt);
			}
		});
		getContentPane().add(createButton);
		createButton.setBounds(315, 40, 110, 23);

		editButton.setText("Edit Entry");
		editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				editButtonAp(evt);
			}
		});
		getContentPane().add(editButton);
		editButton.setBounds(315, 70, 110, 23);

		deleteButton.setText("Delete Entry");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonAp(evt);
			}
		});
		getContentPane().add(deleteButton);
		deleteButton.setBounds(315, 130, 110, 23);

		renameButton.setText("Rename Entry");
		renameButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				renameButtonAp(evt);
			}
		});
		getContentPane().add(renameButton);
		renameButton.setBounds(315, 100, 110, 23);

		updateButton.setText("Update Entries");
		updateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				updateButtonAp(evt);
			}
		});
		getContentPane().add(updateButton);
		updateButton.setBounds(315, 165, 110, 23);

		connectButton.setText("Connect");
		connectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				connectButtonAp(evt);
			}
		});
		getContentPane().add(connectButton);
		connectButton.setBounds(10, 314, 100, 23);

		hangupButton.setText("Hang up");
		hangupButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				hangupButtonAp(evt);
			}
		});
		getContentPane().add(hangupButton);
		hangupButton.setBounds(117, 314, 110, 23);

		jScrollPane1.setViewportView(entryList);

		jScrollPane2.setViewportView(textArea);

		getContentPane().add(jScrollPane1);
		jScrollPane1.setBounds(10, 10, 290, 143);

		getContentPane().add(jScrollPane2);
		jScrollPane2.setBounds(10, 165, 290, 143);
	}

	/**
	 * The list is rebuilt on the event thread, so this may be called from worker threads such as
	 * the create-entry runner. If getEntries throws, the exception is swallowed and the list stays
	 * empty or partly filled. The first row is then selected in either case.
	 */
	private void updateList() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				entryListModel.clear();
				try {
					String[] names = jd.getEntries();
					for (int i = 0; i < names.length; i++) {
						entryListModel.addElement(names[i]);
					}

					entryList.repaint();
				} catch (Exception e) {
				}
				entryList.setSelectedIndex(0);
			}
		});
	}

	private void hangupButtonAp(ActionEvent evt) {
		// getSelectedIndex gives the lowest selected row; restoring it afterwards leaves only that
		// one row selected.
		int savedIndex = entryList.getSelectedIndex();
		Object[] entries = entryList.getSelectedValues();
		if (entries == null) {
			return;
		}
		// Every selected entry is hung up in turn, so several connections can be dropped at once.
		for (int i = 0; i < entries.length; i++) {
			jd.hangUp((String) entries[i]);
		}
		entryList.setSelectedIndex(savedIndex);
	}

	private void connectButtonAp(ActionEvent evt) {
		int savedIndex = entryList.getSelectedIndex();
		Object[] entries = entryList.getSelectedValues();
		if (entries == null) {
			return;
		}
		// dialAsyncProcess is called per selected entry; progress comes back through
		// SampleNotification.
		for (int i = 0; i < entries.length; i++) {
			jd.dialAsyncProcess((String) entries[i]);
		}
		entryList.setSelectedIndex(savedIndex);
	}

	private void updateButtonAp(ActionEvent evt) {
		updateList();
	}

	private void renameButtonAp(ActionEvent evt) {
		Object[] entries = entryList.getSelectedValues();
		if (entries == null) {
			return;
		}

		String message = "New entry name";
		for (int i = 0; i < entries.length; i++) {
			// The prompt is prefilled with the current name. Cancel returns null, and an unchanged
			// name is skipped, so only real renames reach jd.
			String newname = (String) JOptionPane.showInputDialog(this, message,
					"Rename entry", JOptionPane.PLAIN_MESSAGE, null, null,
					entries[i]);
			if (newname == null || newname.equals(entries[i])) {
				continue;
			}
			jd.renameEntry((String) entries[i], newname);
		}
		updateList();
	}

	private void deleteButtonAp(ActionEvent evt) {
		Object[] entries = entryList.getSelectedValues();
		if (entries == null) {
			return;
		}

		// Each selected entry gets its own confirmation, so answering No skips just that entry.
		for (int i = 0; i < entries.length; i++) {
			int reply = JOptionPane.showConfirmDialog(this, "Delete " + entries[i]
					+ "?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (reply == JOptionPane.YES_OPTION) {
				jd.deleteEntry((String) entries[i]);
			}
		}
		updateList();
	}

	private void editButtonAp(ActionEvent evt) {
		// The runner only posts work back to the event thread, so the edit dialog opens after the
		// current button event has finished.
		Thread runner = new Thread() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						int savedIndex = entryList.getSelectedIndex();
						// Only the first selected entry is edited, even when several are selected.
						String entry = (String) entryList.getSelectedValue();
						if (entry == null) {
							return;
						}
						jd.showEditEntryDialog(entry);
						entryList.setSelectedIndex(savedIndex);
					}
				});
			}
		};
		runner.start();
	}

	private void createButtonAp(ActionEvent evt) {
		// The create dialog runs off the event thread, and the list is refreshed once it returns.
		Thread runner = new Thread() {
			public void run() {
				jd.showCreateEntryDialog();
				updateList();
			}
		};
		runner.start();
	}

	private void createModemButtonAp(ActionEvent evt) {
		if (jd.getModemDeviceNames() == null || jd.getModemDeviceNames().length == 0) {
			JOptionPane.showMessageDialog(this, "There are no modem devices");
			return;
		}

		// The modem list must be filled before setVisible, because a modal dialog blocks this
		// method until OK or Cancel hides it. After it is hidden, the dialog is disposed and the
		// entry list is reloaded to show any new entry.
		ModemEntryDialog modemDialog = new ModemEntryDialog(jd);
		modemDialog.setModal(true);
		modemDialog.setSize(new Dimension(300, 340));
		modemDialog.setLocationRelativeTo(this);
		modemDialog.updateModemList();
		modemDialog.setVisible(true);
		modemDialog.dispose();
		updateList();
	}

	public static void main(String[] args) {
		try {
			// If this look and feel cannot be loaded, the exception is ignored and Swing keeps its
			// default.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception ex) {
		}

		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new JDialSample().setVisible(true);
			}
		});
	}

	/**
	 * Turns each callback into one line, for example "Home: state[s] --> <state text>". A nonzero
	 * error replaces the whole state line with the error text from JDial.getErrorMessage.
	 */
	private class SampleNotification implements JDNotification {
		public void notify(final String entry, int state, int error) {
			String mes;
			// state 98 signals a dial timeout
			if (state == JDState.DIAL_TIMEOUT) {
				mes = entry + ": state[" + state + "] --> DIAL TIMEOUT";
			} else {
				mes = entry + ": state[" + state + "] --> "
						+ JDState.getStateString(state);
			}

			if (error != 0) {
				mes = entry + ": error[" + error + "] --> " + JDial.getErrorMessage(error);
			}

			// The message is copied into a final variable because mes is assigned twice and the
			// anonymous Runnable can only capture a final local.
			final String mes2 = mes;
			System.out.println(mes);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					textArea.setText(textArea.getText() + mes2 + "\r\n");
					// Moving the caret to the end keeps the newest message scrolled into view.
					textArea.setCaretPosition(textArea.getText().length());
				}
			});
		}
	}

	private JButton connectButton;
	private JButton deleteButton;
	private JButton hangupButton;
	private JButton editButton;
	private JList entryList;
	private JScrollPane jScrollPane1;
	private JButton createButton;
	private JButton updateButton;
	private JButton renameButton;
	private JScrollPane jScrollPane2;
	private JTextArea textArea;
	private JButton createModemButton;

}
