package de.belsara.portaadminapp.data.dao

import de.belsara.portaadminapp.data.UserPorta

interface PortaUserDao {

    /**
     * Accepts any number of users in one call, including none.
     */
    suspend fun insert(vararg items: UserPorta)

    suspend fun update(item: UserPorta)

    suspend fun delete(item: UserPorta)

    suspend fun getAllUsers(): List<UserPorta>

    suspend fun getUser(id: Long): UserPorta?

    suspend fun getUserByIdentity(identity: String): UserPorta?
}
