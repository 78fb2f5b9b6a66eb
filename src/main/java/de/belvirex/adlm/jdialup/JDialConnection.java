/*
 * Dials a configured dial-up entry through JDial, retrying on failure, and follows its progress
 * through the notify callback. connect starts an asynchronous dial and then polls, once per
 * second, the fields that notify writes: iLastState, iLastError and lLastStateChangeTimeStamp.
 * Each timeout counts from the last state change. The settings (whether a modem is needed, the
 * entry name, attempts, hangup timeout and delay) come from the plugin node, whose defaults
 * createDefaultNode supplies. disconnect and notifyTransferFinished hang up. The static helpers
 * list the dial-up entries or hang up every dialing and active connection.
 */
package de.belvirex.adlm.jdialup;

import com.syrira.jdialup.JDException;
import com.syrira.jdialup.JDNotification;
import com.syrira.jdialup.JDState;
import com.syrira.jdialup.JDial;

import de.belvirex.adlm.connection.AdlmDictionary;
import de.belvirex.adlm.connection.ConnectionInfo;
import de.belvirex.adlm.connection.Report;
import de.belvirex.adlm.plugin.PluginException;
import de.belvirex.adlm.plugin.PluginMsRasConnection;
import de.belvirex.adlm.xml.XMLNode;

