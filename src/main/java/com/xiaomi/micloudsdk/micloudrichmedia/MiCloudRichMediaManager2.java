/*
 * Wraps Utils with auth-token handling for rich media upload, id lookup and download. A manager
 * built from an Account fetches a "micfile" token through AccountManager on first use. It recovers
 * from a 401 once by invalidating the token, fetching a new one and retrying the same Utils call.
 * A manager built from a user id and token has no Account, so a 401 is not retried.
 * RichmediaServerFailureException and JSONException become a null or Error result, while other
 * CloudServerException values are rethrown as CloudRichMediaServerException carrying the status
 * code.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudParameterError;
import com.xiaomi.micloudsdk.exception.CloudRichMediaServerException;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.exception.FileTooLargeException;
import com.xiaomi.micloudsdk.exception.RichmediaServerFailureException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MiCloudRichMediaManager2
{
  private static final String AUTH_TOKEN_TYPE = "micfile";
  private static final String TAG = "MiCloudRichMediaManager";
  private Account mAccount;
  /**
   * Cached token; null means the next initAuthToken asks AccountManager again.
   */
  private ExtendedAuthToken mAuthToken;
  private Context mContext;
  private Utils mMiCloudRichUtils;
  private String mUserId;
  
  public MiCloudRichMediaManager2(Context context, Account account)
  {
    // Name and type must both be non-empty; the message appends the account, so it may end in
    // "null".
    if ((account == null) || (TextUtils.isEmpty(account.name)) || (TextUtils.isEmpty(account.type))) {
      throw new IllegalArgumentException("The account should not be null" + account);
    }
    this.mAccount = account;
    this.mContext = context;
    this.mUserId = account.name;
    // This path leaves mAuthToken null, so the token is only fetched by the first public call that
    // needs it.
    this.mMiCloudRichUtils = new Utils(context, this.mUserId);
  }
  
  public MiCloudRichMediaManager2(Context context, String userId, ExtendedAuthToken authToken)
  {
    this(context, userId, authToken, null);
  }
  
  /**
   * mAccount stays null here, which disables the 401 retry and makes initAuthToken depend on the
   * given token; url goes to Utils, and the token is handed to Utils at once.
   */
  public MiCloudRichMediaManager2(Context context, String userId, ExtendedAuthToken authToken, String url)
  {
    this.mContext = context;
    this.mAuthToken = authToken;
    this.mMiCloudRichUtils = new Utils(context, userId, url);
    this.mMiCloudRichUtils.updateToken(authToken);
    this.mUserId = userId;
  }
  
  /**
   * Returns the cached token, or fetches one, parses it and hands it to Utils before returning it.
   * Cancellation, authenticator and I/O failures are printed. Those failures, a null future, a
   * null result or an unparsable token all end in IOException("failed to get auth token"), so
   * callers never continue without a token.
   */
  private ExtendedAuthToken initAuthToken()
    throws IOException
  {
    if (this.mAuthToken != null) {
      return this.mAuthToken;
    }
    // notifyAuthFailure is true, so AccountManager may show a notification when the user must sign
    // in again; getResult blocks until the request finishes.
    AccountManagerFuture<Bundle> future = AccountManager.get(this.mContext).getAuthToken(this.mAccount, "micfile", true, null, null);
    try
    {
      if (future != null)
      {
        if (future.getResult() != null)
        {
          this.mAuthToken = ExtendedAuthToken.parse(future.getResult().getString("authtoken"));
          if (this.mAuthToken != null) {
            this.mMiCloudRichUtils.updateToken(this.mAuthToken);
            return this.mAuthToken;
          }
        }
        else
        {
          log("getAuthToken: future getResult is null");
        }
      }
      else {
        log("getAuthToken: future is null");
      }
    }
    catch (OperationCanceledException e)
    {
      e.printStackTrace();
    }
    catch (AuthenticatorException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    throw new IOException("failed to get auth token");
  }
  
  /**
   * Only called when mAccount is non-null. Clearing the field after notifying AccountManager
   * forces the next initAuthToken to fetch a fresh token instead of reusing the rejected one.
   */
  private void invalidateAuthToken()
  {
    log("invalidateAuthToken:MiCloud rich media token expired.");
    if (this.mAuthToken != null) {
      AccountManager.get(this.mContext).invalidateAuthToken(this.mAccount.type, this.mAuthToken.toPlain());
    }
    this.mAuthToken = null;
  }
  
  static final void log(String message)
  {
    // Messages are only written when the tag is enabled for DEBUG and are dropped otherwise.
    if (Log.isLoggable("MiCloudRichMediaManager", Log.DEBUG)) {
      Log.d("MiCloudRichMediaManager", message);
    }
  }
  
  /**
   * Downloads into file and returns a Result. For example, with an Account, a first 401
   * invalidates the token, fetches a new one and retries once. A second 401 is thrown as
   * CloudRichMediaServerException(401), and a 403 on the first try is thrown right away.
   */
  public MicloudDownload.Result download2(String fileId, String type, File file)
    throws NetworkErrorException, CloudParameterError, IOException, CloudRichMediaServerException
  {
    // The returned token is not used here; the call matters because it hands a token to Utils or
    // throws IOException.
    initAuthToken();
    try
    {
      return this.mMiCloudRichUtils.download2(this.mUserId, fileId, type, file);
    }
    catch (RichmediaServerFailureException e)
    {
      log("download:" + e);
      return MicloudDownload.Result.Error;
    }
    catch (CloudServerException e)
    {
      // Without an Account there is no way to fetch a new token, so the status is rethrown without
      // a retry.
      if ((e.statusCode == 401) && (this.mAccount != null))
      {
        invalidateAuthToken();
        initAuthToken();
        try
        {
          return this.mMiCloudRichUtils.download2(this.mUserId, fileId, type, file);
        }
        catch (RichmediaServerFailureException retryError)
        {
          log("download:" + retryError);
          return MicloudDownload.Result.Error;
        }
        catch (JSONException retryError)
        {
          log("download:" + retryError);
          return MicloudDownload.Result.Error;
        }
        catch (CloudServerException retryError)
        {
          throw new CloudRichMediaServerException(retryError.statusCode);
        }
      }
      throw new CloudRichMediaServerException(e.statusCode);
    }
    catch (JSONException e)
    {
      log("download:" + e);
    }
    // Reached only after a JSONException on the first attempt.
    return MicloudDownload.Result.Error;
  }
  
  /**
   * Same flow as the file variant, but it returns the bytes and uses null where that variant
   * returns Error.
   */
  public byte[] download2(String fileId, String type)
    throws NetworkErrorException, CloudParameterError, IOException, CloudRichMediaServerException
  {
    initAuthToken();
    try
    {
      return this.mMiCloudRichUtils.download2(this.mUserId, fileId, type);
    }
    catch (RichmediaServerFailureException e)
    {
      log("download:" + e);
      return null;
    }
    catch (CloudServerException e)
    {
      if ((e.statusCode == 401) && (this.mAccount != null))
      {
        invalidateAuthToken();
        initAuthToken();
        try
        {
          return this.mMiCloudRichUtils.download2(this.mUserId, fileId, type);
        }
        catch (RichmediaServerFailureException retryError)
        {
          log("download:" + retryError);
          return null;
        }
        catch (JSONException retryError)
        {
          log("download:" + retryError);
          return null;
        }
        catch (CloudServerException retryError)
        {
          throw new CloudRichMediaServerException(retryError.statusCode);
        }
      }
      throw new CloudRichMediaServerException(e.statusCode);
    }
    catch (JSONException e)
    {
      log("download:" + e);
    }
    return null;
  }
  
  /**
   * Needs no token. An empty url or fileSha1 returns null before any request is made, and there is
   * no 401 retry.
   */
  public byte[] downloadFromPublicUrl(String url, String fileSha1)
    throws IOException, CloudRichMediaServerException
  {
    if ((TextUtils.isEmpty(url)) || (TextUtils.isEmpty(fileSha1))) {
      return null;
    }
    try
    {
      return this.mMiCloudRichUtils.downloadFromPublicUrl(url, fileSha1);
    }
    catch (CloudServerException e)
    {
      throw new CloudRichMediaServerException(e.statusCode);
    }
  }
  
  public UploadResult getFileId(UploadEntity entity)
    throws ClientProtocolException, IOException, CloudParameterError, CloudRichMediaServerException
  {
    return getFileId(entity, null);
  }
  
  /**
   * Asks Utils for an UploadResult for entity, passing collection through, which may be null.
   * Returns null on server failure or bad JSON and follows the same single 401 retry.
   */
  public UploadResult getFileId(UploadEntity entity, Collection collection)
    throws ClientProtocolException, IOException, CloudParameterError, CloudRichMediaServerException
  {
    initAuthToken();
    try
    {
      return this.mMiCloudRichUtils.getFileId(entity, collection);
    }
    catch (RichmediaServerFailureException e)
    {
      log("getFileId:" + e);
      return null;
    }
    catch (CloudServerException e)
    {
      if ((e.statusCode == 401) && (this.mAccount != null))
      {
        invalidateAuthToken();
        initAuthToken();
        try
        {
          return this.mMiCloudRichUtils.getFileId(entity, collection);
        }
        catch (RichmediaServerFailureException retryError)
        {
          log("getFileId:" + retryError);
          return null;
        }
        catch (JSONException retryError)
        {
          log("getFileId:" + retryError);
          return null;
        }
        catch (CloudServerException retryError)
        {
          throw new CloudRichMediaServerException(retryError.statusCode);
        }
      }
      throw new CloudRichMediaServerException(e.statusCode);
    }
    catch (JSONException e)
    {
      log("getFileId:" + e);
    }
    return null;
  }
  
  /**
   * Only Utils gets the new token; mAuthToken keeps its old value, so initAuthToken and
   * invalidateAuthToken still use that one.
   */
  public void updateAuthToken(ExtendedAuthToken authToken)
  {
    this.mMiCloudRichUtils.updateToken(authToken);
  }
  
  public UploadResult upload(UploadEntity entity)
    throws FileTooLargeException, CloudParameterError, NetworkErrorException, IOException, CloudRichMediaServerException
  {
    return upload(entity, null);
  }
  
  /**
   * Uploads entity through Utils and returns null on a server failure. When an Account is present,
   * a 401 triggers one retry with a freshly fetched token.
   */
  public UploadResult upload(UploadEntity entity, Collection collection)
    throws FileTooLargeException, CloudParameterError, NetworkErrorException, IOException, CloudRichMediaServerException
  {
    initAuthToken();
    try
    {
      return this.mMiCloudRichUtils.upload(entity, collection);
    }
    catch (RichmediaServerFailureException e)
    {
      log("upload:" + e);
      return null;
    }
    catch (CloudServerException e)
    {
      if ((e.statusCode == 401) && (this.mAccount != null))
      {
        invalidateAuthToken();
        initAuthToken();
        try
        {
          return this.mMiCloudRichUtils.upload(entity, collection);
        }
        catch (RichmediaServerFailureException retryError)
        {
          log("upload:" + retryError);
          return null;
        }
        catch (CloudServerException retryError)
        {
          throw new CloudRichMediaServerException(retryError.statusCode);
        }
      }
      throw new CloudRichMediaServerException(e.getStatusCode());
    }
  }
}
