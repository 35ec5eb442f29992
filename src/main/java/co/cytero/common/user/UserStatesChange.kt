package co.cytero.common.user

/**
 * prevUserstate is null only for the initial seeded value.
 */
data class UserStatesChange(
    val prevUserstate: UserState? = null,
    val currentUserState: UserState
)
