/*
 * Exercises the daily deal, booking, buying, complaint and contact screens. Each is checked by the
 * mails GreenMail receives, the texts the SMS gateway records, and the toasts and dialogs shown.
 * App work queued as AsyncTasks waits in the paused executor, so tests call runBackground after a
 * click. The mail itself goes out on a real thread pool, so the tests wait on the mail server
 * rather than on the looper.
 */
package comp.nextech.sample.nextech_booking

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import comp.nextech.sample.nextech_booking.Activity.Buy.BuyMobileActivity
import comp.nextech.sample.nextech_booking.Activity.GeneralIssueActivity
import comp.nextech.sample.nextech_booking.Activity.LaptopActivity
import comp.nextech.sample.nextech_booking.Activity.MobileActivity
import jakarta.mail.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ShopTest : AppTest() {

    /**
     * HomeActivity shows the current screen's fragment in frameLayout, so lookups go through it.
     */
    private fun screen(home: Activity) = home.findViewById<View>(R.id.frameLayout)

    // the mail to each address, once all the expected ones are in
    private fun mails(count: Int): Map<String, String> {
        // Blocks for up to 10 seconds until at least count messages have arrived in total,
        // counting earlier ones that were not purged.
        assertTrue(mail.waitForIncomingEmail(10000, count))
        // Keyed by the first To address, so a later mail to the same address replaces an earlier
        // one; CRLF line ends from SMTP are turned back into plain newlines for comparing.
        return mail.receivedMessages.associate { it.getRecipients(Message.RecipientType.TO)[0].toString() to it.content.toString().replace("\r\n", "\n") }
    }

    // types the complaint on a complaint screen and submits it
    private fun complain(activity: Activity, problem: String) {
        // LaptopActivity and its subclass MobileActivity use the _laptop ids, while
        // GeneralIssueActivity uses the plain ones.
        type(activity, if (activity is LaptopActivity) R.id.et_problem_laptop else R.id.et_problem, problem)
        activity.findViewById<View>(if (activity is LaptopActivity) R.id.btn_submit_laptop else R.id.btn_submit).performClick()
    }

    private fun contact(email: String) = "Contact Details :\nName : Asha\nPhone : 9876543210\nEmail : $email"

    @Test
    fun dealShowsTheOfferAndIsClaimedOncePerDay() {
        FirebaseDatabase.getInstance().getReference("/offer").setValue("Earbuds at half price")
        val email = signIn()
        // claimed on this day of last month, as the day of the month
        FirebaseDatabase.getInstance().getReference("/users/" + FirebaseAuth.getInstance().uid + "/dclaim").setValue(today.get(Calendar.DAY_OF_MONTH).toString())
        val home = startHome()
        assertEquals("Earbuds at half price", screen(home).findViewById<TextView>(R.id.offer_text).text.toString())

        screen(home).findViewById<View>(R.id.btn_submit).performClick()
        runBackground()
        assertEquals("You have claimed today's offer.", ShadowToast.getTextOfLatestToast())
        // Two mails arrive: the customer's carries the code, and the shop's carries the code plus
        // the contact block. A code is NXT followed by five digits, such as NXT04217.
        val mails = mails(2)
        val code = Regex("NXT\\d{5}").find(mails.getValue(email))!!.value
        assertEquals("Daily Deal offer code ' $code '\n\n" + contact(email), mails.getValue("support@brightshop.example"))
        // Exactly one text is sent, to the customer's phone, carrying the same code.
        assertEquals("9876543210", sms.texts.single()[0])
        assertTrue(sms.texts.single()[1].contains(code))
        // A successful claim replaces the day-of-month marker with the full date in yyyy-MM-dd
        // form.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.time), read("/users/" + FirebaseAuth.getInstance().uid + "/dclaim"))

        // Claiming again the same day is refused: no third mail arrives within a second, and no
        // second text is recorded.
        screen(home).findViewById<View>(R.id.btn_submit).performClick()
        runBackground()
        assertEquals("Sorry, you have already claimed todays offer. Come back tomorrow.", ShadowToast.getTextOfLatestToast())
        assertFalse(mail.waitForIncomingEmail(1000, 3))
        assertEquals(1, sms.texts.size)
    }

    @Test
    fun bookOpensTheFormOfEachService() {
        signIn()
        val home = startHome()
        home.navigationView.menu.performIdentifierAction(R.id.book, 0)
        idle()
        // Mobiles and laptops have their own forms, while desktop, CCTV, printers, refilling and
        // others all open GeneralIssueActivity.
        for ((entry, form) in listOf(R.id.mobiles to MobileActivity::class.java, R.id.laptop to LaptopActivity::class.java,
                R.id.desktop to GeneralIssueActivity::class.java, R.id.cctv to GeneralIssueActivity::class.java,
                R.id.printers to GeneralIssueActivity::class.java, R.id.refilling to GeneralIssueActivity::class.java,
                R.id.tw_others to GeneralIssueActivity::class.java)) {
            screen(home).findViewById<View>(entry).performClick()
            assertEquals(form.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun complaintsMailTheShopAndTextTheCustomer() {
        val email = signIn()
        startHome()
        for ((form, complaint) in listOf(LaptopActivity::class.java to " Brand : Acer\n Model no : X1\n Issue : No display",
                MobileActivity::class.java to " Brand : Apple\n Model no : X1\n Issue : No display",
                GeneralIssueActivity::class.java to " Issue : No display")) {
            // Cleared for each form, so mails(1) and single() see only this form's output.
            mail.purgeEmailFromAllMailboxes()
            sms.texts.clear()
            val activity = Robolectric.buildActivity(form).setup().get()
            // Laptop forms also need a model number; the brand stays at the list's first entry, as
            // the expected text shows.
            if (activity is LaptopActivity) type(activity, R.id.et_model_laptop, "X1")
            complain(activity, "No display")
            runBackground()
            // Moves the paused main-looper clock 2.5 seconds forward, so anything posted with a
            // delay up to that runs before the dialog check.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500))
            assertEquals(complaint + "\n\n\n" + contact(email), mails(1).getValue("support@brightshop.example"))
            assertEquals("9876543210", sms.texts.single()[0])
            assertEquals(activity.getString(R.string.dialogTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

            // a second complaint from the same screen mails only itself
            mail.purgeEmailFromAllMailboxes()
            // The purge above leaves only the new mail, whose text must carry Fan noise in place
            // of the first complaint.
            complain(activity, "Fan noise")
            runBackground()
            assertEquals(complaint.replace("No display", "Fan noise") + "\n\n\n" + contact(email), mails(1).getValue("support@brightshop.example"))
        }
    }

    @Test
    fun complaintTheMailServerRefusesIsNotShownAsRegistered() {
        signIn()
        startHome()
        // With the server down, Transport.send throws MessagingException and send posts the
        // failure callback to the main looper, which retitles the form's dialog.
        mail.stop()
        for (form in listOf(LaptopActivity::class.java, GeneralIssueActivity::class.java)) {
            val activity = Robolectric.buildActivity(form).setup().get()
            complain(activity, "No display")
            runBackground()
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500))
            // The mail fails on a pool thread at no fixed moment. So this polls every 50 ms,
            // idling the looper to run the posted callback, for up to 10 seconds.
            val deadline = System.currentTimeMillis() + 10000
            while (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title != activity.getString(R.string.mailErrorTitle) && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                idle()
            }
            assertEquals(activity.getString(R.string.mailErrorTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        }
    }

    @Test
    fun emptyComplaintIsRefused() {
        signIn()
        startHome()
        for (form in listOf(LaptopActivity::class.java, GeneralIssueActivity::class.java)) {
            // A blank complaint on both kinds of form gives a toast, and after the loop there is
            // no mail within a second and no text.
            complain(Robolectric.buildActivity(form).setup().get(), "")
            runBackground()
            assertEquals("Please enter the Complaint!", ShadowToast.getTextOfLatestToast())
        }
        assertFalse(mail.waitForIncomingEmail(1000, 1))
        assertTrue(sms.texts.isEmpty())
    }

    @Test
    fun buyAsksForThePickedBrand() {
        val email = signIn()
        val home = startHome()
        home.navigationView.menu.performIdentifierAction(R.id.buy, 0)
        idle()
        screen(home).findViewById<View>(R.id.tw_buy_mobile).performClick()
        assertEquals(BuyMobileActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        val buy = Robolectric.buildActivity(BuyMobileActivity::class.java).setup().get()
        val list = buy.findViewById<ListView>(R.id.listview)
        // Taps row 1, the second brand in the list; getView supplies the row view that the click
        // reports.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        runBackground()
        assertEquals(" User wants to buy  Motorola brand phone.\n\n\n" + contact(email), mails(1).getValue("support@brightshop.example"))
        assertEquals("9876543210", sms.texts.single()[0])
        assertEquals("Thank you for your interest.We will contact you shortly!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactShowsTheShop() {
        signIn()
        val home = startHome()
        home.navigationView.menu.performIdentifierAction(R.id.contact, 0)
        idle()
        val text = (home.supportFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView() as TextView).text.toString()
        for (detail in listOf("support@brightshop.example", "https://www.brightshop.example", "01234 567890")) assertTrue(text.contains(detail))
    }
}
