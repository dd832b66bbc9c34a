package comp.nextech.sample.nextech_booking.Activity

var mutable:MutableList<String> = mutableListOf("", "", "", "", "")
var claim: String = ""
