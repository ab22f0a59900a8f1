/*
 * Sends API calls and builds their descriptions. The static factories turn arguments into
 * HttpRequestDescriptions: the API host plus a path, query pairs that skip null values, and JSON
 * bodies written with GSON. Subclasses decide what execute does; most paths end in perform, which
 * queues the work on the shared worker, reads the whole body, and hands it to Call.deliver.
 * deliver parses the body by the given Type and posts the receiver to the main thread. The Call is
 * the Operation the caller gets back, and its finished state is checked both before the network
 * step and before the callback.
 */
package com.elmelin.anastasiadate.dispatch.server;

import android.net.Uri;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.PaymentPhotoInfo;
import com.elmelin.anastasiadate.data.auth.AuthResponse;
import com.elmelin.anastasiadate.data.billing.Bonus;
import com.elmelin.anastasiadate.data.billing.MallReceiptRequest;
import com.elmelin.anastasiadate.data.billing.PurchaseByCardRequest;
import com.elmelin.anastasiadate.data.billing.ReceiptExchangeRequest;
import com.elmelin.anastasiadate.data.billing.Ticket;
import com.elmelin.anastasiadate.data.notification.EmailConfirmationInfo;
import com.elmelin.anastasiadate.data.profile.ClientProfileWebApi;
import com.elmelin.anastasiadate.data.smiley.BasicSmiley;
import com.elmelin.anastasiadate.data.tracking.annals.ClickOnOnesignalPushNotification;
import com.elmelin.anastasiadate.data.tracking.annals.ClickOnPushNotification;
import com.elmelin.anastasiadate.data.tracking.annals.DeepLinkJson;
import com.elmelin.anastasiadate.data.tracking.annals.PurchaseAnnalsRepresentation;
import com.elmelin.anastasiadate.data.tracking.annals.PushDisabledEventData;
import com.elmelin.anastasiadate.data.tracking.annals.PushReceivedEventData;
import com.elmelin.anastasiadate.data.tracking.annals.ReportAnnalsRepresentation;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.utils.images.SmileyUrlConstructor;
import com.elmelin.anastasiadate.utils.tracker.DirectCallEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.welrotec.mdtlib.api.ApiResponseHandlerInterface;
import com.welrotec.mdtlib.concurrency.CTHandler;
import com.welrotec.mdtlib.concurrency.ThreadPool;
import com.welrotec.mdtlib.concurrency.Worker;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.http.HttpMethod;
import com.welrotec.mdtlib.http.HttpRequestDescription;
import com.welrotec.mdtlib.http.HttpStreamResolver;
import com.welrotec.mdtlib.operation.Operation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

/**
 * One API request: its description, sent off the main thread, with the answer delivered on the
 * main thread. The static factories are the only place that knows the API's paths and verbs.
 */
public abstract class Request implements Executable {
    /**
     * JSON names are the field names without the leading underscore, in kebab case
     * ("_thumbName" is "thumb-name").
     */
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(field -> field.getName().replaceFirst("^_", "")
                    .replaceAll("([A-Z])", "-$1").toLowerCase(Locale.US))
            .create();

    /**
     * One worker shared by every request, so perform never makes threads of its own.
     */
    private static final Worker WORKER = ThreadPool.newWithBackgroundPriority(6, "Api requests");

    private final HttpRequestDescription _description;

    /**
     * The description is kept as given; AuthorizedRequest adds its header to this same object when
     * it executes.
     */
    public Request(HttpRequestDescription description) {
        _description = description;
    }

    @Override
    public abstract Operation execute();

    /**
     * Package-visible so subclasses and other classes of this package can reach the description.
     */
    HttpRequestDescription description() {
        return _description;
    }

    /**
     * The body is parsed into the type the receiver declares, or into plain JSON values.
     */
    Operation execute(ApiReceiver receiver) {
        // Stays Object.class when no type argument is found, which makes Gson produce plain maps,
        // lists, strings, numbers and booleans.
        Type type = Object.class;
        // Only the interfaces the receiver's own class implements directly are checked, so a
        // lambda or a raw implementation ends up with Object.class.
        for (Type face : receiver.getClass().getGenericInterfaces()) {
            if (face instanceof ParameterizedType && ((ParameterizedType) face).getRawType() == ApiReceiver.class) {
                // For an anonymous new ApiReceiver<ArrayList<Letter>>() {...}, this yields
                // ArrayList<Letter>.
                type = ((ParameterizedType) face).getActualTypeArguments()[0];
            }
        }
        return perform(receiver, type);
    }

