/*
 * Inflates the buy tab's layout and makes its mobile entry start BuyMobileActivity from the
 * hosting activity.
 */
package comp.nextech.sample.nextech_booking.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import comp.nextech.sample.nextech_booking.Activity.Buy.BuyMobileActivity
import comp.nextech.sample.nextech_booking.R

class BuyFragment : Fragment() {

    lateinit var tw_buy_mobile : TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_buy, container, false)
        tw_buy_mobile = view.findViewById(R.id.tw_buy_mobile)

        tw_buy_mobile.setOnClickListener {
            // activity is null once the fragment is detached, so a click arriving then does
            // nothing rather than building an Intent with no context.
            activity?.let {
                val intent = Intent(it, BuyMobileActivity::class.java)
                it.startActivity(intent)
            }
        }

        return view
    }

}
