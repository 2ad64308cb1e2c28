/*
 * Binds a list of incoming letters to RecyclerView rows and opens a detail screen when a row is
 * tapped. onCreateViewHolder inflates one row layout, and the ViewHolder looks up its seven text
 * views once. onBindViewHolder then fills those views from the item at the given position and
 * picks tinted badge backgrounds from the read status, the process status and the sifat label. A
 * tap turns the same item into JSON through getData and starts DetailSuratMasuk with it as a
 * string extra. The list and Context given to the constructor are kept by reference and read on
 * every bind and every tap.
 */
package id.syvitia.sumakerkemmenkumham.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.syvitia.sumakerkemmenkumham.Activities.DetailSuratMasuk;
import id.syvitia.sumakerkemmenkumham.Models.SuratMasukList;
import id.syvitia.sumakerkemmenkumham.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuratMasukAdapter extends RecyclerView.Adapter<SuratMasukAdapter.ViewHolder> {

    /**
     * Held by reference: getItemCount and every bind read it directly, so changes to it only show
     * once the caller notifies the adapter.
     */
    private List<SuratMasukList> suratMasukLists;
    /**
     * Used to load drawables and colours, and to start the detail activity from a row tap.
     */
    private Context context;

    public SuratMasukAdapter(List<SuratMasukList> suratMasukLists, Context context) {
        this.suratMasukLists = suratMasukLists;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself; the parent is still passed
        // so the row's layout params are built for it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suratmasuk_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position indexes straight into the list, so it must lie between 0 and size - 1.
        final SuratMasukList suratMasukList = suratMasukLists.get(position);

        final String statusbaca = suratMasukList.getStatus_dibaca();
        final String statusproses = suratMasukList.getStatus_diproses();
        final String sifat = suratMasukList.getLabel_sifat_surat();

        // Every bind loads a fresh drawable for each of the nine badge styles and tints it with
        // SRC_IN, which keeps the shape's alpha and replaces its colour; only three of them end up
        // set as backgrounds.
        Drawable drawableStatusBaca = ContextCompat.getDrawable(context, R.drawable.round_corner_statusbaca);
        drawableStatusBaca.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.fab_green_pressed), PorterDuff.Mode.SRC_IN));

        Drawable drawableStatusBacaBelum = ContextCompat.getDrawable(context, R.drawable.round_corner_statusbacabelum);
        drawableStatusBacaBelum.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.belum_dibaca), PorterDuff.Mode.SRC_IN));

        Drawable drawableStatusProses = ContextCompat.getDrawable(context, R.drawable.round_corner_statusproses);
        drawableStatusProses.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.purple), PorterDuff.Mode.SRC_IN));

        Drawable drawableStatusProsesSudah = ContextCompat.getDrawable(context, R.drawable.round_corner_statusprosessudah);
        drawableStatusProsesSudah.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.cyan), PorterDuff.Mode.SRC_IN));

        Drawable drawableSifatBiasa = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_biasa);
        drawableSifatBiasa.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.biasa), PorterDuff.Mode.SRC_IN));

        Drawable drawableSifatPenting = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_penting);
        drawableSifatPenting.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.penting), PorterDuff.Mode.SRC_IN));

        Drawable drawableSifatSegera = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_segera);
        drawableSifatSegera.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.segera), PorterDuff.Mode.SRC_IN));

        Drawable drawableSifatSangatSegera = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_sangatsegera);
        drawableSifatSangatSegera.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.sangat_segera), PorterDuff.Mode.SRC_IN));

        Drawable drawableSifatRahasia = ContextCompat.getDrawable(context, R.drawable.round_sifatsurat_rahasia);
        drawableSifatRahasia.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.rahasia), PorterDuff.Mode.SRC_IN));

        // Every text is set on every bind because holders are recycled and would otherwise keep an
        // earlier row's values.
        holder.tNamaPengirimSumas.setText(suratMasukList.getNama_pengirim());
        holder.tAsalSumas.setText(suratMasukList.getAsal_surat());
        holder.tPerihalSumas.setText(suratMasukList.getPerihal());
        holder.tSifatSumas.setText(sifat);
        holder.tTglSumas.setText(suratMasukList.getTgl_dikirim());
        holder.tStatusbacaSumas.setText(statusbaca);

        // Status diproses is shown only when it is non-null, non-empty and not the literal text
        // "null". Otherwise it is hidden, since a recycled row may still show another letter's.
        if (statusproses != null && !statusproses.isEmpty() && !statusproses.equals("null")) {
            holder.tStatusprosesSumas.setText(statusproses);
            holder.tStatusprosesSumas.setVisibility(View.VISIBLE);
        } else {
            holder.tStatusprosesSumas.setVisibility(View.GONE);
        }

        // Logs the text after the conditional above, so for a hidden label it can be the layout
        // default or an earlier row's rather than this item's status.
        Log.d("isistatusproses", holder.tStatusprosesSumas.getText().toString());

        // statusbaca is dereferenced here, so the model must supply a non-null read status; any
        // value other than exactly "Sudah Dibaca", including other casing, gets the unread badge
        // and the pressed text colour.
        if (statusbaca.equals("Sudah Dibaca")) {
            holder.tStatusbacaSumas.setBackground(drawableStatusBaca);

            holder.tStatusbacaSumas.setTextColor(this.context.getResources().getColor(R.color.white));
        }
        else {
            holder.tStatusbacaSumas.setBackground(drawableStatusBacaBelum);

            holder.tStatusbacaSumas.setTextColor(this.context.getResources().getColor(R.color.pressed));
        }

        // Putting the constant first makes a null status safe here: null, empty or "null" fall to
        // the else branch and get the cyan badge, though that label is already hidden. For example
        // "Belum Diproses" gets purple and "Sudah Diproses" gets cyan.
        if ("Belum Diproses".equals(statusproses)) {
            holder.tStatusprosesSumas.setBackground(drawableStatusProses);
        }
        else {
            holder.tStatusprosesSumas.setBackground(drawableStatusProsesSudah);
        }

        // sifat is dereferenced, so it must not be null. Matching is exact: "Rahasia" and any
        // label outside the four named ones, such as "segera" in lower case, fall through to the
        // rahasia badge.
        if (sifat.equals("Sangat Segera")) {
            holder.tSifatSumas.setBackground(drawableSifatSangatSegera);
        }
        else if (sifat.equals("Biasa")) {
            holder.tSifatSumas.setBackground(drawableSifatBiasa);
        }
        else if (sifat.equals("Penting")) {
            holder.tSifatSumas.setBackground(drawableSifatPenting);
        }
        else if (sifat.equals("Segera")) {
            holder.tSifatSumas.setBackground(drawableSifatSegera);
        }
        else {
            holder.tSifatSumas.setBackground(drawableSifatRahasia);
        }

        // A new listener is set on each bind, replacing the one left by the row's previous item;
        // it captures the position passed to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toDetailInbox = new Intent(context, DetailSuratMasuk.class);
                // The JSON travels as its string form under the key DATA, since a JSONObject is
                // not itself a type an Intent extra can hold.
                toDetailInbox.putExtra("DATA", getData(position).toString());
                context.startActivity(toDetailInbox);
            }
        });
    }

    /**
     * Copies thirteen fields of the item into a new JSONObject under snake_case keys that mirror
     * the getter names. A null value leaves its key out, as JSONObject.put removes the name when
     * given null. If a put throws JSONException, the trace is printed and the object comes back
     * with only the keys added before the failure.
     */
    private JSONObject getData(int position)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", suratMasukLists.get(position).getId());
            jsonObject.put("asal_surat", suratMasukLists.get(position).getAsal_surat());
            jsonObject.put("nama_konseptor", suratMasukLists.get(position).getNama_konseptor());
            jsonObject.put("bidang_konseptor", suratMasukLists.get(position).getBidang_konseptor());
            jsonObject.put("tgl_dibuat", suratMasukLists.get(position).getTgl_dibuat());
            jsonObject.put("nama_pengirim", suratMasukLists.get(position).getNama_pengirim());
            jsonObject.put("tgl_dikirim", suratMasukLists.get(position).getTgl_dikirim());
            jsonObject.put("perihal", suratMasukLists.get(position).getPerihal());
            jsonObject.put("id_sifat_surat", suratMasukLists.get(position).getId_sifat_surat());
            jsonObject.put("label_sifat_surat", suratMasukLists.get(position).getLabel_sifat_surat());
            jsonObject.put("status_dibaca", suratMasukLists.get(position).getStatus_dibaca());
            jsonObject.put("status_diproses", suratMasukLists.get(position).getStatus_diproses());
            jsonObject.put("batas_limit_waktu", suratMasukLists.get(position).getBatas_limit_waktu());
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int getItemCount() {
        // Tells RecyclerView how many rows to request; an empty list gives no rows.
        return suratMasukLists.size();
    }

    /**
     * Caches the seven TextViews of one row so binds skip findViewById; being a non-static inner
     * class, each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tNamaPengirimSumas, tAsalSumas, tPerihalSumas, tSifatSumas, tTglSumas, tStatusbacaSumas, tStatusprosesSumas;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tNamaPengirimSumas = itemView.findViewById(R.id.tvNamaPengirimSuratMasuk);
            this.tAsalSumas = itemView.findViewById(R.id.tvAsalSuratMasuk);
            this.tPerihalSumas = itemView.findViewById(R.id.tvPerihalSuratMasuk);
            this.tSifatSumas = itemView.findViewById(R.id.tvSifatSuratMasuk);
            this.tTglSumas = itemView.findViewById(R.id.tvTglSuratMasuk);
            this.tStatusbacaSumas = itemView.findViewById(R.id.tvStatusBacaSuratMasuk);
            this.tStatusprosesSumas = itemView.findViewById(R.id.tvStatusProsesSuratMasuk);
        }
    }

}
