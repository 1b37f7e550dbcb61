/*
 * Authentication payload given as an int type code and raw bytes.
 */
package com.fenmemex.dmnet;

public interface AuthData {

  int getType();

  byte [] getBytes();
}
