/*
 * Holds one history row with the same nine String fields, constructor order and getters as
 * HistorySuratKeluarList; values are fixed at construction because there are no setters.
 */
package id.syvitia.sumakerkemmenkumham.Models;

public class HistorySuratMasukList {

    private String pegawai_dari, jabatan_dari, unitkerja_dari, paraf, pegawai_ke, jabatan_ke, unitkerja_ke, tgl_kirim, tgl_baca;

    /**
     * Argument order must match the field order, since every parameter is a String and a misplaced
     * value compiles silently. Nothing is validated or trimmed, so null and empty strings pass
     * straight through to the getters.
     */
    public HistorySuratMasukList(String pegawai_dari, String jabatan_dari, String unitkerja_dari, String paraf, String pegawai_ke, String jabatan_ke, String unitkerja_ke, String tgl_kirim, String tgl_baca) {
        this.pegawai_dari = pegawai_dari;
        this.jabatan_dari = jabatan_dari;
        this.unitkerja_dari = unitkerja_dari;
        this.paraf = paraf;
        this.pegawai_ke = pegawai_ke;
        this.jabatan_ke = jabatan_ke;
        this.unitkerja_ke = unitkerja_ke;
        this.tgl_kirim = tgl_kirim;
        this.tgl_baca = tgl_baca;
    }

    public String getPegawai_dari() {
        return pegawai_dari;
    }

    public String getJabatan_dari() {
        return jabatan_dari;
    }

    public String getUnitkerja_dari() {
        return unitkerja_dari;
    }

    public String getParaf() {
        return paraf;
    }

    public String getPegawai_ke() {
        return pegawai_ke;
    }

    public String getJabatan_ke() {
        return jabatan_ke;
    }

    public String getUnitkerja_ke() {
        return unitkerja_ke;
    }

    public String getTgl_kirim() {
        return tgl_kirim;
    }

    public String getTgl_baca() {
        return tgl_baca;
    }
}
