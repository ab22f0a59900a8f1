/*
 * Privacy policy screen: the agreement screen fed with the privacy title and text strings.
 */
package com.elmelin.anastasiadate.views.agreements;

import com.elmelin.anastasiadate.R;

public class PrivacyPolicyViewController extends AgreementViewController {
    public PrivacyPolicyViewController() {
        super(R.string.privacy_policy_title, R.string.privacy_policy_text);
    }
}
