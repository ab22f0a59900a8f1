/*
 * Builds the requests this client sends to its remote API and returns most of them wrapped in a
 * RequestExecutor, leaving the caller to decide when they run. Each builder asks a static Request
 * factory for an HTTP description aimed at the currently selected RemoteServer. It then pairs that
 * description with the caller's ApiReceiver and the type the response body is parsed into, using
 * AuthorizedRequest or UnAuthorizedRequest. A few methods queue work themselves through
 * inForeGround or inBackGround; their holders leave their queue when cancelled, and both queues
 * are emptied on logout. One shared instance is created lazily from the saved or default server,
 * and updateSettings can swap the server later, which changes only requests built after the swap.
 */
package com.elmelin.anastasiadate.dispatch.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ApplicationConfiguration;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.PaymentPhotoInfo;
import com.elmelin.anastasiadate.data.auth.AuthResponse;
import com.elmelin.anastasiadate.data.billing.AccountInfo;
import com.elmelin.anastasiadate.data.billing.Bonus;
import com.elmelin.anastasiadate.data.billing.CheckoutDetails;
import com.elmelin.anastasiadate.data.billing.ExchangeResponse;
import com.elmelin.anastasiadate.data.billing.MallReceiptRequest;
import com.elmelin.anastasiadate.data.billing.Product;
import com.elmelin.anastasiadate.data.billing.PurchaseByCardRequest;
import com.elmelin.anastasiadate.data.billing.PurchaseResult;
import com.elmelin.anastasiadate.data.billing.Receipt;
import com.elmelin.anastasiadate.data.billing.ReceiptExchangeRequest;
import com.elmelin.anastasiadate.data.billing.Ticket;
import com.elmelin.anastasiadate.data.billing.TokenList;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.countries.dto.CountriesWithCodes;
import com.elmelin.anastasiadate.data.dto.DirectCallToken;
import com.elmelin.anastasiadate.data.features.Feature;
import com.elmelin.anastasiadate.data.member.LadyList;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.data.notification.EmailConfirmationInfo;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.data.profile.ClientProfileAccount;
import com.elmelin.anastasiadate.data.profile.ClientProfileInfo;
import com.elmelin.anastasiadate.data.profile.ProfileSettings;
import com.elmelin.anastasiadate.data.search.SearchSettings;
import com.elmelin.anastasiadate.data.smiley.BasicSmiley;
import com.elmelin.anastasiadate.data.smiley.ExtendedSmiley;
import com.elmelin.anastasiadate.data.smiley.SmileyList;
import com.elmelin.anastasiadate.data.tracking.annals.ClickOnOnesignalPushNotification;
import com.elmelin.anastasiadate.data.tracking.annals.ClickOnPushNotification;
import com.elmelin.anastasiadate.data.tracking.annals.DeepLinkJson;
import com.elmelin.anastasiadate.data.tracking.annals.PurchaseAnnalsRepresentation;
import com.elmelin.anastasiadate.data.tracking.annals.PushDisabledEventData;
import com.elmelin.anastasiadate.data.tracking.annals.PushReceivedEventData;
import com.elmelin.anastasiadate.data.tracking.annals.ReportAnnalsRepresentation;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.smileys.DownloadSmileys;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.elmelin.anastasiadate.react.UserIdentity;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.SearchUtils;
import com.elmelin.anastasiadate.utils.images.SmileyUrlConstructor;
import com.elmelin.anastasiadate.utils.notifications.RedirectNotificationRequestDescriptionResolver;
import com.elmelin.anastasiadate.utils.tracker.DirectCallEvent;
import com.welrotec.mdtlib.api.ApiResponseHandlerInterface;
import com.welrotec.mdtlib.concurrency.ThreadPool;
import com.welrotec.mdtlib.concurrency.Worker;
import com.welrotec.mdtlib.http.HttpRequestDescription;
import com.welrotec.mdtlib.operation.Operation;

import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Хранилище, от которого зависит все общение с сервером
 * Позволяет переключать сервер для все запросов "на лету"
 */
@SuppressWarnings("WeakerAccess")
public class ApiServer {
    /**
     * Every DownloadSmileys operation created by the two downloadSmiley overloads receives this
     * same worker. It is created with the ApiServer and never reassigned, so all smiley downloads
     * from one instance share this pool.
     */
    @NonNull
    private final Worker _worker =
            ThreadPool.newWithBackgroundPriority(1, "Download smiley pool");

    /**
     * Requests added through inForeGround go here; within this class only checkResourceAvailable
     * uses it. The logout subscription in the constructor clears it.
     */
    private final RequestsQueue _foreGroundQueue = new RequestsQueue("ForeGroundQueue", 4);
    /**
     * Requests added through inBackGround go here: watchProfile and both downloadSmiley overloads.
     * It is cleared on logout together with the foreground queue.
     */
    private final RequestsQueue _backGroundQueue = new RequestsQueue("BackGroundQueue", 2);

    /**
     * Volatile, so a thread that reads true here also sees the _sharedInstance written before it
     * inside the lock. _sharedInstance is not volatile itself and relies on that write order.
     */
    private static volatile boolean _initialized = false;
    private static ApiServer _sharedInstance;

    /**
     * Each builder reads this when it calls a Request factory, so the server is fixed into a
     * request's description at build time. A request built before updateSettings keeps the server
     * it was built with.
     */
    protected RemoteServer _server;

    /**
     * Each ApiServer built here adds its own logout subscription to AuthManager before storing the
     * server. The server argument is stored as given; instance() is the path that picks it from
     * saved configuration.
     */
    public ApiServer(RemoteServer server) {
        AuthManager.instance().onLogoutSubscription().subscribe(new Runnable() {
            @Override
            public void run() {
                // On logout, clear() is called on the foreground queue and then on the background
                // queue. This runs on whatever thread AuthManager uses to fire the logout event.
                _foreGroundQueue.clear();
                _backGroundQueue.clear();
            }
        });

        _server = server;
    }

