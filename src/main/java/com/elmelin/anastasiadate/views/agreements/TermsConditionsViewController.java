/*
 * Terms and conditions screen: the agreement screen fed with the terms title and text strings.
 */
package com.elmelin.anastasiadate.views.agreements;

import com.elmelin.anastasiadate.R;

public class TermsConditionsViewController extends AgreementViewController {
    public TermsConditionsViewController() {
        super(R.string.terms_conditions_title, R.string.terms_conditions_text);
    }
}
