/*
 * Carries paging state over SOAP through ksoap2's KvmSerializable interface, exposing six integer
 * properties by index 0 to 5 in the order page, pageSize, prePage, nextPage, startRow, maxPage.
 * setPage clamps the page to between 1 and maxPage, then recomputes the previous page, next page
 * and first row from it, so it should be called after setPageSize or setMaxPage change the bounds.
 * The index-based getProperty, getPropertyInfo and setProperty must stay in step, since each index
 * pairs one name and type with one value.
 */
package com.syrevio.android.po;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 分页实体类
 * 
 * @className PaginationExchange
 *
 */
public class PaginationExchange implements KvmSerializable {

    public static final Integer INTEGER_NULL = 0;
    private Integer page = 1; // 当前页
    private Integer pageSize = 10; // 每页显示的数量
    private Integer prePage = 1; // 上一页
    private Integer nextPage = 2; // 下一页
    private Integer startRow = 1; // 起始行数
    /**
     * Defaults to Integer.MAX_VALUE, so a page has no practical upper bound until setMaxPage is
     * called.
     */
    private Integer maxPage = Integer.MAX_VALUE; // 最大页数

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
        if (this.page <= 0) {
            this.page = 1;
        }
        if (this.page >= maxPage) {
            this.page = maxPage;
        }
        // With page 3 and pageSize 10 this gives prePage 2, nextPage 4 and startRow (3 - 1) * 10 +
        // 1 = 21; on page 1 prePage stays at 1.
        prePage = this.page == 1 ? 1 : this.page - 1;
        // intValue() compares the numbers, whereas == on two Integer objects compares references
        // and can be false for equal values outside the small-integer cache; on the last page
        // nextPage stays at maxPage.
        nextPage = this.page.intValue() == maxPage.intValue() ? maxPage : this.page + 1;
        startRow = (this.page - 1) * this.pageSize + 1;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * Stores the input rounded down to a multiple of 6, or 6 when the input is below 6. For
     * example, 14 gives 12, 18 gives 18 and 4 gives 6.
     */
    public void setPageSize(Integer pageSize) {
        if (pageSize / 6 < 1) {
            this.pageSize = 6;
        } else {
            this.pageSize = pageSize - pageSize % 6;
        }
    }

    public Integer getPrePage() {
        return prePage;
    }

    public void setPrePage(Integer prePage) {
        this.prePage = prePage;
    }

    public Integer getNextPage() {
        return nextPage;
    }

    public void setNextPage(Integer nextPage) {
        this.nextPage = nextPage;
    }

    public Integer getStartRow() {
        return startRow;
    }

    public void setStartRow(Integer startRow) {
        this.startRow = startRow;
    }

    public Integer getMaxPage() {
        return maxPage;
    }

    /**
     * Clamps to at least 1 and derives nextPage from the page as setPage does, but leaves page,
     * prePage and startRow as they are; call setPage afterwards to bring them in line.
     */
    public void setMaxPage(Integer maxPage) {
        this.maxPage = maxPage;
        if (this.maxPage <= 0) {
            this.maxPage = 1;
        }
        nextPage = page.intValue() == this.maxPage.intValue() ? this.maxPage : page + 1;
    }

    @Override
    public Object getProperty(int index) {
        // Stays null for an index outside 0 to 5.
        Object value = null;
        switch (index) {
        case 0:
            value = this.page;
            break;
        case 1:
            value = this.pageSize;
            break;
        case 2:
            value = this.prePage;
            break;
        case 3:
            value = this.nextPage;
            break;
        case 4:
            value = this.startRow;
            break;
        case 5:
            value = this.maxPage;
            break;
        }
        return value;
    }

    @Override
    public int getPropertyCount() {
        return 6;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo property) {
        switch (index) {
        case 0:
            property.type = PropertyInfo.INTEGER_CLASS;
            property.name = "page";
            break;
        case 1:
            property.type = PropertyInfo.INTEGER_CLASS;
            property.name = "pageSize";
            break;
        case 2:
            property.type = PropertyInfo.INTEGER_CLASS;
            property.name = "prePage";
            break;
        case 3:
            property.type = PropertyInfo.INTEGER_CLASS;
            property.name = "nextPage";
            break;
        case 4:
            property.type = PropertyInfo.INTEGER_CLASS;
            property.name = "startRow";
            break;
        case 5:
            property.type = PropertyInfo.INTEGER_CLASS;
            property.name = "maxPage";
            break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // Stores the parsed value as is, with none of the clamping or recomputation of derived
        // fields that setPage does; a null value throws NullPointerException, non-numeric text
        // throws NumberFormatException, and an index outside 0 to 5 is ignored.
        switch (index) {
        case 0:
            this.page = Integer.parseInt(value.toString());
            break;
        case 1:
            this.pageSize = Integer.parseInt(value.toString());
            break;
        case 2:
            this.prePage = Integer.parseInt(value.toString());
            break;
        case 3:
            this.nextPage = Integer.parseInt(value.toString());
            break;
        case 4:
            this.startRow = Integer.parseInt(value.toString());
            break;
        case 5:
            this.maxPage = Integer.parseInt(value.toString());
            break;
        }
    }
}
