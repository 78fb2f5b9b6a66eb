package de.belvirex.adlm.connection;

import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.plugin.PluginDataWriter;
import de.belvirex.adlm.plugin.PluginObjectWriter;

/**
 * <descr>
 * This interface is required for reacting to a report from anywhere.
 * </descr>
 */

public interface ReportListener { 
	public void notifyNewReport(String strReport, int iReportCode);	
	public void setProcess(String strProcessName);	
	public void setItem(String strItemName);	
	/**
	 * 
	 * @param plDataReader Informs DataReader about meta information (f.e. filename)
	 * @param plDataWriter Informs DataWriter about meta information (f.e. filename)
	 */
	public void startProgress(PluginDataReader plDataReader, PluginDataWriter plDataWriter);
	public void startProgress(PluginObjectWriter plObjectWriter);
	public void startProgress(DataObject dataObject);
	public void endProgress();
}
