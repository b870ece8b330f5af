/*
 * Renders one of four built-in informational pages, picked by slug, as a fixed header above a
 * scrolling list. The screen reads the support email, builds the slug-keyed page map with
 * footerStaticPages, and resolves one page. It then passes parts of that page to three private
 * composables: a hero card, one card per section, and a tappable link row. The screen keeps no
 * state of its own. Back and link taps go out through the onBack and onOpenLink callbacks, and the
 * caller decides what a link string, such as a relative path or a mailto address, does.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.outlined.Copyright
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.data.DomainConfigRepository
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

/**
 * Shows the static page for slug, with a header, a hero card, one card per section and a closing
 * link row. The slug only selects an entry and never fails: a slug with no page renders the
 * fallback entry. The onOpenLink callback receives the page's raw link string, and the header's
 * back action calls onBack.
 */
@Composable
fun SolneRoFooterStaticPageScreen(
    slug: String,
    onBack: () -> Unit,
    onOpenLink: (String) -> Unit
) {
    // The email is read again on every recomposition. Because it is also the remember key below,
    // the page map is rebuilt only when the returned address differs from the previous one.
    val supportEmail = DomainConfigRepository.getSupportEmail()
    // Keying remember on supportEmail matters because the contact page's mailto link is built from
    // it. A bare remember would keep showing an old address after the email changes.
    val pages = remember(supportEmail) { footerStaticPages(supportEmail) }
    // Unknown slugs fall back to the "about" page
    val page = pages[slug] ?: pages.getValue("gioi-thieu")
    // The bottom padding is the system navigation-bar inset plus the shared
    // bottomNavigationContentPadding value, so the last item (the link row) can scroll fully clear
    // of both.
    val bottomInsets = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The subtitle shows the page's updatedAt string exactly as stored, after a fixed prefix.
        // No date parsing or formatting happens here.
        AccountPageHeader(
            title = page.title,
            subtitle = "Cập nhật ${page.updatedAt}",
            onBack = onBack
        )

        // Items are emitted in a fixed order: hero first, then sections in list order, then the
        // link row. Each gap is 13.dp, and the content is inset 14.dp on both sides.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 14.dp,
                top = 8.dp,
                end = 14.dp,
                bottom = bottomInsets + bottomNavigationContentPadding
            ),
            verticalArrangement = Arrangement.spacedBy(13.dp)
        ) {
            // Putting the slug into the hero and link keys keeps them distinct from the section
            // keys, which always start with a numeric index. Compose lazy lists reject duplicate
            // keys.
            item(key = "static-hero-${page.slug}") {
                StaticPageHero(page)
            }

            // Prefixing the index keeps keys unique even when two sections share a heading. For
            // example, sections at positions 0 and 2 that are both headed "X" get the keys "0-X"
            // and "2-X".
            itemsIndexed(
                page.sections,
                key = { index, section -> "$index-${section.heading}" }
            ) { _, section ->
                StaticSectionItem(section = section)
            }

            item(key = "static-cta-${page.slug}") {
                StaticPageCta(page = page, onOpenLink = onOpenLink)
            }
        }
    }
}

/**
 * Builds the four pages in a fixed order and indexes them by slug with associateBy. If two pages
 * ever shared a slug, the later one would silently replace the earlier one. Only the contact entry
 * uses supportEmail, placing it in a mailto: URL. The other three links are relative paths that
 * reach onOpenLink unchanged.
 */
