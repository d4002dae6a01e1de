/*
 * Builds a sticker picker with a horizontal strip of folder icons above a pager holding one
 * StickerListFragment per folder, and keeps the two in step. loadFrames first scans the downloaded
 * sticker directory, keeping folders with more than one file that pass validation and belong to
 * the shop list. It then appends each bundled assets folder. Each accepted folder adds a page and,
 * when an image is found, a header icon. Tapping a header, swiping the pager or calling
 * scrollToFrame moves both together, and downloaded folders that fail validation are deleted along
 * with their .dat file.
 */
package app.filter.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import beautyroom.tattoo.body.R;

import app.filter.editor.adapter.StickerHeaderAdapter;
import app.filter.editor.adapter.StickerPagerAdapter;
import app.filter.editor.listener.FrameSelectListener;
import editor.core.app.util.ActivityLauncher;
import editor.common.app.util.ActivityUtils;
import editor.common.app.util.AppConfig;
import editor.common.app.util.BitmapUtils;
import editor.common.app.widget.sticker.StickerItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerFrameFragment extends Fragment implements FrameSelectListener {
	public ViewPager pager;
	public StickerHeaderAdapter frameAdapter;
	public RecyclerView headerList;
	public StickerPagerAdapter pagerAdapter;
	/**
	 * Names of bundled folders under assets/stickers. Stays null if the listing fails, and
	 * loadFrames then adds no assets pages.
	 */
	public String[] stickerFolders;
	/**
	 * Header icons, rebuilt by loadFrames. frameAdapter is built with the earlier value and gets
	 * the new list through setItems.
	 */
	public List<StickerItem> stickers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sticker_frame, container, false);
		setupViews(rootView);
		return rootView;
	}

	public final void setupViews(View rootView){
		try {
			// Has to run before loadFrames, which appends these assets folders after the
			// downloaded ones.
			stickerFolders = getActivity().getAssets().list("stickers");
		} catch (IOException e) {
			e.printStackTrace();
			ActivityLauncher.showToast(getContext(), getString(R.string.not_load_sticker));
		}

		// Folder name taken from the arguments; the page holding that folder becomes the start
		// page.
		String selectedSticker = null;
		if(getArguments()!=null){
			selectedSticker = getArguments().getString("selectedSticker", null);
		}

		pager = (ViewPager) rootView.findViewById(R.id.vpg_fragment_sticker_frame);
		pager.getLayoutParams().height = ActivityUtils.getStickerHeight();
		pager.setBackgroundColor(Color.parseColor("#A4FFFFFF"));
		frameAdapter = new StickerHeaderAdapter(stickers, getActivity(), this);

		pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());

		// The returned start page is applied only at the end, through scrollToFrame, once the
		// header list has its adapter.
		int position = loadFrames(selectedSticker);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the header highlight in step when the user swipes.
				frameAdapter.setSelectedPosition(position);
			}
		});

		LinearLayout headerBar = (LinearLayout) rootView.findViewById(R.id.ll_sticker_header);
		headerBar.getLayoutParams().height = ActivityUtils.getHeaderHeight();

		headerList = (RecyclerView) rootView.findViewById(R.id.rcv_data);
		LinearLayoutManager frameLayoutManager = new LinearLayoutManager(getContext());
		frameLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		headerList.setLayoutManager(frameLayoutManager);
		headerList.setHasFixedSize(true);

		headerList.setAdapter(frameAdapter);

		scrollToFrame(position);
	}

	/**
	 * With no shop config or no sticker list, every folder is accepted. Otherwise only exact
	 * folder-name matches count: folder "animals" is kept only if some shop item has folder name
	 * "animals".
	 */
	public final boolean containsSticker(String fileName) {
		// Kiểm tra xem thư mục có thuộc list sticker tải về ko, ko thì bỏ qua
		if (AppConfig.shopConfig != null && AppConfig.shopConfig.getStickers() != null) {
			for (StickerItem item : AppConfig.shopConfig.getStickers()) {
				if (item.getFolderName().equals(fileName)) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Each "%20" becomes a space before comparing, so folder "my%20pack" matches the selection "my
	 * pack". A null selection never matches.
	 */
	public final boolean isSameFolder(String selectedSticker, String folderName){
		String decodeFolder = folderName.replaceAll("%20", " ");
		return (selectedSticker!=null && selectedSticker.equals(decodeFolder));
	}

	public int loadFrames(String selectedSticker) {
		int position = 0;
		stickers = new ArrayList<>();


		pagerAdapter.clear();
		// The pager is detached while pages are rebuilt and reattached at the end with the full
		// set.
		pager.setAdapter(null);

		String path = "/s/";
		File[] folders = BitmapUtils.getStickerDir(getActivity(), path, "").listFiles();

		for (int i = 0; i < folders.length; i++) {
			if (folders[i].isDirectory()) {
				if (!containsSticker(folders[i].getName())) {
					continue;
				}
				// Folders with one file or none are skipped without being deleted.
				if(folders[i].listFiles().length>1){
					if (BitmapUtils.isValidFolder(folders[i])) {
						pagerAdapter.addPage(StickerListFragment.newSdcardInstance(folders[i].getAbsolutePath()), folders[i].getName());
						if(isSameFolder(selectedSticker, folders[i].getName())){
							// The page just added is the last one, so the third accepted folder
							// gives position 2.
							position = pagerAdapter.getCount()-1;
						}

						if(folders[i].getAbsolutePath()!=null && !folders[i].getAbsolutePath().equals("")){

							if(folders[i].isDirectory()) {
								File[] listFile = folders[i].listFiles();
								if (listFile != null && listFile.length > 0) {
									// The first image of the folder is its header icon
									for (int j = 0; j < listFile.length; j++) {
										if(BitmapUtils.isImageFile(listFile[j].getName())) {
											stickers.add(new StickerItem(listFile[j].getAbsolutePath(), "", "", ""));
											break;
										}
									}
								}
							}
						}
					} else {
						// Xoá đi nếu ko đúng cấu trúc
						BitmapUtils.deleteDir(folders[i].getAbsolutePath());

						// The sibling file named after the folder path plus .dat is removed too,
						// e.g. .../s/pack together with .../s/pack.dat.
						File datFile = new File(folders[i].getAbsolutePath() + ".dat");
						if (datFile.exists()) {
							datFile.delete();
						}
					}
				}
			}
		}

		if (stickerFolders != null && stickerFolders.length > 0) {
			for (int i = 0; i < stickerFolders.length; i++) {
				try {
					String[] files = getActivity().getAssets().list("stickers/" + stickerFolders[i]);
					// The first listed file of each assets folder becomes its header icon, and -1
					// is the type used for bundled items.
					StickerItem item = new StickerItem(-1, "stickers/" + stickerFolders[i] + "/" + files[0]);
					stickers.add(item);
					pagerAdapter.addPage(StickerListFragment.newAssetsInstance(stickerFolders[i]));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		frameAdapter.setItems(stickers);
		// The adapter is set only after every page has been added, so the pager sees the full
		// count at once.
		pager.setAdapter(pagerAdapter);
		return position;
	}

	public void onRefreshStart() {

	}

	/**
	 * Called by the header adapter when an icon is tapped. The pager follows, and its page change
	 * listener then sets the same selection again.
	 */
	@Override
	public void onItemSelected(int position) {
		frameAdapter.setSelectedPosition(position);
		pager.setCurrentItem(position);
	}

	/**
	 * Looks the page up by the title given to addPage. A negative position leaves pager and header
	 * unchanged.
	 */
	public void selectSticker(String sticker){
		if(pagerAdapter!=null){
			int position = pagerAdapter.findPosition(sticker);
			if(position>=0){
				scrollToFrame(position);
			}
		}
	}

	public void refreshAll() {
		if(pagerAdapter!=null){
			pagerAdapter.notifyDataSetChanged();
		}
		if(frameAdapter!=null){
			frameAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each view is null-checked, so this can be called before setupViews has run.
	 */
	public void scrollToFrame(int position){
		if(pager != null){
			pager.setCurrentItem(position);
		}
		if(frameAdapter!=null){
			frameAdapter.setSelectedPosition(position);
		}
		if(headerList!=null){
			headerList.scrollToPosition(position);
		}
	}
}
