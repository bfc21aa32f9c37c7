package nutrients

import com.fenrovo.fenrovo.R

/**
 * Names of the eight highlighted nutrients shown when the app has stored none.
 */
object DefaultNutrients {
    val nameResIds = listOf(
        R.string.default_nutrient_0,
        R.string.default_nutrient_1,
        R.string.default_nutrient_2,
        R.string.default_nutrient_3,
        R.string.default_nutrient_4,
        R.string.default_nutrient_5,
        R.string.default_nutrient_6,
        R.string.default_nutrient_7
    )
}
