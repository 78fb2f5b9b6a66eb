package de.belvirex.adlm.xml;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class represents a XML-Node.
 * This can be just an element with children-elements or
 * an element with inner-text.
 * 
 * It can contain attributes that comes directly after the tag-name, 
 * e.g. <tag key1="value1", key2="value2">
 * It can also contain child-tags.
 *  
 */
public class XMLNode implements Iterable<XMLNode>, Comparable<XMLNode>
{
    private String                         strTagName             = null;
    private String                         strInnerText           = null;
    private HashMap<String, String>        hmAttrs                = null;
    private XMLNode                        xParent                = null;
    private LinkedList<XMLNode>            llChildren             = null;
    private LinkedList<PropertyChangeListener> llPropertyChangeListeners = null;
    private boolean                        wasJustCreated   = false;

    //========================================================tag name
    /**
     * Sets the name for this node
     * @param strTagName the name of this node.
     */
    public void setTagName(final String strTagName)
    {
        this.strTagName = strTagName;
    }
    /**
     * Getter for the tag's name.
     * @return the tag's name.
     */
    public String getTagName()
    {
        return this.strTagName;
    }
    /**
     * Returns true if this node has a name.
     * @return if this node has a name
     */
    public boolean containsTagName()
    {
        // An empty name counts as no name.
        if(this.strTagName != null && this.strTagName.length() > 0)
        {
            return true;
        }
        return false;
    }
    //==========================================================innerText
    /**
     * Setter for the inner-text.
     * @param strInnerText the inner-text
     */
    public void setInnerText(final String strInnerText)
    {
        final String strOldValue = this.strInnerText;
        final String strNewValue = strInnerText;
        // The event's property name is the tag name, which may still be null.
        final String strPropertyName = getTagName();
        PropertyChangeEvent ev = null;
        // An event is built only when the value really changes, and the comparison also handles
        // null: null to "a" fires, "a" to "a" does not, null to null does not.
        if( ((strOldValue != null) && (strOldValue.equals(strNewValue) == false)) ||
            ((strNewValue != null) && (strNewValue.equals(strOldValue) == false)) )
        {
            ev = new PropertyChangeEvent(this, strPropertyName, strOldValue, strNewValue);
        }
        // The field is updated before listeners run, so a listener calling getInnerText() already
        // sees the new value.
        this.strInnerText =  strInnerText;
        if(ev != null)
        {
            final Iterator<PropertyChangeListener> itPropertyChangeListeners = this.llPropertyChangeListeners.iterator();
            while(itPropertyChangeListeners.hasNext() == true)
            {
                itPropertyChangeListeners.next().propertyChange(ev);
            }
        }
    }
    /**
     * adds the given text to this inner text. 
     * If there is already some innerText present, 
     * a space will be added between the old innerText and the new one.
     * @param strInnerText additional String that will be appended to the old content of this node
     */
    public void addInnerText(final String strInnerText)
    {
        if(strInnerText == null)
        {
            return;
        }
        // Text is trimmed and then joined with one space, so "a" followed by "  b " gives "a b".
        // Unlike setInnerText, this fires no PropertyChangeEvent.
        final String newText = strInnerText.trim();
        if(newText.length() < 1)
        {
            return;
        }
        if(this.strInnerText == null)
        {
            this.strInnerText = newText;
        }
        else
        {
            this.strInnerText = this.strInnerText + " " + newText;
        }
    }
    /**
     * getter for the inner-text.
     * @return the inner text
     */
    public String getInnerText()
    {
        return this.strInnerText;
    }
    /**
     * Returns true if this tag has inner-text.
     * @return true if this tag has a text
     */
    public boolean containsInnerText()
    {
        if(this.strInnerText != null && this.strInnerText.length() > 0)
        {
            return true;
        }
        return false;
    }
    //==========================================================eventlisteners
    /**
     * Adds a PropertyChange-Listener to this node.
     * @param listener the PropertyChange-Listener to be added.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        if(listener != null)
        {
            this.llPropertyChangeListeners.add(listener);
        }
    }
    /**
     * Removes a PropertyChange-Listener from this node.
     * @param listener the PropertyChange-Listener to remove.
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        if(listener != null)
        {
            this.llPropertyChangeListeners.remove(listener);
        }
    }
    //============================================================attrs
    /**
     * embeds a bunch of attributes to this node.
     * @param hmAttrs the attributes to embed
     */
    public void putAllAttr(final HashMap<String, String> hmAttrs)
    {
        if(hmAttrs != null)
        {
            // Entries from the given map replace existing attributes that have the same key.
            this.hmAttrs.putAll(hmAttrs);
        }        
    }
    /**
     * Embeds the given attribute to this node.
     * @param strKey the key of the attribute
     * @param strValue the value of the attribute
     */
    public void putAttr(final String strKey, final String strValue)
    {
        this.hmAttrs.put(strKey, strValue);
    }
    /**
     * returns the attribute with the given key.
     * @param strKey the key for the attribute
     * @return the wanted attribute or null
     */
    public String getAttr(final String strKey)
    {
        return this.hmAttrs.get(strKey);
    }
    /**
     * Returns the value of the attribute as double.
     * If the value is no double value or the attribute is unknown, 
     * Nan will be returned.
     * @param strKey the key for the attribute
     * @return the value or NaN if the value cant be interpreted as double.
     */
    public double getDoubleAttr(final String strKey)
    {
        try
        {
            // A missing key makes getAttr return null, and parseDouble then throws a
            // NullPointerException. Text like "abc" throws a NumberFormatException. Both cases end
            // in NaN.
            return Double.parseDouble(getAttr(strKey));
        }
        catch(final Exception ex)
        {
            return Double.NaN;
        }
    }
    /**
     * Removes the attribute with the given name.
     * @param strKey the key of the attribute to remove
     */
    public void removeAttr(final String strKey)
    {
        this.hmAttrs.remove(strKey);
    }
    /**
     * returns an iterator for all attributes.
     * @return the attribute-iterator
     */
    public Iterator<String> iterateAttrs()
    {
        // The iterator runs over the live key set, so calling remove() on it deletes the attribute
        // from this node.
        return this.hmAttrs.keySet().iterator();
    }
    /**
     * Returns the number of attributes in this node.
     * @return the number of attributes
     */
    public int sizeAttrs()
    {
        return hmAttrs.size();
    }
    /**
     * Copies every attribute of the template into the given node
     * that the node doesn't have yet.
     * @param xNode the node to complete
     * @param xTemplate the node whose attributes are copied
     */
    public void updateAttr(final XMLNode xNode, final XMLNode xTemplate)
    {
        // This works on the two given nodes only; the state of this node is neither read nor
        // changed.
        Iterator<String> itAttrs = xTemplate.iterateAttrs();
        while(itAttrs.hasNext() == true)
        {
            final String strKey = itAttrs.next();
            // A key is filled in when xNode has no value for it, and also when xNode maps it to
            // null. Existing non-null values win over the template.
            if(xNode.getAttr(strKey) == null)
            {
                xNode.putAttr(strKey, xTemplate.getAttr(strKey));
            }
        }
    }
    //==============================================================child-nodes
    /**
     * Sets the parent-node of this node.
     * @param xParent the parent-node
     */
    public void setParent(final XMLNode xParent)
    {
        this.xParent = xParent;
    }
    /**
     * returns the parent of this node.
     * @return the parent-node or null
     */
    public XMLNode getParent()
    {
        return this.xParent;
    }
    /**
     * Embeds a new child-node to this node.
     * @param node the node that will be embedded
     */
    public void addNode(final XMLNode node)
    {
        this.llChildren.add(node);
        node.setParent(this);
    }
    /**
     * Gets the n-th child-node.
     * @param iIndex the index of the child to return
     * @return the child-node; an invalid index throws an IndexOutOfBoundsException
     */
    public XMLNode getNode(final int iIndex)
    {
        return this.llChildren.get(iIndex);
    }
    /**
     * Removes the child-node at the given index.
     * @param iIndex the index of the child-node to remove.
     * @return the removed node.
     */
    public XMLNode removeNode(final int iIndex)
    {
        final XMLNode xNode = this.llChildren.remove(iIndex);
        xNode.setParent(null);
        return xNode;
    }
    /**
     * removes the first child with the given name
     * @param strChild the tag-name of the child to remove.
     * @return the removed child or null if there is none
     */
    public XMLNode removeNode(final String strChild)
    {
        // get returns null when no child has this name, and the XMLNode overload then returns null
        // as well.
        return removeNode(get(strChild));
    }
    /**
     * removes the given child-node.
     * @param xChild the child-node to remove
     * @return the given child-node
     */
    public XMLNode removeNode(final XMLNode xChild)
    {
        // XMLNode does not override equals, so the child is found by identity.
        this.llChildren.remove(xChild);
        if(xChild != null)
        {
            xChild.setParent(null);
        }
        return xChild;
    }
    /**
     * removes all children of this node
     */
    public void removeAllChildren()
    {
        // Parent links are cleared before the list is emptied, because afterwards the children can
        // no longer be reached.
        for(final XMLNode xChild:this.llChildren)
        {
            if(xChild != null)
            {
                xChild.setParent(null);
            }
        }
        this.llChildren.clear();
    }
    //==================================================================iteration
    public ListIterator<XMLNode> iterateNodes()
    {
        // The iterator runs over the live child list. Nodes inserted through it do not get their
        // parent set.
        return this.llChildren.listIterator(0);
    }
    public int sizeNodes()
    {
        return this.llChildren.size();
    }

