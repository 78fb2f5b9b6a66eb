/*
 * Reports the largest value added during a saving interval.
 */
package de.belvirex.adlm.mssql;

public class FunctionMax extends Function {

  /**
   * Start and reset value: any finite input replaces it, and an interval without values reports it
   * unchanged.
   */
  protected double dValue = -Double.MAX_VALUE;

  public FunctionMax(final long lSavingInterval, final int iMaxMissing) {
    super(lSavingInterval, iMaxMissing);
  }

  @Override
  protected void addFunc(final double dValue) {
    this.dValue = Math.max(this.dValue, dValue);
  }

  @Override
  public double getFunc() {
    return dValue;
  }

  @Override
  protected void resetFunc() {
    dValue = -Double.MAX_VALUE;
  }

}
