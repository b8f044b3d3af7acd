package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.o_2;

import java.util.List;

import app.settings.PermissionIntroFragment;

/**
 * Shows one page per list entry; each fragment gets its chapter value and the total page count.
 */
public class ChapterPagerAdapter extends o_2 {

    private List<Integer> chapters;

    public ChapterPagerAdapter(FragmentManager fm, int behavior, List<Integer> chapters) {
        super(fm, behavior);
        this.chapters = chapters;
    }

    @Override
    public int c() {
        return chapters.size();
    }

    @Override
    public Fragment p(int position) {
        return PermissionIntroFragment.newInstance(chapters.get(position), c());
    }

}
