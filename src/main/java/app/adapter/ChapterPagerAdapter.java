package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.settings.PermissionIntroFragment;

/**
 * Shows one page per list entry; each fragment gets its page value and the total page count.
 */
public class ChapterPagerAdapter extends FragmentPagerAdapter {

    private List<Integer> pages;

    public ChapterPagerAdapter(FragmentManager fm, int behavior, List<Integer> pages) {
        super(fm, behavior);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PermissionIntroFragment.newInstance(pages.get(position), getCount());
    }

}
