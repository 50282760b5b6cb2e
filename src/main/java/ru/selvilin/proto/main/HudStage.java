/*
 * Builds the HUD on a ScreenViewport. Stats and gold sit top-left, and a top-right column of
 * buttons opens the game menu and toggles the inventory, quests and map. The windows, their
 * controllers and the notifiers are also added here. The stage draws actors in the order they were
 * added, so the constructor order sets the layering, from the float text at the bottom to the game
 * menu on top. act handles keyboard shortcuts after the normal actor update. Escape closes the
 * topmost visible window among those listed in wins. The delegate is passed only to GameMenu.
 */
package ru.selvilin.proto.main;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import ru.selvilin.proto.ResourceManager;
import ru.selvilin.proto.ZimStage;
import ru.selvilin.proto.input.InputController;
import ru.selvilin.proto.main.stuff.DialogController;
import ru.selvilin.proto.main.stuff.MapController;
import ru.selvilin.proto.main.stuff.MessageNotifier;
import ru.selvilin.proto.main.stuff.QuestsController;
import ru.selvilin.proto.main.wins.ClosableWindow;
import ru.selvilin.proto.main.wins.DialogWin;
import ru.selvilin.proto.main.wins.DropsBar;
import ru.selvilin.proto.main.wins.FloatText;
import ru.selvilin.proto.main.wins.GameMenu;
import ru.selvilin.proto.main.wins.GoldBar;
import ru.selvilin.proto.main.wins.InventoryWin;
import ru.selvilin.proto.main.wins.MapWin;
import ru.selvilin.proto.main.wins.QuestsWin;
import ru.selvilin.proto.main.wins.StatsBar;

public class HudStage extends ZimStage {
    private InventoryWin inventoryWin;
    private QuestsWin questsWin;
    private MapController mapController;
    /**
     * Only windows that Escape may close; the game menu is not among them.
     */
    private Array<ClosableWindow> wins = new Array<ClosableWindow>();
    private GameMenu gameMenu;

    protected HudStage(Batch batch, GameHudDelegate delegate) {
        super(new ScreenViewport(), batch);

        // Both skins are looked up here, so they must already be loaded; MainScreen finishes
        // loading ItemsSkin just before building this stage.
        Skin hudSkin = ResourceManager.getSkin(ResourceManager.AssetType.HudSkin);
        Skin itemsSkin = ResourceManager.getSkin(ResourceManager.AssetType.ItemsSkin);

        FloatText floatText = new FloatText(hudSkin);
        addActor(floatText);

        /* left/top container */
        Table statsTable = new Table();
        Container<StatsBar> statsContainer = new Container<StatsBar>(new StatsBar(hudSkin)); //content
        statsTable.setFillParent(true); //parent's size
        statsContainer.size(220, 100); //content size
        statsTable.add(statsContainer).top().left().row();
        GoldBar goldBar = new GoldBar(hudSkin);
        statsTable.add(goldBar).left().row();
        // The empty growing cell takes up the remaining height and width, which pushes the stats
        // and gold rows into the top-left corner.
        statsTable.add().grow(); //row fill up with void actor
        addActor(statsTable);

        /* right corner container*/
        Table menuGroup = new Table();
        menuGroup.setFillParent(true); //container
        // Anchors the button column to the top-right corner with 20 pixels of padding.
        menuGroup.right().top().pad(20);
        addActor(menuGroup);
        /*menuButton*/
        Button menuButton = new Button(hudSkin, "menu");
        // These listeners read gameMenu and the window fields, some assigned further down. That
        // works because clicks can only arrive after the constructor has returned.
        menuButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameMenu.show();
            }
        });
        menuGroup.add(menuButton).row();
        /*inventoryButton*/
        Button btnInventory = new Button(hudSkin, "inventory");
        btnInventory.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                inventoryWin.revert(); //show/hide
            }
        });
        menuGroup.add(btnInventory).row();
        /*questsButton*/
        Button btnQuests = new Button(hudSkin, "quests");
        btnQuests.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                questsWin.revert(); //show/hide
            }
        });
        menuGroup.add(btnQuests).row();
        /*mapButton*/
        Button btnMap = new Button(hudSkin, "map");
        btnMap.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mapController.revert(); //show/hide
            }
        });
        menuGroup.add(btnMap);

        /* windows container */
        inventoryWin = new InventoryWin(hudSkin, itemsSkin);
        addActor(inventoryWin);
        DropsBar dropsBar = new DropsBar(itemsSkin);
        addActor(dropsBar);
        questsWin = new QuestsWin(hudSkin);
        addActor(questsWin);
        QuestsController questsController = new QuestsController(questsWin);
        addActor(questsController);
        DialogWin dialogWin = new DialogWin(hudSkin);
        addActor(dialogWin);
        DialogController dialogController = new DialogController(dialogWin);
        addActor(dialogController);
        MapWin mapWin = new MapWin(hudSkin);
        // The controller is added before its window, so mapWin is drawn above it.
        mapController = new MapController(mapWin);
        addActor(mapController);
        addActor(mapWin);
        {   /*the topmost opened window will be closed when hit 'ESC'*/
            // closeTopWindow compares z-indices among these, and all four are direct children of
            // the stage root, so their indices can be compared.
            wins.addAll(inventoryWin, questsWin, dialogWin, mapWin);
        }

        MessageNotifier messageNotifier = new MessageNotifier(hudSkin);
        addActor(messageNotifier);
        gameMenu = new GameMenu(hudSkin, delegate);
        addActor(gameMenu);
    }

    @Override
    public void act(float delta) {
        // Actors update first and shortcuts are handled after, on the same frame.
        super.act(delta);

        /* shortcuts */
        if(InputController.isInventoryJustPressed()){
            inventoryWin.revert();
        }
        if(InputController.isQuestJustPressed()){
            questsWin.revert();
        }
        if(InputController.isMapJustPressed()){
            mapController.revert();
        }
        if(InputController.isEscJustPressed()){
            closeTopWindow();
        }

    }

    /**
     * Among visible windows, the one with the highest z-index is closed; if none is visible,
     * nothing happens. With inventory and map both open, mapWin was added later and so is closed
     * first, unless a window's order has been changed since.
     */
    private void closeTopWindow() {
        ClosableWindow topWin = null;
        for(ClosableWindow win : wins){
            if(!win.isVisible()){
                continue;
            }
            if(topWin == null){
                topWin = win;
                continue;
            }
            if(win.getZIndex() > topWin.getZIndex()){
                topWin = win;
            }
        }
        if(topWin != null){
            topWin.winClose();
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Passing true centres the camera, so stage units match screen pixels with the origin at
        // the bottom-left.
        getViewport().update(width, height, true);
    }

    /**
     * MainGame implements this; gh_menu takes it back to the start menu.
     */
    public interface GameHudDelegate {
        void gh_menu();
    }
}
