/*
 * Signs up a new user with Firebase email and password authentication after checking the form,
 * then stores a profile record and opens the welcome coupon screen. onCreate checks connectivity
 * first. Only when online does it inflate the form and wire the register button; when offline it
 * shows a dialog and the view fields stay unset. On a successful sign-up the callback builds the
 * coupon into the top-level welcomecoupon before uploadUserData reads it, so that order must hold.
 * WelcomecouponActivity later reads the same top-level value to display it.
 */
package comp.nextech.sample.nextech_booking.Activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

import comp.nextech.sample.nextech_booking.R
import comp.nextech.sample.nextech_booking.util.ConnectionManager

import java.util.Calendar

/**
 * Shared across activities in the process: RegisterActivity sets it after sign-up, and
 * uploadUserData and WelcomecouponActivity read it. It keeps its value until the next successful
 * registration.
 */
var welcomecoupon: String = ""

class RegisterActivity : AppCompatActivity() {
    lateinit var email: EditText
    lateinit var et_name: EditText
    lateinit var password: EditText
    lateinit var password_confirm: EditText
    lateinit var btn_register: Button
    lateinit var et_phone: EditText
    private var mAuth: FirebaseAuth? = null
    lateinit var progressLayout: RelativeLayout
    lateinit var progressbar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this runs ahead of
        // the connectivity check and the layout.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // When offline, setContentView and every findViewById below are skipped, so the lateinit
        // view fields are never set on that path.
        if (ConnectionManager().checkConnectivity(this)) {


            setContentView(R.layout.activity_register)


            progressLayout = findViewById(R.id.progressLayout)
            progressbar = findViewById(R.id.progressBar)

            // Stays hidden until a sign-up request is in flight.
            progressLayout.visibility = View.GONE

            mAuth = FirebaseAuth.getInstance()

            btn_register = findViewById(R.id.btn_register)
            email = findViewById(R.id.et_email)
            password = findViewById(R.id.et_password)
            et_name = findViewById(R.id.et_name)
            et_phone = findViewById(R.id.et_phone)
            password_confirm = findViewById(R.id.et_confirmPassWord)
            btn_register.setOnClickListener {


                // The checks run in order, and the first one that fails shows its toast and stops
                // the click. An empty confirm field is caught by the mismatch check.
                if (email.text.toString() == "" || et_phone.text.toString() == "" || et_name.text.toString() == "" || password.text.toString() == "") {
                    Toast.makeText(
                        this,
                        "Please fill all the details.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (password.text.toString() != password_confirm.text.toString()) {
                    Toast.makeText(
                        this,
                        "The passwords doesn't match!",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (password.text.toString().length <= 5) {
                    // Reached when the length is 5 or less, so "abcde" is rejected and "abcdef"
                    // goes on to sign-up.
                    Toast.makeText(
                        this,
                        "Password must be at least 6 characters!",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Hiding the button while the progress layout shows prevents a second tap from
                    // sending a duplicate request. The failure branch restores both views.
                    btn_register.visibility = View.GONE
                    progressLayout.visibility = View.VISIBLE


                    val username = email.text.toString()
                    var passwordstring = password.text.toString()
                    val name = et_name.text.toString()


                    // The listener is bound to this activity, so it is removed if the activity
                    // stops before the task completes. On success Firebase also signs the new user
                    // in, and uploadUserData relies on that to get the uid.
                    mAuth!!.createUserWithEmailAndPassword(username, passwordstring).addOnCompleteListener(
                        this,
                        OnCompleteListener<AuthResult> { task ->
                            if (task.isSuccessful) {


                                val c: Calendar = Calendar.getInstance()
                                // Calendar.MONTH is zero-based, hence the +1 below. Registering on
                                // 7 March gives mDay 7 and mMonth 2, which produces WELCOME507F3.
                                val mMonth: Int = c.get(Calendar.MONTH)
                                val mDay: Int = c.get(Calendar.DAY_OF_MONTH)

                                // coupon code built from the day and month of registration
                                welcomecoupon = "WELCOME50" + mDay + "F" + (mMonth + 1)
                                Log.d("datei",welcomecoupon)
                                mAuth!!.getCurrentUser()

                                // Starts the profile write without waiting for its result, and the
                                // activity finishes right after.
                                uploadUserData()

                                val intent =
                                    Intent(this@RegisterActivity, WelcomecouponActivity::class.java)
                                startActivity(intent)
                                // Finishing removes the form from the back stack, so back from the
                                // coupon screen does not return here.
                                finish()
                            } else {
                                progressLayout.visibility = View.GONE

                                btn_register.visibility = View.VISIBLE


                                Toast.makeText(
                                    this,
                                    "Failed to register please try again after sometime.",
                                    Toast.LENGTH_SHORT
                                ).show()


                            }
                        })
                }
            }


        } else {
            // Offline path: the activity shows no layout, only this dialog.
            val alterDialog = AlertDialog.Builder(this)
            alterDialog.setTitle("Network Error")
            alterDialog.setMessage("Internet connection not found")
            alterDialog.setPositiveButton("Open Settings") {text, listener ->
                val settingsIntent =
                    Intent(Settings.ACTION_WIRELESS_SETTINGS)
                startActivity(settingsIntent)
                // Finishing here means the connectivity check only runs again when this activity
                // is created anew.
                finish()

            }
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity.
            alterDialog.setNegativeButton("Exit") { text, listener->
                ActivityCompat.finishAffinity(this)
            }
            alterDialog.create()
            alterDialog.show()

        }
    }

    /**
     * Back always opens the login screen instead of the previous activity, and finishes this one
     * so it does not stay on the stack.
     */
    override fun onBackPressed() {
        val intent = Intent(this@RegisterActivity, loginActivity::class.java)
        finish()
        startActivity(intent)
    }


    /**
     * Builds a User from the current form text plus welcomecoupon and writes it to /users/<uid>.
     * setValue replaces whatever is stored at that node, and the last field starts empty.
     */
    private fun uploadUserData() {

        val auth = FirebaseAuth.getInstance()
        // This is the uid of the account just created, since a successful sign-up signs that user
        // in.
        val fireBaseUser = auth.uid ?: ""

        val ref = FirebaseDatabase.getInstance().getReference("/users/$fireBaseUser")

        // The fields are read again from the views at upload time, not taken from the values
        // captured in the click handler.
        val user =
            User(
                fireBaseUser,
                et_name.text .toString(),
                email.text.toString(),
                et_phone.text.toString(),
                welcomecoupon,
                ""
            )
        ref.setValue(user)
    }


}
