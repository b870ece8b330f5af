package me.solnero.mobile.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import me.solnero.mobile.TvPairingViewModel
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.TvDevice
import me.solnero.mobile.data.TvPairing
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.border
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

/**
 * Signs a TV in to this account: a code to type on the TV, polled every 3 s until the TV connects
 * or the code expires, and the TVs already signed in. Signed out, it asks for login.
 */
@Composable
fun SolneRoTvPairingScreen(
    user: AuthUser?,
    accessToken: String?,
    onBack: () -> Unit,
    onRequestLogin: () -> Unit,
    pairingViewModel: TvPairingViewModel = viewModel(),
) {
    BackHandler(onBack = onBack)
    val stateRef = pairingViewModel.state.collectAsStateWithLifecycle()
    val state = stateRef.value
    val token = accessToken?.takeIf { user != null && it.isNotBlank() }
    LaunchedEffect(token) {
        pairingViewModel.initialize(token)
        if (token == null) onRequestLogin()
    }
    // A new code, the end of the pending one, or a new session ends this poll.
    LaunchedEffect(token, state.pairing?.id) {
        if (token != null && state.pairing?.status == "pending") pairingPoll(pairingViewModel, token, stateRef)
    }
    val top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    LazyColumn(
        Modifier.fillMaxSize().background(background),
        contentPadding = PaddingValues(start = 16.dp, top = top, end = 16.dp, bottom = bottom + bottomNavigationContentPadding),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { IconButton(onClick = onBack, content = tvPairingBackIcon) }
        item(content = tvPairingHeader)
        if (user == null || token == null) {
            item {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    AccountEmptyState("Đăng nhập để kết nối TV", "Mã kết nối được tạo cho tài khoản của bạn.", Icons.Outlined.Tv)
                    AccountPrimaryButton("Đăng nhập", onRequestLogin)
                }
            }
        } else {
            state.successMessage?.let { message -> item { PairingMessageItem(message, pairingViewModel) } }
            state.errorMessage?.let { message -> item { PairingMessageErrorItem(message, pairingViewModel) } }
            item { PairingCodeItem(user, stateRef, pairingViewModel, token) }
            item { PairingDevicesItem(stateRef, pairingViewModel, token) }
            item(content = tvPairingInstructionsItem)
        }
    }
}

/** The code to type on the TV, its state, and the buttons to copy it and make a new one. */
@Composable
internal fun PairingCodeCard(pairing: TvPairing?, creating: Boolean, userLabel: String, onCreateCode: () -> Unit) {
    val copied = remember(pairing?.code) { mutableStateOf(false) }
    val active = pairing?.status == "pending" && !pairing.code.isNullOrBlank()
    AccountSectionCard {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Tài khoản: $userLabel", color = textMuted, fontSize = 12.sp)
            Text(
                pairing?.code?.takeIf { active } ?: "------",
                color = if (active) primary else textMuted,
                fontSize = 40.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 8.sp,
            )
            Text(
                when (pairing?.status) {
                    null -> "Tạo mã để bắt đầu."
                    "pending" -> "Mã có hiệu lực đến ${pairing.expiresAt.replace('T', ' ').take(19)} (UTC)."
                    "connected" -> "TV đã kết nối" + (pairing.deviceName?.let { ": $it" } ?: ".")
                    "expired" -> "Mã đã hết hạn. Hãy tạo mã mới."
                    else -> "Mã không còn dùng được."
                },
                color = textSoft,
                fontSize = 13.sp,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = onCreateCode,
                    enabled = !creating,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = Color(0xFF0F111A)),
                ) { PairingCodeButtonContent(creating) }
                OutlinedButton(
                    onClick = pairingCopyCodeAction(pairing, LocalClipboardManager.current, copied),
                    enabled = active,
                    shape = RoundedCornerShape(10.dp),
                    border = BorderStroke(1.dp, border),
                    contentPadding = PaddingValues(0.dp),
                ) { PairingCodeCardCopyContent(active, copied)() }
            }
        }
    }
}

/** The TVs signed in to this account, each with its sign-out button. */
@Composable
internal fun PairingDevicesCard(
    devices: List<TvDevice>,
    loading: Boolean,
    disconnectingId: String?,
    onRefresh: () -> Unit,
    onDisconnect: (String) -> Unit,
) {
    AccountSectionCard {
        Column(Modifier.padding(vertical = 8.dp)) {
            Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                DevicesIcon()
                Text("Thiết bị đã đăng nhập", Modifier.weight(1f), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                IconButton(onClick = onRefresh, enabled = !loading) { PairingDevicesCardLoadingIcon(loading)() }
            }
            if (devices.isEmpty()) tvPairingNoDevicesNote()
            devices.forEach { device ->
                val disconnecting = device.id == disconnectingId
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(device.deviceName ?: "TV", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    device.connectedAt?.let { Text("Kết nối ${formatAccountDate(it)}", color = textMuted, fontSize = 11.sp) }
                    val buttonContent = PairingDeviceRowButtonContent(disconnecting)
                    OutlinedButton(
                        onClick = { PairingDevicesCardDisconnect(onDisconnect, device)() },
                        enabled = !disconnecting,
                        modifier = Modifier.padding(top = 6.dp),
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, Color(0x55FF6B6B)),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFFFB8BA)),
                    ) { with(buttonContent) { invoke() } }
                }
            }
        }
    }
}

@Composable
internal fun PairingMessage(message: String, isError: Boolean, onClear: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) { AccountFeedback(message, isError) }
        IconButton(onClick = onClear) { Icon(Icons.Outlined.Close, contentDescription = "Đóng", tint = textMuted) }
    }
}

private val pairingInstructions = listOf(
    PairingInstruction("Mở ứng dụng trên TV", "Chọn đăng nhập bằng mã trên màn hình TV.", Icons.Outlined.Tv),
    PairingInstruction("Tạo mã trên điện thoại", "Nhấn \"Tạo mã\" ở trên để nhận mã 6 số.", Icons.Outlined.VpnKey),
    PairingInstruction("Nhập mã trên TV", "TV đăng nhập vào tài khoản này sau vài giây.", Icons.Outlined.Devices),
)

@Composable
internal fun PairingInstructionsCard() {
    AccountSectionCard {
        Column(Modifier.padding(vertical = 8.dp)) {
            pairingInstructions.forEach { instruction ->
                Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = RoundedCornerShape(12.dp), color = primary.copy(alpha = 0.12f)) { PairingInstructionIcon(instruction)() }
                    Column(Modifier.padding(start = 12.dp)) {
                        Text(instruction.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text(instruction.description, color = textSoft, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
