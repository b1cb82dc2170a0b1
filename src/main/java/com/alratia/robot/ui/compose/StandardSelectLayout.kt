/*
 * A Compose screen that lets the user pick a standard by walking down a StandardVO tree, one
 * dropdown per level, then pick a language for that standard and confirm both. The chosen path
 * lives in a snapshot list whose last node is the current standard. Changing that node starts an
 * effect that loads its languages on the IO dispatcher and picks one matching autoLanguage.
 * Changing the picked language starts a second effect that loads a localized tree and flattens it
 * into a name-to-label map for display. For English and Polish locales the path is preset to a
 * named leaf, and a hint shows until the user changes a level.
 */
package com.alratia.robot.ui.compose

import android.content.res.Configuration
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alratia.R
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.vo.StandardVO
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun StandardSelectLayout(
    treeData: List<StandardVO> = emptyList(),
    isLoading: Boolean = false,
    localizedTreeProvider: (String) -> List<StandardVO> = { emptyList() },
    languageProvider: (StandardVO) -> List<DictData> = { emptyList() },
    displayLocale: Locale = Locale.getDefault(),
    onConfirm: (StandardVO?, String?) -> Unit = { _, _ -> },
) {
    // First locale of the current configuration; it is used only to render language names, while
    // displayLocale drives the preset path.
    val appLocale = LocalConfiguration.current.locales[0]
    // These remembers are keyed on treeData and displayLocale, so a new tree or locale resets the
    // preset path, autoLanguage, the hint flag and the selection path together.
    val en13508DefaultPath = remember(treeData, displayLocale) {
        defaultStandardPath(treeData, displayLocale)
    }
    // Starts as displayLocale and is replaced when the user picks a language; as a key of the
    // first effect, changing it reselects the language.
    var autoLanguage by remember(treeData, displayLocale) { mutableStateOf(displayLocale) }
    // True while the path is the preset default; any manual level change sets it false and hides
    // the hint.
    var autoStandardsLoaded by remember(treeData, displayLocale) {
        mutableStateOf(en13508DefaultPath != null)
    }
    // A snapshot list, so removeAt and addAll trigger recomposition; without a preset it starts as
    // the first-child chain of the first root.
    val selectionPath = remember(treeData, displayLocale) {
        mutableStateListOf<StandardVO>().apply {
            addAll(en13508DefaultPath ?: buildSelectionPath(treeData.firstOrNull()))
        }
    }
    // This is a key of the effect below, so swapping the tail for a different node restarts
    // language loading.
    val currentStandard = selectionPath.lastOrNull()
    // Not keyed on treeData; the effect below resets both values whenever it restarts.
    var supportedLanguages by remember { mutableStateOf<List<DictData>>(emptyList()) }
    var currentLanguage by remember { mutableStateOf<DictData?>(null) }
    // An empty map makes standardLabel fall back to each node's own label.
    var localizedLabels by remember(treeData) { mutableStateOf<Map<String, String>>(emptyMap()) }

    LaunchedEffect(currentStandard, autoLanguage) {
        // Clearing first hides the language dropdown and reverts on-screen strings while loading;
        // a standard with a null or non-positive id gets no languages at all.
        supportedLanguages = emptyList()
        currentLanguage = null
        currentStandard?.takeIf { (it.id ?: 0) > 0 }?.let { standard ->
            val languages = withContext(Dispatchers.IO) { languageProvider(standard) }
            supportedLanguages = languages
            // selectLanguageForLocale falls back to the first entry, so currentLanguage stays null
            // only when the list is empty.
            currentLanguage = selectLanguageForLocale(languages, autoLanguage)
        }
    }

    // Keyed on the tag string, so choosing a different DictData with the same tag does not reload
    // the tree.
    LaunchedEffect(currentLanguage?.dictValue) {
        // A null or blank tag yields an empty map and skips the provider.
        val language = currentLanguage?.dictValue?.trim().orEmpty()
        localizedLabels = if (language.isEmpty()) {
            emptyMap()
        } else {
            // If the key changes while the provider runs, the coroutine is cancelled before the
            // map is assigned.
            val localizedTree = withContext(Dispatchers.IO) { localizedTreeProvider(language) }
            buildStandardLabelMap(localizedTree)
        }
    }

    // Both effects are registered before this early return, so they still run while the loading
    // box is shown.
    if (isLoading) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF383838), RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = stringResource(R.string.loading), color = Color.White)
        }
        return
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF383838), RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                text = localizedStringResource(
                    R.string.aaa_choose_project,
                    currentLanguage?.dictValue,
                ),
                modifier = Modifier.padding(horizontal = 30.dp, vertical = 20.dp),
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier
                    .padding(horizontal = 30.dp)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFF4F4F4F))
            )
            // The weight lets this row take all height left under the title and divider.
            Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .visibleVerticalScroll()
                        .padding(horizontal = 30.dp, vertical = 20.dp)
                ) {
                    // One dropdown per level of the selected path; level 0 lists the tree roots.
                    repeat(selectionPath.size) { index ->
                        val options = if (index == 0) {
                            // The top level offers the tree roots.
                            treeData
                        } else {
                            // Deeper levels offer the children of the node chosen one level up.
                            selectionPath[index - 1].children.orEmpty()
                        }
                        // The options list and selectedText for a level come from the same path,
                        // so the label always names a member of that level's options.
                        SelectDropdown(
                            title = standardTitle(index, currentLanguage?.dictValue),
                            options = options,
                            selectedText = standardLabel(localizedLabels, selectionPath[index]),
                            optionLabel = { standard -> standardLabel(localizedLabels, standard) },
                            enabled = options.isNotEmpty(),
                            onSelected = { item ->
                                autoStandardsLoaded = false
                                while (selectionPath.size > index) {
                                    // Trims the path to the levels above index; for path [A, A1,
                                    // A1x] and index 1, two removals leave [A], then the picked
                                    // item and its first-child chain are appended.
                                    selectionPath.removeAt(selectionPath.lastIndex)
                                }
                                selectionPath.addAll(buildSelectionPath(item))
                            },
                        )
                    }
                    // The language dropdown appears only once the first effect has found languages
                    // for the current standard.
                    if (supportedLanguages.isNotEmpty()) {
                        SelectDropdown(
                            title = localizedStringResource(
                                R.string.aaaproject_language,
                                currentLanguage?.dictValue,
                            ),
                            options = supportedLanguages,
                            selectedText = currentLanguage
                                ?.let { languageDisplayName(it, appLocale) }
                                .orEmpty(),
                            optionLabel = { language -> languageDisplayName(language, appLocale) },
                            enabled = true,
                            onSelected = { language ->
                                if (language.dictValue != currentLanguage?.dictValue) {
                                    // Turns the tag into a locale, e.g. "pl_PL" becomes "pl-PL"
                                    // with language "pl", so defaultStandardPath can look up the
                                    // Polish standard.
                                    autoLanguage = Locale.forLanguageTag(
                                        language.dictValue.orEmpty().trim().replace('_', '-')
                                    )
                                    // When a preset exists the path is replaced; the new current
                                    // standard then restarts the first effect, which reselects a
                                    // language from the new list using autoLanguage.
                                    val defaultPath = defaultStandardPath(treeData, autoLanguage)
                                    // Without a preset the user's path is kept and only the hint
                                    // is hidden.
                                    autoStandardsLoaded = defaultPath != null
                                    if (defaultPath != null) {
                                        selectionPath.clear()
                                        selectionPath.addAll(defaultPath)
                                    }
                                }
                                currentLanguage = language
                            },
                        )
                    }
                    // Shown only while the preset path is untouched.
                    if (autoStandardsLoaded) {
                        Text(
                            text = localizedStringResource(
                                R.string.aaa_standard_auto_selected,
                                currentLanguage?.dictValue,
                            ),
                            color = Color.LightGray,
                            fontSize = 12.sp,
                        )
                    }
                }
                // Confirm passes the last path node and the raw language tag; either may be null
                // if the tree or the language list is empty.
                Box(
                    modifier = Modifier
                        .align(Alignment.Bottom)
                        .padding(end = 30.dp, bottom = 35.dp)
                        .size(72.dp)
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    Color(0xFF3D3D3D),
                                    Color(0xFF525252),
                                    Color(0xFF313131)
                                )
                            ),
                            RoundedCornerShape(8.dp),
                        )
                        .clickable { onConfirm(selectionPath.lastOrNull(), currentLanguage?.dictValue) },
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        painter = painterResource(R.drawable.vector_gou),
                        contentDescription = null,
                        modifier = Modifier.size(34.dp),
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                }
            }
        }
    }
}

