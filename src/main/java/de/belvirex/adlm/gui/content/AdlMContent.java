package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.gui.content.data.AdlMAttrComboBox;
import de.belvirex.adlm.gui.content.data.AdlMAttrFloatField;
import de.belvirex.adlm.gui.content.data.AdlMAttrNonEmptyTextField;
import de.belvirex.adlm.gui.content.data.AdlMAttrTextField;
import de.belvirex.adlm.gui.content.data.AdlMAttrTextFieldSender;
import de.belvirex.adlm.gui.content.data.AdlMChannelField;
import de.belvirex.adlm.gui.content.data.AdlMChannelList;
import de.belvirex.adlm.gui.content.data.AdlMComboBox;
import de.belvirex.adlm.gui.content.data.AdlMConnectionNameField;
import de.belvirex.adlm.gui.content.data.AdlMDataField;
import de.belvirex.adlm.gui.content.data.AdlMDateTimeField;
import de.belvirex.adlm.gui.content.data.AdlMFileField;
import de.belvirex.adlm.gui.content.data.AdlMFloatField;
import de.belvirex.adlm.gui.content.data.AdlMHXmlChannels;
import de.belvirex.adlm.gui.content.data.AdlMHintField;
import de.belvirex.adlm.gui.content.data.AdlMIntegerField;
import de.belvirex.adlm.gui.content.data.AdlMIntervalField;
import de.belvirex.adlm.gui.content.data.AdlMLabel;
import de.belvirex.adlm.gui.content.data.AdlMLanguageComboBox;
import de.belvirex.adlm.gui.content.data.AdlMLocationNameField;
import de.belvirex.adlm.gui.content.data.AdlMNonEditableField;
import de.belvirex.adlm.gui.content.data.AdlMNonEmptyTextField;
import de.belvirex.adlm.gui.content.data.AdlMPasswordField;
import de.belvirex.adlm.gui.content.data.AdlMRasComboBox;
import de.belvirex.adlm.gui.content.data.AdlMResetField;
import de.belvirex.adlm.gui.content.data.AdlMTextArea;
import de.belvirex.adlm.gui.content.data.AdlMTextField;
import de.belvirex.adlm.plugin.Plugin;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;

// root-class for all content nodes on application GUI to distinguish from other components
// should manage all access to existing data fields (in data view and hint field)
// is also responsible for dynamically adding new data fields (in data view and also new strings to hint field)

public abstract class AdlMContent extends JPanel implements ActionListener
{
	// references to gui fields
	protected XMLNode xData = null;
	protected JPanel pData = null;
	protected JPanel pHints = null;
	protected JPanel pActions = null;
	protected LinkedList<AdlMDataField> llDataFields = null;
	protected LinkedList<String> llButtonLanguageKeys = null;
	
	// other references and pointers
	protected AdlMHintField myHintField = null;
	
	// change language in all inserted components (via language keys for labels and data)
	public void notifyLanguageChange()
	{
		Iterator<AdlMDataField> iDataFields = llDataFields.iterator();
		while (iDataFields.hasNext())
			iDataFields.next().notifyLanguageChange();
		
		if (myHintField != null)
			myHintField.notifyLanguageChange();
		
		// Button i and language key i are added together in addAction, so both lists share one
		// index; pActions must hold only those JButtons.
		for (int s = 0; s < pActions.getComponentCount(); s++)
		{
			JButton bAction = (JButton)pActions.getComponent(s);
			bAction.setText(AdlmDictionary.translate(llButtonLanguageKeys.get(s)));
		}
	}
	
	public abstract void executeAction(int iButtonIndex);
	
