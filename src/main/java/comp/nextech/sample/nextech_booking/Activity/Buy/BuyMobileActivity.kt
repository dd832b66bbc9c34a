/*
 * Shows a full-screen list of mobile brands. Tapping one sends two messages about the buying
 * request: an SMS to the user's phone, posted over HTTP on a background task, and an email naming
 * the chosen brand with the contact details. Phone, email and name are read from mutable once in
 * onCreate and captured by the local task class and the click listener. The list itself is filled
 * from the brand_mobile string array.
 */
package comp.nextech.sample.nextech_booking.Activity.Buy

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import comp.nextech.sample.nextech_booking.Activity.mutable
import comp.nextech.sample.nextech_booking.Mailsetup.AppExecutors
import comp.nextech.sample.nextech_booking.Mailsetup.sendEmail
import comp.nextech.sample.nextech_booking.Mailsetup.setAppExecutors
import comp.nextech.sample.nextech_booking.R
import comp.nextech.sample.nextech_booking.util.smsUrl
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset

class BuyMobileActivity : AppCompatActivity() {
    lateinit var listView: ListView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAppExecutors(AppExecutors())
        // requestFeature must run before setContentView or the platform throws, so the window
        // setup stays above the layout inflation.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_buy_mobile)
        // Entries 1 to 3 of mutable are copied here once, so later changes to mutable do not reach
        // the captured values.
        val phone = mutable[1]
        val email = mutable[2]
        val name = mutable[3]

        // Declared locally so doInBackground can use the captured phone; each click creates a new
        // instance because an AsyncTask can be executed only once.
        class SendfeedbackJob : AsyncTask<String, Void, String>() {
            override fun doInBackground(vararg params: String): String {
                var data: String
                    try {
                        // Construct data
                        val apiKey = "apikey=" + "YOUR_API_KEY"

                        // URL-encoding keeps the body ASCII, e.g. a phone of "+91 98" becomes
                        // "%2B91+98", so the character count used for Content-Length matches the
                        // UTF-8 byte count written.
                        data = "&numbers=" + URLEncoder.encode(phone, "UTF-8")
                        val message =
                            "&message=" + URLEncoder.encode("Greetings from Sample Services.\n\nWe have got your request for buying mobile.Please be patient,you will be contacted by our Team.", "UTF-8")
                        val sender = "&sender=" + "SMPSRV"
                        // Send data
                        val url =
                            URL(smsUrl)
                        val conn = url.openConnection() as HttpURLConnection
                        data = apiKey + data + message + sender
                        conn.doOutput = true
                        conn.requestMethod = "POST"
                        conn.setRequestProperty("Content-Length", Integer.toString(data.length))
                        conn.outputStream.write(data.toByteArray(Charset.forName("UTF-8")))
                        // The response is read to its end and discarded; any exception from
                        // connecting, writing or reading falls to the catch below and is only
                        // logged.
                        BufferedReader(InputStreamReader(conn.inputStream)).use { rd ->
                            var line: String?
                            while (rd.readLine().also { line = it } != null) {
                            }
                        }
                        Log.d("txtlocal", "tried sending")
                    } catch (e: Exception) {
                        println("Error SMS $e")
                        Log.d("txtlocal", "Error $e")
                    }
                // The same result comes back whether or not the SMS went out, and onPostExecute
                // ignores it.
                return "some message"
            }

            override fun onPostExecute(message: String) {}
        }

        listView = findViewById(R.id.listview)
        listView.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            resources.getStringArray(R.array.brand_mobile)
        )

        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
             override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                  SendfeedbackJob().execute("test1","test2")
                 val elementClicked = listView.getItemAtPosition(position) as String
                  val string = " User wants to buy  " + elementClicked + " brand phone."
                 sendEmail(string + "\n\n\nContact Details :\n" + "Name : " + name + "\n" + "Phone : " + phone + "\n" + "Email : " + email) {
                     Toast.makeText(this@BuyMobileActivity,"Sorry, we could not send your request. Please try again.",Toast.LENGTH_SHORT).show()
                 }
                 // The thank-you toast appears as soon as sendEmail is called, without waiting on
                 // the callback passed to it, which shows the failure toast.
                 Toast.makeText(this@BuyMobileActivity,"Thank you for your interest.We will contact you shortly!",Toast.LENGTH_SHORT).show()

             }
         }

    }
}