    //===============================================================get-methods
    /**
     * returns the n-th child of this node.
     * @param iIndex the index of the child to return.
     * @return the wanted child-node; an invalid index throws an IndexOutOfBoundsException
     */
    public XMLNode get(final int iIndex)
    {
        return getNode(iIndex);
    }
    /**
     * Returns a child of this node with the given tag-name.
     * @param strTagName the tag-name of the child to return
     * @return the child-node or null if there is none with this tag-name
     */
    public XMLNode get(final String strTagName)
    {
        if(strTagName == null)
        {
            return null;
        }
        // Children are checked in insertion order, so with duplicate tag names the first one wins.
        // Null children are skipped.
        for(final XMLNode xChild:this.llChildren)
        {
            if(xChild == null)
            {
                continue;
            }
            if(strTagName.equals(xChild.getTagName()))
            {
                return xChild;
            }
        }
        return null;
    }
    /**
     * returns the child with the given tag-name.
     * if there is no matching child, one with the given inner-text will be embedded.
     * @param strTagName the tagname for the child-node
     * @param strInnerText the InnerText for a newly created child-node
     * @return the child-node
     */
    public XMLNode get(final String strTagName,
                       final String strInnerText)
    {
        // The given inner text is used only for a newly created child. An existing child keeps its
        // text, and only new children report wasJustCreated() as true.
        XMLNode xResult = get(strTagName);
        if(xResult == null)
        {
            xResult = new XMLNode(strTagName, strInnerText, true);
            addNode(xResult);
        }
        return xResult;
    }
    public boolean wasJustCreated()
    {
        return wasJustCreated;
    }
    /**
     * Updates this node with the given template.
     * @param xTemplate the template for this update.
     */
    public void update(final XMLNode xTemplate)
    {
        // Only missing children are added, matched by tag name, with tag and inner text taken from
        // the template. Attributes and grandchildren of the template are not copied, and existing
        // children stay unchanged.
        ListIterator<XMLNode> itTemplate = xTemplate.iterateNodes();
        while(itTemplate.hasNext() == true)
        {
            final XMLNode xChild = itTemplate.next();
            get(xChild.getTagName(), xChild.getInnerText());
        }
    }
    /**
     * Creates a String representation for the given node and all its children.
     *
     * @param xNode the node which representation will be added.
     * @param sb The StringBuilder where to add the String representations.
     * @param iWhiteSpace The number of whitespaces to add.
     */
    private void addNodeToStringBuilder(final XMLNode xNode, final StringBuilder sb, final int iWhiteSpace)
    {
        for (int i = 0; i < iWhiteSpace; i++)
        {
            // Each level is indented by two spaces. The output has no closing tags, attribute
            // values are not quoted, and a null tag name prints as "null".
            sb.append("  ");
        }
        sb.append("<");
        sb.append(xNode.getTagName());
        final Iterator<String> it = xNode.iterateAttrs();
        // Attributes appear in HashMap order, which is unspecified.
        while (it.hasNext())
        {
            sb.append(" ");
            final String strKey = it.next();
            sb.append(strKey);
            sb.append("=");
            sb.append(xNode.getAttr(strKey));
        }
        sb.append("> ");
        sb.append((xNode.getInnerText() == null) ? "" : xNode.getInnerText());
        sb.append("\n");
        for (final XMLNode xChild : xNode)
        {
            addNodeToStringBuilder(xChild, sb, iWhiteSpace + 1);
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();
        result.append("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx XML xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx\n");
        addNodeToStringBuilder(this, result, 0);
        result.append("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        return result.toString();
    }

    @Override
    public Iterator<XMLNode> iterator()
    {
        // The live child list is iterated, so adding or removing children during a for-each over
        // this node throws a ConcurrentModificationException.
        return this.llChildren.iterator();
    }

    /**
     * Returns the first content in this node or one of this node's children.
     *
     * @return The first innerText that can be found looking deep down the docu-
     * ment or null if there is none.
     */
    String getFirstInnerText()
    {
        // The search is depth-first in child order, and this node's own text comes first. An empty
        // string counts as no text.
        if (this.containsInnerText())
        {
            return this.getInnerText();
        }
        for (final XMLNode xChild : this.llChildren)
        {
            final String strChildsFirstInnerText = xChild.getFirstInnerText();
            if (strChildsFirstInnerText != null)
            {
                return strChildsFirstInnerText;
            }
        }
        return null;
    }

    /**
     * Compares the first inner-texts of both nodes, ignoring case.
     */
    @Override
    public int compareTo(final XMLNode other)
    {
        // Both nodes need some non-empty inner text in their subtree, because getFirstInnerText()
        // returns null otherwise and compareToIgnoreCase would be called on or with null.
        return this.getFirstInnerText().compareToIgnoreCase(other.getFirstInnerText());
    }
    
/*****************************************************************************
 * Constructors
 *****************************************************************************/
    /**
     * Standard-Konstruktor, creates an empty node.
     */
    public XMLNode()
    {
        this.hmAttrs = new HashMap<String, String>();
        this.llChildren = new LinkedList<XMLNode>();
        this.llPropertyChangeListeners = new LinkedList<PropertyChangeListener>();
    }

    /**
     * Creates an instance of XMLNode with the given name.
     *
     * @param strTagName The name for this node.
     */
    public XMLNode(final String strTagName)
    {
    	// this() has to run first: setInnerText iterates llPropertyChangeListeners, which would
    	// otherwise be null here. The list is empty at this point, so construction fires no
    	// events.
    	this();
        setTagName(strTagName);
    }

    /**
     * Creates an instance of XMLNode with the given name and text.
     *
     * @param strTagName The name for this node.
     * @param strInnerText The text for this node.
     */
    public XMLNode(final String strTagName, final String strInnerText)
    {
    	this();
        setTagName(strTagName);
        setInnerText(strInnerText);
    }
    
    /**
     * Creates an instance of XMLNode with the given name and text.
     *
     * @param strTagName The name for this node.
     * @param strInnerText The text for this node.
     * @param wasJustCreated whether this node was newly created
     */
    public XMLNode(final String strTagName, final String strInnerText, boolean wasJustCreated)
    {
    	this();
    	setTagName(strTagName);
        setInnerText(strInnerText);
        // Only this constructor sets the flag, which lets get(String, String) mark the children it
        // creates.
        this.wasJustCreated = wasJustCreated;
    }
    
    /**
     * Creates a deep clone of the given original node.
     * Observe that the parent is still the original's parent (the cloned children have the clone as
     * parent) and the event-listeners are not copied.
     * @param xOriginal the node to clone
     */
    public XMLNode(final XMLNode xOriginal)
    {
    	// A clone keeps wasJustCreated false and starts with an empty listener list.
    	this(xOriginal.getTagName(), xOriginal.getInnerText());
    	setParent(xOriginal.getParent());
    	
    	//copy attributes    	
    	String strKey = null;
    	Iterator<String> itAttrs = xOriginal.iterateAttrs();
    	while(itAttrs.hasNext() == true)
    	{
    		// Java evaluates arguments left to right, so strKey is assigned by next() before
    		// getAttr(strKey) reads it.
    		this.hmAttrs.put(strKey = itAttrs.next(), xOriginal.getAttr(strKey));
    	}
    	
    	//copy children
    	ListIterator<XMLNode> itChildren = xOriginal.iterateNodes();
    	while(itChildren.hasNext() == true)
    	{
    		addNode(new XMLNode(itChildren.next()));
    	}
    }
    
}
