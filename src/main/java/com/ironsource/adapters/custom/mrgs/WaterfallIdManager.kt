package com.ironsource.adapters.custom.mrgs

import java.util.UUID

/**
 * Keeps one waterfall id, answered until reset.
 */
class WaterfallIdManager {

    private var id: String? = null

    @Synchronized
    fun getOrCreate(): String = id ?: UUID.randomUUID().toString().also { id = it }

    @Synchronized
    fun reset() {
        id = null
    }
}
