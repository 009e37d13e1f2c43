/*
 * A cart line with a price and a quantity; fastjson maps JSON fields by these setter names, so
 * renaming them breaks parsing.
 */
package cn.beltafen.domain;

/**
 * 购物车中的一条商品记录（由fastjson填充）
 */
public class Goods {
	private float price;
	private int quantity;

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
