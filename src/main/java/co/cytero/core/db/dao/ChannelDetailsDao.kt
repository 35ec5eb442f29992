/*
 * Room access to the DbChannelDetails table: rows are inserted one at a time, read all together as
 * observable LiveData, or all deleted at once.
 */
package co.cytero.core.db.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import co.cytero.core.db.model.DbChannelDetails

@Dao
interface ChannelDetailsDao {
    @Insert
    fun insert(item: DbChannelDetails)

    @Query("SELECT * FROM DbChannelDetails")
    fun getAll(): LiveData<List<DbChannelDetails>>

    @Query("DELETE FROM DbChannelDetails")
    fun deleteAll()
}
