package com.ellelix.zcgamesdk.plugin.model

/**
 * As a data class, equality and hashCode compare position, icon and str together.
 */
data class CenterFunc(val position: Int, val icon: Int, val str: Int)
