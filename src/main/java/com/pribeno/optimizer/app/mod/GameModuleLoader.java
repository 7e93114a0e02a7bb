/*
 * Lazily created singleton whose games list starts empty and is replaced only by a successful
 * loadGames; getGames returns whatever list the field holds at that moment. A failed load keeps
 * the previous list and posts nothing. That covers a missing or unsuccessful container or bad
 * JSON, so GameLoadedEvent listeners hear only of successful replacements.
 */
package com.pribeno.optimizer.app.mod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.pribeno.optimizer.util.JsonUtils;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the promoted games of the game center. The list comes from the remote-config container
 * (key "game_center_list", a JSON array that JsonUtils parses) and is loaded on the main looper, so
 * a caller that registers on EventBus right after asking for the load still gets GameLoadedEvent.
 */
public class GameModuleLoader {

    private static final String TAG = "GameModuleLoader";
    private static final String KEY_GAMES = "game_center_list";
    private static GameModuleLoader instance;

    private List<PromoItem> games = new ArrayList<>();

    /**
     * synchronized so two first calls on different threads cannot create two instances.
     */
    public static synchronized GameModuleLoader getInstance() {
        if (instance == null) {
            instance = new GameModuleLoader();
        }
        return instance;
    }

    public List<PromoItem> getGames() {
        return games;
    }

    public void loadGames(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ContainerHolder holder = ConfContainerHolderSingleton.getContainerHolder();
                // Any of these means remote config is not ready; the load simply ends and is not
                // retried here.
                if (holder == null || !holder.getStatus().isSuccess() || holder.getContainer() == null) {
                    return;
                }
                try {
                    // The field is replaced, not filled, so lists handed out earlier by getGames
                    // keep their old contents.
                    games = JsonUtils.parseJson(holder.getContainer().getString(KEY_GAMES));
                } catch (JSONException e) {
                    Logger.e(TAG, "bad game list: " + e.getMessage());
                    return;
                }
                EventBus.getDefault().post(new GameLoadedEvent());
            }
        });
    }

    /**
     * Empty marker; subscribers read the new list through getGames.
     */
    public static class GameLoadedEvent {
    }

    /**
     * Plain mutable holder for one promoted game; no field is checked, so any may be null.
     */
    public static class PromoItem {
        private String cta;
        private String description;
        private String coverUrl;
        private String title;
        private String iconUrl;
        private String packageName;

        public String getCta() {
            return cta;
        }

        public void setCta(String cta) {
            this.cta = cta;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
