/*
 * Contract between the compose view and its controller: the lady being written to, the send and
 * cancel actions, and back handling.
 */
package com.elmelin.anastasiadate.views.correspondence.compose;

import com.elmelin.anastasiadate.data.member.Person;
import com.welrotec.mdtlib.views.interfaces.ViewController;
import com.welrotec.mdtlib.views.traits.BackHandler;

public interface ComposeMailViewControllerInterface extends ViewController, BackHandler {
    Person lady();

    void onSendPressed();

    void onCancelPressed();
}
