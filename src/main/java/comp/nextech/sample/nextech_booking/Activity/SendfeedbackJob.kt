/*
 * Sends a confirmation SMS to one phone number by posting a form body to smsUrl from an AsyncTask
 * background thread. The response is read to the end and discarded, any exception is only logged,
 * and a fixed string is returned, which the empty onPostExecute ignores.
 */
package comp.nextech.sample.nextech_booking.Activity

import android.os.AsyncTask
import android.util.Log

import comp.nextech.sample.nextech_booking.util.smsUrl

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset

class SendfeedbackJob(private val u_phone: String) : AsyncTask<String, Void, String>() {

    override fun onPostExecute(result: String) {

    }

    override fun doInBackground(vararg aurl: String): String? {
        try {
            val data = "&numbers=" + URLEncoder.encode(u_phone, "UTF-8")
            val url = URL(smsUrl)
            val huc = url.openConnection() as HttpURLConnection
            // The text ends with "&sender=", so appending it last adds sender as its own form
            // field after message.
            var message = "Dear customer,\nWe have got your complaint request.you will be contacted by our Team.\n\nExample Services.&sender=SENDER_ID"

            val strData = "apikey=API_KEY_PLACEHOLDER$data&message=$message"

            huc.doOutput = true
            huc.requestMethod = "POST"
            huc.setRequestProperty("Content-Length", strData.length.toString())
            val os = huc.outputStream

            os.write(strData.toByteArray(Charset.forName("UTF-8")))
            // Opening the input stream sends the request and waits for the reply; the lines read
            // are dropped.
            val rd = BufferedReader(InputStreamReader(huc.inputStream))
            var line: String?
            line = rd.readLine()
            while (line != null) {
                line = rd.readLine()
            }
            rd.close()
            Log.d("txtlocal","tried sending")
        } catch (e: Exception) {
            println("Error SMS $e")
            Log.d("txtlocal","Error $e")
        }

        return "some message"
    }
}
