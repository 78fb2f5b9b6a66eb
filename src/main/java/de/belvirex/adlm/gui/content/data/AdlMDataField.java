package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Data fields support the user to display and edit values from the database.
 * They include a label, one or more editable components and a check if
 * current input is valid. Each child class should bind on a XMLNode to
 * get its initial value and setting the new value.
 * The usage is quite simple: 1. Store the reference to the xData node in the
 * constructor. 2. Fill the fields using the *abstract-methods label* and
 * *list-of-datafields* in the *init()* method. Calling *applyChanges* keeps the
 * data in the given XMLNode and to reset the data to the XMLNode
 * call the *resetChanges* method.
 */
public abstract class AdlMDataField implements ActionListener, FocusListener {

    /**
     * Data-Node to get and store data.
     */
    protected XMLNode xData = null;

    /**
     * Shows the content of the label-tag.
     */
    protected JLabel lLabel = null;

    /**
     * List of the fields, where the user can edit the data.
     */
    protected LinkedList<JComponent> llDataFields = null;

    /**
     * Key of the language-dictionary to get a short description of this field.
     */
    protected String strLanguageKey = null;

    /**
     * Shows some information depending on the active field.
     */
    protected AdlMHintField myHintField = null;

    /**
     * Is set to true if data changes should be applied used without user interaction.
     */
    protected boolean isAutoApply = false;

    /**
     * Foreground color of the font if the field is selected.
     */
    protected static final Color cFocused = new Color(0, 0x66, 0);

    /**
     * Foreground color of the font if the field is not selected.
     */
    protected static final Color cNotFocused = Color.BLACK;

    /**
     * Foreground color of the font if the data are not valid.
     */
    protected static final Color cInvalid = Color.RED;

    
    /**
     * Set the inner-text of the xData-Node to a new value.
     * This method is to be called if the user applies changes.
     * 
     * @param strData: New XML-text
     */
    protected void setXML(String strData) {
        xData.setInnerText(strData);
    }

    /**
     * @return: Get the inner-text of the xData-Node.
     */
    protected String getXML() {
        return xData.getInnerText();
    }

    /**
     * Replace the XMLNode xData.
     * @param xNewData: Must have the same tag name
     */
    public void replaceXML(XMLNode xNewData) {
        this.xData = xNewData;
        setData(getXML());
    }

    /**
     * Update the Label after an data change or language change.
     */
    protected void updateLabelText() {
        // The label reads as the translated key followed by ":", with " *" added while the fields
        // hold edits that have not been applied.
        StringBuilder sbLabel = new StringBuilder();
        sbLabel.append(AdlmDictionary.translate(strLanguageKey));
        sbLabel.append(":");
        if (wasChanged()) {
            sbLabel.append(" *");
        }
        // lLabel is only created near the end of init, so label updates made before that change
        // nothing.
        if (lLabel != null) {
            lLabel.setText(sbLabel.toString());
        }
    }

    /**
     * Set the language-key to get the label text.
     * @param strKey: Key of the dictionary
     */
    public void setLabelKey(String strKey) {
        this.strLanguageKey = strKey;
        updateLabelText();
    }

    /**
     * Calling this method to update the displayed label.
     */
    public void notifyLanguageChange() {
        updateLabelText();
    }

    /**
     * @param bEnabled: True if the fields should be enabled.
     * False if the fields should be non editable.
     */
    public void setEnabled(boolean bEnabled) {
        // Before init there are no components, so enabling or disabling them does nothing.
        if (llDataFields == null) return;
        Iterator<JComponent> itDataFields = llDataFields.iterator();
        while (itDataFields.hasNext()) {
            itDataFields.next().setEnabled(bEnabled);            
        }
    }
 
    /**
     * @return Returns true if changes where added to the data
     * which are not stored to the connected XMLNode.
     */
    public boolean wasChanged() {
        // A AutoApply DataField does not have a changed status. We just return false
        // to disable the change-indication
        if (isAutoApply) return false;
        // Missing node text counts as "", so an empty field bound to a node without text is not
        // shown as changed.
        String strData = getXML();
        if (strData == null) strData = "";
        return !strData.equals(getData());
    }

    /**
     * Keeps the data of this field, overwriting and storing them
     * to the referenced XMLNode.
     */
    public void applyChanges() {
        // Invalid input is never written to the node. The fields keep it and stay red.
        if (isValid()) {
            setXML(getData());
        }
        // Recolouring also refreshes the label, so the " *" marker disappears once the data has
        // been stored.
        validateValue(cNotFocused);
    }
 
    /**
     * @return: Returns True if this AdlMDataField should store all changes
     * to the xDataNode without an user interaction.
     */
    public boolean isAutoApply() {
        return isAutoApply;
    }
 
    /**
     * @param isAutoApply: True, if every data change is directly applied
     * to the XMLNode.
     */
    public void setAutoApply(boolean isAutoApply) {
        // Switching auto apply on stores any pending edit at once. Switching it off stores
        // nothing.
        this.isAutoApply = isAutoApply;
        if (isAutoApply) applyChanges();
    }

    /**
     * Reset the changes else the data will we overwritten from the xData node.
     */
    public void resetChanges() {
        // Unapplied edits are lost because the fields are refilled from the node.
        setData(getXML());
        validateValue(cNotFocused);
    }

