/*
 * Runnable that builds a background event from four strings on a worker thread and adds it to
 * ReportManager; EventPoster.postBackgroundEvent creates it.
 */
package app.analytics;

import event.EventFactory;

import report.ReportManager;

class BackgroundEventTask implements Runnable {

    final String eventName;
    final String eventCategory;
    final String eventKey;
    final String eventExtra;

    BackgroundEventTask(String eventName, String eventCategory, String eventKey, String eventExtra) {
        this.eventName = eventName;
        this.eventCategory = eventCategory;
        this.eventKey = eventKey;
        this.eventExtra = eventExtra;
    }

    @Override
    public void run() {
        // Unlike NormalEventTask, which calls createEvent, this uses createBackgroundEvent.
        TrackEvent event = EventFactory.createBackgroundEvent(eventName, eventCategory, eventKey, eventExtra);
        ReportManager.getInstance().addEvent(event);
    }
}
