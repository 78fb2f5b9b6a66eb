/*
 * Sums a saving interval; after each addition round picks a shorter neighbouring double, so 0.1 +
 * 0.2 is stored as 0.3 rather than 0.30000000000000004.
 */
package de.belvirex.adlm.mssql;

public class FunctionSum extends Function {

  protected double dValue = 0;

  public FunctionSum(final long lSavingInterval, final int iMaxMissing) {
    super(lSavingInterval, iMaxMissing);
  }

  @Override
  protected void addFunc(final double dValue) {
    this.dValue = round(this.dValue + dValue, 1);
  }

  @Override
  public double getFunc() {
    return dValue;
  }

  @Override
  protected void resetFunc() {
    dValue = 0;
  }

}
