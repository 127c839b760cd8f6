/*
 * Wraps two SharedPreferences files: the app's default preferences, used by most getters and
 * setters, and a separate private file named debug for the debug string calls. Both are opened
 * lazily on first use. Every write goes through commit(), which writes synchronously; the putX
 * methods return its success flag.
 */
package se.mitarix.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.preference.PreferenceManager

class AppSP(context: Context) {

    val debugSharedPreferences by lazy {
        context.getSharedPreferences(
            "debug",
            Context.MODE_PRIVATE
        )
    }

    val sharedPreferences by lazy {
        val ctx = context.applicationContext
        PreferenceManager.getDefaultSharedPreferences(ctx)
    }

    /**
     * Hands the caller an editor to fill, then commits it; the commit result is not passed back.
     */
    fun edit(function: (SharedPreferences.Editor) -> Unit) {
        val editor = sharedPreferences.edit()
        function(editor)
        editor.commit()
    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, def)
    }

    /**
     * Argument order is (default, key), unlike getBoolean and getString.
     */
    fun getInt(def: Int, key: String): Int {
        return sharedPreferences.getInt(key, def)
    }

    /**
     * Same (default, key) order as getInt.
     */
    fun getLong(def: Long, key: String): Long {
        return sharedPreferences.getLong(key, def)
    }

    fun getString(key: String, defaultValue: String): String {
        return sharedPreferences.getString(key, defaultValue)!!
    }

    fun getStringSet(key: String): Set<String> {
        return sharedPreferences.getStringSet(key, setOf())!!
    }

    fun getDebugString(key: String): String {
        return debugSharedPreferences.getString(key, "")!!
    }

    /**
     * The stored set is copied into a new HashSet so callers can change it freely; if the key
     * holds a value of another type, getStringSet throws ClassCastException and an empty set is
     * returned.
     */
    fun getRecentStickerPacks(): HashSet<String> {
        return try {
            val set = sharedPreferences.getStringSet("recent_sticler_packs", HashSet())
            HashSet(set!!)
        } catch (cce: ClassCastException) {
            cce.printStackTrace()
            HashSet()
        }
    }

    //******************************************************
    //*                                                     Save
    //******************************************************
    fun putBoolean(key: String, value: Boolean): Boolean {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        return editor.commit()
    }

    /**
     * Takes (value, key), the reverse of putBoolean and putString; putLong follows the same order.
     */
    fun putInt(value: Int, key: String): Boolean {
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        return editor.commit()
    }

    fun putLong(value: Long, key: String): Boolean {
        val editor = sharedPreferences.edit()
        editor.putLong(key, value)
        return editor.commit()
    }

    fun putString(key: String, value: String): Boolean {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        return editor.commit()
    }

    fun putDebugString(key: String, value: String) {
        debugSharedPreferences.edit(commit = true) {
            this.putString(key, value)
        }
    }
}
