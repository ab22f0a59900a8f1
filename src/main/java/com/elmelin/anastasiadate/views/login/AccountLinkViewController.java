package com.elmelin.anastasiadate.views.login;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.welrotec.mdtlib.operation.Operation;

/**
 * Links a Facebook or Google account that no member has yet: the member logs in with e-mail and
 * password, and from then on the account logs in by itself.
 */
public class AccountLinkViewController
        extends BasicLoginViewController<BasicLoginView<BasicLoginViewControllerInterface>> {
    private final String _provider;
    private final String _token;
    /**
     * A base layout; spawnView resolves its specialized variant for the activity.
     */
    private final int _layoutId;

    /**
     * @param provider "facebook" or "google"
     * @param token    the provider's token for the account
     */
    public AccountLinkViewController(String provider, String token, int layoutId) {
        _provider = provider;
        _token = token;
        _layoutId = layoutId;
    }

    @Override
    protected BasicLoginView<BasicLoginViewControllerInterface> spawnView() {
        // The layout must hold the e-mail form's ids, because BasicLoginView looks them up.
        return new BasicLoginView<BasicLoginViewControllerInterface>(this,
                ResourcesUtils.getSpecializedResourceID(activity(), _layoutId));
    }

    @Override
    protected Operation login(String email, String password, ApiReceiver<EmptyResponse> receiver) {
        // Only the request differs from e-mail login: the provider's token goes along with the
        // credentials, and the errors and the next screen are handled the same way.
        return AuthManager.instance().linkProvider(_provider, _token, email, password, receiver);
    }
}
