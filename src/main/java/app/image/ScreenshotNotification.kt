/*
 * Builds and posts the app's one ongoing notification under a fixed id, so each call replaces what
 * the previous call showed. A single shared instance comes from getInstance(). showNotification
 * stores the manager and the built notification on that instance, so the last posted notification
 * can be reached after a call.
 */
package app.image

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.bratalia.longscreenshot.R

/**
 * The float service's ongoing notification: with [showNotification]'s show on, it has the screenshot and
 * long-screenshot actions; off, only the running-service line.
 */
class ScreenshotNotification private constructor() {

    val notificationId = 1001

    var notification: Notification? = null

    var notificationManager: NotificationManager? = null

    fun showNotification(context: Context, show: Boolean) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager = manager
        // Channels exist only from Android O; creating the same channel id again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setOngoing(true)
        if (show) {
            // Both intents are limited to this package, so only this app's receivers get them; the
            // screenshot intent carries type 4 as an extra.
            val shot = Intent("floatbtn_service_action").setPackage(context.packageName).putExtra("floatbtn_service_type", 4)
            val longShot = Intent("floatbtn_service_notification_long_screenshot").setPackage(context.packageName)
            builder.setContentText(context.getString(R.string.notification_text))
                .addAction(0, context.getString(R.string.notification_screenshot), broadcast(context, 4, shot))
                .addAction(0, context.getString(R.string.notification_long_screenshot), broadcast(context, 5, longShot))
        } else {
            builder.setContentText(context.getString(R.string.notification_running))
        }
        notification = builder.build()
        manager.notify(notificationId, notification)
    }

    /**
     * Distinct request codes, 4 and 5, keep the two PendingIntents apart. FLAG_UPDATE_CURRENT
     * refreshes the extras of a matching one, and FLAG_IMMUTABLE keeps whoever fires it from
     * altering the intent.
     */
    private fun broadcast(context: Context, requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    companion object {
        private const val CHANNEL_ID = "screenshot"

        private val instance = ScreenshotNotification()

        fun getInstance() = instance
    }
}
