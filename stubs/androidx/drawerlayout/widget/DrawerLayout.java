// Stand-in for androidx.drawerlayout's DrawerLayout: only holds the DrawerListener callback interface.
package androidx.drawerlayout.widget;

import android.view.View;

/**
 * Not a View here, unlike androidx's DrawerLayout.
 */
public class DrawerLayout {
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }
}
