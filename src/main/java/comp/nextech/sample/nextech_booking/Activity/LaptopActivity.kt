/*
 * Collects a laptop repair complaint and sends it by mail and SMS. onCreate fills a brand spinner
 * from the brands array, which a subclass can swap by overriding that open property. On submit, a
 * non-empty problem text is combined with brand, model and the contact values copied from the
 * shared mutable list into mailcontent and passed to sendEmail. A confirmation SMS job also starts
 * for the stored phone. After a fixed delay the progress overlay hides and the confirmation dialog
 * appears. Without a connection, only a settings-or-exit dialog is shown.
 */
package comp.nextech.sample.nextech_booking.Activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import comp.nextech.sample.nextech_booking.Mailsetup.AppExecutors
import comp.nextech.sample.nextech_booking.Mailsetup.sendEmail
import comp.nextech.sample.nextech_booking.Mailsetup.setAppExecutors
import comp.nextech.sample.nextech_booking.R
import comp.nextech.sample.nextech_booking.util.ConnectionManager

open class LaptopActivity : AppCompatActivity() {

    /**
     * This string-array resource id is read in onCreate through the open getter, so a subclass
     * override changes the spinner's entries.
     */
    open val brands = R.array.brand_laptop

    lateinit var et_model_laptop: EditText
    lateinit var et_problem_laptop: EditText
    lateinit var btn_submit_laptop: Button
    lateinit var progresslayout: RelativeLayout
    lateinit var progressBar: ProgressBar
    lateinit var mailcontent:String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setAppExecutors(AppExecutors())

        // requestFeature has to come before setContentView; Android throws otherwise.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )


        setContentView(R.layout.activity_laptop)

        val brand = resources.getStringArray(brands)


        btn_submit_laptop = findViewById(R.id.btn_submit_laptop)
        et_model_laptop = findViewById(R.id.et_model_laptop)
        et_problem_laptop = findViewById(R.id.et_problem_laptop)
        progresslayout = findViewById(R.id.progresslayout)
        progressBar = findViewById(R.id.progressBar)
       progresslayout.visibility = View.GONE
        // Contact values are copied once, here. If the profile listener has not delivered data yet
        // they are empty strings, and a missing field reads "null".
        val u_phone = mutable[1]
        val u_email = mutable[2]
        val u_name = mutable[3]

        if (ConnectionManager().checkConnectivity(this)) {
            val spinner = findViewById<Spinner>(R.id.spinner_laptop)
                val arrayAdapter =
                    ArrayAdapter(this@LaptopActivity, android.R.layout.simple_spinner_item, brand)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner!!.adapter = arrayAdapter
                mailcontent = " Brand : "

                btn_submit_laptop.setOnClickListener {
                    progresslayout.visibility = View.VISIBLE
                    val selectedbrand: String = spinner.selectedItem.toString()

                    var model_laptop = et_model_laptop.text.toString()
                    val problem_laptop = et_problem_laptop.text.toString()

                    // An empty model is sent as "Not provided", while an empty problem blocks the
                    // submission below.
                    if (model_laptop == "") {
                        model_laptop = "Not provided"
                    }

                    if (problem_laptop != "") {

                        val builder = AlertDialog.Builder(this@LaptopActivity)
                        builder.setTitle(R.string.dialogTitle)
                        builder.setMessage(R.string.dialogMessage)

                        builder.setPositiveButton("Ok") { dialog, which ->
                        }

                        // With brand A, model 15 and issue "no display", this gives " Brand : A\n
                        // Model no : 15\n Issue : no display" followed by the contact block.
                        mailcontent = " Brand : " +
                                selectedbrand + "\n Model no : " + model_laptop + "\n Issue : " + problem_laptop +
                                "\n\n\nContact Details :" + "\nName : " + u_name + "\nPhone : " + u_phone + "\nEmail : " + u_email

                        val alterDialog = builder.create()
                        alterDialog.setCancelable(false)

                        //sending the complaint by mail
                        sendEmail(mailcontent) {
                            alterDialog.setTitle(R.string.mailErrorTitle)
                            alterDialog.setMessage(getString(R.string.mailErrorMessage))
                        }

                        SendfeedbackJob(u_phone).execute("test1", "test2")

                        // The dialog appears after a fixed 2500 ms, whether or not the mail or SMS
                        // has finished, and the overlay shown on submit hides at the same time.
                        Handler().postDelayed({
                            progresslayout.visibility = View.GONE
                            alterDialog.show()
                        }, 2500)


                    } else {
                        progresslayout.visibility = View.GONE
                        Toast.makeText(
                            this@LaptopActivity,
                            "Please enter the Complaint!",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

        } else {
            val internetAlterDialog = AlertDialog.Builder(this@LaptopActivity)
            internetAlterDialog.setTitle("Network Error")
            internetAlterDialog.setMessage("Internet connection not found")
            internetAlterDialog.setPositiveButton("Open Settings") { _, _ ->
                val settingsIntent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                startActivity(settingsIntent)
                this.finish()
            }

            internetAlterDialog.setNegativeButton("Exit") { _, _ ->
                ActivityCompat.finishAffinity(this)
            }

            internetAlterDialog.create()
            internetAlterDialog.show()
        }


    }
}
