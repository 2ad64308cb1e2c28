/*
 * Hosts two fragments in frameMain and swaps them from the bottom navigation: the profile item
 * shows Profil, and any other item shows Surat. Each selection replaces the fragment with a new
 * instance, so the previous one's state is not kept, and returning true marks the item as
 * selected.
 */
package id.syvitia.sumakerkemmenkumham;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import id.syvitia.sumakerkemmenkumham.Fragments.Profil;
import id.syvitia.sumakerkemmenkumham.Fragments.Surat;

/**
 * Home screen: the inbox (Surat) first, and the profile (Profil) from the bottom navigation. Each
 * fragment draws its own title frame.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigationMain);
        navigation.setOnNavigationItemSelectedListener(this);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // already in the frame.
        if (savedInstanceState == null) {
            showFragment(new Surat());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.navigationProfil) {
            showFragment(new Profil());
        } else {
            showFragment(new Surat());
        }
        return true;
    }

    private void showFragment(Fragment fragment) {
        // replace without addToBackStack, so back leaves the activity instead of stepping through
        // earlier tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameMain, fragment).commit();
    }
}
