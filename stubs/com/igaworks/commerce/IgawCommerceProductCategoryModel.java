/*
 * Stand-in for IGAWorks' product category.
 */
package com.igaworks.commerce;

/**
 * create ignores the category names it is given and returns an empty model.
 */
public class IgawCommerceProductCategoryModel {

    private IgawCommerceProductCategoryModel() {}

    public static IgawCommerceProductCategoryModel create(String... categories) {
        return new IgawCommerceProductCategoryModel();
    }
}
