/*
 * Selects which family of views a FenrovoHomeWidgetProvider builds.
 */
package com.fenrovo.fenrovo.homewidget.providers

enum class WidgetType {
    Consumed,
    Remaining,
    Fasting
}
