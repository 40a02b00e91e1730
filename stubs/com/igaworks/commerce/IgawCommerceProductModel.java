/*
 * Stand-in for IGAWorks' product model; its text is what IgawAdbrix records.
 */
package com.igaworks.commerce;

/**
 * Keeps only a space-joined text of id, name, price, currency and quantity; discount, category and
 * attributes are dropped.
 */
public class IgawCommerceProductModel {

    private final String text;

    private IgawCommerceProductModel(String text) {
        this.text = text;
    }

    public static IgawCommerceProductModel create(String productId, String productName, Double price,
                                                  Double discount, Integer quantity,
                                                  IgawCommerce.Currency currency,
                                                  IgawCommerceProductCategoryModel category,
                                                  IgawCommerceProductAttrModel attributes) {
        return new IgawCommerceProductModel(productId + " " + productName + " " + price + " " + currency + " " + quantity);
    }

    @Override
    public String toString() {
        return text;
    }
}