    /**
     * Lazily creates the shared instance with double-checked locking. The unsynchronized read of
     * the volatile flag keeps later calls cheap, and the second check inside the lock stops two
     * threads that both saw false from each building an instance. The server is
     * ConfigurationManager's saved type when there is one. When that is null, it is the default
     * type of the EnvironmentEndpointsSet service for the application's shared domain. The chosen
     * server is written back through updateServer, so ConfigurationManager and this instance start
     * from the same value.
     */
    @NonNull
    public static ApiServer instance() {
        if (!_initialized) {
            synchronized (ApiServer.class) {
                if (!_initialized) {
                    final RemoteServer type = ConfigurationManager.instance().savedServerType();
                    final RemoteServer serverEnvironment = type == null ?
                            SharedDomains
                                    .getDomain(DateApplication.getContext())
                                    .getService(EnvironmentEndpointsSet.class)
                                    .defaultType() :
                            type;
                    // The instance must be assigned before the flag becomes true below. If the
                    // order were reversed, a thread passing the unsynchronized check could return
                    // a still-null _sharedInstance.
                    _sharedInstance = new ApiServer(serverEnvironment);
                    ConfigurationManager.instance().updateServer(serverEnvironment);

                    _initialized = true;
                }
            }
        }
        return _sharedInstance;
    }

    /**
     * Wraps the executable in a RequestHolder, adds it to the foreground queue and returns the
     * holder as the caller's Operation handle. The anonymous subclass ties cancellation to this
     * particular queue, so a cancelled holder is taken out of the queue that owns it.
     */
    Operation inForeGround(@NonNull Executable executable) {
        final RequestHolder requestHolder = new RequestHolder(executable) {
            @Override
            public void cancel() {
                // terminate() is called before removal, so the holder is already terminated when
                // the queue drops it.
                terminate();
                _foreGroundQueue.remove(this);
            }
        };
        _foreGroundQueue.add(requestHolder);

        return requestHolder;
    }

    /**
     * Background counterpart of inForeGround; it differs only in that the holder joins and leaves
     * _backGroundQueue.
     */
    Operation inBackGround(@NonNull Executable executable) {
        final RequestHolder requestHolder = new RequestHolder(executable) {
            @Override
            public void cancel() {
                terminate();
                _backGroundQueue.remove(this);
            }
        };
        _backGroundQueue.add(requestHolder);

        return requestHolder;
    }

    /**
     * Uses a bare Request and overrides execute() to call the Request's own one-argument
     * execute(receiver) overload. No parse type is passed here, so that overload alone decides how
     * the body becomes an ArrayList of strings.
     */
    @NonNull
    public RequestExecutor getMailsTemplates(@NonNull final ApiReceiver<ArrayList<String>> receiver) {
        final Request request = new Request(Request.getMailsTemplatesRequest(_server)) {
            @Override
            public Operation execute() {
                return execute(receiver);
            }
        };

        return new RequestExecutor(request);
    }

    /**
     * The anonymous TypeToken subclass keeps List<Notification> as a full generic Type, which a
     * class literal cannot carry after erasure. The receiver expects ArrayList, and Gson builds an
     * ArrayList for a List target by default, so the parsed value matches the receiver.
     */
    @NonNull
    public RequestExecutor getUnreadMailsCount(@NonNull final ApiReceiver<ArrayList<Notification>> receiver) {
        final Type type = new TypeToken<List<Notification>>() {
        }.getType();
        final AuthorizedRequest<ArrayList<Notification>> request =
                new AuthorizedRequest<>(Request.ureadMailsCountRequest(_server), receiver, type);

        return new RequestExecutor(request);
    }

    /**
     * filter, skipCount and limitCount go unchanged into Request.mailInboxRequest. The outbox and
     * trash builders below have the same shape and differ only in the factory they call.
     */
    @NonNull
    public RequestExecutor getInboxLetters(String filter, int skipCount, int limitCount,
                                           @NonNull final ApiReceiver<ArrayList<Letter>> receiver) {
        final Type type = new TypeToken<List<Letter>>() {
        }.getType();
        final AuthorizedRequest<ArrayList<Letter>> request =
                new AuthorizedRequest<>(
                        Request.mailInboxRequest(_server, filter, skipCount, limitCount),
                        receiver,
                        type);

        return new RequestExecutor(request);
    }

    /**
     * Same parse type and argument handling as getInboxLetters; only the factory,
     * mailOutboxRequest, differs.
     */
    @NonNull
    public RequestExecutor getOutboxLetters(String filter, int skipCount, int limitCount,
                                            @NonNull final ApiReceiver<ArrayList<Letter>> receiver) {
        final Type type = new TypeToken<List<Letter>>() {
        }.getType();
        final AuthorizedRequest<ArrayList<Letter>> request = new AuthorizedRequest<>(
                Request.mailOutboxRequest(_server, filter, skipCount, limitCount),
                receiver,
                type);

        return new RequestExecutor(request);
    }

    /**
     * Same pattern as the inbox and outbox builders, built on mailTrashRequest.
     */
    @NonNull
    public RequestExecutor getDeletedLetters(String filter, int skipCount, int limitCount,
                                             @NonNull final ApiReceiver<ArrayList<Letter>> receiver) {
        final Type type = new TypeToken<List<Letter>>() {
        }.getType();
        final AuthorizedRequest<ArrayList<Letter>> request = new AuthorizedRequest<>(
                Request.mailTrashRequest(_server, filter, skipCount, limitCount),
                receiver,
                type);

        return new RequestExecutor(request);
    }

    /**
     * Letter has no type arguments, so a plain class literal is enough as the parse type.
     */
    @NonNull
    public RequestExecutor getLetterInfo(long letterId,
                                         @NonNull final ApiReceiver<Letter> receiver) {
        final AuthorizedRequest<Letter> request =
                new AuthorizedRequest<>(Request.mailInfoRequest(_server, letterId),
                        receiver,
                        Letter.class);

        return new RequestExecutor(request);
    }

