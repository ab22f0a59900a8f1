package com.elmelin.anastasiadate.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.functional.features.webapi.UserProfileAvailabilityValidator;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuItemErrorFactory;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuItemFactory;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuItemProgress;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuLayout;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuProfileView;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuTabType;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.elmelin.anastasiadate.widget.styles.ActionBarDescription;
import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.FitByMinSideImage;
import com.welrotec.mdtlib.images.description.ResizeToFitInRect;
import com.welrotec.mdtlib.images.description.RoundImage;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.utils.ScreenUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.BasicView;

class RootView extends BasicView<RootViewControllerInterface> {

    private ActionBar _actionBar;
    private DrawerLayout _drawer;
    private SideMenuLayout _leftView;
    private FrameLayout _rightView;

    private View _subscribeMenuItem = null;
    private View _creditsMenuItem = null;

    private int _shift;
    private int _shiftedSubviewWidth = (int) controller().activity().getResources().getDimension(R.dimen.ladies_list_photo_with_padding_width);

    private final ActionInfo _menu = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().toggleLeftView();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.MENU.iconId()));

    private final ActionInfo _inbox = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().showNewMails(_actionBar.getCenterLeftButtonCenterPosition());
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.INBOX.iconId()));

    private final ActionInfo _activeChats = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().showActiveChats(_actionBar.getCenterRightButtonCenterPosition());
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.ACTIVE_CHATS.iconId()));

    private final ActionInfo _online = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().toggleRightView();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.ONLINE.iconId()));

    private final ActionInfo _back = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().handleBack();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.BACK.iconId()));

    private final ActionInfo _search = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().onSearch();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.SEARCH.iconId()));

    private final ActionInfo _settings = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().onSettings();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.SETTINGS.iconId()));

    public RootView(RootViewControllerInterface controller) {
        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_root));
        _shift = ScreenUtils.displayWidth(controller.activity()) - _shiftedSubviewWidth;

        _actionBar = view().findViewById(R.id.action_bar);
        _drawer = view().findViewById(R.id.drawer);
        _leftView = view().findViewById(R.id.left_view);
        _rightView = view().findViewById(R.id.right_view);

        initLeftMenu();

        _drawer.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View view, float v) {
            }

            @Override
            public void onDrawerOpened(View view) {
                if (view.equals(_leftView)) {
                    configureActionBar(menuActionBar());
                } else if (view.equals(_rightView)) {
                    configureActionBar(rightActionBar());
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                configureActionBar(controller().currentActionBar());
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });
    }

    public void hideNewMails() {
        _actionBar.unselectCenterLeftAction();
    }

    public void hideActiveChats() {
        _actionBar.unselectCenterRightAction();
    }

    public void showNewMails() {
        _actionBar.selectCenterLeftAction();
    }

    public void showActiveChats() {
        _actionBar.selectCenterRightAction();
    }

    public void setClientName(String name) {
        ((TextView) _leftView.findViewWithTag(SideMenuTabType.Profile).findViewById(R.id.name)).setText(name);
    }

    public void setClientId(long id) {
        ((TextView) _leftView.findViewWithTag(SideMenuTabType.Profile).findViewById(R.id.client_id))
                .setText(DateApplication.getContext().getResources().getString(R.string.client_id, id));
    }

    public void setClientPhoto(Description description) {
        View clientInfoHolder = _leftView.findViewWithTag(SideMenuTabType.Profile);

        ((LazyLoadImageView) clientInfoHolder.findViewById(R.id.profile_icon))
                .setPostresizeTransformDescription(new LazyLoadImageView.TransformDescription() {
                    @Override
                    public Description transform(ResizeToFitInRect base) {
                        int sideSize = (int) DateApplication.getContext().getResources().getDimension(R.dimen.client_thumbnail_radius);
                        return new RoundImage(1, new FitByMinSideImage(sideSize, sideSize, base));
                    }
                });
        ((LazyLoadImageView) clientInfoHolder.findViewById(R.id.profile_icon))
                .setRequestedImage(description);
    }

    public void setSubview(View view) {
        ViewGroup vh = view().findViewById(R.id.view_holder);
        vh.removeAllViews();
        vh.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void configureActionBar(ActionBarDescription info) {
        _actionBar.reset();
        boolean isLeftSet = false;
        boolean isRightSet = false;

        for (ActionBarButtonIcon button : info.buttons()) {
            if (button == ActionBarButtonIcon.MENU) {
                _actionBar.setLeftAction(controller(), _menu);
                isLeftSet = true;
            } else if (button == ActionBarButtonIcon.INBOX) {
                _actionBar.setCenterLeftAction(_inbox);
            } else if (button == ActionBarButtonIcon.ACTIVE_CHATS) {
                _actionBar.setCenterRightAction(_activeChats);
            } else if (button == ActionBarButtonIcon.ONLINE) {
                _actionBar.setRightAction(controller(), _online);
                isRightSet = true;
            } else if (button == ActionBarButtonIcon.BACK) {
                _actionBar.setLeftAction(controller(), _back);
            } else if (button == ActionBarButtonIcon.SEARCH) {
                _actionBar.setMiddleSideAction(controller(), _search);
            } else if (button == ActionBarButtonIcon.SETTINGS) {
                _actionBar.setRightSideAction(controller(), _settings);
            } else if (button == ActionBarButtonIcon.LOGO) {
                showLogo(_actionBar);
            }
        }

        if (info.isTitleEnable()) {
            _actionBar.setTitle(info.title());
        }

        if (info.isSubTitleEnable()) {
            _actionBar.setSubTitle(info.subTitle());
        }

        // A drawer can only be swiped open when its toggle button is shown
        _drawer.setDrawerLockMode(isLeftSet ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, _leftView);
        _drawer.setDrawerLockMode(isRightSet ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, _rightView);

        controller().updateUnreadCount();

        controller().updateChatsCount();
    }

    private void showLogo(ActionBar actionBar) {
        actionBar.setLeftLogo(ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.view_join_header_logo));
    }

    public void setRightFrame(View view) {
        _rightView.removeAllViews();
        _rightView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public void resetRightFrame() {
        _rightView.removeAllViews();
    }

    private void initLeftMenu() {
        _leftView.setMinimumWidth(_shift);

        _leftView.addTopView(new Factory<View>() {
            @Override
            public View create() {
                SideMenuProfileView vw = new SideMenuProfileView(controller().activity());

                new ViewClickHandler(controller(), vw) {

                    @Override
                    public void handleClick() {
                        controller().onClientProfile();
                    }
                };

                return vw;
            }
        });

        _leftView.addTopView(new SideMenuItemFactory(controller().activity(), SideMenuTabType.Inbox, R.string.side_menu_inbox,
                ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_inbox), new Runnable() {
            @Override
            public void run() {
                controller().onInbox();
            }
        }));

        _leftView.addTopView(new SideMenuItemFactory(controller().activity(), SideMenuTabType.OnlineLadies, R.string.side_menu_online_ladies,
                ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_online_ladies), new Runnable() {
            @Override
            public void run() {
                controller().onOnlineLadies();
            }
        }));

        _leftView.addTopView(new SideMenuItemFactory(controller().activity(), SideMenuTabType.ContactList, R.string.side_menu_contact_list,
                ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_contact_list), new Runnable() {
            @Override
            public void run() {
                controller().onContactList();
            }
        }));

        if (new UserProfileAvailabilityValidator().isFeatureAvailable())
            updateMenuPurchaseItems();
        else
            showSideItemPurchase();

        User user = controller().currentUser();

        if (user != null && user.isVip()) {
            _leftView.findViewById(R.id.vip_label).setVisibility(View.VISIBLE);
        }
    }

    public void updateMenuPurchaseItems() {
        removeMenuPurchaseItems();

        if (!controller().hasSubscriptionsPackages() && !controller().hasCreditsPackages()) {
            _subscribeMenuItem = _leftView.addTopView(new SideMenuItemProgress(controller().activity(), SideMenuTabType.Progress));
            return;
        }

        if (controller().hasSubscriptionsPackages()) {
            if (controller().isSubscriptionError()) {
                _subscribeMenuItem = _leftView.addTopView(new SideMenuItemErrorFactory(controller().activity(),
                        SideMenuTabType.SubscribeError, R.string.side_menu_subscribe, R.string.side_menu_renew_failed,
                        ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_subscribe_error), new Runnable() {
                    @Override
                    public void run() {
                        controller().onSubscribeItemClicked();
                    }
                }));
            } else {
                _subscribeMenuItem = _leftView.addTopView(new SideMenuItemFactory(controller().activity(),
                        SideMenuTabType.Subscribe, R.string.side_menu_subscribe,
                        ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_subscribe), new Runnable() {
                    @Override
                    public void run() {
                        controller().onSubscribeItemClicked();
                    }
                }));
            }
        }

        if (controller().hasCreditsPackages()) {
            showSideItemPurchase();
        }
    }

    private void removeMenuPurchaseItems() {
        if (_subscribeMenuItem != null) {
            _leftView.removeTopView(_subscribeMenuItem);
            _subscribeMenuItem = null;
        }

        if (_creditsMenuItem != null) {
            _leftView.removeTopView(_creditsMenuItem);
            _creditsMenuItem = null;
        }
    }

    private void showSideItemPurchase() {
        _creditsMenuItem = _leftView.addTopView(new SideMenuItemFactory(controller().activity(),
                SideMenuTabType.PurchaseCredits, R.string.side_menu_purchase_credits,
                ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_purchase_credits), new Runnable() {
            @Override
            public void run() {
                controller().onPurchaseCredits();
            }
        }));
    }

    private ActionBarDescription menuActionBar() {
        return new ActionBarDescription(new ActionBarButtonIcon[]{ActionBarButtonIcon.MENU,
                ActionBarButtonIcon.LOGO,
                ActionBarButtonIcon.SEARCH,
                ActionBarButtonIcon.SETTINGS});
    }

    private ActionBarDescription rightActionBar() {
        return new ActionBarDescription(new ActionBarButtonIcon[]{ActionBarButtonIcon.ONLINE},
                controller().activity().getString(R.string.online_ladies), onlineLadiesSubTitle());
    }

    public void updateActionBarOnlineCount() {
        _actionBar.setSubTitle(onlineLadiesSubTitle());
    }

    private String onlineLadiesSubTitle() {
        if (controller().onlineCount() != null)
            return controller().activity().getString(R.string.bar_subtitle_online_ladies).replace("__count__", String.valueOf(controller().onlineCount()));

        return null;
    }

    public void setOnlineLadiesCount(int count) {
        if (count > 0) {
            setCount(SideMenuTabType.OnlineLadies, "", count);
        } else {
            hideCount(SideMenuTabType.OnlineLadies);
        }
    }

    public void setInboxCount(int count) {
        if (count > 0) {
            setCount(SideMenuTabType.Inbox, "", count);
        } else {
            hideCount(SideMenuTabType.Inbox);
        }
    }

    public void setCount(SideMenuTabType type, String title, int count) {
        View tab = _leftView.findViewWithTag(type);
        tab.findViewById(R.id.count_layout).setVisibility(View.VISIBLE);
        tab.findViewById(R.id.menu_contacts_online_text).setVisibility(View.VISIBLE);
        tab.findViewById(R.id.menu_contacts_online_number).setVisibility(View.VISIBLE);
        TextView textView = tab.findViewById(R.id.menu_contacts_online_text);
        TextView numberView = tab.findViewById(R.id.menu_contacts_online_number);
        textView.setText(title);
        numberView.setText(String.valueOf(count));
    }

    public void hideCount(SideMenuTabType type) {
        View tab = _leftView.findViewWithTag(type);
        tab.findViewById(R.id.count_layout).setVisibility(View.GONE);
    }

    public void setContactsCount(int count) {
        if (count > 0) {
            setCount(SideMenuTabType.ContactList, controller().activity().getString(R.string.online), count);
        } else {
            hideCount(SideMenuTabType.ContactList);
        }
    }

    public void setUnreadMailsCount(int count) {
        _actionBar.setCenterLeftCounterValue(count);
    }

    public void setChatsCount(int count) {
        _actionBar.setCenterRightCounterValue(count);
    }

    public void updateLeftMenuState() {
        if (isLeftMenuOpened()) {
            hideLeftView();
        } else {
            _drawer.closeDrawer(_rightView);
            _drawer.openDrawer(_leftView);

            controller().onLeftViewOpened();
        }
    }

    public boolean isLeftMenuOpened() {
        return _drawer.isDrawerOpen(_leftView);
    }

    public void hideLeftView() {
        _drawer.closeDrawer(_leftView);
    }

    public void updateRightMenuState() {
        if (isRightMenuOpened()) {
            hideRightView();
        } else {
            _drawer.closeDrawer(_leftView);
            _drawer.openDrawer(_rightView);

            controller().onRightViewOpened();
        }
    }

    public boolean isRightMenuOpened() {
        return _drawer.isDrawerOpen(_rightView);
    }

    public void hideRightView() {
        _drawer.closeDrawer(_rightView);
    }
}