private fun footerStaticPages(supportEmail: String): Map<String, FooterStaticPage> =
    listOf(
        FooterStaticPage(
            slug = "gioi-thieu",
            eyebrow = "About",
            title = "Giới Thiệu",
            summary = "Không gian xem phim trực tuyến dành cho người yêu phim, tập trung vào tốc độ cập nhật, khả năng tìm kiếm và trải nghiệm xem gọn gàng.",
            updatedAt = "28/06/2026",
            sections = listOf(
                FooterStaticSection(
                    heading = "Chúng tôi xây dựng điều gì",
                    paragraphs = listOf(
                        "Website được thiết kế để giúp người xem tìm phim nhanh hơn qua bộ lọc thể loại, quốc gia, năm phát hành, lịch chiếu và các bảng xếp hạng theo lượt xem.",
                        "Mục tiêu là giữ giao diện đủ nhẹ để xem hằng ngày nhưng vẫn có đầy đủ thông tin cần thiết trước khi bấm xem."
                    )
                ),
                FooterStaticSection(
                    heading = "Trải nghiệm người xem",
                    paragraphs = listOf(
                        "Người dùng có thể theo dõi lịch sử xem, lưu phim yêu thích, xem tiến độ tập đang xem và quay lại đúng nội dung còn dang dở.",
                        "Các khu vực như phim đang xem, bình luận mới nhất và slider trang chủ được thiết kế để cập nhật linh hoạt theo cấu hình quản trị."
                    )
                ),
                FooterStaticSection(
                    heading = "Định hướng phát triển",
                    paragraphs = listOf(
                        "Website sẽ tiếp tục cải thiện tốc độ tải, khả năng tìm kiếm, chất lượng metadata và các công cụ quản trị nội dung.",
                        "Chúng tôi luôn ưu tiên trải nghiệm ổn định, dễ dùng và phù hợp với cộng đồng người xem Việt Nam."
                    )
                )
            ),
            linkLabel = "Khám phá phim mới",
            linkUrl = "/loc-phim",
            icon = Icons.Outlined.Info
        ),
        FooterStaticPage(
            slug = "dmca",
            eyebrow = "Copyright Policy",
            title = "DMCA",
            summary = "Thông tin tiếp nhận yêu cầu bản quyền và quy trình xử lý nội dung được báo cáo trên website.",
            updatedAt = "28/06/2026",
            sections = listOf(
                FooterStaticSection(
                    heading = "Nguyên tắc nội dung",
                    paragraphs = listOf(
                        "Website hoạt động như nơi tổng hợp, giới thiệu và điều hướng nội dung phim cho người xem. Chúng tôi không chủ động lưu trữ tệp video vi phạm bản quyền trên máy chủ riêng.",
                        "Nếu bạn là chủ sở hữu hoặc đại diện hợp pháp của tác phẩm, bạn có thể gửi yêu cầu gỡ bỏ liên kết hoặc nội dung hiển thị chưa phù hợp."
                    )
                ),
                FooterStaticSection(
                    heading = "Thông tin cần có trong yêu cầu",
                    paragraphs = listOf(
                        "Vui lòng cung cấp tên tác phẩm, đường dẫn cụ thể trên website, bằng chứng sở hữu hoặc giấy ủy quyền, thông tin liên hệ và tuyên bố rằng nội dung báo cáo là chính xác.",
                        "Các yêu cầu thiếu thông tin có thể cần bổ sung trước khi được xử lý."
                    )
                ),
                FooterStaticSection(
                    heading = "Thời gian xử lý",
                    paragraphs = listOf(
                        "Sau khi nhận đủ thông tin hợp lệ, đội ngũ quản trị sẽ kiểm tra và phản hồi trong thời gian sớm nhất. Với trường hợp rõ ràng, liên kết liên quan có thể được ẩn hoặc gỡ khỏi giao diện công khai.",
                        "Chúng tôi khuyến khích trao đổi thiện chí để bảo vệ quyền lợi của chủ sở hữu nội dung và trải nghiệm của người xem."
                    )
                )
            ),
            linkLabel = "Gửi yêu cầu bản quyền",
            linkUrl = "/lien-he",
            icon = Icons.Outlined.Copyright
        ),
        FooterStaticPage(
            slug = "bao-mat",
            eyebrow = "Privacy Policy",
            title = "Chính Sách Bảo Mật",
            summary = "Cách website thu thập, sử dụng và bảo vệ thông tin người dùng trong quá trình truy cập và sử dụng dịch vụ.",
            updatedAt = "28/06/2026",
            sections = listOf(
                FooterStaticSection(
                    heading = "Thông tin được sử dụng",
                    paragraphs = listOf(
                        "Website có thể sử dụng thông tin tài khoản, lịch sử xem, phim yêu thích, bình luận và các tùy chọn cá nhân để cung cấp trải nghiệm phù hợp hơn.",
                        "Một số dữ liệu kỹ thuật như trình duyệt, thiết bị hoặc thời điểm truy cập có thể được dùng để theo dõi lỗi và cải thiện hiệu năng."
                    )
                ),
                FooterStaticSection(
                    heading = "Mục đích xử lý dữ liệu",
                    paragraphs = listOf(
                        "Dữ liệu được dùng để duy trì phiên đăng nhập, đồng bộ cài đặt cá nhân, ghi nhớ tiến độ xem, bảo vệ tài khoản và chống lạm dụng hệ thống.",
                        "Chúng tôi không khuyến khích người dùng chia sẻ mật khẩu, mã xác thực hoặc thông tin nhạy cảm trong bình luận công khai."
                    )
                ),
                FooterStaticSection(
                    heading = "Quyền của người dùng",
                    paragraphs = listOf(
                        "Bạn có thể cập nhật thông tin tài khoản, thay đổi tùy chọn cá nhân hoặc liên hệ quản trị khi cần hỗ trợ liên quan đến dữ liệu cá nhân.",
                        "Chính sách này có thể được điều chỉnh khi website bổ sung tính năng mới hoặc thay đổi cách vận hành."
                    )
                )
            ),
            linkLabel = "Liên hệ về bảo mật",
            linkUrl = "/lien-he",
            icon = Icons.Outlined.Security
        ),
        FooterStaticPage(
            slug = "lien-he",
            eyebrow = "Contact",
            title = "Liên Hệ",
            summary = "Kênh liên hệ dành cho góp ý, hợp tác, hỗ trợ tài khoản và yêu cầu liên quan đến nội dung.",
            updatedAt = "28/06/2026",
            sections = listOf(
                FooterStaticSection(
                    heading = "Khi nào nên liên hệ",
                    paragraphs = listOf(
                        "Bạn có thể liên hệ khi gặp lỗi xem phim, lỗi tài khoản, liên kết phát không hoạt động, thông tin phim sai hoặc muốn đóng góp ý tưởng cải thiện website.",
                        "Các nội dung liên quan bản quyền nên gửi kèm đầy đủ tài liệu để đội ngũ quản trị xử lý nhanh hơn."
                    )
                ),
                FooterStaticSection(
                    heading = "Thông tin nên gửi kèm",
                    paragraphs = listOf(
                        "Hãy mô tả ngắn gọn vấn đề, gửi đường dẫn trang gặp lỗi, thiết bị/trình duyệt đang dùng và ảnh chụp màn hình nếu có.",
                        "Với đề xuất hợp tác, vui lòng ghi rõ tên cá nhân/tổ chức, mục tiêu hợp tác và phương thức liên hệ thuận tiện."
                    )
                ),
                FooterStaticSection(
                    heading = "Thời gian phản hồi",
                    paragraphs = listOf(
                        "Đội ngũ quản trị sẽ ưu tiên các lỗi ảnh hưởng trực tiếp tới việc xem phim và đăng nhập. Những góp ý khác sẽ được tổng hợp để cập nhật trong các phiên bản tiếp theo.",
                        "Nếu chưa nhận được phản hồi ngay, bạn vẫn có thể gửi bổ sung thông tin bằng cùng một luồng liên hệ."
                    )
                )
            ),
            linkLabel = "Gửi email cho quản trị",
            linkUrl = "mailto:$supportEmail",
            icon = Icons.Outlined.MailOutline
        )
    ).associateBy { it.slug }

