package de.belvirex.adlm.gui.status;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.DataObject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Dialog showing the progress part of a status report.
 */
public class StatusDialog extends JDialog {
  public static final long serialVersionUID = 42L;
  
  private AdlMStatusReport report = null;
  
  
  /**
   * The dialog is built and shown at once, and the report's status thread starts with it.
   */
  public StatusDialog(Frame owner) {
    super(owner);
    
    // Init Content
    initContent();
    
    // Initialize Frame
    initFrame();
  }
  
  
  public void startProgress(DataObject adlmDataObject) {
    report.startProgress(adlmDataObject);
    report.setProcess(getTitle());
  }
  

  /**
   * The closing event goes through processWindowEvent, so the default close handling runs and the
   * status thread stops.
   */
  public void exit() {
    processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
  }
  
  private void initContent() {
    getContentPane().setLayout(new BorderLayout());

    // The Status Report
    report = new AdlMStatusReport();
    
    // Add a suitable Title 
    String strReadDatabase = AdlmDictionary.translate("sql_reader");
    setTitle(strReadDatabase);
    report.setProcess(strReadDatabase);
    
    // Take over only the progress panel of the report's east area
    Container east = (Container) report.getComponent(1);
    Container progress = (Container) east.getComponent(0);
    east.remove(progress);
    getContentPane().add(progress, BorderLayout.CENTER);
  }
  
  
  private void initFrame(){
    pack();
    // Center the frame on the screen
    int width = this.getSize().width;
    int height = this.getSize().height;
    int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
    this.setLocation((screenWidth - width) / 2, (screenHeight - height) / 2);
    setResizable(false);
    setVisible(true);
  }
  

  /**
   * super runs first so the default close operation applies, then the status thread is stopped.
   */
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // Stop the status thread when the window is closing
      report.endStatusThread();
    }
  }
}
