/*
 * Holds remaining-calorie display state: value text, an over-limit flag, an integer progress
 * value, the unit, and loading and logout flags.
 */
package com.fenrovo.fenrovo.homewidget.items

class RemainingData {
    var calculatedRemainingValue: String = "0"
    var isOverKCals: Boolean = false
    var calculatedRemainingProgressBarvalueInt: Int = 0
    var foodUnit: String = "kcal"
    var nutrientsLength = 8
    var isLoading: Boolean = false
    var isUserLogout: Boolean = false
}
