package com.elmelin.anastasiadate.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in API server's letter parts beyond StubLetters' folders: a letter's detail (reading marks
 * it read), its photo attachments (a paid one opens for PRICE credits) served as images, sending a
 * letter for PRICE credits (refused with 402 when the balance is short) into StubLetters, and the
 * system letters' templates, each handed out as one text of its type, subject and body lines.
 */
public class StubCorrespondence {
    public static final int PRICE = 10;

    private final StubApiServer _server;
    private final List<String> _templates = new CopyOnWriteArrayList<>();
    private final Map<Long, List<long[]>> _attachments = new ConcurrentHashMap<>();
    private final Map<Long, byte[]> _pictures = new ConcurrentHashMap<>();
    private final Set<String> _opened = ConcurrentHashMap.newKeySet();
    private final AtomicLong _ids = new AtomicLong(900000);

    StubCorrespondence(StubApiServer server) {
        _server = server;
        server.route("GET", "/mail/templates", call -> StubApiServer.Reply.json(200, _templates));
        server.route("GET", "/mail/(\\d+)", call -> {
            final StubLetters.Mail mail = _server.letters.find(call.member(), Long.parseLong(call.path.group(1)));
            if (mail == null) {
                return StubApiServer.Reply.error(404, "No such letter");
            }
            mail.read = true;
            final JsonObject letter = mail.json();
            final JsonArray attachments = new JsonArray();
            for (long[] attachment : _attachments.getOrDefault(mail.id, List.of())) {
                attachments.add(attachment(call.member(), attachment));
            }
            letter.add("attachments", attachments);
            return StubApiServer.Reply.json(200, letter);
        });
        server.route("GET", "/mail/(\\d+)/attachments/(\\d+)", call -> {
            final StubApiServer.Member member = call.member();
            final StubLetters.Mail mail = _server.letters.find(member, Long.parseLong(call.path.group(1)));
            for (long[] attachment : mail == null ? List.<long[]>of() : _attachments.getOrDefault(mail.id, List.of())) {
                if (attachment[0] == Long.parseLong(call.path.group(2))) {
                    if (attachment[1] == 0 && _opened.add(member.id + "/" + attachment[0]) && !pay(member)) {
                        _opened.remove(member.id + "/" + attachment[0]);
                        return StubApiServer.Reply.error(402, "Not enough credits");
                    }
                    return StubApiServer.Reply.json(200, attachment(member, attachment));
                }
            }
            return StubApiServer.Reply.error(404, "No such attachment");
        });
        server.route("GET", "/mail-photos/(\\d+)", call -> {
            final byte[] picture = _pictures.get(Long.parseLong(call.path.group(1)));
            return picture == null ? StubApiServer.Reply.error(404, "No such photo") : new StubApiServer.Reply(200, picture);
        });
        server.route("POST", "/mail", call -> {
            final StubApiServer.Member member = call.member();
            if (member == null) {
                return StubApiServer.Reply.error(401, "Not logged in");
            }
            if (!pay(member)) {
                return StubApiServer.Reply.error(402, "Not enough credits");
            }
            final JsonObject letter = call.json();
            _server.letters.send(member, letter.get("recipient-id").getAsLong(), letter.get("parent-id").getAsLong(),
                    letter.get("message").getAsString());
            return StubApiServer.Reply.json(200, new JsonObject());
        });
    }

    public void addTemplate(String type, String subject, String body) {
        _templates.add(type + "\n" + subject + "\n" + body);
    }

    /** Stores a system letter of the type (e.g. "system:lady-birthday") from the lady; returns its id. */
    public long systemLetter(StubApiServer.Member member, JsonObject lady, String type) {
        final long id = _server.letters.fromLady(member, lady, "", "", System.currentTimeMillis());
        _server.letters.find(member, id).type = type;
        return id;
    }

    /** Attaches a picture (PNG or JPEG) to the letter; returns the attachment's id. */
    public long attach(long letterId, boolean free, byte[] picture) {
        final long id = _ids.incrementAndGet();
        _pictures.put(id, picture);
        _attachments.computeIfAbsent(letterId, letter -> new CopyOnWriteArrayList<>()).add(new long[]{id, free ? 1 : 0});
        return id;
    }

    private boolean pay(StubApiServer.Member member) {
        synchronized (_server.billing) {
            final int credits = _server.billing.credits(member);
            if (credits < PRICE) {
                return false;
            }
            _server.billing.setCredits(member, credits - PRICE);
            return true;
        }
    }

    /** The attachment as the member sees it: a path only when it is free or she opened it. */
    private JsonObject attachment(StubApiServer.Member member, long[] attachment) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", attachment[0]);
        json.addProperty("free", attachment[1] == 1);
        if (attachment[1] == 1 || _opened.contains(member.id + "/" + attachment[0])) {
            json.addProperty("path", "/mail-photos/" + attachment[0]);
        }
        return json;
    }
}
