/*
 * Stand-in for the MSA OAID SDK's identifier supplier.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
