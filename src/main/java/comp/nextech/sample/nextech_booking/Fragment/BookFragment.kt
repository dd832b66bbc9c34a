/*
 * Offers seven service categories as text views, each opening a booking screen. Mobiles opens
 * MobileActivity and laptop opens LaptopActivity. Desktop, cctv, printers, refilling and others
 * all open GeneralIssueActivity. Every view is looked up and wired once in onCreateView.
 */
package comp.nextech.sample.nextech_booking.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import comp.nextech.sample.nextech_booking.Activity.GeneralIssueActivity
import comp.nextech.sample.nextech_booking.Activity.LaptopActivity
import comp.nextech.sample.nextech_booking.Activity.MobileActivity
import comp.nextech.sample.nextech_booking.R

class BookFragment : Fragment() {


    /**
     * These lateinit fields are assigned only in onCreateView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tw_mobiles : TextView
    lateinit var tw_desktop : TextView
    lateinit var tw_laptop : TextView
    lateinit var tw_cctv : TextView
    lateinit var tw_printers : TextView
    lateinit var tw_refilling : TextView
    lateinit var tw_others : TextView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_book, container, false)
        // The layout was inflated with attachToRoot false because the fragment manager attaches
        // the returned view itself.
        tw_mobiles = view.findViewById(R.id.mobiles)
        tw_desktop = view.findViewById(R.id.desktop)
        tw_laptop = view.findViewById(R.id.laptop)
        tw_cctv = view.findViewById(R.id.cctv)
        tw_printers = view.findViewById(R.id.printers)
        tw_refilling = view.findViewById(R.id.refilling)
        tw_others = view.findViewById(R.id.tw_others)


        tw_mobiles.setOnClickListener {
            // activity is null while the fragment is detached, so let skips the launch instead of
            // using a missing context.
            activity?.let {
                val intent = Intent(it, MobileActivity::class.java)
                it.startActivity(intent)
            }

        }


        // The intents for desktop, cctv, printers, refilling and others are identical and carry no
        // extras.
        tw_desktop.setOnClickListener {
            activity?.let {
                val intent = Intent(it,GeneralIssueActivity::class.java)
                it.startActivity(intent)
            }
        }

        tw_laptop.setOnClickListener {
            activity?.let {
                val intent = Intent(it,LaptopActivity::class.java)
                it.startActivity(intent)
            }
        }

        tw_cctv.setOnClickListener {
            activity?.let {
                val intent = Intent(it,GeneralIssueActivity::class.java)
                it.startActivity(intent)
            }
        }

        tw_printers.setOnClickListener {
            activity?.let {
                val intent = Intent(it,GeneralIssueActivity::class.java)
                it.startActivity(intent)
            }
        }

        tw_refilling.setOnClickListener {
            activity?.let {
                val intent = Intent(it,GeneralIssueActivity::class.java)
                it.startActivity(intent)
            }

        }

        tw_others.setOnClickListener {
            activity?.let {
                val intent = Intent(it,GeneralIssueActivity::class.java)
                it.startActivity(intent)
            }
        }



        // The returned view becomes the fragment's root, and the listeners above stay bound to its
        // child views.
        return view
    }

}
