/*
 * Shows the shop stickers as a swipeable pager with left and right arrows and decides what a tap
 * on each page does. A tapped item of type 1 is downloaded through the downloader in one of three
 * ways. If it is premium and the device has premium, it downloads directly. If it is premium and
 * the device does not, a buy dialog opens instead. Otherwise it downloads after a rewarded ad, or
 * at once with an interstitial after it succeeds when no ad is ready. Taps on items of any other
 * type go to the host's sticker listener. setStickers must be called before the view is created,
 * and pendingSticker and pendingPosition carry the tapped item from the ad-shown callback to the
 * reward callback registered in onCreateView.
 */
package app.filter.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import beautyroom.tattoo.body.R;

import com.garreza.photo.widgets.PreviewViewPager;

import app.filter.editor.adapter.StickerThumbnailAdapter;
import editor.common.app.helper.DeviceUtils;
import editor.core.app.helper.FragmentFinder;
import app.filter.editor.helper.StickerDownloader;
import app.ads.AdManager;
import app.ads.InterstitialCallback;
import editor.common.app.widget.sticker.OnStickerClickListener;
import editor.common.app.widget.sticker.StickerItem;

import java.util.List;

public class PreviewThumbnailFragment extends Fragment {

    /**
     * Handed as-is to the thumbnail adapter in onCreateView, so it must be set through setStickers
     * before the view is built.
     */
    public List<StickerItem> stickers;
    public StickerThumbnailAdapter thumbnailAdapter;
    public StickerDownloader downloader;
    public FragmentActivity hostActivity;
    public OnStickerClickListener listener;
    public PreviewViewPager viewPager;
    public boolean isFrame;
    /**
     * One helper per fragment. The reward callback registered on it in onCreateView reads the
     * pending fields that onAdShown fills.
     */
    public AdManager rewardedAdHelper = new AdManager();
    /**
     * Set in onAdShown and read when the reward result arrives; null until an ad has been shown.
     */
    public StickerItem pendingSticker;
    public int pendingPosition;

