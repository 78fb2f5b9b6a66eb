package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

/**
 * AdlMDataField to support Integer-Values using a JTextField.
 * connected to a XMLNode.
 */
public class AdlMIntegerField extends AdlMTextField {

    /**
     * Without a range, every value Long.parseLong accepts is valid.
     */
    private long lMinValue = Long.MIN_VALUE;
    private long lMaxValue = Long.MAX_VALUE;

    /**
     * Checks for valid integer in the JTextfield within the
     * accepted range.
     *
     * @return true, if action can be performed using the data
     */
    @Override
    public boolean isValid() {
        // Try to parse the input text
        long lValue = 0;
        try {
            // Long.parseLong rejects surrounding spaces and decimals, so " 5" and "5.0" are
            // invalid.
            lValue = Long.parseLong(getData());
        } catch (NumberFormatException ex) {
            return false;
        }
        // Both bounds are inclusive.
        if ((lMinValue > lValue) || (lValue > lMaxValue)) return false;
        return true;
    }

    /**
     * Initialize the data fields without checking for a range.
     *
     * @param xData XML node to read data from
     * @param strLanguageKey Key of the language-dictionary to get a short
     * description of this field.
     */
    public AdlMIntegerField(XMLNode xData, String strLanguageKey) {
        super(xData, strLanguageKey);
    }

    /**
     * Initialize the data-fields using minimum 0 and maximum lRange.
     *
     * @param xData XML node to read data from
     * @param strLanguageKey Key of the language-dictionary to get a short description of this field.
     * @param lRange Second bound of the accepted range, the first one is 0
     */
    public AdlMIntegerField(XMLNode xData, String strLanguageKey, long lRange) {
        // Example: lRange -10 accepts -10 to 0. lRange 10 accepts 0 to 10.
        this(xData, strLanguageKey, 0, lRange);
    }

    /**
     * Initialize the data fields.
     *
     * @param xData XML node to read data from
     * @param strLanguageKey Key of the language-dictionary to get a short description of this field.
     * @param lRange1 One bound of the range, accepted values lie
     * between lRange1 and lRange2 (also inversion)
     * @param lRange2 The second bound of the range
     */
    public AdlMIntegerField(XMLNode xData, String strLanguageKey, long lRange1, long lRange2) {
        // The delegated constructor has already validated against the unbounded range, so
        // validation is repeated once the bounds are set.
        this(xData, strLanguageKey);
        // Copy the range values to the membervariables
        if (lRange1 < lRange2) {
            lMinValue = lRange1;
            lMaxValue = lRange2;
        } else {
            lMinValue = lRange2;
            lMaxValue = lRange1;    
        }
        // Check if the connected xNode includes a valid value
        validateValue(cNotFocused);
    }
}
