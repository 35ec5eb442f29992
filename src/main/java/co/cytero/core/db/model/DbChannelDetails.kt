package co.cytero.core.db.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import co.cytero.core.api.model.Channel

@Entity
class DbChannelDetails {
    /**
     * Left at 0 so Room assigns a new key on insert; id carries no unique constraint, so repeated
     * channels become separate rows.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Long = 0

    var id: String = ""

    var title: String = ""

    constructor()

    @Ignore
    constructor(details: Channel) {
        this.id = details.channelId
        this.title = details.title
    }
}
