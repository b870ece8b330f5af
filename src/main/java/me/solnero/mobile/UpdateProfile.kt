/*
 * Turns a four-string profile edit into an updateProfile call with the token given at construction
 * placed first. The strings stay in order: display name, bio, gender, avatar.
 */
package me.solnero.mobile

class UpdateProfile(
    private val accountPagesViewModel: AccountPagesViewModel,
    private val token: String,
) : (String, String, String, String) -> Unit {
    override fun invoke(displayName: String, bio: String, gender: String, avatar: String) {
        accountPagesViewModel.updateProfile(token, displayName, bio, gender, avatar)
    }
}