	// overridden callback for reacting on JButton push events by finding out the button ID (index in list)
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A JButton's action command defaults to its text, so the translated label identifies the
		// pushed button; with duplicate labels the first match wins.
		String strCommand = e.getActionCommand();
		int s;
		for (s = 0; !((JButton)pActions.getComponent(s)).getText().equals(strCommand)
				&& s < pActions.getComponentCount(); s++);
		// The index passed on equals the order of addAction calls, starting at 0 after each
		// clearFields.
		if (s < pActions.getComponentCount())
			executeAction(s);
	}
	
	// check whether any of the data fields was changed
	public boolean wasChanged()
	{
		Iterator<AdlMDataField> iDataFields = llDataFields.iterator();
		while (iDataFields.hasNext())
			if (iDataFields.next().wasChanged())
				return true;
		return false;
	}
	
	/**
	 * Uses &= rather than returning early, so isValid is called on every field even after one has
	 * failed.
	 */
	public boolean isValidData()
	{
		boolean bValid = true;
		Iterator<AdlMDataField> iDataFields = llDataFields.iterator();
		while (iDataFields.hasNext())
			bValid &= iDataFields.next().isValid();
		return bValid;
	}
	
	// apply changes immediately
	public void applyChanges()
	{
		// Nothing is applied unless every field is valid; otherwise only the translated
		// "invalid_fields" message is shown.
		if (isValidData())
		{
			Iterator<AdlMDataField> iDataFields = llDataFields.iterator();
			while (iDataFields.hasNext())
				iDataFields.next().applyChanges();
			// Saving runs after all fields have applied their changes; an IOException is reported,
			// but the applied values stay in the fields.
			try
			{
				XML.save("projects");
			}
			catch (IOException ex) { AdlMMainFrame.reportException(ex); }
		}
		else
			JOptionPane.showMessageDialog(AdlMMainFrame.myAdlMMainFrame,
					AdlmDictionary.translate("invalid_fields"));
	}
	
	// reset changes but ask the user
	public void resetChanges()
	{
		// |= visits every field, and the dialog appears only if at least one changed; with no
		// changes nothing happens.
		boolean bChanged = false;
		Iterator<AdlMDataField> iDataFields = llDataFields.iterator();
		while (iDataFields.hasNext())
			bChanged |= iDataFields.next().wasChanged();
		
		if (bChanged)
		{
			int iWarningResult = JOptionPane.showConfirmDialog(AdlMMainFrame.myAdlMMainFrame,
					AdlmDictionary.translate("really_reset_changes"),
					AdlmDictionary.translate("attention"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (iWarningResult == JOptionPane.YES_OPTION)
				resetChangesUnchecked();
		}
	}
	
	// reset changes in all data fields but without asking the user as it is done in resetChanges
	public void resetChangesUnchecked()
	{
		// Returns quietly if the field list has not been created yet.
		if (llDataFields == null)
			return;
		Iterator<AdlMDataField> iDataFields = llDataFields.iterator();
		while (iDataFields.hasNext())
			iDataFields.next().resetChanges();
	}
	
	// add a new button and keep track of the language keys for updating them on language changes
	protected void addAction(String strLanguageKey)
	{
		JButton bNew = new JButton(AdlmDictionary.translate(strLanguageKey));
		// Adding the button and its key in the same call keeps both lists index-aligned for
		// notifyLanguageChange and actionPerformed.
		pActions.add(bNew);
		bNew.addActionListener(this);
		llButtonLanguageKeys.add(strLanguageKey);
	}
	
	/**
	 * Each constraint is cloned from the previous one and then changed, so changing cSmall or
	 * cNormal changes every derived one.
	 */
	protected void initGridBagConstraints()
	{
		cSmall = new GridBagConstraints();
		// cSmall has weightx 0 and 4 px insets, so the label column keeps its preferred width.
		cSmall.fill = GridBagConstraints.BOTH;
		cSmall.insets = new Insets(4, 4, 4, 4);
		cNormal = (GridBagConstraints)cSmall.clone();
		// A weightx of 1.0 lets this column take the extra horizontal space.
		cNormal.weightx = 1.0;
		cInsetless = (GridBagConstraints)cNormal.clone();
		cInsetless.insets = new Insets(0, 0, 0, 0);
		cRelative = (GridBagConstraints)cNormal.clone();
		// RELATIVE puts the component in the next-to-last cell of the row, and REMAINDER ends the
		// row.
		cRelative.gridwidth = GridBagConstraints.RELATIVE;
		cLast = (GridBagConstraints)cNormal.clone();
		cLast.gridwidth = GridBagConstraints.REMAINDER;
		cLastInsetless  = (GridBagConstraints)cLast.clone();
		cLastInsetless.insets = new Insets(0, 0, 0, 0);
		cSmallLast = (GridBagConstraints)cLast.clone();
		// cSmallLast ends the row without stretching, which suits a trailing button.
		cSmallLast.weightx = 0.0;
		cBig = (GridBagConstraints)cLast.clone();
		cBig.insets = new Insets(0, 4, 4, 4);
		// With weighty 1.0 the row takes spare height; cVeryBig uses 1000.0 so that, next to a 1.0
		// row, it gets about 1000 of every 1001 spare pixels.
		cBig.weighty = 1.0;
		cVeryBig = (GridBagConstraints)cLast.clone();
		cVeryBig.weighty = 1000.0;
	}
	
	protected GridBagConstraints cSmall = null;
	protected GridBagConstraints cNormal = null;
	protected GridBagConstraints cInsetless = null;
	protected GridBagConstraints cRelative = null;
	protected GridBagConstraints cLast = null;
	protected GridBagConstraints cLastInsetless = null;
	protected GridBagConstraints cSmallLast = null;
	protected GridBagConstraints cBig = null;
	protected GridBagConstraints cVeryBig = null;
	
	// add a data field to the end of the gui list (depending on type)
	// data fields require a label and GUI components for user interaction
	// returns with pointer to new data field or null if the type is not known
	protected AdlMDataField addDataField(XMLNode xData, String strLanguageKey, String strType)
	{
		AdlMDataField dfNew = null;
		
		if (strType.startsWith("label"))
		{	// only a label
			dfNew = new AdlMLabel(strLanguageKey);
			pData.add(dfNew.getLabel(), cLast);
		}
		else if (strType.startsWith("txt"))
		{	// normal editable text element
			dfNew = new AdlMTextField(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("attrtxt"))
		{	// normal editable text element with data in attribute
			// Form "attrtxt#name": the attribute name follows '#'; without a '#' the [1] access
			// throws ArrayIndexOutOfBoundsException.
			String strAttr = strType.split("#", -1)[1];
			dfNew = "sender".equals(strAttr)	// special field for the "sender" attribute
					? new AdlMAttrTextFieldSender(xData, strLanguageKey)
					: new AdlMAttrTextField(xData, strAttr, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("password"))
		{	// blanked out editable text element
			dfNew = new AdlMPasswordField(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("nonedittxt"))
		{	// non editable text element
			dfNew = new AdlMNonEditableField(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("nonemtpytxt"))
		{	// text element that must not be empty
			dfNew = new AdlMNonEmptyTextField(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("attrnonemtpytxt"))
		{	// text element that must not be empty with data in attribute
			String strAttr = strType.split("#", -1)[1];
			dfNew = new AdlMAttrNonEmptyTextField(xData, strAttr, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("locname"))
		{	// text element for name of a location
			dfNew = new AdlMLocationNameField(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("conname"))
		{	// text element for name of an connection
			dfNew = new AdlMConnectionNameField(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("area"))
		{	// multiple row text area
			dfNew = new AdlMTextArea(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cLast);
			pData.add(new JScrollPane(dfNew.getDataFields().getFirst()), cBig);
		}
		else if (strType.startsWith("int") && !strType.startsWith("interval"))
		{	// editable integer element
			try
			{
				// "int:0:1000000" splits into three parts and gives bounds 0 and 1000000; "int:50"
				// gives one range value; any other part count gives an unbounded field.
				String[] arrArgs = strType.split(":", -1);
				switch (arrArgs.length)
				{
					case 2: // int:range
					{
						long lRange = Long.parseLong(arrArgs[1]);
						dfNew = new AdlMIntegerField(xData, strLanguageKey, lRange);
						break;
					}
					case 3: // int:range1:range2
					{
						long lRange1 = Long.parseLong(arrArgs[1]);
						long lRange2 = Long.parseLong(arrArgs[2]);
						dfNew = new AdlMIntegerField(xData, strLanguageKey, lRange1, lRange2);
						break;
					}
					default:
					{
						dfNew = new AdlMIntegerField(xData, strLanguageKey);
						break;
					}
				}
				pData.add(dfNew.getLabel(), cSmall);
				pData.add(dfNew.getDataFields().getFirst(), cLast);
			}
			catch (Exception ex) { AdlMMainFrame.reportException(ex); }
		}
		else if (strType.startsWith("float"))
		{	// float element
			dfNew = new AdlMFloatField(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("attrfloat"))
		{	// float element with data in attribute
			String strAttr = strType.split("#", -1)[1];
			dfNew = new AdlMAttrFloatField(xData, strAttr, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cLast);
		}
		else if (strType.startsWith("combo"))
		{	// combo box
			// A limit of 2 keeps any further ':' inside the choices, so "combo:a:b" passes "a:b".
			String[] arrArgs = strType.split(":", 2);
			if (arrArgs.length == 2)
			{
				dfNew = new AdlMComboBox(xData, strLanguageKey, arrArgs[1], false);
				pData.add(dfNew.getLabel(), cSmall);
				pData.add(dfNew.getDataFields().getFirst(), cLast);
			}
		}
		else if (strType.startsWith("attrcombo"))
		{	// combo box with data in attribute
			// Form "attrcombo:choices#attr"; both splits must give exactly two parts, otherwise
			// nothing is added.
			String[] arrAttr = strType.split("#", -1);
			String[] arrChoices = arrAttr[0].split(":", -1);
			if (arrAttr.length == 2 && arrChoices.length == 2)
			{
				dfNew = new AdlMAttrComboBox(xData, arrAttr[1], strLanguageKey, arrChoices[1], false);
				pData.add(dfNew.getLabel(), cSmall);
				pData.add(dfNew.getDataFields().getFirst(), cLast);
			}
		}
		else if(strType.startsWith("buttoncombo"))
		{	// combo box with button for user definable entries
			// Limit -1 means an extra ':' gives more than two parts and no field; the same applies
			// to langcombo and rascombo.
			String[] arrArgs = strType.split(":", -1);
			if (arrArgs.length == 2)
			{
				dfNew = new AdlMComboBox(xData, strLanguageKey, arrArgs[1], true);
				pData.add(dfNew.getLabel(), cSmall);
				// The first component stretches and the last sits at the end of the row, as for
				// rascombo, interval, file, dir and reset.
				pData.add(dfNew.getDataFields().getFirst(), cNormal);
				pData.add(dfNew.getDataFields().getLast(), cSmallLast);
			}
		}
		else if (strType.startsWith("langcombo"))
		{	// combo box for language selection
			String[] arrArgs = strType.split(":", -1);
			if (arrArgs.length == 2)
			{
				dfNew = new AdlMLanguageComboBox(xData, strLanguageKey, arrArgs[1]);
				pData.add(dfNew.getLabel(), cSmall);
				pData.add(dfNew.getDataFields().getFirst(), cLast);
			}
		}
		else if (strType.startsWith("rascombo"))
		{	// combo box with an additional component
			String[] arrArgs = strType.split(":", -1);
			if (arrArgs.length == 2)
			{
				dfNew = new AdlMRasComboBox(xData, strLanguageKey, arrArgs[1]);
				pData.add(dfNew.getLabel(), cSmall);
				pData.add(dfNew.getDataFields().getFirst(), cNormal);
				pData.add(dfNew.getDataFields().getLast(), cSmallLast);
			}
		}
		else if (strType.startsWith("interval"))
		{	// element for input of an interval
			dfNew = new AdlMIntervalField(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().getFirst(), cNormal);
			pData.add(dfNew.getDataFields().getLast(), cSmallLast);
		}
		else if (strType.startsWith("datetime"))
		{	// one components with date time stamps
			dfNew = new AdlMDateTimeField(xData, strLanguageKey);
			// Components 0 to 2 share one cell, separated by ':' labels; component 3 ends the row.
			JPanel pTime = new JPanel(new GridBagLayout());
			pData.add(dfNew.getLabel(), cSmall);
			pTime.add(dfNew.getDataFields().get(0), cInsetless);
			pTime.add(new JLabel(":"), cSmall);
			pTime.add(dfNew.getDataFields().get(1), cInsetless);
			pTime.add(new JLabel(":"), cSmall);
			pTime.add(dfNew.getDataFields().get(2), cInsetless);
			pData.add(pTime, cNormal);
			pData.add(dfNew.getDataFields().get(3), cSmallLast);
		}
		else if (strType.startsWith("file"))
		{	// element for input of files
			// file and dir build the same class and differ only in this int argument.
			dfNew = new AdlMFileField(xData, strLanguageKey, JFileChooser.FILES_ONLY);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().get(0), cNormal);
			pData.add(dfNew.getDataFields().get(1), cSmallLast);
		}
		else if (strType.startsWith("dir"))
		{	// element for input of directories
			dfNew = new AdlMFileField(xData, strLanguageKey, JFileChooser.FILES_AND_DIRECTORIES);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().get(0), cNormal);
			pData.add(dfNew.getDataFields().get(1), cSmallLast);
		}
		else if (strType.startsWith("reset"))
		{	// element for reset
			dfNew = new AdlMResetField(xData, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().get(0), cNormal);
			pData.add(dfNew.getDataFields().get(1), cSmallLast);
		}
		else if (strType.startsWith("channellist"))
		{	// complex field of a channel list
			// Must be checked before "channel", which is a prefix of "channellist"; the layout
			// uses seven components.
			dfNew = new AdlMChannelList(xData, strLanguageKey);
			JPanel pDropDown = new JPanel(new GridBagLayout());
			pData.add(dfNew.getLabel(), cSmall);
			pDropDown.add(dfNew.getDataFields().get(0), cInsetless);
			pDropDown.add(new JLabel(" "), cSmall);
			pDropDown.add(dfNew.getDataFields().get(1), cInsetless);
			pData.add(pDropDown, cNormal);
			pData.add(dfNew.getDataFields().get(2), cSmallLast);
			// The empty label fills the label column of the next row so that component 3 lines up
			// under the data column.
			pData.add(new JLabel(""), cSmall);	// bad style but easiest solution
			GridBagConstraints c3 = (GridBagConstraints)cNormal.clone();
			// Component 3 spans three rows, beside the three trailing components stacked at the
			// right.
			c3.gridheight = 3;
			pData.add(dfNew.getDataFields().get(3), c3);
			pData.add(dfNew.getDataFields().get(4), cSmallLast);
			pData.add(dfNew.getDataFields().get(5), cSmallLast);
			pData.add(dfNew.getDataFields().get(6), cSmallLast);
		}
		else if (strType.startsWith("xmlchannels"))
		{	// complex field of selectable channels of a location
			// The location follows '|', which split treats as a regex and so must be escaped.
			String strLocation = strType.split("\\|", -1)[1];
			dfNew = new AdlMHXmlChannels(xData, strLocation, strLanguageKey);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().get(0), cNormal);
			pData.add(dfNew.getDataFields().get(1), cSmallLast);
			pData.add(new JLabel(""), cSmall);	// bad style but easiest solution
			GridBagConstraints c3 = (GridBagConstraints)cNormal.clone();
			c3.gridheight = 3;
			pData.add(dfNew.getDataFields().get(2), c3);
			pData.add(dfNew.getDataFields().get(3), cSmallLast);
			pData.add(dfNew.getDataFields().get(4), cSmallLast);
			pData.add(dfNew.getDataFields().get(5), cSmallLast);
		}
		else if (strType.startsWith("channel"))
		{	// channel field with two components
			dfNew = new AdlMChannelField(xData, strLanguageKey, false);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().get(0), cNormal);
			pData.add(dfNew.getDataFields().get(1), cLast);
		}
		else if (strType.startsWith("simplechannel"))
		{	// channel field with a single component
			dfNew = new AdlMChannelField(xData, strLanguageKey, false);
			pData.add(dfNew.getLabel(), cSmall);
			pData.add(dfNew.getDataFields().get(0), cLast);
		}
		
		// Only created fields are tracked, so validation, apply, reset and the hint field never
		// see null.
		if (dfNew != null)
			llDataFields.add(dfNew);
		
		return dfNew;
	}
	
	public LinkedList<AdlMDataField> getDataFields()
	{
		return llDataFields;
	}
	
	// add a new hint field with all its data fields to memory and display
	protected AdlMHintField addHintField()
	{
		// The hint field gets llDataFields; subclasses add it after their data fields.
		pHints.add(myHintField = new AdlMHintField(llDataFields));
		return myHintField;
	}
	
	// just add a separator for data views
	protected void addSeparator()
	{
		// Skipped while no field exists, so the data view never starts with a separator.
		if (llDataFields == null || llDataFields.size() == 0)
			return;
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(4, 4, 4, 4);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pData.add(new JSeparator(), c);
	}
	
	// add a field of a plugin driver
	protected AdlMDataField addField(Plugin plugin, XMLNode xNode)
	{
		if (plugin == null || xNode == null)
			return null;
		
		// add fields from driver plugin
		String strLabelKey = plugin.getLabelKey(xNode.getTagName());
		String strFieldType = plugin.getFieldType(xNode.getTagName());
		
		// A tag the plugin does not map to both a label key and a field type is skipped.
		if (strLabelKey == null || strFieldType == null)
			return null;

		// add corresponding field to content
		return addDataField(xNode, strLabelKey, strFieldType);
	}
	
	// add driver instances from driver plugin
	protected LinkedList<AdlMDataField> addFields(Plugin plugin)
	{
		// Holds only the fields actually created; an empty list is returned for a null plugin or
		// plugin node.
		LinkedList<AdlMDataField> llResult = new LinkedList<AdlMDataField>();
		
		if (plugin == null || plugin.getNode() == null)
			return llResult;
		
		// Separates the plugin's fields from any fields added before them.
		addSeparator();
		
		// add all driver's XML nodes to information view
		ListIterator<XMLNode> itNodes = plugin.getNode().iterateNodes();
		while (itNodes.hasNext())
		{
			AdlMDataField df = addField(plugin, itNodes.next());
			if (df != null)
				llResult.add(df);
		}
		
		return llResult;
	}
	
	// add smart push up label at the end
	protected void pushUpFields()
	{
		// Must be added last: with weighty 1.0 this empty label takes the leftover height, so the
		// rows stay at the top.
		pData.add(new JLabel(), cBig);
	}
	
	protected void clearFields()
	{
		// Rebuilds every panel and list, so earlier fields, buttons and their keys are dropped and
		// button indices restart at 0.
		removeAll();
		JPanel pNested = new JPanel(new BorderLayout());
		pData = new JPanel(new GridBagLayout());
		JScrollPane spData = new JScrollPane(pData);
		spData.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// With no horizontal scrollbar, only vertical scrolling is offered for long forms.
		spData.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		spData.setBorder(BorderFactory.createEmptyBorder());
		add(pNested, BorderLayout.CENTER);
		add(pActions = new JPanel(new FlowLayout()), BorderLayout.SOUTH);
		pNested.add(pHints = new JPanel(new FlowLayout()), BorderLayout.SOUTH);
		pNested.add(spData, BorderLayout.CENTER);
		// Created here together with pActions so that both button lists always start empty and
		// aligned.
		llDataFields = new LinkedList<AdlMDataField>();
		llButtonLanguageKeys = new LinkedList<String>();
	}
	
	/**
	 * Does nothing by default.
	 */
	public void updateContent()	{ }	// usually nothing but overridable
	
	public XMLNode getNode() { return xData; }
	
	public AdlMContent(XMLNode xData)
	{
		super(new BorderLayout());
		
		this.xData = xData;
		
		// Constraints must exist before subclasses add fields; clearFields then creates the panels
		// and lists that addDataField and addAction fill.
		initGridBagConstraints();
		
		clearFields();
	}
}
