/*
 * Drives the sign-up, sign-in, sign-out and profile screens through Robolectric and checks their
 * toasts, the next activity they start, and the user record they leave in the database. Each test
 * builds its activities fresh, fills fields with type, clicks, and calls idle so that posted
 * callbacks and toasts land before the assertions. Accounts come either from signIn in AppTest or
 * from the register form. Each uses a random email, so a test's deliberate second registration is
 * its only clash.
 */
package comp.nextech.sample.nextech_booking

import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import comp.nextech.sample.nextech_booking.Activity.HomeActivity
import comp.nextech.sample.nextech_booking.Activity.RegisterActivity
import comp.nextech.sample.nextech_booking.Activity.WelcomecouponActivity
import comp.nextech.sample.nextech_booking.Activity.loginActivity
import comp.nextech.sample.nextech_booking.Activity.mutable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    /**
     * Fills all five fields, taps register and drains the main looper. The activity is returned so
     * callers can read the toast it showed or the activity it started.
     */
    private fun register(name: String, phone: String, email: String, password: String, confirm: String): RegisterActivity {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(register, R.id.et_name, name)
        type(register, R.id.et_phone, phone)
        type(register, R.id.et_email, email)
        type(register, R.id.et_password, password)
        type(register, R.id.et_confirmPassWord, confirm)
        register.findViewById<View>(R.id.btn_register).performClick()
        idle()
        return register
    }

    @Test
    fun registerRefusesIncompleteForms() {
        // Each call breaks one rule while the others hold: first an empty phone, then two
        // different passwords, then matching five-character passwords that are below the
        // six-character minimum.
        register("Asha", "", "a@mail.example", "secret1", "secret1")
        assertEquals("Please fill all the details.", ShadowToast.getTextOfLatestToast())
        register("Asha", "98765", "a@mail.example", "secret1", "secret2")
        assertEquals("The passwords doesn't match!", ShadowToast.getTextOfLatestToast())
        register("Asha", "98765", "a@mail.example", "short", "short")
        assertEquals("Password must be at least 6 characters!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun registerStoresTheUserAndShowsTheWelcomeCoupon() {
        val email = "r" + UUID.randomUUID() + "@mail.example"
        val register = register("Ravi", "9123456780", email, "secret1", "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The stored user holds today's coupon, an empty daily-claim marker, and the uid that
        // account creation signed in as.
        assertEquals(mapOf("coupon" to todaysCoupon, "dclaim" to "", "email" to email, "phone" to "9123456780", "uid" to uid, "username" to "Ravi"),
            read("/users/$uid"))
        assertEquals(WelcomecouponActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)

        val welcome = Robolectric.buildActivity(WelcomecouponActivity::class.java).setup().get()
        assertEquals(todaysCoupon, welcome.findViewById<TextView>(R.id.tw_coupon).text.toString())
        welcome.findViewById<View>(R.id.btn_next).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)

        // The same email again makes account creation fail, so the form shows its failure toast
        // instead of moving on.
        val again = register("Ravi", "9123456780", email, "secret1", "secret1")
        assertEquals("Failed to register please try again after sometime.", ShadowToast.getTextOfLatestToast())
        again.onBackPressed()
        assertEquals(loginActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginOpensHomeOnlyWithTheRightPassword() {
        val email = signIn()
        // Signing out makes the login screen start with no current user. The first tap leaves the
        // password empty to reach the missing-details check.
        FirebaseAuth.getInstance().signOut()
        val login = Robolectric.buildActivity(loginActivity::class.java).setup().get()
        type(login, R.id.et_email, email)
        login.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("Please fill all the details.", ShadowToast.getTextOfLatestToast())
        type(login, R.id.et_password, "wrong-password")
        login.findViewById<View>(R.id.btn_login).performClick()
        idle()
        assertEquals("Login failed, check your email and password.", ShadowToast.getTextOfLatestToast())
        // Null means no activity was started, so a wrong password keeps the user on the login
        // screen.
        assertNull(shadowOf(login).nextStartedActivity)
        type(login, R.id.et_password, "secret1")
        login.findViewById<View>(R.id.btn_login).performClick()
        idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        login.findViewById<View>(R.id.tw_register).performClick()
        assertEquals(RegisterActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutSignsOutAndOpensLogin() {
        signIn()
        val home = startHome()
        // performIdentifierAction runs the drawer item's handler as a tap would.
        home.navigationView.menu.performIdentifierAction(R.id.logout, 0)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(loginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    /**
     * Signs in a customer holding the given coupon and opens the profile screen.
     * executePendingTransactions makes the fragment's view exist, and then the three fields stored
     * by signIn are checked.
     */
    private fun openProfile(coupon: String): View {
        val email = signIn(coupon)
        val home = startHome()
        home.navigationView.menu.performIdentifierAction(R.id.profile, 0)
        home.supportFragmentManager.executePendingTransactions()
        val view = home.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView()
        assertEquals(listOf("Asha", "9876543210", email), listOf(R.id.tw_name, R.id.tw_phone, R.id.tw_email).map { view.findViewById<TextView>(it).text.toString() })
        return view
    }

    @Test
    fun profileShowsTheUserAndAValidCoupon() {
        val view = openProfile(todaysCoupon)
        assertEquals(todaysCoupon, view.findViewById<TextView>(R.id.tw_c1).text.toString())
        assertEquals(" *Validity 28 days ", view.findViewById<TextView>(R.id.tw_c1validity).text.toString())
    }

    @Test
    fun profileClearsACoupon29DaysOld() {
        // The coupon encodes only the day and month. For example, on 30 April, 29 days back is 1
        // April, which gives WELCOME501F4. Opening the profile must then blank both fields and
        // clear the coupon both in mutable[4] and in the stored record.
        val view = openProfile(coupon(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -29) }))
        assertEquals("", view.findViewById<TextView>(R.id.tw_c1).text.toString())
        assertEquals("", view.findViewById<TextView>(R.id.tw_c1validity).text.toString())
        assertEquals("", mutable[4])
        assertEquals("", read("/users/" + FirebaseAuth.getInstance().uid + "/coupon"))
    }
}
