/*
 * Click callback receiving a tapped item and its position; contravariant in T.
 */
package com.ellelix.zcgamesdk.plugin.minterface

interface ItemActionHandler<in T> {
    fun onItemClick(t: T, pos: Int)
}
