/*
 * Runs stored import connections on one background worker thread. start spawns the thread. Its
 * loop wakes every second and runs a queued manual connection first. When no manual job waits, it
 * runs the head of an automatic-connection list that is kept sorted by next execution time and
 * rebuilt from the "projects" XML on that pass. After each run the connection's next time is
 * recalculated and registered listeners receive CONNECTION_READY. The lists, the worker-thread
 * reference and the stack log are guarded by synchronizing on this manager. wake interrupts the
 * worker's sleep, while stop, restart and abortConnection end or cancel work from other threads.
 */
package de.belvirex.adlm.connection;

import de.belvirex.adlm.gui.AdlMMainFrame;
import de.belvirex.adlm.jdialup.JDialConnection;
import de.belvirex.adlm.xml.XML;
import de.belvirex.adlm.xml.XMLNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JOptionPane;

/**
 * kapselt aufgabe, importe zu bearbeiten
 */
public class ConnectionManager {

	/**
	 * <b>kode:</b> berechnet die dauer, die der conn-manager schlafen soll
	 * und liefert diese zurück
	 *
	 * @param con
	 * @return
	 */
	private long calculateSleepTime(Connection con) {
		// Fallback of 10 seconds used only when con is null; handleConnections treats any value
		// above zero as "not due yet".
		long lSleepTime = 10000;
		if (con != null) {
			// Milliseconds until the connection is due. For example, due at 1,005,000 with the
			// clock at 1,000,000 gives 5000, so the loop keeps waiting. An overdue time goes
			// negative and is clamped to 0 below, which means run now.
			lSleepTime = con.getNextExecutionTime() - System.currentTimeMillis();
		}
		if (lSleepTime < 0) lSleepTime = 0;
		return lSleepTime;
	}

	/**
	 * Automatic connections sorted ascending by next execution time; readConnectionList replaces
	 * this with a new list instead of editing it in place.
	 */
	private List<Connection> lConnections = null;

    /**
     * FIFO queue filled by executeConnectionManually and drained one item per loop pass by
     * getFirstManualConnection.
     */
    private List<Connection> lManualConnections = null;

	/**
	 * Thread running handleConnections, or null when none; the first thread to enter
	 * handleConnections claims it.
	 */
	private Thread myWorkingThread = null;

	/**
	 * Loop flag for handleConnections; stop clears it so the loop ends after its current pass.
	 */
	private boolean isAlive = false;

    private List<ConnectionEventListener> lConnectionEventListener = null;

    /**
     * Connection being executed at this moment, set only around con.execute() so abortConnection
     * can reach it from another thread.
     */
    private Connection currentConnection = null;

	public ConnectionManager() throws IOException {
		// false makes each connection's next execution time be recalculated while the list is
		// built, unlike the rebuilds from the worker loop, which pass true.
		readConnectionList(false);
		lManualConnections = Collections.synchronizedList(new LinkedList<Connection>());
        lConnectionEventListener =  Collections.synchronizedList(new LinkedList<ConnectionEventListener>());
	}

	/**
	 * <b>kode:</b> hängt connection an die liste der manuellen aufträge an
	 *
	 * @param con
	 */
	public void executeConnectionManually(Connection con) {
		synchronized (this) {
			if (con != null) lManualConnections.add(con);
		}
	}

	/**
	 * Append stream to stack.log, opened on the first printStackTrace call and then kept open; it
	 * stays null while opening fails, so every later call tries again.
	 */
	PrintStream psStack = null;

	/**
	 * <b>kode:</b> druckt den aktuellen stack des workingthreads aus
	 *
	 */
	public void printStackTrace() {
		synchronized (this) {
			try {
				if (psStack == null) psStack = new PrintStream(new FileOutputStream(new File("stack.log"), true));
			}
			catch (FileNotFoundException e) {}
			if (psStack == null) return;
			psStack.println(DateFormatFactory.format(System.currentTimeMillis()));
			if (myWorkingThread != null) {
				// Snapshot of the worker's stack at this moment, one line per frame; a blank line
				// follows to separate successive dumps.
				StackTraceElement arrStackTrace[] = myWorkingThread.getStackTrace();
				for (int s = 0; s < arrStackTrace.length; s++) {
					psStack.println(arrStackTrace[s].toString());
				}
			}
			else psStack.println("no Working Thread running in Connection Manager");
			psStack.println("");
		}
	}

