/*
 * Keeps pages and titles as two parallel lists indexed alike. clear and addPage always change both
 * lists together, so index i of one matches index i of the other.
 */
package app.filter.editor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The sticker pages, each with an optional title (the pack folder of a downloaded pack). */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> pages = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void clear() {
        pages.clear();
        titles.clear();
    }

    public void addPage(Fragment fragment, String title) {
        pages.add(fragment);
        titles.add(title);
    }

    public void addPage(Fragment fragment) {
        addPage(fragment, null);
    }

    /** The page with that title, or -1. */
    public int findPosition(String title) {
        // indexOf returns the first match, so findPosition(null) finds the first page added
        // without a title.
        return titles.indexOf(title);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager rebuild all pages on
        // notifyDataSetChanged, so a clear followed by new addPage calls shows the new pages.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
