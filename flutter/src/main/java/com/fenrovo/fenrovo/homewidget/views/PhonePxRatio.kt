/*
 * Five phone pixel-ratio buckets returned by calculatePhoneRatio and passed to the widgets.
 */
package com.fenrovo.fenrovo.homewidget.views

enum class PhonePxRatio {
    Small,
    Medium,
    Large,
    XLarge,
    XXLarge
}
