/*
 * Keeps the hint totals in the hints table as easy, smart and crown columns. getHintCounts reads
 * them and, if the table is empty, seeds a row from ConfigLoader defaults. addHints reads the
 * totals through getHintCounts, writes the new totals back, and mirrors each added amount into
 * AppPreferences and UserDataSync.
 */
package app.dashboard4;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.integrity.ConfigLoader;

import app.sync.UserDataSync;

import com.norvotix.utils.AppPreferences;

import database.DatabaseProvider2;
import database.SqlDatabase;

public class HintStore {
    public int []getHintCounts(Context mContext) {
        int []count = new int[3];

        if (mContext == null) {
            return count;
        }

        Cursor c = null;

        // Any exception, such as a missing database, leaves count as it stood, so callers get
        // zeros or partial values instead of an error.
        try {
            SqlDatabase db = DatabaseProvider2.getDatabase(mContext);

            c = db.rawQuery("Select easyHints, smartHints, crownHints from hints");

            if (c == null) {
                return count;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Easy hints are summed over all rows, while smart and crown keep the last
                    // row's value.
                    count[0] += c.getInt(0);
                    count[1] = c.getInt(1);
                    count[2] = c.getInt(2);
                    c.moveToNext();
                }
            } else {
                // No row yet: seed the table with the default hint counts
                ConfigLoader config = new ConfigLoader();
                int[] defaults = config.getDefaultHints(mContext);

                ContentValues b = new ContentValues();
                b.put("easyHints", defaults[0]);
                b.put("smartHints", defaults[1]);
                b.put("crownHints", 0);
                db.insert("hints", null, b);
                // Returns the defaults array itself, not the row values that were just inserted.
                count = defaults;

                AppPreferences.addHintsTemp(mContext, 1, defaults[0]);
                AppPreferences.addHintsTemp(mContext, 2, defaults[1]);
            }
        } catch (Exception exp) {}

        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception exp) {}

        return count;
    }

    public void addHints(Context mContext, int easyHints, int smartHints) {
        if (mContext == null) {
            return;
        }
        try {
            SqlDatabase db = DatabaseProvider2.getDatabase(mContext);

            // When both amounts are zero, the method returns before any preference or table
            // change.
            if (easyHints == 0 && smartHints ==0) {
                return;
            }

            if (easyHints != 0) {
                AppPreferences.addHintsTemp(mContext, 1, easyHints);
            }

            if (smartHints != 0) {
                AppPreferences.addHintsTemp(mContext, 2, smartHints);
            }

            // Reading first also seeds an empty table; for example, stored totals 5, 2, 1 plus
            // easyHints 3 write 8, 2, 1.
            int []count = getHintCounts(mContext);

            ContentValues b = new ContentValues();
            b.put("easyHints", count[0] + easyHints);
            b.put("smartHints", count[1] + smartHints);
            b.put("crownHints", count[2]);

            // The update has no WHERE clause, so it overwrites every row and crown hints keep their
            // current total.
            int updCount = db.update("hints", b, null, null);
            // Inserts only when the table had no row to update.
            if (updCount == 0) {
                db.insert("hints", null, b);
            }

            // Only the added amounts are uploaded, not the new totals.
            new UserDataSync().uploadHintCounts(mContext, easyHints, smartHints);
        } catch (Exception exp) {}
    }

}
