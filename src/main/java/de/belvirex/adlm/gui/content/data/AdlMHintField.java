package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.AdlmDictionary;

import java.awt.BorderLayout;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This object is able to display hints depending on the current data-field.
 */
public class AdlMHintField extends JPanel {
    public final static long serialVersionUID = 42;

    /**
     * Enable of DEBUG features. 
     */
    private static final boolean DEBUG = false;
    
    /**
     * The border width between hint and content.
     */
    private static final int iBorderInsets = 10;

    /**
     * Shows the text-label at from the left.
     */
    JLabel lHint = null;

    /**
     * Shows the content of the hint-tag.
     */
    JLabel lContent = null;

    /**
     * Key of the language-dictionary to get a short description of
     * this hint. This key is set on showHint(String strFieldName);
     */
    String strLanguageKey = null;

    /**
     * This method should be evoced if the language changes. The currently
     * displayed hint is redisplayed using the new language.
     */
    public void notifyLanguageChange() {
        showHint();
    }

    /**
     * JLabel does not break up the lines if we use \n. So we need to define a
     * HTML label starting with <html> and ending with </html>. Furthermore we
     * should use a <p> tag with style="width:250px" to break the text after 250
     * pixels.
     *
     * @param text: Text to show in the JLabel.
     * @param width: Width of the text in pixels. The text would be broken after this width.
     * @return A HTML label prepared to break the text.
     */
    public static String htmlLabel(String text, int width) {
        // Example: htmlLabel("a", 50) gives <html><p style="width:50px">a</p></html>. The text is
        // inserted unescaped, so markup in it is rendered.
        return "<html><p style=\"width:" + width + "px\">" + text + "</p></html>";
    }
   
    /**
     * Call this method to get the hint of AdlMHintField.strLanguageKey.
     * strLanguageKey is set on showHint(String strFieldName).
     */
    public void showHint() {
        // A null key clears both labels. This is also the state after construction.
        if (strLanguageKey == null) {
            lHint.setText("");
            lContent.setText("");
        } else {
            try {
                lHint.setText(htmlLabel(AdlmDictionary.translate("hint") + " :", 50));
                // "[nl]" markers in translations become HTML line breaks.
                lContent.setText(htmlLabel(AdlmDictionary.translate(strLanguageKey).replaceAll("\\[nl\\]", "<br>"), 450));
            } catch (Exception ex) {
                // If translation fails, both labels are cleared rather than left half filled.
                lHint.setText("");
                lContent.setText("");
            }
        }
    }

    /**
     * Show the hint for strFieldName. Another AdlMDataField would have
     * focus and call this method.
     *
     * @param strFieldName: Name of the field to get the hint from.
     */
    public void showHint(String strFieldName) {
        // Example: tag "Unit" gives key "hint_Unit". A null name would give "hint_null", which the
        // next line replaces with null.
        strLanguageKey = "hint_" + strFieldName;
        if (strFieldName == null) strLanguageKey = null;
        showHint();
    }

    /**
     * Initialize all components of the hint.
     * 
     * @param llDataFields Text fields need to know the hint, they belongs to
     */
    public AdlMHintField(LinkedList<AdlMDataField> llDataFields) {
        /**
         * Bind this hint to the description-field
         */
        for (AdlMDataField df : llDataFields) df.setHintField(this);
        // Build UI
        setLayout(new BorderLayout());
        add((lHint = new JLabel()), BorderLayout.WEST);
        add((lContent = new JLabel()), BorderLayout.CENTER);

        // The right inset keeps a gap between "hint :" and the hint text.
        lHint.setBorder(new EmptyBorder(0, 0, 0, iBorderInsets));
        lHint.setVerticalAlignment(JLabel.NORTH);
        lContent.setVerticalAlignment(JLabel.NORTH);

        // The key is still null here, so this only empties the labels.
        notifyLanguageChange();
    }
}
