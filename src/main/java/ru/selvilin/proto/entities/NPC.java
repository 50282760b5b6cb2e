/*
 * A talkable, immortal unit whose graphics and dialog come from its NPCtype rather than its unit
 * type. It keeps the base makeMove, so after its first event it is not rescheduled and only reacts
 * when the hero talks to it.
 */
package ru.selvilin.proto.entities;

import ru.selvilin.proto.main.stuff.DialogController;
import ru.selvilin.proto.utils.ZimUtils;

public class NPC extends Entity implements ZimUtils.Talkable {
    private UnitsDescriptor.NPCtype type;

    /**
     * The talkable cap makes the hero talk instead of attacking.
     */
    public NPC(UnitsDescriptor.NPCtype npcType, EntitiesController parent) {
        super(parent);
        this.type = npcType;
        caps.addCaps(ZimUtils.Caps.immortal);
        caps.addCaps(ZimUtils.Caps.talkable);
    }

    @Override
    protected ZimUtils.ZimRegion[] getZimRegions() {
        // Called from init; type is set in the constructor, so it is ready by then.
        return type.regions;
    }

    @Override
    public void startTalk() {
        DialogController.startDialog(type.dialog);
    }

    @Override
    protected void gotDamage(float damage, Entity damager) {
        // Damage is never applied, and any hit throws.
        throw new RuntimeException("npc was killed");
    }
}
