package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.gui.content.data.AdlMDataField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComboBox;

/**
 * A helper class which provides a listener to set data fields enabled or disabled.
 */
public class AutomationListener implements ActionListener {

  /**
   * The first entry is the on/off switch. All later entries are enabled or disabled by it.
   */
  LinkedList<AdlMDataField> llAutomationFields = null;

  /**
   * {@inheritDoc}
   */
  public void actionPerformed(ActionEvent ev) {
    Iterator<AdlMDataField> itAutomationFields = llAutomationFields.iterator();
    // Any value other than "0", including null, counts as on.
    boolean isAutomationOn = !"0".equals( itAutomationFields.next().getData() );

    while (itAutomationFields.hasNext()) {
      itAutomationFields.next().setEnabled( isAutomationOn );
    }
  }

  /**
   * The standard constructor.
   * @param llAutomationFields The datafields which should be enabled or disabled depending on
   * the first datafield within the list.
   */
  public AutomationListener(LinkedList<AdlMDataField> llAutomationFields) {
    this.llAutomationFields = llAutomationFields;
    // This is called once with null to set the initial state. The event is never read.
    actionPerformed( null );
    AdlMDataField dfOnOff = llAutomationFields.getFirst();
    // The first component of the switch field must be a JComboBox.
    JComboBox cbOnOff = (JComboBox) dfOnOff.getDataFields().getFirst();
    cbOnOff.addActionListener( this );
  }

}