    /**
     * Built on removeMailRequest, a different factory from the one moveToTrashLetter uses. With
     * EmptyResponse as the parse type, the receiver learns the outcome from the status code and
     * error list.
     */
    @NonNull
    public RequestExecutor removeLetter(long letterId,
                                        @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.removeMailRequest(_server, letterId),
                        receiver,
                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * recipientId, parentLetterId and message go unchanged into composeMailRequest; nothing here
     * checks them.
     */
    @NonNull
    public RequestExecutor composeLetter(long recipientId, long parentLetterId, String message,
                                         @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request = new AuthorizedRequest<>(
                Request.composeMailRequest(_server, recipientId, parentLetterId, message),
                receiver,
                EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Built on moveToTrashMailRequest; compare removeLetter above, which uses removeMailRequest.
     */
    @NonNull
    public RequestExecutor moveToTrashLetter(long letterId,
                                             @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.moveToTrashMailRequest(_server, letterId),
                        receiver,
                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Both ids go into the factory, and the body is parsed as a single Attachment.
     */
    @NonNull
    public RequestExecutor getAttachmentLetter(long letterId,
                                               long attachmentId,
                                               @NonNull final ApiReceiver<Attachment> receiver) {
        final AuthorizedRequest<Attachment> request =
                new AuthorizedRequest<>(Request.attachmentMailRequest(_server, letterId, attachmentId),
                        receiver,
                        Attachment.class);

        return new RequestExecutor(request);
    }

    /**
     * Reuses the general search factory with the fixed configuration from
     * SearchUtils.onlineLadiesSearchConfiguration() in place of a caller-supplied one.
     * getSearchResults below takes the configuration from the caller instead.
     */
    @NonNull
    public RequestExecutor getOnlineLadies(String nickSearchString, int skipCount, int limitCount,
                                           @NonNull final ApiReceiver<LadyList> receiver) {
        final AuthorizedRequest<LadyList> request =
                new AuthorizedRequest<>(Request.searchResultsRequest(_server,
                                                                     SearchUtils
                                                                             .onlineLadiesSearchConfiguration(),
                                                                     nickSearchString,
                                                                     skipCount,
                                                                     limitCount),
                                        receiver,
                                        LadyList.class);

        return new RequestExecutor(request);
    }

    /**
     * onlyOnline and the paging values go unchanged into contactsRequest, and the result is parsed
     * into the same LadyList type the search builders use.
     */
    @NonNull
    public RequestExecutor getContacts(String userName, int skipCount, int limitCount, boolean onlyOnline,
                                       @NonNull final ApiReceiver<LadyList> receiver) {
        final AuthorizedRequest<LadyList> request =
                new AuthorizedRequest<>(Request.contactsRequest(_server, userName, skipCount, limitCount,
                                                                onlyOnline),
                                        receiver,
                                        LadyList.class);

        return new RequestExecutor(request);
    }

    /**
     * TypeToken<Receipt> gives the same Type as Receipt.class, because Receipt is used without
     * type arguments. The mall factories take _server as their last argument, unlike most
     * factories in this class.
     */
    @NonNull
    public RequestExecutor mallGetReceipt(final long cost,
                                          final MallReceiptRequest receiptRequest,
                                          @NonNull final ApiReceiver<Receipt> receiver) {
        final Type type = new TypeToken<Receipt>() {
        }.getType();
        final AuthorizedRequest<Receipt> request =
                new AuthorizedRequest<>(Request.mallGetReceipt(cost, receiptRequest, _server),
                        receiver,
                        type);

        return new RequestExecutor(request);
    }

    /**
     * Same shape as mallGetReceipt: cost and the request body go into Request.mallExchanges, and
     * the response is parsed as ExchangeResponse.
     */
    @NonNull
    public RequestExecutor mallExchange(final long cost,
                                        final ReceiptExchangeRequest exchangeRequest,
                                        @NonNull final ApiReceiver<ExchangeResponse> receiver) {
        final Type type = new TypeToken<ExchangeResponse>() {
        }.getType();
        final AuthorizedRequest<ExchangeResponse> request =
                new AuthorizedRequest<>(Request.mallExchanges(cost, exchangeRequest, _server),
                        receiver,
                        type);

        return new RequestExecutor(request);
    }

    /**
     * The receiver comes first in this signature, while in most builders here it comes last.
     * fromId and toId go into the factory in that order.
     */
    @NonNull
    public RequestExecutor getDirectCallToken(@NonNull final ApiReceiver<DirectCallToken> receiver,
                                              long fromId,
                                              long toId) {
        final AuthorizedRequest<DirectCallToken> request =
                new AuthorizedRequest<>(Request.getDirectCallTokenRequest(_server, fromId, toId),
                                        receiver,
                                        DirectCallToken.class);

        return new RequestExecutor(request);
    }

    /**
     * searchConfig is a raw List, passed unchanged to the same factory getOnlineLadies uses.
     */
    @NonNull
    public RequestExecutor getSearchResults(List searchConfig, String userName,
                                            int skipCount, int limitCount,
                                            @NonNull final ApiReceiver<LadyList> receiver) {
        final AuthorizedRequest<LadyList> request = new AuthorizedRequest<>(
                Request.searchResultsRequest(_server, searchConfig, userName, skipCount, limitCount),
                receiver,
                LadyList.class);

        return new RequestExecutor(request);
    }

    /**
     * Parses the profile as MemberProfile; unlike its neighbours, the type argument is spelled out
     * rather than inferred.
     */
    @NonNull
    public RequestExecutor getLadyProfile(long ladyId, @NonNull final ApiReceiver<MemberProfile> receiver) {
        final AuthorizedRequest<MemberProfile> request =
                new AuthorizedRequest<MemberProfile>(Request.ladyProfileRequest(_server, ladyId),
                        receiver,
                        MemberProfile.class);

        return new RequestExecutor(request);
    }

    /**
     * fieldsMap is a raw Map, handed as-is to postClientProfileInfoRequest. Its contents are not
     * checked here.
     */
    @NonNull
    public RequestExecutor postClientProfileInfo(Map fieldsMap, @NonNull final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.postClientProfileInfoRequest(_server, fieldsMap),
                                        receiver,
                                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Reads the counterpart of what postClientProfileInfo sends, parsed as ClientProfileInfo.
     */
    @NonNull
    public RequestExecutor getClientProfileInfo(@NonNull final ApiReceiver<ClientProfileInfo> receiver) {

        final AuthorizedRequest<ClientProfileInfo> request =
                new AuthorizedRequest<>(Request.getClientProfileInfoRequest(_server),
                                        receiver,
                                        ClientProfileInfo.class);

        return new RequestExecutor(request);
    }

    /**
     * Same shape as postClientProfileInfo, but built on the account factory.
     */
    @NonNull
    public RequestExecutor postClientProfileAccount(Map fieldsMap, @NonNull final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.postClientProfileAccountRequest(_server, fieldsMap),
                                        receiver,
                                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Reads the account data, parsed as ClientProfileAccount.
     */
    @NonNull
    public RequestExecutor getClientProfileAccount(@NonNull final ApiReceiver<ClientProfileAccount> receiver) {

        final AuthorizedRequest<ClientProfileAccount> request =
                new AuthorizedRequest<>(Request.getClientProfileAccountRequest(_server),
                                        receiver,
                                        ClientProfileAccount.class);

        return new RequestExecutor(request);
    }

    /**
     * Built as an UnAuthorizedRequest, like getAuthData and remindPassword. The credentials go
     * unchanged into loginRequest.
     */
    @NonNull
    public RequestExecutor login(String user, String password,
                                 @NonNull final ApiReceiver<AuthResponse> receiver) {
        final UnAuthorizedRequest<AuthResponse> request =
                new UnAuthorizedRequest<>(Request.loginRequest(_server, user, password),
                        receiver,
                        AuthResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Unauthorized as well, and parses the same AuthResponse type as login.
     */
    @NonNull
    public RequestExecutor getAuthData(@NonNull final ApiReceiver<AuthResponse> receiver) {
        final UnAuthorizedRequest<AuthResponse> request =
                new UnAuthorizedRequest<>(Request.getAuthDataRequest(_server), receiver, AuthResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * The member's identity for the React side, with the response headers, which carry its
     * token.
     */
    @NonNull
    public <T> RequestExecutor getIdentity(@NonNull final ApiReceiver<ResponseWithHeaders<T>> receiver) {
        // The parse type comes from Request.withHeaders(UserIdentity.class) and does not depend on
        // T. The caller's T must therefore match UserIdentity for the entity to be used as that
        // type.
        final AuthorizedRequest<ResponseWithHeaders<T>> request =
                new AuthorizedRequest<>(Request.identityRequest(_server), receiver, Request.withHeaders(UserIdentity.class));

        return new RequestExecutor(request);
    }

    /**
     * The request description comes from RedirectNotificationRequestDescriptionResolver built on
     * the given Uri, not from a factory using _server. This is the only builder here whose target
     * is taken from a Uri.
     */
    @NonNull
    public RequestExecutor authorize(@NonNull final Uri uri,
                                     @NonNull final ApiReceiver receiver) {
        final HttpRequestDescription description =
                new RedirectNotificationRequestDescriptionResolver(uri).description();
        final Request request = new Request(description) {
            @Override
            public Operation execute() {
                // This unqualified call resolves to the one-argument authorize that the anonymous
                // Request inherits, not to this two-argument method of ApiServer. The receiver is
                // raw, so no parse type is fixed here.
                return authorize(receiver);
            }
        };

        return new RequestExecutor(request);
    }

    /**
     * Logout is sent as an AuthorizedRequest built from the current _server.
     */
    @NonNull
    public RequestExecutor logout(@NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.logoutRequest(_server), receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Unauthorized; the user string is passed unchanged to remindPasswordRequest.
     */
    @NonNull
    public RequestExecutor remindPassword(String user,
                                          @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final UnAuthorizedRequest<EmptyResponse> request =
                new UnAuthorizedRequest<>(Request.remindPasswordRequest(_server, user),
                        receiver,
                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Adds the profile with this id to contacts; removeContact below uses a separate factory.
     */
    @NonNull
    public RequestExecutor addContact(long ladyId, @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request = new AuthorizedRequest<>(
                Request.addContactRequest(_server, ladyId),
                receiver,
                EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Counterpart of addContact, with the same EmptyResponse parse type.
     */
    @NonNull
    public RequestExecutor removeContact(long ladyId, @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.removeContactRequest(_server, ladyId),
                        receiver,
                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Fetched without authorization and parsed as ApplicationConfiguration.
     */
    @NonNull
    public RequestExecutor getApplicationConfiguration(@NonNull final ApiReceiver<ApplicationConfiguration> receiver) {
        final UnAuthorizedRequest<ApplicationConfiguration> request =
                new UnAuthorizedRequest<>(Request.applicationConfigurationRequest(_server),
                        receiver,
                        ApplicationConfiguration.class);

        return new RequestExecutor(request);
    }

    /**
     * The ConfigurationManager passed in goes to the factory, not the singleton, so a caller can
     * supply whichever instance it holds.
     */
    @NonNull
    public RequestExecutor getSmileys(ConfigurationManager configurationManager,
                                      @NonNull final ApiReceiver<SmileyList> receiver) {
        final UnAuthorizedRequest<SmileyList> request =
                new UnAuthorizedRequest<>(Request.smileysRequest(_server, configurationManager),
                        receiver,
                        SmileyList.class);

        return new RequestExecutor(request);
    }

    /**
     * Same pattern as getSmileys, parsed as TokenList.
     */
    @NonNull
    public RequestExecutor getTokens(ConfigurationManager configurationManager,
                                     @NonNull final ApiReceiver<TokenList> receiver) {
        final UnAuthorizedRequest<TokenList> request =
                new UnAuthorizedRequest<>(Request.tokensRequest(_server, configurationManager),
                        receiver,
                        TokenList.class);

        return new RequestExecutor(request);
    }

    /**
     * isTickets is a String, not a boolean, and is passed as is. The TypeToken captures
     * ArrayList<Product> directly, so the parse target is already the receiver's list type.
     */
    @NonNull
    public RequestExecutor getProducts(String isTickets, boolean convertPhonesAndEmails,
                                       @NonNull final ApiReceiver<ArrayList<Product>> receiver) {
        final Type type = new TypeToken<ArrayList<Product>>() {
        }.getType();
        final UnAuthorizedRequest<ArrayList<Product>> request =
                new UnAuthorizedRequest<>(Request.productsRequest(_server, isTickets,
                                                                  convertPhonesAndEmails),
                        receiver,
                        type);

        return new RequestExecutor(request);
    }

    /**
     * clientId is read from AuthManager's current user when this builder runs, not when the
     * request later executes. The purchase fields go unchanged into confirmPurchaseRequest after
     * the server and that id.
     */
    @NonNull
    public RequestExecutor confirmPurchase(String orderId,
                                           String productID,
                                           String receipt,
                                           String signature,
                                           @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final long clientId = AuthManager.instance().currentUser().id();
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.confirmPurchaseRequest(_server,
                        clientId,
                        orderId,
                        productID,
                        receipt,
                        signature),
                        receiver,
                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Like getSmileys, it uses the ConfigurationManager that is passed in and parses the body as
     * SearchSettings.
     */
    @NonNull
    public RequestExecutor getDictionaries(ConfigurationManager configurationManager,
                                           @NonNull final ApiReceiver<SearchSettings> receiver) {
        final UnAuthorizedRequest<SearchSettings> request =
                new UnAuthorizedRequest<>(Request.dictionariesRequest(_server, configurationManager),
                        receiver, SearchSettings.class);

        return new RequestExecutor(request);
    }

    /**
     * Raw types throughout. clazz alone decides what the body is parsed into, and the receiver
     * must accept that class, because nothing checks the match at compile time.
     */
    @NonNull
    public RequestExecutor getDictionary(String dictionaryName, Class<?> clazz,
                                         @NonNull final ApiReceiver receiver) {
        //noinspection unchecked
        final UnAuthorizedRequest request =
                new UnAuthorizedRequest(Request.dictionaryRequest(_server, dictionaryName), receiver, clazz);

        return new RequestExecutor(request);
    }

    /**
     * Unauthorized, and parsed as CountriesWithCodes.
     */
    @NonNull
    public RequestExecutor getCountriesCodes(@NonNull final ApiReceiver<CountriesWithCodes> receiver) {
        final UnAuthorizedRequest<CountriesWithCodes> request =
                new UnAuthorizedRequest<>(Request.getCountriesRequest(_server),
                        receiver,
                        CountriesWithCodes.class);

        return new RequestExecutor(request);
    }

    /**
     * The parse type for Map<String, String> is built by hand as a ParameterizedType.
     */
    @NonNull
    public RequestExecutor getTollFreeNumbers(@NonNull final ApiReceiver<Map<String, String>> receiver) {
        // getRawType gives Map, getActualTypeArguments gives String for both key and value, and
        // the owner is null because Map is a top-level interface. Gson reads this the same way it
        // reads Map<String, String> captured by a TypeToken.
        final Type type = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{String.class, String.class};
            }

            @Override
            public Type getRawType() {
                return Map.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };

        final UnAuthorizedRequest<Map<String, String>> request =
                new UnAuthorizedRequest<>(Request.getTollFreeNumbersRequest(_server), receiver, type);

        return new RequestExecutor(request);
    }

    /**
     * chatBusy, chatRead and chatBye share one shape: a chat id, an authorized request and an
     * EmptyResponse parse type, differing only in the factory.
     */
    @NonNull
    public RequestExecutor chatBusy(long chatId, @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.chatBusyRequest(_server, chatId), receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Same shape as chatBusy, built on chatReadRequest.
     */
    @NonNull
    public RequestExecutor chatRead(long chatId, @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.chatReadRequest(_server, chatId), receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Same shape as chatBusy, built on chatByeRequest.
     */
    @NonNull
    public RequestExecutor chatBye(long chatId, @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.chatByeRequest(_server, chatId), receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Unlike the other chat calls, the response is parsed as CheckoutDetails. token, serverId and
     * smileyName go unchanged into chatMessageRequest.
     */
    @NonNull
    public RequestExecutor chatMessage(long chatId, String message, String token, String serverId,
                                       String smileyName, @NonNull final ApiReceiver<CheckoutDetails> receiver) {
        final AuthorizedRequest<CheckoutDetails> request =
                new AuthorizedRequest<>(Request.chatMessageRequest(_server, chatId, message,
                                                                   token, serverId,
                                                                   smileyName),
                        receiver, CheckoutDetails.class);

        return new RequestExecutor(request);
    }

    /**
     * Same List-to-ArrayList TypeToken arrangement as getUnreadMailsCount. tokens and serverMap
     * are raw types passed unchanged to the factory.
     */
    @NonNull
    public RequestExecutor getNotifications(List tokens, Map serverMap,
                                            @NonNull final ApiReceiver<ArrayList<Notification>> receiver) {
        final Type type = new TypeToken<List<Notification>>() {
        }.getType();
        final AuthorizedRequest<ArrayList<Notification>> request =
                new AuthorizedRequest<>(Request.getNotificationsRequest(_server, tokens, serverMap),
                        receiver,
                        type);

        return new RequestExecutor(request);
    }

    /**
     * Authorized, and parsed as AccountInfo.
     */
    @NonNull
    public RequestExecutor getAccountInfo(@NonNull final ApiReceiver<AccountInfo> receiver) {
        final AuthorizedRequest<AccountInfo> request =
                new AuthorizedRequest<>(Request.accountInfoRequest(_server), receiver, AccountInfo.class);

        return new RequestExecutor(request);
    }

    /**
     * This is the first of three purchase overloads. They differ in their input and in the parse
     * type: EmptyResponse here, PurchaseResult and String below. This one takes _server as the
     * factory's last argument.
     */
    @NonNull
    public RequestExecutor purchase(PurchaseByCardRequest purchaseByCardRequest,
                                    @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.purchaseRequest(purchaseByCardRequest, _server),
                        receiver,
                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Product, payment system and amount go to purchaseRequest, and the body is parsed as
     * PurchaseResult.
     */
    @NonNull
    public RequestExecutor purchase(String productId, String paymentSystem, int amount,
                                    @NonNull final ApiReceiver<PurchaseResult> receiver) {
        final AuthorizedRequest<PurchaseResult> request =
                new AuthorizedRequest<>(Request.purchaseRequest(_server, productId, paymentSystem,
                                                                amount),
                        receiver,
                        PurchaseResult.class);

        return new RequestExecutor(request);
    }

    /**
     * For a Ticket, the response body is parsed as a String.
     */
    @NonNull
    public RequestExecutor purchase(Ticket ticket, @NonNull final ApiReceiver<String> receiver) {
        final AuthorizedRequest<String> request = new AuthorizedRequest<>(
                Request.purchaseRequest(_server, ticket),
                receiver,
                String.class);

        return new RequestExecutor(request);
    }

    /**
     * clientId comes from AuthManager's current user when this builder runs, as in
     * confirmPurchase, and the body is parsed as a String.
     */
    @NonNull
    public RequestExecutor addBonus(Bonus bonus, @NonNull final ApiReceiver<String> receiver) {
        final long clientId = AuthManager.instance().currentUser().id();
        final AuthorizedRequest<String> request = new AuthorizedRequest<>(
                Request.addBonusRequest(_server, clientId, bonus),
                receiver,
                String.class);

        return new RequestExecutor(request);
    }

    /**
     * Queues the request directly in the background queue and returns the holder as an Operation
     * rather than a RequestExecutor. The receiver does nothing, so the caller never sees the
     * outcome and can only cancel through the returned Operation.
     */
    @NonNull
    public Operation watchProfile(long ladyID) {
        final ApiReceiver<EmptyResponse> listener = new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, @Nullable EmptyResponse entity, @Nullable ErrorList errorList) {
            }
        };

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.watchProfileRequest(_server, ladyID),
                        listener,
                        EmptyResponse.class);

        return inBackGround(request);
    }

    @NonNull
    public RequestExecutor blockProfile(long ladyID,
                                        @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.blockProfileRequest(_server, ladyID),
                        receiver,
                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Wraps the caller's receiver in a listener that rewrites each id before passing the list on.
     * The TypeToken captures List<Long>, which Gson fills as an ArrayList.
     */
    @NonNull
    public RequestExecutor getBlockedProfiles(String token,
                                              @NonNull final ApiReceiver<ArrayList<Long>> receiver) {
        final Type type = new TypeToken<List<Long>>() {
        }.getType();

        final ApiReceiver<ArrayList<Long>> listener = new ApiReceiver<ArrayList<Long>>() {
            @Override
            public void receive(int code, @Nullable ArrayList<Long> entity, @Nullable ErrorList errorList) {
                // A new list is built instead of changing entity in place; the code and error list
                // are forwarded unchanged.
                if (entity != null) {
                    final ArrayList<Long> convertedList = new ArrayList<>();

                    // Example: an id of 12345678901234 becomes 5678901234, while an id below
                    // 10000000000 passes through unchanged. Java's remainder keeps the sign of the
                    // dividend, so a negative id stays negative.
                    for (Long item : entity) {
                        // keep only the lower ten decimal digits of the id
                        final long normalizedItemId = item % 10000000000L;
                        convertedList.add(normalizedItemId);
                    }
                    receiver.receive(code, convertedList, errorList);
                } else {
                    // With a null entity, the callback still fires with the original code and
                    // error list, so the caller always hears back once.
                    receiver.receive(code, entity, errorList);
                }
            }
        };

        final AuthorizedRequest<ArrayList<Long>> request =
                new AuthorizedRequest<>(Request.getBlockedProfilesRequest(_server, token), listener, type);

        return new RequestExecutor(request);
    }

    /**
     * Authorized, and parsed as ProfileSettings.
     */
    @NonNull
    public RequestExecutor getProfileSettings(@NonNull final ApiReceiver<ProfileSettings> receiver) {
        final AuthorizedRequest<ProfileSettings> request =
                new AuthorizedRequest<>(Request.profileSettings(_server),
                        receiver,
                        ProfileSettings.class);

        return new RequestExecutor(request);
    }

    /**
     * The stream and file name go to uploadPhotoRequest, and the response body is parsed as a
     * String.
     */
    @NonNull
    public RequestExecutor uploadPhoto(InputStream stream, String fileName,
                                       @NonNull final ApiReceiver<String> receiver) {
        final AuthorizedRequest<String> request = new AuthorizedRequest<>(
                Request.uploadPhotoRequest(_server, stream, fileName), receiver, String.class);

        return new RequestExecutor(request);
    }

    /**
     * The receiver and TypeToken are given to the constructor, but the override below sends the
     * response to handler instead.
     */
    @NonNull
    public RequestExecutor uploadChatAttach(InputStream stream, String attachSize, String contentType,
                                            String serverID, @NonNull final ApiReceiver<List<String>> receiver,
                                            final ApiResponseHandlerInterface handler) {
        final Type type = new TypeToken<List<String>>() {
        }.getType();

        final AuthorizedRequest<List<String>> request =
                new AuthorizedRequest<List<String>>(Request.uploadChatAttachRequest(
                        _server, stream, attachSize, contentType, serverID),
                        receiver, type) {

                    // The override ignores apiReceiver and type and passes handler to the
                    // Request's execute overload. The receiver given to the constructor therefore
                    // never gets the parsed List<String> through this path.
                    @Override
                    Operation execute(ApiReceiver<List<String>> apiReceiver, Type type) {
                        return execute(handler);
                    }
                };

        return new RequestExecutor(request);
    }

    /**
     * userID goes to checkEmailConfirmedRequest, and the outcome is reported through the code and
     * error list.
     */
    @NonNull
    public RequestExecutor checkEmailConfirmed(long userID, @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.checkEmailConfirmedRequest(_server, userID),
                                        receiver,
                                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * chatId and recipientID are Strings here, while the other chat builders take long ids. The
     * result is a list of strings parsed with a TypeToken.
     */
    @NonNull
    public RequestExecutor getPhotosBaseNames(String chatId, String recipientID,
                                              @NonNull final ApiReceiver<List<String>> receiver) {
        final Type type = new TypeToken<List<String>>() {
        }.getType();

        final AuthorizedRequest<List<String>> request =
                new AuthorizedRequest<>(Request.attachedPhotosChatRequest(_server, chatId, recipientID),
                        receiver,type);

        return new RequestExecutor(request);
    }

    /**
     * The factory takes the images last, after chatId and recipientID, so the order differs from
     * this method's own parameters.
     */
    @NonNull
    public RequestExecutor removeChatPhoto(List images, String chatId, String recipientID,
                                           @NonNull final ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.removeChatPhotoRequest(_server, chatId, recipientID, images),
                        receiver,
                        EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * clientId comes from the caller here, while confirmPurchase and addBonus read it from
     * AuthManager.
     */
    @NonNull
    public RequestExecutor payPhoto(long clientId, PaymentPhotoInfo paymentPhotoInfo,
                                    @NonNull final ApiReceiver<String> receiver) {
        final AuthorizedRequest<String> request =
                new AuthorizedRequest<>(Request.payPhotoRequest(_server, clientId, paymentPhotoInfo),
                        receiver,
                        String.class);

        return new RequestExecutor(request);
    }

    /**
     * memberId goes unchanged to reSendConfirmationEmailRequest.
     */
    @NonNull
    public RequestExecutor reSendConfirmationEmail(final long memberId, final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.reSendConfirmationEmailRequest(_server, memberId),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * memberId and newEmail go to changeEmailRequest; the address is not checked here.
     */
    @NonNull
    public RequestExecutor changeEmail(final long memberId, final String newEmail, final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.changeEmailRequest(_server, memberId, newEmail),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * userKey and the representation go to trackPurchaseToAnnalsRequest, and the reply is parsed
     * as EmptyResponse.
     */
    @NonNull
    public RequestExecutor trackPurchaseToAnnals(final String userKey,
                                                 final PurchaseAnnalsRepresentation representation,
                                                 final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.trackPurchaseToAnnalsRequest(_server, userKey, representation),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Same shape as trackPurchaseToAnnals, built on reportToAnnalsRequest.
     */
    @NonNull
    public RequestExecutor trackReportToAnnals(final String userKey,
                                               final ReportAnnalsRepresentation representation,
                                               final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.reportToAnnalsRequest(_server, userKey, representation),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * The description is built into a local first, but otherwise this follows the same shape as
     * the other Annals tracking builders.
     */
    @NonNull
    public RequestExecutor trackDeepLinkToAnnals(final String userKey,
                                                 final DeepLinkJson deepLinkJson,
                                                 final ApiReceiver<EmptyResponse> receiver) {
        final HttpRequestDescription httpRequestDescription =
                Request.trackDeepLinkToAnnalsRequest(_server, userKey, deepLinkJson);

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(httpRequestDescription, receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Returns the Operation from RequestExecutor.inBackGround(), so the request is started here
     * rather than handed back to the caller to run.
     */
    @NonNull
    public Operation getActualPublishedVersionCode(final ApiReceiver<Integer> receiver) {
        final UnAuthorizedRequest<Integer> request =
                new UnAuthorizedRequest<>(Request.getActualPublishedVersionCodeRequest(_server),
                        receiver,
                        Integer.class);

        return new RequestExecutor(request).inBackGround();
    }

    /**
     * The description is built before the path lookup. A lookup failure is rethrown as a new
     * IllegalAccessException, so the caller sees the same checked exception type and nothing is
     * queued. DownloadSmileys is created only when the queued Request executes, and it uses the
     * shared _worker.
     */
    @NonNull
    public Operation downloadSmiley(BasicSmiley smiley,
                                    SmileyStorage.OnSmileyDownloadedListener listener) throws IllegalAccessException {
        final HttpRequestDescription description = Request.getSmiley(smiley);
        final String filePath;
        try {
            filePath = SmileyStorage.instance().getSmileyPath(smiley);
        } catch (final IllegalAccessException e) {
            throw new IllegalAccessException();
        }

        final Request request = new Request(description) {
            @Override
            public Operation execute() {
                // description, filePath and listener are captured from the enclosing method when
                // the Request is built.
                return new DownloadSmileys(_worker, description, filePath, listener);
            }
        };

        return inBackGround(request);
    }

    /**
     * Same flow as the BasicSmiley overload, but the URL is built through SmileyUrlConstructor and
     * the path comes from the ExtendedSmiley overload of getSmileyPath.
     */
    @NonNull
    public Operation downloadSmiley(ExtendedSmiley smiley,
                                    SmileyStorage.OnSmileyDownloadedListener listener) throws IllegalAccessException {
        final HttpRequestDescription description = Request.getSmiley(new SmileyUrlConstructor(smiley));
        final String filePath;
        try {
            filePath = SmileyStorage.instance().getSmileyPath(smiley);
        } catch (final IllegalAccessException e) {
            throw new IllegalAccessException();
        }

        final Request request = new Request(description) {
            @Override
            public Operation execute() {
                return new DownloadSmileys(_worker, description, filePath, listener);
            }
        };

        return inBackGround(request);
    }

    /**
     * The server only sees the feature type's key(), not the enum value itself.
     */
    @NonNull
    public RequestExecutor getFeature(final Feature.Type type,
                                      @NonNull ApiReceiver<Feature> apiReceiver) {
        final AuthorizedRequest<Feature> request =
                new AuthorizedRequest<>(Request.getFeatureRequest(_server,type.key()),
                        apiReceiver,
                        Feature.class);
        return new RequestExecutor(request);
    }

    /**
     * info goes unchanged into confirmEmailRequest.
     */
    @NonNull
    public RequestExecutor confirmEmail(final EmailConfirmationInfo info,
                                        @NonNull ApiReceiver<EmptyResponse> receiver) {
        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.confirmEmailRequest(_server, info),
                        receiver,
                        EmptyResponse.class);
        return new RequestExecutor(request);
    }

    /**
     * Request.getResourceAvailability takes only the resource, not _server, so the check does not
     * depend on the selected server. The request runs through the foreground queue, and the holder
     * is returned as the Operation.
     */
    @NonNull
    public Operation checkResourceAvailable(@NonNull String resource,
                                            @NonNull ApiReceiver<EmptyResponse> receiver) {
        final UnAuthorizedRequest<EmptyResponse> request =
                new UnAuthorizedRequest<>(Request.getResourceAvailability(resource),
                        receiver,
                        EmptyResponse.class);
        return inForeGround(request);
    }

    /**
     * Like getResourceAvailability, this does not use _server; it only returns the string from
     * Request.getPlaylistUrl and sends nothing.
     */
    @NonNull
    public String getPlaylistUrlForCamShare(@NonNull final String playlistName) {
        return Request.getPlaylistUrl(playlistName);
    }

    /**
     * recipientId and the call event go to trackDirectCallToAnnalsRequest after _server.
     */
    @NonNull
    public RequestExecutor trackDirectCallEvent(final long recipientId, final DirectCallEvent callEvent,
                                                final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.trackDirectCallToAnnalsRequest(_server,recipientId, callEvent),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * sessionId and the body go unchanged to the factory; the push tracking builders below share
     * this shape.
     */
    @NonNull
    public RequestExecutor trackClickOnPushNotification(final String sessionId,
                                                        final ClickOnPushNotification body,
                                                        final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.trackClickOnPushNotificationRequest(_server,sessionId, body),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Same shape as trackClickOnPushNotification, built on trackNotificationDisplayedRequest.
     */
    @NonNull
    public RequestExecutor trackNotificationDisplayed(final String sessionId,
                                                      final PushReceivedEventData body,
                                                      final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.trackNotificationDisplayedRequest(_server,sessionId, body),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Same shape as trackClickOnPushNotification, built on trackNotificationDisabledRequest.
     */
    @NonNull
    public RequestExecutor trackNotificationDisabled(final String sessionId,
                                                     final PushDisabledEventData body,
                                                     final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.trackNotificationDisabledRequest(_server,sessionId, body),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Same shape again, built on trackClickOnOnesignalPushNotificationRequest.
     */
    @NonNull
    public RequestExecutor trackClickOnOnesignalPushNotification(final String sessionId,
                                                                 final ClickOnOnesignalPushNotification body,
                                                                 final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.trackClickOnOnesignalPushNotificationRequest(_server,sessionId, body),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * sessionId and googleAdId go to trackFacebookRegsToAnnalsRequest; trackGoogleRegs below
     * differs only in its factory.
     */
    @NonNull
    public RequestExecutor trackFacebookRegs(final String sessionId, final String googleAdId,
                                             final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.trackFacebookRegsToAnnalsRequest(_server,sessionId, googleAdId),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Same arguments as trackFacebookRegs, built on trackGoogleRegsToAnnalsRequest.
     */
    @NonNull
    public RequestExecutor trackGoogleRegs(final String sessionId, final String googleAdId,
                                           final ApiReceiver<EmptyResponse> receiver) {

        final AuthorizedRequest<EmptyResponse> request =
                new AuthorizedRequest<>(Request.trackGoogleRegsToAnnalsRequest(_server,sessionId, googleAdId),
                        receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    /**
     * Returns the server that new requests will be built against.
     */
    public RemoteServer currentSettings() {
        return _server;
    }

    /**
     * Replaces the server for requests built after this call. It does not go through
     * ConfigurationManager, and requests already built keep their old description.
     */
    public void updateSettings(RemoteServer server) {
        _server = server;
    }

    /**
     * Fills a fixed template from the app name resource, the package version and the platform
     * build fields. The app name's resource id is first mapped through
     * ResourcesUtils.getSpecializedResourceID before it is looked up.
     */
    @NonNull
    public static String userAgent() {
        final Context context = DateApplication.getContext();
        final String appName = context.getString
                (ResourcesUtils.getSpecializedResourceID(context, R.string.request_header_app_name));
        // Spaces in the model name become underscores. Example: app "App", version "1.2", release
        // "13", model "Some Phone", build id "AB1" gives "App/1.2 Android/13; Some_Phone/AB1".
        return "{APPLICATION_NAME}/{APPLICATION_VERSION} Android/{OS_VERSION}; {DEVICE_MODEL}/{BUILD_ID}"
                .replace("{APPLICATION_NAME}", appName)
                .replace("{APPLICATION_VERSION}", versionName())
                .replace("{OS_VERSION}", Build.VERSION.RELEASE)
                .replace("{DEVICE_MODEL}", Build.MODEL.replace(" ", "_"))
                .replace("{BUILD_ID}", Build.ID);
    }

    /**
     * Returns the versionName from the package's PackageInfo. It falls back to the empty string
     * when the package lookup throws NameNotFoundException or NullPointerException.
     */
    @NonNull
    private static String versionName() {
        String versionName = "";

        try {
            final String packageName = DateApplication.getContext().getPackageName();
            final PackageManager manager = DateApplication.getContext().getPackageManager();
            final PackageInfo info = manager.getPackageInfo(packageName, 0);

            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {
        }

        return versionName;
    }
}
