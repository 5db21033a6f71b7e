/*
 * Keeps three channel settings in one private SharedPreferences file and gives typed get, set,
 * clear and reset access to them. init must run first, because every accessor goes through the
 * single cached SharedPreferences and throws IllegalStateException while it is null. Reads fall
 * back to fixed defaults when a key is absent.
 */
package com.torretor.report.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsManager {
    private const val PREF_NAME = "channel_config"
    private const val KEY_IS_CHANNEL_READY = "ischanelready"
    private const val KEY_CHANNEL_NETWORK = "ChannelNetwork"
    private const val KEY_IS_CHANNEL_USER = "ischaneluser"
    
    // 默认值常量
    private const val DEFAULT_IS_CHANNEL_READY = false
    private const val DEFAULT_CHANNEL_NETWORK = "DefaultChannel"
    private const val DEFAULT_IS_CHANNEL_USER = true
    
    /**
     * Set only by init and never cleared; null means uninitialised.
     */
    private var sharedPreferences: SharedPreferences? = null
    
    fun init(context: Context) {
        // Only the first call stores an instance; later calls with another Context keep the
        // original one.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * Public counterpart of getPrefs, so other code can use the same file directly; it throws the
     * same way before init.
     */
    fun getPrefsForInit(): SharedPreferences {
        return sharedPreferences ?: throw IllegalStateException("SharedPrefsManager not initialized. Call init() first.")
    }
    
    private fun getPrefs(): SharedPreferences {
        return sharedPreferences ?: throw IllegalStateException("SharedPrefsManager not initialized. Call init() first.")
    }

    
    // 设置ischanelready
    fun setIsChannelReady(value: Boolean) {
        getPrefs().edit()
            .putBoolean(KEY_IS_CHANNEL_READY, value)
            .apply()
    }
    
    // 获取ischanelready
    fun isChannelReady(): Boolean {
        return getPrefs().getBoolean(KEY_IS_CHANNEL_READY, DEFAULT_IS_CHANNEL_READY)
    }
    

    // 设置ChannelNetwork
    fun setChannelNetwork(value: String) {
        getPrefs().edit()
            .putString(KEY_CHANNEL_NETWORK, value)
            .apply()
    }
    
    // 获取ChannelNetwork
    fun getChannelNetwork(): String {
        // The elvis guarantees a non-null String, falling back to DefaultChannel.
        return getPrefs().getString(KEY_CHANNEL_NETWORK, DEFAULT_CHANNEL_NETWORK) ?: DEFAULT_CHANNEL_NETWORK
    }
    
    // 设置ischaneluser
    fun setIsChannelUser(value: Boolean) {
        getPrefs().edit()
            .putBoolean(KEY_IS_CHANNEL_USER, value)
            .apply()
    }
    
    // 获取ischaneluser
    fun isChannelUser(): Boolean {
        return getPrefs().getBoolean(KEY_IS_CHANNEL_USER, DEFAULT_IS_CHANNEL_USER)
    }
    
    // 清除所有渠道配置数据
    fun clearChannelConfig() {
        // Removes the keys instead of writing values; the getters then return the same defaults as
        // after resetToDefaults, but the keys are gone from the file.
        getPrefs().edit()
            .remove(KEY_IS_CHANNEL_READY)
            .remove(KEY_CHANNEL_NETWORK)
            .remove(KEY_IS_CHANNEL_USER)
            .apply()
    }
    
    // 重置为默认值
    fun resetToDefaults() {
        getPrefs().edit()
            .putBoolean(KEY_IS_CHANNEL_READY, DEFAULT_IS_CHANNEL_READY)
            .putString(KEY_CHANNEL_NETWORK, DEFAULT_CHANNEL_NETWORK)
            .putBoolean(KEY_IS_CHANNEL_USER, DEFAULT_IS_CHANNEL_USER)
            .apply()
    }
    
    // 获取默认值信息
    fun getDefaultValues(): String {
        // Built only from the constants, so it shows defaults rather than stored values and works
        // without init.
        return buildString {
            append("默认值:\n")
            append("- ischanelready: $DEFAULT_IS_CHANNEL_READY\n")
            append("- ChannelNetwork: $DEFAULT_CHANNEL_NETWORK\n")
            append("- ischaneluser: $DEFAULT_IS_CHANNEL_USER")
        }
    }
}
