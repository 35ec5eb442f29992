package co.cytero.videoapp.ui.viewmodel.navigation

/**
 * One step of the navigation stack; either side is null at the stack's bottom.
 */
data class NavigationStateChange(val prevState: NavigationState?, val currentState: NavigationState?)