// Follows the first child at every level, starting from root.
private fun buildSelectionPath(root: StandardVO?): List<StandardVO> {
    // A null root yields an empty path; for A whose first child is A1 with first child A1x and no
    // children, the result is [A, A1, A1x].
    val path = ArrayList<StandardVO>()
    var cursor = root
    while (cursor != null) {
        path += cursor
        cursor = cursor.children?.firstOrNull()
    }
    return path
}

private fun defaultStandardPath(treeData: List<StandardVO>, language: Locale): List<StandardVO>? {
    // Only English and Polish map to a preset standard name; every other language returns null and
    // leaves the first-child path in place.
    val standardName = when (language.language) {
        "en" -> "EN13508-2"
        "pl" -> "EN13508-2-pl"
        else -> return null
    }
    return findStandardPath(standardName, treeData)
}

// Path from a root down to the leaf with the given name and a positive id.
private fun findStandardPath(name: String, nodes: List<StandardVO>): List<StandardVO>? {
    // Depth-first in list order, so the first matching leaf wins; a match needs the exact name, an
    // id above zero and no children.
    nodes.filterNotNull().forEach { node ->
        if (node.name == name && (node.id ?: 0) > 0 && node.children.isNullOrEmpty()) {
            return listOf(node)
        }
        // A hit below this node is returned with this node prepended, building the path from the
        // root down.
        findStandardPath(name, node.children.orEmpty())?.let { childPath ->
            return listOf(node) + childPath
        }
    }
    return null
}

