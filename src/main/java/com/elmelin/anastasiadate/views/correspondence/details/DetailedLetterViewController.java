/*
 * Drives the screen that shows one letter. It loads the letter's full data from the server, then
 * the sender's profile and block state, the mail templates, photo availability and free
 * attachments, and pushes each result to the view as it arrives. A nested horizontal letters list
 * controller shares this activity and is activated and deactivated alongside it. Delete, reply, a
 * resend after purchase and navigation end the screen through finishWithResultCode, which returns
 * a result code plus the collected letters, including those passed back from nested detail
 * screens. A read or send blocked for credits is recorded in _failedOperation and resolved on a
 * later activation, once the purchase screen returns.
 */
package com.elmelin.anastasiadate.views.correspondence.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateComposeMailActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateRotatableActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailSender;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.data.correspondence.SendLetter;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.DirectCall;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.dispatch.correspondence.MailTemplatesStorage;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.userreport.ReportManager;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.LoggedInErrorHandler;
import com.elmelin.anastasiadate.events.LetterOpened;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.ActivityResultHandler;
import com.elmelin.anastasiadate.utils.DefaultUrlResolver;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.PermissionManager;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.elmelin.anastasiadate.utils.images.UrlConstructor;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.RootViewControllerInterface;
import com.elmelin.anastasiadate.views.correspondence.compose.ComposeMailViewController;
import com.elmelin.anastasiadate.views.correspondence.details.letters.HorizontalLettersListViewController;
import com.elmelin.anastasiadate.views.correspondence.details.slider.LetterPhotosSliderViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.elmelin.anastasiadate.widget.dialog.ProfileUnavailableDialog;
import com.elmelin.anastasiadate.widget.dialog.SuccessPurchaseHandler;
import com.welrotec.mdtlib.functional.Maybe;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.description.ResizeToFitInRect;
import com.welrotec.mdtlib.images.description.TransformationOption;
import com.welrotec.mdtlib.operation.CompositeOperation;
import com.welrotec.mdtlib.operation.Operation;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.views.ViewControllerActivity;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.BackHandler;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DetailedLetterViewController
        extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, DetailedLetterView>
        implements DetailedLetterViewControllerInterface {

    /**
     * Raw list of mail templates. It stays null until the templates request succeeds and reaches
     * the view through templates().
     */
    private List _templatesList;
    /**
     * _needCredits is set when compose reports a send blocked for credits, so the next activation
     * opens the purchase screen once instead of resending. _isLetterInfoFull turns true after a
     * successful letter info response and decides whether initializeLetterInfo redraws the body at
     * once.
     */
    private boolean _needCredits, _isLetterInfoFull = false;
    private MemberProfile _profile;
    /**
     * _finishInvoked is set by finishWithResultCode even when a closer handles the close. Once
     * set, onActivate starts no further work.
     */
    private boolean _profileIsBlocked, _finishInvoked;
    /**
     * Id used for the letter info request. It is replaced by the returned letter's id after each
     * successful load.
     */
    private long _letterId;
    /**
     * Lady id waiting on a call-permission answer; -1 means nothing is pending.
     * onRequestPermissionsResult resets it to -1 whether permission was granted or not.
     */
    private long pendingCallLadyId = -1;
    /**
     * Letters returned to the caller under "letter_key". The list grows from nested screen results
     * and, for every result code but 103, the current letter.
     */
    private List<Letter> _readLetters = new ArrayList<>();
    /**
     * Letter that compose could not send for lack of credits, kept so resendLetter can submit it
     * again after a purchase.
     */
    private SendLetter _failedLetter;
    /**
     * Names which credit-blocked action the purchase screen was opened for. onActivate and the
     * purchase-cancel branch of handleActivityResult act on it.
     */
    private enum FailedOperation
        implements Serializable
    {
        FailedReadLetter,
        FailedSendLetter,
        NoFailedOperations
    };
    /**
     * Both letter-taking constructors start this at NoFailedOperations; the no-arg constructor
     * leaves it null.
     */
    private FailedOperation _failedOperation;
    /**
     * May be null, so onActivate's count callback and setSwipeEnabled both check it before use.
     */
    private RootViewControllerInterface _parentController;
    private HorizontalLettersListViewController _lettersVC;
    /**
     * When the controller is built from an id alone, this stays null until the first letter info
     * response arrives. initialize, photoUrl and intentWithLetters check for null before using it.
     */
    private Letter _letter;
    /**
     * Cleared when the server reports the photo URL is unreachable, so photoUrl falls back to the
     * bundled placeholder image.
     */
    private boolean _isPhotoAvailable = true;
    private SuccessPurchaseHandler _handler;
    /**
     * Optional hook for closing the letter another way. When closeLetter returns true, the
     * activity is not finished.
     */
    private RootViewControllerInterface.DetailedLetterCloser _detailedLetterCloser;
    /**
     * Transient, and looked up again on every activation. userId, userName and makeDirectCall
     * therefore rely on onActivate having run first.
     */
    private transient AuthManager _authManager;

    /**
     * Activated in onActivate. The outer onActivityResult feeds it each result together with
     * isActive(), and it routes them to handleActivityResult.
     */
    private ActivityResultHandler _activityResultHandler = new ActivityResultHandler() {
        @Override
        protected void handleActivityResult (int requestCode, int resultCode, Intent data) {
            DetailedLetterViewController.this.handleActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Leaves every field at its default, so _lettersVC, _handler and _failedOperation stay null.
     */
    public DetailedLetterViewController () {
    }

    /**
     * Starts from a letter already in hand, so the letter and its id are known before the server
     * answers. No closer is set, so finishing always ends the activity.
     */
    public DetailedLetterViewController (Letter letter, LettersStorage lettersStorage,
                                         RootViewControllerInterface parentController) {
        _letter = letter;
        _letterId = letter.id();
        _parentController = parentController;
        _failedOperation = FailedOperation.NoFailedOperations;
        _lettersVC = new HorizontalLettersListViewController(this, lettersStorage);
        _handler = new SuccessPurchaseHandler();
    }

    /**
     * Starts from an id only; _letter stays null until updateLetterInfo's receiver fills it.
     */
    public DetailedLetterViewController (long letterId, LettersStorage lettersStorage,
                                         RootViewControllerInterface parentController,
                                         RootViewControllerInterface.DetailedLetterCloser closer) {
        _letterId = letterId;
        _parentController = parentController;
        _failedOperation = FailedOperation.NoFailedOperations;
        _lettersVC = new HorizontalLettersListViewController(this, lettersStorage);
        _detailedLetterCloser = closer;
        _handler = new SuccessPurchaseHandler();
    }

    @Override
    public void onOnlineLadiesClick () {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new RootViewController(), activity(),
                1);
    }

    @Override
    public void onSearchLadiesClick () {
        NavigationUtils.goToSearchSettings(activity());
    }

    @Override
    public void onInboxClick () {
        // Ends the screen with 105. handleResultFromDetailedScreens relays the same code from
        // nested detail screens, so it travels up every level.
        finishWithResultCode(105);
    }

    @Override
    public void onSiteClick () {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The link text comes from a string resource picked by getSpecializedResourceID and is
        // opened with ACTION_VIEW.
        intent.setData(Uri.parse(activity().getString(ResourcesUtils.getSpecializedResourceID(activity(),
                R.string.main_site_link))));
        activity().startActivity(intent);
    }

    @Override
    public void onProfileClick () {
        NavigationUtils.goToClientProfile(activity());
    }

    @Override
    public boolean isLadyEnabled () {
        // True only when the profile has loaded, is enabled, and the block check came back false.
        // A null profile counts as not enabled.
        return _profile != null && _profile.isEnabled() && !_profileIsBlocked;
    }

    public boolean isLadyBlocked() {
        return _profileIsBlocked;
    }

    @Override
    public void onDirectCall(long ladyId) {
        // Without permission the id is parked in pendingCallLadyId, and the call is placed from
        // onRequestPermissionsResult once permission is granted.
        if(PermissionManager.checkDirectCallPermission(activity()))
            makeDirectCall(_profile.id());
        else
            pendingCallLadyId = _profile.id();
    }

    private void makeDirectCall(long ladyId) {
        // A blocking spinner covers the screen while the call request runs. The operation is
        // registered with terminateOnDeactivate.
        terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(activity(),
                new DirectCall(activity(), _authManager.currentUser().id(), ladyId, this,
                        ApiServer.instance())));
    }

    @Override
    protected BasicErrorHandler createDefaultErrorHandler () {
        return new LoggedInErrorHandler(activity()) {
            @Override
            protected boolean onError (int errorCode, ErrorList errors) {
                // 402 is HTTP Payment Required. Here it means reading costs credits, so the read
                // is marked failed and the purchase screen opens; other codes go to the logged-in
                // handler.
                if (errorCode == 402) {
                    _failedOperation = FailedOperation.FailedReadLetter;
                    showPurchaseScreen(R.string.system_message_no_credits_read);
                    return true;
                } else {
                    return super.onError(errorCode, errors);
                }
            }
        };
    }

    @Override
    protected DetailedLetterView spawnView () {
        return new DetailedLetterView(this);
    }

    @Override
    public BackHandler.BackResult handleBack () {
        // The activity finishes only when the letter is not closed some other way.
        if (_detailedLetterCloser == null || !_detailedLetterCloser.closeLetter())
            finishWithResultCode(Activity.RESULT_CANCELED);
        return BackHandler.BackResult.FullyHandled;
    }

    @Override
    public Letter letter () {
        return _letter;
    }

    @Override
    public void onActivate () {
        // Looked up first because the field is transient, and later steps such as makeDirectCall
        // and userId read it.
        _authManager = SharedDomains
                .getDomain(DateApplication.getContext())
                .getService(AuthManager.class);
        super.onActivate();
        activateLettersVC();
        _activityResultHandler.onActivate();
        // Once a finish has been requested, activation does nothing more, so a returning screen
        // neither reloads nor reopens the purchase flow.
        if (!_finishInvoked) {
            // Branch order matters: a pending retry comes first, then a cancelled reload closes
            // the screen, then a credit-blocked send, and only otherwise the subscriptions that
            // load data.
            if (hasOperationToRetry()) {
                performRetryOperation();
            } else if (isReloadCancelled()) {
                this.handleBack();
            } else if (_failedOperation == FailedOperation.FailedSendLetter) {
                // The first activation after compose reports no credits opens the purchase screen.
                // The following activation resends, unless the purchase was cancelled, because
                // that cancel clears the failed send.
                if (_needCredits) {
                    _needCredits = false;
                    showPurchaseScreen(R.string.system_message_no_credits_send);
                } else {
                    resendLetter();
                }
            } else {
                // Refreshes the unread count and forwards each later count change while the
                // controller is active.
                CorrespondenceManager.instance().updateUnreadMailsCount();
                keepSubscribedWhileActive(CorrespondenceManager.instance().onCountChangedSubscription(),
                        new Runnable() {
                            @Override
                            public void run() {
                                // A letter opened on a screen of its own has no main screen.
                                if (_parentController != null)
                                    _parentController.updateUnreadCount();
                            }
                        });
                // Letter data reloads on every resume of the hosting activity, not just once, so
                // returning from another screen shows the current state.
                keepSubscribedWhileActive(((ViewControllerActivity) activity()).onResumeSubscription(),
                        new Runnable() {
                            @Override
                            public void run() {
                                initialize();
                                _lettersVC.refresh();
                            }
                        });
            }
            // Runs after every branch, the purchase ones included, as long as no finish was
            // requested.
            _handler.processSuccessPurchaseIfNeed(activity());
        }
    }

    /**
     * The lady profile loads here only if the letter is already known. Otherwise
     * updateLetterInfo's receiver starts it once the letter arrives.
     */
    private void initialize () {
        initializeLetterInfo();
        if (_letter != null) {
            initializeLadyProfile();
        }
    }

    private void initializeLetterInfo () {
        terminateOnDeactivate(updateLetterInfo());
        // When an earlier load already filled the letter, the body is redrawn from it immediately
        // while the new request runs.
        if (_isLetterInfoFull) {
            view().updateLetterBody();
        }
    }

    private void initializeLadyProfile () {
        // Fetches the profile when no usable one is loaded and the sender id is positive. For
        // example, a sender id of 0 skips the request and just draws the card.
        if (!isLadyEnabled() && _letter.lady().id() > 0) {
            terminateOnDeactivate(updateLadyProfile());
        } else {
            view().updateLadyCard();
        }
    }

    private void updatePhotos() {
        // Two independent operations: a reachability check for the photo, and a sequential fetch
        // of free attachments.
        terminateOnDeactivate(updatePhotoAvailability());
        terminateOnDeactivate(Maybe.value(new GetAttaches()));
    }

    private Operation updatePhotoAvailability() {
        return ApiServer.instance().checkResourceAvailable(photoUrl(), new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                // The body is redrawn only when availability flips. For example, a non-200 answer
                // after an earlier 200 redraws once, and repeated identical answers redraw
                // nothing.
                boolean prev = _isPhotoAvailable;
                _isPhotoAvailable = code == HttpURLConnection.HTTP_OK;
                if(prev != _isPhotoAvailable) {
                    view().updateLetterBody();
                }
            }
        });
    }

    private Operation updateLetterInfo () {
        return ApiServer.instance().getLetterInfo(_letterId,
                new ApiReceiver<Letter>() {
                    @Override
                    public void receive (int code, Letter letter, ErrorList errors) {
                        // Only a response that handleError does not treat as an error changes
                        // state, including the 402 case that opens the purchase screen.
                        if (!handleError(code, errors)) {
                            _isLetterInfoFull = true;
                            _letter = letter;
                            _letterId = _letter.id();
                            _lettersVC.updateLetter(_letter);
                            // Any type other than "letter" gets editable templates, and its body
                            // is redrawn once they arrive. Plain letters draw their body right
                            // away.
                            if (!_letter.type().equals("letter")) {
                                updateMailTemplates(true);
                            } else {
                                updateMailTemplates(false);
                                view().updateLetterBody();
                            }
                            initializeLadyProfile();

                            updatePhotos();

                            // Reads the current user from the domain again rather than from
                            // _authManager, and posts LetterOpened with that id as a string to
                            // EventBus subscribers.
                            final long id = SharedDomains
                                    .getDomain(DateApplication.getContext())
                                    .getService(AuthManager.class).currentUser().id();
                            EventBus.getDefault().post(new LetterOpened(String.valueOf(id)));
                        }
                    }
                }).inForeGround();
    }

    private Operation updateLadyProfile () {
        // One composite handle covers two chained requests. Its slave is first the profile request
        // and then the block check, so the handle given to terminateOnDeactivate points at
        // whichever step is running.
        final CompositeOperation operation = new CompositeOperation();
        final long ladyId = _letter.lady().id();
        operation.setSlave(ProfileManager.instance()
                .getProfileInForeground(ladyId, (code, profile, errors) -> {
            if (!handleError(code, errors)) {
                operation.setSlave(ReportManager.instance().userIsBlocked(ladyId, blocked -> {
                    // A null block answer counts as not blocked. Profile and block flag are stored
                    // together, so isLadyEnabled never sees a profile without its block state.
                    _profileIsBlocked = blocked != null && blocked;
                    _profile = profile;
                    // The block answer can arrive after the view is gone, hence the null check.
                    if (view() != null)
                        view().updateLadyCard();
                }));
            }
        }));
        return operation;
    }

    private void updateMailTemplates (final boolean isEditable) {
        terminateOnDeactivate(MailTemplatesStorage.instance().getMailTemplates(
                new ApiReceiver<List<MailTemplate>>() {
                    @Override
                    public void receive (int code, List<MailTemplate> data,
                                         ErrorList errors) {
                        if (!handleError(code, errors)) {
                            _templatesList = data;
                            _lettersVC.refresh();
                            if (isEditable)
                                view().updateLetterBody();
                        }
                    }
                }
        ));
    }

    @Override
    public void onDeactivate () {
        // _lettersVC was activated by hand in activateLettersVC, so it is deactivated by hand
        // before the base deactivation. It is null only after the no-arg constructor.
        if (_lettersVC != null)
            _lettersVC.onDeactivate();
        super.onDeactivate();
    }

    /**
     * Routes results from child screens. Request 5 is the compose screen: result NO_CREDITS means sending
     * needs credits, so the letter is kept for a resend after purchase, and RESULT_OK closes this
     * screen with 104. PURCHASE_REQUEST cancelled after a failed read closes with 103, and after a
     * failed send it drops the pending resend. Everything else goes to the nested detail screen
     * handler. The letters list and purchase handler see every result.
     */
    private void handleActivityResult (int requestCode, int resultCode, Intent data) {
        // Passed to the letters list first, before any branch below can finish the activity.
        _lettersVC.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 5 &&
                resultCode == ComposeMailViewController.NO_CREDITS) {
            // Reads the unsent letter from "failed_letter" in the returned intent. The flags set
            // here are acted on in the next onActivate.
            _failedLetter = (SendLetter) data.getSerializableExtra("failed_letter");
            _failedOperation = FailedOperation.FailedSendLetter;
            _needCredits = true;
        } else if (requestCode == 5 &&
                resultCode == Activity.RESULT_OK) {
            finishWithResultCode(104);
        } else if (requestCode == NavigationUtils.PURCHASE_REQUEST &&
                resultCode == Activity.RESULT_CANCELED) {
            if (_failedOperation == FailedOperation.FailedReadLetter) {
                finishWithResultCode(103);
            } else {
                _failedOperation = FailedOperation.NoFailedOperations;
                _failedLetter = null;
            }
        } else {
            handleResultFromDetailedScreens(requestCode, resultCode, data);
        }
        _handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class sees the result, the helper routes it to handleActivityResult.
        _activityResultHandler.onActivityResult(requestCode, resultCode, data, isActive());
    }

    @Override
    public void onPhotoClick (int selectedImage) {
        // Opens the photo slider in a rotatable activity, starting at the tapped image.
        AnastasiaDateActivity.startWithController(AnastasiaDateRotatableActivity.class,
                new LetterPhotosSliderViewController(selectedImage, _letter),
                activity());
    }

    @Override
    public void showLetter (Letter letter) {
        // Opens another detail screen that shares this screen's letters storage.
        NavigationUtils.goToDetailedLetter(activity(), letter, _lettersVC.storage());
    }

    @Override
    public void onDeleteClick () {
        // A letter tagged "trash" in any letter case is deleted for good and the screen closes
        // with 102. Any other letter is moved to trash and closes with 101; both go through
        // performRetryable.
        if (letter().tag().equalsIgnoreCase("trash")) {
            performRetryable(new RetryableOperation() {
                @Override
                public Operation perform () {
                    return ApiServer.instance().removeLetter(
                            letter().id(),
                            new ApiReceiver<EmptyResponse>() {
                                @Override
                                public void receive (int code, EmptyResponse data,
                                                     ErrorList errors) {
                                    if (!handleError(code, errors))
                                        finishWithResultCode(102);
                                }
                            }).inForeGround();
                }
            });
        } else {
            performRetryable(new RetryableOperation() {
                @Override
                public Operation perform () {
                    return ApiServer.instance().moveToTrashLetter(
                            letter().id(),
                            new ApiReceiver<EmptyResponse>() {
                                @Override
                                public void receive (int code, EmptyResponse data,
                                                     ErrorList errors) {
                                    if (!handleError(code, errors))
                                        finishWithResultCode(101);
                                }
                            }).inForeGround();
                }
            });
        }
    }

    @Override
    public void onReplyClick () {
        // Compose opens for result under request 5, which handleActivityResult matches for
        // NO_CREDITS and RESULT_OK.
        AnastasiaDateActivity.startWithControllerForResult(
                AnastasiaDateComposeMailActivity.class,
                new ComposeMailViewController(_letter.lady(), _letter.id()),
                5,
                activity());
    }

    @Override
    public List templates () {
        return _templatesList;
    }

    @Override
    public void setSwipeEnabled (boolean swipeEnabled) {
        // Swipe state is forwarded only when the screen is embedded in a parent controller.
        if (_parentController != null)
            _parentController.setSwipeEnabled(swipeEnabled);
    }

    @Override
    public String smallestCreditsAmount () {
        return activity().
                getString(ResourcesUtils.getSpecializedResourceID(activity(),
                        R.string.client_birthday_letter_complementary_credits));
    }

    private void activateLettersVC () {
        // Guarded so repeated activations neither activate the child twice nor add its view again.
        if (!_lettersVC.isActive()) {
            activateController(_lettersVC);
            view().setLettersList(_lettersVC.view().view());
        }
    }

    @Override
    public void onLadyCardClick () {
        if (isLadyEnabled()) {
            NavigationUtils.goToProfile(activity(), profile());
        } else if (!isLadyBlocked()) {
            new ProfileUnavailableDialog(activity()).show();
        }
    }

    @Override
    public MemberProfile profile () {
        return _profile;
    }

    @Override
    public long userId () {
        return _authManager.currentUser().id();
    }

    @Override
    public String userName () {
        return _authManager.currentUser().name();
    }

    private void activateController (final ViewController controller) {
        // The child gets the host activity before onActivate, so it can reach it during
        // activation.
        controller.setActivity(activity());
        controller.onActivate();
    }

    private void resendLetter () {
        // Does nothing when no letter is stored. Otherwise it resends through composeLetter behind
        // a spinner; one callback marks the send failed again and reopens the purchase screen, and
        // the other closes with 104, as a successful reply does.
        if (_failedLetter != null) {
            performRetryable(new RetryableOperation() {
                @Override
                public Operation perform () {
                    return BlockingSpinnerWaitDialog.withOperation(activity(),
                            CorrespondenceManager.instance().composeLetter(_failedLetter.ladyId(),
                                    _failedLetter.replyTo(), _failedLetter.body(),
                                    () -> {
                                        _failedOperation = FailedOperation.FailedSendLetter;
                                        showPurchaseScreen(
                                                R.string.system_message_no_credits_send);
                                    },
                                    () -> finishWithResultCode(104),
                                    DetailedLetterViewController.this));
                }
            });
        }
    }

    private void showPurchaseScreen (int messageId) {
        NavigationUtils.goToPurchaseScreen(activity(), messageId);
    }

    private void handleResultFromDetailedScreens (int requestCode, int resultCode, Intent data) {
        // For request 6, codes 101, 102, 104 and 105 are relayed upward by finishing with the same
        // code. RESULT_CANCELED, RESULT_OK and 103 only merge the returned letters, and other
        // requests are ignored.
        if (requestCode == 6 && resultCode == 101) {
            getReadLetters(data);
            finishWithResultCode(101);
        } else if (requestCode == 6 && resultCode == 102) {
            getReadLetters(data);
            finishWithResultCode(102);
        } else if (requestCode == 6 && resultCode == 104) {
            getReadLetters(data);
            finishWithResultCode(104);
        } else if (requestCode == 6 && resultCode == Activity.RESULT_CANCELED) {
            getReadLetters(data);
        } else if (requestCode == 6 && resultCode == 103) {
            getReadLetters(data);
        } else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            getReadLetters(data);
        } else if (requestCode == 6 && resultCode == 105) {
            getReadLetters(data);
            finishWithResultCode(105);
        }

    }

    private void getReadLetters (Intent data) {
        // Returned letters update their list entries and are kept for this screen's own result, so
        // letters opened several levels down reach the first caller.
        if (data != null) {
            ArrayList<Letter> lettersList =
                    (ArrayList<Letter>) data.getSerializableExtra("letter_key");

            if (lettersList != null && !lettersList.isEmpty()) {
                for (Letter letter : lettersList) {
                    _lettersVC.updateLetter(letter);
                }
                _readLetters.addAll(lettersList);
            }
        }
    }

    private Intent intentWithLetters (int resultCode) {
        // The current letter is left out only for 103, which handleActivityResult sends when the
        // purchase screen is cancelled after a failed read.
        if (resultCode != 103 && _letter != null) {
            _readLetters.add(_letter);
        }
        Intent intent = new Intent();
        // _readLetters is created as an ArrayList, so the cast holds.
        intent.putExtra("letter_key", (ArrayList<Letter>) _readLetters);
        return intent;
    }

    private void finishWithResultCode (int resultCode) {
        // When the closer handles the close, no result is set and nothing finishes, yet
        // _finishInvoked is still set.
        if (_detailedLetterCloser == null || !_detailedLetterCloser.closeLetter()) {
            activity().setResult(resultCode, intentWithLetters(resultCode));
            activity().finish();
        }
        _finishInvoked = true;
    }

    @Override
    public String photoUrl () {
        // Uses the placeholder asset when the letter or its sender is missing, or when the photo
        // check failed.
        if (_letter == null ||  _letter.lady() == null || !_isPhotoAvailable) {
            return "file:///android_asset/images/big_gray_dummy.png";
        }
        MailSender sender = _letter.lady();
        Resources res = activity().getResources();
        ConfigurationManager configuration = ResourcesUtils.getConfigurationManager(activity());

        // Server transformation needs a photo base name. For example, with transformation on and
        // an empty base name, the third branch returns the placeholder even if photoUri is set.
        if (configuration.imageTransformationOnServerEnabled() &&
                !TextUtils.isEmpty(sender.photoBaseName())) {
            // Dimension resources are read in px and converted to dp before going into the URL.
            int width = LayoutUtils.dpFromPx(activity(), res.
                    getDimension(R.dimen.letter_body_image_width));
            int height = LayoutUtils.dpFromPx(activity(), res.
                    getDimension(R.dimen.letter_body_image_height));
            return serverTransformationUrl(sender.publicId(), sender.photoBaseName(), width, height);
        } else if (!configuration.imageTransformationOnServerEnabled() &&
                !TextUtils.isEmpty(sender.photoUri())) {
            return sender.photoUri();
        } else {
            return "file:///android_asset/images/big_gray_dummy.png";
        }
    }

    private String serverTransformationUrl (long publicId, String baseName, int width, int height) {
        // Builds the source photo URL and wraps it as a Gallery transformation. It then fits the
        // image inside the width by height box and resolves that description into a URL.
        UrlConstructor urlConstructor = new PhotoUrlConstructor(publicId, baseName);
        TransformationOption transformationOption = new TransformationOption(
                ImageTransformationOption.Gallery.key(), new ImageFromUrl(urlConstructor.construct()));
        ResizeToFitInRect description = new ResizeToFitInRect(width, height,
                transformationOption);
        return new DefaultUrlResolver().url(description);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only when a call was waiting. The pending id is cleared in both outcomes, so a
        // later permission result cannot place a stale call.
        if (pendingCallLadyId != -1) {
            if (PermissionManager.isDirectCallPermissionsAccepted(requestCode, grantResults)) {
                makeDirectCall(pendingCallLadyId);
            }
            pendingCallLadyId = -1;
        }
    }

    // Loads free attachments that have no URL yet, one request at a time.
    private class GetAttaches extends CompositeOperation {
        /**
         * Queue of attachments still to fetch; one is taken from the front for each response.
         */
        private List<Attachment> _freeAttachments = new LinkedList<>();

        GetAttaches() {
            for (Attachment a : _letter.attachments()) {
                // Only free attachments with an empty URL under the current server settings are
                // fetched; the rest are left as they are.
                if (a.free() && TextUtils.isEmpty(a.url(ApiServer.instance().currentSettings()))) {
                    _freeAttachments.add((a));
                }
            }
            // Started from the constructor, so the first request goes out as soon as updatePhotos
            // creates the operation.
            nextStep();
        }

        private void nextStep() {
            // The view's attachments are refreshed once, after the queue drains, and immediately
            // when nothing needed fetching.
            if (_freeAttachments.isEmpty()) {
                view().updateAttaches();
            } else {
                final Attachment attach = _freeAttachments.remove(0);
                // Each request becomes the slave, so the composite tracks only the request in
                // flight.
                setSlave(ApiServer.instance().getAttachmentLetter(_letter.id(), attach.id(),
                        new ApiReceiver<Attachment>() {
                            @Override
                            public void receive(int code, Attachment data, ErrorList errors) {
                                // A failed or empty response leaves the attachment unchanged, and
                                // the chain still moves on, so one failure does not stop the rest.
                                if (code == HttpURLConnection.HTTP_OK && data != null) {
                                    attach.update(data);
                                }
                                nextStep();
                            }
                        }).inForeGround());
            }
        }
    }
}
