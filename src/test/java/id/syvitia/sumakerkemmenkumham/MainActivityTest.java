/*
 * Checks the home screen's bottom navigation, which swaps fragments in frameMain. The inbox
 * fragment shows first; the profile then shows the user's details and photo, and going back
 * reloads the inbox list. A second case removes the stored photo before home opens and checks that
 * the profile still fills its text.
 */
package id.syvitia.sumakerkemmenkumham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomNavigationView;
import android.widget.ImageView;

import id.syvitia.sumakerkemmenkumham.Activities.LoginActivity;
import id.syvitia.sumakerkemmenkumham.Fragments.Profil;
import id.syvitia.sumakerkemmenkumham.Fragments.Surat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PortalTestCase {

    @Test
    public void homeShowsTheInboxAndSwitchesToTheProfileAndBack() {
        MainActivity home = home("andi", "andi123").get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frameMain) instanceof Surat);
        BottomNavigationView navigation = home.findViewById(R.id.navigationMain);

        // Selecting the profile item replaces Surat with Profil; settle lets the fragment
        // transaction run before the fragment is looked up.
        navigation.setSelectedItemId(R.id.navigationProfil);
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frameMain) instanceof Profil);
        assertEquals("Andi Pratama", text(home, R.id.tvUsername));
        assertEquals("III/c", text(home, R.id.tvGolongan));
        assertEquals("Kepala Seksi Persuratan", text(home, R.id.tvJabatan));
        assertEquals("Sekretariat Jenderal", text(home, R.id.tvUnitKerja));
        ImageView photo = home.findViewById(R.id.imgProfil);
        // The photo arrives asynchronously, so the test waits for a bitmap drawable before reading
        // a pixel from it.
        waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFF1E88E5, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(48, 48)); // stubs/foto/andi.png

        navigation.setSelectedItemId(R.id.navigationSurat);
        // Coming back, the test waits until all 30 inbox rows are there again.
        waitFor("the inbox again", () -> rows(home, R.id.rvSuratMasuk) == 30);
        assertEquals("Surat Masuk", text(home, R.id.lblTitleSurat));
    }

    @Test
    public void aProfileWithoutAStoredPhotoShowsTheDetails() {
        LoginActivity login = session("citra", "a");
        // The photo key is removed after login stored it and before the home screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefdetailuser", Context.MODE_PRIVATE)
                .edit().remove("photo").commit();
        MainActivity home = next(login, MainActivity.class).get();
        ((BottomNavigationView) home.findViewById(R.id.navigationMain)).setSelectedItemId(R.id.navigationProfil);
        settle();
        assertEquals("Citra Lestari", text(home, R.id.tvUsername));
    }
}
