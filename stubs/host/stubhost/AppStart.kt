// Start command host: Robolectric plays the device. It starts the stand-in server, launches the
// manifest's launcher activity and prints what the screen shows. It is not part of the app.
package stubhost

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("stand-in server at " + StubServer.start())
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        println("screen: " + type.simpleName)
        show(activity.findViewById(android.R.id.content), "")
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id == View.NO_ID) null else try { view.resources.getResourceEntryName(view.id) } catch (e: Resources.NotFoundException) { null }
        if (id != null || view is TextView) {
            val text = if (view is TextView) " \"" + view.text + "\"" + (view.hint?.let { " hint \"$it\"" } ?: "") else ""
            println(indent + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
