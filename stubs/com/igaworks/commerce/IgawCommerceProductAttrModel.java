/*
 * Stand-in for IGAWorks' product attributes.
 */
package com.igaworks.commerce;

import java.util.HashMap;

public class IgawCommerceProductAttrModel {

    public IgawCommerceProductAttrModel(HashMap<String, String> attributes) {}
}
