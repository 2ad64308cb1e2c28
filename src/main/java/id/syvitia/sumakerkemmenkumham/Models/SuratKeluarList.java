/*
 * Carries one row of thirteen String values, from id to batas_limit_waktu, set once by the
 * constructor and read only through getters, so an instance does not change after it is built.
 * Dates, statuses and id_sifat_surat are kept as raw text, and nothing here parses, compares or
 * converts them.
 */
package id.syvitia.sumakerkemmenkumham.Models;

public class SuratKeluarList {

    private String id, asal_surat, nama_konseptor, bidang_konseptor, tgl_dibuat, nama_penerima, tgl_dikirim, perihal, id_sifat_surat, label_sifat_surat, status_dibaca, status_diproses, batas_limit_waktu;

    /**
     * Argument order must match the field order exactly, since all thirteen parameters are Strings
     * and a misplaced value compiles without error. SuratMasukList takes the same order with
     * nama_pengirim in the sixth slot, where this class takes nama_penerima. No argument is
     * checked, so null is stored as given.
     */
    public SuratKeluarList(String id, String asal_surat, String nama_konseptor, String bidang_konseptor, String tgl_dibuat, String nama_penerima, String tgl_dikirim, String perihal, String id_sifat_surat, String label_sifat_surat, String status_dibaca, String status_diproses, String batas_limit_waktu) {
        this.id = id;
        this.asal_surat = asal_surat;
        this.nama_konseptor = nama_konseptor;
        this.bidang_konseptor = bidang_konseptor;
        this.tgl_dibuat = tgl_dibuat;
        this.nama_penerima = nama_penerima;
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

    public String getNama_penerima() {
        return nama_penerima;
    }

    public String getTgl_dikirim() {
        return tgl_dikirim;
    }

    public String getPerihal() {
        return perihal;
    }

    /**
     * id_sifat_surat and label_sifat_surat are stored independently, and nothing here keeps the
     * two consistent.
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
