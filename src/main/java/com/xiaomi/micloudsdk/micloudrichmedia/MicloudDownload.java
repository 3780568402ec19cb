/*
 * Maps KssAPIResult values onto this SDK's Result enum, constant to constant by matching name.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import cn.sybedor.kss.KssDef.KssAPIResult;

public class MicloudDownload
{
  public static Result getResult(KssAPIResult apiResult)
  {
    // A null apiResult throws NullPointerException from the enum switch.
    switch (apiResult)
    {
    case OK: 
      return Result.OK;
    case Error: 
      return Result.Error;
    case Cancel: 
      return Result.Cancel;
    case NetTimeout: 
      return Result.NetTimeout;
    case NeedRequest: 
      return Result.NeedRequest;
    case DataCorrupted: 
      return Result.DataCorrupted;
    case SpaceOver: 
      return Result.SpaceOver;
    case ServerDenyReadOnly: 
      return Result.ServerDenyReadOnly;
    // Any other library value becomes Error; Unsupported is never returned from this method.
    default: 
      return Result.Error;
    }
  }
  
  public static enum Result
  {
    OK,
    Error,
    Cancel,
    NetTimeout,
    NeedRequest,
    DataCorrupted,
    SpaceOver,
    ServerDenyReadOnly,
    Unsupported
  }
}
