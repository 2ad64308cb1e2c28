/*
 * Holds one history row as nine String values set once by the constructor; the fields are private
 * and have no setters, so each getter returns the value the row was built with.
 */
package id.syvitia.sumakerkemmenkumham.Models;

public class HistorySuratKeluarList {

    private String pegawai_dari, jabatan_dari, unitkerja_dari, paraf, pegawai_ke, jabatan_ke, unitkerja_ke, tgl_kirim, tgl_baca;

    /**
     * All nine parameters are Strings, so a call must follow this exact order: swapping tgl_kirim
     * and tgl_baca still compiles and files each date under the other getter. Values are not
     * checked, so null or empty input is kept as given.
     */
    public HistorySuratKeluarList(String pegawai_dari, String jabatan_dari, String unitkerja_dari, String paraf, String pegawai_ke, String jabatan_ke, String unitkerja_ke, String tgl_kirim, String tgl_baca) {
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
