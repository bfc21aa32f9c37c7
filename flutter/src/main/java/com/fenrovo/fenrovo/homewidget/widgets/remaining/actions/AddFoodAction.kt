package com.fenrovo.fenrovo.homewidget.widgets.remaining.actions

import unnamed.BaseWidgetRoutingAction

/**
 * Widget action that routes to adding food.
 */
class AddFoodAction : BaseWidgetRoutingAction(route = "moveAddFood")
