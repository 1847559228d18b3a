/*
 * Shows a fixed set of built-in camera scripts as tappable cards and keeps track of which one, if
 * any, is selected. ScriptingScreen owns the selection state and gives each ScriptCard an
 * isSelected flag and a toggle callback. A selected card expands to list its numbered commands,
 * and buildCommandLabel turns each command into text. While a script is selected, a run button is
 * shown at the bottom of the screen. Tapping the add button or the run button only writes a line
 * to the log through Timber.
 */
package com.torrafen.sonyalphacontrol.ui.screens.scripting

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import com.torrafen.sonyalphacontrol.ui.theme.onPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.onSurface
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.primary
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLowest
import com.torrafen.sonyalphacontrol.ui.theme.surfaceDim
import timber.log.Timber

/**
 * The only state is selectedScript, and it lives here. The top bar, the card list and the
 * conditional run button are stacked in a Column that fills the screen.
 */
@Composable
fun ScriptingScreen(onBack: () -> Unit) {
    // remember builds the list once while this screen stays in the composition, so recompositions
    // caused by selection changes reuse the same CameraScript instances. Each card's command count
    // comes from these lists; for example, Sunset Timelapse has five commands and shows "5 cmds".
    val builtInScripts = remember {
        listOf(
            CameraScript(
                name = "Sunset Timelapse",
                description = "200 shots, 15s interval, auto ISO ramping",
                commands = listOf(
                    ScriptCommand(CommandType.SET_ISO, mapOf("value" to "100")),
                    ScriptCommand(CommandType.SET_APERTURE, mapOf("value" to "8")),
                    ScriptCommand(CommandType.LOOP, mapOf("count" to "200")),
                    ScriptCommand(CommandType.CAPTURE),
                    ScriptCommand(CommandType.WAIT, mapOf("seconds" to "15")),
                ),
                isBuiltIn = true,
            ),
            CameraScript(
                name = "HDR Bracket + Stack",
                description = "7-shot bracket then focus stack at each EV",
                commands = listOf(
                    ScriptCommand(CommandType.SET_ISO, mapOf("value" to "100")),
                    ScriptCommand(CommandType.LOOP, mapOf("count" to "7")),
                    ScriptCommand(CommandType.SET_SHUTTER, mapOf("value" to "EV_OFFSET")),
                    ScriptCommand(CommandType.CAPTURE),
                    ScriptCommand(CommandType.WAIT, mapOf("seconds" to "1")),
                ),
                isBuiltIn = true,
            ),
            CameraScript(
                name = "Star Trail",
                description = "120 × 30s exposures for star trails",
                commands = listOf(
                    ScriptCommand(CommandType.SET_ISO, mapOf("value" to "800")),
                    ScriptCommand(CommandType.SET_SHUTTER, mapOf("value" to "30")),
                    ScriptCommand(CommandType.LOOP, mapOf("count" to "120")),
                    ScriptCommand(CommandType.CAPTURE),
                    ScriptCommand(CommandType.WAIT, mapOf("seconds" to "2")),
                ),
                isBuiltIn = true,
            ),
            CameraScript(
                name = "Focus Pull",
                description = "Smooth focus rack from near to far",
                commands = listOf(
                    ScriptCommand(CommandType.MOVE_FOCUS, mapOf("to" to "NEAR")),
                    ScriptCommand(CommandType.LOOP, mapOf("count" to "50")),
                    ScriptCommand(CommandType.MOVE_FOCUS, mapOf("step" to "+1")),
                    ScriptCommand(CommandType.WAIT, mapOf("seconds" to "0.1")),
                ),
                isBuiltIn = true,
            ),
        )
    }

    // A null value means nothing is selected. Selection is compared by script name, not by
    // identity, in both the highlight check and the toggle below.
    var selectedScript by remember { mutableStateOf<CameraScript?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(surfaceDim),
    ) {
        // Top bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(surfaceContainerLowest)
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back button and the title are grouped in their own Row, so SpaceBetween in the
            // outer bar pushes only the add button to the far right.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Going back is left entirely to the caller through onBack; this screen does not
                // clear or save the selection first.
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = onSurface,
                    )
                }
                Text(
                    text = "SCRIPTS",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.5).sp,
                )
            }
            // This button only logs a message; it does not change any state on this screen.
            IconButton(onClick = { Timber.i("Create new script (not yet implemented)") }) {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = "New Script",
                    tint = primary,
                )
            }
        }

        // weight(1f) lets the list take whatever height the bar and the run button leave. The run
        // button is therefore pinned to the bottom and the list shrinks when the button appears.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The section header is its own lazy item, so it scrolls with the cards and gets the
            // same 8.dp spacing as they do.
            item {
                Text(
                    text = "BUILT-IN SCRIPTS",
                    fontSize = 9.sp,
                    fontFamily = FontFamily.Monospace,
                    color = outline,
                )
            }
            // Tapping a card toggles it. If its name matches the current selection, the selection
            // becomes null; otherwise this script replaces the previous one. Only one card can be
            // expanded at a time. Two scripts with the same name would highlight and toggle
            // together.
            items(builtInScripts) { script ->
                ScriptCard(
                    script = script,
                    isSelected = selectedScript?.name == script.name,
                    onClick = {
                        selectedScript =
                            if (selectedScript?.name == script.name) null else script
                    },
                )
            }

            // The Spacer adds 12.dp on top of the 8.dp item spacing, which separates this header
            // from the last card.
            item {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "COMMAND TYPES",
                    fontSize = 9.sp,
                    fontFamily = FontFamily.Monospace,
                    color = outline,
                )
            }
        }

        // Run button
        if (selectedScript != null) {
            // This block is composed only while a script is selected, so the button appears and
            // disappears as cards are toggled.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Clipping to the pill shape before drawing the background and handling clicks
                // keeps both the gradient and the touch ripple inside the rounded outline.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(32.dp))
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    primary,
                                    primaryContainer,
                                ),
                            ),
                        )
                        .clickable {
                            // This reads selectedScript at the moment of the tap. The enclosing
                            // null check means the button exists only while a selection is set.
                            Timber.i("Execute script: ${selectedScript!!.name}")
                        }
                        .padding(horizontal = 32.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = onPrimaryFixed,
                    )
                    // The label repeats the script name in upper case. For example, selecting Star
                    // Trail gives "RUN STAR TRAIL".
                    Text(
                        text = "RUN ${selectedScript!!.name.uppercase()}",
                        color = onPrimaryFixed,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.5).sp,
                    )
                }
            }
        }
    }
}

