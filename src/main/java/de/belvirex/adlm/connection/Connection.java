/*
 * Runs one configured connection from start to finish and keeps its schedule in an XML node.
 * executeConnection runs on a worker thread. It records the start, then runs download (unless
 * skipDownload is set), import, conversion, archiving and an optional external command, then runs
 * an export when export_active is "1". Each step sits in its own try, so a failure is reported but
 * the later steps still run. execute blocks its caller and stops the worker through abort when the
 * status watchdog passes 300. The schedule values next_execution_time and execution_interval are
 * read as text from the node and fall back to 0 when they are missing or invalid.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.archiver.Archiver;
import de.belvirex.adlm.file.FileWriter;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.jdialup.JDialConnection;
import de.belvirex.adlm.xml.XMLNode;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * This class provides mechanisms to recalculate execution times.
 * Further on this class downloads the measuring data. 
 */
public class Connection {

	private final static boolean DEBUG = false;
	private XMLNode xConnection = null;
	private String strStartType = null;
	/**
	 * Set by execute and cleared when execute returns; abort acts only while it is non-null.
	 */
	private Thread worker = null;
	private boolean skipDownload = false;

	protected void executeConnection() {

		try {
			if (xConnection == null) return;
			ConnectionInfo conInf = new ConnectionInfo();
			String strConnectionName = xConnection.get("connection_name").getInnerText();
			conInf.startConnection(strConnectionName, strStartType);
		    SimpleDateFormat sdf = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss");
			System.err.println(sdf.format(System.currentTimeMillis()) +" - " +strConnectionName);

			try { if (skipDownload == false) new Download(xConnection, conInf).execute(); }
	        catch(Exception ex) { ex.printStackTrace(); Report.add(ex); }

	        try { new Import(xConnection, conInf).execute(); }
	        catch(Exception ex) { ex.printStackTrace(); Report.add(ex); }

	        try { new Conversion(xConnection, conInf).execute(); }
            catch(Exception ex) { ex.printStackTrace(); Report.add(ex); }

	        try { new Archiver(xConnection, conInf).execute(); }
            catch(Exception ex) { ex.printStackTrace(); Report.add(ex); }

			try {
			    // An empty batch_process value runs nothing. Runtime.exec starts the command but
			    // does not wait for it to finish.
			    String strCmd = xConnection.get("batch_process", "").getInnerText();
				if (strCmd != null && strCmd.length() > 0)
				    Runtime.getRuntime().exec(strCmd);
			} catch(Exception ex) { ex.printStackTrace(); Report.add(ex); }

			conInf.endConnection();

            // The export node is found under the name a fresh Export reports. The export runs only
            // if export_active holds exactly "1".
            XMLNode xExport = xConnection.get(new Export().getName());
        	XMLNode xExportActive = (xExport == null)?null:xExport.get("export_active");
        	if (xExportActive != null && "1".equals(xExportActive.getInnerText()))
        		new Export(xExport).export(strConnectionName, "a");
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	public void execute() {
		// start connection in a parallel thread
		worker = new Thread() { public void run() { executeConnection(); } };
		worker.start();
		boolean busy = true;
		boolean progress = true;
		// The loop checks after each one-second sleep, so a finished worker is noticed up to a
		// second late. If the watchdog passes 300 first, busy stays true and abort is called
		// below.
		while (busy && progress) {
			try { Thread.sleep(1000); } catch (InterruptedException e) {}
			if (!worker.isAlive()) busy = false;
			if (AdlMMainFrame.myStatus.checkWatchDog() > 300) progress = false;
		}
		if (busy) abort();
		worker = null;
	}

    @SuppressWarnings("deprecation")
    public void abort() {
        if (worker != null) {
            try {
				// Thread.stop is deprecated, which explains the annotation. After stopping,
				// progress is ended, all dial-up connections are closed and an error report is
				// added. Any exception here is swallowed.
				worker.stop();
				AdlMMainFrame.myStatus.endProgress();
				JDialConnection.disconnectAll();
                Report.add(AdlmDictionary.translate("report_a"), Report.REPORT_TYPE_ERROR);
			} catch (Exception e) {
			}
        }
    }

	public String getStartType() {
		return strStartType;
	}

    public boolean startedManually() {
		// Per the constructor doc, "m" means the connection was started manually.
		return "m".equals(strStartType);
	}

	public boolean isAutomaticConnection() {
		boolean isAutomaticConnection = false;
		try {
			// Only the exact text "1" counts as automatic. A missing node or any other exception
			// gives false.
			isAutomaticConnection = xConnection.get("automatic_connection").getInnerText().equals("1");
		} catch(Exception ex) {
			isAutomaticConnection = false;
		}
		return isAutomaticConnection;
	}

	/**
	 * In this method, it is possible to skip execution time events.<br>
	 * After the method the next execution time is next and not equals (time + interval)!
	 */
	public static long calculateNextExecutionTime(long lTime, long lInterval) {
		// Returns the first time on the grid lTime + k*lInterval that lies strictly after now. For
		// example, with lTime 1000, lInterval 600 and now 2500, steps=1500/600=2, giving 2200,
		// then one more step gives 2800. A non-positive interval or an lTime already in the future
		// is returned unchanged.
		long lCurrentTime = System.currentTimeMillis();
		if (lInterval <= 0) return lTime;
		if (lTime > lCurrentTime) return lTime;
		// round down to new next execution date
		long lSteps = (lCurrentTime - lTime) / lInterval;
		lTime = lTime + lSteps * lInterval;
		// step execution dates until next date begins after current date
		while (lTime <= lCurrentTime) lTime = lTime + lInterval;
		return lTime;
	}

	public long calculateNextExecutionTime() {
		long lNextExecutionTime = getNextExecutionTime();
		long lExecutionInterval = getExecutionInterval();
		lNextExecutionTime = Connection.calculateNextExecutionTime(lNextExecutionTime, lExecutionInterval);
		// Writes the new time back into the node, so the next call starts from it.
		setNextExecutionTime(lNextExecutionTime);
		return lNextExecutionTime;
	}
	
	public String getName() { 
		if (xConnection == null) return "";
		XMLNode xName = xConnection.get("connection_name");
		if (xName == null) return "";
		return xName.getInnerText(); 
	}

	private void setNextExecutionTime(long lNextExecutionTime) { 
		xConnection.get("next_execution_time").setInnerText("" +lNextExecutionTime);
	}

	public long getNextExecutionTime() { 
		long lNextExecutionTime;
		try {
			lNextExecutionTime = Long.parseLong(xConnection.get("next_execution_time").getInnerText()); 
		} catch(Exception ex) {
			// A missing node or non-numeric text gives 0. The interval getter does the same, and
			// with an interval of 0 the time is never advanced.
			lNextExecutionTime = 0l;
		}
		return lNextExecutionTime;
	}

	public long getExecutionInterval() {
		long lExecutionInterval;
		try {
			lExecutionInterval = Long.parseLong(xConnection.get("execution_interval").getInnerText()); 
		} catch(Exception ex) {
			lExecutionInterval = 0l;
		}
		return lExecutionInterval;
	}

	public static String getTimeString(long lTime) {
        SimpleDateFormat sdf = DateFormatFactory.create("yyyy-MM-dd HH:mm:ss");
		return sdf.format(lTime).toString();
	}

	@Override
	public String toString() {
		if (xConnection == null) return "Connection[empty]";
		XMLNode xName = xConnection.get("connection_name");
		if (xName == null) return "Connection[unknown]";
		return "[" +xName.getInnerText() +":" +getTimeString(getNextExecutionTime()) +"]";
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if (obj == null) return false;
			// Two connections are equal when their nodes are equal. A non-Connection argument ends
			// in the caught ClassCastException and gives false.
			XMLNode xOtherNode = ((Connection) obj).getNode();
			XMLNode xMyNode = this.getNode();
			if (xMyNode == null || xOtherNode == null) return false;
			return xMyNode.equals(xOtherNode);
		} catch (ClassCastException ex) {
			return false;
		}
	}

	public static long getDefaultExecutionInterval() {
	    // 1000*60*60 is 3,600,000 ms, one hour.
	    return 1000*60*60;
	}

    public static XMLNode createDefaultNode(String strConnectionName) {
	    XMLNode xConnection = new XMLNode("connection");
	    XMLNode xConName = new XMLNode("connection_name", strConnectionName);
	    // A null name falls back to "Connection".
	    if (strConnectionName == null) xConName.setInnerText("Connection");
	    xConnection.addNode(xConName);
	    XMLNode xAutomaticConnection = new XMLNode("automatic_connection", "0");
	    xConnection.addNode(xAutomaticConnection);
	    XMLNode xNextExecutionTime = new XMLNode("next_execution_time", DateFormatFactory.getNextSolidHour());
	    xConnection.addNode(xNextExecutionTime);
	    XMLNode xExecutionInterval = new XMLNode("execution_interval", "" +Connection.getDefaultExecutionInterval());
	    xConnection.addNode(xExecutionInterval);
	    XMLNode xAutomaticConvert = new XMLNode("automatic_conversion", "0");
	    xConnection.addNode(xAutomaticConvert);
	    XMLNode xLastConversion = new XMLNode("last_conversion", "0");
	    xConnection.addNode(xLastConversion);

	    XMLNode xDataSource = new DataSource().createDefaultNode();
	    xConnection.addNode(xDataSource);
	    XMLNode xDataWriter = new FileWriter().createDefaultNode();
	    if (xDataWriter != null) xConnection.addNode(xDataWriter);

	    return xConnection;
    }

    public XMLNode getNode() {
    	return xConnection;
    }
    
	/**
	 * @param xConnection Connection node
	 * @param strStartType start type, "m" -> manual
	 */
	public Connection(XMLNode xConnection, String strStartType) {
		xConnection.update(Connection.createDefaultNode(null));
		this.xConnection = xConnection;
		this.strStartType = strStartType;
	}
	
	/**
	 * @param xConnection Connection node
	 * @param strStartType start type, "m" -> manual
	 */
    public Connection(XMLNode xConnection, String strStartType, boolean skipDownload) {
    	this(xConnection, strStartType); 
    	this.skipDownload = skipDownload;
    }

	public static void removeEmptyDirs(String strDir) {
		try {
			File dir = new File(strDir);
		    if (dir.isDirectory() == false) return;
		    // Children are handled first, so a directory whose subdirectories were all empty and
		    // removed is then empty and deleted too. Files are never deleted, and a non-directory
		    // path returns at once.
		    for (String child : dir.list()) removeEmptyDirs(strDir +File.separator +child);
		    if (dir.list().length == 0) dir.delete();
		} catch (Exception ex) { ex.printStackTrace(); }
	}

}
