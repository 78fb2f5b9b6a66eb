/*
 * Swing panel that shows a scrolling log of timestamped, colour-coded report messages and, on its
 * east side, the current process name, a percentage progress bar, the shortened item name and a
 * live clock with its time zone. A background thread polls every 100 ms. On each pass it copies
 * the strings stored by setProcess and setItem into their labels. It also computes the percentage
 * from whichever source the last startProgress overload registered: a reader and writer pair, an
 * object writer, or a data object. The same thread zeroes a watchdog counter whenever the
 * transferred size changes, and callers poll checkWatchDog to learn how many checks have passed
 * without progress.
 */
package de.belvirex.adlm.gui.status;

import de.belvirex.adlm.connection.DataObject;
import de.belvirex.adlm.connection.DateFormatFactory;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.connection.ReportListener;
import de.belvirex.adlm.plugin.PluginDataReader;
import de.belvirex.adlm.plugin.PluginDataWriter;
import de.belvirex.adlm.plugin.PluginObjectWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class AdlMStatusReport extends JPanel implements ReportListener {
  public static final long serialVersionUID = 42L;
  
  // Report Information
  private LinkedList<String> llReport = null;
  
  // Display elements
  private JLabel labelReport = null;
  private JLabel labelProcess = null;
  private JProgressBar progressBar = null;
  private JLabel labelItem = null;
  private JLabel labelDateTime = null;
  private JLabel labelTimeZone = null;

  // Reader and Writer
  private PluginDataReader plDataReader = null;
  private PluginDataWriter plDataWriter = null;
  private PluginObjectWriter plObjectWriter = null;
  /**
   * At most one progress source is set at a time, because each startProgress overload nulls the
   * others; the status thread checks them in the order reader and writer pair, object writer, data
   * object.
   */
  private DataObject dataObject = null;

  // Status Information
  private String strProcessName = null;
  private String strItemName = null;
  private Thread trdStatus = null;
  /**
   * volatile so the polling thread sees the false written by endStatusThread from another thread.
   */
  private volatile boolean isAlive = true;
  /**
   * Counts checkWatchDog calls since the last size change seen by the status thread or the last
   * setItem call.
   */
  private int iWatchDogCounter = 0;
  

  ///////////////////
  // Status Thread //
  ///////////////////
  
  private void startStatusThread() {
    // The thread stores itself in trdStatus on start so that endStatusThread can interrupt its
    // sleep.
    new Thread() {
      public void run() {
        trdStatus = this;
        long lTransferSizeMax;
        long lTransferSizeCurrent;
        long lTransferSizeLast = 0;
        // Each pass sleeps 100 ms and then refreshes labels and progress; any exception, including
        // the InterruptedException raised by endStatusThread, is swallowed and the loop re-checks
        // isAlive.
        while (isAlive) {
          try {
            // Pause
            Thread.sleep(100);
            
            // Set Process and Item
            labelProcess.setText(strProcessName == null ? " " : strProcessName);
            // A null name is shown as a single space, the same blank text the constructor gives
            // these labels.
            labelItem.setText(strItemName == null ? " " : strItemName);
            
            // Set current date and time
            SimpleDateFormat sdf = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss");
            labelDateTime.setText(sdf.format(System.currentTimeMillis()));
            
            // Get the max and current size from reader or writer
            lTransferSizeMax = 0;
            lTransferSizeCurrent = 0;
            // Both reader and writer must be set: the total comes from the reader and the progress
            // from the writer. With no source at all, max and current stay 0.
            if (plDataReader != null && plDataWriter != null) {
              lTransferSizeMax = plDataReader.getTransferSizeMax();
              lTransferSizeCurrent = plDataWriter.getTransferSize();
            } else if (plObjectWriter != null) {
              lTransferSizeMax = plObjectWriter.getTransferSizeMax();
              lTransferSizeCurrent = plObjectWriter.getTransferSize();
            } else if (dataObject != null) {
              lTransferSizeMax = dataObject.getTransferSizeMax();
              lTransferSizeCurrent = dataObject.getTransferSize();
            }

            // Set the progress bar
            int percent = 0;
            if (lTransferSizeMax > 0){
              // Multiplying before dividing keeps integer precision, e.g. 250 of 1000 gives
              // 250*100/1000 = 25; a max of 0 or less leaves 0 % and avoids division by zero.
              percent = (int) (lTransferSizeCurrent * 100 / lTransferSizeMax);
            }
            progressBar.setValue(percent);
            
            // If we have some Progress, reset the WatchDog
            if (lTransferSizeCurrent != lTransferSizeLast){
              // Any change of the transferred size since the previous pass, up or down, counts as
              // progress.
              resetWatchDog();
            }
            
            // Save current size for next circle
            lTransferSizeLast = lTransferSizeCurrent;
          } catch (Exception e) {
            // Do nothing
          }
        }
      }
    }.start();
  }

  
  /////////////
  // Methods //
  /////////////
  
  protected void resetWatchDog() {
    iWatchDogCounter = 0;
  }

  
  /**
   * Each call counts one check without progress and returns the new count, so three calls after a
   * reset return 1, 2 and 3.
   */
  public int checkWatchDog() {
    iWatchDogCounter++;
    return iWatchDogCounter;
  }
  
  
  /**
   * isAlive is cleared before the interrupt, so the loop stops after the interrupted sleep. If the
   * thread has not stored itself yet, the null access is swallowed and its loop never runs.
   */
  public void endStatusThread() {
    isAlive = false;
    try {
      trdStatus.interrupt();
    } catch (Exception ex) {
      // Do nothing
    }
  }
  
  
  /**
   * Called once by the constructor; calling it again refreshes only the time zone label, because
   * the clock label is rebuilt by the status thread on each pass anyway.
   */
  public void notifyLanguageChange() {
    // Set Time Zone Name
    labelTimeZone.setText(DateFormatFactory.getTimeZoneName());
  }


  /**
   * Uses the same day.month.year hour:minute:second pattern as the live clock, so log entries and
   * clock read alike.
   */
  public static String getTimeString(long lTime) {
    SimpleDateFormat sdf = DateFormatFactory.create("dd.MM.yyyy HH:mm:ss");
    return sdf.format(lTime);
  }

  
  private String getHTML(String strReportMessage, int iReportCode) {
    // The paragraph is built with a $c placeholder that the switch replaces: errors become red,
    // important reports green, info and any unknown code black.
    String strHTML = new StringBuilder("<p style=\"color:$c\">")
                              .append(getTimeString(System.currentTimeMillis()))
                              .append(" : ").append(strReportMessage)
                              .append("</p>").toString();

    // Colour by report code
    switch (iReportCode) {
      case Report.REPORT_TYPE_ERROR:
        strHTML = strHTML.replace("$c", "red");
        break;
      case Report.REPORT_TYPE_INFO:
        strHTML = strHTML.replace("$c", "black");
        break;
      case Report.REPORT_TYPE_IMPORTANT:
        strHTML = strHTML.replace("$c", "green");
        break;
      default:
        strHTML = strHTML.replace("$c", "black");
        break;
    }
    return strHTML;
  }

  
  /////////////////////////
  // Report Notification //
  /////////////////////////
  
  public void notifyNewReport(String strReportMessage, int iReportCode){
    llReport.add(getHTML(strReportMessage, iReportCode));
    // The newest entry is appended and the oldest dropped once more than 100 are held, so the list
    // never grows beyond 100.
    if (llReport.size() > 100){
      llReport.removeFirst();
    }
    
    StringBuilder sbHTML = new StringBuilder();
    sbHTML.append("<html><body>");
    // Walking backwards from the end puts the newest paragraph at the top; the whole HTML is
    // rebuilt on every report.
    ListIterator<String> itReport = llReport.listIterator(llReport.size());
    while (itReport.hasPrevious()){
      sbHTML.append(itReport.previous());
    }
    sbHTML.append("</body></html>");
    labelReport.setText(sbHTML.toString());
  }

  
  /**
   * Only stored here; the status thread shows it on its next pass, within about 100 ms.
   */
  public void setProcess(String strProcessName) {
    this.strProcessName = strProcessName;
  }

  
  public void setItem(String strItemName) {
    // Set named Item
    int iMaxLength = 40;
    // Names over 40 characters are cut to 36 plus " ...", giving exactly 40; a 50-character name
    // keeps its first 36 characters. The tooltip below still gets the full name.
    if (strItemName != null && strItemName.length() > iMaxLength){             
      this.strItemName = new StringBuilder(strItemName.substring(0, iMaxLength - 4)).append(" ...").toString();
    } else {
      this.strItemName = strItemName;
    }

    // Set ToolTip (Full Name)
    labelItem.setToolTipText(strItemName);
    
    // Reset the WatchDog
    resetWatchDog();
  }

  
  /**
   * Each overload zeroes and shows the bar, registers its own source and nulls the rest, so the
   * status thread's branch order cannot pick up a stale source.
   */
  public void startProgress(PluginDataReader plDataReader, PluginDataWriter plDataWriter) {
    progressBar.setValue(0);
    progressBar.setVisible(true);
    this.plDataReader = plDataReader;
    this.plDataWriter = plDataWriter;
    this.plObjectWriter = null;
    this.dataObject = null;
  }
  
  
  public void startProgress(PluginObjectWriter plObjectWriter) {
    progressBar.setValue(0);
    progressBar.setVisible(true);
    this.plDataReader = null;
    this.plDataWriter = null;
    this.plObjectWriter = plObjectWriter;
    this.dataObject = null;
  }
  
  
  public void startProgress(DataObject dataObject) {
    progressBar.setValue(0);
    progressBar.setVisible(true);
    this.plDataReader = null;
    this.plDataWriter = null;
    this.plObjectWriter = null;
    this.dataObject = dataObject;
  }
  
  
  /**
   * setItem(null) here also resets the watchdog, and with every source null the thread computes 0
   * %.
   */
  public void endProgress() {
    progressBar.setVisible(false);
    setProcess(null);
    setItem(null);
    plDataReader = null;
    plDataWriter = null;
    plObjectWriter = null;
    dataObject = null;
  }
  

  ///////////////////
  // Constructor   //
  ///////////////////
  
  public AdlMStatusReport() {
    super(new BorderLayout());
    // Requests a height of 120 pixels; the width of 0 leaves the width to the enclosing layout.
    setPreferredSize(new Dimension(0, 120));

    // Header Color
    Color color = new Color(0, 39, 74);

    // Process Name
    labelProcess = new JLabel(" ");
    labelProcess.setFont(new Font(null, Font.BOLD, labelProcess.getFont().getSize() + 2));
    
    // Progress
    progressBar = new JProgressBar();
    progressBar.setStringPainted(true);
    progressBar.setPreferredSize(new Dimension(200, 16));

    // Item Name
    labelItem = new JLabel(" ");

    // Collect Display Elements
    JPanel pProgress = new JPanel(new GridLayout(0,1));
    // Zero rows and one column stack process, bar and item as equal rows.
    pProgress.add(labelProcess);
    pProgress.add(progressBar);
    pProgress.add(labelItem);

    // Date Time
    labelDateTime = new JLabel(" ");
    labelDateTime.setHorizontalAlignment(JLabel.CENTER);
    labelDateTime.setForeground(color);
    labelDateTime.setFont(new Font(null, Font.BOLD, labelDateTime.getFont().getSize() + 5));

    // Time Zone
    labelTimeZone = new JLabel();
    labelTimeZone.setHorizontalAlignment(JLabel.CENTER);
    labelTimeZone.setForeground(color);

    // Collect Date Time Elements
    JPanel pDateTime = new JPanel(new GridLayout(0, 1));
    pDateTime.add(labelDateTime);
    pDateTime.add(labelTimeZone);

    // Collect Elements of East Area
    JPanel pEast = new JPanel(new BorderLayout());
    pEast.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
    pEast.add(pProgress, BorderLayout.NORTH);
    // The blank centre label takes the spare height, keeping the progress block at the top and the
    // clock at the bottom.
    pEast.add(new JLabel(" "), BorderLayout.CENTER);
    pEast.add(pDateTime, BorderLayout.SOUTH);

    // Reporting
    labelReport = new JLabel(" ");
    JScrollPane spReport = new JScrollPane(labelReport);
    spReport.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    spReport.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Report in the center, status in the east
    add(spReport, BorderLayout.CENTER);
    // The report pane is added first and pEast second, so pEast is component 1; StatusDialog reads
    // index 1 and then its component 0 (pProgress), so this order must stay.
    add(pEast, BorderLayout.EAST);
    
    // Report
    llReport = new LinkedList<String>();

    // Initial Settings
    notifyLanguageChange();
    // Runs before the thread starts, so the bar is hidden and no source is set on the first poll.
    endProgress();

    // Start Status Thread
    startStatusThread();
  }
}
