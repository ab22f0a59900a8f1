package com.elmelin.anastasiadate.widget;

import com.welrotec.mdtlib.views.BasicViewController;
import com.welrotec.mdtlib.views.interfaces.AppView;

/**
 * The app's base screen controller.
 */
public abstract class ADBasicViewController<V extends AppView> extends BasicViewController<V> {
}
