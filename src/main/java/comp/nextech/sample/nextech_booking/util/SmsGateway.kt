package comp.nextech.sample.nextech_booking.util

// the SMS gateway's address; the system property sms.url points it elsewhere
val smsUrl: String
    get() = System.getProperty("sms.url", "https://api.textlocal.in/send/?")
