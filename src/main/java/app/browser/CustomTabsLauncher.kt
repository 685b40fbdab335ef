/*
 * Opens a web link in a Custom Tab whose toolbar uses the app's primary colour, shows the page
 * title and hides the URL bar while scrolling.
 */
package app.browser

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.talsaria.kitchenmate_paleo.R

object CustomTabsLauncher {
  fun openLink(context: Context, link: String) {
    val intentBuilder = CustomTabsIntent.Builder().apply {
      setToolbarColor(ContextCompat.getColor(context, R.color.primary))
      enableUrlBarHiding()
      setShowTitle(true)
    }
    intentBuilder.build().launchUrl(context, Uri.parse(link))
  }
}
