/*
 * Takes a free-text complaint and mails it to the shop with the customer's name, phone and email
 * from the shared mutable list. It then starts SendfeedbackJob with the phone number and shows a
 * confirmation dialog. The mail goes out on the executor installed at the top of onCreate, so the
 * click returns at once. If sending fails, the failure callback reaches the main thread later and
 * retitles the dialog. An empty complaint sends nothing and shows only a toast.
 */
package comp.nextech.sample.nextech_booking.Activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import comp.nextech.sample.nextech_booking.Mailsetup.AppExecutors
import comp.nextech.sample.nextech_booking.Mailsetup.sendEmail
import comp.nextech.sample.nextech_booking.Mailsetup.setAppExecutors
import comp.nextech.sample.nextech_booking.R

class GeneralIssueActivity : AppCompatActivity() {

    lateinit var et_problem: EditText
    lateinit var btn_submit: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before any sendEmail, because sending reads the lateinit appExecutors;
        // each onCreate installs a fresh pool in place of the last one.
        setAppExecutors(AppExecutors())

        // Both window calls come before setContentView, because requesting a window feature after
        // the content is set throws.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_general_issue)

        et_problem = findViewById(R.id.et_problem)
        btn_submit = findViewById(R.id.btn_submit)

        btn_submit.setOnClickListener {
            val problem = et_problem.text.toString()

            if (problem != "") {
                val builder = AlertDialog.Builder(this@GeneralIssueActivity)
                builder.setTitle(R.string.dialogTitle)
                builder.setMessage(R.string.dialogMessage)
                builder.setPositiveButton("Ok") { dialog, which ->
                }
                val alterDialog = builder.create()

                //sending the complaint by mail
                sendEmail(
                    " Issue : " + problem +
                            "\n\n\nContact Details :" + "\nName : " + mutable[3] + "\nPhone : " + mutable[1] + "\nEmail : " + mutable[2]
                ) {
                    // This runs on the main thread only after this click listener has returned, so
                    // the dialog shown below is already visible and is retitled in place.
                    alterDialog.setTitle(R.string.mailErrorTitle)
                    alterDialog.setMessage(getString(R.string.mailErrorMessage))
                }

                SendfeedbackJob(mutable[1]).execute("test1", "test2")

                alterDialog.show()
            } else {
                Toast.makeText(
                    this@GeneralIssueActivity,
                    "Please enter the Complaint!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
