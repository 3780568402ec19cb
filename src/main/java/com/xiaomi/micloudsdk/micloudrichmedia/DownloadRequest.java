/*
 * Downloads one file's bytes with a GET to a fixed URL. It resumes from a prefix cached under the
 * file's SHA-1 name and, when a ckey is set, decrypts the stream with a cipher keyed by the
 * hex-decoded ckey. The inherited getConn builds the connection, and getTemporaryDownloadData
 * loads and deletes the cached prefix. The finally block writes any bytes still buffered back to
 * the cache. A completed body is cleared from the buffer before returning, so only an interrupted
 * read leaves a cache file.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.exception.RichmediaServerFailureException;
import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class DownloadRequest
  extends Request
{
  private static final String CONN_RANGE_PROPERTY = "RANGE";
  private static final String CONN_RANGE_VALUE_FORMAT = "bytes=%d-";
  private String mBaseUrl;
  private String mCkey;
  private String mFileSha1;
  private boolean mNeedCheckSha1;
  /**
   * Counts SHA-1 mismatch retries for this instance and is never reset, so later calls on the same
   * object get fewer retries.
   */
  private int mRetryTimes;
  
  public DownloadRequest(String baseUrl, String ckey, String fileSha1)
  {
    this(baseUrl, ckey, fileSha1, true);
  }
  
  public DownloadRequest(String baseUrl, String ckey, String fileSha1, boolean needCheckSha1)
  {
    // ckey is not checked; a null ckey means the body is read without decryption.
    if ((TextUtils.isEmpty(baseUrl)) || (TextUtils.isEmpty(fileSha1))) {
      throw new IllegalArgumentException("The download requset parameters should not be null");
    }
    this.mBaseUrl = baseUrl;
    this.mCkey = ckey;
    this.mFileSha1 = fileSha1;
    this.mRetryTimes = 0;
    this.mNeedCheckSha1 = needCheckSha1;
  }
  
  public byte[] download(Context context, String userId, ExtendedAuthToken authToken, String security)
    throws IllegalBlockSizeException, BadPaddingException, IOException, RichmediaServerFailureException, DecoderException, CloudServerException
  {
    // Always resumes from cached data when it exists.
    return download(context, userId, authToken, security, true);
  }
  
  @Override
  protected String getBaseUrl()
  {
    return this.mBaseUrl;
  }
  
  @Override
  protected String getHttpMethod()
  {
    return "GET";
  }
  
  @Override
  protected List getParams(String security)
    throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException
  {
    return null;
  }
  
  /**
   * Returns null instead of a signed list, because the download builds its connection straight
   * from the base URL.
   */
  @Override
  public List getParamsWithSignature(String security, String signature)
    throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException
  {
    return null;
  }
  
  public byte[] download(Context context, String userId, ExtendedAuthToken authToken, String security, boolean useTemporaryData)
    throws IllegalBlockSizeException, BadPaddingException, IOException, RichmediaServerFailureException, DecoderException, CloudServerException
  {
    InputStream input = null;
    ByteArrayOutputStream output = null;
    HttpURLConnection connection = null;
    try
    {
      // security fills getConn's user argument, so a non-empty value is sent as the Cookie header;
      // redirect count 0 adds no redirect-count header.
      connection = getConn(getBaseUrl(), security, 0);
      if (useTemporaryData) {
        output = getTemporaryDownloadData(context, this.mFileSha1);
      }
      // Resume after the bytes already stored for this file
      if (output != null) {
        // For 4096 cached bytes the header is RANGE: bytes=4096-.
        connection.addRequestProperty(CONN_RANGE_PROPERTY, String.format(CONN_RANGE_VALUE_FORMAT, Integer.valueOf(output.size())));
      } else {
        output = new ByteArrayOutputStream();
      }
      connection.connect();
      int responseCode = connection.getResponseCode();
      // 200 is always accepted; 206 is accepted only when cached bytes exist to append to. A 206
      // with an empty buffer, or any other code, is an error.
      if ((responseCode != 200) && ((output.size() <= 0) || (responseCode != 206)))
      {
        if (CloudServerException.isMiCloudServerException(responseCode)) {
          throw new CloudServerException(responseCode, connection);
        }
        MiCloudRichMediaManager2.log(String.format("download:The responsed message is %s, code is %d", connection.getResponseMessage(), Integer.valueOf(responseCode)));
        throw new RichmediaServerFailureException(connection.getResponseMessage());
      }
      if (responseCode == 200) {
        // A 200 carries the whole file, so a kept prefix would be duplicated.
        output.reset();
      }
      if (this.mCkey != null) {
        // Hex.decodeHex throws DecoderException for a ckey of odd length or with non-hex
        // characters; the body is decrypted as it is read.
        input = new CipherInputStream(connection.getInputStream(), CloudCoder.newRC4Cipher(Hex.decodeHex(this.mCkey.toCharArray()), 2));
      } else {
        input = connection.getInputStream();
      }
      byte[] buffer = new byte[1024];
      int read;
      while ((read = input.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }
      byte[] data = output.toByteArray();
      // Clearing here makes the finally block save nothing for a finished read, even on a digest
      // mismatch; an exception while reading skips this, so the partial bytes get saved.
      output.reset();
      if ((this.mNeedCheckSha1) && (!TextUtils.equals(CloudCoder.getDataSha1Digest(data), this.mFileSha1)))
      {
        // Mismatches at counts 0, 1 and 2 retry and the next one throws, giving at most four
        // attempts.
        if (this.mRetryTimes >= 3) {
          throw new RichmediaServerFailureException("The download data sha1 is not consistant with server sha1");
        }
        this.mRetryTimes += 1;
        MiCloudRichMediaManager2.log(String.format("download:Retry %s time to download file because of mismatch sha1", new Object[] { Integer.valueOf(this.mRetryTimes) }));
        // The retry goes through the four-argument overload, so it uses cached data even if this
        // call did not.
        return download(context, userId, authToken, security);
      }
      return data;
    }
    finally
    {
      // Input is closed, the buffer saved and closed, then the connection dropped; close failures
      // are only printed so later steps still run.
      if (input != null) {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if (output != null) {
        try
        {
          // Keep partially downloaded bytes so a later call can resume
          if (output.size() > 0) {
            saveTemporaryDownloadedData(context, output, this.mFileSha1);
          }
          output.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
