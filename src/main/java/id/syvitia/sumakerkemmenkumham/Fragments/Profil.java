/*
 * Shows a stored user profile. onCreateView inflates the layout, gives the title bar the master
 * colour and the Prototype.ttf asset font, and looks up the four detail labels and the round photo
 * view. Only after that does it call getDetailUser, which reads values saved in shared preferences
 * and writes them into those views. The only network work here is the photo load, which Picasso
 * runs on its own.
 */
package id.syvitia.sumakerkemmenkumham.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import id.syvitia.sumakerkemmenkumham.Data.URLConstant;
import id.syvitia.sumakerkemmenkumham.R;

public class Profil extends Fragment {

    View rootView;

    private FrameLayout frameTitle;
    private TextView lblTitle,lblUsername,lblGolongan,lblJabatan,lblUnitKerja;
    private CircularImageView circularImageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // container itself. rootView is kept so that the lookups below search this layout.
        rootView = inflater.inflate(R.layout.fragment_profil,container,false);

        frameTitle = (FrameLayout) rootView.findViewById(R.id.frameTitle);
        frameTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.master_color));

        lblTitle = (TextView) rootView.findViewById(R.id.lblTitle);
        // The font is loaded from the assets folder each time the view is created, so the file
        // name must match an asset exactly.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Prototype.ttf");
        lblTitle.setTypeface(typeface);
        lblTitle.setText("Profil");

        lblUsername= (TextView) rootView.findViewById(R.id.tvUsername);
        lblGolongan= (TextView) rootView.findViewById(R.id.tvGolongan);
        lblJabatan = (TextView) rootView.findViewById(R.id.tvJabatan);
        lblUnitKerja= (TextView) rootView.findViewById(R.id.tvUnitKerja);

        circularImageView = (CircularImageView) rootView.findViewById(R.id.imgProfil);

        // Must come after every findViewById above, because getDetailUser writes straight into
        // those fields.
        getDetailUser();

        return rootView;

    }

    /**
     * Fills the profile header from the values stored under URLConstant.PREF_DETAIL_USER. Any key
     * that is missing shows as an empty label.
     */
    private void getDetailUser(){
        SharedPreferences sharedPreferencesIn = getActivity().getSharedPreferences(URLConstant.PREF_DETAIL_USER, Context.MODE_PRIVATE);
        String nama = sharedPreferencesIn.getString("nama", "");
        String photo = sharedPreferencesIn.getString("photo", "");
        String gol = sharedPreferencesIn.getString("golongan", "");
        String jabatan = sharedPreferencesIn.getString("jabatan", "");
        String unitkerja = sharedPreferencesIn.getString("unitkerja", "");

        String fixFoto = photo.replace("http://", "https://");

        Log.d("urlFoto", fixFoto);

        // Picasso refuses an empty path; without a photo (null) it shows the placeholder alone.
        Picasso.with(getActivity()).
                load(fixFoto.isEmpty() ? null : fixFoto).
                placeholder(R.drawable.progress_animation).
                into(circularImageView);

        lblUsername.setText(nama);
        lblGolongan.setText(gol);
        lblJabatan.setText(jabatan);
        lblUnitKerja.setText(unitkerja);
    }



}
