/*
 * Shop screen listing every sticker from the shared shop config, with a search box that filters
 * the list and native ads spliced in. buildAdapter requests one ad for every fifth position
 * starting at 2. It inserts loaded ads into the item list and refreshes the adapter once every
 * request has answered. Tapping a type 1 item opens the preview pager over the list; other items
 * go to the host's sticker listener. onBackPressed closes an open preview first and otherwise
 * removes this fragment.
 */
package app.filter.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import beautyroom.tattoo.body.R;

import app.ads.AdManager;
import app.ads.NativeAdCallback;
import editor.core.app.adapter.StickerAdapter;
import editor.core.app.helper.FragmentFinder;
import editor.core.app.model.StickerImpl;
import editor.common.app.util.AppConfig;
import editor.common.app.util.BitmapUtils;
import editor.common.app.widget.sticker.OnStickerClickListener;
import editor.common.app.widget.sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;

public class StickerShopFragment extends Fragment {
	public FragmentActivity hostActivity;
	public StickerAdapter freeAdapter;
	public RecyclerView downloadedList;
	/**
	 * Ad requests answered so far, with or without an ad; reaching pendingCount marks the last
	 * answer.
	 */
	public int loadedItems=0;
	/**
	 * Number of ad requests sent by buildAdapter.
	 */
	public int pendingCount = 0;
	/**
	 * Target index per request: 2, 7 and 12 for a list of 13 items.
	 */
	public List<Integer> pageMarkers;
	/**
	 * Ads actually inserted, passed to the adapter when the last request answers.
	 */
	public int loadedCount;
	public StickerAdapter stickerAdapter;
	public OnStickerClickListener listener;
	public ShopListener shopListener;

	public void setShopListener(ShopListener shopListener) {
		this.shopListener = shopListener;
	}

