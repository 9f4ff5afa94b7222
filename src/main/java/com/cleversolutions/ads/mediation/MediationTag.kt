/*
 * Declares an empty marker interface with no members or behaviour.
 */
package com.cleversolutions.ads.mediation

interface MediationTag {}
