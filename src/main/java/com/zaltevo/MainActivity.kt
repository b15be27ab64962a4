/*
 * Sets up the app's single activity: it records ad privacy flags, starts the Google Mobile Ads
 * SDK, gets an activity-scoped StoryViewModel and builds a Compose navigation graph that starts at
 * the splash screen. On first composition it reads a stored story ID and asks the view model to
 * load that story. Both main-screen routes render whatever the view model's storyData LiveData
 * holds. One PreferencesManager feeds the theme flow and is passed to the main and settings
 * screens.
 */
package com.zaltevo

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.gms.ads.MobileAds

class MainActivity : ComponentActivity() {

    /**
     * Must be assigned before setContent runs, because the composables read it; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: StoryViewModel

    @SuppressLint("UnusedMaterialScaffoldPaddingParameter")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both privacy flags are set before MobileAds.initialize below.
        AppLovinPrivacySettings.setHasUserConsent(true, this)
        AppLovinPrivacySettings.setDoNotSell(true, this)
        // Scoping to the activity means every route shares this one instance, and it survives
        // configuration changes.
        viewModel = ViewModelProvider(this).get(StoryViewModel::class.java)
        val preferencesManager = PreferencesManager(this)

        MobileAds.initialize(this) {
            // SDK initialization complete callback
        }

        setContent {
            val navController = rememberNavController()
            // Remembered so the same state object survives recomposition; it is handed to the
            // saved-stories screen.
            val isNavigatingFromSavedStoriesState = remember { mutableStateOf(false) }
            // Until the flow emits, the theme follows the system dark-mode setting.
            val isDarkTheme = preferencesManager.darkThemeFlow.collectAsState(initial = isSystemInDarkTheme())
            val context = LocalContext.current
            val lastViewedStoryId = getLastViewedStoryId(context)

            // If the last viewed story ID is not null and can be converted to a Long, fetch and set the story.
            val lastViewedStoryIdLong = lastViewedStoryId?.toLongOrNull()
            // Keyed on Unit, so it runs once when this content enters composition, not on each
            // recomposition. The ID round-trips through Long: "007" is fetched as "7", and a
            // non-numeric ID skips the fetch.
            LaunchedEffect(Unit) {
                if (lastViewedStoryIdLong != null) {
                    viewModel.fetchAndSetStoryById(lastViewedStoryIdLong.toString(), context)
                }
            }
            ZalteVoTheme(
                darkTheme = isDarkTheme.value
            ) {
                NavHost(navController = navController, startDestination = "splash_screen") {
                    composable("splash_screen") {
                        SplashScreen(navController = navController)
                    }
                    composable("main_screen") {
                        MainScreen(navController, viewModel.storyData.observeAsState().value, preferencesManager)
                    }
                    // Navigating to "main_screen/42" yields storyId "42"; keying the effect on
                    // storyId reloads whenever the argument changes.
                    composable("main_screen/{storyId}", arguments = listOf(navArgument("storyId") { type = NavType.StringType })) { backStackEntry ->
                        val storyId = backStackEntry.arguments?.getString("storyId")
                        LaunchedEffect(storyId) {
                            if (storyId != null) {
                                viewModel.fetchAndSetStoryById(storyId, context)
                            }
                        }
                        // Recomposes MainScreen whenever storyData changes; the value is null
                        // until the LiveData holds a value.
                        val storyDataState = viewModel.storyData.observeAsState()
                        MainScreen(navController, storyDataState.value, preferencesManager)
                    }
                    composable("settings_screen") {
                        SettingsScreen(
                            navController = navController,
                            preferencesManager = preferencesManager
                        )
                    }
                    composable("saved_stories") {
                        // The lambda parameter context shadows the outer context.
                        SavedStoriesScreen(loadSavedStories = { context -> loadSavedStories(context) },
                            deleteSavedStory = { context, story -> deleteSavedStory(context, story) },
                            navController = navController,
                            isNavigatingFromMainScreenState = isNavigatingFromSavedStoriesState
                        )
                    }
                }
            }
        }
    }
}
