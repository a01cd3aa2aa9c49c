// Part of the IM server stand-in (see ImServer): the in-memory conversations, members, messages,
// profiles and each user's sync log, and the RPC operations on them. Models are JSON objects keyed by
// the client's field ids.
package com.selrovel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final int CHAT = 1;
    static final int GROUP = 2;
    static final int ROLE_MASTER = 1;
    static final int ROLE_ORDINARY = 3;

    static final class Conv {
        String id;
        int type;
        String title;
        String icon;
        JsonElement extension = JsonNull.INSTANCE;
        long tag;
        long createdAt;
        long lastModified;
        long creator;
        final Map<Long, Integer> members = new LinkedHashMap<>();
        final Map<Long, Long> top = new HashMap<>();
        final Set<Long> muted = new HashSet<>();
        final Set<Long> hidden = new HashSet<>();
        final Map<Long, JsonElement> memberExtension = new HashMap<>();
        final List<Msg> messages = new ArrayList<>();
    }

    static final class Msg {
        long id;
        String cid;
        long sender;
        int type;
        int creatorType;
        long createdAt;
        long tag;
        int recall;
        JsonElement content = JsonNull.INSTANCE;
        JsonElement extension = JsonNull.INSTANCE;
        final Set<Long> readBy = new HashSet<>();
        final Set<Long> removedFor = new HashSet<>();
        int receivers;
    }

    private final ImServer server;
    final Map<Long, String> nicks = new HashMap<>();
    private final Map<String, Conv> convs = new LinkedHashMap<>();
    private final Map<Long, Msg> messages = new HashMap<>();
    /** Each user's sync log: the data packets of the "sync" topic, item n at sequence n + 1. */
    private final Map<Long, List<JsonObject>> syncLogs = new HashMap<>();
    private long nextMessageId = 1000;
    private long nextGroupId = 1;

    Store(ImServer server) {
        this.server = server;
    }

    void setNick(long openId, String nick) {
        nicks.put(openId, nick);
    }

    void register(Map<String, ImServer.Op> ops) {
        ops.put("/r/IDLSend/send", this::send);
        ops.put("/r/IDLSend/forwardWithTransformBatch", this::forwardBatch);
        ops.put("/r/IDLMessage/listMessages", this::listMessages);
        ops.put("/r/IDLMessage/getMessageById", this::getMessageById);
        ops.put("/r/IDLMessage/recallMessage", this::recall);
        ops.put("/r/IDLMessage/removes", this::removes);
        ops.put("/r/IDLMessage/updateExtension", this::updateMessageExtension);
        ops.put("/r/IDLMessageStatus/updateToRead", this::updateToRead);
        ops.put("/r/IDLMessageStatus/updateToView", (args, me) -> null);
        ops.put("/r/IDLConversation/create", this::create);
        ops.put("/r/IDLConversation/getById", this::getById);
        ops.put("/r/IDLConversation/getByIdUnlimited", this::getById);
        ops.put("/r/IDLConversation/getByIds", this::getByIds);
        ops.put("/r/IDLConversation/listConversations", (args, me) -> list(args, me, false));
        ops.put("/r/IDLConversation/listGroup", (args, me) -> list(args, me, true));
        ops.put("/r/IDLConversation/listNewestExtV2", (args, me) -> {
            JsonObject page = new JsonObject();
            page.add("1", list(args, me, false));
            return page;
        });
        ops.put("/r/IDLConversation/addMembers", this::addMembers);
        ops.put("/r/IDLConversation/removeMembers", this::removeMembers);
        ops.put("/r/IDLConversation/listMembers", this::listMembers);
        ops.put("/r/IDLConversation/updateNotificationOff", this::updateNotificationOff);
        ops.put("/r/IDLConversation/updateTitle", this::updateTitle);
        ops.put("/r/IDLConversation/setTop", this::setTop);
        ops.put("/r/IDLConversation/hideCids", this::hide);
        ops.put("/r/IDLConversation/hides", this::hide);
        ops.put("/r/IDLConversation/quit", this::quit);
        ops.put("/r/IDLConversation/disband", this::disband);
        ops.put("/r/IDLConversation/clear", this::clear);
        ops.put("/r/IDLConversation/clearUnreadPoint", this::clearUnread);
        ops.put("/r/IDLConversation/updateExtByKeys", (args, me) -> updateExtension(args, me, true));
        ops.put("/r/IDLConversation/updateExtension", (args, me) -> updateExtension(args, me, false));
        ops.put("/r/IDLConversation/updateMemberExtension", this::updateMemberExtension);
        ops.put("/r/UserI/getUserProfileByUid", (args, me) -> profile(args.get(0).getAsLong()));
        ops.put("/r/UserI/getUserProfileByUids", this::profiles);
        ops.put("/r/Sync/getState", this::syncState);
        ops.put("/r/Sync/getDiff", this::syncDiff);
        ops.put("/r/Sync/ackDiff", (args, me) -> null);
        // Accepted and not kept: typing events, app status and settings changes (there are no settings).
        ops.put("/r/Typing/send", (args, me) -> null);
        ops.put("/r/AppStatus/switchTo", (args, me) -> null);
        ops.put("/r/CloudSettingI/getLatestSetting", (args, me) -> null);
    }

    // ---- messages ----------------------------------------------------------------------------

    /** IDLSend.send(MessageSendModel{1 localId, 2 cid, 3 type, 4 creatorType, 5 content, 6 tag, 7 ext}) -> SearchRange. */
    private JsonElement send(JsonArray args, long me) throws ImServer.ServerError {
        JsonObject model = ImServer.obj(args, 0);
        Msg msg = post(conversationToSendTo(ImServer.str(model, 2), me), me, (int) ImServer.num(model, 3, 0),
                (int) ImServer.num(model, 4, 0), ImServer.num(model, 6, 0), model.get("5"), model.get("7"));

        JsonObject range = new JsonObject();
        range.addProperty("1", msg.receivers);
        range.addProperty("2", msg.receivers);
        JsonObject result = new JsonObject();
        result.addProperty("1", msg.id);
        result.addProperty("2", msg.createdAt);
        result.add("3", range);
        return result;
    }

    /**
     * IDLSend.forwardWithTransformBatch([ShareMessage{1 localId, 2 messageId, 3 to cid, 4 nick}]) -> the new
     * messages' envelopes: each message the sender can see is sent again, as is, to the conversation.
     */
    private JsonElement forwardBatch(JsonArray args, long me) throws ImServer.ServerError {
        JsonArray result = new JsonArray();
        for (JsonElement each : args.get(0).getAsJsonArray()) {
            JsonObject share = each.getAsJsonObject();
            Msg original = message(ImServer.num(share, 2, 0), me);
            Conv conv = conversationToSendTo(ImServer.str(share, 3), me);
            result.add(envelope(post(conv, me, original.type, original.creatorType, original.tag, original.content,
                    original.extension), me));
        }
        return result;
    }

    /** A new message of the sender in the conversation, logged for its other members. */
    private Msg post(Conv conv, long me, int type, int creatorType, long tag, JsonElement content, JsonElement extension) {
        Msg msg = new Msg();
        msg.id = ++nextMessageId;
        msg.cid = conv.id;
        msg.sender = me;
        msg.type = type;
        msg.creatorType = creatorType;
        msg.createdAt = Math.max(System.currentTimeMillis(), conv.lastModified + 1);
        msg.tag = tag;
        msg.content = orNull(content);
        msg.extension = orNull(extension);
        msg.receivers = conv.members.size() - 1;
        msg.readBy.add(me);
        conv.messages.add(msg);
        conv.lastModified = msg.createdAt;
        conv.hidden.clear();
        messages.put(msg.id, msg);
        for (Long member : conv.members.keySet()) {
            if (member != me) {
                log(member, 1000, envelope(msg, member));
            }
        }
        return msg;
    }

    /** An existing conversation of the sender, or the one-to-one chat "a:b" made on its first message. */
    private Conv conversationToSendTo(String cid, long me) throws ImServer.ServerError {
        if (ImServer.isEmpty(cid)) {
            throw new ImServer.ServerError("101002", "conversation id is empty");
        }
        Conv conv = convs.get(cid);
        if (conv == null) {
            String[] ids = cid.split(":");
            long a;
            long b;
            try {
                a = Long.parseLong(ids[0]);
                b = ids.length == 2 ? Long.parseLong(ids[1]) : 0;
            } catch (NumberFormatException e) {
                throw new ImServer.ServerError("130002", "no such conversation " + cid);
            }
            if (ids.length != 2 || (a != me && b != me)) {
                throw new ImServer.ServerError("130002", "no such conversation " + cid);
            }
            conv = new Conv();
            conv.id = cid;
            conv.type = CHAT;
            conv.createdAt = conv.lastModified = System.currentTimeMillis();
            conv.creator = me;
            conv.members.put(a, ROLE_ORDINARY);
            conv.members.put(b, ROLE_ORDINARY);
            convs.put(cid, conv);
        }
        if (!conv.members.containsKey(me)) {
            throw new ImServer.ServerError("130001", "not a member of " + cid);
        }
        return conv;
    }

    /** IDLMessage.listMessages(cid, offset, cursor, limit): newer than cursor when offset, else older; oldest first. */
    private JsonElement listMessages(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = member(args.get(0).getAsString(), me);
        boolean newer = args.get(1).getAsBoolean();
        long cursor = args.get(2).getAsLong();
        int limit = args.get(3).getAsInt();
        List<Msg> picked = new ArrayList<>();
        for (Msg m : conv.messages) {
            if (!m.removedFor.contains(me) && (newer ? m.createdAt > cursor : m.createdAt < cursor)) {
                picked.add(m);
            }
        }
        if (picked.size() > limit) {
            picked = newer ? picked.subList(0, limit) : picked.subList(picked.size() - limit, picked.size());
        }
        JsonArray list = new JsonArray();
        for (Msg m : picked) {
            list.add(envelope(m, me));
        }
        return list;
    }

    private JsonElement getMessageById(JsonArray args, long me) throws ImServer.ServerError {
        Msg m = message(args.get(0).getAsLong(), me);
        return envelope(m, me);
    }

    private JsonElement recall(JsonArray args, long me) throws ImServer.ServerError {
        Msg m = message(args.get(0).getAsLong(), me);
        if (m.sender != me) {
            throw new ImServer.ServerError("130010", "only the sender can recall a message");
        }
        m.recall = 1;
        return null;
    }

    private JsonElement removes(JsonArray args, long me) throws ImServer.ServerError {
        for (JsonElement id : args.get(0).getAsJsonArray()) {
            message(id.getAsLong(), me).removedFor.add(me);
        }
        return null;
    }

    private JsonElement updateMessageExtension(JsonArray args, long me) throws ImServer.ServerError {
        Msg m = message(args.get(0).getAsLong(), me);
        JsonObject merged = m.extension.isJsonObject() ? m.extension.getAsJsonObject().deepCopy() : new JsonObject();
        JsonElement add = args.get(1);
        if (add.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : add.getAsJsonObject().entrySet()) {
                merged.add(e.getKey(), e.getValue());
            }
        }
        m.extension = merged;
        return null;
    }

    private JsonElement updateToRead(JsonArray args, long me) throws ImServer.ServerError {
        for (JsonElement id : args.get(0).getAsJsonArray()) {
            Msg m = messages.get(id.getAsLong());
            if (m != null && convs.get(m.cid).members.containsKey(me)) {
                m.readBy.add(me);
            }
        }
        return null;
    }

    private Msg message(long id, long me) throws ImServer.ServerError {
        Msg m = messages.get(id);
        if (m == null || !convs.get(m.cid).members.containsKey(me)) {
            throw new ImServer.ServerError("130003", "no such message " + id);
        }
        return m;
    }

    /** MessageEnvelope{1 MessageInfo, 2 {1 read level}, 3 {1 unread, 2 receivers}}. */
    private JsonObject envelope(Msg m, long me) {
        JsonObject sender = new JsonObject();
        sender.addProperty("1", m.sender);
        sender.addProperty("2", 0);
        JsonObject info = new JsonObject();
        info.addProperty("1", m.id);
        info.addProperty("2", m.cid);
        info.add("3", sender);
        info.addProperty("4", m.type);
        info.addProperty("5", m.creatorType);
        info.addProperty("6", m.createdAt);
        info.add("7", m.content);
        info.addProperty("8", m.tag);
        info.add("9", m.extension);
        info.addProperty("10", m.createdAt);
        info.addProperty("12", m.recall);
        JsonObject read = new JsonObject();
        read.addProperty("1", m.readBy.contains(me) ? 1 : 0);
        JsonObject counts = new JsonObject();
        counts.addProperty("1", m.receivers + 1 - m.readBy.size());
        counts.addProperty("2", m.receivers);
        JsonObject envelope = new JsonObject();
        envelope.add("1", info);
        envelope.add("2", read);
        envelope.add("3", counts);
        return envelope;
    }

    // ---- conversations -----------------------------------------------------------------------

    /** IDLConversation.create(ConversationDetail{1 openIds, 2 title, 3 icon, 4 ext, 5 tag, 6 type}, info) -> cid. */
    private JsonElement create(JsonArray args, long me) throws ImServer.ServerError {
        JsonObject detail = ImServer.obj(args, 0);
        JsonElement ids = detail.get("1");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new ImServer.ServerError("101002", "members are required");
        }
        int type = (int) ImServer.num(detail, 6, GROUP);
        Conv conv = new Conv();
        if (type == CHAT) {
            long peer = ids.getAsJsonArray().get(0).getAsLong();
            conv.id = Math.min(me, peer) + ":" + Math.max(me, peer);
            if (convs.containsKey(conv.id)) {
                return new com.google.gson.JsonPrimitive(conv.id);
            }
        } else {
            conv.id = String.valueOf(nextGroupId++);
        }
        conv.type = type;
        conv.title = ImServer.str(detail, 2);
        conv.icon = ImServer.str(detail, 3);
        conv.extension = orNull(detail.get("4"));
        conv.tag = ImServer.num(detail, 5, 0);
        conv.createdAt = conv.lastModified = System.currentTimeMillis();
        conv.creator = me;
        conv.members.put(me, type == CHAT ? ROLE_ORDINARY : ROLE_MASTER);
        for (JsonElement id : ids.getAsJsonArray()) {
            conv.members.putIfAbsent(id.getAsLong(), ROLE_ORDINARY);
        }
        convs.put(conv.id, conv);
        return new com.google.gson.JsonPrimitive(conv.id);
    }

    private JsonElement getById(JsonArray args, long me) throws ImServer.ServerError {
        return chatItem(member(args.get(0).getAsString(), me), me);
    }

    private JsonElement getByIds(JsonArray args, long me) {
        JsonArray list = new JsonArray();
        for (JsonElement id : args.get(0).getAsJsonArray()) {
            Conv conv = convs.get(id.getAsString());
            if (conv != null && conv.members.containsKey(me)) {
                list.add(chatItem(conv, me));
            }
        }
        return list;
    }

    /** The user's visible conversations by last change, newest first, older than cursor when it is set. */
    private JsonArray list(JsonArray args, long me, boolean groupsOnly) {
        long cursor = ImServer.arg(args, 0).isJsonNull() ? 0 : args.get(0).getAsLong();
        int count = args.get(1).getAsInt();
        List<Conv> mine = new ArrayList<>();
        for (Conv conv : convs.values()) {
            if (conv.members.containsKey(me) && !conv.hidden.contains(me)
                    && (!groupsOnly || conv.type == GROUP)
                    && (cursor <= 0 || conv.lastModified < cursor)) {
                mine.add(conv);
            }
        }
        mine.sort(Comparator.comparingLong((Conv c) -> c.lastModified).reversed());
        JsonArray list = new JsonArray();
        for (Conv conv : mine.subList(0, Math.min(count, mine.size()))) {
            list.add(chatItem(conv, me));
        }
        return list;
    }

    /** ChatItem{1 ChatInfo, 2 [latest message envelope]}. */
    private JsonObject chatItem(Conv conv, long me) {
        JsonObject chat = new JsonObject();
        chat.addProperty("1", conv.id);
        chat.addProperty("2", conv.type);
        chat.addProperty("3", conv.hidden.contains(me) ? 4 : 0);
        chat.addProperty("4", conv.title);
        chat.addProperty("5", conv.icon);
        chat.add("6", conv.extension);
        chat.addProperty("7", conv.createdAt);
        chat.add("8", conv.memberExtension.getOrDefault(me, JsonNull.INSTANCE));
        chat.addProperty("10", conv.lastModified);
        chat.addProperty("11", conv.tag);
        int unread = 0;
        Msg latest = null;
        for (Msg m : conv.messages) {
            if (!m.removedFor.contains(me)) {
                latest = m;
                if (!m.readBy.contains(me)) {
                    unread++;
                }
            }
        }
        chat.addProperty("12", unread);
        chat.addProperty("13", String.valueOf(conv.creator));
        chat.addProperty("20", conv.muted.contains(me) ? 1 : 0);
        chat.addProperty("21", conv.top.getOrDefault(me, 0L) > 0 ? 1 : 0);
        JsonArray ids = new JsonArray();
        for (Long id : conv.members.keySet()) {
            ids.add(id);
        }
        chat.add("23", ids);
        JsonArray latestList = new JsonArray();
        if (latest != null) {
            latestList.add(envelope(latest, me));
        }
        JsonObject item = new JsonObject();
        item.add("1", chat);
        item.add("2", latestList);
        return item;
    }

    private JsonElement addMembers(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = group(args.get(0).getAsString(), me);
        JsonArray added = new JsonArray();
        for (JsonElement id : args.get(1).getAsJsonArray()) {
            if (conv.members.putIfAbsent(id.getAsLong(), ROLE_ORDINARY) == null) {
                added.add(id.getAsLong());
            }
        }
        conv.lastModified = System.currentTimeMillis();
        return added;
    }

    private JsonElement removeMembers(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = group(args.get(0).getAsString(), me);
        if (conv.members.get(me) != ROLE_MASTER) {
            throw new ImServer.ServerError("130005", "only the owner removes members");
        }
        JsonArray removed = new JsonArray();
        for (JsonElement id : args.get(1).getAsJsonArray()) {
            if (id.getAsLong() != me && conv.members.remove(id.getAsLong()) != null) {
                removed.add(id.getAsLong());
            }
        }
        conv.lastModified = System.currentTimeMillis();
        return removed;
    }

    /** listMembers(cid, page, pageSize) -> [MemberRecord{1 {1 openId, 2 version}, 2 role}]. */
    private JsonElement listMembers(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = member(args.get(0).getAsString(), me);
        int page = args.get(1).getAsInt();
        int size = args.get(2).getAsInt();
        List<Map.Entry<Long, Integer>> all = new ArrayList<>(conv.members.entrySet());
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, page) * size; i < all.size() && i < (Math.max(0, page) + 1) * size; i++) {
            JsonObject cursor = new JsonObject();
            cursor.addProperty("1", all.get(i).getKey());
            cursor.addProperty("2", 0);
            JsonObject record = new JsonObject();
            record.add("1", cursor);
            record.addProperty("2", all.get(i).getValue());
            list.add(record);
        }
        return list;
    }

    private JsonElement updateNotificationOff(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = member(args.get(0).getAsString(), me);
        if (args.get(1).getAsInt() != 0) {
            conv.muted.add(me);
        } else {
            conv.muted.remove(me);
        }
        return null;
    }

    private JsonElement updateTitle(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = group(args.get(0).getAsString(), me);
        conv.title = args.get(1).isJsonNull() ? null : args.get(1).getAsString();
        conv.lastModified = System.currentTimeMillis();
        return null;
    }

    /** setTop(cid, top) -> the pin time (0 when unpinned). */
    private JsonElement setTop(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = member(args.get(0).getAsString(), me);
        long top = args.get(1).getAsBoolean() ? System.currentTimeMillis() : 0L;
        conv.top.put(me, top);
        return new com.google.gson.JsonPrimitive(top);
    }

    private JsonElement hide(JsonArray args, long me) throws ImServer.ServerError {
        for (JsonElement id : args.get(0).getAsJsonArray()) {
            member(id.getAsString(), me).hidden.add(me);
        }
        return null;
    }

    private JsonElement quit(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = group(args.get(0).getAsString(), me);
        conv.members.remove(me);
        return null;
    }

    /** Only the owner disbands a group; it then has no members. */
    private JsonElement disband(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = group(args.get(0).getAsString(), me);
        if (conv.members.get(me) != ROLE_MASTER) {
            throw new ImServer.ServerError("130005", "only the owner disbands a group");
        }
        conv.members.clear();
        return null;
    }

    /** Clears the conversation's messages for the caller only. */
    private JsonElement clear(JsonArray args, long me) throws ImServer.ServerError {
        for (Msg m : member(args.get(0).getAsString(), me).messages) {
            m.removedFor.add(me);
        }
        return null;
    }

    private JsonElement clearUnread(JsonArray args, long me) throws ImServer.ServerError {
        for (Msg m : member(args.get(0).getAsString(), me).messages) {
            m.readBy.add(me);
        }
        return null;
    }

    /** The conversation's extension: merged by key, or replaced. */
    private JsonElement updateExtension(JsonArray args, long me, boolean byKeys) throws ImServer.ServerError {
        Conv conv = member(args.get(0).getAsString(), me);
        JsonElement add = ImServer.arg(args, 1);
        if (byKeys && conv.extension.isJsonObject() && add.isJsonObject()) {
            JsonObject merged = conv.extension.getAsJsonObject().deepCopy();
            for (Map.Entry<String, JsonElement> e : add.getAsJsonObject().entrySet()) {
                merged.add(e.getKey(), e.getValue());
            }
            add = merged;
        }
        conv.extension = add;
        conv.lastModified = System.currentTimeMillis();
        return null;
    }

    /** The private extension of the listed members (the client sends only its own open id). */
    private JsonElement updateMemberExtension(JsonArray args, long me) throws ImServer.ServerError {
        Conv conv = member(args.get(0).getAsString(), me);
        for (JsonElement id : args.get(1).getAsJsonArray()) {
            if (conv.members.containsKey(id.getAsLong())) {
                conv.memberExtension.put(id.getAsLong(), ImServer.arg(args, 2));
            }
        }
        return null;
    }

    private Conv member(String cid, long me) throws ImServer.ServerError {
        Conv conv = convs.get(cid);
        if (conv == null || !conv.members.containsKey(me)) {
            throw new ImServer.ServerError("130002", "no such conversation " + cid);
        }
        return conv;
    }

    private Conv group(String cid, long me) throws ImServer.ServerError {
        Conv conv = member(cid, me);
        if (conv.type != GROUP) {
            throw new ImServer.ServerError("101002", "not a group " + cid);
        }
        return conv;
    }

    // ---- users -------------------------------------------------------------------------------

    /** UserModel{1 openId, 2 nickname, 10 active, 11 version}; unknown users have no nickname. */
    private JsonObject profile(long openId) {
        JsonObject record = new JsonObject();
        record.addProperty("1", openId);
        record.addProperty("2", nicks.get(openId));
        record.addProperty("10", nicks.containsKey(openId));
        record.addProperty("11", 1);
        return record;
    }

    private JsonElement profiles(JsonArray args, long me) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement id : args.get(0).getAsJsonArray()) {
            ids.add(id.getAsLong());
        }
        JsonArray items = new JsonArray();
        for (Long id : ids) {
            items.add(profile(id));
        }
        JsonObject page = new JsonObject();
        page.add("1", items);
        page.addProperty("3", ids.size());
        return page;
    }

    // ---- sync --------------------------------------------------------------------------------

    /** Logs a data packet {1 code, 2 model bytes} for the user and pushes it to the user's connections. */
    private void log(long openId, int code, JsonObject model) {
        JsonArray data = new JsonArray();
        for (byte b : ImServer.bytes(model)) {
            data.add(b);
        }
        JsonObject packet = new JsonObject();
        packet.addProperty("1", code);
        packet.add("2", data);
        syncLogs.computeIfAbsent(openId, id -> new ArrayList<>()).add(packet);
        pushNewest(openId);
    }

    /** SyncEnvelope{1 diff}: the "sync" push. */
    private static JsonObject envelope(JsonObject diff) {
        JsonObject envelope = new JsonObject();
        envelope.add("1", diff);
        return envelope;
    }

    /**
     * SyncStatusPayload{1 start, 2 end, 3 server time, 4 pts, 5 has more, 6 packets, 7 high pts, 8 time}
     * of the log's items from index from on; pts and high pts are the log's last sequence.
     */
    private static JsonObject diff(List<JsonObject> log, int from) {
        JsonArray items = new JsonArray();
        for (JsonObject packet : log.subList(Math.max(0, from), log.size())) {
            items.add(packet);
        }
        long end = log.size();
        JsonObject diff = new JsonObject();
        diff.addProperty("1", items.size() == 0 ? end : from + 1L);
        diff.addProperty("2", end);
        diff.addProperty("3", System.currentTimeMillis());
        diff.addProperty("4", end);
        diff.addProperty("5", false);
        diff.add("6", items);
        diff.addProperty("7", end);
        diff.addProperty("8", System.currentTimeMillis());
        return diff;
    }

    /**
     * Pushes the user's newest log item (also on a connection's registration: a client that lacks
     * earlier items finds the gap before it and fetches the diff).
     */
    void pushNewest(long openId) {
        List<JsonObject> log = syncLogs.get(openId);
        if (log != null && !log.isEmpty()) {
            server.push(openId, "sync", envelope(diff(log, log.size() - 1)));
        }
    }

    /** TopicSyncPayload{1 pts, 2 seq, 3 server time, 4 high pts, 5 token, 6 topic}: the user's log state. */
    private JsonElement syncState(JsonArray args, long me) {
        JsonObject state = ImServer.obj(args, 0).deepCopy();
        long end = syncLogs.getOrDefault(me, new ArrayList<>()).size();
        state.addProperty("1", end);
        state.addProperty("2", end);
        state.addProperty("3", System.currentTimeMillis());
        state.addProperty("4", end);
        return state;
    }

    /** The log's items after the client's sequence (TopicSyncPayload field 2). */
    private JsonElement syncDiff(JsonArray args, long me) {
        long seq = ImServer.num(ImServer.obj(args, 0), 2, 0);
        List<JsonObject> log = syncLogs.getOrDefault(me, new ArrayList<>());
        return diff(log, (int) Math.min(seq, log.size()));
    }

    private static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e;
    }
}
