/*
 * HomeActivity's getuserinfo registers this listener on /users/<uid>/. onDataChange runs on the
 * first read and on every later change, each time overwriting all five mutable slots and claim.
 * onCancelled ignores errors, which leaves the home progress overlay visible.
 */
package comp.nextech.sample.nextech_booking.Activity

import android.util.Log
import android.view.View

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

// Copies the user's profile fields into the shared list, then shows the deals screen
class UserInfoListener(private val owner: HomeActivity) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {}
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val uid=dataSnapshot.child("uid").value
        val phone=dataSnapshot.child("phone").value
        val email=dataSnapshot.child("email").value
        val name=dataSnapshot.child("username").value
        val couponbal=dataSnapshot.child("coupon").value
        // Absent children have null values and become the text "null" here and below.
        claim=dataSnapshot.child("dclaim").value.toString()
        mutable[0]=uid.toString()
        mutable[1]=phone.toString()
        mutable[2]=email.toString()
        mutable[3]=name.toString()
        mutable[4] = couponbal.toString()
        Log.d("asycn","file saved")
        owner.openDealFragment()
        owner.progressLayout.visibility = View.GONE
    }

}
