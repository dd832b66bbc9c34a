/*
 * Shows the splash layout full screen for a fixed delay, then opens the login screen and finishes
 * itself so back does not return here.
 */
package comp.nextech.sample.nextech_booking.Activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.database.FirebaseDatabase

import comp.nextech.sample.nextech_booking.R

class SplashActivity : AppCompatActivity() {
    /**
     * The delay is in milliseconds: 2800 ms, just under three seconds.
     */
    val SPLASH_TIME_OUT: Long = 2800
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Marks the database root with keepSynced, so the Firebase client keeps its local copy of
        // all data current while the app runs.
        FirebaseDatabase.getInstance().getReference().keepSynced(true)

        setContentView(R.layout.activity_splash)
        // The no-argument Handler posts to the current thread's looper, here the main thread.
        Handler().postDelayed({
            val intent = Intent(this, loginActivity::class.java)
            startActivity(intent)
            finish()
        }, SPLASH_TIME_OUT)
    }
}