	/**
	 * <b>kode:</b> bearbeitet connections
	 */
	private void handleConnections() {
		synchronized (this) {
			if (myWorkingThread == null) myWorkingThread = Thread.currentThread();
		}
		// Any thread other than the claimed worker leaves here, so calling start twice never runs
		// two loops at once.
		if (myWorkingThread != Thread.currentThread()) return;
		isAlive = true;
		TimeServerSync.calculateNextExecutionTime();
		while (isAlive) {
			try {
				try {
					// Poll interval; wake() interrupts this sleep so a new manual job or a changed
					// list is handled without waiting the full second, and the interrupt is
					// swallowed.
					Thread.sleep(1000);
				}
	            catch (InterruptedException e) {}
				TimeServerSync.syncTimeIfNeeded();
	            // Manual jobs win: the automatic list is reread and checked only when this queue
	            // is empty.
	            Connection con = getFirstManualConnection();
	            if (con == null) {
					try {
						// true keeps stored execution times, so an overdue connection sorts first
						// and runs on this pass. If loading throws, the list stays the empty list
						// it was just reset to, and nothing automatic runs this pass.
						readConnectionList(true);
					}
					catch (IOException e) {}
	                con = getFirstConnection();
	                // Only the head of the sorted list is considered, and only once its sleep time
	                // has reached 0.
	                if (calculateSleepTime(con) > 0) con = null;
				}
	            if (con != null) {
	            	int iVersionType = Version.getVersionType();
	            	// For version types 0 and 3 nothing is executed and nothing is recalculated; a
	            	// warning dialog with the version text is shown instead.
	            	if (iVersionType != 3 && iVersionType != 0) {
			            currentConnection = con;
			            try {
							// A failing execute is printed, but the next time is still
							// recalculated and listeners are still notified.
							con.execute();
						}
			            catch (Exception ex) {
			            	ex.printStackTrace();
			            }
	            		currentConnection = null;
						con.calculateNextExecutionTime();
						// Listeners are called on this worker thread.
						fireConnectionEvent(ConnectionEventListener.CONNECTION_READY);
	            	}
	            	else {
	            		JOptionPane.showMessageDialog( 
	            						AdlMMainFrame.myAdlMMainFrame,
										Version.getVersionString(),
										"Achtung!",
										JOptionPane.WARNING_MESSAGE);
	            	}
	            }
            }
			catch (Exception ex) {
				// Catches anything else from one pass so a single failure does not end the loop.
				ex.printStackTrace();
			}
		}
		synchronized (this) {
			// Releases the worker slot so a later start can launch a fresh loop.
			myWorkingThread = null;
			System.out.println("... connection manager shutdown finished.");
		}
	}

	/**
	 * <b>kode:</b> erzeugt einen eigenen thread (unabhängig von der GUI)
	 * und startet die methode, die connections bearbeitet.
	 */
	public void start() {
		// The loop runs on a new thread so the caller returns at once; while a worker is
		// registered, the new thread exits immediately.
		new Thread() {
			public void run() {
				handleConnections();
			}
		}.start();
	}
    
    /**
     * <b>kode:</b> weckt den workingthread auf
     */
    public void wake() {
        synchronized (this) {
            // Does nothing when no worker is registered.
            if (myWorkingThread != null) myWorkingThread.interrupt();
        }
    }
    
	/**
	 * <b>kode:</b> killt den workingthread
	 */
	public void stop() {
		// Order: clear the flag, interrupt the sleep, allow 300 ms for the loop to exit on its
		// own, abort any running connection, and only then stop the thread if it is still
		// registered.
		isAlive = false;
        wake();
		try {
			Thread.sleep(300);
		}
		catch (Exception e) {}
        abortConnection();
        synchronized (this) {
            if (myWorkingThread != null) {
                    myWorkingThread.stop();
    		}
            myWorkingThread = null;
        }
	}

    /**
     * <b>kode:</b> startet  den connection-manager neu
     */
    public void restart() {
        // Tears down the worker, ends the progress display, closes dial-up links and drops all
        // queued manual jobs before starting a fresh loop.
        stop();
        AdlMMainFrame.myStatus.endProgress();
        JDialConnection.disconnectAll();
        try {
            Thread.sleep(300);
        }
        catch (Exception e) {}
        lManualConnections.clear();
        // Only when the automatic list is non-empty is the head's next time recalculated and the
        // list reread with stored times kept.
        Connection con = getFirstConnection();
        if (con != null) {
            con.calculateNextExecutionTime();
			try {
				readConnectionList(true);
			}
			catch (IOException e) {}
        }        
        start();
    }

    /**
     * <b>kode:</b> bricht die connection ab
     */
    public void abortConnection() {
        if (currentConnection != null) {
        	try {
				currentConnection.abort();
			}
			catch (Exception e) {}
        }
    }

	/**
	 * <b>kode:</b> liefert die erste connection der liste zurück
	 *
	 * @return 	erste connection, die ausgeführt werden soll
	 */
	public Connection getFirstConnection() {
		Connection conFirst = null;
		synchronized (this) {
			// Peeks without removing; null on an empty list.
			if (!lConnections.isEmpty()) conFirst = lConnections.get(0);
		}
		return conFirst;
	}

