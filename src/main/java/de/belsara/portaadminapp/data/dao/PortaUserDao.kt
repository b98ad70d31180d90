/*
 * Room data access for UserPorta rows; every method suspends, so callers need a coroutine.
 */
package de.belsara.portaadminapp.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import de.belsara.portaadminapp.data.UserPorta

@Dao
interface PortaUserDao {

    /**
     * REPLACE makes inserting an existing id overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg items: UserPorta)

    @Update
    suspend fun update(item: UserPorta)

    @Delete
    suspend fun delete(item: UserPorta)

    @Query("SELECT * FROM UserPorta")
    suspend fun getAllUsers(): List<UserPorta>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM UserPorta WHERE id = :id")
    suspend fun getUser(id: Long): UserPorta?

    @Query("SELECT * FROM UserPorta WHERE identity = :identity")
    suspend fun getUserByIdentity(identity: String): UserPorta?
}
