/*
 * Runs the signed-in home screen, where a navigation drawer swaps fragments into frameLayout and
 * DealFragment is the start and fallback screen. onCreate starts a Remote Config fetch whose
 * success path runs checkForUpdate. Only when ConnectionManager reports a connection does it set
 * up the toolbar, the drawer and getuserinfo. getuserinfo attaches a UserInfoListener to the
 * user's database node, and that listener fills the top-level mutable list and claim, reopens the
 * deal screen and hides the progress overlay. onDestroy detaches the listener through
 * userReference and postListener, and backpresscount links drawer navigation to the exit logic in
 * onBackPressed.
 */
package comp.nextech.sample.nextech_booking.Activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import comp.nextech.sample.nextech_booking.Fragment.BookFragment
import comp.nextech.sample.nextech_booking.Fragment.BuyFragment
import comp.nextech.sample.nextech_booking.Fragment.ContactFragment
import comp.nextech.sample.nextech_booking.Fragment.DealFragment
import comp.nextech.sample.nextech_booking.Fragment.ProfileFragment
import comp.nextech.sample.nextech_booking.R
import comp.nextech.sample.nextech_booking.util.ConnectionManager

import java.util.HashMap

import kotlin.system.exitProcess

/**
 * Profile values shared with other screens: index 0 uid, 1 phone, 2 email, 3 username, 4 coupon.
 * UserInfoListener writes them and LaptopActivity reads indexes 1 to 3. The list starts with five
 * empty strings so those index writes stay in range, and any reader that runs before the first
 * database callback sees empty strings.
 */
var mutable:MutableList<String> = mutableListOf("", "", "", "", "")
/**
 * Holds the dclaim child as text. A missing child becomes the string "null", because toString on a
 * null value yields it, and the same holds for each mutable entry.
 */
var claim: String = ""

class HomeActivity : AppCompatActivity() {

    lateinit var drawerLayout: DrawerLayout

    lateinit var coordinaterLayout: CoordinatorLayout

    lateinit var toolbar: Toolbar

    lateinit var frameLayout: FrameLayout

    lateinit var navigationView: NavigationView

    var previousMenuItem: MenuItem? = null

    lateinit  var progressLayout: RelativeLayout

    private var mAuth: FirebaseAuth? = null

    private val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    lateinit var progressbar:ProgressBar

    private var firebaseDefaultMap: HashMap<String, Any>? = null

    val VERSION_CODE_KEY ="latest_app_version"

    /**
     * Counts back presses toward exit. Opening Buy, Book, Contact or Profile resets it to 0, and
     * onBackPressed raises it; see the trace there.
     */
    var backpresscount=0

    /**
     * Set by getuserinfo. While it is null, onDestroy's safe call skips the removal without
     * evaluating postListener, so an offline start never reads that uninitialized lateinit.
     */
    var userReference: DatabaseReference? = null

    lateinit var postListener: UserInfoListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        progressLayout=findViewById(R.id.progressLayout)

        progressbar = findViewById(R.id.progressBar)

        // Only UserInfoListener hides this overlay, after its first data callback, so it stays up
        // until user data arrives.
        progressLayout.visibility=RelativeLayout.VISIBLE

        mAuth= FirebaseAuth.getInstance()

        drawerLayout=findViewById(R.id.drawerLayout)

        coordinaterLayout=findViewById(R.id.coordinator_layout)

        toolbar=findViewById(R.id.toolbar)

        frameLayout=findViewById(R.id.frameLayout)

        navigationView=findViewById(R.id.navigationView)

        // The default is the installed version code, so if the fetched config has no value for the
        // key, the comparison in checkForUpdate finds them equal and shows no dialog.
        firebaseDefaultMap = HashMap()
        firebaseDefaultMap!![VERSION_CODE_KEY] = getCurrentVersionCode()
        mFirebaseRemoteConfig.setDefaults(firebaseDefaultMap!!)

        mFirebaseRemoteConfig.setConfigSettings(
            FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build()
        )

