/*
 * Registers notification channel groups and channels with the system NotificationManager. The
 * constants are the ids that tie channels to their group. A group must exist before channels
 * reference it, so callers create the group first.
 */
package de.belsara.portaadminapp

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context

object NotificationHelper {

    private const val TAG = "NotificationHelper"

    const val CHANNEL_GROUP_TAN = "channel_group_tan"
    const val NEW_TAN = "new_tan"
    const val NEW_TAN_ERROR = "new_tan_error"

    /**
     * Each channel gets default importance and joins CHANNEL_GROUP_TAN unless another group id is
     * passed. Creating a channel again with an existing id updates its name and description and
     * does not add a duplicate.
     */
    fun createNotificationChannel(context: Context, channelId: String, name: String, description: String, group: String = CHANNEL_GROUP_TAN) {
        val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = description
        channel.group = group
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    fun createNotificationChannelGroup(context: Context, groupId: String, name: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val group = NotificationChannelGroup(groupId, name)
        notificationManager.createNotificationChannelGroup(group)
    }
}