public class JDialConnection
		extends PluginMsRasConnection
		implements JDNotification {

	protected static final boolean DEBUG = false;

	/**
	 * Created by the no-argument constructor; it stays null if JDial cannot be created.
	 */
	protected JDial jd = null;

	/**
	 * -1 means that no state or error has been reported since the last reset.
	 */
	protected int iLastState = -1;
	protected int iLastError = -1;
	protected long lLastStateChangeTimeStamp = 0;
	protected String lastMessage = null;


	/**
	 * Returns at once when no modem is needed. Each attempt resets the states, starts the dial and
	 * polls until it is connected, an error arrives, or lRedialHangup ms pass without a state
	 * change. A failed attempt hangs up and waits lRedialDelay ms, except after the last attempt.
	 * With the defaults, that is up to 3 dials, each waiting for 60 s of silence.
	 */
	public void connect(ConnectionInfo conInf) throws PluginException {
		if (!needsModem()) {return;}
		String strConName = getConnectionName();
		int iRedialAttempts = Integer.parseInt(getNode().get("redial_attempts").getInnerText());
		long lRedialDelay = Long.parseLong(getNode().get("redial_delay").getInnerText());
		long lRedialHangup = Long.parseLong(getNode().get("redial_hangup").getInnerText());

		Report.setProcess(AdlmDictionary.translate("report_modem_connection"));

		for (int iAttempt=1; iAttempt<=iRedialAttempts; iAttempt++) {

			if (isDialedIn()) break;
			resetStates();
			Report.add(AdlmDictionary.translate("report_dial_start").replace("$n", ""+iAttempt), 1);
			jd.dialAsyncProcess(strConName);

			// notify restarts the timeout clock on every state change, so a dial that keeps
			// changing state can run longer than lRedialHangup in total.
			while (!isDialedIn() && !timedOut(lRedialHangup) && !hasError()) {
				try {Thread.sleep(1000);} catch (InterruptedException ex) {}
				// A progress line is shown only after a state has arrived; error text is left as
				// notify wrote it.
				if (!JDialConnection.DEBUG && !hasError() && iLastState > -1) { // errors are handled by the notify method
					Report.setItem(JDState.getStateString(iLastState)+" ("+getTimeLeft(lRedialHangup)+")");
				}
			}

			if (!isDialedIn()) {
				Report.add(AdlmDictionary.translate("report_dial_failed").replace("$n", ""+iAttempt), 0);
				jd.hangUp(strConName);
				if (!JDialConnection.DEBUG && iAttempt < iRedialAttempts) {
					try {Thread.sleep(lRedialDelay);} catch (Exception ex) {}
				}
			} else {
				Report.add(AdlmDictionary.translate("report_dial_success").replace("$n", ""+iAttempt), 1);
				// Moving the counter to its limit ends the loop after this attempt.
				iAttempt = iRedialAttempts;
			}
		}
		Report.endProgress();
		if (!isDialedIn()) {throw new PluginException(lastMessage);}
	}
	public boolean isDialedIn() {
		if (iLastState == JDState.Ras_Connected) {return true;}
		return false;
	}
	public boolean hasError() {
		// notify stores 0 when there is no error and resetStates stores -1, so only positive codes
		// count.
		if (iLastError > 0) {return true;}
		return false;
	}
	public boolean timedOut(long lTimeOut) {
		if (System.currentTimeMillis()-lLastStateChangeTimeStamp > lTimeOut) {return true;}
		return false;
	}
	/**
	 * Seconds remaining, never below 0. With a 60000 ms timeout and 15500 ms elapsed, this gives
	 * 44500 / 1000 = 44.
	 */
	public long getTimeLeft(long lTimeOut) {
		lTimeOut -= System.currentTimeMillis()-lLastStateChangeTimeStamp;
		lTimeOut /= 1000;
		return (lTimeOut < 0) ? 0 : lTimeOut;
	}
	protected void resetTimeOut() {
		lLastStateChangeTimeStamp = System.currentTimeMillis();
	}
	protected void resetStates() {
		resetTimeOut();
		iLastState = -1;
		iLastError = -1;
	}

	public void disconnect() throws PluginException {
		if (!needsModem()) {return;}
		String strConName = getConnectionName();
		jd.hangUp(strConName);
		resetStates();
	}

	/**
	 * Lists the dialing connections, marked (d), and the active ones, marked (a), in a single
	 * report line, then hangs up each of them unless DEBUG is set. JDial errors are only printed.
	 */
	public static void disconnectAll() {
		try {
			JDial jd = new JDial(null);
			String[] dialing = jd.getDialingConns();
			String[] active = jd.getActiveConns();
			if (dialing.length > 0 || active.length > 0) {
				StringBuilder sb = new StringBuilder("hangup modem connections: ");
				boolean first = true;
				for (String con : dialing) {
					if (!first) sb.append(", "); else first = false;
					sb.append(con+"(d)");
				}
				for (String con : active) {
					if (!first) sb.append(", "); else first = false;
					sb.append(con+"(a)");
				}
				Report.add(sb.toString(), 1);
			}
			for (String con : dialing) {
				if (!DEBUG) jd.hangUp(con);
			}
			for (String con : active) {
				if (!DEBUG) jd.hangUp(con);
			}
		} catch (JDException ex) {ex.printStackTrace();}
	}

	/**
	 * Once a positive error has been stored, later calls are ignored, so lastMessage keeps the
	 * first failure. An error text replaces the state text, and every accepted call restarts the
	 * timeout clock.
	 */
	public void notify(String entry, int state, int error) {
		if (iLastError > 0) {return;} // keep first error
		if (state == JDState.DIAL_TIMEOUT) {
			lastMessage = entry+": state["+state+"] --> DIAL TIMEOUT";
			Report.setItem("DIAL TIMEOUT");
		} else {
			lastMessage = entry+": state["+state+"] --> "+JDState.getStateString(state);
			Report.setItem(JDState.getStateString(state));
		}
		if (error != 0) {
			lastMessage =entry+": error["+error+"] --> "+JDial.getErrorMessage(error);
			Report.setItem(JDial.getErrorMessage(error));
		}
		iLastState = state;
		iLastError = error;
		resetTimeOut();
	}

	/**
	 * Builds a field-type string from the entry names, such as "rascombo:A|B". When reading the
	 * entries fails, only the prefix is returned.
	 */
	public static String getRasConnections() {
		StringBuilder sbResult = new StringBuilder();
		sbResult.append("rascombo:");

		String[] arrCons = null;
		try {arrCons = (new JDial(null)).getEntries();} catch (Exception ex) {}
		if (arrCons != null) {
			for (int i=0; i<arrCons.length; i++) {
				if (i>0) {sbResult.append("|");}
				sbResult.append(arrCons[i]);
			}
		}
		return sbResult.toString();
	}
	/**
	 * Picks the last entry, unless an entry whose lowercased name starts with "adl" exists; then
	 * the last such entry wins. ["Home","ADL1","Work"] gives "ADL1".
	 */
	public String getDefaultConnection() {
		String strResult = "";
		String[] arrCons = jd.getEntries();
		if (arrCons == null) {return strResult;}
		if (arrCons.length > 0) {strResult = arrCons[arrCons.length-1];}
		for (int i=0; i<arrCons.length; i++) {
			if (arrCons[i].toLowerCase().startsWith("adl")) {strResult = arrCons[i];}
		}
		return strResult;
	}
	public String getConnectionName() {
		String strConName = getNode().get("rasconnectionname").getInnerText();
		if (strConName == null) {strConName = "";}
		return strConName;
	}
	/**
	 * Returns false when modem_needed is "0", when the entry name is empty, or when reading the
	 * settings throws.
	 */
	public boolean needsModem() {
		try {
			if (getNode().get("modem_needed").getInnerText().equals("0")) {return false;}
			else if (getConnectionName().length() == 0) {return false;}
		} catch (Exception ex) {return false;}
		return true;
	}
	public String getName() {return "ras_connection";}
	/**
	 * Hangs up after every transfer, whether it succeeded or not.
	 */
	public void notifyTransferFinished(boolean bSuccess) {
		try {
			disconnect();
		} catch (PluginException ex) {ex.printStackTrace();}
	}

	public XMLNode createDefaultNode() {
		XMLNode xDefault = new XMLNode("modem_connection");

		XMLNode xName = new XMLNode("name", getName());
		xDefault.addNode(xName);

		XMLNode xModemNeeded = new XMLNode("modem_needed", "0");
		xDefault.addNode(xModemNeeded);

		XMLNode xConnectionName = new XMLNode("rasconnectionname", getDefaultConnection());
		xDefault.addNode(xConnectionName);

		XMLNode xRedialAttempts = new XMLNode("redial_attempts", "3");
		xDefault.addNode(xRedialAttempts);

		XMLNode xRedialHangup = new XMLNode("redial_hangup", "60000"); // milliseconds
		xDefault.addNode(xRedialHangup);
		
		XMLNode xRedialDelay = new XMLNode("redial_delay", "10000"); // milliseconds
		xDefault.addNode(xRedialDelay);

		return xDefault;
	}

	public String getLabelKey(String strTagName) {
		if ("modem_needed".equals(strTagName)) {return "modem_needed";}
		if ("rasconnectionname".equals(strTagName)) {return "ras_connection_name";}
		if ("redial_attempts".equals(strTagName)) {return "redial_attempts";}
		return null;
	}
	/**
	 * redial_hangup and redial_delay get no field type and no label key, so both lookups return
	 * null for them.
	 */
	public String getFieldType(String strTagName) {

		if ("modem_needed".equals(strTagName)) {return "langcombo:combo_off|combo_on";}
		if ("rasconnectionname".equals(strTagName)) {return getRasConnections();}
		if ("redial_attempts".equals(strTagName)) {return "int:1:"+Integer.MAX_VALUE;}
		return null;
	}

	public JDialConnection() {
		try {
			if (jd == null) {jd = new JDial(this);}
		} catch (JDException ex) {ex.printStackTrace();}
	}
	/**
	 * this() runs first so that jd exists when createDefaultNode asks it for the default entry.
	 */
	public JDialConnection(XMLNode xPluginNode) {
		this();
		xPluginNode.update(createDefaultNode());
		this.xPluginNode = xPluginNode;
	}
}
