/*
 * Lists the forwarding history of an outgoing letter, one row per HistorySuratKeluarList entry,
 * and mirrors the incoming-history adapter without its debug logging. Each row shows the send
 * date, the sender and recipient with their jabatan and unit kerja, the read date or "Belum
 * dibaca", and a paraf image fetched with Picasso over https. Rows are inflated once in
 * onCreateViewHolder and refilled in onBindViewHolder each time RecyclerView reuses them for
 * another position.
 */
package id.syvitia.sumakerkemmenkumham.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import id.syvitia.sumakerkemmenkumham.Models.HistorySuratKeluarList;
import id.syvitia.sumakerkemmenkumham.R;

import java.util.List;

public class HistorySuratkeluarAdapter extends RecyclerView.Adapter<HistorySuratkeluarAdapter.ViewHolder>{
    /**
     * The adapter keeps this exact list; getItemCount reports its current size and every bind
     * reads from it.
     */
    private List<HistorySuratKeluarList> historySuratKeluarLists;
    private Context context;

    public HistorySuratkeluarAdapter(List<HistorySuratKeluarList> historySuratKeluarLists, Context context) {
        this.historySuratKeluarLists = historySuratKeluarLists;
        this.context = context;
    }

    @Override
    public HistorySuratkeluarAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.history_suratkeluar_list_item, parent, false);

        return new HistorySuratkeluarAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HistorySuratkeluarAdapter.ViewHolder holder, int position) {
        // position must lie between 0 and size-1, or get throws IndexOutOfBoundsException.
        final HistorySuratKeluarList historySuratKeluarList = historySuratKeluarLists.get(position);

        holder.tTglKirimHisOutbox.setText(historySuratKeluarList.getTgl_kirim());
        holder.tPegawaiDariHisOutbox.setText(historySuratKeluarList.getPegawai_dari());
        // Sender title and unit are separated by a single space; with a blank unit the text ends
        // in that space, e.g. "Kepala ".
        holder.tJabUnitKerHisOutbox.setText(historySuratKeluarList.getJabatan_dari()+" "+historySuratKeluarList.getUnitkerja_dari());
        holder.tPegawaiKeHisOutbox.setText(historySuratKeluarList.getPegawai_ke());
        holder.tJabUnitKerKeHisOutbox.setText(historySuratKeluarList.getJabatan_ke()+" "+historySuratKeluarList.getUnitkerja_ke());

        // Unread entries carry the literal text "null" rather than a Java null, which becomes
        // "Belum dibaca"; a real null here would throw on equals.
        if(historySuratKeluarList.getTgl_baca().equals("null")){
            holder.tTglBacaHisOutbox.setText("Belum dibaca");
        }else{
            holder.tTglBacaHisOutbox.setText(historySuratKeluarList.getTgl_baca());
        }

        // The URL is rewritten to https before Picasso loads it. getParaf must be non-null because
        // replace runs first. An empty result loads nothing and clears the image view.
        String fixParaf = historySuratKeluarList.getParaf().replace("http://","https://");
        if(fixParaf != null && !fixParaf.isEmpty()){
            // Picasso ties the request to the ImageView, so a newer load into the same view
            // cancels an older pending one.
            Picasso.with(context)
                    .load(fixParaf)
                    .into(holder.imgParafHisOutbox);
        } else {
            // A recycled row may still show, or still be loading, another entry's paraf.
            Picasso.with(context).load((String) null).into(holder.imgParafHisOutbox);
        }
    }

    @Override
    public int getItemCount() {
        return historySuratKeluarLists.size();
    }

    /**
     * Holds the seven views looked up once at inflation; they are public so the adapter can set
     * them directly while binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tTglKirimHisOutbox,tPegawaiDariHisOutbox,tJabUnitKerHisOutbox,tPegawaiKeHisOutbox,tJabUnitKerKeHisOutbox,tTglBacaHisOutbox;
        public ImageView imgParafHisOutbox;
        public ViewHolder(View itemView) {
            super(itemView);
            tTglKirimHisOutbox               = (TextView)itemView.findViewById(R.id.lblTglKirimHistoryOutbox);
            tPegawaiDariHisOutbox            = (TextView)itemView.findViewById(R.id.lblPegawaiDariHistoryOutbox);
            tJabUnitKerHisOutbox             = (TextView)itemView.findViewById(R.id.lblJabatanUnitKerjaDariHistoryOutbox);
            tPegawaiKeHisOutbox              = (TextView)itemView.findViewById(R.id.lblPegawaiKeHistoryOutbox);
            tJabUnitKerKeHisOutbox           = (TextView)itemView.findViewById(R.id.lblJabatanUnitKerjaKeHistoryOutbox);
            tTglBacaHisOutbox                = (TextView)itemView.findViewById(R.id.lblTglBacaHistoryOutbox);
            imgParafHisOutbox                = (ImageView)itemView.findViewById(R.id.imgViewParafHistoryOutbox);
        }
    }
}