	/**
	 * <b>kode:</b> entfernt die erste connection der manuellen aufträge und liefert sie zurück
	 *
	 * @return 	erste manuelle connection, die ausgeführt werden soll
	 */
	public Connection getFirstManualConnection() {
		Connection conFirst = null;
		synchronized (this) {
			// Removes while returning, so each manual job is handed out once, oldest first.
			if (!lManualConnections.isEmpty()) conFirst = lManualConnections.remove(0);
		}
		return conFirst;
	}

	/**
	 * <b>kode:</b> liefert eine strign-repräsentation des conn-manager zurück
	 *
	 * @return
	 */
	public String toString() {
		String strResult = null;
		synchronized (this) {
			strResult = lConnections.toString();
		}
		return strResult;
	}

	/**
	 * <b>kode:</b> baut die nach ausführungszeit sortierte liste der automatischen connections neu auf
	 *
     * @param bExecuteOverdueInstantly dürfen überfällige connections sofort ausgeführt werden?
	 */
	private void readConnectionList(boolean bExecuteOverdueInstantly) throws IOException {
        // The whole rebuild runs under the manager lock, so getFirstConnection and toString never
        // see a half-filled list.
        synchronized (this) {
            lConnections = Collections.synchronizedList(new LinkedList<Connection>());
            // Limit is 1 when the version type is 4, otherwise effectively unlimited; exceeding it
            // empties the list below.
            int iMaxNumberConnections = Version.getVersionType() == 4 ? 1 : 1000000;
            // Non-server versions leave the list empty, so only manual jobs run.
            if (Version.isServerVersion()) {
                XMLNode xImport = XML.load("projects").get("import");
                XMLNode xLocation, xConnections;
                Connection con;
                if (xImport != null) {
                    Iterator<XMLNode> itLocations = xImport.iterator();
                    while (itLocations.hasNext()) {
                        xLocation = itLocations.next();
                        xConnections = xLocation.get("connections");
                        if (xConnections != null) {
                            Iterator<XMLNode> itConnections = xConnections.iterator();
                            while (itConnections.hasNext()) {
                                // Each child of a location's connections node becomes a
                                // Connection; locations without that node are skipped.
                                con = new Connection(itConnections.next(), "a");
                                if (!bExecuteOverdueInstantly) con.calculateNextExecutionTime();
                                ListIterator<Connection> licConnections = lConnections.listIterator();
                                Connection conNext = null;
                                long lNextExecutionTime = con.getNextExecutionTime();
                                // Insertion sort: walk forward until the first entry that is not
                                // earlier than the new one. With times 10, 20, 30, a new 25 stops
                                // at 30, steps back and goes before it. A new 20 stops at the old
                                // 20, which is not later, so it goes after it and equal times keep
                                // read order. A new 40 runs off the end and is appended.
                                while (licConnections.hasNext() &&
                                        (conNext = licConnections.next()).getNextExecutionTime() < lNextExecutionTime) {}
                                if (conNext != null && conNext.getNextExecutionTime() > lNextExecutionTime)
                                    licConnections.previous();
                                // The position is found for every connection, but only automatic
                                // ones are inserted.
                                if (con.isAutomaticConnection()) licConnections.add(con);
                            }
                        }
                    }
                }
            }
            if (lConnections.size() > iMaxNumberConnections) {
                lConnections.clear();
                Report.add("only one connection is allowed with this key", 2);
            }
        }
	}
    
    /**
     * <b>kode:</b> liest die connection-liste neu ein und weckt den workingthread
     */
    public void notifyConnectionsChanged() throws IOException {
        // Rebuilds with stored times kept, then interrupts the worker's sleep so the next pass
        // uses the new list.
        readConnectionList(true);
        wake();
    }

    /**
     * <b>kode:</b> registriert einen listener für connection-events
     *
     * @param cel
     */
    public void addConnectionEventListener(ConnectionEventListener cel) {
        // Ignores null and listeners already registered (compared by equals).
        if (cel != null && !lConnectionEventListener.contains(cel))
            lConnectionEventListener.add(cel);
    }

    /**
     * <b>kode:</b> benachrichtigt alle registrierten listener
     *
     * @param event
     */
     private void fireConnectionEvent(int event) {
         // Iterates over a copy so a listener may register another listener during notification
         // without disturbing this loop.
         Iterator<ConnectionEventListener> itCel = new ArrayList<ConnectionEventListener>(lConnectionEventListener).iterator();
         while (itCel.hasNext()) {
             itCel.next().notifyConnectionEvent(event);
         }
     }
}
