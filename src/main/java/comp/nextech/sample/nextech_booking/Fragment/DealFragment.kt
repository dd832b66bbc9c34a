/*
 * Shows the current offer from the Firebase database root and lets the user claim it at most once
 * per calendar day. onCreateView reads user fields from the shared `mutable` list and creates a
 * random offer code. It listens on the root so the "offer" child fills the text and hides the
 * progress overlay, and it builds two email bodies that contain the code. A click compares the
 * shared `claim` value with today's date; on a new day it sends both emails, starts a background
 * SMS POST, and stores the date in `claim` and under the user's dclaim node. onDestroyView removes
 * the listener that onCreateView registered.
 */
package comp.nextech.sample.nextech_booking.Fragment

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import comp.nextech.sample.nextech_booking.Activity.claim
import comp.nextech.sample.nextech_booking.Activity.mutable
import comp.nextech.sample.nextech_booking.Mailsetup.AppExecutors
import comp.nextech.sample.nextech_booking.Mailsetup.appExecutors
import comp.nextech.sample.nextech_booking.Mailsetup.sendEmail
import comp.nextech.sample.nextech_booking.Mailsetup.sendcustomerEmail
import comp.nextech.sample.nextech_booking.R
import comp.nextech.sample.nextech_booking.util.smsUrl
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DealFragment : Fragment() {

    lateinit var btn_submit: Button
    lateinit var offer_text: TextView
    lateinit var progressLayout: RelativeLayout
    lateinit var progressbar: ProgressBar
    var offervalue = "Error in loading"
    /**
     * Kept in a field so onDestroyView can detach the same listener instance.
     */
    lateinit var offerListener: ValueEventListener

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Each new view replaces the top-level appExecutors with a fresh instance.
        appExecutors = AppExecutors()
        val view = inflater.inflate(R.layout.fragment_deal, container, false)

        offer_text = view.findViewById(R.id.offer_text)
        btn_submit = view.findViewById(R.id.btn_submit)
        progressLayout = view.findViewById(R.id.progressLayout)
        progressbar = view.findViewById(R.id.progressBar)
        // Stays visible until the first onDataChange; onCancelled never hides it.
        progressLayout.visibility = View.VISIBLE

        //five digit offer code
        var rnd = "NXT" + (10000..99999).random()

        // Indices of `mutable` as used here: 0 user id, 1 phone, 2 email, 3 name.
        val uPhone = mutable[1]
        val mail = mutable [2]
        val uName = mutable[3]
        val uId=mutable[0]
        val ref = FirebaseDatabase.getInstance().getReference("/")
        // The listener sits on the whole root, so a change anywhere under it refreshes the offer
        // text; a missing "offer" child gives a null value, whose toString() is "null".
        offerListener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val value = dataSnapshot.child("offer").value
                offervalue = value.toString()
                offer_text.text = offervalue
                progressLayout.visibility = View.GONE
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }


        })

        Log.d("txtlocal", "tried")
        Log.d("txtlocal", uPhone + ".")

        // Both bodies embed rnd, so the emails and the SMS carry the same code for this view.
        var mailContentCustomer =
            "Congratulations, you have claimed todays offer at Brightshop." + "Here is the code  "+
                    rnd + ".Visit our store with this code and go home with your gadget." + "Check out the daily deals in our app for more." + "Happy " +
                    "Shopping!!!" +

                    "\n\n" + "For any queries and customer support contact us :" + "\n" + "Email : " + "support@brightshop.example" + "\n" + "Website : " + "https://www.brightshop.example" + "\n" +
                    "Phone : " + "01234 567890" + "\n" + "  \t      0123456789"
        var mailContentAdmin =
            "Daily Deal offer code ' " + rnd + " '\n\nContact Details :\nName : " + uName +
                    "\nPhone : " + uPhone + "\nEmail : " + mail

        // Local AsyncTask that captures rnd and uPhone; its String params and its returned result
        // are ignored.
        class SendfeedbackJob : AsyncTask<String, Void, String>() {
            override fun doInBackground(vararg params: String): String {
                try {
                    val message = "&message=" + URLEncoder.encode(
                        "Congratulations,\nYou have claimed today's offer at Brightshop.Visit our store with this " +
                                rnd + " code to get the product.\nHappy Shopping.", "UTF-8"
                    )
                    // Each value is URL-encoded, so the form body stays ASCII.
                    val numbers = "&numbers=" + URLEncoder.encode(uPhone, "UTF-8")
                    val conn = URL(smsUrl).openConnection() as HttpURLConnection
                    // Form body with fields apikey, numbers, message and sender, posted to smsUrl.
                    val data = "apikey=YOUR_TEXTLOCAL_API_KEY" + numbers + message + "&sender=BRTSHP"
                    conn.doOutput = true
                    conn.requestMethod = "POST"
                    // data.length counts chars, which here equals the UTF-8 byte count because
                    // every part of the body is ASCII.
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length))
                    conn.outputStream.write(data.toByteArray(Charset.forName("UTF-8")))
                    // Reading the response completes the request; a connection failure or an HTTP
                    // error status throws here and is only logged by the catch below.
                    val reader = BufferedReader(InputStreamReader(conn.inputStream))
                    //read through the response without using it
                    while (reader.readLine() != null) {
                    }
                    reader.close()
                    Log.d("txtlocal", "tried sending")
                } catch (e: Exception) {
                    println("Error SMS $e")
                    Log.d("txtlocal", "Error $e")
                }
                return "some message"
            }

            override fun onPostExecute(message: String) {
            }
        }

        btn_submit.setOnClickListener {
            // yyyy-MM-dd in the device's default time zone, so equal strings mean the same
            // calendar day.
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time)//today's date
            // A plain string comparison: any earlier date, or an unset claim, counts as not yet
            // claimed.
            if (claim == day) {
                Toast.makeText(
                    context,
                    "Sorry, you have already claimed todays offer. Come back tomorrow.",
                    Toast.LENGTH_SHORT
                ).show()
            } else {

                sendcustomerEmail(mailContentCustomer)
                sendEmail(mailContentAdmin)
                //send sms
                Log.d("txtlocal", uPhone + ".")
                // Runs off the main thread because network calls are not allowed on it.
                SendfeedbackJob().execute("test1", "test2")
                val ref2 = FirebaseDatabase.getInstance().getReference("/users/" + uId + "/dclaim/")
                // The in-memory claim is set right away, so a second tap in this session is
                // refused even before the database write finishes.
                claim = day
                ref2.setValue(day)
                Toast.makeText(
                    context,
                    "You have claimed today's offer.",
                    Toast.LENGTH_SHORT
                ).show()


            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches via a newly obtained reference to the same root path.
        FirebaseDatabase.getInstance().getReference("/").removeEventListener(offerListener)
    }

}
