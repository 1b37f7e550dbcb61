/*
 * Holds a password as a NUL-terminated byte array with a type code: 0 when cleared by null, 1 once
 * set.
 */
package com.fenmemex.dmnet;

public class AuthPasswordData implements AuthData {

  public byte [] getBytes()
  {
    return password;
  }

  public int getType()
  {
    return type;
  }

  public void setPassword(String password)
  {
    if ( password == null ) 
    {
      type = 0;
      this.password = null;
    }
    else
    {
      type = 1;
      // Encoded with the platform default charset, then copied with one extra zero byte, so "abc"
      // gives four bytes.
      byte[] passwordNoNullTerm = Bytes.getBytes(password,null);
      this.password = new byte[passwordNoNullTerm.length + 1];
      System.arraycopy(passwordNoNullTerm,0,this.password,0,passwordNoNullTerm.length);
      this.password[passwordNoNullTerm.length] = 0;
    }
  }  

  private int type = 0;
  private byte [] password;
}
