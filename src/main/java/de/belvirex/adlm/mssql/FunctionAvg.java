/*
 * Averages a saving interval by dividing a rounded running sum by the interval's value count.
 */
package de.belvirex.adlm.mssql;

public class FunctionAvg extends Function {

  protected double dValue = 0;

  public FunctionAvg(final long lSavingInterval, final int iMaxMissing) {
    super(lSavingInterval, iMaxMissing);
  }

  @Override
  protected void addFunc(final double dValue) {
    this.dValue = round(this.dValue + dValue, 1);
  }

  @Override
  public double getFunc() {
    // changeGroup copies the count into the last group before calling this, so the divisor is the
    // finished interval's count.
    return round(dValue / getValueCount(), 1);
  }

  @Override
  protected void resetFunc() {
    dValue = 0;
  }

}
