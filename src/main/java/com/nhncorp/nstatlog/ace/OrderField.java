/*
 * Describes one ordered product through chainable with-methods that each set one field and return
 * the same object. Fields never set keep Java defaults: null for the strings and 0 for count and
 * price.
 */
package com.nhncorp.nstatlog.ace;

/**
 * One ordered product of an ecommerce log.
 */
public class OrderField {

    private String orderId;
    private String productId;
    private String productName;
    private int count;
    private long price;

    /**
     * Calls chain, and a repeated call keeps the last value.
     */
    public OrderField withOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderField withProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public OrderField withProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public OrderField withCount(int count) {
        this.count = count;
        return this;
    }

    public OrderField withPrice(long price) {
        this.price = price;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getCount() {
        return count;
    }

    public long getPrice() {
        return price;
    }
}