private fun buildStandardLabelMap(nodes: List<StandardVO>): Map<String, String> {
    // Insertion order is kept; if two nodes share a name, the one visited later overwrites the
    // earlier label.
    val labels = linkedMapOf<String, String>()
    collectStandardLabels(labels, nodes)
    return labels
}

private fun collectStandardLabels(
    labels: MutableMap<String, String>,
    nodes: List<StandardVO>,
) {
    nodes.filterNotNull().forEach { node ->
        val name = node.name
        val label = node.label
        // Nodes with a blank name or label add no entry, but their children are still visited.
        if (!name.isNullOrBlank() && !label.isNullOrBlank()) {
            labels[name] = label
        }
        collectStandardLabels(labels, node.children.orEmpty())
    }
}

private fun selectLanguageForLocale(
    languages: List<DictData>,
    locale: Locale,
): DictData? {
    // Lowercases and swaps underscores for hyphens, so "zh_TW" and "zh-TW" both become "zh-tw".
    fun normalized(tag: String?): String = tag.orEmpty()
        .trim()
        .replace('_', '-')
        .lowercase(Locale.ROOT)
    // For a zh-TW locale the candidates are zh-tw, zh-hk, zh-tw, zh-hant, then zh; for en-US they
    // are en-us then en.
    val exact = normalized(locale.toLanguageTag())
    val primary = normalized(locale.language)
    // Tried in order: full tag, traditional Chinese variants for TW/HK/MO, bare language.
    val alternatives = buildList {
        add(exact)
        if (primary == "zh") {
            val region = locale.country.uppercase(Locale.ROOT)
            if (region in setOf("TW", "HK", "MO")) {
                add("zh-hk")
                add("zh-tw")
                add("zh-hant")
            }
        }
        add(primary)
    }
    // The earliest candidate with a match wins; with no match the first language is used, and null
    // only for an empty list.
    return alternatives.firstNotNullOfOrNull { tag ->
        languages.firstOrNull { normalized(it.dictValue) == tag }
    } ?: languages.firstOrNull()
}

