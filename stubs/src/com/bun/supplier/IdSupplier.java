package com.bun.supplier;

/**
 * Stand-in for the device-id (OAID) SDK's supplier, which no package registry serves: it holds the
 * ids that the device service gave out.
 */
public interface IdSupplier {
    /**
     * Only the OAID here; the real supplier also gives VAID and AAID.
     */
    String getOAID();
}
