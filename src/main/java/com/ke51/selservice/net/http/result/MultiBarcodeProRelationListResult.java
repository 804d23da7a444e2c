/*
 * Paged list of multi-barcode product relations, holding the total row count, page size, current
 * and last page numbers, and the rows of the current page in data.
 */
package com.ke51.selservice.net.http.result;

import com.ke51.selservice.module.order.product.MultiBarcodeProRelation;

import java.util.List;

public class MultiBarcodeProRelationListResult extends BaseResult {

    public Result result;

    public static class Result {
        public int total;
        public int per_page;
        public int current_page;
        public int last_page;
        public List<MultiBarcodeProRelation> data;
    }
}
