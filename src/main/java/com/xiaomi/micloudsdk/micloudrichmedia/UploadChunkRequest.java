/*
 * Sends one chunk of an upload entity as a multipart POST and returns the server's JSON reply.
 * getParams builds the query fields, getBaseUrl picks the endpoint suffix, getConn adds multipart
 * headers, and request writes the chunk body it reads from the entity. The entity's read offset is
 * shared state. request builds the parameters and URL before reading the chunk, so isFirstChunk
 * still describes the chunk being sent. sendDataInRedirect moves that offset back one chunk before
 * reading it again.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.text.TextUtils;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudCoder;
import com.xiaomi.micloudsdk.utils.MiCloudLog;
import com.xiaomi.micloudsdk.utils.RegexUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class UploadChunkRequest extends UploadRequest {

    private static final String TAG = "UploadChunkRequest";
    /**
     * Maximum number of bytes read from the entity for this chunk; the final chunk may be shorter.
     */
    private int mChunkLength;
    /**
     * Random UUID created once per request. It is sent as the ckeyhint parameter and also used to
     * encode the chunk bytes, so a resend after a redirect encodes with the same hint.
     */
    private String mCkeyHint;
    private boolean mIsLastChunk;
    /**
     * Value sent as the offset parameter. It comes from the constructor and is separate from the
     * entity's own read offset.
     */
    private int mOffset;
    private static final int BUFFER_SIZE = 5 * 1024;

    public UploadChunkRequest(UploadEntity uploadEntity, boolean isLastChunk, int chunkLength,
            int offset) {
        // Leaves the hosting server null.
        this(uploadEntity, isLastChunk, chunkLength, offset, null);
    }

    @Override
    protected String getBaseUrl() {
        String baseUrl = super.getBaseUrl();

        // Mixin2 types always use the /upload path, even for the first chunk. Other types use the
        // plain base URL for the first chunk and /more for later ones.
        if (MiCloudRichMediaSupportedFileType.isMiXin2(mFile.getType())) {
            baseUrl = baseUrl + "/upload";
        } else if (mFile.isFirstChunk() == false) {
            baseUrl = baseUrl + "/more";
        }

        return baseUrl;
    }

    @Override
    protected HttpURLConnection getConn(String baseUrl, String serviceToken, int redirectCount) throws CloudServerException {
        HttpURLConnection conn = super.getConn(baseUrl, serviceToken, redirectCount);

        if (conn != null) {
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        }

        return conn;
    }

    @Override
    protected List getParams(String security) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("type", CloudCoder.encodeString(security, mFile.getType(), "UTF-8")));
        params.add(new BasicNameValuePair("ckeyhint", CloudCoder.encodeString(security, mCkeyHint, "ASCII")));

        // Later chunks, and every mixin2 chunk, need the temp id and hosting server; if either is
        // empty, this throws IllegalArgumentException.
        if (!(mFile.isFirstChunk()) || MiCloudRichMediaSupportedFileType.isMiXin2(mFile.getType())) {
            if (TextUtils.isEmpty(mFile.getTempId()) || TextUtils.isEmpty(mFile.getHostingServer())) {
                throw new IllegalArgumentException("The tempid or hosting server should not be null for the non first chunk or mixin2");
            }

            params.add(new BasicNameValuePair("tmpid", CloudCoder.encodeString(security, mFile.getTempId(), "ASCII")));
            // The hosting server value is passed as it is, without CloudCoder encoding.
            params.add(new BasicNameValuePair("_hostingserver", mFile.getHostingServer()));
            params.add(new BasicNameValuePair("offset", CloudCoder.encodeString(security, String.valueOf(mOffset), "UTF-8")));
        }

        // On the last chunk st is 2, and the chunk also carries the extension and the entity's
        // SHA-1 hex digest. Other chunks send st 1.
        if (mIsLastChunk) {
            params.add(new BasicNameValuePair("st", CloudCoder.encodeString(security, "2", "UTF-8")));
            params.add(new BasicNameValuePair("ext", CloudCoder.encodeString(security, mFile.getExt(), "UTF-8")));
            params.add(new BasicNameValuePair("digest", CloudCoder.encodeString(security, mFile.getHexDigest(), "UTF-8")));
        } else {
            params.add(new BasicNameValuePair("st", CloudCoder.encodeString(security, "1", "UTF-8")));
        }
        return params;

    }

    @Override
    public JSONObject request(String url,
            ExtendedAuthToken extendedAuthToken, String serviceToken) throws CloudServerException {
        DataOutputStream dataOutputStream = null;
        HttpURLConnection httpConnection = null;
        JSONObject data = null;

        try {
            List params = getParamsWithSignature(extendedAuthToken.security, url);
            // The inherited base URL is used as a format pattern, with the given url substituted
            // into it.
            String baseUrl = String.format(getBaseUrl(), url);
            String httpUrl = getTargetUrl(baseUrl, URLEncodedUtils.format(params, "UTF-8"));

            httpConnection = getConn(httpUrl, serviceToken, 0);

            // If getConn returns no connection, the method returns null without writing anything.
            if (httpConnection == null) {
                return null;
            }

            httpConnection.connect();
            dataOutputStream = new DataOutputStream(httpConnection.getOutputStream());
            // The body is a single multipart part: the opening boundary, the disposition header, a
            // blank line, the encoded chunk bytes, then the closing boundary with trailing
            // hyphens.
            dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
            dataOutputStream.writeBytes("Content-Disposition:form-data;name=\"uploadfile0\";filename=\"uploadfile0\"" + LINE_END);
            dataOutputStream.writeBytes(LINE_END);
            // getData advances the entity offset by the bytes read. For example, a 5000-byte chunk
            // of a 12000-byte entity moves it from 5000 to 10000.
            dataOutputStream.write(CloudCoder.encodeStream(mCkeyHint, mFile.getData(mChunkLength)));
            dataOutputStream.writeBytes(LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
            dataOutputStream.flush();

            int responseCode = httpConnection.getResponseCode();

            // Only HTTP 200 yields a JSON result. Codes that CloudServerException recognizes are
            // thrown; any other code is only logged, so the method falls through and returns null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String data2 = connect(httpConnection, extendedAuthToken, serviceToken, 0);
                data = new JSONObject(data2);

                return data;
            } else {
                if (CloudServerException.isMiCloudServerException(responseCode)) {
                    throw new CloudServerException(responseCode, httpConnection);
                } else {
                    MiCloudRichMediaManager2.log(String.format("The responsed message is %s, code is %d", httpConnection.getResponseMessage(), responseCode));
                }
            }
        } catch (IOException e) {
            // Network and stream failures are logged and reported as a null result rather than
            // thrown.
            MiCloudLog.w(TAG, RegexUtils.hideIP(e.toString()));
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream and the connection are released on every path, including the early
            // returns and the thrown CloudServerException.
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        return data;
    }

    @Override
    protected void sendDataInRedirect(HttpURLConnection conn) throws IOException, IllegalBlockSizeException, BadPaddingException {

        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
        dos.writeBytes("Content-Disposition:form-data;name=\"uploadfile0\";filename=\"uploadfile0\"" + LINE_END);
        dos.writeBytes(LINE_END);
        // Rewind to the start of the chunk that was already read before the redirect
        if (mFile.mOffset == mFile.getLength()) {
            int lastChunkLength = mFile.getLength() % mChunkLength;
            mFile.mOffset = mFile.mOffset - (lastChunkLength == 0 ? mChunkLength : lastChunkLength);
        } else {
            mFile.mOffset = mFile.mOffset - mChunkLength;
        }
        // Because of the rewind, getData reads the same chunk again and leaves the offset where it
        // was before the redirect.
        dos.write(CloudCoder.encodeStream(mCkeyHint, mFile.getData(mChunkLength)));
        dos.writeBytes(LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
        dos.flush();
    }

    public UploadChunkRequest(UploadEntity uploadEntity, boolean isLastChunk, int chunkLength,
            int offset, String hostingServer) {
        // The superclass rejects a null entity with IllegalArgumentException.
        super(uploadEntity);

        mIsLastChunk = isLastChunk;
        mChunkLength = chunkLength;
        mCkeyHint = UUID.randomUUID().toString();
        mOffset = offset;
        // The hosting server is stored in the inherited mUrl field.
        mUrl = hostingServer;
    }
}
