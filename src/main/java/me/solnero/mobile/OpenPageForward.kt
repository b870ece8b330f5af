/*
 * Passes each page string unchanged to the supplied page opener.
 */
package me.solnero.mobile

class OpenPageForward(
    private val openPage: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(page: String) {
        openPage(page)
    }
}
