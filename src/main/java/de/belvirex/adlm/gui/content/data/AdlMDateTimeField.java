package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * AdlMDataField to support hours, minutes and seconds
 * connected to a XMLNode (type of date/time).
 */
public class AdlMDateTimeField extends AdlMDataField {

    /**
     * {@inheritDoc}
     */
    @Override
    public void setData(String strData) {
        // The node text must hold decimal milliseconds. Empty or non-numeric text makes this throw
        // NumberFormatException, also from the constructor.
        long lDateTime = Long.parseLong(strData);
        ((JTextField) getDataFields().get(0)).setText(DateFormatFactory.create("HH").format(lDateTime));
        ((JTextField) getDataFields().get(1)).setText(DateFormatFactory.create("mm").format(lDateTime));
        ((JTextField) getDataFields().get(2)).setText(DateFormatFactory.create("ss").format(lDateTime));
        // Hours, minutes and seconds are changed separately to the date
        // Note: All data are shown in the local time zone !
        ((DateButton)getDataFields().get(3)).setDate(new Date(lDateTime));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getData() {
        // Any invalid or unparsable input yields "0". wasChanged therefore compares the node text
        // against "0".
        String strDate = null;
        long lHours = 0;
        long lMinutes = 0;
        long lSeconds = 0;
        Date date = null;
        try {
            // Prepare the data for the SimpleDateFormat parser
            lHours = Long.parseLong(((JTextField) getDataFields().get(0)).getText());
            lMinutes = Long.parseLong(((JTextField) getDataFields().get(1)).getText());
            lSeconds = Long.parseLong(((JTextField) getDataFields().get(2)).getText());
            // Only the calendar date is taken from the DateButton. The time of day comes from the
            // three text fields.
            strDate = DateFormatFactory.create("dd.MM.yyyy").format(((DateButton)getDataFields().get(3)).getDate().getTime());

            // Validate the input
            if ((lHours < 0) || (lHours > 23)) return "0";
            // The same ranges as in isValid, so getData returns a real time only when isValid
            // would return true.
            if ((lMinutes < 0) || (lMinutes > 59)) return "0";
            if ((lSeconds < 0) || (lSeconds > 59)) return "0";

            // Convert the strings to date and return the number of milliseconds from 00:00:00 1970(UTC)
            date = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss").parse(strDate + " " + lHours + ":" + lMinutes + ":" + lSeconds);
        } catch (Exception ex) {
            return "0";
        }
        // Example: hours 7, minutes 5 and seconds 9 append " 7:5:9" to the date text without zero
        // padding. The result is returned as decimal milliseconds.
        return date.getTime() + "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid() {
        // Only the three text fields are checked. The DateButton date is not validated here.
        long lHours = 0;
        long lMinutes = 0;
        long lSeconds = 0;
        try {
            // Parse hours, minutes and seconds
            lHours = Long.parseLong(((JTextField) getDataFields().get(0)).getText());
            lMinutes = Long.parseLong(((JTextField) getDataFields().get(1)).getText());
            lSeconds = Long.parseLong(((JTextField) getDataFields().get(2)).getText());
        } catch (NumberFormatException ex) {
            return false;
        }
        if ((lHours < 0) || (lHours > 23)) return false;
        if ((lMinutes < 0) || (lMinutes > 59)) return false;
        if ((lSeconds < 0) || (lSeconds > 59)) return false;
        return true;
    }

    /**
     * Used in the keyTyped event only.
     */
    public class DateTimeFieldKeyListener implements KeyListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void keyTyped(KeyEvent ev) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // keyTyped arrives before the text field inserts the character. Validating
                    // on the event thread after this event lets the check see the new text.
                    validateValue(cFocused);
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void keyPressed(KeyEvent ev) {}

        /**
         * {@inheritDoc}
         */
        @Override
        public void keyReleased(KeyEvent ev) {}
    }

    /**
     * Used for the action event of the DateButton only.
     */
    public class DateActionListener implements ActionListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent ev) {
            (new Thread() {
                @Override
                public void run() {
                    // Delayed, so the check runs after the button's own
                    // handling of the event.
                    try {Thread.sleep(1);} catch (Exception ex) {}
                    validateValue(cFocused);
                }
            }).start();
        }
    }

    /**
     * Initialize the data fields for hours, minutes, seconds and the date.
     *
     * @param xData XML node to read data from
     * @param strLanguageKey Key of the language-dictionary to get a short
     * description of this field.
     */
   public AdlMDateTimeField(XMLNode xData, String strLanguageKey) {
        // The list order fixes the indices used throughout: 0 hours, 1 minutes, 2 seconds, 3
        // DateButton.
        LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();
        // One listener instance is shared by all three text fields.
        DateTimeFieldKeyListener listener = new DateTimeFieldKeyListener();
        JTextField tf = null;
        llDataFields.add(tf = new JTextField());
        tf.addKeyListener(listener);
        llDataFields.add(tf = new JTextField());
        tf.addKeyListener(listener);
        llDataFields.add(tf = new JTextField());
        tf.addKeyListener(listener);
        DateButton db =new DateButton();
        llDataFields.add(db);
        db.addActionListener(new DateActionListener());
        init(xData, strLanguageKey, llDataFields);
        setData(xData.getInnerText());
    }
}