/**
 * The card is stateless. Its look and expansion depend only on isSelected, and taps are forwarded
 * to onClick, which lets the parent decide the new selection.
 */
@Composable
private fun ScriptCard(script: CameraScript, isSelected: Boolean, onClick: () -> Unit) {
    // When the card is not selected, the border is 0.dp wide and uses the background colour, so no
    // outline is visible. When it is selected, a 2.dp primaryContainer border surrounds a faint 8%
    // alpha tint of the same colour.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = if (isSelected)
                    primaryContainer.copy(alpha = 0.08f)
                else
                    surfaceContainerLow,
                shape = RoundedCornerShape(8.dp),
            )
            .border(
                width = if (isSelected) 2.dp else 0.dp,
                color = if (isSelected)
                    primaryContainer
                else
                    surfaceContainerLow,
                shape = RoundedCornerShape(8.dp),
            )
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = script.name,
                color = onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            // The count is the raw size of the command list, so a LOOP entry counts as one command
            // like any other.
            Text(
                text = "${script.commands.size} cmds",
                color = outline,
                fontSize = 9.sp,
                fontFamily = FontFamily.Monospace,
            )
        }

        Text(
            text = script.description,
            color = outline,
            fontSize = 10.sp,
            lineHeight = 14.sp,
        )

        // The command list is drawn only on the selected card, which is why selecting a card makes
        // it grow taller inside the lazy list.
        if (isSelected) {
            // Show command list
            Spacer(Modifier.height(4.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = surfaceContainerHigh,
                        shape = RoundedCornerShape(4.dp),
                    )
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Commands are shown in list order, with no indentation, so commands after a LOOP
                // appear at the same level as the LOOP itself.
                script.commands.forEachIndexed { index, cmd ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Numbers start at 1 for display. The fixed 16.dp box keeps the command
                        // labels lined up across rows.
                        Text(
                            text = "${index + 1}",
                            modifier = Modifier.size(16.dp),
                            color = outline,
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace,
                        )
                        // The text colour comes from the command type, so commands of the same
                        // type share a colour across all scripts.
                        Text(
                            text = buildCommandLabel(cmd),
                            color = cmd.type.color,
                            fontSize = 10.sp,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds the type label followed by space-separated key=value pairs, in the params map's iteration
 * order. For example, a WAIT command with seconds=15 becomes its label plus " seconds=15".
 */
private fun buildCommandLabel(cmd: ScriptCommand): String {
    val params = cmd.params.entries.joinToString(" ") { "${it.key}=${it.value}" }
    // trim removes the trailing space that is left when params is empty. A CAPTURE command with no
    // parameters therefore shows just its label.
    return "${cmd.type.label} $params".trim()
}
