package com.cleversolutions.ads

import android.location.Location

/**
 * Targeting data of the user. Gender 1 is male, 2 female, 0 unknown; 0 age means not set.
 */
class UserProfile {
    var age = 0
    var gender = 0
    /**
     * Stays null until a location is assigned.
     */
    var location: Location? = null
}
