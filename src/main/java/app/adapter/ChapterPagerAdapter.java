package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.settings.PermissionIntroFragment;

/**
 * Shows one page per list entry; each fragment gets its chapter value and the total page count.
 */
public class ChapterPagerAdapter extends FragmentPagerAdapter {

    private List<Integer> chapters;

    public ChapterPagerAdapter(FragmentManager fm, int behavior, List<Integer> chapters) {
        super(fm, behavior);
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PermissionIntroFragment.newInstance(chapters.get(position), getCount());
    }

}