    /**
     * The handler declares no callback, so the response is read and dropped.
     */
    Operation execute(ApiResponseHandlerInterface handler) {
        // With no receiver, the answer only finishes the returned operation on the main thread.
        return perform(null, EmptyResponse.class);
    }

    /**
     * Logs in with the session the request's (one-time) URL answers with.
     */
    Operation authorize(final ApiReceiver receiver) {
        // The session is started before the caller's receiver runs, so the receiver already sees
        // the member logged in.
        return perform(new ApiReceiver<AuthResponse>() {
            @Override
            public void receive(int code, AuthResponse data, ErrorList errors) {
                if (code == 200 && data != null) {
                    AuthManager.instance().startSession(data);
                }
                //noinspection unchecked
                receiver.receive(code, data == null ? null : new EmptyResponse(), errors);
            }
        }, AuthResponse.class);
    }

    /**
     * Sends the request on a worker thread. The answer reaches the receiver (if any) on the main
     * thread unless the returned operation was terminated first; the operation then finishes.
     */
    Operation perform(final ApiReceiver receiver, final Type type) {
        // Made first and returned at once, so the caller can terminate it before the work starts
        // or before the answer is delivered.
        final Call call = new Call();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // A call terminated while still queued makes no network request at all.
                if (call.isFinished()) {
                    return;
                }
                // A one-slot array, because the resolver reports the HttpResponse through a
                // callback and an anonymous class can only write into an effectively final local.
                final HttpResponse[] response = new HttpResponse[1];
                String body = null;
                try (InputStream stream = HttpStreamResolver.instance().resolveToStream(_description, null,
                        new Receiver<HttpResponse>() {
                            @Override
                            public void receive(HttpResponse value) {
                                response[0] = value;
                            }
                        })) {
                    // A null stream gives an empty body, which parse turns into null for most
                    // types.
                    body = stream == null ? "" : new String(readAll(stream), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    // Any read or close failure drops the response, so deliver treats the call as
                    // having no response (code 0); try-with-resources closes the stream either
                    // way.
                    response[0] = null;
                }
                call.deliver(receiver, type, response[0], body);
            }
        });
        return call;
    }

    private static final class Call extends Operation {
        void deliver(final ApiReceiver receiver, Type type, HttpResponse response, String body) {
            // A status of 0 stands for no response and never comes from a real HTTP answer.
            int code = response == null ? 0 : response.getStatusLine().getStatusCode();
            Object data = null;
            ErrorList errors = null;
            try {
                if (code >= 200 && code < 300) {
                    // Only 2xx answers are parsed as data.
                    data = parse(body, type, response.getAllHeaders());
                } else if (code != 0) {
                    // An error body counts as the server's error list only when it looks like a
                    // JSON object; HTML or plain text is ignored here.
                    errors = body.trim().startsWith("{") ? GSON.fromJson(body, ErrorList.class) : null;
                }
            } catch (JsonParseException e) {
                // Unparsable JSON, whether in data or in errors, turns the call into code 0 with
                // no data, just as if no response had come, and the real status is lost to the
                // receiver.
                code = 0;
            }
            // Final copies for the main-thread Runnable.
            final int status = code;
            final Object result = data;
            // errors is null only on 2xx; otherwise a 404 with an HTML body becomes "HTTP 404",
            // and code 0 becomes "No valid response".
            final ErrorList errorList = code >= 200 && code < 300 ? null
                    : errors != null ? errors : new ErrorList(code == 0 ? "No valid response" : "HTTP " + code);
            CTHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A terminated call is already finished, so neither the receiver nor finish
                    // runs again.
                    if (isFinished()) {
                        return;
                    }
                    try {
                        if (receiver != null) {
                            //noinspection unchecked
                            receiver.receive(status, result, errorList);
                        }
                    } finally {
                        // In finally so the operation still finishes when the receiver throws.
                        finish();
                    }
                }
            });
        }
    }

    private static Object parse(String body, Type type, Header[] headers) {
        // A ResponseWithHeaders type keeps the response's headers and parses the body as its own
        // type argument, through this same method.
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ResponseWithHeaders.class) {
            return new ResponseWithHeaders<>(headers, parse(body, ((ParameterizedType) type).getActualTypeArguments()[0], headers));
        }
        if (type == EmptyResponse.class) {
            // The body is ignored whatever it holds.
            return new EmptyResponse();
        }
        // A String receiver gets the raw body unless it is a JSON string literal, which Gson then
        // decodes: abc stays abc, while "abc" in quotes becomes abc.
        if (type == String.class && !body.startsWith("\"")) {
            return body;
        }
        // An empty body gives null for any other type, instead of a Gson call on it.
        return body.isEmpty() ? null : GSON.fromJson(body, type);
    }

    /**
     * Reads the stream to its end in 8 KB chunks and holds it all in memory; the stream is not
     * closed here.
     */
    static byte[] readAll(InputStream stream) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int read; (read = stream.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    // ---- request descriptions: paths, verbs and bodies of the API ----

    private static HttpRequestDescription get(RemoteServer server, String path, Object... query) {
        // GET requests carry no body; the user agent and session come from
        // AnastasiaDateHttpRequestDescription.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, url(server.apiHost() + path, query));
    }

    private static HttpRequestDescription send(HttpMethod method, RemoteServer server, String path, Object body,
                                               Object... query) {
        final HttpRequestDescription description =
                new AnastasiaDateHttpRequestDescription(method, url(server.apiHost() + path, query));
        // With a null body no body or content type is set, as in the POSTs that act on a path
        // alone.
        if (body != null) {
            description.setBody("application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        return description;
    }

    private static HttpRequestDescription upload(RemoteServer server, String path, InputStream stream,
                                                 String contentType, Object... query) {
        final HttpRequestDescription description =
                new AnastasiaDateHttpRequestDescription(HttpMethod.POST, url(server.apiHost() + path, query));
        try {
            // The whole upload is read into memory when the description is built, not when it is
            // sent, and the stream is left open.
            description.setBody(contentType, readAll(stream));
        } catch (IOException e) {
            // Unchecked, so the factories that upload need not declare IOException.
            throw new IllegalArgumentException("Can't read the upload", e);
        }
        return description;
    }

    /**
     * Query arguments come in name, value pairs; null values are left out.
     */
    private static String url(String url, Object... query) {
        // For "/mail/inbox" with filter "date", skip 20 and limit 20, the result is
        // "/mail/inbox?filter=date&skip=20&limit=20" after the host.
        final StringBuilder builder = new StringBuilder(url);
        // A name left without a value at the end is skipped by the loop's bound.
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] != null) {
                // The first pair gets '?', or '&' when the path already holds one; only values are
                // encoded with Uri.encode, names go in as they are.
                builder.append(builder.indexOf("?") < 0 ? '?' : '&').append(query[i]).append('=')
                        .append(Uri.encode(String.valueOf(query[i + 1])));
            }
        }
        return builder.toString();
    }

    /**
     * Builds a JSON body from name, value pairs; HashMap keeps no order, so the field order of the
     * JSON is not fixed.
     */
    private static Map<String, Object> fields(Object... namesAndValues) {
        final Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            // Names must be Strings, or the cast throws ClassCastException.
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    // mail
    static HttpRequestDescription getMailsTemplatesRequest(RemoteServer server) {
        // The answer is a list of raw template texts that MailTemplatesStorage splits into lines.
        return get(server, "/mail/templates");
    }

    static HttpRequestDescription ureadMailsCountRequest(RemoteServer server) {
        return get(server, "/mail/unread");
    }

    static HttpRequestDescription mailInboxRequest(RemoteServer server, String filter, int skip, int limit) {
        // A null filter drops the filter argument; the empty default of LettersStorage is still
        // sent, as "filter=".
        return get(server, "/mail/inbox", "filter", filter, "skip", skip, "limit", limit);
    }

    static HttpRequestDescription mailOutboxRequest(RemoteServer server, String filter, int skip, int limit) {
        return get(server, "/mail/outbox", "filter", filter, "skip", skip, "limit", limit);
    }

    static HttpRequestDescription mailTrashRequest(RemoteServer server, String filter, int skip, int limit) {
        return get(server, "/mail/trash", "filter", filter, "skip", skip, "limit", limit);
    }

    static HttpRequestDescription mailInfoRequest(RemoteServer server, long letterId) {
        return get(server, "/mail/" + letterId);
    }

    static HttpRequestDescription removeMailRequest(RemoteServer server, long letterId) {
        // DELETE on the letter removes it for good, unlike the POST to its trash path below.
        return send(HttpMethod.DELETE, server, "/mail/" + letterId, null);
    }

    static HttpRequestDescription moveToTrashMailRequest(RemoteServer server, long letterId) {
        return send(HttpMethod.POST, server, "/mail/" + letterId + "/trash", null);
    }

    static HttpRequestDescription composeMailRequest(RemoteServer server, long recipientId, long parentLetterId,
                                                     String message) {
        // CorrespondenceManager passes 0 as parent-id for a letter that answers none.
        return send(HttpMethod.POST, server, "/mail", fields("recipient-id", recipientId,
                "parent-id", parentLetterId, "message", message));
    }

    static HttpRequestDescription attachmentMailRequest(RemoteServer server, long letterId, long attachmentId) {
        return get(server, "/mail/" + letterId + "/attachments/" + attachmentId);
    }

    // members
    static HttpRequestDescription searchResultsRequest(RemoteServer server, List criteria, String name,
                                                       int skip, int limit) {
        // Criteria and name go in the JSON body, while paging stays in the query.
        return send(HttpMethod.POST, server, "/members/search", fields("criteria", criteria, "name", name),
                "skip", skip, "limit", limit);
    }

    static HttpRequestDescription contactsRequest(RemoteServer server, String name, int skip, int limit,
                                                  boolean onlyOnline) {
        // A boolean is never null, so online is always sent as "true" or "false".
        return get(server, "/contacts", "name", name, "skip", skip, "limit", limit, "online", onlyOnline);
    }

    static HttpRequestDescription ladyProfileRequest(RemoteServer server, long ladyId) {
        return get(server, "/members/" + ladyId);
    }

    static HttpRequestDescription addContactRequest(RemoteServer server, long ladyId) {
        // Adding and removing a contact share one path and differ only in verb.
        return send(HttpMethod.PUT, server, "/contacts/" + ladyId, null);
    }

    static HttpRequestDescription removeContactRequest(RemoteServer server, long ladyId) {
        return send(HttpMethod.DELETE, server, "/contacts/" + ladyId, null);
    }

    static HttpRequestDescription watchProfileRequest(RemoteServer server, long ladyId) {
        return send(HttpMethod.POST, server, "/members/" + ladyId + "/watch", null);
    }

    static HttpRequestDescription blockProfileRequest(RemoteServer server, long ladyId) {
        return send(HttpMethod.POST, server, "/members/" + ladyId + "/block", null);
    }

    static HttpRequestDescription getBlockedProfilesRequest(RemoteServer server, String token) {
        // A null token drops the query argument.
        return get(server, "/blocked", "token", token);
    }

    static HttpRequestDescription getFeatureRequest(RemoteServer server, String key) {
        return get(server, "/features/" + key);
    }

    // own profile
    static HttpRequestDescription postClientProfileInfoRequest(RemoteServer server, Map fields) {
        // The map is written as one JSON object with its keys as given.
        return send(HttpMethod.POST, server, "/profile/info", fields);
    }

    static HttpRequestDescription getClientProfileInfoRequest(RemoteServer server) {
        return get(server, "/profile/info");
    }

    static HttpRequestDescription postClientProfileAccountRequest(RemoteServer server, Map fields) {
        return send(HttpMethod.POST, server, "/profile/account", fields);
    }

    static HttpRequestDescription getClientProfileAccountRequest(RemoteServer server) {
        return get(server, "/profile/account");
    }

    static HttpRequestDescription profileSettings(RemoteServer server) {
        return get(server, "/profile/settings");
    }

    static HttpRequestDescription uploadPhotoRequest(RemoteServer server, InputStream stream, String fileName) {
        // The file name travels in the query, the bytes as an octet-stream body.
        return upload(server, "/profile/photos", stream, "application/octet-stream", "name", fileName);
    }

    // own profile, web API (dispatch.webapi.ApiServer)
    public static HttpRequestDescription postClientProfileWebApiRequest(RemoteServer server, ClientProfileWebApi profile) {
        return send(HttpMethod.POST, server, "/web-api/profile", profile);
    }

    public static HttpRequestDescription clientProfileModificationsRequest(RemoteServer server, String userId,
                                                                          ClientProfileWebApi modifications) {
        return send(HttpMethod.POST, server, "/web-api/users/" + userId + "/profile-modifications", modifications);
    }

    static HttpRequestDescription checkEmailConfirmedRequest(RemoteServer server, long memberId) {
        return get(server, "/members/" + memberId + "/email-confirmed");
    }

    static HttpRequestDescription reSendConfirmationEmailRequest(RemoteServer server, long memberId) {
        return send(HttpMethod.POST, server, "/members/" + memberId + "/email-confirmation", null);
    }

    static HttpRequestDescription changeEmailRequest(RemoteServer server, long memberId, String email) {
        // PUT with the new address as the only field.
        return send(HttpMethod.PUT, server, "/members/" + memberId + "/email", fields("email", email));
    }

    static HttpRequestDescription confirmEmailRequest(RemoteServer server, EmailConfirmationInfo info) {
        return send(HttpMethod.POST, server, "/email-confirmation", info);
    }

    static HttpRequestDescription identityRequest(RemoteServer server) {
        return get(server, "/identity");
    }

    // session
    static HttpRequestDescription loginRequest(RemoteServer server, String user, String password) {
        // The user argument is sent under the name "email".
        return send(HttpMethod.POST, server, "/auth/login", fields("email", user, "password", password));
    }

    static HttpRequestDescription getAuthDataRequest(RemoteServer server) {
        return get(server, "/auth");
    }

    static HttpRequestDescription logoutRequest(RemoteServer server) {
        // The session to end travels in the header, not in a body.
        return send(HttpMethod.POST, server, "/auth/logout", null);
    }

    static HttpRequestDescription remindPasswordRequest(RemoteServer server, String user) {
        return send(HttpMethod.POST, server, "/auth/password-reminder", fields("email", user));
    }

    static HttpRequestDescription registrationRequest(RemoteServer server, String email, String firstName,
                                                      String password, String method) {
        return send(HttpMethod.POST, server, "/auth/registration",
                fields("email", email, "first-name", firstName, "password", password, "method", method));
    }

    /**
     * Logs in with a sign-in provider's token ("facebook" or "google").
     */
    static HttpRequestDescription providerLoginRequest(RemoteServer server, String provider, String token) {
        // The provider is a path segment: "google" posts to "/auth/google".
        return send(HttpMethod.POST, server, "/auth/" + provider, fields("token", token));
    }

    /**
     * Logs in with e-mail and password and links the provider's account to that member.
     */
    static HttpRequestDescription providerLinkRequest(RemoteServer server, String provider, String token,
                                                      String email, String password) {
        // Same provider segment with "/link" added, and the member's e-mail and password in the
        // body.
        return send(HttpMethod.POST, server, "/auth/" + provider + "/link",
                fields("token", token, "email", email, "password", password));
    }

    // configuration and dictionaries
    static HttpRequestDescription applicationConfigurationRequest(RemoteServer server) {
        return get(server, "/configuration");
    }

    static HttpRequestDescription smileysRequest(RemoteServer server, ConfigurationManager configuration) {
        // A null language drops the lang argument; the same holds for tokens and dictionaries
        // below.
        return get(server, "/smileys", "lang", configuration.language());
    }

    static HttpRequestDescription tokensRequest(RemoteServer server, ConfigurationManager configuration) {
        return get(server, "/tokens", "lang", configuration.language());
    }

    static HttpRequestDescription dictionariesRequest(RemoteServer server, ConfigurationManager configuration) {
        return get(server, "/dictionaries", "lang", configuration.language());
    }

    static HttpRequestDescription dictionaryRequest(RemoteServer server, String name) {
        return get(server, "/dictionaries/" + name);
    }

    static HttpRequestDescription getCountriesRequest(RemoteServer server) {
        return get(server, "/countries");
    }

    static HttpRequestDescription getTollFreeNumbersRequest(RemoteServer server) {
        return get(server, "/toll-free-numbers");
    }

    static HttpRequestDescription getActualPublishedVersionCodeRequest(RemoteServer server) {
        return get(server, "/version-code");
    }

    // billing
    static HttpRequestDescription productsRequest(RemoteServer server, String isTickets, boolean convertPhonesAndEmails) {
        // isTickets is a String, so a null drops it, while convert is always sent.
        return get(server, "/products", "tickets", isTickets, "convert", convertPhonesAndEmails);
    }

    static HttpRequestDescription confirmPurchaseRequest(RemoteServer server, long clientId, String orderId,
                                                         String productId, String receipt, String signature) {
        // The store's receipt and its signature go in the JSON body for the server to confirm.
        return send(HttpMethod.POST, server, "/clients/" + clientId + "/purchases", fields("order-id", orderId,
                "product-id", productId, "receipt", receipt, "signature", signature));
    }

    static HttpRequestDescription accountInfoRequest(RemoteServer server) {
        return get(server, "/account");
    }

    static HttpRequestDescription purchaseRequest(PurchaseByCardRequest request, RemoteServer server) {
        // Three purchaseRequest overloads differ only in argument types and each posts to its own
        // path.
        return send(HttpMethod.POST, server, "/purchases/card", request);
    }

    static HttpRequestDescription purchaseRequest(RemoteServer server, String productId, String paymentSystem, int amount) {
        return send(HttpMethod.POST, server, "/purchases", fields("product-id", productId,
                "payment-system", paymentSystem, "amount", amount));
    }

    static HttpRequestDescription purchaseRequest(RemoteServer server, Ticket ticket) {
        return send(HttpMethod.POST, server, "/purchases/ticket", ticket);
    }

    static HttpRequestDescription addBonusRequest(RemoteServer server, long clientId, Bonus bonus) {
        return send(HttpMethod.POST, server, "/clients/" + clientId + "/bonuses", bonus);
    }

    static HttpRequestDescription mallGetReceipt(long cost, MallReceiptRequest request, RemoteServer server) {
        // The cost goes in the query, the receipt request as the JSON body.
        return send(HttpMethod.POST, server, "/mall/receipt", request, "cost", cost);
    }

    static HttpRequestDescription mallExchanges(long cost, ReceiptExchangeRequest request, RemoteServer server) {
        return send(HttpMethod.POST, server, "/mall/exchange", request, "cost", cost);
    }

    static HttpRequestDescription payPhotoRequest(RemoteServer server, long clientId, PaymentPhotoInfo info) {
        return send(HttpMethod.POST, server, "/clients/" + clientId + "/paid-photos", info);
    }

    static HttpRequestDescription getDirectCallTokenRequest(RemoteServer server, long fromId, long toId) {
        // Both member ids go in the body, under from and to.
        return send(HttpMethod.POST, server, "/direct-calls", fields("from", fromId, "to", toId));
    }

    // chat
    static HttpRequestDescription chatBusyRequest(RemoteServer server, long chatId) {
        return send(HttpMethod.POST, server, "/chats/" + chatId + "/busy", null);
    }

    static HttpRequestDescription chatReadRequest(RemoteServer server, long chatId) {
        return send(HttpMethod.POST, server, "/chats/" + chatId + "/read", null);
    }

    static HttpRequestDescription chatByeRequest(RemoteServer server, long chatId) {
        return send(HttpMethod.POST, server, "/chats/" + chatId + "/bye", null);
    }

    static HttpRequestDescription chatMessageRequest(RemoteServer server, long chatId, String message, String token,
                                                     String serverId, String smileyName) {
        // Null fields such as a missing smiley still go into the map.
        return send(HttpMethod.POST, server, "/chats/" + chatId + "/messages", fields("message", message,
                "token", token, "server-id", serverId, "smiley", smileyName));
    }

    static HttpRequestDescription getNotificationsRequest(RemoteServer server, List tokens, Map serverMap) {
        // Both the token list and the server map are written as JSON under their names.
        return send(HttpMethod.POST, server, "/notifications", fields("tokens", tokens, "servers", serverMap));
    }

    static HttpRequestDescription uploadChatAttachRequest(RemoteServer server, InputStream stream, String attachSize,
                                                          String contentType, String serverId) {
        // Size and server id travel as query arguments, the bytes as the body with the caller's
        // content type.
        return upload(server, "/chat-attachments", stream, contentType, "size", attachSize, "server-id", serverId);
    }

    static HttpRequestDescription attachedPhotosChatRequest(RemoteServer server, String chatId, String recipientId) {
        return get(server, "/chats/" + chatId + "/photos", "recipient", recipientId);
    }

    static HttpRequestDescription removeChatPhotoRequest(RemoteServer server, String chatId, String recipientId,
                                                         List images) {
        // The images list goes in the JSON body beside the recipient.
        return send(HttpMethod.POST, server, "/chats/" + chatId + "/photos/removal",
                fields("recipient", recipientId, "images", images));
    }

    // tracking
    static HttpRequestDescription trackPurchaseToAnnalsRequest(RemoteServer server, String userKey,
                                                               PurchaseAnnalsRepresentation body) {
        // The annals calls send the event as the JSON body and name the user or session in the
        // query.
        return send(HttpMethod.POST, server, "/annals/purchases", body, "user", userKey);
    }

    static HttpRequestDescription reportToAnnalsRequest(RemoteServer server, String userKey,
                                                        ReportAnnalsRepresentation body) {
        return send(HttpMethod.POST, server, "/annals/reports", body, "user", userKey);
    }

    static HttpRequestDescription trackDeepLinkToAnnalsRequest(RemoteServer server, String userKey, DeepLinkJson body) {
        return send(HttpMethod.POST, server, "/annals/deep-links", body, "user", userKey);
    }

    static HttpRequestDescription trackDirectCallToAnnalsRequest(RemoteServer server, long recipientId,
                                                                 DirectCallEvent body) {
        return send(HttpMethod.POST, server, "/annals/direct-calls", body, "recipient", recipientId);
    }

    static HttpRequestDescription trackClickOnPushNotificationRequest(RemoteServer server, String sessionId,
                                                                      ClickOnPushNotification body) {
        // A null session id, as sent when logged out, drops the session argument.
        return send(HttpMethod.POST, server, "/annals/push-clicks", body, "session", sessionId);
    }

    static HttpRequestDescription trackNotificationDisplayedRequest(RemoteServer server, String sessionId,
                                                                    PushReceivedEventData body) {
        return send(HttpMethod.POST, server, "/annals/push-displays", body, "session", sessionId);
    }

    static HttpRequestDescription trackNotificationDisabledRequest(RemoteServer server, String sessionId,
                                                                   PushDisabledEventData body) {
        return send(HttpMethod.POST, server, "/annals/push-disabled", body, "session", sessionId);
    }

    static HttpRequestDescription trackClickOnOnesignalPushNotificationRequest(RemoteServer server, String sessionId,
                                                                               ClickOnOnesignalPushNotification body) {
        return send(HttpMethod.POST, server, "/annals/onesignal-clicks", body, "session", sessionId);
    }

    static HttpRequestDescription trackFacebookRegsToAnnalsRequest(RemoteServer server, String sessionId,
                                                                   String googleAdId) {
        // Facebook and Google sign-ups post to the same path and differ only in the method field.
        return send(HttpMethod.POST, server, "/annals/registrations",
                fields("method", "facebook", "ad-id", googleAdId), "session", sessionId);
    }

    static HttpRequestDescription trackGoogleRegsToAnnalsRequest(RemoteServer server, String sessionId,
                                                                 String googleAdId) {
        return send(HttpMethod.POST, server, "/annals/registrations",
                fields("method", "google", "ad-id", googleAdId), "session", sessionId);
    }

    // whole URLs, apart from the server
    static HttpRequestDescription getSmiley(BasicSmiley smiley) {
        // Whole URLs skip the API host but still get the user agent and the session header.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, smiley.url());
    }

    static HttpRequestDescription getSmiley(SmileyUrlConstructor constructor) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, constructor.construct());
    }

    static HttpRequestDescription getResourceAvailability(String url) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, url);
    }

    /**
     * Cam-share playlists come from the stream host, set by the system property "app.stream".
     */
    static String getPlaylistUrl(String playlistName) {
        // The playlist name is encoded: "my cam" becomes "/my%20cam.m3u8" after the stream host,
        // and with the property unset the result starts with "/".
        return System.getProperty("app.stream", "") + "/" + Uri.encode(playlistName) + ".m3u8";
    }

    /**
     * The generic type of a response with headers around a body of type data.
     */
    static Type withHeaders(Type data) {
        // withHeaders(AuthResponse.class) gives ResponseWithHeaders<AuthResponse>, which parse
        // then unwraps to fill in the headers.
        return TypeToken.getParameterized(ResponseWithHeaders.class, data).getType();
    }
}
