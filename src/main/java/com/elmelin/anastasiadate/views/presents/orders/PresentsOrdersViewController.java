/*
 * A presents controller that shows the PresentsOrders React component and inherits the payment
 * result handling of its base.
 */
package com.elmelin.anastasiadate.views.presents.orders;

import com.elmelin.anastasiadate.react.ui.ReactComponent;
import com.elmelin.anastasiadate.views.presents.PresentsViewController;

public class PresentsOrdersViewController extends PresentsViewController {
    @Override
    public String getComponentName() {
        return ReactComponent.PresentsOrders.getComponentName();
    }
}
