/*
 * Three size buckets from calculateWidgetSize that select each widget's class and layout.
 */
package com.fenrovo.fenrovo.homewidget.views

enum class WidgetSize {
    Small,
    Medium,
    Large
}
