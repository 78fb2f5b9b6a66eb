/*
 * Fans report and progress events out to listeners held in a static list. Each method locks the
 * list and forwards its call to every registered listener in registration order. A listener must
 * not call addReportListener from inside a callback, because changing the list while it is being
 * iterated makes the loop throw ConcurrentModificationException.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.plugin.PluginDataWriter;
import de.belvirex.adlm.plugin.PluginObjectWriter;

import java.util.LinkedList;

/**
 * <descr>
 * This class forwards reports and progress events to all registered listeners.
 * </descr>
 */

public class Report {
	
	private static LinkedList<ReportListener> llReportListeners = new LinkedList<ReportListener>();
	
	public static void addReportListener(ReportListener listener) {
		synchronized (llReportListeners) {
			// Duplicates are rejected by an equals check, so the same listener never receives an
			// event twice.
			if (!llReportListeners.contains(listener)) llReportListeners.add(listener);
		}
	}
	
	/**
	 * These codes are passed on unchanged as iReportCode to the listeners.
	 */
	public static final int REPORT_TYPE_ERROR 		= 0;
	public static final int REPORT_TYPE_INFO  		= 1;
	public static final int REPORT_TYPE_IMPORTANT  	= 2;
	
	public static void add(String strReport, int iReportCode) {
		synchronized (llReportListeners) {
			for (ReportListener l: llReportListeners) {
				l.notifyNewReport(strReport,iReportCode);
			}
		}
	}
	
	public static void add(Throwable ex) {
		synchronized (llReportListeners) {
			for (ReportListener l: llReportListeners) {
				// Exceptions are always reported with the IMPORTANT code and carry only
				// getMessage, which may be null.
				l.notifyNewReport(ex.getMessage(),REPORT_TYPE_IMPORTANT);
			}
		}
	}
	
	public static void setProcess(String strProcessName) {
		synchronized (llReportListeners) {
			for (ReportListener l: llReportListeners) {
				l.setProcess(strProcessName);
			}			
		}
	}
	
	public static void setItem(String strItemName) {
		synchronized (llReportListeners) {
			for (ReportListener l: llReportListeners) {
				l.setItem(strItemName);
			}			
		}
	}
	
	public static void startProgress(PluginDataReader plDataReader, PluginDataWriter plDataWriter) {
		synchronized (llReportListeners) {
			for (ReportListener l: llReportListeners) {
				l.startProgress(plDataReader, plDataWriter);
			}			
		}
	}

	public static void startProgress(PluginObjectWriter plObjectWriter) {
		synchronized (llReportListeners) {
			for (ReportListener l: llReportListeners) {
				l.startProgress(plObjectWriter);
			}			
		}
	}

	public static void startProgress(DataObject dataObject) {
		synchronized (llReportListeners) {
			for (ReportListener l: llReportListeners) {
				l.startProgress(dataObject);
			}			
		}
	}

	public static void endProgress() {
		synchronized (llReportListeners) {
			for (ReportListener l: llReportListeners) {
				l.endProgress();
			}			
		}
	}
	

	
	
}
