/*
 * Profile record that uploadUserData writes under /users/<uid>; the property names become the
 * stored keys.
 */
package comp.nextech.sample.nextech_booking.Activity

data class User(
    val uid: String,
    val username: String,
    val email: String,
    val phone: String,
    val coupon: String,
    val Dclaim: String
) {
}
