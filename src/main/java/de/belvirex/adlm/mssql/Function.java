package de.belvirex.adlm.mssql;

import de.belvirex.adlm.connection.DateFormatFactory;

/**
 * Functions for calculating the value of a measurement channel
 * for a certain saving interval.
 * This class provides the skeleton for calculating a function value.
 * You can derive the classes like e.g. sum, average, minimum, etc.
 */
public abstract class Function {

  /**
   * Per-interval state: the interval index, the number of values, the smallest gap between
   * consecutive values, and the function result.
   */
  protected class Group {
    long id = 0;
    long lValueCount = 0;
    /**
     * Stays Long.MAX_VALUE until a second value arrives in the same interval.
     */
    long lStep = Long.MAX_VALUE;
    double dValue = 0;
  }

  long lSavingInterval = 0;
  int iMaxMissing = 0;
  long lLastUnixTime = 0;
  boolean bGroupChanged = false;
  Group gLast = new Group();
  Group gCurrent = new Group();

  /**
   * Constructor
   *
   * @param lSavingInterval Saving interval in milliseconds
   * @param iMaxMissing     How many values may be missing in a saving interval
   *                        for it to still count as filled.
   *                        Negative values mean that every saving interval counts as filled.
   */
  public Function(final long lSavingInterval, final int iMaxMissing) {
    this.lSavingInterval = lSavingInterval;
    this.iMaxMissing = iMaxMissing;
  }

  /**
   * Add a value to the function.
   * The value will be added to the current saving interval.
   *
   * @param lUnixTime Unix time of the value. This must be in increasing order.
   * @param dValue    Value of the measurement
   * @throws BufferException Invalid time order.
   */
  public void add(final long lUnixTime, final double dValue) throws BufferException {
    // Times must strictly increase, so a repeated timestamp is rejected. Because the last time
    // starts at 0, the first time must be positive.
    if (lUnixTime <= lLastUnixTime) throw new BufferException("invalid time order exception");

    // The interval is switched before counting, so the value is counted in its own interval.
    if (getGroup(lUnixTime) != gCurrent.id) changeGroup(lUnixTime);
    if (++gCurrent.lValueCount > 1) gCurrent.lStep = Math.min(lUnixTime - lLastUnixTime, gCurrent.lStep);

    addFunc(dValue);

    lLastUnixTime = lUnixTime;
  }

  /**
   * Finishes the current saving interval and starts the one containing lUnixTime.
   * The result of the finished saving interval is kept as the last group.
   *
   * @param lUnixTime Unix time used to calculate the new group
   */
  public void changeGroup(final long lUnixTime) {
    gLast.id = gCurrent.id;
    gCurrent.id = getGroup(lUnixTime);

    // The count must reach gLast before getFunc runs, because the average divides by
    // getValueCount(), which reads gLast.
    gLast.lValueCount = gCurrent.lValueCount;
    gCurrent.lValueCount = 0;

    gLast.lStep = gCurrent.lStep;
    gCurrent.lStep = Long.MAX_VALUE;

    gLast.dValue = getFunc();
    resetFunc();

    // Interval 0 is the initial empty state, so moving away from it raises no change flag.
    if (gLast.id > 0) bGroupChanged = true;
  }

  /**
   * Reading clears the flag, so a second call returns false until the next interval change.
   */
  public boolean hasGroupChanged() {
    boolean bGroupChanged = this.bGroupChanged;
    this.bGroupChanged = false;
    return bGroupChanged;
  }

  /**
   * Enough values have been submitted during the last finished saving interval
   */
  public boolean hasEnoughValues() {
    if (iMaxMissing < 0) return true;
    // Example: with an interval of 60000 ms, a smallest gap of 10000 ms and one value allowed
    // missing, (5 + 1) * 10000 >= 60000, so five values suffice.
    if ((gLast.lValueCount + iMaxMissing) * gLast.lStep >= lSavingInterval) return true;

    return false;
  }

  /**
   * End of the last finished interval, shifted back from local time. Example: id 2 with an
   * interval of 60000 gives 180000 minus the offset.
   */
  public long getUnixTime() {
    return ((gLast.id + 1) * lSavingInterval) - DateFormatFactory.getRawOffset();
  }

  /**
   * Get function value of the last finished saving interval
   */
  public double getValue() {
    return gLast.dValue;
  }

  public long getValueCount() {
    return gLast.lValueCount;
  }

  /**
   * Calculate the function value
   */
  protected abstract double getFunc();

  /**
   * Add a value to the running function value.
   */
  protected abstract void addFunc(final double dValue);

  /**
   * Reset the running function value.
   */
  protected abstract void resetFunc();

  /**
   * Looks within steps ULPs on either side of d for a value whose string is at least two
   * characters shorter. Example: with steps 1, 0.30000000000000004 becomes 0.3.
   */
  protected double round(final double d, final int steps) {
    double dBest = d;
    int iBest = Double.toString(d).length();
    double v = d;

    for (int s = 0; s < steps; s++) v = Math.nextAfter(v, Double.NEGATIVE_INFINITY);

    // including double(d) itself
    for (int s = 0; s < 2 * steps + 1; s++) {
      final int iLength = Double.toString(v).length();
      if (iLength < iBest - 1) {
        dBest = v;
        iBest = iLength;
      }

      v = Math.nextUp(v);
    }

    return dBest;
  }

  /**
   * Adding the raw offset aligns the intervals to local time.
   */
  protected long getGroup(final long lUnixTime) {
    // minus 1: a time exactly at the end of a saving interval still belongs to that interval
    return (lUnixTime + DateFormatFactory.getRawOffset() - 1) / lSavingInterval;
  }

  @Override
  public String toString() {
    return "[" +
                   DateFormatFactory.create("dd.MM.yyyy HH:mm:ss").format(getUnixTime()) + ", " +
                   getValue() + ", " +
                   getValueCount() + ", " +
                   hasEnoughValues() +
                   "]";
  }

}
