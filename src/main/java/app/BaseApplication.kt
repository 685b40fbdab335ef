/*
 * Creates the app component in onCreate, before any activity runs, and registers the
 * high-importance channel that timer notifications use. The companion's from gives any Context
 * access to the running instance through its application context.
 */
package app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.talsaria.kitchenmate_paleo.R

/**
 * Builds the app's component once, before any screen is created, and creates the notification
 * channel that timer and cooking notifications are posted to.
 */
open class BaseApplication : Application() {

    lateinit var appComponent: AppComponent
        /**
         * The setter is private so only onCreate assigns the component. Reading it before onCreate
         * has run throws, as with any lateinit property.
         */
        private set

    override fun onCreate() {
        super.onCreate()
        appComponent = AppComponent(this)
        // Notification channels exist only from API 26, so on older versions this step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "timer_channel",
                getString(R.string.timer_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    companion object {
        /**
         * The cast fails if the application context is not a BaseApplication.
         */
        fun from(context: Context): BaseApplication = context.applicationContext as BaseApplication
    }
}
