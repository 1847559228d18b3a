/*
 * Builds the app's single navigation graph with a Compose NavHost that starts on the connection
 * screen. When the connection screen reports success it pushes the live view. The live view acts
 * as the hub that pushes each tool screen, and every tool screen leaves by popping the back stack.
 * Routes are matched only by the path strings of Route entries, so each composable registration
 * and its navigate call must use the same path.
 */
package com.torrafen.sonyalphacontrol.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.torrafen.sonyalphacontrol.ui.screens.astro.AstroScreen
import com.torrafen.sonyalphacontrol.ui.screens.bracketing.BracketingScreen
import com.torrafen.sonyalphacontrol.ui.screens.connection.ConnectionScreen
import com.torrafen.sonyalphacontrol.ui.screens.dollyzoom.DollyZoomScreen
import com.torrafen.sonyalphacontrol.ui.screens.focalbracket.FocalBracketScreen
import com.torrafen.sonyalphacontrol.ui.screens.focusstack.FocusStackScreen
import com.torrafen.sonyalphacontrol.ui.screens.lenshud.LensHudScreen
import com.torrafen.sonyalphacontrol.ui.screens.liveview.LiveViewScreen
import com.torrafen.sonyalphacontrol.ui.screens.macro.PseudoMacroScreen
import com.torrafen.sonyalphacontrol.ui.screens.monitor.ExternalMonitorScreen
import com.torrafen.sonyalphacontrol.ui.screens.scripting.ScriptingScreen
import com.torrafen.sonyalphacontrol.ui.screens.timelapse.TimelapseScreen
import com.torrafen.sonyalphacontrol.ui.screens.transfer.TransferScreen

@Composable
fun AppNavHost() {
    // rememberNavController keeps one controller across recompositions, so the back stack is not
    // reset when AppNavHost redraws.
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = Route.Connection.path) {
        composable(Route.Connection.path) {
            // navigate is called without popUpTo, so Connection stays on the back stack beneath
            // LiveView, and pressing back from LiveView returns to the connection screen.
            ConnectionScreen(onConnected = { navController.navigate(Route.LiveView.path) })
        }
        composable(Route.LiveView.path) {
            // Each callback pushes exactly one tool route on top of LiveView, so the stack is at
            // most Connection, LiveView, tool.
            LiveViewScreen(
                onNavigateToFocusStack = { navController.navigate(Route.FocusStack.path) },
                onNavigateToTimelapse = { navController.navigate(Route.Timelapse.path) },
                onNavigateToLensHud = { navController.navigate(Route.LensHud.path) },
                onNavigateToBracketing = { navController.navigate(Route.Bracketing.path) },
                onNavigateToFocalBracket = { navController.navigate(Route.FocalBracket.path) },
                onNavigateToMacro = { navController.navigate(Route.PseudoMacro.path) },
                onNavigateToDollyZoom = { navController.navigate(Route.DollyZoom.path) },
                onNavigateToAstro = { navController.navigate(Route.Astro.path) },
                onNavigateToMonitor = { navController.navigate(Route.Monitor.path) },
                onNavigateToTransfer = { navController.navigate(Route.Transfer.path) },
                onNavigateToScripting = { navController.navigate(Route.Scripting.path) },
            )
        }
        composable(Route.FocusStack.path) {
            // popBackStack removes only the top entry, which returns to LiveView because this
            // graph reaches the tool routes only from there.
            FocusStackScreen(onBack = { navController.popBackStack() })
        }
        composable(Route.Timelapse.path) {
            TimelapseScreen(onBack = { navController.popBackStack() })
        }
        composable(Route.LensHud.path) {
            LensHudScreen(onBack = { navController.popBackStack() })
        }
        composable(Route.Bracketing.path) {
            BracketingScreen(onBack = { navController.popBackStack() })
        }
        composable(Route.FocalBracket.path) {
            FocalBracketScreen(onBack = { navController.popBackStack() })
        }
        composable(Route.PseudoMacro.path) {
            PseudoMacroScreen(onBack = { navController.popBackStack() })
        }
        composable(Route.DollyZoom.path) {
            DollyZoomScreen(onBack = { navController.popBackStack() })
        }
        composable(Route.Astro.path) {
            AstroScreen(onBack = { navController.popBackStack() })
        }
        composable(Route.Monitor.path) {
            ExternalMonitorScreen(onBack = { navController.popBackStack() })
        }
        composable(Route.Transfer.path) {
            TransferScreen(onBack = { navController.popBackStack() })
        }
        // Adding a tool means adding a Route entry, a composable block here and a matching
        // LiveView callback, or the path has no destination to navigate to.
        composable(Route.Scripting.path) {
            ScriptingScreen(onBack = { navController.popBackStack() })
        }
    }
}
