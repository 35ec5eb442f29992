package co.cytero.core.db.model

import co.cytero.core.api.model.Channel

/**
 * rowId starts at 0; the Channel constructor copies only channelId and title.
 */
class DbChannelDetails {
    var rowId: Long = 0

    var id: String = ""

    var title: String = ""

    constructor()

    constructor(details: Channel) {
        this.id = details.channelId
        this.title = details.title
    }
}
