/*
 * Declares the MiPush receive permission string as a constant.
 */
package com.privezo.ticket;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.privezo.quanke.permission.MIPUSH_RECEIVE";
  }
}
