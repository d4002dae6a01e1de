/*
 * Keeps the running Application in a static field and, at start, loads the sticker shop's pack
 * list from the network. The list is parsed on a background thread into a new ShopConfig. Only the
 * finished object is handed to the main thread, where AppConfig's static fields are set and a
 * broadcast announces it. Readers on the main thread therefore see either no config or a complete
 * one.
 */
package com.garreza.photo.app;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import beautyroom.tattoo.body.R;

import app.filter.editor.helper.StickerDownloader;

import editor.common.app.util.AppConfig;
import editor.common.app.util.BitmapUtils;
import editor.common.app.widget.sticker.StickerItem;
import editor.shared.common.media.receiver.ShareReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class AppController extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the Application is created.
     */
    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        loadShopConfig();
    }

    /**
     * Fetches the shop config from the shop_config_url setting off the main thread. On the main
     * thread it then fills AppConfig and sends the broadcast that ShareReceiver waits for. A failed
     * load leaves AppConfig unset, so the shop asks the user to wait.
     */
    public void loadShopConfig() {
        final String url = getString(R.string.shop_config_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure from here on reaches the empty catch and drops the whole list.
                    // That covers the network, bad JSON, and any pack missing folder, zip or
                    // thumbnail.
                    JSONObject json = new JSONObject(new String(new StickerDownloader(instance).fetch(url), StandardCharsets.UTF_8));
                    final AppConfig.ShopConfig config = new AppConfig.ShopConfig(url);
                    JSONArray packs = json.getJSONArray("stickers");
                    for (int i = 0; i < packs.length(); i++) {
                        JSONObject pack = packs.getJSONObject(i);
                        String folder = pack.getString("folder");
                        StickerItem item = new StickerItem(folder, pack.getString("zip"), pack.getString("thumbnail"), folder);
                        item.premium = pack.optBoolean("premium");
                        // A pack whose folder already holds at least one file is given type 2;
                        // list() returns null when the folder does not exist.
                        String[] files = new File(BitmapUtils.getStickerDir(instance, "/s/", ""), folder).list();
                        if (files != null && files.length > 0) {
                            item.setType(2);
                        }
                        config.stickers.add(item);
                    }
                    // optInt gives 0 when update is missing, just as optBoolean gives false for a
                    // missing premium.
                    final int update = json.optInt("update");
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig.shopConfig = config;
                            AppConfig.launchState = update;
                            sendBroadcast(new Intent(ShareReceiver.ACTION).addCategory(Intent.CATEGORY_DEFAULT));
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
