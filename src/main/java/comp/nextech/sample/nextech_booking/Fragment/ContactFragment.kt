/*
 * Shows the contact screen as a fixed layout with no click handling. The layout is inflated
 * without attaching it to the container, because the fragment manager adds the returned view
 * itself.
 */
package comp.nextech.sample.nextech_booking.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import comp.nextech.sample.nextech_booking.R

class ContactFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // the shop's contact details, as the deal mail gives them
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

}
