/*
 * A labelled data field around a JComboBox whose value is the selected item's text, taken from the
 * node's inner text at construction. Options come from a '|'-separated string, and updateOptions
 * refills them and reselects the earlier choice if it is still offered. An optional second
 * component, the update button, gets a translated caption at construction and on each language
 * change. Each action event of the box runs validation.
 */
package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class AdlMComboBox extends AdlMDataField {
	
	/*******************************************************************
	 * XML - Attribute
	 *******************************************************************/
	
	/**
	 * Set the given data to the ComboBox.
	 */
	public void setData(String strData){
		// Null or empty input leaves the current selection; because the box is not editable,
		// JComboBox also ignores a value that is not among the options.
		if (strData==null || strData.length()==0) return;
		((JComboBox)getDataFields().getFirst()).setSelectedItem(strData);
	}
	
	public String getData(){
		Object objSelected = ((JComboBox)getDataFields().getFirst()).getSelectedItem();
		// No selection reads as "", which setData then skips.
		return objSelected==null ? "" : objSelected.toString();
	}
	
	/*******************************************************************
	 * Komplizierte Methoden
	 *******************************************************************/

	private void setButtonText(){
		// Index 1 exists only when the constructor registered the update button.
		if (getDataFields().size()>1)
			((JButton)getDataFields().get(1)).setText(AdlmDictionary.translate("button_update"));
	}

	public void notifyLanguageChange(){
		super.notifyLanguageChange();
		setButtonText();
	}
	
	/**
	 * Replaces the options with the '|'-separated list and reselects the previous choice.
	 */
	public void updateOptions(String strOptions){
		String strChoosen = getData();
		JComboBox cb = (JComboBox)getDataFields().getFirst();
		cb.removeAllItems();
		// Limit -1 keeps empty options, so "a||b|" gives "a", "", "b", "".
		String[] arrOptions = strOptions.split("\\|", -1);
		for (int s=0; s<arrOptions.length; s++)
			cb.addItem(arrOptions[s]);
		// The choice is read before the refill because removing and re-adding items moves the
		// selection to the first option; if the old choice is gone, that first option stays
		// selected.
		setData(strChoosen);
	}
	
	/*******************************************************************
	 * ActionListener
	 *******************************************************************/
	
	public class ComboBoxActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ev){
			// Validation runs in the listener call, on the thread that fired the event.
			validateValue(null);
		}
	}
	
	public JComboBox getComboBox() {
		return (JComboBox) llDataFields.getFirst();
	}
	
	/*******************************************************************
	 * Konstruktoren
	 *******************************************************************/
	
	public AdlMComboBox(XMLNode xData, String strLanguageKey, String strOptions, boolean withUpdateButton){
		if (strOptions==null) strOptions = "";
		//create the wanted datafields: textfields, etc.
		LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();
		JComboBox cb = new JComboBox();
		llDataFields.add(cb);
		// The listener is attached before the options are filled, so the initial fill and
		// selection already run validation.
		cb.addActionListener(new ComboBoxActionListener());
		JButton bUpdate = new JButton();
		// The button is always created but is registered only when requested, and no listener is
		// attached to it here.
		if (withUpdateButton) llDataFields.add(bUpdate);
		
		//register datafield and corresponding languagelabel
		init(xData, strLanguageKey, llDataFields);
		
		//init
		updateOptions(strOptions);
		// Must follow updateOptions, because an item that is not yet in the list cannot be
		// selected.
		setData(xData.getInnerText());
		setButtonText();
		
	}
	
}