        // The fetch runs whether or not a connection is found. Only a successful fetch is
        // activated and checked for an update; a failure just shows a toast.
        mFirebaseRemoteConfig.fetch()
            .addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        mFirebaseRemoteConfig.activateFetched()
                        Log.d("tksj","fetched")
                        checkForUpdate()
                    } else {
                        Toast.makeText(
                            this@HomeActivity,
                            "Something went wrong please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })

        // Toolbar, user loading and drawer navigation are set up only when connected; otherwise a
        // dialog offers wireless settings or exit.
        if(ConnectionManager().checkConnectivity(this)){

            setUpToolbar()

            getuserinfo().execute()

            val actionBarDrawerToggle = ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.open_drawer,
                R.string.close_drawer
            )

            drawerLayout.addDrawerListener(actionBarDrawerToggle)

            actionBarDrawerToggle.syncState()

            // Shows deals at once. getuserinfo and every UserInfoListener callback later replace
            // it with a fresh instance.
            openDealFragment()

            navigationView.setNavigationItemSelectedListener(object:NavigationView.OnNavigationItemSelectedListener{
                override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {

                    if(previousMenuItem!=null){
                        previousMenuItem?.setChecked(false)
                    }

                    menuItem.setChecked(true)
                    menuItem.setCheckable(true)
                    previousMenuItem=menuItem

                    // Each content item replaces the frame's fragment, puts it on the back stack
                    // under its own name, closes the drawer, sets the title and resets
                    // backpresscount, which restarts the exit count.
                    when(menuItem.itemId){
                        R.id.buy ->{
                            val fragment=BuyFragment()
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.frameLayout ,fragment)
                                .addToBackStack("Buy")
                                .commit()
                            drawerLayout.closeDrawers()
                            supportActionBar?.title="Buy Product"
                            backpresscount = 0
                        }
                        R.id.book ->{
                            val fragment=BookFragment()
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.frameLayout ,fragment)
                                .addToBackStack("Book")
                                .commit()
                            drawerLayout.closeDrawers()
                            supportActionBar?.title="Book Your Service"
                            backpresscount = 0
                        }
                        R.id.contact ->{
                            val fragment=ContactFragment()
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.frameLayout ,fragment)
                                .addToBackStack("Contact")
                                .commit()
                            drawerLayout.closeDrawers()
                            supportActionBar?.title="Contact Us"
                            backpresscount = 0
                        }
                        R.id.profile ->{
                            val fragment=ProfileFragment()
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.frameLayout ,fragment)
                                .addToBackStack("Profile")
                                .commit()
                            drawerLayout.closeDrawers()
                            supportActionBar?.title="My Profile"
                            backpresscount = 0
                        }
                        R.id.deal ->{
                            openDealFragment()
                        }
                        R.id.logout ->{
                            val intentLogin=Intent(this@HomeActivity,loginActivity::class.java)
                            mAuth!!.signOut()
                            finish()
                            startActivity(intentLogin)
                        }
                    }
                    return true
                }

            })
        }else{

            // Open Settings launches the wireless settings screen and finishes this activity. Exit
            // finishes this activity and those below it in the task with the same affinity.
            val dialog=android.app.AlertDialog.Builder(this)
            dialog.setTitle("Network Error")
            dialog.setMessage("Internet connection not found")
            dialog.setPositiveButton("Open Settings",DialogInterface.OnClickListener { dialog, which ->
                val intentSettings=Intent(Settings.ACTION_WIRELESS_SETTINGS)
                startActivity(intentSettings)
                finish()
            })
            dialog.setNegativeButton("Exit",DialogInterface.OnClickListener { dialog, which ->
                ActivityCompat.finishAffinity(this@HomeActivity)
            })
            dialog.create()
            dialog.show()
        }

    }

    fun setUpToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.title="Toolbar Title"

        supportActionBar?.setHomeButtonEnabled(true)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Replaces the frame content with a new DealFragment without adding it to the back stack,
     * marks the deal item in the drawer and closes the drawer. It does not reset backpresscount.
     */
    fun openDealFragment(){
        val fragment=DealFragment()
        val transact= supportFragmentManager.beginTransaction()

        transact.replace(R.id.frameLayout, fragment)

        transact.commit() // save the changes


        supportActionBar?.title="Deal of the Day"

        navigationView.setCheckedItem(R.id.deal)

        drawerLayout.closeDrawers()
    }

    override fun onDestroy() {
        super.onDestroy()
        userReference?.removeEventListener(postListener)
    }

    /**
     * Back never reaches super. Outside DealFragment it returns to deals and counts one press. On
     * deals, the count must be above 0 to show the toast and above 1 to end the process. Trace
     * from Buy with count 0: back opens deals (1), back shows the toast (2), back shows the toast
     * and exits. Starting on deals at 0, the first press only raises the count to 1.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frameLayout)

        if (fragment !is DealFragment) {
            openDealFragment()
            backpresscount++
        }else{
             if(backpresscount>0){
                Toast.makeText(this,"Press again to exit.",Toast.LENGTH_SHORT).show()
                 if(backpresscount>1){
                     exitProcess(-1)
                 }
            }
             backpresscount++
        }
    }

    private  fun checkForUpdate() {
        // Reads the remote value as a double and truncates it, so 12.0 becomes 12. With an
        // installed code of 11 the dialog appears; with 12 or more nothing happens.
        val latestAppVersion = mFirebaseRemoteConfig.getDouble(VERSION_CODE_KEY).toInt()
        Log.d("tasty",latestAppVersion.toString())

        if(latestAppVersion > getCurrentVersionCode()){
            // The dialog cannot be cancelled, so Ok, which sends the task back and ends the
            // process, is the only way out.
            val alertDialog= androidx.appcompat.app.AlertDialog.Builder(this)
            alertDialog.setTitle("Update Required")
            alertDialog.setMessage("A new version of this app is available.Please update the app.")
            alertDialog.setPositiveButton("Ok",DialogInterface.OnClickListener { dialog, which ->
                moveTaskToBack(true)
                exitProcess(-1)

            })

            val alertdialog= alertDialog.create()
            alertdialog.setCancelable(false)
            alertdialog.show()
        }
    }

    /**
     * Returns -1 when the package lookup fails. Since -1 is then both the default and the current
     * value, any positive remote value triggers the update dialog.
     */
    private fun getCurrentVersionCode(): Int {
        try {
            return this.packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * doInBackground needs a signed-in user because it reads the uid with !!. It registers a new
     * UserInfoListener on /users/<uid>/ and stores the listener and the reference for onDestroy.
     * onPostExecute then shows deals on the main thread.
     */
    inner class getuserinfo : AsyncTask<Void, Void, String>() {

        lateinit var context: Context
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): String? {

            val userId = FirebaseAuth.getInstance().currentUser!!.uid
            val reference = FirebaseDatabase.getInstance().getReference("/users/" + userId + "/")

            postListener = UserInfoListener(this@HomeActivity)
            reference.addValueEventListener(postListener)
            userReference = reference

            return "data recieved"
        }

        override fun onPostExecute(result: String?) {

            openDealFragment()

            super.onPostExecute(result)
        }
    }

}
