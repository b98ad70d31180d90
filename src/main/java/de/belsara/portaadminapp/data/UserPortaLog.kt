/*
 * Pairs each user with a matching log entry, looked up by comparing the user's id with each log's
 * userId.
 */
package de.belsara.portaadminapp.data

private const val TAG: String = "UserPortaLog"

data class UserPortaLog(val userPorta: UserPorta, val portaLog: PortaLog?) {

    companion object {

        fun createList(userPortaList: List<UserPorta>, portaLogList: List<PortaLog>): List<UserPortaLog> {

            val list: MutableList<UserPortaLog> = mutableListOf()

            // The result keeps the order and length of userPortaList, and a user with no matching
            // log gets a null portaLog.
            for (userPorta in userPortaList) {
                list.add(
                    UserPortaLog(userPorta, getPortaLog(portaLogList, userPorta.id))
                )
            }

            return list
        }

        /**
         * find returns the first match, so only the earliest of several logs for one user is used;
         * a null list yields null.
         */
        fun getPortaLog(portaLogList: List<PortaLog>?, id: Long): PortaLog? {

            if (portaLogList == null) return null

            return portaLogList.find { id == it.userId }
        }

    }
}
