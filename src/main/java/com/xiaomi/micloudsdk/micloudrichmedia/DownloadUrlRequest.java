/*
 * Describes the request for a download location of a stored file, sent as a GET with a form
 * content type. The file type drives both the path and the parameter name. mixin2 files go to the
 * base URL plus "/dlrequest" and name the id shareId, while all other types use the plain base URL
 * and name it fileId. Every parameter value passes through CloudCoder.encodeString with the
 * security string, which can fail with the cipher or encoding exceptions declared on getParams.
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

public class DownloadUrlRequest
  extends Request
{
  protected String mFileId;
  protected String mType;
  
  public DownloadUrlRequest(String fileId, String type)
  {
    this(fileId, type, null);
  }
  
  /**
   * url may be null, as the two-argument constructor passes it; fileId and type are stored without
   * checks.
   */
  public DownloadUrlRequest(String fileId, String type, String url)
  {
    this.mFileId = fileId;
    this.mType = type;
    this.mUrl = url;
  }
  
  @Override
  protected String getBaseUrl()
  {
    if (MiCloudRichMediaSupportedFileType.isMiXin2(this.mType)) {
      return super.getBaseUrl() + "/dlrequest";
    }
    return super.getBaseUrl();
  }
  
  @Override
  protected HttpURLConnection getConn(String url, String security, int flags)
    throws CloudServerException
  {
    HttpURLConnection conn = super.getConn(url, security, flags);
    // Null from super.getConn is returned as is, without setting the header.
    if (conn != null) {
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }
    return conn;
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
    ArrayList params = new ArrayList();
    params.add(new BasicNameValuePair("type", CloudCoder.encodeString(security, this.mType, "UTF-8")));
    // For type "mixin2" the list is [type, shareId], and for "mms" it is [type, fileId]; the early
    // return keeps both names from being sent.
    if (MiCloudRichMediaSupportedFileType.isMiXin2(this.mType))
    {
      params.add(new BasicNameValuePair("shareId", CloudCoder.encodeString(security, this.mFileId, "UTF-8")));
      return params;
    }
    params.add(new BasicNameValuePair("fileId", CloudCoder.encodeString(security, this.mFileId, "UTF-8")));
    return params;
  }
}
