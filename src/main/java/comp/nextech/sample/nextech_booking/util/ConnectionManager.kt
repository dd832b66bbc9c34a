/*
 * Reports whether the device has a connected active network. When there is no active network,
 * activeNetworkInfo is null and the comparison with true turns that into false.
 */
package comp.nextech.sample.nextech_booking.util

import android.content.Context
import android.net.ConnectivityManager

class ConnectionManager {

    fun checkConnectivity(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }
}
