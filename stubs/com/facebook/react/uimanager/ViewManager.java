// Stand-in for React Native's ViewManager: the native side of a JS view type; the app supplies none.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
}
