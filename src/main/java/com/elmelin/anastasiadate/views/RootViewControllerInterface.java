package com.elmelin.anastasiadate.views;

import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBarCounter;
import com.elmelin.anastasiadate.widget.navigation.side.SideViewsControllerInterface;
import com.elmelin.anastasiadate.widget.styles.ActionBarDescription;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.ActivityResultHandler;
import com.welrotec.mdtlib.views.traits.BackHandler;

import java.io.Serializable;
import java.util.List;

public interface RootViewControllerInterface extends ViewController, SideViewsControllerInterface, ActionBarCounter, ActivityResultHandler, BackHandler {
    void showNewMails(int x);

    void showActiveChats(int x);

    ActionBarDescription currentActionBar();

    Integer onlineCount();

    void setSwipeEnabled(boolean enabled);

    void updateChatsCount();

    void updateUnreadCount();

    void onSearchForLadies(List ladies);

    void onSearch();

    void onSettings();

    void onClientProfile();

    void onInbox();

    void onOnlineLadies();

    void onContactList();

    void onPurchaseCredits();

    void onLeftViewOpened();

    void onRightViewOpened();

    boolean hasSubscriptionsPackages();

    boolean hasCreditsPackages();

    boolean isSubscriptionError();

    void onSubscribeItemClicked();

    User currentUser();

    void refreshCounts();

    void showResults(List results);

    interface ChatCloser extends Serializable {
        boolean closeChat();
    }

    interface DetailedLetterCloser extends Serializable {
        boolean closeLetter();
    }

    interface ProfileCloser extends Serializable {
        boolean closeProfile(boolean backWard);
    }
}
