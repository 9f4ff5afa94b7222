package com.cleversolutions.ads.mediation

/**
 * An app open ad that a network creates for a manager.
 */
interface AgentListener
