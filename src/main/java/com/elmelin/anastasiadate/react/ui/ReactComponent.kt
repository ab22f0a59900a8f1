/*
 * Lists React components, each holding the name string used to refer to it.
 */
package com.elmelin.anastasiadate.react.ui

enum class ReactComponent(val componentName: String) {
    PresentsOrders("PresentsOrders"),

    ChoosePresents("ChoosePresents")
}
