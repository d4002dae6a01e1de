/*
 * Hosts the sticker shop fragment and turns its sticker callbacks into this activity's result. One
 * Intent, result, gathers extras across callbacks. A download marks the item's row changed and
 * sets RESULT_OK without closing, so that result still stands after a later back press. Choosing a
 * sticker sets its folder and closes. Back is first offered to the fragment.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import beautyroom.tattoo.body.R;

import app.filter.ui.StickerShopFragment;

import editor.common.app.widget.sticker.OnStickerClickListener;
import editor.common.app.widget.sticker.StickerItem;
import editor.core.app.helper.FragmentFinder;

/**
 * Hosts the sticker shop for the editor. Its result is RESULT_OK with is_download_completed once
 * a pack was downloaded, and is_use_sticker, the pack's folder, for a downloaded pack chosen.
 */
public class ShopActivity extends FragmentActivity implements OnStickerClickListener {
    /**
     * Shared by both callbacks, so a pick after a download still carries is_download_completed,
     * with is_use_sticker overwritten by the last item.
     */
    public Intent result = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        FragmentFinder.addStickerShopFragment(this, R.id.fml_main_sticker_shop_fragment, new StickerShopFragment.ShopListener() {
            @Override
            public void onBack() {
                finish();
            }
        });
    }

    @Override
    public void onStickerClick(StickerItem item, int position) {
        result.putExtra("is_use_sticker", item.getFolderName());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onStickerDownloaded(StickerItem item, int position) {
        StickerShopFragment fragment = FragmentFinder.findStickerShopFragment(this);
        if (fragment != null) {
            fragment.notifyItemChangedAt(position);
        }
        result.putExtra("is_download_completed", true);
        result.putExtra("is_use_sticker", item.getFolderName());
        setResult(RESULT_OK, result);
    }

    @Override
    public void onBackPressed() {
        StickerShopFragment fragment = FragmentFinder.findStickerShopFragment(this);
        // Finishes when no fragment is attached or when its onBackPressed returns true; on false
        // the activity stays open.
        if (fragment == null || fragment.onBackPressed()) {
            finish();
        }
    }
}
