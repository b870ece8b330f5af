package me.solnero.mobile.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import me.solnero.mobile.data.AppVersionInfo

/**
 * Offers a newer Android build. A forced update has no "later" button and can't be dismissed by
 * back or a tap outside.
 */
@Composable
fun SolneRoAppUpdateDialog(update: AppVersionInfo, onUpdate: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = { if (!update.forceUpdate) onDismiss() },
        confirmButton = { TextButton(onClick = onUpdate, content = ComposableSingletonsAppUpdateDialog.updateButtonContent) },
        dismissButton = if (update.forceUpdate) null else {
            { TextButton(onClick = onDismiss, content = ComposableSingletonsAppUpdateDialog.laterButtonContent) }
        },
        title = { Text("Đã có phiên bản mới ${update.latestVersion}".trim()) },
        text = { Text(update.message?.takeIf { it.isNotBlank() } ?: "Cập nhật ứng dụng để dùng các tính năng mới nhất.") },
        properties = DialogProperties(dismissOnBackPress = !update.forceUpdate, dismissOnClickOutside = !update.forceUpdate),
    )
}
