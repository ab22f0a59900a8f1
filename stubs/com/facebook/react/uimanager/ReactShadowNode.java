// Stand-in for React Native's ReactShadowNode: the layout node of a JS view; used only as a type.
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
