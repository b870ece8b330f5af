package me.solnero.mobile

import me.solnero.mobile.data.UserPreferences

/**
 * Returns a copy with only the field for key changed. The when has no else, so every PreferenceKey
 * value must be mapped here.
 */
private fun UserPreferences.with(key: PreferenceKey, enabled: Boolean) = when (key) {
    PreferenceKey.AUTO_NEXT -> copy(autoNext = enabled)
    PreferenceKey.AUTO_PLAY -> copy(autoPlay = enabled)
    PreferenceKey.AUTO_SKIP -> copy(autoSkip = enabled)
    PreferenceKey.SHOW_COMMENTS -> copy(showComments = enabled)
    PreferenceKey.PUBLIC_ACTIVITY -> copy(publicActivity = enabled)
    PreferenceKey.DISABLE_ADS -> copy(disableAds = enabled)
}
