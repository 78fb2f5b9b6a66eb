/*
 * Builds the about text from the licence and version data and shows it in a dialog whose second
 * button asks for a company name and a key.
 */
package de.belvirex.adlm.gui;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.Version;

import javax.swing.JOptionPane;

public class VersionInfo
{
   private static String getInfo()
   {
      StringBuilder info = new StringBuilder();
      info.append("ADL-M - Managementsoftware\n\n");
      info.append(AdlmDictionary.translate("licensed_for") + ": " + Version.getCompany() + "\n\n");
      info.append("Version " + Version.getVersionNumber());
      // The edition label depends on Version.isServerVersion.
      info.append(" - " + (Version.isServerVersion() ? "Server" : "Client") + "\n");
      info.append(Version.getVersionString() + "\n\n");
      info.append("Beispielfirma GmbH\n");
      info.append("Musterstrasse 1\n");
      info.append("12345 Musterstadt\n");
      info.append("Germany\n\n");
      info.append("Telefon   + 49 00000 000 0\n");
      info.append("Telefax   + 49 00000 000 00\n");
      info.append("E-Mail    info@company.example\n");
      info.append("Web       http://www.company.example");
      return info.toString();	  
   }

   public static void showInfo()
   {
      Object[] options = {"OK", AdlmDictionary.translate("button_enter_key")};
      int iChoice = JOptionPane.showOptionDialog(
         AdlMMainFrame.myAdlMMainFrame, 
         getInfo(), 
         "Version-Info",
         JOptionPane.DEFAULT_OPTION, 
         JOptionPane.INFORMATION_MESSAGE,
         null, 
         options, 
         options[0]);
      // Index 1 is the key button, while closing the dialog gives -1 and does nothing.
      if (iChoice == 1)
      {
         String strCompany = JOptionPane.showInputDialog(AdlmDictionary.translate("company_name"));
         // A cancelled input dialog returns null and stops the sequence, so the key is stored only
         // after both the company and the key have been entered.
         if (strCompany != null)
         {
            String strKey = JOptionPane.showInputDialog(AdlmDictionary.translate("key"));
            if (strKey != null)
               Version.setKey(strCompany, strKey);
         }
      }
   }
}
