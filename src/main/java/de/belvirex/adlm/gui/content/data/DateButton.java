package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.DateFormatFactory;

import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Button showing a date. A click lets the user pick another date; its action listeners are told
 * only when a date was picked, not when the choice was cancelled.
 */
public class DateButton extends JButton {

    private static final String DATE_PATTERN = "dd.MM.yyyy";

    private Date date = new Date();

    public DateButton() {
        setDate(date);
    }

    public void setDate(Date date) {
        this.date = date;
        setText(DateFormatFactory.create(DATE_PATTERN).format(date));
    }

    public Date getDate() {
        return date;
    }

    /**
     * A click opens the date choice first; the event reaches the listeners after a date was picked.
     */
    @Override
    protected void fireActionPerformed(java.awt.event.ActionEvent event) {
        JSpinner spinner = new JSpinner(new SpinnerDateModel(date, null, null, java.util.Calendar.DAY_OF_MONTH));
        JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, DATE_PATTERN);
        editor.getFormat().setTimeZone(DateFormatFactory.create(DATE_PATTERN).getTimeZone());
        spinner.setEditor(editor);
        if (JOptionPane.showConfirmDialog(this, spinner, getText(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
        setDate((Date) spinner.getValue());
        super.fireActionPerformed(event);
    }
}
