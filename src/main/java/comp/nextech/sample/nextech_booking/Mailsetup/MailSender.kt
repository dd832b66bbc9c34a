package comp.nextech.sample.nextech_booking.Mailsetup

import android.os.Handler
import android.os.Looper
import android.util.Log

import comp.nextech.sample.nextech_booking.Activity.mutable

import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

const val SHOP_EMAIL = "support@brightshop.example"

fun setAppExecutors(executors: AppExecutors) {
    appExecutors = executors
}

//mail to the shop; failed runs on the main thread if the mail can't be sent
fun sendEmail(text: String, failed: () -> Unit = {}) {
    send(SHOP_EMAIL, text, failed)
}

//mail to the signed-in customer
fun sendcustomerEmail(text: String) {
    send(mutable[2], text)
}

// the session takes the system properties, so mail.smtp.host and mail.smtp.port choose the server
private fun send(to: String, text: String, failed: () -> Unit = {}) {
    // appExecutors must be set through setAppExecutors before the first send.
    appExecutors.networkIO.execute {
        try {
            val message = MimeMessage(Session.getInstance(System.getProperties()))
            message.setFrom(InternetAddress(SHOP_EMAIL))
            // The string may hold several comma-separated addresses; a malformed one throws
            // AddressException, a MessagingException, and so calls failed.
            message.setRecipients(Message.RecipientType.TO, to)
            message.subject = "Brightshop"
            message.setText(text)
            Transport.send(message)
            Log.d("mail", "sent to $to")
        } catch (e: MessagingException) {
            Log.d("mail", "Error $e")
            // Other exceptions end the task without calling failed.
            Handler(Looper.getMainLooper()).post(failed)
        }
    }
}
