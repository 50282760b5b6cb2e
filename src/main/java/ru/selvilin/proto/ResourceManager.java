/*
 * Static wrapper over one libGDX AssetManager, with each asset's path and class kept in the
 * AssetType enum. init must run first, after ZimGame is set, and it queues the HUD skin. Loads are
 * only queued until finishLoading, and the getters need the asset fully loaded. On game disposal
 * the skin is unloaded and the manager disposed.
 */
package ru.selvilin.proto;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class ResourceManager {
    public enum AssetType {
        EarthAtlas("terrain/earth.atlas", TextureAtlas.class),
        ObjectsAtlas("terrain/objects.atlas", TextureAtlas.class),
        ItemsAtlas("items/items.atlas", TextureAtlas.class),
        EntitiesAtlas("entities/entities.atlas", TextureAtlas.class),
        EffectsAtlas("effects.atlas", TextureAtlas.class),
        HudSkin("hud/hud.json", Skin.class),
        ItemsSkin("items/items.json", Skin.class);

        private final String fileName;
        private final Class<?> assetType;

        AssetType(String fileName, Class<?> assetType) {
            this.fileName = fileName;
            this.assetType = assetType;
        }
    }

    private AssetManager assetManager;
    private static ResourceManager instance;

    public static void init() {
        instance = new ResourceManager();
        instance.assetManager = new AssetManager();
        loadAsset(AssetType.HudSkin);

        // The anonymous notificator subscribes itself to ZimGame in its constructor, so no
        // reference needs keeping.
        new ZimGame.GameNotificator() {
            @Override
            public void gotNotification(ZimGame.GameEvent event) {
                if (event != ZimGame.GameEvent.GameDidDispose) {
                    return;
                }

                unloadAsset(AssetType.HudSkin);

                instance.assetManager.dispose();
                instance.assetManager = null;
                instance = null;
            }
        };
    }

    private ResourceManager() {}

    /**
     * Only queues the load; the asset is usable after finishLoading.
     */
    public static void loadAsset(AssetType assetType) {
        instance.assetManager.load(assetType.fileName, assetType.assetType);
    }

    public static void unloadAsset(AssetType assetType) {
        instance.assetManager.unload(assetType.fileName);
    }

    public static void finishLoading() {
        instance.assetManager.finishLoading();
    }

    /**
     * AssetManager.get throws if the file has not finished loading.
     */
    public static TextureAtlas getTextureAtlas(AssetType assetType) {
        return instance.assetManager.get(assetType.fileName, TextureAtlas.class);
    }

    public static Skin getSkin(AssetType assetType) {
        return instance.assetManager.get(assetType.fileName, Skin.class);
    }
}
