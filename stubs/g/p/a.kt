// Stand-in for an outside class that the player names only by its short name (not served): each
// player view calls l(context) before it inflates its layout, and the stand-in has nothing to set up.
package g.p

import android.content.Context

object a {
    fun l(context: Context) {}
}
