/*
 * Decides whether an archiving run may go ahead right now. checkAll passes only when the current
 * hour of day lies in the inclusive window fromHour..toHour and a fresh random draw falls below
 * probability. keep is only stored and returned here.
 */
package de.belvirex.adlm.archiver;

import java.util.Calendar;
import java.util.Random;

public class Conditions {

    protected int fromHour = 0;
    protected int toHour = 23;

    public int getFromHour() {
        return fromHour;
    }

    public void setFromHour(int fromHour) {
        this.fromHour = fromHour;
    }

    public int getToHour() {
        return toHour;
    }

    public void setToHour(int toHour) {
        this.toHour = toHour;
    }
    
    public void setTime(int fromHour, int toHour) {
        this.fromHour = fromHour;
        this.toHour = toHour;
    }
    
    /**
     * A window with fromHour greater than toHour wraps past midnight: for 22..3, hour 1 passes
     * because 1 <= 3, while hour 12 fails both tests.
     */
    public boolean checkTime() {
        int curHour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // Zeitfenster ueber Mitternacht
        if (fromHour > toHour) return (curHour>=fromHour) || (curHour<=toHour);
        else return (curHour>=fromHour) && (curHour<=toHour);
        
    }
    
    protected double probability = 1.0;
    
    public double getProbability() {
        return probability;
    }
    
    public double getPercent() {
        return probability*100;
    }
    
    public void setProbability(double probability) {
        this.probability = probability;
    }

    public void setPercent(double percent) {
        this.probability = percent/100;
    }
    
    /**
     * nextDouble lies in [0,1), so a probability of 1.0 or more always passes and 0 or less never
     * does.
     */
    public boolean checkProbability() {
        if (new java.util.Random().nextDouble() < probability) return true;
        else return false;
    }
    
    public boolean checkAll() {
        if (checkTime() && checkProbability()) return true;
        else return false;
    }
    
    protected int keep = 0;
    
    public int getKeep() {
		return keep;
	}

	public void setKeep(int keep) {
		this.keep = keep;
	}

	public Conditions() {
        
    }

    /**
     * The percentage is turned into a fraction, so 100.0 becomes probability 1.0.
     */
    public Conditions(int fromHour, int toHour, double percent, int keep) {
        this.fromHour = fromHour;
        this.toHour = toHour;
        this.probability = percent/100;
        this.keep = keep;
    }
    
}