	/**
	 * Does nothing before the free adapter exists.
	 */
	public void notifyItemChangedAt(int position){
		if(freeAdapter!=null){
			freeAdapter.notifyItemChanged(position);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (OnStickerClickListener) context;
		} catch (ClassCastException ignored) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
		hostActivity = getActivity();
		// Keeps the soft keyboard hidden when the screen opens.
		hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		RecyclerView freeList = rootView.findViewById(R.id.rcv_shop_free_list);
		freeList.setNestedScrollingEnabled(false);
		RecyclerView premiumList = rootView.findViewById(R.id.rcv_shop_premium_list);
		premiumList.setNestedScrollingEnabled(false);
		RecyclerView downloadedStickerList = rootView.findViewById(R.id.rcv_shop_downloaded_list);
		downloadedStickerList.setNestedScrollingEnabled(false);
		// Only the free list gets an adapter. It receives a copy of the shop list, so inserting
		// ads leaves AppConfig's list unchanged.
		freeAdapter = buildAdapter(freeList, hostActivity, getAllStickers());
		((TextView)rootView.findViewById(R.id.tv_title)).setText("Sticker Shop");
		rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shopListener!=null){
					shopListener.onBack();
				}
			}
		});
		downloadedList = rootView.findViewById(R.id.rcv_shop_downloaded_list);
		// Hidden when no shop item has type 2; the check runs only once, when the view is built.
		if (getDownloadedStickers().size() <= 0) {
			downloadedList.setVisibility(View.GONE);
		}

		EditText edtSearch = rootView.findViewById(R.id.edt_sticker_shop_search);
		edtSearch.clearFocus();
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke refilters the free adapter with the whole current text.
				freeAdapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Only the search action is consumed, and it just hides the keyboard; other
				// actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					BitmapUtils.hideKeyboard(hostActivity);
					return true;
				}
				return false;
			}
		});
		return rootView;
	}

	// Shop stickers of type 2
	public final List<StickerItem> getDownloadedStickers() {
		// Requires AppConfig.shopConfig and its sticker list to be non-null.
		List<StickerItem> downloadedStickers = new ArrayList<>();
		List<StickerItem> stickers = AppConfig.shopConfig.getStickers();
		for (StickerItem item : stickers) {
			if (item.getType() == 2) {
				downloadedStickers.add(item);
			}
		}
		return downloadedStickers;
	}

	// Copy of all shop stickers
	public final List<StickerItem> getAllStickers() {
		List<StickerItem> stickerList = new ArrayList<>();
		List<StickerItem> stickers = AppConfig.shopConfig.getStickers();
		for (StickerItem item : stickers) {
			stickerList.add(item);
		}
		return stickerList;
	}


	public final StickerAdapter buildAdapter(final RecyclerView rcvList, Context context, final List<StickerItem> items) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		rcvList.setLayoutManager(layoutManager);
		// A snapshot taken before any ad is inserted, while items is the list that receives the
		// ads; the adapter gets both.
		final List<StickerItem> allStickers = new ArrayList<>();
		allStickers.addAll(items);
		loadedItems = 0;
		loadedCount = 0;
		pendingCount = 0;
		pageMarkers = new ArrayList<>();

		// A native ad is requested for every fifth position, starting at 2
		for (int i = 2; i < items.size(); i=i+5) {
			// For 12 items, i takes 2 and 7 (12 fails the bound), so two requests go out and
			// pendingCount ends at 2.
			pageMarkers.add(i);
			pendingCount++;
			// Answers may arrive in any order. Each one takes the marker matching how many have
			// answered so far, not the marker of its own request.
			AdManager.loadBannerFromConfig(hostActivity, new NativeAdCallback(){

				@Override
				public void onNoAd() {
					// An answer with no ad still counts, so the final refresh happens.
					loadedItems++;
					if(loadedItems >= pendingCount){
						if(stickerAdapter!=null){
							stickerAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onAdLoaded(Object object) {
					loadedItems++;
					if(object!=null){
						StickerItem nativeAdItem = new StickerImpl(object);
						nativeAdItem.setType(4);
						// Each insertion shifts later items by one: an ad at 2 moves the old item
						// 2 to 3 before the next ad goes to 7.
						items.add(pageMarkers.get(loadedItems - 1), nativeAdItem);
						loadedCount++;
					}
					// Only the last answer refreshes the adapter, and only then does the adapter
					// receive loadedCount.
					if(loadedItems >= pendingCount){
						if(stickerAdapter!=null){
							stickerAdapter.setLoadedCount(loadedCount);
							stickerAdapter.notifyDataSetChanged();
						}
					}
				}
			});

		}

		StickerAdapter.ItemClickListener stickerListener = new StickerAdapter.ItemClickListener() {
			@Override
			public void onItemClick(StickerItem sticker, List<StickerItem> items, int position) {
				// Chuyển tới màn preview
				if (sticker.getType() == 1) {
					// The preview gets the adapter's current list and the tapped index, with
					// isFree false.
					openPreview(items, position, false);
				} else if (listener != null) {
					listener.onStickerClick(sticker, position);
				}
			}
		};

		// Callbacks read stickerAdapter when they run, so answers after this assignment find it.
		// Any earlier answer skips its refresh through the null checks.
		stickerAdapter = new StickerAdapter(layoutManager, null, getActivity(), allStickers, items, getContext(), stickerListener);
		rcvList.setAdapter(stickerAdapter);
		return stickerAdapter;

	}

	public final void openPreview(List<StickerItem> items, int position, boolean isFree) {
		FragmentFinder.showPreview(hostActivity, R.id.fml_preview_thumb_fragment, items, position, isFree);
	}

	/**
	 * Returns false when it only closed an open preview and true when it removed itself; the
	 * keyboard is hidden in both cases.
	 */
	public boolean onBackPressed() {
		BitmapUtils.hideKeyboard(hostActivity);
		PreviewThumbnailFragment previewThumbnailFragment = FragmentFinder.findPreviewThumbnailFragment(getActivity());
		if (previewThumbnailFragment != null && previewThumbnailFragment.isVisible()) {
			previewThumbnailFragment.closePreview();
			return false;
		} else {
			FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.remove(this)
					.commitAllowingStateLoss();
			return true;
		}
	}

	public interface ShopListener {
		void onBack();
	}
}
