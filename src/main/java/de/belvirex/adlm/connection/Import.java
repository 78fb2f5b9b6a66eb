package de.belvirex.adlm.connection;

import de.belvirex.adlm.file.FileInputStreamIterator;
import de.belvirex.adlm.file.FileReader;
import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.mssql.SqlWriter;
import de.belvirex.adlm.mssql.TableChannelsCache;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.plugin.PluginDecoder;
import de.belvirex.adlm.plugin.PluginManager;
import de.belvirex.adlm.plugin.PluginObjectWriter;
import de.belvirex.adlm.xml.XMLNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

	/* 
	 * This class reads a file and imports it into a database.
	 * Other than MAP, this class isn't variable, but fixed for all objects.
	 */

	public class Import {
		
		PluginDataReader plDataReader = null;
		PluginDecoder plDecoder = null;
		PluginObjectWriter plObjectWriter = null;
		
		ConnectionInfo conInf = null;
		
		public Import(XMLNode xConnection, ConnectionInfo conInf) {
			
			String strConnectionName = xConnection.get("connection_name").getInnerText();

			XMLNode xDataReader = new FileReader().createDefaultNode();
			xDataReader.get("filename").setInnerText(DownloadFilter.getLocalDownloadDir(strConnectionName));
			xDataReader.get("filetype").setInnerText("dat|csv");
			plDataReader = PluginManager.getDataReader(xDataReader);
			
			XMLNode xDecoder = new AllDecoder().createDefaultNode();
			plDecoder = PluginManager.getDecoder(xDecoder);
			
			XMLNode xObjectWriter = null;
			try {
				xObjectWriter = SqlWriter.getSystemDatabase();
			} catch (IOException ex) { ex.printStackTrace(); }
			plObjectWriter = PluginManager.getObjectWriter(xObjectWriter);

			this.conInf = conInf;
		}
		
		public void execute() throws Exception {
			
			if (plDataReader == null) throw new Exception("Data reader could not be created for import.");
			if (plDecoder == null) throw new Exception("Decoder could not be created for import.");
			if (plObjectWriter == null) throw new Exception("Object writer not found for import.");
			
			/* if plugin for target system is deactivated, cancel: */
			if (!"1".equals(plObjectWriter.getNode().get("plugin_active").getInnerText())) return;
			
			/* move all JPG's out of the download-directory: */
			
			moveJPGs(conInf.getProp("connection_name"));
			
			/* get streams from plDataReader: */
			
			Iterator<InputStream> itStreams = plDataReader.readData(conInf);

			/* if there are no files to read: */
			
			if (!itStreams.hasNext()) return;
			
			/* data will be imported stream by stream: */
			
			InputStream is = null;
			boolean noErrors = true;
			conInf.setProp("import", "t");
			while (itStreams.hasNext()) 
				try {
				
					is = itStreams.next();

					Report.setItem(conInf.getProp("filename_in"));
					
					DataObject data = plDecoder.decode(is, conInf);
					is.close(); is = null;
					
					Report.startProgress(plObjectWriter);
					plObjectWriter.writeObject(data,conInf);
					/* after import, backup the current file: */
					((FileInputStreamIterator)itStreams).backupCurrentFile();
					
				} catch (Exception ex) {
					noErrors = false;
					if (is != null) { try { is.close(); } catch (Exception ex2) {} }
					
					conInf.setProp("import", "f");
					ex.printStackTrace();
					
					Throwable cause = ex.getCause();
					Report.add( cause == null ? ex :cause);
				}
			
			Report.endProgress();
			if (noErrors) conInf.setProp("import", "s");
			
			/* notify all plugins that the transfer has finished: */
			notifyTransferFinished(noErrors);
			
			/* refresh channels */
			TableChannelsCache.updateCache();
			
			/* refresh view: */
			AdlMMainFrame.myAdlMMainFrame.updateContent();
			
		}
		
		protected void moveJPGs(String strConnectionName) {
			/* if downloaddir not even exists, cancel ... */
			
			File dirDownload = new File(DownloadFilter.getLocalDownloadDir(strConnectionName));
			if (!dirDownload.exists()) return;
			
			/* find pic-subfolder or create this: */
			
			File dirPics = new File(dirDownload.getPath()+File.separator+"pic");
			dirPics.mkdirs();
			
			/* move every jpg into pic-subfolder: */
			
			for (File f: dirDownload.listFiles()) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(".jpg")) {
					File t = new File(dirPics.getPath()+File.separator+f.getName());
					if (t.exists()) t.delete();
					f.renameTo(t);
				}
			}
			
		}
		
		public void notifyTransferFinished(boolean bSuccess) {
			
			/* notify all plugins: */
			if (plObjectWriter != null) plObjectWriter.notifyTransferFinished(bSuccess);
			if (plDataReader != null) plDataReader.notifyTransferFinished(bSuccess);
			
		}
		
	}
