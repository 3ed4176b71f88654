package com.rennomex.rtk;

/**
 * One drawer row: the category id (0 for Live) and its label.
 */
public class ListMenu {

    private int itemId;
    private String itemText;

    public ListMenu(int itemId, String itemText) {
        this.itemId = itemId;
        this.itemText = itemText;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemText() {
        return itemText;
    }
}
