package comp.nextech.sample.nextech_booking.Mailsetup

import java.util.concurrent.Executor
import java.util.concurrent.Executors

// runs the mail off the main thread
class AppExecutors {
    val networkIO: Executor = Executors.newCachedThreadPool()
}

lateinit var appExecutors: AppExecutors
