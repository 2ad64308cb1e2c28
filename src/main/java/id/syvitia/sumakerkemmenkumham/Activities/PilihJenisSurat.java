/*
 * Shows three cards that open DistribusiSuratMasuk, DistribusiSuratkeluar and DistribusiLaporan on
 * top of this screen, and closes itself when the toolbar's up arrow is tapped. This screen stays
 * on the back stack, so Back from any of those screens returns here.
 */
package id.syvitia.sumakerkemmenkumham.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import id.syvitia.sumakerkemmenkumham.R;

public class PilihJenisSurat extends AppCompatActivity implements View.OnClickListener {
    private CardView cDistriSuratmasuk, cDistriSuratKeluar, cDistriLaporan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilih_jenis_surat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarPilihJenisSurat);
        setSupportActionBar(toolbar);
        // The action bar is checked for null before the up arrow is turned on; the toolbar set
        // just above is what provides it.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.master_color));
        // The first toolbar child is treated as the title view, so the asset font can be applied
        // to the title.
        TextView toolbarTitle = (TextView)toolbar.getChildAt(0);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Prototype.ttf");
        toolbarTitle.setTypeface(typeFace);
        setTitle("Pilih Jenis Surat");

        initialize();
    }

    private void initialize(){
        cDistriSuratmasuk = (CardView) findViewById(R.id.cvDistriSuratMasuk);
        cDistriSuratmasuk.setOnClickListener(this);
        cDistriSuratKeluar = (CardView) findViewById(R.id.cvDistriSuratKeluar);
        cDistriSuratKeluar.setOnClickListener(this);
        cDistriLaporan = (CardView) findViewById(R.id.cvDistriLaporan);
        cDistriLaporan.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow just finishes this screen, returning to whichever activity started it
        // instead of opening a declared parent.
        if (id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each tapped view matches at most one card, so only one screen starts per click even
        // though the checks are separate ifs.
        if (v == cDistriSuratmasuk){
            Intent toDistriSuratMasuk = new Intent(this, DistribusiSuratMasuk.class);
            startActivity(toDistriSuratMasuk);
        }
        if (v == cDistriSuratKeluar){
            Intent toDistriSuratkeluar = new Intent(this, DistribusiSuratkeluar.class);
            startActivity(toDistriSuratkeluar);
        }
        if (v == cDistriLaporan){
            Intent toDistriLap = new Intent(this, DistribusiLaporan.class);
            startActivity(toDistriLap);
        }
    }
}
