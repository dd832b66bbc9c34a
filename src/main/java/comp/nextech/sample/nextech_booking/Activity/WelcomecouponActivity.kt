/*
 * Shows the coupon code held in the top-level welcomecoupon, which RegisterActivity sets just
 * before starting this screen. Pressing the button opens HomeActivity.
 */
package comp.nextech.sample.nextech_booking.Activity

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import comp.nextech.sample.nextech_booking.R

class WelcomecouponActivity : AppCompatActivity() {
    lateinit var btn_next: Button
    lateinit var tw_coupon: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_welcomecoupon)
        btn_next = findViewById(R.id.btn_next)
        tw_coupon = findViewById(R.id.tw_coupon)
        // The value is read once at creation and is not passed through the Intent, so it depends
        // on RegisterActivity having set it earlier in the same process.
        tw_coupon.text = welcomecoupon
        btn_next.setOnClickListener(){
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            // Finished so that back from HomeActivity does not return to the coupon screen.
            finish()
        }
    }

}
