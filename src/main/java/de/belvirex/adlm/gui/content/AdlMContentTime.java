package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Helps to fill the standard, commonly used start-time and end-time data fields
 */
public class AdlMContentTime implements KeyListener, ActionListener {
  /**
   * The data for the time interval field.
   */
  AdlMDataField dfInterval = null;

  /**
   * The XML interval node.
   */
  XMLNode xInterval = null;

  /**
   * The XML time node for the start time.
   */
  XMLNode xStartTime = null;

  /**
   * The XML time node for the end time.
   */
  XMLNode xEndTime = null;

  /*
   * (non-Javadoc)
   * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
   */
  @Override
  public void keyPressed(KeyEvent e) {
    // No action needed
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
   */
  @Override
  public void keyReleased(KeyEvent e) {
    // No action needed
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
   */
  @Override
  public void keyTyped(KeyEvent e) {
    // The check runs 100 ms later on its own thread. keyTyped fires before the typed character is
    // in the field, so the delay lets validation see the new text.
    Thread tryApply = new Thread() {
      @Override
      public void run() {
        try {
          Thread.sleep( 100 );
        }
        catch (Exception e) {
          // Ignore waiting problem
        }

        // Only a valid interval is applied. An invalid entry leaves the start and end times as
        // they were.
        if (dfInterval.isValid()) {
          dfInterval.applyChanges();
          updateTimes();
        }
      }
    };

    tryApply.start();
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ev) {
    // This uses the same delayed, threaded check as keyTyped, for changes made with the combo box.
    Thread tryApply = new Thread() {
      @Override
      public void run() {
        try {
          Thread.sleep( 100 );
        }
        catch (Exception e) {
          // Ignore waiting problem
        }

        if (dfInterval.isValid()) {
          dfInterval.applyChanges();
          updateTimes();
        }
      }
    };

    tryApply.start();
  }

  /**
   * Updates the times based on the set interval.
   */
  public void updateTimes() {
    // The default is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. It is used whenever the
    // interval data does not parse as a long.
    long lInterval = 24 * 60 * 60 * 1000;

    try {
      lInterval = Long.parseLong( dfInterval.getData() );
    }
    catch (Exception e) {
      // Ignore unsupported interval
    }

    // The time is cut to whole seconds, for example 12345 ms becomes 12000 ms.
    long lTime = System.currentTimeMillis();
    lTime /= 1000;
    lTime *= 1000;
    xEndTime.setInnerText( "" + lTime );
    // The start is the end minus the interval, so the default covers the last 24 hours.
    lTime -= lInterval;
    xStartTime.setInnerText( "" + lTime );
  }

  /**
   * Returns the start time, without repair of wrong entered values.
   *
   * @return the value of the start time node
   */
  private long getStartTimeUnchecked() {
    return Long.parseLong( xStartTime.getInnerText() );
  }

  /**
   * Returns the end time, without repair of wrong entered values.
   *
   * @return the value of the end time node
   */
  private long getEndTimeUnchecked() {
    return Long.parseLong( xEndTime.getInnerText() );
  }

  /**
   * Swaps the start and end time, if end-time is before start-time.
   */
  private void swapTimesIfNeeded() {
    // The comparison uses the parsed values, but the swap exchanges the raw text. Text that is not
    // a number throws NumberFormatException here.
    long lStartTime = getStartTimeUnchecked();
    long lEndTime = getEndTimeUnchecked();

    if (lStartTime > lEndTime) {
      String strX = xStartTime.getInnerText();
      xStartTime.setInnerText( xEndTime.getInnerText() );
      xEndTime.setInnerText( strX );
    }
  }

  /**
   * Returns the start time, corrected if needed.
   *
   *@return the correct start time
   */
  public long getStartTime() {
    // This getter can rewrite both nodes through the swap.
    swapTimesIfNeeded();
    return getStartTimeUnchecked();
  }

  /**
   * Returns the end time, corrected if needed.
   *
   *@return the correct end time
   */
  public long getEndTime() {
    swapTimesIfNeeded();
    return getEndTimeUnchecked();
  }

  /**
   * The serial identification key.
   */
  public static final long serialVersionUID = 0x000000000000002AL;

  /**
   * Standard constructor of this class.
   *
   * @param myContent the content, were the data fields must be added to
   */
  public AdlMContentTime(AdlMContent myContent) {
    // The initial interval of one day matches the fallback in updateTimes. The times are computed
    // before the fields are added, so the datetime fields show values from the start.
    xInterval = new XMLNode( "query_interval", "" + 24 * 60 * 60 * 1000 );
    xStartTime = new XMLNode( "start_time" );
    xEndTime = new XMLNode( "end_time" );
    updateTimes();

    dfInterval = myContent.addDataField( xInterval, "requested_interval", "interval" );
    dfInterval.setAutoApply( true );

    AdlMDataField dfTime = myContent.addDataField( xStartTime, "start_time", "datetime" );
    dfTime.setAutoApply( true );
    dfTime.setAutoUpdate( true );

    dfTime = myContent.addDataField( xEndTime, "end_time", "datetime" );
    dfTime.setAutoApply( true );
    dfTime.setAutoUpdate( true );

    // This relies on the interval field offering a text field first and a combo box second. Any
    // other order fails at these casts.
    Iterator<JComponent> itFields = dfInterval.getDataFields().iterator();
    JTextField tfInterval = (JTextField) itFields.next();
    tfInterval.addKeyListener( this );
    JComboBox cbInterval = (JComboBox) itFields.next();
    cbInterval.addActionListener( this );
  }
}
