/*
 * Eagerly created singleton with a private constructor, holding two string lists: one of finishing
 * identifiers and one of product identifiers.
 */
package net.talvirix.poliform.dal;

import java.util.List;

/**
 * The selected WishList items container.
 */

public class WishList {

    private List<String> finishingIdentifiersList;
    private List<String> productsIdentifiersList;

    private static WishList ourInstance = new WishList();

    public static WishList getInstance() {
        return ourInstance;
    }

    private WishList() {

    }
}
