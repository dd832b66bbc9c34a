/*
 * Signs the user in with Firebase email and password auth. An empty field stops the attempt with a
 * toast. A successful sign-in opens HomeActivity and closes this screen, and a failed one shows a
 * toast. The register link switches to RegisterActivity and closes this screen the same way.
 */
package comp.nextech.sample.nextech_booking.Activity

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

import comp.nextech.sample.nextech_booking.R

class loginActivity : AppCompatActivity() {
    lateinit var email: EditText
    lateinit var password: EditText
    lateinit var btn_login: Button
    lateinit var tw_register: TextView
    private var mAuth: FirebaseAuth? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title and fullscreen window settings come before setContentView, since Android
        // rejects a feature request once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_login)

        mAuth = FirebaseAuth.getInstance()

        email = findViewById(R.id.et_email)
        password = findViewById(R.id.et_password)
        btn_login = findViewById(R.id.btn_login)
        tw_register = findViewById(R.id.tw_register)

        btn_login.setOnClickListener {
            // Only fields that are exactly empty are caught here; a field holding only spaces
            // still goes to Firebase, which decides the outcome.
            if (email.text.toString() == "" || password.text.toString() == "") {
                Toast.makeText(
                    this,
                    "Please fill all the details.",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Passing the activity ties the listener to it, so Firebase drops the callback
                // once the activity stops. mAuth is set earlier in onCreate, before any click can
                // happen, so the !! has a value here.
                mAuth!!.signInWithEmailAndPassword(email.text.toString(), password.text.toString()).addOnCompleteListener(
                    this,
                    OnCompleteListener<AuthResult> { task ->
                        if (task.isSuccessful) {
                            val intent = Intent(this@loginActivity, HomeActivity::class.java)
                            startActivity(intent)
                            // Finishing takes the login screen off the back stack, so Back from
                            // the home screen does not return here.
                            finish()
                        } else {
                            Toast.makeText(
                                this,
                                "Login failed, check your email and password.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
            }
        }

        tw_register.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
