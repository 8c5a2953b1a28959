/*
 * Exposes UserCenterFrag.panelPageAdapter as a Kotlin mutable property reference bound to one
 * fragment instance. get and set read and write that field on the receiver, while name, owner and
 * JVM signature describe it for reflection.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import com.ellelix.zcgamesdk.plugin.module.center.panel.PanelPageAdapter

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class PanelPageAdapterProperty(
    frag: UserCenterFrag
) : MutablePropertyReference0(frag) {
    override fun get(): Any? {
        return (receiver as UserCenterFrag).panelPageAdapter
    }

    /**
     * The non-null cast throws for null or for any value that is not a PanelPageAdapter.
     */
    override fun set(value: Any?) {
        (receiver as UserCenterFrag).panelPageAdapter = value as PanelPageAdapter
    }

    override val name: String
        get() = "panelPageAdapter"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(UserCenterFrag::class.java)
    }

    override fun getSignature(): String {
        return "getPanelPageAdapter()Lcom/ellelix/zcgamesdk/plugin/module/center/panel/PanelPageAdapter;"
    }
}
