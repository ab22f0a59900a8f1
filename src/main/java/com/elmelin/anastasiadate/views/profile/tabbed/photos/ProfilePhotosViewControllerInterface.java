/*
 * Contract between the profile photos page and its controller: the page reads the member's id,
 * name, both photo lists and chat photo descriptions, and reports a picked photo by list position.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos;

import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface ProfilePhotosViewControllerInterface extends ViewController {
    long profileId();

    String name();

    List profilePhotosInfo();

    List chatPhotosInfo();

    Description chatDescription(String key);

    void onProfilePhotoSelected(int position);

    void onChatPhotoSelected(int position);
}
