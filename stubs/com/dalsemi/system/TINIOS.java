package com.dalsemi.system;

/**
 * Stand-in for the TINI board's runtime (not served by any registry):
 * only what the I2C drivers call.
 */
public final class TINIOS
{
  private static final long START = System.currentTimeMillis();

  private TINIOS()
  {
  }

  /** @return the milliseconds since start */
  public static long uptimeMillis()
  {
    return System.currentTimeMillis() - START;
  }
}
