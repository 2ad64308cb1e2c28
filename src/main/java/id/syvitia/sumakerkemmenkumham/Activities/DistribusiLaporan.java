/*
 * Sets the two protected fields in its constructor, before onCreate reads judul for the title and
 * sending reads urlDistribusi.
 */
package id.syvitia.sumakerkemmenkumham.Activities;

import id.syvitia.sumakerkemmenkumham.Data.URLConstant;

/**
 * Distributes a report: the DistribusiSuratMasuk screen with its own title and endpoint.
 */
public class DistribusiLaporan extends DistribusiSuratMasuk {

    public DistribusiLaporan() {
        judul = "Distribusi Laporan";
        urlDistribusi = URLConstant.DISTRIBUSI_LAPORAN;
    }
}
