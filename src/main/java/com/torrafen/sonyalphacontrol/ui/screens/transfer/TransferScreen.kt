/*
 * Shows a list of camera files that the user can select, with a summary and a download button for
 * the current selection. TransferScreen keeps the file list and the selected handles in remembered
 * snapshot lists. The header's select-all button, each row's tap and the bottom bar all read or
 * change that one selection, and Compose redraws whatever reads it. FileRow draws one file from
 * its data and a selected flag, and passes taps back through onClick. formatFileSize turns byte
 * counts into decimal units for both the rows and the summary.
 */
package com.torrafen.sonyalphacontrol.ui.screens.transfer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen
import com.torrafen.sonyalphacontrol.ui.theme.onPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.onSurface
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.primary
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.secondary
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLowest
import com.torrafen.sonyalphacontrol.ui.theme.surfaceDim
import timber.log.Timber

@Composable
fun TransferScreen(onBack: () -> Unit) {
    // Mock file list
    val files = remember {
        // A snapshot list inside remember keeps its entries across recompositions, and any change
        // to it redraws the composables that read it.
        mutableStateListOf(
            CameraFile(1, "DSC00142.ARW", 48_000_000, 6000, 4000, false, "2026-03-28 14:23"),
            CameraFile(2, "DSC00143.ARW", 47_500_000, 6000, 4000, false, "2026-03-28 14:23"),
            CameraFile(3, "DSC00144.JPG", 12_000_000, 6000, 4000, false, "2026-03-28 14:25"),
            CameraFile(4, "DSC00145.ARW", 49_000_000, 6000, 4000, false, "2026-03-28 14:30"),
            CameraFile(5, "C0001.MP4", 250_000_000, 3840, 2160, true, "2026-03-28 14:35"),
            CameraFile(6, "DSC00146.JPG", 11_800_000, 6000, 4000, false, "2026-03-28 14:40"),
            CameraFile(7, "DSC00147.ARW", 48_200_000, 6000, 4000, false, "2026-03-28 14:42"),
        )
    }
    // Selection is stored by handle rather than by list position, so handles must be unique. The
    // same values are also the LazyColumn keys.
    val selectedHandles = remember { mutableStateListOf<Int>() }
    var isTransferring by remember { mutableStateOf(false) }

    // These values are worked out again on every recomposition from the two state lists. Selecting
    // handles 1 and 5 gives 48_000_000 + 250_000_000 = 298_000_000 bytes, which shows as "298.0
    // MB".
    val selectedFiles = files.filter { it.handle in selectedHandles }
    val totalSize = selectedFiles.sumOf { it.size }
    // This counts handles, not matched files. It equals selectedFiles.size only while every
    // selected handle belongs to an entry in files.
    val totalFiles = selectedHandles.size

    Column(
        modifier = Modifier.fillMaxSize().background(surfaceDim),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top bar
        Row(modifier = Modifier.fillMaxWidth().height(44.dp).background(surfaceContainerLowest).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "Back", tint = primaryContainer, modifier = Modifier.size(20.dp))
                }
                Text("FILE TRANSFER", fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("${files.size} files", color = secondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                // This is a toggle. When the selection size equals the file count, it clears
                // everything; otherwise it replaces the selection with every handle. With 3 of 7
                // selected, one press selects all 7 and a second press empties the list. Clearing
                // before addAll keeps handles from being added twice, which the size check depends
                // on.
                IconButton(onClick = {
                    if (selectedHandles.size == files.size) selectedHandles.clear()
                    else { selectedHandles.clear(); selectedHandles.addAll(files.map { it.handle }) }
                }) {
                    Icon(Icons.Default.SelectAll, contentDescription = "Select all", tint = secondary, modifier = Modifier.size(18.dp))
                }
            }
        }

        // Storage info bar
        Row(modifier = Modifier.fillMaxWidth().background(surfaceContainerLow).padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Both card labels are fixed strings and are not derived from the file list.
            Text("SD Card 1 — 128GB", color = outline, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            Text("87.2 GB free", color = secondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
        }

        // File list
        LazyColumn(
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Keying rows by handle lets Compose keep each row's identity if entries are added or
            // removed. LazyColumn throws if two items share a key.
            items(files, key = { it.handle }) { file ->
                val isSelected = file.handle in selectedHandles
                // isSelected is read while the row is composed, and onClick uses that value to
                // choose between remove and add. Row taps therefore never add a handle that is
                // already present.
                FileRow(
                    file = file,
                    isSelected = isSelected,
                    onClick = {
                        if (isSelected) selectedHandles.remove(file.handle)
                        else selectedHandles.add(file.handle)
                    }
                )
            }
        }

        // Bottom action bar
        if (totalFiles > 0) {
            // This bar only appears while something is selected. The list above uses weight(1f),
            // so it takes the height left over and the bar stays at the bottom.
            Column(
                modifier = Modifier.fillMaxWidth().background(surfaceContainerLowest).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start
            ) {
                // Summary
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("$totalFiles selected", color = onSurface, fontSize = 12.sp)
                    Text(formatFileSize(totalSize), color = secondary, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                }

                // Download button
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Brush.linearGradient(listOf(primary, primaryContainer)))
                        .clickable {
                            // The click only writes a log entry. The count and size come from the
                            // most recent recomposition.
                            Timber.i("Transfer: downloading $totalFiles files (${formatFileSize(totalSize)})")
                        }
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Filled.Download, contentDescription = null, modifier = Modifier.size(20.dp), tint = onPrimaryFixed)
                    Spacer(Modifier.width(8.dp))
                    Text("DOWNLOAD $totalFiles FILES", color = onPrimaryFixed, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun FileRow(file: CameraFile, isSelected: Boolean, onClick: () -> Unit) {
    // A selected row gets the container colour at 8% alpha as a faint tint; other rows use the
    // plain low surface.
    val backgroundColor = if (isSelected) primaryContainer.copy(alpha = 0.08f) else surfaceContainerLow
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(backgroundColor, RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Thumbnail placeholder
            Box(
                modifier = Modifier.size(40.dp).clip(RoundedCornerShape(4.dp)).background(surfaceContainerHigh),
                contentAlignment = Alignment.Center
            ) {
                // The icon depends only on isVideo, so C0001.MP4 shows a camera and the ARW and
                // JPG entries show an image.
                Icon(if (file.isVideo) Icons.Filled.Videocam else Icons.Filled.Image, contentDescription = null,
                    modifier = Modifier.size(20.dp), tint = if (isSelected) primaryContainer else outline)
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(file.filename, color = if (isSelected) onSurface else onSurface.copy(alpha = 0.8f),
                    fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                // The line reads as width × height followed by the capture text, for example
                // "6000×4000 • " plus captureDate.
                Text("${file.width}×${file.height} • ${file.captureDate}", color = outline, fontSize = 9.sp)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(formatFileSize(file.size), color = outline, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            // The downloaded check is tested first, so a file that is both downloaded and selected
            // shows the check and not the filled square.
            if (file.downloaded) {
                Icon(Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = hudGreen)
            } else if (isSelected) {
                Box(modifier = Modifier.size(16.dp).clip(RoundedCornerShape(2.dp)).background(primaryContainer))
            }
        }
    }
}

/**
 * Units are decimal, with powers of 1000 rather than 1024. 47_500_000 gives "47.5 MB", 1_500 gives
 * "1.5 KB" and 999 gives "999 B". String.format uses the default locale, so the decimal separator
 * can be a comma. Zero and negative counts fall through to the plain byte form.
 */
private fun formatFileSize(bytes: Long): String = when {
    bytes >= 1_000_000_000 -> "%.1f GB".format(bytes / 1_000_000_000.0)
    bytes >= 1_000_000 -> "%.1f MB".format(bytes / 1_000_000.0)
    bytes >= 1_000 -> "%.1f KB".format(bytes / 1_000.0)
    else -> "$bytes B"
}
