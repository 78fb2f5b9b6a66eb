/*
 * Read-only status overview of all import connections, grouped by location, loaded from the
 * "projects" XML under "import". Each connection row shows its name, the time of its last stored
 * measurement and its next expected request. Automatic connections are coloured by how many
 * execution intervals have passed since the last data. The view is rebuilt from scratch by the
 * update button and whenever the connection manager reports CONNECTION_READY, and the constructor
 * registers for those events.
 */
package de.belvirex.adlm.gui.content;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.Connection;
import de.belvirex.adlm.connection.ConnectionEventListener;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.mssql.SqlConnection;
import de.belvirex.adlm.mssql.TableMeasurements;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Die Programmübersicht zu allen Connections
 * 
 */
public class AdlMContentOverviewDownloads extends AdlMContent implements ConnectionEventListener
{
	public static final long    serialVersionUID    = 42;
	
	/**
	 * These colours are shared by the connection rows and the legend, ordered from not overdue to
	 * badly overdue.
	 */
	protected final static Color cFutureBlue 	     = new Color(102, 153, 255);
	protected final static Color cRelaxedGreen 	     = new Color(85, 238, 85);
	protected final static Color cAttentionYellow    = new Color(255, 255, 102);
	protected final static Color cDangerRed 	     = new Color(255, 102, 85);
	