/**
 * A tag such as "pl_PL" becomes "pl-PL" and displays as the locale's name in displayLocale; if the
 * tag has no language or the name just repeats the tag, dictName and then the tag are used.
 */
private fun languageDisplayName(language: DictData, displayLocale: Locale): String {
    val tag = language.dictValue.orEmpty().trim().replace('_', '-')
    val locale = Locale.forLanguageTag(tag)
    val displayName = locale.getDisplayName(displayLocale)
        .takeIf { locale.language.isNotEmpty() && it.isNotBlank() && it != tag }
    return displayName
        ?: language.dictName?.takeIf { it.isNotBlank() }
        ?: tag
}

/**
 * Level 0 gets the detect-standard heading and every deeper level the version heading, both in the
 * picked language.
 */
@Composable
private fun standardTitle(index: Int, language: String?): String = localizedStringResource(
    if (index == 0) R.string.aaadetect_standard else R.string.aaastandard_version,
    language,
)

/**
 * Prefers the localized label by node name, then the node's own label, then its name, then an
 * empty string.
 */
private fun standardLabel(labels: Map<String, String>, standard: StandardVO?): String =
    standard?.name?.let { labels[it] } ?: standard?.label ?: standard?.name.orEmpty()

// Resolves the string in the given language tag, falling back to the current configuration.
@Composable
fun localizedStringResource(@StringRes id: Int, language: String?): String {
    val context = LocalContext.current
    // Read on every composition and used as a remember key, so a configuration locale change
    // refreshes the fallback.
    val current = stringResource(id)
    val languageTag = language?.trim()?.replace('_', '-')
    // A configuration context is built only when the context, id, language or fallback string
    // changes.
    return remember(context, id, language, current) {
        if (languageTag.isNullOrEmpty()) current else {
            // A copy of the configuration is changed, so the app's own resources keep their
            // locale.
            val configuration = Configuration(context.resources.configuration).apply {
                setLocale(Locale.forLanguageTag(languageTag))
            }
            context.createConfigurationContext(configuration).getString(id)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> SelectDropdown(
    title: String,
    options: List<T>,
    selectedText: String,
    optionLabel: (T) -> String,
    enabled: Boolean,
    onSelected: (T) -> Unit,
) {
    // Each dropdown keeps its own open state across recompositions.
    var expanded by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Gating on enabled keeps a disabled dropdown closed even if expanded was left true.
        ExposedDropdownMenuBox(
            expanded = expanded && enabled,
            onExpandedChange = { if (enabled) expanded = it },
            modifier = Modifier.padding(top = 4.dp).fillMaxWidth(),
        ) {
            Row(
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(Color(0xFF4F4F4F), RoundedCornerShape(3.dp)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = selectedText,
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    maxLines = 1,
                )
                Image(
                    painter = painterResource(R.drawable.drop_down),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(20.dp)
                        .rotate(if (expanded) 180f else 0f),
                    colorFilter = ColorFilter.tint(if (enabled) Color.White else Color(0xFF888888))
                )
            }
            // With no options no menu is built, so the anchor row is all that shows.
            if (options.isNotEmpty()) {
                ExposedDropdownMenu(
                    expanded = expanded && enabled,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier.background(Color(0xFF4F4F4F)),
                ) {
                    // Each item closes the menu before passing the choice to onSelected.
                    options.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(text = optionLabel(option), color = Color.White) },
                            onClick = {
                                expanded = false
                                onSelected(option)
                            },
                        )
                    }
                }
            }
        }
    }
}
