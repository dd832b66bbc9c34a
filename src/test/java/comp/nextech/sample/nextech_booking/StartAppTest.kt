/*
 * Resolves the launcher activity through the package manager instead of naming it, so the test
 * follows whatever the manifest declares. It then checks that the splash hands over to the login
 * screen.
 */
package comp.nextech.sample.nextech_booking

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import comp.nextech.sample.nextech_booking.Activity.loginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Starts the app as the phone's launcher does: the manifest's MAIN/LAUNCHER activity, then the splash delay
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun launcherOpensLoginAfterSplash() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails unless exactly one activity answers the launcher intent.
        val launcher = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo!!.name
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>).setup().get()
        // Advances the paused clock 2.8 seconds so the splash's delayed hand-over runs before the
        // started activity is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2800))
        val next = shadowOf(splash).nextStartedActivity.component!!.className
        println("Started " + launcher.substringAfterLast('.') + ", after the splash delay: " + next.substringAfterLast('.'))
        assertEquals(loginActivity::class.java.name, next)
    }
}
