/*
 * Supplies the interview answers that the interview view lists, one cell each.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.interview;

import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface ProfileInterviewViewControllerInterface extends ViewController {
    List interviews();
}
