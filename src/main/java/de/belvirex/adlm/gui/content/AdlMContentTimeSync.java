package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.TimeServerSync;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.xml.XMLNode;

import java.util.LinkedList;

/**
 * This class defines the sync elements of the time synchronisation.
 */
public class AdlMContentTimeSync extends AdlMContent {
  /**
   * The serial identification key.
   */
  public static final long serialVersionUID = 0x000000000000002AL;

  /**
   * Executes the action of the button with given index.
   *
   * @param iButtonIndex the index of the button, to trigger an action for
   */
  @Override
  public void executeAction(int iButtonIndex) {
    // The indexes follow the addAction order in addFields: 0 is apply, 1 is execute.
    switch (iButtonIndex) {
      case 0:
        applyChanges();
        break;

      case 1:
        TimeServerSync.syncTime();
        break;

      default:
        break;
    }
  }

  /**
   * Adds all data fields and their associated elements.
   */
  protected void addFields() {
    // Any exception here is only printed. Fields added before the failure stay in the window.
    try {
      super.addDataField(
          TimeServerSync.getTimeServerNode(),
          "time_server",
          "nonemtpytxt" );

      AdlMDataField dfOnOff = super.addDataField(
          TimeServerSync.getSyncAutomaticNode(),
          "automatic_sync",
          "langcombo:combo_off|combo_on" );

      AdlMDataField dfTime = super.addDataField(
          TimeServerSync.getNextExecutionNode(),
          "next_execution_time",
          "datetime" );

      AdlMDataField dfInterval = super.addDataField(
          TimeServerSync.getExecutionIntervalNode(),
          "execution_interval",
          "interval" );

      // The on/off field must come first. AutomationListener reads the first entry as the switch
      // and enables or disables all the following entries.
      LinkedList<AdlMDataField> llAutomationFields = new LinkedList<>();
      llAutomationFields.add( dfOnOff );
      llAutomationFields.add( dfTime );
      llAutomationFields.add( dfInterval );

      // Calling the constructor sets up the automation listener; the combo box keeps the
      // reference to it, so the created object need not be retained.
      new AutomationListener( llAutomationFields );

      dfTime.setAutoUpdate( true );

      // The order of these calls defines the button indexes used in executeAction.
      super.addAction( "button_apply" );
      super.addAction( "button_execute" );

      super.pushUpFields();
      super.addHintField();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Constructor, that calls the super constructor and adds the fields afterwards.
   *
   * @param xTimeSync the {@link XMLNode}, representing this configuration entry
   */
  public AdlMContentTimeSync(XMLNode xTimeSync) {
    super( xTimeSync );
    addFields();
  }
}
