package co.cytero.core.db

import android.arch.persistence.room.RoomDatabase
import co.cytero.core.db.dao.ChannelDetailsDao

/**
 * Each abstract accessor hands out one DAO; this one covers channel details.
 */
abstract class CyteroDatabase : RoomDatabase() {
    abstract fun channelDetailsDao(): ChannelDetailsDao
}
