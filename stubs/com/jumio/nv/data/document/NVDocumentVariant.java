// Stand-in for Jumio Netverify's NVDocumentVariant: the document variant a scan is set to.
package com.jumio.nv.data.document;

/**
 * Only PLASTIC here; the SDK also offers PAPER.
 */
public enum NVDocumentVariant {
    PLASTIC
}
