/*
 * Builds the navigation drawer list by merging fixed items from resource arrays with enabled menu
 * items from a server config, and stores that config as JSON in the default shared preferences.
 * The single instance comes from getInstance, whose init restores the saved config.
 * updateMenuItems replaces the config and flags a rebuild, and getNavDrawerItems rebuilds and
 * caches the merged list.
 */
package com.norrovio.android.uniwuppertal.backend

import android.content.Context
import android.graphics.Bitmap
import android.preference.PreferenceManager
import com.norrovio.android.uniwuppertal.model.NavDrawerConfigResponse
import com.norrovio.android.uniwuppertal.model.NavDrawerItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.uniwuppertal.campusapp.R
import java.io.File

class NavDrawerUtil private constructor(context: Context) {

    private var navItems: List<NavDrawerItem>? = null
    /**
     * Built once on first use, with each item's third argument set to its position. It throws if
     * the arrays differ in length, which includes the case where a zero icon id is skipped.
     */
    private val defaultNavItems: List<NavDrawerItem> by lazy {
        val titles = getNavDrawerTitles(context)
        val icons = getNavDrawerIcons(context)
        val list: MutableList<NavDrawerItem> = mutableListOf()
        if (titles.size != icons.size) {
            throw IllegalStateException("size of titles-List doesn't match size of icons-List")
        }
        for (i in titles.indices) {
            list.add(i, NavDrawerItem(titles[i], icons[i], i))
        }
        list
    }
    private var menuItemsUpdated = false
    private var menuItems: List<NavDrawerConfigResponse.MenuItems>? = null

    init {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val json = prefs.getString(PREF_KEY_NAV_DRAWER_CONFIG, null)
        // An absent or empty value leaves menuItems null, so only the fixed items are shown.
        if (json != null && json.isNotEmpty()) {
            menuItems = Gson().fromJson<ArrayList<NavDrawerConfigResponse.MenuItems>>(json, object : TypeToken<ArrayList<NavDrawerConfigResponse.MenuItems>>() {
            }.type)
        }
    }

    fun updateMenuItems(context: Context, config: NavDrawerConfigResponse?) {
        if (config == null) return
        val newItems: List<NavDrawerConfigResponse.MenuItems> = config.menuItems ?: return
        // Old items missing from the new config (compared with equals) lose their cached file and
        // data, while matching ones pass their lastModified on to the new object.
        menuItems?.forEach {
            val index = newItems.indexOf(it)
            if (index == -1) it.clear(context)
            else newItems[index].lastModified = it.lastModified
        }
        // Sorting by index, then by name, keeps the insertion offsets in getNavDrawerItems in
        // ascending order.
        menuItems = newItems.sortedWith(compareBy<NavDrawerConfigResponse.MenuItems> { it.index }.thenBy { it.name })
        menuItemsUpdated = true
        saveMenuItems(context)
    }

    fun mapFixedIndexToDynamic(index: Int): Int {
        // Returns the index unchanged when it lies outside the fixed list; otherwise it matches by
        // title and returns -1 if the title is gone.
        val fixedItem = defaultNavItems.getOrNull(index) ?: return index
        val dynamicItems = getNavDrawerItems()
        dynamicItems.forEachIndexed { dynamicIndex, item ->
            if (item.title == fixedItem.title) return dynamicIndex
        }
        return -1
    }

    fun getNavDrawerItems(): List<NavDrawerItem> {
        if (navItems != null && !menuItemsUpdated) return navItems!!
        val items: MutableList<NavDrawerItem> = mutableListOf()
        items.addAll(defaultNavItems)
        menuItems?.let {
            var offset = 0
            it.forEach {
                if (it.enabled) {
                    // Each insertion shifts later positions by one. With fixed [A, B, C] and
                    // enabled X and Y both at index 1, X goes to 1 and Y to 2, giving [A, X, Y, B,
                    // C]. Disabled items add no offset.
                    items.add(it.index + offset++, NavDrawerItem(it))
                }
            }
        }
        if (menuItemsUpdated) {
            // keep the previous selection on the rebuilt list
            val selectedItem: NavDrawerItem? = navItems?.firstOrNull { it.selected }
            if (selectedItem != null) {
                // Selection is carried over by title, so an item whose title changed loses it.
                val itemToSelect = items.firstOrNull { it.title == selectedItem.title }
                itemToSelect?.selected = true
            }
            menuItemsUpdated = false
        }
        navItems = items
        return items
    }

    private fun saveMenuItems(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val json = Gson().toJson(menuItems)
        prefs.edit().putString(PREF_KEY_NAV_DRAWER_CONFIG, json).apply()
    }

    private fun getNavDrawerTitles(context: Context): List<String> {
        val titles = context.resources.getStringArray(R.array.nav_drawer_titles)
        return titles.toList()
    }

    /**
     * Saves after the block even when the item has no menu item and the block never runs.
     */
    fun updateMenuItem(context: Context, navDrawerItem: NavDrawerItem, block: (NavDrawerConfigResponse.MenuItems) -> Unit) {
        navDrawerItem.navItem?.also(block)
        saveMenuItems(context)
    }

    fun saveBitmapForNavItem(context: Context, navDrawerItem: NavDrawerItem, bitmap: Bitmap) {
        val navItem: NavDrawerConfigResponse.MenuItems = navDrawerItem.navItem ?: return
        val file: File = navItem.getFile(context) ?: return
        // Returns silently when there is no menu item or file; use closes the stream after
        // writing.
        file.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
    }

    /**
     * Retrieves an array of drawable resource ids representing icons for items in the navigation drawer.
     *
     * @param context The context to use to access resources.
     * @return A list of drawable resource ids.
     */
    private fun getNavDrawerIcons(context: Context): List<Int> {
        val drawables: MutableList<Int> = mutableListOf()
        val icons = context.resources.obtainTypedArray(R.array.nav_drawer_icons)
        for (i in 0 until icons.length()) {
            if (icons.getResourceId(i, 0) != 0) {
                drawables.add(icons.getResourceId(i, 0))
            }
        }
        icons.recycle()
        return drawables
    }

    companion object {
        private val PREF_KEY_NAV_DRAWER_CONFIG = "prefNavDrawerConfig"
        private var sInstance: NavDrawerUtil? = null
        @JvmStatic
        fun getInstance(context: Context): NavDrawerUtil {
            // Only the first context creates the instance; later contexts are ignored.
            return sInstance ?: let { sInstance = NavDrawerUtil(context); sInstance!! }
        }
    }
}
