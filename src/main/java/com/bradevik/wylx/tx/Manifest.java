/*
 * Declares the app's custom messaging permission name as a compile-time string constant.
 */
package com.bradevik.wylx.tx;

public final class Manifest {

  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.bradevik.wylx.tx.permission.JPUSH_MESSAGE";
  }
}
