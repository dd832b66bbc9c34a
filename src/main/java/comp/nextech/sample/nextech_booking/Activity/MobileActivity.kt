package comp.nextech.sample.nextech_booking.Activity

import comp.nextech.sample.nextech_booking.R

// the laptop complaint form with the mobile brands
class MobileActivity : LaptopActivity() {
    override val brands = R.array.brand_mobile
}
