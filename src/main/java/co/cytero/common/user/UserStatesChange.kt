package co.cytero.common.user

/**
 * prevUserState is null only for the initial seeded value.
 */
data class UserStatesChange(
    val prevUserState: UserState? = null,
    val currentUserState: UserState
)
