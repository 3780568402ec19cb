/*
 * Removes rows of the "otpubsub" table whose timestamp falls before midnight seven days ago, then
 * tells the store whether any records remain. The query, delete and count all run while holding
 * the store's dbHelper monitor, so other code synchronizing on that helper cannot reach the
 * database in between. Any exception is logged as a warning, and the cursor is closed in finally.
 */
package app.messaging;

import app.core.Logger;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

/**
 * 将一个星期前的数据删除，避免积累
 */
class RemoveObsoleteMessagesTask implements Runnable {
    final MemoryEventStore manager;

    RemoveObsoleteMessagesTask(MemoryEventStore manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Cursor c = null;
        synchronized (manager.dbHelper) {
            try
            {
                SQLiteDatabase db = manager.dbHelper.getWritableDatabase();

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());

                // Calendar is lenient, so going back seven days near New Year crosses into the
                // previous year: day 3 becomes -4 and normalizes to late December.
                cal.set(Calendar.DAY_OF_YEAR,cal.get(Calendar.DAY_OF_YEAR) - 7);
                cal.set(Calendar.HOUR_OF_DAY,0);
                cal.set(Calendar.MINUTE,0);
                cal.set(Calendar.SECOND,0);


                String [] whereArgs = {String.valueOf(cal.getTimeInMillis())};
                String []  columns = {"timestamp"};
                String where = "timestamp < ? ";

                c = db.query("otpubsub",columns,where,whereArgs,null,null,"timestamp ASC");

                // The query only checks for matches, and delete runs only when at least one row is
                // older than the cutoff.
                if(c.getCount()!=0) {
                    int count = db.delete("otpubsub", where, whereArgs);
                    Logger.debug("MessageManager", "*** deleted obsolete item count=" + count);
                }

                long remains = MemoryEventStore.getInstance().getRecordCount();
                manager.getAdvertiseObserver(remains==0);
                Logger.debug("MessageManager", "after delete obsolete record remains=" + remains);

            }
            catch (Exception e)
            {
                Logger.warn("MessageManager", "remove obsolete messages failed with "+e);
            }  finally {
                if(c!=null) {
                    try {
                        c.close();
                    } catch (Exception e) {

                    }
                }
            }

        }
    }
}
