package com.EvnoLin.store;

/**
 * A product registered with GooglePlayHelper. isRefreshed turns true once the store has returned
 * its details.
 */
public class ProductNode {
	public String productId;
	public boolean isRefreshed;
}
