/*
 * Carries one row of thirteen String values set once by the constructor and read through getters
 * only, so the row does not change after construction. Its layout matches SuratKeluarList except
 * that the sixth field is nama_pengirim instead of nama_penerima, and the dates and statuses
 * likewise stay unparsed text.
 */
package id.syvitia.sumakerkemmenkumham.Models;

public class SuratMasukList {

    private String id, asal_surat, nama_konseptor, bidang_konseptor, tgl_dibuat, nama_pengirim, tgl_dikirim, perihal, id_sifat_surat, label_sifat_surat, status_dibaca, status_diproses, batas_limit_waktu;

    /**
     * Every parameter is a String, so the call must follow this declared order; a shifted
     * argument, for example tgl_dibuat passed where tgl_dikirim belongs, compiles and is returned
     * by the wrong getter. Null or empty values are stored unchanged.
     */
    public SuratMasukList(String id, String asal_surat, String nama_konseptor, String bidang_konseptor, String tgl_dibuat, String nama_pengirim, String tgl_dikirim, String perihal, String id_sifat_surat, String label_sifat_surat, String status_dibaca, String status_diproses, String batas_limit_waktu) {
        this.id = id;
        this.asal_surat = asal_surat;
        this.nama_konseptor = nama_konseptor;
        this.bidang_konseptor = bidang_konseptor;
        this.tgl_dibuat = tgl_dibuat;
        this.nama_pengirim = nama_pengirim;
        this.tgl_dikirim = tgl_dikirim;
        this.perihal = perihal;
        this.id_sifat_surat = id_sifat_surat;
        this.label_sifat_surat = label_sifat_surat;
        this.status_dibaca = status_dibaca;
        this.status_diproses = status_diproses;
        this.batas_limit_waktu = batas_limit_waktu;
    }

    public String getId() {
        return id;
    }

    public String getAsal_surat() {
        return asal_surat;
    }

    public String getNama_konseptor() {
        return nama_konseptor;
    }

    public String getBidang_konseptor() {
        return bidang_konseptor;
    }

    public String getTgl_dibuat() {
        return tgl_dibuat;
    }

    public String getNama_pengirim() {
        return nama_pengirim;
    }

    public String getTgl_dikirim() {
        return tgl_dikirim;
    }

    public String getPerihal() {
        return perihal;
    }

    /**
     * id_sifat_surat and label_sifat_surat are separate fields, and nothing here checks that they
     * agree.
     */
    public String getId_sifat_surat() {
        return id_sifat_surat;
    }

    public String getLabel_sifat_surat() {
        return label_sifat_surat;
    }

    public String getStatus_dibaca() {
        return status_dibaca;
    }

    public String getStatus_diproses() {
        return status_diproses;
    }

    public String getBatas_limit_waktu() {
        return batas_limit_waktu;
    }
}
