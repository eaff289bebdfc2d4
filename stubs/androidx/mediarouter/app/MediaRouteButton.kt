// Stand-in for androidx.mediarouter's cast button (see README.md): a plain button whose dialog lists
// the routes that match its selector; picking one selects it.
package androidx.mediarouter.app

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.widget.Button
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

/**
 * This stub extends Button and shows the text "Cast"; androidx's MediaRouteButton extends View and
 * draws an icon.
 */
class MediaRouteButton(context: Context) : Button(context) {
    private var selector: MediaRouteSelector? = null

    init {
        text = "Cast"
        setTextColor(Color.WHITE)
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Color.rgb(0x0d, 0x47, 0xa1)))
            addState(intArrayOf(), ColorDrawable(Color.rgb(0x1a, 0x73, 0xe8)))
        }
    }

    fun setRouteSelector(selector: MediaRouteSelector) {
        this.selector = selector
    }

    fun showDialog(): Boolean {
        val selector = selector ?: return false
        val routes = MediaRouter.getInstance(context).routes.filter { it.matchesSelector(selector) }
        AlertDialog.Builder(context)
            .setTitle("Cast to")
            .setItems(routes.map { it.name }.toTypedArray()) { _, which -> routes[which].select() }
            .show()
        return true
    }
}
