/*
 * A base fragment for one news page that adds up how far its RecyclerView has scrolled and reports
 * that offset, with the page index, to the NewsFragment found by class-name tag in the activity's
 * fragment manager. It also reports when scrolling stops, and it can animate the list to a given
 * offset. smoothScrollTo does nothing until setRecyclerView has supplied the list.
 */
package com.jalridex.pts.View;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalridex.pts.Fragment.NewsFragment;

public class NewsPageParentFragment extends Fragment{
    /**
     * Sum of the vertical scroll deltas; the scroll animation also overwrites it.
     */
    private int scrollOffset = 0;

    private RecyclerView recyclerView;
    private int pageIndex;

    public void setRecyclerView(RecyclerView recyclerView, int pageIndex){
        this.recyclerView = recyclerView;
        this.pageIndex = pageIndex;
        // Looked up once and captured by the listener; if no activity is attached yet it stays
        // null, and no scroll events are reported.
        NewsFragment newsFragment = getNewsFragment();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                if(isAdded() && newsFragment != null)
                    newsFragment.onScrollChanged(pageIndex, scrollOffset);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(isAdded() && newsFragment != null && newState == RecyclerView.SCROLL_STATE_IDLE){
                    newsFragment.onScrollIdle();
                }
            }
        });
    }

    public void smoothScrollTo(int offset){
        if(!isAdded() || recyclerView == null) return;
        // Animates only to a larger offset or back to the top: from 100, a target of 300 or 0
        // animates, while 50 is ignored.
        if(scrollOffset < offset || offset == 0){
            ValueAnimator animator = ValueAnimator.ofInt(scrollOffset, offset).setDuration(100);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollOffset = (int)animation.getAnimatedValue();
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -scrollOffset);
                    // Looked up on each frame, unlike the listener's captured copy.
                    NewsFragment parent = getNewsFragment();
                    if(parent != null) parent.onScrollChanged(pageIndex, scrollOffset);
                }
            });
            animator.start();
        }
    }

    /**
     * Null without an attached activity, before attach or after detach.
     */
    private NewsFragment getNewsFragment(){
        if (getActivity() == null) return null;
        return(
            (NewsFragment) getActivity().getSupportFragmentManager()
                            .findFragmentByTag(NewsFragment.class.getName())
        );
    }
}
