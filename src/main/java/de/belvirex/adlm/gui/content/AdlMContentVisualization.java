package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.xml.XMLNode;

/**
 * The content window of visualization settings.
 */
public class AdlMContentVisualization extends AdlMContent {
  /**
   * The serial identification key.
   */
  public static final long serialVersionUID = 0x000000000000002AL;

  /**
   * The {@link XMLNode} which contains the database connection node.
   */
  XMLNode xConnection = null;

  /**
   * {@inheritDoc}
   */
  @Override
  public void executeAction(int iButtonIndex) {
    // Index 0 applies and index 1 resets. Any other index does nothing.
    if (iButtonIndex == 0) {
      applyChanges();
      return;
    }

    if (iButtonIndex == 1) {
      resetChanges();
      return;
    }
  }

  /**
   * Adds all data fields and their associated elements.
   * @throws Exception on problems with XML-structure
   */
  private void addFields() throws Exception {
    // If a node is absent, the exception propagates out of the constructor.
    super.addDataField( super.getNode().get( "visualization" ), "visualization_csv", "file" );
    super.addDataField( super.getNode().get( "visualization_xml" ), "visualization_xml", "file" );
    super.addDataField( super.getNode().get( "excel" ), "excel_software", "file" );

    addAction( "button_apply" );
    addAction( "button_reset" );
    pushUpFields();
    addHintField();
  }

  /**
   * {@inheritDoc}
   */
  public AdlMContentVisualization(XMLNode xVisualization) throws Exception {
    super( xVisualization );
    addFields();
  }
}
