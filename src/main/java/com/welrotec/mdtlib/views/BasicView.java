package com.welrotec.mdtlib.views;

import android.view.View;

import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.views.interfaces.AppView;
import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * <p>
 *     A controller's view: the layout inflated with the controller's activity. It is ready
 *     before the subclass's field initialisers run.
 * </p>
 */
public class BasicView<C extends ViewController> implements AppView {
    private final C _controller;
    private final View _view;

    public BasicView(C controller, int layoutId) {
        _controller = controller;
        // The controller's activity must already be set. It is the inflation context, so the view
        // belongs to that activity.
        _view = LayoutUtils.inflateLayout(controller.activity(), layoutId);
    }

    public C controller() {
        return _controller;
    }

    @Override
    public View view() {
        return _view;
    }
}
