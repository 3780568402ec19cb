/*
 * Drives the lock facade end to end in Robolectric, with two requesters asking for the same named
 * lock. The first is granted it, and the second is denied while the holder refuses to give it up.
 * The second gets it once the first releases. The callbacks and the status listener add strings to
 * thread-safe lists, because grants and denials may arrive on other threads, and the test polls
 * those lists instead of relying on when the callbacks run.
 */
package com.drariro.kit.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A lock is acquired and released through LockProviderFacade; the holders'
 * callbacks and the status listener hear of each grant.
 */
@RunWith(RobolectricTestRunner.class)
public class LockProviderFacadeTest {

    /**
     * Polls every 10 ms for up to 5 s and returns quietly on timeout, so a missing event shows up
     * as the next assertion failing rather than as an exception here.
     */
    private static void await(List<String> events, int size) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (events.size() < size && System.nanoTime() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * agree is the holder's fixed answer when it is asked to give the lock up. tether is built
     * with false, so it keeps the lock against cast.
     */
    private static DrariRoLockCallback recorder(List<String> events, String who, boolean agree) {
        return new DrariRoLockCallback() {
            @Override
            public void onLockGranted(String uri, String tag) {
                events.add(who + " granted");
            }

            @Override
            public void onLockRevoked(String uri, String tag) {
                events.add(who + " revoked");
            }

            @Override
            public void onRequestLockDenied(String uri, String tag) {
                events.add(who + " denied");
            }

            @Override
            public boolean onAcceptUnlock(String uri, String tag, String holderTag) {
                // Ignores the uri and both tags, and returns the answer fixed when the recorder
                // was made.
                return agree;
            }
        };
    }

    @Test
    public void acquiresRefusesAndReleases() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new CopyOnWriteArrayList<>();
        List<String> status = new CopyOnWriteArrayList<>();

        DrariRoLock tether = LockProviderFacade.requireLock(context, LockProvider.P2P_LOCK_NAME, "tether",
                recorder(events, "tether", false));
        tether.setWeakLockStatusListener((lockName, tag, instanceId, holder) -> status.add(tag + " sees " + holder));
        // The test relies on two results: 0 here for a granted request, and 1 below for a denied
        // one.
        assertEquals(0, tether.requestLock(1000));
        await(events, 1);
        await(status, 1);
        assertEquals(List.of("tether granted"), events);
        assertEquals(List.of("tether sees tether"), status);
        assertEquals("tether", tether.getCurrentLockHolder().tag());

        // The holder refuses to give the lock up, so a second requester is denied.
        DrariRoLock cast = LockProviderFacade.requireLock(context, LockProvider.P2P_LOCK_NAME, "cast",
                recorder(events, "cast", true));
        // cast's own agree flag is true, but it only matters while cast is the holder; here
        // tether's false decides.
        assertEquals(1, cast.requestLock(1000));
        await(events, 2);
        assertEquals("cast denied", events.get(1));

        // Once released, the lock is free for the next requester.
        assertEquals(0, tether.release());
        assertTrue(tether.isReleased());
        // events is checked by index, so the order "tether granted", "cast denied", "cast granted"
        // is part of what is asserted.
        assertEquals(0, cast.requestLock(1000));
        await(events, 3);
        assertEquals("cast granted", events.get(2));
        // The lock is looked up again by lock name and tag, so this checks the holder seen through
        // the facade rather than through the cast object.
        assertEquals("cast", LockProviderFacade.getLock(LockProvider.P2P_LOCK_NAME, "cast").getCurrentLockHolder().tag());
    }
}
