/*
 * Builds the credit purchase screen: an action bar whose back action finishes the activity, the
 * controller's message, and a list of credit packages. The list adapter fills one row per package
 * with its credit count and its price with currency. A tap passes the package to the controller's
 * onPackageClick. showPackages replaces the adapter's contents with the controller's current
 * packages; it runs once here and again after the controller loads packages.
 */
package com.elmelin.anastasiadate.views.purchase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.views.BasicView;

public class PurchaseView extends BasicView<PurchaseViewController> {
    private final ArrayAdapter<CreditsPackage> _packages;

    protected PurchaseView(final PurchaseViewController controller) {
        super(controller, R.layout.view_purchase);
        final ActionBar actionBar = view().findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.side_menu_purchase_credits);
        actionBar.setLeftAction(controller, new ActionInfo(new Runnable() {
            @Override
            public void run() {
                controller.activity().finish();
            }
        }, ResourcesUtils.getSpecializedResourceID(controller.activity(), ActionBarButtonIcon.BACK.iconId())));
        ((TextView) view().findViewById(R.id.message)).setText(controller.message());

        // Resource id 0 is never used, because getView is overridden and inflates its own row
        // layout.
        _packages = new ArrayAdapter<CreditsPackage>(controller.activity(), 0) {
            @Override
            public View getView(int position, View item, ViewGroup parent) {
                // Reuses a recycled row when the list passes one and inflates only when none is
                // given.
                if (item == null) {
                    item = LayoutUtils.inflateLayout(getContext(), R.layout.credit_package_item);
                }
                final CreditsPackage creditsPackage = getItem(position);
                ((TextView) item.findViewById(R.id.credits)).setText(getContext().getString(
                        R.string.credit_package_credits, creditsPackage.credits()));
                ((TextView) item.findViewById(R.id.price)).setText(getContext().getString(
                        R.string.credit_package_price, creditsPackage.price(), creditsPackage.currency()));
                return item;
            }
        };
        final ListView list = view().findViewById(R.id.packages);
        list.setAdapter(_packages);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Looks up the package by position in the adapter, so the tap matches what
                // showPackages last put there.
                controller.onPackageClick(_packages.getItem(position));
            }
        });
        showPackages();
    }

    public void showPackages() {
        // Clearing first stops repeated calls from listing the same packages twice.
        _packages.clear();
        _packages.addAll(controller().packages());
    }
}
