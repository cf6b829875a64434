/*
 * Static, process-wide holders for a stockist id and a stockist type. The id is a public field,
 * while the type is reached through its getter and setter.
 */
package com.drametia.boozapp.stock.javaclass;

public class StockistId {
    public static  String stokist_id;
    private static String stockistType;

    public static String getStockistType() {
        return stockistType;
    }

    public static void setStockistType(String stockistType) {
        StockistId.stockistType = stockistType;
    }
}
