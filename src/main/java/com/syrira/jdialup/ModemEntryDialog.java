/*
 * A modal form for adding a modem dial-up entry, built with absolute positions. Its fields collect
 * an entry name, login, password and phone number. A single-selection list offers the modem
 * devices reported by the shared JDial object. The caller must call updateModemList before showing
 * the dialog. OK passes the values to createModemEntry and hides the dialog, Cancel only hides it,
 * and the caller disposes it after setVisible returns.
 */
package com.syrira.jdialup;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class ModemEntryDialog extends JDialog {
	private JDial jd = null;

	private JLabel phoneLabel;
	private JTextField phoneField;
	private JLabel loginLabel;
	private JLabel modemPasswordLabel;
	private JTextField modemLoginField;
	private JLabel modemNameLabel;
	private JTextField modemPasswordField;
	private JLabel newModemEntryLabel;
	private JTextField newModemEntryName;
	private JScrollPane scrollPane;
	private DefaultListModel modemListModel;
	private JList modemList;
	private JButton okButton;
	private JButton cancelButton;

	protected ModemEntryDialog(JDial jd) {
		this.jd = jd;
		initComponents();
		setTitle("Fill in data fields");
		setResizable(false);
	}

	/**
	 * The arguments are passed in the order entry name, chosen device, login, password and phone
	 * number, with text taken as typed. If no device is selected, the device argument is null.
	 */
	private void okButtonAp(ActionEvent evt) {
		jd.createModemEntry(newModemEntryName.getText(),
				(String) modemList.getSelectedValue(), modemLoginField.getText(),
				modemPasswordField.getText(), phoneField.getText());

		// Hiding the dialog ends the modal wait, so the caller's setVisible call returns.
		setVisible(false);
	}

	private void cancelButtonAp(ActionEvent evt) {
		setVisible(false);
	}

	private void initComponents() {
		modemList = new JList();
		scrollPane = new JScrollPane();

		phoneLabel = new JLabel();
		phoneField = new JTextField();
		modemNameLabel = new JLabel();
		newModemEntryName = new JTextField();
		newModemEntryLabel = new JLabel();
		modemLoginField = new JTextField();
		loginLabel = new JLabel();
		modemPasswordField = new JTextField();
		modemPasswordLabel = new JLabel();
		okButton = new JButton();
		cancelButton = new JButton();
		// A null layout makes the bounds below fixed. They fit inside the 300x340 size the caller
		// sets.
		getContentPane().setLayout(null);

		modemNameLabel.setText("Choose modem");
		getContentPane().add(modemNameLabel);
		modemNameLabel.setBounds(20, 10, 100, 14);

		getContentPane().add(newModemEntryName);
		newModemEntryName.setBounds(20, 100, 250, 20);

		newModemEntryLabel.setText("Entry name");
		getContentPane().add(newModemEntryLabel);
		newModemEntryLabel.setBounds(20, 80, 90, 14);

		getContentPane().add(modemLoginField);
		modemLoginField.setBounds(20, 150, 250, 20);

		loginLabel.setText("Login");
		getContentPane().add(loginLabel);
		loginLabel.setBounds(20, 130, 25, 14);

		getContentPane().add(modemPasswordField);
		modemPasswordField.setBounds(20, 200, 250, 20);

		modemPasswordLabel.setText("Password");
		getContentPane().add(modemPasswordLabel);
		modemPasswordLabel.setBounds(20, 180, 60, 14);

		modemListModel = new DefaultListModel();
		modemList.setModel(modemListModel);
		// Single selection means getSelectedValue names exactly the one device used for the entry.
		modemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(modemList);
		getContentPane().add(scrollPane);
		scrollPane.setBounds(20, 30, 250, 40);

		phoneLabel.setText("Phone #");
		getContentPane().add(phoneLabel);
		phoneLabel.setBounds(20, 230, 100, 14);

		getContentPane().add(phoneField);
		phoneField.setBounds(20, 250, 250, 20);

		okButton.setText("OK");
		getContentPane().add(okButton);
		okButton.setBounds(20, 279, 100, 23);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonAp(evt);
			}
		});

		cancelButton.setText("Cancel");
		getContentPane().add(cancelButton);
		cancelButton.setBounds(127, 279, 100, 23);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonAp(evt);
			}
		});
	}

	/**
	 * Clears and refills the device list, then selects the first device. If getModemDeviceNames
	 * throws, the exception is swallowed, the list keeps whatever names were added, and no device
	 * is selected.
	 */
	protected void updateModemList() {
		modemListModel.clear();
		try {
			String[] names = jd.getModemDeviceNames();
			for (int i = 0; i < names.length; i++) {
				modemListModel.addElement(names[i]);
			}
			modemList.repaint();
			modemList.setSelectedIndex(0);
		} catch (Exception e) {
		}
	}
}
