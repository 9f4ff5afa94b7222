// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

public enum BANNER_POSITION { BOTTOM_CENTER }
