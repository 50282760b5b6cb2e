package ru.selvilin.proto.main.wins;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.proto.entities.Hero;
import ru.selvilin.proto.entities.HeroObservator;
import ru.selvilin.proto.entities.inventory.Item;
import ru.selvilin.proto.main.stuff.ItemsCatalog;
import ru.selvilin.proto.main.terrain.ChunksController;
import ru.selvilin.proto.main.terrain.TerrainData;
import ru.selvilin.proto.utils.CellAddress;

/*
 * Here we show the items we catch
 *
 */
public class DropsBar extends Table implements HeroObservator.HeroObserver, Disposable, Slot.SlotDelegate {

    /**
     * Shows what lies in the hero's cell: a real item on the ground, or a "fantom" item for a
     * terrain object that can be picked.
     */
    private Slot slot;
    /**
     * A pooled address that this bar owns, freed in dispose(). It holds the hero cell from the
     * last PositionChanged event.
     */
    private CellAddress heroPositionCache = CellAddress.obtain();

    public DropsBar( Skin skin) {
        super();
        setFillParent(true);
        right().bottom().pad(20);
        // TODO add Hero.itemsWaitingPicking  (because many items can be dropped in one plase)
        // So when we move away, we don't reset all items texture directly
        HeroObservator.addListener(this);
        this.slot = new Slot(skin, this, /*centralCircle*/false);
        add(this.slot);
    }

    private void setItemInSlot(Item item) {
        slot.setItem(item);
        setVisible(true);
    }

    private void setFantomItem(ItemsCatalog.ItemType item) {
        slot.setFantomItem(item);
        setVisible(true);
    }

    private void clearSlot() {
        slot.clearSlot();
        setVisible(false);
    }

    @Override
    public void gotHeroEvent(HeroObservator.HeroEvent event, Object data) {
        if (event == HeroObservator.HeroEvent.PositionChanged) {
            // Copies the event data, so the bar doesn't keep the caller's address.
            heroPositionCache.set((CellAddress) data);
            updateContent(heroPositionCache.x, heroPositionCache.y);
        }
    }

    @Override
    public void SlotClicked(Slot slot) {
        if (!Hero.canPickItem()) {
            // Hero is not ready to pick. Wait some time.
            return;
        }

        Item itemToPick = null;
        // A fantom item is only a terrain object. Removing the object and then creating an item or
        // gold turns it into a real pickup.
        if (slot.isFantom()) {
            // We have just a fantom item so far. Create here some real item.

            TerrainData.removeObject( heroPositionCache );
            ItemsCatalog.ItemType itemType = slot.getFantomItem();
            if (itemType.isGold()) {
                // Gold goes straight to the bar's counter and is not added to the inventory.
                GoldBar.addGold(1);  // make it later better, TODO depending on item
            } else {
                itemToPick = Item.obtain(itemType, heroPositionCache);
            }
        } else {
            itemToPick = slot.getItem();
            // A lying item is taken off the chunk before the hero gets it.
            ChunksController.removeItem(itemToPick);
        }
        // Refreshed after the removal, so the slot shows what is left in the cell or hides.
        updateContent(heroPositionCache.x, heroPositionCache.y);

        // Add it to the inventory
        if (itemToPick != null)
            Hero.pickItem( itemToPick );
    }

    private void updateContent(int x, int y) {
        // A lying item comes first. A terrain object is shown only when no item lies in the cell.
        if (TerrainData.hasLyingItem(x, y)) {
            setItemInSlot( ChunksController.getItem(x, y) );
        }
        else {  // TODO THINK maybe wee don't need this last case later

            if (TerrainData.hasObjectItem(x, y))
                setFantomItem(TerrainData.getObjectItem(x, y));
            else
                clearSlot();
        }
    }

    @Override
    public void dispose() {
        CellAddress.free(heroPositionCache);
        HeroObservator.removeListener(this);
    }

}
