/*
 * Keeps one user's chat data in an SQLite file and turns it back into model objects. Every message
 * write goes through saveMessage, and every message read goes through queryMessages, which
 * rebuilds content through ChatManager. Conversation rows are keyed by type, target and line.
 * touchConversation creates and bumps these rows. getConversationList reads their keys and calls
 * getConversation for each one, which adds the newest message through getMessages. Message
 * direction and status are stored as enum ordinals, so reordering those enums changes what the
 * stored rows mean.
 */
package com.ixriza.im.client.remote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.message.MediaMessageContent;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.GroupMember;
import com.ixriza.im.client.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of one user's chats (a database per user): messages, conversations with their
 * unread counts, pins and drafts, and the users, groups and members the server told of.
 */
class ChatStore extends SQLiteOpenHelper {
    /**
     * the three placeholders must be bound in the order that args gives: type value, target, line.
     */
    private static final String CONVERSATION_WHERE = "conv_type=? AND target=? AND line=?";
    /**
     * turns a group's level extra to and from JSON for the level_extra column.
     */
    private final Gson gson = new Gson();

    ChatStore(Context context, String userId) {
        // the file sits in the app's files directory and is named after the user, so each user
        // gets a separate database at schema version 1.
        super(context, new java.io.File(context.getFilesDir(), "im_" + userId + ".db").getPath(), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the local key that messageId holds, and uid is the server's key. local keeps a
        // media file's path on the device apart from the encoded content.
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, conv_type INTEGER, target TEXT,"
                + " line INTEGER, sender TEXT, type INTEGER, content BLOB, extra TEXT, direction INTEGER, status INTEGER, time INTEGER, local TEXT)");
        // one row per conversation key, so repeated touches never duplicate a conversation.
        db.execSQL("CREATE TABLE conversation (conv_type INTEGER, target TEXT, line INTEGER, timestamp INTEGER, unread INTEGER DEFAULT 0,"
                + " top INTEGER DEFAULT 0, draft TEXT, PRIMARY KEY (conv_type, target, line))");
        db.execSQL("CREATE TABLE user (uid TEXT PRIMARY KEY, name TEXT, portrait TEXT, extra TEXT, update_dt INTEGER)");
        db.execSQL("CREATE TABLE grp (gid TEXT PRIMARY KEY, name TEXT, portrait TEXT, extra TEXT, type INTEGER, level_extra TEXT)");
        db.execSQL("CREATE TABLE member (gid TEXT, uid TEXT, alias TEXT, PRIMARY KEY (gid, uid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * gives the bind values for CONVERSATION_WHERE, with the type as its numeric value and the
     * line as text.
     */
    private static String[] args(Conversation conversation) {
        return new String[]{String.valueOf(conversation.type.getValue()), conversation.target, String.valueOf(conversation.line)};
    }

    /** stores a new message (messageId 0) or updates the stored one, and returns its id */
    long saveMessage(Message message, int contentType) {
        ContentValues values = new ContentValues();
        values.put("uid", message.messageUid);
        values.put("conv_type", message.conversation.type.getValue());
        values.put("target", message.conversation.target);
        values.put("line", message.conversation.line);
        values.put("sender", message.sender);
        values.put("type", contentType);
        // a null payload stores a NULL content blob.
        MessagePayload payload = message.content.encode();
        values.put("content", payload == null ? null : payload.binaryContent);
        values.put("extra", message.content.extra);
        // a file's copy on this device is not sent, but kept
        values.put("local", message.content instanceof MediaMessageContent ? ((MediaMessageContent) message.content).localPath : null);
        values.put("direction", message.direction.ordinal());
        values.put("status", message.status.ordinal());
        values.put("time", message.serverTime);
        SQLiteDatabase db = getWritableDatabase();
        // an id above zero marks a row that is already stored; otherwise the row is inserted and
        // its new id is written back into the message.
        if (message.messageId > 0) {
            db.update("message", values, "id=?", new String[]{String.valueOf(message.messageId)});
        } else {
            // db.insert gives -1 when the insert fails, and that -1 is then kept in the message
            // and returned.
            message.messageId = db.insert("message", null, values);
        }
        return message.messageId;
    }

    /** the stored message with the server's uid, null when there is none */
    Message getMessageByUid(long messageUid) {
        // if several rows share a uid, ordering by id with limit 1 returns the earliest stored
        // one.
        List<Message> list = queryMessages("uid=?", new String[]{String.valueOf(messageUid)}, "id", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    Message getMessage(long messageId) {
        List<Message> list = queryMessages("id=?", new String[]{String.valueOf(messageId)}, "id", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** count messages of the conversation before (or after) from (0: from the newest) in column (id or uid), oldest first */
    List<Message> getMessages(Conversation conversation, String column, long from, boolean before, int count, String withUser) {
        // column is pasted into the SQL text, so it must be a column name such as id or uid, never
        // user input.
        StringBuilder where = new StringBuilder(CONVERSATION_WHERE);
        List<String> args = new ArrayList<>(java.util.Arrays.asList(args(conversation)));
        if (from > 0) {
            where.append(" AND ").append(column).append(before ? "<?" : ">?");
            args.add(String.valueOf(from));
        }
        if (withUser != null && !withUser.isEmpty()) {
            where.append(" AND sender=?");
            args.add(withUser);
        }
        // with no start point, or when paging backwards, the query takes the rows nearest the cut
        // from the newest end and then reverses them. For example, from 100 before, count 20 reads
        // ids 99 down to 80 and returns 80 to 99. From 100 after reads 101 to 120 in ascending
        // order and needs no reversal.
        boolean newestFirst = before || from <= 0;
        List<Message> list = queryMessages(where.toString(), args.toArray(new String[0]), newestFirst ? column + " DESC" : column, String.valueOf(count));
        if (newestFirst) {
            java.util.Collections.reverse(list);
        }
        return list;
    }

    private List<Message> queryMessages(String where, String[] args, String order, String limit) {
        List<Message> list = new ArrayList<>();
        // the cursor is closed by try-with-resources even when decoding throws.
        try (Cursor c = getReadableDatabase().query("message", null, where, args, null, null, order, limit)) {
            while (c.moveToNext()) {
                Message message = new Message();
                message.messageId = c.getLong(c.getColumnIndexOrThrow("id"));
                message.messageUid = c.getLong(c.getColumnIndexOrThrow("uid"));
                message.conversation = new Conversation(Conversation.ConversationType.type(c.getInt(c.getColumnIndexOrThrow("conv_type"))),
                        c.getString(c.getColumnIndexOrThrow("target")), c.getInt(c.getColumnIndexOrThrow("line")));
                message.sender = c.getString(c.getColumnIndexOrThrow("sender"));
                MessagePayload payload = new MessagePayload();
                payload.binaryContent = c.getBlob(c.getColumnIndexOrThrow("content"));
                // the stored type number chooses the content class that ChatManager decodes the
                // blob and extra into.
                message.content = ChatManager.decodeContent(c.getInt(c.getColumnIndexOrThrow("type")), payload,
                        c.getString(c.getColumnIndexOrThrow("extra")));
                // messageExtra is parsed from the decoded content's extra, not straight from the
                // column.
                message.messageExtra = ChatManager.parseExtra(message.content.extra);
                String local = c.getString(c.getColumnIndexOrThrow("local"));
                // the path is restored only when the content decodes to media, so a NULL column
                // leaves the decoded value alone.
                if (local != null && message.content instanceof MediaMessageContent) {
                    ((MediaMessageContent) message.content).localPath = local;
                }
                // the ordinals written by saveMessage index straight into values(); a stored
                // ordinal past the enum's end throws.
                message.direction = MessageDirection.values()[c.getInt(c.getColumnIndexOrThrow("direction"))];
                message.status = MessageStatus.values()[c.getInt(c.getColumnIndexOrThrow("status"))];
                message.serverTime = c.getLong(c.getColumnIndexOrThrow("time"));
                list.add(message);
            }
        }
        return list;
    }

    void setMessageStatus(long messageId, MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        // updating an id that does not exist changes no row and does not fail.
        getWritableDatabase().update("message", values, "id=?", new String[]{String.valueOf(messageId)});
    }

    void deleteMessage(long messageId) {
        getWritableDatabase().delete("message", "id=?", new String[]{String.valueOf(messageId)});
    }

    /** drops the conversation's messages older than before (ms), keeping at least the newest keepCount when keepCount > 0 */
    void trimMessages(String target, long before, int keepCount) {
        SQLiteDatabase db = getWritableDatabase();
        // a positive keepCount ignores before and keeps the newest keepCount rows by id. With ids
        // 1 to 10 and keepCount 3, ids 1 to 7 are deleted.
        if (keepCount > 0) {
            // both the delete and its subquery match on target alone, so rows of every
            // conversation type and line with that target count toward the limit.
            db.execSQL("DELETE FROM message WHERE target=? AND id NOT IN (SELECT id FROM message WHERE target=? ORDER BY id DESC LIMIT ?)",
                    new Object[]{target, target, keepCount});
        } else {
            // otherwise only rows with a server time below before are removed.
            db.delete("message", "target=? AND time<?", new String[]{target, String.valueOf(before)});
        }
    }

    void deleteMessagesOf(Conversation conversation) {
        getWritableDatabase().delete("message", CONVERSATION_WHERE, args(conversation));
    }

    void deleteMessagesFrom(String sender) {
        // removes that sender's messages from every conversation.
        getWritableDatabase().delete("message", "sender=?", new String[]{sender});
    }

    /** the conversation as the list shows it, null when the list does not hold it */
    ConversationInfo getConversation(Conversation conversation) {
        try (Cursor c = getReadableDatabase().query("conversation", null, CONVERSATION_WHERE, args(conversation), null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            ConversationInfo info = new ConversationInfo();
            info.conversation = conversation;
            info.timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
            // the stored unread count goes into the info's unreadCount object.
            info.unreadCount.unread = c.getInt(c.getColumnIndexOrThrow("unread"));
            info.isTop = c.getInt(c.getColumnIndexOrThrow("top")) != 0;
            info.draft = c.getString(c.getColumnIndexOrThrow("draft"));
            // the last message is the row with the highest local id, fetched through the same
            // paging path with from 0 and a count of 1.
            List<Message> last = getMessages(conversation, "id", 0, true, 1, null);
            info.lastMessage = last.isEmpty() ? null : last.get(0);
            return info;
        }
    }

    /** the conversations of these types on these lines, pinned first, then the latest first */
    List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types, List<Integer> lines) {
        List<ConversationInfo> list = new ArrayList<>();
        // the sort runs in SQL, but types and lines are filtered in Java afterwards, so every row
        // is read. Each match then costs another conversation query and a message query through
        // getConversation.
        try (Cursor c = getReadableDatabase().query("conversation", new String[]{"conv_type", "target", "line"}, null, null, null, null,
                "top DESC, timestamp DESC")) {
            while (c.moveToNext()) {
                Conversation conversation = new Conversation(Conversation.ConversationType.type(c.getInt(0)), c.getString(1), c.getInt(2));
                if (types.contains(conversation.type) && lines.contains(conversation.line)) {
                    list.add(getConversation(conversation));
                }
            }
        }
        return list;
    }

    /** adds the conversation to the list if it is not there, and moves it to timestamp */
    void touchConversation(Conversation conversation, long timestamp, int addUnread) {
        SQLiteDatabase db = getWritableDatabase();
        // an existing row is left untouched here, and a new row starts with unread 0 and no pin or
        // draft.
        db.execSQL("INSERT OR IGNORE INTO conversation (conv_type, target, line, timestamp) VALUES (?, ?, ?, ?)",
                new Object[]{conversation.type.getValue(), conversation.target, conversation.line, timestamp});
        // MAX keeps the timestamp from going backwards: a stored 500 touched with 300 stays 500,
        // while unread still grows by addUnread.
        db.execSQL("UPDATE conversation SET timestamp=MAX(timestamp, ?), unread=unread+? WHERE " + CONVERSATION_WHERE,
                new Object[]{timestamp, addUnread, conversation.type.getValue(), conversation.target, conversation.line});
    }

    void updateConversation(Conversation conversation, String column, Object value) {
        ContentValues values = new ContentValues();
        // Strings and null are stored as text, and every other value must be a Number and is
        // stored as a long. For example, top with 1 pins a conversation, and a Boolean would fail
        // the cast.
        if (value instanceof String || value == null) {
            values.put(column, (String) value);
        } else {
            values.put(column, ((Number) value).longValue());
        }
        // a conversation missing from the list is not created by this update.
        getWritableDatabase().update("conversation", values, CONVERSATION_WHERE, args(conversation));
    }

    void removeConversation(Conversation conversation) {
        getWritableDatabase().delete("conversation", CONVERSATION_WHERE, args(conversation));
    }

    void saveUser(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.uid);
        values.put("name", user.name);
        values.put("portrait", user.portrait);
        values.put("extra", user.extra);
        values.put("update_dt", user.updateDt);
        // CONFLICT_REPLACE swaps the whole row for an existing uid, so fields left null on the new
        // info overwrite stored values.
        getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    UserInfo getUser(String uid) {
        try (Cursor c = getReadableDatabase().query("user", null, "uid=?", new String[]{uid}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfo user = new UserInfo();
            user.uid = uid;
            user.name = c.getString(c.getColumnIndexOrThrow("name"));
            user.portrait = c.getString(c.getColumnIndexOrThrow("portrait"));
            user.extra = c.getString(c.getColumnIndexOrThrow("extra"));
            // gameExtra is parsed from the stored extra each time a user is read.
            user.gameExtra = ChatManager.parseExtra(user.extra);
            user.updateDt = c.getLong(c.getColumnIndexOrThrow("update_dt"));
            return user;
        }
    }

    void deleteUser(String uid) {
        getWritableDatabase().delete("user", "uid=?", new String[]{uid});
    }

    void saveGroup(GroupInfo group) {
        ContentValues values = new ContentValues();
        // the group's target is its key in this table.
        values.put("gid", group.target);
        values.put("name", group.name);
        values.put("portrait", group.portrait);
        values.put("extra", group.extra);
        values.put("type", group.type.value());
        // Gson writes a null level extra as the JSON text null, which getGroup reads back as null.
        values.put("level_extra", gson.toJson(group.groupTextVoiceLevelExtra));
        getWritableDatabase().insertWithOnConflict("grp", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    GroupInfo getGroup(String gid) {
        try (Cursor c = getReadableDatabase().query("grp", null, "gid=?", new String[]{gid}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            GroupInfo group = new GroupInfo();
            group.target = gid;
            group.name = c.getString(c.getColumnIndexOrThrow("name"));
            group.portrait = c.getString(c.getColumnIndexOrThrow("portrait"));
            group.extra = c.getString(c.getColumnIndexOrThrow("extra"));
            // type is read back as an index into values().
            group.type = GroupInfo.GroupType.values()[c.getInt(c.getColumnIndexOrThrow("type"))];
            group.groupTextVoiceLevelExtra = gson.fromJson(c.getString(c.getColumnIndexOrThrow("level_extra")), GroupTextVoiceLevelExtra.class);
            return group;
        }
    }

    void saveMembers(String gid, List<GroupMember> members) {
        SQLiteDatabase db = getWritableDatabase();
        // the stored members are dropped first, so the given list replaces the whole set, and an
        // empty list clears the group.
        db.delete("member", "gid=?", new String[]{gid});
        for (GroupMember member : members) {
            ContentValues values = new ContentValues();
            values.put("gid", gid);
            values.put("uid", member.memberId);
            values.put("alias", member.alias);
            // a second member with the same uid breaks the (gid, uid) key; db.insert then returns
            // -1 and that member is not added.
            db.insert("member", null, values);
        }
    }

    List<GroupMember> getMembers(String gid) {
        List<GroupMember> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("member", null, "gid=?", new String[]{gid}, null, null, null)) {
            while (c.moveToNext()) {
                GroupMember member = new GroupMember();
                // the group id comes from the argument, while the member id and alias come from
                // each row.
                member.groupId = gid;
                member.memberId = c.getString(c.getColumnIndexOrThrow("uid"));
                member.alias = c.getString(c.getColumnIndexOrThrow("alias"));
                list.add(member);
            }
        }
        return list;
    }
}
