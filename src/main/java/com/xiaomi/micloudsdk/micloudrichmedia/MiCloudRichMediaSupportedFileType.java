/*
 * Holds the type names the rich media service accepts, both as constants and as a set filled once
 * in the static block. isSupported checks membership by exact, case-sensitive match. isMiXin2
 * singles out the one type whose requests use different paths and parameters.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import java.util.HashSet;

public class MiCloudRichMediaSupportedFileType
{
  public static final String ICO = "ico";
  public static final String MIXIN = "mixin";
  public static final String MIXIN2 = "mixin2";
  public static final String MMS = "mms";
  public static final String NOTE_ENT = "note_ent";
  public static final String NOTE_IMAGE = "note_img";
  public static final String NOTE_REC = "note_rec";
  public static final String REC = "rec";
  private static final HashSet sSupportedFileTypeSet = new HashSet();
  
  static
  {
    sSupportedFileTypeSet.add("mms");
    sSupportedFileTypeSet.add("ico");
    sSupportedFileTypeSet.add("rec");
    sSupportedFileTypeSet.add("mixin");
    sSupportedFileTypeSet.add("note_img");
    sSupportedFileTypeSet.add("note_rec");
    sSupportedFileTypeSet.add("note_ent");
    sSupportedFileTypeSet.add("mixin2");
  }
  
  /**
   * The literal is the receiver, so a null type returns false instead of throwing.
   */
  public static boolean isMiXin2(String type)
  {
    return "mixin2".equals(type);
  }
  
  public static boolean isSupported(String type)
  {
    // HashSet allows null lookups, so isSupported(null) returns false rather than throwing.
    return sSupportedFileTypeSet.contains(type);
  }
}
