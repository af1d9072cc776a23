// Stand-in for Jumio Netverify's NVDocumentType: the document types a scan may be limited to.
package com.jumio.nv.data.document;

/**
 * Only DRIVER_LICENSE here; the SDK also has PASSPORT, IDENTITY_CARD and VISA.
 */
public enum NVDocumentType {
    DRIVER_LICENSE
}
