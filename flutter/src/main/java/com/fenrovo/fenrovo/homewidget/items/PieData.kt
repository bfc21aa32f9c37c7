/*
 * Pairs a nutrient name with an amount; the drawChart functions match the name against four
 * literal strings.
 */
package com.fenrovo.fenrovo.homewidget.items

class PieData(var name: String, var value: Int)
