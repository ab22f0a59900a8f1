package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in API server's mail: letters between members and ladies kept in memory. A member sees
 * the ladies' letters to her in the inbox and her own in the outbox (they are also in the lady's
 * inbox); trashed ones of both in the trash. Lists are ordered by the filter (the app's sort key
 * of that folder) and paged by skip and limit.
 */
public class StubLetters {
    public static final class Mail {
        public final long id;
        final long memberId;
        final JsonObject lady;
        final boolean byMember;
        final long date;
        final String subject;
        public final String body;
        volatile boolean read;
        volatile boolean trashed;
        volatile boolean removed;
        /** "letter", or a system letter's type such as "system:lady-birthday". */
        volatile String type = "letter";

        Mail(long id, long memberId, JsonObject lady, boolean byMember, long date, String subject, String body) {
            this.id = id;
            this.memberId = memberId;
            this.lady = lady;
            this.byMember = byMember;
            this.date = date;
            this.subject = subject;
            this.body = body;
            this.read = byMember;
        }

        long ladyId() {
            return lady.get("id").getAsLong();
        }

        JsonObject json() {
            final JsonObject letter = new JsonObject();
            letter.addProperty("id", id);
            letter.add("lady", lady);
            final JsonObject from = new JsonObject();
            from.addProperty("id", byMember ? memberId : ladyId());
            letter.add("from", from);
            letter.addProperty("date", date);
            letter.addProperty("type", type);
            letter.addProperty("tag", trashed ? "trash" : byMember ? "outbox" : "inbox");
            letter.addProperty("subject", subject);
            letter.addProperty("body", body);
            letter.addProperty("read", read);
            return letter;
        }
    }

    private static final Comparator<Mail> NEWEST = (a, b) -> Long.compare(b.date, a.date);
    private static final Comparator<Mail> NAME = Comparator.comparing(mail -> mail.lady.get("name").getAsString());
    private static final Comparator<Mail> AGE = Comparator.comparingInt(mail -> mail.lady.get("age").getAsInt());

    private final List<Mail> _mails = new CopyOnWriteArrayList<>();
    private final AtomicLong _ids = new AtomicLong(700000);

    StubLetters(StubApiServer server) {
        server.route("GET", "/mail/(inbox|outbox|trash)", call -> {
            final StubApiServer.Member member = call.member();
            if (member == null) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            final String folder = call.path.group(1);
            final List<Mail> found = new ArrayList<>();
            for (Mail mail : _mails) {
                if (mail.memberId == member.id && !mail.removed && (folder.equals("trash") ? mail.trashed
                        : !mail.trashed && mail.byMember == folder.equals("outbox"))) {
                    found.add(mail);
                }
            }
            found.sort(order(folder.equals("inbox"), call.query.getOrDefault("filter", "")));
            final int skip = Integer.parseInt(call.query.getOrDefault("skip", "0"));
            final int limit = Integer.parseInt(call.query.getOrDefault("limit", "20"));
            final JsonArray page = new JsonArray();
            for (Mail mail : found.subList(Math.min(skip, found.size()), Math.min(skip + limit, found.size()))) {
                page.add(mail.json());
            }
            return StubApiServer.Reply.json(200, page);
        });
        server.route("GET", "/mail/unread", call -> {
            final StubApiServer.Member member = call.member();
            if (member == null) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            final JsonArray unread = new JsonArray();
            for (Mail mail : _mails) {
                if (mail.memberId == member.id && !mail.byMember && !mail.read && !mail.trashed && !mail.removed) {
                    final JsonObject notification = new JsonObject();
                    notification.addProperty("letter-id", mail.id);
                    unread.add(notification);
                }
            }
            return StubApiServer.Reply.json(200, unread);
        });
        server.route("POST", "/mail/(\\d+)/trash", call -> change(call, false));
        server.route("DELETE", "/mail/(\\d+)", call -> change(call, true));
    }

    /** A lady's card as letters carry it. */
    public static JsonObject lady(long id, String name, int age) {
        final JsonObject lady = new JsonObject();
        lady.addProperty("id", id);
        lady.addProperty("public-id", id);
        lady.addProperty("name", name);
        lady.addProperty("age", age);
        return lady;
    }

    /** Stores a lady's (unread) letter to the member; returns its id. */
    public long fromLady(StubApiServer.Member member, JsonObject lady, String subject, String body, long date) {
        final Mail mail = new Mail(_ids.incrementAndGet(), member.id, lady, false, date, subject, body);
        _mails.add(mail);
        return mail.id;
    }

    /**
     * Stores the member's letter to the lady (a reply when parentId is a letter's id); the lady's
     * card is taken from her earlier letters.
     */
    public Mail send(StubApiServer.Member member, long ladyId, long parentId, String body) {
        JsonObject lady = lady(ladyId, "", 0);
        String subject = "";
        for (Mail mail : _mails) {
            if (mail.ladyId() == ladyId) {
                lady = mail.lady;
            }
            if (mail.id == parentId) {
                subject = "Re: " + mail.subject;
            }
        }
        final Mail mail = new Mail(_ids.incrementAndGet(), member.id, lady, true, System.currentTimeMillis(), subject, body);
        _mails.add(mail);
        return mail;
    }

    /** The member's letters to the lady. */
    public List<Mail> ladyInbox(long ladyId) {
        final List<Mail> inbox = new ArrayList<>();
        for (Mail mail : _mails) {
            if (mail.byMember && mail.ladyId() == ladyId) {
                inbox.add(mail);
            }
        }
        return inbox;
    }

    private StubApiServer.Reply change(StubApiServer.Call call, boolean remove) {
        final Mail mail = find(call.member(), Long.parseLong(call.path.group(1)));
        if (mail == null || remove && !mail.trashed) {
            return StubApiServer.Reply.error(mail == null ? 404 : 409, mail == null ? "No such letter" : "Not in the trash");
        }
        mail.trashed = true;
        mail.removed = remove;
        return StubApiServer.Reply.json(200, new JsonObject());
    }

    Mail find(StubApiServer.Member member, long id) {
        for (Mail mail : _mails) {
            if (member != null && mail.memberId == member.id && mail.id == id && !mail.removed) {
                return mail;
            }
        }
        return null;
    }

    /** Inbox: "0" new (unread) first, "1" newest, "2" oldest, "4" lady's name, "8" her age; others
     *  "0", "1", "3", "7" the same from newest on. */
    @SuppressWarnings("unchecked")
    private static Comparator<Mail> order(boolean inbox, String filter) {
        if (inbox && filter.equals("0")) {
            return Comparator.comparing((Mail mail) -> mail.read).thenComparing(NEWEST);
        }
        final List<String> keys = inbox ? List.of("1", "2", "4", "8") : List.of("0", "1", "3", "7");
        final Comparator<Mail>[] orders = new Comparator[]{NEWEST, NEWEST.reversed(), NAME.thenComparing(NEWEST),
                AGE.thenComparing(NEWEST)};
        return keys.contains(filter) ? orders[keys.indexOf(filter)] : NEWEST;
    }
}
