/*
 * Room access to the consumerDisclosure table: the insert replaces a row with the same primary
 * key, the read returns every row (an empty list when there are none), and the delete empties the
 * table.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbConsumerDisclosure
import io.reactivex.Single

@Dao
interface ConsumerDisclosureDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertConsumerDisclosure(consumerDisclosure: DbConsumerDisclosure)

    @Query("SELECT * FROM consumerDisclosure")
    fun getConsumerDisclosure(): Single<List<DbConsumerDisclosure>>

    @Query("DELETE FROM consumerDisclosure")
    fun deleteConsumerDisclosure()
}
