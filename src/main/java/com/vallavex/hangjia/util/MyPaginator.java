/*
 * Holds three settings and derives the page count and the current page's 1-based item range from
 * them; the setters may be called in any order before reading.
 */
package com.vallavex.hangjia.util;

/**
 * Splits a number of items into pages. Pages and item indexes count from 1.
 * Example: 10 items per page and 25 items give 3 pages; page 3 runs from item 21 to item 25.
 */
public class MyPaginator {
    private int itemsPerPage;
    private int items;
    private int page = 1;

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setItems(int items) {
        this.items = items;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPages() {
        // Ceiling division: 25 items at 10 per page gives 34 / 10 = 3. itemsPerPage must be
        // non-zero first.
        return (items + itemsPerPage - 1) / itemsPerPage;
    }

    public int getBeginIndex() {
        return (page - 1) * itemsPerPage + 1;
    }

    public int getEndIndex() {
        // Clamped to items so the last page ends early: page 3 of 25 ends at 25, not 30.
        return Math.min(page * itemsPerPage, items);
    }
}
