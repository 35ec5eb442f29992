/*
 * Measures the system navigation bar by comparing the size the app may use with the display's full
 * real size.
 */
package co.cytero.core.util

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object NavigationBarHelper {
    /**
     * The part of the real screen the app can't use: the width of a side bar or the height of a
     * bottom bar, and (0, 0) when there is none.
     */
    @JvmStatic
    fun getNavigationBarSize(context: Context): Point {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val app = Point()
        val real = Point()
        display.getSize(app)
        display.getRealSize(real)
        return when {
            // A side bar narrows only the width: real 1920 by 1080 against usable 1794 by 1080
            // gives (126, 1080).
            app.x < real.x -> Point(real.x - app.x, app.y)
            app.y < real.y -> Point(app.x, real.y - app.y)
            else -> Point()
        }
    }
}
