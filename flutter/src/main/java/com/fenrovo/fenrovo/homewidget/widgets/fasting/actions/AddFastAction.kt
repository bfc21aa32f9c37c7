/*
 * A widget action whose only setting is the route "moveEditFast", passed to
 * BaseWidgetRoutingAction.
 */
package com.fenrovo.fenrovo.homewidget.widgets.fasting.actions

import unnamed.BaseWidgetRoutingAction

class AddFastAction : BaseWidgetRoutingAction(
    route = "moveEditFast"
)
