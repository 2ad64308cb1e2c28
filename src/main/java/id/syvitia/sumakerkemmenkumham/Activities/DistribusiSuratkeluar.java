/*
 * Sets the two protected fields in its constructor, so onCreate shows this title and sending posts
 * to this endpoint.
 */
package id.syvitia.sumakerkemmenkumham.Activities;

import id.syvitia.sumakerkemmenkumham.Data.URLConstant;

/**
 * Distributes an outgoing letter: the DistribusiSuratMasuk screen with its own title and endpoint.
 */
public class DistribusiSuratkeluar extends DistribusiSuratMasuk {

    public DistribusiSuratkeluar() {
        judul = "Distribusi Surat Keluar";
        urlDistribusi = URLConstant.DISTRIBUSI_SURAT_KELUAR;
    }
}
