/*
 * Polls the device's OTA state once per second after startPolling, sending message 5 on completion
 * and message 4 once the count passes 120. Because pollCount starts at 1, run 121, about 121 s
 * after start, is the one that times out.
 */
package usb.ota;

class PollTask implements Runnable {
    final OtaHandler handler;
    int pollCount;

    PollTask(OtaHandler handlr) {
        handler = handlr;
        pollCount = 1;
    }

    @Override // java.lang.Runnable
    public void run() {
        if ("OTAComplete".equals(OtaHelper.getMiChargeInfo("getHandleOtaState"))) {
            this.handler.sendUniqueMessage(5);
        } else {
            if (this.pollCount > 120) {
                this.handler.sendUniqueMessage(4);
            } else {
                // Only this branch reposts, so the task stops by itself after sending 4 or 5.
                this.handler.postDelayed(this, 1000L);
            }
        }
        this.pollCount++;
    }
}
