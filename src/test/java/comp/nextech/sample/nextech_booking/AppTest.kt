/*
 * Each Robolectric test gets a local SMTP server, an SMS gateway, and a paused executor that holds
 * AsyncTasks until runBackground. The @Before step points the app at these servers through system
 * properties that the mail and SMS code read at send time, and @After stops them. Helpers create a
 * signed-in customer, start HomeActivity, type into fields and read a database path.
 */
package comp.nextech.sample.nextech_booking

import android.app.Activity
import android.os.Looper.getMainLooper
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import comp.nextech.sample.nextech_booking.Activity.HomeActivity
import comp.nextech.sample.nextech_booking.Activity.User
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask
import textlocal.SmsGateway
import java.util.Calendar
import java.util.UUID

// The phone's surroundings for each test: a local SMTP server, the SMS gateway stand-in, AsyncTasks run on demand
abstract class AppTest {
    val background = PausedExecutorService()
    /**
     * A dynamic port avoids clashing with a port already in use; mail.smtp.port below passes the
     * chosen port to the app.
     */
    val mail = GreenMail(ServerSetup.SMTP.dynamicPort())
    val sms = SmsGateway()
    val today: Calendar = Calendar.getInstance()
    /**
     * For example, 5 January gives WELCOME505F1; Calendar.MONTH counts from zero, hence the +1.
     */
    val todaysCoupon = coupon(today)

    @Before
    fun startServers() {
        // AsyncTasks started by the app queue here and run only when runBackground calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(background)
        mail.start()
        System.setProperty("mail.smtp.host", mail.smtp.bindTo)
        System.setProperty("mail.smtp.port", mail.smtp.port.toString())
        System.setProperty("sms.url", sms.url())
    }

    @After
    fun stopServers() {
        mail.stop()
        sms.stop()
    }

    // the welcome coupon of a customer registered on that day
    fun coupon(day: Calendar) = "WELCOME50" + day.get(Calendar.DAY_OF_MONTH) + "F" + (day.get(Calendar.MONTH) + 1)

    fun idle() = shadowOf(getMainLooper()).idle()

    // runs the AsyncTasks started so far, then what they posted
    fun runBackground() {
        // runAll comes first, then idle, so results the tasks post back to the main looper are
        // handled before this returns.
        background.runAll()
        idle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    // a new customer, signed in and stored as RegisterActivity stores one
    fun signIn(coupon: String = todaysCoupon): String {
        val email = "c" + UUID.randomUUID() + "@mail.example"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        // Read after creation, because creating an account also signs it in, so getUid gives the
        // new customer's uid for the stored record.
        val uid = FirebaseAuth.getInstance().uid
        FirebaseDatabase.getInstance().getReference("/users/$uid").setValue(User(uid, "Asha", email, "9876543210", coupon, ""))
        return email
    }

    fun startHome(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        runBackground()
        return home
    }

    fun read(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { value = dataSnapshot.value }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
        idle()
        return value
    }
}