/** The page's icon, eyebrow, title and summary. */
@Composable
private fun StaticPageHero(page: FooterStaticPage) {
    // The hero reuses AccountSectionCard, the same wrapper the section cards use.
    AccountSectionCard {
        Column(Modifier.padding(18.dp)) {
            // A null contentDescription makes the icon decorative. Screen readers skip it, so the
            // title text below carries the meaning.
            Icon(page.icon, contentDescription = null, tint = primary, modifier = Modifier.size(30.dp))
            Text(page.eyebrow.uppercase(), Modifier.padding(top = 12.dp), color = primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text(page.title, Modifier.padding(top = 4.dp), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
            // The summary uses the same 13.sp size and 19.sp line height as the section
            // paragraphs, so hero and body text match.
            Text(page.summary, Modifier.padding(top = 8.dp), color = textSoft, fontSize = 13.sp, lineHeight = 19.sp)
        }
    }
}

/**
 * Draws one section as a card: the heading first, then each paragraph in order with 8.dp above it.
 * An empty paragraphs list gives a card with only the heading.
 */
@Composable
private fun StaticSectionItem(section: FooterStaticSection) {
    AccountSectionCard {
        Column(Modifier.padding(16.dp)) {
            Text(section.heading, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Paragraphs are laid out inside the card's Column, not as separate lazy items, so a
            // long section is composed as a single list item.
            section.paragraphs.forEach { paragraph ->
                Text(paragraph, Modifier.padding(top = 8.dp), color = textSoft, fontSize = 13.sp, lineHeight = 19.sp)
            }
        }
    }
}

/** The page's link; its URL goes to onOpenLink as written. */
@Composable
private fun StaticPageCta(page: FooterStaticPage, onOpenLink: (String) -> Unit) {
    // Modifier order matters here. The background and clickable come before padding, so both the
    // tinted rounded shape and the touch target cover the whole row, including its 16.dp padding.
    // Putting padding first would shrink both to the inner content.
    Row(
        Modifier
            .fillMaxWidth()
            .background(primary.copy(alpha = 0.12f), RoundedCornerShape(14.dp))
            .clickable { onOpenLink(page.linkUrl) }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the remaining width, which keeps the arrow at the
        // end edge even when the label is long.
        Column(Modifier.weight(1f)) {
            Text(page.linkLabel, color = primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // removePrefix strips only a leading "mailto:" and only for display. "mailto:" plus
            // the support email shows just the address, "/lien-he" appears unchanged, and a tap
            // still sends the full string.
            Text(page.linkUrl.removePrefix("mailto:"), color = textMuted, fontSize = 11.sp)
        }
        // The auto-mirrored arrow flips direction in right-to-left layouts, so it always points
        // toward the trailing edge.
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, tint = primary)
    }
}
