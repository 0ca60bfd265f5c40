/*
 * Serializable description of one item: id, name, description text, unit price, quantity and image
 * URL.
 */
package com.solvoria.android.sdk.common.purchase;

import java.io.Serializable;

public class Item implements Serializable {

	public String itemId;

	public String itemName;

	public String description;

	public int unitPrice;

	public int quantity;

	public String imageUrl;
}
