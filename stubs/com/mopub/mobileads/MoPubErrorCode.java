// Stand-in for the MoPub SDK (com.mopub.mobileads), written for this project's adapter: not the real SDK.
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL }
