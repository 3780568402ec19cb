/*
 * Adds region details to the event parameters, hands the event to the store, then starts an
 * upload. The params map is changed in place, so the caller's map gains the added keys. A null map
 * skips this step, but the event is still stored. Any exception, including one from the upload
 * trigger, is only logged.
 */
package app.messaging;

import app.core.EuCountries;
import app.core.Logger;
import app.core.RegionProvider;
import upload.engine.UploadEngine;

import android.text.TextUtils;

import java.util.Map;

/**
 * 添加埋点信息
 * 主要是对countryTag的处理
 */

class TrackMessageTask implements Runnable {
    final MemoryEventStore manager;
    final Map params;
    final String category;
    final String action;
    final String label;
    final boolean flush;

    TrackMessageTask(MemoryEventStore manager, Map params, String category, String action, String label, boolean flush) {
        this.manager = manager;
        this.params = params;
        this.category = category;
        this.action = action;
        this.label = label;
        this.flush = flush;
    }

    @Override
    public void run() {
        try {
            if(params != null) {
                String firstCountryTag = RegionProvider.getRegion();
                // Region and area values supplied by the caller are kept, and only missing ones
                // are filled. The region is put even when the provider returns null or an empty
                // string.
                if(params.get("region")==null) {
                    params.put("region", firstCountryTag);
                }

                if(params.get("area") == null) {

                    // Area becomes "EU" only for a non-empty tag whose upper-case form is in
                    // EuCountries.countryCodes; otherwise it stays absent.
                    if(!TextUtils.isEmpty(firstCountryTag) && EuCountries.countryCodes.contains(firstCountryTag.toUpperCase())) {
                        params.put("area","EU");
                    }
                }
            }

            manager.storeTrackMessage(category, action, label, params, flush);

            // Start the upload after we track the new message
            UploadEngine.getInstance().triggerUpload(false);

        } catch (Exception e) {
            Logger.error("MessageManager", "EventManager.addTrackMessage exception: ", e);
        }
    }


}
