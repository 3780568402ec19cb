/*
 * Three network states, Wifi, MOBILE and UNKNOWN, with no data beyond the constant names.
 */
package cn.sybedor.kss;

public enum KssDef$NetState
{
  Wifi, UNKNOWN, MOBILE;
}
