/*
 * Opens the download page for an app update by resolving its APK URL against the current domain
 * config, and shows a long error toast when the page can't be opened.
 */
package me.solnero.mobile

import android.widget.Toast

import me.solnero.mobile.data.AppVersionInfo
import me.solnero.mobile.data.DomainConfigRepository
import me.solnero.mobile.data.resolveAppUpdateUrl

class OpenUpdateDownload(
    private val update: AppVersionInfo,
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        val url = resolveAppUpdateUrl(update.apkUrl, DomainConfigRepository.current, false)
        // A null URL and a false result from openWebPage both count as not opened.
        val opened = url?.let { activity.openWebPage(it) } == true
        if (!opened) {
            Toast.makeText(activity, "Không thể mở trang tải xuống. Vui lòng thử lại.", Toast.LENGTH_LONG).show()
        }
    }
}
