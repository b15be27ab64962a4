/*
 * Keeps a dark-theme flag and a text-size label in the settings Preferences DataStore and exposes
 * each as a Flow that re-emits whenever the store changes; the suspend update methods write
 * through the same store, so collectors see new values after each edit.
 */
package com.zaltevo

import android.content.Context
import androidx.datastore.preferences.core.*
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val Context.dataStore by preferencesDataStore("settings")

class PreferencesManager(context: Context) {
    private val dataStore = context.dataStore

    companion object {
        val textSizeKey: Preferences.Key<String> =
            stringPreferencesKey("text_size")
        val darkThemeKey: Preferences.Key<Boolean> = booleanPreferencesKey("dark_theme")
    }

    // An absent key means true, so a fresh install starts in dark theme.
    val darkThemeFlow: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[darkThemeKey] ?: true  // Default to dark theme
    }

    val textSizeFlow: Flow<String> = dataStore.data.map { preferences ->
        preferences[textSizeKey] ?: "Medium"  // Default to Medium size
    }

    suspend fun updateDarkTheme(isDarkTheme: Boolean) {
        dataStore.edit { preferences ->
            preferences[darkThemeKey] = isDarkTheme
        }
    }

    suspend fun updateTextSize(size: String) {
        dataStore.edit { preferences ->
            preferences[textSizeKey] = size
        }
        android.util.Log.d("PreferencesManager", "Updated text size to: $size")
    }
}
