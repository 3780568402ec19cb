/*
 * Holds one synced record in public final fields and gives it value equality over all eight of
 * them. equals and hashCode build the same ordered list, turning content and assets into text
 * first. As a result, two records whose JSON text and asset strings match compare equal and hash
 * alike even when they are distinct objects. Changing a field's type or text form changes which
 * records count as equal.
 */
package com.xiaomi.opensdk.pdc;

import java.util.Arrays;

import org.json.JSONObject;

public class SyncRecord {
    /**
     * May be null, and toString then prints no assets instead of asset entries.
     */
    public final SyncAssets.SyncAsset[] assets;
    public final JSONObject content;
    public final long eTag;
    public final String id;
    public final String parentId;
    public final Constants.RecordStatus status;
    public final String type;
    public final String uniqueKey;

    /**
     * Stores every argument as given, with no null checks, so any field except eTag may be null.
     */
    public SyncRecord(long eTag, String id, String uniqueKey, String parentId, String type, JSONObject content, SyncAssets.SyncAsset[] assets, Constants.RecordStatus status) {
        this.eTag = eTag;
        this.id = id;
        this.uniqueKey = uniqueKey;
        this.parentId = parentId;
        this.type = type;
        this.content = content;
        this.assets = assets;
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) is false without reaching the field
        // comparison.
        if (!(obj instanceof SyncRecord)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Compares the eight fields in this fixed order, content and assets by their text, and a
        // null field matches only null. The list must stay the same as in hashCode.
        return Arrays.asList(new Object[]{Long.valueOf(this.eTag), this.id, this.uniqueKey, this.parentId, this.type, String.valueOf(this.content), Arrays.toString(this.assets), this.status}).equals(Arrays.asList(new Object[]{Long.valueOf(((SyncRecord) obj).eTag), ((SyncRecord) obj).id, ((SyncRecord) obj).uniqueKey, ((SyncRecord) obj).parentId, ((SyncRecord) obj).type, String.valueOf(((SyncRecord) obj).content), Arrays.toString(((SyncRecord) obj).assets), ((SyncRecord) obj).status}));
    }

    @Override
    public int hashCode() {
        // eTag is boxed as a Long, and content and assets hash through their text, matching the
        // values equals compares.
        return Arrays.asList(new Object[]{Long.valueOf(this.eTag), this.id, this.uniqueKey, this.parentId, this.type, String.valueOf(this.content), Arrays.toString(this.assets), this.status}).hashCode();
    }

    @Override
    public String toString() {
        // Example: eTag 3, id a and all other fields null give eTag=3; id=a; uniqueKey=null;
        // parentId=null; type=null; status=null; content=null; no assets.
        StringBuilder ret = new StringBuilder();
        ret.append("eTag=");
        ret.append(this.eTag);
        ret.append("; ");
        ret.append("id=");
        ret.append(this.id);
        ret.append("; ");
        ret.append("uniqueKey=");
        ret.append(this.uniqueKey);
        ret.append("; ");
        ret.append("parentId=");
        ret.append(this.parentId);
        ret.append("; ");
        ret.append("type=");
        ret.append(this.type);
        ret.append("; ");
        ret.append("status=");
        ret.append(this.status);
        ret.append("; ");
        ret.append("content=");
        ret.append(this.content);
        // Each asset adds its own asset= entry; an empty array adds nothing after content.
        if (this.assets != null) {
            for (SyncAssets.SyncAsset asset : this.assets) {
                ret.append("; ");
                ret.append("asset=");
                ret.append(asset);
            }
        } else {
            ret.append("; no assets");
        }
        return ret.toString();
    }
}
