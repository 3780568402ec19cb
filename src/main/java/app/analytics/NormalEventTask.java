/*
 * Runnable that builds a regular event with EventFactory.createEvent on a worker thread and adds
 * it to ReportManager; EventPoster.postEvent creates it.
 */
package app.analytics;

import event.EventFactory;

import report.ReportManager;

class NormalEventTask implements Runnable {

    final String eventName;
    final String eventCategory;
    final String eventKey;
    final String eventExtra;

    /**
     * Arguments are stored by position; EventPoster passes its mode and userId in as category and
     * key.
     */
    NormalEventTask(String eventName, String eventCategory, String eventKey, String eventExtra) {
        this.eventName = eventName;
        this.eventCategory = eventCategory;
        this.eventKey = eventKey;
        this.eventExtra = eventExtra;
    }

    @Override
    public void run() {
        TrackEvent event = EventFactory.createEvent(eventName, eventCategory, eventKey, eventExtra);
        ReportManager.getInstance().addEvent(event);
    }
}
