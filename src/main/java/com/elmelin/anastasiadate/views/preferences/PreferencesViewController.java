/*
 * Lists each server environment by its key in a single-choice list and ticks the one in use. A tap
 * stores the picked server in the configuration and switches the API client to it. All of this is
 * wired while the view is built, and the list rows and the server list share positions.
 */
package com.elmelin.anastasiadate.views.preferences;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.EnvironmentEndpointsSet;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.welrotec.mdtlib.views.BasicView;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer settings: the server environments; the chosen one is saved and used at once.
 */
public class PreferencesViewController extends ADBasicViewController<BasicView<PreferencesViewController>> {

    @Override
    protected BasicView<PreferencesViewController> spawnView() {
        final BasicView<PreferencesViewController> view = new BasicView<>(this, R.layout.view_settings);
        final ActionBar actionBar = view.view().findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.preferences_title);
        // The back button closes the whole activity rather than popping a view.
        actionBar.setLeftAction(this, new ActionInfo(new Runnable() {
            @Override
            public void run() {
                activity().finish();
            }
        }, ResourcesUtils.getSpecializedResourceID(activity(), ActionBarButtonIcon.BACK.iconId())));

        final List<RemoteServer> servers = SharedDomains.getDomain(activity())
                .getService(EnvironmentEndpointsSet.class).types();
        // Key of the settings the API client uses now; it decides which row starts ticked.
        final String current = ApiServer.instance().currentSettings().key();
        // Keys are added in the servers' order, so a row's position indexes servers directly in
        // the click handler.
        final List<String> keys = new ArrayList<>();
        for (RemoteServer server : servers) {
            keys.add(server.key());
        }
        final ListView list = view.view().findViewById(R.id.environments);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity(), android.R.layout.simple_list_item_single_choice, keys));
        list.setItemChecked(keys.indexOf(current), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Taps that arrive after the controller was deactivated are ignored, so nothing
                // changes once the screen has gone.
                if (isActive()) {
                    // The configuration is updated first, then the live API settings, both with
                    // the same tapped server.
                    ConfigurationManager.instance().updateServer(servers.get(position));
                    ApiServer.instance().updateSettings(servers.get(position));
                }
            }
        });
        return view;
    }
}
