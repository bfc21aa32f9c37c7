/*
 * Holds the widget's consumed macronutrient amounts and percentages as text, with unit and loading
 * and logout flags. The getters parse with toInt, so non-integer text such as "12.5" throws
 * NumberFormatException.
 */
package com.fenrovo.fenrovo.homewidget.items

class ConsumedData {
    var protein: String = "0"
    var netCarbs: String = "0"
    var fat: String = "0"
    var alcohol: String = "0"
    var totalKcal: String = "0"
    var proteinPercentage: String = "0%"
    var netCarbsPercentage: String = "0%"
    var fatPercentage: String = "0%"
    var alcoholPercentage: String = "0%"
    var foodUnit: String = "kcal"
    var nutrientsLength = 8
    var isLoading: Boolean = false
    var isUserLogout: Boolean = false

    fun getProteinValue(): Int {
        return protein.toInt()
    }

    fun getNetCarbsValue(): Int {
        return netCarbs.toInt()
    }

    fun getFatValue(): Int {
        return fat.toInt()
    }

    fun getAlcoholValue(): Int {
        return alcohol.toInt()
    }

    /**
     * The pie-chart functions divide by this value, so the default "0" makes their percentage sums
     * throw ArithmeticException.
     */
    fun getTotalCal(): Int {
        return totalKcal.toInt()
    }
}
