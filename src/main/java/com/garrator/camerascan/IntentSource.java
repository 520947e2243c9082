package com.garrator.camerascan;

/** Possible sources for Intents which launch the app. */
enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * Used when the launch came from none of the sources above.
   */
  NONE
}
