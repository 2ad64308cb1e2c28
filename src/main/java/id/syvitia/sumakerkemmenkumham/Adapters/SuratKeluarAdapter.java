/*
 * Fills a RecyclerView with outgoing letters, one SuratKeluarList per row, and opens
 * DetailSuratKeluar when a row is tapped. onBindViewHolder copies the entry's texts into the row,
 * then picks tinted badge backgrounds by matching the read status, process status and sifat label
 * against fixed Indonesian strings. The click handler passes the same entry to the detail screen
 * as a JSON string built by getData under the extra "DATA". The list given to the constructor is
 * shared, not copied, and is read on every bind, click and count.
 */
package id.syvitia.sumakerkemmenkumham.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.syvitia.sumakerkemmenkumham.Activities.DetailSuratKeluar;
import id.syvitia.sumakerkemmenkumham.Models.SuratKeluarList;
import id.syvitia.sumakerkemmenkumham.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuratKeluarAdapter extends RecyclerView.Adapter<SuratKeluarAdapter.ViewHolder> {
    private List<SuratKeluarList> suratKeluarLists;
    /**
     * Used to load drawables and colors, resolve resources and start the detail activity.
     */
    private Context context;

    public SuratKeluarAdapter(List<SuratKeluarList> suratKeluarLists, Context context) {
        super();

        this.suratKeluarLists = suratKeluarLists;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.suratkeluar_list_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Read once here for the texts; getData reads the list again by index when the row is
        // clicked.
        SuratKeluarList suratKeluarList = suratKeluarLists.get(position);

        final String statusbaca = suratKeluarList.getStatus_dibaca();
        final String statusproses = suratKeluarList.getStatus_diproses();
        final String sifat = suratKeluarList.getLabel_sifat_surat();

        // Nine badge drawables are loaded and tinted on every bind; SRC_IN keeps each shape's
        // alpha and replaces its colour with the given one. Each bind sets one read badge, one
        // process badge and one sifat badge from them.
        final Drawable drawableStatusBaca = ContextCompat.getDrawable(context, R.drawable.round_corner_statusbaca);
        drawableStatusBaca.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.fab_green_pressed), PorterDuff.Mode.SRC_IN));

        final Drawable drawableStatusBacaBelum = ContextCompat.getDrawable(context, R.drawable.round_corner_statusbacabelum);
        drawableStatusBacaBelum.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.belum_dibaca), PorterDuff.Mode.SRC_IN));

        final Drawable drawableStatusProses = ContextCompat.getDrawable(context, R.drawable.round_corner_statusproses);
        drawableStatusProses.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.purple), PorterDuff.Mode.SRC_IN));

        final Drawable drawableStatusProsesSudah = ContextCompat.getDrawable(context, R.drawable.round_corner_statusprosessudah);
        drawableStatusProsesSudah.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.cyan), PorterDuff.Mode.SRC_IN));


        final Drawable drawableSifatBiasa = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_biasa);
        drawableSifatBiasa.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.biasa), PorterDuff.Mode.SRC_IN));

        final Drawable drawableSifatPenting = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_penting);
        drawableSifatPenting.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.penting), PorterDuff.Mode.SRC_IN));

        final Drawable drawableSifatSegera = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_segera);
        drawableSifatSegera.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.segera), PorterDuff.Mode.SRC_IN));

        final Drawable drawableSifatSangatSegera = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_sangatsegera);
        drawableSifatSangatSegera.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.sangat_segera), PorterDuff.Mode.SRC_IN));

        final Drawable drawableSifatRahasia = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_rahasia);
        drawableSifatRahasia.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.rahasia), PorterDuff.Mode.SRC_IN));

        holder.tNamaPenerimaSukel.setText(suratKeluarList.getNama_penerima());
        holder.tAsalSukel.setText(suratKeluarList.getAsal_surat());
        holder.tPerihalSukel.setText(suratKeluarList.getPerihal());
        holder.tSifatSukel.setText(sifat);
        holder.tTglSukel.setText(suratKeluarList.getTgl_dikirim());
        // The read status is shown as received; only its exact value decides the styling below.
        holder.tStatusbacaSukel.setText(statusbaca);


        // The process label is filled and shown only for a value that is non-null, non-empty and
        // not the text "null"; otherwise it is hidden, since a recycled row may still show another
        // letter's status.
        if (statusproses != null && !statusproses.isEmpty() && !statusproses.equals("null")) {
            holder.tStatusprosesSukel.setText(statusproses);
            holder.tStatusprosesSukel.setVisibility(View.VISIBLE);
        } else {
            holder.tStatusprosesSukel.setVisibility(View.GONE);
        }

        // Case-sensitive match: only "Sudah Dibaca" gets the green badge with white text, and
        // every other value, such as "Belum Dibaca", gets the unread style. statusbaca must be
        // non-null, since equals is called on it.
        if (statusbaca.equals("Sudah Dibaca")) {
            holder.tStatusbacaSukel.setBackground(drawableStatusBaca);
            holder.tStatusbacaSukel.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.tStatusbacaSukel.setBackground(drawableStatusBacaBelum);
            holder.tStatusbacaSukel.setTextColor(context.getResources().getColor(R.color.pressed));
        }

        // The constant comes first, so a null statusproses is fine here and, like any value other
        // than "Belum Diproses", gets the cyan badge; the background is set even when the label
        // was hidden above.
        if ("Belum Diproses".equals(statusproses)) {
            holder.tStatusprosesSukel.setBackground(drawableStatusProses);
        } else {
            holder.tStatusprosesSukel.setBackground(drawableStatusProsesSudah);
        }

        // sifat must be non-null. The four named labels get their own badge; anything else,
        // including "Rahasia" or a label in different case such as "biasa", falls through to the
        // rahasia badge.
        if (sifat.equals("Sangat Segera")) {
            holder.tSifatSukel.setBackground(drawableSifatSangatSegera);
        } else if(sifat.equals("Biasa")) {
            holder.tSifatSukel.setBackground(drawableSifatBiasa);
        } else if(sifat.equals("Penting")) {
            holder.tSifatSukel.setBackground(drawableSifatPenting);
        } else if(sifat.equals("Segera")) {
            holder.tSifatSukel.setBackground(drawableSifatSegera);
        } else {
            holder.tSifatSukel.setBackground(drawableSifatRahasia);
        }



        // A fresh listener replaces the old one on each bind, so a recycled row opens the entry it
        // now shows; it captures position as it was at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toDetailOutbox = new Intent(context, DetailSuratKeluar.class);
                // The entry travels as JSON text under the "DATA" key, so the detail screen must
                // read back the same thirteen key names getData uses.
                toDetailOutbox.putExtra("DATA", getData(position).toString());

                context.startActivity(toDetailOutbox);
            }
        });
    }

    /**
     * Copies thirteen fields of the entry at position into a new JSONObject. With org.json,
     * putting a null value removes the key, so a field whose getter returns null is simply absent.
     * If put throws, the keys added so far stay, and the partial object is still returned after
     * the stack trace is printed.
     */
    private JSONObject getData(int position) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", suratKeluarLists.get(position).getId());
            jsonObject.put("asal_surat", suratKeluarLists.get(position).getAsal_surat());
            jsonObject.put("nama_konseptor", suratKeluarLists.get(position).getNama_konseptor());
            jsonObject.put("bidang_konseptor", suratKeluarLists.get(position).getBidang_konseptor());
            jsonObject.put("tgl_dibuat", suratKeluarLists.get(position).getTgl_dibuat());
            jsonObject.put("nama_penerima", suratKeluarLists.get(position).getNama_penerima());
            jsonObject.put("tgl_dikirim", suratKeluarLists.get(position).getTgl_dikirim());
            jsonObject.put("perihal",    suratKeluarLists.get(position).getPerihal());
            jsonObject.put("id_sifat_surat",    suratKeluarLists.get(position).getId_sifat_surat());
            jsonObject.put("label_sifat_surat",    suratKeluarLists.get(position).getLabel_sifat_surat());
            jsonObject.put("status_dibaca", suratKeluarLists.get(position).getStatus_dibaca());
            jsonObject.put("status_diproses", suratKeluarLists.get(position).getStatus_diproses());
            jsonObject.put("batas_limit_waktu", suratKeluarLists.get(position).getBatas_limit_waktu());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jsonObject;
    }


    @Override
    public int getItemCount() {
        // Reads the list size on every call, so it tracks additions and removals made to the
        // shared list.
        return suratKeluarLists.size();
    }

    /**
     * Looks up the seven row views once per inflation; each findViewById cast assumes the layout
     * declares that id as a TextView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tNamaPenerimaSukel,tAsalSukel,tPerihalSukel,tSifatSukel,tTglSukel,tStatusbacaSukel,tStatusprosesSukel;

        public ViewHolder(View itemView) {
            super(itemView);
            tNamaPenerimaSukel = (TextView) itemView.findViewById(R.id.tvNamaPenerimaSuraKeluar);
            tAsalSukel         = (TextView) itemView.findViewById(R.id.tvAsalSuratKeluar);
            tPerihalSukel      = (TextView) itemView.findViewById(R.id.tvPerihalSuratKeluar);
            tSifatSukel        = (TextView) itemView.findViewById(R.id.tvSifatSuratKeluar);
            tTglSukel          = (TextView) itemView.findViewById(R.id.tvTglSuratKeluar);
            tStatusbacaSukel   = (TextView) itemView.findViewById(R.id.tvStatusBacaSuratKeluar);
            tStatusprosesSukel = (TextView) itemView.findViewById(R.id.tvStatusProsesSuratKeluar);
        }
    }
}
