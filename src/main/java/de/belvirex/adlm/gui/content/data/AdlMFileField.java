package de.belvirex.adlm.gui.content.data;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * AdlMDataField to support files
 * connected to a XMLNode.
 */
public class AdlMFileField extends AdlMDataField implements ActionListener {

    /**
     * FileSelectionMode{FILES_ONLY,DIRECTORIES_ONLY,FILES_AND_DIRECTORIES}
     */
    private int iFileSelectionMode = JFileChooser.FILES_ONLY;
    
    /**
     * Button to open the file chooser.
     */
    JButton jbSearch = null;

    /**
     * Set the value from a string.
     *
     * @param strData
     */
    @Override
    public void setData(String strData) {
        ((JTextField) getDataFields().get(0)).setText(strData);
    }

    /**
     * @return the value as a string.
     */
    @Override
    public String getData() {
        return ((JTextField) getDataFields().get(0)).getText();
    }

    /**
     * @return true, if the data is valid.
     */
    @Override
    public boolean isValid() {
        // Empty input and wildcards are accepted
        String strFileName = getData();
        // Empty input and any text containing * or ? is accepted without touching the file system.
        if (strFileName == null) return true;
        if (strFileName.length() < 1) return true;                
        if (strFileName.contains("*")) return true;                
        if (strFileName.contains("?")) return true;                
        // Any other name must exist on disk as a file or directory. Each validation checks the
        // file system again.
        if (!(new File(strFileName)).exists()) return false;
        return true;
    }

    /**
     * Validates the input after a key was typed.
     */
    public class TextFieldKeyListener implements KeyListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void keyTyped(KeyEvent e) {
            (new Thread() {
                @Override
                public void run() {
                    // Deferred so the check sees the typed character, which is not yet in the text
                    // field during keyTyped.
                    try {Thread.sleep(1);} catch (Exception ex) {}
                    validateValue(cFocused);
                }
            }).start();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void keyPressed(KeyEvent e) {}

        /**
         * {@inheritDoc}
         */
        @Override
        public void keyReleased(KeyEvent e) {}
    }

    /**
     * Opens a JFileChooser to select the file.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String strPathName = getData();
                // Example: "/data/run/a.csv" splits into a last element "a.csv", leaving
                // "/data/run/" as the start directory. The separator is escaped because split
                // takes a regex, so "\" works as well as "/".
                if ((strPathName != null) && (!(new File(strPathName)).isDirectory())) {
                    // Take only the path name.
                    String[] arrPath = strPathName.split("\\" + File.separator, -1);
                    // Name of the last path element
                    String strFileName = arrPath[arrPath.length - 1];
                    // Input without a separator leaves an empty path, which is no directory and
                    // falls back to the default.
                    strPathName = strPathName.substring(0, strPathName.length() - strFileName.length());
                    // Remaining path is not a directory, use default.
                    if (!(new File(strPathName)).isDirectory()) strPathName = null;
                }
                // With no usable directory, the chooser starts at the file system root.
                JFileChooser fc = new JFileChooser(((strPathName == null) ? File.separator : strPathName));
                fc.setFileSelectionMode(iFileSelectionMode);
                // The .dat/.csv filter is added only when both files and directories may be
                // chosen.
                if (iFileSelectionMode == JFileChooser.FILES_AND_DIRECTORIES) {
                    fc.addChoosableFileFilter(new FileNameExtensionFilter(".dat/.csv Files", "dat", "csv"));
                }
                // The parent component to the dialog box, determines the Frame in
                // which the dialog is displayed;
                int iResult = fc.showOpenDialog(AdlMMainFrame.myAdlMMainFrame);
                // On cancel the text stays as it was, but it is still revalidated.
                if (iResult == JFileChooser.APPROVE_OPTION) {
                    setData(fc.getSelectedFile().toString());
                }
                validateValue(cFocused);
            }
        });
    }

    /**
     * Set the button text to the language given by AdlmDictionary.translate()
     */
    @Override
    public void notifyLanguageChange() {
        super.notifyLanguageChange();
        // jbSearch must exist before this runs, which is why the constructor calls it only after
        // creating the button.
        jbSearch.setText(AdlmDictionary.translate("button_search"));
    }
        
    /**
     * Initialize the data fields.
     *
     * @param xData XML node to read data from
     * @param strLanguageKey Key of the language-dictionary to get a short
     * description of this field.
     * @param iFileSelectionMode FileSelectionMode{FILES_ONLY,DIRECTORIES_ONLY,FILES_AND_DIRECTORIES}
     */
    public AdlMFileField(XMLNode xData, String strLanguageKey, int iFileSelectionMode) {
        LinkedList<JComponent> llDataFields = new LinkedList<JComponent>();
        JTextField tf = new JTextField();
        llDataFields.add(tf);
        tf.addKeyListener(new TextFieldKeyListener());
        jbSearch = new JButton();
        // The button is in the data field list, so it is enabled, coloured and focus-tracked
        // together with the text field. Index 0 is the text, index 1 the button.
        llDataFields.add(jbSearch);
        jbSearch.addActionListener(this);
        init(xData, strLanguageKey, llDataFields);
        notifyLanguageChange();
        // The mode is read only when the chooser opens, so setting it after init is enough.
        this.iFileSelectionMode = iFileSelectionMode;
    }

}
