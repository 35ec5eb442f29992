package co.cytero.core.db.dao

import android.arch.lifecycle.LiveData
import co.cytero.core.db.model.DbChannelDetails

/**
 * getAll returns LiveData, so observers get each later change of the stored list.
 */
interface ChannelDetailsDao {
    fun insert(item: DbChannelDetails)

    fun getAll(): LiveData<List<DbChannelDetails>>

    fun deleteAll()
}
