/*
 * Sends mailto: links to the activity's openWebPage and every other link to the supplied page
 * opener.
 */
package me.solnero.mobile

class OpenLink(
    private val activity: MainActivity,
    private val openPage: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(link: String) {
        if (link.startsWith("mailto:")) activity.openWebPage(link) else openPage(link)
    }
}
