package com.bun.supplier;

/**
 * Stand-in for the device-id (OAID) SDK's listener, which no package registry serves: it receives
 * the supplier once the device service answers.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
