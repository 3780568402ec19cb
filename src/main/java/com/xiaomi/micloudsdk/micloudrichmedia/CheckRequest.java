/*
 * Builds the form-encoded check request for an UploadEntity, where the endpoint path and the
 * parameter set both depend on whether the file type is mixin2. getBaseUrl picks the path and
 * getConn adds the form content type to the parent's connection. getParams supplies type and
 * digest, plus ext for mixin2, each passed through CloudCoder.encodeString with the security
 * string.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.message.BasicNameValuePair;

class CheckRequest
  extends UploadRequest
{
  public CheckRequest(UploadEntity entity)
  {
    this(entity, null);
  }
  
  /**
   * url may be null, as the one-argument constructor passes it; mUrl is assigned after
   * super(entity) returns.
   */
  public CheckRequest(UploadEntity entity, String url)
  {
    super(entity);
    this.mUrl = url;
  }
  
  @Override
  protected String getBaseUrl()
  {
    // For example, type "mixin2" yields the base URL plus "/ulrequest", while "mms" yields the
    // base URL plus "/digest".
    if (MiCloudRichMediaSupportedFileType.isMiXin2(this.mFile.getType())) {
      return super.getBaseUrl() + "/ulrequest";
    }
    return super.getBaseUrl() + "/digest";
  }
  
  @Override
  protected HttpURLConnection getConn(String url, String security, int flags)
    throws CloudServerException
  {
    HttpURLConnection conn = super.getConn(url, security, flags);
    // super.getConn may return null; the header is only set on a real connection, and null is
    // handed back to the caller unchanged.
    if (conn != null) {
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }
    return conn;
  }
  
  @Override
  protected List getParams(String security)
    throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
  {
    ArrayList params = new ArrayList();
    params.add(new BasicNameValuePair("type", CloudCoder.encodeString(security, this.mFile.getType(), "UTF-8")));
    params.add(new BasicNameValuePair("digest", CloudCoder.encodeString(security, this.mFile.getHexDigest(), "UTF-8")));
    // ext is sent only for mixin2, which matches the /ulrequest path chosen in getBaseUrl.
    if (MiCloudRichMediaSupportedFileType.isMiXin2(this.mFile.getType())) {
      params.add(new BasicNameValuePair("ext", CloudCoder.encodeString(security, this.mFile.getExt(), "UTF-8")));
    }
    return params;
  }
}
