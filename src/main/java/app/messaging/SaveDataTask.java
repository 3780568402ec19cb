/*
 * Carries the arguments for one data write. When run, usually on a worker thread, it passes them
 * unchanged to DataWriter.write and then logs success.
 */
package app.messaging;

import app.core.Logger;

import java.util.Map;

final class SaveDataTask implements Runnable {
	final String appId;
	final String topic;
	final String eventName;
	final String packageName;
	final Map attributes;
	final boolean sync;

	SaveDataTask(String appId, String topic, String eventName, String packageName, Map attributes,
				 boolean sync) {
		this.appId = appId;
		this.topic = topic;
		this.eventName = eventName;
		this.packageName = packageName;
		this.attributes = attributes;
		this.sync = sync;
	}

	@Override
	public void run() {
		// The success log follows whenever write returns normally; the task has no failure
		// handling of its own.
		DataWriter.write(this.appId, this.topic, this.eventName, this.packageName, this.attributes, this.sync);
		Logger.debug("NetworkAccessManager", "save data successfully");
	}
}
