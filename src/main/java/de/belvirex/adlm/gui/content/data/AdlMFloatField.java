package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.xml.XMLNode;

/**
 * Alter the TextField to show Float-Values.
 */
public class AdlMFloatField extends AdlMTextField {

    /**
     * Checks for valid float in the JTextField.
     * 
     * @return True, if action can be performed using the data
     */
    @Override
    public boolean isValid() {
        // Try to parse the input text
        try {
            // Accepts anything Float.parseFloat does, such as " 2.5 ", "1e3", "NaN" or "2f". The
            // text is stored as typed.
            Float.parseFloat(getData());
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }

    /**
     * Initialize the data fields.
     *
     * @param xData XML node to read data from
     * @param strLanguageKey Key of the language-dictionary to get a short
     * description of this field.
     */
    public AdlMFloatField(XMLNode xData, String strLanguageKey) {
        super(xData, strLanguageKey);
    }

}
