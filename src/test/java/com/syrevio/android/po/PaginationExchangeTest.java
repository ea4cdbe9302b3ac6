/*
 * Checks the paging arithmetic of PaginationExchange. The page is kept between 1 and the maximum
 * page, the previous and next pages and the first row follow from the page and the page size, and
 * the page size snaps to a multiple of six.
 */
package com.syrevio.android.po;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaginationExchangeTest {

    @Test
    public void pageIsClampedAndDerivesItsNeighbours() {
        PaginationExchange p = new PaginationExchange();
        p.setPageSize(12);
        p.setPage(3);
        assertEquals(3, p.getPage().intValue());
        assertEquals(2, p.getPrePage().intValue());
        assertEquals(4, p.getNextPage().intValue());
        // With page size 12 and page 3, the start row is (3 - 1) * 12 + 1 = 25.
        assertEquals(25, p.getStartRow().intValue());

        // Page 0 is raised to 1, and the previous page and start row never drop below 1.
        p.setPage(0);
        assertEquals(1, p.getPage().intValue());
        assertEquals(1, p.getPrePage().intValue());
        assertEquals(1, p.getStartRow().intValue());
    }

    @Test
    public void maxPageBoundsPageAndNextPage() {
        PaginationExchange p = new PaginationExchange();
        p.setPage(2);
        p.setMaxPage(5);
        assertEquals(3, p.getNextPage().intValue());
        p.setMaxPage(2);
        assertEquals(2, p.getNextPage().intValue());
        // The maximum page set earlier also caps a later setPage, so 9 becomes 2.
        p.setPage(9);
        assertEquals(2, p.getPage().intValue());
        // A negative maximum is raised to 1.
        p.setMaxPage(-3);
        assertEquals(1, p.getMaxPage().intValue());
    }

    @Test
    public void pageSizeRoundsDownToMultiplesOfSix() {
        PaginationExchange p = new PaginationExchange();
        // 14 rounds down to 12.
        p.setPageSize(14);
        assertEquals(12, p.getPageSize().intValue());
        p.setPageSize(6);
        assertEquals(6, p.getPageSize().intValue());
        // A size below six goes up to six rather than down to zero.
        p.setPageSize(4);
        assertEquals(6, p.getPageSize().intValue());
    }
}
