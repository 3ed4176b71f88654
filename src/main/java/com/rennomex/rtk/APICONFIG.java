/*
 * Holds shared mutable settings: the server base address and language code.
 */
package com.rennomex.rtk;

public class APICONFIG {
   public static String Base_URL = "https://www.rennomex.com/";
   public static String Language="sq";
}
