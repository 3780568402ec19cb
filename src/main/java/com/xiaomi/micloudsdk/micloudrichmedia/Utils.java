/*
 * Uploads a user's files in chunks to the rich-media cloud service and downloads them again. An
 * upload first asks through getFileId whether the server already has the file. If it does not,
 * uploadFile sends chunks sized by mCurrentUploadChunk, which a connectivity receiver registered
 * for that upload can change between chunks. A download validates its input in preDownload and
 * resolves the record through getDownloadUrl. It then takes the mfs path through DownloadRequest
 * or the kss path through ChannelListenerBase. Requests send the cookie and token that updateToken
 * sets; both stay null until it has been called.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import connectSource.RejectHandler;
import connectSource.ChannelListenerBase;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudParameterError;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.exception.FileTooLargeException;
import com.xiaomi.micloudsdk.exception.InvalidWritePositionException;
import com.xiaomi.micloudsdk.exception.RichmediaServerFailureException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.codec.DecoderException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {
    private Context mContext;
    /**
     * Created on the first kss download with the token current at that moment, then reused for
     * every later kss download.
     */
    private RejectHandler mProxyHelper;
    private String mUserId;
    private ExtendedAuthToken mExtAuthToken;
    private String mCookie;
    /**
     * Upload chunk size in bytes, where 0 means no usable connection; package-visible so
     * NetworkConnectivityChangedReceiver can overwrite it during an upload.
     */
    int mCurrentUploadChunk;
    private NetworkConnectivityChangedReceiver mNetworkConnectivityReceiver;
    private String mUrl;

    Utils(Context context, String id) {
        // A null URL is stored in mUrl and handed as is to every request object.
        this(context, id, null);
    }

    private static boolean isWifi(Context context) {
        return getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Yields -1 when there is no ConnectivityManager or no active network, so isWifi is then
     * false.
     */
    private static int getActiveNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return -1;
        }

        return activeNetwork.getType();
    }

    // Returns the upload chunk size for the current network, or 0 when there is no connection
    final int getChunkSize(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // An active connection that is not metered gets 102400 bytes per chunk.
            if (!cm.isActiveNetworkMetered()) {
                return 102400;
            }

            // A metered Wi-Fi connection gets the smaller 51200-byte chunk.
            if (isWifi(context)) {
                return 51200;
            }
        }

        // Reached when nothing is connected or the active network is metered and not Wi-Fi; the
        // mobile network's own state then decides. For example, an active metered cellular link
        // passes both checks above, its mobile info reports CONNECTED, and the result is 51200.
        info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (info == null) {
            return 0;
        }

        NetworkInfo.State state = info.getState();
        if (NetworkInfo.State.CONNECTED == state) {
            return 51200;
        }

        return 0;
    }

    private UploadResult uploadFile(UploadEntity entity, Collection shareTo) throws ClientProtocolException, IOException, JSONException, InvalidWritePositionException, FileTooLargeException, RichmediaServerFailureException, CloudServerException, CloudParameterError {
        // number of consecutive retries after a server error
        int attempts = 0;
        // Sends one request per pass until the offset reaches the length; apart from resetOffset
        // on 80005, this method never moves the offset itself.
        while (entity.getOffset() < entity.getLength()) {
            // Read again on each pass, so a chunk size changed by the connectivity receiver
            // applies from the next chunk.
            int chunkSize = mCurrentUploadChunk;
            // Guards the division in the log message; for example, offset 153600 with 51200-byte
            // chunks logs chunk 3.
            if (chunkSize != 0) {
                MiCloudRichMediaManager2.log("Current chunk size is:" + chunkSize + " the " + entity.getOffset() / chunkSize + " chunk");
            }
            boolean firstPart = entity.isFirstChunk();
            // Both flags are taken from the offset and chunk size before the request is sent, and
            // they decide how a successful response is handled below.
            boolean lastPart = entity.isLastChunk(chunkSize);
            UploadChunkRequest uploadRequest = new UploadChunkRequest(entity, lastPart, chunkSize, entity.getOffset(), mUrl);

            // The recipients are joined with commas, so ["a","b"] becomes "a,b"; the parameter is
            // omitted when the collection is null or empty.
            if (shareTo != null && !shareTo.isEmpty()) {
                uploadRequest.addParam("shareTo", TextUtils.join(",", shareTo));
            }

            JSONObject json = uploadRequest.request(mUserId, mExtAuthToken, mCookie);
            ResponseParameters response = null;

            if (json == null) {
                throw new RichmediaServerFailureException("Cloud service fails when upload file");
            }

            response = ResponseParameters.parseResponse(json);

            // Only consecutive 80002 responses count toward the retry limit; any other code starts
            // the count again.
            if (response.mCode != 80002) {
                attempts = 0;
            }

            // Codes not listed here leave the switch with nothing changed, and the same offset is
            // sent again on the next pass.
            switch (response.mCode) {
                case 80002:
                    // Each 80002 waits 5 seconds and retries, and the fourth 80002 in a row
                    // throws. Trace: attempts goes 0→1, 1→2, 2→3, then the check fails. An
                    // interrupted sleep does not raise the count.
                    if (attempts == 3) {
                        throw new IOException("Read file error");
                    }
                    try {
                        Thread.sleep(1000 * 5);
                        attempts++;
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    break;
                case 0:
                    // After the first chunk of a file that needs several, tmpid and hosting server
                    // are stored on the entity, which later UploadChunkRequests receive. A missing
                    // value throws an unchecked IllegalStateException.
                    if (firstPart && !lastPart) {
                        entity.mTempId = response.mData.optString("tmpid", null);
                        entity.mHostingServer = response.mData.optString("_hostingserver", null);
                        if (TextUtils.isEmpty(entity.mTempId) || TextUtils.isEmpty(entity.mHostingServer)) {
                            throw new IllegalStateException("Server error: The first chunk's response does not contain the tempid or hosting server");
                        }
                    } else if (lastPart) {
                        return UploadResult.fromJson(response.mData);
                    }
                    break;
                case 80005:
                    // The entity's offset is reset and the loop resends from there.
                    entity.resetOffset();
                    break;
                case 80003:
                    throw new InvalidWritePositionException("Can't write file at offset:" + entity.getOffset());
                case 80004:
                    throw new FileTooLargeException("The file size:" + entity.getLength() + " exceeds the limit");
                case 80001:
                    throw new IOException("The file digest error");
                case 10008:
                    throw new CloudParameterError(response.mDescription);
            }
        }

        // Reached when the offset reaches the length without a successful last-chunk response.
        throw new IOException("Read file error");
    }

    public byte[] downloadFromPublicUrl(String urlStr, String sha1) throws IOException, CloudServerException {
        // Returns null unless both the URL and the SHA-1 are non-empty. The request carries no
        // cookie, and its crypto, decoding and server-failure exceptions are rewrapped as
        // IOException.
        if (!TextUtils.isEmpty(urlStr) && !TextUtils.isEmpty(sha1)) {
            DownloadRequest request = new DownloadRequest(urlStr, null, sha1);

            try {
                return request.download(mContext, mUserId, mExtAuthToken, null, false);
            } catch (DecoderException e) {
                throw new IOException(e);
            } catch (IllegalBlockSizeException e) {
                throw new IOException(e);
            } catch (BadPaddingException e) {
                throw new IOException(e);
            } catch (RichmediaServerFailureException e) {
                throw new IOException(e);
            }
        } else {
            return null;
        }
    }

    private byte[] downloadFromMfs(JSONObject json) throws JSONException, IllegalBlockSizeException, BadPaddingException, IOException, RichmediaServerFailureException, DecoderException, CloudServerException {
        return downloadFromMfs(json, null);
    }

    private byte[] downloadFromMfs(JSONObject json, String type) throws JSONException, IllegalBlockSizeException, BadPaddingException, IOException, RichmediaServerFailureException, DecoderException, CloudServerException {
        DownloadFileInfo fileInfo = getDownloadFileInfo(json, type);

        // Returns null unless both a URL and a SHA-1 were found; the ckey, which may be null, goes
        // into the request with them.
        if (fileInfo.tmpUrl != null && fileInfo.fileSha1 != null) {
            DownloadRequest request = new DownloadRequest(fileInfo.tmpUrl, fileInfo.ckey, fileInfo.fileSha1, true);
            return request.download(mContext, mUserId, mExtAuthToken, mCookie);
        }

        return null;
    }

    private DownloadFileInfo getDownloadFileInfo(JSONObject data) throws JSONException {
        return getDownloadFileInfo(data, null);
    }

    /**
     * For ordinary types the fields come from the nested "mfs" object, with the URL under
     * "tmpUrl". For the MiXin2 type they come from the top-level object, with the URL under
     * "downloadurl". The fileId is read from the top-level object either way. Example:
     * {"fileId":"f","mfs":{"tmpUrl":"u","ckey":"k","fileSha1":"s"}} gives tmpUrl u, ckey k, fileId
     * f and SHA-1 s.
     */
    private DownloadFileInfo getDownloadFileInfo(JSONObject data, String type) throws JSONException {
        // Holds the nested key first, then is reused as the key for the URL.
        String map = "mfs";
        JSONObject mfsJson = data;

        if (!MiCloudRichMediaSupportedFileType.isMiXin2(type)) {
            // getJSONObject throws JSONException when the "mfs" key is absent.
            mfsJson = data.getJSONObject(map);
            map = "tmpUrl";
        } else {
            map = "downloadurl";
        }

        DownloadFileInfo info = new DownloadFileInfo(this);
        if (mfsJson != null) {
            info.tmpUrl = mfsJson.optString(map, null);
            info.ckey = mfsJson.optString("ckey", null);
            info.fileId = data.optString("fileId", null);
            info.fileSha1 = mfsJson.optString("fileSha1", null);
        }
        return info;
    }

    /**
     * Returns the server's entry for fileId. A null or unparsable response, a null data object or
     * an unlisted code all end in RichmediaServerFailureException, and code 10008 becomes
     * CloudParameterError.
     */
    private JSONObject getDownloadUrl(String fileId, String type) throws NetworkErrorException, JSONException, RichmediaServerFailureException, CloudServerException, CloudParameterError {
        Request request = new DownloadUrlRequest(fileId, type, mUrl);
        JSONObject json = request.request(mUserId, mExtAuthToken, mCookie);
        if (json != null) {
            ResponseParameters response = ResponseParameters.parseResponse(json);
            switch (response.mCode) {
                case 0:
                    JSONObject urlObj = null;
                    String map = null;

                    if (response.mData == null) {
                        break;
                    }

                    // MiXin2 responses carry an array whose first entry is matched by "shareId";
                    // other types carry one object matched by "fileId".
                    if (MiCloudRichMediaSupportedFileType.isMiXin2(type)) {
                        JSONArray array = response.mData.getJSONArray("data");
                        urlObj = array.getJSONObject(0);
                        map = "shareId";
                    } else {
                        urlObj = response.mData.getJSONObject("data");
                        map = "fileId";
                    }

                    if (urlObj != null) {
                        // The id echoed by the server must equal the requested one, otherwise the
                        // entry is rejected with an exception.
                        if (TextUtils.equals(fileId, urlObj.optString(map, null))) {
                            return urlObj;
                        }
                        throw new RichmediaServerFailureException(String.format("The local fileId is not accord with server fileId"));
                    }
                    MiCloudRichMediaManager2.log(String.format("The local fileId %s unable to obtain the download", fileId));
                    return null;
                case 10008:
                    throw new CloudParameterError(response.mDescription);
            }
        }
        throw new RichmediaServerFailureException("Cloud service error on getDownloadUrl for " + fileId);
    }

    Utils(Context context, String id, String url) {
        // Only the user id is checked here; the token arrives later through updateToken.
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("The userId and authtoken should not be null");
        }
        this.mUserId = id;
        this.mContext = context;
        this.mUrl = url;
    }

    /**
     * Uses the userId argument, not mUserId, when the proxy helper is first created. A
     * CloudServerException from that creation is rethrown as a new one that keeps only the status
     * code.
     */
    private MicloudDownload.Result downloadFromKss(String userId, JSONObject data, File output) throws IllegalBlockSizeException, BadPaddingException, JSONException, IOException, URISyntaxException, CloudServerException {
        if (mProxyHelper == null) {
            try {
                mProxyHelper = ChannelListenerBase.createProxyHelper(mContext, userId, mExtAuthToken);
            } catch (CloudServerException ex) {
                throw new CloudServerException(ex.getStatusCode());
            }
        }

        ChannelListenerBase helper = new ChannelListenerBase();
        return MicloudDownload.getResult(helper.downloadFile(mContext, mProxyHelper, null, data, output));
    }

    /**
     * Example: token "t" and uuid "u" give "serviceToken=t; cUserId=u". A null or empty uuid gives
     * just "serviceToken=t".
     */
    static String getCookies(String username, String uuid, String authtoken) {
        StringBuilder cookies = new StringBuilder();
        cookies.append("serviceToken=").append(authtoken);
        if (!TextUtils.isEmpty(uuid)) {
            cookies.append("; cUserId=").append(uuid);
        }
        return cookies.toString();
    }

    static String getCookies(String username, String authtoken) {
        return getCookies(username, null, authtoken);
    }

    /**
     * Rejects null, then builds the cookie from the request environment's encrypted account name
     * and stores the token; every later request sends both.
     */
    void updateToken(ExtendedAuthToken newToken) {
        if (newToken == null) {
            throw new IllegalArgumentException("The authtoken should not be null");
        }
        String securityId = com.xiaomi.micloudsdk.request.utils.Request.getRequestEnv().queryEncryptedAccountName();
        mCookie = getCookies(mUserId, securityId, newToken.authToken);
        mExtAuthToken = newToken;
    }

    /**
     * Type and id must be non-empty and the type supported. The chunk size is recomputed here only
     * as a connectivity check: 0 throws NetworkErrorException.
     */
    private void preDownload(String recordId, String type) throws NetworkErrorException {
        if (TextUtils.isEmpty(recordId) || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("The download parameters should not be null");
        }
        if (!MiCloudRichMediaSupportedFileType.isSupported(type)) {
            throw new IllegalArgumentException(String.format("The type %s is not supported", type));
        }
        mCurrentUploadChunk = getChunkSize(mContext);
        if (mCurrentUploadChunk == 0) {
            throw new NetworkErrorException("Network is not connected");
        }
    }

    MicloudDownload.Result download2(String userId, String recordId, String type, File output) throws NetworkErrorException, IOException, RichmediaServerFailureException, CloudServerException, CloudParameterError, JSONException {
        preDownload(recordId, type);

        try {
            JSONObject data = getDownloadUrl(recordId, type);
            if (data == null) {
                return MicloudDownload.Result.Error;
            }

            // MiXin2 data is taken through the mfs path even without an "mfs" key, because
            // getDownloadFileInfo reads it flat. Otherwise "mfs" is tried before "kss", and data
            // with neither key yields Unsupported.
            if (data.has("mfs") || MiCloudRichMediaSupportedFileType.isMiXin2(type)) {
                byte[] bytes = downloadFromMfs(data, type);
                if (bytes == null) {
                    return MicloudDownload.Result.Error;
                }
                // The whole file is held in memory as a byte array before it is written out.
                OutputStream outStream = new FileOutputStream(output);
                outStream.write(bytes);
                outStream.close();
                return MicloudDownload.Result.OK;
            }

            if (data.has("kss")) {
                return downloadFromKss(userId, data, output);
            }

            return MicloudDownload.Result.Unsupported;
        } catch (DecoderException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return MicloudDownload.Result.Error;
        }
    }

    /**
     * Unlike the file variant, the mfs path here always reads the nested "mfs" object because no
     * type is passed, and MiXin2 data without an "mfs" key is not routed to it.
     */
    byte[] download2(String userId, String recordId, String type) throws NetworkErrorException, IOException, RichmediaServerFailureException, CloudServerException, CloudParameterError, JSONException {
        preDownload(recordId, type);

        try {
            JSONObject data = getDownloadUrl(recordId, type);
            if (data == null) {
                return null;
            }

            if (data.has("mfs")) {
                return downloadFromMfs(data);
            } else if (data.has("kss")) {
                // The kss path writes to a cache file named after recordId, reads it back into
                // memory and deletes it in the finally block, even when reading fails.
                File temp = new File(mContext.getCacheDir() + File.separator + recordId);
                if (downloadFromKss(userId, data, temp) == MicloudDownload.Result.OK) {
                    FileInputStream in = null;
                    byte[] bytes = null;

                    try {
                        in = new FileInputStream(temp);
                        bytes = new byte[in.available()];
                        in.read(bytes);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (temp.exists()) {
                            temp.delete();
                        }
                    }
                    return bytes;
                }
            }
        } catch (DecoderException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Null when the data has neither key, when the kss download does not return OK, or after a
        // URISyntaxException.
        return null;
    }

    /**
     * Asks the server whether it already holds the file. On code 0 the parsed data is returned,
     * and upload treats a non-empty fileId or shareId in it as an existing file. For MiXin2 the
     * tmpid and hosting server are stored on the entity. 10008 becomes CloudParameterError, and
     * anything else becomes RichmediaServerFailureException.
     */
    UploadResult getFileId(UploadEntity entity, Collection shareTo) throws ClientProtocolException, IOException, JSONException, RichmediaServerFailureException, CloudServerException, CloudParameterError {
        MiCloudRichMediaManager2.log("Current chunk size is:" + mCurrentUploadChunk);

        Request checkRequest = new CheckRequest(entity, mUrl);

        if (shareTo != null && !shareTo.isEmpty()) {
            checkRequest.addParam("shareTo", TextUtils.join(",", shareTo));
        }

        JSONObject json = checkRequest.request(mUserId, mExtAuthToken, mCookie);

        if (json != null) {
            ResponseParameters response = ResponseParameters.parseResponse(json);
            switch (response.mCode) {
                case 0:
                    if (MiCloudRichMediaSupportedFileType.isMiXin2(entity.getType())) {
                        entity.setTempId(response.mData.optString("tmpid", null));
                        entity.setHostingServer(response.mData.optString("_hostingserver", null));
                    }
                    return UploadResult.fromJson(response.mData);
                case 10008:
                    throw new CloudParameterError(response.mDescription);
            }
        }

        throw new RichmediaServerFailureException("Cloud service error in check file exits");
    }

    private void registerConnectivityReceiver() {
        MiCloudRichMediaManager2.log("Register network connectivity changed receiver");
        // One receiver instance is created and reused for all uploads; each upload registers it
        // here and unregisters it in its finally block.
        if (mNetworkConnectivityReceiver == null) {
            mNetworkConnectivityReceiver = new NetworkConnectivityChangedReceiver(this);
        }

        IntentFilter intent = new IntentFilter();
        intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkConnectivityReceiver, intent);
    }

    private void unregisterConnectivityReceiver() {
        MiCloudRichMediaManager2.log("Unregister network connectivity changed receiver");
        // Must pair with a preceding registration; Android throws IllegalArgumentException for a
        // receiver that is not registered.
        mContext.unregisterReceiver(mNetworkConnectivityReceiver);
    }

    UploadResult upload(UploadEntity entity, Collection shareTo) throws IOException, FileTooLargeException, NetworkErrorException, RichmediaServerFailureException, CloudServerException, CloudParameterError {
        // A null entity is logged and returns null without touching the network.
        if (entity == null) {
            MiCloudRichMediaManager2.log("The file should not be null");
            return null;
        }

        // The chunk size is set before registration, so a missing connection throws before any
        // receiver or file is opened.
        mCurrentUploadChunk = getChunkSize(mContext);

        if (mCurrentUploadChunk == 0) {
            throw new NetworkErrorException("Network is not connected");
        }

        registerConnectivityReceiver();
        UploadResult result = null;

        try {
            // Opening inside the try means a failing open still closes the entity and unregisters
            // the receiver.
            entity.open();
            result = getFileId(entity, shareTo);

            // A result with a non-empty fileId or shareId means the server already has the file,
            // so no chunks are sent.
            if (result != null && (!TextUtils.isEmpty(result.fileId) || !TextUtils.isEmpty(result.shareId))) {
                MiCloudRichMediaManager2.log("The file already exist:" + result);
                return result;
            }

            result = uploadFile(entity, shareTo);

            if (result != null) {
                MiCloudRichMediaManager2.log("The file upload success:" + result);
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InvalidWritePositionException e) {
            e.printStackTrace();
        } finally {
            entity.close();
            unregisterConnectivityReceiver();
        }

        // Reached after a JSONException or InvalidWritePositionException is printed, or when
        // uploadFile returns null.
        throw new RichmediaServerFailureException("Cloud server fails when upload files");
    }
}
