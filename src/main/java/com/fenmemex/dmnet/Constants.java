/*
 * Integer status codes: 1 for OK, 0 for failure, -1 for error.
 */
package com.fenmemex.dmnet;

public class Constants {
  public static final int PCMS_OK = 1;
  public static final int PCMS_FAIL = 0;
  public static final int PCMS_ERROR = -1;
}
