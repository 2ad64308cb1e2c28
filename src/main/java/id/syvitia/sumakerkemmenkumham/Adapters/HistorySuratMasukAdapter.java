/*
 * Shows the forwarding history of an incoming letter in a RecyclerView, one row per
 * HistorySuratMasukList entry. onCreateViewHolder inflates a row, and its ViewHolder looks up the
 * seven views once. onBindViewHolder then fills them from the entry at the given position, turns a
 * read date of "null" into "Belum dibaca" and loads the paraf image with Picasso. The list given
 * to the constructor is read directly by getItemCount and onBindViewHolder, so both see later
 * changes to it.
 */
package id.syvitia.sumakerkemmenkumham.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import id.syvitia.sumakerkemmenkumham.Models.HistorySuratMasukList;
import id.syvitia.sumakerkemmenkumham.R;

import java.util.List;

public class HistorySuratMasukAdapter extends RecyclerView.Adapter<HistorySuratMasukAdapter.ViewHolder>{
    /**
     * Held by reference, not copied; positions handed to onBindViewHolder index straight into it.
     */
    private List<HistorySuratMasukList> historySuratMasukLists;
    /**
     * Used only to start Picasso loads.
     */
    private Context context;

    public HistorySuratMasukAdapter(List<HistorySuratMasukList> historySuratMasukLists, Context context) {
        this.historySuratMasukLists = historySuratMasukLists;
        this.context = context;
    }

    @Override
    public HistorySuratMasukAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving RecyclerView to attach it.
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.history_suratmasuk_list_item,parent,false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HistorySuratMasukAdapter.ViewHolder holder, int position) {
        HistorySuratMasukList historySuratMasukList = historySuratMasukLists.get(position);

        holder.tTglKirimHisInbox.setText(historySuratMasukList.getTgl_kirim());
        holder.tPegawaiDariHisInbox.setText(historySuratMasukList.getPegawai_dari());
        // Job title and work unit are joined with one space, so "Kepala" and "Seksi" give "Kepala
        // Seksi"; a null from either getter appears as the text "null".
        holder.tJabUnitKerHisInbox.setText(historySuratMasukList.getJabatan_dari()+" "+historySuratMasukList.getUnitkerja_dari());
        holder.tPegawaiKeHisInbox.setText(historySuratMasukList.getPegawai_ke());
        holder.tJabUnitKerKeHisInbox.setText(historySuratMasukList.getJabatan_ke()+" "+historySuratMasukList.getUnitkerja_ke());

        Log.d("tglbaca", "onBindViewHolder: "+historySuratMasukList.getTgl_baca());

        // An unread entry has the four-character text "null" as its read date, which is shown as
        // "Belum dibaca"; getTgl_baca itself must not return null, since equals is called on it.
        if(historySuratMasukList.getTgl_baca().equals("null")){
            holder.tTglBacaHisInbox.setText("Belum dibaca");
        }else{
            holder.tTglBacaHisInbox.setText(historySuratMasukList.getTgl_baca());
        }

        // The paraf URL is switched from http to https before loading. getParaf must not return
        // null, because replace runs before the check below. An empty URL loads nothing and clears
        // the image.
        String fixParaf = historySuratMasukList.getParaf().replace("http://","https://");
        Log.d("parafe",fixParaf);
        if(fixParaf != null && !fixParaf.isEmpty()){
            // A new request bound to the same ImageView replaces the one started when this row
            // last showed another entry.
            Picasso.with(context)
                    .load(fixParaf)
                    .into(holder.imgParafHisInbox);
        } else {
            // A recycled row may still show, or still be loading, another entry's paraf.
            Picasso.with(context).load((String) null).into(holder.imgParafHisInbox);
        }
    }

    @Override
    public int getItemCount() {
        return historySuratMasukLists.size();
    }

    /**
     * Caches the row's views so each bind skips findViewById; a field stays null if the layout
     * lacks its id, and the cast throws if the view has another type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tTglKirimHisInbox,tPegawaiDariHisInbox,tJabUnitKerHisInbox,tPegawaiKeHisInbox,tJabUnitKerKeHisInbox,tTglBacaHisInbox;
        public ImageView imgParafHisInbox;
        public ViewHolder(View itemView) {
            super(itemView);
            tTglKirimHisInbox               = (TextView)itemView.findViewById(R.id.lblTglKirimHistoryInbox);
            tPegawaiDariHisInbox            = (TextView)itemView.findViewById(R.id.lblPegawaiDariHistoryInbox);
            tJabUnitKerHisInbox             = (TextView)itemView.findViewById(R.id.lblJabatanUnitKerjaDariHistoryInbox);
            tPegawaiKeHisInbox              = (TextView)itemView.findViewById(R.id.lblPegawaiKeHistoryInbox);
            tJabUnitKerKeHisInbox           = (TextView)itemView.findViewById(R.id.lblJabatanUnitKerjaKeHistoryInbox);
            tTglBacaHisInbox                = (TextView)itemView.findViewById(R.id.lblTglBacaHistoryInbox);
            imgParafHisInbox                = (ImageView)itemView.findViewById(R.id.imgViewParafHistoryInbox);
        }
    }
}