    /**
     * Both arguments are read back in onCreateView: position picks the first page, and is_frame
     * goes to the adapter and to each download.
     */
    public static PreviewThumbnailFragment newInstance(int position, boolean isFrame) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("is_frame", isFrame);
        PreviewThumbnailFragment frag = new PreviewThumbnailFragment();
        frag.setArguments(args);
        return frag;
    }

    public void setStickers(List<StickerItem> stickers){
        this.stickers = stickers;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnStickerClickListener leaves listener null. Every use
        // checks for null, so taps on non type 1 items and download notices are then dropped.
        try {
            listener = (OnStickerClickListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_preview_thumbnail,
                container, false);
        hostActivity = getActivity();
        // The is_frame read below has no null check, so instances should be built through
        // newInstance.
        final int position = getArguments() != null ? getArguments().getInt("position") : 0;
        downloader = new StickerDownloader(getActivity());
        isFrame = getArguments().getBoolean("is_frame", false);
        // Read once when the view is built. After a purchase made in the premium dialog,
        // refreshThumbnails is what updates the pages.
        boolean isPremium = DeviceUtils.isPremium(hostActivity);
        thumbnailAdapter = new StickerThumbnailAdapter(getActivity(), stickers, isFrame,
                getString(R.string.upgrade_premium), isPremium);
        thumbnailAdapter.setClickListener(new PreviewClickListener());

        // The flag tells whether the full ad was watched. On true, the item stashed by onAdShown
        // is downloaded with no follow-up interstitial; on false, a toast asks the user to watch
        // to the end.
        rewardedAdHelper.registerRewardCallback(getActivity(), rewardEarned -> {
            if (rewardEarned) {
                if (pendingSticker != null) {
                    useSticker(pendingSticker, pendingPosition, false);
                }
            } else {
                Toast.makeText(hostActivity, getString(R.string.watch_entire_video), Toast.LENGTH_SHORT).show();
            }
        });

        // Both arrow listeners read viewPager only when clicked, which is after it is assigned
        // below. Left stops at page 0 and right at the adapter's last page: with 5 pages, right
        // does nothing on page 4.
        final View arrowLeft = rootView.findViewById(R.id.imv_preview_arrow_left);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem()>0){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
                }
            }
        });
        final View arrowRight = rootView.findViewById(R.id.imv_preview_arrow_right);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem()<thumbnailAdapter.getCount()-1){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                }
            }
        });

        viewPager = (PreviewViewPager) rootView.findViewById(R.id.vpg_preview_img);
        // Keeps up to three pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(thumbnailAdapter);
        viewPager.setCurrentItem(position);
        // The page change listener is added only after the first setCurrentItem, so the arrows for
        // the starting page are set by hand here.
        updateArrows(position, arrowLeft, arrowRight);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateArrows(position, arrowLeft, arrowRight);
            }
        });
        return rootView;
    }

    /**
     * INVISIBLE keeps each arrow's space in the layout. With a single page, position 0 is also
     * getCount() - 1, so both arrows are hidden.
     */
    public final void updateArrows(int position, View arrowLeft, View arrowRight){
        if(position == 0){
            arrowLeft.setVisibility(View.INVISIBLE);
        }else {
            arrowLeft.setVisibility(View.VISIBLE);
        }
        if(position == thumbnailAdapter.getCount() - 1){
            arrowRight.setVisibility(View.INVISIBLE);
        }else {
            arrowRight.setVisibility(View.VISIBLE);
        }
    }

    public class PreviewClickListener implements
            StickerThumbnailAdapter.ThumbnailClickListener {
        @Override
        public void onCloseClick(View v) {
            closePreview();
        }

        @Override
        public void onStickerClick(View v, final StickerItem sticker,
                                   final int position) {
            // Only type 1 items go through the download paths here; any other type is passed to
            // the host listener unchanged.
            if (sticker.getType() == 1) {
                if (sticker.isPremium()) {
                    // Nếu đã cài premium thì tải xuống và sử dụng
                    if(DeviceUtils.isPremium(hostActivity)){
                        // false means no interstitial after the download succeeds.
                        useSticker(sticker, position, false);
                    }
                    // Ko thì hiển thị dialog mua premium
                    else {
                        // The dialog is placed in the fml_preview_buy_premium_dialog container of
                        // the host activity.
                        FragmentFinder.showPremiumDialog(hostActivity,
                                R.id.fml_preview_buy_premium_dialog, false,
                                new ToolFragment.PremiumDialogListener() {
                                    @Override
                                    public void onClose() {
                                        // Nếu mua thành công thì load lại thumbnail
                                        if(DeviceUtils.isPremium(hostActivity)){
                                            refreshThumbnails();
                                        }
                                    }
                                });
                    }
                } else {
                    // onAdShown stashes the item so the reward callback can download it once the
                    // reward arrives. When no ad is ready, the item downloads at once and an
                    // interstitial follows its success.
                    rewardedAdHelper.showRewardedAdWithCallback(hostActivity, new InterstitialCallback() {
                        @Override
                        public void onAdShown() {
                            pendingSticker = sticker;
                            pendingPosition = position;
                        }

                        @Override
                        public void onAdNotReady() {
                            useSticker(sticker, position, true);
                        }
                    });
                }
            } else if (listener != null) {
                listener.onStickerClick(sticker, position);
            }
        }
    }

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public final void refreshThumbnails() {
        if (thumbnailAdapter != null) {
            thumbnailAdapter.setRefreshing(true);
            thumbnailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On success, the host is told, the item is marked type 2 and the visible page's download text
     * is relabelled. useAfterDownloaded adds an interstitial after success. Start and error are
     * ignored, so a failed download leaves the page as it was.
     */
    public final void useSticker(final StickerItem sticker, final int position, final boolean useAfterDownloaded) {
        StickerDownloader.DownloadCallback callback = new StickerDownloader.DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> stickers) {
                if (listener != null) {
                    listener.onStickerDownloaded(sticker, position);
                }
                // The shared item object is changed in place, so a later tap on it skips the type
                // 1 branch and goes to the host listener.
                sticker.setType(2);
                // Pages are found by the tag "preview" + position, for example preview3 for page
                // 3. If that page is not attached, the lookup returns null and only the item type
                // changes.
                View view = viewPager.findViewWithTag("preview" + position);
                if (view != null) {
                    TextView txtDownload = (TextView) view.findViewById(R.id.txt_preview_download);
                    if(txtDownload != null){
                        txtDownload.setText("USE");
                    }
                }
                if(useAfterDownloaded){
                    AdManager.showInterstitial(hostActivity, null);
                }
            }

            @Override
            public void onError() {
            }
        };

        // The folder name fills both of the downloader's name parameters.
        downloader.download(hostActivity, sticker.getUrl(), sticker.getThumbnailUrl(),
                sticker.getFolderName(), sticker.getFolderName(), callback, isFrame);
    }

    /**
     * When the tool fragment is visible, its onBackPressed does the closing; otherwise this
     * fragment removes itself. commitAllowingStateLoss lets the removal run even after the
     * activity state is saved, and the removal is then not kept on restore.
     */
    public void closePreview() {
        ToolFragment toolFragment = FragmentFinder.findToolFragment(getActivity());
        if (toolFragment != null && toolFragment.isVisible()) {
            toolFragment.onBackPressed();
        } else {
            FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }
}
