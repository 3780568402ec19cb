/*
 * Uploads queued event messages to Google Cloud Pub/Sub, splitting them by project ID and then by
 * topic so that each publish call targets one topic. flushBatch works on messages held in
 * MemoryEventStore: those whose status equals pendingStatus are merged, gzip-compressed and
 * encrypted before sending, and the rest are sent as they are. flushAll compresses every message
 * and deletes from DiskEventStore instead. After each publish, a success deletes the sent
 * messages, and a NOT_FOUND reply naming the project or topic deletes them as expired. Other
 * failures leave them stored for a later flush.
 */
package upload.engine;

import android.text.TextUtils;

import app.core.IoUtils;
import app.core.Logger;
import app.messaging.DiskEventStore;
import app.messaging.MemoryEventStore;

import crypto.Base64Util;
import crypto.ConfigProvider;
import crypto.CryptoUtils;
import queue.QueuedMessage;
import http.HttpResponse2;
import network.HttpClient2;
import auth.ProjectTokenStore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageUploader {
    /**
     * Status value that marks the messages flushBatch sends in merged, compressed form; the merged
     * messages built in groupAndCompress are also created with status 1.
     */
    private static volatile int pendingStatus = 1;

    /**
     * Builds the Pub/Sub publish body {"messages":[{"attributes":{...},"data":...}]} with one
     * entry per message in list order; returns "" for a null list or when any JSON step throws.
     */
    private static String buildPayloadJson(List list) {
        if (list == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                QueuedMessage queuedMessage = (QueuedMessage) iterator.next();
                JSONObject messageObject = new JSONObject();
                Map map = queuedMessage.getAttributes();
                // A message with null attributes gets no "attributes" key at all, rather than an
                // empty object.
                if (map != null) {
                    JSONObject attributesObject = new JSONObject();
                    Iterator entryIterator = map.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) entryIterator.next();
                        // Entries with a null or empty key are dropped; keys are cast to
                        // CharSequence and String, so a non-string key throws and the whole body
                        // becomes "".
                        if (!TextUtils.isEmpty((CharSequence) entry.getKey())) {
                            attributesObject.put((String) entry.getKey(), entry.getValue());
                        }
                    }
                    messageObject.put("attributes", attributesObject);
                }
                messageObject.put("data", queuedMessage.getData());
                jsonArray.put(messageObject);
            }
            jsonObject.put("messages", jsonArray);
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Flushes an in-memory batch. For each project and topic group, pending-status messages are
     * first uploaded merged and compressed, then removed from the group so that the leftover
     * messages are published individually. Any exception stops all remaining groups without
     * notice.
     */
    public static void flushBatch(UploadBatch uploadBatch) {
        try {
            ArrayList messages = uploadBatch.messages;
            for (Map.Entry entry : (Set<Map.Entry>) groupByProject(messages).entrySet()) {
                String key = (String) entry.getKey();
                List list = (List) entry.getValue();
                if (list != null) {
                    if (list.size() != 0) {
                        for (Map.Entry topicEntry : (Set<Map.Entry>) groupByTopic(list).entrySet()) {
                            String topic = (String) topicEntry.getKey();
                            List topicMessages = (List) topicEntry.getValue();
                            if (topicMessages != null) {
                                if (topicMessages.size() != 0) {
                                    // removeAll uses the list returned by uploadPendingMessages,
                                    // which holds the pending messages whether or not their upload
                                    // succeeded, so they are not sent a second time in this flush.
                                    topicMessages.removeAll(uploadPendingMessages(key, topic, topicMessages));
                                    // If every message was pending, topicMessages is now empty and
                                    // uploadAndDelete does nothing.
                                    uploadAndDelete(key, topic, topicMessages);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Flushes a disk-backed batch: every project/topic group is merged, compressed and encrypted,
     * and the original messages are deleted from DiskEventStore on success or expiry.
     */
    public static void flushAll(UploadBatch uploadBatch) {
        try {
            ArrayList messages = uploadBatch.messages;
            for (Map.Entry entry : (Set<Map.Entry>) groupByProject(messages).entrySet()) {
                String key = (String) entry.getKey();
                List list = (List) entry.getValue();
                if (list != null) {
                    if (list.size() != 0) {
                        for (Map.Entry topicEntry : (Set<Map.Entry>) groupByTopic(list).entrySet()) {
                            String topic = (String) topicEntry.getKey();
                            List topicMessages = (List) topicEntry.getValue();
                            if (topicMessages != null) {
                                if (topicMessages.size() != 0) {
                                    uploadGzipAndDelete(key, topic, topicMessages);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Groups messages by project ID in a HashMap and keeps input order inside each group; a null
     * project ID forms its own group, which publishToPubSub then rejects. Example: A(p1), B(p2),
     * C(p1) gives p1→[A, C] and p2→[B].
     */
    private static Map groupByProject(List messages) {
        HashMap groups = new HashMap();
        for (int i = 0; i < messages.size(); i++) {
            QueuedMessage queuedMessage = (QueuedMessage) messages.get(i);
            String projectId = queuedMessage.getProjectId();
            if (groups.get(projectId) == null) {
                groups.put(projectId, new ArrayList());
            }
            ((List) groups.get(projectId)).add(queuedMessage);
        }
        return groups;
    }

    /**
     * Same grouping, keyed by topic, applied to one project's list.
     */
    private static Map groupByTopic(List messages) {
        HashMap groups = new HashMap();
        for (int i = 0; i < messages.size(); i++) {
            QueuedMessage queuedMessage = (QueuedMessage) messages.get(i);
            String topic = queuedMessage.getTopic();
            if (groups.get(topic) == null) {
                groups.put(topic, new ArrayList());
            }
            ((List) groups.get(topic)).add(queuedMessage);
        }
        return groups;
    }

    /**
     * Selects non-null messages whose status equals pendingStatus and uploads them as merged
     * compressed messages. On success they are deleted from MemoryEventStore; on a NOT_FOUND
     * result they are deleted as expired. Returns the selected messages whatever the outcome.
     */
    private static List uploadPendingMessages(String projectId, String topic, List list) {
        ArrayList pendingMessages = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            QueuedMessage queuedMessage = (QueuedMessage) iterator.next();
            if (queuedMessage != null && queuedMessage.getStatus() == pendingStatus) {
                pendingMessages.add(queuedMessage);
            }
        }
        if (pendingMessages.size() > 0) {
            UploadResult result = publishToPubSub(projectId, topic, groupAndCompress(pendingMessages));
            Logger.d("UploaderDispense", "uploadGzipEncryptData success:" + result.success);
            if (result.success) {
                Logger.d("UploaderDispense", "uploadGzipEncryptData deleted:" + MemoryEventStore.getInstance().deleteEvents(pendingMessages));
            } else if (result.shouldDelete) {
                Logger.d("UploaderDispense", "uploadGzipEncryptData deleted:" + MemoryEventStore.getInstance().deleteExpiredEvents(pendingMessages));
            }
        }
        return pendingMessages;
    }

    /**
     * Publishes the list unchanged and deletes it from MemoryEventStore by the same
     * success/expired rule; returns the same list.
     */
    private static List uploadAndDelete(String projectId, String topic, List list) {
        if (list != null) {
            if (list.size() > 0) {
                UploadResult result = publishToPubSub(projectId, topic, list);
                Logger.d("UploaderDispense", "uploadData success:" + result.success);
                if (result.success) {
                    Logger.d("UploaderDispense", "upload deleted:" + MemoryEventStore.getInstance().deleteEvents(list));
                } else if (result.shouldDelete) {
                    Logger.d("UploaderDispense", "upload deleted:" + MemoryEventStore.getInstance().deleteExpiredEvents(list));
                }
            }
        }
        return list;
    }

    // Merges messages with equal attributes into one gzip-compressed, encrypted message per attribute set.
    private static List groupAndCompress(List messages) {
        // Returns null for a null or empty list, or when either configured Pub/Sub id is empty;
        // publishToPubSub treats null as a failure. Example: three messages with attributes {a=1},
        // {a=1} and none give two merged messages, the first carrying both data values in one JSON
        // array.
        if (messages != null) {
            if (messages.size() != 0) {
                HashMap dataByAttributes = new HashMap();
                ArrayList merged = new ArrayList();
                String sid = ConfigProvider.getInstance().getPubsubIds()[1];
                String key = ConfigProvider.getInstance().getPubsubIds()[0];
                if (!TextUtils.isEmpty(sid)) {
                    if (!TextUtils.isEmpty(key)) {
                        try {
                            Iterator iterator = messages.iterator();
                            while (iterator.hasNext()) {
                                QueuedMessage queuedMessage = (QueuedMessage) iterator.next();
                                // Null attributes become a fresh empty map, so all attribute-less
                                // messages share one group; grouping relies on Map content
                                // equality for HashMap keys.
                                Map messageAttributes = queuedMessage.getAttributes() != null ? queuedMessage.getAttributes() : new HashMap();
                                if (messageAttributes != null) {
                                    if (dataByAttributes.get(messageAttributes) == null) {
                                        dataByAttributes.put(messageAttributes, new JSONArray());
                                    }
                                    ((JSONArray) dataByAttributes.get(messageAttributes)).put(queuedMessage.getData());
                                }
                            }
                            Iterator entryIterator = dataByAttributes.entrySet().iterator();
                            while (entryIterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) entryIterator.next();
                                Map attributes = (Map) entry.getKey();
                                // The marker and sid are added to each group's attribute map only
                                // after grouping, so they do not affect which messages merge.
                                attributes.put("pub_gzipencrypt", "true");
                                attributes.put("pub_sid", sid);
                                JSONArray dataArray = (JSONArray) entry.getValue();
                                Logger.d("UploaderDispense", "zip before : " + dataArray.toString().length());
                                byte[] compressed = gzipCompress(dataArray.toString());
                                Logger.d("UploaderDispense", "zip after : " + compressed.length);
                                // The order is JSON array string, then gzip, then encryption with
                                // the Base64-decoded key, then Base64 text used as the new
                                // message's data.
                                String encoded = Base64Util.encode(encryptPayload(compressed, key));
                                // Merged messages carry no project ID or topic, because the caller
                                // passes those separately to publishToPubSub.
                                merged.add(new QueuedMessage(-1L, null, null, encoded, attributes, 1, -1L));
                            }
                        } catch (Exception e) {
                            Logger.d("UploaderDispense", "sortByAttribute error: " + e.getMessage());
                        }
                        return merged;
                    }
                }
                return null;
            }
        }
        Logger.d("UploaderDispense", "messages is empty, return null");
        return null;
    }

    /**
     * Returns (success, shouldDelete). An empty project ID or topic, a null or empty list, or no
     * cached token all give (false, false) without making a request.
     */
    private static UploadResult publishToPubSub(String projectId, String topic, List list) {
        UploadResult uploadResult = new UploadResult(false, false);
        try {
            if (!TextUtils.isEmpty(projectId)) {
                if (!TextUtils.isEmpty(topic)) {
                    if (list != null) {
                        if (list.size() != 0) {
                            String token = ProjectTokenStore.getInstance().getToken(projectId);
                            if (TextUtils.isEmpty(token)) {
                                return uploadResult;
                            }
                            // Posts to the Pub/Sub REST publish endpoint for this project and
                            // topic, with the JSON body and the project's token.
                            HttpResponse2 response = HttpClient2.post(String.format("%s/v1/projects/%s/topics/%s:publish", new Object[]{"https://pubsub.googleapis.com", projectId, topic}), buildPayloadJson(list), token);
                            if (response == null) {
                                return uploadResult;
                            }
                            int statusCode = response.statusCode;
                            // A 401 drops the cached token so that a later call must obtain a new
                            // one; this upload still reports failure without deletion.
                            if (statusCode == 401) {
                                ProjectTokenStore.getInstance().removeToken(projectId);
                            } else if (statusCode == 404) {
                                // Only a NOT_FOUND 404 whose message names this project or topic
                                // marks the messages for deletion. Other 404s, and any status
                                // other than 200, leave them stored.
                                if ("NOT_FOUND".equals(response.status) && !TextUtils.isEmpty(response.message)) {
                                    if (response.message.contains(projectId) || response.message.contains(topic)) {
                                        return new UploadResult(false, true);
                                    }
                                }
                            } else if (statusCode == 200) {
                                return new UploadResult(true, false);
                            }
                            return uploadResult;
                        }
                    }
                    return uploadResult;
                }
            }
            return uploadResult;
        } catch (Exception e) {
            Logger.e("UploaderDispense", "Exception while uploading ", e);
            return uploadResult;
        }
    }

    /**
     * Disk-store counterpart of uploadPendingMessages: compresses the whole list and deletes it
     * from DiskEventStore on success or expiry.
     */
    private static void uploadGzipAndDelete(String projectId, String topic, List list) {
        if (list != null) {
            if (list.size() > 0) {
                UploadResult result = publishToPubSub(projectId, topic, groupAndCompress(list));
                Logger.d("UploaderDispense", "uploadGzipEncryptData success:" + result.success);
                if (result.success) {
                    Logger.d("UploaderDispense", "uploadGzipEncryptData deleted:" + DiskEventStore.getInstance().deleteEvents(list));
                } else if (result.shouldDelete) {
                    Logger.d("UploaderDispense", "uploadGzipEncryptData deleted:" + DiskEventStore.getInstance().deleteExpiredEvents(list));
                }
            }
        }
    }

    /**
     * Gzips the UTF-8 bytes of str and returns null on failure; finish() writes the gzip trailer
     * before toByteArray, so the bytes are complete without closing the stream first.
     */
    private static byte[] gzipCompress(String str) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gZIPOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream(str.getBytes("UTF-8").length);
            gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(str.getBytes("UTF-8"));
            gZIPOutputStream.finish();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            Logger.w("UploaderDispense", " zipData failed! " + e.toString());
            return null;
        } finally {
            IoUtils.closeQuietly(byteArrayOutputStream);
            IoUtils.closeQuietly(gZIPOutputStream);
        }
    }

    /**
     * Returns null for null content; otherwise encrypts with CryptoUtils using the Base64-decoded
     * key.
     */
    private static byte[] encryptPayload(byte[] content, String key) {
        if (content == null) {
            Logger.w("UploaderDispense", "content is null");
            return null;
        }
        return CryptoUtils.encrypt(content, Base64Util.decode(key));
    }
}
