/*
 * Returns a copy of an Available state with showKcals set to the negation of the value read before
 * the toggle; any other state is returned unchanged.
 */
package com.fenrovo.fenrovo.homewidget.widgets.consumed.actions

import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfo

internal class UpdateUnitsStateBlock(
    private val currentValue: Boolean
) : suspend (ConsumedInfo) -> ConsumedInfo {
    override suspend fun invoke(old: ConsumedInfo) = runWith(old)

    fun runWith(old: ConsumedInfo): ConsumedInfo {
        (old as? ConsumedInfo.Available)?.let {
            return it.copy(showKcals = !currentValue)
        }
        return old
    }
}
