/*
 * Refund and cancellation policy screen: the agreement screen fed with the refund title and text
 * strings.
 */
package com.elmelin.anastasiadate.views.agreements;

import com.elmelin.anastasiadate.R;

public class RefundAndCancellationPolicyViewController extends AgreementViewController {
    public RefundAndCancellationPolicyViewController() {
        super(R.string.refund_policy_title, R.string.refund_policy_text);
    }
}
