/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class ConsumeBean {
}
