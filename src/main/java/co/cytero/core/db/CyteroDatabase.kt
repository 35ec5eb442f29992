/*
 * Room database at schema version 1 holding DbChannelDetails rows, reached through
 * ChannelDetailsDao.
 */
package co.cytero.core.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import co.cytero.core.db.dao.ChannelDetailsDao
import co.cytero.core.db.model.DbChannelDetails

@Database(entities = [DbChannelDetails::class], version = 1)
abstract class CyteroDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of this accessor.
     */
    abstract fun channelDetailsDao(): ChannelDetailsDao
}
