/*
 * A SQLiteOpenHelper over "messages.db" holding one table, messages, whose rows carry a package
 * name along with sender, text and time. getMessages reads the rows of one package in _id order
 * and maps each to a MessageItem.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import models.MessageItem;

/**
 * The messages the app has stored, per messenger package, in its SQLite database.
 */
public class MessageRepository extends SQLiteOpenHelper {
    public MessageRepository(Context context) {
        // Schema version 1; raising it would call onUpgrade, which leaves the table as it is.
        super(context, "messages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, pack TEXT NOT NULL, sender TEXT, text TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored messages of one package, in the order they were stored.
     */
    public List<MessageItem> getMessages(String pack) {
        List<MessageItem> messages = new ArrayList<>();
        // The column order here fixes the indexes 0 to 3 read below, with _id last.
        Cursor cursor = getReadableDatabase().query("messages", new String[]{"sender", "text", "time", "_id"},
                "pack = ?", new String[]{pack}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                messages.add(new MessageItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
        } finally {
            cursor.close();
            // Also closes the helper's database, so each call opens it anew through
            // getReadableDatabase.
            close();
        }
        return messages;
    }
}
