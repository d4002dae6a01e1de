/*
 * Shows one folder's stickers in a five-column grid, with taps going to the host's
 * OnStickerClickListener, or nowhere when the host does not implement it. Instances from
 * newSdcardInstance list the image files of a folder on storage in sorted order. Those from
 * newAssetsInstance list every file under assets/stickers/ plus the given name. loadStickers
 * overrides the base hook and fills the layout named by getLayoutResId.
 */
package app.filter.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import beautyroom.tattoo.body.R;

import app.filter.editor.adapter.StickerListAdapter;
import app.filter.editor.base.BaseStickerFragment;
import editor.common.app.util.ActivityUtils;
import editor.common.app.util.BitmapUtils;
import editor.common.app.widget.sticker.OnStickerClickListener;
import editor.common.app.widget.sticker.StickerItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerListFragment extends BaseStickerFragment {
	public RecyclerView listView;
	public StickerListAdapter adapter;

	public OnStickerClickListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (OnStickerClickListener) context;
		} catch (ClassCastException e) {
		}
	}

	public static StickerListFragment newAssetsInstance(String path) {
		Bundle args = new Bundle();
		args.putString("assets", path);
		StickerListFragment fragment = new StickerListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static StickerListFragment newSdcardInstance(String path) {
		Bundle args = new Bundle();
		args.putString("sdcard", path);
		StickerListFragment fragment = new StickerListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void loadStickers(View rootView) {
		// The sdcard argument wins whenever it is non-empty; only otherwise is the assets name
		// used.
		String assets = getArguments().getString("assets");
		String sdcard = getArguments().getString("sdcard");
		List<StickerItem> items = new ArrayList<>();
		if (sdcard != null && !sdcard.equals("")) {
			final File folderFile = new File(sdcard);
			if (folderFile.isDirectory()) {
				File[] listFile = folderFile.listFiles();
				if (listFile != null && listFile.length > 0) {
					// File sorts by path, so within one folder the grid follows file-name order.
					Arrays.sort(listFile);
					for (int i = 0; i < listFile.length; i++) {
						if(BitmapUtils.isImageFile(listFile[i].getName())){
							items.add(new StickerItem(listFile[i].getAbsolutePath(), "", "", ""));
						}
					}
				}
			}
		} else {
			// A failed assets listing is logged and leaves the grid empty.
			String[] files = new String[0];
			try {
				files = getActivity().getAssets().list("stickers/" + assets);
				for (String file : files) {
					// Unlike storage files, assets files are not filtered by isImageFile.
					items.add(new StickerItem(-1, "stickers/" + assets + "/" + file));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		adapter = new StickerListAdapter(items, context, listener);

		listView = (RecyclerView) rootView.findViewById(R.id.rcv_data);
		listView.getLayoutParams().height = ActivityUtils.getStickerHeight();
		// A vertical grid of five columns; the list height is fixed to the shared sticker height.
		LinearLayoutManager layoutManager = new GridLayoutManager(context, 5);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(layoutManager);
		listView.setHasFixedSize(true);
		listView.setAdapter(adapter);
	}

	@Override
	public void onLoadStart() {

	}

	@Override
	public void onLoadEnd() {
	}

	@Override
	public int getLayoutResId() {
		return R.layout.layout_list_frame;
	}

}
