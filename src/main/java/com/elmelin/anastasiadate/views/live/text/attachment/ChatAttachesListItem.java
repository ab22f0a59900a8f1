/*
 * Binds one photo base name to a list row: the row's image is loaded for the logged-in member's
 * photo of that name, and its remove button tells the controller to take that name back. The
 * controller is fixed at construction and receives every remove click from this row.
 */
package com.elmelin.anastasiadate.views.live.text.attachment;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.utils.images.ClientPhotoUrlConstructor;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;
import com.welrotec.mdtlib.lists.ListItem;
import com.welrotec.mdtlib.utils.ViewClickHandler;

import java.util.Collections;

/**
 * One photo the member sent into the chat, by its base name, with a button taking it back.
 */
public class ChatAttachesListItem extends ListItem<String> {
    private final ChatAttachesViewControllerInterface _controller;

    public ChatAttachesListItem(ChatAttachesViewControllerInterface controller) {
        _controller = controller;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.chat_attaches_item;
    }

    @Override
    protected void update() {
        // The image request is built from the current user's id and the base name with an empty
        // option list.
        final String baseName = getData();
        ((LazyLoadImageView) getView().findViewById(R.id.photo)).setRequestedImage(new ClientPhotoUrlConstructor(
                AuthManager.instance().currentUser().id(), baseName).descriptionWithOption(
                Collections.<ImageTransformationOption>emptyList()));
        // A new click handler is made on every update and captures this update's base name, so a
        // reused row removes the photo it was last bound to.
        new ViewClickHandler<ChatAttachesViewControllerInterface>(_controller, getView().findViewById(R.id.remove)) {
            @Override
            public void handleClick() {
                _controller.onRemovePhoto(baseName);
            }
        };
    }
}