    /**
     * Use this XMLListener to overwrite your data with the data from the XMLNode.
     */
    public class XMLListener implements PropertyChangeListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any property change on the bound node overwrites the fields, including edits the
            // user has not applied.
            resetChanges();
        }
    };
    
    /**
     * Setup the automated update. It is only set up if not exists.
     */
    private XMLListener myXMLListener = null;
    public void setAutoUpdate(boolean isAutoUpdate) {
        // At most one listener is registered, so repeated calls with true add no second one. It
        // attaches to the node bound at this moment, so init must have run first.
        if ((myXMLListener == null) && (isAutoUpdate)) {
            // Add the listener
            myXMLListener = new XMLListener();
            xData.addPropertyChangeListener(myXMLListener);
        }
        if ((myXMLListener != null) && (!isAutoUpdate)) {
            // The listener is removed from the node that is bound now. If replaceXML was called in
            // between, this may not be the node it was added to.
            xData.removePropertyChangeListener(myXMLListener);
            myXMLListener = null;
        }       
    }

    /**
     * If the data are not valid, the foreground color is set to
     * AdlMDataField.cInvalid.
     * @param cValid set the foreground color if the data are valid.
     * No color will set if cValid is null.
     */
    public void validateValue(Color cValid) {
        // The label text is refreshed first, so the change marker matches the colour set below.
        updateLabelText();
        Iterator<JComponent> itDataFields = getDataFields().iterator();
        // Invalid input always turns red, whatever colour the caller passed.
        if (!isValid()) {
            // Do not signalize an valid state if it is not valid :-)
            while (itDataFields.hasNext()) itDataFields.next().setForeground(cInvalid);
            getLabel().setForeground(cInvalid);
            return;
        }
        // With a null colour, valid input keeps its current colours, which may still be red from
        // an earlier check.
        if (cValid != null) {
            while (itDataFields.hasNext()) itDataFields.next().setForeground(cValid);
            getLabel().setForeground(cValid);
            return;
        }
    }

    /**
     * Adds the hint field which would show the hints during focus gained.
     * @param myHintField This Hint-Field is updated
     */
    public void setHintField(AdlMHintField myHintField) {
        this.myHintField = myHintField;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void focusGained(FocusEvent e) {
        // The focus colour replaces red even while the input is invalid, until the next
        // validation.
        Iterator<JComponent> itDataFields = getDataFields().iterator();
        while (itDataFields.hasNext()) itDataFields.next().setForeground(cFocused);
        getLabel().setForeground(cFocused);
        // The hint is looked up by the node's tag name. See AdlMHintField.showHint(String).
        if ((myHintField != null) && (xData != null)) myHintField.showHint(xData.getTagName());
    }

    /**
     * {@inheritDoc}
     * If focus is lost, the data are stored into the
     * connected xData node if auto apply is set.
     */
    @Override
    public void focusLost(FocusEvent e) {
        // Both branches recolour with cNotFocused, because applyChanges validates too.
        if (isAutoApply) applyChanges();
        else validateValue(cNotFocused);
        // Passing null clears the hint while no field has focus.
        if (myHintField != null) myHintField.showHint(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // This only recolours. Nothing is written to the node.
        validateValue(cFocused);
    }

    /**
     * @return List of the fields where the user could edit the data.
     */
    public LinkedList<JComponent> getDataFields() {
        return llDataFields;
    }

    /**
     * @return Show the content of the label-tag.
     */
    public JLabel getLabel() {
        return lLabel;
    }

    /**
     * Validates the value in current data-fields.
     * @return Returns true if the content of the datafields is valid.
     */
    public boolean isValid() {
        // By default any input is valid. Subclasses narrow this.
        return true;
    }

    /**
     * Fill the data-fields using the value in the XMLNode.
     * Normaly "setData(getXML());" ensures this.
     *
     * @param strData: XML data
     */
    public abstract void setData(String strData);

    /**
     * Convert the data in the data-fields to an internal representation,
     * which is used as argument for "setXML".
     *
     * @return Returns the XML string representing the data for the xData node. 
     */
    public abstract String getData();

    /**
     * You need to call this method at the end of your constructor of
     * each child-class. In child-classes set the Label and value class-variables
     * before you call the init-method.
     *
     * @param xData Data-Node
     * @param strLanguageKey Key of the language-dictionary to get a short description of this field.
     * @param llDataFields List of the fields, where the user can edit the data.
     */
    protected void init(XMLNode xData, String strLanguageKey, LinkedList<JComponent> llDataFields) {
        // The node and key must be set before setData(getXML()) below. Subclass members that
        // setData or isValid read must already be set too.
        this.xData = xData;
        this.strLanguageKey = strLanguageKey;

        // Init fields
        this.llDataFields = llDataFields;
        setData(getXML());
        Iterator<JComponent> itDataFields = getDataFields().iterator();
        while (itDataFields.hasNext()) {
            // Every component reports focus to this field, so moving focus between components of
            // the same field fires focusLost and then focusGained.
            itDataFields.next().addFocusListener(this);
        }
        // The label has to exist before validateValue, which sets its colour.
        lLabel = new JLabel();
        validateValue(cNotFocused);
    }
}
