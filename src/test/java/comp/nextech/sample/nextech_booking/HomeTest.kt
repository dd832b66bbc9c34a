/*
 * Checks HomeActivity after a signed-in start. It covers the user fields loaded into mutable, the
 * drawer's screens and titles, and the back button. It also covers the update prompt driven by the
 * latest_app_version property and the no-connection dialog on several screens. Each test signs in
 * a new customer and uses startHome, which runs the queued AsyncTasks before the checks.
 */
package comp.nextech.sample.nextech_booking

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import comp.nextech.sample.nextech_booking.Activity.HomeActivity
import comp.nextech.sample.nextech_booking.Activity.LaptopActivity
import comp.nextech.sample.nextech_booking.Activity.RegisterActivity
import comp.nextech.sample.nextech_booking.Activity.mutable
import comp.nextech.sample.nextech_booking.Fragment.BookFragment
import comp.nextech.sample.nextech_booking.Fragment.BuyFragment
import comp.nextech.sample.nextech_booking.Fragment.ContactFragment
import comp.nextech.sample.nextech_booking.Fragment.DealFragment
import comp.nextech.sample.nextech_booking.Fragment.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    @Test
    fun homeLoadsTheUserAndShowsTheDeal() {
        val email = signIn()
        val home = startHome()
        // Slots 1 to 4 of mutable hold phone, email, name and coupon in that order;
        // GeneralIssueActivity reads slots 1 to 3 by these positions.
        assertEquals(listOf("9876543210", email, "Asha", todaysCoupon), mutable.subList(1, 5))
        assertEquals(View.GONE, home.progressLayout.visibility)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frameLayout) is DealFragment)
        assertEquals("Deal of the Day", home.supportActionBar!!.title)
    }

    @Test
    fun drawerOpensEachScreenAndBackReturnsToDeal() {
        signIn()
        val home = startHome()
        // The loop ends on the deal item; executePendingTransactions makes the new fragment
        // current before findFragmentById looks it up.
        for ((item, screen, title) in listOf(
            Triple(R.id.buy, BuyFragment::class.java, "Buy Product"),
            Triple(R.id.book, BookFragment::class.java, "Book Your Service"),
            Triple(R.id.contact, ContactFragment::class.java, "Contact Us"),
            Triple(R.id.profile, ProfileFragment::class.java, "My Profile"),
            Triple(R.id.deal, DealFragment::class.java, "Deal of the Day"))) {
            home.navigationView.menu.performIdentifierAction(item, 0)
            home.supportFragmentManager.executePendingTransactions()
            assertEquals(screen, home.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.javaClass)
            assertEquals(title, home.supportActionBar!!.title)
        }
        home.navigationView.menu.performIdentifierAction(R.id.book, 0)
        idle()
        // Back from another screen returns to the deal screen with no toast; only a back press on
        // the deal screen asks to press again to exit.
        home.onBackPressed()
        idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frameLayout) is DealFragment)
        assertNull(ShadowToast.getLatestToast())
        home.onBackPressed()
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Sets the published version for one start and clears it in finally, so a failing start cannot
     * leak it into later tests. Returns the latest dialog's title, or null if none was shown.
     */
    private fun updateDialogTitle(published: String): String? {
        System.setProperty("latest_app_version", published)
        try {
            signIn()
            startHome()
        } finally {
            System.clearProperty("latest_app_version")
        }
        return ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()
    }

    @Test
    fun updateIsRequiredOnlyAboveTheVersionCode() {
        // Published 1 raises no dialog and 2 raises the update prompt. Because the first call
        // shows none, the dialog seen by the second call is its own.
        assertNull(updateDialogTitle("1"))
        assertEquals("Update Required", updateDialogTitle("2"))
    }

    @Test
    fun withoutNetworkEachScreenSaysSo() {
        signIn()
        val home = startHome()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is what the screens see as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        home.navigationView.menu.performIdentifierAction(R.id.profile, 0)
        idle()
        assertEquals("Internet connection not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        for (screen in listOf(HomeActivity::class.java, RegisterActivity::class.java, LaptopActivity::class.java)) {
            // Reset first, so the dialog checked is the one this screen's setup raised and not one
            // left by the previous screen.
            ShadowAlertDialog.reset()
            Robolectric.buildActivity(screen).setup()
            assertEquals("Internet connection not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        }
    }
}
