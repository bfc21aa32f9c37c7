package com.fenrovo.fenrovo.homewidget.widgets.consumed.actions

import unnamed.BaseWidgetRoutingAction

/**
 * Opens the daily report / diary screen in the host app.
 */
class OpenDailyReportAction : BaseWidgetRoutingAction(
    "moveDiary",
)
