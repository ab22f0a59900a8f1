package com.elmelin.anastasiadate.views;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.ApplicationConfiguration;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.chat.ChatType;
import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.data.member.LadyList;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.data.profile.ClientProfileInfo;
import com.elmelin.anastasiadate.dispatch.chat.ChatHistory;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.views.correspondence.tabbed.CorrespondenceViewController;
import com.elmelin.anastasiadate.views.ladies.ContactsViewController;
import com.elmelin.anastasiadate.views.ladies.OnlineLadiesViewController;
import com.elmelin.anastasiadate.views.ladies.SearchResultsViewController;
import com.elmelin.anastasiadate.views.live.camshare.CamShareViewController;
import com.elmelin.anastasiadate.views.live.text.LiveChatViewController;
import com.elmelin.anastasiadate.views.preferences.PreferencesViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.elmelin.anastasiadate.widget.styles.ActionBarDescription;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.ActivityResultHandler;
import com.welrotec.mdtlib.views.traits.BackHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The main screen: a child screen with a back stack, the side menu on the left, the online ladies
 * on the right, and the counters of the action bar and the menu.
 */
public class RootViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, RootView>
        implements RootViewControllerInterface {
    /**
     * The back stack; the last child is shown. It is never empty, because push always adds one and
     * pop stops at one.
     */
    private final ArrayList<ViewController> _children = new ArrayList<>();
    /**
     * The right drawer's controller, kept apart from the stack and activated along with this
     * screen.
     */
    private final OnlineLadiesViewController _onlineLadies = new OnlineLadiesViewController();
    /**
     * Null until the first online count arrives.
     */
    private Integer _onlineCount;
    /**
     * Opened at the next activation, then cleared.
     */
    private ViewController _pending;

    public RootViewController() {
        // Seeds the stack so that top() always has a child.
        _children.add(new OnlineLadiesViewController());
    }

    /**
     * The main screen that opens the given screen (with its own action bar) over itself once shown.
     */
    public static RootViewController switchedTo(ViewController content) {
        final RootViewController root = new RootViewController();
        root._pending = content;
        return root;
    }

    public void switchToLiveChatWithBackStack(long ladyId, List trackEvents) {
        // Replaces any pending screen. It opens at the next onActivate.
        _pending = new LiveChatViewController(ladyId, trackEvents);
    }

    @Override
    protected RootView spawnView() {
        return new RootView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Mail counters follow the correspondence count only while this screen is active.
        keepSubscribedWhileActive(CorrespondenceManager.instance().onCountChangedSubscription(), new Runnable() {
            @Override
            public void run() {
                view().setUnreadMailsCount(CorrespondenceManager.instance().unreadMailsCount());
                view().setInboxCount(CorrespondenceManager.instance().unreadMailsCount());
            }
        });
        // The drawer controller gets the activity before its activation, as children do in
        // showChild.
        _onlineLadies.setActivity(activity());
        _onlineLadies.onActivate();
        view().setRightFrame(_onlineLadies.view().view());
        showChild();
        // With no user, the name and id are left as they were.
        final User user = currentUser();
        if (user != null) {
            view().setClientName(user.name());
            view().setClientId(user.id());
        }
        refreshCounts();
        // The server's flags hold on every screen opened from here; not tied to this screen, which
        // may give way to another at once.
        ApiServer.instance().getApplicationConfiguration(new ApiReceiver<ApplicationConfiguration>() {
            @Override
            public void receive(int code, ApplicationConfiguration configuration, ErrorList errors) {
                if (configuration != null) {
                    ConfigurationManager.instance().updateConfiguration(configuration);
                }
            }
        }).inForeGround();
        // Tied to this screen: the request ends on deactivation, so the callback never reaches a
        // gone view.
        terminateOnDeactivate(ApiServer.instance().getClientProfileInfo(new ApiReceiver<ClientProfileInfo>() {
            @Override
            public void receive(int code, ClientProfileInfo info, ErrorList errors) {
                // Photos is a comma-separated list of paths, and only the first is shown. For
                // example, "/a.jpg,/b.jpg" gives host + "/a.jpg".
                final String photos = info == null ? null : info.get("photos");
                if (!TextUtils.isEmpty(photos)) {
                    view().setClientPhoto(new ImageFromUrl(ApiServer.instance().currentSettings().clientHost()
                            + photos.split(",")[0]));
                }
            }
        }).inForeGround());
        // Opened last, once this screen is set up, and cleared so that a later reactivation does
        // not open it again.
        if (_pending != null) {
            AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, _pending, activity());
            _pending = null;
        }
    }

    @Override
    public void onDeactivate() {
        // Guarded so that a child which is not active is not deactivated.
        if (top().isActive()) {
            top().onDeactivate();
        }
        // Children are deactivated before super, the reverse of activation.
        _onlineLadies.onDeactivate();
        super.onDeactivate();
    }

    private ViewController top() {
        return _children.get(_children.size() - 1);
    }

    private void showChild() {
        // The activity is set before activation. The action bar is rebuilt because its first icon
        // depends on the stack depth.
        top().setActivity(activity());
        top().onActivate();
        view().setSubview(top().view().view());
        view().configureActionBar(currentActionBar());
    }

    private void push(ViewController child, boolean replaceAll) {
        // While inactive, nothing is deactivated or shown; the new top is shown at the next
        // onActivate.
        if (isActive()) {
            view().hideLeftView();
            top().onDeactivate();
        }
        if (replaceAll) {
            // The old children are dropped without further calls. Only the top one was active, and
            // it was just deactivated.
            _children.clear();
        }
        _children.add(child);
        if (isActive()) {
            showChild();
        }
    }

    private boolean pop() {
        // The last child stays. False lets handleBack go on to its next step.
        if (_children.size() < 2) {
            return false;
        }
        top().onDeactivate();
        _children.remove(_children.size() - 1);
        showChild();
        return true;
    }

    @Override
    public BackResult handleBack() {
        // Open drawers take the back press first.
        if (view().isLeftMenuOpened() || view().isRightMenuOpened()) {
            view().hideLeftView();
            view().hideRightView();
            return BackResult.FullyHandled;
        }
        // && binds tighter than ||. So the child's own back handling comes first, then popping the
        // stack, then the base class.
        if (top() instanceof BackHandler && ((BackHandler) top()).handleBack() == BackResult.FullyHandled
                || pop() || super.handleBack() == BackResult.FullyHandled) {
            return BackResult.FullyHandled;
        }
        // The screens that opened this one (launcher, join, login) leave with it.
        activity().finishAffinity();
        return BackResult.FullyHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result before the shown child does.
        super.onActivityResult(requestCode, resultCode, data);
        if (top() instanceof ActivityResultHandler) {
            ((ActivityResultHandler) top()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the shown child gets permission answers.
        top().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A child's reload screen answers the child.
     */
    @Override
    public boolean takeReloadResult(int requestCode, int resultCode) {
        return top() instanceof BasicViewControllerWithReloadAndErrorHandler
                ? ((BasicViewControllerWithReloadAndErrorHandler<?, ?>) top()).takeReloadResult(requestCode, resultCode)
                : super.takeReloadResult(requestCode, resultCode);
    }

    @Override
    public ActionBarDescription currentActionBar() {
        // BACK while a child is stacked over another, MENU at the root.
        return new ActionBarDescription(new ActionBarButtonIcon[]{
                _children.size() > 1 ? ActionBarButtonIcon.BACK : ActionBarButtonIcon.MENU,
                ActionBarButtonIcon.LOGO, ActionBarButtonIcon.INBOX, ActionBarButtonIcon.ACTIVE_CHATS, ActionBarButtonIcon.ONLINE});
    }

    @Override
    public void toggleLeftView() {
        view().updateLeftMenuState();
    }

    @Override
    public void toggleRightView() {
        view().updateRightMenuState();
    }

    @Override
    public void onLeftViewOpened() {
        // Counts are refreshed each time a drawer opens.
        refreshCounts();
    }

    @Override
    public void onRightViewOpened() {
        refreshCounts();
    }

    @Override
    public void showNewMails(int x) {
        view().hideNewMails();
        onInbox();
    }

    @Override
    public void showActiveChats(int x) {
        view().hideActiveChats();
        // With no chats, nothing is shown.
        final List<Long> ladies = ChatHistory.instance().ladies();
        if (ladies.isEmpty()) {
            return;
        }
        final LinearLayout rows = new LinearLayout(activity());
        rows.setOrientation(LinearLayout.VERTICAL);
        // Focusable, so a touch outside or the back key dismisses the popup.
        final PopupWindow popup = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final long ladyId : ladies) {
            // Rows start empty, and the lady's name fills in when her profile arrives.
            final TextView row = (TextView) LayoutUtils.inflateLayout(activity(), R.layout.active_chats_item);
            rows.addView(row);
            terminateOnDeactivate(ApiServer.instance().getLadyProfile(ladyId, new ApiReceiver<MemberProfile>() {
                @Override
                public void receive(int code, MemberProfile lady, ErrorList errors) {
                    // On an error the row keeps its empty text.
                    if (!handleError(code, errors)) {
                        row.setText(lady.name());
                    }
                }
            }).inForeGround());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // The chat's type picks between the cam share and text screens. Each opens
                    // with an empty list of track events.
                    AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                            ChatHistory.instance().getChatType(ladyId) == ChatType.CAM_SHARE
                                    ? new CamShareViewController(ladyId, new LinkedList())
                                    : new LiveChatViewController(ladyId, new LinkedList()), activity());
                }
            });
        }
        // Dropped below the action bar and shifted by x.
        popup.showAsDropDown(view().view().findViewById(R.id.action_bar), x, 0);
    }

    @Override
    public void updateUnreadCount() {
        CorrespondenceManager.instance().updateUnreadMailsCount();
    }

    @Override
    public void updateChatsCount() {
        view().setChatsCount(ChatHistory.instance().ladies().size());
    }

    @Override
    public void refreshCounts() {
        // Only the total of the answer is used.
        terminateOnDeactivate(ApiServer.instance().getOnlineLadies(null, 0, 1, new ApiReceiver<LadyList>() {
            @Override
            public void receive(int code, LadyList data, ErrorList errors) {
                if (!handleError(code, errors)) {
                    // Stored for onlineCount(), which stays null until this arrives.
                    _onlineCount = data.total();
                    view().setOnlineLadiesCount(_onlineCount);
                    // The action bar's online count is updated only while the right drawer is
                    // open.
                    if (view().isRightMenuOpened()) {
                        view().updateActionBarOnlineCount();
                    }
                }
            }
        }).inForeGround());
        terminateOnDeactivate(ApiServer.instance().getContacts(null, 0, 1, true, new ApiReceiver<LadyList>() {
            @Override
            public void receive(int code, LadyList data, ErrorList errors) {
                if (!handleError(code, errors)) {
                    view().setContactsCount(data.total());
                }
            }
        }).inForeGround());
    }

    @Override
    public Integer onlineCount() {
        return _onlineCount;
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // Disabling locks the drawer closed. Enabling rebuilds the action bar.
        if (enabled) {
            view().configureActionBar(currentActionBar());
        } else {
            ((DrawerLayout) view().view().findViewById(R.id.drawer)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onSearchForLadies(List ladies) {
        showResults(ladies);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void showResults(List results) {
        // Results stack over the current child, so back returns to it.
        push(new SearchResultsViewController(results), false);
    }

    @Override
    public void onSearch() {
        // Search settings, preferences and the client profile open as screens of their own,
        // outside the stack.
        NavigationUtils.goToSearchSettings(activity());
    }

    @Override
    public void onSettings() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new PreferencesViewController(), activity());
    }

    @Override
    public void onClientProfile() {
        NavigationUtils.goToClientProfile(activity());
    }

    @Override
    public void onInbox() {
        // Inbox, online ladies and contacts replace the whole stack.
        push(new CorrespondenceViewController(), true);
    }

    @Override
    public void onOnlineLadies() {
        push(new OnlineLadiesViewController(), true);
    }

    @Override
    public void onContactList() {
        push(new ContactsViewController(), true);
    }

    @Override
    public void onPurchaseCredits() {
        NavigationUtils.goToPurchaseScreen(activity(), R.string.side_menu_purchase_credits);
    }

    /**
     * Credits are sold on the purchase screen, which loads their packages; no subscriptions are.
     */
    @Override
    public boolean hasSubscriptionsPackages() {
        return false;
    }

    @Override
    public boolean hasCreditsPackages() {
        return true;
    }

    @Override
    public boolean isSubscriptionError() {
        return false;
    }

    @Override
    public void onSubscribeItemClicked() {
        // The subscribe item leads to buying credits.
        onPurchaseCredits();
    }

    @Override
    public User currentUser() {
        return AuthManager.instance().currentUser();
    }
}