	/** Kopfzeile */
	protected JPanel getHeadLine()
	{
		// The three headers match the three labels that addConnections adds for each connection.
		String[] arrText 	= {"connection_name","last_measurements","next_request"};
		JPanel   head 		= new JPanel(new GridLayout(0, arrText.length));
		JLabel   text;

		for (int s = 0; s < arrText.length; s++)
		{
			text = new JLabel(AdlmDictionary.translate(arrText[s]));
			text.setBorder(BorderFactory.createEmptyBorder(1, 11, 1, 1));
			
			head.add(text);
		}
		
		head.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0), BorderFactory.createTitledBorder((String) null)));
		
		return head;
	}
	
	/** Legende */
	protected JPanel getLegend()
	{
		String[] arrText = {"future_data","current_data","slightly_overdue","no_connection","no_automatic"};
		// The null colour for "no_automatic" leaves the default background, just as non-automatic
		// rows stay uncoloured.
		Color[]  arrColor = {cFutureBlue,cRelaxedGreen,cAttentionYellow,cDangerRed,null};
		JPanel   legend = new JPanel(new GridLayout(0, arrText.length));
		JLabel   text;
		for (int s = 0; s < arrText.length; s++)
		{
			text = new JLabel(AdlmDictionary.translate(arrText[s]));
			text.setBorder(BorderFactory.createEmptyBorder(1, 11, 1, 1));
			text.setOpaque(true);
			text.setBackground(arrColor[s]);
			legend.add(text);
		}
		legend.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0), BorderFactory.createTitledBorder((String) null)));
		return legend;
	}
	
	protected void addLocations(final XMLNode xLocations)
	{
		JPanel pList = new JPanel(new GridBagLayout());
		// The TreeSet sorts locations by XMLNode's ordering and keeps only one of any nodes that
		// compare equal.
		TreeSet<XMLNode> tsLocations = new TreeSet<>();
		
		if (xLocations != null)
		{
			for(XMLNode node:xLocations)
			{
				tsLocations.add(node);
			}
			
			for (XMLNode xLocation : tsLocations)
			{
				// Three columns hold the name, last-data and next-request labels that
				// addConnections adds in that order.
				JPanel pConns = new JPanel(new GridLayout(0, 3));
				
				pConns.setBorder(BorderFactory.createTitledBorder(xLocation.get("location_name").getInnerText()));
				addConnections(pConns, xLocation.get("connections"));
				
				pList.add(pConns, cLastInsetless);
			}
		}
		
		// Placing the list at NORTH keeps it at its preferred height at the top instead of
		// stretching it over the scroll area.
		JPanel pSqueeze = new JPanel(new BorderLayout());
		pSqueeze.add(pList, BorderLayout.NORTH);
		
		// legt die Größe des gesamten Content-Bereichs fest
		JScrollPane sp = new JScrollPane(pSqueeze);
		sp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		
		JPanel pStructure = new JPanel(new BorderLayout());
		pStructure.add(getHeadLine(), BorderLayout.NORTH);
		pStructure.add(sp, BorderLayout.CENTER);
		pStructure.add(getLegend(), BorderLayout.SOUTH);
		pData.add(pStructure, cVeryBig);
	}

	protected void addConnections(final JPanel panel, final XMLNode xConnections)
	{
		if(xConnections != null)
		{
			SqlConnection con = null;
			try
			{
				con = new SqlConnection();
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
			}
			// One query per location returns the last timestamp of every connection, keyed by
			// connection name.
			HashMap<String, Long> hmLast = TableMeasurements.getLastTimestamps(con);
			// con is still null if connecting failed.
			try
			{
				con.close();
			}
			catch(Exception ex) {}
			SimpleDateFormat               sdf        = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss");
			TreeSet<XMLNode> tsConnections = new TreeSet<>();
			
			for(XMLNode node:xConnections)
			{
				tsConnections.add(node);
			}
			
			for (XMLNode xConnection : tsConnections)
			{
				String strConnectionName = xConnection.get("connection_name").getInnerText();
				// A connection with no entry in the map shows " --- " as its last-data time.
				Long   lLastData         = hmLast.get(strConnectionName);
				String strAge            = " --- ";
				if(lLastData != null)
				{
					strAge = sdf.format(lLastData);
				}
				JLabel         labelCon    = new JLabel(strConnectionName);
				labelCon.setBorder(BorderFactory.createEmptyBorder(1, 11, 1, 1));
				labelCon.setOpaque(true);
				
				JLabel labelAge = new JLabel(strAge);
				labelAge.setBorder(BorderFactory.createEmptyBorder(1, 11, 1, 1));
				labelAge.setOpaque(true);
				
				JLabel labelNext = new JLabel(" --- ");
				labelNext.setBorder(BorderFactory.createEmptyBorder(1, 11, 1, 1));
				labelNext.setOpaque(true);
				
				Color  c      = null;
				if("1".equals(xConnection.get("automatic_connection").getInnerText()))
				{
					// TODO: wenn keine auto-reconnect: next_execution_time?
					
					// Berechnen der erwarteten nächsten (Auto-)Verbindungszeit
					long lNextExecutionTime = Long.parseLong(xConnection.get("next_execution_time").getInnerText());
					long lExecutionInterval = Long.parseLong(xConnection.get("execution_interval").getInnerText());
					lNextExecutionTime = Connection.calculateNextExecutionTime(lNextExecutionTime,lExecutionInterval);
					labelNext.setText(sdf.format(lNextExecutionTime));
					
					// Vergleich mit letztem Datensatz, aus dem auch die Programmfarbe folgt
					long lCurrentTime    = System.currentTimeMillis();
					// Without any stored data this value is used, and 42 is at least 4, so the row
					// turns red.
					long lMissedIntervals = 42;
					if(lLastData != null)
					{
						// Integer division truncates. With a one-hour interval, data 2.5 hours old
						// gives 2, which is yellow. Data half an hour in the future gives 0, which
						// is green, so blue requires at least a full interval in the future.
						lMissedIntervals = (lCurrentTime - lLastData) / lExecutionInterval;
					}
					
						{
							if (lMissedIntervals < 0) {									// Zeit nicht überschritten!
								c = cFutureBlue; // Datenübertrag ist nicht überfällig
							} else if (lMissedIntervals < 2) {							// Zeit um 0-1 Intervalle überschritten
								c = cRelaxedGreen; // Datenübertrag fehlt im aktuellen Intervall
							} else if (lMissedIntervals < 4) {							// Zeit um 2-3 Intervalle überschritten
								c = cAttentionYellow; // Datenübertrag ist überfällig
							} else {													// Zeit mind. 4 Intervalle überschritten
								c = cDangerRed; // der Datenübertrag ist stark überfällig
							}
						}
					}
				// Non-automatic connections keep the default background.
				if (c != null)
				{
					labelCon.setBackground(c);
					labelAge.setBackground(c);
					labelNext.setBackground(c);
				}
				panel.add(labelCon);
				panel.add(labelAge);
				panel.add(labelNext);
			}
		}
	}
	
	private void updateOverview()
	{
		// The panel is cleared completely so that addLocations can add a fresh structure instead
		// of a second one.
		pData.removeAll();
		pData.repaint();
		
		// kurze Pause, bevor die Übersicht neu aufgebaut wird
		try
		{
			// The pause blocks the calling thread for 100 ms before the reload.
			Thread.sleep(100);
		}
		catch(Exception e) {}
		
		try
		{
			addLocations(XML.load("projects").get("import"));
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		
		pushUpFields();
		pData.repaint();
	}
	
	/**
	 * Reagiert auf Aktionsknopf oben rechts.
	 */
	@Override
	public void executeAction(final int iButtonIndex)
	{
		updateOverview();
	}
	
	@Override
	public void notifyConnectionEvent(int event)
	{
		// All other connection events are ignored.
		if(event == CONNECTION_READY)
		{
			updateOverview();
		}
	}
	
	private void addFields() throws Exception
	{
		addLocations(XML.load("projects").get("import"));
		addAction("button_update");
	}
	
	/**
	 * Konstruktor.
	 *
	 * @param xNull - XML-Root for this content.
	 */
	public AdlMContentOverviewDownloads(final XMLNode xNull) throws Exception
	{
		super(xNull);
		
		// The listener is registered before the first build, so a CONNECTION_READY event can
		// trigger a rebuild from then on.
		AdlMMainFrame.myConnectionManager.addConnectionEventListener(this);
		
		addFields();
	}
}
