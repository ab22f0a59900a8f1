package com.elmelin.anastasiadate.views.live.text.attachment;

import com.welrotec.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface ChatAttachesViewControllerInterface extends ViewController {
    void setParentSwipeEnabled(boolean enabled);

    /**
     * The base names of the photos the member sent into the chat.
     */
    List<String> data();

    /**
     * Takes the photo with this base name, one of those in data(), back out of the chat.
     */
    void onRemovePhoto(String baseName);
}
