package com.ellelix.zcgamesdk.plugin.model

/**
 * As a data class, equality and hashCode compare position, icon and label together.
 */
data class CenterFunc(val position: Int, val icon: Int, val label: Int)
