/*
 * Shows the user's name, email and phone from the shared `mutable` list and, when a coupon string
 * is stored, the coupon with a validity note. It parses the coupon's day and month from that
 * string and converts both the coupon date and today to a day of the year with daysinm. If today
 * is 29 or more days past the coupon date, it blanks the coupon in the database and in mutable[4]
 * before display. With no connectivity, it shows a dialog instead and leaves the text views
 * unbound.
 */
package comp.nextech.sample.nextech_booking.Fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import comp.nextech.sample.nextech_booking.Activity.mutable
import comp.nextech.sample.nextech_booking.R
import comp.nextech.sample.nextech_booking.util.ConnectionManager
import java.util.Calendar


class ProfileFragment : Fragment() {

    lateinit var tw_name: TextView
    lateinit var tw_phone: TextView
    lateinit var tw_email: TextView
    lateinit var tw_c1: TextView
    lateinit var tw_c1validity: TextView

    //to calculate days left for coupon to expire
    val daysinmonth = arrayOf<Int>(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?

    ): View? {

        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        val uPhone = mutable [1]
        val uMail = mutable [2]
        val uName = mutable [3]

        val c = ConnectionManager()
        // The text views are bound only on this branch, so they stay uninitialised when there is
        // no connection.
        if (c.checkConnectivity(activity as Context))
        {

            tw_name = view.findViewById(R.id.tw_name);
            tw_phone = view.findViewById(R.id.tw_phone);
            tw_email = view.findViewById(R.id.tw_email);
            tw_c1 = view.findViewById(R.id.tw_c1);
            tw_c1validity = view.findViewById(R.id.tw_c1validity);

            tw_name.text = uName
            tw_email.text = uMail
            tw_phone.text = uPhone

            // Index 4 of `mutable` holds the coupon string; an empty string means there is no
            // coupon.
            if(mutable[4]!="")   //check if coupon string is empty
            {
                //get coupon details back from string
                val str = mutable[4]
                // The day is the digits between the first '0' and the first 'F', and the month is
                // the digits after 'F'; for example "AB012F7" gives m=2, e=5, dat=12, month=7.
                val m = str.indexOf('0')
                val e = str.indexOf('F')
                val dat = str.substring(m+1,e).toInt()
                val month = str.substring(e+1).toInt()
                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                val mon = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DAY_OF_MONTH)

                var daysofctrvalid = 29


                // Gregorian leap-year rule: divisible by 400, or by 4 but not by 100.
                if ( (year % 400 == 0) || ( (year % 4 == 0) && (year % 100 != 0)) )
                {
                    daysinmonth[1] = 29
                }
                var currentdayofyear = daysinm(day,mon)
                // A coupon month later than the current month is taken to be from last year, so
                // today is moved 365 days on.
                if (month > mon)   //coupon from last year
                {
                    currentdayofyear += 365
                }
                // Coupon of 12 July in a non-leap year: 12 + 181 = 193, plus 29 gives 222, so it
                // expires once today's day of the year reaches 222.
                val validtill = daysinm(dat,month)+daysofctrvalid
                Log.d("loggy",currentdayofyear.toString())
                Log.d("loggy",validtill.toString())
                // On expiry, clears the coupon for the signed-in uid in the database and locally,
                // so the lines below show empty text.
                if (currentdayofyear >= validtill)
                {
                    val mauth = FirebaseAuth.getInstance()
                    val uid = mauth.uid ?: ""
                    val ref = FirebaseDatabase.getInstance().getReference("/users/" + uid + "/coupon/")
                    ref.setValue("")
                    mutable[4]=""
                }
                tw_c1.text = mutable [4]

                if(mutable[4]!="")
                {
                    tw_c1validity.text = " *Validity 28 days "
                }
                else
                {
                    tw_c1validity.text = ""
                }

            }
        }
        else
        {
            val builder = AlertDialog.Builder(activity as Context)
            builder.setTitle("Error")
            builder.setMessage("Internet connection not found")
            // Opens wireless settings and finishes the current activity; Exit instead finishes
            // every activity in the task through finishAffinity.
            builder.setPositiveButton("Open Settings"){
                text,listener ->
                val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                startActivity(intent)
                activity?.finish()
            }

            builder.setNegativeButton("Exit"){
                text,listener ->
                ActivityCompat.finishAffinity(activity as Activity)
            }

            builder.create()
            builder.show()
        }


        return view
    }

    /**
     * Day of the year for day d of month m (1-based): d plus the lengths of the months before m.
     * For example, daysinm(5,3) = 5 + 31 + 28 = 64 in a non-leap year; for m=1 the range 0..-1 is
     * empty, so the result is d.
     */
    fun daysinm(d:Int, m:Int):Int
    {
        return (d + (0..(m-2)).sumBy {
            daysinmonth[it]
        })
    }

}
